package com.ralrerix.web.tags;

/**
 * This interface is the Object representation of the HTML table cell.
 * <p>
 */
public interface CellTag extends Tag {

  /** 
   * Returns the colspan value.
   * @return String Representation of the colspan value.
   */
  public abstract String getColSpan();

  /** 
   * Returns the rowspan value.
   * @return String Representation of the rowspan value.
   */
  public abstract String getRowSpan();

  /** 
   * Sets the colspan value of the HTML table cell.
   * @param value String Representation of the colspan value.
   */	  
  public abstract void setColSpan(String value) throws UnmodifiableException;

  /** 
   * Sets the rowspan value of the HTML table cell.
   * @param value String Representation of the rowspan value.
   */
  public abstract void setRowSpan(String value) throws UnmodifiableException;

}
