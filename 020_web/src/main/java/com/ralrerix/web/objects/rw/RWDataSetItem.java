package com.ralrerix.web.objects.rw;

import com.ralrerix.web.objects.WebObjectInfo;

/**
 * Pairs an object with the dataset that holds it.
 */
public interface RWDataSetItem {

	public WebObjectInfo getObject();

	public RWDataSet getDataSet();
	
}
