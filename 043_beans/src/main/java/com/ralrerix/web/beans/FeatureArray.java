package com.ralrerix.web.beans;

import java.util.ArrayList;
import java.util.List;

/**
 * A feature ID read as a list of features that must all be available. The entries are separated
 * by commas; an entry written "!name" must be unavailable instead.
 */
final class FeatureArray
{
    private final List<String> _names = new ArrayList<String>();

    private final List<Boolean> _values = new ArrayList<Boolean>();

    private FeatureArray()
    {
    }

    static FeatureArray getArray(String featureId)
    {
        FeatureArray array = new FeatureArray();
        if (featureId != null)
        {
            String[] entries = featureId.split(",");
            for (int i = 0; i < entries.length; i++)
            {
                String entry = entries[i].trim();
                boolean value = !entry.startsWith("!");
                if (!value)
                    entry = entry.substring(1).trim();
                if (entry.length() > 0)
                {
                    array._names.add(entry);
                    array._values.add(Boolean.valueOf(value));
                }
            }
        }
        return array;
    }

    int size()
    {
        return _names.size();
    }

    String getName(int index)
    {
        return _names.get(index);
    }

    /**
     * @return false for an entry that must be unavailable
     */
    boolean getValue(int index)
    {
        return _values.get(index).booleanValue();
    }
}
