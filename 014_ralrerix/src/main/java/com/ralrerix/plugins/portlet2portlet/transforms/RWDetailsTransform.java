/*
 * Details transform whose anchors for event ID 2048001 send clicks to the client-side
 * sendToDefaultPortlet handler; other anchors are unchanged.
 */
package com.ralrerix.plugins.portlet2portlet.transforms;

import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.tags.AnchorTag;

public class RWDetailsTransform extends com.ralrerix.web.app.transforms.RWDetailsTransform {

  protected AnchorTag generateAnchor(WebEvent event) {
    AnchorTag anchor = super.generateAnchor(event);

    switch (event.getID()) {
    case 2048001:
      anchor.setAttribute("onclick", "return mstrPortlet.sendToDefaultPortlet(event);");
      break;

    }

    return anchor;
  }

}
