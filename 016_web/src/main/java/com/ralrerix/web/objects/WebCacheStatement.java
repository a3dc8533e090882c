package com.ralrerix.web.objects;

/**
 * A statement that acts on the caches of a report: the report, the cache command and its options,
 * and the project of the report.
 */
public interface WebCacheStatement extends WebStatement {

    public WebObjectInfo getReportInfo();

    public void setReportInfo(WebObjectInfo definition) throws IllegalArgumentException;

    public int getCacheCommand();

    public void setCacheCommand(int command);

    public int getCacheOptions();

    public void setCacheOptions(int options);

    public WebObjectInfo getProjectInfo();
}
