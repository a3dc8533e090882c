/*
 * Contract for choosing a resolution code for each locale kind of a session and for applying those
 * codes, along with a locale, to the session in resolve.
 */
package com.ralrerix.web.objects.localization;

import com.ralrerix.web.objects.WebIServerSession;

public interface LocaleResolvePolicy {

    public int getMetaDataLocaleResolution();

    public int getWarehouseLocaleResolution();

    public int getDisplayLocaleResolution();

    public int getNumberLocaleResolution();

    public int getMessageLocaleResolution();

    //Here is resolution methhod define
    public void resolve(WebIServerSession session);
    
}
