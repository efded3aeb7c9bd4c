/*
 * Keeps one process-wide static stack of activities that callers add themselves to, so that
 * finishAllActivity can close the whole app at once; finishActivity both drops an activity from
 * the stack and finishes it unless it is already finishing.
 */
package com.pridebex.LighthouseDA;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Holds every open activity, so that the app can be closed as a whole.
 */
public class AppManager {

	private static Stack<Activity> activityStack = new Stack<Activity>();
	private static AppManager instance;

	public static AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/**
	 * 结束指定的Activity
	 */
	public void finishActivity(Activity activity) {
		if (activity != null) {
			activityStack.remove(activity);
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/**
	 * 结束所有Activity
	 */
	public void finishAllActivity() {
		// Loops over a copy, because finishActivity removes from the stack and would otherwise
		// change it in the middle of the loop.
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			finishActivity(activity);
		}
	}
}
