/*
 * Returns the locale of the current resource configuration as language and country joined by a
 * hyphen, such as "en-US", or "en-" when there is no country, and null when the context,
 * resources, configuration or locale is missing.
 */
package ks.cm.antivirus.common.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import ks.cm.antivirus.main.MobileDubaApplication;

public class LocaleUtils {
    public static String getCurrentLocaleTag() {
        Resources resources = null;
        Configuration config = null;
        Context context = MobileDubaApplication.getInstance().getApplicationContext();
        if (context != null) {
            resources = context.getResources();
        }
        if (resources != null) {
            config = resources.getConfiguration();
        }
       
        if(config != null && config.locale != null){
            return config.locale.getLanguage()+"-"+config.locale.getCountry();
        }
        else{
            return null;
        }

    }
}
