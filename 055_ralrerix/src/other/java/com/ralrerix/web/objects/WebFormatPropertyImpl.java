/*
 * A format property whose setters also report to the owning format's container through
 * changeDeltaModifyCache. The owner is found through the parent set's group's parentObjInfo. The
 * two-argument setters let loading code skip the report by passing false, while the public
 * one-argument setters always report.
 */
package com.ralrerix.web.objects;

import org.w3c.dom.Node;

class WebFormatPropertyImpl extends WebPropertyImpl {

	private WebFormatPropertyImpl(WebObjectsFactory factory) {
		super(factory);
	}

	WebFormatPropertyImpl(WebObjectsFactory factory, Node prNode, WebPropertySet theParentPS) {
		super(factory, prNode, theParentPS);

	}

	/**
	 * Does nothing when the flag already matches. With updateDeltaCache true it goes through the
	 * reporting public setter; otherwise it calls the base setter directly.
	 */
	void setUseDefault(boolean useDefault, boolean updateDeltaCache) {
		if (getUseDefault() != useDefault) {
			if (updateDeltaCache) {
				this.setUseDefault(useDefault);
			} else {
				super.setUseDefault(useDefault);
			}
		}
	}
	
	public void setUseDefault(boolean useDefault) {
	    // The container is told only on a real change, so setting the same flag twice leaves the
	    // cache alone.
	    if (getUseDefault() != useDefault) {
	        super.setUseDefault(useDefault);
    		//Add the format name to list of custom formats
    		WebFormat parentFormat = getOwnerFormat();
    		((WebFormatContainerImpl)((WebFormatImpl)parentFormat).getParentContainer()).changeDeltaModifyCache(parentFormat,this);
	    }

	}

	void setValue(String stringValue, boolean updateDeltaCache) {
		if (updateDeltaCache) {
			this.setValue(stringValue);
		} else {
			super.setValue(stringValue);
		}
	}

	/**
	 * Unlike setUseDefault, this reports to the container on every call, even when the value is
	 * unchanged.
	 */
	public void setValue(String stringValue) {
		super.setValue(stringValue);
		//Add the format name to list of custom formats
		WebFormat parentFormat = getOwnerFormat();
		((WebFormatContainerImpl)((WebFormatImpl)parentFormat).getParentContainer()).changeDeltaModifyCache(parentFormat,this);
	}

	private WebFormat getOwnerFormat() {
		WebFormat parentFormat = null;
		// Returns null when the group has no parent object.
		WebObjectInfo parentOI = ((WebPropertyGroupImpl)((WebPropertySetImpl)parentPS).parentPropGroup).parentObjInfo;
		if (parentOI!=null) {
			parentFormat = (WebFormat)parentOI;
		}
		return parentFormat;
	}

	/**
	 * The private constructor gives an empty instance, which the base clone then fills from this
	 * one.
	 */
	protected Object clone() {
		//create an empty object and copy this object's state into it
    	WebFormatPropertyImpl dumObj = new WebFormatPropertyImpl(factory);
    	clone(dumObj);
    	return dumObj;
	}
}
