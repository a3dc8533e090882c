/*
 * Builds and renders one grid cell that shows a single metric value taken from a WebRowValue. The
 * init methods store the row value, and initRowValueInformation works out the cell's encoded text,
 * style class, drill path name and hyperlink navigation attributes. At render time,
 * generateContent tries a hyperlink anchor first, then a drill anchor, and writes the value
 * through generateText, either inside the anchor or directly. The matching template metric is
 * found by climbing the row and column headers to a metric header, and the result is cached in the
 * metric field. When the header/metric-value optimization is on, cells of the same metric share
 * entries in the report grid transform's HeaderMetricValueJsonMap, stored under slot
 * getMetricIndex()-1. Any of the init variants must run before rendering, because nearly every
 * method reads rowValue.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.XMLUtils;
import com.ralrerix.web.app.gui.ContextMenu;
import com.ralrerix.web.app.gui.DragAndDropItem;
import com.ralrerix.web.app.utils.EnumQuickSymbol;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.objects.WebAttributeForm;
import com.ralrerix.web.objects.WebAttributeHeader;
import com.ralrerix.web.objects.WebDimensionHeader;
import com.ralrerix.web.objects.WebDrillPath;
import com.ralrerix.web.objects.WebHeader;
import com.ralrerix.web.objects.WebHyperLink;
import com.ralrerix.web.objects.WebHyperLinks;
import com.ralrerix.web.objects.WebMetric;
import com.ralrerix.web.objects.WebMetricHeader;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebRowValue;
import com.ralrerix.web.objects.WebTemplateMetric;
import com.ralrerix.web.objects.WebTemplateUnit;
import com.ralrerix.web.objects.WebTitle;
import com.ralrerix.web.tags.AnchorTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.tags.TagsFactory;
import com.ralrerix.web.transform.FormalParameters;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.CheckForNull;

public class ReportGridCellMetricValueImpl extends AbstractReportGridDisplayCell implements ReportGridCellMetricValue { 
	
	/**
	 * Passed as the source class to the logger when a template lookup throws.
	 */
	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.ReportGridCellMetricValueImpl";
	/**
	 * The value this cell renders. initRowValueInformation sets it and reset clears it, so the
	 * anchor, text and attribute methods depend on an init call having run first.
	 */
	private WebRowValue rowValue;
	/**
	 * Cache for the template metric behind this cell. The third deprecated init supplies it
	 * directly; otherwise getWebTemplateMetric fills it lazily, and reset clears it so the lookup
	 * runs again.
	 */
	private WebTemplateMetric metric;
	/**
	 * Set only in the HTML-permission branch of initRowValueInformation. When true and the text is
	 * empty, generateText shows a warning image instead of nothing.
	 */
	private boolean showWarnImg;
	
	/**
	 * Drops the row value and the cached metric after the superclass reset, so the next init
	 * resolves its metric again.
	 */
	public void reset() {
		super.reset();
		rowValue = null;
		metric = null;
	}
	
	/**
	 * Always 5, the same value that initCell passes to setCellType.
	 */
	public int getCellType() {
		return 5;
	}
	
	public WebRowValue getWebRowValue() {
		return rowValue;
	}

	/**
	 * Every init variant calls this before any value-specific setup. The "metricValue" style is
	 * only a default: initRowValueInformation replaces it whenever it derives a non-empty class.
	 */
	protected void initCell() {
		setCellType(5);
		setStyle("metricValue");
	}
	
	@Deprecated
	public void init(FormalParameters fps) {
		super.init(fps);
		initCell();
	}
	@Deprecated
	public void init(WebComponent bean, FormalParameters fps) {
		super.init(bean, fps);
		initCell();
	}
	
	/**
	 * Same as the two-argument init, but stores a caller-supplied template metric, so
	 * getWebTemplateMetric never needs to search for it.
	 */
	@Deprecated
	public void init(WebComponent bean, WebTemplateMetric metric, FormalParameters fps) {
		super.init(bean, fps);
		initCell();
		this.metric = metric;
	}
	
	
	/**
	 * Runs the superclass init, then initCell's defaults, then initRowValueInformation. Spans and
	 * style set by that last step override the defaults, so the order matters.
	 */
	public void init(TransformContext context, WebRowValue rowValue) {
		super.init(context);
		initCell();
		initRowValueInformation(rowValue);
	}

	/**
	 * When true, the encoding branches below use encodeForHtml instead of
	 * encodeForAllowHtmlOnMetrics. It also makes is_html_allowed false.
	 */
	protected boolean encodeMetricValue()
	{
		return getReportGridTransform().encodeMetricValue; 
	}
	
	/**
	 * Derives everything the cell shows from one row value. Each metric value occupies exactly one
	 * row and one column.
	 */
	protected void initRowValueInformation(WebRowValue rowValue) {
		this.rowValue = rowValue;
		setColSpan(1);
		setRowSpan(1);
		
		String tmp = rowValue.getValue();
		// A null value becomes a single space rather than empty. This keeps getStyle from adding
		// "emptyCell" and keeps generateText from substituting empty-cell markup.
		if (tmp == null) {
			tmp = " ";
		} else {
			
			
			// Without this feature, the metric's own HTML setting is never consulted. Only the
			// encodeMetricValue flag chooses the encoder.
			boolean allowCorHTML = isFeatureAvailable("server-can-restrict-html-content");
			
			boolean isDisablePreventTagEncoding = encodeMetricValue();
			if (!allowCorHTML)
			{
				if(!isDisablePreventTagEncoding)
					tmp = HTMLHelper.encodeForAllowHtmlOnMetrics(tmp);
				
				else 
				{
					
					tmp = MojoRWDTransform.TransformStringUtil.encodeForHtml(tmp);
				}
			}
			else
			{	
				// Looks for a header carrying a target on the column axis first (argument 4). It
				// falls back to the row axis only if the column header or its target is missing.
				WebHeader header = rowValue.getColumnHeader(4);
				
				
				
				if (header == null || header.getTarget() == null)
				{
					header = rowValue.getRowHeader(4);
					
					
					
				}
				// Neither axis yielded a target, so the same flag-only encoding choice as the
				// feature-off branch applies.
				if (header == null || header.getTarget() == null)
				{
					
					if(!isDisablePreventTagEncoding)
						tmp = HTMLHelper.encodeForAllowHtmlOnMetrics(tmp);  
					
					else 
					{
						
						tmp = MojoRWDTransform.TransformStringUtil.encodeForHtml(tmp);
					}
				}
				else 
				{	
					// The target is cast to WebMetric, and that metric's getIsAllowedHtmlExecution
					// decides whether its values contain HTML that needs permission.
					WebMetric metricHeader = (WebMetric) header.getTarget();
					boolean htmlcontent = metricHeader.getIsAllowedHtmlExecution();
					
					// HTML is only passed through when encoding is off and the viewer may execute it
					boolean is_html_allowed = 	((isDisablePreventTagEncoding ||
							isFeatureAvailable("encode-html-content")))? false : (checkOwnerAndPrivilgeForHTMLExecution(getViewBean().getParent()) || isHTMLExecutionAllowed(getViewBean().getParent()));
							
						// Example: with encodeMetricValue true, is_html_allowed is false. A metric
						// that allows HTML then gets empty text plus the warning flag, while a
						// metric that does not allow HTML gets encodeForHtml. When is_html_allowed
						// is true, encodeForAllowHtmlOnMetrics is used.
						if(htmlcontent && is_html_allowed == false)
						{

							// Empty text later gives the "emptyCell" class (unless
							// useImageOnEmptyCells is set), and generateText replaces it with the
							// warning image.
							tmp = ""; 
							showWarnImg = true;
						}
						else
						{	
							showWarnImg = false;
							if(is_html_allowed ) 
							{
								tmp = HTMLHelper.encodeForAllowHtmlOnMetrics(tmp);
							}
							else 
							{
								tmp = MojoRWDTransform.TransformStringUtil.encodeForHtml(tmp);						
							}
						}
				}
			}
		}
		// The text is stored before tmp is reused to hold the style class.
		setText(tmp);
		
		// With built-in formatting, the value's own CSS class is used, defaulting to
		// cssTextDecorationDefault. Otherwise type-2 values get the "subtotalValue" style and all
		// others "metricValue", each keyed by the container ordinal.
		if (_sharedCellProperties.useBuiltInFormat()) {
			tmp = rowValue.getCssClass(); 
			if (tmp == null)
				tmp = "cssTextDecorationDefault"; 
		} else {
			if (rowValue.getType() == 2) {
				tmp = getStyleForNonBuiltInFormat("subtotalValue", rowValue.getContainer().getOrdinal());
			} else {
				tmp = getStyleForNonBuiltInFormat("metricValue", rowValue.getContainer().getOrdinal());
			}
			
		}
		// The name of the first high-importance drill path is stored. generateTooltipContent later
		// reads it back through getDrillPath.
		if (isDrillPathAvailable(rowValue)) {
			WebDrillPath drillPath = getDrillPathWithHighImportance(); 
			if (drillPath != null)
				setDrillPath(drillPath.getName());	

		}
		// Values that must not wrap get an extra "nw" class. For example, "metricValue" becomes
		// "metricValue nw", and an empty class becomes just "nw".
		if (!_sharedCellProperties.wrapMetricValue())
		{
			tmp = StringUtils.isNotEmpty(tmp) ? new StringBuilder(tmp).append(" ").append("nw").toString() : "nw";
			
		}
		// An empty class, for example an empty getCssClass result with wrapping on, leaves
		// initCell's "metricValue" in place.
		if (StringUtils.isNotEmpty(tmp) )
			setStyle(tmp);
		// Runs last, because the navigation indexes read the rowValue field that was assigned
		// above.
		processHyperlinkNavigationInfo();
		
 	}    
 
	/**
	 * Each attribute is added only when its builder returns non-null, which needs canHyperLink and
	 * both row and column headers. An empty string is non-null, so it is still added.
	 */
	private void processHyperlinkNavigationInfo()
    {
        
		String peix = getParentElementIndex(); 
    	if (peix != null)
    		addExtraAttribute("peix", peix);
        String pfvix = getParentFormValueIndex();  
    	if (pfvix != null)
    		addExtraAttribute("pfvix", pfvix);
    }
 
    /**
     * Walks the row header chain and then the column header chain, appending
     * "attIndex:elementIndex_" for each header. For example, row header index 0 with element 3 and
     * column header index 1 with element 2 give "0:3_1:2_". Headers with a negative index add
     * nothing, so the result may be "".
     */
    protected String getParentElementIndex() {
    	if (!canHyperLink())
    		return null;
    	WebRowValue cell = getWebRowValue();
		WebHeader rowHeader = cell.getRowHeader();
		WebHeader colHeader = cell.getColumnHeader();
    	if (rowHeader == null || colHeader == null)
    		return null;
    	StringBuffer sb = new StringBuffer();
    	processHyperlinkElementNavigationInfo(rowHeader, sb);
    	processHyperlinkElementNavigationInfo(colHeader, sb);
    	return sb.toString();
    }

    /**
     * Same shape as getParentElementIndex, but the indexes come from attribute forms
     * (getFormIndex) and getWebElementIndex(TRUE).
     */
    protected String getParentFormValueIndex() {
    	if (!canHyperLink())
    		return null;
    	
    	WebRowValue cell = getWebRowValue();
		WebHeader rowHeader = cell.getRowHeader();
		WebHeader colHeader = cell.getColumnHeader();
    	if (rowHeader == null || colHeader == null)
    		return null;
    	StringBuffer sb = new StringBuffer();
    	processHyperlinkFormValueNavigationInfo(rowHeader, sb);
    	processHyperlinkFormValueNavigationInfo(colHeader, sb);
    	return sb.toString();
    }
  
    /**
     * Returns false early if no metric in the grid has hyperlinks, in design mode, without a row
     * value, for type-2 values, or outside DHTML. Otherwise it returns true only if this cell's
     * template metric has at least one hyperlink. A lookup exception also yields false.
     */
    public boolean canHyperLink()
    {
    	
    	if (!getReportGridTransform().getHyperLinkHelper().hyperlinksExistOnMetrics() || isDesignMode() || rowValue == null
    			|| rowValue.getType() == 2 || !isDhtml())
    		return false; 
    	try {
			WebTemplateMetric metric = getWebTemplateMetric();
			if (metric == null)
				return false;
			WebHyperLinks hyperLinks = metric.getHyperLinks();
			if (hyperLinks.size() > 0)
				return true;
		} catch (WebObjectsException e) {
		}
		return false;
	}
    
    /**
     * Climbs from the given header through getParent until null. A null starting header appends
     * nothing.
     */
    private void processHyperlinkElementNavigationInfo(WebHeader currHeader, StringBuffer sb)
	{
		WebHeader tmpHeader;
		if (currHeader != null) {
			tmpHeader = currHeader;
			do {
				 
				int index = getReportGridTransform().getElemsMapHelper().getAttIndex(tmpHeader);
				if (index >= 0)
					sb.append(index).append(":").append(tmpHeader.getWebElementIndex()).append("_"); 
				 
				tmpHeader = tmpHeader.getParent();
			} while (tmpHeader != null);
		}
	} 

    /**
     * Only type-2 attribute headers and type-3 dimension headers contribute; other headers are
     * skipped, but the climb continues. An exception stops the walk and keeps whatever entries
     * were already appended to sb.
     */
    private void processHyperlinkFormValueNavigationInfo(WebHeader currHeader, StringBuffer sb)

	{
    	
    	try {
    		WebHeader tmpHeader;
    		if (currHeader == null)
    			return;
    		tmpHeader = currHeader;
    		do {
    			WebAttribute webAttr = null;
    			WebAttributeForm webAttrForm = null;
    			if (tmpHeader.getHeaderType() == 2
    					&& tmpHeader instanceof WebAttributeHeader) {
    				WebAttributeHeader attHeader = ((WebAttributeHeader) tmpHeader); 
    				webAttr = attHeader.getWebAttribute();
    				webAttrForm = attHeader.getWebAttributeForm();
    			} else
    				if (tmpHeader.getHeaderType() == 3
    						&& tmpHeader instanceof WebDimensionHeader) {
    					WebDimensionHeader dimHeader = ((WebDimensionHeader) tmpHeader);   
    					webAttr = dimHeader.getWebAttribute();
    					webAttrForm = dimHeader.getWebAttributeForm();
    				} 
    			if (webAttr != null && webAttrForm != null) { 
    				int index = getReportGridTransform().getElemsMapHelper().getFormIndex(webAttr, webAttrForm);
    				if (index >= 0)
    				{ 
    					sb.append(index).append(":").append(tmpHeader.getWebElementIndex(Boolean.TRUE)).append("_");
    				}
    			} 
    			tmpHeader = tmpHeader.getParent();
    		} while (tmpHeader != null);
    	} catch(WebObjectsException ex){
    		
    	}
	}
	
	/**
	 * Climbs the row header's parents to the first header whose element type is 2, so the row axis
	 * takes priority. Only if none is found does it try the column chain. Returns null when
	 * neither axis has such a header or rowValue is null.
	 */
	private @CheckForNull WebHeader getMetricHeader() {
		
		if (rowValue == null) {
			return null;
		} else {
			WebHeader metricHeader = null;
			WebHeader rowHeader = rowValue.getRowHeader();
			while (rowHeader != null && rowHeader.getWebElement().getElementType() != 2) {
				rowHeader = rowHeader.getParent();
			}
			if (rowHeader != null
					&& rowHeader.getWebElement().getElementType() == 2) {
				metricHeader = rowHeader;
			} else {
				
				WebHeader colHeader = rowValue.getColumnHeader();
				while (colHeader != null
						&& colHeader.getWebElement().getElementType() != 2) {
					colHeader = colHeader.getParent();
				}
				if (colHeader != null
						&& colHeader.getWebElement().getElementType() == 2) {
					metricHeader = colHeader;
				}
			}
			return metricHeader;
		}
	}
	
	/**
	 * Older entry point taking the shared cell properties as a map. Otherwise it follows the same
	 * order as init(context, rowValue).
	 */
	@Deprecated
	public void init(WebComponent bean, WebRowValue rowValue, HashMap sharedCellProperties) {
		super.init(bean, sharedCellProperties);
		initCell();
		initRowValueInformation(rowValue);
	}
	
	/**
	 * A hyperlink anchor wins; a drill anchor is tried only when there is none. The text is
	 * written into the anchor's content before the anchor renders. Without an anchor, it goes
	 * straight to out.
	 */
	protected void generateContent(MarkupOutput out) {
		AnchorTag ta = generateHyperLinkAnchor();
		if (ta == null)
			ta = generateDrillAnchor(); 
		generateText((ta != null) ? ta.getContent() : out);
		if (ta != null)
			ta.render(out);
        
	}
	
	/**
	 * If the lookup fails or finds nothing, metric stays null and the search repeats on every
	 * call.
	 */
	public WebTemplateMetric getWebTemplateMetric() {
		if (metric == null)
			
			findWebTemplateMetric();
		return metric;
	}
	
	/**
	 * In interactive mode, the anchor needs canHyperLink and a non-negative metric position. With
	 * "web-drill-and-link", the click is routed to client script. In static mode, only link types
	 * 0 and 2 become plain href anchors. The interactive check comes first, so static handling
	 * applies only when interactive mode is off. An exception returns whatever anchor was built so
	 * far.
	 */
	protected AnchorTag generateHyperLinkAnchor() {
		
		if (isDesignMode())
			return null;
		
		AnchorTag ta = null;
		boolean isInteractiveReport = getReportGridTransform().isFeatureAvailable("rw-interactive-view-mode-eplus");
		boolean isStaticViewMode = getReportGridTransform().isFeatureAvailable("rw-static-view-mode");
		WebTemplateMetric metric = getWebTemplateMetric();	
		try {
			if (metric == null)
				return ta;
			WebHyperLinks webHyperLinks = metric.getHyperLinks();
			WebHyperLink hyperLink = webHyperLinks.getDefault();
			if (hyperLink == null)
				return ta;
			if (isInteractiveReport) {
				if (!canHyperLink())
					return ta;
				ta = generateAnchor(null);
				int position = getMetricPosition();
				// A negative position discards the anchor that generateAnchor just built.
				if(position < 0)
					return null; 
				if (isFeatureAvailable("web-drill-and-link")) {
					// Embeds the grid's bone id and the metric position. For example, position 2
					// yields "...processHL(0, 2, this)".
					String doBehavior = "ralrerix.bone('"+((ReportGridDisplayCell.Context)this.getContext()).getReportGridTransform().getBoneId()+"').processHL(0, " + position + ", this)";
					ta.setAttribute("onclick", doBehavior);
					ta.setAttribute("href", "#");
				}
			} else if (isStaticViewMode && (hyperLink.getLinkType() == 0
				        || hyperLink.getLinkType() == 2)) {
	
					ta = TagsFactory.getInstance().newAnchorTag();	
					ta.setAttribute("href", hyperLink.getURL());
					if (webHyperLinks.getOpenInNewWindow())
						ta.setAttribute("target", "_blank"); 
			}
		} catch (WebObjectsException e) {
			return ta;
		}

		return ta;
	}
	
	/**
	 * Position of this cell's metric id in the template's metric list. With no metric header, the
	 * empty id is searched instead. An exception is logged and gives -1.
	 */
	int getMetricPosition(){
        
		
		WebMetricHeader metricHeader = (WebMetricHeader)getMetricHeader();
		
		String id = "";
		if(metricHeader != null)
			id = metricHeader.getWebMetric().getID();
		
		try {
			return getViewBean().getViewInstance().getTemplate().getTemplateMetrics().indexOf(id);  
		} catch (MSTRCheckedException e) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "getMetricPosition", "EXCEPTION", e); 
		}
		
		return -1; 
	} 

	/**
	 * Returns -1 without a metric header, otherwise the header's getMix value. The map helpers use
	 * getMetricIndex()-1 as the slot, so a mix of 3 maps to slot 2, and a missing header maps to
	 * slot -2.
	 */
	private int getMetricIndex()
	{
		WebMetricHeader metricHeader = (WebMetricHeader)getMetricHeader(); 
		if (metricHeader == null)
			return -1;
		if (metricHeader instanceof WebMetricHeader) {
			return metricHeader.getMix();
		} else {
			return metricHeader.getDepth();
		}
	}

	
	/**
	 * Finds the template metric whose id matches the metric header's WebMetric. Only a
	 * WebMetricHeader counts. On an exception the failure is logged and metric stays null.
	 */
	private void findWebTemplateMetric()
	{
		if (getMetricHeader() instanceof WebMetricHeader)
		{
			WebMetricHeader metricHeader = (WebMetricHeader)getMetricHeader();
			if (metricHeader != null) {
				WebMetric webMetric = ((WebMetricHeader)metricHeader).getWebMetric();
				WebTemplateMetric match = null;
				try {
					match =  getViewBean().getViewInstance().getTemplate().
						getTemplateMetrics().getItemById(webMetric.getID());
					metric = match;
				}
				catch (MSTRCheckedException me) { 
					Log.logger.logp(Level.WARNING, CLASS_NAME, "findWebTemplateMetric", "EXCEPTION", me); 
				}
			}
		}
	}
	
	/**
	 * Requires an available drill path plus the drill-link feature. In DHTML, a key and parameters
	 * are built for a client-side call; otherwise a server drill event is created. The event path
	 * takes priority, and the client path needs a non-empty key, else no anchor is returned.
	 */
	protected AnchorTag generateDrillAnchor() {
		AnchorTag ta = null;
		boolean isDrillPathAvailable = false;
		boolean useCustomDrill = false;
		WebDrillPath drillPath = null;
		
		String drillKey = "";
		String drillParameters = "";
		WebEvent drillEvent = null;
		if (isDrillPathAvailable(rowValue) &&
				_sharedCellProperties.isFeatureDrillShowMetricValueLinkAvailable(getBaseBean()))
			isDrillPathAvailable = true;
		if (isDrillPathAvailable)
			drillPath = getDrillPathWithHighImportance(); 
		if (isDrillPathAvailable && drillPath != null) {
			if (isDhtml()) {
				drillKey = getDrillPathKey(drillPath, null, getViewBean());
				useCustomDrill = true;
				drillParameters = getDrillParametersForDHTML(drillPath, null);
			} else {
				drillEvent = getDrillEvent(drillPath, getRowValueDrillElements(rowValue), null);
				useCustomDrill = false;
			}
		}
		if (drillEvent != null) {
			
			ta = generateAnchor(drillEvent);
		} else if (useCustomDrill) {
			if (StringUtils.isNotEmpty(drillKey)) {
				ta = generateAnchor(null);
				
				StringBuffer drillJavascript = new StringBuffer();
				// In optimized mode, the drill key goes once into the shared map under "dk", and
				// the click calls optDrl with just the display mode and this, plus the
				// drill-within value for RW. For example, a non-RW cell gets "return
				// optDrl('<mode>',this);".
				if(isHeaderMVJsonMovable())
				{
					addToHeaderMetricValueJsonMap("dk", drillKey);
					if (isRW())
					{
						drillJavascript.append("return ");
						drillJavascript.append("optDrl");
						drillJavascript.append("(");
						drillJavascript.append("'").append(drillPath.getDisplayMode()).append("'");
						drillJavascript.append(",");
						drillJavascript.append("this");
						drillJavascript.append("," ); 
						drillJavascript.append("'");
						drillJavascript.append(getDrillWithin(drillPath,true));	
						drillJavascript.append("'");
						drillJavascript.append(");");
					}
					else
					{
						

						drillJavascript.append("return ");
						drillJavascript.append("optDrl");
						drillJavascript.append("(");
						drillJavascript.append("'").append(drillPath.getDisplayMode()).append("'");
						drillJavascript.append(",");
						drillJavascript.append("this");
						drillJavascript.append(");");

					}
				}
				else
				{
					
					// Without the optimization, each cell inlines its drill parameters and row
					// drill elements into an rwDrl call (RW) or a Drill call.
					String rowDrillElements = getRowValueDrillElements(rowValue);
					if (isRW()) {
						drillJavascript.append("return ");
						drillJavascript.append("rwDrl");
						drillJavascript.append("(");
						drillJavascript.append(drillParameters);
						drillJavascript.append(",");
						drillJavascript.append("'").append(rowDrillElements).append("'");
						drillJavascript.append(",");
						drillJavascript.append("'");
						drillJavascript.append(getDrillWithin(drillPath, true));
						drillJavascript.append("'");
						drillJavascript.append(",");
						drillJavascript.append("this"); 
						drillJavascript.append(");");
					} else {
					drillJavascript.append("return ");
					drillJavascript.append("Drill");

						drillJavascript.append("(");
						drillJavascript.append(drillParameters);
						drillJavascript.append(",");
						drillJavascript.append("'").append(rowDrillElements).append("'");
						drillJavascript.append(",");
						drillJavascript.append("this"); 
						drillJavascript.append(");");

					}
				}
				ta.setAttribute("onclick", drillJavascript.toString());
			}
		}

		return ta;
	}
	
	/**
	 * Appends "emptyCell" when the text is empty and useImageOnEmptyCells is off. For example,
	 * "metricValue nw" becomes "metricValue nw emptyCell".
	 */
	public String getStyle() {
		String clazz = super.getStyle();
		if (!isFPTrue("useImageOnEmptyCells") && getText().length() == 0) { 
			clazz += " " + "emptyCell"; 
		}
		
		return clazz;
	}
	
	/**
	 * The raw value, used unchanged as the image source for semantics 4 and 5.
	 */
	protected String getRowValueForURL() {
		return rowValue.getValue();
	}
	
	/**
	 * Empty text is replaced, in priority order, by the warning image, then "&nbsp;" in
	 * accessibility mode, then a 1px transparent image. The substitute is written only on the
	 * default semantics path or when rowValue is null; semantics 4, 5, 7 and 10 render from the
	 * raw value instead.
	 */
	public void generateText(MarkupOutput out) {
		String text = getText();
		if (text.length() == 0) {
			if(showWarnImg)
			{
				text = "<IMG SRC=\"../style/mstr/images/msgWarning.gif\" TITLE=\""+
					getDescriptor(19767).replace("##","&#10;")+
					"\"  WIDTH=\"12\" HEIGHT=\"12\" ALT=\"\" BORDER=\"0\" />";			
			}
			else if (isAccessibilityMode()) {
				text = "&nbsp;";
			} else if (isFPTrue("useImageOnEmptyCells")) {
				text = "<IMG SRC=\"" + _imgBasePath + "1ptrans.gif\" WIDTH=\"1\" HEIGHT=\"1\" TITLE=\"\" ALT=\"\" BORDER=\"0\"  />";
			}
		}
		if (rowValue != null) {
			String start = "";
			String end = "";
			switch (rowValue.getSemantics()) {
			case 4: 
			case 5: 
				Tag imgTag = TagsFactory.getInstance().newTag("img");
				String imgSrc = getRowValueForURL();
				if (getReportGridTransform().getAppContext().getBrowserSettings().getBrowserTypeAndVersion() == 1024) {
					imgSrc = HTMLHelper.convertImageUri(imgSrc); 
				}
				imgTag.setAttribute("src", imgSrc);
				// The file name after the last "/" selects the quick symbol. Its alt and title are
				// added when the accessibility feature is on or the symbol is not iUnknown.
				EnumQuickSymbol symbol = EnumQuickSymbol.get(imgSrc.substring(imgSrc.lastIndexOf("/") + 1), false);
				String altValue = getDescriptor(symbol.getDescriptorID());
				boolean addTag = false;
				if (getReportGridTransform().isFeatureAvailable("accessibility")) {
					addTag = true;
				} else if (symbol.getDescriptorID() != EnumQuickSymbol.iUnknown.getDescriptorID()) {
					addTag = true;
				}		
				if (addTag)
				{
					imgTag.setAttribute("alt", altValue);
					imgTag.setAttribute("title", altValue);
				}
				imgTag.render(out);
				break;
			case 7:
				out.append(HTMLHelper.encodeForAllowHtmlOnMetrics(HTMLHelper.decode(rowValue.getValue())));
				break;
			case 10:
			    // The value must parse as an int; otherwise Integer.parseInt throws
			    // NumberFormatException.
			    generateThresholdSymbol(out, Integer.parseInt(rowValue.getValue()));
				break;
			default:
				// A colour span is added only when the value has a getCcl colour and
				// addNumberFormatting is set. The colour is converted from decimal by
				// convertColorDecimalToRGB.
				if (getWebRowValue().getCcl().length() > 0 && isFPTrue("addNumberFormatting")) {
					start = "<SPAN STYLE=\"COLOR: #"+
						HTMLHelper.convertColorDecimalToRGB(getWebRowValue().getCcl())+
						"\" >";
					end = "</SPAN>";
				}
				out.append(start);
				out.append(text);
				out.append(end);
				
				break;
			}
		} else {
			out.append(text);
		}
		
	}


	
	/**
	 * Metric values set up no drag-and-drop data in design mode.
	 */
	protected void initDNDForDesignMode(DragAndDropItem dropItem) {
		
	}


	
	/**
	 * Nor in execute mode.
	 */
	protected void initDNDForExecuteMode(DragAndDropItem dropItem) { }
	
	/**
	 * The default hyperlink's display text takes priority. Otherwise, when the drill-link feature
	 * is on and accessibility mode is off, the tooltip is descriptor 183 plus the XML-encoded
	 * drill path name. It returns "" when neither applies.
	 */
	protected String generateTooltipContent() {
		
		StringBuilder tipContent = new StringBuilder();
		WebHyperLink hyperLink = null;
		WebHyperLinks webHyperLinks = null;
		if (canHyperLink()) {
			try {
				webHyperLinks = getWebTemplateMetric().getHyperLinks();
				hyperLink = webHyperLinks.getDefault();
			} catch (WebObjectsException e) {
			}
		}
		
		if (hyperLink != null) {
			tipContent.append(hyperLink.getDisplayText());
		} else if (hasWebObject() && _sharedCellProperties.isFeatureDrillShowMetricValueLinkAvailable(getBaseBean()) && !isAccessibilityMode()) {
			if(getDrillPath().length() > 0) {
				tipContent.append(getDescriptor(183));
				tipContent.append(" ");
				tipContent.append(XMLUtils.encodeXMLAttribute(getDrillPath()));
			}
		}
		return tipContent.toString();
	}	
	
	/**
	 * In accessibility mode, a 17x17 image with the symbol's name is produced. Otherwise
	 * EnumQuickSymbol's HTML is used, with its flag true when the "IE" feature is on or the
	 * browser code is 432.
	 */
	protected void generateThresholdSymbol(MarkupOutput out, int index) {
		
		if (isAccessibilityMode()) {
			HTMLHelper.generateIMG(out, 0, _imgBasePath, EnumQuickSymbol.get(index).getImageSource(), 17, 17, EnumQuickSymbol.get(index).getName(), 0, "", "");
		} else {
	        out.append(EnumQuickSymbol.getHTML(index, getReportGridTransform().isFeatureAvailable("IE")
	        		|| getReportGridTransform().getAppContext().getBrowserSettings().getBrowserTypeAndVersion() == 432));
		}
	}


	
	public boolean canDrillAdvanced() {
		return false;
	}

	@Deprecated
	protected void appendContextMenuItems(ContextMenu ctxMenu) { }
	
	/**
	 * Right-click drilling needs canDrill, showDrillRMC and the metric-value RMC feature.
	 */
	private boolean isDrillAvailable() {
		return canDrill() && _sharedCellProperties.showDrillRMC() &&
		_sharedCellProperties.isFeatureDrillShowMetricValueRMCAvailable(getBaseBean());
	}
	
	/**
	 * Adds drill element data only when context menus are on, and only if a drill link exists or
	 * drilling/filtering is possible with "cx" already in the shared map or "CX" in attrs. The
	 * optimized form sends ordinals in "o" and axis depths in the map under "nh"; the other form
	 * sends the full elements in "D1".
	 */
	protected void addContextMenuAttributes(Map attrs) {
		boolean isDrillPathAvailable = false;	
		if(isDrillPathAvailable(rowValue) &&
				_sharedCellProperties.isFeatureDrillShowMetricValueLinkAvailable(getBaseBean()))
			isDrillPathAvailable = true;
		if (isContextMenusEnabled()) {
			addContextMenuAttributes(attrs, "metricValue", 3);
			if (isDrillPathAvailable || ((isDrillAvailable() || canFilterOnSelection()) && (containsNonNullValueInHeaderMetricValueJsonMap("cx") || attrs.containsKey("CX")))) {
				if(isHeaderMVJsonMovable())
				{
					attrs.put("o", getOrdinalElements());
					addToHeaderMetricValueJsonMap("nh", getNeighbouringHeadersAxisDepth());
				}
				else
				{
					
					attrs.put("D1", getRowValueDrillElements(rowValue));
				}
			}
		}
	}
 
	/**
	 * Adds the "i" map index after the superclass attributes.
	 */
	protected void getCellAttributes(Map attrs){
		super.getCellAttributes(attrs);
		addMetricValueMapIndex(attrs);
	}

	/**
	 * For example, a metric header mix of 3 gives "i" = "0A3". The attribute is added only when
	 * the optimization is on.
	 */
	private void addMetricValueMapIndex(Map attrs)
	{
		if(isHeaderMVJsonMovable())
		{
			attrs.put("i","0A"+ getMetricIndex());
		}
	}	
	
	/**
	 * True only when headerMetricValueOptimized is set, in DHTML, outside design mode, for a
	 * non-type-2 value, and when the metrics unit is not on page-by. The drill, context-menu and
	 * cell-level attribute methods all branch on it.
	 */
	protected boolean isHeaderMVJsonMovable()
	{
		return 	isFPTrue("headerMetricValueOptimized") && isDhtml() &&
		!isDesignMode() && rowValue != null && rowValue.getType() != 2
		&& !getReportGridTransform().isMetricsTemplateUnitOnPageBy();
		
	}
	
	boolean containsKeyInHeaderMetricValueJsonMap(String key)
	{
		// Group 0 and slot getMetricIndex()-1, the same key used by the put in
		// addToHeaderMetricValueJsonMap.
		return  getReportGridTransform().getHeaderMetricValueJsonMap().containsKey(0,getMetricIndex()-1,key);
	}
	
	private boolean containsNonNullValueInHeaderMetricValueJsonMap(String key)
	{
		return getReportGridTransform().getHeaderMetricValueJsonMap().get(0,getMetricIndex()-1,key)!= null;
	}
	
	/**
	 * The first cell of a metric to store a name wins; later cells of the same metric never
	 * overwrite it.
	 */
	protected void addToHeaderMetricValueJsonMap(String name,String val)
	{
		HeaderMetricValueJsonMap headerMetricValueJsonMap = getReportGridTransform().getHeaderMetricValueJsonMap();
		if(!headerMetricValueJsonMap.containsKey(0,getMetricIndex()-1,name))
		{
			headerMetricValueJsonMap.put(0,getMetricIndex()-1,name,val);
		}
	}	
	
	/**
	 * Joins the nearest non-metric row header's ordinal and the first column header not of type 4.
	 * For example, row 2 and column 5 give "2,5"; a missing column gives "2". Returns "" without a
	 * drill map.
	 */
	private String getOrdinalElements()
	{
		String ordinalRow = "" ;
		String ordinalCol  = "" ;
        String ordinalElements = "" ;
		WebHeader rowHeader ;
		WebHeader colHeader   ;
		if(rowValue != null && rowValue.getDrillMap()!= null)
		{
			rowHeader =getNearestNonMetricRowHeader(rowValue);
			colHeader = getWebHeaderNotOfType(rowValue.getColumnHeader(), 4);
			ordinalRow = (rowHeader != null)? "" +rowHeader.getOrdinal():"" ;
			ordinalCol  = (colHeader != null)? "" +colHeader.getOrdinal():"" ;
			ordinalElements = ordinalRow + ((ordinalRow.length() > 0 && ordinalCol.length() > 0)? "," : "") + ordinalCol ;
		}	
		return ordinalElements ;
	}	
	
	/**
	 * Same pairing as getOrdinalElements, but each part is "axisType" + "A" + depth. For example,
	 * axis type 1 at depth 0 gives "1A0".
	 */
	private String getNeighbouringHeadersAxisDepth()
	{
		String nachHeaderAxisDepth = "" ;
		String nhRow = "" ;
		String nhCol  = "" ;
		WebHeader rowHeader ;
		WebHeader colHeader   ;
		if(rowValue != null && rowValue.getDrillMap()!= null)
		{
			rowHeader =getNearestNonMetricRowHeader(rowValue);
			colHeader = getWebHeaderNotOfType(rowValue.getColumnHeader(), 4);
			nhRow = (rowHeader != null)?rowHeader.getTitle().getAxisType()+"A"+ rowHeader.getDepth():"" ;
			nhCol  = (colHeader != null)?colHeader.getTitle().getAxisType()+"A"+  colHeader.getDepth() : "" ;
			nachHeaderAxisDepth = nhRow + ((nhRow.length() > 0 && nhCol.length() > 0) ? "," : "") + nhCol ;
		}	
		return nachHeaderAxisDepth;
	}
	
	/**
	 * Skipped in optimized mode, outside DHTML, in design mode, and for an empty value. Type-2
	 * values get CTY "4" and UPT "axisIndex,position" of their subtotal's template unit; an
	 * exception leaves UPT unset. Other values get UPT "-1," + the metric header's mix.
	 */
	protected void getCellLevelAttributes(Map attrs)
	{
		if(isHeaderMVJsonMovable())
			return ;
		if(!isDhtml() || isDesignMode() || (this.rowValue == null || this.rowValue.getValue() == null || this.rowValue.getValue().length() == 0))
		{
			return ;
		}	
		
		if(rowValue.getType() == 2 )
		{
			attrs.put("CTY", "4");
			WebTitle subtotalHeader = rowValue.getSubtotalTitle();
			if ( subtotalHeader != null) {
				try {
					WebTemplateUnit wtu = subtotalHeader.getWebTemplateUnit();
					attrs.put("UPT", wtu.getAxisIndex() +"," + wtu.getPosition() ); 
				} catch (WebObjectsException e) {
				}
			}
		}
		else 
		{
			WebHeader metricHeader = getMetricHeader();
			if(metricHeader!= null)
			{
				attrs.put("UPT","-1,"+metricHeader.getMix());
			}
		}
	}	
	
	
	/**
	 * Writes the menu trigger, then, when right-click drilling is available, ` D1="<drill
	 * elements>" `.
	 */
	@Deprecated
	protected void renderContextMenu(MarkupOutput out) {
		out.append(getContextMenu().getTriggerString());
		
		if (isDrillAvailable()) {
			out.append(" "); 
			out.append("D1"); out.append("=\""); out.append(getRowValueDrillElements(rowValue)); out.append("\" ");
		}
	}
	
	/**
	 * Requires canDrill, showDrillHyperlink and high-importance drill paths on the row value's
	 * drill map, which cellNeedsLink checks through the field. Accessibility mode forces false.
	 */
	protected boolean isDrillPathAvailable(WebRowValue rowValue) {
		boolean result = false;
		if (canDrill() && _sharedCellProperties.showDrillHyperlink() && cellNeedsLink()) {
			result = true;
			if (isAccessibilityMode())
				result = false;
		}
		return result;
	}

	
	protected boolean cellNeedsLink() {
		boolean result = false;
		if (rowValue != null)
			result = hasDrillPathsWithHighImportanceAvailable(rowValue.getDrillMap());
		return result;
	}
	
	protected String getSortID() {
		return null;
	}
	
	protected boolean hasWebObject() {
		return rowValue != null;
	}
	
	/**
	 * Returns the first high-importance path in enumeration order, or null when the map is missing
	 * or has none.
	 */
	public WebDrillPath getDrillPathWithHighImportance() {
		WebDrillPath result = null;
		if (rowValue != null && rowValue.getDrillMap() != null &&
				hasDrillPathsWithHighImportanceAvailable(rowValue.getDrillMap())) {
			Enumeration e = rowValue.getDrillMap().
				getDrillPathsWithHighImportance().elements();
			if (e.hasMoreElements())
				result = (WebDrillPath)e.nextElement();
		}
		return result;
	}
	
	/**
	 * Metric values cannot be removed, renamed, filtered on, formatted, sorted, pivoted or given
	 * derived elements. The related events return null.
	 */
	public boolean canRemoveFromGrid() {
		return false;
	}

	public boolean canRemoveFromReport() {
		return false;
	}

	public boolean canRename() {
		return false;
	}
	
	public boolean canFilterOn() {
		return false;
	}

	public boolean canFormat() {
		return false;
	}

	@Override
	protected Tag generatePivotButton(int ordinal) {
		return null;
	}

	public boolean canHaveDerivedElements() {
		return false;
	}

	public boolean canSort() {
		return false;
	}

	/**
	 * Adds the requirement that the value's type is 1, so type-2 values never drill. It reads
	 * rowValue directly, so it needs init to have run.
	 */
	public boolean canDrill() {
		return super.canDrill() && (rowValue.getType() == 1);
	}

	public boolean canInsertShortcutMetric() {
		return false;
	}

	public boolean canPivot() {
		return false;
	}
	
	public boolean canModifyAttributeForm() {
		return false;
	}

	public WebEvent getDerivedElementsEvent() {
		return null;
	}

	public WebEvent getFilterOnEvent() {
		return null;
	}

	/**
	 * Every metric-value cell reports the same key, 0.
	 */
	public int getKey() {
		return 0;
	}

	public WebEvent getRenameEvent() {
		return null;
	}
}
