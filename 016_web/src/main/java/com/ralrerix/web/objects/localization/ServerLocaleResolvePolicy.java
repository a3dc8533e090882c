/*
 * Resolution policy that uses the web resolution for all five locale kinds: the base class fixes
 * metadata and warehouse, and this class adds display, number and message.
 */
package com.ralrerix.web.objects.localization;

import java.util.Locale;

public class ServerLocaleResolvePolicy extends AbstractLocaleResolvePolicy {
    public ServerLocaleResolvePolicy(Locale locale) {
        super(locale);
    }

    @Override
    public int getDisplayLocaleResolution() {
        return EnumLocaleResolution.LOCALE_RESOLUTION_WEB;
    }

    @Override
    public int getNumberLocaleResolution() {
        return EnumLocaleResolution.LOCALE_RESOLUTION_WEB;
    }

    @Override
    public int getMessageLocaleResolution() {
        return EnumLocaleResolution.LOCALE_RESOLUTION_WEB;
    }

}
