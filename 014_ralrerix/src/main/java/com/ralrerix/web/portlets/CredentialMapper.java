package com.ralrerix.web.portlets;

/**
 * Implements logic to retrieve credentials and locales for a specific tool.
 */
public interface CredentialMapper {
	
	/**
	 * Maps the current login to a login to an intelligence server 
	 * for a given request.
	 * @param request 	the servlet request
	 * @param tokenInfo - A structure containing additional information about the token 
	 * @return a login Info for the intelligence server
	 */
	LoginInfo mapLogin(Object request, LoginInfo tokenInfo);
}
