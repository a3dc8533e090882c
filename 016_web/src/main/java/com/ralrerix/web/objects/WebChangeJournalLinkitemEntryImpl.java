package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * The implementation of com.ralrerix.web.objects.WebChangeJournalLinkitemEntry.
 * 
 * @exclude
 */
public class WebChangeJournalLinkitemEntryImpl implements WebChangeJournalLinkitemEntry{

	private String linkObjectId;
	private final WebObjectsFactory factory;
	/**
	 * Stays null until a "cjol" child is parsed; getChangeJournalObjectList depends on it being
	 * set.
	 */
	private WebChangeJournalObjectEntries changeJournalObjectList;

	/**
	 * Package-protected constructor.
	 * 
	 * @param factory the factory that build this object
	 */
	WebChangeJournalLinkitemEntryImpl(WebObjectsFactory factory) {
		super();
		this.factory = factory;
	}
	
	/**
	 * Returns the link id of a ChangeJournalLinkitemEntry
	 * <p>
	 * @return Returns the link id of a ChangeJournalLinkitemEntry
	 */
	@Override
	public String getLinkObjectId(){
		return linkObjectId;
	}
	
	/**
	 * Returns the user comments of a ChangeJournalLinkitemEntry
	 * <p>
	 * @return Returns the user comments of a ChangeJournalLinkitemEntry
	 */
	@Override
	public String getUserComments() {
		return "";
	}

	/**
	 * Returns the system comments of a ChangeJournalLinkitemEntry
	 * <p>
	 * @return Returns the system comments of a ChangeJournalLinkitemEntry
	 */
	@Override
	public String getSystemComments() {
		return "";
	}

	/**
	 * Returns the list of WebChangeJournalObjectEntry
	 * <p>
	 * @return Returns the list of WebChangeJournalObjectEntry
	 */
	@Override
	public List<WebChangeJournalObjectEntry> getChangeJournalObjectList() {
		// Copies into a new list so callers can change the result without touching the parsed
		// entries.
		List<WebChangeJournalObjectEntry> list = new ArrayList<WebChangeJournalObjectEntry>();
		// Throws NullPointerException if the entry held no "cjol" element.
		for (int i = 0; i < changeJournalObjectList.size(); i++) {
			list.add(changeJournalObjectList.get(i));
		}
		return list;
	}

	  /**
	   * Starts processing SAX parsing events related to this class.
	   * 
	   * @param parser A SAX parser.
	   * @param localName
	   * @param attributes
	   * @throws SAXException
	   */
	void handle(SAXSupport parser, String localName, Attributes attributes) throws SAXException {
		// Constructed only for its side effect of taking over the parser until this element
		// closes.
		new ChangeJournalLinkitemEntryHandler(parser, null);
	}

	private class ChangeJournalLinkitemEntryHandler extends WebAbstractHandler {
		
		private WebChangeJournalObjectEntriesImpl objectList = null;
		private String currentCommentTag = "";

		public ChangeJournalLinkitemEntryHandler(SAXSupport parser, WebObjectInfoImpl obj) 
		{
			super(parser, obj);

		}

		@Override
		protected void doStartElement(String namespaceURI, String localName,
				String name, AttributesXt atts) throws SAXException {

			// Only direct children of the entry element are read; deeper elements belong to nested
			// handlers.
			if (depth == 1) {
				switch(localName)
				{
				case "lnk":
					// The link object id comes from the "did" attribute of the "lnk" child.
					linkObjectId = atts.getStrValue("did");
					break;
				case "cjol":
					objectList = new WebChangeJournalObjectEntriesImpl(factory);
					objectList.handle(parser, localName, atts);
					break;
				default:
					break;
				}
			}
			
		}
		

		protected void doEndElement(String namespaceURI, String localName,
				String name) throws SAXException {

			// The object list is published only when "cjol" closes, after its own handler has
			// filled it.
			if (localName.equals("cjol")) {
				if (objectList != null) {
					changeJournalObjectList = objectList;
				}
			}
		}

	}

}
