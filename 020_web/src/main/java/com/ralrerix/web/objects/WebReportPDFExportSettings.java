package com.ralrerix.web.objects;

/**
 * The settings of a PDF export of a report: the export mode, the view mode and the custom
 * properties common to every export format.
 */
public interface WebReportPDFExportSettings extends WebReportExportSettings {

    /**
     * Sets the outline mode of the export, an outline mode XML fragment sent with the export
     * options; null or empty for none.
     */
    public void setOutlineState(String outline);

    public String getOutlineState();
}
