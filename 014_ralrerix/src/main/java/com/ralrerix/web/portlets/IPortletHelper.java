package com.ralrerix.web.portlets;

/**
* 
* Interface class declaring the abstract methods for a portlet helper used for 
* configurable portlet status and the acton parameter handle.
* 
*/

public interface IPortletHelper
{
	/**
	 * @param iReq	Http Servlet Request or Portlet Request
	 * @throws MSTRPortletException
	 */
	public void processAction(Object iReq)
		throws MSTRPortletException;
	/**
	 * @param wrkObj	Javax.servlet.PortletRequest, javax.servlet.PortletResponse, or javax.servlet.jsp.PageContext
	 * @param iReq		Http Servlet Request or Portlet Request
	 * @throws MSTRPortletException
	 */
	public void setUpForEdit(Object wrkObj, Object iReq)
		throws MSTRPortletException;
	
	/**
	 * @param wrkObj	Javax.servlet.PortletRequest, javax.servlet.PortletResponse, or javax.servlet.jsp.PageContext
	 * @param iReq	Http Servlet Request or Portlet Request
	 * @throws MSTRPortletException
	 */
	public void setUpForView(Object wrkObj, Object iReq)
		throws MSTRPortletException;
	
	/**
	 * Get the instance id of current PortletHelper.
	 * The portlet instace id is use to clean up the Portlet Instance Attribute Map while 
	 * unloading the portlet later.
	 * 
	 * @param iReq
	 * @return	The instance id of current PortletHelper
	 */
	public String getPortletInstanceID(Object iReq);
	
	/**
	 * Handle the exception.
	 * 
	 * @param wrkObj
	 * @param iReq
	 * @param e
	 */
	public void handlesException(Object wrkObj, Object iReq, Exception e);

}
