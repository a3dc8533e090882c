/*
 * Quick-search results transform that sends folder links to a configurable master folder page and
 * routes anchors for five event IDs through the client-side sendToDefaultPortlet handler. The
 * masterFolderPageName parameter is read both in generateAnchor and when the object path transform
 * is built, so breadcrumb folder links point at the same page.
 */
package com.ralrerix.plugins.portlet2portlet.transforms;

import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.tags.AnchorTag;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;

public class FolderQuickSearchResultsXHTMLTransform extends com.ralrerix.web.app.transforms.FolderQuickSearchResultsXHTMLTransform {

  public static final String FP_MASTER_FOLDER_PAGE_NAME = "masterFolderPageName";

  public FormalParameter masterFolderPageName = addFormalParameter(FP_MASTER_FOLDER_PAGE_NAME,
      1, "", "The page name of the master folder.");

  public FolderQuickSearchResultsXHTMLTransform() {
    setAnnotation(masterFolderPageName, FormalParameterAnnotation.USABLE);
  }

  protected AnchorTag generateAnchor(WebEvent event) {
    // A null event skips all customizing and goes straight to the base class.
    if (event == null) {
      return super.generateAnchor(event);
    }

    // Only event 2001 is retargeted: root "portal" and page "folders" give "portal.folders". This
    // happens before super is called so the anchor is built from the updated event.
    if (event.getID() == 2001) {
      event.setSourcePath(getContext().getWebComponent().getRoot().getName() + "." + getStringValue(masterFolderPageName));
    }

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

  /**
   * Returns a new instance of the ObjectPathTransform from this package, carrying the master
   * folder page name.
   */
  protected com.ralrerix.web.app.transforms.ObjectPathTransform getObjectPathTransform() {
    ObjectPathTransform objectPathTransform = new ObjectPathTransform();
    objectPathTransform.setMasterFolderPageName(getStringValue(masterFolderPageName));
    return objectPathTransform;
  }
}
