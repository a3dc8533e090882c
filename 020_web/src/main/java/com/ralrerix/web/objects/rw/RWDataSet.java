package com.ralrerix.web.objects.rw;

import com.ralrerix.utils.KeyedList;
import com.ralrerix.web.objects.RWDataSetInfo;
import com.ralrerix.web.objects.WebFilter;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebWorkingSet;

/**
 * Per its doc, getFilter(true) creates a filter when none exists. Pass false when a read must not
 * add one.
 */
public interface RWDataSet extends
		RWDataSetInfo {

	/**
	 * getFilter returns the filter of the dataset.
	 * 
	 * @param create
	 *            automatically create if one doesnt exist
	 * @return
	 * @throws WebObjectsException
	 */
	public WebFilter getFilter(boolean create) throws WebObjectsException;

	/**
	 * Returns the objects of the dataset's working set, each as an RWDataSetItem, keyed by object
	 * ID in working set order.
	 */
	public KeyedList getAllUnits() throws WebObjectsException;

	/**
	 * getFilter returns the filter of the dataset.
	 * 
	 * @return
	 * @throws WebObjectsException
	 */
	public WebFilter getFilter() throws WebObjectsException;

	/** Returns the dataset's working set */
	public WebWorkingSet getWorkingSet();

	/** Returns an RWUserMetrics object which holds the user derived metrics */
	public RWUserMetrics getUserMetrics();

	/** set JoinPrim for this dataset */
	public void setJoinPrimary(boolean joinPrim);

	/**
	 * Return true if the dataset is available to Unit Condition Target.
	 * 
	 * @return
	 */
	public boolean isAvaliableUCTarget();

	/**
     * Return true if the dataset is remappable
     * 
     * @return
     */
    public boolean isRemappable();

	/**
	 * Returns the report type of the data set's source.
	 */
	public int getReportType();
}
