package ks.cm.antivirus.cache;

/**
 * Declares no fields or methods.
 */
class AppPrefs$1 {
}
