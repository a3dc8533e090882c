package com.ralrerix.web.objects;

/**
 * WebResultSettings contains the settings for the xml results.
 *
 */
public class WebResultSettingsImpl implements WebResultSettings {

    /**
     * The Column Width Enabled.
     * Used by "enhanced grid" functionality.
     */
    boolean columnWidthEnabled;

    /**
     * Export HTML flags.
     */
    private int exportMode;

    /**
     * The RawData Enabled.
     * Used by "rawdata" functionality.
     */
    private boolean rawDataEnabled;

    /**
     * The newXdaHierarchies flag.
     */
    private boolean xdaHierarchis;

    /**
     * The Enhanced Graph XML Enabled.
     * Used by "enhanced GraphXML" functionality.
     */
    boolean enhancedGraphXML;

    /**
     * Flag which specifies if the new first order page tree should be used.
     */
    private boolean firstOrderPageTree;

    /**
     * Details formatter used to format DetailsXML strings.
     */
    private WebDetailsFormatterImpl detailsFormatter;

    /**
     * Flag indicating whether to use the new column headers and css.
     */
    private boolean useNewCssAndColumnHeaders;

    /**
     * Flag if image maps should be returned in the XML.
     */
    private boolean useImageMaps;

    /**
     * Flag which specifies if properties are optimized in the XML.
     */
    private boolean optimizeProperties = true;

    /**
     * Flag which specifies if formatting should be stripped from the grid XML.
     */
    private boolean noFormatInXMLEnabled = false;

    /**
     * Flag which specifies if only the current elements of the pageBy
     * should be included in the grid XML.
     */
    private boolean includeOnlyCurrentElementsInPageBy = false;
    
    /**
     * The Terse Element ID Enabled
     * Used by "terse element id" functionality
     */
    private boolean useTerseElementIDs;

    /**
     * The Include Object Comments Enabled
     * Used by "include object comments" functionality
     */
    private boolean includeObjectComments;

    /**
     * The Include Header Footer Enabled
     * Used by "include header footer" functionality
     */
    private boolean includeHeaderFooter;
    
    /**
     * This defaults to true, unlike the other include flags. It is encoded inverted: bit 0x40 of
     * the third flags is set only when this is false.
     */
    private boolean includeThresholdDetails = true;

    /**
     * Constructs an WebResultSettingsImpl object.
     *
     */
    WebResultSettingsImpl() {
        // The other boolean fields keep their declared initial values. optimizeProperties and
        // includeThresholdDetails start true; every other flag starts false.
        columnWidthEnabled = false;
        exportMode = EXPORT_MODE_DISABLED;
        rawDataEnabled = false;
    }

    public boolean getEnhancedGraphXMLEnabled() {
        return enhancedGraphXML;
    }

    public void setEnhancedGraphXMLEnabled(boolean enhancedGraphXML) {
        this.enhancedGraphXML = enhancedGraphXML;
    }

    public boolean getColumnWidthEnabled() {
        return columnWidthEnabled;
    }

    public void setColumnWidthEnabled(boolean columnWidthEnabled) {
        this.columnWidthEnabled = columnWidthEnabled;
    }

    /**
     * Same as getResultFlags2(false): the always-set bits plus every settings-driven bit.
     */
    int getResultFlags2() {
        return getResultFlags2(false);
    }

    /**
     * Returns the second set of result flags built from these settings.
     * @param skipSettings if true, only the flags that are always set are returned
     * @return the result flags
     */
    int getResultFlags2(boolean skipSettings) {
        // With default settings the result is 0x20C00 | 0x2 | 0x200 | 0x40000 = 0x60E02 (396802).
        int result = 0;

        // flags that are always set
        result |= 0x400
                | 0x20000
                | 0x800;

        // When skipSettings is true, only 0x20C00 (134144) is returned, whatever the field values.
        if (!skipSettings) {
            if (columnWidthEnabled) {
                result |= 1;
            }

            // Bits 0x2 and 0x40000 do not depend on any field, but they are only sent when
            // skipSettings is false.
            result |= 2;

            if (optimizeProperties) {
                result |= 0x200;
            }

            if (rawDataEnabled) {
                result |= 8;
            }

            result |= 0x40000;

            if (useNewCssAndColumnHeaders) {
                // This is the int sign bit, so enabling it makes the whole result negative. Treat
                // the value as a bit mask, not as a number.
                result |= 0x80000000;
            }

            if (enhancedGraphXML) {
                result |= 0x80000;
            }

            if (xdaHierarchis) {
                result |= 0x100000;
            }

            if (firstOrderPageTree) {
                result |= 0x200000;
            }

            if (useImageMaps) {
                result |= 0x400000;
            }

            // Checking for null here avoids creating a formatter. The bit is set only if
            // getDetailsFormatter was called and its formatter reports it was modified.
            if (detailsFormatter != null && detailsFormatter.isModified()) {
                result |= 0x20000000;
            }

            if (noFormatInXMLEnabled) {
                result |= 0x40;
            }

            if (includeOnlyCurrentElementsInPageBy) {
                result |= 0x1000;
            }
        }
        return result;
    }

    public void setExportMode(int exportMode) {
        this.exportMode = exportMode;
    }

    public int getExportMode() {
        return exportMode;
    }

    public boolean getRawDataEnabled() {
        return rawDataEnabled;
    }

    public void setRawDataEnabled(boolean rawDataEnabled) {
        this.rawDataEnabled = rawDataEnabled;
    }

    public boolean isPropertyOptimizationSet() {
        return optimizeProperties;
    }

    public void setOptimizePropertiesInXML(boolean optimizeProperties) {
        this.optimizeProperties = optimizeProperties;
    }

    public WebOptimizedDrillPathSettings getOptimizedDrillPathSettings() {
        // Always returns null, so callers must handle a null result.
        return null;
    }

    /**
     * Copies settings to another instance.
     * @param ws The instance to copy the settings to.
     */
    void copySettings(WebResultSettingsImpl ws) {
        ws.columnWidthEnabled = columnWidthEnabled;
        ws.exportMode = exportMode;
        ws.optimizeProperties = optimizeProperties;
        ws.rawDataEnabled = rawDataEnabled;
        ws.xdaHierarchis = xdaHierarchis;
        ws.firstOrderPageTree = firstOrderPageTree;
        ws.useImageMaps = useImageMaps;
        ws.enhancedGraphXML = enhancedGraphXML;
        // The formatter reference is shared, not copied. Later changes through either settings
        // object are seen by both.
        ws.detailsFormatter = detailsFormatter;
        ws.useNewCssAndColumnHeaders = useNewCssAndColumnHeaders;
        ws.noFormatInXMLEnabled = noFormatInXMLEnabled;
        ws.useTerseElementIDs = useTerseElementIDs;
        ws.includeObjectComments = includeObjectComments;
        ws.includeHeaderFooter = includeHeaderFooter;
        ws.includeOnlyCurrentElementsInPageBy = includeOnlyCurrentElementsInPageBy;
        ws.includeThresholdDetails = includeThresholdDetails;
    }

    public void setXDAHierarchies(boolean xdaHierarchis) {
        this.xdaHierarchis = xdaHierarchis;
    }

    public boolean getXDAHierarchies() {
        return xdaHierarchis;
    }

    public boolean useFirstOrderPageTree() {
        return firstOrderPageTree;
    }

    public void setFirstOrderPageTree(boolean firstOrderPageTree) {
        this.firstOrderPageTree = firstOrderPageTree;
    }

    public void setImageMapsEnabled(boolean useImageMaps) {
        this.useImageMaps = useImageMaps;
    }

    public boolean getImageMapsEnabled() {
        return useImageMaps;
    }

    public WebDetailsFormatter getDetailsFormatter() {
        if (detailsFormatter == null) {
            // The formatter is created the first time it is asked for. Until then getResultFlags2
            // never sets 0x20000000.
            detailsFormatter = new WebDetailsFormatterImpl();
        }
        return detailsFormatter;
    }

    public void setNewCssAndColumnHeader(boolean useNewCssAndColumnHeaders) {
        this.useNewCssAndColumnHeaders = useNewCssAndColumnHeaders;
    }

    public boolean useNewCssAndColumnHeader() {
        return useNewCssAndColumnHeaders;
    }

    public boolean getNoFormatInXMLEnabled() {
        return noFormatInXMLEnabled;
    }

    public void setNoFormatInXMLEnabled(boolean noFormatInXMLEnabled) {
        this.noFormatInXMLEnabled = noFormatInXMLEnabled;
    }

    int getResult3Flags() {
        // With defaults this returns 0, because includeThresholdDetails starts true.
        int result = 0;

        if (useTerseElementIDs) {
            result |= 1;
        }
        if (includeObjectComments) {
            result |= 2;
        }
        if (includeHeaderFooter) {
            result |= 4;
        }
        // set when only simple threshold information is wanted
        if (!includeThresholdDetails) {
            // Inverted mapping: setIncludeThresholdDetails(false) sets 0x40. For example, terse
            // IDs on with details off gives 0x41.
            result |= 0x40;
        }
        
        return result;
    }

    /**
     * Gets the results will use terse element ids.
     * 
     * @return if true, call WSI services using terse element ids
     */
    public boolean useTerseElementIDs() {
        return useTerseElementIDs;
    }

    /**
     * Sets the results will use terse element ids.
     *
     * @param useTerseElementIDs - if true, call WSI services using terse element ids
     */
    public void setTerseElementIDs(boolean useTerseElementIDs) {
        this.useTerseElementIDs = useTerseElementIDs;
    }

    /**
     * Gets the results will include object comments.
     * 
     * @return if true, call WSI services with object comments enabled
     */
    public boolean getIncludeObjectComments() {
        return includeObjectComments;
    }

    /**
     * Sets the results will include object comments.
     * 
     * @param includeObjectComments - if true, call WSI services using object comments
     */
    public void setIncludeObjectComments(boolean includeObjectComments) {
        this.includeObjectComments = includeObjectComments;
    }

    /**
     * Gets the results will include header footer.
     * 
     * @return if true, call WSI services with header footer enabled
     */
    public boolean getIncludeHeaderFooter() {
        return includeHeaderFooter;
    }

    /**
     * Sets the results will include header footer.
     * 
     * @param includeHeaderFooter - if true, call WSI services using header footer
     */
    public void setIncludeHeaderFooter(boolean includeHeaderFooter) {
        this.includeHeaderFooter = includeHeaderFooter;
    }

    public boolean getIncludeThresholdDetails() {
        return includeThresholdDetails;
    }

    public void setIncludeThresholdDetails(boolean includeThresholdDetails) {
        this.includeThresholdDetails = includeThresholdDetails;
    }

    public boolean getIncludeOnlyCurrentElementsInPageBy() {
        return includeOnlyCurrentElementsInPageBy;
    }

    public void setIncludeOnlyCurrentElementsInPageBy(boolean includeOnlyCurrentElementsInPageBy) {
        this.includeOnlyCurrentElementsInPageBy = includeOnlyCurrentElementsInPageBy;
    }
}
