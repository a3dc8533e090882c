/*
 * Base transform for floating editor blocks, giving subclasses help settings, JUIL command
 * building, and access to preferences, locale and session. Two formal parameters, a help type and
 * a help topic, are registered on construction and read back as strings for the help link and
 * topic. The units preference and a DPI value are cached on the instance and fed, together with
 * the bean's message locale, into unit conversion. Preferences and the session are found through
 * the app context and the bound bean, and each lookup yields null when its source is missing.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.localization.LocaleInfo;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.utils.HTTPHelper;
import com.ralrerix.web.app.utils.HelpHelper;
import com.ralrerix.web.app.utils.OptionsHelper;
import com.ralrerix.web.beans.WebBean;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;

public class FloatingEditorBlockTransform extends GuiElementsBlockTransform {
    
    protected static final String JUIL_COMMAND_SEPARATOR = ";";
    protected static final String JUIL_COMMAND_PARTS_DELIMITER = "|";

    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.FloatingEditorBlockTransform";

    public FormalParameter helpType = null;
    // Name of the topic in help file
    public FormalParameter helpTopic = null;
    public static final String FP_HELP_TOPIC = "helpTopic";

    /**
     * Registers helpType with default "user" and helpTopic with default "", both annotated as
     * usable.
     */
    public FloatingEditorBlockTransform() {
        helpType = addFormalParameter("helpType", 1, "user", "Indicates the type of help.");
        setAnnotation(helpType, FormalParameterAnnotation.USABLE);
        helpTopic = addFormalParameter(FP_HELP_TOPIC, 1, "", "Indicates the help topic for the help.");
        setAnnotation(helpTopic, FormalParameterAnnotation.USABLE);    
    }

    public String getDescription() {
        if (Log.logger.isLoggable(Level.FINER)) {
            Log.logger.entering(CLASS_NAME, "getDescription");
        }
        String description = "This is the Transform that supplies dynamic information to the FloatingEditor Block.";
        if (Log.logger.isLoggable(Level.FINER)) {
            Log.logger.exiting(CLASS_NAME, "getDescription", description);
        }
        return description;
    }

    /**
     * Builds the help link from the helpType value and the app context, with an empty third
     * argument.
     */
    public String getHelpPath() {
        return HelpHelper.getHelpLink(helpType.getValue().toString(), getAppContext(), "");
    }

    public String getHelpTopic() {
        return helpTopic.getValue().toString();
    }

    /**
     * Builds a JUIL command string from the buffer name followed by the optional command parts, each
     * preceded by JUIL_COMMAND_PARTS_DELIMITER.
     * 
     * @param bufferName -
     *            name of the default buffer which would be displayed
     * @param firstPart -
     *            first optional part of the command
     * @param secondPart -
     *            second optional part of the command
     * @return the command string
     */
    protected String generateJUILCommand(String bufferName, String firstPart, String secondPart) {
        // Examples: ("buf", "a", "b") gives "buf|a|b", ("buf", null, "b") gives "buf||b", ("buf",
        // "a", null) gives "buf|a", and ("buf", null, null) gives just "buf".
        StringBuffer command = new StringBuffer();

        command.append(bufferName);
        if (firstPart != null || secondPart != null) {
            command.append(FloatingEditorBlockTransform.JUIL_COMMAND_PARTS_DELIMITER);
            if (firstPart != null) {
                command.append(firstPart);
            }
            if (secondPart != null) {
                command.append(FloatingEditorBlockTransform.JUIL_COMMAND_PARTS_DELIMITER);
                command.append(secondPart);
            }
        }
        return command.toString();
    }
    
    /**
     * Get current Preferences
     * 
     * @return the preferences, or null without an app context
     */
    protected Preferences getUserPreferences() {
        Preferences preference = null;
        AppContext ac = getAppContext();
        if (ac != null) {
            preference = ac.getPreferences();
        }
        return preference;
    }

    /**
     * Get the LocaleInfo
     * 
     * @return LocaleInfo the current LocaleInfo
     */
    protected LocaleInfo getLocaleInfo() {
        return LocaleInfo.getInstance(getLocale());
    }

    /**
     * Helper function for getting the WebIServerSession from the bean's session info.
     * 
     * @return WebIServerSession
     */
    protected WebIServerSession getWebIServerSession() {
        // Returns null when no bean is bound; otherwise the bean's session info is cast, which
        // requires it to be a WebIServerSession.
        WebIServerSession webISession = null;
        if (_bean != null) {
            WebBean wb = (WebBean) _bean;
            webISession = (WebIServerSession) wb.getSessionInfo();
        }
        return webISession;
    }

    /**
     * Getter for _unitsPrefValue. Initialize the value if undefined.
     * 
     * @return the units pref value
     */
    private String _unitsPrefValue = null;

    /**
     * Caches "" when there are no user preferences; if the "units" preference itself returns null,
     * the field stays null and the lookup repeats on the next call.
     */
    protected String getUnitsPreferenceValue() {
        if (Log.logger.isLoggable(Level.FINER)) {
            Log.logger.entering(CLASS_NAME, "getUnitsPreferenceValue");
        }
        if (this._unitsPrefValue == null) {
            this._unitsPrefValue = "";
            Preferences prefs = getUserPreferences();
            if (prefs != null) {
                this._unitsPrefValue = prefs.getValue("units");
            }
        }
        if (Log.logger.isLoggable(Level.FINER)) {
            Log.logger.entering(CLASS_NAME, "getUnitsPreferenceValue", this._unitsPrefValue);
        }
        return this._unitsPrefValue;
    }

    private int _dpi = 96;

    /**
     * The field starts at 96, and the preference read runs only while it holds -1, with 96 used as
     * the fallback for the dpiConversion value.
     */
    protected int getDPI() {
        if (Log.logger.isLoggable(Level.FINER)) {
            Log.logger.entering(CLASS_NAME, "getDPI");
        }

        if (this._dpi == -1) {
            this._dpi = 96;
            Preferences prefs = getUserPreferences();
            if (prefs != null) {
                this._dpi = HTTPHelper.fixInt(prefs.getValue("dpiConversion"), 96);
            }
        }
        if (Log.logger.isLoggable(Level.FINER)) {
            Log.logger.entering(CLASS_NAME, "getDPI", this._dpi);
        }
        return this._dpi;
    }

    public String convertUnit(String value) {
        if (Log.logger.isLoggable(Level.FINER)) {
            Log.logger.entering(CLASS_NAME, "convertUnit", new Object[] { value });
        }
        // Converts using the bean context's message locale together with the cached units
        // preference and DPI value.
        String retValue = OptionsHelper.convertUnits(value, _bean.getBeanContext().getMessages().getLocale(),
                getUnitsPreferenceValue(), getDPI());
        if (Log.logger.isLoggable(Level.FINER)) {
            Log.logger.entering(CLASS_NAME, "convertUnit", retValue);
        }
        return retValue;
    }

}
