package com.ralrerix.web.objects;

/**
 * LDAP connection, search, import and synchronization settings for an Intelligence Server.
 */
public interface WebLDAPSettings {

	/**
		* @link The ldap server name
	 */
	String getLDAPServerName();
	void   setLDAPServerName(String ldapServerName);

	/**
	 * @link The ldap server port
	 */
	int getLDAPServerPort();
   void    setLDAPServerPort(int ldapServerPort);

    /**
     * @link The ldap server secure connection
     */
    int getLDAPServerSecureConnection();
    void   setLDAPServerSecureConnection(int ldapServerSecureConnection);
     
     /**
      * @link The location of the LDAP server certificate.
      */
    String getLDAPServerCertificate();
    void setLDAPServerCertificate(String ldapServerCertificate);

     /**
      * @link The location of the LDAP search root.
      */
    String getLDAPSearchRoot();
    void setLDAPSearchRoot(String ldapSearchRoot);

    /**
     * @link Get the ldap authent user name
     */
    String getLDAPMSTRAuthUserDN();
    void setLDAPMSTRAuthUserDN(String mstrAuthUserDN);

    /**
     * @link Set the ldap authent user password
     */
	void setLDAPMSTRAuthUserPwd(String ldapMSTRAuthUserPwd);

     /**
      * @link The timeout period of connecting to ldap.
      */
    int getLDAPTimeout();
    void setLDAPTimeout(int ld);

    int getLDAPImportUser();
    void setLDAPImportUser(int ld);
    
    int getLDAPImportGroup();
    void setLDAPImportGroup(int ld);

    String getLDAPAttrMSTRImport();
    void setLDAPAttrMSTRImport(String ldapAttrMSTRImport);

    String getLDAPAttrMSTRUserGuid();
    void setLDAPAttrMSTRUserGuid(String ldapAttrMSTRUserGuid);

    int getLDAPVendor();
    void setLDAPVendor(int ldapVendor);

    /**
     * Accessors from here keep the mixed Ldap and LDAP casing; callers must match it exactly.
     */
    boolean  isLdapReferral();
    void  setLdapReferral(boolean ld);

    boolean  isAllowNTLogin();
    void  setAllowNTLogin(boolean ld);

     /**
     * @link Returns the maximum number of search results to return.
    */
     int            getLdapSearchLimit();
     void           setLdapSearchLimit(int ld);
 
	 boolean isAllowLdapUserOrGroupToMstrPredefined();
	 void setAllowLdapUserOrGroupToMstrPredefined(boolean ld);


     /**
      * @link Returns the LDAP version
      */
     int            getLDAPVersion();
     void           setLDAPVersion(int v);
	 
     String getLDAPAttributeForLogin();
     void setLDAPAttributeForLogin(String att);

     String getLDAPSearchFilterForDNFromLogin();
     void setLDAPSearchFilterForDNFromLogin(String filter);

     String getLDAPSearchFilterForGroup();
     void setLDAPSearchFilterForGroup(String filter);

     String getLDAPAttributeForUserName();
     void setLDAPAttributeForUserName(String att);

     String getLDAPObjectClassForUserGroup();
     void setLDAPObjectClassForUserGroup(String objClass);

     String getLDAPAttributeForGroupName();
     void setLDAPAttributeForGroupName(String att);

     /**
      * Integer mode flags here are opaque codes; this interface gives their values no meaning.
      */
     int getLDAPSynch();
     void setLDAPSynch(int v);

     int            getLDAPStringCoding();
     void           setLDAPStringCoding(int v);

      /**
      * @link The LDAP DLLs
      */
     SimpleList getLDAPDLLs();
     void setLDAPDLLs(SimpleList dlls);

     /**
      * Resets the settings held by this object.
      */
     void clear();

     // for new LDAP authentication
     int getCallConvention();
     void setCallConvention(int ldapCallConven);
     int getPlatform();
     void setPlatform(int Platform);
     int getLDAPServerVendor();
     void setLDAPServerVendor(int ldapServerVendor);
     int getLDAPAuthUserBind();
     void setLDAPAuthUserBind(int ldapAuthUserBind);
     int getLDAPVerification();
     void setLDAPVerification(int ldapVerification);
     boolean getNTAuthenticationWithLDAP();
     void setNTAuthenticationWithLDAP(boolean allowNTAuthenticationWithLDAP);

     // ldap parmeter change flag 
     int getBatchSynch();
     void setBatchSynch(int batchSynch);

     // set search filter for users and usergroups
     String getBatchSearchFilterForUsers();
     void setBatchSearchFilterForUsers(String searchFilterForUsers );
     String getBatchSearchFilterForGroups();
     void setBatchSearchFilterForGroups(String searchFilterForGroups );
     int getBatchImportUser();
     void setBatchImportUser(int importUser );
     int getBatchImportGroup();
     void setBatchImportGroup(int importGroup );

     int getSimpleSecurityPlugInWithLDAP();
     void setSimpleSecurityPlugInWithLDAP(int allowSimpleSecurityPlugInWithLDAP);

     String getUID();
     void setUID(String uid);
     String getLDAPAttributeForEmailAddress();
     void setLDAPAttributeForEmailAddress(String ldapAttributeForEmailAddress);
     
     String getDeviceID();
     void setDeviceID(String deviceID);

     /**
      * Limits how many levels of nested groups a group search follows.
      */
     int getLDAPGroupSearchDepth();
     void setLDAPGroupSearchDepth(int ldapGroupSearchDepth);

     String getLDAPAttribute();
     void setLDAPAttribute(String ldapAttribute);

     /**
      * Integer rather than boolean, so values other than on and off may be accepted.
      */
     int getAllowLoginIfNotLinked();
     void setAllowLoginIfNotLinked(int allowLoginIfNotLinked);

 }
