package com.ralrerix.web.objects;

/**
 * Settings of the format of the document/report result, such as column width, XML export mode.
 *
 *
 */
public interface WebResultSettings {
    
    /**
     * Returns the Column Width export mode: enabled or disabled.
     */
    boolean getColumnWidthEnabled();

    /**
     * Sets the Column Width export mode.
     */
    void setColumnWidthEnabled(boolean columnWidth);

    /**
     * @deprecated
     */
    @Deprecated
    final static int EXPORT_MODE_DISABLED = 0;
    /**
     * @deprecated
     */
    @Deprecated
    final static int EXPORT_MODE_PDF = 1;
    /**
     * @deprecated
     */
    @Deprecated
    final static int EXPORT_MODE_HTML = 2;

    /**
     * Sets the XML export mode of a report to <tt>PDF</tt>, <tt>HTML</tt> or <tt>DISABLED</tt>.
     * @deprecated
     */
    @Deprecated
    void setExportMode(int exportMode);

    /**
     * Returns the XML export mode: PDF, HTML, or disabled.
     * @deprecated
     */
    @Deprecated
    int getExportMode();

    /**
     * Returns <b>true</b> if the <b>Raw Data</b> mode (data optimized
     * report) is enabled; <b>false</b> otherwise.
     */
    boolean getRawDataEnabled();

    /**
     * Sets the <b>Raw Data</b> mode (data optimized report).
     */
    void setRawDataEnabled(boolean rawData);

    /**
     * Sets an attribute that indicates whether XML properties to be sent to
     * the Web client have been optimized. It is enabled by default. The
     * method has no effect on any functionality in the Web Object model; it is
     * meant for users who intend to parse the XML themselves and then extract
     * and use the XML property information.
     */
    void setOptimizePropertiesInXML(boolean optimizePropertiesInXML);

    /**
     * Returns a Boolean value that indicates whether XML properties sent to
     * the Web client have been optimized.
     */
    boolean isPropertyOptimizationSet();

    /**
     * optimal drill path high low avg
     */
    WebOptimizedDrillPathSettings getOptimizedDrillPathSettings();

    /**
     * Sets whether XDA hierarchies are included.
     * @param xdaHierarchies
     */
    void setXDAHierarchies(boolean xdaHierarchies);

    /**
     * returns settings for XDA mode.
     * @return status of XDA hierarchies
     */
    boolean getXDAHierarchies();

    /**
     * Indicate whether or not to use enhanced graph XML output format.
     * @param enhancedGraphXML value to set
     */
    void setEnhancedGraphXMLEnabled(boolean enhancedGraphXML);

    /**
     * Determine whether or not to use enhanced graph XML output format.
     * @return value of enhanced graph XML to set
     */
    boolean getEnhancedGraphXMLEnabled();

    /**
     * Returns whether the first order page tree is used.
     * @return firstOrderPageTree
     **/
    boolean useFirstOrderPageTree();

    /**
     * Sets whether the first order page tree is used.
     * @param b firstOrderPageTree
     **/
    void setFirstOrderPageTree(boolean b);

    /**
     * Sets whether or not to use image maps.
     * @param useImageMaps
     */
    void setImageMapsEnabled(boolean useImageMaps);

    /**
     * @see #setImageMapsEnabled(boolean useImageMaps)
     */
    boolean getImageMapsEnabled();

    /**
     * In typed XDA only the first attribute column in the context node is used, so in most cases no need for this function
     * In cases where more than one attribute column was in a context node, this formatter was used to determine what to use:
     * a cross product of all attributes, attributes of a specified className, etc
     */
    WebDetailsFormatter getDetailsFormatter();

    /**
     * Sets whether the new HTML styles and column headers are used.
     * @param b enhancedStyles
     */
    void setNewCssAndColumnHeader(boolean b);

    /**
     * Returns whether the new HTML styles and column headers are used.
     * @return enhancedStyles
     */
    boolean useNewCssAndColumnHeader();

    /**
     * Sets whether format information is left out of the XML.
     * This is disabled by default.
     */
    void setNoFormatInXMLEnabled(boolean enabled);

    /**
     * Returns whether format information is left out of the XML.
     */
    boolean getNoFormatInXMLEnabled();

    /**
     * Instructs intelligence server to use terse format for element ID
     */
    void setTerseElementIDs(boolean terseAttributeElementIDs);

    /**
     * Returns information of element ID mode: either GUID or terse.
     */
    boolean useTerseElementIDs();

    /**
     * Sets whether or not Intelligence Server should return object comments in
     * the XML.
     */
    void setIncludeObjectComments(boolean includeObjectComments);

    /**
     * Returns <b>true</b> if Intelligence Server returns object comments in
     * the XML; <b>false</b> otherwise.
     */
    boolean getIncludeObjectComments();

    /**
     * Sets whether or not Intelligence Server should return header and footer
     * information in the XML.
     */
    void setIncludeHeaderFooter(boolean includeHeaderFooter);

    /**
     * Returns a Boolean value indicating whether or not Intelligence Server returns header and 
     * footer information in the XML.
     */
    boolean getIncludeHeaderFooter();

    /**
     * Sets whether or not Intelligence Server should return threshold details in the XML.
     */
    void setIncludeThresholdDetails(boolean includeThresholdDetails);

    /**
     * Returns a Boolean value indicating whether or not Intelligence Server should return threshold details in the XML.
     */
    boolean getIncludeThresholdDetails();

    /**
     * Sets whether or not to use only the page objects if present.
     * The default value is false.
     * 
     * @param includeOnlyCurrentElementsInPageBy
     */
    void setIncludeOnlyCurrentElementsInPageBy(boolean includeOnlyCurrentElementsInPageBy);


    /**
     * Returns true if only page objects are used when present, false otherwise.
     */
    boolean getIncludeOnlyCurrentElementsInPageBy();


    /**
     * Returns true if postprocessors with expanded rowpages are used, false otherwise.
     */
    boolean showExpandedRowPage();

    /**
     * Sets whether expanded row pages are show or not
     * The default value is false.
     * 
     * @param showExpandedRowPage
     */
    void setShowExpandedRowPage(boolean showExpandedRowPage);
    
    /**
     * Sets whether or not Intelligence Server should return metric unit limits in the XML.
     * The default value is true.
     * @param includeMetricUnitLimits
     */
    void setIncludeMetricUnitLimits(boolean includeMetricUnitLimits);
    
    /**
     * Returns a Boolean value indicating whether or not Intelligence Server should return metric unit limits in the XML.
     */
    boolean getIncludeMetricUnitLimits();
    
    /**
     * Use this API to report instance sql to include view filter information in the template node of report xml. 
     * The default value is true.
     * @param includeViewFilterInTemplateNode
     */
    void setIncludeViewFilterInTemplateNode(boolean includeViewFilterInTemplateNode);
    
    /**
     * Use this API to get whether the include view filter information in the template node of report xml is set or not.
     */
    boolean getIncludeViewFilterInTemplateNode();
}
