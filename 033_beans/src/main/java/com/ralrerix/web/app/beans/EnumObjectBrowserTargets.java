package com.ralrerix.web.app.beans;

/**
 * This interface contains the variables that identify all of 
 * what can be edited within a particular 
 * <code>ObjectBrowserBean</code> object.
*/
public interface EnumObjectBrowserTargets
{
    /**
     * Indicates that a target has not been set for the <code>ObjectBrowserBean</code>.
     */
    public static final int ObjectBrowserTargetUndefined = -1;
    /**
     * For the Save/Create Report functionality triggered from the Report page.
     */
    public static final int ObjectBrowserTargetReport = 1;
    /**
     * For the Save/Create Filter functionality triggered from the Filter page.
     */
    public static final int ObjectBrowserTargetFilter = 2;
    /**
     * For the Save/Create Templates functionality triggered from the Template page.
     */
    public static final int ObjectBrowserTargetReportPlusTemplates = 3;
}
