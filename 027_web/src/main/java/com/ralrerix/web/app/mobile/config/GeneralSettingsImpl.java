/*
 * Holds 50 general mobile settings, each wrapped in an integer, boolean or string setting object
 * that starts from one of the class's default constants. The settings get their values in two
 * ways: the copy constructor (through getCopy) takes them from another instance, and loadFromXML
 * pushes an inner SAX handler that passes each recognised child element to the setting of the same
 * name. getBlockRepresentation writes every setting into one Block under a short key, and each key
 * is the same string as the XML element name read by the handler. Adding a setting means changing
 * six places together: its constant, its field, both constructors, the block key and the handler
 * branch.
 */
package com.ralrerix.web.app.mobile.config;

import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.blocks.Block;

import org.xml.sax.SAXException;

//general
class GeneralSettingsImpl
{
	/**
	 * Each DEFAULT_ constant from here to the end of the list is the starting value for exactly
	 * one setting field in the no-argument constructor. There are 50 of them, one per field.
	 */
	private static final int DEFAULT_APPLICATION_THEME_COLOR = 1;
	
	private static final int DEFAULT_MEMORY_LIMIT = 250;
	
	private static final int DEFAULT_NETWORK_TIMEOUT = 60;
	
	private static final int DEFAULT_MAX_CANVAS_TO_SCREEN_RATIO = 25;
	private static final int DEFAULT_LOGGING_LEVEL = 12;
	private static final int DEFAULT_MAX_LOG_SIZE = 50;
	private static final boolean DEFAULT_ALLOW_USERS_TO_ACCESS_SETTINGS = true;
	/**
	 * The public defaults can be read from outside the class, and the private ones only here.
	 * Changing a value changes what a freshly built instance holds before any XML is loaded.
	 */
	public static final boolean DEFAULT_CACHE_FOLDERS = true;
	public static final int DEFAULT_MAX_COLS_IN_GRID = 100;
	private static final int DEFAULT_CACHE_PRE_LOAD_MODE = 2;
	private static final int DEFAULT_CACHE_CLEAR_MODE = 1;
	/**
	 * Two integer defaults are -1 (this one and DEFAULT_AUTOUPDATE_CONFIGURATION_TIME). Any code
	 * that reads these settings has to accept a negative value as a normal starting state.
	 */
	private static final int DEFAULT_PASSWORD_EXPIRATION_TIME = -1;
	private static final int DEFAULT_VALIDATE_DEVICE_CACHE_TIME = 600;
	private static final int DEFAULT_CACHE_REALTIME_DATA = 0;
	private static final boolean DEFAULT_DISABLE_UNAVAILABLE_LINKS = true;
	private static final int DEFAULT_CHECK_FOR_NEW_SUBSCRIPTION_TIME = 600;
	private static final int DEFAULT_ENABLE_PUSH_NOTIFICATION = 2;
	private static final int DEFAULT_REAUTH_AFTER_RESUMING_TIME = 5;
	private static final boolean DEFAULT_EMAIL_SCREEN = true;
	private static final boolean DEFAULT_DISABLE_BUILDIN_PDF_VIEWER = false;
	private static final boolean DEFAULT_ALLOW_OPEN_PDF = true;
	private static final boolean DEFAULT_FULL_SCREEN = true;
	private static final int DEFAULT_ACCEPTABLE_NETWORK_RESPONSE_TIME = 2;
	private static final boolean DEFAULT_IGNORE_PRIVILEGES_ERROR = false;

	public static final boolean DEFAULT_USE_CERTIFICATE_SERVER = false;
	/**
	 * The certificate server and learn-more link defaults are empty strings. They are paired with
	 * boolean flags (use certificate server, show learn more link) that have their own defaults.
	 */
	public static final String DEFAULT_CERTIFICATE_SERVER = "";

	public static final boolean DEFAULT_DATA_WIPE = false;
	public static final int DEFAULT_AUTOUPDATE_CONFIGURATION_TIME = -1;
	public static final boolean DEFAULT_ALLOW_USER_MODIFY_CACHE = true;
	public static final boolean DEFAULT_ALLOW_USER_MODIFY_LOGGING = true;
	public static final boolean DEFAULT_ALLOW_USER_ENABLE_DIAGNOSTIC = true;
	public static final boolean DEFAULT_NEVER_PERSIST_CREDENTIALS = false;
	public static final boolean DEFAULT_SHOW_LEARN_MORE_LINK = true;
	public static final String DEFAULT_LEARN_MORE_LINK = "";
	public static final boolean DEFAULT_USE_IPHONE5_FULL_SCREEN = true;
	public static final boolean DEFAULT_MONITOR_NETWORK_STATUS = true;
	public static final boolean DEFAULT_SHOW_CACHED_LOGIN = false;
	public static final boolean DEFAULT_EXTERNAL_OPEN_KEYNOTE = false;
	public static final boolean DEFAULT_ALLOW_LOGOUT = false;
	public static final boolean DEFAULT_CLEAR_CACHE_ON_LOGOUT = false;
	
	/**
	 * The DPC group of defaults feeds ten settings whose names begin with _dpc. They are written
	 * under block keys that begin with "d" and read from XML elements with the same names.
	 */
	private static final int DEFAULT_DPC_MAX_ATTEMPTS = 10;
	private static final int DEFAULT_DPC_CHAR_NUM = 4;
	private static final int DEFAULT_DPC_DELAY = 0;
	private static final int DEFAULT_DPC_BACKGROUND_WAITING_TIME = 300;
	private static final boolean DEFAULT_DPC_TEST_MODE = true;
	private static final boolean DEFAULT_DPC_REQUIRE_AFTER_LOCKING_DEVICE = false;
	private static final boolean DEFAULT_DPC_REQUIRE_NUM = false;
	private static final boolean DEFAULT_DPC_REQUIRE_SPECIAL_CHAR = false;
	private static final boolean DEFAULT_DPC_REQUIRE_CAPITAL_LETTER = false;
	public static final boolean DEFAULT_HARDWARE_ACCELERATED = false;
	

	
	/**
	 * All setting fields are final, so each one has to be assigned exactly once in each
	 * constructor, or the class will not compile. The objects they hold can still change, for
	 * example through setValue or loadFromXML.
	 */
	private final IntegerSettingImpl _applicationThemeColor;
    private final IntegerSettingImpl _memoryLimit;
	private final IntegerSettingImpl _networkTimeout;
	private final IntegerSettingImpl _canvasToScreenRatio;
	private final IntegerSettingImpl _loggingLevel;
	private final IntegerSettingImpl _maxLogSize;
	private final BooleanSettingImpl _allowUsersToAccessSettings;
	private final BooleanSettingImpl _allowUsersModifyCache;
	private final BooleanSettingImpl _allowUsersModifyLogging;
	private final BooleanSettingImpl _allowUsersEnableDiagnostic;
	private final BooleanSettingImpl _cacheFolders;
	private final IntegerSettingImpl _maxColsInGrid;
    private final IntegerSettingImpl _cachePreLoadMode;
    private final IntegerSettingImpl _cacheClearMode;
	private final IntegerSettingImpl _passwordExpirationTime;
	private final IntegerSettingImpl _autoUpdateConfigTime;
	private final IntegerSettingImpl _validateDeviceCacheTime;
	private final IntegerSettingImpl _cacheRealtimeData;
	private final BooleanSettingImpl _disableUnavailableLinks;
	private final IntegerSettingImpl _checkForNewSubscriptionTime;
	private final IntegerSettingImpl _enablePushNotification;
	private final IntegerSettingImpl _reAuthAfterResumingTime;
	private final BooleanSettingImpl _emailScreen;
	private final BooleanSettingImpl _disable_buildin_pdf_viewer;
	private final BooleanSettingImpl _allowOpenPDF;	
	private final BooleanSettingImpl _fullScreen;
	private final IntegerSettingImpl _acceptableNetworkResponseTime;
	private final BooleanSettingImpl _useCertificateServer;
	private final StringSettingImpl _certificateServer;
	private final BooleanSettingImpl _dataWipe;
	private final  BooleanSettingImpl _ignorePrivilegeError;
	private final BooleanSettingImpl _neverPersistCredentials;
	private final BooleanSettingImpl _showLearnMoreLink;
	private final StringSettingImpl _learnMoreLink;
	private final BooleanSettingImpl _useIPhone5FullScreen;
	private final BooleanSettingImpl _monitorNetworkStatus;
	private final BooleanSettingImpl _showCachedLogin;
	private final BooleanSettingImpl _useExternalAppToOpenKeynote;
	private final BooleanSettingImpl _allowLogout;
	private final BooleanSettingImpl _clearCacheOnLogout;
	private final IntegerSettingImpl _dpcMaxAttempts;
	private final IntegerSettingImpl _dpcCharNum;
	private final IntegerSettingImpl _dpcDelay;
	private final IntegerSettingImpl _dpcBackgroundWaitingTime;
	private final BooleanSettingImpl _dpcTestMode;
	private final BooleanSettingImpl _dpcRequireAfterLockingDevice;
	private final BooleanSettingImpl _dpcRequireNum;
	private final BooleanSettingImpl _dpcRequireSpecialChar;
	private final BooleanSettingImpl _dpcRequireCapitalChar;
	private final BooleanSettingImpl _useHardwareAccelerated;
	
    /**
     * Builds an instance where every setting holds its DEFAULT_ constant. This is the state before
     * any XML or copy source is applied.
     */
    GeneralSettingsImpl()
    {
    	_applicationThemeColor = new IntegerSettingImpl(DEFAULT_APPLICATION_THEME_COLOR);
        _memoryLimit = new IntegerSettingImpl(DEFAULT_MEMORY_LIMIT);
    	_networkTimeout = new IntegerSettingImpl(DEFAULT_NETWORK_TIMEOUT);
		_canvasToScreenRatio = new IntegerSettingImpl(DEFAULT_MAX_CANVAS_TO_SCREEN_RATIO);
    	_loggingLevel = new IntegerSettingImpl(DEFAULT_LOGGING_LEVEL);
		_maxLogSize = new IntegerSettingImpl(DEFAULT_MAX_LOG_SIZE);
		_allowUsersToAccessSettings = new BooleanSettingImpl(DEFAULT_ALLOW_USERS_TO_ACCESS_SETTINGS);
		_cacheFolders = new BooleanSettingImpl(DEFAULT_CACHE_FOLDERS);
		_maxColsInGrid = new IntegerSettingImpl(DEFAULT_MAX_COLS_IN_GRID);
		_cachePreLoadMode = new IntegerSettingImpl(DEFAULT_CACHE_PRE_LOAD_MODE);
		_cacheClearMode = new IntegerSettingImpl(DEFAULT_CACHE_CLEAR_MODE);
		_passwordExpirationTime = new IntegerSettingImpl(DEFAULT_PASSWORD_EXPIRATION_TIME);
		_autoUpdateConfigTime = new IntegerSettingImpl(DEFAULT_AUTOUPDATE_CONFIGURATION_TIME);
		_validateDeviceCacheTime = new IntegerSettingImpl(DEFAULT_VALIDATE_DEVICE_CACHE_TIME);
		_cacheRealtimeData = new IntegerSettingImpl(DEFAULT_CACHE_REALTIME_DATA);
		_disableUnavailableLinks = new BooleanSettingImpl(DEFAULT_DISABLE_UNAVAILABLE_LINKS);
		_checkForNewSubscriptionTime = new IntegerSettingImpl(DEFAULT_CHECK_FOR_NEW_SUBSCRIPTION_TIME);
		_enablePushNotification = new IntegerSettingImpl(DEFAULT_ENABLE_PUSH_NOTIFICATION);
		_reAuthAfterResumingTime = new IntegerSettingImpl(DEFAULT_REAUTH_AFTER_RESUMING_TIME);
		_emailScreen = new BooleanSettingImpl(DEFAULT_EMAIL_SCREEN);
		_disable_buildin_pdf_viewer = new BooleanSettingImpl(DEFAULT_DISABLE_BUILDIN_PDF_VIEWER);
		_allowOpenPDF = new BooleanSettingImpl(DEFAULT_ALLOW_OPEN_PDF);
		_fullScreen = new BooleanSettingImpl(DEFAULT_FULL_SCREEN);
		_acceptableNetworkResponseTime = new IntegerSettingImpl(DEFAULT_ACCEPTABLE_NETWORK_RESPONSE_TIME);		
		_useCertificateServer = new BooleanSettingImpl(DEFAULT_USE_CERTIFICATE_SERVER);
		_certificateServer = new StringSettingImpl(DEFAULT_CERTIFICATE_SERVER);
		_dataWipe = new BooleanSettingImpl(DEFAULT_DATA_WIPE);
		_ignorePrivilegeError = new BooleanSettingImpl(DEFAULT_IGNORE_PRIVILEGES_ERROR);
		_allowUsersModifyCache = new BooleanSettingImpl(DEFAULT_ALLOW_USER_MODIFY_CACHE);
		_allowUsersModifyLogging = new BooleanSettingImpl(DEFAULT_ALLOW_USER_MODIFY_LOGGING);
		_allowUsersEnableDiagnostic = new BooleanSettingImpl(DEFAULT_ALLOW_USER_ENABLE_DIAGNOSTIC);
		_neverPersistCredentials = new BooleanSettingImpl(DEFAULT_NEVER_PERSIST_CREDENTIALS);
		_showLearnMoreLink = new BooleanSettingImpl(DEFAULT_SHOW_LEARN_MORE_LINK);
		_learnMoreLink = new StringSettingImpl(DEFAULT_LEARN_MORE_LINK);
		_useIPhone5FullScreen = new BooleanSettingImpl(DEFAULT_USE_IPHONE5_FULL_SCREEN);
		_monitorNetworkStatus = new BooleanSettingImpl(DEFAULT_MONITOR_NETWORK_STATUS);
		_showCachedLogin = new BooleanSettingImpl(DEFAULT_SHOW_CACHED_LOGIN);
		_useExternalAppToOpenKeynote = new BooleanSettingImpl(DEFAULT_EXTERNAL_OPEN_KEYNOTE);
		_allowLogout = new BooleanSettingImpl(DEFAULT_ALLOW_LOGOUT);
		_clearCacheOnLogout = new BooleanSettingImpl(DEFAULT_CLEAR_CACHE_ON_LOGOUT);
		_dpcMaxAttempts = new IntegerSettingImpl(DEFAULT_DPC_MAX_ATTEMPTS);
		_dpcCharNum = new IntegerSettingImpl(DEFAULT_DPC_CHAR_NUM);
		_dpcDelay = new IntegerSettingImpl(DEFAULT_DPC_DELAY);
		_dpcBackgroundWaitingTime = new IntegerSettingImpl(DEFAULT_DPC_BACKGROUND_WAITING_TIME);
		_dpcTestMode = new BooleanSettingImpl(DEFAULT_DPC_TEST_MODE);
		_dpcRequireAfterLockingDevice = new BooleanSettingImpl(DEFAULT_DPC_REQUIRE_AFTER_LOCKING_DEVICE);
		_dpcRequireNum = new BooleanSettingImpl(DEFAULT_DPC_REQUIRE_NUM);
		_dpcRequireSpecialChar = new BooleanSettingImpl(DEFAULT_DPC_REQUIRE_SPECIAL_CHAR);
		_dpcRequireCapitalChar = new BooleanSettingImpl(DEFAULT_DPC_REQUIRE_CAPITAL_LETTER);
		// The field list, this constructor, the copy constructor, getBlockRepresentation and the
		// handler must all name the same 50 settings. A setting missing from the block or the
		// handler would keep its default silently.
		_useHardwareAccelerated = new BooleanSettingImpl(DEFAULT_HARDWARE_ACCELERATED);
    }

    /**
     * Copy constructor, reached through getCopy. It fills each field with whatever getCopy()
     * returns on the matching field of src, so src must not be null.
     */
    protected GeneralSettingsImpl(GeneralSettingsImpl src)
    {
    	// The assignments are independent of each other, so their order does not matter. Each one
    	// must name the same field on both sides, or a setting would take the value of a different
    	// one.
    	_applicationThemeColor = src._applicationThemeColor.getCopy();
    	_memoryLimit = src._memoryLimit.getCopy();
    	_networkTimeout = src._networkTimeout.getCopy();
    	_canvasToScreenRatio = src._canvasToScreenRatio.getCopy();
        _loggingLevel = src._loggingLevel.getCopy();
    	_maxLogSize = src._maxLogSize.getCopy();
    	_allowUsersToAccessSettings = src._allowUsersToAccessSettings.getCopy();
    	_cacheFolders = src._cacheFolders.getCopy();
    	_maxColsInGrid = src._maxColsInGrid.getCopy();
    	_cachePreLoadMode = src._cachePreLoadMode.getCopy();
    	_cacheClearMode = src._cacheClearMode.getCopy();
    	_passwordExpirationTime = src._passwordExpirationTime.getCopy();
    	_autoUpdateConfigTime = src._autoUpdateConfigTime.getCopy();
		_validateDeviceCacheTime = src._validateDeviceCacheTime.getCopy();
		_cacheRealtimeData = src._cacheRealtimeData.getCopy();
		_disableUnavailableLinks = src._disableUnavailableLinks.getCopy();
		_checkForNewSubscriptionTime = src._checkForNewSubscriptionTime.getCopy();
		_enablePushNotification = src._enablePushNotification.getCopy();
		_reAuthAfterResumingTime = src._reAuthAfterResumingTime.getCopy();
		_emailScreen = src._emailScreen.getCopy();
		_disable_buildin_pdf_viewer = src._disable_buildin_pdf_viewer.getCopy();
		_allowOpenPDF = src._allowOpenPDF.getCopy();
		_fullScreen = src._fullScreen.getCopy();
		_acceptableNetworkResponseTime = src._acceptableNetworkResponseTime.getCopy();
		_useCertificateServer = src._useCertificateServer.getCopy();
		_certificateServer = src._certificateServer.getCopy();
		_dataWipe = src._dataWipe.getCopy();
		_ignorePrivilegeError = src._ignorePrivilegeError.getCopy();
		_allowUsersModifyCache = src._allowUsersModifyCache.getCopy();
		_allowUsersModifyLogging = src._allowUsersModifyLogging.getCopy();
		_allowUsersEnableDiagnostic = src._allowUsersEnableDiagnostic.getCopy();
		_neverPersistCredentials = src._neverPersistCredentials.getCopy();
		_showLearnMoreLink = src._showLearnMoreLink.getCopy();
		_learnMoreLink = src._learnMoreLink.getCopy();
		_useIPhone5FullScreen = src._useIPhone5FullScreen.getCopy();
		_monitorNetworkStatus = src._monitorNetworkStatus.getCopy();
		_showCachedLogin = src._showCachedLogin.getCopy();
		_useExternalAppToOpenKeynote = src._useExternalAppToOpenKeynote.getCopy();
		_allowLogout = src._allowLogout.getCopy();
		_clearCacheOnLogout = src._clearCacheOnLogout.getCopy();
		_dpcMaxAttempts = src._dpcMaxAttempts.getCopy();
		_dpcCharNum = src._dpcCharNum.getCopy();
		_dpcDelay = src._dpcDelay.getCopy();
		_dpcBackgroundWaitingTime = src._dpcBackgroundWaitingTime.getCopy();
		_dpcTestMode = src._dpcTestMode.getCopy();
		_dpcRequireAfterLockingDevice = src._dpcRequireAfterLockingDevice.getCopy();
		_dpcRequireNum = src._dpcRequireNum.getCopy();
		_dpcRequireSpecialChar = src._dpcRequireSpecialChar.getCopy();
		_dpcRequireCapitalChar = src._dpcRequireCapitalChar.getCopy();
		// After this line every final field is assigned, which the compiler checks.
		_useHardwareAccelerated = src._useHardwareAccelerated.getCopy();
    }

	/**
	 * Returns a new GeneralSettingsImpl built by the copy constructor from this instance. Later
	 * changes to the copy's fields themselves do not reassign this instance's fields.
	 */
	GeneralSettingsImpl getCopy()
	{
		return new GeneralSettingsImpl(this);
	}

	/**
	 * Returns the stored setting object itself, not a copy. Changing it through the returned
	 * reference changes this instance's max-columns-in-grid setting.
	 */
	IntegerSettingImpl getMaxColsInGrid()
	{
		return _maxColsInGrid;
	}

	/**
	 * Like the other accessors, this hands out the live field. Callers share state with this
	 * instance.
	 */
	BooleanSettingImpl getUseCertificateServer()
	{
		return _useCertificateServer;
	}
	
	/**
	 * Returns the certificate server string setting. Together with getUseCertificateServer, it
	 * gives outside code the pair of settings that govern the certificate server.
	 */
	StringSettingImpl getCertificateServer()
	{
		return _certificateServer;
	}

	/**
	 * Returns the live setting for the auto-update configuration time, which starts at -1
	 * (DEFAULT_AUTOUPDATE_CONFIGURATION_TIME).
	 */
	IntegerSettingImpl getAutoUpdateConfigTime()
	{
		return _autoUpdateConfigTime;
	}
	
	
	/**
	 * Entry point for reading these settings from XML. The localName and attributes parameters are
	 * not used here; only the parser is.
	 */
	void loadFromXML(SAXSupport parser, String localName, AttributesXt attributes) throws SAXException {
		// getHandler resets the settings before building the handler. Calling loadFromXML
		// therefore always sets the application theme color to -1 first.
		final GeneralSettingsHandler handler = getHandler();
		
		// Pushing the handler makes the parser send the following SAX events to
		// GeneralSettingsHandler. Parsing of the settings happens later, during those callbacks,
		// not inside this method.
		parser.pushContentHandler(handler);
	}
	
	/**
	 * Builds one Block from the context's block factory and attaches every setting's own block
	 * under a short key. The keys match the XML element names the handler accepts, so "nt" holds
	 * the network timeout here and is also read from an <nt> element.
	 */
	Block getBlockRepresentation(BlockGenerationContext context)
	{
		// The new block comes from context.getBlockFactory(), so the context and its factory must
		// be available when this method is called.
		Block block = context.getBlockFactory().newBlock();
		// Every property is set with the type name "Block", and its value is the setting's own
		// getBlockRepresentation(context) result. This makes the result a nested structure with
		// one child block per setting.
		block.setOrCreateProperty("atc", "Block", _applicationThemeColor.getBlockRepresentation(context));
		block.setOrCreateProperty("ml", "Block", _memoryLimit.getBlockRepresentation(context));
		block.setOrCreateProperty("nt", "Block", _networkTimeout.getBlockRepresentation(context));
		// The canvas-to-screen ratio is placed fourth here but is matched late in the handler.
		// Order differs between the two lists, but the key "mcs" is the same in both, so pairing
		// them by key is what matters.
		block.setOrCreateProperty("mcs", "Block", _canvasToScreenRatio.getBlockRepresentation(context));
		block.setOrCreateProperty("ll", "Block", _loggingLevel.getBlockRepresentation(context));
		block.setOrCreateProperty("mls", "Block", _maxLogSize.getBlockRepresentation(context));
		block.setOrCreateProperty("uas", "Block", _allowUsersToAccessSettings.getBlockRepresentation(context));
		block.setOrCreateProperty("usc", "Block", _allowUsersModifyCache.getBlockRepresentation(context));
		block.setOrCreateProperty("usl", "Block", _allowUsersModifyLogging.getBlockRepresentation(context));
		block.setOrCreateProperty("usd", "Block", _allowUsersEnableDiagnostic.getBlockRepresentation(context));
		block.setOrCreateProperty("fc", "Block", _cacheFolders.getBlockRepresentation(context));
		block.setOrCreateProperty("mgc", "Block", _maxColsInGrid.getBlockRepresentation(context));
		block.setOrCreateProperty("plc", "Block", _cachePreLoadMode.getBlockRepresentation(context));
		block.setOrCreateProperty("cc", "Block", _cacheClearMode.getBlockRepresentation(context));
		block.setOrCreateProperty("pe", "Block", _passwordExpirationTime.getBlockRepresentation(context));
		block.setOrCreateProperty("uptc", "Block", _autoUpdateConfigTime.getBlockRepresentation(context));
		block.setOrCreateProperty("cvi", "Block", _validateDeviceCacheTime.getBlockRepresentation(context));
		block.setOrCreateProperty("crd", "Block", _cacheRealtimeData.getBlockRepresentation(context));
		block.setOrCreateProperty("dul", "Block", _disableUnavailableLinks.getBlockRepresentation(context));
		block.setOrCreateProperty("sci", "Block", _checkForNewSubscriptionTime.getBlockRepresentation(context));
		block.setOrCreateProperty("pn", "Block", _enablePushNotification.getBlockRepresentation(context));
		block.setOrCreateProperty("rar", "Block", _reAuthAfterResumingTime.getBlockRepresentation(context));
		block.setOrCreateProperty("es", "Block", _emailScreen.getBlockRepresentation(context));
		block.setOrCreateProperty("dbpv", "Block", _disable_buildin_pdf_viewer.getBlockRepresentation(context));
		block.setOrCreateProperty("eopdf", "Block", _allowOpenPDF.getBlockRepresentation(context));
		block.setOrCreateProperty("efs", "Block", _fullScreen.getBlockRepresentation(context));
		block.setOrCreateProperty("art", "Block", _acceptableNetworkResponseTime.getBlockRepresentation(context));
		block.setOrCreateProperty("ucs", "Block", _useCertificateServer.getBlockRepresentation(context));
		block.setOrCreateProperty("cs", "Block", _certificateServer.getBlockRepresentation(context));
		block.setOrCreateProperty("dw", "Block", _dataWipe.getBlockRepresentation(context));
		block.setOrCreateProperty("ipe", "Block", _ignorePrivilegeError.getBlockRepresentation(context));
		block.setOrCreateProperty("npc", "Block", _neverPersistCredentials.getBlockRepresentation(context));
		block.setOrCreateProperty("slml", "Block", _showLearnMoreLink.getBlockRepresentation(context));
		block.setOrCreateProperty("lml", "Block", _learnMoreLink.getBlockRepresentation(context));
		block.setOrCreateProperty("uifs", "Block", _useIPhone5FullScreen.getBlockRepresentation(context));
		block.setOrCreateProperty("mns", "Block", _monitorNetworkStatus.getBlockRepresentation(context));
		block.setOrCreateProperty("scl", "Block", _showCachedLogin.getBlockRepresentation(context));
		block.setOrCreateProperty("eaok", "Block", _useExternalAppToOpenKeynote.getBlockRepresentation(context));
		block.setOrCreateProperty("aul", "Block", _allowLogout.getBlockRepresentation(context));
		block.setOrCreateProperty("ccl", "Block", _clearCacheOnLogout.getBlockRepresentation(context));
		block.setOrCreateProperty("dmatp", "Block", _dpcMaxAttempts.getBlockRepresentation(context));
		block.setOrCreateProperty("dcn", "Block", _dpcCharNum.getBlockRepresentation(context));
		block.setOrCreateProperty("dd", "Block", _dpcDelay.getBlockRepresentation(context));
		block.setOrCreateProperty("dbwt", "Block", _dpcBackgroundWaitingTime.getBlockRepresentation(context));
		block.setOrCreateProperty("dtm", "Block", _dpcTestMode.getBlockRepresentation(context));
		block.setOrCreateProperty("drld", "Block", _dpcRequireAfterLockingDevice.getBlockRepresentation(context));
		block.setOrCreateProperty("drn", "Block", _dpcRequireNum.getBlockRepresentation(context));
		block.setOrCreateProperty("drsc", "Block", _dpcRequireSpecialChar.getBlockRepresentation(context));
		block.setOrCreateProperty("drcl", "Block", _dpcRequireCapitalChar.getBlockRepresentation(context));
		// This is the 50th property, which matches the 50 fields. A new setting needs its own
		// unique key here, since reusing a key would replace an earlier property.
		block.setOrCreateProperty("hwa", "Block", _useHardwareAccelerated.getBlockRepresentation(context));
		
		// The caller gets the complete block, filled from the current values of all settings at
		// this moment.
		return block;
	}

	/**
	 * Reset run before each XML load. Only the application theme color is changed, to -1. Every
	 * other setting keeps its current value, whether that is its default, a copied value or a
	 * value from an earlier load.
	 */
	protected void resetSettings()
	{
		// If the XML then has no "atc" element, the theme color stays -1 and not
		// DEFAULT_APPLICATION_THEME_COLOR (1). If "atc" is present, its loadFromXML result
		// replaces the -1.
		_applicationThemeColor.setValue(-1);
	}
	
    /**
     * Resets first and then creates the handler. The reset must come before parsing starts, or it
     * would overwrite a theme color that had just been loaded.
     */
    protected GeneralSettingsHandler getHandler()
    {
    	resetSettings();
		// GeneralSettingsHandler is a non-static inner class. The handler created here writes into
		// this instance's fields, not into a copy.
		return new GeneralSettingsHandler();
    }
	
	/**
	 * SAX content handler for the general settings element. It relies on the depth and parser
	 * fields it inherits from AbstractHandler.
	 */
	protected class GeneralSettingsHandler extends AbstractHandler {
		
		/**
		 * Dispatches on the element's local name to the setting with the same name. The setting's
		 * loadFromXML gets the same parser, name and attributes, and the handler itself stores
		 * nothing.
		 */
		protected void doStartElement(String uri, String localName, String qName, AttributesXt attributes) throws Exception {
			
			// Elements are dispatched only when the inherited depth is 1. At any other depth, this
			// method does nothing for the element.
			if( depth == 1 )
			{
				// Names are compared with equals on localName, so matching is exact and
				// case-sensitive. The names are all different, so at most one branch runs, and the
				// order of branches only changes how many comparisons are made. A local name with
				// no branch is skipped, and the setting keeps its value.
				if( localName.equals("atc") )//application theme color
				{
					// For example, an "atc" element at depth 1 reaches this line and hands its
					// attributes to the theme-color setting. This replaces the -1 that
					// resetSettings stored.
					_applicationThemeColor.loadFromXML(parser, localName, attributes);
				}
			    else if( localName.equals("ml") )//memory limit
                {
			        _memoryLimit.loadFromXML(parser, localName, attributes);
                }
				else if( localName.equals("nt") )//network timeout
				{
					_networkTimeout.loadFromXML(parser, localName, attributes);
				}
				else if( localName.equals("ll") )//log level
				{
					_loggingLevel.loadFromXML(parser, localName, attributes);
				}
				else if( localName.equals("mls") )//max log size
				{
					_maxLogSize.loadFromXML(parser, localName, attributes);
				}
				else if( localName.equals("uas") )//allow users to access settings
				{
					_allowUsersToAccessSettings.loadFromXML(parser, localName, attributes);
				}
				else if (localName.equals("usc")) // Allow users to modify setting in the box - "Cache Reports" 
				{
					_allowUsersModifyCache.loadFromXML(parser, localName, attributes);
				}
				else if (localName.equals("usl")) //// Allow users to modify setting in the box - "Generate logs" and "Allow users to change log level" 
				{
					_allowUsersModifyLogging.loadFromXML(parser, localName, attributes);
				}
				else if (localName.equals("usd")) // Allow users to modify setting in the box - "Diagnostics Feature" 
				{
					_allowUsersEnableDiagnostic.loadFromXML(parser, localName, attributes);
				}
				else if( localName.equals("fc") )//folder caching
				{
					_cacheFolders.loadFromXML(parser, localName, attributes);
				}
				
				else if( localName.equals("mgc"))//max no. of columns in grid
				{
					// Each branch passes the parser on to the setting. That setting's loadFromXML
					// may register its own handler in the same way this class's loadFromXML does.
					_maxColsInGrid.loadFromXML(parser, localName, attributes);
				}
				else if( localName.equals("plc"))//preload mode
				{
					_cachePreLoadMode.loadFromXML(parser, localName, attributes);
				}
				else if( localName.equals("cc"))//cache clear mode
				{
					_cacheClearMode.loadFromXML(parser, localName, attributes);
				}
				else if( localName.equals("pe"))//password expiration
				{
					_passwordExpirationTime.loadFromXML(parser, localName, attributes);
				}
				else if( localName.equals("uptc"))//update client configuration
				{
					// The "uptc" element feeds the setting that is also exposed through
					// getAutoUpdateConfigTime. A value loaded here is visible to any caller that
					// already holds that object.
					_autoUpdateConfigTime.loadFromXML(parser, localName, attributes);
				}
				else if(localName.equals("cvi"))//cache validate interval
				{
					_validateDeviceCacheTime.loadFromXML(parser, localName, attributes);
				}
				else if(localName.equals("crd"))//cache realtime data
				{
					_cacheRealtimeData.loadFromXML(parser, localName, attributes);
				}
				else if(localName.equals("dul"))//disable unavailable links
				{
					_disableUnavailableLinks.loadFromXML(parser, localName, attributes);
				}
				else if(localName.equals("sci"))//check for new subscription interval
				{
					_checkForNewSubscriptionTime.loadFromXML(parser, localName, attributes);
				}
				else if(localName.equals("pn"))//enable push notification
				{
					_enablePushNotification.loadFromXML(parser, localName, attributes);
				}
				else if(localName.equals("rar"))//re-auth after resuming
				{
					_reAuthAfterResumingTime.loadFromXML(parser, localName, attributes);
				}
				else if(localName.equals("es"))//email screen
				{
					_emailScreen.loadFromXML(parser, localName, attributes);
				}
				else if(localName.equals("dbpv"))//disable built-in PDF viewer
				{
					_disable_buildin_pdf_viewer.loadFromXML(parser, localName, attributes);		
				}
				else if(localName.equals("eopdf"))//allow open Pdf
				{
					_allowOpenPDF.loadFromXML(parser, localName, attributes);		
				}
				else if(localName.equals("efs"))//full screen
				{
					_fullScreen.loadFromXML(parser, localName, attributes);		
				}	
				else if(localName.equals("art"))//acceptable response time
				{
					_acceptableNetworkResponseTime.loadFromXML(parser, localName, attributes);		
				}
				else if(localName.equals("ucs"))//use certificate server
				{
					_useCertificateServer.loadFromXML(parser, localName, attributes);		
				}
				else if(localName.equals("cs"))//certificate server
				{
					// The "cs" element is a string setting. It is read separately from the "ucs"
					// boolean, so either can appear without the other, and a missing one keeps its
					// value.
					_certificateServer.loadFromXML(parser, localName, attributes);		
				}
				else if(localName.equals("dw"))//data wipe
				{
					_dataWipe.loadFromXML(parser, localName, attributes);		
				}
				else if(localName.equals("ipe"))//ignore Privilege Error
				{
					_ignorePrivilegeError.loadFromXML(parser, localName, attributes);		
				}
				else if(localName.equals("mcs"))//max canvas to screen ratio
				{
					// The "mcs" branch sits here rather than beside the other memory and network
					// settings. Since every name is distinct, moving it would not change
					// behaviour.
					_canvasToScreenRatio.loadFromXML(parser, localName, attributes);		
				}
				else if(localName.equals("npc"))//never save password
				{
					_neverPersistCredentials.loadFromXML(parser, localName, attributes);		
				}
				else if(localName.equals("slml"))//show learn more link
				{
					_showLearnMoreLink.loadFromXML(parser, localName, attributes);		
				}
				else if(localName.equals("lml"))//learn more link
				{
					_learnMoreLink.loadFromXML(parser, localName, attributes);		
				}
				else if(localName.equals("uifs"))//use iphone 5 full screen
				{
					_useIPhone5FullScreen.loadFromXML(parser, localName, attributes);		
				}
				else if(localName.equals("mns"))//monitor network status
				{
					_monitorNetworkStatus.loadFromXML(parser, localName, attributes);
				}
				else if(localName.equals("scl"))//show cached login page
				{
					_showCachedLogin.loadFromXML(parser, localName, attributes);
				}
				else if(localName.equals("eaok"))//external open keynote
				{
					_useExternalAppToOpenKeynote.loadFromXML(parser, localName, attributes);
				}
				else if ("aul".equals(localName)) //display logout button
				{
					// These two branches call equals on the literal rather than on localName. The
					// result is the same for any non-null localName.
					_allowLogout.loadFromXML(parser, localName, attributes);
				}
				else if ("ccl".equals(localName)) //ClearCacheOnLogOut
				{
					_clearCacheOnLogout.loadFromXML(parser, localName, attributes);
				}
				else if(localName.equals("dmatp"))//Device PIn code maximum attempts
				{
					_dpcMaxAttempts.loadFromXML(parser, localName, attributes);
				}
				else if(localName.equals("dcn"))//Device PIn code character number
				{
					_dpcCharNum.loadFromXML(parser, localName, attributes);
				}
				else if(localName.equals("dd"))//Device PIn code password delay
				{
					_dpcDelay.loadFromXML(parser, localName, attributes);
				}
				else if(localName.equals("dbwt"))//Device PIn code background waiting time
				{
					_dpcBackgroundWaitingTime.loadFromXML(parser, localName, attributes);
				}
				else if(localName.equals("dtm"))//Device PIn code test mode
				{
					_dpcTestMode.loadFromXML(parser, localName, attributes);
				}
				else if(localName.equals("drld"))//Device PIn code require after locking device
				{
					_dpcRequireAfterLockingDevice.loadFromXML(parser, localName, attributes);
				}
				else if(localName.equals("drn"))//Device PIn code require numbers
				{
					_dpcRequireNum.loadFromXML(parser, localName, attributes);
				}
				else if(localName.equals("drsc"))//Device PIn code require special characters
				{
					_dpcRequireSpecialChar.loadFromXML(parser, localName, attributes);
				}
				else if(localName.equals("drcl"))//Device PIn code require capital letters
				{
					_dpcRequireCapitalChar.loadFromXML(parser, localName, attributes);
				}
				else if(localName.equals("hwa"))
				{
					// The last branch, "hwa", sets the hardware-accelerated flag. A new setting
					// needs a branch like this one with a name that no other branch uses.
					_useHardwareAccelerated.loadFromXML(parser, localName, attributes);
				}
			}
		}

		/**
		 * Closing tags need no work here, because each setting reads its values when its element
		 * starts.
		 */
		protected void doEndElement(String uri, String localName, String qName) throws Exception
		{		
		}
	}
}
