/*
 * Holds one page of inbox messages, built by a SAX parse of an XML reply. An "ic" or "cld" element
 * carries paging, time zone and sort settings, and each "im" element becomes one message whose
 * class is chosen by its "rtp" attribute. Messages sit in the inner MessageUnits collection under
 * their display IDs, and the sort field and direction are pushed into every message so the
 * comparator can rely on each message's own compareTo. Bulk remove and status changes fill a list
 * on the factory's inbox source with message IDs, then issue one request. appendState writes back
 * the same attributes that collectInboxContentAttributes reads.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SAXSupportException;
import com.ralrerix.utils.xml.XMLBuilder;

import java.util.Collection;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

class WebMessagesImpl implements WebMessages {
	private MessageUnits messages;
	private int blockSize;
	private int startMessageIndex;
	private int maxMessageCount;
	private int messageCount;
	private String timeZone;
	private WebObjectsFactory factory;
	private int sortField;
	private boolean sortAsc;

	/**
	 * Maps a request type to the number of loaded messages that report isSavedInInbox; it is only
	 * meaningful while isRequestCountCacheValid is true.
	 */
	private HashMap requestTypesCount;

	/**
	 * Cleared by reset, by removeFromInbox and by setRequestCountCacheValidity(false); set again
	 * only at the end of populateRequestCountCache.
	 */
	private boolean isRequestCountCacheValid;

	private static final String CLASSNAME = "com.ralrerix.web.objects.WebMessagesImpl";

	/**
	 * The defaults here match those collectInboxContentAttributes uses for absent attributes, for
	 * example -1 for the maximum message count.
	 */
	private void reset() {
		messages = new MessageUnits();
		blockSize = 0;
		startMessageIndex = 0;
		maxMessageCount = -1;
		messageCount = 0;
		timeZone = "";
		sortField = 0;
		sortAsc = false;
		isRequestCountCacheValid = false;
		requestTypesCount = new HashMap();
	}

	WebMessagesImpl(WebObjectsFactory factory) throws WebObjectsException {
		this.factory = factory;
		reset();
	}

	/**
	 * Any parse failure is wrapped in a WebObjectsException that keeps only the original message
	 * text, logged at SEVERE and rethrown; messages added before the failure stay in the
	 * collection.
	 */
	void loadFromXML(String xml) throws WebObjectsException {
		try {
			WebUtils.parseXML(xml, new MessagesHandler());
		} catch (Exception e) {
			WebObjectsException e2 = new WebObjectsException(e.getMessage());
			Log.logger.logp(Level.SEVERE, CLASSNAME, "loadFromXML", "EXCEPTION", e2);

			throw e2;
		}

	}

	private class MessagesHandler extends AbstractHandler {
		/**
		 * The message being built between the start and end of its "im" element; doEndElement
		 * relies on the matching start having set it.
		 */
		WebMessageImpl message;

		MessagesHandler() {
		}

		protected void doStartElement(String namespaceURI, String localName, String qName, AttributesXt attrs)
				throws SAXException {

			// Settings are read before the collection is cleared, so the sort setters still walk
			// the old messages; the clear makes a reload replace the page rather than append to
			// it.
			if (localName.equals("ic") || localName.equals("cld")) {
				collectInboxContentAttributes(localName, attrs);
				messages.clear();
			}

			if (localName.equals("im")) {
				int reqType = attrs.getIntValue("rtp");
				// Types 8 and 10 both become RWMessageImpl, which also receives the type; 3
				// becomes a document message; any other value becomes a report message.
				switch (reqType) {
				case 8:
				case 10:
					message = new RWMessageImpl(factory, reqType);
					break;
				case 3:
					message = new WebDocumentMessageImpl(factory);
					break;
				default:
					message = new WebReportMessageImpl(factory);
				}
				message.handle(parser, namespaceURI, localName, qName, attrs);
			}
		}

		protected void doEndElement(String namespaceURI, String localName, String qName) throws SAXException {

			// The message is linked to this collection before it is stored, and it is stored under
			// the display ID it read from its own attributes.
			if (localName.equals("im")) {
				message.setOwnerCollection(WebMessagesImpl.this);
				int myDisplayID = message.getDisplayID();
				messages.addInternal(message, myDisplayID);
			}
		}

	}

	/**
	 * Unlike setSortAsc, this pushes the field to every message even when it is unchanged.
	 */
	void setSortBy(int newfield) {
		sortField = newfield;
		// set for all messages
		for (int i = 0; i < messages.size(); i++) {
			((WebMessageImpl) messages.get(i)).setSortField(newfield);
		}
	}

	void setSortAsc(boolean b) {
		// An unchanged direction skips the loop over the messages.
		if (sortAsc == b) {
			return;
		}

		sortAsc = b;
		// change for all messages
		for (int i = 0; i < messages.size(); i++) {
			((WebMessageImpl) messages.get(i)).setSortAsc(b);
		}
	}

	/**
	 * The block accessors return fixed values (begin 1, count -1) whatever blockSize holds.
	 */
	private class MessageUnits extends AbstractDisplayUnits {

		WebObjectsFactory getFactory() {
			return factory;
		}

		void beforeUpdate(WebDisplayUnit unit) throws UnsupportedOperationException {
			// A null unit passes; any non-null unit that is not a WebMessage raises
			// IllegalArgumentException.
			if (unit != null && !(unit instanceof WebMessage)) {
				throw new IllegalArgumentException("Wrong object type " + unit.getClass());
			}
		}

		public int getBlockBegin() {
			return 1;
		}

		public int getBlockCount() {
			return -1;
		}

	}

	public WebMessage get(int index) throws IndexOutOfBoundsException {
		WebMessage ret = null;
		// If messages.get throws, the finally block still logs the exit, with a null result.
		try {
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.entering(CLASSNAME, "get", new Object[] { String.valueOf(index) });
			ret = (WebMessage) messages.get(index);
			return ret;
		} finally {
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.exiting(CLASSNAME, "get", ret);
		}

	}

	public int size() {
		int s = messages.size();
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "size", "Property value", String.valueOf(s));
		return s;
	}

	public boolean isEmpty() {
		boolean ret = messages.isEmpty();
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "isEmpty", "Property value", String.valueOf(ret));
		return ret;
	}

	public Enumeration elements() {
		return messages.elements();
	}

	public void removeFromInbox() throws WebObjectsException {
		try {
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.entering(CLASSNAME, "removeFromInbox");

			// The cache is invalidated before the empty checks, so even a call with no messages
			// forces a recount on the next getSavedCount.
			isRequestCountCacheValid = false;
			if (messages == null)
				return;
			if (messages.size() <= 0)
				return;
			WebInboxSource inboxSource = factory.getInboxSource();
			SimpleList ml = ((WebInboxSourceImpl) inboxSource).getMessageFilter();
			// The shared filter is cleared first so that IDs from an earlier request are not sent
			// again.
			ml.clear();

			for (int i = 0; i < messages.size(); i++) {
				WebMessage m = (WebMessage) messages.get(i);
				ml.add(m.getID());
				((WebMessageImpl) m).setNotSaved();
			}
			// Every message is marked not saved before the request is sent; if the request throws,
			// all of them are set back to maybe-saved before the exception is rethrown.
			try {
				// send delete request
				((WebInboxSourceImpl) inboxSource).removeInboxMessages();
			} catch (WebObjectsException e) {
				// reset the types
				for (int i = 0; i < messages.size(); i++) {
					((WebMessageImpl) messages.get(i)).setMaybeSaved();
				}
				Log.logger.throwing(CLASSNAME, "removeFromInbox", e);

				throw e;
			}
		} finally {
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.exiting(CLASSNAME, "removeFromInbox");
		}
	}

	public int getBlockSize() {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "getBlockSize", "Property value", String.valueOf(blockSize));
		return blockSize;
	}

	public int getStartMessageIndex() {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "getStartMessageIndex", "Property value",
					String.valueOf(startMessageIndex));
		return startMessageIndex;
	}

	public int getMaxMessageCount() {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "getMaxMessageCount", "Property value",
					String.valueOf(maxMessageCount));
		return maxMessageCount;
	}

	public int getMessageCount() {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "getMessageCount", "Property value", String.valueOf(messageCount));
		return messageCount;
	}

	public String getTimeZone() {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "getTimeZone", "Property value", timeZone);
		return timeZone;
	}

	/**
	 * The same status is queued for every loaded message and sent in one call; unlike
	 * removeFromInbox, this leaves the saved-count cache as it is.
	 */
	public void setStatus(int status) throws WebObjectsException {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "setStatus", "ENTRY", String.valueOf(status));
		try {
			WebInboxSource inboxSource;
			WebMessageStatusList statusList;

			if (messages == null)
				return;
			if (messages.size() <= 0)
				return;

			inboxSource = factory.getInboxSource();
			statusList = inboxSource.getMessageStatusList();
			// Clearing first keeps entries from an earlier call out of this request.
			statusList.clear();

			for (int i = 0; i < messages.size(); i++) {
				WebMessage m = (WebMessage) messages.get(i);
				statusList.add(m.getID(), status);
			}

			inboxSource.setStatus();
		} catch (WebObjectsException e) {
			Log.logger.throwing(CLASSNAME, "setStatus", e);

			throw e;
		} finally {
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.logp(Level.FINE, CLASSNAME, "setStatus", "RETURN");
		}
	}

	public int getSortBy() {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "getSortBy", "Property value", String.valueOf(sortField));
		return sortField;
	}

	/**
	 * Sorts the WebMessages collection in ascending order.
	 * 
	 * @param sortBy
	 *            how to sort
	 */
	public void sort(int sortBy) {

		// Always ascending; with an unchanged field and ascending order already set, the overload
		// returns without sorting.
		sort(sortBy, true);
	}

	public void sort(int sortBy, boolean ascending) {
		try {
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger
						.entering(CLASSNAME, "sort", new Object[] { String.valueOf(sortBy), String.valueOf(ascending) });

			// A call is skipped only when both field and direction match. For example, with field
			// 2 ascending, sort(2, false) still sorts, in descending order.
			if (sortField == sortBy && sortAsc == ascending)
				return;

			// The field must reach every message before sorting, because the comparator delegates
			// to each message's compareTo; the direction travels in the comparator itself, and
			// setSortAsc records it afterwards.
			setSortBy(sortBy);
			messages.sort(new WebMessageComparator(ascending));

			setSortAsc(ascending);
		} finally {
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.exiting(CLASSNAME, "sort");
		}
	}

	public boolean isSortAsc() {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "isSortAsc", "Property value", String.valueOf(sortAsc));
		return sortAsc;
	}

	void addMessage(WebMessage msg) {
		// Passes -1 in place of the display ID that parsed messages supply.
		messages.addInternal(msg, -1);
	}

	void setBlockSize(int bs) {
		blockSize = bs;
	}

	void setMaxMessageCount(int bs) {
		maxMessageCount = bs;
	}

	void setMessageCount(int bs) {
		messageCount = bs;
	}

	void setStartMessageIndex(int bs) {
		startMessageIndex = bs;
	}

	void setTimeZone(String bs) {
		timeZone = bs;
	}

	public int getSavedCount() throws WebObjectsException
	{
		int count = 0;
		try {
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.entering(CLASSNAME, "getSavedCount");

			// Sums the counts for all types. For example, a cache of {3: 2, 8: 1} gives 3.
			if (!isRequestCountCacheValid)
				populateRequestCountCache();

			Collection reqCntList = requestTypesCount.values();
			Iterator reqCount = reqCntList.iterator();
			while (reqCount.hasNext()) {
				Integer cnt = (Integer) reqCount.next();
				count += cnt.intValue();
			}
		} catch (WebObjectsException e) {
			Log.logger.throwing(CLASSNAME, "getSavedCount", e);

			throw e;
		} finally {
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.exiting(CLASSNAME, "getSavedCount", String.valueOf(count));
		}

		return count;
	}

	/**
	 * Returns the number of saved messages in the messages collection, filtered
	 * by type.
	 * 
	 * @param requestType
	 *            the request type
	 * 
	 * @exception com.ralrerix.web.objects.WebObjectsException
	 *                RalreRix Web Inbox error
	 * 
	 * @return number of messages
	 */
	public int getSavedCount(int requestType) throws WebObjectsException {
		int count = 0;
		try {
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.entering(CLASSNAME, "getSavedCount", new Object[] { String.valueOf(requestType) });

			if (!isRequestCountCacheValid)
				populateRequestCountCache();

			// Scans the keys for a match; a type that has no saved messages leaves the count at 0.
			Set reqCntList = requestTypesCount.keySet();
			Iterator reqTypes = reqCntList.iterator();
			while (reqTypes.hasNext()) {
				Integer type = (Integer) reqTypes.next();

				if (type.intValue() == requestType) {
					count = ((Integer) requestTypesCount.get(type)).intValue();
					break;
				}
			}

		} catch (WebObjectsException e) {
			Log.logger.throwing(CLASSNAME, "getSavedCount", e);

			throw e;
		} finally {
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.exiting(CLASSNAME, "getSavedCount", String.valueOf(count));
		}
		return count;
	}

	/**
	 * Forces the collection to update the cache for requests contained in it.
	 * Creates a local cache where entries for each request type in the
	 * collection contain the number of such requests in the collection.
	 * 
	 * @exception com.ralrerix.web.objects.WebObjectsException
	 *                RalreRix Web Inbox error
	 * 
	 */
	private void populateRequestCountCache() throws WebObjectsException {
		// Rebuilds from scratch, so messages that are no longer saved drop out. Two saved type-3
		// messages and one unsaved one give {3: 2}.
		requestTypesCount.clear();
		Enumeration msgEnum = messages.elements();

		while (msgEnum.hasMoreElements()) {
			WebMessage msg = (WebMessage) msgEnum.nextElement();

			/* Check if we should add the request to the cache. */
			    if(msg.isSavedInInbox())
			{
				Integer reqType = msg.getRequestType();
				/*
				 * Update the cache count if an entry for the request does
				 * exist, else add one
				 */
				if (requestTypesCount.containsKey(reqType)) {
					int cnt = ((Integer) requestTypesCount.get(reqType)).intValue();
					requestTypesCount.put(reqType, cnt + 1);
				} else
					requestTypesCount.put(reqType, 1);
			}
		}
		isRequestCountCacheValid = true;
	}

	void setRequestCountCacheValidity(boolean state) {
		isRequestCountCacheValid = state;
	}

	public WebDisplayUnits getChildUnits() {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "getChildUnits", "Property value", messages);
		return messages;
	}

	int getSelectedCount() {
		// Falls back to 0 when no child collection is present.
		return getChildUnits() != null ? getChildUnits().getSelectedCount() : 0;
	}

	void generateMessagesDisplayXml(WebXMLBuilder node) throws WebObjectsException {
		if (size() > 0) {
			// Entries give both the display key and the message; the key is emitted as "disp_id".
			Enumeration enumeration = messages.entries();
			while (enumeration.hasMoreElements()) {
				WebDisplayUnitEntry entry = (WebDisplayUnitEntry) enumeration.nextElement();
				WebMessageImpl cell = (WebMessageImpl) entry.getValue();

				cell.generateDisplayXMLNode(node);
				// The attribute is added after the message opens its node and before it writes its
				// body, so it lands on that message's element; closeElement then ends it.
				node.addAttribute("disp_id", entry.getKey());
				cell.generateDisplayXMLBody(node);
				node.closeElement();
			}
		}
	}

	void generateMessagesDisplayXml(Node node) {
		if (size() > 0) {
			Enumeration enumeration = messages.entries();
			while (enumeration.hasMoreElements()) {
				WebDisplayUnitEntry entry = (WebDisplayUnitEntry) enumeration.nextElement();
				WebMessageImpl cell = (WebMessageImpl) entry.getValue();
				// The returned fragment must be an Element so that "disp_id" can be set on it as a
				// string.
				Element elem = (Element) cell.generateDisplayXMLFragment(node);
				elem.setAttribute("disp_id", String.valueOf(entry.getKey()));

			}
		}
	}

	void collectInboxContentAttributes(String localName, Attributes attrs) throws SAXSupportException {

		// Defaults match reset. The sort setters also apply the new values to every message loaded
		// at this point.
		setBlockSize(SAXSupport.getIntAttribute(localName, attrs, "bs", 0));
		setStartMessageIndex(SAXSupport.getIntAttribute(localName, attrs, "smg", 0));
		setMaxMessageCount(SAXSupport.getIntAttribute(localName, attrs, "mmcn", -1));
		setMessageCount(SAXSupport.getIntAttribute(localName, attrs, "mcn", 0));
		setTimeZone(SAXSupport.getStrAttribute(attrs, "tzn", ""));
		setSortAsc(SAXSupport.getBoolAttribute(attrs, "sa", false));
		setSortBy(SAXSupport.getIntAttribute(localName, attrs, "sf", 0));

	}

	void appendState(XMLBuilder xmlState, boolean childstate) {
		// childstate picks "cld" or "ic", the two element names the parse handler treats as a
		// container.
		if (childstate) {
			xmlState.addChildMixed("cld");
		} else {
			xmlState.addChildMixed("ic");
		}
		xmlState.addAttribute("bs", blockSize);
		xmlState.addAttribute("mmcn", maxMessageCount);
		xmlState.addAttribute("mcn", messageCount);
		xmlState.addAttribute("smg", startMessageIndex);
		xmlState.addAttribute("tzn", timeZone);
		// Written as "1" or "0", and read back through getBoolAttribute.
		xmlState.addAttribute("sa", sortAsc ? "1" : "0");
		xmlState.addAttribute("sf", sortField);
		// Each message writes its own state inside the container element before that element is
		// closed.
		for (int i = 0; i < messages.size(); i++) {
			((WebMessageImpl) messages.get(i)).appendState(xmlState);
		}
		if (childstate) {
			xmlState.closeElements("cld", true);
		} else {
			xmlState.closeElements("ic", true);
		}
	}

	/**
	 * Copies only the paging counts and the time zone; the sort settings and the messages
	 * themselves are not copied.
	 */
	void copyAttributes(WebMessages m) {
		blockSize = m.getBlockSize();
		startMessageIndex = m.getStartMessageIndex();
		maxMessageCount = m.getMaxMessageCount();
		messageCount = m.getMessageCount();
		timeZone = m.getTimeZone();
	}

	/**
	 * Linear scan that returns the first message with a matching ID; id must not be null, since
	 * equals is called on it.
	 */
	WebMessageImpl getMessageUsingID(String id) {
		Enumeration enum1 = messages.elements();
		WebMessageImpl ret = null;
		while (enum1.hasMoreElements()) {
			ret = ((WebMessageImpl) enum1.nextElement());
			if (id.equals(ret.getID())) {
				return ret;
			}
		}
		return null;
	}

	WebMessageImpl getMessageUsingObjectID(String id) {
		// A null id returns null at once rather than scanning.
		if (id != null) {
			Enumeration enum1 = messages.elements();
			WebMessageImpl ret = null;
			while (enum1.hasMoreElements()) {
				ret = ((WebMessageImpl) enum1.nextElement());
				if (id.equals(ret.getObjectID())) {
					return ret;
				}
			}
		}
		return null;
	}

	/**
	 * Works on WebDisplayUnitEntry objects, unwrapping each to its message. Descending order swaps
	 * the operands instead of negating the result.
	 */
	private static class WebMessageComparator implements Comparator {
		private boolean ascending;

		private WebMessageComparator(boolean asc) {
			ascending = asc;
		}

		public int compare(Object o1, Object o2) // returns a negative integer,
		// zero, or a positive integer as
		// this object is less than, equal
		// to,or greater than the specified
		// object
		{
			WebMessageImpl m1 = (WebMessageImpl) ((WebDisplayUnitEntry) o1).getValue();
			WebMessageImpl m2 = (WebMessageImpl) ((WebDisplayUnitEntry) o2).getValue();

			if (ascending)
				return m1.compareTo(m2);

			return m2.compareTo(m1);
		}
	}

}
