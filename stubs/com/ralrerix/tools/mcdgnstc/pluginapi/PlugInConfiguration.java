/*
 * Stand-in for com.ralrerix.tools.mcdgnstc.pluginapi.PlugInConfiguration, part of the plug-in API of the health-center
 * diagnostics agent (another program of the maker, not available). Only the members the operations
 * console calls are here, written from those callers.
 */
package com.ralrerix.tools.mcdgnstc.pluginapi;

/**
 * The plug-in context a knowledge item is read with; here only the name it was asked for.
 */
public class PlugInConfiguration {

    private final String mName;

    public PlugInConfiguration(String name) {
        mName = name;
    }
}
