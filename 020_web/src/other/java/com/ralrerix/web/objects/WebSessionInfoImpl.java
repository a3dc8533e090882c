package com.ralrerix.web.objects;

import com.ralrerix.utils.DateTimeConverter;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.cache.Cache;
import com.ralrerix.utils.cache.CacheHint;
import com.ralrerix.utils.cache.CacheRegistry;
import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.localization.LocaleInfo;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.web.objects.localization.WebLocale;
import com.ralrerix.web.objects.localization.WebLocalizationFactory;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.EnumCipher;
import com.ralrerix.webapi.IDSSXMLEncryptor;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.TimeZone;

import org.xml.sax.Attributes;

abstract class WebSessionInfoImpl implements WebSessionInfo
{
    protected int sessionType;
    protected String sessionID;
    protected String login;
    protected String password;
    protected WebLocale locale;
    protected WebLocale displayLocale;
    protected TimeZone timezone;
    protected boolean isDisplayLocaleSet;
    private DateTimeConverter timeConverter;
    protected XMLBuilder xmlBuilder;
    protected WebObjectsFactory factory;
    private boolean dirtyFlag;
    private int key;
    protected WebSessionInfoList ownerList;
    private static final String CLASSNAME = "com.ralrerix.web.objects.WebSessionInfoImpl";
    private Map<String, Long> cacheStateIdMap = new HashMap<String, Long>();
    private StringLookupContainer strLookup = null;

    WebSessionInfoImpl(WebObjectsFactory factory, WebSessionInfoList ownerList)
    {
        this.ownerList = ownerList;
        this.isDisplayLocaleSet = false;
        this.sessionID = "";
        this.login = "";
        this.password = "";
        this.sessionType = 1;
        this.timezone = DEFAULT_TIME_ZONE;
        this.timeConverter = null;
        this.xmlBuilder = null;
        this.factory = factory;
        this.key = 0;
    }

    /**
     * Returns the type of this session.
     * This may be used to decide whether to reuse this session object
     * for multiple users for increased performance and decreased load on the
     * server.
     *
     * @return session type.
     */
    public int getSessionType()
    {
        return this.sessionType;
    }

    protected abstract void createNewSessionID() throws WebObjectsException;

    /**
     * Returns the session ID of this session. If there are no sessions
     * yet, tries to create a new session.
     *
     * @return Session ID (String).
     */
    public String getSessionID() throws WebObjectsException
    {
        // A null or empty ID both count as "no session", and a new one is created lazily on first
        // request.
        if (this.sessionID == null || this.sessionID.length() == 0)
        {
            createNewSessionID();
        }
        return this.sessionID;
    }
    
    /**
     * Returns the session ID of this session. If there are no sessions
     * yet and createIfMissing is true, tries to create a new sessionID.
     *
     * @return Session ID (String).
     */
    public String getSessionID(boolean createIfMissing) throws WebObjectsException
    {
    	// With createIfMissing false this may return an empty string or null, never creating a
    	// session.
    	if(createIfMissing)
    		return getSessionID();
    	return this.sessionID;
    }

    /**
     * Sets the session ID for this session
     */
    public void setSessionID(String sesID)
    {
        this.sessionID = sesID;
        // Setting the ID also resets the number locale from the LCID embedded in the ID, so the ID
        // must carry one.
        setLocaleFromSessionID();
        this.dirtyFlag = true;
    }

    /**
     * Extracts the LCID piece from the session ID and sets
     * it as the numberLocale
     */
    private void setLocaleFromSessionID()
    {
        // The LCID is taken as everything after the last colon. An ID with no colon parses the
        // whole string, and a non-numeric tail throws NumberFormatException.
        int lcidStart = sessionID.lastIndexOf(':');
        int lcid = Integer.parseInt(sessionID.substring(lcidStart + 1));
        getNumberWebLocale().setLocale(LocaleInfo.getInstance(lcid)
                .getLocale());
    }

    /**
     * Returns the LCID for this session
     *
     * @return the LCID of the session
     */
    public int getLocaleID()
    {
        return ErrorMsgLib.convertJavaLocaleToLCID(this.getLocale());
    }

    /**
     * Set the locale for this session
     *
     * @param lcid LCID specifying the Locale
     */
    public void setLocaleID(int lcid)
    {
        this.setLocale(ErrorMsgLib.convertLCIDToJavaLocale(lcid));
    }
    
    /**
     * Returns the WebLocale information with Locale and custom pattern info.
     * can be used in webobjects and jsp 
     * @return the WebLocale of the session
     */ 
    public WebLocale getNumberWebLocale()
    {
        if(locale == null)
        {   
            locale = WebLocalizationFactory.getInstance().createWebLocale();
        }       
        return locale;
    }

    /**
     * Returns the WebLocale information with Locale and custom pattern info.
     * used to set display options for DateFormat and MessageFormat 
     * @return the DisplayWebLocale of the session
     */ 
    public WebLocale getDisplayWebLocale()
    {
        if(displayLocale == null)
        {
            displayLocale = WebLocalizationFactory.getInstance().createWebLocale();
        }
        return displayLocale;
    }

    
    /**
     * Returns the locale of this session
     *
     * @return the locale of the session
     */
    public Locale getLocale()
    {
        if (getNumberWebLocale().getLocale() == null)
            return Locale.getDefault();
        else
            return getNumberWebLocale().getLocale();
    }

    /**
     * Sets the locale of this session
     *
     * @param locale The locale to set
     */
    public void setLocale(Locale locale)
    {
        getNumberWebLocale().setLocale(locale);
        // The cached converter is dropped so the next getDateTimeConverter call builds one for the
        // new locale.
        this.timeConverter = null;

        this.dirtyFlag = true;
        // The display locale follows the number locale until setDisplayLocale has been called
        // explicitly.
        if(!isDisplayLocaleSet)
        {
           getDisplayWebLocale().setLocale(locale);
        }
    }

    /**
     * Returns the timezone ID (such as "GMT-7:00") for this session
     *
     * @return the timezone of the session
     */
    public String getTimeZoneID()
    {
        return this.timezone.getID();
    }

    /**
     * Sets the timezone for this session.
     *
     * @param timezoneID the timezone ID, as defined by the java.util.TimeZone
     *            class, such as "GMT-7:00"
     */
    public void setTimeZoneID(String timezoneID)
    {
        this.setTimeZone(TimeZone.getTimeZone(timezoneID));
    }

    /**
     * Returns the timezone of this session
     *
     * @return the timezone of the session
     */
    public TimeZone getTimeZone()
    {
        return this.timezone;
    }

    TimeZone getTimeZoneImpl()
    {
        // fall back to the default timezone if none is set
        if (this.timezone == null)
        {
            this.timezone = TimeZone.getDefault();
        }
        return this.timezone;
    }

    /**
     * Sets the timezone for this session
     *
     * @param timezone The timezone to set
     */
    public void setTimeZone(TimeZone timezone)
    {
        // The check is by reference, so an equal but distinct TimeZone instance still marks the
        // session dirty and resets the converter.
        if (timezone != this.timezone)
        {
            this.timezone = timezone;
            this.timeConverter = null;
            this.dirtyFlag = true;
        }
    }

    /**
     * Gets the DateTimeConverter to use with this session.
     *
     * @return a DateTimeConverter object
     */
    protected DateTimeConverter getDateTimeConverter()
    {
        // If we don't have a valid DateTimeConverter, create one
        if (timeConverter == null)
        {
            timeConverter = new DateTimeConverter();
        }

        // Check if the locale is correct
        if (timeConverter.getLocaleID() != this.getLocaleID())
            timeConverter.setLocaleID(this.getLocaleID());

        // Check if the timezone is correct
        if (StringUtils.isNotEqual(timeConverter.getTimeZoneID(), this.getTimeZoneID()))
            timeConverter.setTimeZoneID(this.getTimeZoneID());

        return timeConverter;
    }

    /**
     * Gets the login associated with this session.
     *
     * @return a String representing the login.
     */
    public String getLogin()
    {
        return login;
    }

    /**
     * Sets the login associated with the session.
     *
     * @param login a String representing the login.
     */
    public void setLogin(String login)
    {
        this.login = login;
        // Changing credentials invalidates the current session ID and cache state ids, so the next
        // getSessionID call creates a new session.
        clearSession();
    }

    /**
     * Sets the password associated with the session.
     *
     * @param pwd a String representing the password.
     * @see #getLogin()
     */
    public void setPassword(String pwd)
    {
        this.password = pwd;
        clearSession();
    }
    
    /**
     * Gets the password associated with this session
     *
     * @return A string representing the password
     */
    public String getPassword()
    {
    	return password;
    }

    /**
     * Returns information about the logged in user.
     * @return information about the logged in user.
     */
    public abstract WebObjectInfo getUserInfo() throws WebObjectsException;

    /**
     * Changes the password associated with this Project.
     * @param newPwd New password.
     * @throws WebObjectsException
     */
    public abstract void changePassword(String newPwd)
            throws WebObjectsException;

    /**
     * Changes the password on the Project Source.
     * @param oldPwd Old password.
     * @param newPwd New password.
     * @throws WebObjectsException
     */
    public abstract void changePassword(String oldPwd, String newPwd)
            throws WebObjectsException;

    /**
     * Gets a flag indicating whether this session list can change the user password associated (its on Project source level).
     * @return True if the session info pool contain passwords,
     * false otherwise.
     */
    public abstract boolean canChangePassword();

    /**
     * Closes the session.
     */
    public void closeSession() throws WebObjectsException
    {
    	//ensure to call onHintClose on all registered caches
    	cleanupCaches(cacheStateIdMap.keySet().iterator(), this);
    	WebIServerSessionProxyFactory.cleanupCacheProxies (this);
    }

    /**
     * Ensure all caches are cleaned up for this session 
     * (could be caches for this session type, or report, etc)
     */
    static void cleanupCaches(Iterator<String> cacheNames, CacheHint hint)
    {
    	while (cacheNames.hasNext())
    	{
    		String userCacheName = cacheNames.next();
    		// Caches that are no longer registered are skipped, and a registered name that yields
    		// null is ignored as well.
    		if (CacheRegistry.getInstance().isCacheAvailable(userCacheName))
    		{
    			Cache cache = CacheRegistry.getInstance().getCache(
    					userCacheName);
    			if (cache != null)
    				cache.onHintClose(hint);
    		}
    	}
    }

    /**
     * Serializes the object as a String.
     * @return Serialized String.
     */
    public String saveState()
    {
        return saveState(1, false);
    }
    
    /**
     * Serializes the object as a String.
     * @param saveMode The save mode.
     * @return Serialized String.
     */
    public String saveState(int saveMode)
    {
        return saveState(saveMode, false);
    }

    /**
     * Serializes the object as a String.
     * @param isLongForm The String includes the runtime objects.
     * @return Serialized String.
     */
    public String saveState(boolean isLongForm)
    {
        return saveState(1, isLongForm);
    }


    /**
     * Serializes the object as a String.
     * @param saveMode The save mode.
     * @param isLongForm The String includes the runtime objects.
     * @return Serialized String.
     */
    public String saveState(int saveMode, boolean isLongForm)
    {
        // The layout is the save mode first, then the session fields, so
        // restoreInternalState(String) can read the mode back before the rest.
        FlatStateSerializer cache = new FlatStateSerializer();
        cache.addInt(saveMode);
        saveSessionState(cache, saveMode, null);
        return cache.getState();
    }

    protected abstract void fillSpecificInfo(FlatStateSerializer cache,
            int saveMode, WebIServerSessionListImpl.StateStringTable stringTable);

    /**
     * Creates a new instance of the derived class
     */
    protected abstract WebSessionInfoImpl createSessionObject();

    /**
     * Copies the state information from one WebSessionInfoImpl object to
     * another.
     *
     * @param from the object to copy from.
     * @param to the object to copy to.
     */
    protected void copySession(WebSessionInfoImpl from, WebSessionInfoImpl to)
    {
        to.locale = from.locale;
        to.login = from.login;
        to.password = from.password;
        to.sessionID = from.sessionID;
        to.sessionType = from.sessionType;
        to.xmlBuilder = from.xmlBuilder;
        // The state-id map is copied, so the two sessions do not share later updates; the locale
        // objects and the XML builder are shared by reference.
        to.cacheStateIdMap =  new HashMap(from.cacheStateIdMap);
        to.timezone = from.timezone;
        to.timeConverter = from.timeConverter;
        to.displayLocale = from.displayLocale;
        to.isDisplayLocaleSet = from.isDisplayLocaleSet;
        to.key = from.key;
        to.strLookup = from.strLookup;
    }

    /**
     * Sets the state of the object from a string.
     *
     */
    public boolean restoreState(String sessionXMLInfo)
    {
        boolean isRestored = true;

        // The state is parsed into a new object first and copied over only on success, so a failed
        // restore leaves this session unchanged.
        WebSessionInfoImpl newSession = createSessionObject();

        try
        {
            newSession.restoreInternalState(sessionXMLInfo);

            copySession(newSession, this);

            // A freshly restored session matches its saved form, so it starts clean.
            this.dirtyFlag = false;
        }
        catch (NoSuchElementException ex)
        {
            // The passed tokenizer could more tokens than what the list
            // actually need.
            // Log this event at the warning level.
            Log.logger.logp(Level.WARNING, CLASSNAME, "restoreState",
                    "The tokenizer could find all the " +
                    "tokens expected during restoring state",
                    ex);

            isRestored = false;
        }
        catch (Exception ex)
        {
            // Log this event at the warning level.
            Log.logger.logp(Level.WARNING, CLASSNAME, "restoreState",
                    "Error in parsing state xml",
                    ex);

            isRestored = false;
        }

        return isRestored;
    }

    private void restoreCacheUpdateCounts(String cacheIds)
    {
        StringTokenizer tok = new StringTokenizer(cacheIds, "_"); //$NON-NLS-1$

        String key = "", value = "";
        while (tok.hasMoreTokens())
        {
            key = tok.nextToken();
            // The ids come in key/value pairs separated by "_". An odd token count makes the
            // second nextToken throw NoSuchElementException, which restoreState reports as a
            // failed restore. A key containing "_" would break the pairing, e.g. "a_b_5" reads as
            // key "a", value "b" and fails to parse.
            value = tok.nextToken();
            if ((key != null) && (value != null))
                cacheStateIdMap.put(key, Long.parseLong(value));
        }
    }

    public void saveState(StringBuffer strBuf, int mode)
            throws UnsupportedOperationException
    {
        throw new UnsupportedOperationException(
                "saveState(StringBuffer, int) currently is not supported in WebSessionInfoImpl");
    }

    public void saveState(StringBuffer strBuf, int mode, int index)
            throws UnsupportedOperationException
    {
        throw new UnsupportedOperationException(
                "saveState(StringBuffer, int, int) currently is not supported " +
                        "in WebSessionInfoImpl");
    }

    public boolean restoreState(SAXSupport ss, String namespaceURI,
            String localName, String qName, Attributes attrib)
    {
        // This restore path never restores anything and always reports false.
        boolean retVal = false;

        return retVal;
    }

    /**
     * Returns the instance of WebObjectsFactory associated with this object
     *
     * @return WebObjectsFactory
     */
    public WebObjectsFactory getFactory()
    {
        return this.factory;
    }

    /**
     * Returns the Update Count of the cache with the specified ID.
     *
     * @param cacheName
     * @return long Update Count
     */
    public Long getCacheStateId(String cacheName)
    {
        return (Long) cacheStateIdMap.get(cacheName);
    }

    /**
     * Sets the Update Count for the cache with the specified ID.
     *
     * @param cacheName
     * @param cacheEntryStateId
     */
    public void setCacheStateId(String cacheName, Long cacheEntryStateId)
    {
        cacheStateIdMap.put(cacheName, cacheEntryStateId);
        this.dirtyFlag = true;
    }

    /**
     * Clears the internal information for this session
     */
    protected void clearSession()
    {
        this.sessionID = "";
        cacheStateIdMap.clear();
        this.dirtyFlag = true;
    }

    public boolean isDirty()
    {
        return this.dirtyFlag;
    }

    public void setDirty(boolean dirty)
    {
        this.dirtyFlag = dirty;
    }

    public String toString()
    {
        return super.toString() + "\n Ses. ID " + sessionID + "\n Login   " +
                login + "\n Locale  " + getLocaleID();
    }

    /**
     * Returns the Display Locale for this session
     *
     * @return the DisplayWebLocale of the session
     */
    public Locale getDisplayLocale()
    {
        if(displayLocale == null)
        {
            return Locale.getDefault();
        }
        else
        {   
            return displayLocale.getLocale();
        }
    }

    /**
     * Sets the DisplayWebLocale of this session
     *
     * @param locale The locale to set
     */
    public void setDisplayLocale(Locale locale)
    {
        if(!StringUtils.isEqual(locale, getDisplayWebLocale().getLocale()))
        {
            getDisplayWebLocale().setLocale(locale);        
            this.isDisplayLocaleSet = true;
        }
    }
    
    public String getKey()
    {
    	return String.valueOf(this.key);
    }
    
    void setKey(int key)
    {
    	this.key = key;
    }

    /**
     * @return the ownerList
     */
    public WebSessionInfoList getSessionList()
    {
        return this.ownerList;
    }

    protected void saveSessionState(FlatStateSerializer cache, int saveMode,
            WebIServerSessionListImpl.StateStringTable stringTable)
    {
        IDSSXMLEncryptor encrypt = DSSXMLClassFactory.getEncryptorInstance();
        //add the sessionID
        if(sessionID != null && sessionID.length()>0)
            cache.addStr(encrypt.Encrypt(WebUtils.getSearchCookie(), sessionID, EnumCipher.getBestSupported().getVersion()));
        else 
        {
            // special case where there is no sessionid but the locale has been set
            // On restore then, create the session using this locale.
            cache.addStr("e");  //$NON-NLS-1$
            if(locale == null)
                cache.addStr(null);
            else
                cache.addStr(String.valueOf(this.getLocaleID()));
        }
        //add the display locale if set
        if(getDisplayWebLocale().getLocale() == null)
            cache.addStr(null);
        else
            cache.addStr(String.valueOf(LocaleInfo.getInstance(getDisplayWebLocale().getLocale()).getLocaleID()));
        // add whether explicitly set this value
        cache.addBoolean(this.isDisplayLocaleSet);
        // add session key
        cache.addInt(this.key);
        // add time zone info
        addCachableField(cache, getTimeZoneImpl().getID(), stringTable);
        // Mode -1 writes the "e" marker in place of the cache state ids.
        if (saveMode==-1){
            cache.addStr("e"); //$NON-NLS-1$
        }else{
            StringBuilder strBuf = new StringBuilder();
            // add cache update counts
            Iterator it = cacheStateIdMap.entrySet().iterator();
            String key;
            Long value;

            // An empty map writes "e". Otherwise the entries are written as one string, e.g. {r=3,
            // d=7} becomes "r_3_d_7", in map iteration order.
            if (it.hasNext())
            {
                Map.Entry entry = (Map.Entry) it.next();
                key = (String) entry.getKey();
                value = (Long) entry.getValue();
                strBuf.append(key + "_" + value.toString()); //$NON-NLS-1$
            }
            else
            {
                cache.addStr("e"); //$NON-NLS-2$
            }
            while (it.hasNext())
            {
                Map.Entry entry = (Map.Entry) it.next();
                key = (String) entry.getKey();
                value = (Long) entry.getValue();
                strBuf.append("_" + key + "_" + value.toString()); //$NON-NLS-1$
            }
            if (strBuf.length() > 0)
            {
                cache.addStr(strBuf.toString());
            }
        }
        // Only mode 2 writes the encrypted login and password; restoreInternalState reads them
        // only in that mode, so both sides must agree on the mode.
        if(saveMode == 2) {
            addCachableField(cache, encrypt.Encrypt(WebUtils.getSearchCookie(), login, EnumCipher.getBestSupported().getVersion()), stringTable);
            addCachableField(cache, encrypt.Encrypt(WebUtils.getSearchCookie(), password, EnumCipher.getBestSupported().getVersion()), stringTable);
        }
        // This is the pure virtual method. Implemented by child classes.
        fillSpecificInfo(cache, saveMode, stringTable);
    }

    protected boolean restoreSessionFromListState(FlatStateTokenizer st, int saveMode, boolean useStringTable)
    {
        boolean isRestored = true;
        // Create a new session info object
        WebSessionInfoImpl newSession = createSessionObject();

        try
        {
            // Fill the newSession object with string information
            newSession.restoreInternalState(st, saveMode, useStringTable);
            copySession(newSession, this);
            this.dirtyFlag = false;
        }
        catch (NoSuchElementException ex)
        {
            // The passed tokenizer could more tokens than what the list
            // actually need.
            // Log this event at the warning level.
            Log.logger.logp(Level.WARNING, CLASSNAME, "restoreSessionFromListState",
                    "The tokenizer could find all the " +
                    "tokens expected during restoring state",
                    ex);

            isRestored = false;
        }
        catch (Exception ex)
        {
            // Log this event at the warning level.
            Log.logger.logp(Level.WARNING, CLASSNAME, "restoreSessionFromListState",
                    "Error in parsing state",
                    ex);

            isRestored = false;
        }
        return isRestored;
    }
    
    protected void restoreInternalState(String state)
    {
        FlatStateTokenizer cache = new FlatStateTokenizer(state);
        int savemode = cache.nextInt();
        restoreInternalState(cache, savemode, false);
    }

    /**
     * Restores the internal state information of a WebSessionInfoImpl object from
     * a FlatStateTokenizer object.
     *
     * @param cache The information contained in the object. An object of any type
     * {@link WebSessionInfoImpl} should return an object containing it's
     * internal state information.
     */
    protected boolean restoreInternalState(FlatStateTokenizer cache, int mode, boolean useStringTable)
    {
        if(useStringTable){
            strLookup = new StringLookupContainer();
        }
        IDSSXMLEncryptor encrypt = DSSXMLClassFactory.getEncryptorInstance();
        // Fields are read in exactly the order saveSessionState writes them; reordering either
        // side shifts every later token.
        String s = cache.nextStr();
        sessionID = s;
        // A null or empty token leaves the ID as read and does not read the locale token that
        // follows "e".
        if (sessionID != null && sessionID.length()>0)
        {
            // special case: no session ID was saved, only the locale
            if ("e".equals(sessionID))   //$NON-NLS-1$
            {
                sessionID = "";
                s = cache.nextStr();
                if (s != null)
                {
                    getNumberWebLocale().setLocale(LocaleInfo.getInstance(Integer.parseInt(s))
                        .getLocale());
                }
            }
            else
            {
                sessionID = encrypt.Decrypt(WebUtils.getSearchCookie(), sessionID);
                setLocaleFromSessionID();
            }
        }

        //display locale
        s = cache.nextStr();
        if (s != null)
        {
            getDisplayWebLocale().setLocale(LocaleInfo.getInstance(
                Integer.parseInt(s)).getLocale());
        }

        // whether the display locale was set explicitly
        this.isDisplayLocaleSet = cache.nextBoolean();
        // session key
        this.key = cache.nextInt();
        if(useStringTable){
            // With a string table only the key is kept here; the zone, login and password stay
            // unresolved until resolveCachedStrings is called.
            strLookup.timezoneKey = cache.nextInt();
        }
        else{
            this.timezone = TimeZone.getTimeZone(cache.nextStr());
        }
        s = cache.nextStr();
        // Only a non-blank value other than the "e" marker holds cache state ids.
        if ((s != null) && (s.trim().length() > 0))
        {
            if (!s.equals("e"))  //$NON-NLS-1$
            {
                restoreCacheUpdateCounts(s);
            }
        }
        if(mode == 2) {
        	if(useStringTable){
        		strLookup.loginKey = cache.nextInt();
        	}
        	else{
        		s = cache.nextStr();
	            // An empty or null value keeps the current login instead of decrypting it.
	            if (s!=null && s.length()>0) { 
	            	login = encrypt.Decrypt(WebUtils.getSearchCookie(), s);
	            }
            }
        	if(useStringTable){
        		strLookup.passwordKey = cache.nextInt();
        	}
        	else{
        		s = cache.nextStr();
	            if (s!=null && s.length()>0) {
	            	password = encrypt.Decrypt(WebUtils.getSearchCookie(), s);
	            }
            }
        }
        restoreSpecificInfo(cache, mode, useStringTable);
        return true;
    }

    /**
     * Resolves any strings using the passed StateStringTable
     * @param strTable
     */
    protected void resolveCachedStrings(WebIServerSessionListImpl.StateStringTable strTable)
	{
    	if (strLookup != null)
    	{
			IDSSXMLEncryptor encrypt = DSSXMLClassFactory.getEncryptorInstance();
			// A key of -1 means the field was read directly from the state, so the value already
			// set is kept.
			if (strLookup.timezoneKey >= 0)
				timezone = TimeZone.getTimeZone(strTable.get(strLookup.timezoneKey));
			if (strLookup.loginKey >= 0)
				login = encrypt.Decrypt(WebUtils.getSearchCookie(), strTable.get(strLookup.loginKey));
			if (strLookup.passwordKey >= 0)
				password = encrypt.Decrypt(WebUtils.getSearchCookie(), strTable.get(strLookup.passwordKey));
			// The lookup is dropped after resolving, so a second call does nothing.
			strLookup = null;
    	}
	}

    /**
     * Called when a cache is closed; nothing to do here.
     */
    void onHintClose(Cache cache)
	{
	}
    
    /**
     * Clears the reference to the owner list
     */
    void clearOwnerList()
	{
		this.ownerList = null;
	}

    protected abstract void restoreSpecificInfo(FlatStateTokenizer cache, int saveMode, boolean useStringTable);

    /**
     * The string-table form must be mirrored when restoring, with useStringTable true, or the int
     * keys would be read as strings.
     */
    protected void addCachableField(FlatStateSerializer cache, String value, WebIServerSessionListImpl.StateStringTable stringTable)
    {
        if(stringTable != null)
        {
            // if there is a lookup table, get the lookup key
            cache.addInt(stringTable.addValue(value));
        }
        else
        {
            // otherwise, just store the string
            cache.addStr(value);
        }
    }

	private static class StringLookupContainer
	{
		/**
		 * -1 marks a key as not read; resolveCachedStrings only resolves keys of 0 or more.
		 */
		int timezoneKey = -1;
		int loginKey = -1;
		int passwordKey = -1;
	}
}
