package com.ralrerix.utils.config;

/**
 * The value of one attribute of a configuration element.
 */
public class ConfigurationValue {

    private Object value;

    public ConfigurationValue(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
