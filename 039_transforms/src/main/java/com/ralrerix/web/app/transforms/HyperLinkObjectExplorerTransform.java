/*
 * Adapts the folder object explorer for picking hyperlink targets. It loads its own client script
 * class, passes the ID of an optional hyperlink editor bone to the client, and tags each displayed
 * unit with its object type and subtype as strings. The editor's OK action is bound to a method of
 * this bone named by the okJS parameter.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.app.gui.Editor;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.objects.WebDisplayUnit;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;

import java.util.HashMap;
import java.util.Map;

public class HyperLinkObjectExplorerTransform extends FolderObjectExplorerTransform {
  private static final String CLASS_NAME =
      "com.ralrerix.web.app.transforms.HyperLinkObjectExplorerTransform";

  /**
   * Defaults to an empty string; when it is empty, initializeTransform sets no client property for
   * it.
   */
  public FormalParameter hyperLinkEditorBone = addFormalParameter("hyperLinkEditorBone",
      1, "", "Indicates the id of the hyperlinkeditor bone.");

  public HyperLinkObjectExplorerTransform() {
    setAnnotation(hyperLinkEditorBone, FormalParameterAnnotation.USABLE);
  }


  @Override
  public void initializeTransform(Transformable bean) {
    super.initializeTransform(bean);

    addDynamicScriptFile("mstrHyperLinkObjectExplorerImpl.js",
        "mstrObjectBrowserImplScript && mstrObjectExplorerImplScript && mstrHyperLinkObjectExplorerImplScript");

    // Returns after the script is registered, so an empty parameter still loads the script but
    // sends no bone ID.
    if (!StringUtils.isNotEmpty(getStringValue(hyperLinkEditorBone))) {
      return;
    }
    getClientSideHelper().getBonePropertiesGenerator().setProperty("hyperLinkEditorBone",
        getStringValue(hyperLinkEditorBone));
  }

  @Override
  protected String getExplorerScriptClass() {
    return "mstrHyperLinkObjectExplorerImpl";
  }

  @Override
  public Map getUnitAttributes(WebDisplayUnit unit) {
    Map ret = new HashMap();
    ret.put("objType", getObjType(unit));
    ret.put("objSubType", getObjSubType(unit));
    return ret;
  }

  private String getObjSubType(WebDisplayUnit item) {
    String objSubType = "";
    if (item instanceof WebObjectInfo) {
      WebObjectInfo wo = (WebObjectInfo) item;

      // Type 3 passes its subtype through. Type 55 becomes 14081 when the subtype is exactly that
      // and 14080 otherwise, so 14082 becomes 14080. Any other type gives an empty string.
      switch (wo.getType()) {
        // return the subtype value as is
        case 3:
          objSubType = String.valueOf(wo.getSubType());
          break;
        case 55:
          if (wo.getSubType() == 14081) {
            objSubType = String.valueOf(14081);
          } else {
            objSubType = String.valueOf(14080);
          }
          break;
        default:
          break;
      }
    }

    return objSubType;
  }

  private String getObjType(WebDisplayUnit item) {
    String objType = "";

    if (item instanceof WebObjectInfo) {
      WebObjectInfo wo = (WebObjectInfo) item;
      objType = String.valueOf(wo.getType());
    }

    return objType;
  }

  @Override
  protected void initEditor(Editor editor) {
    // The inherited setup runs first and the OK script is then overwritten; an ID of b1 with an
    // okJS value of ok() gives ralrerix.bone('b1').ok();
    super.initEditor(editor);

    // Route the OK action to the configured method of this bone.
    editor.setOkJS("ralrerix.bone('" + getID() + "')." + getStringValue(okJS) + ";");
  }

}
