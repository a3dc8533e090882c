/*
 * Adds spreadsheet-only export options on top of RWExportSettings.
 */
package com.ralrerix.web.objects.rw;

public interface RWExcelExportSettings extends RWExportSettings
{
    public void setExcelVersion(String excelVersion);
    
    public String getExcelVersion();
    
    public void setRange(int range);

    public int getRange();

    public void setAddOfficeCommentBlock(boolean addComment);

    public boolean getAddOfficeCommentBlock();

    /**
     * The graph embedding, image embedding and auto-size flags have setters only in this
     * interface.
     */
    public void setEmbedGraphs(boolean embedGraphs);

    public void setEmbedImages(boolean embedImages);
    
    public void setAutoSize(boolean autoSize);
    
    /**
     * This is a boxed Boolean, so null is a third possible value, and unboxing a null throws
     * NullPointerException.
     */
    public Boolean getPagePerSheet();

    public void setPagePerSheet(Boolean pagePerSheet);
}
