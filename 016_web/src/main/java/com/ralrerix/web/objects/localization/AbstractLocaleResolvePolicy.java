/*
 * Base locale resolution policy: it keeps one client locale and, in resolve, stamps it with a
 * resolution code onto each of a session's five locales. Metadata and warehouse locales always get
 * the web resolution, while subclasses choose the display, number and message resolutions.
 */
package com.ralrerix.web.objects.localization;

import com.ralrerix.web.objects.WebIServerSession;

import java.util.Locale;

public abstract class AbstractLocaleResolvePolicy implements LocaleResolvePolicy {
    private Locale clientLocale;

    protected AbstractLocaleResolvePolicy(Locale locale) {
        clientLocale = locale;
    }

    @Override
    public int getMetaDataLocaleResolution() {
        return EnumLocaleResolution.LOCALE_RESOLUTION_WEB;
    }

    @Override
    public int getWarehouseLocaleResolution() {
        return EnumLocaleResolution.LOCALE_RESOLUTION_WEB;
    }

    /**
     * A missing session locale is skipped entirely; a null client locale leaves the existing Java
     * locale untouched, but the resolution is still set.
     */
    private void resolveLocaleInternal(WebLocale webLocale, int resolution) {
        if (webLocale == null) {
            return;
        }
        if (clientLocale != null) {
            webLocale.setLocale(clientLocale);
        }
        webLocale.setResolution(resolution);
    }

    /**
     * Applies the codes in a fixed order: metadata, warehouse data, display, messages, number.
     */
    @Override
    public void resolve(WebIServerSession session) {
        resolveLocaleInternal(session.getMetadataWebLocale(), getMetaDataLocaleResolution());
        resolveLocaleInternal(session.getWarehouseDataWebLocale(), getWarehouseLocaleResolution());
        resolveLocaleInternal(session.getDisplayWebLocale(), getDisplayLocaleResolution());
        resolveLocaleInternal(session.getMessagesWebLocale(), getMessageLocaleResolution());
        resolveLocaleInternal(session.getNumberWebLocale(), getNumberLocaleResolution());
    }
}
