/*
 * A base Activity that adds each instance to AppManager when created and hands it to
 * AppManager.finishActivity when destroyed. It also writes the screen's size and density into the
 * app-wide global on every create. It can show a local image in a popup that fills the screen:
 * showMyImagePW calls PW_GetMyImage, which dismisses any earlier popup, and PW_InitMyImage then
 * builds a new one from the stored screen size.
 */
package com.pridebex.LighthouseDA.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import com.pridebex.LighthouseDA.AppContext;
import com.pridebex.LighthouseDA.AppManager;
import com.pridebex.LighthouseDA.R;
import com.pridebex.LighthouseDA.view.cv.PW_ShowMyImage;

public class BaseActivity extends Activity{
	public AppContext appContext;
	
	//popupwindow
	public ProgressDialog progressDialog;
	public PopupWindow pw_imageview;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//init
		appContext = (AppContext)getApplication();
    	AppManager.getAppManager().addActivity(this);
    	//获得屏幕参数
    	DisplayMetrics dm = new DisplayMetrics();   
    	getWindowManager().getDefaultDisplay().getMetrics(dm);
    	// PW_InitMyImage later reads these values to size the popup to the full screen.
    	appContext.getMyAppGlobal().setMyScreenWidth(dm.widthPixels);
    	appContext.getMyAppGlobal().setMyScreenHeight(dm.heightPixels);
    	appContext.getMyAppGlobal().setMyDensity(dm.density);
    	appContext.getMyAppGlobal().setMyDensityDPI(dm.densityDpi);
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
	}
	
	
	 public void showMyImagePW(View pV,String pLocalPath)
		{
			// A new popup is built on every call so it shows the image at the path just given.
			PW_GetMyImage(pLocalPath);
			pw_imageview.showAtLocation(pV, Gravity.CENTER, 0, 0);
		}
	    	
		private void  PW_GetMyImage(String pLocalPath)
		{
			// The field is null on the first call, when there is nothing to dismiss yet.
			if (pw_imageview != null)
			{
				pw_imageview.dismiss();
			}

			PW_InitMyImage(pLocalPath);
		}

		private void PW_InitMyImage(String pLocalPath)
		{
			
	    	PW_ShowMyImage v= new PW_ShowMyImage(this);
	    	int sw = appContext.getMyAppGlobal().getMyScreenWidth();
	    	int sh = appContext.getMyAppGlobal().getMyScreenHeight();
	    	
	    	v.initMyImage(pLocalPath);

	    	v.setThisListener(new PW_ShowMyImage.ThisListener() {
				
				@Override
				public void closeMySelf(PW_ShowMyImage pPW_ShowMyImage) {
					// This reads the field when the close event fires, and by then the field holds
					// the popup assigned below in this same call.
					pw_imageview.dismiss();
				}
			});
	    	
	    	pw_imageview = new PopupWindow(v,sw,sh);
	    	// A focusable popup takes key and touch focus from the activity while it is shown.
	    	pw_imageview.setFocusable(true);
			pw_imageview.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_default));
		};
	
	
	
}
