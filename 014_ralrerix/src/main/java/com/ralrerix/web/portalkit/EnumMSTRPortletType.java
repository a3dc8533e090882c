package com.ralrerix.web.portalkit;

/**
 * This class provides portlet type enums to be supplied as 
 * values of the portlet type config parameter. The type identified
 * here determines the kind of content rendered by the portlet.
 */
public interface EnumMSTRPortletType
{
  
  /**
   * A portlet that renders folder views
   */
  public static final String DYNAMIC_FOLDER = "DynamicFolder";
  
  /**
   * A portlet that renders a dynamic report
   */
  public static final String DYNAMIC_REPORT = "DynamicReport";
  
  /**
   * A portlet that renders a static report
   */
  public static final String STATIC_REPORT = "StaticReport";
  
  /**
   * A portlet that renders an inbox
   */
  public static final String INBOX = "Inbox";

}
