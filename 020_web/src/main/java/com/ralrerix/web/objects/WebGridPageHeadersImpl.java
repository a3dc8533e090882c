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

import org.xml.sax.SAXException;

/** WebGridPageHeadersImpl is an object that acts as a container for
 *	WebHeaders elements.  The WebHeaders elements are used to display
 *	drop-down display page headers.
 */
@SuppressWarnings("unchecked")
class WebGridPageHeadersImpl extends WebCssFormatContainerImpl implements WebGridPageHeaders {
	
	/** The name of this class as a string */
	private static final String CLASSNAME = "com.ralrerix.web.objects.WebGridPageHeadersImpl";

	/** The list of WebHeaders for this container */
	List<WebHeaders> gridHeaders;
	
	/** Whether or not we're in tree style -- set from the document parse */
	boolean treeStyle;

    /** Parse handler for the page headers */
    private GridPageHeadersHandler handler;

	/** Starting index into the list of page headers; always 0. */
	private static final int blockBegin = 0;

	/** Reported number of entries in this container; always 0. */
	private static final int blockCount = 0;
	
	/** Reference to the metric page headers */
	 private WebPageHeadersImpl _metricPageHeaders = null;

	/** Creates a new instance of WebGridPageHeadersImpl */
	public WebGridPageHeadersImpl(WebReportGridFactory gridFactory) {
		super(gridFactory);
		gridHeaders = new ArrayList<WebHeaders>();
	}

	/** Returns the index into the array of gridHeaders from whence we started
	 *	supplying items. This is always the first element in the
	 *	<code>gridHeaders</code> list.
	 *
	 *  @return 	The starting element from whence this list of items was supplied.
	 */
	public int getBlockBegin() {
		if (Log.logger.isLoggable(Level.FINE)) {
		    Log.logger.logp(Level.FINE, CLASSNAME, "getBlockBegin", "Property value", String.valueOf(blockBegin));
		}

		return blockBegin;
	}

	/** Returns the block count of this list, which is always 0.
	 *
	 *  @return 	The block count of this list
	 */
	public int getBlockCount() {
		if (Log.logger.isLoggable(Level.FINE)) {
		    Log.logger.logp(Level.FINE, CLASSNAME, "getBlockCount", "Property value", String.valueOf(blockCount));
		}

		return blockCount;
	}

	/** Returns the identified item from within the Collection of page headers.
	 *
	 *  @param index An int containing the index of the headers desired.
	 *  @return 	A single WebHeaders object from the collection of headers.
	 */
	public WebHeaders get(int index) {
		return (WebHeaders) gridHeaders.get(index);
	}

	/** Returns the number of WebHeaders from this collection.
	 *
	 *  @return 	The number of page headers within this collection.
	 */
	public int size() {
		int size = gridHeaders.size();
		if (Log.logger.isLoggable(Level.FINE)) {
		    Log.logger.logp(Level.FINE, CLASSNAME, "size", "Property value", String.valueOf(size));
		}
		return size;
	}

	/**Returns an enumeration of the WebPageHeadersImpl
	 *
	 * @return 	A enumeration for the collection of Page Headers.
	 */
	public Enumeration elements() {
	    Enumeration  elements = Collections.enumeration(gridHeaders);
		if (Log.logger.isLoggable(Level.FINE)) {
		    Log.logger.logp(Level.FINE, CLASSNAME, "elements", "Property value", elements);
		}
	    return elements;
	}

	/**Returns true if this collection of objects is empty.
	 *
	 * @return 	true if there are no objects within this collection.
	 */
	public boolean isEmpty() {
		boolean empty = gridHeaders.isEmpty();
		if (Log.logger.isLoggable(Level.FINE)) {
		    Log.logger.logp(Level.FINE, CLASSNAME, "isEmpty", "Property value", String.valueOf(empty));
		}
		return empty;
	}
	
	/** Returns true if this collection of headers should be displayed in pagestyle = tree
	 *
	 * @return 	true if this collection of headers should be displayed in pagestyle = tree
	 */
	public boolean isTreeStyle() {
	    return treeStyle;
    }

	/*****************************************************************************
	 * Methods (non-javadoc)
	 *****************************************************************************/

	private void activateHandler(SAXSupport parser) {
	    // The handler is built once and reused. Building it appears to register it with the
	    // parser, so only later calls push it explicitly.
	    if (handler == null) {
	        handler = new GridPageHeadersHandler(parser);
	    } else {
	        parser.pushContentHandler(handler);
	    }	    
	}

	/** Handles the start of the page headers parsing. */
	void doStart(SAXSupport parser, java.lang.String localName, com.ralrerix.utils.xml.AttributesXt attributes) throws Exception  {
	    activateHandler(parser);
        // The opening element is passed on by hand because the handler was activated after the
        // parser had already read it.
        handler.doStartElement(null, localName, null, attributes);
	}

	/** accept the PageHeaders from the parser
	 */
	void add(WebPageHeadersImpl ph) {
		// Reads the size before adding, so each entry stores its own zero-based position in the
		// container.
		int i = gridHeaders.size();

		gridHeaders.add(ph);
		ph.setPositionInContainer(i);
	}
	
	/** Set the pageStyle
	 *
	 */
	void setPageTreeStyle(boolean pageTreeStyle) {
	    treeStyle = pageTreeStyle;
	}
	

	 
	 /**
	  * Set Metric PageHeaders Header
	  * @param phi
	  */
	 void setMetricPageHeaders(WebPageHeadersImpl phi) {
		 _metricPageHeaders = phi;
	 }
	 
	 /**
	  * Get Metric PageHeaders Header
	  * @return WebPageHeaders
	  */
	 WebPageHeadersImpl getMetricPageHeaders() {
		 return _metricPageHeaders;
	 }
	
    /*****************************************************************************
     * Inner classes
     *****************************************************************************/

    private class GridPageHeadersHandler extends com.ralrerix.utils.xml.AbstractHandler {

        public GridPageHeadersHandler(SAXSupport xmlParser) {
            super(xmlParser);
        }

        public void doStartElement(String uri, String localName,
            String qName, com.ralrerix.utils.xml.AttributesXt attributes)
                throws Exception {
        	
	        if (Debug.webReport.isLoggable( Level.INFO )) {
	            Debug.webReport.log( Level.INFO, "*** page.headers.start " + localName + " " + depth );
	        }
            
            // Depth 0 is the "phs" container element and depth 1 its "ph" children; deeper
            // elements are left to the page header objects.
            switch (depth) {
            case 0:
                if (localName.equals("phs")) {
				    treeStyle = attributes.getBoolValue("phss", false);
                    setCssClassInternal(attributes.getValue("class"));
				}
                break;
            case 1:
                if (localName.equals("ph")) {
	                WebPageHeadersImpl ph = gridFactory.createPageHeaderElements();
	                add(ph);
	                // In tree style every level shares title cache position 0. Otherwise each
	                // level takes its own index and is linked to the current element of the level
	                // before it.
	                if (isTreeStyle()) {
                        ph.setTitleCachePosition(0);
	                } else if (!isEmpty()) {
                        int pos = size()-1;
                        ph.setTitleCachePosition(pos);
                        // The first level has no level before it, so it gets no parent.
                        if (pos > 0) {
	                            ph.setParent(get(pos-1).getCurrentElement());
                        }
	                }
               ph.doStart(parser, localName, attributes);
           }
                break;
            default:
            }
        }
  
        protected void doEndElement (String uri, String localName, String qName) throws org.xml.sax.SAXException {
	        if (Debug.webReport.isLoggable( Level.INFO )) {
	            Debug.webReport.log( Level.INFO, "*** page.headers.end " + localName + " " + depth );
	        }
            	        
            // In tree style with exactly two levels, the first level is dropped and its current
            // element is merged into the remaining level so no value is listed twice.
            if (depth == 0 && treeStyle && (gridHeaders.size() == 2) &&
                localName.equals("phs")) {
                // remove dups on the first level
                processCurrentElements((WebPageHeadersImpl)gridHeaders.remove(0), (WebPageHeadersImpl)gridHeaders.get(0));
            } 
       }
        
        /**
         * Merges current's selected element into subLevel, then repeats through the child levels.
         * A null at either side ends the recursion.
         */
        private void processCurrentElements(WebPageHeadersImpl current, WebPageHeadersImpl subLevel) {
            if (current == null || subLevel == null) {
                return;
            }
            // Only the first element of current is treated as its selected one.
            WebHeaderImpl cur = ((WebHeaderImpl)current.get(0));
            WebHeaderImpl next = findCurrent(cur, subLevel);
            if (next != null) {
                // check if sublevel already exists
                if (cur.getChildren() != null && next.getChildren() == null) {
                    next.setChildren(cur.getChildren());
                }
                processCurrentElements((WebPageHeadersImpl)cur.getChildren(), (WebPageHeadersImpl)next.getChildren());
            } else {
                // When subLevel has no equal element, the selected one is added to it and marked
                // current so the selection survives the merge.
                cur.setIsCurrentElement(true);
                subLevel.add(cur);
            }
        }

        /**
         * Marks the first element of subLevel equal to cur as current and returns it, or returns
         * null when none is equal.
         */
        private WebHeaderImpl findCurrent(WebHeaderImpl cur, WebPageHeadersImpl subLevel) {
            WebHeaderImpl next = null;
            for (int i=0;i<subLevel.size();i++) {
                next = ((WebHeaderImpl)subLevel.get(i));
                if (next.equals(cur)) {
                    next.setIsCurrentElement(true);
                    return next;
                }
            }
            return null;
        }
    }
}
