/*
 * Static helpers for the server's environment languages. update sends a project's locale settings
 * as XML to the configuration server. The two create methods read every available locale and
 * derive a new numeric id from the desired LCID with getNewLangId. They give the proposed name a
 * numbered suffix if it is taken, then create the locale in a fixed folder, either plain or linked
 * to an interface language. getLanguage fetches one locale object by id.
 */
package com.ralrerix.web.objects.localization;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebLocaleObjectInfo;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectSource;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.IDSSXMLConfigServer;
import com.ralrerix.webapi.MSTRWebAPIException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class LanguageManager {

    /**
     * Folder id passed to both locale creation calls.
     */
    private static final String DSSID_LOCALES_FOLDER = "CF36CAC05FAC46A4A8CD58D968C538DB";
    /**
     * Flags passed unchanged to both locale creation calls; it is private and nothing in this
     * class assigns it.
     */
    private static int lFlags = 3;

    /**
     * All members are static, so no instances are made.
     */
    private LanguageManager() {
    }

    /**
     * Pushes the XML of the update model for the given project under the caller's session id. On
     * failure the exception is logged as a warning and rethrown unchanged, so callers still handle
     * it.
     */
    public static void update(WebObjectsFactory wof, String projGuid, XMLProjectLocaleUpdateModel xmlProjectLocaleModel)
            throws MSTRWebAPIException, WebObjectsException {
        IDSSXMLConfigServer configSrverObj = DSSXMLClassFactory.getServerSessionInstance().getConfigServer();
        try {
            configSrverObj.setProjectLocales(wof.getIServerSession().getSessionID(), projGuid, xmlProjectLocaleModel.toXML());
        } catch (WebObjectsException | MSTRWebAPIException e) {
            Log.logger.logp(Level.WARNING, LanguageManager.class.getCanonicalName(), "update", "EXCEPTION", e);
            throw e;
        }
    }

    public static String createEnvLanguage(WebObjectsFactory wof, int lcid, String proposedLanguageName)
            throws WebObjectsException {

        WebObjectSource webObjSource = wof.getObjectSource();
        WebFolder allLocales = webObjSource.getAllAvailableLocales();

        int newLangID = getNewLangId(allLocales, lcid);

        String finalProposedName = proposedLanguageName;
        if (containsLanguageWithName(allLocales, proposedLanguageName)) {
            finalProposedName = getNewLanguageName(allLocales, proposedLanguageName);
        }

        return webObjSource.createLocale(finalProposedName, newLangID, lFlags, DSSID_LOCALES_FOLDER, 0x01000000);

    }

    public static String createEnvLanguageLinkedToInterfaceLanguage(WebObjectsFactory wof, int lcid,
            String proposedLanguageName, String linkedInterfaceLanguageID) throws WebObjectsException {

        WebObjectSource webObjSource = wof.getObjectSource();
        WebFolder allLocales = webObjSource.getAllAvailableLocales();

        int newLangID = getNewLangId(allLocales, lcid);

        String finalProposedName = proposedLanguageName;
        if (containsLanguageWithName(allLocales, proposedLanguageName)) {
            finalProposedName = getNewLanguageName(allLocales, proposedLanguageName);
        }

        return manipulateLocaleLinkedToInterfaceLanguage(webObjSource, newLangID, finalProposedName,
                linkedInterfaceLanguageID);
    }

    /**
     * Takes an already chosen id and name; unlike the create methods, it neither derives the id
     * nor checks the name for clashes.
     */
    public static String manipulateLocaleLinkedToInterfaceLanguage(WebObjectSource source, int langID,
            String proposedLanguageName, String linkedInterfaceLanguageID) throws WebObjectsException {
        return source.manipulateLocaleLinkedToInterfaceLanguage(proposedLanguageName, langID, linkedInterfaceLanguageID,
                lFlags, DSSID_LOCALES_FOLDER, 0x01000000);
    }

    public static WebLocaleObjectInfo getLanguage(WebObjectSource source, String lanID) throws WebObjectsException {
        // 45: locale object type
        return (WebLocaleObjectInfo) source.getObject(lanID, 45, true);
    }

    /**
     * Linear, case-sensitive match on the exact name; an empty folder gives false.
     */
    private static boolean containsLanguageWithName(WebFolder allLocales, String proposedName) {
        for (int i = 0; i < allLocales.size(); i++) {
            WebObjectInfo nextLanguage = allLocales.get(i);
            if (nextLanguage.getName().equals(proposedName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tries suffixes from 1 upward and returns the first free one: if Sales and Sales (1) exist,
     * Sales (2) is returned. It is only called when the bare name is already taken.
     */
    private static String getNewLanguageName(WebFolder allLocales, String proposedLanguageName) {
        int counter = 1;
        String newProposedName = proposedLanguageName + " (" + counter + ")";
        while (containsLanguageWithName(allLocales, newProposedName)) {
            counter++;
            newProposedName = proposedLanguageName + " (" + counter + ")";
        }

        return newProposedName;
    }

    /**
     * Picks an id for a new locale that shares the low 16 bits of the desired LCID. Among existing
     * locales whose LCID masks to that value, the highest full LCID is kept. 1048576 is added both
     * to it and to the desired LCID, and the larger sum wins.
     */
    private static int getNewLangId(WebFolder allLocales, int desiredLcid) {
        Set<WebLocaleObjectInfo> languagesWithDesiredLcid = new HashSet<WebLocaleObjectInfo>();

        Map<Integer, String> allLcidsAndNames = new HashMap<Integer, String>();
        int highestLanguageLangId = 0;

        for (int i = 0; i < allLocales.size(); i++) {

            WebLocaleObjectInfo nextLanguage = (WebLocaleObjectInfo) allLocales.get(i);
            allLcidsAndNames.put(nextLanguage.getLCID(), nextLanguage.getName());

            // Only the low 16 bits are compared, so 1049609 and 1033 both match a desired 1033.
            int nextLanguageLcid = 65535 & nextLanguage.getLCID();
            if (desiredLcid == nextLanguageLcid) {
                languagesWithDesiredLcid.add(nextLanguage);
                if (nextLanguage.getLCID() > highestLanguageLangId) {
                    highestLanguageLangId = nextLanguage.getLCID();
                }
            }

        }

        // Language specific codes are missing
        if (highestLanguageLangId == 0) {
            Iterator<Integer> lcidNamesIter = allLcidsAndNames.keySet().iterator();

            while (lcidNamesIter.hasNext()) {
                int nextLcid = lcidNamesIter.next();
                int nextLcidNotLanguageSpecific = 65535 & nextLcid;
                if (desiredLcid == nextLcidNotLanguageSpecific) {
                    highestLanguageLangId = nextLcidNotLanguageSpecific;
                }
            }
        }

        // Example: desired 1033 with an existing 1033 gives 1049609 either way; with an existing
        // 1049609 the first candidate is 2098185, which is returned. With no match, highest stays
        // 0 and both candidates equal 1049609.
        long candidateNewLangId1 = 1048576 + highestLanguageLangId;
        long candidateNewLangId2 = desiredLcid + 1048576;
        return Math.max(((int) candidateNewLangId1), ((int) candidateNewLangId2));

    }

}
