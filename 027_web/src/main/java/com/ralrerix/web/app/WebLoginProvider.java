package com.ralrerix.web.app;

import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.platform.ContainerServices;

/**
 * Sets up a session for a web login mode (a login through a third-party identity provider): it
 * puts on the session what the mode's request carries, before the session is connected.
 *
 * @see AbstractExternalSecurity#getWebLoginProvider(int)
 */
public interface WebLoginProvider {

	/**
	 * Puts the credentials of the web login request on the session that is about to connect.
	 */
	public void setupWebIServerSession(WebIServerSession session, RequestKeys requestKeys, ContainerServices containerServices);
}
