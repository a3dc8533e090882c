package com.ralrerix.web.objects;

import java.util.Enumeration;

/**
 * The attribute units of a template seen as a collection, with the threshold state of their
 * attribute thresholds (the counterpart of WebTemplateMetrics for attributes).
 */
public interface WebTemplateAttributes {

    public int size();

    public WebTemplateAttribute get(int index) throws IndexOutOfBoundsException;

    /**
     * Returns the template attribute with the given unit key, or null.
     */
    public WebTemplateAttribute getItemByKey(int key);

    public Enumeration elements();

    /**
     * Whether any attribute of the template has thresholds.
     */
    public boolean hasThresholds();

    /**
     * Whether the thresholds of the attributes are shown.
     */
    public boolean isThresholdsDisplayEnabled();

    /**
     * Whether the user may switch the thresholds on and off.
     */
    public boolean canToggleThresholds() throws WebObjectsException;
}
