package com.ralrerix.web.objects;

import java.util.Enumeration;

public interface WebTemplateMetricSubtotals {

    /**
     * This method is used to add a built-in subtotal for this metric, if one for the 
     * specified type does not already exist for this metric.
     * 
     * This method cannot be used to add a custom subtotal.  Use addCustom() to add a
     * custom subtotal.
     * 
     * @param   metricType
     *
     * @return  the WebTemplateMetricSubtotal that is created
     *
     * @throws IllegalArgumentException if metric type is out of range or custom
     * @throws UnsupportedOperationException if collection is read-only
     */
    public WebTemplateMetricSubtotal add(int metricType) throws IllegalArgumentException, UnsupportedOperationException;

    /**
     * This method is used to add a custom subtotal for this metric, if one for the 
     * specified expression does not already exist for this metric.
     * 
     * A metric for the totalling expression is required.
     * 
     * @param expr
     * @return  the custom WebTemplateMetricSubtotal that is created
     *
     * @throws IllegalArgumentException if the specified expr is null
     * @throws UnsupportedOperationException if collection is read-only
     */
    public WebTemplateMetricSubtotal addCustom(WebMetric expr) throws IllegalArgumentException, UnsupportedOperationException;

    /**
     * Returns the WebTemplateMetricSubtotal at the given index.   This only includes 
     * active and inactive built-in and custom subtotals for this metric.
     *
     * @param  i     index in the collection of WebTemplateMetricSubtotal's
     * @return WebTemplateMetricSubtotal
     */
    public WebTemplateMetricSubtotal get(int i) throws IndexOutOfBoundsException;

    /**
     * Returns the WebTemplateMetricSubtotal associated with the specified metric type.
     * Throws IllegalArgumentException if a subtotal of the corresponding metricType
     * doesn't exist.
     * 
     * Use the add methods to ensure one exists.
     *
     * @param  metricType   WebMetricSubtotalDefinition int constant
     * @return WebTemplateMetricSubtotal
     *
     * @throws IllegalArgumentException if the metric type is out of range
     * @throws IllegalArgumentException if no subtotal found of specified type
     */
    public WebTemplateMetricSubtotal getByType(int metricType) throws IllegalArgumentException;

    /**
     * Removes the WebTemplateMetricSubtotal at this position, removing it from
     * the template first if it was active, and sets it to invalid.
     * This method is not recommended, use removeCustom() if possible.
     *
     * @param index where to remove
     * @throws IndexOutOfBoundsException
     * @throws UnsupportedOperationException if this collection is read-only
     */
    public void remove(int index) throws IndexOutOfBoundsException, UnsupportedOperationException;

    /**
     * Removes the given WebTemplateMetricSubtotal and sets it to invalid.  In the
     * case of active subtotals, this method also removes the subtotal from the
     * template first.
     *
     *  This method is not recommended, use removeCustom() if possible.
     *  
     * @param subtotal  an existing built-in or custom WebTemplateMetricSubtotal
     *
     * @throws IllegalArgumentException if the given subtotal is not found
     * @throws UnsupportedOperationException
     */
    public void remove(WebTemplateMetricSubtotal subtotal) throws IllegalArgumentException, UnsupportedOperationException;

    /**
     * This is used for removing custom subtotals.  The subtotal is removed from the
     * template first if it was active, then set to invalid and removed from this
     * collection.
     * 
     * @param subtotal  WebTemplateMetricSubtotal to remove, must be custom
     * @throws IllegalArgumentException if invalid subtotal given
     * @throws UnsupportedOperationException if collection is read only
     */
    public void removeCustom(WebTemplateMetricSubtotal subtotal) throws IllegalArgumentException, UnsupportedOperationException;

    /**
     * This is used to remove all subtotals from this metric
     * 
     * @throws  UnsupportedOperationException if collection is read-only
     */
    public void clear() throws UnsupportedOperationException;

    /**
     * Check to see if a subtotal of 
     * the specified type is active in the collection 
     * 
     * @param  metricType   WebMetricSubtotalDefinition int constant
     * @return boolean (true if contained, false otherwise),  always false if not found
     */
    public boolean containsActiveType(int metricType);

    /**
     * Check to see if this collection is read-only.    A collection becomes read-only when it
     * represents a subset of subtotals returned by findTypedObjects().
     * 
     *  Modifications are never allowed to a read-only collection.
     * 
     * @return  true if no modifications allowed to the collection
     */
    public boolean isReadOnly();

    /**
     * Return the size of the collection.
     * 
     * @return  the number of subtotals
     */
    public int size();

    /**
     * Return whether or not the collection is empty.
     * 
     * @return  true if the collection contains no subtotals
     */
    public boolean isEmpty();

    /**
     * Finds and returns a subset collection of all the objects whose 
     * types we are interested in finding
     * 
     * @param   types of objects we want to find
     * @return  collection of requested objects (if any)
     */
    public WebTemplateMetricSubtotals findTypedObjects( int objTypes[]);

    /**
     * Return an Enumeration of all the objects in the container, in collection order.
     * 
     * @return  an Enumeration of the values in the collection
     */
    public Enumeration elements();

    /**
     * Returns the subtotal with the given unique key.
     * 
     * @param key, the unique key assigned to all collections and their objects
     * @throws IllegalArgumentException if an object with the given key is not found.
     */
    public WebTemplateMetricSubtotal getItemByKey(int key) throws IllegalArgumentException;

    /**
     * Functionally identical to remove(object), but looks the object up by its key.
     * 
     * @param key of the object to remove
     * @throws IllegalArgumentException if passed an invalid key
     * @throws UnsupportedOperationException if this collection is read-only
     */
    public void removeItemByKey(int key) throws IllegalArgumentException, UnsupportedOperationException;
}
