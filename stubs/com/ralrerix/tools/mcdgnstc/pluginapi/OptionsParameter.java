/*
 * Stand-in for com.ralrerix.tools.mcdgnstc.pluginapi.OptionsParameter, part of the plug-in API of the health-center
 * diagnostics agent (another program of the maker, not available). Only the members the operations
 * console calls are here, written from those callers.
 */
package com.ralrerix.tools.mcdgnstc.pluginapi;

import java.util.Collection;
import java.util.Vector;

/**
 * A parameter whose value is one of a list of options.
 */
public class OptionsParameter extends Parameter {

    public static class Options {
        private final Vector<String> mOptions;

        public Options(Collection<String> options) {
            mOptions = new Vector<String>(options);
        }

        public Vector<String> GetOptions() {
            return new Vector<String>(mOptions);
        }
    }

    private final Options mOptions;

    public OptionsParameter(String shortDescription, String longDescription, Collection<String> options, String value) {
        super(shortDescription, longDescription, value);
        mOptions = new Options(options);
    }

    public Options GetOptions() {
        return mOptions;
    }
}
