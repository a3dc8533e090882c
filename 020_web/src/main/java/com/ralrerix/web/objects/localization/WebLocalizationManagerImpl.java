/*
 * Reports and stores locale settings for a web session. A static initializer builds two shared
 * arrays from the message catalogue: the display locales, and the supported locales, which are the
 * display locales followed by the partially supported ones. Each instance wraps one session, and
 * each public method picks either that session or a proxy built from it for a given user and/or
 * project. Available locales come from the project lookup or from copies of the static arrays.
 * Stored locales are read from and written to preferences, one key per localization type, as
 * numeric LCID strings at a preference level chosen by which of user and project are given. The
 * state save and restore methods pass straight through to the wrapped session.
 */
package com.ralrerix.web.objects.localization;

import com.ralrerix.utils.config.AbstractConfigurationElement;
import com.ralrerix.utils.localization.LocaleInfo;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.beans.MessageInfo;
import com.ralrerix.web.beans.MessagesManager;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebIServerSessionProxyFactory;
import com.ralrerix.web.objects.WebLocaleObjectInfo;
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

    /**
     * Passed as the source class in every log record this class writes.
     */
    private static final String CLASS_NAME = "com.ralrerix.web.objects.localization.WebLocalizationManagerImpl";
    private WebIServerSession session;
	/**
	 * Shared by all instances and never handed out directly; getAvailableLocales returns copies of
	 * it.
	 */
	private static Locale[] SUPPORTED_LOCALES;
    /**
     * Holds only locales from the fully available message list, and is a prefix of
     * SUPPORTED_LOCALES when initialization succeeds.
     */
    private static Locale[] DISPLAY_LOCALES;

    static {
        try {
            // One list collects both passes, so the second snapshot keeps the display locales
            // first and appends the partially supported ones after them.
            List lcids = new ArrayList();
            
            MessagesManager manager = MessagesManager.getInstance();
            
            // append available locales
            populate(manager.getMessageInfoList(), lcids);
            
            // copy the collected locales into an array
            DISPLAY_LOCALES = (Locale[]) lcids.toArray(new Locale[lcids.size()]);

            // append partially supported locales
            populate(manager.getPartiallySupportedMessageInfoList(), lcids);
            
            // copy the collected locales into an array
            SUPPORTED_LOCALES = (Locale[]) lcids.toArray(new Locale[lcids.size()]);
            
        }
        catch (Throwable t) {
            // Any failure, including an Error, is logged rather than rethrown, so the class still
            // loads with no locales.
            Log.logger.logp(com.ralrerix.utils.log.Level.SEVERE,CLASS_NAME,"<clinit>","EXCEPTION",t);
            // Both arrays share one empty array; copy returns zero-length arrays as they are, so
            // callers get this shared array.
            DISPLAY_LOCALES = new Locale[0];
            SUPPORTED_LOCALES = DISPLAY_LOCALES;
        }
    }
    
    /**
     * Parses each entry's locale id as an int and adds the converted Locale only when the id is
     * positive. An id of "0" or "-5" is skipped silently, while "abc" or a failed conversion is
     * logged and the loop moves on. Nothing is deduplicated, so an id found in both message lists
     * appears twice in the supported array.
     */
    private static void populate(AbstractConfigurationElement.FilteredList localeInfos, List lcids){
        // add each localized message
        for (int i = 0; i < localeInfos.size(); i++) {
            MessageInfo locale = (MessageInfo) localeInfos.get(i);
            try {
                int id = Integer.parseInt(locale.getLocaleId());
                if (id > 0) {
                    lcids.add(LocaleInfo.convertLCIDToJavaLocale(id));
                }
            }
            catch(Exception e) {
                // Logged under the "<clinit>" method name because the static initializer is its
                // only caller.
                Log.logger.logp(com.ralrerix.utils.log.Level.SEVERE,CLASS_NAME,"<clinit>","EXCEPTION",e);
            }
        }
    }
    
    /**
     * Package-private; getAvailableLocales tests the session for null, but most other methods call
     * it directly.
     */
    WebLocalizationManagerImpl(WebIServerSession session) {
        this.session = session;
    }
    

	/**
	 * Every state save and restore overload hands its arguments to the wrapped session and returns
	 * its result unchanged.
	 */
	public boolean restoreState(String stateXML) {
		return session.restoreState(stateXML);
	}
	
	public boolean restoreState(SAXSupport parser, String namespaceURI,
                                String localName, String qName, Attributes atts) {
		return session.restoreState(parser, namespaceURI, localName, qName, atts);
	}
	
	public String saveState(int flags) {
		return session.saveState(flags);
	}
	
	public String saveState() {
		return session.saveState();
	}

	public void saveState(StringBuffer xml, int tabs, int flags)
			throws UnsupportedOperationException {
		session.saveState(xml, tabs, flags);
	}
	
	public void saveState(StringBuffer xml, int tabs)
			throws UnsupportedOperationException {
		session.saveState(xml, tabs);
	}
	

    
    public Map<EnumLocalizationType, Locale[]> getAvailableLocales(int type, WebIServerSession dataSession) throws WebObjectsException, IllegalArgumentException {
        // A null dataSession gives a null identifier, which makes the four-argument overload build
        // a proxy rather than reuse the wrapped session.
        String projectId = (dataSession != null ? dataSession.getProjectID() : null);
        return getAvailableLocales(type, projectId);
    }
    
    public Map<EnumLocalizationType, Locale[]> getAvailableLocales(int type)  throws WebObjectsException {
        return getAvailableLocales(type, (String)null);
    }
    
    public Map<EnumLocalizationType, Locale[]> getAvailableLocales(int type, WebProjectInstance projectInstance) throws WebObjectsException {
        String projectId = (projectInstance != null ? projectInstance.getProjectDSSID() : null);
        return getAvailableLocales(type, projectId);
    }
    
    /**
     * Retrieve the locales that are available for the specified EnumLocalizationTypes.
     *  
     *  e.g.
     *	    getAvailableLocales(METADATA | WAREHOUSE | MESSAGES, projectId)
     *	    returns the project's metadata, warehouse data, and message locales
     * 
     *	    getAvailableLocales(WEB_DISPLAY)
     *	    returns statically translated locales
     * 
     * @param type The EnumLocalizationTypes flags to find the available locales
     * @param identifier The ID of the project whose locales are looked up
     * @return The Map of EnumLocalizationType keys specified and their values will be populated 
     */
    public Map<EnumLocalizationType, Locale[]> getAvailableLocales(int type, String identifier) throws WebObjectsException {
        // Only the types whose flags are set in type get an entry, so callers must expect absent
        // keys rather than empty arrays.
        Map result = new HashMap();
        WebProjectLookup lookup = WebProjectLookup.getInstance();
        
        if(session != null){
            
            WebIServerSession appropriate;
            // The wrapped session is reused only when its project id equals identifier. For
            // example, with the session on project "A", identifier "A" reuses it, while "B" or
            // null gets a proxy from the factory.
            if(identifier==null || !identifier.equals(session.getProjectID())) {
                appropriate = WebIServerSessionProxyFactory.getInstance().newInstance(session, identifier);
            }
            else
                appropriate = session;
            
            
            // The three project-scoped types are looked up through the chosen session, so they
            // reflect that project's settings.
            if(EnumLocalizationType.isFlagSet(type, EnumLocalizationType.METADATA)){
                result.put(EnumLocalizationType.METADATA, lookup.getProjectMetadataLocales(appropriate));
            }
            
            if(EnumLocalizationType.isFlagSet(type, EnumLocalizationType.WAREHOUSE)){
                result.put(EnumLocalizationType.WAREHOUSE, lookup.getProjectWarehouseDataLocales(appropriate));
            }
            
            if(EnumLocalizationType.isFlagSet(type, EnumLocalizationType.MESSAGES)){
                result.put(EnumLocalizationType.MESSAGES, lookup.getProjectMessagesLocales(appropriate));
            }
        }
        else{
            
            // Without a session, asking for any project-scoped type throws before the web-only
            // types are filled in. A type holding only web-only flags still succeeds.
            if(EnumLocalizationType.isFlagSet(type, EnumLocalizationType.METADATA) ||
                    EnumLocalizationType.isFlagSet(type, EnumLocalizationType.WAREHOUSE) ||
                    EnumLocalizationType.isFlagSet(type, EnumLocalizationType.MESSAGES) ){
                throw new IllegalArgumentException("Requires a valid session to obtain METADATA, WAREHOUSE or MESSAGES locales");
            }
        }
     
        
        // WEB_DISPLAY, DATETIME and NUMBER each get their own copy of the display array, so a
        // caller changing one array affects neither the others nor the static field.
        if(EnumLocalizationType.isFlagSet(type, EnumLocalizationType.WEB_DISPLAY)){
            result.put(EnumLocalizationType.WEB_DISPLAY, copy(DISPLAY_LOCALES));
        }
        
        if(EnumLocalizationType.isFlagSet(type, EnumLocalizationType.DATETIME)){
            result.put(EnumLocalizationType.DATETIME, copy(DISPLAY_LOCALES));
        }
        
        if(EnumLocalizationType.isFlagSet(type, EnumLocalizationType.NUMBER)){
            result.put(EnumLocalizationType.NUMBER, copy(DISPLAY_LOCALES));
        }

        // Only WEB_SUPPORTED includes the partially supported locales.
        if(EnumLocalizationType.isFlagSet(type, EnumLocalizationType.WEB_SUPPORTED)){
            result.put(EnumLocalizationType.WEB_SUPPORTED, copy(SUPPORTED_LOCALES));
        }        
        
        return result;
    }
    
    public RegionalValues getLocales(WebUserEntity user, WebProjectInstance project) throws WebObjectsException{
        PreferenceLevel level;
        WebIServerSession appropriate;
        
        // The level follows the arguments: user and project give USER_PROJECT, user alone gives
        // USER, project alone gives PROJECT, and neither gives SERVER on the wrapped session.
        if (user != null) {
            if (project != null) {
                level = EnumPreferenceLevels.USER_PROJECT;
                appropriate = WebIServerSessionProxyFactory.getInstance().newInstanceForUserEntity(session, user, project.getProjectDSSID());
            }
            else {
                level = EnumPreferenceLevels.USER;
                appropriate = WebIServerSessionProxyFactory.getInstance().newInstanceForUserEntity(session, user, null);                
            }
        } else if (project != null) {
            level = EnumPreferenceLevels.PROJECT;
            appropriate = WebIServerSessionProxyFactory.getInstance().newInstance(session, null, project.getProjectDSSID());
        } else {
            level = EnumPreferenceLevels.SERVER;
            appropriate = session;
        }      
       
        
        try {
            RegionalValues values = new RegionalValuesImpl();
            
            // Each value is read at exactly the chosen level; a missing or non-numeric value
            // leaves that locale null.
            Preferences prefs = PreferencesMgr.getInstance().getUserPreferences(appropriate);
            values.getMetadataWebLocale().setLocale(getLocalePreference(prefs, "localeMD", level));
            values.getWarehouseDataWebLocale().setLocale(getLocalePreference(prefs, "localeWHD", level));
            values.getMessagesWebLocale().setLocale(getLocalePreference(prefs, "localeMsgs", level));
            // The number locale reads "sLoc", the key that setLocaleWithConfirmation writes for
            // both DATETIME and NUMBER.
            values.getNumberWebLocale().setLocale(getLocalePreference(prefs, "sLoc", level));
            values.getDisplayWebLocale().setLocale(getLocalePreference(prefs, "locale", level));
            
            return values;
        }
        catch (PreferencesException e) {
            // Preference failures reach callers as WebObjectsException with the original as cause.
            throw new WebObjectsException(e);
        }
    }
    
	/**
	 * Turns a stored LCID string into a Locale. For example, "1033" is parsed to 1033 and passed
	 * to convertLCIDToJavaLocale. A null value or one that is not an int gives null, while
	 * exceptions from the conversion itself propagate.
	 */
	private static Locale getLocalePreference(Preferences prefs, String prefID, PreferenceLevel level) {
    	String raw = prefs.getValueAt(prefID, level);
	    if (raw != null) {
		    try {
                Locale locale;
			    locale = LocaleInfo.convertLCIDToJavaLocale(Integer.parseInt(raw));
                return locale;
		    } catch (NumberFormatException e) {
			    return null;
		    }
	    }
    	return null;
    }
	
	/**
	 * Picks the session by the same user and project rules as getLocales, though the parameter
	 * order here is reversed. It then calls resolveLocalesOnly on it and returns that session as
	 * the result. With neither argument, the call is made on the wrapped session itself.
	 */
	public RegionalValues getResolvedLocales(WebProjectInstance project, WebUserEntity user) throws WebObjectsException {
		WebIServerSession appropriate;
		
		if (user != null) {
		    if (project != null)
			    appropriate = WebIServerSessionProxyFactory.getInstance().newInstanceForUserEntity(session, user, project.getProjectDSSID());
		    else
			    appropriate = WebIServerSessionProxyFactory.getInstance().newInstanceForUserEntity(session, user, null);
		} else if (project != null) {
			appropriate = WebIServerSessionProxyFactory.getInstance().newInstance(session, null, project.getProjectDSSID());
		} else {
			appropriate = session;
		}
		appropriate.resolveLocalesOnly();
		return appropriate;
	}

	public boolean isFeatureAvailable() {
		// The answer depends only on the wrapped session's server name and port.
		return RegionalOptionsHelper.supportsV9Internationalization(session.getServerName(), session.getServerPort());
	}
	
    public void setLocale(int type, WebUserEntity user, WebProjectInstance project, Locale locale) throws WebObjectsException {
        // The flags of the types written are discarded here.
        setLocaleWithConfirmation(type, user, project, locale);
    }
	
    /**
     * Set the locale for the specified locale type(s)
     * 
     * e.g.
     * 	    setLocale(METADATA | WAREHOUSE, userPref, specificProj, specificLoc)
     *	    will set both the METADATA and WAREHOUSE locale to specificLoc under userPref specificProj
     * 
     * 	    setLocale(MESSAGES, userPref, specificProj, specificLoc)
     *	    will set the MESSAGES locale to specificLoc under userPref specificProj
     *
     * 	    setLocale(METADATA | WAREHOUSE | MESSAGES | WEB_DISPLAY, userPref, specificProj, specificLoc)
     * 	    will set these four locales to specificLoc
     * 
     * @param type The EnumLocalizationType(s) to be set
     * @param user The origin user preference
     * @param project The origin project preference
     * @param locale The locale to be set, or null
     * @return The flags of the EnumLocalizationTypes that were set.
     * @throws WebObjectsException if the preferences cannot be read or saved
     */
    int setLocaleWithConfirmation(int type, WebUserEntity user, WebProjectInstance project, Locale locale) throws WebObjectsException {
        PreferenceLevel level;
        WebIServerSession appropriate;
        
        // Uses the same user and project to level mapping as getLocales, so values written here
        // are read back at the same level.
        if (user != null) {
            if (project != null) {
                level = EnumPreferenceLevels.USER_PROJECT;
                appropriate = WebIServerSessionProxyFactory.getInstance().newInstanceForUserEntity(session, user, project.getProjectDSSID());
            }
            else {
                level = EnumPreferenceLevels.USER;
                appropriate = WebIServerSessionProxyFactory.getInstance().newInstanceForUserEntity(session, user, null);                
            }
        } else if (project != null) {
            level = EnumPreferenceLevels.PROJECT;
            appropriate = WebIServerSessionProxyFactory.getInstance().newInstance(session, null, project.getProjectDSSID());
        } else {
            level = EnumPreferenceLevels.SERVER;
            appropriate = session;
        }
        
        try {
            Preferences prefs = PreferencesMgr.getInstance().getUserPreferences(appropriate);
            // Each written type sets its own bit: METADATA 0x1, WAREHOUSE 0x2, NUMBER 0x4,
            // MESSAGES 0x8, WEB_DISPLAY 0x10, DATETIME 0x20, WEB_SUPPORTED 0x40. For example,
            // METADATA | MESSAGES returns 0x9.
            int success = 0x0;
            // The locale is converted once and the same string goes to every selected key; a null
            // locale passes null to each setValue.
            String lcid = (locale != null ? String.valueOf(LocaleInfo.convertJavaLocaleToLCID(locale)) : null);

		    if(EnumLocalizationType.isFlagSet(type, EnumLocalizationType.METADATA)) {                
		        prefs.setValue("localeMD", level, lcid);
		        success |= 0x1;
		    }
		     
		    if(EnumLocalizationType.isFlagSet(type, EnumLocalizationType.WAREHOUSE)) {                
		        prefs.setValue("localeWHD", level, lcid);
		        success |= 0x2;
		    }
		    
		    if(EnumLocalizationType.isFlagSet(type, EnumLocalizationType.MESSAGES)) {
		        prefs.setValue("localeMsgs", level, lcid);
		        success |= 0x8;
		    }
		    
		    // DATETIME and NUMBER share "sLoc", so setting either one changes the value read back
		    // as the number locale.
		    if (EnumLocalizationType.isFlagSet(type, EnumLocalizationType.DATETIME)) {
                prefs.setValue("sLoc", level, lcid);
                success |= 0x20;
            }
            
            if (EnumLocalizationType.isFlagSet(type, EnumLocalizationType.NUMBER)) {
                prefs.setValue("sLoc", level, lcid);
                success |= 0x4;
            }
            
		    // WEB_DISPLAY and WEB_SUPPORTED share "locale", so either one sets the display locale.
		    if (EnumLocalizationType.isFlagSet(type, EnumLocalizationType.WEB_DISPLAY)) {
		        prefs.setValue("locale", level, lcid);
		        success |= 0x10;
		    }
		    
		    if (EnumLocalizationType.isFlagSet(type, EnumLocalizationType.WEB_SUPPORTED)) {
		        prefs.setValue("locale", level, lcid);
		        success |= 0x40;
		    }
		    
            // A single save follows all the setValue calls, so the flags are returned only if that
            // save succeeds.
            prefs.save();
            return success;
        }
        catch (PreferencesException e) {
            throw new WebObjectsException(e);
        }
    }
    
    /**
     * Returns null for null and returns an empty array itself. Otherwise it returns a new array
     * holding the same Locale references.
     */
    private Locale[] copy(Locale[] locales){
        if(locales!=null){
            if (locales.length==0) return locales;
            Locale[] temp = new Locale[locales.length];
            System.arraycopy(locales,0,temp,0,temp.length);
            return temp;
        }
        
        return null;
    }

	
	/**
	 * Keys each locale object in the server's locales folder by its Locale. If two entries share a
	 * Locale, the later one in folder order replaces the earlier.
	 */
	public Map<Locale, WebLocaleObjectInfo> getServerAvailableLocalesLookup() throws WebObjectsException {
		Map lookup = new HashMap();
		WebFolder folder = session.getFactory().getObjectSource().getAllAvailableLocales();

		// iterate through each locale in the folder
		for (int i = 0; i < folder.getChildCount(); i++) {
			WebLocaleObjectInfo loi = (WebLocaleObjectInfo)folder.get(i);
			lookup.put(loi.getLocale(), loi);
		}

		return lookup;
	}

	/**
	 * The same locales as getServerAvailableLocalesLookup, in the order of the locales folder.
	 */
	public List<WebLocaleObjectInfo> getServerAvailableLocalesLookupAsList() throws WebObjectsException {
		// Unlike the map form, this list keeps every entry, including ones with duplicate Locales.
		List<WebLocaleObjectInfo> list = new ArrayList<WebLocaleObjectInfo>();
		WebFolder folder = session.getFactory().getObjectSource().getAllAvailableLocales();
		for (int i = 0; i < folder.getChildCount(); i++) {
			list.add((WebLocaleObjectInfo)folder.get(i));
		}
		return list;
	}
   
    /**
     * Each getter creates its WebLocale on first call and returns that same instance afterwards,
     * so the setLocale calls in getLocales stick to the object that is returned.
     */
    private static class RegionalValuesImpl implements RegionalValues {

        private WebLocale dateTime;
		private WebLocale display;
		private WebLocale messages;
		private WebLocale metadata;
		private WebLocale warehouse;

        /**
         * The number locale is kept in the field named dateTime; there is no separate date-time
         * entry.
         */
        public WebLocale getNumberWebLocale() {
			if (dateTime == null) {
				dateTime = new WebLocaleImpl();
			}
			return dateTime;
		}		

		public WebLocale getDisplayWebLocale() {
			if (display == null) {
				display = new WebLocaleImpl();
			}
			return display;
		}

		public WebLocale getMessagesWebLocale() {
			if (messages == null) {
				messages = new WebLocaleImpl();
			}
			return messages;
		}

		public WebLocale getMetadataWebLocale() {
			if (metadata == null) {
				metadata = new WebLocaleImpl();
			}
			return metadata;
		}

		public WebLocale getWarehouseDataWebLocale() {
			if (warehouse == null) {
				warehouse = new WebLocaleImpl();
			}
			return warehouse;
		}
    }

}
