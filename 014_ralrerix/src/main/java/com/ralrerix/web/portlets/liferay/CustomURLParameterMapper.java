package com.ralrerix.web.portlets.liferay;

import com.ralrerix.web.portlets.URLParameterMapper;

import java.util.Map;

import javax.portlet.PortletRequest;

/**
 * <code>CustomURLParameterMapper</code>
 * Adds user-specific parameters to the URL.
 */
public class CustomURLParameterMapper implements URLParameterMapper 
{
	public CustomURLParameterMapper(){}
	
	/**
	 * Create any user-specific parameters to the URL. 
	 * 
	 * @param request - the current request
	 * @param params - Map object representing the set of parameters that will be appended to the URL
	 * @return params - Map object representing the parameter set
	 */
	public Map map(Object request, Map params)
	{
		// Requires an authenticated request. getUserPrincipal() is null for anonymous users, which
		// would throw here.
		String userID = ((PortletRequest)request).getUserPrincipal().getName();
		// Adds storeID to the caller's map and returns that same map.
		params.put("storeID", getStoreID(userID));
		return params;
	}
	
	/**
	 * utility method to get store ID from the user ID (this is for example)
	 * 
	 */
	private String getStoreID(String userID)
	{
		// Every user gets the fixed store ID "ABC", and userID is ignored.
		return "ABC";
	}
}
