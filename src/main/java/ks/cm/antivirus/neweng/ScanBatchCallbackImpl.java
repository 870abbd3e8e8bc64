package ks.cm.antivirus.neweng;

import ks.cm.antivirus.neweng.cloud.CloudFile;
import ks.cm.antivirus.neweng.cloud.ScanBatchCallback;
import ks.cm.antivirus.neweng.cloud.ScanBatchResult;

class ScanBatchCallbackImpl implements ScanBatchCallback
{
    final ApkScanThread owner;

    ScanBatchCallbackImpl(ApkScanThread owner)
    {
        this.owner = owner;
    }

    /**
     * Each completion reports and then removes the entry of the answered file: replies of
     * uninstalled apps never arrive, so the head of results may belong to another app.
     */
    @Override
    public void onScanItemResult(CloudFile scanItem, ScanBatchResult result)
    {
        if (owner.results == null || owner.results.size() == 0) return;
        ApkResultImpl app = UpdateBatchCallback.takeEntry(owner.results, scanItem.getPackageName());
        if (app == null) return;
        synchronized (owner.lock)
        {
            // Result type 3 counts as a risk hit. Reaching defaultMaxRiskCount sets stopFlag,
            // which ApkScanThread checks after its loop ends.
            if (result.getResultType() == 3 && !owner.ignoreRisk) {
                owner.riskCount++;
                if (owner.riskCount >= ApkScanThread.defaultMaxRiskCount) {
                    owner.stopFlag = true;
                }
            }

            if (owner.listener != null)
            {
                owner.listener.onResult(app);
            }
        }
    }
}
