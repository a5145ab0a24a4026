/*
 * Runs upload tasks on a shared thread pool and relays their state changes to the main thread. One
 * instance is built in the static initializer. startUpload queues a task, the task reports through
 * handleState, and the main-looper handler passes each message to that task's listener. cancelAll
 * cancels tasks still waiting in the queue, and removeUpload interrupts and dequeues a single
 * task.
 */
package com.teltazo.android.service.photo;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PhotoUploader {
	
	/**
	 * Because the work queue is unbounded, the pool never grows past this core size, and extra
	 * uploads wait in the queue.
	 */
	private static final int CORE_POOL_SIZE = 2;

    private static final int MAXIMUM_POOL_SIZE = 4;

    private static final int KEEP_ALIVE_TIME = 1;

    private static final TimeUnit KEEP_ALIVE_TIME_UNIT;

    private static PhotoUploader sInstance = null;
	
	private final ThreadPoolExecutor mUploadThreadPool;
	
	private final BlockingQueue<Runnable> mUploadWorkQueue;
	
	static {
        // 线程保持存活时间的单位为秒
        KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;

    	// The unit must be assigned before the constructor runs, because the pool is built with
    	// it. The null initializer on sInstance runs earlier in textual order, so this assignment
    	// is the one that stands.
    	sInstance = new PhotoUploader();
    }
	
	private Handler mHandler;
    
	private PhotoUploader(){
		mUploadWorkQueue = new LinkedBlockingQueue<Runnable>();
			
		// Creates a thread pool manager
		mUploadThreadPool = new ThreadPoolExecutor(
				CORE_POOL_SIZE, 
				MAXIMUM_POOL_SIZE, 
				KEEP_ALIVE_TIME, 
				KEEP_ALIVE_TIME_UNIT, 
				mUploadWorkQueue);
		
		mHandler = new Handler(Looper.getMainLooper()) {
			
			@Override
            public void handleMessage(Message inputMessage) {
		        
				// Each message carries the task in obj and its state in what. Messages without a
				// task or a listener are dropped.
				UploadPhotoTask photoTask = (UploadPhotoTask) inputMessage.obj;
            	
				if(photoTask != null && photoTask.getPhotoUploadListener()!=null){
					PhotoUploadListener photoUploadListener = photoTask.getPhotoUploadListener();
					photoUploadListener.handleUploadMessage(inputMessage);
				}
            }
		};
	}

	public static PhotoUploader getInstance(){
		return sInstance;
	}

	/**
	 * May be called from any thread. The message is delivered on the main looper.
	 */
	public void handleState(UploadPhotoTask photoTask, int state){
		Message completeMessage = mHandler.obtainMessage(state, photoTask);
		completeMessage.sendToTarget();
	}
    
	public static void cancelAll() {    
        
        /*
	     * Creates a copy of the queue for iteration
	 	 */ 
        UploadPhotoTask[] taskArray = new UploadPhotoTask[sInstance.mUploadWorkQueue.size()];
	        
	    // Populates the array with the tasks in the queue
	    sInstance.mUploadWorkQueue.toArray(taskArray);
	        
	    // Stores the array length in order to iterate over the array  
	    int taskArraylen = taskArray.length;
	        
        // Only tasks still waiting in the queue were copied above, so tasks already running are
        // not cancelled here.
        synchronized (sInstance) {
           for (int taskArrayIndex = 0; taskArrayIndex < taskArraylen; taskArrayIndex++) {
                UploadPhotoTask photoTask = (UploadPhotoTask) taskArray[taskArrayIndex];   
                if (photoTask != null) photoTask.cancel();
           }
        }
    }
	
	public static void removeUpload(UploadPhotoTask uploadTask) {
        
        if (uploadTask != null) {
            
        	synchronized (sInstance) {
        		// Interrupts the thread running the task, if there is one. The pool's remove then
        		// drops the task only if it is still queued.
        		Thread thread = uploadTask.getCurrentThread();
        		  
        		if (thread != null) thread.interrupt();
        		  
        	}

        	// In all cases, remove the upload from the work queue.
        	sInstance.mUploadThreadPool.remove(uploadTask);
        }
    }
	
    static public void startUpload(UploadPhotoTask uploadTask) {
        
    	if(uploadTask == null){
    		return;
    	}
        
        // Hands the task to the ThreadPool for parallel uploading
    	sInstance.mUploadThreadPool.execute(uploadTask);
        
    }	
}
