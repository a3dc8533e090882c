package com.ralrerix.web.objects;

import com.ralrerix.web.objects.admin.users.WebUser;
import com.ralrerix.web.objects.admin.users.WebUserEntity;

/**
 * A session proxy that acts for a user entity, a user or a group: the entity is the proxy's user
 * info. A user also gives the proxy its login, as with WebIServerSessionProxyImpl; for a group
 * the login stays the wrapped session's.
 */
class WebIServerSessionProxyForUserEntityImpl extends WebIServerSessionProxyImpl {

	private final WebUserEntity proxyUserEntity;

	WebIServerSessionProxyForUserEntityImpl(WebIServerSession session, WebUserEntity proxyUserEntity, String proxyProjectDSSID) {
		super(session, proxyUserEntity instanceof WebUser ? (WebUser) proxyUserEntity : null, proxyProjectDSSID);
		this.proxyUserEntity = proxyUserEntity;
	}

	@Override
	public WebIServerSession createCopy() {
		return new WebIServerSessionProxyForUserEntityImpl(getUnderlyingSession(), proxyUserEntity, proxyProjectID());
	}

	@Override
	public WebObjectInfo getUserInfo() throws WebObjectsException {
		return proxyUserEntity != null ? proxyUserEntity : super.getUserInfo();
	}

	@Override
	public WebObjectInfo getUserInfo(boolean mustPopulate) throws WebObjectsException {
		return proxyUserEntity != null ? proxyUserEntity : super.getUserInfo(mustPopulate);
	}

	@Override
	public boolean hasProxyUser() {
		return proxyUserEntity != null || super.hasProxyUser();
	}

	private String proxyProjectID() {
		try {
			return getProjectID();
		} catch (WebObjectsException e) {
			// getProjectID only returns the proxy's own project and does not fail
			return null;
		}
	}
}
