package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.webapi.IDSSXMLSubscriptionServer;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

/**
 * A default subscription interface implementation for a subscription contact.
 */
class WebIServerSubscriptionContactImpl extends WebIServerSubscriptionComponentImpl implements WebSubscriptionContact  {
	
	/**
	 * This all-zero id marks the contact of the logged-in user; it is never written as an id
	 * attribute, and its key is "".
	 */
	protected static final String DEFAULT_CONTACT_ID = "00000000000000000000000000000000";

	private int contactType = 4;
	
	//Populated if the address is a user.
	private String _linkedUserName = null;

	/**
	 * @param id
	 */
	WebIServerSubscriptionContactImpl(WebObjectsFactory factory, String id) {
		super(factory, id, 37);
	}
	
	/**
	 * @param id
	 * @param name
	 */
	WebIServerSubscriptionContactImpl(WebObjectsFactory factory, String id, String name) {
		this(factory, id);
		_name = name; 
	}

	/**
	 * Builds a contact for the currently logged in user.
	 * @param factory
	 */
	WebIServerSubscriptionContactImpl(WebObjectsFactory factory) {
		this(factory, DEFAULT_CONTACT_ID);
	}
	/**
	 * @see com.ralrerix.web.objects.WebSubscriptionContact#getContactType()
	 */
	public int getContactType() {
		return contactType;
	}
	
	void setContactType(int type) {
		contactType = type;
	}
	
	public String getLinkedUserName() {
		return _linkedUserName;
	}

	void handleContact(SAXSupport parser, String elementName, AttributesXt attrs) throws SAXException {
		// A missing id falls back to the default contact id, so the parsed contact becomes the
		// logged-in user's contact.
		_id = attrs.getStrValue("id", DEFAULT_CONTACT_ID);
		contactType = attrs.getIntValue("contact_type");		
		_name = attrs.getValue("ln");
		_description = attrs.getValue("des");
		_linkedUserName = attrs.getValue("un");
	}

	/**
	 * Adds the attributes of this contact to the builder.
	 */
	void addContactAttributes(WebXMLBuilder builder) {
		if (!isDefaultContactId()) {
			builder.addAttribute("id", getID());
		}
		builder.addAttribute("contact_type", getContactType());
		builder.addAttribute("ln", getName());
		builder.addAttribute("des", _description);
		//we do not need to add any child elements
	}
	
	ContentHandler getContactHandler() {
		return new ContactHandler();
	}

	/**
	 * @see WebSubscriptionComponent#populate()
	 */
	public void populate() {
		IDSSXMLSubscriptionServer sub = WebUtils.getSubscriptionServer();
		String contactXML = "";
		try {
			// Any failure from the server call is reported as "Contact Not found", and the
			// original cause is not kept.
			contactXML = sub.GetContact(_factory.getIServerSession().getSessionID(), _id, -1, true);
		} catch (Exception e) {
			throw new WebObjectsRuntimeException("Contact Not found");
		}
		try {
			WebUtils.parseXML(contactXML, getContactHandler());
		} catch (SAXException e) {
			throw new WebObjectsRuntimeException("Error populating contact");
		}
	}
	
	/**
	 * Key of this contact; empty for the default contact.
	 */
	String getKey() {
		if (isDefaultContactId())
			return "";
		else 
			return this.getID();
	}
	
	boolean isDefaultContact() throws WebObjectsException {
		// A contact also counts as default when its id matches the session user's id.
		return isDefaultContactId() || this.getID().equals(_factory.getIServerSession().getUserInfo().getID());
	}
	
	private boolean isDefaultContactId() {
		return getID().equals(DEFAULT_CONTACT_ID);
	}
	
    /**
	 * Gets a list of addreses for a given delivery mode
	 *
	 * @param deliveryMode delivery mode to fetch addresses for 
	 * @return a list of WebSubscriptionAddress objects
	 */
    public SimpleList getAddressesByDeliveryMode(int deliveryMode) throws WebObjectsException {
    	SimpleList addresses = null;
    	
    	// Addresses of the default contact are fetched without a contact id, which scopes the
    	// lookup to the session user.
    	if (isDefaultContact()) {
			addresses = WebIServerSubscriptionContentHelper.getAddresses(_factory, deliveryMode);
		} else {
			addresses = WebIServerSubscriptionContentHelper.getAddresses(_factory, getID(), deliveryMode);
		}
    	
    	return addresses;
    }
    
    /**
     * Gets a list of subscriptions for a given delivery type for this contact.
     * 
     * @param deliveryType the delivery type of subscriptions to retrieve.
     * @return a list of WebSubscription objects
     */
    public SimpleList getSubscriptions(int deliveryType) throws WebObjectsException {
    	return getSubscriptions(deliveryType, 0, 0);
    }
    
    public SimpleList getSubscriptions(int deliveryType, int recursionType, int maxCount) throws WebObjectsException {
		return getSubscriptions(new WebSubscriptionsFilterImpl(deliveryType), recursionType, maxCount);
    }
      
	public SimpleList getSubscriptions(WebSubscriptionsFilter filter, int recursionType, int maxCount) throws WebObjectsException {	
		WebSubscriptionsFilterImpl subsFilter = (filter == null) ? new WebSubscriptionsFilterImpl() : (WebSubscriptionsFilterImpl) filter;
		// The supplied filter is cleared and restricted to this contact, so any earlier internal
		// criteria on it are lost.
		subsFilter.clearInternal();
		subsFilter.setContact(this);
		
		return WebIServerSubscriptionContentHelper.getSubscriptions(_factory, subsFilter, recursionType, maxCount);
	}
	
    /**
     * Gets a list of delivery locations for a give delivery mode
     * @param deliveryMode
     * @return
     */
    public SimpleList getLocationsByDeliveryMode(int deliveryMode) throws WebObjectsException{
    	SimpleList locations = null;
    	WebSubscriptionsSource subsSrc = _factory.getSubscriptionsSource();

    	// For the default contact the subscriptions source supplies the locations; other contacts
    	// return only their addresses.
    	if(isDefaultContact()){
        	locations = subsSrc.getLocationsByDeliveryMode(deliveryMode);
    	}else {
        	locations = WebIServerSubscriptionContentHelper.getAddresses(_factory, getID(), deliveryMode);
    	}
    	return locations;
    }

    class ContactHandler extends AbstractHandler {
	    ContactHandler(SAXSupport parser) {
	        super(parser);
	    }
	    ContactHandler() {
	    }
	    protected void doStartElement(String uri, String localName, String qName, AttributesXt attrs) throws SAXException {
	        if ("contact".equals(localName)) {
	            handleContact(parser, localName, attrs);
	        }
	    }
	
	    protected void doEndElement(String arg0, String arg1, String arg2) throws SAXException {
	    }
	}

}
