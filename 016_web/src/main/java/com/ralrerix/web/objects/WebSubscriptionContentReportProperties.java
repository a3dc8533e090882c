package com.ralrerix.web.objects;

/**
 * The settings of a report subscription content: the view mode the report is delivered in.
 *
 * @see WebSubscriptionContentReport
 */
public interface WebSubscriptionContentReportProperties
{
    /**
     * @return the view mode the report is delivered in.
     */
    public int getViewMode();

    /**
     * Sets the view mode the report is delivered in.
     *
     * @param viewMode the view mode.
     */
    public void setViewMode(int viewMode);
}
