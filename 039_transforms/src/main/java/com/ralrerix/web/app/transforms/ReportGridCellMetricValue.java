/*
 * Declares a metric value cell, initialized from a template metric or a row value, that returns
 * both.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.objects.WebRowValue;
import com.ralrerix.web.objects.WebTemplateMetric;
import com.ralrerix.web.transform.FormalParameters;

import java.util.HashMap;

public interface ReportGridCellMetricValue extends ReportGridDisplayCell {
    /**
     * Deprecated forms take a component with formal parameters or a parameter map.
     */
    @Deprecated
    public void init(WebComponent wc, WebTemplateMetric wtm, FormalParameters formalParams);

    @Deprecated
    public void init(WebComponent wc, WebRowValue wrv, HashMap params);

    public void init(TransformContext wc, WebRowValue wrv);

    public WebRowValue getWebRowValue();

    public WebTemplateMetric getWebTemplateMetric();
}
