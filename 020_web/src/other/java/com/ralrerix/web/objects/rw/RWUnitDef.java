package com.ralrerix.web.objects.rw;

import com.ralrerix.web.objects.FilterDetailsFormatting;
import com.ralrerix.web.objects.WebFormat;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebThresholdsContainer;

import java.util.List;

/**
 * Base interface for a unit definition within a section.
 * @exclude
 */
public interface RWUnitDef extends WebThresholdsContainer

{
	/**
	 * Numeric unit type; compare with getTreeType, which returns a String.
	 */
	public int getType();

    /**
	 * Get the unique identifier for this node definition.
	 */

    public String getKey();
    
	/**
	 * Returns the whole document definition this unit belongs to, not just its parent section.
	 */
	RWDefinition getRwDefinition();

    /**
	 * Get the parent node definition of this node definition.
	 */
	public RWSectionDef getParent();
	
    
	/**
	 * Get a web format wrapper for the formatting associated with this node.
	 */
    public WebFormat getFormat();
    
    /**
	 * Set the formatting properties of this definition to the same values as the 
	 * formatting properties of the specified definition. 
     * @param fromUnitDef RWUnitDef to copy formatting from. 
	 */
	void copyFormat(RWUnitDef fromUnitDef) throws WebObjectsException;
    
	/**
	 * Returns true if no previous sibling definitions exist for this definition. 
	 */

	boolean isFirst();

	/**
	 * Returns true if no proceeding sibling definitions exist for this definition. 
	 */

	boolean isLast();

    /**
	 * Returns the next sibling definition of this definition. 
	 */

	RWUnitDef nextSibling();

    /**
	 * Returns the preceding sibling definition of this definition. 
	 */

	RWUnitDef prevSibling();
    
    /**
     * Visibility calls can throw, unlike most getters here.
     */
    boolean isVisible() throws WebObjectsException;

    void setVisible(boolean newVisible) throws WebObjectsException;	
    
    /**
     * Drops formatting changes back to defaults; flushFormatChanges(true) is the related revert
     * path for pending edits.
     */
    void revertToFormatDefaults();
	
	/**
	 * Use getThresholdCount as the bound for the int index of getThreshold.
	 */
	public int getThresholdCount();
	public RWThreshold getThreshold(int i);
	
	/**
	 * Looks a threshold up by key instead of by index.
	 */
	public RWThreshold getThreshold(String key);
	public WebFormat getFormat(String thresholdKey);
	
	String getName();
	void setName(String newName);
	/**
	 * Format types defined for this unit; each value can be passed to getFormat(int).
	 */
	int [] getFormatTypes();
	WebFormat getFormat(int type);
	String getKeyContext();
	
	FilterDetailsFormatting getFilterDetailsFormatting();
	String getTreeType();
	
    /**
     * Group-bys from element controls only; getAllControlGroupBys returns the full, untyped list.
     */
    RWControlGroupBys getElementControlGroupBys();
    List getAllControlGroupBys();
    
	/**
	 * Pass true to discard pending format edits and false to keep them.
	 */
	void flushFormatChanges(boolean revert);
}
