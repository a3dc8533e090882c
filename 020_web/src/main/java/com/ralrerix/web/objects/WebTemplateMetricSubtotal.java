package com.ralrerix.web.objects;

public interface WebTemplateMetricSubtotal {

    /**
     * Returns the subtotal key
     */
    public int getKey();

    /**
     * Returns the type of the subtotal 
     * @return the type of the subtotal, -9 for a custom subtotal
     */
    public int getType();

    /**
     * Returns the metric definition of the sub total.
     * Only available when the subtotal is customized
     * 
     * @return The metric definition of the subtotal
     */
    public WebMetric getDefinition() throws UnsupportedOperationException;

    /**
     * returns whether this sub total object is set to be active on any of the axes?
     */
    public boolean isActive();

    /**
     * Returns the sub total value set on any of the requested axis
     * 
     * @param axis a valid axis
     * @return the subtotal operation for the axis NONE if not set.
     * @throws IllegalArgumentException
     */
    public int getAxisSubtotal(int axis) throws IllegalArgumentException;

    /**
     * Sets the subtotal to be active for the requested axis using the subtotal value
     * 
     * @param axis the axis index (1 to 3)
     * @param style the subtotal style for this axis
     * @throws IllegalArgumentException - if the passed axis or style is invalid.
     * @throws UnsupportedOperationException if the subtotal is invalid
     */
    public void addAxisSubtotal(int axis, int style) throws IllegalArgumentException, UnsupportedOperationException;

    /**
     * Remove the pass axis from subtotal active axis
     * 
     * @param axis the axis index (1 to 3)
     * @throws UnsupportedOperationException if the subtotal is invalid
     * @throws IllegalArgumentException - if the passed axis is invalid.
     */
    public void removeAxisSubtotal(int axis) throws IllegalArgumentException, UnsupportedOperationException;

    /**
     * Returns the sub total units included in this subtotal definition
     * 
     * @return the subtotal unit list, created if needed
     */
    public SimpleList getUnits();
}
