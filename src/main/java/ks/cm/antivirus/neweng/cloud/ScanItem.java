package ks.cm.antivirus.neweng.cloud;

/** An APK the cloud scan has answered. */
public interface ScanItem {
    String getPackageName();
}
