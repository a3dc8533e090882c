/*
 * Keeps a report instance's result settings in the same attribute names in both directions. getXML
 * writes them and handleElement reads them back, so the two lists must match name for name and
 * type for type. Only "em" and "jcf" are ints and the rest are booleans. The drill-path settings
 * are separate and made on demand for the owning instance.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupportException;

/**
 * The result settings of a report instance. They are kept in the instance's saved state as one
 * "wrs" element (getXML) and read back from it (handleElement).
 */
class WebReportResultSettingsImpl extends WebResultSettingsImpl {

    /**
     * The instance these settings belong to, fixed at construction and handed to the drill-path
     * settings when they are made.
     */
    private final WebReportInstanceImpl ownerInstance;

    /**
     * Null until getOptimizedDrillPathSettings first runs. getXML never writes it and
     * handleElement never restores it.
     */
    private WebOptimizedDrillPathSettingsImpl drillPathSettings;

    WebReportResultSettingsImpl(WebReportInstanceImpl ownerInstance) {
        super();
        this.ownerInstance = ownerInstance;
    }

    WebReportInstanceImpl getOwnerInstance() {
        return ownerInstance;
    }

    /**
     * The report's drill-path settings, made on first use; raising their importance flushes the
     * report's cached results.
     */
    public WebOptimizedDrillPathSettings getOptimizedDrillPathSettings() {
        // It is built once and then reused, so later calls return the same object and changes made
        // through it last for the instance.
        if (drillPathSettings == null) {
            drillPathSettings = new WebOptimizedDrillPathSettingsImpl(ownerInstance);
        }
        return drillPathSettings;
    }

    /**
     * The settings as a "wrs" element of the saved state.
     */
    String getXML() {
        WebXMLBuilder builder = new WebXMLBuilder();
        // The builder is new, so its buffer will hold only this element once closeElement ends it
        // after the attributes below.
        builder.addChild("wrs");
        builder.addBoolAttribute("cwe", getColumnWidthEnabled());
        // The export mode is written as a plain int, and so are the context detail flags at the
        // end.
        builder.addAttribute("em", getExportMode());
        builder.addBoolAttribute("rde", getRawDataEnabled());
        builder.addBoolAttribute("xda", getXDAHierarchies());
        builder.addBoolAttribute("fopt", useFirstOrderPageTree());
        builder.addBoolAttribute("ime", getImageMapsEnabled());
        builder.addBoolAttribute("egx", getEnhancedGraphXMLEnabled());
        builder.addBoolAttribute("ncss", useNewCssAndColumnHeader());
        builder.addBoolAttribute("nfx", getNoFormatInXMLEnabled());
        builder.addBoolAttribute("opt", isPropertyOptimizationSet());
        builder.addBoolAttribute("tei", useTerseElementIDs());
        builder.addBoolAttribute("ioc", getIncludeObjectComments());
        builder.addBoolAttribute("ihf", getIncludeHeaderFooter());
        builder.addBoolAttribute("itd", getIncludeThresholdDetails());
        builder.addBoolAttribute("ice", getIncludeOnlyCurrentElementsInPageBy());
        builder.addBoolAttribute("serp", showExpandedRowPage());
        builder.addBoolAttribute("iml", getIncludeMetricUnitLimits());
        builder.addBoolAttribute("ivf", getIncludeViewFilterInTemplateNode());
        builder.addAttribute("jcf", getJsonContextDetailFlags());
        builder.closeElement();
        return builder.getBuffer().toString();
    }

    /**
     * Reads the "wrs" element of a saved state; an absent attribute keeps the current setting.
     */
    void handleElement(AttributesXt attrs) throws SAXSupportException {
        // Each read passes the current value as its default. A saved state lacking an attribute
        // leaves that setting untouched, so an element carrying only cwe and em changes just those
        // two settings.
        setColumnWidthEnabled(attrs.getBoolValue("cwe", getColumnWidthEnabled()));
        // This is read as an int to match how getXML writes it. A key renamed here but not there
        // would be dropped on restore.
        setExportMode(attrs.getIntValue("em", getExportMode()));
        setRawDataEnabled(attrs.getBoolValue("rde", getRawDataEnabled()));
        setXDAHierarchies(attrs.getBoolValue("xda", getXDAHierarchies()));
        setFirstOrderPageTree(attrs.getBoolValue("fopt", useFirstOrderPageTree()));
        setImageMapsEnabled(attrs.getBoolValue("ime", getImageMapsEnabled()));
        setEnhancedGraphXMLEnabled(attrs.getBoolValue("egx", getEnhancedGraphXMLEnabled()));
        setNewCssAndColumnHeader(attrs.getBoolValue("ncss", useNewCssAndColumnHeader()));
        setNoFormatInXMLEnabled(attrs.getBoolValue("nfx", getNoFormatInXMLEnabled()));
        // The key "opt" restores the optimize-properties setting, whose current value comes from
        // isPropertyOptimizationSet.
        setOptimizePropertiesInXML(attrs.getBoolValue("opt", isPropertyOptimizationSet()));
        setTerseElementIDs(attrs.getBoolValue("tei", useTerseElementIDs()));
        setIncludeObjectComments(attrs.getBoolValue("ioc", getIncludeObjectComments()));
        setIncludeHeaderFooter(attrs.getBoolValue("ihf", getIncludeHeaderFooter()));
        setIncludeThresholdDetails(attrs.getBoolValue("itd", getIncludeThresholdDetails()));
        setIncludeOnlyCurrentElementsInPageBy(attrs.getBoolValue("ice", getIncludeOnlyCurrentElementsInPageBy()));
        setShowExpandedRowPage(attrs.getBoolValue("serp", showExpandedRowPage()));
        setIncludeMetricUnitLimits(attrs.getBoolValue("iml", getIncludeMetricUnitLimits()));
        setIncludeViewFilterInTemplateNode(attrs.getBoolValue("ivf", getIncludeViewFilterInTemplateNode()));
        // Like "em", this is read as an int, with the current flags as the default.
        setJsonContextDetailFlags(attrs.getIntValue("jcf", getJsonContextDetailFlags()));
    }
}
