package com.ralrerix.web.objects;

/**
 * Web Form Sort objects specify how to sort the result set of a report, based on a form of an
 * attribute or other objects in the report.
 * <p>
 * With Web Form Sorts, you can specify any of the following:
 * <li>Whether the sort is on a form, whether the sort is an ascending or descending sort</li>
 * <li>Precedence of the sort on an object</li>
 * </p>
 * 
 * @see WebObjectInfo
 * @see WebObjectSource
 * @see WebObjectsFactory
 */
public interface WebFormSort extends WebSort {

    /**
     * Return the target object of this sort.
     * 
     * @return an object implementing the WebObjectInfo interface representing the target object
     * for this sort.
     */
    WebObjectInfo getTarget();

    /**
     * Allows the target for the form sort to be changed to the Sort Object passed in.
     * 
     * @param targetObj -
     *            The new target object for the form Sort.
     * @exception java.lang.IllegalArgumentException
     *                if the target passed in is null
     */
    void setTarget(WebObjectInfo targetObj) throws IllegalArgumentException;

    /**
     * Returns the attribute or attribute relationship form associated with the object.
     * 
     * @return The Attribute Form associated with the object.
     */
    WebAttributeForm getForm();

    /**
     * Allows the form associated with object to be changed to the new attribute form or attribute
     * relationship form passed in.
     * 
     * @param theForm -
     *            The new Attribute Form object.
     * @exception java.lang.IllegalArgumentException
     *                if the form passed in is null
     */
    void setForm(WebAttributeForm theForm) throws IllegalArgumentException;

}
