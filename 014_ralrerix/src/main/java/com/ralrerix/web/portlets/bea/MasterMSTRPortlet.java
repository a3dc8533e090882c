package com.ralrerix.web.portlets.bea;

/**
* <p>
*
* MasterMSTRPortlet is an implementation of the base portlet which supplies its own
* edit and view JSPs for using this portlet on a master structure
*
*/
public class MasterMSTRPortlet extends MSTRPortlet
{
	private String MASTER_EDIT_JSP = "/jsp/MasterEdit.jsp";
	private String MASTER_VIEW_JSP = "/jsp/MasterView.jsp";
	
	/* (non-Javadoc)
	 * @see com.ralrerix.web.portlets.jsr168.MSTRPortlet#getEditJSP()
	 */
	protected String getEditJSP()
	{
		return MASTER_EDIT_JSP;
	}
	
	/* (non-Javadoc)
	 * @see com.ralrerix.web.portlets.jsr168.MSTRPortlet#getViewJSP()
	 */
	protected String getViewJSP()
	{
		return MASTER_VIEW_JSP;
	}
	
}
