/*
 * Computes alarm times and compares timestamps for the scan schedule, all in local time through
 * Date and Calendar. The three next-time methods validate their inputs. They return an
 * epoch-millisecond time strictly after now, or 0 when an input is out of range or the time is not
 * in the future. ScheduledTaskTimer uses them to arm its alarm, and ScheduledScanManager uses the
 * same-day, same-week and same-month checks to decide whether a deferred scan is still due. The
 * schedule type and the three stored times that mark the schedule as active come from GlobalPref.
 */
package ks.cm.antivirus.defend.schedule;

import android.text.format.DateUtils;

import java.util.Calendar;
import java.util.Date;

import ks.cm.antivirus.main.GlobalPref;

class ScheduleTimeUtil {
    /**
     * True as soon as any of the three stored times is non-zero; it stays false only while all
     * three are 0.
     */
    static boolean isScheduleEnabled() {
        return 0 != GlobalPref.getInstance().getIntlLastScanDate()
            || 0 != GlobalPref.getInstance().getLastScheduledTaskTime()
            || 0 != GlobalPref.getInstance().getLastDsTriggerScanTime();
    }

    /**
     * ScheduledTaskTimer reads 1 as daily, 2 as weekly and 3 as monthly; any other value gives no
     * alarm time.
     */
    static byte getScheduleType() {
        return (byte) GlobalPref.getInstance().getScheduledTaskType();
    }

    private static boolean isValidDay(int d) {
        // Capped at 28 so the chosen day exists in every month, February included.
        return 1 <= d && d <= 28;
    }
    private static boolean isValidWeekday(int d) {
        return 1 <= d && d <= 7;
    }
    private static boolean isValidHour(int h) {
        return 0 <= h && h < 24;
    }

    /**
     * With dailyHour 10, at 08:30 the hour 8 is below 9, so day is 0 and the result is today at
     * 10:00. At 09:30 day is 1, so the result is tomorrow at 10:00.
     */
    static long nextDailyTime(int dailyHour) {
        long ret = 0;
        do {
            if (!isValidHour(dailyHour)) {
                break;
            }
            long now = System.currentTimeMillis();

            Date date = new Date(now);

            int day = 1;
            // A same-day run is kept only while the current hour is at least two below the target,
            // so the time chosen for today is always more than an hour away.
            if (date.getHours() < dailyHour - 1) {
                day = 0;
            }
            ret = computeTime(date, now, day, dailyHour);
        } while (false);
        return ret;
    }

    /**
     * weeklyDay 1 to 6 matches Date.getDay() Monday to Saturday, and 7 matches Sunday (getDay 0).
     */
    static long nextWeeklyTime(int weeklyDay, int weeklyHour) {
        long ret = 0;
        do {
            if (!isValidWeekday(weeklyDay) || !isValidHour(weeklyHour)) {
                break;
            }
            long now = System.currentTimeMillis();
            Date nextDate = new Date(now);
            // getDay() is 0 to 6, so day starts in 2 to 14 and is folded to 1 to 7. With weeklyDay
            // 1 on a Wednesday (3) it is 5, which reaches Monday.
            int day = 7 - nextDate.getDay() + weeklyDay;
            if (day < 0) {
                break;
            }
            if (day > 7) {
                day -= 7;
            }
            // Day 7 means today is already the target weekday; it becomes today only under the
            // same early-hour rule as nextDailyTime, otherwise a week later.
            if (day == 7 && nextDate.getHours() < weeklyHour - 1) {
                day = 0;
            }

            ret = computeTime(nextDate, now, day, weeklyHour);
        } while (false);
        return ret;
    }

    static long nextMonthlyTime(int monthlyDay, int monthlyHour) {
        long ret = 0;
        do {
            // An out-of-range day or hour returns 0, and so does a built time that is not after
            // now.
            if (!isValidDay(monthlyDay) || !isValidHour(monthlyHour)) {
                break;
            }
            long now = System.currentTimeMillis();
            Date nextDate = new Date(now);
            int dateDay = nextDate.getDate(); // [1, 31]

            int month = nextDate.getMonth();    // [0, 11]
            int year = nextDate.getYear();

            boolean addMon = false;
            // A later day, or the same day before the hour preceding monthlyHour, stays in this
            // month. On the 20th with monthlyDay 5 the result is the 5th of next month, and
            // December rolls into January of the next year.
            if (monthlyDay > dateDay || monthlyDay == dateDay && nextDate.getHours() < monthlyHour - 1 ) {
                addMon = false;
            } else {
                addMon = true;
            }
            if (addMon) {
                if (month + 1 > 11) {
                    year = year + 1;
                    month = 0;
                } else {
                    month = month + 1;
                }

            }
            // The day is set first: a day past the target month's end would roll it a month on.
            nextDate.setDate(monthlyDay);
            nextDate.setYear(year);
            nextDate.setMonth(month);
            nextDate.setHours(monthlyHour);
            nextDate.setMinutes(0);
            nextDate.setSeconds(0);
            long timeInMills = nextDate.getTime();
            if (timeInMills <= now) {
                break;
            }
            ret = timeInMills;
        }  while (false);
        return ret;
    }

    /**
     * Compares year, month and day of month in the local time zone, so two times a minute apart
     * across local midnight are different days.
     */
    static boolean isSameDay(long dayMillis, long otherDayMillis) {
        Date lhs = new Date(dayMillis);
        Date rhs = new Date(otherDayMillis);
        if (lhs.getYear() == rhs.getYear() && lhs.getMonth() == rhs.getMonth()
            && lhs.getDate() == rhs.getDate()) {
            return true;
        }
        return false;
    }

    static boolean isSameWeek(long dayMillis, long otherDayMillis) {
        boolean sameWeek = false;
        Calendar cal1 = Calendar.getInstance();
        cal1.setTimeInMillis(dayMillis);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTimeInMillis(otherDayMillis);

        // Week numbers come from the default Calendar, whose locale settings decide where a week
        // starts.
        int yearDiff = cal1.get(Calendar.YEAR) - cal2.get(Calendar.YEAR);
        if (0 == yearDiff) {
            if (cal1.get(Calendar.WEEK_OF_YEAR) == cal2.get(Calendar.WEEK_OF_YEAR)) {
                sameWeek = true;
            }
        } else if (1 == yearDiff) {
            if (cal1.get(Calendar.MONTH) == 0
                && cal2.get(Calendar.MONTH) == 11) {
                if (cal1.get(Calendar.WEEK_OF_YEAR) == cal2
                    .get(Calendar.WEEK_OF_YEAR)) {
                    sameWeek = true;
                }
            }
        } else if (-1 == yearDiff) {
            if (cal1.get(Calendar.MONTH) == 11
                && cal2.get(Calendar.MONTH) == 0) {
                if (cal1.get(Calendar.WEEK_OF_YEAR) == cal2
                    .get(Calendar.WEEK_OF_YEAR)) {
                    sameWeek = true;
                }
            }
        }
        return sameWeek;
    }

    /**
     * Matches on year and month only; the day of month is ignored.
     */
    static boolean isSameMonth(long dayMillis, long otherDayMillis) {
        Date lhs = new Date(dayMillis);
        Date rhs = new Date(otherDayMillis);
        if (lhs.getYear() == rhs.getYear() && lhs.getMonth() == rhs.getMonth()) {
            return true;
        }
        return false;
    }

    /**
     * Day 0 keeps the given date, so the hour is set on today. A positive day first moves the time
     * by whole 24-hour blocks from now. Returns 0 for a null date, a negative day, or a result not
     * after now.
     */
    private static long computeTime(Date nextDate, long now, int day, int hour) {
        long ret = 0;
        do {
            if (null == nextDate || day < 0) {
                break;
            }
            long time = now + day * DateUtils.DAY_IN_MILLIS;
            if (time > now) {
                nextDate = new Date(time);
            }
            nextDate.setHours(hour);
            nextDate.setMinutes(0);
            nextDate.setSeconds(0);
            long timeInMills = nextDate.getTime();
            if (timeInMills <= now) {
                break;
            }
            ret = timeInMills;
        } while (false);
        return ret;
    }
}
