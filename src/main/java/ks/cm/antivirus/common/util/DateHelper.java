/*
 * Date helpers that work in local calendar days. daysBetween counts the day boundaries between two
 * instants. formatDate shows a localized "today" label for a time on the current day and a
 * yyyy/MM/dd string for any other day.
 */
package ks.cm.antivirus.common.util;

import com.alterel.security_qrcode.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import ks.cm.antivirus.main.MobileDubaApplication;

public class DateHelper {
    /**
     * Number of calendar days from one time to another
     * */
    public static int daysBetween(long from, long to) {
        // Formatting to yyyy-MM-dd and parsing back moves each time to local midnight. So 23:00
        // one day to 01:00 the next gives 1, while 00:30 to 23:30 on the same day gives 0. The
        // result is negative when to comes before from, and 0 if parsing fails.
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd", java.util.Locale.getDefault());
        String fromDate = dateFormat.format(from);
        String toDate = dateFormat.format(to);

        int ret = 0;
        try {
            Date fromMidnight = dateFormat.parse(fromDate);
            Date toMidnight = dateFormat.parse(toDate);
            // Rounded, as a day crossing a daylight-saving change is 23 or 25 hours long.
            ret = (int) Math
                    .round((toMidnight.getTime() - fromMidnight.getTime()) / (1000.0 * 60 * 60 * 24));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Format the date output to History list in Settings Page
     * */
    public static String formatDate(long date) {
        String dateString = "";
        // A zero or negative time gives an empty string.
        if (date <= 0) {
            dateString = "";
        } else {
            Calendar today = Calendar.getInstance();
            today.setTimeInMillis(System.currentTimeMillis());
            Calendar dateDay = Calendar.getInstance();
            dateDay.setTimeInMillis(date);
            int dateCount = daysBetween(date, System.currentTimeMillis());
            int yearCount = today.get(Calendar.YEAR) - dateDay.get(Calendar.YEAR);
            // dateCount 0 means the same local calendar day as now.
            if (yearCount == 0 && dateCount == 0) {
                // date is today
                dateString = MobileDubaApplication.getInstance()
                        .getString(R.string.intl_qr_settings_history_list_date);
            } else {
                SimpleDateFormat dateFormat = new SimpleDateFormat(
                        "yyyy/MM/dd", java.util.Locale.getDefault());
                dateString = dateFormat.format(date);
            }
        }
        return dateString;
    }
}
