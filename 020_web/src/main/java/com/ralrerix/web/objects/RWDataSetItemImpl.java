/*
 * Pairs one working set object with the data set holding it, answering ID, type and key from the
 * object and name and working set from the data set.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.KeyedObject;
import com.ralrerix.web.objects.rw.RWDataSet;
import com.ralrerix.web.objects.rw.RWDataSetItem;

public class RWDataSetItemImpl implements RWWorkingSetUnit, KeyedObject {

	private RWDataSetImpl dataSet;
	private WebObjectInfo object;

	RWDataSetItemImpl(RWDataSetImpl dataSet, WebObjectInfo object) {
		this.dataSet = dataSet;
		this.object = object;
	}

	public WebObjectInfo getObject() {
		return object;
	}

	public RWDataSet getDataSet() {
		return dataSet;
	}

	public String getID() {
		return object.getID();
	}

	public int getType() {
		return object.getType();
	}

	public String getAlias() {
		WebWorkingSet workingSet = getWorkingSet();
		String alias = workingSet == null ? null : workingSet.getAlias(object);
		// An empty or missing alias falls back to the object's name: alias "" on an object named
		// "Sales" gives "Sales".
		return (alias == null || alias.length() == 0) ? object.getName() : alias;
	}

	public String getDataSetName() {
		// Null when the data set has no source object yet.
		WebObjectInfo source = dataSet.getSourceObject();
		return source == null ? null : source.getName();
	}

	public WebWorkingSet getWorkingSet() {
		return dataSet.getWorkingSet();
	}

	/**
	 * Items are keyed by the ID of their object.
	 */
	public Object _getObKey() {
		return object.getID();
	}
	
}
