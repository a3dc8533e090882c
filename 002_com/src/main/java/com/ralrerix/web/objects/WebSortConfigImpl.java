package com.ralrerix.web.objects;

/**
 * Class that represents the most generic type of a sort setting.
 * 
 *
 * @exclude
 */
class WebSortConfigImpl implements WebSortConfig
{

  private int axis;
  /**
   * Package-visible, unlike the other fields, so that code in the package can set the sort type
   * directly.
   */
  int sortType;
  private int subtotalsPos;
  private boolean isAsc;

  WebSortConfigImpl()
  {
    super();
  }

  
  /**
   * Gets the report axis to which sorting is applied.
   * 
   * @return the Report axis to which sorting is applied.
   */
  public int getAxis()
  {
    return axis;
  }

  
  /**
   * Sets the report axis to which sorting is applied.
   * 
   * @param axis
   *            Report axis to which sorting is applied
   */
  public void setAxis(int axis)
  {
    this.axis = axis;
  }

  
  /**
   * @return always -1, as this configuration has no key
   */
  public int getKey()
  {
    // -1 means this configuration has no key.
    return -1;
  }

  
  /**
   * Not supported: only single sort configurations are supported.
   * 
   * @throws UnsupportedOperationException always
   */
  public int getPosition()
  {
    throw new UnsupportedOperationException("Only single Sort Configuration Objects are supported currently");
  }

  
  /**
   * Indicates the type of the sorting (ETSortType)
   * 
   * @return an int that indicates the type of the sorting (ETSortType)
   */
  public int getSortType()
  {
    return sortType;
  }

  
  /**
   * Where to place Subtotals and Grand totals if the rows are sorted on this field
   * 
   * @return an int that indicates where to place Subtotals and Grand totals if the rows are sorted on this field
   */
  public int getSubtotalsPosition()
  {
    return subtotalsPos;
  }

  
  /**
   * Indicates whether this WebObject is ascending or descending.
   * 
   * @return a boolean that indicates whether this WebObject is ascending or descending.
   */
  public boolean isAscending()
  {
    return isAsc;
  }

  
  /**
   * Sets whether this WebObject is ascending or descending.
   * 
   * @param isAsc
   *            a boolean that indicates whether this WebObject is ascending or descending.
   */
  public void setAscending(boolean isAsc)
  {
    this.isAsc = isAsc;
  }

  
  /**
   * Where to place Subtotals and Grand totals if the rows are sorted on this field
   * 
   * @param subtotalsPos
   *            an int that indicates where to place Subtotals and Grand totals if the rows are sorted on this field
   */
  public void setSubtotalsPosition(int subtotalsPos)
  {
    this.subtotalsPos = subtotalsPos;
  }

  /**
   * Hook that generateDelta calls after the common tags and before report_manipulation is closed.
   * Subclasses add their own tags here.
   */
  void appendSortSpecificDelta(RWDelta delta)
  { 
    // No-op for basic type
  }
  
  public void generateDelta(RWDelta delta)
  {
    // We add the delta tags relevant to any type of WebSortConfig object. We leave type-specific
    // delta generation to subclasses, which should add the corresponding delta tags.
    delta.addChild("report_manipulation");
    // Method 26 marks this manipulation as a sort configuration.
    delta.addValueTag("report_manipulation_method", 26);
    delta.addValueTag("axis_name", getAxis());
    // Also, define the specific type we are dealing with for the backend to create the object
    delta.addValueTag("sort_type", getSortType());
    delta.addValueTag("is_ascending", isAscending());
    delta.addValueTag("subtotals_position", getSubtotalsPosition());
    // Type-specific tags must come after the common tags and inside the open report_manipulation
    // element.
    appendSortSpecificDelta(delta);
    delta.closeElements("report_manipulation", true);
  }

}
