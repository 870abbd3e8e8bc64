/*
 * Lets a scan report its type when it starts and a result code when it ends.
 */
package ks.cm.antivirus.defend.schedule;

public interface ScheduleCallback {
    void onStateChanged(byte scheduleType);
    void onResult(byte scheduleType, int result);
}
