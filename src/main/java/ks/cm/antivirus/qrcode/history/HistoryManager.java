/*
 * Stores each scan as a row of text, barcode format name, timestamp and safety level name, and
 * rebuilds the rows as history items, newest first. Every database access holds the lock on the
 * HistoryManager class, so all instances in the process share one lock. Items have no stable
 * position: removeItem reads the list again and deletes by row id, and saveResult finds rows by
 * their content, not by id.
 */
package ks.cm.antivirus.qrcode.history;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.ArrayList;
import java.util.List;

import ks.cm.antivirus.qrcode.SafetyLevel;
import ks.cm.antivirus.qrcode.result.DecodeResult;

/**
 * The scan history, kept in SQLite (qrcode_history.db), newest first. Every call reads or writes
 * the database, so several managers can be open at once; they may be called from any thread.
 */
public class HistoryManager {

    private static final String DB_NAME = "qrcode_history.db";
    private static final String TABLE = "history";
    private static final String[] COLUMNS = {"_id", "text", "format", "time", "level"};
    /**
     * Rows are matched by content, so every row with the same text, format and timestamp is
     * updated at once.
     */
    private static final String MATCH = "text = ? AND format = ? AND time = ?";

    private final SQLiteOpenHelper helper;

    public HistoryManager(Context context) {
        helper = new SQLiteOpenHelper(context.getApplicationContext(), DB_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " text TEXT, format TEXT, time INTEGER, level TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public List<ScanHistoryItem> getItems() {
        List<ScanHistoryItem> items = new ArrayList<ScanHistoryItem>();
        synchronized (HistoryManager.class) {
            // Newest timestamp first; _id DESC puts the latest insert first among rows with the
            // same time.
            Cursor c = helper.getReadableDatabase().query(TABLE, COLUMNS, null, null, null, null,
                    "time DESC, _id DESC");
            try {
                while (c.moveToNext()) {
                    // Only text, format and time are stored, so the rebuilt Result has no raw
                    // bytes or result points; its timestamp is the original scan time.
                    Result result = new Result(c.getString(1), null, null,
                            BarcodeFormat.valueOf(c.getString(2)), c.getLong(3));
                    items.add(new ScanHistoryItem(c.getInt(0), result, SafetyLevel.valueOf(c.getString(4))));
                }
            } finally {
                c.close();
            }
        }
        return items;
    }

    /**
     * Counts by loading and rebuilding every row.
     */
    public int getCount() {
        return getItems().size();
    }

    public void clearAll() {
        synchronized (HistoryManager.class) {
            helper.getWritableDatabase().delete(TABLE, null, null);
        }
    }

    /** index is a position in getItems(). */
    public void removeItem(int index) {
        synchronized (HistoryManager.class) {
            // The list is read again under the lock, so index refers to the current order; an
            // index outside it throws IndexOutOfBoundsException from get.
            int id = getItems().get(index).getId();
            helper.getWritableDatabase().delete(TABLE, "_id = ?", new String[] {String.valueOf(id)});
        }
    }

    public void addHistory(Result result, DecodeResult decodeResult, SafetyLevel level) {
        ContentValues values = new ContentValues();
        values.put("text", result.getText());
        values.put("format", result.getBarcodeFormat().name());
        // saveResult later matches on this timestamp, together with text and format.
        values.put("time", result.getTimestamp());
        values.put("level", level.name());
        synchronized (HistoryManager.class) {
            helper.getWritableDatabase().insert(TABLE, null, values);
        }
    }

    /** Stores a new level for the record of result, matched by text, format and time. */
    public void saveResult(Result result, DecodeResult decodeResult, SafetyLevel level) {
        ContentValues values = new ContentValues();
        values.put("level", level.name());
        synchronized (HistoryManager.class) {
            helper.getWritableDatabase().update(TABLE, values, MATCH, new String[] {
                    result.getText(), result.getBarcodeFormat().name(), String.valueOf(result.getTimestamp())});
        }
    }
}
