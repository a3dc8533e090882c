/*
 * Describes one named, typed parameter and checks every default or actual value against its type
 * code before storing it. The setters and checkValue all call checkValueAndRemapStrings. That
 * method rejects null, turns numeric and boolean strings into Integer, Float or Boolean, and
 * passes string values through PluginsHelper.resolvePlugin. getValue falls back to the default
 * while no actual value is stored. The type code also picks the label from paramTypes and, with
 * the name, forms the key built by getStringKey.
 */
package com.ralrerix.web.transform;

import com.ralrerix.utils.PluginsHelper;
import com.ralrerix.utils.serialization.FlatStateSerializer;

public class FormalParameterImpl implements FormalParameter {
    /**
     * Protected, so subclasses can read or replace the name that appears in error messages and in
     * getStringKey.
     */
    protected String name;
    /**
     * A code from 1 to 4 picks the conversion in checkValueAndRemapStrings; any other code accepts
     * values unchanged.
     */
    private int type;
    private Object defaultValue;
    /**
     * Stays null until setValue succeeds; because null input is rejected, it cannot be put back to
     * null once set.
     */
    private Object actualValue = null;
    private String description;
    private boolean required;
    private FormalParameterAnnotation annotation = FormalParameterAnnotation.UNCLASSIFIED;
    /**
     * Indexed by type code, with index 0 used as the label for any code outside 1 to 4.
     */
    private static String paramTypes[] = {
        "UNKNOWN",
        "STRING",
        "INTEGER",
        "FLOAT",
        "BOOLEAN"
    };

    public FormalParameterImpl(String name, int type) {
        this.name = name;
        this.type = type;
        this.description = "";
        this.defaultValue = null;
        this.actualValue = null;
        this.required = false;
    }

    public FormalParameterImpl(final String name,
                               final int type,
                               final FormalParameterAnnotation annotation)
    {
        this(name, type);

        // A null annotation keeps the UNCLASSIFIED default instead of clearing it.
        if (annotation != null) {
            this.annotation = annotation;
        }
    }

    /**
     * Runs the full conversion only for its exception; the converted value is thrown away.
     */
    public void checkValue(Object value) throws IllegalArgumentException {
        checkValueAndRemapStrings(value);
    }

    public Object getDefaultValue() {
        return this.defaultValue;
    }

    public String getDescription() {
        return this.description;
    }

    public String getName() {
        return this.name;
    }

    public int getType() {
        return type;
    }

    public Object getValue() {
        return getValue(true);
    }

    public Object getValue(boolean acceptDefault) {
        // With acceptDefault false, a null result shows that no actual value was ever stored, even
        // when a default exists.
        if(this.actualValue == null && acceptDefault) {
            return this.defaultValue;
        }
        return this.actualValue;
    }

    public boolean isRequired() {
        return this.required;
    }

    /**
     * Uses the argument, not this parameter's own type: 3 gives "FLOAT", while 0, 5 or -1 give
     * "UNKNOWN".
     */
    public String paramTypeToString(int type) {
        if(type < 1 || type > 4) {
            return paramTypes[0];
        }
        else {
            return paramTypes[type];
        }
    }

    public void setDefaultValue(Object value) throws IllegalArgumentException {
        this.defaultValue = checkValueAndRemapStrings(value);
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setValue(Object value) throws IllegalArgumentException {
        this.actualValue = checkValueAndRemapStrings(value);
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public FormalParameterAnnotation getAnnotation() {
        return this.annotation;
    }

    public void setAnnotation(FormalParameterAnnotation annotation) {
        if (annotation != null) {
            this.annotation = annotation;
        }
    }

    /**
     * The name is added before the type, so two parameters get the same key only when both match.
     */
    public String getStringKey() {
        FlatStateSerializer state = new FlatStateSerializer();
        state.addStr(name);
        state.addInt(type);
        return state.getState();
    }

    private Object checkValueAndRemapStrings(Object value)
        throws IllegalArgumentException
    {
        // Early out.
        if(value == null) {
            throw new IllegalArgumentException("Parameter '" + name +
                                               "' cannot have a null value.");
        }

        // The case labels match the paramTypes indices.
        switch(type) {
            case 1: // string
                if(value instanceof java.lang.String) {
                    // The result of PluginsHelper.resolvePlugin is stored in place of the raw
                    // string.
                    return PluginsHelper.resolvePlugin((String)value);
                }
                else {
                    throw new IllegalArgumentException("Parameter '" + name +
                                                       "' is not a " +
                                                       "String: " +
                                                       value.getClass().
                                                             getName());
                }

            case 2: // integer
                if(value instanceof Integer) {
                    return value;
                }
                else if(value instanceof String) {
                    // check if the value string is an integer
                    // if it cannot completely be parsed as an integer number,
                    // then throw an IllegalArgumentException.
                    String strValue = (String)value;
                    // The whole string must parse: "42" becomes Integer 42, while "4.2" or " 42"
                    // throw NumberFormatException and fall through to the error below.
                    try {
                        return new Integer(strValue);
                    } catch (NumberFormatException nfe) {
                        // nothing, just go onto the exception below
                    }
                }

                throw new IllegalArgumentException("Parameter '" + name +
                                                   "' is not an Integer: " +
                                                   value);

            case 3: // float
                // Only a Float object or a parsable string such as "1.1" is accepted; an Integer
                // or Double object reaches the exception.
                if (value instanceof Float) {
                    return value;
                }
                else if (value instanceof String) {
                    // Need to parse "1.1" strings into float.
                    String strValue = (String) value;
                    try {
                        return new Float(strValue);
                    } catch (NumberFormatException nfe) {
                        // nothing, just go onto the exception below
                    }
                }
                throw new IllegalArgumentException("Parameter '" + name +
                                                   "' is not a Float: " +
                                                   value);

            case 4: // boolean
                if(value instanceof java.lang.Boolean) {
                    return value;
                }
                else if(value instanceof String) {
                    // "1" and "0" must match exactly, while "TRUE" or "False" match in any case;
                    // anything else, such as "yes", reaches the exception.
                    if (value.equals("1") ||
                        ((String)value).equalsIgnoreCase("true")) {
                        return Boolean.TRUE;
                    }
                    else if (value.equals("0") ||
                             ((String)value).equalsIgnoreCase("false")) {
                        return Boolean.FALSE;
                    }
                }

                throw new IllegalArgumentException("Parameter '" + name +
                                                   "' is not a Boolean: " +
                                                   value);

            default:
                // Unknown type codes store the value as given, with no check beyond the null test.
                return value;
        }
    }
}
