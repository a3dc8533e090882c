/*
 * Builds a folder context-menu entry that turns the selected object into a new report.
 * isActionEnabled offers it only when both the enable-design-mode and new-report features are on
 * and the object has type 3 with subtype 776 or 779. getEvent asks the folder transform for the
 * matching create event. getJSCode emits a ralrerix.convertFromCube call that carries the
 * transform's republish config JSON for the "report" target.
 */
package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.transforms.FolderViewTransform;
import com.ralrerix.web.app.transforms.TransformContext;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebObjectInfo;

public class FolderCreateReportFromCube extends AbstractFolderContextMenuItemBuilder
{
  public FolderCreateReportFromCube(Shortcut shortcut)
  {
    super(shortcut);
  }

  /**
   * Returns -1 instead of one of the single-bit values the sibling builders use (2, 4, 8, 16, 32).
   */
  protected int getContextMenuFlag()
  {
    return -1;
  }

  protected boolean isActionEnabled(TransformContext context)
  {
    FolderViewTransform transform = (FolderViewTransform)getTransform(context);
    WebObjectInfo objInfo = getObjectInfo(context);

    boolean dHTMLFeatureEnabled = transform.isFeatureAvailable("enable-design-mode");
    boolean newReportFeature = transform.isFeatureAvailable("new-report");
    
    return dHTMLFeatureEnabled && newReportFeature && isObjectConvertable(objInfo);
  }
  
  /**
   * A null object is never convertible; otherwise the type must be 3 and the subtype one of the
   * two listed values.
   */
  private boolean isObjectConvertable(WebObjectInfo objInfo)
  {
    if( objInfo == null )
      return false;
    
    return (objInfo.getType() == 3 &&
           (objInfo.getSubType() == 776 ||
               objInfo.getSubType() == 779));
  }

  protected WebEvent getEvent(TransformContext context)
  {
    FolderViewTransform trans = (FolderViewTransform)getTransform(context);
    WebObjectInfo obj = getObjectInfo(context);
    if (obj == null)
    {
      return null;
    }

    return trans.getCreateReportFromCubeEvent(obj);
  }
  
  protected String getJSCode(TransformContext context)
  {
    WebObjectInfo obj = getObjectInfo(context);
    FolderViewTransform folderTransform = (FolderViewTransform)getTransform(context);
    // The config JSON is inlined as the only argument, so the client receives an object literal
    // rather than a quoted string.
    return "ralrerix.convertFromCube(" + folderTransform.getRepublishCubeConfigJSON(obj, "report").toString() + ")";
  }
  
  protected String iframeParam(FolderViewTransform trans)
  {
    return "0";
  }

  public String getItemKey(TransformContext context)
  {
    return null;
  }
}
