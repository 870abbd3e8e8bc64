package ks.cm.antivirus.remotedata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * In-memory cloud data of the service process, keyed by package name (or path).
 */
class ApkDataCache {
    private final HashMap<String, ApkData> apkData = new HashMap<String, ApkData>();

    synchronized List<ApkData> getApkDataList() {
        return new ArrayList<ApkData>(apkData.values());
    }

    /**
     * With create set, a key with no data gets a new empty record.
     */
    synchronized ApkData getApkData(String key, boolean create) {
        ApkData data = apkData.get(key);
        if (data == null && create && key != null) {
            data = new ApkData();
            data.packageName = key;
            apkData.put(key, data);
        }
        return data;
    }
}
