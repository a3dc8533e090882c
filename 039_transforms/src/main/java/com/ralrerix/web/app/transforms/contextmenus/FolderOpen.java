/*
 * Simple-action folder menu entry for opening an object; it is enabled only for a non-null object
 * that isFolder accepts and for which the folder transform supplies a non-null event.
 */
package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.transforms.FolderViewTransform;
import com.ralrerix.web.app.transforms.TransformContext;
import com.ralrerix.web.objects.WebObjectInfo;

public class FolderOpen extends FolderSimpleAction
{
  public FolderOpen(Shortcut shortcut)
  {
    super(shortcut);
  }

  protected boolean isActionEnabled(TransformContext context)
  {
    FolderViewTransform trans = (FolderViewTransform)getTransform(context);
    WebObjectInfo obj = getObjectInfo(context);
    if(obj != null && isFolder(obj))
    {
      return trans.getEvent(obj) != null;
    }
    else
    {
      return false;
    }
  }
}
