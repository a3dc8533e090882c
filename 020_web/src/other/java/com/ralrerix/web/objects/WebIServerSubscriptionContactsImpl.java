/*
 * Keeps a subscription's contacts in a SimpleList. The list is filled by a SAX handler from
 * contacts and contact elements, written back as XML by buildXML, and edited through the public
 * methods. Every edit sets isModified, which only setModified clears again.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

import org.xml.sax.SAXException;

class WebIServerSubscriptionContactsImpl implements WebSubscriptionContacts{

	
	private  WebObjectsFactory factory;
	private SimpleList contactList;
	/**
	 * Set from the tl attribute of the contacts element and independent of how many contacts the
	 * list holds.
	 */
	private int totalCount;
	private boolean isModified = false;
	
	WebIServerSubscriptionContactsImpl(WebObjectsFactory factory){
		this.factory = factory;
		contactList = new SimpleListImpl();
	}
	
	public int size() {
		return contactList.size();
	}

	public boolean isEmpty() {
		return contactList.isEmpty();
	}

    public WebSubscriptionContact get(int i) {
		return (WebSubscriptionContact)contactList.item(i);
	}
	
	void handleContacts(SAXSupport parser) {
		new ContactsHandler(parser);
	}

	/**
	 * @return Returns the total count.
	 */
	public int getTotalCount() {
		return totalCount;
	}
	/**
	 * @param totalCount The total count to set.
	 */
	void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}
	
	
	String buildXML(){
		 WebXMLBuilder xw = new WebXMLBuilder();
	       
	        xw.addChild("contacts");
	       
	        
	        // Each entry is cast to WebIServerSubscriptionContactImpl, so contacts passed to add
	        // must be of that class or building throws ClassCastException.
	        for(int i=0; i< contactList.size(); i++) {
	        	  WebIServerSubscriptionContactImpl contact = (WebIServerSubscriptionContactImpl)contactList.item(i);
	        	  xw.addChild("contact");
	        	  contact.addContactAttributes(xw);
	        	  xw.closeElement(); //contact
	        } 
	        xw.closeElement(); //contacts
	        
		return xw.toString();
	}

	private class ContactsHandler extends AbstractHandler{
		
		public ContactsHandler(SAXSupport handler) {
			super(handler);
		}

		protected void doEndElement(String name, String localName, String qName)
				throws SAXException {
		}

		protected void doStartElement(String name, String localName,
				String qName, AttributesXt attributes) throws SAXException {
			
			// Each contact element creates a new contact, which reads its own attributes and
			// content from the parser before it is appended.
			if(localName.equals("contact")) {
 				WebIServerSubscriptionContactImpl contact = new WebIServerSubscriptionContactImpl(factory);
 				contact.handleContact(parser, localName, attributes);
 				contactList.add(contact);	
			}
			else if(localName.equals("contacts")) {
				 // The contacts element carries only the total count and adds nothing to the list.
				 setTotalCount(attributes.getIntValue("tl"));
			}
		}
	}

	public boolean isReadOnly() {
		return contactList.isReadOnly();
	}

	void setReadOnly(boolean readOnly) {
		((SimpleListImpl) contactList).isReadOnly();
	}


	public void remove(int i) {
		contactList.remove(i);
		isModified = true;
	}

	public void add(WebSubscriptionContact contact) {
		contactList.add(contact);
		isModified = true;
	}
	
	public void clear() {
		contactList.clear();
		isModified = true;
	}

	boolean isModified() {
		return isModified;
	}

	void setModified(boolean isModified) {
		this.isModified = isModified;
	}

}
