/*
 * Resolution policy that gives display, number and message locales the override resolution, while
 * metadata and warehouse keep the web resolution set by the base class.
 */
package com.ralrerix.web.objects.localization;

import java.util.Locale;

public class ClientLocaleResolvePolicy extends AbstractLocaleResolvePolicy {
    public ClientLocaleResolvePolicy(Locale locale) {
        super(locale);
    }

    @Override
    public int getDisplayLocaleResolution() {
        return EnumLocaleResolution.LOCALE_RESOLUTION_OVERRIDE;
    }

    @Override
    public int getNumberLocaleResolution() {
        return EnumLocaleResolution.LOCALE_RESOLUTION_OVERRIDE;
    }

    @Override
    public int getMessageLocaleResolution() {
        return EnumLocaleResolution.LOCALE_RESOLUTION_OVERRIDE;
    }

}
