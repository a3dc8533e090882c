/*
 * Holds the row headers of one grid row and also drives SAX parsing of the whole row-header
 * section. The parsing instance's RowsHandler reacts to each "rw" element in four steps: it
 * creates a new row and a fresh header container from the factory, fills that container with "h"
 * headers and the row with "mv"/"sv" values, marks the first and last entries, and then appends
 * the row to rows and the container to the shared gridHeaders list. Parent links between headers
 * come from column positions. A stack whose summed column span shows how far the open headers
 * reach decides which headers are popped. setGridRowHeaders must be called before parsing, because
 * each closed row appends to that list.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.SAXSupport;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * An implementation of WebHeaders for row headers.
 */
class WebRowHeadersImpl implements WebHeaders {

    /**
     * Supplies new rows, header containers, headers and row values, and also the row title cache
     * and the metric CSS list used while parsing.
     */
    WebReportGridFactory gridFactory;
    
    /**
     * Headers in parse order; add stores each header's index here as that header's position in the
     * container.
     */
    List<WebHeader> headerElements;
    
    /**
     * Shared list of per-row header containers; the size before each append becomes the appended
     * container's position, so a fourth row's container gets position 3.
     */
    List<WebHeaders> gridHeaders;
    WebGridRowsImpl rows;
    /**
     * On a per-row container this is the row its headers belong to; on the parsing instance it is
     * reassigned at each "rw" start and so holds the row currently being parsed.
     */
    WebRowImpl row;
    
    // handler for sax parser
    RowsHandler handler;
    
    /**
     * Tracks the current column position while headers are added to a row; createRow calls newRow
     * at each row start, and header creation reads the position before advancing it.
     */
    private RowWebHeaderTitleInfoPositionTracker titlePosition = new RowWebHeaderTitleInfoPositionTracker();
    
    private int _positionInContainer;
    
    /**
     * @param gridFactory
     */
    WebRowHeadersImpl(WebReportGridFactory gridFactory) {
        this.gridFactory = gridFactory;
        headerElements = new ArrayList<WebHeader>();
        this.rows = gridFactory.createGridRows();
    }
    
    public int getPositionInContainer() {
        return this._positionInContainer;
    }
    
    void setPositionInContainer(int position) {
        this._positionInContainer = position;
    }
    
    /* (non-Javadoc)
     * @see com.ralrerix.web.objects.WebHeaders#size()
     */
    public int size() {
        return this.headerElements.size();
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.objects.WebHeaders#get(int)
     */
    public WebHeader get(int ordinal) {
        return headerElements.get(ordinal);
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.objects.WebHeaders#elements()
     */
    public Enumeration elements() {
        return Collections.enumeration(headerElements);
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.objects.WebHeaders#isEmpty()
     */
    public boolean isEmpty() {
        return headerElements.isEmpty();
    }
    
    public WebRow getGridRow() {
        return row;
    }
    
    /* (non-Javadoc)
     * @see com.ralrerix.web.objects.WebHeaders#getCurrentElement()
     */
    public WebHeader getCurrentElement() {
        // Row headers keep no current-element cursor, so callers must use get or elements.
        throw new UnsupportedOperationException("Operation is not supported in row headers");
    }
    
    void setGridRow(WebRow row) {
        this.row = (WebRowImpl) row;
    }
    
    /**
     * The first call builds the handler; later calls push the existing handler back onto sax, so
     * its buffer, parser state and parent stack carry over between activations.
     */
    void activateHandler(SAXSupport sax) {
        if(null == handler) {
            handler = new RowsHandler(sax);
        } else {
            sax.pushContentHandler(handler);
        }
    }
    
    void doStart(SAXSupport sax, String uri, org.xml.sax.Attributes atts) throws SAXException {
        activateHandler(sax);
        // Feeds the already-seen start element to the handler and then empties the text buffer, so
        // characters from an earlier activation cannot leak into the next value.
        handler.doStartElement(null, uri, null, atts);
        handler.init();
    }

    WebGridRows getGridRows() {
        return rows;
    }

    void add(WebHeader he) {
        // The ordinal is the size before the append, so the first header gets position 0.
        int ordinal = this.headerElements.size();
        this.headerElements.add(he);
        ((WebHeaderImpl)he).setPositionInContainer(ordinal);
    }
    
    void setGridRowHeaders(List<WebHeaders> gridHeaders) {
        this.gridHeaders = gridHeaders;
    }

    /**
     * Dispatches on the nesting depth tracked by AbstractHandler: depth 1 handles "rw", depth 2
     * handles "h", "mv" and "sv", and depth 3 handles "fv". End events use the same numbering,
     * with depth 0 closing "rh".
     */
    class RowsHandler extends AbstractHandler {
        /**
         * Collects character data only while parseChars is true; it is emptied each time an "mv",
         * "sv" or "fv" text is consumed.
         */
        private StringBuffer buffer;

        private WebRowValueImpl rv;

        private GridRowState rstate;

        private boolean parseChars = false;
        
        private WebHeaderImpl last;
        
        /**
         * Replaced at each "rw" start, so once parsing finishes it refers to the final row's
         * container, which labelWebHeaderLastRow then marks.
         */
        WebRowHeadersImpl container_rw;
        
        /**
         * Open headers that may become parents of the next header; the stack is never cleared
         * between rows, and headers leave it only through the column-span popping in
         * createHeaderElement.
         */
        private UnsynchronizedWebHeaderImplStack parents = new UnsynchronizedWebHeaderImplStack();

        /**
         * @param sax
         */
        public RowsHandler(SAXSupport sax) {
            super(sax);
            rstate = new GridRowState();
            buffer = new StringBuffer();
        }

        public void init() {
            buffer.setLength(0);
        }
        
        /*
         * Marks every header of the last parsed row as being in the last row.
         */
        private void labelWebHeaderLastRow() {
            // Null only if no "rw" element was seen, in which case no header is marked.
            if ( container_rw != null ){
                for ( Enumeration headers = container_rw.elements(); headers.hasMoreElements(); ) {                    
                    WebHeaderImpl curHeader = (WebHeaderImpl) headers.nextElement();
                    curHeader.setIsLastRow();
                }
            }
        }


        protected void doStartElement(String uri, String localname, String name, org.xml.sax.Attributes atts) throws SAXException {
            switch (this.depth) {
            case 1:
                if (localname.equals("rw")) {
                    container_rw = gridFactory.createRowHeaderElements();

                    // createRow also replaces the outer row field and starts a new title-position
                    // row, so it must run before any header of this row is created.
                    row = rstate.createRow(localname, atts);

                    // link the header container to the row right away
                    container_rw.setGridRow(row);
                }
                break;

            case 2:
                if (localname.equals("h")) {
                    // Creating the header also pops stale parents and stores the header in rstate,
                    // where the nested "fv" and the closing "h" find it.
                    WebHeaderImpl he = rstate.createHeaderElement(localname, atts);
                    container_rw.add(he);
                } else if (localname.equals("mv")) {
                    // Values of type 1 have their CSS class added to the factory's metric CSS
                    // list; the raw display value defaults to an empty string and the transaction
                    // action defaults to 0.
                    rv = rstate.createRowValue(1, localname, atts);
                    // extract the "Raw Display Value"
                    rv.setRawValue(SAXSupport.getStrAttribute(atts, "rdv", ""));
                    //extract thshold action plus set parseChars to true
                    rv.setTransactionAction(SAXSupport.getIntAttribute(localname, atts, "thact", 0));
                    parseChars = true;
                } else if (localname.equals("sv")) {
                    // No "thact" attribute is read for type 2 values, so their transaction action
                    // is not set here.
                    rv = rstate.createRowValue(2, localname, atts);
                    rv.setRawValue(SAXSupport.getStrAttribute(atts, "rdv", ""));
                    parseChars = true;
                }
                break;

            case 3:
                if (localname.equals("fv")) {
                    // Formats the header opened by the enclosing "h", which is the one rstate
                    // created most recently; semantics default to 0 and the threshold index
                    // defaults to -1.
                    String cellClass = SAXSupport.getStrAttribute(atts, "class", "");
                    int semantics = SAXSupport.getIntAttribute(localname, atts, "sm", 0);
                    int thresIndex = SAXSupport.getIntAttribute(localname, atts, "thix", -1);
                    WebHeaderImpl h = rstate.getHeaderElement();
                    h.setCssClassInternal(cellClass);
                    h.setSemantics(semantics);
                    h.setThresholdIndex(thresIndex);                                    
                    h.setRawValue(SAXSupport.getStrAttribute(atts, "rdv", ""));
                    h.setCellColor(SAXSupport.getStrAttribute(atts, "ccl", ""));
                    h.setIsEditDisable(SAXSupport.getBoolAttribute(atts, "ed", false));                    
                    //extract thshold action
                    h.setTransactionAction(SAXSupport.getIntAttribute(localname, atts, "thact", 0));                     
                    // A header merged with its parent (mh="1") collects no display text of its
                    // own, so its display name is not set at the "fv" end.
                    parseChars = !h.isSameAsParent();
                }
                break;
            default:
                break;
            }
        }

        public void characters(char ch[], int start, int length) {
            if (parseChars) {
                // SAX may deliver the text of one element in several chunks, which is why the
                // chunks are appended rather than assigned.
                buffer.append(ch, start, length);
            }
        }

        protected void doEndElement(String uri, String localname, String name) {
            switch (this.depth) {
            case 0:
                if (localname.equals("rh")){
                    labelWebHeaderLastRow();                              
                }
                break;
            case 1:
                if (localname.equals("rw")) {
                    // The container is attached only at the row's end, after all its headers
                    // exist, because processIds below reads it.
                    row.setHeaderElements(container_rw);
                    if (row.size() > 0) {
                        row.firstElement().setIsFirst();
                        row.lastElement().setIsLast();
                    }
                    //set first and last for headers.
                    //if only 1 element, it is the first and last
                    
                    if ( container_rw.size() > 0 ) {
                        // Mark the last two row headers as multi-form if they are forms of the same element
                        row.processIds();                                              
                        
                        // With a single header, that header is marked as both first and last.
                        WebHeaderImpl headerImpl = (WebHeaderImpl)container_rw.headerElements.get(0);
                        headerImpl.setIsFirst();
                        last = (WebHeaderImpl)container_rw.headerElements.get( container_rw.headerElements.size() - 1 );
                        last.setIsLast();
                    }
                    
                    rows.add(row);
                    
                    int ordinal = gridHeaders.size();
                    
                    gridHeaders.add(container_rw);
                    container_rw.setPositionInContainer(ordinal);
                }
                break;

            case 2:
                if (localname.equals("h")) {
                    // If the stack is empty the header becomes a root; otherwise the top of the
                    // stack becomes its parent. Either way the header is pushed, so it may become
                    // the parent of the next header.
                    WebHeaderImpl he = rstate.getHeaderElement();                    
                  //aggregated column span is calculated during unmarshal
                    if (parents.isEmpty()) {
                        parents.push(he);
                        
                    } else {
                        WebHeaderImpl p = parents.peek();
                        he.setParent(p);                        
                        
                        //If the current HeaderElement is the same as its parent
                        //then the parent header element is part of a merged cell
                        if (he.isSameAsParent()) {
                            // The parent then knows which child shares its cell, so the two can be
                            // rendered as one merged cell.
                            p.setMergedChild(he);
                        }
                        
                        parents.push(he);
                    }
                    
                } else if (localname.equals("mv") || localname.equals("sv")) {
                    // Text is taken from the buffer at the end tag, because only then has every
                    // character chunk arrived.
                    rv.setValue(buffer.toString());
                    WebRowHeadersImpl.this.row.add(rv);
                    buffer.setLength(0);
                    parseChars = false;
                }
                break;

            case 3:
                if (localname.equals("fv")) {
                    if (parseChars) {
                        rstate.getHeaderElement().setDisplayName(buffer.toString());
                        buffer.setLength(0);
                        parseChars = false;
                    }
                }
                break;
            default:
                break;
            }
        }

        /**
         * Holds the most recently created header and builds rows, values and headers using the
         * enclosing handler's row, container_rw, parents and titlePosition.
         */
        private class GridRowState {
            private WebHeaderImpl he;

            private static final String CLASSNAME = "com.ralrerix.web.objects.WebRowHeadersImpl$RowsHandler$GridRowState";

            public WebRowValueImpl createRowValue(int type, String uri, Attributes atts) throws SAXException {
                WebRowValueImpl rv = new WebRowValueImpl(type);
                rv.setCss(SAXSupport.getStrAttribute(atts, "class", ""));
                rv.setContainer(row);
                // Semantics default to 2 here, unlike the 0 used for header "fv" cells, and the
                // value's ordinal is copied from the row's ordinal.
                rv.setSemantics(SAXSupport.getIntAttribute(uri, atts, "sm", 2));
                rv.setCcl(SAXSupport.getStrAttribute(atts, "ccl", ""));               
                rv.setOrdinal(row.getOrdinal());
                rv.setIsEditDisable(SAXSupport.getBoolAttribute(atts, "ed", false));
                
                if (type == 1) {
                    gridFactory.addToMetricCssList(rv.getCssClassInternal());
                }

                return rv;
            }

            public WebRowImpl createRow(String uri, Attributes atts) throws SAXException {
                row = gridFactory.createGridRow();
                // A missing "o" attribute leaves the row's ordinal at 0.
                row.setOrdinal(SAXSupport.getIntAttribute(uri, atts, "o", 0));
                
                // start tracking title positions for the new row
                titlePosition.newRow();
                return row;
            }

            public WebHeaderImpl createHeaderElement(String uri, Attributes atts) throws SAXException {
                try {
                    final int rowSpan = SAXSupport.getIntAttribute( uri, atts, "rs" );
                    final int colSpan = SAXSupport.getIntAttribute( uri, atts, "csp" );

                    /*
                     * Drop parents until their aggregated column span (which accounts
                     * for headers with colSpan) no longer reaches past the current column position.
                     */
                    while ( titlePosition.getCurrentColumnPosition() < parents.getAggregatedColumnSpan() ) {
                        // Pops while the current column position is less than the stack's summed
                        // span; with a summed span of 3 and position 1, headers are popped until
                        // the remaining span is at most 1.
                        parents.pop();
                    }                    
                    
                    /*
                     * The title info is looked up by the column position within the row,
                     * not by the header's ordinal.
                     */
                    TitleInfo ti = gridFactory.getRowTitleCache().get(titlePosition.getCurrentColumnPosition());
                    
                    // Advances the position only after the title lookup, so the lookup uses the
                    // column where this header starts.
                    titlePosition.addHeader(rowSpan, colSpan);
                    
                    he = gridFactory.createHeaderElement(uri, atts, ti, 1);                  
                    he.setRowSpan( rowSpan );
                    he.setColSpan( colSpan );
                    
                } catch (WebObjectsException doe) {
                    // Either failure is turned into a SAXException so that parsing stops; an index
                    // out of range is also logged as a warning first.
                    throw new SAXException(doe);
                }
                catch( IndexOutOfBoundsException e ){
                    Log.logger.logp( Level.WARNING, CLASSNAME, "createHeaderElement", e.getMessage() );
                    throw new SAXException( e );
                }
            
                String sameAsParent = atts.getValue( "mh" );
                // Only the exact value "1" counts as true, for both "mh" and "tl"; a total
                // header's type defaults to 0.
                he.setSameAsParent( sameAsParent != null && "1".equals( sameAsParent ));
                String isTotal = SAXSupport.getStrAttribute( atts, "tl", null );
                he.setIsTotal( isTotal != null && "1".equals( isTotal) );
                if ( he.isTotal() ) {
                	int sttp = SAXSupport.getIntAttribute(uri, atts, "sttp", 0);
                	he.setTotalType( sttp );
                }
                
                // The owner is the current row's container, not the parsing instance.
                he.setContainer( container_rw );
                he.setOrdinal(SAXSupport.getIntAttribute(uri, atts, "o"));   
                he.setMix( SAXSupport.getIntAttribute( uri, atts, "mix", 1 ) );
                he.setIsDerivedElement( SAXSupport.getBoolAttribute(atts, "idet", false) );
               
                // metric headers
                if( he.getHeaderType() == 4 ){
                	try {
                		String index = SAXSupport.getStrAttribute(uri, atts, "mix");
                		WebMetricHeader metricHeader = (WebMetricHeader) he;
                		gridFactory.getWebReportGrid().saveMetricIndexMapping(index, metricHeader.getWebMetric());
                		
                	} catch (Exception e) {
                		Log.logger.logp(Level.WARNING, CLASSNAME, "createHeaderElement", "Could not store metric index mapping for drill paths", e);
                	}
                }

                return he;
            }

            public WebRowImpl getRow() {
                return row;
            }

            public WebHeaderImpl getHeaderElement() {
                return he;
            }
        }
    }
    
    /**
     * An ArrayList used as a stack that keeps a running sum of its entries' column spans. Only
     * push/add at the end and pop/remove(int) change the contents; every other mutator except
     * clear throws, so the sum cannot drift from the contents.
     */
    static class UnsynchronizedWebHeaderImplStack extends ArrayList<WebHeaderImpl> {
        
        private static final long serialVersionUID = 2L;

        private int aggregatedColumnSpan = 0;
        
        void push(WebHeaderImpl he) {
            add(he);
        }

      @Override
      public boolean add(WebHeaderImpl he) {
          boolean result = super.add(he);          
          if (result) {
              // The span is added only when the append succeeds; pushing spans 2 and 1 gives 3,
              // and popping the second brings it back to 2.
              aggregatedColumnSpan += he.getColSpan();
          }
          
          return result;
      }

      @Override
      public void add(int index, WebHeaderImpl element) {
          throw new UnsupportedOperationException();
      }

      @Override
      public boolean addAll(Collection<? extends WebHeaderImpl> c) {
          throw new UnsupportedOperationException();
      }

      WebHeaderImpl peek() {
            // Returns null on an empty stack instead of throwing, like pop below.
            return isEmpty() ? null : get(size() - 1);
        }

        WebHeaderImpl pop() {
            return isEmpty() ? null : remove(size() - 1);
        }
        
        @Override
        public WebHeaderImpl remove(int index) {
            WebHeaderImpl removed = super.remove(index);
            aggregatedColumnSpan -= removed.getColSpan();
            
            return removed;
        }

        @Override
        public boolean remove(Object o) {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean removeAll(Collection<?> c) {
            throw new UnsupportedOperationException();
        }

        @Override
        protected void removeRange(int fromIndex, int toIndex) {
            throw new UnsupportedOperationException();
        }
        
        @Override
        public void clear() {
            super.clear();
            // The sum is reset together with the contents, so an empty stack always reports 0.
            aggregatedColumnSpan = 0;
        }
        
        int getAggregatedColumnSpan() {
            return aggregatedColumnSpan;
        }
    }
}
