/*
 * Holds an ordered list of subscription contacts together with paging counts, and can serialize
 * the contacts back to XML. One of three inner handlers, bound to a SAX parser, fills the list:
 * handleContacts reads full contact attributes, handleSearchContacts also reads each contact's
 * nested addresses, members and collections, and handleColsMemsContacts reads only id, name, type
 * and enabled, with no counts. The add, remove and clear methods set isModified so that owners can
 * tell the list was changed.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

import org.xml.sax.SAXException;

class WebIServerSubscriptionContactsImpl implements WebSubscriptionContacts
{
	private WebObjectsFactory factory;
	/**
	 * Items are cast to WebSubscriptionContact by get and to WebIServerSubscriptionContactImpl by
	 * buildXML, so only those objects may be stored here.
	 */
	private SimpleList contactList;
	/**
	 * Read from the tl attribute of a contacts element; it stays 0 when SimpleContactsHandler
	 * fills the list.
	 */
	private int totalCount;
	/**
	 * Read from the cn attribute of a contacts element; it stays 0 when SimpleContactsHandler
	 * fills the list.
	 */
	private int currentCount;
	/**
	 * Set by add, remove and clear; only setModified clears it.
	 */
	private boolean isModified = false;
	
	WebIServerSubscriptionContactsImpl(WebObjectsFactory factory)
	{
		this.factory = factory;
		contactList = new SimpleListImpl();
	}
	
	public int size() 
	{
		return contactList.size();
	}

	public boolean isEmpty() 
	{
		return contactList.isEmpty();
	}

	public WebSubscriptionContact get(int i) 
	{
		return (WebSubscriptionContact)contactList.item(i);
	}
	
	void handleContacts (SAXSupport parser)
	{
		new ContactsHandler(parser);
	}
	
	void handleSearchContacts (SAXSupport parser)
	{
		new SearchContactsHandler(parser);
	}

    /**
     * construct Contacts from the parsed contact elements only, no total count
     * @param parser
     */
    void handleColsMemsContacts(SAXSupport parser) {
        new SimpleContactsHandler(parser);
    }

	public int getTotalCount() 
	{
		return totalCount;
	}

	/**
	 * @param totalCount The totalCount to set.
	 */
	void setTotalCount(int totalCount) 
	{
		this.totalCount = totalCount;
	}

	/**
	 * @return the current count
	 */
	public int getCurrentCount()
	{
		return currentCount;
	}

	/**
	 * @param currentCount
	 */
	void setCurrentCount(int currentCount)
	{
		this.currentCount = currentCount;
	}
	
	

	/**
	 * Writes one contact element per entry, holding only the attributes from addContactAttributes;
	 * addresses and members are not written.
	 */
	String buildXML() {
		WebXMLBuilder xml = new WebXMLBuilder();
		
		xml.addChild("contacts");
		
		for (int i = 0; i < contactList.size(); i++) {
			WebIServerSubscriptionContactImpl contact = (WebIServerSubscriptionContactImpl) contactList.item(i);
			
			xml.addChild("contact");
			contact.addContactAttributes(xml);
			xml.closeElement();
		}
		
		xml.closeElement();
		return xml.toString();
	}
    public boolean isReadOnly()
    {
        return contactList.isReadOnly();
    }

    void setReadOnly(boolean isReadOnly)
    {
        ((SimpleListImpl) contactList).isReadOnly();
    }    
    
    public void remove(int index)
    {
        contactList.remove(index);
        // Set after the list call, so if remove throws, the flag keeps its old value.
        isModified = true;
    }
    
    public void add(WebSubscriptionContact contact)
     {
        contactList.add(contact);
        isModified = true;
    }
    
    public void clear()
    {
        contactList.clear();
        isModified = true;
    }
    
    boolean isModified()
    {
        return this.isModified;
    }
    
    void setModified(boolean isModified)
    {
        this.isModified = isModified;
    }   
	
	private class ContactsHandler extends AbstractHandler 
	{
		public ContactsHandler(SAXSupport parser) {
			super(parser);
		}
	
		protected void doStartElement(String namespaceURI, String localName,
										String qName,AttributesXt attributes) throws SAXException 
		{	
			if (localName.equals("contact"))
			{
				// The contact starts with the default id, which handleContact then replaces with
				// the element's id.
				WebIServerSubscriptionContactImpl contact = new WebIServerSubscriptionContactImpl(factory);
				contact.handleContact(parser, localName, attributes);
				contactList.add(contact);
			}
			else if(localName.equals("contacts"))
			{
				// Reads tl and cn with no defaults, unlike the contact parsers.
				setTotalCount(attributes.getIntValue("tl"));
				setCurrentCount(attributes.getIntValue("cn"));
			}
		}
	
		protected void doEndElement(String namespaceURI, String localName,
										String qName) throws SAXException
		{
			
		}
	}
	
	private class SearchContactsHandler extends AbstractHandler 
	{
		public SearchContactsHandler(SAXSupport parser) {
			super(parser);
		}
	
		protected void doStartElement(String namespaceURI, String localName,
										String qName,AttributesXt attributes) throws SAXException 
		{	
			if (localName.equals("contact"))
			{
				WebIServerSubscriptionContactImpl contact = new WebIServerSubscriptionContactImpl(factory);
				// handleSearchContact also binds a ContactInfoHandler, so the elements nested
				// under this contact fill it.
				contact.handleSearchContact(parser, localName, attributes);
				contactList.add(contact);
			}
			else if(localName.equals("contacts"))
			{
				setTotalCount(attributes.getIntValue("tl"));
				setCurrentCount(attributes.getIntValue("cn"));
			}
		}
	
		protected void doEndElement(String namespaceURI, String localName,
										String qName) throws SAXException
		{
			
		}
	}

    private class SimpleContactsHandler extends AbstractHandler
    {
        public SimpleContactsHandler(SAXSupport parser)
        {
            super(parser);
        }

        protected void doStartElement(String namespaceURI, String localName, String qName,
                AttributesXt attributes) throws SAXException
        {
            if (localName.equals("contact"))
            {
                // Builds a lean contact with only id, name, type and enabled flag, which is enough
                // for member and collection references.
                WebIServerSubscriptionContactImpl contact = new WebIServerSubscriptionContactImpl(factory);
                contact.parseId(parser, localName, attributes);
                contact.parseName(parser, localName, attributes);
                contact.parseContactType(parser, localName, attributes);
                contact.parseEnabled(attributes);
                contactList.add(contact);
            }
        }

        protected void doEndElement(String namespaceURI, String localName, String qName)
                throws SAXException
        {

        }
    }


}
