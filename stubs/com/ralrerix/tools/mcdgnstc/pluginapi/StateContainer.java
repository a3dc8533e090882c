/*
 * Stand-in for com.ralrerix.tools.mcdgnstc.pluginapi.StateContainer, part of the plug-in API of the health-center
 * diagnostics agent (another program of the maker, not available). Only the members the operations
 * console calls are here, written from those callers.
 */
package com.ralrerix.tools.mcdgnstc.pluginapi;

import java.util.HashMap;
import java.util.Map;

/**
 * State kept between assessments (for instance the last values seen); one global instance.
 */
public class StateContainer {

    private static final StateContainer GLOBAL = new StateContainer();

    private final Map<String, Object> mState = new HashMap<String, Object>();

    public static StateContainer GetGlobalState() {
        return GLOBAL;
    }

    public synchronized Object Get(String key) {
        return mState.get(key);
    }

    public synchronized void Put(String key, Object value) {
        mState.put(key, value);
    }
}
