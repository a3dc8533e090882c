package com.ralrerix.web.app.beans;

/**
 * Event constants from the color picker bean.
 *
 */
public interface EnumColorPickerBeanEvents 
{
    // Events
    public static final int WebEventColorPickerSetColor        = 74001;

    // Event Arguments
    public static final int WebEventArgumentColor = WebEventColorPickerSetColor;
}
