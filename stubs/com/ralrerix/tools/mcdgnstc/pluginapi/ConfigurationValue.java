/*
 * Stand-in for com.ralrerix.tools.mcdgnstc.pluginapi.ConfigurationValue, part of the plug-in API of the health-center
 * diagnostics agent (another program of the maker, not available). Only the members the operations
 * console calls are here, written from those callers.
 */
package com.ralrerix.tools.mcdgnstc.pluginapi;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The value of a configuration entry; the subclass gives its type.
 */
public abstract class ConfigurationValue {

    public enum ConfigurationType {
        INTEGER, STRING, LONG_STRING, PASSWORD, ENUM, TIME_FILTER
    }

    public abstract ConfigurationType GetConfigurationType();

    public abstract Object GetValue();

    /** The value as text. */
    public String GetString() {
        Object value = GetValue();
        return (value == null) ? "" : value.toString();
    }

    abstract ConfigurationValue Copy();

    public static class ConfigurationInteger extends ConfigurationValue {
        private long mValue;

        public ConfigurationInteger(long value) {
            mValue = value;
        }

        public ConfigurationType GetConfigurationType() {
            return ConfigurationType.INTEGER;
        }

        public Object GetValue() {
            return Long.valueOf(mValue);
        }

        public void SetValue(long value) {
            mValue = value;
        }

        ConfigurationValue Copy() {
            return new ConfigurationInteger(mValue);
        }
    }

    public static class ConfigurationString extends ConfigurationValue {
        private String mValue;

        public ConfigurationString(String value) {
            mValue = value;
        }

        public ConfigurationType GetConfigurationType() {
            return ConfigurationType.STRING;
        }

        public Object GetValue() {
            return mValue;
        }

        public void SetValue(String value) {
            mValue = value;
        }

        ConfigurationValue Copy() {
            return new ConfigurationString(mValue);
        }
    }

    public static class ConfigurationLongString extends ConfigurationString {
        public ConfigurationLongString(String value) {
            super(value);
        }

        public ConfigurationType GetConfigurationType() {
            return ConfigurationType.LONG_STRING;
        }

        ConfigurationValue Copy() {
            return new ConfigurationLongString((String) GetValue());
        }
    }

    public static class ConfigurationPassword extends ConfigurationString {
        public ConfigurationPassword(String value) {
            super(value);
        }

        public ConfigurationType GetConfigurationType() {
            return ConfigurationType.PASSWORD;
        }

        ConfigurationValue Copy() {
            return new ConfigurationPassword((String) GetValue());
        }
    }

    /**
     * One value out of a fixed list.
     */
    public static class ConfigurationEnum extends ConfigurationValue {
        private final List<String> mValues;
        private String mValue;

        public ConfigurationEnum(Collection<String> values, String value) {
            mValues = new ArrayList<String>(values);
            mValue = value;
        }

        public ConfigurationType GetConfigurationType() {
            return ConfigurationType.ENUM;
        }

        public Object GetValue() {
            return mValue;
        }

        public Collection<String> GetValuesList() {
            return new ArrayList<String>(mValues);
        }

        public void SetValue(String value) {
            mValue = value;
        }

        ConfigurationValue Copy() {
            return new ConfigurationEnum(mValues, mValue);
        }
    }

    /**
     * A period in seconds that is applied only when the filter is switched on.
     */
    public static class ConfigurationTimeFilter extends ConfigurationValue {
        private long mValue;
        private boolean mFilter;

        public ConfigurationTimeFilter(long value, boolean filter) {
            mValue = value;
            mFilter = filter;
        }

        public ConfigurationType GetConfigurationType() {
            return ConfigurationType.TIME_FILTER;
        }

        public Object GetValue() {
            return Long.valueOf(mValue);
        }

        public void SetValue(long value) {
            mValue = value;
        }

        public boolean isFilter() {
            return mFilter;
        }

        public void setFilter(boolean filter) {
            mFilter = filter;
        }

        ConfigurationValue Copy() {
            return new ConfigurationTimeFilter(mValue, mFilter);
        }
    }
}
