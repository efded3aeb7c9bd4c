package com.pridebex.LighthouseDA.ImageUtils;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Images kept in memory by url, the least recently used dropped first once they pass an eighth
 * of the heap.
 */
public class ImageMemoryCache {
	private static ImageMemoryCache singleton;
	private LruCache<String, Bitmap> mLruCache;

	public static synchronized ImageMemoryCache getInstance() {
		if (singleton == null) {
			singleton = new ImageMemoryCache();
		}
		return singleton;
	}

	private ImageMemoryCache() {
		mLruCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
	}

	public Bitmap getBitmapFromCache(String url) {
		return mLruCache.get(url);
	}

	public void addBitmapToCache(String url, Bitmap bitmap) {
		if (bitmap != null) {
			mLruCache.put(url, bitmap);
		}
	}
}
