/*
 * Reloads CloudConfigStore from the files in a directory, using main_cfg's section names as the
 * list of other files to read. It returns -1 when the directory path is empty or main_cfg is
 * missing or unreadable, and the store is then left untouched. It returns -2 when any listed file
 * fails, though the others are still loaded, and 0 when every listed file loaded.
 */
package ks.cm.antivirus.cloudconfig;

import android.text.TextUtils;

import java.io.File;
import java.util.Collection;

import ks.cm.antivirus.cache.CfgFile;

public class CloudConfigChecker {
	public int verifyConfigFiles(String dirPath) {
		int result = -1;
		if (TextUtils.isEmpty(dirPath)) {
			return result;
		}
		
		// verify main_cfg
		File cfgFile = new File(dirPath + "main_cfg");
		// dirPath must end with a separator, because file names are appended directly.
		if (!cfgFile.exists()) {
			return result;
		}
		CfgFile mainCfgFile = new CfgFile();
		if (!mainCfgFile.load(cfgFile)) {
			return result;
		}
		
		Collection<String> names = mainCfgFile.getSectionNames();
		if (names == null) {
			return result;
		}
		
		// The store is cleared only after main_cfg has parsed, so a bad main_cfg keeps the old
		// values. All listed files merge into one store, and a later file overwrites an earlier
		// one on the same section and key.
		CloudConfigStore.getInstance().clear();
		result = 0;
		for (String name : names) {
			if (name.equalsIgnoreCase("main_cfg")) {
				continue;
			}
			
			cfgFile = new File(dirPath + name);
			if (!cfgFile.exists()) {
				result = -2;
				continue;
			}
			
			CfgFile cfgFileInner = new CfgFile();
			if (!cfgFileInner.load(cfgFile)) {
				result = -2;
				continue;
			}
			
			// get all values
			Collection<String> secs = cfgFileInner.getSectionNames();
			if (secs == null) {
				result = -2;
				continue;
			}
			for (String s : secs) {
				Collection<String> ks =
						cfgFileInner.getKeyNames(s);
				if (ks == null) {
					continue;
				}
				
				for (String k : ks) {
					String v = cfgFileInner.getValue(s, k);
					if (v == null) {
						continue;
					}
					CloudConfigStore.getInstance().putValue(
							s, k, v);
				}
			}
		}
		
		return result;
	}
}
