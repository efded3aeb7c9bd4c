/*
 * A non-cancelable dialog that downloads the file at a URL to the local path from
 * MyUtils.getLocalFilePath, with a percentage label and a bar that scales as data arrives. show()
 * resets the progress, displays the dialog and starts a thread that runs downFile. downFile reads
 * the stream in 4096-byte chunks, updates barValue, and sends each bar update, plus the success or
 * failure result, to the UI thread through the parent Activity. The retry button runs show()
 * again, and the cancel button closes the dialog and calls the IDownDialog listener if one is set.
 * barValue is written on the download thread and read on the UI thread.
 */
package com.pridebex.LighthouseDA.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.TextView;

import com.pridebex.LighthouseDA.R;
import com.pridebex.LighthouseDA.common.MyUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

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
 		
		mydialog=new AlertDialog.Builder(parent).create();
		
		// Back presses and outside touches cannot close the dialog, so only the cancel button
		// dismisses it and notifies the listener.
		mydialog.setCancelable(false);

		this.view = LayoutInflater.from(parent).inflate(R.layout.vl_downdialog, null);
		titleTextView = this.view.findViewById(R.id.tv_vl_downdialog_title);
		tv_percent = this.view.findViewById(R.id.tv_vl_downdialog_percent);
		viewBar = this.view.findViewById(R.id.v_vl_downdialog_bar);
		btn_cancel = this.view.findViewById(R.id.btn_vl_downdialog_cancel);
		btn_reset = this.view.findViewById(R.id.btn_vl_downdialog_reset);
		btn_cancel.setOnClickListener(this);
		btn_reset.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		if (view == btn_cancel) {
			mydialog.dismiss();
			if (iDownDialog != null) {
				iDownDialog.onDownDialogClose();
			}
		} else if (view == btn_reset) {
			// Retrying restarts from zero and starts a new download thread.
			show();
		}
	}

	// 更新滚动条状态
	public void updateDownBar() {
		// Clamping keeps the label at 100 or less, and the label drops the decimals: a value of
		// 0.456 shows as "45".
		if (barValue >= 1.0F) {
			barValue = 1.0F;
			
			tv_percent.setText("100");
		}else
		{
			Log.e("", "进度:"+String.format("%02d", (int)(barValue*100)) + "       "+ barValue);
		}
		tv_percent.setText(""+(int)(barValue*100));
		
		// The bar scales only on X, from the last value to the new one, and grows from its left
		// edge because the default pivot is (0,0). setFillAfter keeps the final width, and storing
		// lastbarValue makes the next animation start where this one ended.
		Animation scaleAnimation = new ScaleAnimation(lastbarValue,
				barValue, 1.0F, 1.0F);
		scaleAnimation.setDuration(200);
		scaleAnimation.setFillAfter(true);

		viewBar.startAnimation(scaleAnimation);
		lastbarValue = barValue;
	}

	private void downFile() {
		try {
			// Uri.encode leaves ":/#&=%@$" unescaped so the URL keeps its structure, while other
			// characters such as spaces are percent-encoded.
			URLConnection conn = new URL(Uri.encode(fileurl, ":/#&=%@$")).openConnection();
			// A float size makes the division below floating point: 2048 bytes of 8192 gives 0.25,
			// not 0.
			float fileSize = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(MyUtils.getLocalFilePath(0, fileurl, true));
			try {
				byte[] buffer = new byte[4096];
				int readsize;
				int downloaded = 0;
				while ((readsize = in.read(buffer)) != -1) {
					out.write(buffer, 0, readsize);
					downloaded += readsize;
					barValue = downloaded / fileSize;
					// Views may only be touched on the UI thread, so each chunk posts one update.
					parent.runOnUiThread(new Runnable() {
						public void run() {
							updateDownBar();
						}
					});
				}
			} finally {
				out.close();
				in.close();
			}
			parent.runOnUiThread(new Runnable() {
				public void run() {
					downSuccess();
				}
			});
		} catch (IOException e) {
			parent.runOnUiThread(new Runnable() {
				public void run() {
					downFault();
				}
			});
		}
	}

	// 更新下载状态
	public void downFault() {
		titleTextView.setText("下載失敗，請重試");
		btn_reset.setVisibility(View.VISIBLE);
	}

	// 下载成功
	public void downSuccess() {
		// isRun is set on the download thread before downFile starts, so success is shown only
		// after a download has begun.
		if (isRun) {
			titleTextView.setText("下載完成。");
			btn_cancel.setText("OK");
			// Forcing the value to 1.0 makes the bar and label end at 100.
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
		// The content view is set after show(), once the dialog's window has been set up, so this
		// layout replaces the default alert content.
		mydialog.getWindow().setContentView(view);
		lastbarValue = 0.0F;
		barValue = 0.0F;
		// Running the update at zero resets the label and scales the bar back to empty for a
		// retry.
		updateDownBar();

		// The retry button stays hidden until downFault shows it.
		btn_reset.setVisibility(View.GONE);
		
		// The download runs off the main thread because Android blocks network calls on the UI
		// thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				isRun = true;
				downFile();
			}
		}).start();
	}
}
