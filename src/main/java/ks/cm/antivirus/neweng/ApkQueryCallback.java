/*
 * Receives the answer of a cloud query started by ApkResultQuery. A successful answer is saved
 * into the owner's result with its time and persisted, and the listener hears of success and
 * failure alike.
 */
package ks.cm.antivirus.neweng;

import ks.cm.antivirus.neweng.callback.LoadExtCallBackStub;

class ApkQueryCallback extends LoadExtCallBackStub
{
    final ApkResultQuery owner;
    
    ApkQueryCallback(ApkResultQuery owner)
    {
        this.owner = owner;
    }

    @Override
    public void onLoadComplete(String detail, long time, int type, boolean success)
    {
        if (success)
        {
            owner.result.cloudResult = detail;
            owner.result.cloudQueryTime = time;
            owner.result.persist();
        }
        if (owner.listener != null)
        {
            owner.listener.onApkResult(owner.result, time, type, success);
        }
    }

}
