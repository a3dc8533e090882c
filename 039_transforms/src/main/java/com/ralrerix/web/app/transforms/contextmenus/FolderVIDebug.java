package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.transforms.TransformContext;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebObjectInfo;

/**
 *  Displays a menu of Visual Insight report authoring testing options.
 */
public class FolderVIDebug extends AbstractFolderParentMenu {

  public FolderVIDebug(Shortcut definition) {
    super(definition);
  }

  /**
   * Defines the right that must be in effect to display this item.
   * @returns -1, no condition
   */
  protected int getContextMenuFlag() {
    return -1;
  }

  /**
   * @param ctx  Contains all the data that this item has to work with.
   * @returns true if the selected object has type 55 and its default view mode has any of the bits 0x2800 set.
   */
  protected boolean isActionEnabled(TransformContext ctx) {
    WebObjectInfo selectedObject = getObjectInfo(ctx);
    if (selectedObject != null && 
        selectedObject.getType() == 55) {
      // Enabled when the default mode shares any bit with 0x2800, for example 0x0800 or 0x2000.
      return ((selectedObject.getViewMediaSettings().getDefaultMode() & 0x2800) > 0);
    } 
    return false;
  }

  /**
   * Holds only child items, so it has no event.
   */
  protected WebEvent getEvent(TransformContext ctx) {
    return null;
  }
}
