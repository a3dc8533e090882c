package com.ralrerix.web.objects;

/**
 * The WebReportData is the abstract controller object for report display. It
 * holds together all other web objects that participate in the formulation of a
 * report view on the Web.
 * 
 * With a given ReportData, objects can be queried about the report's display
 * specifics and can pull out user elements of the grid display in a structured
 * format.
 * 
 * Data can be retrieved consisting of the name and description of the report,
 * or the number of selections a user can have in a given page, etc.
 * 
 * The objects can also be queried about a grid elements, such as elements in
 * the report's grid display.
 */

public interface WebReportData extends WebGridData, WebGraph {

    /**
     * Returns the view mode of the current report.
     * 
     * @return String - the view mode
     */
    public String getViewMode();

    /**
     * Returns the total number of columns in the graph.
     * 
     * @return <code>getGraphTotalColumns</code> - the total number of graph
     *         columns.
     */
    public int getGraphTotalColumns();

    /**
     * Returns the total number of rows in the graph.
     * 
     * @return <code>getGraphTotalRows</code> - the total number of graph rows.
     */
    public int getGraphTotalRows();

    /**
     * Returns a code indicating what kinds of graph types can be generated.
     * 
     * @return <code>getGraphTypesAvailable</code> - one of the following
     *         integers: <li>WebChart.GRAPH_NORMAL (0): normal graphs (bar,
     *         line, graph types) only <li>WebChart.GRAPH_PIE (1): Pie graphs
     *         only <li>WebChart.GRAPH_NORMAL_PIE (2): both normal graph types
     *         and Pie graphs
     */
    public int getGraphTypesAvailable();

    /**
     * Gets the message indicating whether an error has occurred in the graph.
     * 
     * @return a String describing the graph error, if any.
     */
    public String getErrorInGraph();

    /**
     * Returns the grid style used by report
     * 
     * @return String - the grid style
     */
    public String getGridStyle();

    /**
     * Returns the total number of columns in the grid.
     * 
     * @return <code>getGridTotalColumns</code> - the total number of grid
     *         columns.
     */
    public int getGridTotalColumns();

    /**
     * Returns the total number of rows in the grid.
     * 
     * @return <code>getGridTotalRows</code> - the total number of grid rows.
     */
    public int getGridTotalRows();

    /**
     * Returns the drill options value
     * 
     * @return an integer consisting of one of the following value of
     *         <ul>
     *         <li>DRILL_OPTION_NONE 0
     *         <li>DRILL_OPTION_GO_TO_ANOTHER_REPORT 1
     *         <li>DRILL_OPTION_GO_TO_DIFFERENT_REPORT_VIEW 2
     *         <li>DRILL_OPTION_SORT_COLUMN 4
     *         <li>DRILL_OPTION_SORT_COLUMN_NEWROW 16
     *         <li>DRILL_OPTION_SORT_ROW 8
     *         <li>DRILL_OPTION_SORT_ROW_NEWROW 32
     *         </ul>
     */

    public int getDrillOptions();

    /**
     * Returns the indicrator of whethe the report is allowing drilling
     * 
     * @return <code>getEnableReportDrilling</code> - a boolean asking if
     *         report can be drilled.
     */
    public boolean getEnableReportDrilling();

    /**
     * Returns a boolean indicating if the current report view can have a graph
     * associated with it.
     * 
     * @return <code>isChartAvailable</code> - boolean.
     */
    public boolean isChartAvailable();

    /**
     * Returns the flag that indicate the report is a drilled report
     * 
     * @return <code>isDrilledReport</code>
     */
    public boolean isDrilledReport();

    /**
     * Returns the flag that indicates if parent report will be retained in the
     * session when it is drilled
     * 
     * @return <code>isDrillKeepParent</code>
     */
    public boolean isDrillKeepParent();

    /**
     * Returns whether the report is a prompted report.
     */
    public boolean isPromptedReport();

    /**
     * Returns whether the report is a prompted report.
     */
    public boolean isPromptedReport(boolean isPromptedReport);

    /**
     * Returns a boolean indicating whether report is truncated
     * 
     * @return <code>isReportTruncated</code> - the flag for report being
     *         truncated.
     */
    public boolean isReportTruncated();

    /**
     * Returns a boolean showing if totals are available for this grid.
     * 
     * @return <code>isTotalAvailable</code> - the flag for totals are
     *         available on the current grid display.
     */
    public boolean isTotalAvailable();

    /**
     * Gets the last update date of the report
     * 
     * @return A String that contains the update date
     */
    public String getLastUpdate();

    /**
     * Gets the folder ID where the report is within the RalreRix Object
     * Schema.
     * 
     * @return A String that contains the folder ID.
     */
    public String getFolderID();

    /**
     * Gets the folder which the report is within the RalreRix Object
     * Schema on the RalreRix Server.
     * 
     * @return The folder that contains the report.
     */
    public WebFolder getFolder();

    /**
     * Gets the full path of the folder that contains the report.
     */
    public String getFolderName();

    /**
     * Gets the Template name of the current report. Template refers to the
     * layout of the report, i.e. which objects are used on rows, columns and
     * pages.
     * 
     * @return A String that contains the name of the report template.
     */
    public String getTemplateName();

    /**
     * Gets the objects on this report's template. This method returns an object
     * of type WebFolder because it combines all of the objects on the template
     * into one folder.
     * 
     * @return WebFolder
     */
    public WebFolder getTemplateObjects() throws WebObjectsException;

    /**
     * Gets the limit details of the selected template. This includes such info
     * like short cut metrics and subtotal metrics on the selected template.
     * 
     * @return String associated with the limit of the selected template.
     */
    @Deprecated
    public String getTemplateLimit();

    /**
     * Returns the limit details for the metrics on the report.
     */
    public String getMetricsLimit();

    /**
     * Get the template unit's limit.
     * 
     * @return String - the template unit's limits
     */
    public String getTemplateUnitsLimit();

    /**
     * Returns a string that represents the set of all the dimensions on the
     * view templates of the current report.
     */
    public String getViewTemplateLimit();

    /**
     * Returns the name of the current report's base filter.
     * 
     * @return Returns a String that contains the name of base filter.
     */
    public String getBaseFilterName();

    /**
     * Returns the filter details for the filter expression definition
     */
    @Deprecated
    public String getBaseFilterDetails();

    /**
     * Returns the filter details for the (view) filter expression definition
     */
    @Deprecated
    public String getViewFilterDetails();

    /**
     * Return the conditionality of a specific metric.
     * 
     * @param metricName
     *            The metric name of the target
     * @return a string describing the conditionality of the target metric
     */
    public String getMetricConditionality(String metricName);

    /**
     * Return the metric formula of a specific metric.
     * 
     * @param metricName
     *            The metric name of the target
     * @return a string describing the formula of the target metric
     */
    public String getMetricFormula(String metricName);

    /**
     * Receives the Report ID associated with the current Report
     * 
     * @return The Report ID associated with the current Report
     */
    public String getOriginalReportID();

    /**
     * Returns the description of the current report.
     */
    public String getReportDescription();

    /**
     * Gets the ID of the report
     * 
     * @return A String that contains the ID.
     */
    public String getReportID();

    /**
     * Gets the name of the current report within the RalreRix Object
     * Schema on the RalreRix Server.
     * 
     * @return A String that contains the report name.
     */
    public String getReportName();

    /**
     * Returns a string indicating the path to the report within the RalreRix
     * Object Schema on the RalreRix Server.
     * 
     * @return A String that contains the path.
     */
    public String getReportPath();

    /**
     * @deprecated use getRequestType() instead
     */
    @Deprecated
    public String getReportType();

    /**
     * Gets the request type associated with the current report Example:
     * manipulation, sql, xml, excel etc.
     * 
     * @return int - the request type
     */
    public int getRequestType();

    /**
     * Returns the flag that indicates the type of report being displayed.
     * 
     * @return int, the report type.
     */
    public int getType();

    /**
     * Get the SQL that was used to generate the current report
     * 
     * @return String - the sql that was used for the current report
     */
    public String getSQL();

    /**
     * Get the xml that is used by the IServer to generate the current report
     * 
     * @return String - the report's xml
     */
    public String getXML();

    /**
     * Gets a helper object for work with CSS grid properties.
     * 
     * @return WebCSSHelper The helper object for the grid.
     */
    public WebCSSHelper getCSSHelper();

    /**
     * Gets the result window for this report. The window holds information of
     * maximum and minimum number of page, rows and columns, and the ability to
     * advance and retreat windows of rows and columns as well as pages.
     * 
     * @return WebResultWindow
     */
    public WebResultWindow getResultWindow();

    /**
     * Gets the graph properties of this graph
     * 
     * @return The WebGraphProperties object corresponding to this graph
     */
    public WebGraphProperties getGraphProperties() throws WebObjectsException;

    /**
     * Gets the Report properties of this report
     * 
     * @return The WebProperties object corresponding to this report
     */
    public WebProperties getReportProperties() throws WebObjectsException;

    /**
     * Returns a Boolean indicating if banding is to be shown.
     * 
     * @return a boolean, true indicates that banding is shown.
     */
    public boolean isShowBanding();

    /**
     * Check whether there is any metric on the report.
     * 
     * @return boolean
     */
    public boolean hasMetrics();

    /**
     * Get the report's Data Mart table name.
     * 
     * @return String
     */
    public String getDatamartTableName();

    // Report Grid Related Methods

    /**
     * Get the grid model.
     * 
     * @return WebReportGrid object
     */
    public WebReportGrid getWebReportGrid() throws WebObjectsException;

    /**
     * Returns whether the report uses a linked report template.
     * 
     * @return true if the report's template is linked
     */
    public boolean isReportTemplateLinked();

    /**
     * Returns whether the report uses a linked report filter.
     * 
     * @return true if the report's filter is linked
     */
    public boolean isReportFilterLinked();

    /**
     * Return the matched report template as a relative path.
     */
    public String getReportTemplateName();

    /**
     * Return the matched report filter as a relative path.
     */
    public String getReportFilterName();

    /**
     * Get the job ID
     */
    public String getJobID();

    /*
     * The details of the current report
     */
    public String getReportDetails();

    /*
     * The filter expression details specified in the currently interactive report
     */
    public String getFilterExpressionDescriptor();

    /**
     * The filter expression details specified in the currently interactive
     * report
     */
    public String getFilterExpressionDetails();

    /*
     * The filter expression details in the view filter of the currently
     * interactive report
     */
    public String getFilterExpressionViewDescriptor();

    /*
     * The limit specified in the currently interactive report
     */
    public String getTemplateLimitDescriptor();

    /*
     * The limit in the view template of the currently interactive report
     */
    public String getTemplateLimitViewDescriptor();

    /**
     * Get the prompt details.
     */
    public String getPromptDetails();

    /**
     * Get the template details
     */
    public String getTemplateDetails();

     /**
      * Returns the filter details of the current report.
      */
     public String getFilterDetails();

    /**
     * Returns the total number of row blocks
     *
     * @return <code>getGridTotalRowBlocks</code> - the total number of row
     *         blocks
     */
    public int getGridTotalRowBlocks();

    /**
     * Returns the total number of column blocks
     *
     * @return <code>getGridTotalColumnBlocks</code> - the total number of
     *         column blocks
     */
    public int getGridTotalColumnBlocks();

}
