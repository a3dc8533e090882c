package com.ralrerix.web.app.beans;

/**
 * This interface contains the tab variables used for the 
 * <code>ObjectBrowserBean</code>.
 * <p>
 * This interface helps stay consistent with what tab item is activated in 
 * the redirector (REDIRECTOR).
 * 
 * @see com.ralrerix.web.app.beans.ObjectBrowserBean
 */
public interface EnumObjectBrowserTabs 
{
	/**
	 * This is -1, so it can never match a real tab code. Real tabs start at 1, and 0 is never
	 * used.
	 */
	public static final int ObjectBrowserUndefinedTab = -1; // substituted when no tab value was set
	public static final int ObjectBrowserReportObjectsTab = 1;
	public static final int ObjectBrowserAllObjectsTab = 2;
}
