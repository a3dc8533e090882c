package com.ralrerix.workbench.common.security;

import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;

/**
 * Privilege Checker
 *
 */
public class PrivilegeChecker {

	public PrivilegeChecker() {
		super();
	}
	/**
	 * HasPrivilege
	 * 
	 * Check to see if this user has a specific privilege
	 * 
	 * @param iss
	 * @param privID
	 * @return true if the user has the privilege, false if not or if it could not be checked
	 */
	public static boolean HasPrivilege(WebIServerSession iss, int privID) {
		
		// error if the server session is null, this should always be a valid server session at this point
		if (iss == null)
			return false;
		
		// Stays false unless the factory confirms the privilege, so any failure denies.
		boolean result = false;

		// Privileges are checked through the session's factory, so they follow that session's
		// user.
		WebObjectsFactory factory = iss.getFactory();
		try {
			result = factory.checkUserPrivilege(privID);
		} catch (WebObjectsException e) {
			result = false;
		}
		
		return result;
		
	}
	

	/**
	 * HasPrivilegeOrBypass
	 * 
	 * Check to see if this user has privilege 16 or the given privilege
	 * 
	 * @param iss
	 * @param privID
	 * @return
	 */
	public static boolean HasPrivilegeOrBypass(WebIServerSession iss, int privID) {
		boolean result = false;
		
		// if this user has privilege 16 OR if this user has the privilege passed in...
		result = (HasPrivilege(iss,16) || HasPrivilege(iss,privID));
		
		return result;
	}


	/**
	 * HasAdminPrivileges
	 * 
	 * Check to see if this user has any of the privileges 16, 7 or 2
	 * 
	 * @param iss
	 * @return
	 */
	public static boolean HasAdminPrivileges(WebIServerSession iss) {
		boolean result = false;

		// if this user has any of the following privileges
		result =	(HasPrivilege(iss,16) ||
					 HasPrivilege(iss,7) ||
					 HasPrivilege(iss,2));
		
		return result;
	}
}
