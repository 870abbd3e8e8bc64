package ks.cm.antivirus.adware.detail;

import android.text.TextUtils;

import ks.cm.antivirus.cache.Downloader;
import ks.cm.antivirus.main.GlobalPref;

/**
 * HTTP GET of a detail URL. The setting "detail_server_url" (scheme and host, e.g. a loopback
 * address) replaces the URL's own server when set.
 */
class DetailFetcher {
    static final String PREF_SERVER = "detail_server_url";

    /** The body, or null on any failure. */
    static byte[] fetch(String url) {
        try {
            String server = GlobalPref.getInstance().getString(PREF_SERVER, "");
            if (!TextUtils.isEmpty(server)) {
                url = server + url.substring(url.indexOf('/', url.indexOf("//") + 2));
            }
            return Downloader.download(url);
        } catch (Exception e) {
            return null;
        }
    }
}
