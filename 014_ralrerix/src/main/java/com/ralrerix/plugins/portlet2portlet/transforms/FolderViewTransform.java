/*
 * Folder view transform that adds a sendToDefaultPortlet onclick to anchors for event IDs 2001,
 * 3135, 4001, 32001 and 2048001, leaving other anchors unchanged.
 */
package com.ralrerix.plugins.portlet2portlet.transforms;

import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.tags.AnchorTag;

public class FolderViewTransform extends com.ralrerix.web.app.transforms.FolderViewTransform {

  protected AnchorTag generateAnchor(WebEvent event) {
    AnchorTag anchor = super.generateAnchor(event);

    switch (event.getID()) {
    case 2001:
    case 3135:
    case 4001:
    case 32001:
    case 2048001:
      anchor.setAttribute("onclick", "return mstrPortlet.sendToDefaultPortlet(event);");
      break;
    }

    return anchor;
  }
}
