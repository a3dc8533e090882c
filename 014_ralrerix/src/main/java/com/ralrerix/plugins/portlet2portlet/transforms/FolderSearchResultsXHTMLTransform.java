/*
 * Full search results transform that works like the quick-search one. Event 2001 is redirected to
 * the master folder page, and anchors for five event IDs get a sendToDefaultPortlet onclick. An
 * ObjectPathTransform from this package, given the same masterFolderPageName parameter, handles
 * folder path links.
 */
package com.ralrerix.plugins.portlet2portlet.transforms;

import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.tags.AnchorTag;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;

public class FolderSearchResultsXHTMLTransform extends com.ralrerix.web.app.transforms.FolderSearchResultsXHTMLTransform {

  public static final String FP_MASTER_FOLDER_PAGE_NAME = "masterFolderPageName";

  public FormalParameter masterFolderPageName = addFormalParameter(FP_MASTER_FOLDER_PAGE_NAME,
      1, "", "The page name of the master folder.");

  public FolderSearchResultsXHTMLTransform() {
    setAnnotation(masterFolderPageName, FormalParameterAnnotation.USABLE);
  }

  protected AnchorTag generateAnchor(WebEvent event) {
    // With a null event the base anchor is returned as is and no switch on the ID is attempted.
    if (event == null) {
      return super.generateAnchor(event);
    }

    // The source path is changed before super runs, so "portal" plus "folders" yields an anchor
    // for "portal.folders".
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
   * Each call builds a fresh path transform with the current parameter value.
   */
  protected com.ralrerix.web.app.transforms.ObjectPathTransform getObjectPathTransform() {
    ObjectPathTransform objectPathTransform = new ObjectPathTransform();
    objectPathTransform.setMasterFolderPageName(getStringValue(masterFolderPageName));
    return objectPathTransform;
  }

}
