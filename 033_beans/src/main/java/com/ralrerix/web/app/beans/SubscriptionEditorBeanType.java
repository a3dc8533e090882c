package com.ralrerix.web.app.beans;

import com.ralrerix.utils.EnumTriStateIndicator;
import com.ralrerix.utils.SimpleListObj;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.transforms.RWTransformHelper;
import com.ralrerix.web.app.transforms.ReportTransformHelper;
import com.ralrerix.web.app.utils.PrintBeanHelper;
import com.ralrerix.web.beans.DocumentBean;
import com.ralrerix.web.beans.ObjectBean;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.SubscriptionBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.WebSubscriptionsSource;
import com.ralrerix.web.preferences.Preferences;

/**
 * SubscriptionEditorBeanType base class uses the Type-Object
 * pattern to encapsulate fields required by the UISubscriptionEditor bound to the subscription editor
 * based on a given subscription type.
 * Descendents override type-specific functionality of this bean and present it in the simplest manner to the JSPs.
 * By default, it doesn't care about the type, and will call the default implementation regardless.
 */
abstract class SubscriptionEditorBeanType {
    public static final String PROPERTYSET_EXPORT_PROPERTIES = "ExportProperties";
    public static final String PROPERTYSET_EXPORT_ADVANCED_PROPERTIES = "ExportAdvancedProperties";
    public static final String PROPERTY_EXPAND_ALL_PAGES = "ExpandAllPages";
    public static final String PROPERTY_EXPAND_USE_SEPARATE_SHEETS = "UseSeparateSheets";

    private static final String CLASS_NAME = "com.ralrerix.web.app.beans.SubscriptionEditorBeanType";
    
    private String _fileName;
    private boolean _ncIsDeliveryNotificationAvailable = false;
   
    private SimpleList _ncAvialableLocations;
    private SimpleList _ncNotificationAddresses;
    private SimpleList _ncNotificationDevices;
    private SimpleListObj _triggers;
    private SimpleList _ncTriggers;
    private SimpleList _ncAddresses;
    private SimpleList _ncDevices;
    private SimpleList _ncAvailableFormats;
    private int _subscriptionsCount = 0;
    private String _errorMessage;
    private boolean _isCustomMessageAvailable = false;
    
    private static final int UNINITIALIZED_EXPAND_PAGE_BY_VALUE = -99;
    private int _expandPageBy = UNINITIALIZED_EXPAND_PAGE_BY_VALUE;
	private int _expandUseSeparateSheets = UNINITIALIZED_EXPAND_PAGE_BY_VALUE;
    private EnumTriStateIndicator _isExpandPageByAvailable = EnumTriStateIndicator.MAYBE;
	
	private boolean _nonSchedulable = false;
	private boolean _isAllowSubscribe = true;

	/**
     * Factory method
     * @param typeCode Creates an instance of SubscriptionEditorTypeBean class, based on the subscription type code.
     * @return Instance of SubscriptionEditorTypeBean class; the default type for unknown codes.
     */
    static SubscriptionEditorBeanType		newType(int typeCode) {
		// Each code from 2 to 9 maps to its own subclass; any other code, including 1 and
		// negatives, falls back to the default bean, so a new type needs a case here as well as a
		// getTypeCode override.
		SubscriptionEditorBeanType type;
		switch (typeCode) {
		case 2:
			type = new SubscriptionEditorNCBean();
			break;
		case 3:
			type = new SubscriptionEditorNCSendNowBean();
			break;
		case 4:
			type = new SubscriptionEditorNCFileBean();
			break;
		case 5:
			type = new SubscriptionEditorNCPrintBean();
			break;
		case 6:
			type = new SubscriptionEditorMobileBean();
			break;
		case 7:
			type = new SubscriptionEditorPersonalViewBean();
			break;
		case 8:
			type = new SubscriptionEditorNCFTPBean();
			break;
		case 9:
			type = new SubscriptionEditorNCCacheBean();
			break;
		default:
			type = new SubscriptionEditorDefaultBean();
		}
		return type;
	}

    /**
     * Abstract declaration of the subscription type.
     * Abstract method used within the subscription type factory to determine the subscription class
     * @see com.ralrerix.web.app.beans.SubscriptionEditorBeanType.newType
     * @return Type code
     */
    abstract int getTypeCode();

    /**
     * Responsible for calling subscription type specific data collection.
     * The parent is responsible for calling the parent type data collection.
     * It is expected that the subscription type shall override this method and call its super.
     * @param bean Backward reference to the subscription bean.
     * @throws com.ralrerix.web.objects.WebObjectsException
     * @throws com.ralrerix.web.beans.WebBeanException
     */
    protected  void doCollectData(SubscriptionEditorBean bean)  throws WebObjectsException, WebBeanException{
    	
    	if(Log.logger.isLoggable(Level.FINE))
    	Log.logger.entering(CLASS_NAME, "doCollectData");
    	
        // A null target skips all collection, leaving triggers, addresses, devices and counts null
        // or zero, and subscribing allowed, as initialized.
        ObjectBean obj = (ObjectBean) bean.getTargetBean();
        if (obj != null) {
            WebObjectsFactory factory = obj.getSessionInfo().getFactory();
            WebSubscriptionsSource subSrc = factory.getSubscriptionsSource();
            if (subSrc != null) {
                setIsCustomMessageAvailable(subSrc.isFeatureAvailable("subscription-cust-msg"));
                WebComponent target = bean.getTargetBean();
                // Type 55 stays as the type when the target is neither a report nor an RW
                // document, and the object ID is then an empty string.
                int objectType = 55;
                String objectID = "";
                if (target instanceof ReportBean) {
                    objectType = 3;
                    objectID = ((ReportBean) target).getObjectID();
                }
                else if (target instanceof RWBean) {
                    objectType = 14081;
                    objectID = ((RWBean) target).getObjectID();
                }
                // RW documents (14081) are passed to the subscriptions source as type 55
                setAllowSubscribe(subSrc.isUserAllowedToSubscribe(objectID,
                        objectType == 14081 ? 55 : objectType,
                        null,
                        factory.getIServerSession().getProjectID()));

                // This lookup runs first because the non-schedulable flag decides whether
                // triggers, addresses, devices and the count are loaded at all.
                WebFolder triggersCheck = subSrc.getTriggers(objectID,
                        objectType == 14081 ? 55 : objectType,
                        factory.getIServerSession().getProjectID());
                // When the object is non-schedulable none of the lists are set, so callers must
                // read isNonSchedulable before using them.
                if(!triggersCheck.isNonSchedulable()){
                    setSubscriptionTriggers(subSrc.getSubscriptionTriggers(objectID,
                            objectType == 14081 ? 55 : objectType,
                            factory.getIServerSession().getProjectID()));

                    SubscriptionBean sb = bean.getSubscriptionBean();
                    if (sb != null) {
                        setAddresses(sb.getAvailableAddresses());
                        setDevices(sb.getAvailableDevices());
                    }
                    // The count is only fetched when the editor has just opened; later passes keep
                    // the value from that first collection.
                    if (bean.hasJustOpened()) {
                        setSubscriptionsCount(subSrc.getSubscriptionCount(obj.getObjectInfo(), 1));
                    }
                }
                else
                    setSubscriptionNonSchedulable(triggersCheck.isNonSchedulable());
            }
        }
    	
    	if(Log.logger.isLoggable(Level.FINE))
    	Log.logger.exiting(CLASS_NAME, "doCollectData");
    }

    
   
	/**
     * Override the isEnabled, so we could deal with stuff like report execution errors and messages.
     * This is the fist place where most of the power shall go. If some exception occurs, we can
     * always prevent the subscription from being enabled.
     * 
     * When an error is found, an error message is assigned, which can be read through getErrorMessage.
     * If an error message is already set, the subscription is reported as enabled without further checks.
     *  
     * @param bean The source SubscriptionEditorBean
     * @return boolean Value if the subscription is enabled.
     */
    protected boolean  isEnabled(SubscriptionEditorBean bean){
		boolean returnValue = true;
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "isEnabled");
		
		// A message already set from an earlier call short-circuits every check, so the method
		// returns true even though an error is pending.
		if (_errorMessage == null || _errorMessage.length() == 0) {
			try {
				if (bean.getTargetBean() instanceof ReportBean) {
					// For reports, an archived message disables the subscription; no error message
					// is set on this path.
					returnValue = !((ReportBean) bean.getTargetBean()).getReportInstance().getMessage().isArchivedMessage();
				} else if (bean.getTargetBean() instanceof DocumentBean) {
					// Type 1 is exempt from the HTML document feature check; every other type
					// needs the feature or gets the combined descriptor error.
					if (this.getTypeCode() != 1 && !bean.isFeatureAvailable("html-document-scheduled-email")) {
						_errorMessage = bean.getDescriptor(2828) + "."
								+ bean.getDescriptor(2913)+"\n"+bean.getDescriptor(456);
						returnValue = false;
						Log.logger.logp(Level.WARNING, CLASS_NAME, "isEnabled",
								"Cannot create HTML Document's subscriptions in the current version of the Narrowcast System.");
					}
				} else if (bean.getTargetBean() instanceof RWBean && this.getTypeCode() != 1 && this.getTypeCode() != 6 && this.getTypeCode() != 7  && !bean.isFeatureAvailable("rw-document-scheduled-email")) {
						_errorMessage = bean.getDescriptor(2828) + "."
								+ bean.getDescriptor(2913)+"\n"+bean.getDescriptor(456);
						returnValue = false;
						Log.logger.logp(Level.WARNING, CLASS_NAME, "isEnabled",
								"Cannot create Document's subscriptions in the current version of the Narrowcast System.");					
				}
			} catch (Exception e) {
				Log.logger.logp(Level.WARNING, CLASS_NAME, "isEnabled", e.getMessage(), e);
				returnValue = false;
			}
		}
		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "isEnabled",String.valueOf(returnValue));
        return returnValue;    	
    }
    
    /**
     * getErrorMessage
     * @return String
     */
    protected String getErrorMessage(){
    	
    	if(Log.logger.isLoggable(Level.FINE))
    	Log.logger.entering(CLASS_NAME, "getErrorMessage");

    	if(Log.logger.isLoggable(Level.FINE))
    	Log.logger.exiting(CLASS_NAME, "getErrorMessage", _errorMessage);    	
    	
       return _errorMessage;	
    }
    
    protected void setErrorMessage(String errorMessage){
    	_errorMessage = errorMessage;
    }
    
    /**
     * @return True if user is allowed to create custom subscription messages.
     */
    protected boolean getIsCustomMessageAvailable() {
        return _isCustomMessageAvailable;
    }
    
    protected void setIsCustomMessageAvailable(boolean isCustomMsgAvailable) {
    	_isCustomMessageAvailable = isCustomMsgAvailable;
    }
    
    /**
     * @return User or admin's subscription count.
     */
    protected int getSubscriptionsCount() {
        return _subscriptionsCount;
    }
    
    protected void setSubscriptionsCount(int subscriptionsCount) {
    	_subscriptionsCount = subscriptionsCount;
    }
    
    protected SimpleList getSubscriptionTriggers() {
        return _ncTriggers;
    }
    
    protected void setSubscriptionTriggers(SimpleList subscriptionTriggers) {
    	_ncTriggers = subscriptionTriggers;
    }
    
    protected void setSubscriptionNonSchedulable(boolean nonSchedulable){
    	_nonSchedulable = nonSchedulable;
    }

    protected void setAllowSubscribe(boolean allowSubscribe){
    	_isAllowSubscribe = allowSubscribe;
    }

	protected boolean isUserAllowedToSubscribe()
	{
		return _isAllowSubscribe;
	}	

    protected boolean isNonSchedulable(){
    	return _nonSchedulable;
    }    
    /**
     * @return List of potential email addresses the current user can use.
     */
    protected SimpleList getAddresses() {
        return _ncAddresses;
    }
    
    protected void setAddresses(SimpleList addresses) {
    	_ncAddresses = addresses;
    }
    
    /**
     * @return List of devices available on the system, which can be used for mobile content.
     */
    protected SimpleList getDevices() {
        return _ncDevices;
    }
    
    protected void setDevices(SimpleList devices) {
    	_ncDevices = devices;
    }
    
    /**
     * This is the list of document formats available for an RW Document bean.
     */
    protected SimpleList getAvailableFormats() {
        return _ncAvailableFormats;
    }

    protected void setAvailableFormats(SimpleList availableFormats) {
    	_ncAvailableFormats = availableFormats;
    }

    /**
     * Sets the expand ByPage options.
     * @param rwBean The source RW document bean
     * @return void  
     */
    protected void setExpandPageByOptions (RWBean rwBean) {
        // The tri-state moves from MAYBE to YES or NO here, which stops getIsExpandPageByAvailable
        // from recomputing it.
        _isExpandPageByAvailable = EnumTriStateIndicator.mapFromBoolean (rwBean.isFeatureAvailable("nc-show-export-options"));
        if(_isExpandPageByAvailable == EnumTriStateIndicator.YES){
            String val = RWTransformHelper.getRWPropertyValue(rwBean,
                    "RWDocumentProperties",
                    "DefaultPageByExportMode");
            // An absent or empty document property is treated as mode 0; a non-numeric value
            // throws NumberFormatException.
            if (val == null || val.length() == 0) {
                val = String.valueOf(0);
            }
            _expandPageBy = Integer.valueOf(val).intValue();
		}
		else {
			// Only the sentinel is replaced, so a value set by an earlier call survives when the
			// feature turns out to be unavailable.
			if(_expandPageBy == UNINITIALIZED_EXPAND_PAGE_BY_VALUE)
				_expandPageBy = 0;
		}
    }

    /**
     * Sets the ExpandByPage options.
     * @param bean The source report  bean
     * @return void  
     */
    protected void setExpandPageByOptions (SubscriptionEditorBean bean) {
        
        // Callers must ensure the target is a ReportBean; any other target throws
        // ClassCastException here.
        ReportBean rBean = (ReportBean) bean.getTargetBean();
        // set Expand Page By
       _isExpandPageByAvailable = EnumTriStateIndicator.mapFromBoolean (!PrintBeanHelper.isReportPageByEmpty(rBean));
        
        // Expanding only makes sense with page-by fields, so an empty page-by leaves the value at
        // 0 rather than reading properties.
        if (_isExpandPageByAvailable == EnumTriStateIndicator.YES) {
            _expandPageBy = getReportProperty(bean,
                    rBean,
                    PROPERTYSET_EXPORT_PROPERTIES,
                    PROPERTY_EXPAND_ALL_PAGES,
                    "printExpandPagebyFields");
        }
		else {
			if(_expandPageBy == UNINITIALIZED_EXPAND_PAGE_BY_VALUE)
				_expandPageBy = 0;
		}
    }

	/** Returns report property value according to Preferences and resulting report instance properties.
	 * 
	 * @param component		Origin component to access AppContext and resources
	 * @param reportBean	Report bean, due to the document ID.
	 * @param propertySetName	Report instance property set name from mstr namespace 
	 * @param propertyName	Report instance property name
	 * @param preferenceName	Preference name
	 * @return property value
	 */
	public static int getReportProperty(AppComponent component,
			ReportBean reportBean, String propertySetName,
			String propertyName, String preferenceName) throws NumberFormatException {
		String propertyValue = null;

		// The report instance property wins; the named preference is only consulted when the
		// instance property is null.
		propertyValue = ReportTransformHelper.getReportInstancePropertyValue(reportBean, 4, propertySetName, propertyName);

        if (propertyValue == null) {
            AppContext appCtx = component.getAppContext();
            if (appCtx != null) {
                Preferences prefs = appCtx.getPreferences();
                if (prefs != null) {
					propertyValue = prefs.getValue(preferenceName);
                }
            }
        }
		// A null value, from neither instance nor preferences, makes Integer.valueOf throw
		// NumberFormatException.
		int val = Integer.valueOf(propertyValue).intValue();
		// Only 0 maps to 1; every other stored value, such as 1 or 2, maps to 0.
		return (val == 0 ? 1 : 0); // as MSTR property is "don't expand all pages", we want to reverse it to "expand all pages"
	}
	
    /**
     * Sets the ExpandUseSeparateSheets options.
     * @param bean The source report  bean
     * @return void  
     */
    protected void setExpandUseSeparateSheetsOptions (SubscriptionEditorBean bean) {
        
        ReportBean rBean = (ReportBean) bean.getTargetBean();
        // set Expand Use Separate Sheets
       _isExpandPageByAvailable = EnumTriStateIndicator.mapFromBoolean (!PrintBeanHelper.isReportPageByEmpty(rBean));
        
        if (_isExpandPageByAvailable == EnumTriStateIndicator.YES) {
            _expandUseSeparateSheets = getReportProperty(bean,
                    rBean,
                    PROPERTYSET_EXPORT_ADVANCED_PROPERTIES,
                    PROPERTY_EXPAND_USE_SEPARATE_SHEETS,
                    "exportUseSeparateSheets");            
        }
		else {
			if(_expandUseSeparateSheets == UNINITIALIZED_EXPAND_PAGE_BY_VALUE)
				_expandUseSeparateSheets = 0;
		}
    }

    /**
     * Gets value if  bean report is expanded by page.
     * @param bean The source SubscriptionEditor Bean
     * @return int 0 - docExportPerPageMode_Default, 1 - docExportPerPageMode_Current, 2 - docExportPerPageMode_AllPages
     */
    protected int getExpandPageBy(SubscriptionEditorBean bean) {
        // Computed lazily on first request; for targets that are neither reports nor RW documents
        // the sentinel -99 is returned unchanged.
        if(_expandPageBy == UNINITIALIZED_EXPAND_PAGE_BY_VALUE)
        	if(bean.getTargetBean() instanceof ReportBean)
        		setExpandPageByOptions(bean);
        	else
        		if(bean.getTargetBean() instanceof RWBean)
        			setExpandPageByOptions((RWBean) bean.getTargetBean());
		return _expandPageBy;
    }

    /**
     * Gets value if  bean report is export with useSeparateSheets option.
     * @param bean The source SubscriptionEditor Bean
     * @return int The use separate sheets setting of the report
     */
    protected int getExpandUseSeparateSheets(SubscriptionEditorBean bean) {
        // Only report targets are resolved; for any other target the sentinel -99 is returned.
        if (_expandUseSeparateSheets == UNINITIALIZED_EXPAND_PAGE_BY_VALUE 
        		&& bean.getTargetBean() instanceof ReportBean) {
    		setExpandUseSeparateSheetsOptions(bean);
        }
		return _expandUseSeparateSheets;
    }

    /**
     * Gets value if the ExpandPageBy property is supported by the current report.
     * @param bean The source SubscriptionEditor Bean
     * @return boolean Value if ExpandPageBy property is supported by the current report
     */
    protected boolean getIsExpandPageByAvailable(SubscriptionEditorBean bean) {
        // Resolution only happens while still MAYBE; a target that is neither kind leaves MAYBE in
        // place, and it is then mapped to a boolean.
        if (_isExpandPageByAvailable == EnumTriStateIndicator.MAYBE) {
        	if(bean.getTargetBean() instanceof ReportBean)
        		setExpandPageByOptions(bean);
        	else
        		if(bean.getTargetBean() instanceof RWBean)
        			setExpandPageByOptions((RWBean) bean.getTargetBean());
        }
        return _isExpandPageByAvailable.mapToBoolean();
    }
    
    protected SimpleListObj getTriggers() {
        return _triggers;
    }
    
    protected void setTriggers(SimpleListObj triggers) {
    	_triggers = triggers;
    }
    
    protected void appendTrigger(WebObjectInfo trigger) {
       // setTriggers must be called before this, since the list starts out null.
       _triggers.add(trigger);
    }

    /**
     * @return The default file name, used for file and ftp subscriptions.
     */
    protected String getFileName() {
        return _fileName;
    }
    
    protected void setFileName(String fileName) {
    	_fileName = fileName;
    }
    
    /**
     * @return List of the SIDs of the available shared locations for the current user.
     */
    protected SimpleList getAvailableLocations() {
        return _ncAvialableLocations;
    }
    
    protected void setAvailableLocations(SimpleList availableLocations) {
    	_ncAvialableLocations = availableLocations;
    }
    
    protected boolean getIsDeliveryNotificationAvailable() {
        return _ncIsDeliveryNotificationAvailable;
    }
    
    protected void setIsDeliveryNotificationAvailable(boolean notificationAvailable) {
    	_ncIsDeliveryNotificationAvailable = notificationAvailable;
    }
	
    
    protected SimpleList getNotificationAddresses()	{
		return _ncNotificationAddresses;
	}
	
    protected void setNotificationAddresses(SimpleList notificationAddresses) {
		_ncNotificationAddresses = notificationAddresses;
	}
	
    protected SimpleList getNotificationDevices() {
		return _ncNotificationDevices;
	}
    
    protected void setNotificationDevices(SimpleList notificationDevices) {
		_ncNotificationDevices = notificationDevices;
	}
}
