/*
 * A connection map that also exposes a locale object.
 */
package com.ralrerix.web.objects;

public interface WebLocalizedConnectionMap extends WebConnectionMap {

    public WebLocaleObjectInfo getLocale();
}
