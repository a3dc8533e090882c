package com.ralrerix.web.ipa;

import com.ralrerix.utils.FileFinder;
import com.ralrerix.utils.SmartProperties;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.XMLStateSerializer;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.XMLSupportRuntimeException;
import com.ralrerix.web.app.WebAppException;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.tags.Log;
import com.ralrerix.web.app.utils.HTTPHelper;
import com.ralrerix.web.beans.WebException;
import com.ralrerix.web.ipa.utils.IPAServer;
import com.ralrerix.web.ipa.utils.NodeDoesNotExistException;
import com.ralrerix.web.objects.WebClusterAdmin;
import com.ralrerix.web.objects.WebClusterNode;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.preferences.EnumPreferenceLevels;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.web.preferences.PreferencesException;
import com.ralrerix.web.preferences.PreferencesMgr;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.webapi.EncryptionMode;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * <code>IPAAdminPropertiesMgr</code> manages the properties of the IPA servers.
 *
 */
public class IPAAdminPropertiesMgr {

	/**
	 * Singleton.
	 */
	private static IPAAdminPropertiesMgr managerSingleton = new IPAAdminPropertiesMgr();

	/**
	 * This name is used as the source class in every log call made by this manager.
	 */
	private static final String CLASS_NAME = "com.ralrerix.web.ipa.IPAAdminDiagnosticsPropertiesMgr";

	private static String SYSTEM_DEFAULTS_FILE = "sys_defaults.xml";

	private Map<String, String> templateLocations = new WeakHashMap<String, String>();

	private Map<String, String> mInvalidates = new ConcurrentHashMap<String, String>();

	/** Keep track of the default i-Server properties. */
	private static Map<String, String> mDefaults = new ConcurrentHashMap<String, String>();

	/**
	 * Keep track of the i-Server default properties that the IPA exposes through the Admin page. This
	 * is needed mainly when saving the IPA properties.
	 */
	private static List<String> mIServerDefaultsProperties = new ArrayList<String>();

	/** Keep track of the i-Server properties that the IPA exposes through the Admin page. */
	private static List<String> mIServerProperties = new ArrayList<String>();

	/** Keep track of the i-Server default properties that the IPA exposes for mobile. */
	private static List<String> mIServerDefaultsPropertiesForMobile = new ArrayList<String>();

	/** Keep track of the security properties that the IPA exposes through the Admin page. */
	private static List<String> mSecurityProperties = new ArrayList<String>();

	/** Keep track of the security properties that the IPA exposes for mobile. */
	private static List<String> mSecurityPropertiesForMobile = new ArrayList<String>();

	/** Keep track of the Office properties that the IPA exposes through the Admin page. */
	private static List<String> mOfficeProperties = new ArrayList<String>();

	/** Keep track of the IPA login settings properties. */
	private static List<String> mIPALoginSettingsProperties = new ArrayList<String>();
	/*
	 * Following properties are grouped logically, instead of physically (which properties file).
	 */
	static {
		mIServerDefaultsProperties.add("connectmode");
		mIServerDefaultsProperties.add("port");
		mIServerDefaultsProperties.add("ini_pool");
		mIServerDefaultsProperties.add("max_pool");
		mIServerDefaultsProperties.add("load_balance_factor");
		mIServerDefaultsProperties.add("serverBusyTimeOut");
		mIServerDefaultsProperties.add("requestTimeOut");
		mIServerDefaultsProperties.add("keep_alive");
		mIServerDefaultsProperties.add("serverSorting");
		mIServerDefaultsProperties.add("projectSorting");
		mIServerDefaultsProperties.add("overrideProjectLoginModes");
		mIServerDefaultsProperties.add("showLoginPageAfterLogout");
		mIServerDefaultsProperties.add("loginFirst");
		mIServerDefaultsProperties.add("trustedAuthProvider");

		mIServerDefaultsProperties.add("enabledloginmode");
		mIServerDefaultsProperties.add("defaultloginmode");
		mIServerDefaultsProperties.add("DssXmlAuthStandard");
		mIServerDefaultsProperties.add("DssXmlAuthLDAP");
		mIServerDefaultsProperties.add("DssXmlAuthWarehousePassthrough");
		mIServerDefaultsProperties.add("DssXmlAuthAnonymous");
		mIServerDefaultsProperties.add("DssXmlAuthNTCredential");
		mIServerDefaultsProperties.add("DssXmlAuthIntegrated");
		mIServerDefaultsProperties.add("DssXmlAuthTrusted");

		// These seven auth-mode keys also appear in mIServerDefaultsProperties; the two lists must
		// stay in step.
		mIPALoginSettingsProperties.add("DssXmlAuthStandard");
		mIPALoginSettingsProperties.add("DssXmlAuthLDAP");
		mIPALoginSettingsProperties.add("DssXmlAuthWarehousePassthrough");
		mIPALoginSettingsProperties.add("DssXmlAuthAnonymous");
		mIPALoginSettingsProperties.add("DssXmlAuthNTCredential");
		mIPALoginSettingsProperties.add("DssXmlAuthIntegrated");
		mIPALoginSettingsProperties.add("DssXmlAuthTrusted");

		mIServerDefaultsPropertiesForMobile.add("connectmode");
		mIServerDefaultsPropertiesForMobile.add("port");
		mIServerDefaultsPropertiesForMobile.add("ini_pool");
		mIServerDefaultsPropertiesForMobile.add("max_pool");
		mIServerDefaultsPropertiesForMobile.add("load_balance_factor");
		mIServerDefaultsPropertiesForMobile.add("serverBusyTimeOut");
		mIServerDefaultsPropertiesForMobile.add("requestTimeOut");
		mIServerDefaultsPropertiesForMobile.add("keep_alive");
		mIServerDefaultsPropertiesForMobile.add("trustedAuthProvider");

		// These four keys are the only ones an i-Server template saves, and the only ones
		// updateIServerProperties pushes to preferences and the cluster node.
		mIServerProperties.add("connectmode");
		mIServerProperties.add("max_pool");
		mIServerProperties.add("load_balance_factor");
		mIServerProperties.add("keep_alive");

		mSecurityProperties.add("useEncryption");
		mSecurityProperties.add("sslValidate");
		mSecurityProperties.add("preventBrowserCaching");
		mSecurityProperties.add("useCookies");

		mSecurityProperties.add("useSessionCookie");
		mSecurityProperties.add("renderExceptionInfo");
		mSecurityProperties.add("renderRequestInfo");
		mSecurityProperties.add("includeSessionUrl");
		mSecurityProperties.add("allowAdminApplyAllProjects");
		mSecurityProperties.add("allowHTMLOnProjectDesc");
		mSecurityProperties.add("allowHTMLOnObjectDesc");
		mSecurityProperties.add("allowHTMLOnPromptDesc");
		mSecurityProperties.add("allowHTMLOnMetricValues");
		mSecurityProperties.add("allowHTMLOnPrintHeaders");
		mSecurityProperties.add("encodeExportResults");
		mSecurityProperties.add("allowRSDHyperlinkJavaScript");
		mSecurityProperties.add("createNewSession");
		mSecurityProperties.add("changePwd");
		mSecurityProperties.add("autocomplete");
		mSecurityProperties.add("allowSeamlessLogin");
		mSecurityProperties.add("showAboutPageInfo");

		mSecurityProperties.add("allowLoginByUrl");

		mSecurityProperties.add("sfClientID");
		mSecurityProperties.add("sfClientSecret");
		mSecurityProperties.add("sfRedirectURL");

		mSecurityPropertiesForMobile.add("useEncryption");

		mOfficeProperties.add("showOfficeLink");
		mOfficeProperties.add("officeLocation");
		mOfficeProperties.add("appendLocalePath");

	}

	/**
	 * Hide default constructor.
	 */
	private IPAAdminPropertiesMgr() {

	}

	/**
	 * return the unique instance of IPAAdminPropertiesMgr.
	 * 
	 * @return
	 */
	public static IPAAdminPropertiesMgr getInstance() {
		return managerSingleton;
	}

	/**
	 * Applies a saved template to the running system: the IPA server's own settings first, then
	 * every listed i-Server. A type other than "Web" or "Mobile" (ignoring case) skips the first
	 * step and returns "". Only the Web path produces JSON; the Mobile path returns "".
	 */
	public synchronized String updateProperties(IPAServer ipaServer,
			Map<String, IPAServer> iServers, AppContext context) throws Exception {
		String json = "";
		if (StringUtils.isEqualIgnoreCase(ipaServer.getType(), "Web")) {
			json = updateWebServerProperties(ipaServer, context);
		} else if (StringUtils.isEqualIgnoreCase(ipaServer.getType(), "Mobile")) {
			updateMobileServerProperties(ipaServer, context);
		}

		// Each i-Server is updated from its own template, whatever the IPA server's type. An empty
		// map updates none. The first failure stops the loop, so any servers after it keep their
		// old settings.
		for (String serverName : iServers.keySet()) {
			IPAServer iServer = iServers.get(serverName);
			updateIServerProperties(iServer.getName(), iServer.getTemplateName(), context);
		}
		return json;
	}

	private String updateWebServerProperties(IPAServer ipaServer, AppContext context)
			throws Exception {
		String json = "";
		String templateName = ipaServer.getTemplateName() + ".properties";
		Map<String, String> props = getNameValuePairsFromPropertyFile(templateName, context);
		IPAAdminDiagnosticsPropertiesMgr.getInstance().applyProperties(templateName, props, context);
		json = IPAAdminWidgetPropertiesMgr.getInstance().updateProperties(props, context);
		updateDefaultIServerProperties(props);
		updateSecurityProperties(templateName, props);
		updateOfficeProperties(templateName, props, context);
		return json;
	}

	/**
	 * @param ipaServer
	 * @param context
	 * @throws Exception
	 */
	private void updateMobileServerProperties(IPAServer ipaServer, AppContext context)
			throws Exception {
		String templateName = ipaServer.getTemplateName() + ".properties";
		Map<String, String> props = getNameValuePairsFromPropertyFile(templateName, context);
		IPAAdminDiagnosticsPropertiesMgr.getInstance().applyProperties(templateName, props, context);
		updateDefaultIServerProperties(props);
		updateSecurityProperties(templateName, props);
	}

	/**
	 * @param serverName
	 * @param templateName
	 * @param context
	 * @throws Exception
	 */
	private void updateIServerProperties(String serverName, String templateName, AppContext context)
			throws Exception {
		Map<String, String> props = getNameValuePairsFromPropertyFile(templateName
				+ ".properties", context);
		Preferences prefs = null;
		try {
			// With no system-default preferences for this server, the method returns before
			// touching the cluster.
			prefs = PreferencesMgr.getInstance().getSysDefaultPreferences(serverName);
			if (prefs == null) {
				return;
			}

			Map<String, String> values = null;

			values = new HashMap<String, String>();

			// Only non-empty template values are copied into the preferences. A missing key leaves
			// the server's current preference as it is.
			String conn = props.get("connectmode");
			if (StringUtils.isNotEmpty(conn))
				values.put("connectmode", conn);
			String keepAlive = props.get("keep_alive");
			if (StringUtils.isNotEmpty(keepAlive))
				values.put("keep_alive", keepAlive);
			String loadBalancefactor = props.get("load_balance_factor");
			if (StringUtils.isNotEmpty(loadBalancefactor))
				values.put("load_balance_factor", loadBalancefactor);
			String maxPool = props.get("max_pool");
			if (StringUtils.isNotEmpty(maxPool))
				values.put("max_pool", maxPool);
			if (!values.isEmpty()) {
				prefs.setValues(values);
			}
			// The preferences are saved even when no values were set.
			prefs.save();

			WebClusterAdmin clusterAdmin = WebObjectsFactory.getInstance().getClusterAdmin();
			// The cluster is refreshed before the lookup so that the node list is current. A
			// server name not in the cluster gives null, and the live settings are then skipped.
			clusterAdmin.refreshCluster(null);
			WebClusterNode clusterNode = clusterAdmin.getClusterNode(serverName);

			if (clusterNode != null) {
				// The pool size and load-balance factor must be decimal integers here; otherwise
				// Integer.parseInt throws NumberFormatException, which is not caught in this
				// method.
				if (StringUtils.isNotEmpty(maxPool))
					clusterNode.setConnectionPoolSize(Integer.parseInt(maxPool));

				if (StringUtils.isNotEmpty(loadBalancefactor))
					clusterNode.setLoadBalanceFactor(Integer.parseInt(loadBalancefactor));

				// Any non-empty keep_alive value, including "0", turns keep-alive on. Only a
				// missing or empty value turns it off.
				if (keepAlive != null && keepAlive.length() > 0) {
					clusterNode.setKeepAlive(true);
				} else
					clusterNode.setKeepAlive(false);
			}

		} catch (PreferencesException e) {
			WebAppException toThrow = new WebAppException(
					"Exception caught when reading preferences: " + e.getLocalizedMessage(), e);
			Log.logger.logp(Level.WARNING, CLASS_NAME, "onlineSettingsForServer",
					"(" + toThrow.getErrorCode() + ") " + toThrow.getMessage(), e);
			throw toThrow;
		} catch (WebObjectsException webEx) {
			WebAppException toThrow = new WebAppException(
					"Exception caught when updating the cluster: " + webEx.getMessage(), webEx);
			Log.logger.logp(Level.WARNING, CLASS_NAME, "onlineSettingsForServer",
					"(" + toThrow.getErrorCode() + ") " + toThrow.getMessage(), webEx);
			throw toThrow;
		}

	}

	/**
	 * Retrieves all the properties in a properties file
	 * 
	 * @param templateName Name of properties file
	 * 
	 * @return
	 * @throws Exception
	 */
	private Map<String, String> getNameValuePairsFromPropertyFile(String templateName,
			AppContext context) throws Exception {
		Map<String, String> props = new HashMap<String, String>();
		// Only a name equal to "sys_defaults" (ignoring case) reads the cached system defaults.
		// Any other name is read from the file at its template location.
		if (StringUtils.isEqualIgnoreCase(templateName, "sys_defaults")) {
			// The cache is loaded here on first use; getDefaultsValues fills mDefaults as a side
			// effect.
			if (mDefaults.isEmpty()) {
				getDefaultsValues(context);
			}
			props.putAll(mDefaults);
		} else
			props = getNameValuePairs(templateName, context);

		return props;
	}

	/**
	 * Gets the properties(name/value pairs) from the specified template.
	 * 
	 * @param templateFileName the name of the template properties file to use
	 * 
	 * @return Map<String, String> of the property name/value pairs.
	 */
	public synchronized Map<String, String> getNameValuePairs(String templateFileName,
			AppContext context) throws Exception {
		String fullPath = getTemplateLocation(templateFileName, context);
		// A browser with no locale id falls back to 1033, which only affects the Office locale
		// path.
		String lang = context.getBrowserLocaleId();
		if (lang == null || lang.isEmpty()) {
			lang = "1033";
		}
		SmartProperties sProp = new SmartProperties(fullPath);
		// Later groups overwrite earlier ones for any shared key: Defaults, then Security, Office,
		// Diagnostics, and Widget last.
		Map<String, String> result = getNameValuePairsIServerDefaults(sProp);
		result.putAll(getNameValuePairsSecurity(sProp));
		result.putAll(getNameValuePairsOffice(sProp, lang));
		result.putAll(getNameValuePairsDiagnostics(sProp, context));
		result.putAll(getNameValuePairsWidget(sProp));

		return result;
	}

	/**
	 * Gets the iServer properties(name/value pairs) from a smart property instance.
	 * 
	 * @param sProp
	 * @return Map<String, String> iServer properties
	 */
	public synchronized Map<String, String> getNameValuePairsIServerDefaults(SmartProperties sProp) {
		Map<String, String> nameValuePairs = new HashMap<String, String>();
		for (String name : getInstance().getIServerDefaultsProperties()) {
			String value = sProp.getProperty(name);
			if (value != null) {
				nameValuePairs.put(name, value);
			}
		}
		return nameValuePairs;
	}

	/**
	 * Gets the security preferences(name/value pairs) from a smart property instance.
	 * 
	 * @param sProp
	 * @return Map<String, String> security preferences
	 */
	public synchronized Map<String, String> getNameValuePairsSecurity(SmartProperties sProp)
			throws Exception {
		Map<String, String> nameValuePairs = new HashMap<String, String>();
		for (String name : getInstance().getSecurityProperties()) {
			String value = sProp.getProperty(name);
			if (value != null) {
				nameValuePairs.put(name, value);
			}
		}
		return nameValuePairs;
	}

	/**
	 * Gets the office auto update settings(name/value pairs) from a smart property instance.
	 * 
	 * @param sProp
	 * @return Map<String, String> office auto update settings
	 */
	public synchronized Map<String, String> getNameValuePairsOffice(SmartProperties sProp,
			String lang) throws Exception {
		Map<String, String> nameValuePairs = new HashMap<String, String>();

		// With appendLocalePath "1", the suffix is added to officeLocation. For example, "office"
		// with lang 1033 becomes "office/lang_1033/officeinstall.htm". With no officeLocation, the
		// suffix alone is returned.
		String locale = "/lang_" + lang + "/officeinstall.htm";

		// the name of property is "officeLocation"
		String value = sProp.getProperty("officeLocation");

		// the locale path is appended only when "appendLocalePath" is "1"
		if (StringUtils.isEqualIgnoreCase(sProp.getProperty("appendLocalePath"), "1")) {
			if (value != null) {
				value = value + locale;
			} else {
				value = locale;
			}
		}
		if (value != null) {
			nameValuePairs.put("officeLocation", value);
		}

		// the name of property is "showOfficeLink"
		value = sProp.getProperty("showOfficeLink");
		if (value != null) {
			nameValuePairs.put("showOfficeLink", value);
		}

		// the name of property is "appendLocalePath"
		value = sProp.getProperty("appendLocalePath");
		if (value != null) {
			nameValuePairs.put("appendLocalePath", value);
		}

		return nameValuePairs;
	}

	/**
	 * Gets the widget properties(name/value pairs) from a smart property instance.
	 * 
	 * @param sProp
	 * @return Map<String, String> widget properties
	 */
	public synchronized Map<String, String> getNameValuePairsWidget(SmartProperties sProp)
			throws Exception {
		Map<String, String> nameValuePairs = new HashMap<String, String>();
		// the value of "widgetSrcFolderPath" property is "" by default.
		String value = (String) sProp.getProperty("widgetSrcFolderPath");
		if (StringUtils.isEmpty(value)) {
			value = "";
		}
		nameValuePairs.put("widgetSrcFolderPath", value);
		// the value of "deployWeb" property is 1 by default.
		String deployWeb = (String) sProp.getProperty("deployWeb");
		if (StringUtils.isEmpty(deployWeb)) {
			deployWeb = "1";
		}
		nameValuePairs.put("deployWeb", deployWeb);

		// Desktop, NCS and Office path related properties.
		// the value of "deployDesktop" property is 0 by default.
		String deployDesktop = (String) sProp.getProperty("deployDesktop");
		// Unlike its neighbours, deployDesktop defaults only when null. An empty string is kept as
		// it is.
		if (deployDesktop == null) {
			deployDesktop = "0";
		}
		nameValuePairs.put("deployDesktop", deployDesktop);
		// the value of "deployNCS" property is 0 by default.
		String deployNCS = (String) sProp.getProperty("deployNCS");
		if (StringUtils.isEmpty(deployNCS)) {
			deployNCS = "0";
		}
		nameValuePairs.put("deployNCS", deployNCS);
		// the value of "deployOffice" property is 0 by default.
		String deployOffice = (String) sProp.getProperty("deployOffice");
		if (StringUtils.isEmpty(deployOffice)) {
			deployOffice = "0";
		}
		nameValuePairs.put("deployOffice", deployOffice);

		String desktopPath = (String) sProp.getProperty("desktopPath");
		if (StringUtils.isEmpty(desktopPath)) {
			desktopPath = "C:\\Program Files\\Common Files\\RalreRix\\";
		}
		nameValuePairs.put("desktopPath", desktopPath);
		String ncsPath = (String) sProp.getProperty("ncsPath");
		if (StringUtils.isEmpty(ncsPath)) {
			ncsPath = "C:\\Program Files\\RalreRix\\Narrowcast Server\\Delivery Engine\\";
		}
		nameValuePairs.put("ncsPath", ncsPath);
		String officePath = (String) sProp.getProperty("officePath");
		if (StringUtils.isEmpty(officePath)) {
			officePath = "C:\\Program Files\\RalreRix\\Web Services\\swf\\";
		}
		nameValuePairs.put("officePath", officePath);
		return nameValuePairs;
	}

	/**
	 * Gets the diagnostics properties(name/value pairs) from a smart property instance.
	 * 
	 * @param sProp
	 * @return Map<String, String> diagnostics properties
	 */
	public synchronized Map<String, String> getNameValuePairsDiagnostics(SmartProperties sProp,
			AppContext context) throws Exception {
		Map<String, String> nameValuePairs = new HashMap<String, String>();
		String value = sProp.getProperty("diagnosticType");
		// A missing or empty diagnosticType counts as 0. A non-numeric value makes Integer.valueOf
		// throw.
		int diagType = 0;

		if (StringUtils.isNotEmpty(value)) {
			diagType = Integer.valueOf(value);
		}
		nameValuePairs.put("diagnosticType", String.valueOf(diagType));
		// For the default diagnostics type, get all internal logging properties.
		if (diagType == 0) {
			// internal log file relative properties.
			// the value of "internalLogLevel" property is "SEVERE" by default.
			value = (String) sProp.getProperty("internalLogLevel");
			if (StringUtils.isEmpty(value)) {
				value = "SEVERE";
			}
			nameValuePairs.put("internalLogLevel", value);

			value = (String) sProp.getProperty("internalLogPath");
			if (StringUtils.isEmpty(value)) {
				value = context.getRealPath(context
						.getConfigParameter("serverLogFilesDefaultLocation"));
			}
			nameValuePairs.put("internalLogPath", value);
			// the value of "maxOutputFileSize" property is: 10000000 by default.
			value = (String) sProp.getProperty("maxOutputFileSize");
			if (value == null || value.isEmpty()) {
				value = "10000000";
			}
			nameValuePairs.put("maxOutputFileSize", value);

			value = (String) sProp.getProperty("numOfFileOutputs");
			if (value == null || value.isEmpty()) {
				value = "100";
			}
			nameValuePairs.put("numOfFileOutputs", value);

			value = (String) sProp.getProperty("profileFlashDocs");
			if (value == null || value.isEmpty()) {
				value = "0";
			}
			nameValuePairs.put("profileFlashDocs", value);

			// the value of "advLogger" property is: 1 - XML Api, 2 - packages.
			value = (String) sProp.getProperty("advLogger");
			// advLogger is stored even when null. Only "1" or "2" adds the matching user-name and
			// package keys.
			nameValuePairs.put("advLogger", value);

			if ("1".equals(value)) {
				value = (String) sProp.getProperty("XMLAPILogUserName");
				if (value != null) {
					nameValuePairs.put("XMLAPILogUserName", value);
				}
			} else if ("2".equals(value)) {
				// packages logging
				value = (String) sProp.getProperty("packagesLogUserName");
				if (value != null) {
					nameValuePairs.put("packagesLogUserName", value);
				}
				value = (String) sProp.getProperty("packagesLogLevel");
				if (value != null) {
					nameValuePairs.put("packagesLogLevel", value);
				}
				value = (String) sProp.getProperty("packagesLogPath");
				if (value != null) {
					nameValuePairs.put("packagesLogPath", value);
				}
				value = (String) sProp.getProperty("packages");
				if (value != null) {
					nameValuePairs.put("packages", value);
				}
				value = (String) sProp.getProperty("pattern");
				if (value != null) {
					nameValuePairs.put("pattern", value);
				}
			}

		} else if (diagType == 1) {
			// Custom properties.
			// the value of "customLogPath" property is "" by default.
			value = (String) sProp.getProperty("customLogPath");
			if (StringUtils.isEmpty(value)) {
				value = "";
			}
			nameValuePairs.put("customLogPath", value);
		}

		value = (String) sProp.getProperty("statisticsMode");
		if (StringUtils.isEmpty(value)) {
			// An empty statistics mode falls back to the localized message, the same value cached
			// in the system defaults.
			value = context.getMessages().getString("mstrWeb.2709");
		}
		nameValuePairs.put("statisticsMode", value);

		value = (String) sProp.getProperty("statisticsFile");
		if (value == null) {
			// default statistics file
			value = "";
		}
		nameValuePairs.put("statisticsFile", value);

		return nameValuePairs;
	}

	/**
	 * Saves the specified name value pairs into the properties file of an IPA server.
	 * 
	 * @param props the properties to save
	 * @param templateName the name of the template, without the ".properties" of its file
	 * @throws WebException
	 */
	public synchronized void savePropertiesInIPAServer(Map<String, String> props,
			String templateName, String ipaServerType, AppContext context) throws WebException {
		saveProperties(props, templateName, ipaServerType, context);
	}

	/**
	 * Saves the specified name value pairs into the properties file of an IPA server.
	 * 
	 * @param props the properties to save
	 * @param templateName the name of the template, without the ".properties" of its file
	 * @throws WebException
	 */
	public synchronized void saveProperties(Map<String, String> props, String templateName,
			String ipaServerType, AppContext context) throws WebException {
		if (Log.logger.isLoggable(Level.FINEST))
			Log.logger.entering(CLASS_NAME, "savePropertiesInIPAServer");
		// Invalidation messages from the last save are dropped here. After this call,
		// getInvalidateProperties reports only this save's validation errors.
		mInvalidates.clear();
		SmartProperties sProp = getPropertiesFileHandler(templateName, context);
		try {
			// "Universal" and "Web Server" are saved the same way. Any type not matched below is
			// treated as an i-Server and saves only the four i-Server keys.
			if (StringUtils.isEqualIgnoreCase(ipaServerType, "Universal")) {
				saveWebServerProperties(props, context, sProp);
			} else if (StringUtils.isEqualIgnoreCase(ipaServerType, "Web Server")) {
				saveWebServerProperties(props, context, sProp);
			} else if (StringUtils.isEqualIgnoreCase(ipaServerType, "Mobile Server")) {
				saveMobileServerProperties(props, context, sProp);
			} else {
				// iServer
				saveISProperties(mIServerProperties, props, sProp);
			}
		} finally {
			Map<String, String> invalidateProps = IPAAdminDiagnosticsPropertiesMgr.getInstance()
					.getInvalidateProperties();
			Map<String, String> invalidateWidgetProps = IPAAdminWidgetPropertiesMgr.getInstance()
					.getInvalidateProperties();
			mInvalidates.putAll(invalidateProps);
			mInvalidates.putAll(invalidateWidgetProps);
		}
		// The file is written only if every save step above passed validation. A failure leaves
		// the file on disk untouched.
		try {
			sProp.save();
		} catch (IOException ioe) {
			throw new WebException(ioe);
		}

		if (Log.logger.isLoggable(Level.FINEST))
			Log.logger.entering(CLASS_NAME, "savePropertiesInIPAServer");
	}

	/**
	 * delete properties file according to the given name
	 * 
	 * @param name name of the properties file to delete
	 * @throws WebException
	 */
	public void delPropertiesFile(String name, AppContext context) throws WebException {
		// The name is given without extension; ".properties" is appended here. A missing or
		// read-only file is reported through WebException before the delete is attempted.
		String fullPath = getTemplateLocation(name + ".properties", context);
		File fileConfig = new File(fullPath);
		if (!fileConfig.exists()) {
			throw new WebException("file does not exist: " + fileConfig);
		}
		if (!fileConfig.canWrite()) {
			throw new WebException("no write permission for file:" + fileConfig);
		}
		fileConfig.delete();
	}

	/**
	 * Retrieves the smart properties instance for the template.
	 * 
	 * @param templateName for which to retrieve the properties file instance.
	 * @return An instance of the SmartProperties class that corresponds to the properties file
	 *         templateName.
	 */
	public SmartProperties getPropertiesFileHandler(String templateName, AppContext context)
			throws WebException {
		SmartProperties sProp = null;
		// A missing or unreadable file surfaces as a WebException that wraps the IOException. The
		// template is kept in "<templateName>.properties", the file the updates read.
		String fullPath = getTemplateLocation(templateName + ".properties", context);
		try {
			sProp = new SmartProperties(fullPath);
		} catch (IOException e) {
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "saveTemplateLocally",
					"SmartProperties instance could not be initialized properly with " + fullPath
							+ ": " + e.getMessage(), e);
			throw new WebException(e);
		}

		return sProp;

	}

	/**
	 * Updates an existing properties instance with the specified name value pairs.
	 * 
	 * @param props name value pairs containing the values to be updated.
	 * @param sProp the properties to update.
	 */
	private void savePropertiesWithoutValidation(Map<String, String> props, SmartProperties sProp) {
		Iterator<String> iterator = props.keySet().iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			sProp.setProperty(key, props.get(key));
		}
	}

	/**
	 * Retrieves the default system preference values(iServerDefaults).
	 * 
	 * @return Map<String, String> of default values.
	 */
	public synchronized Map<String, String> getDefaultsValues(AppContext context)
			throws IOException, XMLSupportRuntimeException, SAXException {
		// The first call parses the defaults file and fills the shared static map. Later calls
		// return a copy of that cache, so the file is read at most once while the map stays
		// non-empty.
		Map<String, String> props = new HashMap<String, String>();
		if (!mDefaults.isEmpty()) {
			props.putAll(mDefaults);
			return props;
		}

		SysDefaultsPropsHandler handler = new SysDefaultsPropsHandler();
		InputStream streamFile = FileFinder.getResourceAsStream(SYSTEM_DEFAULTS_FILE);
		// The handler writes straight into mDefaults as it parses. The puts below therefore
		// overwrite any value the file gave for the same key.
		SAXSupport.getInstance().parse(new InputSource(streamFile), handler);

		// Defaults File can provide a single value for any i-Server preference.
		// To honor this choice, we have to have different values for the Default
		// mode based on any selection the user
		// makes for the Enabled security modes.
		mDefaults.put("DssXmlAuthStandard", String.valueOf(3));
		mDefaults.put("DssXmlAuthLDAP", String.valueOf(0));
		mDefaults.put("DssXmlAuthWarehousePassthrough", String.valueOf(0));
		mDefaults.put("DssXmlAuthAnonymous", String.valueOf(0));
		mDefaults.put("DssXmlAuthNTCredential", String.valueOf(0));
		mDefaults.put("DssXmlAuthIntegrated", String.valueOf(0));
		mDefaults.put("DssXmlAuthTrusted", String.valueOf(0));

		// Normalize the session cookie default to a 0/1 flag.
		boolean createNewSession = mDefaults.get("useSessionCookie") != null
				&& (mDefaults.get("useSessionCookie").equalsIgnoreCase(
						String.valueOf(4)) || "1".equals(mDefaults.get("useSessionCookie")))
				? true
				: false;
		String createNewSessionDefault = "0";
		if (createNewSession) {
			createNewSessionDefault = "1";
		}
		mDefaults.put("useSessionCookie", createNewSessionDefault);

		mDefaults.put("showAboutPageInfo", "0");

		mDefaults.put("internalLogLevel", "SEVERE");

		// The default log path is resolved against the context's real path. Backslashes are then
		// turned into "/", so "C:\logs" is cached as "C:/logs".
		String serverLogFilesDefaulCfgtLocation = context
				.getRealPath(context
						.getConfigParameter("serverLogFilesDefaultLocation"));
		// internalLogPath always uses "/" as the path separator.
		String formatedLocation = StringUtils.replaceString(serverLogFilesDefaulCfgtLocation, "\\","/");
		mDefaults.put("internalLogPath", formatedLocation);

		mDefaults.put("maxOutputFileSize", "10000000");
		mDefaults.put("numOfFileOutputs", "100");

		mDefaults.put("statisticsMode", context.getMessages().getString("mstrWeb.2709"));
		mDefaults.put("statisticsFile", "");
		mDefaults.put("widgetSrcFolderPath", "");
		mDefaults.put("deployWeb", "1");
		mDefaults.put("deployDesktop", "0");
		mDefaults.put("deployNCS", "0");
		mDefaults.put("deployOffice", "0");
		mDefaults
				.put("desktopPath", "C:\\Program Files\\Common Files\\RalreRix\\");
		mDefaults.put("ncsPath",
				"C:\\Program Files\\RalreRix\\Narrowcast Server\\Delivery Engine\\");
		mDefaults.put("officePath", "C:\\Program Files\\RalreRix\\Web Services\\swf\\");
		
		// Callers get a copy, so changing the returned map never touches the shared cache.
		props.putAll(mDefaults);

		return props;
	}

	/**
	 * Gets the list of i-Server Default properties exposed by the IPA.
	 * 
	 * @return List of property names.
	 */
	public synchronized List<String> getIServerDefaultsProperties() {
		// Returns a copy, so callers cannot change the shared static list.
		List<String> result = new ArrayList<String>();
		result.addAll(mIServerDefaultsProperties);
		return result;
	}

	/**
	 * Gets the list of IPA login settings properties.
	 * 
	 * @return List of property names.
	 */
	public synchronized List<String> getIPALoginSettingsProperties() {
		List<String> result = new ArrayList<String>();
		result.addAll(mIPALoginSettingsProperties);
		return result;
	}

	/**
	 * Gets the list of security properties exposed by the IPA.
	 * 
	 * @return List of property names.
	 */
	public synchronized List<String> getSecurityProperties() {
		List<String> result = new ArrayList<String>();
		result.addAll(mSecurityProperties);
		return result;
	}

	/**
	 * Get the i-Server properties exposed by the IPA.
	 * 
	 * @param props
	 * @return Map<String, String> of i-Server properties.
	 */
	public Map<String, String> getIServerPropertyValues(Map<String, String> props) {
		if (Log.logger.isLoggable(Level.FINEST))
			Log.logger.entering(CLASS_NAME, "getIServerPropertyValues");
		Map<String, String> iServerProps = new HashMap<String, String>();

		// Grab (ahead of time) the auth mode options so that we can properly
		// compute the enabled and default modes.
		String DssXmlAuthStandard = props.get("DssXmlAuthStandard");
		String DssXmlAuthLDAP = props.get("DssXmlAuthLDAP");
		String DssXmlAuthWarehousePassthrough = props.get("DssXmlAuthWarehousePassthrough");
		String DssXmlAuthAnonymous = props.get("DssXmlAuthAnonymous");
		String DssXmlAuthNTCredential = props.get("DssXmlAuthNTCredential");
		String DssXmlAuthIntegrated = props.get("DssXmlAuthIntegrated");
		String DssXmlAuthTrusted = props.get("DssXmlAuthTrusted");

		// manage the enabled mode options and default mode options based on the
		// specific security modes.
		int enabledLoginMode = 0x0;
		// need to extract value of the selected option, IF one IS selected.
		String selectedMode = null;
		// The login-mode keys are computed only if at least one mode value is non-empty. Otherwise
		// "enabledloginmode" and "defaultloginmode" are left as they appear in props, or left out.
		if (StringUtils.isNotEmpty(DssXmlAuthStandard)
				|| StringUtils.isNotEmpty(DssXmlAuthLDAP)
				|| StringUtils.isNotEmpty(DssXmlAuthWarehousePassthrough)
				|| StringUtils.isNotEmpty(DssXmlAuthAnonymous)
				|| StringUtils.isNotEmpty(DssXmlAuthNTCredential)
				|| StringUtils.isNotEmpty(DssXmlAuthIntegrated)
				|| StringUtils.isNotEmpty(DssXmlAuthTrusted)) {
			// to be sure to provide an option, we must pick a 'default' default
			// only used
			// if the selected default mode does not have a valid parameter.
			selectedMode = String.valueOf(HTTPHelper.fixInt(String
					.valueOf(1), 0));
			// Test each mode: enabled modes are added to the enabled flags,
			// and a locked mode becomes the selected default.
			enabledLoginMode = getEnabledLoginMode(enabledLoginMode, DssXmlAuthStandard,
					1);
			selectedMode = getDefaultLoginMode(selectedMode, DssXmlAuthStandard,
					1);

			enabledLoginMode = getEnabledLoginMode(enabledLoginMode, DssXmlAuthLDAP,
					16);
			selectedMode = getDefaultLoginMode(selectedMode, DssXmlAuthLDAP,
					16);

			enabledLoginMode = getEnabledLoginMode(enabledLoginMode,
					DssXmlAuthWarehousePassthrough, 32);
			selectedMode = getDefaultLoginMode(selectedMode, DssXmlAuthWarehousePassthrough,
					32);

			enabledLoginMode = getEnabledLoginMode(enabledLoginMode, DssXmlAuthAnonymous,
					8);
			selectedMode = getDefaultLoginMode(selectedMode, DssXmlAuthAnonymous,
					8);

			enabledLoginMode = getEnabledLoginMode(enabledLoginMode, DssXmlAuthNTCredential,
					2);
			selectedMode = getDefaultLoginMode(selectedMode, DssXmlAuthNTCredential,
					2);

			enabledLoginMode = getEnabledLoginMode(enabledLoginMode, DssXmlAuthIntegrated,
					128);
			selectedMode = getDefaultLoginMode(selectedMode, DssXmlAuthIntegrated,
					128);

			enabledLoginMode = getEnabledLoginMode(enabledLoginMode, DssXmlAuthTrusted,
					64);
			selectedMode = getDefaultLoginMode(selectedMode, DssXmlAuthTrusted,
					64);
		}

		for (String key : mIServerDefaultsProperties) {
			String value = props.get(key);
			if (value != null) {
				iServerProps.put(key, value);
			}
		}

		// add in the saved states for the enabled and the default login modes
		if (selectedMode != null) {
			// last, save back in the iServerProps result bundle;
			iServerProps.put("enabledloginmode", String.valueOf(enabledLoginMode));
			iServerProps.put("defaultloginmode", selectedMode);
		}
		if (Log.logger.isLoggable(Level.FINEST))
			Log.logger.entering(CLASS_NAME, "getIServerPropertyValues");
		return iServerProps;
	}

	/**
	 * Get the security properties exposed by the IPA.
	 * 
	 * @param props
	 * @return Map<String, String> of security properties.
	 */
	public Map<String, String> getSecurityPropertyValues(Map<String, String> props) {
		if (Log.logger.isLoggable(Level.FINEST))
			Log.logger.entering(CLASS_NAME, "getSecurityPropertyValues");
		Map<String, String> securityProps = new HashMap<String, String>();

		for (String key : mSecurityProperties) {
			String value = props.get(key);
			if (value != null) {
				securityProps.put(key, value);
			}
		}
		if (Log.logger.isLoggable(Level.FINEST))
			Log.logger.exiting(CLASS_NAME, "getSecurityPropertyValues");

		return securityProps;
	}

	/**
	 * Get the Office properties exposed by the IPA.
	 * 
	 * @param props
	 * @return Map<String, String> of Office properties.
	 */
	public Map<String, String> getOfficePropertyValues(Map<String, String> props,
			AppContext context) {
		if (Log.logger.isLoggable(Level.FINEST))
			Log.logger.entering(CLASS_NAME, "getOfficePropertyvalues");
		Map<String, String> officeProps = new HashMap<String, String>();
		String lang = context.getBrowserLocaleId();
		if (lang == null || lang.isEmpty()) {
			lang = "1033";
		}
		// The browser LCID must be numeric; otherwise parseInt throws. The LCID defaults to 1033
		// when absent.
		Locale localeJava = ErrorMsgLib.convertLCIDToJavaLocale(Integer.parseInt(lang));
		String value = props.get("showOfficeLink");
		String prop2Value = props.get("officeLocation");
		String prop3Value = props.get("appendLocalePath");

		// The "/lang_<lcid>/officeinstall.htm" suffix that getNameValuePairsOffice appends is
		// stripped here, so the stored base path does not grow on each save. For example, with
		// lcid 1033, "office/lang_1033/officeinstall.htm" becomes "office". The match ignores
		// case.
		if (prop2Value != null
				&& prop2Value.toLowerCase(localeJava).indexOf("/lang_" + lang + "/officeinstall.htm") != -1) {
			prop2Value = prop2Value.substring(0, prop2Value.toLowerCase(localeJava).indexOf(
					"/lang_" + lang + "/officeinstall.htm"));
		}
		// All three keys are always present; missing inputs map to null.
		officeProps.put("showOfficeLink", value);
		officeProps.put("officeLocation", prop2Value);
		officeProps.put("appendLocalePath", prop3Value);
		if (Log.logger.isLoggable(Level.FINEST))
			Log.logger.exiting(CLASS_NAME, "getOfficePropertyvalues");

		return officeProps;
	}

	/**
	 * Gets the list of office properties exposed through the Admin page.
	 * 
	 * @return List of property names.
	 */
	public synchronized List<String> getOfficeProperties() {
		List<String> result = new ArrayList<String>();
		result.addAll(mOfficeProperties);
		return result;
	}

	/**
	 * Gets the invalidate properties.
	 * 
	 * @return Map<String, String> of invalidate properties.
	 */
	public synchronized Map<String, String> getInvalidateProperties() {
		// Returns a copy, so a later save clearing mInvalidates does not change the map already
		// handed out.
		Map<String, String> invalidates = new HashMap<String, String>();
		invalidates.putAll(mInvalidates);
		return invalidates;
	}

	/**
	 * @param props, sProp
	 */
	private void saveIServerDefaultsProperties(Map<String, String> props, SmartProperties sProp)
			throws WebAppException {
		if (Log.logger.isLoggable(Level.FINEST))
			Log.logger.entering(CLASS_NAME, "saveIServerDefaultsProperties");
		Map<String, String> iServerProps = getInstance().getIServerPropertyValues(props);

		// Save the properties into a separate map and process the login modes.
		String DssXmlAuthStandard = iServerProps.get("DssXmlAuthStandard");
		String DssXmlAuthLDAP = iServerProps.get("DssXmlAuthLDAP");
		String DssXmlAuthWarehousePassthrough = iServerProps
				.get("DssXmlAuthWarehousePassthrough");
		String DssXmlAuthAnonymous = iServerProps.get("DssXmlAuthAnonymous");
		String DssXmlAuthNTCredential = iServerProps.get("DssXmlAuthNTCredential");
		String DssXmlAuthIntegrated = iServerProps.get("DssXmlAuthIntegrated");
		String DssXmlAuthTrusted = iServerProps.get("DssXmlAuthTrusted");

		// Remove those options before validating the i-Server values.

		iServerProps.remove("DssXmlAuthStandard");
		iServerProps.remove("DssXmlAuthLDAP");
		iServerProps.remove("DssXmlAuthWarehousePassthrough");
		iServerProps.remove("DssXmlAuthAnonymous");
		iServerProps.remove("DssXmlAuthNTCredential");
		iServerProps.remove("DssXmlAuthIntegrated");
		iServerProps.remove("DssXmlAuthTrusted");

		// Validate the keys against the system preferences.
		try {
			Preferences prefs = PreferencesMgr.getInstance().getSysDefaultPreferences();
			prefs.validate(iServerProps);
		} catch (PreferencesException e) {
			// Every failing key is recorded with its localized message before the exception is
			// rethrown. The caller's finally block relies on these entries.
			Map<?, ?> errors = e.getValidationExceptions();
			Set<?> keys = errors.keySet();
			Iterator<?> iter = keys.iterator();
			while (iter.hasNext()) {
				String key = (String) iter.next();
				Throwable err = (Throwable) errors.get(key);
				mInvalidates.put(key, err.getLocalizedMessage());
			}

			WebAppException toThrow = new WebAppException(
					"Exception caught when reading preferences: " + e.getLocalizedMessage(), e);
			Log.logger.logp(Level.WARNING, CLASS_NAME, "saveIServerDefaultsProperties",
					"(" + toThrow.getErrorCode() + ") " + toThrow.getMessage(), e);
			throw toThrow;
		}

		// Now that validation passed, restore the values saved for the auth
		// modes so that they are written to the properties file.
		iServerProps.put("DssXmlAuthStandard", DssXmlAuthStandard);
		iServerProps.put("DssXmlAuthLDAP", DssXmlAuthLDAP);
		iServerProps.put("DssXmlAuthWarehousePassthrough", DssXmlAuthWarehousePassthrough);
		iServerProps.put("DssXmlAuthAnonymous", DssXmlAuthAnonymous);
		iServerProps.put("DssXmlAuthNTCredential", DssXmlAuthNTCredential);
		iServerProps.put("DssXmlAuthIntegrated", DssXmlAuthIntegrated);
		iServerProps.put("DssXmlAuthTrusted", DssXmlAuthTrusted);
		Iterator<String> iterator = iServerProps.keySet().iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			String value = iServerProps.get(key);
			if (value != null) {
				sProp.setProperty(key, value);
			}
		}

		if (Log.logger.isLoggable(Level.FINEST))
			Log.logger.entering(CLASS_NAME, "saveIServerDefaultsProperties");
	}

	/**
	 * @param props, context, sProp
	 */
	private void saveWebServerProperties(Map<String, String> props, AppContext context,
			SmartProperties sProp) throws WebAppException {
		if (Log.logger.isLoggable(Level.FINEST))
			Log.logger.entering(CLASS_NAME, "saveWebServerProperties");
		saveIServerDefaultsProperties(props, sProp);
		saveSecurityProperties(props, sProp);
		saveOfficeProperties(props, context, sProp);
		IPAAdminDiagnosticsPropertiesMgr.getInstance().saveProperties(props, context, sProp);
		IPAAdminWidgetPropertiesMgr.getInstance().saveProperties(props, context, sProp);
		if (Log.logger.isLoggable(Level.FINEST))
			Log.logger.entering(CLASS_NAME, "saveWebServerProperties");
	}

	/**
	 * @param props, context, sProp
	 */
	private void saveMobileServerProperties(Map<String, String> props, AppContext context,
			SmartProperties sProp) throws WebAppException {
		if (Log.logger.isLoggable(Level.FINEST))
			Log.logger.entering(CLASS_NAME, "saveMobileServerProperties");
		saveISProperties(mIServerDefaultsPropertiesForMobile, props, sProp);
		saveISProperties(mSecurityPropertiesForMobile, props, sProp);
		IPAAdminDiagnosticsPropertiesMgr.getInstance().saveProperties(props, context, sProp);
		if (Log.logger.isLoggable(Level.FINEST))
			Log.logger.entering(CLASS_NAME, "saveMobileServerProperties");
	}

	/**
	 * @param specialProperties
	 * @param props
	 * @param sProp
	 * @throws WebAppException
	 */
	private void saveISProperties(List<String> specialProperties, Map<String, String> props,
			SmartProperties sProp) throws WebAppException {
		if (Log.logger.isLoggable(Level.FINEST))
			Log.logger.entering(CLASS_NAME, "saveProperties");

		Map<String, String> nameValuePairs = new HashMap<String, String>();
		for (String key : specialProperties) {
			String value = props.get(key);
			// Only non-empty values are validated and saved, so an empty input never clears an
			// existing file value.
			if (StringUtils.isNotEmpty(value)) {
				nameValuePairs.put(key, value);
			}
		}
		try {
			Preferences prefs = PreferencesMgr.getInstance().getSysDefaultPreferences();
			prefs.validate(nameValuePairs);
		} catch (PreferencesException e) {
			Map<?, ?> errors = e.getValidationExceptions();
			Set<?> keys = errors.keySet();
			Iterator<?> iter = keys.iterator();
			while (iter.hasNext()) {
				String key = (String) iter.next();
				Throwable err = (Throwable) errors.get(key);
				mInvalidates.put(key, err.getLocalizedMessage());
			}

			WebAppException toThrow = new WebAppException(
					"Exception caught when reading preferences: " + e.getLocalizedMessage(), e);
			Log.logger.logp(Level.WARNING, CLASS_NAME, "saveProperties",
					"(" + toThrow.getErrorCode() + ") " + toThrow.getMessage(), e);
			throw toThrow;
		}
		saveValuesIntoPropertiesFile(nameValuePairs, sProp);
		if (Log.logger.isLoggable(Level.FINEST))
			Log.logger.entering(CLASS_NAME, "saveProperties");
	}

	private void saveValuesIntoPropertiesFile(Map<String, String> nameValuePairs,
			SmartProperties sProp) {
		// Nothing is written when either the map or the properties handle is empty. Null values
		// are skipped, so they never erase existing entries.
		if (!StringUtils.isEmpty(nameValuePairs) && !StringUtils.isEmpty(sProp)) {
			Iterator<String> iterator = nameValuePairs.keySet().iterator();
			while (iterator.hasNext()) {
				String key = iterator.next();
				String value = nameValuePairs.get(key);
				if (value != null) {
					sProp.setProperty(key, value);
				}
			}
		}
	}

	/**
	 * @param props
	 * @param sProp
	 * @throws WebAppException
	 */
	void saveSecurityProperties(Map<String, String> props, SmartProperties sProp)
			throws WebAppException {
		Map<String, String> nameValuePairs = getSecurityPropertyValues(props);
		// Initialize validation of output values.
		try {
			Preferences prefs = PreferencesMgr.getInstance().getSysDefaultPreferences();
			prefs.validate(nameValuePairs);
		} catch (PreferencesException e) {
			Map<?, ?> errors = e.getValidationExceptions();
			Set<?> keys = errors.keySet();
			Iterator<?> iter = keys.iterator();
			while (iter.hasNext()) {
				String key = (String) iter.next();
				Throwable err = (Throwable) errors.get(key);
				mInvalidates.put(key, err.getLocalizedMessage());
			}

			WebAppException toThrow = new WebAppException(
					"Exception caught when reading preferences: " + e.getLocalizedMessage(), e);
			Log.logger.logp(Level.WARNING, CLASS_NAME, "saveSecurityProperties",
					"(" + toThrow.getErrorCode() + ") " + toThrow.getMessage(), e);
			throw toThrow;
		}
		// Validation covers only the security keys, but the whole props map is written to the
		// file.
		saveValuesIntoPropertiesFile(props, sProp);
	}

	/**
	 * @param props
	 * @param sProp
	 * @throws WebAppException
	 */
	void saveOfficeProperties(Map<String, String> props, AppContext context, SmartProperties sProp)
			throws WebAppException {
		Map<String, String> nameValuePairs = getOfficePropertyValues(props, context);
		// Initialize validation of output values.
		try {
			Preferences prefs = PreferencesMgr.getInstance().getSysDefaultPreferences();
			prefs.validate(nameValuePairs);
		} catch (PreferencesException e) {
			Map<?, ?> errors = e.getValidationExceptions();
			Set<?> keys = errors.keySet();
			Iterator<?> iter = keys.iterator();
			while (iter.hasNext()) {
				String key = (String) iter.next();
				Throwable err = (Throwable) errors.get(key);
				mInvalidates.put(key, err.getLocalizedMessage());
			}

			WebAppException toThrow = new WebAppException(
					"Exception caught when reading preferences: " + e.getLocalizedMessage(), e);
			Log.logger.logp(Level.WARNING, CLASS_NAME, "saveOfficeProperties",
					"(" + toThrow.getErrorCode() + ") " + toThrow.getMessage(), e);
			throw toThrow;
		}
		// The Office values validated, officeLocation without the locale suffix, are written to the
		// file, so the suffix that getNameValuePairsOffice appends is not stored again.
		saveValuesIntoPropertiesFile(nameValuePairs, sProp);
	}

	/**
	 * Set the i-Server properties exposed through the system preferences.
	 * 
	 * @param propertyMap properties to apply.
	 * @throws WebException
	 */
	private void updateDefaultIServerProperties(Map<String, String> propertyMap)
			throws WebException {
		if (Log.logger.isLoggable(Level.FINEST))
			Log.logger.entering(CLASS_NAME, "updateDefaultIServerProperties");
		try {
			Map<String, String> iServerProps = new HashMap<String, String>();

			Preferences prefs = null;
			try {
				prefs = PreferencesMgr.getInstance().getSysDefaultPreferences();
			} catch (PreferencesException e) {
				WebAppException toThrow = new WebAppException(
						"Exception caught when reading preferences: " + e.getLocalizedMessage(),
						e);
				Log.logger.logp(Level.WARNING, CLASS_NAME, "internalUpadateIServerProperties",
						"(" + toThrow.getErrorCode() + ") " + toThrow.getMessage(), e);
				throw toThrow;
			}

			// Parse the issued name-value pairs and extract the properties that
			// exist in the system preferences of i-Server.
			iServerProps = getIServerPropertyValues(propertyMap);

			// Remove the options that indicate the value of the enabled login
			// modes next.
			iServerProps.remove("DssXmlAuthStandard");
			iServerProps.remove("DssXmlAuthLDAP");
			iServerProps.remove("DssXmlAuthWarehousePassthrough");
			iServerProps.remove("DssXmlAuthAnonymous");
			iServerProps.remove("DssXmlAuthNTCredential");
			iServerProps.remove("DssXmlAuthIntegrated");
			iServerProps.remove("DssXmlAuthTrusted");
			// overrideProjectLoginModes is taken out of the bulk set because it is set on its own,
			// at SYSTEM level, before the remaining values.
			String overrideProjectLoginModes = iServerProps.get("overrideProjectLoginModes");
			iServerProps.remove("overrideProjectLoginModes");

			if (prefs != null) {
				try {
					// for i-Server preferences, first set the overarching option of
					// level,
					// then set the value to be applied to all projects/users.
					if (StringUtils.isNotEmpty(overrideProjectLoginModes)) {
						prefs.setValue("overrideProjectLoginModes",
								EnumPreferenceLevels.SYSTEM, overrideProjectLoginModes);
					}
					if (!iServerProps.isEmpty()) {
						prefs.setValues(iServerProps);
					}
					prefs.save();
				} catch (PreferencesException e) {
					WebAppException toThrow = new WebAppException(
							"Exception caught when saving preferences: " + e.getLocalizedMessage(),
							-22, e);
					Log.logger.logp(Level.WARNING, CLASS_NAME, "updateDefaultIServerProperties",
							"(" + toThrow.getErrorCode() + ") " + toThrow.getMessage(), e);
					throw toThrow;
				}
			}
		} finally {
			if (Log.logger.isLoggable(Level.FINEST))
				Log.logger.exiting(CLASS_NAME, "updateDefaultIServerProperties");
		}
	}

	/**
	 * A local parsing routine used to figure out what is enabled and supported.
	 * 
	 * @param enabledModes
	 * @param fitModeValue
	 * @param fitModeFlag
	 * @return new computed value for the option
	 */
	private int getEnabledLoginMode(int enabledModes, String fitModeValue, int fitModeFlag) {
		// An int flag is never empty, so in practice this guard does not stop the call.
		if (StringUtils.isEmpty(fitModeFlag)) {
			return enabledModes;
		}
		if (StringUtils.isEmpty(fitModeValue)) {
			fitModeValue = "0";
		}
		// A mode counts as enabled when its value is 2 or 3. Any other value, including one that
		// cannot be parsed (fixInt falls back to 0), leaves the flags unchanged. For example,
		// enabled 1 with value "2" and flag 16 gives 17.
		int value = HTTPHelper.fixInt(fitModeValue, 0);
		if (value == 2 || value == 3)
			enabledModes = enabledModes
					| HTTPHelper.fixInt(String.valueOf(fitModeFlag), 0);
		return enabledModes;
	}

	/**
	 * A local parsing routine used to figure out what is enabled to then make a default choice.
	 * 
	 * @param currentDefault
	 * @param fitModeValue
	 * @param fitModeFlag
	 * @return new computed value for the default option
	 */
	private String getDefaultLoginMode(String currentDefault, String fitModeValue,
			int fitModeFlag) {
		if (StringUtils.isEmpty(fitModeValue)) {
			return currentDefault;
		}
		// Only a value of exactly 3 makes the mode the default; 2 enables it without doing so. An
		// empty value keeps the current default.
		int modeValue = HTTPHelper.fixInt(fitModeValue, 0);

		// a value of exactly 3 makes this mode the default.
		if (modeValue == 3) {
			currentDefault = String.valueOf(HTTPHelper.fixInt(String.valueOf(fitModeFlag), 0));
		}
		return currentDefault;
	}

	/**
	 * @param templateName
	 * @param propertyMap
	 * @throws WebException
	 */
	private void updateSecurityProperties(String templateName, Map<String, String> propertyMap)
			throws WebException {
		if (Log.logger.isLoggable(Level.FINEST))
			Log.logger.entering(CLASS_NAME, "updateSecurityProperties", new Object[] { templateName });
		try {
			// Parse the issued name-value pairs and extract the properties that
			// exist in the preferences.

			Map<String, String> secuityProps = new HashMap<String, String>();
			secuityProps = getSecurityPropertyValues(propertyMap);

			// showAboutPageInfo is taken out of the bulk set and always written on its own,
			// defaulting to "0" when empty.
			String showAboutPageInfo = secuityProps.get("showAboutPageInfo");
			secuityProps.remove("showAboutPageInfo");

			String useEncryption = propertyMap.get("useEncryption");
			String sslValidate = propertyMap.get("sslValidate");
			try {
				Preferences prefs = PreferencesMgr.getInstance().getSysDefaultPreferences();

				if (prefs != null) {
					EncryptionMode encryption = null;
					// An empty useEncryption is stored as "0", and the cluster is switched to
					// EncryptionMode.OFF.
					if (StringUtils.isNotEmpty(useEncryption)) {
						encryption = EncryptionMode.parse(useEncryption);
					} else {
						secuityProps.put("useEncryption", "0");
						encryption = EncryptionMode.OFF;
					}
					if (encryption != null) {
						// Checked before the new mode is applied: if the cluster is currently on
						// SSL and no sslValidate value was given, sslValidate is stored as "0".
						if (!StringUtils.isNotEmpty(sslValidate)
								&& WebObjectsFactory.getInstance().getClusterAdmin()
										.getEncryptionMode() == EncryptionMode.SSL) {
							secuityProps.put("sslValidate", "0");
						}
						WebObjectsFactory.getInstance().getClusterAdmin()
								.setEncryptionMode(encryption);
					}
					if (StringUtils.isNotEmpty(showAboutPageInfo)) {
						prefs.setValue("showAboutPageInfo", showAboutPageInfo);
					} else {
						prefs.setValue("showAboutPageInfo", "0");
					}

					if (!secuityProps.isEmpty()) {
						prefs.setValues(secuityProps);
					}
					prefs.save();
				}
			} catch (PreferencesException e) {
				WebAppException toThrow = new WebAppException(
						"Exception caught when reading/saving preferences: "
								+ e.getLocalizedMessage(), e);
				Log.logger.logp(Level.WARNING, CLASS_NAME, "updateSecurityProperties",
						"(" + toThrow.getErrorCode() + ") " + toThrow.getMessage(), e);
				throw toThrow;
			}
		} finally {
			if (Log.logger.isLoggable(Level.FINEST))
				Log.logger.exiting(CLASS_NAME, "updateSecurityProperties");
		}
	}

	/**
	 * @param templateName
	 * @param propertyMap, context
	 * @throws WebException
	 */
	private void updateOfficeProperties(String templateName, Map<String, String> propertyMap,
			AppContext context) throws WebException {
		if (Log.logger.isLoggable(Level.FINEST))
			Log.logger.entering(CLASS_NAME, "updateOfficeProperties", new Object[] { templateName });
		try {
			// Parse the issued name-value pairs and extract the properties that
			// exist in the preferences.

			Map<String, String> officeProps = new HashMap<String, String>();
			// The Office values go to the preferences with the locale suffix stripped from
			// officeLocation. Keys missing from the input are stored as null.
			officeProps = getOfficePropertyValues(propertyMap, context);

			try {
				Preferences prefs = PreferencesMgr.getInstance().getSysDefaultPreferences();

				if (prefs != null) {

					if (!officeProps.isEmpty()) {
						prefs.setValues(officeProps);
					}
					prefs.save();
				}
			} catch (PreferencesException e) {
				WebAppException toThrow = new WebAppException(
						"Exception caught when reading/saving preferences: "
								+ e.getLocalizedMessage(), e);
				Log.logger.logp(Level.WARNING, CLASS_NAME, "updateOfficeProperties",
						"(" + toThrow.getErrorCode() + ") " + toThrow.getMessage(), e);
				throw toThrow;
			}
		} finally {
			if (Log.logger.isLoggable(Level.FINEST))
				Log.logger.exiting(CLASS_NAME, "updateOfficeProperties");
		}
	}

	/*
	 * Retrieves the directory path to the template properties.
	 * 
	 * @param templateFileName the name of the template.
	 * 
	 * @return Returns <code>String</code> the path to the template, in the configured config files location.
	 */
	public synchronized String getTemplateLocation(String templateFileName, AppContext context) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "getTemplateLocation", templateFileName);
		// The path is cached per file name. It is cached even when FileFinder.check fails, which
		// is logged only, so later calls return the same unchecked path. Entries are weakly keyed
		// and may be recomputed.
		if (templateLocations.get(templateFileName) == null) {
			String fullPath = context.getRealPath(context
					.getConfigParameter("serverConfigFilesDefaultLocation")
					+ templateFileName);
			try {
				FileFinder.check(fullPath);
			} catch (IOException e) {
				Log.logger.logp(Level.WARNING, CLASS_NAME, "getTemplateLocation", templateFileName
						+ " file (" + fullPath + ") could not be found: " + e.getMessage(), e);
			}

			templateLocations.put(templateFileName, fullPath);
		}
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "getTemplateLocation", templateFileName);

		return templateLocations.get(templateFileName);
	}

	/**
	 * Extract a property-value map from a properties XML representation.
	 * 
	 * @param properties XML representation of properties.
	 * @return map of properties.
	 */
	public Map<String, String> getProperties(String properties) throws WebException {
		PropertiesParser parser = new PropertiesParser(properties);
		return parser.getNameValuePairs();
	}

	/**
	 * Parser to extract the name-value pairs of a properties XML representation.
	 */
	private class PropertiesParser extends AbstractHandler {
		private Map<String, String> mNameValuePairs = null;

		private static final String ROOT_NAME = "prs";
		private static final String NODE_NAME = "pr";
		private static final String NODE_ATTR_NAME = "name";
		private static final String NODE_ATTR_VALUE = "value";

		/**
		 * Constructor.
		 * 
		 * @param properties properties string representation
		 * @throws WebException
		 */
		PropertiesParser(String properties) throws WebException {
			mNameValuePairs = new HashMap<String, String>();

			try {
				SAXSupport.getInstance().parse(properties, this);
			} catch (SAXException e) {
				throw new WebException(e);
			}
		}

		/**
		 * Returns name-value pairs that have been obtained while parsing.
		 * 
		 * @return Name-value pairs that have been obtained while parsing.
		 */
		public Map<String, String> getNameValuePairs() {
			return mNameValuePairs;
		}

		protected void doStartElement(String namespaceURI, String localName, String qName,
				AttributesXt attributes) throws SAXException, NodeDoesNotExistException {
			// Only "pr" elements one level below the root are read. A repeated name keeps the last
			// value.
			if (depth == 2) {
				// this is the properties element.
				if (NODE_NAME.equals(localName)) {
					String name = attributes.getValue(NODE_ATTR_NAME);
					String value = attributes.getValue(NODE_ATTR_VALUE);
					mNameValuePairs.put(name, value);
				}
			}
		}

		protected void doEndElement(String namespaceURI, String localName, String qName)
				throws SAXException {
		}
	}

	public String getXMLProps(String templateName, AppContext context) throws Exception {
		Map<String, String> result;
		SmartProperties sProp;
		// Get Locale
		String lang = context.getBrowserLocaleId();
		if (lang == null || lang.isEmpty()) {
			lang = "1033";
		}
		sProp = getInstance().getPropertiesFileHandler(templateName, context);
		result = getInstance().getNameValuePairsIServerDefaults(sProp);
		result.putAll(getInstance().getNameValuePairsSecurity(sProp));
		result.putAll(getInstance().getNameValuePairsOffice(sProp, lang));
		result.putAll(getInstance().getNameValuePairsDiagnostics(sProp, context));
		result.putAll(getInstance().getNameValuePairsWidget(sProp));

		// Serialize the properties into the XML response:
		XMLStateSerializer ser = new XMLStateSerializer();
		// The layout matches PropertiesParser, a "prs" root with one "pr" per key, so
		// getProperties can read this output back.
		ser.addChild(PropertiesParser.ROOT_NAME);
		Iterator<String> resultKeys = result.keySet().iterator();
		// for each property/value pair, serialize with proper attributes set
		while (resultKeys.hasNext()) {
			String key = resultKeys.next();
			ser.addChild(PropertiesParser.NODE_NAME);
			ser.addAttribute(PropertiesParser.NODE_ATTR_NAME, key);
			ser.addAttribute(PropertiesParser.NODE_ATTR_VALUE, result.get(key));
			ser.closeElements(PropertiesParser.NODE_NAME, true);
		}

		ser.closeElements(PropertiesParser.ROOT_NAME, true);

		// Return the XML response string:
		String response = ser.toString();

		return response;
	}

	private static class SysDefaultsPropsHandler extends AbstractHandler {
		SysDefaultsPropsHandler() {

		}

		protected void doStartElement(String namespaceURI, String localName, String qName,
				AttributesXt attributes) throws Exception {
			// this is the properties element.
			if (depth == 2 && localName.equals("pr")) {
				String name = attributes.getValue("n");
				String value = attributes.getValue("v");
				mDefaults.put(name, value);
			}
		}

		protected void doEndElement(String namespaceURI, String localName, String qName) throws Exception {

		}
	}

	/**
	 * This is the parser of the IPA admin task response.
	 */
	public static class TaskResponseParser extends AbstractHandler {
		private static final String TASK_RESPONSE = "taskResponse";
		private static final String TASK_RESPONSE_ATTR_STATUS_CODE = "statusCode";
		private static final String TASK_RESPONSE_ATTR_ERROR_CODE = "taskErrorCode";
		private static final String TASK_RESPONSE_ATTR_ERROR_MSG = "errorMsg";

		TaskResponseMsg mTaskResponseMsg;

		/**
		 * Constructor.
		 * 
		 * @param response task response string representation
		 * @throws TaskException 
		 */
		TaskResponseParser(String response) throws TaskException {
			try {
				SAXSupport.getInstance().parse(response, this);
			} catch (SAXException e) {
				throw new TaskException(e);
			}
		}

		public TaskResponseMsg getTaskResponseMsg() {
			return mTaskResponseMsg;
		}

		protected void doStartElement(String namespaceURI, String localName, String qName,
				AttributesXt attributes) throws SAXException, NodeDoesNotExistException {
			// The message object is built from the depth-1 taskResponse element. Each depth-3
			// "result" element then appends one deploy result to it, in document order.
			if (depth == 1) {
				if (TASK_RESPONSE.equals(localName)) {
					String statusCode = attributes.getValue(TASK_RESPONSE_ATTR_STATUS_CODE);
					String errorCode = attributes.getValue(TASK_RESPONSE_ATTR_ERROR_CODE);
					String errorMsg = attributes.getValue(TASK_RESPONSE_ATTR_ERROR_MSG);
					mTaskResponseMsg = new TaskResponseMsg(statusCode, errorCode, errorMsg);
				}
			}
			if (depth == 3) {
				if ("result".equals(localName)) {
					String resultValue = attributes.getValue("value");
					String resultType = attributes.getValue("type");
					mTaskResponseMsg.setResult(resultValue, resultType);
				}
			}
		}

		protected void doEndElement(String namespaceURI, String localName, String qName)
				throws SAXException {
		}
	}

	/**
	 * This is the class for the IPA admin task response.
	 */
	public static class TaskResponseMsg {
		private String mTaskStatusCode;
		private String mTaskErrorCode;
		private String mTaskErrorMsg;

		private List<IPAAdminWidgetPropertiesMgr.IPADeployWidgetsResult> mResults = new ArrayList<IPAAdminWidgetPropertiesMgr.IPADeployWidgetsResult>();
		/**
		 * A status code of "200" marks a successful task.
		 */
		public static final String TASK_SUCCESSFUL_CODE = "200";

		TaskResponseMsg(String statusCode, String errorCode, String errorMsg) {
			mTaskStatusCode = statusCode;
			mTaskErrorCode = errorCode;
			mTaskErrorMsg = errorMsg;
		}
		
		public String getTaskStatusCode() {
			return mTaskStatusCode;
		}

		public String getTaskErrorCode() {
			return mTaskErrorCode;
		}
		
		public String getTaskErrorMsg() {
			return mTaskErrorMsg;
		}

		void setResult(String resultValue, String resultType) {
			mResults.add(new IPAAdminWidgetPropertiesMgr.IPADeployWidgetsResult(resultValue, resultType));
		}

		public List<IPAAdminWidgetPropertiesMgr.IPADeployWidgetsResult> getResults() {
			// The live list is returned, not a copy.
			return mResults;
		}
	}

}
