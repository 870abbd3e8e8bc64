/*
 * Checks URL risk lookups end to end against a term dictionary database and a local reputation
 * service built from a tab-separated host table. The service's base URL is stored in GlobalPref so
 * the manager queries it, and each lookup passes one visited URL through filterHistory in private
 * browsing. After the service stops, the tests expect a host's earlier answer to come from the
 * cache and an unseen host to yield no result. The second test drives the risk cache directly by
 * closing it, adding a domain and expiring it.
 */
package com.drarivik.browser.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.drarivik.risk.cache.RiskCacheManager;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.List;

import ks.cm.antivirus.main.GlobalPref;
import ks.cm.antivirus.utils.UpdateFileUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UrlRiskQueryMgrTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Wraps one URL as a VisitedUrl, runs it through filterHistory and requires exactly one
     * result, so it suits only URLs the manager can answer.
     */
    private static UrlCheckResult check(String url) throws Exception {
        List<UrlCheckResult> results = UrlRiskQueryMgr.getInstance(RuntimeEnvironment.getApplication())
                .filterHistory(Arrays.asList(new VisitedUrl(url, "", BrowserType.None, 0)), BrowsingMode.PRIVATE_BROWSING, false);
        assertEquals(1, results.size());
        return results.get(0);
    }

    @Test
    public void serviceAnswersAreCachedAndSearchKeywordsClassedByTheTermDictionary() throws Exception {
        File terms = new File(UpdateFileUtils.getTermsDbPath());
        terms.getParentFile().mkdirs();
        // Deleting any earlier file makes openOrCreateDatabase start empty, so CREATE TABLE cannot
        // fail on a table left by another run.
        terms.delete();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(terms, null);
        db.execSQL("CREATE TABLE STERM (TERM TEXT, TYPE INTEGER, I18N INTEGER, SEQID INTEGER)");
        ContentValues row = new ContentValues();
        // The search query below contains this phrase, and the test expects this row, with type 3,
        // to set the keyword category to XXX_PAGE.
        row.put("TERM", "cheap pills");
        row.put("TYPE", 3);
        row.put("I18N", 0);
        row.put("SEQID", 1);
        db.insert("STERM", null, row);
        db.close();
        File table = tmp.newFile("hosts.tsv");
        FileWriter w = new FileWriter(table);
        // Each line is a host followed by two tab-separated numbers; the test relies only on
        // bank.test's answer mapping to FINANCIAL.
        w.write("finder.test\t102\t0\nbank.test\t121\t0\n");
        w.close();
        UrlReputationServer server = new UrlReputationServer(table);
        GlobalPref.getInstance().putString(UrlAuthClient.PREF_URL, server.start());

        // The host itself stays NORMAL_PAGE, while the keyword classification sets both the
        // category and the flag.
        UrlCheckResult keyword = check("https://www.finder.test/search?q=buy+cheap+pills+now");
        assertEquals(UrlType.XXX_PAGE, keyword.urlCategory);
        assertEquals(UrlType.NORMAL_PAGE, keyword.urlType);
        assertTrue(keyword.flagged);
        assertEquals(UrlType.FINANCIAL, check("https://login.bank.test/").urlCategory);

        server.stop();
        // the service is gone: the host's cached answer still holds, an unknown host gets nothing
        assertEquals(UrlType.FINANCIAL, check("https://login.bank.test/other").urlCategory);
        // This lookup is written out instead of using check(), because an unknown host with no
        // service is expected to give an empty list, which check() would reject.
        assertEquals(0, UrlRiskQueryMgr.getInstance(RuntimeEnvironment.getApplication())
                .filterHistory(Arrays.asList(new VisitedUrl("http://new.test/", "", BrowserType.None, 0)),
                        BrowsingMode.PRIVATE_BROWSING, false).size());
    }

    @Test
    public void cacheReopensAfterCloseAllAndCleansExpiredDomains() throws Exception {
        RiskCacheManager cache = (RiskCacheManager) RiskCacheManager.getInstance(RuntimeEnvironment.getApplication());
        List<VisitedUrl> old = Arrays.asList(new VisitedUrl("http://old.test/", "", BrowserType.None, 0));
        // Closing first shows that addDomains works on a closed cache by reopening it.
        cache.closeAll();
        cache.addDomains(Arrays.asList(new UrlCheckResult("http://old.test/", "", "", UrlType.NORMAL_PAGE, FishType.WHITE, 1000)));
        assertEquals(1, cache.queryDomains(old).size());
        // These arguments are expected to treat the entry stamped 1000 as expired, so the query
        // that found it above now finds nothing.
        cache.cleanExpired(10000, 3000, 0);
        assertEquals(0, cache.queryDomains(old).size());
    }
}
