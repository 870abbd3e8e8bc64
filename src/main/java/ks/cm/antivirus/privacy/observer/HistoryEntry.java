package ks.cm.antivirus.privacy.observer;

/**
 * A visited URL with the search keyword found in it and that keyword's category.
 */
public class HistoryEntry {
    public final String url;
    public final String keyword;
    public final SensitiveCategory category;

    public HistoryEntry(String url, String keyword, SensitiveCategory category) {
        this.url = url;
        this.keyword = keyword;
        this.category = category;
    }
}
