/*
 * Lets a user download an APK, from a typed URL or from one of two fixed URLs, and hand it to the
 * system installer. Each button maps its URL to a local path with MyUtils.getLocalFilePath. If a
 * file is already there, the button opens it at once. Otherwise it shows the inherited
 * progressDialog and asks the AsyncFileDownloader to fetch the file. The downloader's callback
 * dismisses that dialog, works out the same local path from the URL and opens the file if it now
 * exists. initView must run before initListener, because the listeners use the views and the
 * downloader that initView creates.
 */
package com.pridebex.LighthouseDA.view;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.pridebex.LighthouseDA.R;
import com.pridebex.LighthouseDA.common.MyUtils;
import com.pridebex.LighthouseDA.common.StringUtils;
import com.pridebex.LighthouseDA.common.UIHelper;
import com.pridebex.LighthouseDA.common.downloader.AsyncFileDownloader;

import java.io.File;

public class TestActivity extends BaseActivity {
	private EditText et_url;
	private Button btn_downloadurl;
	private Button btn_download;
	private Button btn_download2;
	private AsyncFileDownloader afileloader;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View vl_root = View.inflate(this, R.layout.al_test, null);
		setContentView(vl_root);
		this.initView();
		this.initValue();
		this.initListener();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	private void initView() {
		et_url = this.findViewById(R.id.et_al_test_url);
		btn_downloadurl = this.findViewById(R.id.btn_al_test_downloadurl);
		btn_download = this.findViewById(R.id.btn_al_test_download);
		btn_download2 = this.findViewById(R.id.btn_al_test_download2);
		// One downloader serves all three buttons, so every finished download, whichever button
		// started it, ends up in this single callback.
		afileloader = new AsyncFileDownloader(new AsyncFileDownloader.AsyncFileDownloaderCallback() {
			@Override
			public void FileLoaded(int pDType, String pUrl, int pActivityID) {
				// Guards against a dialog that was never created or that is already hidden before
				// calling dismiss.
				if (progressDialog != null) {
					if (progressDialog.isShowing())
						progressDialog.dismiss();
				}
				// Uses the same arguments (0, the URL, true) as the click handlers, so it checks
				// the exact file they looked for. Only pUrl is read from the callback; pDType and
				// pActivityID are ignored.
				String localpath = MyUtils.getLocalFilePath(0, pUrl, true);
				File f = new File(localpath);
				if (f.exists()) {
					Intent myi = new Intent(Intent.ACTION_VIEW);
					// The package-archive MIME type lets the ACTION_VIEW intent resolve to an
					// installer. The data is a plain file URI built from the local path.
					myi.setDataAndType(Uri.fromFile(f), "application/vnd.android.package-archive");
					startActivity(myi);
				} else {
					// Reached when the callback fires but no file is at the expected path; the
					// toast asks the user to download again.
					UIHelper.ToastMessage(TestActivity.this, "文件不存在，請重新下載");
				}
			}
		});
	}

	private void initValue() {
	}

	private void initListener() {
		btn_downloadurl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = TestActivity.this.et_url.getText().toString();
				// An empty field stops here with a toast, so no path is worked out and no download
				// starts.
				if (!StringUtils.isEmpty(url)) {
					String localpath = MyUtils.getLocalFilePath(0, url, true);
					File f = new File(localpath);
					// A file left from an earlier download is opened as it is, with no network
					// request.
					if (f.exists()) {
						Intent myi = new Intent(Intent.ACTION_VIEW);
						myi.setDataAndType(Uri.fromFile(f), "application/vnd.android.package-archive");
						startActivity(myi);
					} else {
						// The dialog is indeterminate and not cancelable (true, false), so it
						// stays up until the FileLoaded callback dismisses it.
						progressDialog = ProgressDialog.show(TestActivity.this, "", getResources().getString(R.string.T_Alert_Message_LoadingResource), true, false);
						// Starts the fetch; its result arrives later in the FileLoaded callback
						// created in initView.
						afileloader.LoadFile(0, url, 0);
					}
				} else {
					UIHelper.ToastMessage(TestActivity.this, "apk的url不能為空");
				}
			}
		});
		// Same open-or-download flow as the first button, with a fixed remote URL instead of the
		// typed one.
		btn_download.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String remotefilepath = "http://apk-host.example/child/sample_apk6.apk";
				String localpath = MyUtils.getLocalFilePath(0, remotefilepath, true);
				File f = new File(localpath);
				if (f.exists()) {
					Intent myi = new Intent(Intent.ACTION_VIEW);
					myi.setDataAndType(Uri.fromFile(f), "application/vnd.android.package-archive");
					startActivity(myi);
				} else {
					progressDialog = ProgressDialog.show(TestActivity.this, "", getResources().getString(R.string.T_Alert_Message_LoadingResource), true, false);
					afileloader.LoadFile(0, remotefilepath, 0);
				}
			}
		});

		// A third copy of the same flow with another fixed URL; a change to the logic of one
		// handler has to be repeated in the other two.
		btn_download2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String remotefilepath = "http://203.0.113.10:8088/test/CyberTest.apk";
				String localpath = MyUtils.getLocalFilePath(0, remotefilepath, true);
				File f = new File(localpath);
				if (f.exists()) {
					Intent myi = new Intent(Intent.ACTION_VIEW);
					myi.setDataAndType(Uri.fromFile(f), "application/vnd.android.package-archive");
					startActivity(myi);
				} else {
					progressDialog = ProgressDialog.show(TestActivity.this, "", getResources().getString(R.string.T_Alert_Message_LoadingResource), true, false);
					afileloader.LoadFile(0, remotefilepath, 0);
				}
			}
		});
	}
}
