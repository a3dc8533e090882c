package com.ralrerix.web.beans;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.cache.CacheException;
import com.ralrerix.utils.config.AbstractConfigurationElement;
import com.ralrerix.utils.config.ConfigException;
import com.ralrerix.utils.config.ConfigurationFilesCache;
import com.ralrerix.utils.localization.LocaleInfo;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.localization.EnumLocalizationType;
import com.ralrerix.web.objects.localization.WebLocalizationFactory;
import com.ralrerix.web.objects.localization.WebLocalizationManager;

import java.util.Locale;

import org.w3c.dom.Document;

/**
 * This class represents the object which contains/manages all the resource
 * bundles of the locales that contain all the static text that the
 * web components are using.
 * <br>
 * The application should get the current instance by calling getInstance().
 *
 * @see Messages
 * @see MessageInfo
 */
public class MessagesManager extends AbstractConfigurationElement
{
	private final static String CLASSNAME = MessagesManager.class.getName();
		
	public final static String LOCALES_XML = "locales.xml";
	public final static String NODE_NAME = "locales";
	protected static final String ATT_RESOURCE_BUNDLE = "resource-bundle";
	protected static final String ATT_VERSION = "version";

    private Locale _defaultLocale;
    private String _defaultLocaleId;

    protected static final String DEFAULT_MESSAGES_BUNDLE = "resources.MessagesBundle";
    protected static final Locale DEFAULT_LOCALE = Locale.US;

	private static String filePath;
	private static boolean constructFromClasspath = true;

	// Lazy holder singleton
	public static MessagesManager getInstance() {
		return SingletonHelper.instance;
	}
	
	/**
	 * Loads the singleton from the given file, or from locales.xml when the path is empty. The
	 * static flag is cleared so the constructor skips the classpath load, and the finally block
	 * turns it back on for every other construction. On a CacheException the existing instance is
	 * kept.
	 */
	public static void init(String path){
		try{
            if(StringUtils.isEmpty(path)) {
            	path = LOCALES_XML;
		 	}
			filePath = path;
			
			constructFromClasspath = false;
			// Replaces the shared instance; getInstance callers see this one from now on.
			SingletonHelper.instance = (MessagesManager) ConfigurationFilesCache.getConfiguration(path, MessagesManager.class);
		} catch (CacheException e) {
		 	// ignore the exception here, default locales.xml from classpath should be in use.
	  	} finally {
			constructFromClasspath = true;
		}
	}
	
	/**
	 * Constructor to read locales.xml from classpath.
	 */
	
	public MessagesManager() {
		setNodeName( NODE_NAME );
		registerElementList( MessageInfoImpl.NODE_LOCALE, MessageInfoImpl.class);
		registerElementList( MessageInfoImpl.NODE_SUPPORTED, MessageInfoImpl.class);
		_defaultLocale = DEFAULT_LOCALE;
		// Default ID is the one converted from Locale.US. The constructor with a locale overrides
		// both values after this runs.
		_defaultLocaleId = getLocaleId(DEFAULT_LOCALE);

		// Cleared only while init builds the instance through the configuration cache.
		if (constructFromClasspath) {
            initLocalesXMLFromClasspath();
        }
	}
	
	public MessagesManager(Locale locale) {
		this(String.valueOf( LocaleInfo.convertJavaLocaleToLCID(locale)), locale);
	}
	
	private MessagesManager( String localeId, Locale locale ) {
		this( DEFAULT_MESSAGES_BUNDLE, localeId, locale );
	}

	public MessagesManager(Document doc) {
		this();
		if (doc != null) {
		    initFromXML(doc.getDocumentElement());
		}
	}
	
	/**
	 * The chained this() already reads the classpath locales.xml before the locale and bundle are
	 * overridden.
	 */
	private MessagesManager(String resourceBundle, String localeId, Locale locale) {
		this();
		this._defaultLocale = locale;
		this._defaultLocaleId = localeId;
		setBundleName(resourceBundle);
	}
	
	protected void initDefaultAttributes() {
		setBundleName(DEFAULT_MESSAGES_BUNDLE);
	}

    /**
     * Returns Messages based on the given locale. For example English (United States), 
     * messages bundle filename is MessagesBundle_en_US.properties.
     *  
     * @param locale   The locale for the messages
     * 
     * @return Messages object
     * 
     */
     public Messages getMessages(Locale locale)
     {
		Messages me = null;
		try {
			if (Log.logger.isLoggable(Level.FINEST)) Log.logger.entering(CLASSNAME, "getMessages", new Object[]{locale});
        	me = getMessages(getLocaleId(locale), locale);
        	return me;
		} finally {
			if (Log.logger.isLoggable(Level.FINEST)) Log.logger.exiting(CLASSNAME, "getMessages", me);
		}
     }
	 
	/**
     * Returns Messages based on the given locale. For example English (United States), 
     * messages bundle filename is MessagesBundle_en_US.properties.
     *  
     * @param localeId The locale ID for the messages
     * @param locale   The locale for the messages
     * 
     * @return Messages object
     * 
     */
     private Messages getMessages(String localeId, Locale locale)
     {
		MessagesImpl me = null;
		try {
			if (Log.logger.isLoggable(Level.FINEST)) Log.logger.entering(CLASSNAME, "getMessages", new Object[]{locale});
			me = new MessagesImpl(getBundleName(), localeId, locale);
			me.setMessagesManager(this);
			return me;
		} finally {
			if (Log.logger.isLoggable(Level.FINEST)) Log.logger.exiting(CLASSNAME, "getMessages", me);
		}
     }


	/** 
     * Returns Messages based on the given acceptLanguage string
     *  
     * @param acceptLanguage   The header string passed by the browser which specifies the language
	 * of the given messages
     * 
     * @return Messages object
     * 
     */
	public Messages getMessages( String acceptLanguage )
	{
		Messages msgs = null;
		Locale locale = null;
		if (acceptLanguage != null) {
			String browserLocale = getBrowserLocale(acceptLanguage);
			if (browserLocale != null) {
				MessageInfo messageInfo = getMessageInfo(browserLocale);
				if (messageInfo != null && messageInfo.getLanguage() != null && messageInfo.getCountry() != null) {
					locale = new Locale(messageInfo.getLanguage(), messageInfo.getCountry());
					// Keeps the configured locale ID, not one converted back from the Java locale.
					msgs = getMessages(browserLocale, locale);
				} else {
					try {
					    // Only reached when the entry is missing or incomplete. The string must be
					    // a numeric LCID, and bad numbers or unknown IDs are swallowed.
					    locale = LocaleInfo.getInstance(Integer.parseInt(browserLocale)).getLocale();
	
					    if (locale != null) {
						    msgs = getMessages(locale);
					    }
					} catch (NumberFormatException e) {
					    // If the locale id was not a valid Integer
                        // locale remains null
					} catch (IllegalArgumentException ex) {
						// If the locale id is not a known one
					}
				}
			}
		}

		if( msgs == null )
		{
			msgs = getMessages();
		}
		
		return msgs;
	}

    /**
     * Returns Messages based on the default locale.
     *  
     * @return Messages object
     * 
     */
    public Messages getMessages(){
		Messages me = null;
		// Every call builds a new MessagesImpl, and the bundle lookup is left to the bundle cache.
		me = getMessages(_defaultLocaleId, _defaultLocale);
		if (Log.logger.isLoggable(Level.FINEST)) Log.logger.logp(Level.FINEST, CLASSNAME, "getMessages", "Property value", me);
        return me;
    }

    /**
     * Gets bundle's name without locale suffixes.
     *
     * @return The name of resource bundle
     */
	public String getBundleName(){
		return getStrAttribute(ATT_RESOURCE_BUNDLE);
	}
    
	/**
     * Sets bundle's name without locale suffixes.
     *
     * @param value  The bundle name.
     */
	public void setBundleName(String value){
        setStrAttribute(ATT_RESOURCE_BUNDLE,value);
	}
    
    /**
     * Gets all the MessageInfo objects present in locales.xml.
     *
     * @return  MessageInfo objects as a list
     *
     * @see MessageInfo
     */
    public HashList getMessageInfo(){
	    return getList(MessageInfoImpl.NODE_LOCALE).getElements();
	}

	/**
     * Gets the MessageInfo object present in locales.xml corresponding
     * to the locale 'locale'.
     *
     * @param locale   The given locale
     *
     * @return MessageInfo object corresponding to the given locale
     *
     * @see MessageInfo
     */
    public MessageInfo getMessageInfo(String locale){
        return (MessageInfo)getElement(locale);
    }
    
    public AbstractConfigurationElement.FilteredList getMessageInfoList() {
        return getList(MessageInfoImpl.NODE_LOCALE);
    }
	
	public AbstractConfigurationElement.FilteredList getPartiallySupportedMessageInfoList() {
        return getList(MessageInfoImpl.NODE_SUPPORTED);
    }

	/**
	 * A value starting with "H:" is treated as a raw Accept-Language header and matched against
	 * the web-supported locales, with "1033" when nothing matches. Any other value is returned
	 * unchanged and used as a locale ID. A null argument throws NullPointerException.
	 */
	public String getBrowserLocale(String acceptLanguage)
	{
		if(acceptLanguage.indexOf("H:")==0)
		{
			acceptLanguage= acceptLanguage.substring(2);
			Locale[] requeredLocales = LocaleInfo.parseAcceptLanguage(acceptLanguage);
		    WebLocalizationManager webLocalizationManager = WebLocalizationFactory.getInstance().createManager(null);
		    Locale[] availableLocales = null;
		    try {
		        availableLocales = (Locale[])
		        webLocalizationManager.getAvailableLocales(64)
		                        .get(EnumLocalizationType.WEB_SUPPORTED);
		    }
		    catch (WebObjectsException e) {
		        // When the available locales cannot be fetched, null is passed on to the matching
		        // call.
		        availableLocales = null;
		    }
		    Locale locale = LocaleInfo.findBestSupportedLocale(requeredLocales, availableLocales);
		    if (locale != null)
		        return String.valueOf(LocaleInfo.convertJavaLocaleToLCID(locale));
		    return "1033";
		}
		else
		{
			return  acceptLanguage;
		}

	}
	
	public static String getLocaleId(Locale locale) {
	    return String.valueOf( LocaleInfo.convertJavaLocaleToLCID(locale));
	}
	
	/**
	 * Returns null because this element is the root of the configuration and has no key attribute.
	 */
	protected String getKeyAttribute() {
        return null;
    }
	
	private void initLocalesXMLFromClasspath(){
		try{
			// Any ConfigException is ignored, which leaves the manager without locale entries but
			// still usable with the default bundle.
			initFromResource(LOCALES_XML);		
		} catch (com.ralrerix.utils.config.ConfigException e) {
		 // ignore the exception here, locales.xml could not be read from the classpath.
		}	
	}

	public void load(String filename) throws ConfigException
	{
        // An empty filename falls back to the classpath locales.xml.
        if (StringUtils.isNotEmpty(filename))
        {
            super.load(filename);
        }
        else
        {
            initLocalesXMLFromClasspath();
        }
	}
	
	@Override
	public void applyCustomizations() throws ConfigException
	{
	    super.applyCustomizations();
		// Runs after customizations so LocaleInfo is initialized from the final configuration.
		LocaleInfo.init(this);
	}
	
	/**
	 * The holder class is loaded on first getInstance, which gives lazy, thread-safe creation.
	 * init can still replace the field later.
	 */
	private static class SingletonHelper{
		private static MessagesManager instance = new MessagesManager();
	}
}
