package com.ralrerix.web.app.transforms;

import com.ralrerix.web.objects.WebHeader;
import com.ralrerix.web.objects.WebRowValue;
import com.ralrerix.web.objects.WebTemplateMetric;
import com.ralrerix.web.objects.WebTemplateUnit;
import com.ralrerix.web.objects.WebTitle;

/**
 * Factory for every cell kind of a report grid; each method returns a new cell of the matching
 * interface type.
 */
public interface ReportGridCellsFactory {
    /**
     * New row title
     * 
     * @return New row title
     */
    public ReportGridCellRowTitle newRowTitle();

    /**
     * New row title with a template unit
     * 
     * @param templateUnit template unit
     * @return New row title with a template unit
     */
    public ReportGridCellRowTitle newRowTitle(WebTemplateUnit templateUnit);

    /**
     * Same as newRowTitle(WebTemplateUnit) with an additional int argument, which the other
     * overloads name as a grid display type.
     */
    public ReportGridCellRowTitle newRowTitle(WebTemplateUnit templateUnit, int param);

    /**
     * New row title with a grid title
     * 
     * @param webTitle grid title
     * @return New row title with a grid title
     */
    public ReportGridCellRowTitle newRowTitle(WebTitle webTitle);

    /**
     * Overload taking a grid title plus a display type value.
     */
    public ReportGridCellRowTitle newRowTitle(WebTitle webTitle, int displayType);

    /**
     * New col title
     * 
     * @return New col title
     */
    public ReportGridCellColTitle newColTitle();

    /**
     * New col title with a template unit
     * 
     * @param templateUnit template unit
     * @return New col title with a template unit
     */
    public ReportGridCellColTitle newColTitle(WebTemplateUnit templateUnit);

    /**
     * Overload taking a template unit plus a grid display type.
     */
    public ReportGridCellColTitle newColTitle(WebTemplateUnit templateUnit, int gridDisplayType);

    /**
     * New col title with a grid title
     * 
     * @param webTitle grid title
     * @return New col title with a grid title
     */
    public ReportGridCellColTitle newColTitle(WebTitle webTitle);

    /**
     * Overload taking a grid title plus an int argument, which the other overloads name as a
     * display type.
     */
    public ReportGridCellColTitle newColTitle(WebTitle webTitle, int param);

    /**
     * New row header
     * 
     * @return New row header
     */
    public ReportGridCellRowHeader newRowHeader();

    /**
     * New row header with a metric
     * 
     * @param templateMetric template metric
     * @return New row header with a metric
     */
    public ReportGridCellRowHeader newRowHeader(WebTemplateMetric templateMetric);

    /**
     * New row header with a header
     * 
     * @param webHeader header
     * @return New row header with a header
     */
    public ReportGridCellRowHeader newRowHeader(WebHeader webHeader);

    /**
     * New col header
     * 
     * @return New col header
     */
    public ReportGridCellColHeader newColHeader();

    /**
     * New col header with a metric
     * 
     * @param templateMetric template metric
     * @return New col header with a metric
     */
    public ReportGridCellColHeader newColHeader(WebTemplateMetric templateMetric);

    /**
     * New col header with a header
     * 
     * @param webHeader header
     * @return New col header with a header
     */
    public ReportGridCellColHeader newColHeader(WebHeader webHeader);

    /**
     * New metric value
     * 
     * @return New metric value
     */
    public ReportGridCellMetricValue newMetricValue();

    /**
     * New metric value with a row value
     * 
     * @param webRowValue row value
     * @return New metric value with a row value
     */
    public ReportGridCellMetricValue newMetricValue(WebRowValue webRowValue);
}
