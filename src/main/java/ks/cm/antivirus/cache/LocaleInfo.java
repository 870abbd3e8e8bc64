package ks.cm.antivirus.cache;

import android.content.Context;

import ks.cm.antivirus.locale.AppLocale;

/** The app's locale pair (AppLocale) under the name the cache code uses. */
public class LocaleInfo extends AppLocale {
    public LocaleInfo(Context context, String language, String country) {
        super(context, language, country);
    }
}
