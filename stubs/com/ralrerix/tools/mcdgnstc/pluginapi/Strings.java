/*
 * Stand-in for com.ralrerix.tools.mcdgnstc.pluginapi.Strings, part of the plug-in API of the health-center
 * diagnostics agent (another program of the maker, not available). Only the members the operations
 * console calls are here, written from those callers.
 */
package com.ralrerix.tools.mcdgnstc.pluginapi;

import java.util.ArrayList;
import java.util.List;

/**
 * An ordered list of strings passed to and from the diagnostics system.
 */
public class Strings {

    private final List<String> mStrings = new ArrayList<String>();

    public Strings() {
    }

    public Strings(String[] strings) {
        for (String s : strings) {
            mStrings.add(s);
        }
    }

    public void AddString(String s) {
        mStrings.add(s);
    }

    public List<String> GetStrings() {
        return new ArrayList<String>(mStrings);
    }
}
