package com.ralrerix.web.portlets.liferay7;

/**
 * Uses the master JSPs for edit, view and edit-defaults; all other behaviour comes from
 * MSTRExternalPortlet.
 */
public class MasterMSTRExternalPortlet extends MSTRExternalPortlet {
	private static final String MASTER_EDIT_JSP = "/jsp/MasterEdit.jsp";
	private static final String MASTER_VIEW_JSP = "/jsp/MasterView.jsp";
	private static final String MASTER_EDIT_DEFAULTS_JSP = "/jsp/MasterEdit_Defaults.jsp";

	/**
	 * @return The Edit JSP to use
	 */
	protected String getEditJSP() {
		return MASTER_EDIT_JSP;
	}
	
	/**
	 * @return The View JSP to use
	 */
	protected String getViewJSP() {
		return MASTER_VIEW_JSP;
	}
	
	/**
	 * @return The Edit Defaults JSP to use
	 */
	protected String getEditDefaultsJSP() {
		return MASTER_EDIT_DEFAULTS_JSP;
	}
}
