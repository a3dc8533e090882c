/*
 * Keeps the MSTRExternalPortlet dispatch unchanged and only replaces the edit, view and
 * edit-defaults pages with the master JSPs.
 */
package com.ralrerix.web.portlets.liferay;

public class MasterMSTRExternalPortlet extends MSTRExternalPortlet
{
    private static final String MASTER_EDIT_JSP = "/jsp/MasterEdit.jsp";
    private static final String MASTER_VIEW_JSP = "/jsp/MasterView.jsp";
    /**
     * Picked up by doEditDefaults through getEditDefaultsJSP.
     */
    private static final String MASTER_EDIT_DEFAULTS_JSP = "/jsp/MasterEdit_Defaults.jsp";
    
    public MasterMSTRExternalPortlet()
    {
        super();
    }

    protected String getEditJSP()
    {
        return MASTER_EDIT_JSP;
    }
    
    protected String getViewJSP()
    {
        return MASTER_VIEW_JSP;
    }
    
    protected String getEditDefaultsJSP()
    {
        return MASTER_EDIT_DEFAULTS_JSP;
    }
}
