package com.ralrerix.web.platform;

/**
 * Parameter holds key-value information for a parameter pair.
 * 
 */

public class Parameter {
    /**
     * @label key parameter name passed to servlet.
     */
    private String _key;

    /**
     * @label value parameter value.
     */
    private String _value;

    /**
     * This constructor is package-private, so instances are created only inside this package. The
     * key is fixed from here on, and only the value can be changed later.
     */
    Parameter(String key, String value) {
        _key = key;
        _value = value;
    }

    /**
     * returns the parameter name.
     */
    public String getKey() {
        return _key;
    }

    /**
     * returns the parameter value.
     */
    public String getValue() {
        return _value;
    }

    /**
     * sets the value for the parameter.
     */
    public void setValue(String value) {
        _value = value;
    }
}
