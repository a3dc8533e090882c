/*
 * Holds one level of page-by headers for a report grid and fills it from SAX events. doStart hands
 * the parser to one inner handler, which builds a WebHeaderImpl for each "h" element through the
 * grid factory, collects the text of "fv" children as display names, and on a nested "ph" creates
 * a child container under the current header that takes over the parse, forming a tree of levels.
 * Each level reads its title info from the factory's page title cache at its own
 * titleCachePosition. When the closing "ph" arrives, the first and last collected headers are
 * flagged.
 */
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

class WebPageHeadersImpl implements WebHeaders {
  WebReportGridFactory gridFactory = null;
  private List<WebHeader> headerElements;
  private WebHeaderImpl parent = null;
  /**
   * Created on the first doStart and reused on later starts, so its text buffer and current-header
   * state carry over between them.
   */
  private GridPageHeaderElementsHandler handler;

  /**
   * Index into the factory's page title cache; a nested container gets its parent's value plus
   * one, so a parent at 0 gives its children 1.
   */
  private int titleCachePosition;

  private int _positionInContainer;

  WebPageHeadersImpl(WebReportGridFactory gridFactory) {
      this.gridFactory = gridFactory;
      this.headerElements = new ArrayList<WebHeader>();
  }

  public int getPositionInContainer() {
      return this._positionInContainer;
  }

  void setPositionInContainer(int positionInContainer) {
      this._positionInContainer = positionInContainer;
  }

  public int size() {
	  return this.headerElements.size();
  }

  public WebHeader get(int i) {
	  return (WebHeader)this.headerElements.get(i);
  }

  public Enumeration elements() {
	  return Collections.enumeration(this.headerElements);
  }

  public boolean isEmpty() {
	  return this.headerElements.isEmpty();
  }


  public WebRow getGridRow() {
	  //the caller should not call getGridRow() on webPageHeaders
	  return null;
  }

  /**
   * Returns the current selected WebHeader from the headers, searching from the
   * last one backwards. If none is marked as current, the first one is marked
   * and returned.
   */
  public WebHeader getCurrentElement() {
    WebHeaderImpl currentElement = null;
    for(int i = headerElements.size() -1; i >= 0; i--)
    {
        currentElement = (WebHeaderImpl)this.headerElements.get(i);
        if (currentElement.isCurrentElement()) {
            return currentElement;
        }
    }
    // After a scan with no match, currentElement holds the element at index 0, so the first header
    // is marked and returned; the list must hold at least one header here.
    currentElement.setIsCurrentElement(true);
    return currentElement;
  }

  //the index is not exactly corresponding to the positionInContainer, but for PageHeader, it's OK
  public int getCurrentElementIndex() {
      WebHeaderImpl currentElement = null;
      int index;
      for (index = headerElements.size() - 1; index >= 0; index--) {
          currentElement = (WebHeaderImpl)this.headerElements.get(index);
          if (currentElement.isCurrentElement()) {
              return index;
          }
      }
      // Reached with index already at -1 after the scan; a non-empty list still gets its first
      // header marked current.
      if (currentElement != null) {
        currentElement.setIsCurrentElement(true);
        return index;
      } else {
        return -1;
      }
  }

  /**
   * Each header inherits this container's parent header and records the list size before insertion
   * as its position, so positions run 0, 1, 2 in arrival order.
   */
  void add(WebHeaderImpl webHeaderImpl) {
      webHeaderImpl.setParent(getParent());
      int pos = this.headerElements.size();
      this.headerElements.add(webHeaderImpl);
      webHeaderImpl.setPositionInContainer(pos);
  }

  WebHeaderImpl getFirst() {
      if (!headerElements.isEmpty()) {
          return (WebHeaderImpl)headerElements.get(0);
      }
      return null;
  }

  WebHeaderImpl getLast() {
      if (!headerElements.isEmpty()) {
          return (WebHeaderImpl)headerElements.get(headerElements.size()-1);
      }
      return null;
  }

  WebHeaderImpl getParent() {
      return this.parent;
  }

  void setParent(WebHeader parent) {
      this.parent = (WebHeaderImpl)parent;
  }

  void setTitleCachePosition(int position) {
      titleCachePosition = position;
  }

  int getTitleCachePosition() {
      return titleCachePosition;
  }

  private void activateHandler(SAXSupport parser) {
      // A single instance of the handler is reused per parse.
      if (handler == null) {
          handler = new GridPageHeaderElementsHandler(parser);
      } else {
          // On later starts the existing handler is pushed back onto the parser so it receives the
          // events that follow.
          parser.pushContentHandler(handler);
      }
  }

  void doStart(SAXSupport parser, final String qname,
                         final AttributesXt attributes)
    throws Exception {
      activateHandler(parser);
      // The triggering start element is forwarded directly so the handler also processes the
      // element that caused its activation.
      handler.doStartElement(null, qname, null, attributes);
  }

  List getHeaderElements() {
      return this.headerElements;
  }

  private class GridPageHeaderElementsHandler extends AbstractHandler {
        PageHeaderState pstate;
        StringBuffer buffer;
        boolean parseChars = false;
        /**
         * Read once from the session when the handler is built; decides whether fv text is trimmed
         * before it becomes a display name.
         */
        boolean blnTrimCellPref;
        
        public GridPageHeaderElementsHandler(SAXSupport inParser) {
            super(inParser);
            this.pstate  = new PageHeaderState();
            this.buffer = new StringBuffer();
            
            blnTrimCellPref = ((WebIServerSessionImpl)gridFactory.getWebObjectsFactory().getIServerSession()).getTrimReportCellPreference();
        }

        protected void doStartElement(final String namespaceURI,
                                      final String qname,
                                      final String qtype,
                                      final AttributesXt attributes) throws Exception {

            if (Debug.webReport.isLoggable(Level.INFO)) {
              Debug.webReport.log(Level.INFO, "*** page.elements.start " + qname + " " + depth);
            }

            // The body runs once: breaks inside the switch only leave the switch, and the trailing
            // break leaves the loop.
            while (true) {
                switch (depth) {
                case 1:
                    if (qname.equals("h") ) {
                        WebHeaderImpl ch = pstate.createPageHeader(qname, attributes);
                        add(ch);
                        break;

                    } else if (qname.equals("t")) {
                        // A "t" element is parsed by the grid's page titles themselves, unless
                        // they report isTitleByLayout, in which case it is skipped here.
                        WebGridTitlesImpl titles =
                        (WebGridTitlesImpl)gridFactory.getWebReportGrid().getPageTitles();
                        if (!titles.isTitleByLayout()) {
                            titles.doStart(this.parser, qname, attributes);
                        }
                    }
                    break;
                case 2:
                    // At depth 2, elements belong to the header most recently created by
                    // createPageHeader.
                    WebHeaderImpl currentHeader = pstate.getHeader();
                    if (qname.equals("fv")) {
                        int semantics = attributes.getIntValue("sm");
                        currentHeader.setSemantics(semantics);
                        String style = attributes.getStrValue("class", null);

                        currentHeader.setCssClassInternal(style);
                        // Turns on text capture so characters collects the fv content until its
                        // end element turns it off.
                        parseChars = true;

                    } else if (qname.equals("ph")) {
                        WebPageHeadersImpl ph = gridFactory.createPageHeaderElements();
                        ph.setParent(currentHeader);
                        // The child level reads the next title cache entry, one past this
                        // container's position.
                        ph.setTitleCachePosition(getTitleCachePosition() + 1);
                        currentHeader.setChildren(ph);
                        // The child container activates its own handler with this "ph" element,
                        // and that handler takes the following events.
                        ph.doStart(this.parser, qname, attributes);

                    }
                    break;
                default:
                    break;
                }
                break;
            }
        }

        public void characters(final char[] ch,
                               final int start,
                               final int length) {

            // Text arriving outside an fv element is dropped.
            if(parseChars)
                buffer.append(ch, start, length);
         }

        protected void doEndElement(final String namespaceURI, final String qname,
                                    final String qtype) {

            if (Debug.webReport.isLoggable(Level.INFO)) {
              Debug.webReport.log(Level.INFO, "*** page.elements.end " + qname + " " + depth);
            }
            while (true) {
                switch (depth) {
                case 0:
                    // End of the "ph" that started this level: only a non-empty level flags its
                    // first and last headers, and with a single header both flags land on the same
                    // object.
                    if (qname.equals("ph") && !getHeaderElements().isEmpty()) {
                        WebHeaderImpl first = getFirst();
                        WebHeaderImpl last = getLast();
                        first.setIsFirst();
                        last.setIsLast();
                    }
                    break;
                case 2:
                    if (qname.equals("fv"))
                        try {
                            // The display name is the buffered fv text, passed through
                            // WebUtils.trimDisplayName when the session preference is on; the
                            // buffer is then emptied for the next header's fv.
                            pstate.getHeader().setDisplayName(
                                blnTrimCellPref ? 
                                 WebUtils.trimDisplayName(buffer.toString()) : buffer.toString());
                            buffer.setLength(0);
                            parseChars = false;
                        } catch (NullPointerException n) {
                                n.printStackTrace();
                            }
                   break;
                default:
                    break;
                }
                break;
            }
        }

        /**
         * Keeps the header built for the latest "h" element so its depth 2 children can update it.
         */
        private class PageHeaderState {
            private static final String CLASSNAME =
                "com.ralrerix.web.objects.WebPageHeadersImpl$GridPageHeaderElementsHandler$PageHeaderState";
            private WebHeaderImpl he;

            public PageHeaderState() {
            }

            public WebHeaderImpl createPageHeader(String qname, Attributes atts)
                    throws SAXException {

                // Factory errors are wrapped in SAXException, the only checked exception this
                // method declares, so they surface through the SAX parse.
                try {
                    he = gridFactory.createPageHeaderElement(qname, atts, getTitleInfo());
                } catch (WebObjectsException e) {
                    throw new SAXException(e);
                }
                // Type 4 headers are handled as metric headers (cast to WebMetricHeader below);
                // this container is registered as the grid's metric page headers.
                if (he.getHeaderType() == 4) {
                    ((WebGridPageHeadersImpl)gridFactory.getWebReportGrid().getPageHeaders())
                        .setMetricPageHeaders(WebPageHeadersImpl.this);
                }

                // "ui" defaults to 0 when absent, while "dpt", "o", "rs" and "csp" are read
                // without a default.
                he.setUnitIndex(SAXSupport.getIntAttribute(qname, atts, "ui", 0));
                he.setDepth(SAXSupport.getIntAttribute(qname, atts, "dpt"));
                he.setOrdinal(SAXSupport.getIntAttribute(qname, atts, "o"));

                he.setRowSpan (SAXSupport.getIntAttribute(qname, atts, "rs"));
                he.setColSpan(SAXSupport.getIntAttribute(qname, atts, "csp"));


                he.setIsDerivedElement(SAXSupport.getBoolAttribute(atts, "idet", false));

                // Only a "cet" value of exactly 1 marks the header current; an absent attribute
                // reads as 0 and leaves it unmarked.
                int val = SAXSupport.getIntAttribute(qname, atts, "cet", 0);
                if (val == 1)
                    he.setIsCurrentElement(true);

                // "mix" defaults to 1 when absent.
                he.setMix(SAXSupport.getIntAttribute(qname, atts, "mix", 1));

                if (he.getHeaderType() == 4) {
                    // Maps the raw "mix" string to the header's metric on the grid; any failure is
                    // only logged as a warning, and the header is still returned.
                    try {
                        gridFactory.getWebReportGrid().saveMetricIndexMapping(
                        SAXSupport.getStrAttribute(qname, atts, "mix"),
                        ((WebMetricHeader)he).getWebMetric());
                    }catch (Exception e) {
                        Log.logger.logp(Level.WARNING, CLASSNAME, "createPageHeader",
                                "Could not store metric index mapping for drill paths",
                                e);
                    }
                }

                // The container link lets the header refer back to the level that holds it.
                he.setContainer(WebPageHeadersImpl.this);
                return he;
            }

            private TitleInfo getTitleInfo() {

                // Null when the title cache is empty; otherwise the cache entry at this
                // container's titleCachePosition.
                TitleInfo tinfo = null;
                if(!gridFactory.getPageTitleCache().isEmpty())
                   tinfo = (TitleInfo)gridFactory.getPageTitleCache()
                                                               .get(getTitleCachePosition());
                return tinfo;
            }

            public WebHeaderImpl getHeader() {
                return he;
            }
        }
    }

}
