package com.ralrerix.web.objects.rw;

import com.ralrerix.utils.KeyedObject;
import com.ralrerix.web.objects.WebObjectsException;

import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <p>
 *   For internal use only.  <br>
 *   Corresponds to the layouts/layout/objects/control in the formatting. 
 *   These elements tend to show up as item descriptors on the
 *   report.  They have their own area on the report to which
 *   FormatShared can be applied.
 *   They also tend to contain instances of the ViewFilter response.
 * </p>
 */
public interface RWControl extends KeyedObject
{
	public String getKey();

	
	/**
	 * Constant determining the item type (MWRWItemControlTypes.MWRWITEM_CONTROL_*)
	 */
	public int getType();


	/**
	 * Returns the number of targets managed by this control.
	 * This is generally 0 or more for selectors and 1 for containers.
	 */
	public int getTargetCount();
	
	/**
	 * @param index The index into the target list
	 * @return the unit at this index in the target list
	 */
	public RWUnitDef getTarget( int index );
	
	/**
	 * Keys of the target units this control groups by. getPlaceHolderGroupByTargetKeys is the
	 * progressive-index counterpart.
	 */
	public String[] getGroupByTargetKeys();
	
	/**
	 * @return an Enumeration of RWUnitDef's corresponding to the controlled objects.
	 */
	public Enumeration getTargets();
	
	/**
	 * This function is to add a target dataset to the control 
	 */
	public void addDatasetTarget( String targetDataSetKey );
	
	/**
	 * The index gives the position in the dataset target list that getDatasetTargets returns.
	 */
	public void addDatasetTarget( String targetDataSetKey, int index );
	
	/**
	 * This function is to remove a target dataset from the control
	 */
	public void removeDatasetTarget( String targetDataSetKey );
	
	/**
	 * Dataset targets are matched by dataset key, the same key passed to addDatasetTarget.
	 */
	public boolean hasDatasetTarget( String targetDataSetKey );
	
	/**
	 * @return a list of dataset keys.
	 */
	public List< String > getDatasetTargets();
	
	/**
	 * Clears only the dataset targets kept by the add and remove dataset-target methods.
	 */
	public void removeAllDatasetTargets();
	
	/**
	 * Only selectors have a knowledge of whether they are filtering on template definition
	 * or displayed objects (metrics, etc).
	 * @param targetType
	 */
	public void setTargetType( int targetType );

	/**
	 * @return the target type, e.g. WEBRWFILTERTARGETTYPE_TEMPLATE
	 */
	public int getTargetType();
	
	/**
	 * Targets are named by key. Per setShowAll, show-all should be switched off once any target is
	 * added.
	 */
	public void addTarget( String keyTartByName )
	throws WebObjectsException;
	
  /**
   * Same as addTarget(String), with an extra string flag passed through as given.
   */
  public void addTarget( String keyTartByName, final String isIgnoreOrigin )
	throws WebObjectsException;
	
	/**
	 * The key must be in the same form used when the target was added.
	 */
	public void removeTarget( String keyTartByName )
		throws WebObjectsException;
	
	/**
	 * Tests one target key. hasTargets reports whether there are any targets at all.
	 */
	public boolean hasTarget( String keyTartByName );

	/**
	 * Indicates if this user selector can support multiple selection.
	 * This is used by the rendering code to determine whether this
	 * control should be displayed with checkboxes or radio buttons.
	 */
	public boolean canMultiSelect();
	
	/**
	 * Determines if the control is operating in "Show All" mode.
	 * This value only takes on significance when the control is in
	 * edit mode.
	 */
	public boolean isShowAll();
	
	/**
	 * Sets the control's operation in edit mode.  Should be set to
	 * false if any targets are added.
	 * @see isShowAll
	 * @param showAll true for show-all, false for show only targeted objects 
	 */
	public void setShowAll( boolean showAll );

	/**
	 * Returns our best guess at the appropriate Report.getICContext()
	 * for use with Report.getObjects().  This is somewhat of a hack, where
	 * many cases of Object.getKey() appear to correspond with ICContext.
	 * @return the context, or null if it does not apply (e.g. ViewSelector)
	 */
	public String getKeyContext();

	/**
	 * Check this before relying on getSubtotals.
	 */
	public boolean canUseSubtotals();

	public RWSubtotals getSubtotals();
	
  /**
   * Summary test over the targets. getTargetCount gives the exact number.
   */
  public boolean hasTargets();
  
  /**
   * @return true if the control is unset.
   */
  public boolean isUnset();
  
  /**
   * The indexes are progressive grid indexes, matching the sets that getPlaceHolderTargets returns
   * for each key.
   */
  public void addPlaceHolderTarget( String keyTartByName, final Set< Integer > indexes )
  throws WebObjectsException;
  
  /**
   * Takes the same key and index set that was given to addPlaceHolderTarget.
   */
  public void removePlaceHolderTarget( String keyTartByName, final Set< Integer > indexes );
  
  /**
   * @return a list of targets keyed by the target key and with the progressive index 
   * of each grid.
   */
  public Map< String, Set< Integer > > getPlaceHolderTargets();
  
  /**
   * @return an array of unit keys set to be grouped by in the context of progressive index.
   */
  public String [] getPlaceHolderGroupByTargetKeys();
  
  /**
   * @return the transaction action of the control
   */
  public int getTransactionAction();

  /**
   * @return true if the control is the top-most one of its target unit
   */
  public boolean isTopMost();
  
  /**
   * @return the parent when the control is targeted to a template unit.
   */
  public RWUnitDef getParent();
  
  /**
   * Sets the value for the info window target control; it would be null
   * for an info window control.
   * @param infoWindowMetricKey the info window target
   * @throws IllegalArgumentException if the infoWindowMetricKey is not a valid key.
   */
  public void setInfoWindowTarget( final String infoWindowMetricKey ) throws IllegalArgumentException;

  /**
   * Gets value for info window target control, it would be null for info window control. 
   */   
  public String getInfoWindowTarget(  );

}
