package com.ralrerix.web.app.transforms;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Enumeration of CSS properties, each with its dash-delimited name and
 * an optional initial value.
 *
 */
enum CSSProperty {
    
    /**
     * Predefined "background-color" property.
     */
    backgroundColor("transparent"),
    
    /**
     * Predefined "border" property.
     */
    border,
    
    /**
     * Predefined "border-color" property.
     */
    borderColor,
    
    /**
     * Predefined "border-left" property.
     */
    borderLeft,
    
    /**
     * Predefined "border-style" property.
     */
    borderStyle("none"),
    
    /**
     * Predefined "border-top" property.
     */
    borderTop,
    
    /**
     * Predefined "border-width" property.
     */
    borderWidth("medium"),
    
    /**
     * Predefined "bottom" property.
     */
    bottom("auto"),
    
    /**
     * Predefined "color" property.
     */
    color,
    
    /**
     * Predefined "filter" property.
     */
    filter,
    
    /**
     * Predefined "font" property.
     */
    font,
    
    /**
     * Predefined "font-family" property.
     */
    fontFamily,
    
    /**
     * Predefined "font-size" property.
     */
    fontSize("medium"),
    
    /**
     * Predefined "font-style" property.
     */
    fontStyle("normal"),
    
    /**
     * Predefined "font-weight" property.
     */
    fontWeight("normal"),
    
    /**
     * Predefined "height" property.
     */
    height("auto"),
    
    /**
     * Predefined "left" property.
     */
    left("auto"),
    
    /**
     * Predefined "line-height" property.
     */
    lineHeight("normal"),
    
    /**
     * Predefined "max-height" property.
     */
    maxHeight("none"),
    
    /**
     * Predefined "max-width" property.
     */
    maxWidth("none"),
    
    /**
     * Predefined "min-height" property.
     */
    minHeight,
    
    /**
     * Predefined "min-width" property.
     */
    minWidth,
    
    /**
     * Predefined "padding" property.
     */
    padding("0"),
    
    /**
     * Predefined "overflow" property.
     */
    overflow("visible"),
    
    /**
     * Predefined "right" property.
     */
    right("auto"),
    
    /**
     * Predefined "text-align" property.
     */
    textAlign,
    
    /**
     * Predefined "text-decoration" property.
     */
    textDecoration("none"),
    
    /**
     * Predefined "top" property.
     */
    top("auto"),
    
    /**
     * Predefined "vertical-align" property.
     */
    verticalAlign("baseline"),
    
    /**
     * Predefined "white-space" property.
     */
    whiteSpace("normal"),
    
    /**
     * Predefined "width" property.
     */
    width("auto"),
    
    /**
     * Predefined "z-index" property.
     */
    zIndex("auto");
    
    /**
     * Pattern for matching uppercase letteres in {@link #camelToDash(String)}.
     */
    private static final Pattern UPPERCASE = Pattern.compile("[A-Z]");
    
    /**
     * Dash delimited name if one has been created.
     */
    private String dashName;
    
    /**
     * Initial value of this CSS property (default is <code>null</code>
     * indicating that no appropriate or valid initial value exists).
     */
    private String initialValue;
    
    /**
     * Constructor.
     * Use default value for <code>initialValue</code> parameter (<code>null</code>)
     * to indicate that there is no appropriate initial value for this property
     */
    private CSSProperty() {
        // A null initial value means the property has none; getInitialValue then returns null.
        this(null);
    }
    
    /**
     * Constructor.
     * 
     * @param value Initial value for this property
     */
    private CSSProperty(String value) {
        this.initialValue = value;
    }
    
    /**
     * Returns a name using dash delimeters for the names of this enum entry.
     * 
     * @return A dash delimted name associated with the names on this object
     */
    public String getDashedName() {
        // The dashed name is computed on first use and cached. Concurrent first calls may each
        // compute it, but they produce equal strings.
        if (null == this.dashName) {
            this.dashName = camelToDash(this.name());
        }
        return this.dashName;
    }
    
    /**
     * Returns this property's initial value, or <code>null</code>
     * if there is no appropriate/valid value.
     * 
     * @return This property's initial value, or <code>null</code>
     *          if there is no appropriate/valid value
     */
    public String getInitialValue() {
        return this.initialValue;
    }
    
    /**
     * Converts a camel cased word to dash-delimited strings.
     * 
     * @param camelCased A camel cased word
     * 
     * @return A dash-delimited equivalent of <em>camelCased</em>
     */
    private static String camelToDash(String camelCased) {
        // Each uppercase letter becomes a dash plus its lowercase form. For example,
        // "backgroundColor" becomes "background-color" and "zIndex" becomes "z-index". All
        // constant names start lowercase, so no leading dash appears.
        Matcher matcher = UPPERCASE.matcher(camelCased);
        String result;
        if (matcher.find()) {
            // A StringBuffer is used because appendReplacement and appendTail take one.
            StringBuffer buffer = new StringBuffer();
            do {
                // The match is a single letter, so the replacement holds no '$' or '\' for
                // appendReplacement to interpret. Locale.ENGLISH keeps the lowercasing independent
                // of the default locale; Turkish, for example, would turn 'I' into a dotless i.
                matcher.appendReplacement(buffer, "-" + matcher.group().toLowerCase(Locale.ENGLISH));
            }
            while (matcher.find());
            // This adds the text after the last match; for "fontSize" it adds "ize" after
            // "font-s".
            matcher.appendTail(buffer);
            result = buffer.toString();
        }
        else result = camelCased;
        return result;
    }
    
}
