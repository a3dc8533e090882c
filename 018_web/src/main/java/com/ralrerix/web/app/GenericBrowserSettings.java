/*
 * Works out which browser sent the current request and what it can do, and keeps a table of
 * setting values for that browser. All browser facts come from the user-agent header that
 * _containerServices returns. Most checks read that header again on each call and keep nothing.
 * Only getBrowserTypeAndVersion stores a name, and getBrowserName and getBrowserCompatName run it
 * on first use. setSession reloads preferences from the session, falling back to system defaults,
 * so it replaces any value given earlier through setPreferences.
 */
package com.ralrerix.web.app;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.validator.ValidationUtils;
import com.ralrerix.web.app.utils.HTTPHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.blocks.ContentTypes;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.platform.ContainerServices;
import com.ralrerix.web.platform.ContainerStringCollection;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.web.preferences.PreferencesException;
import com.ralrerix.web.preferences.PreferencesMgr;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public abstract class GenericBrowserSettings
        implements BrowserSettings {
    protected static final String GENERIC_KEY = "bSet";
    protected static final String GENERIC_HTTP_SESSION_KEY = "bSetTemp";
    protected static final String GENERIC_PROJECT_KEY_PREFIX = "bProj_";
    private static final String CLASS_NAME = "com.ralrerix.web.app.GenericBrowserSettings";
    /**
     * Supplies the request's user-agent header and its form and query strings. getBrowserType,
     * isCSS2Supported, isDHTMLSupported and getValueFromQueryString log a warning when it is null.
     * getUserAgent, getBrowserTypeAndVersion and getBrowserVersion use it without a check, so it
     * must be set before they are called.
     */
    protected ContainerServices _containerServices;
    /**
     * Changed only through setSession, which also reloads _preferences from it.
     */
    protected WebIServerSession _session;
    private BrowserSettingDefinitionList _bsDefinitionList;
    /**
     * Maps a setting key to its BrowserSettingElement. The cache methods below rebuild it as an
     * empty table whenever they find it null.
     */
    private Hashtable<String, BrowserSettingElement> _cache = null;
    private Preferences _preferences;
    /**
     * Becomes true after the first getBrowserTypeAndVersion run, so getBrowserName and
     * getBrowserCompatName parse the header only once.
     */
    private boolean _browserInfoInitialized = false;
    /**
     * Stays empty until getBrowserTypeAndVersion runs. After that it holds one of the short names
     * that method assigns, or "unsupported-browser".
     */
    private String _browserName = "";


    /**
     * Set only by the MSIE 7 branch of getBrowserTypeAndVersion and never cleared. For any other
     * browser it stays empty.
     */
    private String _browserCompatName = "";

    /**
     * Starts with an empty cache and no definition list, so getDefaultValue returns null until
     * setDefinitionList is called.
     */
    public GenericBrowserSettings() {

        this._cache = new Hashtable();
        this._bsDefinitionList = null;
    }

    /**
     * A later setSession overwrites this value, because updatePreference replaces _preferences.
     */
    public void setPreferences(Preferences preferences) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, "com.ralrerix.web.app.GenericBrowserSettings", "setPreferences", "Property value", preferences);
        this._preferences = preferences;
    }

    public Preferences getPreferences() {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, "com.ralrerix.web.app.GenericBrowserSettings", "getPreferences", "Property value", this._preferences);
        return this._preferences;
    }

    public void setSession(WebIServerSession session) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering("com.ralrerix.web.app.GenericBrowserSettings", "setSession", session);
        // The session must be stored before updatePreference runs, because that method reads
        // _session to find the user's preferences.
        this._session = session;
        updatePreference();
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting("com.ralrerix.web.app.GenericBrowserSettings", "setSession");
    }

    /**
     * Loads preferences in a fixed order: the session user's preferences first, then the system
     * defaults. Failures are logged and swallowed. If both sources fail or return null,
     * _preferences ends up null.
     */
    private void updatePreference() {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering("com.ralrerix.web.app.GenericBrowserSettings", "updatePreference");
        // Cleared first so that preferences from an earlier session do not survive a lookup that
        // fails.
        this._preferences = null;

        if (this._session != null) {
            try {
                Preferences prefs = PreferencesMgr.getInstance().getUserPreferences(this._session);
                if (prefs != null) {
                    this._preferences = prefs;
                }
            } catch (Exception e) {
                if (Log.logger.isLoggable(Level.WARNING)) {
                    Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.GenericBrowserSettings", "updatePreference", e.getMessage());
                }
            }
        }
        // Reached when there is no session or the user lookup gave nothing, and also after that
        // lookup threw.
        if (this._preferences == null) {
            try {
                Preferences prefs = PreferencesMgr.getInstance().getSysDefaultPreferences();
                if (prefs != null) {
                    this._preferences = prefs;
                }
            } catch (Exception e) {
                if (Log.logger.isLoggable(Level.WARNING)) {
                    Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.GenericBrowserSettings", "updatePreference", e.getMessage());
                }
            }
        }
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting("com.ralrerix.web.app.GenericBrowserSettings", "updatePreference");
    }

    public WebIServerSession getSession() {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, "com.ralrerix.web.app.GenericBrowserSettings", "getSession", "Property value", this._session);
        return this._session;
    }

    /**
     * The first matching token wins, tested in this order: MSIE gives 256, then Mozilla gives 0,
     * then android in any letter case gives 8192. An agent containing both MSIE and Mozilla
     * therefore yields 256. A missing header, missing ContainerServices or no match keeps 512.
     */
    public int getBrowserType() {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering("com.ralrerix.web.app.GenericBrowserSettings", "getBrowserType");
        int browserType = 512;
        if (this._containerServices == null) {
            Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.GenericBrowserSettings", "getBrowserType", "ContainerServices instance not provided when trying to obtain browser type.");
        } else {
            String userAgent = this._containerServices.getHeaderValue("user-agent");
            if (userAgent != null) {
                if (userAgent.indexOf("MSIE") >= 0) {
                    browserType = 256;
                } else if (userAgent.indexOf("Mozilla") >= 0) {
                    browserType = 0;
                } else if (userAgent.toLowerCase().indexOf("android") >= 0) {
                    browserType = 8192;
                }
            }
        }
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting("com.ralrerix.web.app.GenericBrowserSettings", "getBrowserType", String.valueOf(browserType));
        return browserType;
    }

    /**
     * Sorts the agent into a finer type code and stores a short browser name in _browserName. The
     * branches are tested in order and the first match wins. Every call resets the name, but it
     * does not reset _browserCompatName.
     */
    public int getBrowserTypeAndVersion() {

        this._browserName = "unsupported-browser";
        int browserType = 512;
        int versionIndicator = -1;
        String userAgent = this._containerServices.getHeaderValue("user-agent");
        if (userAgent != null) {
            // A Trident token alone is enough to enter the IE branch, even when no MSIE token is
            // present.
            if (userAgent.indexOf("MSIE") >= 0 || userAgent.indexOf("Trident") > -1) {
                browserType = 256;
                this._browserName = "ie";
                // In edge mode the Trident version decides the result. No Trident token gives
                // 368/ie7, and Trident/4.0 up to Trident/7.0 give 384 up to 432. Any other Trident
                // version keeps 256 and the name "ie".
                if (isEdgeModeEnabled()) {
                    if (userAgent.indexOf("Trident") == -1) {
                        browserType = 368;
                        this._browserName = "ie7";
                    } else if (userAgent.indexOf("Trident/4.0") > 0) {
                        browserType = 384;
                        this._browserName = "ie8";
                    } else if (userAgent.indexOf("Trident/5.0") > 0) {
                        browserType = 400;
                        this._browserName = "ie9";
                    } else if (userAgent.indexOf("Trident/6.0") > 0) {
                        browserType = 416;
                        this._browserName = "ie10";
                    } else if (userAgent.indexOf("Trident/7.0") > 0) {
                        browserType = 432;
                        this._browserName = "ie11";
                    }
                } else if (userAgent.indexOf("MSIE 6") >= 0) {
                    browserType = 352;
                    this._browserName = "ie6";
                } else if (userAgent.indexOf("MSIE 7") >= 0) {
                    browserType = 368;
                    this._browserName = "ie7";
                    // An agent that reports MSIE 7 and also carries a Trident 4, 5 or 6 token
                    // keeps type 368. The Trident token is recorded separately as the compat name.
                    if (userAgent.indexOf("Trident/4.0") > 0) {
                        this._browserCompatName = "ie8c";
                    } else if (userAgent.indexOf("Trident/5.0") > 0) {
                        this._browserCompatName = "ie9c";
                    } else if (userAgent.indexOf("Trident/6.0") > 0) {
                        this._browserCompatName = "ie10c";
                    }
                } else if (userAgent.indexOf("MSIE 8") >= 0) {
                    browserType = 384;
                    this._browserName = "ie8";
                } else if (userAgent.indexOf("MSIE 9") >= 0) {
                    browserType = 400;
                    this._browserName = "ie9";
                } else if (userAgent.indexOf("MSIE 10") >= 0) {
                    browserType = 416;
                    this._browserName = "ie10";
                } else if (userAgent.indexOf("Trident/7.0") >= 0) {
                    browserType = 432;
                    this._browserName = "ie11";
                }
            } else if (userAgent.indexOf("Firefox") >= 0) {
                browserType = 1024;
                this._browserName = "firefox";
                if (userAgent.indexOf("Firefox/2.") >= 0) {
                    browserType = 1056;
                    this._browserName = "firefox2";
                } else if (userAgent.indexOf("Firefox/3.") >= 0) {
                    browserType = 1072;
                    this._browserName = "firefox3";
                    if (userAgent.indexOf("Firefox/3.5") >= 0) {
                        browserType = 1077;
                        this._browserName = "firefox3-5";
                    }
                }
            } else if (userAgent.indexOf("Edge") >= 0) {
                browserType = 12288;
                this._browserName = "edge";
            } else if (userAgent.indexOf("Chrome") >= 0) {
                browserType = 4096;
                this._browserName = "chrome";
            } else if (userAgent.indexOf("Safari") >= 0) {
                browserType = 2048;
                this._browserName = "safari";
                // The major number is the text after "Version/" (8 characters) up to the next dot.
                // "Version/10.1" gives 10, and 10 < 11 renames the browser safariPre11.
                // "Version/13.1" keeps the name safari.
                versionIndicator = userAgent.indexOf("Version/");
                if (versionIndicator != -1) {
                    String safariVersion = userAgent.substring(versionIndicator + 8);
                    versionIndicator = safariVersion.indexOf(".");
                    if (Integer.parseInt(safariVersion.substring(0, versionIndicator)) < 11)
                        this._browserName = "safariPre11";
                }
            } else if (userAgent.indexOf("Mozilla") >= 0) {
                browserType = 0;
                if (userAgent.indexOf("Trident") >= 0)
                    browserType = 16;
            }
        }
        this._browserInfoInitialized = true;
        return browserType;
    }

    /**
     * Returns the major version as text, or "0" when the type or the tokens give nothing. It
     * branches on getBrowserType, not on getBrowserTypeAndVersion, so only types 256 and 0 are
     * parsed.
     */
    public String getBrowserVersion() {
        String userAgent = this._containerServices.getHeaderValue("user-agent");
        int browserType = getBrowserType();
        String version = "0";
        if (browserType == 256) {
            int start;
            String versionStr;

            // In edge mode the version is the Trident number plus 4. "Trident/7.0" gives 7 + 4 =
            // 11, and "Trident/4.0" gives 8. A missing Trident token, or one that does not parse,
            // gives "7".
            if (isEdgeModeEnabled()) {
                start = userAgent.indexOf("Trident/");
                if (start == -1) {

                    version = "7";
                } else {
                    start += 8;
                    versionStr = userAgent.substring(start, userAgent.indexOf(".", start));
                    try {
                        version = String.valueOf(Integer.parseInt(versionStr) + 4);
                    } catch (NumberFormatException e) {
                        version = "7";
                        Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.GenericBrowserSettings", "getBrowserVersion", "Parsing Trident version error.");
                    }
                }
            } else {
                // The offset of 5 skips "MSIE " including its space. The version runs up to the
                // next dot, so "MSIE 9.0;" gives "9".
                start = userAgent.indexOf("MSIE") + 5;
                int end = userAgent.indexOf(".", start);
                version = userAgent.substring(start, end);
            }
        } else if (browserType == 0) {
            // One character is taken after the 8-character "Netscape" token. If fixInt returns 0
            // for it, the code moves one place right. For "Netscape/7.1" the slash is read first
            // and then "7".
            int start = userAgent.indexOf("Netscape");
            if (start > 0) {
                start += 8;
                int copyStart = start;

                int versionStartEnd = start + 1;
                version = userAgent.substring(start, versionStartEnd);
                if (HTTPHelper.fixInt(version, 0) == 0) {
                    start = copyStart + 1;
                    versionStartEnd = start + 1;
                    version = userAgent.substring(start, versionStartEnd);
                }
            } else if (userAgent.indexOf("AppleWebKit") >= 0) {
                start = userAgent.indexOf("Version");
                if (start > 0) {
                    start += 8;
                    version = userAgent.substring(start, start + 1);
                }
            } else if (userAgent.indexOf("Gecko") > 0) {
                start = userAgent.indexOf("Mozilla");
                if (start >= 0) {
                    start += 8;
                    version = userAgent.substring(start, start + 1);
                }
            }
        }

        return version;
    }

    /**
     * Support is assumed, and only type 0 agents are checked. The one digit after "Mozilla/" must
     * be above 4: "Mozilla/4.0" gives false and "Mozilla/5.0" gives true.
     */
    public boolean isCSS2Supported() {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering("com.ralrerix.web.app.GenericBrowserSettings", "isCSS2Supported");
        boolean support = true;
        // This can safely come before the null check, because getBrowserType handles a missing
        // ContainerServices itself and then returns 512. A type of 0 also implies the header was
        // present.
        int browserType = getBrowserType();
        if (this._containerServices == null) {
            Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.GenericBrowserSettings", "isCSS2Supported", "ContainerServices instance not provided when trying to find if DHTML is supported or not.");
        } else {
            String userAgent = this._containerServices.getHeaderValue("user-agent");
            if (browserType == 0) {
                int start = userAgent.indexOf("Mozilla");
                if (start >= 0) {
                    start += 8;
                    int version = HTTPHelper.fixInt(userAgent.substring(start, start + 1), 0);
                    if (version <= 4) support = false;
                }
            }
        }
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting("com.ralrerix.web.app.GenericBrowserSettings", "isCSS2Supported", String.valueOf(support));
        return support;
    }

    public String getUserAgent() {
        return this._containerServices.getHeaderValue("user-agent");
    }

    /**
     * Support is assumed absent, and the first matching rule for the browser type can turn it on.
     * The rules are an MSIE version of 6 or more (or exactly 5.5), a Netscape version of 7 or
     * more, any Chrome or AppleWebKit agent, a Gecko agent at Mozilla/5 or higher, or one of three
     * tokens for the other types.
     */
    public boolean isDHTMLSupported() {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering("com.ralrerix.web.app.GenericBrowserSettings", "isDHTMLSupported");
        boolean support = false;
        int browserType = getBrowserType();
        if (this._containerServices == null) {
            Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.GenericBrowserSettings", "isDHTMLSupported", "ContainerServices instance not provided when trying to find if DHTML is supported or not.");
        } else {
            String userAgent = this._containerServices.getHeaderValue("user-agent");
            // "MSIE 5.5;" gives fixInt("5") = 5, which is below 6. The three characters after
            // "MSIE " are then compared with "5.5" and match, so support is true.
            if (browserType == 256) {
                int start = userAgent.indexOf("MSIE") + 5;
                int end = userAgent.indexOf(".", start);
                int version = HTTPHelper.fixInt(userAgent.substring(start, end), 0);
                if (version >= 6) {
                    support = true;
                } else {
                    start = userAgent.indexOf("MSIE") + 5;
                    end = start + 3;
                    String startVersion = userAgent.substring(start, end);
                    if (startVersion.compareTo("5.5") == 0)
                        support = true;
                }
            } else if (browserType == 0) {

                // The version digit is read as in getBrowserVersion, skipping one non-numeric
                // character. Support needs 7 or higher.
                int start = userAgent.indexOf("Netscape");
                if (start > 0) {
                    start += 8;
                    int copyStart = start;

                    int versionEnd = start + 1;
                    String version = userAgent.substring(start, versionEnd);
                    int versionNumber = HTTPHelper.fixInt(version, 0);
                    if (versionNumber == 0) {
                        start = copyStart + 1;

                        versionEnd = start + 1;
                        version = userAgent.substring(start, versionEnd);
                        versionNumber = HTTPHelper.fixInt(version, 0);
                    }
                    if (versionNumber >= 7) {
                        support = true;
                    }
                } else if (userAgent.indexOf("Chrome") >= 0) {
                    support = true;
                } else if (userAgent.indexOf("AppleWebKit") >= 0) {
                    support = true;
                } else if (userAgent.indexOf("Gecko") > 0) {
                    start = userAgent.indexOf("Mozilla");
                    if (start >= 0) {
                        start += 8;
                        String version = userAgent.substring(start, start + 1);
                        int versionNumber = HTTPHelper.fixInt(version, 0);

                        if (versionNumber >= 5) {
                            support = true;
                        }
                    }
                }
            } else {

                if ((userAgent != null) && (userAgent.indexOf("MSTRMobile") >= 0))
                    support = true;
                if ((userAgent != null ? userAgent.indexOf("MFC Blaster") : -1) >= 0)
                    support = true;
                if ((userAgent != null) && (userAgent.indexOf("Opera") >= 0)) {
                    support = true;
                }
            }
        }
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting("com.ralrerix.web.app.GenericBrowserSettings", "isDHTMLSupported", String.valueOf(support));
        return support;
    }

    /**
     * Reads the "locale" setting through getValue, with logging added.
     */
    public String getLocale() {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering("com.ralrerix.web.app.GenericBrowserSettings", "getLocale");
        String value = getValue("locale");
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.app.GenericBrowserSettings", "getLocale", value);
        }
        return value;
    }

    public void setDefinitionList(BrowserSettingDefinitionList list) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, "com.ralrerix.web.app.GenericBrowserSettings", "setDefinitionList", "Property value", list);
        this._bsDefinitionList = list;
    }

    public BrowserSettingDefinitionList getDefinitionList() {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, "com.ralrerix.web.app.GenericBrowserSettings", "getDefinitionList", "Property value", this._bsDefinitionList);
        return this._bsDefinitionList;
    }

    /**
     * Returns the default that the definition list holds for name. It returns null when no list
     * was set or the list has no entry for name.
     */
    public String getDefaultValue(String name) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering("com.ralrerix.web.app.GenericBrowserSettings", "getDefaultValue", name);
        String value = null;
        BrowserSettingDefinition bsd;
        if (this._bsDefinitionList != null) {
            bsd = (BrowserSettingDefinition) this._bsDefinitionList.get(name);
            if (bsd != null) {
                value = bsd.getValue();
            }
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.app.GenericBrowserSettings", "getDefaultValue", value);
        }
        return value;
    }

    /**
     * Reports false for every name.
     */
    public boolean hasValueSet(String name) {
        return false;
    }

    @Deprecated
    protected String getCacheValue(String key, String name) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering("com.ralrerix.web.app.GenericBrowserSettings", "getCacheValue", new Object[]{key, name});
        String retValue = null;
        if ((key != null) && (name != null) && (this._cache != null)) {
            BrowserSettingElement bse = this._cache.get(key);
            if (bse != null)
                retValue = bse.getValue(name);
        } else {
            Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.GenericBrowserSettings", "getCacheValue", "Value was requested, but no key/subkey was provided or cache was found empty.");
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.app.GenericBrowserSettings", "getCacheValue", retValue);
        }
        return retValue;
    }

    @Deprecated
    protected String getCacheValue(String key) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering("com.ralrerix.web.app.GenericBrowserSettings", "getCacheValue", key);
        String retValue = null;
        if ((key != null) && (this._cache != null)) {
            BrowserSettingElement bse = this._cache.get(key);
            if (bse != null)
                retValue = bse.getValue();
        } else {
            Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.GenericBrowserSettings", "getCacheValue", "Value was requested, but no key/subkey was provided or cache was found empty.");
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.app.GenericBrowserSettings", "getCacheValue", retValue);
        }
        return retValue;
    }

    @Deprecated
    protected boolean isCacheValuePersistable(String key) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering("com.ralrerix.web.app.GenericBrowserSettings", "isCacheValuePersistable", key);
        boolean retValue = false;
        if ((key != null) && (this._cache != null)) {
            BrowserSettingElement bse = this._cache.get(key);
            if (bse != null)
                retValue = bse.isPersistable();
        } else {
            Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.GenericBrowserSettings", "isCacheValuePersistable", "Value was requested, but no key/subkey was provided or cache was found empty.");
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.app.GenericBrowserSettings", "isCacheValuePersistable", String.valueOf(retValue));
        }
        return retValue;
    }

    @Deprecated
    protected void setCacheValuePersistable(String key, boolean pers) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering("com.ralrerix.web.app.GenericBrowserSettings", "setCacheValuePersistable", new Object[]{key, String.valueOf(pers)});
        if ((key != null) && (this._cache != null)) {
            BrowserSettingElement bse = this._cache.get(key);
            if (bse != null)
                bse.setPersistable(pers);
        } else {
            Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.GenericBrowserSettings", "setCacheValuePersistable", "Value was requested, but no key/subkey was provided or cache was found empty.");
        }
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting("com.ralrerix.web.app.GenericBrowserSettings", "setCacheValuePersistable");
    }

    @Deprecated
    protected boolean isCacheValueModified(String key) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering("com.ralrerix.web.app.GenericBrowserSettings", "isCacheValueModified", new Object[]{key});
        boolean retValue = false;
        if ((key != null) && (this._cache != null)) {
            BrowserSettingElement bse = this._cache.get(key);
            if (bse != null)
                retValue = bse.isModified();
        } else {
            Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.GenericBrowserSettings", "isCacheValueModified", "Value was requested, but no key/subkey was provided or cache was found empty.");
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.app.GenericBrowserSettings", "isCacheValueModified", String.valueOf(retValue));
        }
        return retValue;
    }

    @Deprecated
    protected boolean isValueCached(String key) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering("com.ralrerix.web.app.GenericBrowserSettings", "isValueCached", new Object[]{key});
        boolean retValue = false;
        if ((key != null) && (this._cache != null)) {
            retValue = this._cache.containsKey(key);
        } else {
            this._cache = new Hashtable();
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.app.GenericBrowserSettings", "isValueCached", String.valueOf(retValue));
        }
        return retValue;
    }

    @Deprecated
    protected Enumeration getCacheNames() {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering("com.ralrerix.web.app.GenericBrowserSettings", "getCacheNames");
        Enumeration result;
        if (this._cache == null)
            this._cache = new Hashtable();
        result = this._cache.keys();
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting("com.ralrerix.web.app.GenericBrowserSettings", "getCacheNames", result);
        return result;
    }

    @Deprecated
    protected void addCacheValue(String key, String value) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering("com.ralrerix.web.app.GenericBrowserSettings", "addCacheValue", new Object[]{key, value});
        addCacheValue(key, value, false);
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting("com.ralrerix.web.app.GenericBrowserSettings", "addCacheValue");
    }

    @Deprecated
    protected void addCacheValue(String key, String value, boolean persistable) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering("com.ralrerix.web.app.GenericBrowserSettings", "addCacheValue", new Object[]{key, value, String.valueOf(persistable)});
        if (this._cache == null)
            this._cache = new Hashtable();
        // A null or empty value deletes the key instead of storing it, so an empty string is never
        // cached.
        if ((value == null) || (value.length() == 0)) {
            BrowserSettingElement bse = this._cache.get(key);
            if (bse != null)
                this._cache.remove(key);
        } else {
            BrowserSettingElement bse = new BrowserSettingElement(value);
            bse.setPersistable(persistable);
            this._cache.put(key, bse);
        }
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting("com.ralrerix.web.app.GenericBrowserSettings", "addCacheValue");
    }

    /**
     * Reports true for a blank parameter value and for the parameter "rtt" in any case. Any other
     * non-empty value must pass ValidationUtils.isValidSimpleString.
     */
    protected boolean isValueSafeForXSS(String paramName, String value) {
        boolean result = true;
        if ((!StringUtils.isEmpty(paramName)) && ("rtt".equalsIgnoreCase(paramName))) {
            return true;
        }
        if (!StringUtils.isEmpty(value)) {
            result = ValidationUtils.isValidSimpleString(value);
        }
        return result;
    }

    @Deprecated
    protected String updateCacheValue(String key, String pname, String pvalue) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering("com.ralrerix.web.app.GenericBrowserSettings", "updateCacheValue", new Object[]{key, pname, pvalue});
        String tempStr = null;
        if (this._cache == null)
            this._cache = new Hashtable();
        if ((key != null) && (pname != null)) {
            BrowserSettingElement bse = this._cache.get(key);
            if (bse != null) {
                bse.setValue(pname, pvalue);
                tempStr = bse.getValue();
            } else {
                // A missing element is created from "pname=pvalue", for example "locale=en", or
                // from "" when pvalue is null. The new element is marked modified.
                String newValue = "";
                if (pvalue != null) newValue = pname + "=" + pvalue;
                bse = new BrowserSettingElement(newValue);
                tempStr = bse.getValue();
                bse.setModified(true);
            }
            // Also runs for an existing element, putting the same object back under its key.
            this._cache.put(key, bse);
        } else {
            Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.GenericBrowserSettings", "updateCacheValue", "Value was requested to be updated, but no key/subkey was provided or new value was null.");
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.app.GenericBrowserSettings", "updateCacheValue", tempStr);
        }
        return tempStr;
    }

    @Deprecated
    protected String getValueFromQueryString(String codeLabel, String key) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering("com.ralrerix.web.app.GenericBrowserSettings", "getValueFromQueryString", new Object[]{codeLabel, key});
        String result = null;
        if (this._containerServices == null) {
            Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.GenericBrowserSettings", "getValueFromQueryString", "ContainerServices instance was not provided.");
        } else {
            ContainerStringCollection scoll = this._containerServices.getFormAndQueryStrings();
            if (scoll != null) {
                int l = scoll.getStringValueCount(codeLabel);
                for (int m = 0; m < l; m++) {
                    StringTokenizer st = new StringTokenizer(scoll.getStringValue(codeLabel, m));
                    // countTokens is checked first, so nextToken is called only when exactly two
                    // tokens exist.
                    if ((st.countTokens() == 2) &&
                            (st.nextToken().equalsIgnoreCase(key))) {
                        result = st.nextToken();
                        // Setting m to the count ends the loop, so the first match wins.
                        m = l;
                    }
                }
            }
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.app.GenericBrowserSettings", "getValueFromQueryString", result);
        }
        return result;
    }

    /**
     * Builds an XML report of the user agent and the two capability flags. Each flag is computed
     * afresh from the header, and the agent text is appended as it is.
     */
    public MarkupOutput getDebugOut() {
        MarkupOutput result = WebBeanFactory.getInstance().newMarkupOutput();
        result.setContentType(ContentTypes.getInstance().getContentType("xml").getMimeType());
        result.append("<browser-settings ");
        result.append("class=\"" + getClass().getName() + "\" ");
        result.append(">\n");
        result.append("<userAgent>");
        result.append(getUserAgent());
        result.append("</userAgent>");
        result.append("\n");
        result.append("<isCss2Supported>");
        result.append(Boolean.valueOf(isCSS2Supported()));
        result.append("</isCss2Supported>");
        result.append("\n");
        result.append("<isDHTMLSupported>");
        result.append(Boolean.valueOf(isDHTMLSupported()));
        result.append("</isDHTMLSupported>");
        result.append("\n");
        result.append("</browser-settings>\n");
        return result;
    }

    /**
     * Only "true" and "false", in any case, are accepted, and they are stored as "1" and "0". Null
     * or any other text leaves the setting unchanged.
     */
    public void setIframeVisibility(String strVisible) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering("com.ralrerix.web.app.GenericBrowserSettings", "setIframeVisibility", strVisible);
        if (strVisible != null) {
            if (strVisible.equalsIgnoreCase("true")) {
                setValue("iframeVisible", "1");
            } else if (strVisible.equalsIgnoreCase("false")) {
                setValue("iframeVisible", "0");
            }
        }
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting("com.ralrerix.web.app.GenericBrowserSettings", "setIframeVisibility");
    }

    /**
     * Runs getBrowserTypeAndVersion on first use only. Later calls return the stored name even if
     * the header has changed.
     */
    public String getBrowserName() {
        if (!this._browserInfoInitialized) {
            getBrowserTypeAndVersion();
        }

        return this._browserName;
    }

    /**
     * Uses the same lazy detection as getBrowserName, so it is empty for every browser except the
     * MSIE 7 cases.
     */
    public String getBrowserCompatName() {
        if (!this._browserInfoInitialized) {
            getBrowserTypeAndVersion();
        }
        return this._browserCompatName;
    }

    /**
     * Reads useIEEdgeMode from the system default preferences, not from _preferences, and only for
     * agents that getBrowserType classifies as 256. Only the value "1" enables edge mode. A
     * missing value, or a PreferencesException that is swallowed, leaves it false.
     */
    public boolean isEdgeModeEnabled() {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering("com.ralrerix.web.app.GenericBrowserSettings", "isEdgeModeEnabled");

        boolean result = false;
        // The mask 0x100 equals 256. Of the values getBrowserType can return (0, 256, 512, 8192),
        // only 256 has that bit set.
        boolean isIE = (getBrowserType() & 0x100) == 256;
        if (isIE) {
            try {
                Preferences prefs = PreferencesMgr.getInstance().getSysDefaultPreferences();
                if (prefs != null) {
                    String str = prefs.getValue("useIEEdgeMode");
                    if (str != null) result = "1".equals(str);
                }
            } catch (PreferencesException e) {
            }
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.app.GenericBrowserSettings", "isEdgeModeEnabled");
        }
        return result;
    }


}
