package com.ralrerix.web.objects;

/**
 *  Class encapsulating the row value in the grid
 * 
 *
 */
public abstract interface WebRowValue extends WebCssFormatContainer,
        WebTransactableDataObject {

    /**
     * gets the type (Metric/Subtotal)
     * @return int
     */
    public int getType(); 

    /**
     *  gets the internationalized value of the grid
     * @return String
     */
    public String getValue();   

    /**
     *  gets the raw value of the grid value
     * @return String
     */
    public String getRawValue();       

    /**
     *  if this is the first value in the row
     * @return boolean
     */    
    public boolean isFirst();      

    /**
     *  if this is the last value in the row
     * @return boolean
     */    
    public boolean isLast();       

    /**
     *  returns the row
     * @return WebRow
     */    
    public WebRow getContainer();      

    /**
     *  returns the column header 
     * @return WebHeader
     */        
    public WebHeader getColumnHeader();
    
    /**
     *  returns the row header associated with this value
     * @return WebHeader
     */
    public WebHeader getRowHeader   		(); 

    /**
     * Returns the closest header of the desired type from the cell to the top of the column header hierarchy. 
     * @param headerType headerType one of the following values {@link WebHeader#WEB_HEADER_TYPE_ATTR_ELEM} {@link WebHeader#WEB_HEADER_TYPE_ME}
     * {@link WebHeader#WEB_HEADER_TYPE_SYM} {@link WebHeader#WEB_HEADER_TYPE_METRIC} {@link WebHeader#WEB_HEADER_TYPE_TITLE}
     * @return WebHeader the desired header or null if no such header exists
     */
    public WebHeader getColumnHeader(int headerType);
    
    /**
     * Returns the closest header of the desired type from the cell to the top of the row header hierarchy. 
     * @param headerType headerType one of the following values {@link WebHeader#WEB_HEADER_TYPE_ATTR_ELEM} {@link WebHeader#WEB_HEADER_TYPE_ME}
     * {@link WebHeader#WEB_HEADER_TYPE_SYM} {@link WebHeader#WEB_HEADER_TYPE_METRIC} {@link WebHeader#WEB_HEADER_TYPE_TITLE}
     * @return WebHeader the desired header or null if no such header exists
     */
    public WebHeader getRowHeader(int headerType);
    
    /**
     *  returns the DrillMap for this cell
     * @return WebDrillMap
     */        
    public WebDrillMap getDrillMap ();  

    /**
     *  The semantics of the row value
     * @return
     */
    public int getSemantics ();

    /**
     *  The ordinal of who the value belongs to
     * @return int
     */
    public int getOrdinal ();

    /**
     *  returns the conditional client-side logic applicable to this row value
     * @return String
     */
    public String getCcl ();
  
    /**
     * Returns the subtotal title for the row value. Only subtotal values have a subtotal title;
     * it is taken from the row header, or else from the column header.
     * 
     * @return the subtotal title of the subtotal row.
     */
    public WebTitle getSubtotalTitle ();
    
    /**
     * @return the editDisable value at the row level
     */
    public boolean isEditDisable();

    
}
