package com.ralrerix.web.app.beans;

/**
 * Contains constants for all tabs used by the Graph Format Editor.</br>
 * 
 */
public interface EnumGraphFormatEditorTabs {
  /**
   * {@code General} tab.
   */
  public static final int GraphFormatGeneralTab = 0;
  
  /**
   * {@code Titles} tab.
   */
  public static final int GraphFormatTitlesTab = 1;
  
  /**
   * {@code Axes} tab.
   */
  public static final int GraphFormatAxesTab = 2;
}
