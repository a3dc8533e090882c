package com.ralrerix.web.objects;

import com.ralrerix.utils.SimpleListObj;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.cache.CacheException;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.objects.admin.users.WebUser;
import com.ralrerix.webapi.MSTRWebAPIException;

import java.util.Enumeration;

import org.xml.sax.Attributes;

class WebIServerSubscriptionsSourceImpl implements EnumWebSubscriptionObjectTypes, WebSubscriptionsSource,
    CommonSubscriptionsSource {
  WebObjectsFactory factory;
  /**
   * Default sort field and descending order apply until the setters change them.
   */
  private int _sortField = 256;
  private boolean _sortAsc = false;
  private int _blockBegin = 0;
  /**
   * Block begin and count are passed unchanged to every subscription query from this source.
   */
  private int _blockCount = 0;
  /**
   * Flags passed to the subscription query; 2 is the default until setFlags is called.
   */
  private int _flags = 2;

  private static final String CLASSNAME = "com.ralrerix.web.objects.WebIServerSubscriptionsSourceImpl";

  WebIServerSubscriptionsSourceImpl(WebObjectsFactory factory) {
    this.factory = factory;
  }

  /**
   * jspref
   * 
   * @jspdescription Gets the valid delivery addresses for a user.
   * 
   * @jspreturn A simple list of WebSubscriptionAddress objects.
   */
  public SimpleList getAddresses() throws WebObjectsException {
    return getAddressesByDeliveryMode(-1);
  }

  /**
   * jspref
   * 
   * @jspdescription Gets the valid delivery addresses for a user.
   * 
   * @jspparam deliveryMode
   *          Not used; addresses for all delivery modes are retrieved.
   * 
   * @jspreturn A simple list of WebSubscriptionAddress objects.
   */
  public SimpleList getAddresses(int deliveryMode) throws WebObjectsException {
    return getAddresses();
  }

  /**
   * jspref
   * 
   * @jspdescription Gets the valid delivery addresses for the given delivery
   *                 mode.
   * 
   * @jspparam begin
   *          Not used.
   * 
   * @jspparam deliveryMode
   *          Specifies the delivery mode for which the valid addresses need to
   *          be retrieved.
   * 
   * @jspreturn A simple list of WebSubscriptionAddress objects.
   */
  public SimpleList getAddresses(int begin, int deliveryMode) throws WebObjectsException {
    return getAddressesByDeliveryMode(deliveryMode);
  }

  /**
   * jspref
   * 
   * @jspdescription Gets the valid delivery addresses for the user specified
   *                 by <var>user</var> and <var>deliveryMode</var>
   * 
   * @jspparam deliveryMode
   *          Specifies the delivery mode for which the valid addresses need to
   *          be retrieved.
   * 
   * @jspparam user
   *          The user whose addresses are retrieved; may be null.
   * 
   * @jspreturn A simple list of WebSubscriptionAddress objects.
   */
  public SimpleList getAddressesByDeliveryMode(int deliveryMode, WebUser user) throws WebObjectsException {
    SimpleList addresses = null;
    try {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.entering(CLASSNAME, "getAddressesByDeliveryMode", new Object[] { String.valueOf(deliveryMode) });
      }
      String userId;
      if (user != null) {
        userId = user.getID();
      } else {
        userId = null;
      }
      // A null user id is passed through when no user is given.
      addresses = WebIServerSubscriptionContentHelper.getAddresses(factory, userId, deliveryMode, false);
    } finally {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.exiting(CLASSNAME, "getAddressesByDeliveryMode", addresses);
      }
    }

    return addresses;
  }

  /**
   * jspref
   * 
   * @jspdescription Gets triggers for a schedule.
   * 
   * @jspparam deliveryMode
   *          Specifies the delivery mode for the triggers.
   * 
   * @jspreturn The collection of triggers.
   */
  public SimpleList getTriggers(int deliveryMode) throws WebObjectsException {
    return getTriggers(deliveryMode, -1);
  }

  /**
   * jspref
   * 
   * @jspdescription Gets triggers for a schedule.
   * 
   * @jspparam deliveryMode
   *          Specifies the delivery mode for the triggers.
   * 
   * @jspparam scheduleType
   *          The schedule type; only logged.
   * 
   * @jspreturn The collection of triggers.
   */
  public SimpleList getTriggers(int deliveryMode, int scheduleType) throws WebObjectsException {
    return getTriggers(null, deliveryMode, scheduleType, null);
  }

  /**
   * jspref
   * 
   * @jspdescription Gets triggers for a schedule.
   * 
   * @jspparam userID
   *          The user id to who schedules belong.
   * 
   * @jspparam deliveryMode
   *          Specifies the delivery mode for the schedule.
   * 
   * @jspparam scheduleType
   *          The schedule type; only logged.
   * 
   * @jspparam objectID
   *          objectID
   */
  public SimpleList getTriggers(String userID, int deliveryMode, int scheduleType, String objectID)
      throws WebObjectsException {
    SimpleList triggers = null;
    try {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger
            .entering(CLASSNAME, "getTriggers", new Object[] { String.valueOf(deliveryMode), String.valueOf(scheduleType) });
      }
      // The scheduleType argument is passed to the schedule source as its schedule type, whereas
      // the four-argument form only logs it.
      WebFolder webfol = getTriggers(userID, deliveryMode, objectID);
      // When no folder comes back the result stays null rather than an empty list.
      if (webfol != null) {
        triggers = new SimpleListImpl();
        for (int i = 0; i < webfol.size(); i++) {
          triggers.add(webfol.get(i));
        }
      }
    } finally {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.exiting(CLASSNAME, "getTriggers", triggers);
      }
    }
    return triggers;
  }

  /**
   * jspref
   * 
   * @jspdescription Gets triggers for a schedule.
   * 
   * @jspreturn The collection of triggers.
   */
  public WebFolder getTriggers() throws WebObjectsException {
    // Asks for triggers with no user, schedule type 0 and no object constraint.
    return getTriggers(null, 0, null);
  }

  /**
   * jspref
   * 
   * @jspdescription Gets triggers for a schedule.
   * 
   * @jspparam userID
   *          The user id to who schedules belong.
   * 
   * @jspparam scheduleType
   *          See the constants defined in EnumDSSXMLScheduleTypes.
   * 
   * @jspparam objectID
   *          objectID constraint to which the schedule is applied.
   * 
   * @jspreturn The collection of triggers.
   */
  public WebFolder getTriggers(String userID, int scheduleType, String objectID) throws WebObjectsException {
    WebFolder ret = null;
    try {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.entering(CLASSNAME, "getTriggers");
      }
      ret = factory.getScheduleSource().getTriggers(userID, scheduleType, objectID);
      return ret;
    } finally {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.exiting(CLASSNAME, "getTriggers", ret);
      }
    }
  }

  /**
   * jspref
   * 
   * @jspdescription Gets the collection of valid devices for a user.
   * 
   * @jspreturn A collection of WebSubscriptionDevice objects.
   */
  public SimpleList getDevices() throws WebObjectsException {
    return getDevicesByDeliveryMode(-1);
  }

  /**
   * jspref
   * 
   * @jspdescription Gets the collection of valid devices for a user.
   * 
   * @jspparam deliveryMode
   *          Not used; devices for all delivery modes are retrieved.
   * 
   * @jspreturn A collection of WebSubscriptionDevice objects.
   */
  public SimpleList getDevices(int deliveryMode) throws WebObjectsException {
    return getDevices();
  }

  /**
   * jspref
   * 
   * @jspdescription Gets the valid devices for the given delivery mode.
   * 
   * @jspparam begin
   *          Not used.
   * 
   * @jspparam deliveryMode
   *          Specifies the delivery mode for which the valid devices need to
   *          be retrieved.
   * 
   * @jspreturn A collection of WebSubscriptionDevice objects.
   */
  public SimpleList getDevices(int begin, int deliveryMode) throws WebObjectsException {
    return getDevicesByDeliveryMode(deliveryMode);
  }

  /**
   * jspref
   * 
   * @jspdescription Gets the valid devices for the given delivery mode.
   * 
   * @jspparam deliveryMode
   *          Specifies the delivery mode for which the valid devices need to
   *          be retrieved.
   * 
   * @jspreturn A collection of WebSubscriptionDevice objects.
   */
  public SimpleList getDevicesByDeliveryMode(int deliveryMode) throws WebObjectsException {
    SimpleList devicesByDeliveryMode = null;
    try {
      // Devices come from a cache keyed by the current server session; a cache failure is rethrown
      // as WebObjectsException.
      devicesByDeliveryMode = WebIServerSubscriptionDeviceCache.getInstance().get(factory.getIServerSession())
          .getDevicesByDeliveryMode(deliveryMode);
    } catch (CacheException e) {
      throw new WebObjectsException(e);
    }
    return devicesByDeliveryMode;
  }

  /**
   * jspref
   * 
   * @jspdescription Gets the valid subscriptions.
   * 
   * @jspreturn A collection of WebSubscription objects.
   */
  public SimpleList getSubscriptions() throws WebObjectsException {
    // No content and delivery mode -1; the filter built from -1 decides what that selects.
    return getSubscriptions(null, -1);
  }

  /**
   * jspref
   * 
   * @jspdescription Gets the valid subscriptions.
   * 
   * @jspparam webObject
   *          WebObject specifying the criteria for querying the subscription
   *          collection.
   * 
   * @jspreturn A collection of subscriptions.
   */

  public SimpleList getSubscriptions(WebObjectInfo webObject) throws WebObjectsException {
    return getSubscriptions(webObject, -1);
  }

  /**
   * jspref
   * 
   * @jspdescription Gets the valid subscriptions
   * 
   * @jspparam webObject
   *          WebObject specifying the criteria for querying the subscription
   *          collection.
   * 
   * @jspparam deliveryMode
   *          Specifies the delivery mode for which the subscriptions need to be
   *          retrieved.
   * 
   * @jspreturn A collection of WebSubscription objects.
   */
  public SimpleList getSubscriptions(WebObjectInfo webObject, int deliveryMode) throws WebObjectsException {
    return getSubscriptions(webObject, new WebSubscriptionsFilterImpl(deliveryMode));
  }

  /**
   * jspref
   * 
   * @jspdescription Gets the valid subscriptions
   * 
   * @jspparam webObject
   *          WebObject specifying the criteria for querying the subscription
   *          collection.
   * 
   * @jspparam subFilter
   *          A filter used to filter the subscriptions.
   * 
   * @jspreturn A collection of WebSubscription objects.
   */

  public SimpleList getSubscriptions(WebObjectInfo webObject, WebSubscriptionsFilter subFilter)
      throws WebObjectsException {

    SimpleList webOLSubscriptionList = null;
    try {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.entering(CLASSNAME, "getSubscriptions", new Object[] { webObject, subFilter });
      }
      WebSubscriptionsFilterImpl subFilterNew;
      if (subFilter == null) {
        subFilterNew = new WebSubscriptionsFilterImpl();
      } else {
        // Any non-null filter must be a WebSubscriptionsFilterImpl; another implementation of
        // WebSubscriptionsFilter fails here with a ClassCastException.
        subFilterNew = (WebSubscriptionsFilterImpl) subFilter;
      }
      // The caller's filter is cleared of internal state before the content is set, so a filter
      // object reused across calls does not carry over content from an earlier query.
      subFilterNew.clearInternal();

      subFilterNew.setContent(webObject);
      webOLSubscriptionList = WebIServerSubscriptionContentHelper.getSubscriptions(factory, subFilterNew, _blockBegin,
          _blockCount, _flags);
      // The list returned by the helper is sorted in place, using the sort field and order set on
      // this source, so later changes to those settings affect only later calls.
      webOLSubscriptionList = this.sortSubscriptions(webOLSubscriptionList);
      return webOLSubscriptionList;
    } finally {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.exiting(CLASSNAME, "getSubscriptions", webOLSubscriptionList);
      }
    }
  }

  /**
   * jspref
   * 
   * @jspdescription Gets subscriptions for a particular delivery mode.
   * 
   * @jspparam deliveryMode
   *          Specifies the delivery mode for which the subscriptions need to be
   *          retrieved.
   * 
   * @jspreturn A collection of WebSubscription objects.
   */
  public SimpleList getSubscriptionsByDeliveryMode(int deliveryMode) throws WebObjectsException {
    return getSubscriptions(null, deliveryMode);
  }

  /**
   * jspref
   * 
   * @jspdescription Sets the criteria used to order the collection of
   *                 subscriptions.
   * 
   * @jspparam sortField
   *          The attribute used to order the collection of subscriptions after
   *          it is retrieved with WebSubscriptionsSource.getSubscriptions().
   */
  public void setSortField(int sortField) {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, CLASSNAME, "setSortField", "Property value", new Object[] { String.valueOf(sortField) });
    }
    _sortField = sortField;
  }

  public int getSortField() {
    int result = _sortField;

    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, CLASSNAME, "getSortField", "Property value", String.valueOf(result));
    }
    return result;
  }

  public void setSortAscending(boolean val) {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, CLASSNAME, "setSortAscending", "Property value", new Object[] { String.valueOf(val) });
    }
    _sortAsc = val;
  }

  public boolean isSortAscending() {
    return _sortAsc;
  }

  /**
   * Sorts the given list in place by the current sort field and order.
   * 
   * @param subscriptionList
   * @return the same list, sorted
   */
  private SimpleList sortSubscriptions(SimpleList subscriptionList) {
    subscriptionList.sort(WebSubscriptionComparatorHelper.getComparator(_sortField, _sortAsc));
    return subscriptionList;
  }

  /**
   * Used to determine if the component is properly configured and the client
   * needs to know the status
   * 
   * @return 1 if the component is configured properly (also when the check
   *         fails), 2 if the NCSCS is not configured
   */
  public int getSubscriptionSetupStatus() {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, CLASSNAME, "getSubscriptionSetupStatus", "ENTRY");
    }
    // Starts as 1 (configured) and becomes 2 only when the check returns false; a
    // WebObjectsException from the check leaves it at 1, so a failed check is reported as
    // configured.
    int result = 1;
    try {
      if (!checkNCSCSConfigured()) {
        result = 2;
      }

    } catch (WebObjectsException e) {
      // on exception return component ok
    } finally {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.logp(Level.FINE, CLASSNAME, "getSubscriptionSetupStatus", "RETURN", String.valueOf(result));
      }
    }

    return result;
  }

  public WebSubscriptionContentFormat restoreFormatFromState(String state) throws WebObjectsException {
    WebIServerSubscriptionContentFormatImpl buffer = new WebIServerSubscriptionContentFormatImpl();
    buffer.restoreState(state);
    return buffer;
  }

  public WebSubscriptionComponent getObject(String id, int wsotype) throws WebObjectsException {
    WebSubscriptionComponent ret = null;
    ret = getObject(id, wsotype, false);
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, CLASSNAME, "getObject", "Property value", ret);
    }
    return ret;
  }

  public WebSubscriptionComponent getObject(String id, int wsotype, boolean reload) throws WebObjectsException {
    WebSubscriptionComponent ret = null;
    try {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.entering(CLASSNAME, "getObject", new Object[] { id, String.valueOf(wsotype), String.valueOf(reload) });
      }

      switch (wsotype) {
      case 15: {
        // devices are loaded through the object source with temporary flags
        int oldFlag = factory.getObjectSource().getFlags();
        // The object source's flags are set to 2 just for this load and then set back to the value
        // read before it, so other callers of the shared object source keep their own flags.
        factory.getObjectSource().setFlags(2);
        // Type 15 is loaded through the object source as type 9 and cast to
        // WebIServerSubscriptionDevice, so that source must return that class for the id.
        ret = (WebIServerSubscriptionDevice) factory.getObjectSource().getObject(id, 9, reload);
        factory.getObjectSource().setFlags(oldFlag);
        return ret;
      }
      case 18: {
        // Type 18 is loaded through the object source as type 51 and cast to
        // WebIServerSubscriptionTrigger.
        ret = (WebIServerSubscriptionTrigger) factory.getObjectSource().getObject(id, 51, reload);
        return ret;
      }
      case 1006: {
        // Addresses are built from the id alone; they are only filled in from the server when
        // reload is true.
        ret = new WebIServerSubscriptionAddressImpl(factory, id, wsotype);
        if (reload)
          ((WebIServerSubscriptionAddressImpl) ret).populate();
        return ret;
      }

      case 1018: {
        ret = new WebIServerSubscriptionImpl(factory, id, wsotype);

        if (reload) {

          // A subscription is only filled from the server when reload is true; otherwise it holds
          // just the id and type.
          WebIServerSubscriptionContentHelper.populateSubscription(factory, (WebIServerSubscriptionImpl) ret);
        }

        return ret;
      }

      default: {
        // Any type not listed above gets a generic component with no loading, so an unknown type
        // does not throw here.
        ret = new WebIServerSubscriptionComponentImpl(factory, id, wsotype);
        return ret;
      }
      }
    } finally {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.exiting(CLASSNAME, "getObject", ret);
      }
    }
  }

  public WebSubscriptionComponent getNewObject(int wsotype) throws WebObjectsException {
    switch (wsotype) {
    case 1006:
      return new WebIServerSubscriptionAddressImpl(factory);
    case 1018:
      return new WebIServerSubscriptionImpl(factory);
    default: {
      WebObjectsException e = new WebObjectsException("The object type specified is not supported");
      Log.logger.logp(Level.SEVERE, CLASSNAME, "getNewObject", "EXCEPTION", e);
      throw e;
    }
    }
  }

  public WebSubscriptionComponent restoreObject(String xml, int wsotype) throws WebObjectsException {
    WebSubscriptionComponent ret = null;
    try {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.entering(CLASSNAME, "restoreObject", new Object[] { xml, String.valueOf(wsotype) });
      }
      // A new, empty object of the requested type is built with a null id and no reload; its
      // contents then come only from the given XML.
      WebSubscriptionComponent object = getObject(null, wsotype, false);
      object.restoreState(xml);
      ret = object;
      return ret;
    } finally {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.exiting(CLASSNAME, "restoreObject", ret);
      }
    }
  }

  public WebSubscription restoreSubscriptionFromState(SAXSupport saxSupport, String localName, String namespaceURI,
      String qualifiedName, Attributes attrs) throws WebObjectsException {
    WebIServerSubscriptionImpl ret = null;
    try {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.entering(CLASSNAME, "restoreSubscriptionFromState", new Object[] { saxSupport, localName, namespaceURI,
            qualifiedName, attrs });
      }
      WebSubscription object = null;
      object = new WebIServerSubscriptionImpl(factory);
      object.restoreState(saxSupport, localName, namespaceURI, qualifiedName, attrs);
      ret = (WebIServerSubscriptionImpl) object;
    } finally {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.exiting(CLASSNAME, "restoreSubscriptionFromState", ret);
      }
    }
    return ret;
  }

  public WebSubscription getCopy(WebSubscription object) throws WebObjectsException {
    throw new UnsupportedOperationException("Not supported in the new Subscription implementation.");
  }

  public SimpleList getLocations(int begin, int limit) throws WebObjectsException {
    return getLocationsByDeliveryMode(limit);
  }

  public SimpleList getLocations(int deliveryMode) throws WebObjectsException {
    return getLocationsByDeliveryMode(-1);
  }

  public SimpleList getLocationsByDeliveryMode(int deliveryMode) throws WebObjectsException {
    return addLocations(getAddressesByDeliveryMode(deliveryMode), getDevicesByDeliveryMode(deliveryMode));
  }

  static SimpleList addLocations(SimpleList addresses, SimpleList devices) {
    // A SimpleListObj is used so the combined list can be sorted once at the end.
    SimpleList locations = new SimpleListObj(); // so we can sort it

    if (addresses != null) {
      for (Enumeration e = addresses.elements(); e.hasMoreElements();) {
        WebSubscriptionAddress a = (WebSubscriptionAddress) e.nextElement();
        // Duplicate addresses in the input are added only once; contains relies on the addresses'
        // equals.
        if (!locations.contains(a)) {
          locations.add(a);
        }
      }
    }
    if (devices != null) {

      for (Enumeration e = devices.elements(); e.hasMoreElements();) {
        WebSubscriptionDevice d = (WebSubscriptionDevice) e.nextElement();
        // A device is added only if it is not already present and its subtype is not 0; a subtype
        // 3 device is added only when no address in the list already points to it, so it does not
        // appear twice as both an address and a bare device.
        if (!locations.contains(d) && isFileOrPrintDevice(d) && (d.getSubtype() != 3 || !isAddressAvailableForDevice(d, addresses))) {
          locations.add(d);
        }
      }
    }
    // Addresses and devices are sorted together by the location comparator, so the output order
    // does not follow the input order.
    locations.sort(new WebSubscriptionComparatorHelper(true).new LocationComparator());

    return locations;
  }

  private static boolean isFileOrPrintDevice(WebSubscriptionDevice d) {
    // Subtype 0 is the only subtype treated as not a file or print device.
    return d.getSubtype() != 0;
  }

  static boolean isAddressAvailableForDevice(WebSubscriptionDevice device, SimpleList addressList) {
    boolean available = false;
    Enumeration details = addressList.elements();
    while (details.hasMoreElements()) {
      WebSubscriptionAddress detail = (WebSubscriptionAddress) details.nextElement();

      try {
        WebSubscriptionDevice detailDevice = detail.getDevice();
        // Matching uses equals on the device, so two device objects with the same identity count
        // as one only if their equals says so.
        if (detailDevice.equals(device)) {
          available = true;
          break;
        }
      } catch (Exception e) {
        // skip addresses whose device cannot be resolved
      }
    }

    return available;
  }

  public WebSubscriptionLocation getLocation(String locationID, int ncsObjectType, int resolveFlags) throws WebObjectsException {
    return getLocation(locationID);
  }

  WebSubscriptionLocation getLocation(String locationID) throws WebObjectsException {
    String addressID = WebSubscriptionHelper.getAddressID(locationID);
    String deviceID = WebSubscriptionHelper.getDeviceID(locationID);

    WebSubscriptionDevice device = null;

    // An empty or null device id skips the lookup, leaving device null.
    if (StringUtils.isNotEmpty(deviceID)) {
      device = getDevice(deviceID);
    }
    WebSubscriptionLocation rv = null;
    // A non-null address id wins over the device: the location is the address, with the device
    // attached when one was found.
    if (addressID != null) {
      WebIServerSubscriptionAddressImpl address = (WebIServerSubscriptionAddressImpl) getObject(addressID,
          1006, false);
      if (null != device)
        address.setDevice(device);
      rv = address;

    } else if (device != null && device.getSubtype() != 0) {
      rv = (WebSubscriptionLocation) device;

    } else if (device == null)
      throw new IllegalArgumentException("Could not find device for location key '" + locationID);
    else {
      throw new IllegalArgumentException("Location key (" + locationID
          + ") cannot correspond to an invalid device subtype'");
    }
    return rv;
  }

  public SimpleList getAvailableFormats(int deliveryMode, int subscriptionType) throws WebObjectsException {
    return WebIServerSubscriptionContentFormatsFactory.getInstance().getAvailableFormats(deliveryMode, subscriptionType);
  }

  public WebSubscriptionDevice getDevice(String deviceID) throws WebObjectsException {
    WebSubscriptionDevice result = null;

    try {
      result = WebIServerSubscriptionDeviceCache
          .getInstance()
          .get(factory.getIServerSession())
          .getDeviceByID(deviceID);
    } catch (CacheException e) {
      throw new WebObjectsException(e);
    }
    return result;

  }

  public SimpleList getNotificationAddresses(int begin, int deliveryMode) throws WebObjectsException {
    // Both arguments are ignored; notification addresses always use delivery mode 1.
    return getAddressesByDeliveryMode(1);
  }

  public SimpleList getNotificationDevices(int begin, int deliveryMode) throws WebObjectsException {
    // Both arguments are ignored; notification devices always use delivery mode 1.
    return getDevicesByDeliveryMode(1);
  }

  public void init(String projectID) {

  }

  public boolean isFeatureAvailable(final String feature) {
    return isFeatureAvailable(feature, null);
  }

  public boolean isFeatureAvailable(final String feature, final Object object) {
    boolean isAvailable = true;
    try {
      // Any status other than 1 makes every feature unavailable; the feature name and object do
      // not change the result.
      if (getSubscriptionSetupStatus() != 1)
        return false;
      return isAvailable;
    } catch (final Exception e) {
      // on exception the feature is reported as unavailable
      Log.logger.logp(Level.SEVERE, CLASSNAME, "isFeatureAvailable", "EXCEPTION", e);
      return false;
    }
  }

  public boolean isIServerNCSSource() {
    return true;
  }

  public WebSubscription getNewSubscription(WebReportInstance instance, int deliveryMode) throws WebObjectsException {
    // Type 1018 is the subscription type, so the cast matches what getNewObject builds for it.
    WebIServerSubscriptionImpl ret = (WebIServerSubscriptionImpl) getNewObject(1018);
    ret.setDeliveryMode(deliveryMode);
    ret.setContent(instance);
    return ret;
  }

  public WebSubscription getNewSubscription(CommonDocumentInstanceImpl instance, int deliveryMode)
      throws WebObjectsException {
    WebIServerSubscriptionImpl ret = (WebIServerSubscriptionImpl) getNewObject(1018);
    ret.setDeliveryMode(deliveryMode);
    ret.setContent(instance);
    return ret;
  }

  public SimpleList getAddressesByDeliveryMode(int deliveryMode) throws WebObjectsException {
    return getAddressesByDeliveryMode(deliveryMode, null);
  }

  public void setBlockBegin(int val) {
    _blockBegin = val;
  }

  public void setBlockCount(int val) {
    _blockCount = val;
  }

  public int getBlockBegin() {
    return _blockBegin;
  }

  public int getBlockCount() {
    return _blockCount;
  }

  public boolean checkNCSCSConfigured() throws WebObjectsException {
    try {
      // The cached value for the session must be a Boolean; a null or other value fails here
      // rather than returning false.
      return ((Boolean) NCSConfiguredCache.getInstance().get(factory.getIServerSession())).booleanValue();
    } catch (CacheException e) {
      throw new WebObjectsException(e);
    }

  }

  public SimpleList getAvailableFormats(WebResultSetInstance instance, int deliveryMode, int subscriptionType)
      throws WebObjectsException {
    return null;
  }

  public WebProjectSettings getProjectSettings(int subscriptionType, int deliveryMode) throws WebObjectsException {
    // settings come from the module configuration of the project reference
    WebProjectSettings ref = null;
    
    try {
      // The project reference comes from a cache keyed by the session; when it is null the method
      // returns null settings.
      WebProjectReference projectRef = (WebProjectReference) DSSettingsProjectReferenceCache
      .getInstance().get(factory.getIServerSession());
      if (projectRef != null){
        ref = projectRef.getConfigurationSettingsFromModule(subscriptionType, deliveryMode);
      }
    } catch (CacheException e) {
      throw new WebObjectsException(e);
    }
    return ref;
  }

  public int getSubscriptionCount(WebObjectInfo content, int filterFlags) throws WebObjectsException {
    int ret = 0;
    try {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.entering(CLASSNAME, "getSubscriptionCount", new Object[] { content, String.valueOf(filterFlags) });
      }
      // Counting uses a fresh filter built from the flags, not the block range, flags or sort
      // settings of this source.
      WebSubscriptionsFilterImpl filter = new WebSubscriptionsFilterImpl(filterFlags);
      filter.setContent(content);
      ret = WebIServerSubscriptionContentHelper.getSubscriptionsCount(factory, filter);
      return ret;
    } finally {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.exiting(CLASSNAME, "getSubscriptionCount", Integer.valueOf(ret));
      }
    }
  }

  public WebSubscriptionsFilter getNewSubscriptionsFilter() {
    return new WebSubscriptionsFilterImpl();
  }

  public WebSubscriptionRecipientList getNewRecipientList(int deliveryMode) throws WebObjectsException {
    return new WebSubscriptionRecipientListImpl(factory, deliveryMode);
  }

  public void addRecipientsToSubscription(WebSubscriptionRecipientList recipientList, String subscriptionID)

  throws WebObjectsException {
    // A null list is rejected before any XML is built.
    if (recipientList == null) {
      throw new IllegalArgumentException("The provided WebSubscriptionRecipientList cannot be null");
    }
    WebSubscriptionRecipientListImpl recipientListImpl = (WebSubscriptionRecipientListImpl) recipientList;
    WebXMLBuilder xml = new WebXMLBuilder();
    xml.addChild("subscription");
    xml.addAttribute("id", subscriptionID);
    // The request is one subscription element with the id attribute, followed by the body and
    // destinations from the list, then all open elements are closed before sending.
    recipientListImpl.buildBody(xml, false);
    recipientListImpl.buildDestinations(xml, false);
    xml.closeAll();
    try {
      // The XML is sent with the current session id; a server API failure is rethrown as
      // WebObjectsException.
      WebUtils.getSubscriptionServer().AddRecipients(factory.getIServerSession().getSessionID(), xml.toString());
    } catch (MSTRWebAPIException e) {
      throw new WebObjectsException(e);
    }
  }

  public int getFlags() {
    return _flags;
  }

  public void setFlags(int flags) {
    _flags = flags;
  }
  
  public boolean hasAnySubscription() {
    boolean hasSubscriptions = false;
    
    try {
      // Check the cache
      hasSubscriptions = ((Boolean) WebIServerSubscriptionExistenceCache.getInstance().get(factory.getIServerSession())).booleanValue();
    } catch (CacheException e) {
      hasSubscriptions = false;
      Log.logger.logp(Level.WARNING, CLASSNAME, "hasAnySubscription", e.getLocalizedMessage());
    }
    return hasSubscriptions;
  }

}
