package com.ralrerix.web.objects;

/**
 * WebResultSettings contains the settings for the xml results returned by the xml api.
 *
 */
public interface WebResultSettings {

    /**
     * The constant representing the case where we are not in export mode.
     */
    public static final int EXPORT_MODE_DISABLED = 0;

    /**
     * The constant representing the case where we are exporting results for
     * PDF printing.
     */
    public static final int EXPORT_MODE_PDF = 1;

    /**
     * The constant representing the case where we are exporting results for
     * HTML downloading.
     */
    public static final int EXPORT_MODE_HTML = 2;

    /**
     * Returns true if the "enhanced grid" functionality is enabled.
     * @return Returns true if the "enhanced grid" functionality is enabled.
     */
    public boolean getColumnWidthEnabled();

    /**
     * Setting columnWidthEnabled to true enables the "enhanced grid" functionality.
     * @param columnWidthEnabled
     */
    public void setColumnWidthEnabled(boolean columnWidthEnabled);

    /**
     * Set the HTML export mode.
     * @param exportMode the export mode.
     */
    public void setExportMode(int exportMode);

    /**
     * Gets the HTML export mode.
     * @return the export mode.
     */
    public int getExportMode();

    /**
     * Returns true if "rawdata" functionality is enabled.
     * @return Returns true if "rawdata" functionality is enabled.
     */
    public boolean getRawDataEnabled();

    /**
     * Setting rawdata to true enables the "rawdata" functionality.
     * @param rawData
     */
    public void setRawDataEnabled(boolean rawData);

    /**
     * Sets whether properties are optimized in the XML.
     * @param optimizePriority
     */
    public void setOptimizePropertiesInXML(boolean optimizePriority);

    /**
     * Checks if property optimization in the XML is set or not.
     * @return true if property optimization is set.
     */
    public boolean isPropertyOptimizationSet();

    /**
     * Gets optimized drill path settings to be passed to the server.
     * @return WebOptimizedDrillPathSettings.
     */
    public WebOptimizedDrillPathSettings getOptimizedDrillPathSettings();

    /**
     * Sets the new xda flag.
     * @param xdaHierarchis the value of the new xda flag.
     */
    public void setXDAHierarchies(boolean xdaHierarchis);

    /**
     * Gets the value of the new xda flag.
     * @return the value of the new xda flag.
     */
    public boolean getXDAHierarchies();

    /**
     * Enables or disables the enhanced graph xml functionality.
     * @param enhancedGraphXML true to enable the enhanced graph xml functionality
     */
    public void setEnhancedGraphXMLEnabled(boolean enhancedGraphXML);

    /**
     * Returns true if the enhanced graph xml functionality is enabled.
     * @return Returns true if the enhanced graph xml functionality is enabled
     */
    public boolean getEnhancedGraphXMLEnabled();

    /**
     * Flag which specifies if the new first order page tree should be used.
     * @return If the new page tree should be used.
     */
    public boolean useFirstOrderPageTree();

    /**
     * Flag which specifies if the new first order page tree should be used.
     * @param useFirstOrderPageTree A boolean flag indicating if the page tree
     * should be used.
     */
    public void setFirstOrderPageTree(boolean useFirstOrderPageTree);

    /**
     * Flag which specifies if image maps should be returned in XML.
     * @param useImageMaps flag.
     */
    public void setImageMapsEnabled(boolean useImageMaps);

    /**
     * Flag which specifies if image maps should be returned in XML.
     * @return useImageMaps flag.
     */
    public boolean getImageMapsEnabled();

    /**
     * Return the instance of details formatter.
     * @return details formatter instance.
     */
    public WebDetailsFormatter getDetailsFormatter();

    /**
     * Sets whether the new css and column headers are used.
     * @param useNewCssAndColumnHeaders
     */
    public void setNewCssAndColumnHeader(boolean useNewCssAndColumnHeaders);

    /**
     * Returns whether the new css and column headers are used.
     * @return true if the new css and column headers are used.
     */
    public boolean useNewCssAndColumnHeader();

    /**
     * Gets the NoFormatInXMLEnabled setting.
     * 
     * @return the NoFormatInXMLEnabled setting.
     */
    public boolean getNoFormatInXMLEnabled();

    /**
     * Sets the NoFormatInXMLEnabled setting.
     * 
     * @param noFormatInXMLEnabled - if true, strips any formatting from data/headers/column names.
     */
    public void setNoFormatInXMLEnabled(boolean noFormatInXMLEnabled);

    /**
     * Gets the results will use terse element ids.
     * @return if true, call WSI services using terse element ids
     */
    public boolean useTerseElementIDs();

    /**
     * Sets the results will use terse element ids.
     *
     * @param useTerseElementIDs - if true, call WSI services using terse element ids
     */
    public void setTerseElementIDs(boolean useTerseElementIDs);

    /**
     * Gets the Include Object Comments Enabled setting.
     * @return if true, call WSI services with Include Object Comments Enabled
     */
    public boolean getIncludeObjectComments();

    /**
     * Sets the result will include object comments.
     * @param includeObjectComments
     */
    public void setIncludeObjectComments(boolean includeObjectComments);

    /**
     * Gets the Include Header Footer Enabled setting.
     * @return if true, call WSI services with Include Header Footer
     */
    public boolean getIncludeHeaderFooter();

    /**
     * Sets the result will include header footer.
     * @param includeHeaderFooter
     */
    public void setIncludeHeaderFooter(boolean includeHeaderFooter);

    /**
     * Specifies whether or not to include detailed threshold information in the returned Instance.
     *
     * @param includeThresholdDetails Whether or not to include thresholds.
     */
    public void setIncludeThresholdDetails(boolean includeThresholdDetails);

    /**
     * Returns whether or not to include detailed threshold informaion.
     *
     * @return true if detailed threshold information is included.
     */
    public boolean getIncludeThresholdDetails();
    
    /**
     * When true, only the current page-by elements are put in the grid XML. WebResultSettingsImpl
     * encodes it as bit 0x1000 of its second result flags. It defaults to false there and is
     * copied by copySettings.
     */
    void setIncludeOnlyCurrentElementsInPageBy(boolean includeOnlyCurrentElementsInPageBy);
    
    /**
     * Returns the value from the last set call, or false if it was never set in
     * WebResultSettingsImpl.
     */
    boolean getIncludeOnlyCurrentElementsInPageBy();
}
