package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
* Properties for self-contained dimty units
*/

class WebDimtyUnitImpl
	extends
		WebDisplayUnitImpl
	implements
		WebDimtyUnit {
	private static final String CLASSNAME="com.ralrerix.web.objects.WebDimtyUnitImpl";

// Property service members
	private int key;
	private int unitType;
	/**
	 * Defaults for a new unit: aggregation 1, filtering 2, grouped, and position -1. No setter is
	 * called by the constructor, so these hold until a caller changes them.
	 */
	private int aggregation = 1;
	private int filtering = 2;
	private boolean groupBy = true;
	private int relativePosition = -1;
	private WebObjectInfo target;
	private String displayName;

	/**
	* Constructor for use by WebObjectsFactory
	*/

	WebDimtyUnitImpl (WebObjectsFactory factory) {
		// A new unit starts as type -4, which takes no target, so setTarget fails until
		// setUnitType sets -1 or -2.
		this.unitType = -4;
		this.target = null;
		this.key = 1;
	}

	/**
	* Returns the key of the display unit
	*
	* @return int key for the display unit
	* @see com.ralrerix.web.objects.WebDisplayUnit
	* @supplierCardinality 0..1
	*/

	public int getKey () {
		if (Log.logger.isLoggable (Level.FINE)) {
			Log.logger.logp (Level.FINE, CLASSNAME, "getKey", "Property value", String.valueOf (this.key));
		}	

		return this.key;
	}

	void setKey (int key) {
		this.key = key;
	}


	/**
	* Returns the object type of a WebDisplayUnit
	*
	* @return int
	*/

	public int getUnitType () {
		if (Log.logger.isLoggable (Level.FINE)) {
			Log.logger.logp (Level.FINE, CLASSNAME, "getUnitType", "Property value", String.valueOf (this.unitType));
		}	

		return this.unitType;
	}

	void setUnitType (int unitType) {
		this.unitType = unitType;
	}


	/**
	* The aggregation options for metrics property set.
	*
	* @return int Aggregation.  
	* @see com.ralrerix.web.objects.WebAggregation
	* @supplierCardinality 0..1
	*/

	public int getAggregation () {
		if (Log.logger.isLoggable (Level.FINE)) {
			Log.logger.logp (Level.FINE, CLASSNAME, "getAggregation", "Property value", String.valueOf (this.aggregation));
		}	

		return this.aggregation;
	}

	public void setAggregation (int aggregation) {
		if (Log.logger.isLoggable (Level.FINE)) {
			Log.logger.logp (Level.FINE, CLASSNAME, "setAggregation", "Property value", String.valueOf (aggregation));
		}	

		this.aggregation = aggregation;
	}


	/**
	* The filtering options for metrics property set.
	*
	* @return int Filtering.  
	* @see com.ralrerix.web.objects.WebFiltering
	* @supplierCardinality 0..1
	*/

	public int getFiltering () {
		if (Log.logger.isLoggable (Level.FINE)) {
			Log.logger.logp (Level.FINE, CLASSNAME, "getFiltering", "Property value", String.valueOf (this.filtering));
		}	

		return this.filtering;
	}

	public void setFiltering (int filtering) {
		if (Log.logger.isLoggable (Level.FINE)) {
			Log.logger.logp (Level.FINE, CLASSNAME, "setFiltering", "Property value", String.valueOf (filtering));
		}	

		this.filtering = filtering;
	}


	/**
	* Whether or not to include in a group by
	*
	* @return boolean Whether or not to include in a group by
	* @supplierCardinality 0..1
	*/

	public boolean getGroupBy () {
		if (Log.logger.isLoggable (Level.FINE)) {
			Log.logger.logp (Level.FINE, CLASSNAME, "getGroupBy", "Property value", String.valueOf (this.groupBy));
		}	

		return this.groupBy;
	}

	public void setGroupBy (boolean groupBy) {
		if (Log.logger.isLoggable (Level.FINE)) {
			Log.logger.logp (Level.FINE, CLASSNAME, "setGroupBy", "Property value", String.valueOf (groupBy));
		}	

		this.groupBy = groupBy;
	}


	/**
	* Position within the grid
	*
	* @return int Position within the grid
	* @see com.ralrerix.web.objects.WebGridPosition
	* @supplierCardinality 0..1
	*/

	public int getRelativePosition () {
		if (Log.logger.isLoggable (Level.FINE)) {
			Log.logger.logp (Level.FINE, CLASSNAME, "getRelativePosition", "Property value", String.valueOf (this.relativePosition));
		}	

		return this.relativePosition;
	}

	public void setRelativePosition (int relativePosition) {
		if (Log.logger.isLoggable (Level.FINE)) {
			Log.logger.logp (Level.FINE, CLASSNAME, "setRelativePosition", "Property value", String.valueOf (relativePosition));
		}	

		this.relativePosition = relativePosition;
	}


	/**
	* The target of the dimty unit. Only unit types that take a target object contain one; for all other types it is null
	*
	* @return WebObjectInfo Target of the dimty unit
	* @supplierCardinality 0..1
	*/

	public WebObjectInfo getTarget () {
		if (Log.logger.isLoggable (Level.FINE)) {
			Log.logger.logp (Level.FINE, CLASSNAME, "getTarget", "Property value", this.target);
		}	

		return this.target;
	}

	/**
	 * Only unit types -1 and -2 accept a target. Any other type throws, even when target is null.
	 * A null target with type -1 or -2 throws NullPointerException from getType. The field stays
	 * unchanged on every failure path.
	 */
	public void setTarget (WebObjectInfo target) throws UnsupportedOperationException {

		try {
			if (Log.logger.isLoggable (Level.FINE)) {
				Log.logger.entering (CLASSNAME, "setTarget", new Object[] {target});
			}

			// unit type -1 takes an object of type 12, unit type -2 one of type 14
			if (this.unitType == -1) {
				if (target.getType() != 12) {
					UnsupportedOperationException e = new UnsupportedOperationException ("Incorrect type of object passed to " +
								"setTarget.  Expected : 12, found: " + target.getType());
					Log.logger.logp (Level.SEVERE, CLASSNAME, "setTarget", "EXCEPTION", e);
					throw e;
				}
			}
			else if (this.unitType == -2) {
				if (target.getType() != 14) {
					UnsupportedOperationException e = new UnsupportedOperationException ("Incorrect type of object passed to " +
								"setTarget.  Expected : 14, found: " + target.getType());
					Log.logger.logp (Level.SEVERE, CLASSNAME, "setTarget", "EXCEPTION", e);
					throw e;
				}
			}
			else {
				UnsupportedOperationException e = new UnsupportedOperationException ("Target not required for unit type " +
							this.unitType + ".");
				Log.logger.logp (Level.SEVERE, CLASSNAME, "setTarget", "EXCEPTION", e);
				throw e;
			}

			// This point is reached only after the type check passes, so a stored target always
			// matches its unit type.
			this.target = target;
		}
		finally {
			if (Log.logger.isLoggable (Level.FINE)) {
				Log.logger.exiting (CLASSNAME, "setTarget");
			}
		}
	}

	/**
	 * Units without a target have nothing to load, so this does nothing for them.
	 */
	public void addDetails(boolean fetchRootNodes) throws WebObjectsException {
		if (this.target != null) {
			this.target.addDetails(fetchRootNodes);
		}
	}

	/**
	* The name of the Dimty Unit as seen in the UI.  For units with a target it is the name of the target object, otherwise the stored name.
	*
	* @supplierCardinality 0..1
	*/

	public String getDisplayName () {
		String displayName;

		// A target, when present, owns the name. The local displayName field is then ignored, and
		// setDisplayName writes through to the target the same way.
		if (this.target != null)
			displayName = this.target.getDisplayName();
		else
			displayName = this.displayName;

		if (Log.logger.isLoggable (Level.FINE)) {
			Log.logger.logp (Level.FINE, CLASSNAME, "getDisplayName", "Property value", displayName);
		}	

		return displayName;
	}

	public void setDisplayName (String displayName) {
		if (this.target != null)
			this.target.setDisplayName(displayName);
		else
			this.displayName = displayName;

		if (Log.logger.isLoggable (Level.FINE)) {
			Log.logger.logp (Level.FINE, CLASSNAME, "setDisplayName", "Property value", displayName);
		}	

	}


	/**
	* The type of the DisplayUnit.
	*
	* @return int Type of the DisplayUnit.  
	* @see com.ralrerix.web.objects.WebDisplayUnitConstants
	*/

	public int getDisplayUnitType () {
		// The default value covers every unit type except -2 and -1. The value logged below is
		// this default, taken before the switch, not the value returned.
		int displayUnitType = 1048578;
		if (Log.logger.isLoggable (Level.FINE)) {
			Log.logger.logp (Level.FINE, CLASSNAME, "getDisplayUnitType", "Property value", String.valueOf (displayUnitType));
		}	

		switch (this.unitType) {
			case -2 :
				displayUnitType = 1048582;
				break;
			case -1 :
				displayUnitType = 1048581;
				break;
		}

		return displayUnitType;
	}


	/**
	* Returns the WebObjects-readable XML that represents the DisplayUnit
	*
	* @return String XML representation of the object
	*/

	public String getDisplayXML () throws WebObjectsException, UnsupportedOperationException {
		// Every XML generation entry point throws. A dimty unit cannot be serialized through these
		// methods.
		UnsupportedOperationException e = new UnsupportedOperationException("Method getDisplayXML is not implemented");
		Log.logger.logp (Level.SEVERE, CLASSNAME, "getDisplayXML", "EXCEPTION", e);


		throw e;
	}


	/**
	* Get the ID associated with this WebDisplayUnit.  The ID is a string that uniquely identifies this object.  It is used as a key in maps of objects.
	* 
	* @return String The target's ID if there is a target, otherwise the unit type.
	*/

	public String getID() {
		// Units without a target are keyed by their type. Two such units of the same type
		// therefore share an ID, and equals treats them as equal.
		return (this.target != null)? this.target.getID() : String.valueOf(this.unitType);
	}


	/**
	* Whether the dimty unit has detailed information that can be retrieved
	*
	* @return boolean Whether there is detailed information that can be retrieved
	*/

	public boolean hasDetails() {
		boolean hasDetails = false;
		if (this.target != null) {
			hasDetails = this.target.hasDetails();
		}

		if (Log.logger.isLoggable (Level.FINE)) {
			Log.logger.logp (Level.FINE, CLASSNAME, "hasDetails", "Property value", String.valueOf (hasDetails));
		}	

		return hasDetails;
	}

	void generateDisplayXMLFragment(WebXMLBuilder xmlBuilder) throws WebObjectsException {
		UnsupportedOperationException e = new UnsupportedOperationException("Method getDisplayXML is not implemented");
		Log.logger.logp (Level.SEVERE, CLASSNAME, "generateDisplayXMLFragment", "EXCEPTION", e);
		throw e;

	}

	Element generateDisplayXMLFragment(Node parentDoc) throws WebObjectsException {
		UnsupportedOperationException e = new UnsupportedOperationException("Method getDisplayXML is not implemented");
		Log.logger.logp (Level.SEVERE, CLASSNAME, "generateDisplayXMLFragment", "EXCEPTION", e);
		throw e;

	}

// helper methods

	public boolean equals (Object obj) {
		// check for null etc.
		if (obj == null)
			return false;
				
		// check for type mismatch
		if (!(obj instanceof WebDimtyUnitImpl))
			return false;
				
		// check for data members' equality
		WebDimtyUnitImpl comp_dimty = (WebDimtyUnitImpl) obj;
		if (comp_dimty.unitType != this.unitType)
			return false;
				
		// For types -1 and -2 the target decides equality. If the target was never set it is null,
		// and this throws NullPointerException. Any other type compares equal on unitType alone.
		switch (this.unitType) {
			case -1 :
			case -2 :
				return this.target.equals(comp_dimty.target);
			default :
				return true;
		}
	}


	/**
	 * Uses the same cases as equals, so equal units give equal hashes. For types -1 and -2 with no
	 * target this throws NullPointerException.
	 */
	public int hashCode() {
		switch (this.unitType) {
			case -1 :
			case -2 :
				return this.target.hashCode();
			default :
				return this.unitType;
		}
	}

}
