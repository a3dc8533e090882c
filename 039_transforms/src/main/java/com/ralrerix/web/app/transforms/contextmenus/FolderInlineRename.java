/*
 * Folder context-menu entry for renaming an object in place, under flag 16; the folder transform's
 * canRename decides for the selected object whether it is enabled.
 */
package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.transforms.FolderViewTransform;
import com.ralrerix.web.app.transforms.TransformContext;
import com.ralrerix.web.objects.WebObjectInfo;

public class FolderInlineRename extends AbstractFolderContextMenuItemBuilder
{
  public FolderInlineRename(Shortcut shortcut)
  {
    super(shortcut);
  }

  protected int getContextMenuFlag()
  {
    return 16;
  }

  protected boolean isActionEnabled(TransformContext context)
  {
    FolderViewTransform trans = (FolderViewTransform)getTransform(context);
    WebObjectInfo obj = getObjectInfo(context);
    return trans.canRename(obj);
  }

}
