/*
 * History-list transform for portlets. Anchors for three event IDs route through the client-side
 * sendToDefaultPortlet handler and carry a portletHistoryList flag. Details events are retargeted
 * to one of three configurable details pages, chosen by event ID. The three page-name parameters
 * are registered and marked usable in the constructor, and getDetailsEvent later reads them to
 * build source paths.
 */
package com.ralrerix.plugins.portlet2portlet.transforms;

import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebMessage;
import com.ralrerix.web.tags.AnchorTag;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;

public class InboxListXHTMLTransform extends com.ralrerix.web.app.transforms.InboxListXHTMLTransform {

  public static final String FP_PORTLET_REPORT_DETAILS_PAGE_NAME = "portletReportDetailsPageName";
  public static final String FP_PORTLET_DOCUMENT_DETAILS_PAGE_NAME = "portletDocumentDetailsPageName";
  public static final String FP_PORTLET_RW_DETAILS_PAGE_NAME = "portletRWDetailsPageName";

  public FormalParameter portletReportDetailsPageName = addFormalParameter(FP_PORTLET_REPORT_DETAILS_PAGE_NAME, 1, "",
      "The page name of the portlet report details.");

  public FormalParameter portletDocumentDetailsPageName;

  public FormalParameter portletRWDetailsPageName;

  public InboxListXHTMLTransform() {
    setAnnotation(portletReportDetailsPageName, FormalParameterAnnotation.USABLE);

    // Field initializers run before this body, so portletReportDetailsPageName already exists when
    // it is annotated above; the other two parameters are created here.
    portletDocumentDetailsPageName = addFormalParameter(FP_PORTLET_DOCUMENT_DETAILS_PAGE_NAME, 1, "",
        "The page name of the portlet html document details.");
    setAnnotation(portletDocumentDetailsPageName, FormalParameterAnnotation.USABLE);

    portletRWDetailsPageName = addFormalParameter(FP_PORTLET_RW_DETAILS_PAGE_NAME, 1, "",
        "The page name of the portlet rw document details.");
    setAnnotation(portletRWDetailsPageName, FormalParameterAnnotation.USABLE);
  }

  protected AnchorTag generateAnchor(WebEvent event) {

    AnchorTag anchor = super.generateAnchor(event);

    switch (event.getID()) {
    case 4001:
    case 32001:
    case 2048001:
      anchor.setAttribute("onclick", "return mstrPortlet.sendToDefaultPortlet(event);");
      // Besides the onclick, the anchor's URL gets portletHistoryList=1.
      anchor.getParameterBuilder().addParameter("portletHistoryList", "1");
      break;

    }

    return anchor;

  }

  public WebEvent getDetailsEvent(WebMessage webMessage) {
    WebEvent webEvent = super.getDetailsEvent(webMessage);

    // A null event from the base class is returned unchanged, and IDs other than 3020, 3021 and
    // 3105 keep their original source path.
    if (webEvent != null) {
      switch (webEvent.getID()) {

      case 3020:
        // Following the parameter descriptions, 3020 uses the html document details page, 3021 the
        // report details page and 3105 the rw document details page.
        webEvent.setSourcePath(getContext().getWebComponent().getRoot().getName() + "." + getStringValue(portletDocumentDetailsPageName));
        break;

      case 3021:
        webEvent.setSourcePath(getContext().getWebComponent().getRoot().getName() + "." + getStringValue(portletReportDetailsPageName));
        break;
      case 3105:
        webEvent.setSourcePath(getContext().getWebComponent().getRoot().getName() + "." + getStringValue(portletRWDetailsPageName));
        break;

      default:
        break;
      }

    }

    return webEvent;
  }
}
