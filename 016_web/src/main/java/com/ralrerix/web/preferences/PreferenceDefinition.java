package com.ralrerix.web.preferences;

import java.util.List;

/**
 * The definition of a preference: its name, default value, data type, the most specific level
 * at which it may be set (its scope) and the values it allows.
 */
public interface PreferenceDefinition {

    public String getName();

    /**
     * The default value of the preference.
     */
    public String getValue();

    public void setValue(String value);

    public String getDescription();

    public void setDescription(String description);

    /**
     * The most specific level at which the preference may be set.
     */
    public PreferenceLevel getScope();

    public void setScope(PreferenceLevel scope) throws IllegalArgumentException;

    /**
     * Whether a change of the preference is set on all the servers of a cluster.
     */
    public boolean clusterPropagate();

    public void setClusterPropagate(boolean set);

    /**
     * The data type of the preference, as named in the definitions file.
     */
    public String getType();

    public void setType(String type);

    /**
     * The values the preference allows; empty when any value is allowed.
     */
    public List<PreferenceAllowableValue> getAllowableValues();
}
