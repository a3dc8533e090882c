/*
 * Answers locale questions for one server session. It reports which locales are available for each
 * localization type, reads and writes locale preferences at server, project, user or user-project
 * level, and lists the server's locale objects. Persistence calls go straight to the wrapped
 * session. Work for another project or user runs through a proxy session built from the wrapped
 * one, and locale preferences are stored as LCID strings under fixed names. Display and supported
 * locales come from message configuration loaded once in the static initializer.
 */
package com.ralrerix.web.objects.localization;

import com.ralrerix.utils.config.AbstractConfigurationElement;
import com.ralrerix.utils.localization.LocaleInfo;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.beans.MessageInfo;
import com.ralrerix.web.beans.MessagesManager;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebIServerSessionProxyFactory;
import com.ralrerix.web.objects.WebLocaleObjectInfo;
import com.ralrerix.web.objects.WebObjectSource;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebProjectInstance;
import com.ralrerix.web.objects.WebProjectLookup;
import com.ralrerix.web.objects.admin.users.WebUserEntity;
import com.ralrerix.web.preferences.EnumPreferenceLevels;
import com.ralrerix.web.preferences.PreferenceLevel;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.web.preferences.PreferencesException;
import com.ralrerix.web.preferences.PreferencesMgr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.xml.sax.Attributes;

class WebLocalizationManagerImpl implements WebLocalizationManager {

    WebLocalizationManagerImpl(WebIServerSession session) {
        this.session = session;
    }

    /**
     * All six state methods delegate to the wrapped session, so this manager's saved state is the
     * session's state.
     */
    public String saveState(int flags) {
        return session.saveState(flags);
    }

    public String saveState() {
        return session.saveState();
    }

    public boolean restoreState(String token) {
        return session.restoreState(token);
    }

    public boolean restoreState(SAXSupport support, String namespaceURI, String localName, String qName, Attributes attrs) {
        return session.restoreState(support, namespaceURI, localName, qName, attrs);
    }

    public void saveState(StringBuffer xml, int flags, int level) throws UnsupportedOperationException {
        session.saveState(xml, flags, level);
    }

    public void saveState(StringBuffer state, int nSaveStateFlags) throws UnsupportedOperationException {
        session.saveState(state, nSaveStateFlags);
    }

    /**
     * The parameter shadows the field. It only supplies a project ID, while the lookups still run
     * on this manager's own session or a proxy built from it.
     */
    public Map<EnumLocalizationType, Locale[]> getAvailableLocales(int whatEnums, WebIServerSession session) throws WebObjectsException, IllegalArgumentException {
        String psOwner = null;
        if(session != null) {
            psOwner = session.getProjectID();
        }
        return getAvailableLocales(whatEnums, psOwner);
    }

    public Map<EnumLocalizationType, Locale[]> getAvailableLocales(int whatEnums) throws WebObjectsException {
        return getAvailableLocales(whatEnums, (String)null);
    }

    public Map<EnumLocalizationType, Locale[]> getAvailableLocales(int iWhatEnums, WebProjectInstance project) throws WebObjectsException {
        String psOwner = null;
        if(project != null) {
            psOwner = project.getProjectDSSID();
        }
        return getAvailableLocales(iWhatEnums, psOwner);
    }

    /**
     * Each requested flag adds one entry, and a flag not requested has no key in the map.
     * Metadata, warehouse and messages locales need the session. Display, date-time, number and
     * supported locales are copies of the static arrays and work without one.
     */
    public Map<EnumLocalizationType, Locale[]> getAvailableLocales(int iWhatEnums, String psOwner) throws WebObjectsException {
        Map<EnumLocalizationType, Locale[]> typeLocalesMapping = new HashMap<EnumLocalizationType, Locale[]>();
        WebProjectLookup projectLookup = WebProjectLookup.getInstance();
        if(session != null) {
            WebIServerSession sessionTmp = null;
            // The session is reused when it already points at the requested project. Otherwise,
            // including when the owner is null, a proxy for that owner is created.
            if(psOwner != null && psOwner.equals(session.getProjectID())) {
                sessionTmp = session;
            } else {
                sessionTmp = WebIServerSessionProxyFactory.getInstance().newInstance(session, psOwner);
            }
            if(EnumLocalizationType.isFlagSet(iWhatEnums, EnumLocalizationType.METADATA)) {
                Locale locales[] = projectLookup.getProjectMetadataLocales(sessionTmp);
                typeLocalesMapping.put(EnumLocalizationType.METADATA, locales);
            }
            if(EnumLocalizationType.isFlagSet(iWhatEnums, EnumLocalizationType.WAREHOUSE)) {
                Locale locales[] = projectLookup.getProjectWarehouseDataLocales(sessionTmp);
                typeLocalesMapping.put(EnumLocalizationType.WAREHOUSE, locales);
            }
            if(EnumLocalizationType.isFlagSet(iWhatEnums, EnumLocalizationType.MESSAGES)) {
                Locale locales[] = projectLookup.getProjectMessagesLocales(sessionTmp);
                typeLocalesMapping.put(EnumLocalizationType.MESSAGES, locales);
            }
        } else if(EnumLocalizationType.isFlagSet(iWhatEnums, EnumLocalizationType.METADATA) || EnumLocalizationType.isFlagSet(iWhatEnums, EnumLocalizationType.WAREHOUSE) || EnumLocalizationType.isFlagSet(iWhatEnums, EnumLocalizationType.MESSAGES)) {
            throw new IllegalArgumentException("Requires a valid session to obtain METADATA, WAREHOUSE or MESSAGES locales");
        }
        if(EnumLocalizationType.isFlagSet(iWhatEnums, EnumLocalizationType.WEB_DISPLAY)) {
            // Display, date-time and number all use the display list, but each gets its own copy,
            // so changing one returned array leaves the others and the static field untouched.
            typeLocalesMapping.put(EnumLocalizationType.WEB_DISPLAY, copy(DISPLAY_LOCALES));
        }
        if(EnumLocalizationType.isFlagSet(iWhatEnums, EnumLocalizationType.DATETIME)) {
            typeLocalesMapping.put(EnumLocalizationType.DATETIME, copy(DISPLAY_LOCALES));
        }
        if(EnumLocalizationType.isFlagSet(iWhatEnums, EnumLocalizationType.NUMBER)) {
            typeLocalesMapping.put(EnumLocalizationType.NUMBER, copy(DISPLAY_LOCALES));
        }
        if(EnumLocalizationType.isFlagSet(iWhatEnums, EnumLocalizationType.WEB_SUPPORTED)) {
            typeLocalesMapping.put(EnumLocalizationType.WEB_SUPPORTED, copy(SUPPORTED_LOCALES));
        }
        return typeLocalesMapping;
    }

    /**
     * Picks the preference level and session from the arguments. User and project give
     * USER_PROJECT, user alone gives USER, project alone gives PROJECT, and neither gives SERVER
     * on this manager's own session. Each of the five locales is then read with that level.
     */
    public RegionalValues getLocales(WebUserEntity user, WebProjectInstance project) throws WebObjectsException {
        PreferenceLevel preferenceLevel = null;
        WebIServerSession sessionTmp = null;
        if(user != null) {
            if(project != null) {
                preferenceLevel = EnumPreferenceLevels.USER_PROJECT;
                sessionTmp = WebIServerSessionProxyFactory.getInstance().newInstanceForUserEntity(session, user, project.getProjectDSSID());
            } else {
                preferenceLevel = EnumPreferenceLevels.USER;
                sessionTmp = WebIServerSessionProxyFactory.getInstance().newInstanceForUserEntity(session, user, null);
            }
        } else if(project != null) {
            preferenceLevel = EnumPreferenceLevels.PROJECT;
            sessionTmp = WebIServerSessionProxyFactory.getInstance().newInstanceForUserEntity(session, null, project.getProjectDSSID());
        } else {
            preferenceLevel = EnumPreferenceLevels.SERVER;
            sessionTmp = session;
        }
        try {
            RegionalValuesImpl regValues = new RegionalValuesImpl();
            Preferences preferences = PreferencesMgr.getInstance().getUserPreferences(sessionTmp);
            regValues.getMetadataWebLocale().setLocale(getLocalePreference(preferences, "localeMD", preferenceLevel));
            regValues.getWarehouseDataWebLocale().setLocale(getLocalePreference(preferences, "localeWHD", preferenceLevel));
            regValues.getMessagesWebLocale().setLocale(getLocalePreference(preferences, "localeMsgs", preferenceLevel));
            // The number locale is read from "sLoc", the same preference that setLocale writes for
            // both the date-time and number flags.
            regValues.getNumberWebLocale().setLocale(getLocalePreference(preferences, "sLoc", preferenceLevel));
            regValues.getDisplayWebLocale().setLocale(getLocalePreference(preferences, "locale", preferenceLevel));
            return regValues;
        }
        catch(PreferencesException e) {
            // A preferences failure is rethrown wrapped, since WebObjectsException is the only
            // checked exception declared.
            throw new WebObjectsException(e);
        }
    }

    /**
     * A missing value or a non-integer value gives null, which WebLocale.setLocale stores as no
     * locale. Only NumberFormatException is caught here; errors from the LCID conversion
     * propagate.
     */
    private static Locale getLocalePreference(Preferences preferences, String preference, PreferenceLevel level) {
        String lcid = preferences.getValueAt(preference, level);
        if(lcid != null) {
            try {
                return LocaleInfo.convertLCIDToJavaLocale(Integer.parseInt(lcid));
            }
            catch(NumberFormatException nfe) {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Chooses the session as getLocales does, except that the project-only case builds its proxy
     * with newInstance rather than newInstanceForUserEntity. The chosen session resolves its
     * locales for the user and is itself returned as the RegionalValues.
     */
    public RegionalValues getResolvedLocales(WebProjectInstance project, WebUserEntity user) throws WebObjectsException {
        WebIServerSession sessionTmp = null;
        if(user != null) {
            if(project != null) {
                sessionTmp = WebIServerSessionProxyFactory.getInstance().newInstanceForUserEntity(session, user, project.getProjectDSSID());
            } else {
                sessionTmp = WebIServerSessionProxyFactory.getInstance().newInstanceForUserEntity(session, user, null);
            }
        } else if(project != null) {
            sessionTmp = WebIServerSessionProxyFactory.getInstance().newInstance(session, null, project.getProjectDSSID());
        } else {
            sessionTmp = session;
        }
        sessionTmp.resolveLocalesOnly(user);
        return sessionTmp;
    }

    public boolean isFeatureAvailable() {
        // The answer depends only on this session's server name and port.
        return RegionalOptionsHelper.supportsV9Internationalization(session.getServerName(), session.getServerPort());
    }

    public void setLocale(int whatFlag, WebUserEntity user, WebProjectInstance project, Locale locale) throws WebObjectsException {
        setLocaleWithConfirmation(whatFlag, user, project, locale);
    }

    /**
     * Returns a bit mask of the preferences written: metadata 1, warehouse 2, number 4, messages
     * 8, display 0x10, date-time 0x20, supported 0x40. For example, metadata plus warehouse gives
     * 1|2 = 3. A null locale writes a null value to each selected preference.
     */
    int setLocaleWithConfirmation(int whatFlag, WebUserEntity user, WebProjectInstance project, Locale locale) throws WebObjectsException {
        PreferenceLevel preferenceLevel = null;
        WebIServerSession sessionTmp = null;
        if(user != null) {
            if(project != null) {
                preferenceLevel = EnumPreferenceLevels.USER_PROJECT;
                sessionTmp = WebIServerSessionProxyFactory.getInstance().newInstanceForUserEntity(session, user, project.getProjectDSSID());
            } else {
                preferenceLevel = EnumPreferenceLevels.USER;
                sessionTmp = WebIServerSessionProxyFactory.getInstance().newInstanceForUserEntity(session, user, null);
            }
        } else if(project != null) {
            preferenceLevel = EnumPreferenceLevels.PROJECT;
            sessionTmp = WebIServerSessionProxyFactory.getInstance().newInstanceForUserEntity(session, null, project.getProjectDSSID());
        } else {
            preferenceLevel = EnumPreferenceLevels.SERVER;
            sessionTmp = session;
        }
        try {
            Preferences preferences = PreferencesMgr.getInstance().getUserPreferences(sessionTmp);
            int nSaved = 0;
            String value = null;
            if(locale != null) {
                // The LCID is stored as decimal text; a locale whose LCID is 2057 is saved as
                // "2057".
                value = String.valueOf(LocaleInfo.convertJavaLocaleToLCID(locale));
            }
            if(EnumLocalizationType.isFlagSet(whatFlag, EnumLocalizationType.METADATA)) {
                preferences.setValue("localeMD", preferenceLevel, value);
                nSaved |= 1;
            }
            if(EnumLocalizationType.isFlagSet(whatFlag, EnumLocalizationType.WAREHOUSE)) {
                preferences.setValue("localeWHD", preferenceLevel, value);
                nSaved |= 2;
            }
            if(EnumLocalizationType.isFlagSet(whatFlag, EnumLocalizationType.MESSAGES)) {
                preferences.setValue("localeMsgs", preferenceLevel, value);
                nSaved |= 8;
            }
            // Date-time and number both write "sLoc", and display and supported both write
            // "locale", so one flag of a pair overwrites what the other wrote at this level.
            if(EnumLocalizationType.isFlagSet(whatFlag, EnumLocalizationType.DATETIME)) {
                preferences.setValue("sLoc", preferenceLevel, value);
                nSaved |= 0x20;
            }
            if(EnumLocalizationType.isFlagSet(whatFlag, EnumLocalizationType.NUMBER)) {
                preferences.setValue("sLoc", preferenceLevel, value);
                nSaved |= 4;
            }
            if(EnumLocalizationType.isFlagSet(whatFlag, EnumLocalizationType.WEB_DISPLAY)) {
                preferences.setValue("locale", preferenceLevel, value);
                nSaved |= 0x10;
            }
            if(EnumLocalizationType.isFlagSet(whatFlag, EnumLocalizationType.WEB_SUPPORTED)) {
                preferences.setValue("locale", preferenceLevel, value);
                nSaved |= 0x40;
            }
            // save runs even when no flag matched, and the result is then 0.
            preferences.save();
            return nSaved;
        }
        catch(PreferencesException e) {
            throw new WebObjectsException(e);
        }
    }

    /**
     * A null array stays null, and an empty array is returned as it is because it has no elements
     * to change. Any other array is copied into a new array of the same length.
     */
    private Locale[] copy(Locale locales[]) {
        if(locales != null) {
            if(locales.length == 0) {
                return locales;
            }
            Locale ret[] = new Locale[locales.length];
            System.arraycopy(locales, 0, ret, 0, ret.length);
            return ret;
        } else {
            return null;
        }
    }

    /**
     * The map is keyed by each child's locale, so when two children share a locale the later one
     * replaces the earlier.
     */
    public Map<Locale, WebLocaleObjectInfo> getServerAvailableLocalesLookup() throws WebObjectsException {
        Map<Locale, WebLocaleObjectInfo> ret = new HashMap<Locale, WebLocaleObjectInfo>();
        WebFolder folder = getAndPrepareLocalesWebFolder();
        for(int i = 0; i < folder.getChildCount(); i++) {
            WebLocaleObjectInfo locale = (WebLocaleObjectInfo)folder.get(i);
            ret.put(locale.getLocale(), locale);
        }
        return ret;
    }

    /**
     * Every child is kept in folder order, duplicates included.
     */
    public List<WebLocaleObjectInfo> getServerAvailableLocalesLookupAsList() throws WebObjectsException {
        List<WebLocaleObjectInfo> ret = new ArrayList<WebLocaleObjectInfo>();
        WebFolder folder = getAndPrepareLocalesWebFolder();
        for(int i = 0; i < folder.getChildCount(); i++) {
            WebLocaleObjectInfo locale = (WebLocaleObjectInfo)folder.get(i);
            ret.add(locale);
        }
        return ret;
    }

    /**
     * The folder is first looked up through the object source. Only the one error code falls back
     * to the fixed folder ID, and any other error is rethrown. The source's block range and the
     * folder's flags and type restriction are set before populate, which loads the children that
     * both callers read.
     */
    private WebFolder getAndPrepareLocalesWebFolder() throws WebObjectsException {
        WebFolder webFolder = null;
        WebObjectSource os = session.getFactory().getObjectSource();
        try {
            webFolder = getLocalesWebFolder(os);
        }
        catch(WebObjectsException wobe) {
            int iErrorCode = wobe.getErrorCode();
            // on this error code, fall back to looking the folder up by its fixed ID
            if(iErrorCode == -2147217148) {
                webFolder = getLocalesWebFolder(os, "CF36CAC05FAC46A4A8CD58D968C538DB");
            } else {
                throw wobe;
            }
        }
        os.setBlockBegin(0);
        os.setBlockCount(-1);
        webFolder.setFlags(0x20004501);
        webFolder.getTypeRestrictions().add(45);
        webFolder.populate();
        return webFolder;
    }

    private WebFolder getLocalesWebFolder(WebObjectSource source) throws WebObjectsException {
        // The folder ID comes from the source's own folder lookup before the object is fetched.
        return (WebFolder)source.getObject(source.getFolderID(74), 8, true);
    }

    private WebFolder getLocalesWebFolder(WebObjectSource source, String folderID) throws WebObjectsException {
        return (WebFolder)source.getObject(folderID, 8, true);
    }

    /**
     * The wrapped session used for state, for server-level preferences and as the base of every
     * proxy session.
     */
    private WebIServerSession session;
    private static final String CLASS_NAME = "com.ralrerix.web.objects.localization.WebLocalizationManagerImpl";
    private static final String LOCALES_FOLDER_ID = "CF36CAC05FAC46A4A8CD58D968C538DB";
    /**
     * Filled once when the class loads and handed out only as copies.
     */
    private static Locale DISPLAY_LOCALES[];
    private static Locale SUPPORTED_LOCALES[];

    static {
        // The same list is then extended, so SUPPORTED_LOCALES holds every display locale followed
        // by the partially supported ones. If anything fails, both fields become the same empty
        // array.
        try {
            List<Locale> locales = new ArrayList<Locale>();
            MessagesManager mm = MessagesManager.getInstance();
            populate(mm.getMessageInfoList(), locales);
            DISPLAY_LOCALES = (Locale[])locales.toArray(new Locale[locales.size()]);
            populate(mm.getPartiallySupportedMessageInfoList(), locales);
            SUPPORTED_LOCALES = (Locale[])locales.toArray(new Locale[locales.size()]);
        }
        catch(Throwable t) {
            Log.logger.logp(Level.SEVERE, "com.ralrerix.web.objects.localization.WebLocalizationManagerImpl", "<clinit>", "EXCEPTION", t);
            DISPLAY_LOCALES = new Locale[0];
            SUPPORTED_LOCALES = DISPLAY_LOCALES;
        }
    }

    /**
     * Appends each entry's locale in list order. Ids that are not positive are skipped silently;
     * an id that is not a number or fails conversion is logged and skipped without stopping the
     * loop.
     */
    private static void populate(AbstractConfigurationElement.FilteredList list, List<Locale> localesOutput) {
        for(int i = 0; i < list.size(); i++) {
            MessageInfo mi = (MessageInfo)list.get(i);
            try {
                int lcid = Integer.parseInt(mi.getLocaleId());
                if(lcid > 0) {
                    Locale locale = LocaleInfo.convertLCIDToJavaLocale(lcid);
                    localesOutput.add(locale);
                }
            }
            catch(Exception e) {
                Log.logger.logp(Level.SEVERE, "com.ralrerix.web.objects.localization.WebLocalizationManagerImpl", "<clinit>", "EXCEPTION", e);
            }
        }
    }

    /**
     * Holds five lazily created WebLocale instances. Each getter creates its instance on the first
     * call and returns the same one afterwards, and the number locale is kept in the field named
     * dateTime.
     */
    private static class RegionalValuesImpl
    implements RegionalValues {

        public WebLocale getNumberWebLocale() {
            if(dateTime == null) {
                dateTime = new WebLocaleImpl();
            }
            return dateTime;
        }

        public WebLocale getDisplayWebLocale() {
            if(display == null) {
                display = new WebLocaleImpl();
            }
            return display;
        }

        public WebLocale getMessagesWebLocale() {
            if(messages == null) {
                messages = new WebLocaleImpl();
            }
            return messages;
        }

        public WebLocale getMetadataWebLocale() {
            if(metadata == null) {
                metadata = new WebLocaleImpl();
            }
            return metadata;
        }

        public WebLocale getWarehouseDataWebLocale() {
            if(warehouse == null) {
                warehouse = new WebLocaleImpl();
            }
            return warehouse;
        }

        private WebLocale metadata;
        private WebLocale warehouse;
        private WebLocale messages;
        private WebLocale display;
        private WebLocale dateTime;

        private RegionalValuesImpl() {
            dateTime = null;
            display = null;
            messages = null;
            metadata = null;
            warehouse = null;
        }
    }

}
