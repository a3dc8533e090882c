/*
 * Stand-in for com.ralrerix.tools.mcdgnstc.pluginapi.Actions, part of the plug-in API of the health-center
 * diagnostics agent (another program of the maker, not available). Only the members the operations
 * console calls are here, written from those callers.
 */
package com.ralrerix.tools.mcdgnstc.pluginapi;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A group of actions by name.
 */
public class Actions {

    private final Map<String, Action> mActions = new LinkedHashMap<String, Action>();

    public void Add(String name, Action action) {
        mActions.put(name, action);
    }

    public Collection<String> GetActionNames() {
        return new ArrayList<String>(mActions.keySet());
    }

    /** The action of that name, null if there is none. */
    public Action GetAction(String name) {
        return mActions.get(name);
    }
}
