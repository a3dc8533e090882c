package com.ralrerix.web.objects.rw;

public interface RWExportSettings
{
	    
    /**
     * Property name for the default export mode of page-by items.
     */
    public static final String PROPERTY_DEFAULT_PAGE_BY_EXPORT_MODE = "DefaultPageByExportMode";

    /**
     * Property name for the range to export. setMode, setGridKey and setSliceId hold the typed
     * settings.
     */
    public static final String PROPERTY_EXPORT_RANGE = "ExportRange";


   	/**
	 * Sets the mode of what to export
	 * @see com.ralrerix.web.beans.RWExportMode
	 */
	public void setMode(int mode) ;
	
	/**
	 * Returns the mode of what to export
	 * @return one of RWExportMode
	 * @see com.ralrerix.web.beans.RWExportMode
	 */	
	public int getMode() ;
	
	/**
	 * Sets the grid key to export (used in MODE_TITLE and MODE_PAGE modes)
	 */
	public void setGridKey(String gridKey);
	
	/**
	 * Gets the grid key of the item to be exported (used in MODE_TITLE and MODE_PAGE modes).
	 * This value is undefined if getMode() does not return either of these values.
	 */	
	public String getGridKey() ;
	
	/**
	 * Sets the slice ID to export (used in MODE_PAGE mode)
	 */
	public void setSliceId(int sliceId);
	
	/**
	 * Gets the slice ID (used in MODE_PAGE mode).
	 * This value is undefined if getMode() does not return MODE_PAGE.
	 */	
	public int getSliceId() ;
}
