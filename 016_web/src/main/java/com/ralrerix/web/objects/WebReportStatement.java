package com.ralrerix.web.objects;

/**
 * The statement of a schedule that runs a report (statement type 1).
 */
@Deprecated
public interface WebReportStatement extends WebContentStatement
{
    /**
     * @return how the report is shown: 1 grid, 2 graph, 3 grid and graph
     */
    int getReportViewMode();

    /**
     * Sets how the report is shown.
     * @param viewMode 1 grid, 2 graph, 3 grid and graph
     */
    void setReportViewMode(int viewMode);
}
