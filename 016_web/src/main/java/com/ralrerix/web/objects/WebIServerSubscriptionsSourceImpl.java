/*
 * Serves subscription data for the server session held by a WebObjectsFactory: addresses, devices,
 * triggers, subscriptions, delivery locations and scheduled maintenance tasks. It pulls them from
 * content helpers, per-session singleton caches and the schedule and subscription servers, and
 * wraps cache and server API exceptions in WebObjectsException. Most overloads funnel into a few
 * core methods: getAddressesByDeliveryMode(int, WebUser), getDevicesByDeliveryMode,
 * getSubscriptions(WebObjectInfo, WebSubscriptionsFilter) and getObject(String, int, boolean).
 * Paging (block begin and count), flags and sort field and direction are mutable instance state,
 * so setters must be called before the query that should use them. Location listing merges
 * addresses with file or print devices and applies extra rules to subtype 3 devices.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.ObjectIdTypeAndProjectId;
import com.ralrerix.utils.SimpleListObj;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.cache.CacheException;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.objects.admin.users.WebUser;
import com.ralrerix.webapi.IDSSXMLScheduleServer;
import com.ralrerix.webapi.MSTRWebAPIException;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;

import org.xml.sax.Attributes;

class WebIServerSubscriptionsSourceImpl
  implements EnumWebSubscriptionObjectTypes, WebSubscriptionsSource, CommonSubscriptionsSource
{
  /**
   * Source of the server session and of the schedule and object sources used throughout; it is
   * package-private, so same-package code can reach it directly.
   */
  WebObjectsFactory factory;
  /**
   * Passed unchanged with _sortAsc to WebSubscriptionComparatorHelper.getComparator whenever
   * subscriptions are sorted; 256 is only the starting value.
   */
  private int _sortField = 256;

  /**
   * Ascending flag handed to the comparator helper; it starts false until setSortAscending is
   * called.
   */
  private boolean _sortAsc = false;
  /**
   * Paging start forwarded to the content helper on every subscription query.
   */
  private int _blockBegin;
  /**
   * Page size forwarded with _blockBegin; the constructor starts it at 0.
   */
  private int _blockCount;
  /**
   * Flags forwarded to the content helper with the paging values; the constructor sets 2.
   */
  private int _flags;
  private static final String CLASSNAME = "com.ralrerix.web.objects.WebIServerSubscriptionsSourceImpl";
  /**
   * Filled lazily from WebIServerSubscriptionTriggerDetailCache.getInstance() on first use by
   * getTriggersWithDetail or removeTriggerCache, and null until then.
   */
  private WebIServerSubscriptionTriggerDetailCache triggerCache;
  /**
   * Filled lazily by refreshDeviceCache; device lookups call getInstance() directly and do not
   * read this field.
   */
  private WebIServerSubscriptionDeviceCache deviceCache;

  /**
   * Starts with paging block 0/0 and flags 2; sort state keeps its field initializers.
   */
  WebIServerSubscriptionsSourceImpl(WebObjectsFactory objectsFactory)
  {
    this._blockBegin = 0;
    this._blockCount = 0;
    this._flags = 2;

    this.factory = objectsFactory;
  }

  public void removeSubscription(String subscriptionID)
    throws WebObjectsException
  {
    // Deletion goes through the content helper with this factory's session context; nothing is
    // cached here, so no local state needs clearing.
    WebIServerSubscriptionContentHelper.removeSubscription(this.factory, subscriptionID);
  }

  public SimpleList getAddresses()
    throws WebObjectsException
  {
    // Passes -1 as the delivery mode and no user; the two-argument overload then sends a null user
    // ID to the helper.
    return getAddressesByDeliveryMode(-1);
  }

  public SimpleList getAddresses(int deliveryMode)
    throws WebObjectsException
  {
    return getAddresses();
  }

  public SimpleList getAddresses(int category, int deliveryMode)
    throws WebObjectsException
  {
    // Only the delivery mode reaches the lookup; the category value is not used.
    return getAddressesByDeliveryMode(deliveryMode);
  }

  /**
   * Resolves the user to an ID (null when no user is given) and asks the content helper for
   * addresses in that delivery mode, with a false final flag. Entry and exit are logged at FINE
   * inside try/finally, so the exit log still runs if the helper throws, and then it reports null.
   */
  public SimpleList getAddressesByDeliveryMode(int deliveryMode, WebUser user)
    throws WebObjectsException
  {
    SimpleList addresses = null;
    try
    {
      if (Log.logger.isLoggable(Level.FINE))
      {
        Log.logger.entering("com.ralrerix.web.objects.WebIServerSubscriptionsSourceImpl", "getAddressesByDeliveryMode", new Object[] { String.valueOf(deliveryMode) });
      }
      // A null user yields a null ID rather than an exception.
      String userId = user != null ? user.getID() : null;
      addresses = WebIServerSubscriptionContentHelper.getAddresses(this.factory, userId, deliveryMode, false);
    }
    finally
    {
      if (Log.logger.isLoggable(Level.FINE))
      {
        Log.logger.exiting("com.ralrerix.web.objects.WebIServerSubscriptionsSourceImpl", "getAddressesByDeliveryMode", addresses);
      }
    }
    return addresses;
  }

  public SimpleList getTriggers(int subscriptionType)
    throws WebObjectsException
  {
    return getTriggers(subscriptionType, -1);
  }

  /**
   * contentLocale reaches only the entry log; the lookup itself uses subscription type alone, with
   * null ID and search string.
   */
  public SimpleList getTriggers(int subscriptionType, int contentLocale)
    throws WebObjectsException
  {
    return getTriggers(null, subscriptionType, contentLocale, null);
  }

  /**
   * Logs at FINE, then delegates to getSubscriptionTriggers, which flattens the schedule source's
   * trigger folder into a list.
   */
  public SimpleList getTriggers(String subscriptionID, int subscriptionType, int contentLocale, String searchStr)
    throws WebObjectsException
  {
    SimpleList triggers = null;
    try
    {
      if (Log.logger.isLoggable(Level.FINE))
      {
        Log.logger.entering("com.ralrerix.web.objects.WebIServerSubscriptionsSourceImpl", "getTriggers", new Object[] { String.valueOf(subscriptionType), String.valueOf(contentLocale) });
      }
      triggers = getSubscriptionTriggers(subscriptionID, subscriptionType, searchStr);
    }
    finally
    {
      if (Log.logger.isLoggable(Level.FINE))
      {
        Log.logger.exiting("com.ralrerix.web.objects.WebIServerSubscriptionsSourceImpl", "getTriggers", triggers);
      }
    }
    return triggers;
  }

  public boolean isUserAllowedToSubscribe(String userId, int contentType, String contentIdStr, String versionIdStr)
    throws WebObjectsException
  {
    return WebIServerSubscriptionContentHelper.isUserAllowedToSubscribe(this.factory, userId, contentType, contentIdStr, versionIdStr);
  }

  public WebFolder getTriggers()
    throws WebObjectsException
  {
    // Returns the raw WebFolder for all triggers: null subscription ID, type 0 and no search
    // string.
    return getTriggers(null, 0, null);
  }

  /**
   * Copies each folder entry in index order into a new list; a null folder yields an empty list,
   * never null.
   */
  public SimpleList getSubscriptionTriggers(String subscriptionID, int subscriptionType, String searchStr)
    throws WebObjectsException
  {
    WebFolder triggerFolder = getTriggers(subscriptionID, subscriptionType, searchStr);
    SimpleList triggers = new SimpleListObj();
    if (triggerFolder != null)
    {
      for (int i = 0; i < triggerFolder.size(); i++)
      {
        triggers.add(triggerFolder.get(i));
      }
    }
    return triggers;
  }

  /**
   * Asks the schedule server directly for the triggers of the given object IDs, using this
   * session's ID with fixed arguments 1 and true. A null or empty reply leaves the folder empty,
   * so the result is an empty list. Server API failures become WebObjectsException.
   */
  public SimpleList getSubscriptionTriggers(List<ObjectIdTypeAndProjectId> subscriptionObjectIds)
    throws WebObjectsException
  {
    try
    {
      String xmlString = WebUtils.getScheduleServer().GetTriggers(this.factory.getIServerSession().getSessionID(), 1, true, subscriptionObjectIds);

      WebFolderImpl folderImpl = new WebFolderImpl(this.factory);
      // Populating only on non-empty XML keeps the parser from seeing an empty document.
      if ((xmlString != null) && (xmlString.length() > 0))
      {
        folderImpl.populate(xmlString);
      }

      SimpleList triggerList = new SimpleListObj();
      for (int i = 0; i < folderImpl.size(); i++)
      {
        triggerList.add(folderImpl.get(i));
      }
      return triggerList;
    }
    catch (MSTRWebAPIException ex)
    {
      throw new WebObjectsException(ex);
    }
  }

  /**
   * Thin logged wrapper over the factory's schedule source; the folder is returned as given, which
   * may be null.
   */
  public WebFolder getTriggers(String subscriptionID, int subscriptionType, String searchStr)
    throws WebObjectsException
  {
    WebFolder folder = null;
    try
    {
      if (Log.logger.isLoggable(Level.FINE))
      {
        Log.logger.entering("com.ralrerix.web.objects.WebIServerSubscriptionsSourceImpl", "getTriggers");
      }
      folder = this.factory.getScheduleSource().getTriggers(subscriptionID, subscriptionType, searchStr);
    }
    finally
    {
      if (Log.logger.isLoggable(Level.FINE))
      {
        Log.logger.exiting("com.ralrerix.web.objects.WebIServerSubscriptionsSourceImpl", "getTriggers", folder);
      }
    }
    return folder;
  }

  /**
   * Same flattening as getSubscriptionTriggers but from the detailed folder; a null folder yields
   * an empty list.
   */
  public SimpleList getSubscriptionTriggersWithDetail(String subscriptionID, int subscriptionType, String searchStr)
    throws WebObjectsException
  {
    WebFolder folder = getTriggersWithDetail(subscriptionID, subscriptionType, searchStr);
    SimpleList triggers = new SimpleListObj();
    if (folder != null)
    {
      for (int i = 0; i < folder.size(); i++)
      {
        triggers.add(folder.get(i));
      }
    }
    return triggers;
  }

  /**
   * With no subscription ID and no search string, the folder comes from the per-session trigger
   * detail cache. Any other combination bypasses the cache through the static getFolder and
   * returns straight away, so the exit log then reports null. For example, ("", 2, null) reads the
   * cache, while ("", 2, "abc") queries fresh.
   */
  public WebFolder getTriggersWithDetail(String subscriptionID, int subscriptionType, String searchStr)
    throws WebObjectsException
  {
    WebFolder folder = null;
    try
    {
      if (Log.logger.isLoggable(Level.FINE))
      {
        Log.logger.entering("com.ralrerix.web.objects.WebIServerSubscriptionsSourceImpl", "getTriggersWithDetail");
      }
      if ((StringUtils.isEmpty(subscriptionID)) && (StringUtils.isEmpty(searchStr)))
      {
        // Lazily bind the singleton cache so later calls reuse the same reference.
        if (this.triggerCache == null)
        {
          this.triggerCache = WebIServerSubscriptionTriggerDetailCache.getInstance();
        }
        // The cache is keyed by the server session object, so each session sees its own entry.
        folder = (WebFolder)this.triggerCache.get(this.factory.getIServerSession());
      }
      else {
        return WebIServerSubscriptionTriggerDetailCache.getFolder(this.factory.getIServerSession(), subscriptionID, subscriptionType, searchStr);
      }
    }
    catch(CacheException ex) {
      throw new WebObjectsException(ex);
    }
    finally
    {
      if (Log.logger.isLoggable(Level.FINE))
      {
        Log.logger.exiting("com.ralrerix.web.objects.WebIServerSubscriptionsSourceImpl", "getTriggersWithDetail", folder);
      }
    }
    return folder;
  }

  public void removeTriggerCache()
    throws WebObjectsException
  {
    // Deletes this session's entry from the trigger detail cache. Cache failures are wrapped and
    // the exit log still runs through finally.
    try
    {
      if (Log.logger.isLoggable(Level.FINE))
        Log.logger.entering("com.ralrerix.web.objects.WebIServerSubscriptionsSourceImpl", "removeTriggerCache");
      // Same lazy binding as in getTriggersWithDetail, so removal works even if no detailed read
      // happened first.
      if (this.triggerCache == null)
      {
        this.triggerCache = WebIServerSubscriptionTriggerDetailCache.getInstance();
      }
      this.triggerCache.delete(this.factory.getIServerSession());
    }
    catch (CacheException ex) {
      throw new WebObjectsException(ex);
    }
    finally
    {
      if (Log.logger.isLoggable(Level.FINE))
        Log.logger.exiting("com.ralrerix.web.objects.WebIServerSubscriptionsSourceImpl", "removeTriggerCache");
    }
  }

  public void refreshDeviceCache()
    throws WebObjectsException
  {
    // Refreshes this session's entry in the device cache and wraps CacheException the same way as
    // the trigger cache methods.
    try
    {
      if (Log.logger.isLoggable(Level.FINE))
        Log.logger.entering("com.ralrerix.web.objects.WebIServerSubscriptionsSourceImpl", "refreshDeviceCache");
      if (this.deviceCache == null)
      {
        this.deviceCache = WebIServerSubscriptionDeviceCache.getInstance();
      }
      this.deviceCache.refresh(this.factory.getIServerSession());
    }
    catch (CacheException ex) {
      throw new WebObjectsException(ex);
    }
    finally
    {
      if (Log.logger.isLoggable(Level.FINE))
        Log.logger.exiting("com.ralrerix.web.objects.WebIServerSubscriptionsSourceImpl", "refreshDeviceCache");
    }
  }

  /**
   * Sends the ten pattern values positionally to the schedule server with the session ID and fixed
   * arguments 1 and true. A null or empty reply returns null instead of a trigger. Only the server
   * call is inside the try, so an exception from populate is not wrapped here.
   */
  public WebSubscriptionTrigger getTriggerByTimePattern(int minutesOfHours, int hoursOfDay, int daysOfWeek, int weeksOfMonth, int daysOfMonth, int monthsOfYear, int yearsOfEra, int erasOfEternity, int endHoursOfDay, int endMinutesOfHours)
    throws WebObjectsException
  {
    WebIServerSubscriptionTriggerImpl result = null;
    String scheduleXML = null;
    // The schedule server reference is obtained before the try; only the remote call itself is
    // guarded.
    IDSSXMLScheduleServer scheduleServer = WebUtils.getScheduleServer();
    try
    {
      scheduleXML = scheduleServer.GetTriggerByTimePattern(this.factory.getIServerSession().getSessionID(), 1, true, minutesOfHours, hoursOfDay, daysOfWeek, weeksOfMonth, daysOfMonth, monthsOfYear, yearsOfEra, erasOfEternity, endHoursOfDay, endMinutesOfHours);
    }
    catch (MSTRWebAPIException e)
    {
      throw new WebObjectsException(e);
    }
    if (StringUtils.isNotEmpty(scheduleXML))
    {
      result = new WebIServerSubscriptionTriggerImpl(this.factory);
      result.populate(scheduleXML);
    }
    return result;
  }

  /**
   * Preset pattern: all arguments are fixed except the caller's hour, which lands in the ninth
   * (endHoursOfDay) position.
   */
  public WebSubscriptionTrigger getTriggerByTimePatternDaily(int startHoursOfDay)
    throws WebObjectsException
  {
    return getTriggerByTimePattern(1, -2, -1, -100, 1, -2, -1, -100, startHoursOfDay, -3);
  }

  /**
   * Preset pattern with a fixed value of 62 in the seventh position; the caller's hour again fills
   * the ninth position.
   */
  public WebSubscriptionTrigger getTriggerByTimePatternWeekday(int startHoursOfDay)
    throws WebObjectsException
  {
    return getTriggerByTimePattern(1, -2, 1, -2, -1, -100, 62, -3, startHoursOfDay, -3);
  }

  /**
   * Same layout as the weekday preset, but the caller's daysOfWeek replaces the fixed seventh
   * argument.
   */
  public WebSubscriptionTrigger getTriggerByTimePatternWeekly(int daysOfWeek, int startHoursOfDay)
    throws WebObjectsException
  {
    return getTriggerByTimePattern(1, -2, 1, -2, -1, -100, daysOfWeek, -3, startHoursOfDay, -3);
  }

  /**
   * The caller's daysOfMonth goes in the fifth (daysOfMonth) position and the hour in the ninth;
   * the rest matches the daily preset.
   */
  public WebSubscriptionTrigger getTriggerByTimePatternMonthly(int daysOfMonth, int startHoursOfDay)
    throws WebObjectsException
  {
    return getTriggerByTimePattern(1, -2, -1, -100, daysOfMonth, -3, -1, -100, startHoursOfDay, -3);
  }

  public SimpleList getDevices()
    throws WebObjectsException
  {
    // -1 is the delivery mode passed for the unfiltered device list.
    return getDevicesByDeliveryMode(-1);
  }

  public SimpleList getDevices(int deliveryMode)
    throws WebObjectsException
  {
    return getDevices();
  }

  public SimpleList getDevices(int category, int deliveryMode)
    throws WebObjectsException
  {
    // As with getAddresses(int, int), only the delivery mode is used.
    return getDevicesByDeliveryMode(deliveryMode);
  }

  /**
   * Reads this session's device set from the singleton device cache and filters it by delivery
   * mode; CacheException is wrapped.
   */
  public SimpleList getDevicesByDeliveryMode(int deliveryMode)
    throws WebObjectsException
  {
    SimpleList devices = null;
    try
    {
      devices = WebIServerSubscriptionDeviceCache.getInstance().get(this.factory.getIServerSession()).getDevicesByDeliveryMode(deliveryMode);
    }
    catch (CacheException e)
    {
      throw new WebObjectsException(e);
    }
    return devices;
  }

  public SimpleList getSubscriptions()
    throws WebObjectsException
  {
    // No content and delivery mode -1, run through the same filter path as the other overloads.
    return getSubscriptions(null, -1);
  }

  public SimpleList getSubscriptions(WebObjectInfo content)
    throws WebObjectsException
  {
    return getSubscriptions(content, -1);
  }

  public SimpleList getSubscriptions(WebObjectInfo content, int deliveryMode)
    throws WebObjectsException
  {
    return getSubscriptions(content, new WebSubscriptionsFilterImpl(deliveryMode));
  }

  /**
   * A null filter is replaced by a fresh default. Otherwise it must be a
   * WebSubscriptionsFilterImpl, or the cast throws ClassCastException. The caller's filter is
   * changed in place: clearInternal runs and the content is set before the helper query, which
   * uses this instance's paging and flags. The list is then passed through sortSubscriptions using
   * the current sort field and direction.
   */
  public SimpleList getSubscriptions(WebObjectInfo content, WebSubscriptionsFilter filter)
    throws WebObjectsException
  {
    SimpleList subscriptions = null;
    try
    {
      if (Log.logger.isLoggable(Level.FINE))
      {
        Log.logger.entering("com.ralrerix.web.objects.WebIServerSubscriptionsSourceImpl", "getSubscriptions", new Object[] { content, filter });
      }
      WebSubscriptionsFilterImpl filterImpl = filter == null ? new WebSubscriptionsFilterImpl() : (WebSubscriptionsFilterImpl)filter;

      // clearInternal runs before setContent, so the content from this call is set after clearing,
      // and a reused filter keeps it afterward.
      filterImpl.clearInternal();
      filterImpl.setContent(content);
      SimpleList rawSubscriptions = WebIServerSubscriptionContentHelper.getSubscriptions(this.factory, filterImpl, this._blockBegin, this._blockCount, this._flags);

      subscriptions = sortSubscriptions(rawSubscriptions);

      return rawSubscriptions;
    }
    finally {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.exiting("com.ralrerix.web.objects.WebIServerSubscriptionsSourceImpl", "getSubscriptions", subscriptions);
      }
    }
  }

  public SimpleList getSubscriptionsByDeliveryMode(int deliveryMode)
    throws WebObjectsException
  {
    return getSubscriptions(null, deliveryMode);
  }

  /**
   * Builds a project filter from the given DSS project ID rather than from content, then queries
   * and sorts with the same paging, flags and sort state as getSubscriptions.
   */
  public SimpleList getSubscriptionsByDeliveryMode(int deliveryMode, String ProjectId)
    throws WebObjectsException
  {
    WebSubscriptionsFilterImpl filterImpl = new WebSubscriptionsFilterImpl(deliveryMode);

    WebProjectInstance projectInstanceImpl = new WebProjectInstanceImpl(this.factory);
    ((WebProjectInstanceImpl)projectInstanceImpl).setProjectDSSID(ProjectId);
    filterImpl.setProject(projectInstanceImpl);

    SimpleList rawSubscriptions = WebIServerSubscriptionContentHelper.getSubscriptions(this.factory, filterImpl, this._blockBegin, this._blockCount, this._flags);

    return sortSubscriptions(rawSubscriptions);
  }

  /**
   * Only affects sorting in later subscription queries; the list is not re-sorted when this
   * changes.
   */
  public void setSortField(int sortField)
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebIServerSubscriptionsSourceImpl", "setSortField", "Property value", new Object[] { String.valueOf(sortField) });
    }

    this._sortField = sortField;
  }

  /**
   * Logs the current value at FINE and returns it unchanged.
   */
  public int getSortField()
  {
    int spValue = 0;
    int temp = this._sortField;

    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebIServerSubscriptionsSourceImpl", "getSortField", "Property value", String.valueOf(temp));
    }

    return this._sortField;
  }

  /**
   * Like setSortField, takes effect at the next query.
   */
  public void setSortAscending(boolean ascending)
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebIServerSubscriptionsSourceImpl", "setSortAscending", "Property value", new Object[] { String.valueOf(ascending) });
    }

    this._sortAsc = ascending;
  }

  public boolean isSortAscending()
  {
    return this._sortAsc;
  }

  /**
   * Builds a comparator from the current field and direction and calls sort on the given list,
   * returning that same list object.
   */
  private SimpleList sortSubscriptions(SimpleList subscriptions) {
    Comparator comparator = WebSubscriptionComparatorHelper.getComparator(this._sortField, this._sortAsc);

    subscriptions.sort(comparator);
    return subscriptions;
  }

  /**
   * Returns 1 when the NCS check passes and 2 when it reports false. If the check throws
   * WebObjectsException, the exception is swallowed and 1 is returned. For example, a cache
   * failure still yields 1, while a cached false yields 2.
   */
  public int getSubscriptionSetupStatus()
  {
    int spValue = 1;
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebIServerSubscriptionsSourceImpl", "getSubscriptionSetupStatus", "ENTRY");
    }

    try
    {
      if (!checkNCSCSConfigured()) {
        spValue = 2;
      }
    }
    catch (WebObjectsException ignored)
    {
    }
    finally {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebIServerSubscriptionsSourceImpl", "getSubscriptionSetupStatus", "RETURN", String.valueOf(spValue));
      }

    }

    return spValue;
  }

  /**
   * Creates an empty format and fills it from the serialized state string; restoreState failures
   * propagate to the caller.
   */
  public WebSubscriptionContentFormat restoreFormatFromState(String state)
    throws WebObjectsException
  {
    WebSubscriptionContentFormat format = new WebIServerSubscriptionContentFormatImpl();
    ((WebIServerSubscriptionContentFormatImpl)format).restoreState(state);
    return format;
  }

  public WebSubscriptionComponent getObject(String ID, int objectType)
    throws WebObjectsException
  {
    // Always requests an unpopulated component.
    WebSubscriptionComponent spResult = null;

    spResult = getObject(ID, objectType, false);

    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebIServerSubscriptionsSourceImpl", "getObject", "Property value", spResult);
    }
    return spResult;
  }

  /**
   * Picks the construction route by object type. Types 1006 and 1018 build address and
   * subscription objects here and populate them only on request. Types 15 and 18 load through the
   * factory's object source as types 9 and 51, honouring populate, and are cast to device and
   * trigger interfaces. Any other type becomes a generic component, and populate is ignored.
   */
  public WebSubscriptionComponent getObject(String ID, int objectType, boolean populate)
    throws WebObjectsException
  {
    WebSubscriptionComponent result = null;
    try
    {
      if (Log.logger.isLoggable(Level.FINE))
      {
        Log.logger.entering("com.ralrerix.web.objects.WebIServerSubscriptionsSourceImpl", "getObject", new Object[] { ID, String.valueOf(objectType), String.valueOf(populate) });
      }

      switch (objectType)
      {
      case 1006:
        result = new WebIServerSubscriptionAddressImpl(this.factory, ID, objectType);
        if (populate)
        {
          ((WebIServerSubscriptionAddressImpl)result).populate();
        }
        break;
      case 1018:
        result = new WebIServerSubscriptionImpl(this.factory, ID, objectType);
        if (populate)
        {
          // Subscription population goes through the content helper rather than a populate method
          // on the object.
          WebIServerSubscriptionContentHelper.populateSubscription(this.factory, (WebIServerSubscriptionImpl)result);
        }
        break;
      case 15:
        // Devices are loaded through the object source with its flags temporarily set to 2
        int oldFlags = this.factory.getObjectSource().getFlags();
        this.factory.getObjectSource().setFlags(2);
        result = (WebIServerSubscriptionDevice)this.factory.getObjectSource().getObject(ID, 9, populate);

        // Puts the shared object source's original flags back after the device lookup, so other
        // users of that source keep their setting.
        this.factory.getObjectSource().setFlags(oldFlags);
        break;
      case 18:
        result = (WebIServerSubscriptionTrigger)this.factory.getObjectSource().getObject(ID, 51, populate);

        break;
      default:
        // Unknown types still return an object rather than throwing, unlike getNewObject.
        result = new WebIServerSubscriptionComponentImpl(this.factory, ID, objectType);
      }
    } finally {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.exiting("com.ralrerix.web.objects.WebIServerSubscriptionsSourceImpl", "getObject", result);
      }
    }

    return result;
  }

  /**
   * Only address (1006) and subscription (1018) types can be created new. Any other type is logged
   * at SEVERE and throws WebObjectsException.
   */
  public WebSubscriptionComponent getNewObject(int objectType)
    throws WebObjectsException
  {
    WebSubscriptionComponent spResult = null;

    switch (objectType)
    {
    case 1006:
      spResult = new WebIServerSubscriptionAddressImpl(this.factory);
      break;
    case 1018:
      spResult = new WebIServerSubscriptionImpl(this.factory);
      break;
    default:
      WebObjectsException anException = new WebObjectsException("The object type specified is not supported");
      Log.logger.logp(Level.SEVERE, "com.ralrerix.web.objects.WebIServerSubscriptionsSourceImpl", "getNewObject", "EXCEPTION", anException);
      throw anException;
    }

    return spResult;
  }

  /**
   * Same type rules as getNewObject(int); populate changes construction only for subscriptions,
   * where true selects the populating constructor.
   */
  public WebSubscriptionComponent getNewObject(int objectType, boolean populate)
    throws WebObjectsException
  {
    WebSubscriptionComponent spResult = null;

    switch (objectType)
    {
    case 1006:
      spResult = new WebIServerSubscriptionAddressImpl(this.factory);
      break;
    case 1018:
      if (populate)
        spResult = new WebIServerSubscriptionImpl(this.factory, populate);
      else {
        spResult = new WebIServerSubscriptionImpl(this.factory);
      }
      break;
    default:
      WebObjectsException anException = new WebObjectsException("The object type specified is not supported");
      Log.logger.logp(Level.SEVERE, "com.ralrerix.web.objects.WebIServerSubscriptionsSourceImpl", "getNewObject", "EXCEPTION", anException);
      throw anException;
    }

    return spResult;
  }

  /**
   * Builds an empty, unpopulated component for the type through getObject, with a null ID, then
   * restores its state from the string. For types 15 and 18 this goes through the object source
   * with a null ID.
   */
  public WebSubscriptionComponent restoreObject(String state, int objectType)
    throws WebObjectsException
  {
    WebSubscriptionComponent component = null;
    try
    {
      if (Log.logger.isLoggable(Level.FINE))
      {
        Log.logger.entering("com.ralrerix.web.objects.WebIServerSubscriptionsSourceImpl", "restoreObject", new Object[] { state, String.valueOf(objectType) });
      }

      component = getObject(null, objectType, false);
      component.restoreState(state);
    }
    finally
    {
      if (Log.logger.isLoggable(Level.FINE))
        Log.logger.exiting("com.ralrerix.web.objects.WebIServerSubscriptionsSourceImpl", "restoreObject", component);
    }
    return component;
  }

  /**
   * Always restores into a new WebIServerSubscriptionImpl from the parser's current element range.
   * result stays null in the exit log if restoreState throws.
   */
  public WebSubscription restoreSubscriptionFromState(SAXSupport xmlParser, String startName, String endName, String key, Attributes atts) throws WebObjectsException
  {
    WebIServerSubscriptionImpl result = null;
    try {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.entering("com.ralrerix.web.objects.WebIServerSubscriptionsSourceImpl", "restoreSubscriptionFromState", new Object[] { xmlParser, startName, endName, key, atts });
      }

      WebSubscription subscription = null;
      subscription = new WebIServerSubscriptionImpl(this.factory);
      subscription.restoreState(xmlParser, startName, endName, key, atts);
      result = (WebIServerSubscriptionImpl)subscription;
    } finally {
      if (Log.logger.isLoggable(Level.FINE))
      {
        Log.logger.exiting("com.ralrerix.web.objects.WebIServerSubscriptionsSourceImpl", "restoreSubscriptionFromState", result);
      }
    }
    return result;
  }

  /**
   * Copying is not provided here; every call throws UnsupportedOperationException.
   */
  public WebSubscription getCopy(WebSubscription subscription)
    throws WebObjectsException
  {
    throw new UnsupportedOperationException("Not supported in the new Subscription implementation.");
  }

  public SimpleList getLocations(int category, int deliveryMode)
    throws WebObjectsException
  {
    // Only the delivery mode is used; the category is not.
    return getLocationsByDeliveryMode(deliveryMode);
  }

  public SimpleList getLocations(int deliveryMode)
    throws WebObjectsException
  {
    return getLocationsByDeliveryMode(-1);
  }

  /**
   * Combines the addresses and devices for one delivery mode; the two lookups hit the content
   * helper and the device cache respectively.
   */
  public SimpleList getLocationsByDeliveryMode(int deliveryMode)
    throws WebObjectsException
  {
    SimpleList addresses = getAddressesByDeliveryMode(deliveryMode);
    SimpleList devices = getDevicesByDeliveryMode(deliveryMode);
    return addLocations(addresses, devices);
  }

  /**
   * Adds addresses first, skipping any already equal to one in the list, then devices that are not
   * yet present and whose subtype is non-zero. A subtype 3 device skips the first add when some
   * address points to it. It can still be added by the second check, which needs an address with a
   * non-empty value different from the device path and no address whose value equals that path.
   * For example, device D with path "p" and one address "q" for D is added, but adding another
   * address "p" for D keeps D out. Finally everything is sorted with the location comparator.
   */
  static SimpleList addLocations(SimpleList addresses, SimpleList devices)
  {
    SimpleList resultLocations = new SimpleListObj();
    if (addresses != null)
    {
      for (Enumeration en = addresses.elements(); en.hasMoreElements(); )
      {
        WebSubscriptionAddress address = (WebSubscriptionAddress)en.nextElement();

        if (!resultLocations.contains(address))
        {
          resultLocations.add(address);
        }
      }
    }
    if (devices != null)
    {
      for (Enumeration en = devices.elements(); en.hasMoreElements(); )
      {
        WebSubscriptionDevice device = (WebSubscriptionDevice)en.nextElement();

        if (!resultLocations.contains(device) && isFileOrPrintDevice(device))
        {
          // A subtype 3 device that already has an address is only added when
          // some address differs from its path and none matches it
          if (!((device.getSubtype() == 3) && (isAddressAvailableForDevice(device, addresses))))
          {
            resultLocations.add(device);
          }
          // For devices whose subtype is not 3, the unfixed-address check returns false at once,
          // so these devices are never added a second time here.
          if ((isAddressAvailableForDevice(device, addresses)) && (isFixedDevicewithUnfixAddress(device, addresses)))
          {
            if (!isFixedDevicewithFixedAddress(device, addresses))
            {
              resultLocations.add(device);
            }
          }
        }
      }
    }

    // LocationComparator is an inner class, so it needs an enclosing helper instance created with
    // true.
    Comparator comparator = new WebSubscriptionComparatorHelper(true).new LocationComparator();
    resultLocations.sort(comparator);
    return resultLocations;
  }

  /**
   * True on the first address that points to this device and holds a non-empty value different
   * from the device's path. The loop condition ends the scan at once unless the device subtype is
   * 3. Exceptions per address, such as a failed cast to WebIServerSubscriptionDeviceImpl, skip
   * that address.
   */
  private static boolean isFixedDevicewithUnfixAddress(WebSubscriptionDevice device, SimpleList addresses)
  {
    boolean result = false;
    for (Enumeration en = addresses.elements(); (device.getSubtype() == 3) && (en.hasMoreElements()); )
    {
      WebSubscriptionAddress address = (WebSubscriptionAddress)en.nextElement();
      try
      {
        if ((address.getDevice().equals(device)) && (!StringUtils.isEmpty(address.getValue())) && (!address.getValue().equals(((WebIServerSubscriptionDeviceImpl)device).getPath())))
        {
          return true;
        }
      }
      catch (Exception ignored)
      {
      }
    }
    return result;
  }

  /**
   * Mirror of the previous check: true when some address of this subtype 3 device has a value
   * equal to the device path. Per-address exceptions are ignored.
   */
  private static boolean isFixedDevicewithFixedAddress(WebSubscriptionDevice device, SimpleList addresses)
  {
    boolean result = false;
    for (Enumeration en = addresses.elements(); (device.getSubtype() == 3) && (en.hasMoreElements()); )
    {
      WebSubscriptionAddress address = (WebSubscriptionAddress)en.nextElement();
      try
      {
        if ((address.getDevice().equals(device)) && (address.getValue().equals(((WebIServerSubscriptionDeviceImpl)device).getPath())))
        {
          return true;
        }
      }
      catch (Exception ignored)
      {
      }
    }
    return result;
  }

  /**
   * Only subtype 0 is excluded; any other subtype counts.
   */
  private static boolean isFileOrPrintDevice(WebSubscriptionDevice device) {
    return device.getSubtype() != 0;
  }

  /**
   * Linear scan returning true at the first address whose device equals the given one. Addresses
   * that throw, for example with no device, are skipped.
   */
  static boolean isAddressAvailableForDevice(WebSubscriptionDevice device, SimpleList addresses) {
    boolean result = false;
    for (Enumeration en = addresses.elements(); en.hasMoreElements(); )
    {
      WebSubscriptionAddress address = (WebSubscriptionAddress)en.nextElement();
      try
      {
        if (address.getDevice().equals(device))
        {
          result = true;
          break;
        }
      }
      catch (Exception ignored)
      {
      }
    }
    return result;
  }

  public WebSubscriptionLocation getLocation(String locationID, int location2, int blockcount)
    throws WebObjectsException
  {
    // The two int arguments are not used; the lookup depends only on the key.
    return getLocation(locationID);
  }

  /**
   * Splits the key into address and device IDs with WebSubscriptionHelper. A non-null address ID
   * returns an unpopulated address, with the device attached when one was found. Without an
   * address, the key must name a device with a non-zero subtype, and that device is returned as
   * the location. For example, a key with only a subtype 0 device ID throws
   * IllegalArgumentException.
   */
  WebSubscriptionLocation getLocation(String locationKey)
    throws WebObjectsException
  {
    String addressId = WebSubscriptionHelper.getAddressID(locationKey);
    String deviceId = WebSubscriptionHelper.getDeviceID(locationKey);
    WebSubscriptionDevice device = null;
    // An empty or null device ID skips the cache lookup and leaves the device null.
    if (StringUtils.isNotEmpty(deviceId))
    {
      device = getDevice(deviceId);
    }

    if (addressId != null)
    {
      WebIServerSubscriptionAddressImpl address = (WebIServerSubscriptionAddressImpl)getObject(addressId, 1006, false);

      if (device != null)
      {
        address.setDevice(device);
      }

      return address;
    }
    // Missing device and subtype 0 are reported with different messages.
    if ((device == null) || (device.getSubtype() == 0))
    {
      if (device == null)
      {
        throw new IllegalArgumentException("Could not find device for location key '" + locationKey);
      }
      throw new IllegalArgumentException("Location key (" + locationKey + ") cannot correspond to an invalid device subtype'");
    }

    return (WebSubscriptionLocation)device;
  }

  public SimpleList getAvailableFormats(int formatsType, int eventType)
    throws WebObjectsException
  {
    // Uses the singleton formats factory; nothing here depends on this session.
    return WebIServerSubscriptionContentFormatsFactory.getInstance().getAvailableFormats(formatsType, eventType);
  }

  /**
   * Looks the device up by ID in this session's cached device set; CacheException is wrapped.
   */
  public WebSubscriptionDevice getDevice(String deviceID) throws WebObjectsException {
    WebSubscriptionDevice result = null;
    try {
      result = WebIServerSubscriptionDeviceCache.getInstance().get(this.factory.getIServerSession()).getDeviceByID(deviceID);
    }
    catch (CacheException e) {
      throw new WebObjectsException(e);
    }
    return result;
  }

  public SimpleList getNotificationAddresses(int category, int deliveryMode)
    throws WebObjectsException
  {
    // Both arguments are not used; delivery mode 1 is always requested.
    return getAddressesByDeliveryMode(1);
  }

  public SimpleList getNotificationDevices(int category, int deliveryMode)
    throws WebObjectsException
  {
    // As with notification addresses, delivery mode 1 is fixed whatever the arguments are.
    return getDevicesByDeliveryMode(1);
  }

  public void init(String baseExecUrl)
  {
  }

  public boolean isFeatureAvailable(String featureID)
  {
    return isFeatureAvailable(featureID, null);
  }

  /**
   * The location argument is not consulted. Returns true only when getSubscriptionSetupStatus
   * gives 1; any exception is logged at SEVERE and gives false.
   */
  public boolean isFeatureAvailable(String featureID, Object location)
  {
    try
    {
      int serverSetup = getSubscriptionSetupStatus();
      if (serverSetup != 1)
      {
        return false;
      }
    } catch (Exception ex) {
      Log.logger.logp(Level.SEVERE, "com.ralrerix.web.objects.WebIServerSubscriptionsSourceImpl", "isFeatureAvailable", "EXCEPTION", ex);

      return false;
    }

    return true;
  }

  public boolean isIServerNCSSource()
  {
    return true;
  }

  /**
   * Creates a subscription through getNewObject(1018), then sets delivery mode and report content,
   * in that order.
   */
  public WebSubscription getNewSubscription(WebReportInstance report, int deliveryMode)
    throws WebObjectsException
  {
    WebIServerSubscriptionImpl subscription = (WebIServerSubscriptionImpl)getNewObject(1018);

    subscription.setDeliveryMode(deliveryMode);
    subscription.setContent(report);
    return subscription;
  }

  /**
   * Same steps as the report overload, with a document as the content.
   */
  public WebSubscription getNewSubscription(CommonDocumentInstanceImpl document, int deliveryMode)
    throws WebObjectsException
  {
    WebIServerSubscriptionImpl subscription = (WebIServerSubscriptionImpl)getNewObject(1018);

    subscription.setDeliveryMode(deliveryMode);
    subscription.setContent(document);
    return subscription;
  }

  public SimpleList getAddressesByDeliveryMode(int deliveryMode)
    throws WebObjectsException
  {
    // Funnels the single-argument form into the user-aware method with no user.
    return getAddressesByDeliveryMode(deliveryMode, null);
  }

  /**
   * Stored for the next subscription query only; nothing is fetched here.
   */
  public void setBlockBegin(int blockBegin)
  {
    this._blockBegin = blockBegin;
  }

  public void setBlockCount(int blockCount)
  {
    this._blockCount = blockCount;
  }

  public int getBlockBegin()
  {
    return this._blockBegin;
  }

  public int getBlockCount()
  {
    return this._blockCount;
  }

  /**
   * Reads this session's Boolean from the NCS configured cache and unboxes it; CacheException is
   * wrapped.
   */
  public boolean checkNCSCSConfigured() throws WebObjectsException
  {
    try
    {
      return ((Boolean)NCSConfiguredCache.getInstance().get(this.factory.getIServerSession())).booleanValue();
    }
    catch (CacheException e)
    {
      throw new WebObjectsException(e);
    }
  }

  public SimpleList getAvailableFormats(WebResultSetInstance instance, int formatsType, int eventType) throws WebObjectsException
  {
    return null;
  }

  /**
   * Fetches the settings project reference cached for this session and asks it for module
   * configuration settings. Returns null when no reference is cached.
   */
  public WebProjectSettings getProjectSettings(int projectsType, int displayUnit)
    throws WebObjectsException
  {
    WebProjectSettings settings = null;
    try
    {
      WebProjectReference dsSettingsProjectReference = (WebProjectReference)DSSettingsProjectReferenceCache.getInstance().get(this.factory.getIServerSession());

      if (dsSettingsProjectReference != null)
      {
        settings = 
          dsSettingsProjectReference.getConfigurationSettingsFromModule(
          projectsType, 
          displayUnit);
      }
    }
    catch (CacheException e)
    {
      throw new WebObjectsException(e);
    }
    return settings;
  }

  /**
   * Builds a fresh filter from the delivery mode and content, so this source's paging and sort
   * state do not apply. If the helper throws, the exit log reports 0.
   */
  public int getSubscriptionCount(WebObjectInfo content, int deliveryMode) throws WebObjectsException
  {
    int subscriptionCount = 0;
    try {
      if (Log.logger.isLoggable(Level.FINE))
      {
        Log.logger.entering("com.ralrerix.web.objects.WebIServerSubscriptionsSourceImpl", "getSubscriptionCount", new Object[] { content, String.valueOf(deliveryMode) });
      }
      WebSubscriptionsFilterImpl filter = new WebSubscriptionsFilterImpl(deliveryMode);
      filter.setContent(content);

      subscriptionCount = WebIServerSubscriptionContentHelper.getSubscriptionsCount(this.factory, filter);
    }
    finally
    {
      if (Log.logger.isLoggable(Level.FINE))
        Log.logger.exiting("com.ralrerix.web.objects.WebIServerSubscriptionsSourceImpl", "getSubscriptionCount", Integer.valueOf(subscriptionCount));
    }
    return subscriptionCount;
  }

  /**
   * Default filter, the same kind getSubscriptions builds when given null.
   */
  public WebSubscriptionsFilter getNewSubscriptionsFilter()
  {
    return new WebSubscriptionsFilterImpl();
  }

  /**
   * The new list is tied to this factory and records the source object type it was made for.
   */
  public WebSubscriptionRecipientList getNewRecipientList(int sourceObjectType) throws WebObjectsException
  {
    return new WebSubscriptionRecipientListImpl(this.factory, sourceObjectType);
  }

  /**
   * Rejects a null list and requires a WebSubscriptionRecipientListImpl, or the cast fails. It
   * builds one subscription element carrying the ID attribute, adds the list's body and
   * destinations in that order, closes all open elements and sends the XML with this session's ID
   * to the subscription server.
   */
  public void addRecipientsToSubscription(WebSubscriptionRecipientList recipientList, String subscriptionId) throws WebObjectsException
  {
    if (recipientList == null) throw new IllegalArgumentException("The provided WebSubscriptionRecipientList cannot be null");

    WebSubscriptionRecipientListImpl recipientListImpl = (WebSubscriptionRecipientListImpl)recipientList;

    WebXMLBuilder builder = new WebXMLBuilder();
    builder.addChild("subscription");
    builder.addAttribute("id", subscriptionId);
    recipientListImpl.buildBody(builder, false);
    recipientListImpl.buildDestinations(builder, false);
    // closeAll must run before toString so the sent XML has every element closed.
    builder.closeAll();
    try {
      WebUtils.getSubscriptionServer().AddRecipients(this.factory.getIServerSession().getSessionID(), builder.toString());
    }
    catch (MSTRWebAPIException e) {
      throw new WebObjectsException(e);
    }
  }

  public int getFlags()
  {
    return this._flags;
  }

  /**
   * Forwarded to the content helper on later subscription queries.
   */
  public void setFlags(int flags)
  {
    this._flags = flags;
  }

  /**
   * Reads this session's cached Boolean. A CacheException is logged at WARNING and yields false
   * instead of propagating.
   */
  public boolean hasAnySubscription()
  {
    boolean r = false;
    try
    {
      r = ((Boolean)WebIServerSubscriptionExistenceCache.getInstance().get(this.factory.getIServerSession())).booleanValue();
    }
    catch (CacheException ex)
    {
      Log.logger.logp(Level.WARNING, "com.ralrerix.web.objects.WebIServerSubscriptionsSourceImpl", "hasAnySubscription", ex.getLocalizedMessage());
    }

    return r;
  }

  /**
   * Raw XML of scheduled admin tasks for the given user, date range, time zone and paging window,
   * using this session's ID; API failures are wrapped.
   */
  private String getScheduledMaintenancesXML(String assignedUserID, String startDate, String endDate, String timezoneID, int offset, int limit)
    throws WebObjectsException
  {
    IDSSXMLScheduleServer scheduleServer = WebUtils.getScheduleServer();
    String spResult = null;
    try {
      spResult = scheduleServer.getScheduledMaintenance(this.factory.getIServerSession().getSessionID(), assignedUserID, startDate, endDate, timezoneID, offset, limit);
    }
    catch (MSTRWebAPIException e)
    {
      throw new WebObjectsException(e);
    }
    return spResult;
  }

  /**
   * Always returns a non-null result; it is populated only when the server returns non-empty XML,
   * so an empty reply gives an empty collection.
   */
  public WebScheduledMaintenances getScheduledMaintenances(String assignedUserID, String startDate, String endDate, String timezoneID, int offset, int limit)
    throws WebObjectsException
  {
    WebScheduledMaintenances spResult = null;

    WebScheduledMaintenancesImpl scheduledMaintenances = new WebScheduledMaintenancesImpl(this.factory);
    spResult = scheduledMaintenances;
    String scheduledMaintenancesXML = getScheduledMaintenancesXML(assignedUserID, startDate, endDate, timezoneID, offset, limit);

    if ((scheduledMaintenancesXML != null) && (scheduledMaintenancesXML.length() > 0)) {
      scheduledMaintenances.populateUsingScheduledAdminTasksXML(scheduledMaintenancesXML);
    }
    return spResult;
  }

  public WebScheduledMaintenances getScheduledMaintenances() throws WebObjectsException
  {
    // All filters null, with fixed offset 2 and limit 24.
    return getScheduledMaintenances(null, null, null, null, 2, 24);
  }

  /**
   * Builds the maintenance task from trigger, project, repeat and parameters and saves it right
   * away; a failure in save propagates and nothing is returned.
   */
  public WebScheduledMaintenance createScheduledMaintenance(WebScheduleTrigger trigger, WebProject project, int repeat, ArrayList<ScheduledMaintenanceParameter> parameters)
    throws WebObjectsException
  {
    WebScheduledMaintenance spResult = null;
    spResult = new WebScheduledMaintenanceImpl(this.factory, trigger, project, repeat, parameters);
    spResult.save();
    return spResult;
  }
}
