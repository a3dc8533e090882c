package com.ralrerix.web.portlets.sap;

import com.ralrerix.web.portlets.CredentialMapper;
import com.ralrerix.web.portlets.LoginInfo;
import com.sapportals.portal.prt.component.IPortalComponentRequest;

public class CustomCredentialMapper implements CredentialMapper{

	/**
	 * Modifies the AuthInfo object.  
	 * mapLogin is only used in scenarios where MSTR API login is 
	 * being used.
	 * 
	 * Use this method to default any defaultable parameter.  This is also a little 
	 * more efficient than one that contains the same logic in a Reporting URL API
	 * because there is less casting and looping over the parameters.
	 * 
	 * Sequence?
	 *  1. Update LoginInfo
	 *  2. Sends Parameters (optional)
	 *  3. Send username and password is using API
	 *  4. Convert to URL (optional)
	 *  5. Submit to URL
	 *  
	 * @param requestObject the request object.  For portlets, this would be the IPortletRequest, for Struts
	 * applications, this would be the HTTPServletRequest
	 * @param info the AuthInfo object read from the portlet preferences. 
	 * @return the AuthInfo object after it is modified
	
	 */
	  public LoginInfo mapLogin(Object requestObject, LoginInfo info) {
		// requestObject must be an IPortalComponentRequest; anything else throws
		// ClassCastException.
		IPortalComponentRequest request = (IPortalComponentRequest)requestObject;		
		request.getServletRequest();
		
		String userName = request.getUser().getLogonUid();
		
		// Appends "_MSTR" to the login taken from the preferences; a null login becomes
		// "null_MSTR" through string concatenation.
		info.setLogin(info.getLogin()+ "_MSTR");
		// Replaces any authentication mode that came from the preferences.
		info.setAuthMode(0x00000001);	//Standard mode.
		return info;		
	}
}
