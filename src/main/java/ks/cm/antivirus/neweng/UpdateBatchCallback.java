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
     * Delivers the pending entry of the answered file: replies of uninstalled apps never arrive,
     * so pairing by queue order would hand on the wrong entries. A completion with no pending
     * entry is dropped.
     */
    @Override
    public void onScanItemResult(CloudFile scanItem, ScanBatchResult result)
    {
        ApkResultImpl app = null;
        for (int i = 0; owner.pending != null && i < owner.pending.size() && app == null; i++)
        {
            if (owner.pending.get(i).packageName.equals(scanItem.getPackageName()))
                app = owner.pending.remove(i);
        }
        if (app == null)
            return;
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
