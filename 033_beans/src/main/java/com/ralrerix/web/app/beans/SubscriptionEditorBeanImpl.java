/*
 * Keeps a subscription editor in step with a target report or document bean and a child
 * SubscriptionBean, and lets a pluggable type object in _type supply most behavior and lists.
 * doCollectData drives the work: it records the report view mode, calls initSubscriptionBean to
 * create or refresh the subscription content and delivery mode, and then hands data collection to
 * _type. Whether the target must be saved first (isSaveNeeded) and whether its page-by changed
 * (isPageByChanged) are computed once and cached in Boolean fields. The type code, trigger id,
 * reuse message, apply event id and subscriptions count survive requests through doFlatState.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.SimpleListObj;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.web.app.transforms.RWTransformHelper;
import com.ralrerix.web.beans.ObjectBean;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.SubscriptionBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.beans.WebEventHandler;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebMessage;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebSchedule;
import com.ralrerix.web.objects.WebScheduleTrigger;
import com.ralrerix.web.objects.WebSubscription;
import com.ralrerix.web.objects.WebSubscriptionContentReport;
import com.ralrerix.web.objects.WebSubscriptionDeliveryModeEmailProperties;
import com.ralrerix.web.objects.WebSubscriptionDeliveryModeFileProperties;
import com.ralrerix.web.objects.WebSubscriptionHelper;
import com.ralrerix.web.objects.WebSubscriptionRecipientList;
import com.ralrerix.web.objects.rw.RWGroupBys;
import com.ralrerix.web.objects.rw.RWInstance;

import java.util.ArrayList;

class SubscriptionEditorBeanImpl extends AbstractViewBeanParserBean implements SubscriptionEditorBean {
  private final static String CLASS_NAME = "com.ralrerix.web.app.beans.SubscriptionEditorBeanImpl";
  /**
   * Child subscription bean, looked up lazily by getSubscriptionBean; while no child is found it
   * stays null and the lookup is repeated on each call.
   */
  private SubscriptionBean _sb;
  /**
   * Set by initSubscriptionBean: true when the subscription or its content was missing and had to
   * be set up; getExpandUseSeparateSheets uses it to choose the type default over the content
   * format mode.
   */
  private boolean _isFirstTime;
  private boolean _ncUseDeliveryNotification = false;
  private String _contentName;
  /**
   * Type object behind most getters; the constructor sets a default, and setSubscriptionType,
   * including the restore in doFlatState, replaces it with a fresh instance.
   */
  private SubscriptionEditorBeanType _type;
  private int _subscriptionObjectViewType;
  private boolean _needsOverwrite = false;
  /**
   * Tri-state cache: null means not yet computed; once isSaveNeeded or isPageByChanged sets a
   * value, nothing in this class clears it.
   */
  private Boolean _needsSave;
  private Boolean _pageByChanged;
  /**
   * Only assigned here, so getXMLStatus always returns 3.
   */
  private int _status = 3;
  private int _applyEventId;
  private String _triggerId;
  /**
   * Stored and restored by doFlatState along with _applyEventId and _triggerId.
   */
  private String _reuseMsg;
  private String _mssgBeforeData;
  private WebSubscription subscription;
  private boolean _isMobile;
  private boolean _sameExists;
  /**
   * Schedule reported by hasMobileDuplicate, but only while _isMobile is true.
   */
  private WebSchedule _mobileDuplicate;

  SubscriptionEditorBeanImpl() {
    // Starting with a default type means _type is never null, even before setSubscriptionType is
    // called.
    _type = new SubscriptionEditorDefaultBean();
  }

  public boolean isEditor() {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, CLASS_NAME, "isEditor", "Property value", Boolean.valueOf(true));
    }

    return true;
  }

  // A subscription editor may be present but not enabled; the subscription
  // type decides whether it is enabled.
  public boolean isEnabled() {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "isEnabled");
    }

    // The leading true has no effect; the result is exactly what the type reports for this editor.
    boolean isEnabled = true && _type.isEnabled(this);

    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "isEnabled", String.valueOf(isEnabled));
    }

    return isEnabled;
  }

  public WebScheduleTrigger getScheduleTrigger() {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "getScheduleTrigger");
    }

    // Returns the trigger in the type's list whose ID equals _triggerId, or null when the list is
    // null, nothing matches, or _triggerId is null; for example, with triggers A and B and
    // _triggerId B it returns the second entry.
    WebScheduleTrigger trigger = null;

    // getTriggers is called again on each check and each iteration rather than being held in a
    // local variable.
    if ((_type.getTriggers() != null)) {
      for (int i = 0; i < _type.getTriggers().size(); i++) {
        WebScheduleTrigger temp = (WebScheduleTrigger) _type.getTriggers().item(i);

        if ((temp.getID().equals(_triggerId))) {
          trigger = temp;
          break;
        }
      }
    }

    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "getScheduleTrigger", trigger);
    }

    return trigger;
  }

  /**
   * Does nothing when no child SubscriptionBean exists; otherwise it may create the subscription
   * content, and it throws WebBeanException if the objects layer fails.
   */
  private void initSubscriptionBean() throws WebBeanException {

    if ((getSubscriptionBean() != null)) {
      subscription = getSubscriptionBean().getSubscription();

      // Read before _isFirstTime is reset; the value is cached after the first call, so later
      // calls return the same answer.
      boolean saveNeeded = isSaveNeeded();
      _isFirstTime = false;

      try {
        ObjectBean target = (ObjectBean) getTargetBean();

        // No subscription object in the SubscriptionBean or no content in it yet:
        // it needs to be initialized for this delivery mode.
        if ((subscription == null) || (subscription.getContent() == null)) {
          _isFirstTime = true;
          getSubscriptionBean().setDeliveryMode(getDeliveryMode());

          // The negations reduce to target != null && !saveNeeded: content is only created from a
          // target that exists and needs no save first.
          if ((!(!(target != null) || (!(!saveNeeded))))) {
            getSubscriptionBean().setContent(target);
            subscription = getSubscriptionBean().getSubscription();
            // initSubscription reads _contentName as it is stored now; doCollectData only assigns
            // it after this method returns, so the value comes from an earlier pass (null on the
            // first).
            initSubscription();
          }
        }

        // The target is propagated into the subscription only when it does not
        // have to be saved first.
        if (!saveNeeded) {
          // Take over any change in the target into an existing subscription.
          if (!(_isFirstTime)) {
            // On later passes the target is set as content again, so changes made to it since the
            // subscription was created carry over.
            getSubscriptionBean().setContent(target);
          }

          // Keep the view mode of the subscription content in line with the report.
          if ((target instanceof ReportBean)) {
            // When the target is a report, the content is cast to report content and given the
            // report's current view mode.
            ReportBean reportBean = (ReportBean) target;
            ((WebSubscriptionContentReport) subscription.getContent()).setViewMode(reportBean.getViewMode());
          }
        }
      } catch (WebObjectsException woe) {
        // Wrapped so callers only deal with WebBeanException; doCollectData turns it into an error
        // message.
        throw new WebBeanException(woe);
      }

    }
  }

  public void doCollectData() {
    super.doCollectData();

    // Closed or disabled editors collect nothing, so no subscription is created or refreshed for
    // them.
    if (isOpen() && isEnabled()) {
      try {
        ObjectBean target = (ObjectBean) getTargetBean();

        if (target instanceof ReportBean) {
          // The view mode is recorded before initialization and even when a save is needed, so
          // getSubscriptionObjectViewType is set for any report target.
          _subscriptionObjectViewType = ((ReportBean) target).getViewMode();
        }

        initSubscriptionBean();

        // Reduces to target != null && !isSaveNeeded(); the type collects its data only for a
        // target that can be subscribed to as it is.
        if (!(!(target != null) || (isSaveNeeded()))) {
          _contentName = target.getObjectName();
          _type.doCollectData(this);
        }
      } catch (WebObjectsException woe) {
        // Type code 1 shows the exception's own message and other types show descriptor 1692;
        // descriptor 456 is then appended after a space.
        String typeSubError = _type.getTypeCode() == 1 ? woe.getMessage() : getDescriptor(1692);
        typeSubError += " " + getDescriptor(456);
        _type.setErrorMessage(typeSubError);
        Log.logger.logp(Level.WARNING, CLASS_NAME, "doCollectData",
            "Could not retrieve information about subscription objects from the project.", woe);
      } catch (WebBeanException wbe) {
        String typeSubError = _type.getTypeCode() == 1 ? wbe.getMessage() : getDescriptor(1692);
        typeSubError += " " + getDescriptor(456);
        _type.setErrorMessage(typeSubError);
        Log.logger.logp(Level.WARNING, CLASS_NAME, "doCollectData", "Could not retrieve object information from the bean.", wbe);
      }

    }
  }

  public SubscriptionBean getSubscriptionBean() {
    if ((_sb == null)) {
      _sb = (SubscriptionBean) getChildByClass(SubscriptionBean.class);
    }

    return _sb;
  }

  // Maps the subscription type code to the delivery mode of the subscription.
  int getDeliveryMode() {
    // Worked example: type code 4 gives delivery mode 2 and code 9 gives 64; codes 2 and 3 and any
    // unknown code fall to the default 1. Every value returned here has a case in
    // getSubscriptionSaveEvent.
    switch (_type.getTypeCode()) {
    case 1:
      return 16;
    case 4:
      return 2;
    case 5:
      return 4;
    case 6:
      return 128;
    case 8:
      return 8192;
    case 9:
      return 64;
    default:
      return 1;
    }
  }

  /**
   * Precondition: subscription is non-null and its delivery mode object matches the type, since it
   * is cast to email or file properties below.
   */
  void initSubscription() throws WebBeanException {
    // Expiration is cleared for all types before the type-specific defaults are applied.
    subscription.getDeliveryMode().setExpiration("");

    // Types 2 and 3 both use email properties: subject, file and zip names come from _contentName,
    // data is included, and no link, inbox copy, compression or zip protection is set.
    if ((_type.getTypeCode() == 2) || (_type.getTypeCode() == 3)) {
      WebSubscriptionDeliveryModeEmailProperties deliveryProperties = (WebSubscriptionDeliveryModeEmailProperties) subscription.getDeliveryMode();
      deliveryProperties.setEmailSubject(_contentName);
      deliveryProperties.setFileName(_contentName);
      deliveryProperties.setZipFileName(_contentName);
      deliveryProperties.setCompression(false);
      deliveryProperties.setSendToInbox(false);
      deliveryProperties.setIncludeData(true);
      deliveryProperties.setIncludeLink(false);
      deliveryProperties.setZipFilePassword("");
      deliveryProperties.setProtectZipFile(false);

      // Only type 3 is also marked to send at once.
      if ((_type.getTypeCode() == 3)) {
        subscription.setSendNow(true);
      }
    } else {
      // Type 4 uses file properties with the same naming and zip defaults as email, without the
      // email-only fields.
      if (_type.getTypeCode() == 4) {
        WebSubscriptionDeliveryModeFileProperties deliveryProperties = (WebSubscriptionDeliveryModeFileProperties) subscription.getDeliveryMode();
        deliveryProperties.setFileName(_contentName);
        deliveryProperties.setZipFileName(_contentName);
        deliveryProperties.setZipFilePassword("");
        deliveryProperties.setCompression(false);
        deliveryProperties.setProtectZipFile(false);
      } else if ((_type.getTypeCode() == 1) || (_type.getTypeCode() == 6) || (_type.getTypeCode() == 9)) {
        WebSubscriptionRecipientList recipients = subscription.getRecipients();

        // For types 1, 6 and 9 the recipient list gets a single null entry when it is empty, so it
        // has one element; a list that already has entries is left as is.
        if ((recipients.size() == 0)) {
          recipients.add(null);
        }
      }
    }

    // Start with an empty custom message.
    subscription.setCustomMessage("");
  }

  public int getSubscriptionType() {
    return _type.getTypeCode();
  }

  /**
   * Returns null when reading the parent fails; that failure is logged at INFO only. The target is
   * cast to ObjectBean.
   */
  public String getTargetBeanParentID() {
    String parentID = null;

    try {
      parentID = ((ObjectBean) getTargetBean()).getParentID();
    } catch (WebBeanException wbe) {
      Log.logger.logp(Level.INFO, CLASS_NAME, "getTargetBeanParentID", wbe.getMessage(), wbe);
    }

    return parentID;
  }

  public void setSubscriptionType(int subType) {
    // A new type instance drops any error message, lists and count held by the old one.
    _type = SubscriptionEditorBeanType.newType(subType);

    // Children are invalidated so their state is rebuilt for the new type.
    invalidateChildrenState();

    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "setSubscriptionType");
    }
  }

  protected void doFlatState(FlatStateSerializer ss, int majorVersion, FlatStateTokenizer ts) {
    super.doFlatState(ss, majorVersion, ts);
    // A non-null serializer means saving; otherwise the tokenizer is read.
    boolean saving = (ss != null);

    if (saving) {
      ss.addInt(_type.getTypeCode());
      ss.addInt(_applyEventId);
      ss.addStr(_triggerId);
      ss.addStr(_reuseMsg);
      // The order of these five values must match the reads below, or restored fields get each
      // other's values.
      ss.addInt(_type.getSubscriptionsCount());
    } else {
      // setSubscriptionType must come first: it replaces _type, and the subscriptions count read
      // last is stored on that new instance, so restoring the count earlier would lose it.
      setSubscriptionType(ts.nextInt());
      setApplyEventId(ts.nextInt());
      setTriggerId(ts.nextStr());
      setReuseMsg(ts.nextStr());
      _type.setSubscriptionsCount(ts.nextInt());
    }
  }

  public int getXMLStatus() {
    return _status;
  }

  /**
   * Returns if custom message option is available.
   */
  public boolean getIsCustomMessageAvailable() {
    return _type.getIsCustomMessageAvailable();
  }

  public SimpleList getAddresses() {
    return _type.getAddresses();
  }

  public SimpleList getAvailableFormats() {
    return _type.getAvailableFormats();
  }

  public SimpleList getAvailableLocations() {
    return _type.getAvailableLocations();
  }

  /**
   * Returns valid devices list for this subscription type.
   * 
   * @return the list of valid devices
   */
  public SimpleList getDevices() {
    return _type.getDevices();
  }

  public SimpleList getSubscriptionTriggers() {
    return _type.getSubscriptionTriggers();
  }

  public String getSubject() {
    return _contentName;
  }

  /**
   * Get the subscription count of the user.
   */
  public int getSubscriptionsCount() {
    return _type.getSubscriptionsCount();
  }

  /**
   * Returns the same list as getTriggers.
   */
  public SimpleListObj getScheduleTriggers() {
    return _type.getTriggers();
  }

  public SimpleListObj getTriggers() {
    return _type.getTriggers();
  }

  public int getSubscriptionObjectViewType() {
    return _subscriptionObjectViewType;
  }

  /**
   * Also used by hasDuplicate when the editor is not mobile.
   */
  public boolean isOverwriteNeeded() {
    return _needsOverwrite;
  }

  public void setIsOverwriteNeeded(boolean overwriteNeeded) {
    _needsOverwrite = overwriteNeeded;
  }

  public String getTriggerId() {
    return _triggerId;
  }

  /**
   * Each of these setters also invalidates child state, so changing the trigger, reuse message or
   * apply event id causes children to rebuild.
   */
  public void setTriggerId(String id) {
    _triggerId = id;
    invalidateChildrenState();
  }

  public String reuseMsg() {
    return _reuseMsg;
  }

  public void setReuseMsg(String msg) {
    _reuseMsg = msg;
    invalidateChildrenState();
  }

  public int getApplyEventId() {
    return _applyEventId;
  }

  public void setApplyEventId(int id) {
    _applyEventId = id;
    invalidateChildrenState();
  }

  /**
   * Only stores the message; getEditorMessage returns it unchanged.
   */
  public void setEditorMessage(String message) {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "setEditorMessage", new Object[] { message });
    }

    _mssgBeforeData = message;

    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "setEditorMessage");
    }
  }

  public String getEditorMessage() {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "getEditorMessage");
    }

    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "getEditorMessage", _mssgBeforeData);
    }

    return _mssgBeforeData;
  }

  public boolean isSaveNeeded() {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "isSaveNeeded");
    }

    // Computed once per bean; later calls return the cached answer even if the target changes.
    if (_needsSave == null) {
      _needsSave = Boolean.FALSE;

      // Report targets need a save only when they lack the "is-subscribable-report" feature;
      // targets that are neither report nor document beans never need one.
      if ((getTargetBean() instanceof ReportBean)) {
        if (!(((ReportBean) getTargetBean()).isFeatureAvailable("is-subscribable-report")))
          _needsSave = Boolean.TRUE;
        // else - it is already initialized
      } else if ((getTargetBean() instanceof RWBean)) {
        RWBean rw = (RWBean) getTargetBean();

        try {
          WebMessage m = rw.getRWInstance().getMessage();

          // Triple negation reduces to !m.isPopulated(): the message is populated only when it is
          // not already.
          if (!(!(!m.isPopulated()))) {
            m.populate();
          }

          // Request type 10 needs a save without any further checks.
          if (m.getRequestType() == 10) {
            _needsSave = Boolean.TRUE;
          } else {
            RWInstance ins = rw.getRWInstance();

            // Pending changes on a dirty document are applied and its status polled, so this check
            // changes the document instance as a side effect.
            if (ins.isDirty()) {
              ins.getRWManipulator().applyChanges();
              ins.pollStatusOnly();
            }

            // The parent folder may be null, which the condition below allows for.
            WebFolder rwFolder = rw.getParentFolderBean("bean_name").getFolderObject();

            // Documents created from a template or kept in certain named folders
            // must be saved before they can be subscribed to
            if ((rw.getIsFromTemplate())
                || (!(rwFolder == null))
                && (!(!rwFolder.isNamedFolder(60))
                    || (rwFolder.isNamedFolder(90)) || (rwFolder
                    .isNamedFolder(93)))) {
              // Because && binds tighter than ||, the condition is: from a template, or the folder
              // is non-null and is named folder 60, 90 or 93.
              _needsSave = Boolean.TRUE;
            }
          }
        } catch (WebBeanException wbe) {
          // After a failure the cached value stays FALSE, since TRUE is only set as the last step
          // of each path, and it is not recomputed.
          Log.logger.logp(Level.WARNING, CLASS_NAME, "isSaveNeeded", "Error determining if the RWInstance is dirty.",
              wbe);
        } catch (WebObjectsException woe) {
          Log.logger.logp(Level.WARNING, CLASS_NAME, "isSaveNeeded",
              "Error determining the request type of the RWInstance", woe);
        }
      }
    }

    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "isSaveNeeded", _needsSave);
    }

    return _needsSave;
  }

  /**
   * Collects, in definition order, the target of each group-by that has a unit; entries without a
   * unit are skipped. On failure it logs and returns whatever was collected before the failure.
   */
  private ArrayList<WebObjectInfo> getPageByAttributeList(RWInstance ins) {
    ArrayList<WebObjectInfo> pageby = new ArrayList<WebObjectInfo>();

    try {
      RWGroupBys groupbys = ins.getDefinition().getGroupBys();

      for (int i = 0; i < groupbys.size(); i++) {
        // Double negation reduces to getUnit() != null.
        if (!(!(groupbys.get(i).getUnit() != null))) {
          pageby.add(groupbys.get(i).getUnit().getTarget());
        }
      }
    } catch (WebObjectsException woe) {
      Log.logger.logp(Level.WARNING, CLASS_NAME, "isPageByChanged",
          "Error while confirm if pageby has been changed or not", woe);
    }

    return pageby;
  }

  /**
   * Cached like isSaveNeeded; the comparison runs at most once per bean, and errors leave the
   * answer FALSE.
   */
  public boolean isPageByChanged() {
    if (_pageByChanged == null) {
      _pageByChanged = Boolean.FALSE;

      try {
        if (getTargetBean() instanceof RWBean) {
          RWInstance ins = ((RWBean) getTargetBean()).getRWInstance();
          // A fresh instance of the same definition is opened before the dirty check, so this
          // request happens even when the result ends up FALSE.
          RWInstance savedInstance = getWebObjectsFactory().getRWSource().getNewInstance(ins.getDefinition().getID(),
              2);
          String layoutID = ins.getCurrentLayoutKey();

          // if the current layout does not exist, the saved instance keeps its default layout
          if (savedInstance.getDefinition().findUnit(layoutID) != null) {
            savedInstance = savedInstance.getRWManipulator().setCurrentLayout(layoutID);
            savedInstance.pollStatus();
          }

          // Not dirty, so assume the page by has not changed.
          if (ins.isDirty()) {
            ArrayList<WebObjectInfo> currentPageByAttributes = getPageByAttributeList(ins);
            ArrayList<WebObjectInfo> savedPageByAttributes = getPageByAttributeList(savedInstance);

            // Lists of different length differ at once; otherwise IDs are compared position by
            // position, so order matters: current Region, Year against saved Year, Region gives
            // TRUE at the first position.
            if (currentPageByAttributes.size() != savedPageByAttributes.size()) {
              _pageByChanged = Boolean.TRUE;
            } else {
              for (int i = 0; i < currentPageByAttributes.size(); i++) {
                if (!(currentPageByAttributes.get(i).getID().equals(savedPageByAttributes.get(i).getID()))) {
                  _pageByChanged = Boolean.TRUE;
                  break;
                }
              }
            }
          }
        }
      } catch (WebBeanException wbe) {
        Log.logger.logp(Level.WARNING, CLASS_NAME, "isPageByChanged",
            "Error while confirm if pageby has been changed or not", wbe);
      } catch (WebObjectsException woe) {
        Log.logger.logp(Level.WARNING, CLASS_NAME, "isPageByChanged",
            "Error while confirm if pageby has been changed or not", woe);
      }
    }

    return _pageByChanged;
  }

  public String getErrorMessage() {
    String msg = null;

    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "getErrorMessage");
    }

    msg = _type.getErrorMessage();

    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "getErrorMessage", msg);
    }

    return msg;
  }

  public SimpleList getNotificationAddresses() {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "getNotificationAddresses");
    }

    SimpleList addresses = _type.getNotificationAddresses();

    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "getNotificationAddresses", addresses);
    }

    return addresses;
  }

  public SimpleList getNotificationDevices() {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "getNotificationDevices");
    }

    SimpleList devices = _type.getNotificationDevices();

    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "getNotificationDevices", devices);
    }

    return devices;
  }

  public boolean getUseDeliveryNotification() {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "getUseDeliveryNotification");
    }

    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "getUseDeliveryNotification", _ncUseDeliveryNotification ? Boolean.TRUE
          : Boolean.FALSE);
    }

    return _ncUseDeliveryNotification;
  }

  public boolean getIsDeliveryNotificationAvailable() {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "getIsDeliveryNotificationAvailable");
    }

    boolean isAvailable = _type.getIsDeliveryNotificationAvailable();

    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "getIsDeliveryNotificationAvailable", isAvailable ? Boolean.TRUE : Boolean.FALSE);
    }

    return isAvailable;
  }

  public boolean getIsExpandPageByAvailable(SubscriptionEditorBean sb) {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "getIsExpandPageByAvailable");
    }

    boolean isAvailable = _type.getIsExpandPageByAvailable(this);

    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "getIsExpandPageByAvailable", isAvailable ? Boolean.TRUE : Boolean.FALSE);
    }

    return isAvailable;
  }

  public int getExpandPageBy(SubscriptionEditorBean sb) {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "getExpandPageBy");
    }

    // The encoding is inverted: 0 means the content format mode allows expanding page-by and 1
    // means it does not, whatever the variable name suggests.
    int isAvailable = WebSubscriptionHelper.isExpandPageByEnabled(getSubscriptionContentFormatMode()) ? 0 : 1;

    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "getExpandPageBy", String.valueOf(isAvailable));
    }

    return isAvailable;
  }

  public int getExpandUseSeparateSheets(SubscriptionEditorBean sb) {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "getExpandUseSeparateSheets");
    }

    int isAvailable = 0;
    // A newly created subscription takes the type's default; an existing one derives the value
    // from its content format mode, again 0 for enabled and 1 otherwise.
    if (this._isFirstTime) {
      isAvailable = _type.getExpandUseSeparateSheets(this);
    } else {
      isAvailable = WebSubscriptionHelper.isExpandUseSeparateSheetsEnabled(getSubscriptionContentFormatMode()) ? 0 : 1;
    }

    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "getExpandUseSeparateSheets", String.valueOf(isAvailable));
    }

    return isAvailable;
  }

  /**
   * Returns 1 when there is no subscription or content, or when reading the format mode fails;
   * that exception is swallowed.
   */
  private int getSubscriptionContentFormatMode() {
    int formatMode = 1;

    try {
      if (this.subscription != null) {
        if (this.subscription.getContent() != null)
          formatMode = this.subscription.getContent().getFormatMode();
      }
    } catch (WebObjectsException woe) {
    }
    return formatMode;
  }

  /**
   * Gets the file name for the delivery from the subscription type.
   */
  public String getFileName() {
    return _type.getFileName();
  }

  protected WebEventHandler newDefaultEventHandler() {
    return new SubscriptionEditorEventHandler();
  }

  public boolean isMobile() {
    return _isMobile;
  }

  public void setMobile(boolean isMobile) {
    _isMobile = isMobile;
  }

  /**
   * Mobile editors report _sameExists, set through setHasDuplicate; others report the overwrite
   * flag.
   */
  public boolean hasDuplicate() {
    if (_isMobile) {
      return _sameExists;
    }
    return _needsOverwrite;
  }

  public void setHasDuplicate(boolean isSame) {
    _sameExists = isSame;
  }

  /**
   * A stored schedule is ignored when the editor is not mobile.
   */
  public boolean hasMobileDuplicate() {
    if (_isMobile) {
      return _mobileDuplicate != null;
    }
    return false;
  }

  public void setMobileDuplicate(WebSchedule sched) {
    _mobileDuplicate = sched;
  }

  public WebSchedule getMobileDuplicate() {
    return _mobileDuplicate;
  }

  public boolean getExpandLayouts() {

    boolean isExpandLayoutEnabled = false;

    WebComponent target = getTargetBean();

    if (target instanceof RWBean) {

      // Only document targets are checked; report and other targets always give false.
      String rwProperty = RWTransformHelper.getRWPropertyValue((RWBean) target, "RWDocumentProperties", "ExportRange");

      if (StringUtils.isNotEmpty(rwProperty)) {
        // Expanding layouts is on only when ExportRange is exactly "0"; for example "1" or an
        // empty value gives false.
        if (rwProperty.equals(String.valueOf(0))) {
          isExpandLayoutEnabled = true;
        }
      }

    }

    return isExpandLayoutEnabled;

  }

  public boolean isExpandLayoutsAvailable() {

    boolean isExpandLayoutAvailable = false;

    WebComponent target = getTargetBean();

    // Both features must be present on a document target; either alone gives false.
    if (target instanceof RWBean) {
      if ((target.isFeatureAvailable("nc-show-export-options"))
          && (target.isFeatureAvailable("is-multi-layout-doc"))) {
        isExpandLayoutAvailable = true;
      }
    }

    return isExpandLayoutAvailable;

  }
  
  public boolean isNonSchedulable() {
      return _type.isNonSchedulable();
  }
  
  public boolean isUserAllowedToSubscribe() {
      return _type.isUserAllowedToSubscribe();
  }
  
  /**
   * Retrieves the result filter mode for this subscription bean.
   *
   * @return An integer value representing the result filter mode.
   */
  public int getResultFilterMode() {
      // Always 5, whatever the subscription type or target.
      return 5;
  }

  // Returns the save event of the subscription bean for the given delivery mode.
  WebEvent getSubscriptionSaveEvent(int deliveryMode) {
    // Returns null, without checking the mode, when there is no child subscription bean.
    WebEvent subSaveEvent = null;

    // Worked example: type code 4 gives delivery mode 2 through getDeliveryMode, which selects
    // event 256010 here; mode 4096 has an event but is never produced by getDeliveryMode.
    if (getSubscriptionBean() != null) {
      switch (deliveryMode) {
      case 1:
        subSaveEvent = getSubscriptionBean().getWebEvent(256001);
        break;
      case 2:
        subSaveEvent = getSubscriptionBean().getWebEvent(256010);
        break;
      case 4:
        subSaveEvent = getSubscriptionBean().getWebEvent(256011);
        break;
      case 16:
        subSaveEvent = getSubscriptionBean().getWebEvent(256017);
        break;
      case 64:
        subSaveEvent = getSubscriptionBean().getWebEvent(256092);
        break;
      case 128:
        subSaveEvent = getSubscriptionBean().getWebEvent(256019);
        break;
      case 4096:
        subSaveEvent = getSubscriptionBean().getWebEvent(256021);
        break;
      case 8192:
        subSaveEvent = getSubscriptionBean().getWebEvent(256024);
        break;
      default:
        // A mode with no case, for example 32, is rejected rather than returning null.
        throw new IllegalArgumentException("Invalid delivery mode set : " + deliveryMode);
      }
    }

    return subSaveEvent;
  }
}
