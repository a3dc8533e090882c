package com.ralrerix.web.app.beans;

/**
 * Toolbar set events interface.
 * @see ToolbarSetBean
 * 
 * Toolbar set events interface.
 * @see ToolbarSetBean
 * 
 *  
 *
 */
public interface EnumToolbarSetBeanEvents {
    /**
     * Block 56001 follows bean type AppBeanToolbarSet = 56.
     */
    public static final int WebEventProcessToolbarSet = 56001;
}
