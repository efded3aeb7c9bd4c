/*
 * Loads remote images as Drawables through a memory cache, a file cache and a small download pool.
 * loadDrawable answers at once from either cache. On a miss it queues a Loader and returns null,
 * and the image arrives later through the ImageCallback. Queued Loaders sit in a static pool
 * shared by all instances, and execute moves them into at most four running slots, never two with
 * the same URL at once. Each finished Loader frees its slot and calls execute again before posting
 * its result to the Handler of the instance that queued it.
 */
package com.pridebex.LighthouseDA.ImageUtils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class AsyncImageLoader {
	private static final String TAG = "AsyncImageLoader";
	/**
	 * Static and reassigned by every constructor; both caches come from getInstance, so all
	 * instances work on the same pair.
	 */
	private static ImageMemoryCache memoryCache;
	private static ImageFileCache fileCache;
	private ImageCallback callback;
	private static final int maxThreads = 4;
	/**
	 * Tasks waiting for a slot; a task leaves this list only when execute starts it.
	 */
	private static ArrayList<Loader> taskPool = new ArrayList<Loader>();
	/**
	 * Running tasks, one per slot; a null entry marks a free slot.
	 */
	private static Loader[] curLoaders = new Loader[maxThreads];

	public class ImgPair {
		public String url;
		public Drawable drawable;
		public Object obj;
		public ImgPair(String u, Object o) {
			url = u;
			drawable = null;
			obj = o;
		}
	}
	
	public AsyncImageLoader(ImageCallback listener) {
	    memoryCache = ImageMemoryCache.getInstance();
	    fileCache = ImageFileCache.getInstance();
	    callback = listener;
	}
	
	private static synchronized void addTask(Loader task) {
		taskPool.add(task);
	}
	
	/**
	 * Frees the slot holding this exact task, compared by identity. If no slot holds it, the loop
	 * ends with i equal to the array length and only a warning is logged.
	 */
	private static synchronized void taskFinish(Loader task) {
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
	 * Fills free slots from the pool in queue order, taking for each empty slot the first pooled
	 * task whose URL no running task shares. A second request for a URL being downloaded stays
	 * queued until that download ends and a later execute call finds it. Returns true if at least
	 * one thread started. Example: slots [A, null, null, null] and pool [A, B]; slot 1 skips A and
	 * takes B, then slots 2 and 3 skip A, which stays pooled.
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
				Loader t = taskPool.get(p);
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
	 * Blocking path used by loadImageFromUrl: file cache first, then network. A downloaded image
	 * is saved to the file cache on the calling thread, and either way the bitmap is added to the
	 * memory cache.
	 */
	private static Bitmap getBitmap(String url) {
		Bitmap bitmap = fileCache.getImage(url);
		if(bitmap == null){
			bitmap = downloadBitmapStatic(url);
			if (bitmap != null) {
				memoryCache.addBitmapToCache(url, bitmap);	
				fileCache.saveBmpToSd(bitmap, url);
			}
		}else{
			memoryCache.addBitmapToCache(url, bitmap); 
		}
		return bitmap;
	}
	
	/**
	 * Runs on a Loader's worker thread and goes straight to the network, because loadDrawable has
	 * already missed both caches. Any exception or failed decode gives null, and that null still
	 * reaches the callback.
	 */
	private static Drawable getBitmapDrawable(String url) {
		BitmapDrawable reDraw;
		try {
			Bitmap bitmap = downloadBitmapStatic(url);
			if (bitmap != null) {
				memoryCache.addBitmapToCache(url, bitmap);
				long sd = System.currentTimeMillis();
				fileCache.saveBmpToSdAsync(bitmap, url);
				Log.e(TAG, (System.currentTimeMillis() - sd) + "主线程保存 " + url);
				reDraw = new BitmapDrawable(bitmap);
			} else {
				reDraw = null;
			}
		} catch (Exception e) {
			reDraw = null;
		}
		return reDraw;
	}
	
	/**
	 * Returns a Drawable when the image is in memory or on file, copying a file hit into memory.
	 * Otherwise it queues a download and returns null, and the result comes later through callback
	 * with the same toWho. Null or empty URLs return null without queueing anything.
	 */
	public Drawable loadDrawable(final String imageUrl, final Object toWho){
		if (imageUrl == null || imageUrl.length() == 0) {
			return null;
		}
		Bitmap bitmap = memoryCache.getBitmapFromCache(imageUrl);
		Drawable reDraw = null;
		if(bitmap != null){
			reDraw =  new BitmapDrawable(bitmap);
		}
		else
		{
			bitmap = fileCache.getImage(imageUrl);
			if (bitmap == null) {
				addTask(new Loader(imageUrl, toWho));
				execute();
			} else {
				memoryCache.addBitmapToCache(imageUrl, bitmap);
				reDraw = null;
				if (bitmap != null) {
					reDraw =  new BitmapDrawable(bitmap);
				}
			}
		}
		return reDraw;
	}
	
	/**
	 * Builds a new loader on every call, so the result goes to listener through that loader's own
	 * Handler.
	 */
	public static Drawable loadDrawable(String imageUrl,final ImageCallback listener, final Object toWho){
		AsyncImageLoader load = new AsyncImageLoader(listener);
		return load.loadDrawable(imageUrl, toWho);
	}
	
	/**
	 * Inner class, so it reaches the handler and callback of the instance that queued it.
	 */
	class Loader implements Runnable {
		private ImgPair mPair;
		
		public Loader(String u, Object o) {
			mPair = new ImgPair(u, o);
		}
		
		public String getUrl() {
			return mPair.url;
		}
		
		/**
		 * The slot is freed and execute runs before the message is posted, so a queued duplicate
		 * of this URL can start right away. On an exception the same steps run with a null
		 * drawable, so the slot is not left taken.
		 */
		public void run() {
			try {
				mPair.drawable = getBitmapDrawable(mPair.url);
				taskFinish(this);
				execute();
				handler.sendMessage(handler.obtainMessage(0, mPair));
			} catch (Exception e) {
				mPair.drawable = null;
				taskFinish(this);
				execute();
				handler.sendMessage(handler.obtainMessage(0, mPair));
			}
		}
	}
	
    /**
     * Built with the no-argument constructor, so it binds to the Looper of the thread that created
     * this instance, and imageLoaded runs on that thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
        	ImgPair img = (ImgPair)msg.obj;
        	if (callback != null) callback.imageLoaded(img.drawable, img.url, img.obj);
        }
    };
    
    public static void clearCache() {
    }

	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, String imageUrl, Object toWho);
	}
	
	/**
	 * Synchronous: checks the memory cache, then goes through getBitmap to the file cache or the
	 * network. Returns null if all of them fail, and blocks the caller during a download.
	 */
	public static Drawable loadImageFromUrl(String url){
	   memoryCache = ImageMemoryCache.getInstance();
	   Drawable d = null;
	   Bitmap bitmap = memoryCache.getBitmapFromCache(url);
	   if (bitmap == null)
	   {
		    bitmap = getBitmap(url);
	   }
	   if (bitmap != null) 
	   d = new BitmapDrawable(bitmap);
	   return d;
	}
	
	public void setListener(ImageCallback listener)
	{
		this.callback = listener;
	}

	/**
	 * Reads the whole response into memory in 2048-byte chunks before decoding. The characters
	 * passed to Uri.encode stay unescaped, so the URL structure survives while other characters
	 * are percent-encoded. Any IOException, including a connect that exceeds the 20-second
	 * timeout, returns null.
	 */
	public Bitmap downloadBitmap(String url) {
		try {
			String enurl = Uri.encode(url, ":/#&=%@$");
			URL mURL = new URL(enurl);	
			HttpURLConnection httpURLConn = (HttpURLConnection) mURL.openConnection();
			httpURLConn.setConnectTimeout(20000);
			httpURLConn.connect();
			InputStream inStream = httpURLConn.getInputStream();
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();			
			byte[] b = new byte[2048];
			int len = 0;
			while ((len = inStream.read(b)) != -1) {
				outStream.write(b, 0, len);
			}
			outStream.close();
			inStream.close();
			httpURLConn.disconnect();
			BitmapFactory.Options ops = new BitmapFactory.Options();
			ops.inDither = false;
			ops.inPurgeable = true;
			ops.inTempStorage = new byte[12 * 1024];
			Bitmap bitmap = BitmapFactory.decodeByteArray(
					outStream.toByteArray(), 0, outStream.size(), ops);
			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Used by both download paths. If the URL is malformed or opening fails, the stream stays null
	 * and BitmapFactory.decodeStream returns null. An OutOfMemoryError while decoding is caught
	 * and also gives null.
	 */
	public static Bitmap downloadBitmapStatic(String url) {	
		InputStream i = null;
		String enurl = Uri.encode(url, ":/#&=%@$");
		try {
			URL m = new URL(enurl);			
			i = (InputStream) m.getContent();
		} catch (MalformedURLException el) {			
			el.printStackTrace();
		} catch (IOException e) {		
			e.printStackTrace();
		}
		Bitmap d = null;
		try {
			d = BitmapFactory.decodeStream(i);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		try {
			if (i != null) i.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (d != null) {
			Log.d(TAG, "load " + url + " ok");
		} else {
			Log.w(TAG, "load " + url + " failed");
		}
		return d;
	}
}
