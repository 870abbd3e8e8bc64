package ks.cm.antivirus.privacy.observer;

import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;

import ks.cm.antivirus.privacy.termdb.TermDatabase;
import ks.cm.antivirus.privacy.termdb.TermRecord;
import ks.cm.antivirus.privacy.termdb.TermStore;

/**
 * Finds the search keyword in visited URLs (the query parameter of a search page) and classes it
 * with the sensitive-term dictionary terms.db (TermDatabase).
 */
public class SearchSuggestionReader {

    /** Query parameters that hold the search words on common search engines. */
    private static final String[] KEYWORD_PARAMS = {"q", "query", "p", "wd", "word", "text", "keyword", "search_query"};

    /**
     * One entry per URL, in the order of urlList: None when the URL holds no keyword or the
     * dictionary does not know it. Null when the dictionary cannot be read.
     */
    public static ArrayList<HistoryEntry> matchSensitiveKeywords(ArrayList<String> urlList) {
        if (urlList == null || urlList.isEmpty()) {
            return null;
        }
        TermStore store = TermDatabase.create();
        store.open();
        try {
            ArrayList<HistoryEntry> entries = new ArrayList<HistoryEntry>();
            for (String url : urlList) {
                String keyword = extractKeyword(url);
                SensitiveCategory category = SensitiveCategory.None;
                if (!TextUtils.isEmpty(keyword)) {
                    TermRecord record = store.lookupTerm(keyword, 0);
                    if (record != null) {
                        category = SensitiveCategory.fromCode(record.type);
                    }
                }
                entries.add(new HistoryEntry(url, keyword, category));
            }
            return entries;
        } catch (Exception e) {
            return null;
        } finally {
            store.close();
        }
    }

    static String extractKeyword(String url) {
        try {
            Uri uri = Uri.parse(url);
            if (!uri.isHierarchical()) {
                return null;
            }
            for (String name : KEYWORD_PARAMS) {
                String value = uri.getQueryParameter(name);
                if (!TextUtils.isEmpty(value) && !TextUtils.isEmpty(value.trim())) {
                    return value.trim();
                }
            }
        } catch (Exception e) {
        }
        return null;
    }
}
