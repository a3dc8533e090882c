package com.ralrerix.web.portlets.ibm;

/**
 * Same behaviour as MSTRPortlet but renders the master view and edit pages.
 */
public class MasterMSTRPortlet extends MSTRPortlet
{
	private String MASTER_EDIT_JSP = "/jsp/MasterEdit.jsp";
	private String MASTER_VIEW_JSP = "/jsp/MasterView.jsp";
	
	/**
	 * Overrides <code>getEditJSP</code> extension point, providing edit JSP for Master portlet.
	 *
	 * @return <code>JSP</code> path.
	 */
	protected String getEditJSP()
	{
		return MASTER_EDIT_JSP;
	}

	/**
	 * Overrides <code>getViewJSP</code> extension point, providing view JSP for Master portlet.
	 *
	 * @return <code>JSP</code> path.
	 */
	protected String getViewJSP()
	{
		return MASTER_VIEW_JSP;
	}
}
