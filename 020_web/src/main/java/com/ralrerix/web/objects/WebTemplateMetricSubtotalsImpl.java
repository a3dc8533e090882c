package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.SAXSupport;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * This class contains all of the WebTemplateMetricSubtotal's associated with a WebMetric 
 * contained on a Template.
 * 
 * A WebTemplateMetricSubtotal refers to a subtotal belonging to a specific metric.   It is 
 * therefore associated with a specific WebMetric in the Template.
 * 
 */
class WebTemplateMetricSubtotalsImpl
	implements WebTemplateMetricSubtotals {

	// the subtotals, and an index of them by their unique key
	private LinkedList subtotalCollection;
	private HashMap keyIndex;

	// the metric this collection belongs to
	private WebTemplateMetricImpl ownerMetric;
	
	// the template this collection belongs to
	private WebTemplateImpl ownerTemplate;
	
	// is this collection read-only 
	private boolean readOnly;
	
	// constants used to check the constraint of metric types
	final static int MAXMETRICTYPE = -8;
	final static int MINMETRICTYPE = -20;

	// used for storing keys
	private int nextKey;
	
	private WebObjectsFactory factory;

	// logcategory
	private static final String CLASSNAME = "com.ralrerix.web.objects.WebTemplateMetricSubtotalsImpl";



	/**
	 *  Creates an empty, modifiable collection for the given metric on the given template.
	 */
	WebTemplateMetricSubtotalsImpl(WebObjectsFactory factory, WebTemplateImpl ownerTemplate,
		WebTemplateMetricImpl ownerMetric) {

		this.ownerTemplate = ownerTemplate;
		this.ownerMetric = ownerMetric;
		this.readOnly = false;
		this.subtotalCollection = new LinkedList();
		keyIndex = new HashMap();
		// Keys start at 1, so a parsed key of zero or less is treated as having no key.
		nextKey = 1;
		this.factory = factory;
	}
	
	
	/**
	 * This takes in a list of WebTemplateMetricSubtotals and makes this collection read-only
	 */
	void setSubset(LinkedList subtotalCollection, HashMap keyIndex) {
		// The given list and map are used as they are, and the collection becomes read-only: every
		// add, remove and clear call then throws UnsupportedOperationException.
		this.subtotalCollection = subtotalCollection;
		this.keyIndex = keyIndex;
		this.readOnly = true;
	}

	
	
	/* 
	 * Parses the XML that details the subtotals for this metric
	 */
	void handleSubtotals(SAXSupport collection) {
		// hand the SAX events to the inner class.
		new SubtotalsHandler(collection);
	}
	

	/** 
	 * Builds the object references of every subtotal in this collection.
	 */
	void buildOis(WebXMLBuilder xml) {
		// Nothing is written when there is no list.
		if (this.subtotalCollection==null) return;
	
		for (int i = 0; i < this.subtotalCollection.size(); i++) {
			((WebTemplateMetricSubtotalImpl)this.subtotalCollection.get(i)).buildOis(xml);
		}
	}
	
	/**
	 * This method appends just the inner body of this XML element, ready to nest
	 * or re-nest in any supported XML format. Nothing is appended if no subtotal
	 * is active.
	 */
	void buildXMLBody(WebXMLBuilder xml) {
		// When the list is empty nothing is written, not even an empty subtotals element.
		if (this.subtotalCollection==null || this.subtotalCollection.isEmpty()) {
			return;
		}
		
		// Avoid writing an empty <subtotals> tag when nothing is active.
		boolean containsCalc = false;
		for (int i = 0; i < this.subtotalCollection.size(); i++) {
			if (((WebTemplateMetricSubtotalImpl) subtotalCollection.get(i)).isActive()) {
				containsCalc = true;    // found at least one active calculation
				break;
			}
		}
		
		if (!containsCalc) {
			return;
		}	
		
		// The opening tag is written only after the loop above has found at least one active
		// subtotal.
		xml.addChild("subtotals");
	
		for (int i = 0; i < this.subtotalCollection.size(); i++) {
			((WebTemplateMetricSubtotalImpl)this.subtotalCollection.get(i)).buildXMLBody(xml);
		}
	    	
		// The true argument is passed through to closeElements unchanged.
		xml.closeElements("subtotals", true);
	}

	
	

	/**
	 * This method is used to add a built-in subtotal for this metric, if one for the 
	 * specified type does not already exist for this metric.
	 * 
	 * This method cannot be used to add a custom subtotal.  Use addCustom() to add a
	 * custom subtotal.
	 * 
	 * @param   metricType
	 *
	 * @return  the WebTemplateMetricSubtotal that is created
	 *
	 * @throws IllegalArgumentException if metric type is out of range or custom
	 * @throws UnsupportedOperationException if collection is read-only
	 */
	public WebTemplateMetricSubtotal add(int metricType)
		 throws IllegalArgumentException, UnsupportedOperationException {

		WebTemplateMetricSubtotalImpl newSubtotal = null;

		try {
		
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.entering( CLASSNAME, "add", new Object[] { String.valueOf(metricType) });
			}
		
			if (this.readOnly) {
	
				UnsupportedOperationException e = new UnsupportedOperationException("Cannot modify a read-only WebTemplateMetricSubtotals collection.");
				// No context or profile info needed.
				Log.logger.logp( Level.SEVERE, CLASSNAME, "add", "EXCEPTION", e );
							
				throw e;
			}
	
	
			// the add method cannot be used to add a custom subtotal (type -9)
			if (metricType == -9) {
				IllegalArgumentException e = new IllegalArgumentException("The add method cannot be used to add a custom subtotal.");

				// No context or profile info needed.
				Log.logger.logp( Level.WARNING, CLASSNAME, "add", "EXCEPTION", e );

				throw e;
			}

			// check that the metric type is within the range of -8 and -20
			if (metricType < MINMETRICTYPE || metricType > MAXMETRICTYPE) {
				IllegalArgumentException e = new IllegalArgumentException("Illegal metric type " + metricType + " given.");

				// No context or profile info needed.
				Log.logger.logp( Level.WARNING, CLASSNAME, "add", "EXCEPTION", e );

				throw e;
			}
	
			// If a subtotal of this type is already present it is returned, so a type never
			// appears twice and nextKey is not used up.
			for (int i = 0; i < this.subtotalCollection.size(); i++) {
				newSubtotal = (WebTemplateMetricSubtotalImpl)subtotalCollection.get(i);
				if (metricType == newSubtotal.getType()) {
					return newSubtotal;
				}
			}
	
			// A new built-in subtotal is created only after the read-only, custom-type and range
			// checks have all passed.
			newSubtotal =  new WebTemplateMetricSubtotalImpl(this.factory, this, this.ownerTemplate);
	
			newSubtotal.setType(metricType);
			// Keys come from a counter that only ever increases, so a removed subtotal's key is
			// never handed out again by this collection.
			newSubtotal.setKey(nextKey++);
			// The int key is autoboxed here, while the remove methods build an Integer explicitly;
			// both give equal map keys, so lookups by key match.
			this.keyIndex.put(newSubtotal.getKey(), newSubtotal);
			// add to the end of the collection
			this.subtotalCollection.add(newSubtotal);
			
			return newSubtotal;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting( CLASSNAME, "add", newSubtotal );
			}
		}

	}


	/**
	 * This method is used to add a custom subtotal for this metric, if one for the 
	 * specified expression does not already exist for this metric.
	 * 
	 * A metric for the totalling expression is required.
	 * 
	 * @param expr
	 * @return  the custom WebTemplateMetricSubtotal that is created
	 *
	 * @throws IllegalArgumentException if the specified expr is null
	 * @throws UnsupportedOperationException if collection is read-only
	 */
	public WebTemplateMetricSubtotal addCustom(WebMetric expr)
		 throws IllegalArgumentException, UnsupportedOperationException {

		WebTemplateMetricSubtotalImpl newSubtotal = null;
	
		try {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.entering( CLASSNAME, "addCustom", new Object[] { expr });
			}
	
	
			if (this.readOnly) {
	
				UnsupportedOperationException e = new UnsupportedOperationException("Cannot modify a read-only WebTemplateMetricSubtotals collection.");
	
				// No context or profile info needed.
				Log.logger.logp( Level.SEVERE, CLASSNAME, "addCustom", "EXCEPTION", e );
	
				throw e;
			}
	
			if (expr == null) {
				IllegalArgumentException e = new IllegalArgumentException("Cannot pass a null argument to addCustom method.");
	
				// No context or profile info needed.
				Log.logger.logp( Level.WARNING, CLASSNAME, "addCustom", "EXCEPTION", e );
	
				throw e;
			}
	
			// if a custom with that expression already exists, then simply return that one
			for (int i = 0; i < this.subtotalCollection.size(); i++) {
				newSubtotal = (WebTemplateMetricSubtotalImpl)subtotalCollection.get(i);
				if ( (newSubtotal.getType() == -9)
					&& newSubtotal.getDefinition().equals(expr)) {
	
					return newSubtotal;
				}
			}



			// No custom subtotal with this metric yet, so add it.
			newSubtotal = new WebTemplateMetricSubtotalImpl(this.factory, this, this.ownerTemplate);
			// No type is set here; a later lookup for type -9 finds this subtotal only if
			// setDefinition marks it as custom.
			newSubtotal.setDefinition(expr);
			newSubtotal.setKey(nextKey++);
			// add to the end of the collection
			this.subtotalCollection.add(newSubtotal);
			this.keyIndex.put(newSubtotal.getKey(), newSubtotal);
			
			return newSubtotal;
			
		} finally {

			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting( CLASSNAME, "addCustom", newSubtotal );
			}
		}	
	}

	
	
	/**
	 * Returns the WebTemplateMetricSubtotal at the given index.   This only includes 
	 * active and inactive built-in and custom subtotals for this metric.
	 *
	 * @param  i     index in the collection of WebTemplateMetricSubtotal's
	 * @return WebTemplateMetricSubtotal
	 */
	public WebTemplateMetricSubtotal get(int i)  
		throws IndexOutOfBoundsException {
	
			WebTemplateMetricSubtotal subtotal = null;
			
		try {
	
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.entering( CLASSNAME, "get", new Object[] { String.valueOf(i) });
			}
				
			// An index out of range throws IndexOutOfBoundsException from the list itself; the
			// finally block still logs the exit, with null.
			subtotal = (WebTemplateMetricSubtotal)this.subtotalCollection.get(i);
		
		} finally {
			
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting( CLASSNAME, "get", subtotal );
			}
				
		}
			
		return subtotal;

	}
	
	

	/**
	 * Returns the WebTemplateMetricSubtotal associated with the specified metric type.
	 * Throws IllegalArgumentException if a subtotal of the corresponding metricType
	 * doesn't exist.
	 * 
	 * Use the add methods to ensure one exists.
	 *
	 * @param  metricType   WebMetricSubtotalDefinition int constant
	 * @return WebTemplateMetricSubtotal
	 *
	 * @throws IllegalArgumentException if the metric type is out of range
	 * @throws IllegalArgumentException if no subtotal found of specified type
	 */
	public WebTemplateMetricSubtotal getByType(int metricType)   
		throws IllegalArgumentException {

		WebTemplateMetricSubtotal subtotal = null;

		try {
			
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.entering( CLASSNAME, "getByType", new Object[] { String.valueOf(metricType) });
			}
			
			
			// An out-of-range type throws from the helper before the search, so
			// IllegalArgumentException covers both a bad type and a type that was not found.
			subtotal = getSubtotalByType(metricType);	
	
			if (subtotal == null) {
			
				IllegalArgumentException e = new IllegalArgumentException("metric type " + metricType + " not found in collection.");
	
				// No context or profile info needed.
				Log.logger.logp( Level.WARNING, CLASSNAME, "getByType", "EXCEPTION", e );
	
				throw e;
	
			}
			
			return subtotal;
		
		} finally {
			
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting( CLASSNAME, "getByType", subtotal );
			}

			}
			
	}

	
	// helper private method to get the subtotal by type
	private WebTemplateMetricSubtotal getSubtotalByType(int metricType) {
		
		// check that the metric type is within the range of -8 and -20
		if (metricType < MINMETRICTYPE || metricType > MAXMETRICTYPE) {
			IllegalArgumentException e = new IllegalArgumentException("Illegal metric type " + metricType + " given.");

			// No context or profile info needed.
			Log.logger.logp( Level.WARNING, CLASSNAME, "getSubtotalByType", "EXCEPTION", e );

			throw e;
		}

		// search the collection for the right subtotal of this type
		for (int i =0; i<this.subtotalCollection.size(); i++) {
			WebTemplateMetricSubtotal subtotal = (WebTemplateMetricSubtotal)this.subtotalCollection.get(i);
			if (subtotal.getType()==metricType) {
				return subtotal;
			}
		}
		
		return null;
		
	}
	


	/**
	 * Removes the WebTemplateMetricSubtotal at this position, removing it from
	 * the template first if it was active, and sets it to invalid.
	 * This method is not recommended, use removeCustom() if possible.
	 *
	 * @param index where to remove
	 * @throws IndexOutOfBoundsException
	 * @throws UnsupportedOperationException if this collection is read-only
	 */
	public void remove(int index) throws IndexOutOfBoundsException, UnsupportedOperationException {

		try {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.entering( CLASSNAME, "remove", new Object[] { String.valueOf(index) });
			}
				

			if (this.readOnly) {
	
				UnsupportedOperationException e = new UnsupportedOperationException("Cannot remove from a read-only collection.");
	
				// No context or profile info needed.
				Log.logger.logp( Level.SEVERE, CLASSNAME, "remove", "EXCEPTION", e);
	
				throw e;
			}
	
	
			// get the subtotal from the given position
			WebTemplateMetricSubtotalImpl subtotal = (WebTemplateMetricSubtotalImpl)this.subtotalCollection.get(index);

			// The subtotal is removed from the template before it is marked invalid, because
			// removeAll() acts on the live subtotal.
			if (subtotal.isActive()) {
				// active template subtotals also remove all of the available subtotal
				//	from the formatOptions of the template columns
				subtotal.removeAll();
			}

			// set it to invalid so that the user cannot reuse it
			subtotal.setValid(false);
	
			// and remove it from the internal collection
			this.subtotalCollection.remove(index);
			// Removal always updates the list and the key index together, so the two stay in step.
			this.keyIndex.remove(new Integer(subtotal.getKey()));

		} finally {
			
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting( CLASSNAME, "remove" );
			}

			}			
	}
	
	
	/**
	 * Removes the given WebTemplateMetricSubtotal and sets it to invalid.  In the
	 * case of active subtotals, this method also removes the subtotal from the
	 * template first.
	 *
	 *  This method is not recommended, use removeCustom() if possible.
	 *  
	 * @param subtotal  an existing built-in or custom WebTemplateMetricSubtotal
	 *
	 * @throws IllegalArgumentException if the given subtotal is not found
	 * @throws UnsupportedOperationException
	 */
	public void remove(WebTemplateMetricSubtotal subtotal) throws IllegalArgumentException, UnsupportedOperationException {

		try {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.entering( CLASSNAME, "remove", new Object[] { subtotal });
			}
		

			if (this.readOnly) {
	
				UnsupportedOperationException e = new UnsupportedOperationException("Cannot remove from a read-only collection.");
	
				// No context or profile info needed.
				Log.logger.logp( Level.WARNING, CLASSNAME, "remove", "EXCEPTION", e );
				
				throw e;
			}
	
			WebTemplateMetricSubtotalImpl subtotalImpl = 
				(WebTemplateMetricSubtotalImpl)subtotal;
	
			// check for null subtotal or if its invalid
			if (subtotalImpl == null || !subtotalImpl.isValid()) {
	
				IllegalArgumentException e = new IllegalArgumentException("Object passed to method is invalid");
	
				// No context or profile info needed.
				Log.logger.logp( Level.WARNING, CLASSNAME, "remove", "EXCEPTION", e );
				
				throw e;
			}
	
			// get the index of this subtotal
			int index = this.subtotalCollection.indexOf(subtotalImpl);
	
			// A valid subtotal that belongs to another collection is not found in this list.
			if (index == -1) {
				IllegalArgumentException e = new IllegalArgumentException("Object passed to remove method not contained in collection.");
	
				// No context or profile info needed.
				Log.logger.logp( Level.WARNING, CLASSNAME, "remove", "EXCEPTION", e );
	
				throw e;
			}
	
			if (subtotalImpl.isActive()) {
				// active template subtotals also remove all of the available subtotal
				//	from the formatOptions of the template columns
				subtotalImpl.removeAll();
			}
	
			subtotalImpl.setValid(false);
	
			// remove it from the internal collection
			this.subtotalCollection.remove(index);
			this.keyIndex.remove(new Integer(subtotalImpl.getKey()));

		} finally {
			
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting( CLASSNAME, "remove" );
			}

			}	
	}
	
	

	/**
	 * This is used for removing custom subtotals.  The subtotal is removed from the
	 * template first if it was active, then set to invalid and removed from this
	 * collection.
	 * 
	 * @param subtotal  WebTemplateMetricSubtotal to remove, must be custom
	 * @throws IllegalArgumentException if invalid subtotal given
	 * @throws UnsupportedOperationException if collection is read only
	 */
	public void removeCustom(WebTemplateMetricSubtotal subtotal) 
		throws IllegalArgumentException, UnsupportedOperationException {
		
		try {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.entering( CLASSNAME, "removeCustom", new Object[] { subtotal });
			}
				

			if (this.readOnly) {
	
				UnsupportedOperationException e = new UnsupportedOperationException("Cannot remove from a read-only collection.");
	
				// No context or profile info needed.
				Log.logger.logp( Level.SEVERE, CLASSNAME, "removeCustom", "EXCEPTION", e );
	
				throw e;
			}
	
			// The cast throws ClassCastException if the argument is a different implementation.
			// Nothing here checks that the subtotal really is custom.
			WebTemplateMetricSubtotalImpl subtotalImpl = 
				(WebTemplateMetricSubtotalImpl)subtotal;
	
			// check for null subtotal or if its invalid
			if (subtotalImpl == null || !subtotalImpl.isValid()) {
	
				IllegalArgumentException e = new IllegalArgumentException("Object passed to method is invalid");
	
				// No context or profile info needed.
				Log.logger.logp( Level.WARNING, CLASSNAME, "removeCustom", "EXCEPTION", e );
	
				throw e;
			}
	
			// get the index of this subtotal
			int index = this.subtotalCollection.indexOf(subtotalImpl);
	
			if (index == -1) {
				IllegalArgumentException e = new IllegalArgumentException("Object passed to remove method not contained in collection.");
	
				// No context or profile info needed.
				Log.logger.logp( Level.WARNING, CLASSNAME, "removeCustom", "EXCEPTION", e );
				
				throw e;
			}
	
			if (subtotalImpl.isActive()) {
				// active template subtotals also remove all of the available subtotal
				//	from the formatOptions of the template columns
				subtotalImpl.removeAll();
			}
	
			subtotalImpl.setValid(false);
	
			// remove it from the internal collection
			this.subtotalCollection.remove(index);
			this.keyIndex.remove(new Integer(subtotalImpl.getKey()));

		} finally {
			
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting( CLASSNAME, "removeCustom" );
			}

			}	
						
	}




	/**
	 * This is used to remove all subtotals from this metric
	 * 
	 * @throws  UnsupportedOperationException if collection is read-only
	 */
	public void clear() throws UnsupportedOperationException {

		try {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.entering( CLASSNAME, "clear" );
			}
			
			
			if (this.readOnly) {
	
				UnsupportedOperationException e = new UnsupportedOperationException("Cannot clear a read-only collection.");
	
				// No context or profile info needed.
				Log.logger.logp( Level.SEVERE, CLASSNAME, "clear", "EXCEPTION", e );
	
				throw e;
			}
	

			// also, invalidate all of the subtotals in this collection
			for (int i = 0; i < this.subtotalCollection.size(); i++) {
				((WebTemplateMetricSubtotalImpl)this.subtotalCollection.get(i)).setValid(false);
			}
			
			// generate a delta; for clear, just add a single entry
			// for the removal of _all_ subtotals.
			this.ownerTemplate.getTemplateDelta().appendRemoveSubtotalsToDelta(
				this.ownerMetric.getMetric().getID());
				
			
			// New list and map objects are made, so a read-only subset made earlier by
			// findTypedObjects keeps its own references.
			subtotalCollection = new LinkedList();
			keyIndex = new HashMap();

		} finally {
			
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting( CLASSNAME, "clear" );
			}


			}	

	}
	
	
	/**
	 * Check to see if a subtotal of 
	 * the specified type is active in the collection 
	 * 
	 * @param  metricType   WebMetricSubtotalDefinition int constant
	 * @return boolean (true if contained, false otherwise),  always false if not found
	 */
	public boolean  containsActiveType(int metricType) {
		
		boolean containsType = false;
		
		try {
	
			// No context or profile info needed.
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.entering( CLASSNAME, "containsActiveType", new Object[] { String.valueOf(metricType) });
			}
				
			WebTemplateMetricSubtotal subtotal = getSubtotalByType( metricType);	

			// A type that is not present gives false, but a type out of range throws from
			// getSubtotalByType.
			containsType = subtotal != null && subtotal.isActive();
		
		} finally {
			
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting( CLASSNAME, "containsActiveType", String.valueOf(containsType) );
			}

			}				
		
		return containsType;
	}

	

	/**
	 * Check to see if this collection is read-only.    A collection becomes read-only when it
	 * represents a subset of subtotals returned by findTypedObjects().
	 * 
	 *  Modifications are never allowed to a read-only collection.
	 * 
	 * @return  true if no modifications allowed to the collection
	 */
	public boolean  isReadOnly() {
	
		// No context or profile info needed.
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp( Level.FINE, CLASSNAME, "isReadOnly", "Property value", String.valueOf(this.readOnly));
		}
			
		
		return  this.readOnly;
	}

	


	/**
	 * Return the size of the collection.
	 * 
	 * @return  the number of subtotals
	 */
	public int  size() {
		
		int size = this.subtotalCollection.size();
		
		// No context or profile info needed.
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp( Level.FINE, CLASSNAME, "size", "Property value", String.valueOf(size));
		}
			
			
		
		return size;
	}

	
	/**
	 * Return whether or not the collection is empty.
	 * 
	 * @return  true if the collection contains no subtotals
	 */
	public boolean  isEmpty() {
		
		boolean isEmpty = this.subtotalCollection.isEmpty();
		
		// No context or profile info needed.
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp( Level.FINE, CLASSNAME, "isEmpty", "Property value", String.valueOf(isEmpty));
		}
		
		return isEmpty;
	}

	


	/**
	 * Finds and returns a subset collection of all the objects whose 
	 * types we are interested in finding
	 * 
	 * @param   types of objects we want to find
	 * @return  collection of requested objects (if any)
	 */
	public WebTemplateMetricSubtotals  findTypedObjects(
		int  objTypes[]) {
		
		WebTemplateMetricSubtotalsImpl newCollection = null;
		
		try {

			if (Log.logger.isLoggable(Level.FINE)) {
				// String.valueOf on an array logs the array's identity, not its contents.
				Log.logger.entering( CLASSNAME, "findTypedObjects", new Object[] {String.valueOf(objTypes)} );
			}
			
			newCollection = 
				new WebTemplateMetricSubtotalsImpl(this.factory, this.ownerTemplate, this.ownerMetric);
	
			LinkedList newList = new LinkedList();
			WebTemplateMetricSubtotalImpl currSubtotal = null;
	
			// for every subtotal
			for (int i = 0; i < this.subtotalCollection.size(); i++) {

				currSubtotal = (WebTemplateMetricSubtotalImpl)subtotalCollection.get(i);
				int type = currSubtotal.getType();
	
				// for every passed in type
				for (int j = 0; j < objTypes.length; j++) {
	
					// The break keeps a subtotal from being added twice when objTypes repeats a
					// type.
					if (type == objTypes[j]) { // found one so add it to subset and break
						newList.add(currSubtotal);
						break;	
					}
				}
			}
	
			// propagate the new list to the new collection
			newCollection.setSubset(newList, this.keyIndex);
	
			return newCollection;
		
		} finally {
			
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting( CLASSNAME, "findTypedObjects", newCollection );
			}
			
		}
	}
	
	
	/**
	 * Return an Enumeration of all the objects in the container, in collection order.
	 * 
	 * @return  an Enumeration of the values in the collection
	 */
	public Enumeration  elements() {
		
		return Collections.enumeration(this.subtotalCollection);
	}

	
	
	WebMetric getMetric() {

		return this.ownerMetric.getMetric();
	}


	/**
	 * Returns the subtotal with the given unique key.
	 * 
	 * @param key, the unique key assigned to all collections and their objects
	 * @throws IllegalArgumentException if an object with the given key is not found.
	 */
	public WebTemplateMetricSubtotal getItemByKey(int key) throws IllegalArgumentException {
		
		WebTemplateMetricSubtotalImpl subtotal = null;
		
		try {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.entering( CLASSNAME, "getItemByKey", new Object[] { String.valueOf(key) });
			}
		
			// The key is looked up in the shared index, which may hold more than this collection's
			// list.
			subtotal = 
				(WebTemplateMetricSubtotalImpl)this.keyIndex.get(new Integer(key));
		
			if (subtotal == null) {
			
				IllegalArgumentException e = new IllegalArgumentException("Cannot find an object with key " + key);
	
				// No context or profile info needed.
				Log.logger.logp( Level.WARNING, CLASSNAME, "getItemByKey", "EXCEPTION", e );
	
				throw e;
	
			}

			return subtotal;
			
			
		} finally {
			
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting( CLASSNAME, "getItemByKey", subtotal );
			}

			}	
			
	}
	

	
	/**
	 * Functionally identical to remove(object), but looks the object up by its key.
	 * 
	 * @param key of the object to remove
	 * @throws IllegalArgumentException if passed an invalid key
	 * @throws UnsupportedOperationException if this collection is read-only
	 */
	public void removeItemByKey(int key) throws IllegalArgumentException, UnsupportedOperationException {

		try {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.entering( CLASSNAME, "removeItemByKey", new Object[] { String.valueOf(key) });
			}
	
	
			if (this.readOnly) {
	
				UnsupportedOperationException e = new UnsupportedOperationException("Cannot remove an object from a read-only collection.");
	
				// No context or profile info needed.
				Log.logger.logp( Level.SEVERE, CLASSNAME, "removeItemByKey", "EXCEPTION", e );
	
				throw e;
			}
	
	
			// get the subtotal
			WebTemplateMetricSubtotalImpl subtotal = 
				(WebTemplateMetricSubtotalImpl)this.keyIndex.get(new Integer(key));
	
			if (subtotal == null) {
			
				IllegalArgumentException e = new IllegalArgumentException("Cannot find an object with key " + key);
	
				// No context or profile info needed.
				Log.logger.logp( Level.WARNING, CLASSNAME, "removeItemByKey", "EXCEPTION", e );
	
				throw e;
	
			}

			if (subtotal.isActive()) {
				// active template subtotals also remove all of the available subtotal
				//	from the formatOptions of the template columns
				subtotal.removeAll();
			}

			subtotal.setValid(false);
	
			// remove it from the internal collection
			this.subtotalCollection.remove(subtotal);
			this.keyIndex.remove(new Integer(key));

		} finally {
			
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting( CLASSNAME, "removeItemByKey" );
			}

			}	
	}



	/**
	 * Removes and invalidates all subtotals without generating any delta.
	 * 
	 */
	void clearWithoutDelta() {
	
		// This works like clear() but writes no template delta.
		if (this.readOnly) {
	
			UnsupportedOperationException e = new UnsupportedOperationException("Cannot clear a read-only collection.");
	
			// No context or profile info needed.
			Log.logger.logp( Level.SEVERE, CLASSNAME, "clearWithoutDelta", "EXCEPTION", e );
	
			throw e;
		}
	

		// also, invalidate all of the subtotals in this collection
		for (int i = 0; i < this.subtotalCollection.size(); i++) {
			((WebTemplateMetricSubtotalImpl)this.subtotalCollection.get(i)).setValid(false);
		}
			
				
		subtotalCollection = new LinkedList();
		keyIndex = new HashMap();
	}


	/**
	 * Returns the WebTemplateMetricSubtotal associated with the passed in metric
	 * definition, if one already exists, for the subtotal type -9 (custom); null
	 * is returned if none exists.
	 *
	 * @param  metric   WebMetric to locate, must be a subtotaling expression
	 * @return either null or the one existing custom WebTemplateMetricSubtotal
	 */
	WebTemplateMetricSubtotal getCustomSubtotalByDefinition(WebMetric metric) {

		// search the collection for the custom subtotal whose definition matches

		for (int i =0; i<this.subtotalCollection.size(); i++) {
			WebTemplateMetricSubtotalImpl subtotal = 
				(WebTemplateMetricSubtotalImpl)this.subtotalCollection.get(i);
			// Only custom subtotals are compared; built-in ones are skipped before getDefinition()
			// is called.
			if (subtotal.getType() == -9 &&
				subtotal.getDefinition().equals(metric)) {
				return subtotal;
			}
		}
		
		return null;
		
	}



	
	
	/**
	 * Inner handler class to handle the SAX events that make up the
	 * XML message for this collection.
	 *
	 */
	private class SubtotalsHandler extends AbstractHandler {

		//
		// the subtotal which is currently being contructed.
		//
		WebTemplateMetricSubtotalImpl currSubtotal = null;

		
		/**
		 * Constructor
		 */
		SubtotalsHandler(SAXSupport collection) {
			super(collection);
		}
	
		
		/**
		 * Implements the superclass to handle the basic events for this class.    This
		 * method is called when the startElement event is fired
		 */
		protected void doStartElement(
			String uri, 
			String localName,
			String qName, 
			Attributes attributes) 
			throws SAXException {
	
			// Only "subtotal" elements directly under the collection element start a new subtotal;
			// deeper elements are left to the subtotal's own handler.
			if (this.depth == 1) {
				if ("subtotal".equals(localName)) {
					// start of a subtotal
					this.currSubtotal =  new WebTemplateMetricSubtotalImpl(factory, WebTemplateMetricSubtotalsImpl.this, ownerTemplate);
					this.currSubtotal.handleSubtotal(this.parser);
				}
			} 

		}

	
		/**
		 * Implements the superclass to handle the basic events for this class.    This
		 * method is called when the endElement is fired.
		 */
		protected void doEndElement(
			String uri, 
			String localName,
			String qName) 
			throws SAXException {
			
			if (this.depth == 1 
				&& "subtotal".equals(localName)) 
			{
				// end of a subtotal
				int key = this.currSubtotal.getKey();
				// A key above zero came from the parsed XML and is kept; nextKey is raised past it
				// so later add() calls never reuse it. For example, parsed keys 3 and 7 leave
				// nextKey at 8. A key of zero or less gets the next free key instead.
				if (key > 0) {
					if (key >= nextKey)
						nextKey = key + 1;
				} else {
					this.currSubtotal.setKey(nextKey++);
				}
				
				// The subtotal is added to both the list and the key index only when its element
				// closes, after handleSubtotal has filled in its key and type.
				subtotalCollection.add(this.currSubtotal);
				keyIndex.put(new Integer(this.currSubtotal.getKey()), this.currSubtotal);
				// Cleared so that a stray end element cannot add the same subtotal twice.
				this.currSubtotal = null;
			}
	
		}



	}		// class SubtotalsHandler
	
	
	
	
	
}
