package ks.cm.antivirus.neweng;

import ks.cm.antivirus.neweng.cloud.CloudFile;
import ks.cm.antivirus.neweng.cloud.ScanBatchCallback;
import ks.cm.antivirus.neweng.cloud.ScanBatchResult;

class UpdateBatchCallback implements ScanBatchCallback
{

    final UpdateScanThread owner;
    
    UpdateBatchCallback(UpdateScanThread owner)
    {
        this.owner = owner;
    }

    /**
     * Ignores scanItem and result and delivers the oldest pending entry. A completion arriving
     * when nothing is pending is dropped.
     */
    @Override
    public void onScanItemResult(CloudFile scanItem, ScanBatchResult result)
    {
        if (owner.pending == null || owner.pending.isEmpty())
            return;
        ApkResultImpl app = owner.pending.get(0);
        owner.pending.remove(0);
        synchronized (owner.lock)
        {
            // 回调
            if (owner.listener != null)
            {
                owner.listener.onResult(app);
            }
        }
    }

}
