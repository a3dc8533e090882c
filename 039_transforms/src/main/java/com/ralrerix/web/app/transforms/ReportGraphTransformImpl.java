/*
 * Renders a report's or document's graph as HTML: a bone container holding the graph image, an
 * optional clickable image map, optional drop zones for rows, columns and metrics, optional
 * scrollers, and error messages when no graph can be drawn. renderGraph is the main entry. It
 * reads the series orientation into _isSeriesByColumns, builds the container, and then either lays
 * out the drop zones or calls generateGraphImageAndBone. That method picks the image element,
 * whose source getGraphSrc and getGraphData supply as a base64 data URI, and adds the graph bone
 * and the image map. The static mapIdx is increased before the image attributes and map are built,
 * so the image's usemap and the map id share one index. renderImageMap stores each area in
 * _currentGraphArea so getContext can read it while menu attributes are built.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.Base64Harder;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.GraphFormatHelper;
import com.ralrerix.web.app.beans.RWFrameBean;
import com.ralrerix.web.app.gui.ContextMenu;
import com.ralrerix.web.app.gui.GuiElementFactory;
import com.ralrerix.web.app.gui.Scroller;
import com.ralrerix.web.app.utils.ClientSideHelper;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.HelpHelper;
import com.ralrerix.web.app.utils.JsonGenerator;
import com.ralrerix.web.beans.GraphBean;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.ReportPageInfo;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.objects.WebAxis;
import com.ralrerix.web.objects.WebDrillPath;
import com.ralrerix.web.objects.WebGraph;
import com.ralrerix.web.objects.WebGraphArea;
import com.ralrerix.web.objects.WebGraphProperties;
import com.ralrerix.web.objects.WebGridData;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebReportData;
import com.ralrerix.web.objects.WebTemplate;
import com.ralrerix.web.objects.WebTemplateMetric;
import com.ralrerix.web.objects.WebTemplateMetrics;
import com.ralrerix.web.objects.WebTemplateUnit;
import com.ralrerix.web.objects.rw.RWControl;
import com.ralrerix.web.platform.ParameterBuilder;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.web.tags.CellTag;
import com.ralrerix.web.tags.ImageTag;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.RowTag;
import com.ralrerix.web.tags.TableTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;

/**
 * ReportBean transform for rendering Graph representation of Report Bean. Each
 * transform renders content into a particular (named) portion of the HTML page.
 * This transform implements only the center function.
 */

public class ReportGraphTransformImpl extends AbstractReportDataTransform {
	
	// Class Variables
	private static final String CLASS_NAME = ReportGraphTransformImpl.class.getName();

	/**
	 * Formal parameters are created and registered in the constructor; at render time their values
	 * are read through getStringValue or isTrue, so every field below holds a parameter object and
	 * not a value.
	 */
	protected FormalParameter isGraphSrcAddSessionInfo;

    protected FormalParameter isGraphSrcFullPath;
    
    protected FormalParameter isDisableGraphDrilling;

    // this formal parameter determines whether to use the user size
    // or the size defined in the report.
    protected FormalParameter graphSize;
    /**
     * Read by getAttributesGraph: when true, the image gets width and height attributes taken from
     * getGraphWidth and getGraphHeight, even if they are null under autosize.
     */
    protected FormalParameter showWidthHeightAttributes;
    /**
     * graphWidth and graphHeight are read only when graphSize's string value equals "2". Otherwise
     * getGraphWidth and getGraphHeight take the size stored in the graph properties.
     */
    protected FormalParameter graphWidth;
    protected FormalParameter graphHeight;
    
    // This formal parameter determines whether the graph image needs to be scaled to a specified size,
    // used for printing. If this value is <=0, the graph will not be shrunk; otherwise, the graph will be shrunk
    // to this width at or below this width/height.
    protected FormalParameter shrinkGraphToWidth;
    /**
     * getGraphData parses both shrink values with Double.parseDouble and shrinks only when both
     * are above zero. getLoadGraphEvent forwards any non-empty value as an event argument.
     */
    protected FormalParameter shrinkGraphToHeight;

    /**
     * When non-empty, this string is returned as the image source as it stands and no graph bytes
     * are fetched.
     */
    protected FormalParameter imageSrc;
    /**
     * Values "2" to "5" make getGraphData set the image type and choose gif, jpeg, png or bmp. Any
     * other value keeps the graph object's current image type.
     */
    protected FormalParameter graphImageFormat;

    //help fp
    public FormalParameter helpType;
    /**
     * helpType and helpTopic are passed to HelpHelper to build the help link in the drop zone
     * toolbar.
     */
    public FormalParameter helpTopic;
    public static final String FP_HELP_TYPE  = "helpType";
    public static final String FP_HELP_TOPIC = "helpTopic";
    
    /**
     * This FP determines whether to show the graph drop zones or not
     */
    protected FormalParameter renderDropZones;
    
    /**
     * This FP is used to specify that we use the "img" tag
     */
    protected FormalParameter useImageTag;
    
    /**
     * This formal parameter defines how deep the drop "shadow" effect is
     */
    protected FormalParameter dropShadowDepth;
    
    /**
     * Written as the "sty" attribute on the bone container in getAttributesBone.
     */
    private static final String SUBTYPE_RW = "52|1";
    
    /**
     * Holds the area being rendered only during the loop in renderImageMap, and is reset to null
     * afterwards. getContext reads it, so context menu attributes built inside the loop reflect
     * that area; outside the loop the context keeps its default colours.
     */
    private WebGraphArea _currentGraphArea;
    /**
     * Created lazily in getGraphClientSideHelper and kept apart from getClientSideHelper, so the
     * graph bone's JSON properties and script dependencies are gathered separately from the report
     * bone's.
     */
    protected ClientSideHelper _graphClientSideHelper;
    
    // Other Variables
    private boolean _isSeriesByColumns=false;

    
    private static final String GRAPH_FONT_STYLE = "gfs";
    private static final String GRAPH_FONT_FAMILY = "gff";
    private static final String GRAPH_FONT_SIZE = "gfz";
    private static final String GRAPH_FONT_COLOR = "gfc";
    private static final String APPLICABLE_PROPERTY = "ap";
    /**
     * CSS class names for the drop zone tables, titles and zones; "h" and "v" mark horizontal and
     * vertical zones.
     */
    private static final String GDZ_CONTAINER_CLASS = "graphDropZones";
    private static final String GDZ_ZONE_CLASS = "gdzZone";
    private static final String GDZ_TITLE_CLASS = "gdzTitle";
    private static final String GDZ_HORIZ_CLASS = "h";
    private static final String GDZ_VERT_CLASS = "v";
    private static final String GDZ_IMAGE_CLASS = "gdzImage";
    private static final String GRAPH_IMAGE_CONTAINER_CSS = "graphImgContainer";
    
    /**
     * Fallback size used by getGraphData when getGraphWidth or getGraphHeight returns an empty or
     * null value, for example when autosize is on.
     */
    private static final String DEFAULT_GRAPH_WIDTH = "700";
    private static final String DEFAULT_GRAPH_HEIGHT = "400";
    
    /**
     * -1 means the dropShadowDepth parameter has not been parsed yet. getAreaCoordinates parses it
     * once per instance and stores 0 or more, so later calls skip the parse.
     */
    private int _dropShadowDepth=-1;
    /**
     * Static, so one counter is shared by every instance of this transform. Each call to
     * generateGraphImageAndBone raises it, and getImageMapName appends it to build the map name.
     */
    private static int mapIdx = 0;
    
    /**
     * Cache keys for targetKeyMap that match the axis bit masks: 1 for rows, 2 for columns and 3
     * for both.
     */
    private static final Integer rowsBit = Integer.valueOf(1);
    private static final Integer columnsBit = Integer.valueOf(2);
    private static final Integer rowsAndColumnsBit = Integer.valueOf(3);
    
    /**
     * Created lazily in getTargetKeys. It maps an Integer axis bit mask to a
     * TargetKeysWithPartialDisplay, so target keys for an axis are collected only once per
     * instance.
     */
    private HashMap targetKeyMap;
    
	/**
	 * Each addFormalParameter call gives a name, a type code, a default value and a description,
	 * and most are then marked USABLE through setAnnotation. The order of registration has no
	 * effect on rendering.
	 */
	public ReportGraphTransformImpl() {
		super();
		
        isGraphSrcAddSessionInfo = addFormalParameter(
                "isGraphSrcAddSessionInfo",
                4, Boolean.FALSE,
                "This is the flag used in the transform to specify whether to "+
                "include the session information on the image src of the graph");
        
        setAnnotation(isGraphSrcAddSessionInfo,
                FormalParameterAnnotation.USABLE);
        
        isGraphSrcFullPath = addFormalParameter("isGraphSrcFullPath",
                4, Boolean.FALSE,
                "This is the flag used in the transform to specify whether to "+
                "include the full path on the image src of the graph");
        
        setAnnotation(isGraphSrcFullPath, FormalParameterAnnotation.USABLE);
        
        isDisableGraphDrilling = addFormalParameter("isDisableGraphDrilling",
                4, Boolean.FALSE,
                "This is the flag used in the transform to specify whether to "+
                "disable drilling on the graph");
        
        setAnnotation(isDisableGraphDrilling, FormalParameterAnnotation.USABLE);
        
        // getLoadGraphEvent forwards non-empty shrink values as event arguments, and getGraphData
        // uses them to scale the image in proportion.
        shrinkGraphToWidth = addFormalParameter("shrinkGraphToWidth",
                2, -1,
                "This is the width to which the graph will be shrunken to if "+
                "smaller than the actual graph width. Used for printing");
        setAnnotation(shrinkGraphToWidth, FormalParameterAnnotation.USABLE);
        
        shrinkGraphToHeight = addFormalParameter("shrinkGraphToHeight",
                2, -1,
                "This is the height to which the graph will be shrunken to if "+
                "smaller than the actual graph height. Used for printing");
        setAnnotation(shrinkGraphToHeight, FormalParameterAnnotation.USABLE);

        // With the default "" the size stored in the graph properties is used. Only "2" switches
        // to graphWidth and graphHeight.
        graphSize = addFormalParameter("graphSize",
		        1, "",
				"Graph Size to use. Whether to use a user size or the size defined in the Report.");
        setAnnotation(graphSize, FormalParameterAnnotation.USABLE);

        graphWidth = addFormalParameter("graphWidth",
		        2, Integer.valueOf(700),
				"Graph Width to use if the graphSize parameter is <code>PreferencesGraphTransform.GRAPH_USE_USER_SIZE</code>");
        setAnnotation(graphWidth, FormalParameterAnnotation.USABLE);

        graphHeight = addFormalParameter("graphHeight",
		        2, Integer.valueOf(400),
				"Graph Height to use if the graphSize parameter is <code>PreferencesGraphTransform.GRAPH_USE_USER_SIZE</code>");
        setAnnotation(graphHeight, FormalParameterAnnotation.USABLE);

        // When this is false, width and height are still written in design mode for document beans
        // (see getAttributesGraph).
        showWidthHeightAttributes = addFormalParameter("showWidthHeightAttributes",
				4, Boolean.TRUE,
				"This flag is used to decide if we need to include the WIDTH and HEIGHT on the IMG tag. (used for exporting to Excel).");
        setAnnotation(showWidthHeightAttributes, FormalParameterAnnotation.USABLE);

        imageSrc = addFormalParameter("imageSrc",
                1, "",
                "This is the name which specifies the source of the graph image.");
        setAnnotation(imageSrc, FormalParameterAnnotation.USABLE);

        graphImageFormat = addFormalParameter("graphImageFormat",
                1, "1",
                "Graph Image Format to use");

        // sortSetNamesAndDrillPaths and groupContextMenuDrillPathsByType are inherited fields;
        // this constructor registers them for the graph transform.
        sortSetNamesAndDrillPaths = addFormalParameter("sortSetNamesAndDrillPaths",
                4, Boolean.FALSE,
                "This is the FP which tells whether to show the set names and drill paths alphabetically sorted.");
        setAnnotation(sortSetNamesAndDrillPaths, FormalParameterAnnotation.USABLE);
        
        groupContextMenuDrillPathsByType = addFormalParameter("groupContextMenuDrillPathsByType",
                4, Boolean.FALSE,
                "This is the FP which tells whether to group the drill paths by type in the drill context menu.");
        setAnnotation(groupContextMenuDrillPathsByType, FormalParameterAnnotation.USABLE);
        
        // shouldRenderDropZones reads this as a string. "1" always shows the zones, "3" defers to
        // showEmptyAxis, and any other value, including the default "0", hides them.
        renderDropZones = addFormalParameter("renderDropZones",
                2, Integer.valueOf("0"),
                "This is the FP that detemines how to decide whether to show the graph drop zones.");
        setAnnotation(renderDropZones, FormalParameterAnnotation.USABLE);
        
        useImageTag = addFormalParameter("useImageTag",
                4, Boolean.FALSE,
                "This is the FP that detemines whether to force the use of an \"img\" tag (instead of an \"input\" tag)");
        setAnnotation(useImageTag, FormalParameterAnnotation.USABLE);
        
        // The default "" fails Double.parseDouble in getAreaCoordinates, which then uses a depth
        // of 0, so area coordinates are not shifted.
        dropShadowDepth = addFormalParameter("dropShadowDepth",
                1, "",
                "This formal parameter indicates the depth of drop shadow for this graph,if any");
        setAnnotation(gridGraphUnitKeyContext, FormalParameterAnnotation.USABLE);
        
        // help fp
        helpType = addFormalParameter(FP_HELP_TYPE,
                1, "user",
                "Indicates the type of help.");
        // helpType defaults to "user" and helpTopic to "", and both are handed to
        // HelpHelper.getHelpLink together with the app context.
        setAnnotation(helpType, FormalParameterAnnotation.USABLE);
        helpTopic = addFormalParameter(FP_HELP_TOPIC,
                1, "",
                "Indicates the help topic for the help.");
        setAnnotation(helpTopic, FormalParameterAnnotation.USABLE);

        
    }

    /**
     * Builds one HTML map element with an area for each graph area left after duplicates are
     * removed. Each area carries shape, coordinates, tooltip and series id, plus event handlers
     * that depend on control links and drill paths. The map is rendered only after the loop ends,
     * so an exception part way through logs a warning and outputs nothing.
     */
    public void renderImageMap(MarkupOutput output){
    	try {
	        // A null list means the graph has no areas, and no map element is written at all.
	        SimpleList areaList = GridTransformHelper.RemoveDulicateGraphAreas(getViewBean().getGraphBean().getGraphObject().getGraphAreas());
	        if (areaList == null) {
                return;
            }
	        
            // The id equals getImageMapName, which the image's usemap attribute refers to with a
            // leading "#". Both are read after mapIdx was raised in generateGraphImageAndBone, so
            // they match.
            Tag mapTag = getTagsFactory().newTag("map");
            mapTag.setId(getImageMapName());
            
	        boolean contextMenuEnabled = isContextMenusEnabled();
	        // True only for a document bean with the interactive feature when the whole graph is
	        // linked to a control. In that case an area that is not itself linked gets no drill
	        // onClick.
	        boolean needsRWXAreas = isRWBean() && isFeatureAvailable("rw-interactive-view-mode-eplus") && getViewBean().getGraphBean().getGraphObject().isLinkedToControl() ? true : false;
	        
	        // _currentGraphArea is set before getContextMenu is called, so the menu attributes
	        // built for this area can use getContext's colours for it.
	        for (int i = 0; i < areaList.size(); i++) {
                Tag areaTag = getTagsFactory().newTag("area");
	            
	            _currentGraphArea = (WebGraphArea)areaList.item(i);
	            // getAreaShapeName turns the area's shape code into an HTML shape keyword; unknown
	            // codes give "default".
	            areaTag.setAttribute("shape", getAreaShapeName(_currentGraphArea.getShape()));
	            // getAreaCoordinates may shift each coordinate by the drop shadow depth for one
	            // browser type.
	            areaTag.setAttribute("coords", getAreaCoordinates(_currentGraphArea));
	            
	            String toolTip = _currentGraphArea.getToolTip();
	            // The helper decides whether tooltips are encoded, so both branches write the same
	            // attribute name.
	            if(GridTransformHelper.encodeTooltips()) {
	            	areaTag.setAttribute("tooltip", GridTransformHelper.encode(toolTip));
	            } else {
	            	areaTag.setAttribute("tooltip", toolTip);
	            }
                areaTag.setAttribute("seriesId", String.valueOf(_currentGraphArea.getSeriesID()));

	            if (contextMenuEnabled) {
	            	// Every area gets the "graphOptions" context menu attributes when context
	            	// menus are enabled.
	            	areaTag.setAttributes(getContextMenu("graphOptions").getTagAttributes());
	            }
	            
	            // Graph Area linked to control display or hide
                boolean linkedToControl = (isRWBean() && isFeatureAvailable("rw-interactive-view-mode-eplus") && _currentGraphArea.isLinkedToControl()) ? true : false;
                
                // Set to true if the current area has drill paths
                boolean hasDrillPaths = _currentGraphArea.getDrillMap() != null && _currentGraphArea.getDrillMap().getDrillPathsWithHighImportance() != null && isFeatureAvailable("rw-interactive-view-mode-eplus") ? true : false;
	            
                // Default behavior (we begin with this case and may change it subsequently)
                
                areaTag.setAttribute("onmousemove", "onGraphMouseMove(event);");
                // Replaces the default onmousemove with one that names the graph bone, and adds an
                // onmousedown that forwards to that bone.
                if (isFeatureAvailable("rw-interactive-view-mode-eplus")) {
                    areaTag.setAttribute("onmousemove", "onGraphMouseMove(event, '" + getGraphBoneName() + "');");
                    areaTag.setAttribute("onmousedown", "ralrerix.bone('" + getGraphBoneName() + "').onmousedown(event);");
                }
              
                // Area is Linked to Control           
                
                if (linkedToControl) {
                    
                    // The axes bit mask is passed to the client script unchanged as the first
                    // argument of submitControlAction.
                    int axesBitMap = _currentGraphArea.getAxesBitMap();
                    
                    // A one-element array fits the out-parameter style of getTargetKeys. Here it
                    // stays true, so the third script argument is always "1" on this path.
                    boolean usePartialDisplay[] = new boolean[] {true};
                    // Joins the keys of the linked controls with the character of code 30 between
                    // them and none at the end. Keys "A" and "B" give "A", the separator, then
                    // "B".
                    Set controls = _currentGraphArea.getRWControls();
                    StringBuilder targetKeyBuf = new StringBuilder();
                    Iterator it  = controls.iterator();
                    while(it.hasNext()) {
                        RWControl control = (RWControl)it.next();
                        targetKeyBuf.append(control.getKey());
                        if (it.hasNext()) {
                            targetKeyBuf.append((char)30); 
                        }
                    }
                    
                    // Returning false stops the browser from following the "#" href. The "linked"
                    // attribute marks the area for the client script.
                    areaTag.setAttribute("onClick", "ralrerix.bone('"+getGraphBoneName()+"').submitControlAction("+axesBitMap+",'"+targetKeyBuf.toString()+"','"+(usePartialDisplay[0]==true?"1":"2")+"'); return false");
                    areaTag.setAttribute("href", "#");
                    areaTag.setAttribute("linked", "true");
                    
                } // end: area is linked to control
                
                else {
                    
                    // Drilling is attached only when the graph as a whole is not linked, the area
                    // has high-importance drill paths and useDrillEvent allows it. The first
                    // high-importance path is used.
                    if(!needsRWXAreas && hasDrillPaths && useDrillEvent()){
                         WebDrillPath path = _currentGraphArea.getDrillMap().getDrillPathsWithHighImportance().get(0);
                         areaTag.setAttribute("href", "#");
                         areaTag.setAttribute("onClick", getOnClickJS(path));
                    }
	            	
	            } // end: no area linked to control display        
	            	            
	            mapTag.addChild(areaTag);
	            
	        } // end: for 
	        
	        // Cleared so that getContext, called after the loop, sees no current area and skips
	        // the colour lookups.
	        _currentGraphArea = null;
	        mapTag.render(output);

    	} catch (WebObjectsException e) {
            // Both checked exceptions are logged at WARNING and the method returns without
            // rendering the partial map.
            Log.logger.logp(Level.WARNING, CLASS_NAME, "renderImageMap", "EXCEPTION", e);
        } catch (WebBeanException e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "renderImageMap", "EXCEPTION", e);
        }
    } // end: renderImageMap(MarkupOutput output)
    
    // JS for the click event of the graph image.
    // Could be overridden for customized applications
    protected String getOnClickJS(WebDrillPath path){
        if(isRWBean()){
            return "ralrerix.bone('" + getGraphBoneName() + "').submitGraphDrill('" +
                path.getKey() + "','" + getDisplayMode(path) + "','" + (path.isDrillWithin()?"1":"0") +  "', true)";
        } else {
            return "ralrerix.bone('" + getGraphBoneName() + "').submitGraphDrill('" +
                path.getKey() + "','" + getDisplayMode(path) + "',null, true)";
        }
    }
    
    // For Graph Selectors, the coordinates may need to be shifted given
    // 1) the browser
    // 2) the drop shadow depth.
    // The shift is determined by the "DropShadowDepth" FP for the transform.  
    private String getAreaCoordinates(WebGraphArea graphArea) {
        
        String coordsStr = graphArea.getCoordinates();
        
        if (_dropShadowDepth<0) {
            try { 
                // Rounds the parameter, so "2.6" gives 3. Any failure, including the empty
                // default, gives 0, and because 0 is not below zero the value is not parsed again.
                _dropShadowDepth = (int)Math.round(Double.parseDouble(dropShadowDepth.getValue().toString()));
             } catch (Exception e) {
                    _dropShadowDepth=0;
            }   
        }
        
        if (_dropShadowDepth>0 &&  getAppContext().getBrowserSettings()
                .getBrowserType() == 256) { 
            String[] coords = coordsStr.split(",");
            
            if (coords.length>0) {
                StringBuffer tmpStr = new StringBuffer();
                for (int i=0;i<coords.length;i++ ) {
                    try {
                        tmpStr.append(Integer.parseInt(coords[i])-_dropShadowDepth).append(",");
                    } catch (Exception e) {
                        tmpStr.append(coords[i]).append(",");
                    }
                }

                // strip the trailing ","
                coordsStr = tmpStr.substring(0,tmpStr.length()-1); 
                
            }
        }
        return coordsStr;
    }

    /**
     * For document beans, context menus also need the interactive-view feature. Report beans
     * follow the superclass setting alone.
     */
    public boolean isContextMenusEnabled() {
        boolean contextMenusEnabled = super.isContextMenusEnabled();
	    if (contextMenusEnabled) {
            contextMenusEnabled = !isRWBean() || isFeatureAvailable("rw-interactive-view-mode-eplus");
        }
        return contextMenusEnabled;
    }

    /**
     * Kept for older callers. The reportBean argument is ignored and all error rendering goes
     * through renderGraphError.
     */
    @Deprecated
    public void renderEmptyCase(MarkupOutput output, ReportBean reportBean){
    	renderGraphError(output);
    }

    /**
     * Renders the graph layout. Override this method if you
     * wish to display graph layout information or change in any way
     * the way it is displayed.  */
    @Deprecated
    public void renderLayout(MarkupOutput output, ReportBean reportBean){
    	// The deprecated layout and data entry points pass through renderGraphData and
    	// renderGraph(output, bean) to renderGraph(output). Each hop drops the reportBean argument
    	// in favour of getReportBean.
    	renderGraphData(output, reportBean);
    }    

    /**
     * Renders the graph data. Override this method if you
     * wish to display graph data information or change in any way
     * the way it is displayed.  */
    @Deprecated
    public void renderData(MarkupOutput output, ReportBean reportBean){
    	renderGraphData(output, reportBean);
    }

    @Deprecated
    public void renderCenter(MarkupOutput output,
            ReportBean reportBean) {
        // isGraphAvailable decides between drawing the graph and picking an error message in
        // renderGraphError.
        if (isGraphAvailable()) { // is graph valid
            renderData(output, getReportBean());
        } else {
            renderGraphError(output);
        }
    }

    /**
     * Renders the graph data. Override this method if you
     * wish to display graph data information or change in any way
     * the way it is displayed.  */
    @Deprecated
    public void renderGraphData(MarkupOutput output, ReportBean reportBean){
        renderGraph(output, getReportBean());
        
    }
 
    @Deprecated
    public void renderGraph(MarkupOutput output, ReportBean reportBean){
        renderGraph(output);
    }
   
    
    /**
     * Draws the graph into a bone container div. Series orientation is read first because
     * renderScroller and the drop zones depend on it. Report beans whose drop zones are enabled
     * get the zone tables; all other cases get the image and graph bone directly.
     */
    public void renderGraph(MarkupOutput output) {
    	
    	if (Log.logger.isLoggable(Level.FINE)) {
    	    Log.logger.entering(CLASS_NAME, "renderGraph", new Object[]{output});
    	}
    	
        try {
			// If either exception occurs, _isSeriesByColumns keeps its previous value, which
			// starts as false.
			_isSeriesByColumns = getViewBean().getViewInstance().getGraphObject().getGraphProperties().isSeriesByColumns();
        } catch (WebObjectsException e) {
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "renderGraph", e.getLocalizedMessage());        
        } catch (WebBeanException e) {
        	Log.logger.logp(Level.SEVERE, CLASS_NAME, "renderGraph", e.getLocalizedMessage());        }
			
        Tag divTag = null;
        divTag = getTagsFactory().newDivTag();
        divTag.setAttributes(getAttributesBone());
        
        // Drop zone tables are built only for report beans. Document beans, and reports with zones
        // off, only tell the client through showDropZoneHandle whether zones apply.
        if (!isRWBean() && shouldRenderDropZones()) {
            getClientSideHelper().getBonePropertiesGenerator().setProperty("showGraphDropZones", true);
            renderDropZonesCssLink(output);
            // Relative positioning on the container gives the drop zone markup inside it a
            // positioning context.
            divTag.setStyle("position: relative");
            renderGraphDropZones(divTag.getContent());                
        } else {
            getClientSideHelper().getBonePropertiesGenerator().setProperty("showDropZoneHandle", shouldRenderDropZones());
            generateGraphImageAndBone(divTag);
        }

        divTag.render(output);
        
    	if (Log.logger.isLoggable(Level.FINE)) {
    	    Log.logger.exiting(CLASS_NAME, "renderGraph");
    	}                
    }
    
    /**
     * Writes two tables. The first holds the image cell, the series zone and the metrics zone, and
     * the second holds the categories zone. When series run by columns, the series zone lists the
     * column units (axis 2) and categories list the row units (axis 1); otherwise the axes swap.
     */
    public void renderGraphDropZones(MarkupOutput output) {

        // target table with the dropzones underneath the graph
        TableTag tableTag = getTagsFactory().newTableTag();
        tableTag.setCssClass(GDZ_CONTAINER_CLASS);
        tableTag.setCellSpacing("2");
        // The table id and the zone ids from addDropZone share the bone id prefix, so the client
        // can find each zone from the bone.
        tableTag.setId(getBoneId() + "_gdz");
        
        // first row with the image
        RowTag imageRow = tableTag.addRow();
        CellTag imageCell = imageRow.addCell();
        imageCell.setCssClass(GDZ_IMAGE_CLASS); 
        imageCell.setAttribute("width", "99%");
        imageCell.setAttribute("align", "center");
        imageCell.setAttribute("valign", "middle");
        
        // Spanning two rows lets the series cell in the first row and the metrics cell in the
        // second row both sit to the right of the image.
        imageCell.setRowSpan("2");
    	// in documents, a plain image tag is added
    	if (isRWBean()) {
            ImageTag imageTag = getTagsFactory().newImageTag();
            imageTag.setAttributes(getAttributesGraph(false));
            imageCell.addChild(imageTag);
        } else {
            generateGraphImageAndBone(imageCell);
        }
        
        RowTag sideRow = tableTag.addRow();
        // The series zone is the second cell of the image row, while sideRow later receives the
        // metrics cell.
        CellTag seriesCell = imageRow.addCell();
        seriesCell.setAttribute("width", "1%");
        seriesCell.setCssClass(GDZ_ZONE_CLASS + " Series");
        // isDesignMode returns false in this class unless overridden, so report beans get the help
        // toolbar with a link that opens in a new window.
        if (!isRWBean() && !isDesignMode()) {
            Tag toolbarTag = seriesCell.addChild("div");
            toolbarTag.setCssClass("gdzToolbar");
            // Help tag
            ImageTag imgHelpTag = getTagsFactory().newImageTag();
            imgHelpTag.setSrc(_imgBlank);
            imgHelpTag.setCssClass("mstrIcon-btn mstrIcon-btnHelp");
            imgHelpTag.setAttribute("title", getDescriptor(1143));
            Tag anchor = getTagsFactory().newAnchorTag();
            anchor.setAttribute("href",
                    HelpHelper.getHelpLink(getStringValue(helpType), getAppContext(), getStringValue(helpTopic)));
            anchor.setAttribute("target", "_new");
            anchor.addChild(imgHelpTag);
            toolbarTag.addChild(anchor);
        }

        // Zone id suffixes are "1" for series, "3" for metrics and "2" for categories, appended
        // after "_gdz".
        addDropZoneTitle(getDescriptor(3632), seriesCell);
        Tag axisTag = addDropZone("1", GDZ_VERT_CLASS, seriesCell);
        try {
			// Read again here because this method can run without renderGraph having set the field
			// first.
			_isSeriesByColumns = getViewBean().getViewInstance().getGraphObject().getGraphProperties().isSeriesByColumns();
        } catch (WebObjectsException e) {
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "renderGraphDropZones", e.getLocalizedMessage());        
        } catch (WebBeanException e) {
        	Log.logger.logp(Level.SEVERE, CLASS_NAME, "renderGraphDropZones", e.getLocalizedMessage());        
        }
		if (_isSeriesByColumns) {
			generateAxisDropUnits(axisTag, 2, true);
		} else {
			generateAxisDropUnits(axisTag, 1, true);
		}

        CellTag zonetooltipCell = sideRow .addCell();
        zonetooltipCell.setCssClass(GDZ_ZONE_CLASS + " Metrics");
        // hide the metrics zone when the metrics are on the page-by
        if (isMetricsTemplateUnitOnPageBy()) {
        	zonetooltipCell.setStyle("display: none;"); // hide
        }
        // addDropZoneTitle returns the title tag, so the dropZoneOptions context menu attributes
        // are set on the title itself.
        addDropZoneTitle(getDescriptor(962),
                zonetooltipCell)
               .setAttributes(getContextMenu("dropZoneOptions").getTagAttributes());
        
        axisTag = addDropZone("3", GDZ_VERT_CLASS, zonetooltipCell);
        if (!isMetricsTemplateUnitOnPageBy()) {
            generateMetricDropUnits(axisTag);
        }

        // The first table is rendered before the second is built, and the tableTag and zone
        // variables are then reused for it.
        tableTag.render(output);

        // render Second table for the Category title and zones
        tableTag = getTagsFactory().newTableTag();
        tableTag.setCssClass(GDZ_CONTAINER_CLASS);
        tableTag.setCellSpacing("2");

        RowTag catsRow = tableTag.addRow();
        zonetooltipCell = catsRow.addCell();
        zonetooltipCell.setCssClass(GDZ_ZONE_CLASS + " Categories");
        addDropZoneTitle(getDescriptor(3631),
                zonetooltipCell);
        axisTag = addDropZone("2", GDZ_HORIZ_CLASS, zonetooltipCell);
        
        if (_isSeriesByColumns) {
        	generateAxisDropUnits(axisTag, 1, false);
        } else {
            generateAxisDropUnits(axisTag, 2, false);
        }

        tableTag.render(output);

    }
    
    /**
     * Adds a titled div to the zone cell and returns it, so callers can attach attributes such as
     * a context menu.
     */
    private Tag addDropZoneTitle(String text, Tag content) {
        Tag tag = content.addChild("div");
        tag.setCssClass(GDZ_TITLE_CLASS);
        tag.addTextChild(text);
        return tag;
    }
    
    /**
     * Creates the zone container whose id is the bone id plus "_gdz" plus the suffix. A bone id
     * "rb" with suffix "2" gives "rb_gdz2".
     */
    private Tag addDropZone(String id, String orientation, Tag content) {
        Tag tag = content.addChild("div");
        tag.setAttribute("id", getBoneId() + "_gdz" + id);
        tag.setCssClass(orientation);
        return tag;
    }    

    /**
     * Fills the metrics zone with one draggable span for each template metric. DPT is the 1-based
     * position, so the third metric gets DPT "3" and id "<bone>_-1_3_1". The container's AX is
     * "-1", while each span's AX comes from getMetricAxisName. Exceptions are logged and leave
     * whatever spans were added.
     */
    private void generateMetricDropUnits(Tag parent) {
        try {
            parent.setAttribute("AX", "-1");
            WebTemplateMetrics metrics = getViewBean().getViewInstance().getTemplate().getTemplateMetrics();
            if (metrics.size() > 0) {
                for (int i = 0; i < metrics.size(); i++) {
                    WebTemplateMetric metric = metrics.get(i);
                    Tag span = getTagsFactory().newSpanTag();
                    span.setAttribute("DG", "1");
                    span.addTextChild(metrics.get(i).getAlias(), true);
                    span.setAttribute("oid", metric.getMetric().getID());
                    span.setAttribute("oty", String.valueOf(4));
                    String DPT = String.valueOf(i + 1);
                    span.setAttribute("STY", "MV");
                    span.setAttribute("DPT", DPT);
                    span.setAttribute("FRMPOS", "1");
                    // The empty context menu attributes are set before AX and id, so those later
                    // values are not overwritten.
                    span.setAttributes(ContextMenu.getEmptyTagAttributes());
                    span.setAttribute("AX", String.valueOf(getMetricAxisName()));
                    span.setAttribute("id", getBoneId() + "_" + "-1" + "_" + DPT + "_" + "1");
                    parent.addChild(span);
                }
            }
        } catch (WebObjectsException e) {
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "generateMetricDropUnits", e.getLocalizedMessage());
        } catch (WebBeanException e) {
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "generateMetricDropUnits", e.getLocalizedMessage());
        }
    }
    
    /**
     * Returns false when the template cannot be read, so in that case the metrics zone is shown
     * and filled.
     */
    private boolean isMetricsTemplateUnitOnPageBy() {
    	boolean result = false;
        try {
        	result = getViewBean().getViewInstance().getTemplate().getPages().containsMetrics();
        } catch (WebObjectsException e) {
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "isMetricsTemplateUnitOnPageBy", e.getLocalizedMessage());
        } catch (WebBeanException e) {
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "isMetricsTemplateUnitOnPageBy", e.getLocalizedMessage());
        }
        return result;
    }
    
    /**
     * Axis 1 reads the template rows and any other value reads the columns. An empty axis gets two
     * non-breaking spaces so the zone still has visible content to drop onto.
     */
    private void generateAxisDropUnits(Tag parent, int axis, boolean vertical) {
        try {
            parent.setAttribute("AX", String.valueOf(axis));
            
            WebTemplate template = getViewBean().getViewInstance().getTemplate();
            WebAxis templateAxis = (axis == 1 ? template.getRows() : template.getColumns());
            if (templateAxis.size() > 0) {
                for (int i = 0; i < templateAxis.size(); i++) {
                    parent.addChild(generateDropUnitTag(templateAxis, i, String.valueOf(axis)));
                }
            } else {
                parent.addTextChild("&nbsp;&nbsp;");
            }
        } catch (WebObjectsException e) {
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "generateAxisDropUnits", e.getLocalizedMessage());
        } catch (WebBeanException e) {
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "generateAxisDropUnits", e.getLocalizedMessage());
        }
    }

    @Nonnull
    private Tag generateDropUnitTag(WebAxis axis, int i, String AX) {
        WebTemplateUnit unit = axis.get(i);
        Tag span = getTagsFactory().newSpanTag();
        span.setAttribute("DG", "1");
        String alias = unit.getAlias();
        if (unit.getUnitType() == 3)
            alias = getDescriptor(1158);
        span.addTextChild(alias, true);

        if (unit.getUnitType() == 3) {
            span.setAttribute("MH", "true");
        } else {
            span.setAttribute("oid", ViewBeanTransformHelper.getObjectID(unit));
            span.setAttribute("oty", String.valueOf(ViewBeanTransformHelper
                    .getObjectType(unit)));
        }
        String DPT = String.valueOf(i + 1);

        span.setAttribute("DPT", DPT);
        span.setAttribute("FRMPOS", "1");
        span.setAttribute("AX", AX);
        span.setAttribute("STY", "ATT");
        span.setAttribute("id", getBoneId() + "_" + AX + "_" + DPT + "_" + "1");

        // isDesignMode returns false in this class, so the FRMLIST attribute is added only where a
        // subclass overrides it. The unit's object is cast to WebAttribute only when its type is
        // 1.
        if (isDesignMode() && unit.getUnitType() == 1) {
            // Add form list information for drag and drop
            try {
                String formList = ViewBeanTransformHelper.generateAttributeFormListForContextMenus(
                        getViewBean().getViewInstance().getWorkingSet(), (WebAttribute) unit.getOI(), isRWBean());
                if (formList.length() > 0) {
                    span.setAttribute("FRMLIST", formList);
                }
            } catch (WebObjectsException e) {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "generateDropUnitTag", "Error retrieving attribute forms information for dnd", e);
            } catch (WebBeanException e) {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "generateDropUnitTag", "Error retrieving attribute forms information for dnd", e);
            }
        }
        span.setAttributes(getContextMenu("dropZoneOptions").getTagAttributes());

        return span;
    }
    
    /**
     * Writes a hidden, absolutely placed span with id "<bone>_style" and a non-breaking space as
     * content.
     */
    protected void renderDropZonesCssLink(MarkupOutput output) {
        Tag spanTag = getTagsFactory().newSpanTag();
        spanTag.setAttribute("style", "position:absolute;visibility:hidden;");
        spanTag.setAttribute("id", getBoneId() + "_style");
        spanTag.addTextChild("&nbsp;");
        spanTag.render(output);
    }
    
    /**
     * Picks the image element and appends bone and map markup. A plain img is used when the view
     * is DHTML with graph areas, or when useImageTag forces it. Otherwise an input image is used.
     * Report beans reach only the first inner branch, so the drill event branch further down is
     * reached only by document beans that lack the drill-outside event.
     */
    private void generateGraphImageAndBone(Tag parent) {

        Tag imageTag;
        if (isDhtml() && isGraphAreaDrillingSupported() || isTrue(useImageTag) ) {
            imageTag = getTagsFactory().newImageTag();
        } else {
            imageTag = getTagsFactory().newInputImageTag();
            if(!isRWBean()) {
                if (!isDesignMode() && isDhtml()) {
                    imageTag.setAttribute("onmousedown",
                                        "ralrerix.bone('"+getGraphBoneName()+"').onmousedown()");
                }
            } else if(isRWBean() && useRWDrillOutsideEvent()) {
                WebEvent drillDownEvent = getRWDrillOutsideEvent();
                // only set the width if the graph size is set
                if(getStringValue(graphSize).equalsIgnoreCase("2")) {
                    String strHeight = getStringValue(graphHeight);
                    String strWidth = getStringValue(graphWidth);
                    drillDownEvent.setArgumentValue(3111,strHeight);
                    drillDownEvent.setArgumentValue(3110,strWidth);
                }
                // set the drill threshold
                drillDownEvent.setArgumentValue(
                        3144,
                        ViewBeanTransformHelper.determineDrillRetainThreshold(getViewBean(),
                        getStringValue(drillRetainThresholds)));
                // The input image's id is the event id, and the event's hidden inputs go into the
                // parent's content, so submitting the image carries the event and its arguments.
                imageTag = getTagsFactory().newInputImageTag();
                imageTag.setId(String.valueOf(drillDownEvent.getID()));
                // Without the same-window feature, the click opens the drill result through a
                // new-window script.
                if (!isFeatureAvailable("drill-open-in-same-window")) {
                    imageTag.setAttribute("onClick","openFormInNewWindow(this);");
                }
                ParameterBuilder buffer = newHiddenInputBuilder();
                HTMLHelper.generateHiddenInputsForEvent(parent.getContent(), buffer, 0, drillDownEvent, true);
            } else if(useDrillEvent() ){
                WebEvent webEvent = getDrillEvent();

                // only set the width if the graph size is set
                if(getStringValue(graphSize).equalsIgnoreCase("2")) {
                	String strHeight = getStringValue(graphHeight);
                	String strWidth = getStringValue(graphWidth);
                    webEvent.setArgumentValue(4080,strHeight);
                    webEvent.setArgumentValue(4081,strWidth);
                }

                webEvent.setArgumentValue(
                        4134,
                        ViewBeanTransformHelper.determineDrillRetainThreshold(
                            getViewBean(),
                            getStringValue(drillRetainThresholds)));
                
                imageTag = getTagsFactory().newInputImageTag();
                imageTag.setId(String.valueOf(webEvent.getID()));
                if (!isFeatureAvailable("drill-open-in-same-window")) {
                    imageTag.setAttribute("onClick","openFormInNewWindow(this);");
                }
                ParameterBuilder buffer = newHiddenInputBuilder();
                HTMLHelper.generateHiddenInputsForEvent(parent.getContent(), buffer, 0, webEvent, true);
            } else {
                imageTag = getTagsFactory().newImageTag();
            }
        }

        // increments with each instance so the image map name stays unique
        mapIdx++;
        
        imageTag.setAttributes(getAttributesGraph(true));
        
        // With the scroller on, a table puts image, bone and map in the first cell, the vertical
        // scroller (orientation 1) to the right, and the horizontal scroller (orientation 0) in a
        // row below.
        if (isDhtml() && useViewModeGraphBone()) {
            if (isTrue(showScroller)){
                TableTag tableTag = (TableTag)parent.addChild("table");
                RowTag row = tableTag.addRow();
                CellTag cellTag = row.addCell();
                cellTag.addChild(imageTag);
                renderGraphBone(cellTag.getContent());
                renderImageMap(cellTag.getContent());
                cellTag = row.addCell();
                renderScroller(cellTag.getContent(), 1);
                cellTag = tableTag.addRow().addCell();
                renderScroller(cellTag.getContent(), 0);
            } else { 
                parent.addChild(imageTag);
                renderGraphBone(parent.getContent());
                renderImageMap(parent.getContent());
            }
        } else {
            parent.addChild(imageTag);
        }        
    }

    /**
     * Sets up the scroller window over the graph's rows or columns. Rows are used when series by
     * columns meets orientation 0, or series by rows meets orientation 1; otherwise columns are
     * used. With 50 total rows, 20 on the page starting at 21, the window is 21 to 40. When
     * everything fits, it is 1 to the total.
     */
    public void renderScroller(MarkupOutput output, int orientation) {

        int maxUnits = 100;
        int startUnit = 1;
        int endUnit = maxUnits;        

        Scroller scroller = GuiElementFactory.getInstance().newScroller(getAppContext());
        // The scroller name joins the graph bone name, "_s" and the orientation, so the two
        // scrollers get different names.
        scroller.setName(getGraphBoneName() + "_s" + String.valueOf(orientation));
        scroller.setType(orientation);
        scroller.addProperty("targetBone", getBoneId());
        scroller.addProperty("cmdid", "changeChartWindow");
        Tag containerTag;
        
        ReportPageInfo pageInfo = getReportBean().getReportPageInfo(); 
        containerTag = getTagsFactory().newDivTag();
		try {
	        if (((_isSeriesByColumns) && (orientation == 0)) 
	         || (!_isSeriesByColumns) && (orientation == 1)) {
	        	maxUnits = getReportBean().getReportData().getGraphTotalRows();
	        	endUnit = maxUnits;
	        	if ((pageInfo.getRowsOnPage() < maxUnits)) {
	                startUnit = pageInfo.getStartingRow();
	                endUnit = startUnit + pageInfo.getRowsOnPage() - 1;
	            }
	        } else {
	        	maxUnits = getReportBean().getReportData().getGraphTotalColumns();
	        	endUnit = maxUnits;
	        	if ((pageInfo.getColumnsOnPage() < maxUnits)) {
	                startUnit = pageInfo.getStartingColumn();
	                endUnit = startUnit + pageInfo.getColumnsOnPage() - 1;
	            }
	            
	        }
		} catch (WebBeanException e) {
            // On failure the defaults stay: 100 units with a window of 1 to 100.
            Log.logger.logp(Level.WARNING, CLASS_NAME, "renderScroller", "Cannot retrieve row information from pageinfo.", e);    		
		}
        
        switch (orientation) {
        case 1:  // vertical
            // The vertical scroller is a 13px-wide strip as tall as the graph. Both branches parse
            // the graph size string as the scroller size.
            containerTag.setStyle("width: 13px;height: " + getGraphHeight() + "px;");
            scroller.setSize(Integer.parseInt(getGraphHeight()));
            break;
        case 0:  // horizontal
            containerTag.setStyle("width: " + getGraphWidth() + "px;");
            scroller.setSize(Integer.parseInt(getGraphWidth()));
            break;
        }

        scroller.setMaxUnits(maxUnits);
        scroller.setStartUnit(startUnit);
        scroller.setEndUnit(endUnit);
        containerTag.getContent().append(scroller.renderElement());

        containerTag.render(output);
        
    }    
    
    
    /**
     * True when the graph object has a graph areas list, even an empty one. Read failures are
     * logged and count as false.
     */
    protected boolean isGraphAreaDrillingSupported(){
        try {
            return getViewBean().getGraphBean().getGraphObject().getGraphAreas()!=null;
        } catch (WebObjectsException e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "isGraphAreaDrillingSupported", "EXCEPTION", e);
            return false;
        } catch (WebBeanException e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "isGraphAreaDrillingSupported", "EXCEPTION", e);
            return false;
        }
    }
    
    /**
     * Returns null when the graph object cannot be read, and getGraphLayoutMode and getContext
     * check for that null.
     */
    private WebGraphProperties getGraphProperties() {
        try{
            return getViewBean().getGraphBean().getGraphObject().getGraphProperties();
        } catch (WebObjectsException e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "getGraphProperties", "EXCEPTION", e);
            return null;
        } catch (WebBeanException e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "getGraphProperties", "EXCEPTION", e);
            return null;
        }
    }
    

    /**
     * Writes an empty div carrying the graph bone's id and script class. renderJavascript later
     * registers the bone under the same name.
     */
    public void renderGraphBone(MarkupOutput output) {
        Tag divTag = null;
        divTag = getTagsFactory().newDivTag();
        divTag.setAttributes(getGraphBoneAttributes());
        divTag.render(output);
    }

    /**
     * Renders error differently in case of graph types are not available for
     * current settings and to turn user attention to set other GridProperties
     */
    public void renderGraphError(MarkupOutput output) {

        Tag divTag = getTagsFactory().newDivTag();
        divTag.setAttributes(getAttributesBone());
        
        if (isNoTypesAvailableError()) {
            renderGraphTypesError(divTag.getContent());
        } else if(isInvalidPageByError()) {
            if (!isGridGraphMode()) {
                renderPageByError(divTag.getContent());
            }
        } else if(isNoDataError()) {
        	if (!isGridGraphMode()) {
        		renderNoDataError(divTag.getContent());        		
        	}
        } else if(!isChartAvailable()) {
        	renderNoChartAvailable(divTag.getContent());
        } else {
            renderInsufficientGraphDataError(divTag.getContent());
        }
        
        divTag.render(output);
        
    }

    /**
     * Renders error the graph types are not available for the current settings.
     * 
     * @param output The MarkupOutput where to write the output.
     */
    protected void renderGraphTypesError(MarkupOutput output) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderGraphTypesError", new Object[]{output});
        }
        
        Tag divTag = getTagsFactory().newDivTag();
        if (!isFeatureAvailable("support-new-rwd-error-message-style")) {
            divTag.addTextChild("<BR />");
            divTag.setCssClass("graph-error");
        }
        divTag.addTextChild(getDescriptor(983));
        divTag.addTextChild("<BR /><BR />");
        divTag.render(output);
        
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderGraphTypesError");
        }
    }

    /**
     * Renders an error with page by information.
     * 
     * @param output The MarkupOutput where to write the output.
     */
    protected void renderPageByError(MarkupOutput output) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderPageByError", new Object[]{output});
        }
        
        Tag divTag = getTagsFactory().newDivTag();
        if (!isFeatureAvailable("support-new-rwd-error-message-style")) {
            divTag.addTextChild("<BR />");
            divTag.setCssClass("graph-error");
        }
        divTag.addTextChild(getDescriptor(2252));
        divTag.addTextChild("<BR /><BR />");

        WebEvent webEvent = getViewBean().getWebEvent(4051);
        if (webEvent != null) {
            ParameterBuilder buffer = newHiddenInputBuilder();
            divTag.getContent().append("<BR />");
            divTag.getContent().append(getDescriptor(2253));
            divTag.getContent().append("<BR /><BR />");
            InputTag inputTag = HTMLHelper.newInputSubmit(String.valueOf(webEvent.getID()),
                    getDescriptor(2251),
                    newNamespaceEncoder());
            inputTag.setCssClass(_cssPrefix + "mstrButton");
            inputTag.render(divTag.getContent());
            buffer.addEventInfo(webEvent, 880, 1);
            divTag.getContent().append(buffer.toString());
        }
        divTag.render(output);
        
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderPageByError");
        }        
    }
    
    /**
	 * Renders an error if there is no data displayed
	 * 
	 * @param output
	 *            The MarkupOutput where to write the output.
	 */
    protected void renderNoDataError(MarkupOutput output) {
    	if (Log.logger.isLoggable(Level.FINE)) {
    		Log.logger.entering(CLASS_NAME,
    				"renderNoDataError", new Object[] { output });
    	}

    	Tag divTag = getTagsFactory().newDivTag();
        if (!isFeatureAvailable("support-new-rwd-error-message-style")) {
        	divTag.addTextChild("<BR />");
    		divTag.setCssClass("graph-error");
        }

        String msg = ReportTransformHelper.getNoDataCustomMessage(getAppContext().getAppSessionManager()
                .getActiveSession());
        if ((msg != null) && (msg.length() > 0)) {	
        divTag.addTextChild(msg);
        } else {
            divTag.addTextChild(getDescriptor(2388));
        }
        
    	divTag.addTextChild("<BR /><BR />");		

    	divTag.render(output);

    	if (Log.logger.isLoggable(Level.FINE)) {
    		Log.logger.exiting(CLASS_NAME,
    				"renderNoDataError");
    	}
    }

	/**
	 * Unlike the page-by and no-data messages, this one gets no leading line break, even in the
	 * older style.
	 */
	protected void renderInsufficientGraphDataError(MarkupOutput output) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME,
                    "renderInsufficientGraphDataError", output);
        }

        Tag divTag = getTagsFactory().newDivTag();
        if (!isFeatureAvailable("support-new-rwd-error-message-style")) {
    		divTag.setCssClass("graph-error");
        }
        divTag.addTextChild(getDescriptor(6074));
        divTag.addTextChild("<BR /><BR />");
        divTag.render(output);

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME,
                    "renderInsufficientGraphDataError");
        }
	}
	
    /**
     * Shown by renderGraphError when the graph object reports no chart available but the earlier
     * checks did not match.
     */
    protected void renderNoChartAvailable(MarkupOutput output) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME,
                    "renderNoChartAvailable", output);
        }

        Tag divTag = getTagsFactory().newDivTag();
        if (!isFeatureAvailable("support-new-rwd-error-message-style")) {
    		divTag.setCssClass("graph-error");
        }
        divTag.addTextChild(getDescriptor(6201));
        divTag.addTextChild("<BR /><BR />");
        divTag.render(output);

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME,
                    "renderNoChartAvailable");
        }
        
    }
    
    
    /**
     * Created on first use so the graph bone's properties collect in their own generator.
     */
    protected ClientSideHelper getGraphClientSideHelper() {
        if (_graphClientSideHelper == null) {
            _graphClientSideHelper = new ClientSideHelper(getAppContext());
        }
        return _graphClientSideHelper;
    }    
    
    /**
     * In DHTML only, puts size and drag-and-drop flags on the report bone, adds script
     * dependencies and delegates to the superclass. Then, when the graph is available, it fills a
     * second generator for the graph bone and registers that bone by name. Document beans whose
     * frame shows view media 1 outside design mode skip the graph bone.
     */
    public void renderJavascript(MarkupOutput output) {
        if (isDhtml()) {
            JsonGenerator generator = getClientSideHelper().getBonePropertiesGenerator();
            if (generator != null) {
                // Size properties are set only when both dimensions are known; under autosize
                // getGraphWidth or getGraphHeight return null.
                if (StringUtils.isNotEmpty(getGraphWidth()) && StringUtils.isNotEmpty(getGraphHeight())) {
                    generator.setProperty("graphHeight", getGraphHeight());
                    generator.setProperty("graphWidth", getGraphWidth());
                }
                generator.setProperty("isDndEnabled", isDndEnabledForGraphs());
            }
            
            getClientSideHelper().addScriptDependency(getGridScriptClass() + ".js", getGridScriptClass() + "Script");
            getClientSideHelper().addScriptDependency("mstrReportGraphImpl.js", "mstrReportGraphImplScript");
            
            if (isFeatureAvailable("show-graph-format-editor") || isFeatureAvailable("show-format-toolbar")){
                getClientSideHelper().addScriptDependency("mstrGraphFormatUtil.js", "mstrGraphFormatUtilScript");
            }
            
            if (isDndEnabledForGraphs()) {
                addDynamicScriptClass( "mstrMaskMappedImpl");
            }

            super.renderJavascript(output);

            if( useViewModeGraphBone() ){
            	
                boolean render = true;
                if (isRWBean()) {
                    RWFrameBean frameBean = (RWFrameBean) getFrameBean(_bean.getParent());
                    if (!isDesignMode() && frameBean != null && frameBean.getCurrentViewMedia() == 1) {
                        render = false;
                    }
                }
                    
                if (render) {
                	
                    generator = getGraphClientSideHelper().getBonePropertiesGenerator();
                    Preferences pref = getAppContext().getPreferences();
                    
                    if (generator != null) {
                        if(StringUtils.isNotEmpty(getGraphWidth()) && StringUtils.isNotEmpty(getGraphHeight())){
                            generator.setProperty("openDrillInSameWindow", isFeatureAvailable("drill-open-in-same-window"));
                            generator.setProperty("imageId", getImageId());
                            generator.setProperty("graphHeight", getGraphHeight());
                            generator.setProperty("graphWidth", getGraphWidth());
                            generator.setProperty("mapID",getImageMapName());
                            // The drill retain settings come from user preferences, so the client
                            // drill uses the same thresholds as the server-side drill events.
                            generator.setProperty("keepThreshold",pref.getValue("drillRetainThresholds"));
                            generator.setProperty("retainParent",pref.getValue("drillRetainParent"));
                            generator.setProperty("openDrillInSameWindow", isFeatureAvailable("drill-open-in-same-window"));
                        }
                        // autoArrange comes from getGraphLayoutMode, which is false unless the
                        // graph property is exactly "true".
                        if (isFeatureAvailable("rw-enable-edit-in-view-mode")) {
                            generator.setProperty("autoArrange", getGraphLayoutMode());
                        }
                    }
                    
                    getGraphClientSideHelper().addScriptDependency(getGridScriptClass() + ".js", getGridScriptClass() + "Script");
                    getGraphClientSideHelper().addScriptDependency("mstrReportGraphImpl.js", "mstrReportGraphImplScript");
                    getGraphClientSideHelper().addScriptDependency("mstrReportGraphCMImpl.js", "mstrReportGraphCMImplScript");
                    if (isFeatureAvailable("show-graph-format-editor") ||
                        isFeatureAvailable("show-format-toolbar")){
                        getGraphClientSideHelper().addScriptDependency("mstrGraphFormatUtil.js", "mstrGraphFormatUtilScript");
                        getGraphClientSideHelper().addScriptDependency("graphFormatEditor.js", "true");
                    }

                    // Add the graph bone
                    getGraphClientSideHelper().getBonePropertiesGenerator().setProperty("beanPath", getBeanPath());
                    getGraphClientSideHelper().getBonePropertiesGenerator().setProperty("isDormant", isDormant());
                    getGraphClientSideHelper().getBonePropertiesGenerator().setProperty("cmBoneID", getGraphBoneName());

                    getGraphClientSideHelper().getBonePropertiesGenerator().setProperty("isDndEnabled", isDndEnabledForGraphs());
                    getGraphClientSideHelper().generateRegisterBoneJS(output, getGraphBoneName());
                }
            }
        }
    }

    /**
     * Document beans use the editable-view feature, while report beans have drag and drop exactly
     * when the drop zones are shown.
     */
    protected boolean isDndEnabledForGraphs() {
        boolean isDnDEnabled = false;
        
        if (isRWBean()) {
            isDnDEnabled = isFeatureAvailable("rw-editable-view-mode-eplus");
        } else {
            isDnDEnabled = shouldRenderDropZones();
        }
        
        return isDnDEnabled;
    }
    
    /**
     * Joins the script namespace, the unique report id and "_cmm".
     */
    protected String getContextMenuManagerName() {
        return getJSNameSpace() + getStringValue(uniqueReportId) + "_cmm";
    }    

    /**
     * Returns whether the graph layout mode is automatically arranged or not,
     * as read from the graph properties
     * @return boolean representing graph layout mode is automatically arranged or not
     */
    private boolean getGraphLayoutMode() {
        WebGraphProperties properties = getGraphProperties();
        boolean autoGridLayout = false;
        String autoGridLayoutStr = "";
        if (properties != null) {
        	String autoLayout = GraphFormatHelper.getGraphProperty(properties, 9999, 10053);
            if (autoLayout != null && autoLayout.equals("true"))
            	autoGridLayout = true;
        }
    	return autoGridLayout;
    }
    
    /**
    * Renders the rows incremental fetch, only when the graph is available
    * and the scroller is not shown.
    */
    public void renderRowsIncrementalFetch(MarkupOutput output) {
    	
    	if (isGraphAvailable() ) {
	    	// do not render rows incremental fetch.
	        if (isDhtml() && isTrue(showScroller)){
	            return;
	        } 
	        super.renderRowsIncrementalFetch(output);
    	}
    }    
    
    
    /*
     * This transform never uses design mode
     */
    public boolean isDesignMode(){
        return false;
    }
    
    /**
     * View mode 3 is treated as grid-graph mode. It adds "_graph" to the bone id and suppresses
     * some error messages.
     */
    protected boolean isGridGraphMode() {
        return (getViewBean().getViewMode() == 3) ;
    }

    /**
     * All three must hold: drilling not disabled by parameter, the graph-drill feature on, and a
     * drill event defined on the view bean.
     */
    protected boolean useDrillEvent() {
        return !isTrue(isDisableGraphDrilling) && isFeatureAvailable("graph-drill") && getDrillEvent() != null;
    } 

    /**
     * Same conditions as useDrillEvent, but checks the document drill-outside event.
     */
    protected boolean useRWDrillOutsideEvent() {
        return !isTrue(isDisableGraphDrilling) && isFeatureAvailable("graph-drill") && getRWDrillOutsideEvent() != null;
    }
    
    /**
     * Adds width, height, any non-empty shrink values and the current time in milliseconds to the
     * load event. The timestamp gives each event a distinct argument value. Returns null when the
     * view bean has no such event.
     */
    protected WebEvent getLoadGraphEvent() {
        WebEvent evt = getViewBean().getWebEvent(3056);
        if(evt != null){
            evt.setArgumentValue(3110,getGraphWidth());
            evt.setArgumentValue(3111,getGraphHeight());
            if (StringUtils.isNotEmpty(getStringValue(shrinkGraphToHeight)))
                evt.setArgumentValue(3043, getStringValue(shrinkGraphToHeight));
            if (StringUtils.isNotEmpty(getStringValue(shrinkGraphToWidth)))
                evt.setArgumentValue(3042, getStringValue(shrinkGraphToWidth));

            evt.setArgumentValue(3137, String.valueOf(new Date().getTime()));
        }
        return evt;
    }
    
    protected WebEvent getDrillEvent() {
        return getViewBean().getWebEvent(4096011);
    }       

    protected WebEvent getRWDrillOutsideEvent() {
        return getViewBean().getWebEvent(3126);
    }       
    
    /**
     * Returns the parameter width when graphSize is "2". Otherwise it returns the stored graph
     * width, or null when horizontal autosize is on. Exceptions are logged and also give null.
     */
    protected String getGraphWidth(){
        String strWidth = null;

        try {
            // user defined size
            if (getStringValue(graphSize).equalsIgnoreCase("2"))
            {
                strWidth = getStringValue(graphWidth);
            }
            // Otherwise we should get what the user originally designed
            else
            {
                // if horizontal autosize is set, the width is left unspecified
                if (getGraphBean().getGraphObject().getAutosizeHorizontal())
                {
                    strWidth = null;
                }
                else
                {
                    strWidth = String.valueOf(getGraphBean().getGraphObject().getGraphProperties().getWidth());
                }
            }
        } catch (WebBeanException e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "getGraphWidth", "EXCEPTION", e);
        } catch (WebObjectsException e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "getGraphWidth", "EXCEPTION", e);
        }
        return strWidth;
    }

    /**
     * Same as getGraphWidth, using graphHeight, vertical autosize and the stored height.
     */
    protected String getGraphHeight(){
        String strHeight = null;
        try {
            // user defined size
            if (getStringValue(graphSize).equalsIgnoreCase("2"))
            {
                strHeight = getStringValue(graphHeight);
            }
            // Otherwise we should get what the user originally designed
            else
            {
                // if vertical autosize is set, the height is left unspecified
                if (getGraphBean().getGraphObject().getAutosizeVertical())
                {
                    strHeight = null;
                }
                else
                {
                    strHeight = String.valueOf(getGraphBean().getGraphObject().getGraphProperties().getHeight());
                }
            }
        } catch (WebBeanException e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "getGraphHeight", "EXCEPTION", e);
        } catch (WebObjectsException e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "getGraphHeight", "EXCEPTION", e);
        }   
        return strHeight;
    }



    /**
     * Uses the imageSrc parameter when set. Otherwise, when the grid data has zero rows and zero
     * columns, it returns a static image path built from the major and minor graph type: types 1
     * and 2 give "../images/graphImgs/grtp1_2.gif". In all other cases, including read failures,
     * it returns the data URI from getGraphData.
     */
    protected String getGraphSrc(){

        StringBuffer outSrcBuffer = new StringBuffer();        
                String strQueryParam = null;

        if (StringUtils.isNotEmpty(getStringValue(imageSrc)))
        {
            outSrcBuffer.append(getStringValue(imageSrc));
            strQueryParam = outSrcBuffer.toString();
        }
        else
        {
                    try {
                        if (getViewBean().getViewInstance() != null)
                        {
                            WebGridData gridData = getViewBean().getViewInstance().getGridData();                        
                            if (gridData != null && gridData.getGridTotalRows() == 0 && gridData.getGridTotalColumns() == 0 ) {
                                WebGraphProperties graphProperties = getViewBean().getGraphBean().getGraphObject().getGraphProperties(true);
                                return "../images/graphImgs/grtp" + Integer.toString(graphProperties.getMajorType()) + "_" +
                                    Integer.toString(graphProperties.getMinorType()) + ".gif";
                            }
                        }
                    } catch (WebBeanException e) {
                        Log.logger.logp(Level.WARNING, CLASS_NAME, "getGraphSrc", "Couldn't retrieve ViewBean instance.", e);
                    } catch (WebObjectsException e) {
                        Log.logger.logp(Level.WARNING, CLASS_NAME, "getGraphSrc", "Couldn't retrieve ViewBean WebGridData.", e);
                    }
            strQueryParam = getGraphData();
        }
    
        return strQueryParam;
        
    }    
     
    /**
     * Sets the image type from graphImageFormat, applies the size, shrinks the image while keeping
     * its aspect ratio when needed, and returns the bytes as a base64 data URI. An image type
     * outside the four handled codes leaves the mime type empty. Any exception, such as a size
     * string that does not parse, is logged and gives "".
     */
    public String getGraphData() {
        try {

            WebGraph graph = getGraphBean().getGraphObject();
            String mime_type = "";
            if("2".equalsIgnoreCase(getStringValue(graphImageFormat))) {
                graph.setImageType(1);
                mime_type = "image/gif";
            } else if("3".equalsIgnoreCase(getStringValue(graphImageFormat))) {
                graph.setImageType(3);
                mime_type = "image/jpeg";
            } else if("4".equalsIgnoreCase(getStringValue(graphImageFormat))) {
                graph.setImageType(4);
                mime_type = "image/png";
            } else if("5".equalsIgnoreCase(getStringValue(graphImageFormat))) {
                graph.setImageType(10);
                mime_type = "image/bmp";                
            } else {
                switch (graph.getImageType()) {
                    case 1:
                        mime_type = "image/gif";
                        break;
                    case 4:
                        mime_type = "image/png";
                        break;
                    case 3:
                        mime_type = "image/jpeg";
                        break;
                    case 10:
                    	mime_type = "image/bmp";
                }
            }
                        
            int gridType = 0;
              
            // Set the height and the width of the graph
            String strGraphWidth = getGraphWidth();
            String strGraphHeight = getGraphHeight();
            // Set default graph size
            if (StringUtils.isEmpty(strGraphWidth)) {
            	strGraphWidth = DEFAULT_GRAPH_WIDTH;
            }
            if (StringUtils.isEmpty(strGraphHeight)) {
            	strGraphHeight = DEFAULT_GRAPH_HEIGHT;
            }
            // gridType is always 0 here, so the computed size is always applied before any shrink.
            if (gridType == 0) {
                graph.setWidth(Integer.parseInt(strGraphWidth));
                graph.setHeight(Integer.parseInt(strGraphHeight));
            }
            
            double shrinkToWidth = Double.parseDouble(getStringValue(shrinkGraphToWidth));
            double shrinkToHeight = Double.parseDouble(getStringValue(shrinkGraphToHeight));            
            double actualWidth = Double.parseDouble(strGraphWidth);
            double actualHeight = Double.parseDouble(strGraphHeight);
            
            // Scaling uses the larger ratio so both limits hold. For 700x400 shrunk to 350x350,
            // the ratios are 2.0 and about 1.14, so width wins and the image becomes 350x200. If
            // both ratios are 1 or less, nothing is shrunk.
            if (shrinkToWidth > 0 && shrinkToHeight > 0) {
                double widthRatio = actualWidth / (double)shrinkToWidth;
                double heightRatio = actualHeight / (double)shrinkToHeight;
                if (widthRatio > 1 || heightRatio > 1) {
                    if (widthRatio > heightRatio) { // shrink to fit width
                        graph.setWidth((int)(actualWidth / widthRatio));
                        graph.setHeight((int)(actualHeight / widthRatio));
                    } else { // shrink to fit height
                        graph.setWidth((int)(actualWidth / heightRatio));
                        graph.setHeight((int)(actualHeight / heightRatio));
                    }
                }
            }
                        
            // graph.getData is called only after type and size are set, so the returned bytes
            // match those settings.
            return "data:"+ mime_type + ";base64," + Base64Harder.encodeBytes(graph.getData());
            
        } catch (Exception e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "getGraphData", "Cannot output graph's binary data.", e);
            return "";
        }
    }  
    
    /**
     * A tooltip exists only for output format 4: view mode 2 gets one descriptor and other modes
     * another. In other formats it returns null.
     */
    protected String getGraphTooltip() {
        String tooltip = null;
        if (getViewBean().getOutputFormat() == 4){
            if (getViewBean().getViewMode() == 2) {
                tooltip = getDescriptor(2826);
            } else {
                tooltip = getDescriptor(7595);
            }
        }
        return tooltip;
    }


    /**
     * Outside DHTML the map is empty, so the container div gets no id, script class or size style.
     */
    public Map getAttributesBone() {
        
        HashMap attrs = new HashMap();
        
        if(isDhtml()){
            attrs.put("id", getBoneId());
            attrs.put("name", getBoneId());
            attrs.put("scriptClass", "mstrReportGraphImpl");
            attrs.put("sty", SUBTYPE_RW);
            attrs.put("class", GRAPH_IMAGE_CONTAINER_CSS);
            attrs.put("style", "width:" + getGraphWidth() + "px; height:" + getGraphHeight() + "px");
        }
        
        return attrs;
        
    }
    
    /**
     * Outside DHTML the map is empty and the bone div has no id.
     */
    public Map getGraphBoneAttributes() {

        HashMap attrs = new HashMap();
        
        if(isDhtml()){
            attrs.put("id", getGraphBoneName());
            attrs.put("scriptClass", "mstrReportGraphCMImpl");
        }
        
        return attrs;
        
    }
    
    /**
     * Builds the image attributes. With inBone, it adds usemap when the graph bone is used, and
     * ismap plus the "drillableGraph" class when the drill event applies. The id is written in
     * both paths, and in DHTML usemap is written again without condition. Because && binds tighter
     * than ||, width and height appear when showWidthHeightAttributes is true, or in design mode
     * for a document bean.
     */
    public Map getAttributesGraph( boolean inBone) {

        HashMap attrs = new HashMap();
        
        if( inBone ){
            attrs.put("id", getImageId());
            if(isDhtml() && useViewModeGraphBone()){
                attrs.put("usemap", "#" + getImageMapName());
            }
            if(useDrillEvent())
            {
                attrs.put("ismap", "1");
                attrs.put("class", "drillableGraph");
            }
        }
        
        attrs.put("id", getImageId());
        attrs.put("border", "0");

        // For browser type code 256 with a version below 8 inside an iframe request, the source
        // goes under "dsrc". Integer.valueOf throws if the version string is not numeric.
        if( 256 == getAppContext().getBrowserSettings().getBrowserType()
        	&& Integer.valueOf(getAppContext().getBrowserSettings().getBrowserVersion()) < 8
        	&& isIFrameRequest()){
        	// for older browser versions inside an iframe, the source is stored under "dsrc" instead of "src"
            attrs.put("dsrc", getGraphSrc());
        } else {
            attrs.put("src", getGraphSrc());
        }
        
        attrs.put("alt", getGraphTooltip());
        attrs.put("title", getGraphTooltip());
        attrs.put("ty", "gp");

        if(isDhtml()){
            attrs.put("usemap", "#" + getImageMapName());
        }
        
        boolean includeImageWidth = isTrue(showWidthHeightAttributes) || isDesignMode() && isRWBean();//include width and height, e.g. for export to excel
        if(includeImageWidth ){
            // Set the height and the width of the graph
            attrs.put("width",getGraphWidth());
            attrs.put("height",getGraphHeight());
        }
        
        return attrs;
    }    

    /**
     * Forms the image id from the bone id plus "_img", so grid-graph mode's "_graph" suffix
     * carries into it.
     */
    protected String getImageId(){
        return getBoneId() + "_img";
    }

    protected GraphBean getGraphBean(){
        return getViewBean().getGraphBean();
    }

    /**
     * False when no chart is available, when the graph reports an error text, when no graph types
     * are available, or when the graph object cannot be read.
     */
    public boolean isGraphAvailable() {
        try {
            WebGraph graphObject = getGraphBean().getGraphObject();
            if (!graphObject.isChartAvailable() || StringUtils.isNotEmpty(graphObject.getErrorInGraph())) {             
                return false;
            } else  if (graphObject.getGraphTypesAvailable() == 0) {
                return false;
            } else {
                return true;
            }
        } catch (WebBeanException e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "isGraphAvailable", "Couldn't retrieve graph object from graph bean.", e);
            return false;
        }
    }

    /**
     * Unlike isGraphAvailable, this ignores error text and graph type counts.
     */
    private boolean isChartAvailable() {
        try {
            WebGraph graphObject = getGraphBean().getGraphObject();
            return graphObject.isChartAvailable();
        } catch (WebBeanException e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "isChartAvailable", "Couldn't retrieve graph object from graph bean.", e);
            return false;
        }
    }

    
    /**
     * Zero available graph types is the first cause checked in renderGraphError.
     */
    protected boolean isNoTypesAvailableError() {
        try {
            return getGraphBean().getGraphObject().getGraphTypesAvailable() == 0;
        } catch (WebBeanException e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "isNoTypesAvailableError", "Couldn't retrieve graph bean from view bean.", e);
            return false;
        }
    }
    
    /**
     * True only when there is no data and the report grid has at least one page header. A report
     * with no data and no page-by gives false.
     */
    protected boolean isInvalidPageByError(){
        try {
            ReportBean reportBean = getReportBean();
            if (reportBean != null) {
                if (isNoDataError()) {
                    return reportBean.getReportData().getWebReportGrid().getPageHeaders().size() > 0;
                }
            }
        } catch (WebBeanException e){
            Log.logger.logp(Level.WARNING, CLASS_NAME, "isInvalidPageByError", 
                               "Couln't retrieve data from report bean", e);            
        } catch (WebObjectsException e1) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "isInvalidPageByError", 
                       "It seems we Couldn't retrieve report grid from report data", e1);
        }
        return false;
        
    }

    
	/**
	 * Check if there is no data to render, i.e. there is no data columns and
	 * row headers to render, during renderCenter.
	 */
	protected boolean isNoDataError() {
        boolean noDataError = false;
        ReportBean reportBean = getReportBean();
        try {
            if (reportBean != null) {
            	WebReportData reportData = reportBean.getReportData();
            	int numRows = reportData.getGraphTotalRows();
            	int numColumns = reportData.getGraphTotalColumns();
                noDataError = (numRows == 0 && numColumns == 0);
            } else {
                if (getViewBean() != null) {
                    WebGraph graphObject = getViewBean().getViewInstance().getGraphObject();
                    int numRows = graphObject.getGraphTotalRows();
                    int numColumns = graphObject.getGraphTotalColumns();
                    noDataError = (numRows == 0 && numColumns == 0);
                }
            }
        } catch (WebBeanException e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "isNoDataError",
                    "Couldn't retrieve data from report bean", e);
        } catch (WebObjectsException e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "isNoDataError",
                    "Couldn't retrieve data from report bean", e);
        }
        
        return noDataError;
    }   
  

    public boolean hasCenter() {
        return true;
    }

    public String getDescription() {
        return "This is the Transform that makes a normal graph view of Report Bean.";
    } 
    
    /**
     * Wraps the current area in a GraphAreaContext. When properties and an area exist, it also
     * sets the gradient command and colours. Fill colour uses the series-level property when the
     * series id is above -1, and the object-level one otherwise. The font colour ignores the
     * series for object id 9. Outside the map loop the area is null and the "FFFFFF" defaults
     * remain.
     */
    protected TransformContext getContext() {
        GraphAreaContext ctx =  new GraphAreaContext(_currentGraphArea);
        WebGraphProperties graphProperties = getGraphProperties();
        if (graphProperties != null && _currentGraphArea != null) {
            Object key = null;
            String reportId = getStringValue(uniqueReportId);
            if (isRWBean()) {
                // For document beans only the text between the first and second underscore of the
                // report id is kept, so "a_b_c" gives "b".
                reportId = reportId.substring(reportId.indexOf("_")+1);
                reportId = reportId.substring(0, reportId.indexOf("_"));
            }
            ctx.setGradientCmd(getGraphBoneName() + "|bgColor|" + reportId + "|" + _currentGraphArea.getObjectID() + "|" + _currentGraphArea.getSeriesID() + "|||-1|-1|-1|-1");
            String color = null;
            if (_currentGraphArea.getSeriesID() > -1) {
                color = GraphFormatHelper.getGraphProperty(graphProperties, 9999, 556, _currentGraphArea.getSeriesID());
            } else {
                color = GraphFormatHelper.getGraphProperty(graphProperties, _currentGraphArea.getObjectID(), 564, _currentGraphArea.getSeriesID());
            }
            ctx.setFillColor(color);
            ctx.setLineColor(GraphFormatHelper.getGraphProperty(graphProperties, _currentGraphArea.getObjectID(), 588, _currentGraphArea.getSeriesID()));
            
            if (_currentGraphArea.getObjectID() == 9) {
                color = GraphFormatHelper.getGraphProperty(graphProperties, _currentGraphArea.getObjectID(), 574);
            } else {
                color = GraphFormatHelper.getGraphProperty(graphProperties, _currentGraphArea.getObjectID(), 574, _currentGraphArea.getSeriesID());
            }
            ctx.setFontColor(color);
        }
        return ctx;        
    } 

    /**
     * Changes whenever mapIdx does. Report id "r1" with mapIdx 3 gives "r1_map3".
     */
    protected String getImageMapName(){
        return getStringValue(uniqueReportId) +"_map" + mapIdx;
    }
    
    /**
     * Shared by the graph bone div, its script registration and the area event handlers, so they
     * all refer to the same client object.
     */
    protected String getGraphBoneName(){
        return getStringValue(uniqueReportId) +"_gb";
    }

    /**
     * Package-visible and static so it needs no instance. Codes 6, 7 and 100 map to poly, rect and
     * circle, and any other code maps to "default".
     */
    static String getAreaShapeName(int shape) {
        switch (shape) {
            case 6:
                return "poly";
            case 7:
                return "rect";
            case 100:
                return "circle";
        }
        return "default";
    }
    
    /**
     * An inner non-static class, so getBoneID can reach the owning transform's graph bone name.
     * The colours start as "FFFFFF" until getContext overwrites them.
     */
    public class GraphAreaContext extends Context {

        public GraphAreaContext(WebGraphArea v) {
            _object = v;
        }

        private WebGraphArea _object;
        private String _fontColor = "FFFFFF";
        private String _fillColor = "FFFFFF";
        private String _lineColor = "FFFFFF";
        private String _gradientCmd;

        public void setWebGraphArea(WebGraphArea obj) {
            _object = obj;
        }

        public WebGraphArea getWebGraphArea() {
            return _object;
        }

		public String getBoneID() {
            return ReportGraphTransformImpl.this.getGraphBoneName();
        }

        public void setFontColor(String fontColor) {
            _fontColor = fontColor;
        }

        public String getFontColor() {
            return _fontColor;
        }
        

        public void setFillColor(String fillColor) {
            _fillColor = fillColor;
        }

        public String getFillColor() {
            return _fillColor;
        }

        public void setLineColor(String lineColor) {
            _lineColor = lineColor;
        }

        
        public String getGradientCmd() {
            return _gradientCmd;
        }

        public void setGradientCmd(String gradientCmd) {
            _gradientCmd = gradientCmd;
        }

        public String getLineColor() {
            return _lineColor;
        }
    } 

    
    /**
     * True when the output format is not 4, the showEmptyGridAxesInViewMode preference equals "1"
     * and the check-show-graph-zones feature is on.
     */
    protected boolean showEmptyAxis() {
        return (_bean.getOutputFormat() != 4) &&
                                "1".equals(getPreferenceValue("showEmptyGridAxesInViewMode")) &&
                                isFeatureAvailable("check-show-graph-zones");
    }
    
    /**
     * The parameter is compared as a string, so only exact "1" or "3" turn the zones on, the
     * latter depending on showEmptyAxis.
     */
    protected boolean shouldRenderDropZones() {
        String renderType = getStringValue(renderDropZones);
        if (renderType.equals("3")) {
            return showEmptyAxis();
        } else {
            return renderType.equals("1");
        }
    }

    /**
     * Document beans with quick switch enabled also render grid info, in addition to the
     * superclass rule.
     */
    protected boolean shouldRenderGridInfo() {
        return super.shouldRenderGridInfo() ||
                        (isRWBean() && isQuickSwitchEnabled());
    }   
    
	/**
	 * The graph bone, image map and usemap are added only when the graph can actually be drawn.
	 */
	protected boolean useViewModeGraphBone(){
    	return isGraphAvailable();	
    }

    // Helper Class for passing targetKeys and partial display
    private class TargetKeysWithPartialDisplay{
        private TargetKeysWithPartialDisplay(Set tks, boolean pd){
            targetKeys = tks;
            usePartialDisplay = pd;
            targetKeyString = getTargetsAsString(targetKeys);
        }
        
        private Set targetKeys;
        private boolean usePartialDisplay;
        private String targetKeyString;
        
        private String getTargetsAsString(Set tks){
            StringBuffer strTargetKeys = new StringBuffer();
            Iterator tkis = tks.iterator();
            while (tkis.hasNext()) {
                strTargetKeys.append(tkis.next());
                if (tkis.hasNext()) {
                    strTargetKeys.append((char)30); 
                }
            }
            if(getViewBean().getViewMode()==3 && strTargetKeys.length()>0){
                strTargetKeys.append((char)30); 
                strTargetKeys.append(getViewBean().getName());
            }
            return strTargetKeys.toString();
        }
    }
    
    /**
     * Returns the joined target keys for an axis bit mask and writes its partial-display flag into
     * usePartialDisplay[0]. Entries are cached in targetKeyMap. For mask 3, the row and column
     * entries are built first so the union can read them, and the combined flag is true only if
     * both are.
     */
    private String getTargetKeys(int axisBits, boolean[] usePartialDisplay){
        if(targetKeyMap==null){
            targetKeyMap = new HashMap();
        }
        Integer axisKey = Integer.valueOf(axisBits);
        if(!targetKeyMap.containsKey(axisKey)){
            WebTemplate template = null;
            try{
                template = getViewBean().getViewInstance().getTemplate();
            } catch(WebObjectsException woe){
                
            } catch(WebBeanException we){
                
            }
            
            if(template!=null){
                if((axisBits & 1)==1 && !targetKeyMap.containsKey(rowsBit)){
                    Set rtargets = new HashSet();
                    boolean pd =  appendTargetKeyForAxis(rtargets, template.getAxis(1));
                    targetKeyMap.put(rowsBit, new TargetKeysWithPartialDisplay(rtargets, pd));
                }
                if((axisBits & 2)==2 && !targetKeyMap.containsKey(columnsBit)){
                    Set ctargets;
                    ctargets = new HashSet();
                    boolean pd =  appendTargetKeyForAxis(ctargets, template.getAxis(2));
                    targetKeyMap.put(columnsBit, new TargetKeysWithPartialDisplay(ctargets, pd));
                }
                if((axisBits & 3)==3){
                    Set allTargets = new HashSet();
                    allTargets.addAll(((TargetKeysWithPartialDisplay)targetKeyMap.get(rowsBit)).targetKeys);
                    allTargets.addAll(((TargetKeysWithPartialDisplay)targetKeyMap.get(columnsBit)).targetKeys);
                    boolean pd = false;
                    pd = ((TargetKeysWithPartialDisplay)targetKeyMap.get(rowsBit)).usePartialDisplay;
                    pd = pd && ((TargetKeysWithPartialDisplay)targetKeyMap.get(columnsBit)).usePartialDisplay;
                    targetKeyMap.put(rowsAndColumnsBit, new TargetKeysWithPartialDisplay(allTargets, pd));
                }                
            }
        }
        usePartialDisplay[0] = ((TargetKeysWithPartialDisplay)targetKeyMap.get(axisKey)).usePartialDisplay;
        return ((TargetKeysWithPartialDisplay)targetKeyMap.get(axisKey)).targetKeyString;
    }
    
    /**
     * Adds the key of every target of every control on the axis's units to tks; units without a
     * control are skipped. pd starts as true and is not changed, so the result is always true.
     */
    private boolean appendTargetKeyForAxis(Set tks, WebAxis webAxis){
        boolean pd = true;
        int i;
        int templateUnitCount = webAxis.size();
        for (i = 0; i<templateUnitCount ; i++) {	
            WebTemplateUnit unit = webAxis.get(i);
            RWControl rwControl = unit.getControl();
            if (rwControl != null) {
                int targetCount = rwControl.getTargetCount();
                for (int ti = 0; ti<targetCount ; ti++) {
                    tks.add(rwControl.getTarget(ti).getKey());
                }
            }
        }
        return pd;
    }

    // Sets the bone properties, including document specific ones
    protected void setBoneProperties(JsonGenerator localJsonGenerator) {

        if(isRWBean()) {
                        RWFrameBean currFrameBean = (RWFrameBean)getFrameBean(_bean.getParent());
            if (!isDesignMode() && currFrameBean != null && currFrameBean.getCurrentViewMedia() == 1) {
                return;
            }
            createBlockEditorProperties(localJsonGenerator);
            SelectorControlJsonHelper jsonHelper = new SelectorControlJsonHelper(getViewBean(), null, false);
            jsonHelper.buildControlLinksJson();
            jsonHelper.addJson(localJsonGenerator);
        }
        
        // Integer.parseInt throws if the property is not numeric, and that exception is not caught
        // here.
        String roundedEffectStr = GraphFormatHelper.getGraphProperty(getGraphProperties(), 9999, 10123);
		if (roundedEffectStr != null) {
			localJsonGenerator.setProperty("roundedEffect", Integer.parseInt(roundedEffectStr));
		} else {
			localJsonGenerator.setProperty("roundedEffect", 0);
		}

        localJsonGenerator.setProperty("renderMetricsZone", true);

        RequestKeys requestKeys = getRequestKeys();
        
        // The listed keys are copied only when GFEStatesPassed is present, and each is copied only
        // if the request has a value for it.
        if (requestKeys.getValue("GFEStatesPassed") != null) {
            String arrKeyList[] = {"GFEStatesPassed", "GFEMajor", "GFEMinor", "mainCategory", "fmtTargetId", "numTargetId", "gfeField", "roundedEffect"};
            int n = arrKeyList.length;
            for (int i  = 0; i < n; i++) {
                if (requestKeys.getValue(arrKeyList[i]) != null) {
                    localJsonGenerator.setProperty(arrKeyList[i], requestKeys.getValue(arrKeyList[i]));
                }
            }
        }
               
        try
		{
        	
			// Document beans take the message id from the parent document bean. Report beans send
			// both the message id and the state id.
			if (isRWBean()){
					localJsonGenerator.setProperty("msgId",((RWBean)getViewBean().getParent()).getMessageID());
			}else{
				localJsonGenerator.setProperty("msgId",getReportBean().getMessageID());
				localJsonGenerator.setProperty("stateId", getReportBean().getStateID());
			}
		} 
		catch (WebBeanException e)
		{
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "setBoneProperties", e.getLocalizedMessage());
		}
        super.setBoneProperties(localJsonGenerator);
    }
    
    /**
     * These flags let shared transform code tell the graph transform apart from the grid
     * transform.
     */
    protected boolean isGridTransform() {
        return false;
    }   
    
    protected boolean isGraphTransform() {
        return true;
    }
    
	/**
	 * In grid-graph mode the "_graph" suffix keeps this bone's id apart from the grid's. "rb1"
	 * becomes "rb1_graph", which also changes the image, drop zone and style ids built from it.
	 */
	protected String getBoneId() {
    	if (isGridGraphMode()) {
    		return super.getBoneId() + "_graph";
    	} else {
    		return super.getBoneId();
    	}
	}
							    
} // end class
