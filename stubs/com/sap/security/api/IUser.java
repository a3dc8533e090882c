// Stand-in for the SAP user management API: a portal user (interface implemented by the portal).
package com.sap.security.api;

public interface IUser {

	String getLogonUid();
}
