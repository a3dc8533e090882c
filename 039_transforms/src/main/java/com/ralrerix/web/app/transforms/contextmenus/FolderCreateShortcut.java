/*
 * Folder context-menu entry for creating a shortcut, registered under flag 4; whether it is
 * enabled is left entirely to the folder transform's canCreateShortcut check on the selected
 * object.
 */
package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.transforms.FolderViewTransform;
import com.ralrerix.web.app.transforms.TransformContext;
import com.ralrerix.web.objects.WebObjectInfo;

public class FolderCreateShortcut extends AbstractFolderContextMenuItemBuilder
{
  public FolderCreateShortcut(Shortcut shortcut)
  {
    super(shortcut);
  }
  
  protected int getContextMenuFlag() 
  { 
    return 4; 
  }

  protected boolean isActionEnabled(TransformContext context)
  {
    FolderViewTransform trans = (FolderViewTransform)getTransform(context);
    WebObjectInfo obj = getObjectInfo(context);    
    return trans.canCreateShortcut(obj);
  }

}
