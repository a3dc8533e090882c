// Stand-in for the SAP user management API: no logon data is stored for the user and system.
package com.sap.security.api.umap;

public class NoLogonDataAvailableException extends Exception {

	public NoLogonDataAvailableException(String message) {
		super(message);
	}
}
