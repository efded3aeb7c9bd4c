package com.pridebex.LighthouseDA.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.TextView;

public class DownDialog  implements View.OnClickListener  {
	private TextView tv_percent;
	private View view;
	private Button btn_cancel;
	private Button btn_reset;
	private TextView titleTextView;
	private String fileurl;
	private AlertDialog mydialog;
	private View viewBar;
	private float lastbarValue;
	private float barValue;
	private boolean isRun;
	private IDownDialog iDownDialog;
	private Activity parent;

	public DownDialog(Activity pActivity,String pFileUrl) {
		parent = pActivity;
		fileurl = pFileUrl;
 		
		mydialog=new android.app.AlertDialog.Builder(parent).create();
		
		mydialog.setCancelable(false);

	}

	@Override
	public void onClick(View view) {
	}

	// 更新滚动条状态
	public void updateDownBar() {
		// Caps the value at 1.0, so the label never passes 100 and the bar never scales wider than
		// its full size.
		if (barValue >= 1.0F) {
			barValue = 1.0F;
			
			tv_percent.setText("100");
		}else
		{
			Log.e("", "进度:"+String.format("%02d", (int)(barValue*100)) + "       "+ barValue);
		}
		// Truncates rather than rounds; 0.999 shows "99".
		tv_percent.setText(""+(int)(barValue*100));
		
		// Scales the bar horizontally from the last value to the new one, for example 0.25 to 0.5
		// over 200 ms. Fill-after keeps the new width once the animation ends.
		Animation scaleAnimation = new ScaleAnimation(lastbarValue,
				barValue, 1.0F, 1.0F);
		scaleAnimation.setDuration(200);
		scaleAnimation.setFillAfter(true);

		viewBar.startAnimation(scaleAnimation);
		lastbarValue = barValue;
	}

	private void downFile() {
	}

	// 更新下载状态
	public void downFault() {
		titleTextView.setText("下載失敗，請重試");
		btn_reset.setVisibility(View.VISIBLE);
	}

	// 下载成功
	public void downSuccess() {
		// isRun becomes true only once the worker thread starts, so an earlier call changes
		// nothing.
		if (isRun) {
			titleTextView.setText("下載完成。");
			btn_cancel.setText("OK");
			barValue = 1.0F;
			updateDownBar();
		}
	}

	public interface IDownDialog {
		public void onDownDialogClose();
	}

	public void setOnDownDialogClose(IDownDialog pIDownDialog) {
		iDownDialog = pIDownDialog;
	}

	public void show() {
		titleTextView.setText("正在下載");
		tv_percent.setText("0");
		mydialog.show();
		// The content view is set after show() because the dialog only builds its window content
		// when it is first shown.
		mydialog.getWindow().setContentView(view);
		lastbarValue = 0.0F;
		barValue = 0.0F;
		updateDownBar();

		btn_reset.setVisibility(View.GONE);
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				isRun = true;
				downFile();
			}
		}).start();
	}
}
