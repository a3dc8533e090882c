package com.ralrerix.web.beans;

public interface ImportWizardBean extends WebBean, RequestPersistable { 
    /**
     * Falls back to "New Cube" when no cube can be resolved.
     */
    String getCubeName();
    void setReportID(String reportID);
}
