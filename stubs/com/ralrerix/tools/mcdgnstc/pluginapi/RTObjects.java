/*
 * Stand-in for com.ralrerix.tools.mcdgnstc.pluginapi.RTObjects, part of the plug-in API of the health-center diagnostics agent (another program of the maker, not available).
 * Only the members the operations console calls are here, written from those callers.
 */
package com.ralrerix.tools.mcdgnstc.pluginapi;

public class RTObjects {

    public static class RTAlert {
    }

    public static class RTCounterKey {
    }

    public static class RTCounterKeyToHCHierarchy {
    }

    public static class RTCounterKeys {
    }

    public static class RTCounterModes {
    }

    public static class RTError {
    }

    public static class RTMonitoringValue {
    }
}
