package com.ralrerix.web.objects;

/**
 * Specifies the list of subscription content modes.
 */
public interface EnumWebSubscriptionContentMode
{
    /**
     * Content mode is normal
     */
    public static final int NORMAL = 0;

    /**
     * Content mode is base
     */
    public static final int BASE = 1;

    /**
     * Content mode is bookmark
     */
    public static final int BOOKMARK = 2;

    /**
     * Content mode is latest
     */
    public static final int LATEST = 4;
}
