/*
 * Stand-in for com.ralrerix.tools.mcdgnstc.pluginapi.ConfigurationEntries, part of the plug-in API of the health-center
 * diagnostics agent (another program of the maker, not available). Only the members the operations
 * console calls are here, written from those callers.
 */
package com.ralrerix.tools.mcdgnstc.pluginapi;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The configuration entries of a knowledge item, by name in the order they were added.
 */
public class ConfigurationEntries {

    private final Map<String, ConfigurationEntry> mEntries = new LinkedHashMap<String, ConfigurationEntry>();

    public ConfigurationEntries() {
    }

    public void Add(ConfigurationEntry entry) {
        mEntries.put(entry.GetName(), entry);
    }

    /** The entry of that name, null if there is none. */
    public ConfigurationEntry Get(String name) {
        return mEntries.get(name);
    }

    public Collection<ConfigurationEntry> GetValues() {
        return new ArrayList<ConfigurationEntry>(mEntries.values());
    }

    /** A copy whose values can be changed without changing these. */
    public ConfigurationEntries DeepCopy() {
        ConfigurationEntries copy = new ConfigurationEntries();
        for (ConfigurationEntry entry : mEntries.values()) {
            copy.Add(entry.Copy());
        }
        return copy;
    }
}
