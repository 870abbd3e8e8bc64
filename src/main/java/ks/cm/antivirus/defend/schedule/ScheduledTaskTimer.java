/*
 * Arms one AlarmManager alarm for the next scheduled scan and re-arms it each time it fires.
 * armAlarm registers a receiver for the timer action once, cancels any previous alarm, asks
 * ScheduleTimeUtil for the next time of the current schedule type and sets an RTC alarm. When the
 * broadcast arrives, the receiver queues a type-1 scan with no delay and calls armAlarm again for
 * the following period. schedule queues a type-2 task on its own, without touching the alarm.
 * armAlarm and cancelAlarm share this object's lock.
 */
package ks.cm.antivirus.defend.schedule;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import ks.cm.antivirus.main.MobileDubaApplication;

public class ScheduledTaskTimer {
    /**
     * The same action string builds the filter, the alarm's Intent and the receiver's check, so
     * they must stay equal.
     */
    private final String timerAction = "com.drarivik.scheduledtask.timer";
    private static ScheduledTaskTimer sInstance = null;
    private IntentFilter intentFilter = null;
    private PendingIntent pendingIntent = null;
    private AlarmManager alarmManager = null;
    /**
     * No method here changes these fields; dailyHour is also the hour used for weekly and monthly
     * runs.
     */
    private int dailyHour = 10;
    private int weeklyDay = 1;
    private int monthlyDay = 1;

    public static synchronized ScheduledTaskTimer getInstance() {
        if (null == sInstance) {
            sInstance = new ScheduledTaskTimer();
        }
        return sInstance;
    }

    private ScheduledTaskTimer() {
    }

    /**
     * Both branches make the same call: a type-2 task is queued unless forceStart is set while a
     * schedule time is already non-zero.
     */
    public void schedule(long initialDelay, boolean forceStart) {
        if (!forceStart) {
            ScheduledScanManager.getInstance().scheduleTask((byte) 2, initialDelay, forceStart);
        } else if (!ScheduleTimeUtil.isScheduleEnabled()) {
            ScheduledScanManager.getInstance().scheduleTask((byte) 2, initialDelay, forceStart);
        }
    }

    public void start() {
        armAlarm();
    }

    public void stop() {
        cancelAlarm();
    }

    /**
     * Returns 0 for an unknown type, and ScheduleTimeUtil returns 0 for out-of-range inputs or a
     * time not in the future.
     */
    private long computeNextTime() {
        long ret = 0;
        int type = ScheduleTimeUtil.getScheduleType();
        switch (type) {
            case 1: // 每天
                ret = ScheduleTimeUtil.nextDailyTime(dailyHour);
                break;
            case 2: // 每周
                ret = ScheduleTimeUtil.nextWeeklyTime(weeklyDay, dailyHour);
                break;
            case 3: // 每月
                ret = ScheduleTimeUtil.nextMonthlyTime(monthlyDay, dailyHour);
                break;
            default:
                break;
        }
        return ret;
    }

    /**
     * Returns true only when an alarm was set; a 0 next time returns false after the old alarm has
     * already been cancelled.
     */
    synchronized final boolean armAlarm() {
        boolean bRet = false;
        do {
            Context context = MobileDubaApplication.getInstance().getApplicationContext();
            Intent intent = null;
            if (null == context) {
                break;
            }
            if (alarmManager == null) {
                alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                if (alarmManager == null) {
                    break;
                }
            }
            if (!registerTimerReceiver(context)) {
                break;
            }
            // Cancelling before computing means at most one alarm is armed, and none when the next
            // time is 0.
            cancelAlarm();
            long nextTime = computeNextTime();
            if (0 == nextTime) {
                break;
            }
            intent = new Intent();
            intent.setAction(timerAction);
            pendingIntent = PendingIntent.getBroadcast(
                context, 0, intent, 0);

            // RTC uses wall-clock time and does not wake the device; the broadcast arrives when it
            // is next awake.
            alarmManager.set(
                    AlarmManager.RTC,
                    nextTime, pendingIntent);

            bRet = true;

        } while (false);
        return bRet;
    }

    /**
     * Returns false when nothing is armed; clearing pendingIntent lets a second call do nothing.
     */
    synchronized private boolean cancelAlarm() {
        boolean bRet = false;
        do {
            if (null == pendingIntent || null == alarmManager) {
                break;
            }
            alarmManager.cancel(pendingIntent);
            pendingIntent = null;
            bRet = true;
        } while (false);
        return bRet;
    }

    private boolean registerTimerReceiver(Context context) {
        boolean bRet = false;
        do {
            if (null == context) {
                break;
            }
            // A non-null intentFilter marks the receiver as registered, so registration happens
            // once per instance.
            if (intentFilter == null) {
                intentFilter = new IntentFilter();
                intentFilter.addAction(timerAction);
                context.registerReceiver(timerReceiver, intentFilter);
            }
            bRet = true;
        } while (false);
        return bRet;
    }

    private BroadcastReceiver timerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (null == intent) {
                return;
            }
            do {
                if (!timerAction.equals(intent.getAction())) {
                    break;
                }
                // A daily 10:00 alarm fires at hour 10, which is not below 9, so the re-armed
                // alarm lands on the next day at 10:00.
                ScheduledScanManager.getInstance().scheduleTask(
                    (byte) 1,
                    0, false);
                armAlarm();
            } while (false);
        }
    };
}
