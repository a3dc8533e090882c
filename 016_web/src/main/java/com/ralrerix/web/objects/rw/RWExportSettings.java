/*
 * Export configuration shared across output formats, held as setter and getter pairs over ints,
 * Strings, booleans and a List of node keys. Paper width and height are Strings, while on/off
 * options such as the PDF header, footer, overview and table of contents are ints rather than
 * booleans.
 */
package com.ralrerix.web.objects.rw;

import java.util.List;

public interface RWExportSettings
{
    /**
     * These property name constants are implicitly static and final, and every implementation
     * shares them.
     */
    public static final String PROPERTY_DEFAULT_PAGE_BY_EXPORT_MODE = "DefaultPageByExportMode";
    public static final String PROPERTY_EXPORT_RANGE = "ExportRange";
    
    /**
     * The parameter is a plain int, so nothing at compile time limits it to a single mode code.
     */
    public void setMode(int mode);

    public int getMode();

    public void setStateID(int stateID);

    public int getStateID();

    /**
     * Paper sizes are passed as Strings, not numbers, so any parsing of their values happens
     * outside this interface.
     */
    public String getExportPaperHeight();

    public String getExportPaperWidth();
  
    public int getExportOrientation();

    public int getExportPDFHeader();

    public int getExportPDFFooter();
    
    public int getExportOverview();

    public int getExportViz();
    
    public int getHtmlDelayTime();

    public void setExportPaperWidth(String pageWidth);

    public void setExportPaperHeight(String pageHeight);
    
    public void setExportOrientation(int orientation);
    
    /**
     * Because these flags are ints and not booleans, values other than 0 and 1 can be represented.
     */
    public void setExportPDFHeader(int showPDFHeader);
    
    public void setExportPDFFooter(int showPDFFooter);
    
    public void setExportOverview(int overview);
    
    public void setExportViz(int viz);
    
    public void setHtmlDelayTime(int htmlDelayTime);
    
    public String getPassword();
    
    public void setPassword(String password);
    
    public int getViewportWidth();
    
    public void setViewportWidth(int viewportWidth);
    
    public int getViewportHeight();
    
    public void setViewportHeight(int viewportHeight);
    
    public int getTableOfContents(); 
    
    public void setTableOfContents(int tableOfContent);     
    
    public void setFilterSummary(int filterSummary);
    
    public int getFilterSummary();
    
    /**
     * A plain int, the same type as the constants in EnumRWExportGridPagingMode.
     */
    public void setGridPagingMode(int gridPagingMode); 
    
    public int getGridPagingMode();
    
    public void setGridHorizontalPagination(int gridHorizontalPagination); 
    
    public int getGridHorizontalPagination();
    
    public void setGridRepeatHeader(int gridRepeatHeader); 
    
    public int getGridRepeatHeader();
    
    /**
     * html5Vi is one of only three boolean settings here, together with the new-export-setting
     * flag and the show-data flag.
     */
    public void setHtml5Vi(boolean html5Vi);
    
    public boolean getHtml5Vi();

    public void setIsNewExportSetting(boolean isNewExportSetting);
    
    public boolean getIsNewExportSetting();
	public void setGridKey(String gridKey);
	
	public String getGridKey();
    
   /**
    * Node keys are a List rather than a Set, so the type allows duplicates and keeps an order.
    */
   public void setNodeKeys(List<String> nodeKeys);
    
    public List<String> getNodeKeys();

    public void setSliceId(int sliceId);

    public int getSliceId();

    public void setOnetierVersion(int onetierVersion);

    public int getOnetierVersion();

    public void setSio(int sio);

    public int getSio();
    
    public void setFromShowData(boolean isFromShowDaa);
    
    public boolean isFromShowData();
}
