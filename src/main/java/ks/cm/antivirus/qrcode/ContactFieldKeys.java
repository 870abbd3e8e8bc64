package ks.cm.antivirus.qrcode;

/**
 * Keys of the phone and e-mail fields of a contact, three of each.
 *
 */
public final class ContactFieldKeys {

    /**
     * These arrays are parallel. Index i of PHONE_FIELDS pairs with index i of PHONE_TYPE_FIELDS,
     * and the same holds for the e-mail arrays.
     */
    public static final String[] PHONE_FIELDS = {
            "phone", "secondary_phone", "tertiary_phone"
    };
    public static final String[] PHONE_TYPE_FIELDS = {
            "phone_type", "secondary_phone_type", "tertiary_phone_type"
    };
    public static final String[] EMAIL_FIELDS = {
            "email", "secondary_email", "tertiary_email"
    };
    public static final String[] EMAIL_TYPE_FIELDS = {
            "email_type", "secondary_email_type", "tertiary_email_type"
    };

}
