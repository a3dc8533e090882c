package com.ralrerix.web.objects.rw;

import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebWorkingSet;

/**
 * Pairs an object with the dataset that holds it.
 */
public interface RWDataSetItem {

	public WebObjectInfo getObject();

	public RWDataSet getDataSet();

	/**
	 * Returns the ID of the object.
	 */
	public String getID();

	/**
	 * Returns the type of the object.
	 */
	public int getType();

	/**
	 * Returns the name the object has in the dataset: its alias in the dataset's working set, or
	 * its own name when it has none.
	 */
	public String getAlias();

	/**
	 * Returns the name of the dataset's source object.
	 */
	public String getDataSetName();

	/**
	 * Returns the working set of the dataset.
	 */
	public WebWorkingSet getWorkingSet();
	
}
