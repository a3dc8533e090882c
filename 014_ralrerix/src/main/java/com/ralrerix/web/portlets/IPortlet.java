/*
 * Declares a portlet wrapper whose calls take an untyped wrkObj, so each implementation must cast
 * it to the request, response or context type it runs on. Attributes are read and written at
 * session, instance and request scope. Only credential access, the instance setter,
 * storePortletInstance and getWriter declare MSTRPortletException.
 */
package com.ralrerix.web.portlets;

import java.io.PrintWriter;
import java.util.Locale;

/**
 * IPortlet interface is implemented as the wrapper the javax.portal.Portlet
 * interface. 
 */

@SuppressWarnings("nls")
public interface IPortlet
{
	public AbstractCredentialManager getCredentialManager(Object wrkObj)
		throws MSTRPortletException;
	
	public Object getPortletSessionAttribute(Object wrkObj, String name);
	
	public void setPortletSessionAttribute(Object wrkObj, String name, Object value);
	
	public Object getPortletInstanceAttribute(Object wrkObj, String name);
	
	public void setPortletInstanceAttribute(Object wrkObj, String name, Object value)
		throws MSTRPortletException;
	
	public void storePortletInstance(Object wrkObj)
		throws MSTRPortletException;
	
	public Object getPortletRequestAttribute(Object wrkObj, String name);
	
	public void setPortletRequestAttribute(Object wrkObj, String name, Object value);

	public String getPortletRequestParameter(Object wrkObj, String name);
	
	public SettingBean getPortletSettingBean(Object wrkObj);	
	
	public Locale getLocale(Object wrkObj);
		
	public String getReturnURI(Object wrkObj, Object req);
	
	public IPortletHelper getPortletHelper();
	
	public PrintWriter getWriter(Object wrkObj)
		throws MSTRPortletException;
	
	/**
	 * Unlike most methods here it takes only iReq and no wrkObj.
	 */
	public String getPortletTitle(Object iReq);
}
