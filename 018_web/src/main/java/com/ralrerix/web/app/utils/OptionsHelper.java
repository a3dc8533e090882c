package com.ralrerix.web.app.utils;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.localization.LocaleInfo;
import com.ralrerix.web.app.ProjectInformation;
import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.ShortcutList;
import com.ralrerix.web.app.WebAppException;
import com.ralrerix.web.app.WebAppSessionManager;
import com.ralrerix.web.app.WebAttribute;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebProjectSource;
import com.ralrerix.web.objects.WebProperty;
import com.ralrerix.web.objects.WebPropertySet;
import com.ralrerix.web.objects.WebReportInstance;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * Helpers of the print, PDF and export options: conversion of sizes between inches and the units
 * of the "units" preference, localization of decimal numbers, mapping of report property values to
 * preference values, paper sizes of the "paperTypesPicker" and the report and project property sets
 * holding the saved settings.
 * <p>
 * Sizes are stored in inches with English decimals. The units codes are those of the "units"
 * preference once resolved by {@link LocaleInfo#resolveMeasurementUnits(String)}: 1 inches,
 * 2 centimeters, 3 millimeters, 4 points, 5 pixels (through the DPI setting), 6 picas.
 * <p>
 * The value of each paper of the "paperTypesPicker" is "type,width,height" with the paper type
 * of the report and the portrait size in inches; a custom size is "Custom,width,height" and has
 * the paper type "0".
 */
public class OptionsHelper {

    private static final String CLASS_NAME = "com.ralrerix.web.app.utils.OptionsHelper";

    /** The paper type of a custom paper size. */
    private static final String CUSTOM_PAPER_TYPE = "0";

    /** The first token of the web value of a custom paper size. */
    private static final String CUSTOM_PAPER_VALUE = "Custom";

    /** The attribute holding the value of a shortcut of a picker. */
    private static final String PICKER_VALUE_ATTRIBUTE = "value::const";

    /** The type of the report property sets. */
    private static final int REPORT_PROPERTY_SET_TYPE = 4;

    /** The properties marking a report property set as holding saved settings. */
    private static final String[] SETTINGS_PRESENT_PROPERTIES = { "ReportPDFSettingsPresent", "SettingsPresent" };

    /** The value of a boolean report property that is on. */
    private static final String PROPERTY_TRUE = "-1";

    /** The value of a boolean report property that is off. */
    private static final String PROPERTY_FALSE = "0";

    /** The value of a boolean preference that is on. */
    private static final String PREFERENCE_TRUE = "1";

    /** The value of a boolean preference that is off. */
    private static final String PREFERENCE_FALSE = "0";

    /** The "GraphFormat" value of graphs exported as vector images. */
    private static final String GRAPH_FORMAT_VECTOR = "0";

    /** The "GraphFormat" value of graphs exported as bitmaps. */
    private static final String GRAPH_FORMAT_BITMAP = "10";

    /** The maximum number of decimals kept by a unit conversion. */
    private static final int CONVERSION_SCALE = 5;

    private OptionsHelper() {
    }

    /**
     * Converts a size in inches to the given units.
     *
     * @param value The size in inches, with English or localized decimals
     * @param locale The locale of the user, which resolves the default units
     * @param units The "units" preference
     * @param dpi The pixels per inch
     * @return The size in the given units with English decimals; null or empty stays as it is
     * @throws NumberFormatException If the value is not a number
     */
    public static String convertUnits(String value, Locale locale, String units, int dpi) throws NumberFormatException {
        if (value == null || value.trim().length() == 0) {
            return value;
        }
        double inches = Double.parseDouble(localizeDoubleToEnglish(value));
        return formatEnglish(inches * getUnitsPerInch(locale, units, dpi));
    }

    /**
     * Converts a size in the given units to inches.
     *
     * @param value The size in the given units, with English or localized decimals
     * @param locale The locale of the user, which resolves the default units
     * @param units The "units" preference
     * @param dpi The pixels per inch
     * @return The size in inches with English decimals; null or empty stays as it is
     * @throws NumberFormatException If the value is not a number
     */
    public static String convertUnitsToUS(String value, Locale locale, String units, int dpi) throws NumberFormatException {
        if (value == null || value.trim().length() == 0) {
            return value;
        }
        double size = Double.parseDouble(localizeDoubleToEnglish(value));
        return formatEnglish(size / getUnitsPerInch(locale, units, dpi));
    }

    private static double getUnitsPerInch(Locale locale, String units, int dpi) {
        String resolved = LocaleInfo.getInstance(locale != null ? locale : Locale.ENGLISH).resolveMeasurementUnits(units);
        if ("2".equals(resolved)) {
            return 2.54;
        } else if ("3".equals(resolved)) {
            return 25.4;
        } else if ("4".equals(resolved)) {
            return 72.0;
        } else if ("5".equals(resolved)) {
            return dpi > 0 ? dpi : 96;
        } else if ("6".equals(resolved)) {
            return 6.0;
        }
        return 1.0;
    }

    private static String formatEnglish(double value) {
        BigDecimal decimal = new BigDecimal(value).setScale(CONVERSION_SCALE, BigDecimal.ROUND_HALF_UP).stripTrailingZeros();
        if (decimal.signum() == 0) {
            return "0";
        }
        return decimal.toPlainString();
    }

    /**
     * Writes a number with English decimals: a comma is read as the decimal separator, and when both
     * a comma and a point are present the last one is the decimal separator and the other groups digits.
     *
     * @param value The number, with English or localized decimals
     * @return The number with a point as decimal separator and no grouping; null stays null
     */
    public static String localizeDoubleToEnglish(String value) {
        if (value == null) {
            return null;
        }
        String result = value.trim().replace(" ", "").replace("\u00a0", "");
        int comma = result.lastIndexOf(',');
        int point = result.lastIndexOf('.');
        if (comma >= 0 && point >= 0) {
            if (comma > point) {
                result = result.replace(".", "").replace(',', '.');
            } else {
                result = result.replace(",", "");
            }
        } else if (comma >= 0) {
            result = result.replace(',', '.');
        }
        return result;
    }

    /**
     * Writes a number with the decimal separator of a locale.
     *
     * @param value The number, with English or localized decimals
     * @param localeID The Windows locale ID of the locale, as a string
     * @return The localized number; a value that is not a number is returned as it is
     */
    public static String localizeDouble(String value, String localeID) {
        if (value == null) {
            return null;
        }
        String english = localizeDoubleToEnglish(value);
        try {
            Double.parseDouble(english);
        } catch (NumberFormatException nfe) {
            return value;
        }
        return english.replace('.', getDecimalSeparator(localeID));
    }

    private static char getDecimalSeparator(String localeID) {
        try {
            return LocaleInfo.getInstance(Integer.parseInt(localeID.trim())).getDecimalSeparator();
        } catch (NumberFormatException nfe) {
            return '.';
        } catch (IllegalArgumentException iae) {
            return '.';
        } catch (NullPointerException npe) {
            return '.';
        }
    }

    /**
     * Cuts the decimals of a number so it holds at most the given number of characters. The
     * integer part is never cut.
     *
     * @param value The number, localized for the locale
     * @param maxLength The maximum number of characters
     * @param localeID The Windows locale ID of the locale, as a string
     * @return The number cut to the given length
     */
    public static String truncateDecimalVaule(String value, int maxLength, String localeID) {
        if (value == null || value.length() <= maxLength) {
            return value;
        }
        int separator = value.indexOf(getDecimalSeparator(localeID));
        if (separator < 0) {
            return value;
        }
        int end = Math.max(separator, maxLength);
        String result = value.substring(0, end);
        if (result.endsWith(String.valueOf(getDecimalSeparator(localeID)))) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }

    /**
     * Tells whether a checkbox of the request is checked. A checkbox is posted along with a hidden
     * field of the same name, so the value may hold both, for example "1,0".
     *
     * @param requestKeys The request keys
     * @param name The name of the checkbox
     * @return true when one of the values of the checkbox is "1"
     */
    public static boolean getCheckboxOptionValueFromRK(RequestKeys requestKeys, String name) {
        if (requestKeys == null || name == null) {
            return false;
        }
        String value = requestKeys.getValue(name);
        if (value == null) {
            return false;
        }
        StringTokenizer tokens = new StringTokenizer(value, ",");
        while (tokens.hasMoreTokens()) {
            if (PREFERENCE_TRUE.equals(tokens.nextToken().trim())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Maps a boolean report property ("-1" on) to its preference value ("1" on, "0" off).
     */
    public static String booleanPropertyPreferenceMapping(String value) {
        return PROPERTY_TRUE.equals(value) ? PREFERENCE_TRUE : PREFERENCE_FALSE;
    }

    /**
     * Maps a boolean preference ("1" on) to its report property value ("-1" on, "0" off).
     */
    public static String booleanPreferencePropertyMapping(String value) {
        return PREFERENCE_TRUE.equals(value) ? PROPERTY_TRUE : PROPERTY_FALSE;
    }

    /**
     * Maps the "GraphFormat" report property to the "use bitmap graphs" preference: "1" for a
     * bitmap format, "0" for vector graphs.
     */
    public static String booleanPropertyPreferenceMappingGraphFormat(String value) {
        if (value == null || value.trim().length() == 0 || GRAPH_FORMAT_VECTOR.equals(value.trim())) {
            return PREFERENCE_FALSE;
        }
        return PREFERENCE_TRUE;
    }

    /**
     * Maps the "use bitmap graphs" preference to the "GraphFormat" report property.
     */
    public static String booleanPreferencePropertyMappingGraphFormat(String value) {
        return PREFERENCE_TRUE.equals(value) ? GRAPH_FORMAT_BITMAP : GRAPH_FORMAT_VECTOR;
    }

    /**
     * Maps the draft quality report property of graphs to its preference value: "1" when draft
     * quality is on ("1" or "-1"), else "0".
     */
    public static String booleanPropertyPreferenceMappingPrintQuality(String value) {
        return (PREFERENCE_TRUE.equals(value) || PROPERTY_TRUE.equals(value)) ? PREFERENCE_TRUE : PREFERENCE_FALSE;
    }

    /**
     * Returns the report form of a paper size of the picker.
     *
     * @param paperSizes The "paperTypesPicker" list
     * @param webValue The value of the paper in the picker
     * @return The paper type, the width and the height in inches; a custom size has the type "0"
     */
    public static String[] getDesktopPaperSize(ShortcutList paperSizes, String webValue) {
        String[] result = new String[] { CUSTOM_PAPER_TYPE, "", "" };
        String value = webValue;
        if (value == null) {
            return result;
        }
        if (value.indexOf(',') < 0) {
            // only the paper type: its size is the one of the picker
            String pickerValue = findPickerValue(paperSizes, value);
            if (pickerValue == null) {
                result[0] = value;
                return result;
            }
            value = pickerValue;
        }
        String[] tokens = value.split(",");
        result[0] = tokens[0].trim().equalsIgnoreCase(CUSTOM_PAPER_VALUE) ? CUSTOM_PAPER_TYPE : tokens[0].trim();
        if (tokens.length > 1) {
            result[1] = tokens[1].trim();
        }
        if (tokens.length > 2) {
            result[2] = tokens[2].trim();
        }
        return result;
    }

    /**
     * Returns the picker value of a paper size of a report.
     *
     * @param paperSizes The "paperTypesPicker" list
     * @param paperType The paper type of the report
     * @param height The paper height in inches
     * @param width The paper width in inches
     * @return The value of the paper in the picker, or "Custom,width,height" for a custom size or a
     *         type the picker doesn't have
     */
    public static String getWebPaperSize(ShortcutList paperSizes, String paperType, String height, String width) {
        if (paperType != null && !CUSTOM_PAPER_TYPE.equals(paperType.trim())) {
            String pickerValue = findPickerValue(paperSizes, paperType.trim());
            if (pickerValue != null) {
                return pickerValue;
            }
        }
        return CUSTOM_PAPER_VALUE + "," + localizeDoubleToEnglish(width) + "," + localizeDoubleToEnglish(height);
    }

    private static String findPickerValue(ShortcutList paperSizes, String paperType) {
        if (paperSizes == null) {
            return null;
        }
        for (int i = 0; i < paperSizes.size(); i++) {
            Shortcut paperSize = (Shortcut) paperSizes.get(i);
            WebAttribute attribute = (WebAttribute) paperSize.getAttributeList().getElements().get(PICKER_VALUE_ATTRIBUTE);
            if (attribute != null && attribute.getValue() != null) {
                String value = attribute.getValue();
                int comma = value.indexOf(',');
                String type = comma < 0 ? value : value.substring(0, comma);
                if (type.trim().equalsIgnoreCase(paperType)) {
                    return value;
                }
            }
        }
        return null;
    }

    /**
     * Tells whether the report holds its own settings in a property set: the marker property of the
     * set is "-1".
     */
    public static boolean checkPropertiesPresent(ReportBean reportBean, String propertySetName) {
        WebPropertySet propertySet = getReportPropertySet(reportBean, propertySetName);
        if (propertySet == null) {
            return false;
        }
        for (int i = 0; i < SETTINGS_PRESENT_PROPERTIES.length; i++) {
            WebProperty property = propertySet.findItemByName(SETTINGS_PRESENT_PROPERTIES[i]);
            if (property != null) {
                return PROPERTY_TRUE.equals(property.getValue());
            }
        }
        return false;
    }

    /**
     * Returns the values of a property set of the report, by property name; empty when the report
     * has no such set.
     */
    public static HashList loadPropertyValues(ReportBean reportBean, String propertySetName) {
        return toValues(getReportPropertySet(reportBean, propertySetName));
    }

    private static WebPropertySet getReportPropertySet(ReportBean reportBean, String propertySetName) {
        if (reportBean == null) {
            return null;
        }
        try {
            WebReportInstance instance = reportBean.getReportInstance();
            return instance != null ? instance.getPropertySet(REPORT_PROPERTY_SET_TYPE, propertySetName) : null;
        } catch (Exception e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "getReportPropertySet", "Error reading report property set " + propertySetName, e);
            return null;
        }
    }

    /**
     * Returns the values of a property set of the project of the active session, by property name;
     * null when the project properties can't be read.
     */
    public static HashList loadProjectPropertyValues(AppContext appContext, String propertySetName) {
        WebPropertySet propertySet = null;
        try {
            WebProjectSource projectSource = getProjectSource(getActiveSession(appContext));
            if (projectSource != null) {
                propertySet = projectSource.getProjectProperties(propertySetName);
            }
        } catch (WebObjectsException e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "loadProjectPropertyValues", "Error reading project property set " + propertySetName, e);
        }
        return propertySet != null ? toValues(propertySet) : null;
    }

    private static HashList toValues(WebPropertySet propertySet) {
        HashList values = new HashList();
        if (propertySet != null) {
            for (int i = 0; i < propertySet.size(); i++) {
                WebProperty property = propertySet.get(i);
                values.put(property.getName(), property.getValue());
            }
        }
        return values;
    }

    /**
     * Saves values, by property name, in a property set of the project of the active session.
     * Properties the set doesn't have are left out.
     */
    public static void saveProjectPropertyValues(AppContext appContext, HashList values, String propertySetName) {
        saveProjectPropertyValues(getActiveSession(appContext), values, propertySetName);
    }

    /**
     * Saves values, by property name, in a property set of the project of the active session, or of
     * every project the user has a session on.
     */
    public static void savePropertyValues(AppContext appContext, HashList values, String propertySetName, boolean allProjects) {
        if (!allProjects) {
            saveProjectPropertyValues(appContext, values, propertySetName);
            return;
        }
        WebAppSessionManager sessionManager = appContext != null ? appContext.getAppSessionManager() : null;
        if (sessionManager == null) {
            return;
        }
        try {
            ArrayList projects = sessionManager.getProjectsList();
            for (int i = 0; projects != null && i < projects.size(); i++) {
                ProjectInformation project = (ProjectInformation) projects.get(i);
                WebIServerSession session = sessionManager.getSession(project.getServerName(), project.getPortNumber(), project.getProjectName());
                if (session != null) {
                    saveProjectPropertyValues(session, values, propertySetName);
                }
            }
        } catch (WebAppException e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "savePropertyValues", "Error reading the projects", e);
        }
    }

    private static void saveProjectPropertyValues(WebIServerSession session, HashList values, String propertySetName) {
        if (values == null) {
            return;
        }
        try {
            WebProjectSource projectSource = getProjectSource(session);
            WebPropertySet propertySet = projectSource != null ? projectSource.getProjectProperties(propertySetName) : null;
            if (propertySet == null) {
                return;
            }
            for (int i = 0; i < values.size(); i++) {
                WebProperty property = propertySet.findItemByName(String.valueOf(values.getKey(i)));
                if (property != null) {
                    Object value = values.get(i);
                    property.setValue(value != null ? value.toString() : null);
                }
            }
            projectSource.saveProjectProperties(propertySet);
        } catch (WebObjectsException e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "saveProjectPropertyValues", "Error saving project property set " + propertySetName, e);
        }
    }

    private static WebIServerSession getActiveSession(AppContext appContext) {
        if (appContext == null || appContext.getAppSessionManager() == null) {
            return null;
        }
        return appContext.getAppSessionManager().getActiveSession();
    }

    private static WebProjectSource getProjectSource(WebIServerSession session) {
        return session != null ? session.getFactory().getProjectSource() : null;
    }
}
