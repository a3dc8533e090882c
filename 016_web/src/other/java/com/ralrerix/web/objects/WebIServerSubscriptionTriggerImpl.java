/*
 * Schedule trigger that also answers subscription queries. The three getSubscriptions overloads
 * end in the filter version, which marks the filter with this trigger and asks
 * WebIServerSubscriptionContentHelper for the matching subscriptions. The remaining methods either
 * pass through to WebScheduleTriggerImpl or return fixed values.
 */
package com.ralrerix.web.objects;

import java.time.ZonedDateTime;

class WebIServerSubscriptionTriggerImpl extends WebScheduleTriggerImpl implements WebIServerSubscriptionTrigger {

	WebIServerSubscriptionTriggerImpl(WebObjectsFactory webobjectsfactory) {
		super(webobjectsfactory);
	}

	WebIServerSubscriptionTriggerImpl(WebObjectsFactory webobjectsfactory,String id) {
		super(webobjectsfactory, id);
	}

	@Override
	public boolean isSendNow() {
		// Always false for this trigger type.
		return false;
	}

	@Override
	public String getStringKey() {
		// The trigger's ID also serves as its string key.
		return this.getID();
	}

	@Override
	public WebSessionInfo getSessionInfo() {
		return factory.getIServerSession();
	}

	@Override
	public SimpleList getSubscriptions(int deliveryType) throws WebObjectsException {
		return this.getSubscriptions(deliveryType, 0, 0);
	}

	@Override
	public SimpleList getSubscriptions(int deliveryType, int offset, int limit) throws WebObjectsException {
		return this.getSubscriptions(new WebSubscriptionsFilterImpl(deliveryType), offset, limit);
	}

	@Override
	public SimpleList getSubscriptions(WebSubscriptionsFilter filter,  int offset, int limit) throws WebObjectsException {
		WebSubscriptionsFilterImpl filterImpl;
		if (filter == null) {
			filterImpl = new WebSubscriptionsFilterImpl();
		} else {
			// The caller's filter is changed in place: clearInternal drops earlier internal
			// settings, then this trigger is set on it. A filter that is not a
			// WebSubscriptionsFilterImpl throws ClassCastException.
			filterImpl = (WebSubscriptionsFilterImpl) filter;
		}
		filterImpl.clearInternal();
		filterImpl.setTrigger(this);
		return WebIServerSubscriptionContentHelper.getSubscriptions(factory, filterImpl, offset, limit);
	}

	@Override
	public ZonedDateTime getNextDeliveryZonedDateTime() {
		return super.getNextDeliveryZonedDateTime();
	}

	@Override
	public int getTriggerType() {
		return super.getTriggerType();
	}

	@Override
	public boolean getSubscriptionTriggerExpired() {
		// Maps the interface's subscription-specific name onto the schedule trigger's own expiry
		// flag.
		return super.getScheduleTriggerExpired();
	}

}
