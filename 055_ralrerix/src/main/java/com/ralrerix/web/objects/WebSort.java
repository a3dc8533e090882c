package com.ralrerix.web.objects;

/**
 * Interface to represent sorting on a WebTemplateUnit.
 */
public interface WebSort {

    /**
     * The ID of the WebTemplate unit to sort.
     * 
     * @return ID of the template unit to apply the sort to (can apply to other units
     *         AFTER this one).
     */
    public int getKey();

    /**
     * Where in the sort priority list this item should shown. This is used
     * by the instance when it decides what data or sort order to return.
     * @return A zero-based position of this sort item in the list of sort items.
     */
    public int getPosition();

    /**
     * Combination of the following bit mask values indicating the type of sort (from
     * EnumDSSXMLSortTypes):
     * <br>
     *   EnumDSSXMLSortTypes.DssXmlSortAbsolute: By absoulte value
     * <br>
     *   EnumDSSXMLSortTypes.DssXmlSortCase: Case-sensitive sort
     * <br>
     *   EnumDSSXMLSortTypes.DssXmlSortNumeric: Sort numbers numerically
     * <br>
     *   EnumDSSXMLSortTypes.DssXmlSortFormatted: Use formatted values for sorting
     * 
     *  If none of these are set, EnumDSSXMLSortTypes.DssXmlSortNone is applied.
     *  
     * @return combination of sort types
     */
    public int getSortType();

    /**
     * Indication if the sort should be ascending (true) or descending (false).
     * @return true if sorted ascending, false if descending
     */
    public boolean isAscending();

    /**
     * Set indication if the sort should be ascending or descending (true means
     * ascending).
     *
     * @param in_ascending boolean true (or false, if descending) should be sorted
     */
    public void setAscending(boolean in_ascending);

    /**
     * Position at which a subtotal can be applied when a new subtotal is
     * hit.
     * @return integer indicating when the subtotal should be shown.     
     */
    public int getSubtotalsPosition();

    /**
     * Sets the position at which a subtotal can be applied when a new subtotal
     * is hit.
     * 
     * @param in_subtotalsPosition
     *                Integer indicating when the subtotal should be shown.
     */
    public void setSubtotalsPosition(int in_subtotalsPosition);
}
