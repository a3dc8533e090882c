/*
 * Backs the editor for a constant prompt. initializeTransform takes the prompt definition's web
 * prompt as a WebConstantPrompt and caches it with its data type; until that call succeeds,
 * constantP is null and every is*Prompt check returns false. The is*Prompt checks sort the cached
 * data-type code into date, numeric, text and big-decimal groups. The add*ValueAttr and
 * hasMin/hasMax methods compare the caller's type code with the cached one, and the attribute
 * builders fall back to today's date, formatted for the browser locale, when asked for type 14.
 * The remaining methods read PromptProperties values and build the display-style list.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.FormatUtils;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.XMLUtils;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.objects.WebConstantPrompt;
import com.ralrerix.web.objects.WebObjectsException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ConstantPromptEditorTransform extends AbstractPromptEditorTransform {
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.ConstantPromptEditorTransform";

    /**
     * Stays null when the definition has no web prompt or when reading it throws WebBeanException.
     */
    private WebConstantPrompt constantP;
    /**
     * Left at 0 when constantP is null, so none of the listed codes match.
     */
    private int dataType;

    public void initializeTransform(Transformable t) {
        super.initializeTransform(t);
        try {
            // A WebBeanException here is only logged, so the transform carries on with null and 0
            // defaults instead of failing initialization.
            constantP = (WebConstantPrompt) promptEditor
                .getPromptDefinitionBean().getWebPrompt();
            // make general check first
            if (constantP != null) {
                dataType = constantP.getDataType();
            }
        } catch (WebBeanException e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME,
                "initializeTransform", e.getMessage(), e);
        }
    }

    public boolean isDatePrompt() {
        // date, time and timestamp data types
        if ((constantP != null)
            && (dataType == 14
                || dataType == 15 || dataType == 16)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True for exactly the six codes listed. For example, a cached dataType of 22 returns true and
     * 8 returns false.
     */
    public boolean isNumericPrompt() {
        if ((constantP != null)
            && (dataType == 6
                || dataType == 5
                || dataType == 4
                || dataType == 7
                || dataType == 1
            || dataType == 22)) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isTextPrompt() {
        if ((constantP != null)
            && (dataType == 8 || dataType == 9)) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isBigDecPrompt() {
        if ((constantP != null)
            && (dataType == 30)) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Calls hasDefaultAnswer only when type equals dataType, so constantP must be initialized
     * whenever a caller passes the cached type.
     */
    public boolean hasDefault(int type) {
        if (dataType == type && constantP.hasDefaultAnswer()) {
            return true;
        } else {
            return false;
        }
    }

    public Map addDefaultValueAttr(int type) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "addDefaultValueAttr");
        }
        Map attrs = new HashMap();
        // Example: with dataType 14, type 14 and no default answer, the first test fails and the
        // second branch stores today's date. With type 5 and no default, the map comes back empty.
        if (constantP != null && dataType == type
            && constantP.hasDefaultAnswer()) {
            attrs.put("value", constantP.getDefaultAnswer());
        } else // use today as default.
            if (constantP != null && type == 14) {
                attrs.put("value", getLocalizedTodayString());
            }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "addDefaultValueAttr", attrs);
        }
        return attrs;
    }

    public Map addMinValueAttr(int type) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "addMinValueAttr");
        }
        Map attrs = new HashMap();
        try {
            // Matches on the inherited prompt rather than constantP. getMin may return null, and
            // the HashMap then holds "value" mapped to null.
            if (prompt != null && dataType == type) {
                attrs.put("value", prompt.getMin());
            } else // use today as min.
                if (constantP != null && type == 14) {
                    attrs.put("value", getLocalizedTodayString());
                }
            // The finally block logs the exit even if getMin or the date formatting throws.
            return attrs;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASS_NAME, "addMinValueAttr", attrs);
            }
        }
    }

    public Map addMaxValueAttr(int type) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "addMaxValueAttr");
        }
        Map attrs = new HashMap();
        try {
            if (prompt != null && dataType == type) {
                // Same rule as addMinValueAttr: the prompt's max when the type matches, today's
                // date for type 14, otherwise an empty map.
                attrs.put("value", prompt.getMax());
            } else // use today as max.
                if (constantP != null && type == 14) {
                    attrs.put("value", getLocalizedTodayString());
                }
            return attrs;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASS_NAME, "addMaxValueAttr", attrs);
            }
        }
    }

    public boolean hasMin(int type) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "hasMin");
        }
        boolean has = false;
        try {
            // Returns false when prompt is null, when the type differs, or when the prompt has no
            // minimum.
            if (prompt != null && dataType == type) {
                has = prompt.getMin() != null;
            }
            return has;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASS_NAME, "hasMin", has ? Boolean.TRUE
                    : Boolean.FALSE);
            }
        }
    }

    public boolean hasMax(int type) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "hasMax");
        }
        boolean has = false;
        try {
            // Returns false when prompt is null, when the type differs, or when the prompt has no
            // maximum.
            if (prompt != null && dataType == type) {
                has = prompt.getMax() != null;
            }
            return has;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASS_NAME, "hasMax", has ? Boolean.TRUE
                    : Boolean.FALSE);
            }
        }
    }

    /**
     * Formats the current moment with FormatUtils.formatDate in the user's locale. The browser
     * locale id is read as a numeric LCID and converted to a Java Locale.
     */
    private String getLocalizedTodayString() {
        String browserLocale = this.getAppContext().getBrowserServerLocaleId();
        Date date = new Date();
        Locale currentLocale = null;
        try {
            // get the locale information of user
            int currentLcid = Integer.parseInt(browserLocale);
            currentLocale = ErrorMsgLib.convertLCIDToJavaLocale(currentLcid);
        } catch (NumberFormatException ne) {
            currentLocale = Locale.getDefault();
        }
        return FormatUtils.formatDate(date, currentLocale);
    }

    /**
     * Appends seven items to the caller's list and returns that same list. Each item's fourth
     * argument is a code string passed through unchanged, and Text box passes null there.
     */
    protected List getDisplayStyleList(ArrayList is, String selectedStyle) {
        is.add(new ListItem(
            "Text box",
            null,
            getDescriptor(5289),
            null, "Text box"
                .equals(selectedStyle)
                || StringUtils.isEmpty(selectedStyle)));
        is.add(new ListItem(
            "Slider",
            null,
            getDescriptor(7658),
            "6", "Slider"
                .equals(selectedStyle)));
        is.add(new ListItem(
            "Stepper",
            null,
            getDescriptor(7659),
            "6", "Stepper"
                .equals(selectedStyle)));
        is.add(new ListItem(
            "Switch",
            null,
            getDescriptor(7660),
            "6", "Switch"
                .equals(selectedStyle)));
        is.add(new ListItem(
            "Wheel",
            null,
            getDescriptor(7661),
            "6", "Wheel"
                .equals(selectedStyle)));

        // add geolocation widget
        is.add(new ListItem(
            "GeoLocation",
            null,
            getDescriptor(7671),
            "6",
            "GeoLocation"
                    .equals(selectedStyle)));

        // add barcode scanning widget
        is.add(new ListItem(
            "Barcode",
            null,
            getDescriptor(7653),
            "6,8,30",
            "Barcode"
                    .equals(selectedStyle)));
        return is;
    }

    public boolean isShowTimePicker() {
        try {
            // Only the exact string "-1" turns the time picker on. Any other value, or any
            // exception, gives false.
            return "-1".equals(getPropertyValue("PromptProperties", "ShowTime"));
        } catch (Exception ex) {
            Log.logger.logp(Level.WARNING, CLASS_NAME,
                "isShowTimePicker", ex.getMessage(), ex);
            return false;
        }
    }

    /**
     * The property value is XML-attribute encoded before being stored under "value". The map is
     * empty when prompt is null or when reading the property throws.
     */
    public Map<String, String> getPropertyAsValue(String propertyName) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getPropertyAsValue");
        }
        Map<String, String> value = new HashMap<String, String>();
        if (prompt != null) {
            try {
                value.put(
                    "value",
                    XMLUtils.encodeXMLAttribute(getPropertyValue(
                        "PromptProperties", propertyName)));
            } catch (WebObjectsException e) {
                // this exception is treated as normal
            } catch (Exception e) {
                Log.logger.logp(Level.WARNING, CLASS_NAME,
                    "getPropertyAsValue", e.getMessage());
            }
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getPropertyAsValue", value);
        }
        return value;
    }

    public boolean isLatitude() {
        boolean latitude = false;
        try {
            // True only when GeographicCoordinate is "0". A read failure is logged and leaves the
            // result false.
            latitude = "0".equals(getPropertyValue("PromptProperties",
                "GeographicCoordinate"));
        } catch (WebObjectsException e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "isLatitude",
                e.getMessage());
        }
        return latitude;
    }

    public boolean isLongitude() {
        boolean longitude = false;
        try {
            // True only when GeographicCoordinate is "1", so at most one of isLatitude and
            // isLongitude holds.
            longitude = "1".equals(getPropertyValue("PromptProperties",
                "GeographicCoordinate"));
        } catch (WebObjectsException e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "isLongitude",
                e.getMessage());
        }
        return longitude;
    }
}
