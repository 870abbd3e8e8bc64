package ks.cm.antivirus.neweng.cloud;

/** An APK handed to the cloud scan. */
public interface CloudFile {
    String getPackageName();
    String getPath();
    String getDigest();
}
