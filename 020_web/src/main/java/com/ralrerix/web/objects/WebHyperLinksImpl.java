/*
 * Keeps an ordered list of hyperlinks for one owner and tracks which link is the default; the
 * owner is a template unit, a template metric, a links definition or an RW object. The list is
 * created only when first needed. New links come from the owner, acting as hyperlink container,
 * either through add or while parsing hls XML, where WebHyperLinksHandler builds one link per hl
 * element. add, remove, clear and setOpenInNewWindow notify the owner through reportChange.
 * saveXMLState writes the list back as hls XML, and a second XML form copies resolved URLs and
 * elements into existing links by index.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.xml.sax.SAXException;

class WebHyperLinksImpl implements WebHyperLinks {

	private static final String CLASSNAME = WebHyperLinksImpl.class.getName();

	/**
	 * Stays null until the first link is added, parsed or saved; each reader checks for null
	 * first, so size gives 0, indexOf gives -1, and get and remove return null.
	 */
	private ArrayList<WebHyperLink> links = null;
	/**
	 * Each constructor sets exactly one of tu, tm, td or rwObject, except the metric constructor,
	 * which sets tu as well.
	 */
	private WebTemplateUnitImpl tu;
	private WebTemplateMetricImpl tm;
	private boolean openInNewWindow;
	private WebHyperLink defaultLink;
	private AbstractRWLinksDefImpl td;
	private RWObjectImpl rwObject;
	/**
	 * The owner seen through its container interface; it creates each new link, both in add and
	 * during parsing.
	 */
	private WebHyperLinkContainer hyperlinkContainer;

	WebHyperLinksImpl(WebTemplateUnitImpl owner) {
		tu = owner;
		hyperlinkContainer = tu;
	}

	WebHyperLinksImpl(WebTemplateMetricImpl owner) {
		tm = owner;
		hyperlinkContainer = tm;
		// Taken from the metric's owning template so that getTuImpl and getFactory, which check
		// tu, also work for lists owned by a metric.
		tu = (WebTemplateUnitImpl) tm.getOwnerTemplate().getTemplateMetrics().getTemplateUnit();
	}

	WebHyperLinksImpl(AbstractRWLinksDefImpl owner) {
		this.td = owner;
		hyperlinkContainer = td;
	}

	WebHyperLinksImpl(RWObjectImpl obj) {
		rwObject = obj;
		hyperlinkContainer = rwObject;
	}

	/**
	 * Returns an iterator over the elements in this container.
	 * 
	 * @return An Iterator over the elements.
	 */
	public Iterator elements() {
		// Returns the live list's iterator, so adding or removing links while iterating makes it
		// throw ConcurrentModificationException.
		if (links == null) {
			return Collections.EMPTY_LIST.iterator();
		}
		return links.iterator();
	}

	/**
	 * @return Returns the openInNewWindow property of this hyperlink collection.
	 */
	public boolean getOpenInNewWindow() {
		return openInNewWindow;
	}

	/**
	 * @param openInNewWindow The openInNewWindow flag to set.
	 */
	public void setOpenInNewWindow(boolean openInNewWindow) {
		// Reports only on a real change, so setting the same value twice notifies the owner once.
		if (this.openInNewWindow != openInNewWindow) {
			this.openInNewWindow = openInNewWindow;
			reportChange();
		}
	}

	/**
	 * Changes the pointer without reporting; WebHyperLinkBase.setDefault reports on its own
	 * through onChange.
	 */
	void setDefaultLink(WebHyperLink link) {
		defaultLink = link;
	}

	/**
	 * @return The number of hyperlinks currently contained.
	 */
	public int size() {
		if (links == null) {
			return 0;
		}
		return links.size();
	}

	/**
	 * Returns the hyperlink at a given index.
	 * 
	 * @param index The index of the hyperlink to get. Should be within the range
	 *        of [0, size()).
	 * @return The hyperlink object at the requested index.
	 */
	public WebHyperLink get(int index) {
		if (links == null) {
			return null;
		}
		// An index outside [0, size()) makes ArrayList throw IndexOutOfBoundsException; only a
		// list that was never filled returns null.
		return (WebHyperLink) links.get(index);
	}

	/**
	 * Returns the default hyperlink if it exists.
	 * 
	 * @return The default hyperlink or null if it does not exist.
	 */
	public WebHyperLink getDefault() {
		return defaultLink;
	}

	/**
	 * Adds a new hyperlink to this container.
	 * 
	 * @return The hyperlink that was added.
	 * @throws WebObjectsException if an unrecoverable error occurs.
	 */
	public WebHyperLink add() throws WebObjectsException {
		WebHyperLinkContainer hlContainer = getWebHyperLinkContainer();
		try {
			// If the owner throws here, the list and the default stay unchanged, and the exception
			// is logged and then rethrown.
			WebHyperLink hl = hlContainer.newHyperLink();

			if (links == null) {
				links = new ArrayList();
			}
			links.add(hl);

			// A link that is already flagged as default when created replaces the current default
			// pointer.
			if (hl.isDefault()) {
				setDefaultLink(hl);
			}

			reportChange();
			return hl;
		} catch (WebObjectsException exc) {
			Log.logger.logp(Level.SEVERE, CLASSNAME, "add", "EXCEPTION", exc);
			throw exc;
		}
	}

	WebHyperLinkContainer getWebHyperLinkContainer() {
		return hyperlinkContainer;
	}

	/**
	 * Removes the hyperlink at a given index.
	 * 
	 * @param index The index of the hyperlink to remove. Should be within the range
	 *        of [0, size()).
	 * @return The hyperlink that was removed.
	 */
	public WebHyperLink remove(int index) {
		if (links == null) {
			return null;
		}
		// ArrayList shifts later links down by one, so any index a caller holds for a later link
		// becomes stale.
		WebHyperLink hl = (WebHyperLink) links.remove(index);
		if (hl == defaultLink) {
			defaultLink = null;
		}
		reportChange();
		return hl;
	}

	/**
	 * Removes all hyperlinks from this container.
	 */
	public void clear() {
		// Reports a change even when the list was already empty.
		if (links != null) {
			links.clear();
		}
		defaultLink = null;
		reportChange();
	}

	WebTemplateUnitImpl getTuImpl() {
		return tu;
	}

	void handleHyperLinks(SAXSupport parser, AttributesXt attrs) throws SAXException {
		// The flag is set directly, without reportChange, and the handler created next receives
		// the hl children, appending them to any links already held.
		openInNewWindow = attrs.getBoolValue("onw");
		new WebHyperLinksHandler(parser);
	}

	public void handleStandalone(String message) throws SAXException {
		// LinksParser passes a root-level hls element to handleHyperLinks.
		SAXSupport.getInstance().parse(message, new LinksParser());
	}

	void handleResolvedHyperLinks(String xml) throws SAXException {
		// The XML has an hls root holding hl elements, each with index and url attributes and an
		// es list of e elements; an hl with index 1 updates the second link already in the list.
		SAXSupport.getInstance().parse(xml, new ResolvedLinksParser());
	}

	public int indexOf(WebHyperLink link) {
		if (links == null) {
			return -1;
		}
		return links.indexOf(link);
	}

	public void saveXMLState(WebXMLBuilder builder) {
		builder.addChild("hls");
		builder.addBoolAttribute("onw", openInNewWindow);
		// Creates an empty list as a side effect, so links is non-null after any save; each link
		// writes its own hl child inside hls.
		if (links == null) {
			links = new ArrayList();
		}
		List list = links;
		for (int i = 0, len = list.size(); i < len; i++) {
			((WebHyperLinkBase) list.get(i)).saveXMLState(builder);
		}
		builder.closeElement();
	}

	WebObjectsFactory getFactory() {
		// Checking tu first also covers metric owners, since their constructor sets tu; an RW
		// object owner gets its factory through its definition.
		if (tu != null) {
			return tu.getFactory();
		} else if (td != null) {
			return td.getFactory();
		} else {
			return rwObject.getDefImpl().getFactory();
		}
	}

	String generateResolvedPropertyValue() {
		WebXMLBuilder xmlBuilder = new WebXMLBuilder();

		// Each link must be an RWDefHyperLinkImpl, and each appends its resolved XML to the one
		// shared builder.
		int len = links == null ? 0 : links.size();
		for (int i = 0; i < len; i++) {
			RWDefHyperLinkImpl hl = (RWDefHyperLinkImpl) links.get(i);
			hl.buildResolvedXML(xmlBuilder);
		}

		String result = xmlBuilder.getBuffer().toString();
		// The hls wrapper is added only when some link wrote output; otherwise the builder's bare
		// result is returned.
		if (StringUtils.isNotEmpty(result)) {
			result = "<hls>" + result + "</hls>";
		}
		return result;
	}

	void onChange() {
		reportChange();
	}

	private void reportChange() {
		// tm is checked before tu because a metric owner has both set; an RW object owner matches
		// no branch and gets no notice.
		if (tm != null) {
			tm.onHyperLinksChange();
		} else if (tu != null) {
			tu.onHyperLinksChange();
		} else if (td != null) {
			td.onHyperLinksChange();
		}
	}

	/**
	 * Handles the children of an hls element: for each hl it asks the owner for a new link, lets
	 * that link read its own attributes and children, appends it, and makes it the default if it
	 * is flagged. A null link is skipped, and a WebObjectsException is logged and that element
	 * skipped.
	 */
	private class WebHyperLinksHandler extends AbstractHandler {

		private static final String innerCLASSNAME = "com.ralrerix.web.objects.WebHyperLinksImpl$WebHyperLinksHandler";

		WebHyperLinksHandler(SAXSupport parser) {
			super(parser);
		}

		protected void doStartElement(String nsURI, String localName, String qName, AttributesXt attrs)
				throws SAXException {
			if ("hl".equals(localName)) {
				try {
					WebHyperLinkBase link = (WebHyperLinkBase) getWebHyperLinkContainer().newHyperLink();

					if (link != null) {
						link.handle(parser, attrs);

						if (links == null) {
							links = new ArrayList();
						}
						links.add(link);

						if (link.isDefault()) {
							defaultLink = link;
						}
					}
				} catch (WebObjectsException exc) {
					Log.logger.logp(Level.SEVERE, innerCLASSNAME, "doStartElement", "EXCEPTION", exc);
				}
			}
		}

		protected void doEndElement(String nsURI, String localName, String qName) throws SAXException {
		}
	}

	private class LinksParser extends AbstractHandler {

		protected void doStartElement(String nsURI, String localName, String qName, AttributesXt attrs) throws Exception {
			// Only a root-level hls element starts link parsing; hls elements found deeper are
			// ignored.
			if (depth == 1 && "hls".equals(localName)) {
				WebHyperLinksImpl.this.handleHyperLinks(parser, attrs);
			}
		}

		protected void doEndElement(String nsURI, String localName, String qName) throws Exception {
		}
	}

	private class ResolvedLinksParser extends AbstractHandler {

		/**
		 * Holds the link chosen by the latest hl element; the es and e elements that follow fill
		 * its resolved elements.
		 */
		RWDataHyperLinkImpl localHyperlink;

		protected void doStartElement(String nsURI, String localName, String qName, AttributesXt attrs) throws Exception {
			if (depth == 2 && "hl".equals(localName)) {
				// setURL goes through onChange, so each URL updated here reports a change to the
				// owner.
				localHyperlink = (RWDataHyperLinkImpl) WebHyperLinksImpl.this.get(Integer.parseInt(attrs.getValue("index")));
				if (localHyperlink.getLinkType() == 0
						|| localHyperlink.getLinkType() == 2) {
					localHyperlink.setURL(attrs.getValue("url"));
				}
			}

			if (depth == 3 && "es".equals(localName)) {
				// A new list replaces any resolved elements the link already had.
				localHyperlink.resolvedElements = new ArrayList();
			}

			if (depth == 4 && "e".equals(localName)) {
				// A missing disp_n attribute gives an empty display name.
				RWDataHyperLinkImpl.ResolvedElement resolvedElement = new RWDataHyperLinkImpl.ResolvedElement(attrs.getValue("id"),
								attrs.getStrValue("disp_n", ""));
				localHyperlink.resolvedElements.add(resolvedElement);
			}
		}

		protected void doEndElement(String nsURI, String localName, String qName) throws Exception {
		}
	}
}
