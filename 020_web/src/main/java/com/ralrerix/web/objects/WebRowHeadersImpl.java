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
 * <p>Title: WebRowHeadersImpl </p>
 * <p>Description: Class containing the row headers </p>
 */
class WebRowHeadersImpl implements WebHeaders 
{

    /**
     *  grid Factory
     */
    WebReportGridFactory gridFactory;

    /**
     *  List of Header elements
     */
    List<WebHeader> headerElements;

    /**
     *  Rows
     */
    WebGridRowsImpl rows;

    /**
     *  the corresponding row
     */
    WebRowImpl row;

    /**
     *  Row handlers
     */
    RowsHandler handler;
    
    private RowWebHeaderTitleInfoPositionTracker titlePosition = new RowWebHeaderTitleInfoPositionTracker();

    private int _positionInContainer;

    List<WebHeaders> gridHeaders; 

	/**
     *  Constructor
     */
    WebRowHeadersImpl (WebReportGridFactory factory) 
    {
        gridFactory = factory;
        headerElements = new ArrayList<WebHeader>();
        rows = gridFactory.createGridRows();
    }

    public int getPositionInContainer ()
    {
        return _positionInContainer;
    }

    void setPositionInContainer (int p)
    {
        _positionInContainer = p;
    }
    
    @Override
    public int size() 
    {
        return headerElements.size();
    }

    @Override
    public WebHeader get(int index) 
    {
        return headerElements.get(index);
    }

    @Override
    public Enumeration elements() 
    {
        return Collections.enumeration(headerElements);
    }

    @Override
    public boolean isEmpty() 
    {
        return headerElements.isEmpty();
    }

    @Override
    public WebRow getGridRow() 
    {
       return row; 
    }

    @Override
    public WebHeader getCurrentElement() 
    {
       throw new UnsupportedOperationException("Operation is not supported in row headers"); 
    }

    void setGridRow(WebRow r) 
    {
        row = (WebRowImpl)r;
    }

    /**
     *  Method to activate the handler
     * @param support
     */
    void activateHandler (SAXSupport support) 
    {
        // The first call builds the handler, and its constructor is expected to register it with
        // support. Later calls reuse the same handler, keeping the parent stack and title tracker
        // across rows, and push it again.
        if (handler == null) {
            handler = new RowsHandler(support);
        } else {
            support.pushContentHandler(handler);
        }
    }
    
    
    void doStart(SAXSupport support, String uri, Attributes attributes) 
            throws SAXException 
    {
        activateHandler(support);
        // A rw start is sent at depth 1 so a fresh row container is built before any h, mv or sv
        // child arrives.
        handler.doStartElement(null, uri, null, attributes);
        // Clears text left from an earlier row so it is not prepended to the first value of this
        // one.
        handler.init();
    }


    /**
     *  Get the internal implementation of rows in the
     * grid
     * @return
     */
    WebGridRows getGridRows() 
    {
        return rows;
    }

    /**
     *  Add Headers
     * @param headerImpl
     */
    void add (WebHeader headerImpl) {
    	// The size is read before the add, so the new header's position is its zero-based index.
    	int size = headerElements.size ();
        headerElements.add(headerImpl);
        ((WebHeaderImpl) headerImpl).setPositionInContainer (size);
    }

    void setGridRowHeaders (List<WebHeaders> headers)
    {
        gridHeaders = headers;
    }
    
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * The <code>UnsynchronizedWebHeaderImplStack</code> class stacks to simplify the traversal of data row headers
     */
    static class UnsynchronizedWebHeaderImplStack extends ArrayList<WebHeaderImpl> {
    
    	private static final long serialVersionUID = 2L;
    
    	private int aggregatedColumnSpan = 0;

		void push(WebHeaderImpl w) {
    		add(w);
    	}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.util.ArrayList#add(java.lang.Object)
		 */
		@Override
		public boolean add(WebHeaderImpl o) {
			boolean r = super.add(o);
			// The span is added only when the element was actually stored, so the total stays in
			// step with the contents.
			if (r)
				aggregatedColumnSpan += o.getColSpan();
			return r;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.util.ArrayList#add(int, java.lang.Object)
		 */
		@Override
		public void add(int index, WebHeaderImpl element) {
			// Inserting at an index or in bulk is refused, so every element goes through
			// add(WebHeaderImpl) and counts toward the span total.
			throw new UnsupportedOperationException();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.util.ArrayList#addAll(java.util.Collection)
		 */
		@Override
		public boolean addAll(Collection<? extends WebHeaderImpl> c) {
			throw new UnsupportedOperationException();
		}

    	WebHeaderImpl peek() {
    		// Returns null on an empty stack instead of throwing.
    		return isEmpty() ? null : get(size() - 1); 
    	}

    	WebHeaderImpl pop() {
    		return isEmpty() ? null : remove(size() - 1); 
    	}


		/*
		 * (non-Javadoc)
		 * 
		 * @see java.util.ArrayList#remove(int)
		 */
		@Override
		public WebHeaderImpl remove(int index) {
			// Keeps the span total equal to the sum of the colSpans still on the stack; an index
			// out of range throws before the total changes.
			WebHeaderImpl r = super.remove(index);
			aggregatedColumnSpan -= r.getColSpan();
			return r;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.util.ArrayList#remove(java.lang.Object)
		 */
		@Override
		public boolean remove(Object o) {
			throw new UnsupportedOperationException();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.util.ArrayList#removeAll(java.util.Collection)
		 */
		@Override
		public boolean removeAll(Collection<?> c) {
			throw new UnsupportedOperationException();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.util.ArrayList#removeRange(int, int)
		 */
		@Override
		protected void removeRange(int fromIndex, int toIndex) {
			throw new UnsupportedOperationException();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.util.ArrayList#clear()
		 */
		@Override
		public void clear() {
			// Only the span total is reset here; the stored elements stay, so a cleared stack
			// still reports isEmpty() as false.
			aggregatedColumnSpan = 0;
		}
		
		int getAggregatedColumnSpan() {
			return aggregatedColumnSpan;
		}
    }
    
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * The RowsHandler class is the handler for all row headers
     */
    class RowsHandler extends AbstractHandler 
    {

        private StringBuffer buffer;

        private WebRowValueImpl rv;
        
        /**
         * Encapsulate the common state between start and end elements
         */
        private GridRowState rstate;
        
        /* 
         * "Parse characters" is a flag that indicates whether or not 
         * we will store or ignore the characters event between start 
         * and end element events.
         *  
         * If we ignore the row header has row display values then we will 
         * not care about characters events and so the characters  events 
         * will be ignored.
         * 
         * If we are encountering a non-derived row display value then we need
         * to record the chars and then create the display value in doEndElement.
         * We turn 'parseChars' back to false to ignore later calls to 
         * characters(). 
         */
        private boolean parseChars = false;
        
        /**
         * "last" keeps track of the last row header found
         * This header is the row header that is closest to data
         */
        private WebHeaderImpl last;

        WebRowHeadersImpl container_rw;

        /**
         * flat list of parents 
         */
		private UnsynchronizedWebHeaderImplStack parents = new UnsynchronizedWebHeaderImplStack();
        
        public RowsHandler (SAXSupport support) 
        {
        	super (support);
            rstate = new GridRowState();
            buffer = new StringBuffer();
        }
        
        public void init() 
        {
            buffer.setLength (0);
        }

        /**
         * labels the rw tags of the headers when all headers have been processed
         */
        private void labelWebHeaderLastRow() 
        {
            // Null until the first rw start; a rh end with no rows marks nothing.
            if (container_rw != null) {
                Enumeration enumElements = container_rw.elements();
                while (enumElements.hasMoreElements())
                    ((WebHeaderImpl) enumElements.nextElement()).setIsLastRow();
            }
        }

        
        /* (non-Javadoc)
         * @see com.ralrerix.utils.xml.AbstractHandler#doStartElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
         */
        protected void doStartElement(String namespaceURI, String localName, 
                String qName, Attributes attributes) 
                throws SAXException 
        {
            switch(depth) {

                case 1: {
                    if (localName.equals("rw")) {
                        container_rw = gridFactory.createRowHeaderElements();
                        row = rstate.createRow (localName, attributes);
                        container_rw.setGridRow(row);
                    }
                    break;
                }

                case 2: {
                    if (localName.equals("h")) {
                        WebHeaderImpl headerImpl = 
                            rstate.createHeaderElement (localName, attributes);
                        container_rw.add(headerImpl);
                    } else if( localName.equals("mv") ) {	// metric value encountered
                    	rv = rstate.createRowValue (1,
                        		localName, attributes);
                        // A missing rdv attribute gives an empty raw value, never null.
                        rv.setRawValue(SAXSupport.getStrAttribute (attributes, "rdv", ""));

                        parseChars = true;
                    } else if(localName.equals ("sv")) {	// subtotal value encountered
                        rv = rstate.createRowValue(2, localName, attributes);
                        rv.setRawValue(SAXSupport.getStrAttribute (attributes, "rdv", ""));
                        parseChars = true;
                    }
                    break;
                }
                    
                case 3: {
                    if (localName.equals("fv")) {          	
                        String cssClass = SAXSupport.getStrAttribute(attributes, "class", "");
                        int semantics = SAXSupport.getIntAttribute(localName, attributes, "sm", 0);
                        WebHeaderImpl headerImpl = rstate.getHeaderElement();
                        headerImpl.setCssClassInternal (cssClass);
                        headerImpl.setSemantics (semantics);
                        headerImpl.setRawValue (SAXSupport.getStrAttribute (attributes, "rdv", ""));
                        headerImpl.setIsEditDisable(SAXSupport.getBoolAttribute (attributes, "ed", false));

                        // Display text is collected only when the header differs from its parent.
                        // For a merged header parseChars stays false, characters() ignores the
                        // text and the header keeps no display name.
                        parseChars = !headerImpl.isSameAsParent();
                    }
                    break;
                }
				default:
					break;
            }
        }

        /* (non-Javadoc)
         * @see javax.xml.parsers.SAXParser#getCharacters(java.lang.char[], int, int)
         */
        public void characters (char[] ch, int start, int length) 
        {
            if (parseChars) {
            	this.buffer.append(ch, start, length);
            }
        }
        
        /* (non-Javadoc)
         * @see com.ralrerix.utils.xml.AbstractHandler#doEndElement(java.lang.String, java.lang.String, java.lang.String, java.lang.String)
         */
        protected void doEndElement(String namespaceURI, String localName, 
                String qName) 
        {
            switch(depth) {
                
                // Depth 0 is the end of the whole row-header block, when every row container
                // exists, so setIsLastRow is applied to the final row's headers only.
                case 0: {
                    if (localName.equals("rh")) {
                        labelWebHeaderLastRow();
                    }
                    break;
                }
                    
                case 1: {
                    if (localName.equals("rw")) {
                        row.setHeaderElements (container_rw);

                        /**
                         * Set tags to the first and last row value as well as the
                         * first and the last header in this row
                         */
                        if (row.size() > 0) {
                            // Rows without values are skipped, since firstElement and lastElement
                            // return null when empty.
                            row.firstElement().setIsFirst();
                            row.lastElement().setIsLast();
                        }
                        if (container_rw.size() > 0) {
                            ((WebHeaderImpl) container_rw.headerElements.get(0)).setIsFirst();
                            last = (WebHeaderImpl) container_rw.headerElements.get (container_rw.headerElements.size()-1);
                            last.setIsLast();
                        }

                        // Finally add this row to the rows list
                        rows.add(row);
                        // and add this row header to the row header list
                        int p = gridHeaders.size();
                        gridHeaders.add (container_rw);
                        container_rw.setPositionInContainer(p);
                    }
                    break;
                }
                case 2: {
                    if (localName.equals("h")) {
                        WebHeaderImpl h = rstate.getHeaderElement();
                        
                        // handle parent - hierarchical model
                        if(parents.isEmpty())
                        	parents.push(h);
                        else {
                        	WebHeaderImpl p = parents.peek();
                        	h.setParent(p);
                        	// A header that repeats its parent's value is chained from the parent,
                        	// so merged cells can be followed down from the first header in the
                        	// group.
                        	if (h.isSameAsParent())
                        		// if h starts a merged group, define the merge chain
                        		p.setMergedChild(h);
                        	// make h a parent of the next item
                        	parents.push(h);
                        }
                    } else if(localName.equals("mv") || localName.equals("sv")) {

                        // The buffered text becomes the display value. The buffer is cleared and
                        // collection stops so later text is not added to the next value.
                        rv.setValue (buffer.toString());

                        row.add (rv);
                        buffer.setLength (0);
                        parseChars = false;
                    }
                    break;
                }
                    
                case 3: {
                    // Uses the flag set at the fv start, so a merged header is left unchanged
                    // here.
                    if (localName.equals("fv") && parseChars) {
                        WebHeaderImpl headerImpl = rstate.getHeaderElement();
                        headerImpl.setDisplayName (buffer.toString());
                        buffer.setLength (0);
                        parseChars = false;
                    }
                    break;
                }
				default:
					break;
            }
        }

        /**
         * This class encapsulates the state calculated in one method
         * that we need when handling the end element event. 
         *
         */
        private class GridRowState 
        {
        	private WebHeaderImpl he;
        	
            private static final String CLASSNAME = 
            	"com.ralrerix.web.objects.WebRowHeadersImpl$RowsHandler$GridRowState";

            /**
             * Create a row value object
             * @param type
             * @param localName
             * @param attributes
             * @return new row value object
             * @throws SAXException
             */
            public WebRowValueImpl createRowValue(int type, String localName, Attributes attributes) 
            					throws SAXException 
            {
            	WebRowValueImpl rv = new WebRowValueImpl(type);
                rv.setCss (SAXSupport.getStrAttribute(attributes, "class", ""));
                rv.setContainer (row);
                rv.setSemantics(SAXSupport.getIntAttribute (localName, attributes, 
                        "sm", 2));
                rv.setCcl (SAXSupport.getStrAttribute (attributes, "ccl", ""));
                // The value takes the ordinal of the row being built, so createRow must have run
                // at this rw's start.
                rv.setOrdinal (row.getOrdinal());
                rv.setIsEditDisable(SAXSupport.getBoolAttribute (attributes, "ed", false));
                // The transaction action of the cell comes in its "tav" attribute, 0 when absent.
                rv.setTransactionAction(SAXSupport.getIntAttribute (localName, attributes, "tav", 0));
                // Only metric values (type 1) add their CSS class to the factory's metric list;
                // subtotals (type 2) do not.
                if (type == 1) {
                    /**
                     * Get metric cell styles
                     */
                    gridFactory.addToMetricCssList (rv.getCssClassInternal());
                }
                return rv;
            }

            /**
             * Creates the row object 
             * @param localName
             * @param attributes
             * @return new web row object
             * @throws SAXException
             */
            public WebRowImpl createRow(String localName, Attributes attributes) throws SAXException 
            {
                row = gridFactory.createGridRow();
                row.setOrdinal (SAXSupport.getIntAttribute (localName, attributes, "o", 0));
                // Each new row resets the title tracker's column position, so header title lookups
                // start again from the first column.
                titlePosition.newRow();
                return row;
            }

            
            /**
             * This method will create the web header element and perform the 
             * processing required for merged row headers. It will also add the  
             * element to the correct parent (the previous element created in the 
             * same hierarchy). 
             * 
             *  
             * @param localName
             * @param attributes
             * @return web header element
             * @throws SAXException
             */
            public WebHeaderImpl createHeaderElement(String localName, Attributes attributes )
            throws SAXException 
            {
                try {
                	int rs = SAXSupport.getIntAttribute (localName, attributes, "rs");
                	int cs = SAXSupport.getIntAttribute (localName, attributes, "csp");
                	// clean up the parent stack
                	while(titlePosition.getCurrentColumnPosition() < parents.getAggregatedColumnSpan()) {
                		parents.pop();
                	}
                	// The title is looked up before addHeader advances the tracker, so it matches
                	// this header's own column; an index outside the cache ends up as a
                	// SAXException.
                	TitleInfo ti = gridFactory.getRowTitleCache().get(titlePosition.getCurrentColumnPosition());
                	// Advances the tracker by this header's row and column span, so the next
                	// header's title lookup and parent cleanup use the column after it.
                	titlePosition.addHeader(rs, cs);
                    he = gridFactory.createHeaderElement (localName, attributes, ti, 
                            1);
                    /**
                     * Set row and column span
                     */
                    he.setRowSpan(rs);
                    he.setColSpan(cs);
                } catch (WebObjectsException e) {
                    throw new SAXException (e);
                } catch(IndexOutOfBoundsException e) {
                	e.printStackTrace();                	
                	throw new SAXException (e);
                }

                String mh = attributes.getValue ("mh");
                // Only the exact string "1" counts as merged; a missing or other value means not
                // merged.
                he.setSameAsParent(mh != null && "1".equals(mh));
				
                String tl = SAXSupport.getStrAttribute( attributes, "tl", null );
                he.setIsTotal( tl != null && "1".equals(tl) );
                if (he.isTotal()) {
                	// Total type is read only for totals; other headers keep their default.
                	he.setTotalType( SAXSupport.getIntAttribute( localName, attributes, "sttp", 0 ) );
                }
                
                // Set container 
                he.setContainer(container_rw);
                        
                // add ordinal info
                he.setOrdinal( SAXSupport.getIntAttribute( localName, attributes, "o" ) );
                he.setMix( SAXSupport.getIntAttribute( localName, attributes, "mix", 1 ) );

                he.setIsDerivedElement( SAXSupport.getBoolAttribute( attributes, "idet", false ) );
                
                // store the metric index mapping for drill paths
                if ( he.getHeaderType() == 4 ) {
                	try {
						gridFactory.getWebReportGrid().saveMetricIndexMapping(
								SAXSupport.getStrAttribute(localName, attributes, "mix"), 
								((WebMetricHeader)he).getWebMetric() );
					} catch (Exception e) {
						Log.logger.logp(Level.WARNING, CLASSNAME, "createHeaderElement", "Could not store metric index mapping for drill paths", e);
					}
                }

                return he;
            }

            

            /**
             * 
             * @return current row
             */
            public WebRowImpl getRow() 
            {
                return row;
            }

            public WebHeaderImpl getHeaderElement() {
            	return he;
            }
            
        }
    }
}
