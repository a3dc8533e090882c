/*
 * Keeps the ordered list of hyperlinks attached to a field definition and keeps it in step with
 * the field's format properties in group "FormattingNavigation". init fills the list from the
 * "Hyperlinks" XML property through LinksParser, or else builds one default link from the single
 * "Hyperlink" property. generatePropertyValue writes the list back as "Hyperlinks" and
 * "ResolvedHyperlinks" XML, but only when a link changed or the single-link properties had to be
 * synchronized. getResolvedLinks wraps each link with resolved element IDs, keyed by the link's
 * position, which ResolvedLinksParser reads from a separate XML string.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.web.objects.rw.RWHyperlink;
import com.ralrerix.web.objects.rw.RWHyperlinks;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xml.sax.SAXException;

public class RWHyperlinksImpl implements RWHyperlinks {
	/**
	 * Holds RWHyperlinkImpl instances and is null until getLinks first runs;
	 * generatePropertyValue, setDefault and getDefaultLink read the field directly, so they do
	 * nothing while it is null.
	 */
	ArrayList links;
	/**
	 * Maps a link's position, as a decimal string, to its resolved element IDs; once filled it is
	 * reused by later getResolvedLinks calls.
	 */
	HashList resolvedLinksList;
	RWFieldDefImpl field;
	/**
	 * Set only by remove, because a removed link can no longer report its own change through
	 * isModified; isAnyLinkModified checks this flag first.
	 */
	private boolean modified = false;
	private final static String CLASSNAME =
		"com.ralrerix.web.objects.RWHyperlinksImpl";

	RWHyperlinksImpl(RWFieldDefImpl fieldDefImpl) {
		field = fieldDefImpl;
	}

	public int size() {
		return getLinks().size();
	}

	public Iterator elements() {
		return getLinks().iterator();
	}

	public RWHyperlink get(int pos) {
		return (RWHyperlink) getLinks().get(pos);
	}

	/**
	 * The new link is bound to the same field and to this collection; modified is left as is, so a
	 * rewrite depends on the link's own isModified or on the single-link sync.
	 */
	public RWHyperlink add() {
		RWHyperlinkImpl link = new RWHyperlinkImpl(field, this);
		getLinks().add(link);
		return link;
	}

	public RWHyperlink remove(int pos) {
		RWHyperlink rval = (RWHyperlink) getLinks().remove(pos);
		modified = true;
		return rval;
	}

	/**
	 * Leaves modified and resolvedLinksList untouched.
	 */
	public void clear() {
		getLinks().clear();
	}

	/**
	 * Lazy creation lets every public method work on an empty list without a null check.
	 */
	private List getLinks() {
		if (links == null) {
			links = new ArrayList();
		}
		return links;
	}

	/**
	 * Returns null when there are no links; otherwise returns an array in the same order as the
	 * links. The XML is parsed only while the cache is empty and the string is non-empty, so a
	 * later call with different XML gets the results of the first parse.
	 */
	public RWHyperlink[] getResolvedLinks(String resolvedLinks)
		throws WebObjectsException {
		RWHyperlink[] ret = null;
		resolvedLinksList = getResolvedLinksList();
		// getResolvedLinksList returns null only when there are no links and nothing was cached.
		if (getLinks().size() > 0 && resolvedLinksList != null) {
			if (resolvedLinksList.size() == 0 && !StringUtils.isEmpty(resolvedLinks)) {
				try {
					SAXSupport.getInstance().parse(resolvedLinks, new ResolvedLinksParser());
				}
				catch (SAXException e) {
					Log.logger.logp(
						Level.SEVERE,
						"com.ralrerix.web.objects.RWHyperlinksImpl",
						"getResolvedLinks",
						"EXCEPTION",
						e);
					throw new WebObjectsException(e);
				}
			}
			List list = getLinks();
			ret = new RWHyperlink[list.size()];
			// For i = 1 the lookup key is "1", which matches the "index" attribute stored by
			// ResolvedLinksParser; links with no entry keep no resolved IDs.
			for (int i = 0; i < list.size(); i++) {
				RWResolvedHyperLinkImpl link =
					new RWResolvedHyperLinkImpl((RWHyperlinkImpl) list.get(i), field);
				if (resolvedLinksList.containsKey(String.valueOf(i))) {
					link.setResolvedAttribueIDs((String) resolvedLinksList.get(String.valueOf(i)));
				}
				ret[i] = link;
			}
		}
		return ret;
	}

	private HashList getResolvedLinksList() {
		// The initial capacity is the current link count.
		if (resolvedLinksList == null && getLinks().size() > 0) {
			resolvedLinksList = new HashList(getLinks().size());
		}
		return resolvedLinksList;
	}

	public void handleStandalone(String xml) throws SAXException {
		SAXSupport.getInstance().parse(xml, new LinksParser());
	}

	/**
	 * Reacts only to "Hyperlink" elements at depth 2, the direct children of the root; each new
	 * link reads its own subtree through handleEmbedded on the same parser and is then appended in
	 * document order.
	 */
	private class LinksParser extends AbstractHandler {
		RWHyperlinkImpl currentHyperlink;

		protected void doStartElement(
			String namespaceURI,
			String lname,
			String qname,
			AttributesXt attrs)
			throws Exception {
			if (depth == 2 && "Hyperlink".equals(lname)) {
				currentHyperlink = new RWHyperlinkImpl(field, RWHyperlinksImpl.this);
				currentHyperlink.handleEmbedded(
					parser,
					namespaceURI,
					lname,
					qname,
					attrs);
				getLinks().add(currentHyperlink);
			}
		}

		protected void doEndElement(String namespaceURI, String lname, String qname)
			throws Exception {
		}

	}
	private class ResolvedLinksParser extends AbstractHandler {
		
		protected void doEndElement(String uri, String localName, String qName) throws Exception {
			
		}
		
		protected void doStartElement(
				String uri,
				String localName,
				String qName,
				AttributesXt atts)
				throws Exception {
			if (depth == 2 && "Hyperlink".equals(localName)) {
				// The "index" attribute is the key and the "elements" attribute is the value.
				getResolvedLinksList().add(atts.getStrValue("index"), atts.getStrValue("elements"));
			}
		}
		
	}
	/**
	 * A list with one link always makes that link the default. The non-short-circuit | makes
	 * synchronizeWithOldHyperlinkProperty run even when a link has changed, so the single-link
	 * properties stay current. The two XML strings are written only if the format has each
	 * property, and a WebObjectsException on either write is ignored.
	 */
	void generatePropertyValue(boolean persistDirty) {
		XMLBuilder hBuilder = new XMLBuilder();
		if (links != null) {
			if (links.size() == 1) {
				((RWHyperlink) links.get(0)).setDefault(true);
			}
			if (isAnyLinkModified() | synchronizeWithOldHyperlinkProperty()) {
				hBuilder.addChild("Hyperlinks");
				Iterator it = links.iterator();
				while (it.hasNext()) {
					RWHyperlinkImpl link = (RWHyperlinkImpl) it.next();
					link.appendPropertyValueForDelta(hBuilder, persistDirty);
				}
				hBuilder.closeElements("Hyperlinks", true);
				try {
					if (field.getFormatImpl().hasProperty("FormattingNavigation", "Hyperlinks")) {
						field.getFormatImpl().setValue("FormattingNavigation", "Hyperlinks",
						hBuilder.getBuffer().toString());
					}
				}
				catch (WebObjectsException e) {
					
				}
				hBuilder = new XMLBuilder();
				hBuilder.addChild("Hyperlinks");
				it = links.iterator();
				while (it.hasNext()) {
					RWHyperlinkImpl link = (RWHyperlinkImpl) it.next();
					// indexOf supplies the position that getResolvedLinks later uses as its lookup
					// key.
					link.appendResolvedPropertyValueForDelta(hBuilder,links.indexOf(link),persistDirty);
				}
				hBuilder.closeElements("Hyperlinks", true);
				try {
					if (field.getFormatImpl().hasProperty("FormattingNavigation", "ResolvedHyperlinks")) {
						field.getFormatImpl().setValue("FormattingNavigation", "ResolvedHyperlinks",
						hBuilder.getBuffer().toString());
					}
				}
				catch (WebObjectsException e) {
					
				}
			}
			
		}
	}

	/**
	 * @return whether the old Hyperlink property has been updated or not
	 */
	private boolean synchronizeWithOldHyperlinkProperty() {
		// If the single "Hyperlink" property is dirty, its value becomes the default link's URL
		// and true forces a full rewrite. Otherwise the default link's URL is copied into that
		// property, and "IsHyperlink" is set to "-1". Any exception ends the sync, and ret is
		// returned as set so far.
		boolean ret = false;
		RWHyperlinkImpl defaultLink = getDefaultLink();
		try {
			if (field.getFormatImpl().isPropertyDirty("FormattingNavigation", "Hyperlink")) {
				String linkStr = field.getFormatImpl().getValue("FormattingNavigation", "Hyperlink");
				if (linkStr != null && !linkStr.equals(defaultLink.getHyperlink()))
					defaultLink.setURL(linkStr);
				ret = true;
			} else if (field.getFormatImpl().hasProperty("FormattingNavigation", "Hyperlink")) {
				String linkStr = getDefaultLink().getHyperlink();
				if (StringUtils.isNotEmpty(linkStr)) {
					field.getFormatImpl().setValue("FormattingNavigation", "Hyperlink", linkStr);
					field.getFormatImpl().setValue("FormattingNavigation", "IsHyperlink", "-1");
				}
			}
			if (field.getFormatImpl().hasProperty("FormattingNavigation", "OpenInNewWindow")
				&& getDefaultLink() != null) {
				field.getFormatImpl().setValue("FormattingNavigation", "OpenInNewWindow",
		(defaultLink.openInNewWindow()) ? "1":"0");
			}

		} catch (Exception e) {

		}

		return ret;
	}

	/**
	 * Reads links directly; generatePropertyValue calls it only after checking that links is
	 * non-null.
	 */
	private boolean isAnyLinkModified() {
		boolean ret = modified;
		if (!modified) {
			Iterator it = links.iterator();
			while (it.hasNext()) {
				RWHyperlinkImpl link = (RWHyperlinkImpl) it.next();
				if (link.isModified()) {
					ret = true;
					break;
				}
			}
		}
		return ret;
	}

	/**
	 * Clears the default flag on every other link through setDefaultImpl; the given link's own
	 * flag is not changed here.
	 */
	void setDefault(RWHyperlinkImpl defaultLink) {
		if (links != null) {
			Iterator it = links.iterator();
			while (it.hasNext()) {
				RWHyperlinkImpl link = (RWHyperlinkImpl) it.next();
				if (link == defaultLink)
					continue;
				link.setDefaultImpl(false);
			}
		}
	}

	/**
	 * Returns the first link flagged as default, or null when none is flagged or the list was
	 * never created.
	 */
	RWHyperlinkImpl getDefaultLink() {
		RWHyperlinkImpl ret = null;
		if (links != null) {
			Iterator it = links.iterator();
			while (it.hasNext()) {
				RWHyperlinkImpl link = (RWHyperlinkImpl) it.next();
				if (link.isDefault()) {
					ret = link;
					break;
				}
			}
		}
		return ret;
	}

	/**
	 * Prefers the "Hyperlinks" XML. Without it, a non-empty single "Hyperlink" value becomes one
	 * default link, using the same string as both URL and display text.
	 */
	public void init() throws WebObjectsException {
		String linkStr = null;
		if (field.getFormatImpl().hasProperty("FormattingNavigation", "Hyperlinks")) {
			linkStr = field.getFormatImpl().getValue("FormattingNavigation", "Hyperlinks");
		}
		if (StringUtils.isNotEmpty(linkStr)) {
			try {
				handleStandalone(linkStr);
			} catch (SAXException e) {
				Log.logger.logp(
					Level.SEVERE,
					"com.ralrerix.web.objects.RWHyperlinksImpl",
					"init",
					"EXCEPTION",
					e);
				throw new WebObjectsException(e);
			}
		} else {
			linkStr = field.getFormatImpl().getValue("FormattingNavigation", "Hyperlink");
			if (StringUtils.isNotEmpty(linkStr)) {
				RWHyperlink linkImpl = add();
				linkImpl.setURL(linkStr);
				linkImpl.setDisplayText(linkStr);
				linkImpl.setDefault(true);
				String openInNewWindowValue = field.getFormatImpl().getValue("FormattingNavigation", "OpenInNewWindow");
				// An empty value or "0" gives false, and any other value gives true; for example
				// "1" gives true.
				linkImpl.setOpenInNewWindow((StringUtils.isEmpty(openInNewWindowValue) ? false : !"0".equals(openInNewWindowValue)));
			}
		}
	}

}
