/*
 * Simple-action folder menu entry that is enabled whenever the context yields a selected object
 * and disabled when it yields none.
 */
package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.transforms.TransformContext;
import com.ralrerix.web.objects.WebObjectInfo;

public class FolderNew extends FolderSimpleAction
{
  public FolderNew(Shortcut shortcut)
  {
    super(shortcut);
  }

  protected boolean isActionEnabled(TransformContext context)
  {
    WebObjectInfo obj = getObjectInfo(context);
    if(obj == null)
      return false;
    else
      return true;
  }

}
