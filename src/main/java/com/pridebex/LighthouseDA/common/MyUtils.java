package com.pridebex.LighthouseDA.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.pridebex.LighthouseDA.model.AppGlobal;

import java.io.File;

public class MyUtils {

	/**
	 * The local file of a download: the url's file name in the app's folder on external storage,
	 * where HomeActivity's DownLoader writes too. Type 0, the app's downloads, is the only type in
	 * use. pCreateDir makes the folder when it is missing.
	 */
	public static String getLocalFilePath(int pType, String pUrl, boolean pCreateDir) {
		File dir = new File(Environment.getExternalStorageDirectory(), AppGlobal.SD_Default);
		if (pCreateDir && !dir.exists()) {
			dir.mkdirs();
		}
		return dir.getPath() + "/" + FileUtils.getFileName(pUrl);
	}

	/**
	 * 读取本地图片，文件不存在或无法解码时为null
	 */
	public static Bitmap getLoacalBitmap(String pLocalPath) {
		return BitmapFactory.decodeFile(pLocalPath);
	}
}
