package com.ralrerix.web.app.utils;

import com.ralrerix.utils.ReflectionHelper;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.BrowserSettings;
import com.ralrerix.web.app.StringRequestKeys;
import com.ralrerix.web.app.TemplateInfo;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.beans.PageComponent;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.beans.WebException;
import com.ralrerix.web.objects.EnumWebPreferences;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebProjectInstance;
import com.ralrerix.web.objects.WebProjectInstances;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.web.preferences.PreferencesException;
import com.ralrerix.web.preferences.PreferencesMgr;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Locale;

/**
 * Helpers for reading the values of an HTTP request and for settings that depend on the request:
 * numbers and strings of the request keys with their defaults, the output format, the project
 * alias.
 */
public class HTTPHelper {

    private static final String CLASS_NAME = "com.ralrerix.web.app.utils.HTTPHelper";

    /** The output format of plain HTML pages. */
    private static final int OUTPUT_FORMAT_HTML = 1;

    /** The output format of DHTML pages. */
    private static final int OUTPUT_FORMAT_DHTML = 2;

    private HTTPHelper() {
    }

    /**
     * Returns the integer value of the text, the default when it is null, empty or no integer.
     */
    public static int fixInt(String value, int defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * Returns the integer value of a Number or of its text, the default otherwise.
     */
    public static int fixInt(Object value, int defaultValue) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        return value == null ? defaultValue : fixInt(value.toString(), defaultValue);
    }

    /**
     * Returns the integer value of a request key, the default when it is missing or no integer.
     */
    public static int fixInt(RequestKeys keys, String name, int defaultValue) {
        return keys == null ? defaultValue : fixInt(keys.getValue(name), defaultValue);
    }

    public static int fixInt(StringRequestKeys keys, String name, int defaultValue) {
        return fixInt((RequestKeys) keys, name, defaultValue);
    }

    /**
     * Returns the value of a request key, the default when it is missing.
     */
    public static String fixString(RequestKeys keys, String name, String defaultValue) {
        String value = keys == null ? null : keys.getValue(name);
        return value == null ? defaultValue : value;
    }

    /**
     * Returns the value of a request key, the default when it is missing or, with
     * <code>emptyAsMissing</code>, empty.
     */
    public static String fixString(RequestKeys keys, String name, String defaultValue, boolean emptyAsMissing) {
        String value = fixString(keys, name, defaultValue);
        return emptyAsMissing && value != null && value.length() == 0 ? defaultValue : value;
    }

    public static String fixString(StringRequestKeys keys, String name, String defaultValue) {
        return fixString((RequestKeys) keys, name, defaultValue);
    }

    /**
     * Returns true when the request has a value for the name.
     */
    public static boolean isKeyExisting(RequestKeys keys, String name) {
        return keys != null && name != null && keys.getValue(name) != null;
    }

    /**
     * Returns true when the request has a value for the given argument of the event.
     */
    public static boolean isKeyExisting(RequestKeys keys, WebEvent event, int argumentId) {
        return event != null && isKeyExisting(keys, event.getArgumentName(argumentId));
    }

    /**
     * Returns the value of an enumeration constant named like "EnumDSSXMLObjectTypes.DssXmlTypeFolder",
     * as text; a number is returned as it is, anything else gives null.
     */
    public static String getEnumerationValue(String constantName) {
        String value = ReflectionHelper.getEnumerationValue(constantName);
        if (value == null && constantName != null && fixInt(constantName, Integer.MIN_VALUE) != Integer.MIN_VALUE) {
            value = constantName.trim();
        }
        return value;
    }

    /**
     * Returns true when the locale id is the preference value that stands for the browser's
     * locale.
     */
    public static boolean isDefaultLocale(String localeId) {
        return EnumWebPreferences.PREFERENCE_LOCALE_DEFAULT.equals(localeId);
    }

    /**
     * Returns the output format of the pages: 2 (DHTML) when the browser supports it and the
     * "useDHTML" preference does not ask for plain HTML ("2"), 1 (HTML) otherwise.
     */
    public static int getOutputFormatToUse(AppContext appContext) {
        if (appContext == null) {
            return OUTPUT_FORMAT_DHTML;
        }
        BrowserSettings browserSettings = appContext.getBrowserSettings();
        if (browserSettings != null && !browserSettings.isDHTMLSupported()) {
            return OUTPUT_FORMAT_HTML;
        }
        Preferences preferences = appContext.getPreferences();
        if (preferences != null && "2".equals(preferences.getValue("useDHTML"))) {
            return OUTPUT_FORMAT_HTML;
        }
        return OUTPUT_FORMAT_DHTML;
    }

    /**
     * Returns true when the template of the page is shown in an iframe.
     */
    public static boolean isIFrameRequest(PageComponent page) {
        if (page == null) {
            return false;
        }
        TemplateInfo template = page.getTemplateInfo();
        return template != null && template.getIframe();
    }

    /**
     * Returns the project of the session among the projects of its cluster, null when it is not
     * found.
     */
    public static WebProjectInstance getProject(WebIServerSession session) {
        if (session == null || StringUtils.isEmpty(session.getProjectName())) {
            return null;
        }
        try {
            WebProjectInstances projects = session.getFactory().getProjectSource().getProjectsInCluster();
            return projects.itemByName(session.getProjectName());
        } catch (WebObjectsException e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "getProject", e.getMessage());
        } catch (IllegalArgumentException e) {
            // not a project of the cluster
        }
        return null;
    }

    /**
     * Returns the alias configured for the project of the session, an empty string when it has
     * none.
     */
    public static String getProjectAlias(WebIServerSession session) {
        if (session == null) {
            return "";
        }
        return getProjectAlias(session.getServerName(), session.getServerPort(), session.getProjectName(), session.getLocale());
    }

    /**
     * Returns the alias configured for the project, as the form with a locale does.
     */
    public static String getProjectAlias(String serverName, int port, String projectName) {
        return getProjectAlias(serverName, port, projectName, null);
    }

    /**
     * Returns the alias configured (preference "projectAlias") for the project, an empty string
     * when it has none.
     *
     * @param serverName The server of the project.
     * @param port The port of the server.
     * @param projectName The project.
     * @param locale The locale of the user.
     */
    public static String getProjectAlias(String serverName, int port, String projectName, Locale locale) {
        if (StringUtils.isEmpty(serverName) || StringUtils.isEmpty(projectName)) {
            return "";
        }
        try {
            Preferences preferences = PreferencesMgr.getInstance().getSysDefaultPreferences(serverName, projectName);
            String alias = preferences == null ? null : preferences.getValue("projectAlias");
            return alias == null ? "" : alias;
        } catch (PreferencesException e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "getProjectAlias", e.getMessage());
            return "";
        }
    }

    /**
     * Returns the row position after the last row of the report's template, where new objects
     * are placed.
     */
    public static String getLastRowPosition(ReportBean bean) {
        int rows = 0;
        try {
            rows = bean.getReportInstance().getTemplate(false).getRows().size();
        } catch (WebObjectsException e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "getLastRowPosition", e.getMessage());
        } catch (WebBeanException e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "getLastRowPosition", e.getMessage());
        }
        return String.valueOf(rows + 1);
    }

    /**
     * Applies the changes the report holds back until it collects its data.
     */
    public static void processApplyChanges(ReportBean bean) throws WebException {
        if (bean != null) {
            try {
                bean.applyChanges();
            } catch (WebBeanException e) {
                throw new WebException(e.getMessage(), e);
            }
        }
    }

    /**
     * Applies the manipulations of a document, which it otherwise applies when it collects its
     * data.
     */
    public static void processApplyChanges(RWBean bean) throws WebException {
        if (bean != null) {
            try {
                bean.collectData();
            } catch (WebBeanException e) {
                throw new WebException(e.getMessage(), e);
            }
        }
    }

    /**
     * Drops the changes of the report that are not applied yet.
     */
    public static void processResetChanges(ReportBean bean) throws WebException {
        if (bean != null) {
            try {
                bean.undo();
            } catch (WebBeanException e) {
                throw new WebException(e.getMessage(), e);
            }
        }
    }

    /**
     * Encodes the text as a MIME encoded-word (RFC 2047, UTF-8, base64), for header values that
     * hold characters outside ASCII.
     */
    public static String mimeEncode(String text) {
        if (text == null) {
            return null;
        }
        return "=?UTF-8?B?" + Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8)) + "?=";
    }
}
