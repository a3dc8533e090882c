/*
 * Represents one cell of a report grid and writes it as a TD or TH element, with attributes for
 * tooltips, context menus, drag and drop, selector records and highlighting, and a body built from
 * pre-content, content and post-content. init(TransformContext) must run first: it wraps the
 * context, binds the report or view bean, stores the formal parameters, and then takes the
 * SharedCellProperties owned by the grid transform. Most behaviour is then driven by the
 * transform's formal parameters, read through getFPStringValue, getFPIntValue and isFPTrue.
 * generateOutput collects attributes through getCellAttributes and fills the body through
 * generateInnerHTML, whose hooks subclasses override. The class also builds the web events for
 * drilling, sorting, filtering, renaming and selector actions, and the drill and sort context
 * menus, from the transform's default events. reset clears per-cell state so one instance can
 * serve several cells, and clone makes a shallow copy.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.EnumTriStateIndicator;
import com.ralrerix.utils.ReflectionHelper;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.XMLUtils;
import com.ralrerix.web.app.WebAppRuntimeException;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.beans.EventManager;
import com.ralrerix.web.app.gui.ContextMenu;
import com.ralrerix.web.app.gui.ContextMenuItem;
import com.ralrerix.web.app.gui.ContextMenuManager;
import com.ralrerix.web.app.gui.DragAndDropItem;
import com.ralrerix.web.app.utils.EnumQuickSymbol;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.TemplateParser;
import com.ralrerix.web.beans.BeanContext;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.RWViewBean;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.ViewBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebDrillMap;
import com.ralrerix.web.objects.WebDrillPath;
import com.ralrerix.web.objects.WebHeader;
import com.ralrerix.web.objects.WebMetric;
import com.ralrerix.web.objects.WebMetricHeader;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebProperty;
import com.ralrerix.web.objects.WebPropertySet;
import com.ralrerix.web.objects.WebRowValue;
import com.ralrerix.web.objects.WebSubTitle;
import com.ralrerix.web.objects.WebTemplate;
import com.ralrerix.web.objects.WebTitle;
import com.ralrerix.web.objects.WebWorkingSet;
import com.ralrerix.web.objects.rw.RWControl;
import com.ralrerix.web.platform.ContainerServices;
import com.ralrerix.web.platform.NamespaceEncoder;
import com.ralrerix.web.tags.AnchorTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameters;
import com.ralrerix.web.transform.Transform;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Subclasses must supply hasWebObject, getSortID and generatePivotButton; Cloneable is implemented
 * so that clone can call super.clone without getting CloneNotSupportedException.
 */
public abstract class AbstractReportGridDisplayCell implements ReportGridDisplayCell, Cloneable
{

    /**
     * Puts every per-cell field back to its declared default so the same instance can be
     * initialized and rendered again for another cell; fields it does not touch, such as the
     * cached accessibility flag, the cell color and the header wrap flag, keep their values across
     * a reset.
     */
    public void reset()
    {
        // The map is dropped rather than cleared, so a clone that shares the same map object keeps
        // its entries.
        _attributes = null;

        _rowSpan = 1;
        _colSpan = 1;
        _cellType = 0;
        _style = "";
        _description="";
        _drillPath="";
        _tooltip = "";
        _extraStyle = "";
        _extraInfo = "";
        _accessibilityInfo = "";
        _cellID = "";
        _width="";
        _content = "";
        _preContent = "";
        _postContent = "";
        _html="";
        _innerHTML = "";
        _extraUrl = "";

        _subTitle = null;
        _subtitleIndex = 0;
        vb = null;

        _context = null;
        _contextMenuManager = null;
        _contextMenuInstance = null;
        _eventManager = null;

        _blankDrillAnchorTag = null;

        // MAYBE makes isOutlineModeEnabled evaluate the feature again on the next call instead of
        // reusing the previous cell's answer.
        _isOutlineModeEnabled = EnumTriStateIndicator.MAYBE;

        // With the shared properties gone, the next getSharedProperties call takes them again from
        // the context, which is itself null here until init runs.
        _sharedCellProperties = null;
        _drillEvent = null;
        _drillEditorProcessEvent = null;
        _drillFilterOnSelectionProcessEvent = null;
        _appliedSorts = null;
        _appliedColSorts = null;
        _sortSubtotalPostion = null;
        _sortSubtotalPosition = null;
        _sortSubtotalColPosition = null;
        _typicalURLBeanState = null;
        _maxColHeaderDepth = 0;
        _imgBasePath="";
        _isNetscape = false;
        _specifyWidthForCell = false;
        _itemsAddedToContextMenu = false;
        _advDrillEditorProcessEvent = null;
        formalParas = null;
        _drillEditorName = null;
        _sortEvent = null;
        _advdrillEvent = null;
        _specifyIDForCell = false;

        _cachedObjects = null;
        _text = "";

        rb = null;
        _isIFrameRequest = null;

        // The image sizes go back to their base-96 values because initGridImageSizeForDPI scales
        // them in place; without this, a second init would scale sizes that were already scaled.
        _pivotImgHeight = 16;
        _pivotImgWidth = 16;
        _sortImgHeight = 8;
        _sortImgWidth = 17;
    }


    /*
    * Pivot button that moves the object to the page-by axis.
    */
    static class PageByPivotButtonInfo extends PivotButtonInfo
    {
        AbstractReportGridDisplayCell parentGridCellClass = null;

        /**
         * The superclass constructor already called initialize while this field was still null, so
         * isRequestValid was false and nothing was set; this second call runs after the field is
         * assigned and does the real setup.
         */
        public PageByPivotButtonInfo(AbstractReportGridDisplayCell parentGridCellClass)
        {
            this.parentGridCellClass = parentGridCellClass;
            initialize();
        }

        /**
         * Moves the object to axis 3 at the position ViewBeanTransformHelper computes for the view
         * bean, and marks the request as not being about an attribute form.
         */
        protected void initializeRequestDetails()
        {
            if (isRequestValid())
            {
                setNewAxis(3);
                setNewPosition(ViewBeanTransformHelper.getToPageByPosition(parentGridCellClass.getViewBean()));
                setIsForAttributeForm(false);
                setIsRequestValid(isRequestValid());
            }
        }

        /**
         * A request is valid only when a parent cell exists and the grid is not inside an RW
         * document, so no page-by button is prepared in documents.
         */
        public boolean isRequestValid()
        {
            return parentGridCellClass != null && !parentGridCellClass.isRW();
        }

        /**
         * Runs only for valid requests; the tooltip is descriptor 140 and the image path joins the
         * cell's base path with the file name held in the imgToPageBy formal parameter.
         */
        protected void initializeButtonDetails()
        {
            setTooltip(parentGridCellClass.getDescriptor(140));
            setImageName(parentGridCellClass._imgBasePath + parentGridCellClass.getImgName("imgToPageBy"));
            setJavaScriptId("p");
        }
    }

    /**
     * Orders drill paths first by drill type when grouping is on, then by name when name sorting
     * is on; with both flags off every pair compares as equal, so a stable sort keeps the existing
     * order.
     */
    static private class DrillPathsComparator implements Comparator<Object>
    {
        boolean groupByType=false;
        boolean sortByName=false;
        DrillPathsComparator(boolean groupByType, boolean sortByName)
        {
            this.groupByType = groupByType;
            this.sortByName = sortByName;
        }
        /**
         * A null on either side yields 0, so null paths are treated as equal to anything and are
         * left where they are.
         */
        public int compare(Object obj1, Object obj2) throws ClassCastException
        {
            int result = 0;
            WebDrillPath drillPath1, drillPath2;
            drillPath1 = (WebDrillPath)obj1;
            drillPath2 = (WebDrillPath)obj2;
            if (drillPath1 != null && drillPath2 != null)
            {
                // Subtraction of the drill types gives the order; for types 1 and 4 the result is
                // -3, so type 1 sorts first.
                if (groupByType)
                    result = drillPath1.getDrillType()-drillPath2.getDrillType();
                // Names are compared only when the types tie or grouping is off, so within one
                // type the paths are in String.compareTo order, which puts upper case before lower
                // case.
                if (sortByName && result == 0)
                    result = drillPath1.getName().compareTo(drillPath2.getName());
            }
            return result;
        }
    }

    /**
     * Prefix joined to every image name read from the formal parameters when pivot buttons are
     * built.
     */
    protected String _imgBasePath = "";

    protected boolean _isNetscape = false;
    protected boolean _specifyWidthForCell = false;

    /**
     * Created lazily by generateOutput or addExtraAttribute and then kept; getCellAttributes
     * writes into the same map on each render, so entries from an earlier render stay unless they
     * are overwritten.
     */
    private Map<String, String> _attributes;
    /**
     * A span of 1 means no rowspan or colspan attribute is written.
     */
    private int _rowSpan = 1;
    private int _colSpan = 1;
    /**
     * Only value 5 changes behaviour here: it selects the metric pre and post text in
     * getPreProcessText.
     */
    private int _cellType = 0;
    private String _style ="";
    private String _description="";
    private String _drillPath="";
    private String _tooltip = "";
    private String _extraStyle = "";
    private String _extraInfo="";
    private String _accessibilityInfo = "";
    private String _cellID="";
    private String _width="";

    /**
     * When non-empty, each of these strings replaces the matching generated part of the cell body.
     */
    private String _content = "";
    private String _preContent = "";
    private String _postContent = "";
    /**
     * When non-empty, this markup is written in place of the whole cell, tag included.
     */
    private String _html="";
    /**
     * When non-empty, this markup replaces the whole cell body, while the cell tag and its
     * attributes are still generated.
     */
    private String _innerHTML = "";
    private String _extraUrl = "";

    private WebSubTitle _subTitle;

    private int _subtitleIndex;
    private ViewBean vb;

    /**
     * TD is the default tag; TH is used only in accessibility mode when the attributes contain a
     * scope entry.
     */
    private String _tableHeader = "TH";
    private String _tableColHeader = "TD";

    private TransformContext _context;
    private ContextMenuManager _contextMenuManager;

    private ContextMenu _contextMenuInstance;

    private EventManager _eventManager;
    protected boolean _isWrapHeaderText = true;

    protected AnchorTag _blankDrillAnchorTag;

    /**
     * Tri-state cache for outline mode, where MAYBE means not yet worked out.
     */
    private EnumTriStateIndicator _isOutlineModeEnabled = EnumTriStateIndicator.MAYBE;

    /**
     * Properties held by the grid transform and read by every cell it renders; this field only
     * refers to them.
     */
    protected SharedCellProperties _sharedCellProperties;
    @Deprecated
    protected WebEvent _drillEvent;
    @Deprecated
    protected WebEvent _drillEditorProcessEvent = null;
    @Deprecated
    protected WebEvent _drillFilterOnSelectionProcessEvent = null;

    /**
     * Each row holds a sort ID at index 0 and a sort order at index 1, where "1" means ascending;
     * getSortStatus and isSortAscending match the ID without regard to case.
     */
    protected  String[][] _appliedSorts;
    protected  String[][] _appliedColSorts;
    @Deprecated
    protected String _sortSubtotalPostion;
    /**
     * Sent as argument 4138 of the sort event when sorting on axis 1; the column position below is
     * sent for axis 2.
     */
    protected String _sortSubtotalPosition;
    // Only valid on Title/Column Header
    protected String _sortSubtotalColPosition;
    protected String _typicalURLBeanState;
    @Deprecated
    protected int _maxColHeaderDepth;

    @Deprecated
    protected boolean _itemsAddedToContextMenu=false;
    @Deprecated
    protected WebEvent _advDrillEditorProcessEvent = null;
    @Deprecated
    protected FormalParameters formalParas;
    @Deprecated
    protected String _drillEditorName;
    @Deprecated
    protected WebEvent _sortEvent = null;
    @Deprecated
    protected WebEvent _advdrillEvent;
    @Deprecated
    protected boolean _specifyIDForCell;

    /**
     * Sizes in base-96 pixels, rescaled for zoom and DPI inside RW documents.
     */
    protected int _pivotImgHeight = 16;
    protected int _pivotImgWidth = 16;
    protected int _sortImgHeight=8;
    protected int _sortImgWidth=17;

    // cell color
    private String ccl;

    /**
     * Names of the formal parameters whose "0" or "1" value setArgumentFromFormalParameter copies
     * into drill events.
     */
    protected final static String RETAIN_THRESHOLDS_FORMAL_PARAMETER = "drillRetainThresholds";
    protected final static String RETAIN_PARENT_FORMAL_PARAMETER = "drillRetainParent";
    /**
     * Compared with formal parameter strings; any other value leaves the event argument untouched.
     */
    protected final static String NO = "0";
    protected final static String YES = "1";

    @Deprecated
    protected Map _cachedObjects; // cached beans
    @Deprecated
    protected String _text="";
    @Deprecated
    protected ReportBean rb;
    @Deprecated
    protected Boolean _isIFrameRequest=null; // Used for IFRAME
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms." +
            "AbstractReportGridDisplayCell";
    /**
     * Cached accessibility answer, where -1 means not yet worked out, 1 means yes and 0 means no.
     */
    private int _isAccessibilityMode = -1;
    /**
     * Class created by reflection for the filler cells that generateOutput writes in accessibility
     * mode.
     */
    protected final String DISPLAY_CELL_CLASS = "com.ralrerix.web.app.transforms.ReportGridDisplayCellImpl";

    /**
     * Property set and property names read by isHTMLExecutionAllowed.
     */
    private static final String GENERAL_REPORT_PROPERTIES = "GeneralReportProperties";
    private static final String PROPERTY_ALLOW_HTML_EXECUTION = "AllowHtmlExecution";
    /**
     * @throws WebAppRuntimeException
     */
    private void init(WebComponent bean)
    {
        // Accepts only a ReportBean, which also supplies its view bean, or a bare ViewBean; both
        // fields are cleared first so nothing from a previous binding remains.
        try
        {
                rb = null;
                vb = null;
                if (bean instanceof ReportBean)
                {
                    rb = (ReportBean)bean;
                    vb=rb.getViewBean();
                }
                else if(bean instanceof ViewBean)
                {
                    vb=(ViewBean) bean;
                }
                else
                {
                    // Any other component type is rejected right away, because every later lookup
                    // needs a view or report bean.
                    IllegalArgumentException e =
                            new IllegalArgumentException(
                                "This cell is only support to work with a ReportBean or ViewBean as the WebComponent");
                    throw e;
                }
        }
        catch(WebBeanException ex)
        {
            // The checked exception from getViewBean is wrapped so callers of init need no throws
            // clause.
            throw new WebAppRuntimeException(
                    "Cannot initialized cell: " + ex.getLocalizedMessage(),
                    ex);
        }
    }

    /**
     * Gets the max Col headers depth in grid
     */
    public int getMaxColHeaderDepth()
    {
        // Stays 0 in design mode, when no view bean is bound, or when the grid data cannot be
        // read.
        int maxColHeaderDepth = 0;

        try
        {
            if(!isDesignMode() && getViewBean() != null){
                // The depth equals the number of column titles in the report grid.
                maxColHeaderDepth = getViewBean().getViewInstance().getGridData().getWebReportGrid().getColumnTitles().size();
            }
        } catch (WebBeanException e)
        {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "getMaxColHeaderDepth",
                    "EXCEPTION", e);
        } catch (WebObjectsException e)
        {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "getMaxColHeaderDepth",
                    "EXCEPTION", e);
        }
        return maxColHeaderDepth;
    }

    /**
     * Hook called after the context, beans and formal parameters are bound but before the image
     * sizes are scaled and the shared properties are initialized from this cell.
     */
    protected void initCell()
    {
        // Perform any extra required initialization in this method for subclasses.
    }

    /**
     * Initialize  all relevant properties.
     * @throws  WebAppRuntimeException
     *
     */
    public void init( TransformContext ctx )
    {
    	// The context must be set first, because the shared properties and every formal parameter
    	// lookup reach the transform through it.
    	_context = getContext(ctx);

	//init views
    	init(ctx.getWebComponent());

        //Initialize formal parameters
    	init(ctx.getTransform().getFormalParams());

    	// Runs before the image sizes are scaled, so a subclass that changes the base sizes here
    	// gets them scaled as well.
    	initCell();

    	// Needs the bean bound by the earlier init(WebComponent) call, because it checks whether
    	// the base bean's parent is an RW document.
    	initGridImageSizeForDPI();

        // The grid-specific setup below needs a ReportGridTransformImpl; with any other transform
        // the cell keeps default settings and only a warning is logged.
        if( ctx.getTransform() instanceof ReportGridTransformImpl )
        {
        	// Takes the transform's shared properties directly, then lets them read whatever they
        	// need from this cell.
        	configureSharedCellPropertiesFromTransform();
            getSharedProperties().init(this);
            _specifyWidthForCell = getReportGridTransform().isSpecifyWidthForCell();
            _specifyIDForCell=getReportGridTransform().isSpecifyIdForTitleCell();
            _typicalURLBeanState = "";
            // Called for its side effect: it creates and configures the event manager now, so
            // later calls reuse it.
            getEventManager();
            // Anchor kept for drill cells that have no link of their own.
            _blankDrillAnchorTag = getReportGridTransform().getDrillBlankAnchor();
        }
        else
        {
            Log.logger.logp(Level.WARNING, CLASS_NAME,
                    "init", "Context instance used for initialization "
                            + "does not handle a transform from the "
                            + "ReportGridTransformImpl hierarchy. "
                            + "Initialization might be incomplete.");
        }
    }

	/**
	 * Scales the four image sizes from base 96 to the document's DPI and zoom using the zoomFactor
	 * and dpiConversion formal parameters; outside RW documents the sizes stay unscaled.
	 */
	private void initGridImageSizeForDPI(){
	        //Values are initialized in base96
                if(getBaseBean().getParent() instanceof RWBean)
                {
                        int zoom=getFPIntValue("zoomFactor");
                        int dpi=getFPIntValue("dpiConversion");
                        _pivotImgHeight=HTMLHelper.fixPixelsForBase96(_pivotImgHeight,dpi,zoom);
                        _pivotImgWidth=HTMLHelper.fixPixelsForBase96(_pivotImgWidth,dpi,zoom);
                        _sortImgHeight=HTMLHelper.fixPixelsForBase96(_sortImgHeight,dpi,zoom);
                        _sortImgWidth=HTMLHelper.fixPixelsForBase96(_sortImgWidth,dpi,zoom);
                }

	}

    /**
     * @throws WebAppRuntimeException
     */
    public Object clone()
    {
        // Returns a shallow copy: super.clone copies every field, so the copy shares the attribute
        // map, the context, the beans and the shared properties with this cell.
        Object copy=null;
        try
        {
            AbstractReportGridDisplayCell cellCopy=(AbstractReportGridDisplayCell)super.clone();
            cellCopy._style=_style;
            cellCopy._text=_text;
            cellCopy._tooltip=_tooltip;
            cellCopy._html=_html;
            cellCopy._innerHTML=_innerHTML;
            cellCopy._rowSpan=_rowSpan;
            cellCopy._colSpan=_colSpan;
            cellCopy._cellType=_cellType;
            cellCopy.formalParas=formalParas;
            copy=cellCopy;
        }
        catch(CloneNotSupportedException ex)
        {
            // CloneNotSupportedException is logged and rethrown unchecked, so clone has no checked
            // exception in its signature.
            WebAppRuntimeException wex = new WebAppRuntimeException(ex);
            Log.logger.logp(Level.SEVERE, CLASS_NAME,
                    "clone", "EXCEPTION", wex);
            throw wex;
        }

        return copy;
    }


    /**
     * Writes each entry as key="value" followed by a space; values are written as they are, so any
     * double quote in a value must already be encoded by whoever put it in the map.
     */
    private void addAttributesToOutput(MarkupOutput out, Map<String, String> attributes){

        out.append( " " );

        for (Map.Entry<String, String> att : attributes.entrySet())
        {
            out.append( att.getKey() );
            out.append( "=\"" );
            out.append( att.getValue() );
            out.append( "\" " );
        }
    }

    /**
     * Indicates whether RMCs are supported in the current environment
     *
     */
    protected boolean isContextMenusEnabled()
    {
        // Both a live web object and the transform-wide switch are needed.
        return hasWebObject() && getSharedProperties().isContextMenusEnabled();
    }

    /**
     * Writes the whole cell: raw _html when set, otherwise the opening tag with its attributes,
     * the body, the closing tag and, in accessibility mode, filler cells for the spanned columns.
     */
    public void generateOutput(MarkupOutput out )
    {
        String tag = null;
        // Raw cell markup replaces everything else, including attributes and filler cells.
        if (_html.length() > 0)
        {
            out.append(_html);
            return;
        }

        tag=_tableColHeader;

        // A header tag is used only in accessibility mode and only when a scope attribute was
        // added beforehand, for example through addExtraAttribute.
        if( isAccessibilityMode() && _attributes!= null && _attributes.containsKey( "scope" ))
        {
        	tag=_tableHeader;
        }

        out.append( "<" + tag + " ");

        // The map is created once and kept, so attributes added earlier through addExtraAttribute
        // are written as well.
        if(_attributes == null)
        {
            _attributes = new HashMap<String,String>();
        }

        // Runs before the extra-style check below, so styles added while collecting attributes,
        // such as the highlight opacity, end up in the style attribute.
        getCellAttributes( _attributes );

        // A non-empty extra style replaces any style entry already in the map.
        if( StringUtils.isNotEmpty(getExtraStyle()) )
        {
            _attributes.put( "style", getExtraStyle() );
        }

        // Extra info is written as raw markup inside the tag, before the attribute map.
        if( StringUtils.isNotEmpty(getExtraInfo()) )
        {
            out.append( " " );
        	out.append( getExtraInfo() );
        }

        addAttributesToOutput( out, _attributes);

        out.append( ">" );
        generateInnerHTML(out);
        out.append( "</" + tag + ">" );

        // In accessibility mode getCellAttributes leaves out colspan, so each spanned column gets
        // a real cell instead; for a colspan of 3 the loop writes two filler cells.
        if( requiresEmptyCell() )
        {
        	// generate a empty cell for the remaining span
        	ReportGridDisplayCell cell = getGridCell(DISPLAY_CELL_CLASS);
        	// One filler cell is initialized with this cell's context and style and then rendered
        	// once for each extra column.
        	cell.init( this.getContext() );
        	cell.setStyle( this.getStyle() );
        	// Descriptor 2797 is the filler text, the same text getPreProcessText uses for empty
        	// cells in accessibility mode.
        	cell.setText( this.getDescriptor(2797) );

        	for( int i=1;i < this.getColSpan(); i++ )
        	{
        		cell.generateOutput( out );
        	}
        }
    }

    /**
     * Hook that subclasses override to say whether this cell is the element currently chosen by
     * the given selector control.
     */
    boolean isCurrentSelectorElement( RWControl ctrl )
    {
        return false;
    }

    /**
     * Hook that subclasses override to give the selector control tied to this cell; the base
     * returns null, so selector features are inert.
     */
    RWControl getControl() throws WebObjectsException
    {
        return null;
    }

    /**
     * For grids inside RW documents, records this cell's ID under the selector control's key the
     * first time a cell of the current element is rendered, creating an ID of the form "cse_0_"
     * plus the key when the cell has none.
     */
    private void addSelectorAttribute()
    {

        try{
            if(!getReportGridTransform().isRWBean()){
                return;
            }

            // A WebObjectsException anywhere in this lookup ends the method without recording
            // anything.
            RWControl c = getControl();

            if(c != null && checkSelectorType( c ) )
            {

                // add it to the selectedElementRecord
                Map records = getReportGridTransform().getSelectorControlHelper().getSelectedElementRecord();

                // A key already recorded keeps its first cell ID, so only the first matching cell
                // becomes the selector target.
                if( !records.containsKey( c.getKey()) && isCurrentSelectorElement( c) )
                {
                    if( StringUtils.isEmpty( getCellID() ) )
                    {
                        String id = "cse_0_" + c.getKey();
                        setCellID( id );
                    }

                    // The record map belongs to the transform's selector helper and is filled
                    // while the grid renders.
                    records.put(c.getKey(), getCellID() );
                }
            }
        }catch(WebObjectsException ex){
            return;
        }


    }


    /**
     * Fills the attribute map in a fixed order: spans, width, class, tooltip, context menu,
     * subclass attributes, drag and drop, selector record, id and highlight; later steps can
     * overwrite entries from earlier ones.
     */
    protected void getCellAttributes( Map attributes )
    {

        //rowspan
        if( getRowSpan() != 1 )
            attributes.put( "rowspan", String.valueOf( getRowSpan() ) );

        //colspan
        if( getColSpan() != 1 && !requiresEmptyCell())
            attributes.put( "colspan", String.valueOf( getColSpan() ) );

        //width
        if( getWidth() != null && getWidth().length()>0 && _specifyWidthForCell )
            attributes.put( "width", getWidth() );

        //class
        attributes.put("class", getFPStringValue("cssPrefix")+getStyle());

        //tooltip
        addTooltipAttributes( attributes );

        //context menu
        addContextMenuAttributes(attributes);

        // Subclass hook that adds its own attributes before the drag-and-drop and id entries are
        // set.
        getCellLevelAttributes( attributes );
        // Drag and drop attributes are added only for cells backed by a live web object.
        if(hasWebObject())
        {
            addDragAndDropAttributes( attributes );
        }

        //Add selector Attribute
        addSelectorAttribute();

        //id
        if( StringUtils.isNotEmpty(getCellID()) )
            attributes.put( "id", getCellID() );

        // Runs last because it appends to the class value set earlier; with cssPrefix "x-" and
        // style "cell" the class becomes "x-cell gridSelectorHilite".
        hiliteSelectedElement(attributes);

    }

    /**
     * Adds attributes to set the cell's tooltip.
     */
    protected void addTooltipAttributes(Map map)
    {
        // An explicitly set tooltip wins and is HTML-encoded here; otherwise the generated content
        // is used as it is returned.
        String tooltip = null;
        if( StringUtils.isNotEmpty(_tooltip) )
            tooltip = HTMLHelper.encode(_tooltip);
        else if(StringUtils.isNotEmpty(generateTooltipContent()))
            tooltip = generateTooltipContent();

        // With no tooltip text, no title attribute and no JSON entry are added.
        if (StringUtils.isEmpty(tooltip))
        {
            return;
        }

        // Subclasses that move header metric value attributes into JSON get the tooltip under key
        // "tp" instead of a title attribute.
        if (isHeaderMVJsonMovable())
        {
            addToHeaderMetricValueJsonMap("tp", tooltip);
        } else
        {
            map.put("title", tooltip);
        }
    }

    public ViewBean getViewBean(){
        return vb;
    }

    /**
     * The view bean is preferred because its parent chain reaches the report or document bean; the
     * report bean is the fallback, and the result is null before init.
     */
    public WebComponent getBaseBean(){
        if(vb!=null){// return the visible ViewBean to get parent beans (i.e. ReportBean,Document Bean)
            return vb;
        }else{
            return rb;
        }
    }

    /**
     * Writes the cell body; each of the three parts uses its preset string when one is set and the
     * matching generate hook otherwise.
     */
    protected void generateInnerHTML( MarkupOutput out )
    {

        // Preset inner markup replaces all three parts.
        if (_innerHTML.length() > 0)
        {
            out.append(_innerHTML);
            return;
        }

        if (_preContent.length() > 0)
            out.append(_preContent);
        else
            generatePreContent(out);

        if (_content.length() > 0)
            out.append(_content);
        else{
            // When no text is produced, a non-breaking space is written so the cell still has
            // content.
            generateContent(out);
            if (StringUtils.isEmpty(getText()))
                out.append("&nbsp;");
        }

        if (_postContent.length() > 0)
            out.append(_postContent);
        else
            generatePostContent(out);
    }

    /**
     * This method appends any "Pre Content" at the start of the cell
     */
    protected void generatePreContent(MarkupOutput out)
    {
    }

    /**
     * This method appends the "Content" into the cell
     */
    protected void generateContent(MarkupOutput out)
    {
        // Falls back to writing the processed text through generateText when no preset content is
        // set.
        if (_content.length() > 0)
            out.append(_content);
        else
            generateText(out);
    }

    protected void generateText(MarkupOutput out)
    {
        out.append(getText());
    }

    /**
     * This method appends any "Post Content" at the end of the cell
     */
    protected void generatePostContent(MarkupOutput out)
    {
        // Adds, in order, the outline subtotal name, the sort button and the pivot buttons, each
        // only when its condition holds.
        if (_postContent.length() > 0)
            out.append(_postContent);
        else
        {
            if (isOutlineModeEnabled())
                generateOutlineSubTotalName(out);
            if (canSort())
            {
                // Either sort button parameter turns on the button; generateSortButton returns
                // null in the base class, so nothing is rendered unless a subclass overrides it.
                if ( isFPTrue("showSortButtonsForAttributes")  ||
                     isFPTrue("showSortButtonsForMetrics")  )
                {
                    //default SortButton
                    Tag s = generateSortButton();
                    if(s!=null)
                        s.render(out);
                }
                
            }
            if (isFPTrue("showPivot"))
            {
                generatePivotButtons(out);
            }
        }
    }

    protected ContextMenu getContextMenu(String contextKey)
    {
        // Fetches the menu for the context key from the manager, passing the cell context.
        return getContextMenuManager().getMenu( contextKey, getContext() );
    }

    /**
     * Add context menu attribute to "cell" element
     */
    protected void addContextMenuAttributes(Map map)
    {
        // Uses the "cell" context key and nesting level 1.
        addContextMenuAttributes(map, "cell", 1);
    }

    protected void addContextMenuAttributes(Map map, String contextKey, int maxLevel)
    {
        // No attributes are added when menus are off or there is no map to fill.
        if (map == null ||
           !isContextMenusEnabled())
        {
            return;
        }

        // In JSON mode the menu data is recorded once under "cx" and "cxid"; a menu with no items
        // records "cx" as null, so later calls see the key and do not look the menu up again.
        if (isHeaderMVJsonMovable())
        {
            if (!containsKeyInHeaderMetricValueJsonMap("cx"))
            {
                ContextMenu ctxMenu = getContextMenu(contextKey);
                if (ctxMenu.getMenuSize() > 0)
                {
                    String menuIndices = ctxMenu.getMenuIndicesAttribute();
                    String menuManagerID = ctxMenu.getManagerName();

                    addToHeaderMetricValueJsonMap("cx", menuIndices);
                    addToHeaderMetricValueJsonMap("cxid", menuManagerID);
                } else
                {
                    addToHeaderMetricValueJsonMap("cx", null);
                }
            }
        } else
        {
            // Outside JSON mode the subclass may add items first, then any deprecated attribute
            // map is merged, and the menu writes its own attributes up to maxLevel.
            ContextMenu ctxMenu = getContextMenu(contextKey);
            appendContextMenuItems(ctxMenu);

            Map cxAttr = getContextMenuAttributes();
            if (cxAttr != null)
            {
                map.putAll(cxAttr);
            }

            ctxMenu.addTagAttributes(map, maxLevel);
        }
    }

    /**
     * Add the attributes to the map that needs to moved out of header metric value span tag as part of HeaderMetricValueJSON.
     */
    protected void addToHeaderMetricValueJsonMap(String key, String value) {}

    /**
     * Override this method to return true if the given key is already added to the HeaderMetricValueJSON map.
     */
    boolean containsKeyInHeaderMetricValueJsonMap(String key) {return false;}

    /**
     * Override this method to return true if the addAttributes call need to move the attributes to HeaderMetricValueJSON Map
     */
    protected boolean isHeaderMVJsonMovable() {return false;}

    /**
     * Returns null by default, so the merge step in addContextMenuAttributes adds nothing unless a
     * subclass overrides it.
     */
    @Deprecated
    protected Map getContextMenuAttributes(String contextKey, int maxLevel)
    {
        return null;
    }


    @Deprecated
    protected Map getContextMenuAttributes()
    {
        return getContextMenuAttributes("cell", 1);
    }

    protected void getCellLevelAttributes( Map attributes )
    {

    }

    /**
     * Cells can add items to the context menu by overriding this method.
     *
     * @param contextmenu The context menu instance for the cell.
     */
    @Deprecated
    protected void appendContextMenuItems(ContextMenu contextmenu)
    {

    }

    protected String generateTooltipContent()
    {
        return "";
    }

    /**
     * Cells can generate a drill check box by overriding this method.
     *
     * @param out The markup output instance to generate the output into.
     */
    protected void generateDrillCheckBox(MarkupOutput out)
    {
    }

    /**
     * @throws WebAppRuntimeException
     */
    private void checkReportBean(ReportBean bean)
    {
        // Compared by identity: only the exact bean passed to init passes; when init was given a
        // ViewBean, rb is null and only a null argument passes.
        if (bean != this.rb){
            throw new WebAppRuntimeException(
                    "Incorrect usage of the cell: Please ensure "
                            + "your calling the method with the same ReportBean "
                            + "instance used in the init() method. "
                            + "Original: '"
                            + this.rb
                            + "', Argument: '"
                            + bean
                            + "'");
        }

    }


    /**
     * Generate the AnchorTag, using an IFrame if iframe is enabled.
     */
    protected AnchorTag generateAnchor( WebEvent event )
    {
        // The event manager builds the anchor; the target base is set to the root bean's name so
        // links resolve inside documents shown in an IFrame.
        AnchorTag tag = getEventManager().generateAnchor(event);
        // Adding target attribute to support RW/Doc in IFrame scenario
        tag.getParameterBuilder().setTargetBase(getBaseBean().getRoot().getName());

        // The IFrame flag is set only when the feature is enabled and there is an actual event.
        if( this.isIframeEnabled() && event != null )
        {
            tag.setUseIFrame(true);
        }

        return tag;
    }

    /**
     * Cells can generate a filter on selection check box by overriding this method.
     *
     * @param out  The markup output instance to generate the output into.
     */
    protected void generateFilterOnSelectionCheckBox(MarkupOutput out)
    {
    }

    /**
     * Generate an image if the report is in outline mode, and the cell being rendered
     * is in a subtotal
     *
     * @param out The markup output instance to generate the output into.
     */
    protected void generateOutlineModeImage(MarkupOutput out)
    {
    }

    // Can be overridden by subclass to allow subtotal name in Outline mode
    protected void generateOutlineSubTotalName(MarkupOutput out)
    {
    }

    /**
     * Generate the sort button.
     */
    protected Tag generateSortButton()
    {
        return null;
    }

    protected void generatePivotButtons( MarkupOutput out )
    {

    }

    /**
     * Returns the button for one pivot request code, or null when the subclass has no button for
     * that code.
     */
    protected abstract Tag generatePivotButton(int switchRequest);

    protected void renderPivotButtons( MarkupOutput out )
    {
        // Writes a line break and then tries the request codes in the order 3, 2, 1, 4, 5,
        // rendering each button the subclass returns.
        if(hasWebObject() && isFPTrue("showPivot"))
        {
            out.append("<BR/>");

            // render each pivot switch request, if the subclass provides a button for it
            Tag tag = generatePivotButton(3);

            if(tag!=null)
            {
            	tag.render(out);
            }

            tag = generatePivotButton(2);

            if(tag!=null)
            {
            	tag.render(out);
            }

            tag = generatePivotButton(1);

            if(tag!=null)
            {
            	tag.render(out);
            }

            tag = generatePivotButton(4);

            if(tag!=null)
            {
            	tag.render(out);
            }

            tag = generatePivotButton(5);

            if(tag!=null)
            {
            	tag.render(out);
            }

        }
    }

    /**
     * Build generic information from the properties of the cell.
     *
     */
    protected String buildGenericTooltipInformation()
    {
        // Builds plain tooltip text from the cell text, the description and either the drill path
        // or hints for drag and drop and context menus; parts are joined with a separator chosen
        // by the browser flag.
        StringBuffer tooltip = new StringBuffer();
        String BR;
        // Netscape gets a period and non-breaking space as separator; other browsers get an
        // encoded carriage return and line feed.
        if (_isNetscape){
            BR = ".&nbsp;";
        }else{
            BR = " &#13;&#10; ";
        }

        // getTooltip returns the processed cell text, and a text of exactly "&nbsp;" is left out.
        if(!getTooltip().trim().equals("&nbsp;"))
            tooltip.append(getTooltip().trim());

        String description = "";

        // The description is used only when the showDescriptionAsTooltip parameter equals 1.
        if(getFPIntValue("showDescriptionAsTooltip") == 1)
            description = getDescription();

        // With a description, the drill path is added only outside DHTML or when the drill editor
        // feature is on; for a description "Sales" and path "Year" the tooltip is text, separator,
        // "Sales", separator, descriptor 183, a space and "Year".
        if  ( description!= null && description.length() > 0)
        {
            tooltip.append(BR);
            tooltip.append(description);
            if ((!isDhtml() ||isFeatureAvailable("drill-editor-open"))&& getDrillPath().length()>0)
            {
                tooltip.append(BR + getDescriptor(183));
                tooltip.append(" ");
                tooltip.append( XMLUtils.encodeXMLAttribute(getDrillPath()));

            }
        }
        else if (getDrillPath() != null
                && getDrillPath().length() > 0 && !isDhtml())
        {
            tooltip.append(BR);
            tooltip.append(getDescriptor(183));
            tooltip.append(" ");
            tooltip.append( XMLUtils.encodeXMLAttribute(getDrillPath()));
        }
        else if(hasWebObject())
        {
            // These hints are added only when there is neither a description nor a non-DHTML drill
            // path, and only for cells with a live web object.
            if (isFPTrue("isDragAndDropEnabled") && isFeatureAvailable("embedded-template-node"))
            {
                tooltip.append(BR);
                tooltip.append(getDescriptor(2146));
            }

            if (isFPTrue("isContextMenuEnabled") && !isDesignMode() && isFeatureAvailable("embedded-template-node"))
            {
                tooltip.append(BR);
                tooltip.append(getDescriptor(2142));
            }
        }



        return tooltip.toString();
    }


    /**
     * Returns whether or not the element is a metric
     *
     */

    public boolean isMetric(){
        return false;
    }

    /**
     * Returns whether or not the current metric has a filter condition
     *
     */
    protected boolean hasMetricFilterCondition(){
        return false;
    }

    /**
     * Build the drag and drop properties of a cell.
     */
    @Deprecated
    protected Map generateDragAndDropAttributes()
    {
        return null;
    }

    protected void addDragAndDropAttributes(Map map)
    {
        // A null map is ignored.
        if (map == null)
            return;

        // init here, so that when drag and drop is disabled we still get the mappings
        DragAndDropItem ddi = new DragAndDropItem();
        // The item is set up even when drag and drop is off, so the cell still gets its init
        // mapping attributes.
        initDragAndDrop(ddi);

        // When enabled, full drag-and-drop attributes plus any subclass map are added; otherwise
        // only the grid cell init info is written.
        if ( isFPTrue("isDragAndDropEnabled") )
        {
            ddi.addAttributes(map);
            Map attributes = generateDragAndDropAttributes();
            if (attributes != null)
                map.putAll(attributes);
        }
        else
        {
            ddi.addGridCellInitInfo(map);
        }
            
    }

    /**
     * Generate the drag and drop properties of a cell.
     */
    protected void generateDragAndDrop(MarkupOutput out)
    {
    	DragAndDropItem ddi = new DragAndDropItem();
    	initDragAndDrop(ddi);
        ddi.generateOutput(out);
    }

    protected void initDragAndDrop(DragAndDropItem ddi)
    {
        // The design or execute mode hook fills the item; both are empty in the base class.
        if (isDesignMode()){
        	initDNDForDesignMode(ddi);
        }else{
        	initDNDForExecuteMode(ddi);
        }
        
    }

    protected void initDNDForDesignMode(DragAndDropItem ddi)
    {
    }

    protected void initDNDForExecuteMode(DragAndDropItem ddi)
    {
    }

    protected String getDescriptor(int key)
    {

        // Returned as is when there is no base bean or no message source.
        String result = "[Cannot retrieve Strings]";
        if(getBaseBean() != null)
        {
            BeanContext context = getBaseBean().getBeanContext();
            if ( context != null && context.getMessages() != null){
                // The key is the integer descriptor number with a fixed prefix; a missing entry
                // gives whatever the message source returns.
                result =  context.getMessages().getString("mstrWeb." +  key);
            }
        }

        return result;
    }

    /**
     * Indicates if the cell has a "live" web object to work with.
     */
    protected abstract boolean hasWebObject();

    protected boolean isOutlineModeEnabled()
    {
        // Worked out once on first use; reset sets the state back to MAYBE.
        if ( _isOutlineModeEnabled == EnumTriStateIndicator.MAYBE )
        {
            // evaluated lazily, only once
            _isOutlineModeEnabled = EnumTriStateIndicator.mapFromBoolean(isFeatureAvailable("check-outline-mode") && hasWebObject());
        }
        
        return _isOutlineModeEnabled.mapToBoolean();
    }

    protected boolean showSubtitle()
    {
        // Code "0" hides and "1" shows the subtitle; "3" defers to the report's LongNames setting;
        // any other code, including an empty value for a missing parameter, hides it.
        boolean showSubtitle = false;
        String sCode = null;
        sCode = getFPStringValue("showSubtitle");
        if (sCode.equalsIgnoreCase("0")) {
            showSubtitle = false;
        } else if (sCode.equalsIgnoreCase("1")) {
            showSubtitle = true;
        } else if (sCode.equalsIgnoreCase("3")) {
            String templateLongNames = ViewBeanTransformHelper.ReadReportSettings(
                    this.getViewBean(),
                    "Template Formatting",
                    "LongNames");
            // A LongNames value that is null, empty or "0" hides the subtitle; any other value
            // shows it.
            if (templateLongNames == null || "".equalsIgnoreCase(templateLongNames) ||
            	"0".equalsIgnoreCase(templateLongNames))
            {
                showSubtitle = false;
            }
            else
            {
                showSubtitle = true;
            }
        }
        return showSubtitle;
    }

    protected boolean isDesignMode()
    {
        SharedCellProperties props = getSharedProperties();
        // Design mode is true only when the shared properties report design mode 1; without
        // properties it is false.
        return (props != null ? props.getReportDesignMode() == 1 : false);
    }

    protected boolean isAccessibilityMode()
    {
    	// Worked out on the first call from the base bean's output format and cached; output
    	// format 4 is treated as accessibility mode.
    	if ( _isAccessibilityMode == -1 )
    	{
    		WebComponent bean = getBaseBean();
    		if( bean != null &&
    		   (bean.getOutputFormat() == 4 ))
    		{
    			_isAccessibilityMode = 1;
    		}
    		else
    		{
    			_isAccessibilityMode = 0;
    		}
    	}

    	return _isAccessibilityMode == 1 ? true: false;
    }

    protected boolean isDhtml() {
        WebComponent bean = getBaseBean();
        boolean isDhtml = false;
        if (bean != null) {
            // Output format 2 is what this method treats as DHTML; with no bean bound it returns
            // false.
            isDhtml = bean.getOutputFormat()==2;
        }

        return isDhtml;
    }

    protected boolean isFeatureAvailable(String feature)
    {
        return SharedCellProperties.isFeatureAvailable(getBaseBean(), feature);
    }

    /**
     * returns true if we are in RW
     */
    public boolean isRW()
    {
        boolean isRW=false;
        WebComponent bean = getBaseBean();
        if (bean != null) {
            // The cell counts as RW when the base bean's parent is an RWBean document.
            isRW = bean.getParent()instanceof RWBean;
        }
        return isRW;
    }

    protected String getImgName(String Constants)
    {
        return getFPStringValue(Constants);
    }

    private static FormalParameter getFormalParameter(String fpName,
            ReportGridTransformImpl gridTransform)
    {
        // A null transform or a name the transform rejects with IllegalArgumentException both give
        // null, and the callers then use their default values.
        if (gridTransform != null)
        {
            try
            {
                return gridTransform.getFormalParams().getFormalParameter(fpName);
            }
            catch (IllegalArgumentException ex)
            {
                // parameter not found
            }
        }

        return null;
    }

    protected String getFPStringValue(String key)
    {
        String value = "";
        // A missing parameter gives the empty string.
        FormalParameter param = getFormalParameter(key, getReportGridTransform());

        if (param != null)
        {
            value = AbstractAppTransform.getStringValue(param);
        }

        return value;
    }

    protected int getFPIntValue(String key)
    {
        int value = 0;
        // A missing parameter gives 0.
        FormalParameter param = getFormalParameter(key, getReportGridTransform());

        if (param != null)
        {
            value = AbstractAppTransform.getIntValue(param);
        }

        return value;
    }

    protected boolean isFPTrue(String key, boolean defaultValue)
    {
        // A missing parameter gives defaultValue; the one-argument form below uses false.
        boolean value = defaultValue;
        FormalParameter param = getFormalParameter(key, getReportGridTransform());

        if (param != null)
        {
            value = AbstractAppTransform.isTrue(param);
        }

        return value;
    }

    protected boolean isFPTrue(String key)
    {
        return isFPTrue(key, false);
    }


    protected void setStyleForNonBuiltInFormat(String baseStyle, int row)
    {
        // getStyleForNonBuiltInFormat returns baseStyle at least, so the style is always replaced
        // unless baseStyle itself is null.
        String className=getStyleForNonBuiltInFormat(baseStyle,row);
        if (className != null)
        {
            this.setStyle(className);
        }
    }

    protected String getStyleForNonBuiltInFormat(String baseStyle, int row)
    {
        String className=baseStyle;
        // With banding on, row 4 of "grid" becomes "grid-even" and row 3 becomes "grid-odd"; with
        // banding off the base style is returned unchanged.
        if ( isFPTrue("showBanding") )
        {
            if ( row % 2 == 0)
            {
                className = baseStyle + "-even";
            }
            else
            {
                className = baseStyle + "-odd";
            }
        }
        return className;
    }


    /**
     * This method will return the values that need to be inserted into DHTML for Drills to work
     */
    protected String getDrillParametersForDHTML(WebDrillPath drillPath, WebTitle title)
    {
        // Returns "'key','mode'" for use as script arguments, for example "'1,2,-1,P7','3'", or an
        // empty string when no drill event exists or any exception occurs.
        StringBuilder stringBuilder = new StringBuilder();
        try
        {
            if( getDefaultDrillEvent(drillPath)!=null )
            {
                // The key format depends on whether the view bean keeps drill paths in the old
                // format.
                String drillKey = getDrillPathKey(drillPath, title, getViewBean());
                stringBuilder.append("'").append(drillKey).append("',");
                stringBuilder.append("'").append(drillPath.getDisplayMode()).append("'");
            }
        } catch (Exception e) {
            Log.logger.logp(Level.SEVERE, CLASS_NAME,
                    "getDrillParametersForDHTML", "EXCEPTION", e);
        }

        return stringBuilder.toString();
    }
    /**
     * returns the drill path with the highest importance available or null
     */
    public WebDrillPath getDrillPathWithHighImportance()
    {
        return null;
    }


    protected Tag generateDrillCheckBoxTag()
    {
    	return null;
    }

    protected Tag generateFilterOnSelectionCheckBoxTag()
    {
    	return null;
    }

    protected boolean hasDrillPathsWithHighImportanceAvailable(WebDrillMap map)
    {
        boolean result=false;
        // True only for a map that exists and holds at least one high-importance path.
        if(map != null && map.getDrillPathsWithHighImportance() != null && !map.getDrillPathsWithHighImportance().isEmpty())
        {
            result=true;
        }

        return result;
    }

    protected boolean cellNeedsLink()
    {
        return false;
    }

    protected boolean getSortStatus(String sortID,String[][] appliedSorts)
    {
        boolean result=false;
        // True when any row's sort ID matches sortID without regard to case; a null array or null
        // IDs never match.
        if(appliedSorts != null)
        {
            for(int i=0;i < appliedSorts.length;i++)
            {
                if(appliedSorts[i][0] !=null && appliedSorts[i][0].equalsIgnoreCase(sortID))
                {
                    result=true;
                    break;
                }
            }
        }
        return result;
    }/*getSortStatus*/

    protected boolean isSortAscending(String sortID,String[][] appliedSorts)
    {
        boolean result=false;
        // Only the first row whose ID matches is checked: its order value "1" means ascending, and
        // anything else, including null, means descending.
        if(appliedSorts != null)
        {
            for(int i=0;i < appliedSorts.length;i++)
            {
                if(appliedSorts[i][0] !=null && appliedSorts[i][0].equalsIgnoreCase(sortID))
                {
                    if(appliedSorts[i][1] !=null && appliedSorts[i][1].equalsIgnoreCase("1"))//as 1 is for ascending
                    result=true;
                    break;
                }
            }
        }
        return result;
    }/*isSortAscending*/

    protected boolean isItemsAddedToContextMenu() {
        return _itemsAddedToContextMenu;
    }
    /* iframe related */

    public void setExtraUrl( String extraUrl )
    {
        _extraUrl = extraUrl;
    }

    public String getExtraUrl()
    {
        return _extraUrl;
    }

    protected boolean isIframeEnabled()
    {
        // The formal parameter is checked first, then the feature; both must be on.
        return isFPTrue("iframeEnabled") &&
                isFeatureAvailable("i-frame");// first check the config parameter then check the feature
    }

    /* checks whether the text is empty once "&nbsp;" is removed */
    private boolean isEmptyContent()
    {
        // True when the text, with every "&nbsp;" removed and then trimmed, is empty; for "&nbsp;
        // " the result is true.
        return StringUtils.replaceString(_text, "&nbsp;", "").trim().length() == 0 ? true : false;
    }

    protected ContextMenuManager getContextMenuManager()
    {
        // Fetched from the transform on first use and cached; it stays null while there is no
        // transform.
        if (_contextMenuManager == null && getReportGridTransform() != null )
        {
            _contextMenuManager = getReportGridTransform().getContextMenuManager();
        }

        return _contextMenuManager;
    }

    protected boolean isMetricDrillable(WebHeader header, WebDrillPath path)
    {
        boolean result = false;

        // Cells that are not metrics, and calls with a null header, accept every path; a metric
        // cell accepts only paths whose path object has the same ID as the header's metric.
        if(header != null && isMetric())
        {
            // The cast assumes a metric cell's header is a WebMetricHeader.
            WebMetricHeader metricHeader = (WebMetricHeader)header;
            WebObjectInfo pathObject = path.getPathObject();
            if ( (metricHeader.getWebMetric()!= null)
                && (pathObject!= null)
                && ( metricHeader.getWebMetric().getID().equals(pathObject.getID()) ))
            {
                result = true;
            }
        }
        else
        {
            result = true;
        }
        return result;

    }

    /**
     * Verifies if Remove from Report option should be available for the top-level units of the Report. Returns
     * true if the working set contains more objects than the template is currently using, otherwise returns
     * false.
     */
    protected boolean showRemoveFromReport()
    {
        boolean show = true;

        // In design mode the option is always shown; otherwise it depends on the template and
        // working set counts.
        if( !isDesignMode() )
        {
            try
            {
                ViewBean bean = getViewBean();
                if(bean != null)
                {
                    WebTemplate template = bean.getViewInstance().getTemplate();
                    WebWorkingSet workingSet = bean.getViewInstance().getWorkingSet();
                    if(workingSet != null)
                    {
                        if(template !=null)
                        {
                            // The template's metric count is compared with the working set's
                            // object count.
                            int templateUnitCount = template.getTemplateMetrics().size();
                            int workingUnitCount = workingSet.getWorkingSetObjects().size();
                            // Any bean or object error leaves show at true.
                            show = showRemoveFromReport(templateUnitCount,workingUnitCount);
                        }
                    }
                }
            }
            catch (WebBeanException ex)
            {

            }
            catch (WebObjectsException ex)
            {

            }

        }
        return show;

    }

    protected boolean showRemoveFromReport(int templateMetricCount,int workingSetCount )
    {
        boolean show = false;

        // With template metrics, removal is offered only when the working set holds more objects:
        // 3 metrics and 5 objects gives true, 3 and 3 gives false.
        if ( templateMetricCount > 0 )
        {
            show = workingSetCount > templateMetricCount;
        }
        else
        {
            // With no template metrics, the working set needs at least 2 objects: 1 gives false
            // and 2 gives true.
            show = workingSetCount > 1;
        }

        return show;
    }

    @Deprecated
    protected boolean encodeMV()
    {
        return getSharedProperties().encodeMV();
    }/*encodeMV*/

    protected EventManager getEventManager()
    {
        // Created from the transform on first use; the extraUrl and extraInput parameters and
        // useCss false are applied once, on the manager returned at that point.
        if (_eventManager == null)
        {

            _eventManager = getReportGridTransform().getCellEventManager();

            _eventManager.setExtraUrl( getFPStringValue("extraUrl") );
            _eventManager.setExtraInput( getFPStringValue("extraInput") );

            _eventManager.setUseCss(false);
        }
        return _eventManager;
    }

    protected boolean isIframeRequest()
    {
        // Only the cached flag is read; when it is null the answer is false.
        boolean isIframeRequest = false;

        // use cached object first
        if (_isIFrameRequest != null)
            isIframeRequest = _isIFrameRequest;

        return isIframeRequest;
    }

    /**
     * Returns the nearest non metric row header, if the row value has header elements.
     * @param value
     * @return
     */
    protected WebHeader getNearestNonMetricRowHeader(WebRowValue value)
    {
        WebHeader result = null;
        // Only row values whose container has header elements are considered; the row header is
        // then climbed past headers of type 4.
        if (value.getContainer() != null
                && value.getContainer().getHeaderElements() != null
                && value.getContainer().getHeaderElements().size() > 0)
        {
            result = getWebHeaderNotOfType(value.getRowHeader(), 4);
        }
        return result;
    }

    /**
     * @param value
     * @return
     */
    protected String getRowValueDrillElements(WebRowValue value)
    {
        String elements = "";
        // Joins the row and column drill elements with a comma, for example "A,B"; with no row
        // header the result is just "B"; without a drill map the result is empty.
        if (value != null && value.getDrillMap() != null)
        {
            WebHeader row = getNearestNonMetricRowHeader(value);
            WebHeader col = getWebHeaderNotOfType(value.getColumnHeader(), 4);
            elements += ((row != null) ? "" + row.getDrillElement() : "");
            elements += ((elements.length() > 0) ? "," : "")
                    + ((col != null) ? "" + col.getDrillElement() : "");
        }
        return elements;
    }

    /**
     * Returns the first header (the given one or one of its parents) that is not
     * of the input type; if all are of that type returns null
     *
     * @param header
     *            current header
     * @param type
     *            header type, like metric...
     * @return
     */
    WebHeader getWebHeaderNotOfType(WebHeader header, int type)
    {
        WebHeader result = null;
        // The header must not be null; when it is of the given type the parents are climbed until
        // one of another type is found, otherwise the header itself is returned.
        if (header.getHeaderType() == type)
        {
            do
            {
                // Reaching the root while every header so far had the type returns null; for a
                // metric header whose parent is an attribute header, the attribute header is
                // returned.
                if (header.getParent() == null)
                {
                    return result;
                }
                header = header.getParent();
            }
            while (header.getHeaderType() == type);
            result = header;
        }
        else
        {
            result = header;
        }
        return result;
    }

    /**
     * Gets a new Namespace encoder using the sub classes base component instance
     */
    protected NamespaceEncoder newNamespaceEncoder()
    {
        NamespaceEncoder encoder = null;

        if(getBaseBean() != null)
        {
            ContainerServices service = null;

            // Container services come only from an AppContext; with any other bean context, or
            // none, the result is null.
            if (getBaseBean().getBeanContext() instanceof AppContext)
            {
                AppContext appContext = (AppContext)getBaseBean().getBeanContext();
                service = appContext.getContainerServices();
            }

            if (service == null)
            {
                return null;
            }

            encoder = service.newNamespaceEncoder();
        }

        return encoder;
    }

    /**
     * Util method to add an argument represented by the formalParameterName as argumentId
     * @param event
     * @param argumentId
     * @param formalParameterName
     */
    protected void setArgumentFromFormalParameter(WebEvent event, int argumentId, String formalParameterName)
    {
        if(event != null)
        {
            String fpValue = getFPStringValue(formalParameterName);
            // Only "0" and "1" are copied to the event; an empty or other value leaves the
            // argument as the event already had it.
            if(NO.equals(fpValue))
            {
                event.setArgumentValue(argumentId, "0");
            }
            else if(YES.equals(fpValue))
            {
                event.setArgumentValue(argumentId, "1");
            }
        }
    }

    /**
     * Utility method to create Filter on event for the given WebObject
     *
     * @param webObject
     * @param aliasName to be used(This value is used when the filter is inserted in the filter panel.
     *                     If this is null or empty string, display name of the webObject will be used)
     * @return
     */
    protected WebEvent getFilterOnEvent( WebObjectInfo webObject, String aliasName )
    {
        WebEvent event = getViewBean().getWebEvent(6004);
        if( event != null && webObject!= null){
            // A null or empty alias is replaced by the object's display name.
            if ( aliasName == null || aliasName.length() == 0)
            {
                aliasName = webObject.getDisplayName();
            }
            // Packs the object into "ID~type~subtype~alias", for example "A1~12~3072~Region", as
            // argument 6006.
            String optionalArgs = new StringBuffer(webObject.getID()).append("~")
                    .append(webObject.getType()).append("~").append(webObject.getSubType()).append("~").append(aliasName).toString();
            event.setArgumentValue(6006, optionalArgs);
        }
        return event;
    }

    protected WebEvent getRenameEvent(int objectType )
    {
        ReportGridTransformImpl gridTransform = getReportGridTransform();
        if (gridTransform == null)
            return null;

        // Rename Self elements
        int index = new TemplateParser( getViewBean()).getTemplateElementIndex(objectType);
        // The template element index of the object type goes into argument 6036, with "true" in
        // 6037.
        WebEvent event = gridTransform.getRenameEvent();
        if (event != null)
        {
            event.setArgumentValue(6036, String.valueOf(index));
            event.setArgumentValue(6037 , "true");
        }
        return event;
    }

    /**
     * Function to get event for derived elements for attributes
     *
     * @param objectType
     * @return
     */
    protected WebEvent getDerivedElementsEvent(int objectType)
    {
        ReportGridTransformImpl gridTransform = getReportGridTransform();
        if (gridTransform == null)
            return null;
        WebEvent event = null;

        TemplateParser tokenHelper = new TemplateParser( getViewBean());
        int index = tokenHelper.getTemplateElementIndex(objectType);
        // No event is built when the object type has no template element, that is when the index
        // is -1.
        if (index > -1)
        {
           tokenHelper.getTemplateElementList().get(index);
            // The event comes from the transform, and its arguments are set the same way as for
            // renaming.
            event = gridTransform.getDerivedElementsEvent();
            if (event != null)
            {
                event.setArgumentValue(6036, String.valueOf(index));
                event.setArgumentValue(6037, "true");
            }
        }
        return event;
    }

    public WebEvent getDrillEvent( WebDrillPath path,String element, WebTitle title)
    {
        if ( path == null )
        {
            return null;
        }

        WebEvent drillPathEvent = null;

        // Paths that leave the document in RW use the document drill-out event with its own
        // argument IDs; every other path uses the transform's default drill event.
        if( isRW() && !path.isDrillWithin())
        {
            drillPathEvent = getRWDDrillOutEvent();

            if( drillPathEvent != null)
            {
                // The retain parent and retain thresholds choices are copied only when their
                // formal parameters are "0" or "1".
                setArgumentFromFormalParameter(drillPathEvent, 3142, RETAIN_PARENT_FORMAL_PARAMETER);
                setArgumentFromFormalParameter(drillPathEvent, 3144, RETAIN_THRESHOLDS_FORMAL_PARAMETER);

                // With drill paths in the new format the path key is sent; with the old format no
                // key argument is set on this event.
                if( !ViewBeanTransformHelper.isDrillPathsInOldFormat( getViewBean() ) )
                {
                	drillPathEvent.setArgumentValue(3141, path.getKey());
                }

                int displayMode = path.getDisplayMode();
                // A positive display mode is sent as is; otherwise -1 is set in argument 4212.
                if (displayMode > 0)
                {
                    drillPathEvent.setArgumentValue( 3146, String.valueOf(displayMode));
                }
                else
                {
                    drillPathEvent.setArgumentValue( 4212, "-1" );
                }

                drillPathEvent.setArgumentValue(3143, element);
            }
        }
        else
        {
            // In the default drill event the old format sends a built key and the path importance,
            // while the new format sends the path key.
            drillPathEvent = getDefaultDrillEvent();
            if( drillPathEvent != null)
            {
                setArgumentFromFormalParameter(drillPathEvent, 4034, RETAIN_PARENT_FORMAL_PARAMETER);
                setArgumentFromFormalParameter(drillPathEvent, 4134, RETAIN_THRESHOLDS_FORMAL_PARAMETER);

                if( ViewBeanTransformHelper.isDrillPathsInOldFormat( getViewBean() ) )
                {
                    String drillKey = getDrillpathKeyInOldFormat( path, title );
                    drillPathEvent.setArgumentValue(4033, drillKey);
                    drillPathEvent.setArgumentValue(4124, String.valueOf (path.getImportance() ));
                }
                else
                {
                    drillPathEvent.setArgumentValue(4178, path.getKey());
                }

                // A non-positive display mode is sent as -1.
                int displayMode = path.getDisplayMode();
                if (displayMode > 0)
                {
                    drillPathEvent.setArgumentValue( 4212, String.valueOf(displayMode));
                }
                else
                {
                    drillPathEvent.setArgumentValue( 4212, "-1" );
                }

                drillPathEvent.setArgumentValue(4035, element);
            }
        }

        // Without the same-window feature, every drill event opens in a new window.
        if( !isFeatureAvailable("drill-open-in-same-window") && drillPathEvent != null )
        {
            drillPathEvent.setTargetWindow( "_blank" );
        }

        return drillPathEvent;
    }

    public WebEvent getControlElementSelectorEvent( RWControl control , String element )
    {
        if( control == null )
        {
            return null;
        }

        WebEvent event = null;
        // The event is available only when the view bean sits inside an RW document; otherwise
        // null is returned.
        if( getViewBean().getParent() instanceof RWBean )
        {
            RWBean RWBean = (RWBean)getViewBean().getParent();
            if ( RWBean != null)
            {
                event = RWBean.getWebEvent(2048084);
            }
        }

        if( event != null )
        {
            // Carries the control key and the selected element.
            event.setArgumentValue(2048130, control.getKey() );
            event.setArgumentValue(2048127, element );
        }

        return event;
    }

    @Deprecated
    public String getDrillKey( WebDrillPath drillPath, WebTitle title )
    {
        return getDrillpathKeyInOldFormat(drillPath, title);
    }

    /**
     * Method used to get drill key for a drill path
     *
     * @param drillPath
     * @param title
     * @return
     */
    @Deprecated
    public static String getDrillpathKey( WebDrillPath drillPath, WebTitle title )
    {
        return getDrillpathKeyInOldFormat(drillPath, title);
    }

    public static String getDrillPathKey( WebDrillPath drillPath, WebTitle title, ViewBean viewBean )
    {
        String drillPathKey = null;

        // New-format drill paths use their own key; old-format ones get the key built from the
        // title.
        if( !ViewBeanTransformHelper.isDrillPathsInOldFormat( viewBean ) )
        {
            drillPathKey = drillPath.getKey();
        }
        else
        {
            drillPathKey = getDrillpathKeyInOldFormat(drillPath, title);
        }

        return drillPathKey;
    }


    public static String getDrillpathKeyInOldFormat( WebDrillPath drillPath, WebTitle title )
    {
        StringBuffer drillKey = new StringBuffer();

        try
        {
            String COMMA = ",";

            // The old key is "axis,position,-1,ID"; a title on axis 1 at position 2 with path ID
            // "P7" gives "1,2,-1,P7".
            if (title != null)
            {
                drillKey.append(title.getWebTemplateUnit().getAxisIndex()).append(COMMA)
                .append(title.getWebTemplateUnit().getPosition());
            }
            else
            {
                // Without a title the axis and position are both "0", giving "0,0,-1,P7".
                drillKey.append("0").append(COMMA).append("0");
            }

            drillKey.append(COMMA).append("-1").append(COMMA)
            .append(drillPath.getID());
        }
        catch (Exception e)
        {
            // On failure the warning is logged and the partly built key is returned.
            Log.logger.logp(Level.WARNING, CLASS_NAME,
                    "getDrillpathKeyInOldFormat",
                    "EXCEPTION", e);
        }
        return drillKey.toString();
    }

    protected abstract String getSortID();

    @Deprecated
    protected WebEvent getSortEvent()
    {
        // by default sort on the rows axis
        return getSortEventByAxis( 1 );
    }

    protected WebEvent getSortEventByAxis( int axis )
    {
        WebEvent sortEvent = null;

        // Returns null when the view bean offers no sort event; otherwise the sort ID and the
        // value 1 are set in every case.
        sortEvent = getViewBean().getWebEvent(4096003);

        if (sortEvent != null)
        {
            // Set ID & Axis value for all kinds of sorts
            sortEvent.setArgumentValue( 4011, getSortID());
            sortEvent.setArgumentValue( 4013, String.valueOf(1));

            // In case of Subtotal - set sort position also
            if (axis == 1)
            {
                // Axis 1 sends the row subtotal position and axis 2 the column one; any other axis
                // sends no position.
                sortEvent.setArgumentValue(4138, _sortSubtotalPosition);
            }
            // column header and title use the column sort position
            else if (axis == 2)
            {
                sortEvent.setArgumentValue(4138, _sortSubtotalColPosition);
            }

            // The catch-all swallows every failure, including a view bean that is not an
            // RWViewBean, so argument 4263 is set only when the grid definition returns non-empty
            // control keys.
            try{
                String ids = ((RWViewBean)getViewBean()).getGridGraphDef().getControlKeysWithTopMost();
                if(StringUtils.isNotEmpty(ids))
                {
                    sortEvent.setArgumentValue(4263, ids);
                }
            }catch(Exception ex){}

        }
        return sortEvent;
    }// end of WebEvent getSortEventByAxis()

    protected WebEvent getSortAscendingEvent()
    {
        // Order value 1 is ascending, matching the "1" that isSortAscending looks for.
        return getSortEventByAxisBySortOrder(1, 1);

    }// end of WebEvent getSortAscendingEvent()

   /*
    * Returns: Sort Event
    */

    protected  WebEvent getSortEventByAxisBySortOrder(int axis, int sort_order)
    {
        WebEvent sortEvent = null;

        //Get Sort Event By Axis
        sortEvent = getSortEventByAxis(axis);

        if (sortEvent != null)
        {
            // Adds the sort order on top of the axis-specific arguments.
            sortEvent.setArgumentValue(4012, String.valueOf(sort_order));
        }

        return sortEvent;

    }// end of WebEvent getSortEventByAxisBySortOrder()

    protected WebEvent getSortDescendingEvent()
    {
         // Order value 0 is descending.
         return getSortEventByAxisBySortOrder(1, 0);

    }// end of WebEvent getSortDescendingEvent()

    protected ReportGridDisplayCell getGridCell(String className)
    {
        try
        {
           // The class must have a constructor ReflectionHelper can use; a missing class is logged
           // and rethrown unchecked.
           return (ReportGridDisplayCell)ReflectionHelper.newInstance(className);
        }
        catch (ClassNotFoundException ex)
        {
            Log.logger.logp( Level.SEVERE,CLASS_NAME ,"getGridCell", "Could not create a new instance of '"+className+ "'. The class was not found. Make sure the name and packages are correct.", ex);
                throw new WebAppRuntimeException("Could not create a new instance of '"+className+"'", ex);
        }
        
    }/*End of getGridCell*/

    private static boolean isTemplateMetrics(WebTitle title)
    {
        // A title of type 3 is what isTemplateMetrics checks for; null titles give false.
        return (title != null && title.getType() == 3);
    }

    private void addDrillMenuItem(ContextMenu contextMenu, WebDrillPath drillPath, String parameters)
    {
        // Each item calls the "DCM" handler with the drill parameters, and the path name is
        // HTML-encoded for display.
        ContextMenuItem item = contextMenu.addItem(HTMLHelper.encode(drillPath.getName()), "DCM", parameters);
        item.setIsIFrameEnabled(isIframeEnabled());
        // An icon is set when the drill type is 2 or when showDrillDownOnly is off; types 2 and 6
        // get icon 5, type 1 gets 4, type 4 gets 6, and other types get none.
        if (drillPath.getDrillType() == 2 || (drillPath.getDrillType() != 2 && !isFPTrue("showDrillDownOnly"))) {
            if(drillPath.getDrillType() == 2 || drillPath.getDrillType() == 6)
                item.setImageType(5);
            else{
                if(drillPath.getDrillType() == 1)
                    item.setImageType(4);
                else if(drillPath.getDrillType() == 4)
                    item.setImageType(6);
            }
        }
    }

    /**
     * Adds one sub menu per drill path set name, returns the number of drill paths added
     */
    private int addNewStyleDrillContextMenu(ContextMenu parent, WebDrillMap drillMap, WebHeader header, WebTitle webTitle)

    {
        // Builds one submenu per set name and returns how many paths were added across all of
        // them.
        int numDrillPathsAvailable = 0;
        String drillParams = "";
        Map<String, ArrayList<WebDrillPath>> drillGrouping = sortDrillPaths(drillMap, header);
        if(drillGrouping != null && drillGrouping.size() > 0)
        {
            for (Map.Entry<String, ArrayList<WebDrillPath>> entry : drillGrouping.entrySet())
            {
                // A fresh menu from the manager collects the paths of one set name before it is
                // attached to the parent under that name.
                ContextMenu currentMenu = getContextMenuManager().getMenu();
                ArrayList<WebDrillPath> arrayList;
                WebDrillPath currentDrill;
                arrayList = entry.getValue();
                for (int i = 0; i < arrayList.size(); i++)
                {
                    currentDrill = arrayList.get(i);
                    drillParams = getDrillParametersForDHTML(currentDrill, webTitle);
                    addDrillMenuItem(currentMenu, currentDrill, drillParams);
                    numDrillPathsAvailable++;
                }
                if (currentMenu != null)
                {
                    parent.addItem(entry.getKey(), currentMenu);
                }
            }

        }

        return numDrillPathsAvailable;
    }

    /**
     * Groups the drill paths by set name
     */
    private Map<String, ArrayList<WebDrillPath>> sortDrillPaths(WebDrillMap paths, WebHeader header) {
        WebDrillPath pathItem = null;
        Map<String, ArrayList<WebDrillPath>> map;
        // With sorting on, the TreeMap keeps set names in alphabetical order; otherwise the
        // HashMap gives no fixed order.
        if (isFPTrue("sortSetNamesAndDrillPaths"))
            map = new TreeMap<String, ArrayList<WebDrillPath>>();
        else
            map = new HashMap<String, ArrayList<WebDrillPath>>();

        // Paths within a set keep the order of the drill map's enumeration.
        Enumeration<?> en = paths.elements();
        while (en.hasMoreElements()) {
            pathItem = (WebDrillPath) en.nextElement();
            // Null paths are skipped, and header cells keep only paths the metric check accepts.
            if (pathItem != null && isMetricDrillable(header, pathItem)) {
                String setname = pathItem.getSetName();
                if(setname != null)
                    setname = setname.trim();
                // Null or blank set names are grouped under descriptor 788.
                if (setname == null || setname.length() == 0) {
                    setname = getDescriptor(788);
                }
                // The first time a set name appears, a new list is created for it; later paths
                // with the same name are added to that list.
                if (!map.containsKey(setname)) {
                    map.put(setname, null);
                }
                ArrayList<WebDrillPath> values = map.get(setname);
                if (values == null) {
                    values = new ArrayList<WebDrillPath>();
                    map.put(setname, values);
                }
                values.add(pathItem);
            }
        }
        return map;
    }

    protected ReportGridTransformImpl getReportGridTransform() {
        SharedCellProperties props = getSharedProperties();
        // Null until the shared properties are bound to a transform.
        return (props != null? props.getReportGridTransformImpl() : null);
    }

    /**
     * Indicates whether 'Remove from Grid' option is available
     */
    public boolean canRemoveFromGrid()
    {
        // These capability checks need a transform, the transform's permission for the action and,
        // in most of them, a live web object.
        return getReportGridTransform() != null && getReportGridTransform().canRemoveFromGrid() && hasWebObject();
    }

    /**
     * Indicates whether it is possible to remove a top-level report object
     */
    public boolean canRemoveFromReport()
    {
        return getReportGridTransform() != null && getReportGridTransform().canRemoveFromReport() && showRemoveFromReport() && hasWebObject();
    }

    /**
     * Indicates whether it is possible to rename objects in the report grid
     */
    public boolean canRename()
    {
        return getReportGridTransform() != null && getReportGridTransform().canRename() && hasWebObject();
    }

    /**
     * Indicates whether it is possible to filter on cell 's element
     */
    public boolean canFilterOn()
    {
        // Filtering needs the transform switch, a view bean and both view filter editor features.
        boolean enabled = false;
        ReportGridTransformImpl transform = getReportGridTransform();
        if( transform != null )
        {
            ViewBean viewBean = transform.getViewBean();
            enabled = transform.canFilterOn() && viewBean != null
                    && viewBean.isFeatureAvailable( "use-view-filter-editor" )
                    && viewBean.isFeatureAvailable( "enable-view-filter-editor" )
                    && hasWebObject();
        }
        return enabled;
    }

    /**
     * Indicates whether it is possible to format cell
     *
     * */
    public boolean canFormat()
    {
        return hasWebObject() && getReportGridTransform() != null && getReportGridTransform().canFormat();
    }

    /**
     * Indicates whether it is possible to sort on cell's sub-total
     *
     */
    public boolean canSort()
    {
        return getReportGridTransform() != null && getReportGridTransform().canSort() && hasWebObject();

    }

    /**
     * Indicates whether it is possible to drill for the cell
     *
     */
    public boolean canDrill()
    {
        return getReportGridTransform() != null && hasWebObject();
    }

    /**
     * Indicates whether it is possible to drill/jump to an object base on current cell value
     */
    public boolean canHyperLink()
    {
        return false;
    }

    /**
     * Indicates whether it is possible to drill advanced for the cell
     *
     *
     */
    public boolean canDrillAdvanced()
    {
        // Advanced drilling needs the parameter and a basic drill capability.
        return isFPTrue("showDrillAdvanced") && canDrill();
    }
    /**
     * Indicates whether it is possible to quick group for the cell
     */
    public boolean canQuickGroup()
    {
        return false;
    }

    /**
     * Indicates whether it is possible to insert shortcut metric
     *
     */
    public boolean canInsertShortcutMetric()
    {
        return hasWebObject() && getReportGridTransform() != null && getReportGridTransform().canInsertShortcutMetric();
    }

    /**
     * Indicates whether it is possible to edit control
     *
     */
    public boolean canEditControl()
    {
        return false;
    }

    /**
     * Indicates whether it is possible to pivot
     *
     */
    public boolean canPivot()
    {
        return getReportGridTransform() != null && getReportGridTransform().canPivot() && hasWebObject();
    }

    /**
     * Indicates whether Open Alerts menu
     */
    public boolean canOpenAlerts()
    {
        return false;
    }

    /**
     * Indicates whether it is possible to pivot on specific axis
     *
     *
     */
    public boolean canPivot(int targetAxis)
    {
        // The target axis is ignored here; subclasses can refine by axis.
        return canPivot();
    }

    /**
     * Indicates whether it is possible to modify attribute form
     *
     *
     */
    public boolean canModifyAttributeForm()
    {
        return getReportGridTransform() != null && getReportGridTransform().canModifyAttributeForm() && hasWebObject();
    }

    /**
     * Method for getting ctxMetricFilterOn
     *
     */
    public boolean canMetricFilterOn()
    {
        // Starts from isMetric; when a transform exists the filter checks must also pass, and
        // without a transform only isMetric decides.
        boolean enabled = isMetric();
        ReportGridTransformImpl transform = getReportGridTransform();
        if( transform != null )
        {
            ViewBean viewBean = transform.getViewBean();
            enabled &= transform.canFilterOn() && viewBean != null
                    && viewBean.isFeatureAvailable( "use-view-filter-editor" )
                    && viewBean.isFeatureAvailable( "enable-view-filter-editor" )
                    && hasWebObject();
        }
        return enabled;
    }

    protected boolean canUse(WebMetric metric) {
       // A metric is usable when bit 0x40 of its access mask is set or when the working set
       // reports it as derived.
       return (metric.getAccessGranted() & 0x40) > 0 || isDerivedMetric(metric);
    }

    protected boolean isDerivedMetric(WebMetric metric) {
        boolean derived = false;
        try {
            ReportGridTransformImpl transform = getReportGridTransform();
            if (transform == null) return false;
            // Any missing transform, working set or lookup error counts as not derived.
            WebWorkingSet ws = transform.getViewBean().getViewInstance().getWorkingSet();
            if (ws==null) return false;
            derived = ws.isDerivedMetric(metric);
        } catch (WebBeanException e) {
            return false;
        } catch (WebObjectsException e) {
            return false;
        }
        return derived;
    }

    /**
     * Method for getting ctxEditMetricFilter
     *
     */
    public boolean canEditMetricFilter()
    {
        return hasMetricFilterCondition();
    }

    /**
     * Method for getting ctxAddThresholds()
     */
    public boolean canAddThresholds()
    {
        return false;
    }

    protected TransformContext getContext()
    {
        return _context;
    }

    protected TransformContext getContext(TransformContext context){
        // Creates the wrapper once; later calls return the same wrapper whatever context is
        // passed.
        if( _context == null )
        {
            if( context.getTransform() instanceof ReportGridTransformImpl)
            {
                _context = newContext(context);
            }
            else
            {
                // For a transform outside the grid hierarchy only an error is logged, and the
                // context stays null.
                Log.logger.logp( Level.SEVERE, CLASS_NAME, "getContext",
                        "Transform instance received ("+context.getTransform().getClass().getName()+") is not supported by this context. " +
                        "It only takes instances from the ReportGridTransformImpl hierarchy.");
            }
        }
        return _context;
    }

    protected TransformContext newContext(TransformContext context)
    {
        // Subclasses may return their own context; getSharedProperties casts it to
        // ReportGridDisplayCell.Context, so that interface must be kept.
        return new Context(context);
    }

    public String getStyle()
    {
        return _style;
    }

    public void setStyle(String style)
    {
        _style = style;
    }// setStyle()

    public void setSubTitle(WebSubTitle st)
    {
        _subTitle = st;

    }// setSubTitle();

    public WebSubTitle getSubTitle()
    {
        return _subTitle;
    }

    public void setSubTitleIndex(int index)
    {
        _subtitleIndex = index;

    }// setSubTitleIndex();

    public int getSubtitleIndex()
    {
        return _subtitleIndex;

    }// getSubtitleIndex();

    public void addToStyle( String value)
    {
        // Appends without a separator, so callers must end each style with ";" themselves, as the
        // highlight filter strings do.
        if( StringUtils.isEmpty(_extraStyle ))
        {
            _extraStyle = value;
        }
        else
        {
            _extraStyle += value;
        }
    }

    public void setExtraStyle( String value )
    {
        setExtraStyle( value, false );
    }/*setExtraStyle*/

    public void setExtraStyle( String value, boolean append  )
    {
        if( append )
        {
            addToStyle( value );
        }
        else
        {
            _extraStyle = value;
        }
    }/*setExtraStyle*/

    public String getExtraStyle()
    {
        return _extraStyle;
    }/*getExtraStyle*/

    public void addExtraAttribute( String name, String value )
    {
        // Null or empty names are ignored; the map is created on demand and later names replace
        // earlier values.
        if( StringUtils.isNotEmpty(name) )
        {
            if( _attributes == null )
            {
                _attributes = new HashMap<String, String>();
            }

            _attributes.put( name, value );
        }
    }

    @Deprecated
    public void setAccessibilityInfo( String accesibilityInfo )
    {
        _accessibilityInfo = accesibilityInfo;
    }

    @Deprecated
    public String getAccessibilityInfo()
    {
        return _accessibilityInfo;
    }/*getAccesibilityInfo*/

    public void setExtraInfo( String extraInfo )
    {
        _extraInfo = extraInfo;
    }/*setExtraInfo*/

    public String  getExtraInfo()
    {
        return _extraInfo;
    }/*getExtraInfo*/

    public String getText()
    {
        // Starts from the text with its configured prefix and suffix, then turns the transform's
        // return replacement string into "<br/>".
        String modified = getPreProcessText();

        // Support pasting Carriage Return or carriage return + Line Feed
        String returnReplacement = getSharedProperties().getReturnReplacement();
        if (returnReplacement != null && returnReplacement.length() > 0)
        {
            modified = StringUtils.replaceString( modified, returnReplacement, "<br/>" );
        }

        return modified;
    }

    public void setText(String text)
    {
        _text = text;
    }

    protected void setCellColor(String cellColor)
    {
        ccl = cellColor;
    }

    protected String getCellColor()
    {
        return ccl;
    }/*getCellColor*/


    protected String getDescription()
    {
        return _description;
    }/*getDescription*/

    protected void setDescription(String desc)
    {
        _description = desc;
    }/*setDescription*/

    public void setDrillPath(String drillPath)
    {
        _drillPath = drillPath;
    }/*setDrillPath*/

    protected String getDrillPath()
    {

        return _drillPath;
    }/*getDrillPath*/

    public String getCellID()
    {
        return _cellID;
    }/*getCellID*/

    public void setCellID(String id)
    {
        _cellID = id;
    }/*setCellID*/

    public String getWidth()
    {
        return _width;
    }/*getWidth*/

    public void setWidth(String width)
    {
        _width = width;
    }/*setWidth*/

    public String getTooltip()
    {
        // Returns the processed cell text, not the value stored by setTooltip; that value is read
        // directly by addTooltipAttributes.
        return getPreProcessText();
    }

    public void setTooltip(String tooltip)
    {
        _tooltip = tooltip;
    }

    protected ContextMenu getContextMenu()
    {
        // Created from the manager on first use and cached for the rest of the cell's life.
        if (_contextMenuInstance == null && getContextMenuManager() != null)
        {
            _contextMenuInstance = getContextMenuManager().getMenu();
        }

        return _contextMenuInstance;
    }

    public int getRowSpan()
    {
        return _rowSpan;
    }

    public void setRowSpan(int rowSpan)
    {
        _rowSpan = rowSpan;
    }

    public int getColSpan()
    {
        return _colSpan;
    }

    public void setColSpan( int colSpan )
    {
        _colSpan = colSpan;
    }/*setColSpan*/

    public void setHTML( String html )
    {
        _html = html;
    }/*setHTML*/

    public void setContent( String content )
    {
        _content = content;
    }/*setContent*/

    public void setPreContent( String preContent )
    {
        _preContent = preContent;
    }/*setPreContent*/

    public void setPostContent( String postContent )
    {
        _postContent = postContent;
    }/*setPostContent*/

    /**
     * @deprecated
     * no tag for context menu, use DHTML attributes
     */
    @Deprecated
    public void setContextMenu( String contextMenu )
    {

    }/*setContextMenu*/

    /**
     * Generate the tooltip attribute.
     *
     * @param out  The markup output instance to generate the output into.
     * @deprecated
     */
    @Deprecated
    protected void generateTooltip( MarkupOutput out )
    {
        //tooltip
        String tt = generateTooltipContent();

        // Writes a title attribute with the generated text as it is, with no encoding.
        if (StringUtils.isNotEmpty(tt))
        {
            out.append( "title=" + "\"" + tt+"\"" + " " );
        }

    }

    /**
     * @deprecated
     */
    @Deprecated
    protected void generateHeaderDrillContextMenu(WebHeader header,
            StringBuffer url, ContextMenu contextMenu) {
        generateDrillContextMenu(header, null, null, url, contextMenu);
    }

    /**
     * @deprecated
     */
    @Deprecated
    protected void generateRowValueDrillContextMenu(WebRowValue WebRowValue,
            StringBuffer url, ContextMenu contextMenu) {
        generateDrillContextMenu(null, null, WebRowValue, url, contextMenu);
    }

    /**
     * @deprecated
     */
    @Deprecated
    protected void generateTitleDrillContextMenu(WebTitle webTitle,
            StringBuffer url, ContextMenu parentContextMenu) {
        generateDrillContextMenu(null, webTitle, null, url, parentContextMenu);
    }

    /**
     * Generates the drill context menu. Only one of header, webTitle and
     * WebRowValue is expected to be set: if header != null then use the drill
     * paths of the header's title; else if title != null then use the drill paths
     * of the title; else use the drill paths of the WebRowValue.
     *
     * @param header
     * @param webTitle
     * @param WebRowValue
     * @param url receives the drill parameters of the first high importance drill path
     * @param contextMenu
     * @deprecated
     */
    @Deprecated
    protected void generateDrillContextMenu(WebHeader header, WebTitle webTitle, WebRowValue WebRowValue, StringBuffer url, ContextMenu contextMenu)
    {
        // At least one of header, title and row value must be non-null: with none, the title's
        // drill map is read from a null title.
        boolean isHeader = header != null;
        boolean isTitle = webTitle != null;
        boolean isRowValue = WebRowValue != null;

        ContextMenuManager cmManager = getContextMenuManager();

        if (cmManager != null)
        {
            // create menu to hold all the different drill options
            ContextMenu drillMenu = cmManager.getMenu();

            WebDrillMap drillMap = null;
            // Row values use their own drill map; headers and titles use the title's map, so a
            // header replaces webTitle with its own title.
            if (isRowValue)
            {
                drillMap = WebRowValue.getDrillMap();
            }
            else
            {
                // header and title share the title's drill map
                if (isHeader)
                {
                    webTitle = header.getTitle();
                }

                drillMap = webTitle.getDrillMap();
            }

            // The unique-paths map replaces the original for everything below, including the
            // advanced submenus.
            if (isFPTrue("showUniqueDrillPaths") )
            {
                WebDrillMap uniqueDrillPaths = drillMap.getUniqueDrillPaths();
                drillMap = uniqueDrillPaths;
            }

            // The map is sorted in place with the same flags the comparator uses.
            if(isFPTrue("groupContextMenuDrillPathsByType") || isFPTrue("sortSetNamesAndDrillPaths"))
            {
                DrillPathsComparator drillPathsComparator = new DrillPathsComparator(isFPTrue("groupContextMenuDrillPathsByType"), isFPTrue("sortSetNamesAndDrillPaths"));
                drillMap.sort(drillPathsComparator);
            }
            WebDrillPath nextDrillPath = null;
            Enumeration<?> drillPaths = drillMap.elements();

            int numDrillPathsAvailable = 0;
            while (drillPaths.hasMoreElements())
            {
                nextDrillPath = (WebDrillPath) drillPaths.nextElement();
                int drillImp = nextDrillPath.getImportance();

                // Only importance 1 and 2 paths are listed, and for headers only those the metric
                // check accepts.
                if ((drillImp == 1 || drillImp == 2)
                        && (!isHeader || isMetricDrillable(header, nextDrillPath)))
                {
                    String drillParams = getDrillParametersForDHTML(nextDrillPath, webTitle);
                    numDrillPathsAvailable++;

                    // A template metrics title gets a single drill item from descriptor 1113 and
                    // the loop stops, so no further paths are listed.
                    if (isTemplateMetrics(webTitle) && isTitle  )
                    {
                        ContextMenuItem drillItem = drillMenu.addItem( getDescriptor(1113) , "DCM", drillParams);
                        drillItem.setIsIFrameEnabled( isIframeEnabled() );
                        drillItem.setImageType(5);
                        break;
                    }

                    addDrillMenuItem(drillMenu, nextDrillPath, drillParams);
                    // The first importance-1 path's parameters are written to url, and only while
                    // url is still empty.
                    if (nextDrillPath.getImportance() == 1 && url.length() == 0)
                    {
                        url.append(drillParams);
                    }
                }
            }
            // The advancedDrillingContextMenuDisplay value 2 selects set-name submenus, placed
            // either directly in the drill menu or under one submenu named by descriptor 667.
            if (canDrillAdvanced() && (showAdvancedDrillingOptionsInContextMenu())) {
                if (isFPTrue("showDrillPathSetNamesSubMenuAtTopLevel")) {
                    numDrillPathsAvailable += addNewStyleDrillContextMenu(drillMenu, drillMap, header, webTitle);
                }
                else{
                    ContextMenu advancedDrillMenu = cmManager.getMenu();
                    numDrillPathsAvailable += addNewStyleDrillContextMenu(advancedDrillMenu, drillMap, header, webTitle);
                    drillMenu.addItem(getDescriptor(667), advancedDrillMenu);
                }
            }
            else if (canDrillAdvanced() && !isFeatureAvailable("xda-mdx-report") && !showAdvancedDrillingOptionsInContextMenu()) {
                // Otherwise, when the mdx feature is off, a single "moreOptions" item is added
                // with "axisType,position,0", or just "0" when there is no title.
                StringBuffer urlParams = new StringBuffer();

                if (webTitle != null) {
                    urlParams.append(String.valueOf(webTitle.getAxisType()) + ",");
                    urlParams.append(String.valueOf(webTitle.getPosition()) + ",");
                }
                urlParams.append("0");

                ContextMenuItem item = drillMenu.addItem(getDescriptor(667), "moreOptions",
                        urlParams.toString());
                item.setIsIFrameEnabled( isIframeEnabled() );
                numDrillPathsAvailable++;
            }

            // The drill menu is attached only when it holds at least one entry, and then the
            // items-added flag is set.
            if(numDrillPathsAvailable > 0)  {
                ContextMenuItem item = contextMenu.addItem(getDescriptor(145), drillMenu);
                item.setImageType(7);
                _itemsAddedToContextMenu=true;
            }
        }
    } // end function - generateDrillContextMenu

    boolean isTitleOverlapViewMode() {
        return getViewBean().isFeatureAvailable("check-grid-titles-overlap");
    }

    /**
     * Generate sort context menu
     *
     * @param contextMenu
     *            The context menu to add the sort menu to.
     *
     * @deprecated
     */
    @Deprecated
    protected void generateSortContextMenu(ContextMenu contextMenu)
    {
    	// Builds a sort submenu under descriptor 2217: a cell sorted ascending shows that state
    	// plus a descending action; one sorted descending shows only its state; an unsorted cell
    	// offers both actions.
    	ContextMenuManager cmManager = getContextMenuManager();

    	if (cmManager != null)
    	{
    		ContextMenu sortMenu = cmManager.getMenu();
    		WebEvent sortRequest = null;

    		// The sort state comes from the row axis's applied sorts, matched by this cell's sort
    		// ID.
    		if (getSortStatus(getSortID(),_appliedSorts))
    		{
    			if (isSortAscending(getSortID(),_appliedSorts))
    			{
    				// sorted ascending: mark it and offer descending
    				sortRequest = getSortDescendingEvent();
    				ContextMenuItem item = new ContextMenuItem(getDescriptor(1885));
    				item.setImageType(1);
    				sortMenu.addItem(item);
    				// Action arguments are "'link',1" or "'link',0", where the trailing digit says
    				// whether the IFrame is enabled.
    				sortMenu.addItem(getDescriptor(1886), "submitCM",
    						new StringBuffer("'").append(getEventManager().getEventLink(sortRequest)).append("',")
    								.append(this.isIframeEnabled()?"1":"0").toString() );
    			}
    			else
    			{
    				ContextMenuItem item = new ContextMenuItem(getDescriptor(1886));
    				item.setImageType(1);
    				sortMenu.addItem(item);
    			}
    		} else {
    			// Add AscSortRequest Item to Context Menu
    			sortRequest = getSortAscendingEvent();
    			sortMenu.addItem(getDescriptor(1885),
    					 "submitCM",
    					new StringBuffer("'").append(getEventManager().getEventLink(sortRequest)).append("',")
    							.append(this.isIframeEnabled()?"1":"0").toString() );
    			// Add DescSortRequest Item to Context Menu
    			sortRequest = getSortDescendingEvent();
    			sortMenu.addItem(getDescriptor(1886),
    						"submitCM",
    					new StringBuffer("'").append(getEventManager().getEventLink(sortRequest)).append("',")
    							.append(this.isIframeEnabled()?"1":"0").toString() );
    		}
    		contextMenu.addItem(getDescriptor(2217), sortMenu);
    		_itemsAddedToContextMenu=true;
    	}
    }

    @Deprecated
    protected void generateContextMenu( MarkupOutput out )
    {

        // Items are appended before the size check, so a menu filled only by
        // appendContextMenuItems is still rendered.
        if (getContextMenu() != null)
        {

            appendContextMenuItems(getContextMenu());

            if (getContextMenu().getMenuSize() > 0)
            {
                renderContextMenu(out);
            }

        }
    }

    @Deprecated
    protected void renderContextMenu(MarkupOutput out)
    {
        // Writes the menu trigger for level 1.
        out.append(getContextMenu().getTriggerString( 1 ) );
    }

    /**
     * Checks whether remove menu should be shown in RMC based on RW/RSD/MMD.
     * @deprecated
     */
    @Deprecated
    protected boolean isRemoveAvailable()
    {
        // Inside RW outside design mode, removal follows the modify-grid-level feature; outside RW
        // it needs either the remove-from-grid feature or both report list features.
        boolean removeAvailable = true;

        boolean isRW = ( getBaseBean().getParent() instanceof RWBean );
        boolean isDesignMode = isDesignMode();

        boolean hasModifyBaseGrid = isFeatureAvailable("modify-grid-level-in-documents");
        if( isRW && !isDesignMode)
        {
        	removeAvailable = hasModifyBaseGrid;
        }

        boolean hasModifyReportList = (vb.isFeatureAvailable("modify-report-list") && vb
                .isFeatureAvailable("web-remove-from-report"));
        boolean isRFGAvailable = isFeatureAvailable("web-remove-from-grid");
        if (!isRW && !isRFGAvailable) {
            if (!hasModifyReportList)
                removeAvailable = false;
        }

        return removeAvailable;
    }

    /**
     * Generate header sort context menu
     *
     * @param context
     *            A context menu sort will be added to.
     */
    @Deprecated
    protected void generateHeaderSortContextMenu( WebHeader header, ContextMenu context )
    {

        // The sort menu is added only when sorting is permitted.
        if (canSort())
        {
            generateSortContextMenu(  context );
        }
    }/*generateHeaderSortContextMenu*/

    /**
     * Generate title sort context menu
     *
     * @param context
     *            A context menu sort will be added to.
     */
    @Deprecated
    protected void generateTitleSortContextMenu( WebTitle title, ContextMenu context)
    {

        if (canSort())
        {
            generateSortContextMenu(  context);
        }
    }

    @Deprecated
    protected int getShowDescriptionAsTooltip(String propertyName)
    {
        return getFPIntValue(propertyName);
    }

    @Deprecated
    protected boolean convertNonbreakingSpaceOnMV()
    {
        return false;
    }

    @Deprecated
    protected boolean decodeEuro()
    {
        return false;
    }

    @Deprecated
    protected boolean showAdvancedDrillingOptionsInContextMenu()
    {
        // True only when the advancedDrillingContextMenuDisplay parameter equals 2.
        return Integer.parseInt("2") == getFPIntValue("advancedDrillingContextMenuDisplay");
    }

    @Deprecated
    protected boolean groupContextMenuDrillPathsByType()
    {
        return isFPTrue("groupContextMenuDrillPathsByType");
    }

    @Deprecated
    protected boolean sortSetNamesAndDrillPaths()
    {
        return isFPTrue("sortSetNamesAndDrillPaths");
    }

    @Deprecated
    protected boolean showRenameRMC()
    {
        return isFPTrue("showRenameRMC");
    }

    @Deprecated
    protected boolean showRemoveRMC()
    {
        return isFPTrue("showRemoveRMC");
    }

    @Deprecated
    protected boolean showPivotRMC()
    {
        return isFPTrue("showPivotRMC");
    }

    @Deprecated
    protected boolean showFormattingRMC()
    {
        return isFPTrue("showFormattingRMC");
    }

    @Deprecated
    protected boolean showExtraRemoveRMC()
    {
        return isFPTrue("showExtraRemoveRMC");
    }

    @Deprecated
    protected boolean showDrillPathSetNamesSubMenuAtTopLevel()
    {
        return isFPTrue("showDrillPathSetNamesSubMenuAtTopLevel");
    }

    @Deprecated
    public int getReportDesignMode()
    {
        return getSharedProperties().getReportDesignMode();
    }/*getReportDesignMode*/

    @Deprecated
    protected String getPreTextForNonMetricValue()
    {
        return getSharedProperties().getPreTextForNonMetricValue();
    }/*getPreTextForNonMetricValue*/

    @Deprecated
    protected String getPostTextForNonMetricValue()
    {
        return getSharedProperties().getPostTextForNonMetricValue();
    }/*getPostTextForNonMetricValue*/

    @Deprecated
    protected String getCssPrefix()
    {
        return getFPStringValue("cssPrefix"); 
    }

    @Deprecated
    protected String getPreTextForMetricValue()
    {
        return getFPStringValue("preTextForMetricValue");
    }/*getPreTextForMetricValue*/

    @Deprecated
    protected String getPostTextForMetricValue()
    {
        return getFPStringValue("postTextForMetricValue");
    }/*getPostTextForMetricValue*/

    @Deprecated
    protected boolean showBanding()
    {
        return isFPTrue("showBanding");
    }

    @Deprecated
    protected boolean showDrillRMC()
    {
        return isFPTrue("showDrillRMC") && hasWebObject();
    }

    @Deprecated
    protected boolean showDrillRMCMetric()
    {
        return isFPTrue("showDrillRMCMetric") && hasWebObject();
    }

    @Deprecated
    protected boolean showDrillHyperlink()
    {
        return isFPTrue("showDrillHyperlink") && hasWebObject();
    }

    @Deprecated
    protected boolean showDrillHyperlinkMetric()
    {
        return isFPTrue("showDrillHyperlinkMetric") && hasWebObject();
    }

    @Deprecated
    protected boolean showDrillAdvanced()
    {
        return isFPTrue("showDrillAdvanced") && hasWebObject();
    }

    @Deprecated
    protected boolean showDrillDownOnly()
    {
        return isFPTrue("showDrillDownOnly") && hasWebObject();
    }

    @Deprecated
    protected boolean showDrillMetric()
    {
        return isFPTrue("showDrillMetric") && hasWebObject();
    }

    @Deprecated
    protected boolean showDrillCheckBox()
    {
        return isFPTrue("showDrillCheckBox") && hasWebObject();
    }

    @Deprecated
    protected boolean showFilterOnSelectionCheckBox()
    {
        return isFPTrue("showFilterOnSelectionCheckBox") && hasWebObject();
    }

    @Deprecated
    protected boolean showSortButtonsForAttributes()
    {
        return isFPTrue(
                "showSortButtonsForAttributes") && hasWebObject();
    }

    @Deprecated
    protected boolean showSortRMCForAttributes()
    {
        return isFPTrue(
                "showSortRMCForAttributes") && hasWebObject();
    }

    @Deprecated
    protected boolean showSortButtonsForMetrics()
    {
        return isFPTrue(
                "showSortButtonsForMetrics") && hasWebObject();
    }

    @Deprecated
    protected boolean showSortRMCForMetrics()
    {
        return isFPTrue(
                "showSortRMCForMetrics") && hasWebObject();
    }

    @Deprecated
    protected int getMaxSortAllowed()
    {
        return getFPIntValue("maxSortAllowed");
    }

    @Deprecated
    protected boolean isDragAndDropEnabled()
    {
        return hasWebObject() && isFPTrue(
                "isDragAndDropEnabled");
    }

    @Deprecated
    protected boolean isContextMenuEnabled()
    {
        return hasWebObject() && isFPTrue(
                "isContextMenuEnabled");
    }

    @Deprecated
    protected boolean useBuiltInFormat()
    {
        return isFPTrue("useBuiltInFormat");
    }

    @Deprecated
    protected boolean showPivot()
    {
        return isFPTrue("showPivot")
                && hasWebObject();
    }

    @Deprecated
    protected boolean showRemove()
    {
        return isFPTrue("showRemove");
    }

    @Deprecated
    public void init( WebComponent bean, HashMap cachedObjects )
    {
    	// The cached map carries the transform context under key "18" and the typical URL bean
    	// state under key "0"; the bean binding runs after the context init, so the given bean
    	// replaces the context's bean.
    	init((TransformContext)cachedObjects.get("18"));
        init(bean);
        _cachedObjects = cachedObjects;
        _typicalURLBeanState = (String)cachedObjects.get("0");

    }/*init*/

    /**
     * Deprecated because AbstractReportGridDisplayCell.init(TransformContext) receives
     * the FormalParameters directly (1 call less)
     */
    @Deprecated
    public void init(WebComponent bean, FormalParameters fp)
    {
    	// Stores the parameters, binds the beans and scales the images, but sets no context or
    	// shared properties.
    	init(fp);
		init(bean);
		initGridImageSizeForDPI();
    }

    @Deprecated
    public void init( FormalParameters fp )
    {
    	formalParas = fp;
    }

    @Deprecated
    public void setInnerHTML( String innerHTML )
    {
        _innerHTML = innerHTML;
    }/*setInnerHTML*/

    @Deprecated
    public int getCellType()
    {
        return _cellType;
    }/*getCellType*/

    @Deprecated
    public void setCellType( int cellType )
    {
        _cellType = cellType;
    }/*setCellType*/

    /**
     * Method to generate Drill Link.
     *
     * @throws WebAppRuntimeException
     */
    @Deprecated
    protected void generateDrillOpenLink(MarkupOutput out, ReportBean rb, String urlStr, String urlText, boolean onlyURL, String drillParams)
    {
        // The bean must be the one bound by init; otherwise a runtime exception is thrown.
        checkReportBean(rb);
        generateDrillOpenLink(out, urlStr, urlText, onlyURL, drillParams);
    }

    /**
     * Method to generate Drill Link: a script based link when onlyURL is set,
     * otherwise an 'Open-Link' anchor.
     */
    @Deprecated
    protected void generateDrillOpenLink(MarkupOutput out, String urlStr, String urlText, boolean onlyURL, String drillParams)
    {
        StringBuffer extraParams = new StringBuffer();

        if (onlyURL)
        {
            // In URL-only mode writes an opening anchor whose click calls Drill with the URL
            // string and the quoted drill parameters; the anchor is not closed here.
            out.append("<A HREF=\"\" onClick=\"return Drill(");
            out.append(urlStr);
            out.append(",'");
            out.append(drillParams);
            out.append("',this);\"");
            out.append(">");
        }
        // open-link
        else
        {
            // Without the same-window feature, the open anchor gets a target of _blank.
            if (!isFeatureAvailable("drill-open-in-same-window")) {
                extraParams.append("target=_blank");
            }
            getEventManager().generateIframeOpenAnchor(out, urlStr, _typicalURLBeanState, extraParams.toString());
        }
    }

    @Deprecated
    protected void generateSortButton(MarkupOutput out)
    {

    }

    @Deprecated
    protected void generateTooltipForTitles(MarkupOutput out)
    {
        // Only title cells produce a tooltip here; other cell types write nothing.
        if ( this instanceof AbstractReportGridCellTitle)
        {
            ((AbstractReportGridCellTitle) this).generateTooltip( out);
        }
    }

    @Deprecated
    protected void generateTooltipForHeaders(MarkupOutput out)
    {

        if ( this instanceof AbstractReportGridCellHeader)
        {
            ((AbstractReportGridCellHeader)this).generateTooltip(out);
        }
    }

    @Deprecated
    protected void generateTooltipForRowValue(MarkupOutput out)
    {
        if(this instanceof ReportGridCellMetricValueImpl)
        {
            ((ReportGridCellMetricValueImpl) this).generateTooltip(out);
        }
    }

    /**
     * Method to return some resources
     *
     * @param rb Stub for ReportBean object
     * @param key The descriptor to search
     * @return the found descriptor (or an indication that it was not found)
     */
    @Deprecated
    protected String getDescriptor(ReportBean rb, int key)
    {
        // After the bean identity check, the lookup is the same as getDescriptor(int).
        checkReportBean(rb);
        return getDescriptor(key);
    }

    @Deprecated
    protected boolean showSubTitle()
    {
        return showSubtitle();
    }

    /**
     * This method is a STUB implementation of the generateDrillContextMenu method to ease migration
     * to the new mechanism.
     * @deprecated
     */
    @Deprecated
    protected void generateHeaderDrillContextMenu(MarkupOutput wOut, ReportBean rb,
            WebHeader header, StringBuffer url, ContextMenu parentContextMenu)
    {
        checkReportBean(rb);
        generateHeaderDrillContextMenu(header, url, parentContextMenu);
    }

    @Deprecated
    protected void generateRowValueDrillContextMenu(MarkupOutput wOut,
            ReportBean rb, WebRowValue WebRowValue, StringBuffer url, ContextMenu parentContextMenu) {
        checkReportBean(rb);
        generateRowValueDrillContextMenu(WebRowValue, url, parentContextMenu);
    }

    /**
     * @deprecated
     */
    @Deprecated
    protected String getRowValueDrillParametersForDHTML(ReportBean rb,
            WebDrillPath currentDrill) {
        checkReportBean(rb);
        return getDrillParametersForDHTML(currentDrill,null);
    }

    @Deprecated
    protected void generateTitleDrillContextMenu(MarkupOutput wOut,
            ReportBean rb, WebTitle webTitle, StringBuffer url,
            ContextMenu parentContextMenu) {
        checkReportBean(rb);
        generateTitleDrillContextMenu(webTitle, url, parentContextMenu);
    }

    @Deprecated
    protected void generateHeaderSortContextMenu(MarkupOutput wOut,
            ReportBean rb, WebHeader header, ContextMenu contextMenu)
    {
        checkReportBean(rb);
        generateHeaderSortContextMenu(header, contextMenu);
    }

    @Deprecated
    protected void generateTitleSortContextMenu(MarkupOutput wOut,
            ReportBean rb, WebTitle webTitle, ContextMenu contextMenu)
    {
        checkReportBean(rb);
        generateTitleSortContextMenu(webTitle, contextMenu);
    }

    /**
     * @deprecated
     */
    @Deprecated
    protected String getHeaderDrillURL(ReportBean rb,
            WebDrillPath drillPath, WebHeader header)
    {
        checkReportBean(rb);
        return getHeaderDrillURL(drillPath,header);
    }

    /**
     * @deprecated
     */
    @Deprecated
    protected String getHeaderDrillURL(WebDrillPath drillPath,
            WebHeader header)
    {
        String drillURL = "";

        // Header drill URLs are built only for paths the metric check accepts, using the header's
        // drill element and title.
        if (isMetricDrillable(header, drillPath))
        {
            WebEvent event = getDrillEvent(drillPath, header.getDrillElement(), header.getTitle());
            if (event != null)
            {
                drillURL = getEventManager().getEventLink(event);
            }
        }

        return drillURL;

    }

    @Deprecated
    protected String getRowValueDrillURL(ReportBean rb,
            WebDrillPath drillPath, WebRowValue WebRowValue)
    {
        checkReportBean(rb);
        return getRowValueDrillURL(drillPath, WebRowValue);
    }

    /**
     * @deprecated
     */
    @Deprecated
    protected String getRowValueDrillURL(WebDrillPath drillPath, WebRowValue WebRowValue)
    {
        String drillURL = "";

        // Only row values of type 1 get a URL; the link is built with -1 as its second argument.
        if(WebRowValue.getType() == 1)
        {
            WebEvent event = getDrillEvent(drillPath,getRowValueDrillElements(WebRowValue),null);
            if (event != null)
            {
                drillURL = getEventManager().getEventLink(event, -1);
            }
        }

        return drillURL;
    }

    @Deprecated
    protected String getTitleDrillURL(ReportBean rb, WebDrillPath drillPath, WebTitle title)
    {
        checkReportBean(rb);
        return getTitleDrillURL(drillPath,title);
    }

    /**
     * @deprecated
     */
    @Deprecated
    protected String getTitleDrillURL(WebDrillPath drillPath, WebTitle title)
    {
        String drillURL = "";

        WebEvent event = getDrillEvent(drillPath,null,title);
        if (event != null)
        {
            drillURL = getEventManager().getEventLink(event);
        }

        return drillURL;

    }

    @Deprecated
    protected String getHeaderDrillParametersForDHTML(ReportBean rb,
            WebDrillPath drillPath, WebHeader header)
    {
        checkReportBean(rb);
        return getHeaderDrillParametersForDHTML(drillPath, header);
    }

    @Deprecated
    protected String getTitleDrillParametersForDHTML(ReportBean rb,
            WebDrillPath drillPath, WebTitle title)
    {
        checkReportBean(rb);
        return getDrillParametersForDHTML(drillPath, title);
    }

    @Deprecated
    protected WebDrillPath getHeaderDrillPathWithHighImportance(ReportBean rb,
            WebHeader header)
    {
        checkReportBean(rb);
        return getHeaderDrillPathWithHighImportance(header);
    }

    @Deprecated
    protected WebDrillPath getRowValueDrillPathWithHighImportance(ReportBean rb,
            WebRowValue WebRowValue)
    {
        checkReportBean(rb);
        return getRowValueDrillPathWithHighImportance(WebRowValue);
    }

    @Deprecated
    protected boolean generateDrillCheckBox(MarkupOutput out, ReportBean rb,
            WebHeader header)
    {
        checkReportBean(rb);
        return generateDrillCheckBox(  out,  header);
    }

    @Deprecated
    protected boolean generateFilterOnSelectionCheckBox(MarkupOutput out, ReportBean rb,
            WebHeader header)
    {
        checkReportBean(rb);
        return generateFilterOnSelectionCheckBox(  out,  header);
    }

    /**
     * replaced by 'isIframeEnabled'
     * @return
     */
    @Deprecated
    protected boolean isIFrameEnabled()
    {
        return isIframeEnabled();
    }

    @Deprecated
    protected boolean isIFrameRequest()
    {
        return isIframeRequest();
    }

    protected boolean checkOwnerAndPrivilgeForHTMLExecution(WebComponent comp) {
        // Allows HTML execution only when the create-html-container feature is on and the object's
        // owner ID equals the viewing user's ID.
        boolean allowHtmlExecution = false;
        String owner = "";

        if (isFeatureAvailable("create-html-container")) {
            try {
                String viewUser = null;

                // Components that are not RWBean are cast to ReportBean; any exception, including
                // a failed cast, leaves the result false.
                if (comp instanceof RWBean) {
                    owner = ((RWBean) comp).getObjectInfo().getOwner().getID();
                    viewUser = ((RWBean) comp).getSessionInfo().getUserInfo().getID();
                } else {
                    owner = ((ReportBean) comp).getObjectInfo().getOwner().getID();
                    viewUser = ((ReportBean) comp).getSessionInfo().getUserInfo().getID();
                }

                if (owner.equals(viewUser)) {
                    allowHtmlExecution = true;
                }
            } catch (Exception e) {
            }
        }
        return allowHtmlExecution;
    }

    protected static boolean isHTMLExecutionAllowed(WebComponent comp)
    {
        // The property defaults to "1", so a missing property allows execution.
        String defaultPrefValue = "1";
        String propValue = defaultPrefValue;
        // Documents read the property from the document itself; reports read it from the report
        // instance's property set 1.
        if (comp instanceof RWBean)
        {
            RWBean doc = (RWBean) comp;
            if (doc != null)
            {
                WebProperty webProperty = doc.getRWProperty(GENERAL_REPORT_PROPERTIES, PROPERTY_ALLOW_HTML_EXECUTION);
                if (webProperty != null)
                {
                    propValue = webProperty.getValue();
                }
            }
        }
        else
        {
            try
            {
                // Object, argument and bean exceptions are swallowed, leaving the default value.
                WebPropertySet sets = ((ReportBean) comp).getReportInstance().getPropertySet(1, GENERAL_REPORT_PROPERTIES);
                if (sets != null && sets.hasItemByName(PROPERTY_ALLOW_HTML_EXECUTION))
                {
                    WebProperty webProperty = sets.getItemByName(PROPERTY_ALLOW_HTML_EXECUTION);
                    if (webProperty != null)
                    {
                        propValue = webProperty.getValue();
                    }
                }
            }
            catch (WebObjectsException e) {
            }
            catch (IllegalArgumentException e) {
            }
            catch (WebBeanException e) {}
        }
        // Only the exact string "1" allows execution.
        return "1".equals(propValue);
    }

    @Deprecated
    public ReportBean getReportBean()
    {
    	return rb;
    }

    @Deprecated
    public String getHeaderContent( WebHeader header )
    {
        // Turns the cell text into markup according to the header's semantics; without a header,
        // or when header wrapping is off, the text is returned unchanged.
        String st = "";
        String content = getText();
        if (header != null && _isWrapHeaderText)
        {
            switch( header.getSemantics())
            {
                // Semantics 5 and 6 become an anchor around the text, and 6 gets a "mailto:"
                // prefix.
                case 5:
                case 6:
                    StringBuffer sb2 = new StringBuffer();
                    sb2.append("<A HREF=\"");
                    if (header.getSemantics() == 6)
                    {
                        sb2.append("mailto:");
                    }

                    // Whitespace is removed from the decoded text before the scheme check, so
                    // "java script:" is also caught.
                    String temp = HTMLHelper.decode(content).replaceAll("\\s", "");
                    //handle javascript into href on html
                    boolean allowHTML = true;

                    // Only semantics 5 links that start with javascript: need permission: the
                    // allowRSDHyperlinkJavaScript preference first, then, if the server can
                    // restrict content, no encoding feature plus owner or property permission.
                    if (header.getSemantics() == 5 && temp.toLowerCase().startsWith("javascript:"))
                    {
                        allowHTML = HTMLHelper.isDefaultPreferenceValue("allowRSDHyperlinkJavaScript", "1");

                        if (isFeatureAvailable("server-can-restrict-html-content"))
                        {
                            allowHTML = allowHTML && (!isFeatureAvailable("encode-html-content") &&
                                                      (checkOwnerAndPrivilgeForHTMLExecution(getViewBean().getParent()) ||
                                                       isHTMLExecutionAllowed(getViewBean().getParent())));
                        }
                        // A refused link gets "#" as its target; otherwise the text becomes the
                        // href with double quotes replaced by &quot;.
                        if(! allowHTML)
                        {
                            sb2.append("#");
                        }
                        else
                        {
                            sb2.append(StringUtils.replaceString(content, "\"", "&quot;"));
                        }

                    }
                    else
                    {
                        sb2.append(StringUtils.replaceString(content, "\"", "&quot;"));
                    }

                    sb2.append("\">");

                    // When the server restricts content and the link was refused, a warning image
                    // with descriptor 19767 replaces the link text; "##" in that descriptor
                    // becomes a line break entity.
                    if(!allowHTML && isFeatureAvailable("server-can-restrict-html-content"))
                    {
                        sb2.append("<IMG SRC=\"../style/mstr/images/msgWarning.gif\" TITLE=\"" + getDescriptor(19767).replace("##", "&#10;") +
                                   "\"  WIDTH=\"12\" HEIGHT=\"12\"  ALT=\"\" BORDER=\"0\" />");
                    }
                    else
                    {
                        sb2.append(content);
                    }

                    sb2.append("</A>");
                    st=sb2.toString();
                    break;

                // Semantics 7 emits decoded HTML only when allowed; otherwise the same warning
                // image is written.
                case 7:
                    if (isFeatureAvailable("server-can-restrict-html-content") &&
                    		(isFeatureAvailable("encode-html-content") ||
                            (!checkOwnerAndPrivilgeForHTMLExecution(getViewBean().getParent()) &&
                            !isHTMLExecutionAllowed(getViewBean().getParent()))))
                    {
                        st = "<IMG SRC=\"../style/mstr/images/msgWarning.gif\" TITLE=\"" + getDescriptor(19767).replace("##", "&#10;") +
                        "\"  WIDTH=\"12\" HEIGHT=\"12\"  ALT=\"\" BORDER=\"0\" />";
                    }
                    else
                    {
                        String decodedContent = HTMLHelper.decode(content);

                        st = decodedContent;
                    }
                    break;
                // Semantics 4 uses the text as the image source, with double quotes replaced by
                // &quot;.
                case 4:
                    StringBuffer sb4 = new StringBuffer();
                    sb4.append("<IMG SRC=\"");
                    sb4.append(StringUtils.replaceString(content, "\"", "&quot;"));
                    sb4.append("\" ALT=\"\" BORDER=0 />");
                    st=sb4.toString();
                    break;
                case 10:
                    // Semantics 10 needs numeric text; Integer.parseInt throws
                    // NumberFormatException otherwise.
                    st = generateThresholdSymbol(Integer.parseInt(content));
                    break;

                default:
                    String cellColor = getCellColor();
                    // Default text has newlines turned into "<br />" and, when a cell color is
                    // set, is wrapped in a span colored with the decimal color converted to RGB.
                    String text = StringUtils.replaceString(content, "\n", "<br />");
                    if (StringUtils.isNotEmpty(cellColor))
                    {
                        cellColor = "<SPAN STYLE=\"COLOR: #"+HTMLHelper.convertColorDecimalToRGB(cellColor)+"\" >" + text + "</SPAN>";
                        st = cellColor;
                    }
                    else
                    {
                        st = text;
                    }
                    break;
            }
        }
        else
        {
            st = content;
        }
        return st;
    }

    @Deprecated
    protected String getHeaderDrillParametersForDHTML(WebDrillPath drillPath,
            WebHeader header) {
        String retVal = "";

        // Empty unless the metric check accepts the path; the title comes from the header.
        if (isMetricDrillable(header, drillPath)) {
            retVal = getDrillParametersForDHTML(drillPath,header.getTitle());
        }

        return retVal;
    }

    @Deprecated
    protected String getRowValueDrillParametersForDHTML(
            WebDrillPath drillPath)
    {
        return getDrillParametersForDHTML(drillPath,null);
    }

    @Deprecated
    protected String getTitleDrillParametersForDHTML(WebDrillPath drillPath, WebTitle title)
    {
        return getDrillParametersForDHTML(drillPath,title);
    }

    @Deprecated
    protected WebDrillPath getHeaderDrillPathWithHighImportance(WebHeader header)
    {
        WebDrillPath dp = null;

        // Only header cells have a high-importance path here; other cells get null.
        if( this instanceof AbstractReportGridCellHeader )
        {
            dp = ((AbstractReportGridCellHeader)this).getDrillPathWithHighImportance();
        }

        return dp;
    }

    @Deprecated
    protected WebDrillPath getRowValueDrillPathWithHighImportance(
            WebRowValue WebRowValue) {
        return getDrillPathWithHighImportance();

    }

    @Deprecated
    protected boolean generateDrillCheckBox(MarkupOutput out, WebHeader header)
    {
        // Renders the subclass's check box tag when there is one and reports whether anything was
        // written.
        Tag c = generateDrillCheckBoxTag();
        if(c!=null)
        {
            c.render( out );
            return true;
        }
        else
            return false;
    }

    @Deprecated
    protected boolean generateFilterOnSelectionCheckBox(MarkupOutput out, WebHeader header)
    {
        Tag c = generateFilterOnSelectionCheckBoxTag();
        if(c!=null)
        {
            c.render( out );
            return true;
        }
        else
            return false;
    }

    /* Override this to determine whether a cell is link enabled */
    @Deprecated
    protected boolean isHeaderNeedLink( WebHeader header)
    {
        return cellNeedsLink();
    }

    /* Override this to determine whether a cell is link enabled */
    @Deprecated
    protected boolean isTitleNeedLink( WebTitle title)
    {
        return cellNeedsLink();
    }

    /* Override this to determine whether a cell is link enabled */
    @Deprecated
    protected boolean isRowValueNeedLink( WebRowValue wrv)
    {
        return cellNeedsLink();
    }

    @Deprecated
    protected WebMetric getColHeaderWebMetric( WebHeader header)
    {
        WebMetric metric = null;
        return metric;
    }

    /**
     * Method to define the event that must be triggered when the user selects the "Advanced Format..." options
     * associated with the Report
     * @return WebEvent
     */
    public WebEvent getOpenFormatEditorEvent()
    {
        WebEvent advancedFormat = null;

        // Null when the view bean offers no format editor event; otherwise the editor name and a
        // "true" flag are set.
        advancedFormat = getViewBean().getWebEvent(5010);

        if (advancedFormat != null)
        {
            advancedFormat.setArgumentValue(5018, "gridEditor");
            advancedFormat.setArgumentValue( 5017 , "true");
        }

        return advancedFormat;
    }

    /**
     *
     * Method to define the final event that gets triggered upon applying format.
     * @return WebEvent
     */
    public WebEvent getSetFormatEditorTargetEvent()
    {
        WebEvent saveEvent = null;
        // The save event is requested from the root bean, with true passed as its second argument.
        saveEvent = getViewBean().getRoot().getWebEvent(72001, true);

        return saveEvent;

    }

    /**
     * Returns the drill out event for drill paths that leave the document, otherwise the default drill event.
     * @return WebEvent
     */

    protected WebEvent getDefaultDrillEvent(WebDrillPath drillPath)
    {

        // Same choice as getDrillEvent: document drill-out for RW paths that leave the document,
        // the default drill event otherwise.
        if( isRW() && !drillPath.isDrillWithin() )
        {
            return getRWDDrillOutEvent();
        }
        else
        {
            return getDefaultDrillEvent();
        }
    }

    protected WebEvent getDefaultDrillEvent()
    {
        if (getReportGridTransform() == null)
            return null;

        return getReportGridTransform().getDrillEvent();
    }

    protected WebEvent getRWDDrillOutEvent()
    {
        if (getReportGridTransform() == null)
            return null;

        return getReportGridTransform().getRwdDrillOutEvent();
    }

    protected WebEvent getDefaultAdvancedDrillEvent()
    {
        if (getReportGridTransform() == null)
            return null;

        return getReportGridTransform().getAdvancedDrillEvent();
    }                              

    /**
     * Method that must be triggered when the user selects the "Show Drill Editor" option
     * associated with the Report
     * @return WebEvent
     */
    protected WebEvent getDefaultDrillEditorProcessEvent()
    {
        if (getReportGridTransform() == null)
            return null;

        return getReportGridTransform().getDrillEditorProcessEvent();
    }

    /**
     * Method that must be triggered when the user selects the "Advanced Drill" option
     * associated with the Report
     * @return WebEvent
     */
    protected WebEvent getDefaultAdvancedDrillProcessEvent()
    {
        if (getReportGridTransform() == null)
            return null;

        return getReportGridTransform().getAdvancedDrillProcessEvent();
    }

    /**
     * Method that must be triggered when the user selects the "Filter on Selection" option
     * associated with the Report
     * @return WebEvent
     */
    protected WebEvent getDefaultDrillFilterOnSelectionEvent()
    {
        if (getReportGridTransform() == null)
            return null;

        return getReportGridTransform().getDrillFilterOnSelectionEvent();

    }/*getDefaultDrillFilterOnSelectionEvent*/


    /**
     * Method to get event to sort a subtotal
     * @return WebEvent
     */
    protected WebEvent getDefaultSortEvent()
    {
        if (getReportGridTransform() == null)
            return null;

        return getReportGridTransform().getSortEvent();

    }/*getDefaultSortEvent*/

    /**
     * Returns the cell text with the prefix and postfix configured for metric
     * or non metric values
     * @return String text with modifications in case it is possible
     */
    private String getPreProcessText()
    {
        String retVal = "";

        // In accessibility mode, blank text is replaced by descriptor 2797 so screen readers get a
        // word instead of an empty cell.
        if( isAccessibilityMode() && isEmptyContent() )
        {
            retVal = getDescriptor(2797);
        }
        else
            if( _cellType == 5 )
            {
                // Cell type 5 takes the metric prefix and suffix; all other types take the
                // non-metric ones.
                retVal = getText(_text,getSharedProperties().getPreTextForMetricValue(),getSharedProperties().getPostTextForMetricValue());
            }
            else
            {
                retVal = getText(_text,getSharedProperties().getPreTextForNonMetricValue(),getSharedProperties().getPostTextForNonMetricValue());
            }

        return retVal;

    }/*getPreProcessText*/

    /**
     * Adds the given prefix and postfix, separated by a space, to the text
     * @return String text with modifications in case it is possible
     */
    private String getText(String info ,String preTextAdd,String postTextAdd)
    {
        String retVal = "";
        // Prefix and suffix are joined with single spaces: text "12", prefix "$" and suffix "USD"
        // give "$ 12 USD"; empty or null parts are skipped.
        if(StringUtils.isNotEmpty(preTextAdd))
        {
            info = preTextAdd + " "+info;
        }

        retVal = info;

        if(StringUtils.isNotEmpty(postTextAdd))
        {
            retVal = retVal + " "+postTextAdd;
        }

        return retVal;

    }/*getText*/

    private SharedCellProperties getSharedProperties()
    {
        // Taken from the transform when a context exists; otherwise empty properties with no
        // transform are created, so callers get an object rather than null.
        if (_sharedCellProperties == null)
        {
            if (getContext() != null)
            {
				configureSharedCellPropertiesFromTransform();
            }
            else
            {
                _sharedCellProperties = new SharedCellProperties(null);
            }
        }

        return _sharedCellProperties;
    }

    private void configureSharedCellPropertiesFromTransform() {
        // The context must be a ReportGridDisplayCell.Context that returns a transform; the field
        // reference is shared, not copied.
        _sharedCellProperties = ((ReportGridDisplayCell.Context) getContext()).getReportGridTransform()._sharedCellProperties;
    }


    /**
     * returns a '1E' delimited list of the control's target keys.
     */
    protected String getTargetKeys(RWControl ctrl, boolean [] directSelections )
    {
        int  len = ctrl.getTargetCount();

        if( len == 0 )
        {
            return "";
        }

        StringBuffer ret = new StringBuffer();

        String dk;
        for( int i = 0; i < len; i++ )
        {

            dk = ctrl.getTarget(i).getKey();

            // The separator goes before every key except the first, so there is none at either
            // end.
            if( i != 0 )
            {
                ret.append( "\u001e" );
            }

            ret.append( dk );
        }

        return ret.toString();
    }

    String getDrillWithin(WebDrillPath drillPath, boolean isShiftKeyPressed)
    {
        // Mode "1" follows the path's drill-within flag, "3" always gives "0", and "2" follows the
        // flag unless shift is pressed; any other mode gives "0".
        String drillWithin = "0";// defaults to zero

        if("1".equals(getFPStringValue("drillWithinBehavior")))
        {
            drillWithin = drillPath.isDrillWithin() == true ? "1" : "0";
        }
        else
            if("3".equals(getFPStringValue("drillWithinBehavior")))
            {
                drillWithin = "0";
            }
        else
                if("2".equals(getFPStringValue("drillWithinBehavior")))
                {
                    // In mode "2" a drill-within path gives "1" without shift and "0" with shift.
                    if (drillPath.isDrillWithin())
                    {
                        if (isShiftKeyPressed)
                        {
                            drillWithin = "0";
                        }
                        else
                        {
                            drillWithin = "1";
                        }
                    }
                    else
                    {
                        drillWithin = "0";
                    }
                }

        return drillWithin;
    }

    private boolean requiresEmptyCell()
    {
    	// Only accessibility mode with a span other than 1 uses filler cells instead of a colspan
    	// attribute.
    	return isAccessibilityMode() && getColSpan() != 1;
    }

    boolean checkSelectorType( RWControl ctrl )
    {

        return (ctrl.getType() != 1)
                || (ctrl.getType() != 2);
    }

    /**
     * Method call for the framework to generate the desired Threshold Symbol.  The subclass must specify the image names that
     * conform with EnumQuickSymbol.
     * @throws WebAppRuntimeException
     *
     */
    protected String generateThresholdSymbol( int qsType )
    {
        // The IE flag passed to EnumQuickSymbol is true when the IE feature is on or the browser
        // type and version code is 432.
        return EnumQuickSymbol.getHTML( qsType,
                                        this.getReportGridTransform().isFeatureAvailable( "IE" ) ||
                                        this.getReportGridTransform().getAppContext().getBrowserSettings()
                                        .getBrowserTypeAndVersion() == 432 );
    }

    boolean canHaveDerivedElements( WebObjectInfo obj )
    {
        boolean retVal = false;
        // Only objects of type 12 qualify; every other object returns false.
        if (obj != null
                && obj.getType() == 12)
        {
            // In reports, view reports always qualify; other reports qualify only when the report
            // filter has no condition on the object.
            if (getViewBean().getParent() instanceof ReportBean)
            {
                retVal = isViewReport() || !hasViewFiterOn(obj);
            }
            else
            {
                // Outside reports, the object must be in the view's working set; a missing set or
                // a lookup error gives false.
                WebWorkingSet workingSet = getWebWorkingSet();
                if (workingSet != null)
                {
                    try
                    {
                        retVal = workingSet.getWorkingSetObjects().contains(
                                obj);
                    }
                    catch (WebObjectsException webex)
                    {

                    }
                }
            }
        }
        return retVal;
    }

    WebWorkingSet getWebWorkingSet()
    {
        WebWorkingSet workingSet = null;
        try
        {
            // Lookup errors give null instead of an exception.
            workingSet = getViewBean().getViewInstance().getWorkingSet();
        }
        catch (WebObjectsException webex)
        {

        }
        catch (WebBeanException webex)
        {

        }
        return workingSet;
    }

    /**
     * Indicates whether it is possible to filter on selection of target cell
     */
    public boolean canFilterOnSelection()
    {
        return false;
    }

    protected WebEvent getSelectorEvent()
    {
        WebEvent event = null;
        ReportGridTransformImpl gridTransform = getReportGridTransform();

        // Built only for RW grids with a view bean; the document's event gets the control's
        // targets, key and key context, and "0" for two other arguments.
        if( gridTransform != null && gridTransform.isRWBean() && gridTransform.getViewBean() != null )
        {
            event = ((RWBean)getReportGridTransform().getViewBean().getParent()).getWebEvent( 2048084 );
            if( event != null )
            {
                try
                {
                    // Relies on getControl, which subclasses override; a WebObjectsException
                    // leaves the event without these arguments.
                    RWControl ctrl = this.getControl();
                    event.setArgumentValue(2048116, getTargetKeys(ctrl,new boolean []{ true }) );

                    event.setArgumentValue(2048130, ctrl.getKey() );

                    event.setArgumentValue(2048137, ctrl.getKeyContext() );

                    event.setArgumentValue(2048138, "0" );

                    event.setArgumentValue( 2048018, "0" );

                }
                catch( WebObjectsException e )
                {
                   // no selector
                }
            }
        }
        return event;
    }

    private void hiliteSelectedElement( Map<String, String> attributes )
    {
        // Adds the highlight class and half opacity only when the server should mark the selected
        // element.
        if ( this.shouldHiliteOnServer() )
        {
            String val = attributes.get( "class" );

            String className;
            // The class is appended after any existing class so the cell keeps its normal styles.
            if( StringUtils.isEmpty( val ) )
            {
                className = "gridSelectorHilite";
            }
            else
            {
                className = val + " gridSelectorHilite";
            }

            attributes.put( "class", className );

            String filter;
            // Browsers with the IE feature get the Alpha filter; others get the standard opacity
            // property.
            if ( isFeatureAvailable("IE") )
            {
                filter = "FILTER:progid:DXImageTransform.Microsoft.Alpha(opacity=50);";
            }
            else
            {
                filter = "opacity: 0.5;";
            }

            // Goes through addToStyle, and generateOutput copies the extra style into the style
            // attribute after getCellAttributes returns.
            this.addToStyle( filter );
        }
    }

    protected boolean shouldHiliteOnServer()
    {
        boolean shouldHilite = false;
        try
        {
            // Server highlighting is skipped in DHTML and HTML export, and needs a control for
            // which isCurrentSelectorElement is true; a lookup error gives false.
            RWControl ctrl = this.getControl();
            // server-side highlighting is disabled in dhtml.
            shouldHilite = !this.isDhtml() &&
                    !this.isHTMLExport() &&
                    ctrl != null && this.isCurrentSelectorElement( ctrl );
        }
        catch( WebObjectsException e )
        {
        }

        return shouldHilite;

    }

    boolean isHTMLExport()
    {
        boolean htmlExport = false;
        if( getReportGridTransform() != null )
        {
            this.getReportGridTransform();
            // The transform's HTML export value is read with the usual true-value rules; with no
            // transform the answer is false.
            htmlExport = AbstractAppTransform.isTrue( getReportGridTransform().isHTMLExport );
        }

        return htmlExport;
    }

    boolean isViewReport()
    {
        // Only report parents are checked; documents are never treated as view reports.
        if ( getViewBean().getParent() instanceof ReportBean )
        {
            return ((ReportBean)getViewBean().getParent()).isFeatureAvailable("is-view-report");
        }
        return false;

    }

    /**
     * @param obj
     */
    private boolean hasViewFiterOn( WebObjectInfo obj )
    {
        if ( getViewBean().getParent() instanceof ReportBean )
        {
            try
            {
                ReportBean report = (ReportBean)getViewBean().getParent();
                // Any object or bean error counts as having no filter on the object.
                return report.getReportInstance().getFilter().getExpression().getExpressionHelper().hasFilterOn( obj );
            }
            catch ( WebObjectsException e )
            {
                return false;
            }
            catch ( WebBeanException e )
            {
                return false;
            }

        }
        return false;

    }

    protected boolean canDefineDerivedElements()
    {
        // The context's transform must be an AbstractAppTransform; either derived elements feature
        // is enough.
        AbstractAppTransform transform = (AbstractAppTransform)getContext().getTransform();
        return transform.isFeatureAvailable("define_derived_elements")
                || transform.isFeatureAvailable("save_derived_elements");

    }

    /**
     * Wraps a transform context for this cell, typing its transform as the grid transform; as an
     * inner class it also gives access to the owning cell.
     */
    public class Context implements ReportGridDisplayCell.Context
    {
        private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.AbstractReportGridDisplayCell$Context";
        TransformContext _transformContext;
        ReportGridTransformImpl _transform;

        public Context( TransformContext context )
        {
            _transformContext = context;

            // For a transform outside the grid hierarchy only an error is logged, and _transform
            // stays null, so the getters that reach through it then fail.
            if( _transformContext.getTransform() instanceof ReportGridTransformImpl )
            {
                _transform = (ReportGridTransformImpl)_transformContext.getTransform();
            }
            else
            {
                Log.logger.logp( Level.SEVERE, CLASS_NAME, "<init>",
                        "The transform received as part of the context ("+_transformContext.getTransform().getClass().getName()+") is not supported. Only transforms from the ReportGridTransformImpl hiearchy are supported." );
            }
        }

        public Transform getTransform()
        {
            return _transform;
        }

        public ReportGridTransformImpl getReportGridTransform()
        {
            return _transform;
        }

        public ReportGridDisplayCell getDisplayCell()
        {
            // Returns the enclosing cell that created this context.
            return AbstractReportGridDisplayCell.this;
        }

        public WebComponent getWebComponent()
        {
            // The web component comes from the grid transform's bean field, not from the wrapped
            // context.
            return _transform._bean;
        }

        public AppContext getAppContext()
        {
            return _transform.getAppContext();
        }

        public ContextMenuManager getContextMenuManager()
        {
            return _transform.getContextMenuManager();
        }
    }

    /**
     * Template for pivot button data: initialize first fills the request details, then the button
     * details only for a valid request; subclasses supply both steps.
     */
    protected static abstract class PivotButtonInfo
    {
        private String javaScriptId = "";
        private String desc = "";
        private String imgName = "";

        private boolean isReqValid = false;
        private int newPos;
        private int _newAxis;
        private boolean _isForAttForm = false;
        private int _newAttFormPos;

        /**
         * This call runs before any subclass field is assigned, so subclasses that need their
         * fields call initialize again in their own constructors.
         */
        public PivotButtonInfo()
        {
            initialize();
        }

        protected void setJavaScriptId(String id)
        {
            javaScriptId = id;
        }

        public String getJavaScriptId()
        {
            return javaScriptId;
        }

        protected void setNewPosition(int pos)
        {
            newPos = pos;
        }

        public int getNewPosition()
        {
            return newPos;
        }

        protected void setTooltip(String txt)
        {
            desc = txt;
        }

        public String getTooltip()
        {
            return desc;
        }

        protected void setImageName(String imgName)
        {
            this.imgName = imgName;
        }

        public String getImageName()
        {
            return imgName;
        }

        protected void setIsRequestValid(boolean isValid)
        {
            isReqValid = isValid;
        }

        public boolean isRequestValid()
        {
            return isReqValid;
        }

        protected void initialize()
        {
            // The request step decides validity, which gates the button step below.
            initializeRequestDetails();

            if (isRequestValid())
            {
                initializeButtonDetails();
            }
        }

        abstract protected void initializeRequestDetails();

        abstract protected void initializeButtonDetails();

        protected void setNewAxis(int axis)
        {
            _newAxis = axis;
        }

        /**
         * returns the axis the object is moved to
         */
        public int getNewAxis()
        {
            return _newAxis;
        }

        public boolean isForAttributeForm()
        {
            return _isForAttForm;
        }

        protected void setIsForAttributeForm(boolean isAttForm)
        {
            _isForAttForm = isAttForm;
        }

        protected void setNewAttributeFormPosition(int pos)
        {
            _newAttFormPos = pos;
        }

        public int getNewAttributeFormPosition()
        {
            return _newAttFormPos;
        }
    }// PivotButtonInfo

    /*
    * Handles requests that switch an object between the rows and columns axes.
    */
    abstract static class SwitchAxisPivotButtonInfo extends PivotButtonInfo
    {
        /**
         * Set only after the superclass constructor's initialize call, which therefore sees null
         * and does nothing; the constructor below repeats the call.
         */
        protected AbstractReportGridDisplayCell parentGridCellClass = null;

        public SwitchAxisPivotButtonInfo(AbstractReportGridDisplayCell parentGridCellClass)
        {
            this.parentGridCellClass = parentGridCellClass;
            initialize();
        }

        /**
         * The axis the object starts on; 2 moves it to 1 and any other value moves it to 2.
         */
        abstract int getFromAxis();

        /**
         * A valid request targets position 1 on the other axis; starting on axis 2 gives new axis
         * 1, and starting on axis 1 gives 2.
         */
        protected void initializeRequestDetails()
        {
            if (isRequestValid())
            {
                setNewAxis((getFromAxis() == 2) ? 1 : 2);
                setNewPosition(1);
                setIsForAttributeForm(false);
                setIsRequestValid(true);
            }
        }

        public boolean isRequestValid()
        {
            return parentGridCellClass != null;
        }

        /**
         * Every switch button uses script ID "c"; the tooltip and image name depend on the
         * starting axis, with descriptor 137 and imgShiftLeftDown for axis 2 and descriptor 141
         * and imgShiftRightUp otherwise.
         */
        protected void initializeButtonDetails()
        {
            setJavaScriptId("c");

            if (getFromAxis() == 2)
            {
                setTooltip(parentGridCellClass.getDescriptor(137));
                setImageName(parentGridCellClass._imgBasePath + parentGridCellClass.getImgName("imgShiftLeftDown"));
            }
            else
            {
                setTooltip(parentGridCellClass.getDescriptor(141));
                setImageName(parentGridCellClass._imgBasePath + parentGridCellClass.getImgName("imgShiftRightUp"));
            }
        }
    }/*end SwitchAxisPivotButtonInfo*/




}
