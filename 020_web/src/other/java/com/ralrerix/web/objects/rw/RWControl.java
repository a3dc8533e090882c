package com.ralrerix.web.objects.rw;

import com.ralrerix.utils.KeyedObject;
import com.ralrerix.web.objects.WebObjectsException;

import java.util.Enumeration;
import java.util.List;

/**
* RWControl represents a control of a document and gives access to its targets.
**/

public interface RWControl extends KeyedObject {

	//________________________________________________________________________
	/** Returns the key of this control. **/
	public String getKey();

	//________________________________________________________________________
	/** Returns the type of this control. **/
	public int getType();

	//________________________________________________________________________
	/** Gets the total number of target nodes of this control  **/
	public int getTargetCount();

	//________________________________________________________________________
	/**	Gets the target node at nIndex in the target list
	@return the target node */
	public RWUnitDef getTarget(int nIndex);

	/**
     * Get an array of keys of the group-by targets of this control.
     */
    public String[] getGroupByTargetKeys();
    
    /**
     * Get all the targets of this control.
     */
    public Enumeration getTargets();
    
 
    /**
     * Adds a dataset target to this control.
     * @param nodeKey The key of the dataset target.
     */
    public void addDatasetTarget(String nodeKey);

    /**
     * Removes a dataset target from the control.
     */
    public void removeDatasetTarget(String nodeKey);
    
    /**
     * Return true if the control has the given dataset target.
     */
    public boolean hasDatasetTarget(String id);
    
    /**
     * Return the list of control's dataset targets.
     */
    public List<String> getDatasetTargets();
    
    /**
     * Remove all dataset targets from this control.
     */
    public void removeAllDatasetTargets();
    
	/** 
	 * Set Target Type for Control Based Dataset Targets
	 */
	public void setTargetType(int targetType);
	
	/** 
	 * Get Target Type for Control Based Dataset Targets
	 */
	public int getTargetType();
	 
	
	//________________________________________________________________________
	/** Adds a target to this control. **/
	public void addTarget(String nodeKey) throws WebObjectsException;
	
	//________________________________________________________________________
    /** 
     * Adds a target to this control for the given dataset.
     * @param nodeKey
     * @param dataset
     * @throws WebObjectsException
     */
    public void addTarget(String nodeKey, String dataset) throws WebObjectsException;

	//________________________________________________________________________
	/** Removes the given target from this control. **/
    public void removeTarget(String nodekey) throws WebObjectsException;

	//________________________________________________________________________
	/** Returns true if the given node is a target of this control. */
	public boolean hasTarget(String nodeKey);
	
	/** Returns true if this control can do multiple selection. **/
	public boolean canMultiSelect();

	/** Gets the Show All state of this control. **/
	public boolean isShowAll();

	/** Sets the Show All state of this control. **/
	public void setShowAll(boolean showAll);

	/** This method returns the context to which the control belongs.
	 * @return String - key context
	 */
	public String getKeyContext();

	/**
	 * canUseSubtotals returns whether subtotals can be used for this control.
     */
	public boolean canUseSubtotals();

	/**
	 * getSubtotals returns the subtotals of this control.
	 */
	public RWSubtotals getSubtotals();
	
	/**
	 * Node targets are read by index through getTargetCount and getTarget, or all at once through
	 * getTargets. Dataset targets are kept through the DatasetTarget methods. isUnset below tells
	 * whether the target list was set at all. Check it before reading an empty result as having no
	 * targets.
	 */
	public boolean hasTargets();


	//________________________________________________________________________
	/**
     *  isUnset checks whether the target list of this control has been set.
     */
    public boolean isUnset();
    
	
} //end class RWControl
