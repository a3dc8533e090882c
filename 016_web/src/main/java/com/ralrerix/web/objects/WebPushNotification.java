package com.ralrerix.web.objects;

/**
 * A push notification handed out by {@link WebObjectSource#getPushNotification()}.
 */
public interface WebPushNotification {
}
