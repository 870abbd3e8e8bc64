/*
 * Runs a blocking scan of one installed package through a lazily created singleton. scanApk wraps
 * the name in a one-element list and sets up a new ScanController in single-APK mode with an
 * ApkDataEnricher callback. It returns that callback's result field once startScan comes back.
 */
package ks.cm.antivirus.neweng;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class ApkScanFacade {
    Context context;

    private static ApkScanFacade instance;

    public static synchronized ApkScanFacade getInstance() {
        if (instance == null) {
            instance = new ApkScanFacade();
        }
        return instance;
    }

    private ApkScanFacade() {
    }

    public IApkResult scanApk(String packageName, Context ctx) {
        // The context field is overwritten on every call, so it holds the context of the most
        // recent scan.
        context=ctx;
        List<String> packageNames = new ArrayList<String>();
        packageNames.add(packageName);
        ScanSession scan = new ScanController(ctx);
        // 0x0200 selects single-APK mode, which sets singleApkScan and makes the scan synchronous.
        scan.setFlags(0x0200);
        ApkDataEnricher callback = new ApkDataEnricher(this);
        scan.setPackageNames(packageNames);
        scan.setCallback(callback);
        scan.startScan();
        // In single-APK mode, startScan returns only after ProgressForwarder.onDone notifies the
        // controller, or after the wait is interrupted, so the field is read after the scan has
        // ended.
        return callback.result;
    }
}
