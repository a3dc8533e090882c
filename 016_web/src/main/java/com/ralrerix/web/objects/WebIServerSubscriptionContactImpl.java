/*
 * Models one subscription contact and keeps its fields, addresses, group members and the
 * collections it belongs to in memory. It is filled from server XML in one of two ways:
 * handleContact reads the attributes of a contact element, and handleSearchContact also hooks a
 * ContactInfoHandler onto the parser to read nested addresses, members and collections. populate
 * fetches the contact from the subscription server and runs it through ContactHandler, which reads
 * only the contact element's attributes. save serializes the in-memory state with buildXmlForSave
 * and sends it to the server. Queries for addresses, locations and subscriptions go through
 * WebIServerSubscriptionContentHelper, and a default contact uses the calls that take no contact
 * id.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SAXSupportException;
import com.ralrerix.utils.xml.XMLBuilderException;
import com.ralrerix.webapi.IDSSXMLSubscriptionServer;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

class WebIServerSubscriptionContactImpl extends WebIServerSubscriptionComponentImpl implements WebSubscriptionContact
{
	
	/**
	 * Id of the universal default contact: getKey turns it into an empty key, and
	 * addContactAttributes leaves out the id attribute for it.
	 */
	protected static final String DEFAULT_CONTACT_ID = "00000000000000000000000000000000";
	protected static final String DUMMY_CONTACT_ID = "B4759090082A4887BF2135A8C98C51A6";  // id of the dummy contact
	
	/**
	 * Defaults to 4; types 4 and 8 are written as is_default_contact="1" by buildXmlForSave, and
	 * type 2 makes buildBody write the member list.
	 */
	private int contactType = 4;
	/**
	 * Cache filled lazily by getLinkedUserName from _linkedUserId; stays null while no user id is
	 * set or the lookup fails.
	 */
	private String _linkedUserName = null;
	private String _linkedUserId = null; 
	private boolean _enabled = true;
	/**
	 * Written out as the is_all_info attribute; only setIsAllInfo changes it after construction.
	 */
	private boolean _isAllInfo = false;
	/**
	 * Null until the first addAddress or updateAddress call or a parsed address, so getAddreses
	 * can return null.
	 */
	private List<WebSubscriptionAddress> _addresses; 
	/**
	 * Null until addMember or a parsed contact_member element creates it; getMembers returns it as
	 * is.
	 */
	private WebSubscriptionContacts _members;
	/**
	 * Null until addCollection or a parsed collections element creates it; getMemberships returns
	 * it as is.
	 */
	private WebSubscriptionContacts _collections;
	
	/**
	 * Set to true only by the constructor that takes a contact type, and only when that type is 4
	 * or 8.
	 */
	private boolean _isDefault = false;
	
	/**
	 * Set by handleSearchContact.
	 */
	private boolean _isSearch = false;
	
	WebIServerSubscriptionContactImpl(WebObjectsFactory factory, String contactId)
	{
		super(factory, contactId, 37);
		
		_isAllInfo = false;
	}
	
	WebIServerSubscriptionContactImpl(WebObjectsFactory factory, String contactId, String contactName)
	{
		this(factory, contactId);
		// _name is an inherited field and is assigned directly here, after the chained constructor
		// has set the id.
		_name = contactName;
	}
	
	// Used to create default contact.
	WebIServerSubscriptionContactImpl(WebObjectsFactory factory)
	{
		this(factory, DEFAULT_CONTACT_ID);
	}

	WebIServerSubscriptionContactImpl(WebObjectsFactory factory, int contactType)
	{
		// Chains to the default id first, then overrides the type, so the contact keeps the
		// default id whatever type is given.
		this(factory, DEFAULT_CONTACT_ID);
		this.contactType = contactType;
		
		if(this.contactType == 4 || this.contactType == 8)
        	_isDefault = true;			
	}
	
	WebIServerSubscriptionContactImpl(WebObjectsFactory factory, String contactId, int contactType)
	{
		// Calls super directly rather than chaining, so _isDefault stays false here even for types
		// 4 and 8.
		super(factory, contactId, 37);
		this.contactType = contactType;
	}

	public int  getContactType()
	{
		return contactType;
	}

	void setContactType(int contactType)
	{
		this.contactType = contactType;
	}

	public String getLinkedUserName()
	{
		// Looks up the name only when none is cached and a user id exists. Lookup failures are
		// swallowed, which leaves the name null so that a later call tries again.
		if(_linkedUserName == null && _linkedUserId != null)
		{
	
			try
			{
				_linkedUserName = _factory.getObjectSource().getObject(_linkedUserId, 34, false).getName();
			}
			catch (WebObjectsException e)
			{
			
			}
			catch ( IllegalArgumentException e){}
			
		}
		return _linkedUserName;
	}

	public String getLinkedUserId()
	{
		return _linkedUserId ;
	}

	void handleContact(SAXSupport parser, String localName, AttributesXt attributes) throws SAXException 
	{	
		// A missing id attribute falls back to DEFAULT_CONTACT_ID, so the default-id checks
		// elsewhere treat the contact as the universal one.
		_id = attributes.getStrValue("id",DEFAULT_CONTACT_ID);
		
		//Set to universal contact ("All") if the id of the dummy contact is given in the response.
		if(_id.equals(DUMMY_CONTACT_ID))
		{
			_id = DEFAULT_CONTACT_ID;
		}
		else
		{
			// Read only for real contacts; for the dummy id, the type, name, description, linked
			// user and enabled flag keep their previous values.
			contactType = attributes.getIntValue("contact_type");
			_name = attributes.getValue("ln");
			_description = attributes.getValue("des");
			_linkedUserId = attributes.getValue("user_id");
			_enabled = attributes.getBoolValue("enabled");
		}
        
	}
	
	void handleSearchContact(SAXSupport parser, String localName, AttributesXt attributes) throws SAXException
	{	
		this.handleContact(parser, localName, attributes);
		
		_isSearch = true;
		
		// Binds a ContactInfoHandler to the same parser; its doStartElement fills this object's
		// addresses, members and collections from the nested elements.
		new ContactInfoHandler(parser);
	}
	
	/**
	 * parseId, parseName, parseContactType and parseEnabled are called one after another by
	 * SimpleContactsHandler to build a lightweight contact with only these four fields.
	 */
	void parseId(SAXSupport parser, String localName, AttributesXt attributes)
    {    
        _id = attributes.getStrValue("id", DEFAULT_CONTACT_ID);        
    }

    void parseName(SAXSupport parser, String localName, AttributesXt attributes)
    {
        // A missing name becomes an empty string rather than null.
        _name = attributes.getStrValue("n", "");
    }
    
    void parseContactType(SAXSupport parser, String localName, AttributesXt attributes)
		throws SAXSupportException
    {
		// A missing contact_type falls back to 4, the same value as the field's default.
		contactType = attributes.getIntValue("contact_type", 4);
    }

    void parseEnabled(AttributesXt attributes)
		throws SAXSupportException
    {
    	_enabled = attributes.getBoolValue("enabled");
    }
    
	/**
	 * Shared by buildBody and the contacts list's buildXML. The id is written only for a
	 * non-default contact, and the enabled flag becomes status "1" or "0".
	 */
	void addContactAttributes(WebXMLBuilder builder) 
	{
		if(!isDefaultContactId())
		{
			builder.addAttribute("id", getID());
		}
		builder.addAttribute("ln", getName());
		builder.addAttribute("contact_type", getContactType());
		builder.addAttribute("des", _description);
		builder.addAttribute("status", isEnabled() ? "1" : "0");
		builder.addAttribute("user_id", _linkedUserId);
		builder.addAttribute("is_all_info", getIsAllInfo() ? "1" : "0");
	}
    
	private void addContactAddresses(WebXMLBuilder builder) throws XMLBuilderException, WebObjectsException
	{
		builder.addChild("addresses");
		// The count is 0 when the list is null or empty; in that case an empty addresses element
		// is still written.
		builder.addAttribute("cn", _addresses == null ? 0 : _addresses.size());
		if ((_addresses != null) && (_addresses.size() > 0))
		{
			for (int i = 0; i < _addresses.size(); i++)
			{
				WebIServerSubscriptionAddressImpl address = (WebIServerSubscriptionAddressImpl) _addresses.get(i);
				address.buildBody(builder, false);
			}
		}
		builder.closeElements("addresses", true);
	}


    /**
     * Writes each member as a contact child that carries only its id; the cn attribute holds the
     * member count, or 0 when there are no members.
     */
    private void buildContactMembers(WebXMLBuilder builder) throws XMLBuilderException, WebObjectsException 
    {
        builder.addChild("contact_member");
        builder.addAttribute("cn", _members == null ? 0 : _members.size());

        if (_members != null && _members.size() > 0)
        {
            for (int i = 0; i < _members.size(); i++)
            {
                WebSubscriptionContact member = _members.get(i);
                builder.addChild("contact").addAttribute("id", member.getID());
                builder.closeElement();
            }
        }
        builder.closeElements("contact_member", true);
    }
    
	ContentHandler getContactHandler()
	{		
		// A fresh handler is built without a parser on each call; it reacts only to contact
		// elements, so populate never reads addresses, members or collections.
		return new ContactHandler();
	}
  
	public void populate()
	{
		IDSSXMLSubscriptionServer server = WebUtils.getSubscriptionServer();
		String xml = "";
		try
		{
			// Fetches this contact's XML for the current session; any failure, including a session
			// lookup failure, is rethrown as WebObjectsRuntimeException.
			xml= server.GetContact(_factory.getIServerSession().getSessionID(),
										_id, -1, true);
		}
		catch (Exception e)
		{
			throw new  WebObjectsRuntimeException(e);
		}
	
		try
		{
			WebUtils.parseXML(xml, (AbstractHandler) getContactHandler());
		}
		catch (SAXException e)
		{
			// The SAXException itself is not attached; only a fixed message is thrown.
			throw new WebObjectsRuntimeException("Error populating contact");
		}
	}
	
	/**
	 * Returns "" for the default contact and the contact id for any other; for example, a contact
	 * with id X gives the key X.
	 */
	String getKey()
	{
		String key = "";
		
		if (isDefaultContactId()) 
		{
			key = "";
		}
		else
		{
			key = getID();
		}
		
		return key;
	}
	
	/**
	 * Check whether this contact is the default contact or the contact of the session user
	 * @throws WebObjectsException
	 */
	boolean isDefaultContact() throws WebObjectsException 
	{
		// Also true when the id equals the session user's id, so the user's own contact gets the
		// unscoped helper calls. The session lookup can throw WebObjectsException.
		return isDefaultContactId() || getID().equals(_factory.getIServerSession().getUserInfo().getID());
	}
	
	/**
	 * To decide in the populate method whether should return all the information
	 * @param isAllInfo
	 */
    public void setIsAllInfo(boolean isAllInfo)
    {
    	_isAllInfo = isAllInfo;
    }
	
	public boolean getIsAllInfo()
	{
		return _isAllInfo;
	}

	/**
	 * return whether this contact group is enabled
	 */
	boolean isEnabled()
	{
		return _enabled;
	}
	
	/**
	 * To set the status
	 * @param status
	 */
	public void setStatus(boolean status)
	{
		_enabled = status;
	}
	
	private boolean isDefaultContactId() {
		return getID().equals(DEFAULT_CONTACT_ID);
	}
	
	public SimpleList getAddressesByDeliveryMode(int deliveryType) throws WebObjectsException {
		// if it is the "All" contact or the session user's contact, get the addresses without a contact id.
		SimpleList addresses = null;
        if (isDefaultContact()) {
        	addresses = WebIServerSubscriptionContentHelper.getAddresses(_factory, deliveryType);
        } 
        else 
        {
        	// A contact that is not the default is scoped by its own id.
        	addresses = WebIServerSubscriptionContentHelper.getAddresses(_factory, getID(), deliveryType);
        }

		return addresses;
	}
	
	public SimpleList getSubscriptions(int mode) throws WebObjectsException 
	{
		// Passes 0 for both offset and limit; what 0 means is decided by
		// WebIServerSubscriptionContentHelper.getSubscriptions.
		return this.getSubscriptions(mode, 0, 0);
	}
	
	public SimpleList getSubscriptions(int deliveryType, int offset, int limit) throws WebObjectsException {
		return this.getSubscriptions(new WebSubscriptionsFilterImpl(deliveryType), offset, limit);
	}
	
	public SimpleList getSubscriptions(WebSubscriptionsFilter filter, int deliveryType, int offset, int limit) throws WebObjectsException {
		// A null filter gets a new one; a filter passed in is cast to the implementation class and
		// has its delivery type overwritten.
		WebSubscriptionsFilterImpl filterImpl = (filter == null) ? new WebSubscriptionsFilterImpl() :
													 (WebSubscriptionsFilterImpl) filter;
		filterImpl.setDeliveryType(deliveryType);
		return this.getSubscriptions(filterImpl, offset, limit);
	}

	public SimpleList getSubscriptions(WebSubscriptionsFilter filter, int offset, int limit) throws WebObjectsException {
		
		WebSubscriptionsFilterImpl filterImpl = (filter == null) ? new WebSubscriptionsFilterImpl() :
													 (WebSubscriptionsFilterImpl) filter;
		
		// Make sure that internal props are clear
		filterImpl.clearInternal();
		
		// Set the contact for the filter
		filterImpl.setContact(this);
		return WebIServerSubscriptionContentHelper.getSubscriptions(_factory, filterImpl, offset, limit);
	}

	public SimpleList getLocationsByDeliveryMode(int deliveryType) throws WebObjectsException {
		SimpleList locations = null;
		
		WebSubscriptionsSource source = _factory.getSubscriptionsSource();		
		
		if (isDefaultContact()) {			
			// The default contact takes all locations from the subscriptions source; any other
			// contact uses the same per-contact address lookup as getAddressesByDeliveryMode.
			locations = source.getLocationsByDeliveryMode(deliveryType);
		}
		else {				
			locations = WebIServerSubscriptionContentHelper.getAddresses(_factory, getID(), deliveryType);
		}
		
		return locations;
	}
	
	/**
	 * Save changes of this contact
	 */
	public void save() throws WebObjectsException
	{
		// The XML is built before the server call; exceptions thrown inside the try, including
		// session lookups, are wrapped in WebObjectsException.
		String changesXml = buildXmlForSave();
		try
		{
			IDSSXMLSubscriptionServer server = WebUtils.getSubscriptionServer();
			WebIServerSession session = _factory.getIServerSession();
			// The session user's id is passed next to the contact XML.
			server.SaveContact(session.getSessionID(), session.getUserInfo().getID(), changesXml);					
		}
		catch (Exception e)
		{
			throw new WebObjectsException(e);
		}
	}
	
	String buildXmlForSave() throws XMLBuilderException, WebObjectsException
	{
		WebXMLBuilder builder = new WebXMLBuilder();
		builder.addChild("contact_info");
		// For example, a contact of type 8 gives "1", and a group contact of type 2 gives "0".
		builder.addAttribute("is_default_contact", (contactType != 4 && contactType != 8) ? "0" : "1");
		
		buildBody(builder);
		builder.closeElements("contact_info", true);
		return builder.toString();
	}
	
	private void buildBody(WebXMLBuilder builder) throws XMLBuilderException, WebObjectsException 
	{ 
		// The mi block with device data comes before the contact element and is written only when
		// at least one address exists.
		if (_addresses != null && _addresses.size() > 0)
			buildMi(builder, _addresses);
		
		builder.addChild("contact");
		addContactAttributes(builder);		
		addContactAddresses(builder);
		
		// group contacts also carry their members
		if (this.getContactType() == 2) {
			buildContactMembers(builder);
		}
		
		builder.closeElements("contact", true);
	}
	
	
	
	/**
	 * Writes mi and in elements, then the oi data of the device of each address that has one. A
	 * WebObjectsException ends the loop early, but mi is still closed.
	 */
	private void buildMi(WebXMLBuilder builder, List<WebSubscriptionAddress> addresses) 
	{ 
		builder.addChild("mi");
		builder.addChild("in");
		int i = 0;
		try
		{
			for (i = 0; i < addresses.size(); i ++)
			{
				WebIServerSubscriptionAddressImpl add = (WebIServerSubscriptionAddressImpl)addresses.get(i);
				if (null != add.getDevice())
				{
					WebIServerSubscriptionDeviceImpl dev = (WebIServerSubscriptionDeviceImpl)add.getDevice();
					dev.addOi(builder, false);
				}
			}
		}
		catch(WebObjectsException e){};
		builder.closeElements("mi", true);
	}
	
	
	public void setDescription(String  description)
	{
		_description = description;
	}
	
	
	/**
	 * Creates the list on first use; the same address may be added more than once.
	 */
	public void addAddress(WebSubscriptionAddress address) 
	{
		if(_addresses==null)
		{
			_addresses=new ArrayList<WebSubscriptionAddress>();
		}
		
		_addresses.add(address);
	}

	
	/**
	 * Replaces every entry whose id matches the new address's id; an address with no match is not
	 * added, so the list stays unchanged.
	 */
	public void updateAddress(WebSubscriptionAddress address) 
	{
		if(_addresses == null)
		{
			_addresses=new ArrayList<WebSubscriptionAddress>();
		}
		for(int i = 0; i< _addresses.size(); i++) 
		{
			WebSubscriptionAddress templateAddress = _addresses.get(i);

			//replace the address with the same id by the new one
			if(templateAddress.getID().equals(address.getID()))
				_addresses.set(i,address);
		}
	}


    /**
     * Throws when there are no addresses; otherwise removes the first entry equal to the argument,
     * and an address that is not found leaves the list unchanged.
     */
    public void removeAddress(WebSubscriptionAddress address) throws WebObjectsException
    {
    	if(_addresses == null || _addresses.isEmpty()){
    		throw new WebObjectsException("there is no address in this contact");
    	}
    	
    	_addresses.remove(address);
    }
    
    
	/**
	 * @param userId the id of the user this contact should link to
	 */
	public void setLinkedUser(String  userId)
	{
		_linkedUserId= userId;
		_linkedUserName =getLinkedUserName() ;
	}
	
	/**
	 * add a collection this contact belongs to
	 * @param collection
	 */
	public void addCollection(WebSubscriptionContact collection)
	{
		if (_collections == null) 
		{
			// The collections container is created on first use with this contact's factory.
			_collections = new WebIServerSubscriptionContactsImpl(_factory);
		}
		
		_collections.add(collection);
	}
    
    /**
     * Adds a new contact as a member of a group
     * @param contact the newly added contact
     */
    public void addMember(WebSubscriptionContact contact)
    {
    	if(_members == null)
    	{
    		// The members container is created on first use; adding goes through the container,
    		// which marks it modified.
    		_members = new WebIServerSubscriptionContactsImpl(_factory);	
    	}
    	_members.add(contact);
    }
    
    /**
     * get the contact group's member
     * @return WebSubscriptionContacts
     */
    public WebSubscriptionContacts getMembers()
    {
        return _members;
    }
    
    /**
     * remove a contact as the group's member
     * @param contact need removed
     */
    public void removeMember(WebSubscriptionContact contact) throws WebObjectsException
    {
    	// Matches members by id with StringUtils.isEqual and removes only the first match. It
    	// throws when the group is empty or when no member has that id.
    	if(_members == null || _members.isEmpty())
    	{
    		throw new WebObjectsException("there is no member in this contact group");
    	}
    	
    	for(int i = 0; i < _members.size(); i++)
    	{
    		if (StringUtils.isEqual(_members.get(i).getID(), contact.getID()))
    		{
    			_members.remove(i);
    			return;
    		}
    	}
    	
    	throw new WebObjectsException("this contact does not exist in the contact group");
    }
    
    /**
     * get a list of collections which contains this contact
     * @return WebSubscriptionContacts
     */
    public WebSubscriptionContacts getMemberships()
    {
        return _collections;
    }
        
	public boolean getStatus() 
	{
		// Returns the same flag as isEnabled and is changed by setStatus.
		return _enabled;
	}
	
	public List<WebSubscriptionAddress> getAddreses()
	{
		// Returns the internal list itself, or null if no address was ever set.
		return _addresses;
	}
	

	
	/**
	 * Handles only the start of a contact element, passing its attributes to handleContact; end
	 * tags are ignored.
	 */
	class ContactHandler extends AbstractHandler {
		ContactHandler(SAXSupport parser) {
			super(parser);		
		}
		
		ContactHandler() {}
		
		protected void doEndElement(String namespaceURI, String localName,
									String qName) throws SAXException 
		{
			
		}

		protected void doStartElement(String namespaceURI, String localName,
										String qName, AttributesXt attributes) throws SAXException 
		{
			if ("contact".equals(localName)) 
			{
				handleContact(parser, localName, attributes);
			}
		}
	}
	
	/**
	 * Fills this contact's nested data from the elements under a contact; all work happens at
	 * element start.
	 */
	private class ContactInfoHandler extends AbstractHandler 
	{
	    
	    ContactInfoHandler(SAXSupport parser) {
	    	
	        super(parser);
	    }
	    
	    ContactInfoHandler() {
	    	
	    }
	    
	    protected void doStartElement(String namespaceURI, String localName, String qName, AttributesXt attributes) throws SAXException 
		{
			
	    	if ("addresses".equals(localName)) 
	        {
	            if (_addresses == null)
	            {
	            	// Pre-sizes the list from cn, or 1 when cn is missing, and keeps an existing
	            	// list so addresses added earlier are not lost.
	            	_addresses = new ArrayList<WebSubscriptionAddress>(attributes.getIntValue("cn", 1));
	            }
	        }
	        else if ("collections".equals(localName)) 
	        {
	        	// Each collections or contact_member element replaces the previous container with
	        	// a new one that SimpleContactsHandler fills on the same parser.
	        	WebIServerSubscriptionContactsImpl cols = new WebIServerSubscriptionContactsImpl(_factory);
	        	cols.handleColsMemsContacts(parser);
	            
	            _collections = cols;
	        } 
	        else if ("contact_member".equals(localName)) 
	        {
	        	WebIServerSubscriptionContactsImpl members = new WebIServerSubscriptionContactsImpl(_factory);
	        	members.handleColsMemsContacts(parser);
	            
	            _members = members;
	        }
	        else if ("address".equals(localName)) 
	        {
	        	// Each address element is parsed into a new address and appended; the list is
	        	// created here too in case no addresses element came first.
	        	WebIServerSubscriptionAddressImpl address = new WebIServerSubscriptionAddressImpl(_factory);
	            address.handleAddress(parser, localName, attributes);
	            
	            if (_addresses == null)
	            {
	            	_addresses = new ArrayList<WebSubscriptionAddress>();
	            }
	            _addresses.add(address);
	        }
		}
	    
	    protected void doEndElement(String namespaceURI, String localName, String qName) throws SAXException 
		{
	        //all the xml handled in startElement()
		}
	}
}
