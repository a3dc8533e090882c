package com.ralrerix.web.objects;

import com.ralrerix.web.objects.rw.RWDataSet;
import com.ralrerix.web.objects.rw.RWDataSetItem;

/**
 * Pairs one working set object with the data set it came from, so callers can trace an object to
 * its source.
 */
public class RWDataSetItemImpl implements RWDataSetItem {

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
	
}
