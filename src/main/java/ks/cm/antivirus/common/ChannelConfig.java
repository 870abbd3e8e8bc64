/*
 * Resolves the app's main and secondary channel ids and keeps them in GlobalPref under
 * "channel_id" and "channel_id2". A value already stored there is returned as is. Otherwise the
 * first line of the asset "cn" or "cn2" is used, or "10" or "0" when that line is missing or
 * empty, and the result is written back to prefs. Later calls are then answered from prefs alone.
 * The static fields hold the asset result between calls, so a non-null result is read from assets
 * only once per process.
 */
package ks.cm.antivirus.common;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import ks.cm.antivirus.common.util.StreamCloser;
import ks.cm.antivirus.main.GlobalPref;
import ks.cm.antivirus.main.MobileDubaApplication;

/**
 *
 * 渠道开关
 *
 */
public class ChannelConfig {
	/**
	 * Maps channel name strings to integer ids; it is filled once in the static initializer below.
	 */
	private static final HashMap<String, Integer> channelIdMap;//渠道号对应的CID
	public static String channelId; // 用于保存当前渠道号, assets/cn
	public static String channelId2; // 用于保存当前副渠道号, assets/cn2
	
	static {
		channelIdMap = new HashMap<String, Integer>();
		channelIdMap.put("cm_pri_0110", 300047);
		channelIdMap.put("cm_contact_backup_0114", 300048);
		channelIdMap.put("cm_scan_applock_1105", 300049);
		channelIdMap.put("cm_result_0429", 300050);
		channelIdMap.put("cm_result_0114", 300051);
		channelIdMap.put("cml_sms_0202", 300052);
		channelIdMap.put("applocksdk_main_com.alterel.mguard", 300053);
		channelIdMap.put("applocksdk_com.alterel.mguard", 300054);
		channelIdMap.put("cm_wifipri_20150723", 400001);
		channelIdMap.put("cm_wificlean_20150723", 400002);
		
		channelId = null;
		channelId2 = null;
	}
	
	/**
	 * 获取渠道号
	 */
	public static String getChannelId() {
		// The stored pref takes priority; an empty stored string counts as absent and falls
		// through to the asset lookup.
		String channelId = GlobalPref.getInstance().getString("channel_id", null);
		if (TextUtils.isEmpty(channelId)) {
			// Only null triggers a reread, so an empty string left by a failed asset open is kept
			// and the asset is not read again this process.
			if (ChannelConfig.channelId == null) {
				ChannelConfig.channelId = loadChannelFromAsset("cn");
			}
			channelId = ChannelConfig.channelId;
			if (TextUtils.isEmpty(channelId)) {
				// Falls back to "10" when the asset gave null or an empty string; this fallback is
				// then persisted just like a real id.
				channelId = "10";
			}
			// Once written, every later call returns this pref value, so a changed asset file is
			// no longer consulted.
			GlobalPref.getInstance()
					.putString("channel_id", channelId);
		}
		return channelId;
	}

	/**
	 * 获取副渠道号
	 */
	public static String getChannelId2() {
		String channelId2 = GlobalPref.getInstance().getString("channel_id2", null);
		if (TextUtils.isEmpty(channelId2)) {
			if (ChannelConfig.channelId2 == null) {
				ChannelConfig.channelId2 = loadChannelFromAsset("cn2");
			}
			channelId2 = ChannelConfig.channelId2;
			if (TextUtils.isEmpty(channelId2)) {
				// Secondary channel fallback is "0"; it is persisted below just as the main id is.
				channelId2 = "0";
			}
			GlobalPref.getInstance()
					.putString("channel_id2", channelId2);
		}
		return channelId2;
	}

	/**
	 * 读取assets下渠道文件的第一行
	 */
	private static String loadChannelFromAsset(String channelFileName) {
		String channelId = null;

		InputStream inputStream = null;
		InputStreamReader inputStreamReader = null;
		BufferedReader bufferedReader = null;

		// With no application instance yet, null is returned and nothing is cached, so a later
		// call tries again.
		Context context = MobileDubaApplication.getInstance();
		if (context != null) {
			AssetManager assetManager;
			try {
				assetManager = context.getAssets();
				// Set to "" before opening, so an IOException from open or read leaves "" rather
				// than null; an empty file makes readLine return null.
				channelId = "";
			} catch (NullPointerException npe) {
				npe.printStackTrace();
				return channelId;
			}
			try {
				inputStream = assetManager.open(channelFileName);
				if (inputStream != null) {
					inputStreamReader = new InputStreamReader(inputStream);
					// Only the first line is read; the 32-char buffer just sizes the reader and
					// does not cap the line length.
					bufferedReader = new BufferedReader(inputStreamReader, 32);
					channelId = bufferedReader.readLine();
					if (channelId != null) {
						// readLine already drops the line terminator; trim also removes
						// surrounding spaces, e.g. " 300158 " becomes "300158".
						channelId = channelId.trim();
					}
				}
			} catch (IOException e) {
			} finally {
				// Each stream is closed quietly, outermost wrapper first, whether reading
				// succeeded or not.
				StreamCloser.closeQuietly(bufferedReader);
				StreamCloser.closeQuietly(inputStreamReader);
				StreamCloser.closeQuietly(inputStream);
			}
		}

		return channelId;
	}

	/**
	 * Calls getChannelId, so it can trigger the asset read and pref write; true only for exactly
	 * "300158" or "300162".
	 */
	public static boolean isSpecialChannel() {
		String cid = ChannelConfig.getChannelId();
		return "300158".equals(cid) || "300162".equals(cid);
	}

}
