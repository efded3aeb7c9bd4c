/*
 * A compound LinearLayout that inflates its own layout, holding a close button and an image view,
 * and shows a bitmap loaded from a local file path. Both constructors run the same sequence
 * (inflate, initView, initValue, initListener), so the view works whether it is built in code or
 * from XML. A host calls initMyImage with a path to fill the image and registers a ThisListener to
 * learn when the close button is pressed. The view does not remove itself; that is left to the
 * listener.
 */
package com.pridebex.LighthouseDA.view.cv;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pridebex.LighthouseDA.R;
import com.pridebex.LighthouseDA.common.MyUtils;

import java.util.EventListener;

public class PW_ShowMyImage extends LinearLayout {
	private final static String TAG = "PW_ShowMyImage";
	private final static int MyHandler_Test = 1;

	private Button btn_close;
	private ImageView iv_myimage;

	public PW_ShowMyImage(Context context) {
		super(context);
		LayoutInflater li = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// attachToRoot is true, so the inflated children become children of this view and
		// findViewById in initView can find them.
		li.inflate(R.layout.vl_pw_showmyimage, this, true);
		this.initView();
		this.initValue();
		this.initListener();
	}

	public PW_ShowMyImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater li = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.vl_pw_showmyimage, this, true);
		this.initView();
		this.initValue();
		this.initListener();
	}

	/**
	 * Callback to the host; closeMySelf passes this instance, so one listener can serve several of
	 * these views.
	 */
	public interface ThisListener extends EventListener {
		void closeMySelf(PW_ShowMyImage view);
	}

	public ThisListener MyThisListener;

	public void setThisListener(ThisListener pListener) {
		this.MyThisListener = pListener;
	}

	public final ThisListener getThisListener() {
		return this.MyThisListener;
	}

	private void HideAllKeyboard() {
	}

	private Handler MyHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			switch (what) {
			case MyHandler_Test:
				break;
			}
		}
	};

	private void HandlerIN() {
	}

	private void initView() {
		this.btn_close = this.findViewById(R.id.btn_vl_pw_showmyimage_close);
		this.iv_myimage = this.findViewById(R.id.iv_vl_pw_showmyimage_im);
	}

	private void initValue() {
	}

	private void initListener() {
		this.btn_close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the iv_myimage field first, then notifies the listener if one is set;
				// with no listener registered, nothing else happens on a click.
				iv_myimage = null;
				if (PW_ShowMyImage.this.MyThisListener != null)
					PW_ShowMyImage.this.MyThisListener.closeMySelf(PW_ShowMyImage.this);
			}
		});
	}

	public void initMyImage(String pLocalPath) {
		// The bitmap from MyUtils.getLoacalBitmap goes to setImageBitmap unchanged, so whatever it
		// returns for a given path is exactly what the view shows.
		Bitmap bp = MyUtils.getLoacalBitmap(pLocalPath);
		this.iv_myimage.setImageBitmap(bp);
	}
}
