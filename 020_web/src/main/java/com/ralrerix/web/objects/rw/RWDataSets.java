package com.ralrerix.web.objects.rw;

import com.ralrerix.web.objects.WebObjectsException;

/**
 * Datasets by index, from 0 to size()-1, or by key. remove throws WebObjectsException when removal
 * is not allowed, so check canRemove first. canRemove itself may throw IllegalArgumentException.
 */
public interface RWDataSets {

	/** Gets the number of datasets */
	public int size();

	/** Gets the data set at the given index. */
	public RWDataSet get(int ix);

	/** Returns the dataset with the given key */
	public RWDataSet getByKey(String key);

	/** Tests to see if the key is contained in this collection */
	public boolean containsKey(String key);

	/**
	 * Tests if the specified DataSet can be removed or not.
	 */
	public boolean canRemove(String key) throws IllegalArgumentException;


	/** Removes a data set and returns it.
	 * Throws WebObjectsException if it is not allowed.
	 * */
	public RWDataSet remove(String ID) throws WebObjectsException;
	
	
	/** Removes a data set, optionally deleting its dependents.
	 * Throws WebObjectsException if it is not allowed. */
	public RWDataSet remove(String ID,boolean deleteDependents)throws WebObjectsException;


	/** Removes all data sets */
	public void clear();

	/** Finds and returns the default dataset */
	public RWDataSet getDefault();
	
    /** Sets the dataset with the given id as the default dataset */
	public RWDataSet setDefault(String id);

	/** Gets all items of the datasets. */
	public RWDataSetItems getAllItems() throws WebObjectsException;

	/** Gets a consolidated list of the user metrics of all datasets */
	public RWUserMetrics getAllUserMetrics() throws WebObjectsException;

	/**
	 * @return the user-defined element objects of every data set, keyed by ID (read-only)
	 */
	public RWUserDEObjects getAllUserDEObjects() throws WebObjectsException;

	/**
	 * @return the derived attributes of every data set, keyed by ID (read-only)
	 */
	public RWUserAttributes getAllUserAttributes() throws WebObjectsException;

	/**
	 * Returns the joined dataset.
	 * 
	 * @return
	 */
	public RWDataSet getJoinedDataSet();

	/**
	 * Returns the alias the object with the given ID has in the first dataset whose working set
	 * gives it one; null when none does.
	 */
	public String getItemAlias(String id) throws WebObjectsException;

}
