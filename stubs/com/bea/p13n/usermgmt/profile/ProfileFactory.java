// Stand-in for the WebLogic Portal profile factory (com.bea.p13n.usermgmt.profile.ProfileFactory):
// one profile per user, kept in memory for the life of the portal (the stand-in has no profile
// database).
package com.bea.p13n.usermgmt.profile;

import java.util.HashMap;
import java.util.Map;

public class ProfileFactory {

	private static final Map<String, ProfileWrapper> profiles = new HashMap<String, ProfileWrapper>();

	// the successor (a group profile to fall back on) is not used by the stand-in
	public static synchronized ProfileWrapper getProfile(String userName, String successor) {
		ProfileWrapper profile = profiles.get(userName);
		if (profile == null) {
			profile = new ProfileWrapper(userName);
			profiles.put(userName, profile);
		}
		return profile;
	}
}
