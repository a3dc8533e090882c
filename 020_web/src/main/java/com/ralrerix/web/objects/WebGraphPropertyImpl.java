/*
 * Holds one editable graph property value, keyed by object, attribute and series IDs, and reports
 * user edits to the edit tracker of the owning properties collection. setValue is the public path:
 * it honours the read-only flag and records the change. setValueInternal only stores the value.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;

class WebGraphPropertyImpl implements WebGraphProperty {
	
	private String value;
	private int objectID;
	private int attributeID;
	private int seriesID;
	private boolean readOnly;
	
	private static final String CLASSNAME = "com.ralrerix.web.objects.WebGraphPropertyImpl";
	
	private WebGraphPropertiesImpl owner;
	
	WebGraphPropertyImpl(WebObjectsFactory factory, WebGraphPropertiesImpl parentList, int elementOID, int attributeID, String value, int seriesID) {
		this.owner = parentList;
		this.value = value;
		this.objectID = elementOID;
		this.attributeID = attributeID;
		this.seriesID = seriesID;
		readOnly = false;
	}
	
	WebGraphPropertyImpl(WebObjectsFactory factory, WebGraphPropertiesImpl parentList, int elementOID, int attributeID, String value) {
		// Properties without a series get -1 as their series ID.
		this(factory, parentList, elementOID, attributeID, value, -1);
	}

	public String getValue() {
		String rValue = null;
		// A null value is returned as the empty string, so callers never get null here.
		if (value == null) {
			rValue = "";
		} else {
			rValue = value;
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getValue", "Property value", rValue);
		}
		return rValue;
	}

	public void setValue(String value) throws UnsupportedOperationException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "setValue", "Property value", value);
		}
		// The check runs before the assignment, so a rejected call changes neither the value nor
		// the edit tracker.
		if (readOnly) {
			UnsupportedOperationException e = new UnsupportedOperationException("Cannot set a value to a read-only object");
			Log.logger.logp(Level.SEVERE, CLASSNAME, "setValue", "EXCEPTION", e);
			throw e;
		}
		this.value = value;
		// The owner must be non-null here. Each accepted set is recorded under the same three IDs,
		// with this property as the changed object.
		owner.getEditTracker().addPropertyModification(objectID, attributeID, seriesID, this);
	}
	
	/**
	 * Skips both the read-only check and edit tracking.
	 */
	void setValueInternal(String value) {
		this.value = value;
	}

	public int getObjectID() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getObjectID", "Property value", String.valueOf(objectID));
		}
		return objectID;
	}

	public int getAttributeID() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getAttributeID", "Property value", String.valueOf(attributeID));
		}
		return attributeID;
	}

	public int getSeriesID() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getSeriesID", "Property value", String.valueOf(seriesID));
		}
		return seriesID;
	}
	
	void setReadOnly(boolean readOnly) {
		this.readOnly=readOnly;
	}
	
	boolean getReadOnly() {
		return this.readOnly;
	}

}
