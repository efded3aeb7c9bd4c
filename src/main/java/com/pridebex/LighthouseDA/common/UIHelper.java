/*
 * Shows short toasts from either text or a string resource, and exits the app by finishing every
 * activity held in AppManager's stack.
 */
package com.pridebex.LighthouseDA.common;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.pridebex.LighthouseDA.AppManager;

public class UIHelper {

	public static void ToastMessage(Context cont, String msg) {
		Toast.makeText(cont, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Here msg is a string resource id, not a number to print.
	 */
	public static void ToastMessage(Context cont, int msg) {
		Toast.makeText(cont, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 退出程序：结束所有Activity
	 */
	public static void Exit(Activity cont) {
		AppManager.getAppManager().finishAllActivity();
	}
}
