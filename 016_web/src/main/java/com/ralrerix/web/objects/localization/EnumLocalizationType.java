package com.ralrerix.web.objects.localization;

/**
 * The kinds of locales, each a flag; flags are added together to ask for several kinds at once,
 * as in {@link WebLocalizationManager#getAvailableLocales(int)}.
 */
public enum EnumLocalizationType {

    METADATA(1),
    WAREHOUSE(2),
    WEB_DISPLAY(4),
    MESSAGES(8),
    NUMBER(16),
    DATETIME(32),
    WEB_SUPPORTED(64);

    /**
     * The flag of the kind.
     */
    public final int id;

    private EnumLocalizationType(int id) {
        this.id = id;
    }

    /**
     * Whether the flags include the given kind.
     */
    public static boolean isFlagSet(int flags, EnumLocalizationType type) {
        return (flags & type.id) != 0;
    }
}
