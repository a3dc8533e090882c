package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.transforms.FolderViewTransform;
import com.ralrerix.web.app.transforms.TransformContext;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebObjectInfo;

/**
 * Displays a context menu item that opens the selected item, letting the user select the run mode.
 */
public class FolderRunAs extends AbstractFolderParentMenu {

  public FolderRunAs(Shortcut definition) {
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
   * Makes this item available only if the selected object has multiple
   * run modes and its default run mode is not 8192.
   * @param ctx  Contains all the data that this item has to work with.
   * @returns true if there is more than one run mode for the selected object.
   */
  protected boolean isActionEnabled(TransformContext ctx) {
      FolderViewTransform t = (FolderViewTransform)getTransform(ctx);
      WebObjectInfo oi = getObjectInfo(ctx);
      if(oi == null){
        return false;
      }

      // Both conditions must hold; a default mode of 8192 hides the submenu even when several run
      // modes exist.
      if(t.hasMultipleRunModesAvailable(oi) && oi.getViewMediaSettings().getDefaultMode() != 8192){
           return true;
      }
      return false;
  }
  
  /**
   * The parent menu has no event of its own; its child items carry the actions.
   */
  protected WebEvent getEvent(TransformContext ctx) {
   return null;
  }

}
