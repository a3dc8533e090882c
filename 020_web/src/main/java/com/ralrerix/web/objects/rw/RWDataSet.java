package com.ralrerix.web.objects.rw;

import com.ralrerix.utils.KeyedList;
import com.ralrerix.web.objects.RWDataSetInfo;
import com.ralrerix.web.objects.RWUnitInfo;
import com.ralrerix.web.objects.WebFilter;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebTable;
import com.ralrerix.web.objects.WebWorkingSet;

import java.util.List;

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

	/** Returns an RWUserDEObjects object which holds the user derived element objects */
	public RWUserDEObjects getUserDEObjects();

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

	/** Returns an RWUserAttributes object which holds the user derived attributes */
	public RWUserAttributes getUserAttributes();

	/**
	 * Returns the unit details (alias, hidden flag, format) of the dataset's objects, keyed by
	 * object ID.
	 */
	public KeyedList<RWUnitInfo> getUnitInfos();

	/**
	 * Returns the source tables of the dataset; empty when it names none.
	 */
	public List<WebTable> getTables();

	/**
	 * Returns true if the dataset is managed by the server rather than saved with the document.
	 */
	public boolean isManaged();

	/**
	 * Returns the mode the dataset's data is fetched in; 0 when not given.
	 */
	public int getDatasetMode();

	/**
	 * @return the ID of the data set (that of its source object)
	 */
	public String getID();
}
