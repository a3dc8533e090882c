/*
 * IDs for project-browser events, numbered 51001 to 51005, and for their arguments, on top of the
 * constants from EnumPageEvents. Five of the six arguments take the value of a browser event; for
 * example, WebEventArgumentBrowserSearchString is 51003. Only WebEventArgumentAddElement has its
 * own number, 51006.
 */
package com.ralrerix.web.app.beans;

public interface EnumRWProjectBrowserBeanEvents extends EnumPageEvents
{
    public static final int WebEventBrowserNavigate = 51001;
    public static final int WebEventBrowserGotoPage = 51002;
    public static final int WebEventBrowserSearch = 51003;
    public static final int WebEventNavigateToParent = 51004;
    public static final int WebEventBrowserModifyGrid = 51005;

    public static final int WebEventArgumentBrowserObjectID = WebEventBrowserNavigate;
    public static final int WebEventArgumentBrowserPage = WebEventBrowserGotoPage;
    public static final int WebEventArgumentBrowserSearchString = WebEventBrowserSearch;
    public static final int WebEventArgumentParentFolderID = WebEventNavigateToParent;
    public static final int WebEventArgumentAddElement = 51006;
    public static final int WebEventArgumentObjectInfo = WebEventBrowserModifyGrid;
}
