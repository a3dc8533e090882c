/*
 * Holds the LDAP connection, search and import settings for a server session, fills in vendor- and
 * platform-specific defaults, and round-trips everything through a single ls element inside an aus
 * element. init sets baseline values and then calls setupLDAPVendorInfo. That call derives client
 * libraries, string coding and call convention from ldapVendor and platform, and attribute names
 * and search filters from ldapServerVendor. loadFromXML resets through init before the inner
 * AusHandler overwrites fields from attributes, and getXML writes them back through buildXML. Most
 * public setters raise isModified through setModified, while clear marks the object cleared so
 * that getXML yields an empty string until the next change.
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
 * The factory is kept because setLDAPMSTRAuthUserPwd asks its server session for the server name
 * and port to choose a cipher version. All other state lives in the fields below.
 */
class WebLDAPSettingsImpl implements WebLDAPSettings {
    private String ldapServerName;

    private int ldapServerPort;

    /**
     * 0 means plain text and 1 means SSL. setLDAPServerSecureConnection rejects any other value
     * and forces the matching port, but parsed XML is stored without that check.
     */
    private int ldapServerSecureConnection;

    private String ldapServerCertificate;

    private String ldapSearchRoot;

    private String ldapMSTRAuthUserDN;

    /**
     * Held already encrypted, either by setLDAPMSTRAuthUserPwd or as read from the lmp attribute.
     * It is null after init, and buildXML skips it while null or empty.
     */
    private String ldapMSTRAuthUserPwd;

    private int ldapTimeout;

    private int ldapImportUser;

    private int ldapImportGroup;

    private String ldapAttrMSTRImport;

    private String ldapAttrMSTRUserGuid;

    /**
     * Stored and serialized as lvs; no code here interprets its value.
     */
    private int ldapVersion;

    /**
     * Selects the client library set, string coding and call convention in setLDAPVendorInfo,
     * where codes 0 through 6 have cases.
     */
    private int ldapVendor;

    /**
     * Selects the default login attribute, object class, search filters and name attributes in
     * setLDAPVendorInfo. When ldsv is absent, parsing falls back to the vendor just read from lvd.
     */
    private int ldapServerVendor;

    private String ldapAttributeForLogin;

    private String ldapObjectClassForUserGroup;

    private String ldapSearchFilterForDNFromLogin;

    private String ldapSearchFilterForGroup;

    private String ldapAttributeForUserName;

    private String ldapAttributeForGroupName;

    /**
     * Assigned only in the constructor and never replaced. The list returned by getLDAPDLLs is
     * therefore the same object that later vendor, platform and parse changes refill.
     */
    private SimpleList ldapDLLs;

    private int ldapSynch;

    private int ldapStringCoding;

    /**
     * setLDAPVendorInfo writes 2 only for vendors 1, 3 and 6 on platform 1, and 1 for the other
     * handled combinations. Vendors 1 and 3 on an unlisted platform, and unknown vendors, leave it
     * unchanged.
     */
    private int callConvention;

    /**
     * Numeric code consulted only by the client-vendor branches of setLDAPVendorInfo; init sets it
     * to 1.
     */
    private int platform;

    private int ldapAuthUserBind;

    /**
     * These seven fields have package access instead of private. buildXML writes them under the
     * Att_ names declared below, and AusHandler reads them back under the same names.
     */
    int ldapVerification;

    boolean ntWithLDAP;

    int batchSynch;

    /**
     * The two batch filters have no default: init never assigns them. They start null and keep
     * their previous values across clear, clearInternal and loadFromXML unless the XML supplies
     * lfiu or lfig.
     */
    String batchSearchFilterForUsers;

    String batchSearchFilterForGroups;

    int batchImportUser;

    int batchImportGroup;


    private static final String CLASSNAME =
        "com.ralrerix.web.objects.WebLDAPSettingsImpl";

    /**
     * Used only to reach the server session when encrypting the bind password.
     */
    private WebObjectsFactory factory;

    /**
     * Raised by most setters through setModified, and lowered by clearInternal and at the end of
     * parsing.
     */
    private boolean isModified;

    /**
     * Becomes true only in clear(). Any later setModified call, with either argument, turns it
     * back off. While it is true, getXML returns an empty string instead of building XML.
     */
    private boolean isCleared;


    /**
     * Passed as the key argument to the encryptor in setLDAPMSTRAuthUserPwd.
     */
    private static final String key =
        "ENCRYPTION_KEY_PLACEHOLDER";

    /**
     * Port used by init, by setLDAPServerSecureConnection(0), and by parsing when lp is absent.
     */
    private static final int MSI_LDAP_PLAIN_TEXT_PORT = 389;

    /**
     * Port forced by setLDAPServerSecureConnection(1).
     */
    private static final int MSI_LDAP_SSL_PORT = 636;

    /**
     * Default import attribute name, restored by init and by parsing when lai is absent.
     */
    private static final String MSI_LDAP_ATTR_IMPORT = "MSTRImport";

    /**
     * Default user GUID attribute name, restored by init and by parsing when lau is absent.
     */
    private static final String MSI_LDAP_ATTR_USER_GUID = "MSTRUserGUID";

    /**
     * Timeout assigned by init and used by parsing when lto is absent.
     */
    private static final int MSI_LDAP_TIMEOUT = 120;

    /**
     * Any non-empty DN-from-login filter must contain this token, and every vendor default filter
     * in setLDAPVendorInfo includes it.
     */
    private static final String MSI_LDAP_LOGIN_SYMBOL = "#LDAP_LOGIN#";

    /**
     * Attribute names shared by buildXML and AusHandler for the remaining settings. The older
     * attributes are spelled as string literals in both places, so a rename must be made in both
     * methods.
     */
    private static final String Att_LDAPAuthBind = "ldab";

    private static final String Att_LDAPVerification = "ldv";

    private static final String Att_NTWithLDAP = "ntldap";

    private static final String Att_LDAPBatchSynch = "lbs";

    private static final String Att_LDAPFilterForImportingUser = "lfiu";

    private static final String Att_LDAPFilterForImportingGroup = "lfig";

    private static final String Att_LDAPBatchImportUser = "lbiu";

    private static final String Att_LDAPBatchImportGroup = "lbig";

    private static final String Att_CallConvention = "ldcc";

    private static final String Att_Platform = "ldpf";

    private static final String Att_ServerVendor = "ldsv";


    /**
     * The DLL list must exist before init runs, because init reaches clearDLLs and addDLLs through
     * setupLDAPVendorInfo, and both cast and modify this list.
     */
    WebLDAPSettingsImpl(WebObjectsFactory factory) {
        this.factory = factory;

        ldapDLLs = new WebLDAPDLLListImpl(this);

        init();
    }

    /**
     * The internal path casts ldapDLLs to WebLDAPDLLListImpl. The cast holds because the
     * constructor is the only place that assigns the list.
     */
    private void clearDLLs(boolean pub) {
        // if this method is called from any public API we use the public API
        // clear() to remove
        // the attribute from the list, otherwise we can bypass this logic as
        // this is an
        // internal use only which either creates the list or adds a new
        // attribute
        if (pub)
            this.ldapDLLs.clear();
        else
            ((WebLDAPDLLListImpl) this.ldapDLLs).clearInternal();
    }

    /**
     * Every call in this file passes a String, and buildXML relies on that when it casts each item
     * back to String while joining them.
     */
    private void addDLLs(boolean pub, Object value) {
        // if this method is called from any public API we use the public API
        // add() to add
        // the attribute to the list, otherwise we can bypass this logic as this
        // is an
        // internal use only which either creates the list or adds a new
        // attribute
        if (pub)
            this.ldapDLLs.add(value);
        else
            ((WebLDAPDLLListImpl) this.ldapDLLs).addInternal(value);
    }

    // For a server vendor, sets the default attributes and search filters;
    // otherwise sets the client libraries, string coding and call convention
    // for the given platform.
    private void setLDAPVendorInfo(int ldapVendor,
                                   boolean isServerVendor,
                                   int platform,
                                   boolean pub) {
        // Vendor codes outside 0 through 6 match no case, so nothing is changed, not even the DLL
        // list.
        switch (ldapVendor) {
            case 0:
                // The server branches write only the six attribute and filter strings and never
                // touch the DLLs, coding or convention. The client and server calls therefore
                // affect disjoint fields.
                if (isServerVendor) {
                    this.ldapAttributeForLogin = "cn";
                    this.ldapObjectClassForUserGroup = "groupOfNames";
                    this.ldapSearchFilterForDNFromLogin =
                                    "(&(objectclass=person) (cn=#LDAP_LOGIN#))";
                    this.ldapSearchFilterForGroup =
                                    "(&(objectclass=groupOfNames) (member=#LDAP_DN#))";
                    this.ldapAttributeForUserName = "cn";
                    this.ldapAttributeForGroupName = "cn";
                } else {
                    // Vendor 0 leaves the list empty on every platform, with coding 0 and
                    // convention 1.
                    clearDLLs(pub);
                    this.ldapStringCoding = 0;
                    this.callConvention = 1;
                }
                break;
            case 1:
                if (isServerVendor) {
                    this.ldapAttributeForLogin = "cn";
                    this.ldapObjectClassForUserGroup = "groupOfNames";
                    this.ldapSearchFilterForDNFromLogin =
                                    "(&(objectclass=person) (cn=#LDAP_LOGIN#))";
                    this.ldapSearchFilterForGroup =
                                    "(&(objectclass=groupOfNames) (member=#LDAP_DN#))";
                    this.ldapAttributeForUserName = "cn";
                    this.ldapAttributeForGroupName = "cn";
                } else {
                    clearDLLs(pub);
                    // For a platform outside 1 through 5 the list stays cleared, and coding and
                    // convention keep their earlier values.
                    if (platform == 1) {
                        // Example from init: vendor 1 on platform 1 yields Ldapsdk.dll and
                        // Ldapssl.dll, coding 0 and convention 2.
                        addDLLs(pub, "Ldapsdk.dll");
                        addDLLs(pub, "Ldapssl.dll");
                        this.ldapStringCoding = 0;
                        this.callConvention = 2;
                    } else if (platform == 2) {
                        addDLLs(pub, "libldapsdk.so");
                        addDLLs(pub, "libldapssl.so");
                        this.ldapStringCoding = 0;
                        this.callConvention = 1;
                    } else if (platform == 3) {
                        addDLLs(pub, "libldapsdk.a");
                        addDLLs(pub, "libldapssl.a");
                        this.ldapStringCoding = 0;
                        this.callConvention = 1;
                    } else if (platform == 4) {
                        // Platform 4 gets no libraries for this vendor, only coding and
                        // convention.
                        this.ldapStringCoding = 0;
                        this.callConvention = 1;
                    } else if (platform == 5) {
                        addDLLs(pub, "libldapsdk.sl");
                        addDLLs(pub, "libldapssl.sl");
                        this.ldapStringCoding = 0;
                        this.callConvention = 1;
                    }
                }
                break;
            case 3:
                if (isServerVendor) {
                    // Login by uid, with groupOfUniqueNames groups matched on uniqueMember, unlike
                    // the cn and member pairs used by vendors 0, 1 and 4.
                    this.ldapAttributeForLogin = "uid";
                    this.ldapObjectClassForUserGroup = "groupOfUniqueNames";
                    this.ldapSearchFilterForDNFromLogin =
                                    "(&(objectclass=person) (uid=#LDAP_LOGIN#))";
                    this.ldapSearchFilterForGroup =
                                    "(&(objectclass=groupOfUniqueNames) (uniqueMember=#LDAP_DN#))";
                    this.ldapAttributeForUserName = "cn";
                    this.ldapAttributeForGroupName = "cn";
                } else {
                    clearDLLs(pub);
                    if (platform == 1) {
                        addDLLs(pub, "nsldap32v50.dll");
                        addDLLs(pub, "nsldapssl32v50.dll");
                        this.ldapStringCoding = 0;
                        this.callConvention = 2;
                    } else if (platform == 2) {
                        // Platform 2 loads eight libraries, and platform 5 loads the same eight
                        // with .sl names, while platforms 1 and 3 load two each.
                        addDLLs(pub, "libldap50.so");
                        addDLLs(pub, "libnspr4.so");
                        addDLLs(pub, "libplc4.so");
                        addDLLs(pub, "libplds4.so");
                        addDLLs(pub, "libnss3.so");
                        addDLLs(pub, "libssl3.so");
                        addDLLs(pub, "libprldap50.so");
                        addDLLs(pub, "libssldap50.so");
                        this.ldapStringCoding = 0;
                        this.callConvention = 1;
                    } else if (platform == 3) {
                        addDLLs(pub, "libldap50.a");
                        addDLLs(pub, "libssldap50.a");
                        this.ldapStringCoding = 0;
                        this.callConvention = 1;
                    } else if (platform == 4) {
                        // As with vendor 1, platform 4 ends with an empty list.
                        this.ldapStringCoding = 0;
                        this.callConvention = 1;
                    } else if (platform == 5) {
                        addDLLs(pub, "libldap50.sl");
                        addDLLs(pub, "libnspr4.sl");
                        addDLLs(pub, "libplc4.sl");
                        addDLLs(pub, "libplds4.sl");
                        addDLLs(pub, "libnss3.sl");
                        addDLLs(pub, "libssl3.sl");
                        addDLLs(pub, "libprldap50.sl");
                        addDLLs(pub, "libssldap50.sl");
                        this.ldapStringCoding = 0;
                        this.callConvention = 1;
                    }
                }
                break;
            case 4:
                if (isServerVendor) {
                    this.ldapAttributeForLogin = "cn";
                    this.ldapObjectClassForUserGroup = "groupOfNames";
                    this.ldapSearchFilterForDNFromLogin =
                                    "(&(objectclass=person) (cn=#LDAP_LOGIN#))";
                    this.ldapSearchFilterForGroup =
                                    "(&(objectclass=groupOfNames) (member=#LDAP_DN#))";
                    this.ldapAttributeForUserName = "cn";
                    this.ldapAttributeForGroupName = "cn";
                } else {
                    clearDLLs(pub);
                    // Only platforms 1 and 3 add a library. Coding 0 and convention 1 are set for
                    // every platform here, including unlisted ones.
                    if (platform == 1) {
                        addDLLs(pub, "ldap.dll");
                    } else if (platform == 3) {
                        addDLLs(pub, "libibmldap.a");
                    }
                    this.ldapStringCoding = 0;
                    this.callConvention = 1;
                }
                break;
            case 2:
                if (isServerVendor) {
                    // Login by sAMAccountName, with groups of object class group matched on
                    // member.
                    this.ldapAttributeForLogin = "sAMAccountName";
                    this.ldapObjectClassForUserGroup = "group";
                    this.ldapSearchFilterForDNFromLogin =
                                    "(&(objectclass=person) (sAMAccountName=#LDAP_LOGIN#))";
                    this.ldapSearchFilterForGroup =
                                    "(&(objectclass=group) (member=#LDAP_DN#))";
                    this.ldapAttributeForUserName = "cn";
                    this.ldapAttributeForGroupName = "cn";
                } else {
                    clearDLLs(pub);
                    // Only platform 1 loads a library for this vendor; every other platform ends
                    // with an empty list.
                    if (platform == 1) {
                        addDLLs(pub, "WLdap32.dll");
                    }

                    // Example: platform 1 yields WLdap32.dll and coding 1. Platform 4 yields an
                    // empty list and coding 0. Platform 2 yields an empty list and coding 1.
                    if (platform == 4
                        || platform == 5) {
                        this.ldapStringCoding = 0;
                    } else {
                        this.ldapStringCoding = 1;
                    }
                    this.callConvention = 1;
                }
                break;
            case 5:
                if (isServerVendor) {
                    this.ldapAttributeForLogin = "uid";
                    // Login by uid, with groups of class posixgroup matched on member.
                    this.ldapObjectClassForUserGroup = "posixgroup";
                    this.ldapSearchFilterForDNFromLogin =
                                    "(&(objectclass=person) (uid=#LDAP_LOGIN#))";
                    this.ldapSearchFilterForGroup =
                                    "(&(objectclass=posixgroup) (member=#LDAP_DN#))";
                    this.ldapAttributeForUserName = "cn";
                    this.ldapAttributeForGroupName = "cn";
                } else {
                    clearDLLs(pub);
                    // Platforms 2, 4 and 5 all load libldap.so. Any other platform ends with an
                    // empty list, but still gets coding 0 and convention 1.
                    if (platform == 1) {
                        addDLLs(pub, "ldap.dll");
                    } else if (platform == 2) {
                        addDLLs(pub, "libldap.so");
                    } else if (platform == 3) {
                        addDLLs(pub, "libldap.a");
                    } else if (platform == 4) {
                        addDLLs(pub, "libldap.so");
                    } else if (platform == 5) {
                        addDLLs(pub, "libldap.so");
                    }
                    this.ldapStringCoding = 0;
                    this.callConvention = 1;
                }
                break;

            case 6:
                if (isServerVendor) {
                    this.ldapAttributeForLogin = "uid";
                    this.ldapObjectClassForUserGroup = "groupOfUniqueNames";
                    this.ldapSearchFilterForDNFromLogin =
                                    "(&(objectclass=person) (uid=#LDAP_LOGIN#))";
                    this.ldapSearchFilterForGroup =
                                    "(&(objectclass=groupOfUniqueNames) (uniqueMember=#LDAP_DN#))";
                    this.ldapAttributeForUserName = "cn";
                    this.ldapAttributeForGroupName = "cn";
                } else {
                    clearDLLs(pub);
                    // Only platform 5 receives a library for this vendor, even though platform 1
                    // alone gets convention 2.
                    if (platform == 5) {
                        addDLLs(pub, "libldap.so");
                    }

                    this.ldapStringCoding = 0;

                    if (platform == 1)
                        this.callConvention = 2;
                    else
                        this.callConvention = 1;
                }
                break;
        }
    }

    /**
     * Public setters use this overload, so their list changes go through the list's public clear
     * and add rather than the internal variants.
     */
    private void setLDAPVendorInfo(int ldapVendor,
                                   boolean isServerVendor,
                                   int platform) {
        setLDAPVendorInfo(ldapVendor, isServerVendor, platform, true);
    }

    /**
     * Both calls take the internal list path because they run from init and from XML parsing
     * rather than from a caller's edit. The two branches write disjoint fields, so swapping them
     * would not change the result.
     */
    private void setupLDAPVendorInfo() {
        // client library settings for the LDAP vendor
        setLDAPVendorInfo(this.ldapVendor, false, this.platform, false);

        // attribute and filter defaults for the server vendor
        setLDAPVendorInfo(this.ldapServerVendor, true, this.platform, false);
    }

    /**
     * Resets every field except the two batch search filters, then derives the vendor defaults.
     * With vendor 1, server vendor 1 and platform 1 this gives Ldapsdk.dll and Ldapssl.dll, coding
     * 0, convention 2, login attribute cn, object class groupOfNames and cn for both name
     * attributes. Both flags end false, so callers that need other flag values set them
     * afterwards, as clear and clearInternal do.
     */
    private void init() {
        // default values
        this.ldapServerName = "";
        this.ldapServerPort = MSI_LDAP_PLAIN_TEXT_PORT;
        this.ldapServerSecureConnection = 0;
        this.ldapServerCertificate = "";
        this.ldapSearchRoot = "";
        this.ldapMSTRAuthUserDN = "";
        // null rather than empty, so a fresh object has no password and buildXML writes no lmp
        // attribute.
        this.ldapMSTRAuthUserPwd = null;
        this.ldapTimeout = MSI_LDAP_TIMEOUT;
        this.ldapImportUser = 0;
        this.ldapImportGroup = 0;
        this.ldapAttrMSTRImport = MSI_LDAP_ATTR_IMPORT;
        this.ldapAttrMSTRUserGuid = MSI_LDAP_ATTR_USER_GUID;
        this.ldapVendor = 1;
        this.ldapVersion = 0;
        this.ldapSynch = 0;
        this.isModified = false;
        this.isCleared = false;
        this.platform = 1;
        this.ldapServerVendor = 1;

        this.ldapAuthUserBind = 1;
        this.ldapVerification = 1;
        this.ntWithLDAP = false;
        // The three batch values start at 3 and are always written by buildXML.
        this.batchSynch = 3;
        this.batchImportUser = 3;
        this.batchImportGroup = 3;

        // LDAP DLLs and related settings
        setupLDAPVendorInfo();
    }

    /**
     * Order matters here: setModified(true) also resets isCleared, so isCleared must be raised
     * after it for getXML to return an empty string.
     */
    public void clear() {
        String METHOD = "clear";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, METHOD, "Property value");
        }

        init();
        setModified(true);
        this.isCleared = true;
    }

    // LDAP server name
    public String getLDAPServerName() {
        String method = "getLDAPServerName";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, method, "Property value",
                     this.ldapServerName);
        }

        return this.ldapServerName;
    }

    /**
     * Null or empty is accepted and simply omitted from the lsn attribute by buildXML, which
     * reloads as an empty name.
     */
    public void setLDAPServerName(String value) {
        String METHOD = "setLDAPServerName";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, METHOD, "Property value", value);
        }

        setModified(true);
        this.ldapServerName = value;
    }

    // LDAP server port
    public int getLDAPServerPort() {
        String METHOD = "getLDAPServerPort";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, METHOD, "Property value",
                     String.valueOf(this.ldapServerPort));
        }

        return this.ldapServerPort;
    }

    /**
     * Any int is stored without a range check. A later setLDAPServerSecureConnection call
     * overwrites it with 389 or 636, so a custom port must be set after the connection type.
     */
    public void setLDAPServerPort(int value) {
        String METHOD = "setLDAPServerPort";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, METHOD, "Property value",
                     String.valueOf(value));
        }

        setModified(true);
        this.ldapServerPort = value;
    }

    // LDAP secure connection
    public int getLDAPServerSecureConnection() {
        String METHOD = "getLDAPServerSecureConnection";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, METHOD, "Property value",
                     String.valueOf(this.ldapServerSecureConnection));
        }

        return this.ldapServerSecureConnection;
    }

    public void setLDAPServerSecureConnection(int value) {
        String METHOD = "setLDAPServerSecureConnection";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, METHOD, "Property value",
                     String.valueOf(value));
        }

        // Validation comes before any state change, so an invalid value such as 2 throws and
        // leaves the port, flags and connection type as they were.
        switch (value) {
            case 0:
                // Example: switching to 1 sets the port to 636 even if a custom port was stored
                // earlier; switching back to 0 sets 389.
                this.ldapServerPort = MSI_LDAP_PLAIN_TEXT_PORT;
                break;
            case 1:
                this.ldapServerPort = MSI_LDAP_SSL_PORT;
                break;
            default:
                throw new IllegalArgumentException("Invalid connection type.");
        }

        setModified(true);
        this.ldapServerSecureConnection = value;
    }

    public String getLDAPServerCertificate() {
        String METHOD = "getLDAPServerCertificate";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, METHOD, "Property value",
                     this.ldapServerCertificate);
        }

        return this.ldapServerCertificate;
    }

    public void setLDAPServerCertificate(String value) {
        String METHOD = "setLDAPServerCertificate";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, METHOD, "Property value", value);
        }

        setModified(true);
        this.ldapServerCertificate = value;
    }

    public String getLDAPSearchRoot() {
        String METHOD = "getLDAPSearchRoot";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, METHOD, "Property value",
                     this.ldapSearchRoot);
        }
        return this.ldapSearchRoot;
    }

    /**
     * Null or empty is stored, and buildXML then omits the lsr attribute.
     */
    public void setLDAPSearchRoot(String value) {
        String METHOD = "setLDAPSearchRoot";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, METHOD, "Property value", value);
        }

        setModified(true);
        this.ldapSearchRoot = value;
    }

    public String getLDAPMSTRAuthUserDN() {
        String METHOD = "getLDAPMSTRAuthUserDN";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, METHOD, "Property value",
                     this.ldapMSTRAuthUserDN);
        }
        return this.ldapMSTRAuthUserDN;
    }

    /**
     * The DN also gates the password in XML. With an empty DN, buildXML writes no lmp attribute
     * and parsing ignores any lmp it finds.
     */
    public void setLDAPMSTRAuthUserDN(String value) {
        String METHOD = "setLDAPMSTRAuthUserDN";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, METHOD, "Property value", value);
        }

        setModified(true);
        this.ldapMSTRAuthUserDN = value;
    }

    /**
     * The logger receives null instead of the value, so the plain password never reaches the log.
     */
    public void setLDAPMSTRAuthUserPwd(String value) {
        String METHOD = "setLDAPMSTRAuthUserPwd";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, METHOD, "Property value",
                     (Object) null);
        }

        // setModified runs before encryption. If the session lookup or the encryptor throws, the
        // object is already marked modified while the old password remains. The cipher version
        // comes from the session's server name and port, so the factory must have a session when
        // this is called.
        setModified(true);
        // the password is kept encrypted with the cipher the server supports
        this.ldapMSTRAuthUserPwd = DSSXMLClassFactory.getEncryptorInstance().Encrypt(key, value,
            EnumCipher.getCompatible(
                this.factory.getIServerSession().getServerName(),
                this.factory.getIServerSession().getServerPort()).getVersion());
    }

    public int getLDAPTimeout() {
        String METHOD = "getLDAPTimeout";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, METHOD, "Property value",
                     String.valueOf(this.ldapTimeout));
        }
        return this.ldapTimeout;
    }

    /**
     * Stored without a range check; only init and parsing supply the 120 default.
     */
    public void setLDAPTimeout(int value) {
        String METHOD = "setLDAPTimeout";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, METHOD, "Property value",
                     String.valueOf(value));
        }

        setModified(true);
        this.ldapTimeout = value;
    }

    public int getLDAPImportUser() {
        String METHOD = "getLDAPImportUser";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, METHOD, "Property value",
                     String.valueOf(this.ldapImportUser));
        }
        return this.ldapImportUser;
    }

    /**
     * Stored without validation and always written as lu.
     */
    public void setLDAPImportUser(int value) {
        String METHOD = "setLDAPImportUser";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, METHOD, "Property value",
                     String.valueOf(value));
        }

        setModified(true);
        this.ldapImportUser = value;
    }

    public int getLDAPImportGroup() {
        String METHOD = "getLDAPImportGroup";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, METHOD, "Property value",
                     String.valueOf(this.ldapImportGroup));
        }
        return this.ldapImportGroup;
    }

    /**
     * Stored without validation and always written as lg.
     */
    public void setLDAPImportGroup(int value) {
        String METHOD = "setLDAPImportGroup";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, METHOD, "Property value",
                     String.valueOf(value));
        }

        setModified(true);
        this.ldapImportGroup = value;
    }

    public String getLDAPAttrMSTRImport() {
        String METHOD = "getLDAPAttrMSTRImport";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, METHOD, "Property value",
                     this.ldapAttrMSTRImport);
        }
        return this.ldapAttrMSTRImport;
    }

    public void setLDAPAttrMSTRImport(String value) {
        String METHOD = "setLDAPAttrMSTRImport";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, METHOD, "Property value", value);
        }

        setModified(true);
        this.ldapAttrMSTRImport = value;
    }

    public String getLDAPAttrMSTRUserGuid() {
        String METHOD = "getLDAPAttrMSTRUserGuid";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, METHOD, "Property value",
                     this.ldapAttrMSTRUserGuid);
        }
        return this.ldapAttrMSTRUserGuid;
    }

    public void setLDAPAttrMSTRUserGuid(String value) {
        String METHOD = "setLDAPAttrMSTRUserGuid";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, METHOD, "Property value", value);
        }

        setModified(true);
        this.ldapAttrMSTRUserGuid = value;
    }

    public int getLDAPVendor() {
        String METHOD = "getLDAPVendor";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, METHOD, "Property value",
                     String.valueOf(this.ldapVendor));
        }
        return this.ldapVendor;
    }

    /**
     * Replaces DLLs, string coding and call convention for the current platform through the public
     * list operations. An unknown vendor code is stored but leaves those values unchanged. Server
     * attributes and filters are untouched and still follow ldapServerVendor.
     */
    public void setLDAPVendor(int value) {
        String METHOD = "setLDAPVendor";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, METHOD, "Property value",
                     String.valueOf(value));
        }

        setModified(true);
        this.ldapVendor = value;
        setLDAPVendorInfo(this.ldapVendor, false, this.platform);
    }

    public int getLDAPVersion() {
        String METHOD = "getLDAPVersion";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, METHOD, "Property value",
                     String.valueOf(this.ldapVersion));
        }
        return this.ldapVersion;
    }

    /**
     * Stored as given and serialized as lvs.
     */
    public void setLDAPVersion(int value) {
        String METHOD = "setLDAPVersion";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, METHOD, "Property value",
                     String.valueOf(value));
        }

        setModified(true);
        this.ldapVersion = value;
    }

    public String getLDAPAttributeForLogin() {
        String METHOD = "getLDAPAttributeForLogin";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, METHOD, "Property value",
                     this.ldapAttributeForLogin);
        }
        return this.ldapAttributeForLogin;
    }

    /**
     * A later setLDAPServerVendor call overwrites this with the vendor default.
     */
    public void setLDAPAttributeForLogin(String value) {
        String METHOD = "setLDAPAttributeForLogin";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, METHOD, "Property value", value);
        }

        setModified(true);
        this.ldapAttributeForLogin = value;
    }

    public String getLDAPSearchFilterForDNFromLogin() {
        String METHOD = "getLDAPSearchFilterForDNFromLogin";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, METHOD, "Property value",
                     this.ldapSearchFilterForDNFromLogin);
        }
        return this.ldapSearchFilterForDNFromLogin;
    }

    /**
     * Example: (uid=#LDAP_LOGIN#) is accepted, while (uid=x) throws IllegalArgumentException
     * before the object is marked modified. Null or an empty string is accepted and leaves no lsfd
     * attribute in the XML.
     */
    public void setLDAPSearchFilterForDNFromLogin(String value) {
        String METHOD = "setLDAPSearchFilterForDNFromLogin";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, METHOD, "Property value", value);
        }

        // a non-empty filter must contain the login placeholder
        if (value != null && value.length() > 0
            && value.indexOf(MSI_LDAP_LOGIN_SYMBOL) == -1) {
            throw new IllegalArgumentException("Search filter must contain #LDAP_LOGIN#");
        }

        setModified(true);
        this.ldapSearchFilterForDNFromLogin = value;
    }

    public String getLDAPSearchFilterForGroup() {
        String METHOD = "getLDAPSearchFilterForGroup";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, METHOD, "Property value",
                     this.ldapSearchFilterForGroup);
        }
        return this.ldapSearchFilterForGroup;
    }

    /**
     * Unlike the DN-from-login filter, this value is stored without checking for any placeholder.
     */
    public void setLDAPSearchFilterForGroup(String value) {
        String METHOD = "setLDAPSearchFilterForGroup";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, METHOD, "Property value", value);
        }

        setModified(true);
        this.ldapSearchFilterForGroup = value;
    }

    public String getLDAPAttributeForUserName() {
        String METHOD = "getLDAPAttributeForUserName";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, METHOD, "Property value",
                     this.ldapAttributeForUserName);
        }
        return this.ldapAttributeForUserName;
    }

    public void setLDAPAttributeForUserName(String value) {
        String METHOD = "setLDAPAttributeForUserName";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, METHOD, "Property value", value);
        }

        setModified(true);
        this.ldapAttributeForUserName = value;
    }

    public String getLDAPAttributeForGroupName() {
        String METHOD = "getLDAPAttributeForGroupName";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, METHOD, "Property value",
                     this.ldapAttributeForGroupName);
        }
        return this.ldapAttributeForGroupName;
    }

    public void setLDAPAttributeForGroupName(String value) {
        String METHOD = "setLDAPAttributeForGroupName";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, METHOD, "Property value", value);
        }

        setModified(true);
        this.ldapAttributeForGroupName = value;
    }

    public String getLDAPObjectClassForUserGroup() {
        String METHOD = "getLDAPObjectClassForUserGroup";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, METHOD, "Property value",
                     this.ldapObjectClassForUserGroup);
        }
        return this.ldapObjectClassForUserGroup;
    }

    /**
     * Like the other five server-vendor strings, this is replaced by the defaults when
     * setLDAPServerVendor is called.
     */
    public void setLDAPObjectClassForUserGroup(String value) {
        String METHOD = "setLDAPObjectClassForUserGroup";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, METHOD, "Property value", value);
        }

        setModified(true);
        this.ldapObjectClassForUserGroup = value;
    }

    public int getLDAPSynch() {
        String METHOD = "getLDAPSynch";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, METHOD, "Property value",
                     String.valueOf(this.ldapSynch));
        }
        return this.ldapSynch;
    }

    /**
     * Stored without validation and always written as lsyn.
     */
    public void setLDAPSynch(int value) {
        String METHOD = "setLDAPSynch";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, METHOD, "Property value",
                     String.valueOf(value));
        }

        setModified(true);
        this.ldapSynch = value;
    }

    public int getLDAPStringCoding() {
        String METHOD = "getLDAPStringCoding";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, METHOD, "Property value",
                     String.valueOf(this.ldapStringCoding));
        }
        return this.ldapStringCoding;
    }

    /**
     * A later setLDAPVendor call, or a setPlatform call with a non-zero vendor, may recompute and
     * overwrite this value.
     */
    public void setLDAPStringCoding(int value) {
        String METHOD = "setLDAPStringCoding";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, METHOD, "Property value",
                     String.valueOf(value));
        }

        setModified(true);
        this.ldapStringCoding = value;
    }

    /**
     * init runs first, so attributes missing from the XML fall back to defaults instead of to
     * values from before the call; only the batch filters keep their prior values. The handler
     * clears both flags after the ls element, so a loaded object reports itself unmodified.
     */
    void loadFromXML(String theXML) throws SAXException {
        init();

        // Begin parse for ausSettings
        WebUtils.parseXML(theXML, new AusHandler());
    }

    /**
     * After clear(), an empty string is returned until any setModified call; otherwise the full
     * aus element is built. The 1024 capacity only presizes the buffer.
     */
    String getXML() {
        if (this.isCleared) {
            return "";
        }
        StringBuffer theXML = new StringBuffer(1024);
        buildXML(theXML);
        return theXML.toString();
    }

    /**
     * Writes one aus element around a single self-closing ls element. Numeric attributes are
     * always written. String attributes are skipped when null or empty, which makes AusHandler
     * fall back to its defaults on reload.
     */
    private void buildXML(StringBuffer sb) // use the updated LDAP values to
                                           // generate XML for save
    {
        // add an ausSettings tag:
        sb.append("<aus>");
        sb.append("<ls ");
        if (this.ldapServerName != null && this.ldapServerName.length() > 0) {
            sb.append("lsn=\"" + WebUtils.encodeXMLAttribute(this.ldapServerName) + "\" ");
        }
        sb.append("lc=\"" + this.ldapServerSecureConnection + "\" ");
        sb.append("lp=\"" + this.ldapServerPort + "\" ");
        if (this.ldapServerCertificate != null
            && this.ldapServerCertificate.length() > 0) {
            sb.append("lsc=\"" +
                      WebUtils.encodeXMLAttribute(this.ldapServerCertificate) +
                      "\" ");
        }
        // lmp is written only with a non-empty lmu, mirroring AusHandler, which reads lmp only
        // when the loaded DN is non-empty.
        if (this.ldapMSTRAuthUserDN != null
            && this.ldapMSTRAuthUserDN.length() > 0) {
            sb.append("lmu=\"" + WebUtils.encodeXMLAttribute(this.ldapMSTRAuthUserDN) + "\" ");
            if (this.ldapMSTRAuthUserPwd != null
                && this.ldapMSTRAuthUserPwd.length() > 0) {
                sb.append("lmp=\"" +
                          WebUtils.encodeXMLAttribute(this.ldapMSTRAuthUserPwd) +
                          "\" ");
            }
        }
        if (this.ldapSearchRoot != null && this.ldapSearchRoot.length() > 0) {
            sb.append("lsr=\"" + WebUtils.encodeXMLAttribute(this.ldapSearchRoot) + "\" ");
        }
        sb.append("lu=\"" + this.ldapImportUser + "\" ");
        sb.append("lg=\"" + this.ldapImportGroup + "\" ");
        if (this.ldapAttrMSTRImport != null
            && this.ldapAttrMSTRImport.length() > 0) {
            sb.append("lai=\"" +
                      WebUtils.encodeXMLAttribute(this.ldapAttrMSTRImport) +
                      "\" ");
        }
        if (this.ldapAttrMSTRUserGuid != null
            && this.ldapAttrMSTRUserGuid.length() > 0) {
            sb.append("lau=\"" +
                      WebUtils.encodeXMLAttribute(this.ldapAttrMSTRUserGuid) +
                      "\" ");
        }
        sb.append("lvs=\"" + this.ldapVersion + "\" ");
        sb.append("lto=\"" + this.ldapTimeout + "\" ");
        sb.append("lsyn=\"" + this.ldapSynch + "\" ");
        sb.append("lvd=\"" + this.ldapVendor + "\" ");
        sb.append(Att_ServerVendor + "=\"" + this.ldapServerVendor + "\" ");
        // Example: a list holding Ldapsdk.dll and Ldapssl.dll becomes
        // ld="Ldapsdk.dll;Ldapssl.dll". An empty list omits ld, so a reload keeps the vendor
        // defaults computed during parsing.
        if (this.ldapDLLs.size() > 0)
        {
            sb.append("ld=\"");

            for (int i = 0; i < this.ldapDLLs.size(); i++) {
                // Items are cast to String, and every addition made in this file is a string.
                String aDLL = (String) this.ldapDLLs.item(i);
                if (i != 0)
                    sb.append(";");
                sb.append(aDLL);
            }

            sb.append("\" ");
        }

        // fetch all the extra LDAP related information
        if (this.ldapAttributeForLogin != null
            && this.ldapAttributeForLogin.length() > 0) {
            sb.append("lal=\"" +
                      WebUtils.encodeXMLAttribute(this.ldapAttributeForLogin) +
                      "\" ");
        }
        if (this.ldapObjectClassForUserGroup != null
            && this.ldapObjectClassForUserGroup.length() > 0) {
            sb.append("locg=\"" +
                      WebUtils.encodeXMLAttribute(this.ldapObjectClassForUserGroup) +
                      "\" ");
        }
        if (this.ldapSearchFilterForDNFromLogin != null
            && this.ldapSearchFilterForDNFromLogin.length() > 0) {
            sb.append("lsfd=\"" +
                      WebUtils.encodeXMLAttribute(this.ldapSearchFilterForDNFromLogin) +
                      "\" ");
        }
        if (this.ldapSearchFilterForGroup != null
            && this.ldapSearchFilterForGroup.length() > 0) {
            sb.append("lsfg=\"" +
                      WebUtils.encodeXMLAttribute(this.ldapSearchFilterForGroup) +
                      "\" ");
        }
        if (this.ldapAttributeForUserName != null
            && this.ldapAttributeForUserName.length() > 0) {
            sb.append("laun=\"" +
                      WebUtils.encodeXMLAttribute(this.ldapAttributeForUserName) +
                      "\" ");
        }
        if (this.ldapAttributeForGroupName != null
            && this.ldapAttributeForGroupName.length() > 0) {
            sb.append("lagn=\"" +
                      WebUtils.encodeXMLAttribute(this.ldapAttributeForGroupName) +
                      "\" ");
        }
        sb.append("lscd=\"" + this.ldapStringCoding + "\" ");
        sb.append( Att_CallConvention + "=\"" + this.callConvention + "\" ");
        sb.append( Att_Platform + "=\"" + this.platform + "\" ");
        sb.append( Att_LDAPAuthBind + "=\"" + this.ldapAuthUserBind + "\" ");
        sb.append( Att_LDAPVerification + "=\"" + this.ldapVerification + "\" ");
        // The boolean is written as 1 or 0.
        sb.append( Att_NTWithLDAP + "=\"" + (this.ntWithLDAP?"1":"0") + "\" ");
        sb.append( Att_LDAPBatchSynch + "=\"" + this.batchSynch + "\" ");
        if (this.batchSearchFilterForUsers != null && this.batchSearchFilterForUsers.length()>0) {
        	sb.append( Att_LDAPFilterForImportingUser + "=\"" + WebUtils.encodeXMLAttribute(this.batchSearchFilterForUsers) + "\" " );
        }
        if (this.batchSearchFilterForGroups != null && this.batchSearchFilterForGroups.length()>0) {
        	sb.append( Att_LDAPFilterForImportingGroup + "=\"" + WebUtils.encodeXMLAttribute(this.batchSearchFilterForGroups) + "\" " );
        }
        sb.append( Att_LDAPBatchImportUser + "=\"" + this.batchImportUser + "\" ");
        sb.append( Att_LDAPBatchImportGroup + "=\"" + this.batchImportGroup + "\" ");
        // now fill up the ending
        sb.append("/></aus>");
    }

    /**
     * Any call, with true or false, also ends the cleared state, which is why clear raises
     * isCleared only after calling this.
     */
    void setModified(boolean isModified) {
        this.isModified = isModified;
        this.isCleared = false;
    }

    boolean isModified() {
        return this.isModified;
    }

    /**
     * Resets to defaults like clear, but leaves the object unmodified and not cleared, so getXML
     * then produces the default settings rather than an empty string.
     */
    void clearInternal() {
        init();
        setModified(false);
    }

    public int getCallConvention() {
        String METHOD = "getCallConvention";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, METHOD, "Property value",
                     String.valueOf(this.callConvention));
        }
        return this.callConvention;
    }

    /**
     * Stores the value without calling setModified. A later setLDAPVendor, setPlatform or parse
     * may recompute it.
     */
    public void setCallConvention(int value) {
        String METHOD = "setCallConvention";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, METHOD, "Property value",
                     String.valueOf(value));
        }

        this.callConvention = value;
    }

    public int getPlatform() {
        String METHOD = "getPlatform";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, METHOD, "Property value",
                     String.valueOf(this.platform));
        }
        return this.platform;
    }

    /**
     * Does not call setModified. When ldapVendor is 0 the client settings are not recomputed;
     * otherwise DLLs, coding and convention follow the new platform through the public list
     * operations. Example: vendor 2 moving from platform 1 to 4 drops WLdap32.dll and changes
     * coding from 1 to 0.
     */
    public void setPlatform(int value) {
        String METHOD = "setPlatform";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, METHOD, "Property value",
                     String.valueOf(value));
        }

        this.platform = value;
        // dlls need to be reloaded.
        if (this.ldapVendor != 0)
            setLDAPVendorInfo(this.ldapVendor, false, this.platform);
    }

    public int getLDAPServerVendor() {
        String METHOD = "getLDAPServerVendor";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, METHOD, "Property value",
                     String.valueOf(this.ldapServerVendor));
        }
        return this.ldapServerVendor;
    }

    /**
     * Overwrites the login attribute, object class, both search filters and both name attributes
     * with the vendor's defaults, discarding custom values, and does not call setModified. An
     * unknown code is stored but changes nothing else.
     */
    public void setLDAPServerVendor(int value) {
        String METHOD = "setLDAPServerVendor";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, METHOD, "Property value",
                     String.valueOf(value));
        }

        this.ldapServerVendor = value;
        setLDAPVendorInfo(this.ldapServerVendor, true, this.platform);
    }

    public int getLDAPAuthUserBind() {
        return this.ldapAuthUserBind;
    }

    /**
     * From here on, the accessors skip FINE logging and store values without validation, and each
     * setter marks the object modified.
     */
    public void setLDAPAuthUserBind(int value) {
        this.ldapAuthUserBind = value;
        setModified(true);
    }

    public int getLDAPVerification() {
        return this.ldapVerification;
    }

    public void setLDAPVerification(int value) {
        this.ldapVerification = value;
        setModified(true);
    }

    public boolean getNTAuthenticationWithLDAP() {
        return this.ntWithLDAP;
    }

    /**
     * Serialized as ntldap with the value 1 or 0.
     */
    public void setNTAuthenticationWithLDAP(boolean value) {
        this.ntWithLDAP = value;
        setModified(true);
    }

    public int getBatchSynch() {
        return this.batchSynch;
    }

    public void setBatchSynch(int value) {
        this.batchSynch = value;
        setModified(true);
    }

    public String getBatchSearchFilterForUsers() {
        return this.batchSearchFilterForUsers;
    }

    /**
     * Null or empty values are not written to XML, and a reload then keeps whatever filter the
     * object already held.
     */
    public void setBatchSearchFilterForUsers(String value) {
        this.batchSearchFilterForUsers = value;
        setModified(true);
    }

    public String getBatchSearchFilterForGroups() {
        return this.batchSearchFilterForGroups;
    }

    public void setBatchSearchFilterForGroups(String value) {
        this.batchSearchFilterForGroups = value;
        setModified(true);
    }

    public int getBatchImportUser() {
        return this.batchImportUser;
    }

    public void setBatchImportUser(int value) {
        this.batchImportUser = value;
        setModified(true);
    }

    public int getBatchImportGroup() {
        return this.batchImportGroup;
    }

    public void setBatchImportGroup(int value) {
        this.batchImportGroup = value;
        setModified(true);
    }

    /**
     * Returns the live list rather than a copy, so edits made through it take the public list path
     * and show up in the next getXML.
     */
    public SimpleList getLDAPDLLs() {
        String METHOD = "getLDAPDLLs";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, METHOD, "Property value",
                     this.ldapDLLs);
        }
        return this.ldapDLLs;
    }

    /**
     * Only the ls element is handled; every other element, including aus, is ignored. All parsed
     * values go directly into the outer object's fields.
     */
    private class AusHandler extends AbstractHandler {

        AusHandler() throws SAXSupportException {
        }

        @Override
        protected void doStartElement(String uri,
                                      String localName,
                                      String qName,
                                      AttributesXt attrs)
            throws SAXException {
            if (localName.equals("ls")) {

                WebLDAPSettingsImpl.this.ldapServerName =
                                attrs.getStrValue("lsn", "");
                // The connection type and port are read independently, so the XML may pair lc=1
                // with any port; the setter's port forcing does not apply here.
                WebLDAPSettingsImpl.this.ldapServerSecureConnection = attrs.getIntValue("lc", 0);
                WebLDAPSettingsImpl.this.ldapServerPort = attrs.getIntValue("lp", MSI_LDAP_PLAIN_TEXT_PORT);
                WebLDAPSettingsImpl.this.ldapServerCertificate = attrs.getStrValue("lsc", "");
                WebLDAPSettingsImpl.this.ldapMSTRAuthUserDN = attrs.getStrValue("lmu", "");
                // The password is read only when a bind DN was loaded; otherwise it stays null
                // from init.
                if (WebLDAPSettingsImpl.this.ldapMSTRAuthUserDN.length() > 0) {
                    WebLDAPSettingsImpl.this.ldapMSTRAuthUserPwd = attrs.getStrValue("lmp", null);
                }
                WebLDAPSettingsImpl.this.ldapSearchRoot = attrs.getStrValue("lsr", "");
                WebLDAPSettingsImpl.this.ldapImportUser = attrs.getIntValue("lu", 0);
                WebLDAPSettingsImpl.this.ldapImportGroup = attrs.getIntValue("lg", 0);
                WebLDAPSettingsImpl.this.ldapAttrMSTRImport = attrs.getStrValue("lai", MSI_LDAP_ATTR_IMPORT);
                WebLDAPSettingsImpl.this.ldapAttrMSTRUserGuid = attrs.getStrValue("lau", MSI_LDAP_ATTR_USER_GUID);
                WebLDAPSettingsImpl.this.ldapVersion = attrs.getIntValue("lvs", 0);
                WebLDAPSettingsImpl.this.ldapTimeout = attrs.getIntValue("lto", MSI_LDAP_TIMEOUT);
                WebLDAPSettingsImpl.this.ldapSynch = attrs.getIntValue("lsyn", 0);
                // The vendor falls back to 1, and the server vendor to the vendor just read, so
                // XML without ldsv uses matching client and server vendors.
                WebLDAPSettingsImpl.this.ldapVendor = attrs.getIntValue("lvd", 1);
                WebLDAPSettingsImpl.this.ldapServerVendor = SAXSupport.getIntAttribute("ls", attrs, Att_ServerVendor, WebLDAPSettingsImpl.this.ldapVendor);
                // Runs before the remaining attributes so that lal, locg, lsfd, lsfg, laun, lagn,
                // lscd and ldcc fall back to this vendor's defaults. It uses the platform left by
                // init, because ldpf is read further down.
                setupLDAPVendorInfo();

                // semicolon-separated list of DLLs
                String szDLLsToLoad = attrs.getStrValue("ld", "");
                // Example: a;b adds a then b. A trailing semicolon adds nothing extra, while a;;b
                // adds an empty name between them. With no ld attribute, the vendor defaults just
                // installed remain.
                if (szDLLsToLoad.length() > 0) {
                    // The internal clear is used because this is a load, not a caller's edit.
                    clearDLLs(false);
                    // parse the dlls into different string and fill into the
                    // ldapDLLs vector.
                    int pos = szDLLsToLoad.indexOf(';');
                    while (pos != -1) {
                        String dllName = szDLLsToLoad.substring(0, pos);
                        addDLLs(false, dllName);
                        szDLLsToLoad = szDLLsToLoad.substring(pos + 1);
                        pos = szDLLsToLoad.indexOf(';');
                    }
                    if (szDLLsToLoad.length() > 0) {
                        addDLLs(false, szDLLsToLoad);
                    }
                }

                // Each of these six attributes falls back to the value setupLDAPVendorInfo just
                // derived from the server vendor.
                WebLDAPSettingsImpl.this.ldapAttributeForLogin =
                                attrs.getStrValue("lal",
                                                WebLDAPSettingsImpl.this.ldapAttributeForLogin);
                WebLDAPSettingsImpl.this.ldapObjectClassForUserGroup =
                                attrs.getStrValue("locg",
                                                WebLDAPSettingsImpl.this.ldapObjectClassForUserGroup);
                // The parsed filter is stored without the placeholder check that
                // setLDAPSearchFilterForDNFromLogin applies.
                WebLDAPSettingsImpl.this.ldapSearchFilterForDNFromLogin =
                                attrs.getStrValue("lsfd",
                                                WebLDAPSettingsImpl.this.ldapSearchFilterForDNFromLogin);
                WebLDAPSettingsImpl.this.ldapSearchFilterForGroup =
                                attrs.getStrValue("lsfg",
                                                WebLDAPSettingsImpl.this.ldapSearchFilterForGroup);
                WebLDAPSettingsImpl.this.ldapAttributeForUserName =
                                attrs.getStrValue("laun",
                                                WebLDAPSettingsImpl.this.ldapAttributeForUserName);
                WebLDAPSettingsImpl.this.ldapAttributeForGroupName =
                                attrs.getStrValue("lagn",
                                                WebLDAPSettingsImpl.this.ldapAttributeForGroupName);
                WebLDAPSettingsImpl.this.ldapStringCoding =
                                attrs.getIntValue("lscd",
                                                WebLDAPSettingsImpl.this.ldapStringCoding);
                // Falls back to the convention computed for the client vendor on init's platform.
                WebLDAPSettingsImpl.this.callConvention =
                                SAXSupport.getIntAttribute("ls", attrs, Att_CallConvention,
                                                WebLDAPSettingsImpl.this.callConvention);
                // Only the stored platform changes here. Unlike setPlatform, the DLLs, coding and
                // convention are not recomputed for it.
                WebLDAPSettingsImpl.this.platform =
                                SAXSupport.getIntAttribute("ls", attrs, Att_Platform,
                                                WebLDAPSettingsImpl.this.platform);

                WebLDAPSettingsImpl.this.ldapAuthUserBind =
                                SAXSupport.getIntAttribute("ls", attrs, Att_LDAPAuthBind,
                                                WebLDAPSettingsImpl.this.ldapAuthUserBind);
                WebLDAPSettingsImpl.this.ldapVerification =
                                SAXSupport.getIntAttribute("ls", attrs,
                                                Att_LDAPVerification,
                                                WebLDAPSettingsImpl.this.ldapVerification);
                // buildXML writes this flag as 1 or 0, and the current value is passed as the
                // fallback.
                WebLDAPSettingsImpl.this.ntWithLDAP =
                                SAXSupport.getBoolAttribute(attrs, Att_NTWithLDAP,
                                                 WebLDAPSettingsImpl.this.ntWithLDAP);
                WebLDAPSettingsImpl.this.batchSynch =
                                SAXSupport.getIntAttribute("ls", attrs,
                                                Att_LDAPBatchSynch,
                                                WebLDAPSettingsImpl.this.batchSynch);
                // The fallback is the previous batch filter, which init does not reset.
                WebLDAPSettingsImpl.this.batchSearchFilterForUsers =
                                attrs.getStrValue(Att_LDAPFilterForImportingUser,
                                                WebLDAPSettingsImpl.this.batchSearchFilterForUsers);
                WebLDAPSettingsImpl.this.batchSearchFilterForGroups =
                                attrs.getStrValue(Att_LDAPFilterForImportingGroup,
                                                WebLDAPSettingsImpl.this.batchSearchFilterForGroups);
                // Both batch import values fall back to 3, as set by init, when their attributes
                // are absent.
                WebLDAPSettingsImpl.this.batchImportUser =
                                SAXSupport.getIntAttribute("ls", attrs,
                                                Att_LDAPBatchImportUser,
                                                WebLDAPSettingsImpl.this.batchImportUser);
                WebLDAPSettingsImpl.this.batchImportGroup =
                                SAXSupport.getIntAttribute("ls", attrs,
                                                Att_LDAPBatchImportGroup,
                                                WebLDAPSettingsImpl.this.batchImportGroup);

                // freshly loaded settings are not modified
                setModified(false);
            }
        }

        /**
         * Nothing happens at element end, because all values come from the attributes of the ls
         * start tag.
         */
        protected void doEndElement(String uri,
                                    String localName,
                                    String qName) throws SAXException {
        }
    }

}
