/*
 * Holds a subscription's notification settings, an address and an enabled flag, bound to the
 * subscription that owns it. The owning subscription supplies the delivery mode and the session
 * factory, which are used to ask the subscriptions source for the devices and addresses that can
 * be chosen. State is saved as a flat string with the address's own state first and the flag
 * second. Restoring writes only into an address that is already set, so setAddress must come
 * before restoreState for the address part to take effect.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.utils.serialization.Persistable;
import com.ralrerix.utils.xml.SAXSupport;

import org.xml.sax.Attributes;

class WebSubscriptionNotificationImpl
  implements WebSubscriptionNotification, Persistable
{
  private WebSubscription _subscription;
  private WebSubscriptionAddress _address;
  private boolean enabled;
  
  /**
   * A null subscription is rejected here because getAvailableDevices, getAvailableAddresses and
   * getSubscriptionsSource all dereference it without checks.
   */
  WebSubscriptionNotificationImpl(WebSubscription subscription)
  {
    if (subscription == null) {
      throw new IllegalArgumentException("Subscription must not be null for WebSubscriptionNotification instance");
    }
    _subscription = subscription;
  }
  
  public void setAddress(WebSubscriptionAddress address)
  {
    _address = address;
  }
  
  public WebSubscriptionAddress getAddress()
  {
    return _address;
  }
  
  /**
   * Content must be configured first; the query is keyed by the subscription's current
   * delivery-mode code.
   */
  public SimpleList getAvailableDevices()
    throws WebObjectsException
  {
    if (_subscription.getContent() == null) {
      throw new IllegalStateException("Please configure subscription content before attempting to retrieve available notification devices");
    }
    return getSubscriptionsSource().getNotificationDevices(_subscription.getDeliveryMode().getMode(), 1);
  }
  
  public SimpleList getAvailableAddresses()
    throws WebObjectsException
  {
    if (_subscription.getContent() == null) {
      throw new IllegalStateException("Please configure subscription content before attempting to retrieve available notification addresses");
    }
    return getSubscriptionsSource().getNotificationAddresses(_subscription.getDeliveryMode().getMode(), 1);
  }
  
  private WebSubscriptionsSource getSubscriptionsSource()
  {
    return _subscription.getSessionInfo().getFactory().getSubscriptionsSource();
  }
  
  /**
   * With no address the result is false whatever the stored flag holds, so setEnable(true) alone
   * does not enable the notification.
   */
  public boolean isEnabled()
  {
    if (_address == null) {
      return false;
    }
    return enabled;
  }
  
  public void setEnable(boolean enable)
  {
    enabled = enable;
  }
  
  public boolean isEnabledOnParent()
  {
    return false;
  }
  
  /**
   * A null token is written when there is no address, keeping the address-then-flag order that
   * restoreState reads.
   */
  public String saveState(int saveStateFlags)
  {
    FlatStateSerializer ss = new FlatStateSerializer();
    ss.addStr(_address != null ? _address.saveState(saveStateFlags) : null);
    ss.addBoolean(enabled);
    return ss.getState();
  }
  
  public String saveState()
  {
    return saveState(1);
  }
  
  /**
   * The flag is always restored, but true comes back only when an existing address accepted its
   * state; a saved address is ignored when none is set.
   */
  public boolean restoreState(String stateString)
  {
    FlatStateTokenizer st = new FlatStateTokenizer(stateString);
    String addressState = st.nextStr();
    enabled = st.nextBoolean();
    if ((_address != null) && (addressState != null)) {
      return _address.restoreState(addressState);
    }
    return false;
  }
  
  public void saveState(StringBuffer sXML, int saveStateFlags, int newFlag)
    throws UnsupportedOperationException
  {
    saveState(sXML, saveStateFlags);
  }
  
  public void saveState(StringBuffer sXML, int saveStateFlags)
    throws UnsupportedOperationException
  {
    sXML.append(saveState(saveStateFlags));
  }
  
  /**
   * XML restore is delegated entirely to the address; the enabled flag is not restored on this
   * path.
   */
  public boolean restoreState(SAXSupport saxs, String nameSpaceURI, String localName, String qName, Attributes attrs)
  {
    if (_address != null) {
      return _address.restoreState(saxs, nameSpaceURI, localName, qName, attrs);
    }
    return false;
  }
}
