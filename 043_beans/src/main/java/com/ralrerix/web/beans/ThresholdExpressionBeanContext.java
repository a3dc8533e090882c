package com.ralrerix.web.beans;

import com.ralrerix.web.objects.WebThresholdsContainer;

/**
 * The bean a threshold expression bean edits the thresholds of.
 */
public interface ThresholdExpressionBeanContext extends ExpressionBeanContext {

    /**
     * @return the thresholds being edited
     */
    public WebThresholdsContainer getContainer();

    /**
     * @return whether the thresholds are conditional formatting rather than plain thresholds
     */
    public boolean isConditionalFormatting();
}
