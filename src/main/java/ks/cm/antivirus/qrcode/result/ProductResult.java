/*
 * Serves both zxing PRODUCT and ISBN results, which ResultItemFactory sends here. The action
 * starts a web search whose query is getTitle() as a string. Title is not set in this class, so
 * the query is whatever the base class leaves there.
 */
package ks.cm.antivirus.qrcode.result;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;

import com.alterel.security_qrcode.R;
import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;

/**
 * A product code or ISBN; its action searches the web for it.
 */
public class ProductResult extends DecodeResult {

    ProductResult(Context context, Result rawResult, ParsedResult parsed) {
        // No cast is needed because nothing beyond the base ParsedResult is read.
        super(context, rawResult, parsed, R.string.iconfont_product, R.string.intl_qr_scanned_button_search, (byte) 9);
    }

    @Override
    public void performAction(int index) {
        Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
        intent.putExtra(SearchManager.QUERY, getTitle().toString());
        startActivity(intent);
    }
}
