/*
 * Writes each cloud scan verdict into the cached result for its package, then runs the local check
 * and forwards the verdict to the caller's callback. Items with no cached result, or whose package
 * is no longer installed, are dropped without reaching the delegate.
 */
package ks.cm.antivirus.neweng;

import ks.cm.antivirus.main.GlobalPref;
import ks.cm.antivirus.neweng.DataImpl.VirusDataImpl;
import ks.cm.antivirus.neweng.cloud.CloudFile;
import ks.cm.antivirus.neweng.cloud.ScanBatchCallback;
import ks.cm.antivirus.neweng.cloud.ScanBatchResult;

class ScanResultCallback implements ScanBatchCallback {
	private final ScanBatchCallback delegate;
    final ApkScannerImpl outer;
	
	ScanResultCallback(ApkScannerImpl scanner, ScanBatchCallback delegate) {
        outer = scanner;
		this.delegate = delegate;
	}
	
    @Override
    public void onScanItemResult(CloudFile file, ScanBatchResult result) {
        ApkResultImpl item = outer.resultRepository.getCachedResult(file.getPackageName());
        if (item != null && !outer.isUninstalled(item)) {
            // Only result code 0 updates the verdict; other codes still pass through
            // applyVirusInfo and the delegate.
            if (result.getResultCode() == 0) {
                if (item.virusData == null) {
                    item.virusData = new VirusDataImpl();
                }
                item.virusData.virusName = result.getVirusName();
                // Cloud risk levels map to local levels as 1 to 2, 2 to 3 and 3 to 1, while 4
                // marks a forced virus at level 2. Any other value keeps the previous level.
                switch (result.getRiskLevel()) {
                case 1:
                    item.virusData.level = 2;
                    break;

                case 2:
                    item.virusData.level = 3;
                    break;
                    
                case 3:
                    item.virusData.level = 1;
                    break;

                case 4:
                    item.forcedVirus = true;
                    item.forcedLevel = 1;
                    item.virusData.level = 2;
                    GlobalPref.getInstance().markIntlLastUnknownSampleScanned();
                    break;
                }
                
                item.repairUrl = result.repairUrl;
                item.url = result.riskLevelCode;
                item.cloudVirusName = result.statusKey;
                item.refreshVirusFlags();
                
                item.needsRecheck = false;
                // needsRecheck ends up true unless the refreshed scan result reports risky.
                if(item.getScanResult() == null || !item.getScanResult().isRisky()){
                    item.needsRecheck = true;
                }

                // Stamping scanTime now keeps scanPackage from going back to the cloud for 12
                // hours.
                item.scanTime = System.currentTimeMillis();
                
                item.scanned = true;
            }
            
            // When needsVirusRecheck holds, applyVirusInfo may run the local engine and overwrite
            // the name and level just set.
            outer.applyVirusInfo(item);
            delegate.onScanItemResult(file, result);
        }
    }
}
