/*
 * Starts DefendService against a loopback HTTP server that stands in for the cloud-message server.
 * The test counts the version-check requests that a boot start command triggers. Work from service
 * creation is drained first to set a baseline, then the boot command must add three version
 * checks.
 */
package ks.cm.antivirus.defend;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.drarivik.krcmd.thread.BackgroundThread;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import java.io.IOException;

/** DefendTaskCallback's reaction to the boot event DefendService dispatches. */
@RunWith(RobolectricTestRunner.class)
public class DefendTaskCallbackTest {
    /**
     * Shared by all tests in the class; started once and stopped once.
     */
    private static HttpServer server;
    /**
     * Atomic because the HTTP server's threads increment it while the test thread reads it.
     */
    private static final AtomicInteger versionChecks = new AtomicInteger();

    /** The cloud-message server, on loopback: counts version checks and has nothing to give. */
    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system pick a free port, published below through the "krcmd.server"
        // property.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                if (exchange.getRequestURI().getPath().endsWith("getversions.php")) {
                    versionChecks.incrementAndGet();
                }
                // Every request gets a 404 with no body, so nothing is pulled beyond the counted
                // requests.
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
            }
        });
        server.start();
        System.setProperty("krcmd.server", "127.0.0.1:" + server.getAddress().getPort());
    }

    @AfterClass
    public static void stopServer() {
        // Cleared so later tests in the JVM do not reach a stopped server.
        System.clearProperty("krcmd.server");
        server.stop(0);
    }

    @Test
    public void bootPullsTheCloudMessages() throws Exception {
        ServiceController<DefendService> service = Robolectric.buildService(DefendService.class).create();
        try {
            Looper background = BackgroundThread.handler.getLooper();
            // Drains background work queued by create, so the baseline below excludes it.
            shadowOf(background).idle();
            int pulls = versionChecks.get();

            // A boot start command with start id 2; its background work is then drained and must
            // have made three version checks.
            service.get().onStartCommand(new Intent(Intent.ACTION_BOOT_COMPLETED), 0, 2);
            shadowOf(background).idle();
            assertEquals(pulls + 3, versionChecks.get());
        } finally {
            service.destroy();
        }
    }
}
