/*
 * Clear-inbox transform that retargets its cancel and return events to a configurable master
 * history list page. Both source paths start with the root component name, a dot and the
 * masterHistoryListPageName parameter value.
 */
package com.ralrerix.plugins.portlet2portlet.transforms;

import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;

public class InboxClearTransform extends com.ralrerix.web.app.transforms.InboxClearTransform {
  public static final String FP_MASTER_HISTORY_LIST_PAGE_NAME = "masterHistoryListPageName";

  public FormalParameter masterHistoryListPageName = addFormalParameter(FP_MASTER_HISTORY_LIST_PAGE_NAME,
      1, "", "The page name of the master history list.");

  public InboxClearTransform() {
    setAnnotation(masterHistoryListPageName, FormalParameterAnnotation.USABLE);
  }

  public WebEvent getCancelEvent() {
    String pageName = null;

    WebEvent cancelEvent = super.getCancelEvent();

    cancelEvent.setSourcePath(getContext().getWebComponent().getRoot().getName() + "." + getStringValue(masterHistoryListPageName));

    return cancelEvent;
  }

  public WebEvent getReturnToEvent() {
    String pageName = null;

    WebEvent backEvent = super.getReturnToEvent();

    // Unlike the cancel path, this one has a third segment: root "portal" and page "history" give
    // "portal.history.3018".
    backEvent.setSourcePath(getContext().getWebComponent().getRoot().getName() + "." + getStringValue(masterHistoryListPageName) + "." + 3018);

    return backEvent;
  }

}
