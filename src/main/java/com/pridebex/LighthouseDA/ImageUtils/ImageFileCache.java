/*
 * Keeps downloaded bitmaps as files in an imgCache directory under the app file directory. Each
 * file is named from the last three "/" segments of its URL plus ".cach". Building the singleton
 * creates the directory and trims it by age, deleting the least recently modified files first.
 * getImage updates a file's modification time on every successful read, so images still in use
 * survive trimming. saveBmpToSd writes PNG or JPEG according to the URL extension, and
 * saveBmpToSdAsync passes the work to ImageFileTask, whose worker threads call saveBmpToSd back
 * through getInstance.
 */
package com.pridebex.LighthouseDA.ImageUtils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.pridebex.LighthouseDA.common.FileUtils;
import com.pridebex.LighthouseDA.common.StringUtils;
import com.pridebex.LighthouseDA.model.AppGlobal;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;

public class ImageFileCache {
	private static ImageFileCache singleton;
	private static final String TAG = "ImageFileCache";
	private static final String CACHE_SUFFIX = ".cach"; // 缓存文件后缀
    private static final String DB_SUFFIX = ".db"; // 下载临时记录文件后缀
    private static final String CACHDIR = AppGlobal.SD_Cache + "/imgCache";
    private static final int CACHE_SIZE = 30; // 缓存空间大小上限，单位MB
    private static final long mTimeDiff = 1000 * 60 * 60 * 24 * 3; // 文件缓存最长时间为3天
    private int MB = 1024*1024;    // 定义MB的计算常量
    private static final int FREE_SD_SPACE_NEEDED_TO_CACHE = 1;  // sd卡最小剩余空间,保留1MB
    //存储图片文件的处理对象   
    ImageFileTask fileTask;
    /**
     * Double-checked creation under the class lock means concurrent first calls build only one
     * cache. The constructor is public, though, so other code can still create separate instances.
     */
    public static ImageFileCache getInstance(){
		if(singleton == null){
			synchronized (ImageFileCache.class) {
				if(singleton == null){
					singleton = new ImageFileCache();
				}
			}
		}
		return singleton;
	}
    /** 
	    * 计算存储目录下的文件大小， 
	    * 当文件总大小大于CACHE_SIZE或者sdcard剩余空间小于FREE_SD_SPACE_NEEDED_TO_CACHE的规则
	    * 那么删除40%最近没有被使用的文件 
     * @return 目录无法列出时为true；sd卡未挂载或剩余空间不超过CACHE_SIZE时为false
	    */
	private boolean removeCache(String dirPath) {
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
		if (dirSize > CACHE_SIZE * MB 
				|| FREE_SD_SPACE_NEEDED_TO_CACHE > freeSpaceOnSd()) {
			int removeFactor = (int) (0.4 * files.length); // 删除个数 
			Arrays.sort(files, new FileLastModifSort());
			for (int i = 0; i < removeFactor; i++) {
				if (files[i].getName().contains(CACHE_SUFFIX)) { // 应先只判断文件
					files[i].delete();
				} else if (files[i].getName().contains(DB_SUFFIX)) {
					files[i].delete();
				}
			}
		}	 
		// Free space is compared here in MB against the 30 MB cache size, not against the 1 MB
		// reserve.
		if (freeSpaceOnSd() <= CACHE_SIZE) {
			return false;
		}
		return true;
	}
	
     
    /**
     * 文件夹里的文件按最后修改时间排序 
     */
    private class FileLastModifSort implements Comparator<File> { 
        /**
         * Orders files by ascending modification time, so the oldest come first and are the first
         * candidates for deletion.
         */
        @Override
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
     
    /**
     * 计算sdcard上的剩余空间
     * @return 剩余空间，单位MB
     */
    private int freeSpaceOnSd() {
        int sdFreeMB = 0;
        if(AppGlobal.App_FileDir!=null){
        	StatFs stat = new StatFs(AppGlobal.App_FileDir.getPath());
        	double sdFreeMB1 = ((double)stat.getAvailableBlocks() * (double)stat.getBlockSize()) / MB;
        	sdFreeMB = (int) sdFreeMB1;
        }
        return sdFreeMB;
    }
    /**
     * Measures the same App_FileDir volume with the same arithmetic as freeSpaceOnSd.
     */
    private int freeSpaceOnRom() {
        int sdFreeMB = 0;
        if(AppGlobal.App_FileDir!=null){
        	StatFs stat = new StatFs(AppGlobal.App_FileDir.getPath());
        	double sdFreeMB1 = ((double)stat.getAvailableBlocks() * (double)stat.getBlockSize()) / MB;
        	sdFreeMB = (int) sdFreeMB1;
        }
        return sdFreeMB;
    }
 
    /**
     * 修改文件的最后修改时间
     * @param path
     */
    public void updateFileTime(String path) {
    	File file = new File(path);
        long newModifiedTime = System.currentTimeMillis(); 
        file.setLastModified(newModifiedTime); 
    }
 
    /**
     * 创建缓存目录，并按removeCache的规则清理缓存
     */
    public ImageFileCache() {
        String dir = getDirectory();
        //创建Cache文件夹
        File dirfile = new File(dir);
            if (!dirfile.exists()) {
                if (!dirfile.mkdirs()) {
                    Log.e(TAG,"缓存目录创建失败");
                }
            }
        removeCache(dir);
    }
     
    private String convertUrlToFileName(String url) {
		String[] strs = url.split("/");
		String name = "";
		if (strs.length > 3)
			name += strs[strs.length - 3];
		if (strs.length > 2)
			name += strs[strs.length - 2];
		name += strs[strs.length - 1];
		name += CACHE_SUFFIX;
		return name;
	}
    /**
     * 获取存储目录
     * @return
     */
    private String getDirectory() {
        // When getSDPath returns "", the directory becomes "/" followed by CACHDIR.
        String dir = getSDPath() + "/" + CACHDIR;
        if (dir.substring(0, 4).equals("/mnt")) {
			// replace removes every "/mnt" in the path, not only the leading one.
			dir = dir.replace("/mnt", "");
		}
        return dir;
    }
    /**
     * 从缓存中获取图片
     */
    public Bitmap getImage(final String url) {
    	String dir = getDirectory();
        String path = dir + "/" + convertUrlToFileName(url);
        File file = new File(path);
        if (file.exists()) {
            Bitmap bmp = BitmapFactory.decodeFile(path);
            if (bmp != null) {
                updateFileTime(path);
                return bmp;
            } else {
                // A file that cannot be decoded is deleted, so the next lookup misses and the
                // image can be stored again.
                file.delete();
            }
        }
        return null;
    }
     
    /**
     * Returns the literal "OK" when at least 1 MB is free; otherwise it returns a user-facing
     * warning string.
     */
    public String CheckFreeSpace() { 
        if (FREE_SD_SPACE_NEEDED_TO_CACHE > freeSpaceOnRom()) {
        	return "您的Pad空间不足" + FREE_SD_SPACE_NEEDED_TO_CACHE + "M的空间，无法使用缓存节约流量，加快浏览速度！建议腾出" + FREE_SD_SPACE_NEEDED_TO_CACHE + "M的空间";
        }
        return "OK";
	}
    
    public void saveBmpToSdAsync(final Bitmap bm, final String url){
    	if(bm==null)
    		return;
    	// 转入ImageFileTask保存文件
    	fileTask = ImageFileTask.getInstance();
    	// No callback is passed, so the caller gets no notice when the file has been written.
    	fileTask.saveFile(url, bm, null);
    }
     
    /**
     * 把图片保存到sd卡的缓存目录
     * @param bm
     * @param url
     */
    public void saveBmpToSd(final Bitmap bm, final String url) {
        if(bm==null)
            return;
        // A free-space reading of 0 MB, which includes the case of a null App_FileDir, also stops
        // the save here.
        if(FREE_SD_SPACE_NEEDED_TO_CACHE > freeSpaceOnSd()) {
			Log.e(TAG, "SD空间不足");
            return;
        }
         
        String filename = convertUrlToFileName(url);
        File file = new File(getDirectory() + "/" + filename);
        try {
        	// 没有扩展名的url不保存
        	String Format = FileUtils.getFileFormat(url);
        	// URLs for which FileUtils reports no format are never cached.
        	if(StringUtils.isEmpty(Format))
        		return;
            // createNewFile returns false for an existing file, and FileOutputStream then
            // overwrites it, so saving again replaces the old image.
            file.createNewFile();
            OutputStream outStream = new FileOutputStream(file);
            // The comparison ignores case, so "PNG" and "png" both save as PNG. Every other format
            // is written as JPEG at quality 100.
            if(Format.toLowerCase().equals("png"))
    			bm.compress(Bitmap.CompressFormat.PNG, 100, outStream);
    		else
    			bm.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
            outStream.flush();
            outStream.close();
        } catch (FileNotFoundException e) {
            Log.w(TAG, "FileNotFoundException");
            e.printStackTrace();
        } catch (IOException e) {
            Log.w(TAG, "IOException");
            e.printStackTrace();
        }
    }
    
    /**
     * 删除超过mTimeDiff未修改的缓存文件
     */
    public void removeExpiredCache(String dirPath, String filename) {
        File file = new File(dirPath, filename);
        // The limit works out to 259200000 ms, which is three days. A file that does not exist
        // reports lastModified 0, so it always counts as expired and the delete does nothing.
        if (System.currentTimeMillis() - file.lastModified() > mTimeDiff) {  
        	Log.i(TAG, "Clear some expiredcache files ");
        	file.delete();
        }
    }

    // 查询SDCard目录路径  
    public String getSDPath(){  
        File sdDir = null;
        // 判断sd卡是否存在，结果不影响返回的路径
        Environment.getExternalStorageState().equals( Environment.MEDIA_MOUNTED);   
        if( AppGlobal.App_FileDir != null){
        	sdDir = AppGlobal.App_FileDir;
        }
        return sdDir != null ? sdDir.toString() : "";  
    }   
	class ImageFileCacheException extends Exception{
		public ImageFileCacheException(String msg){
			super(msg);
		}
	}
}
