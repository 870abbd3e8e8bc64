/*
 * Tests the recommendation detail screen. A host activity launches it through
 * startRcmdDetailWebview with a page URL, a store URL and a report URL, and the intent it fired is
 * used to build the WebViewActivity. The page must load into the WebView, and finishing the page
 * hides the loading view. The JavaScript bridge's dorcmd call must open the store link and send
 * the report request to a local HTTP server. A relaunch from history must finish before any layout
 * is built.
 */
package com.drarivik.krcmd.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.alterel.security_qrcode.R;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void detailPageLoadsAndBridgeOpensStoreAndReports() throws Exception {
        final BlockingQueue<String> reports = new LinkedBlockingQueue<String>();
        // Binding to loopback on port 0 takes a free port, and the report URL below reads that
        // port back from getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                reports.add(ex.getRequestURI().toString());
                // A length of -1 sends the 200 status with no body, which is all the report
                // request needs.
                ex.sendResponseHeaders(200, -1);
                ex.close();
            }
        });
        server.start();
        try {
            String report = "http://127.0.0.1:" + server.getAddress().getPort() + "/click?app=com.x";
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            WebViewActivity.startRcmdDetailWebview(host, "http://127.0.0.1/page.html",
                    "market://details?id=com.x", report);
            // getNextStartedActivity returns the intent that startRcmdDetailWebview fired from the
            // host, so the built activity receives the same extras.
            WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class,
                    shadowOf(host).getNextStartedActivity()).setup().get();

            // The WebView is expected to be the first child of the container view.
            WebView web = (WebView) ((ViewGroup) activity.findViewById(R.id.webviewLayout)).getChildAt(0);
            assertEquals("http://127.0.0.1/page.html", shadowOf(web).getLastLoadedUrl());
            // Page-finished is called by hand, because the shadow WebView records the URL but does
            // not load pages itself.
            shadowOf(web).getWebViewClient().onPageFinished(web, "http://127.0.0.1/page.html");
            assertEquals(View.GONE, activity.findViewById(R.id.loading_view).getVisibility());

            ((JsBridge) shadowOf(web).getJavascriptInterface("android")).dorcmd();
            // Idling the main looper for 100 ms lets posted or delayed work from dorcmd run before
            // the started activity is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent store = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals(Uri.parse("market://details?id=com.x"), store.getData());
            // The report request arrives on the server's own thread, so poll waits up to 20
            // seconds instead of reading the queue at once; the recorded path and query must match
            // the report URL.
            assertEquals("/click?app=com.x", reports.poll(20, TimeUnit.SECONDS));
        } finally {
            // stop(0) shuts the server down without waiting for open exchanges, and it runs even
            // when an assertion has failed.
            server.stop(0);
        }
    }

    @Test
    public void relaunchFromHistoryFinishesWithoutBuildingTheScreen() {
        // FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY marks a start from the recent-apps list; the
        // activity must then finish without setting its content, so the layout lookup returns
        // null.
        Intent intent = new Intent(app, WebViewActivity.class).putExtra("app_web_url", "http://127.0.0.1/page.html")
                .addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertTrue(activity.isFinishing());
        assertNull(activity.findViewById(R.id.webviewLayout));
    }
}
