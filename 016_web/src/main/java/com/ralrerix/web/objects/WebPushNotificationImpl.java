package com.ralrerix.web.objects;

/**
 * A push notification bound to the objects factory of the session that created it.
 */
class WebPushNotificationImpl implements WebPushNotification {

	private final WebObjectsFactory factory;

	WebPushNotificationImpl(WebObjectsFactory factory) {
		this.factory = factory;
	}
}
