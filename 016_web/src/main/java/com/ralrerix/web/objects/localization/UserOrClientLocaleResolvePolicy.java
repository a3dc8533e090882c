/*
 * Resolution policy that gives display, number and message locales the user resolution, while
 * metadata and warehouse keep the web resolution set by the base class.
 */
package com.ralrerix.web.objects.localization;

import java.util.Locale;

public class UserOrClientLocaleResolvePolicy extends AbstractLocaleResolvePolicy {
    public UserOrClientLocaleResolvePolicy(Locale locale) {
        super(locale);
    }

    @Override
    public int getDisplayLocaleResolution() {
        return EnumLocaleResolution.LOCALE_RESOLUTION_USER;
    }

    @Override
    public int getNumberLocaleResolution() {
        return EnumLocaleResolution.LOCALE_RESOLUTION_USER;
    }

    @Override
    public int getMessageLocaleResolution() {
        return EnumLocaleResolution.LOCALE_RESOLUTION_USER;
    }

}
