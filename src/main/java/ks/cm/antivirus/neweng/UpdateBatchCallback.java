package ks.cm.antivirus.neweng;

import java.util.List;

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
        ApkResultImpl app = owner.pending == null ? null : takeEntry(owner.pending, scanItem.getPackageName());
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

    /** Removes and returns the first entry of packageName, or null when there is none. */
    static ApkResultImpl takeEntry(List<ApkResultImpl> entries, String packageName)
    {
        for (int i = 0; i < entries.size(); i++)
        {
            if (entries.get(i).packageName.equals(packageName))
                return entries.remove(i);
        }
        return null;
    }
}
