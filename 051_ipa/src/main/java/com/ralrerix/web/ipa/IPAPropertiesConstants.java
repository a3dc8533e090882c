/*
 * Holds the string and int constants that name the XML elements, attributes and template settings
 * for IPA property handling, so the code that reads and writes them uses one spelling. The block
 * comments sketch the expected XML layouts: an IPAProperties root holds one property list per
 * area, and each area has its own child elements that carry value attributes. Nothing here has
 * behavior. Every member is a compile-time constant, so other classes get the values inlined when
 * they compile, and changing a value means rebuilding those classes too.
 */
package com.ralrerix.web.ipa;

/**
 * The nls token turns off the IDE's warnings about non-externalized strings, which every literal
 * below would otherwise raise.
 */
@SuppressWarnings("nls")
public class IPAPropertiesConstants {
    // Commom
    public static final String DEFAULT_TEMPLATE_NAME = "sys_defaults";
    public static final String TEMPLATE_SUFFIX = ".properties";

    public static final String IPALOGINSETTINGS_TEMPLATE_NAME = "IPALogin_Settings";

	/**
	 * These template type labels contain spaces and mixed case, so a plain equals comparison
	 * matches only the exact text.
	 */
	public static final String TEMPLATE_TYPE_UNIVERSAL = "Universal";
	public static final String TEMPLATE_TYPE_WEBSERVER = "Web Server";
	public static final String TEMPLATE_TYPE_ISERVER = "Intelligence Server";
	public static final String TEMPLATE_TYPE_MOBILESERVER = "Mobile Server";


	/**
	 * These are the named login mode codes. No name here has the value 1, so a stored 1 matches
	 * none of them.
	 */
	public static final int LOGIN_MODE_UNSELECTED = 0;
	public static final int LOGIN_MODE_ENABLED = 2;
	public static final int LOGIN_MODE_ENABLED_DEFAULT = 3;



    /**=======================================================================
     *    BLK_IPAPROPERTIES
     */
    /**
     *    IPAPROPERTIES definition
     *
     * <IPAProperties>
     *     <iserverDefaultsPropertyList>
     *         IPAPropertiesIServerDefaults.definition()
     *     </iserverDefaultsPropertyList>
     *      <diagnosticsPropertyList>
     *         IPAPropertiesDiagnostics.definition()
     *     </diagnosticsPropertyList>
     *     <securityPropertyList>
     *           IPAPropertiesSecurity.definition()
     *     </securityPropertyList>
     *     <officePropertyList>
     *           IPAPropertiesOffice.definition()
     *     </officePropertyList>
     *     <widgetPropertyList>
     *           IPAPropertiesWidget.definition()
     *     </widgetPropertyList>
     * </IPAProperties>
     */
    // Block
    public static final String BLK_IPAPROPERTIES = "IPAProperties";

    // Properties
    public static final String PROP_IPAPROPERTIES_ISERVER_PROPERTYLIST = "iserverDefaultsPropertyList";
    /**
     * These are the element names of the per-area lists nested under IPAProperties, spelled
     * exactly as in the layout above.
     */
    public static final String PROP_IPAPROPERTIES_DIAGNOSTICS_PROPERTYLIST = "diagnosticsPropertyList";
    public static final String PROP_IPAPROPERTIES_SECURITY_PROPERTYLIST = "securityPropertyList";
    public static final String PROP_IPAPROPERTIES_OFFICE_PROPERTYLIST = "officePropertyList";
    public static final String PROP_IPAPROPERTIES_WIDGET_PROPERTYLIST = "widgetPropertyList";

    // Property Item
    public static final String BLK_IPAPROPERTY = "IPAProperty";
    
    /**
     * These are the keys for a single property item's name and its value.
     */
    public static final String PROP_PROPERTY_NAME = "name";
    public static final String PROP_PROPERTY_VALUE = "value";

    /**=======================================================================
     *    BLK_PROPERTIES_ISERVERDEFAULTS
     */
    /**
     * IPAPropertiesIServerDefaults definition
     *
     * <IPAPropertiesIServerDefaults>
     *     <connectionMax value="1"/>
     *     <connectionMin value="1"/>
     *     <sessionIdleTimeout value="1"/>
     *     <projectIdleTimeout value="1"/>
     *     <sqlGenerationTimeout value="1"/>
     *     <sqlExecutionTimeout value="1"/>
     *     <metadataResultsetLimit value="1"/>
     *     <analyticalResultsetLimit value="1"/>
     *     <intermediateTableType value="1"/>
     *     <manipulatedRecordsLimit value="1"/>
     *     <caseEval value="1"/>
     *     <ifNullEval value="1"/>
     *     <rankExpressionEval value="1"/>
     *     <nullCheck value="1"/>
     *     <sqlTimeLimit value="1"/>
     * </IPAPropertiesIServerDefaults>      
     */
    public static final String BLK_PROPERTIES_ISERVERDEFAULTS = "IPAPropertiesIServerDefaults";

    
    /**=======================================================================
     *    BLK_PROPERTIES_LOGINMODE
     */
    /**
     * IPAPropertiesLoginMode definition
     *
     * <IPAPropertiesLoginMode>
     *     <standardLogin>1</standardLogin>
     *     <databaseLogin>1</databaseLogin>
     *     <LDAPLogin>1</LDAPLogin>
     *     <guestLogin>1</guestLogin>
     *     <windowsLogin>1</windowsLogin>
     *     <trustedLogin>1</trustedLogin>
     *     <integratedLogin>1</integratedLogin>
     * </IPAPropertiesLoginMode>
     */

    public static final String LOGIN_MODE_STRANDARD_AUTH = "DssXmlAuthStandard";
	/**
	 * These authentication mode strings are values, and they are separate from the element names
	 * in the login mode layout above, such as standardLogin.
	 */
	public static final String LOGIN_MODE_LDAP_AUTH = "DssXmlAuthLDAP";
	public static final String LOGIN_MODE_DATABASE_AUTH = "DssXmlAuthWarehousePassthrough";
	public static final String LOGIN_MODE_GUEST_AUTH = "DssXmlAuthAnonymous";
	public static final String LOGIN_MODE_WINDOWS_AUTH = "DssXmlAuthNTCredential";
	public static final String LOGIN_MODE_INTEGRATED_AUTH = "DssXmlAuthIntegrated";
	public static final String LOGIN_MODE_TRUSTED_AUTH = "DssXmlAuthTrusted";

    

    /**=======================================================================
     *    BLK_PROPERTIES_WIDGET
     */
    /**
     *   IPAPropertiesWidget definition
     * <IPAPropertiesWidget>
     *     <widgetSrcFolderPath value="./"/>
     *     <deployWeb value="1"/>
     *     <deployDesktop value="1"/>
     *     <deployNCS value="1"/>
     *     <deployOffice value="1"/>
     *     <desktopPath value="C:Program FilesCommon FilesRalreRix"/>
     *     <ncsPath value="C:Program FilesCommon FilesRalreRix"/>
     *     <officePath value="C:Program FilesCommon FilesRalreRix"/>
     * </IPAPropertiesWidget>
     */
    public static final String WIDGET_PATH = "widgetSrcFolderPath";
    /**
     * These name the children of the widget block shown above. The deploy flags and the path
     * settings pair up by target: desktop, NCS and office. deployWeb has no matching path
     * constant.
     */
    public static final String WIDGET_DEPLOYWEB = "deployWeb";
    public static final String WIDGET_DEPLOYDESKTOP = "deployDesktop";
    public static final String WIDGET_DEPLOYNCS = "deployNCS";
    public static final String WIDGET_DEPLOYOFFICE = "deployOffice";
    public static final String WIDGET_DESKTOP_PATH = "desktopPath";
    public static final String WIDGET_NCS_PATH = "ncsPath";
    public static final String WIDGET_OFFICE_PATH = "officePath";
    
    /**
     * These are the default folders for the three widget path settings. Backslashes are doubled
     * only as Java string escapes, and each value ends with a backslash.
     */
    public static final String DEFAULT_WIDGET_DESKTOP_PATH = "C:\\Program Files\\Common Files\\RalreRix\\";
    public static final String DEFAULT_WIDGET_NCS_PATH = "C:\\Program Files\\RalreRix\\Narrowcast Server\\Delivery Engine\\";
    public static final String DEFAULT_WIDGET_OFFICE_PATH = "C:\\Program Files\\RalreRix\\Web Services\\swf\\";

    
  



    /**
     *   IPAPropertiesDiagnostics definition
     * 
     *   <IPAPropertiesDiagnostics>
     *      <diagnosticType value="1" />
     *      <modules>
     *         <module pattern="" customLogPath="" mode="">
     *      </modules>
     *   </IPAPropertiesDiagnostics>
     */
    public static final String DIAGNOSTICS_DIAGNOSTICTYPE = "diagnosticType";

    /*
      <advLogger>
        <maxOutputFileSize value="1"/>
        <numOfFileOutputs value="1"/>
        <XMLAPILogUserName value="user"/>
        <internalLogLevel value="1"/>
        <internalLogPath value="      "/>
        <packages>
          <packageLogLevel name="" level="" logPath="" userName=""/>
        </packages>
      </advLogger>
    */
    public static final String DIAGNOSTICS_ADVLOGGER = "advLogger";
    /**
     * These name the children of advLogger from the layout above. The level and path here belong
     * to the internal logger, apart from the per-package settings below.
     */
    public static final String DIAGNOSTICS_INTERNALLOGLEVEL = "internalLogLevel";    
    public static final String DIAGNOSTICS_INTERNALLOGPATH = "internalLogPath";    
    public static final String DIAGNOSTICS_MAXOUTPUTFILESIZE = "maxOutputFileSize";    
    public static final String DIAGNOSTICS_NUMOFFILEOUTPUTS = "numOfFileOutputs";    
    public static final String DIAGNOSTICS_XMLAPILOGUSERNAME = "XMLAPILogUserName";
    

    
    /*
     *  <packages>
     *   <packageLogLevel name="" level="" logPath="" userName=""/>
     *  </packages>
     */
    public static final String DIAGNOSTICS_PACKAGESLOGLEVEL = "packagesLogLevel";
    /**
     * These are the keys for per-package log level, log path and user name, plus the packages
     * container element.
     */
    public static final String DIAGNOSTICS_PACKAGESLOGPATH = "packagesLogPath";
    public static final String DIAGNOSTICS_PACKAGESLOGUSERNAME = "packagesLogUserName";
    public static final String DIAGNOSTICS_PACKAGES = "packages";
    
    /*
     *   <modules>
     *      <module pattern="" customLogPath="" mode="">
     *   </modules>
     */
    public static final String DIAGNOSTICS_PATTERN = "pattern";
    /**
     * Together with DIAGNOSTICS_PATTERN, these name the three attributes of one module entry.
     */
    public static final String DIAGNOSTICS_CUSTOMLOGPATH = "customLogPath";
    public static final String DIAGNOSTICS_MODE = "mode";
    
    /**
     * This statistics log path key sits outside the module and package layouts sketched above.
     */
    public static final String DIAGNOSTICS_STATISTICSLOGPATH = "statisticsLogPath";


}
