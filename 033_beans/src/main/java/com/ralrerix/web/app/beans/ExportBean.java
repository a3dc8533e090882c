/*
 * Declares an export bean that ties a report bean to the settings used when exporting it: format
 * names for grids and graphs, section, text delimiter, text-versus-value choices, filter and
 * page-by details, file size, office refresh and report naming. It is also an AppComponent and
 * RequestPersistable.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.web.app.ExportFormat;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.RequestPersistable;

public interface ExportBean extends AppComponent, RequestPersistable
{
	/**
	 * The report bean set here is the report the other settings are exported from.
	 */
	public ReportBean getReportBean();
	public void setReportBean(ReportBean r);
	
	public ExportFormat getExportFormat();
	public void setExportFormat(ExportFormat format);
	
	public String getExportFormatNameGrids();
	public void setExportFormatNameGrids(String exportFormatNameGrids);
	public String getExportFormatNameGraphs();
	public void setExportFormatNameGraphs(String exportFormatNameGraphs);
	
	public int getExportSection();
	public void setExportSection(int exportSection);
	
	public int getExportTextDelimiter();
	public void setExportTextDelimiter(int exportTextDelimiter);
	
	public boolean getExportMetricValuesAsText();
	public void setExportMetricValuesAsText(boolean exportMetricValuesAsText);
	
	public boolean getExportHeadersAsText();
	public void setExportHeadersAsText(boolean exportHeadersAsText);
	
	public boolean getExportFilterDetails();
	public void setExportFilterDetails(boolean exportFilterDetails);
	
	public boolean getShowAttributeFormNames();
	public void setShowAttributeFormNames(boolean showAttributeFormNames);
	
	/**
	 * Export data and the bean error have no setters; they come from the implementation, not from
	 * the caller.
	 */
	public String getExportData();
	
	public  AppBeanError getBeanError();
	
	@Deprecated
	public boolean getFastExport();
	public void setFastExport(boolean fastExport);
	
	public String getOutlineModeState();
	public void setOutlineModeState(String outlineMode);
	
	public boolean getRawDataEnabled();
	public void setRawDataEnabled(boolean rawDataEnabled);

	public int getMaxFileSize();
	public void setMaxFileSize(int maxFileSize);

	public void setUseLiveChartGraphs(boolean useLiveChartGraphs);
	public boolean getUseLiveChartGraphs();
	
	@Deprecated
	public void setOverlapGridTitles(boolean overlapGridTitles);
	@Deprecated
	public boolean getOverlapGridTitles();
	
	/**
	 * The setter takes a String while the getter returns a boolean, so the value is passed in as
	 * text and read back as a flag.
	 */
	public void setRemoveExtraColumn(String removeExtraColumn);
	public boolean getRemoveExtraColumn();
	
	// For Excel Filter Details for old style
	public void setOldStyleFilterDetails(boolean oldStyleFilterDetails);
	public boolean getOldStyleFilterDetails();
	
	// For Excel Page-by information
	public void setPageByAfterFilterDetails(boolean pageByAfterFilterDetails);
	public boolean getPageByAfterFilterDetails();
	
	// for office refresh
	public void setOfficeRefresh(boolean officeRefresh);
	public boolean getofficeRefresh();

    /**
     * A custom report name can be set and read; getReportName has no setter of its own and stands
     * apart from it.
     */
    public void setCustomReportName(String reportName);
	public String getCustomReportName();
	public String getReportName();
}
