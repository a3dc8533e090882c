package com.ralrerix.web.app.beans;

import com.ralrerix.web.beans.RWBean;

public interface ExportOptionsEditorBean extends ReportFrameElement, ViewBeanParserBean
{
    /** 
        This method will return the export mode of this report
        @return The export mode of this report
    */
    public int getExportMode();

    /** 
       This method will return the execution mode
    */
    public int getExecutionMode();

    /** 
       This method will set the execution mode
    */
    public void setExecutionMode(int executionMode);
    
    

    /** 
       This method will return the RWBean
    */
    public RWBean getRWBean();
    
    /**
     * Only records a flag; setting it does not change the export mode.
     */
    public void setIsPDF(boolean isPDF);
    
    public boolean isPDF();
    
    /**
     * Export range as an int code taken from the document's export settings.
     */
    public int getExportRange();
}
