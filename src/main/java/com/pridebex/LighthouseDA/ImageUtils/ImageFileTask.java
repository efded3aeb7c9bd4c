/*
 * Saves bitmaps to ImageFileCache on background threads, running at most three saves at once.
 * saveFile queues a SaveTask and calls execute. execute fills empty slots in curLoaders from the
 * queue and starts a new Thread for each task it places. When a task ends, it clears its slot and
 * calls execute again to pull the next one. The queue and the slots are static, so every instance
 * shares them. addTask, taskFinish and execute synchronize on the class.
 */
package com.pridebex.LighthouseDA.ImageUtils;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.ArrayList;

public class ImageFileTask {
	private final static String TAG = "HttpFileTask";
	//线程池中的任务队列  

	private static ArrayList<SaveTask> taskPool = new ArrayList<SaveTask>();
	private final static int maxThreads = 3;
	private static SaveTask []curLoaders = new SaveTask[maxThreads];//正在执行的任务
	private static ImageFileCache fileCache;

	/**
	 * setListener stores this field, but none of the code shown here reads it.
	 */
	private ImageCallback callback;//回调类对象  
	private static ImageFileTask singleton;
	public static ImageFileTask getInstance(){
		if(singleton == null){
			singleton = new ImageFileTask();
			return singleton;
		} else {
			return singleton;
		}
	}
    
    //回调接口  
    public interface ImageCallback{
            public void imageLoaded(StringBuilder result, String url, Object tag);
    }
    /**
     * 设置回调接口
     * @param listener 需要回调的回调接口
     */
    public void setListener(ImageCallback listener){
            callback = listener;
    }
     
    //执行一个任务
    private static synchronized void addTask(SaveTask task){  
        taskPool.add(task);
    }
     
    //完成一个任务  正在执行的task要单独保存
    private static synchronized void taskFinish(SaveTask task){
    	int i=0;
        for(i=0;i<curLoaders.length;i++){  
            if(task==curLoaders[i]){  
                curLoaders[i]=null;  
                break;  
            }  
        }  
        if(i>=curLoaders.length){  
            Log.w(TAG, "the finish task not in currently");  
        }  
    }
     
    //开始执行，true任务执行成功，false没有可执行的任务  
    private static synchronized boolean execute(){
    	if(taskPool.size()==0) {
	         return false;
	    }
        boolean tab=false;  
        for(int i=0;i<curLoaders.length;i++){  
            if(curLoaders[i]==null){  
                for(int j=0;j<taskPool.size();j++){
                    SaveTask task = taskPool.get(j);
                    int indextemp=-1;
                    //确保没有正在处理的相同URL才开始
                    for(int k=0;k<curLoaders.length;k++){  
                        if(curLoaders[k]!=null && task.getUrl().equals(curLoaders[k].getUrl())){  
                            indextemp=k;  
                            break;  
                        }  
                    }  
                    if(indextemp<0){  
                        curLoaders[i]=task;  
                        // Removing the task at j and then breaking keeps the loop index valid and
                        // stops the same slot from being filled twice.
                        taskPool.remove(j);
                        tab=true;  
                        new Thread(task).start();
                        break;  
                    } 
                }  
            }  
        }  
        return tab;
    }
     
    /**
     * Always returns null, and a null or empty URL is ignored without queuing anything. The
     * callback is stored with the task, but no code shown here invokes it.
     */
    public String saveFile(String imageUrl, final Bitmap bitmap, final HttpFileCache.CacheCallback callBack) {
    	long startTime = System.currentTimeMillis();//测试调度耗时
		if(imageUrl == null || imageUrl.length() == 0) {
            return null; 
        }
		addTask(new SaveTask(imageUrl, bitmap, callBack));
      	execute();
      	Log.w(TAG, System.currentTimeMillis()-startTime + "异步保存文件调度成本：" + imageUrl);
		return null;
	}
     
    //存储任务对象  
    class SaveTask implements Runnable{
            private TaskObj mPair;
             
            public SaveTask(String url,final Bitmap bitmap, final HttpFileCache.CacheCallback callBack) {
                mPair = new TaskObj(url,bitmap, callBack);
            }
             
             
            public String getUrl(){ 
                return mPair.url; 
            } 
     
            @Override
            public void run() { 
            	long startTime = System.currentTimeMillis();//测试保存耗时
            	fileCache = ImageFileCache.getInstance();
				//bitmap不为空，则保存图片
				if(mPair.bitmap != null){
					fileCache.saveBmpToSd(mPair.bitmap, mPair.url);
					Log.w(TAG, System.currentTimeMillis()-startTime + "毫秒异步保存文件：" );
				}
                //任务结束  
                taskFinish(this);  
                //通知，立即执行下一个  
                execute();  
            } 
        }  
         
        
        //存储队列中的任务对象  
        public class TaskObj{
        	public HttpFileCache.CacheCallback callBack;
            public String url;  //the image url
            public String key;
            public Bitmap bitmap;

            /**
             * The callback argument is not assigned, so callBack stays null, and key is never set.
             */
            public TaskObj(String url, Bitmap bitmap, HttpFileCache.CacheCallback callback){
                this.url = url;  
                this.bitmap = bitmap;
            }  
        }  
        
        /**
         * 构造函数
         */
        public ImageFileTask(){
            // Fills the static fileCache that the tasks share; each SaveTask.run also reassigns it
            // from getInstance.
            fileCache = ImageFileCache.getInstance();
        }
}
