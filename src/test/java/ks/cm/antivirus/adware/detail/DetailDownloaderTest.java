/*
 * Checks that DetailDownloader fetches a detail once for several requests of the same key, reports
 * a missing key as a failure, and stores a fetched detail in the ad cloud info provider. A
 * CloudScanServer serves JSON files named after keys from a temporary folder, and its URL is
 * placed under detail_server_url. Listeners record each onStart and onResult call and release a
 * latch when the result arrives.
 */
package ks.cm.antivirus.adware.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ks.cm.antivirus.main.GlobalPref;
import ks.cm.antivirus.neweng.cloud.CloudScanServer;
import ks.cm.antivirus.provider.AdCloudExtInfoProvider;

@RunWith(RobolectricTestRunner.class)
public class DetailDownloaderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Records a listener's calls: the latch opens on the first result, and starts counts onStart
     * calls so the test can require exactly one per request.
     */
    static class Recorder implements DetailListener {
        final CountDownLatch done = new CountDownLatch(1);
        int starts;
        boolean success;
        String detail;
        long time;

        public void onStart(String key) {
            starts++;
        }

        public void onResult(boolean success, String key, String detail, long time) {
            this.success = success;
            this.detail = detail;
            this.time = time;
            done.countDown();
        }
    }

    @Test
    public void oneFetchAnswersEveryRequestOfAKeyAndIsStored() throws Exception {
        // Both keys are 32 hex characters, and only the first has a matching .json file on the
        // server.
        String key = "0123456789abcdef0123456789abcdef";
        String missingKey = "fedcba9876543210fedcba9876543210";
        String json = "{\"adware\":\"push\"}";
        File dir = tmp.newFolder();
        FileOutputStream out = new FileOutputStream(new File(dir, key + ".json"));
        out.write(json.getBytes("UTF-8"));
        out.close();
        CloudScanServer server = new CloudScanServer(null, dir);
        GlobalPref.getInstance().putString("detail_server_url", server.start());
        try {
            DetailDownloader downloader = DetailDownloader.getInstance();
            Recorder first = new Recorder(), second = new Recorder(), missing = new Recorder();
            // pending is private, so reflection reads the downloader's request list in order to
            // lock on it.
            Field f = DetailDownloader.class.getDeclaredField("pending");
            f.setAccessible(true);
            // Holding the queue's lock keeps the worker waiting until both requests are queued.
            synchronized ((List<?>) f.get(downloader)) {
                downloader.requestDetail(key, first);
                downloader.requestDetail(key, second);
            }
            // The missing key is queued after the lock is released and is fetched on its own.
            downloader.requestDetail(missingKey, missing);
            for (Recorder r : new Recorder[] {first, second, missing}) {
                assertTrue(r.done.await(20, TimeUnit.SECONDS));
                // Each listener, including the second request that shares the first fetch, sees
                // onStart exactly once.
                assertEquals(1, r.starts);
            }

            assertTrue(first.success);
            assertEquals(json, first.detail);
            assertEquals(json, second.detail);
            // Equal times show that both requests got the result of the same fetch, not two
            // separate downloads.
            assertEquals(first.time, second.time);
            assertFalse(missing.success);
            // A key with no file on the server fails with a null detail.
            assertNull(missing.detail);

            Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                    AdCloudExtInfoProvider.ConvertUri("adrule_cloud_ext"),
                    new String[] {"signmd5", "extinfo", "uptime"}, null, null, null);
            // Only the fetched key is stored; the failed key adds no row.
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals(key, c.getString(0));
            assertEquals(json, c.getString(1));
            // The stored uptime equals the time passed to the listeners.
            assertEquals(first.time, c.getLong(2));
            c.close();
        } finally {
            server.stop();
        }
    }
}
