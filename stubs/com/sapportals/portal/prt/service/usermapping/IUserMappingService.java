// Stand-in for the SAP NetWeaver portal runtime API: user mapping, which keeps each portal user's
// logon data for a back-end system (alias). inMemory() is the stand-in portal's own service.
package com.sapportals.portal.prt.service.usermapping;

import com.sap.security.api.IUser;
import com.sap.security.api.umap.IUserMappingData;
import com.sap.security.api.umap.NoLogonDataAvailableException;

import java.util.HashMap;
import java.util.Map;

public interface IUserMappingService {

	IUserMappingData getMappingData(String systemAlias, IUser user);

	static IUserMappingService inMemory() {
		final Map<String, Map<String, Object>> store = new HashMap<String, Map<String, Object>>();
		return new IUserMappingService() {
			public IUserMappingData getMappingData(String systemAlias, IUser user) {
				final String key = systemAlias + "/" + user.getLogonUid();
				return new IUserMappingData() {
					public void storeLogonData(Map data) {
						synchronized (store) {
							store.put(key, new HashMap<String, Object>(data));
						}
					}

					public void enrich(Map data) throws NoLogonDataAvailableException {
						synchronized (store) {
							Map<String, Object> saved = store.get(key);
							if (saved == null) {
								throw new NoLogonDataAvailableException("No logon data for " + key);
							}
							data.putAll(saved);
						}
					}
				};
			}
		};
	}
}
