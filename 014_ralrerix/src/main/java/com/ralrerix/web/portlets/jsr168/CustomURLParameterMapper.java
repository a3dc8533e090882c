package com.ralrerix.web.portlets.jsr168;

import com.ralrerix.web.portlets.URLParameterMapper;

import java.util.Map;

import javax.portlet.PortletRequest;

public class CustomURLParameterMapper implements URLParameterMapper
{	
/**
 * This is the method to set parameters/prompts on a RalreRix Server project
 * 
 * @param request Object Should be HttpRequest(JSP, OR PHP) or PortletRequest(JSR 168) or HttpServletRequest(Struts, JSF or Spring, or using JSR 168 portlets).
 * @param m Map The parameters that are going to be "directly" appended to the end of the URL. 
 * example for storeID value for an object that is called storeID e.g. ?objectID=1234&storeID=2345&projectID=5678 use
 * m.put("storeID", "2345"); make sure you leave the existing items (Object ID and Project ID) or you risk not having anything comeback
 * 
 * @return the given map with the storeID parameter added
 * 
 */
	public java.util.Map map(Object request, Map m) 
	{
		String loggedOnUser = ((PortletRequest)request).getUserPrincipal().getName();
		//This could also be done via mapping Logged On User and Store to User (similar to CredentialMapper) and then using Store ID in the PortletPreferences 
		String storeID = getStoreID(loggedOnUser);
		m.put("storeID",storeID);
		return m;
	}
	
	private String getStoreID(String userName)
	{
		return "ABC";
	}
}
