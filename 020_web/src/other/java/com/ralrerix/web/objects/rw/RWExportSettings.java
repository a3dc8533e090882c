package com.ralrerix.web.objects.rw;

public interface RWExportSettings {
	
	/**
	 * Names of export properties. Changing a string changes the name under which the property is
	 * stored and read.
	 */
	public static final String PROPERTY_DEFAULT_PAGE_BY_EXPORT_MODE = "DefaultPageByExportMode";
	
	public static final String PROPERTY_EXPORT_RANGE = "ExportRange";
	
	/**
	 * Set Export mode
	 */
	public void setMode(int mode);
	
	/**
	 * Get Export mode
	 */
	public int getMode();
	
	/**
	 * Set the key of the grid to export
	 */
	public void setGridKey(String key);
	
	/**
	 * Get the key of the grid to export
	 */
	public String getGridKey();

}
