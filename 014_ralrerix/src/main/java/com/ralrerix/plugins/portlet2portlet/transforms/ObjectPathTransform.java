/*
 * Object path transform whose folder-browse events target the master folder page. The folder
 * search result transforms create it and pass in that page name.
 */
package com.ralrerix.plugins.portlet2portlet.transforms;

import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebFolder;

public class ObjectPathTransform extends com.ralrerix.web.app.transforms.ObjectPathTransform {

  private String _masterFolderPageName = "";

  protected WebEvent getBrowseFolderEvent(WebFolder webFolder) {
    WebEvent webEvent = super.getBrowseFolderEvent(webFolder);

    if (webEvent != null) {
      webEvent.setSourcePath(getContext().getWebComponent().getRoot().getName() + "." + _masterFolderPageName);
    }

    return webEvent;
  }

  public void setMasterFolderPageName(String masterFolderPageName) {
	  // A null name is ignored, so the field keeps its previous value, empty by default.
	  if(masterFolderPageName != null) {
		  _masterFolderPageName = masterFolderPageName;
	  }
  }
}
