package ks.cm.antivirus.adware.detail;

/** Follows one detail request of DetailDownloader. */
public interface DetailListener {
    void onStart(String key);

    /** detail is the JSON text (null on failure), time when it was fetched. */
    void onResult(boolean success, String key, String detail, long time);
}
