package com.ralrerix.web.beans;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.utils.serialization.XMLStateSerializer;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.DOMSupport;
import com.ralrerix.utils.xml.XMLSupportException;
import com.ralrerix.web.objects.DisplayUnitsVisitor;
import com.ralrerix.web.objects.WebDisplayUnit;
import com.ralrerix.web.objects.WebInboxSource;
import com.ralrerix.web.objects.WebMessage;
import com.ralrerix.web.objects.WebMessages;
import com.ralrerix.web.objects.WebObjectsException;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.StringTokenizer;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Bean over a lazily created inbox source. Setters only mark the bean stale when a value changes,
 * and the next getWebMessages call reapplies the cached settings and refetches the messages.
 */
class InboxBeanImpl extends AbstractWebBean implements InboxBean {

	/****************************************************************************
	 * Constant for this bean
	 ***************************************************************************/
	/**
	 * Property for web inbox flags.
	 */
	private static final String INBOX_FLAGS = "if";

	/**
	 * Property for web inbox selected message ids.
	 */
	private static final String INBOX_SELECTED_MESSAGE_IDS = "smids";

	/**
	 * Used to separate the message ids stored in "smids" attribute.
	 */
	private static final String INBOX_MESSAGE_ID_SEPARATOR = "!";

	/**
	 * Property for web inbox sort field.
	 */
	private static final String INBOX_SORT_FIELD = "isf";

	/**
	 * Property for web inbox sort ascending flag.
	 */
	private static final String INBOX_SORT_ASCENDING = "isa";

	/**
	 * Property for web inbox display unit details.
	 */
	private static final String INBOX_DISPLAY_UNIT_DETAILS = "dud";

	/**
	 * Property for the ID of the message being renamed.
	 */
	private static final String INBOX_ATTR_RENAMEABLE_MSG_ID = "rmsg";

	/**
	 * The default value of the inbox flags.
	 */
	private static final int DEFAULT_INBOX_FLAGS = 1;

	/**
	 * The default value of the sort field.
	 */
	private static final int DEFAULT_SORT_FIELD = 7;

	/**
	 * The default value of the sort ascending flag.
	 */
	private static final boolean DEFAULT_SORT_ASCENDING = false;

	/**
	 * Static string representation for the class name. Used for logging purposes.
	 */
	private static final String CLASSNAME = "com.ralrerix.web.beans.InboxBeanImpl";

	/****************************************************************************
	 * Instance Variables for this bean
	 ***************************************************************************/

	/**
	 * The implementation of web inbox source is created lazily. This reference is used to cache the web inbox source.
	 */
	private WebInboxSource inboxSource;

	/** Web messages associated with the inbox source. */
	private WebMessages messages;

	/**
	 * The selected message IDs. For now it is used during getXMLState and setXMLState, does not pass down to the inbox
	 * source.
	 */
	private String selectedMessageIDs;

	/*
	 * The following values are cached so that getters return the default or the set value even when no web inbox
	 * source has been created, and so that they can be applied to the inbox source whenever it is used.
	 */

	private int inboxFlags;

	/**
	 * Paging values are cached and mark the bean stale, but applyLocalSettings never passes them
	 * to the inbox source, and neither flat nor XML state saves them.
	 */
	private int blockBegin;

	private int blockCount;

	private int sortField;

	private boolean isAscending;

	private String renameableMsgID;

	/****************************************************************************
	 * Constructors/Initializers for this bean
	 ***************************************************************************/
	/**
	 * Explicit default constructor to enforce access privilege.
	 * 
	 */
	InboxBeanImpl() {
		// Puts flags, sort field and sort order at their defaults and marks the bean stale, so the
		// first read fetches messages.
		init();
	}

	/**
	 * Initializes instance variables.
	 */
	private void init() {
		inboxFlags = DEFAULT_INBOX_FLAGS;
		sortField = DEFAULT_SORT_FIELD;
		isAscending = DEFAULT_SORT_ASCENDING;

		inboxSource = null;
		messages = null;
		// Stale forces the next getWebMessages to call update, and nothing is fetched before that.
		setStale(true);

		selectedMessageIDs = null;
		// uninitialized
		setXMLStatus(1);
	}

	/****************************************************************************
	 * Helper Methods
	 ***************************************************************************/

	/**
	 * Create an inbox source (delay-creation).
	 * 
	 * @return the cached inbox source
	 */
	WebInboxSource getInboxSource() {
		// Created on first use and reused afterwards, so settings applied to it persist between
		// calls.
		if (inboxSource == null) {
			inboxSource = getWebObjectsFactory().getInboxSource();
		}
		return inboxSource;
	}

	/****************************************************************************
	 * Public Methods
	 ***************************************************************************/

	/*
	 * @see InboxBean#getWebMessages()
	 */
	public WebMessages getWebMessages() throws com.ralrerix.web.beans.WebBeanException {
		WebMessages messages = null;
		try {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.entering(CLASSNAME, "getWebMessages");
			}

			// Messages are refetched only when some setter or mutation has marked the bean stale.
			// Otherwise the cached list is returned as is.
			if (isStale()) {

				update();

			}

			messages = this.messages;

			return messages;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASSNAME, "getWebMessages", messages);
			}
		}

	}

	/**
	 * @throws com.ralrerix.web.beans.WebBeanException
	 * 
	 */
	protected void update() throws com.ralrerix.web.beans.WebBeanException {

		try {

			// Unlike the setters, this reuses the shared cached source, so the settings must be
			// pushed again on every refresh.
			WebInboxSource inboxSource = getInboxSource();
			// Lock the inbox source across the related calls so that the settings applied here are the ones used
			// when the messages are retrieved.
			synchronized (inboxSource) {
				applyLocalSettings(inboxSource);

				messages = inboxSource.getInboxMessages();
			}

			// Selection IDs come from restored XML state, separated by "!", for example "A!B"
			// selects messages A and B.
			if ((selectedMessageIDs != null) && (selectedMessageIDs.length() > 0)) {
				// Mark the messages whose IDs were given as selected.
				HashMap selectedMessageIDsAsMap = getSelectedMessageIDsAsMap(selectedMessageIDs);

				if (selectedMessageIDsAsMap != null) {
					// The visitor stops as soon as the map is empty. An empty or all-separator
					// string such as "!!" therefore selects nothing.
					messages.getChildUnits().applyVisitor(new DisplayUnitsVisitorWhileSelecting(selectedMessageIDsAsMap),
							true);
				}
			}
			// Cleared only after a successful fetch. On WebObjectsException the bean stays stale
			// and the next read retries.
			setStale(false);
		} catch (WebObjectsException woe) {
			throw new com.ralrerix.web.beans.WebBeanException(woe);
		}
	}

	/**
	 * Get the mask used for filtering the messages in the inbox (all, read, unread, selected).
	 * 
	 * @return int
	 */
	public int getInboxFlags() {
		int retval = 0;
		retval = inboxFlags;
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "getInboxFlags", "Property value", String.valueOf(retval));
		return retval;
	}

	/**
	 * Sets the mask used for filtering the messages in the inbox (all,read,unread,selected).
	 * 
	 * @param value The bit mask that will be used for filtering the inbox messages. For possible values, see
	 *            WebInboxSource constants.
	 */
	public void setInboxFlags(int value) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "setInboxFlags", "Property value",
					new Object[] { String.valueOf(value) });
		// Setting the same value keeps the cached messages, so there is no extra round trip.
		if (inboxFlags != value) {
			inboxFlags = value;
			setStale(true);
		}
	}

	/**
	 * Removes a message with <code>messageID</code> from web inbox source.
	 * 
	 * @param messageID
	 */
	public void removeInboxMessage(String messageID) throws com.ralrerix.web.beans.WebBeanException {
		try {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.entering(CLASSNAME, "removeInboxMessage", new Object[] { messageID });
			}

			try {
				WebInboxSource inboxSource = getInboxSource();
				inboxSource.removeInboxMessage(messageID);
				// Expire the cached message
				setStale(true);
			} catch (WebObjectsException e) {
				throw new com.ralrerix.web.beans.WebBeanException(e);
			}
		} finally {
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.exiting(CLASSNAME, "removeInboxMessage");
		}
	}

	/**
	 * Save an XML document of information to the inbox and set its lifetime
	 * 
	 * @param xml
	 *            XML document
	 * @param secondsToLive
	 *            lifetime of the message in seconds
	 */
	public void saveToInbox(String xml, int secondsToLive) throws com.ralrerix.web.beans.WebBeanException {
		try {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.entering(CLASSNAME, "saveToInbox", new Object[] { xml, String.valueOf(secondsToLive) });
			}

			// The source is shared, so this flag stays set for later operations on the same
			// source.
			WebInboxSource inboxSource = getInboxSource();
			// do not replace the oldest message when the inbox is full
			inboxSource.setReplaceOldestIfFull(false);

			try {
				inboxSource.saveToInbox(xml, secondsToLive);
			} catch (WebObjectsException e) {
				throw new com.ralrerix.web.beans.WebBeanException(e);
			}

			// Reached only when the save succeeded. A failed save leaves the cache as it was.
			setStale(true);
		} finally {
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.exiting(CLASSNAME, "saveToInbox");
		}
	}

	/**
	 * Save a XML document of information to the inbox (this message will never expire)
	 */
	public void saveToInbox(String xml) throws com.ralrerix.web.beans.WebBeanException {
		try {
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.entering(CLASSNAME, "saveToInbox", new Object[] { xml });
			// by default, the message will never expire
			saveToInbox(xml, -1);
		} finally {
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.exiting(CLASSNAME, "saveToInbox");
		}
	}

	/**
	 * Implementation of AbstractWebBean.doCollectData().
	 * 
	 * @throws WebBeanException
	 */
	protected void doCollectData() throws com.ralrerix.web.beans.WebBeanException {
		// reset status in case we're re-re-generating the XML
		setErrorInfo(null);
		// collecting
		setXMLStatus(2);

		// Fills the cached messages, refreshing them if stale, so that the status can move to
		// collected.
		getWebMessages();

		// collected
		setXMLStatus(3);
	}

	/**
	 * Returns the inbox messages as a parsed XML document, or <code>null</code> if the inbox source returns no XML.
	 */
	public Document getDocument() throws com.ralrerix.web.beans.WebBeanException {
		Document document = null;
		try {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.entering(CLASSNAME, "getDocument");
			}

			WebInboxSource inboxSource = getInboxSource();
			try {
				String inboxMessagesAsXML = inboxSource.getInboxMessagesAsXML();
				// A null XML string becomes a null document instead of a parse failure.
				if (inboxMessagesAsXML == null) {
					return null;
				}
				document = DOMSupport.newInstance().parse(inboxMessagesAsXML);
			} catch (WebObjectsException e) {
				throw new com.ralrerix.web.beans.WebBeanException(e);
			} catch (XMLSupportException e) {
				throw new com.ralrerix.web.beans.WebBeanException(e);
			}
		} finally {
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.exiting(CLASSNAME, "getDocument", document);
		}
		return document;
	}

	/*
	 * @see com.ralrerix.web.beans.AbstractWebBean#getType()
	 */
	public int getType() {
		// inbox bean type
		int retval = 16;
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "getType", "Property value", String.valueOf(retval));
		return retval;
	}

	protected void reset() {
		super.reset();
		// Runs after the base reset so that this bean's defaults and stale flag win.
		init();
	}

	/**
	 * @param messageID
	 * @return whether the message is saved in the inbox
	 */
	public boolean isSavedInInbox(String messageID) throws com.ralrerix.web.beans.WebBeanException {
		try {
			WebInboxSource inboxSource = getInboxSource();
			return inboxSource.isSavedInInbox(messageID);
		} catch (WebObjectsException e) {
			throw new com.ralrerix.web.beans.WebBeanException(e);
		}
	}

	/*
	 * @see InboxBean#getBlockBegin()
	 */
	public int getBlockBegin() {
		int retval = 0;
		retval = blockBegin;
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "getBlockBegin", "Property value", String.valueOf(retval));
		return retval;
	}

	/*
	 * @see InboxBean#setBlockBegin(int)
	 */
	public void setBlockBegin(int beginIndex) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "setBlockBegin", "Property value",
					new Object[] { String.valueOf(beginIndex) });
		if (beginIndex != blockBegin) {
			blockBegin = beginIndex;
			setStale(true);
		}
	}

	/*
	 * @see InboxBean#getBlockCount()
	 */
	public int getBlockCount() {
		int retval = 0;
		retval = blockCount;
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "getBlockCount", "Property value", String.valueOf(retval));
		return retval;
	}

	/*
	 * @see InboxBean#setBlockCount(int)
	 */
	public void setBlockCount(int blockCount) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "setBlockCount", "Property value",
					new Object[] { String.valueOf(blockCount) });
		if (blockCount != this.blockCount) {
			this.blockCount = blockCount;
			setStale(true);
		}
	}

	/*
	 * @see InboxBean#getSortField()
	 */
	public int getSortField() {
		int retval = 0;
		retval = sortField;

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "getSortField", "Property value", String.valueOf(retval));
		return retval;
	}

	/*
	 * @see InboxBean#setSortField(int)
	 */
	public void setSortField(int fieldName) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "setSortField", "Property value",
					new Object[] { String.valueOf(fieldName) });
		if (fieldName != sortField) {
			sortField = fieldName;
			setStale(true);
		}
	}

	/*
	 * @see InboxBean#isSortAscending()
	 */
	public boolean isSortAscending() {
		boolean retval = false;
		retval = isAscending;
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "isSortAscending", "Property value", String.valueOf(retval));
		return retval;
	}

	/*
	 * @see InboxBean#setSortAscending(boolean)
	 */
	public void setSortAscending(boolean value) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "setSortAscending", "Property value",
					new Object[] { String.valueOf(value) });
		if (value != isAscending) {
			isAscending = value;
			setStale(true);
		}
	}

	/**
	 * @param source
	 */
	private void applyLocalSettings(WebInboxSource source) {
		// Only flags, sort order and sort field reach the source. Block begin and count are not
		// applied here.
		source.setInboxFlags(inboxFlags);
		source.setSortAsc(isAscending);
		source.setSortBy(sortField);
	}

	/**
	 * Creates the selectedMessageIDs as a map so that one can determine for a given inbox ID whether it is selected.
	 * 
	 * @param selectedMessageIDs
	 *            The selectedMessageIDs separated by {@link #INBOX_MESSAGE_ID_SEPARATOR} or <code>null</code>/""
	 * @return A hash map with the IDs (of type {@link java.lang.String}), mapping to <code>null</code> as values -
	 *         empty if selectedMessageIDs is <code>null</code> or "".
	 */
	HashMap getSelectedMessageIDsAsMap(String selectedMessageIDs) {
		HashMap selectedMessageIDsAsMap = null;

		// Null or "" gives an empty map, never null. StringTokenizer skips empty tokens, so "A!!B"
		// gives keys A and B.
		if ((selectedMessageIDs != null) && (selectedMessageIDs.length() > 0)) {
			selectedMessageIDsAsMap = new HashMap();

			StringTokenizer st = new StringTokenizer(selectedMessageIDs, INBOX_MESSAGE_ID_SEPARATOR);
			while (st.hasMoreTokens()) {
				String selectedMessageID = st.nextToken();
				if ((selectedMessageID != null) && (selectedMessageID.length() > 0)) {
					selectedMessageIDsAsMap.put(selectedMessageID, null);
				}
			}
		} else {
			selectedMessageIDsAsMap = new HashMap();
		}

		return selectedMessageIDsAsMap;
	}

	/**
	 * Marks each visited message whose ID is a map key as selected. Every visited unit must be a
	 * WebMessage, or the cast fails.
	 */
	private static class DisplayUnitsVisitorWhileSelecting implements DisplayUnitsVisitor {

		private HashMap messageIDs;

		DisplayUnitsVisitorWhileSelecting(HashMap messageIDs) {
			this.messageIDs = messageIDs;
		}

		/*
		 * @see DisplayUnitsVisitor#shallContinue()
		 */
		public boolean shallContinue() {
			// Continue only while there are message IDs to select
			return ((messageIDs != null) && (messageIDs.size() > 0));
		}

		/*
		 * @see DisplayUnitsVisitor#visit(WebDisplayUnit)
		 */
		public void visit(WebDisplayUnit displayUnit) throws WebObjectsException {
			WebMessage currentMessage = (WebMessage) displayUnit;
			if ((messageIDs != null) && (messageIDs.containsKey(currentMessage.getID()))) {
				displayUnit.setSelected(true);
			}
		}

		/**
		 * This visitor only marks the units it visits; it collects nothing.
		 */
		public Object getResult() {
			return null;
		}
	}

	/*
	 * @see com.ralrerix.web.beans.AbstractWebBean#doFlatState(com.ralrerix.utils.serialization.FlatStateSerializer, int,
	 *      com.ralrerix.utils.serialization.FlatStateTokenizer)
	 */
	protected void doFlatState(FlatStateSerializer serializer, int flatStateVersion, FlatStateTokenizer tokenizer) {

		boolean readingState = tokenizer != null;

		if (readingState) {
			// A leading version 0 is required. Any other value is rejected rather than misread.
			int majorVersion = tokenizer.nextInt();

			if (majorVersion != 0) {
				throw new UnsupportedOperationException("Only minimal flat state is supported");
			}
		} else {
			serializer.addInt(0);
		}

		// InboxBeanImpl Fields
		if (readingState) {
			// Read order must match write order: version, ascending, sort field, flags, rename ID.
			// Changing one side alone corrupts the state.
			isAscending = tokenizer.nextBoolean();
		} else {
			serializer.addBoolean(isAscending);
		}
		if (readingState) {
			sortField = tokenizer.nextInt();
		} else {
			serializer.addInt(sortField);
		}

		if (readingState) {
			inboxFlags = tokenizer.nextInt();
		} else {
			serializer.addInt(inboxFlags);
		}

		if (readingState) {
			renameableMsgID = tokenizer.nextStr();
		} else {
			serializer.addStr(renameableMsgID);
		}
	}

	/**
	 * This method is used for saving states.
	 */

	protected void saveXMLState(XMLStateSerializer serializer, int howMuchState) throws UnsupportedOperationException {
		// A value of 0 is rejected, 1 and 2 both write the same content, and any other value is an
		// illegal argument.
		if (howMuchState == 0) {
			UnsupportedOperationException uoe = new UnsupportedOperationException(
					"Inbox Bean does not support this method for howMuchState = " + howMuchState);
			Log.logger.logp(Level.WARNING, CLASSNAME, "saveXMLState", "EXCEPTION", uoe);
			throw uoe;
		}

		else if (howMuchState == 1 || howMuchState == 2) {
			// Written as bean (bt="ib") / ib / dud. The StateHandler depths 1, 2 and 3 depend on
			// this nesting.
			serializer.addChild("bean").addAttribute("bt", "ib");
			serializer.addChild("ib");

			serializer.addAttribute("hms", howMuchState);

			serializer.addRequiredBoolAttribute(INBOX_SORT_ASCENDING, isAscending);
			serializer.addAttribute(INBOX_SORT_FIELD, sortField);
			serializer.addAttribute(INBOX_FLAGS, inboxFlags);
			if (renameableMsgID != null) {
				serializer.addAttribute(INBOX_ATTR_RENAMEABLE_MSG_ID, renameableMsgID);
			}

			Enumeration selectedItems = null;
			// Once messages are loaded, the live selection is saved. Before that, the IDs restored
			// from earlier state are written back unchanged.
			if (messages != null) {
				try {
					selectedItems = messages.getChildUnits().getSelectedItems(true);
				} catch (WebObjectsException woe) {
					// Don't do anything if the getSelectedItems doesn't work
				}

				if ((selectedItems != null) && (selectedItems.hasMoreElements())) {

					StringBuffer sb = null;
					sb = new StringBuffer();
					// IDs are joined with "!" in enumeration order, for example A, B, C gives
					// "A!B!C". getSelectedMessageIDsAsMap splits them again.
					sb.append(((WebMessage) selectedItems.nextElement()).getID());
					while (selectedItems.hasMoreElements()) {
						sb.append(INBOX_MESSAGE_ID_SEPARATOR);
						sb.append(((WebMessage) selectedItems.nextElement()).getID());
					}

					serializer.addChild(INBOX_DISPLAY_UNIT_DETAILS).addAttribute(INBOX_SELECTED_MESSAGE_IDS,
							sb.toString()).closeElements(INBOX_DISPLAY_UNIT_DETAILS, true);
				}
			} else {
				if ((selectedMessageIDs != null) && (selectedMessageIDs.length() > 0)) {
					// Provide the selected message IDs as they were
					serializer.addChild(INBOX_DISPLAY_UNIT_DETAILS).addAttribute(INBOX_SELECTED_MESSAGE_IDS,
							selectedMessageIDs).closeElements(INBOX_DISPLAY_UNIT_DETAILS, true);
				}
			}

			serializer.closeElements("bean", true);
		} else {
			IllegalArgumentException iae = new IllegalArgumentException(
					"Input parameter for howMuchState " + "should be a value in EnumWebPersistableState.");
			Log.logger.logp(Level.WARNING, CLASSNAME, "saveXMLState", "EXCEPTION", iae);
			throw iae;
		}
		return;
	}

	/**
	 * This hook method returns a custom implementation of AbstractHandler.
	 */

	protected AbstractHandler getStateHandler() {
		return new StateHandler();
	}

	/**
	 * Removes the oldest message from the inbox.
	 */
	void removeFirstFromInbox() throws WebObjectsException, WebBeanException {
		// Ascending on the default sort field puts the oldest message first. These setters persist
		// and mark the bean stale, so they change the bean's sort for later reads.
		setSortAscending(true);
		setSortField(DEFAULT_SORT_FIELD);
		WebMessages webMessages = getWebMessages();
		// An empty inbox does nothing.
		if (webMessages.size() > 0) {
			webMessages.get(0).removeFromInbox();
			setStale(true);
		}
	}

	/**
	 * This inner class implementation of AbstractHandler is used for parsing the attribute tree.
	 * 
	 * @see InboxBeanImpl#saveXMLState
	 * @see InboxBeanImpl#getStateHandler
	 */

	private class StateHandler extends AbstractHandler {

		protected void doStartElement(String uri, String localName, String qName, AttributesXt attributes)
				throws SAXException {

			// Elements are matched by both name and depth, so a same-named element at another
			// depth is ignored.
			if ("bean".equals(localName) && depth == 1) {
				checkBeanType(attributes, "ib");
			}

			else if ("ib".equals(localName) && depth == 2) {

				checkHowMuchState(attributes);

				isAscending = attributes.getBoolValue(INBOX_SORT_ASCENDING, DEFAULT_SORT_ASCENDING);
				// Unlike sort order, sort field and flags are read without a default here.
				sortField = attributes.getIntValue(INBOX_SORT_FIELD);
				inboxFlags = attributes.getIntValue(INBOX_FLAGS);
				renameableMsgID = attributes.getStrValue(INBOX_ATTR_RENAMEABLE_MSG_ID, null);

			} else if (INBOX_DISPLAY_UNIT_DETAILS.equals(localName) && depth == 3) {
				// Restored IDs are applied at the next update and written back by saveXMLState
				// until messages are loaded.
				selectedMessageIDs = attributes.getValue(INBOX_SELECTED_MESSAGE_IDS);
			}
		}

		protected void doEndElement(String uri, String localName, String qName) throws SAXException {

		}
	}

	/*
	 * @see com.ralrerix.web.beans.AbstractWebBean#newDefaultEventHandler()
	 */
	protected WebEventHandler newDefaultEventHandler() {
		return new InboxEventHandlerImpl();
	}

	/*
	 * @see com.ralrerix.web.beans.InboxBean#rename(java.lang.String)
	 */
	public void rename(String newTitle) throws WebBeanException {

		// Looks only in the cached messages. If the ID is missing or nothing has been loaded, the
		// rename is still sent.
		WebMessage webMessage = getMessage(renameableMsgID);
		if (hasMessageNameChanged(webMessage, newTitle)) {
			try {
				getInboxSource().rename(getRenameEditable(),
						getNormalizedNewMessageName(webMessage, newTitle));
			} catch (WebObjectsException woExp) {
				throw new WebBeanException(woExp);
			}
		}

		// Runs only when no exception is thrown. On failure the rename ID is kept, so the rename
		// can be retried.
		cancelRename();
	}

	private WebMessage getMessage(String msgID) throws WebBeanException {

		if (messages != null)
			for (int i = 0; i < messages.size(); i++) {
				WebMessage webDisplayUnit = messages.get(i);
				if (webDisplayUnit.getID().equals(msgID))
					return webDisplayUnit;
			}
		return null;

	}

	private boolean hasMessageNameChanged(WebMessage webMessage,
			String newTitle) {
		// Compares against the display name, while normalization compares against the title.
		if (webMessage != null)
			return StringUtils.isNotEqual(newTitle, webMessage.getDisplayName());
		else
			return true;
	}

	/**
	 * Return the normalized value of the new message name based on the message's current title.
	 * 
	 * Returns <code>null</code> if the new title equals the message's title, otherwise the new title.
	 * 
	 * @param webMessage
	 * @param newTitle
	 * @return the normalized new title
	 * @throws WebBeanException
	 */
	private String getNormalizedNewMessageName(WebMessage webMessage,
			String newTitle) throws WebBeanException {
		// If the new title equals the current title, null is passed to the source as the name.
		if ((newTitle != null) && (webMessage != null)
				&& (newTitle.equals(webMessage.getTitle())))
			return null;

		return newTitle;
	}
	
	public void setRenameEditable(String value) {
		renameableMsgID = value;
	}

	public void cancelRename() {
		renameableMsgID = null;
	}

	public String getRenameEditable() {
		return renameableMsgID;
	}
	

}
