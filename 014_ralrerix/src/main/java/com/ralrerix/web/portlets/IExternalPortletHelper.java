package com.ralrerix.web.portlets;

/**
 * This interface extends the helper with a setup step for the EDIT_DEFAULTS mode.
 */
@SuppressWarnings("nls")
public interface IExternalPortletHelper extends IPortletHelper
{

	/**
	 * used to set up EDIT_DEFAULTS mode
	 * 
	 * @param wrkObj system object
	 * @param iReq Http Servlet Request or Portlet Request
	 */
	public void setUpForEditDefaults(Object wrkObj, Object iReq)
			throws MSTRPortletException;
		
}
