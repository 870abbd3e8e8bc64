/*
 * Process-wide provider of APK file MD5 digests that hands every request to the shared
 * FileMd5Cache instance.
 */
package ks.cm.antivirus.neweng;

import android.content.Context;

public class ApkHashProvider implements FileMd5Provider {
	private static ApkHashProvider instance;
	private final Context context;
    private final FileMd5Cache hashCalculator;

    /**
     * The first caller's context is kept, and later calls get the same instance whatever context
     * they pass.
     */
    public static ApkHashProvider getInstance(Context context) {
    	if (instance == null) {
    		instance = new ApkHashProvider(context);
    	}
    	return instance;
    }
    
    private ApkHashProvider(Context context) {
    	this.context = context;
        this.hashCalculator = FileMd5Cache.getInstance();
    }

    @Override
    public String getFileMd5(String filePath) {
        return hashCalculator.getFileMd5(filePath);
    }

}
