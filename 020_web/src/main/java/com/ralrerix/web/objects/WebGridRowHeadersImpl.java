package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.xml.sax.SAXException;

/** WebGridRowHeadersImpl is an object that acts as a container for WebRow
 *	elements.  The WebRow elements are used to display everything on the grid's
 *	row headers.
 */
class WebGridRowHeadersImpl extends WebCssFormatContainerImpl implements WebGridHeaders {

	/** The name of this class */
	private static final String CLASSNAME = "com.ralrerix.web.objects.WebGridRowHeadersImpl";

	/** The list of Row Headers is maintained through the WebRowHeaders elements */
	List headers = new ArrayList();

	/** and there's a convenience method for returning the WebRows instead */
	WebGridRows rows;

	/** Starting index into the list of grid headers, set during parsing. */
	int blockBegin;

	/** Number of entries that are actually added to this container. */
	int blockCount;

    WebRowHeadersImpl rowHeaderElements;


	/** Creates a new instance of WebGridRowHeadersImpl */
	public WebGridRowHeadersImpl(WebReportGridFactory gridFactory) {
		super(gridFactory);
        // The row list is taken from the row header elements, so getGridRows shares the list those
        // elements fill during parsing.
        rowHeaderElements = gridFactory.createRowHeaderElements();
        // The header list is given to the row header elements, which add to it while parsing.
        rowHeaderElements.setGridRowHeaders(headers);
        rows = rowHeaderElements.getGridRows();
	}

	/*****************************************************************************
	 * Implementation of the Java Collections interface for WebHeaders elements
	 *****************************************************************************/

	/** Returns the index into the array of gridHeaders from whence we started
	 *	supplying items
	 *  @return 	The starting element from whence this list of items was supplied.
	 */
	public int getBlockBegin() {
		if (Log.logger.isLoggable(Level.FINE)) {
		    Log.logger.logp(Level.FINE, CLASSNAME, "getBlockBegin", "Property value", String.valueOf(blockBegin));
		}

		return blockBegin;
	}

	/** Returns the number of objects that are supplied between the blockBegin position in the
	 *	list and the last object in this list.
	 *
	 *  @return 	The number of headers are in this list
	 */
	public int getBlockCount() {
		if (Log.logger.isLoggable(Level.FINE)) {
	    	Log.logger.logp(Level.FINE, CLASSNAME, "getBlockCount", "Property value", String.valueOf(blockCount));
		}

		return blockCount;
	}

	/** Returns the identified item from within the Collection of row headers.
	 *
	 *  @param index An int containing the index of the row desired.
	 *  @return 	A single WebRowHeaders object from the collection of headers.
	 */
	public WebHeaders get(int index) {
		return (WebHeaders) headers.get(index);
	}

	/** Returns the number of WebRowHeaders from this collection.
	 *
	 *  @return 	The number of row headers within this collection.
	 */
	public int size() {
		int size = headers.size();
		if (Log.logger.isLoggable(Level.FINE)) {
	    	Log.logger.logp(Level.FINE, CLASSNAME, "size", "Property value", String.valueOf(size));
		}

		return size;
	}

	/**Returns an enumeration of the WebGridHeaders
	 *
	 * @return 	A enumeration for the collection of WebRowHeaders.
	 */
	public Enumeration elements() {
        Enumeration elements = Collections.enumeration(headers);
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
		boolean empty =  headers.isEmpty();
		if (Log.logger.isLoggable(Level.FINE)) {
	    	Log.logger.logp(Level.FINE, CLASSNAME, "isEmpty", "Property value", String.valueOf(empty));
		}

		return empty;
	}

	/*****************************************************************************
	 * Methods (non-javadoc)
	 *****************************************************************************/

	/** accept the Starting index into the array of Gridheaders from the parser
	 *
	 * @param index The blockBegin value.
	 */
	void setBlockBegin(int index) {
		blockBegin = index;
	}

	/** accept the number Gridheaders from the parser
	 *
	 * @param count The blockCount value.
	 */
	void setBlockCount(int count) {
		blockCount = count;
	}

    WebGridRows getGridRows() {
        return rows;
    }

	/** handle the start of the grid rows
	 */
	void doStart(SAXSupport parser, String localName, AttributesXt attributes) throws SAXException {
		// "pi" and "pc" default to 0 when absent. WebGridDataImpl reads a 0 as "start at 1" and
		// "use all parsed rows".
		setBlockBegin(attributes.getIntValue("pi", 0));
		setBlockCount(attributes.getIntValue("pc", 0));
        setCssClassInternal(attributes.getValue("class"));
        // Later child elements are handed to the row header elements' handler, not handled by this
        // container.
        rowHeaderElements.activateHandler(parser);
	}


}
