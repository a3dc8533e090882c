/*
 * Stand-in for com.ralrerix.tools.mcdgnstc.pluginapi.System, part of the plug-in API of the health-center diagnostics agent (another program of the maker, not available).
 * Only the members the operations console calls are here, written from those callers.
 */
package com.ralrerix.tools.mcdgnstc.pluginapi;

public class System {

    public enum ALERT_ACTED {
        ACTED, NOT_ACTED
    }

    public enum ALERT_READ {
        READ, NOT_READ
    }

    public enum ALERT_READ_INTEREST {
        ALL, READ, NOT_READ
    }

    public enum WARNING_LEVEL {
        WARNING_LEVEL_OK, WARNING_LEVEL_WARNING, WARNING_LEVEL_ERROR, WARNING_LEVEL_NOT_CONFIGURED
    }

    public static class ConfigurationEntryPair {
    }

    public static class ConfigurationEntryPairs {
    }

    public static class ExMethodsHelper {
    }

    public static class MachineLevelAlertPauseStates {
    }

    public static class ProductProperties {
    }

    public static class SharedConfigurationEntry {
    }

    public static class SystemCheckTypes {
    }

    public static class TopologyRelationship {
    }

    public static class TopologyRelationships {
    }

    public static class WarningCounts {
    }

    public static class MachineLevelAlertPauseState {

        public enum ONOFF {
            On, Off
        }
    }
}
