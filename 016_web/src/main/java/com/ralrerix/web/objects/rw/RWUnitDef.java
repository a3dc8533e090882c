package com.ralrerix.web.objects.rw;

import com.ralrerix.web.objects.FilterDetailsFormatting;
import com.ralrerix.web.objects.WebFormat;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebTheme;
import com.ralrerix.web.objects.WebThresholds;
import com.ralrerix.web.objects.WebThresholdsContainer;

import java.util.List;

/**
 * A unit definition of a Report Services document.
 */
 public interface RWUnitDef extends WebThresholdsContainer {
	/**
	 * The unit type is an int code. Compare it with the platform's type constants, not with
	 * literal numbers.
	 */
	public int getType();
    
    /**
     * Returns the{@link WebFormat} object for this unit if the unit supports displaying formatted values
     * otherwise  returns <code>null</code>.
     * 
     */
    public WebFormat getFormat();

    /**
     * Copies the format of the given unit to this unit.
     * @param unitDef the unit whose format is copied
     * @throws WebObjectsException
     */
    public void copyFormat(RWUnitDef unitDef) throws WebObjectsException;

    /**
     * Returns the key context of this unit.
     * @return
     */
    public String getKeyContext();
	
	/**
	 * Returns the parent {@link RWSectionDef} of this unit
	 * @return the parent section
	 */
	public RWSectionDef getParent();

    /**
     * Called to indicate if this is the first sibling of its parents children.  If there is no parent, this returns true.
     * @return true if this is the first sibling of its parent's children
     */
    public boolean isFirst();
    
    /**
     * Called to indicate if this is the last sibling of its parents children.  If there is not parent, this returns true.
     * @return true if this is the last sibling of its parent's children
     */
    public boolean isLast();

	/**
	 * Get the next unit at the same level of hierarchy next to this unit
	 * @return The next unit at the same level of hierarchy next to this unit
	 */
	public RWUnitDef nextSibling();
    
	/**
	 * Get the previous unit at the same level of hierarchy next to this unit
	 * @return The previous unit at the same level of hierarchy next to this unit
	 */
	public RWUnitDef prevSibling();
	
	/**
	 * Gets a boolean that indicated if this unit is currently visible to end users or not.
	 * @return A boolean that indicated if this unit is currently visible to end users or not.
	 * @throws WebObjectsException 
	 */
	public boolean isVisible() throws WebObjectsException;
	
	/**
	 * Sets a boolean that indicated if this unit should be visible to end users or not.
	 * @param isVisible boolean that indicated if this unit should be visible to end users or not.
	 * @throws WebObjectsException 
	 */
	public void setVisible(boolean isVisible) throws WebObjectsException;

	/** 
	 * This goes through each formatting level, clears out the formatting changes, and moves to the next level. When this method returns,
	 * the unit's format will be the same as its display options format.
	 */
	public void revertToFormatDefaults();
	

    /**
     * Useful with formats:
     * {@link WebFormatType#WebFormatOverviewGrid} and 
     * {@link WebFormatType#WebFormatReportGrid}.
     * 
     * <p>This method indicates whether units of this type will display thresholds, a feature of RalreRix
     * report or document grids. The method may return <code>0</code> if no thresholds exist for this unit.
     *  
     * @return higher than or equal to 0 integer if the WebThresholdsContainer object has thresholds.
     * @deprecated
     * @see RWUnitDef#getThresholds()
     */
    @Deprecated
    public int getThresholdCount();
    
    /**
     * Find the threshold at a given index.
     * @param index A threshold at thresholds of this grid
     * @deprecated
     * @see RWUnitDef#getThresholds()
     */
    @Deprecated
    public RWThreshold getThreshold(int index);
    
    /**
     * Get a threshold by key.  Even if the key cannot be found by this parent, a single get will go to the iServer, and return that threshold.
     * @param key The key to a threshold. 
     * @deprecated
     * @see RWUnitDef#getThresholds()
     */
    @Deprecated
    public RWThreshold getThreshold(String key);
    
    /**
     * Returns the {@link WebFormat} object for this unit if the unit supports displaying formatted values
     * otherwise  returns <code>null</code>.
     * 
     * <br><br>Implements {@link WebFormatSupport#getFormat(String)}.
     * @deprecated
     */
    @Deprecated
    public WebFormat getFormat(String format);

    /**
     * getName and setName are paired; setName changes the unit's display name.
     */
    public String getName();
    public void setName(String name);

    /**
     * The result lists which format types this unit supports. Pass one of them to getFormat(int).
     */
    public int[]  getFormatTypes();
	/**
	 * The integer counterpart of the deprecated getFormat(String). Use a value that getFormatTypes
	 * returned.
	 */
	public WebFormat  getFormat(int formatType);
    /**
     * The REF key that the manipulation methods take as unitID or REF key arguments.
     */
    public String getKey();
    /**
     * The document definition this unit belongs to.
     */
    public RWDefinition getRwDefinition();
	/**
	 * Formatting used for filter details.
	 */
	public FilterDetailsFormatting getFilterDetailsFormatting();

	/**
	 * The tree type is returned as a String.
	 */
	public String getTreeType();
	/**
	 * The control group-bys for elements. Compare with getAllControlGroupBys, which covers all
	 * layouts.
	 */
	public RWControlGroupBys getElementControlGroupBys();
	/*get all the controlGroupBys for all layouts*/
	public List getAllControlGroupBys();
	/**
	 * shouldPersist says whether pending format changes are saved as they are flushed.
	 */
	public void flushFormatChanges(boolean shouldPersist);

	/**
	 * The theme applied to this unit.
	 */
	public WebTheme getTheme();

	/**
	 * The transaction thresholds of this unit; empty when it has none.
	 */
	public WebThresholds getTransactions();
}
