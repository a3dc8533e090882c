package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.EnumTriStateIndicator;
import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.EnumQuickSymbol;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.objects.WebFormat;
import com.ralrerix.web.objects.WebGridTitles;
import com.ralrerix.web.objects.WebHeader;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebPropertySet;
import com.ralrerix.web.objects.WebTitleUnit;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Crosstab grid transform. It registers the grid's formal parameters and answers layout queries
 * for merging, locking, row height, clipping and zone visibility. It also renders header values
 * according to their semantics.
 */
public class MojoXtabTransformImpl extends MojoTemplateTransformImpl implements GridTransformHelper.ControlSelectionCheck
{
	
    private static final String CLASSNAME = "com.ralrerix.web.app.transforms.MojoXtabTransformImpl";

    private static boolean forceColSpanOne = true;
    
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
    private Map<String, Long> atMap = new HashMap<>();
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

    /**
     * U+001E is the ASCII record separator, a control character rather than printable text.
     */
    private static final String ITEM_SEPARATOR = "\u001e";

    private static final String SORT_KEY_SEPERATOR = "!";
    
    // The default screen resolution used by the browser is 96 dots per inch,
    // hence we use 96 dots per inch in the conversion.
    private static final int DEFAULT_DOTS_PER_INCH = 96;
    private static final String CSS_Path = "mstrWeb .";

    private static final String CSS_PREFIX = "r-";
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

   
    private static final int DEFAULT_ROW_HEIGHT = 20;
    private static final int DEFAULT_COLUMN_WIDTH = 96;
    protected static final int DEFAULT_PADDING_TOP = 1;    
    protected static final int DEFAULT_PADDING_RIGHT = 2;
    protected static final int DEFAULT_PADDING_BOTTOM = 1;
    protected static final int DEFAULT_PADDING_LEFT = 2;
    protected static final int DEFAULT_BORDER_WIDTH = 1;

    private static final String DEFAULT_METRICS_ID = "Metrics";

    private Map<String, String> dynUnitsMap = null;
    private LinkedHashMap<String, Integer> cssMap = null;
    private LinkedHashMap<String, Integer> thMap = null;
    private LinkedHashMap<String, Integer> cellFillColorMap = null;
    private FormalParameter stylesMapParam;
    private FormalParameter nodeKeyParam;
    private FormalParameter zoomFactorParam;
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
    
    /** include the grid selector's currently selected elements
     */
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


    private int dpiConversion;
    private Map<String, Boolean> oldDeMap;

    private static final String DEFAULT_COLOR = "FF0000";

    // threshold types
    private static final int TH_IMG = 1;
    private static final int TH_CLR = 2;
    private static final int TH_TXT = 3;
    private static final int TH_QS = 4;

    private String getCssPrefixUsingResultWindow()
    {
        return CSS_PREFIX;
    }

    
    
    public MojoXtabTransformImpl()
    {
        // The literal parameter names registered here equal the FP_NAME_ constants; keep both in
        // step if either changes.
        stylesMapParam = addFormalParameter ("stylesMap", 0, Collections.EMPTY_MAP, 
        		"It is used to serialize all RW grid styles into a map.");
        setAnnotation(stylesMapParam, FormalParameterAnnotation.USABLE);
        nodeKeyParam = addFormalParameter("nodeKey", 1, "", "Node Key corresponding to the Grid In an RWD");
        setAnnotation(nodeKeyParam, FormalParameterAnnotation.USABLE);
        // The zoom factor is a percentage. getRowHeightVal divides it by 100, so the default 100
        // leaves heights unscaled.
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

        
        // The default empty string means no substring is replaced by a break tag.
        returnReplacementParam = addFormalParameter("returnReplacement",
                1, "", "This is the substring that when found in the cell will be replaced by a break (<br>) tag." );
        setAnnotation(returnReplacementParam, FormalParameterAnnotation.USABLE);
    }

    public String getDescription()
    {
        return null;
    }
    
    public void renderShell(MarkupOutput output)
    {
        transformForRequestSuccessful(output);
    }

    protected void renderRegisterBone(MarkupOutput output)
    {
    }

    /**
     * The result is never null. A missing view bean or view instance, or any exception, gives an
     * immutable empty list, so callers must not add to it.
     */
    public List<? extends WebTitleUnit> getGridTitles(int axis)
    {
        try
        {
            if (getViewBean() != null && getViewBean().getViewInstance() != null)
            {
                WebGridTitles titles = getViewBean().getViewInstance().getGridData().getWebReportGrid().getTitles(axis);
                // Any value other than "true", ignoring case, leaves attribute forms unforced.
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

    public boolean removeExtraColumn()
    {
        return isFeatureAvailable("check-grid-titles-overlap");
    }

    /**
     * Returns bit flags: ROW_HEADER_MERGED is 1 and COL_HEADER_MERGED is 2, so both merged gives 3
     * and neither gives HEADER_UNMERGED.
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
     * Returns bit flags: LOCK_ROW is 1 and LOCK_COL is 2, so both locked gives 3. Automatic
     * locking on either axis returns LOCK_OFF before any flag is checked.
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
        boolean lockedAuto = false;
        try
        {
            WebPropertySet templatePropertySet = getViewBean().getViewInstance()
                    .getTemplatePropertySet("Template Formatting");
            // Either axis set to automatic is enough to skip the feature flags for both axes. Any
            // exception, such as a missing property set, item or value, leaves this false, and
            // then the flags decide.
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
     * True for exactly the semantics that getValue renders specially: links, mail links, HTML and
     * quick symbols. Every other semantics falls through to encoded plain text.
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

    private boolean encodeMetricValue()
    {
        // Metric values are HTML-encoded unless the allowHTMLOnMetricValues preference check
        // against "1" succeeds. When that check succeeds, getValue uses the allow-HTML encoding
        // instead.
        return !HTMLHelper.isDefaultPreferenceValue("allowHTMLOnMetricValues", "1");
    }

    /**
     * Builds the markup of a value according to its semantics:
     * URLs, e-mail links, HTML, quick symbols or plain (optionally colored) text.
     */
    private String getValue(String text, int semantics, String fontColor)
    {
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
                // A blank or whitespace-only address yields an empty string rather than an empty
                // mailto link. A null text would throw here.
                if (text.trim().length() == 0)
                {
                    value = "";
                    break;
                }
                builder.append("<A HREF=\"mailto:");
                // The same encoded text serves as both the mailto target and the visible link
                // text.
                builder.append(HTMLHelper.encode(text));
                builder.append("\">");
                builder.append(HTMLHelper.encode(text));
                builder.append("</A>");
                value = builder.toString();
                break;
            }
            case 7:
                // HTML semantics are decoded rather than encoded, so the stored markup renders as
                // markup.
                value = HTMLHelper.decode(text);
                break;
            case 10:
            {
                int browserType = getAppContext().getBrowserSettings().getBrowserType();
                // this browser type and version renders quick symbols as browser type 256
                if (getAppContext().getBrowserSettings().getBrowserTypeAndVersion() == 432)
                {
                    browserType = 256;
                }
                // The generated HTML depends on the browser type, so the same symbol text can
                // produce different markup for different browsers.
                value = EnumQuickSymbol.getHTML(text, browserType);
                break;
            }
            default:
            {
                // A null font color and an empty one differ: both skip the SPAN, but only a
                // non-null empty color reaches the allow-HTML branch below, while null always
                // falls through to plain encoding.
                boolean hasFontColor = fontColor != null;
                if (StringUtils.isNotEmpty(fontColor))
                {
                    StringBuilder builder = new StringBuilder();
                    builder.append("<SPAN STYLE=\"COLOR: #");
                    // The font color arrives as a decimal string and is converted to the RGB hex
                    // that the CSS color property expects.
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
                // Reached for a null font color, as from getValue(WebHeader), and for an empty
                // color when metric values are encoded. The text is then always HTML-encoded,
                // whatever the preference says.
                value = HTMLHelper.encode(text);
                break;
            }
        }
        return value;
    }

    private String getURL(String url)
    {
        // Backslashes become forward slashes before parsing, because java.net.URI rejects a
        // backslash. For example "images\a.png" becomes "images/a.png".
        String normalizedURL = url.replace("\\", "/");
        if (requiresAbsoluteURL() && normalizedURL != null)
        {
            try
            {
                if (new URI(normalizedURL).isAbsolute())
                {
                    return normalizedURL;
                }
                // A relative URL gets the servlet path prepended exactly as it stands, with no
                // separator added between the two.
                return getContext().getAppContext().getServletPath() + normalizedURL;
            }
            catch (URISyntaxException e)
            {
                // A string that does not parse as a URI is returned normalized but without the
                // servlet path prefix.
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
    
    public String getRowHeight()
    {
        Integer value = getRowHeightVal();
        return (value == null) ? "" : String.valueOf(value);
    }    
    
    protected Integer getRowHeightVal()
    {
        int height;
        // The zoom is cast to double before dividing so that 150 gives 1.5 rather than 1. The
        // parameter value must be an Integer or this cast throws; the default 100 gives a scale of
        // 1.0.
        double s = (double)((Integer) zoomFactorParam.getValue()).intValue() / 100;
        
        if (isFeatureAvailable("report-fixed-row-height"))
        {
            int defaultHeight = DEFAULT_ROW_HEIGHT;
            try
            {
                height = getGridWidths().getRowHeight();
                // Only positive heights get the browser adjustment; zero or negative heights pass
                // through unchanged and are then scaled.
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
                // The fallback of 20 is still scaled below, so a failed lookup still yields a
                // zoomed height.
                height = defaultHeight;
                Log.logger.logp(Level.WARNING, CLASSNAME, "getRowHeightVal", e.getMessage());
            }
            
            // this is 96 dots per inch, the screen resolution is assumed fixed.
            double avgScreenDPI = DEFAULT_DOTS_PER_INCH;
            
            // convert the height to pixels and apply the zoom factor
            height = (int)((double)height / avgScreenDPI * (double)dpiConversion * s);
            return height;
        }

        // Null means no fixed row height, and getRowHeight turns it into an empty string.
        return null;
    }
    
    public boolean isClipOverflowSet(){
        WebFormat webFormat = getViewBean().getFormat(1);
        if (webFormat != null){
            // A missing OverflowMode defaults to "0", so clipping counts as set. Only "1" turns it
            // off, and with no crosstab format at all this returns false.
            String overflowModeValue = webFormat.getValue("FormattingCrosstab", "OverflowMode", "0");        
            return !"1".equals(overflowModeValue);
        }
        
        return false;
    }
    
    /**
     * Returns 0 when column widths are excluded, unavailable, or their lookup throws; those
     * exceptions are dropped without logging. The callers treat 1 as fit to window and 2 as fit to
     * contents.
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
    	String showColHeaders = getReportSetting("Template Formatting", "ShowColumnHeaders");
    	
    	// A missing setting counts as shown. Only "-1" shows the headers, so any other value, for
    	// example "0", hides them.
    	return showColHeaders == null || "-1".equals(showColHeaders);
    }
    
    /**
     * return whether computed row headers should be visible by default.
     * this is based off the report property 'ShowRowHeaders'.
     */
    private boolean showRowHeaders()
    {
    	String showRowHeaders = getReportSetting("Template Formatting", "ShowRowHeaders");
    	
    	return showRowHeaders == null || "-1".equals(showRowHeaders);
    }
    
    /**
     * Titles need both header kinds visible. Values are always visible, and zones without a case,
     * including ZONE_PAGHEADERS, default to visible.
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
}
