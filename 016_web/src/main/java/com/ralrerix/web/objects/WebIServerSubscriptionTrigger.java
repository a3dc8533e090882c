/*
 * Schedule trigger that is also an object info. It can list the subscriptions that use it, by
 * delivery types or by filter with offset and limit, and reports its next delivery time, trigger
 * type and expiry.
 */
package com.ralrerix.web.objects;

import java.time.ZonedDateTime;

public interface WebIServerSubscriptionTrigger extends WebSubscriptionTrigger, WebObjectInfo {

	SimpleList getSubscriptions(int deliveryTypes) throws WebObjectsException;

	SimpleList getSubscriptions(int deliveryTypes, int offset, int limit) throws WebObjectsException;

	SimpleList getSubscriptions(WebSubscriptionsFilter filter, int offset, int limit) throws WebObjectsException;

	public ZonedDateTime getNextDeliveryZonedDateTime();

	public int getTriggerType();

	public boolean getSubscriptionTriggerExpired();

}
