package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * A change journal entry read from a "cje" element: the transaction is described by the
 * element's attributes (tid transaction ID, ts time, ttp transaction type, uid and un user, mn
 * machine, sid session, atp application type, pgd project), the changed objects by a "cjol"
 * child, the changed link items by a "cjlil" child, and the comments by "usrcmnts" and "syscmnts"
 * children holding "comment" elements.
 */
class WebChangeJournalEntryImpl implements WebChangeJournalEntry {

	private final WebObjectsFactory factory;

	private String transactionID;
	private String transactionTimestamp;
	private int transactionType;
	private String userID;
	private String userName;
	private String machineName;
	private String sessionID;
	private int applicationType;
	private String projectID;
	private WebChangeJournalObjectEntriesImpl objectEntries;
	private WebChangeJournalLinkitemEntriesImpl linkitemEntries;
	private String userComments = "";
	private String systemComments = "";

	WebChangeJournalEntryImpl(WebObjectsFactory factory) {
		this.factory = factory;
	}

	public String getTransactionID() {
		return transactionID;
	}

	public String getTransactionTimestamp() {
		return transactionTimestamp;
	}

	public int getTransactionType() {
		return transactionType;
	}

	public String getUserID() {
		return userID;
	}

	public String getUserName() {
		return userName;
	}

	public String getMachineName() {
		return machineName;
	}

	public String getSessionID() {
		return sessionID;
	}

	public int getApplicationType() {
		return applicationType;
	}

	public String getProjectID() {
		return projectID;
	}

	/**
	 * A copy; empty when the entry holds no changed objects.
	 */
	public List<WebChangeJournalObjectEntry> getChangeJournalObjectList() {
		List<WebChangeJournalObjectEntry> list = new ArrayList<WebChangeJournalObjectEntry>();
		for (int i = 0; objectEntries != null && i < objectEntries.size(); i++) {
			list.add(objectEntries.get(i));
		}
		return list;
	}

	/**
	 * A copy; empty when the entry holds no changed link items.
	 */
	public List<WebChangeJournalLinkitemEntry> getChangeJournalLinkitemList() {
		List<WebChangeJournalLinkitemEntry> list = new ArrayList<WebChangeJournalLinkitemEntry>();
		for (int i = 0; linkitemEntries != null && i < linkitemEntries.size(); i++) {
			list.add(linkitemEntries.get(i));
		}
		return list;
	}

	public String getUserComments() {
		return userComments;
	}

	public String getSystemComments() {
		return systemComments;
	}

	/**
	 * Reads the attributes of the "cje" element, then takes over the parser until it closes.
	 */
	void handle(SAXSupport parser, String localName, Attributes attributes) throws SAXException {
		AttributesXt atts = new AttributesXt(localName, attributes);
		transactionID = atts.getStrValue("tid", null);
		transactionTimestamp = atts.getStrValue("ts", null);
		transactionType = atts.getIntValue("ttp", -1);
		userID = atts.getStrValue("uid", null);
		userName = atts.getStrValue("un", null);
		machineName = atts.getStrValue("mn", null);
		sessionID = atts.getStrValue("sid", null);
		applicationType = atts.getIntValue("atp", -1);
		projectID = atts.getStrValue("pgd", null);
		new ChangeJournalEntryHandler(parser);
	}

	private class ChangeJournalEntryHandler extends WebAbstractHandler {

		private String currentCommentTag = "";

		ChangeJournalEntryHandler(SAXSupport parser) {
			super(parser, null);
		}

		@Override
		protected void doStartElement(String namespaceURI, String localName, String name, AttributesXt atts)
				throws SAXException {
			if (depth == 1) {
				switch (localName) {
				case "cjol":
					objectEntries = new WebChangeJournalObjectEntriesImpl(factory);
					objectEntries.handle(parser, localName, atts);
					break;
				case "cjlil":
					linkitemEntries = new WebChangeJournalLinkitemEntriesImpl(factory);
					linkitemEntries.handle(parser, localName, atts);
					break;
				case "usrcmnts":
				case "syscmnts":
					currentCommentTag = localName;
					break;
				default:
					break;
				}
			}
		}

		protected void doEndElement(String namespaceURI, String localName, String name) throws SAXException {
			if (depth == 2 && "comment".equals(localName)) {
				if ("usrcmnts".equals(currentCommentTag)) {
					userComments = getText();
				} else if ("syscmnts".equals(currentCommentTag)) {
					systemComments = getText();
				}
			} else if (depth == 1 && ("usrcmnts".equals(localName) || "syscmnts".equals(localName))) {
				currentCommentTag = "";
			}
		}
	}
}
