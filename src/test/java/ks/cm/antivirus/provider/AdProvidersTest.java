/*
 * Drives two content providers through the Robolectric ContentResolver using plain column names
 * and selection strings. The ad rule provider maps a table name to a Uri and is checked for
 * insert, update, query and delete, including an update that matches no row. The cloud-extension
 * provider is checked for replace-on-insert: a second insert with the same signmd5 overwrites the
 * first row rather than adding another. readInt reads one column of the first matching row, or -1
 * when no row matches.
 */
package ks.cm.antivirus.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdProvidersTest {

    /**
     * A JUnit instance is built for each test method, so each test gets this resolver from that
     * test's own application.
     */
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Test
    public void adRuleTablesInsertQueryUpdateDelete() {
        Uri uri = AdRuleProvider.ConvertUri("adware_data");
        ContentValues cv = new ContentValues();
        cv.put("pkgname", "com.ad");
        cv.put("adflow", 1234L);
        cv.put("notifypop", 2);
        // Insert is expected to return the table Uri it was given, not a Uri with a row id
        // appended.
        assertEquals(uri, resolver.insert(uri, cv));

        // A selection that matches no row returns 0 and leaves the row alone, so notifypop is
        // still 2 before the next update.
        assertEquals(0, resolver.update(uri, cv, "pkgname=?", new String[] {"com.none"}));
        cv.put("notifypop", 5);
        assertEquals(1, resolver.update(uri, cv, "pkgname=?", new String[] {"com.ad"}));
        assertEquals(5, readInt(uri, "notifypop", "pkgname=?", "com.ad"));

        assertEquals(1, resolver.delete(uri, "pkgname=?", new String[] {"com.ad"}));
        assertEquals(-1, readInt(uri, "notifypop", "pkgname=?", "com.ad"));
    }

    @Test
    public void cloudExtInsertReplacesOnTheSignKey() {
        Uri uri = AdCloudExtInfoProvider.ConvertUri("adrule_cloud_ext");
        resolver.insert(uri, ext("sig1", "{\"a\":1}", 1));
        // Same signmd5 as the first insert: the row is replaced, so uptime reads 2 and the table
        // still has one row.
        resolver.insert(uri, ext("sig1", "{\"a\":2}", 2));
        assertEquals(2, readInt(uri, "uptime", "signmd5=?", "sig1"));
        Cursor c = resolver.query(uri, null, null, null, null);
        assertEquals(1, c.getCount());
        c.close();

        ContentValues cv = new ContentValues();
        cv.put("uptime", 7);
        assertEquals(1, resolver.update(uri, cv, "signmd5=?", new String[] {"sig1"}));
        assertEquals(7, readInt(uri, "uptime", "signmd5=?", "sig1"));
        // A null selection deletes every row, and the count is 1 because the replace left a single
        // row.
        assertEquals(1, resolver.delete(uri, null, null));
        c = resolver.query(uri, null, null, null, null);
        assertFalse(c.moveToFirst());
        c.close();
    }

    private static ContentValues ext(String sign, String info, long time) {
        ContentValues cv = new ContentValues();
        cv.put("signmd5", sign);
        cv.put("extinfo", info);
        cv.put("uptime", time);
        return cv;
    }

    /**
     * Returns -1 when no row matches, which is how the delete check sees the row gone; a stored
     * value of -1 would look the same.
     */
    private int readInt(Uri uri, String column, String where, String arg) {
        Cursor c = resolver.query(uri, new String[] {column}, where, new String[] {arg}, null);
        try {
            return c.moveToFirst() ? c.getInt(0) : -1;
        } finally {
            c.close();
        }
    }
}
