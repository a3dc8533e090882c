/*
 * Collects a project's name, script path, primary locale, supported locales and creation flags,
 * then asks the server session to create the project in one call. The setters and the live
 * supported-locales set fill the fields, and createProject reads them, turns the locales into
 * plain Locale values and sends them with the factory's session ID. Flags start at 0x0001, and
 * setCreateFlag only ever adds bits to them.
 */
package com.ralrerix.web.objects;

import com.ralrerix.webapi.IDSSXMLServerSession;
import com.ralrerix.webapi.MSTRWebAPIException;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

class WebProjectCreatorImpl implements WebProjectCreator {

    WebObjectsFactory factory;
    IDSSXMLServerSession servSession;
    String name;
    String scriptPath;
    WebLocaleObjectInfo primaryLocale;
    Set<WebLocaleObjectInfo> supportedLocales;
    private int flags = 0x0001;

    WebProjectCreatorImpl(WebObjectsFactory factory, IDSSXMLServerSession servSession) {
        supportedLocales = new HashSet<WebLocaleObjectInfo>();
        this.factory = factory;
        this.servSession = servSession;
    }

    public void createProject() throws WebObjectsException {
        // Uses the flags gathered by setCreateFlag, so 0x0001 is always among them.
        createProject(flags);
    }

    /**
     * Flags passed here go out as given, without the 0x8000/0x4000 adjustment that setCreateFlag
     * makes.
     */
    public void createProject(int createFlags) throws WebObjectsException {

        // Checked again because a creator whose setName was never called still holds a null name.
        if (name == null || "".equals(name)) {
            throw new WebObjectsException("The project name must be specified with a non-zero length string");
        }
        try {
            String sessionID = factory.getIServerSession().getSessionID();
            // A missing primary locale is sent as null rather than rejected.
            Locale l = (primaryLocale != null) ? primaryLocale.getLocale() : null;
            servSession.CreateProject(sessionID, name, scriptPath, l, getSupportedLocalesArray(), createFlags);
        } catch (MSTRWebAPIException e) {
            throw new WebObjectsException(e);
        }

    }

    public String getName() {
        return name;
    }

    public WebLocaleObjectInfo getPrimaryLocale() {
        return primaryLocale;
    }

    public String getScriptPath() {
        return scriptPath;
    }

    /**
     * Returns the field itself, so callers add or remove supported locales through this set.
     */
    public Set<WebLocaleObjectInfo> getSupportedLocales() {
        return supportedLocales;
    }

    /**
     * Array order follows the HashSet's iteration order, so it is unspecified; an empty set yields
     * a zero-length array.
     */
    private Locale[] getSupportedLocalesArray() {
        Locale[] r = new Locale[supportedLocales.size()];
        int x = 0;

        for (WebLocaleObjectInfo info : supportedLocales ) {
            r[x++] = info.getLocale();
        }

        return r;
    }

    public void setName(String name) throws WebObjectsException {
        if (name == null || "".equals(name)) {
            throw new WebObjectsException("The project name must be specified with a non-zero length string");
        }

        this.name = name;
    }

    public void setPrimaryLocale(WebLocaleObjectInfo primaryLocale) {
        this.primaryLocale = primaryLocale;
    }

    public void setScriptPath(String scriptPath) {
        this.scriptPath = scriptPath;
    }

    public void setCreateFlag(int flags) {
        // 0x8000 implies 0x4000; without 0x4000 the 0x8000 bit is dropped
        if ((flags & 0x8000) == 0x8000) {
            flags |= 0x4000;
        }
        if ((flags & 0x4000) != 0x4000) {
            flags &= (~0x8000);
        }

        // Bits are ORed in, so repeated calls accumulate and no call can clear a bit that is
        // already set.
        this.flags |= flags;
    }

}
