package com.ralrerix.web.objects;

import com.ralrerix.utils.EnumTriStateIndicator;
import com.ralrerix.utils.HashList;
import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SAXSupportException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

class WebGraphPropertiesImpl extends WebDomSupport implements
		WebGraphProperties {
	private HashList WGPList;

	private int height;

	private int width;

	private int majorType;

	private int minorType;

	private EnumTriStateIndicator asH;

	private EnumTriStateIndicator asV;

	private EnumTriStateIndicator sbc;

        private EnumTriStateIndicator ist;

	private boolean isModified;

	private boolean readOnly;

	private WebObjectsFactory factory;

	private final static String CLASSNAME = "com.ralrerix.web.objects.WebGraphPropertiesImpl";

	private boolean isPopulated;

	private EditTracker editTracker;

	private WebViewGraphImpl ownerViewGraph;

	//
	// Package-level constructors
	//
	WebGraphPropertiesImpl(WebObjectsFactory factory) {
		this(factory, null);
	}

	WebGraphPropertiesImpl(WebObjectsFactory factory,
			WebViewGraphImpl ownerViewGraph) {
		this.ownerViewGraph = ownerViewGraph;

		WGPList = new HashList();
		height = 0;
		width = 0;
		majorType = 0;
		minorType = 0;
		asH = EnumTriStateIndicator.MAYBE;
		asV = EnumTriStateIndicator.MAYBE;
                sbc = EnumTriStateIndicator.MAYBE;
                ist = EnumTriStateIndicator.MAYBE;
		isModified = false;
		readOnly = false;

		this.factory = factory;

		isPopulated = false;
		editTracker = null;
	}

	//
	// Property manipulation methods
	//

	/**
	 * Retrieves the WebGraphProperty with the specified object and attribute id
	 * 
	 * @param objectID
	 *            an int value that specifies the object id of this property.
	 * 
	 * @param attributeID
	 *            an int value that specifies the attribute id for this
	 *            property.
	 * @return WebGraphProperty object for the corresponding
	 *         objectID/attributeID combination.
	 */
	public WebGraphProperty findGraphProperty(int objectID, int attributeID) {
		return findGraphProperty(objectID, attributeID, -1);
	}

	/**
	 * Retrieves the WebGraphProperty with the specified object and attribute id
	 * 
	 * @param objectID
	 *            an int value that specifies the object id of this property.
	 * 
	 * @param attributeID
	 *            an int value that specifies the attribute id for this
	 *            property.
	 * 
     * @param seriesID
     * 			  an int value that specifies the series id for this property
     * 
	 * @return WebGraphProperty object for the corresponding
	 *         objectID/attributeID combination.
	 */
	public WebGraphProperty findGraphProperty(int objectID, int attributeID, int seriesID) {

		WebGraphProperty wgp = null;

		try {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.entering(CLASSNAME, "findGraphProperty", new Object[] {
		            String.valueOf(objectID), String.valueOf(attributeID), String.valueOf(seriesID) });
			}

			// The lookup key is "objectID@attributeID@seriesID". For example, (9999, 556, 2)
			// becomes "9999@556@2", and the overload without a series uses -1, giving
			// "9999@556@-1". addInternal and EditTracker build keys the same way, so the three
			// must stay in step.
			String key = String.valueOf(objectID) + "@"
					+ String.valueOf(attributeID) + "@" + String.valueOf(seriesID);

			wgp = (WebGraphProperty) WGPList.get(key);
		} catch (IllegalArgumentException e) {
			wgp = null;
            Log.logger.logp(Level.WARNING, CLASSNAME, "findGraphProperty", "Unexpected Number Format for the key", e);
		} finally {
			if (Log.logger.isLoggable(Level.FINE))
			{
				Log.logger.exiting(CLASSNAME, "findGraphProperty", wgp);
			}

		}

		return wgp;
	}

	/**
	 * Adds a WebGraphProperty with the specified object and attribute id and
	 * value pair into the vector
	 * 
	 * @param objectID
	 *            an int value that specifies the object id of this property.
	 * 
	 * @param attributeID
	 *            an int value that specifies the attribute id for this
	 *            property.
	 * 
	 * @param value
	 *            a String that specifies the value of the property
	 * @return WebGraphProperty instance corresponding to the new object
	 */
	public WebGraphProperty add(int objectID, int attributeID, String value)
	throws UnsupportedOperationException {
		return add(objectID, attributeID, -1, value);
	}

	/**
	 * Adds a WebGraphProperty with the specified object and attribute id and
	 * value pair into the vector
	 * 
	 * @param objectID
	 *            an int value that specifies the object id of this property.
	 * 
	 * @param attributeID
	 *            an int value that specifies the attribute id for this
	 *            property.
	 *
	 * @param seriesID
	 *            an int value that specifies the series id for this property
	 *
	 * @param value
	 *            a String that specifies the value of the property
	 * @return WebGraphProperty instance corresponding to the new object
	 */
	public WebGraphProperty add(int objectID, int attributeID, int seriesID, String value)
	        throws UnsupportedOperationException {

		WebGraphProperty wp = null;

		try {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.entering(CLASSNAME, "add", new Object[] {
		            String.valueOf(objectID), String.valueOf(attributeID), String.valueOf(seriesID), value});
			}

			if (readOnly) {
				UnsupportedOperationException e = new UnsupportedOperationException(
				        "Cannot add to a read-only object");
				Log.logger.logp(Level.SEVERE, CLASSNAME, "add", "EXCEPTION", e);
				throw e;
			}

			wp = addInternal(objectID, attributeID, seriesID, value);

			// The modification is recorded even when an existing property was only updated, so the
			// change is later listed among the modified properties.
			getEditTracker().addPropertyModification(objectID, attributeID, seriesID, wp);

		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASSNAME, "add", wp);
			}
		}

		return wp;
	}

	/**
	 * This method wraps the actual adding functionality. The
	 * add(objectID,attributeID,seriesID,value) is validated and delegated to this method.
	 * 
	 */
	WebGraphProperty addInternal(int objectID, int attributeID, String value) {
		return addInternal(objectID, attributeID, -1, value);
	}

	/**
	 * This method wraps the actual adding functionality. The
	 * add(objectID,attributeID,seriesID,value) is validated and delegated to this method.
	 * 
	 */
	WebGraphProperty addInternal(int objectID, int attributeID, int seriesID, String value) {

		// If a property already exists for the key, its value is updated in place instead of
		// adding a second entry, so each key appears at most once in the list. No read-only check
		// or edit tracking is done here; callers that need those go through add().
		WebGraphPropertyImpl wgpi = (WebGraphPropertyImpl) findGraphProperty(objectID, attributeID, seriesID);

		if (wgpi != null) {
			// found the object. Just set value
			wgpi.setValueInternal(value);
		} else {// we need to add the property
			wgpi = new WebGraphPropertyImpl(factory, this, objectID,
                    attributeID, value, seriesID);
			String key = String.valueOf(objectID) + "@"
					+ String.valueOf(attributeID) + "@" + String.valueOf(seriesID);
			WGPList.add(key, wgpi);

		}

		return wgpi;
	}

	/**
	 * Retrieves the property at the specified index
	 * 
	 * @param index
	 *            an int value that specifies the index of the objectID/
	 *            attributeID/ property value triplet
	 * @return WebGraphProperty object for the corresponding index
	 * 
	 */
	public WebGraphProperty get(int index) throws IndexOutOfBoundsException {
		WebGraphProperty wp = null;

		try {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.entering(CLASSNAME, "get", new Object[] {
		            String.valueOf(index) });
			}

			wp = (WebGraphProperty) WGPList.get(index);

		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASSNAME, "get", wp);
			}

		}

		return wp;
	}

	/**
	 * Removes the WebGraphProperty at the specified index
	 * 
	 * @param index
	 *            an int value that specifies the index of the property.
	 */
	public void remove(int index) throws UnsupportedOperationException,
			IndexOutOfBoundsException {

		try {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.entering(CLASSNAME, "remove", new Object[] {
		            String.valueOf(index) });
			}

			if (readOnly) {
				UnsupportedOperationException e = new UnsupportedOperationException(
						"Cannot remove from a read-only object");
				Log.logger.logp(Level.SEVERE, CLASSNAME, "remove", "EXCEPTION", e);
				throw e;
			}

			// remove() is not guarded by an existence check beforehand. An index outside the list
			// can throw from the list itself.
			WebGraphProperty wp = (WebGraphProperty) WGPList.remove(index);

			if(editTracker != null) {
				editTracker.removePropertyModification(wp.getObjectID(),wp.getAttributeID());
			}

		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASSNAME, "remove");
			}

		}

	}

	/**
	 * Removes all objects from the WebGraphProperties class
	 */
	public void clear() throws UnsupportedOperationException {
		try {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.entering(CLASSNAME, "clear");
			}

			if (readOnly) {
				UnsupportedOperationException e = new UnsupportedOperationException(
						"Cannot clear a read-only object");
				Log.logger.logp(Level.SEVERE, CLASSNAME, "clear", "EXCEPTION", e);
				throw e;
			}
			WGPList.clear();

			if(editTracker != null) {
				editTracker.clearPropertyModifications();
			}

		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASSNAME, "clear");
			}

		}
	}

	/**
	 * Returns number of elements in the vector.
	 */
	public int size() {
		int wSize = WGPList.size();

		if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "size", "Property value",
	            String.valueOf(wSize));
		}

		return wSize;
	}


	/**
	 * Returns whether the vector has no elements.
	 */
	public boolean isEmpty() {
		boolean isEmpty = WGPList.isEmpty();

		if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "isEmpty", "Property value",
	            String.valueOf(isEmpty));
		}

		return isEmpty;
	}

	/**
	 * Retrieves an enumeration of all the WebGraphProperties
	 * 
	 * @return an Enumeration of all the WebGraphProperty objects
	 * 
	 */
	public Enumeration elements() {
		return WGPList.elements();
	}

	/**
	 * Retrieves an enumeration of all the WebGraphProperties with the specified
	 * object ID and attribute ID
	 * 
	 * @param objectID
	 *            an int value that specifies the object id of this property.
	 * 
	 * @param attributeID
	 *            an int value that specifies the attribute id for this
	 *            property
	 * @return an Enumeration of all the WebGraphProperty objects with the
	 *         specified objectID and attributeID combination
	 * 
	 */
	public Enumeration elements(int objectID, int attributeID) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASSNAME, "elements", new Object[] {
	            String.valueOf(objectID), String.valueOf(attributeID) });
		}

		List propList = new ArrayList();
		for (int i = 0; i < WGPList.size(); i++) {
			WebGraphProperty prop = (WebGraphProperty) WGPList.get(i);
			if (prop.getObjectID() == objectID
					&& prop.getAttributeID() == attributeID) {
				propList.add(prop);
			}
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASSNAME, "elements", propList);
		}

		return Collections.enumeration(propList);
	}

	//
	// Property get/set methods
	//

	public int getHeight() {
		if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getHeight", "Property value",
	            String.valueOf(height));
		}

		return height;
	}

	public int getWidth() {
		if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getWidth", "Property value",
	            String.valueOf(width));
		}

		return width;
	}

	public int getMajorType() {
		if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getMajorType", "Property value",
		            String.valueOf(majorType));
		}

		return majorType;
	}

	/**
	 * For major type 0x400, stored minor types 0x4 and 0x8 are returned as 1 and 2. Every other
	 * combination returns the stored value unchanged. XML output still writes the stored
	 * minorType, not this mapped value.
	 */
	public int getMinorType() {
		// Special handling for the sub-types of major type 0x400.
		if (majorType == 0x400)
		{
			switch (minorType)
			{
			case 0x4:
				return 1;
			case 0x8:
				return 2;
			}
		}

		// Default behavior.
		return minorType;
	}

	public boolean getAutosizeHorizontal() {
		if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getAutosizeHorizontal",
		            "Property value", String.valueOf(asH));
		}

		return asH.mapToBoolean();
	}

	public boolean getAutosizeVertical() {
		if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getAutosizeVertical",
		            "Property value", String.valueOf(asV));
		}

		return asV.mapToBoolean();
	}

	public void setAutosizeHorizontal(boolean aASH)
        {
		if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "setAutosizeHorizontal",
		            "Property value", String.valueOf(aASH));
		}

		if (readOnly) {
			UnsupportedOperationException e = new UnsupportedOperationException(
					"Cannot modify a read-only object");
			Log.logger.logp(Level.SEVERE, CLASSNAME, "setAutosizeHorizontal",
			        "EXCEPTION", e);
			throw e;
		}

		asH = EnumTriStateIndicator.mapFromBoolean(aASH);

		getEditTracker().addMemberModification(EditTracker.AUTO_SIZE_HORIZONTAL);
	}

	public boolean isSeriesByColumns() {
		if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASSNAME, "isSeriesByColumns",
                "Property value", String.valueOf(sbc));
		}

		return sbc.mapToBoolean();
	}

        public void setSeriesByColumns(boolean aSbc) {
		if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASSNAME, "setSeriesByColumns",
                "Property value", String.valueOf(aSbc));
		}

		if (readOnly) {
			UnsupportedOperationException e = new UnsupportedOperationException(
			        "Cannot modify a read-only object");
                        Log.logger.logp(Level.SEVERE, CLASSNAME, "setSeriesByColumns",
			        "EXCEPTION", e);
			throw e;
		}

		sbc = EnumTriStateIndicator.mapFromBoolean(aSbc);

		getEditTracker().addMemberModification(EditTracker.SERIES_BY_COLUMNS);
	}
        
        public boolean isTotalsEnabled()
        {
            if (Log.logger.isLoggable(Level.FINE)) 
            {
                Log.logger.logp(Level.FINE, CLASSNAME, "isTotalsEnabled",
                        "Property value", String.valueOf(ist));
            }
            
            return ist.mapToBoolean();
        }
        
        public void setTotalsEnabled(boolean b)
        {
            if (Log.logger.isLoggable(Level.FINE)) 
            {
                Log.logger.logp(Level.FINE, CLASSNAME, "setTotalsEnabled",
                        "Property value", String.valueOf(b));
            }
            
            if (readOnly) 
            {
		UnsupportedOperationException e = new UnsupportedOperationException(
			        "Cannot modify a read-only object");
                Log.logger.logp(Level.SEVERE, CLASSNAME, "setTotalsEnabled",
			        "EXCEPTION", e);
		throw e;
            }
            
            ist = EnumTriStateIndicator.mapFromBoolean(b);
            getEditTracker().addMemberModification(EditTracker.IS_TOTALS_ENABLED);
        }

	public void setAutosizeVertical(boolean aASV)
    {
		if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "setAutosizeVertical",
		            "Property value", String.valueOf(aASV));
		}

		if (readOnly) {
			UnsupportedOperationException e = new UnsupportedOperationException(
					"Cannot modify a read-only object");
			Log.logger.logp(Level.SEVERE, CLASSNAME, "setAutosizeVertical",
			        "EXCEPTION", e);
			throw e;
		}

		asV = EnumTriStateIndicator.mapFromBoolean(aASV);
		getEditTracker().addMemberModification(EditTracker.AUTO_SIZE_VERTICAL);
	}

	public void setHeight(int newHeight) throws UnsupportedOperationException,
			IllegalArgumentException {
		if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "setHeight", "Property value",
	            String.valueOf(newHeight));
		}

		if (readOnly) {
			UnsupportedOperationException e = new UnsupportedOperationException(
					"Cannot modify a read-only object");
			Log.logger.logp(Level.SEVERE, CLASSNAME, "setHeight", "EXCEPTION", e);
			throw e;
		}

		// Zero and negative heights are rejected. This also means a missing or zero "gh" attribute
		// in loadFromXMLNode cannot reset the height.
		if (newHeight <= 0) {
			IllegalArgumentException e = new IllegalArgumentException(
					"Invalid graph height.");
			Log.logger.logp(Level.SEVERE, CLASSNAME, "setHeight", "EXCEPTION", e);
			throw e;
		}

		height = newHeight;

		getEditTracker().addMemberModification(EditTracker.HEIGHT);
	}

	public void setWidth(int newWidth) throws UnsupportedOperationException,
			IllegalArgumentException {
		if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "setWidth", "Property value",
	            String.valueOf(newWidth));
		}

		if (readOnly) {
			UnsupportedOperationException e = new UnsupportedOperationException(
					"Cannot modify a read-only object");
			Log.logger.logp(Level.SEVERE, CLASSNAME, "setWidth", "EXCEPTION", e);
			throw e;
		}

		if (newWidth <= 0) {
			IllegalArgumentException e = new IllegalArgumentException(
					"Invalid graph width.");
			Log.logger.logp(Level.SEVERE, CLASSNAME, "setWidth", "EXCEPTION", e);
			throw e;
		}

		width = newWidth;

		getEditTracker().addMemberModification(EditTracker.WIDTH);
	}

	public void setMajorType(int newMajorType)
			throws UnsupportedOperationException, IllegalArgumentException {
		if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "setMajorType", "Property value",
	            String.valueOf(newMajorType));
		}

		if (readOnly) {
			UnsupportedOperationException e = new UnsupportedOperationException(
					"Cannot modify a read-only object");
			Log.logger.logp(Level.SEVERE, CLASSNAME, "setMajorType", "EXCEPTION",
			        e);
			throw e;
		}

		majorType = newMajorType;

		getEditTracker().addMemberModification(EditTracker.MAJOR_TYPE);
	}

	public void setMinorType(int newMinorType)
			throws UnsupportedOperationException, IllegalArgumentException {
		if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "setMinorType", "Property value",
	            String.valueOf(newMinorType));
		}

		if (readOnly) {
			UnsupportedOperationException e = new UnsupportedOperationException(
					"Cannot modify a read-only object");
			Log.logger.logp(Level.SEVERE, CLASSNAME, "setMinorType", "EXCEPTION",
			        e);
			throw e;
		}

		minorType = newMinorType;

		getEditTracker().addMemberModification(EditTracker.MINOR_TYPE);
	}

	//
	// Package-level methods
	//

	/**
	 * Set ReadOnly state for this object and all of its properties.
	 * 
	 */
	void setReadOnly(boolean value) {
		// The new read-only state is passed on to every property already in the list. Properties
		// added afterwards are not updated by this loop.
		readOnly = value;
		for (int i = 0; i < WGPList.size(); i++) {
			WebGraphPropertyImpl wp = (WebGraphPropertyImpl) WGPList.get(i);
			wp.setReadOnly(readOnly);
		}
	}

	boolean getReadOnly() {
		return readOnly;
	}

	Document getXMLDoc(boolean incrementalFullXML,  boolean globalIS) {
		Document doc = initializeDocument();
        populateGraphXMLNode(doc.getDocumentElement(), doc, incrementalFullXML, globalIS);
		return doc;
	}

	private Document initializeDocument()
	{
		Document doc = getDomSupport().newDocument();
		Element rootElem = doc.createElement("gpp");
		doc.appendChild(rootElem);
		return doc;
	}

	/**
     * Populate the xml node with the properties
	 */
    private void populateGraphXMLNode(Element rootElem, Document doc, boolean incrementalFullXML,  boolean globalIS)
	{
		//populate the XML Node
		if (height > 0)
			rootElem.setAttribute("gh", String.valueOf(height));
		if (width > 0)
			rootElem.setAttribute("gw", String.valueOf(width));
		if (majorType > 0)
			rootElem.setAttribute("gat", String.valueOf(majorType));
		if (minorType > 0 )
			rootElem.setAttribute("git", String.valueOf(minorType));

		// Tri-state members are written only once they are set. True is written as "-1" and false
		// as "0", the same encoding the loaders test for.
		if (asH != EnumTriStateIndicator.MAYBE)
            rootElem.setAttribute("ash", asH.mapToBoolean() ? "-1" : "0");

		if (asV != EnumTriStateIndicator.MAYBE)
            rootElem.setAttribute("asv", asV.mapToBoolean() ? "-1" : "0");

                if (ist != EnumTriStateIndicator.MAYBE)
                    rootElem.setAttribute("ist", ist.mapToBoolean() ? "-1" : "0");
                
                if (sbc != EnumTriStateIndicator.MAYBE)
                    rootElem.setAttribute("sbc", sbc.mapToBoolean() ? "-1" : "0");

		List keyList = null;
        // If only the incremental changes are required, use the keys of the modified graph properties.
        if(globalIS) {
            if(editTracker != null){
                keyList = editTracker.getPropertyModifications().keys();
            }
        }
        else {
			keyList = WGPList.keys();
        }

		// if the keyList is not null then iterate over the elements of the list
		// and populate the XML node
		if (keyList != null) {
			for (int i = 0; i < keyList.size(); i++) {
				// Properties are looked up by key in WGPList. A modified key that is no longer in
				// that list would give null here.
				WebGraphProperty pv = (WebGraphProperty) WGPList.get(keyList
						.get(i));

				Element gp = doc.createElement("gp");
				gp.setAttribute("goid", String.valueOf(pv.getObjectID()));
				gp.setAttribute("gaid", String.valueOf(pv.getAttributeID()));
				gp.setAttribute("v", pv.getValue() == null ? "" : pv
						.getValue());

                // Also add series ID, if applicable
                if ((pv.getSeriesID() > -1) || (pv.getSeriesID() == -3))
                    gp.setAttribute("gsid", String.valueOf(pv.getSeriesID()));

				rootElem.appendChild(gp);
			}
		}
	}

	/**
	 * Generates Graph Properties XML Node
	 * <p>
	 * Graph Properties XML Node <b>(gpp)</b> contains zero or more nodes of type
	 * <b>(gp)</b>
	 * 
	 * @param parent
	 *            the node the gpp node is appended to
	 * @param doc
	 *            the document used to create the nodes
	 */
	void generateGraphXML(Node parent, Document doc)
	{
		Element rootElem = doc.createElement("gpp");
		parent.appendChild(rootElem);
		populateGraphXMLNode(rootElem, doc, false, false);

	}

	boolean isModified() {
		return isModified;
	}

	//
	// Public methods
	//

    /**
     * Retrieves the XML of the graph properties
     * 
     * @return the XML as a String
     */
	public String getXML() {
		String xmlString = null;

		if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getXML", "ENTRY");
		}

		try {
			xmlString = getXML(false, false);
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
                                Log.logger.logp(Level.FINE, CLASSNAME, "getXML",
				    "Property value", xmlString);
			}
		}
		return xmlString;
	}

    /**
     * Retrieves a String version of the XML document.
     */
    String getXML(boolean incrementalFullXML, boolean globalIS) {
        return (getDomSupport().serialize(getXMLDoc(incrementalFullXML, globalIS)));
	}

    /**
     * Loads the graph properties from the given gpp node, or from the gpp
     * node found below it.
     * 
	 * @throws WebObjectsException 
     */
	void loadFromXMLNode(Node node) throws WebObjectsException {
		Element element;
		int gh = 0;
		int gw = 0;
		int goid = -1;
		int gaid = -1;
        int gsid = -1;
		String v = "";

		if (node == null) {
            String s = ErrorMsgLib.getAndFormatString(factory.getIServerSession()
	                    .getDisplayLocale(), -2147205118);
                    
			WebObjectsException we = new WebObjectsException(s,-2147205118);
            Log.logger.logp(Level.SEVERE, CLASSNAME, "loadFromXMLNode", "EXCEPTION", we);
			throw we;
		}

		// Accepts either the gpp element itself or an ancestor from which gpp is found along the
		// path mi/rit/vw/vws/gpp.
		if (!"gpp".equals(node.getNodeName())) {
			node = getDomSupport().getDescendent(node, "./mi/rit/vw/vws/gpp");
			if (node == null)
			{

                String paramErr[] = { "gpp", ErrorMsgLib.getAndFormatString(factory.getIServerSession()
	                        .getDisplayLocale(), -2147481598)};

                String s = ErrorMsgLib.getAndFormatString(factory.getIServerSession()
	                    .getDisplayLocale(), -2147205115, paramErr);
                    
				WebObjectsException we = new WebObjectsException(s,-2147205115);
                Log.logger.logp(Level.SEVERE, CLASSNAME, "loadFromXMLNode", "EXCEPTION", we);
				throw we;
			}
		}

		element = (Element) node;

		// Each setter goes through the read-only check and records an edit, so loading marks the
		// members as modified. A missing attribute parses as an empty string, and the resulting
		// NumberFormatException keeps the current value.
		try {
			setHeight(Integer.parseInt(element.getAttribute("gh")));
		} catch (NumberFormatException e) {
		}
		try {
			setWidth(Integer.parseInt(element.getAttribute("gw")));
		} catch (NumberFormatException e) {
		}
		try {
			setMajorType(Integer.parseInt(element.getAttribute("gat")));
		} catch (NumberFormatException e) {
		}
		try {
			setMinorType(Integer.parseInt(element.getAttribute("git")));
		} catch (NumberFormatException e) {
		}
		try {
			// Only "-1" counts as true here, so a missing ash, ist, sbc or asv attribute sets the
			// member to false.
			setAutosizeHorizontal("-1".equals(element.getAttribute("ash")));
		} catch (Exception e) {
		}
		try {
			setTotalsEnabled("-1".equals(element.getAttribute("ist")));
		} catch (Exception e) {
		}
                try {
			setSeriesByColumns("-1".equals(element.getAttribute("sbc")));
		} catch (Exception e) {
		}
                
		try {
			setAutosizeVertical("-1".equals(element.getAttribute("asv")));
		} catch (Exception e) {
		}

		// Existing properties are dropped before the gp children are added. Each add goes through
		// the tracker, so every loaded property is recorded as a modification. A gp with a
		// non-numeric goid, gaid or gsid is skipped.
		WGPList.clear();
		NodeList nodeList = getDomSupport().getChildren(node, "gp");
		for (int i = 0; i < nodeList.getLength(); i++) {
			element = (Element) nodeList.item(i);

			try {
				goid = Integer.parseInt(element.getAttribute("goid"));
				gaid = Integer.parseInt(element.getAttribute("gaid"));

                // A missing attribute is returned by getAttribute as an empty
                // string, so use the default series id instead of parsing it.
                String gsidValue = element.getAttribute("gsid");
                gsid = (gsidValue != null && gsidValue.length() > 0) ? Integer.parseInt(gsidValue) : -1;
                
				v = element.getAttribute("v");

                add(goid, gaid, gsid, v);
			} catch (NumberFormatException e) {
			}
		}
	}

	void handleGpp(SAXSupport p_s, Attributes attr, boolean isStartGpp)
			throws SAXSupportException {
		// Members come first, before the property list is rebuilt. Members already changed locally
		// keep their value.
		handleMembers(attr);
		if (isStartGpp) {
			// Clearing and then replaying the tracked modifications makes local edits come first.
			// The handler below then skips server gp entries whose series-less key was modified.
			WGPList.clear();
			// pre-populate the existing modifications
			prePopulateModifications();
			// The handler is constructed for its effect on the SAX support. The local reference
			// itself is not used afterwards.
			GppHandler handler = new GppHandler(p_s);
			isPopulated = true;
		}
	}

	void prePopulateModifications() {
		//if the graph is modified then prepopulate the existing modifications
		if (isModified) {
			WebGraphProperty wp = null;
			HashList propModifications = getEditTracker().getPropertyModifications();
			Iterator it = propModifications.values().iterator();

			while (it.hasNext()) {
				wp = (WebGraphProperty) it.next();
				if (wp == null)
					continue;

				addInternal(wp.getObjectID(), wp.getAttributeID(), wp.getSeriesID(), wp.getValue());
			}
		}
	}

	private boolean memberUnmodified(int member) {
		// With no tracker, nothing has been modified, so every member may be taken from the
		// incoming attributes.
		return editTracker == null ||
				!editTracker.containsMemberModification(member);
	}

	void handleMembers(Attributes attr) throws SAXSupportException {
		if (memberUnmodified(EditTracker.HEIGHT)) {
			height = SAXSupport.getIntAttribute("gpp", attr, "gh");

			// Let the owner graph use it as a default if required
			if (ownerViewGraph != null) {
				ownerViewGraph.initializeHeightIfRequired(height);
			}
		}

		if (memberUnmodified(EditTracker.WIDTH)) {
			width = SAXSupport.getIntAttribute("gpp", attr, "gw");

			// Let the owner graph use it as a default if required
			if (ownerViewGraph != null) {
				ownerViewGraph.initializeWidthIfRequired(width);
			}
		}

		if (memberUnmodified(EditTracker.MAJOR_TYPE)) {
			majorType = SAXSupport.getIntAttribute("gpp", attr, "gat");

			// Let the owner graph use it as a default if required
			if (ownerViewGraph != null) {
				ownerViewGraph.initializeMajorTypeIfRequired(majorType);
			}
		}

		if (memberUnmodified(EditTracker.MINOR_TYPE)) {
			minorType = SAXSupport.getIntAttribute("gpp", attr, "git");

			// Let the owner graph use it as a default if required
			if (ownerViewGraph != null) {
				ownerViewGraph.initializeMinorTypeIfRequired(minorType);
			}
		}

		if (memberUnmodified(EditTracker.AUTO_SIZE_HORIZONTAL)) {
			try {
                // For autosize, only "-1" means true. For ist and sbc below, anything other than
                // "0" means true, so the two kinds of attribute use different defaults for
                // unexpected values.
                asH = EnumTriStateIndicator.mapFromBoolean("-1".equals(SAXSupport
                        .getStrAttribute("gpp", attr, "ash")));
                            
				// Let the owner graph use it as a default if required
				if (ownerViewGraph != null) {
					ownerViewGraph.initializeAutosizeHorizontalIfRequired(asH);
				}
			} catch (SAXSupportException e) {
                Log.logger.logp(Level.WARNING, CLASSNAME, "handleMembers",
		            "Autosize Horizontal Property missing for Graph");
			}
		}

		if (memberUnmodified(EditTracker.IS_TOTALS_ENABLED)) {
			try
			{
                ist = EnumTriStateIndicator
		                        .mapFromBoolean(!"0".equals(SAXSupport.getStrAttribute("gpp", 
		                                attr, "ist")));
	    		}
	    		catch (SAXSupportException ex)
	    		{
                             Log.logger.logp(Level.WARNING, CLASSNAME, "handleMembers",
			             "Is Totals Enabled Property missing for Graph");
			}
		}
                
                if (memberUnmodified(EditTracker.SERIES_BY_COLUMNS)) {
			try
			{
                sbc = EnumTriStateIndicator
		                        .mapFromBoolean(!"0".equals(SAXSupport.getStrAttribute("gpp", 
		                                attr, "sbc")));
	    		}
	    		catch (SAXSupportException ex)
	    		{
                             Log.logger.logp(Level.WARNING, CLASSNAME, "handleMembers",
			             "Series By Column Property missing for Graph");
			}
                }

		if (memberUnmodified(EditTracker.AUTO_SIZE_VERTICAL)) {
			try {
				asV = EnumTriStateIndicator
						.mapFromBoolean("-1".equals(SAXSupport.getStrAttribute(
								"gpp", attr, "asv")));

				// Let the owner graph use it as a default if required
				if (ownerViewGraph != null) {
					ownerViewGraph.initializeAutosizeVerticalIfRequired(asV);
				}
			}
			catch (SAXSupportException ex) {
                Log.logger.logp(Level.WARNING, CLASSNAME, "handleMembers",
		            "Autosize Vertical Property missing for Graph");
			}
		}

	}

	/**
	 * This method is used by the clients to get the Series Property Color
	 *
	 * @return the Series Color, or an empty string if none is set.
	 */
	public String getSeriesColor(int seriesID) {
		String seriesColor = "";

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getSeriesColor", "Property value", String.valueOf(seriesID));
		}

		try {

			// 9999 and 556 are the object and attribute ids under which a series color is stored.
			// When no such property exists, the result is an empty string.
			WebGraphProperty gp = findGraphProperty(9999,
					556, seriesID);

			if (gp != null) {
				seriesColor = gp.getValue();
			}

		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASSNAME, "getSeriesColor", seriesColor);
			}
		}

		return seriesColor;
	}

	/**
	 * This method is used by the clients to set the Series Property Color
	 *
	 * @param RGBColor the new series color
	 */
	public void setSeriesColor(int seriesID, String RGBColor) {

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "setSeriesColor", "Property value", new Object[]{String.valueOf(seriesID), RGBColor});
		}

		try {

			WebGraphProperty gp = findGraphProperty(9999,
					556, seriesID);

			// Set the new color on the existing property and record the change
			if (gp != null) {
			    ((WebGraphPropertyImpl) gp).setValueInternal(RGBColor);
			    getEditTracker().addPropertyModification(9999,
					    556, seriesID, gp);
			}

		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASSNAME, "setSeriesColor");
			}
		}
	}

	boolean isPopulated() {
		return isPopulated;
	}

	EditTracker getEditTracker() {
		if (editTracker == null) {
			editTracker = new EditTracker();
		}
		return editTracker;
	}

	/**
	 * Values are copied across and properties are added through addInternal, so the target's edit
	 * tracker is not touched. Properties already in the target with other keys are kept.
	 */
	void copyTo(WebGraphPropertiesImpl target) {
		target.height = height;
		target.width = width;
		target.majorType = majorType;
		target.minorType = minorType;
		target.asH = asH;
		target.asV = asV;
                target.sbc = sbc;
                target.ist = ist;
		target.isPopulated = isPopulated;

		int listSize = WGPList.size();
		for (int i = 0; i < listSize; i++) {
			WebGraphPropertyImpl wgpi = (WebGraphPropertyImpl) WGPList.get(i);
			target.addInternal(wgpi.getObjectID(), wgpi.getAttributeID(), wgpi.getSeriesID(), wgpi.getValue());
		}
	}

	/**
	 * Records which members and graph properties were changed locally since the last load, so
	 * later server data does not overwrite them and incremental XML can list only those
	 * properties. Setting any modification also marks the enclosing object as modified.
	 */
	class EditTracker {
	    // each bit represents one member field,
		// so the field can be or&masked
        public static final int HEIGHT = 0x00000001;
        public static final int WIDTH = 0x00000002;
        public static final int MAJOR_TYPE = 0x00000008;
        public static final int MINOR_TYPE = 0x00000010;
        public static final int AUTO_SIZE_HORIZONTAL = 0x00000020;
        public static final int AUTO_SIZE_VERTICAL = 0x00000040;
        public static final int SERIES_BY_COLUMNS = 0x00000080;
        public static final int IS_TOTALS_ENABLED = 0x00000100;

        private HashList propertyModifications = new HashList();

		private int memberModifications;

        void addPropertyModification(int obj, int attr, WebGraphProperty gp) {
            addPropertyModification(obj, attr, -1, gp);
        }

        void addPropertyModification(int obj, int attr, int series, WebGraphProperty gp) {
            // Keys are built as "objectID@attributeID@seriesID", the same shape the outer class
            // uses for its own property list, so the keys can be used to look properties up there.
            // A second change to the same property replaces the earlier entry.
            propertyModifications.put(obj + "@" + attr + "@" + series, gp);
            isModified = true;
        }

		void addMemberModification(int member) {
			memberModifications |= member;
			isModified = true;
		}

		HashList getPropertyModifications() {
			return propertyModifications;
		}

        boolean containsPropertyModifications(int obj, int attr) {
            return containsPropertyModifications(obj, attr, -1);
        }

        boolean containsPropertyModifications(int obj, int attr, int series) {
            return propertyModifications.containsKey(obj + "@" + attr + "@" + series);
        }
		void removePropertyModification(int obj,int attr) {
			try {
                // This key has no series part, while entries are stored as "obj@attr@series", so
                // it does not match any key written by addPropertyModification. Any runtime
                // failure from the removal is ignored.
                propertyModifications.remove(obj + "@" + attr);
			}
			catch (RuntimeException e) {
				// ok, just ignore it
			}
		}

		void clearPropertyModifications() {
			propertyModifications.clear();
		}

		int getMemberModifications() {
			return memberModifications;
		}

		boolean containsMemberModification(int mem) {
			// Because each member constant is a single positive bit below the sign bit, a shared
			// bit gives a positive result. For example, a mask of 0x21 tested against WIDTH (0x2)
			// gives 0, which is false.
			return (memberModifications & mem) > 0;
		}
	}

	private class GppHandler extends AbstractHandler {
		public GppHandler(SAXSupport p_s) {
			super(p_s);
		}

		protected void doStartElement(String p_uri, String p_localName,
				String p_qName, AttributesXt p_attributes) throws SAXException {
			// we want to handle <gpp><gp/>*</gpp>
			if (depth == 1 && "gp".equals(p_localName)) {
				// Missing goid and gaid default to 0. A missing gsid defaults to -1, the same
				// series id used by the overloads that take no series.
				int objectID = p_attributes.getIntValue("goid", 0);
				int attributeID = p_attributes.getIntValue("gaid", 0);
				int seriesID = p_attributes.getIntValue("gsid", -1);
				String value = p_attributes.getStrValue("v", "");

                // Properties modified locally keep their modified value.
				if (editTracker == null ||
						!editTracker.containsPropertyModifications(objectID, attributeID)) {
					addInternal(objectID, attributeID, seriesID, value);
				}
			}
		}

		protected void doEndElement(String p_uri, String p_localName,
				String p_qName) throws SAXException {
		}
	}
}
