/*
 * Shows a scanned contact card and adds it through the contacts app's insert intent.
 */
package ks.cm.antivirus.qrcode.result;

import android.content.Context;
import android.content.Intent;
import android.provider.ContactsContract;

import com.alterel.security_qrcode.R;
import com.google.zxing.Result;
import com.google.zxing.client.result.AddressBookParsedResult;

import ks.cm.antivirus.qrcode.ContactFieldKeys;

/**
 * A contact card (vCard, MECARD); its action opens the contacts app to add it.
 */
public class ContactResult extends DecodeResult {

    private final AddressBookParsedResult card;

    ContactResult(Context context, Result rawResult, AddressBookParsedResult parsed) {
        // Type code 6 gives scan type 8 and report code 6.
        super(context, rawResult, parsed, R.string.iconfont_contact, R.string.intl_qr_scanned_button_add_contact, (byte) 6);
        card = parsed;
        // Names, numbers and emails each become one line per non-empty entry, or null when there
        // is none.
        title = join(parsed.getNames());
        majorContent = join(parsed.getPhoneNumbers());
        minorContent = join(parsed.getEmails());
        // The organization comes first, then all addresses on the lines after it.
        additionalContent = join(parsed.getOrg(), join(parsed.getAddresses()));
    }

    @Override
    public void performAction(int index) {
        Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
        intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
        // title holds the joined names, so several names reach the NAME extra as one multi-line
        // string.
        intent.putExtra(ContactsContract.Intents.Insert.NAME, (String) title);
        putAll(intent, ContactFieldKeys.PHONE_FIELDS, card.getPhoneNumbers());
        putAll(intent, ContactFieldKeys.EMAIL_FIELDS, card.getEmails());
        intent.putExtra(ContactsContract.Intents.Insert.COMPANY, card.getOrg());
        intent.putExtra(ContactsContract.Intents.Insert.POSTAL, join(card.getAddresses()));
        startActivity(intent);
    }

    private static void putAll(Intent intent, String[] keys, String[] values) {
        // Pairs the i-th value with the i-th key and stops at the shorter array: with three phone
        // numbers and two keys, the third is dropped.
        for (int i = 0; values != null && i < values.length && i < keys.length; i++) {
            intent.putExtra(keys[i], values[i]);
        }
    }
}
