package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Debug;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * The implementation of the WebHeaders interface for page headers. It exposes page header elements
 * as a collection which can be accessed using an index. The methods are to return
 * number of elements, getting a particular element, etc.
 *
 * @see com.ralrerix.web.objects.WebHeaders
 */
class WebPageHeadersImpl implements WebHeaders {
	//A list containing the page header elements.
	private List<WebHeader> headerElements;
	private WebHeaderImpl parent;
	private int _positionInContainer;
	WebReportGridFactory gridFactory;
	private GridPageHeaderElementsHandler handler;
	/**
	 * Index into the factory's page title cache used when headers are created. Each nested ph
	 * level is one more than its parent's, and an unset value is 0.
	 */
	private int titleCachePosition;

	// default package
	WebPageHeadersImpl(WebReportGridFactory gf) {
		gridFactory = gf;
		headerElements = new ArrayList();
	}
	
	//getters
	public int getPositionInContainer() {
		return _positionInContainer;
	}

        //setters
	void setPositionInContainer(int pos) {
		_positionInContainer = pos;
	}

    /**
     * Returns the number of elements.
     *
     * @return The number of header elements in this collection.
     */
	public int size(){
		return headerElements.size();
	}

    /**
     * Obtains an element based on the index provided.
     *
     * @param index A zero-based integer identifying the index of the element
     * to return.
     * @return A WebHeader object representing the header at the specified index.
     */
	public WebHeader get(int index){
		return (WebHeader)headerElements.get(index);
    }

    /**
     * Obtains a Collection containing all the header elements.
     *
     * @return An Enumeration containing all the header elements in this collection.
     */
	public Enumeration elements(){
        return Collections.enumeration(headerElements);
    }

    /**
     * Returns the status of size() call.
     *
     * @return True if the list contains no element, False otherwise.
     */
	public boolean isEmpty()
    {
        return headerElements.isEmpty();
    }

	public WebRow getGridRow() {
		return null;
    }

    /**
     * Returns the current header within this set of headers.
     *
     * @return The current header; if none is marked as current, the first header
     * is marked as current and returned; 'null' if the collection is empty.
     */
	//loop through the headers, testing each to see if it's marked as being
	//'current'; if at any time a header claims to be 'current' - return that
	//header element immediately
	//if no header claims to be 'current' - return the last header checked
	public WebHeader getCurrentElement(){
		WebHeaderImpl ph = null;
		// Scanning from the end means the highest-indexed header wins if several carry the current
		// flag. When none does, ph ends on index 0, and that header is flagged, so this getter
		// changes state.
		for (int i = headerElements.size() - 1; i>= 0; i--){
			ph = (WebHeaderImpl)headerElements.get(i);
			if (ph.isCurrentElement()){
				return ph;
			}
		}
		//no header found to be current - return the last header checked (or null if none)
		//and mark it as being the current header
		if (ph != null){
			ph.setIsCurrentElement(true);
		}
		return ph;
	}

	public int getCurrentElementIndex() {
		WebHeaderImpl ph = null;
		// This must scan in the same direction as getCurrentElement, so both pick the same header
		// when several are flagged current.
		for (int i = headerElements.size() - 1; i>= 0; i--){
			ph = (WebHeaderImpl)headerElements.get(i);
			if (ph.isCurrentElement()){
				return i;
			}
		}
		//no header found to be current - mark the last header checked (the first one)
		//as being the current header and return its index (or -1 if none)
		if (ph != null){
			ph.setIsCurrentElement(true);
			return 0;
		}
		return -1;
	}

	/**
	 * Add a header to the collection.
	 * @param wh a WebHeader object to be added to the collection.
	 */
	void add(WebHeaderImpl wh){
		// The header takes this collection's parent, not the collection itself, as its parent.
		// setParent must therefore run before headers are added, or they get a stale or null
		// parent.
		wh.setParent(getParent());
		// The position is the index before insertion: the third header added gets 2. It stays
		// equal to the list index only because nothing here removes or reorders headers.
		int lastIndex = headerElements.size();
		headerElements.add(wh);
		wh.setPositionInContainer(lastIndex);
	}

	/**
	 * Obtain the first header from the collection.
	 *
	 * @return The first WebHeader element in the collection, 'null' if none.
	 */
	WebHeaderImpl getFirst(){
        if (!headerElements.isEmpty())
            return (WebHeaderImpl)headerElements.get(0);
        else
            return null;
	}
	
	/**
	 * Obtain the last header from the collection.
	 *
	 * @return The last WebHeader element in the collection, 'null' if none.
	 */
	WebHeaderImpl getLast(){
        if (!headerElements.isEmpty())
            return (WebHeaderImpl)headerElements.get(headerElements.size()-1);
        else
            return null;
	}

	void setParent(WebHeader p) {
		parent = (WebHeaderImpl)p;
	}

	WebHeaderImpl getParent() {
		return parent;
	}

	void setTitleCachePosition(int cp) {
		titleCachePosition = cp;
	}

	int getTitleCachePosition() {
		return titleCachePosition;
	}


	/**
	 * The handler is built once per collection and then reused, so its buffer, flags and current
	 * header persist across activations.
	 */
	private void activateHandler(SAXSupport parser) {
		if (handler == null)
			handler = new GridPageHeaderElementsHandler(parser);
		else
			parser.pushContentHandler(handler);
	}

	/**
	 * The start tag that led here has already been read, so it is passed to the handler directly
	 * rather than waiting for the parser to deliver it.
	 */
	void doStart(SAXSupport parser, String name,
					 AttributesXt attrs) throws Exception {
		activateHandler(parser);
		handler.doStartElement(null, name, null, attrs);
	}

	/**
	 * This returns the live list, not a copy, so callers' changes affect this collection.
	 */
	List getHeaderElements(){
        return headerElements;
	}

	/**
	 * Handler is for grid page header elements.
	 * These are grid page headers i.e. row and column headers
	 *
	 */
	private class GridPageHeaderElementsHandler extends AbstractHandler {
		StringBuffer buffer;
		/// indicate whether we should pick up characters from the xml stream
		boolean parseChars = false;
		PageHeaderState pstate;
		// a flag indicating whether we should trim or not the object name string
		boolean blnTrimCellPref = false;

		public GridPageHeaderElementsHandler(SAXSupport parser) {
			super(parser);
			pstate = new PageHeaderState();
			buffer = new StringBuffer();
			// The trim preference is read once, when the handler is built, and applies to every
			// display name it parses.
			blnTrimCellPref = ((WebIServerSessionImpl) gridFactory
					.getWebObjectsFactory().getIServerSession()).getTrimReportCellPreference();
		}

		protected void doStartElement(String ns, String lname, String qname,
                                          AttributesXt attrs) throws Exception {
			if (Debug.webReport.isLoggable(Level.INFO))
				Debug.webReport.log(Level.INFO, "*** page.elements.start " + lname + " " + (depth));
			// Depth 1 holds header and title elements; depth 2 holds children of the most recent
			// header.
			switch (depth) {
			case 1:
				if (lname.equals("h")) {
					WebHeaderImpl h = pstate.createPageHeader(lname, attrs);
					add(h);
				}
				else if (lname.equals("t")) { // page titles
					WebGridTitlesImpl gt = (WebGridTitlesImpl) gridFactory.getWebReportGrid().getPageTitles();
					// don't need to process the pagetitles when they come from the layout
					if (gt.isTitleByLayout())
						return;

					gt.doStart(parser, lname, attrs);
				}
				break;
			case 2:
				// This is the header from the most recent h element, so depth-2 children attach to
				// the header they follow.
				WebHeaderImpl he = pstate.getHeader();
				if (lname.equals("fv")) {
					he.setSemantics(attrs.getIntValue("sm"));
					he.setCssClassInternal(attrs.getStrValue("class", null));
					// Characters are collected only inside fv bodies; collection is switched off
					// again when fv ends.
					parseChars = true;
					break;
				} else if (lname.equals("ph")) {
					// A nested ph becomes the children of the current header and reads the title
					// cache one entry deeper. Its parent must be set before doStart, because add
					// copies it into each child header.
					WebPageHeadersImpl ph = gridFactory.createPageHeaderElements();
					ph.setParent(he);
					ph.setTitleCachePosition(getTitleCachePosition()+1);
					he.setChildren(ph);
					ph.doStart(parser, lname, attrs);
				}
				break;
			default:
				break;
			}
		}

        /*
          The body text may arrive split up into several chunks, so it is collected
          in a buffer and only used when the enclosing element ends.
        */
		public void characters(char[] chars, int start, int length) {
			if (parseChars)
				buffer.append(chars, start, length);
		}

		protected void doEndElement(String ns, String lname, String qname) {
			if (Debug.webReport.isLoggable(Level.INFO))
				Debug.webReport.log(Level.INFO, "*** page.elements.end " + lname + " " + (depth));
			switch (depth) {
			case 0:
				// First and last flags are set only once every header has been added; a single
				// header is marked as both.
				if (lname.equals("ph"))	{
					if (!getHeaderElements().isEmpty())	{
						WebHeaderImpl first = getFirst();
						WebHeaderImpl last = getLast();
						first.setIsFirst();
						last.setIsLast();
					}
				}
				break;
			case 2:
				if (lname.equals("fv")) {
					try {
                        // The buffer is cleared after each fv so the names of consecutive headers
                        // do not run together.
                        pstate.getHeader().setDisplayName(blnTrimCellPref ? WebUtils.trimDisplayName(buffer.toString()) : buffer.toString());
						buffer.setLength(0);
						parseChars = false;
					} catch (NullPointerException ex) {
						// A failure here is logged and parsing continues rather than aborting the
						// whole grid.
						Log.logger.logp(Level.WARNING, "GridPageHeaderElementsHandler",
								"doEndElement", ex.getMessage());
					}
				}
				break;
			default:
				break;
			}
		}

			/**
			 * This class provides states for page element parsing.
			 */
			private class PageHeaderState {
				private WebHeaderImpl he;
				private static final String CLASSNAME = "com.ralrerix.web.objects.WebPageHeadersImpl$GridPageHeaderElementsHandler$PageHeaderState";

				public PageHeaderState() {
				}

				public WebHeaderImpl createPageHeader(String lname, Attributes attrs)
						throws SAXException {
					// The checked exception is wrapped so it can travel through the SAX parse as a
					// SAXException.
					try {
						he = gridFactory.createPageHeaderElement(lname, attrs,
								getTitleInfo());
					} catch (WebObjectsException ex) {
						throw new SAXException(ex);
					}
					// metric header
					if (he.getHeaderType() == 4) {
						((WebGridPageHeadersImpl) gridFactory.getWebReportGrid().getPageHeaders())
								.setMetricPageHeaders(WebPageHeadersImpl.this);
					}
			
					// Only ui, cet and mix have explicit defaults (0, 0 and 1); the others use the
					// two-argument getIntAttribute.
					he.setUnitIndex(SAXSupport.getIntAttribute(lname,attrs, "ui", 0));
					he.setDepth(SAXSupport.getIntAttribute(lname,attrs, "dpt"));
					he.setOrdinal(SAXSupport.getIntAttribute(lname,attrs, "o"));
					he.setRowSpan(SAXSupport.getIntAttribute(lname,attrs, "rs"));
					he.setColSpan(SAXSupport.getIntAttribute(lname,attrs, "csp"));
					he.setIsDerivedElement(SAXSupport.getBoolAttribute(attrs, "idet", false));
					// cet=1 sets the flag that getCurrentElement and getCurrentElementIndex look
					// for; other values leave the header unchanged.
					if ( SAXSupport.getIntAttribute(lname,attrs, "cet", 0) == 1 ) {
						he.setIsCurrentElement(true);
					}
					he.setMix(SAXSupport.getIntAttribute(lname,attrs, "mix", 1));
					//Save the mix and metric mapping
					if(he.getHeaderType() == 4) {
						try {
							// The raw mix string is stored, not the parsed int. A failure only
							// loses the drill-path mapping and is logged.
							gridFactory.getWebReportGrid().saveMetricIndexMapping(SAXSupport.getStrAttribute(lname,attrs, "mix"), ((WebMetricHeader) he).getWebMetric());
						}
						catch(Exception e) {
							Log.logger.logp(Level.WARNING, CLASSNAME, "createPageHeader", "Could not store metric index mapping for drill paths", e);
						}
					}
					// The container is the enclosing collection, hence the qualified this.
					he.setContainer(WebPageHeadersImpl.this);
					return he;
				}

                private TitleInfo getTitleInfo() {
                    // This is null when the cache is empty; otherwise it is the entry at this
                    // collection's nesting position. For example, a collection at position 0
                    // passes 1 to a ph nested under one of its headers.
                    TitleInfo cache = null;
                    if (!gridFactory.getPageTitleCache().isEmpty()) {
                        cache = gridFactory.getPageTitleCache().get(getTitleCachePosition());
                    }
                    return cache;
                }

				public WebHeaderImpl getHeader() {
					return he;
				}
			}
		}
}
