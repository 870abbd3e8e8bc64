package com.drarivik.common.kinfoc;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the analytics SDK's client: it keeps every report it is handed, in order, and
 * sends nothing.
 */
public class KInfocClient {

    private static KInfocClient instance;

    /** Reports handed in so far, as "table|data" (typed reports as "type:N"). */
    public final List<String> reports = new ArrayList<String>();
    private long reportType;

    public static synchronized void init(Context context, String build) {
        getInstance(context);
    }

    public static synchronized KInfocClient getInstance(Context context) {
        if (instance == null) {
            instance = new KInfocClient();
        }
        return instance;
    }

    /** No product is registered with the stand-in. */
    public int getProductId() {
        return 0;
    }

    public void setReportType(long type) {
        reportType = type;
    }

    public synchronized void report() {
        reports.add("type:" + reportType);
    }

    public synchronized void reportData(String table, String data, boolean force) {
        reports.add(table + "|" + data);
    }

    /** A report object is kept as "eventName|data" like reportData, anything else as its text. */
    public synchronized void reportEvent(Object event) {
        if (event instanceof ks.cm.antivirus.task.QrcodeReport) {
            reports.add(((ks.cm.antivirus.task.QrcodeReport) event).getEventName() + "|" + event);
        } else {
            reports.add(String.valueOf(event));
        }
    }
}
