package ks.cm.antivirus.utils;

/**
 * Network protection facts for the legacy phone-risk item.
 */
public class NetUtils {

    /** Whether the legacy risk is already mitigated; the tree holds no rule, so it counts as not. */
    public static boolean isProtected() {
        return false;
    }
}
