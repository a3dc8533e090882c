package com.ralrerix.web.portlets.jsr168;

/**
 * The MasterMSTRPortlet is an MSTRPortlet that renders the master view and
 * edit JSPs.
 */
public class MasterMSTRPortlet extends MSTRPortlet
{

  private String MASTER_EDIT_JSP = "/jsp/MasterEdit.jsp";
  private String MASTER_VIEW_JSP = "/jsp/MasterView.jsp";

  protected String getEditJSP()
  {
    return MASTER_EDIT_JSP;
  }

  protected String getViewJSP()
  {
    return MASTER_VIEW_JSP;
  }
}
