/*
 * Document details transform whose anchors for event ID 32001 route clicks through the client-side
 * sendToDefaultPortlet handler.
 */
package com.ralrerix.plugins.portlet2portlet.transforms;

import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.tags.AnchorTag;

public class DocumentDetailsXHTMLTransform extends com.ralrerix.web.app.transforms.DocumentDetailsXHTMLTransform {

  protected AnchorTag generateAnchor(WebEvent event) {
    AnchorTag anchor = super.generateAnchor(event);

    switch (event.getID()) {
    case 32001:
      // The handler's return value decides whether the browser also follows the link's own href,
      // since a false return from an onclick cancels the default action.
      anchor.setAttribute("onclick", "return mstrPortlet.sendToDefaultPortlet(event);");
      break;

    }

    return anchor;
  }
}
