/*
 * Stores result-format switches for a report or document request and turns them into two bit
 * masks: getResultFlags2 reads most booleans, and getResult3Flags reads the element ID, comment,
 * header/footer, threshold, row page and view filter options. Setters only store values, which
 * take effect when a flag builder next reads them. copySettings moves this state onto another
 * instance, and getDetailsFormatter creates its formatter on first use.
 */
package com.ralrerix.web.objects;

import java.util.ArrayList;
import java.util.List;

public class WebResultSettingsImpl implements WebResultSettings, WebJsonContextResultSettings {
    boolean columnWidthEnabled;

    private int exportMode;

    private boolean rawDataEnabled;

    private boolean xdaHierarchis;
    
    boolean enhancedGraphXML;

    private boolean firstOrderPageTree;

    /**
     * Stays null until getDetailsFormatter is first called; while it is null, or not modified,
     * getResultFlags2 leaves its bit clear.
     */
    private WebDetailsFormatterImpl detailsFormatter;

    private boolean useNewCssAndColumnHeaders;

    private boolean useImageMaps;

    /**
     * Defaults to true, so the full mask from getResultFlags2 carries 0x200 unless this is
     * cleared.
     */
    private boolean optimizeProperties = true;

    private boolean noFormatInXMLEnabled = false;

    private boolean includeOnlyCurrentElementsInPageBy = false;

    private boolean useTerseElementIDs;

    private boolean includeObjectComments;

    private boolean includeHeaderFooter;
    
    /**
     * Defaults to true; getResult3Flags adds its bit only when this is false, so the default
     * contributes nothing.
     */
    private boolean includeThresholdDetails = true; // Default value is "true".

    private boolean showExpandedRowPage;
    
    /**
     * Defaults to true; getResultFlags2 adds 0x800 for it in both basic and full modes.
     */
    private boolean includeMetricUnitLimits = true; // Default value is "true".
    
    private boolean includeViewFilterInTemplateNode = true; // Default value is "true".

    /**
     * Stored and copied by copySettings, but neither flag builder reads it.
     */
    private int jsonContextDetailFlags = 0;
    /**
     * The setter stores the caller's list itself and the getter returns that same list, so changes
     * made through either reference are shared.
     */
    private List<String> mainAttributeFormIds = new ArrayList<String>();
    
    WebResultSettingsImpl() {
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
     * The no-argument form always builds the full mask.
     */
    int getResultFlags2() {
       return getResultFlags2(false);
    }
        
    /**
     * Starts from two fixed bits and, in basic mode, adds only the metric unit limit bit. Example
     * with defaults: basic gives 0x400|0x20000|0x800 = 0x20C00; full also adds 2, 0x200
     * (optimizeProperties) and 0x40000, giving 0x60E02.
     */
    int getResultFlags2(boolean isBasicResultFlags) {
        int flags = 0;
        flags = flags | 0x400;

        flags = flags | 0x20000;
        
        // Placed before the basic-mode check so this bit is honoured in both modes.
        if (includeMetricUnitLimits)
            flags |= 0x800;
            
        // Each bit below is added only in full mode.
        if (!isBasicResultFlags) {
            if (columnWidthEnabled) {
                flags = flags | 1;
            }
            // Bit 2 and 0x40000 are set in full mode whatever the other fields hold.
            flags = flags | 2;
            if (optimizeProperties) {
                flags = flags | 0x200;
            }
            if (rawDataEnabled) {
                flags = flags | 8;
            }
            flags = flags | 0x40000;
            if (useNewCssAndColumnHeaders) {
                // This is the int sign bit, so the returned mask is negative whenever it is set.
                flags = flags | 0x80000000;
            }
            if (enhancedGraphXML) {
                flags = flags | 0x80000;
            }
            if (xdaHierarchis) {
                flags = flags | 0x100000;
            }
            if (firstOrderPageTree) {
                flags = flags | 0x200000;
            }
            if (useImageMaps) {
                flags = flags | 0x400000;
            }
            // The null check comes first, so a formatter that was never fetched is never asked for
            // isModified.
            if (detailsFormatter != null && detailsFormatter.isModified()) {
                flags = flags | 0x20000000;
            }
            if (noFormatInXMLEnabled) {
                flags = flags | 0x40;
            }
            if (includeOnlyCurrentElementsInPageBy) {
                flags = flags | 0x1000;
            }
        }
        return flags;
    }

    /**
     * Any int is stored without checks; neither flag builder reads exportMode.
     */
    public void setExportMode(int exportMode) {
        this.exportMode = exportMode;
    }

    public int getExportMode() {
        return this.exportMode;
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

    /**
     * If true the service will optimize the properties and set some
     * properties to be in the inside or below the attribute. In general is
     * faster for sending data. It is enabled by default. This method has no
     * effect on any functionnality in the Web Obj. Modell, and 
     * it is for people that want to parse the XML them selves and then extract 
     * and use the property info.
     */
    public void setOptimizePropertiesInXML(boolean optimizeProperties) {
        // Only affects the 0x200 bit that getResultFlags2 adds in full mode.
        this.optimizeProperties = optimizeProperties;
    }

    /**
     * optimal drill path high low avg
     */
    public WebOptimizedDrillPathSettings getOptimizedDrillPathSettings() {
        // Returns null in every case.
        return null;
    }

    /**
     * Copies field by field onto the target, overwriting its values; mainAttributeFormIds is left
     * as the target had it.
     */
    void copySettings(WebResultSettingsImpl target) {
        target.columnWidthEnabled = this.columnWidthEnabled;
        target.exportMode = this.exportMode;
        target.optimizeProperties = this.optimizeProperties;
        target.rawDataEnabled = this.rawDataEnabled;
        target.xdaHierarchis = this.xdaHierarchis;
        target.firstOrderPageTree = this.firstOrderPageTree;
        target.useImageMaps = this.useImageMaps;
        target.enhancedGraphXML = this.enhancedGraphXML;
        // Assigns the reference, so both instances share one formatter, and a change through
        // either changes the bit both of them report.
        target.detailsFormatter = this.detailsFormatter;
        target.useNewCssAndColumnHeaders = this.useNewCssAndColumnHeaders;
        target.noFormatInXMLEnabled = this.noFormatInXMLEnabled;
        target.useTerseElementIDs = this.useTerseElementIDs;
        target.includeObjectComments = this.includeObjectComments;
        target.includeHeaderFooter = this.includeHeaderFooter;
        target.includeOnlyCurrentElementsInPageBy = this.includeOnlyCurrentElementsInPageBy;
        target.includeThresholdDetails = this.includeThresholdDetails;
        target.showExpandedRowPage = this.showExpandedRowPage;
        target.includeMetricUnitLimits = this.includeMetricUnitLimits;
        target.includeViewFilterInTemplateNode = this.includeViewFilterInTemplateNode;
        target.jsonContextDetailFlags = this.jsonContextDetailFlags;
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

    /**
     * Creates the formatter lazily; later calls return the same object, which copySettings may
     * also have shared with other instances.
     */
    public WebDetailsFormatter getDetailsFormatter() {
        if (this.detailsFormatter == null) {
            this.detailsFormatter = new WebDetailsFormatterImpl();
        }
        return this.detailsFormatter;
    }

    public void setNewCssAndColumnHeader(boolean useNewCssAndColumnHeaders) {
        this.useNewCssAndColumnHeaders = useNewCssAndColumnHeaders;
    }

    public boolean useNewCssAndColumnHeader() {
        return useNewCssAndColumnHeaders;
    }

    /**
     * Returns whether format information is left out of the XML.
     * This is disabled by default.
     */
    public boolean getNoFormatInXMLEnabled() {
        return noFormatInXMLEnabled;
    }

    /**
     * Sets whether format information is left out of the XML.
     */
    public void setNoFormatInXMLEnabled(boolean enabled) {
        this.noFormatInXMLEnabled = enabled;
    }

    /**
     * Builds a second mask from scratch, starting at 0. Threshold details and view filter use
     * inverted logic: their bits mean the feature is off. With all defaults the result is 0;
     * turning on terse IDs and turning off threshold details gives 1|0x40 = 0x41.
     */
    int getResult3Flags() {
        int flags = 0;
        if (useTerseElementIDs) {
            flags = flags | 1;
        }
        if (includeObjectComments) {
            flags = flags | 2;
        }
        if (includeHeaderFooter) {
            flags = flags | 4;
        }
        // Set only when threshold details are excluded, the reverse of the field's meaning.
        if (!includeThresholdDetails) {
            flags = flags | 0x40;
        }
        if (showExpandedRowPage) {
            flags = flags | 0x800;
        }
        // Also inverted: set only when the view filter is left out of the template node.
        if (!includeViewFilterInTemplateNode) {
            flags = flags | 0x400;
        }
        
        
        return flags;
    }

    public boolean useTerseElementIDs() {
        return useTerseElementIDs;
    }

    public void setTerseElementIDs(boolean useTerseElementIDs) {
        this.useTerseElementIDs = useTerseElementIDs;
    }

    public boolean getIncludeObjectComments() {
        return includeObjectComments;
    }

    public void setIncludeObjectComments(boolean includeObjectComments) {
        this.includeObjectComments = includeObjectComments;
    }

    public boolean getIncludeHeaderFooter() {
        return includeHeaderFooter;
    }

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

    public boolean showExpandedRowPage() {
        return showExpandedRowPage;
    }

    public void setShowExpandedRowPage(boolean showExpandedRowPage) {
        this.showExpandedRowPage = showExpandedRowPage;
    }

    public boolean getIncludeMetricUnitLimits() {
        return includeMetricUnitLimits;
    }

    public void setIncludeMetricUnitLimits(boolean includeMetricUnitLimits) {
        this.includeMetricUnitLimits = includeMetricUnitLimits;
    }
    
    public boolean getIncludeViewFilterInTemplateNode() {
       return includeViewFilterInTemplateNode;
    }

   public void setIncludeViewFilterInTemplateNode(boolean includeViewFilterInTemplateNode) {
       this.includeViewFilterInTemplateNode = includeViewFilterInTemplateNode;
   }
   
   public int getJsonContextDetailFlags() {
       return jsonContextDetailFlags;
   }

   /**
    * Any int is kept as given; nothing in this class checks or reads it apart from the getter and
    * copySettings.
    */
   public void setJsonContextDetailFlags(int jsonContextDetailFlags) {
       this.jsonContextDetailFlags = jsonContextDetailFlags;
   }
   

   public List<String> getMainAttributeFormIds() {
       return mainAttributeFormIds;
   }
   /**
    * Keeps the given reference as is; a null is accepted and then returned by the getter.
    */
   public void setMainAttributeFormIds(List<String> mainAttributeFormIds) {
       this.mainAttributeFormIds = mainAttributeFormIds;
   }
    
}
