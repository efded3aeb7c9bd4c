/*
 * Refreshes cached text files in the background. loadFile queues an HttpLoader in a static pool
 * that at most three threads drain, with no two running for the same URL at once. Each loader
 * fetches its URL, overwrites the cache file when the callback accepts the text, frees its slot
 * and starts the next queued task. loadFileUpdate skips the pool, runs its own thread, and
 * notifies the callback only when the fetched text differs from the cached copy.
 */
package com.pridebex.LighthouseDA.ImageUtils;

import android.util.Log;

import com.pridebex.LighthouseDA.ImageUtils.HttpFileCache.CacheCallback;
import com.pridebex.LighthouseDA.ImageUtils.HttpFileCache.CacheCallbackUpdate;

import java.util.ArrayList;

public class HttpFileTask {
	private static final String TAG = "HttpFileTask";
	private ImageCallback callback;
	private static final int maxThreads = 3;
	private static ArrayList<HttpLoader> taskPool = new ArrayList<HttpLoader>();
	/**
	 * Running loaders, one per slot; null marks a free slot. Read and written only inside the
	 * synchronized static methods.
	 */
	private static HttpLoader[] curLoaders = new HttpLoader[maxThreads];
	private static HttpFileCache fileCache;
	private static HttpFileTask singleton;
	
	
	public static HttpFileTask getInstance() { 
		if (singleton == null) { 
			singleton = new HttpFileTask();
		} 
		return singleton; 
	} 
	
	
	public interface ImageCallback {
		public void imageLoaded(StringBuilder fileStr, String url, Object obj);
	}
	
	public class TaskObj {
		public String url;
		public String key;
		public StringBuilder jsonStr;
		public CacheCallback callBack;
		
		public TaskObj(String u, String o, CacheCallback call) {
			url = u;
			key = o;
			jsonStr = null;
			callBack = call;
		}
	}
	
	class HttpLoader implements Runnable {
		private TaskObj mPair;
		
		public HttpLoader(String u, String f, CacheCallback callBack) {
			mPair = new TaskObj(u, f, callBack);
		}
		
		public String getUrl() {
			return mPair.url;
		}
		
		/**
		 * Nothing is returned to a caller; the only effect is the overwritten cache file. The slot
		 * is freed and execute called after the save, so the next queued task, or a queued
		 * duplicate of this URL, can start.
		 */
		public void run() {
			final long startTime = System.currentTimeMillis();
			mPair.jsonStr = HttpHelper.issueHttpGet(mPair.url);
			fileCache = HttpFileCache.getInstance();
			if (mPair.jsonStr != null && mPair.callBack.isCorrectFile(mPair.jsonStr)) {
				fileCache.saveStringToSd(mPair.jsonStr.toString(), mPair.key);
				Log.w(TAG, (System.currentTimeMillis() - startTime) + "毫秒覆盖保存：");
			}
			taskFinish(this);
			execute();
		}
	}
	
	
	private static synchronized void addTask(HttpLoader task) {
		taskPool.add(task);
	}
	
	/**
	 * Frees the slot holding this task, compared by identity, and only logs a warning if no slot
	 * holds it.
	 */
	private static synchronized void taskFinish(HttpLoader task) {
		int i = 0;
		for (i = 0; i < curLoaders.length; i++) {
			if (task == curLoaders[i]) {
				curLoaders[i] = null;
				break;
			}
		}
		if (i >= curLoaders.length) {
			Log.w(TAG, "the finish task not in currently");
		}
	}

	/**
	 * For each empty slot, starts the first pooled task whose URL is not already running and
	 * removes it from the pool. Tasks for a running URL stay queued. Returns true if any thread
	 * started.
	 */
	private static synchronized boolean execute() {
		boolean flag = false;
		if (taskPool.size() == 0) {
			return flag;
		}
		for (int ct = 0; ct < curLoaders.length; ct++) {
			if (curLoaders[ct] != null) continue;
			for (int p = 0; p < taskPool.size(); p++) {
				int same = -1;
				HttpLoader t = taskPool.get(p);
				for (int si = 0; si < curLoaders.length; si++) {
					if (curLoaders[si] != null && t.getUrl().equals(curLoaders[si].getUrl())) {
						same = si;
						break;
					}
				}
				if (same < 0) {
					curLoaders[ct] = t;
					taskPool.remove(p);
					flag = true;
					new Thread(t).start();
					break;
				} else {
					Log.v(TAG, "有雷同任务：" + t.getUrl());
				}
			}
		}
		return flag;
	}
	
	/**
	 * Always returns null: the work happens on a pool thread and shows up only in the cache file.
	 * Null or empty URLs are ignored.
	 */
	public String loadFile(String url, String key, CacheCallback callBack) {
		final long startTime = System.currentTimeMillis();
		if (url == null || url.length() == 0) {
			return null;
		}
		addTask(new HttpLoader(url, key, callBack));
		execute();
		Log.w(TAG, (System.currentTimeMillis() - startTime) + "毫秒loadFile解析：");
		return null;
	}
	
	/**
	 * Runs on its own thread outside the pool. A failed or rejected fetch ends without any call.
	 * Unchanged text leaves the file alone and skips ifLoadedUpdate. Always returns null.
	 */
	public String loadFileUpdate(final String url, final StringBuilder fileStr, final String key, final CacheCallbackUpdate callBack) {
		new Thread(new Runnable() {
			public void run() {
				final long startTime = System.currentTimeMillis();
				final StringBuilder jsonStr = HttpHelper.issueHttpGet(url);
				if (jsonStr == null || !callBack.isCorrectFile(jsonStr)) {
					return;
				}
				Log.i(TAG, jsonStr.toString());
				Log.i(TAG, String.valueOf(fileStr));
				if (fileStr != null && !jsonStr.toString().equals(fileStr.toString())) {
					HttpFileCache.getInstance().saveStringToSd(jsonStr.toString(), key);
					callBack.ifLoadedUpdate(key);
				}
				Log.w(TAG, (System.currentTimeMillis() - startTime) + "毫秒覆盖保存：");
			}
		}).start();
		
		return null;
	}
	
	/**
	 * Both constructors set the shared static fileCache.
	 */
	public HttpFileTask() {
		fileCache = HttpFileCache.getInstance();
	}
	
	public HttpFileTask(ImageCallback listener) {
		fileCache = HttpFileCache.getInstance();
		callback = listener;
	}
	
	public void setListener(ImageCallback listener) {
		this.callback = listener;
	}

}
