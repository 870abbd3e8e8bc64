/*
 * Downloads cloud configuration in steps. startUpdate queues an entry on a RequestQueue, whose
 * listener fetches main_cfg, parses it and keeps it in CloudConfigStore. The callback then applies
 * it by comparing section versions and fetches each changed item synchronously, checking its MD5
 * and saving it as "<name>.new". Message code 5 finally notifies the listener. Every .new file
 * written goes into downloadedFiles, which CloudConfigManager renames into place.
 */
package ks.cm.antivirus.cloudconfig;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;

import ks.cm.antivirus.cache.CfgFile;
import ks.cm.antivirus.cache.Downloader;
import ks.cm.antivirus.cache.RequestQueue;
import ks.cm.antivirus.cache.RequestQueueBuilder;
import ks.cm.antivirus.cache.ReportUrlBuilder;
import ks.cm.antivirus.cache.ResponseListener;
import ks.cm.antivirus.cache.VersionUtil;
import ks.cm.antivirus.main.GlobalPref;
import ks.cm.antivirus.main.MobileDubaApplication;
import ks.cm.antivirus.update.UpdateManager;
import ks.cm.antivirus.utils.HashUtils;

public class CloudConfigDownloader {
	/**
	 * Requests on this queue use a 17000 ms timeout.
	 */
	private RequestQueue<CloudCfgEntry>	worker = null;
	CfgUpdateListener listener = null;
	/**
	 * Holds the .new files written during the current update. The list is cleared at the start of
	 * every main_cfg fetch.
	 */
	final ArrayList<File> downloadedFiles = new ArrayList<File>();
	
	public CloudConfigDownloader(CfgUpdateListener listener) {
		this.listener = listener;
		
		final RequestQueueBuilder<CloudCfgEntry> builder =
				new RequestQueueBuilder<CloudCfgEntry>();
		worker = builder.setTimeout(17000).setListener(
				new ResponseListener<CloudCfgEntry>() {
					
					@Override
					public void handle(CloudCfgEntry entry) {
						if (entry == null || entry.callback == null) return;
						
						// Category 1 is a normal update and 4 forces every section. Other
						// categories are ignored.
						switch (entry.category) {
						case 1:
						case 4:
							downloadedFiles.clear();
							fetchMainConfig(entry.category,
									entry.callback);
							break;
						}
					}
				}).build();
	}
	
	public ArrayList<File> getDownloadedFiles() {
		return downloadedFiles;
	}
	
	public void startUpdate(boolean updateAll) {
		final CloudCfgEntry entry = new CloudCfgEntry(
				this,
				(updateAll ? 4 : 1),
				callback, null);
		worker.add(entry);
	}

	final CfgCallback callback = new CfgCallback() {
		
		@Override
		public void onResult(int msg, boolean succ,
				Object arg1, Object arg2) {
			// Message codes: 1 or 4 mean main_cfg was fetched, 2 asks for an item fetch, and 5
			// means all items were handled. Other codes, including 6 from fetchItem, are ignored.
			switch(msg) {
			case 1:
			case 4:
				if (succ) {
					// The time is recorded on any successful main_cfg fetch, even when nothing is
					// newer; requestUpdate throttles on it.
					GlobalPref.getInstance().setCloudUpdateTime(System.currentTimeMillis());
					applyMainConfig((CfgFile)arg1,
							(4 == msg));
				}
				break;
				
			case 2:
				// fetchItem runs inline, so every item is downloaded before applyMainConfig sends
				// code 5.
				fetchItem(6,
						this, (String)arg1);
				break;
				
			case 5:
				if (listener != null) {
					listener.onUpdated();
				}
				break;
			}
		}
	};
	
	public String getCloudDir() {
		final File dir = MobileDubaApplication.getInstance().getApplicationContext()
				.getDir("files", Context.MODE_WORLD_WRITEABLE);
		// The trailing slash lets callers append file names directly.
		return (dir.getAbsolutePath() + "/cloud_config/");
	}
	
	private void fetchMainConfig(final int resp, final CfgCallback resultCallback) {
		String controllerUrl = UpdateManager.getInstance().getServerUrl();
		String url = controllerUrl + "/controller/CloudCfg.php";
		try {
			// If the query string cannot be built, the bare controller URL is requested.
			url += ReportUrlBuilder.buildCloudConfigUrl("main_cfg");
		} catch (Throwable e) {}
		
		byte[] b = downloadBytes(url);
		if ((b != null) && (b.length > 0)) {
			final CfgFile cfgFile = new CfgFile();
			if (cfgFile.parse(b)) {
				CloudConfigStore.getInstance().setConfig(cfgFile);
				resultCallback.onResult(resp, true, cfgFile, null);
				return;
			}
		}
		
		// Failure is reported with code 1 even when resp is 4, and the callback ignores failures.
		resultCallback.onResult(1, false, null, null);
	}
	
	private void applyMainConfig(final CfgFile cfgFile, boolean force) {
		final Context context =
				MobileDubaApplication.getInstance().getApplicationContext();
		String mainCfgVer = cfgFile.getValue("main_cfg",
				"version");
		String mainCfgOldVer = GlobalPref.getInstance().getCloudCfgVersion("main_cfg");
		// main_cfg is applied when forced, or when its version compares greater than the recorded
		// one.
		if (force || (VersionUtil.compareVersions(
				mainCfgVer, mainCfgOldVer) > 0)) {
			// update main_cfg
			String dirPath = getCloudDir();
			(new File(dirPath)).mkdirs();
			
			final File cfgMainFile = new File(dirPath + "main_cfg.new");
			// main_cfg is written as main_cfg.new; the live file is only replaced later by the
			// rename in CloudConfigManager.
			if (cfgFile.save(cfgMainFile, true)) {
				downloadedFiles.add(cfgMainFile);
				
				Collection<String> names =
						cfgFile.getSectionNames();
				// Every other section of main_cfg names one item file.
				for (String name : names) {
					if (name.equalsIgnoreCase("main_cfg")) {
						continue;
					}
					
					final String remoteVer = cfgFile.getValue(name,
							"version");
					final String currentVer = GlobalPref.getInstance().getCloudCfgVersion(name);
					// Unless forced, an item is skipped when its remote version does not compare
					// greater than the recorded one.
					if (!force && !(VersionUtil.compareVersions(
							remoteVer, currentVer) > 0)) {
						// not changed, ignore
						continue;
					}
					
					// updated, update it
					callback.onResult(2,
							true, name, null);
				}
				
				// notify that the update is done
				callback.onResult(5,
						true, null, null);
			}
		}
	}
	
	final void fetchItem(final int resp, final CfgCallback resultCallback,
			final String name) {
		// The path and MD5 of the item come from the main_cfg stored by fetchMainConfig.
		final CfgFile cfgFile = CloudConfigStore.getInstance().getConfig();
		if ((resultCallback == null) || TextUtils.isEmpty(name) || cfgFile == null) {
			resultCallback.onResult(resp, false, null, name);
			return;
		}
		
		// get item path
		String path = cfgFile.getValue(name, "path");
		
		// The item URL is the server URL followed by the section's "path" value.
		String url = UpdateManager.getInstance().getServerUrl() + path;
		byte[] b = downloadBytes(url);
		if ((b == null) || (b.length <= 0)) {
			resultCallback.onResult(resp, false, null, name);
			return;
		}
		
		// verify md5
		String remoteMd5 = cfgFile.getValue(name,
				"md5");
		try {
			final MessageDigest md5 =
					MessageDigest.getInstance("MD5");
			md5.update(b);
			String localMd5 = HashUtils.toHex(md5.digest());
			// The hex digests are compared ignoring case.
			if (!remoteMd5.equalsIgnoreCase(localMd5)) {
				// the mismatch is reported and the item is neither parsed nor saved
				resultCallback.onResult(resp, false, null, name);
				return;
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			resultCallback.onResult(resp, false, null, name);
			return;
		}
		
		if ((b == null) || (b.length <= 0)) {
			resultCallback.onResult(resp, false, null, name);
			return;
		}
		
		CfgFile itemFile = new CfgFile();
		if (!itemFile.parse(b)) {
			resultCallback.onResult(resp, false, null, name);
			return;
		}
		
		final String dirPath = getCloudDir();
		final File cfgFileNew = new File(
				dirPath + name + ".new");
		boolean saved = itemFile.save(cfgFileNew, false);
		if (saved) {
			downloadedFiles.add(cfgFileNew);
		}
		// The result reaches the callback as code 6, and the callback acts on no such code.
		resultCallback.onResult(resp, saved, itemFile, name);
	}
	
	private byte[] downloadBytes(String url) {
		byte[] b = null;
		try {
			b = Downloader.download(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// An empty download is turned into null, so callers only check for null.
		return ((b == null || b.length <= 0) ? null : b);
	}
}
