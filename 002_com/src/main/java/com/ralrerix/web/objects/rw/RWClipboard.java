package com.ralrerix.web.objects.rw;

/**
 * get, getAsObject and getOriginalParentKey share the index range 0 to size()-1. getPasteCountKey
 * and getPasteCount use a separate range, 0 to getPasteCountsSize()-1, with the two entries at the
 * same index describing one pasted unit. getSubsection is meant for a smart copy only when
 * isCrossSection() is true.
 */
public interface RWClipboard {

  /**
   * Returns the number of items in the clipboard.
   * @return the size
   */
  public int size();
  
  /**
   * @param index the index into the clipboard.
   * @return the PUnit at this index in the clipboard
   */
  public RWUnitDef get( int index );
  
  /**
   * Returns the RWObject at this index in the clipboard.  The owner document is
   * this RWDefinition, and the parent is set to null.
   * @param index the index into the clipboard.
   * @return the RWObject at this index in the clipboard
   */
  public RWObject getAsObject( int index );
  
  /**
   * This function can tell someone where a copied object came from.  
   * For example, copied metrics will need to know the originating attribute, 
   * column templates the originating metric or attribute, etc.  This function     
   * will return the cloned keys passed to clone() that were previously 
   * sent to DefinitionPrivate.clipboardCopy for this PUnit.  If this 
   * cloned key was not set, then it will be the same as the element's key.
   * @param index the index into the clipboard.
   * @return a key (either cloned or unique id)
   */
  public String getOriginalParentKey( int index );

  /**
   * @return true if this is the result of a cross section/result set.
   */
  public boolean isCrossSection();
  
  /**
   * Returns the number of pasted counts for smart copy(named).
   * @return the size
   */
  public int getPasteCountsSize();
  
  /**
   * Returns the unit key of pasted object for smart copy(named).
   * @param index the index into the array
   * @return the unit key
   */
  public String getPasteCountKey( int index );
  
   /**
   * Returns the number of pasted counts for smart copy(named).
   * @param index the index into the array  
   * @return the number count
   */
  public int getPasteCount( int index );
  
  /**
   * Returns the subsectionDef, which is essentially a snapshot of the UnitDefs of subnodes that had an 
   * associatedNodes property in the grid view.  This should be applied to the smart copy of graph/grid,
   * if isCrossSection() returns true.
   * @return the subsectionDef
   */
  public RWSubsectionDef getSubsection();

}
