/*
 * Collects the changed objects of one change journal entry during a SAX parse. handle starts a
 * loader on the parser, and the loader makes an entry at each "cjoe" start and lets that entry
 * read its attributes. The entry joins the list when its element ends. size and get then read the
 * list in document order.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

import java.util.ArrayList;

import org.xml.sax.SAXException;

/**
 * The list of changed objects of a change journal entry, read from the "cjoe" children of a
 * "cjol" element.
 */
class WebChangeJournalObjectEntriesImpl implements WebChangeJournalObjectEntries {

	private final ArrayList<WebChangeJournalObjectEntry> objectList = new ArrayList<WebChangeJournalObjectEntry>();
	private final WebObjectsFactory factory;

	WebChangeJournalObjectEntriesImpl(WebObjectsFactory factory) {
		this.factory = factory;
	}

	public int size() {
		return objectList.size();
	}

	public WebChangeJournalObjectEntry get(int index) throws IndexOutOfBoundsException {
		return objectList.get(index);
	}

	void handle(SAXSupport parser, String localName, AttributesXt atts) {
		new ObjectEntriesLoader(parser);
	}

	/**
	 * Each "cjoe" element becomes an entry, added when the element closes.
	 */
	private class ObjectEntriesLoader extends WebAbstractHandler {

		/**
		 * Holds the entry between its start and end tags and is null outside a "cjoe" element, so
		 * an end tag without a matching start adds nothing.
		 */
		private WebChangeJournalObjectEntryImpl entry = null;

		ObjectEntriesLoader(SAXSupport parser) {
			super(parser, null);
		}

		@Override
		protected void doStartElement(String namespaceURI, String localName, String name, AttributesXt atts)
				throws SAXException {
			if ("cjoe".equals(localName)) {
				entry = new WebChangeJournalObjectEntryImpl();
				entry.handle(parser, localName, atts);
			}
		}

		protected void doEndElement(String namespaceURI, String localName, String name) throws SAXException {
			if ("cjoe".equals(localName) && entry != null) {
				objectList.add(entry);
				entry = null;
			}
		}
	}
}
