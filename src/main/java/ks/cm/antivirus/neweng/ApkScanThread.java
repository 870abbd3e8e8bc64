/*
 * Scans a list of installed packages on its own thread, skipping this app's own package, and
 * reports each result to a ScanListener. Results that await a cloud query are queued and sent in
 * batches of 20. ScanBatchCallbackImpl answers them through the shared lock, results list, risk
 * counter and stop flag. If heuristic hits reach defaultMaxRiskCount while risks are counted, the
 * pass stops and the listener gets onFinished. Then scanRemaining scans the whole list again with
 * the GlobalPref switch on. Otherwise the last batch is flushed and the listener gets onCancelled.
 */
package ks.cm.antivirus.neweng;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.alterel.security.util.PackageInfoUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ks.cm.antivirus.cloudconfig.CloudConfig;
import ks.cm.antivirus.main.GlobalPref;
import ks.cm.antivirus.main.MobileDubaApplication;
import ks.cm.antivirus.neweng.cloud.CloudFile;
import ks.cm.antivirus.neweng.cloud.ScanItemImpl;

class ApkScanThread extends Thread
{
    /**
     * run sets 1 at the start, and 3 marks the scan as done. Both loops check for 3 before each
     * package and stop once they see it.
     */
    private int                   state                    = 0;

    private boolean               autoReport               = true;

    private final List<PackageInfo>      packages;

    private final ApkScanner scanner;

    /**
     * Read once when the class loads, from the cloud config key shown, with 4 passed as the
     * fallback.
     */
    static final int defaultMaxRiskCount = CloudConfig.getInt("scan_config", "default_enable_main_heur_max_count", 4);

    // 扫描回调接口
    ScanListener              listener;

    /**
     * Zero-length array used only as a monitor. Listener calls here and in ScanBatchCallbackImpl
     * hold it, so results are reported one at a time.
     */
    final byte[]                  lock = new byte[0];

    List<ApkResultImpl>  results;

    int                           riskCount                = 0;

    /**
     * When true, heuristic hits are not counted, so the scan never stops early. run reloads it
     * from GlobalPref before scanning.
     */
    boolean                       ignoreRisk               = true;

    /**
     * Set here or by ScanBatchCallbackImpl once riskCount reaches defaultMaxRiskCount. It makes
     * run skip the final flush and go on to scanRemaining.
     */
    boolean                       stopFlag                 = false;

    /**
     * 构造函数
     * @param context 上下文
     * @param packages 要扫描的程序列表
     * @param listener 列表回调
     * @param autoReport 是否自动上报
     */
    ApkScanThread(
            final Context context,
            final List<PackageInfo> packages,
            final ScanListener listener,
            boolean autoReport,
            boolean ignoreCache)
    {
        this.scanner = new ApkScannerImpl(context, autoReport, ignoreCache);
        this.packages = packages;
        this.listener = listener;
        this.autoReport = autoReport;
        setName("ApkScanExamThread");
    }

    /**
     * 线程执行入口。
     */
    @Override
    public void run()
    {
        // 合法性检查
        state = 1;
        // A null or empty list ends the thread with no listener call.
        if (packages == null || packages.size() == 0)
        {
            return;
        }
        end:
        {
            PackageInfo pi;
            ApkResultImpl result;
            this.ignoreRisk = GlobalPref.getInstance().isIntlInspireSwitchNonSdcard();
            final String selfPackage = PackageInfoUtil.getPackageNameOrDefault(MobileDubaApplication.getInstance().getApplicationContext());
            for (final Iterator<PackageInfo> i = packages.iterator(); i.hasNext();)
            {
                // 遍历开始，取得下一个应用Package信息
                pi = i.next();
                // 不处理自己
                if (pi.packageName.equals(selfPackage))
                {
                    continue;
                }
                // 是否停止？
                if (state == 3)
                {
                    break end;
                }
                // 扫描 Package Info
                synchronized (lock) {
	                if (listener != null) {
	                	listener.onPackageStarted(pi.packageName);
	                }
                }
                result = this.scanner.scanPackage(pi);
                if (result != null)
                {
                    // 缓存扫描结果
                    if (autoReport && result.pendingCloudQuery)
                    {
                        // Results awaiting a cloud answer reach the listener later through
                        // ScanBatchCallbackImpl, not here.
                        queueResult(result);
                    }
                    else
                    {
                        // 回调
                        synchronized (lock)
                        {
                            // Example: with a limit of 4, the fourth heuristic hit stops the pass
                            // before that result reaches the listener. Any results still queued
                            // are not flushed.
                            if (result.virusData != null && result.virusData.isHeuristic() && !ignoreRisk) {
                                riskCount++;
                                if (riskCount >= defaultMaxRiskCount) {
                                    stopFlag = true;
                                    break end;
                                }
                            }
                            if (listener != null)
                            {
                                listener.onResult(result);
                            }

                        }
                    }
                }
            }

            // 扫描列表结束，通知 Listener
            if (stopFlag || this.state != 1)
            {
                // A stop flag raised by callbacks of earlier batches skips the final flush and the
                // onCancelled call.
                break end;
            }
            else
            {
                flushResults();
            }

            // Hits counted during this last flush set stopFlag: state then stays 1 for the rescan.
            if (!stopFlag) {
                state = 3;
                synchronized (lock) {
                    if (listener != null) {
                        listener.onCancelled();
                    }
                }
            }
        }//end of end:{

        // This branch runs only after an early stop with risk counting on. onFinished comes first,
        // and the rescan then runs on this same thread.
        if (stopFlag && !ignoreRisk) {
            if (listener != null) {
                listener.onFinished();
            }
            scanRemaining();
        }

    }

    /**
     * Rescans every package from the start with the GlobalPref switch on. It counts heuristic hits
     * but never stops on them, and at the end it restores the switch to ignoreRisk. Because this
     * path needs ignoreRisk to be false, the switch ends false.
     */
    private void scanRemaining()
    {
        GlobalPref.getInstance().setIntlInspireSwitchNonSdcard(true);
        PackageInfo pi;
        ApkResultImpl result;
        final String selfPackage = PackageInfoUtil.getPackageNameOrDefault(MobileDubaApplication.getInstance().getApplicationContext());
        for (final Iterator<PackageInfo> i = packages.iterator(); i.hasNext();)
        {
            // 遍历开始，取得下一个应用Package信息
            pi = i.next();
            // 不处理自己
            if (pi.packageName.equals(selfPackage))
            {
                continue;
            }
            // 是否停止？
            if (state == 3)
            {
                break;
            }
            // 扫描 Package Info
            result = this.scanner.scanPackage(pi);
            if (result != null)
            {
                // 缓存扫描结果
                if (autoReport && result.pendingCloudQuery)
                {
                    queueResult(result);
                }
                else
                {
                    // 回调
                    synchronized (lock)
                    {
                        if (result.virusData != null && result.virusData.isHeuristic() && !ignoreRisk) {
                            riskCount++;
                        }
                        if (listener != null)
                        {
                            listener.onResult(result);
                        }
                    }
                }
            }
        }
        if (this.state == 1)
        {
            flushResults();
            state = 3;
            synchronized (lock) {
                if (listener != null) {
                    listener.onCancelled();
                }
            }
        }
        GlobalPref.getInstance().setIntlInspireSwitchNonSdcard(ignoreRisk);
    }

    /**
     * Flushes once 20 results are queued. ScanBatchCallbackImpl removes an entry per completed
     * item; a flush drops the entries its batch left unanswered, so none is sent twice.
     */
    private void queueResult(ApkResultImpl result)
    {
        if (results == null) {
            results = new ArrayList<ApkResultImpl>();
        }
        results.add(result);
        // Example: 45 queued results go out here as two batches of 20, and the last 5 are flushed
        // when the list ends.
        if (results.size() >= 20)
        {
            flushResults();
        }
    }

    private void flushResults()
    {
        if (results == null || results.size() == 0)
        {
            return;
        }

        // Each queued result becomes a ScanItemImpl of path, digest and package name, and replies
        // are matched on the package name. Expiry is 1,800,000 ms (30 minutes) with the GlobalPref
        // switch on, else 10,000 ms (10 s), so batches sent from scanRemaining get the longer
        // value.
        List<CloudFile> toBeScanned = new ArrayList<CloudFile>();
        int M = results.size();
        ApkResultImpl r;
        for ( int i = 0 ; i < M; i++ )
        {
            r = results.get(i);
            toBeScanned.add(new ScanItemImpl(r.path, r.digest, r.packageName));
        }

        // set expire value
        final long expireTime = GlobalPref.getInstance().isIntlInspireSwitchNonSdcard() ? 1800000L : 10000L;
        // ScanBatchCallbackImpl pairs each completion with the entry of its package.
        scanner.scanApks(1, toBeScanned, expireTime, new ScanBatchCallbackImpl(this));
        results.clear();
    }
}
