/*
 * Rates device security checks as RESULT_ERROR, RESULT_WARNING or RESULT_SAFE. getStatus routes a
 * TYPE byte to a private check. Except for the legacy check, each check returns SAFE when its
 * checker is unsupported or finds no risk, WARNING when the risk has been ignored, and ERROR
 * otherwise. countErrorTypes runs the supported checks and counts how many are in error.
 */
package ks.cm.antivirus.netcheck;

import android.content.Context;
import android.os.Build;

import ks.cm.antivirus.main.GlobalPref;
import ks.cm.antivirus.main.MobileDubaApplication;
import ks.cm.antivirus.scan.checker.FeatureChecker;
import ks.cm.antivirus.scan.checker.NfcChecker;
import ks.cm.antivirus.scan.checker.StorageChecker;
import ks.cm.antivirus.scan.checker.WifiChecker;
import ks.cm.antivirus.utils.FileUtils;
import ks.cm.antivirus.utils.NetUtils;

/**
 * 互联网防护检测项目类
 *
 */
public class NetworkStatusChecker {
	/*
	 * 检测错误码
	 */
	public static final int RESULT_ERROR = 1;
	public static final int RESULT_WARNING = 2;
	public static final int RESULT_SAFE = 3;
	
	/**
     * 获取项目状态 按类型划分
     */
    public int getStatus(byte type) {
    	// An unknown type returns 0, which matches none of the RESULT constants.
    	int status = 0;
    	switch (type) {
    	case TYPE.PHONE_STATUS: {
    		status = checkLegacyStatus();
    	} break;
    	case TYPE.STORAGE_STATUS: {
    		status = checkStorageStatus();
    	} break;
    	case TYPE.WIFI_STATUS: {
    		status = checkWifiStatus();
    	} break;
    	case TYPE.NFC_STATUS: {
    		status = checkNfcStatus();
    	} break;
    	case TYPE.FEATURE_STATUS: {
    		status = checkFeatureStatus();
    	} break;
    	}
    	return status;
    }
    
    /**
     * 判断是否支持指定网络安全检测类型
     */
    public boolean isSupportedType(byte type) {
		// FEATURE_STATUS is left out here, so getStatus still rates it but countErrorTypes never
		// counts it.
		boolean supported = 
				(TYPE.PHONE_STATUS == type)
				|| (TYPE.STORAGE_STATUS == type)
				|| (TYPE.WIFI_STATUS == type)
				|| (TYPE.NFC_STATUS == type);
		return supported;
	}
    
    /**
     * 计算当前支持的网络安全检测种类中有多少处于 RESULT_ERROR 状态
     */
    public int countErrorTypes() {
    	int ret = 0;
    	// Each status is computed afresh, so the count ranges from 0 to 4.
    	if (isSupportedType(TYPE.PHONE_STATUS) && RESULT_ERROR == getStatus(TYPE.PHONE_STATUS)) {
    		ret += 1;
    	}
    	if (isSupportedType(TYPE.STORAGE_STATUS) && RESULT_ERROR == getStatus(TYPE.STORAGE_STATUS)) {
    		ret += 1;
    	}
    	if (isSupportedType(TYPE.WIFI_STATUS) && RESULT_ERROR == getStatus(TYPE.WIFI_STATUS)) {
    		ret += 1;
    	}
    	if (isSupportedType(TYPE.NFC_STATUS) && RESULT_ERROR == getStatus(TYPE.NFC_STATUS)) {
    		ret += 1;
    	}
    	return ret;
    }
    
    private int checkLegacyStatus() {
    	int ret = RESULT_SAFE;
        Context context = MobileDubaApplication.getInstance().getApplicationContext();
        
        // The legacy risk applies only on API level 19 (KitKat) or lower, where FileUtils reports
        // support and NetUtils reports no protection. If the user ignored the risk in GlobalPref,
        // it is downgraded to a warning.
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT && FileUtils.isSupported(context) && 
        		!NetUtils.isProtected()) {
        	if ( GlobalPref.getInstance().isLegacyRiskIgnored() ) {
        		ret = RESULT_WARNING;
        	}
        	else {
        		ret = RESULT_ERROR;
        	}
        }
        return ret;
    }

    private int checkStorageStatus() {
    	Context context = MobileDubaApplication.getInstance().getApplicationContext();
    	int ret = RESULT_SAFE;
    	// Unsupported devices count as safe, not as errors.
    	if ( StorageChecker.isSupported( context ) ){
    		if ( StorageChecker.hasRisk() ){
    			if ( StorageChecker.isIgnored() ){
    				ret = RESULT_WARNING;
    			}
    			else {
    				ret = RESULT_ERROR;
    			}
    		}
    		else {
    			ret = RESULT_SAFE;
    		}
    	}
    	else {
    		ret = RESULT_SAFE;
    	}
    	
    	return ret;
    }

    private int checkWifiStatus() {
    	Context context = MobileDubaApplication.getInstance().getApplicationContext();
    	int ret = RESULT_SAFE;
    	// Follows the same pattern as the storage check, using WifiChecker.
    	if ( WifiChecker.isSupported( context ) ){
    		if ( WifiChecker.hasRisk() ){
    			if ( WifiChecker.isIgnored() ){
    				ret = RESULT_WARNING;
    			}
    			else {
    				ret = RESULT_ERROR;
    			}
    		}
    		else {
    			ret = RESULT_SAFE;
    		}
    	}
    	else {
    		ret = RESULT_SAFE;
    	}
    	
    	return ret;
    }

    private int checkNfcStatus() {
    	
    	Context context = MobileDubaApplication.getInstance().getApplicationContext();
    	int ret = RESULT_SAFE;
    	// Follows the same pattern, using NfcChecker.
    	if ( NfcChecker.isSupported( context ) ){
    		if ( NfcChecker.hasRisk() ){
    			if ( NfcChecker.isIgnored() ){
    				ret = RESULT_WARNING;
    			}
    			else {
    				ret = RESULT_ERROR;
    			}
    		}
    		else {
    			ret = RESULT_SAFE;
    		}
    	}
    	else {
    		ret = RESULT_SAFE;
    	}
    	
    	return ret;
    }
    
    private int checkFeatureStatus() {
    	Context context = MobileDubaApplication.getInstance().getApplicationContext();
    	int ret = RESULT_SAFE;
    	// Follows the same pattern, using FeatureChecker; its result is reachable only through
    	// getStatus.
    	if ( FeatureChecker.isSupported( context ) ){
    		if ( FeatureChecker.hasRisk() ){
    			if ( FeatureChecker.isIgnored() ){
    				ret = RESULT_WARNING;
    			}
    			else {
    				ret = RESULT_ERROR;
    			}
    		}
    		else {
    			ret = RESULT_SAFE;
    		}
    	}
    	else {
    		ret = RESULT_SAFE;
    	}
    	
    	return ret;
    }
    
    /**
     * The values are not consecutive. Bytes 2 to 4 have no case in getStatus, so they yield 0.
     */
    public static class TYPE {
    	public static final byte PHONE_STATUS = 1;
        public static final byte STORAGE_STATUS = 5;
        public static final byte WIFI_STATUS = 6;
        public static final byte NFC_STATUS = 7;
        public static final byte FEATURE_STATUS = 8;
    }
}
