package ks.cm.antivirus.neweng.engine;

import android.content.Context;

import java.util.ArrayList;

import ks.cm.antivirus.neweng.ApkResultImpl;
import ks.cm.antivirus.neweng.ApkResultStore;
import ks.cm.antivirus.neweng.HighRiskInfo;
import ks.cm.antivirus.neweng.ScanController;
import ks.cm.antivirus.scanevent.ScanListener;

/**
 * IScanEngine over ScanController: scans the installed apps on the controller's thread (mode
 * 0x800) and hands its events on to the listener.
 */
public class AppScanEngine implements IScanEngine {
    private final Context context;
    private ScanListener listener;

    public AppScanEngine(Context context) {
        this.context = context;
    }

    @Override
    public void setCallback(ScanListener listener) {
        this.listener = listener;
    }

    @Override
    public void start() {
        ScanController controller = new ScanController(context);
        controller.setFlags(0x800);
        controller.setUiListener(new ks.cm.antivirus.neweng.ScanListener() {
            @Override
            public void onProgress(int max) {
                listener.onScanStart(max);
            }

            @Override
            public void onPackageStarted(String pkgName) {
                listener.onScanFile(pkgName);
            }

            @Override
            public void onResult(ApkResultImpl result) {
                listener.onApkScanned(result);
            }

            // Sent when too many heuristic hits cut the first pass short; a full pass follows.
            @Override
            public void onFinished() {
            }

            // The scan thread's last event, after every result: the repository's high-risk
            // entries go first.
            @Override
            public void onCancelled() {
                ApkResultStore repository = (ApkResultStore) ApkResultStore.getInstance(context);
                for (HighRiskInfo info : new ArrayList<HighRiskInfo>(repository.highRiskInfos.values())) {
                    listener.onHighRiskFound(info);
                }
                listener.onScanFinished();
            }
        });
        controller.startScan();
    }
}
