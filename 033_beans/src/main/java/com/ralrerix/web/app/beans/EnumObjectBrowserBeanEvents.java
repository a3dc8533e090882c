/*
 * Object browser event codes run from 27001 to 27005, on top of the inherited page events. Each of
 * the first five argument keys takes the value of one of these events, and the remaining arguments
 * have values of their own.
 */
package com.ralrerix.web.app.beans;

/**
 * This interface contains the variables used for the http event keys and their
 * respective event arguments for the <code>ObjectBrowserBean</code>.
 * 
 * @see com.ralrerix.web.app.beans.ObjectBrowserBean
 */
public interface EnumObjectBrowserBeanEvents extends EnumPageEvents
{
	public static final int WebEventBrowserSelectTab = 27001;
	public static final int WebEventBrowserNavigate = 27002;
	public static final int WebEventBrowserGotoPage = 27003;
	public static final int WebEventBrowserSearch = 27004;
	public static final int WebEventBrowserModifyGrid = 27005;

	/**
	 * Each of these five arguments is an alias of an event constant, so renumbering an event also
	 * moves its argument. The trailing comments show the value each one currently resolves to.
	 */
	public static final int WebEventArgumentBrowserTab = WebEventBrowserSelectTab; // 27001;
	public static final int WebEventArgumentBrowserObjectID = WebEventBrowserNavigate; // 27002;
	public static final int WebEventArgumentBrowserPage = WebEventBrowserGotoPage; // 27003;
	public static final int WebEventArgumentBrowserSearchString = WebEventBrowserSearch; // 27004;
	public static final int WebEventArgumentParentFolderID = WebEventBrowserModifyGrid; // 27005;
	/**
	 * 27007 is skipped in this interface. A new argument value must not fall in 27001 to 27005,
	 * which the aliases already use.
	 */
	public static final int WebEventArgumentGoToParent = 27006;
	public static final int WebEventArgumentAddElement = 27008;
	public static final int WebEventArgumentRemoveElement = 27009;
	public static final int WebEventArgumentObjectInfo = 27010;
}
