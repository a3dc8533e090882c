package com.ralrerix.web.app.beans;

/**
 * The ViewMode enum specifies how a component will be viewed.
 * These views match what the user modes are in Web.
 *
 */
public interface EnumAppBeanViewModes
{
    /**
     * Default is -1, outside the 0 and 1 used for execute and design.
     */
    public static final int AppBeanViewModeDefault   = -1;
    public static final int AppBeanViewModeExecute   = 0;
    public static final int AppBeanViewModeDesign    = 1;
}
