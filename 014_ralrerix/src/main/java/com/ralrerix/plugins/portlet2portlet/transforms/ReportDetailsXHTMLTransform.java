/*
 * Report details transform whose anchors for event ID 4001 send clicks to the client-side
 * sendToDefaultPortlet handler; all others keep the base anchor.
 */
package com.ralrerix.plugins.portlet2portlet.transforms;

import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.tags.AnchorTag;

public class ReportDetailsXHTMLTransform extends com.ralrerix.web.app.transforms.ReportDetailsXHTMLTransform {

  protected AnchorTag generateAnchor(WebEvent event) {
    AnchorTag anchor = super.generateAnchor(event);

    switch (event.getID()) {
    case 4001:
      anchor.setAttribute("onclick", "return mstrPortlet.sendToDefaultPortlet(event);");
      break;

    }

    return anchor;
  }

}
