/*
 * Chooses how cached package data is held: outside the defend-service process as a
 * StrongWeakReference, which keeps its value until cleared, and inside it as a SoftReference,
 * which the collector may clear under memory pressure.
 */
package ks.cm.antivirus.common.util;

import android.content.pm.PackageInfo;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.util.List;

import ks.cm.antivirus.main.RuntimeCheck;

class ReferenceFactory {

    public static Reference< List< PackageInfo >> createListReference( List< PackageInfo > infolist ) {
        return !RuntimeCheck.isDefendServiceProcess() ? new StrongWeakReference( infolist ) : new SoftReference( infolist );
    }

    public static Reference< PackageInfo > createPackageReference( PackageInfo info ) {
        return !RuntimeCheck.isDefendServiceProcess() ? new StrongWeakReference( info ) : new SoftReference( info );
    }

}
