/*
 * Integer codes for the modes and stages a report can be in, running from -1 for the default stage
 * to 5 for saving.
 */
package com.ralrerix.web.app.beans;

public interface EnumReportDesignMode
{
    static final public int ReportDesignModeStage_Default = -1;
    static final public int ReportExecuteMode = 0;
    static final public int ReportDesignMode = 1;
    static final public int ReportDesignModeStage_EditTemplate = 2;
	static final public int ReportDesignModeStage_EditFilter = 3;
	static final public int ReportCreateMode = 4;
    static final public int ReportDesignModeSaving = 5;
}
