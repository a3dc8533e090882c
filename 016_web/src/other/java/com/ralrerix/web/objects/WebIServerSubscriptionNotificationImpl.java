/*
 * Holds a subscription's notification settings: an enabled flag, a flag read from
 * parent_notification_enabled, and a single address. handleNotification reads them from server
 * XML, with an inner handler that builds the address, and buildBody writes them back.
 * getAvailableDevices and getAvailableAddresses list the choices on offer and require the
 * subscription's content to be set first. The address created during parsing receives whatever rfd
 * map setRfdMap has set at that moment.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

import java.util.Map;

import org.xml.sax.SAXException;

class WebIServerSubscriptionNotificationImpl extends AbstractPersistableWebObject implements WebSubscriptionNotification {
	
	private WebSubscription _subscription;
	private WebIServerSubscriptionAddressImpl _address;
	private Map rfdMap;
	private boolean isEnabled;
	private WebObjectsFactory _factory;
	/**
	 * Filled by the first successful getAvailableAddresses and never reset here, so later changes
	 * to the recipients are not reflected.
	 */
	private SimpleList _notificationAddresses = null;
	private boolean isParentEnabled;

	WebIServerSubscriptionNotificationImpl(WebObjectsFactory webobjectsfactory, WebSubscription subscription){
		_factory = webobjectsfactory;
		// A null subscription is rejected because every query and the address parsing depend on
		// it.
		if(subscription == null) {
			throw new IllegalArgumentException("Subscription must not be null for WebSubscriptionNotification instance");
		}
		_subscription = subscription;
	}

	@Override
	public void setAddress(WebSubscriptionAddress address) {
		_address = (WebIServerSubscriptionAddressImpl) address;
	}

	@Override
	public WebSubscriptionAddress getAddress() {
		return _address;
	}
	
	@Override
	public SimpleList getAvailableDevices() throws WebObjectsException {
		if(_subscription.getContent() == null){
			throw new IllegalStateException("Please configure subscription content before attempting to retrieve available notification devices");
		}
		
		// Devices come from the session's subscriptions source for the subscription's delivery
		// mode, then WebSubscriptionHelper filters them by granted access.
		SimpleList result = WebSubscriptionHelper.filterDeviceByAccessGranted(getSubscriptionsSource().
				getNotificationDevices(_subscription.getDeliveryMode().getMode(), 1), 65);
		return result;
	}

	@Override
	public SimpleList getAvailableAddresses() throws WebObjectsException {
		if (_notificationAddresses == null) {
			if (_subscription.getContent() == null) {
				throw new IllegalStateException("Please configure subscription content before attempting to retrieve available notification addresses");
			}
			// With exactly one recipient, the list is that recipient contact's own addresses; with
			// zero or several, the source's list for the delivery mode is used. For example, two
			// recipients give the source list.
			if (_subscription.getRecipients().size() == 1){
				_notificationAddresses = _subscription.getRecipients().get(0).getContact().getAddressesByDeliveryMode(1);
			} else {
				_notificationAddresses = getSubscriptionsSource().getNotificationAddresses(_subscription.getDeliveryMode().getMode(), 1);
			}
		}
		return _notificationAddresses;
	}
	
	private WebSubscriptionsSource getSubscriptionsSource(){
		return _subscription.getSessionInfo().getFactory().getSubscriptionsSource();
	}
	
	void buildBody(WebXMLBuilder builder, boolean hierarchical) throws WebObjectsException {
		builder.addChild("notification");
		builder.addBoolAttribute("enabled", isEnabled);
		builder.addBoolAttribute("parent_notification_enabled", isParentEnabled);
		// The address is written only for an enabled notification; a disabled one keeps just the
		// two flags.
		if(isEnabled && this._address != null){
			((IServerSubscriptionLocationHost)_address).buildBody(builder, hierarchical);
		}
		builder.closeElements("notification", true);
	}

	void handleNotification(SAXSupport parser, String localName, AttributesXt attrs) throws SAXException {
		isEnabled = attrs.getBoolValue("enabled");
		// parent_notification_enabled falls back to false when it is absent; enabled is read
		// without a default.
		isParentEnabled = attrs.getBoolValue("parent_notification_enabled", false);
		if (isEnabled){
			// The handler is neither stored nor pushed here; it only receives the parser when it
			// is constructed. When the notification is disabled, no handler is created.
			new NotificationHandler(parser);
		}
	}

	void setRfdMap(Map r) {
		this.rfdMap = r;
	}
	
	@Override
	public void setEnable(boolean enable) {
		this.isEnabled = enable;
		// Disabling drops the address, so after enabling again there is no address until
		// setAddress is called.
		if (!enable){
			_address = null;
		}
	}

	@Override
	public boolean isEnabled() {
		return this.isEnabled;
	}

	@Override
	public boolean isEnabledOnParent() {
		return this.isParentEnabled;
	}
	
	/**
	 * Each address element replaces _address, so when there are several the last one wins. The
	 * address is built with the subscription's session factory and this notification's rfd map.
	 */
	private class NotificationHandler extends AbstractHandler {
		NotificationHandler(SAXSupport parser){
			super(parser);
		}

		protected void doEndElement(String uri, String localName, String qName) throws SAXException {
		}

		@Override
		protected void doStartElement(String uri, String localName,
				String qName, AttributesXt attrs) throws SAXException {
			if(localName.equals("address")){
				_address = new WebIServerSubscriptionAddressImpl(_subscription.getSessionInfo().getFactory());
				_address.setRfdMap(WebIServerSubscriptionNotificationImpl.this.rfdMap);
				_address.handleAddress(parser, localName, attrs);
			}
		}
	}
}
