package ks.cm.antivirus.qrcode;

/**
 * QrResultDialog calls onCopy, onBack and onDismiss. It never calls onOpen.
 */
public interface ScanActionListener {
    public void onCopy();
    public void onBack();
    public void onOpen();
    public void onDismiss();
}
