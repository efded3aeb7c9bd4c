package com.pridebex.LighthouseDA.common.downloader;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.pridebex.LighthouseDA.common.MyUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Downloads a file in the background to MyUtils.getLocalFilePath(type, url, true) and then tells
 * the callback on the main thread. The callback comes after a failure too, with no file left, so
 * it checks that the file exists.
 */
public class AsyncFileDownloader {

	private AsyncFileDownloaderCallback callback;
	private Handler handler = new Handler(Looper.getMainLooper());

	public interface AsyncFileDownloaderCallback {
		public void FileLoaded(int pDType, String pUrl, int pActivityID);
	}

	public AsyncFileDownloader(AsyncFileDownloaderCallback pCallback) {
		callback = pCallback;
	}

	public void LoadFile(final int pDType, final String pUrl, final int pActivityID) {
		new Thread() {
			public void run() {
				File file = new File(MyUtils.getLocalFilePath(pDType, pUrl, true));
				try {
					download(pUrl, file);
				} catch (IOException e) {
					e.printStackTrace();
					file.delete();
				}
				handler.post(new Runnable() {
					public void run() {
						callback.FileLoaded(pDType, pUrl, pActivityID);
					}
				});
			}
		}.start();
	}

	private static void download(String pUrl, File pFile) throws IOException {
		InputStream in = new URL(Uri.encode(pUrl, ":/#&=%@$")).openStream();
		OutputStream out = new FileOutputStream(pFile);
		try {
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			out.close();
			in.close();
		}
	}
}
