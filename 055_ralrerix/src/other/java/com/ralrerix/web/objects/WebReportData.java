package com.ralrerix.web.objects;

public interface WebReportData {
    public abstract String getViewMode();
    public abstract int getGraphTotalColumns();
    public abstract int getGraphTotalRows();
    public abstract int getGraphTypesAvailable();
    /**
     * Error message produced while building the graph.
     */
    public abstract String getErrorInGraph();  // error message for graph
    public abstract String getGridStyle();    
    public abstract int getGridTotalColumns();
    public abstract int getGridTotalRows();
    public abstract int getDrillOptions();
    public abstract boolean getEnableReportDrilling();
    public abstract boolean isChartAvailable();
    public abstract boolean isDrilledReport();
    public abstract boolean isDrillKeepParent();
    /* returns true if this report has one or more prompts */
    public abstract boolean isPromptedReport();

    /* flag indicates whether this method will analyze its subreports for prompts
     as well or not */
    public abstract boolean isPromptedReport(boolean includeSubReports);
    /**
     * True when the returned result was cut short.
     */
    public abstract boolean isReportTruncated();
    public abstract boolean isTotalAvailable();
    public abstract String getLastUpdate();
    public abstract String getFolderID();
    public abstract String getFolderName();
    public abstract String getTemplateName();
    public abstract WebFolder getTemplateObjects() throws WebObjectsException;
    public abstract String getTemplateLimit();
    public abstract String getViewTemplateLimit();
    public abstract String getViewFilterName();
    public abstract String getBaseFilterName();
    public abstract String getBaseFilterDetails();
    public abstract String getViewFilterDetails();
    public abstract String getFilterExprDetails();
    public abstract String getMetricConditionality( String metricName );
    public abstract String getMetricFormula( String metricName );
    public abstract String getOriginalReportID();
    public abstract String getReportDescription();
    public abstract String getReportID();
    public abstract String getReportName();
    public abstract String getReportPath();
    public abstract String getReportType();
    public abstract String getReportDetails();

    // returns the generated SQL
    public abstract String getSQL();

    /** 
     * Return the XML representation of the current report
     * as a string.
     */
    public abstract String getXML();

    /**
     * Returns a CSS helper object for this report data.
     * 
     * @return an object implementing the WebCSSHelper interface
     */
    public abstract WebCSSHelper getCSSHelper();

    /** 
     * Return the result window object describing the
     * state of the data as rendered.
     * 
     * @return WebResultWindow
     */
    public abstract WebResultWindow getResultWindow();

    /** Return the graph properties */
    public abstract WebGraphProperties getGraphProperties() throws WebObjectsException;

    /** 
     * Return ReportProperties
     * 
     */
    public abstract WebProperties getReportProperties() throws WebObjectsException;

    public abstract boolean isShowBanding();
    /**
     * True when the report contains at least one metric.
     */
    public boolean hasMetrics();
    public abstract String getDatamartTableName();
}
