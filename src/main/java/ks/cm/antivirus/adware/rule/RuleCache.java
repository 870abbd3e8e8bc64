/*
 * Looks up a rule entry by package name and layer, reading an in-memory per-package map when one
 * exists and otherwise asking DefendManager.
 */
package ks.cm.antivirus.adware.rule;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

import ks.cm.antivirus.defend.DefendManager;

public class RuleCache {
	private HashMap<String, HashMap<Integer, RuleEntry>> pkgCache;
	private HashMap<Integer, ArrayList<String>> idIndex;
	private long lastUpdate = 0L;
	private static RuleCache instance = null;

	static synchronized public RuleCache getInstance() {
		if (instance == null) {
			instance = new RuleCache();
		}
		return instance;
	}

	private RuleCache() {
		pkgCache = new HashMap<String, HashMap<Integer, RuleEntry>>();
		idIndex = new HashMap<Integer, ArrayList<String>>();
	}

	public void clearIndex() {
		idIndex.clear();
	}

	synchronized public RuleEntry findRule(String pkgName, int layer) {
		if (TextUtils.isEmpty(pkgName)) {
			return null;
		}

		HashMap<Integer, RuleEntry> cacheHashMap = pkgCache.get(pkgName);
		RuleEntry entry = null;
		// A DefendManager result is converted but not put into pkgCache, so each uncached package
		// repeats that lookup; a cached package lacking the layer yields null.
		if (cacheHashMap == null) {
			AdRuleRecord record = DefendManager.getInstance().getEntry(pkgName, layer);
			entry = RuleEntry.fromRecord(record);
		} else {
			entry = cacheHashMap.get(layer);
		}

		return entry;
	}
}
