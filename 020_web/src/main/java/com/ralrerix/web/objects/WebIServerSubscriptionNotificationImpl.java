/*
 * Holds a subscription's notification settings: an enabled flag, a flag read from the parent, and
 * an optional address. It writes these to a notification XML element and reads them back.
 * handleNotification reads the element's attributes and, only when enabled, creates a nested SAX
 * handler that builds the address from an address child. That handler passes the address the map
 * given to setRfdMap, so setRfdMap has to be called before parsing. Device and address lookups go
 * through the subscription's session factory and require the subscription's content to be
 * configured first.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

import java.util.Map;

import org.xml.sax.SAXException;

class WebIServerSubscriptionNotificationImpl extends AbstractPersistableWebObject implements WebSubscriptionNotification {
    WebIServerSubscriptionNotificationImpl(WebObjectsFactory factory, WebSubscription subscription) {
        this._factory = factory;
        // A null subscription is rejected up front because the lookup methods below dereference
        // it.
        if (subscription == null) {
            throw new IllegalArgumentException("Subscription must not be null for WebSubscriptionNotification instance");
        }
        this._subscription = subscription;
    }

    @Override
    public void setAddress(WebSubscriptionAddress address) {
        // The cast accepts only this package's address implementation; any other
        // WebSubscriptionAddress fails with ClassCastException, while null is stored as is.
        this._address = (WebIServerSubscriptionAddressImpl)address;
    }

    @Override
    public WebSubscriptionAddress getAddress() {
        return _address;
    }

    public SimpleList getAvailableDevices() throws WebObjectsException {
        if(_subscription.getContent() == null){
            throw new IllegalStateException(
                "Please configure subscription content before attempting to retrieve available notification devices");
        }

        // Asks the subscriptions source for devices of the subscription's delivery mode, passing
        // the fixed argument 1. It then filters that list by access with the fixed flag 65 before
        // returning it.
        return WebSubscriptionHelper.filterDeviceByAccessGranted(
            getSubscriptionsSource().getNotificationDevices(
                _subscription.getDeliveryMode().getMode(), 1),
            65);
    }

    public SimpleList getAvailableAddresses() throws WebObjectsException {
        // After the first call the list is cached in _notificationAddresses, so later calls return
        // the same list without another lookup, even if the recipients change in between.
        if(_notificationAddresses == null) {
            if(_subscription.getContent() == null){
                throw new IllegalStateException(
                    "Please configure subscription content before attempting to retrieve available notification addresses");
            }

            // For a single recipient, return this recipient's notification addresses
            if(_subscription.getRecipients().size()== 1){
                _notificationAddresses = ((_subscription.getRecipients().get(0)).getContact().
                    getAddressesByDeliveryMode(1));
            }
            // Otherwise, return the notification addresses of the subscriptions source
            else{
                _notificationAddresses = getSubscriptionsSource().getNotificationAddresses(
                    _subscription.getDeliveryMode().getMode(), 1);

            }
        }
        return _notificationAddresses;
    }

    private WebSubscriptionsSource getSubscriptionsSource(){
        return  _subscription.getSessionInfo().getFactory().getSubscriptionsSource();
    }

    void buildBody(WebXMLBuilder builder, boolean manipulate) throws WebObjectsException {
        builder.addChild("notification");
        builder.addBoolAttribute("enabled", isEnabled);
        builder.addBoolAttribute("parent_notification_enabled", isParentEnabled);
        // Checking isEnabled as well keeps an address out of the output while notification is off;
        // setEnable(false) also clears the address.
        if (isEnabled && this._address != null) {
            ((IServerSubscriptionLocationHost)_address).buildBody(builder, manipulate);
        }
        builder.closeElements("notification", true);
    }

    void handleNotification(SAXSupport parser, String qName, AttributesXt attrs) throws SAXException {
        isEnabled = attrs.getBoolValue("enabled");
        // Unlike enabled, this flag falls back to false when the attribute is absent.
        isParentEnabled = attrs.getBoolValue("parent_notification_enabled", false);
        if(isEnabled){
            new NotificationHandler(parser);
        }
    }

    void setRfdMap(Map rfd){
        this.rfdMap = rfd;
    }

    @Override
    public void setEnable(boolean enable) {
        isEnabled = enable;
        // Disabling drops the address, so after re-enabling, setAddress must be called again
        // before buildBody writes an address.
        if (!enable) {
            _address = null;
        }
    }

    @Override
    public boolean isEnabled() {
        return isEnabled;
    }

    @Override
    public boolean isEnabledOnParent() {
        return isParentEnabled;
    }

    private WebObjectsFactory _factory;
    private WebSubscription _subscription;
    private Map rfdMap;
    private boolean isEnabled;
    private boolean isParentEnabled;
    private WebIServerSubscriptionAddressImpl _address;

    private SimpleList _notificationAddresses = null;

    private class NotificationHandler extends AbstractHandler {
        NotificationHandler(SAXSupport parser) {
            super(parser);
        }

        protected void doStartElement(String uri, String localName, String qName, AttributesXt attrs) throws SAXException {
            // Only address children are acted on. Each one replaces _address with a new instance,
            // which receives the current rfdMap before parsing its own attributes.
            if (localName.equals("address")) {
                _address = new WebIServerSubscriptionAddressImpl(
                        _subscription.getSessionInfo().getFactory());
                _address.setRfdMap(rfdMap);
                _address.handleAddress(parser, localName, attrs);
            }
        }

        protected void doEndElement(String uri, String localName, String qName) throws SAXException {}
    }
}
