package com.ralrerix.web.objects;

import com.ralrerix.utils.DateTimeConverter;
import com.ralrerix.utils.JsonWebTokenPayLoad;
import com.ralrerix.utils.JsonWebTokenUtils;
import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.WebUtilsException;
import com.ralrerix.utils.cache.Cache;
import com.ralrerix.utils.cache.CacheHint;
import com.ralrerix.utils.cache.CacheRegistry;
import com.ralrerix.utils.encryptedobject.EncryptedObject;
import com.ralrerix.utils.encryptedobject.EncryptedObjectException;
import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.localization.LocaleInfo;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.web.objects.localization.WebLocale;
import com.ralrerix.web.objects.localization.WebLocalizationFactory;
import com.ralrerix.webapi.ACMSessionIdResolver;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.EnumCipher;
import com.ralrerix.webapi.IDSSXMLEncryptor;
import com.ralrerix.webapi.IDSSXMLSessionId;
import com.ralrerix.webapi.MSTRWebAPIException;

import io.jsonwebtoken.ExpiredJwtException;
import io.jsonwebtoken.SignatureException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.TimeZone;

import org.xml.sax.Attributes;

abstract class WebSessionInfoImpl implements WebSessionInfo {
	protected int sessionType;
	protected IDSSXMLSessionId mSessionId;
	protected IDSSXMLSessionId.IMasterSessionId masterSessionId;
	protected String login;
	protected EncryptedObject<String> password;
	protected WebLocale locale;
	protected WebLocale displayLocale;
	protected java.util.TimeZone timezone;
	protected boolean isDisplayLocaleSet;
	private DateTimeConverter timeConverter;
	protected XMLBuilder xmlBuilder;
	protected WebObjectsFactory factory;
	private boolean dirtyFlag;
	private int key;
	protected boolean isRestoredFromIdToken;
	protected boolean isRestoredFromSessionRecovery;
	protected boolean passwordChangedForCurrentUser = false;
	private static final String JWT_SESSION_STATE_FIELD = "st";

	protected WebSessionInfoList ownerList;
	
	private static final String CLASSNAME  =  WebSessionInfoImpl.class.getName();
	protected static EncryptedObject<String> EMPTY_P = null;

	static {
		try {
			setEmptyPassword();
		} catch (EncryptedObjectException e) {
			Log.logger.logp(Level.SEVERE, CLASSNAME, "WebSessionInfoImpl", "Error in Encrypting Password", e);
		}
	}
	
	private Map<String, Long> cacheStateIdMap = new HashMap<String, Long>();
	private StringLookupContainer strLookup = null;

	WebSessionInfoImpl(WebObjectsFactory f, WebSessionInfoList ownerList) {
		super();
		this.ownerList = ownerList;
		isDisplayLocaleSet = false;
		mSessionId = null;
		login = "";

		try {
			setEmptyPassword();
		} catch (EncryptedObjectException e) {
			Log.logger.logp(Level.SEVERE, CLASSNAME, "WebSessionInfoImpl", "Error in Encrypting Password", e);
			throw new MSTRUncheckedException(e);
		}
		
		password = EMPTY_P;
		sessionType = 1;
		timezone = DEFAULT_TIME_ZONE;
		timeConverter = null;
		xmlBuilder = null;
		this.factory = f;
		key = 0;
	}

	/**
	 * Creates the default EMPTY_P before setting password.
	 *
	 * @throws EncryptedObjectException
	 */
	private static synchronized void setEmptyPassword() throws EncryptedObjectException {
		if (EMPTY_P == null) {
			EMPTY_P = new EncryptedObject<String>("");
		}
	}

	/**
	 * Obtain the type of session that was created by this WebSessionInfoBase instances
	 *
	 * @return the type of session associated to this instance
	 */
	public int getSessionType() {
		return this.sessionType;
	}

	protected abstract void createNewSessionID() throws WebObjectsException;


	/**
	 * @return the session ID of this session info; a new session ID is
	 *         created first if none is set
	 * @throws WebObjectsException
	 */
	public String getSessionID() throws WebObjectsException {
		// Lazily creates a session ID through the subclass, so this call may contact the server.
		if (null == this.mSessionId) {
			createNewSessionID();
		}
		return this.mSessionId.getAugmentedSessionId();
	}
	
	@Override
	public String getSessionID(boolean create) throws WebObjectsException {
		if (create)
			return getSessionID();
		else
			return this.mSessionId == null ? "" : this.mSessionId.getAugmentedSessionId();
	}

	@Override
	public int getRememberMeTimeout() {
		return ACMSessionIdResolver.getInstance().getRememberMeTimeoutByMasterSessionId(masterSessionId);
	}

	@Override
	public String getRememberMeToken() {
		return ACMSessionIdResolver.getInstance().getRememberMeTokenByMasterSessionId(masterSessionId);
	}
	
	@Override
	public String getMasterSessionIdByRememberMeToken(String rememberMeToken) {
		IDSSXMLSessionId.IMasterSessionId sessionId = ACMSessionIdResolver.getInstance()
				.getMasterSessionIdByRememberMeToken(rememberMeToken);
		return sessionId != null ? sessionId.getAugmentedSessionId() : null;
	}

	@Override
	public String updateRememberMeToken(String token, String sessionId) {
		return ACMSessionIdResolver.getInstance().updateRememberMeToken(token, sessionId);
	}	
	
	/**
	 * Sets the session ID.
	 * 
	 * @param pSessionID	- the new value for the session ID
	 */
	public void setSessionID(String pSessionID) {
		// An ID that cannot be parsed leaves mSessionId null rather than failing. The master
		// session ID is looked up only the first time a master ID is set.
		try {
			this.mSessionId = IDSSXMLSessionId.Factory.CreateSessionId(pSessionID);
			if( this.mSessionId instanceof IDSSXMLSessionId.IMasterSessionId && masterSessionId == null) {
				this.masterSessionId = ACMSessionIdResolver.getInstance().getMasterSessionId(this.mSessionId.getAugmentedSessionId());
			}
		} catch (MSTRWebAPIException e) {
			this.mSessionId = null;
		}
		// The session ID may carry a locale, and that locale overrides the number locale.
		setLocaleFromSessionID();
		dirtyFlag = true;
	}
	
	private void setLocaleFromSessionID() {
		if(null != this.mSessionId) {
			try {
				int localeId = this.mSessionId.getLocale();
				LocaleInfo info = LocaleInfo.getInstance(localeId);
				getNumberWebLocale().setLocale(info.getLocale());
			} catch (MSTRWebAPIException e) {
				Log.logger.logp(Level.SEVERE, StringUtils.getCurrentClassName(), StringUtils.getCurrentMethodName(), "EXCEPTION", e);
			}
		}
	}

	/**
	 * Returns the locale ID for this session info
	 * 
	 * @return the locale ID
	 */
	public int getLocaleID() {
		return ErrorMsgLib.convertJavaLocaleToLCID(getLocale());
	}

	/**
	 * Sets the locale ID for this session info.
	 * 
	 * @param pLocaleID - the new locale ID
	 */
	public void setLocaleID(int pLocaleID) {
		setLocale(ErrorMsgLib.convertLCIDToJavaLocale(pLocaleID));
	}

	public WebLocale getNumberWebLocale() 
	{
		if ( locale == null )
		    locale = WebLocalizationFactory.getInstance().createWebLocale();
		
		return locale;
	}
	
	public WebLocale getDisplayWebLocale() 
	{
		if ( null == displayLocale )
		    displayLocale = WebLocalizationFactory.getInstance().createWebLocale();
		
		return displayLocale;
	}
	
	/**
	 * Returns the locale of this session info, or the default locale if none is set
	 * 
	 * @return the locale
	 */
	public Locale getLocale() {
		if(getNumberWebLocale().getLocale() == null) 
		    return Locale.getDefault();
		else {
			return getNumberWebLocale().getLocale();
		}
	}

    /**
     * Sets the locale 
     * 
     * @param pLocale - the new locale
     */
    public void setLocale(Locale pLocale) {
    // Resetting timeConverter makes the next getDateTimeConverter call build a new converter for
    // the new locale.
    getNumberWebLocale().setLocale(pLocale);

        timeConverter = null;
        dirtyFlag = true;
        
        // The display locale follows the number locale until setDisplayLocale has set it
        // explicitly.
        if (!isDisplayLocaleSet)
        	getDisplayWebLocale().setLocale(pLocale);
    }
	
	/**
	 * Returns the time zone ID for this session info 
	 * 
	 * @return the time zone ID
	 */
	public String getTimeZoneID() {
		return timezone.getID();
	}

	/**
	 * Sets the time zone ID for this session info
	 * 
	 * @param pTimeZone - the new time zone ID
	 */
	public void setTimeZoneID(String pTimeZone) {
		setTimeZone(java.util.TimeZone.getTimeZone(pTimeZone));
	}

	/**
	 * Returns the time zone of this session info
	 * 
	 * @return the time zone
	 */
	public TimeZone getTimeZone() {
		return timezone;
	}
	
	/**
	 * Returns the time zone of this session info, setting it to the default
	 * time zone if none is set
	 * 
	 * @return the time zone
	 */
	TimeZone getTimeZoneImpl() {
		if (timezone == null)
    		timezone = TimeZone.getDefault();
		return timezone;
	}

	/**
	 * Sets the time zone for this session info
	 * 
	 * @param pTimeZone - the new time zone
	 */
	public void setTimeZone(java.util.TimeZone pTimeZone) {
		// Compared by reference. An equal but different TimeZone instance still resets the
		// converter and marks the object dirty.
		if (pTimeZone != timezone) {
			timezone = pTimeZone;
			timeConverter = null;
			dirtyFlag = true;
		}
	}

	/**
	 * Reuses one converter and resyncs its locale and time zone on each call, so changes made
	 * through direct field writes are picked up too.
	 */
	protected DateTimeConverter getDateTimeConverter() {
		if (timeConverter == null)
			timeConverter = new DateTimeConverter();

		if (timeConverter.getLocaleID() != getLocaleID())
			timeConverter.setLocaleID(getLocaleID());

		if (StringUtils.isNotEqual(timeConverter.getTimeZoneID(), getTimeZoneID()))
			timeConverter.setTimeZoneID(getTimeZoneID());

		return timeConverter;
	}
	
	/**
	 * Returns the login name for this session info
	 * 
	 * @return the login name
	 */
	public String getLogin() {
		return login;
	}

	/**
	 * Sets the login name for this session info
	 * 
	 * @param pLogin - the new loginname
	 */
	public void setLogin(String pLogin) {
		login = pLogin;
		// Changing the login invalidates the current session ID and cache state IDs, since they
		// belong to the old credentials.
		clearSession();
	}

	/**
	 * Sets the password of this session info.
	 * 
	 * @param pPassword - the new password
	 */
	public void setPassword(String pPassword) {
		try {
			password = new EncryptedObject<String>(pPassword);
		} catch (EncryptedObjectException e) {
			Log.logger.logp(Level.SEVERE, CLASSNAME, "setPassword", "Error in Encrypting Password", e);
			throw new MSTRUncheckedException(e);
		} finally {
			// Runs in finally, so the session is cleared even when encrypting the new password
			// fails.
			clearSession();			
		}
	}
	
    /**
     * Returns the password for this session info
     * 
     * @return the password
     */
    @Deprecated
    public String getPassword() {
        // Returns "" when no password is set. A decrypt failure is rethrown unchecked.
        String password = "";
        try {
            if (this.password != null) {
                password =  this.password.getObject();
            }
        } catch (EncryptedObjectException e) {
            Log.logger.logp(Level.SEVERE, CLASSNAME, "getPassword", "Error in Decrypting Password", e);
            throw new MSTRUncheckedException(e);
        }
		return password;
	}

	/**
	 * Returns a object containing the current user information.
	 * 
	 * @return WebObjectInfo object.
	 * @throws WebObjectsException
	 */
	public abstract WebObjectInfo getUserInfo() throws WebObjectsException;

	public abstract void changePassword(String newPassword) throws WebObjectsException;
    
	public abstract void changePassword(String oldPassword, String newPassword) throws WebObjectsException;

    public abstract boolean canChangePassword();
    
    /**
	 * Call this method when you are done with this session info. This will allow the system to clean up
     * any resources used by this session info.
     * 
     * @throws WebObjectsException
	 */
	public void closeSession() throws WebObjectsException {
		// Notifies every cache this session has a state ID for that the session is closing, then
		// drops its proxies.
		Iterator<String> cacheStateIterator = cacheStateIdMap.keySet().iterator();
		cleanupCaches(cacheStateIterator, this);
		
		WebIServerSessionProxyFactory.cleanupCacheProxies(this);
	}
	
	/**
	 * Static helper that notifies each available cache that the hint is closed.
	 * 
	 * @param cacheNameIterator Iterator over cache names to be cleaned.
	 * @param hint CacheHint to pass to the cache
	 */
	static void cleanupCaches(Iterator<String> cacheNameIterator, CacheHint hint){
		String cacheName;
		while(cacheNameIterator.hasNext()) {
			cacheName = cacheNameIterator.next();
			// A name with no registered cache is skipped silently.
			if(CacheRegistry.getInstance().isCacheAvailable(cacheName)) {
				Cache cache = CacheRegistry.getInstance().getCache(cacheName);
				if (cache !=null)
					cache.onHintClose(hint);
			}
		}
	}

	/**
	 * Generate a serialized version of the session state of this session info
	 * 
	 * @return a serialized version of this session info's state
	 */
	public String saveState() {
		return saveState(1, false);
	}

	/**
	 * Generate a serialized version of the session state of this session info
	 * 
	 * @param pSaveFlag the type of state information to serialize (refer to WebObjectsConstants for available types)
	 *            
	 * @return a serialized version of this session info's state
	 */
	public String saveState(int pSaveFlag) {
		return saveState(pSaveFlag, false);
	}
	
	/**
	 * Generate a serialized version of the session state of this session info
	 * 
	 * @param pSkipCache passed on to saveState(int, boolean)
	 *            
	 * @return a serialized version of this session info's state
	 */
	public String saveState(boolean pSkipCache) {
		return saveState(1, pSkipCache);
	}
	
	/**
	 * Generate a serialized version of the session state of this session info
	 * 
	 * @param saveFlag the type of state information to serialize (refer to WebObjectsConstants for available types)
	 * @param skipCache not used by this implementation
	 * @return a serialized version of this session info's state
	 */
	public String saveState(int saveFlag, boolean skipCache) {
		// The flag is written first because restoreInternalState reads it before any other field.
		FlatStateSerializer stateSerializer = new FlatStateSerializer();
		stateSerializer.addInt(saveFlag);
		saveSessionState(stateSerializer, saveFlag, null);
		return stateSerializer.getState();
	}

	protected abstract void fillSpecificInfo(FlatStateSerializer stateSerializer, int saveFlag,
			WebIServerSessionListImpl.StateStringTable strTable);

	protected abstract WebSessionInfoImpl createSessionObject();

	/**
	 * Shallow copy of the session fields, except cacheStateIdMap, which gets its own map so the
	 * two objects do not share later puts or clears. ownerList, factory, masterSessionId and
	 * dirtyFlag are not copied.
	 */
	protected void copySession(WebSessionInfoImpl src, WebSessionInfoImpl dest) {
		dest.locale = src.locale;		
		dest.login = src.login;
		dest.password = src.password;
		dest.mSessionId = src.mSessionId;
		dest.sessionType = src.sessionType;
		dest.xmlBuilder = src.xmlBuilder;
		dest.cacheStateIdMap = new HashMap<String, Long>(src.cacheStateIdMap);
		dest.timezone = src.timezone;
		dest.timeConverter = src.timeConverter;
		dest.displayLocale = src.displayLocale;
		dest.isDisplayLocaleSet = src.isDisplayLocaleSet;
		dest.key = src.key;
		dest.strLookup = src.strLookup;
		dest.isRestoredFromIdToken = src.isRestoredFromIdToken;
		dest.isRestoredFromSessionRecovery = src.isRestoredFromSessionRecovery;
		dest.passwordChangedForCurrentUser = src.passwordChangedForCurrentUser;
	}

	/**
	 * Restores the session state from the given string representation, as
	 * produced by saveState().
	 * 
	 * @param pState the state information.
	 * 
	 * @return <b>true</b> if the restore process was successful; <b>false </b> otherwise. 
	 */

	public boolean restoreState(String pState) {
		return restoreSessionState(pState, true);
	}
	
	/**
	 * Restores the session state from the given string representation, as
	 * produced by saveState().
	 * 
	 * @param pState the state information.
	 * @param decrypt decrypt the session ID if true
	 * @return <b>true</b> if the restore process was successful; <b>false </b> otherwise. 
	 */
	public boolean restoreSessionState(String pState, boolean decrypt) {
		return restoreSessionState(pState, decrypt, false);
	}
	
	/**
	 * Restores into a scratch copy and copies back only on success, so a state string that fails
	 * halfway leaves this object as it was. With throwUncheckedException false, every error is
	 * logged and reported as false. With true, runtime errors are rethrown to the caller after
	 * logging, but checked exceptions still just yield false.
	 */
	private boolean restoreSessionState(String pState, boolean decrypt, boolean throwUncheckedException) {
		boolean result = true;
		WebSessionInfoImpl tmpSession = createSessionObject();
		copySession(this, tmpSession);
		try {
			tmpSession.restoreInternalState(pState, decrypt);
			copySession(tmpSession, this); // copy here in case of error. so that
											// we don't mess up the info.
			dirtyFlag = false;
		} catch (RuntimeException ex) {
			result = false;
			if (ex instanceof NoSuchElementException)
				Log.logger.logp(Level.WARNING, CLASSNAME, "restoreState", "The tokenizer couldn't find all the tokens expected during restoring state", ex);
			else
				Log.logger.logp(Level.WARNING, CLASSNAME, "restoreState", "Error restoring session state", ex);
			if (throwUncheckedException)
				throw ex;
		} catch (Exception ex) {
			Log.logger.logp(Level.WARNING, CLASSNAME, "restoreState", "Error in parsing state xml", ex);
			result = false;
		}
		return result;
	}

	/**
	 * Tokens are read in pairs, name then value. An odd number of tokens makes the second
	 * nextToken throw NoSuchElementException, and a non-numeric value throws
	 * NumberFormatException. Both abort the restore, and the caller keeps its previous state.
	 */
	private void restoreCacheUpdateCounts(String cacheUpdateCountString) {
		StringTokenizer tkzr = new StringTokenizer(cacheUpdateCountString, "_");
		String cacheName = "", updateValue = "";
		while (tkzr.hasMoreTokens()) {
			cacheName = tkzr.nextToken();
			updateValue = tkzr.nextToken();
			if (cacheName != null && updateValue != null) {
				this.cacheStateIdMap.put(cacheName, Long.parseLong(updateValue));
			}
		}

	}
	
	public void saveState(StringBuffer state, int pSaveFlag, int pSessionListIndex) throws UnsupportedOperationException {
		throw new UnsupportedOperationException("saveState(StringBuffer, int, int) currently is not supported in WebSessionInfoImpl");
	}

	public void saveState(StringBuffer state, int pSaveFlag) throws UnsupportedOperationException {
		throw new UnsupportedOperationException("saveState(StringBuffer, int) currently is not supported in WebSessionInfoImpl");
	}

	public boolean restoreState(SAXSupport pSAXAPI, String pInfoName, String pNamespace, String pQualifiedName,
			Attributes pAttributes) {
		return false;
	}
	
	public WebObjectsFactory getFactory() {
		return factory;
	}

	public Long getCacheStateId(String cacheName) {
		return cacheStateIdMap.get(cacheName);
	}

	public void setCacheStateId(String cacheName, Long stateId) {
		this.cacheStateIdMap.put(cacheName, stateId);
		dirtyFlag = true;
	}
	
	protected void clearSession(){
		this.mSessionId = null;
		this.cacheStateIdMap.clear();
		dirtyFlag = true;
	}
    
	public boolean isDirty() {
		return this.dirtyFlag;
	}
   
	/**
	 * Marks the object dirty or clean.
	 * @param flag
	 */
	public void setDirty(boolean flag){
		this.dirtyFlag = flag;
	}

	public String toString() {
		return super.toString() + "\n Ses. ID "
				+ (this.mSessionId == null ? "" : this.mSessionId.getAugmentedSessionId()) + "\n Login   " + this.login
				+ "\n Locale  " + this.getLocaleID();
	}

	/**
	 * @return the display locale, or the default locale if none is set
	 */
	public Locale getDisplayLocale() {
		if(null == displayLocale || null == displayLocale.getLocale())
			return Locale.getDefault();
		else
			return displayLocale.getLocale();
	}

	/**
	 * @param newLocale the display locale to set
	 */
	public void setDisplayLocale(Locale newLocale) {
		// Setting the same locale again does not mark the display locale as explicitly set.
		if(!StringUtils.isEqual(newLocale, getDisplayWebLocale().getLocale())) {	
	        getDisplayWebLocale().setLocale(newLocale);
	        isDisplayLocaleSet = true;
		}
	}

	public String getKey() {
		return String.valueOf(key);
	}

	void setKey(int key) {
		this.key = key;
	}
	
	
	
	public boolean isRestoredFromIdToken() {
		return isRestoredFromIdToken;
	}

	public void setRestoredFromIdToken(boolean isRestoredFromIdToken) {
		this.isRestoredFromIdToken = isRestoredFromIdToken;
	}
		

	public boolean isRestoredFromSessionRecovery() {
		return isRestoredFromSessionRecovery;
	}

	public void setRestoredFromSessionRecovery(boolean isRestoredFromSessionRecovery) {
		this.isRestoredFromSessionRecovery = isRestoredFromSessionRecovery;
	}

	public WebSessionInfoList getSessionList() {
		return ownerList;
	}
	
	public String saveSessionState(int saveFlag, boolean encrypt) {
		FlatStateSerializer stateSerializer = new FlatStateSerializer();
		stateSerializer.addInt(saveFlag);
		saveSessionState(stateSerializer, saveFlag, null, encrypt);
		return stateSerializer.getState();
	}

	protected void saveSessionState(FlatStateSerializer stateSerializer, int saveFlag, WebIServerSessionListImpl.StateStringTable strTable){
		saveSessionState(stateSerializer, saveFlag, strTable, true);
	}
	
	/**
	 * Writes the session state fields in a fixed order that restoreInternalState reads back. Login
	 * and password are always encrypted with the search cookie key. The encrypt flag covers only
	 * the session ID.
	 */
	private void saveSessionState(FlatStateSerializer stateSerializer, int saveFlag, WebIServerSessionListImpl.StateStringTable strTable, boolean encrypt){
		 
		IDSSXMLEncryptor encryptor = DSSXMLClassFactory.getEncryptorInstance();

		IDSSXMLSessionId id = null;
		if (null != this.mSessionId) {
			try {
				// A session ID that cannot be resolved is treated like no session ID and is saved
				// as "e".
				id = ACMSessionIdResolver.resolveSessionId(this.mSessionId.getAugmentedSessionId());
			} catch (MSTRWebAPIException e) {
			}
		}

		if (null != id) {
			if (encrypt) {
				stateSerializer.addStr(encryptor.Encrypt(WebUtils.getEncryptionKey(), id.getAugmentedSessionId(),
						EnumCipher.getBestSupported().getVersion()));
			} else {
				stateSerializer.addStr(id.getAugmentedSessionId());
			}
			
			saveIDSSXMLSessionIdTypeToState(stateSerializer, id);			
		} else {
			// set a flag here as sessionID is null.
			stateSerializer.addStr("e");
			// A null locale is written as a null string, so on restore the locale lookup is
			// skipped and the locale is left unset.
			if (locale == null)
				stateSerializer.addStr(null);
			else
				stateSerializer.addStr(String.valueOf(getLocaleID()));
		}
		stateSerializer.addObject(getNumberWebLocale());
		stateSerializer.addObject(getDisplayWebLocale());
		stateSerializer.addBoolean(isDisplayLocaleSet);
		stateSerializer.addInt(key);
		addCachableField(stateSerializer, this.getTimeZoneImpl().getID(), strTable);
		
		// With save flag -1, cache state IDs are never saved. "e" keeps the token count the same
		// as in other saves.
		if(saveFlag == -1){
			stateSerializer.addStr("e");
		}else{
			// Example: entries {a=3, b=7} produce "a_3_b_7", which is split again on "_" when
			// restoring. A cache name that contains "_" would break that pairing.
			StringBuilder builder = new StringBuilder();
			Iterator<java.util.Map.Entry<String, Long>> iterator = cacheStateIdMap.entrySet().iterator();
			if (iterator.hasNext()) {
				Map.Entry<String, Long> entry = iterator.next();
				builder.append(entry.getKey() + "_" + entry.getValue().toString());
				while (iterator.hasNext()) {
					Map.Entry<String, Long> entry2 = iterator.next();
					builder.append("_" + entry2.getKey() + "_" + entry2.getValue().toString());
				}
				stateSerializer.addStr(builder.toString());
			}else{
				stateSerializer.addStr("e");
			}
		}
		String loginStr = encryptor.Encrypt(WebUtils.getEncryptionKey(), login,
				EnumCipher.getBestSupported().getVersion());
		addCachableField(stateSerializer, loginStr, strTable);		
		// The password is serialized only for save flag 2. Other flags leave it out of the state
		// entirely.
		if(saveFlag == 2){
			String tempStr = "";
			try {
				if( password != null )
					tempStr = password.getObject();
			} catch (EncryptedObjectException e) {
				Log.logger.logp(Level.SEVERE, CLASSNAME, "getPassword", "Error in Decrypting Password", e);
				throw new MSTRUncheckedException(e);
			}
			String pwdStr = encryptor.Encrypt(WebUtils.getEncryptionKey(), tempStr,
					EnumCipher.getBestSupported().getVersion());
			addCachableField(stateSerializer, pwdStr, strTable);
		}
		
		fillSpecificInfo(stateSerializer, saveFlag, strTable);
		
		stateSerializer.addBoolean(isRestoredFromIdToken);
		stateSerializer.addBoolean(isRestoredFromSessionRecovery);
		stateSerializer.addBoolean(passwordChangedForCurrentUser);
	}
	
	private static void saveIDSSXMLSessionIdTypeToState(FlatStateSerializer stateSerializer, IDSSXMLSessionId id) {
		if (id.getType() == IDSSXMLSessionId.TYPE.PROJECT_SESSION_ID) {
			stateSerializer.addStr("p");
		} else if (id.getType() == IDSSXMLSessionId.TYPE.CONFIG_SESSION_ID) {
			stateSerializer.addStr("c");
		} else {
			stateSerializer.addStr("m");
		}
	}
	
	/**
	 * Same copy-on-success approach as restoreSessionState, but for one session inside a list
	 * state. Failures are logged and return false and are never rethrown.
	 */
	protected boolean restoreSessionFromListState(FlatStateTokenizer tokenizer, int saveFlag, boolean hasStringTable) {
		boolean result = true;
		WebSessionInfoImpl tmpSession = createSessionObject();
		copySession(this, tmpSession);
		try {
			tmpSession.restoreInternalState(tokenizer, saveFlag, hasStringTable);
			copySession(tmpSession, this); // copy here in case of error. so that
											// we don't mess up the info.
			dirtyFlag = false;
		} catch (NoSuchElementException ex) {
			Log.logger.logp(Level.WARNING, CLASSNAME, "restoreSessionFromListState", "The tokenizer could find all the tokens expected during restoring state",ex);
			result = false;
		} catch (Exception ex) {
			Log.logger.logp(Level.WARNING, CLASSNAME, "restoreSessionFromListState", "Error in parsing state", ex);
			result = false;
		}
		return result;
	}
	
	protected void restoreInternalState(String pState) 
    {
	    restoreInternalState(pState, true);
    }
	
	protected void restoreInternalState(String state, boolean decrypt) {
		FlatStateTokenizer tokenizer = new FlatStateTokenizer(state);
		int saveFlag = 0;
		saveFlag = tokenizer.nextInt();
		restoreInternalState(tokenizer, saveFlag, false, decrypt);		
	}
	
	protected boolean restoreInternalState(FlatStateTokenizer tokenizer, int saveFlag, boolean hasStringTable) {
		return restoreInternalState(tokenizer, saveFlag, hasStringTable, true);
	}
	
	/**
	 * Reads tokens in exactly the order saveSessionState writes them. Any field added or reordered
	 * on one side must be mirrored on the other, or every later token shifts and the read fails
	 * with NoSuchElementException or a parse error.
	 */
	private boolean restoreInternalState(FlatStateTokenizer tokenizer, int saveFlag, boolean hasStringTable, boolean decrypt) {
		if (hasStringTable)
			strLookup = new StringLookupContainer();
		String loginStr = "";
		
		IDSSXMLEncryptor encryptor = DSSXMLClassFactory.getEncryptorInstance();
		
		// The first token is either "e", meaning no session ID was saved and a locale LCID
		// follows, or the session ID, encrypted unless decrypt is false, followed by its type
		// letter.
		String sid = tokenizer.nextStr();
		if (null != sid && sid.length() > 0) {
			// decrypt sid and populate the session id.
			if ("e".equals(sid)) {
				this.mSessionId = null;
				
				String localeStr = tokenizer.nextStr();
				if( localeStr != null ) {
					LocaleInfo info = LocaleInfo.getInstance(Integer.parseInt(localeStr));
					getNumberWebLocale().setLocale(info.getLocale());
				}
			} else {
				
				if(decrypt) {
					sid = encryptor.Decrypt(WebUtils.getEncryptionKey(), sid);
				}
				
				// Skips the session type letter ("p", "c" or "m"). The type is taken from the
				// parsed ID itself, not from this token.
				tokenizer.nextStr();
				
				try {
					this.mSessionId = IDSSXMLSessionId.Factory.CreateSessionId(sid);
					if (this.mSessionId != null && this.mSessionId.hasLocale()) {
						setLocaleFromSessionID();
					}
				} catch (MSTRWebAPIException e) {
					Log.logger.logp(Level.SEVERE, CLASSNAME, "restoreInternalState", "Error in restoring Session Id", e);
					this.mSessionId = null;
				}
			}
		}
		getNumberWebLocale().restoreState(tokenizer.nextStr());
		getDisplayWebLocale().restoreState(tokenizer.nextStr());
		isDisplayLocaleSet = tokenizer.nextBoolean();
		key = tokenizer.nextInt();
		// With a string table, timezone, login and password are stored as integer indexes into a
		// shared table. They stay unresolved in strLookup until resolveCachedStrings is called
		// with that table.
		if (hasStringTable) {
			strLookup.timezoneKey = tokenizer.nextInt();
		} else {
			String timeZone = tokenizer.nextStr();
			timezone = java.util.TimeZone.getTimeZone(timeZone);
		}
		
		// An empty value or "e" means no cache state IDs were saved. Otherwise the value is
		// name_value pairs joined by underscores.
		String cacheUpdates = tokenizer.nextStr();
		if(cacheUpdates != null && cacheUpdates.trim().length() > 0 && !cacheUpdates.equals("e"))
			this.restoreCacheUpdateCounts(cacheUpdates);
		
		if (hasStringTable) {
			strLookup.loginKey = tokenizer.nextInt();
		} else {
			loginStr = tokenizer.nextStr();
			if (null != loginStr && loginStr.length() > 0) {
				this.login = encryptor.Decrypt(WebUtils.getEncryptionKey(), loginStr);
			}
		}
		// Only save flag 2 writes a password field, so only flag 2 reads one. The reader must use
		// the same flag as the writer.
		if (saveFlag == 2) {
			if (hasStringTable) {
				strLookup.passwordKey = tokenizer.nextInt();
			} else {
				String pwdStr = tokenizer.nextStr();
				if( pwdStr != null && pwdStr.length() > 0 ) {
					String tempStr = encryptor.Decrypt(WebUtils.getEncryptionKey(), pwdStr);	
					try {
						this.password = new EncryptedObject<String>(tempStr);
					} catch (EncryptedObjectException e) {
						Log.logger.logp(Level.SEVERE, CLASSNAME, "restoreInternalState", "Error in Encrypting Password", e);
						throw new MSTRUncheckedException(e);
					}
				}
			}
		}
		
		restoreSpecificInfo(tokenizer, saveFlag, hasStringTable);
		// These three booleans are always the last fields, written after the subclass fields.
		isRestoredFromIdToken = tokenizer.nextBoolean();
		isRestoredFromSessionRecovery = tokenizer.nextBoolean();
		passwordChangedForCurrentUser = tokenizer.nextBoolean();

		return true;
	}
	
	/**
	 * Second stage of a restore with a string table. An index of -1 means that field was not read,
	 * so the current value is kept. strLookup is cleared afterwards, so a second call does
	 * nothing.
	 */
	protected void resolveCachedStrings(WebIServerSessionListImpl.StateStringTable strTable) {

		if (strLookup != null) {
			IDSSXMLEncryptor encryptor = DSSXMLClassFactory.getEncryptorInstance();
			if (strLookup.timezoneKey >= 0) {
				String timeZone = strTable.get(strLookup.timezoneKey);
				timezone = java.util.TimeZone.getTimeZone(timeZone);
			}
			if (strLookup.loginKey >= 0) {
				String loginStr = strTable.get(strLookup.loginKey);
				login = encryptor.Decrypt(WebUtils.getEncryptionKey(), loginStr);
			}
			if (strLookup.passwordKey >= 0) {
				String pwdStr = strTable.get(strLookup.passwordKey);
				String tempStr = encryptor.Decrypt(WebUtils.getEncryptionKey(), pwdStr);
				try {
					password = new EncryptedObject<String>(tempStr);
				} catch (EncryptedObjectException e) {
					Log.logger.logp(Level.SEVERE, CLASSNAME, "resolveCachedStrings", "Error in Encrypting Password", e);
					throw new MSTRUncheckedException(e);
				}
			}
			strLookup = null;
		}
	}

	/**
	 * Indexes into the session list's string table, held between restore and resolveCachedStrings.
	 * -1 means unset.
	 */
	private static class StringLookupContainer {
		int timezoneKey = -1;
		int loginKey = -1;
		int passwordKey = -1;
	}

	protected abstract void restoreSpecificInfo(FlatStateTokenizer tokenizer, int flag, boolean hasStringTable);

	/**
	 * With a table, the value is stored once in the table and only its index is written, so
	 * repeated strings across sessions are shared.
	 */
	protected void addCachableField(FlatStateSerializer serializer, String value, WebIServerSessionListImpl.StateStringTable strTable) {
		if (strTable != null) {
			int index = strTable.addValue(value);
			serializer.addInt(index);
		} else {
			serializer.addStr(value);
		}
	}

	void clearOwnerList() {
		this.ownerList = null;
	}

	void onHintClose(Cache cache) {
		
	}

	@Override
	public String createIdentityToken(int pSaveFlag) throws WebObjectsException {
		// The state is saved unencrypted here because the whole string is encrypted as one JWT
		// claim.
		String sessionString = saveSessionState(pSaveFlag, false);
		
    	JsonWebTokenPayLoad payload = new JsonWebTokenPayLoad(getUserInfo().getID());
    	Map<String, Object> extraProperties = new HashMap<>();
    	
    	try {
    		// Any encryption failure is reported as a missing secret-key configuration.
    		extraProperties.put(JWT_SESSION_STATE_FIELD, JsonWebTokenUtils.encryptString(sessionString));
		} catch (Exception e) {
			Log.logger.logp(Level.SEVERE, CLASSNAME, "createIdentityToken", "Unable to encrypt session state (" + e.getLocalizedMessage() + ")");
			throw new WebObjectsException("Error creating identity token. Please make sure that the secret key is configured.");
		}
    	payload.setExtraProperties(extraProperties);
    	try {
    	    return JsonWebTokenUtils.generateToken(payload);
		} catch (WebUtilsException e) {
			throw new WebObjectsException(e);
		}
	}

	@Override
	public boolean restoreStateFromIdentityToken(String token) throws WebObjectsException  {
		
		// An empty token returns false. Every other failure throws, so a true result means the
		// restore succeeded.
		if (StringUtils.isEmpty(token)) {
			return false;
		}
		
		try {
			 // A token with no state claim leaves decryptedSessionState as "", and that restore
			 // then fails.
			 String encryptedSessionState = (String) JsonWebTokenUtils.validateToken(token).getExtraProperties().get(JWT_SESSION_STATE_FIELD);
			 String decryptedSessionState = "";
	         if (StringUtils.isNotEmpty(encryptedSessionState)) {
	        	 try {
	        		 decryptedSessionState = JsonWebTokenUtils.decryptString(encryptedSessionState);
				} catch (Exception e) {
					Log.logger.logp(Level.SEVERE, CLASSNAME, "restoreStateFromIdentityToken", "Unable to decrypt session state (" + e.getLocalizedMessage() + ")");
					throw new WebObjectsException("Error restoring identity token. Please, validate that the 'identityTokenSecretKey' is configured correctly");
				} 
	         }
	         
	         boolean restored;
	         try {
	        	 // Restores with decrypt false to match createIdentityToken, and asks for runtime
	        	 // errors to be rethrown so they can be wrapped with their error codes.
	        	 restored = restoreSessionState(decryptedSessionState, false, true);
	         } catch (MSTRUncheckedException e) {
	        	 throw new WebObjectsException(e.getLocalizedMessage(), e.getErrorCode());
	         } catch (RuntimeException e) {
	        	 throw new WebObjectsException(e);
	         }
	         if (!restored) {
	        	 throw new WebObjectsException("Unable to restore session state");
	         }
		} catch (ExpiredJwtException | SignatureException | WebUtilsException e) {
			throw new WebObjectsException(e);
		} 
		return true;
	}
}
