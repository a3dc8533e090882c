/*
 * Stand-in for com.ralrerix.tools.mcdgnstc.pluginapi.PlugInResult, part of the plug-in API of the health-center
 * diagnostics agent (another program of the maker, not available). Only the members the operations
 * console calls are here, written from those callers.
 */
package com.ralrerix.tools.mcdgnstc.pluginapi;

/**
 * One finding of an assessment: its text and the warning level it leads to.
 */
public class PlugInResult {

    public String mDescription;
    public System.WARNING_LEVEL mWarningLevel;

    public PlugInResult(String description, System.WARNING_LEVEL warningLevel) {
        mDescription = description;
        mWarningLevel = warningLevel;
    }
}
