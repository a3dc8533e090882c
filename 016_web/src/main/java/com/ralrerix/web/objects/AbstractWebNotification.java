package com.ralrerix.web.objects;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the notifications: the objects factory of the session that sends them and the IDs of
 * the users they go to.
 */
abstract class AbstractWebNotification {

	protected final WebObjectsFactory factory;

	/**
	 * Empty until setUserIds is called.
	 */
	protected List<String> userIds = new ArrayList<String>();

	AbstractWebNotification(WebObjectsFactory factory) {
		this.factory = factory;
	}

	public List<String> getUserIds() {
		return userIds;
	}

	/**
	 * A null list is taken as no user.
	 */
	public void setUserIds(List<String> userIds) {
		this.userIds = userIds == null ? new ArrayList<String>() : new ArrayList<String>(userIds);
	}
}
