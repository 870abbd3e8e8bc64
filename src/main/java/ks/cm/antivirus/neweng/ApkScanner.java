/*
 * Contract for scanning: a batch cloud scan of files with a timeout and a per-item callback, plus
 * a scan of one installed package that returns its result.
 */
package ks.cm.antivirus.neweng;

import android.content.pm.PackageInfo;

import java.util.List;

import ks.cm.antivirus.neweng.cloud.CloudFile;
import ks.cm.antivirus.neweng.cloud.ScanBatchCallback;
import ks.cm.antivirus.neweng.cloud.ScanItem;

public interface ApkScanner {
   List<ScanItem> scanApks(int taskType, List<CloudFile> cloudFiles, long timeout, ScanBatchCallback callback);
   ApkResultImpl scanPackage(PackageInfo packageInfo);
}
