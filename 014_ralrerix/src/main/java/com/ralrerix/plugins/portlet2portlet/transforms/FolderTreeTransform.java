/*
 * Folder tree transform that makes tree nodes send clicks to the client-side sendToDefaultPortlet
 * handler and names its own context menu manager. It also strips the isLink extra argument from
 * nodes whose object type is not 8.
 */
package com.ralrerix.plugins.portlet2portlet.transforms;

import com.ralrerix.web.app.gui.TreeNode;
import com.ralrerix.web.objects.WebObjectInfo;

public class FolderTreeTransform extends com.ralrerix.web.app.transforms.FolderTreeTransform {

  protected TreeNode newTreeNode(WebObjectInfo objInfo) {
    final TreeNode treeNode = super.newTreeNode(objInfo);
    // Nodes whose display unit type is 8 keep the base click behavior.
    if (objInfo.getDisplayUnitType() != 8) {
      treeNode.addExtraArgument("onclick", "return mstrPortlet.sendToDefaultPortlet(event);");
    }
    return treeNode;
  }

  protected String getContextMenuManagerName() {
    return "fb_portlet2portletFolderStyleTree_cmm";
  }

  protected TreeNode createNewNode(Object data, boolean collapsed) {
    final TreeNode treeNode = super.createNewNode(data, collapsed);
    if (((WebObjectInfo)data).getType() != 8 && treeNode.extraArguments().containsKey("isLink")) {
      treeNode.extraArguments().remove("isLink");
    }
    return treeNode;
  }
}
