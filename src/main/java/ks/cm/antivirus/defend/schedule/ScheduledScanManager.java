/*
 * Runs scan requests one at a time on a lazily started HandlerThread. Each request posts runTask,
 * which starts the scan through ScheduledScanWorker with this object as its ScheduleCallback. A
 * successful result stores a per-type completion time in GlobalPref. A type-1 request that cannot
 * run, because the battery is low, a scan is already running or the scan was interrupted, is
 * deferred: deferredTime is set and this object is registered once for defend events. On boot or
 * screen-off, rescheduleIfDue requests the scan again if it is still in the same schedule period
 * and not too old. deferredTime and the event registration are guarded by this object's lock.
 */
package ks.cm.antivirus.defend.schedule;

import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.format.DateUtils;

import ks.cm.antivirus.defend.event.DefendEventCallback;
import ks.cm.antivirus.defend.event.DefendEventRegistration;
import ks.cm.antivirus.main.GlobalPref;
import ks.cm.antivirus.utils.BatteryUtils;

/**
 * 处理定时任务的请求,并生成计划任务扫描
 *
 */
class ScheduledScanManager implements ScheduleCallback, DefendEventCallback {
    private static ScheduledScanManager sInstance = null;
    private HandlerThread workerThread = null;
    private Handler workerHandler = null;
    private ScheduledScanWorker scanWorker = null;
    /**
     * These last-run times mirror GlobalPref and are loaded once in the constructor, then written
     * back on each successful result.
     */
    private long lastAutoUpdateTime = 0;
    private long lastScanTime = 0;
    /**
     * 0 means no deferred scan is pending; deferScan sets it, and scheduleTask type 1 and
     * rescheduleIfDue clear it.
     */
    private long deferredTime = 0;
    private long lastTriggerScanTime = 0;
    /**
     * Created and registered on the first deferral only, so later deferrals do not register again.
     */
    private DefendEventRegistration scanTask = null;

    static synchronized ScheduledScanManager getInstance() {
        if (null == sInstance) {
            sInstance = new ScheduledScanManager();
        }
        return sInstance;
    }

    private ScheduledScanManager() {
        lastAutoUpdateTime = GlobalPref.getInstance().getLastAutoUpdateTime();
        lastScanTime = GlobalPref.getInstance().getLastScheduledTaskTime();
        lastTriggerScanTime = GlobalPref.getInstance().getLastDsTriggerScanTime();
    }

    /**
     * Returns false only for a type outside 0 to 2 or a missing handler. The delay is in
     * milliseconds, and the task later runs on the worker thread.
     */
    synchronized boolean scheduleTask(final byte type, long delay, final boolean forceStart) {
        boolean ret = false;

        do {
            if (!isValidType(type)) {
                break;
            }
            // The first accepted call starts the thread; later calls reuse its looper, so tasks
            // run one after another in posting order.
            if (null == workerThread) {
                workerThread = new HandlerThread("ScheduledTaskScanManager:looper");
                workerThread.start();
                workerHandler = new Handler(workerThread.getLooper());
            }
            if (null == workerHandler) {
                break;
            }
            if (1 == type) {
                // A new type-1 request drops any pending catch-up started by deferScan.
                deferredTime = 0;
            }
            workerHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    runTask(type, forceStart);
                }
            }, delay);
            ret = true;
        } while (false);
        return ret;
    }

    /**
     * Runs on the worker thread; every path ends with no return value, so outcomes reach the rest
     * of the code only through deferral or the worker's callback.
     */
    private void runTask(final byte type, final boolean forceStart) {
        do {
            // The forceStart check is repeated when the task runs, so a forced request is dropped
            // if any schedule time became non-zero during its delay.
            if (forceStart && ScheduleTimeUtil.isScheduleEnabled()) {
                break;
            }
            // Only type 1 waits for battery; types 0 and 2 start at any level.
            if (1 == type && !hasEnoughBattery()) {
                deferScan();
                break;
            }
            if (null == scanWorker) {
                scanWorker = new ScheduledScanWorker();
            }
            // tryStart returns 0 when started, 1 without a Context and 2 while a scan is running.
            // Only 2 with type 1 defers; any other failure is dropped.
            int startResult = scanWorker.tryStart(type, this);
            // 2: 扫描正在进行
            if (2 == startResult
                 && 1 == type) {
                deferScan();
            }
            break;
        } while (false);
    }

    @Override
    synchronized public void onStateChanged(byte type) {
    }

    /**
     * Result 0 stores the finish time for the type, result 3 defers a type-1 scan, and other codes
     * change nothing.
     */
    @Override
    public synchronized void onResult(byte type, int result) {
        if (0 == result) {
            switch(type) {
             case 0:
                lastAutoUpdateTime = System.currentTimeMillis();
                GlobalPref.getInstance().setLastAutoUpdateTime(lastAutoUpdateTime);
                break;
            case 1:
                lastScanTime = System.currentTimeMillis();
                GlobalPref.getInstance().setLastScheduledTaskTime(lastScanTime);
                GlobalPref.getInstance().setIntlLastScanDate(System.currentTimeMillis());
                // The first successful type-1 scan sets the first flag and the next one sets the
                // second; later ones change neither.
                if (!GlobalPref.getInstance().isIntlFirstInScanFinish()) {
                    GlobalPref.getInstance().setIntlFirstInScanFinish(true);
                } else if (!GlobalPref.getInstance().isIntlSecondScanFinish()) {
                    GlobalPref.getInstance().setIntlSecondScanFinish(true);
                }
                break;
            case 2:
                lastTriggerScanTime = System.currentTimeMillis();
                GlobalPref.getInstance().setLastDsTriggerScanTime(lastTriggerScanTime);
                break;
            default:
                break;
            }
        } else if (3 == result) {
            if (1 == type) {
                deferScan();
            }
        }
    }

    private boolean isValidType(byte type) {
        if (0 == type
            || 1 == type
            || 2 == type) {
            return true;
        }
        return false;
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onStartCommand(Intent intent) {

    }

    @Override
    public void setHandler(Handler handler) {

    }

    @Override
    public void onBootCompleted() {
        // Boot and screen-off are the only events that act, and this object receives them only
        // after deferScan has registered it.
        rescheduleIfDue();
    }

    @Override
    public void onUserPresent() {

    }

    @Override
    public void onScreenOn() {

    }

    @Override
    public void onScreenOff() {
        rescheduleIfDue();
    }

    @Override
    public void onLowMemory() {

    }

    @Override
    public void onBatteryChanged() {

    }

    @Override
    public void onNetworkChanged() {

    }

    @Override
    public void onPackageChanged() {

    }

    /**
     * Registers this object for defend events only once, so boot and screen-off can retry the
     * deferred scan. deferredTime marks when the deferral happened.
     */
    private synchronized void deferScan() {
        do {
            if (null == scanTask) {
                scanTask = new DefendEventRegistration(true,
                    this, "ScheduledTaskScanManager");
                scanTask.register();
            }
            deferredTime = System.currentTimeMillis();
        } while (false);
    }

    /**
     * Nothing is pending while deferredTime is 0. Low battery exits before the reset, so the
     * pending scan waits for the next event.
     */
    private synchronized void rescheduleIfDue() {
        do {
            if (0 >= deferredTime) {
                break;
            }
            if (!hasEnoughBattery()) {
                break;
            }
            long now = System.currentTimeMillis();
            // How long ago the scan was deferred, compared below against a per-period limit.
            long dueNow = now - deferredTime;
            boolean scheduleNow = false;
            // 积压的计划任务仍在同一周期内且未超时,则补执行,否则放弃本次执行.
            switch (ScheduleTimeUtil.getScheduleType()) {
                // Daily: deferred at 09:00 and retried at 16:00 the same day it runs (7 h);
                // retried at 18:00 it is dropped (9 h > 8 h), and so is any retry on a later day.
                case 1:
                    scheduleNow = ScheduleTimeUtil.isSameDay(now, deferredTime);
                    if (scheduleNow) {
                        if (dueNow > 8 * DateUtils.HOUR_IN_MILLIS) {
                            scheduleNow = false;
                        }
                    }
                    break;
                case 2:
                    scheduleNow = ScheduleTimeUtil.isSameWeek(now, deferredTime);
                    if (scheduleNow) {
                        if (dueNow > 4 * DateUtils.DAY_IN_MILLIS) {
                            scheduleNow = false;
                        }
                    }
                    break;
                case 3:
                    scheduleNow = ScheduleTimeUtil.isSameMonth(now, deferredTime);
                    if (scheduleNow) {
                        if (dueNow > 7 * DateUtils.DAY_IN_MILLIS) {
                            scheduleNow = false;
                        }
                    }
                    break;
            }
            // Cleared before scheduling, so one deferral gives at most one retry; an unknown
            // schedule type leaves scheduleNow false and drops the scan.
            deferredTime = 0;
            if (!scheduleNow) {
                break;
            }
            // 延迟10s执行
            scheduleTask((byte) 1, 10 * DateUtils.SECOND_IN_MILLIS, false);
        } while (false);

    }

    /**
     * A level of 0 counts as enough, as does 30 or above: 29 returns false and defers the scan.
     */
    private boolean hasEnoughBattery() {
        boolean ret = false;
        do {
            int level = 0;
            level = BatteryUtils.getBatteryLevel();
            if (0 == level  || level >= 30) {
                ret = true;
            }
        } while (false);
        return ret;
    }
}
