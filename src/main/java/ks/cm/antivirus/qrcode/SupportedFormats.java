/*
 * Holds fixed, read-only sets of ZXing barcode formats for the decoder: eleven 1D formats, QR
 * Code, Data Matrix, and their union.
 */
package ks.cm.antivirus.qrcode;

import com.google.zxing.BarcodeFormat;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * The barcode formats the scanner decodes: the 1D product and industrial codes, QR and Data Matrix.
 */
final class SupportedFormats {

    static final Set<BarcodeFormat> ONE_D_FORMATS = Collections.unmodifiableSet(EnumSet.of(
            BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8,
            BarcodeFormat.RSS_14, BarcodeFormat.RSS_EXPANDED, BarcodeFormat.CODE_39,
            BarcodeFormat.CODE_93, BarcodeFormat.CODE_128, BarcodeFormat.ITF, BarcodeFormat.CODABAR));
    static final Set<BarcodeFormat> QR_CODE_FORMATS = Collections.unmodifiableSet(EnumSet.of(BarcodeFormat.QR_CODE));
    static final Set<BarcodeFormat> DATA_MATRIX_FORMATS = Collections.unmodifiableSet(EnumSet.of(BarcodeFormat.DATA_MATRIX));
    static final Set<BarcodeFormat> FORMATS;

    static {
        // The union needs the three sets above already built, which their place before this static
        // block ensures; copyOf gives a mutable EnumSet of the 11 1D formats, which grows to 13
        // before it is wrapped.
        Set<BarcodeFormat> all = EnumSet.copyOf(ONE_D_FORMATS);
        all.addAll(QR_CODE_FORMATS);
        all.addAll(DATA_MATRIX_FORMATS);
        FORMATS = Collections.unmodifiableSet(all);
    }

    private SupportedFormats() {
    }
}
