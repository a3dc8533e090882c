/*
 * Stand-in for com.ralrerix.tools.mcdgnstc.pluginapi.ConfigurationValue, part of the plug-in API of the health-center diagnostics agent (another program of the maker, not available).
 * Only the members the operations console calls are here, written from those callers.
 */
package com.ralrerix.tools.mcdgnstc.pluginapi;

public class ConfigurationValue {

    public static class ConfigurationEnum extends ConfigurationValue {
    }

    public static class ConfigurationInteger extends ConfigurationValue {
    }

    public static class ConfigurationLongString extends ConfigurationValue {
    }

    public static class ConfigurationPassword extends ConfigurationValue {
    }

    public static class ConfigurationString extends ConfigurationValue {
    }

    public static class ConfigurationTimeFilter extends ConfigurationValue {
    }
}
