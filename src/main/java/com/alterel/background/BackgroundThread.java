/*
 * Runs one shared background HandlerThread that is created lazily. getInstance takes the class
 * lock, and on the first call it builds the thread, starts it and binds the static handler to its
 * looper; later calls return the same instance.
 */
package com.alterel.background;

import android.os.Handler;
import android.os.HandlerThread;

public class BackgroundThread extends HandlerThread{

	private static Handler handler;
    private static BackgroundThread instance;
    public BackgroundThread() {
		super("BackgroundThread", 0);
	}
 
    private static void createInstance(){
    	if(instance == null){
    		instance = new BackgroundThread();
    		instance.start();
    		// getLooper waits until the started thread has prepared its looper, so start must run
    		// before this line.
    		handler = new Handler(instance.getLooper());
    	}
    }
    
    public static BackgroundThread getInstance(){
    	synchronized (BackgroundThread.class) {
    		createInstance();
		    return instance;
		}
    }
}
