package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

/** WebGridRowsImpl is a collection of the WebRow elements of a grid.
 */
class WebGridRowsImpl implements WebGridRows {
	
	/** The Class name is used for logging */
	private static final String CLASSNAME = "com.ralrerix.web.objects.WebGridRowsImpl";

	/** The list of data rows is maintained through the list of rows */
	List rows = new ArrayList();

	/** Creates a new instance of WebGridRowsImpl */
	protected WebGridRowsImpl(WebReportGridFactory gridFactory) {
	}

	/*****************************************************************************
	 * Implementation of the Java Collections interface for WebRow elements
	 *****************************************************************************/


	/** Returns the identified item from within the Collection of data values.
	 *
	 *  @param index An int containing the index of the row desired.
	 *  @return A WebRow object from the Collection of data rows.
	 */
	public WebRow get(int index) {
		// Throws IndexOutOfBoundsException for an index outside 0 to size()-1. WebGridDataImpl
		// relies on this when it looks up rows.
		return (WebRow) rows.get(index);
	}

	/** Returns the number of WebRows from this Collection.
	 *
	 *  @return The number of rows within this Collection.
	 */
	public int size() {
		int size = rows.size();
		if (Log.logger.isLoggable(Level.FINE)) {
		    Log.logger.logp(Level.FINE, CLASSNAME, "size", "Property value", String.valueOf(size));
		}

  	    return size;
	}

	/**Returns an enumeration of the WebGridRows
	 *
	 * @return 	A enumeration for the collection of WebRows.
	 */
	public Enumeration elements() {
      // The enumeration reads the live list, so adding rows while it is in use can make it fail.
      Enumeration elements = Collections.enumeration(rows);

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
		boolean empty =  rows.isEmpty();

		if (Log.logger.isLoggable(Level.FINE)) {
		    Log.logger.logp(Level.FINE, CLASSNAME, "isEmpty", "Property value", String.valueOf(empty));
		}

		return empty;
	}

	/*****************************************************************************
	 * Methods (non-javadoc)
	 *****************************************************************************/

	/** accept the Gridrow from the parser
	 */
	void add(WebRow gr) {
		// Rows are kept in the order the parser adds them, and that order is the index get() uses.
		rows.add(gr);
	}


}
