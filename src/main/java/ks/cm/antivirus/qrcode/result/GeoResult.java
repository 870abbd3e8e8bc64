/*
 * Keeps the geo: URI of a zxing geo result and, when its action runs, opens it with an ACTION_VIEW
 * intent for any app that handles it. No title or content fields are set here.
 */
package ks.cm.antivirus.qrcode.result;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.alterel.security_qrcode.R;
import com.google.zxing.Result;
import com.google.zxing.client.result.GeoParsedResult;

/**
 * A place (geo: URI); its action shows it on a map.
 */
public class GeoResult extends DecodeResult {

    private final String geoUri;

    GeoResult(Context context, Result rawResult, GeoParsedResult parsed) {
        super(context, rawResult, parsed, R.string.iconfont_geo, R.string.intl_qr_scanned_button_map, (byte) 8);
        // Only the URI string is kept; it is parsed into a Uri each time the action runs.
        geoUri = parsed.getGeoURI();
    }

    @Override
    public void performAction(int index) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(geoUri)));
    }
}
