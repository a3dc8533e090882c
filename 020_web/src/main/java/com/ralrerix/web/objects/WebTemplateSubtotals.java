package com.ralrerix.web.objects;

import java.util.Enumeration;

public interface WebTemplateSubtotals {

    /**
     * Get the WebTemplateSubtotal at a certain index.
     * @param index an index of the element in the collection
     * @return the WebTemplateSubtotal object at index
     * @throws IndexOutOfBoundsException if the index is out of range
     */
    public WebTemplateSubtotal get(int index)throws IndexOutOfBoundsException;

    /**
     * De-activates an active subtotal on a selected template.
     * Use this method to de-activate the given selected subtotal
     * and remove all the instances which are dependent upon it.
     *
     * @param Id integer value of the subtotal ID
     */
    public void deActivate(int Id) throws IndexOutOfBoundsException;

    /**
     * De-activates the subtotals on a selected template.
     * Use this method to de-activate all the available subtotals for the template
     * and remove all the instances which are dependent upon them.
     */
    public void deActivateAll();

    /**
     * Returns true if the subtotal of a selected type is currently active.
     *
     * @param subTotalType subtotal type
     * @return boolean true if the subtotal is active, otherwise returns false
     */
    public boolean isTypeActive(int subTotalType);

    /**
     * Get the number of WebTemplateSubtotal there are in the
     * collection.
     * @return number of WebTemplateSubtotal
     */
    public int size();

    /**
     * Tells whether the collection is empty
     * @return true if the collection doesn't have any elements
     */
    public boolean isEmpty();

    /**
     * Get an Enumeration object containing all the elements in this 
     * collection, sorted by name. Each element corresponds to a specific
     * subtotal, active or not.
     * @return an Enumeration object containing all the elements in this 
     * collection
     */
    public Enumeration elements();

    /**
     * Activates a new Axis subtotal with the settings passed.
     *
     * @param Id integer Id of the subtotal creation function
     * @param axis the axis
     * @param styleProperties bitMask which represents the selected subtotal options
     * @return WebSubtotal object containing the newly activated subtotal details.
     * @exception IllegalArgumentException fails to add the subtotal to the given selected axis.
     */
    public WebTemplateSubtotal activateAxisSubtotal(int Id, int axis, int styleProperties) throws IllegalArgumentException;

    /**
     * Activates a new Unit subtotal with the settings passed.
     *
     * @param Id integer Id of the subtotal creation function
     * @param infos the units in the template the subtotal applies to
     * @return WebSubtotal object containing the newly activated subtotal details.
     * @exception IllegalArgumentException fails to add the subtotal to the given units.
     */
    public WebTemplateSubtotal activateUnitSubtotal(int Id, WebObjectInfo infos[]) throws IllegalArgumentException;

    /**
     * Activates a new Group By Subtotal Instance assigned to a combination of group by units.
     *
     * @param Id integer Id of the subtotal creation function
     * @param infos the group by units in the template
     * @exception IllegalArgumentException fails to add the subtotal to the selected groupby units
     */
    public WebTemplateSubtotal activateGroupBySubtotal(int Id, WebObjectInfo infos[][]) throws IllegalArgumentException;

    /** 
     * <p>Indicates the position of all of the subtotals of a certain axis.
     * </p>
     * 
     * 
     * @param axis The axis (1-based).
     * 
     * @return the subtotals position
     */
    public int getSubtotalsPosition(int axis);

    /** 
     * <p>Specifies the position of all of the subtotals of a certain axis.
     * The position is applied to the sorts of the axis.
     * </p>
     * 
     * 
     * @param axis the axis (1-based)
     * @param position the subtotal position
     */
    public void setSubtotalsPosition(int axis, int position);

    /**
     * Get an Enumeration object containing all the active elements in this 
     * collection. 
     * @return an Enumeration object containing all the active elements in this 
     * collection
     */
    public Enumeration getActiveSubtotals();

    /**
     * Gets the subtotal of the specified type
     * @param type  the subtotal type
     */
    public WebTemplateSubtotal getByType(int type);
}
