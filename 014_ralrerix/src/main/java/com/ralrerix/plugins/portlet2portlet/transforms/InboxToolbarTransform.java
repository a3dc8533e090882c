/*
 * History-list toolbar transform whose clear event goes to a configurable delete-history-list
 * page. The path is the root component name, a dot, then the portletDeleteHistoryListPageName
 * value.
 */
package com.ralrerix.plugins.portlet2portlet.transforms;

import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;

public class InboxToolbarTransform extends com.ralrerix.web.app.transforms.InboxToolbarTransform {

  public static final String FP_PORTLET_DELETE_HISTORY_LIST_PAGE_NAME = "portletDeleteHistoryListPageName";

  public FormalParameter portletDeleteHistoryListPageName = addFormalParameter(
      FP_PORTLET_DELETE_HISTORY_LIST_PAGE_NAME, 1, "", "The page name of the delete history list.");

  public InboxToolbarTransform() {
    setAnnotation(portletDeleteHistoryListPageName, FormalParameterAnnotation.USABLE);
  }

  protected WebEvent getClearEvent() {

    WebEvent clearEvent = super.getClearEvent();

    // A null clear event from the base class is passed through untouched.
    if (clearEvent != null) {
      clearEvent.setSourcePath(getContext().getWebComponent().getRoot().getName() + "."
          + getStringValue(portletDeleteHistoryListPageName));
    }

    return clearEvent;
  }
}
