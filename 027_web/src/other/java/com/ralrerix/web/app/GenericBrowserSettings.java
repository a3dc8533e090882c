package com.ralrerix.web.app;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.HTTPHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.blocks.ContentTypes;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.platform.ContainerServices;
import com.ralrerix.web.platform.ContainerStringCollection;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.web.preferences.PreferencesMgr;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/** 
 * <p>
 * Abstract implementation of the <code>{@link BrowserSettings } </code> interface. Provides basic services to
 * use and maintain browser settings, backed by a cache of setting elements.
 * 
 * <u>Keys constants<u> <ul>
 * <li>{@link #GENERIC_KEY } <code>bSet</code>, key used to save/retrieve settings.
 * <li> {@link #GENERIC_HTTP_SESSION_KEY } <code>bSetTemp</code>, key for settings kept in the http session.
 * <li> {@link #GENERIC_PROJECT_KEY_PREFIX } <code>bProj_</code>, prefix for key, that will be concatenated
 * with project's id, for settings stored on project level.
 * </ul>
 */
public abstract class GenericBrowserSettings implements BrowserSettings
{
    // //////////////////////////////  KEY CONSTANTS ////////////////////////////////

    /**
     * Key used to save /retrieve settings
     */
    protected static final String GENERIC_KEY = "bSet";

    /**
     * Key used for settings stored in the http session
     */
    protected static final String GENERIC_HTTP_SESSION_KEY = "bSetTemp";

    /**
     * Key prefix used to save /retrieve settings on the project level
     */
    protected static final String GENERIC_PROJECT_KEY_PREFIX = "bProj_";

    private static final String CLASS_NAME = "com.ralrerix.web.app.GenericBrowserSettings";

    // //////////////////////////////////////// FIELDS ////////////////////////////////////////

    /**
     * ContainerService instance for accessing various information about the environment of the web application
     */
    protected ContainerServices _containerServices;

    /**
     * Current i server session
     */
    protected WebIServerSession _session;

    /**
     * List of definitions used by values stored as browser settings
     */
    private BrowserSettingDefinitionList _bsDefinitionList;

    /**
     * Cache of browser setting elements, keyed by setting name
     */
    private Hashtable _cache = null;

    /**
     * Preferences for user
     */
    private Preferences _preferences;

    // /////////////////////////////////// INITIALIZATION METHODS ////////////////////////////////////

    /**
     * Default constructor.
     */
    public GenericBrowserSettings()
    {
        // The cache starts empty so that lookups work before any value is added. The definition
        // list starts null, so getDefaultValue returns null until one is set.
        this._cache = new Hashtable();
        this._bsDefinitionList = null;
    }

    /**
     * Sets the Preferences this object uses to determine how web pages should be displayed to the user.
     */
    public void setPreferences(Preferences preferences)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASS_NAME, "setPreferences", "Property value", preferences);
        }
        this._preferences = preferences;
    }

    /**
     * @return Preferences used to produce web pages which this object is used for
     */
    public Preferences getPreferences()
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getPreferences", "Property value", this._preferences);
        }

        return this._preferences;
    }

    /**
     * Sets the session for which this settings is used for and reloads the Preferences for that session.
     * 
     * @param session new iserver session to be set
     */
    public void setSession(WebIServerSession session)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "setSession", session);
        }
        this._session = session;
        updatePreference();
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "setSession");
        }
    }

    /**
     * Updates the user's web Preferences since the session has changed. If no user Preferences can be obtained
     * this will set the preferences to the default system Preferences.
     */
    private void updatePreference()
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "updatePreference");
        }
        // Set _preferences to null so that if any exceptions are thrown
        // the user's preferences are both cleared and reloaded
        this._preferences = null;
        if (this._session != null)
        {
            try
            {
                final Preferences userPreferences = PreferencesMgr.getInstance().getUserPreferences(this._session);
                if (userPreferences != null)
                {
                    this._preferences = userPreferences;
                }
            }
            catch (final Exception e)
            {
                if (Log.logger.isLoggable(Level.WARNING))
                {
                    Log.logger.logp(Level.WARNING, CLASS_NAME, "updatePreference", e.getMessage());
                }
            }
        }

        // The system defaults are used only when no session was set, when the user lookup threw,
        // or when it returned null.
        if (this._preferences == null)
        {
            try
            {
                final Preferences sysDefaultPreferences = PreferencesMgr.getInstance().getSysDefaultPreferences();
                if (sysDefaultPreferences != null)
                {
                    this._preferences = sysDefaultPreferences;
                }
            }
            catch (final Exception e)
            {
                if (Log.logger.isLoggable(Level.WARNING))
                {
                    Log.logger.logp(Level.WARNING, CLASS_NAME, "updatePreference", e.getMessage());
                }
            }
        }
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "updatePreference");
        }
    }

    /**
     * @return the iserver session for this object
     */
    public WebIServerSession getSession()
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getSession", "Property value", this._session);
        }
        return this._session;
    }

    // ////////////////////////////////  VALUE RETURNING BASIC INFO METHODS  ////////////////////////////////////////

    /**
     * Framework implementation method for returning a type of browser.
     * 
     * @return Browser type derived from the user agent
     */
    public int getBrowserType()
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "getBrowserType");
        }
        // undefined browser
        int browserType = 512;
        if (this._containerServices == null)
        {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "getBrowserType", "ContainerServices instance not provided when trying to obtain browser type.");
        }
        else
        {
            final String userAgent = this._containerServices.getHeaderValue("user-agent");
            if (userAgent != null)
            {
                // The tests run in order and the first match wins, so "MSIE" must come before
                // "Mozilla": an agent that holds both strings is reported as 256, not 0. Android
                // is only reached by agents without "MSIE" or "Mozilla", and it is the only test
                // that ignores case.
                if (userAgent.indexOf("MSIE") >= 0)
                {
                    // IE
                    browserType = 256;
                }
                else if (userAgent.indexOf("Mozilla") >= 0)
                {
                    // Netscape / Mozilla compatible
                    browserType = 0;
                }
                else if (userAgent.toLowerCase().indexOf("android") >= 0)
                {
                    // Android
                    browserType = 8192;
                }
            }
        }
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "getBrowserType", String.valueOf(browserType));
        }
        return browserType;
    }

    /**
     * Returns browser type and version as single bit field
     */
    public int getBrowserTypeAndVersion()
    {

        // Same fallback code as getBrowserType. The result combines a family base value with a
        // version, and when the version is not recognised the base value alone is returned.
        int browserType = 512;
        final String userAgent = this._containerServices.getHeaderValue("user-agent");

        if (userAgent != null)
        {
            // IE
            if (userAgent.indexOf("MSIE") >= 0)
            {
                browserType = 256;

                // Only the versions listed here get their own code; any other "MSIE" agent keeps
                // the base 256. "MSIE 1" alone is not tested, so "MSIE 10" reaches its own branch.
                if (userAgent.indexOf("MSIE 6") >= 0)
                {
                    browserType = 352;
                }
                else if (userAgent.indexOf("MSIE 7") >= 0)
                {
                    browserType = 368;
                }
                else if (userAgent.indexOf("MSIE 8") >= 0)
                {
                    browserType = 384;
                }
                else if (userAgent.indexOf("MSIE 9") >= 0)
                {
                    browserType = 400;
                }
                else if (userAgent.indexOf("MSIE 10") >= 0)
                {
                    browserType = 416;
                }
            }
            // FireFox
            else if (userAgent.indexOf("Firefox") >= 0)
            {
                browserType = 1024;

                // "Firefox/3.5" also contains "Firefox/3", so it is tested inside that branch and
                // upgrades 1072 to 1077; moving it to a sibling branch after "Firefox/3" would
                // never match.
                if (userAgent.indexOf("Firefox/2") >= 0)
                {
                    browserType = 1056;
                }
                else if (userAgent.indexOf("Firefox/3") >= 0)
                {
                    browserType = 1072;
                    if (userAgent.indexOf("Firefox/3.5") >= 0)
                    {
                        browserType = 1077;
                    }
                }
            }
            // Chrome
            else if (userAgent.indexOf("Chrome") >= 0)
            {
                browserType = 4096;
            }
            // Safari
            else if (userAgent.indexOf("Safari") >= 0)
            {
                browserType = 2048;

                // The Safari version comes from the "Version/" token, not from the "Safari/"
                // token. Any other version keeps the base 2048.
                if (userAgent.indexOf("Version/3.1") >= 0)
                {
                    browserType = 2097;
                }
                else if (userAgent.indexOf("Version/4") >= 0)
                {
                    browserType = 2112;
                }
            }
            // Mozilla compatible, including Trident based agents
            else if (userAgent.indexOf("Mozilla") >= 0)
            {
                browserType = 0;

                if (userAgent.indexOf("Trident") >= 0)
                {
                    browserType = 16;
                }
            }
        }

        return browserType;
    }

    /**
     * Framework implementation method for returning a browser version based on the user agent.
     * 
     * @return Browser version
     */
    public String getBrowserVersion()
    {
        final String userAgent = this._containerServices.getHeaderValue("user-agent");
        final int browserType = getBrowserType();
        // set to default 0
        String version = "0";
        if (browserType == 256)
        {
            // Adding 5 skips "MSIE" and the space after it, and the version runs up to the next
            // dot. For "MSIE 8.0;" start lands on '8' and the result is "8". This relies on
            // getBrowserType having already found "MSIE" in the same header.
            final int start = userAgent.indexOf("MSIE") + 5;
            version = userAgent.substring(start, userAgent.indexOf(".", start));
        }
        else if (browserType == 0)
        {
            int start = 0;
            int i = 0;
            // The test is "> 0", not ">= 0", so "Netscape" at the very start of the agent is not
            // treated as a match.
            if ((i = userAgent.indexOf("Netscape")) > 0)
            {
                // Adding 8 skips the word "Netscape", and a single character is taken as the
                // version. If that character does not parse to a non-zero number, for example the
                // "/" in "Netscape/7.1", the next character ("7") is used instead.
                i += 8;
                start = i;
                version = userAgent.substring(i, i + 1);
                if (HTTPHelper.fixInt(version, 0) == 0)
                {
                    version = userAgent.substring(start + 1, start + 2);
                }
            }
            else if (userAgent.indexOf("AppleWebKit") >= 0)
            {
                i = userAgent.indexOf("Version");
                if (i > 0)
                {
                    // Adding 8 skips "Version/", and only one character is read, so "Version/10.1"
                    // yields "1".
                    version = userAgent.substring(i + 8, i + 8 + 1);
                }
            }
            else if (userAgent.indexOf("Gecko") > 0)
            {
                i = userAgent.indexOf("Mozilla");
                if (i >= 0)
                {
                    // Adding 8 skips "Mozilla/", so "Mozilla/5.0" yields "5". Only one digit is
                    // read here as well.
                    version = userAgent.substring(i + 8, i + 8 + 1);
                }
            }
        }
        return version;
    }

    /**
     * Check if current client (browser) supports CSS2.
     */
    public boolean isCSS2Supported()
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "isCSS2Supported");
        }
        // Defaults to true, so every type other than 0 (IE, Android, undefined) is reported as
        // supporting CSS2.
        boolean isCss2Supported = true;

        final int browserType = getBrowserType();

        if (this._containerServices == null)
        {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "isCSS2Supported", "ContainerServices instance not provided when trying to find if DHTML is supported or not.");
        }
        else
        {
            final String userAgent = this._containerServices.getHeaderValue("user-agent");
            int i = 0;
            // Netscape
            if (browserType == 0)
            {
                if ((i = userAgent.indexOf("Mozilla")) >= 0)
                {
                    i += 8;
                    final String version = userAgent.substring(i, i + 1);
                    final int verNum = HTTPHelper.fixInt(version, 0);
                    // Only the single character after "Mozilla/" is parsed, and fixInt falls back
                    // to 0. A Mozilla-type agent with an unreadable version therefore counts as 4
                    // or lower and is reported as not supporting CSS2.
                    if (verNum <= 4)
                    {
                        isCss2Supported = false;
                    }
                }
            }

        }
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "isCSS2Supported", String.valueOf(isCss2Supported));
        }
        return isCss2Supported;
    }

    /**
     * Returns the user agent header from the HTTP request.
     * 
     * @return Browser agent name
     */
    public String getUserAgent()
    {
        return this._containerServices.getHeaderValue("user-agent");
    }

    /**
     * Check if current client (browser) support Dynamic HTML.
     * 
     * @return true if client support DHTML, false otherwise.
     */
    public boolean isDHTMLSupported()
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "isDHTMLSupported");
        }
        boolean isDHTML = false;
        int i = 0;
        final int browserType = getBrowserType();

        if (this._containerServices == null)
        {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "isDHTMLSupported", "ContainerServices instance not provided when trying to find if DHTML is supported or not.");
        }
        else
        {
            final String userAgent = this._containerServices.getHeaderValue("user-agent");
            // IE browser
            if (browserType == 256)
            {
                i = userAgent.indexOf("MSIE") + 5;
                int ivalue = HTTPHelper.fixInt(userAgent.substring(i, userAgent.indexOf(".", i)), 0);
                // IE 6 and later count as DHTML-capable. Below 6, only the exact three characters
                // "5.5" after "MSIE " qualify, so "MSIE 5.01" does not.
                if (ivalue >= 6)
                {
                    isDHTML = true;
                }
                else
                {
                    i = userAgent.indexOf("MSIE") + 5;
                    if (userAgent.substring(i, i + 3).compareTo("5.5") == 0)
                    {
                        isDHTML = true;
                    }
                }

            }
            // Netscape browser
            else if (browserType == 0)
            {
                i = 0;
                int start = 0;
                int ivalue = 0;
                // This follows the same one-character Netscape version rule as getBrowserVersion:
                // if the first character after "Netscape" parses to 0, the next one is tried.
                // Version 7 or higher is required.
                if ((i = userAgent.indexOf("Netscape")) > 0)
                {
                    i += 8;
                    start = i;
                    ivalue = HTTPHelper.fixInt(userAgent.substring(i, i + 1), 0);
                    if (ivalue == 0)
                    {
                        ivalue = HTTPHelper.fixInt(userAgent.substring(start + 1, start + 2), 0);
                    }
                    if (ivalue >= 7)
                    {
                        isDHTML = true;
                    }
                }
                else if (userAgent.indexOf("Chrome") >= 0)
                {
                    isDHTML = true;
                }
                else if (userAgent.indexOf("AppleWebKit") >= 0)
                {
                    isDHTML = true;
                }
                else if (userAgent.indexOf("Gecko") > 0)
                {
                    i = userAgent.indexOf("Mozilla");
                    if (i >= 0)
                    {
                        ivalue = HTTPHelper.fixInt(userAgent.substring(i + 8, i + 8 + 1), 0);
                        if (ivalue >= 5)
                        {
                            isDHTML = true;
                        }
                    }
                }

            }
            else
            {
                if (userAgent != null && userAgent.indexOf("MSTRMobile") >= 0)
                {
                    isDHTML = true;
                }
                if ((userAgent != null ? userAgent.indexOf("MFC Blaster") : -1) >= 0)
                {
                    isDHTML = true;
                }
                if (userAgent != null && userAgent.indexOf("Opera") >= 0)
                {
                    isDHTML = true;
                }

            }
        }
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "isDHTMLSupported", String.valueOf(isDHTML));
        }
        return isDHTML;
    }

    /**
     * @return value of the locale browser setting
     */
    public String getLocale()
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "getLocale");
        }
        final String locale = getValue("locale");
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "getLocale", locale);
        }
        return locale;
    }

    // ////////////////////////////////// METHODS USED BY MANY  ////////////////////////////////////////

    /**
     * Sets the list of setting definitions used for default values.
     * 
     * @param bsDefinitionList
     */
    public void setDefinitionList(BrowserSettingDefinitionList bsDefinitionList)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASS_NAME, "setDefinitionList", "Property value", bsDefinitionList);
        }
        this._bsDefinitionList = bsDefinitionList;
    }

    /**
     * @return BrowserSettingDefinitionList containing definition of settings
     */
    public BrowserSettingDefinitionList getDefinitionList()
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getDefinitionList", "Property value", this._bsDefinitionList);
        }
        return this._bsDefinitionList;
    }

    /**
     * @param key key from wich the value will be returned
     */
    public String getDefaultValue(String key)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "getDefaultValue", key);
        }
        String retVal = null;
        // if definition list was set
        if (this._bsDefinitionList != null)
        {
            // retrieve value with supplied key, if available
            final BrowserSettingDefinition bsDef = (BrowserSettingDefinition) this._bsDefinitionList.get(key);
            if (bsDef != null)
            {
                retVal = bsDef.getValue();
            }
        }
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "getDefaultValue", retVal);
        }
        return retVal;
    }

    /**
     * Returns true if values was explicitly set for the supplied key.
     * 
     * @param key key from wich the value will returned
     */
    public boolean hasValueSet(String key)
    {
        // By default is returned false.
        return false;
    }

    /**
     * Returns the cached value of a sub element of the element stored under the supplied key.
     * 
     * @param elementKey key from wich the value will be returned
     * @param subElementKey key for value in subElement, if value contained subElement with name
     * @return cached value, or null if not found
     */
    protected String getCacheValue(String elementKey, String subElementKey)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "getCacheValue", new Object[]
            { elementKey, subElementKey });
        }
        String value = null;
        // Both keys must be non-null. A missing element returns null without a warning; the
        // warning is logged only for a null key or missing cache.
        if (elementKey != null && subElementKey != null && this._cache != null)
        {
            final BrowserSettingElement bsElement = (BrowserSettingElement) this._cache.get(elementKey);
            if (bsElement != null)
            {
                value = bsElement.getValue(subElementKey);
            }
        }
        else
        {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "getCacheValue", "Value was requested, but no key/subkey was provided or cache was found empty.");
        }
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "getCacheValue", value);
        }
        return value;
    }

    /**
     * Returns the cached value of the element stored under the supplied key.
     * 
     * @param key key from which the value will be returned
     * @return cached value, or null if not found
     */
    protected String getCacheValue(String key)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "getCacheValue", key);
        }
        String value = null;
        // A null key gives null plus a warning. An absent key gives null silently.
        if (key != null && this._cache != null)
        {
            final BrowserSettingElement bsElement = (BrowserSettingElement) this._cache.get(key);
            if (bsElement != null)
            {
                value = bsElement.getValue();
            }
        }
        else
        {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "getCacheValue", "Value was requested, but no key/subkey was provided or cache was found empty.");
        }
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "getCacheValue", value);
        }

        return value;
    }

    /**
     * Returns true if cache value is persistable.
     * 
     * @param elementKey key from wich the value will be returned
     */
    protected boolean isCacheValuePersistable(String elementKey)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "isCacheValuePersistable", elementKey);
        }
        boolean isPersistable = false;
        // An absent key reports false, the same as an element that exists but is not persistable.
        if (elementKey != null && this._cache != null)
        {
            final BrowserSettingElement bsElement = (BrowserSettingElement) this._cache.get(elementKey);
            if (bsElement != null)
            {
                isPersistable = bsElement.isPersistable();
            }
        }
        else
        {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "isCacheValuePersistable", "Value was requested, but no key/subkey was provided or cache was found empty.");
        }
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "isCacheValuePersistable", String.valueOf(isPersistable));
        }
        return isPersistable;
    }

    /**
     * Sets cache value is transient or not.
     * 
     * @param elementKey key from wich the value will be returned
     * @param isPersistable true if value is no transient.
     */
    protected void setCacheValuePersistable(String elementKey, boolean isPersistable)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "setCacheValuePersistable", new Object[]
            { elementKey, String.valueOf(isPersistable) });
        }
        if (elementKey != null && this._cache != null)
        {
            final BrowserSettingElement bsElement = (BrowserSettingElement) this._cache.get(elementKey);
            // Setting the flag on an absent key does nothing, so a later add can't pick it up.
            if (bsElement != null)
            {
                bsElement.setPersistable(isPersistable);
            }
        }
        else
        {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "setCacheValuePersistable", "Value was requested, but no key/subkey was provided or cache was found empty.");
        }
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "setCacheValuePersistable");
        }

    }

    /**
     * Returns true if cache value is modified.
     * 
     * @param elementKey key from wich the value will be returned
     */
    protected boolean isCacheValueModified(String elementKey)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "isCacheValueModified", new Object[]
            { elementKey });
        }
        boolean isModified = false;
        if (elementKey != null && this._cache != null)
        {
            final BrowserSettingElement bsElement = (BrowserSettingElement) this._cache.get(elementKey);
            // An absent key reports false, the same as an unmodified element.
            if (bsElement != null)
            {
                isModified = bsElement.isModified();
            }
        }
        else
        {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "isCacheValueModified", "Value was requested, but no key/subkey was provided or cache was found empty.");
        }
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "isCacheValueModified", String.valueOf(isModified));
        }
        return isModified;
    }

    /**
     * @param elementKey key from wich the value will be returned
     * @return whether the key is in the cache
     */
    protected boolean isValueCached(String elementKey)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "isValueCached", new Object[]
            { elementKey });
        }
        boolean isValueCached = false;
        if (elementKey != null && this._cache != null)
        {
            isValueCached = this._cache.containsKey(elementKey);
        }
        else // initialising cache
        {
            this._cache = new Hashtable();
        }
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "isValueCached", String.valueOf(isValueCached));
        }
        return isValueCached;
    }

    /**
     * @return Enumeration containing names in cache
     */
    protected Enumeration getCacheNames()
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "getCacheNames");
        }

        // The cache is created lazily in several places, so callers get an empty enumeration,
        // never null. The enumeration is over the live table.
        if (this._cache == null)
        {
            this._cache = new Hashtable();
        }
        final Enumeration cacheKeysEnum = this._cache.keys();
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "getCacheNames", cacheKeysEnum);
        }
        return cacheKeysEnum;
    }

    /**
     * Adds the string value under supplied key.
     * 
     * @param settingName Name (key)
     * @param value Value associated with name
     */
    protected void addCacheValue(String settingName, String value)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "addCacheValue", new Object[]
            { settingName, value });
        }
        // Values added through this overload are not persistable.
        addCacheValue(settingName, value, false);
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "addCacheValue");
        }
    }

    /**
     * Adds the string value under supplied key.
     * 
     * @param settingName Name (key)
     * @param value text version of hierarchical setting data
     * @param isPersistable Whether this value is persistable
     */
    protected void addCacheValue(String settingName, String value, boolean isPersistable)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "addCacheValue", new Object[]
            { settingName, value, String.valueOf(isPersistable) });
        }
        if (this._cache == null)
        {
            this._cache = new Hashtable();
        }
        // A null or empty value removes the key and does not store an empty element. This means
        // "set to empty" and "never set" cannot be told apart afterwards.
        if (value == null || value.length() == 0)
        {
            if (this._cache.get(settingName) != null)
            {
                this._cache.remove(settingName);
            }
        }
        else
        {
            // Each call builds a new element from the text, so any earlier modified or persistable
            // state for this key is dropped.
            final BrowserSettingElement bsElement = new BrowserSettingElement(value);
            bsElement.setPersistable(isPersistable);
            this._cache.put(settingName, bsElement);
        }
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "addCacheValue");
        }
    }

    /**
     * Updates local cache and returns updated string value in text format.
     * 
     * @param settingName Name (key)
     * @param key Name of element in bsElement from which the value will be returned
     * @param value New value to be set.
     * @return text version of hierarchical setting data after update
     */
    protected String updateCacheValue(String settingName, String key, String value)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "updateCacheValue", new Object[]
            { settingName, key, value });
        }
        String hValue = null;
        if (this._cache == null)
        {
            this._cache = new Hashtable();
        }
        // When the setting name or key is null, nothing is cached and null is returned. A null
        // value is allowed.
        if (settingName != null && key != null)
        {
            BrowserSettingElement bsElement = (BrowserSettingElement) this._cache.get(settingName);
            // An existing element is changed in place through its setValue. Whether it is then
            // flagged as modified depends on BrowserSettingElement, because no flag is set here.
            if (bsElement != null)
            {
                bsElement.setValue(key, value);
                hValue = bsElement.getValue();
            }
            else // element didn't exist yet in cache, adding it
            {
                // A missing element is created from "key=value" text. For key "a" and value "1"
                // the text is "a=1". A null value produces an element built from empty text. Only
                // a newly created element is explicitly flagged as modified.
                String toAdd;
                if (value != null)
                {
                    toAdd = key + "=" + value;
                }
                else
                {
                    toAdd = "";
                }
                bsElement = new BrowserSettingElement(toAdd);
                hValue = bsElement.getValue();
                bsElement.setModified(true);
            }
            // The element is put back even when it already existed. For an existing entry this
            // does not change the mapping.
            this._cache.put(settingName, bsElement);
        }
        else
        {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "updateCacheValue", "Value was requested to be updated, but no key/subkey was provided or new value was null.");
        }
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "updateCacheValue", hValue);
        }
        return hValue;
    }

    /**
     * Retrieves value from query string for supplied name. Each value of the parameter is split on whitespace; a
     * value with exactly two tokens whose first token matches the sub key yields the second token.
     * 
     * @param name name in query string
     * @param subKey first token to match, ignoring case
     * @return second token of the first matching value, null if none found
     */
    protected String getValueFromQueryString(String name, String subKey)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "getValueFromQueryString", new Object[]
            { name, subKey });
        }
        String value = null;
        if (this._containerServices == null)
        {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "getValueFromQueryString", "ContainerServices instance was not provided.");
        }
        else
        {
            final ContainerStringCollection formAndQueryStrings = this._containerServices.getFormAndQueryStrings();

            if (formAndQueryStrings != null)
            {
                // A name that is not present gives a count of 0, and the result is null.
                final int cnt = formAndQueryStrings.getStringValueCount(name);
                for (int i = 0; i < cnt; i++)
                {
                    // Values are split on whitespace. Only values with exactly two tokens are
                    // considered, so "locale" or "locale en US" are skipped entirely. For "Locale
                    // en" with subKey "locale" the result is "en".
                    final StringTokenizer str = new StringTokenizer(formAndQueryStrings.getStringValue(name, i));
                    if (str.countTokens() == 2)
                    {
                        if (str.nextToken().equalsIgnoreCase(subKey))
                        {
                            value = str.nextToken();
                            // Setting the counter to the count ends the loop, so the first
                            // matching value wins and any later duplicates are ignored.
                            i = cnt;
                        }
                    }
                }
            }
        }
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "getValueFromQueryString", value);
        }
        return value;
    }

    /**
     * Returns browser setting info in xml format, document fragment.
     */
    public MarkupOutput getDebugOut()
    {
        final MarkupOutput sTabOut = WebBeanFactory.getInstance().newMarkupOutput();
        sTabOut.setContentType(ContentTypes.getInstance().getContentType("xml").getMimeType());

        // The root element is written at indent 2 and its children at indent 3, and the indent is
        // restored before the closing tag.
        int indent = 2;
        HTMLHelper.generateIndent(sTabOut, indent);
        sTabOut.append("<browser-settings ");
        sTabOut.append("class=\"" + this.getClass().getName() + "\" ");
        sTabOut.append(">\n");

        indent++;
        HTMLHelper.generateIndent(sTabOut, indent);
        sTabOut.append("<userAgent>");
        // The user agent is appended exactly as received from the header.
        sTabOut.append(getUserAgent());
        sTabOut.append("</userAgent>");
        sTabOut.append("\n");

        HTMLHelper.generateIndent(sTabOut, indent);
        sTabOut.append("<isCss2Supported>");
        // Calling these methods repeats the user-agent detection and logs their own entry and exit
        // at FINE.
        sTabOut.append(Boolean.valueOf(isCSS2Supported()));
        sTabOut.append("</isCss2Supported>");
        sTabOut.append("\n");

        HTMLHelper.generateIndent(sTabOut, indent);
        sTabOut.append("<isDHTMLSupported>");
        sTabOut.append(Boolean.valueOf(isDHTMLSupported()));
        sTabOut.append("</isDHTMLSupported>");
        sTabOut.append("\n");

        indent--;

        HTMLHelper.generateIndent(sTabOut, indent);
        sTabOut.append("</browser-settings>\n");

        return sTabOut;
    }

    /**
     * Sets the the property "iframe visible" to true or false. This will reflected in all the objects holding the same
     * BrowserSettings
     * 
     * @param visibility Visible = true; invisible = false
     */
    public void setIframeVisibility(String visibility)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "setIframeVisibility", visibility);
        }
        if (visibility != null)
        {
            // Only "true" and "false", in any case, change the setting, and they are stored as "1"
            // and "0". Any other text or null leaves the current value as it is.
            if (visibility.equalsIgnoreCase("true"))
            {
                setValue("iframeVisible", "1");
            }
            else if (visibility.equalsIgnoreCase("false"))
            {
                setValue("iframeVisible", "0");
            }
        }
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "setIframeVisibility");
        }
    }
}
