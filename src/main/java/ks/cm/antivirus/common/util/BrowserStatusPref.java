/*
 * Stores two browser flags through GlobalPref's EULA-version and user-experience-program-version
 * setters, writing "1.0.0" for true and an empty string for false.
 */
package ks.cm.antivirus.common.util;

import ks.cm.antivirus.main.GlobalPref;

public class BrowserStatusPref {

    public static void setDefaultBrowserFlag( boolean isCmsBrowser ) {
        GlobalPref.getInstance().setAgreedEulaVersion( isCmsBrowser ? "1." + "0.0" : "" );

    }

    public static void setSystemBrowserFlag( boolean isSystemBrowser ) {
        GlobalPref.getInstance().setAgreedUserExperienceProgramVersion( isSystemBrowser ? "1." + "0.0" : "" );
    }

}
