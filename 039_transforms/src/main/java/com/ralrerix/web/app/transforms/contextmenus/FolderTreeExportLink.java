package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.WebBeanProperty;
import com.ralrerix.web.app.WebBeanPropertyList;
import com.ralrerix.web.app.gui.ContextMenu;
import com.ralrerix.web.app.gui.ContextMenuItem;
import com.ralrerix.web.app.transforms.FolderFrameTreeTransform;
import com.ralrerix.web.app.transforms.TransformContext;

/**
 * Displays a context menu item that lets the user copy a link to a folder object to the clipboard.
 */
public class FolderTreeExportLink extends ContextMenu.DefaultContextMenuItemBuilder {

    public FolderTreeExportLink(Shortcut definition) {
        super(definition);
    }

  protected FolderFrameTreeTransform getTransform(TransformContext ctx) {
    return (FolderFrameTreeTransform) ctx.getTransform();
  }

/**
 * Returns the context menu item that lets the user copy a link to the selected folder item.
 * @param ctx  Contains all the data that this item has to work with.
 * @returns the context menu item
 */
  public ContextMenuItem createItem(TransformContext ctx) {
          // The default item is built first, then its JavaScript is replaced by the tree-specific
          // code.
          ContextMenuItem returnValue = super.createItem(ctx);
          returnValue.setJSCode(getJSCode(ctx));
          return returnValue;
      }
  
  
  /**
   * @param ctx  Contains all the data that this item has to work with.
   * @return the Javascript code that is executed when the item is clicked
   */
  protected String getJSCode(TransformContext ctx) {
    String str = "";
    String bodyFrameUrl = getParametersAsURLString();

    // Does nothing when no tree bone is found for the right-click target; the command name comes
    // from getJSCommand so subclasses change only the action.
    str = "var treeBone = ralrerix.findBone(ralrerix.RMCTarget); if (treeBone) treeBone." +
            getJSCommand() + "('" + bodyFrameUrl + "');";
    return str;
}

    protected String getJSCommand() {
        return "showExportLink";
    }
  
  private String getParametersAsURLString() {
    WebBeanPropertyList oProperties = null;
    String parametersAsURLString = "";

    if (getDefinition() != null) {
      oProperties = getDefinition().getExtendedPropertiesList();
    }

    if (oProperties != null) {
      int iSize = oProperties.size();
      for (int i = 0; i < iSize; i++) {
        String sPropertyName = ((WebBeanProperty) oProperties.get(i)).getName();
        // Empty names or values are dropped. For example, a=1 and b="" give "&a=1"; values are
        // appended without URL encoding.
        String sPropertyValue = oProperties.getWebBeanProperty(sPropertyName).getValue();
        if (!StringUtils.isEmpty(sPropertyName) && !StringUtils.isEmpty(sPropertyValue))
          parametersAsURLString += ("&" + sPropertyName + "=" + sPropertyValue);
      }
    }
    return parametersAsURLString;
  }
  
  
}
