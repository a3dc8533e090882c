package com.ralrerix.web.portlets.sap;

import com.ralrerix.web.portlets.URLParameterMapper;
import com.sapportals.portal.prt.component.IPortalComponentRequest;

import java.util.Map;

public class CustomURLParameterMapper implements URLParameterMapper
{

	/**
	 * Use this to map any non-static parameters for a report or document using 
	 * the URL API.  It can be used for portal specific parameters like the userid
	 * or portal specific attributes like the portal Locale.  All the parameters
	 * must exist to be passed in this class.
	 * A good source for attributes if LDAP.
	 * 
	 * Once any parameter is mapped here, it overrides any parameter that is configured 
	 * by the Reporting Wizard.  To expose a parameter that is already configured, remove
	 * it from the Reporting Wizard.
	 * 
	 * Sequence?
	 *  1. Update LoginInfo
	 *  2. Sends Parameters (optional)
	 *  3. Send username and password is using API
	 *  4. Convert to URL (optional)
	 *  5. Submit to URL
	 * @param requestObject the request object.  For portlets, this would be the IPortletRequest, for Struts
	 * applications, this would be the HTTPServletRequest
	 * @param parameters the parameter array read for the url.  
	 * @return the parameters map after it is modified.  Parameters can also be added to the 
	 * map.  One can easily make this a static list
	 */
	  public Map map(Object requestObject , Map parameters) {
		// requestObject must be an IPortalComponentRequest; anything else throws
		// ClassCastException.
		IPortalComponentRequest request = (IPortalComponentRequest)requestObject;		
		String userName = request.getUser().getLogonUid();
		// The caller's map is changed in place and returned. Any "storeID" already in it,
		// including one set by the Reporting Wizard, is replaced.
		parameters.put("storeID", getStoreID(userName));
		return parameters;
	}
private String getStoreID(String username){
	return "ABC";
}
}
