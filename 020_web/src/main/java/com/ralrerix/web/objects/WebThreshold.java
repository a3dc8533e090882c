package com.ralrerix.web.objects;

/**
 * Defines a threshold on a template.  Thresholds allow metric values
 * to be formatted based on a user defined condition.
 */
public interface WebThreshold {

    /**
     * Get the format object.  The format object is used to determine background and foreground colors.
     * @return the format object.
     */
    public WebFormat getFormat();

    /**
     * Indicates whether or not the threshold is enabled.
     * @return true if the threshold is enabled.
     */
    public boolean isEnabled();
    
    /**
     * Set the threshold enabled or disabled.
     */
    public void setEnabled(boolean enable);

    /**
     * Get the expression for the threshold.
     * @return WebExpression within the threshold.
     */
    public WebExpression getExpression();

    /**
     * Set the threshold name
     */
    public void setName(String name);
    
    /**
     * Get the threshold name
     */
    public String getName();
    
    /**
     * Get the threshold id
     */
    public String getId();

    /**
     * Get the threshold type
     * @return type of threshold
     */
    public int getThresholdType();

    /**
     * Checks whether the replacetype is defined for the threshold
     * @return true if the replace type is defined, false otherwise
     */
    public boolean isReplaceTypeDefined();
    
    /**
     * Get the low value, applicable only for range thresholds
     * @return low value
     */
    public double getFloor();

    /**
     * Get the high value, applicable only for range thresholds
     * @return high value
     */
    public double getCeiling();

    /**
     * Get the target object if the threshold comparison is being done with a metric
     * @return returns the target object
     */
    public WebObjectInfo getTarget();

    /**
     * Get the data set object
     * @return returns the data set object
     */
    public WebObjectInfo getDataSetObj();

    /**
     * Get the replace type.
     * @return returns the replace type
     */
    public int getReplaceType();

    /**
     * Get the replace text
     * @return returns the replace text
     */
    public String getReplaceText();
    
    
    /**
     * Gets the threshold scope.
     * @return the threshold scope
     */
    public int getScope();
    
    /**
     * Sets the threshold scope.
     * @param scope the threshold scope
     */
    public void setScope(int scope);

    /**
     * Whether the threshold belongs to a transaction.
     */
    public boolean isTransaction();
}
