/*
 * Simple search transform that points its new-search and switch-mode events at the page containing
 * the bean. That page is found through the PageComponent under the bean's root.
 */
package com.ralrerix.plugins.portlet2portlet.transforms;

import com.ralrerix.web.app.beans.PageComponent;
import com.ralrerix.web.beans.WebEvent;

public class SearchSimpleTransform extends com.ralrerix.web.app.transforms.SearchSimpleTransform {

  @SuppressWarnings("unchecked")
  protected WebEvent getNewSearchEvent() {
    WebEvent webEvent = super.getNewSearchEvent();

    if (webEvent != null) {
      // When no PageComponent is found, getPageName returns null and that becomes the source path.
      webEvent.setSourcePath(getPageName());
    }

    return webEvent;
  }

  @SuppressWarnings("unchecked")
  protected WebEvent getSwitchSearchModeEvent() {
    WebEvent webEvent = super.getSwitchSearchModeEvent();

    if (webEvent != null) {
      // A page path of "portal.search" becomes "portal.search.3040".
      webEvent.setSourcePath(getPageName() + "." + 3040);
    }

    return webEvent;
  }

  @SuppressWarnings("unchecked")
  private String getPageName() {
    String pageName = null;
    PageComponent pageComp = (PageComponent) _bean.getRoot().getChildByClass(PageComponent.class);
    if(pageComp != null) {
      // The root component name and the page info name combine, so "portal" and "search" give
      // "portal.search".
      pageName = getContext().getWebComponent().getRoot().getName() + "." + pageComp.getPageInfo().getName();
      return pageName;
    }
    return null;
  }

}
