/*
 * Robolectric test of BrowserHistoryCounter. It installs two browser packages with history
 * providers and checks the per-browser and combined counts. It checks that hasHistory turns true
 * only once a risky URL is in the risk cache. It also checks that All still counts the remaining
 * browser after the other provider is gone.
 */
package com.drarivik.browser.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;

import com.drarivik.risk.cache.RiskCacheManager;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import ks.cm.antivirus.common.util.BrowserHelper;

@RunWith(RobolectricTestRunner.class)
public class BrowserHistoryCounterTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Installs Chrome (marked stable) and the platform browser, each with a history provider; returns Chrome's. */
    public static BrowserHistoryProvider installBrowsers(Application app) {
        for (String pkg : new String[] {"com.android.chrome", "com.android.browser"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            info.versionName = "50.0";
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        BrowserHelper.saveChromeStability(1);
        BrowserHelper.refreshBrowsers(app);
        // Chrome's rows span _ids 3..12; the platform table holds 3 history rows and 2 bookmarks.
        BrowserHistoryProvider.register("browser", new int[] {1, 2, 3, 4, 5}, 2, 4);
        return BrowserHistoryProvider.register("com.android.chrome.browser", new int[] {3, 7, 12});
    }

    @Test
    public void countsHistoryOfInstalledBrowsersAndFindsRecordedRiskyUrls() throws Exception {
        installBrowsers(app);
        HistoryCounter counter = BrowserHistoryCounter.getInstance(app);

        // The expected 10 is 12 - 3 + 1 for ids 3, 7 and 12, not the row count of 3.
        assertEquals(10, counter.countHistory(BrowserType.Chrome));
        assertEquals(3, counter.countHistory(BrowserType.AndroidBrowser));
        // 13 is 10 + 3, the two browsers' counts added together.
        assertEquals(13, counter.countHistory(BrowserType.All));

        String agent = BrowserType.Chrome.getPackageName();
        RiskCacheManager.getInstance(app).addUrls(Collections.singletonList(
                new UrlCheckResult("http://plain.test/", "", agent, UrlType.NORMAL_PAGE, FishType.WHITE)));
        assertFalse(counter.hasHistory(BrowserType.Chrome));
        RiskCacheManager.getInstance(app).addUrls(Collections.singletonList(
                new UrlCheckResult("http://adult.test/", "", agent, UrlType.XXX_PAGE, FishType.WHITE)));
        // The same agent with an XXX_PAGE type is expected to make hasHistory true.
        assertTrue(counter.hasHistory(BrowserType.Chrome));

        // the platform browser's provider is gone: All counts Chrome's rows alone
        ShadowContentResolver.reset();
        BrowserHistoryProvider.register("com.android.chrome.browser", new int[] {3, 7, 12});
        assertEquals(10, counter.countHistory(BrowserType.All));
    }
}
