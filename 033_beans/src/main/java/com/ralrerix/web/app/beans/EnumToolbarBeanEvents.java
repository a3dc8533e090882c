/*
 * Ids for toolbar web events and their arguments; the argument ids reuse the event ids' numbers,
 * 75001 and 75002, so the two sets overlap.
 */
package com.ralrerix.web.app.beans;

/**
 * Toolbars event interface
 * 
 * Toolbars event interface
 * 
 * 
 */
public interface EnumToolbarBeanEvents {
    public static final int WebEventProcessToolbar = 75001;
    public static final int WebEventSetToolbarProperty = 75002;
    public static final int WebEventArgumentPropertyName = WebEventProcessToolbar;
    public static final int WebEventArgumentPropertyValue = WebEventSetToolbarProperty;
    
}
