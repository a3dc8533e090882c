/*
 * Renders a report or document grid as simplified XML: an optional report_data_list root holding
 * one report_data node with the grid definition (properties, styles, objects, template axes,
 * metadata and page-by info), then raw_data with header references and one r element per output
 * row, followed by any secondary data providers. renderXml drives the flow, and renderDefinition
 * runs before renderRawData, so the definition comes first inside report_data. The metric header
 * list and the metrics header position are computed on first use and cached in fields for the rest
 * of the instance's life. With mobile optimization on, _columnMaps collects headers per output
 * column across all rows, so a repeated element is written as an index back to its first
 * occurrence. _hasSubtotals is set while values are written and is read only after renderValues
 * returns.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.WebTools;
import com.ralrerix.utils.localization.LocaleInfo;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.XMLUtils;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.ResultSetBean;
import com.ralrerix.web.beans.ViewBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.objects.WebAxis;
import com.ralrerix.web.objects.WebElementHelper;
import com.ralrerix.web.objects.WebFormat;
import com.ralrerix.web.objects.WebGraphProperties;
import com.ralrerix.web.objects.WebGridHeaders;
import com.ralrerix.web.objects.WebGridTitles;
import com.ralrerix.web.objects.WebHeader;
import com.ralrerix.web.objects.WebHeaders;
import com.ralrerix.web.objects.WebMetric;
import com.ralrerix.web.objects.WebMetricHeader;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebProperty;
import com.ralrerix.web.objects.WebPropertyGroup;
import com.ralrerix.web.objects.WebPropertySet;
import com.ralrerix.web.objects.WebRow;
import com.ralrerix.web.objects.WebRowValue;
import com.ralrerix.web.objects.WebSessionInfo;
import com.ralrerix.web.objects.WebSubTitle;
import com.ralrerix.web.objects.WebSubTitles;
import com.ralrerix.web.objects.WebTemplate;
import com.ralrerix.web.objects.WebTemplateMetric;
import com.ralrerix.web.objects.WebTemplateMetrics;
import com.ralrerix.web.objects.WebTemplateUnit;
import com.ralrerix.web.objects.WebTitle;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.KeyDoesNotExistException;
import com.ralrerix.web.transform.TransformDoesNotExistException;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * ReportXMLTransform is a transform that renders a simplified version of the
 * report XML. The output has a report_data_list root node (optional) holding
 * report_data nodes, each with the definition of the grid and its raw data.
 */
public class ReportXMLTransform extends AbstractSimplifiedReportXMLTransform {
	/**
	 * One ColumnMap per output header position, created on demand by addToColumn and kept across
	 * rows, so a header seen in an earlier row can be referenced by index from later rows.
	 */
	private ArrayList _columnMaps = new ArrayList();
	/**
	 * -1 means not computed yet; getMetricsHeaderPosition replaces it once with a summed title
	 * span and reuses that value afterwards.
	 */
	private int _metricsHeaderPosition = -1;
	/**
	 * Stays null until getListOfMetricHeaders builds it; from then on the cached list is returned
	 * without looking at the grid again.
	 */
	private HashList _listOfMetricHeaders = null;
	/**
	 * Set by renderValue whenever an element ID starting with "D" is written; renderRawData turns
	 * it into the has_subtotals attribute after the rows are rendered.
	 */
	private boolean _hasSubtotals = false;

	/**
	 * Count of page-by rows plus ordinary rows produced by the last renderValues call, which is
	 * also written as the cn attribute.
	 */
	protected int _rowCount = 0;
	/**
	 * Returned by getValidationMessage; no code in this class assigns it.
	 */
	protected String _errorMessage;

	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.ReportXMLTransform";

	/**
	 * Form parameters that control the behavior of this transform.
	 */
	public FormalParameter _renderReportDataListNode = addFormalParameter(
			"renderReportDataListNode", 4,
			Boolean.TRUE, "Whether to render the root node (report_data_list)");

	/**
	 * When true, the header renderers in this class write every header cell and header oi tag with
	 * an empty style, so no stid is set on them; metric values still carry their own CSS class
	 * from renderValue.
	 */
	public FormalParameter _renderMetricNumberFormattingOnly = addFormalParameter(
			"renderMetricNumberFormattingOnly", 4,
			Boolean.TRUE,
			"Whether only the metric values have 'style' attribute associated with them "
					+ "and only the FormattingNumber property set is included in the styles section");

	/**
	 * Read only by renderRowsForMetricsOnColumns: when true, subtotal rows are kept and every cell
	 * is grouped, even one without a column header.
	 */
	public FormalParameter _renderSubtotals = addFormalParameter(
			"renderSubtotals", 4, Boolean.FALSE,
			"Whether to render subtotals in the output");

	/**
	 * Holds the transform style name applied to each related view bean; the empty default makes
	 * doRenderSecondaryDataProviders return false. The constant it names, declared below, is a
	 * compile-time constant string, so it already has its value when this field initializer runs.
	 */
	public FormalParameter _secondaryProviderStyle = addFormalParameter(
			FP_SECONDARY_PROVIDER_STYLE, 1, "",
			"Style to use to render the secondary data providers along with the current bean (only for Grids in Documents)");

	public static final String FP_SECONDARY_PROVIDER_STYLE = "secondaryProviderStyle";

	/**
	 * With the default false, renderProperties adds the visualization or widget property to the
	 * first prs node.
	 */
	public FormalParameter _excludeVisualizationProperties = addFormalParameter(
			FP_EXCLUDE_VISUALIZATION_PROPERTIES, 4,
			Boolean.FALSE, "Whether to exclude visualization-related properties from the XML.");
	
	public static final String FP_EXCLUDE_VISUALIZATION_PROPERTIES = "excludeVisualizationProperties";

	/**
	 * Turns on column-map back-references in renderRowHeaders and renderColumnHeaders, and is
	 * passed to WebElementHelper.reduceElementID and PageByInfo.buildXML.
	 */
	public FormalParameter _optimizeMobileXML = addFormalParameter(
			FP_OPTIMIZE_MOBILE_XML, 4, Boolean.FALSE,
			"Whether to implement a series of optimizations specific to mobile.");
	
	public static final String FP_OPTIMIZE_MOBILE_XML = "optimizeMobileXML";

	/**
	 * Names the first prs node "Template Formatting", adds a second "Mobile" prs in
	 * renderProperties, and lets renderObjectsAndTemplate add Mobile template properties.
	 */
	public FormalParameter _includeMobileProperties = addFormalParameter(
			FP_INCLUDE_MOBILE_PROPERTIES, 4, Boolean.FALSE,
			"Whether to include mobile-specific properties in the XML.");

	public static final String FP_INCLUDE_MOBILE_PROPERTIES = "includeMobileProperties";
	
	/**
	 * Controls renderPageByInfo, and also makes renderObjectsAndTemplate loop over axis 3 as well
	 * as axes 1 and 2.
	 */
	public FormalParameter _renderPagebyInfo = addFormalParameter(
			FP_RENDER_PAGEBY_INFO, 4, Boolean.TRUE,
			"Whether to render page by info in the XML.");
	
	public static final String FP_RENDER_PAGEBY_INFO = "renderPageByInfo";

	/**
	 * When false, renderDefinition leaves out the styles section.
	 */
	public FormalParameter _renderStyles = addFormalParameter(
			FP_RENDER_STYLES, 4, Boolean.TRUE,
			"Whether to render styles in the XML.");
	
	public static final String FP_RENDER_STYLES = "renderStyles";
	
	public FormalParameter _renderPageByAxis = addFormalParameter(
			FP_RENDER_PAGEBY_AXISE, 4, Boolean.FALSE,
			"Whether to include page by axis XML.");
	
	public static final String FP_RENDER_PAGEBY_AXISE = "renderPageByAxis";
	/**
	 * Returns true if only the metric values have "style" attribute associated
	 * with them and only the FormattingNumber property set is included in the
	 * styles section.
	 * 
	 * @return True if only the metric values have "style" attribute associated
	 *         with them and only the FormattingNumber property set is included
	 *         in the styles section
	 */
	@Override
	boolean renderMetricNumberFormattingOnly() {
		return (Boolean) _renderMetricNumberFormattingOnly.getValue();
	}

	@Override
	public void renderXml(MarkupOutput output) {
		// With the root node, the global default format, the report_data node and the secondary
		// provider output all go into the root's content; without it, report_data and the
		// secondary providers are appended straight to the caller's output.
		if ((Boolean) _renderReportDataListNode.getValue()) {
			Tag reportDataListNode = getTagsFactory().newTag("report_data_list");
			addCreationTimeAttribute(reportDataListNode);
			addScopeAttribute(reportDataListNode);
			renderGlobalDefaultFormat(reportDataListNode.getContent());
			renderReportXml(reportDataListNode.getContent());
			renderSecondaryProviders(reportDataListNode.getContent());
			// The root is rendered only after all of its children have been added to its content.
			reportDataListNode.render(output);
		} else {
			renderReportXml(output);
			renderSecondaryProviders(output);
		}
	}

	private void renderGlobalDefaultFormat(MarkupOutput markupOutput) {
		if (!isIncludeMDProperties()){
			return;
		}
	}

	/**
	 * Reads a comma-separated key list from the FormattingWidget/SecondaryDataProviders value of
	 * format 1 and appends each related view bean's transform output. Failures for one key are
	 * logged and the loop moves on; a failure reading the list logs once and renders no providers.
	 * Example: "k1,,k2" gives the keys k1 and k2, because StringTokenizer skips empty tokens;
	 * tokens are not trimmed, so "k1, k2" yields " k2".
	 */
	private void renderSecondaryProviders(MarkupOutput output) {
		try {
			if (doRenderSecondaryDataProviders()) {
				String keys = getViewBean().getFormat(1)
						.getValue("FormattingWidget", "SecondaryDataProviders");
				if (StringUtils.isNotEmpty(keys)) {
					StringTokenizer tokenizer = new StringTokenizer(keys, ",");
					while (tokenizer.hasMoreTokens()) {
						String key = tokenizer.nextToken();
						try {
							final ViewBean rel = getRWBean().getRelatedViewBean(getViewBean(), key);
							// A key with no related view bean is skipped without a log entry.
							if (rel != null) {
								String styleName = _secondaryProviderStyle.getValue().toString();
								try {
									output.append(rel.transform(styleName));
								} catch (TransformDoesNotExistException e) {
									Log.logger.logp(Level.WARNING, CLASS_NAME,
											"renderSecondaryProviders",
											"Could not transform secondary data provider with style: '"
													+ styleName + "'",
											e);
								} catch (KeyDoesNotExistException e) {
									Log.logger.logp(Level.WARNING, CLASS_NAME,
											"renderSecondaryProviders",
											"Could not transform secondary data provider with style: '"
													+ styleName + "'",
											e);
								}
							}
						} catch (WebBeanException e) {
							Log.logger.logp(Level.WARNING, CLASS_NAME,
									"renderSecondaryProviders",
									"Error obtaining secondary data provider with key: '" + key + "'",
									e);
						}
					}
				}
			}
		} catch (WebObjectsException e) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "renderSecondaryProviders",
					"Cannot read secondary data providers", e);
		} catch (IllegalArgumentException e) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "renderSecondaryProviders",
					"Cannot read secondary data providers", e);
		}
	}

	protected boolean doRenderSecondaryDataProviders() {
		// Short-circuit order means format 1 is fetched only when a document bean exists and the
		// style name is not empty.
		return getRWBean() != null
				&& StringUtils.isNotEmpty(_secondaryProviderStyle.getValue().toString())
				&& getViewBean().getFormat(1) != null;
	}

	/**
	 * Adds the scope attribute to the root node
	 * 
	 * @param reportDataListNode
	 */
	private void addScopeAttribute(Tag reportDataListNode) {
		// scp is 1 for reports and 2 for any other bean.
		if (isReport()) {
			reportDataListNode.setAttribute("scp", String.valueOf(1));
		} else {
			reportDataListNode.setAttribute("scp",
					String.valueOf(2));
		}
	}

	private void renderReportXml(MarkupOutput output) {
		// Exactly one report_data node is rendered per call, whatever the status; only status 3
		// fills in attributes and content, and every other status gets a single error child.
		Tag reportDataNode = getTagsFactory().newTag("report_data");
		int resultStatus = getResultsSetBean().getXMLStatus();
		if (resultStatus == 3) {
			try {
				reportDataNode.setAttribute("name", XMLUtils.escapeString(getGridName()));
				reportDataNode.setAttribute("id", getGridID());
				// istab is "1" or "0" according to isTabular on the current template.
				reportDataNode.setAttribute("istab", (isTabular(getWebTemplate()) ? "1" : "0"));

				// Add the locale as attributes
				WebSessionInfo wsi = getViewBean().getSessionInfo();
				// Locale attributes are written only when session info exists; locid is the
				// numeric LCID that LocaleInfo derives from the Java locale.
				if (wsi != null) {
					Locale loc = wsi.getLocale();
					reportDataNode.setAttribute("locl", loc.getLanguage());
					reportDataNode.setAttribute("locc", loc.getCountry());

					String id = String.valueOf(LocaleInfo.convertJavaLocaleToLCID(loc));
					reportDataNode.setAttribute("locid", id);
				}

				// isValidTemplate signals merged row headers with an IllegalArgumentException,
				// which is not among the types caught below and so leaves renderXml.
				if (isValidTemplate()) {
					// Definition first, then raw_data, so the children of report_data appear in
					// that order.
					renderDefinition(reportDataNode);
					renderRawData(reportDataNode);
				}
			} catch (WebObjectsException e) {
				// Attributes and children added before the exception stay in place, so the node
				// can hold partial content followed by the error child.
				reportDataNode.addChild("error").addTextChild(
						"WebObjectsException encountered: " + XMLUtils.escapeString(e.toString()));
			} catch (WebBeanException e) {
				reportDataNode.addChild("error").addTextChild(
						"WebBeanException encountered: " + XMLUtils.escapeString(e.toString()));
			} catch (MSTRCheckedException e) {
				reportDataNode.addChild("error").addTextChild(e.getMessage());
			}

		} else if (resultStatus == 6) {
			// Status 6 gets the prompt message; any other status except 3 gets the generic message
			// with the status number.
			reportDataNode
					.addChild("error")
					.addTextChild(
							"Object executed is in prompt status."
									+ " Please resolve prompts and use the message ID.");
		} else {
			reportDataNode.addChild("error").addTextChild(
					"Object status is not successful. Status is :" + resultStatus);

		}

		reportDataNode.render(output);
	}

	/**
	 * Get the validation message
	 * 
	 * @return
	 */
	protected String getValidationMessage() {
		return _errorMessage;
	}

	/**
	 * Checks if the template is valid
	 * 
	 * @return boolean
	 * @throws MSTRCheckedException
	 */
	protected boolean isValidTemplate() throws MSTRCheckedException {
		// The only rejection is merged row headers, raised as an exception; otherwise the method
		// returns true, so callers never see false.
		if (isMergeRowHeaders()) {
			// Report property "Merge Cells" must be off
			throw new IllegalArgumentException(
					"Report has merge row headers. Make sure the report property 'MergeCells' is off, this can be done on the GUI through the grid editor");
		}

		return true;
	}

	/**
	 * Is the grid a tabular report?
	 * 
	 * @return boolean
	 */
	protected static boolean isTabular(WebTemplate template) {
		// Tabular means the rows axis is non-empty, no unit of type 3 is on rows, and every column
		// unit is of type 3. Example: rows {Region} and columns {metrics} gives true; rows
		// {Region} with an empty columns axis also gives true; an empty rows axis gives false.
		if (template == null) {
			return false;
		}

		// If any unit other than metrics is on columns, then return not tabular
		WebAxis columnAxis = template.getColumns();
		// A null columns axis counts as having nothing on columns, so it does not prevent a
		// tabular result.
		if (columnAxis != null) {
			for (int i = 0; i < columnAxis.size(); i++) {
				if (columnAxis.get(i).getUnitType() != 3) {
					return false;
				}
			}
		}

		// If the rows are empty, then it is not considered tabular
		WebAxis rowAxis = template.getRows();
		if (rowAxis == null || rowAxis.size() == 0) {
			return false;
		}

		// If metrics are on rows, then return not tabular
		if (rowAxis != null) {
			for (int i = 0; i < rowAxis.size(); i++) {
				if (rowAxis.get(i).getUnitType() == 3) {
					return false;
				}
			}
		}

		return true;
	}

	protected void renderDefinition(Tag reportDataNode) throws WebObjectsException, WebBeanException {
		// The children of report_data are added in this order: properties, optional styles,
		// objects and template, optional metadata properties, optional page-by info.
		renderProperties(reportDataNode);
		if((Boolean) _renderStyles.getValue()){
			renderStyles(reportDataNode);
		}
		renderObjectsAndTemplate(reportDataNode);
		if(isIncludeMDProperties()){
			renderReportMDPropetries(reportDataNode);
		}
		if((Boolean) _renderPagebyInfo.getValue()){
			renderPageByInfo(reportDataNode);	
		}

	}

	private ResultSetBean getResultsSetBean() {
		ResultSetBean gridBean = null;
		// Reports read their status from the report bean and documents from the document bean;
		// renderReportXml calls getXMLStatus on whichever is returned.
		if (isReport()) {
			gridBean = getReportBean();
		} else {
			gridBean = getRWBean();
		}
		return gridBean;
	}

	private void renderPageByInfo(Tag reportDataNode) {
		if (isPageByInfoSet()) {
			PageByInfo pageByInfo = getPageByInfo();
			if (pageByInfo != null) {
				// The page-by XML is built as a string by PageByInfo and added as a text child,
				// with the mobile flag passed through.
				String pageByInfoString = pageByInfo.buildXML(true,_optimizeMobileXML.getValue() == Boolean.TRUE);
				reportDataNode.addTextChild(pageByInfoString);
			}

		}
	}

	private void renderReportMDPropetries(Tag reportDataNode) throws WebObjectsException,
			WebBeanException {
		// Render the graph properties when the view mode includes the graph
		if ((getViewBean().getViewMode() & 2) != 0) {
			WebGraphProperties propertySetGraph = getViewBean().getGraphBean().getGraphObject().getGraphProperties(true);
			reportDataNode.addTextChild(propertySetGraph.getXML());			
		}
		// This call adds nothing for reports.
		renderRWTemplateNodeFormat(reportDataNode);
	}

	private void renderTemplatePropertiesXML(Tag templateOpenTag) throws WebObjectsException, WebBeanException {
		Tag child = templateOpenTag.addChild("properties_xml");
		if(isReport()){
			 // For reports, property sets 1 and 4 of the report instance both go under a single
			 // properties_xml node; documents use the view instance's template property sets
			 // instead.
			 WebPropertyGroup fwgridWpg = getReportBean().getReportInstance()
					.getPropertySets(1);
			 renderPropertyGroup(child, fwgridWpg);
			 WebPropertyGroup wpg = getReportBean().getReportInstance()
						.getPropertySets(4);
			 renderPropertyGroup(child, wpg);

		}else{
			WebPropertyGroup fwgridWpg = getViewBean().getViewInstance().getTemplatePropertySets();
			renderPropertyGroup(child, fwgridWpg);
		}
	}
	
	private void renderRWTemplateNodeFormat(Tag reportDataNode) throws WebObjectsException,
	WebBeanException {
		if (!isReport()) {
			// Adds two rwfmt nodes, with rwft 1 and 2, holding view formats 1 and 2 in that order.
			WebFormat viewDefinition = getViewBean().getFormat(1);
			Tag format = reportDataNode.addChild("rwfmt");
			format.setAttribute("rwft", String.valueOf(1));
			renderFormat(format, viewDefinition);
			
			WebFormat formatBean = getViewBean().getFormat(2);
			Tag formatHelper = reportDataNode.addChild("rwfmt");
			formatHelper.setAttribute("rwft", String.valueOf(2));
			renderFormat(formatHelper, formatBean);
			}
	}

	
	private void renderTemplateFormat(Tag templateOpenTag) throws WebObjectsException,
			WebBeanException {
		// Both format tags are added before either one is filled, so template_report_format always
		// comes before template_data_format.
		Tag child = templateOpenTag.addChild("template_report_format");
		WebFormat reportFormat = getWebTemplate().getFormatContainer().getReportFormat();
		Tag child2 = templateOpenTag.addChild("template_data_format");
		WebFormat dataFormat = getWebTemplate().getFormatContainer().getDataFormat();
		renderFormat(child, reportFormat);
		renderFormat(child2, dataFormat);
	}

	private void renderAxisFormat(Tag templateChild, WebAxis axisAtIndex)
			throws WebObjectsException, WebBeanException {
		// The four tags are added in the order header, grid, subtotal header, subtotal grid, and
		// that is the order of the children, regardless of the order in which renderFormat fills
		// them below.
		if (isIncludeMDProperties()) {
			WebFormat gridFormat = axisAtIndex.getFormatContainer().getGridFormat();
			WebFormat gridHeaderFormat = axisAtIndex.getFormatContainer().getHeaderFormat();
			WebFormat subtotalGridFormat = axisAtIndex.getFormatContainer().getSubtotalGridFormat();
			WebFormat subtotalHeaderFormat = axisAtIndex.getFormatContainer().getSubtotalHeaderFormat();
			Tag headerFormatOpenTag = templateChild.addChild("header_format");
			Tag gridFormatOpenTag = templateChild.addChild("grid_format");
			Tag subHeaderFormatOpenTag = templateChild.addChild("subtotal_header_format");
			Tag subGridFormatOpenTag = templateChild.addChild("subtotal_grid_format");
			renderFormat(gridFormatOpenTag, gridFormat);
			renderFormat(headerFormatOpenTag, gridHeaderFormat);
			renderFormat(subGridFormatOpenTag, subtotalGridFormat);
			renderFormat(subHeaderFormatOpenTag, subtotalHeaderFormat);
		}
	}

	private void renderMetricFormat(Tag oiTag, WebTemplateMetric webTemplateMetricAtIndex) throws WebObjectsException,
			WebBeanException {
		// For a metric, header_format comes before grid_format; nothing is added unless metadata
		// properties are included.
		if (isIncludeMDProperties()) {
			WebFormat gridFormat = webTemplateMetricAtIndex.getFormatContainer().getGridFormat();		
			WebFormat gridHeaderFormat = webTemplateMetricAtIndex.getFormatContainer().getHeaderFormat();
			Tag headerFormatOpenTag = oiTag.addChild("header_format");
			Tag gridFormatOpenTag = oiTag.addChild("grid_format");
			renderFormat(gridFormatOpenTag, gridFormat);
			renderFormat(headerFormatOpenTag, gridHeaderFormat);
		}
	}

	private void renderPropertyGroup(Tag templateOpenTag, WebPropertyGroup wpg)
			throws WebObjectsException, WebBeanException {
		// Render the properties if they exist
		if(wpg == null){
			return;
		}
		Enumeration e3 = wpg.elements();
		while (e3.hasMoreElements()) {
			WebPropertySet wps = (WebPropertySet) e3.nextElement();
			Tag prsNode = templateOpenTag.addChild("prs");
			prsNode.setAttribute("n", wps.getName());
			// Render properties
			Enumeration e2 = wps.elements();
			while (e2.hasMoreElements()) {
				WebProperty wp = (WebProperty) e2.nextElement();
				Tag prNode = prsNode.addChild("pr");
				prNode.setAttribute("n", wp.getName());
				prNode.setAttribute("dt", String.valueOf(wp.getType()));
				prNode.setAttribute("v", XMLUtils.escapeString(wp.getValue()));
			}
		}
	}
	
	protected void renderProperties(Tag reportDataNode) {
		Tag prs;

		// The first prs node holds LongNames in every case; its n attribute is set only when
		// mobile properties are included.
		prs = reportDataNode.addChild("prs");
		if(_includeMobileProperties.getValue() == Boolean.TRUE){
			prs.setAttribute("n", "Template Formatting");
		}
		addPropertyTag(prs, "Template Formatting", "LongNames");
        
		if(_excludeVisualizationProperties.getValue() == Boolean.FALSE) {
			addVisPropsProperty(prs);
		}

		if(_includeMobileProperties.getValue() == Boolean.TRUE){
			prs = reportDataNode.addChild("prs");
			prs.setAttribute("n", "Mobile");
			// If reading the Mobile set fails, the empty Mobile prs node stays in the output and
			// the failure is only logged.
			try {
				if (isReport()) {
					renderPropertySet(getReportBean().getReportInstance().getPropertySet(1, "Mobile"), prs);
				} else {
					renderPropertySet(getRWBean().getRWInstance().getDocumentProperties().findItemByName("Mobile"),
							prs);
			}
			} catch (WebObjectsException e) {
				Log.logger.logp(Level.WARNING, CLASS_NAME,
						"renderProperties", "Could not render mobile properties: ", e);
			} catch (WebBeanException e) {
				Log.logger.logp(Level.WARNING, CLASS_NAME,
						"renderProperties", "Could not render mobile properties: ", e);
			} catch (IllegalArgumentException e) {
				Log.logger.logp(Level.WARNING, CLASS_NAME,
						"renderProperties", "Could not render mobile properties: ", e);
		}
		}
	}

	/**
	 * Add the visualization properties to the property collection.
	 * @param prs
	 */
	protected void addVisPropsProperty(Tag prs) {
		// Reports take Visualization/VisProps from property set 1 of the report instance;
		// documents take FormattingWidget/WidgetProps from format 1, with "" as the default.
		if (isReport()) {
			addPropertyTag(prs, "Visualization",
					"VisProps",
					ReportTransformHelper.getReportInstancePropertyValue(getReportBean(), 1,
							"Visualization", "VisProps"));
		} else {
			addPropertyTag(prs, "FormattingWidget",
					"WidgetProps", getViewBean().getFormat(1).getValue(
							"FormattingWidget", "WidgetProps", ""));
		}
	}

	/**
	 * @param reportDataNode
	 * @throws WebObjectsException
	 * @throws WebBeanException
	 */
	private void renderObjectsAndTemplate(Tag reportDataNode) throws WebObjectsException,
			WebBeanException {
		// objects and template are added as siblings before either is filled, so objects comes
		// first even though both are built together in the loop below.
		Tag objectsOpenTag = reportDataNode.addChild("objects");
		Tag templateOpenTag = reportDataNode.addChild("template");
		if(isIncludeMDProperties()){
			renderTemplateFormat(templateOpenTag);
			renderTemplatePropertiesXML(templateOpenTag);
		}		
		// A single counter runs over every axis and the page-by metric, so rfd numbers are
		// sequential across the whole template.
		RefIDCounter rfdCtr = new RefIDCounter();
		
		// Axes 1 and 2 by default. After the loop, templateChild is the last axis tag, and the
		// page-by metric below is appended to it.
		int axisLength = 2;
		Tag templateChild = null;
		//render mobile properties
		if(_includeMobileProperties.getValue() == Boolean.TRUE || isIncludeMDProperties()){
			try {
				WebPropertySet wps = null;
				if (isReport()) {
					wps = getReportBean().getReportInstance().getPropertySet(4, "Mobile");
					
				} else {
					wps = getViewBean().getViewInstance().getTemplatePropertySet("Mobile");
				}
				if(wps != null){
					Tag pivotProperties = templateOpenTag.addChild("prs");
					pivotProperties.setAttribute("n",
							"Mobile");
					 renderPropertySet(wps, pivotProperties);					
				}
			} catch (Exception e) {
				Log.logger.logp(
						Level.WARNING,
						CLASS_NAME,
						"renderObjectsAndTemplate",
						"Could not render mobile properties: ", e);
			}
		}
		// also render the page by axis when page by info is rendered
		if(isTrue(_renderPagebyInfo)){
			axisLength = 3;
		}
		for (int i = 1; i <= axisLength; i++) {
			WebAxis webAxisAtIndex = getWebTemplate().getAxis(i);
			templateChild = templateOpenTag.addChild("axis");
			renderAxisFormat(templateChild, webAxisAtIndex);
			templateChild.setAttribute("id", String.valueOf(i));
			addAxisEltsToObjectsAndAxis(webAxisAtIndex, objectsOpenTag, templateChild, rfdCtr);
		}
	
		// The selected page-by metric's mix is used as a one-based index into the template
		// metrics. Example: mix 2 reads metrics.get(1). Its oi tag takes the current ref ID before
		// getAndIncrementRefID hands the same number to the objects entry, so both share one rfd.
		if (areMetricsOnPages()) {
			//render metrics on page by axis - currently this is a special case where is only one metric on page by axis
			WebHeader currWebHeader = getCurrentSelectedMetricOnPageBy();
			//render metrics for page by only if there was any selected element - for example: if no elements on page by were 
			//selected don't render metric
			if(currWebHeader != null) {
				int mix = currWebHeader.getMix();
				WebTemplateMetric wtm = getWebTemplate().getTemplateMetrics().get(mix-1);
				WebMetric metric = wtm.getMetric();
				Tag axisOpenTag = addUnitToTemplateAxis(templateChild, null, 
						3, "");
				Tag oiTag = addOITag(axisOpenTag, String.valueOf(rfdCtr.getCurrentRefID()), null);
				renderMetricFormat(oiTag, wtm);
				//Then add the <metric> to the <objects> and fill in the rfd #
				Tag metricOpenTag = addElementToObjectsTag(objectsOpenTag, "metric", 
						metric.getType(), metric.getID(), wtm.getAlias(), rfdCtr.getAndIncrementRefID());				
				addMetricFormattingProperties(wtm, metricOpenTag);
			}
			
		}
	}

	/**
	 * Adds one metrics unit to the axis and, for each template metric found in the metric header
	 * list, an objects entry whose rfd matches its oi tag. Metrics missing from that list get
	 * neither tag and use up no ref ID. The method returns null.
	 */
	@Override
	Tag addMetricsToObjectsAndAxis(Tag objectsOpenTag, Tag currentTag,
			RefIDCounter refId) throws WebObjectsException, WebBeanException {
		Tag axisOpenTag = null;
		Tag oiTag = null;

		WebTemplateMetrics metrics = getWebTemplate().getTemplateMetrics();
		axisOpenTag = addUnitToTemplateAxis(currentTag, null, 
				3, "");
		for (int i = 0; i < metrics.size(); i++) {
			WebTemplateMetric wtm = metrics.get(i);
			WebMetric metric = wtm.getMetric();
			if (getListOfMetricHeaders().containsKey(metric.getID())) {
				if(metricsAreOnPageBy()){
					// When metrics are on page-by, only the metric in the page-by gets an oi tag,
					// but every listed metric still gets an objects entry and advances the
					// counter.
					if(isUnitInPageBy(metric, refId.getCurrentRefID())){
						oiTag = addOITag(axisOpenTag, String.valueOf(refId.getCurrentRefID()), null);
						//render metric properties
						renderMetricFormat(oiTag, wtm);
					}
				}else{
					oiTag = addOITag(axisOpenTag, String.valueOf(refId.getCurrentRefID()), null);
					//render metric properties
					renderMetricFormat(oiTag, wtm);
				}
			Tag currentMetric = addElementToObjectsTag(objectsOpenTag, "metric", 
					metric.getType(), metric.getID(), wtm.getAlias(), refId.getAndIncrementRefID());
			addMetricFormattingProperties(wtm, currentMetric);
		}
		}

		return null;
	}

	@Override
	Tag addCustomGroupToObjectsAndAxis(WebTemplateUnit unit, Tag objectsOpenTag,
			Tag currentTag, RefIDCounter refId) throws WebObjectsException,
			WebBeanException {
		WebObjectInfo info = ReportTransformHelper.getWebObjectInfo(unit);
		// The axis entry is skipped for a custom group in the page-by, but the objects entry is
		// always written. Title span 2 or 3 adds one or two custom_group_item children, each
		// taking its own ref ID. Example: counter at 5 with span 3 gives the group rfd 5 and items
		// 6 and 7, and the next unit starts at 8.
		if(!isUnitInPageBy(info,refId.getCurrentRefID())){
			addUnitToTemplateAxis(currentTag, unit,
					4, String.valueOf(refId.getCurrentRefID()));
		}
		Tag currentMetric = addElementToObjectsTag(objectsOpenTag, "custom_group", info
				.getType(), info.getID(), getTemplateUnitName(unit), refId
				.getAndIncrementRefID());
		if (getTitleSpan(info, unit.getAxisIndex()) == 2) {
			Tag customGroupItem_1 = currentMetric.addChild("custom_group_item");
			customGroupItem_1.setAttribute("name", "Custom Group Item");
			customGroupItem_1.setAttribute("rfd", String.valueOf(refId
					.getAndIncrementRefID()));
		} else if (getTitleSpan(info, unit.getAxisIndex()) == 3) {
			Tag customGroupItem_1 = currentMetric.addChild("custom_group_item");
			customGroupItem_1.setAttribute("name", "Custom Group Item");
			customGroupItem_1.setAttribute("rfd", String.valueOf(refId
					.getAndIncrementRefID()));
			Tag customGroupItem_2 = currentMetric.addChild("custom_group_item");
			customGroupItem_2.setAttribute("name", "Custom Group Item");
			customGroupItem_2.setAttribute("rfd", String.valueOf(refId
					.getAndIncrementRefID()));
		}
		return null;
	}	

	protected void renderRawData(Tag reportDataNode) throws WebObjectsException, WebBeanException {
		Tag rawDataOpenTag = reportDataNode.addChild("raw_data");
		renderHeaders(rawDataOpenTag);
		renderValues(rawDataOpenTag);

		// Checked after renderValues because renderValue is what sets the flag while rows are
		// written.
		if (_hasSubtotals) {
			rawDataOpenTag.setAttribute("has_subtotals", "1");
		}
	}

	/**
	 * @param rawDataOpenTag
	 * @throws WebObjectsException
	 */
	protected void renderHeaders(Tag rawDataOpenTag) throws WebObjectsException {
		Tag headersOpenTag = rawDataOpenTag.addChild("headers");

		// Header oi tags come in this order: row titles, then column titles in reverse, then
		// metrics.
		renderRowUnitsAsHeaders(headersOpenTag);
		renderColumnUnitsAsHeaders(headersOpenTag);
		renderMetricsAsHeaders(headersOpenTag);
	}

	/**
	 * @param headersOpenTag
	 * @throws WebObjectsException
	 */
	private void renderMetricsAsHeaders(Tag headersOpenTag) throws WebObjectsException {
		// Metric oi tags follow template metric order, not grid order, and are written only for
		// metrics present in the header list; each id is looked up in rfds by metric ID.
		HashList listOfMetricHeaders = getListOfMetricHeaders();
		WebTemplateMetrics templateMetrics = getWebTemplate().getTemplateMetrics();
		for (int i = 0; i < templateMetrics.size(); i++) {
			String elementID = templateMetrics.get(i).getMetric().getID();

			if (listOfMetricHeaders.containsKey(elementID)) {
				WebHeader h = (WebHeader) listOfMetricHeaders.get(elementID);

				//Add the element's CSS Class
				String cssValue;
				if (renderMetricNumberFormattingOnly()) {
					// if this option is on, every cell gets an identical CSSClass
					cssValue = "";
				} else {
					cssValue = h.getCssClass();
				}

				addOITag(headersOpenTag, String.valueOf(rfds.get(elementID)), cssValue);
			}
		}
	}

	private int getNumberOfMetricHeaders() throws WebObjectsException {

		return getListOfMetricHeaders().size();

	}

	/**
	 * 
	 * Get a list of all the Metric headers -- includes DSSID as key and
	 * WebHeaders as value.
	 * 
	 * @return HashList
	 * @throws WebObjectsException
	 * 
	 */
	protected HashList getListOfMetricHeaders() throws WebObjectsException {
		// Built once. It is empty when there is no grid or no row headers, whichever axis holds
		// the metrics.
		if (_listOfMetricHeaders == null) {
			_listOfMetricHeaders = new HashList();

			if (getWebReportGrid() == null || getWebReportGrid().getRowHeaders().size() == 0) {
				return _listOfMetricHeaders;
			}
			// With metrics on rows, each row's header at the metrics position is taken, skipping
			// IDs already added.
			if (areMetricsOnRows()) {
				// Metrics on rows, the metric headers will always show up on
				// rows
				for (int i = 0; i < getWebReportGrid().getRowHeaders().size(); i++) {
					WebHeaders row = getWebReportGrid().getRowHeaders().get(i);
					WebHeader eleHeader = (WebHeader) row.get(getMetricsHeaderPosition());
					String dssID = getDSSID(eleHeader);
					if (!_listOfMetricHeaders.containsKey(dssID)) {
						_listOfMetricHeaders.add(dssID, eleHeader);
					}
				}
			}
			else if (areMetricsOnColumns()) {
				// With metrics on columns, the header level at the metrics position repeats the
				// metrics under every outer element, so the walk stops at the first repeated ID.
				// Example: M1 M2 M1 M2 gives the list M1, M2.
				WebHeaders col = (WebHeaders) getWebReportGrid().getColumnHeaders()
						.get(getMetricsHeaderPosition());
				for (int i = 0; i < col.size(); i++) {
					WebHeader eleHeader = col.get(i);
					if (isMetric(eleHeader)) {
						String dssID = getDSSID(eleHeader);
						if (_listOfMetricHeaders.containsKey(dssID)) {
							break;
						}
						_listOfMetricHeaders.add(dssID, eleHeader);
					}

				}
			} else if (areMetricsOnPages()) {
				//there can be only one metric selected in metrics on page by case
				WebHeader selectedMetricOnPage = getCurrentSelectedMetricOnPageBy();
				_listOfMetricHeaders.add(getDSSID(selectedMetricOnPage), selectedMetricOnPage);
			}
		}

		return _listOfMetricHeaders;
	}

	/**
	 * Returns null unless metrics are on pages. With more than one page header level, it takes the
	 * current element at the metrics position; with one level, it walks down through the current
	 * elements' children until it finds a header of type 4, and returns null if the chain ends
	 * first.
	 */
	private WebHeader getCurrentSelectedMetricOnPageBy() {
		WebHeader selectedMetric = null;
		if (!areMetricsOnPages()) {
			return selectedMetric;
		}
		if (getWebReportGrid().getPageHeaders().size() > 1) {
			selectedMetric = getWebReportGrid().getPageHeaders()
					.get(getMetricsHeaderPosition()).getCurrentElement();
		} else {
			//if there's only one hierarchy of metrics on page by
			WebHeaders selectedHeaders = (WebHeaders) getWebReportGrid().getPageHeaders().get(0);
			//find the selected metric
			while (selectedHeaders != null) {
				WebHeader currElement = selectedHeaders.getCurrentElement();
				if (currElement.getHeaderType() == 4) {
					//there will be only one metric for page by
					selectedMetric = currElement;
					break;
				} else {
					//find the selected element again
					selectedHeaders = currElement.getChildren();
				}
			}
		}
		return selectedMetric;
	}

	private boolean isMetric(WebHeader eleHeader) {
		return eleHeader.getHeaderType() == 4;
	}

	/**
	 * @param headersOpenTag
	 * @throws WebObjectsException
	 */
	private void renderColumnUnitsAsHeaders(Tag headersOpenTag) throws WebObjectsException {
		// Column titles are walked from last to first, and renderHeaderFromColumnTitle also
		// reverses subtitles. This matches renderColumnHeaders, which writes the innermost column
		// header first and then its parents. Example: titles Year, Quarter give oi tags for
		// Quarter then Year.
		if (getWebReportGrid() != null) {
			WebGridTitles colTitles = getWebReportGrid().getColumnTitles();
			for (int i = colTitles.size() - 1; i >= 0; --i) {
				WebTitle beTitle = colTitles.get(i);
				renderHeaderFromColumnTitle(headersOpenTag, beTitle);
			}
		}
	}

	/**
	 * @param headersOpenTag
	 * @throws WebObjectsException
	 */
	private void renderRowUnitsAsHeaders(Tag headersOpenTag) throws WebObjectsException {
		if (getWebReportGrid() != null) {
			WebGridTitles rowTitles = getWebReportGrid().getRowTitles();

			for (int i = 0; i < rowTitles.size(); i++) {
				WebTitle beTitle = rowTitles.get(i);
				renderHeaderFromRowTitle(headersOpenTag, beTitle);
			}
		}
	}

	/**
	 * @param headersOpenTag
	 * @param beTitle
	 * @throws WebObjectsException
	 */
	private void renderHeaderFromRowTitle(Tag headersOpenTag, WebTitle beTitle)
			throws WebObjectsException {
		// Titles of type 3 add no oi tag here; metric oi tags come from renderMetricsAsHeaders.
		if (beTitle.getType() != 3) {
			String cssValue;

			if (renderMetricNumberFormattingOnly()) {
				// if this option is on, every cell gets an identical CSSClass
				cssValue = "";
			} else {
				cssValue = beTitle.getCssClass();
			}

			// A type 2 title adds one oi tag per subtitle, in forward order on rows.
			if (beTitle.getType() == 2) {
				WebSubTitles subTitles = beTitle.getGridSubTitles();
				for (int j = 0; j < subTitles.size(); j++) {
					WebSubTitle beSubTitle = subTitles.get(j);
					addOITag(headersOpenTag, String.valueOf(rfds.get(getDSSID(beSubTitle))), cssValue);
				}
			} else {
				addOITag(headersOpenTag, String.valueOf(rfds.get(getDSSID(beTitle))), cssValue);
			}
		}
	}

	/**
	 * @param headersOpenTag
	 * @param beTitle
	 * @throws WebObjectsException
	 */
	private void renderHeaderFromColumnTitle(Tag headersOpenTag, WebTitle beTitle)
			throws WebObjectsException {
		if (beTitle.getType() != 3) {
			String cssValue;

			if (renderMetricNumberFormattingOnly()) {
				// if this option is on, every cell gets an identical CSSClass
				cssValue = "";
			} else {
				cssValue = beTitle.getCssClass();
			}

			if (beTitle.getType() == 2) {
				WebSubTitles subTitles = beTitle.getGridSubTitles();
				for (int j = subTitles.size() - 1; j >= 0; --j) {
					WebSubTitle beSubTitle = subTitles.get(j);
					addOITag(headersOpenTag, String.valueOf(rfds.get(getDSSID(beSubTitle))), cssValue);
				}
			} else {
				addOITag(headersOpenTag, String.valueOf(rfds.get(getDSSID(beTitle))), cssValue);
			}
		}
	}

	/**
	 * Returns false when the template has no metrics; otherwise it compares the metrics unit's
	 * axis index with axisId (1 rows, 2 columns, 3 pages, as used by the callers).
	 */
	private boolean areMetricsOnAxis(int axisId) {
		boolean onAxis = false;
		if (getWebTemplate().hasMetrics()) {
			int templateAxis = getWebTemplate().getTemplateMetrics().getTemplateUnit()
					.getAxisIndex();
			onAxis = (templateAxis == axisId);
		}
		return onAxis;
	}

	private boolean hasMetrics() {
		return (getWebTemplate().hasMetrics());
	}

	private boolean hasUnitsOnColumns() {
		return (getWebTemplate().getAxis(2).size() > 0);
	}

	private boolean hasUnitsOnRows() {
		return (getWebTemplate().getAxis(1).size() > 0);
	}

	private boolean areMetricsOnRows() {
		return areMetricsOnAxis(1);
	}

	protected boolean areMetricsOnPages() {
		return areMetricsOnAxis(3);
	}

	private boolean areMetricsOnColumns() {
		return areMetricsOnAxis(2);
	}

	/**
	 * Sums the spans of the titles that come before the first type 3 title on the axis holding the
	 * metrics. Example: Region (span 1) and Customer (span 2) before the metrics give 3. With no
	 * type 3 title, all spans are summed; with no metrics, the result is 0.
	 */
	private int getMetricsHeaderPosition() {

		if (_metricsHeaderPosition == -1) {
			_metricsHeaderPosition = 0;
			WebGridTitles webTitles = null;
			if (areMetricsOnRows()) {
				webTitles = getWebReportGrid().getRowTitles();
			} else if (areMetricsOnColumns()) {
				webTitles = getWebReportGrid().getColumnTitles();
			} else if (areMetricsOnPages()) {
				webTitles = getWebReportGrid().getPageTitles();
			}
			if (webTitles != null) {
				for (int i = 0; i < webTitles.size(); i++) {
					WebTitle temp = webTitles.get(i);

					if (temp.getType() == 3) {
						break;
					}
					_metricsHeaderPosition += temp.getSpan();
				}
			}
		}

		return _metricsHeaderPosition;
	}

	/**
	 * Titles and subtitles give their target's ID and metric headers give their metric's ID;
	 * anything else, including null, gives "".
	 */
	private String getDSSID(Object obj) throws WebObjectsException {

		String DSSID = "";

		if (obj instanceof WebTitle) {
			WebTitle webTitle = (WebTitle) obj;
			DSSID = webTitle.getTarget().getID();

		} else if (obj instanceof WebSubTitle) {

			WebSubTitle webSubTitle = (WebSubTitle) obj;
			DSSID = webSubTitle.getTarget().getID();

		} else if (obj instanceof WebMetricHeader) {
			DSSID = ((WebMetricHeader) obj).getWebMetric().getID();

		}

		return DSSID;
	}

	/**
	 * @param rawDataOpenTag
	 * @throws WebObjectsException
	 */
	protected void renderValues(Tag rawDataOpenTag) throws WebObjectsException {

		// Picks one of four layouts. Page-by rows are placed before ordinary rows, pbcn counts the
		// page-by rows only when there are any, and cn counts all rows.
		Tag rows = rawDataOpenTag.addChild("rows");
	
		rows.setIsContentInline(false);

		ArrayList rowTags = new ArrayList();
		ArrayList pageByRowTags = new ArrayList();

		// Case 1: No metrics, units only on rows
		if (!hasMetrics() && hasUnitsOnRows() && !hasUnitsOnColumns()) {
			renderRowsForAllUnitsOnRowsNoMetrics(rowTags, pageByRowTags);
		}

		// Case 2: No metrics, units only on columns
		else if (!hasMetrics() && hasUnitsOnColumns() && !hasUnitsOnRows()) {
			renderRowsForAllUnitsOnColumnsNoMetrics(rowTags, pageByRowTags);
		}

		// Case 3: Metrics are on rows
		else if (areMetricsOnRows()) {
			renderRowsForMetricsOnRows(rowTags, pageByRowTags);
		}

		// Case 4: Metrics are on columns
		else {
			renderRowsForMetricsOnColumns(rowTags, pageByRowTags);
		}
		if (pageByRowTags != null && pageByRowTags.size() > 0) {
			rows.setAttribute("pbcn", String.valueOf(pageByRowTags.size()));
		}
		for (int idx = 0; idx < pageByRowTags.size(); idx++) {
			rows.addChild((Tag) pageByRowTags.get(idx));
		}
		for (int idx = 0; idx < rowTags.size(); idx++) {
			rows.addChild((Tag) rowTags.get(idx));
		}

		_rowCount = pageByRowTags.size() + rowTags.size();

		rows.setAttribute("cn", String.valueOf(_rowCount));

	}

	/**
	 * With only column units, each header at the innermost column level becomes one r element,
	 * holding that header followed by its parents.
	 */
	private void renderRowsForAllUnitsOnColumnsNoMetrics(ArrayList rows, ArrayList pageRows) {

		WebGridHeaders webHeaders = getWebReportGrid().getColumnHeaders();

		if (webHeaders.size() == 0) {
			return;
		}

		WebHeaders whs = webHeaders.get(webHeaders.size() - 1);
		for (int j = 0; j < whs.size(); j++) {
			Tag rowOpenTag = getTagsFactory().newTag("r");
			if (rows.size() == 0) {
				rowOpenTag.setAttribute("fr", "1");
			}
			rows.add(rowOpenTag);
			renderColumnHeaders(rowOpenTag, whs.get(j), 0, false);
		}
	}

	/**
	 * Each grid row becomes one r element. Rows matching the selected page elements go to
	 * pageRows, and fr="1" marks the first tag of each list separately.
	 */
	private void renderRowsForAllUnitsOnRowsNoMetrics(ArrayList rows, ArrayList pageRows) {

		if (getWebReportGrid().getGridRows().size() == 0) {
			return;
		}

		for (int i = 0; i < getWebReportGrid().getGridRows().size(); i++) {
			WebRow row = getWebReportGrid().getGridRows().get(i);
			Tag rowOpenTag = getTagsFactory().newTag("r");
			WebHeaders whs = row.getHeaderElements();
			boolean isCurrentPageItemRow = doesRowContainCurrentSelectedPageElements(row);
			//if is selected row is a row on the current page then add it to the page rows
			if(isCurrentPageItemRow){
				if (pageRows.size() == 0) {
					rowOpenTag.setAttribute("fr", "1");
				}
			}else{			
			if (rows.size() == 0) {
				rowOpenTag.setAttribute("fr", "1");
			}
			}
			renderRowHeaders(rowOpenTag, whs, isCurrentPageItemRow);
			if(isCurrentPageItemRow){
				pageRows.add(rowOpenTag);	
			}else{
				rows.add(rowOpenTag);
		}
		}
	}

	/**
	 * determines if the grid row holds the current page by item selected 
	 * @param row
	 * @return
	 */
	private boolean doesRowContainCurrentSelectedPageElements(WebRow row) {
		// For every page unit whose unit type is not 3, the row header at the running position ctr
		// must equal the unit's current element ID, either as is or after reduceElementID; any
		// mismatch returns false. ctr then advances by that header's title span. The result is
		// true only if at least one unit matched.
		boolean result = false;
		if(!isPageByInfoSet()){
			return false;
		}
		PageByInfo pageByInfo = getPageByInfo();
		if(pageByInfo == null){
			return false;
		}
		int ctr = 0;
		for (int i = 0; i < pageByInfo.size(); i++) {
			PageByInfo.PageByUnit pbu = pageByInfo.get(i);
			if (pbu.getUnitType() != 3) {
				//compare this page by unit (pbu) with the row's header to find out whether the row is part of the page unit
				WebHeader currentHeader = row.getHeaderElements().get(ctr);
				String currentElementCurrentHeader = currentHeader.getWebElement().getID();
				if(!(currentElementCurrentHeader.equalsIgnoreCase(pbu.getCurrentElementId())
				|| WebElementHelper.reduceElementID(currentElementCurrentHeader, false).equalsIgnoreCase(pbu.getCurrentElementId()))){
					//this current default element is not the selected element so return false
					return false;
				}
				result = true;
				// After a match, the unit stores the row's full element ID, so later comparisons
				// can match it directly.
				pbu.setCurrentElementId(currentHeader.getWebElement().getID());
				ctr += currentHeader.getTitle().getSpan();
			}
		}
		return result;
	}

	/**
	 * Renders one row per group of metric values for metrics on rows. The
	 * first row of each group gets the fr="1" (first row) attribute.
	 */
	private void renderRowsForMetricsOnRows(ArrayList rowTags, ArrayList pageByRowTags) throws WebObjectsException {

		// For each value column of the first row, a new group collects that column's values from
		// every non-subtotal row, keyed by the row header path, and each key then becomes one r
		// element. Example: M1 and M2 rows under East give column 0 a group East → [M1 value, M2
		// value].
		if (getWebReportGrid().getGridRows().size() == 0) {
			return;
		}

		WebRow firstRow = getWebReportGrid().getGridRows().get(0);

		for (int i = 0; i < firstRow.size(); i++) {
			MetricValueGroup vg = new MetricValueGroup();

			// The start index is the first row's ordinal minus one.
			for (int j = firstRow.getOrdinal() - 1; j < getWebReportGrid().getGridRows().size(); j++) {
				WebRow row = getWebReportGrid().getGridRows().get(j);

				if (!isSubtotal(row)) {
					WebRowValue rowValue = row.get(i);

					WebHeader rowHeader = rowValue.getRowHeader();
					// A value without a row header is kept only when there are no row titles; all
					// such values share the default key.
					if (rowHeader != null || getWebReportGrid().getRowTitles().size() == 0) {
						addToValueGroup(vg, rowValue, rowHeader);
					}

				}

			}
			renderValueGroup(rowTags, pageByRowTags, vg);

		}
	}

	/**
	 * Renders one row per group of metric values for metrics on columns. The
	 * first row of each group gets the fr="1" (first row) attribute.
	 */
	private void renderRowsForMetricsOnColumns(ArrayList rowTags, ArrayList pageByRowTags) throws WebObjectsException {

		// Each grid row is split into groups keyed by the non-metric column header path. Example:
		// Year 2020 and 2021, each with M1 and M2, give the keys 2020 → [M1, M2] and 2021 → [M1,
		// M2], so one grid row becomes two r elements.
		if (getWebReportGrid() == null) {
			return;
		}
		for (int i = 0; i < getWebReportGrid().getGridRows().size(); i++) {
			WebRow row = getWebReportGrid().getGridRows().get(i);

			// Subtotal rows are dropped unless renderSubtotals is true.
			if (isSubtotal(row) && !Boolean.TRUE.equals(_renderSubtotals.getValue()) ) {
				continue;
			}
			MetricValueGroup vg = new MetricValueGroup();
			for (int colIdx = 0; colIdx < row.size(); colIdx++) {
				WebRowValue rowValue = row.get(colIdx);

				WebHeader columnHeader = rowValue.getColumnHeader();
				// With subtotals rendered, cells without a column header are also grouped, under
				// the default key.
				if (Boolean.TRUE.equals(_renderSubtotals.getValue()) || (columnHeader != null || getWebReportGrid().getColumnTitles().size() == 0)) {
					addToValueGroup(vg, rowValue, columnHeader);
				}
			}
			renderValueGroup(rowTags, pageByRowTags, vg);
		}
	}

	/**
	 * @param vg
	 * @param rowValue
	 * @param columnHeader
	 */
	private void addToValueGroup(MetricValueGroup vg, WebRowValue rowValue, WebHeader columnHeader) {

		// The key is the element IDs concatenated from the header up through its parents, with
		// metric headers skipped.
		if (columnHeader != null) {
			vg.addValue(new HeaderTraverser(columnHeader).getKey(), rowValue);
		} else {
			vg.addValue(rowValue);
		}
	}

	/**
	 * @param rowTags
	 * @param pageByRowTags
	 * @param valueGroups
	 * @throws WebObjectsException
	 */
	private void renderValueGroup(ArrayList rowTags, ArrayList pageByRowTags, MetricValueGroup valueGroups)
			throws WebObjectsException {
		// A group with fewer values than there are metric headers is skipped. Example: two metric
		// headers and a group of one value gives no row. The group's first value decides page-by
		// membership and supplies the row and column headers written before the values.
		for (int j = 0; j < valueGroups.size(); j++) {
			ArrayList rowValues = valueGroups.get(j);

			//Ignore partial rows
			if (rowValues.size() < getNumberOfMetricHeaders()) {
				continue;
			}

			// Create a row object
			Tag rowOpenTag = getTagsFactory().newTag("r");
			WebRowValue rowValue = ((WebRowValue) rowValues.get(0));
			//determine if the current row belongs to the selected page
			boolean isCurrentRowPageBy = rowValue != null
					&& doesRowContainCurrentSelectedPageElements(rowValue.getContainer());
			if(isCurrentRowPageBy){
				if (pageByRowTags.size() == 0) {
					rowOpenTag.setAttribute("fr", "1");
				}					
				pageByRowTags.add(rowOpenTag);
			}else{			
			if (rowTags.size() == 0) {
				rowOpenTag.setAttribute("fr", "1");
			}
			rowTags.add(rowOpenTag);
			}
			// Inside each r element: row headers first, then column headers, then one v per metric
			// value.
			renderRowHeaders(rowValue, rowOpenTag, isCurrentRowPageBy);
			if(rowValue != null){
				renderColumnHeaders(rowOpenTag, rowValue.getColumnHeader(), 0, isCurrentRowPageBy);
			}

			for (int i = 0; i < rowValues.size(); i++) {
				rowValue = (WebRowValue) rowValues.get(i);
				renderValue(rowOpenTag, rowValue);
			}
		}
	}

	/**
	 * @param rowOpenTag
	 * @param webRowValue
	 */
	protected void renderValue(Tag rowOpenTag, WebRowValue webRowValue) {
		// Semantics 0, 2 and 11 write the raw value as text (or the display value if the raw one
		// is empty) and no sm or rv. Semantics 1, 8, 9 and 12 write the display value, with sm and
		// rv holding the raw value. Any other semantics writes the raw value first and the display
		// value as rv. Example: semantics 8, display "1,000.00", raw "1000" gives text 1,000.00,
		// sm="8", rv="1000".
		String value, originalValue;
		int semantic = 0;

		switch (webRowValue.getSemantics()) {
		case 0:
		case 2:
		case 11:
			value = StringUtils.isNotEmpty(webRowValue.getRawValue()) ? webRowValue.getRawValue() : webRowValue.getValue();
			originalValue = null;
			break;
		case 1:
		case 8:
		case 9:
		case 12:
			value = webRowValue.getValue();
			originalValue = webRowValue.getRawValue();
			semantic = webRowValue.getSemantics();
			break;
		default:
			value = StringUtils.isNotEmpty(webRowValue.getRawValue()) ? webRowValue.getRawValue() : webRowValue.getValue();
			originalValue = webRowValue.getValue();
			semantic = webRowValue.getSemantics();
			break;
		}

		renderValue(rowOpenTag, "", value, webRowValue.getCssClass(), semantic, originalValue);
	}

	/**
	 * @param column
	 * @param columnHeader
	 * @param i
	 * @param isCurrentRowPageBy
	 * @return
	 */
	private int renderColumnHeaders(Tag column, WebHeader columnHeader, int i, boolean isCurrentRowPageBy) {
		// Walks from the header up through its parents and stops at null or at a page-axis header.
		// Metric headers are passed over without advancing i, and i is the column-map position.
		// Example: leaf M1 under Quarter under Year gives Quarter at 0 and Year at 1, and returns
		// 2.
		while (columnHeader != null && !isOnPageAxis(columnHeader)) {
			if (isMetric(columnHeader)) {
				columnHeader = columnHeader.getParent();
				continue;
			}
			boolean matched = false;
			if(_optimizeMobileXML.getValue() == Boolean.TRUE){
				int matchingIndex = addToColumn(i, columnHeader, isCurrentRowPageBy);
				if(matchingIndex >= 0){
					renderMatchedHeaderValue(column, i, matchingIndex, columnHeader, isCurrentRowPageBy);
					matched = true;
				}
			}
		if (!matched) {
			String elementID = columnHeader.getWebElement().getID();
			// Only header type 2 IDs go through reduceElementID, with the mobile flag passed
			// along.
			if(columnHeader.getHeaderType() == 2){
				elementID = WebElementHelper.reduceElementID(elementID, _optimizeMobileXML.getValue() == Boolean.TRUE);
			}
			renderHeaderValue(column, columnHeader, elementID,
					(renderMetricNumberFormattingOnly() ? "" : columnHeader.getCssClass()));
		}
			i++;
		columnHeader = columnHeader.getParent();
		}

		return i;
	}
	
	private void renderMatchedHeaderValue(Tag rowTag, int columnIndex,
			int matchingIndex, WebHeader header, boolean isPageBy) {
		// Writes v with r set to the earlier header's index in that column; stid is added only
		// when the style differs from the saved header's.
		WebHeader savedHeader = ((ColumnMap) _columnMaps.get(columnIndex)).get(matchingIndex, isPageBy);
		Tag m_r = rowTag.addChild("v");
		m_r.setAttribute("r", String.valueOf(matchingIndex));
		if(!header.getCssClass().equals(savedHeader.getCssClass())){
			m_r.setAttribute("stid", header.getCssClass());
		}
	}

	
	/**
	 * Returns the index of an earlier header with the same element ID in this column, using
	 * separate lists for page-by rows, or -1 when the ID is new, in which case it is recorded. A
	 * matching total is appended without changing the ID mapping and also returns -1, so totals
	 * are written in full. Example: East, West, East in column 0 returns -1, -1, 0.
	 */
	private int addToColumn(int columnIdx, WebHeader columnHeader, boolean isPageBy) {

		if (_columnMaps.size() <= columnIdx) {
			_columnMaps.add(new ColumnMap());
		}
		ColumnMap columnMap = (ColumnMap) _columnMaps.get(columnIdx);
		int matchingIdx = columnMap.indexOf(columnHeader.getWebElement().getID(), isPageBy);

		if (matchingIdx < 0) {
			columnMap.add(columnHeader, isPageBy);
		} else if (ReportTransformHelper.isTotal(columnHeader)) {
			// This is an overlapping total cell - so add the grid cell to the list but don't add the element ID since it is already there
			columnMap.add(columnHeader, isPageBy, true);
			matchingIdx = -1;
		}

		return matchingIdx;
	}

	/**
	 * @param columnHeader
	 * @return
	 */
	private boolean isOnPageAxis(WebHeader columnHeader) {
		// A title with axis type 3 ends the column-header walk, so page-axis headers are never
		// written into rows.
		return columnHeader.getTitle().getAxisType() == 3;
	}

	/**
	 * @param rowValue
	 * @param rowOpenTag
	 * @param isCurrentRowPageBy
	 */
	private void renderRowHeaders(WebRowValue rowValue, Tag rowOpenTag, boolean isCurrentRowPageBy) {
		if (rowValue != null) {
			if (rowValue.getContainer() != null && rowValue.getContainer().getHeaderElements() != null) {
				renderRowHeaders(rowOpenTag, rowValue.getContainer().getHeaderElements(), isCurrentRowPageBy);
			}
		}
	}

	/**
	 * @param rowOpenTag
	 * @param hs
	 * @param isCurrentRowPageBy 
	 */
	private void renderRowHeaders(Tag rowOpenTag, WebHeaders hs, boolean isCurrentRowPageBy) {
		// Metric headers are skipped. When a header has the same full element ID as the previous
		// one, its value is written with an empty id, so only the first of a run carries an id.
		String prevElemID = "";
		int headerPosition = 0;
		for (int j = 0; j < hs.size(); j++) {
			WebHeader element = hs.get(j);
			if (isMetric(element)) {
				continue;
			}
			String dssElemID = element.getWebElement().getID();
			String elemID = dssElemID;
			if(element.getHeaderType() == 2){
				elemID = WebElementHelper.reduceElementID(elemID, _optimizeMobileXML.getValue() == Boolean.TRUE);
			}
			String cssValue = (renderMetricNumberFormattingOnly() ? "" : element.getCssClass());
			boolean matched = false;
			if (_optimizeMobileXML.getValue() == Boolean.TRUE) {
				int matchingIndex = addToColumn(headerPosition, element, isCurrentRowPageBy);
				if(matchingIndex >= 0){
					renderMatchedHeaderValue(rowOpenTag, headerPosition, matchingIndex, element, isCurrentRowPageBy);
					matched = true;
				}
			}
			if (!matched) {
				if (!prevElemID.equals(dssElemID)) {
					renderHeaderValue(rowOpenTag, element, elemID, cssValue);
				} else {
					renderHeaderValue(rowOpenTag, element, "", cssValue);
				}
			}
			headerPosition++;
			// Extra cells for colSpan keep positions aligned. Example: colSpan 3 gives one v with
			// an id and two with empty ids, and headerPosition advances by 3.
			if(element.getColSpan() > 1){
				for (int i = 1; i < element.getColSpan(); i++) {
					boolean matched2 = false;
					if (_optimizeMobileXML.getValue() == Boolean.TRUE) {
						int matchingIndex2 = addToColumn(headerPosition, element, isCurrentRowPageBy);
						if(matchingIndex2 >= 0){
							renderMatchedHeaderValue(rowOpenTag, headerPosition,
									matchingIndex2, element, isCurrentRowPageBy);
							matched2 = true;
						}
					}
					if(!matched2){
						renderHeaderValue(rowOpenTag, element, "", cssValue);											
					}
					headerPosition++;
				}
			}
			prevElemID = dssElemID;
		}
	}

	protected Tag renderHeaderValue(Tag columnOpenTag, WebHeader header, String elemID, String cssValue) {
		Tag valueTag;

		int semanticType;
		// Dates and semantics 12 or 4 carry sm and rv with the raw value; other headers write only
		// the display name.
		if (isDate(header.getSemantics()) || header.getSemantics() == 12 || header.getSemantics() == 4) {
			// provide the semantic type and raw value along with the display value
			semanticType = header.getSemantics();
			valueTag = renderValue(columnOpenTag, elemID, header.getDisplayName(), cssValue, semanticType,
					header.getRawValue());
		} else {
			// no semantic type needed, render the display value only
			valueTag = renderValue(columnOpenTag, elemID, header.getDisplayName(), cssValue);
		}
		return valueTag;
	}

	/**
	 * @param columnOpenTag
	 * @param id
	 * @param value
	 * @param cssValue
	 */
	protected Tag renderValue(Tag columnOpenTag, String id, String value, String cssValue) {
		return renderValue(columnOpenTag, id, value, cssValue, 0, null);
	}

	protected Tag renderValue(Tag pColumnOpenTag, String pId, String pValue, String pCssValue, int pSemantic,
			String pOriginalValue) {
		Tag columnOpenTag = pColumnOpenTag;
		String elemId = pId;
		String value = pValue;
		String cssValue = pCssValue;
		Tag valueTag;
		valueTag = columnOpenTag.addChild("v");
		// The id is escaped. An ID beginning with "D" marks the cell ist="1" and sets
		// _hasSubtotals for renderRawData.
		if (StringUtils.isNotEmpty(elemId)) {
			valueTag.setAttribute("id", XMLUtils.escapeString(elemId));

			if (elemId.startsWith("D")) {
				valueTag.setAttribute("ist", "1"); // is total
				_hasSubtotals = true;
			}
		}

		if (StringUtils.isNotEmpty(cssValue)) {
			valueTag.setAttribute("stid", cssValue);
		}
		// Both a non-zero semantic and a non-null original value are required, so a null raw value
		// drops sm as well.
		if ((pSemantic != 0) && (pOriginalValue != null)) {
			valueTag.setAttribute("sm", String.valueOf(pSemantic));
			valueTag.setAttribute("rv", XMLUtils.escapeString(pOriginalValue));
		}

		valueTag.addTextChild(value, true);
		return valueTag;
	}

	/**
	 * @param row
	 * @return
	 */
	protected boolean isSubtotal(WebRow row) {
		// A row counts as a subtotal if any of its headers is a total.
		WebHeaders hs = row.getHeaderElements();
		for (int i = 0; i < hs.size(); i++) {
			if (ReportTransformHelper.isTotal(hs.get(i))) {
				return true;
			}
		}
		return false;
	}

	public String getDescription() {
		return "This is a report transform that renders a simplified version of the report xml";
	}

	/**
	 * @param info
	 * @param unitInfoIndex
	 * @return
	 */
	private int getTitleSpan(WebObjectInfo info, int unitInfoIndex) {
		// Returns the span of the row title (axis 1) or column title (axis 2) whose target ID
		// matches; any other axis, no match, or a lookup failure gives 1.
		int span = 1;

		try {
			WebGridTitles webTitles = null;
			if (unitInfoIndex == 1) {
				webTitles = getWebReportGrid().getRowTitles();
			} else if (unitInfoIndex == 2) {
				webTitles = getWebReportGrid().getColumnTitles();
			}
			if (webTitles != null) {
				for (int i = 0; i < webTitles.size(); i++) {
					WebObjectInfo beginfo = webTitles.get(i).getTarget();

					if (beginfo != null && beginfo.getID().equals(info.getID())) {
						span = webTitles.get(i).getSpan();
						break;
					}
				}
			}
		} catch (WebObjectsException e) {
			span = 1;
		}

		return span;
	}

	@Override
	boolean isOptimizeMobileXML() {
		return _optimizeMobileXML.getValue() == Boolean.TRUE;
	}
	
	protected String getDescriptor(int id) {
		// Example: id 123 looks up the key "mstrWeb.123".
		return getDescriptor("mstrWeb." + id);
	}

	protected String getDescriptor(String id) {
		// "[na]" is returned when the bean, its context or its messages are missing.
		String value  = "[na]";
		if (_bean != null && _bean.getBeanContext() != null && _bean.getBeanContext().getMessages() != null) {
			value = _bean.getBeanContext().getMessages().getString(id);
		}
		return value;
	}
	
	/**
	 * Builds a grouping key from a header and its ancestors, computed once on the first getKey
	 * call. Example: metric leaf, parent "q1", grandparent "y20" gives "q1y20".
	 */
	private class HeaderTraverser {

		private WebHeader _header = null;
		private String _elementIDKey = null;
		private boolean _hasTraversed = false;

		HeaderTraverser(WebHeader header) {
			_header = header;
		}

		String getKey() {
			if (!_hasTraversed) {
				traverse();
			}
			return this._elementIDKey;
		}

		private void traverse() {
			StringBuffer key = new StringBuffer();
			WebHeader htraverse = _header;
			while (htraverse != null) {
				// Skip metric headers
				if (!isMetric(htraverse)) {
					String elemid = htraverse.getWebElement().getID();
					key.append(elemid);
				}
				htraverse = htraverse.getParent();
			}
			_elementIDKey = key.toString();
			_hasTraversed = true;
		}
	}

	/**
	 * Holds one value list per key, created on the first add for that key; size counts keys, and
	 * get(i) reads the list at position i of the HashList.
	 */
	private static class MetricValueGroup {

		private HashList _valueGrouping = new HashList();

		/**
		 * All values added without a header share this key, so they end up in one list.
		 */
		private static final String DEFAULT_KEY = "00000000000000000000";

		MetricValueGroup() {
			super();
		}

		/**
		 * Add a value to the group.
		 * 
		 * @param value
		 */
		void addValue(WebRowValue value) {

			addValue(DEFAULT_KEY, value);
		}

		/**
		 * Add a value to the group
		 * 
		 * @param key
		 * @param value
		 */
		void addValue(String key, WebRowValue value) {
			ArrayList values = null;
			if (_valueGrouping.containsKey(key)) {
				values = (ArrayList) _valueGrouping.get(key);
			} else {
				values = new ArrayList();
				_valueGrouping.add(key, values);
			}
			values.add(value);
		}

		/**
		 * return the number of keys
		 * 
		 * @return
		 */
		int size() {
			return this._valueGrouping.size();
		}

		/**
		 * return the array list at the specified index
		 * 
		 * @param i
		 * @return
		 */
		ArrayList get(int i) {
			return (ArrayList) this._valueGrouping.get(i);
		}
	}

	/**
	 * Tracks headers per output column, with separate page-by and ordinary structures: a map from
	 * element ID to header, and a list of every added header whose positions serve as
	 * back-reference indexes.
	 */
	private static class ColumnMap {

		private HashMap pageByCellsByElement = new HashMap(); // ElementID | WebHeader
		private HashMap cellsByElement; // ElementID | WebHeader
		private ArrayList pageByCellsByRefID = new ArrayList();
		private ArrayList cellsByRefID;

		ColumnMap() {
			cellsByElement = new HashMap(); // ElementID | WebHeader
			cellsByRefID = new ArrayList();
		}

		/**
		 * @param elementID
		 * @return
		 */
		int indexOf(String elementID, boolean isPageByAxis) {
			int index = -1;
			HashMap cellsByElement = this.cellsByElement;
			ArrayList cellsByRefID = this.cellsByRefID;
			if(isPageByAxis){
				cellsByElement = this.pageByCellsByElement;
				cellsByRefID = this.pageByCellsByRefID;
			}
			WebHeader header = (WebHeader) cellsByElement.get(elementID);
			if (header != null) {
				// indexOf on the list returns the first position of that header, or -1 when the ID
				// is unmapped.
				index = cellsByRefID.indexOf(header);
			}
			return index;
		}

		/**
		 * @param index
		 * @return
		 */
		WebHeader get(int index, boolean isPageByAxis) {
			ArrayList cellsByRefID = this.cellsByRefID;
			if(isPageByAxis){
				cellsByRefID = this.pageByCellsByRefID;
			}
			return (WebHeader) cellsByRefID.get(index);
		}

		/**
		 * @param columnHeader
		 */
		void add(WebHeader columnHeader, boolean isPageByAxis) {
			add(columnHeader, isPageByAxis, false);
		}

		void add(WebHeader columnHeader, boolean isPageByAxis, boolean skipElementID) {
			HashMap cellsByElement = this.cellsByElement;
			ArrayList cellsByRefID = this.cellsByRefID;
			if(isPageByAxis){
				cellsByElement = this.pageByCellsByElement;
				cellsByRefID = this.pageByCellsByRefID;
			}
			
			// With skipElementID set, or a null web element, the existing mapping is kept; the
			// header is still appended so list positions keep counting.
			if (columnHeader.getWebElement() != null && !skipElementID) {
				cellsByElement.put(columnHeader.getWebElement().getElementID(), columnHeader);
			}
			cellsByRefID.add(columnHeader);
		}

	}

}
