/*
 * Stand-in for com.ralrerix.tools.mcdgnstc.pluginapi.ConfigurationEntry, part of the plug-in API of the health-center
 * diagnostics agent (another program of the maker, not available). Only the members the operations
 * console calls are here, written from those callers.
 */
package com.ralrerix.tools.mcdgnstc.pluginapi;

/**
 * A named setting of a knowledge item, with help text and a value. Cross-machine copyable is 1
 * when the setting may be copied to another machine, 0 when it is machine specific.
 */
public class ConfigurationEntry {

    private final String mName;
    private final String mHelpText;
    private final ConfigurationValue mValue;
    private final int mCrossMachineCopyable;

    public ConfigurationEntry(String name, String helpText, ConfigurationValue value, int crossMachineCopyable) {
        mName = name;
        mHelpText = helpText;
        mValue = value;
        mCrossMachineCopyable = crossMachineCopyable;
    }

    public String GetName() {
        return mName;
    }

    public String GetHelpText() {
        return mHelpText;
    }

    public ConfigurationValue GetConfigurationValue() {
        return mValue;
    }

    public int GetCrossMachineCopyable() {
        return mCrossMachineCopyable;
    }

    /**
     * Sets the value from text, read as the entry's type; text that is not a number leaves an
     * integer or time filter unchanged and throws NumberFormatException.
     */
    public void SetValue(String value) {
        if (mValue instanceof ConfigurationValue.ConfigurationInteger) {
            ((ConfigurationValue.ConfigurationInteger) mValue).SetValue(Long.parseLong(value.trim()));
        } else if (mValue instanceof ConfigurationValue.ConfigurationTimeFilter) {
            ((ConfigurationValue.ConfigurationTimeFilter) mValue).SetValue(Long.parseLong(value.trim()));
        } else if (mValue instanceof ConfigurationValue.ConfigurationEnum) {
            ((ConfigurationValue.ConfigurationEnum) mValue).SetValue(value);
        } else if (mValue instanceof ConfigurationValue.ConfigurationString) {
            ((ConfigurationValue.ConfigurationString) mValue).SetValue(value);
        }
    }

    ConfigurationEntry Copy() {
        return new ConfigurationEntry(mName, mHelpText, mValue.Copy(), mCrossMachineCopyable);
    }
}
