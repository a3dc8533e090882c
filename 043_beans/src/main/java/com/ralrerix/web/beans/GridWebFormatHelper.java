package com.ralrerix.web.beans;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.objects.WebAxis;
import com.ralrerix.web.objects.WebFormat;
import com.ralrerix.web.objects.WebFormatContainer;
import com.ralrerix.web.objects.WebTemplate;
import com.ralrerix.web.objects.WebTemplateMetrics;
import com.ralrerix.web.objects.WebTemplateUnit;

import java.util.ArrayList;

/**
 * Helpers to read the formats of a grid.
 * <p>
 * A format target is given as an axis, a position and a level. Position 0 is the axis itself
 * (axis 1 the rows, 2 the columns), a positive position is the template unit at that place of
 * the axis (1-based), -999 is every metric, -9999 the whole grid, and any other negative
 * position the metric whose index is the axis value. The level picks the format of the target:
 * 1 the header, 2 the values, 3 the subtotal header, 4 the subtotal values and 5 both the header
 * and the values.
 */
public class GridWebFormatHelper
{
    private static final String CLASS_NAME = "com.ralrerix.web.beans.GridWebFormatHelper"; //$NON-NLS-1$

    /**
     * Unit type of a template unit target.
     */
    public static final int UNIT_TYPE_TEMPLATE_UNIT = 1;

    /**
     * Unit type of a single metric target.
     */
    public static final int UNIT_TYPE_METRIC = 2;

    /**
     * Unit type of the rows axis.
     */
    public static final int UNIT_TYPE_ROWS = 3;

    /**
     * Unit type of the columns axis.
     */
    public static final int UNIT_TYPE_COLUMNS = 4;

    /**
     * Unit type of the target made of every metric.
     */
    public static final int UNIT_TYPE_ALL_METRICS = 6;

    /**
     * Unit type of the whole grid.
     */
    public static final int UNIT_TYPE_GRID = 7;

    /**
     * Position of the target made of every metric.
     */
    public static final int POSITION_ALL_METRICS = -999;

    /**
     * Position of the whole grid.
     */
    public static final int POSITION_GRID = -9999;

    /**
     * @return the unit type of the target at the given axis and position
     */
    public static int getUnitType(int axis, int position)
    {
        if (position > 0)
            return UNIT_TYPE_TEMPLATE_UNIT;
        if (position == 0)
            return axis == 2 ? UNIT_TYPE_COLUMNS : UNIT_TYPE_ROWS;
        if (position == POSITION_ALL_METRICS)
            return UNIT_TYPE_ALL_METRICS;
        if (position == POSITION_GRID)
            return UNIT_TYPE_GRID;
        return UNIT_TYPE_METRIC;
    }

    /**
     * @return the template of the report, null when it can't be read
     */
    public static WebTemplate getGridTemplate(ReportBean bean)
    {
        if (bean == null)
            return null;
        try
        {
            return bean.getReportInstance().getTemplate();
        }
        catch (Exception e)
        {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "getGridTemplate", "Unable to read the template of the report: " + e.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
            return null;
        }
    }

    /**
     * @return the template of the view, null when it can't be read
     */
    public static WebTemplate getGridTemplate(ViewBean bean)
    {
        if (bean == null)
            return null;
        try
        {
            return bean.getViewInstance().getTemplate();
        }
        catch (Exception e)
        {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "getGridTemplate", "Unable to read the template of the view: " + e.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
            return null;
        }
    }

    /**
     * @return the template of a report or view bean, null for any other component
     */
    public static WebTemplate getGridTemplate(WebComponent component)
    {
        if (component instanceof ReportBean)
            return getGridTemplate((ReportBean) component);
        if (component instanceof ViewBean)
            return getGridTemplate((ViewBean) component);
        return null;
    }

    /**
     * @return the formats of the given axis (1 the rows, 2 the columns, 3 the pages), null when
     *         there is no such axis
     */
    public static WebFormatContainer getAxis(WebTemplate template, int axis)
    {
        WebAxis webAxis = findAxis(template, axis);
        return webAxis == null ? null : webAxis.getFormatContainer();
    }

    /**
     * @return the formats of the template unit at the 1-based position of the axis, null when
     *         there is none
     */
    public static WebFormatContainer getTemplateUnit(WebTemplate template, int axis, int position)
    {
        WebAxis webAxis = findAxis(template, axis);
        if (webAxis == null || position < 1 || position > webAxis.size())
            return null;
        WebTemplateUnit unit = webAxis.get(position - 1);
        return unit == null ? null : unit.getFormatContainer();
    }

    /**
     * @return the formats of the metric at the 0-based index, null when there is none
     */
    public static WebFormatContainer getMetric(WebTemplate template, int index)
    {
        if (template == null || !template.hasMetrics())
            return null;
        WebTemplateMetrics metrics = template.getTemplateMetrics();
        if (metrics == null || index < 0 || index >= metrics.size())
            return null;
        try
        {
            return metrics.get(index).getFormatContainer();
        }
        catch (UnsupportedOperationException e)
        {
            return null;
        }
    }

    /**
     * Lists the formats of the target of the grid of the bean, leaving out the formats the
     * target lacks.
     */
    public static ArrayList getGridFormatObjectsArray(WebComponent bean, int axis, int position, int level)
    {
        return getGridFormatObjectsArray(true, getGridTemplate(bean), axis, position, getUnitType(axis, position), level);
    }

    /**
     * As {@link #getGridFormatObjectsArray(WebComponent, int, int, int)}, with the unit type of
     * the target given.
     */
    public static ArrayList getGridFormatObjectsArray(WebComponent bean, int axis, int position, int unitType, int level)
    {
        return getGridFormatObjectsArray(true, getGridTemplate(bean), axis, position, unitType, level);
    }

    /**
     * As {@link #getGridFormatObjectsArray(WebComponent, int, int, int, int)}; see
     * {@link #getGridFormatObjectsArray(boolean, WebTemplate, int, int, int, int)} for fixlist.
     */
    public static ArrayList getGridFormatObjectsArray(boolean fixlist, WebComponent bean, int axis, int position, int unitType, int level)
    {
        return getGridFormatObjectsArray(fixlist, getGridTemplate(bean), axis, position, unitType, level);
    }

    /**
     * Lists the formats of the target of the template.
     */
    public static ArrayList getGridFormatObjectsArray(boolean fixlist, WebTemplate template, int axis, int position, int level)
    {
        return getGridFormatObjectsArray(fixlist, template, axis, position, getUnitType(axis, position), level);
    }

    /**
     * Lists the formats of the target of the template: the unit type says what the target is (a
     * template unit, a metric, an axis, every metric or the whole grid), the axis and position
     * which one. With fixlist the formats the target lacks are left out; without it every
     * container of the target gives one entry per format of the level, null when it lacks it.
     *
     * @return the formats, empty without a template
     */
    public static ArrayList getGridFormatObjectsArray(boolean fixlist, WebTemplate template, int axis, int position, int unitType, int level)
    {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "getGridFormatObjectsArray", new Object[] { //$NON-NLS-1$
                    String.valueOf(fixlist), template, String.valueOf(axis), String.valueOf(position),
                    String.valueOf(unitType), String.valueOf(level) });

        ArrayList containers = new ArrayList();
        if (template != null)
        {
            switch (unitType)
            {
            case UNIT_TYPE_TEMPLATE_UNIT:
                containers.add(getTemplateUnit(template, axis, position));
                break;
            case UNIT_TYPE_METRIC:
                containers.add(getMetric(template, axis));
                break;
            case UNIT_TYPE_ROWS:
            case UNIT_TYPE_COLUMNS:
                containers.add(getAxis(template, axis));
                break;
            case UNIT_TYPE_GRID:
                containers.add(getAxis(template, 1));
                containers.add(getAxis(template, 2));
                addMetrics(template, containers);
                break;
            case UNIT_TYPE_ALL_METRICS:
                addMetrics(template, containers);
                break;
            default:
                // Any other unit type is read from the position.
                if (unitType != getUnitType(axis, position))
                    return getGridFormatObjectsArray(fixlist, template, axis, position, getUnitType(axis, position), level);
                break;
            }
        }

        ArrayList formats = new ArrayList();
        for (int i = 0; i < containers.size(); i++)
        {
            WebFormatContainer container = (WebFormatContainer) containers.get(i);
            if (container == null)
            {
                if (!fixlist)
                    formats.add(null);
                continue;
            }
            if (level == 5)
            {
                addFormat(formats, getFormat(container, 1), fixlist);
                addFormat(formats, getFormat(container, 2), fixlist);
            }
            else
            {
                addFormat(formats, getFormat(container, level), fixlist);
            }
        }

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "getGridFormatObjectsArray", formats); //$NON-NLS-1$
        return formats;
    }

    /**
     * Compares a property over the formats of a target: when every format holds the same value
     * that value is returned, else (or without formats) the default value. A format that leaves
     * the property to its default counts as the default value. When formats is null the formats
     * of the target of the bean's grid are read.
     */
    public static String getComparedPropertyValue(WebComponent bean, ArrayList formats, String propertySetName,
            String propertyName, String defaultValue, int axis, int position, int level)
    {
        if (formats == null)
            formats = getGridFormatObjectsArray(bean, axis, position, level);
        return compareProperty(formats, propertySetName, propertyName, defaultValue);
    }

    /**
     * As {@link #getComparedPropertyValue(WebComponent, ArrayList, String, String, String, int, int, int)}
     * for a template.
     */
    public static String getComparedPropertyValue(WebTemplate template, ArrayList formats, String propertySetName,
            String propertyName, String defaultValue, int axis, int position, int level)
    {
        if (formats == null)
            formats = getGridFormatObjectsArray(true, template, axis, position, level);
        return compareProperty(formats, propertySetName, propertyName, defaultValue);
    }

    /**
     * @return the value of the property, null when the format or the property can't be read
     */
    public static String getPropertyValue(WebFormat format, String propertySetName, String propertyName)
    {
        if (format == null)
            return null;
        try
        {
            return format.getValue(propertySetName, propertyName);
        }
        catch (Exception e)
        {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getPropertyValue", "Unable to read " + propertySetName + "." + propertyName + ": " + e.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            return null;
        }
    }

    /**
     * @return the value the format sets for the property, or the default value when there is no
     *         format, the property is left to its default or can't be read
     */
    public static String getPropertyValue(WebFormat format, String propertySetName, String propertyName, String defaultValue)
    {
        if (format == null || getPropertyUseDefault(format, propertySetName, propertyName))
            return defaultValue;
        String value = format.getValue(propertySetName, propertyName, defaultValue);
        return value == null ? defaultValue : value;
    }

    /**
     * @return whether the property is left to its default; true without a format or when it can't
     *         be read
     */
    public static boolean getPropertyUseDefault(WebFormat format, String propertySetName, String propertyName)
    {
        if (format == null)
            return true;
        try
        {
            return format.getUseDefault(propertySetName, propertyName);
        }
        catch (Exception e)
        {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getPropertyUseDefault", "Unable to read " + propertySetName + "." + propertyName + ": " + e.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            return true;
        }
    }

    /**
     * Builds the number format string of the number format properties.
     *
     * @param category -2 unset, 0 fixed, 1 currency, 2 date, 3 time, 4 percentage, 5 fraction,
     *            6 scientific, 7 and 8 custom, 9 general
     * @param thousandSeparator "1" or "-1" to group the thousands
     * @param decimalPlaces the number of decimals
     * @param currencySymbol the currency symbol
     * @param currencyPosition 0 symbol first, 1 symbol last, 2 and 3 the same with a space
     * @param negativeNumbers 1 "-1", 2 red "1", 3 "(1)", 4 red "(1)", 5 red "-1"
     * @param format the format string of the categories that take their format as is (date,
     *            time, fraction, custom)
     * @return the format, empty for an unset or unknown category
     */
    public static String constructNumberFormat(String category, String thousandSeparator, String decimalPlaces,
            String currencySymbol, String currencyPosition, String negativeNumbers, String format)
    {
        int categoryId = parseInt(category, -2);
        String result;
        switch (categoryId)
        {
        case 0:
        case 1:
        case 4:
            StringBuffer number = new StringBuffer();
            number.append("1".equals(thousandSeparator) || "-1".equals(thousandSeparator) ? "#,##0" : "0"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            appendDecimals(number, parseInt(decimalPlaces, 0));
            String positive = number.toString();
            if (categoryId == 1)
                positive = placeCurrency(positive, currencySymbol, parseInt(currencyPosition, 0));
            else if (categoryId == 4)
                positive = positive + "%"; //$NON-NLS-1$
            result = addNegativeSection(positive, parseInt(negativeNumbers, 1));
            break;
        case 6:
            StringBuffer scientific = new StringBuffer("0"); //$NON-NLS-1$
            appendDecimals(scientific, parseInt(decimalPlaces, 0));
            scientific.append("E+00"); //$NON-NLS-1$
            result = scientific.toString();
            break;
        case 9:
            result = "General"; //$NON-NLS-1$
            break;
        case 2:
        case 3:
        case 5:
        case 7:
        case 8:
            result = format == null ? "" : format; //$NON-NLS-1$
            break;
        default:
            result = ""; //$NON-NLS-1$
            break;
        }
        return result;
    }

    /**
     * Converts a color stored in a format (blue, green, red from the high to the low byte) into
     * an HTML color such as "#FF0000" for red. A negative value is no color but a marker (such as
     * -2 for an unset or mixed color) and is returned as its decimal string.
     */
    public static String convertColorDecimalToHTMLHex(int color)
    {
        if (color < 0)
            return String.valueOf(color);
        int red = color & 0xFF;
        int green = (color >> 8) & 0xFF;
        int blue = (color >> 16) & 0xFF;
        String hex = Integer.toHexString(0x1000000 | (red << 16) | (green << 8) | blue).substring(1);
        return "#" + hex.toUpperCase(java.util.Locale.ENGLISH); //$NON-NLS-1$
    }

    private static WebAxis findAxis(WebTemplate template, int axis)
    {
        if (template == null)
            return null;
        try
        {
            return template.getAxis(axis);
        }
        catch (IllegalArgumentException e)
        {
            return null;
        }
    }

    private static void addMetrics(WebTemplate template, ArrayList containers)
    {
        if (template.hasMetrics())
        {
            WebTemplateMetrics metrics = template.getTemplateMetrics();
            for (int i = 0; metrics != null && i < metrics.size(); i++)
                containers.add(getMetric(template, i));
        }
    }

    private static WebFormat getFormat(WebFormatContainer container, int level)
    {
        try
        {
            switch (level)
            {
            case 1:
                return container.getHeaderFormat();
            case 3:
                return container.getSubtotalHeaderFormat();
            case 4:
                return container.getSubtotalGridFormat();
            default:
                return container.getGridFormat();
            }
        }
        catch (UnsupportedOperationException e)
        {
            return null;
        }
    }

    private static void addFormat(ArrayList formats, WebFormat format, boolean fixlist)
    {
        if (format != null || !fixlist)
            formats.add(format);
    }

    private static String compareProperty(ArrayList formats, String propertySetName, String propertyName, String defaultValue)
    {
        String result = null;
        for (int i = 0; formats != null && i < formats.size(); i++)
        {
            WebFormat format = (WebFormat) formats.get(i);
            if (format == null)
                continue;
            String value = getPropertyValue(format, propertySetName, propertyName, defaultValue);
            if (result == null)
                result = value;
            else if (!result.equals(value))
                return defaultValue;
        }
        return result == null ? defaultValue : result;
    }

    private static void appendDecimals(StringBuffer buffer, int decimalPlaces)
    {
        if (decimalPlaces > 0)
        {
            buffer.append('.');
            for (int i = 0; i < decimalPlaces; i++)
                buffer.append('0');
        }
    }

    private static String placeCurrency(String number, String currencySymbol, int currencyPosition)
    {
        String symbol = currencySymbol == null || currencySymbol.length() == 0 ? "" : "\"" + currencySymbol + "\""; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        switch (currencyPosition)
        {
        case 1:
            return number + symbol;
        case 2:
            return symbol + " " + number; //$NON-NLS-1$
        case 3:
            return number + " " + symbol; //$NON-NLS-1$
        default:
            return symbol + number;
        }
    }

    private static String addNegativeSection(String positive, int negativeNumbers)
    {
        switch (negativeNumbers)
        {
        case 2:
            return positive + ";[Red]" + positive; //$NON-NLS-1$
        case 3:
            return positive + ";(" + positive + ")"; //$NON-NLS-1$ //$NON-NLS-2$
        case 4:
            return positive + ";[Red](" + positive + ")"; //$NON-NLS-1$ //$NON-NLS-2$
        case 5:
            return positive + ";[Red]-" + positive; //$NON-NLS-1$
        default:
            return positive;
        }
    }

    private static int parseInt(String value, int defaultValue)
    {
        try
        {
            return value == null ? defaultValue : Integer.parseInt(value.trim());
        }
        catch (NumberFormatException e)
        {
            return defaultValue;
        }
    }
}
