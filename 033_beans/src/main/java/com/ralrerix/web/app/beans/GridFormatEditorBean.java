package com.ralrerix.web.app.beans;

import com.ralrerix.web.app.ShortcutList;

/**
 * The Format Editor tracks targets to multiple elements in a grid and presents result
 * common properties and differing properties. When the user applies the changes, the
 * Format Editor updates the WebFormat objects for each target.
 */
public interface GridFormatEditorBean extends GridFormatBean
{
  // border level constants
  
  /**
   * Border level: no borders.
   */
  public final static int BORDER_LEVEL_NONE = 0;

  /**
   * Border level: all borders.
   */
  public final static int BORDER_LEVEL_ALL = 1;
  
  /**
   * Border level: a custom combination of borders.
   */
  public final static int BORDER_LEVEL_CUSTOM = 2;

  /**
   * Border level: the default borders.
   */
  public final static int BORDER_LEVEL_DEFAULT = 3;


  /**
   * This constant indicates an unknown number category.
   */
  public final static int NUMBER_CATEGORY_UNKNOWN = -9999;

  /**
   * gets and sets the current tab in the Format Editor
   */
  public int getCurrentTab();
  /**
   * Sets the active Format Editor tab; the meaning of the tab index is defined by the
   * implementation.
   */
  public void setCurrentTab(int v);

  /**
   * gets and sets the current number category in the Format Editor
   */
  public int getNumberCategory();
  /**
   * NUMBER_CATEGORY_UNKNOWN (-9999) marks a category that is not recognized.
   */
  public void setNumberCategory(int v);
  
  /**
   * These setters are used to force the Format Editor shortcut lists to 
   * reflect the state in the app session bean (e.g. the current border 
   * selection in the app session bean).
   * 
   * @param sl ShortcutList
   */
  public void setBorderPicker(ShortcutList sl);
  /**
   * Each picker setter replaces the editor's shortcut list with the one held in the session, so
   * the editor shows the session's current choice.
   */
  public void setDatePicker(ShortcutList sl);
  public void setFillColorPicker(ShortcutList sl);
  public void setFontColorPicker(ShortcutList sl);
  public void setFontPicker(ShortcutList sl);
  public void setFractionPicker(ShortcutList sl);
  public void setSizePicker(ShortcutList sl);
  public void setTimePicker(ShortcutList sl);
}
