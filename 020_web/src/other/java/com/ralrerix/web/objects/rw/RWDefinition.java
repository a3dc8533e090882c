package com.ralrerix.web.objects.rw;

import com.ralrerix.web.objects.FilterDetailsFormatting;
import com.ralrerix.web.objects.RWDocumentViews;
import com.ralrerix.web.objects.TransactionElement;
import com.ralrerix.web.objects.WebFormat;
import com.ralrerix.web.objects.WebObjectsException;

import java.util.List;

/**
 * A RWDefinition instance represents the definition of a Report Writer document, which defines its format and structure.
 */
public interface RWDefinition {

	/**
	 * The parent RWInstance of the definition.
	 */
	public RWInstance getRwInstance();

	/**
	 * returns the root section of the document
	 */
	public RWSectionDef getRootSection();

	/**
	 * Find the unit with the given key.
	 */
	public RWUnitDef findUnit(String unitKey);

	/**
	 * Find the unit with the given key anywhere in the definition.
	 */
	public RWUnitDef findUnitAnywhere(String unitKey);

	/**
	 * Returns the default format for the given unit type.
	 */
	public WebFormat getDefaultFormat(int unitType);

	/**
	 * Returns the format types available for the given unit type.
	 */
	public int[] getFormatTypes(int unitType);

	/**
	 * returns the default format for the given unit type with a certain formatType, useful for retrieving the selected or
	 * highlighted format
	 * 
	 * @param unitType
	 * @param formatType
	 * @return
	 */
	public WebFormat getDefaultFormat(int unitType, int formatType);


	/**
	 * Group-bys of the definition. RWLayoutSectionDef.hasGroupBys answers the same question for a
	 * single layout, and hasULGroupBys answers it for UL group-bys.
	 */
	public RWGroupBys getGroupBys();

	/**
	 * Datasets of the definition. getDefault and getJoinedDataSet on the result give the default
	 * and the joined dataset.
	 */
	public RWDataSets getDataSets();

	/** Get the document ID to which this definition is associated. */
	public String getID();
	
	/**
     * Returns the name of the definition.
     */
    public String getName();

	/** Returns the key seed of this definition. */
	public int getKeySeed();

	/**
	 * Sets the default format from the given unit.
	 * 
	 * @param unitDef
	 */
	public void setDefaultFormat(RWUnitDef unitDef);

	/**
	 * Returns the clipboard.
	 * 
	 * @return the clipboard
	 */
	public RWClipboard getClipboard();
	
	 /**
     * find out if the document has any thresholds defined
     */	
	boolean hasThresholds() throws WebObjectsException;
	
	 /**
	  * Find out if the document has any enabled thresholds
	  */
	boolean	hasEnabledThresholds()throws WebObjectsException;
	
	/**
	 * Sets enabled state, True to turn on, False to turn off
	 *
	 */
	void setThresholdsEnabled (boolean enabled) throws WebObjectsException;


	/**
	 * flip the enabled state of thresholds, see canToggleThresholds
	 */
	boolean toggleThresholds()throws WebObjectsException;

	
	/**
	 * See if you can toggle thresholds
	 */
	
	boolean canToggleThresholds()throws WebObjectsException;
	
	/**
	 * Finds units by type
	 */
	public RWUnitDef[] findUnitsByType(int nUnitDefType);

	/** Find units of the given type by name pattern. */
	public RWUnitDef[] findUnits(int nUnitType, String pattern);


	/**
	 * Returns the control with the given key
	 * 
	 * @param controlKey
	 * @return
	 */
	public RWControl findControl(String controlKey);

	/**
	 * Determines if the definition has multiple layouts
	 */
	public boolean isMultiLayout();

	/**
	 * Gets the current Layout.
	 * 
	 * @return
	 */
	public RWLayoutSectionDef getCurrentLayout();
	
	/**
	   * Gets the count of layouts.
	   * 
	   * @return
	   */
	public int getLayoutCount();
	  
	  /**
	   * Gets the layout at specified index.
	   * 
	   * @return
	   */
	public RWLayoutSectionDef getLayout(int index);

	/**
	 * Provides access to the filter details formatting of this definition.
	 * 
	 * @return
	 */
	public FilterDetailsFormatting getFilterDetailsFormatting();

	
	/**
	 * Returns the auto key of this definition
	 */
	public String getAutoKey();
	
	/**
	 * Gets the content node.
	 */
	public RWUnitDef getContentNode();
	
	/** 
	 * Returns whether the definition has UL group-bys
	 */
	 public boolean hasULGroupBys();
	 
	 
	 /**
	  * 
	  * Return the transaction elements of the definition
	  */
	
	public List<TransactionElement> getTransactionElements() ;
	

	 /**
	  * Document views of this definition. Unlike the threshold methods above, this call declares
	  * no WebObjectsException.
	  */
	 public RWDocumentViews getDocumentViews() ;
	

}
