/*
 * Stand-in for com.ralrerix.tools.mcdgnstc.pluginapi.SystemFactory, part of the plug-in API of the health-center
 * diagnostics agent (another program of the maker, not available). Only the members the operations
 * console calls are here, written from those callers.
 */
package com.ralrerix.tools.mcdgnstc.pluginapi;

/**
 * Version of the diagnostics system a machine runs; every machine of the stand-in runs the same.
 */
public class SystemFactory {

    public static final int VERSION = 1;

    public static int GetVersion(String machineName) {
        return VERSION;
    }
}
