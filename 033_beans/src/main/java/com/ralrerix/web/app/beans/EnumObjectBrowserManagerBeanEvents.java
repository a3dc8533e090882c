package com.ralrerix.web.app.beans;

/**
 * This interface contains the variables used for the http event keys and their
 * respective event arguments for the <code>ObjectBrowserManagerBean</code>.
 * 
 * @see com.ralrerix.web.app.beans.ObjectBrowserManagerBean
 */
public interface EnumObjectBrowserManagerBeanEvents extends EnumPageEvents
{

	/**
	 * The tab argument shares the number 49001 with the select-tab event.
	 */
	public static final int WebEventBrowserSelectTab = 49001;

	public static final int WebEventArgumentBrowserTab = WebEventBrowserSelectTab; // 49001;
}
