/*
 * Holds a fixed language and country pair for the UI. The two values are set once and only read
 * afterwards.
 */
package ks.cm.antivirus.locale;

import android.content.Context;

/**
 * A language and country pair chosen for the app's UI.
 */
public class AppLocale {

    public static final String LANGUAGE_DEFAULT = "language_default";
    public static final String COUNTRY_DEFAULT = "country_default";

    private final String language;
    private final String country;

    /**
     * The context is not stored, and neither string is checked, so a null passes straight through
     * to its getter.
     */
    public AppLocale(Context context, String language, String country) {
        this.language = language;
        this.country = country;
    }

    public String getLanguage() {
        return language;
    }

    public String getCountry() {
        return country;
    }
}
