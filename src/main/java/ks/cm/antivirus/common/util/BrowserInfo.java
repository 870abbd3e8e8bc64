package ks.cm.antivirus.common.util;

/**
 * The resolved default browser and the handlers of http and https links.
 */
class BrowserInfo {
    final String defaultBrowser;
    final String httpHandler;
    final String httpsHandler;

    BrowserInfo(String defaultBrowser, String httpHandler, String httpsHandler) {
        this.defaultBrowser = defaultBrowser;
        this.httpHandler = httpHandler;
        this.httpsHandler = httpsHandler;
    }
}
