package ks.cm.antivirus.cloudconfig;

/**
 * Form in which the store keeps a config value. The store hands values back as they are kept, so
 * the value itself is unchanged; equal values share one string instance.
 */
class ValueEncoder {
    static String encode(String value) {
        return value.intern();
    }
}
