/*
 * Models one user for create and edit against the server, with its state in three change-tracking
 * property sets: mainProps and uProps from the superclass, and pProps for password settings.
 * UserHandler and NTSIDHandler fill those sets from server XML with initialize, while the setters
 * record changes with set. buildUserXMLBody then writes back only modified values, or all three
 * sets when building state. Contacts, addresses, subscriptions, the profile folder and the default
 * timezone are fetched lazily through the factory, and postSave saves any contacts and addresses
 * that were loaded.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.DeltaProperties;
import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.SDKHelper;
import com.ralrerix.utils.NativeUtils;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SAXSupportException;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.web.objects.admin.users.WebNTLoginInfo;
import com.ralrerix.web.objects.admin.users.WebRDBMSLoginInfo;
import com.ralrerix.web.objects.admin.users.WebStandardLoginInfo;
import com.ralrerix.web.objects.admin.users.WebSubscriptionUserAddresses;
import com.ralrerix.web.objects.admin.users.WebUser;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.EnumCipher;
import com.ralrerix.webapi.IDSSXMLConfigServer;
import com.ralrerix.webapi.MSTRWebAPIException;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

class WebUserImpl extends WebUserEntityImpl implements WebUser {

	
	/**
	 * Source class name passed to logp by the static loader and by getDefaultTimezone.
	 */
	private static final String CLASSNAME = "com.ralrerix.web.objects.WebUserImpl";
	
    /**
     * Key handed to the encryptor by setPassword and setRDBMSPassword, so those setters store the
     * encrypted result rather than the plain text.
     */
    private static final String key = "ENCRYPTION_KEY_PLACEHOLDER";
    
    /**
     * Used only to build the error messages thrown when the SID lookups find the native library
     * missing.
     */
    private static final String NT_AUTHENTICATION_BASE = "MBNTVSUP";
    /**
     * Becomes true once the static block loads the native library; while it is false, the
     * account-name lookups throw WebObjectsException instead of calling the native methods.
     */
    private static boolean dllLoaded = false;
    
	/**
	 * Separates the decimal byte values of a stored SID string; for example, the bytes {1, 5, -1}
	 * are kept as "1,5,255".
	 */
	private static final String NTSIDDelimiter = ",";
    
    /**
     * Kept apart from uProps so that password settings are written under their own password
     * element; copyInto gives a copy its own pProps object, and clearNewOrCopy commits its
     * changes.
     */
    private DeltaProperties pProps = new DeltaProperties();             // XML attributes and values related to password
    /**
     * Carried across to copies by copyInto.
     */
    private String ldapDN;
    /**
     * This and the next two fields are created on first request by their getters, each wrapping
     * this user.
     */
    private WebNTLoginInfo ntLoginInfo;
    private WebRDBMSLoginInfo rdbmsLoginInfo;
    private WebStandardLoginInfo standardLoginInfo;

    /**
     * Null until getContacts loads or creates it; saveContacts sends it to the server only while
     * it is marked modified.
     */
    private WebIServerSubscriptionContactsImpl contacts = null;
    /**
     * Null until getAddresses populates it; when it is non-null, it is written into state XML and
     * saved by postSave.
     */
    WebSubscriptionUserAddressesImpl addresses;
    
    static {
    	// An UnsatisfiedLinkError is logged rather than rethrown, so the class still loads and
    	// only the Windows account lookups are unavailable.
    	try {
    		NativeUtils.loadMSTRLibrary("MBNTVSUP");
    		dllLoaded = true;
    	} catch (UnsatisfiedLinkError e) {
    		Log.logger.logp(Level.WARNING, CLASSNAME, "<clinit>", "Loading library: MBNTVSUP", e);
    	}
    }

    /**
     * Both constructors pass the same type code to the superclass and then seed the defaults
     * through init.
     */
    WebUserImpl(WebObjectsFactory factory) {
        super(factory, 8704);
        init();
    }

    WebUserImpl(WebObjectsFactory factory, String name) {
        super(factory, name, 8704);
        init();
    }
    
    /**
     * Uses initialize, as the XML handlers do, rather than the set calls whose changes
     * buildUserXMLBody writes out. A new user starts disabled, with standard auth allowed, a
     * 90-day expiry frequency and a password that cannot be modified.
     */
    private void init() {
        uProps.initialize("enabled", false);
        uProps.initialize("std_auth",true);
        pProps.initialize("expire_freq",90);
        pProps.initialize("modifiable",false);
    }
    
    /**
     * Encrypts with the best cipher version the encryptor reports. Once any pProps value is
     * modified, buildUserXMLBody sends the stored value as the text of the password element.
     */
    void setPassword(String pass) {
    	pProps.set("password",
                DSSXMLClassFactory.getEncryptorInstance().Encrypt(key, pass, EnumCipher.getBestSupported().getVersion()));
    }
    
    /**
     * Stored encrypted in mainProps; outside state builds it is sent as its own
     * user_warehouse_password element whenever it is modified.
     */
    void setRDBMSPassword(String s) {
    	mainProps.set("user_warehouse_password",
                DSSXMLClassFactory.getEncryptorInstance().Encrypt(key, s, EnumCipher.getBestSupported().getVersion()));
    }

    // note the following methods must have package friendly accessibility so that the private
    // properties are not written out by accident when writing properties to XML or exposed
    // in the interfaces
    
    byte[] getWindowsNTSID() {
    	// Returns an empty array, not null, when no SID is stored, because stringToByteArray maps
    	// null and "" to length zero.
    	return stringToByteArray(uProps.get("nt_sid"));
    }
    
    void setWindowsNTSID(byte[] val) {
    	// A null or empty array is stored as the empty string.
    	uProps.set("nt_sid", byteArrayToString(val));
    }
    
    /**
     * Returns null without touching native code when no SID is stored; only a non-empty SID needs
     * the library.
     */
    String getWindowsAccountName() throws WebObjectsException {
    	String accountName=null;
    	byte[] sid = getWindowsNTSID();
    	if (sid != null && sid.length != 0) {
    		if (dllLoaded) {
    			accountName = lookupNameFromSID(sid);
    		} else {
    			throw new WebObjectsException(NT_AUTHENTICATION_BASE + ".dll has not been loaded");
    		}
    	}
    	return accountName;
    }
    
    void setWindowsAccountName(String name) throws WebObjectsException {
		byte[] sid;    	
    	// A null or empty name clears the SID even when the library is missing; only a real name
    	// needs the native lookup.
    	if (StringUtils.isEmpty(name)) {
    		sid = null;
    		setWindowsNTSID(sid);
    	} else {
    		if (dllLoaded) {
    			sid = lookupSIDFromName(name);
    			setWindowsNTSID(sid);
    		} else {
    			throw new WebObjectsException(NT_AUTHENTICATION_BASE + ".dll has not been loaded");
    		}
    	}
    }
    
    /**
     * Both lookups are implemented in the library loaded by the static block and may report
     * failure as WebObjectsException.
     */
    private native String lookupNameFromSID(byte[] sid) throws WebObjectsException;
    private native byte[] lookupSIDFromName(String name) throws WebObjectsException;
    
    public boolean isEnabled() {
        return uProps.getBoolean("enabled");
    }

    public void setEnabled(boolean newValue) {
        uProps.set("enabled", newValue);
    }
    
    boolean isPasswordModifiable() {
        return pProps.getBoolean("modifiable");
    }
    
    void setPasswordModifiable(boolean newValue) {
        pProps.set("modifiable", newValue);
    }
    
    boolean getPasswordExpiresAutomatically() {
        return pProps.getBoolean("auto_expire");
    }
    
    void setPasswordExpiresAutomatically(boolean newValue) {
        pProps.set("auto_expire", newValue);
    }
    
    /**
     * Reads the stored expiry as a GMT "yyyy-MM-dd HH:mm:ss" string. A missing value and a value
     * that fails to parse (for example, one without the time part) both give null.
     */
    Date getPasswordExpirationDate() {
        String s = pProps.get("expire");
        Date expire = null;
        try {
        	if(s != null && s.length() != 0) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
				expire = sdf.parse(s);
        	}
        } catch (Exception e) {
        	expire = null;
        }
        return expire;
    }
    
    /**
     * Formats in the same GMT pattern that the getter parses, so a set value reads back the same
     * to the second; null clears the stored expiry.
     */
    void setPasswordExpirationDate(Date expire) {
    	String s = null;
       	if(expire != null) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
			s = sdf.format(expire);
       	}
    	pProps.set("expire", s);
    }
    
    boolean getRequiresNewPassword() {
        return pProps.getBoolean("require_new_password");
    }
    
    void setRequiresNewPassword(boolean newValue) {
        pProps.set("require_new_password",newValue);
    }
    
    /**
     * Defaults to 90 through init until the server XML or a setter replaces it.
     */
    int getPasswordExpirationFrequency() {
        return pProps.getInt("expire_freq");
    }
    
    void setPasswordExpirationFrequency(int newValue) {
        pProps.set("expire_freq",newValue);
    }
    
    /**
     * Outside state builds, wlogin travels as its own child element instead of as an attribute.
     */
    String getRDBMSLogin() {
        return mainProps.get("wlogin");
    }
    
    void setRDBMSLogin(String login) {
        mainProps.set("wlogin", login);
    }
    
    boolean isStandardAuthAllowed() {
        return uProps.getBoolean("std_auth");
    }
    
    void setStandardAuthAllowed(boolean newValue) {
        uProps.set("std_auth",newValue);
    }

    public String getLoginName() {
        return mainProps.get("user_login_name");
    }

    /**
     * Also updates the abbreviation through setAbbreviationInternally. buildUserXMLBody sends the
     * login name only for a user that is not new.
     */
    public void setLoginName(String loginName) {
		mainProps.set("user_login_name",loginName);
		setAbbreviationInternally(loginName);
    }

    /**
     * Turn attributes in user element into ois.
     * 
     * @param attributes
     * @throws SAXException 
     */
    void handleUserAttributes(AttributesXt attributes) throws SAXException {
        super.handleUserAttributes(attributes);
        // A missing attribute or any value other than "1" reads as false and overrides the init
        // default; for example, a user element without std_auth turns standard auth off.
        uProps.initialize("enabled", "1".equals(attributes.getValue("enabled")));
        uProps.initialize("std_auth", "1".equals(attributes.getValue("std_auth")));
        uProps.initialize(ATT_DEFAULT_TIMEZONE, attributes.getValue(ATT_DEFAULT_TIMEZONE));
    }
    
    /**
     * Handle child elements in user element.
     * @param delimitedWithCDATA 
     * 
     * @throws SAXException
     */
    void handleUserBody(SAXSupport handler, boolean delimitedWithCDATA) throws SAXException {
        // The handler is constructed for its effect on the SAX support; the instance itself is not
        // kept.
        new UserHandler(handler, delimitedWithCDATA);
    }

    private void handleNTSID(SAXSupport support, int len) throws SAXException {
       new NTSIDHandler(support, len);
    }
    /**
     * Copy all data into specified Web User object.
     * 
     * @param userCopy
     * @throws MSTRUncheckedException if argument not of type WebUserImpl.
     */
    @Override
    void copyInto(WebUserEntityImpl userCopy) {
        // Overload choice is by static type, so this override routes WebUserImpl arguments to the
        // more specific copyInto and rejects any other entity.
        if (userCopy instanceof WebUserImpl) {
            copyInto((WebUserImpl) userCopy);
        } else {
            throw new MSTRUncheckedException("userCopy is not of type WebUserImpl");
        }
    }
    
    /**
     * Copies all data into specified Web User object.
     * 
     * @param userCopy
     */
    void copyInto(WebUserImpl userCopy) {
        super.copyInto(userCopy);
        
        // The copy gets its own pProps object instead of sharing this one. Contacts, addresses and
        // login-info objects are not copied, so the copy loads its own on demand.
        userCopy.pProps = (DeltaProperties) this.pProps.clone();
        userCopy.ldapDN = this.ldapDN;
    }
    
    @Override
    void buildUserOis(WebXMLBuilder builder) {
        super.buildUserOis(builder);
    }
    
    /**
     * Writes a password setting only when it was modified, so the server receives just the changed
     * settings.
     */
    private void addPasswordAttribute(WebXMLBuilder builder, String attributeName) {
        if (pProps.isModified(attributeName)) {
            builder.addAttribute(attributeName, pProps.get(attributeName));
        }
    }
    /**
     * Build body of XML for user/usergroup create and edit.
     * 
     * @param builder 
     */
    @Override
    void buildUserXMLBody(WebXMLBuilder builder) {
        // set user attributes
        if (uProps.isModified("enabled")) builder.addAttribute("enabled", uProps.getBoolean("enabled")?"1":"0");
        // Booleans are sent as "1" or "0", the same encoding that handleUserAttributes reads back.
        if (uProps.isModified("std_auth")) builder.addAttribute("std_auth", uProps.getBoolean("std_auth")?"1":"0");
        // A removed timezone (null) is sent as an empty attribute, so the removal still reaches
        // the server.
        if (uProps.isModified(ATT_DEFAULT_TIMEZONE)) builder.addAttribute(ATT_DEFAULT_TIMEZONE, uProps.get(ATT_DEFAULT_TIMEZONE) == null ? "" : uProps.get(ATT_DEFAULT_TIMEZONE));
        
        super.buildUserXMLBody(builder);
        
        // NOTE user_login_name IS SPECIAL - reported as a property, but built as a child node
        if (!mainProps.getBoolean("isNew") && mainProps.isModified("user_login_name")) {
            // Skipped while isNew is true; for an existing user, a changed login name goes out as
            // its own child element.
            builder.addChild("user_login_name");
            builder.addText(mainProps.get("user_login_name"));
            builder.closeElement();
        }

        // State builds dump all three property sets in full, for UserHandler to read back through
        // each set's state handler; other builds send only the changed password, wlogin and
        // warehouse password elements.
        if (isBuildingState()) {

            // build delta object states for diff support
            builder.addChild("mainProps");
            mainProps.buildXMLState(builder);
            builder.closeElements("mainProps",true);

            builder.addChild("uProps");
            uProps.buildXMLState(builder);
            builder.closeElements("uProps",true);

            builder.addChild("pProps");
            pProps.buildXMLState(builder);
            builder.closeElements("pProps",true);

        } else {

            // Any modified pProps value triggers the element. Its text is the stored password,
            // even when only an expiry setting changed.
            if (pProps.isModified()) {
                builder.addChild("password");
                addPasswordAttribute(builder, "modifiable");
                addPasswordAttribute(builder, "expire");
                addPasswordAttribute(builder, "auto_expire");
                addPasswordAttribute(builder, "expire_freq");
                addPasswordAttribute(builder, "require_new_password");
                builder.addText(pProps.get("password"));
                builder.closeElement();
            }

            // Written only when changed, so an unchanged warehouse login is left alone on the
            // server.
            if (mainProps.isModified("wlogin")) {
                builder.addChild("wlogin");
                builder.addText(mainProps.get("wlogin"));
                builder.closeElement();
            }

            if (mainProps.isModified("user_warehouse_password")) {
                builder.addChild("user_warehouse_password");
                builder.addText(mainProps.get("user_warehouse_password"));
                builder.closeElement();
            }

        }
        
        // add nt_sid
        if (uProps.isModified("nt_sid")) {
        	// Sends the SID as a length attribute plus one nt_sid_element per byte; for example,
        	// "1,5,255" gives length 3 and three children. A null stored value gives an empty
        	// nt_sid element with no length attribute.
        	builder.addChild("nt_sid");
        	String nt_sid_string = uProps.get("nt_sid");
        	if (nt_sid_string != null) {
        		String[] hexVals = nt_sid_string.split(NTSIDDelimiter); 
        		builder.addAttribute("length", hexVals.length);
        		for(String s : hexVals) {
        			builder.addChild("nt_sid_element");
        			builder.addText(s);
        			builder.closeElement();
        		}
        	}
        	// Closes back up to and including nt_sid, whatever children were opened.
        	builder.closeElements("nt_sid", true);
        }
        
        // Addresses appear only in state XML; in a normal save, postSave saves them separately.
        if(isBuildingState()){
        	if(addresses != null){
        		builder.addChild("addresses");
        		addresses.saveXMLBody(builder, 1);
        		builder.closeElements("addresses", true);        		
        	}
        }
        
    }
    
	/**
	 * Writes each byte as an unsigned decimal: -1 plus 256 is 255, so {1, -1} becomes "1,255".
	 * Null or empty input gives "".
	 */
	private static String byteArrayToString(byte[] val)   {
		StringBuilder sb = new StringBuilder();
		if (val != null && val.length > 0) {
			int uval = val[0];
			// As unsigned char
			if (uval < 0) uval += 256;
			sb.append(uval);
			for (int i=1; i<val.length; i++) {
				uval = val[i];
				// As unsigned char
				if (uval < 0) uval += 256;
				sb.append(NTSIDDelimiter).append(uval);
			}
		}
		return sb.toString();
	}
	
	/**
	 * The inverse of byteArrayToString: "1,255" parses to 1 and 255, and casting 255 to byte gives
	 * -1. A non-numeric part throws NumberFormatException.
	 */
	private static byte[] stringToByteArray(String val) {
		if (val == null || val.length() == 0) return new byte[0];
		String[] hexVals = val.split(NTSIDDelimiter);
		byte[] bval = new byte[hexVals.length];
		for (int i=0; i<hexVals.length; i++) {
			bval[i] = (byte) Integer.parseInt(hexVals[i]);
		}
		return bval;
	}

    /**
     * Returns whether copy and source are equal for user related values.
     * @return
     */
    @Override
    boolean isCopyDistinguished() {
        // True only when the superclass reports a distinguished copy and the login name has also
        // been modified.
        return super.isCopyDistinguished() && mainProps.isModified("user_login_name");    
    }
    
    // LOGIN SOURCES
    public WebNTLoginInfo getNTLoginInfo() {
    	// Created once and then reused, so later calls share the same view of this user.
    	if (ntLoginInfo == null) {
    		ntLoginInfo = new WebNTLoginInfoImpl(this);
    	}
    	return ntLoginInfo;
    }
    
    public WebRDBMSLoginInfo getRDBMSLoginInfo() {
    	if (rdbmsLoginInfo == null) rdbmsLoginInfo = new WebRDBMSLoginInfoImpl(this);
    	return rdbmsLoginInfo;
    }
    
    public WebStandardLoginInfo getStandardLoginInfo() {
    	if (standardLoginInfo == null) standardLoginInfo = new WebStandardLoginInfoImpl(this);
    	return standardLoginInfo;
    }
 
    
    //------------------------------------------------------------------------------------
    // Subscription Management
    //------------------------------------------------------------------------------------   
   
	@Override
	public WebSubscriptionContacts getContacts() throws WebObjectsException {	
		// Returns the cached object if there is one. An existing user fetches its contacts by ID,
		// with the source's enabled-contacts flag set first; a new user gets an empty contacts
		// object. When no source is found, the field stays null and the next call tries again.
		if(contacts != null) return contacts;		
		if(!isNew()){
			WebContactsSourceImpl contactsSource = getContactsSourceImpl();
			if (contactsSource != null) {
				contactsSource.setEnabledContactsFlag(-1);
				contacts = (WebIServerSubscriptionContactsImpl)
					contactsSource.getContacts(this.getID());
			}			
		}else {
			contacts = new WebIServerSubscriptionContactsImpl(factory);
		}
		return contacts;
	}

	@Override
	void postSave() throws WebObjectsException {
		// Runs the superclass post-save step first, then saves contacts, then any addresses that
		// were loaded.
		super.postSave();
		saveContacts();
		if (addresses != null) addresses.save();
	}
	
	void saveContacts() throws WebObjectsException{
		// The modified flag is cleared after the attempt, even when no contacts source was found.
		if(contacts != null && contacts.isModified()){
			WebContactsSourceImpl contactsSource = getContactsSourceImpl();			
			if (contactsSource != null) 
				contactsSource.linkUserContacts(this.getID(), contacts);
			contacts.setModified(false);				
		}
	}
    
    /**
     * Reaches the contacts source through the factory's object source and user services, and casts
     * it to the implementation type.
     */
    private WebContactsSourceImpl getContactsSourceImpl(){
    
    	return (WebContactsSourceImpl) this.factory
		.getObjectSource().getUserServicesSource().getContactsSource();
    }

	@Override
	public WebSubscriptionUserAddresses getAddresses() throws WebObjectsException {
		// Populates the addresses only on the first call, and sets this user as the owner of each
		// server subscription address.
		if(addresses == null){
			addresses = new WebSubscriptionUserAddressesImpl(this);
			addresses.populate();
			for (int i = 0; i < addresses.size(); i++) {
				if(addresses.get(i) instanceof WebIServerSubscriptionAddressImpl){
					((WebIServerSubscriptionAddressImpl)addresses.get(i)).setUser(this);
				}
			}
		}
		return addresses;
	}
    
    
	@Override
	public SimpleList/*<WebSubscription>*/ getSubscriptions(int subType)
			throws WebObjectsException {
		// Delegates with both numberToSkip and maxItems set to 0.
		return getSubscriptions(subType, 0, 0);
	}


	@Override
	public SimpleList/*<WebSubscription>*/ getSubscriptions(int subType, int numberToSkip, int maxItems)
			throws WebObjectsException {	
		WebSubscriptionsFilterImpl filter = new WebSubscriptionsFilterImpl(subType);
		return getSubscriptions(filter, numberToSkip, maxItems);
	}
	
	@Override
	public SimpleList getSubscriptions(WebSubscriptionsFilter filter, int numberToSkip, int maxItems)
			throws WebObjectsException {

		// A null filter is replaced with a fresh one. A caller's filter is changed in place:
		// clearInternal runs and then its user is set to this user.
		WebSubscriptionsFilterImpl filterImpl = (filter == null)?new WebSubscriptionsFilterImpl():
			((WebSubscriptionsFilterImpl)filter);					
		
		filterImpl.clearInternal();      
		filterImpl.setUser(this);
		
		return WebIServerSubscriptionContentHelper.getSubscriptions(this.factory, 
				filterImpl, numberToSkip, maxItems);
		
	}

	@Override
	public void createProfile() throws WebObjectsException {
		// An empty project ID on the session means a configuration session, where profile folders
		// cannot be handled.
		if(StringUtils.isEmpty(factory.getIServerSession().
                getProjectID())) {
			throw new WebObjectsException(
				"Cannot create profiles folder with configuration session. Project session is required for creating user profiles");
		}
		// Only queues a create-profile delta on this object; nothing reaches the server here.
		getDelta().addCreateProfileDelta();
	}


	@Override
	public void deleteProfile() throws WebObjectsException {
		if(StringUtils.isEmpty(factory.getIServerSession().
                getProjectID())) {
			throw new WebObjectsException(
				"Cannot delete profiles folder with configuration session. Project session is required for deleting user profiles");
		}
		getDelta().addDeleteProfileDelta();
	}


	@Override
	public WebFolder getProfile() throws WebObjectsException {
		if(StringUtils.isEmpty(factory.getIServerSession().
                getProjectID())) {
			throw new WebObjectsException(
				"Cannot get profiles folder with configuration session. Project session is required for accessing user profiles");
		}
		// A new user has no profile yet, so null is returned without any server request.
		if(isNewUser())
		{
			return null;
		}
		else
		{
			if(StringUtils.isNotEmpty(getProfileFolderID()))
			{
				// folder object type
				return (WebFolder) this.factory.getObjectSource().getObject(getProfileFolderID(), 
	                    8);						
			}
			else
			{
				return null;
			}
		}		
	}
	
	/**
	 * Builds a user-account service request for this user's ID with profile_folder_type 0, submits
	 * it with the current session ID, and reads folder_id from the answer. Returns null when the
	 * answer has no folder_id.
	 */
	private String getProfileFolderID() throws WebObjectsException
	{
		String folderID = null;
		IDSSXMLConfigServer configServer = DSSXMLClassFactory.getServerSessionInstance().getConfigServer();		
		
		StringBuffer deltaOIs = new StringBuffer();
		XMLBuilder builder = new XMLBuilder(deltaOIs);
									            		
        builder.addChild("mi");
        builder.addChild("user_acct_svcs");

        builder.addChild("user_acct_svc");
        // user service operation: get user profiles
        builder.addChild("user_acct_svc_method").addText(String.valueOf(20));
        builder.closeElement();

        builder.addChild("u").addAttribute("did", this.getID());
        builder.closeElement();

        builder.addChild("profile_folder_type").addText("0");
        builder.closeElement();

        // These three closes end user_acct_svc, user_acct_svcs and mi, matching the three opening
        // addChild calls.
        builder.closeElement();
        builder.closeElement();
        builder.closeElement();
        
        String deltaResultXML = "";
        try
		{
			deltaResultXML = configServer.SubmitUserDelta(factory.getIServerSession().getSessionID(),
							                                deltaOIs.toString());
		}
		catch (MSTRWebAPIException e)
		{
			// Wraps the API failure so callers see only WebObjectsException.
			throw new WebObjectsException(e);
		}
		
		// A fresh handler for each request, so no folder ID from an earlier answer can leak in.
		ProfileFoldersHandler handler = new ProfileFoldersHandler();
		folderID = handler.getProfileFolderId(deltaResultXML);
		
        return folderID;
	}
   
    @Override
	boolean isUserXMLModified() {
		// A change to the password settings alone is enough to mark the user XML as modified.
		return super.isUserXMLModified() || pProps.isModified();
	}

	/**
     * @see com.ralrerix.web.objects.WebUserEntityImpl#clearNewOrCopy()
     */
    @Override
    protected void clearNewOrCopy() {
        // Commits the pProps changes along with whatever the superclass clears, so later builds
        // treat the current password settings as unchanged.
        super.clearNewOrCopy();
        pProps.persistModifications();
    }

    // Nice simple handler for nt_sids
    private class NTSIDHandler extends AbstractHandler {

        // Use arraylist as we don't know the size a priori
        private List<Byte> tmpNTSid = new ArrayList<Byte>(); 
        int pos = 0;
        
        NTSIDHandler(SAXSupport Handler, int len) throws SAXSupportException {
        	super(Handler);
        }
        
        @Override
        protected void doStartElement(String ns, String lname, String qname,
                Attributes attrs) throws SAXException {
        }
        
        protected void doEndElement(String ns, String lname, String qname) throws SAXException {
    
        	// Each nt_sid_element holds one unsigned decimal byte. Values over 127 are shifted
        	// into signed range: 255 becomes -1 and 128 becomes -128.
        	if (depth == 1 && "nt_sid_element".equals(lname)) {
        		int val = Integer.parseInt(getText());
        		if (val > 127) {
        			tmpNTSid.add((byte) (val - 256));
        		} else {
        			tmpNTSid.add((byte)val);
        		}
        		pos++;
        	} else if (depth == 0 && tmpNTSid.size() > 0) {
        		// Time to copy into the ois - get back to a simple byte array
        		byte[] ois = new byte[tmpNTSid.size()];
        		for (int i=0; i<tmpNTSid.size(); i++) {
        			ois[i] = tmpNTSid.get(i);
        		}
        		
        		uProps.initialize("nt_sid", byteArrayToString(ois));
        	}
        }
    }
    
    // Trivial handler of user structure
    private class UserHandler extends WebUserEntityImpl.UserHandler {

        UserHandler(SAXSupport support, boolean delimitedWithCDATA) throws SAXSupportException {
            super(support, delimitedWithCDATA);
        }
        
        // just make the rules for dealing with the top level elements for this,
        // then if they're not top level, just let the superclass handle it.
        protected void doStartElement(String ns, String lname, String qname, AttributesXt attrs) throws SAXException {
            if (depth == 1) {     // computed in startelement handler of superclass
                // The password element carries its settings as attributes; its text, the password
                // itself, is read when the element ends.
                if (lname.equals("password")) {
                    handlePasswordAttribute("modifiable", attrs);
                    handlePasswordAttribute("expire", attrs);
                    handlePasswordAttribute("auto_expire", attrs);
                    handlePasswordAttribute("expire_freq", attrs);
                    handlePasswordAttribute("require_new_password", attrs);
                } else if (lname.equals("pProps")) {
                    // These three branches read back the property-set dumps that buildUserXMLBody
                    // writes in state builds.
                    parser.pushContentHandler(pProps.createStateHandler());
                } else if (lname.equals("mainProps")) {
                    parser.pushContentHandler(mainProps.createStateHandler());
                } else if (lname.equals("uProps")) {
                    parser.pushContentHandler(uProps.createStateHandler());
                }else if (lname.equals("nt_sid")) {
                	// The length attribute must be present and numeric, otherwise parseInt throws
                	// NumberFormatException.
                	handleNTSID(parser, Integer.parseInt(attrs.getValue("length")));
                } else if(lname.equals("addresses")){
                	// getAddresses may populate the addresses from the server before the parsed
                	// addresses are handed in.
                	handleAddresses(parser);
                } else {
                    super.doStartElement(ns, lname, qname, attrs);
                }
            }
        }
        
        /**
         * Only attributes that are present are stored, as strings, so a missing setting keeps its
         * current value.
         */
        private void handlePasswordAttribute(String propertyName, AttributesXt attrs) {
            String value = attrs.getValue(propertyName);
            if (value != null) pProps.initialize(propertyName, value);
        }
        
        private void handleAddresses(SAXSupport handler) throws SAXException{
        	try {
				((WebSubscriptionUserAddressesImpl)getAddresses()).handleAddresses(handler);
			} catch (WebObjectsException e) {
				// Wrapping in SAXException aborts the parse.
				throw new SAXException(e);
			}
        }
        

        protected void doEndElement(String ns, String lname, String qname) throws SAXException {
            if (depth == 1) {  // computed in endelement handler of superclass
                if (lname.equals("user_login_name")) {
                    // "user_login_name" is reported as a property but read from its own child element
                    mainProps.initialize("user_login_name", getText());
                } else if (lname.equals("password")) {
                    // Stored as received, without encryption, unlike setPassword.
                    pProps.initialize("password", getText());
                } else if (lname.equals("user_warehouse_password")) {
                    String pw = getText();
                    // An empty warehouse password is ignored, so the earlier value is kept.
                    if (pw != null && pw.length() > 0) mainProps.initialize("user_warehouse_password", pw);
                } else if (lname.equals("wlogin")) {
                    mainProps.initialize("wlogin", getText());
                } else {
                    super.doEndElement(ns, lname, qname);
                }
            }
        }
        
    }

    /**
     * Collects the text of the folder_id element at any depth; if the answer holds several, the
     * last one wins.
     */
    private static class ProfileFoldersHandler extends AbstractHandler
    {
        @Override
        protected void doStartElement(String ns,
                                      String lname,
                                      String qname,
                                      Attributes attrs) throws SAXException
        {
        }
        
        private String folderID;
        
        protected void doEndElement(String ns, String lname, String qname) throws SAXException 
        {
            if("folder_id".equals(lname))
            {
            	this.folderID = getText(); 
            }
        }
        
        String getProfileFolderId(String deltaResultXML) throws WebObjectsException
        {
            try
			{
				// Parsing finishes before folderID is returned, so the returned value reflects the
				// whole answer.
				WebUtils.parseXML(deltaResultXML, this);
			}
			catch (SAXException e)
			{
				throw new WebObjectsException(e);
			}
            
            return this.folderID;
        }
    }

	
    // DEFAULT TIMEZONE, EMAIL AND ID

    /** the user attribute holding the ID of the user's default timezone */
    private static final String ATT_DEFAULT_TIMEZONE = "default_timezone";

    /**
     * Gives the user the ID it is saved under.
     */
    public void setNewObjectID(String ObjectId) {
        overrideDSSID(ObjectId);
    }

    public String getDefaultEmailAddress() throws WebObjectsException {
        // Same result as the overload, since that method chooses without using its flag.
        return getDefaultEmailAddress(false);
    }

    /** the default email address a search answer gave for the user; null when not given */
    private String defaultEmailAddress;

    void setDefaultEmailAddress(String address) {
        // A non-null value makes getDefaultEmailAddress return it without loading any addresses.
        this.defaultEmailAddress = address;
    }

    /**
     * The default email address a search answer gave for the user, else the user's default email
     * address, else its first email address, else null. The
     * addresses kept here carry no visibility of their own, so both forms choose alike.
     */
    public String getDefaultEmailAddress(boolean mustBePublic) throws WebObjectsException {
        // Only email addresses count. For example, with a fax address, email A and default email
        // B, the result is B; with no default email it is A; with no email at all it is null.
        if (defaultEmailAddress != null) {
            return defaultEmailAddress;
        }
        // On the first call, this may populate the addresses from the server.
        WebSubscriptionUserAddresses userAddresses = getAddresses();
        String first = null;
        for (int i = 0; i < userAddresses.size(); i++) {
            WebSubscriptionAddress address = userAddresses.get(i);
            if (address.getDeliveryMode() != EnumWebSubscriptionDeliveryMode.SUBSCRIPTION_DELIVERY_MODE_EMAIL) {
                continue;
            }
            if (address.isDefault()) {
                return address.getValue();
            }
            if (first == null) {
                first = address.getValue();
            }
        }
        return first;
    }

    /**
     * The timezone object of the user's default timezone, or null when it has none.
     */
    public WebObjectInfo getDefaultTimezone() {
        String id = uProps.get(ATT_DEFAULT_TIMEZONE);
        // An empty ID returns null without a server request.
        if (SDKHelper.isGuidEmpty(id)) {
            return null;
        }
        try {
            return this.factory.getObjectSource().getObject(id, 79, true);
        } catch (WebObjectsException e) {
            // A lookup failure is logged and gives null, the same result as having no timezone.
            Log.logger.logp(Level.WARNING, CLASSNAME, "getDefaultTimezone", e.getMessage(), e);
            return null;
        }
    }

    public void setDefaultTimezone(WebObjectInfo timezone) {
        // Stores the ID without validation; a null timezone clears the default.
        uProps.set(ATT_DEFAULT_TIMEZONE, timezone == null ? null : timezone.getID());
    }

    public void setDefaultTimezoneId(String timezoneID) throws WebObjectsException {
        // Validation runs first, so a rejected ID leaves the stored timezone unchanged.
        validateDefaultTimezone(timezoneID);
        uProps.set(ATT_DEFAULT_TIMEZONE, timezoneID);
    }

    public void removeDefaultTimezone() {
        // Clears the ID; buildUserXMLBody then sends an empty default_timezone attribute.
        uProps.set(ATT_DEFAULT_TIMEZONE, null);
    }

    /**
     * Checks with the server that the ID names a timezone the user may take as default: a user
     * timezone (subtype 20225) the session has Use access to. An empty ID names no timezone and
     * passes.
     */
    public void validateDefaultTimezone(String timezoneID) throws WebObjectsException {
        if (SDKHelper.isGuidEmpty(timezoneID)) {
            return;
        }
        // Fetches the timezone object from the server; its lookup errors reach the caller as
        // WebObjectsException.
        WebObjectInfo timezone = this.factory.getObjectSource().getObject(timezoneID, 79, true);
        if (timezone.getSubType() != 20225) {
            throw new WebObjectsException("System timezone '" + timezoneID
                    + "' cannot be set as default timezone.");
        }
        // Tests the Use bit of the granted-access mask: 255 & 64 is 64 and passes, while 191 & 64
        // is 0 and is rejected.
        if ((timezone.getAccessGranted() & 64) == 0) {
            throw new WebObjectsException("Do not have Use access to timezone '" + timezoneID + "'.");
        }
    }
}
