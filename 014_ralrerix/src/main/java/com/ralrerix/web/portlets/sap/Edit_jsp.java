package com.ralrerix.web.portlets.sap;

/**
 * Renders the edit page of the plain SAP portlet (MSTRPortlet) on portal servers older than 7.1:
 * the page of MasterEdit_jsp without the choice of target portlets.
 */
public class Edit_jsp extends MasterEdit_jsp
{
    protected boolean isMaster()
    {
        return false;
    }
}
