/*
 * Holds the locales configuration and hands out Messages objects for a Java locale, an LCID string
 * or a browser locale string. A process-wide instance lives in a lazily initialized holder class.
 * Plain construction reads locales.xml from the classpath. init replaces the instance with one
 * loaded from a given path through the configuration files cache and turns off that classpath read
 * while it does so. Lookups resolve an LCID, take the language and country from a matching locale
 * entry or otherwise fall back to LocaleInfo, and build a new MessagesImpl over the configured
 * resource bundle on each call. Applying customizations also hands the configuration to
 * LocaleInfo.
 */
package com.ralrerix.web.beans;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.LocaleHelper;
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

public class MessagesManager extends AbstractConfigurationElement
{
    /** Class name for logging */
    private static final String CLASSNAME = "com.ralrerix.web.beans.MessagesManager";
    
    public static final String LOCALES_XML = "locales.xml";
    public static final String NODE_NAME = "locales";

    // Attributes
    protected static final String ATT_RESOURCE_BUNDLE = "resource-bundle";
    protected static final String ATT_VERSION= "version";

    // Defaults
    private Locale _defaultLocale;
    private String _defaultLocaleId;

    protected static final String DEFAULT_MESSAGES_BUNDLE = "resources.MessagesBundle";
    
    protected static final Locale DEFAULT_LOCALE = Locale.US;
    
    /**
     * Set only by init; it holds the path handed to the configuration cache, with an empty
     * argument mapped to locales.xml.
     */
    private static String filePath;
    /**
     * Shared by all instances and read in the constructor. init turns it off while the cache
     * builds its instance, so that instance skips the classpath locales.xml, and turns it back on
     * afterwards.
     */
    private static boolean constructFromClasspath = true;

    public static MessagesManager getInstance()
    {
        // The holder class is initialized on first access, so the default instance is built, and
        // locales.xml read, only when first needed; after a successful init the returned object is
        // the cached one.
        return SingletonHelper.instance;
    }

    public static void init(final String file)
    {
    	try{
            // An empty file name selects locales.xml.
            filePath = StringUtils.isEmpty(file) ? LOCALES_XML : file ;
            constructFromClasspath = false;
            // Replaces the shared instance with the one the configuration files cache yields for
            // this path and class; on CacheException the held instance is left as it was.
            SingletonHelper.instance = 
                (MessagesManager)ConfigurationFilesCache.getConfiguration(filePath, MessagesManager.class);
            // Restore the default so later instances load locales.xml from the classpath.
            constructFromClasspath = true;
    	}catch(CacheException ex){
            //Ignore
    	}
    }

    /** Constructor */
    public MessagesManager()
    {
        // Root node name of the configuration.
        setNodeName(NODE_NAME);

        // Element lists for the <locale> and <supported> entries.
        registerElementList("locale", MessageInfoImpl.class);
        registerElementList("supported", MessageInfoImpl.class);

        // Defaults start at Locale.US and its LCID string before any configuration is read.
        _defaultLocale = DEFAULT_LOCALE;
        _defaultLocaleId = getLocaleId(DEFAULT_LOCALE);
        if (constructFromClasspath) {
            initLocalesXMLFromClasspath();
        }
    }

    /**
     * Constructor
     */
    @Deprecated
    public MessagesManager(Locale defaultLocale)
    {
        // Chains through the private constructors: the locale's LCID string becomes the default
        // id, and the bundle name is set to the default messages bundle.
        this(String.valueOf(LocaleInfo.convertJavaLocaleToLCID(defaultLocale)), defaultLocale);
    }

    /**
     * Constructor
     */
    @Deprecated
    private MessagesManager(String defaultLocaleId, Locale defaultLocale)
    {
        this(DEFAULT_MESSAGES_BUNDLE, defaultLocaleId, defaultLocale);
    }

    @Deprecated
    public MessagesManager(Document document)
    {
        // The no-argument constructor runs first, so the document's content is applied on top of
        // whatever the classpath locales.xml supplied; a null document keeps that result.
        this();
        if (document != null) {
            initFromXML(document.getDocumentElement());
        }
    }

    /**
     * Constructor for the localized properties based on the default messages
     * bundle
     */
    @Deprecated
    private MessagesManager(String messagesBundle, String defaultId, Locale defaultLocale)
    {
        // this() may already have loaded a resource-bundle attribute from the classpath; setting
        // the bundle name and default locale fields afterwards overrides those values.
        this();
        _defaultLocale = defaultLocale;
        _defaultLocaleId = defaultId;
        setBundleName(messagesBundle);
    }

    protected void initDefaultAttributes()
    {
        // Supplies DEFAULT_MESSAGES_BUNDLE as the default value of the resource-bundle attribute
        // read by getBundleName.
        setBundleName(DEFAULT_MESSAGES_BUNDLE);
    }

    /**
     * Returns the Messages object for the locale.
     *
     * @return Messages  The Messages object for the specified language.
     */
    public Messages getMessages(Locale locale)
    {
        Messages message = null;
        try
        {
            if(Log.logger.isLoggable(Level.FINEST))
                Log.logger.entering(CLASSNAME, "getMessages", new Object[] {locale});
            // The locale is converted to its LCID string and passed on together with the same
            // locale object.
            message = getMessages(getLocaleId(locale), locale);
        }
        finally
        {
            if(Log.logger.isLoggable(Level.FINEST))
                Log.logger.exiting(CLASSNAME, "getMessages", message);
        }
        return message;
    }

    /**
     * Returns the Messages object for the locale.
     *
     * @return Messages  The Messages object for the specified language.
     */
    @Deprecated
    private Messages getMessages(String id, Locale locale)
    {
        MessagesImpl message = null;
        try
        {
            if(Log.logger.isLoggable(Level.FINEST))
                Log.logger.entering(CLASSNAME, "getMessages", new Object[] {locale});
            // A new MessagesImpl is built on every call over the current bundle name and linked
            // back to this manager; the bundle itself comes from the bundle cache.
            message = new MessagesImpl(getBundleName(), id, locale);
            message.setMessagesManager(this);
        }
        finally
        {
            if(Log.logger.isLoggable(Level.FINEST))
                Log.logger.exiting(CLASSNAME, "getMessages", message);
        }
        return message;
    }


    /**
     * Returns the messages object depending on the browser locale
     *
     * @return Messages  The Messages object corresponding to the browser
     *         locale.
     */
    public Messages getMessages(String browserLocale)
    {
        Messages iMessages= null;
        Locale    iLocale= null;

        // Resolution order: getBrowserLocale turns the string into an LCID; a locale entry with
        // both language and country supplies the locale; otherwise the LCID is parsed as a number
        // for LocaleInfo. For example, "abc" with no matching entry fails parsing with
        // NumberFormatException and ends at getMessages().
        if (browserLocale != null)
        {
            String lcid= getBrowserLocale(browserLocale);
            if (lcid != null)
            {
                MessageInfo messageInfo = getMessageInfo(lcid);
                if (messageInfo != null && messageInfo.getLanguage() != null
                    && messageInfo.getCountry() != null)
                {
                    iLocale = LocaleHelper.createLocale(messageInfo.getLanguage(),
                                                  messageInfo.getCountry());
                    iMessages= getMessages(lcid, iLocale);
                }
                else
                {
                    try
                    {
                        // Parse failures and LCIDs that LocaleInfo rejects are swallowed here, so
                        // the default below applies.
                        iLocale= LocaleInfo.getInstance(Integer.parseInt(lcid)).getLocale();
                        if (iLocale != null)
                        {
                            iMessages= getMessages(iLocale);
                        }
                    }
                    catch (NumberFormatException e)
                    {
                    }
                    catch (IllegalArgumentException e)
                    {
                    }
                }
            }
        }

        if (iMessages == null)
        {
            // A null input, or any step above that leaves no messages, falls back to the default
            // locale's messages.
            iMessages = getMessages();
        }
        return iMessages;
    }

    /**
     * Returns the default Messages object
     *
     * @return Messages  The default Messages object
     */
    @Deprecated
    public Messages getMessages()
    {
        Messages messages = null;
        messages = getMessages(_defaultLocaleId, _defaultLocale);
        if (Log.logger.isLoggable(Level.FINEST)) Log.logger.logp(Level.FINEST, CLASSNAME, "getMessages", "Property value", messages);
        return messages;
    }

    /**
     * Returns the Custom Messages object depending on the browser locale
     *
     * @return Messages  The Custom Messages object corresponding to the browser
     *         locale. Returns null if custom resourcebundle is not present for the given locale
     */
    public Messages getCustomMessages(String browserLocale)
    {
        MessagesImpl iMessages= null;
        Locale    iLocale= null;
        String lcid = null;

        // An empty argument uses the default LCID string, which getBrowserLocale passes through
        // unchanged because it does not start with H:.
        if(StringUtils.isEmpty(browserLocale))
            browserLocale = _defaultLocaleId;

       if (browserLocale != null)
        {
            lcid= getBrowserLocale(browserLocale);
            if (lcid != null)
            {
                MessageInfo          messageInfo = getMessageInfo(lcid);
                if (messageInfo != null && messageInfo.getLanguage() != null
                    && messageInfo.getCountry() != null)
                {
                    iLocale = LocaleHelper.createLocale(messageInfo.getLanguage(),
                                                  messageInfo.getCountry());
                }
                else
                {
                    try
                    {
                        iLocale= LocaleInfo.getInstance(Integer.parseInt(lcid)).getLocale();
                    }
                    catch (NumberFormatException e)
                    {
                    }
                    catch (IllegalArgumentException e)
                    {
                    }
                }
                // Unlike getMessages, there is no default fallback: an unresolved locale, or a
                // custom bundle the cache cannot find, gives null.
                if (iLocale != null)
                {
                    // The custom bundle cache is used here, and the id is the resolved LCID, which
                    // differs from the input when the input carried an H: prefix.
                    iMessages= new MessagesImpl(getBundleName(), lcid, iLocale, Boolean.valueOf(true));
                    iMessages.setMessagesManager(this);
                    if (!iMessages.hasMessageBundle())
                        iMessages=null;
                }
            }
        }

        return iMessages;
    }
    

    /**
     * Returns the bundle file name for the default messages object
     *
     * @return String  Bundle file name for the default messages object
     */
    public String getBundleName()
    {
        return (getStrAttribute(ATT_RESOURCE_BUNDLE));
    }

    public void setBundleName(String bundleName)
    {
        setStrAttribute(ATT_RESOURCE_BUNDLE, bundleName);
    }

    @Deprecated
    public HashList  getMessageInfo()
    {
        return getList("locale").getElements() ;
    }

    public MessageInfo getMessageInfo(String lcidValue)
    {
        // Looks the entry up by LCID among the configured elements; callers treat a null result as
        // no entry for that LCID.
        return (MessageInfo) getElement(lcidValue);
    }

    public FilteredList getMessageInfoList()
    {
        return getList("locale");
    }
    
    /**
     * @return the list of partially supported locales
     */
    public FilteredList getPartiallySupportedMessageInfoList()
    {
        return getList("supported");
    }

    /**
     * Returns the Locale from the browser locale request
     *
     * @return String  The LCID as a string
     */
    public String getBrowserLocale(String browserLocale)
    {
        String lcid= null;
        Locale l = null;

        // Only strings that start with H: are treated as an Accept-Language value; anything else
        // is returned unchanged as the LCID. The argument must not be null, because indexOf is
        // called on it.
        if (browserLocale.indexOf("H:") == 0) //is http language
        {
            Locale[] supportedLocales;
            Locale[] preferredLocales;

            // Example: "H:fr-FR,en;q=0.8" passes "fr-FR,en;q=0.8" to the parser, and the resulting
            // preferred locales are matched against the web-supported locales from a newly created
            // localization manager.
            preferredLocales= LocaleInfo.parseAcceptLanguage(browserLocale.substring(2));
            WebLocalizationFactory factory = WebLocalizationFactory.getInstance();
            WebLocalizationManager manager = factory.createManager(null);
            try {
            	supportedLocales = (Locale[])manager.getAvailableLocales(64).get(EnumLocalizationType.WEB_SUPPORTED);
            	
            }
            catch (WebObjectsException e) {
            	// If the supported list cannot be read, null is passed on, and LocaleInfo picks
            	// the best match without a supported list.
            	supportedLocales=null;
            }
            l= LocaleInfo.findBestSupportedLocale(preferredLocales, supportedLocales);
            if (l != null)
                lcid= String.valueOf(LocaleInfo.convertJavaLocaleToLCID(l));
            else
                lcid = "1033"; // defaults to ENU if not found.
        }
        else
        {
            lcid= browserLocale;
        }

        return lcid;
    }

    /**
     * Returns The LCID (Locale Id) associated to the given Locale object.
     * @param locale The Locale object
     * @return The LCID (Locale Id) associated to the given Locale object.
     */
    public static String getLocaleId(Locale locale)
    {
        // Used by the constructor for the default id and by getMessages(Locale) to key each
        // lookup.
        return String.valueOf(LocaleInfo.convertJavaLocaleToLCID(locale));
    }

    protected String getKeyAttribute()
    {
        //<locales> has no key attribute.
        return null;
    }

    private void initLocalesXMLFromClasspath()
    {
        try {
            // A ConfigException while reading the classpath locales.xml is ignored, and the
            // configuration is left as it was.
            initFromResource(LOCALES_XML);
        } catch (ConfigException ex) {
            //Ignore
        }
    }
    
    @Override
    public void load(String filePath) throws ConfigException
    {
        // An empty path falls back to the classpath locales.xml instead of calling the base
        // loader.
        if (StringUtils.isNotEmpty(filePath)) {
            super.load(filePath);
        } else {
            initLocalesXMLFromClasspath();
        }
    }
    
    @Override
    public void applyCustomizations() throws ConfigException {
        super.applyCustomizations();
        // LocaleInfo is initialized from this configuration only after the base customizations
        // have been applied, so it sees the final locale entries.
        LocaleInfo.init(this);
     }
    
    private static class SingletonHelper
    {
        /**
         * Built by the no-argument constructor, so the first getInstance reads locales.xml from
         * the classpath unless init has turned that off; a successful init overwrites this field.
         */
        private static MessagesManager instance = new MessagesManager();
    }

}
