/*
 * Runs the application as its DefendService process and checks the startup work and the
 * cloud-message pull against a local HTTP server. The server counts requests per path in hits.
 * drainBackgroundThread waits for the pulls queued on BackgroundThread before the counts are read.
 * The test then calls CloudMsgPuller.pullIfStale twice. The first call, made while the data is
 * fresh, is skipped. The second, made after the stored request time is moved back, repeats only
 * the version check.
 */
package ks.cm.antivirus.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.drarivik.common.kinfoc.KInfocClient;
import com.drarivik.krcmd.thread.BackgroundThread;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import ks.cm.antivirus.common.cloud.CloudMsgPuller;
import ks.cm.antivirus.provider.ConfigProviderHelper;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = DefendServiceProcessTest.DefendProcess.class)
public class DefendServiceProcessTest {
    /**
     * Robolectric builds this subclass as the application, so readProcessName gives the package
     * name plus ":DefendService" and startup takes that process's branch.
     */
    public static class DefendProcess extends MobileDubaApplication {
        @Override
        public String readProcessName() {
            return getPackageName() + ":DefendService";
        }
    }

    private static HttpServer server;
    /**
     * Request counts per URL path, written by the server's handler thread and read by the test; a
     * path with no entry has had no request.
     */
    private static final Map<String, Integer> hits = new ConcurrentHashMap<String, Integer>();

    @BeforeClass
    public static void startCloudMessageServer() throws Exception {
        // Port 0 lets the system choose a free port; the real port is read back below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws java.io.IOException {
                String path = exchange.getRequestURI().getPath();
                Integer count = hits.get(path);
                hits.put(path, count == null ? 1 : count + 1);
                // A path ending in getversions.php gets a version object naming 20240101.120000;
                // every other path gets a list whose one message is hello, which the file check
                // below looks for.
                byte[] body = (path.endsWith("getversions.php") ? "{\"data\":{\"cloudMsgEx\":\"20240101.120000\"}}"
                        : "{\"data\":[{\"msg\":\"hello\"}]}").getBytes("UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        server.start();
        // Publishes the chosen port as the krcmd.server property; the hit counts asserted below
        // rely on the process under test sending its requests here.
        System.setProperty("krcmd.server", "127.0.0.1:" + server.getAddress().getPort());
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    /**
     * Posts a marker to BackgroundThread.handler and waits up to 20 seconds for it. The handler
     * runs posted tasks in order, so work queued before the marker has finished once the latch
     * opens. A timeout fails the test.
     */
    private static void drainBackgroundThread() throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        BackgroundThread.handler.post(new Runnable() {
            public void run() {
                done.countDown();
            }
        });
        assertTrue(done.await(20, TimeUnit.SECONDS));
    }

    @Test
    public void defendProcessChecksVersionReportsAndPullsCloudMessagesAtMostEveryTwoHours() throws Exception {
        MobileDubaApplication app = (MobileDubaApplication) RuntimeEnvironment.getApplication();
        assertTrue(RuntimeCheck.isDefendServiceProcess() && RuntimeCheck.isLocalConfigProcess());
        KInfocClient infoc = KInfocClient.getInstance(app);
        GlobalPref pref = GlobalPref.getInstance();
        // Startup finishes asynchronously. This polls every 10 ms for up to 20 seconds until the
        // intro flag is 2 and a type:14 report exists. The loop only waits; the assertions below
        // fail if the deadline passed first.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end
                && !(pref.getIntroPageFlag() == 2 && infoc.reports.contains("type:14")); ) {
            Thread.sleep(10);
        }
        assertEquals(0, pref.getInt("install_status_code", -1));
        assertEquals("10095000", ConfigProviderHelper.getInstance(app).getValue("version_code"));
        assertEquals("1.0.9.5000", pref.getString("version_name", ""));
        assertEquals(2, pref.getIntroPageFlag());
        assertTrue(infoc.reports.contains("type:14"));

        drainBackgroundThread();
        File messages = new File(app.getDir("rcmd", 0), "GetCloudMsgEx.json");
        assertTrue(new String(Files.readAllBytes(messages.toPath()), "UTF-8").contains("hello"));
        SharedPreferences datacenter = app.getSharedPreferences("datacenter", 0);
        assertEquals("20240101.120000", datacenter.getString("local_version", ""));
        // Startup made exactly one version check and one message download.
        assertEquals(1, (int) hits.get("/security/getversions.php"));
        assertEquals(1, (int) hits.get("/api/GetCloudMsgEx"));

        // Called straight after the startup pull, this call still counts as fresh, so the version
        // count stays at 1.
        CloudMsgPuller.getInstance().pullIfStale();
        drainBackgroundThread();
        assertEquals(1, (int) hits.get("/security/getversions.php"));
        // Two hours later the same version is not fetched again.
        datacenter.edit().putLong("request_data", System.currentTimeMillis() - 7300000L).commit();
        CloudMsgPuller.getInstance().pullIfStale();
        drainBackgroundThread();
        // The stale call checks the version again, but the answer equals the stored local_version,
        // so the messages are not downloaded a second time.
        assertEquals(2, (int) hits.get("/security/getversions.php"));
        assertEquals(1, (int) hits.get("/api/GetCloudMsgEx"));

        // This process reads the URL-clean setting from its own store.
        pref.putBoolean("intl_setting_url_clean", false);
        assertFalse(pref.isIntlUrlClean());
    }
}
