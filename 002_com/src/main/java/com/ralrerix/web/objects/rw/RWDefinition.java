package com.ralrerix.web.objects.rw;

import com.ralrerix.web.objects.FilterDetailsFormatting;
import com.ralrerix.web.objects.RWDocumentViews;
import com.ralrerix.web.objects.TransactionElement;
import com.ralrerix.web.objects.WebFormat;
import com.ralrerix.web.objects.WebObjectsException;

import java.util.List;

/**
 * The definition of a document.
 */
public interface RWDefinition {
  
  /**
   * @return the RWInstance parent for this definition
   */
  public RWInstance getRwInstance();
  
  /**
   * @return the top level of the structured node informaiton (a RootSectionDef)
   */
  public RWSectionDef getRootSection();
  
  /**
   * Searches the StructuredNode tree below the rootSection for a matching unit 
   * with the given key.  This function will return null if no matching unit 
   * is found.
   * @param key the unique identifier of the unit object we're looking for
   * @return the RWUnitDef of the unit if found, or null
   */
  public RWUnitDef findUnit( String key );

  /**
   * Searches the StructuredNode tree below the rootSection for a matching unit 
   * with the given key.  This function will return null if no matching unit 
   * is found.
   * @param key the unique identifier of the unit object we're looking for
   * @return the RWUnitDef of the unit if found, or null
   */
  public RWUnitDef findUnitAnywhere( String key );
  
  /**
   * Returns the default format for the unit type with the format type default.
   */
  public WebFormat getDefaultFormat(int unittype);
  
  /**
   * Returns the valid format types for a given unit type.
   */
  public int [] getFormatTypes(int unittype);
  
  /**
   * Returns the default format for the unit type and format type.
   */
  
  
  public WebFormat getDefaultFormat(int unittype, int format);

  /** 
   * @return the global groupby list
   */
  
  public RWGroupBys getGroupBys();
  
  /**
   * Datasets of this document. Grid/graph units point at them through setDataSet.
   */
  public RWDataSets getDataSets();
  
  /**
   * @return the report ID as a string
   */
  public String getID();
  
  /**
   * @return the report name
   */
  public String getName(); 
  
  /**
   * Returns the next key for a new structuredNode in the report.
   * @return the key seed
   */
  
  public int getKeySeed();

  /**
   * Returns the next index into an array of place holders.
   * @return the index
   */
  public int getPlaceHolderIndexSeed(); 

  /**
   * Sets the default format from the given unit.
   */

  public void setDefaultFormat(RWUnitDef fmt);
  
  /**
   * @return the container of the clipboard items for this document.
   */
  public RWClipboard getClipboard();
  
  /**
   * All threshold calls can throw WebObjectsException, so callers must handle it even for simple
   * queries.
   */
  public boolean hasThresholds() throws WebObjectsException;
  /**
   * hasThresholds says thresholds exist. This reports whether any of them are currently enabled.
   */
  public boolean hasEnabledThresholds() throws WebObjectsException;
  public void setThresholdsEnabled(boolean enableThresholds) throws WebObjectsException;
  /**
   * Returns a boolean. Call canToggleThresholds first, because toggling may not be allowed.
   */
  public boolean toggleThresholds() throws WebObjectsException;  
  /**
   * Guard for toggleThresholds and setThresholdsEnabled.
   */
  public boolean canToggleThresholds() throws WebObjectsException;
  
  /**
   * The following functions allows a caller to search for a particular object
   * within the document.
   */
  
  
  public RWUnitDef []  findUnitsByType(int type);
  /**
   * Narrows findUnitsByType by a name prefix. Returns an array rather than null-or-one.
   */
  public RWUnitDef []  findUnits(int type, String nameStartsWith);
  /**
   * Looks up by object ID. The two-argument findControl searches by key and adds a flag for
   * included controls.
   */
  public RWControl findControl(String objectID);

  
  
  /**
   * @return true if this report has multiple layouts
   */
  public boolean isMultiLayout();
  
  /**
   * @return the current layout  definition
   */
  public RWLayoutSectionDef getCurrentLayout();
  
  /*
   * @return number of layouts in this document
   */
  public int getLayoutCount();
  
  
  /**
   * @return the layout 
   */
  public RWLayoutSectionDef getLayout(int layoutIndex);
  
  /**
   * @return the object Filter Details Formatting for this report.
   */
  public FilterDetailsFormatting getFilterDetailsFormatting();
  
  /**
   * @return the current autokey
   */
  public String getAutoKey();
  
  /**
   * @return the content target unit node
   */
  public RWUnitDef getContentNode();
  
  /**
  * @return true if the grid has UL groupbys
  */
  public boolean hasULGroupBys();
  
  /**
  * @return the collection of target tracks modification, to save those results.
  */
  public List<TransactionElement> getTransactionElements();
  
  /**
   * @return the collection of views instance in this document
   */
  public RWDocumentViews getDocumentViews();

  /**
   * @return the DC that have the matching properties
   */
  RWControl findControl(String key, boolean dcIncludedDC);
  
  /**
   * Check the document definition for transaction DIC's and if they have columns in offline mode
	 * @return true if offline has DIC
   */
  public boolean hasOfflineTransaction();

  /**
   * Gets the attribute links.
   *
   * @return the attribute links
   */
  RWAttributeLinks getAttributeLinks();

    /**
     * The ID of the theme the document is shown with; null when it names none.
     */
    public String getTheme();
}
