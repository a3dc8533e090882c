/*
 * Stand-in for com.ralrerix.tools.mcdgnstc.pluginapi.Parameter, part of the plug-in API of the health-center
 * diagnostics agent (another program of the maker, not available). Only the members the operations
 * console calls are here, written from those callers.
 */
package com.ralrerix.tools.mcdgnstc.pluginapi;

/**
 * The input of an action, with its descriptions and current value.
 */
public class Parameter {

    private final String mShortDescription;
    private final String mLongDescription;
    private String mValue;

    public Parameter(String shortDescription, String longDescription, String value) {
        mShortDescription = shortDescription;
        mLongDescription = longDescription;
        mValue = value;
    }

    public String GetShortDescription() {
        return mShortDescription;
    }

    public String GetLongDescription() {
        return mLongDescription;
    }

    public String getValue() {
        return mValue;
    }

    public void UpdateValue(String value) {
        mValue = value;
    }
}
