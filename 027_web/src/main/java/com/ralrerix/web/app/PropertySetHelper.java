package com.ralrerix.web.app;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.DOMSupport;
import com.ralrerix.utils.xml.XMLSupportException;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.objects.WebFormat;
import com.ralrerix.web.objects.rw.RWObject;
import com.ralrerix.web.objects.rw.RWUnitDef;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Turns format properties (property set and property name, as a {@link WebFormat} holds them)
 * into inline CSS, after the mapping of the format properties file (formattingProperties.xml,
 * read by {@link #init(String)}):
 *
 * <pre>
 * &lt;format-properties&gt;
 *   &lt;property set="FormattingFont" name="Size" css="font-size" type="number" unit="pt"/&gt;
 *   &lt;property set="FormattingFont" name="Color" css="color" type="color"/&gt;
 *   &lt;property set="FormattingFont" name="Name" css="font-family" type="string"/&gt;
 *   &lt;property set="FormattingBorder" name="TopStyle" css="border-top" type="map" containers="52,106"&gt;
 *     &lt;value in="0" out="none" width="0"/&gt;&lt;value in="1" out="1px solid" width="1"/&gt;
 *   &lt;/property&gt;
 * &lt;/format-properties&gt;
 * </pre>
 *
 * Types: "string" (the value, quoted), "number" (the value and the unit; sizes in "pt" or "in"
 * are written in pixels when a DPI is given), "color" (a BGR decimal colour written as #rrggbb),
 * "map" (the out text of the value; a value not listed writes nothing). A property with
 * <code>containers</code> applies to those container types only. A property without a mapping,
 * or not set in the format, writes nothing.
 */
public class PropertySetHelper {

    private static final String CLASS_NAME = "com.ralrerix.web.app.PropertySetHelper";

    private static final String FONT = "FormattingFont";
    private static final String PATTERNS = "FormattingPatterns";
    private static final String ALIGNMENT = "FormattingAlignment";

    /** FormattingPatterns.FillStyle of a gradient fill. */
    private static final int FILL_STYLE_GRADIENT = 2;

    /** FormattingAlignment.TextDirection of vertical text. */
    private static final int TEXT_DIRECTION_VERTICAL = 90;

    private static volatile Map<String, PropertyMapping> mappings = new HashMap<String, PropertyMapping>();

    private PropertySetHelper() {
    }

    private static class PropertyMapping {
        String css;
        String type;
        String unit;
        String containers;
        final Map<String, String> values = new HashMap<String, String>();
        final Map<String, String> widths = new HashMap<String, String>();

        boolean appliesTo(String containerType) {
            if (StringUtils.isEmpty(containers) || containerType == null) {
                return true;
            }
            for (String container : containers.split(",")) {
                if (container.trim().equals(containerType)) {
                    return true;
                }
            }
            return false;
        }
    }

    private static String key(String setName, String propertyName) {
        return setName + "." + propertyName;
    }

    /**
     * Reads the mapping of the format properties file at the path; a file that can't be read
     * leaves no mapping (and is logged).
     */
    public static void init(String path) {
        Map<String, PropertyMapping> read = new HashMap<String, PropertyMapping>();
        try {
            Document document = (path == null) ? null : DOMSupport.newInstance().parse(new File(path));
            if (document != null) {
                NodeList properties = document.getDocumentElement().getElementsByTagName("property");
                for (int i = 0; i < properties.getLength(); i++) {
                    Element property = (Element) properties.item(i);
                    PropertyMapping mapping = new PropertyMapping();
                    mapping.css = property.getAttribute("css");
                    mapping.type = property.getAttribute("type");
                    mapping.unit = property.getAttribute("unit");
                    mapping.containers = property.getAttribute("containers");
                    NodeList values = property.getElementsByTagName("value");
                    for (int j = 0; j < values.getLength(); j++) {
                        Element value = (Element) values.item(j);
                        mapping.values.put(value.getAttribute("in"), value.getAttribute("out"));
                        if (value.hasAttribute("width")) {
                            mapping.widths.put(value.getAttribute("in"), value.getAttribute("width"));
                        }
                    }
                    read.put(key(property.getAttribute("set"), property.getAttribute("name")), mapping);
                }
            }
        } catch (XMLSupportException e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "init", "Can't read the format properties file " + path + ": " + e.getMessage());
        }
        mappings = read;
    }

    /**
     * Drops the mapping, when the application stops.
     */
    public static void destroy() {
        mappings = new HashMap<String, PropertyMapping>();
    }

    private static String getValue(WebFormat format, String setName, String propertyName) {
        if (format == null) {
            return null;
        }
        String value = format.getValue(setName, propertyName, null);
        return StringUtils.isEmpty(value) ? null : value;
    }

    /**
     * Appends "css:value;" for the format property, after the mapping.
     */
    public static void getInlineStyle(String setName, String propertyName, WebFormat format, StringBuilder style, String containerType) {
        appendStyle(setName, propertyName, format, style, containerType, 0, 100);
    }

    private static void appendStyle(String setName, String propertyName, WebFormat format, StringBuilder style,
            String containerType, int dpi, int zoomFactor) {
        PropertyMapping mapping = mappings.get(key(setName, propertyName));
        String value = getValue(format, setName, propertyName);
        if (mapping == null || value == null || !mapping.appliesTo(containerType)) {
            return;
        }
        String css = cssValue(mapping, value, dpi, zoomFactor);
        if (css != null) {
            style.append(mapping.css).append(':').append(css).append(';');
        }
    }

    private static String cssValue(PropertyMapping mapping, String value, int dpi, int zoomFactor) {
        if ("color".equals(mapping.type)) {
            return toRGB(value);
        }
        if ("number".equals(mapping.type)) {
            String unit = mapping.unit == null ? "" : mapping.unit;
            if (dpi > 0 && ("pt".equals(unit) || "in".equals(unit))) {
                try {
                    double inches = "pt".equals(unit) ? Double.parseDouble(value) / 72d : Double.parseDouble(value);
                    return Math.round(inches * dpi * zoomFactor / 100d) + "px";
                } catch (NumberFormatException e) {
                    return null;
                }
            }
            return value + unit;
        }
        if ("map".equals(mapping.type)) {
            String out = mapping.values.get(value);
            return StringUtils.isEmpty(out) ? null : out;
        }
        return "'" + value.replace("'", "\\'") + "'";
    }

    /**
     * @return the BGR decimal colour as "#rrggbb", null if it is not a number
     */
    private static String toRGB(String bgr) {
        try {
            int value = Integer.parseInt(bgr.trim());
            int red = value & 0xFF;
            int green = (value >> 8) & 0xFF;
            int blue = (value >> 16) & 0xFF;
            return String.format("#%02x%02x%02x", red, green, blue);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * @return the width in pixels of the border the format property gives (the <code>width</code>
     *         of its mapped value), 0 when there is none
     */
    public static double extractBorderWidthFromStyle(WebFormat format, String setName, String propertyName) {
        PropertyMapping mapping = mappings.get(key(setName, propertyName));
        String value = getValue(format, setName, propertyName);
        if (mapping == null || value == null || mapping.widths.get(value) == null) {
            return 0;
        }
        try {
            return Double.parseDouble(mapping.widths.get(value));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Appends, for a gradient fill, the gradient filter from the fill colour to the gradient
     * colour (vertical unless the gradient angle is 90 or 270).
     */
    public static void appendGradientColorStyle(WebFormat format, StringBuilder filter, String containerType) {
        String fillStyle = getValue(format, PATTERNS, "FillStyle");
        String start = toRGBOrNull(getValue(format, PATTERNS, "FillColor"));
        String end = toRGBOrNull(getValue(format, PATTERNS, "GradientColor"));
        if (fillStyle == null || start == null || end == null || !String.valueOf(FILL_STYLE_GRADIENT).equals(fillStyle.trim())) {
            return;
        }
        String angle = getValue(format, PATTERNS, "GradientAngle");
        int type = ("90".equals(angle) || "270".equals(angle)) ? 1 : 0;
        filter.append("progid:DXImageTransform.Microsoft.gradient(startColorstr='").append(start)
                .append("', endColorstr='").append(end).append("', GradientType=").append(type).append(")");
    }

    private static String toRGBOrNull(String bgr) {
        return bgr == null ? null : toRGB(bgr);
    }

    /**
     * Appends, for vertical text, the rotation filter.
     */
    public static void appendTextDirectionStyle(WebFormat format, StringBuilder filter) {
        String direction = getValue(format, ALIGNMENT, "TextDirection");
        if (direction != null && String.valueOf(TEXT_DIRECTION_VERTICAL).equals(direction.trim())) {
            filter.append(" progid:DXImageTransform.Microsoft.BasicImage(rotation=3)");
        }
    }

    /**
     * Appends one "text-decoration" for the font's underline and strikeout together (a second
     * text-decoration would override the first).
     */
    public static void appendTextDecoration(StringBuilder style, WebFormat format, int containerType) {
        if (format == null) {
            return;
        }
        boolean underline = isTrue(getValue(format, FONT, "Underline"));
        boolean strikeout = isTrue(getValue(format, FONT, "Strikeout"));
        if (underline || strikeout) {
            style.append("text-decoration:");
            if (underline) {
                style.append("underline");
            }
            if (strikeout) {
                style.append(underline ? " line-through" : "line-through");
            }
            style.append(';');
        }
    }

    /**
     * Appends the text decoration of the document object's format.
     */
    public static void appendTextDecoration(StringBuilder style, RWObject rwObject) {
        appendTextDecoration(style, getFormat(rwObject), 0);
    }

    private static boolean isTrue(String value) {
        return value != null && ("-1".equals(value.trim()) || "1".equals(value.trim()) || "true".equalsIgnoreCase(value.trim()));
    }

    private static WebFormat getFormat(RWObject rwObject) {
        RWUnitDef definition = (rwObject == null) ? null : rwObject.getDefinition();
        return definition == null ? null : definition.getFormat();
    }

    /**
     * Appends the style of the format property of the document object, with sizes in pixels at
     * the DPI and zoom factor (percent).
     */
    public static void generateStyle(RWObject rwObject, String setName, String propertyName, StringBuilder style, int dpi,
            Locale locale, int zoomFactor, boolean isDesignMode, RWBean rwBean) {
        appendStyle(setName, propertyName, getFormat(rwObject), style, null, dpi, zoomFactor <= 0 ? 100 : zoomFactor);
    }
}
