/*
 * Declares header cells of a report grid that are initialized from a template metric or a grid
 * header, and that expose metric drill checks and events for inserting percent-to-total,
 * transformation and rank metrics.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebDrillPath;
import com.ralrerix.web.objects.WebHeader;
import com.ralrerix.web.objects.WebTemplateMetric;

import java.util.HashMap;

public interface ReportGridCellHeader extends ReportGridDisplayCell {
    
    public void init(TransformContext tc, WebTemplateMetric webtempMetric);
    
    @Deprecated
    public void init(WebComponent wc, WebTemplateMetric webtempMetric, HashMap params);
    
    /**
     * Deprecated forms take a component and a parameter map in place of a TransformContext.
     */
    @Deprecated
    public void init(WebComponent wc, WebHeader webHeader, HashMap params);

    public void init(TransformContext tc, WebHeader header);

    public WebHeader getWebHeader();

    public WebTemplateMetric getWebTemplateMetric();

    public WebTemplateMetric getWebTemplateMetric(boolean doOptional);

    public boolean isMetricDrillable(WebHeader wh, WebDrillPath wdp);

    public boolean isMetric();

    public WebEvent getInsertMetricPercentToTotalEvent(int percentType);

    /**
     * These overloads take a role identifier in addition to the type code.
     */
    public WebEvent getInsertMetricPercentToTotalEvent(int percentType, String dbRoleID);

    public WebEvent getInsertMetricTransformationEvent(String dbRoleID, int transformationType);

    public WebEvent getInsertMetricRankEvent(String dbRoleID, int rankType);
}
