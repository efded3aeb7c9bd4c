/*
 * Keeps text responses as files in a cache directory under the app's file dir, keyed by a string
 * the caller picks. getAsyncFile and getAsyncFileUpdate read the cached file first. On a miss they
 * fetch synchronously and store any result the callback accepts. On a hit they return the cached
 * text at once and hand a background refresh to HttpFileTask. Reading a file resets its
 * modification time, which removeCache uses to trim the oldest files first; the singleton runs
 * that trim once, when it is built.
 */
package com.pridebex.LighthouseDA.ImageUtils;

import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.pridebex.LighthouseDA.model.AppGlobal;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Comparator;

public class HttpFileCache {
	/**
	 * Limit in MB for the total size of suffixed files; removeCache also reports false when free
	 * space is at or below this many MB.
	 */
	private static final int CACHE_SIZE = 5;
	/**
	 * Free space in MB below which writes are skipped and trimming starts.
	 */
	private static final int FREE_SD_SPACE_NEEDED_TO_CACHE = 1;
	private static final String CACHDIR = AppGlobal.SD_Cache + "/httpCache";
	private static final String CACHE_SUFFIX = ".cachhttp";
	/**
	 * Three days in milliseconds: 3*24*60*60*1000 = 259,200,000.
	 */
	private static final long mTimeDiff = 3* 24 * 60 * 60 * 1000;
	private int MB = 1024 * 1024;

	private HttpFileTask httpFileTask;

	private static final String TAG = "ImageFileCache";

	private static HttpFileCache singleton; 
	
	/**
	 * Created lazily under a class lock. The first call creates the directory and trims it.
	 */
	public static HttpFileCache getInstance() { 
		if (singleton == null) { 
			synchronized (HttpFileCache.class) { 
				if (singleton == null) { 
					singleton = new HttpFileCache(); 
				} 
			} 
		} 
		return singleton; 
	} 	
	
	private HttpFileCache() {
		String dir = getDirectory();
		File  dirfile = new File(dir);
		if(!dirfile.exists() && !dirfile.mkdirs() ){
			Log.e(TAG, "缓存目录创建失败");
		}	
		removeCache(dir);		
	}
	
	/**
	 * On a hit that passes isCorrectFile, the cached text is returned now and a refresh is queued
	 * that overwrites the file. Only later calls see the refreshed text. On a miss the call blocks
	 * on the network, and the text is saved only if the callback accepts it.
	 */
	public StringBuilder getAsyncFile(final String url, String key, final CacheCallback callBack) {
		StringBuilder fileStr = getFile(key);
		if (fileStr == null) {
			fileStr = HttpHelper.issueHttpGet(url);
			if (callBack.isCorrectFile(fileStr)) saveStringToSd(fileStr.toString(), key);
		} else {
			if (callBack.isCorrectFile(fileStr)) {
				httpFileTask = HttpFileTask.getInstance();
				httpFileTask.loadFile(url, key, callBack);
			} else {
				Log.w(TAG, "从本地缓存文件无法转换成有效对象" + url);
			}
		}
		return fileStr;
	}
	
	/**
	 * Same as getAsyncFile, but the refresh compares the new text with the cached text and calls
	 * ifLoadedUpdate only when they differ.
	 */
	public StringBuilder getAsyncFileUpdate(final String url, final String key, final CacheCallbackUpdate callBack) {
		StringBuilder fileStr = getFile(key);
		if (fileStr == null) {
			fileStr = HttpHelper.issueHttpGet(url);
			if (callBack.isCorrectFile(fileStr)) saveStringToSd(fileStr.toString(), key);
		} else {
			if (callBack.isCorrectFile(fileStr)) {
				httpFileTask = HttpFileTask.getInstance();
				httpFileTask.loadFileUpdate(url, fileStr, key, callBack);
			} else {
				Log.w(TAG, "从本地缓存文件无法转换成有效对象" + url);
			}
		}
		return fileStr;
	}
	
	/**
	 * The key becomes a file name by adding the suffix. Lines are joined without separators, since
	 * readLine drops them. After the read the modification time is set to now, so files in use
	 * survive trimming and expiry.
	 */
	public StringBuilder getFile(String url) {
		StringBuilder sb;
		String path = getDirectory() +"/"+ convertUrlToFileName(url);
		File file = new File(path);
		if (file.exists()) {
			sb = new StringBuilder();			
			try {		
				FileReader fr = new FileReader(file);
				BufferedReader bf = new BufferedReader(fr);
				String strReadLine = bf.readLine();
				while(strReadLine!=null)
				{
					sb.append(strReadLine);
					strReadLine = bf.readLine();
				}
				bf.close();
				 
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			catch (IOException e) {				
				e.printStackTrace();
			}
			
			if (sb == null) {
				file.delete();
				sb = null;
			} else {
				updateFileTime(path);
			}
		} else {
			sb = null;
		}
		return sb;
	}
	
	/**
	 * Returns OK when at least 1 MB is free, otherwise a message for the user.
	 */
	public String CheckFreeSpace(){
		if(FREE_SD_SPACE_NEEDED_TO_CACHE>freeSpaceOnSd()){
			return "您的sd卡空间不足"+FREE_SD_SPACE_NEEDED_TO_CACHE+"M的空间，无法使用缓存节约流量，加快浏览速度！建议腾出"+FREE_SD_SPACE_NEEDED_TO_CACHE+"M的空间";
		}
		return "OK";
	}
	
	/**
	 * Skips the write whenever free space is under 1 MB: the first check logs, and the nested
	 * check returns for anything below 3. Otherwise it overwrites the key's file, and I/O failures
	 * are logged, not thrown.
	 */
	public void saveStringToSd(String obj, String key) {
		if (obj == null) return;
		if(FREE_SD_SPACE_NEEDED_TO_CACHE > freeSpaceOnSd()){
			Log.e(TAG, "SD空间不足");
			if (freeSpaceOnSd() < 3) {
				return;
			}
		}
		String filename = convertUrlToFileName(key);
		String dir = getDirectory();
		File file = new File(dir +"/"+ filename);
		try {
			file.createNewFile();
			OutputStream outStream = new FileOutputStream(file);	
			PrintStream ps=new PrintStream(outStream); 
			ps.print(obj);
			outStream.flush();			
			outStream.close();
		} catch (FileNotFoundException e) {
			Log.w(TAG, "FileNotFoundException");
		} catch (IOException e) {
			Log.w(TAG, "IOException");
		}
	}

	public interface HttpCallback {
		public Object ifLoaded(String name);
	}

	public interface CacheCallback {
		public boolean isCorrectFile(StringBuilder sb);
	}
	
	public interface CacheCallbackUpdate extends CacheCallback {
		public Object ifLoadedUpdate(String name);
		public boolean isCorrectFile(StringBuilder sb);
	}

	/**
	 * Returns true when the directory cannot be listed and false when external storage is not
	 * mounted. Trims when suffixed files total more than 5 MB or free space is under 1 MB. The
	 * trim sorts entries oldest first, checks the oldest 40% of all entries and deletes those with
	 * the suffix; 10 entries give (int)(0.4*10) = 4. The final result is false when 5 MB or less
	 * stays free.
	 */
	public boolean removeCache(String dirPath) {
		File dir = new File(dirPath);
		File[] files = dir.listFiles();
		if (files == null) {
			return true;
		}
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return false;
		}
		int dirSize = 0;
		for (int i = 0; i < files.length; i++) {
			if (files[i].getName().contains(CACHE_SUFFIX)) {
				dirSize += files[i].length();
			}
		}
		if (dirSize > MB * CACHE_SIZE
				|| FREE_SD_SPACE_NEEDED_TO_CACHE > freeSpaceOnSd()) {
			int removeFactor = (int) (0.4 * files.length);
			Arrays.sort(files, new FileLastModifSort());
			for (int i = 0; i < removeFactor; i++) {
				if (files[i].getName().contains(CACHE_SUFFIX)) {
					files[i].delete();
				}
			}
		}
		if (freeSpaceOnSd() <= CACHE_SIZE) {
			return false;
		}
		return true;
	}
	
	/**
	 * Deletes the file only when its modification time is more than three days old; getFile resets
	 * that time on every read.
	 */
	public void removeExpiredCache(String dirPath,String filename) {
		File file = new File(dirPath, filename);
		if (System.currentTimeMillis() - file.lastModified() > mTimeDiff) {
			Log.i(TAG, "Clear some expiredcache files ");
			file.delete();
		}
	}
	
	public void updateFileTime(String path) {
		File file = new File(path);
		long newModifiedTime = System.currentTimeMillis();
		file.setLastModified(newModifiedTime);
	}
	
	/**
	 * Available blocks times block size, in whole MB, truncated: 1000 blocks of 4096 bytes is
	 * 4,096,000 bytes, about 3.9 MB, giving 3.
	 */
	private int freeSpaceOnSd() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory()
				.getPath());
		double sdFreeMB = ((double)stat.getAvailableBlocks() * (double)stat
				.getBlockSize()) / MB;
		return (int) sdFreeMB;
	}

	private String convertUrlToFileName(String url) {		
		return url + CACHE_SUFFIX;
	}

	/**
	 * Joins the app file dir and the cache folder, and removes every /mnt when the path starts
	 * with it. With no app dir the path starts with a slash followed by the cache folder.
	 */
	public String getDirectory() {
		String dir = getSDPath() +"/"+ CACHDIR;
		if(dir.substring(0, 4).equals("/mnt")){
			dir = dir.replace("/mnt", "");
		}
		return dir;
	}

	/**
	 * Returns the app file dir from AppGlobal as a string, or an empty string when it is null.
	 */
	public String getSDPath() {
		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if (AppGlobal.App_FileDir != null) {
			sdDir = AppGlobal.App_FileDir;
		}
		return sdDir != null ? sdDir.toString() : "";
	}

	/**
	 * Ascending by modification time, so index 0 is the oldest file.
	 */
	private class FileLastModifSort implements Comparator<File> {
		public int compare(File arg0, File arg1) {
			if (arg0.lastModified() > arg1.lastModified()) {
				return 1;
			} else if (arg0.lastModified() == arg1.lastModified()) {
				return 0;
			} else {
				return -1;
			}
		}
	}

	public void addHttpTask(String url)
	{
		
	}
	
	/**
	 * Builds the same path getFile uses for this key and reports whether the file exists.
	 */
	public boolean checkFile(String homeCatlog) {
		String dir = getDirectory();
		File  dirfile = new File(dir + "/"+homeCatlog + CACHE_SUFFIX);
		return dirfile.exists();
	}
}
