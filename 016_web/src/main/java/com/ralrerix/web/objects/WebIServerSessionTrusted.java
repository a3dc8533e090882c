/*
 * Extends the session contract with NT SID, password and principal access.
 */
package com.ralrerix.web.objects;

import java.security.Principal;

interface WebIServerSessionTrusted extends WebIServerSession {
	void setNTSID();
	
	void clearNTSID();
	
	String getPassword();
	
	Principal getUserPrincipal();
}
