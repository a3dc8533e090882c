/*
 * Holds an ordered hyperlink list for a single owner, which is a template unit, template metric,
 * links definition or RW object, plus a default link and an open-in-new-window flag. Links are
 * made by the owner's newHyperLink, either through add or while parsing "hls" XML, where each "hl"
 * element goes to that link's handle. Edits report to the owner through reportChange, and
 * saveXMLState writes the hls/hl form back. generateResolvedPropertyValue and ResolvedLinksParser
 * deal with a resolved form and cast the links to RW definition or data link classes.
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

	private static final String CLASSNAME = "com.ralrerix.web.objects.WebHyperLinksImpl";

	/**
	 * Stays null until a link is added or parsed, or saveXMLState runs; every reader treats null
	 * as an empty list.
	 */
	private ArrayList<WebHyperLink> links = null;

	/**
	 * Set by the unit and metric constructors only; getFactory checks it first and getTuImpl
	 * returns it.
	 */
	private WebTemplateUnitImpl tu;

	private WebTemplateMetricImpl tm;

	private boolean openInNewWindow;

	private WebHyperLink defaultLink;

	private AbstractRWLinksDefImpl td;
	
	private RWObjectImpl rwObject;

	private WebHyperLinkContainer hyperlinkContainer;

	WebHyperLinksImpl(WebTemplateUnitImpl tuParent) {
		this.tu = tuParent;
		hyperlinkContainer = this.tu;
	}

	WebHyperLinksImpl(WebTemplateMetricImpl tmParent) {
		this.tm = tmParent;
		hyperlinkContainer = this.tm;
		// The metric owner also sets tu to its template's unit, so getFactory works, while
		// reportChange still notifies the metric rather than the unit.
		this.tu = (WebTemplateUnitImpl) this.tm.getOwnerTemplate().getTemplateMetrics().getTemplateUnit();
	}
	
	WebHyperLinksImpl(AbstractRWLinksDefImpl tdParent)
	{
		this.td = tdParent;
		hyperlinkContainer = this.td;
	}
	
	WebHyperLinksImpl(RWObjectImpl rwObject)
	{
		this.rwObject = rwObject;
		hyperlinkContainer = this.rwObject;
	}

	public Iterator elements() {
		if (this.links == null) {
			// Avoids creating the list just to iterate; the shared empty list yields an iterator
			// with no elements.
			List l = Collections.EMPTY_LIST;
			return l.iterator();
		}
		return this.links.iterator();
	}

	public boolean getOpenInNewWindow() {
		return this.openInNewWindow;
	}

	public void setOpenInNewWindow(boolean b) {
		// Only an actual change of the flag notifies the owner.
		if (openInNewWindow != b) {
			this.openInNewWindow = b;
			reportChange();
		}
	}

	/**
	 * Called by links from their setDefault; it reports no change itself because the link's own
	 * onChange does.
	 */
	void setDefaultLink( WebHyperLink link )
	{
		this.defaultLink = link;
	}
	
	// ------------------------------------------------
	// -------- External interface ----
	// ------------------------------------------------
	public int size() {
		if (this.links == null) {
			return 0;
		}
		return this.links.size();
	}

	public WebHyperLink get(int i) {
		if (this.links == null) {
			return null;
		}
		// With a list present, an out-of-range index throws from ArrayList instead of returning
		// null.
		return links.get(i);
	}

	public WebHyperLink getDefault() {
		return defaultLink;
	}

	public WebHyperLink add() throws WebObjectsException {
		WebHyperLink hyperLink = null;

		WebHyperLinkContainer hyperlinkcontainer = getWebHyperLinkContainer();
		try
		{
			// The owner builds the link, so its type depends on the container; a link created
			// already marked default replaces the current default.
			hyperLink = hyperlinkcontainer.newHyperLink();
            if ( this.links == null) 
            {
                this.links = new ArrayList<WebHyperLink>();
            }
			links.add( hyperLink );

			// set the default object hyperlink setting here
			if ( hyperLink.isDefault() ) {
				setDefaultLink( hyperLink );
			}
			reportChange();
		}
		catch (WebObjectsException e)
		{
			Log.logger.logp( Level.SEVERE, CLASSNAME, "add", "EXCEPTION", e);
			// If newHyperLink throws, nothing is added and no change is reported before the
			// exception is logged and rethrown.
			throw e;
		}

		return hyperLink;
	} // add()

	WebHyperLinkContainer getWebHyperLinkContainer()
	{
		return hyperlinkContainer;
	}
	
	public WebHyperLink remove(int i) {

		if (this.links == null) {
			return null;
		}
		WebHyperLink hyperLink = this.links.remove(i);
		// Compared by identity; removing the default link clears it so getDefault never returns a
		// link no longer in the list.
		if ( hyperLink == defaultLink ) {
			defaultLink = null;
		}
		reportChange();
		return hyperLink;
	}

	public void clear() {
		if (this.links != null) {
			this.links.clear();
		}
		// The default is cleared and a change reported even when there was no list to empty.
		this.defaultLink = null;
		reportChange();
	}

	// ------------------------------------------------
	// -------- Internal interface ----
	// ------------------------------------------------
	WebTemplateUnitImpl getTuImpl() {
		return this.tu;
	}

	void handleHyperLinks(final SAXSupport parser, final AttributesXt attribs) throws SAXException {
		// The flag is read before the child handler is installed, which then receives each "hl"
		// inside this "hls".
		this.openInNewWindow = attribs.getBoolValue("onw");
		// the handler takes over the child elements of "hls"
		new WebHyperLinksHandler(parser);
	}

	public void handleStandalone( final String hysXml ) throws SAXException
	{
		AbstractHandler linksch = new LinksParser();
        // LinksParser reacts only to "hls" at depth 1 and hands it to handleHyperLinks.
        SAXSupport.getInstance().parse( hysXml, linksch );
	}

	void handleResolvedHyperLinks(final String hysXml) throws SAXException {

		AbstractHandler parser = new ResolvedLinksParser();        
        // The resolved XML is read as hls, then hl with an index attribute, es and e at depths 1
        // to 4.
        SAXSupport.getInstance().parse( hysXml, parser );

	} // handleResolvedHyperLinks()

	public int indexOf(WebHyperLink hyperlink) {
		if (this.links == null) {
			return -1;
		}
		return this.links.indexOf(hyperlink);
	}

	public void saveXMLState(final WebXMLBuilder xml) {
		// <hls onw="true" >
		xml.addChild("hls");
		xml.addBoolAttribute("onw", this.openInNewWindow);

		// individual links
		if (this.links == null) {
			// Saving creates the empty list, so afterwards links is never null.
			this.links = new ArrayList<WebHyperLink>();
		}

		List links = this.links;
		int lslen = links.size();
		// Each link must be a WebHyperLinkBase, which writes its own "hl" element in list order.
		for (int i = 0; i < lslen; i++) {
			((WebHyperLinkBase) this.links.get(i)).saveXMLState(xml);
		}

		xml.closeElement(); // </hls>
	}


	WebObjectsFactory getFactory() {
		if (this.tu != null) {
			return this.tu.getFactory();
		} // if
	    if (this.td != null)
	    {
	    	return this.td.getFactory();
	    }
	    
	    // Reached only when neither tu nor td is set, so the owner is taken to be an RW object.
	    return rwObject.getDefImpl().getFactory();
	}

	String generateResolvedPropertyValue() {
		WebXMLBuilder xml = new WebXMLBuilder();

		int hlsize = 0;
		if (this.links != null) {
			hlsize = this.links.size();
		}
        // Each link must be an RWDefHyperLinkImpl, which appends its resolved form to the shared
        // builder.
        for (int i = 0; i < hlsize; i++) 
        {
				((RWDefHyperLinkImpl) this.links.get(i)).buildResolvedXML(xml);
        }

		String outstr = xml.getBuffer().toString();
		// If no link writes anything, the empty string is returned rather than an empty "hls"
		// wrapper.
		if (StringUtils.isNotEmpty(outstr)) {
			outstr = "<hls>" + outstr + "</hls>";
		}

		return outstr;
	}

	// ------------------------------------------------
	// -------- Private methods -------
	// ------------------------------------------------

	void onChange() {
		reportChange();
	}

	/**
	 * The metric wins over the unit, and the unit over the definition; an RW-object owner receives
	 * no notification.
	 */
	private void reportChange() {
		if (this.tm != null) {
			this.tm.onHyperLinksChange();
		} else if (this.tu != null) {
			this.tu.onHyperLinksChange();
		} else if (this.td != null) {
			this.td.onHyperLinksChange();
		}
	}

	// ------------------------------------------------
	// -------- Schema Handlers ----------
	// ------------------------------------------------
	private class WebHyperLinksHandler extends AbstractHandler {

		private static final String innerCLASSNAME = "com.ralrerix.web.objects.WebHyperLinksImpl$WebHyperLinksHandler";

		WebHyperLinksHandler(SAXSupport parser) {
			super(parser);
		}

		protected void doStartElement(String uri, String localName, String qName, AttributesXt attribs) throws SAXException {

			if ("hl".equals(localName)) {
				WebHyperLinkBase hyperLink = null;

				try {
					// A null link skips the element, and a WebObjectsException is logged, so
					// parsing carries on with the next "hl".
					hyperLink =  (WebHyperLinkBase) getWebHyperLinkContainer().newHyperLink();					
					if (hyperLink != null) {
						// handle reads the attributes and installs the link's own handler for its
						// children before the link joins the list.
						hyperLink.handle( parser, attribs );
						if (links == null) {
							links = new ArrayList<WebHyperLink>();
						}
						links.add(hyperLink);
						// set the default object hyperlink setting here
						if (hyperLink.isDefault()) {
							// Assigned directly; when several "hl" elements set idf, the last one
							// parsed becomes the default.
							defaultLink = hyperLink;
						}
					}
				} catch (WebObjectsException e) {
					Log.logger.logp(Level.SEVERE, innerCLASSNAME, "doStartElement", "EXCEPTION", e);
				}
			}
		}

		protected void doEndElement(String uri, String localName, String qName) throws SAXException {
		}
	}

	private class LinksParser extends AbstractHandler
	{
		protected void doStartElement( final String uri,
														 final String localName,
														 final String qName,
														 final AttributesXt attribs )
				throws Exception
		{
			// top-level
			if ( depth == 1 && "hls".equals( localName ))
                handleHyperLinks( parser, attribs );				
		}

		protected void doEndElement( final String uri,
																		final String localName,
																		final String qName )
				throws Exception
		{
		}
	}

	private class ResolvedLinksParser extends AbstractHandler {

		/**
		 * Holds the link of the latest "hl" so the following "es" and "e" children attach their
		 * resolved elements to it.
		 */
		RWDataHyperLinkImpl localHyperlink;

		protected void doStartElement(final String uri, final String localName, final String qName, final AttributesXt attribs) throws Exception {

			// handle "hl"
			if (depth == 2 && "hl".equals(localName)) {
				// The index attribute gives the link's position in this list; Integer.parseInt
				// throws NumberFormatException when it is missing or not numeric.
				String index = attribs.getValue("index");

				localHyperlink = (RWDataHyperLinkImpl) WebHyperLinksImpl.this.get(Integer.parseInt(index));
				// The URL is replaced only for link types 0 and 2, and setURL reports the change
				// to the owner.
				if (localHyperlink.getLinkType() == 0 || localHyperlink.getLinkType() == 2) {
					localHyperlink.setURL(attribs.getValue("url"));
				}
			}

			// direct child
			// handle "es" tag
			if (depth == 3 && "es".equals(localName)) {
				// start the list of resolved elements
				localHyperlink.resolvedElements = new ArrayList<RWDataHyperLinkImpl.ResolvedElement>();
			}

			// explicit child
			// handle "e" tag
			if (depth == 4 && "e".equals(localName)) {
				// A missing disp_n becomes an empty display name, while the id is kept exactly as
				// given.
				RWDataHyperLinkImpl.ResolvedElement re = new RWDataHyperLinkImpl.ResolvedElement(attribs.getValue("id"), attribs.getStrValue("disp_n", ""));
				localHyperlink.resolvedElements.add(re);
			}
		}

		protected void doEndElement(final String uri, final String localName, final String qName) throws Exception {
		}
	}
}
