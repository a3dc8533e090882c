/*
 * Toolbar contract that reuses the grid target axis, position and level, adding setters that push
 * shortcut lists into the toolbar.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.web.app.ShortcutList;

public interface GridFormatToolbarBean extends GridFormatBean
{

  /**
   * Unlike the Format Editor, the toolbar takes a border color picker rather than border and fill
   * pickers.
   */
  public void setBorderColorPicker(ShortcutList sl);
  public void setFontColorPicker(ShortcutList sl);
  public void setFontPicker(ShortcutList sl);
  public void setSizePicker(ShortcutList sl);
  
}
