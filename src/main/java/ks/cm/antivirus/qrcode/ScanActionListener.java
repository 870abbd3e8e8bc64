package ks.cm.antivirus.qrcode;

/**
 * QrResultDialog calls onCopy, onBack and onDismiss, and onOpen when a safe link opened at once.
 */
public interface ScanActionListener {
    public void onCopy();
    public void onBack();
    public void onOpen();
    public void onDismiss();
}
