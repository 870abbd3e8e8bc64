package ks.cm.antivirus.qrcode.result;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;

import ks.cm.antivirus.common.util.DeviceInfo;

/**
 * A decoded code with what the screens show of it (icon, title, up to three content lines, the
 * label of its action) and its action. One subclass per kind of content; ResultItemFactory picks
 * it.
 */
public abstract class DecodeResult {

    protected final Context context;
    private final Result rawResult;
    private final ParsedResult parsedResult;
    private final int iconRes;
    private final int buttonRes;
    private final byte typeCode;

    protected CharSequence title;
    protected CharSequence majorContent;
    protected CharSequence minorContent;
    protected CharSequence additionalContent;

    /** typeCode (1..12) is the kind of content in the reports. */
    protected DecodeResult(Context context, Result rawResult, ParsedResult parsedResult, int iconRes,
            int buttonRes, byte typeCode) {
        this.context = context;
        this.rawResult = rawResult;
        this.parsedResult = parsedResult;
        this.iconRes = iconRes;
        this.buttonRes = buttonRes;
        this.typeCode = typeCode;
        this.title = parsedResult.getDisplayResult();
    }

    public Result getRawResult() {
        return rawResult;
    }

    public ParsedResult getParsedResult() {
        return parsedResult;
    }

    public CharSequence getTitle() {
        return title;
    }

    public CharSequence getIconText() {
        return context.getString(iconRes);
    }

    public CharSequence getButtonText() {
        return context.getString(buttonRes);
    }

    public CharSequence getMajorContent() {
        return majorContent;
    }

    public CharSequence getMinorContent() {
        return minorContent;
    }

    public CharSequence getAdditionalContent() {
        return additionalContent;
    }

    /** The "content" of the result report; 1 and 2 are taken by checked web addresses. */
    public byte getScanType() {
        return (byte) (typeCode + 2);
    }

    /** The qr_type of the result report: 0 for content that is no web address. */
    public byte getRiskLevel() {
        return 0;
    }

    /** The "content" of the history card report; 14 and 15 are taken by timeout and cancel. */
    public byte getReportCode() {
        return typeCode;
    }

    /** Runs action number index; 0 is the one the button names. May be called off the UI thread. */
    public abstract void performAction(int index);

    protected void startActivity(Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        DeviceInfo.startActivitySafely(context, intent);
    }

    protected void copyText(CharSequence text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText(null, text));
    }

    /** The non-empty parts, one a line; null when there is none. */
    protected static String join(String... parts) {
        StringBuilder sb = new StringBuilder();
        if (parts != null) {
            for (String part : parts) {
                if (!TextUtils.isEmpty(part)) {
                    sb.append(sb.length() > 0 ? "\n" : "").append(part);
                }
            }
        }
        return sb.length() > 0 ? sb.toString() : null;
    }
}
