/*
 * Builds the edit entry of the folder context menu and always works on a shortcut's target rather
 * than on the shortcut itself. isActionEnabled and getEvent both resolve the target and require
 * canEdit. isActionEnabled also needs a non-null transform event and rejects objects for which
 * isSparkCube is true. createItem builds the item through the base class and sets the default
 * script from getJSCode. When the definition names a base bone, it then replaces that script with
 * a bone command for subtype 257, for type 4, or for objects passing the two DI cube checks.
 */
package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.utils.JsonEncoder;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.gui.ContextMenuItem;
import com.ralrerix.web.app.transforms.FolderViewTransform;
import com.ralrerix.web.app.transforms.TransformContext;
import com.ralrerix.web.app.utils.BeanHelper;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebShortcut;

public class FolderEdit extends FolderSimpleAction
{
  public FolderEdit(Shortcut shortcut)
  {
    super(shortcut);
  }
  
  protected boolean isActionEnabled(TransformContext context)
  {
    FolderViewTransform trans = (FolderViewTransform)getTransform(context);
    WebObjectInfo obj = getObjectInfo(context);
    obj = getTargetObject(obj);
    if(obj == null)
      return false;
    boolean allowedToEdit =  trans.canEdit(obj);
    if(!allowedToEdit)
      return false;

    WebEvent event = trans.getEvent(obj);
    if(event == null || isSparkCube(obj)){
      return false;
    }
    return true;
  }

  public ContextMenuItem createItem(TransformContext context)
  {
    WebObjectInfo obj = getObjectInfo(context);

    obj = getTargetObject(obj);

    String linkName = null;
    // Objects that BeanHelper reports as dossiers get descriptor 16161 as their link name; for
    // anything else linkName stays null and is passed to the base createItem as it is.
    if (BeanHelper.isDossier(obj))
    {
      FolderViewTransform trans = (FolderViewTransform)getTransform(context);
      linkName = trans.getDescriptor(16161);
    }
    ContextMenuItem item = super.createItem(context, linkName);
    String code = getJSCode(context);
    item.setJSCode(code);
    // The branches are exclusive and tried in order: subtype 257, then type 4, then the DI cube
    // checks. Without a non-empty base bone, the default script set above is kept.
    if (obj != null && obj.getSubType() == 257)
    {
      String baseBone = getDefinition().getBaseBone();
      if (StringUtils.isNotEmpty(baseBone))
      {
        item.setJSCode("ralrerix.bone('" + baseBone + "').commands.exec('edit')");
      }
    }
    else if(obj != null && obj.getType() == 4)
    {
      String baseBone = getDefinition().getBaseBone();
      if (StringUtils.isNotEmpty(baseBone))
      {
        item.setJSCode("ralrerix.bone('" + baseBone + "').commands.exec('openME')");
      }
    }
    else  if(obj != null && (isEmmaDICube(obj) || isOldDICube(obj)))
    {
     JsonEncoder jsonEncoder = new JsonEncoder();
     String baseBone = getDefinition().getBaseBone();
     String folderId = getParentFolderId(context,obj);
     String config = "{isEdit: %s, StatusCode: %d, ReportId: '%s', CubeName: '%s', CubeDesc: '%s', FolderId: '%s'}";
     // Name and description are HTML-encoded, then JSON-encoded, and each encoded apostrophe &#39;
     // is prefixed with &#92; so it stays escaped inside the single-quoted fields of the config
     // literal.
     String name = jsonEncoder.encode(HTMLHelper.encode(obj.getName())).toString().replace("&#39;", "&#92;&#39;");
     String desc = jsonEncoder.encode(HTMLHelper.encode(obj.getDescription())).toString().replace("&#39;", "&#92;&#39;");
     // Example: object ID ABC in folder F1 gives {isEdit: true, StatusCode: 1, ReportId: 'ABC',
     // CubeName: '...', CubeDesc: '...', FolderId: 'F1'}.
     String configValue = String.format(config, "true", 1, obj.getID(), name, desc, folderId);
     if (StringUtils.isNotEmpty(baseBone))
      {
        item.setJSCode("ralrerix.bone('" + baseBone + "').commands.exec('openDataImport', " + configValue + ")");
      }
    }
    return item;
  }

  protected WebEvent getEvent(TransformContext context)
  {
    FolderViewTransform trans = (FolderViewTransform)getTransform(context);
    WebObjectInfo obj = getObjectInfo(context);
    obj = getTargetObject(obj);
    if (obj != null && trans.canEdit(obj))
    {
      return trans.getEditEvent(obj);
    }
    return null;
  }
  
  protected String getJSCode(TransformContext context) {
    // A non-empty result from the invalid SF configuration check takes precedence over the base
    // script.
    String answer = getJSCodeForInvalidSFConfiguration(context);
    if (StringUtils.isNotEmpty(answer))
      return answer;

    return super.getJSCode(context);
  }

  /**
   * A type 18 object is cast to WebShortcut and replaced by its target, which callers still test
   * for null. Any other object, including null, comes back unchanged.
   */
  private WebObjectInfo getTargetObject(WebObjectInfo obj) {
    // resolve shortcuts to their target
    if (obj != null && obj.getType() == 18) {
        WebShortcut shortcutObj = (WebShortcut)obj;
        obj = shortcutObj.getTarget();
    }
    return obj;
  }
}
