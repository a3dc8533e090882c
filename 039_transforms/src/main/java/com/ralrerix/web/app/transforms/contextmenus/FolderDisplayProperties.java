/*
 * Folder context-menu entry for showing an object's properties, registered under flag 32; its
 * availability rests solely on the folder transform's canDisplayProperties check for the selected
 * object.
 */
package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.transforms.FolderViewTransform;
import com.ralrerix.web.app.transforms.TransformContext;
import com.ralrerix.web.objects.WebObjectInfo;

public class FolderDisplayProperties extends AbstractFolderContextMenuItemBuilder
{
  public FolderDisplayProperties(Shortcut shortcut)
  {
    super(shortcut);
  }

  protected int getContextMenuFlag()
  {
    return 32;
  }

  protected boolean isActionEnabled(TransformContext context)
  {
    FolderViewTransform trans = (FolderViewTransform)getTransform(context);
    WebObjectInfo obj = getObjectInfo(context);
    return trans.canDisplayProperties(obj);
  }
}
