/*
 * Adapts the run-view-media entry into an export entry. isItemAvailable replaces the inherited
 * check completely. Only a type 55 object qualifies, and only when its default mode shares a bit
 * with 0x2800 and the transform has the web-export-mstr feature. getEvent maps the selected object
 * through getObject and asks the transform for its export event, returning null when no view
 * object results.
 */
package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.transforms.FolderViewTransform;
import com.ralrerix.web.app.transforms.TransformContext;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebObjectInfo;

public class FolderExportMstr extends FolderRunViewMedia
{
  public FolderExportMstr(Shortcut shortcut)
  {
    super(shortcut);
  }

  public boolean isItemAvailable(TransformContext context)
  {
    WebObjectInfo obj = getObjectInfo(context);
    FolderViewTransform trans = (FolderViewTransform)getTransform(context);
    
    if (obj != null && obj.getType() == 55) {
      return  ((obj.getViewMediaSettings().getDefaultMode() & 0x2800) > 0) && trans.isFeatureAvailable("web-export-mstr");
    } else {
      return false;
    }
  }
  protected WebEvent getEvent(TransformContext context)
  {
    WebEvent event = null;
    FolderViewTransform trans = (FolderViewTransform)getTransform(context);
    WebObjectInfo obj = getObjectInfo(context);
    WebObjectInfo viewObj = getObject(obj);
    if(viewObj == null){
      return null;
    }
    return trans.getMstrExportEvent(viewObj);
  }
}
