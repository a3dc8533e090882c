package com.ralrerix.web.app.beans;

import com.ralrerix.web.beans.ExpressionBean;

/**
 * Interface used for rendering filter within application
 */
public interface FilterElementBean extends ViewBeanParserBean, ReportFrameElement
{
    /**
     * @return whether the filter is editable
     */
    public boolean isEditable();

    /**
     * Returns whether the filter should be evaluated immediately when added to
     * the report.
     * 
     * @return - Is the filter auto apply
     */
    public boolean getAutoApply();
    
    /**
     * Sets if the filter should be auto-apply
     * @param bAutoApply 
     * <code>true</code> if the filter should be auto-apply.
     */
    public void setAutoApply(boolean bAutoApply);
        
    /**
     * @return The ExpressionBean of this filter.
     */
    public ExpressionBean getExpressionBean();
    
    /**
     * 
     * @return TRUE   in viewfilter mode 
     *         FALSE  in reportfilter mode
     */
    public boolean isViewFilter();

    /**
     * Sets whether the filter is a viewfilter or not.
     * 
     * @param bIsViewFilter is this a viewfilter?
     */
    public void setIsViewFilter(boolean bIsViewFilter);
    
    /**
     * @return the type of filter
     */
    public int getFilterType();

    /**
     * Sets the type of filter
     * 
     * @param iFilterType filter type
     */
    public void setFilterType(int iFilterType);

}
