package com.ralrerix.web.platform;

import com.ralrerix.utils.FileLoader;
import com.ralrerix.utils.FileUtil;
import com.ralrerix.utils.HashList;
import com.ralrerix.utils.LRUHashList;
import com.ralrerix.utils.ReflectionHelper;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.WebURLDecoder;
import com.ralrerix.utils.WebURLEncoder;
import com.ralrerix.utils.cache.CacheException;
import com.ralrerix.utils.cache.ResourceBundleCache;
import com.ralrerix.utils.config.ConfigurationFilesCache;
import com.ralrerix.utils.crypto.CryptoHTML;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.preferences.PreferencesException;
import com.ralrerix.web.preferences.PreferencesMgr;

import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implementation of ContainerServices.
 * This class encapsulates configuration based on an initialization file. It handles
 * namespace handling, cookies, and parameter encoding.
 */
public abstract class AbstractConfigurableContainerServices implements ContainerServices {

    private static final String CLASSNAME = "com.ralrerix.web.platform.AbstractConfigurableContainerServices";
	private static final String defaultURIBuilderFQCN = "com.ralrerix.web.platform.DefaultURIBuilderImpl";
	private static final String defaultHiddenInputBuilderFQCN = "com.ralrerix.web.platform.DefaultHiddenInputBuilderImpl";
	private static final String defaultNamespaceEncoderFQCN = "com.ralrerix.web.platform.EmptyNamespaceEncoderImpl";
	
	//Contains keys used by this class for the resource bundle
	private static final String bundleName = "ContainerServices";
	private static final String entryURIBuilder = "uriBuilder.class";
	private static final String entryHiddenInputBuilder = "hiddenInputBuilder.class";
	private static final String entryNamespaceEncoder = "namespaceEncoder.class";
	
	//The holder for the desired class of URIBuilder
	private static final LoadableClass uriBuilderClass = 
		new LoadableClass(defaultURIBuilderFQCN, entryURIBuilder);
	
	//The holder for the deisred class of HiddenInputBuilder
	private static final LoadableClass hiddenInputBuilderClass = 
		new LoadableClass(defaultHiddenInputBuilderFQCN, entryHiddenInputBuilder);

	//The holder for the desired class of NamespaceEncoder
	private static final LoadableClass namespaceEncoderClass = 
		new LoadableClass(defaultNamespaceEncoderFQCN, entryNamespaceEncoder);

	private static final String NAMESPACE_KEY = "namespaceKey";

	private static final String USE_NAMESPACE_IN_SESSION = "useNamespaceInSession";

	private static final String USE_NAMESPACE_IN_COOKIES = "useNamespaceInCookies";

	private static final String COOKIE_NAMESPACE_CAPACITY = "namespaceCapacityInCookies";

	private static final String CONFIG_PREPEND_SLASH_TO_RESOURCE = "prependSlashToResource";
	
	private static final String ENCRYPTED_REQUEST_NAMES = "encryptedRequestNames";

	//A set of request names that need to be encrypted
	private static Set<String> _encryptedNameSet = new HashSet<String>();
	

	
	/**
	 * Prefix prepended to namespaced names.
	 */
	private static final String NAMESPACE_PREFIX = "mstrNS_";

    /**
     * Namespace used for cookies.
     */
	private static ContainerServicesNamespace _cookieNamespace = new ContainerServicesNamespace();

	private static ContainerServicesNamespace _sessionNamespace = new ContainerServicesNamespace();
	private static int _cookieNamespaceCapacity = 15;

	private static int _sessionNamespaceCapacity = 100;

	private ApplicationParameters _appParameters;

	protected static boolean _prependSlashToResource = false;

	/**
	 * Initializes static fields by reading the values of the properties file
	 * set up for this container
	 */
	protected static void initFromPropertiesFile() {
		// Stays false when the bundle lookup throws MissingResourceException, so the class choices
		// are not logged.
		boolean bundleFound = false;
		try
		{
			// Decided once at initialization. getApplicationParameters later reads this flag to
			// pick ralrerix.xml over web.xml.
			_useMicrostratetXML = FileLoader.getInstance()
					.exists(APPLICATION_PARAMETERS_XML_PATH);
			ResourceBundle bundle = ResourceBundleCache.getBundle(bundleName, Locale.getDefault());
			bundleFound = true;

			uriBuilderClass.setDesiredClassName(bundle);
			hiddenInputBuilderClass.setDesiredClassName(bundle);
			namespaceEncoderClass.setDesiredClassName(bundle);

			// A missing or empty key falls back to "-1". The key is only applied to namespaces
			// whose use flag is true.
			String namespaceKey = getStringPropertyValue(bundle, NAMESPACE_KEY, "-1");

			if (getBooleanPropertyValue(bundle, USE_NAMESPACE_IN_COOKIES, false))
			{
				_cookieNamespace.setKey(namespaceKey);
			}
			if (getBooleanPropertyValue(bundle, USE_NAMESPACE_IN_SESSION, false))
			{
				_sessionNamespace.setKey(namespaceKey);
			}

			// A missing or non-numeric capacity is ignored, and the default of 15 is kept.
			try {
				_cookieNamespaceCapacity = Integer.parseInt(bundle.getString(COOKIE_NAMESPACE_CAPACITY));
			} catch (Exception e) {
			}

			String encryptedRequestNames = getStringPropertyValue(bundle, ENCRYPTED_REQUEST_NAMES, null);
			if (StringUtils.isNotEmpty(encryptedRequestNames)) {
				// Names are trimmed and lowercased with Locale.US so that lookups in
				// isEncryptedParameter are case-insensitive. For example, " Server " is stored as
				// "server".
				StringTokenizer tokenizer = new StringTokenizer(encryptedRequestNames, ",");
				// The token count is taken once, so the loop calls nextToken exactly that many
				// times.
				int countTokens = tokenizer.countTokens();
				for (int i = 0; i < countTokens; i++)
					_encryptedNameSet.add(tokenizer.nextToken().trim().toLowerCase(Locale.US));					
			}

		} catch (MissingResourceException e) {
			// Do nothing
		}
		// Loading runs even when the bundle is missing, so each holder falls back to its default
		// class. Without this, newInstance would throw IllegalStateException.
		uriBuilderClass.load();
		hiddenInputBuilderClass.load();
		namespaceEncoderClass.load();

		// Only logged when the bundle was found. With no bundle, the defaults are used silently.
		if (bundleFound && Log.logger.isLoggable(Level.CONFIG)) {
			uriBuilderClass.logConfig();
			hiddenInputBuilderClass.logConfig();
			namespaceEncoderClass.logConfig();
		}
	}

	/**
	 * Any non-empty value other than "true" (case-insensitive) gives false. The default applies
	 * only when the key is absent or empty.
	 */
	private static boolean getBooleanPropertyValue(ResourceBundle bundle, String key,
			boolean defaultResult) {

		boolean result = defaultResult;
		try
		{
			String propValue = bundle.getString(key);
			if (StringUtils.isNotEmpty(propValue))
			{
				result = Boolean.valueOf(propValue).booleanValue();
			}
		} catch (MissingResourceException e)
		{
			// Do nothing
		}
		return result;
	}

	private static String getStringPropertyValue(ResourceBundle bundle, String key,
			String defaultResult) {

		String result = defaultResult;
		try
		{
			String propValue = bundle.getString(key);
			if (StringUtils.isNotEmpty(propValue))
			{
				result = propValue;
			}
		} catch (MissingResourceException e)
		{
			// Do nothing
		}
		return result;
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.platform.ContainerServices#getInitParameterNames()
	 */
	public Enumeration getInitParameterNames() {
		return getApplicationParameters().getParameterNames(this.getControllerName());
	}

	/**
	 * @param name The name of the parameter to be retrieved.
	 * @return String the value of the named parameter or null if the parameter does not exist.
	 */
	public String getInitParameter(String name) {
		return getControllerParameter(name, this.getControllerName());
	}
	
	/**
	 * Returns the value of a context-specific initialization parameter
	 * 
	 * @param name The name of the parameter to be retrieved.
	 * @return String the value of the named parameter or null if the parameter does not exist.
	 */
	public String getControllerParameter(String name, String controllerName) {

		return getApplicationParameters().getParameter(name, controllerName);
	}

	/**
	 * Returns the whole configuration object (from ralrerix.xml if present, otherwise web.xml) with all the data
	 * 
	 * @return ApplicationParameters object holding all the data from the configuration file
	 */
	public ApplicationParameters getApplicationParameters() {
		// Loaded lazily on first use and cached per instance. If the load fails, an empty
		// ApplicationParameters is kept, so callers never get null.
		if (_appParameters == null) {
			
			try
			{
				if (_useMicrostratetXML)
				{
					_appParameters = (ApplicationParameters) ConfigurationFilesCache
							.getConfiguration(APPLICATION_PARAMETERS_XML_PATH, ApplicationParameters.class);
				}
				else
				{
					_appParameters = (ApplicationParameters) ConfigurationFilesCache
							.getConfiguration(WEB_XML_PATH, ApplicationParameters.class);
				}
				// The preference can only switch the flag on. A later false value never resets it.
				setPrependSlashToResourcePreference(_appParameters.getParameter(CONFIG_PREPEND_SLASH_TO_RESOURCE, null));
				
			} catch (CacheException e) {
				
				Log.logger.logp(Level.WARNING, CLASSNAME, "getApplicationParameters", "EXCEPTION", e);
				
				//Forcing an empty parameter object this way to avoid a NullPointerException
				_appParameters = new ApplicationParameters();				
			}
		}
		return _appParameters;
	}
	
	/**
	 * Accepts only "1" or "true", ignoring case. Any other value, including null, leaves the flag
	 * unchanged.
	 */
	private static void setPrependSlashToResourcePreference(String preference) {
		if ("1".equalsIgnoreCase(preference) || "true".equalsIgnoreCase(preference))
		{
			_prependSlashToResource = true;
		}
	}
	/**
	 * This method needs to be implemented by specific implementation classes.
	 * @return String the name of the controller specific to the application.
	 */
	protected abstract String getControllerName();

	/**
	 * Web container type can perform any additional initialization that needs to be performed by calling this method
	 */
	public void initGlobalObjects() {
		
		//Use the mutex to prevent simultaneous initialization of the application
		synchronized (_mutex) {
			FileLoader fLoader = FileLoader.getInstance();
			FileUtil fUtil = FileUtil.getInstance(this);
			
			// Only the first instance is registered. Later instances leave the existing
			// registration in place.
			if (fUtil.getContainerServices() == null) {
				fUtil.setContainerServices(this);
			}
			
			// The null context marks first-time initialization. Static properties are read only
			// once, and always under _mutex.
			if (fLoader.getContainerServicesContext() == null) {
				fLoader.init(this);
				
				//Call initFromPropertiesFile static method if this is the first time initialization
				initFromPropertiesFile();
			}
			
			
			
		}
		
		//load a file to pre-initialize from the pooled thread
		FileLoader.getInstance().getRealPath("/WEB-INF/xml/");
		
	}

	/**
	 * This matches the prefix anywhere in the value, not only at the start. getRealName still
	 * strips the prefix length from the front.
	 */
	protected static boolean isNamespacedName(String value) {
		return value.indexOf(NAMESPACE_PREFIX) != -1;
	}

	protected static String getRealName(String name) {
		if (isNamespacedName(name)) {
			return name.substring(NAMESPACE_PREFIX.length());
		}
		return name;
	}

	public ParameterBuilder newURIParameterBuilder() {
		ParameterBuilder pb = (ParameterBuilder) uriBuilderClass.newInstance();
		pb.init(this);
		return pb;
	}

	public ParameterBuilder newHiddenInputParameterBuilder() {
		ParameterBuilder pb = (ParameterBuilder) hiddenInputBuilderClass.newInstance();
		pb.init(this);
		return pb;
	}

	public NamespaceEncoder newNamespaceEncoder() {
		NamespaceEncoder ne = (NamespaceEncoder) namespaceEncoderClass.newInstance();
		ne.init(this);
		return ne;
	}

	protected static boolean useNamespace(ContainerServicesNamespace ns) {
		return ns != null && ns.useNamespace();
	}

	protected static ContainerServicesNamespace getCookieNamespace() {
		return _cookieNamespace;
	}

	public static boolean useNamespaceInCookie() {
		return _cookieNamespace.useNamespace();
	}

	protected int getCookieNamespaceCapacity() {
		return _cookieNamespaceCapacity;
	}

	protected int getSessionNamespaceCapacity() {
		return _sessionNamespaceCapacity;
	}

	protected ContainerServicesNamespace getSessionNamespace() {
		return _sessionNamespace;
	}

	/**
	 * Resolves the namespace value from the namespace itself, then the request, then its default.
	 */
	protected String getNamespaceValue(ContainerServicesNamespace ns) {
		// Lookup order is: the namespace's own value, then the request parameter named by its key,
		// then its default.
		String namespace = ns.getValue();
		if (StringUtils.isEmpty(namespace))
		{
			namespace = getFormAndQueryStrings().getStringValue(ns.getKey());
			if (StringUtils.isEmpty(namespace))
			{
				namespace = ns.getDefaultValue();
			}
		}
		return namespace;
	}
	
	/**
	 * @see com.ralrerix.web.platform.ContainerServices#isEncryptedParameter(String)
	 * @param name
	 */
	public boolean isEncryptedParameter(String name)
	{
		if (name == null)
			return false;
		
		// The set holds lowercased names, so the lookup lowercases with the same locale.
		boolean isEncrypted = _encryptedNameSet.contains(name.toLowerCase(Locale.US));
		
		//If the request was not encrypted, check to see if urls are encrypted by default
		if (!isEncrypted) {

			// These names count as encrypted by default unless the includeSessionUrl preference is
			// "1". If the preferences cannot be read, the name stays unencrypted.
			if ("server".equalsIgnoreCase(name) ||
			    "project".equalsIgnoreCase(name) ||
			    "port".equalsIgnoreCase(name) ||
			    "lb".equalsIgnoreCase(name))
			{
				try {
	                isEncrypted = !"1".equals(PreferencesMgr.getInstance().getSysDefaultPreferences().getValue("includeSessionUrl"));
                } catch (Exception e) {
                	//Do nothing
                }
			}
		}
		
		return isEncrypted;
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.platform.ContainerServices#isEncryptedByRedirect(String)
	 */
	public boolean isEncryptedByRedirect(String name)
	{
		if (name == null)
			return false;
		
		boolean isEncrypted = _encryptedNameSet.contains(name.toLowerCase(Locale.US));
		
		//If the request was not encrypted, check to see if urls are encrypted by default
		if (!isEncrypted) {

			// Here "lb" is not included, unlike in isEncryptedParameter. Encryption is switched on
			// only by the request parameter encryptedByRedir being exactly "true".
			if ("server".equalsIgnoreCase(name) ||
			    "project".equalsIgnoreCase(name) ||
			    "port".equalsIgnoreCase(name))
			{
				try {
					String encryptedByRediEnable =
					                    getFormAndQueryStrings().
					                    getStringValue("encryptedByRedir");
			              
					if (encryptedByRediEnable != null &&
						"true".equals(encryptedByRediEnable)) {
						isEncrypted = true;
					}
                } catch (Exception e) {
                	//Do nothing
                }
				
			}
		}
		
		return isEncrypted;
	}
	
	
	public String encrypt(String value) {
		return CryptoHTML.encrypt(value);
	}

	public String decrypt(String value) {
		return CryptoHTML.decrypt(value);
	}	
	
	public com.ralrerix.web.platform.GenericCookie newCookie(String name, String value)
	{
		return newCookie(name, value, getCookieNamespace());
	}

	public com.ralrerix.web.platform.GenericCookie newCookie(String name, String value, ContainerServicesNamespace ns) {
		GenericCookie result = null;
		if (Log.logger.isLoggable(Level.FINE)) {
			Object[] params = {name, value, ns};
			Log.logger.entering(CLASSNAME, "newCookie", params);
		}

		// The wrapper is built with an empty value and the value is set afterwards. This stores it
		// under the current namespace value instead of treating it as an encoded multi-value list.
		if (useNamespace(ns)) {
			CookieWrapper c2 = new CookieWrapper(name,"",ns);
			c2.setValue(value);
			result = c2;
		} else {
			result = new CookieWrapper(name,value,null);
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASSNAME, "newCookie", result);
		}

		return result;
	}

	/**
	 * Returns a specific type of cookie associated with the request.
	 */
	public com.ralrerix.web.platform.GenericCookie getCookie(String name) {
		return getCookie(name, getCookieNamespace());
	}

	/**
	 * Returns a specific type of cookie associated with the request.
	 */
	public com.ralrerix.web.platform.GenericCookie getCookie(String name, ContainerServicesNamespace ns) {
		GenericCookie result = null;
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASSNAME, "getCookie", name);
		}
		
		// Returns null when no cookie with this name exists for the namespace.
		result = (GenericCookie) getCookies(ns).get(name);

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASSNAME, "getCookie", result);
		}

		return result;
	}

	abstract protected HashList getCookies(ContainerServicesNamespace ns);

	protected String getNamespacePrefix() {
		return NAMESPACE_PREFIX;
	}

	protected class CookieWrapper implements GenericCookie {

		private static final String INNER_CLASS_NAME = CLASSNAME + "$CookieWrapper";
		private ContainerServicesNamespace _namespace = null;
		private LRUHashList _cookieValues;
		private String _name;
		private String _value;
		private String _path;
		private int _maxAge = -1;
		private boolean _isSecure = false;
		private boolean _alwaysSecure = false;
		private boolean _isHttpOnly = false;

		/**
		 * With an active namespace, the raw value is a URL-encoded list of namespace-to-value
		 * pairs. It is held in an LRU list that keeps at most getCookieNamespaceCapacity entries.
		 */
		public CookieWrapper(String name, String value, ContainerServicesNamespace ns) {
			if (ns != null && ns.useNamespace()) {
				this._name = name;
				_cookieValues = new LRUHashList(getCookieNamespaceCapacity());
				try {
					// If decoding fails, the list stays empty but usable.
					_cookieValues.load(WebURLDecoder.decode(value, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					Log.logger.logp(Level.SEVERE, INNER_CLASS_NAME, "<init>", "Cannot use UTF-8 encoding to decode cookie value ", e);
				}

				this._namespace = ns;
			}
			else
			{
				this._name = name;
      			this._value = value;
			}
			// by default, cookie will be set as secure if current request is secure (https)
			this._isSecure = isRequestSecure();
			
			// if preference 'alwaysSecureCookie' is turned on, always mark cookie as secure
			try {
                String alwaysSecure = PreferencesMgr.getInstance().getSysDefaultPreferences().getValue("alwaysSecureCookie", "0");
                // Accepts "1" or "true", ignoring case. If the preferences cannot be read, the
                // flag stays false.
                this._alwaysSecure = "1".equals(alwaysSecure) || "true".equalsIgnoreCase(alwaysSecure);
            } catch (PreferencesException e) {
            }
		}
		
		/* (non-Javadoc)
         * @see com.ralrerix.web.platform.GenericCookie#setMaxAge(int)
         */
        public void setMaxAge(int expiry)
        {
        	_maxAge = expiry;
        }
		
		public String getName() {
			return this._name;
		}

		public String getValue() {
			if (_namespace != null && _namespace.useNamespace()) {
				// Returns null when the current namespace has no entry in the list.
				return (String) _cookieValues.get(getNamespaceValue(_namespace));
			}
			else
			{
				return _value;
			}
		}

		public void setValue(String value) {
			if (_namespace != null && _namespace.useNamespace()) {
				// Putting a value can evict the least recently used namespace once capacity is
				// reached.
				_cookieValues.put(getNamespaceValue(_namespace), value);
			}
			else
			{
				_value = value;
			}
		}

		/* (non-Javadoc)
		 * @see com.ralrerix.web.platform.GenericCookie#setPath(java.lang.String)
		 */
		public void setPath(String path) {
			_path = path;
		}
		
		public String getPath() {
			return _path;
		}

		/* (non-Javadoc)
		 * @see com.ralrerix.web.platform.GenericCookie#getMaxAge()
		 */
		public int getMaxAge()
		{
			return _maxAge;
		}

		/**
		 * Namespaced cookies carry the prefix on the wire. getRealName removes it again when a
		 * cookie is read back.
		 */
		public String getNativeName() {
			if (useNamespace(_namespace)) {
				return NAMESPACE_PREFIX + this._name;
			}
			else
			{
				return this._name;
			}
		}

		public String getNativeValue() {
			String tmp = null;
			if (useNamespace(_namespace)) {
				try {
					// The whole list is encoded, so all namespaces' values travel in one cookie.
					// If encoding fails, the native value is null.
					tmp = WebURLEncoder.encode(_cookieValues.toString(), "UTF-8");
				} catch (UnsupportedEncodingException e) {
					Log.logger.logp(Level.SEVERE, "com.ralrerix.web.platform.AbstractConfigurableContainerServices$CookieWrapper", "getNativeValue", "Cannot use UTF-8 encoding to encode cookie value ", e);
				}
			}
			else
			{
				tmp = this._value;
			}
			return tmp;
		}

		/* (non-Javadoc)
         * @see com.ralrerix.web.platform.GenericCookie#setSecure(boolean)
         */
        public void setSecure(boolean isSecure) {
	        _isSecure = isSecure;
        }
		
		/**
		 * Indicate if this cookie is an secure cookie. 
		 * It's an secure cookie if current request is secure(https), 
		 * or if preference 'alwaysSecureCookie' is turned on.
		 */
		public boolean isSecure() {
			// When alwaysSecureCookie is on, the cookie stays secure even after setSecure(false).
			return _alwaysSecure || _isSecure;
		}
		
		/* (non-Javadoc)
		 * @see com.ralrerix.web.platform.GenericCookie#setHttpOnly(boolean)
		 */
		public void setHttpOnly(boolean isHttpOnly) {
			_isHttpOnly = isHttpOnly;
		}
		
		/**
		 * Indicate if this cookie supports the httponly feature
		 */
		public boolean isHttpOnly() {
			return _isHttpOnly;
		}
	}

	/**
	 * The querystring is separated by ampersands and begins after the question
	 * mark.
	 * @see com.ralrerix.web.platform.ContainerServices#isQueryParam(String)
	 *
	 */
	public boolean isQueryParam(String paramName) {
		String queryString = getQueryString();

		if (StringUtils.isEmpty(queryString)) {
			return false;
		}

		// The name is quoted, so regex characters in it match literally. The pattern needs a
		// non-empty value, so "a=" or a bare "a" does not count. For example, with "x=1&a=2", name
		// "a" matches at index 4, right after '&'.
		Pattern pattern = Pattern.compile(Pattern.quote(paramName) + "\\=[^&]+&?", Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(queryString);
		boolean wasFound = false;
		// The loop keeps searching because a suffix match such as "ba=1" for name "a" starts after
		// 'b', not after '&', and must be skipped.
		while (matcher.find() && wasFound == false) {
			int start = matcher.start();
			// the match only counts at the beginning or right after an '&'
			if (start == 0 || queryString.charAt(start - 1) == '&') {
				wasFound = true;
			}
		}
		return wasFound;
	}

    public static final String WEB_XML_PATH = "/WEB-INF/web.xml";

    public static final String APPLICATION_PARAMETERS_XML_PATH = "/WEB-INF/ralrerix.xml";
    
    private static boolean _useMicrostratetXML = false;
	
    private static Object _mutex = new Object();

	protected abstract class AbstractContainerStringCollection implements ContainerStringCollection
	{

		/**
		 * Returns small struct to speed up data value lookups
		 * @return LinkedHashMap, key is name
		 */
		protected abstract LinkedHashMap<String, Object> getStringCollection();

		public int getStringValueCount(String name)
		{
			// At most one value exists per name, so the count is only ever 0 or 1.
			if (getStringCollection().containsKey(name))
				return 1;
			return 0;
		}

		public String getStringValue(String name)
		{
			return getStringValue(name, 0);
		}

		/**
		 * The index is ignored. Non-string values are returned as null.
		 */
		public String getStringValue(String name, int index)
		{
			String result = null;

			Object value = getStringCollection().get(name);

			if (value != null && value instanceof String) {
				result = (String) value;
			}

			return result;
		}
		
		public String getName(int index) {
		    return (String) HashList.getKey(getStringCollection(), index);
		}
		
		public int getNameCount() {
			return getStringCollection().size();
		}

		public Object getValue(String name)
		{
			return getStringCollection().get(name);
		}
	}



	static class LoadableClass {

		/**
		 * Kept separate from the outer CLASSNAME so that log records name this nested class.
		 */
		private static final String CLASSNAME = "com.ralrerix.web.platform.AbstractConfigurableContainerServices$LoadableClass";
		/**
		 * The name returned by getDesiredClassName
		 */
		private String desiredClassName = null;
		/**
		 * The name returned if the desired class name has a value but fails being loaded
		 */
		private String backupClassName = null;
		/**
		 * The actual class type after attempting to load a class.
		 */
		private Class actualClass = null;

		private String bundleEntryName = null;

		LoadableClass(String backupClassName, String bundleEntryName) {
			// A backup class is required because load falls back to it when the configured class
			// cannot be loaded.
			if (backupClassName == null || backupClassName.equals("")) {
				throw new IllegalArgumentException("Null or empty backup class name");
			}
			//Add backup class name as allowed to loaded class
			ReflectionHelper.addAllowedClassName(backupClassName);
			
			this.backupClassName = backupClassName;
			this.bundleEntryName = bundleEntryName;
		}

		public void setDesiredClassName(ResourceBundle bundle) {

			if (bundleEntryName == null || bundleEntryName.equals("")) {
				return;
			}

			try
			{
				// Only class names listed in the bundle, plus the backup, are added to the allowed
				// list for ReflectionHelper.
				desiredClassName = bundle.getString(bundleEntryName);
				//Add success desired class name as allowed to loaded class
				ReflectionHelper.addAllowedClassName(desiredClassName);
			} catch (java.util.MissingResourceException e)
			{
				Log.logger.logp(Level.INFO, CLASSNAME, "setDesiredClassName",
						"Missing entry '" + bundleEntryName + "' in bundle: " + bundleName);
			}
		}

		public void load() {
			// With no configured name, the backup is used directly. Its failure is then logged as
			// SEVERE.
			if (desiredClassName == null || desiredClassName.equals("")) {
				desiredClassName = backupClassName;
			}
			try
			{
				actualClass = ReflectionHelper.classForName(desiredClassName);
			} catch (ClassNotFoundException e)
			{
				if (desiredClassName.equals(backupClassName)) {
					// Log an error, this means misconfiguration of the container.
					Log.logger.logp(Level.SEVERE, CLASSNAME, "load", "Unable to load class: " + backupClassName);
				}
				else
				{
					Log.logger.logp(Level.WARNING, CLASSNAME, "load", "Unable to load class '"
							+ desiredClassName + "' specified as entry '" + bundleEntryName + "' in resource bundle '" + bundleName + ".properties'.");
					// Second attempt with the backup. If it also fails, actualClass stays null and
					// newInstance throws.
					try {
						actualClass = ReflectionHelper.classForName(backupClassName);
					}
					catch (ClassNotFoundException e2) {
						Log.logger.logp(Level.SEVERE, CLASSNAME, "load", "Unable to load class: " + desiredClassName);
					}
				}
			}
		}

		public Object newInstance() {
			if (actualClass == null) {
				throw new IllegalStateException("Unable to create an instance of a class");
			}

			try
			{
				return actualClass.newInstance();
			} catch (IllegalAccessException e)
			{
				throw new IllegalStateException("Unable to create an instance of a class");
			} catch (InstantiationException e)
			{
				throw new IllegalStateException("Unable to create an instance of a class");
			}

		}

		public void logConfig() {
			// Must be called only after load, because actualClass is dereferenced here.
			Log.logger.logp(Level.CONFIG, CLASSNAME, "logConfig", "Using " + actualClass.getName() + " for " + bundleEntryName);
		}

	}

}
