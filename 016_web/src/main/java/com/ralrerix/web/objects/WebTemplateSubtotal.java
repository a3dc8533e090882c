package com.ralrerix.web.objects;

public interface WebTemplateSubtotal {

    /**
     *   The method returns the function which accepted to create subtotal for the template unit
     *
     *   @return The function of the subtotal instance.
     */
    public int getType();

    /**
     *  The method returns the metric which is created by the function.
     *
     *  @return  The function block which is used to create subtotal.
     */
    public WebMetric getDefinition() throws UnsupportedOperationException;

    /**
     * @return "true" if the subtotal field is active and "false" if not.
     */
    public boolean isActive();

    /**
     *  The method returns The current subtotal field index.
     *
     *  @return current subtotal field index.
     */
    public int getIndex();

    /**
     *  The method returns The subtotal field instance, which defines the feature of this.
     *
     * @return WebSubtotalInstance.
     *
     * @see com.ralrerix.web.objects.WebSubtotalInstance
     */
    public WebSubtotalInstance getInstance();

    /**
     *  The method creates a subtotal field instance: WebAxisSubtotalInstance, WebUnitSubtotalInstance
     *  or WebGroupBySubtotalInstance.
     *
     *  @param  subtotalType  The creating type of subtotal instance.
     *
     *  @return The creating instance.
     *
     */
    public WebSubtotalInstance createInstance(int subtotalType);

    /**
     *  Makes the subtotal field to be inactive.
     *
     *  Important: this method is used to delete a subtotal on a template unit
     *
     */
    public void deActivate();

    public String getName();

    public int getTemplateSubtotalType();

    public WebTemplateSubtotal getSubtotalForMetric(WebMetric metric);
}
