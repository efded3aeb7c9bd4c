/*
 * Shows two horizontal lists of downloadable apps, fetched from a server on a background thread,
 * and downloads a tapped app's package and hands it to the system installer. Worker threads never
 * touch views: they post codes to MyHandler with a DownContext in the message, and the main thread
 * updates adapters, dialogs and files. Each download owns one DownContext that holds the progress
 * counters, the dialog, the cancel flag and the progress timer. The worker, the timer and the
 * dialog buttons all read or write that object, and MyHandler releases the timer and dialog when
 * the download ends.
 */
package com.pridebex.LighthouseDA.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridebex.LighthouseDA.AppException;
import com.pridebex.LighthouseDA.ImageUtils.AsyncImageLoader;
import com.pridebex.LighthouseDA.R;
import com.pridebex.LighthouseDA.common.ApiClient;
import com.pridebex.LighthouseDA.common.FileUtils;
import com.pridebex.LighthouseDA.common.MyUtils;
import com.pridebex.LighthouseDA.common.StringUtils;
import com.pridebex.LighthouseDA.common.UIHelper;
import com.pridebex.LighthouseDA.common.downloader.AsyncFileDownloader;
import com.pridebex.LighthouseDA.model.AppGlobal;
import com.pridebex.LighthouseDA.model.AppInfo;
import com.pridebex.LighthouseDA.widget.HorizontalListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class HomeActivity extends BaseActivity {
	
	/**
	 * Message codes for MyHandler; the download codes expect msg.obj to be a DownContext, while
	 * the two list-loading codes send no object.
	 */
	private static final int MyHandler_LoadSw_Success = 1;
	private static final int MyHandler_loadSw_Error = 2;
	private static final int MyHandler_ShowProgressDialog = 3;
	private static final int MyHandler_Update_Progress = 4;
	private static final int MyHandler_Down_Error = 5;
	private static final int MyHandler_Down_Success = 6;
	private static final int MyHandler_Down_Cancel = 7;
	private static final int MyHandler_SDCard_LackOfSpace = 8;
	
	private HorizontalListView mHorizontalListView_life,
			mHorizontalListView_creative;
	private SWListAdapter ad_life, ad_creative;// 生活的推荐
	private ArrayList<AppInfo> life_list;
	private ArrayList<AppInfo> creative_list;// 创意的推荐
	private AsyncFileDownloader afileloader;
	private Thread mThread;

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the activity, so every
	 * case below runs on the main thread even when posted from the loader, download or timer
	 * threads.
	 */
	private Handler MyHandler = new Handler() {
		public void handleMessage(Message msg) {
			// For the list-loading codes obj is null and the cast yields null, which is harmless
			// because those cases never use mDownContext.
			DownContext mDownContext = (DownContext) msg.obj;

			switch (msg.what) {
			case MyHandler_LoadSw_Success:
				// The worker thread assigned both lists before posting this code, so the adapters
				// pick up complete lists on the main thread.
				ad_life.setList(life_list);
				ad_life.notifyDataSetChanged();
				ad_creative.setList(creative_list);
				ad_creative.notifyDataSetChanged();
				break;
			case MyHandler_loadSw_Error:
				UIHelper.ToastMessage(HomeActivity.this, "下載軟件信息失敗");
				break;
			case MyHandler_ShowProgressDialog:
				mDownContext.showProgressDialog();
				mDownContext.initTimerTask(mDownContext);
				break;

			case MyHandler_Update_Progress:
				if (mDownContext.mProgressDialog != null) {
					mDownContext.mProgressDialog.setMax(mDownContext.mFileSize);
					mDownContext.mProgressDialog
							.setProgress(mDownContext.mDownLoadedSize);
				}
				break;

			// Error, success and cancel all stop the timer before dismissing the dialog, so no
			// Update_Progress tick reaches a dialog that is already gone.
			case MyHandler_Down_Error:
				UIHelper.ToastMessage(HomeActivity.this, "下载軟件失败");
				if (mDownContext.task != null) {
					mDownContext.task.cancel();
					mDownContext.task = null;
				}
				if (mDownContext.timer != null) {
					mDownContext.timer.cancel();
					mDownContext.timer = null;
				}
				if (mDownContext.mProgressDialog != null) {
					mDownContext.mProgressDialog.dismiss();
					mDownContext.mProgressDialog = null;
				}
				// A failed download leaves a partial file; it is removed so a truncated package
				// cannot be opened later.
				if (mDownContext.mFile.exists()) {
					mDownContext.mFile.delete();
				}
				break;
			case MyHandler_Down_Success:
				if (mDownContext.task != null) {
					mDownContext.task.cancel();
					mDownContext.task = null;
				}
				if (mDownContext.timer != null) {
					mDownContext.timer.cancel();
					mDownContext.timer = null;
				}
				if (mDownContext.mProgressDialog != null) {
					mDownContext.mProgressDialog.dismiss();
					mDownContext.mProgressDialog = null;
				}
				try {
					// The package-archive MIME type routes the downloaded file to the system
					// installer; if no activity accepts it, a toast is shown instead.
					Intent myi = new Intent(Intent.ACTION_VIEW);
					myi.setDataAndType(Uri.fromFile(mDownContext.mFile),
							"application/vnd.android.package-archive");
					startActivity(myi);
				} catch (Exception e) {
					UIHelper.ToastMessage(HomeActivity.this, "安裝失敗");
				}
				break;
			case MyHandler_Down_Cancel:
				if (mDownContext.task != null) {
					mDownContext.task.cancel();
					mDownContext.task = null;
				}
				if (mDownContext.timer != null) {
					mDownContext.timer.cancel();
					mDownContext.timer = null;
				}
				if (mDownContext.mProgressDialog != null) {
					mDownContext.mProgressDialog.dismiss();
					mDownContext.mProgressDialog = null;
				}
				// A cancelled download is also partial, so it is deleted the same way as on error.
				if (mDownContext.mFile.exists()) {
					mDownContext.mFile.delete();
				}
				break;
			case MyHandler_SDCard_LackOfSpace:
				UIHelper.ToastMessage(HomeActivity.this, "SD卡空間不足,下载失败");
				break;
			}

		}
	};

	/**
	 * Back is routed to HandlerBack and the method returns false for it; any other key goes to the
	 * superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			HandlerBack();
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_layout);
		if (!this.appContext.ISNetworkConnected()) {
			UIHelper.ToastMessage(this, R.string.network_not_connected);
		}
		initView();
		initValue();
		initListener();
	}

    @Override
    protected void onRestart() {
    	super.onRestart();
    }
    @Override
    protected void onResume() {
    	super.onResume();
    	HandlerIN();
    }
    @Override
    protected void onPause(){
    	super.onPause();
    }
    @Override
    protected void onStop(){
    	super.onStop();
    }
    @Override
    protected void onDestroy(){
    	super.onDestroy();
    }
    @Override
    protected void onNewIntent(Intent intent){
    	super.onNewIntent(intent);
    }
    private void HandlerIN(){
    	
    }
    /**
     * progressDialog is the field that showProgressDialog assigns, so Back first closes a showing
     * download dialog and only exits the app when none is showing.
     */
    private void HandlerBack(){
    	if (progressDialog != null && progressDialog.isShowing()){
    		progressDialog.dismiss();
    	} else {
    		HideAllKeyboard();
    		UIHelper.Exit(this);
    	}
    }
    private void HideAllKeyboard(){
    		
    }
	/**
	 * Both adapters start empty; they are filled when MyHandler receives the load-success code.
	 */
	private void initView() {
		mHorizontalListView_life = this
				.findViewById(R.id.activity_home_layout_list_life);
		mHorizontalListView_creative = this
				.findViewById(R.id.activity_home_layout_list_creative);

		ad_life = new SWListAdapter(this);
		ad_creative = new SWListAdapter(this);

		mHorizontalListView_life.setAdapter(ad_life);
		mHorizontalListView_creative.setAdapter(ad_creative);

	}

	private void initValue() {
		// The callback opens the installer for the file at the local path that MyUtils derives
		// from the URL, or shows a toast when no file is there.
		afileloader = new AsyncFileDownloader(
				new AsyncFileDownloader.AsyncFileDownloaderCallback() {
					public void FileLoaded(int pDType, String pUrl,
							int pActivityID) {
						String localpath = MyUtils.getLocalFilePath(0, pUrl,
								true);
						File f = new File(localpath);
						if (f.exists()) {
							Intent myi = new Intent(Intent.ACTION_VIEW);
							myi.setDataAndType(Uri.fromFile(f),
									"application/vnd.android.package-archive");
							startActivity(myi);
						} else {
							UIHelper.ToastMessage(HomeActivity.this,
									"文件不存在，請重新下載");
						}
					}
				});

		// Network calls run off the main thread. The same params map is reused and put replaces
		// CategoryId, so the second call sends only the new id. If the first call throws, the
		// second is skipped and only the error code is sent.
		new Thread(){
			public void run() {
				try
				{
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("CategoryId", "3");
					life_list = ApiClient.apiGetSwByCategoryId(appContext,
							"http://app-host.example/dist_app/index.php?r=api/GetSwByCategoryId",
							params, null);

					params.put("CategoryId", "7");
					creative_list = ApiClient.apiGetSwByCategoryId(appContext,
							"http://app-host.example/dist_app/index.php?r=api/GetSwByCategoryId3",
							params, null);

					MyHandler.sendMessage(MyHandler
							.obtainMessage(MyHandler_LoadSw_Success));
				} catch (AppException e)
				{
					MyHandler.sendMessage(MyHandler
							.obtainMessage(MyHandler_loadSw_Error));
					e.printStackTrace();
				}
			}
		}.start();
	}

	private void initListener() {
		// The position indexes straight into the list that filled the adapter, so both stay the
		// same length and order.
		mHorizontalListView_life
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						String remotefilepath = life_list.get(position)
								.getApp_url();

						LoadFile(life_list.get(position), remotefilepath);
					}
				});

		mHorizontalListView_creative
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						String remotefilepath = creative_list.get(position)
								.getApp_url();

						LoadFile(creative_list.get(position), remotefilepath);
					}
				});
	}

	/**
	 * Any old copy at the MyUtils path is deleted first, then a new thread runs a DownLoader with
	 * a fresh ProgressDialog built on the main thread.
	 */
	private void LoadFile(AppInfo pAppInfo, String remotefilepath) {
		String localpath = MyUtils.getLocalFilePath(0, remotefilepath, true);
		File f = new File(localpath);

		if (f.exists()) {
			f.delete();
		}

		new Thread(new DownLoader(remotefilepath, new ProgressDialog(this)))
				.start();
	}

	/**
	 * 弹出对话框
	 */
	private void showAlertDialog(final AppInfo pAppInfo) {
		// The dialog is shown before its window content is replaced, because
		// getWindow().setContentView needs the window created by show(). On confirm, text matching
		// the fixed string starts the download and closes the dialog; any other text clears the
		// field so it can be typed again.
		final AppInfo mAppInfo = pAppInfo;
		final AlertDialog adl = new AlertDialog.Builder(this).create();
		LayoutInflater mInflater = LayoutInflater.from(appContext);
		View view_Progrss = mInflater.inflate(R.layout.app_alertdialog, null);

		adl.setView(view_Progrss);
		adl.show();
		Window window = adl.getWindow();
		window.setContentView(R.layout.app_alertdialog);

		final EditText et_password = window
				.findViewById(R.id.app_alertdialog_et_password);
		final Button btn_determine = window
				.findViewById(R.id.app_alertdialog_btn_determine);
		Button btn_cancel = window
				.findViewById(R.id.app_alertdialog_btn_cancel);

		btn_determine.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (et_password.getText().toString().equals("PASSWORD_PLACEHOLDER")) {
					LoadFile(mAppInfo, mAppInfo.getApp_url());
					adl.dismiss();
				} else {
					et_password.setText("");
				}
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				adl.cancel();
			}
		});
	}

	/**
	 * Renders each AppInfo as an icon and a name; a single AsyncImageLoader per adapter loads the
	 * icons.
	 */
	private class SWListAdapter extends ArrayListAdapter<AppInfo> {

		private AsyncImageLoader aimageloader = new AsyncImageLoader(
				new AsyncImageLoader.ImageCallback() {
					// Sets the loaded image only when the target passed to loadDrawable is an
					// ImageView.
					public void imageLoaded(Drawable imageDrawable,
							String imageUrl, Object to) {
						if (to != null && to instanceof ImageView) {
							ImageView image = (ImageView) to;
							image.setImageDrawable(imageDrawable);
						}
					}
				});

		public SWListAdapter(Activity pActivity) {
			super(pActivity);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			VH_SW vh = null;
			// View-holder pattern: a new row inflates the layout and stores its child views in the
			// tag, and a recycled row reads them back from the tag.
			if (convertView == null) {
				try {
					convertView = this.mContext.getLayoutInflater().inflate(
							R.layout.app_item_layout, null);
					vh = new VH_SW();
					vh.iv_sw = convertView
							.findViewById(R.id.app_item_layout_appicon);
					vh.tv_swName = convertView
							.findViewById(R.id.app_item_layout_appname);
					convertView.setTag(vh);
				} catch (Exception e) {
					vh = (VH_SW) convertView.getTag();
				}
			} else {
				vh = (VH_SW) convertView.getTag();
			}
			if (vh != null) {
				// Icon paths from the server are relative, so the server's base path is prefixed
				// to them.
				String s_imagepath = "http://app-host.example/dist_app/"
						+ mList.get(position).getApp_icon();
				if (!StringUtils.isEmptyWithNull(s_imagepath)) {
					// The URL is also kept as the ImageView tag, and the same view is passed to
					// loadDrawable as the target of the callback.
					vh.iv_sw.setTag(s_imagepath);
					Drawable cacheImage = aimageloader.loadDrawable(
							s_imagepath, vh.iv_sw);
					// When loadDrawable returns null, the default image fills the slot; otherwise
					// the returned drawable is shown at once.
					if (cacheImage == null) {
						vh.iv_sw.setImageResource(R.drawable.bg_default);
					} else {
						vh.iv_sw.setImageDrawable(cacheImage);
					}
				} else {
					vh.iv_sw.setImageResource(R.drawable.bg_default);
				}

				String s_appname = mList.get(position).getApp_name();
				vh.tv_swName.setText(s_appname);
			}
			return convertView;
		}
	}

	private class VH_SW {
		ImageView iv_sw;
		TextView tv_swName;
	}

	/**
	 * Runs one download on its own thread, reporting each stage to MyHandler through its
	 * DownContext.
	 */
	private class DownLoader implements Runnable {
		private DownContext mDownContext;

		public DownLoader(String pUrl, ProgressDialog pProgressDialog) {
			this.mDownContext = new DownContext(pUrl, pProgressDialog);
		}

		public void run() {
			this.downLoadFile();
		}

		/**
		 * 下載文件
		 */
		public synchronized void downLoadFile() {
			// The dialog is requested before the connection opens, so it first shows a max of
			// 999999 until the first timer tick applies the real content length.
			MyHandler.sendMessage(MyHandler
					.obtainMessage(MyHandler_ShowProgressDialog, mDownContext));
			// Characters in the second argument are left as they are, so the scheme, path slashes,
			// query separators and existing %xx escapes survive; other unsafe characters are
			// escaped, for example a space becomes %20.
			String enurl = Uri.encode(mDownContext.mUrl, ":/#&=%@$");
			// The file name is the URL's last path segment, e.g. .../files/app.apk is saved as
			// app.apk under external storage plus AppGlobal.SD_Default.
			String localfilepath = Environment.getExternalStorageDirectory().toString()
					+ AppGlobal.SD_Default
					+ "/"
					+ mDownContext.mUrl.substring(mDownContext.mUrl
							.lastIndexOf("/") + 1);
			
			File file = new File(localfilepath);
			mDownContext.mFile = file;
			InputStream inputStream = null;
			OutputStream outStream = null;
			try {
				URL url = new URL(enurl);
				HttpURLConnection urlConn = (HttpURLConnection) url
						.openConnection();
				// getContentLength returns -1 when the server sends no length, and the progress
				// bar then uses that as its max.
				mDownContext.mFileSize = urlConn.getContentLength();
				inputStream = urlConn.getInputStream();

				String ffmt = FileUtils.getFileFormat(mDownContext.mUrl);
				
				// When the format derived from the URL is empty, nothing is written and the error
				// code is sent.
				if (!StringUtils.isEmpty(ffmt)) {
					outStream = new FileOutputStream(file);
					byte buffer[] = new byte[4096];
					int readsize = 0;
					mDownContext.DownLoading = true;
					// Reading stops once read returns 0 or -1. The cancel flag is checked after
					// each chunk of up to 4096 bytes, so a cancel takes effect after at most one
					// more chunk.
					while ((readsize = inputStream.read(buffer)) > 0) {
						outStream.write(buffer, 0, readsize);
						mDownContext.mDownLoadedSize += readsize;
						if (!mDownContext.DownLoading) {
							outStream.flush();
							MyHandler
									.sendMessage(MyHandler
											.obtainMessage(
													MyHandler_Down_Cancel,
													mDownContext));
							// Returning inside try still runs the finally block, so both streams
							// are closed on cancel as well.
							return;
						}
					}
					outStream.flush();
					MyHandler.sendMessage(MyHandler
							.obtainMessage(MyHandler_Down_Success,
									mDownContext));
				} else {
					MyHandler.sendMessage(MyHandler.obtainMessage(MyHandler_Down_Error,
							mDownContext));
				}
			} catch (Exception e) {
				MyHandler.sendMessage(MyHandler.obtainMessage(MyHandler_Down_Error,
						mDownContext));
			} finally {
				if (outStream != null) {
					try {
						outStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		/**
		 * Returns whole free megabytes, truncated. For example, 1000 available blocks of 4096
		 * bytes is 4,096,000 bytes, about 3.9 MB, returned as 3; it returns 0 when
		 * AppGlobal.App_FileDir is null.
		 */
		private int CalculateFreeSpaceOnSDCard() {
			// calculate how many free space we have on SD Card. and return.
			int freespace = 0;
			if (AppGlobal.App_FileDir != null) {
				StatFs stat = new StatFs(AppGlobal.App_FileDir.getPath());
				double sdFreeMB = ((double) stat.getAvailableBlocks() * (double) stat
						.getBlockSize()) / 1024 / 1024;
				freespace = (int) sdFreeMB;
			}
			return freespace;
		}
	}

	/**
	 * The state of a single download, shared by the worker, the timer thread and the main thread.
	 */
	private class DownContext {
		/**
		 * Stands in as the progress maximum until the worker reads the real content length.
		 */
		public int mFileSize = 999999;
		public int mDownLoadedSize = 0;
		public String mUrl;
		public File mFile;
		public ProgressDialog mProgressDialog;
		/**
		 * The worker sets this to true before its read loop, and the cancel dialog's confirm
		 * button sets it to false to stop the loop.
		 */
		public boolean DownLoading = false;
		public Timer timer;
		public TimerTask task;

		public DownContext(String pUrl, ProgressDialog pProgressDialog) {
			this.mUrl = pUrl;
			this.mProgressDialog = pProgressDialog;
		}

		public void showProgressDialog() {
			if (this.mProgressDialog != null) {
				// The dialog is also stored in the activity's progressDialog, which lets
				// HandlerBack close it.
				progressDialog = this.mProgressDialog;
				this.mProgressDialog
						.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				this.mProgressDialog.setMax(this.mFileSize);
				this.mProgressDialog.setProgress(this.mDownLoadedSize);

				// Cancelling the progress dialog asks for confirmation. Confirm clears DownLoading
				// so the worker stops and sends the cancel code; the negative button shows the
				// progress dialog again; cancelling the question re-shows it only while the
				// download is still running.
				this.mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								HomeActivity.this);
						builder.setIcon(android.R.drawable.ic_dialog_info);
						builder.setTitle(R.string.bottommenu_cancel_down);
						builder.setPositiveButton(R.string.sure,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										DownContext.this.DownLoading = false;
									}
								});
						builder.setNegativeButton(R.string.cancle,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										DownContext.this.mProgressDialog
												.show();
									}
								});
						builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
								if (DownContext.this.DownLoading){
									DownContext.this.mProgressDialog.show();	
								}
							}
						});
						builder.show();
					}
				});

				this.mProgressDialog.show();
			}
		}

		/**
		 * Creates this download's timer. It must run after showProgressDialog, since the progress
		 * case only updates a non-null dialog and the end cases cancel this timer.
		 */
		public void initTimerTask(final DownContext pDownContext) {
			this.timer = new Timer();
			this.task = new TimerTask() {
				public void run() {
					MyHandler.sendMessage(MyHandler.obtainMessage(
							MyHandler_Update_Progress, pDownContext));
				}
			};
			// The first tick comes after 500 ms and then one every 1000 ms. Each tick posts the
			// current counts, so a 2,000,000-byte file with 500,000 bytes read shows 25%.
			this.timer.schedule(this.task, 500, 1000);
		}

	}

}
