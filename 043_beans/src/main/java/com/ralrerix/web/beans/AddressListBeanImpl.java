/*
 * Manages a user's subscription addresses for one delivery mode, around a single "active" address
 * that can be created, loaded, checked, saved, made default or deleted. Lists and devices come
 * from the subscriptions source kept in _wss, which setSessionInfo fills, so it must run before
 * any method that reads _wss. The address list is cached and fetched again once the bean is marked
 * stale by a mode or sort change, a save or a delete. Saving runs the required-field checks,
 * refreshes the list, rejects duplicate names or values and checks the value's format for its mode
 * before persisting. State can be flattened (version, sort, active address) or written as XML and
 * read back through the inner StateHandler.
 */
package com.ralrerix.web.beans;

import com.ralrerix.utils.SimpleListObj;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.utils.serialization.XMLStateSerializer;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebSessionInfo;
import com.ralrerix.web.objects.WebSubscriptionAddress;
import com.ralrerix.web.objects.WebSubscriptionDevice;
import com.ralrerix.web.objects.WebSubscriptionHelper;
import com.ralrerix.web.objects.WebSubscriptionLocationAttributes;
import com.ralrerix.web.objects.WebSubscriptionsSource;

import org.w3c.dom.Document;

/**
 * _currentMode starts at 1, the only mode in which getAddresses and save make sure some address is
 * the default.
 */
class AddressListBeanImpl extends AbstractWebBean implements AddressListBean {

	/**
	 * Element name and attribute names used for saving state
	 */
	private static final String ADDRESS_LIST_BEAN_HEADER = "alb";
	/**
	 * Child element for the active address; its ID goes in the attribute named on the next line,
	 * and its own state is nested inside.
	 */
	private static final String ADDRESS_LIST_BEAN_FIELD_ACTIVE_ADDRESS = "aa";
	private static final String ADDRESS_LIST_BEAN_FIELD_ACTIVE_ADDRESS_ID = "id";
	private static final String ADDRESS_LIST_BEAN_FIELD_SORT_FIELD = "srtfd";
	private static final String ADDRESS_LIST_BEAN_FIELD_SORT_ASC = "srtAsc";
	
	private static final String CLASSNAME = "com.ralrerix.web.beans.AddressListBeanImpl";
	/**
	 * Address being edited; save, delete, saveAddress() and cancel set it back to null.
	 */
	WebSubscriptionAddress _activeAddress;
	WebSubscriptionsSource _wss;
	/**
	 * Addresses of _currentMode in the sort order last passed to _wss; fetched again when null or
	 * stale.
	 */
	SimpleList _addressesByDeliveryMode;
	/**
	 * Filled only while null, so later calls to getAvailableDevices get the same list back.
	 */
	SimpleList _availableDevices;
	private int _sortField;
	private boolean _isAscending;
	
	int _currentMode = 1;
	
	/**
	 * Checks if there are any default addresses in the given list of addresses. If it
	 * finds one, it will just return. Otherwise, it will make the first address in the list as default.
	 * @param addressList the list of addresses to be checked
	 */
	private void ensureDefaultExists(SimpleList addressList){
		// A null or empty list returns unchanged. Otherwise, for three addresses with none
		// default, item 0 gets setDefault and is saved; a failure of that save is ignored.
		boolean yes = false;
		if (addressList == null ||(addressList.size()<=0))
			return;
    	for (int i=0;i<addressList.size();i++){    	
    		WebSubscriptionAddress address = (WebSubscriptionAddress)addressList.item(i);
    		if (address.isDefault()){
    			yes = true;
    			break;
    		}
    	}
    	if (yes == false){
    		WebSubscriptionAddress address_1 = (WebSubscriptionAddress)addressList.item(0);
    		address_1.setDefault();
    		try {
				saveAddress(address_1);
			} catch (WebObjectsException e) {}
    	}
	}
	WebSubscriptionsSource getSubscriptionSource(){
		return _wss;
	}
	public WebSubscriptionAddress getNewAddress() throws WebBeanException {

		return getNewAddress(true);
	}
	
	WebSubscriptionAddress getNewAddress(boolean bSetActive) {
		WebSubscriptionAddress address = null;
		try {
			// 1006 is the address type code also passed to getObject and restoreObject; on failure
			// address stays null and the XML status is still set to 6.
			address = (WebSubscriptionAddress) getWebObjectsFactory().getSubscriptionsSource().getNewObject(1006);
				if (bSetActive)
					setActiveAddress(address);
		} catch (WebObjectsException e){
		}	
		setXMLStatus(6);
		return address;
	}

    private void ensureNonNullFields() throws WebObjectsException, WebBeanException{
    	WebSubscriptionDevice device = _activeAddress.getDevice();
    	String addressValue = _activeAddress.getValue();
    	
    	if(_activeAddress != null){
			// Checks run in a fixed order and the first failure wins, so an address with no name
			// and no device reports code 5, not 7.
			if (StringUtils.isEmpty(_activeAddress.getName())) {
				WebBeanException wbe = new WebBeanException("Name missing", 5);
				Log.logger.logp(Level.SEVERE, CLASSNAME, "ensureNonNullFields", "EXCEPTION", wbe);
				throw (wbe);
			}
			// An empty value is rejected only for a location-attribute device without a path;
			// other devices may have an empty value.
			if (StringUtils.isEmpty(addressValue) && device instanceof WebSubscriptionLocationAttributes
					&& !((WebSubscriptionLocationAttributes)device).hasPath()) {
				WebBeanException wbe = new WebBeanException("Address Value missing", 6);
				Log.logger.logp(Level.SEVERE, CLASSNAME, "ensureNonNullFields", "EXCEPTION", wbe);
				throw (wbe);
			}
			// A device of subtype 3 must not be given a value (code 16).
			if (!StringUtils.isEmpty(addressValue) && device != null && (device.getSubtype() == 3)){
				WebBeanException wbe = new WebBeanException("Address Value unwanted", 16);
				Log.logger.logp(Level.SEVERE, CLASSNAME,
					"ensureNonNullFields", "EXCEPTION", wbe);
				throw (wbe);
			}
			if (device == null || StringUtils.isEmpty(device.getID())) {
				WebBeanException wbe = new WebBeanException("No Device or Device ID missing", 7);
				Log.logger.logp(Level.SEVERE, CLASSNAME, "ensureNonNullFields", "EXCEPTION", wbe);
				throw (wbe);
			}
    	}
    }
	public void setDeliveryMode(int deliveryMode) {
		// Only a real change marks the bean stale, which makes the next getAddresses fetch the
		// list for the new mode.
		if (_currentMode != deliveryMode){
		_currentMode = deliveryMode;
			setStale(true);
		}
	}

	public int getDeliveryMode() {
		return _currentMode;
	}

	public void save()throws WebBeanException {
		// With no active address nothing is checked and the status goes straight to 3.
		if(_activeAddress != null) {
			try {
   				ensureNonNullFields();
            	// The list is refreshed before the duplicate checks because checkNameValidity
            	// compares against it and the empty-list test below reads it.
            	getAddresses();
   				checkNameValidity();
   				checkValueValidity();
				
				// The first address saved in mode 1 becomes the default, e.g. an empty list plus a
				// new address gives that address the default flag.
				if (_addressesByDeliveryMode != null && _addressesByDeliveryMode.size() == 0 && _currentMode == 1) {
					_activeAddress.setDefault(true);
				}
    		    saveAddress();
   				_activeAddress = null;
   				// Marking stale makes the next getAddresses include the saved address.
   				setStale(true);
   			}
   			catch (WebBeanException wbe) {
   			   	// Any check or persistence failure sets status 4 before the exception leaves the
   			   	// method.
   			   	setXMLStatus(4);		
   				throw(wbe);
   			}
   			catch (WebObjectsException woe) {
   			   	setXMLStatus(4);		
   				WebBeanException wbe = new WebBeanException(woe);
   			    Log.logger.logp(Level.SEVERE, CLASSNAME, "save", "EXCEPTION", wbe);
   				throw(wbe);
   			}
		}
		setXMLStatus(3);
	}
	
	
	protected void saveAddress() throws WebObjectsException {
		if(_activeAddress != null ){
			saveAddress(_activeAddress);
		}
		_activeAddress = null;
	}
	
    /**
     * Loads the address by ID, flags it default and saves it; when the lookup yields null,
     * saveAddress only clears the active address.
     */
    protected void changeDefaultAddress(String addressID)throws WebObjectsException, WebBeanException {
    	setActiveAddress(addressID);
    	if (_activeAddress != null)
    		_activeAddress.setDefault();
    	saveAddress();		
    }
	
	private void checkNameValidity() throws WebBeanException {
		if(_activeAddress != null){
			try {
                String name  = _activeAddress.getName();
                String activeID   = _activeAddress.getID();
                String addressValue = _activeAddress.getValue();
                WebSubscriptionDevice device = _activeAddress.getDevice();
                // _currentMode is switched to the address's own mode, or kept when that reports 0,
                // while the list is scanned, and put back after the loop.
                int savedMode = _currentMode;
                _currentMode = _activeAddress.getDeliveryMode();
                if (_currentMode == 0)
                	_currentMode = savedMode;
				if(getAddresses() != null && name != null){
					name = name.trim();
					if (addressValue != null)
						addressValue = addressValue.trim();
					for(int i=0; i < getAddresses().size(); i++){
						WebSubscriptionAddress address = (WebSubscriptionAddress)getAddresses().item(i);              
						String addresName = address.getName();
						String value = address.getValue();
			            WebSubscriptionDevice device1 = address.getDevice();

						if (addresName != null)
							addresName = addresName.trim();
                        if (value != null)
                        	value = value.trim();

						String thisID = address.getID();
						// Names are trimmed and compared ignoring case, and the address's own ID
						// is excluded so editing it does not clash with itself; " Home " against
						// "home" throws code 4.
						if (name.equalsIgnoreCase(addresName) && !activeID.equals(thisID)) {
							//Error Message: An address with the same name, ({0}), already exists for the same device.
							throw new WebBeanException("An address with the same name, (" + name + "), already exists for the same device", 4);
						}
	                    // A value clash counts only on an equal device; trimmed values match
	                    // through either string helper, and code 14 is thrown.
	                    if ((StringUtils.isEqualWithEmpty(addressValue, value) || StringUtils.isEqualIgnoreCase(addressValue, value)) && (device != null) 
	             	    		&& (device.equals(device1)) && !activeID.equals(thisID)) {
							//Error Message: An address with the same value, ({0}), already exists for the same device.
	 						throw new WebBeanException("An address with the same value, (" + addressValue + "), already exists for the same device", 14);
	                    }
					}
				}
				_currentMode = savedMode;
			} catch (WebObjectsException wbe) {
				throw new WebBeanException(wbe);
			}				
		}
	}
	public void delete() throws WebBeanException{
		// Deleting the default first hands the default flag to another address, then the list is
		// marked stale for refetching.
		if (_activeAddress != null){
           	try {
   				if (_activeAddress.isDefault())
   					pickDefaultAddress();			
                deleteAddress();
                setStale(true);
            } catch (WebObjectsException wbe){
			   	// Status 4 on failure; otherwise status 3, also when there was nothing to delete.
			   	setXMLStatus(4);
                WebBeanException wbe2 = new WebBeanException(wbe);
                Log.logger.logp(Level.SEVERE, CLASSNAME, "delete", "EXCEPTION", wbe2);
               	throw (wbe2);				
			}
		}
		setXMLStatus(3);		
	}

	
	protected void deleteAddress() throws WebObjectsException {
   		_activeAddress.delete();
   		_activeAddress = null;		
	}
	
	/**
	 * Acts only with more than one address: for [A (default, active), B, C] it flags B default and
	 * saves it, ignoring a failed save.
	 */
	protected void pickDefaultAddress() throws WebBeanException{
		SimpleList addrList = getAddresses();
		if (addrList != null && addrList.size() > 1){
			for (int i = 0; i < addrList.size(); i++){
			WebSubscriptionAddress address = (WebSubscriptionAddress)addrList.item(i);
				if (!address.getID().equals(_activeAddress.getID())){
					address.setDefault(true);
					try{
						saveAddress(address);
					}catch(WebObjectsException e){}
					break;
				}
			}
		}
	}	
	
	/**
	 * Every save in this class passes through here, so a subclass can change how addresses are
	 * persisted.
	 */
	protected void saveAddress(WebSubscriptionAddress address)throws WebObjectsException{
		address.save();
	}
	
	public AddressListBeanImpl() {
		this.setXMLStatus(1);
	}

	public void setSessionInfo(WebSessionInfo sessionInfo) throws IllegalArgumentException {
		super.setSessionInfo(sessionInfo);
		// Must run before getAddresses, getAvailableDevices, flat-state restore or XML writing,
		// which all use _wss.
		_wss = getWebObjectsFactory().getSubscriptionsSource();		
	}


	public WebSubscriptionAddress getActiveAddress(){
		return _activeAddress;
	}
		
	@Deprecated
	protected SimpleList filterFixedDevices(SimpleList devicesList) {
		// Builds a new list and leaves the input as it is; devices of subtype 3 are dropped, so
		// subtypes [1, 3, 2] give [1, 2].
		SimpleListObj filteredList = new SimpleListObj();
		for (int i=0; i< devicesList.size(); i++) {
			if (((WebSubscriptionDevice)devicesList.item(i)).getSubtype() != 3) { 
				filteredList.add(devicesList.item(i));		
			}
		}		
		return filteredList;
	}

	/**
	 * Returns list of devices supporting specified mode that this user is authorized to use
	 */
	public SimpleList getAvailableDevices() throws WebBeanException {
		SimpleList sl = null;
    	try {
	    	if (Log.logger.isLoggable(Level.FINE))
		        Log.logger.entering(CLASSNAME, "getAvailableDevices");
			try {
				if (_availableDevices == null) {
					// Devices of the current mode are fetched and then cut to those with access
					// right code 65, once while the cache is null.
					_availableDevices = _wss.getDevicesByDeliveryMode(getDeliveryMode());
					// keep only the devices this user has been granted access to
					_availableDevices = WebSubscriptionHelper.filterDeviceByAccessGranted(_availableDevices, 65);		
				}
			} catch (WebObjectsException wbe) {
				WebBeanException wbe2 = new WebBeanException(wbe);
				Log.logger.logp(Level.SEVERE, CLASSNAME, "getAvailableDevices", "EXCEPTION", wbe2);
				throw (wbe2);
			}
          sl = _availableDevices;
		  return sl;
    	}
    	finally {
	    	// Logs the returned list, or null when an exception left the try block.
	    	if (Log.logger.isLoggable(Level.FINE))
		        Log.logger.exiting(CLASSNAME, "getAvailableDevices", sl);
    	}
	}

	public void setActiveAddress(String addressID) throws WebBeanException{
		try {
			WebSubscriptionsSource wss = getWebObjectsFactory().getSubscriptionsSource();
			// Uses the three-argument getObject with true, unlike getAddress, which uses the
			// two-argument form; errors come back wrapped.
			setActiveAddress((WebSubscriptionAddress) wss.getObject(addressID, 1006, true));
		} catch (WebObjectsException e) {
			throw new WebBeanException(e);
		}

	}
	
	protected void setActiveAddress(WebSubscriptionAddress address){
		_activeAddress = address;
		// Each change of active address sets status 6, the same status doCollectData sets when an
		// address is active.
		setXMLStatus(6);		
	}

	public void setSortField(int fieldId){
		// Only a real change marks the list stale so it is fetched again in the new order.
		if (fieldId != _sortField){
			_sortField = fieldId;
			setStale(true);
		}
	}
	
	public void setSortAscending(boolean bAsc){
		// Only a real change marks the list stale so it is fetched again in the new order.
		if (_isAscending != bAsc){
			_isAscending = bAsc;
			setStale(true);
		}
	}
	public boolean isSortAscending(){
		return _isAscending;
	}
	public int getSortField() {
		return _sortField;
	}

	public Document getDocument() {
		throw new UnsupportedOperationException();
	}

	protected void doCollectData() throws WebBeanException {
		// Clears any earlier error, refreshes the address and device caches, then reports status 3
		// with no active address and 6 with one.
		setErrorInfo(null);		
        // get addresses per selected delivery mode
        getAddresses();
        // find out compatible devices
    	getAvailableDevices();
    	if(_activeAddress == null){
        	setXMLStatus(3);        	
    	}else{
        	setXMLStatus(6);        	
    	}

	}

	protected void doFlatState(FlatStateSerializer serializer, int howMuchState, FlatStateTokenizer tokenizer) {
		// initial bean version
		final int v1_0 = 0;
		final int _currentVersion = v1_0;
		// Reads when a tokenizer is given and writes otherwise, so both branches must handle the
		// fields in the same order: version, sort field, ascending flag, active address.
		boolean _mode = tokenizer != null;

		//Version only supported for now
		if (_mode) {
			// Only version 0 is accepted; any other leading number throws.
			if (tokenizer.nextInt() != _currentVersion)
				throw new UnsupportedOperationException("Only minimal flat state is supported");
		} else 
			serializer.addInt(_currentVersion);

		if (_mode)
			_sortField = tokenizer.nextInt();
		else 
			serializer.addInt(_sortField);
		
		if (_mode)
			_isAscending = tokenizer.nextBoolean();
		else 
			serializer.addBoolean(_isAscending);
		
		if (_mode) {
			try {
				if (tokenizer.hasMoreTokens()) {
   					String addressXML = tokenizer.nextStr();
					if (addressXML != null && addressXML.length() >0){
	   					// The address is rebuilt from its serialized form, then fetched again by
	   					// its ID so the active address is the copy held by the source; any
	   					// exception here is ignored.
	   					_activeAddress = (WebSubscriptionAddress)_wss.restoreObject(addressXML, 1006);
	   					_activeAddress = this.getAddress(_activeAddress.getID());
						setXMLStatus(6);
					}
				}
			} catch (Exception e) {}
		}
		else {
			// An empty string marks "no active address", which the read branch skips.
			if (_activeAddress != null)
				serializer.addObject(_activeAddress);
			else
				serializer.addStr("");
		}


	}

	protected void saveXMLState(XMLStateSerializer builder, int howMuchState) throws UnsupportedOperationException {
		// Level 0 is refused, 1 and 2 write the XML, and any other value throws
		// IllegalArgumentException; the null-builder check only runs for 1 and 2.
		if (howMuchState == 0){
            	UnsupportedOperationException uoe = new UnsupportedOperationException("Schedule Bean does not support this method for " 
	                + "howMuchState = " + howMuchState);
            	Log.logger.logp(Level.WARNING, CLASSNAME, "saveXMLState", "EXCEPTION", uoe);
            	throw uoe;
		}	
		if (howMuchState == 1 || howMuchState == 2){
            if(builder == null){
                IllegalArgumentException iae = new IllegalArgumentException("Input parameter for builder is null.");
                Log.logger.logp(Level.WARNING, CLASSNAME, "saveXMLState", "EXCEPTION", iae);
                throw iae;
            }
            // Writes a bean element tagged with the header, then the header element carrying the
            // state level, as StateHandler expects at depths 1 and 2.
            builder.addChild("bean").addAttribute("bt", ADDRESS_LIST_BEAN_HEADER);
        	builder.addChild(ADDRESS_LIST_BEAN_HEADER);
        	builder.addAttribute("hms", howMuchState);

        	saveXMLBody(builder, howMuchState);
            builder.closeElements("bean", true);
		}else {
            	IllegalArgumentException iae = new IllegalArgumentException("Input parameter for howMuchState should be a value in EnumWebPersistableState.");
            	Log.logger.logp(Level.WARNING, CLASSNAME, "saveXMLState", "EXCEPTION", iae);
            	throw iae;
		}
		
	}
	/**
	 * Saves the bean content into a XML
	 * 
	 * @param builder
	 *           the builder to be used to write the bean's content into XML.
	 * @param howMuchState
	 *           how much state information should be saved. See the EnumWebPersistableState
	 *           enumeration for details about the meaning of the possible values.
	 */
	protected void saveXMLBody(XMLStateSerializer builder, int howMuchState) {
		// Sort settings are read from _wss, which getAddresses fills from this bean's own values
		// before each fetch.
		builder.addAttribute(ADDRESS_LIST_BEAN_FIELD_SORT_FIELD, _wss.getSortField());
		builder.addAttribute(ADDRESS_LIST_BEAN_FIELD_SORT_ASC, String.valueOf(_wss.isSortAscending()));

		if(_activeAddress != null) {
			builder.addChild(ADDRESS_LIST_BEAN_FIELD_ACTIVE_ADDRESS);
			builder.addAttribute(ADDRESS_LIST_BEAN_FIELD_ACTIVE_ADDRESS_ID, _activeAddress.getID());
			builder.addChildStage(_activeAddress, howMuchState);
			builder.closeElement();			
		}	
	}
	/**
	 * Reads what saveXMLState wrote: at depth 1 the bean type must equal the header, at depth 2
	 * the level must be 1 or 2 and the sort settings are applied, and an active-address element
	 * loads that address by ID and lets it restore its own nested state. WebObjectsException is
	 * ignored; argument and number errors propagate.
	 */
	protected class StateHandler extends AbstractHandler {
		protected StateHandler(  ) {
			
		}
		
		protected void doStartElement(String uri, String name, String qName, AttributesXt attrs) {
			try {
				if ("bean".equals(name) && depth == 1) {
					// get the bean type
					String beanType = attrs.getValue("bt");
					if (null == beanType || beanType.length() == 0) {
						throw new IllegalArgumentException("Bean Type not present");
					} else if (!ADDRESS_LIST_BEAN_HEADER.equals(beanType)) {
						throw new IllegalArgumentException("Bean Type incorrect : " + beanType);
					}
				} 
				else if (ADDRESS_LIST_BEAN_HEADER.equals(name) && depth == 2) {
					// A missing or non-numeric level throws NumberFormatException.
					int howMuchState = Integer.parseInt(attrs.getValue("hms"));
					if (howMuchState == 1
							|| howMuchState == 2) {
						
						setSortField(Integer.parseInt(attrs.getValue(ADDRESS_LIST_BEAN_FIELD_SORT_FIELD)));
						// These setters mark the list stale only when the restored values differ.
						setSortAscending(Boolean.valueOf(attrs.getValue(ADDRESS_LIST_BEAN_FIELD_SORT_ASC)));
					} else {
						throw new IllegalArgumentException("Only state XML with Typical and Maximal states are allowed");
					}
				}
				else if (ADDRESS_LIST_BEAN_FIELD_ACTIVE_ADDRESS.equals(name)) {
					String id = attrs.getValue(ADDRESS_LIST_BEAN_FIELD_ACTIVE_ADDRESS_ID);
					_activeAddress = getAddress(id);
					_activeAddress.restoreState(this.parser, uri, name, qName, attrs);
				}
			} catch (WebObjectsException woe) {}
		}
		protected void doEndElement(String uri, String name, String qName) {

		}
	}
	
	protected AbstractHandler getStateHandler() throws UnsupportedOperationException {
		return new StateHandler();
	}

	public int getType() {
		return 32;
	}
	private SimpleList filterFixedAddresses(SimpleList listSL){
		SimpleListObj resultSLO = new SimpleListObj();
		// Addresses in mode 2 or 4 are dropped when their device has subtype 3; all others are
		// kept. An address whose checks throw is logged and left out.
		for (int i = 0; i < listSL.size(); i++){
			WebSubscriptionAddress currItem = (WebSubscriptionAddress)listSL.item(i);
			try{
				if ((currItem.getDeliveryMode() == 2) || (currItem.getDeliveryMode() == 4)){
					WebSubscriptionDevice currDevice  = currItem.getDevice();									
					if (currDevice == null || currDevice.getSubtype() != 3){
						resultSLO.add(currItem);												
					}					
				}else{
					resultSLO.add(currItem);
				}
			}catch(Exception e){
				Log.logger.logp(Level.WARNING, CLASSNAME, "filterFixedAddresses", "Error while filtering fixed addresses: " + e.getLocalizedMessage());
			}
		}
	
		return resultSLO;		
	}
	public SimpleList getAddresses() throws WebBeanException{
		try {
			// Sort settings are pushed into _wss before the fetch, and in mode 1 a default address
			// is ensured on the fresh list.
			if(_addressesByDeliveryMode == null || isStale()) {
				// pass params
				_wss.setSortAscending(isSortAscending());
				_wss.setSortField(getSortField());				
        		_addressesByDeliveryMode = getAddressesFromServer(getDeliveryMode());				
        		if ( _currentMode == 1) {
        			ensureDefaultExists(_addressesByDeliveryMode);
        		}
			}
		} catch (WebObjectsException wbe) {
			throw new WebBeanException(wbe);
		}
		return  _addressesByDeliveryMode;
	}
	
	protected SimpleList getAddressesFromServer(int deliveryMode)throws WebBeanException, WebObjectsException{
  		// Overridable hook, so a subclass can supply addresses from elsewhere.
  		return _wss.getAddressesByDeliveryMode(deliveryMode);
	}
	

	protected WebEventHandler newDefaultEventHandler() {
	    return new AddressListEventHandlerImpl();
	}

	
	public void cancel()  {
		// Drops the active address without saving and without changing the XML status.
		_activeAddress = null;
	}
	
	protected WebSubscriptionAddress getAddress(String id)throws WebObjectsException {
		return ((WebSubscriptionAddress) _wss.getObject(id, 1006));
	}
	
	private static boolean isAddressValueValid(String value, int deliveryMode) {
		boolean bValid = false;
        
        switch (deliveryMode) {
            case 1:
            	// just check for only one @ without spaces around
            	bValid = value.matches("^([&a-zA-Z0-9_.-])+@(([&a-zA-Z0-9-])+[.])+([a-zA-Z0-9]{2,4})+$");
                break;

            case 2:
            	// we could still get UNC (\\myserver\myshare\mydesktop) or Mapped 
            	// network (H:\myshare\m_desktop) - when running as web task
            	// or <drive letter>: or <directory> or <drive letter>:\<application> 
            	bValid  = value.matches("^([a-zA-Z]:|\\\\\\\\[^:*?\"<>|/\\\\]+|[^:*?\"<>|/\\\\]*)(\\\\[^:*?\"<>|/\\\\]+)*(\\\\){0,1}$");
            	// let's also check for *nix parths: /sharename/folder(/folder)
            	if (!bValid)
	            	bValid  = value.matches("^(/){0,1}([^:*?\"<>|/\\\\]+/)*([^:*?\"<>|/\\\\]+){0,1}$");
                break;

            case 4:
            	bValid  = value.matches("^[^$%:*?\"<>|/\\\\]+$");
            	// try UNC path: //myserver/myshare
            	if (!bValid)
	            	bValid  = value.matches("^((/|\\\\\\\\)[^$%:*?\"<>|/\\\\]+)((/|\\\\)[^$%:*?\"<>|/\\\\]+)*(/|\\\\){0,1}$");
                break;
        } // end switch
        
        return bValid;
    }

	private void checkValueValidity() throws WebBeanException {
		if(_activeAddress != null) {
			int deliveryMode = 0;
			try {
				deliveryMode  = _activeAddress.getDeliveryMode();
			} catch (WebObjectsException e) {
				throw new WebBeanException(e);
			}
			// A mode of 0 on the address falls back to the bean's mode.
			if (deliveryMode == 0) 
				deliveryMode = _currentMode;
			String addressValue = _activeAddress.getValue();
	        // null values are not validated
	        if (addressValue != null && !isAddressValueValid(addressValue, deliveryMode)) {
        		int msgId;
        		String[] args;
	            // Modes 1, 2 and 4 each have their own message with the value; any other mode
	            // fails validation for every non-null value and gets a message with both value and
	            // mode.
	            switch (deliveryMode) {
	            	case 1:
	            		msgId = -2147204995;
	            		args = new String[] {addressValue};
	            		break;
		            case 2:
	            		msgId = -2147204994;
	            		args = new String[] {addressValue};
		            	break;
		            case 4:
	            		msgId = -2147204993;
	            		args = new String[] {addressValue};
		            	break;
	            	default:
	            		msgId = -2147204992;
	            		args = new String[] {addressValue, String.valueOf(deliveryMode)};
	            		break;
	            }
				// The message is formatted in the session's display locale.
				throw new WebBeanException((ErrorMsgLib.getAndFormatString(getSessionInfo().getDisplayLocale(), msgId, args)));
	        }
		}
	
	}

}
