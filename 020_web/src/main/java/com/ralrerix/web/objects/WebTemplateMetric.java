package com.ralrerix.web.objects;

import java.util.Enumeration;

/**
 * Represents metric elements in a WebTemplateUnitList. This interface allows to set
 * properties for a metric within a metric list, such as aliases and formats.
 * 
 * @see WebTemplateMetrics
 **/
public interface WebTemplateMetric extends WebHyperLinkContainer, WebThresholdsContainer {

    /**
     * return unit alias (title). empty string if no alias.
     */
    public String getAlias();

    /**
     * set unit alias (title)
     */
    public void setAlias( String alias ) throws UnsupportedOperationException;

    /**
     * set unit alias (title)
     */
    public void setAlias( String alias, boolean isDynamic ) throws UnsupportedOperationException;

    /**
     * return unit key
     */
    public int getKey();

    /**
     * return position. (0-DY): off datamart; ( GT 0):position in metric band
     */

    public int getPosition();

    /**
     * return associated metric
     */

    public WebMetric getMetric();

    /**
     * return associated metric Prompt
     */
    public WebPrompt getPrompt();

    /**
     * return true if unit is current element within metric list.
     */
    public boolean isCurrentElement();

    /**
     * make unit current element within metric list. unit must already be in list
     */
    public void makeCurrentElement() throws UnsupportedOperationException;

    /**
     * return TRUE if template unit is derived metric
     */
    public boolean isDerived();

    /**
     * return formula of derived metric or null if unit does not represent a derived metric.
     */
    public String getFormula() throws UnsupportedOperationException;

    /**
     * Set the formula of a derived metric. Includes an override parameter that allows 
     * you to override the existing formula with the specified formula.
     * Ex: myUnit.setFormula(metric.getQualification().getFormula(), new Boolean(true))
     */
    public void setFormula( String formula, Boolean override ) throws UnsupportedOperationException;
    
    /**
     * set the formula of a derived metric. Should be called on derived metrics to edit their formula.
     * If it is a derived element, then it changes the formula; otherwise raises exception.
     * @param formula
     * @throws UnsupportedOperationException
     */
    public void setFormula( String formula ) throws UnsupportedOperationException;

    /**
     * Set the formula of a derived metric together with how it is aggregated and subtotaled from
     * the base (-1 leaves the server's choice), whether the formula is raw token XML, whether it
     * is a pass-through and the metric's format type (may be null).
     */
    public void setFormula( String formula, int aggFromBase, int subtotalFromBase, Boolean isRaw, boolean isPT, String formatType ) throws UnsupportedOperationException;

    /**
     * Returns the format container of this template metric; may throw
     * UnsupportedOperationException where formats cannot be reached.
     */
    public WebFormatContainer getFormatContainer() throws UnsupportedOperationException;

    /**
     * Gets the subtotal collection for the template unit.
     */
    public WebTemplateMetricSubtotals getSubtotals() throws UnsupportedOperationException;

    /**
     * Returns the object info of the metric prompt tied to this unit, as opposed to getPrompt,
     * which returns it as a WebPrompt.
     */
    public WebObjectInfo getMetricPrompt() throws UnsupportedOperationException;

    /**
     * move unit WebObjectInfo to a given index (1-based) within metric list. unit must already be in list
     */
    public void makeCurrentElement( int index ) throws UnsupportedOperationException;

    /**
     * Returns true if the unit is locked.
     */
    public boolean isLocked();

    /**
     * Specify whether this template metric's thresholdss should be displayed
     */
	public void setShowThresholds( boolean showThresolds );
    
	/**
	 * return the subtotals of template unit
	 */
	 public Enumeration getTemplateSubtotals();
    /**
     * Returns the alerts of the metric.
     */
	public WebThresholds getAlerts();
    
    /**
     * Returns the the unitLimit of the Template Unit.
     */
	public WebExpression getUnitLimit();
	
    /**
     * Returns the the unitLimit of the Template Unit. If a unitLimit doesn't
     * exist, it is created.
     */
	public WebExpression getOrCreateUnitLimit();

	/**
	* Sets the unit limit.
	* @param unitLimit The new unit limit
	*/
	public void setUnitLimit(WebExpression unitLimit);
    
 	/**
 	 * Removes the unitLimit of the Template Unit
 	 */
 	public void removeUnitLimit();

   /**
    * Returns whether or not the Template Unit has a unit limit.
    */
   public boolean hasUnitLimit();
 
   /** 
    * Returns whether or not the Template Unit has any component thresholds.
    * @return true if it has any.
    */
   public boolean hasThreshold();
   
   /** 
    * Gets the transactable unit of the includeMetric
    * @return the transactable unit that is used for the metric
    */
   public WebTransactableUnit getTransactableUnit();
   
   /**Return true if current metric element is Smart Metric
    * @return true if this metric element is a Smart Metric
    **/
   public boolean isSmartMetric();

   /**
    * @return true if this Smart Metric is calculated in the base report
    */
   public boolean isSmartMetricCalculatedInBase();

   /**
    * Returns the value of a property of the metric of this template unit.
    * @param propertySetName the name of the property set, e.g. "VLDB Select"
    * @param propertyName the name of the property in the set
    * @return the value, or null when the metric has no such property
    */
   public String getTemplateUnitPropertyValue(String propertySetName, String propertyName) throws WebObjectsException;
   /** 
    * Returns true if this template unit metric has a dynamic alias
    **/
   public boolean hasDynamicAlias();

   /**
    * Sets the aggregation level of a form unit to a defined level 
    * (i.e., break off from the dependent metric's default). 
	* @param aggFromBase - 1 if to be aggregated from the base, 0 if to be aggregated from the 
	* dependent metric's default and null to be aggregated from the default of the section the 
	* grid belongs to
	*/
	public void setAggFromBase(Boolean aggFromBase );

   /**
    * Get the aggregation level 
    * @return null - will be aggregated from the default of the section the 
    * grid belongs to
    * @return 1 - will be aggregated from the base
    * @return 0 - will be aggregated from the dependent metric's default
    */
	public Boolean isAggFromBase();

}
