package com.ralrerix.web.transform;

import com.ralrerix.web.tags.LayoutTag;

/**
 * A transform whose output is driven by a layout definition taken from the style catalog.
 */
public interface LayoutTransform extends Transform {

    /**
     * Sets the parsed layout the transform renders with.
     */
    public void setLayoutDefinition(LayoutTag layout);
}
