package ks.cm.antivirus.provider;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.preference.PreferenceManager;

import java.util.Map;

/**
 * The store behind DubaConfigProvider: string values in the default shared preferences of the
 * process that hosts the provider (GlobalPref reads the same file there).
 */
public class ConfigProviderHelper {

    private static ConfigProviderHelper sInstance;

    private final SharedPreferences mPrefs;

    private ConfigProviderHelper(Context context) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static synchronized ConfigProviderHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ConfigProviderHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    /** Returns null for a key never set. */
    public synchronized String getValue(String key) {
        return mPrefs.getString(key, null);
    }

    public synchronized void setValue(String key, String value) {
        mPrefs.edit().putString(key, value).commit();
    }

    /** Every entry as a row; the projection picks and orders the columns (null means both). */
    public synchronized Cursor query(String[] projection) {
        String[] columns = projection != null ? projection
                : new String[] { DubaConfigProvider.CONTENT_KEY, DubaConfigProvider.CONTENT_VALUE };
        MatrixCursor cursor = new MatrixCursor(columns);
        for (Map.Entry<String, ?> entry : mPrefs.getAll().entrySet()) {
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                if (DubaConfigProvider.CONTENT_KEY.equals(columns[i])) {
                    row[i] = entry.getKey();
                } else if (DubaConfigProvider.CONTENT_VALUE.equals(columns[i])) {
                    row[i] = String.valueOf(entry.getValue());
                }
            }
            cursor.addRow(row);
        }
        return cursor;
    }
}
