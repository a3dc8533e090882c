/*
 * Builds the client-side description of a grid, graph or grid-graph view that belongs to a report
 * or a document, along with an older table layout around that view. The constructor registers the
 * formal parameters that configure the transform. initializeWebComponent then resolves the
 * ViewBean being rendered and records whether it sits inside an RWBean. Most helpers read that
 * bean, so initialization has to happen before rendering. setBoneProperties fills a JsonGenerator
 * with thresholds, banding, graph, axis, sort, save, undo, history, visualization and placeholder
 * properties, then hands it to the parent. transformForRequestSuccessful renders either the layout
 * or the legacy table, then the bone registration for DHTML output.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.GenericJsonGenerator;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.WebReportPropertiesHelper;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.XMLUtils;
import com.ralrerix.web.app.beans.FrameBean;
import com.ralrerix.web.app.beans.GraphFormatHelper;
import com.ralrerix.web.app.beans.PageHistoryItem;
import com.ralrerix.web.app.beans.PageHistoryList;
import com.ralrerix.web.app.beans.ReportFrameBean;
import com.ralrerix.web.app.beans.ServletWebComponent;
import com.ralrerix.web.app.beans.SortEditorBeanHelper;
import com.ralrerix.web.app.gui.GuiComponent;
import com.ralrerix.web.app.gui.GuiElementFactory;
import com.ralrerix.web.app.utils.ClientLog;
import com.ralrerix.web.app.utils.ExpressionHelper;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.JsonGenerator;
import com.ralrerix.web.beans.FolderBean;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.RWViewBean;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.ReportPageInfo;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.ViewBean;
import com.ralrerix.web.beans.ViewDisplayModeHelper;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockContext;
import com.ralrerix.web.blocks.renderers.JsonRenderer;
import com.ralrerix.web.config.Visualization;
import com.ralrerix.web.config.VisualizationList;
import com.ralrerix.web.config.Visualizations;
import com.ralrerix.web.objects.WebAttributeForm;
import com.ralrerix.web.objects.WebAttributeForms;
import com.ralrerix.web.objects.WebAxis;
import com.ralrerix.web.objects.WebDrillPath;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebFormat;
import com.ralrerix.web.objects.WebGraph;
import com.ralrerix.web.objects.WebGraphProperties;
import com.ralrerix.web.objects.WebGridData;
import com.ralrerix.web.objects.WebGridWidths;
import com.ralrerix.web.objects.WebNodePlaceHolder;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebReportMessage;
import com.ralrerix.web.objects.WebTable;
import com.ralrerix.web.objects.WebTemplate;
import com.ralrerix.web.objects.WebTemplateAttribute;
import com.ralrerix.web.objects.WebTemplateAttributes;
import com.ralrerix.web.objects.WebTemplateMetric;
import com.ralrerix.web.objects.WebTemplateMetrics;
import com.ralrerix.web.objects.WebTemplateUnit;
import com.ralrerix.web.objects.WebVisualizationSettings;
import com.ralrerix.web.objects.WebWorkingSet;
import com.ralrerix.web.objects.rw.RWGridGraphDef;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;
import com.ralrerix.web.transform.LayoutTransform;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * AbstractReportDataTransform is the abstract transform for
 * HTML_HTML files, designed for transforming ViewBeans.
 * 
 */
public abstract class AbstractReportDataTransform extends AbstractReportTransform implements ReportDataTransform, LayoutTransform
{
    /**
     * Class name passed to every logger call here, so entries are grouped under this transform
     * whatever the runtime subclass is.
     */
    private static final String CLASS_NAME =
            "com.ralrerix.web.app.transforms.AbstractReportDataTransform";
    /**
     * True only when the transformed ViewBean's direct parent is an RWBean. Only
     * initializeWebComponent sets it, and isRWBean exposes it. It decides between report-only and
     * document-only bone properties, picks the grid script class, and chooses the context passed
     * to visualization validity checks.
     */
    private boolean _isRW = false;

    // The view bean being transformed.
    private ViewBean _vb;

    /**
     * Compared with the report bean's object ID in addConvertToDocumentInformation. A match marks
     * the report as one that needs saving before it is converted to a document.
     */
    public static final String BLANK_SUBSET_REPORT_ID =
            "DB8D5B064BBE3C24F541DAA81A507FDC";
    
    /**
     * Report-setting section name used for both the outer-join lookup and the Cartesian-join
     * lookup in createBlockEditorProperties, and for the metric join type of each template metric.
     */
    private static final String PROPERTY_VLDB_SELECT = "VLDB Select";
    /**
     * Setting key within the PROPERTY_VLDB_SELECT section. It is read only when the Cartesian-join
     * feature is available and the setting is not at its default; otherwise "0" is sent.
     */
    private static final String PROPERTY_CARTESIAN_JOIN = "Allow Cartesian Join";

    /*
     * Incremental fetch booleans.
     */
    @Deprecated
    protected boolean hasIncreFetchForColumnOnLeft = false;
    @Deprecated
    protected boolean hasIncreFetchForColumnOnRight = false;

    /*
     * Context required by the renderers.
     */
    @Deprecated
    protected HashMap transformContext;

    /*
     * CSS Class names
     */
    @Deprecated
    protected String _cssTop;
    @Deprecated
    protected String _cssBottom;
    @Deprecated
    protected String _cssLeft;
    /**
     * Set by initializeCss to the CSS prefix followed by the cssRight parameter value.
     * renderContent writes it into the CLASS attribute of the right-hand cell.
     */
    protected String _cssRight;
    @Deprecated
    protected String _cssCenter;

    /*
     * Other required images
     */
    @Deprecated
    protected String _blankImage;
    @Deprecated
    protected String _ifLeftArrowImage;
    @Deprecated
    protected String _ifRightArrowImage;

    /*
     * Formal parameters
     */

    protected FormalParameter uniqueReportId;

    /**
     * Registered in a field initializer, so it is added before any parameter the constructor body
     * registers; the constructor then marks it deprecated. hasTop reads it to decide whether
     * renderContent draws a top row. Its default is false, unlike the bottom and column flags,
     * whose default is true.
     */
    @Deprecated
    protected FormalParameter showIncreFetchForRowOnTop = addFormalParameter(
            "showIncreFetchForRowOnTop",
            4, Boolean.FALSE,
            "It is used in the transform to specify whether to show increfetch links for row on top of grid.");
    @Deprecated
    protected FormalParameter showIncreFetchForRowOnBottom;
    @Deprecated
    protected FormalParameter showIncreFetchForColumn;

    protected FormalParameter advancedDrillingContextMenuDisplay;

    /**
     * Style name handed to the row incremental-fetch GUI component in renderRowsIncrementalFetch;
     * it defaults to "ReportStyleIncrementalFetch_2".
     */
    protected FormalParameter incrementalFetchStyleForRow;
    protected FormalParameter ifLeftArrowImage;
    protected FormalParameter ifRightArrowImage;

    @Deprecated
    protected FormalParameter cssLeft;
    @Deprecated
    protected FormalParameter cssRight;
    @Deprecated
    protected FormalParameter cssTop;
    @Deprecated
    protected FormalParameter cssBottom;
    @Deprecated
    protected FormalParameter cssCenter;

    /**
     * Its value "0", "1" or "3" drives both showSubtitle overloads and showSubTitleOnly. With "3",
     * the decision is deferred to the LongNames setting in the report's Template Formatting
     * section.
     */
    protected FormalParameter showSubtitlePara;

    /**
     * Sent as dSetId in document bones and copied into every grid unit object as dssSetId by
     * jsGridUnitInfo; the default is an empty string.
     */
    private FormalParameter datasetID;

    protected FormalParameter showDrillPathSetNamesSubMenuAtTopLevel;
    protected FormalParameter drillWithinBehavior;
    /**
     * Sent to the client as dSetName only when the transform runs inside a document.
     */
    private FormalParameter datasetName;

    protected FormalParameter rwbViewerID;

    protected FormalParameter drillRetainThresholds;
    
    protected FormalParameter quickSwitch;
    protected FormalParameter quickSwitchCurrent;
    /**
     * Holds one or more unit keys separated by the U+001E character. The full value is sent
     * unchanged as gridGraphUnitKeyContext, and getKeyFromKeyContext takes its last key to find
     * the RWGridGraphDef whose view-filter placeholders are sent.
     */
    protected FormalParameter gridGraphUnitKeyContext;
    protected FormalParameter sortSetNamesAndDrillPaths;
    protected FormalParameter groupContextMenuDrillPathsByType;    

    /**
     * When non-empty, this value replaces the inherited ID in getID. That also changes the name of
     * the client timing metric in transformForRequestSuccessful.
     */
    protected FormalParameter id;
    
    /**
     * String parameter defaulting to "1". setBoneProperties sends it unchanged as treeType for
     * documents only.
     */
    private FormalParameter treeType;
    // push server based custom features
    protected FormalParameter customJavaScriptFeatures;

    /**
     * Registers each formal parameter with a name, a default and a description, then tags it with
     * an annotation. Deprecated parameters also get a message pointing to the layout XML. In every
     * call here, the second argument of addFormalParameter matches the kind of default: 1 with a
     * String, 2 with an Integer, 4 with a Boolean. Parameters not declared in this class are
     * re-annotated at the end.
     */
    public AbstractReportDataTransform()
    {
        // See parent class for all formal parameters defined for all both grid
        // and graph.

        /*
         * New formal parameters
         */
        setDeprecated(
                showIncreFetchForRowOnTop,
                "To show/hide the incremental fetch section you should modify the" +
                " corresponding xml-layout definition of the transform."
                );
        setAnnotation(showIncreFetchForRowOnTop, FormalParameterAnnotation.DEPRECATED);
        showIncreFetchForRowOnBottom = addFormalParameter(
                "showIncreFetchForRowOnBottom",
                4, Boolean.TRUE,
                "It is used in the transform to specify whether to show increfetch links for row at the bottom of grid");
        setDeprecated(
                showIncreFetchForRowOnBottom,
                "To show/hide the incremental fetch section you should modify the" +
                " corresponding xml-layout definition of the transform."
                );
        setAnnotation(showIncreFetchForRowOnBottom, FormalParameterAnnotation.DEPRECATED);        
        showIncreFetchForColumn = addFormalParameter(
                "showIncreFetchForColumn",
                4, Boolean.TRUE,
                "It is used in the transform to specify whether to show increfetch links on col");
        setDeprecated(
                showIncreFetchForColumn,
                "To show/hide the incremental fetch section you should modify the" +
                " corresponding xml-layout definition of the transform."
                );
        setAnnotation(showIncreFetchForColumn, FormalParameterAnnotation.DEPRECATED);

        // Its value is returned by getBoneId. setBoneProperties uses it as the request key for
        // grid selections, and the same value with "_gs" appended for graph selections.
        uniqueReportId = addFormalParameter(
                "uniqueReportId",
                1, "UniqueReportID",
                "This is the name of the HTML DIV for the report.");
        setAnnotation(uniqueReportId, FormalParameterAnnotation.IGNORED);

        incrementalFetchStyleForRow = addFormalParameter(
                "incrementalFetchStyleForRow",
                1,
                "ReportStyleIncrementalFetch_2",
                "This is the name of the style used to show the incremental fetch for row.");
        setAnnotation(incrementalFetchStyleForRow, FormalParameterAnnotation.USABLE);

        showDrillPathSetNamesSubMenuAtTopLevel = addFormalParameter(
                "showDrillPathSetNamesSubMenuAtTopLevel",
                4, Boolean.TRUE,
                "This is the FP which tells whether to show the set names submenu " +
                "at the root level in the Drilling RMC or one level lower.");
        setAnnotation(showDrillPathSetNamesSubMenuAtTopLevel, FormalParameterAnnotation.USABLE);

        drillWithinBehavior = addFormalParameter(
                "drillWithinBehavior",
                1, "1",
                "It is used in the transform to specify the drill within behavior for grids in report writting documents.");
        setAnnotation(showDrillPathSetNamesSubMenuAtTopLevel, FormalParameterAnnotation.USABLE);        
        
        ifLeftArrowImage = addFormalParameter(
                "ifLeftArrowImage",
                1, "arrow_left_inc_fetch.gif",
                "This is the file name for the left arrow image used in incremental fetch on columns.");
        setAnnotation(ifLeftArrowImage, FormalParameterAnnotation.NOT_USED);

        ifRightArrowImage = addFormalParameter(
                "ifRightArrowImage",
                1,
                "arrow_right_inc_fetch.gif",
                "This is the file name for the right arrow image used in incremental fetch on columns.");
        setAnnotation(ifRightArrowImage, FormalParameterAnnotation.NOT_USED);

        cssTop = addFormalParameter("cssTop",
                1, "top",
                "This is the css name for the top area of the transform.");
        setAnnotation(cssTop, FormalParameterAnnotation.DEPRECATED);
        setDeprecated(cssTop, "css formatting is now applied through the layout-xml");        

        cssBottom = addFormalParameter("cssBottom",
                1, "bottom",
                "This is the css name for the bottom area of the transform.");
        setAnnotation(cssBottom, FormalParameterAnnotation.DEPRECATED);
        setDeprecated(cssBottom, "css formatting is now applied through the layout-xml");

        cssLeft = addFormalParameter("cssLeft",
                1, "left",
                "This is the css name for the left area of the transform.");
        setAnnotation(cssLeft, FormalParameterAnnotation.DEPRECATED);
        setDeprecated(cssLeft, "css formatting is now applied through the layout-xml");

        cssRight = addFormalParameter("cssRight",
                1, "right",
                "This is the css name for the right area of the transform.");
        setAnnotation(cssRight, FormalParameterAnnotation.DEPRECATED);
        setDeprecated(cssRight, "css formatting is now applied through the layout-xml");

        cssCenter = addFormalParameter("cssCenter",
                1, "center",
                "This is the css name for the center area of the transform.");
        setAnnotation(cssCenter, FormalParameterAnnotation.DEPRECATED);
        setDeprecated(cssCenter, "css formatting is now applied through the layout-xml");
        
        // Registered under the public name "showSubtitle", which differs from the field name. The
        // three accepted values are listed in the description.
        showSubtitlePara = addFormalParameter("showSubtitle",
                1, "3",
                "It is used in the transform to specify whether to show subtitles (attribute forms)." +
                " Possible values are \"0\": attribute forms are off; \"1\" attribute forms are on;" +
                " \"3\": based on the report definition.");
        setAnnotation(showSubtitlePara, FormalParameterAnnotation.USABLE);

        // The default is an empty string, so a report that never sets it sends an empty dSetId and
        // empty dssSetId values.
        datasetID = addFormalParameter("datasetID",
                1, "",
                "This is the id of the dataset. Used only in RW documents");
        setAnnotation(datasetID, FormalParameterAnnotation.USABLE);

        datasetName = addFormalParameter("datasetName",
                1, "",
                "This is the name of the dataset. Used only in RW documents");
        setAnnotation(datasetName, FormalParameterAnnotation.USABLE);

        rwbViewerID = addFormalParameter("rwbViewerID",
                1, "rwb_viewer",
                "This is the name to indicate the bone ID for the RWB viewer. This will be used only when we use the view bean transform from the RW bean");
        setAnnotation(rwbViewerID, FormalParameterAnnotation.IGNORED);

        drillRetainThresholds = addFormalParameter("drillRetainThresholds",
                1, "3",
                "This is the FP which tells whether to retain the thresholds while drilling. If a value is specified here, then the drill Preference on the preference page for the same is ignored. This value can be 1(to retain), 0(to not retain) or 2(to use the drill path for the value). If blank the drill preference is used.");
        setAnnotation(drillRetainThresholds, FormalParameterAnnotation.USABLE);

        quickSwitch = addFormalParameter(
                "quickSwitch",
                4, Boolean.FALSE,
                "This formal parameter indicates if the grid is going to have the Quick Switch " +
                "functionality (client side view mode change enabler) enabled.");
        setAnnotation(quickSwitch, FormalParameterAnnotation.USABLE);

        quickSwitchCurrent = addFormalParameter(
                "quickSwitchCurrent",
                4, Boolean.FALSE,
                "This formal parameter indicates if the grid is going to have the Quick Switch " +
                "functionality and if it's the current view mode displayed.");
        setAnnotation(quickSwitch, FormalParameterAnnotation.USABLE);

        gridGraphUnitKeyContext = addFormalParameter(
                "gridGraphUnitKeyContext",
                1, "",
                "This formal parameter indicates ControlId of the RWGridGraphControl representing this grid");
        setAnnotation(gridGraphUnitKeyContext, FormalParameterAnnotation.USABLE);

        advancedDrillingContextMenuDisplay = addFormalParameter(
                "advancedDrillingContextMenuDisplay",
                2, new Integer("1"),
                "This is the FP which tells whether to show the advanced drilling options in the editor or context menu.");
        setAnnotation(advancedDrillingContextMenuDisplay, FormalParameterAnnotation.USABLE);

        id = addFormalParameter(
                "id",
                1, "",
                "This is the FP which defines the id of the HTML shell that contains the grid" +
                ", graph or grid-graph");
        setAnnotation(id, FormalParameterAnnotation.USABLE);

        // String.valueOf(1) makes the default the string "1", so the parameter stays string-typed
        // like the other 1-kind parameters.
        treeType = addFormalParameter(
                "treeType",
                1, String.valueOf(1),
                "This is the FP which defines the treeType of the grid, graph or grid-graph" +
                " as a RWObject");
        setAnnotation(treeType, FormalParameterAnnotation.USABLE);

        // The value is split on commas by a StringTokenizer, so empty tokens between adjacent
        // commas are skipped rather than producing empty feature names.
        customJavaScriptFeatures = addFormalParameter(
                "customJavaScriptFeatures",
                1, "",
                "Indicates a comma separated list of the extra features that will be send down to the client. ");
        setAnnotation(customJavaScriptFeatures, FormalParameterAnnotation.USABLE);

        // override some settings
        setAnnotation(resizeLevel, FormalParameterAnnotation.NOT_USED);
        setAnnotation(type, FormalParameterAnnotation.NOT_USED);
        setAnnotation(orientation, FormalParameterAnnotation.NOT_USED);
        setAnnotation(orientationsAllowed, FormalParameterAnnotation.NOT_USED);
    }

    /**
     * Accepts a ViewBean, which is used directly, or a ReportBean, whose view bean is fetched. A
     * view bean counts as a document grid only when its direct parent is an RWBean; a report bean
     * always clears the flag. If getViewBean fails, a warning is logged and _vb keeps whatever it
     * held before, which is null on a fresh transform. Any other Transformable leaves both fields
     * unchanged.
     */
    public void initializeWebComponent(Transformable wc)
    {
        if (wc instanceof ViewBean)
        {
            _vb = (ViewBean) wc;

            _isRW = _vb.getParent() instanceof RWBean;
        }
        else if (wc instanceof ReportBean)
        {
            _isRW = false;

            try
            {
                _vb = ((ReportBean) wc).getViewBean();
            }
            catch (WebBeanException e)
            {
                Log.logger.logp(Level.WARNING, CLASS_NAME,
                        "initializeWebComponent", "EXCEPTION", e);
            }
        }

        // The parent is handed the resolved ViewBean, not the component that was passed in. Parent
        // code therefore sees a ViewBean even when a ReportBean was supplied.
        super.initializeWebComponent(_vb);
    }

    /**
     * Calls the parent first and then prepends _cssPrefix to each area parameter's value. For
     * example, a prefix of "r" and the default "top" give "rtop". renderContent writes these
     * strings into the CLASS attributes of the legacy layout cells.
     */
    public void initializeCss()
    {
        super.initializeCss();
        
        _cssTop = _cssPrefix + (String) cssTop.getValue();
        _cssBottom = _cssPrefix + (String) cssBottom.getValue();
        _cssLeft = _cssPrefix + (String) cssLeft.getValue();
        _cssRight = _cssPrefix + (String) cssRight.getValue();
        _cssCenter = _cssPrefix + (String) cssCenter.getValue();
    }

    public void initializeImages()
    {
        super.initializeImages();
    }

    /**
     * The transform context is built only after the parent's properties are initialized. Until
     * this runs, getTransformContext returns null.
     */
    public void initializeProperties()
    {
        super.initializeProperties();

        initializeTranformContext();
    }

    /**
     * Replaces the map on every call, so earlier entries are discarded. Key "2" holds the image
     * resource folder, "11" a Boolean from isIFrameRequest, "13" the netscape feature flag as a
     * string, and "17" the formal parameter collection.
     */
    public void initializeTranformContext()
    {
        transformContext = new HashMap();
        /*
         * Store all resource locations
         */
        transformContext.put("2", getResourcesFolder("Image"));

        transformContext.put("11",
                isIFrameRequest() ? Boolean.TRUE : Boolean.FALSE);
        transformContext.put("13", String.valueOf(isFeatureAvailable("netscape")));
        // We want all the transforms have this ability to access formalParameters
        transformContext.put("17", getFormalParams());
    }

    public HashMap getTransformContext()
    {
        return transformContext;
    }

    public boolean isRWBean()
    {
        return _isRW;
    }

    /**
     * Maps the parameter as follows: "0" gives false, "1" gives true, and "3" gives true when
     * LongNames is present, non-empty and not "0". Any other value, such as "2", leaves the result
     * false. For example, "3" with LongNames "-1" returns true, and "3" with LongNames "0" returns
     * false.
     */
    protected boolean showSubtitle()
    {
        final String METHOD_NAME = "showSubtitle";
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, METHOD_NAME);
        }

        boolean showSubtitle = false;
        String strSubtitle = this.getStringValue(this.showSubtitlePara);
        if (strSubtitle.equalsIgnoreCase("0"))
        {
            showSubtitle = false;
        }
        else if (strSubtitle.equalsIgnoreCase("1"))
        {
            showSubtitle = true;
        }
        else if (strSubtitle.equalsIgnoreCase("3"))
        {
            // read from the formatting setting
            String longnames = getReportSetting("Template Formatting",
                    "LongNames");
            // The null and empty checks come first, so a missing setting is treated like "0"
            // rather than as a failure.
            showSubtitle = longnames != null
                    && !"".equalsIgnoreCase(longnames)
                    && !"0".equalsIgnoreCase(longnames);
        }

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, METHOD_NAME,
                    String.valueOf(showSubtitle));
        }

        return showSubtitle;
    }

    /**
     * Works like the no-argument form but also weighs unitNum. With "1", the result is true only
     * when unitNum is above 1. With "3", the LongNames value sets the threshold shown below. Any
     * parameter value other than "1" or "3" gives false.
     */
    protected boolean showSubtitle(int unitNum)
    {
        final String METHOD_NAME = "showSubtitle";
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, METHOD_NAME);
        }

        // ... and the final output, assume it's false until proven otherwise
        boolean showSubtitle = false;

        // Now, based on the formal parameter, do the correct processing.
        String strSubtitle = this.getStringValue(this.showSubtitlePara);
        if (strSubtitle.equalsIgnoreCase("0"))
        {
            showSubtitle = false;
        }
        else if (strSubtitle.equalsIgnoreCase("1"))
        {
            showSubtitle = unitNum > 1;
        }
        else if (strSubtitle.equalsIgnoreCase("3"))
        {
            // read from the formatting setting
            String longnames = getReportSetting("Template Formatting",
                    "LongNames");
            // "-1" and "4" need unitNum above 1; "1", "2" and "3" need it above 0. For example,
            // LongNames "4" with unitNum 1 gives false and with unitNum 2 gives true, while
            // LongNames "2" with unitNum 1 gives true. Any other LongNames value, including null,
            // gives false.
            showSubtitle = (("-1".equalsIgnoreCase(longnames)) && unitNum > 1)
                    || ("1".equalsIgnoreCase(longnames) && unitNum > 0)
                    || ("2".equalsIgnoreCase(longnames) && unitNum > 0)
                    || ("3".equalsIgnoreCase(longnames) && unitNum > 0)
                    || ("4".equalsIgnoreCase(longnames) && unitNum > 1);
        }

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, METHOD_NAME,
                    String.valueOf(showSubtitle));
        }

        return showSubtitle;
    }

    /**
     * Determines whether only the subtitle should be shown.
     */
    protected boolean showSubTitleOnly(int unitNum)
    {
        // Returns true only when the parameter is exactly "3" and LongNames is either "2"
        // (whatever unitNum is) or "3" with unitNum above 0. For example, LongNames "3" with
        // unitNum 0 gives false, and a parameter of "1" always gives false.
        final boolean showSubtitle = "3".equalsIgnoreCase(this
                .getStringValue(this.showSubtitlePara));
        // read from the formatting setting
        String longnames = getReportSetting("Template Formatting", "LongNames");
        if (showSubtitle
                && ("2".equalsIgnoreCase(longnames) || ("3"
                        .equalsIgnoreCase(longnames) && unitNum > 0)))
        {

            return true;
        }
        return false;
    }

    protected String getBoneId()
    {
        // The bone ID comes straight from uniqueReportId, whose default is "UniqueReportID". With
        // that default, the graph selection key is "UniqueReportID_gs".
        return this.getStringValue(uniqueReportId);
    }

    /**
     * Takes the parent's shell-div attribute map and removes its scriptClass entry before
     * returning it. The map returned by the parent is changed in place.
     */
    public Map getAttributesShellDiv()
    {
        final String METHOD_NAME = "getAttributesShellDiv";
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, METHOD_NAME, new Object[0]);
        }

        Map divMap = super.getAttributesShellDiv();
        divMap.remove("scriptClass");

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, METHOD_NAME);
        }
        return divMap;
    }

    /**
     * Helper method used to return the ViewBean associated with this transform.
     * 
     * @return the ViewBean associated with this transform.
     */
    protected ViewBean getViewBean()
    {
        return _vb;
    }

    /**
     * 
     * Helper method used to return the grid data associated with the ViewBean
     * associated with this transform
     * 
     * @return the grid data associated with the ViewBean associated with this
     *         transform
     */
    protected WebGridData getGridData() throws WebBeanException,
            WebObjectsException
    {
        // Returns null instead of throwing when either the view bean or its view instance is
        // missing. Exceptions raised by the instance itself go to the caller. getWebTemplate and
        // getGridWidths follow the same pattern, so callers must handle both null and exceptions.
        if (getViewBean() == null || getViewBean().getViewInstance() == null)
        {
            return null;
        }
        return getViewBean().getViewInstance().getGridData();
    }

    /**
     * 
     * Helper method used to return the <code>WebTemplate</code> object
     * associated with the ViewBean associated with this transform
     */
    protected WebTemplate getWebTemplate() throws WebBeanException,
            WebObjectsException
    {
        if (getViewBean() == null || getViewBean().getViewInstance() == null)
        {
            return null;
        }
        return getViewBean().getViewInstance().getTemplate();
    }

    /**
     * 
     * Helper method used to return the grid widths associated with the grid
     * data in the ViewBean associated with this bean.
     */
    protected WebGridWidths getGridWidths() throws WebBeanException,
            WebObjectsException
    {
        if (getViewBean() == null || getViewBean().getViewInstance() == null)
        {
            return null;
        }
        return getViewBean().getViewInstance().getGridWidths();
    }

    /**
     * 
     * Helper method used to return the working set with the report data from
     * the ViewBean associated with this transform
     * 
     * @return <code>WebWorkingSet</code> object
     */
    private WebWorkingSet getWorkingSet()
    {
        try
        {
            // Unlike the protected getters, this one swallows both checked exceptions, logs a
            // warning and returns null. Callers such as the MDX block in setBoneProperties and
            // jsTemplateUnit therefore only ever see a null working set.
            if (getViewBean() == null || getViewBean().getViewInstance() == null)
                return null;
            return getViewBean().getViewInstance().getWorkingSet();
        }
        catch (WebBeanException e)
        {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "getWorkingSet",
                    "EXCEPTION", e);
            return null;
        }
        catch (WebObjectsException e)
        {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "getWorkingSet",
                    "EXCEPTION", e);
            return null;
        }
    }

    /*
     * Read specific settings from the section and report context
     */
    protected String getReportSetting(String sectionName, String settingKey) {

        // Every Template Formatting lookup in this class goes through ViewBeanTransformHelper with
        // the current view bean. The exception is createBlockEditorProperties, which reads the
        // document's definition bean instead.
        return ViewBeanTransformHelper.ReadReportSettings(getViewBean(),sectionName, settingKey);
    }

    /*
     * These methods are required to build the transform. The different ways to
     * render the initialized values.
     */
    public void initializeTransform(Transformable wc) {
        final String METHOD_NAME = "initializeTransform";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, METHOD_NAME, wc);
        }
        // The parent initializes first, so scriptClass already holds any value set through the
        // parent's parameters before the empty check below runs.
        super.initializeTransform(wc);
        // If user didn't set scriptClass, initialize it with the grid script
        // class.
        if (StringUtils.isEmpty(scriptClass.getValue())) {
            // A scriptClass that was set explicitly is kept. Only an empty one is replaced by the
            // class getGridScriptClass picks from the RW flag and the static view mode feature.
            String sc = null;
            sc = getGridScriptClass();

            if (sc != null) {
                scriptClass.setValue(sc);
            }
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, METHOD_NAME);
        }
    }

    public void transformForRequestSuccessful(MarkupOutput output)
    {
        final String METHOD_NAME = "transformForRequestSuccessful";
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, METHOD_NAME, output);
        }

        // The timing metric name is getID() followed by "ReportTransform". For example, an id
        // parameter of "g1" gives "g1ReportTransform", and an empty id falls back to the parent's
        // ID.
        final String METRIC_NAME = getID() + "ReportTransform";
        ClientLog.logStartTime(METRIC_NAME, output);

        // When renderLayout returns false, the legacy table from renderContent is drawn for the
        // report bean instead. Both paths are followed by the JavaScript step.
        if (!renderLayout(output))
            renderContent(output, getReportBean());

        renderJavascript(output);

        ClientLog.logEndTime(METRIC_NAME, output);
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, METHOD_NAME);
        }
    }

    protected void renderJavascript(MarkupOutput output)
    {
        // Bone registration happens only for DHTML output. In any other output mode, this method
        // writes nothing.
        if (isDhtml())
        {
            // add all variables to output stream
            renderRegisterBone(output);
        }
    }
    
    protected boolean isQuickSwitchEnabled()
    {
        // All three conditions must hold: the quickSwitch parameter is true, the transform is not
        // in design mode, and the output is DHTML. isQuickSwitchCurrent additionally requires
        // quickSwitchCurrent to be true.
        return (isTrue(this.quickSwitch))
                && !isDesignMode()
                && isDHTML;
    }
    
    private boolean isQuickSwitchCurrent()
    {
        return (isTrue(this.quickSwitchCurrent)) &&
        isQuickSwitchEnabled() ;
    }

    /**
     * Generates the JSON object for Thresholds toggle state in the gridBone.
     * Uses isThresholdsDisplayEnabled parameter of WebTemplateMetrics and hasThresholds parameter
     * of WebTemplateMetrics. When metric threhold toggle state is enabled, the gridBone does attribute
     * threshold handling. When the metric threshold is off, the gridBone assumes no attribute thresholds.
     * This is the case for whole grid thresholds where we completely remove thesholds from the gridBone.
     * Therefore for whole grid threshold accounting, we need to use attribute threshold information (WebTemplateAttributes).
     * The state of metric and attribute threshold toggling is controlled by the same isThresholdsDisplayEnabled parameter.
     * The isThresholdsDisplayEnabled parameter describes the visible on/off state, while the hasThresholds describes the actual
     * on/off state which is applied to all metrics/attributes in one batch.
     */
    private void addThresholdsBoneInformation(JsonGenerator bgen)
    {
        boolean hasThresholds = false;
        boolean thresholdsState = false;
        try
        {
            WebTemplate template = getWebTemplate();
            // Without a template, the method returns before writing anything, so the client gets
            // neither hasThresholds nor thresholdsState.
            if (template == null)
                return;
            WebTemplateMetrics metrics = template.getTemplateMetrics();
            WebTemplateAttributes attributes = template.getTemplateAttributesCollection();
            boolean toggleFlag = false;
            try
            {
                // If either canToggleThresholds call throws IllegalArgumentException, a warning is
                // logged and toggleFlag stays false. The threshold flags below are still computed.
                toggleFlag = metrics.canToggleThresholds() || attributes.canToggleThresholds();
            }
            catch (IllegalArgumentException e)
            {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "addThresholdsBoneInformation", e.getMessage(), e);
            }
            // Because && binds tighter than ||, attribute thresholds alone make hasThresholds true
            // even when nothing can be toggled, while metric thresholds count only when toggling
            // is possible. For example, with toggleFlag false, metric thresholds present and no
            // attribute thresholds, the result is false.
            hasThresholds = (toggleFlag && metrics.hasThresholds() || attributes.hasThresholds());
            thresholdsState = metrics.isThresholdsDisplayEnabled() || attributes.isThresholdsDisplayEnabled();
        }
        catch (WebObjectsException e)
        {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "addThresholdsBoneInformation", "EXCEPTION", e);
        }
        catch (WebBeanException e)
        {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "addThresholdsBoneInformation", "EXCEPTION", e);
        }
        // If an exception is thrown after the template was found, both properties are still
        // written. Each holds either the value computed before the failure or false.
        bgen.setProperty("hasThresholds", hasThresholds);
        bgen.setProperty("thresholdsState", thresholdsState);
    }

    private void addMetricBoneInformation(JsonGenerator bgen)
    {
        boolean hasNoMetrics = false;
        int metricsCount = 0;

        try
        {
            WebTemplate template = getWebTemplate();
            // A missing template counts as having no metrics. The metric collection is read only
            // when metrics exist, so metricsCount stays 0 in every other case, including after an
            // exception.
            hasNoMetrics = (template != null) ? (!template.hasMetrics()) : true;
            metricsCount = !hasNoMetrics ? template.getTemplateMetrics().size() : 0;
        }
        catch (WebObjectsException e)
        {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "addMetricBoneInformation", "EXCEPTION", e);
        }
        catch (WebBeanException e)
        {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "addMetricBoneInformation", "EXCEPTION", e);
        }
        bgen.setProperty("hasNoMetrics", hasNoMetrics);
        bgen.setProperty("metricsCount", metricsCount);
    }

    private void addBeanPathBoneInformation(JsonGenerator bgen)
    {
        // Runs only for reports. It builds a "bp" object that holds the bean paths for two fixed
        // numeric keys and the path of the nearest frame bean above the report. When that frame
        // has an "mfed" child, the object also holds the child's path under four more keys.
        if (!isRWBean())
        {
    		// Set report bean properties
            final int[] ssarray = { 72001, 78003 };
            JsonGenerator beanPaths = new JsonGenerator();
            beanPaths.setBeanPaths(_bean, ssarray);
    		if (_bean != null && _bean.getParent() != null)
    		{
    			WebComponent root = getFrameBean(_bean.getParent());
    			if (root != null)
    			{
    			    beanPaths.setProperty(String.valueOf(6021), root.getPath());
    			}
    		}
            // getFrameBean walks the parent chain again on each call. The null checks make sure
            // getChild is called only when a frame bean exists above the bean's parent.
            if (_bean != null && _bean.getParent() != null && getFrameBean(_bean.getParent()) != null && 
                        getFrameBean(_bean.getParent()).getChild("mfed") != null)
    		{
    			// set the mfed bean path
                final String mfedLocation = getFrameBean(_bean.getParent()).getChild("mfed").getPath();
    			beanPaths.setProperty(String.valueOf(104001), mfedLocation);
    			beanPaths.setProperty(String.valueOf(104003), mfedLocation);
    			beanPaths.setProperty(String.valueOf(104004), mfedLocation);
    			beanPaths.setProperty(String.valueOf(104002), mfedLocation);
    		}
            bgen.setProperty("bp", beanPaths);
        }
    }
    
    /**
     * Get the correct frame bean from the bean
     */
    protected FrameBean getFrameBean(WebComponent comp) {
        
        // Climbs parent links until it reaches a FrameBean or runs out of parents. For example, a
        // view bean under a report bean under a frame bean returns that frame, and a chain with no
        // frame bean returns null.
        if (comp == null) {
            return null;
        } else if (comp instanceof FrameBean) {
            return (FrameBean) comp;
        } else {
            return getFrameBean(comp.getParent());
        }
    }

    private void addBandingBoneInformation(final JsonGenerator bgen)
    {
        boolean banding = false;
        try
        {
            WebTemplate template = getWebTemplate();
            // Without a template, no checkBanding property is written. After a failure further on,
            // it is written as false.
            if (template == null)
                return;
            banding = template.isShowBanding();
        }
        catch (WebObjectsException e)
        {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "addBandingBoneInformation", "EXCEPTION", e);
        }
        catch (WebBeanException e)
        {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "addBandingBoneInformation", "EXCEPTION", e);
        }
        bgen.setProperty("checkBanding", banding);
    }

    /**
     * helper method for adding graph related property to gridbone
     */
    private void addGraphBoneInformation(final JsonGenerator bgen)
    {
        // Fixed default major and minor types are written first so the client always receives
        // them. The graph block below overwrites "major" and "minor" with the graph's actual types
        // when it runs.
        bgen.setProperty("DEFAULT_GRAPH_MAJOR_TYPE", 4);
        bgen.setProperty("DEFAULT_GRAPH_MINOR_TYPE", 1);
        bgen.setProperty("major", 4);
        bgen.setProperty("minor", 1);

        int vm = getViewBean().getViewMode();
        boolean supportQuickSwitch = isQuickSwitchEnabled();
        // The graph block runs when quick switch is enabled or the view mode is 2 or 3. For
        // example, a grid transform in mode 1 with quick switch still sends graph properties, but
        // it never gets isGraph.
        if (supportQuickSwitch || vm == 2 || vm == 3) 
        {
            // add isGraph property
            if (vm == 2 || vm == 3)
            {
                // isGraph is set for graph transforms, or for any transform when quick switch is
                // off. A grid transform using quick switch in mode 3 therefore gets graph
                // properties without isGraph.
                if (isGraphTransform() || !supportQuickSwitch)
                    bgen.setProperty("isGraph", true);
                if (isQuickSwitchCurrent())
                    bgen.setProperty("quickSwitchCurrent", true);
            }

            try
            {
                WebGraphProperties gp;
                WebGraph g;
                String displayValues;

                g = getViewBean().getGraphBean().getGraphObject();
                gp = g.getGraphProperties(true);

                displayValues = null;
                bgen.setProperty("major", gp.getMajorType());
                bgen.setProperty("minor", gp.getMinorType());
                bgen.setProperty("seriesLayout", gp.isSeriesByColumns() ? "1" : "0");
                bgen.setProperty("allowedGraphTypes", String.valueOf(g.getGraphTypesAvailable()));
                // The category and series limits and the label and legend state are skipped in
                // design mode.
                if (!isDesignMode())
                {
                    bgen.setProperty("maxCategories", g.getCategories());
                    bgen.setProperty("maxSeries", g.getSeries());

                    // read display value from the graph properties.
                    if (gp.getMajorType() == 64
                            || gp.getMajorType() == 1048576)
                    {
                        displayValues = GraphFormatHelper.getGraphProperty(
                                gp, 9999, 205);
                    }
                    else
                    {
                        displayValues = GraphFormatHelper.getGraphProperty(
                                gp, 9999, 113);
                    }

                    // enableLabels tells whether the property exists at all. dValues is true only
                    // when its value is "true", compared without regard to case. The legend check
                    // below compares case-sensitively.
                    bgen.setProperty("enableLabels", displayValues != null);
                    bgen.setProperty("dValues", "true".equalsIgnoreCase(displayValues));

                    String legend = GraphFormatHelper.getGraphProperty(gp,
                            9999, 116);
                    bgen.setProperty("enableLegends", legend != null);
                    bgen.setProperty("legend", "true".equals(legend));
                }
            }
            catch (WebObjectsException e)
            {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "addGraphBoneInformation",
                        "Could not setup gridBone graph properties", e);
            }
            catch (WebBeanException e)
            {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "addGraphBoneInformation",
                        "Could not setup gridBone graph properties", e);
            }
        }
    }

    /**
     * helper method for separte some property which is only needed in grid bone
     * editable mode
     */
    private void addEditableModeBoneInformation(final JsonGenerator bgen)
    {
        // Transformation roles and the grid bone formal parameters are sent only in design mode.
        // Grid widths are sent in design mode or when the interactive eplus feature is on.
        if (isDesignMode())
        {
            if (isFeatureAvailable("insert-new-metric"))
            {
                WebFolder roles = null;
                try
                {
                    // A failure to read the roles is logged. roles stays null, and the
                    // transformationRoles block is skipped.
                    roles = this.getViewBean().getSessionInfo().getFactory().getObjectSource().getTransformationRoles();
                }
                catch (WebObjectsException e)
                {
                    Log.logger.logp(Level.WARNING, CLASS_NAME, "addEditableModeBoneInformation",
                            "Could not read transformation roles :  " + e.getLocalizedMessage());
                }
                if (roles != null)
                {
                    final Enumeration iter = roles.elements();
                    WebObjectInfo oi;

                    JsonGenerator bgenOfTransformationRoles = new JsonGenerator();
                    while (iter.hasMoreElements())
                    {
                        oi = (WebObjectInfo) iter.nextElement();
                        if (oi != null)
                        {
                            // Each role is stored under its object ID, with its name HTML-encoded
                            // for the client. Null entries in the folder are skipped.
                            bgenOfTransformationRoles.setProperty(oi.getID(), HTMLHelper.encode(oi.getName()));
                        }
                    }

                    // An empty role object is not sent, so the client sees transformationRoles
                    // only when at least one role exists.
                    if (bgenOfTransformationRoles.size() > 0)
                    {
                        bgen.setProperty("transformationRoles", bgenOfTransformationRoles);
                    }
                }
            }

            // Add the grid bone formal parameters
            JsonGenerator renderer = new JsonGenerator();
            ViewBeanTransformHelper.getGridBoneFormalParameters(this, renderer);
            bgen.setProperty("fp", renderer);
        }
        if (isDesignMode() || isFeatureAvailable("rw-interactive-view-mode-eplus"))
        {
            try
            {
                WebGridWidths widths = this.getGridWidths();
                JsonGenerator columnRowSizeRenderer = new JsonGenerator();
                columnRowSizeRenderer.setProperty("colScenario", widths.getColumnScenario());
                columnRowSizeRenderer.setProperty("rowScenario", widths.getRowScenario());
                String userAgent = this.getAppContext().getBrowserSettings().getUserAgent();
                
                int rowHeight;
                // The pattern matches any user agent that contains "MSIE 6.0" or "MSIE 7.0". For
                // example, a row height of 20 becomes 19 for those browsers.
                if (userAgent.matches(".*?(MSIE 6.0|MSIE 7.0).*")) {
                    // IE6/IE7 get a row height one pixel smaller.
                    rowHeight = widths.getRowHeight() - 1;
                } else {
                    rowHeight = widths.getRowHeight();
                }
 
                // The row height is sent only when the row scenario is 3. For every other
                // scenario, an empty string is sent.
                columnRowSizeRenderer.setProperty("rowHeight", widths.getRowScenario() == 3 ? String.valueOf(rowHeight) : "");
                bgen.setProperty("gridWidthInfo", columnRowSizeRenderer);
            }
            catch (WebBeanException e)
            {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "addEditableModeBoneInformation", e.getMessage());
            }
            catch (WebObjectsException e)
            {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "addEditableModeBoneInformation", e.getMessage());
            }
        }
    }

    private void addGridBoneInformation(final JsonGenerator bgen)
    {
        final int vm = this.getViewBean().getViewMode();
        // An empty template forces view mode 1 whatever the real mode is, so grid properties are
        // computed as for a grid. For example, real mode 2 with an empty template still gives a
        // grid transform isGrid.
        final int vm2 = this.getViewBean().isTemplateEmpty() ? 1 : vm;
        if (vm2 == 1 || vm2 == 3)
        {
            // add isGrid property
            if (isGridTransform())
                bgen.setProperty("isGrid", true);
            if (isQuickSwitchCurrent())
                bgen.setProperty("quickSwitchCurrent", true);
        }

        // The column window and the column limit are sent only outside visualization mode and
        // design mode, and only for grid views (vm2 of 1 or 3).
        if (!isFeatureAvailable("is-visualization-mode")
                && !isDesignMode()
                && (vm2 == 1 || vm2 == 3))
        {
            // read the index of the start column and end column
            int startCol = 0;
            int endCol = 0;
            try
            {
                startCol = getGridWidths().getColumns().getStartingColumn();
                // endCol is the starting column plus the number of columns fetched; for example,
                // start 20 and 10 columns give 30. Any exception, including a null widths object,
                // leaves both at 0.
                endCol = startCol + getGridWidths().getColumns().size();
            }
            catch (Exception e)
            {
                // if get grid columns failed, just use default value
                Log.logger.logp(Level.WARNING, CLASS_NAME, "addGridBoneInformation",
                        "Couldn't retrieve start/end column. Assuming defaults (0/0).", e);
            }
            bgen.setProperty("startCol", startCol);
            bgen.setProperty("endCol", endCol);

            // read the max grid columns for the current report
            int maxCols = -1;
            try
            {
                // Without a report bean, maxCols stays at -1. A WebBeanException also keeps -1.
                if (getReportBean() != null)
                {
                    maxCols = getReportBean().getReportInstance().getResultWindow().getGridMaxCols();
                }
            }
            catch (WebBeanException e)
            {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "addGridBoneInformation",
                        "Couldn't retrieve max grid cols. Assuming default -1.", e);
            }
            bgen.setProperty("maxCols", maxCols);
        }
        try
        {
            WebTemplate template = this.getWebTemplate();
            if (template != null) {
                bgen.setProperty("metricsOnRows", template.getRows().containsMetrics());
            }

            // Full axis information is sent when shouldRenderGridInfo says so. Otherwise, outside
            // design mode and with the titles-overlap feature, only the last column unit is
            // described.
            if (shouldRenderGridInfo())
            {
                bgen.setProperty("rowAxis", this.jsAxis(1));
                bgen.setProperty("colAxis", this.jsAxis(2));
                bgen.setProperty("pagebyAxis", this.jsAxis(3));
                bgen.setProperty("metricsAxis", this.jsMetricsAxis());
            }
            else if (template != null && !isDesignMode() && getViewBean().isFeatureAvailable("check-grid-titles-overlap"))
            {
                final WebAxis colAxis = template.getAxis(2);
                final WebAxis rowAxis = template.getAxis(1);
                // Both axes must be non-empty and must not end in a unit of type 3, which
                // jsTemplateUnit treats as the metrics unit. These checks come before
                // jsHiddenUnitInfo, which reads the last column unit without checking the axis
                // size.
                if (colAxis.size() > 0 && colAxis.get(colAxis.size() - 1).getUnitType() != 3 &&
                        rowAxis.size() > 0 && rowAxis.get(rowAxis.size() - 1).getUnitType() != 3)
                {
                    JsonGenerator hiddenUnitRenderer = this.jsHiddenUnitInfo();
                    if (null != hiddenUnitRenderer)
                    {
                        bgen.setProperty("hiddenUnitInfo", hiddenUnitRenderer);
                    }
                }
            }
        }
        catch (WebBeanException e)
        {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "addGridBoneInformation", e.getLocalizedMessage());
        }
        catch (WebObjectsException e)
        {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "addGridBoneInformation", e.getLocalizedMessage());
        }
    }

    private void addStyleBoneInformation(final JsonGenerator bgen)
    {
        // In the editor use the default style always.
        // if ignore old style is on, use default as well
        if (!isDesignMode() && !ViewBeanTransformHelper.ignoreOldStyle(getViewBean()))
        {
            // The style name is sent only outside design mode and when ignoreOldStyle is false. A
            // lookup that returns nothing is normalized to "", so the client always receives a
            // string.
            String styleName = ViewBeanTransformHelper.getReportStyleName(getViewBean());
            String localizedStyle = WebReportPropertiesHelper.getLocalizedStyleName(
                    getViewBean().getSessionInfo().getLocaleID(), styleName);
            if(StringUtils.isEmpty(localizedStyle)) {
                localizedStyle = "";
            }
            bgen.setProperty("styleName", localizedStyle);
        }
        else
        {
            bgen.setProperty("styleName", "");
        }

    }

    private void addUndoBoneInformation(final JsonGenerator bgen)
    {
        // Without a report bean, both undo flags are sent as false rather than being left out.
        if (getReportBean() == null)
        {
            bgen.setProperty("isReportRedoable", false);
            bgen.setProperty("isReportUndoable", false);
        }
        else
        {
            bgen.setProperty("isReportRedoable", getReportBean().canRedo());
            bgen.setProperty("isReportUndoable", getReportBean().canUndo());
        }
    }

    /**
     * Returns the grid script class: "mstrGridReport" for reports, "mstrGridRW"
     * for documents unless static view mode is on, "mstrGridStatic" otherwise.
     */
    protected String getGridScriptClass()
    {
        String sc = "mstrGridStatic";
        
        if (isRWBean()) {
            if (!isFeatureAvailable("rw-static-view-mode")) {
                sc = "mstrGridRW";
            }
        } else {
            sc = "mstrGridReport";
        }

        return sc;
    }
    
    protected void setBoneProperties(JsonGenerator bgen) {
        // Non-viewable reports skip this whole block. They receive only the features object, the
        // report history and save folder when not in a document, document placeholders, and the
        // parent's properties.
        if (!isNonViewableReport()) {
            
            addThresholdsBoneInformation(bgen);
            addBandingBoneInformation(bgen);

            int availableGraphTypes = 0;
            try {
                // A WebBeanException leaves availGraphTypes at 0.
                availableGraphTypes = getViewBean().getGraphBean().getGraphObject().getGraphTypesAvailable();
            } catch (WebBeanException e) {
                // nothing to do.
            }
            bgen.setProperty("availGraphTypes", availableGraphTypes);
            bgen.setProperty("autostyleId", this.getReportSetting("Template Formatting", "SelectedAutostyleID"));
            bgen.setProperty("quickSwitch", isQuickSwitchEnabled());
            bgen.setProperty("gridGraphUnitKeyContext", getStringValue(gridGraphUnitKeyContext));
            bgen.setProperty("gridCellCssPrefix", getStringValue(cssPrefix));
            try {
                // For a view bean that is not an RWViewBean, the cast throws ClassCastException
                // and the broad catch skips ctlTPKeys. Any failure while reading the grid-graph
                // definition is also skipped, and an empty key list is not sent.
                RWViewBean vb = (RWViewBean) getViewBean();
                // updating the set of top-most controls
                final String ctlTPKeys = vb.getGridGraphDef().getControlKeysWithTopMost();
                if (StringUtils.isNotEmpty(ctlTPKeys)) {
                    bgen.setProperty("ctlTPKeys", ctlTPKeys);
                }
            } catch (Exception e) {
                // ignore
            }

            if (isRWBean())
            {
                bgen.setProperty("dSetId", this.datasetID.getValue().toString());
                bgen.setProperty("dSetName", this.datasetName.getValue().toString());

                bgen.setProperty("treeType", this.treeType.getValue().toString());
                // Passing null makes getDisplayMode map the context's view mode, because no drill
                // path is available here.
                bgen.setProperty("displayMode", String.valueOf(this.getDisplayMode(null)));
            }
            bgen.setProperty("showAttForms", this.showSubtitle());

            // Grid and graph selections
            if (this.getAppContext() != null && this.getAppContext().getRequestKeys() != null)
            {
                // Selections are read from the request using the bone ID as the key. For example,
                // with the default uniqueReportId, graph selections come from "UniqueReportID_gs".
                bgen.setProperty("gridSelections", this.getAppContext().getRequestKeys().getValue(this.getBoneId()));
                bgen.setProperty("graphSelections", this.getAppContext().getRequestKeys().getValue(this.getBoneId()
                        + "_gs"));

            }
            
            if(getReportBean() != null) 
            {
                try 
                {
                    // the page Y position to which the current grid belongs(zero-based)
                    ReportPageInfo pageInfo = getReportBean().getReportPageInfo();
                    bgen.setProperty("isFilterVisible", isFeatureAvailable("check-design-mode-filters"));
                    bgen.setProperty("isXDACustomSQLReport", isFeatureAvailable("xda-customsql-report"));
                    bgen.setProperty("isViewReport", isFeatureAvailable("is-view-report"));
                    bgen.setProperty("currentPageY", pageInfo.getPageYPosition());
                    // the page X position to which the current grid belongs(zero-based)
                    bgen.setProperty("currentPageX", pageInfo.getPageXPosition());
    
                    // the page Y position (based on the position BEFORE dragged) to
                    // which the current grid belongs(zero-based)
                    bgen.setProperty("previousPageY", pageInfo.getPreviousPageYPosition());
                    // the page X position (based on the position BEFORE dragged) to
                    // which the current grid belongs(zero-based)
                    bgen.setProperty("previousPageX", pageInfo.getPreviousPageXPosition());
                    // isVFEmpty is true only when both the view filter and the view limit
                    // expressions are empty.
                    bgen.setProperty("isVFEmpty",
                            ExpressionHelper.isFilterEmpty(getReportBean().getViewFilterBean().getExpression())
                            && ExpressionHelper.isFilterEmpty(getReportBean().getViewLimitBean().getExpression()));
                    bgen.setProperty("isDrilled", getReportBean().isDrilled());
                    bgen.setProperty("isNew", isNew(getReportBean()));
                    // The report is marked read-only when its instance is read-only or when
                    // hasRights finds that the access flag is missing.
                    bgen.setProperty("isReadonly", getReportBean().getReportInstance().isReadOnly() || !hasRights(getReportBean()));
                    bgen.setProperty("wksInfos", RWTransformHelper.getWorkingSetInfos(getWorkingSet(), getAppContext().getMessages()));
                }
                catch (UnsupportedOperationException e) 
                {
                    // Some reports do not support some of the methods called above and will cause this exception to fire.
                }
                catch (WebBeanException e) 
                {
                    Log.logger.logp(Level.SEVERE, CLASS_NAME, "renderRegisterBone", e.getLocalizedMessage());
                }
                catch (WebObjectsException e) 
                {
                    Log.logger.logp(Level.SEVERE, CLASS_NAME, "renderRegisterBone", e.getLocalizedMessage());
                }
            }
            else 
            {
                // if no reportBean, use -1 as default value
                bgen.setProperty("currentPageY", "-1");
                bgen.setProperty("currentPageX", "-1");
            }

            addConvertToDocumentInformation(bgen);

            addUndoBoneInformation(bgen);

            // Add MDX cube information
            if (!isRWBean())
                try
            {
                WebTable sTable = getReportBean().getReportInstance().getSourceTable();
                // A source table with XDA type 2 marks the report as an MDX cube. Each working set
                // object then becomes an entry with its ID, type, hierarchy ID and dimension ID.
                // The array is sent only when the working set has objects.
                if (sTable != null && sTable.getXDAType() == 2)
                {
                    bgen.setProperty("isMdxCube", true);
                    WebWorkingSet ws = getWorkingSet();
                    if (ws != null)
                    {
                        WebFolder wsObjects = ws.getWorkingSetObjects();
                        if (wsObjects != null)
                        {
                            int length = wsObjects.size();
                            if (length > 0)
                            {
                                WebObjectInfo info;
                                JsonGenerator[] renderToArray = new JsonGenerator[length];
                                for (int i = 0; i < length; i++)
                                {
                                    renderToArray[i] = new JsonGenerator();
                                    info = (WebObjectInfo) wsObjects.get(i);
                                    renderToArray[i].setProperty("oid", info.getID());
                                    renderToArray[i].setProperty("oty", String.valueOf(info.getType()));
                                    renderToArray[i].setProperty("hid", ws.getXdaHierarchyId(info));
                                    renderToArray[i].setProperty("did", ws.getXdaDimensionId(info));
                                }
                                bgen.setProperty("reportObjs", renderToArray);
                            }
                        }
                    }
                }
            }
            catch (WebObjectsException e)
            {
                Log.logger.logp(Level.SEVERE, CLASS_NAME, "renderRegisterBone", e.getLocalizedMessage());
            }
            catch (WebBeanException e)
            {
                Log.logger.logp(Level.SEVERE, CLASS_NAME, "renderRegisterBone", e.getLocalizedMessage());
            }

            // add editable mode related information
            addEditableModeBoneInformation(bgen);
            addGridBoneInformation(bgen);
            addGraphBoneInformation(bgen);

            // currentView and effectiveView both start as the view bean's current view mode.
            int vm = this.getViewBean().getViewMode();
            bgen.setProperty("currentView", vm);
            bgen.setProperty("effectiveView", vm);
            addBeanPathBoneInformation(bgen);

            addStyleBoneInformation(bgen);
            setBoneVisualizationProperties(bgen);

            // check for editable view mode
            if (isRWBean() && isFeatureAvailable("rw-editable-view-mode-eplus"))
            {
                // get the widget id of the current visualization
                String widgetId = getCurrentWidgetId();
                // An empty widget ID is still sent, and it keeps the editable-mode check below
                // false.
                bgen.setProperty("curWgtId", widgetId);

                boolean isEditableMode = false;
                if (getAppContext().getPageManager() != null && StringUtils.isNotEmpty(widgetId))
                {
                    Visualizations vizs = getAppContext().getPageManager().getVisualizations();
                    // The widget counts as editable when it appears in the visualization list for
                    // view mode 70, 72 or 73. A missing list for any mode counts as not found.
                    isEditableMode = isWidgetInVisList(widgetId, vizs.getVisualizationListForViewMode(70)) ||
                            isWidgetInVisList(widgetId, vizs.getVisualizationListForViewMode(72)) ||
                            isWidgetInVisList(widgetId, vizs.getVisualizationListForViewMode(73));
                }

                // get the widgetProps if we're in formatting widget mode
                if (isEditableMode)
                {
                    // The widget properties are read from format 1 of the view bean. If the
                    // property is missing or the lookup throws, wgtProps is left out.
                    WebFormat widgetFormat = this.getViewBean().getFormat(1);

                    try
                    {
                        String widgetProps = widgetFormat.getValue("FormattingWidget", "WidgetProps");
                        bgen.setProperty("wgtProps", widgetProps);
                    }
                    catch (WebObjectsException e)
                    {
                        // do nothing, no widgetProps available in this case
                    }
                    catch (IllegalArgumentException iae)
                    {
                        // do nothing
                    }
                }
            }

            addNotesInformation(bgen);

            // The script class registered here is always the one getGridScriptClass picks. It does
            // not depend on the value of the scriptClass parameter.
            addDynamicScriptClass(this.getGridScriptClass());

            addMetricBoneInformation(bgen);
            // Both analytical engine settings are sent as raw strings, exactly as
            // ViewBeanTransformHelper returns them.
            bgen.setProperty("ShowAllRows", getPropertyShowAllRows(getViewBean()));
            bgen.setProperty("HideNullZeroValues", getPropertyHideNullZeroValues(getViewBean()));

            addSortInformation(bgen);
        }

        // Features are sent for every view, including non-viewable reports. Custom features are
        // applied after the helper, so they can only switch entries off.
        JsonGenerator gridFeatures = ViewBeanTransformHelper.getGridFeatures(this._bean, isDesignMode());
        appendCustomFeatures(gridFeatures);
        bgen.setProperty("features", gridFeatures);

        // Formatting information for reports
        if (!_isRW && !isNonViewableReport()) {
            try {
                WebTemplate pTemplate = this.getWebTemplate();
                Block formattingBlock = ViewBeanTransformHelper.generateFormattingInfoBlock(pTemplate, getAppContext());
                bgen.setProperty("gridFormat", new JsonRenderer().buildJsonGeneratorTree(formattingBlock, new BlockContext(getAppContext())));
                bgen.setProperty("lastUpdate", getLastUpdate());
                bgen.setProperty("hiddenDrillValues", this.getRequestKeys().getValue("hiddenDrillValues"));
            } catch (Exception e) {
                Log.logger.logp(Level.SEVERE, CLASS_NAME, "renderRegisterBone", e.getLocalizedMessage());
            }
        }

        if (!_isRW) {
            if (getFrameBean(_bean) instanceof ReportFrameBean) {
                // The bean's own save folder comes first. When it is empty, the folder stored in
                // the HTTP session under "sFldr" is used, and nothing is sent when both are empty.
                String saveFolderId = getReportBean().getSaveFolderId();
                if (StringUtils.isEmpty(saveFolderId) && getAppContext() != null && getAppContext().getBrowserSettings() != null)
                    saveFolderId = (String) getAppContext().getBrowserSettings().getHttpSessionValue("sFldr");
                if (StringUtils.isNotEmpty(saveFolderId)) {
                    bgen.setProperty("saveFolderId", saveFolderId);
                }
            }
            
            // Back and forward history are built separately. Each object carries its items and a
            // direction value of -1 for back or 1 for forward.
            bgen.setProperty("backHistory", this.generatePageHistoryItems(true));
            bgen.setProperty("forwardHistory", this.generatePageHistoryItems(false));
            bgen.setProperty("isReportBlank", isBlankRpt(this.getReportBean()));
        }

        if (isRWBean()) {
            setBonePlaceHolderProperties(bgen);
        }

        // The parent's bone properties are added after everything this class writes.
        super.setBoneProperties(bgen);
    }

    @SuppressWarnings("unchecked")
    private void setBonePlaceHolderProperties(final JsonGenerator bgen) {
        try {
            final RWGridGraphDef rwDef = getRWGridGraphDef();
            if (rwDef != null) {
                // Each placeholder in the definition's view-filter expression becomes an object
                // with its index as "idx" and its name as "n".
                final List<WebNodePlaceHolder> placeHolders = rwDef.getViewFilter().getExpression().getPlaceHolders();
                // An empty placeholder list sends no "phs" property at all.
                if(!placeHolders.isEmpty()){

                    final List<GenericJsonGenerator> jsgerators = new ArrayList<GenericJsonGenerator>();
                    final Iterator<WebNodePlaceHolder> placeIter = placeHolders.iterator();
                    while (placeIter.hasNext()) {
                        final JsonGenerator json = new JsonGenerator();
                        final WebNodePlaceHolder placeHolder = placeIter.next();
                        json.setProperty("idx", placeHolder.getIndex());
                        json.setProperty("n", placeHolder.getName());
                        jsgerators.add(json);
                    }
                    bgen.setProperty("phs", (GenericJsonGenerator[]) jsgerators.toArray(new JsonGenerator[jsgerators.size()]));
                }
            }
        } catch (WebBeanException e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "setBonePlaceHolderProperties", "EXCEPTION", e);
        } catch (WebObjectsException e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "setBonePlaceHolderProperties", "EXCEPTION", e);
        }
    }

    private RWGridGraphDef getRWGridGraphDef() throws WebBeanException, WebObjectsException{
        // Returns null unless the view bean's parent is an RWBean and the key context yields a
        // non-empty unit key. The unit found by findUnit is cast to RWGridGraphDef.
        RWGridGraphDef rwDef=null;
        final WebComponent c = getViewBean().getParent();
        if (c instanceof RWBean) {
            final RWBean rwBean = (RWBean) c;
            final String unitKey = getKeyFromKeyContext(getStringValue(gridGraphUnitKeyContext));
            if (StringUtils.isNotEmpty(unitKey)) {
                rwDef = (RWGridGraphDef)rwBean.getRWInstance().getDefinition().findUnit(unitKey);
            }
        }
        return rwDef;
    }

    private String getKeyFromKeyContext(final String unitKeyContext) {
        // Keeps only the last key of the chain. For example, "a", U+001E, "b", U+001E, "c" yields
        // "c", and a value without the separator is returned unchanged.
        final String[] unitKeys = unitKeyContext.split("\u001e");
        return unitKeys[unitKeys.length - 1];
    }

    @SuppressWarnings("unchecked")
    private void addSortRules(final JsonGenerator bgen, final ArrayList sortRulesToBeRendered,
            final String elementName) {

        // Each rule string ends in two characters that are stripped before splitting, and the last
        // of those is a digit. For example, "A", U+001E, "B", U+001E, "1" gives value "A", n "B"
        // and isAsc 1.
        final JsonGenerator[] rulesJGen = new JsonGenerator[sortRulesToBeRendered.size()];
        for (int i = 0; i < sortRulesToBeRendered.size(); i++) {
            final String sortRule = (String) sortRulesToBeRendered.get(i);
            rulesJGen[i] = new JsonGenerator();

            String sortAttFormName;
            final String[] layout = sortRule.substring(0, sortRule.length() - 2).split("\u001E");
            rulesJGen[i].setProperty("value", layout[0]);
            // The form name "n" is sent only when a second, non-empty segment exists, so a rule
            // such as "A", U+001E, "1" gives value "A" with no name.
            if (layout.length > 1 && layout[1].length() > 0) {
                sortAttFormName = layout[1];
                rulesJGen[i].setProperty("n", sortAttFormName);
            }
            // The final character is parsed with Integer.parseInt, so a rule that ends in a
            // non-digit throws NumberFormatException out of this method.
            final int isAsc = Integer.parseInt(sortRule.substring(sortRule.length() - 1));
            rulesJGen[i].setProperty("isAsc", isAsc);

        }
        bgen.setProperty(elementName, rulesJGen);
    }

    private void addSortInformation(final JsonGenerator bgen) {
        final ViewBean vb = this.getViewBean();
        final JsonGenerator subtotalPositionRenderer = new JsonGenerator();
        // Use strings instead of ints as keys
        subtotalPositionRenderer.setProperty(String.valueOf(1),
                ViewBeanTransformHelper.getSortsubtotalPostion(vb, 1));
        subtotalPositionRenderer.setProperty(String.valueOf(2),
                ViewBeanTransformHelper.getSortsubtotalPostion(vb, 2));
        bgen.setProperty("subtotalPosition", subtotalPositionRenderer);

        if (isDesignMode()) {
            JsonGenerator dropDowns = new JsonGenerator();

            final ArrayList rowSortRules = SortEditorBeanHelper.getReportSorts(1, vb);
            final ArrayList colSortRules = SortEditorBeanHelper.getReportSorts(2, vb);
            addSortRules(dropDowns, rowSortRules, "appliedRows");
            addSortRules(dropDowns, colSortRules, "appliedCols");
            bgen.setProperty("sortRules", dropDowns);

            JsonGenerator hSortNode = new JsonGenerator();
            hSortNode.setProperty("pref", SortEditorBeanHelper.getPreferences(getAppContext(), "hierarchicalSort"));
            // isOutlineMode is false when there is no view bean. Otherwise it is true when the
            // outline-mode feature is available.
            hSortNode.setProperty("isOutlineMode", (vb != null && vb.isFeatureAvailable("check-outline-mode")));
            hSortNode.setProperty("stt", SortEditorBeanHelper.getFirstActiveSubtotal(vb));
            hSortNode.setProperty("rows", SortEditorBeanHelper.getReporHierarchicalSort(1, vb));
            hSortNode.setProperty("cols", SortEditorBeanHelper.getReporHierarchicalSort(2, vb));
            bgen.setProperty("hierarchicalSort", hSortNode);
        }
    }

    private boolean isBlankRpt(final ReportBean bean)
    {
        String reportId = "";
        // The report is blank only when its object ID equals the "blankReportId" configuration
        // parameter. If the ID cannot be read, a warning naming the report is logged and the
        // comparison uses the initial value.
        final String blankConfigParam = getAppContext().getConfigParameter("blankReportId");
        if (bean != null)
        {
            try
            {
                reportId = bean.getObjectID();
            }
            catch (WebBeanException e)
            {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "isBlankRpt",
                        "Cannot determine report ID for report " + bean.getName(), e);
            }
        }
        if (reportId != null && reportId.equals(blankConfigParam))
        {
            return true;
        }
        return false;
    }

    private boolean hasRights(final ReportBean bean) throws WebBeanException
    {
        final WebObjectInfo webObjInfo = bean.getObjectInfo();
        if (webObjInfo != null)
        {
            // Checks the bit with value 8 in the granted access mask. For example, 12 keeps 8 and
            // returns true, while 7 yields 0 and returns false. Without object info, the report is
            // treated as having rights.
            final int accessPrivilege = webObjInfo.getAccessGranted();
            if (((accessPrivilege & 8) <= 0))
            {
                return false;
            }
        }
        return true;
    }

    private boolean isNew(final ReportBean bean) throws WebBeanException, WebObjectsException
    {
        boolean isNew = false;
        // A report with no parent folder bean is new. So is one whose folder is the named folder
        // 16 or that already has a save folder ID.
        final FolderBean fb = bean.getParentFolderBean("bean_name");
        if (fb == null) {
            isNew = true;
        }
        else {
            final WebFolder folderObj = (WebFolder) fb.getFolderObject();
            if (folderObj.isNamedFolder(16) || StringUtils.isNotEmpty(bean.getSaveFolderId())) {
                isNew = true;
            }
        }
        return isNew;
    }

    private String getPropertyShowAllRows(ViewBean vb)
    {
        return ViewBeanTransformHelper.ReadReportSettings(vb, "AnalyticalEngineProperties", "ShowAllRows");
    }

    private String getPropertyHideNullZeroValues(ViewBean vb)
    {
        return ViewBeanTransformHelper.ReadReportSettings(vb, "AnalyticalEngineProperties", "HideNullZeroValues");
    }

    private boolean isWidgetInVisList(String widgetId, VisualizationList vl)
    {
        // A null list is treated as empty, and the loop returns at the first visualization whose
        // ID equals widgetId.
        Visualization curViz = null;
        
        for (int i=0; vl != null && i < vl.size(); i++)
        {
            curViz = (Visualization) vl.getVisualization(i);
            if (widgetId.equals(curViz.getId()))
            {
                return true;
            }
        }
        
        return false;
    }

    /**
     * returns back and forward navigation items for page history 
     * @param backPages if set, method generates back history pages, if not it generates forward history pages
     * @return The back list and forward history page items
     */
    protected JsonGenerator generatePageHistoryItems(boolean backPages) 
    {
        JsonGenerator bgen = new JsonGenerator();

        JsonGenerator[] pagesBgen = null;

        // History is read only when the bean tree's root is a ServletWebComponent. Otherwise,
        // items is sent as null.
        if (_bean.getRoot() instanceof ServletWebComponent) {
            PageHistoryList tempPageHistoryList = ((ServletWebComponent) _bean.getRoot()).getPageHistoryList();

            try {
                int index = 0;
                // two lists of PageHistoryItems: back and forward
                if(backPages && tempPageHistoryList.getBackHistoryPages() != null)
                {
                    // The array is sized from the back list, then filled by peeking at offsets -1,
                    // -2 and so on until peekPage returns null. index counts the filled slots, and
                    // the signed offset is recorded as the item's dssid.
                    pagesBgen = new JsonGenerator[tempPageHistoryList.getBackHistoryPages().size()];

                    for (int i = -1; ; i--) 
                    {
                        final PageHistoryItem tempPageHistoryItem = tempPageHistoryList.peekPage(i);
                        if (tempPageHistoryItem != null) 
                        {
                            pagesBgen[index++] = getHistoryPage(tempPageHistoryItem, i);
                        } 
                        else 
                        {
                            break;
                        }
                    }
                }
                else if (tempPageHistoryList.getForwardHistoryPages() != null) 
                {
                    // The forward list follows the same process at offsets 1, 2 and so on. It is
                    // reached only when backPages is false or the back list is null.
                    pagesBgen = new JsonGenerator[tempPageHistoryList.getForwardHistoryPages().size()];

                    for (int i = 1; ; i++) 
                    {
                        final PageHistoryItem tempPageHistoryItem = tempPageHistoryList.peekPage(i);
                        if (tempPageHistoryItem != null) 
                        {
                            pagesBgen[index++] = getHistoryPage(tempPageHistoryItem, i);
                        } 
                        else 
                        {
                            break;
                        }
                    }
                }
            } 
            catch (Exception e) 
            {
                // Any exception during the walk is logged. The partly filled array is still sent.
                Log.logger.logp(Level.WARNING, CLASS_NAME,
                        "addPageHistoryItemsToModel",
                        "Unable to retrieve page history list", e);
            }
        }
        bgen.setProperty("items", pagesBgen);
        bgen.setProperty("value", backPages ? -1 : 1);

        return bgen;
    }

    /**
     * helper method to get history page name and index
     * 
     * @param tempPageHistoryItem
     *            page history item
     * @param i
     *            page history index
     */
    private JsonGenerator getHistoryPage(PageHistoryItem tempPageHistoryItem,int i) throws Exception
    {
        JsonGenerator bgen = new JsonGenerator();
        // The page title is HTML-encoded for the client. dssid keeps the signed offset, so a back
        // entry two steps away has dssid -2.
        bgen.setProperty("n", HTMLHelper.encode(tempPageHistoryItem.getTitle()));
        bgen.setProperty("dssid", i);
        return bgen;
    }

    /**
     * returns last update info from report data object
     * @return localized message with last update timestamp
     */
    private String getLastUpdate()        
    {
        String lastUpdate = "";

        try {
            lastUpdate = getReportBean().getReportData().getLastUpdate();
        } catch (WebBeanException e) {
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "getLastUpdate",
                    "Couldn't retrieve report data from bean", e);
        }

        // The result is descriptor 87, a space, then the last update text. If reading the report
        // data fails, only the descriptor followed by a space is returned.
        return new StringBuilder(getDescriptor(87)).append(" ").append(lastUpdate).toString();
    }

    private void appendCustomFeatures(JsonGenerator gridFeatures) {
        String features = getStringValue(customJavaScriptFeatures);
        if (StringUtils.isNotEmpty(features)) {
            // Each comma-separated name that the bean reports as unavailable is set to false. For
            // example, "a,b" with only "b" available adds a: false and leaves "b" as the helper
            // set it.
            StringTokenizer pageFeatures = new StringTokenizer(features, ",");
            while (pageFeatures.hasMoreTokens()) {
                String feature = pageFeatures.nextToken();
                if (!_bean.isFeatureAvailable(feature)) {
                    gridFeatures.setProperty(feature, false);
                }
            }
        }
    }

    private void addNotesInformation(JsonGenerator bgen) {
        if (!isRWBean()) {
            try {
                boolean needSave = false;
                ReportBean reportBean = getReportBean();

                if (getAppContext().getConfigParameter("blankReportId") != null) {
                    // A notes save is needed when the report's ID equals the blank report
                    // configuration parameter or, failing that, when the request type is 2.
                    needSave = getAppContext().getConfigParameter("blankReportId").equals(reportBean.getReportData().getReportID());
                }
                if (!needSave) {
                    needSave = reportBean.getReportData().getRequestType() == 2;
                }
                bgen.setProperty("needSaveBeforeNotes", needSave);
            } catch (WebBeanException e) {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "addNotesInformation", "Error determining report type.", e);
            }
        }
    }
    
    protected String getBeanPath() {
        return getViewBean().getPath();
    }
    
    private void addConvertToDocumentInformation(JsonGenerator bgen) {
        // Without a report bean, none of the save or convert properties are sent.
        if (getReportBean() == null) {
            return;
        }
        
        try {
            boolean isSaveBeforeDocCreate = false;
            boolean isDocRequest = false;
            try
            {
                // Three checks run in order, and each runs only while the earlier ones are false:
                // request type 2, an archived message, and a match with BLANK_SUBSET_REPORT_ID.
                isSaveBeforeDocCreate = (getReportBean().getReportData().getRequestType() == 2);                
                isDocRequest = isSaveBeforeDocCreate;
            }
            catch (WebBeanException e)
            {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "addConvertToDocumentInformation", "Error determining report type.", e);
            }

            if (!isSaveBeforeDocCreate)
            {
                try
                {
                    isSaveBeforeDocCreate = getReportBean().getReportInstance().getMessage().isArchivedMessage();
                }
                catch (Exception e)
                {
                    Log.logger.logp(Level.WARNING, CLASS_NAME, "addConvertToDocumentInformation", "Error determining if the report is archived.", e);
                }
            }
            
            if (!isSaveBeforeDocCreate)
            {
                isSaveBeforeDocCreate = BLANK_SUBSET_REPORT_ID.equals(getReportBean().getObjectID());
            }
            
            // add information to solve the save before convert to document
            // issue
            bgen.setProperty("isSaveBeforeDocCreate", 
                    (isSaveBeforeDocCreate || getReportBean().isViewModeSwitched()) 
                    && ! getReportBean().getSaved());
            
            bgen.setProperty("reportID", getReportBean().getObjectID());
            // reportType falls back to 0 when the report has no report data.
            bgen.setProperty("reportType", getReportBean().getReportData() == null ? 0: getReportBean().getReportData().getType());
            bgen.setProperty("messageID", getReportBean().getMessageID());
            bgen.setProperty("stateID", getReportBean().getStateID());
            final int saveStateID = getReportBean().getReportInstance().getSaveStateID();
            bgen.setProperty("saveStateID", saveStateID);
            bgen.setProperty("needSaveAs", 
                        needSaveAs(getReportBean(), saveStateID));
            bgen.setProperty("saveEnabled", 
                        isSaveEnabled(getReportBean(), isSaveBeforeDocCreate));
            bgen.setProperty("objName",
                    HTMLHelper.encode(getReportBean().getDisplayName()));
            bgen.setProperty("objTypeReport", 3);
            bgen.setProperty("parentFolderID", getReportBean().getParentID());
            WebFolder parentFolder = null;
            FolderBean folderBean = null;
            // The parent folder bean is looked up under the report name plus "_fb".
            // isParentFolderHidden is sent only when that bean and its folder object exist.
            if (getReportBean() != null)
            {
                folderBean = getReportBean().getParentFolderBean(
                        getReportBean().getName()
                                + "_fb");
            }
            if (folderBean != null)
            {
                parentFolder = (WebFolder) folderBean.getFolderObject();
            }
            if (parentFolder != null)
            {
                bgen
                        .setProperty("isParentFolderHidden", parentFolder
                                .isHidden());
            }
        } catch (WebBeanException e) {
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "addConvertToDocumentInformation", "EXCEPTION", e);
        } catch (WebObjectsException e) {
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "addConvertToDocumentInformation", "EXCEPTION", e);
        }
    }

    private boolean needSaveAs(final ReportBean rb, final int saveStateID) 
    {
        // Save As is needed only with a positive save state and either an undo or a reset
        // available. For example, saveStateID 0 always gives false.
        return saveStateID > 0
                    && (rb.getHasUndo() || rb.getHasReset());
    }

    private boolean isSaveEnabled(final ReportBean rb, final boolean isDocRequest) 
        throws WebBeanException, WebObjectsException 
    {
        
        // Drilling counts only while the state ID is 0, and prompting only while the report is
        // unsaved.
        boolean isDrilled = rb.getStateID() == 0 && rb.isDrilled();
        boolean isViewModeSwitched = rb.isViewModeSwitched();
        boolean isPrompted = rb.isPrompted() && !rb.getSaved();
        boolean isDocRequestNotSaved = isDocRequest && !rb.getSaved();
        final WebReportMessage sourceRptMsg = getReportBean().getReportInstance().getMessage();
        // Compares the instance's save state with the server state recorded on the source report
        // message.
        final boolean isSavestateMismatchServer = rb.getReportInstance().getSaveStateID() != sourceRptMsg.getServerStateID();
        
        // look into the event object for save for safety
        List eventObjects = getEvents(getAppContext().getRequestKeys());
        boolean isSaveOrSaveAs = false;
        if (eventObjects.size() > 0)
        {
            // Either of the two event IDs appearing in the request's events sets isSaveOrSaveAs.
            isSaveOrSaveAs = eventObjects.contains(Integer.valueOf(4083)) ||
                        eventObjects.contains(Integer.valueOf(4082));
        }
        
        // Saving is disabled only when the state ID equals the save state ID and every other flag
        // is false. Any single flag, such as a view mode switch, enables it.
        if (rb.getStateID() == rb.getReportInstance().getSaveStateID()
                    && !isDrilled && !isViewModeSwitched 
                    && !isPrompted && !isDocRequestNotSaved
                    && (!isSavestateMismatchServer)
                    && !isSaveOrSaveAs)
            return false;
        
        return true;
    }

    /**
     * addGridBoneInformation uses this to decide whether a grid view mode adds isGrid.
     */
    protected abstract boolean isGridTransform();

    /**
     * addGraphBoneInformation uses this to decide whether a graph view mode adds isGraph when
     * quick switch is enabled.
     */
    protected abstract boolean isGraphTransform();

    /**
     * Adds the visualization related properties to the grid bone.
     */
    private void setBoneVisualizationProperties(JsonGenerator bgen)
    {
        // Visualization properties are sent only when visualizations are supported and a page
        // manager exists. The three caught exceptions are ignored, and properties written before
        // the failure stay in the bone.
        if (isFeatureAvailable("visualizations-supported") && getAppContext().getPageManager() != null)
        {
            try
            {
                WebVisualizationSettings visSettings = getViewBean().getViewInstance().getVisualizationSettings();
                bgen.setProperty("isVisualization", getViewBean().isFeatureAvailable("is-visualization-mode"));
                // The view mode is sent as a string when the object is in visualization mode, and
                // "0" otherwise.
                bgen.setProperty("visualizationMode",
                        Visualization.isObjectInVisualizationMode(getViewBean().getVisualizationViewMode())
                        ? String.valueOf(getViewBean().getVisualizationViewMode()) : "0");
                if (visSettings != null)
                {
                    bgen.setProperty("selectedVisualization",
                            getSelectedVisualization(visSettings.getSelectedVisualization()));
                    bgen.setProperty("visualizationsEnabled", visSettings.isEnabled());
                    bgen.setProperty("filterVisPulldown", "1".equals(getPreferenceValue("filterVisPulldown")));
                    // Stored visualization names are mapped through getVisualizationsList before
                    // the lookup, so ESRI map entries resolve to the Google map style.
                    VisualizationList visList = getAppContext().getPageManager().getVisualizations()
                            .getVisualizationListFromNames(getVisualizationsList(visSettings.getVisualizationsList()));

                    // build the JSON array of the valid visualizations
                    StringBuilder visListJson = new StringBuilder("[");
                    for (int i = 0; i < visList.size(); i++)
                    {
                        Visualization vis = visList.getVisualization(i);
                        // Validity is checked with context 2 for documents and 1 for reports,
                        // against the active session and the current bean.
                        if (vis.isValid(-1, _isRW ? 2 : 1,
                                getAppContext().getAppSessionManager().getActiveSession(), _bean))
                        {
                            JsonGenerator visRenderer = new JsonGenerator();
                            visRenderer.setProperty("name", vis.getStyleName());
                            String description = vis.getDescriptor();
                            // A descriptor ID, when present, replaces the visualization's literal
                            // description with the localized descriptor.
                            if (StringUtils.isNotEmpty(vis.getDescriptorId()))
                            {
                                description = getDescriptor(vis.getDescriptorId());
                            }
                            visRenderer.setProperty("desc", description);
                            visRenderer.setProperty("vm", vis.getViewMode());
                            visRenderer.serializeInto(visListJson);
                            if (i < visList.size() - 1)
                            {
                                visListJson.append(",");
                            }
                        }
                    }
                    visListJson.append("]");
                    // The JSON array text is built by hand and set as a JavaScript object, so it
                    // reaches the client as an array, not as a quoted string.
                    bgen.setJSObjectProperty("visualizationList", visListJson.toString());
                    if (!isRWBean())
                    {
                        // The list of all visualizations is added for reports only.
                        bgen.setJSObjectProperty("allVisList",
                                getAppContext().getPageManager().getVisualizations()
                                .getAllVisualizationsJson(getAppContext().getMessages()));
                    }
                    bgen.setProperty("iPadVis",
                            getSelectedIPadVisualization(visSettings.getSelectedIPadVisualization()));
                    bgen.setProperty("iPhoneVis",
                            getSelectedIPhoneVisualization(visSettings.getSelectedIPhoneVisualization()));
                    bgen.setProperty("aVis",
                            getSelectedAndroidVisualization(visSettings.getSelectedAndroidVisualization()));
                    // The Android tablet visualization goes through the same name mapping as the
                    // Android phone visualization.
                    bgen.setProperty("atVis",
                            getSelectedAndroidVisualization(visSettings.getSelectedAndroidTabletVisualization()));
                }
            }
            catch (IllegalArgumentException e)
            {
                // ignore
            }
            catch (WebBeanException e)
            {
                // ignore
            }
            catch (WebObjectsException e)
            {
                // ignore
            }
        }
    }

    /**
     * Replaces the ESRI map style by the Google map style.
     */
    private String getSelectedVisualization(String visName)
    {
        // Only the exact name "ESRIMapVisualizationStyle" is replaced. Any other name, including
        // null, is returned unchanged.
        return "ESRIMapVisualizationStyle".equals(visName) ? "GoogleMapVisualizationStyle" : visName;
    }

    /**
     * Replaces the ESRI map style by the Google map style in the list.
     */
    private String[] getVisualizationsList(String[] visNames)
    {
        // Returns null for null input. Otherwise it builds a new array of the same length with the
        // same substitution as getSelectedVisualization applied to each entry.
        if (visNames == null)
        {
            return null;
        }
        String[] result = new String[visNames.length];
        for (int i = 0; i < visNames.length; i++)
        {
            if ("ESRIMapVisualizationStyle".equals(visNames[i]))
            {
                result[i] = "GoogleMapVisualizationStyle";
            }
            else
            {
                result[i] = visNames[i];
            }
        }
        return result;
    }

    private String getSelectedIPadVisualization(String visName)
    {
        return "ViEsriMapAdapter".equals(visName) ? "IPadMapStyle" : visName;
    }

    private String getSelectedIPhoneVisualization(String visName)
    {
        return "ViEsriMapAdapter".equals(visName) ? "IPhoneMapStyle" : visName;
    }

    private String getSelectedAndroidVisualization(String visName)
    {
        return "AndroidESRIMapStyle".equals(visName) ? "AndroidMapStyle" : visName;
    }

    /**
     * Returns the widget id of the current visualization, or an empty string
     * if there is no valid one.
     */
    private String getCurrentWidgetId()
    {
        try
        {
            WebVisualizationSettings visSettings = getViewBean().getViewInstance().getVisualizationSettings();
            String visName = null;
            // The desktop visualization counts only when visualizations are enabled. After it, the
            // iPad, iPhone, Android and Android tablet selections are tried in that order, and the
            // first non-empty name wins.
            if (visSettings.isEnabled())
            {
                visName = visSettings.getSelectedVisualization();
            }
            if (StringUtils.isEmpty(visName))
            {
                visName = visSettings.getSelectedIPadVisualization();
            }
            if (StringUtils.isEmpty(visName))
            {
                visName = visSettings.getSelectedIPhoneVisualization();
            }
            if (StringUtils.isEmpty(visName))
            {
                visName = visSettings.getSelectedAndroidVisualization();
            }
            if (StringUtils.isEmpty(visName))
            {
                visName = visSettings.getSelectedAndroidTabletVisualization();
            }
            if (!StringUtils.isNotEmpty(visName))
            {
                return "";
            }
            VisualizationList allVisualizations = getAppContext().getPageManager().getVisualizations()
                    .getAllVisualizations();
            if (allVisualizations == null)
            {
                return "";
            }
            // The name is mapped through getSelectedVisualization first, so a stored ESRI map name
            // looks up the Google map entry.
            Visualization vis = allVisualizations.getVisualization(getSelectedVisualization(visName));
            if (vis == null)
            {
                return "";
            }
            // Visualizations for view modes 70 and 72 are validated with -1 contexts. All others
            // use context 1 when a report bean exists and 2 otherwise, and an invalid one yields
            // "".
            if ((vis.getViewMode() == 70 || vis.getViewMode() == 72)
                    && vis.isValid(-1, -1, getAppContext().getAppSessionManager().getActiveSession()))
            {
                return vis.getId();
            }
            if (!vis.isValid(-1, getReportBean() != null ? 1 : 2,
                    getAppContext().getAppSessionManager().getActiveSession()))
            {
                return "";
            }
            return vis.getId();
        }
        catch (WebObjectsException e)
        {
            // Either checked exception makes the widget ID empty, which keeps the editable-mode
            // check in setBoneProperties false.
            return "";
        }
        catch (WebBeanException e)
        {
            return "";
        }
    }

    /**
     * Indicates whether the grid unit information of the axes should be
     * rendered: when the column or row headers are hidden or in graph view,
     * and not in design mode unless in a document.
     */
    protected boolean shouldRenderGridInfo()
    {
        String rowsHidden = ViewBeanTransformHelper.ReadReportSettings(getViewBean(), "Template Formatting", "ShowColumnHeaders");
        String colsHidden = ViewBeanTransformHelper.ReadReportSettings(getViewBean(), "Template Formatting", "ShowRowHeaders");

        // Outside design mode, hidden headers or view mode 2 are enough. In design mode, this
        // holds only for documents; for example, a report in design mode with hidden headers
        // returns false.
        return ("0".equals(rowsHidden) ||
                    "0".equals(colsHidden) ||
                    getViewBean().getViewMode() == 2)
                && (!isDesignMode() || isRWBean());
    }

    private JsonGenerator jsAxis(int ID) {
        JsonGenerator bgen = new JsonGenerator();
        
        int unitCount = 0;
        try {
            WebTemplate template = this.getWebTemplate();
            if (template != null) {
                WebAxis axis = template.getAxis(ID);
                // Each attribute with more than one form expands to one entry per form. All other
                // units add one entry each, under consecutive keys "0", "1" and so on. For
                // example, an attribute with 3 forms followed by a metrics unit gives keys 0 to 3
                // and length 4.
                final int length = axis.size();
                WebAttributeForms forms;
                int formSize;
                WebTemplateUnit current = null;
                for (int i = 0; i < length; i++) {
                    current = axis.get(i);
                    if (current.getUnitType() == 1) {
                        WebTemplateAttribute att;
                        att = (WebTemplateAttribute) current.getTarget();
                        forms = att.getForms();
                        formSize = forms.size();
                        if (formSize > 1) {
                            for (int j = 0; j < formSize; j++) { 
                                bgen.setProperty(String.valueOf(unitCount++), this.jsTemplateUnit(ID, current, j));
                            }
                        } else {
                            bgen.setProperty(String.valueOf(unitCount++), this.jsTemplateUnit(ID, current));
                        }
                    } else {
                        bgen.setProperty(String.valueOf(unitCount++), this.jsTemplateUnit(ID, current));
                    }
                }
            }
            // length is written even without a template, as 0. An exception part way through
            // leaves the entries already added, without length.
            bgen.setProperty("length", unitCount);
        } catch (WebBeanException e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "jsAxis", "EXCEPTION", e);
        } catch (WebObjectsException e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "jsAxis", "EXCEPTION", e);
        }
        return bgen;
    }

    private JsonGenerator jsHiddenUnitInfo() {        
        JsonGenerator bgen  =null;
        try {
            WebTemplate template = this.getWebTemplate();
            if (template != null) {
                WebAxis colAxis = template.getAxis(2);
                // Uses the last unit of the column axis. The caller has already checked that the
                // axis is non-empty.
                WebTemplateUnit current = colAxis.get(colAxis.size() - 1);
                if (current.getUnitType() == 1) {
                    WebTemplateAttribute att;
                    att = (WebTemplateAttribute) current.getTarget();
                    WebAttributeForms forms = att.getForms();
                    int formSize = forms.size();
                    if (formSize > 1) {
                        // For an attribute with several forms, the last form is described, with
                        // subDepth equal to the form count.
                        bgen = this.jsTemplateUnit(2, current, forms.size() - 1);
                    } else {
                        bgen = this.jsTemplateUnit(2, current);
                    }
                } else {
                    bgen = this.jsTemplateUnit(2, current);
                }
            }
        } catch (WebBeanException e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "jsHiddenUnitInfo", "EXCEPTION", e);
        } catch (WebObjectsException e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "jsHiddenUnitInfo", "EXCEPTION", e);
        }
        // Returns null when there is no template or a lookup fails. The caller then leaves
        // hiddenUnitInfo out.
        return bgen;
    }

    private JsonGenerator jsMetricsAxis() {
        JsonGenerator bgen = new JsonGenerator();

        try {
            WebTemplate template = this.getWebTemplate();
            if (template != null) {
                WebTemplateMetrics tMetrics = template.getTemplateMetrics();
                WebTemplateMetric currentMetric = null;

                // Metrics are keyed by their index in the template. length is written only when a
                // template exists.
                for (int i = 0; i < tMetrics.size(); i++) {
                    currentMetric = tMetrics.get(i);
                    bgen.setProperty(String.valueOf(i), this.jsMetricUnit(currentMetric));
                }
                bgen.setProperty("length", tMetrics.size());
            }
        } catch (WebBeanException e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "jsMetricsAxis", "EXCEPTION", e);
        } catch (WebObjectsException e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "jsMetricsAxis", "EXCEPTION", e);
        }
        return bgen;
    }

    /**
     * Generates the JSON object for the template unit and fills the axis
     * information out of the template unit object.
     * 
     * @param axis
     *            axis of the current unit.
     * @return the generated JSObject
     */
    private JsonGenerator jsTemplateUnit(int axis, WebTemplateUnit unit)
    {
        // Starts from the defaults in jsGridUnitInfo and overrides them. The axis number passes
        // through mapAxis, so values other than 1, 2 and 3 become -1.
        JsonGenerator bgen = this.jsGridUnitInfo();

        bgen.setProperty("axis", this.mapAxis(axis));
        bgen.setProperty("depth", unit.getPosition());
        bgen.setProperty("subtype", "ATT");

        // A type 3 unit gets the localized alias from descriptor 1158 and is flagged as the
        // metrics unit. No object ID, type or description is sent for it.
        if (unit.getUnitType() == 3)
        {
            bgen.setProperty("alias", this.getDescriptor(1158));
            bgen.setProperty("isMetricTemplateUnit", true);
        }
        else
        {
            bgen.setProperty("alias", unit.getAlias());
            bgen.setProperty("description", XMLUtils.encodeXMLAttribute(ViewBeanTransformHelper.getObjectDescription(unit)));
            bgen.setProperty("dssId", ViewBeanTransformHelper.getObjectID(unit));
            bgen.setProperty("dssType", ViewBeanTransformHelper.getObjectType(unit));
            bgen.setProperty("isLocked", unit.isLocked());
            // For attributes, the first form's name, ID and a context-menu form list are added.
            // The list uses the working set, which may be null.
            if (unit.getUnitType() == 1)
            {
                WebTemplateAttribute att = (WebTemplateAttribute) unit.getTarget();
                WebAttributeForms forms = att.getForms();
                if (forms != null && forms.size() > 0)
                {
                    bgen.setProperty("attFormName", forms.get(0).getUseName());
                    bgen.setProperty("attFormId", forms.get(0).getID());
                    bgen.setProperty("attFormList", ViewBeanTransformHelper.generateAttributeFormListForContextMenus(this.getWorkingSet(), att, isRWBean()));
                }
            }
        }
        return bgen;
    }

    /**
     * Generates the JSON object for sub position object in the template unit
     * object.
     * 
     * @param axis
     *            axis of the current unit.
     * @param subPosition
     *            sub position of the current unit.
     * @return the generated JSObject
     */
    private JsonGenerator jsTemplateUnit(int axis, WebTemplateUnit unit, int subPosition)
    {
        // Builds on the single-unit form and then replaces its fields with those of the chosen
        // form. subDepth is one-based, so subPosition 0 gives subDepth 1.
        JsonGenerator bgen = jsTemplateUnit(axis, unit);
        bgen.setProperty("subDepth", subPosition + 1);
        // unit is atribute, modify the properties according to
        // the subposition
        if (unit.getUnitType() == 1)
        {
            WebTemplateAttribute att = (WebTemplateAttribute) unit.getTarget();
            WebAttributeForms forms = att.getForms();
            WebAttributeForm af = forms.get(subPosition);
            bgen.setProperty("dssId", af.getID());
            // Form entries carry type 21 and keep the parent attribute's ID and alias, so the
            // client can tie each form back to its attribute.
            bgen.setProperty("dssType", 21);
            bgen.setProperty("parentDssId", ViewBeanTransformHelper.getObjectID(unit));
            bgen.setProperty("parentAlias", unit.getAlias());
            bgen.setProperty("alias", af.getUseName());
            bgen.setProperty("description", XMLUtils.encodeXMLAttribute(af.getDescription()));
            bgen.setProperty("attFormName", af.getUseName());
            bgen.setProperty("attFormId", af.getID());
            bgen.setProperty("subtype", "ATTFORM");
            // The first form is always visible. Later forms show only when showSubtitle() is true
            // and outline mode is off; for example, form 2 with parameter "0" is hidden.
            bgen.setProperty("isVisible", subPosition == 0 || (this.showSubtitle() && 
                    !this.isFeatureAvailable("check-outline-mode")));
            bgen.setProperty("isLocked", unit.isLocked());
        }
        return bgen;
    }

    /**
     * Generates the JSON object for the template metric unit and fills the axis
     * information out of the template metric unit object.
     * 
     * @param metric the template metric
     * @return the generated JSON object
     */
    private JsonGenerator jsMetricUnit(WebTemplateMetric metric)
    {
        // Metric entries use axis -1, which mapAxis never produces, so they stay apart from the
        // row, column and page-by units.
        JsonGenerator bgen = this.jsGridUnitInfo();

        bgen.setProperty("axis", -1);
        bgen.setProperty("depth", metric.getPosition());
        bgen.setProperty("alias", metric.getAlias());
        bgen.setProperty("description", XMLUtils.encodeXMLAttribute(metric.getMetric().getDescription()));
        bgen.setProperty("dssType", metric.getMetric().getType());
        bgen.setProperty("dssId", metric.getMetric().getID());
        bgen.setProperty("subtype", "MV");
        bgen.setProperty("isLocked", metric.isLocked());

        return bgen;
    }

    /**
     * creates the default values for grid unit props
     */
    private JsonGenerator jsGridUnitInfo()
    {
        JsonGenerator bgen = new JsonGenerator();

        // Every grid unit starts with these keys, so the client receives the same property set
        // whatever unit type overrides them.
        bgen.setProperty("axis", -9);
        bgen.setProperty("depth", 1);
        bgen.setProperty("subDepth", 1);
        bgen.setProperty("alias", "");
        bgen.setProperty("description", "");
        bgen.setProperty("subtype", "ATT");

        bgen.setProperty("isMetricTemplateUnit", false);

        bgen.setProperty("dssSetId", this.datasetID.getValue().toString());
        bgen.setProperty("dssId", "");
        bgen.setProperty("dssType", "");
        // attForms and src are set as JavaScript null literals, not as the string "null".
        bgen.setJSObjectProperty("attForms", "null");
        bgen.setProperty("parentDssId", "");
        bgen.setProperty("parentAlias", "");

        bgen.setProperty("attFormName", "");
        bgen.setProperty("attFormId", "");
        bgen.setProperty("attFormList", "");
        bgen.setJSObjectProperty("src", "null");
        bgen.setProperty("isVisible", true);
        bgen.setProperty("isLocked", false);

        return bgen;
    }

    /**
     * maps the axis ids from report to template
     */
    private int mapAxis(final int typeId)
    {
        int axisId = -1;

        // Axis IDs 1, 2 and 3 pass through unchanged, and any other value maps to -1.
        switch (typeId)
        {
            case 1:
                axisId = 1;
                break;
            case 2:
                axisId = 2;
                break;
            case 3:
                axisId = 3;
                break;
            default:
                axisId = -1;
        }

        return axisId;
    }

    //
    // Following methods are kept for backwards compatibility.
    //

    /**
     * Renders the center content, surrounded by the optional top, left, right
     * and bottom areas.
     */
    @Deprecated
    public void renderContent(MarkupOutput output, ReportBean bean) {        
        // The column span starts at 1 for the center and grows by one for each side area. For
        // example, both side areas give a span of 3 for the top and bottom rows.
        int colspan = 1;
        if (this.hasLeft()) {
            colspan++;
        }
        if (this.hasRight()) {
            colspan++;
        }
        boolean hasLayout = false;

        // The wrapping table is created only when at least one side area is enabled. Otherwise,
        // only the center content is rendered.
        if (this.hasTop() || this.hasBottom() || this.hasLeft()
                || this.hasRight()) {
            hasLayout = true;
        }

        // if some information is supposed to be show on the top of the grid,
        // left side of the grid, right side of grid, and/or bottom of the grid,
        // generate a table to place these areas around the grid.
        if (hasLayout) {
            HTMLHelper.generateTABLE(output, 0, "100%", "0", "0", "0", "", "");
        }

        if (hasTop()) {
            output.append("<TR>\n");
            output.append("<TD CLASS=\"");
            output.append(this._cssTop);
            output.append("\" COLSPAN=\"");
            output.append(String.valueOf(colspan));
            output.append("\">\n");
            this.renderTop(output, bean);
            output.append("</TD>\n");
            output.append("</TR>\n");
            output.append("<TR>");
        }
        if (hasLayout) {
            output.append("<TR>");
        }
        if (this.hasLeft()) {
            output.append("<TD CLASS=\"");
            output.append(this._cssLeft);
            output.append("\" WIDTH=1% ALIGN=LEFT VALIGN=TOP>\n");
            this.renderLeft(output, bean);
            output.append("</TD>");
        }

        if (hasLayout) {
            output.append("<TD CLASS=\"");
            output.append(this._cssCenter);
            output.append("\" ALIGN=LEFT");
            output.append(" WIDTH=98%");
            output.append(">\n");
        }

        if (this.hasCenter()) {
            this.renderCenter(output, bean);
        }
        if (hasLayout) {
            output.append("</TD>\n");
        }

        if (this.hasRight()) {
            output.append("<TD CLASS=\"");
            output.append(this._cssRight);
            output.append("\" WIDTH=1% ALIGN=MIDDLE VALIGN=TOP>\n");
            this.renderRight(output, bean);
            output.append("</TD>");
        }

        if (hasLayout) {
            output.append("</TR>\n");
        }

        if (this.hasBottom()) {
            output.append("<TR>\n");
            output.append("<TD CLASS=\"");
            output.append(this._cssBottom);
            output.append("\" COLSPAN=");
            output.append(String.valueOf(colspan));
            output.append(">\n");
            this.renderBottom(output, bean);
            output.append("</TD>\n");
            output.append("</TR>\n");
        }

        if (hasLayout) {
            output.append("</TABLE>\n");
        }
    }

    /**
     * Draws a block of information on the top.
     */
    @Deprecated
    public void renderTop(MarkupOutput output, ReportBean bean) {
        // The top area renders the row incremental fetch, just as renderBottom does.
        this.renderIncreFetchOnRow(output, bean);
    }

    /**
     * Draws a block of information on the bottom.
     */
    @Deprecated
    public void renderBottom(MarkupOutput output, ReportBean bean) {
        this.renderRowsIncrementalFetch(output);
    }

    /**
     * Draws a block of information on the left.
     */
    @Deprecated
    public void renderLeft(MarkupOutput output, ReportBean bean) {
        // The left area renders the fetch for the previous columns, and the right area renders the
        // fetch for the next columns.
        renderIncreFetchOnColumnLeftPart(output, bean);
    }

    /**
     * Draws a block of information on the right.
     */
    @Deprecated
    public void renderRight(MarkupOutput output, ReportBean bean) {
        renderIncreFetchOnColumnRightPart(output, bean);
    }

    /*
     * Some methods to toggle the rendering of the different area's of the
     * transform.
     */
    @Deprecated
    public boolean hasLeft() {
        // hasLeft and hasRight read the same parameter, so the two column areas are always drawn
        // together or not at all.
        return isTrue(this.showIncreFetchForColumn);
    }

    @Deprecated
    public boolean hasRight() {
        return isTrue(this.showIncreFetchForColumn);
    }

    @Deprecated
    public boolean hasTop() {
        return isTrue(this.showIncreFetchForRowOnTop);
    }

    @Deprecated
    public boolean hasBottom() {
        return isTrue(this.showIncreFetchForRowOnBottom);
    }

    /*
     * The content of the default center area is the grid.
     */
    @Deprecated
    public abstract boolean hasCenter();

    /**
     * Return if whether being called from printing or exporting the document.
     * 
     * @return <code>true</code> If being called from printing or exporting the
     *         document; <code>false</code> otherwise;
     */
    @Deprecated
    protected boolean isCalledFromPrinting() {
        
        // The base implementation always returns false.
        return false;
    }

    /**
     * Renders the incremental fetch for the previous columns, on the left side
     * of the grid.
     * 
     * @param output The output markup object
     */
    @Deprecated
    public void renderIncreFetchOnColumnLeftPart(MarkupOutput output,
            ReportBean rb) {
        // The report bean argument is not passed on, so the column fetch renderers work from the
        // transform's own state.
        renderColumnsIncrementalFetchPrevious(output);
    }

    /**
     * Renders the incremental fetch for the next columns, on the right side
     * of the grid.
     * 
     * @param output The output markup object
     */
    @Deprecated
    public void renderIncreFetchOnColumnRightPart(MarkupOutput output,
            ReportBean rb) {
        this.renderColumnsIncrementalFetchNext(output);
    }

    /**
     * Renders the incremental fetch for rows.
     * 
     * @param output The output markup object
     */
    @Deprecated
    public void renderIncreFetchOnRow(MarkupOutput output, ReportBean rb) {
        this.renderRowsIncrementalFetch(output);
    }

    /**
     * Renders the incremental fetch component for rows.
     * 
     * @param output
     *            The output markup object
     */
    public void renderRowsIncrementalFetch(MarkupOutput output) {
        // No incremental fetch without a report bean or in design mode.
        if (getReportBean() == null) {
            return;
        }

        if (isDesignMode()) {
            return;
        }

        // A new GUI component is created for each render and bound to the report bean. It is
        // styled with the incrementalFetchStyleForRow parameter before it renders itself.
        GuiComponent report_row_incre_fetch = GuiElementFactory.getInstance().newGuiComponent();
        report_row_incre_fetch.setName("report_row_incre_fetch");
        report_row_incre_fetch.setWebComponent(getReportBean());
        report_row_incre_fetch.setStyle((String) this.incrementalFetchStyleForRow.getValue());
        report_row_incre_fetch.renderElement(output);
    }

    @Override
    public boolean supports(Transformable source)
    {
        boolean result = false;

        // A ViewBean or a ReportBean instance is accepted, and any other source is rejected.
        if (source instanceof ViewBean)
            result = true;
        else if (source instanceof ReportBean)
            result = true;

        return result;
    }

    public boolean supports(Class classDesc)
    {
        boolean result = false;

        // Checks with isAssignableFrom, so subclasses of either bean type are accepted as well.
        if (ViewBean.class.isAssignableFrom(classDesc))
            result = true;
        else if (ReportBean.class.isAssignableFrom(classDesc))
            result = true;

        return result;
    }

    public boolean isGridEmpty()
    {
        // The grid counts as empty by default, so any checked exception while reading grid data
        // reports an empty grid.
        boolean bIsGridEmpty = true;

        try
        {
            bIsGridEmpty = GridTransformHelper.isGridEmpty(getGridData());
        }
        catch (WebObjectsException e)
        {
            // ignore
        }
        catch (WebBeanException e)
        {
            // ignore
        }

        return bIsGridEmpty;
    }

    /**
     * Returns the axis holding the metrics: columns (2), rows (1) or page-by
     * (3). Returns -1 if the template has no metrics and -2 if there is no
     * template or no axis contains the metrics.
     */
    protected int getMetricAxisName()
    {
        WebTemplate webTemplate = null;
        int metricAxisName = -2;
        try
        {
            // getMetricAxisName reads the template directly from the view instance, not through
            // getWebTemplate, so a missing view instance is not guarded here.
            webTemplate = this.getViewBean().getViewInstance().getTemplate();

        }
        catch (WebObjectsException e)
        {
            // log the exception
            Log.logger.logp(Level.WARNING, CLASS_NAME,
                    "getMetricAxisName", "EXCEPTION", e);
        }
        catch (WebBeanException e)
        {
            // log the exception
            Log.logger.logp(Level.WARNING, CLASS_NAME,
                    "getMetricAxisName", "EXCEPTION", e);
        }

        // The axes are checked in the order columns, rows, page-by, and the first axis with
        // metrics wins. -2 remains when there is no template.
        if (webTemplate != null) {
            if (!webTemplate.hasMetrics()) {
                metricAxisName = -1;
            } else if (webTemplate.getAxis(2)
                    .containsMetrics()) {
                metricAxisName = 2;
            } else if (webTemplate.getAxis(1)
                    .containsMetrics()) {
                metricAxisName = 1;
            } else if (webTemplate.getAxis(3)
                    .containsMetrics()) {
                metricAxisName = 3;
            } else {
                metricAxisName = -2;
            }
        }

        return metricAxisName;
    }

    /**
     * returns the display mode value for the WebDrillPath
     * 
     * @return display modes defined in WebDrillPath
     */
    public int getDisplayMode(WebDrillPath dp)
    {
        // A drill path's own display mode wins unless it is -1. Otherwise, the context's view bean
        // view mode is mapped, and -1 is returned when no view bean is available.
        if (dp != null && dp.getDisplayMode() != -1)
            return dp.getDisplayMode();
        else if (this.getContext() != null && this.getContext().getWebComponent() instanceof ViewBean)
            return ViewDisplayModeHelper.view2DisplayMode(((ViewBean) this.getContext()
                    .getWebComponent()).getViewMode());

        return -1;
    }

    public String getID()
    {
        // An empty id parameter falls back to the parent's ID. Any other value is used as the
        // transform ID.
        if (this.getStringValue(this.id).equals(""))
            return super.getID();
        else
            return this.getStringValue(this.id);
    }

    @Deprecated
    protected void createBlockEditorProperties()
    {
        // Sends the editor properties to the client-side helper's bone properties generator.
        createBlockEditorProperties(getClientSideHelper().getBonePropertiesGenerator());
    }

    /**
     * create block editor property for rw.
     * */
    protected void createBlockEditorProperties(JsonGenerator bpgen)
    {
        JsonGenerator propGen = new JsonGenerator();

        try
        {
            // The view bean's parent must be an RWBean. Otherwise the cast throws
            // ClassCastException, which the catch clauses below do not handle.
            RWBean parentOfViewBean = (RWBean) this.getViewBean().getParent();
            // Settings are read from the document's definition bean with the same name, not from
            // the current view bean. The exception is the drilling fallback below.
            ViewBean definitionOfViewBean = (ViewBean) parentOfViewBean.getDefinitionWebBean(getViewBean().getName());

            // get the show row header
            propGen.setProperty("RHS", ViewBeanTransformHelper.ReadReportSettings(definitionOfViewBean, "Template Formatting", "ShowRowHeaders"));

            // get the merge cells
            propGen.setProperty("RHM", ViewBeanTransformHelper.ReadReportSettings(definitionOfViewBean, "Template Formatting", "MergeCells"));

            // get the lock row headers
            propGen.setProperty("RHL", ViewBeanTransformHelper.ReadReportSettings(definitionOfViewBean, "Template Formatting", "LockRowHeaders"));

            // get the show column header
            propGen.setProperty("CHS", ViewBeanTransformHelper.ReadReportSettings(definitionOfViewBean, "Template Formatting", "ShowColumnHeaders"));

            // get the MergeColumnCells
            propGen.setProperty("CHM", ViewBeanTransformHelper.ReadReportSettings(definitionOfViewBean, "Template Formatting", "MergeColumnCells"));

            // get the lock column headers
            propGen.setProperty("CHL", ViewBeanTransformHelper.ReadReportSettings(definitionOfViewBean, "Template Formatting", "LockColumnHeaders"));

            // outline mode
            String showOutline = ViewBeanTransformHelper.ReadReportSettings(definitionOfViewBean, "Template Formatting", "Indented");
            // Any Indented value other than "0", compared without regard to case, is sent as
            // outline mode "-1".
            if (showOutline.equalsIgnoreCase("0"))
            {
                // Not shown as outline mode
                propGen.setProperty("Outline", "0");
            }
            else
            {
                // shown as outline mode
                propGen.setProperty("Outline", "-1");
            }

            // banding
            WebTemplate webTemplate = definitionOfViewBean.getViewInstance().getTemplate();
            // Banding is sent as "-1" when shown and as an empty string otherwise, not as "0".
            propGen.setProperty("Banding", webTemplate.isShowBanding() ? "-1" : "");

            // thresholds
            WebTemplateMetrics tmetrics = webTemplate.getTemplateMetrics();
            // Enable threshold only if the metric thresholds can be toggled.
            boolean enable = tmetrics.canToggleThresholds();
            // Thresholds can be enabled only when metric thresholds can be toggled, and they show
            // only when they also exist.
            propGen.setProperty("enableThresholds", enable ? "-1" : "0");
            // Show threshold only if can toggle and have metric thresholds.
            propGen.setProperty("ShowThresholds",
                    tmetrics.hasThresholds() && tmetrics.canToggleThresholds() ? "-1"
                            : "0");

            // attribute forms
            // Longnames
            boolean showSubtitle = getPreferenceValue("showSubtitle").equals("3");
            // Attribute forms can be edited only when the showSubtitle preference is "3". The
            // LongNames setting is sent beside it.
            propGen.setProperty("enableAttForms", showSubtitle ? "-1" : "0");
            propGen.setProperty("AttForms", ViewBeanTransformHelper.ReadReportSettings(definitionOfViewBean, "Template Formatting", "LongNames"));

            // column parent headers overlap
            propGen.setProperty("TitleOverlap", getViewBean().isFeatureAvailable("check-grid-titles-overlap") ? "-1" : "0");

            // Drilling Options
            String drillOption = "";
            // For documents, the document's own drilling setting is used unless it is "-1". In
            // that case, the report drilling setting of the current view bean applies.
            if (this.isRWBean() == true)
            {
                // get the drilling value from the rw definition
                drillOption = ViewBeanTransformHelper.ReadReportSettings(definitionOfViewBean, "GeneralTemplateProperties", "DrillingEnableRWDDrilling");
                // If it is different from the report version. use it. We only
                // care if it isn't inherit
                if ("-1".equals(drillOption))
                {
                    // Get the copy attached to the view bean itself too (All
                    // changes are made to that copy)
                    drillOption = ViewBeanTransformHelper.ReadReportSettings(_vb, "GeneralTemplateProperties", "DrillingEnableReportDrilling");
                }
            }
            else
            {
                drillOption = ViewBeanTransformHelper.ReadReportSettings(definitionOfViewBean, "GeneralTemplateProperties", "DrillingEnableReportDrilling");
            }

            // Send on the default design mode drill path's only if the grid is
            // drillable.
            if ("0".equals(drillOption) && !this.isGridLinked())
            {
                // grid is not linked. Set it to no drilling
                propGen.setProperty("DrillOptions", "0");
            }
            else
            {
                // Get the real drill options
                propGen.setProperty("DrillOptions", ViewBeanTransformHelper.ReadReportSettings(definitionOfViewBean, "GeneralTemplateProperties", "DrillingOptions"));
            }

            // VLDB join settings (for outer join types)
            if (!ViewBeanTransformHelper.checkReportSettingsDefault(definitionOfViewBean, PROPERTY_VLDB_SELECT, "Outer Join To Lookup Table"))
            {
                // The outer join type is sent only when the setting is not at its default.
                propGen.setProperty("outerJoinType", ViewBeanTransformHelper.ReadReportSettings(definitionOfViewBean, PROPERTY_VLDB_SELECT, "Outer Join To Lookup Table"));
            }
            
            // The Boolean returned for the Cartesian-join feature decides both the enable flag and
            // whether a disabled-state tooltip is sent.
            Boolean isRDBMS = isFeatureAvailable("support-cartesian-join");

            //cartesian join settings
            propGen.setProperty("enableCartesianJoin", isRDBMS.booleanValue());
            propGen.setProperty("cartesianJoinTooltip", isRDBMS.booleanValue() ? "" : ViewBeanTransformHelper.getCartesianJoinDisabledTooltip(definitionOfViewBean));
            String cartesianJoin = "";
            // "0" is sent when Cartesian joins are unsupported or the setting is at its default.
            // Otherwise, the stored value is sent.
            if (!isRDBMS.booleanValue() || ViewBeanTransformHelper.checkReportSettingsDefault(definitionOfViewBean, PROPERTY_VLDB_SELECT, PROPERTY_CARTESIAN_JOIN)) {
                cartesianJoin = "0";
            } else {
                cartesianJoin = ViewBeanTransformHelper.ReadReportSettings(definitionOfViewBean, PROPERTY_VLDB_SELECT, PROPERTY_CARTESIAN_JOIN);
            }
            propGen.setProperty("cartesianJoin", cartesianJoin);
            
            // template metrics properties
            JsonGenerator templateMetricsRenderer = new JsonGenerator();

            // Each template metric gets a properties object keyed by its metric ID.
            for (int i = 0; i < tmetrics.size(); i++)
            {
                WebTemplateMetric metric = tmetrics.get(i);
                createTemplateMetricProperties(templateMetricsRenderer, metric, null);
            }
            propGen.setProperty("tmsProps", templateMetricsRenderer);

            // disabled metrics properties
            JsonGenerator disabledMetricsRenderer = new JsonGenerator();

            // Disabled metrics go into a separate object keyed by metric ID, and each entry also
            // carries the alias.
            Iterator metricIterator = webTemplate.getDisabledMetrics();
            while (metricIterator.hasNext())
            {
                WebTemplateMetric disabledMetric = (WebTemplateMetric) metricIterator.next();
                createDisabledMetricProperties(disabledMetricsRenderer, disabledMetric);
            }
            propGen.setProperty("dmsProps", disabledMetricsRenderer);

            // insert the JSObject to grid bone
            bpgen.setProperty("editorProperties", propGen);
        }
        catch (WebBeanException e)
        {
            Log.logger.logp(Level.WARNING, CLASS_NAME,
                    "createBlockEditorProperties", "Unable to retrieve view instance from vb.", e);
        }
        catch (WebObjectsException e)
        {
            Log.logger.logp(Level.WARNING, CLASS_NAME,
                    "createBlockEditorProperties", "Unable to retrieve template from view instance.", e);
        }
    }

    private void createDisabledMetricProperties(JsonGenerator disabledMetrics, WebTemplateMetric disabledMetric)
    {
        JsonGenerator currDisabledMetricRenderer = new JsonGenerator();
        // The renderer is passed in, so the shared metric properties and the alias end up in the
        // same object, which is then stored under the metric's ID.
        createTemplateMetricProperties(disabledMetrics, disabledMetric,currDisabledMetricRenderer);
        //add the additional property
        currDisabledMetricRenderer.setProperty("alias", disabledMetric.getAlias());  
        // add to the disableMetrics object
        disabledMetrics.setProperty(disabledMetric.getMetric().getID(), currDisabledMetricRenderer);
    }

    private void createTemplateMetricProperties(JsonGenerator tMetrics, WebTemplateMetric tMetric, JsonGenerator renderer)
    {
        // A null renderer means a fresh object is created, which is the case for enabled metrics.
        if (renderer == null)
        {
            renderer = new JsonGenerator();
        }

        try
        {
            // derived or not
            renderer.setProperty("isDerived", tMetric.isDerived());
            
            renderer.setProperty("isSmart", tMetric.isSmartMetric());
            
            renderer.setProperty("isSmartCalInBase", tMetric.isSmartMetricCalculatedInBase());
            
            // afb is sent only when the aggregation-from-base value is not null.
            if( tMetric.isAggFromBase() != null )
                renderer.setProperty("afb", tMetric.isAggFromBase().booleanValue());

            // outer join type
            renderer.setProperty("outerJoinType", tMetric.getTemplateUnitPropertyValue(PROPERTY_VLDB_SELECT, "Metric Join Type"));
        }
        catch (WebObjectsException e)
        {
            Log.logger.logp(Level.WARNING, CLASS_NAME,
                    "createBlockEditorProperties", "Unable to retrieve property from template metric.", e);
        }
        catch (IllegalArgumentException e)
        {
            Log.logger.logp(Level.WARNING, CLASS_NAME,
                    "createBlockEditorProperties", "Unable to retrieve property from template metric.", e);
        }

        // attach the properties of this metric to the metrics object
        tMetrics.setProperty(tMetric.getMetric().getID(), renderer);
    }

    private boolean isGridLinked()
    {
        ViewBean viewBean = this._vb;
        // The grid counts as linked unless the view bean reports the embedded-template-node
        // feature.
        return !viewBean.isFeatureAvailable("embedded-template-node");
    }
}
