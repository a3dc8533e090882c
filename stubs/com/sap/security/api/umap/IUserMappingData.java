// Stand-in for the SAP user management API: a user's logon data for one back-end system.
package com.sap.security.api.umap;

import java.io.IOException;
import java.util.Map;

public interface IUserMappingData {

	// replaces the stored logon data (user, mappedpassword and further entries)
	void storeLogonData(Map data) throws IOException;

	// adds the stored logon data to the map
	void enrich(Map data) throws NoLogonDataAvailableException;
}
