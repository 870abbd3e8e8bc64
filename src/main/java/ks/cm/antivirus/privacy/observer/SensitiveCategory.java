package ks.cm.antivirus.privacy.observer;

/**
 * The kind of a sensitive search term; the TYPE column of terms.db holds its code.
 */
public enum SensitiveCategory {
    None(0),
    Porn(1),
    AVgirl(2),
    Drugs(3),
    Medical(4),
    Others(-1);

    private final int code;

    SensitiveCategory(int code) {
        this.code = code;
    }

    /** An unlisted code gives Others. */
    public static SensitiveCategory fromCode(int code) {
        for (SensitiveCategory category : values()) {
            if (category.code == code) {
                return category;
            }
        }
        return Others;
    }
}
