package com.ralrerix.web.objects;

import java.util.Enumeration;

/**
 *  This interface provides methods for the DimtyImpl object.
 *  The DimtyImpl definition object is nothing but a collection of
 *  DimtyUnit objects.
 */
public interface WebDimty {
    
    /**
     * if canContinue propert is set to true, the report will render the axis
     * using the dimensionality defined in this Dimty. In case any of the units
     * defined in this Dimty are not available for use by the user, report will still
     * be rendered using the other available units.
     */  
    public boolean getCanContinue();

    /**
     * if canContinue propert is set to true, the report will render the axis
     * using the dimensionality defined in this Dimty. In case any of the units
     * defined in this Dimty are not available for use by the user, report will still
     * be rendered using the other available units.
     */  
    public void setCanContinue(boolean value);

    /**
     * if filterRest propert is set to true, the report won't display any Display unit which
     * is not included in this Dimty. 
     * if fiterRest property is set to false, the report's axis will contain the units 
     * from the Dimty followed by other Display units available to the user on that axis.
     */  
    public boolean getFilterRest();
    
    /**
     * to set filterRest propert for Dimty object. 
     * if filterRest propert is set to true, the report won't display any Display unit which
     * is not included in this Dimty. 
     * if fiterRest property is set to false, the report's axis will contain the units 
     * from the Dimty followed by other Display units available to the user on that axis.
     */  
    public void setFilterRest(boolean value);

    /**
     * add one item to this dimty 
     */
    public WebDimtyUnit add(int newSortLevelKey) throws IllegalArgumentException, UnsupportedOperationException ;
    
    /**
     * add one item to this dimty
     */
    public WebDimtyUnit add(int newSortLevelKey, int sortType) throws IllegalArgumentException , UnsupportedOperationException;
    
    /**
     * add one item to this dimty 
     */
    public WebDimtyUnit add(WebObjectInfo dimtyUnit) throws IllegalArgumentException , UnsupportedOperationException;
    
    /**
     * add one item to this dimty
     */
    public WebDimtyUnit add(WebObjectInfo dimtyUnit, int newSortLevelKey) throws IllegalArgumentException , UnsupportedOperationException;

    /**
     * retrieve the dimty unit at the specified index
     */
    public WebDimtyUnit get(int index) throws IndexOutOfBoundsException;

    /**
     * retrieve the dimty unit stored under a specific key
     */
    public WebDimtyUnit getItemByKey(int key) throws IllegalArgumentException;

    /**
     * Removes the element at the specified index.
     */
    public void remove(int argArrayIndex) throws UnsupportedOperationException, IndexOutOfBoundsException;

    /**
     * Removes the dimty unit stored under the specified key.
     */
    public void removeItemByKey(int key) throws UnsupportedOperationException, IllegalArgumentException;

    /**
     * Removes the specified dimty unit.
     */
    public void remove(WebDimtyUnit dimtyUnit) throws UnsupportedOperationException, IllegalArgumentException;

    /**
     * Deletes all dimty units from the collection
     */
    public void clear() throws UnsupportedOperationException;

    /**
     * determines if this dimty contains any units
     * @return boolean true if it is empty
     */
    public boolean isEmpty();

    /**
     * retieves the number of dimty elements
     */
    public int size();

    /**
     * retrieves if an item exists in this dimty given a key
     * @return boolean 
     */
    public boolean containsKey(int sortLevelKey);
    
    /**
     * retrieves the key of a WebDimtyUnit object
     */
    public int keyOf(WebDimtyUnit dimtyUnit) throws IllegalArgumentException;
    
    /**
     * get an enumeration of elements 
     */
    public Enumeration elements();

    /**
     * Returns the units of this Dimty, in order, as display units.
     */
    public WebDisplayUnits getChildUnits();

    /**
     * Returns the first unit of the given unit type in this Dimty, or null if it has none.
     */
    public WebDimtyUnit getAvailableUnit(int unitType);
}
