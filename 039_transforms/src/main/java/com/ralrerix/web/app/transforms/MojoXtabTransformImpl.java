/*
 * Turns the grid data of a report, or of a grid inside a document, into a tree of Blocks. The tree
 * is a GridModel holding column widths, value rows, row, column and page headers, and titles with
 * their drill paths, selectors and links. It also holds lists of CSS class names, threshold colors
 * and fill colors. createGridModelBlock drives the build. The header, title and value builders ask
 * getActions for a bitmask of allowed client actions: ActionType bits sit in the low 32 bits,
 * ActionTypeProperty flags sit above them, and only the low part is sent to the client. Each CSS
 * class, threshold color and fill color is interned through a LinkedHashMap that hands out indices
 * in first-seen order, so every cell and header must be built before those lists are written.
 * prepareToTransform must run first because it sets the dpi used by every width and height, and
 * the per-instance caches filled lazily here are never cleared by this class.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.EnumTriStateIndicator;
import com.ralrerix.utils.GUID_Generator;
import com.ralrerix.utils.HashList;
import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.EnumQuickSymbol;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.HTTPHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.RWViewBean;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.ResultSetBean;
import com.ralrerix.web.beans.ViewBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.objects.WebAttributeForm;
import com.ralrerix.web.objects.WebAttributeForms;
import com.ralrerix.web.objects.WebAttributeHeader;
import com.ralrerix.web.objects.WebAxis;
import com.ralrerix.web.objects.WebCSSHelper;
import com.ralrerix.web.objects.WebColumn;
import com.ralrerix.web.objects.WebColumns;
import com.ralrerix.web.objects.WebCssFormatContainer;
import com.ralrerix.web.objects.WebDerivedElement;
import com.ralrerix.web.objects.WebDerivedElements;
import com.ralrerix.web.objects.WebDrillMap;
import com.ralrerix.web.objects.WebDrillPath;
import com.ralrerix.web.objects.WebElement;
import com.ralrerix.web.objects.WebElementHelper;
import com.ralrerix.web.objects.WebElements;
import com.ralrerix.web.objects.WebFormSort;
import com.ralrerix.web.objects.WebFormat;
import com.ralrerix.web.objects.WebGridData;
import com.ralrerix.web.objects.WebGridHeaders;
import com.ralrerix.web.objects.WebGridPageHeaders;
import com.ralrerix.web.objects.WebGridRows;
import com.ralrerix.web.objects.WebGridTitles;
import com.ralrerix.web.objects.WebGridWidths;
import com.ralrerix.web.objects.WebHeader;
import com.ralrerix.web.objects.WebHeaders;
import com.ralrerix.web.objects.WebHyperLink;
import com.ralrerix.web.objects.WebHyperLinkAnswer;
import com.ralrerix.web.objects.WebHyperLinkAnswers;
import com.ralrerix.web.objects.WebHyperLinkContainer;
import com.ralrerix.web.objects.WebHyperLinks;
import com.ralrerix.web.objects.WebMetric;
import com.ralrerix.web.objects.WebMetricHeader;
import com.ralrerix.web.objects.WebMetricSort;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebPropertySet;
import com.ralrerix.web.objects.WebReportGrid;
import com.ralrerix.web.objects.WebRow;
import com.ralrerix.web.objects.WebRowValue;
import com.ralrerix.web.objects.WebSort;
import com.ralrerix.web.objects.WebSorts;
import com.ralrerix.web.objects.WebSubTitle;
import com.ralrerix.web.objects.WebSubtotalInstance;
import com.ralrerix.web.objects.WebTemplate;
import com.ralrerix.web.objects.WebTemplateAttribute;
import com.ralrerix.web.objects.WebTemplateMetric;
import com.ralrerix.web.objects.WebTemplateMetricSubtotals;
import com.ralrerix.web.objects.WebTemplateMetrics;
import com.ralrerix.web.objects.WebTemplateSubtotal;
import com.ralrerix.web.objects.WebTemplateSubtotals;
import com.ralrerix.web.objects.WebTemplateUnit;
import com.ralrerix.web.objects.WebThresholds;
import com.ralrerix.web.objects.WebTitle;
import com.ralrerix.web.objects.WebTitleUnit;
import com.ralrerix.web.objects.WebTransactableUnit;
import com.ralrerix.web.objects.WebUnitSubtotalInstance;
import com.ralrerix.web.objects.WebVisualizationSettings;
import com.ralrerix.web.objects.WebWorkingSet;
import com.ralrerix.web.objects.rw.RWControl;
import com.ralrerix.web.objects.rw.RWDataSets;
import com.ralrerix.web.objects.rw.RWElementSelector;
import com.ralrerix.web.objects.rw.RWGridGraphDef;
import com.ralrerix.web.objects.rw.RWGroupByElement;
import com.ralrerix.web.objects.rw.RWGroupByElements;
import com.ralrerix.web.objects.rw.RWSelectorControl;
import com.ralrerix.web.objects.rw.RWUnitDef;
import com.ralrerix.web.objects.rw.RWUserAttribute;
import com.ralrerix.web.objects.rw.RWUserDEObject;
import com.ralrerix.web.tasks.MobileTaskUtils;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;
import com.ralrerix.webapi.IntWrapper;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Implementing GridTransformHelper.ControlSelectionCheck lets getActions pass this instance to
 * GridTransformHelper.isValidControlSelection, which can then call back into isTemplateMetric.
 */
public class MojoXtabTransformImpl extends MojoTemplateTransformImpl implements GridTransformHelper.ControlSelectionCheck
{
	
    /**
     * Class name passed to the logger by the methods that use this constant; several methods pass
     * the same text as a literal instead.
     */
    private static final String CLASSNAME = "com.ralrerix.web.app.transforms.MojoXtabTransformImpl";

    /**
     * Static, so it is shared by every instance. While true, createHeadersBlock sizes row headers
     * with the title widths through populateWidthsNormalizedRowHeaders, and
     * createGridTitlesModelBlock takes the populateTitlesNormalizedRows /
     * populateWidthsNormalizedTitles path instead of the plain one.
     */
    private static boolean forceColSpanOne = true;
    
    /**
     * Short keys for model block properties. Several builders below write the same keys as string
     * literals ("n", "dsc", "v", "rv", "fs"), so the constant and the literal must stay equal for
     * the block output to match.
     */
    private static final String BLP_NAME = "n";
    private static final String BLP_DESCRIPTION = "dsc";
    private static final String PROPERTY_VALUE = "v";
    protected static final String PROPERTY_RAW_VALUE="rv";
    
    private static final String BLP_FULLSCREEN = "fs";

    // BLP Regions
    private static final String PROPERTY_CSS = "css";
    
    protected static final String BLOCK_ELEMENT_MODEL = "ElementModel";    
    private static final String BLOCK_VALUE_MODEL = "GridValueModel";
    
    // Model properties
    protected static final String PROPERTY_ID = "id";


    // Grid Model properties
    private static final String PROPERTY_ELEMENTS = "es";
    private static final String PROPERTY_MODIFIED = "mdf";      
    
    // Misc
    private static final String PROPERTY_SUB_TOTAL_TYPE = "stt";
    private static final String PROPERTY_HEADER_SUBTOTAL_TYPE = "hst";
    private static final String BLOCK_OBJECT_INFO = "WebObjectInfo";

	/**
	 * Cache of action bitmasks for headers with a display name, filled and read by
	 * getActions(WebTitle, WebHeader). The key has the form
	 * axis-position_elementType_formID-mix-t, so axis 1, position 2, element type 1, form F1 on a
	 * total becomes "1-2_1_F1-t". A later header that builds the same key reuses the stored mask
	 * without recomputing it.
	 */
	private Map<String, Long> atMap = new HashMap<>();
    /**
     * Built once by getAppliedSorts from the template's row and column sorts. The key is built
     * from an object type, an ID and either form parts or element IDs, joined by "!". The value is
     * the sort's ascending flag, so a missing key means the unit is not sorted.
     */
    Map<String, Boolean> appliedSorts;
    
    // Selection based control properties of header elements
    private  static final String PROPERTY_SHOW_ALL = "all"; 
    private  static final String PROPERTY_CONTROL_TYPE = "ct";
    private  static final String PROPERTY_TARGET_KEYS = "tks";
    private  static final String PROPERTY_CONTROL_KEY_CONTEXT="ck";
    private  static final String PROPERTY_CONTROL_KEY="ckey";
    private  static final String BLOCK_TITLE_SELECTOR_DEF = "TitleSelectorDef";
    private  static final String PROPERTY_IS_WITHIN = "within";
    
    // Drilling information markup
    private static final String PROPERTY_DRILL_TYPE = "dt"; 
    private static final String PROPERTY_DRILL_KEY = "k";
    private static final String PROPERTY_TARGET_ID = "oid";
    private static final String BLOCK_DRILL_PATH_MODEL = "TitleDrillPath";
    private static final String BLOCK_LINKS_CONTAINER = "LinksContainer";
    private static final String BLOCK_LINK="Link";
    private static final String BLOCK_LINK_ANSWER = "LinkAnswer";
    
    private static final String PROPERTY_PROMPT_ORIGIN = "po";
    private static final String PROPERTY_TARGET = "target";
    private static final String PROPERTY_DEFAULT_INDEX = "di";
    private static final String PROPERTY_LINKS = "links";
    private static final String PROPERTY_OPEN_NEW_WINDOW = "onw";
    private static final String PROPERTY_NAME = "n";
    private static final String PROPERTY_DSS_ID = "did";
    private static final String PROPERTY_DSS_TYPE = "t";
    private static final String PROPERTY_DSS_SUBTYPE = "st";
    private static final String PROPERTY_TYPE = "t";
    private static final String PROPERTY_URL = "url";
    private static final String PROPERTY_DEFAULT_ANSWER_MODE = "daMode";
    private static final String PROPERTY_LINK_ANSWERS = "ans";
    


    public static final String PROPERTY_COLUMN_WIDTHS = "cws";
    public static final String PROPERTY_METRIC_INDEX = "mix";

    public static final String PROPERTY_SELECTOR_OPTIONS = "so";
    
    private static final String PROPERTY_ANSWER_MODE = "m";
    private static final String PROPERTY_PROMPT_ID = "pid";
    private static final String PROPERTY_PROMPT_TYPE = "pt";
 
    private static final String PROPERTY_DYNAMIC_UNITS = "dunits";
    private static final String PROPERTY_BASE_FORM_ID = "bfid";

    private static final String ITEM_SEPARATOR = "\u001e";

    /**
     * Separator between the parts of an applied-sort key; getSortOrder and getAppliedSorts use the
     * same "!" literal, so both sides must agree for a lookup to hit.
     */
    private static final String SORT_KEY_SEPERATOR = "!";
    
    // The default screen resolution used by the browser is 96 dots per inch,
    // hence we use 96 dots per inch in the conversion.
    private static final int DEFAULT_DOTS_PER_INCH = 96;
    /**
     * Prefix of the selector string that setCss hands to the CSS helper in the document path,
     * where it is written as a literal followed by the class prefix.
     */
    private static final String CSS_Path = "mstrWeb .";

    /**
     * Class prefix for grid CSS classes; getCssClassIndexName and setCss prepend "r-" so the names
     * held in cssMap match the rules that the CSS helper emits.
     */
    private static final String CSS_PREFIX = "r-";
    /**
     * Fallback class name used by getCssClassIndexName (as a literal) when a cell or header has no
     * class of its own.
     */
    private static final String CSS_DEFAULT = "xtab-cell";

    // Constants used to represent the zones of a grid.
    private static final int ZONE_TITLES = 1;
    private static final int ZONE_ROWHEADERS = 3;
    private static final int ZONE_COLHEADERS = 2;
    private static final int ZONE_VALUES = 4;
    private static final int ZONE_PAGHEADERS = 5;

    // header is merged
    private static final int ROW_HEADER_MERGED = 1;
    private static final int COL_HEADER_MERGED = 2;

    // header is unmerged
    private static final int HEADER_UNMERGED = 0;

    // default header locking values
    private static final int LOCK_OFF = 0;
    private static final int LOCK_ROW = 1;
    protected static final int LOCK_COL = 2;

   
    /**
     * Row height used by getRowHeightVal when the grid widths cannot be read; it is still scaled
     * by dpi and zoom afterwards.
     */
    private static final int DEFAULT_ROW_HEIGHT = 20;
    private static final int DEFAULT_COLUMN_WIDTH = 96;
    protected static final int DEFAULT_PADDING_TOP = 1;    
    protected static final int DEFAULT_PADDING_RIGHT = 2;
    protected static final int DEFAULT_PADDING_BOTTOM = 1;
    protected static final int DEFAULT_PADDING_LEFT = 2;
    protected static final int DEFAULT_BORDER_WIDTH = 1;

    private static final String DEFAULT_METRICS_ID = "Metrics";

    /**
     * Set of attribute IDs used as dynamic answers of hyperlinks, filled by
     * getDynamicUnitsForLinks. Only the keys matter; every value stored is null.
     */
    private Map<String, String> dynUnitsMap = null;
    /**
     * Interned CSS class names in first-seen order. The Integer value is the index a cell or
     * header carries in "cni", and createCssList writes the keys in the same order, so position i
     * in the list is class index i.
     */
    private LinkedHashMap<String, Integer> cssMap = null;
    /**
     * Interned threshold colors or values, indexed the same way as cssMap; setThresholdInfo writes
     * the index to "ti" and createThresholdList emits the keys.
     */
    private LinkedHashMap<String, Integer> thMap = null;
    /**
     * Interned background fill colors for the "ci" property; createCellFillColorList emits them in
     * index order.
     */
    private LinkedHashMap<String, Integer> cellFillColorMap = null;
    private FormalParameter stylesMapParam;
    private FormalParameter nodeKeyParam;
    
    /** The formal parameter specifying the zoom factor */
	private FormalParameter zoomFactorParam;
    /**
     * Tri-state caches: MAYBE means the preference has not been read yet. The first call to
     * allowLinkDrillingOnHeader() or shouldDisableLinkHyperLinkDrill reads it once and stores TRUE
     * or FALSE for the life of the instance.
     */
    private EnumTriStateIndicator shouldAllowLinkDrillingOnHeader = EnumTriStateIndicator.MAYBE;
    private EnumTriStateIndicator shouldDisableHyperLinkDrill = EnumTriStateIndicator.MAYBE;

	/**  force showing attribute forms and include element IDs  **/
    protected FormalParameter forceShowAttributeFormParam;
    protected FormalParameter includeElementIDParam;
    
    /**  include the threshold information in the grid metadata block **/
    protected FormalParameter includeThresholdParam;
    
    /** include CSS information in grid block **/
    protected FormalParameter includeCSSParam;
    
    /** use raw values in data block with a default value of false **/
    protected FormalParameter useRawValuesParam;
    
    /** include the column widths information
     */
    protected FormalParameter includeColWidthsParam;
    
    /** pass in reduced element ids when this parameter is set to true
     */
    protected FormalParameter useReducedElementIDParam;
    protected FormalParameter includeGridSelectorCurrentElementsParam;
    
    /** include CSS information in grid block, but send it back in a property on model 
     */
    protected FormalParameter includeCSSStringForDocument;
    
    /** include Cell Fill color value in grid block, it will be used for MAP viz
     */
    protected FormalParameter includeCellFillColorParam;
    
    /** include CSS information, but don't render a grid. use this to get a style map to send back on a grid data block 
     */
    protected FormalParameter includeCSSOnlyParam;

    /** use absolute URLs instead of relative URLs when generating the markup
     */
    protected FormalParameter useAbsoluteURLsParam;

    /** whether to encode element names in grid markup
     */
    protected FormalParameter encodeElementNameParam;

    /* whether to include the data block
     */
    protected FormalParameter includeDataBlockParam;

    /* whether to include block indices properties for headers
     */
    protected FormalParameter includeBlockIndicesPropertiesParam;

    /* The substring in the cell text that is replaced with a break tag; empty by default.
     */
    protected FormalParameter returnReplacementParam; 


    
    // Formal Parameters
    static final String FP_NAME_FORCESHOW_FORM = "forceShowForm";
    static final String FP_NAME_INCLUDE_ELEMENT_ID = "includeElementID";
    static final String FP_NAME_INCLUDE_THRESHOLD = "includeThreshold";
    static final String FP_NAME_INCLUDE_CSS = "includeCSS";
    static final String FP_NAME_USE_RAW_VALUES = "useRawValues";
    static final String FP_NAME_INCLUDE_COL_WIDTHS = "includeColWidths";
    static final String FP_NAME_USE_REDUCED_ELEMENT_ID = "useReducedElementID";
    static final String FP_NAME_INCLUDE_GRID_SELECTOR_CURRENT_ELEMENTS = "includeGridSelectorCurrentElements";
    static final String FP_NAME_INCLUDE_CSS_STRING_FOR_DOCUMENT = "includeCSSStringForDocument";
    static final String FP_NAME_INCLUDE_CELL_FILL_COLOR_FOR_MAP = "includeCellFillColorForMap";
    static final String FP_NAME_INCLUDE_CSS_ONLY = "includeCSSOnly";
    static final String FP_NAME_USE_ABSOLUTE_URLS = "useAbsoluteURLs";
    static final String FP_NAME_ENCODE_ELEMENT_NAME = "encodeElementName";
    static final String FP_NAME_INCLUDE_DATA_BLOCK = "includeDataBlock";
    static final String FP_NAME_INCLUDE_BLOCK_INDICES_PROPERTIES = "includeBlockIndicesProperties";
    
	/** The dpi conversion for the zoom level */
	private int dpiConversion;

	/**
	 * Cache for isOldDe in documents, keyed by title target ID. Only positive results are stored,
	 * so a target with no old derived elements is looked up again on each call.
	 */
	private Map<String, Boolean> oldDeMap = null;

    private static final String DEFAULT_COLOR = "FF0000";

    // threshold types
    private static final int TH_IMG = 1;
    private static final int TH_CLR = 2;
    private static final int TH_TXT = 3;
    private static final int TH_QS = 4;

    /**
     * Always returns the fixed "r-" prefix; setCss, populateHeader and the header class lookups
     * all build class names through it, so they share one prefix.
     */
    private String getCssPrefixUsingResultWindow()
    {
        return CSS_PREFIX;
    }

    
    
    /**
     * Registers every formal parameter with its index, default and description, and marks each one
     * USABLE. The defaults decide the output when a caller sets nothing: CSS, column widths,
     * element-name encoding, the data block and block indices are on, and the other flags are off.
     */
    public MojoXtabTransformImpl()
    {
        // The default is the shared Collections.EMPTY_MAP instance. setCss compares by identity
        // against that instance to tell "no map supplied" from a real map, so a caller must pass
        // its own Map for styles to be collected.
        stylesMapParam = addFormalParameter ("stylesMap", 0, Collections.EMPTY_MAP, 
        		"It is used to serialize all RW grid styles into a map.");
        setAnnotation(stylesMapParam, FormalParameterAnnotation.USABLE);
        // An empty node key makes getRWGridGraphDef return null, which turns off every
        // document-grid feature that needs the grid definition: subtotals, transaction data, sort
        // info and element selectors.
        nodeKeyParam = addFormalParameter("nodeKey", 1, "", "Node Key corresponding to the Grid In an RWD");
        setAnnotation(nodeKeyParam, FormalParameterAnnotation.USABLE);
        // Zoom is a percentage: 100 means no scaling. getRowHeightVal, computeWidth and setCss
        // divide it by 100.
        zoomFactorParam = addFormalParameter("zoomFactor", 2,100, "Zoom Factor");
        setAnnotation(zoomFactorParam, FormalParameterAnnotation.USABLE);
        forceShowAttributeFormParam = addFormalParameter("forceShowForm",
                4, false, "The flag force showing attribute forms");
        setAnnotation(forceShowAttributeFormParam, FormalParameterAnnotation.USABLE);
        includeElementIDParam = addFormalParameter("includeElementID",
                4, false, "Whether to include element id");
        setAnnotation(includeElementIDParam,FormalParameterAnnotation.USABLE);
        includeThresholdParam = addFormalParameter("includeThreshold",
                4, false, "Whether to include threshold info");
        setAnnotation(includeThresholdParam,FormalParameterAnnotation.USABLE);
        includeCSSParam = addFormalParameter("includeCSS",
                4, Boolean.TRUE, "Whether to include the CSS information");
        setAnnotation(includeCSSParam,FormalParameterAnnotation.USABLE);        
        includeCSSStringForDocument = addFormalParameter(FP_NAME_INCLUDE_CSS_STRING_FOR_DOCUMENT,
                4, Boolean.FALSE, "Whether to include the CSS string in the grid model for the document. "
                		+ "If false, the css will be added to the document model's style map.");
        setAnnotation(includeCSSStringForDocument,FormalParameterAnnotation.USABLE);
          
        useRawValuesParam = addFormalParameter("useRawValues",
                4, Boolean.FALSE, "Whether to pass raw values (i.e. 1000.00) instead of formatted ones ($ 1,000.00)");
        setAnnotation(useRawValuesParam,FormalParameterAnnotation.USABLE);  
        
        includeColWidthsParam = addFormalParameter("includeColWidths",
        		4, Boolean.TRUE, "Whether to include the column widths information");
        setAnnotation(includeColWidthsParam,FormalParameterAnnotation.USABLE);  

        useReducedElementIDParam = addFormalParameter("useReducedElementID",
        		4, Boolean.FALSE, "Whether to use reduced element ids");
        setAnnotation(useReducedElementIDParam,FormalParameterAnnotation.USABLE);  
        
        includeGridSelectorCurrentElementsParam = addFormalParameter(FP_NAME_INCLUDE_GRID_SELECTOR_CURRENT_ELEMENTS,
        		4, Boolean.FALSE, "Whether to include the grid selector current selected elem");
        setAnnotation(includeGridSelectorCurrentElementsParam,FormalParameterAnnotation.USABLE);  
        
        includeCellFillColorParam = addFormalParameter(FP_NAME_INCLUDE_CELL_FILL_COLOR_FOR_MAP,
                4, Boolean.FALSE, "Whether to include the cell background fill color");
        setAnnotation(includeCellFillColorParam,FormalParameterAnnotation.USABLE);  
        
        includeCSSOnlyParam = addFormalParameter(FP_NAME_INCLUDE_CSS_ONLY,
                4, Boolean.FALSE, "Whether to only include the CSS information. "
                		+ "If true, the css will be added to the document model's style map and the grid is not transformed.");
        setAnnotation(includeCSSOnlyParam,FormalParameterAnnotation.USABLE); 
        
        useAbsoluteURLsParam = addFormalParameter(FP_NAME_USE_ABSOLUTE_URLS,
                4, Boolean.FALSE, "Whether to use absolute URL");
        setAnnotation(useAbsoluteURLsParam,FormalParameterAnnotation.USABLE); 
        
        encodeElementNameParam = addFormalParameter(FP_NAME_ENCODE_ELEMENT_NAME,
                4, Boolean.TRUE, "Whether to encode element names");
        setAnnotation(encodeElementNameParam,FormalParameterAnnotation.USABLE); 

        includeDataBlockParam = addFormalParameter(FP_NAME_INCLUDE_DATA_BLOCK,
                4, Boolean.TRUE, "Whether to include data block");
       setAnnotation(includeDataBlockParam,FormalParameterAnnotation.USABLE); 
       

        includeBlockIndicesPropertiesParam = addFormalParameter(FP_NAME_INCLUDE_BLOCK_INDICES_PROPERTIES,
                4, Boolean.TRUE, "Whether to include block indices proeprties for headers");
        setAnnotation(includeBlockIndicesPropertiesParam,FormalParameterAnnotation.USABLE); 

        
        // Empty by default, so getUpdatedReturnReplacementString leaves element names unchanged
        // unless a caller supplies a substring.
        returnReplacementParam = addFormalParameter("returnReplacement",
                1, "", "This is the substring that when found in the cell will be replaced by a break (<br>) tag." );
        setAnnotation(returnReplacementParam, FormalParameterAnnotation.USABLE);
    }

    /**
     * Returns no description text.
     */
    public String getDescription()
    {
        return null;
    }
    
    /**
     * Rendering the shell runs the full transform, so the shell and a successful request produce
     * the same output.
     */
    public void renderShell(MarkupOutput output)
    {
        transformForRequestSuccessful(output);
    }

    protected void renderRegisterBone(MarkupOutput output)
    {
    }

    /**
     * Returns the resolved title units of one axis of the current view's grid. Any exception, or a
     * missing view bean or view instance, gives an empty list, so callers never have to handle
     * null.
     */
    public List<? extends WebTitleUnit> getGridTitles(int axis)
    {
        try
        {
            if (getViewBean() != null && getViewBean().getViewInstance() != null)
            {
                WebGridTitles titles = getViewBean().getViewInstance().getGridData().getWebReportGrid().getTitles(axis);
                // The forceShowForm value is compared as a string, ignoring case, so a Boolean
                // TRUE or the text "true" both turn on the forced forms.
                boolean forceShowForm = getStringValue(forceShowAttributeFormParam).equalsIgnoreCase("true");
                return titles.getResolvedTitleUnits(forceShowForm);
            }
        }
        catch (Exception e)
        {
            Log.logger.logp(Level.WARNING, CLASSNAME, "getGridTitles", e.getMessage());
        }
        return Collections.emptyList();
    }

    /**
     * When the feature is on, the spare column kept for titles is dropped. getTitleWidths,
     * getRowSpan, getColSpan, needEmptyRowHeader and the pivot check in getActions all change
     * their results with it.
     */
    public boolean removeExtraColumn()
    {
        return isFeatureAvailable("check-grid-titles-overlap");
    }

    /**
     * Combines the two merge features into a bit mask; for example, only the row-header feature
     * gives ROW_HEADER_MERGED (1).
     */
    public int getMergeHeaderValue()
    {
        int mergeValue = HEADER_UNMERGED;
        if (isFeatureAvailable("check-merge-col-header"))
        {
            mergeValue |= COL_HEADER_MERGED;
        }
        if (isFeatureAvailable("check-merge-row-header"))
        {
            mergeValue |= ROW_HEADER_MERGED;
        }
        return mergeValue;
    }

    /**
     * Returns 0 whenever the template asks for automatic locking, even if the lock features are
     * available; otherwise it ORs LOCK_ROW and LOCK_COL, so both features give 3.
     */
    public int getLockHeadersValue()
    {
        int lockValue = LOCK_OFF;
        // automatic locking leaves the headers unlocked here
        if (isLockedAuto())
        {
            return lockValue;
        }
        if (isFeatureAvailable("check-lock-row-headers"))
        {
            lockValue |= LOCK_ROW;
        }
        if (isFeatureAvailable("check-lock-column-headers"))
        {
            lockValue |= LOCK_COL;
        }
        return lockValue;
    }

    /**
     * Return true if the row or column headers are set to lock automatically (value "2").
     */
    private boolean isLockedAuto()
    {
        // Reads the template formatting set. A missing property set or item raises an exception,
        // which is logged and leaves the result false.
        boolean lockedAuto = false;
        try
        {
            WebPropertySet templatePropertySet = getViewBean().getViewInstance()
                    .getTemplatePropertySet("Template Formatting");
            lockedAuto = templatePropertySet.getItemByName("LockRowHeaders").getValue().equals("2")
                    || templatePropertySet.getItemByName("LockColumnHeaders").getValue().equals("2");
        }
        catch (Exception e)
        {
            Log.logger.logp(Level.WARNING, CLASSNAME, "isLockedAuto", e.getMessage());
        }
        return lockedAuto;
    }

    /**
     * The semantics listed are exactly the ones getValue(String, int, String) renders specially.
     * createHeader writes "v" for every complex header, but for a simple header only when its
     * element has no display name.
     */
    public boolean isComplex(WebHeader header)
    {
        switch (header.getSemantics())
        {
            case 4:
            case 5:
            case 6:
            case 7:
            case 10:
                return true;
            default:
                return false;
        }
    }

    /**
     * Negates HTMLHelper.isDefaultPreferenceValue for the allowHTMLOnMetricValues preference and
     * "1". When that check is true, metric text goes through encodeForAllowHtmlOnMetrics instead
     * of full encoding.
     */
    private boolean encodeMetricValue()
    {
        return !HTMLHelper.isDefaultPreferenceValue("allowHTMLOnMetricValues", "1");
    }

    /**
     * Builds the markup of a value according to its semantics:
     * URLs, e-mail links, HTML, quick symbols or plain (optionally colored) text.
     */
    private String getValue(String text, int semantics, String fontColor)
    {
        // The result goes straight into a block as markup, so every branch either encodes the text
        // or builds HTML around it. Semantics 4 and 5 share the URL path, 6 builds a mailto
        // anchor, 7 decodes stored HTML, and 10 renders a quick symbol.
        String value;
        switch (semantics)
        {
            case 4:
                value = getURL(text);
                break;
            case 5:
                value = getURL(text);
                break;
            case 6:
            {
                StringBuilder builder = new StringBuilder();
                // A blank address gives an empty value instead of an anchor whose mailto target is
                // empty.
                if (text.trim().length() == 0)
                {
                    value = "";
                    break;
                }
                builder.append("<A HREF=\"mailto:");
                builder.append(HTMLHelper.encode(text));
                builder.append("\">");
                builder.append(HTMLHelper.encode(text));
                builder.append("</A>");
                value = builder.toString();
                break;
            }
            case 7:
                value = HTMLHelper.decode(text);
                break;
            case 10:
            {
                // The browser type picks the quick-symbol markup. A type-and-version code of 432
                // is handled as browser type 256 before EnumQuickSymbol builds the HTML.
                int browserType = getAppContext().getBrowserSettings().getBrowserType();
                // this browser type and version renders quick symbols as browser type 256
                if (getAppContext().getBrowserSettings().getBrowserTypeAndVersion() == 432)
                {
                    browserType = 256;
                }
                value = EnumQuickSymbol.getHTML(text, browserType);
                break;
            }
            default:
            {
                // A null color and an empty color differ here. A non-empty color wraps the text in
                // a colored SPAN. An empty but non-null color, with HTML allowed on metrics, keeps
                // the allowed HTML. A null color always gets full encoding; for example,
                // getValue(WebHeader) passes null, so header text is always fully encoded.
                boolean hasFontColor = fontColor != null;
                if (StringUtils.isNotEmpty(fontColor))
                {
                    StringBuilder builder = new StringBuilder();
                    builder.append("<SPAN STYLE=\"COLOR: #");
                    builder.append(HTMLHelper.convertColorDecimalToRGB(fontColor));
                    builder.append("\" >");
                    builder.append(encodeMetricValue() ? HTMLHelper.encode(text) : HTMLHelper.encodeForAllowHtmlOnMetrics(text));
                    builder.append("</SPAN>");
                    value = builder.toString();
                    break;
                }
                if (hasFontColor && !encodeMetricValue())
                {
                    value = HTMLHelper.encodeForAllowHtmlOnMetrics(text);
                    break;
                }
                value = HTMLHelper.encode(text);
                break;
            }
        }
        return value;
    }

    private String getURL(String url)
    {
        // Backslashes become forward slashes before parsing, so "img\\a.png" is treated as
        // "img/a.png".
        String normalizedURL = url.replace("\\", "/");
        if (requiresAbsoluteURL() && normalizedURL != null)
        {
            try
            {
                // An absolute URI is returned as is; a relative one is joined directly to the
                // servlet path with no separator added, and a string that is not a valid URI is
                // returned normalized but unprefixed.
                if (new URI(normalizedURL).isAbsolute())
                {
                    return normalizedURL;
                }
                return getContext().getAppContext().getServletPath() + normalizedURL;
            }
            catch (URISyntaxException e)
            {
                return normalizedURL;
            }
        }
        return normalizedURL;
    }

    private boolean requiresAbsoluteURL()
    {
        return isTrue(useAbsoluteURLsParam);
    }

 
	/**
     * Renders the appropriate value from this header element according to its semantics.
     * URLs are made absolute if absolute URLs are requested.
     */
    public String getValue(WebHeader header)
    {
        return getValue(header.getDisplayName(), header.getSemantics(), null);
    }
    
    /**
     * Empty text means the client keeps its own row height; that happens whenever getRowHeightVal
     * returns null because fixed row heights are off.
     */
    public String getRowHeight()
    {
        Integer value = getRowHeightVal();
        return (value == null) ? "" : String.valueOf(value);
    }    
    
    protected Integer getRowHeightVal()
    {
        int height;
        // Zoom as a factor: 150 gives 1.5.
        double s = (double)((Integer) zoomFactorParam.getValue()).intValue() / 100;
        
        if (isFeatureAvailable("report-fixed-row-height"))
        {
            int defaultHeight = DEFAULT_ROW_HEIGHT;
            try
            {
                // A height of 0 or less from the grid widths is kept as is rather than replaced by
                // the default; only the exception path falls back to DEFAULT_ROW_HEIGHT.
                height = getGridWidths().getRowHeight();
                if (height > 0)
                {
                    //If it's IE and old version 6 or 7, we need to reduce the height by 1 to avoid 
                    //actual height 1 pixel taller than the value of the height due to decimal exposed by
                    //zooming.
                    if (getAppContext().getBrowserSettings().getUserAgent().matches(".*?(MSIE 6.0|MSIE 7.0).*"))
                        height -= 1;
                }
            }
            catch (MSTRCheckedException e)
            {
                height = defaultHeight;
                Log.logger.logp(Level.WARNING, CLASSNAME, "getRowHeightVal", e.getMessage());
            }
            
            // this is 96 dots per inch, the screen resolution is assumed fixed.
            double avgScreenDPI = DEFAULT_DOTS_PER_INCH;
            
            // convert the height to pixels and apply the zoom factor
            height = (int)((double)height / avgScreenDPI * (double)dpiConversion * s);
            return height;
        }

        return null;
    }
    
    /**
     * OverflowMode defaults to "0" when unset, which counts as clipping; only "1" turns it off,
     * and a view with no format for index 1 reports false.
     */
    public boolean isClipOverflowSet(){
        WebFormat webFormat = getViewBean().getFormat(1);
        if (webFormat != null){
            String overflowModeValue = webFormat.getValue("FormattingCrosstab", "OverflowMode", "0");        
            return !"1".equals(overflowModeValue);
        }
        
        return false;
    }
    
    /**
     * Returns the grid widths column scenario, or 0 when column widths are excluded, the view or
     * widths are missing, or reading them fails. isFitToWindow expects 1, isFitToContents expects
     * 2, and includeColumnWidths expects 3.
     */
    private int getGridColumnScenario()
    {
        int result = 0;
        
        try {
            boolean includeColWidths = isTrue(includeColWidthsParam);

            if (getViewBean() != null && getViewBean().getViewInstance()!= null
                    && getViewBean().getViewInstance().getGridWidths() !=null
                    && includeColWidths)
            {
                result = getViewBean().getViewInstance().getGridWidths().getColumnScenario();
            }
        }
        catch (WebObjectsException woe) {}
        catch (WebBeanException wbe)    {}
        return result;
    }
    
    /**
     * Return true if grid columns are fit to contents. The grid columns include the headers and values.
     */
    private boolean isFitToContents()
    {
        int colScenario = getGridColumnScenario();
        return colScenario == 2;
    }  
    
    /**
     * Return true if grid columns are fit to window.
     */
    private boolean isFitToWindow()
    {
            int colScenario = getGridColumnScenario();
            return colScenario == 1;
    }

    /**
     * Return whether computed column headers should be visible by default.
     * This is based off the report property 'ShowColumnHeaders'.
     */
    private boolean showColHeaders()
    {
    	// An unset setting counts as visible; only an explicit value other than "-1" hides the
    	// headers.
    	String showColHeaders = getReportSetting("Template Formatting", "ShowColumnHeaders");
    	
    	return showColHeaders == null || "-1".equals(showColHeaders);
    }
    
    /**
     * return whether computed row headers should be visible by default.
     * this is based off the report property 'ShowRowHeaders'.
     */
    private boolean showRowHeaders()
    {
    	// Same rule as showColHeaders: unset or "-1" means visible.
    	String showRowHeaders = getReportSetting("Template Formatting", "ShowRowHeaders");
    	
    	return showRowHeaders == null || "-1".equals(showRowHeaders);
    }
    
    /**
     * Titles are shown only when both row and column headers are. Zone 5 (page headers) and any
     * other code fall through to the default of true.
     */
    public boolean isVisible(int zone)
    {
    	boolean rowHeadersVisible = showRowHeaders();
    	boolean showColHeaders = showColHeaders();
    	
        boolean isVisible = true;
        switch (zone)
        {
            case ZONE_TITLES:
                isVisible = showColHeaders && rowHeadersVisible;
                break;
            case ZONE_ROWHEADERS:
                isVisible = rowHeadersVisible;
                break;
            case ZONE_COLHEADERS:
                isVisible = showColHeaders;
                break;
            case ZONE_VALUES:
                isVisible = true;
        }
        return isVisible;
    }

	/**
	 * Keeps the widths of title columns. Type 1 columns are always kept. Type 2 columns are
	 * dropped when removeExtraColumn is on and either row titles exist or the only column title
	 * holds metrics. All other types are skipped. Errors or a missing view give an empty list.
	 */
	public List<WebColumn> getTitleWidths(){
    	try {
        	if(getViewBean() != null && getViewBean().getViewInstance() != null) {
                ArrayList columnWidths = new ArrayList();
                WebColumns widths = getViewBean().getViewInstance().getGridWidths().getColumns(false);
             	for (int i = 0; i < widths.size(); i++) {
             		WebColumn col = widths.get(i);
             		switch (col.getType()) {
                     case 1:
                         break;

                     case 2:
                         if (removeExtraColumn()) {
                             WebReportGrid grid = getViewBean().getViewInstance().getGridData().getWebReportGrid();
                             boolean hasEmptyRowTitles = grid.getRowTitles().isEmpty();
                             if (!hasEmptyRowTitles || 
                               (hasEmptyRowTitles && grid.getColumnTitles().size() == 1 && grid.getColumnTitles().hasMetrics())) {
                                 continue;
                             }
                         }
                         break;

                     default:
                         continue;
             		}
 
                 	columnWidths.add(col);
             	}
             	
                return columnWidths;
        	}
        	
    	} catch (Exception err) {
    		Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.MojoXtabTransformImpl", "getTitleWidths", err.getMessage());
    	}
    	
    	return Collections.emptyList();
    }
    
    /**
     * Returns only the type 3 columns from getColumns(false, true); column headers and data values
     * are sized with this list.
     */
    public List<WebColumn> getHeaderWidths() {
    	try {
        	if(getViewBean() != null && getViewBean().getViewInstance() != null) {
                ArrayList columnWidths = new ArrayList();
                WebColumns widths = getViewBean().getViewInstance().getGridWidths().getColumns(false, true);
             
             	for(int i = 0; i < widths.size(); i++) {
             		WebColumn col = widths.get(i);
             		if(col.getType() == 3) {
             			columnWidths.add(col);
             		}
             	}
             	
                return columnWidths;
        	}    		
    	}catch(Exception err) {
    		Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.MojoXtabTransformImpl", "getHeaderWidths", err.getMessage());
    	}
    	
    	return Collections.emptyList();
    }
    
    /**
     * Null when there is no grid data, in which case setCss skips all CSS output.
     */
    protected WebCSSHelper getCssHelper() throws MSTRCheckedException {
    	if(getGridData() != null)
    		return getGridData().getCSSHelper();
    	else
    		return null;
    }
    
    /**
     * Only DHTML requests are handled, and isDhtml always returns true here. In CSS-only mode the
     * data model is skipped and an empty GridModel is made so that setCss has a templateBlockModel
     * to write into. setCss runs after either branch.
     */
    @Override
    public void transformForRequestSuccessful(MarkupOutput output) {
    	// only DHTML requests are handled
    	if (false == isDhtml())
    		return;
    	
    	if (isTrue(includeCSSOnlyParam)) {
    		// If CSS only, do not need data block.    		
    		prepareToTransform(output);  // create an empty model block
			try {
				this.templateBlockModel = BlockFactory.getInstance().newBlock("GridModel");
			} catch (Exception err) {
				Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.MojoXtabTransformImpl", "transformForRequestSuccessful", "Cannot find GridModel block", err);
			}        		
    	} else {    		
    		super.transformForRequestSuccessful(output);
    	}        

    	if (isTrue(includeCSSParam)) {
    		setCss();
    	}
    }
    
    /**
     * The base preparation runs first, and then the client dpi is read, so any width or height
     * computed later uses it.
     */
    @Override
    protected void prepareToTransform(MarkupOutput output){
        super.prepareToTransform(output);

        this.dpiConversion = HTTPHelper.fixInt(getAppContext().getPreferences().getValue("dpiConversion"), 96);
    }
    
    /**
     * True when any column-axis unit is not the metrics unit type (3), or when the metrics unit
     * sits on the row axis; a null template gives false. Example: attributes on rows and only
     * metrics on columns gives false. getTransactableUnit refuses attribute transaction units when
     * this returns true.
     */
    static boolean isCrosstab(WebTemplate t) throws WebBeanException, WebObjectsException {
    	if (t != null) {
    		Enumeration enumeration = t.getAxis(2).elements();
    		while (enumeration.hasMoreElements()) {
    			WebTemplateUnit u = (WebTemplateUnit) enumeration.nextElement();
    			if (3 != u.getUnitType()) {
    				return true;
    			}
    		}
    		
    		enumeration = t.getAxis(1).elements();
    		while (enumeration.hasMoreElements()) {
    			WebTemplateUnit u = (WebTemplateUnit) enumeration.nextElement();
    			if (3 == u.getUnitType()) {
    				return true;
    			}
    		}
    	}
    	
    	return false;
    }
   
    /**
     * Adds report or document identity to the base model block, then returns early with a message
     * for an empty grid. Otherwise it adds layout flags, the data, header and title blocks, and
     * finally the CSS, threshold and fill-color lists. Those lists must come after the blocks
     * because building the blocks is what fills the interning maps.
     */
    @Override
    protected Block createGridModelBlock() throws Exception {
    	Block modelBlock = super.createGridModelBlock();

    	ReportBean reportBean = getReportBean();
    	ViewBean viewBean = getViewBean();
    	
        if (reportBean!=null) {
            if (getAppContext() != null) {
                MojoXtabTransformImpl.addCacheInfo(modelBlock, reportBean);
            }
            if (isFeatureAvailable("execution-full-screen-mode")) {
                modelBlock.setOrCreateProperty("fs", "Boolean", true);
            }
            // Any failure here is swallowed, leaving the remaining name and description properties
            // unset; the message ID is written first.
            try {
                // For report output, send the message ID to the client side.
                modelBlock.getProperty("mid").setValue(reportBean.getMessageID());
                String name = reportBean.getObjectName();
                if (StringUtils.isNotEmpty(name)) {
            		modelBlock.getProperty("n").setValue(name);
                }
                // render the description of the report.
                String dsc = reportBean.getObjectInfo().getDescription();
                if (StringUtils.isNotEmpty(dsc)) {
                	modelBlock.getProperty("dsc").setValue(dsc);
                }
            } catch(Exception e){
            }
        } else if (viewBean instanceof RWViewBean) {
            // For a document grid the model name is the encoded style name from the grid's
            // appearance format, and failures are ignored.
            try {
            	RWViewBean rwView = (RWViewBean) viewBean;
            	RWGridGraphDef gridGraphDef = rwView.getGridGraphDef();
                String selectedStyleName = gridGraphDef.getFormat().getValue("FormattingAppearance", "Name");
                if (StringUtils.isNotEmpty(selectedStyleName)) {
            		modelBlock.getProperty("n").setValue(HTMLHelper.encode(selectedStyleName));
                }
            } catch (Exception err) {
            }
        }

        boolean isEnableOutlineMode = getViewBean().isFeatureAvailable("check-outline-mode");
        if (isEnableOutlineMode) {
            modelBlock.setOrCreateProperty("olm", "Boolean", isEnableOutlineMode);
        }

        // When grid is empty, just write out error message. We don't need
        // to do anything else.
        if (GridTransformHelper.isGridEmpty(getGridData())) {
            String emptyMessage;
            if(getGridData() == null
            		|| (getGridData().getErrorMsg() == null|| "".equals(getGridData().getErrorMsg())))
            {
            	emptyMessage = GridTransformHelper.getRWEmptyGridMessage(this);
            }	
            else {
               	emptyMessage = HTMLHelper.encode(getGridData().getErrorMsg());
            }
            modelBlock.getProperty("eg").setValue(emptyMessage);
            modelBlock.setOrCreateProperty("hgie", "Boolean", 
                    !ReportTransformHelper.checkDisplayEmptyReportMessageInRWD(
                            getAppContext().getAppSessionManager().getActiveSession()));
            return modelBlock;
        }
        
        // setCurrentSliceID must be called before getControlKeysWithTopMost so the control keys
        // are read for this slice.
        if (viewBean instanceof RWViewBean) {
            modelBlock.getProperty("sid").setValue(viewBean.getSliceID());
            RWGridGraphDef grid = ((RWViewBean)viewBean).getGridGraphDef();
    		modelBlock.setOrCreateProperty("k", "String", grid.getKey());  		
    	    //Set current slice ID for gridGraphDef to get all controlKeys.
    		grid.setCurrentSliceID(viewBean.getSliceID());
    	    String topMostControlSelections = grid.getControlKeysWithTopMost();
    	    if(StringUtils.isNotEmpty(topMostControlSelections))
    	    	modelBlock.setOrCreateProperty("ctlTPKeys", "String", topMostControlSelections);
        }


        createTransactionDataValueBlocks(modelBlock);

        // "marked" becomes a list of blocks with one "o" index each; for example, rows 0 and 4
        // give [{o:0},{o:4}]. It is omitted when nothing is marked.
        List markedRows = viewBean.getViewInstance().getGridData().getMarkedRowIndices();
        if (!markedRows.isEmpty()) {
            modelBlock.setOrCreateProperty("marked", "List", getIntegerValueListBlock(markedRows, "o"));
        }

        modelBlock.getProperty("afw").setValue(isFitToWindow());
        modelBlock.getProperty("afc").setValue(isFitToContents());
        modelBlock.getProperty("rh").setValue(getRowHeight());
        modelBlock.getProperty("co").setValue(isClipOverflowSet());
        modelBlock.getProperty("lhv").setValue(getLockHeadersValue());
        modelBlock.getProperty("mgh").setValue(getMergeHeaderValue());
    	
        modelBlock.setOrCreateProperty("odd", "Boolean", hasOnDemandDrill());
        if (isEnableOutlineMode) {
            // OutlineLevelExpanding is parsed as an integer and sent as "lvlepd" only in outline
            // mode.
            int levels = Integer.parseInt(ViewBeanTransformHelper.ReadReportSettings(viewBean, "Template Formatting", "OutlineLevelExpanding"));           
            modelBlock.setOrCreateProperty("lvlepd", "Integer", levels);
        }

        // Values are optional, but headers and titles are always built. The values are the only
        // source of threshold and fill-color indices, so turning the data block off leaves those
        // two lists without entries.
        if(isTrue(includeDataBlockParam))
        	modelBlock.getProperty("gvs").setValue(createGridDataModelBlock());

        modelBlock.getProperty("ghs").setValue(createGridHeadersModelBlock());

        modelBlock.getProperty("gts").setValue(createGridTitlesModelBlock());

        // Written after the data, header and title blocks, because those are what call
        // getCssClassIndex and fill cssMap.
        if (isTrue(includeCSSParam)) {
        	modelBlock.getProperty("css").setValue(createCssList());
        }
        
        // Result window block: sub-blocks "row" and "col" are used for pagination.
        if (reportBean != null) {
    		// Only report output gets paging info. For example, starting row 1, 50 rows per page
    		// and 200 total rows give rw.row = {bb:1, bc:50, tc:200}, and the same layout is used
    		// for columns.
    		Block rwBlock = BlockFactory.getInstance().newBlock();
    		WebGridData webGrid = getGridData();
    		addResultWindow(rwBlock, "row", reportBean.getReportPageInfo().getStartingRow(), reportBean.getReportPageInfo().getRowsPerPage(), webGrid.getGridTotalRows());
    		addResultWindow(rwBlock, "col", reportBean.getReportPageInfo().getStartingColumn(), reportBean.getReportPageInfo().getColumnsPerPage(), webGrid.getGridTotalColumns());
    		modelBlock.getProperty("rw").setValue(rwBlock); 
        }
        
        // A threshold list is written whenever the parameter text is "true", ignoring case; it is
        // null if no cell produced a threshold index.
        boolean includeThreshold = getStringValue(includeThresholdParam).equalsIgnoreCase("true") ? true:false;
        if(includeThreshold){
        	modelBlock.getProperty("th").setValue(createThresholdList());
        }

        // The fill-color list is null when no cell wrote a fill color, for example when the data
        // block is excluded.
        if(isTrue(includeCellFillColorParam)) {
        	modelBlock.getOrCreateProperty("fc", "List").setValue(createCellFillColorList());
        }
        
        return modelBlock;
    }
    
    /**
     * Only for a document grid whose definition has a transaction element. For each attribute form
     * of the template, and for each template metric, that has an input control, it stores the
     * data-driven values under the control key in "dcv", and any positive transaction action ID
     * under the same key in "tcs". A later unit with the same control key overwrites the earlier
     * one.
     */
    private void createTransactionDataValueBlocks(Block modelBlock) throws WebObjectsException, WebBeanException {
        RWGridGraphDef gridGraphDef = getRWGridGraphDef();
        if (gridGraphDef != null) {
            WebTransactableUnit tu = null;
            if (gridGraphDef.getTransactionElement() != null) {
                Block dataCtrlValuesBlk = BlockFactory.getInstance().newBlock();
                Block actionCtrlsBlk = BlockFactory.getInstance().newBlock();               

                SimpleList templateAttributes = gridGraphDef.getViewInstance().getTemplate().getTemplateAttributes();
                for (int i=0; i < templateAttributes.size(); i++) {
                    WebTemplateAttribute ta = (WebTemplateAttribute) templateAttributes.item(i);
                    WebAttributeForms myForms = ta.getForms();
                    for (int j=0; j<myForms.size(); j++) {
                        tu = ta.getTransactableUnit(myForms.get(j).getID());
                        if (tu != null && tu.getInputControl() != null) {
                            RWControl control = tu.getInputControl();
                            dataCtrlValuesBlk.setOrCreateProperty(control.getKey(), "List", MojoRWDTransform.getDataDrivenValuesList(tu));
                            int actionID = control.getTransactionAction();
                            if (actionID > 0) {
                                actionCtrlsBlk.setOrCreateProperty(control.getKey(), "Integer", actionID);
                            }
                        }
                    }
                }
                
                WebTemplateMetrics metrics = gridGraphDef.getViewInstance().getTemplate().getTemplateMetrics();
                for (int i = 0; i < metrics.size(); i++) {
                    tu = metrics.get(i).getTransactableUnit();
                    if (tu != null && tu.getInputControl() != null) {
                        RWControl control = tu.getInputControl();
                        dataCtrlValuesBlk.setOrCreateProperty(control.getKey(), "List", MojoRWDTransform.getDataDrivenValuesList(tu));
                        int actionID = control.getTransactionAction();
                        if (actionID > 0) {
                            actionCtrlsBlk.setOrCreateProperty(control.getKey(), "Integer", actionID);
                        }
                    }
                }
                modelBlock.getProperty("dcv").setValue(dataCtrlValuesBlk);
                modelBlock.getProperty("tcs").setValue(actionCtrlsBlk);
            }
        }
    }
        
    /**
     * Writes one paging section (bb = start index, bc = window size, tc = total count) under the
     * given name of the result window block.
     */
    private void addResultWindow(Block rwBlock, String sectionName, int index, int windowSize, int totalCount) throws Exception {
    	Block sectionBlock = BlockFactory.getInstance().newBlock();
        sectionBlock.getOrCreateProperty("bb", "Integer").setValue(index);
        sectionBlock.getOrCreateProperty("bc", "Integer").setValue(windowSize);
        sectionBlock.getOrCreateProperty("tc", "Integer").setValue(totalCount);
        rwBlock.getOrCreateProperty(sectionName, "Block").setValue(sectionBlock);
    }
    
    /**
     * Reads the settings from the view instance for documents and from the report instance
     * otherwise; any exception gives null.
     */
    WebVisualizationSettings getVisualizationSettings() {
        WebVisualizationSettings visualizationSettings = null;
        try {
            if (isRWBean()) {
                visualizationSettings = getViewBean().getViewInstance().getVisualizationSettings();
            } else {
                visualizationSettings = getReportBean().getReportInstance().getVisualizationSettings();
            }
        } catch (Exception e) {
        }
        return visualizationSettings;
    }
    
    /**
     * Converts the visualization properties into an ordered name/value list through
     * VisualizationsHelper.
     */
    protected HashList<String, String> getVisProps() {
    	WebVisualizationSettings wvs = getVisualizationSettings();
    	return VisualizationsHelper.generateVisPropsList(wvs.getProps());
    }

    /**
     * Adds a "ci" cache block only when MobileTaskUtils returns one; bean errors are logged and
     * leave the block unchanged.
     */
    static void addCacheInfo(Block block, ResultSetBean bean) {
        try {
            Block cacheInfo = MobileTaskUtils.generateCacheInfoBlock(bean.getResultSetInstance(), bean.getSessionInfo());
            if (cacheInfo!=null) {
                block.getOrCreateProperty("ci", "Block").setValue(cacheInfo);
            }
        } catch (WebBeanException e) {
            Log.logger.logp(Level.WARNING, MojoXtabTransformImpl.class.getName(), "addCacheInfo", "EXCEPTION",e);
        }
    }
    
    /**
     * Adds one ColumnWidthModel per column to the "cws" list. Under column scenario 3 each width
     * is the stored width scaled by dpi and zoom; in any other scenario the width is an empty
     * string, so the list length always equals the column count. Nothing is written when widths
     * are excluded or unavailable.
     */
    private void populateWidths(Block value, List<WebColumn> widths) throws Exception {
    	if(getViewBean() != null && getViewBean().getViewInstance() != null 
    			&& getViewBean().getViewInstance().getGridWidths() != null
    			&& isTrue(includeColWidthsParam)) {
            WebGridWidths gridWidths = getViewBean().getViewInstance().getGridWidths();
            BlockList cwsList = MojoRWDTransform.getList(value, "cws");
            if(includeColumnWidths(gridWidths)) {
    	    	for(int i = 0; i < widths.size(); i++) {
    	    		Block widthBlock = BlockFactory.getInstance().newBlock("ColumnWidthModel");
    	    		widthBlock.getProperty("w").setValue(getWidth(widths.get(i)));
    	    		cwsList.add(widthBlock);
    	    	}
 	
    	    } else {
    	    	createEmptyColumns(widths, cwsList);	
    	    }    	
    	}
	}

	/**
	 * Placeholder widths: one block with an empty "w" per column, so the client still gets one
	 * entry per column.
	 */
	private void createEmptyColumns(List<WebColumn> widths, BlockList cwsList) throws Exception {
		for(int i = 0; i < widths.size(); i++) {
        	Block widthBlock = BlockFactory.getInstance().newBlock("ColumnWidthModel");        		
      		widthBlock.getProperty("w").setValue("");
      		cwsList.add(widthBlock);
    	}
	}

    /**
     * The parameter is checked first and wins outright; otherwise the view's own setting decides.
     */
    private boolean showAttributeForms() {
        if (Boolean.valueOf(forceShowAttributeFormParam.getValue().equals(Boolean.TRUE)).booleanValue()) {
            return true;
        }

        return ViewBeanTransformHelper.showAttributeForms(getViewBean());        
    }

    /**
     * In scenario 3 this delegates to populateWidths, which checks the same conditions again and
     * appends to the same "cws" list, so each column still gets one width.
     */
    private void populateWidthsNormalizedTitles(Block value, List<WebColumn> widths) throws Exception {
    	if(getViewBean() != null && getViewBean().getViewInstance() != null
    			&& getViewBean().getViewInstance().getGridWidths() != null
    			&& isTrue(includeColWidthsParam)) {
            WebGridWidths gridWidths = getViewBean().getViewInstance().getGridWidths();
            BlockList cwsList = MojoRWDTransform.getList(value, "cws");
            if(includeColumnWidths(gridWidths)) {
        		populateWidths(value, widths);
        	
    	    } else {
    	    	createEmptyColumns(widths, cwsList);    
    	    }
    	}
	}

    /**
     * Same structure as populateWidthsNormalizedTitles, with the empty-column loop written inline
     * instead of through createEmptyColumns.
     */
    private void populateWidthsNormalizedRowHeaders(Block value, List<WebColumn> widths) throws Exception {
    	if(getViewBean() != null && getViewBean().getViewInstance() != null
    			&& getViewBean().getViewInstance().getGridWidths() != null
    			&& isTrue(includeColWidthsParam)) {
            WebGridWidths gridWidths = getViewBean().getViewInstance().getGridWidths();
            BlockList cwsList = MojoRWDTransform.getList(value, "cws");
            if(includeColumnWidths(gridWidths)) { 		
        		populateWidths(value, widths);
        	
    	    } else {
    	    	for(int i = 0; i < widths.size(); i++) {
    	        	Block widthBlock = BlockFactory.getInstance().newBlock("ColumnWidthModel");        		
    	      		widthBlock.getProperty("w").setValue("");
    	      		cwsList.add(widthBlock);
        		}
    	    }
    	}
	}
    
	/**
	 * Sums the scaled widths of columns i through j inclusive; for example, two 96-pixel columns
	 * at dpi 96 and zoom 100 give 192.0.
	 */
	private double mergeWidths(List<WebColumn> widths, int i, int j) {
		Double width = Double.valueOf(0);
		for(int k = i; k <= j; k++) {
			WebColumn col = widths.get(k);
			width += computeWidth(col);
		}

		return width.doubleValue();
	}
    
	/**
	 * Only scenario 3 sends explicit widths; fit-to-window (1), fit-to-contents (2) and the
	 * default get placeholders instead.
	 */
	private boolean includeColumnWidths(WebGridWidths gridWidths)
			throws WebObjectsException {
		
		switch (gridWidths.getColumnScenario()) 
		{
			case 3:
				return true;
			default:
				return false;
		}
	}

	private String getWidth(WebColumn col) {
		return px(computeWidth(col));
	}
	
	/**
	 * Returns the passed pixel value to a string representing that number of
	 * pixels with the pixel unit attached.
	 * 
	 * @param pixel
	 *            double pixel value
	 * @return String string representation of the supplied pixel value with
	 *         appended unit string
	 */
	private String px(double pixel) {
		// Negative widths become an empty string. A double keeps its decimal part in the text, so
		// 120 pixels become "120.0px" and 0 becomes "0.0px".
		if (pixel >= 0) {
			return pixel + "px";
		} else {
			return "";
		}
	}
	
	private double computeWidth(WebColumn col) {
		// Scales the column's stored width by the client dpi and the zoom parameter.
		return normalizePixels(col.getWidth(), (Integer)zoomFactorParam.getValue(), dpiConversion);
	}

	// normalized width based on client dpi and zoom factor
	static double normalizePixels(double pixel, int zoomFactor, int clientDpi) {
		// Worked example: 96 pixels at client dpi 120 and zoom 150 give (96 / 96 * 120) * 1.5 =
		// 180.0.
		return ((pixel / 96.0) * clientDpi) * (zoomFactor / 100.0); 
	}

	
	/**
	 * The data block holds the visibility flag, the header widths (the same list the column
	 * headers use, so values line up under their headers) and a nested list of value rows.
	 */
	protected Block createGridDataModelBlock() throws Exception {
		Block valuesSectionModelBlock = BlockFactory.getInstance().newBlock("GridDataModel");

		valuesSectionModelBlock.getProperty("show").setValue(isVisible(4));

		populateWidths(valuesSectionModelBlock, getHeaderWidths());

		populateRowValues(valuesSectionModelBlock);
		
		return valuesSectionModelBlock;
	}
	
	/**
	 * Builds items as a list of rows, each row a GridValuesModel whose items are one
	 * GridValueModel per cell, in grid order. Each cell goes through getValueBlock, which is where
	 * CSS, threshold and fill-color indices are interned.
	 */
	private void populateRowValues(Block valuesSectionModelBlock)
			throws Exception {
		
		if(getGridData() != null) {
			WebGridRows rows = getGridData().getWebReportGrid().getGridRows();
			if(!rows.isEmpty()) {
				BlockList valueList = MojoRWDTransform.getList(valuesSectionModelBlock, "items");
				for(int i = 0; i < rows.size(); i++) {
					WebRow row = rows.get(i);
					Block rowBlock = BlockFactory.getInstance().newBlock("GridValuesModel");
					BlockList rowList = MojoRWDTransform.getList(rowBlock, "items");
					valueList.add(rowBlock);
					for(int j = 0; j < row.size(); j++) {
						rowList.add(getValueBlock(row.get(j)));
					}
				}
			}
		}
	}

	/**
	 * True only when titles are shown, there are no row titles and there are column titles. When
	 * removeExtraColumn is on and the single column title is of type 3, no placeholder is needed.
	 */
	boolean needEmptyRowHeader() throws Exception {
		boolean emptyRows = getGridData().getWebReportGrid().getRowTitles().isEmpty();
		boolean emptyCols = getGridData().getWebReportGrid().getColumnTitles().isEmpty();

		if(isVisible(1) && emptyRows && !emptyCols) {
			boolean need = true;
			if(getGridData().getWebReportGrid().getColumnTitles().size() == 1 &&
			   getGridData().getWebReportGrid().getColumnTitles().get(0).getType() == 3) {
				need = !removeExtraColumn();
			}
			
			return need;
		} else
			return false;
	}
		
	/**
	 * Creates a grid headers model block. This block encapsulates column headers, row
	 * headers, and page attribute headers.
	 */
	protected Block createGridHeadersModelBlock() throws Exception {
		// Column and row headers are always added; page headers only when the grid has any.
		Block headersSectionModelBlock = BlockFactory.getInstance().newBlock("GridHeadersModel");
	
		headersSectionModelBlock.getProperty("chs").setValue(createHeadersBlock(2));
		headersSectionModelBlock.getProperty("rhs").setValue(createHeadersBlock(3));
		if (hasPageHeaders()) {
			headersSectionModelBlock.getOrCreateProperty("phs", "Block").setValue(createHeadersBlock(5));
		}
		
		return headersSectionModelBlock;
	}
	
	/**
	 * The visibility flag is written even for hidden zones, so the client receives the headers
	 * either way. Column headers take the header widths; row headers take the title widths while
	 * forceColSpanOne is set; page headers get no widths.
	 */
	private Block createHeadersBlock(int zone) throws Exception {
		Block listBlock = BlockFactory.getInstance().newBlock("HeadersListModel");
		boolean isVisible = isVisible(zone);

		listBlock.getProperty("show").setValue(isVisible);

		switch (zone) {
		case 2:
			populateWidths(listBlock, getHeaderWidths());
			populateHeaders(listBlock, zone);
			break;
		case 3:
			if(forceColSpanOne){
				populateWidthsNormalizedRowHeaders(listBlock, getTitleWidths());
			} else
				populateWidths(listBlock, getHeaderWidths());
			populateHeaders(listBlock, zone);
			break;
		case 5:
			populatePageHeaders(listBlock, zone);
			break;
		default:
			throw new IllegalArgumentException("Unsupported zone: " + zone);
		}

		return listBlock;
	}

        /**
         * Writes "cets", the current element ID of each page-by level. In tree style it scans one
         * level for the current header, records it and moves into that header's children. In flat
         * style it takes the first current header of each row. The parameter receives the zone
         * code.
         */
        private void populatePageHeaders(Block rootBlock, int axis) throws Exception {
            if(getGridData() != null) {
                WebGridPageHeaders gridHeaders = (WebGridPageHeaders) getGridData().getWebReportGrid().getPageHeaders();
                if (!gridHeaders.isEmpty()){
                    BlockList cetBlock = MojoRWDTransform.getList(rootBlock.getOrCreateProperty("cets", "List"));
                    if (gridHeaders.isTreeStyle()){
                        Enumeration firstPageHeaders = gridHeaders.get(0).elements();
                        Enumeration pageHeadersRow = firstPageHeaders;
                        while(pageHeadersRow.hasMoreElements()){
                            WebHeader header = (WebHeader)pageHeadersRow.nextElement();
                            if(header.isCurrentElement()){
                                Block cetModel = createPageHeader(header);
                                cetBlock.add(cetModel);
                                if(header.getChildren()!=null)
                                    pageHeadersRow = header.getChildren().elements();
                            }
                        }
                    }else{
                        Enumeration rows = gridHeaders.elements();
                        while(rows.hasMoreElements()) {
                            Enumeration cols = ((WebHeaders)rows.nextElement()).elements();
                            while(cols.hasMoreElements()) {
                                WebHeader header = (WebHeader)cols.nextElement();
                                if(header.isCurrentElement()){
                                    Block cetModel = createPageHeader(header);
                                    cetBlock.add(cetModel);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }

        /**
         * Zone 3 maps to the row headers and zone 2 to the column headers; any other code throws
         * before anything is written.
         */
        private void populateHeaders(Block rootBlock, int axis) throws Exception {
            if(getGridData() != null) {

                WebGridHeaders gridHeaders = null;
                switch (axis) {
                    case 3:
                        gridHeaders = (WebGridHeaders) getGridData().getWebReportGrid().getRowHeaders();
                        break;
                    case 2:
                        gridHeaders = (WebGridHeaders) getGridData().getWebReportGrid().getColumnHeaders();
                        break;
                    default:
                        throw new IllegalArgumentException("Unsupported zone: " + axis);
                }
                populateHeader(rootBlock, gridHeaders,axis);

            }
        }

        /**
         * Builds one HeadersModel per header row. needIndex is always true for rows, and true for
         * columns only when the grid has column titles; it decides whether each header carries
         * element indices or just its display name.
         */
        private void populateHeader(Block rootBlock, WebGridHeaders gridHeaders,int axis) throws Exception{
            if(!gridHeaders.isEmpty()){
                //indicate if the headers contain metric headers, this will change the displayed value for header element when element is repeated
                boolean hasMetricHeaders = true ;

                if(axis==2)
                    hasMetricHeaders = !getGridData().getWebReportGrid().getColumnTitles().isEmpty();

                BlockList rootHeaderBlocks = MojoRWDTransform.getList(rootBlock, "items");
                    for (int headerRowIndex = 0; headerRowIndex < gridHeaders.size(); headerRowIndex++) {
                        Block headersBlock = BlockFactory.getInstance().newBlock("HeadersModel");
                        BlockList headerBlocks = MojoRWDTransform.getList(headersBlock, "items");

                        WebHeaders headers = gridHeaders.get(headerRowIndex);
                        // insert an fake block into row tiles to provide the CSS class name for rows headers that do not have any elements - so we have an empty box to align with column headers.
                        if(axis == 3 && this.needEmptyRowHeader()){
                            Block emptyHeader = BlockFactory.getInstance().newBlock();
                            if(isTrue(includeCSSParam)){
                               WebGridHeaders container = getGridData().getWebReportGrid().getRowHeaders();
                               emptyHeader.getOrCreateProperty("cni", "Integer")
                               .setValue(getCssClassIndex(getCssPrefixUsingResultWindow() + container.getCssClass()));
                            }
                            headerBlocks.add(emptyHeader);
                        }

                        for (int headerColIndex = 0; headerColIndex < headers.size(); headerColIndex++) {
                            WebHeader header = headers.get(headerColIndex);
                            Block headerModel = createHeader(header,hasMetricHeaders);
                            headerBlocks.add(headerModel);
                        }
                        rootHeaderBlocks.add(headersBlock);
               }
           }
        }

        /**
         * A page header block holds only the element ID of its current element.
         */
        private Block createPageHeader(WebHeader header) throws Exception {
            Block cetModel = BlockFactory.getInstance().newBlock();
            WebElement element = header.getWebElement();
            cetModel.getOrCreateProperty("eid", "String").setValue(element.getElementID());
            return cetModel;
        }

        /**
         * Builds one header cell. Spans are written only when greater than 1. Actions come from
         * getActions and are then adjusted for keep-only and edit. The block gets CSS, sort,
         * metric index and total flags, then either index properties or the display name, and
         * finally derived-element and drilling flags.
         */
        protected Block createHeader(WebHeader header,boolean needIndex) throws Exception  {

            Block headerModel = BlockFactory.getInstance().newBlock("HeaderModel");
            long actions = getActions(header);
            if(header.getRowSpan() > 1){
                headerModel.getProperty("rs").setValue(header.getRowSpan());
            }
            int colSpan = getColSpan(header);
            if(colSpan>1){
                headerModel.getProperty("cs").setValue(getColSpan(header));
            }

            // In this mode keep-only is offered only on plain element headers, not on totals,
            // metric headers or titles with old derived elements.
            if (getViewBean().isFeatureAvailable("rw-ive-mode-available") &&
                 !isTotalHeader(header) && getMetricIndex(header) == null && !isOldDe(header.getTitle(), null)) {
                actions = ActionType.KEEP_ONLY.add(actions);
            }
            // disable editing when the header does not allow it
            if (header.isEditDisable()) {
                actions = ActionType.EDIT.clear(actions);
            }
            // "at" is written only when the low 32 bits hold an action; hasActions and
            // convertForClient drop the ActionTypeProperty flags, so a header with only total
            // flags gets no "at".
            if(ActionType.hasActions(actions)){
                headerModel.getProperty("at").setValue(ActionType.convertForClient(actions));
            }

            if(ActionType.DRILLING.isPresent(actions)) {
                headerModel.getOrCreateProperty("dpt", "Integer").setValue(header.getDepth());
                // see if disable drill map drilling is configured.
                // if yes, add the additional information about disabling drill map drilling to the xtab header.
                if("2".equals(getAppContext().getPreferences().getValue("rwDrillOption"))){
                    headerModel.getOrCreateProperty("sdm", "Boolean").setValue(true);
                }
            }
            //logic for derived elements
            if(isElement(header) || header.isDerivedElement() && getViewBean().isFeatureAvailable("check-outline-mode")){
              headerModel.getOrCreateProperty("dpt", "Integer").setValue(header.getDepth());
            }

            if(isTrue(includeCSSParam)){
                headerModel.getProperty("cni").setValue(getCssClassIndex(header, actions));
            }

            if(header.getTransactionAction()>0){
                headerModel.getProperty("tav").setValue(header.getTransactionAction());
            }

            headerModel.getProperty("so").setValue(getSortOrder(header));
            // Null for headers that are not template metrics, otherwise the 0-based metric
            // position.
            headerModel.getProperty("mix").setValue(getMetricIndex(header));

            headerModel.getProperty("o").setValue(header.getOrdinal());

            if (header.isModifiedByTransaction()) {
                headerModel.setOrCreateProperty("mdf", "Integer", 1);
            }
            // Both branches write the same two keys, so if both flags were set the TOTAL branch,
            // which runs later, wins with stt 1; total rows give stt 2.
            if (ActionTypeProperty.ON_TOTAL_ROW.isPresent(actions)) {
                headerModel.setOrCreateProperty("stt", "Integer", 2);
                headerModel.setOrCreateProperty("hst", "Integer", header.getTotalType());
            }
            if (ActionTypeProperty.TOTAL.isPresent(actions)) {
                headerModel.setOrCreateProperty("stt", "Integer", 1);
                headerModel.setOrCreateProperty("hst", "Integer", header.getTotalType());
            }

            // Semantics 4 and 7 always send their type in "ts"; the other complex types only when
            // the header is editable. The rendered value is always sent.
            if(isComplex(header)){
                if (header.getSemantics() == 4
                        || header.getSemantics() == 7) {
                    headerModel.getProperty("ts").setValue(header.getSemantics());
                } else {
                    if (ActionType.hasActions(actions) && ActionType.EDIT.isPresent(actions))
                        headerModel.getProperty("ts").setValue(header.getSemantics());
                }
                headerModel.getProperty("v").setValue(getValue(header));
            }else{
                WebElement webElement = header.getWebElement();
                if(!(webElement!=null && !StringUtils.isEmpty(webElement.getDisplayName()))){
                    headerModel.getProperty("v").setValue(getValue(header));
                }
            }

            WebTitleUnit root = getRoot(header.getTitle());
            // Selector-current headers name the root title's target, or "Metrics" for the metrics
            // unit, which has no target.
            if(header.isCurrentSelectorElement() && root!=null){
            if(root.getTarget()!=null)
                headerModel.getOrCreateProperty("cet", "String").setValue(root.getTarget().getID());
            else
                headerModel.getOrCreateProperty("cet", "String").setValue("Metrics");
            }

            if(needIndex){

                Boolean forceShowIndex = null;
                if(getStringValue(forceShowAttributeFormParam).equalsIgnoreCase("true")){
                    forceShowIndex = Boolean.TRUE;
                }
                // The element index counts forms only when forceShowForm is "true"; with null the
                // header's default applies.
                headerModel.getProperty("idx").setValue(header.getWebElementIndex(forceShowIndex));
                if(isTrue(includeBlockIndicesPropertiesParam)){
                    headerModel.getProperty("tui").setValue(getTitleUnitIndex(header));
                    headerModel.getProperty("ui").setValue(getUnitIndex(header));
                    headerModel.getProperty("pi").setValue(getParentIndex(header, actions));
        			if(header instanceof WebAttributeHeader){
        				headerModel.getProperty("fi").setValue(getTitleFormIndex((WebAttributeHeader)header));
        			}
                }
            }else{
                String displayValue = header.getDisplayName();
                // An empty name becomes a non-breaking space, so the client cell is not empty.
                if (displayValue.equals("")){
                	displayValue = "&nbsp;";
                }

                headerModel.getOrCreateProperty("n", "String").setValue(displayValue);
            }

           headerModel.getOrCreateProperty("um", "Boolean").setValue(isDerivedMetric(header));

            if(isOLAP(header.getTarget())){
                headerModel.getOrCreateProperty("olap", "Boolean").setValue(true);
            }

            //attaching depth and derived element index
            if(header.isNDE()){
                WebDerivedElement derivedElement = (WebDerivedElement) header.getTarget();
                    if(derivedElement!=null) {
                        headerModel.put("dpt", header.getDepth());
                        RWUserDEObject parentAttr = null;
                        if(root!=null && root.getTarget()!=null) {
                            parentAttr  = getDEObject(root.getTarget().getID());
                        }
                        if(parentAttr!=null) {
                            headerModel.put("dei", parentAttr.getElements().indexOf(derivedElement.getID()));
                        }
                    }
            }

            // If drilling on header is disabled.
            if (!allowLinkDrillingOnHeader(header)) {
                // Set "slm" and "sdm" properties to true.
                headerModel.getOrCreateProperty("sdm", "Boolean").setValue(true);
                headerModel.getOrCreateProperty("slm", "Boolean").setValue(true);
            }

            // add element form index.
            headerModel.setOrCreateProperty("fmi", "Integer", header.getWebElementIndex(Boolean.TRUE));

            return headerModel;
        }

        /**
         * Only headers of type 4 follow the allowLinkDrillingOnHeader preference; every other
         * header type allows link drilling.
         */
        private boolean allowLinkDrillingOnHeader(WebHeader header) {
            // headers of type 4 follow the link drilling preference; all others allow it
            return allowLinkDrillingOnHeader() || header.getHeaderType() != 4;
        }

        /**
         * Try to get the value of preference which is used to set whether to allow link drilling for the headers in grid.
         * The value is read once and cached.
         * @return true only if the preference is set to 1.
         */
        private boolean allowLinkDrillingOnHeader(){
            if(shouldAllowLinkDrillingOnHeader == EnumTriStateIndicator.MAYBE){
                shouldAllowLinkDrillingOnHeader =
                        EnumTriStateIndicator.mapFromBoolean("1".equals(getAppContext()
                        .getPreferences().getValue("allowLinkDrillingOnHeader")));
            }
            return shouldAllowLinkDrillingOnHeader.mapToBoolean();
        }

        /**
         * Whether to disable drill map drilling.
         * @return true if configure to disable drill map drilling otherwise false.
         */
        private boolean shouldDisableLinkHyperLinkDrill() {
            if(shouldDisableHyperLinkDrill == EnumTriStateIndicator.MAYBE){
                shouldDisableHyperLinkDrill =
                    EnumTriStateIndicator.mapFromBoolean("1".equals(getAppContext()
                        .getPreferences().getValue("drillDisableHyperlinkDrill")));
            }
            return shouldDisableHyperLinkDrill.mapToBoolean();
        }

        /**
         * Precedence groups this as: not on a total row, not derived, and either header type 2 or
         * a type 1 header whose target is an attribute (type 12). Total rows are checked by
         * scanning the matching grid row.
         */
        private boolean isElement(WebHeader header) throws WebObjectsException, WebBeanException{
            if (header != null) {
                return !isOnTotalRow(header) && !header.isDerivedElement()
                   && (header.getHeaderType() == 2
                       || header.getHeaderType() == 1
                       && header.getTarget() != null
                       && header.getTarget().getType() == 12);
            }
            return false;
        }

        /**
         * Returns the position of the header's form among the form IDs of its title unit; for
         * example, if the forms are [F1, F2] and the header shows F2, it returns 1. A form that is
         * not found gives 0, the same as the first form.
         */
        private int getTitleFormIndex(WebAttributeHeader header) {
        	 int index = 0;
             String formID = header.getWebAttributeForm().getID();
             List<?> forms = getTitleFormIDs(header.getTitleUnit(null));
        	for(int i=0; i< forms.size(); i++){
        		if(((String)forms.get(i)).equals(formID)){
        			index = i;
        			break;
        		}
        	}
        	return index;
		}

        /**
         * Row titles and their widths are built before the column titles, which carry no widths.
         * rowSubPos and colSubPos come from the view's subtotal-position setting for axes 1 and 2.
         */
        protected Block createGridTitlesModelBlock() throws Exception {
            Block block = BlockFactory.getInstance().newBlock("GridTitlesModel");

            block.getProperty("show").setValue(isVisible(1));
            block.getProperty("rec").setValue(removeExtraColumn());
            block.getProperty("rowSubPos").setValue(getSubtotalsPosition(1));
            block.getProperty("colSubPos").setValue(getSubtotalsPosition(2));

            if (forceColSpanOne) {
                populateTitlesNormalizedRows(block);
                populateWidthsNormalizedTitles(block, getTitleWidths());
            } 
            else {
                populateTitles(block, 1);
                populateWidths(block, getTitleWidths());
            }
            populateTitles(block, 2);

            return block;
        }

        /**
         * Both the grid and its page headers must exist and be non-empty.
         */
        private boolean hasPageHeaders() throws WebBeanException, WebObjectsException{
            return getGridData().getWebReportGrid()!=null
            && getGridData().getWebReportGrid().getPageHeaders()!=null
            && !getGridData().getWebReportGrid().getPageHeaders().isEmpty();
        }

        /**
         * Axis 1 writes to "row", 2 to "col" and 3 to "pag". Per title, subtotal info is added
         * before sort info, and both can write "stt", so the value from addSortInfo wins when both
         * apply.
         */
        private void populateTitles(Block block, int axis) throws Exception {
            List<? extends WebTitleUnit> gridTitles = getGridTitles(axis);
            BlockList titlesBlock = null;

            String prefix = "row";
            switch (axis) {
                case 1:
                    prefix = "row";
                    break;
                case 2:
                    prefix = "col";
                    break;
                case 3:
                    prefix = "pag";
                    break;
                default:
                    throw new IllegalArgumentException("Axis " + axis + " not supported");
            }

            titlesBlock = MojoRWDTransform.getList(block, prefix);
            for (int i = 0; i < gridTitles.size(); i++) {
                Block titleBlock = BlockFactory.getInstance().newBlock("TitleUnitModel");
                WebTitleUnit title = gridTitles.get(i);
                long actions = getActions(title);
                // getColumnSpan gives the span for row-axis titles, 1 for column-axis titles and 0
                // for others, so "cs" appears only on row titles that span several columns.
                int colSpan = getColumnSpan(title);
                if (colSpan > 1) {
                    titleBlock.getProperty("cs").setValue(colSpan);
                }

                if (title.isCurrentSelectorElement()) {
                    WebTitleUnit root = getRoot(title);
                    if (root.getTarget() != null) {
                        titleBlock.getOrCreateProperty("cet", "String").setValue(root.getTarget().getID());
                    } else {
                        titleBlock.getOrCreateProperty("cet", "String").setValue("Metrics");
                    }
                }

                addSubtotalsInfo(titleBlock, title);
                addSortInfo(titleBlock, title);
                configureTitleBlock(titleBlock, title, actions);
                titlesBlock.add(titleBlock);
            }
        }

        /**
         * Applies only to a metrics-only title (null target) whose first element has type 2, when
         * hierarchicalSort is "1" and the document grid definition is present. It sends the type
         * of the first active template subtotal of that metric. Only when the metric has no
         * template subtotal enumeration at all does it fall back to the first metric subtotal. It
         * sends -1 when neither gives a type.
         */
        private void addSortInfo(Block titleBlock, WebTitleUnit title) throws WebObjectsException, WebBeanException {
            if (title.getTarget() != null) {
                return;
            }

            List<WebElement> elements = title.getWebElements();
            if (elements.size() == 0) {
                return;
            }

            WebElement e = elements.get(0);
            if (e.getElementType() != 2) {
                return;
            }

            String hierarchicalSort = getAppContext().getPreferences().getValue("hierarchicalSort");
            if (!"1".equals(hierarchicalSort) ) {
                return;
            }

            RWGridGraphDef rwGridGraphDef = getRWGridGraphDef();
            if (rwGridGraphDef == null) {
                return;
            }

            if (rwGridGraphDef.getViewInstance() == null) {
                return;
            }

            WebObjectInfo tableInfo = e.getTarget();
            WebTemplateMetrics metrics = rwGridGraphDef.getViewInstance().getTemplate().getTemplateMetrics();
            // Finds the template metric by the element's target object through keyOf and
            // getItemByKey.
            WebTemplateMetric metric = metrics.getItemByKey(metrics.keyOf(tableInfo));
            WebTemplateMetricSubtotals subtotals = metric.getSubtotals();

            int sortByType = -1;

            Enumeration<?> sortBys = metric.getTemplateSubtotals();
            if (sortBys != null) {
                WebTemplateSubtotal subtotal = null;
                for (;sortBys.hasMoreElements();) {
                    subtotal = (WebTemplateSubtotal)sortBys.nextElement();
                    if (subtotal != null && subtotal.isActive()) {
                        sortByType = subtotal.getType();
                        break;
                    }
                }
            }
            else {
                if (subtotals.size() > 0) {
                    // if not sort info, use the first subtotal as it is for title sort
                    sortByType = subtotals.get(0).getType();
                }
            }

            titleBlock.getOrCreateProperty("stt", "Integer").setValue(sortByType);
        }

        /**
         * "avst" counts all template subtotals. "ast" lists one {t:type} per active unit subtotal
         * (instance type 2) whose units include this title's target. When no subtotal is active
         * the method returns before writing "ast".
         */
        private void addSubtotalsInfo(Block titleBlock, WebTitleUnit title) throws WebObjectsException, WebBeanException {
            // add subtotal information to title

            RWGridGraphDef rwGridGraphDef = getRWGridGraphDef();
            if (rwGridGraphDef == null || rwGridGraphDef.getViewInstance() == null || rwGridGraphDef.getViewInstance().getTemplate() == null) {
                return;
            }
            WebTemplateSubtotals sources = rwGridGraphDef.getViewInstance().getTemplate().getSubtotals();

            boolean outlineMode = getViewBean().isFeatureAvailable("check-outline-mode");

            titleBlock.getOrCreateProperty("avst", "Integer").setValue(sources.size());
            
            
            // list the active subtotals that apply to this title's target
            Enumeration<?> subtotalsEnum = sources.getActiveSubtotals();
            if (!subtotalsEnum.hasMoreElements()) {
                return;
            }

            BlockFactory factory = BlockFactory.getInstance();
            BlockList subtotalList = factory.newBlockList();
            WebObjectInfo unit;
            

            Enumeration<?> units;
            WebSubtotalInstance subtotalInstance;
            while (subtotalsEnum.hasMoreElements()) {
                Block subtotalModelBlock = factory.newBlock();
                WebTemplateSubtotal subtotal = (WebTemplateSubtotal) subtotalsEnum.nextElement();
                subtotalInstance = subtotal.getInstance();
                // In outline mode a column title with no "stt" takes the type of the first active
                // subtotal; later subtotals leave it unchanged.
                if (outlineMode && title.getAxisType() == 2 && titleBlock.getProperty("stt") == null){
                  			titleBlock.setOrCreateProperty("stt", "Integer", subtotal.getType());
                }
                if (subtotalInstance.getType() == 2) {
                    units = ((WebUnitSubtotalInstance) subtotalInstance).getUnits().elements();
                    while (units.hasMoreElements()) {
                        unit = (WebObjectInfo)units.nextElement();
                        if (title.getTarget() != null && unit.getID().equals(title.getTarget().getID())) {
                            // this unit has subtotals!
                            subtotalModelBlock.setOrCreateProperty("t", "Integer", subtotal.getType());
                            subtotalList.add(subtotalModelBlock);
                            break;
                        }
                    }
                }
            }
            titleBlock.getOrCreateProperty("ast", "List").setValue(subtotalList);
        }

        private void configureTitleBlock(Block titleBlock, WebTitleUnit title, long titleAction) throws Exception {
            // getTtlOi gives the root title's object; "id" falls back to "" and "otp"/"ost" to -1
            // when there is none.
            WebObjectInfo obj = getTtlOi(title);
            titleBlock.getProperty("n").setValue(getName(title));

            if(isTrue(includeCSSParam))
                titleBlock.getProperty("cni").setValue(getCssClassIndex(title, titleAction));

            String showDescriptionAsTooltip = this.getAppContext().getPreferences().getValue("showDescriptionAsTooltip");
            if("1".equals(showDescriptionAsTooltip)){
                if(title.getTarget()!=null){
                   String strDesc = title.getTarget().getDescription();
                   titleBlock.getProperty("desc").setValue(HTMLHelper.encode(strDesc));
                }
            }

            // getElementsBlock sets the index only for the first element that receives an ID, so
            // "dfi" is present only when at least one element ID was written.
            IntWrapper index = new IntWrapper(-1);
            titleBlock.getProperty("es").setValue(getElementsBlock(title, titleAction, index));
            if(index.getInt()>=0)
                titleBlock.getProperty("dfi").setValue(index.getInt());

            titleBlock.getProperty("so").setValue(getSortOrder(title));
            titleBlock.getProperty("id").setValue(obj!=null?obj.getID():"");
            titleBlock.getProperty("otp").setValue(obj!=null?obj.getType():-1);
            titleBlock.put("ost", obj!=null?obj.getSubType():-1);
            titleBlock.getProperty("fid").setValue(getFormID(title));
            titleBlock.getProperty("ftp").setValue(getFormType(title));

            if(ActionType.hasActions(titleAction)){
                titleBlock.getProperty("at").setValue(ActionType.convertForClient(titleAction));
            }
            titleBlock.getProperty("dp").setValue(getDrillPathBlock(title));
            titleBlock.getProperty("sc").setValue(getSelectorBlock(title));
            titleBlock.getProperty("lm").setValue(getLinkMapBlock(title));

            // If drill map drilling is disabled.
            if("2".equals(getAppContext().getPreferences().getValue("rwDrillOption"))) {
                titleBlock.getOrCreateProperty("sdm", "Boolean").setValue(true);
            }

            // If drilling on header is disabled.
            if (!allowLinkDrillingOnHeader()) {
                // Set "slm" and "sdm" properties to true.
                titleBlock.getOrCreateProperty("sdm", "Boolean").setValue(true);
                titleBlock.getOrCreateProperty("slm", "Boolean").setValue(true);
            }

            if (isOLAP(obj)) {
                titleBlock.getOrCreateProperty("olap", "Boolean").setValue(true);
            }
          //fix index
            WebObjectInfo target = title.getTarget();
            // Only attribute-form subtitles (target type 21) carry their index, in "fix".
            if(target!=null){
               int targetType = target.getType();
               if(targetType == 21 && title instanceof WebSubTitle){
                   WebSubTitle sbtt = (WebSubTitle) title;
                   titleBlock.getProperty("fix").setValue(sbtt.getIndex());
               }
            }

            // Lists the title's forms, preferring working-set versions. The name is the form's use
            // name when set, otherwise its display name; for example, use name "Code" wins over
            // display name "ID".
            BlockList fs = MojoRWDTransform.getList(titleBlock, "fs");
            List<WebAttributeForm> forms = getTitleForms(title);
            for (WebAttributeForm form : forms) {
                Block f = BlockFactory.getInstance().newBlock();

                String title_form_name = StringUtils.isNotEmpty(form.getUseName())?form.getUseName():form.getDisplayName();

                f.getOrCreateProperty("id", "String").setValue(form.getID());
                f.getOrCreateProperty("n", "String").setValue(title_form_name);
                f.getOrCreateProperty("fgr", "String").setValue(form.getGeoRole());
                f.getOrCreateProperty("bftp", "Integer").setValue(form.getBaseAttributeFormType());

                fs.add(f);
            }

            int rowSpan = getRowSpan(title);
            if (rowSpan > 1) {
                titleBlock.getProperty("rs").setValue(rowSpan);
            }
        }

  /**
   * Document grids that do not want CSS inline store a GridStylesModel in the caller's styles map
   * under the node key. All other cases write the CSS text into "cssString" on the model. Errors
   * are logged and leave the model without CSS.
   */
  void setCss()
  {
    try
    {
      if (isRWBean() && !isTrue(this.includeCSSStringForDocument))
      {
        String nodeKey = this.nodeKeyParam.getValue().toString();
        // Identity comparison against the default empty map: only a map the caller supplied is
        // written to.
        if (this.stylesMapParam.getValue() != Collections.EMPTY_MAP && StringUtils.isNotEmpty(nodeKey))
        {
          Map stylesMap = (Map)this.stylesMapParam.getValue();

          WebCSSHelper cssHelper = getCssHelper();
          if (cssHelper != null)
          {
            // A null append flag skips the styles entry, but "cssflt" is still written whenever a
            // CSS helper exists.
            Boolean shouldAppend = getViewBean().getViewInstance().shouldAppendCSS();
            if (shouldAppend != null)
            {
              Block grid = BlockFactory.getInstance().newBlock("GridStylesModel");
              cssHelper.setParentFontSize(getParentFontSize());
              cssHelper.setPrefix("mstrWeb ." + getCssPrefixUsingResultWindow());
              cssHelper.setUseRelativeFont(true);
              cssHelper.setRenderStyleTag(false);
              
              grid.getProperty("app").setValue(shouldAppend);
              // The second getCSS argument is the inverse of the append flag; the resulting CSS is
              // compacted by compressCss before it is stored.
              grid.getProperty("css").setValue(compressCss(cssHelper.getCSS(0, shouldAppend.booleanValue() == false)));
              stylesMap.put(nodeKey, grid);
            }
            this.templateBlockModel.getOrCreateProperty("cssflt", "Boolean").setValue(cssHelper.cssUsesFilter());
          }
        }
      }
      else
      {
        WebCSSHelper cssham = getCssHelper();
        if (cssham != null)
        {
          cssham.setPrefix(getCssPrefixUsingResultWindow());
          // The parent font size shrinks as zoom grows: zoom 200 gives 10 / 2 = 5, and zoom 80
          // gives 12.5, rounded to 13.
          cssham.setParentFontSize(Math.round(10.0D / (((Integer)this.zoomFactorParam.getValue()).intValue() / 100.0D)));
          cssham.setUseRelativeFont(true);
          cssham.setRenderStyleTag(false);
          this.templateBlockModel.getProperty("cssString").setValue(cssham.getCSS(0));
        }
      }
    }
    catch (Exception exception)
    {
      Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.MojoXtabTransformImpl", "setCss", exception.getMessage());
    }
  }

  private void populateTitlesNormalizedRows(Block ttl) throws Exception
  {
    populateTitles(ttl, 1);
  }
  
  /**
   * Removes newlines. For browser types other than 256 it also shortens six-digit colors whose
   * digit pairs repeat, for example #FFCC00 to #FC0, unless the # follows a quote or equals sign
   * and a space.
   */
  private String compressCss(String css) 
  {
    String newCSS = css.replace("\n", "");
    if(getAppContext().getBrowserSettings().getBrowserType() != 256)
    {
      newCSS = newCSS.replaceAll("(?<![\\x22\\x27=]\\s)\\#([0-9a-fA-F])\\1([0-9a-fA-F])\\2([0-9a-fA-F])\\3", "#$1$2$3");
    }
    return newCSS;
  }
  
  /**
   * Uses the grid's FormattingFont Size. Reports, a missing definition and a value that is not a
   * number all fall back to 10.0.
   */
  private double getParentFontSize()
  {
    double defaultFontSize = 10.0;
    try
    {
      RWGridGraphDef rwGridDef = getRWGridGraphDef();
      if (null != rwGridDef)
      {
        String fontSize = rwGridDef.getFormat().getValue("FormattingFont", "Size");
        defaultFontSize = Double.parseDouble(fontSize);
      } 
    }
    catch (Exception e)
    {
    }
    return defaultFontSize;
  }
  
  /**
   * A WebTitle uses its own class with title rules. A subtitle recurses to its root title.
   * Anything else is logged and maps to index 0, the index of the first class interned.
   */
  private int getCssClassIndex(WebTitleUnit titleUnit, long actions)
  {
    if((titleUnit instanceof WebTitle)) {
      WebTitle webTitle = (WebTitle)titleUnit;
      StringBuilder cssClass = getCssClassIndexName(webTitle.getCssClass(), actions, true, "", new WebTitle[] { webTitle });
      return getCssClassIndex(cssClass.toString());
    }
    if((titleUnit instanceof WebSubTitle)) {
      return getCssClassIndex(getRoot(titleUnit), actions);
    }
    Log.logger.logp(Level.SEVERE, "com.ralrerix.web.app.transforms.MojoXtabTransformImpl", "getCssClassIndex", "EXCEPTION", new IllegalStateException("Cannot determine css class index from: " + titleUnit));
    return 0;
  } 

  private int getCssClassIndex(WebRowValue rowValue, long actions) {
    StringBuilder cssClass = getCssClassIndexName(rowValue.getCssClass(), actions, false, rowValue.getValue(), new WebTitle[0]);
    boolean wrapMetricValue = true;
    try
    {
      // The " nw" class is added when wrapMetricValue is "0", and also when the preference cannot
      // be read; for example "r-c2 hl" becomes "r-c2 hl nw".
      wrapMetricValue = "0".equals(getAppContext().getPreferences().getValue("wrapMetricValue"));
    }
    catch (Exception e)
    {
      wrapMetricValue = true;
    }

    if (wrapMetricValue)
    {
      cssClass.append(" nw");
    }
    return getCssClassIndex(cssClass.toString());
  }

  /**
   * The third argument to getCssClassIndexName is the link-drilling check. A header whose drilling
   * is disallowed is classed by the title rules; an allowed one is classed by the value rules,
   * where only an empty display name suppresses the link class.
   */
  private int getCssClassIndex(WebCssFormatContainer cssClass, long actions) {
    boolean disable = false;

    if (!allowLinkDrillingOnHeader((WebHeader)cssClass)) {
      disable = true;
    }
    StringBuilder className = getCssClassIndexName(cssClass.getCssClass(), actions, disable, ((WebHeader)cssClass).getDisplayName(), new WebTitle[] { ((WebHeader)cssClass).getTitle() });

    return getCssClassIndex(className.toString());
  }

  /**
   * Builds a class string from the base class: "xtab-cell" when empty, otherwise "r-" plus the
   * class. " hl" is added when the actions need a link, and " ec" for editable cells. For example,
   * class "c3" with drilling and editing can give "r-c3 hl ec".
   */
  private StringBuilder getCssClassIndexName(String xtabClass, long actions, boolean isTitle, String rowValue, WebTitle...titleUnit) {

    StringBuilder cssClass = new StringBuilder();

    if (xtabClass.length() == 0) {
      cssClass.append("xtab-cell");
    } else {
      cssClass.append("r-").append(xtabClass);
    }

    WebDrillMap drillPaths = null;
    // When drillDisableHyperlinkDrill is "1", requiresLinks ignores drilling, so only selectors
    // and default hyperlinks can still add " hl".
    boolean templateMetricsUseMAttr = shouldDisableLinkHyperLinkDrill();

    boolean disableLink = false;
    if (isTitle)
      disableLink = (!(allowLinkDrillingOnHeader()) && (!(ActionType.SELECTOR_CONTROL.isPresent(actions))));
    else {
      disableLink = StringUtils.isEmpty(rowValue);
    }

    if (requiresLinks(actions, templateMetricsUseMAttr) && !disableLink) {
      // Row values pass no titles, so they take the final branch and get " hl" whenever links are
      // required and the value is non-empty.
      if (titleUnit.length == 1)
      {
        WebDrillMap allDrillPaths = getDrillMap(titleUnit[0]);

        if (allDrillPaths != null) {
          drillPaths = allDrillPaths.getUniqueDrillPaths();
        }
        
        if (drillPaths != null) {
          drillPaths = drillPaths.getUniqueDrillPaths();
        }
        
        boolean shouldShowTitleHyperLink = ActionType.SELECTOR_CONTROL.isPresent(actions) || (ActionType.HYPERLINK.isPresent(actions) && !(ActionTypeProperty.NO_DEFAULT_HYPERLINK.isPresent(actions)));

        // Drill paths count only for non-title cells that have at least one high-importance path;
        // selectors and hyperlinks with a default link qualify on their own.
        if (((drillPaths != null) && (drillPaths.size() > 0) && (!isTitle) && hasDrillPathsWithHighImportanceAvailable(drillPaths)) || (shouldShowTitleHyperLink))
        {
          // With no hyperlink or selector, rwDrillOption decides: "2" needs a path of importance
          // 1, "6" a drill-within path, "3" importance 1 or 2 or drill-within, and any other value
          // always adds " hl".
          String metricsDrillOption = getAppContext().getPreferences().getValue("rwDrillOption");
          if ((ActionType.HYPERLINK.isPresent(actions)) && !((ActionTypeProperty.NO_DEFAULT_HYPERLINK.isPresent(actions))))
            cssClass.append(" hl");
          else if (ActionType.SELECTOR_CONTROL.isPresent(actions))
          {
            cssClass.append(" hl");
          }
          else if (("2".equals(metricsDrillOption)) && (drillPaths != null))
          {
            for (int i = 0; i < drillPaths.size(); ++i) {
              if (drillPaths.get(i).getImportance() == 1) {
                cssClass.append(" hl");
                break;
              }
            }
          }
          else if (("6".equals(metricsDrillOption)) && (drillPaths != null))
          {
            for (int i = 0; i < drillPaths.size(); ++i) {
              if (drillPaths.get(i).isDrillWithin()) {
                cssClass.append(" hl");
                break;
              }
            }
          }
          else if ("3".equals(metricsDrillOption) && (drillPaths != null))
          {
            for (int i = 0; i < drillPaths.size(); ++i) {
              if (((drillPaths.get(i).getImportance() == 1) || (drillPaths.get(i).getImportance() == 2)) || (drillPaths.get(i).isDrillWithin()))
              {
                cssClass.append(" hl");
                break;
              }
            }
          }
          else
            cssClass.append(" hl");
        }
      }
      else {
        cssClass.append(" hl");
      }
    }

    if (ActionType.EDIT.isPresent(actions)) {
      cssClass.append(" ec");
    }
    return cssClass;
  }
  
  /**
   * Interns a class name: a new name gets the next index, equal to the map size, and a repeated
   * name gets its existing index. For example, "r-a", "r-b", "r-a" give 0, 1, 0.
   */
  private int getCssClassIndex(String cssClass) {
    if (this.cssMap == null) {
      this.cssMap = new LinkedHashMap();
    }

    Integer cssClassIdx = (Integer)this.cssMap.get(cssClass);
    if (cssClassIdx != null) {
      return cssClassIdx.intValue();
    }
    int idx = this.cssMap.size();
    this.cssMap.put(cssClass, Integer.valueOf(idx));
    return idx;
  }
  
  /**
   * Same interning for fill colors: each distinct color string gets the next index in
   * cellFillColorMap.
   */
  int getBackgroundFillColorIndex(String cssClass) {
    if (this.cellFillColorMap == null) {
      this.cellFillColorMap =  new LinkedHashMap();
    }

    Integer cssClassIdx = (Integer)this.cellFillColorMap.get(cssClass);
    if (cssClassIdx != null) {
      return cssClassIdx.intValue();
    }
    int idx = this.cellFillColorMap.size();
    this.cellFillColorMap.put(cssClass, Integer.valueOf(idx));
    return idx;
  }

  /**
   * Same interning for threshold keys. They can be colors or raw value text, depending on the
   * semantics setThresholdInfo handles.
   */
  int getThresholdIndex(String cssClass) {
    if (this.thMap == null) {
      this.thMap = new LinkedHashMap();
    }

    Integer cssClassIdx = (Integer)this.thMap.get(cssClass);
    if (cssClassIdx != null) {
      return cssClassIdx.intValue();
    }
    int idx = this.thMap.size();
    this.thMap.put(cssClass, Integer.valueOf(idx));
    return idx;
  }

  /**
   * A total never needs a link. Drilling needs one unless disable is set, a selector always needs
   * one, and a hyperlink needs one only when a default link exists.
   */
  private static boolean requiresLinks(long actions,
      boolean disable) {
    if (ActionTypeProperty.TOTAL.isPresent(actions)) {
      return false;
    }
    if ((ActionType.DRILLING.isPresent(actions)) && (!(disable))) {
      return true;
    }
    if (ActionType.SELECTOR_CONTROL.isPresent(actions)) {
      return true;
    }
    if (ActionType.HYPERLINK.isPresent(actions)) {
      return !(ActionTypeProperty.NO_DEFAULT_HYPERLINK.isPresent(actions));
    }

    return false;
  }
  
  /**
   * Builds type!unitID!formID!formType, for example "12!<attributeID>!<formID>!<formType>", which
   * is the same layout getAppliedSorts uses for form sorts. Null means the title is unsorted or
   * there are no sorts.
   */
  public Boolean getSortOrder(WebTitleUnit headerTitle)
  {
    Boolean ascending = null;
    Map appliedSorts = getAppliedSorts();
    if(!appliedSorts.isEmpty())
    {
      StringBuilder key = new StringBuilder();
      key.append(getUnitDssType(headerTitle));
      key.append("!");
      key.append(getUnitID(headerTitle));
      key.append("!");
      key.append(getFormID(headerTitle));
      key.append("!");
      key.append(getFormType(headerTitle));
      
      ascending = (Boolean) appliedSorts.get(key.toString());
    }
    return ascending;
  }
  
  /**
   * Sort state is looked up only for column-axis headers in the last column position, and only
   * when the metrics unit is also on the columns at or before that position. Other headers get
   * null.
   */
  public Boolean getSortOrder(WebHeader header)
  {
    Boolean sortOrder = null;
    boolean isValidForSortKey = false;
    
    int axisType = header.getTitle().getAxisType();
    int position = header.getTitle().getPosition();
    try
    {
      WebTemplate template = getWebTemplate();
      if(axisType == 2 && template != null && position == template.getColumns().size()) //Column
      {
        WebTemplateMetrics headerMetrics = template.getTemplateMetrics();
        if(headerMetrics != null)
        {
          int metricAxisType = headerMetrics.getTemplateUnit().getAxisIndex();
          int metricPosition = headerMetrics.getTemplateUnit().getPosition();
          
          if(metricAxisType == 2 && metricPosition <= position) 
          { //metrics are on the columns, at or before this header's position
            isValidForSortKey = true;
          }
        }
      }
      
      if(isValidForSortKey)
      {
        Map appliedSorts = getAppliedSorts();
        if(!appliedSorts.isEmpty())
        {
          StringBuilder keyElements = new StringBuilder();
          StringBuilder keyMetrics = new StringBuilder();
          // Walks from the header up through its parents. Each metric adds "type!ID!" and each
          // element adds its ID and ";", and the metric part comes first. For example, a metric M
          // under element E1 gives "4!M!E1;", matching the metric-sort keys.
          do{
            if(isTemplateMetric(header))
            {
              keyMetrics.append(header.getTarget().getType());
              keyMetrics.append("!");
              keyMetrics.append(header.getTarget().getID());
              keyMetrics.append("!");              
            }
            else
            {
              String strElement = WebElementHelper.getElementID(header.getWebElement(), 2); 
              keyElements.append(strElement).append(";");
            }
            header = header.getParent();
          }while(header != null);
          
          StringBuilder combinedKey = keyMetrics.append(keyElements);
          
          sortOrder = (Boolean) appliedSorts.get(combinedKey.toString());
        }
      }
    }
    catch(MSTRCheckedException e)
    {
      sortOrder = null;
    }
    return sortOrder;
  }
  
  /**
   * The metric header's mix is 1-based; mix 3 gives index 2.
   */
  public Integer getMetricIndex(WebHeader header)
  {
    Integer metricIndex = null;
    if(isTemplateMetric(header))
    {
      metricIndex = ((((WebMetricHeader)header).getMix()) - 1);
    }
    return metricIndex;
  }
  
  private static String getAttributeID(WebTitleUnit oi) throws WebObjectsException
  {
    // Walks up the parents to the first attribute target, giving "" when there is none.
    WebAttribute attribute = getAttribute(oi);
    return attribute != null ? attribute.getID() : "";
  }
  
  protected static WebAttribute getAttribute(WebTitleUnit title) throws WebObjectsException
  {
    if(title != null)
    {
      WebObjectInfo oi = title.getTarget();
      if(oi != null && oi.getType() == 12 /*Attribute*/)
      {
        return (WebAttribute)oi;
      }
      else
      {
        return getAttribute(title.getParent());
      }
    }
    return null;
  }

  /**
   * Only header type 2 is treated as an attribute header with a form; all others give null.
   */
  private static WebAttributeForm getAttributeForm(WebHeader header)
  {
    WebAttributeForm form = null;
    if(header.getHeaderType() == 2)
    {
      form = ((WebAttributeHeader)header).getWebAttributeForm();
    }
    return form;
  }
  
  /**
   * Empty when the title resolves to no form; getSortOrder relies on this for its key.
   */
  public String getFormID(WebTitleUnit title)
  {
      WebAttributeForm form = getForm(title);
      return form != null ? form.getID() : "";
  }

  /**
   * A form title gives its own ID, an attribute title gives the IDs of its form children in order,
   * and anything else gives an empty list. An exception returns whatever was collected so far.
   */
  public List<String> getTitleFormIDs(WebTitleUnit title){
      List<String> formIds = new ArrayList<String>();
      try{
          if(title != null){
              WebObjectInfo wObject = title.getTarget();
              if(wObject != null){
                  if(wObject.getType() == 21 /*AttributeForm*/){
                      //form ids in the title
                      formIds.add(wObject.getID());
                  }else if(wObject.getType() == 12 /*Attribute*/){
                      Enumeration childEnum = title.getChildEnum();
                      while (childEnum.hasMoreElements()) {
                          WebObjectInfo elementChildWObjectInfo = ((WebTitleUnit) childEnum.nextElement()).getTarget();
                          if(elementChildWObjectInfo != null && elementChildWObjectInfo.getType() == 21 /*AttributeForm*/){
                              //form ids in the title
                              formIds.add(elementChildWObjectInfo.getID());
                          }
                      }
                  }
              }
          }
      }catch(WebObjectsException e){
      }
      return formIds;
  }

  /**
   * Descends only through the first child at each level until it reaches a form target, so an
   * attribute title yields its first form.
   */
  private static WebAttributeForm getForm(WebTitleUnit title)
  {
    WebAttributeForm form = null;
    try
    {
      WebObjectInfo oi = title.getTarget();
      if(oi != null)
      {
        if(oi.getType() == 21 /*AttributeForm*/)
        {
          form = (WebAttributeForm)oi;
        }
        else
        {
          Enumeration childEnum = title.getChildEnum();
          if(childEnum.hasMoreElements())
          {
            form = getForm ((WebTitleUnit)childEnum.nextElement());
          }
        }
      }
    }
    catch(WebObjectsException e)
    {
    }
    return form;
  }
  
  /**
   * -1 when no form is found, matching the key part used in getSortOrder.
   */
  public int getFormType(WebTitleUnit title)
  {
      WebAttributeForm form = getForm(title);
      return form != null ? form.getType() : -1;
  }

  /**
   * Same walk as getTitleFormIDs, but each form is replaced by the working-set version with the
   * same ID when the working set has one.
   */
  private List<WebAttributeForm> getTitleForms(WebTitleUnit title){
      List<WebAttributeForm> forms = new ArrayList<WebAttributeForm>();
      try{
          if(title != null){
              String unitID = getUnitID(title);
              WebObjectInfo wObject = title.getTarget();
              WebAttributeForm form = null;
              if(wObject != null){
                  if(wObject.getType() == 21 /*AttributeForm*/){
                      //prefer the working set version of the form
                	  WebAttributeForm temp = getWorkingSetForm(unitID, wObject.getID());
                      if (temp != null) {
                    	  forms.add(temp);
                      } else {
                    	  forms.add((WebAttributeForm) wObject);
                      }
                  }else if(wObject.getType() == 12 /*Attribute*/){
                      Enumeration childEnum = title.getChildEnum();
                      while (childEnum.hasMoreElements()) {
                          WebObjectInfo elementChildWObjectInfo = ((WebTitleUnit) childEnum.nextElement()).getTarget();
                          if(elementChildWObjectInfo != null && elementChildWObjectInfo.getType() == 21 /*AttributeForm*/){
                        	  WebAttributeForm temp = getWorkingSetForm(unitID, elementChildWObjectInfo.getID());
                              if (temp != null) {
                            	  forms.add(temp);
                              } else {
                            	  forms.add((WebAttributeForm) elementChildWObjectInfo);
                              }
                          }
                      }
                  }
              }
          }
      }catch(WebObjectsException e){
      }
      return forms;
  }
  
  /**
   * Finds the attribute in the working set and scans all its forms for the given ID. No match, a
   * missing working set, null arguments or any exception give null.
   */
  private WebAttributeForm getWorkingSetForm(String objectID, String formID) {
	  WebAttributeForm workingSetForm = null;
      if(objectID != null && formID != null){
      	try {
				if (getViewBean() != null && getViewBean().getViewInstance() != null) {
				      	WebWorkingSet workingSet = getViewBean().getViewInstance().getWorkingSet();
					if (workingSet != null) {
					      	WebObjectInfo webObjectInfo = workingSet.optObject(objectID);
					      	if (webObjectInfo != null) {
					      		WebAttribute att = (WebAttribute) webObjectInfo;
					      		WebAttributeForms forms = workingSet.getAllForms(att);
					      		for (int i =0; i < forms.size(); i++) {
					      			workingSetForm = forms.get(i);
					      			if (formID.equals(workingSetForm.getID())) {
					      				return workingSetForm;
					      			}
					      		}
					      	}
					}
				}
			} catch (Exception e) {
			}
	}
	  return null;
  }
  
  /**
   * Follows parent links to the top title unit; null only for null input.
   */
  private WebTitleUnit getRoot(WebTitleUnit titleUnit)
  {
    if(titleUnit != null)
    {
      return titleUnit.getParent() != null ? getRoot(titleUnit.getParent()) : titleUnit;
    }
    return null;
  }
  
  int getUnitDssType(WebTitleUnit title)
  {
    WebObjectInfo unit = getTtlOi(title);
    return unit != null ? unit.getType() : -1;
  }
  
  /**
   * Uses the root title's target. When that target has type 14 and the title has its own target,
   * the title's target is used instead. A missing root target or an exception gives null.
   */
  private WebObjectInfo getTtlOi(WebTitleUnit title) 
  {
    WebObjectInfo unit = null;
    try 
    {
      WebTitleUnit rootTitle = getRoot(title);
      if(rootTitle == null || rootTitle.getTarget() == null)
        return unit;
      unit = rootTitle.getTarget();
      if (unit.getType() == 14 && title.getTarget() != null) {
        unit = title.getTarget();
      }
    } 
    catch (WebObjectsException e) 
    {
      return null;
    }
    return unit;
  }

  /**
   * "" when getTtlOi finds no object.
   */
  String getUnitID(WebTitleUnit title)
  {
      WebObjectInfo unit = getTtlOi(title);
      return unit != null ? unit.getID() : "";
  }

  /**
   * Writes the class names in index order, so entry i is the name that "cni" value i refers to. It
   * returns null when no class was ever interned.
   */
  private BlockList createCssList() {
    BlockList bl = null;
    if (this.cssMap != null) {
      bl = BlockFactory.getInstance().newBlockList();
      Iterator it = this.cssMap.keySet().iterator();
      while (it.hasNext()) {
        Block cssBlock = BlockFactory.getInstance().newBlock();
        cssBlock.getOrCreateProperty("n", "String").setValue(it.next());
        bl.add(cssBlock);
      }
    }
    return bl;
  }
  
  /**
   * Shared emitter for the threshold and fill-color maps; a null map, meaning no index was ever
   * requested, gives a null list.
   */
  protected BlockList createCellFillColorList(LinkedHashMap<String, Integer> target){
    BlockList bl = null;
    if (null != target) {
      bl = BlockFactory.getInstance().newBlockList();
      Iterator it = target.keySet().iterator();
      while (it.hasNext()) {
        Block cssBlock = BlockFactory.getInstance().newBlock();
        cssBlock.getOrCreateProperty("n", "String").setValue(it.next());
        bl.add(cssBlock);
      }
    }
    return bl;
  }
  
  protected BlockList createCellFillColorList() {
    return createCellFillColorList(this.cellFillColorMap);
  }
  
  protected BlockList createThresholdList() {
    return createCellFillColorList(this.thMap);
  }

  /**
   * Collects the IDs of units used as dynamic link answers on the row and column axes; the metrics
   * unit contributes each template metric's links. The map is reused, so repeated calls add to the
   * same set.
   */
  private Map<String, String> getDynamicUnitsForLinks() throws WebBeanException, WebObjectsException {
    if (this.dynUnitsMap == null) {
      this.dynUnitsMap = new HashMap();
    }
    WebTemplate webTemplate = getWebTemplate();
    if (webTemplate != null)
    {
	  WebTemplateUnit webTemplateUnit; 
	  for (int axis = 1; axis <= 2; ++axis) {
		WebAxis axisRef = webTemplate.getAxis(axis);
	   	int axisSize = axisRef.size();
	  	for (int unit = 0; unit < axisSize; ++unit) {
	  	  webTemplateUnit = axisRef.get(unit);// column or row
	   	  if (webTemplateUnit.getUnitType() == 3) { // the metrics unit: add each template metric
	  		int metricSize = webTemplate.getTemplateMetrics().size();
	  		for (int metric = 0; metric < metricSize; ++metric) {
	  		  WebTemplateMetric templateMetric = webTemplate.getTemplateMetrics().get(metric);
	  		  addDynamicUnits(this.dynUnitsMap, templateMetric);
	  		}
	  	  }
	   	  else
	   	  {
	   	    addDynamicUnits(this.dynUnitsMap, webTemplateUnit);
	   	  }
	   	}
	  }
    }
    return this.dynUnitsMap;
  }

    /**
     * Only link type 1 answers in modes 4, 6, 7 or 9 count; these are the same modes that
     * getLinkAnswerBlock writes as "dunits".
     */
    private void addDynamicUnits(Map<String, String> map, WebHyperLinkContainer linkContainer)
            throws WebObjectsException {
        if (linkContainer != null) {
            WebHyperLinks links = linkContainer.getHyperLinks();

            if (links != null && links.size() > 0) {
                for (int i = 0, len = links.size(); i < len; i++) {
                    WebHyperLink link = links.get(i);

                    if (link.getLinkType() != 1) {
                        continue;
                    }

                    Iterator ansIter = link.getAnswers().elements();
                    while (ansIter.hasNext()) {
                        WebHyperLinkAnswer ans = (WebHyperLinkAnswer) ansIter.next();

                        int answerMode = ans.getAnswerMode();
                        if (answerMode != 6 &&
                                answerMode != 4 &&
                                answerMode != 7 &&
                                answerMode != 9) {
                            continue;
                        }

                        List dunits = (List) ans.getDynamicUnits();
                        Iterator diter = dunits.iterator();
                        while (diter.hasNext()) {
                            WebTitleUnit unit = (WebTitleUnit) diter.next();
                            WebObjectInfo oi = unit.getTarget();
                            if (oi != null) {
                                map.put(oi.getID(), null);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Element raw values with semantics 8 or 1 are never sent as "rv" by getElementsBlock.
     */
    private boolean isDate(int pSemantics) {
        return
            pSemantics == 8
            || pSemantics == 1;
    }

    /**
     * Every occurrence is replaced, and this runs after encoding. For example, with "||" the name
     * "A||B" becomes "A<br/>B".
     */
    private String getUpdatedReturnReplacementString(String pElementName) {
        String returnReplacement = this.returnReplacementParam.getValue().toString();
        if (returnReplacement != null && returnReplacement.length() > 0) {
            pElementName = StringUtils.replaceString(pElementName, returnReplacement, "<br/>");
        }
        return pElementName;
    }

    /**
     * Builds the element model blocks for the elements of a title unit.
     */
    public BlockList getElementsBlock(WebTitleUnit parent, long pActions, IntWrapper pFormIndex) {
        // Builds one ElementModel per element: the name is encoded, line breaks are applied and
        // the header color is wrapped around it. IDs, target info and raw values are added as the
        // rules below allow. An exception is logged and the blocks built so far are returned.
        BlockList blocks = BlockFactory.getInstance().newBlockList();
        try {
            List attributes = parent.getWebElements();
            if (attributes != null && !attributes.isEmpty()) {
                boolean hasElementID = requiresElementID(parent, pActions);

                // Compute the value for IsMetricOnly.
                boolean hasMetricOnly = parent.getTarget() == null /* imply metric unit */;
                boolean isIndexSet = false;
                List elements = attributes;
                for (Object element : elements) {
                    WebElement ele = (WebElement) element;
                    String eleName = ele.getDisplayName();

                    if (isTrue(this.encodeElementNameParam)) {
                        eleName = HTMLHelper.encode(eleName);
                    }

                    eleName = getUpdatedReturnReplacementString(eleName);

                    // apply header Cell Color
                    String pn = ele.getHeader().getCellColor();
                    if (!StringUtils.isEmpty(pn)) {
                        pn = "<SPAN STYLE=\"COLOR: #" + HTMLHelper.convertColorDecimalToRGB(pn) + "\" >"
                                + eleName + "</SPAN>";
                    } else {
                        pn = eleName;
                    }

                    Block elementModel = BlockFactory.getInstance().newBlock("ElementModel");
                    elementModel.getProperty("n").setValue(pn);

                    // always show element id for metric grand totals.
                    boolean metricGrandTotals = hasElementID;
                    // Element type 3 entries always get an ID when their unit's control shows
                    // totals, even if no other rule asks for element IDs.
                    if (ele.getElementType() == 3) {
                        WebTemplateUnit templateUnit = getTemplateUnit(parent);
                        if (templateUnit != null) {
                            RWControl c = templateUnit.getControl();
                            if (c != null &&
                                c.canUseSubtotals() &&
                                c.getSubtotals().getShowTotal()) {
                                metricGrandTotals = true;
                            }
                        }

                    }
                    if (metricGrandTotals) {
                        // The ID is reduced first and then encoded. The form index comes from the
                        // first element that gets an ID and is computed from the unreduced ID.
                        String id = ele.getElementID();
                        if (isTrue(this.useReducedElementIDParam)) {
                            id = WebElementHelper.reduceElementID(id);
                        }
                        if (isTrue(this.encodeElementNameParam)) {
                            id = HTMLHelper.encode(id, false);
                        }
                        elementModel.getProperty("id").setValue(id);
                        if (!isIndexSet) {
                            pFormIndex.setInt(WebElementHelper.getFormIndex(ele.getElementID(), ele.getDisplayName()));
                            isIndexSet = true;
                        }
                    }
                    // In the metrics unit, type 2 elements send the real target ID, its type and,
                    // when tooltips are on, the encoded description.
                    if (hasMetricOnly
                            && ele.getElementType() == 2) {
                        WebObjectInfo target = ele.getTarget();
                        if (target != null) {
                            // oid is the real object id, not "n".
                            elementModel.getProperty("oid").setValue(
                                    target.getID());
                            elementModel.getProperty("otp").setValue(
                                    target.getType());
                            if ("1".equals(this.getAppContext().getPreferences().getValue("showDescriptionAsTooltip"))) {
                                elementModel.getProperty("desc").setValue(
                                        HTMLHelper.encode(target.getDescription()));
                            }
                        }
                    }
                    // Raw values are sent only when transactions are available, and only when they
                    // are non-empty, differ from the displayed text, and the semantics are not 8
                    // or 1.
                    if ((1 == ele.getElementType()) && this.isFeatureAvailable("execute-transactions")) {
                        String rv = ele.getRawValue();
                        if (rv != null && rv.length() > 0 && !rv.equals(pn) && !isDate(ele.getSemantics())) {
                            elementModel.getProperty("rv").setValue(HTMLHelper.encode(rv));
                        }
                    }
                    blocks.add(elementModel);
                }
            }
        } catch (Exception ex) {
            Log.logger.logp(Level.WARNING, MojoXtabTransformImpl.class
                    .getCanonicalName(), "getElementsBlock", ex.getMessage());
        }

        return blocks;
    }

    /**
     *
     * this method gets a DE object, given its ID.
     */
    private RWUserDEObject getDEObject(String pDEID) {
        // Looks the ID up among all user derived-element objects of the document's datasets; a
        // report, missing datasets or any error give null.
        try {
            RWDataSets dataSets =
                this.rwBean().getRWInstance().getDefinition()
                    .getDataSets();
            if (dataSets == null) {
                return null;
            }
            return (RWUserDEObject) dataSets.getAllUserDEObjects().get(pDEID);
        } catch (Exception exe) {
            return null;
        }
    }

    /**
     * this method adds the dataset id of the DE object of the given title
     * unit to the value block.
     *
     */
    private void addDEInfo(Block valueBlock, WebTitleUnit parent) {
        // With no title object the lookup uses an empty ID; "datasetId" is added only when a
        // derived-element object is found.
        WebObjectInfo objInfo = this.getTtlOi(parent);
        RWUserDEObject deObject = null;
        if (objInfo != null) {
            deObject = this.getDEObject(objInfo.getID());
        }
        else {
            deObject = this.getDEObject("");
        }
        if (deObject != null) {
            valueBlock.put("datasetId", deObject.getDataSet().getID());
        }
    }

    /**
     * An element ID is required by any of these, checked in order: a type 6 element selector on
     * the grid, IVE mode, forceShowForm, includeElementID, or a template unit that has a control,
     * is the metrics unit, sits on the column axis, or is used as a dynamic link answer.
     */
    private boolean requiresElementID(WebTitleUnit pWebTitleUnit, long pActions) throws WebObjectsException, WebBeanException {
        String forceShowAttributeFormValue = this.getStringValue(this.forceShowAttributeFormParam);
        RWGridGraphDef grid = this.getRWGridGraphDef();
        if (grid != null) {
            List controls = grid.getControls();
            if (controls != null) {
                for (int i = 0; i < controls.size(); i++) {
                    Object ctrl = controls.get(i);
                    if (ctrl instanceof RWElementSelector) {
                        RWElementSelector es = (RWElementSelector) ctrl;
                        if (es.getType() == 6) {
                            return true;
                        }
                    }
                }
            }
        }
        if (this.getViewBean().isFeatureAvailable("rw-ive-mode-available")) {
            return true;
        }
        if (forceShowAttributeFormValue.equalsIgnoreCase("true")) {
            return true;
        }
        if (isTrue(this.includeElementIDParam)) {
            return true;
        }

        WebTemplateUnit templateUnit = getTemplateUnit(pWebTitleUnit);
        if (templateUnit != null) {
            boolean required = templateUnit.getControl() != null
                    || templateUnit.getUnitType() == 3
                    || templateUnit.getAxisIndex() == 2;
            // units used as dynamic answers of links also need the element id
            if (!required) {
                required = this.getDynamicUnitsForLinks().containsKey(getAttributeID(pWebTitleUnit));
            }
            return required;
        }
        return false;
    }

    /**
     * Walks up the title unit parents to the template unit of the enclosing title.
     */
    private static WebTemplateUnit getTemplateUnit(WebTitleUnit pWebTitleUnit) throws WebObjectsException {
        // Subtitles walk up to their WebTitle; a chain with no WebTitle gives null.
        if (pWebTitleUnit instanceof WebTitle) {
            return ((WebTitle) pWebTitleUnit).getWebTemplateUnit();
        }
        if (pWebTitleUnit != null) {
            return getTemplateUnit(pWebTitleUnit.getParent());
        }
        return null;
    }

    /**
     * Always true for this transform, so the DHTML check in transformForRequestSuccessful always
     * lets processing continue.
     */
    @Override
    public boolean isDhtml() {
        return true;
    }

    /**
     * Axis 1 gives the row headers, 2 the column headers and 3 the page headers. Any other value,
     * or any error, is logged and gives an empty list.
     */
    public List<WebHeaders> getHeadersList(int axisType) {
        List<WebHeaders> headerlist = new ArrayList<WebHeaders>();
        try {
            WebGridHeaders headers = null;
            switch (axisType) {
                case 1:
                    headers =
                            this.getGridData().getWebReportGrid()
                                    .getRowHeaders();
                    break;
                case 2:
                    headers =
                            this.getGridData().getWebReportGrid()
                                    .getColumnHeaders();
                    break;
                case 3:
                    headers =
                            this.getGridData().getWebReportGrid()
                                    .getPageHeaders();
                    break;
                default:
                    throw new IllegalArgumentException(
                            "Invalid axis type passed");
            }

            for (int i = 0, len = headers.size(); i < len; i++) {
                WebHeaders webheaders = headers.get(i);
                headerlist.add(webheaders);
            }
        } catch (Exception ex) {
            Log.logger.logp(Level.WARNING, MojoXtabTransformImpl.class
                    .getCanonicalName(), "getHeadersList", ex.getMessage());
        }

        return headerlist;
    }

    /**
     * Returns the fill color of the row value; when none is found, a random
     * shade of the form #FF00xx is returned.
     */
    String retrieveBackgroundColor(WebRowValue pRowValue) {
        // Fill style "1" gives "transparent". A fill color other than "-1" gives "#" plus the RGB
        // text. Otherwise the value stays "FF0000" and is replaced as described above; for
        // example, random digits a and 3 give "#FF00a3".
        String sToolTip = "FF0000";
        try {
            WebFormat webFormat = pRowValue.getCssFormat();
            String bgColor = "";
            bgColor =
                    webFormat.getValue("FormattingPatterns", "FillColor");
            String style =
                    webFormat.getValue("FormattingPatterns", "FillStyle");
            if ("1".equals(style)) {
                sToolTip = "transparent";
            }
            else {
                if (!"-1".equals(bgColor)) {
                    sToolTip =
                            "#"
                                    + HTMLHelper.convertColorDecimalToRGB(bgColor);
                }
            }
        } catch (MSTRCheckedException ex) {
            Log.logger.logp(Level.WARNING, MojoXtabTransformImpl.class
                    .getCanonicalName(), "convertThresholdFormat", "EXCEPTION",
                    ex);
        }

        if (sToolTip.equals("FF0000")) {
            String pr = Integer.toHexString(GUID_Generator.getSecureRandom().nextInt(16))
                    + Integer.toHexString(GUID_Generator.getSecureRandom().nextInt(16));
            sToolTip = "#" + sToolTip.substring(0, sToolTip.length() - 2) + pr;
        }

        return sToolTip;
    }

    String retrieveFontColor(WebRowValue pRowValue) {
        // Same fallback as retrieveBackgroundColor, but based on the font color; a color of "-1"
        // or a read error ends with "#FF00" plus two random hex digits.
        String sToolTip = "FF0000";
        try {
            WebFormat webFormat = pRowValue.getCssFormat();
            String fontColor = "";
            fontColor = webFormat.getValue("FormattingFont", "Color");
            if (!"-1".equals(fontColor)) {
                sToolTip = "#" + HTMLHelper.convertColorDecimalToRGB(fontColor);
            }

        } catch (MSTRCheckedException ex) {
            Log.logger.logp(Level.WARNING, MojoXtabTransformImpl.class
                    .getCanonicalName(), "convertThresholdFormat", "EXCEPTION",
                    ex);
        }

        if (sToolTip.equals("FF0000")) {
            String pr = Integer.toHexString(GUID_Generator.getSecureRandom().nextInt(16))
                    + Integer.toHexString(GUID_Generator.getSecureRandom().nextInt(16));
            sToolTip = "#" + sToolTip.substring(0, sToolTip.length() - 2) + pr;
        }

        return sToolTip;
    }

    /**
     *
     * Finds the WebTemplateMetric for a WebRowValue
     *
     */
    private WebTemplateMetric findWebTemplateMetric(WebRowValue value)
            throws WebObjectsException, WebBeanException {
        // Locates the cell's metric header and matches its metric ID against the template metrics;
        // it returns null for a non-metric cell or when there is no template.
        WebTemplateMetric met = null;
        WebHeader hdr = this.getMetricHeader(value);
        if (hdr instanceof WebMetricHeader) {
            WebMetric m = ((WebMetricHeader) hdr).getWebMetric();

            WebTemplate wt = this.getWebTemplate();
            if (wt != null) {
                met = wt.getTemplateMetrics().getItemById(m.getID());
            }
        }
        return met;
    }

    /**
     * Checks if a row value has a threshold.
     *
     * @param pRowValue
     *            WebRowValue
     * @return boolean
     */
    private boolean hasThreshold(WebRowValue pRowValue) {
        // Only the exact text "false", ignoring case, turns thresholds off here; the cell must
        // also belong to a template metric that has thresholds.
        if (this.getStringValue(this.includeThresholdParam)
                .equalsIgnoreCase("false")) {
            return false;
        }
        try {
            WebTemplateMetric met = this.findWebTemplateMetric(pRowValue);
            if (met == null) {
                return false;
            }

            WebThresholds thres = met.getThresholds();
            return met.hasThreshold() || thres.size() > 0;
        } catch (WebObjectsException e) {
            Log.logger.logp(Level.WARNING, MojoXtabTransformImpl.class
                    .getCanonicalName(), "hasThreshold", e.getMessage());
        } catch (WebBeanException e) {
            Log.logger.logp(Level.WARNING, MojoXtabTransformImpl.class
                    .getCanonicalName(), "hasThreshold", e.getMessage());
        }
        return false;
    }

    /**
     * Builds one GridValueModel for a cell with these properties: class index, text, optional raw
     * value, threshold and fill-color indices, metric index, header positions, actions and
     * transaction state. A null cell gives an empty block.
     */
    public Block getValueBlock(WebRowValue pValue) throws Exception {
        Block valueBlock = BlockFactory.getInstance().newBlock("GridValueModel");
        if (pValue != null) {
            long actions = getActions(pValue);
            if (isTrue(this.includeCSSParam)) {
                valueBlock.getProperty("cni").setValue(getCssClassIndex(pValue, actions));
            }

            if (pValue.getSemantics() == 4) {
                valueBlock.getOrCreateProperty("ts", "Integer").setValue(4);
            }

            // The value is written here and, in the formatted branch below, overwritten with the
            // copy whose newlines are replaced by <br/>.
            valueBlock.getProperty("v").setValue(getValue(pValue));
            if (isTrue(this.useRawValuesParam)) {
                valueBlock.getProperty("rv").setValue(pValue.getRawValue());
                // For non-empty raw values with semantics 2 or 1, "rv" gets a json group
                // annotation "expression" set to "true".
                if (StringUtils.isNotEmpty(pValue.getRawValue()) && (pValue.getSemantics() == 2 || pValue.getSemantics() == 1)) {
                    valueBlock.getProperty("rv").getAnnotationGroups(true)
                            .getGroup("json", true)
                            .getAnnotation("expression", true)
                            .setValue("true");
                }
            }
            else {
                // replacing the "\n" char with a "<br/>" tag, so the cell
                // text wraps.
                String val = StringUtils.replaceString(getValue(pValue), "\n", "<br/>");
                valueBlock.getProperty("v").setValue(val);

                if (forceIncludeMetricRawValue(pValue)) {
                    valueBlock.getProperty("rv").setValue(pValue.getRawValue());
                }
            }

            // Add threshold information
            if (hasThreshold(pValue)) {
                this.setThresholdInfo(valueBlock, pValue);
            }

            // add background fill color
            if (isTrue(this.includeCellFillColorParam)) {
                this.setBackgroundFillColorInfo(valueBlock, pValue);
            }

            // metric mix type of the cell
            WebMetricHeader mettricHeader =
                    (WebMetricHeader) getMetricHeader(pValue);
            // The 0-based metric index; the cell's metric header is searched on the row side
            // first.
            if (mettricHeader != null) {
                int type = mettricHeader.getMix() - 1;
                valueBlock.getProperty("mix").setValue(type);
            }

            // "pi" records the row and column header positions. For example, a row header that is
            // cell 2 of header row 1 gives left = {ri:1, ci:2}, and a missing container gives ri
            // 0.
            Block pi = BlockFactory.getInstance().newBlock();

            WebHeader rowHeadr = pValue.getRowHeader();
            if (rowHeadr != null) {
                Block hp =
                        BlockFactory.getInstance().newBlock("HeaderPosition");
                WebHeaders rwhds = rowHeadr.getContainer();
                hp.getProperty("ri").setValue(
                        rwhds != null ? rwhds.getPositionInContainer() : 0);
                hp.getProperty("ci").setValue(
                        rowHeadr.getPositionInContainer());
                pi.getOrCreateProperty("left", "Block").setValue(hp);
            }

            WebHeader colHeadr = pValue.getColumnHeader();
            if (colHeadr != null) {
                Block hp =
                        BlockFactory.getInstance().newBlock("HeaderPosition");
                WebHeaders cwhds = colHeadr.getContainer();
                hp.getProperty("ri").setValue(
                        cwhds != null ? cwhds.getPositionInContainer() : 0);
                hp.getProperty("ci").setValue(
                        colHeadr.getPositionInContainer());
                pi.getOrCreateProperty("top", "Block").setValue(hp);
            }

            valueBlock.getProperty("pi").setValue(pi);

            // Add information about available actions for the cell
            if (ActionType.hasActions(actions)) {
                if (pValue.isEditDisable()) {
                    actions = ActionType.EDIT.clear(actions);
                }
                valueBlock.getProperty("at").setValue(ActionType.convertForClient(actions));
                if (ActionType.EDIT.isPresent(actions) && mettricHeader != null) {
                    valueBlock.getOrCreateProperty("mti", "Integer").setValue(mettricHeader.getWebElementIndex());
                }

                if (pValue.isModifiedByTransaction()) {
                    valueBlock.setOrCreateProperty("mdf", "Integer", 1);
                }
            }

            if (pValue.getTransactionAction() > 0) {
                valueBlock.getProperty("tav").setValue(pValue.getTransactionAction());
            }
        }

        return valueBlock;
    }

    /**
     * Editable cells also send the raw value when the displayed text differs from it, so the
     * client can edit the unformatted number.
     */
    protected boolean forceIncludeMetricRawValue(WebRowValue pValue) {
        return isEditable(pValue) && !getValue(pValue).equals(pValue.getRawValue());
    }

    void setThresholdInfo(Block pBlock, WebRowValue pRowValue) {
        // Semantics 0 and 2 index the background color, 3 and 10 index the font color and send the
        // raw value, and 4 and 5 index the displayed value text and send the raw value. Other
        // semantics add nothing, and "ti" points into the list from createThresholdList.
        String sToolTip = "FF0000";
        int semantics = pRowValue.getSemantics();
        switch (semantics) {
            case 0:
            case 2:
                pBlock.getProperty("ty").setValue(semantics);
                try {
                    sToolTip = this.retrieveBackgroundColor(pRowValue);
                } catch (Exception e) {
                }

                pBlock.getProperty("ti").setValue(this.getThresholdIndex(sToolTip));
                break;
            case 3:
            case 10:
                pBlock.getProperty("ty").setValue(semantics);
                sToolTip = this.retrieveFontColor(pRowValue);
                pBlock.getProperty("ti").setValue(this.getThresholdIndex(sToolTip));
                pBlock.getProperty("rv").setValue(pRowValue.getRawValue());
                break;
            case 4:
            case 5:
                pBlock.getProperty("ty").setValue(semantics);
                pBlock.getProperty("ti").setValue(this.getThresholdIndex(pRowValue.getValue()));
                pBlock.getProperty("rv").setValue(pRowValue.getRawValue());
                break;
            default:
                break;
        }
    }

    // set background fill color
    void setBackgroundFillColorInfo(Block pBlock, WebRowValue pRowValue) {
        // A color is always produced, so every cell gets a "ci" index into the fill-color list;
        // errors leave the cell without one.
        try {
            String sToolTip = this.retrieveBackgroundColor(pRowValue);
            if (StringUtils.isNotEmpty(sToolTip)) {
                int colorIndex = this.getBackgroundFillColorIndex(sToolTip);
                pBlock.getOrCreateProperty("ci", "Integer").setValue(colorIndex);
            }
        } catch (Exception e) {
            // ignore
        }

    }

    public String getValue(WebRowValue pValue) {
        // The cell's own color from getCcl decides between plain and colored markup in getValue.
        return getValue(pValue.getValue(), pValue.getSemantics(), pValue.getCcl());
    }

    public List<WebHeader> getHeaders(WebHeaders pHeaders) {
        List<WebHeader> headerslist = new ArrayList<WebHeader>();
        try {
            for (int i = 0, len = pHeaders.size(); i < len; i++) {
                WebHeader header = pHeaders.get(i);
                headerslist.add(header);
            }
        } catch (Exception ex) {
            Log.logger.logp(Level.WARNING, MojoXtabTransformImpl.class
                .getCanonicalName(), "getHeaders", ex.getMessage());
        }

        return headerslist;
    }

    public int getWebElementIndex(WebHeader pHeader) {
        // Null lets the header decide whether forms are counted.
        return pHeader.getWebElementIndex(null);
    }

    public int getSpan(WebTitleUnit pWebTitleUnit) {
        return pWebTitleUnit.getSpan();
    }

    int getRowSpan(WebTitleUnit pWebTitleUnit) {
        // Finds the enclosing WebTitle. Column titles use their own span. Row titles span all
        // column header rows, or, when removeExtraColumn is on and this is the last title, the
        // span of the last column title, reduced by one when that span is over 1 and forms are
        // shown. For example, 3 column header rows give 3.
        int nRowSpan = 1;
        try {
            WebTitle webTitle = null;
            if (pWebTitleUnit instanceof WebSubTitle) {
                WebTitleUnit parent = pWebTitleUnit.getParent();
                while (parent != null) {
                    if (parent instanceof WebTitle) {
                        webTitle = (WebTitle) parent;
                        break;
                    }
                    parent = parent.getParent();
                }
            } else if (pWebTitleUnit instanceof WebTitle) {
                webTitle = (WebTitle) pWebTitleUnit;
            }
            if (webTitle != null) {
                if (webTitle.getAxisType() == 2) {
                    nRowSpan = pWebTitleUnit.getSpan();
                } else {
                    boolean removeExtraColumn = removeExtraColumn();
                    WebReportGrid grid = this.getGridData().getWebReportGrid();
                    WebGridTitles titles = grid.getColumnTitles();
                    int nTitleSize = titles.size();
                    if (removeExtraColumn && webTitle.isLast()) {
                        if (nTitleSize > 0) {
                            nRowSpan = titles.get(titles.size() - 1).getSpan();
                            // if span is larger than 1 and has extra forms
                            if (nRowSpan > 1 && this.showAttributeForms()) {
                                nRowSpan = nRowSpan - 1;
                            }
                        } else {
                            nRowSpan = 1;
                        }
                    } else {
                        if (nTitleSize > 0) {
                            nRowSpan = grid.getColumnHeaders().size();
                        } else {
                            nRowSpan = 1;
                        }
                    }
                }
            } else {
                nRowSpan = 1;
            }
        } catch (WebObjectsException ex) {
            Log.logger.logp(Level.WARNING, MojoXtabTransformImpl.class
                    .getCanonicalName(), "getRowSpan", ex.getMessage());
        } catch (WebBeanException ex) {
            Log.logger.logp(Level.WARNING, MojoXtabTransformImpl.class
                    .getCanonicalName(), "getRowSpan", ex.getMessage());
        }
        return nRowSpan;
    }

    int getColumnSpan(WebTitleUnit pWebTitleUnit) {
        // 0 for axes other than rows and columns; populateTitles then writes no "cs".
        int nColSpan = 0;

        switch (pWebTitleUnit.getAxisType()) {
            case 1:
                nColSpan = pWebTitleUnit.getSpan();
                break;

            case 2:
                nColSpan = 1;
                break;
            default:
                break;
        }
        return nColSpan;
    }

    public int getUnitIndex(WebHeader pHeader) {
        // The header's unit index is 1-based, so this returns it 0-based.
        return pHeader.getUnitIndex() - 1;
    }

    /**
     * @return the resolved title units index of the header's title unit, or -1
     */
    public int getTitleUnitIndex(WebHeader pHeader) {
        // -1 when the header has no title unit.
        WebTitleUnit twu = pHeader.getTitleUnit(null);
        return twu != null ? twu.getResolvedTitleUnitsIndex() : -1;
    }

    private enum DrillOptions {
        NO_DRILLING, DRILL_ANYWHERE, DRILL_WITHIN
    };

    /**
     * The returned block holds only the parent header's position: ri is the row of the parent's
     * container and ci is its cell. Both are null for a header without a parent.
     */
    public Block getParentIndex(WebHeader wh, long recursiveCallType) throws Exception
    {
		Block blk =null;

		int rightAxisType;
		boolean rightMostHasHeight;
		WebTemplateMetrics tplMetrics=null;


		if (!ActionType.hasActions(recursiveCallType)) {
            int relatedAxisType = wh.getTitle().getAxisType();
            WebTemplate tpl = getWebTemplate();

            // Check if right-most header has height (metric name)
            if (relatedAxisType == 2 && tpl != null)
            {
                tplMetrics = tpl.getTemplateMetrics();

                if (tplMetrics != null)
                {
                    rightAxisType = tplMetrics.getTemplateUnit().getAxisIndex();
                    rightMostHasHeight = rightAxisType == 2;
                }
            }
		}
		blk = BlockFactory.getInstance().newBlock("HeaderPosition");
		blk.getProperty("ri").setValue( getParentRowIndex(wh) );
		blk.getProperty("ci").setValue( getParentCellIndex(wh) );
		return blk;
	}

	public Integer getParentRowIndex( WebHeader wh ){
		Integer rowIndex = null;
		// Null when there is no parent or the parent has no container.
		WebHeader parentHeader = wh.getParent();
		if( parentHeader != null ){
			WebHeaders parentChildHeaders = parentHeader.getContainer();
			if( parentChildHeaders != null ){
				rowIndex = new Integer( parentChildHeaders.getPositionInContainer() );
			}
		}
		return rowIndex;
	}

	public Integer getParentCellIndex( WebHeader wh ){
		Integer cellIndex = null;
		WebHeader parentHeader = wh.getParent();
		if( parentHeader != null ){
			cellIndex = new Integer( parentHeader.getPositionInContainer() );
		}
		return cellIndex;
	}

	/**
	 * Adds padding columns to row headers only while removeExtraColumn is off. When column titles
	 * exist, the last header gets one more column; under the fit modes with LongNames "0", a
	 * multi-form header before the last gets it instead. The first header gets one more when there
	 * are no row titles. For example, a span of 1 on the last header with column titles becomes 2.
	 */
	public int getColSpan( WebHeader wh ){
		int colSpan;
		colSpan = wh.getColSpan();

		try {
			if (wh.getTitle().getAxisType() == 1) {
				WebReportGrid tempGrid = this.getGridData().getWebReportGrid();
				int columnHeaderCount = tempGrid.getRowTitles().size();

				if (!this.removeExtraColumn()) {
					if (padLastRowHeaderCol(tempGrid)) {
						if (this.isFitToContents() || this.isFitToWindow()) {
							String showInAllColumns = ViewBeanTransformHelper.ReadReportSettings(getViewBean(), "Template Formatting", "LongNames");
							boolean show = "0".equals(showInAllColumns);
							if ((wh.isBeforeLast() && wh.isMultiForm() && show) ||
									(wh.isLast() && (!wh.isMultiForm() || !show))) {
								colSpan++;
							}

						} else if (wh.isLast()) {
							colSpan++;
						}

					}

					if (columnHeaderCount == 0 && wh.isFirst()) {
						colSpan += 1;
					}
				}
			}
		} catch (WebObjectsException e) {
			Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.MojoXtabTransformImpl", "getColSpan", e.getMessage());
		} catch (WebBeanException ex) {
			Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.MojoXtabTransformImpl", "getColSpan", ex.getMessage());
		}
		return colSpan;
	}

	private boolean padLastRowHeaderCol(WebReportGrid grid){
		// Padding is needed only when the extra column is kept and there are column titles.
		boolean pad = !this.removeExtraColumn() && grid.getColumnTitles().size() > 0;
		return pad;
	}

	/**
	 * For a title, takes its unique drill paths, sorts them by the preferences and emits blocks
	 * for the included paths; metric units get one block per metric. Subtitles use their parent
	 * title. The result is null when there is no drill map; an error is logged and returns what
	 * was built.
	 */
	public BlockList getDrillPathBlock( WebTitleUnit titleUnit ){
		BlockList blkList = null;
		WebDrillMap titleDrillMap = null;
		WebTemplateUnit wtu = null;
		try {
		    if( titleUnit instanceof WebTitle ){
		        WebTitle wt = (WebTitle)titleUnit;
		        wtu = wt.getWebTemplateUnit();
		        titleDrillMap = getDrillMap( wt );
		        if (titleDrillMap != null)  {
					titleDrillMap = titleDrillMap.getUniqueDrillPaths();
		            sortWebDrillMap(titleDrillMap);

		            blkList = BlockFactory.getInstance().newBlockList();
		            if( wtu.getUnitType() == 3 ){
		                buildDrillPathBlock( blkList, titleDrillMap, (WebTemplateMetrics) wtu.getTarget() );
		            } else {
		                for( int i=0; i < titleDrillMap.size(); i++ ){
		                    if( shouldIncludeDrillPath(titleDrillMap.get(i))) {
		                        buildDrillPathBlock( blkList, titleDrillMap.get(i) );
		                    }
		                }
		            }
		        }
		    } else if( titleUnit != null ){
		        // try parent title (WebSubtitle)
		        blkList = getDrillPathBlock( titleUnit.getParent() );
		    }
		} catch( Exception e ){
            Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.MojoXtabTransformImpl", "getDrillPathBlock", e.getMessage() );
		}

		return blkList;
	}

	/**
	 * Paths of drill type 4 are added directly. Type 6 paths are indexed by path object ID, and a
	 * later path with the same ID replaces an earlier one. Then one block per template metric is
	 * added in metric order, left empty when the metric has no type 6 path. An empty drill map
	 * adds nothing, not even the empty metric blocks.
	 */
	private void buildDrillPathBlock( BlockList blkList, WebDrillMap titleDrillMap, WebTemplateMetrics tplMetrics ) throws Exception {
	    WebDrillPath dp;
	    Map oid2DpMap = new HashMap();
	    if( titleDrillMap != null && titleDrillMap.size() > 0 ){
	        for( Enumeration dpEnum = titleDrillMap.elements(); dpEnum.hasMoreElements(); ){
	            dp = (WebDrillPath) dpEnum.nextElement();
	            if(shouldIncludeDrillPath(dp)) {
			        int dt = dp.getDrillType();
			        if( dt == 4 ){
			            buildDrillPathBlock( blkList, dp );
			        } else if( dt == 6 ){
			            WebObjectInfo obj = dp.getPathObject();
			            if( obj != null ){
			                String objId = obj.getID();
			                oid2DpMap.put(objId, dp);
			            }
			        }
	            }
	        }
			// get the drill path of each metric, if none, build an empty block
	        for( int m=0; m < tplMetrics.size(); m++ ){
				String metricId = tplMetrics.get(m).getMetric().getID();
				dp = (WebDrillPath) oid2DpMap.get(metricId);
				buildDrillPathBlock(blkList, dp, metricId);
	        }
	    }
	}

	/**
	 * "oid" is the metric ID so the client can match the path to its metric; a null path still
	 * adds an empty TitleDrillPath to keep the positions aligned.
	 */
	private void buildDrillPathBlock( BlockList blkList, WebDrillPath dp, String metricId) throws Exception {
		Block dpBlk = BlockFactory.getInstance().newBlock( "TitleDrillPath" );
		if (dp != null) {
			dpBlk.getProperty("k").setValue( dp.getKey() );
			dpBlk.getProperty("within").setValue((Boolean)getDrillWithin(dp, false));
			dpBlk.getProperty("dt").setValue( dp.getDrillType() );
			dpBlk.getProperty("n").setValue( dp.getName() );
			dpBlk.getProperty("oid").setValue(metricId);
		}
		blkList.add( dpBlk );
	}

	/**
	 * Same block without "oid". "within" follows getDrillWithin with reattach false.
	 */
	private void buildDrillPathBlock( BlockList blkList, WebDrillPath dp ) throws Exception {
		Block dpBlk = BlockFactory.getInstance().newBlock( "TitleDrillPath" );
		if (dp != null) {
			dpBlk.getProperty("k").setValue( dp.getKey() );
			dpBlk.getProperty("within").setValue((Boolean)getDrillWithin(dp, false));
			dpBlk.getProperty("dt").setValue( dp.getDrillType() );
			dpBlk.getProperty("n").setValue( dp.getName() );
		}
		blkList.add( dpBlk );
	}

	/**
	 * For a title whose template unit has a control, builds a TitleSelectorDef: current elements
	 * when requested, and control and target keys, type and show-all when the control has targets.
	 * It also adds group-by keys under "0", "1", and so on, and an info-window target. Subtitles
	 * use their parent; null means no selector.
	 */
	public Block getSelectorBlock( WebTitleUnit titleUnit ) {
		Block ctlBlk = null;
		Block groupByBlock = null;

		try {
			if (titleUnit instanceof WebTitle) {
				WebTitle wt = (WebTitle) titleUnit;
				WebTemplateUnit wtu = wt.getWebTemplateUnit();

				if (wtu != null) {
					RWControl ctl = wtu.getControl();

					if (ctl != null) {
						ctlBlk = BlockFactory.getInstance().newBlock("TitleSelectorDef");
						String[] gbTargetKeys = ctl.getGroupByTargetKeys();

						if(ctl instanceof RWSelectorControl && isTrue(includeGridSelectorCurrentElementsParam)){
							RWSelectorControl selectorControl = (RWSelectorControl) ctl;
							RWGroupByElements currentElements = selectorControl.getCurrentElements();
							BlockList currentElementBlockList = BlockFactory.getInstance().newBlockList();
							ctlBlk.getProperty("ces").setValue(currentElementBlockList);
							for (int ii = 0; ii < currentElements.size(); ii++) {
								Block elemBlock = BlockFactory.getInstance().newBlock("ElementModel");
								currentElementBlockList.add(elemBlock);
								RWGroupByElement groupByElement = currentElements.get(ii);
								elemBlock.getProperty("id").setValue(groupByElement.getID());
							}
						}

						if (ctl instanceof RWSelectorControl && isTrue(includeGridSelectorCurrentElementsParam)) {
							RWSelectorControl selectorControl = (RWSelectorControl) ctl;
							RWGroupByElements currentElements = selectorControl.getCurrentElements();
							BlockList currentElementBlockList = BlockFactory.getInstance().newBlockList();
							ctlBlk.getProperty("ces").setValue(currentElementBlockList);
							for (int ii = 0; ii < currentElements.size(); ii++) {
								Block elemBlock = BlockFactory.getInstance().newBlock("ElementModel");
								currentElementBlockList.add(elemBlock);
								RWGroupByElement groupByElement = currentElements.get(ii);
								elemBlock.getProperty("id").setValue(groupByElement.getID());
							}
						}

						if (ctl.hasTargets() && ctlBlk != null) {
							ctlBlk.getProperty("ck").setValue(ctl.getKeyContext());
							ctlBlk.getProperty("ckey").setValue(ctl.getKey());

							StringBuilder tksBuilder = new StringBuilder();
							Enumeration tgtEnum = ctl.getTargets();
							if (tgtEnum.hasMoreElements()) {
								RWUnitDef target = (RWUnitDef) tgtEnum.nextElement();
								tksBuilder.append(target.getKey());
								while (tgtEnum.hasMoreElements()) {
									target = (RWUnitDef) tgtEnum.nextElement();
									tksBuilder.append("\u001e").append(target.getKey());
								}
							}

							// A control with no unit targets but with dataset targets is flagged
							// "isUConDS" instead of getting "tks".
							if (tksBuilder.length() > 0) {
								ctlBlk.getProperty("tks").setValue(tksBuilder);
							} else if (ctl.getDatasetTargets().size() > 0) {
								ctlBlk.setOrCreateProperty("isUConDS", "Boolean", Boolean.valueOf(true));
							}

							ctlBlk.getProperty("ct").setValue(ctl.getType());
							ctlBlk.getProperty("all").setValue(ctl.isShowAll());
                        }

						// Get target attribute group by model
						groupByBlock = BlockFactory.getInstance().newBlock();
						if (gbTargetKeys != null) {
							for (int ii = 0; ii < gbTargetKeys.length; ii++) {
								String key = Integer.toString(ii);
								groupByBlock.setOrCreateProperty(key, "String", gbTargetKeys[ii]);
							}
                        }
						if (ctlBlk != null) {
							ctlBlk.getProperty("cgb").setValue(groupByBlock);
                        }

						if (StringUtils.isNotEmpty(ctl.getInfoWindowTarget())) {
							ctlBlk.setOrCreateProperty("ifw", "String", ctl.getInfoWindowTarget());
						}
					}
				}
			} else if (titleUnit != null) {
				// try parent title (WebSubtitle)
				ctlBlk = getSelectorBlock( titleUnit.getParent() );
			}
		} catch( Exception e ){
            Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.MojoXtabTransformImpl", "getSelectorBlock", e.getMessage() );
		}

		return ctlBlk;
	}

	/**
	 * The metrics unit yields one entry per metric, with an empty placeholder for a metric without
	 * links; other units yield their own links. Subtitles use their parent, and an error is logged
	 * and returns the list built so far.
	 */
	public BlockList getLinkMapBlock( WebTitleUnit titleUnit ){
		BlockList blkList = BlockFactory.getInstance().newBlockList();
		WebTemplateUnit wtu = null;
		try {
		    if( titleUnit instanceof WebTitle ){
		        WebTitle wt = (WebTitle)titleUnit;
		        wtu = wt.getWebTemplateUnit();
		        if( wtu != null ){
		            if( wtu.getUnitType() == 3 )
		            {
		                buildLinkMap( blkList, (WebTemplateMetrics) wtu.getTarget() );
		            } else {
		                buildLinkMap( blkList, wtu );
		            }
		        }
		    } else if( titleUnit != null ){
		        // try parent title (WebSubtitle)
		        blkList = getLinkMapBlock( titleUnit.getParent() );
		    }
		} catch( Exception e ){
            Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.MojoXtabTransformImpl", "getLinkMapBlock", e.getMessage() );
		}

		return blkList;
	}

	private void buildLinkMap( BlockList blkList, WebHyperLinkContainer linkContainer ) throws Exception {
	    buildLinkMap( blkList, linkContainer.getHyperLinks() );
	}

	/**
	 * Adds one LinksContainer only when at least one link block was built. "di" is the position of
	 * the last link marked default, and "onw" comes from the link collection.
	 */
	static void buildLinkMap( BlockList blkList, WebHyperLinks links ) throws Exception {
	    if( links == null ){
	        return;
	    }

	    Block linksBlk = null;
	    BlockList _blkList = BlockFactory.getInstance().newBlockList();
	    WebHyperLink link = null; 
	    int defIdx = -1;
	    int i = 0;
	    for(Iterator it=links.elements(); it.hasNext();) {
	        link = (WebHyperLink) it.next(); 
	        buildLinks( _blkList, link );
	        if (link!= null && link.isDefault()) {
	            defIdx = i;
	        }
	        i++;
	    }
	    if( _blkList.size() > 0 ){
	        linksBlk = BlockFactory.getInstance().newBlock("LinksContainer");
	        linksBlk.getProperty("onw").setValue( links.getOpenInNewWindow() );
	        if (defIdx >= 0)
	            linksBlk.getProperty("di").setValue(defIdx);
	        linksBlk.getProperty("links").setValue(_blkList);
	        blkList.add( linksBlk );
	    }
	}

	/**
	 * Types 0 and 2 send only a non-empty URL. Every other type sends target object info when
	 * there is a target, plus the default answer mode and one answer block per prompt answer.
	 */
	static void buildLinks( BlockList blkList, WebHyperLink link ) throws Exception {
	    if( link == null ){
	        return;
	    }
	    Block linkBlk = BlockFactory.getInstance().newBlock("Link");
	    linkBlk.getProperty("t").setValue( link.getLinkType() );

	    if( link.getLinkType() == 0 || link.getLinkType() == 2)
	    {
	        String url = link.getURL();
	        if( StringUtils.isNotEmpty(url) ){
	            linkBlk.getProperty("url").setValue(url);
	        }
	    }
	    else
	    {
	        WebObjectInfo targetObj = link.getTargetObject();
	        if( targetObj != null ){
	            Block targetObjBlk = BlockFactory.getInstance().newBlock( "WebObjectInfo" );
	            targetObjBlk.getProperty("did").setValue(targetObj.getID());
	            targetObjBlk.getProperty("t").setValue(targetObj.getType());
	            targetObjBlk.getProperty("st").setValue(targetObj.getSubType());
	            targetObjBlk.getProperty("n").setValue(targetObj.getName());
	            targetObjBlk.getProperty("dvm").setValue(targetObj.getViewMediaSettings().getDefaultMode());
	            linkBlk.getProperty("target").setValue(targetObjBlk);
	            linkBlk.getProperty("n").setValue(link.getDisplayText());
	            linkBlk.getProperty("so").setValue(link.getSelectorOptions());
	        }

	        linkBlk.getProperty("daMode").setValue(link.getDefaultAnswerMode());
	        WebHyperLinkAnswers linkAnswers = link.getAnswers();
	        WebHyperLinkAnswer linkAnswer = null; 
	        BlockList _blkList = BlockFactory.getInstance().newBlockList();
	        for( int k=0; k < linkAnswers.size(); k++ )
	        {
	            linkAnswer = linkAnswers.get( k );
	            _blkList.add( getLinkAnswerBlock( linkAnswer ));
	        }
	        linkBlk.getProperty("ans").setValue(_blkList);
	    }
	    blkList.add( linkBlk );
	}

	/**
	 * Writes the prompt ID, type and answer mode. Form info is sent only for attribute-origin (12)
	 * answers with a form ID. Mode 5 adds static element answers, and modes 4, 6, 7 and 9 add
	 * dynamic unit IDs.
	 */
	static Block getLinkAnswerBlock( WebHyperLinkAnswer linkAnswer ) throws Exception
	{
		BlockFactory blkFactory = BlockFactory.getInstance();
		Block linkAnswerBlk = blkFactory.newBlock("LinkAnswer");
		linkAnswerBlk.getProperty("pid").setValue(linkAnswer.getPromptId());
		linkAnswerBlk.getProperty("pt").setValue(linkAnswer.getPromptType());
		linkAnswerBlk.getProperty("m").setValue(linkAnswer.getAnswerMode());
		String promptOriginId = linkAnswer.getPromptOriginId();
		if( StringUtils.isNotEmpty(promptOriginId) ){
			Block promptOriginBlk = blkFactory.newBlock( "WebObjectInfo" );
			promptOriginBlk.getProperty("did").setValue(promptOriginId);
			promptOriginBlk.getProperty("t").setValue(linkAnswer.getPromptOriginType());
			linkAnswerBlk.getProperty("po").setValue(promptOriginBlk);
			String formId = linkAnswer.getFormID();
			if( StringUtils.isNotEmpty(formId) && (linkAnswer.getPromptOriginType() == 12)){
			    linkAnswerBlk.getProperty("bfid").setValue(formId);
				linkAnswerBlk.setOrCreateProperty("formMap", "Block", getLinkAnswerFormMapBlock(linkAnswer));
			}
		}

		switch( linkAnswer.getAnswerMode() ){
    		case 5:
			{
    			Object obj =  linkAnswer.getStaticAnswer();
    			if( obj instanceof WebElements ){
    				WebElements staticAnswers = (WebElements) obj;
    				Block elemBlk;
    				BlockList _blkList = blkFactory.newBlockList();
    				for( int i=0; i < staticAnswers.size(); i++ ){
    					WebElement elem = staticAnswers.get(i);
    					elemBlk = blkFactory.newBlock("ElementModel");
    					elemBlk.getProperty("id").setValue( elem.getID() );
    					elemBlk.getProperty("n").setValue( elem.getDisplayName() );
    					_blkList.add( elemBlk );
    				}
    				linkAnswerBlk.getProperty("es").setValue(_blkList);
    			}
			}
			break;
    		case 4:
    		case 6:
    		case 7:
    	    case 9:
			{
			    boolean selectorAnswerModel = false;
				List dUnits = linkAnswer.getDynamicUnits();
				WebTitleUnit unit = null;
				BlockList _blkList = blkFactory.newBlockList();
				for (Object obj : dUnits) {
					if (obj instanceof WebTitleUnit) {
						unit = (WebTitleUnit) obj;
						String unitId = unit.getTarget().getID();
						Block elemBlk = blkFactory.newBlock("ElementModel");
						elemBlk.getProperty("id").setValue(unitId);
						_blkList.add(elemBlk);
					}
				}

				linkAnswerBlk.getProperty("dunits").setValue(_blkList);
				
				// For mode 4 with no dynamic units, the selector's current elements are sent as
				// "dsUnits". If any of them has type 14, the whole list is left out.
				if(dUnits.size() == 0 && linkAnswer.getAnswerMode() == 4 )
				{
				    RWGroupByElements selectorAnswer = linkAnswer.getDynamicSelectorValue(promptOriginId);
				    if(selectorAnswer.size() > 0){
				        BlockList selectedElements = blkFactory.newBlockList();
				        for(int iAnswer = 0; iAnswer < selectorAnswer.size();iAnswer++) {
				            RWGroupByElement ge = selectorAnswer.get(iAnswer);
				            // an element of type 14 drops the whole selected element list
				            if(ge.getType() == 14) {
				                selectorAnswerModel = true;
				                break;
				            }
				            Block selectedElementBlock = blkFactory.newBlock();
				            selectedElementBlock.setOrCreateProperty("ei", "String", ge.getID());
				            selectedElementBlock.setOrCreateProperty("disp_n", "String", ge.getDisplayName());
				            selectedElementBlock.setOrCreateProperty("emt", "Integer",ge.getType());
				            selectedElements.add(selectedElementBlock);
				        }

				        if (selectorAnswerModel == false)
				            linkAnswerBlk.setOrCreateProperty("dsUnits", "List", selectedElements);
				    }
				}
			}
			break;
		}
		return linkAnswerBlk;
	}

	/*
	 * create a Block with key/value pairs mapping element index to display name
	 */
	private static Block getLinkAnswerFormMapBlock(WebHyperLinkAnswer linkAnswer) throws WebObjectsException {
		// Applies only to prompt type 1 with an attribute origin (12) in mode 4 or 9. It maps
		// element positions to display names for the answer's form inside the dynamic unit whose
		// target is the prompt origin. For example, it can give {"0":"North","1":"South"}.
		// Otherwise the block is empty.
		Block formMapBlock = BlockFactory.getInstance().newBlock();
		int promptType = linkAnswer.getPromptType();
		int originType = linkAnswer.getPromptOriginType();
		int mode = linkAnswer.getAnswerMode();
		
		if (!(promptType == 1 && originType == 12
				&& (mode == 4
						|| mode == 9))) {
			return formMapBlock;
		}
		
		List dUnits = linkAnswer.getDynamicUnits();
		WebTitleUnit unit = null;

		for (Object obj : dUnits) {
			if (obj instanceof WebTitleUnit) {
				unit = (WebTitleUnit) obj;
				Enumeration childNodes = unit.getChildEnum();
				String targetId = unit.getTarget().getID();

				// look for the form among the children of the prompt origin unit
				if (targetId.equals(linkAnswer.getPromptOriginId())) {
					for (Enumeration e = childNodes; e.hasMoreElements();) {
						WebTitleUnit childNode = (WebTitleUnit) e.nextElement();
						String childId = childNode.getTarget().getID();
						String formId = linkAnswer.getFormID();
						if (childId.equals(formId)) {
							List webElements = childNode.getWebElements();
							for (int ii = 0; ii < webElements.size(); ii++) {
								String key = String.valueOf(ii);
								formMapBlock.setOrCreateProperty(key, "String", ((WebElement) webElements.get(ii)).getDisplayName());
							}
							break;
						}
					}
					break;
				}
			}
		}

		return formMapBlock;
	}

	private void buildLinkMap( BlockList blkList, WebTemplateMetrics tplMetrics ) throws Exception 
	{
	    WebTemplateMetric templateMetric;
	    Block titlePrompt;
	    // a metric without links gets an empty block
	    for( int i=0; i < tplMetrics.size(); i++ ){
	    	templateMetric = tplMetrics.get(i);
	    	if(templateMetric.getHyperLinks() == null || templateMetric.getHyperLinks().size() < 1 ){
	    	    titlePrompt = BlockFactory.getInstance().newBlock();
	            blkList.add( titlePrompt );
	    	}
	    	buildLinkMap( blkList, templateMetric );
	    }
	}
	/**
	 * Titles of type 3 use getDescriptor(1158). Attribute-form subtitles show only the subtitle
	 * name when showSubTitleOnly allows it for index - 1. All other names are HTML-encoded display
	 * names.
	 */
	public String getName( WebTitleUnit titleUnit ) throws WebObjectsException {
		if( titleUnit instanceof WebTitle && ((WebTitle)titleUnit).getType() == 3 ){
			return getDescriptor(1158);
		}
		WebObjectInfo ti = titleUnit.getTarget();
		if( ti != null && ti.getType() == 21 && titleUnit instanceof WebSubTitle ){
			WebSubTitle st = (WebSubTitle) titleUnit;
			int titlePos = st.getIndex();
			if( showSubTitleOnly( titlePos-1 ) ){
				return HTMLHelper.encode(st.getName());
			}
		}
		return HTMLHelper.encode(titleUnit.getDisplayName());
	}

	/*
	 * If drilling is off by document or preference, return false directly.
	 * Otherwise at least one path with high importance and the drill-metrics feature are needed.
	 */
	private Boolean canDrill( WebRowValue wrv ){
		// A value can drill only when drilling is not off in the report or by preference "4", it
		// has high-importance drill paths, and the drill-metrics feature is available.
		Boolean canDrill = Boolean.TRUE;
		if(getDrillOption() == DrillOptions.NO_DRILLING || "4".equals(getAppContext().getPreferences().getValue("rwDrillOption"))){
			canDrill = Boolean.FALSE;
		}else{
			if( canDrill ){
				WebDrillMap drillPaths = wrv.getDrillMap();
				drillPaths = drillPaths.getDrillPathsWithHighImportance();
				canDrill = drillPaths != null && ! drillPaths.isEmpty();
			}
			return canDrill && isFeatureAvailable("drill-metrics");
		}

		return canDrill;
	}

	/**
	 * Walks up the row header's parents first, then the column header's, to the first header whose
	 * element has type 2. Row headers win when both sides have one.
	 */
	private WebHeader getMetricHeader(WebRowValue webRowValue) {
		if (null == webRowValue) {
			return null;
		}

		WebHeader metricHeader = null;
		WebHeader rh = webRowValue.getRowHeader();
		while (rh != null && rh.getWebElement().getElementType() != 2) {
			rh = rh.getParent();
		}
		if (rh != null && rh.getWebElement().getElementType() == 2) {
			metricHeader = rh;
		} else {
			WebHeader ch = webRowValue.getColumnHeader();
			while (ch != null && ch.getWebElement().getElementType() != 2) {
				ch = ch.getParent();
			}

			if (ch != null && ch.getWebElement().getElementType() == 2) {
				metricHeader = ch;
			}
		}
		return metricHeader;
	}

	/**
	 * Adds HYPERLINK, plus NO_DEFAULT_HYPERLINK when no link is the default, for cells that are
	 * not type 2 and whose metric has links, when the feature is available. Errors keep the
	 * actions unchanged.
	 */
	private long configureHyperlinkActionType(WebRowValue webRowValue, long rowActions) {
		try {
			if (!isFeatureAvailable("grid-drill-hyperlink")) {
				return rowActions;
			}

			WebMetricHeader metricHeader = (WebMetricHeader)getMetricHeader(webRowValue);
			if (metricHeader == null) {
				return rowActions;
			}
			
			WebMetric metric = metricHeader.getWebMetric();
			WebTemplateMetrics webTemplateMetrics = getViewBean().getViewInstance().
					getTemplate().getTemplateMetrics();
			WebHyperLinks hyperLinks = webTemplateMetrics.getItemById(metric.getID()).getHyperLinks();
			if (hyperLinks == null || hyperLinks.size() <= 0) {
				return rowActions;
			}

			if(webRowValue.getType() != 2) {
				rowActions = ActionType.HYPERLINK.add(rowActions);
				if (null == hyperLinks.getDefault()) {
					rowActions = ActionTypeProperty.NO_DEFAULT_HYPERLINK.add(rowActions);
				}
			}
		} catch (WebObjectsException woe) {
			Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.MojoXtabTransformImpl",
					"configureHyperlinkActionType", "EXCEPTION", woe);
			return rowActions;
		} catch (WebBeanException wbe) {
			Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.MojoXtabTransformImpl",
					"configureHyperlinkActionType", "EXCEPTION", wbe);
			return rowActions;
		}
		return rowActions;
	}

	/**
	 * Get actions for metric value
	 */
	public long getActions(WebRowValue webRowValue) {
		// Cell actions start from STATIC (0) and OR in drilling, edit, keep-only and hyperlink
		// bits, plus the REQUIRED_OBJECT property, which stays out of the part sent to the client.
		long rowActions = ActionType.STATIC.value();

		if (canDrill(webRowValue)) {
			rowActions = ActionType.DRILLING.add(rowActions);
		}

		if (isEditable(webRowValue)) {
			rowActions = ActionType.EDIT.add(rowActions);
		}

		if (isRequired(webRowValue)) {
			rowActions = ActionTypeProperty.REQUIRED_OBJECT.add(rowActions);
		}

		if (isKeepOnly(webRowValue)) {
			rowActions = ActionType.KEEP_ONLY.add(rowActions);
		}

		rowActions = configureHyperlinkActionType(webRowValue, rowActions);

		return rowActions;
	}

	private WebTransactableUnit getTransactableUnit(WebRowValue rowValue) {
		// Only type 1 cells are checked. The metric header is taken from the row side, then the
		// column side, and is resolved to its template unit to find the transactable unit by the
		// metric's ID.
		if (rowValue.getType() == 1) {
			WebHeader metricHeader = rowValue.getRowHeader(4);
			if (metricHeader == null) {
				metricHeader = rowValue.getColumnHeader(4);
			}
			if (metricHeader == null) {
				return null;
			}

			try {
				if (metricHeader.getTarget() == null) {
					return null;
				}

				WebTemplateUnit unit = getTemplateUnit(metricHeader
						.getParentTitleUnit());
				if (unit == null) {
					return null;
				}
				return getTransactableUnit(getWebTemplate(), unit,
						metricHeader.getTarget().getID());
			} catch (WebObjectsException woe) {
			} catch (WebBeanException wbe) {
			}
		}

		return null;
	}

	/**
	 * Checks if the metric value can be edited.
	 */
	private boolean isEditable(WebRowValue webRowValue) {
		// Uses the transactable unit's edit flag; a cell without a transactable unit cannot be
		// edited.
		WebTransactableUnit unit = getTransactableUnit(webRowValue);
		if (unit != null) {
			return isEditable(unit);
		}
		return false;
	}

	private boolean isRequired(WebRowValue webRowValue) {
		WebTransactableUnit unit = getTransactableUnit(webRowValue);
		if (unit != null) {
			return isRequired(unit);
		}
		return false;
	}

	private boolean isKeepOnly(WebRowValue webRowValue) {
		// Keep-only is offered in IVE mode unless either header's title has old derived elements;
		// errors are logged and give false.
		try {
			WebHeader ch = webRowValue.getColumnHeader();
			WebHeader rh = webRowValue.getRowHeader();
			WebTitle rowTitle = null;
			WebTitle colTitle = null;

			if (rh != null) {
				rowTitle = rh.getTitle();
			}

			if (ch != null) {
				colTitle = ch.getTitle();
			}

			if (getViewBean().isFeatureAvailable("rw-ive-mode-available") && 
					!isOldDe(rowTitle, null) && !isOldDe(colTitle, null)) {
				return true;
			}
		} catch (WebObjectsException woe) {
			Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.MojoXtabTransformImpl", "isKeepOnly",
					"EXCEPTION", woe);
		} catch (WebBeanException wbe) {
			Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.MojoXtabTransformImpl", "isKeepOnly",
					"EXCEPTION", wbe);
		}

		return false;
	}
	
	private boolean shouldShowXtabPopup(){
		// Reports always allow the popup actions; documents allow them only while
		// ShowFloatingToolbars is "-1", which is also its default.
		return !isRWBean() || 
				RWTransformHelper.getRWPropertyValue(rwBean(), "RWDocumentProperties", "ShowFloatingToolbars", "-1").equalsIgnoreCase("-1");
	}
	
	/**
	 * Assumes the view bean's parent is an RWBean; callers check isRWBean first or catch the
	 * failure.
	 */
	private RWBean rwBean(){
		return (RWBean) parentBean();
	}
	
	private WebComponent parentBean(){
		return getViewBean().getParent();
	}

	/**
	 * Get actions for grid row header
	 */
	public long getActions(WebHeader webHeader) {
		// Header actions are computed against the header's title so they can share the atMap
		// cache.
		WebTitle title = webHeader.getTitle();
		return getActions(title, webHeader);
	}
	
	public int getSubtotalsPosition(int axisID) {
		// Reads the view's subtotal position for the given axis through ViewBeanTransformHelper.
		return ViewBeanTransformHelper.getSortsubtotalPostion(getViewBean(), axisID);
	}
	
	/**
	 * Get actions for grid column header
	 */
	public long getActions(WebTitleUnit webTitleUnit) {
		// Title actions take the title's base actions and add drilling for unit type 1 when
		// drilling is allowed. Group-edit is added when that unit has no limit and no old derived
		// elements, and for new derived-element titles. A selector without show-all is removed,
		// and sort and pivot are added under the popup feature. Subtitles use their parent; null
		// gives STATIC.
		if (webTitleUnit instanceof WebTitle) {
			WebTitle webTitle = (WebTitle) webTitleUnit;

			// Add Default Properties For All Titles
			long actions = getActions(webTitle, null); // Hyperlink, Sort, Pivot
			WebTemplateUnit unit = null;

			try {
				unit = webTitle.getWebTemplateUnit();
			} catch (WebObjectsException e) {} // if web title unit can't be
												// found, there is a problem
												// with the tpl

			if (unit != null && unit.getUnitType() == 1
					&& getDrillOption() != DrillOptions.NO_DRILLING) {

				actions = ActionType.DRILLING.add(actions);
				boolean hasUnitLimit = unit.hasUnitLimit();

				if (unit.getTarget() instanceof WebTemplateAttribute) {
					// attributes with old derived elements count as limited
					try {
						hasUnitLimit = hasUnitLimit || isOldDe(webTitle, null);
					} catch (WebObjectsException woe) {
					} catch (WebBeanException wbe) {
					}

				}
				
				if (!hasUnitLimit) {
					actions = ActionType.GROUP_EDIT.add(actions);
				}
				
			}
			
			boolean isNewDeTitle = ReportTransformHelper.isNewDerivedElements(webTitle);
			if(isNewDeTitle){
				//display the GroupEdit menu
				actions = ActionType.GROUP_EDIT.add(actions);
			}
			
			// illegal situation for selector
			if (ActionType.SELECTOR_CONTROL.isPresent(actions)) {
				if (unit == null || !unit.getControl().isShowAll()) {
					actions = ActionType.SELECTOR_CONTROL.clear(actions);
				}
			}

			if (shouldShowXtabPopup() && isFeatureAvailable("embedded-template-node")) {
				// Append Sort and Pivot Actions
				try {
					if (webTitleUnit.getTarget() != null
							&& isFeatureAvailable("web-sort")
							&& !isDesignMode()) {
						
						// Attribute and form units (types 1 and 2) can sort, type 5 only for new
						// derived-element titles; the metrics unit gets no title sort here.
						switch (((WebTitle)webTitleUnit).getWebTemplateUnit().getUnitType()) {
						case 1:
						case 2:
							actions = ActionType.SORT.add(actions);
							break;
						case 5:
							if (isNewDeTitle){
								actions = ActionType.SORT.add(actions);
							}
							break;
						}
					}

				} catch (WebObjectsException e) {}
				
				if (isFeatureAvailable("web-pivot")) {
					actions = ActionType.PIVOT.add(actions);
				}
			}

			return actions;

		} else if (webTitleUnit != null) {
			return getActions(webTitleUnit.getParent());
		}

		return ActionType.STATIC.value();
	}

	/**
	 * Checks, in order: null title gives false; a derived header gives true; a target with subtype
	 * other than 3072 gives false; a template attribute with derived elements gives true. In
	 * documents it also scans each dataset's working set and caches a positive result.
	 */
	private boolean isOldDe(WebTitle webTitle, WebHeader webHeader) throws WebObjectsException, WebBeanException {
		if (webTitle == null){
			return false;
		}
			

		if (webHeader != null && webHeader.isDerivedElement()){
			return true;
		}
			

		WebObjectInfo target = webTitle.getTarget();
		if (target == null || target.getSubType() != 3072){
			return false;
		}
			

		WebTemplateUnit templateUnit = webTitle.getWebTemplateUnit();
		if (templateUnit != null && templateUnit.getUnitType() == 1) {
			Object unitTarget = templateUnit.getTarget();
			if (unitTarget instanceof WebTemplateAttribute) {
				WebDerivedElements deElements = ((WebTemplateAttribute) unitTarget).getDerivedElements();
				if(deElements!=null && deElements.size() > 0){
					return true;
				}
			}
		}

		// recognize old derived elements that are added into the working set
		// of one of the document's data sets; results are cached per target
		if (isRWBean()) {
			Boolean deFound = null;

			if (oldDeMap == null) {
				oldDeMap = new HashMap<String, Boolean>();
			} else {
				deFound = oldDeMap.get(target.getID());
			}

			if (deFound == null) {
				RWDataSets dataSets = rwBean().getRWInstance().getDefinition().getDataSets();

				for (int i = 0, n = dataSets.size(); i < n; i++) {
					WebWorkingSet workingSet = dataSets.get(i).getWorkingSet();

					WebObjectInfo dataSetElement = workingSet.optObject(target.getID());
					if (dataSetElement != null) {
						if (workingSet.hasDerivedElements(dataSetElement)) {
							deFound = true;
							oldDeMap.put(target.getID(), deFound);
							break;
						}
					}
				}
			}

			if (deFound == null) {
				deFound = false;
			}

			return deFound;
		}
		return false;
	}

	
	/*
	 * Checks if the data is fetched incrementally: the report has more than
	 * one page, or the document grid has more rows than its maximum.
	 */
	private boolean hasIncrementalFetch() {
		// Reports count as incremental when they have more than one page. Document grids count
		// when their total rows exceed the grid's maximum rows. Errors give false.
		ReportBean reportBean = this.getReportBean();
		if (reportBean != null) {
			try {
				return reportBean.getReportPageInfo().getTotalPages() > 1;
			} catch (WebBeanException wbe) {
				Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.MojoXtabTransformImpl",
						"hasIncrementalFetch", wbe.getMessage());
				return false;
			}
		} else if (isRWBean()) {
			try {
				RWGridGraphDef gridGrapDef = getRWGridGraphDef(); 
				if (gridGrapDef == null) {
					return false ;
				}
				return (getViewBean().getViewInstance().getGridData().getGridTotalRows())
				> gridGrapDef.getIfSettings().getMaxRows();
			} catch (Exception e) {
				return false;
			}
		}
		return false;
	}
	
	/**
	 * Check is attribute OLAP.
	 */
	private boolean isOLAP(WebObjectInfo object) {
		// Looks up the object among the document's user attributes. Reports, missing datasets and
		// lookup errors all give false.
		boolean isOLAP = false;
		if (null != object) {
			try {
				RWDataSets rwDataSets = rwBean().getRWInstance().getDefinition()
						.getDataSets();
				if (null != rwDataSets) {
					RWUserAttribute rwUserAttribute = (RWUserAttribute) rwDataSets
							.getAllUserAttributes().get(object.getID());
					isOLAP = null != rwUserAttribute && rwUserAttribute.isOLAP();
				}
			} catch (Exception ex) {
				isOLAP = false;
			}
		}
		return isOLAP;
	}

	/**
	 * Checks if header is from TemplateMetrics.
	 */
	@Override
	public boolean isTemplateMetric(WebHeader header) {
		// Both the header type and its target's type must be 4.
		boolean templateMetric = header != null
				&& header.getHeaderType() == 4;
		if (templateMetric) {
			WebObjectInfo target = header.getTarget();
			templateMetric = target != null
					&& target.getType() == 4;
		}
		return templateMetric;
	}

	/**
	 * Determine actions for webheader and the corresponding titleUnit
	 * 
	 * @return long value
	 */
	private long getActions(WebTitle webTitle, WebHeader webHeader) {
		// Builds a header or title action mask. A selector on the header disables caching. A
		// header with a display name gets a cache key and total flags. Then sort and pivot (popup
		// only), hyperlink, drilling, group and calculation, and edit or required bits are added,
		// and the result is cached. Errors return the bits collected so far.
		long actions = ActionType.STATIC.value();

		try {
			if (webTitle == null) {
				return actions;
			}

			WebTemplateUnit unit = webTitle.getWebTemplateUnit();

			boolean isTemplateMetric = isTemplateMetric(webHeader);
			boolean isCustomHeader = webHeader != null 
					&& StringUtils.isNotEmpty(webHeader.getDisplayName());
			boolean isTotalRow = isOnTotalRow(webHeader);
			boolean isTotalColumn = isOnTotalColumn(webHeader);
			String key = "";
			
			if (null == unit) {
				return actions;
			}

			if (GridTransformHelper.isValidControlSelection(webHeader,
					unit.getControl(), this)) {
				actions = ActionType.SELECTOR_CONTROL.add(actions);
				// controlled selections are not cached
				isCustomHeader = false;
			}

			// The key covers axis, position, element type, form ID, metric mix and the total kind,
			// so headers that differ only in element value share one cached result.
			if (isCustomHeader) {
				StringBuilder sb = new StringBuilder();
				sb.append(unit.getAxisIndex()).append("-").append(unit.getPosition());
				
				if(webHeader.getWebElement() != null) {
					sb.append("_").append(webHeader.getWebElement().getElementType());
					
					WebAttributeForm attrForm = getAttributeForm(webHeader);
					if (attrForm != null) {
						sb.append("_").append(attrForm.getID());
					}
				}
				
				if (isTemplateMetric) {
					sb.append("-").append(webHeader.getMix());
				}
				
				if (webHeader.isTotal() || isTotalColumn) {
					sb.append("-").append("t");
					actions = ActionTypeProperty.TOTAL.add(actions);
					actions = ActionType.TOTAL_HEADER.add(actions);
				} else if (isTotalRow) {
					sb.append("-").append("Tr");
					actions = ActionTypeProperty.ON_TOTAL_ROW.add(actions);
					actions = ActionType.TOTAL_HEADER.add(actions);
				}
								
				if (webHeader.getSemantics() == 7) {
					actions = ActionType.HTML_TAG.add(actions);
				}

				key = sb.toString();
			} else if (isTotalColumn) {
				actions = ActionTypeProperty.TOTAL.add(actions);
				actions = ActionType.TOTAL_HEADER.add(actions);
			} else if (isTotalRow) {
				actions = ActionTypeProperty.ON_TOTAL_ROW.add(actions);
				actions = ActionType.TOTAL_HEADER.add(actions);
			}

			// A cache hit returns the stored mask at once, before any feature or preference
			// checks.
			if (isCustomHeader && atMap.containsKey(key) && 
					StringUtils.isNotEmpty(webHeader.getDisplayName())) {
				actions = atMap.get(key);
				return actions;
			}
			
			WebTemplate webTemplate = getWebTemplate();
			
			if (shouldShowXtabPopup()) {
				// Group-free means this unit is the last one on the column axis, the only place
				// where sorting is offered.
				boolean isGroupFree = unit.getAxisIndex() == 2 &&
				webTemplate != null &&
				unit.getPosition() == webTemplate.getAxis(2).size();

				if (isTemplateMetric) {
					// Append Sort/Pivot for Metrics
					if (isFeatureAvailable("web-pivot") 
							&& isFeatureAvailable("embedded-template-node"))  {
						// Pivot moves metrics to the other axis. It is offered when the title has
						// more than one element, or when the extra column is removed, this is the
						// last title and the other axis has units. On rows it is not offered while
						// data is fetched incrementally.
						int targetAxis = (unit.getAxisIndex() == 2) ? 1 : 2;
						
						if (!(unit.getAxisIndex() == 1 &&
								hasIncrementalFetch())) {		
							if (webTitle.getWebElements().size() > 1 || 
									(removeExtraColumn() && webHeader.getTitle().isLast() &&
									getWebTemplate().getAxis(targetAxis).size() > 0))	{
								actions = ActionType.PIVOT.add(actions);
							}
						}
					}
					// Templates Metrics can only sort columns
					if (isFeatureAvailable("web-sort")  && !isDesignMode() &&
							isFeatureAvailable("embedded-template-node")
							&& isGroupFree) {
						actions = ActionType.SORT.add(actions);
					}
				} else { // If not metric, can only sort if the template has metrics
					if (isFeatureAvailable("web-sort") && !isDesignMode() && 
							isFeatureAvailable("embedded-template-node")
							&& isGroupFree) {
						// If no metrics, then don't add sorting
						if (webTemplate != null && webTemplate.hasMetrics()) {
							WebTemplateMetrics tplMetrics = webTemplate
									.getTemplateMetrics();
							if (tplMetrics != null) {
								WebTemplateUnit metricsUnit = tplMetrics
										.getTemplateUnit();
								int axis = metricsUnit.getAxisIndex();
								int pos = metricsUnit.getPosition();
								// An attribute can sort by metric only when the metrics unit sits
								// on the same axis before it.
								if (axis == unit.getAxisIndex()
										&& pos < unit.getPosition()) {
									actions = ActionType.SORT.add(actions);
								}
							}
						}
					}
				}
			}

			// Template metric headers read links from their own metric (mix - 1); all other
			// headers read them from the template unit.
			WebHyperLinkContainer container = unit;
			if (webTemplate != null && isTemplateMetric) {
				container = webTemplate
						.getTemplateMetrics().get(webHeader.getMix() - 1);
			}
		
			// Add Hyperlinking
			if (container.getHyperLinks() != null
									&& container.getHyperLinks().size() > 0) {
				//remove total column		
				if(!isTotalColumn && !isTotalHeader(webHeader)){
					boolean allowForRootHeader = false;
					if (webHeader != null && !webHeader.isTotal() && !webHeader.isDerivedElement()) {
						allowForRootHeader = true;
					}
					if (webHeader == null) {
						allowForRootHeader = true;
					}
					
					if (allowForRootHeader && isFeatureAvailable("grid-drill-hyperlink")) {
						actions = ActionType.HYPERLINK.add(actions);
						if (null == container.getHyperLinks().getDefault()) {
							actions = ActionTypeProperty.NO_DEFAULT_HYPERLINK.add(actions);
						}
					}
				}
			}

			if (webHeader != null && !webHeader.isTotal()
							&& canDrill(webHeader, webTitle) && shouldShowXtabPopup()) {
				WebDrillMap drillMap = getDrillMap(webTitle);

				if (drillMap != null) {
					drillMap = drillMap.getUniqueDrillPaths();

					if (drillMap != null && drillMap.size() > 0) {
						for (int x = 0; x < drillMap.size(); x++) {
							WebDrillPath drillPath = drillMap.get(x);

							// Handle Drilling
							if (webHeader != null) {
								// A header that repeats its parent gets no drilling. Included type
								// 6 paths add drilling only on the metrics unit, where the path
								// object must be this header's metric; all other paths add
								// drilling directly.
								if (!webHeader.isSameAsParent()) {
									// included drill prompt paths only count for metric units
									if (shouldIncludeDrillPath(drillPath)
											&& drillPath.getDrillType() == 6) {
										if (unit.getUnitType() == 3) {
											if (drillPath.getPathObject() != null && 
													drillPath.getPathObject().equals(webHeader.getTarget()) 
													&& isFeatureAvailable("drill-metrics")) {
												actions = ActionType.DRILLING.add(actions);
											}
										}
										continue;
									}
									actions = ActionType.DRILLING.add(actions);
								}
							} else {
								actions = ActionType.DRILLING.add(actions);
							}
						}
					} else if(unit.getUnitType() != 3) {
						actions = ActionType.DRILLING.add(actions);
					}
				}
			}

			// GROUP and CALCULATION share one rule: element headers that are not metrics or
			// totals, and either lack old derived elements or are new derived elements themselves.
			if (webHeader != null && !isTemplateMetric && !isTotalRow && !isTotalColumn
						&& (!isOldDe(webTitle, webHeader) || webHeader.isNDE())) 
			{
				actions = ActionType.GROUP.add(actions);
			}
			
			if (webHeader != null && !isTemplateMetric && !isTotalRow && !isTotalColumn
					&& (!isOldDe(webTitle, webHeader) || webHeader.isNDE())
					) {
				actions = ActionType.CALCULATION.add(actions);
			}

			/*
			 * Add Edit Action for Attribute Forms and ID's
			 */
			if (webHeader != null && isElement(webHeader)) {
				WebAttributeForm attrForm = getAttributeForm(webHeader);
				if (attrForm != null) {
					WebTransactableUnit tUnit = getTransactableUnit(getWebTemplate(),
									unit, attrForm.getID());
					if (isEditable(tUnit)) {
						actions = ActionType.EDIT.add(actions);
					} else {
						if (isRequired(tUnit)) {
							actions = ActionTypeProperty.REQUIRED_OBJECT.add(actions);
						}
					}
				}
			}

			// Stored only for headers with a display name, matching the cache lookup above.
			if (isCustomHeader && StringUtils.isNotEmpty(webHeader.getDisplayName())) {
				atMap.put(key, actions);
			}
			
		} catch (WebBeanException e) {
			Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.MojoXtabTransformImpl", "getActions",
					"EXCEPTION", e);
			return actions;
		} catch (WebObjectsException e) {
			Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.MojoXtabTransformImpl", "getActions",
					"EXCEPTION", e);
			return actions;
		}

		return actions;
	}

	/**
	 * False when drilling is off in the report or the preference is "4". True for new
	 * derived-element titles. Otherwise a header drills only if it has no derived elements with
	 * parents and is not empty, and it needs a working set.
	 */
	private boolean canDrill(WebHeader webHeader, WebTitle webTitle) {
	    try {
	    if (getDrillOption() == DrillOptions.NO_DRILLING ||
	    	"4".equals(getAppContext().getPreferences().getValue("rwDrillOption"))) {
		return false;
	    }
	    // if the whole context is new derived elements, just return true.
	    if(ReportTransformHelper.isNewDerivedElements(webTitle)) {
	    	return true;
	    }
	    
	    WebWorkingSet workingSet = getViewBean().getViewInstance()
		    .getWorkingSet();
	    if (webHeader != null && workingSet != null) {
		// new derived elements rule
		if ((GridTransformHelper.hasDerivedElementsWithParents(webHeader,
			workingSet))
			|| GridTransformHelper.isElementEmpty(webHeader)) {
		    return false;
		}
		return true;
	    } else {
		return false;
	    }
	    } catch (WebObjectsException e) {
	    } catch (WebBeanException e) {
	    }
	    return false;
	}

   /**
    * Client action bits in the low 32 bits of a long; for example, DRILLING | SORT | EDIT = 0x29
    * (41). isPresent and hasActions cast to int, so ActionTypeProperty flags above bit 31 never
    * count as actions.
    */
   static class ActionType {
      public static final ActionType STATIC            = new ActionType(0x00000000);
      public static final ActionType DRILLING          = new ActionType(0x00000001);
      public static final ActionType SELECTOR_CONTROL  = new ActionType(0x00000002);
      public static final ActionType HYPERLINK         = new ActionType(0x00000004);
      public static final ActionType SORT              = new ActionType(0x00000008);
      public static final ActionType PIVOT             = new ActionType(0x00000010);
      public static final ActionType EDIT              = new ActionType(0x00000020);
      public static final ActionType GROUP             = new ActionType(0x00000040);
      public static final ActionType CALCULATION       = new ActionType(0x00000080);
      public static final ActionType GROUP_EDIT        = new ActionType(0x00000100);
      public static final ActionType KEEP_ONLY         = new ActionType(0x00000200);
      public static final ActionType TOTAL_HEADER      = new ActionType(0x00000400);
      public static final ActionType HTML_TAG          = new ActionType(0x00000400);
      private int                    value;
      private static int             validation        = 0;

      private ActionType(int value) {
         if ((validation & value) > 0)
            throw new IllegalArgumentException("Cannot create new ActionType " + value + " - value already in use!");

         this.value = value;
      }

      public int value() {
         return value;
      }

      public boolean isPresent(long actions) {
         return ((int) actions & value) > 0;
      }

      public long add(long actions) {
         return actions | value;
      }

      public long clear(long actions) {
         return actions & ~value;
      }

      static public boolean hasActions(long actions) {
         return (int) actions > 0;
      }

      static public int convertForClient(long actions) {
         return (int) actions;
      }
   }

   /**
    * Server-side flags stored above bit 31 of the same long, so they can share a mask with
    * ActionType bits without clashing; the constructor rejects any value below 2^32.
    */
   static class ActionTypeProperty {
      public static final ActionTypeProperty NO_DEFAULT_HYPERLINK = new ActionTypeProperty(0x0000000100000000L);
      public static final ActionTypeProperty TOTAL                = new ActionTypeProperty(0x0000000200000000L);
      public static final ActionTypeProperty ON_TOTAL_ROW         = new ActionTypeProperty(0x0000000400000000L);
      public static final ActionTypeProperty REQUIRED_OBJECT      = new ActionTypeProperty(0x0000000800000000L);
      private long                           value;
      private static long                    validation           = 0;

      private ActionTypeProperty(long value) {
         if (value < 0x0000000100000000L)
            throw new IllegalArgumentException("Value must be greater than 0x0000000100000000L");

         if ((validation & value) > 0)
            throw new IllegalArgumentException("Cannot create new ActionTypeProperty " + value + " - value already in use!");

         this.value = value;
      }

      public boolean isPresent(long properties) {
         return (properties & value) > 0;
      }

      public long add(long properties) {
         return properties | value;
      }

      public long clear(long properties) {
         return properties & ~value;
      }
   }

   /**
    * Names for the "stt" values createHeader writes: 1 for totals and 2 for headers on a total
    * row.
    */
   private interface SubTotalTypes {
      public static final int SUBTOTAL          = 1;
      public static final int HEADER_ON_TOTAL_ROW = 2;

   }

   /**
    * Reads the report's drilling option setting.
    * 
    * @return the report drill option, NO_DRILLING when unset or unknown
    */
   private DrillOptions getDrillOption() {
      
      // Maps DrillingOptions "1" to anywhere and "2" to within; "0", unset or any other value
      // means no drilling.
      String reportDrillOption = ViewBeanTransformHelper.ReadReportSettings((getViewBean()), "GeneralTemplateProperties", "DrillingOptions");; 
     
      DrillOptions drillOptions = DrillOptions.NO_DRILLING;
      if ("0".equals(reportDrillOption)) {
         drillOptions = DrillOptions.NO_DRILLING; 
      }
      else if ("1".equals(reportDrillOption)) {
            drillOptions = DrillOptions.DRILL_ANYWHERE; 
         }
      else if ("2".equals(reportDrillOption)) {
            drillOptions = DrillOptions.DRILL_WITHIN; 
         }
      return drillOptions;
   }
   
   private boolean shouldIncludeDrillPath(WebDrillPath webDrillPath) {
      // Drilling off in the report or preference "4" excludes every path. Drill-within report mode
      // with preference 6, 3 or 5, or drill-anywhere mode with preference 6, keeps only
      // drill-within paths. Otherwise a path is kept if its importance is 1 or 2 or it drills
      // within.
      boolean result = false;
      String userPreferenceDrillOption = getAppContext().getPreferences().getValue("rwDrillOption");
      DrillOptions reportDrillOption = getDrillOption(); 
      if (reportDrillOption == DrillOptions.NO_DRILLING || "4".equals(userPreferenceDrillOption)) {
         return false; 
      } else if((reportDrillOption == DrillOptions.DRILL_WITHIN &&
                 ("6".equals(userPreferenceDrillOption) ||
                  "3".equals(userPreferenceDrillOption) ||
                  "5".equals(userPreferenceDrillOption))) ||
                (reportDrillOption == DrillOptions.DRILL_ANYWHERE && "6".equals(userPreferenceDrillOption))) {
         if (webDrillPath.isDrillWithin()) {
            result = true;
         }
      } else if(webDrillPath.getImportance() == 1 || 
                webDrillPath.getImportance() == 2 || webDrillPath.isDrillWithin()) {
         result = true;
      }
      return result;
   }
   
   /**
    * Only row headers can be on a total row. The grid row index is ordinal - blockBegin + 1; for
    * example, ordinal 5 with blockBegin 3 gives row 3. The index must be inside the block, and
    * every cell of that row must have type 2.
    */
   private boolean isOnTotalRow(WebHeader header) throws WebObjectsException, WebBeanException {
      if (header == null)
         return false;
      if (header.getTitle().getAxisType() != 1)
         return false;
      
      WebReportGrid grid = this.getGridData().getWebReportGrid();
      if (grid != null) {
         WebGridHeaders headers = grid.getRowHeaders();
         int index = header.getOrdinal() - headers.getBlockBegin() + 1;
         if (index < 0 || index >= headers.getBlockCount())
            return false;

         WebRow row = grid.getGridRows().get(index);
         if (row == null || row.isEmpty()) {
            return false;
         }

         // the row is a total row only if every cell in it is a total cell
         for (int i = 0, rowSize = row.size(); i < rowSize; i++) {
            int cellType = row.get(i).getType();
            if (cellType != 2)
               return false;
         }
         return true;
         
      }
      return false;
   }
   
   /**
    * True if the header or any ancestor is a total.
    */
   private boolean isTotalHeader(WebHeader header) {
      if (header == null)
         return false;
      return header.isTotal() || isTotalHeader(header.getParent());
   }

   /**
    * Only column headers qualify, and only through a total ancestor; the header's own total flag
    * is not checked.
    */
   private boolean isOnTotalColumn(WebHeader header) {
      if (header == null)
         return false;
      if (header.getTitle().getAxisType() != 2) 
         return false;
     
      WebHeader parent =  header.getParent();
      while(parent!=null){
         if (parent.isTotal())
            return true;
         parent =  parent.getParent();   
      }
      return false;
   }
   
  
   
   /**
    * Form sorts (type 2) are keyed formType!formID!qualifierID!qualifierType. Metric sorts (types
    * 4 and 5) are keyed metricType!metricID! followed by each element ID and ";". An exception
    * skips the rest of that axis.
    */
   private Map<String, Boolean> getAppliedSorts() {
      if (appliedSorts == null) {
         appliedSorts = new HashMap<String, Boolean>();
         StringBuilder sbSortKey;
         for (int axis = 1; axis <= 2; axis++) {
         try {
            WebSorts sorts = getViewBean().getViewInstance().getTemplate().getAxis(axis).getSorts();
            for (int i = 0; i < sorts.size(); i++) {
               WebSort sort = sorts.get(i);
               sbSortKey = new StringBuilder();
               if (sort.getSortType() == 2) {
                  WebObjectInfo form = ((WebFormSort) sort).getTarget();
                  WebObjectInfo qual = ((WebFormSort) sort).getForm();
                  sbSortKey.append(String.valueOf(form.getType()));
                  sbSortKey.append("!");
                  sbSortKey.append(form.getID());
                  sbSortKey.append("!");
                  sbSortKey.append(qual.getID());
                  sbSortKey.append("!");
                  sbSortKey.append(String.valueOf(qual.getType()));
                  appliedSorts.put(sbSortKey.toString(), sort.isAscending());

               }
               if (sort.getSortType() == 4 || sort.getSortType() == 5) {
                  WebMetric metric = ((WebMetricSort) sort).getMetric();
                  sbSortKey.append(String.valueOf(metric.getType()));
                  sbSortKey.append("!");
                  sbSortKey.append(metric.getID());
                  sbSortKey.append("!");
                  WebElements elements = ((WebMetricSort) sort).getElements();
                  for (int k = 0; k < elements.size(); k++) {
                     WebElement element = elements.get(k);
                     sbSortKey.append(element.getID());
                     sbSortKey.append(";");
                  }
                  appliedSorts.put(sbSortKey.toString(), sort.isAscending());

               }
            }

         }
         catch (WebBeanException e) {
         }
         catch (WebObjectsException e) {
         }
         }

      }
      return appliedSorts;   
   }
   /**
    * The second argument holds the image, color or text, depending on the type; text thresholds
    * also carry the color.
    */
   private Block createThresholdBlock(int threshodType, String imgName, String txtColor) throws Exception {
      Block threshold = BlockFactory.getInstance().newBlock("ThresholdModel");
      threshold.getProperty("ty").setValue(threshodType);
      switch (threshodType) {
      case 1:
         threshold.getProperty("img").setValue(imgName);
         break;
      case 2:
         threshold.getProperty("clr").setValue(imgName);
         break;
      case 3:
         threshold.getProperty("txt").setValue(imgName);
         threshold.getProperty("clr").setValue(txtColor);
         break;

      default:
         break;

      }
      return threshold;
   }
   /**
    * Bit 1 of the transaction flags marks an editable unit and bit 0x10000000 a required one; a
    * null unit is neither.
    */
   static boolean isEditable(WebTransactableUnit tu) { return tu != null && (tu.getTransactionFlags() & 1) > 0; }
   static boolean isRequired(WebTransactableUnit tu) { return tu != null && (tu.getTransactionFlags() & 0x10000000) > 0; }
   /**
    * Attribute units (type 1) are looked up by form ID only when the template is not a crosstab.
    * Metric units (type 3) are looked up by metric ID. Other types give null.
    */
   static WebTransactableUnit getTransactableUnit(WebTemplate template, WebTemplateUnit target, String unitID) throws WebObjectsException, WebBeanException {
      WebTransactableUnit tu = null;

      switch (target.getUnitType()) {
         case 1: {
            if (isCrosstab(template))
               return null;
            
            WebTemplateAttribute w = (WebTemplateAttribute)target.getTarget();
            if (null != w)
               tu = w.findTransactableUnit(unitID);
         }
         break;

         case 3: {
            WebTemplateMetrics metrics = (WebTemplateMetrics)target.getTarget();
            WebTemplateMetric metric = metrics.getItemById(unitID);

            if (null != metric)
               tu = metric.getTransactableUnit();
            
         }
      }

      return tu;
   }
   
   /**
    * Resolves the document unit whose key is the nodeKey parameter; reports and an empty key give
    * null.
    */
   @SuppressWarnings("unused")
   private RWGridGraphDef getRWGridGraphDef() throws WebBeanException, WebObjectsException {
      RWGridGraphDef currentNode = null;    
      if (isRWBean()) {
         String objkey = nodeKeyParam.getValue().toString(); 
         if (StringUtils.isNotEmpty(objkey)) {
            currentNode = (RWGridGraphDef) rwBean().getRWInstance().getDefinition().findUnit(objkey);
         }
      }
      return currentNode;
   }
   
   /**
    * Wraps each integer in its own block under the given property name.
    */
   @SuppressWarnings("unused")
   private BlockList getIntegerValueListBlock(List<Integer> data, String propertyName) {
      BlockFactory bf =  BlockFactory.getInstance();
      BlockList kl = bf.newBlockList();
      
      for (Integer i:data) {
         Block k = bf.newBlock();
         k.setOrCreateProperty(propertyName, "Integer", i);
         kl.add(k);
         
      }
      return kl;
   }
   
   /**
    * Only template metric headers are checked against the working set; errors are logged and give
    * false.
    */
   private boolean isDerivedMetric(WebHeader header) {
      boolean isDerivedMetric = false;
      if (isTemplateMetric(header)) {
         WebMetricHeader metricHeader = (WebMetricHeader) header;   
         try {
            if(getViewBean() != null && getViewBean().getViewInstance() != null)
            isDerivedMetric = getViewBean().getViewInstance().getWorkingSet().isDerivedMetric(metricHeader.getWebMetric());
         } catch (IllegalArgumentException | WebObjectsException | WebBeanException e) {
            Log.logger.logp(Level.WARNING, MojoXtabTransformImpl.class.getName(), "isDerivedMetric", e.getMessage());
         }          
      }
      return isDerivedMetric;
   }
   
   /**
    * Sorts in place only when grouping by type or sorting by name is set to 1.
    */
   private void sortWebDrillMap(WebDrillMap drillMap) {
      int groupItem = getAppContext().getPreferences().getIntValue("groupContextMenuDrillPathsByType", 0);
      int sortSetsBy = getAppContext().getPreferences().getIntValue("sortSetNamesAndDrillPaths", 0);
      if(groupItem == 1 || sortSetsBy == 1){
          drillMap.sort(new DrillPathsComparator(groupItem == 1, sortSetsBy == 1));
      }
   }
   
   /**
    * Mode "1", the default, follows the path's own flag. Mode "3" never drills within. Mode "2"
    * follows the flag except on reattach. Any other mode gives false.
    */
   private boolean getDrillWithin(WebDrillPath drillPath, boolean isReattach) {
      String drillWithinMode = getAppContext().getPreferences().getValue("rwDrillWithinMode", "1");
      boolean drillWithin = false;
      if("1".equals(drillWithinMode)) {
         drillWithin = drillPath.isDrillWithin();
      }else if("3".equals(drillWithinMode)) {
         drillWithin = false;
      }else if("2".equals(drillWithinMode)) {
         if(drillPath.isDrillWithin()) {
            if(isReattach) {
               drillWithin = false;
            }
            else {
               drillWithin = true;
            }
         }
         else {
            drillWithin = false;
         }
      }
      return drillWithin;
   }
   
   /**
    * When a title has no unique drill paths and is the metrics unit, its grid drill map is used
    * instead; an error there gives null.
    */
   private WebDrillMap getDrillMap(WebTitle title) {
      WebDrillMap drillMap = title.getDrillMap();
      if (drillMap != null) {
         WebDrillMap d = drillMap.getUniqueDrillPaths();
         if (d == null || d.size() == 0) {
            try {
               if (title.getWebTemplateUnit().getUnitType() == 3) {
                  drillMap = title.getGridDrillMap();
               }
            } catch (WebObjectsException e) {
               drillMap = null;
            }
         }
      }

      return drillMap;
   }
   
   /**
    * Requires a non-empty set of high-importance paths.
    */
   private boolean hasDrillPathsWithHighImportanceAvailable(WebDrillMap drillMap) {
      return drillMap != null && drillMap.getDrillPathsWithHighImportance() != null && !drillMap.getDrillPathsWithHighImportance().isEmpty();
   }
   
   /**
    * On-demand drilling needs preference "5" and drilling enabled in the report.
    */
   private boolean hasOnDemandDrill() {
     return ("5".equals(getAppContext().getPreferences().getValue("rwDrillOption")) && getDrillOption() != DrillOptions.NO_DRILLING);
   }
}
