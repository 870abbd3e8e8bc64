/*
 * Serves a single in-memory table h with columns _id, url and bookmark through the ContentProvider
 * query path, and counts queries. register creates the provider through Robolectric under a given
 * authority and fills it with rows. Writes through the provider interface do nothing.
 */
package com.drarivik.browser.history;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.robolectric.Robolectric;

/** Stand-in for a browser's history provider: one in-memory table of (_id, url, bookmark) rows. */
public class BrowserHistoryProvider extends ContentProvider {
    private SQLiteDatabase db;
    /**
     * Incremented on each query call. It is public so tests can read how often the provider was
     * hit.
     */
    public int queries;

    /** Registers a provider under authority holding the given _ids; ids listed in bookmarks are bookmarks. */
    public static BrowserHistoryProvider register(String authority, int[] ids, int... bookmarks) {
        // Robolectric runs onCreate before returning, so db exists when the rows below are
        // inserted.
        BrowserHistoryProvider provider = Robolectric.setupContentProvider(BrowserHistoryProvider.class, authority);
        for (int id : ids) {
            ContentValues row = new ContentValues();
            row.put("_id", id);
            row.put("url", "http://site" + id + ".test/");
            row.put("bookmark", 0);
            // An id listed in bookmarks gets bookmark = 1. A repeated bookmark id only sets 1
            // again.
            for (int b : bookmarks) {
                if (b == id) {
                    row.put("bookmark", 1);
                }
            }
            // A repeated id breaks the PRIMARY KEY. SQLiteDatabase.insert then returns -1 instead
            // of throwing, so that row is skipped.
            provider.db.insert("h", null, row);
        }
        return provider;
    }

    @Override
    public boolean onCreate() {
        // A null path makes an in-memory database, so each provider starts empty and keeps
        // nothing.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE h (_id INTEGER PRIMARY KEY, url TEXT, bookmark INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        queries++;
        // The uri is ignored, so every query reads table h with the caller's projection, selection
        // and sort order.
        return db.query("h", projection, selection, args, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
