package com.pridebex.LighthouseDA;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.pridebex.LighthouseDA.model.AppGlobal;

/**
 * The application: holds the shared AppGlobal and points both file caches at the external
 * storage when the app starts.
 */
public class AppContext extends Application {

	private AppGlobal MyAppGlobal = new AppGlobal();

	@Override
	public void onCreate() {
		super.onCreate();
		AppGlobal.App_FileDir = Environment.getExternalStorageDirectory();
	}

	public AppGlobal getMyAppGlobal() {
		return MyAppGlobal;
	}

	/**
	 * 检测网络是否可用
	 */
	public boolean ISNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		return ni != null && ni.isConnectedOrConnecting();
	}
}
