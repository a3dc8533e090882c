package com.ralrerix.web.app;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.WebURLDecoder;
import com.ralrerix.utils.WebURLEncoder;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.platform.ContainerServices;
import com.ralrerix.web.platform.ContainerStringCollection;
import com.ralrerix.web.platform.GenericCookie;

import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.StringTokenizer;

/**
 * BrowserSettings implementation which uses cookies to store user's data.
 * <p>
 * Project specific values are stored under a key in the format:
 * <b>MSTRPrj_&lt;server_name&gt;&lt;project_name&gt;</b>.
 * </p>
 */
public class HttpBrowserSettings extends GenericBrowserSettings {

    private static final String PROJECT_PREFIX = "MSTRPrj_";
    /**
     * 156 days expressed in seconds: 60 * 60 * 24 * 156 = 13,478,400, used as the max age of
     * persistent cookies.
     */
    private static final int COOKIE_MAXAGE = 60 * 60 * 24 * 156;
    private static final String CLASS_NAME = "com.ralrerix.web.app.HttpBrowserSettings";

    /**
     * Default only; every constructor overwrites it from its argument.
     */
    private boolean _usePermanentCookies = true;
    private boolean _automaticFlush = true;

    /**
     * Builds an HttpBrowserSettings instance with the specified definition list
     * and with configured session.
     * 
     * @param list
     *            BrowserSettingDefinitionList
     * @param containerServices
     *            ContainerServices reference.
     */
    public HttpBrowserSettings(BrowserSettingDefinitionList list,
            ContainerServices containerServices) {
        this(list, containerServices, true, true, true);
    }

    /**
     * Builds an HttpBrowserSettings instance with the specified definition list
     * and with configured session, processing URL information.
     * 
     * @param list
     *            BrowserSettingDefinitionList
     * @param containerServices
     *            ContainerServices reference.
     * @param usePermanentCookies
     *            whether persistent cookies are used or not.
     */
    public HttpBrowserSettings(BrowserSettingDefinitionList list,
            ContainerServices containerServices, boolean usePermanentCookies) {
        this(list, containerServices, true, usePermanentCookies, true);
    }

    /**
     * Builds an HttpBrowserSettings instance with the specified definition list
     * and with configured session, and process, or not, URL information.
     * 
     * @param list
     *            BrowserSettingDefinitionList
     * @param containerServices
     *            ContainerServices reference.
     * @param processURL
     *            whether URL data will be processed or not.
     * @param usePermanentCookies
     *            whether persistent cookies are used or not.
     */
    public HttpBrowserSettings(BrowserSettingDefinitionList list,
            ContainerServices containerServices, boolean processURL,
            boolean usePermanentCookies) {
        this(list, containerServices, processURL, usePermanentCookies, true);
    }

    /**
     * Builds an HttpBrowserSettings instance with the specified definition list
     * and with configured session, and process, or not, URL information.
     * 
     * @param list
     *            BrowserSettingDefinitionList
     * @param containerServices
     *            ContainerServices reference.
     * @param processURL
     *            whether URL data will be processed or not.
     * @param usePermanentCookies
     *            whether persistent cookies are used or not.
     * @param automaticFlush
     *            whether the object should flush automatically or not.
     */
    public HttpBrowserSettings(BrowserSettingDefinitionList list,
            ContainerServices containerServices, boolean processURL,
            boolean usePermanentCookies, boolean automaticFlush) {
        // The definition list must be set before URL settings are processed, because
        // processURLBrowserSettings writes through setValue, which may fall back to definition
        // defaults.
        super();
        _containerServices = containerServices;
        this.setDefinitionList(list);
        // URL settings are processed before _usePermanentCookies and _automaticFlush are assigned,
        // so during that processing both still hold their field defaults (true), and each URL
        // value is written to a cookie immediately.
        if (processURL && (this._containerServices != null)) {
            processURLBrowserSettings();
        }
        _usePermanentCookies = usePermanentCookies;
        _automaticFlush = automaticFlush;
    }

    /**
     * Stores the cached cookies values. After calling it, all the modified
     * information is added into the response.
     */
    public void flush() {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "flush");
        try {
            if (this._containerServices != null) {
                String cookieKey;
                GenericCookie cookie;
                String cookieValue;

                // Only cache entries marked as modified produce a response cookie; unmodified
                // cached entries are skipped.
                for (Enumeration keyList = getCacheNames(); keyList
                        .hasMoreElements();) {
                    cookieKey = (String) keyList.nextElement();
                    cookie = this._containerServices.getCookie(cookieKey);
                    cookieValue = getCacheValue(cookieKey);
                    boolean isCacheValuePersistable = isCacheValuePersistable(cookieKey);
                    if (isCacheValueModified(cookieKey)) {
                        if (cookieValue != null) {
                            // The cache holds decoded values, so each value is encoded here once,
                            // right before it leaves as a cookie.
                            cookieValue = WebURLEncoder.encode(cookieValue,
                                    "UTF-8");
                        }
                        if (cookie != null) {
                            cookie.setValue(cookieValue);
                        } else {
                            cookie = this._containerServices.newCookie(cookieKey,
                                    cookieValue);
                        }
                        if (isCacheValuePersistable) {
                            // Persistable entries live for COOKIE_MAXAGE; the rest get -1, which
                            // makes a cookie last only for the browser session.
                            cookie.setMaxAge(COOKIE_MAXAGE);
                        } else {

                            cookie.setMaxAge(-1);
                        }
                        this._containerServices.addCookieToResponse(cookie);
                    }
                }
            }
        } catch (Exception e) {
            Log.logger.logp(
                    Level.WARNING,
                    CLASS_NAME,
                    "flush",
                    "An exception has happened while flushing BrowserSettings: "
                            + e.getMessage());
        }
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "flush");
    }

    /**
     * Retrieves browser settings previously stored.
     * 
     * @param key
     *            key identifying value.
     * @return found value corresponding to the key argument, or the default
     *         value if nothing found.
     */
    public String getValue(String key) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "getValue", key);
        // Persistent settings share one cookie named "bSet", with each key stored as a sub-key
        // inside it.
        String value = getValue("bSet", key);
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "getValue", value);
        return value;
    }

    /**
     * Stores browser settings.
     * 
     * @param key
     *            key identifying value.
     * @param value
     *            value to be stored.
     */
    public void setValue(String key, String value) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "setValue", new Object[] { key,
                    value });
        // Persistence follows the constructor flag, so with usePermanentCookies false these
        // settings also end with the browser session.
        setValue("bSet", key, value, _usePermanentCookies);
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "setValue");
    }

    /**
     * Retrieves a value stored for the current browser session.
     * 
     * @param key
     *            key identifying value.
     * @return found value corresponding to the key argument, or the default
     *         value if nothing found.
     */
    public String getHttpSessionValue(String key) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "getHttpSessionValue", key);
        // Browser-session values live under a separate "bSetTemp" cookie and are always written
        // non-persistent.
        String value = getValue("bSetTemp", key);
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "getHttpSessionValue", value);
        return value;
    }

    /**
     * Stores a value for the current browser session only.
     * 
     * @param key
     *            key identifying value.
     * @param value
     *            value to be stored.
     */
    public void setHttpSessionValue(String key, String value) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "setHttpSessionValue", new Object[] {
                    key, value });
        setValue("bSetTemp", key, value, false);
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "setHttpSessionValue");
    }

    /**
     * Retrieves value stored for the session associated with this object.
     * 
     * @param key
     *            key identifying value.
     * @return found value corresponding to the key argument, <b>null</b> if
     *         no project key could be built.
     */
    public String getSessionValue(String key) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "getSessionValue", key);
        String value = getSessionValue(key, this._session);
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "getSessionValue", value);
        return value;
    }

    /**
     * Retrieves value stored for the session passed as argument.
     * 
     * @param key
     *            key identifying value.
     * @param session
     *            session instance.
     * @return found value corresponding to the key argument, <b>null</b> if
     *         no project key could be built.
     */
    public String getSessionValue(String key, WebIServerSession session) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "getSessionValue", new Object[] {
                    key, session });
        // A null project key, from a missing session or an empty server or project name, yields
        // null rather than a default value.
        String projectKey = getProjectKey(session);
        String value = null;
        if (projectKey != null) {
            value = getValue(projectKey, key);
        } else {
            Log.logger
                    .logp(Level.WARNING, CLASS_NAME, "getSessionValue",
                            "Session value for key " + key
                                    + " might not be accurate. Main key not found.");
        }
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "getSessionValue", value);
        return value;
    }

    /**
     * Stores value for the session associated with this object.
     * 
     * @param key
     *            key identifying value.
     * @param value
     *            value to be stored.
     */
    public void setSessionValue(String key, String value) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "setSessionValue", new Object[] {
                    key, value });
        setSessionValue(key, value, this._session);
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "setSessionValue");
    }

    /**
     * Stores value for the session passed as parameter.
     * 
     * @param key
     *            key identifying value.
     * @param value
     *            value to be stored.
     * @param session
     *            session instance.
     */
    public void setSessionValue(String key, String value,
            WebIServerSession session) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "setSessionValue", new Object[] {
                    key, value, session });
        String projectKey = getProjectKey(session);
        if (projectKey != null) {
            // Project values are never persisted beyond the browser session.
            setValue(projectKey, key, value, false);
        } else {
            Log.logger
                    .logp(Level.WARNING, CLASS_NAME, "setSessionValue",
                            "Session value for key " + key
                                    + " was not set. Main key not found.");
        }
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "setSessionValue");
    }

    /**
     * Removes all stored session values, using the session which is associated
     * with the object for the request.
     */
    public void clearSessionValues() {
        clearSessionValues(this._session);
    }

    /**
     * Removes all stored session values, using session passed as parameter.
     * 
     * @param session
     *            from which all stored values will be removed.
     */
    public void clearSessionValues(WebIServerSession session) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "clearSessionValues");
        // A null session or missing project key clears nothing.
        if (session != null) {
            String projectKey = getProjectKey(session);
            if ((projectKey != null) && (projectKey.length() > 0)) {
                try {
                    // The key is encoded the same way setValue encodes it, so the cookie and cache
                    // lookups below match the stored names; if encoding fails, the raw key is
                    // used.
                    projectKey = WebURLEncoder.encode(projectKey, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    Log.logger
                            .logp(Level.WARNING, CLASS_NAME, "clearSessionValues",
                                    "Error while trying to encode key name "
                                            + projectKey + ": " + e.getMessage());
                } catch (Exception e) {
                    Log.logger
                            .logp(Level.WARNING, CLASS_NAME, "clearSessionValues",
                                    "Error while trying to encode key name "
                                            + projectKey + ": " + e.getMessage());
                }
                GenericCookie cookie = this._containerServices
                        .getCookie(projectKey);
                if (cookie != null) {
                    // A max age of 0 tells the browser to delete the cookie; the placeholder value
                    // is sent along with it.
                    cookie.setMaxAge(0);
                    cookie.setValue("@=@");
                    this._containerServices.addCookieToResponse(cookie);
                }
                if (isValueCached(projectKey)) {
                    // The cached entry is reset to empty and marked non-persistable so a later
                    // flush does not write the old values back.
                    addCacheValue(projectKey, "", false);
                }
            }
        }
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "clearSessionValues");
    }

    /**
     * Stores value in cache and, if automatic flush is enabled, in a cookie.
     * 
     * @param key
     *            first level key identifying value.
     * @param subKey
     *            second level key identifying value.
     * @param value
     *            value to be stored.
     * @param rememberMe
     *            indicates if it is possible to remember the setting.
     * 
     */
    private void setValue(String key, String subKey, String value,
            boolean rememberMe) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "setValue", new Object[] { key,
                    subKey, value, String.valueOf(rememberMe) });

        String internalValue = value;
        String cacheValue;
        GenericCookie cacheCookie;

        // Without container services or keys, nothing will be stored.
        if ((key == null) || (subKey == null) || this._containerServices == null) {
            Log.logger
                    .logp(Level.WARNING, CLASS_NAME, "setValue",
                            "ContainerServices instance not found, or key/subkey ("
                                    + key
                                    + "/"
                                    + subKey
                                    + ") were not correctly provided. Value could not be saved.");
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting(CLASS_NAME, "setValue");
            return;
        }
        // Encode the cookie key with UTF-8. If key already in UTF-8 encoding, it
        // will
        // not affect the result.
        try {
            // Keys are always encoded before any cache or cookie lookup, so getValue and setValue
            // address the same entry.
            key = WebURLEncoder.encode(key, "UTF-8");
        } catch (Exception e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "setValue",
                    "Exception while encoding key name: " + e.getMessage());
        }

        cacheCookie = this._containerServices.getCookie(key);
        cacheValue = "";

        // If already cached, update the cached value; otherwise load the
        // existing cookie into the cache before updating it.
        if (isValueCached(key)) {
            cacheValue = updateCacheValue(key, subKey, internalValue);
            setCacheValuePersistable(key, rememberMe);
        } else if (cacheCookie != null) {
            String cookieValue = cacheCookie.getValue();
            if (cookieValue != null) {
                try {
                    cookieValue = WebURLDecoder.decode(cookieValue, "UTF-8");
                } catch (Exception e) {
                    Log.logger.logp(Level.WARNING, CLASS_NAME, "setValue",
                            "Exception while encoding cookie value: "
                                    + e.getMessage());
                }
            }
            addCacheValue(key, cookieValue, rememberMe);
            cacheValue = updateCacheValue(key, subKey, internalValue);
        }
        // Catches both a new key with no cookie and an update that produced an empty string: the
        // sub-key is written, and the persistence flag is set.
        if (cacheValue.length() == 0) {
            cacheValue = updateCacheValue(key, subKey, internalValue);
            setCacheValuePersistable(key, rememberMe);
        }
        // Without automatic flush, changes stay in the cache until flush() is called.
        if (_automaticFlush) {
            if (cacheValue != null) {
                try {
                    // The full combined value is encoded at this point; the cache itself keeps the
                    // decoded form.
                    cacheValue = WebURLEncoder.encode(cacheValue, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    Log.logger
                            .logp(
                                    Level.SEVERE,
                                    CLASS_NAME,
                                    "setValue",
                                    "Error encoding: \""
                                            + cacheValue
                                            + "\" using UTF-8", e);
                }
            }

            if (cacheCookie != null) {
                cacheCookie.setValue(cacheValue);
            } else {
                cacheCookie = this._containerServices.newCookie(key,
                        cacheValue);
            }

            if (rememberMe) {
                cacheCookie.setMaxAge(COOKIE_MAXAGE);
            } else {

                cacheCookie.setMaxAge(-1);
            }
            this._containerServices.addCookieToResponse(cacheCookie);
        }
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "setValue");
    }

    /**
     * Lookup order is cache, then query string, then the request cookie (which is then cached),
     * then the definition default.
     */
    private String getValue(String key, String subKey) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "getValue", new Object[] { key,
                    subKey });
        String value = null;
        try {
            // Encode the cookie key with UTF-8. If key already in UTF-8
            // encoding, it will not affect the result.
            try {
                key = WebURLEncoder.encode(key, "UTF-8");
            } catch (Exception e) {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "getValue",
                        "Exception while encoding key name: " + e.getMessage());
            }
            if (isValueCached(key)) {
                value = getCacheValue(key, subKey);
            }
            // A cached key whose sub-key is absent goes straight to the default and does not
            // consult the URL or cookies.
            if ((!isValueCached(key)) && (value == null)) {
                value = getValueFromQueryString(key, subKey);
                if (value == null) {
                    if (this._containerServices != null) {
                        ContainerStringCollection cookieStrings = this._containerServices
                                .getCookieStrings();
                        if (cookieStrings != null) {
                            String cookieValue = cookieStrings
                                    .getStringValue(key);
                            if (cookieValue != null) {
                                // Cached cookie must always be stored in decoded format. This will allow adding and updating keys
                                // and then encoding the whole cookie when flushing.
                                try {
                                    cookieValue = WebURLDecoder.decode(
                                            cookieValue, "UTF-8");
                                } catch (Exception e) {
                                    Log.logger
                                            .logp(
                                                    Level.WARNING,
                                                    CLASS_NAME,
                                                    "getValue",
                                                    "Exception while decoding cookie value: "
                                                            + e.getMessage());
                                }
                                addCacheValue(key, cookieValue, false);
                                value = getCacheValue(key, subKey);
                            }
                        }
                    } else {
                        Log.logger.logp(Level.WARNING, CLASS_NAME, "getValue",
                                "ContainerServices instance not found. Result for ("
                                        + key
                                        + ", "
                                        + subKey
                                        + ") might not be accurated.");
                    }
                }
            }
            if (value == null) {
                value = getDefaultValue(subKey);
            }
        } finally {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting(CLASS_NAME, "getValue", value);
        }
        return value;
    }

    private String getProjectKey(WebIServerSession session) {
        String projectKey = null;
        if ((session != null) && (StringUtils.isNotEmpty(session.getServerName()))
                && (StringUtils.isNotEmpty(session.getProjectName()))) {
            // Server and project names are joined with no separator, e.g. server "s1" with project
            // "p" gives "MSTRPrj_s1p".
            String projName = session.getServerName() + session.getProjectName();
            projectKey = PROJECT_PREFIX + projName;
        }
        return projectKey;
    }

    private void processURLBrowserSettings() {
        try {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.entering(CLASS_NAME, "processURLBrowserSettings");
            ContainerStringCollection dataCollection = this._containerServices
                    .getFormAndQueryStrings();
            if (dataCollection == null) {
                Log.logger
                        .logp(Level.WARNING, CLASS_NAME,
                                "processURLBrowserSettings",
                                "ContainerServices instance not found. Settings could not be processed.");
                return;
            }
            // Each "bSet" parameter is expected as "key,value"; entries with any other token count
            // are silently ignored.
            int count = dataCollection.getStringValueCount("bSet");
            for (int i = 0; i < count; i++) {
                StringTokenizer st = null;
                try {
                    st = new StringTokenizer(dataCollection.getStringValue(
                            "bSet", i), ",");
                } catch (NullPointerException e) {
                    Log.logger.logp(Level.SEVERE, CLASS_NAME,
                            "processURLBrowserSettings",
                            "Got NullPointerException, i = " + i + ", count = "
                                    + count);
                    // Rethrown after logging, so a null entry aborts construction.
                    throw e;
                }
                if (st.countTokens() == 2) {
                    String key = st.nextToken();
                    String value = st.nextToken();
                    // URL-supplied settings are always requested as persistent.
                    setValue("bSet", key, value, true);
                }
            }
        } finally {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting(CLASS_NAME, "processURLBrowserSettings");
        }
    }

    /*
     * @see
     * com.ralrerix.web.app.GenericBrowserSettings#clearHttpSessionValues()
     */
    public void clearHttpSessionValues() {
        Log.logger.logp(Level.WARNING, CLASS_NAME, "clearHttpSessionValues",
                "Not supported method");
    }

    /**
     * Same as {@link #clearSessionValues()}.
     */
    public void clearSessionBrowserSettings() {
        this.clearSessionValues();
    }
}
