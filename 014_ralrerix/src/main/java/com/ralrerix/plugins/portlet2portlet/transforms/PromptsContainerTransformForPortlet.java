/*
 * Builds the prompt container's flattened folder list and stores the current path the helper
 * writes into the StringWrapper. The list starts from the root folder id in the request key
 * rootFolderId, or from the default context folders when that key is empty.
 */
package com.ralrerix.plugins.portlet2portlet.transforms;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.app.ObjBrowserFolderLinks;
import com.ralrerix.web.app.transforms.PromptsContainerTransform;
import com.ralrerix.webapi.StringWrapper;

public class PromptsContainerTransformForPortlet extends PromptsContainerTransform {

  protected void buildFlattenedContextFolderList(int levels) {
    String rootFolderCustomId = getAppContext().getRequestKeys().getValue("rootFolderId");

    // use a custom root folder if one is specified in the request
    StringWrapper currentPath = new StringWrapper();
    if (StringUtils.isNotEmpty(rootFolderCustomId)) {
      try {
        _folderContextList = ObjBrowserFolderLinks.getFlattenedCustomFolderList(rootFolderCustomId, levels, getAppContext(),
            getProjectID(), _bean, currentPath);
      } catch (Exception e) {
        // failures leave the folder list unchanged
      }
    } else {
      _folderContextList = ObjBrowserFolderLinks.getFlattenedContextFolderList(levels, getAppContext(), getProjectID(),
          _bean, currentPath);
    }
    // This runs after both branches, including after a caught failure, and stores whatever the
    // wrapper holds at that point.
    _folderContextCurrentPath = currentPath.getString();

  }
}
