/*
 * Backs a bean that edits one subscription: it holds the subscription object _ws, obtained through
 * the subscriptions source _wss that setSessionInfo fetches from the factory, so setSessionInfo
 * must run before any ID or content is set. While _ws is null, values such as the custom message,
 * send-now flag, view mode, delivery mode and trigger ID are held in fields. readSubscriptionInfo
 * pushes them into _ws, and clearDuplicatedFields then resets the message, send-now and view mode
 * so that getters read them from _ws. save checks that _ws exists and that its prompts are
 * resolved, applies a chosen location, then saves once per address, copying the subscription for
 * each extra address of a new subscription. Bean state round-trips through doFlatState or through
 * saveXMLState and the StateHandler parser. The inner SubscriptionContentHelper routes prompt,
 * view-mode and resolution calls by the content type of _ws.
 */
package com.ralrerix.web.beans;

import com.ralrerix.utils.EnumTriStateIndicator;
import com.ralrerix.utils.HashList;
import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.SimpleListObj;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.utils.serialization.XMLStateSerializer;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.DOMSupport;
import com.ralrerix.utils.xml.XMLSupportException;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebSessionInfo;
import com.ralrerix.web.objects.WebSubscription;
import com.ralrerix.web.objects.WebSubscriptionAddress;
import com.ralrerix.web.objects.WebSubscriptionContent;
import com.ralrerix.web.objects.WebSubscriptionContentDocument;
import com.ralrerix.web.objects.WebSubscriptionContentReport;
import com.ralrerix.web.objects.WebSubscriptionDeliveryModeEmailProperties;
import com.ralrerix.web.objects.WebSubscriptionDeliveryModeProperties;
import com.ralrerix.web.objects.WebSubscriptionHelper;
import com.ralrerix.web.objects.WebSubscriptionLocation;
import com.ralrerix.web.objects.WebSubscriptionNotification;
import com.ralrerix.web.objects.WebSubscriptionRecipient;
import com.ralrerix.web.objects.WebSubscriptionRecipientEmail;
import com.ralrerix.web.objects.WebSubscriptionTrigger;
import com.ralrerix.web.objects.WebSubscriptionsSource;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Bean used to get or set the properties of a subscription.
 */

class SubscriptionBeanImpl extends AbstractSubscriptionImpl implements SubscriptionBean {
	
	/**
	 * Source class name passed to the logger by the outer class; StateHandler logs under its own
	 * CLASS_NAME.
	 */
	private static final String CLASSNAME =
			"com.ralrerix.web.beans.SubscriptionBeanImpl"; //$NON-NLS-1$
	
	
	/**********************************************
	 * 1. Constants block
	 **********************************************/
	// Constants for header (always contain tag names for tag "sb")
	private static final String SUBSCRIPTION_BEAN_HEADER = "sb"; //$NON-NLS-1$
	// Constants for subscription properties (tag "sb" field names)
	private static final String SUBSCRIPTION_FIELD_SUB_XML        = "subXML"; //$NON-NLS-1$
	/**
	 * These attribute and element names are written by saveXMLState and matched by StateHandler,
	 * so a rename must change both sides or saved XML state will no longer restore.
	 */
	private static final String SUBSCRIPTION_FIELD_IS_EDIT_MODE   = "edit"; //$NON-NLS-1$
	private static final String SUBSCRIPTION_FIELD_SEND_NOW       = "sNow"; //$NON-NLS-1$
	/**
	 * Only StateHandler reads this element, at any depth, taking its "id" attribute; saveXMLState
	 * does not emit it.
	 */
	private static final String SUBSCRIPTION_FIELD_TRIGGER_ID     = "triggerID"; //$NON-NLS-1$
	/**
	 * On the end of this element its text becomes the email subject of the delivery mode
	 * properties, which requires _ws to be set and an email delivery mode.
	 */
	private static final String SUBSCRIPTION_FIELD_EMAIL_SUBJECT  = "subj"; //$NON-NLS-1$ email subject
	private static final String SUBSCRIPTION_FIELD_CUSTOM_MESSAGE = "cMsg"; //$NON-NLS-1$
	/**
	 * Wrapper element around one child SUBSCRIPTION_FIELD_ADDRESS element per entry of _addresses,
	 * each carrying the address ID in an "id" attribute.
	 */
	private static final String SUBSCRIPTION_FIELD_ADDRESSES      = "adds"; //$NON-NLS-1$
	private static final String SUBSCRIPTION_FIELD_ADDRESS        = "add"; //$NON-NLS-1$
	/**
	 * The element's text holds the raw dynamic address values; its sibling below holds the device
	 * ID those values are created for.
	 */
	private static final String SUBSCRIPTION_FIELD_ADDRESS_VALUES = "addVals"; //$NON-NLS-1$
	private static final String SUBSCRIPTION_FIELD_ADDRESS_VALUES_DEVICE_ID = "addValsDevID"; //$NON-NLS-1$
	/**
	 * Integer attribute holding _editMode; when it is absent on restore, StateHandler falls back
	 * to 2.
	 */
	private static final String SUBSCRIPTION_FIELD_EDIT_MODE       = "editMode"; 															//$NON-NLS-1$
	private static final String SUBSCRIPTION_FIELD_DIFFERENT_CONTENT_SELECTED = "diffCntSel"; 										//$NON-NLS-1$
	/**
	 * Required boolean attribute restored straight into _shouldRemoveMessage, which decides
	 * whether cancel removes the content's message.
	 */
	private static final String SUBSCRIPTION_FIELD_SHOULD_REMOVE_MESSAGE = "shouldRemoveMessage"; 							//$NON-NLS-1$


	/**
	 * Subscriptions source assigned in setSessionInfo; every lookup, new object, copy, location
	 * and device query goes through it, so calls that use it fail if the session info was never
	 * set.
	 */
	WebSubscriptionsSource _wss;
	/**
	 * Subscription being edited; stays null until setSubscriptionID, one of the setContent methods
	 * or a state restore assigns it, and many getters return null or throw while it is null.
	 */
	WebSubscription _ws;
	/**
	 * Address IDs to save to; init restricts entries to String. The list can hold duplicates until
	 * ensureSaveState removes them, and it is cleared after each save.
	 */
	SimpleListObj _addresses;
	/**
	 * Trigger ID applied to _ws by readSubscriptionInfo; unlike the message and send-now fields it
	 * is not cleared afterwards.
	 */
	String _triggerID;
		
	/**
	 * Created on demand by getContentHelper; setContent(String, int) nulls it so a fresh helper
	 * reads the new content's type.
	 */
	private SubscriptionContentHelper _contentHelper;
	/**
	 * The four cached lists below are rebuilt on the next getter call whenever they are null or
	 * the bean is stale.
	 */
	private SimpleList _availableAddresses;
	private SimpleList _availableTriggers;
	private SimpleList _availableDevices;
	private SimpleList _availableLocations;

	
	/**
	 * Custom message held until a subscription exists; clearDuplicatedFields sets it to "" once it
	 * has been pushed into _ws.
	 */
	String _customMsg;
	/**
	 * MAYBE means no send-now value is held locally; any other value is copied into _ws by
	 * readSubscriptionInfo and then reset to MAYBE.
	 */
	EnumTriStateIndicator _sendNow = EnumTriStateIndicator.MAYBE;
    /**
     * Set once an existing subscription is loaded by ID; it makes save reuse _ws for a single
     * address instead of creating one subscription per address.
     */
    boolean _isEditMode;
    /**
     * Bit 1 of this value is tested by isEditingPersonalization; init starts it at 3.
     */
    private int _editMode;
    /**
     * The value -1 marks "no view mode requested", so readSubscriptionInfo leaves the content's
     * view mode untouched.
     */
    private int _viewMode;
    /**
     * Explicit location key; when empty, getLocationKey derives one from the first address.
     */
    private String _locationKey;
    
    /**
     * Raw values for dynamic addresses, turned into real addresses on save together with
     * _addressValuesDeviceID.
     */
    private String _addressValues;			// for dynamic addresses
    private String _addressValuesDeviceID;	// its device ID 
    /**
     * Maps an Integer include type to its address values; saveAddressesForMultiRecipient reads
     * only keys 1, 2 and 4, and all of them share the single _addressValuesDeviceID.
     */
    private HashList _addressValuesByIncludeType; // include type (Integer) to address values (String)
    
    private boolean _isDifferentContentForAlertSelected = false;
    private boolean _shouldRemoveMessage = true;
    
    /**
     * Delivery mode given to subscriptions created here; readSubscriptionInfo overwrites it with
     * the mode of the loaded subscription.
     */
    private int _deliveryMode = 1;
    /**
     * Cached target bean built by getTarget; setStale(true) drops it so the next call rebuilds it.
     */
    ObjectBean _ob = null;
    

    /**
     * Constructor
     **/
    protected SubscriptionBeanImpl() {
        super();
        // Starting XML status of a freshly built bean, before any ID or content is set.
        setXMLStatus(1);        
    }
	
	/**
	 * Resets per-edit state but reuses the existing address list and include-type map objects;
	 * _ws, _triggerID and _sendNow keep their values.
	 */
	void init() {
		super.init();
		if (_addresses == null) {
			_addresses = new SimpleListObj();
			// The list must be writable because save and the XML and flat-state restores add IDs
			// to it directly.
			_addresses.setReadOnly(false);
			_addresses.setObjectTypeAllowed(String.class);
		}	
		_addresses.clear();
		_customMsg = null;
		_isEditMode = false;
		// Edit mode 3 has bit 1 set, so a bean not yet loaded by ID counts as editing a
		// personalization.
		_editMode = 3;
		_viewMode = -1;		
		if (_addressValuesByIncludeType == null) {
		    _addressValuesByIncludeType = new HashList();
		}
		_addressValuesByIncludeType.clear();
	}
	
    public boolean isPersonalized ()
            throws WebBeanException {
    	boolean isPersonalized = false;
    	try {
    		// Reports false rather than failing when no subscription has been loaded.
    		isPersonalized = (_ws == null) ? false : _ws.isPersonalized ();
    	} catch (WebObjectsException e) {
    		throw new WebBeanException (e);
    	}
        
        // log the property return value
        if (Log.logger.isLoggable (Level.FINE)) {
            Log.logger.logp (
                    Level.FINE, 
                    CLASSNAME, 
                    "isPersonalized", //$NON-NLS-1$ 
                    "Property value", //$NON-NLS-1$
                    String.valueOf (isPersonalized));
        }
        return isPersonalized; 
    }

	@Override
	protected void initPromptSource() throws WebObjectsException {
		// Delegates to the helper, which creates the prompts source and loads prompts from _ws
		// content.
		getContentHelper().initPromptSource();
	}
	
	@Override
	protected boolean isResolved() throws WebObjectsException {
		// Delegates to the helper, which refreshes its content type and then checks the content of
		// _ws.
		return getContentHelper().isResolved();
	}
		
	/**
	 * Overload the (superclass) setSessionInfo to initialize the _wss.
	 * @param sessionInfo the session info of parent session		  
	 * @see com.ralrerix.web.beans.AbstractSubscriptionImpl#setSessionInfo(com.ralrerix.web.objects.WebSessionInfo)
	 */	
	public void setSessionInfo(final WebSessionInfo sessionInfo) 
        throws java.lang.IllegalArgumentException {
		
		// Logs the incoming session info before it is applied.
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, 
					"setSessionInfo", "Property value", new Object[] {sessionInfo});		//$NON-NLS-1$ //$NON-NLS-2$
		}
		
		// let the super class do its work
		super.setSessionInfo (sessionInfo);
		
		// now the objects factory is available, so initialize the _wss
		_wss = getWebObjectsFactory().getSubscriptionsSource();
	}

	/**
	 * @see com.ralrerix.web.beans.SubscriptionBean#setSubscriptionID(String, int)
	 */
	public void setSubscriptionID (final String ID, int editMode) throws WebBeanException {
		try {
			// A null ID returns at once, leaving _ws, the addresses and the XML status as they
			// were.
			if (ID != null) {
				// Loads the existing subscription by ID with type 1018; any lookup failure leads
				// to the catch, which sets status 4.
				_ws = (WebSubscription)_wss.getObject (ID, 1018, true);
				// Only edit mode 3 asks the content to keep prompt answers open; the helper picks
				// report or document handling from its cached content type.
				if (editMode == 3) {
					getContentHelper().setKeepAnswersOpen ();
				}
				// Marks the bean stale so the cached address, trigger, device and location lists
				// and the target bean are rebuilt for the new subscription.
				setStale(true);
				// Prompts are loaded before readSubscriptionInfo, which may change the view mode
				// through the same helper.
				initPromptSource();
				readSubscriptionInfo (); 
				// The address list is reset to the subscription's own address so an edit-mode save
				// can tell whether the user picked a different one.
				_addresses.clear ();
				if (_ws.getAddress () != null) {
					_addresses.add (_ws.getAddress ().getID ()); 
				}
				this._isEditMode = true;
				// adjust editMode if it is not "edit personalized subscription" and the content
				// is not resolved yet
				if (!isEditingPersonalization (editMode) && !getContentHelper().isResolved()) {
					editMode = 3;
				}
				this._editMode = editMode;
				setXMLStatus(6);
			}
		} catch (WebObjectsException e) {
			// Failure status is set before the wrapped exception is rethrown, so callers that
			// catch it still see status 4.
			setXMLStatus(4);
			throw new WebBeanException(e);
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASSNAME, "setSubscriptionID"); //$NON-NLS-1$
			}
		}
	}
	
	/**
	 * Returns true if edit mode is configured to be editing a personalized subscription,
	 * otherwise false;
	 * @param mode edit mode
	 * @return true if edit mode indicates editing of personalized subscription, otherwise false
	 */
	private boolean isEditingPersonalization (final int mode) {
		// Tests bit 1: 3 & 1 = 1 gives true, while 2 & 1 = 0 gives false.
		return (mode & 1) != 0;
	}
	
	/** 
	 * @see com.ralrerix.web.beans.SubscriptionBean#setSubscriptionID(String)
	 */
	public void setSubscriptionID (final String subscriptionID) throws WebBeanException {
		// Uses edit mode 3, so answers are kept open and the personalization path applies.
		setSubscriptionID (subscriptionID, 3);
	}	
	
	/**
	 * @see com.ralrerix.web.beans.SubscriptionBean#getEditMode()
	 */
	public int getEditMode () {
		return this._editMode;
	}
	
	void setEditMode (final int editMode) {
		this._editMode = editMode;
	}
	
	/** 
	 * @see com.ralrerix.web.beans.SubscriptionBean#getSubscriptionID()
	 */
	public String getSubscriptionID() {
		// Null when no subscription is loaded.
		String subscriptionID = (_ws == null) ? null : _ws.getID();
		
        // log the property return value
        if (Log.logger.isLoggable (Level.FINE)) {
            Log.logger.logp (Level.FINE, CLASSNAME, 
                    "getSubscriptionID", "Property value", subscriptionID); //$NON-NLS-1$ //$NON-NLS-2$
        }
        
        return subscriptionID;
	}	
	/** 
	 * @see com.ralrerix.web.beans.SubscriptionBean#setTriggerID(String)
	 */
	public void setTriggerID (final String triggerID) {
		if (Log.logger.isLoggable (Level.FINE)) {
            Log.logger.logp (Level.FINE, CLASSNAME, 
                    "setTriggerID", "Property value", new Object[] {triggerID}); //$NON-NLS-1$ //$NON-NLS-2$
        }        
		
		// Stored only; it is pushed into _ws on the next readSubscriptionInfo, for example after
		// setContent or an XML restore.
		_triggerID = triggerID;
		setXMLStatus(6);
	}

	/** 
	 * @see com.ralrerix.web.beans.SubscriptionBean#getTriggerID()
	 */
	public String getTriggerID()
	{	
        String triggerID = this._triggerID;
        // log the property return value
        if (Log.logger.isLoggable (Level.FINE)) {
            Log.logger.logp (Level.FINE, CLASSNAME, 
                    "getTriggerID", "Property value", triggerID); //$NON-NLS-1$ //$NON-NLS-2$
        }
        
        return triggerID; 	
	}
	/** 
	 * @see com.ralrerix.web.beans.SubscriptionBean#setContent(String, int)
	 */
	public void setContent(final String contentID, final int contentType) 
			throws WebBeanException {
		try {
			// Dropping the helper makes getContentHelper build a new one whose content type comes
			// from the new subscription.
			this._contentHelper = null;

			// Resolves the content ID and type to an object info; a failure lands in the catch
			// below.
			WebObjectInfo wci = getObject (contentID, contentType);
			setStale(true);
			
			// Builds a brand-new subscription around the content, so any previously loaded _ws is
			// replaced.
			setContent(wci);
			
			// Bulk-exportable content on a subscription that does not support it is reported
			// through error info and status 4 without throwing; the subscription has still been
			// replaced.
			if (WebSubscriptionHelper.isBulkExportable(wci) &&
				!WebSubscriptionHelper.isBulkExportableSupportedByNCS(_ws)) {
				// The message for error -2147205011 is looked up and formatted from the error
				// library.
				String msg = ErrorMsgLib.getAndFormatString(-2147205011);
				this.setErrorInfo(new WebBeanErrorImpl(-2147205011, msg));
				setXMLStatus(4);	
			} else {
				setXMLStatus(6);
			}

		} catch (WebObjectsException ex) {
			// Status and error info are recorded before the wrapped exception is thrown.
			this.setXMLStatus(4);
			this.setErrorInfo(new WebBeanErrorImpl(ex));
			throw new WebBeanException(ex);
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASSNAME, "setContent"); //$NON-NLS-1$
			}
		}
	}

	@Override
	public int getType() {
        // This bean always reports type 128.
        int type = 128;
        // for loggin return value
        if (Log.logger.isLoggable (Level.FINE)) {
            Log.logger.logp (Level.FINE, CLASSNAME, "getType", "Property value", String.valueOf (type));            //$NON-NLS-1$ //$NON-NLS-2$
        }
		return type;
	}
		
	/** 
	 * @see com.ralrerix.web.beans.XMLSerializable#getDocument()
	 */
	public Document getDocument() throws WebBeanException {
		Document result = null;
		try {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.entering(CLASSNAME, "getDocument"); //$NON-NLS-1$
			}
			// With no subscription, or when saveState returns null, the result stays null;
			// otherwise the saved XML string is parsed into a DOM.
			if (_ws != null) {
				String xml = _ws.saveState();
				result = (xml != null) ? DOMSupport.newInstance().parse(xml) : null;
			}
		} catch (XMLSupportException ex) {
			throw new WebBeanException(ex);
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASSNAME, "getDocument", result); //$NON-NLS-1$
			}
		}
		return result;
	}
	
	/** 
	 * @see com.ralrerix.web.beans.SubscriptionBean#getContent()
	 */
	public WebSubscriptionContent getContent() throws WebBeanException {
		WebSubscriptionContent wsCont = null;
		try {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.entering(CLASSNAME, "getContent"); //$NON-NLS-1$
			}
			// Null when no subscription is loaded.
			if (_ws != null) {
				wsCont = _ws.getContent ();
			}
		} catch (com.ralrerix.web.objects.WebObjectsException ex) {
			throw new WebBeanException(ex);
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASSNAME, "getContent", wsCont); //$NON-NLS-1$
			}
		}
		return wsCont;
	}

	/** 
	 * @see com.ralrerix.web.beans.SubscriptionBean#getAddresses()
	 */
	public SimpleList getAddresses () {
        SimpleListObj addresses = null;
        
        // Returns the live list rather than a copy, so callers that add to it change what save
        // will use.
        addresses = _addresses;
        
        // log the property return value
        if (Log.logger.isLoggable (Level.FINE)) {
            Log.logger.logp (
                    Level.FINE, 
                    CLASSNAME, 
                    "getAddresses", //$NON-NLS-1$ 
                    "Property value", //$NON-NLS-1$
                    addresses);
        }

        return addresses; 
	}
    
    /**
     * @see com.ralrerix.web.beans.SubscriptionBean#getAddressValues()
     */
    public String getAddressValues() {
    	return _addressValues;
    }
    
    /**
     * @see com.ralrerix.web.beans.SubscriptionBean#setAddressValues(String, String)
     */
    public void setAddressValues(final String values, final String deviceID) {
    	// Stored raw; save passes them with the device ID to the event helper, which creates the
    	// addresses.
    	this._addressValues = values;
        this._addressValuesDeviceID = deviceID;
    }
    
    /**
     * Example: values "x" for type 2 adds or replaces key 2; an empty value removes key 2. Either
     * way the one shared device ID is overwritten.
     */
    void setAddressValuesByIncludeType(final String values, final int includeType, final String deviceID) {
    	Integer key = Integer.valueOf(includeType);
    	if (StringUtils.isEmpty(values)) {
    		if (this._addressValuesByIncludeType.containsKey(key)) {
    			this._addressValuesByIncludeType.remove(key);
    		}
    	} else {
    		if (this._addressValuesByIncludeType.containsKey(key)) {
    			this._addressValuesByIncludeType.replace(key, values);
    		} else {
    			this._addressValuesByIncludeType.add(key, values);
    		}
    	}
    	this._addressValuesDeviceID = deviceID;
    }
    
    /**
     * @see com.ralrerix.web.beans.SubscriptionBean#getAddressValuesDeviceID()
     */
    public String getAddressValuesDeviceID() {
    	return _addressValuesDeviceID;
    }
			
	/** 
	 * @see com.ralrerix.web.beans.SubscriptionBean#save()
	 */
	public void save() throws WebBeanException {
		try {
			
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.entering(CLASSNAME, "save"); //$NON-NLS-1$
			} 
			
			// Throws before anything is written if there is no subscription or if prompts are
			// still open; it may also replace _addresses with a de-duplicated list.
			ensureSaveState();
			
			// The location is set only when a key exists and differs, ignoring case, from the
			// saved one; getLocationKey may derive the key from the first address.
			if (StringUtils.isNotEmpty(getLocationKey()) && isLocationDiffFromCurrentSavedLocation()) 
			{
				// Looks up the location for the key, restricted by the content type and delivery
				// mode of _ws.
				WebSubscriptionLocation location = _wss.getLocation(getLocationKey(), _ws.getContent().getContentType(),
							_ws.getDeliveryMode().getMode());
				_ws.setLocation(location);
			}
			
		    // Addresses are applied and the subscription is saved only after the location has been
		    // set on _ws.
		    saveSubscriptionForEachAddress();

			// dirty cache
			setStale(true);
						
			// Status 3 is set only when the whole save succeeded.
			setXMLStatus(3);
		} catch (com.ralrerix.web.objects.WebObjectsException ex) {
			throw new WebBeanException(ex);
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASSNAME, "save"); //$NON-NLS-1$
			}
		}
	}

	private boolean isLocationDiffFromCurrentSavedLocation() throws WebBeanException, WebObjectsException {
		WebSubscriptionLocation currentLocation = _ws.getLocation();
		// A missing saved location counts as different, so any nonempty key then sets a location.
		return currentLocation == null || !getLocationKey().equalsIgnoreCase(currentLocation.getStringKey());
	}

		
    private void saveSubscriptionForEachAddress()
            throws WebObjectsException {
        
    	// Recipients from the include-type map are added to _ws before any save below, so the
    	// copies made for extra addresses carry them too.
    	saveAddressesForMultiRecipient();
    	
        String values = _addressValues;
        String deviceID = _addressValuesDeviceID;
        // Dynamic addresses are created only when both the values and the device ID are set.
        if (values != null && deviceID != null) {
            SubscriptionEventHelper helper = createSubscriptionEventHelper();
            WebSubscriptionAddress address[] = helper.createAddresses(values, deviceID);
            for (int i = 0; i < address.length; i++) {
                // getAddresses returns _addresses itself, so the created IDs join the list the
                // branches below save to.
                getAddresses().add(address[i].getID());
            }
        }
        
        // With no addresses the subscription is saved with whatever address it already has.
        if (_addresses.isEmpty()) { 
			_ws.save();
	        
        } else if (_isEditMode) {
        	// if it is edit mode we should never expect more than one address in _addresses
        	String expectedAddressID = (String)_addresses.item(0);
        	// The address object (type 1006) is fetched and set only when it differs from the
        	// current one, avoiding a needless change.
        	if (_ws.getAddress() == null || !_ws.getAddress().getID().equals(expectedAddressID)) {
       	    	WebSubscriptionAddress wsa = (WebSubscriptionAddress)_wss.getObject(expectedAddressID, 1006);
       	    	_ws.setAddress(wsa);
        	}       	
			_ws.save();

        } else { 	// not existing subscription and _addresses is not empty, so we will create new one for each address
        	// Example with addresses [A, B, C]: i=0 saves _ws with A, while i=1 and i=2 save
        	// copies of _ws set to B and C, giving three subscriptions.
        	for (int i = 0; i < _addresses.size(); i++) {
        		WebSubscriptionAddress wsa = (WebSubscriptionAddress)_wss.getObject((String)_addresses.item(i), 1006);
        		
           	 	WebSubscription ws = _ws;
           	 	if (i != 0) { // create copy for each address (save copy when i = 0 in zero place)
           	 		ws = _wss.getCopy(_ws);
           	 	}
           	 	
           	 	ws.setAddress(wsa);
           	 	ws.save();           	 	
            }
        }
        // Clearing the list keeps a second save from creating the same subscriptions again.
        _addresses.clear();  	     
    }

	
    private void saveAddressesForMultiRecipient() throws WebObjectsException {
        // A null or empty include-type map means there is nothing to add.
        if (_addressValuesByIncludeType == null || _addressValuesByIncludeType.size() == 0) {
            return;
        }

        // The shared device ID is required once any include-type values exist.
        if (StringUtils.isEmpty(_addressValuesDeviceID)) {
            throw new IllegalArgumentException("Device ID not set for new addresses"); //$NON-NLS-1$
        }
        // Include types are processed in this fixed order; map keys other than 1, 2 and 4 are
        // ignored.
        saveAddressesByIncludeType(1); 
        saveAddressesByIncludeType(2); 
        saveAddressesByIncludeType(4); 
    }
    	

	private void saveAddressesByIncludeType(int includeType) throws WebObjectsException {
		// A missing or empty entry for the type skips it.
		String values = (String)_addressValuesByIncludeType.get(Integer.valueOf(includeType));
		if (StringUtils.isEmpty(values)) {
			return;
		}
		
		// create new addresses
        SubscriptionEventHelper helper = createSubscriptionEventHelper();
		WebSubscriptionAddress address[] = helper.createAddresses(values, _addressValuesDeviceID);
		for (int i = 0; i < address.length; i++) {
			// Each created address is added as a recipient of _ws.
			WebSubscriptionRecipient recipent = _ws.getRecipients().addAddress(address[i].getID());
			// The include type is set only for delivery mode 1, where the recipient is cast to an
			// email recipient.
			if (getDeliveryMode().getMode() == 1) {
				((WebSubscriptionRecipientEmail)recipent).setIncludeType(includeType);
			}
		}
	}

	private SubscriptionEventHelper createSubscriptionEventHelper() {
		// Each call builds a new helper on the session's factory.
		SubscriptionEventHelper helper = new SubscriptionEventHelper 
            (getSessionInfo().getFactory());
		return helper;
	}
	
	private void ensureSaveState() throws WebBeanException {
		// Can not save without having the subscription instantiated (has it been set before?)
		if (_ws == null) {
			WebBeanException ex = new WebBeanException("Please specify the content before saving"); //$NON-NLS-1$
			Log.logger.logp(Level.SEVERE, CLASSNAME, "ensureSaveState", "EXCEPTION", ex); //$NON-NLS-1$ //$NON-NLS-2$
			throw ex;
		}		
		// is the content fully prompted?
		boolean cntResolved = false;	
		try {
			cntResolved = getContentHelper().isResolved();
		} catch (WebObjectsException e) {
			throw new WebBeanException(e);
		}
		
		// The exception code 1 marks the open-prompts case.
		if(!cntResolved){
			WebBeanException ex = new WebBeanException("There are open prompts to be answered", 1); //$NON-NLS-1$
			Log.logger.logp(Level.SEVERE, CLASSNAME, "ensureSaveState", "EXCEPTION", ex); //$NON-NLS-1$ //$NON-NLS-2$
			throw ex;
		}
		// The _addresses list may have the same address multiple times (if user removed from list of all addresses
		// and added again). So, we can not allow this case
		if (_addresses != null && _addresses.size() > 1) {
			// Keeps the first occurrence of each ID in order, for example [a, b, a, c] becomes [a,
			// b, c]; a list returned by an earlier getAddresses call is no longer the one save
			// uses.
			SimpleListObj r = new SimpleListObj();
            for (int i = 0; i < _addresses.size(); i++) {
                if (!r.contains (_addresses.item (i))) {
                    r.add( _addresses.item (i));
                }
            }
			_addresses = r;
		}																												
	}
		
	/** 
	 * @see com.ralrerix.web.beans.SubscriptionBean#delete()
	 */
	public void delete() throws WebBeanException {
		try {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.entering(CLASSNAME, "delete"); //$NON-NLS-1$
			}
			// With no subscription nothing is deleted and the status is left unchanged.
			if (_ws != null) {
				_ws.delete();
				this.setXMLStatus(3);
			}
		} catch (com.ralrerix.web.objects.WebObjectsException ex) {
			throw new WebBeanException(ex);
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASSNAME, "delete"); //$NON-NLS-1$
			}
		}
	}
	/** 
	 * @see com.ralrerix.web.beans.SubscriptionBean#getAvailableAddresses()
	 */
	public SimpleList getAvailableAddresses() throws WebBeanException {
		SimpleList result = null;
		try {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.entering(CLASSNAME, "getAvailableAddresses"); //$NON-NLS-1$
			}
			// The list is rebuilt only when it was never built or the bean is stale; otherwise the
			// cached list is returned.
			if (_availableAddresses == null || isStale()) {
				if (_ws == null) {
					WebBeanException ex = new WebBeanException("Please set the content before trying to retrieve the list of addresses"); //$NON-NLS-1$
					Log.logger.logp(Level.SEVERE, CLASSNAME, "getAvailableAddresses", "EXCEPTION", ex); //$NON-NLS-1$ //$NON-NLS-2$
					throw ex;
				}
				
				// With exactly one recipient, the addresses come from that recipient's contact,
				// filtered by the delivery mode of _ws.
				if (_ws.getRecipients().size() == 1) {
				    _availableAddresses = _ws.getRecipients().get(0).getContact().getAddressesByDeliveryMode(
				            _ws.getDeliveryMode().getMode());				    
				} else if (_ws.getContent() != null) {
				    _availableAddresses = _ws.getContent().getAddresses();
				}
			}
			result =  _availableAddresses; 
		} catch (com.ralrerix.web.objects.WebObjectsException ex) {
			throw new WebBeanException(ex);
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASSNAME, "getAvailableAddresses", result); //$NON-NLS-1$
			}
		}	
		return result;
	}

	/** 
	 * @see com.ralrerix.web.beans.SubscriptionBean#getAvailableDevices()
	 */
	public SimpleList getAvailableDevices() throws WebBeanException {
		SimpleList result = null;
		try {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.entering(CLASSNAME, "getAvailableDevices"); //$NON-NLS-1$
			}
			if (_availableDevices == null || isStale()) {
				if (_ws == null) {
					WebBeanException ex = new WebBeanException("Please set the content before trying to retrieve the list of devices"); //$NON-NLS-1$
					Log.logger.logp(Level.SEVERE, CLASSNAME, "getAvailableDevices", "EXCEPTION", ex); //$NON-NLS-1$ //$NON-NLS-2$
					throw ex;
				}
				// Without content the old device list, possibly null, is returned.
				if (_ws.getContent() != null) {
				    // Devices are fetched for the content type and current delivery mode, then
				    // filtered by access with the value 65.
				    _availableDevices = _wss.getDevices(_ws.getContent().getContentType(), getDeliveryMode().getMode());
				    _availableDevices = WebSubscriptionHelper.filterDeviceByAccessGranted(
				            _availableDevices, 
				            65);
				}
			}
			result =  _availableDevices; 
		} catch (com.ralrerix.web.objects.WebObjectsException ex) {
			throw new WebBeanException(ex);
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASSNAME, "getAvailableDevices", result); //$NON-NLS-1$
			}
		}	
		return result;
	}

	/** 
	 * @see com.ralrerix.web.beans.SubscriptionBean#getAvailableMobileDevices()
	 */
	public SimpleList getAvailableMobileDevices() throws WebBeanException {
		try {
			// Filtered by access granted as getAvailableDevices does.
			return WebSubscriptionHelper.filterDeviceByAccessGranted(_wss.getDevicesByDeliveryMode(128), 65);
		} catch (com.ralrerix.web.objects.WebObjectsException ex) {
			throw new WebBeanException(ex);
		}
	}

	/** 
	 * @see com.ralrerix.web.beans.SubscriptionBean#getAvailableTriggers()
	 */
	public SimpleList getAvailableTriggers() throws WebBeanException {
		SimpleList result = null;
		try {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.entering(CLASSNAME, "getAvailableTriggers"); //$NON-NLS-1$
			}
			// Same rebuild rule as the other available lists; a missing subscription throws
			// without a log entry.
			if (_availableTriggers == null || isStale()) {
				if (_ws == null) {
					throw new WebBeanException("Please set the content before trying to retrieve the list of triggers"); //$NON-NLS-1$
				}
				if (_ws.getContent() != null) {
					// Triggers come from the subscription's content; without content the previous
					// list is kept.
					_availableTriggers = _ws.getContent().getTriggers();
				}
			}
			result =  _availableTriggers; 
		} catch (com.ralrerix.web.objects.WebObjectsException ex) {
			throw new WebBeanException(ex);
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASSNAME, "getAvailableTriggers", result); //$NON-NLS-1$
			}
		}	
		return result;
	}

	public boolean isTriggerNonSchedulable() throws WebBeanException {
		WebSubscriptionContent content = getContent();
		try {
			// Returns false when there is no subscription or no content.
			return (content != null) && content.getTriggerNonSchedulable();
		} catch (com.ralrerix.web.objects.WebObjectsException ex) {
			throw new WebBeanException(ex);
		}
	}

    protected void doFlatState(FlatStateSerializer ser, int howMuchState, FlatStateTokenizer tok) {
        // One method both writes and reads, so each field must appear at the same position in both
        // branches; reordering one side breaks restore.
        boolean isRestoring = tok != null;
        // version
        if (isRestoring) {
            // Only format version 0 is accepted on restore.
            int version = tok.nextInt();
            if (version != 0) {
                throw new UnsupportedOperationException ("Only minimal flat state is supported"); 
            }
        } else {
            ser.addInt(0);
        }
        if (isRestoring) {
        	// The send-now value travels as its integer mapping.
        	_sendNow = EnumTriStateIndicator.mapFromInt(tok.nextInt());
        } else {
            ser.addInt(_sendNow.mapToInt());
        }
        if (isRestoring) {
            _isDifferentContentForAlertSelected = tok.nextBoolean();
        } else {
            ser.addBoolean(_isDifferentContentForAlertSelected);
        }
        if (isRestoring) {
        	_isEditMode = tok.nextBoolean();
        } else {
            ser.addBoolean(_isEditMode);
        }
        if (isRestoring) {
            // Restored IDs are appended to the current list, which is not cleared first.
            for (FlatStateTokenizer addrTok = tok.nextTokenizer(); addrTok.hasMoreTokens();) {
            	_addresses.add(addrTok.nextStr());
            }
        } else {
            // Addresses are written as one nested group of values, read back with a nested
            // tokenizer.
            ser.addValues(_addresses.elements());
        }
        if (isRestoring) {
        	_addressValues = tok.nextStr();
        } else {
            ser.addStr(_addressValues);
        }
        if (isRestoring) {
        	_addressValuesDeviceID = tok.nextStr();
        } else {
            ser.addStr(_addressValuesDeviceID);
        }
        if (isRestoring) {
            try {
				// An empty subscription object is created and then filled from its saved state
				// string.
				_ws = (WebSubscription)_wss.getObject(null, 1018, false);
				_ws.restoreState(tok.nextStr());
			} catch (WebObjectsException e) {
				// ignore for minimal flat state to work
			}
        } else {
            ser.addObject(_ws);
        }
       
        if (isRestoring) {
        	// Read last, matching its position in the writing branch.
        	_shouldRemoveMessage = tok.nextBoolean();
        } else {
        	ser.addBoolean(_shouldRemoveMessage);
        }
    }


	/** 
	 * @see com.ralrerix.web.beans.SubscriptionBean#getCustomMessage()
	 */
	public String getCustomMessage() {
        // With no local message, and the feature enabled and a subscription loaded, the
        // subscription's own message is returned and the logging below is skipped.
        if (StringUtils.isEmpty(_customMsg) && 
                _wss.isFeatureAvailable("subscription-cust-msg") && _ws != null) { //$NON-NLS-1$
            return _ws.getCustomMessage();
        }
        String customMsg = this._customMsg;
        
        // log the property return value
        if (Log.logger.isLoggable (Level.FINE)) {
            Log.logger.logp (
                    Level.FINE, 
                    CLASSNAME, 
                    "getCustomMessage", //$NON-NLS-1$ 
                    "Property value", //$NON-NLS-1$
                    customMsg);
        }

        return customMsg;
	}

	/**
	 * @see com.ralrerix.web.beans.SubscriptionBean#setCustomMessage(String)
	 */
	public void setCustomMessage(final String customMessage) {
        if (Log.logger.isLoggable (Level.FINE)) {
            Log.logger.logp (Level.FINE, CLASSNAME, 
                    "setCustomMessage", "Property value", new Object[] {customMessage}); //$NON-NLS-1$ //$NON-NLS-2$
        }
        
        // Once a subscription exists the message goes straight into it; otherwise it is held for
        // readSubscriptionInfo.
        if (this._ws != null) {
            this._ws.setCustomMessage (customMessage);
        } else {
            this._customMsg = customMessage;
        }
        
		setXMLStatus(6);
	}

	/** 
	 * @see com.ralrerix.web.beans.SubscriptionBean#setSendNow(boolean)
	 */
	public void setSendNow(final boolean flag) {
        if (Log.logger.isLoggable (Level.FINE)) {
            Log.logger.logp (Level.FINE, CLASSNAME, 
                    "setSendNow", "Property value", new Object[] {String.valueOf(flag)}); //$NON-NLS-1$ //$NON-NLS-2$
        }
        
		// While no local value is held the flag goes straight to the subscription; after
		// clearDuplicatedFields resets it to MAYBE, later calls also reach _ws.
		if (this._sendNow == EnumTriStateIndicator.MAYBE && this._ws != null) {
			this._ws.setSendNow(flag);
		} else {
			// With no subscription, or with a value already held, the flag is stored locally
			// instead.
			this._sendNow = EnumTriStateIndicator.mapFromBoolean(flag);
		}
		setXMLStatus(6);
	}

	/** 
	 * @see com.ralrerix.web.beans.SubscriptionBean#isSendNowSet()
	 */
	public boolean isSendNowSet() {
        
        boolean retVal = false;
        
        // The subscription's flag wins when one is loaded; otherwise MAYBE and the other states
        // map through mapToBoolean.
        if (this._ws != null) {
            retVal = this._ws.isSendNowSet();
        } else {
            retVal = this._sendNow.mapToBoolean();
            if (Log.logger.isLoggable (Level.FINE)) {
                Log.logger.logp (Level.FINE, CLASSNAME, 
                        "isSendNowSet", "Property value", String.valueOf(retVal)); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
        
        return retVal;
	}

	void setRemoveMessage(boolean shouldRemoveMessage) {
		_shouldRemoveMessage = shouldRemoveMessage;
	}

	/**
	 * @see com.ralrerix.web.beans.SubscriptionBean#cancel()
	 */
	public void cancel() {
		try {
			// The message is removed from the content only when requested; a failure is logged as
			// a warning and does not stop the status change.
			if (_shouldRemoveMessage) {
				getContent().removeMessage();
			}
		} catch (WebBeanException e) {
			Log.logger.logp(Level.WARNING, CLASSNAME, "cancel", e.getMessage(), e); //$NON-NLS-1$
		} catch (WebObjectsException e) {
			Log.logger.logp(Level.WARNING, CLASSNAME, "cancel", e.getMessage(), e); //$NON-NLS-1$
		}
		// Status 5 is set whether or not the message removal succeeded.
		setXMLStatus(5);
	}


	/**
	 *  {@inheritDoc}
	 *  @see AbstractWebBeanImpl#prepareForCollectData()
	 */
	protected void prepareForCollectData () throws com.ralrerix.web.beans.WebBeanException {
		// populate the available lists
		if (_ws != null) {
			// Fills the cached lists before data collection; the locations list is not populated
			// here.
			getAvailableAddresses();
			getAvailableTriggers();			
			getAvailableDevices();
		}
	}
	

	/** 
	 * Reads the subscription info out of the _ws object.
	 */
	void readSubscriptionInfo () {
		// Does nothing without a subscription, so the held values wait for the next call.
		if (this._ws != null) {
		    try {
		        // The trigger object is fetched with type 18 and set on the subscription.
		        if (!StringUtils.isEmpty(_triggerID)) {
					this._ws.setTrigger((WebSubscriptionTrigger)_wss.getObject(_triggerID, 18));
		        }
                // The view mode is applied only when one was set, meaning not -1.
                if (this._viewMode != -1) {
                	getContentHelper().setViewMode(this._viewMode);
                }
            } catch (com.ralrerix.web.objects.WebObjectsException e) {
                // A failing trigger or view-mode update is only logged, so the message, send-now
                // and delivery-mode steps below still run.
                Log.logger.logp (Level.WARNING, CLASSNAME, "readSubscriptionInfo", e.getMessage(), e); //$NON-NLS-1$
            }
		    // The held message is copied only when the feature is available and the message is
		    // nonempty.
		    if (_wss.isFeatureAvailable("subscription-cust-msg") && //$NON-NLS-1$
                StringUtils.isNotEmpty(this._customMsg)) {
			    this._ws.setCustomMessage(this._customMsg);
		    }

			// A MAYBE value leaves the subscription's own send-now setting untouched.
			if (this._sendNow != null && this._sendNow != EnumTriStateIndicator.MAYBE) {
				this._ws.setSendNow(this._sendNow.mapToBoolean());
			}		 
			
			// Keeps the local delivery mode in line with the loaded subscription, so content set
			// later uses the same mode.
			_deliveryMode = _ws.getDeliveryMode().getMode();
			
			// Must come last, after every held value has been copied into _ws.
			clearDuplicatedFields();
		}
	}

	private void clearDuplicatedFields() {
		// clear when they are not needed as there are copies in _ws of subscription 
		// and if they are not cleared we get wrong results
		_sendNow = EnumTriStateIndicator.MAYBE;
		// Resetting these makes getters and setters use the values stored in _ws from now on.
		_viewMode = -1;
		_customMsg = "";
	}

	private void setContent(final WebObjectInfo wci) throws WebObjectsException {
		// The subscription is created with the held delivery mode before the content is attached,
		// and the held values are applied before prompts load.
		_ws = (WebSubscription)_wss.getNewObject(1018);
		_ws.setDeliveryMode(_deliveryMode);
		_ws.setContent(wci);
        readSubscriptionInfo();
        initPromptSource();
	}
	
	public int getViewMode() {
		return _viewMode;
	}
	
	public void setViewMode(int viewMode) {
		this._viewMode = viewMode;
	}
	
	SubscriptionContentHelper getContentHelper() {
		// Created lazily so the helper's first content-type read sees the current _ws.
		if (_contentHelper == null) {
			_contentHelper = new SubscriptionContentHelper();
		}
		return _contentHelper;
	}
	
    /**
     * To the serializer, this bean is represented by a "bean" element, which contains an "sb"
     * element; the attributes and child elements of the "sb" element describe the bean and its 
     * child prompts bean.
     * @param howMuchState int
     * @param ser XMLStateSerializer
     * @throws java.lang.UnsupportedOperationException
     */
    protected void saveXMLState(XMLStateSerializer ser, int howMuchState) throws java.lang.UnsupportedOperationException {
        // Level 0 is rejected with an unsupported-operation error; any level other than 1 or 2 is
        // rejected as illegal.
        if (howMuchState == 0) {
            UnsupportedOperationException ex = new UnsupportedOperationException(
                    "Schedule Bean does not support this method for" + //$NON-NLS-1$
                    " howMuchState = " + howMuchState); //$NON-NLS-1$
            Log.logger.logp(Level.WARNING, CLASSNAME, "saveXMLState", "EXCEPTION", ex);                                   //$NON-NLS-1$ //$NON-NLS-2$
            throw ex;
        }
        if (howMuchState != 1 && howMuchState != 2) {
            IllegalArgumentException ex = new IllegalArgumentException("" +  //$NON-NLS-1$
                    "Input parameter for howMuchState should be a value in EnumWebPersistableState."); //$NON-NLS-1$
            Log.logger.logp(Level.WARNING, CLASSNAME, "saveXMLState", "EXCEPTION", ex); //$NON-NLS-1$ //$NON-NLS-2$
            throw ex;
        }

        // bean header
        ser.addChild("bean").addAttribute("bt", SUBSCRIPTION_BEAN_HEADER); //$NON-NLS-1$ //$NON-NLS-2$

        ser.addChild(SUBSCRIPTION_BEAN_HEADER);
        // The level is stored so that checkHowMuchState can validate it on restore.
        ser.addAttribute("hms", howMuchState); //$NON-NLS-1$
		ser.addAttribute(SUBSCRIPTION_FIELD_SEND_NOW, this._sendNow.mapToInt());
		ser.addRequiredBoolAttribute(SUBSCRIPTION_FIELD_DIFFERENT_CONTENT_SELECTED, _isDifferentContentForAlertSelected);
		ser.addRequiredBoolAttribute(SUBSCRIPTION_FIELD_IS_EDIT_MODE, this._isEditMode);
		ser.addAttribute(SUBSCRIPTION_FIELD_EDIT_MODE, this._editMode);
		ser.addRequiredBoolAttribute(SUBSCRIPTION_FIELD_SHOULD_REMOVE_MESSAGE, _shouldRemoveMessage);
		
		// Dynamic address values and their device ID are written only when nonempty.
		if (StringUtils.isNotEmpty(_addressValues)) {
			ser.addChild(SUBSCRIPTION_FIELD_ADDRESS_VALUES);
			ser.addText(_addressValues);
			ser.closeElement();
		}

		if (StringUtils.isNotEmpty(_addressValuesDeviceID)) {
			ser.addChild(SUBSCRIPTION_FIELD_ADDRESS_VALUES_DEVICE_ID);
			ser.addText(_addressValuesDeviceID);
			ser.closeElement();
		}
		
		// No addresses wrapper is written for an empty list.
		if (this._addresses != null && this._addresses.size() > 0) {
			ser.addChild(SUBSCRIPTION_FIELD_ADDRESSES);
			for (int i = 0; i < _addresses.size(); i++) {
				ser.addChild(SUBSCRIPTION_FIELD_ADDRESS).addAttribute("id", (String)_addresses.item(i)).closeElements(SUBSCRIPTION_FIELD_ADDRESS, true); //$NON-NLS-1$
			}
			ser.closeElements(SUBSCRIPTION_FIELD_ADDRESSES, true);		
		}

        // Either the full subscription is nested under subXML or, without one, only the held
        // custom message is written, never both.
        if (this._ws != null) {
            // save the whole subscription
            ser.addChild(SUBSCRIPTION_FIELD_SUB_XML);
            ser.addChildStage(this._ws , howMuchState);
            ser.closeElement();

        } else {
            ser.addChild(SUBSCRIPTION_FIELD_CUSTOM_MESSAGE);
            ser.addText(this._customMsg);
            ser.closeElement();
        }

        // add promptsBean if exists
        if (_promptsBean != null) {
            ser.addChildStage(_promptsBean, howMuchState);
        }

        // Closes every open element up to and including "bean".
        ser.closeElements("bean", true); //$NON-NLS-1$
    }

	@Override
	protected AbstractHandler getStateHandler() {
		// A new handler is made for each parse and writes straight into this bean's fields.
		return new StateHandler();
	}
	
	
    private class StateHandler extends AbstractHandler {
        
        private static final String CLASS_NAME = 
                "com.ralrerix.web.beans.SubscriptionBeanImpl$StateHandler"; //$NON-NLS-1$
        
        protected void doStartElement(final String uri, String local, final String qname, final AttributesXt attrs) 
                throws SAXException {
            // check the bean type
            if ("bean".equals(local) && this.depth == 1) { //$NON-NLS-1$
                checkBeanType(attrs, SUBSCRIPTION_BEAN_HEADER);
            } else if (SUBSCRIPTION_BEAN_HEADER.equals(local) && this.depth == 2) {
                // read the bean properties from its attributes
                checkHowMuchState(attrs);

                // Clears the subscription and addresses so that only values from this state
                // remain; the child elements refill them.
                SubscriptionBeanImpl.this._ws = null;
				SubscriptionBeanImpl.this._addresses.clear();
				SubscriptionBeanImpl.this._sendNow = EnumTriStateIndicator.mapFromInt(attrs.getIntValue(SUBSCRIPTION_FIELD_SEND_NOW));
				SubscriptionBeanImpl.this._isDifferentContentForAlertSelected = attrs.getBoolValue(SUBSCRIPTION_FIELD_DIFFERENT_CONTENT_SELECTED, false);
                // Edit mode defaults to 2 when the attribute is absent.
                SubscriptionBeanImpl.this._editMode = (attrs.getIntValue(SUBSCRIPTION_FIELD_EDIT_MODE, 2));                
				SubscriptionBeanImpl.this._isEditMode = attrs.getBoolValue(SUBSCRIPTION_FIELD_IS_EDIT_MODE);
				SubscriptionBeanImpl.this._shouldRemoveMessage = attrs.getBoolValue(SUBSCRIPTION_FIELD_SHOULD_REMOVE_MESSAGE);
            } else if (SUBSCRIPTION_FIELD_SUB_XML.equals(local) && this.depth == 3) {
            	try {
            		SubscriptionBeanImpl.this._ws = SubscriptionBeanImpl.this._wss.
            			restoreSubscriptionFromState(this.parser, uri, local, qname, attrs);	
            	} catch (WebObjectsException e) {
            		Log.logger.logp(Level.WARNING, CLASS_NAME, "doStartElement", e.getMessage(), e); //$NON-NLS-1$
            	}
            } else if (SUBSCRIPTION_FIELD_TRIGGER_ID.equals(local)) {
                SubscriptionBeanImpl.this._triggerID = attrs.getValue("id"); //$NON-NLS-1$
            } else if ("pb".equals(local) && this.depth == 3) { //$NON-NLS-1$
                PromptsBeanImpl peb = (PromptsBeanImpl) SubscriptionBeanImpl.this.getPromptsBean();
                peb.handleEmbedded(this.parser, local, attrs);
			} else if (SUBSCRIPTION_FIELD_ADDRESS.equals(local)) {
				String id = attrs.getValue("id"); //$NON-NLS-1$
				// Empty or missing IDs are skipped.
				if (StringUtils.isNotEmpty(id)) {
					SubscriptionBeanImpl.this._addresses.add(id);
				}               
            }
        }

        protected void doEndElement(final String uri, String local, final String qname) {
            // When the subscription element closes, prompts are loaded and held values such as the
            // trigger ID are pushed into the new subscription before status 6 is set.
            if (SUBSCRIPTION_FIELD_SUB_XML.equals(local) && this.depth == 3) {
            	try { 
            		initPromptSource();
            	} catch (WebObjectsException e) {
            		Log.logger.logp(Level.WARNING, CLASS_NAME, "doEndElement", e.getMessage(), e); //$NON-NLS-1$
            	}
                readSubscriptionInfo();
				setXMLStatus(6);
            } else if (SUBSCRIPTION_FIELD_EMAIL_SUBJECT.equals(local)) {
            	((WebSubscriptionDeliveryModeEmailProperties)getDeliveryMode()).setEmailSubject(this.getText());
            } else if (SUBSCRIPTION_FIELD_CUSTOM_MESSAGE.equals(local)) {
            	// The custom message is kept locally here, because this element is only written
            	// when no subscription was saved.
            	SubscriptionBeanImpl.this._customMsg = this.getText();
            } else if (SUBSCRIPTION_FIELD_ADDRESS_VALUES.equals(local)) {
				SubscriptionBeanImpl.this._addressValues = this.getText();
			} else if (SUBSCRIPTION_FIELD_ADDRESS_VALUES_DEVICE_ID.equals(local)){
				SubscriptionBeanImpl.this._addressValuesDeviceID = this.getText();
			}
        }

    }



	/**
	 * @see com.ralrerix.web.beans.SubscriptionBean#setDeliveryMode(int)
	 */
	public void setDeliveryMode(int deliveryMode) {
		// With a subscription the mode goes into it; otherwise it is held for the next
		// subscription created here.
		if (_ws != null) {
			_ws.setDeliveryMode(deliveryMode);
		} else {
			_deliveryMode = deliveryMode;
		}
	}

	/**
	 * @see com.ralrerix.web.beans.SubscriptionBean#getDeliveryMode()
	 */
	public WebSubscriptionDeliveryModeProperties getDeliveryMode() {
		// Throws an unchecked exception rather than returning null when no subscription is loaded.
		if (_ws == null) {
			throw new MSTRUncheckedException("Delivery mode not available - please configure subscription ID first");
		}
		return _ws.getDeliveryMode();
	}
   
    /** 
     * @see com.ralrerix.web.beans.SubscriptionBeanImpl#getAvailableLocations()
     */
    public SimpleList getAvailableLocations() throws WebBeanException {
        SimpleList result = null;
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASSNAME, "getAvailableLocations"); //$NON-NLS-1$
        }
        try {
	        // Rebuilt only when never built or when the bean is stale.
	        if (_availableLocations == null || isStale()) {
				if (_ws == null) {
					WebBeanException ex = new WebBeanException("Please set the content before trying to retrieve the list of locations"); //$NON-NLS-1$
					Log.logger.logp(Level.SEVERE, CLASSNAME, "getAvailableLocations", "EXCEPTION", ex); //$NON-NLS-1$ //$NON-NLS-2$
					throw ex;
				}
				// With exactly one recipient, the locations come from that recipient's contact for
				// the current delivery mode.
				if (_ws.getRecipients().size() == 1) {
				    _availableLocations = _ws.getRecipients().get(0).getContact().
				    	getLocationsByDeliveryMode(_ws.getDeliveryMode().getMode());
				} else {
					// Otherwise the available addresses and devices are combined into locations
					// and filtered by access with the value 65; either call can rebuild its own
					// cache.
					_availableLocations = WebSubscriptionHelper.getLocations(getAvailableAddresses(), getAvailableDevices());
					_availableLocations = WebSubscriptionHelper.filterDeviceByAccessGranted(_availableLocations,
							65);
				}
			}
	        result =  _availableLocations;		
        } catch (com.ralrerix.web.objects.WebObjectsException ex) {
            throw new WebBeanException(ex);    
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASSNAME, "getAvailableLocations", result); //$NON-NLS-1$
			}
		}
        return result;
    }
    
    public void setLocationKey(String locationKey) {
    	_locationKey = locationKey;
    }
    
    public String getLocationKey() {
		String key = _locationKey;
		// Without an explicit key, the key comes from the first address; checked failures are
		// rethrown unchecked.
		if (StringUtils.isEmpty(_locationKey) && _addresses != null && !_addresses.isEmpty()) {
			String addressID = (String)_addresses.item(0);
			try {
				key = getStringKey(addressID);
			} catch (WebObjectsException e) {
				throw new MSTRUncheckedException(e);
			} catch (WebBeanException e) {
				throw new MSTRUncheckedException(e);
			}
		}
		return key;
	}

	private String getStringKey(final String addressID) throws WebBeanException, WebObjectsException {
		String key = null;
		// A null location list gives a null key.
		SimpleList locations = getAvailableLocations();
		if (locations == null) {
			return null;
		}
		for (int i = 0; i < locations.size(); i++) {
			WebSubscriptionLocation loc = (WebSubscriptionLocation)locations.item(i);
			WebSubscriptionAddress addressInLocation = loc.getAddress();
			// The first location whose address has a matching ID decides the result; that address
			// must itself be a location, or an IllegalStateException is thrown.
			if (addressInLocation != null && addressID.equals(addressInLocation.getID())) {
				if (addressInLocation instanceof WebSubscriptionLocation) {
					key = ((WebSubscriptionLocation)addressInLocation).getStringKey();
				} else {
					throw new IllegalStateException("Current address " + addressID + " is not a recognized location");
				}
				break;
			}
		}
		// Null when no location holds the address.
		return key;
	}

	public WebSubscriptionNotification getNotification() {
		// Throws an unchecked exception rather than returning null when no subscription is loaded.
		if (_ws == null) {
			throw new MSTRUncheckedException(
					"Notification properties not available - please configure subscription ID first");
		}
		return _ws.getNotification();				
	}

    /**
     * Sets the staleness of the subscription bean. Also releases the object bean if the bean
     * is stale.
     *
     * @param stale boolean
     */
    @Override
    public void setStale(boolean stale) {
        super.setStale(stale);
        if (stale) {
            // The target bean depends on the subscription content, so it is dropped whenever the
            // bean goes stale.
            _ob = null;
        }
    }

	/**
	 * @see com.ralrerix.web.beans.SubscriptionBean#getTarget()
	 */
    public ObjectBean getTarget() throws WebBeanException {
        // Built once and reused until setStale(true) clears it.
        if (_ob == null) {
            // getting here means the subscription is ready so instanitate ObjectBean
            WebObjectInfo target = null;
            if (_ws != null) {
                try {
                	WebSubscriptionContent content = _ws.getContent();
                	if (content != null) {
                		// Type is different for each content
                		int type = content.getContentType();
                		// Report content (type 3) and document content (types 55 and 14081) each
                		// expose their own target; any other type leaves the target null.
                		if (type == 3) {
                			target = ((WebSubscriptionContentReport)content).getTarget();
                		} else if (type == 55 ||
                				   type == 14081) {
                			target = ((WebSubscriptionContentDocument)content).getTarget();
                		}
                	}
                } catch (WebObjectsException e) {
                    throw new WebBeanException(e);
                }
            }
            // The target found, possibly null, is passed to WebBeanUtils to build the object bean.
            _ob = WebBeanUtils.getObjectBean(target, this);
        }

        return _ob;    
    }   

    
    static boolean isResolved(WebSubscriptionContent content) throws WebObjectsException {
		boolean resolved = false;
		// Missing content counts as unresolved rather than as an error.
		if (content == null) {
			return resolved;
		}
		 
		int type = content.getContentType();
		switch (type) {
        case 3: 
            WebSubscriptionContentReport report = (WebSubscriptionContentReport)content;
            resolved = report.isResolved();				
            break;
        case 55: 
        case 14081:
			WebSubscriptionContentDocument document = (WebSubscriptionContentDocument)content;
            resolved = document.isResolved();				
            break;			       	
        default:
            // Any content type other than 3, 55 or 14081 throws.
            throw new MSTRUncheckedException("Unknown content type: " + content.getContentType());      		
		}
		return resolved;
	}
	
	/**
	 * @see com.ralrerix.web.beans.SubscriptionBean#reprompt()
	 */
	public void reprompt() throws WebBeanException {
		try {
			// The helper reprompts the content and then reloads the prompts.
			getContentHelper().reprompt();
		} catch (WebObjectsException e) {
			throw new WebBeanException(e);
		}
	}
				
	void loadPrompts() throws WebObjectsException {
		getContentHelper().loadPrompts();
	}
	
	@Override
	protected WebEventHandler newDefaultEventHandler() {
		return new SubscriptionEventHandlerImpl();
	}

	
	/**
	 * @see com.ralrerix.web.beans.SubscriptionBean#getSubscription()
	 */
	public WebSubscription getSubscription () throws WebBeanException {
		return this._ws;
	}

    /**
     * {@inheritDoc}
     */
    @Override
    public int getDefaultStateLevel() {
        // The default state level is 2, one of the two levels saveXMLState accepts.
        return 2;
    }
    
	/**
	 * @see com.ralrerix.web.beans.SubscriptionBean#setContent(ObjectBean)
	 */
	public void setContent(final ObjectBean content) 
	        throws com.ralrerix.web.beans.WebBeanException {
	    // A null bean and a bean that is not a ResultSetBean are both rejected with
	    // IllegalArgumentException.
	    if (content == null) {
	        throw new IllegalArgumentException(
	                "Null Object bean is set on the SubscriptionBean"); //$NON-NLS-1$
	    }
	    
	    try {
	    	if (!(content instanceof ResultSetBean)) {
	    		throw new IllegalArgumentException(
	    		"Object bean should be a ResultSet Bean"); //$NON-NLS-1$
	    	}
	    	ResultSetBean rsb = (ResultSetBean)content;
	    	
	    	// Without a subscription, a new one is created from the result set using the held
	    	// delivery mode; the passed bean is cached as the target and prompts are loaded.
	    	if (this._ws == null) { // Create
	    		this._ws = rsb.getResultSetInstance().createNewSubscription(_deliveryMode);
	            // keep the object bean as target and load the prompts into _ws
                this._ob = content;
	    		initPromptSource();
	    	} else if(rsb instanceof ReportBean) {
	    		ReportInstanceProxy instProxy = (ReportInstanceProxy)((ReportBean)rsb).getReportInstance();
	    		this._ws.setContent(instProxy.getInstance());
	    	} else {
	    		this._ws.setContent(rsb.getResultSetInstance());
	    	}
		} catch (WebObjectsException e) {
			throw new WebBeanException(e);
		}
	}

	@Override
	protected boolean isXMLStateZipped() {
		// Whether saved XML state is compressed depends on the "CompressXMLState" feature.
		return isFeatureAvailable("CompressXMLState"); //$NON-NLS-1$
	}
	
	public boolean isDiffContentForAlertSelected() {
		return _isDifferentContentForAlertSelected;
	}
	
	public void setIsDiffContentForAlertSelected(boolean isDiffContentForAlertSelected) {
		_isDifferentContentForAlertSelected = isDiffContentForAlertSelected;
	}

	/**
	 * Each method refreshes the cached content type from the content of _ws, except
	 * setKeepAnswersOpen, which uses the value already cached; the switches handle report type 3
	 * and document types 55 and 14081.
	 */
	private class SubscriptionContentHelper {

		int contentType;
		
		SubscriptionContentHelper() {
			try {
				// A lookup failure is ignored here, leaving contentType at its last value, 0 at
				// first, until a later method refreshes it.
				initContentType();
			} catch (WebObjectsException e) {
			}
		}

		boolean isResolved() throws WebObjectsException {
			initContentType();
			boolean isResolved = false;
			if (_ws != null) {
				isResolved = SubscriptionBeanImpl.isResolved(_ws.getContent());
			}
			return isResolved;
		}
		
		private void initContentType() throws WebObjectsException {
			// Keeps the previous value when there is no subscription or no content.
			if (_ws != null && _ws.getContent() != null) {
				contentType = _ws.getContent().getContentType();
			}				
		}
		
		int getViewMode() throws WebObjectsException {		
			initContentType();
			// Defaults to 1 without a subscription; only report content (type 3) supplies its own
			// view mode.
			int viewMode = 1;
			if (_ws != null) {
			     if (contentType == 3) { 
	             		viewMode = ((WebSubscriptionContentReport)_ws.getContent()).getViewMode();
				}				    
			}
			return viewMode;
		}
		
		void setViewMode(int viewMode) throws WebObjectsException {
			initContentType();
			if (_ws != null) {
				// Only report content accepts a view mode; other types ignore the call.
				if (contentType == 3) {
					((WebSubscriptionContentReport)_ws.getContent()).setViewMode(viewMode);
				}
			}
		}
		
		void initPromptSource () throws WebObjectsException {
			initContentType();
			// The prompts source is created once with argument 1 and reused afterwards.
			if (_mpsi == null) {
				_mpsi = (MetadataPromptsSourceImpl)getPromptsBean().addPromptsSource(1);
			}
			// Prompts are loaded only when the source has none, so repeated calls do not replace
			// answers already held.
			if (_ws != null && _mpsi.getWebPrompts() == null) {
				loadPrompts();
				_mpsi.setOwner(SubscriptionBeanImpl.this); 
			}	
		}
		
		/**
		 * Does not refresh the content type, so it relies on a prior refresh, such as the one
		 * initPromptSource runs in setSubscriptionID.
		 */
		void setKeepAnswersOpen() throws WebObjectsException{
			if (_ws != null) {
				switch (contentType) {
	            case 3: 
		            WebSubscriptionContentReport report = (WebSubscriptionContentReport)_ws.getContent();
		            report.setKeepAnswersOpen();				
		            break;
	            case 55: 
	            case 14081:
				    WebSubscriptionContentDocument document = (WebSubscriptionContentDocument)_ws.getContent();
		            document.setKeepAnswersOpen();				
		            break;			       	
	            default:
	                throw new IllegalStateException("Unknown content type: " + contentType);		
				}
			}
		}
		
		private void loadPrompts() throws WebObjectsException {
			initContentType();
			if (_ws != null) {
				// Prompts from report or document content are placed into the shared prompts
				// source; an unknown type throws.
				switch (contentType) {
		        case 3: 
	        		_mpsi.setWebPrompts(
	        				((WebSubscriptionContentReport)_ws.getContent()).getPrompts());

			        	break;
		        case 55: 
		        case 14081: 
	        		_mpsi.setWebPrompts(
	        				((WebSubscriptionContentDocument)_ws.getContent()).getPrompts());

			        	break;
		        default:
		            throw new IllegalStateException("Unknown content type: " + contentType);
				}
			}
		}
	
		void reprompt() throws WebObjectsException {
			initContentType();
			if (_ws != null) {
				switch (contentType) {
		        case 3:
		        	WebSubscriptionContentReport report = (WebSubscriptionContentReport)_ws.getContent();
		        	report.reprompt();
			        break;
		        case 55:
		        case 14081:
		        	WebSubscriptionContentDocument document = (WebSubscriptionContentDocument)_ws.getContent();
		        	document.reprompt();
			        break;		            
		        default:
		            throw new IllegalStateException("Unknown content type: " + contentType);
				}
			}
			
			// Runs even without a subscription, though loadPrompts then does nothing; after a
			// reprompt it refreshes the prompts source from the content.
			loadPrompts();
		}
	}
}
