package com.ralrerix.web.platform;

import com.ralrerix.utils.FileLoader;
import com.ralrerix.utils.HashList;
import com.ralrerix.utils.LRUHashList;
import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.ReflectionHelper;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.WebURLDecoder;
import com.ralrerix.utils.WebURLEncoder;
import com.ralrerix.utils.cache.CacheException;
import com.ralrerix.utils.cache.ResourceBundleCache;
import com.ralrerix.utils.config.ConfigurationFilesCache;
import com.ralrerix.utils.crypto.CryptoHTML;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.preferences.PreferencesMgr;

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Random;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Abstract class to implement ContainerServices.
 */

public abstract class AbstractConfigurableContainerServices implements ContainerServices {

	private static final String CLASSNAME = "com.ralrerix.web.platform.AbstractConfigurableContainerServices";

	private static final String defaultURIBuilderFQCN = "com.ralrerix.web.platform.DefaultURIBuilderImpl";
	private static final String defaultHiddenInputBuilderFQCN = "com.ralrerix.web.platform.DefaultHiddenInputBuilderImpl";
	private static final String defaultNamespaceEncoderFQCN = "com.ralrerix.web.platform.EmptyNamespaceEncoderImpl";

	private static final String bundleName = "ContainerServices";
	private static final String entryURIBuilder = "uriBuilder.class";
	private static final String entryHiddenInputBuilder = "hiddenInputBuilder.class";
	private static final String entryNamespaceEncoder = "namespaceEncoder.class";

	private static final LoadableClass uriBuilderClass = new LoadableClass(
			defaultURIBuilderFQCN, entryURIBuilder);
	private static final LoadableClass hiddenInputBuilderClass = new LoadableClass(
			defaultHiddenInputBuilderFQCN, entryHiddenInputBuilder);
	private static final LoadableClass namespaceEncoderClass = new LoadableClass(
			defaultNamespaceEncoderFQCN, entryNamespaceEncoder);

	private static final String NAMESPACE_KEY = "namespaceKey";
	private static final String USE_NAMESPACE_IN_SESSION = "useNamespaceInSession";
	private static final String USE_NAMESPACE_IN_COOKIES = "useNamespaceInCookies";
	private static final String COOKIE_NAMESPACE_CAPACITY = "namespaceCapacityInCookies";
	private static final String CONFIG_PREPEND_SLASH_TO_RESOURCE = "prependSlashToResource";
    private static final String ENCRYPTED_REQUEST_NAMES = "encryptedRequestNames";

    /**
     * Holds lower-cased names only, filled once from the properties file, so lookups must
     * lower-case with Locale.US as well.
     */
    private static Set<String> _encryptedNameSet = new HashSet<String>();
    private static Random random = new SecureRandom();
    /**
     * The key is random per class load, so values encrypted here can only be decrypted within the
     * same running instance; a restart invalidates every value encrypted before it.
     */
    private static final byte[] ENCRYPTION_KEY = getEncryptionKey();

    // Static variables and constants related to name-space
	//
	private static final String NAMESPACE_PREFIX = "mstrNS_";
	/**
	 * Both namespaces are shared by all instances; a key is set on them only when the matching use
	 * flag in the properties file is true.
	 */
	private static ContainerServicesNamespace _cookieNamespace = new ContainerServicesNamespace();
	private static ContainerServicesNamespace _sessionNamespace = new ContainerServicesNamespace();
    /**
     * Default of 15 stays when the capacity entry is missing or not a valid integer.
     */
    private static int _cookieNamespaceCapacity = 15;
    private static int _sessionNamespaceCapacity = 100;

    // Application parameters
    //
	private ApplicationParameters _appParameters;

	protected static boolean _prependSlashToResource = false;

	/**
	 * Application parameters are stored in this file.
	 */
	public final static String WEB_XML_PATH = "/WEB-INF/web.xml";
	public final static String APPLICATION_PARAMETERS_XML_PATH = "/WEB-INF/ralrerix.xml";
	private static boolean _useMicrostratetXML;
	
	/**
	 * Initialize data structures using information from the .properties file.
	 */
    protected static void initFromPropertiesFile() {
    	
        boolean bPropertiesGood = false;

		try {
			// Decides once which file getApplicationParameters reads; later creation of
			// ralrerix.xml has no effect until reinitialized.
			_useMicrostratetXML = FileLoader.getInstance().exists(APPLICATION_PARAMETERS_XML_PATH);
			
			// Load resources
			//
			ResourceBundle bundle = ResourceBundleCache
					.getBundle(bundleName, Locale.getDefault());
			
			// Set only after the bundle is found, so configuration is logged only when the
			// properties file exists.
			bPropertiesGood = true;			

			// Get class names
			//
			uriBuilderClass.setDesiredClassName(bundle);
			hiddenInputBuilderClass.setDesiredClassName(bundle);
			namespaceEncoderClass.setDesiredClassName(bundle);

			// Namespace information
			//
			String key = getStringPropertyValue(bundle, NAMESPACE_KEY, "-1");

			if (getBooleanPropertyValue(bundle, USE_NAMESPACE_IN_COOKIES, false))
				_cookieNamespace.setKey(key);

			if (getBooleanPropertyValue(bundle, USE_NAMESPACE_IN_SESSION, false))
				_sessionNamespace.setKey(key);

			// A missing or malformed capacity is ignored and the previous value is kept.
			try {
				_cookieNamespaceCapacity = Integer.parseInt(bundle
						.getString(COOKIE_NAMESPACE_CAPACITY));
			} catch (Exception intEx) {
			}
			
            // Get names of encrypted request variables
            //
            String requestNames = getStringPropertyValue(bundle, ENCRYPTED_REQUEST_NAMES, null);
            // Names are split on commas and trimmed, so "Server, Port" yields "server" and "port".
            if (StringUtils.isNotEmpty(requestNames))
            {
                StringTokenizer tokens = new StringTokenizer(requestNames, ",");
                int tokenCount = tokens.countTokens();
                for (int i = 0; i < tokenCount; ++i) 
                    _encryptedNameSet.add(tokens.nextToken().trim().toLowerCase(Locale.US));
            }


		} catch (MissingResourceException e) {
			// This exception is fairly common because this file is not required,
			// so suppress message.
		}

		// Load classes
		//
		uriBuilderClass.load();
		hiddenInputBuilderClass.load();
		namespaceEncoderClass.load();

        if (bPropertiesGood && Log.logger.isLoggable(Level.CONFIG)) {
			uriBuilderClass.logConfig();
			hiddenInputBuilderClass.logConfig();
			namespaceEncoderClass.logConfig();
		}
    }

	/**
	 * Returns the specified propertyName from the given bundle, or if not
	 * present then returns the default.
	 * 
	 * @param bundle
	 *            resource bundle to read from
	 * @param propertyName
	 *            name of the property whose value is desired
	 * @param defaultValue
	 *            the value to return if the property is not found
	 * @return the value of the property, or the default if not found
	 */
	private static boolean getBooleanPropertyValue(ResourceBundle bundle,
			String propertyName, boolean defaultValue) {

		// Any non-empty value other than "true" (case-insensitive) gives false, not the default.
		boolean answer = defaultValue;

		try {
			String value = bundle.getString(propertyName);

			if (StringUtils.isNotEmpty(value))
				answer = Boolean.valueOf(value).booleanValue();
		} catch (MissingResourceException e) {
			// suppressed silently (common case)
		}

		return answer;
	}

	/**
	 * Returns the specified propertyName from the given bundle, or if not
	 * present then returns the default.
	 * 
	 * @param bundle
	 *            resource bundle to read from
	 * @param propertyName
	 *            name of the property whose value is desired
	 * @param defaultValue
	 *            the value to return if the property is not found
	 * @return the value of the property, or the default if not found
	 */
	private static String getStringPropertyValue(ResourceBundle bundle,
			String propertyName, String defaultValue) {

		String answer = defaultValue;

		try {
			String value = bundle.getString(propertyName);

			// An empty entry is treated like a missing one and yields the default.
			if (StringUtils.isNotEmpty(value))
				answer = value;
		} catch (MissingResourceException e) {
			// suppressed silently (common case)
		}

		return answer;
	}

	/**
	 * Returns <code>Enumeration</code> of parameter names for this particular java web application deployment descriptor.
	 * This method calls getApplicationParameters().getParameterNames(getControllerName()).
	 * 
	 * @see javax.servlet.ServletConfig#getInitParameterNames()
	 */
	public Enumeration getInitParameterNames() {
		return this.getApplicationParameters().getParameterNames( this.getControllerName() );
	}

	/**
	 * Returns the value of an initialization parameter for this particular java web application deployment descriptor.
	 * This method calls getControllerParameter(name, getControllerName()).
	 * 
	 * @see javax.servlet.ServletConfig#getInitParameter(java.lang.String)
	 */
	public String getInitParameter( String name ) {
		return this.getControllerParameter(name, this.getControllerName());
	}

	/**
	 * Returns  the value of an initialization parameter for the specified controller. 
	 * Controllers are defined in the web.xml under a &lt;servlet&gt; element.
	 * 
	 * This method calls getApplicationParameters().getParameter(name, controller).
	 * 
	 * @param name The name of the parameter.
	 * @param controller The controller where the parameter is defined.
	 */
	public String getControllerParameter( String name, String controller ) {
		return this.getApplicationParameters().getParameter(name, controller);
	}

	/**
	 * Returns the ApplicationParameters that was read from 
	 * WEB-INF/ralrerix.xml if it exists, or else from the 
	 * deployment descriptor, WEB-INF/web.xml.
	 * 
	 * @return the ApplicationParameters.
	 */
	public ApplicationParameters getApplicationParameters() {
		
		// Loaded lazily once per instance; a failed load leaves an empty ApplicationParameters, so
		// later calls never retry.
		if(_appParameters == null) {
			try {
                if (_useMicrostratetXML) {
                    _appParameters = (ApplicationParameters) ConfigurationFilesCache.getConfiguration(
                            APPLICATION_PARAMETERS_XML_PATH, ApplicationParameters.class);
                } else {
                    _appParameters = (ApplicationParameters) ConfigurationFilesCache.getConfiguration(
                            WEB_XML_PATH, ApplicationParameters.class);
                }
			
				setPrependSlashToResourcePreference(_appParameters.getParameter(CONFIG_PREPEND_SLASH_TO_RESOURCE, null));
				
            } catch (CacheException e) {
            	Log.logger.logp(Level.WARNING, CLASSNAME, "getApplicationParameters", "EXCEPTION", e);

				_appParameters = new ApplicationParameters();
            }
		}
		
		return this._appParameters;
	}
	
	/**
	 * An internal method to set the value of _prependSlashToResource if it is provided in 
	 * the application parameters.
	 * 
	 * @param value The prependSlashToResource setting from the application parameters.
	 */
	private static void setPrependSlashToResourcePreference( String value ) {
		// Only "1" or "true" turn the flag on; nothing here ever turns it off again.
		if( "1".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value) ) {
			_prependSlashToResource = true;
		}
	}

	/**
	 * Returns the name of that particular deployment descriptor.
	 * 
	 * @return Name of controller as defined in web.xml under element servlet. 
	 */
	protected abstract String getControllerName();
	
	private static final Object _mutex = new Object();

	/**
	 * Initializes the FileLoader.
	 */
	public void initGlobalObjects() {
		
        // Only the first caller initializes; the FileLoader context serves as the done-flag, so
        // initFromPropertiesFile runs once per FileLoader.
        synchronized(_mutex) {
        	FileLoader loader = FileLoader.getInstance();
        	if(loader.getContainerServicesContext() == null) {
        		loader.init(this);
        		AbstractConfigurableContainerServices.initFromPropertiesFile();
        	}
        }
        FileLoader.getInstance().getRealPath("/WEB-INF/xml/");
	}

	/**
	 * Returns true if this name is the namespace-mangled version of a name.
	 * 
	 * @param name
	 * 				String name, either unmangled, or mangled via namespace
	 * @return true if the name has been namespaced version of some other name,
	 * 				false otherwise
	 */
	protected static boolean isNamespacedName(String name) {
		// Matches the prefix anywhere in the name, not only at the start.
		return name.indexOf(NAMESPACE_PREFIX) != -1;
	}

	/**
	 * Returns the original name given a namespaced version of the name; if the
	 * name has not been namespaced, then it is returned unchanged.
	 * 
	 * @param name
	 *            String name, namespaced or not
	 * @return the unmangled original value if namespaced, or the name unchanged
	 *         if not from namespace.
	 */
	protected static String getRealName(String name) {

		if (isNamespacedName(name)) {
			// Strips prefix length from the start, e.g. "mstrNS_lang" becomes "lang".
			return name.substring(NAMESPACE_PREFIX.length());
		} else
			return name;
	}


	/**
	 * Constructs and returns a new instance of a ParameterBuilder specifically
	 * for the controller's internal use.
	 * @return a new ParameterBuilder object.
	 * @see ParameterBuilder
	 */
	public ParameterBuilder newURIParameterBuilder() {

		ParameterBuilder pb = (ParameterBuilder) uriBuilderClass.newInstance();
		pb.init(this);
		
		return pb;
	}
	
	/**
	 * Constructs and returns a new instance of a ParameterBuilder specifically
	 * for the controller's form input fields. 
	 * @return a new ParameterBuilder object.
	 * @see ParameterBuilder
	 */
	public ParameterBuilder newHiddenInputParameterBuilder() {
		
		ParameterBuilder pb = (ParameterBuilder) hiddenInputBuilderClass.newInstance();
		pb.init(this);
		
		return pb;
	}
	
	/**
	 * Creates and returns a new instance of the NamespaceEncoder implementation
	 * class, to be used by the Web Toolkit to do namespace substitutions.
	 * 
	 * @return new NamespaceEncoder object
	 * @see com.ralrerix.web.platform.ContainerServices#newNamespaceEncoder()
	 */
	public NamespaceEncoder newNamespaceEncoder() {
		
		NamespaceEncoder ne = (NamespaceEncoder) namespaceEncoderClass.newInstance();
		ne.init(this);
		
		return ne;
	}

	/**
	 * Returns true if the ContainerServicesNamespace "ns" indicates that it
	 * should be used (i.e., that namespaces, either session or cookie, should be 
	 * used).
	 * 
	 * @return true if enabled, false if not
	 */
	protected static boolean useNamespace(ContainerServicesNamespace ns) {
		return (ns != null) && (ns.useNamespace());
	}
	
	protected static ContainerServicesNamespace getCookieNamespace() 
	{
		return _cookieNamespace;
	}

	protected int getCookieNamespaceCapacity() 
	{
		return _cookieNamespaceCapacity;
	}

	protected int getSessionNamespaceCapacity() 
	{
		return _sessionNamespaceCapacity;
	}
	
	protected ContainerServicesNamespace getSessionNamespace() 
	{
		return _sessionNamespace;
	}

	/*
	 * Get the value associated with this namespace, if it has been initialized,
	 * or else look in the current request, or failing that, return the
	 * pre-determined default.
	 */
	protected String getNamespaceValue(ContainerServicesNamespace ns) {

		// Order: cached value, then the request parameter named by the key, then the default.
		String namespaceValue = ns.getValue();
		if (StringUtils.isEmpty(namespaceValue)) {

			namespaceValue = getFormAndQueryStrings().getStringValue(ns.getKey());
			if (StringUtils.isEmpty(namespaceValue))
				namespaceValue = ns.getDefaultValue();
		}
		return namespaceValue;
	}
	
    /**
     * Returns a key for encrypting and decrypting values
     */
    private static byte[] getEncryptionKey()
    {
        byte[] key = new byte[8];
        random.nextBytes(key);
        return key;
    }
    
    /**
     * Returns true if the request variable should be encrypted
     */
    public boolean isEncryptedParameter(String name)
    {
        // Names listed in the properties file are always encrypted; the four connection names are
        // encrypted unless includeSessionUrl is "1".
        if(name == null) {
            return false;
        }
        
        boolean result = _encryptedNameSet.contains(name.toLowerCase(Locale.US));
        if(!result) 
        {
            if("server".equalsIgnoreCase(name) 
                    || "project".equalsIgnoreCase(name)
                    || "port".equalsIgnoreCase(name) 
                    || "lb".equalsIgnoreCase(name) ) 
            {
                try 
                {
                    String includeSessionUrl = PreferencesMgr.getInstance().getSysDefaultPreferences().getValue("includeSessionUrl");
                    // If the preference cannot be read, the name stays unencrypted.
                    result = "1".equals(includeSessionUrl) ? result : true;
                }
                catch(Exception e) {}
            }
        }
        return result;
    }

    public boolean isEncryptedByRedirect( String name ) {
        if(name == null) {
            return false;
        }
        
        boolean result = _encryptedNameSet.contains(name.toLowerCase(Locale.US));
        if(!result) 
        {
            if("server".equalsIgnoreCase(name) 
                    || "project".equalsIgnoreCase(name) 
                    || "port".equalsIgnoreCase(name) ) 
            {
                try 
                {
                    // Connection names count as encrypted only when the request carries
                    // encryptedByRedir=true.
                    String encFlag = getFormAndQueryStrings().getStringValue("encryptedByRedir");
                    result = ( encFlag != null && "true".equals(encFlag) ) ? true : result;
                }
                catch(Exception e) {}
            }
        }
        return result;
    }

    public String encrypt(String value) 
    {
        // On failure the input is returned unchanged, so callers cannot tell an encrypted value
        // from a raw one.
        String result = value;
        
        try
        {
            result = CryptoHTML.getInstance().encrypt(ENCRYPTION_KEY, value);
        }
        catch(MSTRUncheckedException e)
        {
            Log.logger.logp(Level.WARNING, CLASSNAME, "encrypt", e.getMessage(), e);
        }
        
        return result;
    }
    
    public String decrypt(String value) 
    {
        String result = value;
        
        try
        {
            result = CryptoHTML.getInstance().decrypt(ENCRYPTION_KEY, value);
        }
        catch(MSTRUncheckedException e)
        {
            Log.logger.logp(Level.WARNING, CLASSNAME, "decrypt", e.getMessage(), e);
        }
        
        return result;
    }

    /**
	 * Creates and returns a new cookie using the default cookie name-space
	 * 
	 * @param name
	 *            the name of the cookie
	 * @param value
	 *            the value of the cookie
	 * @return the newly created cookie
	 * 
	 * @see ContainerServices#newCookie(java.lang.String,
	 *      java.lang.String)
	 */
	public GenericCookie newCookie(String name, String value) {
		return newCookie(name, value, getCookieNamespace());
	}
	
	/**
	 * Creates a new cookie using the name and value and the namespace
	 * provided.
	 * 
	 * @param name
	 *            the name of the cookie
	 * @param value
	 *            the value of the cookie
	 * @param namespace
	 *            the ContainerServicesNamespace to use or null not to use a
	 *            name-space
	 * @return the newly created cookie
	 */
	public GenericCookie newCookie(String name, String value,
			ContainerServicesNamespace namespace) {

		GenericCookie cookie = null;

		if (Log.logger.isLoggable(Level.FINE)) {
			Object[] parameters = { name, value, namespace };
			Log.logger.entering(CLASSNAME, "newCookie", parameters);
		}

		// Now construct an internal cookie
    	if(useNamespace(namespace)) {

		// Starts from an empty stored value so the new value is added to an empty map rather than
		// an existing cookie's.
		cookie = new CookieWrapper(name, "", namespace);
		cookie.setValue(value);

    	}
    	else {
    		cookie = new CookieWrapper(name, value, null);
    	}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASSNAME, "newCookie", cookie);
		}

		return cookie;
	}

	/**
	 * Returns the cookie associated with the name, or null if none exists.
	 * 
	 * @see ContainerServices#getCookie(java.lang.String)
	 */
	public GenericCookie getCookie(String name) {
		return getCookie(name, getCookieNamespace());
	}
	
	/**
	 * Returns the cookie associated with the name in the given namespace, or null if none exists.
	 */
	public GenericCookie getCookie(String name, ContainerServicesNamespace namespace) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASSNAME, "getCookie", name);
		}

		GenericCookie cookie = (GenericCookie) getCookies(namespace).get(name);

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASSNAME, "getCookie", cookie);
		}

		return cookie;
	}
	

	 /*
     * Returns the cookies of the current request for the given namespace,
     * keyed by name.
     */
	protected abstract HashList getCookies(ContainerServicesNamespace namespace);

	protected String getNamespacePrefix() 
	{	
		return NAMESPACE_PREFIX;
	}

	// ============================= INNER CLASSES =============================

	protected class CookieWrapper implements GenericCookie {
		/**
		 * Namespaced cookies keep one value per namespace value in a bounded LRU map, serialized
		 * as a whole into the native cookie value.
		 */
		private static final String INNER_CLASS_NAME = CLASSNAME + "$CookieWrapper";

		private ContainerServicesNamespace _namespace = null;

		// covers values when cookie namespacing is used
		private LRUHashList _cookieValues;
		
		// values under the regular case
		private String _name;
				
		private String _value;
		
		private String  _path;
		private int _maxAge = -1;
		private boolean _isSecure = false;

		public CookieWrapper(String name, String value,
				ContainerServicesNamespace namespace) {

			// Set the namespace before setting the value
			if (namespace != null && namespace.useNamespace()) {

				this._name = name;

				// Extract the previous values from the existing cookie
				this._cookieValues = new LRUHashList(getCookieNamespaceCapacity());

				try {
					// If decoding fails the map stays empty and earlier values are lost.
					this._cookieValues.load(WebURLDecoder.decode(value, "UTF-8"));
				} catch (UnsupportedEncodingException unsupportedExcp) {
					Log.logger
							.logp(
									Level.SEVERE,
									INNER_CLASS_NAME,
									"<init>",
									"Cannot use UTF-8 encoding to decode cookie value ",
									unsupportedExcp);
				}

				this._namespace = namespace;
			} else {
				this._name = name;
				this._value = value;
			}

		}

		public void setMaxAge(int value) {
			 _maxAge = value;
		}

		public String getName() {
			return this._name;
		}

		public String getValue() {
			String answer;
			if (_namespace != null && _namespace.useNamespace()) {
				answer = (String) _cookieValues
						.get(getNamespaceValue(_namespace));
			} else {
				answer = this._value;
			}
			return answer;
		}

		public void setValue(String value) {
			if (_namespace != null && _namespace.useNamespace()) {
				// Keyed by the current namespace value, so each namespace overwrites only its own
				// entry.
				this._cookieValues.put(getNamespaceValue(this._namespace),
						value);

			} else {
				this._value = value;
			}
		}
		public void setPath(String value) {
			 _path = value;
		}
		public String getPath() {
			return this._path;
		}
		public int getMaxAge() {
			return this._maxAge;
		}
		// The following methods are intended for the Web Toolkit's usage.
		// They are not necessarily meant to for external use.

		/**
		 * For internal purposes. Providers of ContainerServices, during
		 * newResponse/Cookie operation, will tap into this method.
		 * 
		 * @see GenericCookie#getNativeName()
		 */
		public String getNativeName() {
			if (useNamespace(this._namespace))
				return NAMESPACE_PREFIX + this._name;
			else
				return this._name;
		}

		/**
		 * For internal purposes. Providers of ContainerServices, during
		 * newResponse/Cookie operation, will tap into this method.
		 * 
		 * @see GenericCookie#getNativeValue()
		 */
		public String getNativeValue() {
			String nativeValue = null;

			if (useNamespace(this._namespace)) {
				try {
					// The whole map is URL-encoded with UTF-8, matching the decoding in the
					// constructor.
					nativeValue = WebURLEncoder.encode(this._cookieValues
							.toString(), "UTF-8");
				} catch (UnsupportedEncodingException unsupportedExcp) {
					Log.logger
							.logp(
									Level.SEVERE,
									INNER_CLASS_NAME,
									"getNativeValue",
									"Cannot use UTF-8 encoding to encode cookie value ",
									unsupportedExcp);
				}
			} else {
				nativeValue = this._value;
			}
			return nativeValue;

		}
		
		public void setSecure(boolean isSecure) {
			this._isSecure = isSecure;
		}

		public boolean isSecure() {
			return _isSecure;
		}
	}

	protected abstract class AbstractContainerStringCollection implements
			ContainerStringCollection {

		protected abstract HashList getStringCollection();

		/**
		 * @see ContainerStringCollection#getStringValueCount(java.lang.String)
		 */
		public int getStringValueCount(String name) {
			// Each name maps to at most one value, so the count is 0 or 1.
			if (getStringCollection().containsKey(name))
				return 1;
			else
				return 0;
		}

		/**
		 * @see ContainerStringCollection#getStringValue(java.lang.String)
		 */
		public String getStringValue(String name) {
			return getStringValue(name, 0);
		}

		/**
		 * @see ContainerStringCollection#getStringValue(java.lang.String,
		 *      int)
		 */
		public String getStringValue(String name, int index) {
			// The index is ignored; non-String entries yield null.
			String value = null;
			Object object = getStringCollection().get(name);
			if (object != null && object instanceof String) {

				value = (String) object;
			}
			return value;
		}

		public String getName(int index) {
			return (String) getStringCollection().getKey(index);
		}

		public int getNameCount() {
			return getStringCollection().getKeyList().size();
		}

	}

	/**
	 * Contains enough information to instantiate a class when necessary, and to
	 * produce meaningful log or error messages. Methods are provided to provide
	 * the hard-coded class names, then to get a property file entry that might
	 * cause replacement of the hard coded name by some other name.
	 * 
	 */
	static class LoadableClass {
		private static final String CLASSNAME = 
			"com.ralrerix.web.platform.AbstractConfigurableContainerServices$LoadableClass";

		/**
		 * Replacement class name specified in a resource bundle
		 */
		private String desiredClassName = null;

		/**
		 * Initial (default) class name
		 */
		private String backupClassName = null;

		/**
		 * The class actually used
		 */
		private Class actualClass = null;

		/**
		 * Name of the resource bundle entry that holds the replacement class name
		 */
		private String bundleEntryName = null;

		/**
		 * Constructor that fails if the backup (or default) class name is
		 * null or empty.
		 * 
		 * @param backupName
		 *            name to use if the bundle entry is missing or fails, and
		 *            should be the name of a class known to exist in the jar
		 * @param propertyName
		 *            name of the resource bundle entry that might have a
		 *            replacement class name
		 */
		LoadableClass(String backupName, String propertyName) {
			super();

			// The backup name is required because load falls back to it when the configured class
			// fails.
			if (backupName == null || backupName.equals(""))
				throw new IllegalArgumentException(
						"Null or empty backup class name");

			this.backupClassName = backupName;
			this.bundleEntryName = propertyName;
		}

		/**
		 * Gets the replacement value from the resource bundle
		 * 
		 * @param bundle
		 */
		public void setDesiredClassName(ResourceBundle bundle) {

			if (bundleEntryName == null || bundleEntryName.equals(""))
				return;

			try {
				this.desiredClassName = bundle.getString(bundleEntryName);
			} catch (MissingResourceException e) {
				Log.logger.logp(Level.INFO, CLASSNAME, "setDesiredClassName",
						"Missing entry '" + bundleEntryName + "' in bundle: "
								+ bundleName);
			}
		}

		/**
		 * Causes the loading of a class that the application class loader can
		 * find, starting with the specified replacement (if any) and trying the
		 * backup if necessary.
		 * 
		 */
		public void load() {

			// If there is a desired classname specified, use it,
			// otherwise, revert to the known backup which is contained in the
			// jar
			if ((this.desiredClassName == null)
					|| (this.desiredClassName.equals("")))
				this.desiredClassName = this.backupClassName;

			try {
				this.actualClass = ReflectionHelper
						.classForName(this.desiredClassName);
			} catch (ClassNotFoundException primaryException) {

				// When the backup itself fails, actualClass stays null and newInstance throws
				// IllegalStateException.
				if (this.desiredClassName.equals(this.backupClassName)) {
					Log.logger.logp(Level.SEVERE, CLASSNAME, "load",
							"Unable to load class: " + this.backupClassName);
				} else {

					Log.logger
							.logp(
									Level.WARNING,
									CLASSNAME,
									"load",
									"Unable to load class '"
											+ this.desiredClassName
											+ "' specified as entry '"
											+ this.bundleEntryName
											+ "' in resource bundle '"
											+ bundleName + ".properties'.");

					// Maybe the other class in classes wasn't a defined class
					// (mis-spelled), so install this!
					try {
						this.actualClass = ReflectionHelper
								.classForName(this.backupClassName);
					} catch (ClassNotFoundException backupException) {
						Log.logger
								.logp(Level.SEVERE, CLASSNAME, "load",
										"Unable to load class: "
												+ this.desiredClassName);
					}
				}
			}

		}

		/**
		 * 
		 * Returns a new instance of the class, cast to an Object.
		 * 
		 * @return new instance
		 */
		public Object newInstance() {

			// Each call creates a new object; the class needs an accessible no-argument
			// constructor.
			if (this.actualClass == null)
				throw new IllegalStateException(
						"Unable to create an instance of a class");

			try {
				return this.actualClass.newInstance();
			} catch (IllegalAccessException illegalExcp) {
				throw new IllegalStateException(
						"Unable to create an instance of a class");
			} catch (InstantiationException instantExcp) {
				throw new IllegalStateException(
						"Unable to create an instance of a class");
			}
		}

		public void logConfig() {
			// Assumes load succeeded; a null actualClass would throw here.
			Log.logger.logp(Level.CONFIG, CLASSNAME, "logConfig", "Using "
					+ this.actualClass.getName() + " for " + bundleEntryName);
		}
	}

	
}
