/*
 * Renders one value for a page tag that has no body. The setters store the tag's attributes, and
 * getContent then branches on the type to fetch a value, format it and append it to a
 * MarkupOutput. Values come from request keys, browser settings, preferences, configuration,
 * session data, locale data or generated JSON. The private helpers build visualization maps, the
 * page CSS class list, browser-specific stylesheet links and search-type lists. All methods share
 * the instance fields and the inherited _mstrPage, so the setters must run before getContent.
 * cleanState clears the fields so the same instance can serve the next tag.
 */
package com.ralrerix.web.app.taglibs;

import com.ralrerix.utils.ContentEncoderChain;
import com.ralrerix.utils.Customizations;
import com.ralrerix.utils.FileLoader;
import com.ralrerix.utils.FileUtil;
import com.ralrerix.utils.FormatUtils;
import com.ralrerix.utils.GenericJsonGenerator;
import com.ralrerix.utils.ReflectionHelper;
import com.ralrerix.utils.ScriptVariableJSONEncoder;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.URLValidationHelper;
import com.ralrerix.utils.cache.CacheException;
import com.ralrerix.utils.cache.PropertiesCache;
import com.ralrerix.utils.localization.LocaleInfo;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.CustomThresholdsHelper;
import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.ShortcutList;
import com.ralrerix.web.app.SystemPickerList;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.utils.BeanHelper;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.HelpHelper;
import com.ralrerix.web.app.utils.JsonGenerator;
import com.ralrerix.web.app.utils.usher.UsherPropertiesBuilder;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Messages;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.config.Visualization;
import com.ralrerix.web.config.VisualizationList;
import com.ralrerix.web.config.Visualizations;
import com.ralrerix.web.objects.BaseGraphStylePropertiesCache;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebProperty;
import com.ralrerix.web.objects.WebPropertySet;
import com.ralrerix.web.platform.AbstractConfigurableContainerServices;
import com.ralrerix.web.platform.CSRFHelper;
import com.ralrerix.web.platform.ContainerServices;
import com.ralrerix.web.platform.Parameter;
import com.ralrerix.web.platform.ParameterBuilder;
import com.ralrerix.web.platform.ParameterBuilderConfig;
import com.ralrerix.web.platform.Parameters;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.web.preferences.PreferencesMgr;
import com.ralrerix.web.transform.ActualParameter;
import com.ralrerix.web.transform.Style;
import com.ralrerix.web.transform.StyleCatalog;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.MSTRWebAPIException;

import java.io.IOException;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.owasp.encoder.Encode;

public class ValueTagHelper extends AbstractNoBodyTagHelper {
    /**
     * Source class name passed to the logger by the helper methods; getContent and the setters
     * write the same literal out in full.
     */
    private static final String CLASS_NAME = "com.ralrerix.web.app.taglibs.ValueTagHelper";
    /**
     * Key of an application-wide attribute that holds a HashMap from browser name to the resolved
     * CSS file list, shared by every request in the application.
     */
    private static final String USER_AGENTS_OBJECT = "USER_AGENTS";
    /**
     * Properties file whose keys are compared with the browser name and whose values are
     * comma-separated CSS paths relative to the Style resources folder.
     */
    private static final String BROWSER_CSS_PROPERTIES = "browserCSS.properties";
    /**
     * Separates several CSS paths within one properties value; the same separator is used to split
     * them back into single link tags.
     */
    private static final String CSS_FILE_SEPARATOR = ",";
    /**
     * Used whenever no properties key equals the current browser name, and also when no cached
     * value or definitions exist.
     */
    private static final String DEFAULT_CSS_FILE = "mstr/ie7.css";
    /**
     * Name of the system picker whose shortcuts decide which search object types may be listed.
     */
    private static final String SEARCH_OBJECT_TYPES_PICKER_NAME = "searchObjectTypesPicker";
    /**
     * One static encoder shared by all instances; only the "paletteThemes" branch uses it.
     */
    protected static final ScriptVariableJSONEncoder scriptEndTagEncoder = new ScriptVariableJSONEncoder();

    /**
     * Key or sub-case chosen by the type: a request key, preference name, feature list, file-name
     * prefix or a name within "misc".
     */
    private String _name = null;
    /**
     * Selects the branch in getContent; it holds only the part of the tag's type before a single
     * colon.
     */
    private String _type = null;
    /**
     * When non-empty, the whole output is wrapped as attribute="...": getContent writes the name
     * and opening quote first and the closing quote last.
     */
    private String _attribute = null;
    /**
     * Read only by the "projectPropertySet" branch, as the name of the project property set to
     * search.
     */
    private String _propsetName = null;
    /**
     * Written before the value through appendHtml, even when the branch itself writes nothing.
     */
    private String _preContent = null;
    /**
     * Written raw after the value unless the "config" branch has already placed it as a URL
     * fragment.
     */
    private String _postContent = null;
    /**
     * Output encoding taken from a "type:encoding" tag type. appendEncoded recognizes "css",
     * "html" and "javaScript"; any other non-empty value makes it write an empty string.
     */
    private String _encoding = null;

    @Override
    public void cleanState() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.app.taglibs.ValueTagHelper", "cleanState");
        }

        super.cleanState();
        _name = null;
        _type = null;
        _encoding = null;
        _attribute = null;
        _propsetName = null;
        _preContent = null;
        _postContent = null;
        
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.app.taglibs.ValueTagHelper", "cleanState");
        }
    }

    @Override
    public MarkupOutput getContent() throws IOException {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.app.taglibs.ValueTagHelper", "getContent");
        }

        String s;
        MarkupOutput result = WebBeanFactory.getInstance().newMarkupOutput();
        
        // With no page there is no AppContext to read from, so even the pre content and attribute
        // wrapping are skipped.
        if (_mstrPage == null)
            return result;

        // The deprecated attribute is logged at SEVERE on every render but still honoured. For
        // example, attribute "href" produces href=" here and the matching " at the end.
        if (_attribute != null && _attribute.length() > 0) {
            Log.logger.logp(Level.SEVERE,
                            "com.ralrerix.web.app.taglibs.ValueTagHelper", "getContent",
                            "ATTRIBUTE attribute is deprecated and it will be removed in a future release");
            result.append(_attribute);
            result.append("=\"");
        }

        if (_preContent != null && _preContent.length() > 0) {
            result.appendHtml(_preContent);
        }

        // Only the "config" branch reads this flag, to decide whether a link target must be
        // rebuilt through ParameterBuilder.
        boolean csrfEnabled = CSRFHelper.isCSRFEnabled();
        // Becomes true only when the "config" branch has put _postContent into the URL as a
        // fragment, so that the end of the method does not append it a second time.
        boolean paramsAdded = false;
        
        try {
            AppContext app = _mstrPage.getAppContext();
            
            // If setType was never called, _type is null and this call throws. The catch below
            // logs that, and the output then holds only the pre and post content and the attribute
            // quotes.
            if (_type.equals("requestKey")) {
                s = app.getRequestKeys().getValue(_name);
                // The comparison ignores case but the output is always the canonical spelling: a
                // value of "exportasmstr" writes "ExportAsMstr", and any other value writes
                // nothing.
                if ("oe".equalsIgnoreCase(_name)) {
                    // Only the known "oe" values are written out
                    if ("SharingEditor".equalsIgnoreCase(s)) {
                        result.append("SharingEditor");
                    } else if ("ExportAsMstr".equalsIgnoreCase(s)) {
                        result.append("ExportAsMstr");
                    }
                } else {
                    // Translate flag values into "true"/"false" strings before encoding
                    if ("share".equalsIgnoreCase(_name))
                        s = "1".equalsIgnoreCase(s) ? "true" : "false";
                    else if ("isHomePage".equalsIgnoreCase(_name))
                        s = "1".equalsIgnoreCase(s) ? "true" : "false";
                    else if ("resolveOnly".equalsIgnoreCase(_name))
                        s = "true".equalsIgnoreCase(s) ? "true" : "false";
                    else if (s == null && "inbox".equalsIgnoreCase(_name)) {
                        // Used only when the request key gave null: the "inbox" value is then read
                        // from the raw form and query strings, and stays null if those are absent.
                        ContainerServices containerServices = app.getContainerServices();
                        if (containerServices.getFormAndQueryStrings() != null) {
                            s = containerServices.getFormAndQueryStrings().getStringValue("inbox");
                        }
                    }

                    // Reached by all request keys other than "oe". The flag keys turn any value
                    // into "true" or "false": "share" with "1" gives "true", and with null or "2"
                    // gives "false".
                    appendRequestValue(result, s);
                }
            }
            else if (_type.equals("requestKeyEncoded")) {
                // Writes the raw request key value through appendHtml; _encoding is ignored on
                // this path.
                result.appendHtml(app.getRequestKeys().getValue(_name));
            }
            else if (_type.equals("browserSetting")) {
                // A value missing from the browser settings is looked up again among the HTTP
                // session values before it is written.
                s = app.getBrowserSettings().getValue(_name);
                if (s == null) {
                    s = app.getBrowserSettings().getHttpSessionValue(_name);
                }
                appendRequestValue(result, s);
            }
            else if (_type.equals("browserSettingJSEncoded")) {
                // Same lookup as "browserSetting", but the value always goes through appendJS and
                // _encoding is ignored.
                s = app.getBrowserSettings().getValue(_name);
                if (s == null) {
                    s = app.getBrowserSettings().getHttpSessionValue(_name);
                }
                result.appendJS(s);
            }
            else if (_type.equals("beanState")) {
                // _name must name a child of the page that is an RWBean, or the cast throws and
                // the catch logs it. A missing child writes nothing.
                RWBean bean = (RWBean)_mstrPage.getChild(_name);
                if (bean != null)
                    result.append(bean.saveState(0));
            }
            else if (_type.equals("systemPreference")) {
                Preferences sysPrefs = null;
                // Uses the global default preferences, not the session ones; nothing is written
                // when they are unavailable.
                sysPrefs = PreferencesMgr.getInstance().getSysDefaultPreferences();
                if (sysPrefs != null) {
                    // When helpLocation is "0", the value of "helpUrl" is the local Help resources
                    // folder instead of the stored preference.
                    if (_name.equals("helpUrl") && "0".equals(sysPrefs.getValue("helpLocation"))) {
                        s = app.getResourcesFolder("Help");
                    } else {
                        s = sysPrefs.getValue(_name);
                    }
                    // A stored "1" is changed by server version. "10.9.0" fails the version check
                    // and becomes "0", "11.1.0" becomes "2", and "11.2.0" keeps "1". A version
                    // that cannot be parsed also fails the check and gives "0".
                    if ("optimizeFitToPage".equals(_name) && s.equals("1")) {
                        if (!isValidVersionForGraphCoordinates(_mstrPage.getWebIServerSession())) {
                            s = "0";
                        } else if (is2019PlatformGAVersion(_mstrPage.getWebIServerSession())) {
                            s = "2";
                        }
                    }
                    // With no encoding suffix this appends the value unchanged; with "css", "html"
                    // or "javaScript" it applies that encoding first.
                    appendEncoded(result, s);
                }
            }
            else if (_type.equals("systemPreferenceEncoded")) {
                // Same lookup as "systemPreference", but without the "optimizeFitToPage"
                // adjustment; the value always goes through appendHtml.
                Preferences sysPrefs = null;
                sysPrefs = PreferencesMgr.getInstance().getSysDefaultPreferences();
                if (sysPrefs != null) {
                    if (_name.equals("helpUrl") && "0".equals(sysPrefs.getValue("helpLocation"))) {
                        s = app.getResourcesFolder("Help");
                    } else {
                        s = sysPrefs.getValue(_name);
                    }
                    result.appendHtml(s);
                }
            }
            else if (_type.equals("systemPreferenceSessionEncoded")) {
                Preferences sysPrefs = null;
                // When the page has a server session, that session's defaults are used; otherwise
                // it falls back to the global defaults.
                if (_mstrPage != null && _mstrPage.getWebIServerSession() != null) {
                    sysPrefs = PreferencesMgr.getInstance().getSysDefaultPreferences(_mstrPage.getWebIServerSession());
                } else {
                    sysPrefs = PreferencesMgr.getInstance().getSysDefaultPreferences();
                }

                if (sysPrefs != null) {
                    result.appendHtml(sysPrefs.getValue(_name));
                }
            }
            else if (_type.equals("preferenceEncoded")) {
                // Without an encoding suffix the preference goes through appendHtml; with one,
                // appendEncoded decides the encoding. An empty value writes nothing in the second
                // case.
                if (app.getPreferences() != null) {
                    String v = app.getPreferences().getValue(_name);
                    if (_encoding == null) {
                        result.appendHtml(v);
                    } else {
                        appendEncoded(result, v);
                    }
                }
            }
            else if (_type.equals("preference")) {
                // Writes the user preference through plain append with no encoding;
                // "htmlPreference" below is the appendHtml variant.
                if (app.getPreferences() != null)
                    result.append(app.getPreferences().getValue(_name));
            } else if (_type.equals("features")) {
                // _name is a comma list of features. Only the available ones are written, as
                // "a":true pairs without braces, ready to be placed inside a JSON object.
                result.append(resolveFeatures(_name));
            }
            else if (_type.equals("htmlPreference")) {
                if (app.getPreferences() != null)
                    result.appendHtml(app.getPreferences().getValue(_name));
            }
            else if (_type.equals("enum")) {
                // _name is resolved by reflection to an enumeration value, and the result is
                // appended as text.
                result.append(ReflectionHelper.getEnumerationValue(_name));
            }
            else if (_type.equals("config")) {
                // When CSRF is on and the attribute is href or action (trimmed, any case), the
                // configured URI is rebuilt with ParameterBuilder and _postContent becomes its
                // fragment. Otherwise the URI is written through appendHtml and the post content
                // follows it raw at the end.
                String uri = app.getConfigParameter(_name);
                if ((uri != null) && (csrfEnabled == true) && (_attribute != null)
                        && (("href".compareToIgnoreCase(_attribute.trim()) == 0) || ("action"
                                .compareToIgnoreCase(_attribute.trim()) == 0))) {
                    ParameterBuilder builder = newURIBuilder();

                    builder.setTargetBase(uri);
                    if (!StringUtils.isEmpty(_postContent)) {
                        builder.addFragment(_postContent);
                    }
                    result.append(builder.toString());
                    // Set even when _postContent is empty; the later post-content check would skip
                    // an empty value in any case.
                    paramsAdded = true;
                }
                else if (uri != null) {
                    result.appendHtml(uri);
                }

            }
            else if (_type.equals("persistParameters")) {
                // Serializes each persisted parameter as a key/value property of one JSON object,
                // using a chain that holds only the JSON encoder. A null parameter list leaves the
                // object without properties.
                ContainerServices cs = app.getContainerServices();
                Parameters persistParams = ParameterBuilderConfig.getInstance().getPersistParameters(cs);
                GenericJsonGenerator serializer = new GenericJsonGenerator();
                ContentEncoderChain chain = new ContentEncoderChain();
                chain.add("JSON");
                serializer.setEncoderChain(chain);
                if (persistParams != null) {
                    Iterator iterator = persistParams.getIterator();
                    while(iterator.hasNext()) {
                        Parameter p = (Parameter) iterator.next();
                        serializer.setProperty(p.getKey(), p.getValue());
                    }
                }
                StringBuilder output = new StringBuilder();
                serializer.serializeInto(output);
                result.append(output.toString());
            }
            else if (_type.equals("projectPropertySet")) {
                // Looks up property _name in set _propsetName of the active session's project. A
                // missing set or property writes nothing, and a failed lookup is caught by the
                // outer catch.
                WebIServerSession sess = app.getAppSessionManager().getActiveSession();
                WebPropertySet webPropertySet = sess.getFactory().getProjectSource().getProjectProperties(_propsetName);
    
                if (webPropertySet != null) {
                    WebProperty webProperty = webPropertySet.findItemByName(_name);
                    if (webProperty != null) {
                        result.appendHtml(webProperty.getValue());
                    }
                }
            }
            else if (_type.equals("misc")) {
                // Sub-cases are chosen by _name. A name that matches none of them writes nothing
                // and is not logged, unlike an unknown type.
                if (_name.equals("unitsLabel")) {
                    // The units preference is first resolved through the locale, and then
                    // getUnitsLabel turns the resolved index into a localized label.
                    if (app.getPreferences() != null)
                        result.append(getUnitsLabel(LocaleInfo.getInstance(app.getMessages().getLocale()).resolveMeasurementUnits(app.getPreferences().getValue("units"))));
                } 
                else if (_name.equals("usherQRCodeLife")) { 
                        // The value comes from UsherPropertiesBuilder with no page or session
                        // input.
                        result.appendHtml(UsherPropertiesBuilder.getUsherQRCodeLifeParam());
                }
                else if (_name.equals("units")) {
                    if (app.getPreferences() != null)
                        result.append(LocaleInfo.getInstance(app.getMessages().getLocale()).resolveMeasurementUnits(app.getPreferences().getValue("units")));
                }
                else if (_name.equals("browserSpecificCSS")) {
                    // Writes one link tag per stylesheet configured for the current browser name.
                    result.append(generateBrowserSpecificCSS());
                }
                else if(_name.equals("userAgent")) {
                    result.appendHtml(_mstrPage.getAppContext().getBrowserSettings().getUserAgent());
                }
                else if (_name.equals("officeSetup")) {
                    result.appendHtml(HTMLHelper.getOfficeLink(app));
                }
                else if (_name.equals("Image")) {
                    result.appendHtml(app.getResourcesFolder("Image"));
                }
                else if (_name.equals("decimalSeparator")) {
                    // Separators and the date pattern come from the locale of the server session,
                    // not from the browser or the user preferences.
                    result.append(LocaleInfo.getInstance(_mstrPage.getWebIServerSession().getLocale()).getDecimalSeparatorString());
                }
                else if (_name.equals("thousandSeparator"))
                {
                    // Unlike the decimal and list separators, the grouping separator goes through
                    // appendJS.
                    result.appendJS(LocaleInfo.getInstance(_mstrPage.getWebIServerSession().getLocale()).getGroupingSeparatorString());
                }
                else if (_name.equals("listSeparator")) {
                    result.append(LocaleInfo.getInstance(_mstrPage.getWebIServerSession().getLocale()).getListSeparator());
                }
                else if (_name.equals("dateOutputFormat")) {
                    result.append(FormatUtils.getDateOutputFormatPattern(_mstrPage.getWebIServerSession().getLocale()));
                }
                else if (_name.equals("FlashExportFileFormat")) {
                	// Writes the stored property value, or the null that getProjectLevelProperty
                	// returns when the set, property or session lookup fails.
                	result.appendHtml(getProjectLevelProperty("ExportProperties","FlashExportFileFormat", app));
                } else if (_name.equalsIgnoreCase("adminInfo")) {
                    // Matches "adminInfo" in any case. CRLF pairs become spaces so the text stays
                    // on one line; a lone LF is left as it is.
                    if (app.getPreferences() != null && StringUtils.isNotEmpty(app.getPreferences().getValue(_name))) {
                        result.appendHtml(app.getPreferences().getValue(_name).replaceAll("\r\n", " "));
                    }
                }
                else if (_name.equals("firstDayOfWeek")) {
                    // Writes the java.util.Calendar day constant as a number, for example "1" for
                    // a locale whose week starts on Sunday and "2" for one that starts on Monday.
                    result.append(String.valueOf(Calendar.getInstance(_mstrPage.getWebIServerSession().getLocale()).getFirstDayOfWeek()));
                } 
                else if (_name.equals("searchObjectTypes")) {
                    if (app.getPreferences() != null) {
                        // Passes the stored comma list or "-1" to filterSearchObjectTypes, which
                        // returns a JS array literal of the allowed types.
                        result.append(filterSearchObjectTypes(app.getPreferences().getValue(_name)));
                    }
                }                
                else if (_name.equals("webVersion")) {
                    // When bit 0x20 of the page debug flags is set, an empty string is written
                    // instead of the version hash; the "appVersion" case below follows the same
                    // rule.
                    boolean traceModeOn = ((_mstrPage.getDebugFlags() & 0x20) != 0);
                    result.append(traceModeOn ? "" : HTMLHelper.getWebVersionHashCode(app));
                }
                else if (_name.equals("appVersion")) {
                    boolean traceModeOn = ((_mstrPage.getDebugFlags() & 0x20) != 0);
                    result.append(traceModeOn ? "" : HTMLHelper.getAppVersion());
                }
                else if (_name.equals("pluginRoot")) {
                    // Normalizes the base folder to have slashes at both ends and makes it
                    // relative: "plugins" becomes "/plugins/" and is written as "../plugins/".
                    // Adding the trailing slash first means an empty folder is already "/" before
                    // charAt(0) is read.
                    String baseFolder = Customizations.getInstance().getBaseFolder();
                    if (!baseFolder.endsWith("/")) {
                        baseFolder = baseFolder + "/";
                    }
                    if (baseFolder.charAt(0) != '/') {
                        baseFolder = "/" + baseFolder;
                    }
                    result.appendHtml("..".concat(baseFolder));
                }
                else if (_name.equals("cssClass")) {
                    result.append(getWebCssClass());
                }
                else if (_name.equals("maxSessionIdleTime")) {
                    result.append(String.valueOf(
                            BeanHelper.getMaxSessionIdleTime(app, app.getAppSessionManager().getActiveSession())));
                }
                else if (_name.equals("VIGalleryVisList")) {
                    // The three plugin variants differ only in their arguments: 16 also admits
                    // visualizations that are not customized, while -1 admits customized ones
                    // only. "pluginsVisBuilder" also writes each visualization's scope.
                    result.append(getPluginsVisList(app, 16));
                }  
                else if (_name.equals("pluginsVisList")) {
                    result.append(getPluginsVisList(app, -1));
                }
                else if (_name.equals("pluginsVisBuilder")) {
                    result.append(getPluginsVisList(app, -1, true));
                } 
                else if (_name.equals("pluginsWidgetVisMap")) {
                    // Always writes an empty JSON object, whatever the configuration holds.
                    result.append("{}");
                } 
                else if (_name.equals("baseGraphStyleProperties")) {
                    result.append(getBaseGraphStyleProperties(app));
                }
                else if (_name.equals("showRecoverLink")) {
                    // Writes "true" or "false" from the page info.
                    result.append(String.valueOf(_mstrPage.getPageInfo().getShowRecoverLink()));
                } else if (_name.equals("paletteThemes")) {
                    // When the server call fails, the string holds a default with empty palette
                    // and theme lists.
                    String responseStr = getAllPalettesAndThemes(app);
                    
                    // Encode script end tags so palette or theme names cannot prematurely terminate the enclosing script.
                    result.append(scriptEndTagEncoder.encode(responseStr).toString()); 
                } else if (_name.equals("customThresholds")) {
                    // The JSON is built by CustomThresholdsHelper from the app context.
                    result.append(CustomThresholdsHelper.generateCustomThresholdsJSON(app));
                } else if (_name.equals("useNamespaceInCookie")) {
                    // Writes "true" or "false" from the container services setting.
                    result.append(Boolean.valueOf(AbstractConfigurableContainerServices.useNamespaceInCookie()));
                } else if (_name.equals("allowedLinkToURLScheme")) {
                    // Appends the schemes from URLValidationHelper without any further encoding.
                    result.append(URLValidationHelper.getLinkToURLSchemes());
                }
            }
            else if (_type.equals("httpSession")) {
                // Only String session attributes are written; other objects and missing attributes
                // write nothing.
                Object obj = app.getContainerServices().getSessionAttribute(_name);
                if ((obj != null) && (obj instanceof String)) {
                    result.appendHtml((String)obj);
                }
            }
            else if (_type.equals("session")) {
                // Reads the value from the browser session settings and writes it through
                // appendHtml.
                result.appendHtml(app.getBrowserSettings().getSessionValue(_name));
            }
            else if ("custom".equals(_type) || "helpUser".equals(_type) || "helpAdmin".equals(_type)) {
                // The type itself is passed on, so HelpHelper builds the link for "custom",
                // "helpUser" or "helpAdmin" with _name as the topic.
                result.appendHtml(HelpHelper.getHelpLink(_type, _mstrPage.getAppContext(), _name));
            } else if (_type.equals("flashResURL")) {
                // _name is a path prefix to which the browser locale id and ".xml" are added.
                // Prefix "res/str_" and locale id "N" give "res/str_N.xml", written as
                // "../res/str_N.xml". When that file is missing, the fallback name is used without
                // checking that it exists.
                String resourceBundle = app.getBrowserLocaleId();
                String resourceBundleURL = _name + resourceBundle + ".xml";
                String realPath = FileLoader.getRealPath(resourceBundleURL, app.getContainerServices());
                if (!FileUtil.fileExists(realPath)) {
                    resourceBundleURL = _name + "1033.xml"; // default to en_US
                    if (Log.logger.isLoggable(Level.WARNING)) {
                        Log.logger.logp(Level.WARNING,
                                        "com.ralrerix.web.app.taglibs.ValueTagHelper",
                                        "getResourceBundleURL", "The resource bundle :" + realPath
                                                                            + " does not exist.");
                    }
                }
                
                result.appendHtml("../".concat(resourceBundleURL));
            }
            else if (_type.equals("meta")) {
                // Only the exact spelling "XUAComptabile" is recognized; any other name under
                // "meta" writes nothing.
                if (_name.equals("XUAComptabile")) {
                    result.append(generateMetaXUATag());
                }
            }
            else {
                // An unknown type writes no value, but the pre and post content and the attribute
                // quotes are still written.
                Log.logger.logp(Level.WARNING,
                                "com.ralrerix.web.app.taglibs.ValueTagHelper", "getContent",
                                "CUSTOMIZATION: " + _type
                                        + " is not a valid type for a value tag. "
                                        + "Please review the documentation and assign an appropriate value for it.");
            }
        }
        catch (Exception e) {
            // Any exception thrown by a branch ends up here, so the tag never fails the page.
            // Output appended before the failure stays in place.
            Log.logger.logp(Level.WARNING,
                            "com.ralrerix.web.app.taglibs.ValueTagHelper", "getContent",
                            "Could not obtain content for value tag (" + _name
                                    + ") successfully (" + e.getMessage() + ").");
        }

        // Plain append with no encoding; it is skipped when the "config" branch has already put
        // the post content in the URL fragment.
        if (paramsAdded == false && _postContent != null && _postContent.length() > 0) {
            result.append(_postContent);
        }

        // Closes the quote opened after the attribute name. It is written even when a branch
        // failed, so the markup stays balanced.
        if (_attribute != null && _attribute.length() > 0) {
            result.append("\"");
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.app.taglibs.ValueTagHelper", "getContent", result);
        }
        return result;
    }
    
    /**
     * With no encoding suffix, a non-empty value goes through appendHtml and a null or empty value
     * writes nothing. With a suffix, appendEncoded applies it.
     */
    private void appendRequestValue(MarkupOutput output, String value) {
        if (StringUtils.isEmpty(_encoding)) {
            if (StringUtils.isNotEmpty(value)) {
                output.appendHtml(value);
            }
        } else {
            appendEncoded(output, value);
        }
    }
    
    /**
     * Null or empty input writes nothing. With no encoding the value is appended raw; otherwise
     * the OWASP Encoder method for that context is used, so with "html" the value a<b becomes
     * a&lt;b. An unrecognized encoding leaves encodedVal at "" and appends that.
     */
    private void appendEncoded(MarkupOutput output, String encodeVal){
        String encodedVal = "";   
        
        if (StringUtils.isNotEmpty(encodeVal)) {
            if (StringUtils.isNotEmpty(_encoding)) {
                switch (_encoding) {
                    case "css":
                        encodedVal = Encode.forCssString(encodeVal);
                        break;
                    case "html":
                        encodedVal = Encode.forHtml(encodeVal);
                        break;
                    case "javaScript":
                        encodedVal = Encode.forJavaScript(encodeVal);
                        break;
                }
            } else {
                encodedVal = encodeVal;
            }
            output.append(encodedVal);
        }
    }
    
    /**
     * Builds a JSON array of the "ajax" visualizations that pass isValid(-1, 16, active session).
     * Each entry has its style, a localized description when a descriptor id exists, and drop
     * zones when present.
     */
    private String getVIGalleryVisList(AppContext app) {
        VisualizationList vl = app.getPageManager().getVisualizations().getVisualizationList("ajax");
        
        StringBuilder vislist = new StringBuilder("[");
        for(int i=0; i<vl.size(); i++) {
            Visualization v = vl.getVisualization(i);
            // Entries that fail the check are skipped, but the comma test below still compares
            // against the full list size rather than the number of entries written.
            if (v.isValid(-1, 16, app.getAppSessionManager().getActiveSession())) {
	            JsonGenerator jsGen = new JsonGenerator();
	            jsGen.setProperty("style", v.getStyleName());
	
	            String desc = v.getDescriptor();
	            if (StringUtils.isNotEmpty(v.getDescriptorId())) {
	                // A message id, when set, replaces the literal descriptor with its localized
	                // string.
	                desc = app.getMessages().getString(v.getDescriptorId());
	            }
	            jsGen.setProperty("desc", desc);
	            
	            String dz = v.getDropZones();
	            if (StringUtils.isNotEmpty(dz)) {
	            	jsGen.setProperty("dropZones", v.getDropZones());
	            }
	            jsGen.serializeInto(vislist);
	            if (i<vl.size()-1) {
	            	vislist.append(",");
	            }
            }
        }
	    
        vislist.append("]");
        
        return vislist.toString();
	}
    
    /**
     * Same as the three-argument form with the scope property left out.
     */
    private String getPluginsVisList(AppContext app, int filterCutstomization) {
        return getPluginsVisList(app, filterCutstomization, false);        
    }
    
    /**
     * Builds one JSON object keyed by style name from the "ajax" visualizations that pass
     * isPluginsValidMojoVis. An entry is written only if its style is in the style catalog and has
     * a non-empty mojoClassName parameter. Optional fields are added only when they are non-empty.
     * Customized visualizations also get the style names of the matching mobile visualizations.
     */
    private String getPluginsVisList(AppContext app, int filterCutstomization, boolean processScope) {
        Visualizations visualizations = app.getPageManager().getVisualizations();
        VisualizationList vl = visualizations.getVisualizationList("ajax");
        // The four mobile lists are read once here and are used only to find matches for
        // customized visualizations further down.
        VisualizationList iphoneVl = visualizations.getVisualizationList("iphone");
        VisualizationList ipadVl = visualizations.getVisualizationList("ipad");
        VisualizationList aphoneVl = visualizations.getVisualizationList("android");
        VisualizationList atabletVl = visualizations.getVisualizationList("androidTablet");

        StyleCatalog styleCatalog = _mstrPage.getBeanContext().getStyleCatalog();

        GenericJsonGenerator visMapJson = new GenericJsonGenerator(true);
        for(int i=0; i<vl.size(); i++) {
            Visualization v = vl.getVisualization(i);
            if (isPluginsValidMojoVis(app, v, filterCutstomization)) {
                String styleName = v.getStyleName();
                if (Visualization.isESRIMapVisualization(styleName)) {
                    //Do not process ESRI map through the standard pipeline
                    continue;
                }
                
                // A style name missing from the catalog leaves visStyle null, and that
                // visualization is left out with no log entry.
                Style visStyle = styleCatalog.getStyles().getStyle(styleName);
                
                String description = v.getI18nDescriptor(app.getMessages());
                
                if (visStyle != null) {
                    ActualParameter mojoParam = visStyle.getActualParams().getActualParameter("mojoClassName");
                    if (mojoParam != null) {
                        // The parameter value is turned into text with toString; an empty result
                        // leaves the visualization out of the map.
                        String mojoClassName = mojoParam.getValue().toString();

                        if (StringUtils.isNotEmpty(mojoClassName)) {
                            JsonGenerator visJson = new JsonGenerator();
                            visJson.setProperty("c", mojoClassName);
                            visJson.setProperty("s", styleName);
                            visJson.setProperty("d", description);
                            
                            // Only the "pluginsVisBuilder" case passes true, so only that output
                            // carries the "scp" field.
                            if (processScope) {
                                visJson.setProperty("scp", v.getScope());
                            }
                            
                            String dz = v.getDropZones();
                            if (StringUtils.isNotEmpty(dz)) {
                                visJson.setProperty("dz", v.getDropZones());
                            }
                        
                            String em = v.getEditorModel();
                            if (StringUtils.isNotEmpty(em)) {
                                visJson.setProperty("em", v.getEditorModel());
                            }

                            String ma = v.getAttributeMinimum();
                            if (StringUtils.isNotEmpty(ma)) {
                                visJson.setProperty("ma", v.getAttributeMinimum());
                            }

                            String mm = v.getMetricMinimum();
                            if (StringUtils.isNotEmpty(mm)) {
                                visJson.setProperty("mm", v.getMetricMinimum());
                            }
                            // Summary, example and requirements are always written, even when
                            // their localized strings are empty.
                            visJson.setProperty("summary", v.getI18nSummary(app.getMessages()));
                            visJson.setProperty("example", v.getI18nUseCase(app.getMessages()));
                            visJson.setProperty("requirements", v.getI18nRequirements(app.getMessages()));
                            
                            String categories = v.getCategories();
                            if (StringUtils.isNotEmpty(categories)) {
                                visJson.setProperty("categories", v.getCategories());
                            }
                            
                            ActualParameter mojoModelParam = visStyle.getActualParams().getActualParameter("mojoModelClassName");
                            if (mojoModelParam != null) {
                                String mojoModelClassName = mojoModelParam.getValue().toString();
                                if (StringUtils.isNotEmpty(mojoModelClassName)) {
                                    visJson.setProperty("m", mojoModelClassName);
                                }
                            }

                            ActualParameter mojoDocParam = visStyle.getActualParams().getActualParameter("mojoDocClassName");
                            if (mojoDocParam != null) {
                                String mojoDocClassName = mojoDocParam.getValue().toString();
                                if (StringUtils.isNotEmpty(mojoDocClassName)) {
                                    visJson.setProperty("dc", mojoDocClassName);
                                }
                            }
                            
                            String widgetType = v.getWidgetType();
                            if (StringUtils.isNotEmpty(widgetType)) {
                                visJson.setProperty("wtp", v.getWidgetType());
                            }

                            String subtypes = v.getSubtypes();
                            if (StringUtils.isNotEmpty(subtypes)) {
                                // Written as an array: subtypes "a,b" become ["a","b"].
                                visJson.setProperty("st", v.getSubtypes().split(","));
                            }
                            
                            String useReactConfig = v.getUseReactConfig();
                            if (StringUtils.isNotEmpty(useReactConfig)) {
                                visJson.setProperty("urc", v.getUseReactConfig());
                            }
                            
                            // Each mobile list is searched by id and only its first match is used.
                            // A platform with no match has no key, so the nested object may be
                            // empty.
                            if (v.isCustomized()) {
                                //Create mobile visualization list for customized visualizations
                                JsonGenerator mobileVl = new JsonGenerator();
                                
                                for(int j = 0; j < iphoneVl.size(); j++) {
                                    Visualization iphoneVisualization = iphoneVl.getVisualization(j);
                                    if (iphoneVisualization.getId().equals(v.getId())) {
                                        mobileVl.setProperty("IPhoneVisualization", iphoneVisualization.getStyleName());
                                        break;
                                    }
                                }
                                
                                for(int j = 0; j < ipadVl.size(); j++) {
                                    Visualization ipadVisualization = ipadVl.getVisualization(j);
                                    if (ipadVisualization.getId().equals(v.getId())) {
                                        mobileVl.setProperty("IPadVisualization", ipadVisualization.getStyleName());
                                        break;
                                    }
                                }
                                
                                for(int j = 0; j < aphoneVl.size(); j++) {
                                    Visualization aphoneVisualization = aphoneVl.getVisualization(j);
                                    if (aphoneVisualization.getId().equals(v.getId())) {
                                        mobileVl.setProperty("APhoneVisualization", aphoneVisualization.getStyleName());
                                        break;
                                    }
                                }
                                
                                for(int j = 0; j < atabletVl.size(); j++) {
                                    Visualization atabletVisualization = atabletVl.getVisualization(j);
                                    if (atabletVisualization.getId().equals(v.getId())) {
                                        mobileVl.setProperty("ATabletVisualization", atabletVisualization.getStyleName());
                                        break;
                                    }
                                }
                                visJson.setProperty("mobileVIStyles", mobileVl);
                            }
                            // Each entry is keyed by its style name, so the client looks up
                            // visualizations by style.
                            visMapJson.setProperty(styleName, visJson);
                        }
                    }
                }
            }
        }

        StringBuilder output = new StringBuilder();
        visMapJson.serializeInto(output);
        return output.toString();
    }
    
    /**
     * A visualization must be a mojo one and pass isValid with the same filter. Filter -1 also
     * requires it to be customized, while 16 admits any mojo visualization that passes isValid.
     */
    private boolean isPluginsValidMojoVis(AppContext app, Visualization v, int filterCutstomization) {
        return v.isMojo() 
                && (v.isCustomized() || filterCutstomization == 16) && v.isValid(-1, filterCutstomization, app.getAppSessionManager().getActiveSession());
    }
    
    /**
     * Reads the properties from a shared cache keyed by the active session. A CacheException is
     * logged at WARNING and null is returned, and that null is what getContent appends.
     */
    private String getBaseGraphStyleProperties(AppContext app) {
        WebIServerSession sess = app.getAppSessionManager().getActiveSession();

        String result = null;
        try {
            BaseGraphStylePropertiesCache baseGraphCache = BaseGraphStylePropertiesCache.getInstance();

            result = (String) baseGraphCache.get(sess);
        }
        catch (CacheException e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "getBaseGraphStyleProperties",
                    "Base graph style properties could not be obtained: " + e.getMessage());
        }

        return result;
    }
    
    /**
     * The default keeps the client's palette and theme lists empty when the server cannot be
     * reached. Both exception types are logged in the same way and return that default.
     */
    private String getAllPalettesAndThemes(AppContext app) {
        String result = "{'palettes': [], 'themes': []}";
        
        try {
            result = DSSXMLClassFactory.getServerSessionInstance().getObjectServer()
                    .getAllPalettes(app.getAppSessionManager().getActiveSession().getSessionID());
        }
        catch (MSTRWebAPIException e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "getAllPalettesAndThemes",
                    "Cannot retrieve palettes from iserver: " + e.getMessage());
        }
        catch (WebObjectsException e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "getAllPalettesAndThemes",
                    "Cannot retrieve palettes from iserver: " + e.getMessage());
        }
        return result;
    }

    /**
     * Returns the X-UA-Compatible meta tag only when edge mode is enabled in the browser settings,
     * and an empty string otherwise.
     */
    private String generateMetaXUATag() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "generateMetaXUATag");
        }

        String metaTag = "";
        if (_mstrPage != null && _mstrPage.getAppContext().getBrowserSettings().isEdgeModeEnabled()) {
            metaTag = "<meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge\" />";
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "generateMetaXUATag");
        }
        return metaTag;
    }
    
    /**
     * Builds the space-separated root class list for the page. For example, theme "Blue" accepted
     * by the picker, dhtml available, no accessibility setting, page "home", browser "abc", no
     * compat name and single-byte gives "mstrWeb  Blue mstrDHTML mstr-page-home mstr-abc
     * mojo-theme-light".
     */
    private String getWebCssClass() {
        if (_mstrPage == null) {
            return "";
        }
        
        AppContext app = _mstrPage.getAppContext();
        
        String colorTheme = null;
        ShortcutList search = null;
        // When no picker list or theme picker exists, search stays null and any non-empty theme is
        // accepted without checking.
        SystemPickerList spl = app.getPageManager().getSystemPickerList();
        if (spl != null) {
            search = spl.getPicker("colorThemePicker");
        }

        String classList = "mstrWeb ";
        Preferences prefs = app.getPreferences();
        
        if (prefs != null) {
            // A user preference wins; the browser setting is read only when the preference is
            // missing or empty.
            colorTheme = prefs.getValue("colorTheme");
        }
        
        if (StringUtils.isEmpty(colorTheme)) {
            colorTheme = (String) (app.getBrowserSettings().getValue("colorTheme"));
        }
        
        // An empty theme, or one the picker rejects, falls back to "Red" so the class list always
        // has a theme.
        if (StringUtils.isEmpty(colorTheme) || (search != null && !BaseTagHelper.isValidTheme(search, colorTheme)))
        {
            colorTheme = "Red";
        }

        // The theme comes from user or browser input and is HTML-encoded before it goes into the
        // class attribute.
        classList += " " + Encode.forHtml(colorTheme);

        //Set the pageMode
        classList += (resolveFeatures("dhtml").length() > 0) ? " mstrDHTML" : " mstrHTML";
        
        String acc = null;
        
        if (prefs != null) {
            // Accessibility follows the same order: the preference first, then the "acc" browser
            // setting. Only the exact value "1" adds mstr508.
            acc = prefs.getValue("accessibility");
        }
        
        if (StringUtils.isEmpty(acc)) {
            acc = (String) (app.getBrowserSettings().getValue("acc"));
        }
        
        classList += "1".equals(acc) ? " mstr508" : "";
        
        // Add css class for full screen mode
        classList += resolveFeatures("page-full-screen-mode").length() > 0 ? " mstrFullScreen" : "";
        
        // Add css for page name
        String pageName = _mstrPage.getPageInfo().getName();
        // A page name is added only when it is non-empty.
        if (StringUtils.isNotEmpty(pageName)) {
            classList += " mstr-page-" + pageName;
        }
        
        // Add css for browser and browser compatibility
        String browserName = app.getBrowserSettings().getBrowserName();
        classList += " mstr-" + browserName;
        String browserCompatName = app.getBrowserSettings().getBrowserCompatName();
        // The browser name is always added, the compat name only when it is present.
        classList += StringUtils.isEmpty(browserCompatName) ? "" : " mstr-" + browserCompatName;
        
        classList += app.isDoubleByte() ? " mstrDB" : "";
        
        // Add Mojo light theme class
        if (!pageName.equals("Html5Vi")) {
            classList += " mojo-theme-light";
        }

        return classList;
    }
    
    /**
     * Uses a WebIServerSession to retrieve a WebPropertySet from a WebProject, and then given a Property name returns the property value.
     * @param propsetName - The Property Set Name.
     * @param propertyName - The Property name.
     * @param app - AppContext
     * @return String - The property value, or null if it cannot be retrieved.
     */
    private String getProjectLevelProperty(String propsetName, String propertyName, AppContext app) {
        // Returns null when app is null, when the set or property is missing, or when the lookup
        // throws WebObjectsException; only the exception case is logged.
        if (app != null) {
            WebIServerSession sess = app.getAppSessionManager().getActiveSession();
            try {
                WebPropertySet webPropertySet = sess.getFactory().getProjectSource().getProjectProperties(propsetName);
                if (webPropertySet == null) {
                    return null;
                }
                WebProperty webProperty = webPropertySet.findItemByName(propertyName);
                if (webProperty == null) {
                    return null;
                }
                return webProperty.getValue();
            } catch (WebObjectsException e) {
                Log.logger.logp(Level.SEVERE, CLASS_NAME, "getProjectLevelProperty", "Error retrieving project property: " + propsetName + " - " + propertyName);
                return null;
            }
        }
        return null;
    }

    /**
     * Returns the text of a JS array literal of {t: name, d:'description'} objects. It returns ""
     * with no page or an empty picker, and "[]" for empty input. "-1" lists every available
     * shortcut in picker order; otherwise each comma token is looked up and kept only if found and
     * available.
     */
    private String filterSearchObjectTypes(String types) {
        if (null == _mstrPage) {
            return "";
        }

        SystemPickerList spl = _mstrPage.getAppContext().getPageManager().getSystemPickerList();

        ShortcutList conds = spl.getPicker(SEARCH_OBJECT_TYPES_PICKER_NAME);

        String result = "";
        if (conds != null && conds.size() > 0) {
            if (StringUtils.isEmpty(types)) {
                // A configured picker with no stored types gives an empty array, not an empty
                // string.
                return "[]";
            } else if (types.equals("-1")) {
                for (int i = 0; i < conds.size(); i++) {
                    Shortcut sc = (Shortcut) conds.get(i);
                    // Shortcuts not available for the page's features are left out, even when "-1"
                    // asks for all.
                    if (sc.isShortcutAvailable(_mstrPage.getFeaturesManager(), _mstrPage.getRoot())) {
                        MarkupOutput buf = WebBeanFactory.getInstance().newMarkupOutput();
                        buf.append("{t: ");
                        buf.append(sc.getName());
                        buf.append(", d:'");
                        buf.appendHtml(_mstrPage.getAppContext().getMessages().getString(sc.getDescriptorID()));
                        buf.append("'},");
                        result += buf.getCopyAsString();
                    }
                }
            } else {
                String[] typesArray = types.split(",");
                for (int i = 0; i < typesArray.length; i++) {
                    // Unknown tokens give null and are skipped, so "a,zz" keeps only a's entry
                    // when zz matches no shortcut.
                    Shortcut sc = conds.getShortcut(typesArray[i]);
                    if (sc != null && sc.isShortcutAvailable(_mstrPage.getFeaturesManager(), _mstrPage.getRoot())) {
                        MarkupOutput buf = WebBeanFactory.getInstance().newMarkupOutput();
                        buf.append("{t: ");
                        buf.append(sc.getName());
                        buf.append(", d:'");
                        buf.appendHtml(_mstrPage.getAppContext().getMessages().getString(sc.getDescriptorID()));
                        buf.append("'},");
                        result += buf.getCopyAsString();
                    }
                }
            }
            // Every entry ends with a comma, so the last comma in the string is always the
            // trailing separator, even when a description contains commas. Cutting there leaves
            // the exact list; no entries gives "[]".
            result = result.isEmpty() ? "[]" : "[" + result.substring(0, result.lastIndexOf(",")) + "]";
        }

        return result;
    }
    
    /**
     * Stores the key or sub-case name that getContent will use.
     */
    public void setName(String name) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.app.taglibs.ValueTagHelper", "setName", name);
        }

        _name = name;

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.app.taglibs.ValueTagHelper", "setName");
        }

    }

    public void setType(String type) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.app.taglibs.ValueTagHelper", "setType", type);
        }

        // Exactly two parts set both fields: "preferenceEncoded:html" gives type preferenceEncoded
        // and encoding html. "a:b:c" has three parts and is stored whole as the type, which then
        // gets the unknown-type warning. "x:" splits to one part, since the trailing empty string
        // is dropped, and is also stored whole.
        String[] parts = type.split(":");
        if (parts.length == 2) {
            _type = parts[0];
            // _encoding is never reset on this path; a previous value is cleared only by
            // cleanState.
            _encoding = parts[1];
        } else {
            _type = type;
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.app.taglibs.ValueTagHelper", "setType");
        }

    }

    /**
     * Stores the deprecated attribute name that getContent uses to wrap its output in quotes.
     */
    public void setAttribute(String attribute) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.app.taglibs.ValueTagHelper", "setAttribute",
                                attribute);
        }

        _attribute = attribute;

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.app.taglibs.ValueTagHelper", "setAttribute");
        }

    }

    /**
     * Stores the property set name used only by the "projectPropertySet" type.
     */
    public void setPropsetName(String propsetName) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.app.taglibs.ValueTagHelper", "setPropsetName", propsetName);
        }

        _propsetName = propsetName;

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.app.taglibs.ValueTagHelper", "setPropsetName");
        }
    }

    /**
     * Stores HTML that getContent writes before the value through appendHtml.
     */
    public void setPreContent(String preContent) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.app.taglibs.ValueTagHelper", "setPreContent", preContent);
        }

        _preContent = preContent;

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.app.taglibs.ValueTagHelper", "setPreContent");
        }
    }

    /**
     * Stores the text that getContent appends raw after the value, or uses as a URL fragment in
     * the "config" case.
     */
    public void setPostContent(String postContent) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.app.taglibs.ValueTagHelper", "setPostContent", postContent);
        }

        _postContent = postContent;

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.app.taglibs.ValueTagHelper", "setPostContent");
        }
    }
    
    
    /**
     * Builds one stylesheet link per CSS path resolved for the current browser name; each href
     * goes through appendHtml with the path's versioned form. When no definitions can be loaded,
     * no links are appended.
     */
    private String generateBrowserSpecificCSS()
    {
        String result = "";
        MarkupOutput buf = WebBeanFactory.getInstance().newMarkupOutput();
        
        String userAgent = _mstrPage.getAppContext().getBrowserSettings().getBrowserName();
        // This is reached through the "misc" type, so _type is always set here.
        if (_type != null && _type.length() > 0) {
        
            String cssFileNames = "";
            
            Properties regExpProps = getRegExpDefinitions();
            if ( regExpProps != null ) {
                cssFileNames = getCSSForUserAgent(regExpProps, userAgent);
                
                // getCSSForUserAgent has already added the Style folder to each path, so every
                // part is a full resource path.
                String[] cssFiles = cssFileNames.split(CSS_FILE_SEPARATOR);
                for (String cssFile : cssFiles) {
                    
                    buf.append("<link rel=\"stylesheet\" type=\"text/css\" href=\"");
                    buf.appendHtml(HTMLHelper.getResourcePathWithVersion(cssFile, _mstrPage.getAppContext()));
                    buf.append("\" /> \n");
                }
                
            } // if regExpProps
            
        } // if _type
        
        return buf.getCopyAsString();
    }
    
    /**
     * Get the regular expressions configured for browser specific css due to
     * different user agent strings.
     * 
     * @return Property containing regular expressions to find CSS.
     */
    protected Properties getRegExpDefinitions()
    {
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "getRegExpDefinitions");

        // The caller checks for a null result before using the definitions.
        Properties result = PropertiesCache.getProperties(BROWSER_CSS_PROPERTIES);
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "getRegExpDefinitions", result);

        return result;
    }
    
    /**
     * Get CSS specific to the current browser.
     * 
     * @return the path to the CSS used for the current browser.
     */
    private String getCSSForUserAgent(Properties props, String userAgent)
    {
        // Starts at the default so a missing cache and an empty properties file both end with the
        // default stylesheet.
        String result = DEFAULT_CSS_FILE;
        boolean match = false;
        boolean needRefresh = true;
        
        HashMap paramsTable = null;
        
        // get cached userAgent results
        
        HashMap cachedHashmap = (HashMap) _mstrPage.getAppContext().getContainerServices()
        .getApplicationAttribute(USER_AGENTS_OBJECT);
        
        // A cached entry for this browser name ends the search. A miss keeps the existing map, so
        // a new match is added to it instead of replacing it.
        if ( cachedHashmap != null ) { 

            // found old cached table. 
            
            result = (String) cachedHashmap.get(userAgent);
            
            if ( result != null ) {
                match = true;
                needRefresh = false;
            }
            else {
                paramsTable = cachedHashmap; 
            }
        }
        
        if ( needRefresh ) {
            
            // Each key is compared with the browser name using exact string equality, and the
            // first equal key wins.
            Enumeration propertyNames = props.propertyNames();
            
            while (propertyNames.hasMoreElements())
            {

                String regEx = (String) propertyNames.nextElement();
                String css = props.getProperty(regEx);

                if (regEx.equals(userAgent))
                {
                    result = css;
                    match = true;
                    
                    // Got a match. Cache this.
                    
                    // do we have an existing table?if not create a new one
                    if ( paramsTable == null ) {
                        paramsTable = new HashMap();
                    }
                       
                    // Only matches are cached. A browser name with no matching key scans the
                    // properties again on every call.
                    paramsTable.put(userAgent, result );

                    // replace the hash table object
                    _mstrPage.getAppContext().getContainerServices().setApplicationAttribute(USER_AGENTS_OBJECT, paramsTable);
                    
                    break;
                }
            }
        }
        
        if (!match)
        {
            result = DEFAULT_CSS_FILE;
        }
        
        // prepend the resources folder path to result
        String resourceFolder = _mstrPage.getAppContext().getResourcesFolder("Style");
        
        // The Style folder is added before every comma-separated path. With folder "F/" and value
        // "a.css,b.css" the result is "F/a.css,F/b.css".
        String cssFiles = resourceFolder + result;
        
        if (cssFiles.contains(CSS_FILE_SEPARATOR)) {
            cssFiles = cssFiles.replace(CSS_FILE_SEPARATOR, CSS_FILE_SEPARATOR + resourceFolder);
        }
        
        return cssFiles;
    }

    
    /**
     * Determines whether a given user agent matches a given expression.
     * 
     * @param expression
     *            Checks to see if this matches the user agent string.
     * @param userAgent
     *            The user agent string retrieved from the browser.
     * @return true if the expression matches the user agent. false otherwise.
     */
    private boolean patternMatch(String expression, String userAgent)
    {
        boolean result = false;
        
        try
        {
            // find() accepts a match anywhere in the user agent, not only over the whole string.
            // An invalid expression is logged and gives false.
            Pattern p = Pattern.compile(expression);
            Matcher m = p.matcher(userAgent);
            
            if (m.find())
            {
                result = true;
            }
        }

        catch (PatternSyntaxException pse)
        {
            Log.logger.logp(Level.WARNING,
                            CLASS_NAME,
                            "patternMatch",
                            expression
                                    + " is not a valid regular expression."
                                    + " Check " + BROWSER_CSS_PROPERTIES
                                    + " to review this expression.", pse);

        }

        return result;
    }
    
    /**
     * Indexes "1" through "6" each map to one localized message. Null gives "", and any other
     * index also gives "".
     */
    private String getUnitsLabel(String unitIndex) {
        if (unitIndex == null) {
            return "";
        }        

        String unitLabel = "";
        Messages messages = _mstrPage.getAppContext().getMessages();
        
            if (unitIndex.equals("1")) {
                unitLabel = messages.getString("mstrWeb.3707");
            }
            else if (unitIndex.equals("2")) {
                unitLabel = messages.getString("mstrWeb.3710");
            }
            else if (unitIndex.equals("3")) {
                unitLabel = messages.getString("mstrWeb.3703");
            }
            else if (unitIndex.equals("4")) {
                unitLabel = messages.getString("mstrWeb.3704");
            }
            else if (unitIndex.equals("5")) {
                unitLabel = messages.getString("mstrWeb.3705");
            }
            else if (unitIndex.equals("6")) {
                unitLabel = messages.getString("mstrWeb.3706");
            }        

            return unitLabel;
    }
    
    /**
     * Checks each comma token against the page's features and writes only the available ones as
     * "name":true pairs, then drops the trailing comma. Input "a,,b" with only b available gives
     * "b":true, because StringTokenizer skips empty tokens. With none available the result is "".
     */
    private String resolveFeatures(String features){
        StringTokenizer tt = new StringTokenizer(features, ",");
        MarkupOutput buf1 = WebBeanFactory.getInstance().newMarkupOutput(); 
        
        
        while (tt.hasMoreTokens()){
            String feature = tt.nextToken();
            if (_mstrPage.isFeatureAvailable(feature)){
                buf1.append("\"");
                buf1.appendHtml(feature);
                buf1.append("\":true,");
            }
        }
        
        String featuresString = buf1.getCopyAsString();
        if(featuresString.length() > 0) {
            featuresString = featuresString.substring(0, featuresString.length() - 1);
        }
        
        return featuresString;
    }

    /**
     * Parses the first two dot-separated numbers of the server version. "11.0.5" gives false, and
     * "11.1" and "12.0" give true. A null version, fewer than two parts or a part that is not a
     * number makes it false.
     */
    private boolean isValidVersionForGraphCoordinates(WebIServerSession sess) {
        boolean result = true;

        try {
            String serverVersion = sess.getServerVersion();

            StringTokenizer tt = new StringTokenizer(serverVersion, ".");
            int verMajor = Integer.parseInt(tt.nextToken());
            int verMinor = Integer.parseInt(tt.nextToken());

            if (verMajor < 11 || (verMajor == 11 && verMinor < 1)) {
                result = false;
            }
        } catch (Exception e) {
            result = false;
        }

        return result;
    }
    private boolean is2019PlatformGAVersion(WebIServerSession sess) {
        boolean result = false;

        try {
            String serverVersion = sess.getServerVersion();

            StringTokenizer tt = new StringTokenizer(serverVersion, ".");
            int verMajor = Integer.parseInt(tt.nextToken());
            int verMinor = Integer.parseInt(tt.nextToken());
            int verMicro = Integer.parseInt(tt.nextToken());

            if (verMajor == 11 && verMinor == 1 && verMicro == 0) {
                result = true;
            }
        } catch (Exception e) {
            result = false;
        }

        return result;
    }
}
