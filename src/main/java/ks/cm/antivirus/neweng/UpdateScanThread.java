package ks.cm.antivirus.neweng;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import ks.cm.antivirus.main.GlobalPref;
import ks.cm.antivirus.neweng.cloud.CloudFile;
import ks.cm.antivirus.neweng.cloud.ScanItemImpl;

/*
 * A thread that rescans the apps held in the scan result cache.
 */
class UpdateScanThread extends Thread
{
    private int                   state                    = 0;

    private final Context         context;
    
    private boolean               forceUpdate              = true;

    private final ApkScanner batchScanner;

    ScanListener              listener;
    
    List<ApkResultImpl>  pending;
    
    final byte[]                  lock                     = new byte[0];

    /**
     * 构造函数
     * @param context 上下文
     * @param listener 列表上报回调实现
     * @param forceUpdate 是否重新查询
     */
    UpdateScanThread(final Context context, final ScanListener listener, boolean forceUpdate)
    {
        this.batchScanner = new ApkScannerImpl(context, forceUpdate);
        this.context = context;
        this.listener = listener;
        this.forceUpdate = forceUpdate;
        setName("UpdateCacheScanThread");
    }

    /**
     * 线程执行入口。
     */
    @Override
    public void run()
    {
        // 合法性检查
        this.state = 1;
        // An empty result store returns at once with no listener calls, not even onCancelled.
        List<IApkResult> ls = ApkResultStore.getInstance(context).getAllResults();
        
        if (ls == null || ls.isEmpty())
        {
            return;
        }
        
        synchronized (lock) {
            // set listener expected count before scanning
            if (listener != null)
            {
                // expect count
                listener.onProgress(ls.size());
            }
        }
        for (IApkResult iapp : ls)
        {
            ApkResultImpl app = (ApkResultImpl)iapp;
            // 是否停止？
            if (this.state == 3)
            {
                break;
            }
            synchronized (lock) {
                // scanning notification
                if (listener != null)
                {
                    listener.onPackageStarted(app.packageName);
                }
            }
            
            // Only entries with a digest are re-queried, and only when forceUpdate is set. All
            // others are reported straight away.
            if (!TextUtils.isEmpty(app.digest) && forceUpdate)
            {
                addPending(app);
            }
            else
            {
                // notification
                synchronized (lock)
                {
                    // 回调
                    if (listener != null)
                    {
                        listener.onResult(app);
                    }
                }
            }
        }
        // 扫描列表结束，通知 Listener
        if (this.state == 1)
        {
            flushPending();
            this.state = 3;
        }
        // onCancelled is sent on every path that reaches the end of the loop.
        synchronized (lock)
        {
            if (listener != null)
            {
                listener.onCancelled();
            }
        }
    }


    /**
     * Flushes once 20 entries are pending. UpdateBatchCallback removes them one per completion; a
     * flush drops the entries its batch left unanswered, so none is sent twice.
     */
    private void addPending(ApkResultImpl app)
    {
        if (pending == null)
        {
            pending = new ArrayList<ApkResultImpl>();
        }
        pending.add(app);
        if (pending.size() >= 20)
        {
            flushPending();
        }
    }

    /**
     * send packages to refresh their scan result, default expire time is 10s 
     */
    private void flushPending()
    {
        if (pending == null || pending.size() == 0)
        {
            return;
        }

        List<CloudFile> toBeScanned = new ArrayList<CloudFile>();
        int M = pending.size();
        ApkResultImpl r;
        for ( int i = 0 ; i < M; i++ )
        {
            r = pending.get(i);
            toBeScanned.add(new ScanItemImpl(r.path, r.digest, r.packageName));
        }

        // set expire value
        final long expireTime = GlobalPref.getInstance().isIntlInspireSwitchNonSdcard() ? 10000000L : 10000L;
        // UpdateBatchCallback takes the pending entry of each completed file.
        batchScanner.scanApks(3, toBeScanned, expireTime, new UpdateBatchCallback(this));
        pending.clear();
    }
}
