package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.JsonGenerator;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.ReportPageInfo;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.ViewBean;
import com.ralrerix.web.beans.WebBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebElementHelper;
import com.ralrerix.web.objects.WebGridHeaders;
import com.ralrerix.web.objects.WebGridTitles;
import com.ralrerix.web.objects.WebHeader;
import com.ralrerix.web.objects.WebHeaders;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebReportGrid;
import com.ralrerix.web.objects.WebTitle;
import com.ralrerix.web.objects.rw.RWControl;
import com.ralrerix.web.objects.rw.RWGroupByElements;
import com.ralrerix.web.objects.rw.RWSelectorControl;
import com.ralrerix.web.platform.ParameterBuilder;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;
import com.ralrerix.web.transform.KeyDoesNotExistException;
import com.ralrerix.web.transform.TransformDoesNotExistException;
import com.ralrerix.web.transform.WebTransformException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

public abstract class AbstractReportDataVisualizationTransform extends AbstractReportDataTransform {
	
	private final static String CLASS_NAME = "com.ralrerix.web.app.transforms.AbstractReportDataVisualizationTransform";
	
	/**
	 * Define the style to use to generate the report XML 
	 */
	public FormalParameter reportXMLStyle = addFormalParameter("reportXMLStyle", 1, 
			"ReportDataVisualizationXMLStyle",
			"The name of the style to use to generate the custom report XML");

	/**
	 * Define the name of the globalpage to use to generate the report XML 
	 */
	public FormalParameter reportXMLPageName = addFormalParameter("reportXMLPageName", 1, 
			"reportSimple",
			"The name of the page on the pageConfig that returns the custom report XML");

	/**
	 * Define if the FlashVars will contain absolute URLs or relative URLs
	 */
	public FormalParameter useAbsoluteURLs = addFormalParameter("useAbsoluteURLs", 4, Boolean.FALSE, 
			"Whether to use absolute paths on the CustomURL FlashVar");

	/**
	 * Define the style to use to generate the document XML in which the report for which we have
	 * to generate the visualization is in
	 */
	public FormalParameter documentStyle = addFormalParameter("documentStyle", 1, 
			"RWGridStyle",
			"The RWBean transform's style that will transform the view bean for obtaining the custom report XML for " +
			"grids in documents");

	/**
	 * Define the name of the globalpage to use to generate the report XML for a grid in a document
	 */
	public FormalParameter rwPageName = addFormalParameter("rwPageName", 1, 
			"rwSimple",
			"The name of the page on the pageConfig that returns the custom report XML for a grid in a document");

	/**
	 * Whether to render a DIV shell around the visualization that acts as its grid bone
	 */
	public FormalParameter renderShell = addFormalParameter("renderShell", 4,
    		Boolean.TRUE, "Whether to render the shell (DIV tag) that allows the visualization to have a grid bone.");
	
	/**
	 * Add the list of elements on the selection data json on the page
	 */
	public FormalParameter renderElementListOnSelectionDataJson = 
			addFormalParameter("renderElementListOnSelectionDataJson", 4,
	    		Boolean.FALSE, 
	    		"Whether to add a list of the elements to the selectionData JSON object.");
	
	protected FormalParameter containerWidth;
	protected FormalParameter containerHeight;
	
	protected String mojoWidgetId;
	
	private ElementsMapJsonHelper _elHelper;
	private SelectorControlJsonHelper _ctlHelper;
	private GridTransformJsonHelpers _hlHelper;
	
	public AbstractReportDataVisualizationTransform() {
		super();
		setAnnotation(reportXMLStyle, FormalParameterAnnotation.USABLE);
		setAnnotation(reportXMLPageName, FormalParameterAnnotation.USABLE);
		setAnnotation(useAbsoluteURLs, FormalParameterAnnotation.USABLE);
		setAnnotation(documentStyle, FormalParameterAnnotation.USABLE);
		setAnnotation(rwPageName, FormalParameterAnnotation.USABLE);
		setAnnotation(renderShell, FormalParameterAnnotation.USABLE);
		setAnnotation(renderElementListOnSelectionDataJson, FormalParameterAnnotation.DEPRECATED);
		
		containerHeight = 
			addFormalParameter("containerHeight", 1, "-1",
					"Specifies the height (in any measure accepted by the " +
					"web-browser) of the element rendered by this transform.");
		
		setAnnotation(containerHeight, FormalParameterAnnotation.USABLE);
		
		containerWidth = 
			addFormalParameter("containerWidth", 1,
					"-1",
					"Specifies the width (in any measure accepted by the " +
					"web-browser) of the element rendered by this " +
					"transform.");
		
		setAnnotation(containerWidth, FormalParameterAnnotation.USABLE);	
	}
	
	@Override
	public void initializeTransform(Transformable transformable) {
		super.initializeTransform(transformable);
		// Helpers are cleared because the transform can be initialized again for another bean; a
		// cached helper would keep the previous view bean. The elements-map helper is not cleared
		// and keeps the bean it was first built with.
		_hlHelper = null;
		_ctlHelper = null;
		
		if (getAppContext() != null) {
			// A request value for renderShell overrides the configured parameter; an empty value
			// keeps the configured one.
			String s1 = getAppContext().getRequestKeys().getValue("renderShell");
			if (StringUtils.isNotEmpty(s1)) {
				renderShell.setValue(s1);
			}
		}
		// The id is reset on every initialization before the report id is appended, so repeated
		// initialization never stacks suffixes.
		id.setValue("reportViewAllModes");
		String s = getStringValue(uniqueReportId);
		
		// Only grids inside a document get the unique report id appended, giving each grid in the
		// same document its own id; a standalone report keeps the plain id.
		if (isRWBean() && StringUtils.isNotEmpty(s)) {
			id.setValue(id.getValue() + s);			
		}
		
		// Document grids build selector-control links and standalone reports build hyperlink maps;
		// the two cases never both run.
		if (isRWBean()) {
			getSelectorControlHelper().buildControlLinksJson();
		}
		
		if (!isRWBean()) {
	  		getHyperLinkHelper().buildLinkMapJson();
		}
	}
	
	GridTransformJsonHelpers getHyperLinkHelper() {
		if (_hlHelper == null) {
			_hlHelper = new GridTransformJsonHelpers(getViewBean(), getElemsMapHelper());
		}
		
		return _hlHelper;
	}
	
	SelectorControlJsonHelper getSelectorControlHelper() {
		if (_ctlHelper == null) {
			_ctlHelper = new SelectorControlJsonHelper(getViewBean(), getElemsMapHelper(), !isDesignMode());
		}
		
		return _ctlHelper;
	}
	
	ElementsMapJsonHelper getElemsMapHelper() {
		if (_elHelper == null) {
			_elHelper = new ElementsMapJsonHelper(getViewBean());
		}
		
		return _elHelper;
	}

	/*
	 * Anything that needs to be set from the appContext that hasn't
	 * been set on the setParameter call
	 */
	@Override
	public void initializeProperties() {
		super.initializeProperties();
		
		//if there are any parameters set on the appcontext, set them on the transform
        //so descendants can use them
		if (getRequestKeys() != null) {
			// Width and height from the request override the "-1" defaults only when not empty, so
			// descendants read the request values from these parameters.
			if (StringUtils.isNotEmpty(getRequestKeys().getValue("containerHeight"))) {
				containerHeight.setValue(getRequestKeys().getValue("containerHeight"));
			}
			if (StringUtils.isNotEmpty(getRequestKeys().getValue("containerWidth"))) {
				containerWidth.setValue(getRequestKeys().getValue("containerWidth"));
			}
		}
	}

	@Override
	public boolean supports(Transformable paramTransformable) {
		// Any ViewBean or ReportBean is accepted, even though getSupportedBeanType names only
		// ReportBean.
		boolean flag = false;
		if (paramTransformable instanceof ViewBean)
			flag = true;
		else if (paramTransformable instanceof ReportBean) {
			flag = true;
		}
		return flag;
	}

	public Class getSupportedBeanType() {
		return ReportBean.class;
	}

	protected boolean isDesignMode() {
		// visualizations never run in design mode
        return false;
	}

	public boolean hasCenter() {
		return true;
	}

	/**
	 * In case there's no data on the grid, don't render anything
	 */
	public void renderEmptyCase(MarkupOutput paramMarkupOutput, ReportBean paramReportBean) {}
	
	/**
	 * Renders the layout or, if there is none, the visualization; when renderShell
	 * is set, the output is wrapped in the bone DIV followed by the javascript
	 */
	@Override
	public void transformForRequestSuccessful(MarkupOutput paramMarkupOutput) {
		
		if (isTrue(renderShell)) {
			// Create the bone DIV that holds the visualization
			Tag div = getTagsFactory().newDivTag();
			div.setAttributes(getAttributesBone());
			
			// The layout takes precedence; the visualization is rendered only when renderLayout
			// reports it drew nothing. With the shell, both go inside the bone DIV.
			if (!renderLayout(div.getContent())) {
				renderVisualization(div.getContent());
			}
			
			div.render(paramMarkupOutput);
			// The javascript is written after the closed DIV and only when the shell is rendered;
			// without the shell no script is emitted here.
			renderJavascript(paramMarkupOutput);
		}
		else {
			if (!renderLayout(paramMarkupOutput)) {
				renderVisualization(paramMarkupOutput);
			}
		}
	}
	
	/**
	 * Empty implementations; rendering goes through transformForRequestSuccessful
	 */
	public void renderLayout(MarkupOutput paramMarkupOutput, ReportBean paramReportBean) {}
	public void renderData(MarkupOutput paramMarkupOutput, ReportBean paramReportBean) {}
	public void renderCenter(MarkupOutput paramMarkupOutput, ReportBean paramReportBean) {}
	
	/**
	 * Renders the appropriate visualization
	 */
	public abstract void renderVisualization(MarkupOutput paramMarkupOutput);
	
	public Map getAttributesBone() {
    	HashMap attributes = new HashMap();

    	// Outside DHTML the bone DIV gets no attributes, so no id, script class or "ivgb" marker
    	// reaches the page.
    	if (this.isDhtml()) {
	        attributes.put("id", getBoneId());
	        attributes.put("name", getBoneId());
	        attributes.put("scriptClass", getGridScriptClass());
	        
	        attributes.put("ivgb", "1");
    	}
    	return attributes;
    }
	
	/**
	 * Get the report XML using a transform style. This is generally used when
	 * working with a single report
	 */
	protected String getCustomReportXML() {
		String returnValue = "";
		String style = reportXMLStyle.getValue().toString();
		Transformable t = null;
		try {
			// Transform to the needed style
			t = ((Transformable) _bean);
			t.addTransformByStyle(style);
			// On any of the three transform failures the warning is logged and an empty string is
			// returned, so callers cannot tell a failure from empty XML.
			returnValue = t.transform(style).getCopyAsString();
		} catch (WebTransformException e) {
			Log.logger.logp(
					Level.WARNING, CLASS_NAME
					, "getCustomReportXML"
					, "Error transforming report bean with style: '" + style + "'", e);
		} catch (TransformDoesNotExistException e) {
			Log.logger.logp(
					Level.WARNING, CLASS_NAME
					, "getCustomReportXML"
					, "Error transforming report bean with style: '" + style + "'", e);
		} catch (KeyDoesNotExistException e) {
			Log.logger.logp(
					Level.WARNING, CLASS_NAME
					, "getCustomReportXML"
					, "Error transforming report bean with style: '" + style + "'", e);
		}
		
		return returnValue;
	}
	
	/**
	 * Get the URL to transform the report XML using the page specified on the reportXMLPageName
	 * parameter. This is generally used when working with a single report
	 */
	protected String getURLForCustomReportXML() {
		ParameterBuilder pb = getBaseURL();
		
		// A report bean is checked first; a view bean inside a document falls to the RWBean
		// branch. When neither is present the URL carries only the base parameters.
		if (getReportBean() != null) {
			// get the event
			WebEvent evt = getReportBean().getWebEvent(3004);
			evt.setArgumentValue(3004, reportXMLPageName.getValue().toString());
			pb.addEventInfo(evt, 368, 0);		
			pb.addParameter(getReportBean().getName() , getReportBean().saveState(0));
			pb.addParameter("styleName", reportXMLStyle.getValue().toString());
		} else if (getRWBean() != null) {
			// get the event
			WebEvent evt = getRWBean().getWebEvent(3004);
			evt.setArgumentValue(3004, rwPageName.getValue().toString());
			pb.addEventInfo(evt, 368, 0);		
			pb.addParameter(getRWBean().getName() , getRWBean().saveState(0));
			addCommonURLArgumentsForGridsInDocument(pb);
		}
		return pb.toString();
	}
	
	/**
	 * Get the base URL giving preference to what the useAbsoluteURLs says
	 */
	protected ParameterBuilder getBaseURL() {
		// Absolute or relative is decided by the useAbsoluteURLs parameter, false unless
		// configured.
		return getBaseURL(isTrue(useAbsoluteURLs));
	}
	
	/**
	 * Get the base URL based on absUrl
	 * @param absUrl whether to build an absolute URL
	 */
	protected ParameterBuilder getBaseURL(boolean absUrl) {
		return VisualizationsHelper.getBaseURL(absUrl, getAppContext(), (WebBean)_bean, true);
	}
	
	/**
	 * Let's you get the URL of the Task Processor to generate
	 * the custom report XML
	 */
	protected String getTaskURLForCustomReportXML() {
		return getTaskURLForReportContent("xml");
	}
	
	/**
	 * Let's you get the URL of the Task Processor to generate
	 * the content associated with the givent contentType
	 * @param contentType
	 */
	protected String getTaskURLForReportContent(String contentType) {
		return getTaskURLForReportData(contentType).toString();
	}
	
	/**
	 * Let's you get the URL of the Task Processor to generate
	 * the content associated with the given content type
	 * @param contentType
	 */
	protected ParameterBuilder getTaskURLForReportData(String contentType) {
		ParameterBuilder pb = getTaskBaseURL(contentType);
		
		if (getReportBean() != null) {
			pb.addParameter("styleName", reportXMLStyle.getValue().toString());
			
			try {
				// The message ID is optional; without one the task URL is built without "msgID".
				pb.addParameter("msgID", getReportBean().getMessageID());
			} catch (WebBeanException e){
				// there's no message ID, let it be
			}
			pb.addParameter("resultFlags", getResultFlags(getReportBean().getViewMode()));
			pb.addParameter(getReportBean().getName() , getReportBean().saveState(0));
			
			// add the row to start at
			ReportPageInfo rpi = getReportBean().getReportPageInfo();
			
			// Starting row and column are fetched separately so that failing to read one still
			// lets the other and the page sizes be added.
			try {
				pb.addParameter("startRow", String.valueOf(rpi.getStartingRow()));
			} catch (WebBeanException e) {
				Log.logger.logp(
						Level.WARNING, CLASS_NAME
						, "getTaskURLForCustomReportXML"
						, "Error getting the window settings.", e);		
			}
			try {
				pb.addParameter("startCol", String.valueOf(rpi.getStartingColumn()));
			} catch (WebBeanException e) {
				Log.logger.logp(
						Level.WARNING, CLASS_NAME
						, "getTaskURLForCustomReportXML"
						, "Error getting the window settings.", e);		
			}
			pb.addParameter("maxRows", String.valueOf(rpi.getRowsPerPage()));
			pb.addParameter("maxCols", String.valueOf(rpi.getColumnsPerPage()));
			pb.addParameter("taskId", "reportExecute");
		} else if (getRWBean() != null) {
			pb.addParameter(getRWBean().getName() , getRWBean().saveState(0));
			pb.addParameter("gridsResultFlags", getResultFlags(getViewBean().getViewMode()));
			addCommonURLArgumentsForGridsInDocument(pb);
			pb.addParameter("taskId", "RWExecute");
		}
		
		return pb;
	}
	
	/**
	 * Returns the result flags to use depending on the view mode
	 * @param windowMode What mode are we in 
	 */
	protected String getResultFlags(int windowMode) {
		// Grid mode (view mode 1) uses the base flags; every other mode ORs in 0x400, giving
		// 8791584.
		int resultExecFlags = 8790560;
		// any mode other than grid mode gets the extra flag
		if (windowMode != 1) {
			resultExecFlags = resultExecFlags 
				| 0x400;
		}
		
		return String.valueOf(resultExecFlags);
	}
	
	/**
	 * Adds the URL arguments needed for a grid in a document
	 * @param pb
	 */
	private void addCommonURLArgumentsForGridsInDocument(ParameterBuilder pb) {
		pb.addParameter("styleName", documentStyle.getValue().toString());
		pb.addParameter("gridStyle", reportXMLStyle.getValue().toString());
		pb.addParameter("partialDisplayKeys", getGridKeys());	
		pb.addParameter("sliceID", String.valueOf(getViewBean().getSliceID()));
	}
	
	/**
	 * Get the task URL to execute the task with the given parameters for the task
	 */
	protected ParameterBuilder getTaskBaseURL() {
		return VisualizationsHelper.getTaskBaseURL(isTrue(useAbsoluteURLs), getAppContext(), getTaskProcessorBaseURL());
	}
	
	protected ParameterBuilder getTaskBaseURL(String contentType) {
		return VisualizationsHelper.getTaskBaseURL(isTrue(useAbsoluteURLs), getAppContext(), getTaskProcessorBaseURL(), contentType);
	}
	
	public String getDescription() {
		return "Generates the output for a data visualization for a report";
	}
	
	protected boolean isGridTransform() {
		return true;
	}

	protected boolean isGraphTransform() {
		return true;
	}
	
	/**
	 * If we're in a grid in a document, return the comma separated list
	 * of secondary providers that need to be included for the grid to work
	 * correctly on a graph in a dashboard.
	 * <p>
	 * Make sure the formatting flag "SecondaryDataProviders" is checked since
	 * it's used to retrieve the list
	 */
	protected String getGridKeys() {
		// The view bean's own name always comes first, so the result is never empty; valid
		// secondary providers are appended after it, comma separated.
		StringBuffer gridNames = new StringBuffer(getViewBean().getName());
		
		try {
			String secondaryProviders = 
				getViewBean().getFormat(1)
					.getValue("FormattingWidget"
							, "SecondaryDataProviders");
			
			if (StringUtils.isNotEmpty(secondaryProviders)) {
				StringTokenizer tknzr = new StringTokenizer(secondaryProviders, ",");
				
				while (tknzr.hasMoreTokens()) {
					String key = tknzr.nextToken();
					
					try {
						// A secondary provider key is added only if the document resolves it to a
						// related view bean; unresolvable keys are logged and dropped, keeping the
						// list usable. getRWBean returns null outside a document, so this path
						// relies on a document parent.
						if (getRWBean().getRelatedViewBean(getViewBean(), key) != null) {
							gridNames.append(",").append(key);
						} else {
							Log.logger.logp(
									Level.SEVERE, CLASS_NAME
									, "getGridKeys"
									, "Error obtaining secondary data provider with key: '" 
									+ key + "'. Please reset secondary data providers");
									
						}
					} catch (WebBeanException e) {
						Log.logger.logp(
								Level.SEVERE, CLASS_NAME
								, "getGridKeys"
								, "Error obtaining secondary data provider with key: '" 
								+ key + "'. Please reset secondary data providers", e);						
					}
				}
			}	
			
		} catch (WebObjectsException e) {
			Log.logger.logp(
					Level.WARNING, CLASS_NAME
					, "getGridKeys"
					, "Error obtaining secondary data provider with key: '" 
					+ getViewBean().getName() + "'", e);
		} catch (IllegalArgumentException e) {
			Log.logger.logp(
					Level.WARNING, CLASS_NAME
					, "getGridKeys"
					, "Error obtaining secondary data provider with key: '" 
					+ getViewBean().getName() + "'", e);
		}
		
		return gridNames.toString();
	}
	
	@Override
	protected void setBoneProperties(JsonGenerator params) {
		// Selection data and selector-control JSON are added only for document grids in the
		// interactive view mode that is not the optimized one.
		if (isRWBean() && (isFeatureAvailable("rw-interactive-view-mode")
				&& !isFeatureAvailable("rw-optimized-interactive-view-mode"))) {
	  		params.setProperty("selectionData", getSelectionDataJSON());
	  		getSelectorControlHelper().addJson(params);
		}
  		if (!isRWBean()) {
	  		getHyperLinkHelper().addHyperLinkJson(params);
	  		getElemsMapHelper().addJson(params);
  		}
  		
  		//drag and drop is disabled on visualizations
  		params.setProperty("isDndEnabled", false);
  		params.setProperty("isVisBone", true);

  		super.setBoneProperties(params);
    }

	protected JsonGenerator getSelectionDataJSON() {
		try {
			boolean gridHasData = false;
			JsonGenerator rv = new JsonGenerator();
			WebReportGrid wrg = getViewBean().getViewInstance().getGridData().getWebReportGrid();
			JsonGenerator ttls = new JsonGenerator();
			
			//we will calculate and set selections for Attr Fms and Sub Total
			gridHasData |= addSelectionDataForTitles(ttls, wrg, true);
			gridHasData |= addSelectionDataForTitles(ttls, wrg, false);
			
			rv.setProperty("attl", ttls);
			rv.setProperty("cs", isFeatureAvailable("rw-interactive-view-mode"));
			
			// Returns an empty generator rather than null when no title has a control, so callers
			// get an empty object; only a checked exception while reading the grid yields null.
			return (gridHasData) ? rv : new JsonGenerator();
		} catch (MSTRCheckedException e) {
			Log.logger.logp(
					Level.WARNING, CLASS_NAME
					, "getSelectionDataJSON"
					, "Error fetching grid headers", e);
			return null;
		} 
	}
	
	protected JsonGenerator getControlLinksJson() {
		return getSelectorControlHelper().getControlLinksJson();
	}
	
	private boolean addSelectionDataForTitles(
			JsonGenerator jg, final WebReportGrid wrg, final boolean areRows) 
					throws WebObjectsException {
		WebGridHeaders hdrs;
		WebGridTitles ttls;
		boolean hasData = false;
		
		if (wrg == null) {
			return false;
		}
		
		if (areRows) {
			hdrs = wrg.getRowHeaders();
			ttls = wrg.getRowTitles(); 			
		} else {
			hdrs = wrg.getColumnHeaders();
			ttls = wrg.getColumnTitles();
		}
		
		
		for (int ti = 0; ti < ttls.size(); ++ti) {
	    	WebTitle wt = ttls.get(ti);
	    	Set<String> selElems = new HashSet<String>();
	    	RWControl rwc = wt.getWebTemplateUnit().getControl();
	    	
	    	if (rwc != null) {
		    	hasData = true;
		    	JsonGenerator tjg = new JsonGenerator();
		    	JsonGenerator jgTitleEL = new JsonGenerator();
		    	
		    	boolean isTotSelected = false;
		    	
		    	if (areRows) {
			    	// Each row contributes the header at position ti; a selected total in any row
			    	// marks the title's total as selected.
			    	for (int ri = 0; ri < hdrs.size(); ++ri) {
			    		WebHeaders hs = hdrs.get(ri);	    		
			    		// Row headers are stored per row, one header per row title, so the title
			    		// index ti picks the header inside each row; rows shorter than ti are
			    		// skipped rather than indexed out of range.
			    		if (ti <  hs.size()) {
			    			WebHeader wh = hs.get(ti);
			    			generateElemListAndSelections(wrg, areRows, selElems, jgTitleEL, wh);
			    			
			    			//check if its total and if it's selectable
				    		if (wh.isTotal() && wh.isCurrentSelectorElement()) {
				    			isTotSelected = true;
				    		}
			    		}
			    	}
		    	} else {
		    		// Column headers are stored per title, so ti picks a whole header list; a
		    		// title with no matching header list adds no elements or selections.
		    		if (hdrs.size() > ti) {
			    		for (int ci = 0; ci < hdrs.get(ti).size(); ++ci) {
			    			WebHeader wh = hdrs.get(ti).get(ci);
			    			
			    			generateElemListAndSelections(wrg, areRows, selElems, jgTitleEL, wh);
			    			
			    			//check if its total and if it's selectable
				    		if (wh.isTotal() && wh.isCurrentSelectorElement()) {
				    			isTotSelected = true;
				    		}
			    		}
		    		}
		    	}
		    	
		    	if (isFeatureAvailable("rw-interactive-view-mode")) {
			    	int dynSel = 0;
			    	
			    	try { 
			    		if (rwc instanceof RWSelectorControl) {
			    			RWGroupByElements gbes = ((RWSelectorControl) rwc).getCurrentElements();
			    			// Any failure while reading the current elements is swallowed and
			    			// leaves dynSel at 0, so "ias" is then reported as false.
			    			dynSel = (gbes != null && gbes.contains("u;")) ? 1 : 0;
			    		}
			    	} catch (Exception e) {}
			    	
			    	// "ias" needs both show-all and a current element set containing "u;"; "iaa"
			    	// reflects show-all alone.
			    	tjg.setProperty("ias", rwc.isShowAll() && dynSel != 0);		    	
			    	tjg.setProperty("iaa", rwc.isShowAll());
			    	tjg.setProperty("ita", rwc.getSubtotals() != null && rwc.getSubtotals().getShowTotal());
			    	tjg.setProperty("its", isTotSelected);
			    	tjg.setProperty("cms", rwc.canMultiSelect());		    		
		    	}
		    	
		    	// The selection set removes duplicate element IDs, so an element that appears
		    	// under several headers is listed once; order in the array follows the HashSet and
		    	// is not stable.
		    	String[] sel = new String[selElems.size()];
		    	selElems.toArray(sel);
		    	tjg.setProperty("sel", sel);
		    	tjg.setProperty("n", wt.getWebTemplateUnit().getAlias());
		    	
		    	//if enabled through the render el on selection data json parameter
		    	//then add the element list to the titleEL
		    	if (isTrue(renderElementListOnSelectionDataJson)) {
		    		tjg.setProperty("el", jgTitleEL);
		    	} 
		    	
		    	String ttlID = "";
		    	
		    	// title type 3 is the metrics title
		    	if (wt.getType() == 3) {
		    		ttlID = "Metrics";
		    	} else if (wt.getTarget() != null) {
		    		ttlID = wt.getTarget().getID();
		    	}
		    	
		    	// Titles that are neither the metrics title nor have a target are stored under the
		    	// empty key, so a later such title replaces an earlier one.
		    	jg.setProperty(ttlID, tjg);
	    	}
		}
		
		return hasData;
	}

	private void generateElemListAndSelections(final WebReportGrid wrg,
			final boolean areRows, Set<String> selElems,
			JsonGenerator jgTitleEL, WebHeader wh) throws WebObjectsException {
		// With the element-list parameter off, only the selection set is filled and jgTitleEL
		// stays empty, which matches it not being written as "el" in that case.
		if (!isTrue(renderElementListOnSelectionDataJson)) {
			generateSelections(wrg, areRows, selElems, wh);
		} else {			
			if (wh.getTitle().getWebTemplateUnit().getControl() != null) {
				JsonGenerator elementJson = new JsonGenerator();
				
				String elID = WebElementHelper.reduceElementID(wh.getWebElement().getID());
							
				//get the element id
	    		elementJson.setProperty("id", elID);
	    		
	    		//get the metric value
	    		int r = 0;
	    		int c = 0;
	    		
	    		if (areRows) {
	    			r = wh.getOrdinal();
	    		} else {
	    			c = wh.getOrdinal();
	    		}
	    		
	    		// Row r is read while the column index c is not checked against the row's size, so
	    		// an ordinal past the end of that row throws from get(c). For a row header with
	    		// ordinal 2, r is 2 and c stays 0.
	    		if (
	    			wrg.getGridRows() != null && wrg.getGridRows().size() > 0
	    			&& wrg.getGridRows().get(r) != null && wrg.getGridRows().get(r).size() > 0
	    		) {
		    		elementJson.setProperty("m", wrg.getGridRows().get(r).get(c).getValue());
	    		}
	    		
	    		jgTitleEL.setProperty(wh.getDisplayName(), elementJson);
			    			
    			//if the element is a default selected element by the user
		    	//then add to the selection set
    			if (wh.isCurrentSelectorElement()) {
    				// The selection set holds reduced element IDs, the same form used as "id" in
    				// the element list.
    				selElems.add(elID);
    			}
			}
		}
	}
	
	private void generateSelections(final WebReportGrid wrg,
			final boolean areRows, Set<String> selElems,
			WebHeader wh) throws WebObjectsException {
		if (wh.getTitle().getWebTemplateUnit().getControl() != null) {
			String elID = WebElementHelper.reduceElementID(wh.getWebElement().getID());
    			//if the element is a default selected element by the user
		    	//then add to the selection set
			if (wh.isCurrentSelectorElement()) {
				selElems.add(elID);
			}
			
		}	
	}

	/**
	 * Returns null unless the bean's parent is an RWBean, which is how a grid inside a document is
	 * told apart from a standalone report.
	 */
	protected RWBean getRWBean() {			
		RWBean rwBean = null;
		Object parent = _bean.getParent();
		
		if (parent instanceof RWBean) {
			rwBean = (RWBean) parent;
		}
		
		return rwBean;
	}

	
	/**
	 * Get the web report grid from the report bean or the view bean depending
	 * on what's available
	 * @return The grid or null
	 */
	protected WebReportGrid getWebReportGrid() {
		// A report bean is preferred; the view bean is used only when it has a view instance. Bean
		// or object errors are logged and give null, as does having neither.
		try {
			if (getReportBean() != null) {
				return getReportBean().getReportData().getWebReportGrid();							
			} else if (getViewBean() != null && getViewBean().getViewInstance() != null) {
				return getViewBean().getViewInstance().getGridData().getWebReportGrid();
			} else {
				return null;
			}
		} catch (WebObjectsException e) {
			Log.logger.logp(
					Level.WARNING, CLASS_NAME
					, "getWebReportGrid"
					, "Error getting Web Report Grid", e);		
			return null;
		} catch (WebBeanException e) {
			Log.logger.logp(
					Level.WARNING, CLASS_NAME
					, "getWebReportGrid"
					, "Error getting Web Report Grid", e);		
			return null;
		}	
	}
	
	public String getMojoWidgetId() {
		return mojoWidgetId;
	}

	public void setMojoWidgetId(String mojoWidgetId) {
		this.mojoWidgetId = mojoWidgetId;
	}
}
