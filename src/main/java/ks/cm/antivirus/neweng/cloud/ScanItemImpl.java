/*
 * Holds a path, digest and package name set once in the constructor, so the same object can go
 * into a cloud batch as a CloudFile and be reported back as a ScanItem.
 */
package ks.cm.antivirus.neweng.cloud;

public class ScanItemImpl implements CloudFile, ScanItem {
    private final String path;
    private final String digest;
    private final String packageName;

    public ScanItemImpl(String path, String digest, String packageName) {
        this.path = path;
        this.digest = digest;
        this.packageName = packageName;
    }

    @Override
    public String getPackageName() {
        return packageName;
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public String getDigest() {
        return digest;
    }
}
