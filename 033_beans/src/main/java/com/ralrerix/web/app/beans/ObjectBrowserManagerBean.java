/*
 * Adds design, execute and filter-targeting mode queries to a tab manager bean.
 */
package com.ralrerix.web.app.beans;

public interface ObjectBrowserManagerBean extends TabManagerBean
{
    boolean isDesignMode();
    boolean isExecuteMode();
    boolean isTargetingFilter();
}
