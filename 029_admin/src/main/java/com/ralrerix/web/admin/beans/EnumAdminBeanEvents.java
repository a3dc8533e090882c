/*
 * Holds the integer ids for admin page events and for the arguments those events carry. Event ids
 * run from 60001 to 60021, and argument ids restart at 60001. The same number can therefore mean
 * an event or an argument, and the reader must know which set it is reading. Three credential
 * arguments sit in a 3039 to 3041 range instead. All are static final ints, so callers compile the
 * values in and must be rebuilt if one changes.
 */
package com.ralrerix.web.admin.beans;

public interface EnumAdminBeanEvents {

	public static final int WebEventAdminConnectServer = 60001;

	public static final int WebEventAdminDisConnectServer = 60002;

	public static final int WebEventAdminAddConnectServer = 60003;

	public static final int WebEventShowAdminServers = 60004;

	public static final int WebEventAdminDeleteServers = 60005;
	
	/**
	 * Property edits are split by the server's state, with separate ids for disconnected and
	 * connected servers.
	 */
	public static final int WebEventAdminModifyDisconnectedServerProperties = 60006;
	
	public static final int WebEventAdminModifyConnectedServerProperties = 60007;
	
	public static final int WebEventAdminAddServer = 60008;
	
	/**
	 * Saving a server and saving then connecting a new one are separate events, so a handler can
	 * tell which follow-up is wanted.
	 */
	public static final int WebEventAdminSaveServer = 60009;
	
	public static final int WebEventAdminSaveConnectNewServer = 60010;
	
	/**
	 * Security options have a save event and a load-defaults event. The other configuration
	 * options below follow the same pair at 60020 and 60021.
	 */
	public static final int WebEventAdminSaveSecurityOptions = 60011;
	
	public static final int WebEventAdminLoadDefaultSecurityOptions = 60012;
	
	public static final int WebEventAdminSaveOfficeOptions = 60013;
		/**
		 * Trusted relationship handling is split into create, open-page and delete events.
		 */
		public static final int WebEventAdminCreateTrustedRelationship = 60014;
	
	public static final int WebEventAdminOpenTrustedRelationshipPage = 60015;
	
	public static final int WebEventAdminDeleteTrustedRelationship = 60016;
	
	public static final int WebEventAdminSaveHelpOptions = 60017;
	
	/**
	 * Opening and saving the usher configuration are separate events, 60018 and 60019.
	 */
	public static final int WebEventAdminOpenUsherConfig = 60018;
	
	public static final int WebEventAdminSaveUsherConfig = 60019;

	public static final int WebEventAdminSaveOtherConfigurationOptions = 60020;

	public static final int WebEventAdminLoadDefaultOtherConfigurationOptions = 60021;

	/**
	 * First argument id; from here the arguments count up from 60001 again, overlapping the event
	 * ids above.
	 */
	public static final int WebEventArgumentAdminServerName = 60001;

	public static final int WebEventArgumentAdminServerPort = 60002;

	public static final int WebEventArgumentAdminServerInitialPoolSize = 60003;

	public static final int WebEventArgumentAdminServerMaxPoolSize = 60004;

	public static final int WebEventArgumentAdminAddServerButton = 60005;

	public static final int WebEventArgumentAdminConnectServerButton = 60006;

	public static final int WebEventArgumentAdminServerConnectMode = 60007;

	public static final int WebEventArgumentAdminServerLoadBalance = 60008;

	public static final int WebEventArgumentAdminServerBusyTimeOut = 60009;

	public static final int WebEventArgumentAdminServerRequestTimeOut = 60010;

	public static final int WebEventArgumentAdminServerKeepAlive = 60011;

	public static final int WebEventArgumentAdminServerEnabledLogin = 60012;

	public static final int WebEventArgumentAdminServerDefaultLogin = 60013;

	public static final int WebEventArgumentAdminSaveServerButton = 60014;
	
	/**
	 * The arguments from here to the Office ones hold application-wide security and HTML options
	 * rather than per-server fields.
	 */
	public static final int WebEventArgumentProjectListLoginFirst = 60015;
	
	public static final int WebEventArgumentUseEncryption = 60016;
	
	public static final int WebEventArgumentPreventCaching = 60017;

	public static final int WebEventArgumentUseCookies = 60018;

	public static final int WebEventArgumentUseSessionCookie = 60019;

	public static final int WebEventArgumentIncludeSessionUrl = 60020;

	public static final int WebEventArgumentAllowSeamlessLogin = 60021;

	public static final int WebEventArgumentAllowChangePassword = 60022;

	public static final int WebEventArgumentAllowHTMLOnPrintHeader = 60023;

	public static final int WebEventArgumentAllowHTMLOnObjDesc = 60024;

	public static final int WebEventArgumentEncodeExportResults = 60025;

	public static final int WebEventArgumentAllowAutocomplete = 60026;

	public static final int WebEventArgumentAllowHTMLOnMetricValues = 60027;

	public static final int WebEventArgumentOfficeSetupLocation = 60028;

	public static final int WebEventArgumentOfficeShowLink = 60029;
	
	public static final int WebEventArgumentAllowHTMLOnProjectDescription = 60030;
	
	public static final int WebEventArgumentAllowHTMLOnPromptDescription = 60031;
	
	public static final int WebEventArgumentShowLoginPageAfterLogout = 60032;
	
	public static final int WebEventArgumentAllowAdminApplyAllProjects = 60033;

	public static final int WebEventArgumentAllowRSHyperlinkJSExecution = 60034;
	
	public static final int WebEventArgumentServerSorting = 60035;
	
	public static final int WebEventArgumentTrustedAuthProvider = 60036;
	
	public static final int WebEventArgumentApplicationName = 60037;
	
	public static final int WebEventArgumentProjectSorting = 60038;
	
	/**
	 * User id, password and authentication mode break the 600xx sequence with 3039 to 3041, the
	 * only ids in this interface outside it.
	 */
	public static final int WebEventArgumentUserId = 3039;
	
	public static final int WebEventArgumentUserPassword = 3040;
	
	public static final int WebEventArgumentAuthenticationMode = 3041;
	
	/**
	 * Numbering returns to the 600xx sequence here at 60039, continuing from project sorting at
	 * 60038.
	 */
	public static final int WebEventArgumentRenderStackTrace = 60039;
	
	public static final int WebEventArgumentRenderRequestInfo = 60040;
	
	public static final int WebEventArgumentOfficeAppendPath = 60041; 
	
	public static final int WebEventArgumentOverrideProjectLoginModes = 60042; 

	public static final int WebEventArgumentCreateNewSession = 60043;

	public static final int WebEventArgumentShowAboutPageInfo = 60045;

	public static final int WebEventArgumentAllowLoginByUrl = 60046;

	public static final int WebEventArgumentSSLValidate = 60047;

	/**
	 * The next three carry a client id, a client secret and a redirect URL for one external
	 * sign-in provider, as a group.
	 */
	public static final int WebEventArgumentSalesforceClientID = 60048;

	public static final int WebEventArgumentSalesforceClientSecret = 60049;

	public static final int WebEventArgumentSalesforceRedirectURL = 60050;

	public static final int WebEventArgumentAdminServerEnabledWebLogin = 60047;
	public static final int WebEventArgumentHelpURL = 60051;
    public static final int WebEventArgumentHelpLocation = 60052;

	public static final int WebEventArgumentEnableFrameBreaking = 60053;
	
	public static final int WebEventArgumentXFrameOptions = 60054;
	
	public static final int WebEventArgumentOverrideIServerErrorMessage = 60055;
	
	public static final int WebEventArgumentCustomErrorMessage = 60056;
	
	public static final int WebEventArgumentIncludeTimeStamp = 60057;
	
	public static final int WebEventArgumentUseIEEdgeMode = 60058;

	/**
	 * The HTTP proxy is described by three arguments: an enable switch, the server address and the
	 * port.
	 */
	public static final int WebEventArgumentEnableHttpProxy = 60059;

	public static final int WebEventArgumentHttpProxyServerAddress = 60060;

	public static final int WebEventArgumentHttpProxyServerPort = 60061;
	
	/**
	 * Usher arguments span 60062 to 60071 but are interrupted by EncodeTooltips at 60066.
	 */
	public static final int WebEventArgumentUsherOrgId = 60062;
	
	public static final int WebEventArgumentUsherAppId = 60063;
	
	public static final int WebEventArgumentUsherToken = 60064;
	
	public static final int WebEventArgumentUsher2Factor = 60065;
	
	public static final int WebEventArgumentEncodeTooltips = 60066;
	
	public static final int WebEventArgumentUsherBaseURL = 60067;
	
	public static final int WebEventArgumentUsherUserRegistration = 60068;
	
	public static final int WebEventArgumentAllowInputEmail = 60069;
	
	public static final int WebEventArgumentUsherRegistrationEmailDomain = 60070;
	
	public static final int WebEventArgumentImportUsherUser = 60071;

    public static final int WebEventArgumentEnableFencing = 60072;

    public static final int WebEventArgumentIdentityTokenSecretKey = 60073;

	public static final int WebEventArgumentAllowHTMLOnNoDataReturnedDesc = 60074;
}
