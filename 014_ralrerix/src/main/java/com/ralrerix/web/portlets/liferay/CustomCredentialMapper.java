package com.ralrerix.web.portlets.liferay;

import com.ralrerix.web.portlets.CredentialMapper;
import com.ralrerix.web.portlets.LoginInfo;

import javax.portlet.PortletRequest;

/**
 * <code>CustomCredentialMapper</code>
 * Maps the portal login to the RalreRix login by appending a suffix.
 */
public class CustomCredentialMapper implements CredentialMapper 
{
		/**
		 * Convert or map the IDs from the portal user to appropriate IDs to be used for the RalreRix login.
		 * 
		 * @param request - the current portlet request
		 * @param info - LoginInfo object representing the current login and password
		 * @return info - LoginInfo object representing the mapped login
		 */
		public LoginInfo mapLogin(Object request, LoginInfo info)
		{
			String userID = ((PortletRequest)request).getRemoteUser();
			// Appends "_MSTR" to the incoming login and forces auth mode 1, so a portal user
			// "jdoe" logs in as "jdoe_MSTR". The mapping changes the passed object and returns
			// that same object.
			info.setLogin(info.getLogin()+"_MSTR");
			info.setAuthMode(1);
			return info;
		}

}
