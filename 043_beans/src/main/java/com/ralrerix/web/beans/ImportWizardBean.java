package com.ralrerix.web.beans;

public interface ImportWizardBean extends WebBean, RequestPersistable { 
    /**
     * Falls back to "New Cube" when no cube can be resolved.
     */
    String getCubeName();

    /**
     * Returns the cube of the report id set on the bean, or null when it cannot be resolved.
     */
    com.ralrerix.web.objects.WebObjectInfo getCube();

    void setReportID(String reportID);
}
