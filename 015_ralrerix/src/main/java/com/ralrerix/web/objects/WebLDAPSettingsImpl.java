/*
 * Holds one server's LDAP connection, search, import and batch settings in memory and converts
 * them to and from a single aus element holding one ls element. Vendor, server vendor and platform
 * codes feed setLDAPVendorInfo, which fills in either the client side (DLL name list, string
 * coding, call convention) or the server side (login attribute, object class, search filters and
 * name attributes). init, setLDAPVendor, setPlatform and setLDAPServerVendor all route through it,
 * so changing one of those codes overwrites the derived fields. Most setters call setModified,
 * which also ends the cleared state that clear() sets and that makes getXML return an empty
 * string. loadFromXML resets to defaults, then the inner AusHandler recomputes vendor defaults and
 * overwrites fields from the ls attributes.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SAXSupportException;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.EnumCipher;

import org.xml.sax.SAXException;

/**
 * This class implements the LDAP settings of a server.
 * <p>
 */
class WebLDAPSettingsImpl implements WebLDAPSettings {

	// Private fields

	/**
	 * The Web Object Factory.
	 */
	private WebObjectsFactory factory;

	/*
	 * See WebLDAPSettings for description of the following fields.
	 */

	private String ldapServerName;

	/**
	 * Set through setModified; init, clearInternal and the end of an XML load leave it false, so
	 * it reports only changes made after the last load or internal clear.
	 */
	private boolean isModified;

	private int ldapServerPort;

	/**
	 * Kept at 0 or 1 by setLDAPServerSecureConnection, which also moves the port; an XML load
	 * stores the lc value as read, without moving the port.
	 */
	private int ldapServerSecureConnection;

	private String ldapServerCertificate;

	private String ldapSearchRoot;

	private String ldapMSTRAuthUserDN;

	/**
	 * Holds the text produced by the encryptor in setLDAPMSTRAuthUserPwd, or the lmp attribute as
	 * read, never the plain password; init sets it to null, meaning no password.
	 */
	private String ldapMSTRAuthUserPwd;

	private int ldapTimeout;

	/**
	 * ldapImportUser and ldapImportGroup are stored as 2 or 3 by their setters; an XML load stores
	 * lu and lg as read, and the getters report 2 only for a stored 2, so any other loaded value
	 * shows as 3.
	 */
	private int ldapImportUser;

	private int ldapImportGroup;

	private String ldapAttrMSTRImport;

	private String ldapAttrMSTRUserGuid;

	/**
	 * Codes 0 to 6 select a case in setLDAPVendorInfo; ldapVendor drives the client-side DLL
	 * branch, while ldapServerVendor below drives the server-side attribute branch.
	 */
	private int ldapVendor;

	private int ldapVersion;

	private String ldapAttributeForLogin;

	private String ldapSearchFilterForDNFromLogin;

	private String ldapSearchFilterForGroup;

	private String ldapAttributeForUserName;

	private String ldapAttributeForGroupName;

	private String ldapObjectClassForUserGroup;

	private int ldapSynch;

	private int ldapStringCoding;

	/**
	 * Created in the constructor as a WebLDAPDLLListImpl so that the internal clear and add paths
	 * can cast it; setLDAPDLLs can replace it with any non-null SimpleList.
	 */
	private SimpleList ldapDLLs;

	/**
	 * callConvention and ldapStringCoding are rewritten by the client-side vendor branch, so a
	 * value set directly lasts only until the next setLDAPVendor or setPlatform call or the next
	 * init.
	 */
	private int callConvention;

	private int platform;
	
	private int ldapServerVendor;

	/**
	 * True only from clear() until the next setModified call; while true, getXML returns an empty
	 * string instead of the settings.
	 */
	private boolean isCleared;
	
	/**
	 * Kept at 0 or 1 by setLDAPAuthUserBind, and written as the ldab attribute.
	 */
	private int ldapAuthUserBind;
	/**
	 * These package-private fields are read and written both by the interface methods below and by
	 * AusHandler. init does not assign uId, ldapAttributeForEmailAddress or the two batch filters,
	 * so they keep their values through clear(), and AusHandler uses those values as defaults when
	 * their attributes are absent.
	 */
	int ldapVerification;
	boolean ntWithLDAP;
	int batchSynch;
	String batchSearchFilterForUsers;
	String batchSearchFilterForGroups;
	int batchImportUser;
	int batchImportGroup;
	int ldapGroupSearchDepth;
	int simpleSecurityPluginWithLdap;
	String uId;
	String ldapAttributeForEmailAddress;
	/**
	 * init gives it the default id; setDeviceID keeps only four recognised ids and otherwise falls
	 * back to that same default.
	 */
	String deviceId;
	String ldapAttribute;
	/**
	 * Starts at the Java default 0 until set; an XML load without the alnl attribute sets it to 1.
	 */
	int allowLoginIfNotLinked;
	

	// Private Constants
	private static final String CLASSNAME = "com.ralrerix.web.objects.WebLDAPSettingsImpl"; //$NON-NLS-1$

	/**
	 * Passed as the key argument to the encryptor in setLDAPMSTRAuthUserPwd.
	 */
	private static final String key = "ENCRYPTION_KEY_PLACEHOLDER"; //$NON-NLS-1$

	/**
	 * The well-known LDAP port (389) and LDAP-over-SSL port (636); setLDAPServerSecureConnection
	 * picks one of them and init starts with the plain one.
	 */
	private static final int MSI_LDAP_PLAIN_TEXT_PORT = 389;

	private static final int MSI_LDAP_SSL_PORT = 636;

	/**
	 * Defaults for the lai and lau attributes, used by init and as fallbacks when the loaded XML
	 * lacks them.
	 */
	private static final String MSI_LDAP_ATTR_IMPORT = "MSTRImport"; //$NON-NLS-1$

	private static final String MSI_LDAP_ATTR_USER_GUID = "MSTRUserGUID"; //$NON-NLS-1$

	/**
	 * Default timeout, set by init and used as the fallback when the lto attribute is missing.
	 */
	private static final int MSI_LDAP_TIMEOUT = 120;

	/**
	 * Token that the DN-from-login filter must contain; each server-side vendor default builds its
	 * filter around it, and setLDAPSearchFilterForDNFromLogin rejects a non-empty filter without
	 * it.
	 */
	private static final String MSI_LDAP_LOGIN_SYMBOL = "#LDAP_LOGIN#"; //$NON-NLS-1$
	
	/**
	 * XML attribute names for the newer settings; AusHandler reads them through these constants,
	 * while buildXML writes most of them as literal text, so a rename must be made in both places.
	 */
	private static final String Att_LDAPAuthBind = "ldab";	//$NON-NLS-1$
	private static final String Att_LDAPVerification = "ldv";	//$NON-NLS-1$
	private static final String Att_NTWithLDAP = "ntldap";	//$NON-NLS-1$
	private static final String Att_LDAPBatchSynch = "lbs";	//$NON-NLS-1$
	private static final String Att_LDAPFilterForImportingUser = "lfiu";	//$NON-NLS-1$
	private static final String Att_LDAPFilterForImportingGroup = "lfig";	//$NON-NLS-1$
	private static final String Att_LDAPBatchImportUser = "lbiu";	//$NON-NLS-1$
	private static final String Att_LDAPBatchImportGroup = "lbig";	//$NON-NLS-1$
	private static final String Att_SimpleSecurityPlugInWithLDAP = "ssplldap";	//$NON-NLS-1$
	private static final String Att_UID = "uid";	//$NON-NLS-1$
	private static final String Att_LDAPAttributeForEmailAddress = "laea";	//$NON-NLS-1$
	private static final String Att_DeviceID = "device_id";	//$NON-NLS-1$
	private static final String Att_LDAPGroupSearchDepth = "ldgsd";	//$NON-NLS-1$
	private static final String Att_LDAPAttribute = "lda";	//$NON-NLS-1$
	private static final String Att_AllowLoginIfNotLinked = "alnl"; //$NON-NLS-1$

	// Constructor

	WebLDAPSettingsImpl(WebObjectsFactory factory) {
		// Kept for setLDAPMSTRAuthUserPwd, which reads the server name and port from the factory's
		// server session.
		this.factory = factory;
		// this is an internal list
		this.ldapDLLs = new WebLDAPDLLListImpl(this);
		// Runs after the list is created because init reaches clearDLLs and addDLLs through
		// setupLDAPVendorInfo, and those use ldapDLLs.
		init();
	}
	

	// Private Methods

	private void clearDLLs(boolean public_api) {
		// public_api true goes through the SimpleList methods; false casts to WebLDAPDLLListImpl
		// and uses its internal methods, so the internal route needs ldapDLLs to still be that
		// type. init and XML loading use the internal route, the public setters the public one.
		if (public_api) {
			ldapDLLs.clear();
		} else {
			((WebLDAPDLLListImpl) ldapDLLs).clearInternal();
		}
	}

	/**
	 * Adds one name by the same public or internal route that clearDLLs uses, so a clear and the
	 * adds that follow it go through one kind of call.
	 */
	private void addDLLs(boolean public_api, Object value) {
		if (public_api) {
			ldapDLLs.add(value);
		} else {
			((WebLDAPDLLListImpl) ldapDLLs).addInternal(value);
		}
	}

	/**
	 * With isServer true, sets the login attribute, group object class, both search filters and
	 * the user and group name attributes; with isServer false, empties the DLL list and refills
	 * names, string coding and call convention from the platform. A vendor outside 0 to 6 reaches
	 * default and changes nothing, not even the list.
	 */
	private void setLDAPVendorInfo(int vendor, boolean isServer,
			int platform, boolean public_api) {
		switch (vendor) {
		// Vendor 0: the server side matches vendors 1 and 4; the client side leaves the DLL list
		// empty and sets coding 0 and convention 1 whatever the platform.
		case 0:
			if (isServer){
			this.ldapAttributeForLogin = "cn"; //$NON-NLS-1$
			this.ldapObjectClassForUserGroup = "groupOfNames"; //$NON-NLS-1$
			// Concatenation gives (&(objectclass=person) (cn=#LDAP_LOGIN#)); the #LDAP_DN# token
			// in the group filter below is kept as literal text.
			this.ldapSearchFilterForDNFromLogin = "(&(objectclass=person) (cn="  //$NON-NLS-1$
					+ MSI_LDAP_LOGIN_SYMBOL + "))";  //$NON-NLS-1$
			this.ldapSearchFilterForGroup = "(&(objectclass=groupOfNames) (member=#LDAP_DN#))";  //$NON-NLS-1$
			this.ldapAttributeForUserName = "cn";  //$NON-NLS-1$
			this.ldapAttributeForGroupName = "cn";  //$NON-NLS-1$
			} else {
			// delete the DLLs
			clearDLLs(public_api);

			this.ldapStringCoding = 0;
			this.callConvention = 1;
			}
			break;
		// Vendor 2 is the only server branch using sAMAccountName for login and the plain group
		// object class.
		case 2:
			if (isServer){
			//server info
			this.ldapAttributeForLogin = "sAMAccountName"; //$NON-NLS-1$
			this.ldapObjectClassForUserGroup = "group"; //$NON-NLS-1$
			this.ldapSearchFilterForDNFromLogin = "(&(objectclass=person) (sAMAccountName=" + MSI_LDAP_LOGIN_SYMBOL + "))";  //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
			this.ldapSearchFilterForGroup = "(&(objectclass=group) (member=#LDAP_DN#))";  //$NON-NLS-1$//$NON-NLS-2$
			this.ldapAttributeForUserName = "cn"; //$NON-NLS-1$
			this.ldapAttributeForGroupName = "cn"; //$NON-NLS-1$
			} else {
				// delete the DLLs
				clearDLLs(public_api);
	
				// Only platform 1 gets a DLL name; on every other platform the list stays empty
				// after the clear above.
				if (platform == 1) {
					addDLLs(public_api, "WLdap32.dll" ); //$NON-NLS-1$
				}
				// String coding is 1 except on platforms 4 and 5; for example platform 2 gives
				// coding 1, platform 4 gives coding 0, and convention is 1 either way.
				if	((platform	!=	4)	&&	(platform	!=	5)){
					ldapStringCoding	= 1;
				}
				else{						ldapStringCoding	= 0;}
				callConvention = 1;
			}
			break;
		// Vendor 1 is the init default; with platform 1 it yields the list Ldapsdk.dll,
		// Ldapssl.dll with coding 0 and convention 2.
		case 1:
			if (isServer){
			this.ldapAttributeForLogin = "cn"; //$NON-NLS-1$
			this.ldapObjectClassForUserGroup = "groupOfNames"; //$NON-NLS-1$
			this.ldapSearchFilterForDNFromLogin = "(&(objectclass=person) (cn="  //$NON-NLS-1$
					+ MSI_LDAP_LOGIN_SYMBOL + "))";  //$NON-NLS-1$
			this.ldapSearchFilterForGroup = "(&(objectclass=groupOfNames) (member=#LDAP_DN#))";  //$NON-NLS-1$//$NON-NLS-2$
			this.ldapAttributeForUserName = "cn";  //$NON-NLS-1$
			this.ldapAttributeForGroupName = "cn";  //$NON-NLS-1$
			
			}else{
			// delete the DLLs
			clearDLLs(public_api);

			if (platform == 1) {
				addDLLs(public_api,  "Ldapsdk.dll" ); //$NON-NLS-1$
				addDLLs(public_api,  "Ldapssl.dll"); //$NON-NLS-1$
				this.ldapStringCoding = 0;
				this.callConvention = 2;
			} else if (platform == 2) {
				addDLLs(public_api,  "libldapsdk.so" ); //$NON-NLS-1$
				addDLLs(public_api,  "libldapssl.so"); //$NON-NLS-1$

				this.ldapStringCoding = 0;
				this.callConvention = 1;
			} else if (platform == 3) {
				addDLLs(public_api,  "libldapsdk.a" ); //$NON-NLS-1$
				addDLLs(public_api,  "libldapssl.a"); //$NON-NLS-1$

				this.ldapStringCoding = 0;
				this.callConvention = 1;
			} else if (platform == 4) {
				this.ldapStringCoding = 0;
				this.callConvention = 1;
			} else if (platform == 5) {
				addDLLs(public_api,  "libldapsdk.sl" ); //$NON-NLS-1$
				addDLLs(public_api,  "libldapssl.sl"); //$NON-NLS-1$

				this.ldapStringCoding = 0;
				this.callConvention = 1;
			}
			}
			break;
		// Vendor 3 logs in by uid and finds groups through groupOfUniqueNames with uniqueMember;
		// its client side follows the same platform pattern as vendor 1, with convention 2 only on
		// platform 1.
		case 3:
			if (isServer){
			this.ldapAttributeForLogin = "uid"; //$NON-NLS-1$
			this.ldapObjectClassForUserGroup = "groupOfUniqueNames"; //$NON-NLS-1$
			this.ldapSearchFilterForDNFromLogin = "(&(objectclass=person) (uid="  //$NON-NLS-1$
					+ MSI_LDAP_LOGIN_SYMBOL + "))";  //$NON-NLS-1$
			this.ldapSearchFilterForGroup = "(&(objectclass=groupOfUniqueNames) (uniqueMember=#LDAP_DN#))";  //$NON-NLS-1$
			this.ldapAttributeForUserName = "cn"; //$NON-NLS-1$
			this.ldapAttributeForGroupName = "cn"; //$NON-NLS-1$

			}	else	{
			// delete the DLLs
			clearDLLs(public_api);

			if (platform == 1) {
				addDLLs(public_api,  "nsldap32v50.dll" ); //$NON-NLS-1$
				addDLLs(public_api,  "nsldapssl32v50.dll"); //$NON-NLS-1$

				this.ldapStringCoding = 0;
				this.callConvention = 2;
			} else if (platform == 2) {
				addDLLs(public_api,  "libldap50.so" ); //$NON-NLS-1$
				addDLLs(public_api,  "libnspr4.so"); //$NON-NLS-1$
				addDLLs(public_api,  "libplc4.so" ); //$NON-NLS-1$
				addDLLs(public_api,  "libplds4.so"); //$NON-NLS-1$
				addDLLs(public_api,  "libnss3.so" ); //$NON-NLS-1$
				addDLLs(public_api,  "libssl3.so"); //$NON-NLS-1$
				addDLLs(public_api,  "libprldap50.so" ); //$NON-NLS-1$
				addDLLs(public_api,  "libssldap50.so"); //$NON-NLS-1$

				this.ldapStringCoding = 0;
				this.callConvention = 1;
			} else if (platform == 3) {
				addDLLs(public_api,  "libldap50.a" ); //$NON-NLS-1$
				addDLLs(public_api,  "libssldap50.a"); //$NON-NLS-1$

				this.ldapStringCoding = 0;
				this.callConvention = 1;
			} else if (platform == 4) {
				this.ldapStringCoding = 0;
				this.callConvention = 1;
			} else if (platform == 5) {
				addDLLs(public_api,  "libldap50.sl" ); //$NON-NLS-1$
				addDLLs(public_api,  "libnspr4.sl"); //$NON-NLS-1$
				addDLLs(public_api,  "libplc4.sl" ); //$NON-NLS-1$
				addDLLs(public_api,  "libplds4.sl"); //$NON-NLS-1$
				addDLLs(public_api,  "libnss3.sl" ); //$NON-NLS-1$
				addDLLs(public_api,  "libssl3.sl"); //$NON-NLS-1$
				addDLLs(public_api,  "libprldap50.sl" ); //$NON-NLS-1$
				addDLLs(public_api,  "libssldap50.sl"); //$NON-NLS-1$

				this.ldapStringCoding = 0;
				this.callConvention = 1;
			}
			}

			break;
		// Vendor 4: only platforms 1 and 3 get a name, all others an empty list, and coding 0 with
		// convention 1 is set for every platform, including 0 and 6.
		case 4:
			if (isServer){
			this.ldapAttributeForLogin = "cn";  //$NON-NLS-1$
			this.ldapObjectClassForUserGroup = "groupOfNames";  //$NON-NLS-1$
			this.ldapSearchFilterForDNFromLogin = "(&(objectclass=person) (cn="  //$NON-NLS-1$
					+ MSI_LDAP_LOGIN_SYMBOL + "))";  //$NON-NLS-1$
			this.ldapSearchFilterForGroup = "(&(objectclass=groupOfNames) (member=#LDAP_DN#))";  //$NON-NLS-1$
			this.ldapAttributeForUserName = "cn";  //$NON-NLS-1$
			this.ldapAttributeForGroupName = "cn"; //$NON-NLS-1$

			}else{
			// delete the DLLs
			clearDLLs(public_api);

			if (platform == 1) {
				addDLLs(public_api,  "ldap.dll" ); //$NON-NLS-1$

			} else if (platform == 3){
					addDLLs(public_api,  "libibmldap.a" ); //$NON-NLS-1$

			}
			this.ldapStringCoding = 0;
			this.callConvention = 1;
			}

			break;
		// Vendor 5 logs in by uid and uses posixgroup with member; on the client side platforms 1
		// to 5 get one name each, with 2, 4 and 5 sharing libldap.so.
		case 5:
			if (isServer){
			this.ldapAttributeForLogin = "uid"; //$NON-NLS-1$
			this.ldapObjectClassForUserGroup = "posixgroup"; //$NON-NLS-1$
			this.ldapSearchFilterForDNFromLogin = "(&(objectclass=person) (uid="  //$NON-NLS-1$
					+ MSI_LDAP_LOGIN_SYMBOL + "))"; //$NON-NLS-1$
			this.ldapSearchFilterForGroup = "(&(objectclass=posixgroup) (member=#LDAP_DN#))";  //$NON-NLS-1$
			this.ldapAttributeForUserName = "cn"; //$NON-NLS-1$
			this.ldapAttributeForGroupName = "cn"; //$NON-NLS-1$
			}	else	{
			// delete the DLLs
			clearDLLs(public_api);

			if (platform == 1) {
				addDLLs(public_api,  "ldap.dll"); //$NON-NLS-1$
			}
			else	if	(platform	==	2){
				addDLLs(public_api,  "libldap.so"); //$NON-NLS-1$
			}
			else	if	(platform	==	3){
				addDLLs(public_api,  "libldap.a" ); //$NON-NLS-1$
			}
			else	if	(platform	==	4){
				addDLLs(public_api,  "libldap.so"); //$NON-NLS-1$
			}
			else	if	(platform	==	5){
				addDLLs(public_api,  "libldap.so"); //$NON-NLS-1$
			}
			
			this.ldapStringCoding = 0;
			this.callConvention = 1;
			}
			break;
		// Vendor 6: only platform 5 gets a name, and convention is 2 only on platform 1; the
		// server side matches vendor 3.
		case 6:
			if (isServer){
			this.ldapAttributeForLogin = "uid";  //$NON-NLS-1$
			this.ldapObjectClassForUserGroup = "groupOfUniqueNames"; //$NON-NLS-1$
			this.ldapSearchFilterForDNFromLogin = "(&(objectclass=person) (uid="  //$NON-NLS-1$
					+ MSI_LDAP_LOGIN_SYMBOL + "))";  //$NON-NLS-1$
			this.ldapSearchFilterForGroup = "(&(objectclass=groupOfUniqueNames) (uniqueMember=#LDAP_DN#))";  //$NON-NLS-1$
			this.ldapAttributeForUserName = "cn";  //$NON-NLS-1$
			this.ldapAttributeForGroupName = "cn";  //$NON-NLS-1$
			}else{
			// delete the DLLs
			clearDLLs(public_api);

			if(platform	==	5){
				addDLLs(public_api,  "libldap.so" ); //$NON-NLS-1$
			}
			
			this.ldapStringCoding = 0;
			if(platform	==	1){
				this.callConvention = 2;
			}
			else{
				this.callConvention = 1;
			}
		}
			break;
		// Reached only with a code outside 0 to 6; the setters reject such codes, so only an XML
		// load can bring one here.
		default:
			break;
		}
	}

	/**
	 * Shorthand used by the public setters, routing list changes through the public SimpleList
	 * methods.
	 */
	private void setLDAPVendorInfo(int vendor, boolean isServer, int platform) {
		setLDAPVendorInfo(vendor,isServer,platform,true);
	}
	
	/**
	 * Set up the LDAP info based on vendor type and platform.
	 */
	private void setupLDAPVendorInfo() {
		// Client pass with ldapVendor, then server pass with ldapServerVendor, both through the
		// internal list route; the two passes write separate fields, so neither undoes the other.
		setLDAPVendorInfo(this.ldapVendor,false, this.platform, false);
		setLDAPVendorInfo(this.ldapServerVendor,true, this.platform, false);
	}
	
	/**
	 * Initializes the LDAP settings object.
	 */
	private void init() {
		// Resets the core settings to fixed defaults and then derives the vendor fields; with
		// vendor 1, server vendor 1 and platform 1 the result is DLL list Ldapsdk.dll,
		// Ldapssl.dll, coding 0, convention 2, login attribute cn and object class groupOfNames.
		ldapServerName = ""; //$NON-NLS-1$
		ldapServerPort = MSI_LDAP_PLAIN_TEXT_PORT;
		ldapServerSecureConnection = 0;
		ldapServerCertificate = ""; //$NON-NLS-1$
		ldapSearchRoot = ""; //$NON-NLS-1$
		ldapMSTRAuthUserDN = ""; //$NON-NLS-1$
		// null means no password; buildXML writes lmp only when this is non-empty and a user DN is
		// set.
		ldapMSTRAuthUserPwd = null;
		ldapTimeout = MSI_LDAP_TIMEOUT;
		// 3 is the value the import getters report for anything other than 2.
		ldapImportUser = 3;
		ldapImportGroup = 3;
		ldapAttrMSTRImport = MSI_LDAP_ATTR_IMPORT;
		ldapAttrMSTRUserGuid = MSI_LDAP_ATTR_USER_GUID;
		ldapVendor = 1;
		ldapVersion = 0;
		ldapSynch = 3;

		// init clears both flags; clear() and clearInternal then decide the final modified state.
		isModified = false;
		isCleared = false;

		// Set before setupLDAPVendorInfo below, which reads platform and ldapServerVendor.
		platform = 1;
		ldapServerVendor = 1;

		this.ldapAuthUserBind = 1;
		this.ldapVerification = 0;
		this.ntWithLDAP = false;
		this.simpleSecurityPluginWithLdap = 0;
		// Default device id, the same one that setDeviceID and AusHandler fall back to.
		this.deviceId = "1D2E6D168A7711D4BE8100B0D04B6F0B";	//$NON-NLS-1$
		this.ldapGroupSearchDepth = 1;
		this.batchSynch = 3;
		this.batchImportUser = 3;
		this.batchImportGroup = 3;

		// Runs last so it sees the vendor and platform values assigned above; it replaces the DLL
		// list, coding, convention and server attribute fields.
		setupLDAPVendorInfo();
	}

	// Getters and Setters

	public void clear() {
		// Resets to the init defaults and marks the object both modified and cleared, so getXML
		// returns an empty string until another setter runs.
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "clear","Property value"); //$NON-NLS-1$
		}
		init();
		setModified(true);
		// Set after setModified because setModified resets isCleared to false; in the other order
		// getXML would write the defaults instead.
		isCleared = true;
	}

	public String getLDAPServerName() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getLDAPServerName",
					"Property value", ldapServerName);
		}
		return ldapServerName;
	}

	/**
	 * Like most setters here, stores the value unchecked and marks the object modified, which also
	 * ends the cleared state; null and empty strings are accepted and buildXML then leaves the
	 * attribute out.
	 */
	public void setLDAPServerName(String ldapServerName) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "setLDAPServerName",
					"Property value", ldapServerName);
		}
		setModified(true);
		this.ldapServerName = ldapServerName;
	}

	public int getLDAPServerPort() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getLDAPServerPort",
					"Property value", String.valueOf(ldapServerPort));
		}
		return ldapServerPort;
	}

	/**
	 * Stored as given; a later setLDAPServerSecureConnection call replaces it with 389 or 636, so
	 * a custom port must be set after the connection type.
	 */
	public void setLDAPServerPort(int ldapServerPort) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "setLDAPServerPort",
					"Property value", String.valueOf(ldapServerPort));
		}
		setModified(true);
		this.ldapServerPort = ldapServerPort;
	}

	public int getLDAPServerSecureConnection() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getLDAPServerSecureConnection",
					"Property value", String.valueOf(ldapServerSecureConnection));
		}
		return ldapServerSecureConnection;
	}

	public void setLDAPServerSecureConnection(int ldapServerSecureConnection) {

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "setLDAPServerSecureConnection",
					"Property value", String.valueOf(ldapServerSecureConnection));
		}
		// Example: value 1 sets port 636 and stores 1; value 2 throws before the port, the
		// modified flag or the field change.
		switch (ldapServerSecureConnection) {
		case 0:
			this.ldapServerPort = MSI_LDAP_PLAIN_TEXT_PORT;
			break;
		case 1:
			this.ldapServerPort = MSI_LDAP_SSL_PORT;
			break;
		default:
			throw new IllegalArgumentException("Invalid connection type.");
		}
		setModified(true);
		this.ldapServerSecureConnection = ldapServerSecureConnection;
	}

	public String getLDAPServerCertificate() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getLDAPServerCertificate",
					"Property value", ldapServerCertificate);
		}
		return ldapServerCertificate;
	}

	public void setLDAPServerCertificate(String ldapServerCertificate) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "setLDAPServerCertificate",
					"Property value", ldapServerCertificate);
		}
		setModified(true);
		this.ldapServerCertificate = ldapServerCertificate;
	}

	public String getLDAPSearchRoot() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getLDAPSearchRoot",
					"Property value", ldapSearchRoot);
		}
		return ldapSearchRoot;
	}

	public void setLDAPSearchRoot(String ldapSearchRoot) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "setLDAPSearchRoot",
					"Property value", ldapSearchRoot);
		}
		setModified(true);
		this.ldapSearchRoot = ldapSearchRoot;
	}

	public String getLDAPMSTRAuthUserDN() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getLDAPMSTRAuthUserDN",
					"Property value", ldapMSTRAuthUserDN);
		}
		return ldapMSTRAuthUserDN;
	}

	public void setLDAPMSTRAuthUserDN(String ldapMSTRAuthUserDN) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "setLDAPMSTRAuthUserDN",
					"Property value", ldapMSTRAuthUserDN);
		}
		setModified(true);
		this.ldapMSTRAuthUserDN = ldapMSTRAuthUserDN;
	}

	public void setLDAPMSTRAuthUserPwd(String pwd) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "setLDAPMSTRAuthUserPwd",
					"Property value", (Object) null);
		}
		setModified(true);
		// The cipher version comes from EnumCipher.getCompatible for the session's server name and
		// port, and only the encrypted result is stored; no getter returns it.
		this.ldapMSTRAuthUserPwd = DSSXMLClassFactory.getEncryptorInstance().Encrypt(
				key, pwd, EnumCipher.getCompatible(
						factory.getIServerSession().getServerName(), 
						factory.getIServerSession().getServerPort()).getVersion());
	}

	public int getLDAPTimeout() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getLDAPTimeout",
					"Property value", String.valueOf(ldapTimeout));
		}
		return ldapTimeout;
	}

	public void setLDAPTimeout(int ldapTimeout) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "setLDAPTimeout",
					"Property value", String.valueOf(ldapTimeout));
		}
		setModified(true);
		// Stored without a range check and written as lto by buildXML.
		this.ldapTimeout = ldapTimeout;
	}

	public int getLDAPImportUser() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getLDAPImportUser",
					"Property value", String.valueOf(ldapImportUser));
		}
		// Normalises the stored value: 2 stays 2, anything else reads as 3.
		return (ldapImportUser == 2) ? 2
																: 3;
	}

	public void setLDAPImportUser(int value) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "setLDAPImportUser",
					"Property value", String.valueOf(value));
		}
		setModified(true);
		// Maps input 0 to stored 2 and every other input to 3; for example setLDAPImportUser(0)
		// then get returns 2, while setLDAPImportUser(2) stores 3 and get returns 3.
		ldapImportUser = (value == 0) ? 2
															: 3;
	}

	public int getLDAPImportGroup() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getLDAPImportGroup",
					"Property value", String.valueOf(ldapImportGroup));
		}
		return (ldapImportGroup == 2) ? 2
																: 3;
	}

	public void setLDAPImportGroup(int value) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "setLDAPImportGroup",
					"Property value", String.valueOf(value));
		}
		setModified(true);
		// Same mapping as setLDAPImportUser: 0 stores 2, anything else stores 3.
		ldapImportGroup = (value == 0) ? 2
															: 3;
	}

	public String getLDAPAttrMSTRImport() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getLDAPAttrMSTRImport",
					"Property value", ldapAttrMSTRImport);
		}
		return ldapAttrMSTRImport;
	}

	public void setLDAPAttrMSTRImport(String ldapAttrMSTRImport) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "setLDAPAttrMSTRImport",
					"Property value", ldapAttrMSTRImport);
		}
		setModified(true);
		this.ldapAttrMSTRImport = ldapAttrMSTRImport;
	}

	public String getLDAPAttrMSTRUserGuid() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getLDAPAttrMSTRUserGuid",
					"Property value", ldapAttrMSTRUserGuid);
		}
		return ldapAttrMSTRUserGuid;
	}

	public void setLDAPAttrMSTRUserGuid(String ldapAttrMSTRUserGuid) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "setLDAPAttrMSTRUserGuid",
					"Property value", ldapAttrMSTRUserGuid);
		}
		setModified(true);
		this.ldapAttrMSTRUserGuid = ldapAttrMSTRUserGuid;
	}

	public int getLDAPVendor() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getLDAPVendor",
					"Property value", String.valueOf(ldapVendor));
		}
		
		return ldapVendor;
	}

	public void setLDAPVendor(int ldapVendor) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "setLDAPVendor",
					"Property value", String.valueOf(ldapVendor));
		}
		// Only codes 0 to 6 are accepted; a rejected code leaves every field unchanged.
		if ((ldapVendor < 0)
				|| (ldapVendor > 6)) {
			throw new IllegalArgumentException("Invalid vendor type.");
		}

		setModified(true);
		// Only the client-side DLL list, coding and convention are recomputed, through the public
		// list route; server-side attributes and filters keep their values.
		this.ldapVendor = ldapVendor;

		// adjust the LDAP vendor info
		setLDAPVendorInfo(this.ldapVendor, false, this.platform);
	}

	public int getLDAPVersion() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getLDAPVersion",
					"Property value", String.valueOf(ldapVersion));
		}
		return ldapVersion;
	}

	public void setLDAPVersion(int ldapVersion) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "setLDAPVersion",
					"Property value", String.valueOf(ldapVersion));
		}
		// Stored without a check and written as lvs.
		setModified(true);
		this.ldapVersion = ldapVersion;
	}

	public String getLDAPAttributeForLogin() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getLDAPAttributeForLogin",
					"Property value", ldapAttributeForLogin);
		}
		return ldapAttributeForLogin;
	}

	/**
	 * setLDAPServerVendor overwrites this value, and so does an XML load that lacks lal, so set it
	 * after the server vendor.
	 */
	public void setLDAPAttributeForLogin(String ldapAttributeForLogin) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "setLDAPAttributeForLogin",
					"Property value", ldapAttributeForLogin);
		}
		setModified(true);
		this.ldapAttributeForLogin = ldapAttributeForLogin;
	}

	public String getLDAPSearchFilterForDNFromLogin() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getLDAPSearchFilterForDNFromLogin",
					"Property value", ldapSearchFilterForDNFromLogin);
		}
		return ldapSearchFilterForDNFromLogin;
	}

	public void setLDAPSearchFilterForDNFromLogin(
			String ldapSearchFilterForDNFromLogin) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "setLDAPSearchFilterForDNFromLogin",
					"Property value", ldapSearchFilterForDNFromLogin);
		}
		// null and empty are accepted; any other filter must contain the token, so (uid=jdoe)
		// throws while (uid=#LDAP_LOGIN#) is stored.
		if ((ldapSearchFilterForDNFromLogin != null)
				&& (ldapSearchFilterForDNFromLogin.length() > 0)
				&& (ldapSearchFilterForDNFromLogin.indexOf(MSI_LDAP_LOGIN_SYMBOL) == -1)) {
			throw new IllegalArgumentException("Search filter must contain #LDAP_LOGIN#");
		}

		setModified(true);
		this.ldapSearchFilterForDNFromLogin = ldapSearchFilterForDNFromLogin;
	}

	public String getLDAPSearchFilterForGroup() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getLDAPSearchFilterForGroup",
					"Property value", ldapSearchFilterForGroup);
		}
		return ldapSearchFilterForGroup;
	}

	public void setLDAPSearchFilterForGroup(String ldapSearchFilterForGroup) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "setLDAPSearchFilterForGroup",
					"Property value", ldapSearchFilterForGroup);
		}
		// Unlike the DN-from-login filter, the group filter is not checked for its #LDAP_DN#
		// token.
		setModified(true);
		this.ldapSearchFilterForGroup = ldapSearchFilterForGroup;
	}

	public String getLDAPAttributeForUserName() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getLDAPAttributeForUserName","Property value", ldapAttributeForUserName);
		}
		return ldapAttributeForUserName;
	}

	public void setLDAPAttributeForUserName(String ldapAttributeForUserName) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "setLDAPAttributeForUserName","Property value", ldapAttributeForUserName);
		}
		setModified(true);
		this.ldapAttributeForUserName = ldapAttributeForUserName;
	}

	public String getLDAPAttributeForGroupName() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getLDAPAttributeForGroupName","Property value", ldapAttributeForGroupName);
		}
		return ldapAttributeForGroupName;
	}

	public void setLDAPAttributeForGroupName(String ldapAttributeForGroupName) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "setLDAPAttributeForGroupName","Property value", ldapAttributeForGroupName);
		}
		setModified(true);
		this.ldapAttributeForGroupName = ldapAttributeForGroupName;
	}

	public String getLDAPObjectClassForUserGroup() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getLDAPObjectClassForUserGroup","Property value", ldapObjectClassForUserGroup);
		}
		return ldapObjectClassForUserGroup;
	}

	public void setLDAPObjectClassForUserGroup(String ldapObjectClassForUserGroup) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "setLDAPObjectClassForUserGroup","Property value", ldapObjectClassForUserGroup);
		}
		setModified(true);
		this.ldapObjectClassForUserGroup = ldapObjectClassForUserGroup;
	}

	public int getLDAPSynch() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getLDAPSynch",
					"Property value", String.valueOf(ldapSynch));
		}
		return ldapSynch;
	}

	public void setLDAPSynch(int ldapSynch) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "setLDAPSynch",
					"Property value", String.valueOf(ldapSynch));
		}
		// Only 0 to 3 are accepted; an XML load stores lsyn without this check.
		if ((ldapSynch < 0)
				|| (ldapSynch > 3)) {
			throw new IllegalArgumentException("Invalid LDAPSynch type.");
		}

		setModified(true);
		this.ldapSynch = ldapSynch;
	}

	public int getLDAPStringCoding() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getLDAPStringCoding",
					"Property value", String.valueOf(ldapStringCoding));
		}
		return ldapStringCoding;
	}

	public void setLDAPStringCoding(int ldapStringCoding) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "setLDAPStringCoding",
					"Property value", String.valueOf(ldapStringCoding));
		}
		// Stored as given; the next client-side vendor recompute through setLDAPVendor,
		// setPlatform or init replaces it.
		setModified(true);
		this.ldapStringCoding = ldapStringCoding;
	}

	public SimpleList getLDAPDLLs() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getLDAPDLLs",
					"Property value", ldapDLLs);
		}
		// Returns the live list, so callers' changes to it show up in the next getXML and bypass
		// the modified flag.
		return ldapDLLs;
	}

	/**
	 * Loads the LDAP settings from the given xml.
	 * <p>
	 * 
	 * @param xml
	 *            the xml to load the settings from.
	 * 
	 * @throws SAXException
	 */
	void loadFromXML(String xml) throws SAXException {
		// Resets first so attributes missing from the XML fall back to defaults; it also nulls the
		// password, which matters because lmp is read only when lmu is non-empty.
		init();

		// A parse error surfaces as SAXException after init has already run, so fields may be left
		// at their defaults.
		WebUtils.parseXML(xml, new AusHandler());
	}

	/**
	 * Returns XML representing the LDAP settings.
	 * <p>
	 * 
	 * @return an XML string
	 */
	String getXML() {
		// Returns an empty string only between clear() and the next setter call.
		if (isCleared) {
			return ""; //$NON-NLS-1$
		}
		// Starts with 1024 characters of capacity; StringBuffer grows past that when needed.
		StringBuffer buf = new StringBuffer(1024);

		buildXML(buf);

		return buf.toString();
	}

	/**
	 * Builds the XML representing the LDAP settings.
	 * <p>
	 * 
	 * @param buf
	 *            a string buffer of which to append the XML
	 */
	private void buildXML(StringBuffer buf) {

		// Writes one ls element inside aus, the element that AusHandler looks for.
		buf.append("<aus><ls "); //$NON-NLS-1$

		// String settings are written only when non-empty and go through encodeXMLAttribute;
		// numeric settings are written every time.
		if ((ldapServerName != null) && (ldapServerName.length() > 0)) {
			buf.append("lsn=\"" + WebUtils.encodeXMLAttribute(ldapServerName) + "\" ");  //$NON-NLS-1$//$NON-NLS-2$
		}
		buf.append("lc=\"" + ldapServerSecureConnection + "\" ");  //$NON-NLS-1$//$NON-NLS-2$
		buf.append("lp=\"" + ldapServerPort + "\" ");  //$NON-NLS-1$//$NON-NLS-2$

		if ((ldapServerCertificate != null) && (ldapServerCertificate.length() > 0)) {
			buf.append("lsc=\"" + WebUtils.encodeXMLAttribute(ldapServerCertificate) + "\" ");  //$NON-NLS-1$//$NON-NLS-2$
		}
		// lmp is written only together with lmu, matching the handler, which reads lmp only when
		// lmu is non-empty.
		if ((ldapMSTRAuthUserDN != null) && (ldapMSTRAuthUserDN.length() > 0)) {
			buf.append("lmu=\"" + WebUtils.encodeXMLAttribute(ldapMSTRAuthUserDN) + "\" ");  //$NON-NLS-1$//$NON-NLS-2$

			// only write the password if the user DN is not blank
			if ((ldapMSTRAuthUserPwd != null) && (ldapMSTRAuthUserPwd.length() > 0)) {
				buf.append("lmp=\"" + WebUtils.encodeXMLAttribute(ldapMSTRAuthUserPwd) + "\" ");  //$NON-NLS-1$//$NON-NLS-2$
			}
		}
		if ((ldapSearchRoot != null) && (ldapSearchRoot.length() > 0)) {
			buf.append("lsr=\"" + WebUtils.encodeXMLAttribute(ldapSearchRoot) + "\" ");  //$NON-NLS-1$//$NON-NLS-2$
		}

		// Writes the raw stored import values, not the getter's normalised 2 or 3.
		buf.append("lu=\"" + ldapImportUser + "\" ");  //$NON-NLS-1$//$NON-NLS-2$
		buf.append("lg=\"" + ldapImportGroup + "\" ");  //$NON-NLS-1$//$NON-NLS-2$
		if ((ldapAttrMSTRImport != null) && (ldapAttrMSTRImport.length() > 0)) {
			buf.append("lai=\"" + WebUtils.encodeXMLAttribute(ldapAttrMSTRImport) + "\" ");  //$NON-NLS-1$//$NON-NLS-2$
		}
		if ((ldapAttrMSTRUserGuid != null) && (ldapAttrMSTRUserGuid.length() > 0)) {
			buf.append("lau=\"" + WebUtils.encodeXMLAttribute(ldapAttrMSTRUserGuid) + "\" ");  //$NON-NLS-1$//$NON-NLS-2$
		}
		buf.append("lvs=\"" + ldapVersion + "\" ");  //$NON-NLS-1$//$NON-NLS-2$

		buf.append("lto=\"" + ldapTimeout + "\" ");  //$NON-NLS-1$//$NON-NLS-2$

		buf.append("lsyn=\"" + ldapSynch + "\" ");  //$NON-NLS-1$//$NON-NLS-2$

		buf.append("lvd=\"" + ldapVendor + "\" ");  //$NON-NLS-1$//$NON-NLS-2$
		buf.append("ldsv=\"" + ldapServerVendor + "\" ");  //$NON-NLS-1$//$NON-NLS-2$

		// Joins the names with ';', for example ld="Ldapsdk.dll;Ldapssl.dll"; each item is cast to
		// String, and an empty list leaves ld out, so a reload keeps the vendor-derived list.
		if (ldapDLLs.size() > 0) {
			buf.append("ld=\"");  //$NON-NLS-1$
			String str;
			for (int i = 0; i < ldapDLLs.size(); i++) {
				str = (String) ldapDLLs.item(i);
				if (i != 0) {
					buf.append(";"); //$NON-NLS-1$
				}
				buf.append(str);
			}
			buf.append("\" ");  //$NON-NLS-1$
		}
		if ((ldapAttributeForLogin != null) && (ldapAttributeForLogin.length() > 0)) {
			buf.append("lal=\"" + WebUtils.encodeXMLAttribute(ldapAttributeForLogin) + "\" ");  //$NON-NLS-1$//$NON-NLS-2$
		}
		if ((ldapObjectClassForUserGroup != null)
				&& (ldapObjectClassForUserGroup.length() > 0)) {
			buf.append("locg=\"" + WebUtils.encodeXMLAttribute(ldapObjectClassForUserGroup) + "\" ");  //$NON-NLS-1$//$NON-NLS-2$
		}
		if ((ldapSearchFilterForDNFromLogin != null)
				&& (ldapSearchFilterForDNFromLogin.length() > 0)) {
			buf.append("lsfd=\"" + WebUtils.encodeXMLAttribute(ldapSearchFilterForDNFromLogin) + "\" ");  //$NON-NLS-1$//$NON-NLS-2$
		}
		if ((ldapSearchFilterForGroup != null)
				&& (ldapSearchFilterForGroup.length() > 0)) {
			buf.append("lsfg=\"" + WebUtils.encodeXMLAttribute(ldapSearchFilterForGroup) + "\" ");  //$NON-NLS-1$//$NON-NLS-2$
		}
		if ((ldapAttributeForUserName != null) && (ldapAttributeForUserName.length() > 0)) {
			buf.append("laun=\"" + WebUtils.encodeXMLAttribute(ldapAttributeForUserName) + "\" ");  //$NON-NLS-1$//$NON-NLS-2$
		}
		if ((ldapAttributeForGroupName != null)
				&& (ldapAttributeForGroupName.length() > 0)) {
			buf.append("lagn=\"" + WebUtils.encodeXMLAttribute(ldapAttributeForGroupName) + "\" ");  //$NON-NLS-1$//$NON-NLS-2$
		}
		// Coding, convention and platform are written every time, so a reload restores them
		// instead of keeping the values recomputed from vendor and platform.
		buf.append("lscd=\"" + ldapStringCoding + "\" ");  //$NON-NLS-1$//$NON-NLS-2$

		buf.append("ldcc=\"" + callConvention + "\" ");  //$NON-NLS-1$//$NON-NLS-2$

		buf.append("ldpf=\"" + platform + "\" ");  //$NON-NLS-1$//$NON-NLS-2$
				
		buf.append( "ldab=\"" + ldapAuthUserBind + "\" ");	//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		buf.append( "ldv=\"" + ldapVerification + "\" ");	//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// The boolean is written as 1 or 0.
		buf.append( "ntldap=\"" + (ntWithLDAP?"1":"0") + "\" ");	//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		buf.append( "ssplldap=\"" + simpleSecurityPluginWithLdap + "\" ");	//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		if (uId != null && uId.length() > 0){
			buf.append( "uid=\"" + WebUtils.encodeXMLAttribute(uId) + "\" ");	//$NON-NLS-1$  //$NON-NLS-2$ //$NON-NLS-3$
		}
		if (ldapAttributeForEmailAddress != null && ldapAttributeForEmailAddress.length()>0){
			buf.append( "laea=\"" + WebUtils.encodeXMLAttribute(ldapAttributeForEmailAddress) + "\" ");	//$NON-NLS-1$  //$NON-NLS-2$ //$NON-NLS-3$
		}
		
		// The device id is written without encoding, as stored.
		buf.append( "device_id=\"" + deviceId + "\" ");	//$NON-NLS-1$  //$NON-NLS-2$ //$NON-NLS-3$
		buf.append( "ldgsd=\"" + ldapGroupSearchDepth + "\" ");	//$NON-NLS-1$  //$NON-NLS-2$ //$NON-NLS-3$
		buf.append( "lbs=\"" + batchSynch + "\" ");	//$NON-NLS-1$  //$NON-NLS-2$ //$NON-NLS-3$
		if (batchSearchFilterForUsers != null && batchSearchFilterForUsers.length() > 0){
			buf.append( "lfiu=\"" + WebUtils.encodeXMLAttribute(batchSearchFilterForUsers) + "\" ");	//$NON-NLS-1$  //$NON-NLS-2$ //$NON-NLS-3$
		}
		if (batchSearchFilterForGroups != null && batchSearchFilterForGroups.length() > 0){
			buf.append( "lfig=\"" + WebUtils.encodeXMLAttribute(batchSearchFilterForGroups) + "\" ");	//$NON-NLS-1$  //$NON-NLS-2$ //$NON-NLS-3$
		}
		buf.append( "lbiu=\"" + batchImportUser + "\" ");	//$NON-NLS-1$  //$NON-NLS-2$ //$NON-NLS-3$
		buf.append( "lbig=\"" + batchImportGroup + "\" ");	//$NON-NLS-1$  //$NON-NLS-2$ //$NON-NLS-3$
		// lda is always present; a null value is written as an empty attribute and comes back as
		// an empty string on load, not null.
		if(ldapAttribute != null) {
			buf.append(Att_LDAPAttribute + "=\"" + WebUtils.encodeXMLAttribute(ldapAttribute) + "\" ");	//$NON-NLS-1$  //$NON-NLS-2$
		}else {
			buf.append(Att_LDAPAttribute + "=\"\"" + " ");	//$NON-NLS-1$  //$NON-NLS-2$
		}
		
		// Written every time, holding 0 or 1 once a setter or load has normalised it.
		buf.append(Att_AllowLoginIfNotLinked + "=\"" + allowLoginIfNotLinked + "\" ");	//$NON-NLS-1$  //$NON-NLS-2$
		
		buf.append("/></aus>"); //$NON-NLS-1$
	}

	/**
	 * Sets the modified flag.
	 * <p>
	 * 
	 * @param isModified
	 *            if true then indicates that the settings have been modified
	 */
	void setModified(boolean isModified) {
		// Every call ends the cleared state, including setModified(false).
		this.isModified = isModified;
		isCleared = false;
	}

	/**
	 * Returns true if the settings have been modified.
	 * <p>
	 * 
	 * @return true if the settings have been modified
	 */
	boolean isModified() {
		return isModified;
	}

	/**
	 * <b>Intended for internal use only.</b>
	 * <p>
	 * 
	 * Clears the settings without setting the modified flag.
	 */
	void clearInternal() {
		// Restores defaults with both flags false, so getXML writes the default settings rather
		// than an empty string.
		init();
		setModified(false);
	}

	/**
	 * Returns the type of calling convention.
	 * <p>
	 * 
	 * @return one of the call convention type constants.
	 */
	public int getCallConvention() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getCallConvention",
					"Property value", String.valueOf(callConvention));
		}		
		return callConvention;
	}

	/**
	 * Sets the type of calling convention.
	 * <p>
	 * 
	 * @param callConvention
	 *            one of the call convention type constants.
	 */
	public void setCallConvention(int callConvention) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "setCallConvention",
					"Property value", String.valueOf(callConvention));
		}		
		// Stored as given with no range check; the next client-side vendor recompute replaces it.
		this.callConvention = callConvention;
	}

	/**
	 * Returns the the type of platform that the LDAP settings apply.
	 * <p>
	 * 
	 * @return one of the platform constants.
	 */
	public int getPlatform() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getPlatform",
					"Property value", String.valueOf(platform));
		}		
		return platform;
	}

	/**
	 * Sets the type of platform that the LDAP settings apply.
	 * <p>
	 * 
	 * @param platform
	 *            one of the platform constants.
	 */
	public void setPlatform(int platform) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "setPlatform",
					"Property value", String.valueOf(platform));
		}				
		// Checked before any field changes, so an invalid code leaves the platform and derived
		// fields as they were.
		if ((platform < 0) || (platform > 6)) {
			throw new IllegalArgumentException("Invalid platform type.");
		}

		this.platform = platform;
		setModified(true);

		// Vendor 0 is skipped, which keeps a hand-set DLL list and coding; for vendor 1,
		// setPlatform(2) gives the list libldapsdk.so, libldapssl.so with convention 1.
		if (ldapVendor != 0) {
			setLDAPVendorInfo(this.ldapVendor, false, this.platform);
		}
	}

	public int getLDAPServerVendor() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getLDAPServerVendor",
					"Property value", String.valueOf(ldapServerVendor));
		}
		return ldapServerVendor;
	}
	
	public void setLDAPServerVendor(int ldapServerVendor) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "setLDAPServerVendor",
					"Property value", String.valueOf(ldapServerVendor));
		}
		// Checked against 0 to 6 before the field is stored.
		if ((ldapServerVendor < 0)
				|| (ldapServerVendor > 6)) {
			throw new IllegalArgumentException("Invalid server vendor type.");
		}

		this.ldapServerVendor = ldapServerVendor;

		setModified(true);

		// Recomputes the server-side login attribute, object class, filters and name attributes,
		// replacing any values set earlier by their setters.
		setLDAPVendorInfo(this.ldapServerVendor, true, this.platform);
	}

	// Interface methods

	public int getLDAPAuthUserBind() {
		return ldapAuthUserBind;
	}

	public void setLDAPAuthUserBind(int value) {
		// Any non-zero value is stored as 1.
		if ( value == 0){
			ldapAuthUserBind	= 0;
		}else{
			ldapAuthUserBind	= 1;
		}
		setModified( true );
	}


	public int getLDAPVerification() {
		return ldapVerification;
	}

	public void setLDAPVerification(int value) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "setLDAPVerification",
					"Property value", String.valueOf(value));
		}
		// Only 0 and 1 pass; anything else throws before the field or modified flag changes.
		if ( (value != 0) && (value != 1)) {
			throw new IllegalArgumentException("Invalid authentication method type.");
		}

		this.ldapVerification = (value == 0 ? 0:1);
		setModified (true);
	}

	public boolean getNTAuthenticationWithLDAP() {
		return ntWithLDAP;
	}

	public void setNTAuthenticationWithLDAP(boolean ntWithLDAP) {
		this.ntWithLDAP	= ntWithLDAP;
		setModified ( true );
	}

	public int getBatchSynch() {
		return batchSynch;
	}

	public void setBatchSynch(int batchSynch) {
		// Only 0 to 3 are accepted; an XML load stores lbs without this check.
		if ((batchSynch < 0) || (batchSynch > 3)) {
			throw new IllegalArgumentException("Invalid batchSynch type.");
		}
		this.batchSynch	= batchSynch;
		setModified ( true );
	}

	public String getBatchSearchFilterForUsers() {
		return batchSearchFilterForUsers;
	}

	public void setBatchSearchFilterForUsers(String batchSearchFilterForUsers) {
		this.batchSearchFilterForUsers	= batchSearchFilterForUsers;
		setModified ( true );
	}

	public String getBatchSearchFilterForGroups() {
		return batchSearchFilterForGroups;
	}

	public void setBatchSearchFilterForGroups(String batchSearchFilterForGroups) {
		this.batchSearchFilterForGroups	= batchSearchFilterForGroups;
		setModified ( true );
	}

	public int getBatchImportUser() {
		// Same normalisation as getLDAPImportUser: only a stored 2 reads as 2.
		return (batchImportUser == 2) ? 2:3;
	}

	public void setBatchImportUser(int value) {
		// Input 0 stores 2 and every other input stores 3, as in setLDAPImportUser.
		batchImportUser	= (value == 0)	? 2:3;
		setModified ( true );
	}

	public int getBatchImportGroup() {
		// A stored 2 reads as 2; anything else, including an unchecked loaded value, reads as 3.
		return (batchImportGroup == 2) ? 2:3;
	}

	public void setBatchImportGroup(int value) {
		batchImportGroup	= (value == 0) ? 2:3;
		setModified ( true );
	}

	public int getSimpleSecurityPlugInWithLDAP() {
		// Any non-zero stored value reads as 1, including one loaded unchecked from ssplldap.
		return ( simpleSecurityPluginWithLdap == 0 ? 0:1 );
	}

	public void setSimpleSecurityPlugInWithLDAP(int value) {
		simpleSecurityPluginWithLdap	= ( value == 0 ? 0:1 );
		setModified ( true );
	}

	public String getUID() {
		return uId;
	}

	public void setUID(String uId) {
		this.uId	= uId;
		setModified ( true );
	}

	public String getLDAPAttributeForEmailAddress() {
		return ldapAttributeForEmailAddress;
	}

	public void setLDAPAttributeForEmailAddress(
			String ldapAttributeForEmailAddress) {
		this.ldapAttributeForEmailAddress	= ldapAttributeForEmailAddress;
		setModified ( true );
	}

	public String getDeviceID() {
		return deviceId;
	}

	public void setDeviceID(String deviceID) {
		// Only the four listed ids are kept; any other string becomes the default id, and a null
		// argument throws NullPointerException from equals.
		if ( deviceID.equals( "719D165ADFFE4A4D804E93D7A0C6CDE7" )){	//$NON-NLS-1$
			this.deviceId	= "719D165ADFFE4A4D804E93D7A0C6CDE7";	//$NON-NLS-1$
		} else if( deviceID.equals( "613C9B11E72A4628B3A4EFC8F255A868" )){	//$NON-NLS-1$
			this.deviceId	= "613C9B11E72A4628B3A4EFC8F255A868";	//$NON-NLS-1$
		} else if( deviceID.equals( "90A4E643AE704A15BA60B08AA86D9638" )){	//$NON-NLS-1$
			this.deviceId	= "90A4E643AE704A15BA60B08AA86D9638";	//$NON-NLS-1$
		} else if( deviceID.equals( "8D6C107EBD0F46EDB4365991E812C055" )){	//$NON-NLS-1$
			this.deviceId	= "8D6C107EBD0F46EDB4365991E812C055";	//$NON-NLS-1$
		} else {
			this.deviceId	= "1D2E6D168A7711D4BE8100B0D04B6F0B";	//$NON-NLS-1$
		}
		setModified ( true );
	}

	public int getLDAPGroupSearchDepth() {
		return ldapGroupSearchDepth;
	}

	public void setLDAPGroupSearchDepth(int ldapGroupSearchDepth) {
		// Clamped to 1 through 99: 0 gives 1, 150 gives 99 and 5 stays 5; an XML load stores ldgsd
		// without clamping.
		if ( ldapGroupSearchDepth < 1 ) {
			this.ldapGroupSearchDepth	= 1;
		} else if ( ldapGroupSearchDepth > 99 ) {
			this.ldapGroupSearchDepth	= 99;
		} else {
			this.ldapGroupSearchDepth	= ldapGroupSearchDepth;
		}
		setModified ( true );
	}

	/**
	 * @see com.ralrerix.web.objects.WebLDAPSettings#setLDAPDLLs(com.ralrerix.web.objects.SimpleList)
	 */
	public void setLDAPDLLs(SimpleList ldapDLLs) {
		// A null list is ignored without marking the object modified; otherwise the given list
		// object itself becomes the stored list.
		if (ldapDLLs != null) {
			this.ldapDLLs = ldapDLLs;
			setModified(true);
		}
	}
	
	public String getLDAPAttribute() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getLDAPAttribute",
					"Property value", this.ldapAttribute);
		}
		return this.ldapAttribute;
	}


	public void setLDAPAttribute(String ldapAttribute) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "setLDAPAttribute",
					"Property value", ldapAttribute);
		}
		// Stored as given, null included; buildXML writes null as an empty lda attribute.
		this.ldapAttribute	= ldapAttribute;
		setModified ( true );
	}
	
	public int getAllowLoginIfNotLinked() {
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.logp(Level.FINE, CLASSNAME, "getAllowLoginIfNotLinked", 
					"Property value", Integer.valueOf(this.allowLoginIfNotLinked));
		}
		// Any non-zero stored value reads as 1.
		return this.allowLoginIfNotLinked == 0 ? 
				0: 1;
	}

	public void setAllowLoginIfNotLinked(int value) {
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.logp(Level.FINE, CLASSNAME, "setAllowLoginIfNotLinked",
					"Property value", String.valueOf(value));
		}
		// Any non-zero input is stored as 1.
		this.allowLoginIfNotLinked = value == 0 ?
				0:1;
		setModified( true );
	}

	// The four settings below are kept on this object only: the settings XML read and written
	// here carries no attribute for them.
	private boolean ldapReferral;
	private boolean allowNTLogin;
	private int ldapSearchLimit;
	private boolean allowLdapUserOrGroupToMstrPredefined;

	public boolean isLdapReferral() {
		return ldapReferral;
	}

	public void setLdapReferral(boolean ld) {
		ldapReferral = ld;
		setModified(true);
	}

	public boolean isAllowNTLogin() {
		return allowNTLogin;
	}

	public void setAllowNTLogin(boolean ld) {
		allowNTLogin = ld;
		setModified(true);
	}

	public int getLdapSearchLimit() {
		return ldapSearchLimit;
	}

	/**
	 * Stored without a range check.
	 */
	public void setLdapSearchLimit(int ld) {
		ldapSearchLimit = ld;
		setModified(true);
	}

	public boolean isAllowLdapUserOrGroupToMstrPredefined() {
		return allowLdapUserOrGroupToMstrPredefined;
	}

	public void setAllowLdapUserOrGroupToMstrPredefined(boolean ld) {
		allowLdapUserOrGroupToMstrPredefined = ld;
		setModified(true);
	}

	// Inner Classes

	/**
	 * AusHandler is used to parse the LDAP settings XML.
	 */
	private class AusHandler extends AbstractHandler {

		/**
		 * Constructor.
		 * 
		 * @throws SAXSupportException
		 */
		AusHandler() throws SAXSupportException {
		}

		/**
		 * 
		 * 
		 * @see com.ralrerix.utils.xml.AbstractHandler#doStartElement(java.lang.String,
		 *      java.lang.String, java.lang.String,
		 *      com.ralrerix.utils.xml.AttributesXt)
		 */
		protected void doStartElement(String namespaceURI, String localName,
				String qName, AttributesXt attrs) throws SAXException {

			// we are only concerned with ls elements
			if (localName.equals("ls")) { //$NON-NLS-1$

				// set the LDAP setting members
				ldapServerName = attrs.getStrValue("lsn", ""); //$NON-NLS-1$ //$NON-NLS-2$
				// lc is stored as read and, unlike setLDAPServerSecureConnection, does not move
				// the port; lp is read separately with 389 as its default.
				ldapServerSecureConnection = attrs.getIntValue("lc",
						0);
				ldapServerPort = attrs.getIntValue("lp", MSI_LDAP_PLAIN_TEXT_PORT); //$NON-NLS-1$
				ldapServerCertificate = attrs.getStrValue("lsc", ""); //$NON-NLS-1$ //$NON-NLS-2$
				ldapMSTRAuthUserDN = attrs.getStrValue("lmu", ""); //$NON-NLS-1$ //$NON-NLS-2$

				// only get the password if the DN is not blank
				if (ldapMSTRAuthUserDN.length() > 0) {
					// Read only when the DN is non-empty; otherwise the password stays null from
					// init.
					ldapMSTRAuthUserPwd = attrs.getStrValue("lmp", null); //$NON-NLS-1$
				}

				ldapSearchRoot = attrs.getStrValue("lsr", ""); //$NON-NLS-1$ //$NON-NLS-2$
				// A missing lu or lg gives 2, unlike init's 3, so a load without them makes the
				// import getters report 2.
				ldapImportUser = attrs.getIntValue("lu", 2);
				ldapImportGroup = attrs.getIntValue("lg", 2);
				ldapAttrMSTRImport = attrs.getStrValue("lai", MSI_LDAP_ATTR_IMPORT); //$NON-NLS-1$
				ldapAttrMSTRUserGuid = attrs.getStrValue("lau", MSI_LDAP_ATTR_USER_GUID); //$NON-NLS-1$
				ldapVersion = attrs.getIntValue("lvs", 0);
				ldapTimeout = attrs.getIntValue("lto", MSI_LDAP_TIMEOUT);
				// A missing lsyn gives 0, not init's 3.
				ldapSynch = attrs
						.getIntValue("lsyn", 0);

				ldapVendor = attrs.getIntValue("lvd", 1);
				// A missing ldsv takes the just-read vendor code; for example lvd="3" with no ldsv
				// gives server vendor 3.
				ldapServerVendor = SAXSupport.getIntAttribute("ls", attrs, "ldsv", ldapVendor);

				// set up the LDAP vendor info
				setupLDAPVendorInfo();

				// init ldapDLLs and adjust later
				String strDLLs = attrs.getStrValue("ld", ""); //$NON-NLS-1$ //$NON-NLS-2$
				// Only a non-empty ld replaces the list that setupLDAPVendorInfo just derived from
				// vendor and platform.
				if (strDLLs.length() > 0) {
					// delete the DLLs that were set up based on vendor and
					// platform
					clearDLLs(false);

					// Splits on ';': "a;b" adds a then b; "a;;b" adds a, an empty name, then b;
					// "a;" adds only a, since the empty tail is skipped below.
					int pos = strDLLs.indexOf(';');

					// add the other DLLs
					while (pos != -1) {
						String str = strDLLs.substring(0, pos);
						addDLLs(false, str);
						strDLLs = strDLLs.substring(pos + 1);
						pos = strDLLs.indexOf(';');
					}
					// Adds the text after the last ';', or the whole string when it held no ';'.
					if (strDLLs.length() > 0) {
						addDLLs(false, strDLLs);
					}
				}

				// override with attributes
				ldapAttributeForLogin = attrs.getStrValue("lal",
						ldapAttributeForLogin);
				// Each override uses the value just derived by setupLDAPVendorInfo as its default,
				// so a missing attribute keeps the vendor default.
				ldapObjectClassForUserGroup = attrs.getStrValue("locg",
						ldapObjectClassForUserGroup);
				ldapSearchFilterForDNFromLogin = attrs.getStrValue("lsfd",
						ldapSearchFilterForDNFromLogin);
				ldapSearchFilterForGroup = attrs.getStrValue("lsfg",
						ldapSearchFilterForGroup);
				ldapAttributeForUserName = attrs.getStrValue("laun",
						ldapAttributeForUserName);
				ldapAttributeForGroupName = attrs.getStrValue("lagn",
						ldapAttributeForGroupName);
				ldapStringCoding = attrs.getIntValue("lscd",
						ldapStringCoding);
				// ldcc and ldpf are read through SAXSupport.getIntAttribute with the element name
				// ls, defaulting to the current field values.
				callConvention = SAXSupport.getIntAttribute("ls", attrs, "ldcc", callConvention);
				// platform is read only after setupLDAPVendorInfo ran, so the derived list, coding
				// and convention came from the platform already in the field, which init sets to
				// 1; the ld, lscd and ldcc attributes carry the saved values.
				platform = SAXSupport.getIntAttribute("ls", attrs, "ldpf", platform);
				
				ldapAuthUserBind	= SAXSupport.getIntAttribute("ls", attrs, Att_LDAPAuthBind, ldapAuthUserBind);	//$NON-NLS-1$
				ldapVerification	= SAXSupport.getIntAttribute("ls", attrs, Att_LDAPVerification, ldapVerification);	//$NON-NLS-1$
				ntWithLDAP	= SAXSupport.getBoolAttribute(attrs, Att_NTWithLDAP, ntWithLDAP);	//$NON-NLS-1$
				simpleSecurityPluginWithLdap	= SAXSupport.getIntAttribute("ls", attrs, Att_SimpleSecurityPlugInWithLDAP, simpleSecurityPluginWithLdap);	//$NON-NLS-1$
				// uId, the email attribute and the two batch filters default to their current
				// values, which init does not reset.
				uId	= attrs.getStrValue(Att_UID, uId);	//$NON-NLS-1$
				ldapAttributeForEmailAddress	= attrs.getStrValue(Att_LDAPAttributeForEmailAddress, ldapAttributeForEmailAddress);	//$NON-NLS-1$
				// The loaded id is stored without setDeviceID's filtering; a missing attribute
				// gives the default id.
				deviceId	= attrs.getStrValue(Att_DeviceID, "1D2E6D168A7711D4BE8100B0D04B6F0B");	//$NON-NLS-1$
				// Stored as read, without the 1 to 99 clamping of setLDAPGroupSearchDepth.
				ldapGroupSearchDepth	= attrs.getIntValue(Att_LDAPGroupSearchDepth, ldapGroupSearchDepth);	//$NON-NLS-1$
				batchSynch	= SAXSupport.getIntAttribute("ls", attrs, Att_LDAPBatchSynch, batchSynch);	//$NON-NLS-1$
				batchSearchFilterForUsers	= attrs.getStrValue(Att_LDAPFilterForImportingUser, batchSearchFilterForUsers);	//$NON-NLS-1$
				batchSearchFilterForGroups	= attrs.getStrValue(Att_LDAPFilterForImportingGroup, batchSearchFilterForGroups);	//$NON-NLS-1$
				batchImportUser	= SAXSupport.getIntAttribute("ls", attrs, Att_LDAPBatchImportUser, batchImportUser);	//$NON-NLS-1$
				batchImportGroup	= SAXSupport.getIntAttribute("ls", attrs, Att_LDAPBatchImportGroup, batchImportGroup);	//$NON-NLS-1$
				
				// A missing lda gives an empty string rather than keeping the previous value.
				ldapAttribute	= attrs.getStrValue( Att_LDAPAttribute, "" );	//$NON-NLS-1$
				// A missing alnl gives 1; a present value is stored as read, and the getter
				// reports any non-zero value as 1.
				allowLoginIfNotLinked = attrs.getIntValue(Att_AllowLoginIfNotLinked, 
						1);
				
				// reset modified flag
				setModified(false);

			}
		}

		/**
		 * 
		 * @see com.ralrerix.utils.xml.AbstractHandler#doEndElement(java.lang.String,
		 *      java.lang.String, java.lang.String)
		 */
		protected void doEndElement(String namespaceURI, String localName,
				String qName) throws SAXException {
		}

	}

}
