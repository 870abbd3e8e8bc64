/*
 * Turns a decoded zxing Result into the DecodeResult subclass for its kind.
 * ResultParser.parseResult classifies the raw text. The switch on the parsed type casts the
 * ParsedResult to the matching zxing subtype and hands it, with the Context and raw Result, to
 * that subclass's constructor. Types with no case, such as TEXT, fall through to TextResult, which
 * takes the plain ParsedResult.
 */
package ks.cm.antivirus.qrcode.result;

import android.content.Context;

import com.google.zxing.Result;
import com.google.zxing.client.result.AddressBookParsedResult;
import com.google.zxing.client.result.CalendarParsedResult;
import com.google.zxing.client.result.EmailAddressParsedResult;
import com.google.zxing.client.result.GeoParsedResult;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.client.result.SMSParsedResult;
import com.google.zxing.client.result.TelParsedResult;
import com.google.zxing.client.result.URIParsedResult;
import com.google.zxing.client.result.WifiParsedResult;

/**
 * Parses a decoded code with zxing's ResultParser and wraps it in the DecodeResult of its kind.
 * Cheap and without side effects: the history list calls it for every row.
 */
public final class ResultItemFactory {

    /**
     * No instances: only the static create method is used.
     */
    private ResultItemFactory() {
    }

    public static DecodeResult create(Context context, Result result) {
        // When no specific zxing parser matches, parseResult yields a text result, so the switch
        // always has a type to act on.
        ParsedResult parsed = ResultParser.parseResult(result);
        // Each cast depends on zxing pairing this type value with that ParsedResult subclass, so a
        // new case must match both the type and the class.
        switch (parsed.getType()) {
        case URI:
            return new UriResult(context, result, (URIParsedResult) parsed);
        case TEL:
            return new TelResult(context, result, (TelParsedResult) parsed);
        case SMS:
            return new SmsResult(context, result, (SMSParsedResult) parsed);
        case EMAIL_ADDRESS:
            return new EmailResult(context, result, (EmailAddressParsedResult) parsed);
        case ADDRESSBOOK:
            return new ContactResult(context, result, (AddressBookParsedResult) parsed);
        case WIFI:
            return new WifiResult(context, result, (WifiParsedResult) parsed);
        case GEO:
            return new GeoResult(context, result, (GeoParsedResult) parsed);
        // PRODUCT and ISBN share one case and one result class.
        case PRODUCT:
        case ISBN:
            return new ProductResult(context, result, parsed);
        case CALENDAR:
            return new CalendarResult(context, result, (CalendarParsedResult) parsed);
        default:
            return new TextResult(context, result, parsed);
        }
    }
}
