/*
 * Shows a scanned calendar event and adds it to the calendar through an insert intent.
 */
package ks.cm.antivirus.qrcode.result;

import android.content.Context;
import android.content.Intent;
import android.provider.CalendarContract;
import android.text.format.DateFormat;

import com.alterel.security_qrcode.R;
import com.google.zxing.Result;
import com.google.zxing.client.result.CalendarParsedResult;

/**
 * A calendar event; its action opens the calendar to add it.
 */
public class CalendarResult extends DecodeResult {

    private final CalendarParsedResult event;

    CalendarResult(Context context, Result rawResult, CalendarParsedResult parsed) {
        // Type code 10 gives scan type 12 and report code 10 through DecodeResult.
        super(context, rawResult, parsed, R.string.iconfont_calendar, R.string.intl_qr_scanned_button_add_event, (byte) 10);
        event = parsed;
        title = parsed.getSummary();
        // Start date and time in the device's own date and time formats, joined by a space.
        majorContent = DateFormat.getDateFormat(context).format(parsed.getStartTimestamp()) + " "
                + DateFormat.getTimeFormat(context).format(parsed.getStartTimestamp());
        minorContent = parsed.getLocation();
        additionalContent = parsed.getDescription();
    }

    @Override
    public void performAction(int index) {
        // The index is ignored: the one action inserts the event into CalendarContract's events.
        Intent intent = new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI);
        intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, event.getStartTimestamp());
        // A negative end timestamp is not passed, which leaves only the begin time in the intent.
        if (event.getEndTimestamp() >= 0) {
            intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, event.getEndTimestamp());
        }
        intent.putExtra(CalendarContract.Events.TITLE, event.getSummary());
        intent.putExtra(CalendarContract.Events.EVENT_LOCATION, event.getLocation());
        intent.putExtra(CalendarContract.Events.DESCRIPTION, event.getDescription());
        startActivity(intent);
    }
}
