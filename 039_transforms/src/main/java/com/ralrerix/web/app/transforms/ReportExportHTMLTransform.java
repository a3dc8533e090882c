/*
 * Builds a printer-friendly HTML page from a report bean's view, with extra markup when the export
 * format is Excel. initializeProperties must run first. It finds the export bean, caches the Excel
 * and outline flags, and picks the grid, graph and page-by transform instances, either from
 * configured style names or from default transforms. It also sizes colspan and the spacer row from
 * the grid's column widths. transformForRequestSuccessful then either shows an error or builds
 * html/head/body/table tags and fills the table with header, title, page-by, filter details,
 * report and footer rows. All of these share _rb, _eb, colspan, emptyRow and the transform
 * instances.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.beans.ExportBean;
import com.ralrerix.web.app.gui.MetaContentType;
import com.ralrerix.web.app.utils.BeanHelper;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.OptionsHelper;
import com.ralrerix.web.app.utils.PrintBeanHelper;
import com.ralrerix.web.beans.BeanContext;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Messages;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.TransformInstance;
import com.ralrerix.web.beans.ViewBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.objects.WebProperties;
import com.ralrerix.web.objects.WebProperty;
import com.ralrerix.web.preferences.PreferencesException;
import com.ralrerix.web.preferences.PreferencesMgr;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;
import com.ralrerix.web.transform.FormalParameters;
import com.ralrerix.web.transform.LayoutTransform;

import java.util.Hashtable;
import java.util.Map;

/**
 * This is the Transform that makes a grid view of Report Bean a printer
 * friendly format (either normal HTML or Excel).
 */
@Deprecated
public class ReportExportHTMLTransform extends AbstractReportTransform implements LayoutTransform {
	
	/**
	 * Passed as the source class to every log call and to displayError.
	 */
	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.ReportExportHTMLTransform";
	
	/**
	 * @deprecated This formal parameter determines whether the application to Export to is Excel.
	 * We now read this value from {@link ExportBean#getExportFormat()} and then ask for {@link com.ralrerix.web.app.ExportFormat#isExcel()}
	 */
	@Deprecated
	protected FormalParameter _isExcel;
	/**
	 * Style names for the sub-transforms; an empty value makes the matching get...Transform method
	 * fall back to its built-in default transform.
	 */
	protected FormalParameter _styleGraphs;
	protected FormalParameter _styleGrids;
	protected FormalParameter _styleOutlineGrids;
	protected FormalParameter _stylePageByInfo;
	/**
	 * When true (the default), page-by rows follow the filter details; when false they come before
	 * them.
	 */
	protected FormalParameter _renderPageByAfterFilterDetails;
	protected FormalParameter _renderOldStyleFilterDetails;
	/**
	 * Only one of three inputs to isExcelOutline; the export must also be Excel and the export
	 * bean must report the "check-outline-mode" feature.
	 */
	protected FormalParameter _enableExcelOutline;
	/**
	 * Sets addExcelFormatInfo on the grid transform only when the export bean also has raw data
	 * enabled.
	 */
	protected FormalParameter _enableExcelNumFormat;
	/**
	 * Used both as the spacer-cell filler and as the prefix that stops a spreadsheet reading a
	 * leading '=', '+' or '-' as a formula.
	 */
	private static final String SPACE = "&nbsp;";

	/**
	 * Default one-cell spacer row, used until initializeProperties can read the grid's column
	 * count and rebuilds it with a COLSPAN.
	 */
	private String emptyRow = "<TR><TD>&nbsp;</TD></TR>";
	/**
	 * Transform instances chosen in initializeProperties; rendering finds them again through their
	 * keys. tiGrid is set only for view modes 1 and 3, and tiGraph only for modes 2 and 3.
	 */
	private TransformInstance tiGrid;
	private TransformInstance tiGraph;
	private TransformInstance tiPageBy;
	/**
	 * Formal parameters of whichever styled transform was initialised last; each
	 * initFormalParas... method overwrites it, and it stays null when no style name yields an
	 * instance.
	 */
	private FormalParameters fpReport = null;
	/**
	 * Read by renderExcelHeader and by initFormalParasForGridTransform.
	 */
	private boolean isExcelOutline;
	/**
	 * Both stay null unless the report bean's context is an AppContext; then the meta content tag,
	 * global style and filter details are skipped.
	 */
	private AppContext appContext = null;
	private Messages messages = null;
	private ReportBean _rb = null;
	private ExportBean _eb = null;
	/**
	 * Number of grid columns plus one; it stays 0 when the column widths cannot be read, so every
	 * row then gets COLSPAN="0".
	 */
	private int colspan;

	// Cached result of _eb.getExportFormat().isExcel()
	private boolean isExcel = false; 

	public ReportExportHTMLTransform() {
		super();
		// Every Boolean parameter here is registered with type 4 and every string style name with
		// type 1; the third argument is the default value.
		this._isExcel = this.addFormalParameter("isExcel", 4, Boolean.TRUE, "This formal parameter determines whether the application to Export to is Excel.");
		this._styleGraphs = this.addFormalParameter("styleGraphs", 1, "", "This formal parameter determines the style to be used to transform the report bean on graph mode.");
		this._styleGrids = this.addFormalParameter("styleGrids", 1, "", "This formal parameter determines the style to be used to transform the report bean on grid or grid and graph mode.");
		this._styleOutlineGrids = this.addFormalParameter("styleOutlineGrids", 1, "", "This formal parameter determines the style to be used to transform the report bean on grids in Outline mode.");
		this._stylePageByInfo = this.addFormalParameter("stylePageByInfo", 1, "", "This formal parameter determines the style to be used to transform the report bean to display the page by information.");
		this._renderPageByAfterFilterDetails = this.addFormalParameter("renderPageByAfterFilterDetails", 4, Boolean.TRUE, "This formal parameter determines whether the page by information is rendered after the filter details section.");
		this._renderOldStyleFilterDetails = this.addFormalParameter("renderOldStyleFilterDetails", 4, Boolean.FALSE, "This formal parameter determines whether the filter details section is rendered using the old style.");
		this._enableExcelOutline = this.addFormalParameter("enableExcelOutline", 4, Boolean.TRUE, "This formal parameter determines whether to export outline reports as outline in Excel.");
		this._enableExcelNumFormat = this.addFormalParameter("enableExcelNumFormat", 4, Boolean.TRUE, "This formal parameter determines whether to enable number formatting for Excel.");

		// The isExcel flag is taken from the export bean's format in initializeProperties, not
		// from this parameter.
		this.setDeprecated(this._isExcel,"We now read this value from {@link ExportBean#getExportFormat()} and then ask for {@link com.ralrerix.web.app.ExportFormat#isExcel()}");
		this.setAnnotation(this._styleGraphs,FormalParameterAnnotation.USABLE);
		this.setAnnotation(this._styleGrids,FormalParameterAnnotation.USABLE);
		this.setAnnotation(this._styleOutlineGrids,FormalParameterAnnotation.USABLE);
		this.setAnnotation(this._stylePageByInfo,FormalParameterAnnotation.USABLE);
		this.setAnnotation(this._renderPageByAfterFilterDetails,FormalParameterAnnotation.USABLE);
		this.setAnnotation(this._renderOldStyleFilterDetails,FormalParameterAnnotation.USABLE);
		this.setAnnotation(this._enableExcelOutline,FormalParameterAnnotation.USABLE);
		this.setAnnotation(this._enableExcelNumFormat,FormalParameterAnnotation.USABLE);
		// Inherited parameters that this export transform marks NOT_USED.
		this.setAnnotation(this.appliesTo,FormalParameterAnnotation.NOT_USED);
		this.setAnnotation(this.cssFile,FormalParameterAnnotation.NOT_USED);
		this.setAnnotation(this.cssPrefix,FormalParameterAnnotation.NOT_USED);
		this.setAnnotation(this.dragMode,FormalParameterAnnotation.NOT_USED);
		this.setAnnotation(this.iframeEnabled,FormalParameterAnnotation.NOT_USED);
		this.setAnnotation(this.orientation,FormalParameterAnnotation.NOT_USED);
		this.setAnnotation(this.orientationsAllowed,FormalParameterAnnotation.NOT_USED);
		this.setAnnotation(this.resizeLevel,FormalParameterAnnotation.NOT_USED);
		this.setAnnotation(this.type,FormalParameterAnnotation.NOT_USED);
		this.setAnnotation(this.width,FormalParameterAnnotation.NOT_USED);
		this.setAnnotation(this.extraInput,FormalParameterAnnotation.NOT_USED);
		this.setAnnotation(this.extraUrl,FormalParameterAnnotation.NOT_USED);
		this.setAnnotation(this.imgError,FormalParameterAnnotation.NOT_USED);
		this.setAnnotation(this.imgWait,FormalParameterAnnotation.NOT_USED);
		this.setAnnotation(this.iFramePara,FormalParameterAnnotation.NOT_USED);
	}

	/**
	 * If styleGrids names a style and BeanHelper.addStyle returns an instance for it, the Excel
	 * settings are pushed into that instance. Otherwise a ReportGridTransformImpl is added with
	 * key view name + "_MSTRDefaultTransform"; a view named "V1" gets "V1_MSTRDefaultTransform".
	 * renderReport later transforms by this key. A failure to set the key is only logged, and the
	 * instance is still returned.
	 */
	protected TransformInstance getReportGridTransform(ViewBean vb) {
		String styleName = getStringValue(this._styleGrids);
		TransformInstance ti = null;
		if(StringUtils.isNotEmpty(styleName)) {
			ti = BeanHelper.addStyle(vb, styleName);
			if(ti != null) {
				initFormalParasForGridTransform(ti);
			}
		}

		if(ti == null) {
			ti = vb.addTransform(new ReportGridTransformImpl());
			try {
				ti.setKey(vb.getName() + "_MSTRDefaultTransform");
			} catch (Exception e) {
				Log.logger.logp(Level.WARNING, CLASS_NAME, "getReportGridTransform", "Key could not be defined for default transform", e);
			}
		}
		return ti;
	}

	/**
	 * Same resolution as the grid case, using styleGraphs and ReportGraphTransformImpl; for a
	 * styled graph only debugFlags is adjusted.
	 */
	protected TransformInstance getReportGraphTransform(ViewBean vb) {
		String styleName = getStringValue(this._styleGraphs);
		TransformInstance ti = null;
		if(StringUtils.isNotEmpty(styleName)) {
			ti = BeanHelper.addStyle(vb, styleName);
			if(ti != null) {
				initFormalParasForGraphTransform(ti);
			}
		}

		if(ti == null) {
			ti = vb.addTransform(new ReportGraphTransformImpl());
			try {
				ti.setKey(vb.getName() + "_MSTRDefaultTransform");
			} catch (Exception e) {
				Log.logger.logp(Level.WARNING, CLASS_NAME, "getReportGraphTransform", "Key could not be defined for default transform", e);
			}
		}
		return ti;
	}

	/**
	 * Same resolution with styleOutlineGrids and ReportOutlineModeTransformImpl; a styled outline
	 * grid gets the same parameter setup as a normal grid.
	 */
	protected TransformInstance getReportOutlineGridTransform(ViewBean vb) {
		String styleName = getStringValue(this._styleOutlineGrids);
		TransformInstance ti = null;
		if(StringUtils.isNotEmpty(styleName)) {
			ti = BeanHelper.addStyle(vb, styleName);
			if(ti != null) {
				initFormalParasForGridTransform(ti);
			}
		}
		if(ti == null) {
			ti = vb.addTransform(new ReportOutlineModeTransformImpl());
			try {
				ti.setKey(vb.getName() + "_MSTRDefaultTransform");
			} catch (Exception e) {
				Log.logger.logp(Level.WARNING, CLASS_NAME, "getReportOutlineGridTransform", "Key could not be defined for default transform", e);
			}
		}
		return ti;
	}

	/**
	 * Unlike the other three, the page-by transform is added to the report bean rather than its
	 * view bean, and renderPageByInfo transforms it through the report bean.
	 */
	protected TransformInstance getPageByTransform(ReportBean rb) {
		String styleName = getStringValue(this._stylePageByInfo);
		TransformInstance ti = null;
		if(StringUtils.isNotEmpty(styleName)) {
			ti = BeanHelper.addStyle(rb, styleName);
			if(ti != null) {
				initFormalParasForPageByTransform(ti);
			}
		}
		if(ti == null) {
			ti = rb.addTransform(new ReportPageByInfoTransform());
			try {
				ti.setKey(rb.getName() + "_MSTRDefaultTransform");
			} catch (Exception e) {
				Log.logger.logp(Level.WARNING, CLASS_NAME, "getPageByTransform", "Key could not be defined for default transform", e);
			}
		}
		return ti;
	}

	@Override
	public void initializeProperties() {
		// Runs before rendering and sets up all the state the render methods read.
		super.initializeProperties();
		this._rb = getReportBean();
		// The export bean is looked up by class among the children of the bean tree's root.
		this._eb = (ExportBean)_rb.getRoot().getChildByClass(ExportBean.class);
		this._rb.setOutputFormat(1);
		this.isExcel = _eb.getExportFormat().isExcel();
		// Example: enableExcelOutline true and an Excel format but no "check-outline-mode" feature
		// gives false, so no outline XML and no addExcelOutlineInfo.
		this.isExcelOutline = isTrue(this._enableExcelOutline) && this.isExcel && this._eb.isFeatureAvailable("check-outline-mode");

		BeanContext bc = _rb.getBeanContext();
		if(bc != null && bc instanceof AppContext) {
			this.appContext = (AppContext)bc;
			this.messages = this.appContext.getMessages();
		}
		// Any exception below is logged at SEVERE and stops the remaining setup. For example, a
		// failure while resolving the grid leaves tiPageBy unset and colspan at 0.
		try {
			ViewBean vb = this._rb.getViewBean();
			// View modes: 1 = grid, 2 = graph, 3 = grid and graph
			if(this._rb.getViewMode() == 1 || this._rb.getViewMode() == 3) {
				// The outline grid is used only for an indented report whose styleOutlineGrids
				// value is non-null. If getValue returns the empty default, the check still passes
				// and getReportOutlineGridTransform falls back to ReportOutlineModeTransformImpl.
				if(this.isOutlineMode() && ((this._styleOutlineGrids.getValue() != null))) {
					this.tiGrid = getReportOutlineGridTransform(vb);
				} else {
					this.tiGrid = getReportGridTransform(vb);
				}
			}
			if(this._rb.getViewMode() == 2 || this._rb.getViewMode() == 3) {
				this.tiGraph = getReportGraphTransform(vb);
			}

			// The page-by transform is resolved in every view mode.
			this.tiPageBy = getPageByTransform(this._rb);

			if(vb.getViewInstance() != null && vb.getViewInstance().getGridWidths() != null && vb.getViewInstance().getGridWidths().getColumns(false) != null) {
				// Example: 5 column widths give colspan 6 and emptyRow <TR><TD
				// COLSPAN="6">&nbsp;</TD></TR>.
				this.colspan = vb.getViewInstance().getGridWidths().getColumns(false).size()+1;
				this.emptyRow = "<TR><TD COLSPAN=\"" + this.colspan + "\">" + SPACE + "</TD></TR>";
			}
		} catch(Exception e) {
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "initializeProperties", e.getMessage());
		}
	}

	@Override
	public void transformForRequestSuccessful(MarkupOutput output) {

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "transformForRequestSuccessful", new Object[] { output });

		// An XML status of 4 on the export bean renders only an error. Error code -9 selects
		// descriptor 726, and any other code selects 416.
		if(this._eb.getXMLStatus() == 4) {
			displayError(
					output,
					CLASS_NAME, 
					"", 
					null,
					(this._eb.getBeanError().getErrorCode() == -9) ? getDescriptor(726) : getDescriptor(416), 
							this._eb.getBeanError().getErrorMessage(),
							true
			);
		} else {
			try {
				// When renderLayout returns true the layout has already produced the output, and
				// the hand-built page below is skipped.
				if (!renderLayout(output)) {
					Tag html = getTagsFactory().newTag("html");
					Tag head = getTagsFactory().newTag("head");
					Tag title = getTagsFactory().newTag("title");
					Tag body = getTagsFactory().newTag("body");
					Tag table = getTagsFactory().newTag("table");

					// Children and content are attached to the tag tree first; nothing reaches
					// output until html.render is called at the end.
					html.setAttributes(getAttributesHTML());
					html.addChild(head);
					// Head content is filled in order: meta content tag, title, admin header, then
					// CSS.
					renderMetaContentType(head.getContent());
					head.addChild(title);
					renderReportNameForTitle(title.getContent());
					renderHeader(head.getContent());
					renderCss(head.getContent());
					html.addChild(body);
					body.setAttributes(getAttributesBody());
					body.addChild(table);
					table.setAttributes(getAttributesMainTable());
					renderHeader(table.getContent());
					renderReportName(table.getContent());
					renderNewLine(table.getContent());
					// The two opposite checks place the page-by rows exactly once, either before
					// or after the filter details.
					if (!isTrue(this._renderPageByAfterFilterDetails)) {
						renderPageByInfo(table.getContent());
					}
					renderFilterDetails(table.getContent());
					if (isTrue(this._renderPageByAfterFilterDetails)) {
						renderPageByInfo(table.getContent());
					}
					renderReport(table.getContent());
					renderFooter(table.getContent());
					html.render(output);
				}
			} catch(Exception e) {

				// Because the tag tree is rendered only as the last step, an exception anywhere
				// above writes only the error (descriptor 811) and no part of the page.
				Log.logger.logp(Level.SEVERE, CLASS_NAME, "transformForRequestSuccessful", e.getMessage());
				displayError(
						output,
						CLASS_NAME, 
						"transformForRequestSuccessful", 
						e,
						getDescriptor(811), 
						e.getMessage());
			}
		}
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "transformForRequestSuccessful");
	}

	public void renderExcelHeader(MarkupOutput out) {

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderExcelHeader", new Object[] { out });
		}

		// The XML block is wrapped in a conditional comment so that only Excel reads it. It names
		// the worksheet and sets NoSummaryRowsBelowDetail for outline exports; without the outline
		// flag nothing is written.
		if(this.isExcelOutline) {
			out.append(" <!--[if gte mso 9]><xml>\n");
			out.append(" <x:ExcelWorkbook>\n");
			out.append("  <x:ExcelWorksheets>\n");
			out.append("   <x:ExcelWorksheet>\n");
			renderWorksheetName(out);
			out.append("    <x:WorksheetOptions>\n");
			out.append("     <x:NoSummaryRowsBelowDetail/>\n");
			out.append("    </x:WorksheetOptions>\n");
			out.append("   </x:ExcelWorksheet>\n");
			out.append("  </x:ExcelWorksheets>\n");
			out.append(" </x:ExcelWorkbook>\n");
			out.append("</xml><![endif]-->\n");
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderExcelHeader");
		}
	}

	public void renderMetaContentType(MarkupOutput out) {

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderMetaContentType", new Object[] { out });
		}
		
		try {
			// Skipped when no Messages are available, and any failure is only logged so the page
			// still renders.
			if(this.messages != null) {
				MetaContentType.renderMetaContentTag(out, this.messages);
			}
		} catch(Exception e) {
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "renderMetaContentType", e.getMessage());
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderMetaContentType");
		}
	}

	public void renderHeader(MarkupOutput out) {

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderHeader", new Object[] { out });
		}
		
		// The header text comes from the "AdminHeader" entry of the project's "ExportProperties"
		// values. A missing property set or an empty header writes nothing, including no spacer
		// row.
		HashList hl = OptionsHelper.loadProjectPropertyValues(getAppContext(), "ExportProperties");
		if(hl != null) {
			final String customHeader = (String)hl.get("AdminHeader");
			if(StringUtils.isNotEmpty(customHeader)) {
				out.append("<TR><TD COLSPAN=\"" + this.colspan + "\"> ");
				// When encodeExportedHTML returns true the text goes through appendHtml; otherwise
				// it is appended as it is.
				if(encodeExportedHTML()) {
					out.appendHtml(customHeader);
				} else {
					out.append(customHeader);
				}
				out.append("</TD></TR>\n");
				renderNewLine(out);
			}
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderHeader");
		}
	}

	/**
	 * Displays the caption/report name
	 * 
	 * @param out
	 * @deprecated Use the method {@link ReportExportHTMLTransform#renderReportName(MarkupOutput)} instead
	 */
	@Deprecated
	public void renderReportName(String s, MarkupOutput out) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderReportName", new Object[] { s, out });
		}
		
		// Unlike the single-argument overload, this one does not HTML-encode s; it only adds the
		// formula guard.
		String s_clean = cleanTextForExport(s);
		out.append("<TR><TD COLSPAN=\"" + this.colspan + "\" CLASS=export-report-title>\n");
		out.append(s_clean);
		out.append("</TD></TR>\n");
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderReportName");
		}
	}

	/**
	 * Displays the caption/report name
	 * 
	 * @param out
	 */
	public void renderReportName(MarkupOutput out) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderReportName", new Object[] { out });
		}
		String s = this._eb.getReportName();
		// The name is HTML-encoded before the formula guard, so the added &nbsp; is not encoded
		// again.
		s = HTMLHelper.encode(s);
		String s_clean = cleanTextForExport(s);
		out.append("<TR><TD COLSPAN=\"" + this.colspan + "\" CLASS=export-report-title>\n");
		out.append(s_clean);
		out.append("</TD></TR>\n");
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderReportName");
		}
	}

	/**
	 * Displays the caption/report name for title purposes
	 * 
	 * @param out
	 */
	public void renderReportNameForTitle(MarkupOutput out) {

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderReportNameForTitle", new Object[] { out });
		}

		// Same encoding and formula guard as renderReportName but without row markup, because the
		// result goes inside the title tag.
		String s = this._eb.getReportName();
		s = HTMLHelper.encode(s);
		String s_clean = cleanTextForExport(s);
		out.append(s_clean);

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderReportNameForTitle");
		}
	}

	public void renderCss(MarkupOutput out) {

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderCss", new Object[] { out, this._rb });
		}

		// The global style is written before the Export.css content, so under normal CSS cascading
		// an Export.css rule of equal specificity overrides it.
		if(this.appContext != null) {
			renderGlobalStyle(out, this.appContext);
		}

		ReportTransformHelper.displayCssFileContent(this._rb, out, "Export.css");

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderCss");
		}
	}

	public void renderFilterDetails(MarkupOutput out) {

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderFilterDetails", new Object[] { out, this._rb });
		}

		// Filter details need both the export bean's flag and Messages. The row prefix and suffix
		// passed in wrap each filter entry in a row spanning colspan columns.
		if (this._eb.getExportFilterDetails() && (this.messages != null) ) {
			PrintBeanHelper.renderFilterDetails(
					out, 
					this._rb, 
					this.messages, 
					false,
					" ", 
					"<TR><TD COLSPAN=\"" + this.colspan + "\">", 
					"</TD></TR>", 
					isTrue(this._renderOldStyleFilterDetails)
			);
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderFilterDetails");
		}
	}

	public void renderReport(MarkupOutput out) {
		// Delegates with isAlternate set to false.
		renderReport(out, this._rb, this._eb);
	}


	public void renderFooter(MarkupOutput out) {

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderFooter", new Object[] { out });
		}

		// Mirrors renderHeader with the "AdminFooter" entry, but the spacer row comes before the
		// footer row instead of after.
		HashList hl = OptionsHelper.loadProjectPropertyValues(getAppContext(), "ExportProperties");
		if(hl != null) {
			final String customFooter = (String)hl.get("AdminFooter");
			if(StringUtils.isNotEmpty(customFooter)) {
				renderNewLine(out);
				out.append("<TR><TD COLSPAN=\"" + this.colspan + "\">");
				if(encodeExportedHTML()) {
					out.appendHtml(customFooter);
				} else {
					out.append(customFooter);
				}
				out.append("</TD></TR>\n");
			}
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderFooter");
		}
	}


	/**
	 * Renders the report using the transforms set up in initializeProperties
	 */
	@Deprecated
	public void renderReport(MarkupOutput out, ReportBean rb, ExportBean eb) {
		renderReport(out, rb, eb, false);
	}

	/**
	 * Renders the report using the transforms set up in initializeProperties
	 */
	@Deprecated
	public void renderReport(MarkupOutput out, ReportBean rb, ExportBean eb, boolean isAlternate) {

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderReport", new Object[] { rb });
		}

		try {
			ViewBean vb = rb.getViewBean();
			// In every mode except 1 the output goes inside one wrapping row spanning colspan
			// columns. In grid mode the grid markup is appended directly into the table.
			if(rb.getViewMode() != 1) {
				out.append("<TR><TD COLSPAN=\"" + this.colspan + "\">\n");
			}
			if(rb.getViewMode() == 1) {
				// tiGrid is set in initializeProperties only for modes 1 and 3, so this key lookup
				// relies on the view mode not changing after setup.
				out.append(vb.transform(this.tiGrid.getKey()));
			} else if(rb.getViewMode() == 2 || rb.getViewMode() == 3) {
				out.append(vb.transform(this.tiGraph.getKey()));
			}
			if(rb.getViewMode() != 1) {
				out.append("</TD></TR>\n");
			}

			//  In grid and graph mode, for Excel, add empty lines to leave room
			//  for the graph image above the grid.
			if(rb.getViewMode() == 3) {

				renderNewLine(out);
				// Determine the number of lines to add...
				if(this.isExcel) {
					// maxLines is (int)(400/12.0) = 33, and the loop runs from 0 through 33,
					// adding 34 rows. With the row before it, an Excel export gets 35 spacer rows,
					// and other formats get 1.
					int maxLines = (int) (400 / 12.0);
					for(int i = 0; i <= maxLines; i++) {
						renderNewLine(out);
					}    
				}
				// In mode 3 the grid comes after the graph, outside the wrapping row.
				out.append(vb.transform(this.tiGrid.getKey()));
				out.append("\n");
			}
		} catch (Exception e) {
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "renderReport", e.getMessage());
			// The error goes into the same output, so it appears inside the main table in place of
			// the report.
			displayError(
					out,
					CLASS_NAME, 
					"renderReport", 
					e,
					getDescriptor(811), 
					e.getMessage());
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderReport");
		}
	}


	@Deprecated
	public void renderPageByInfo(MarkupOutput out, ReportBean rb) {

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderPageByInfo", new Object[] { out, rb });
		}

		try {
			// The page-by markup goes into a scratch buffer first, so an empty result adds neither
			// a row nor a spacer.
			MarkupOutput temp = WebBeanFactory.getInstance().newMarkupOutput();
			temp.append(rb.transform(tiPageBy.getKey()));
			if(temp.getContentLength() > 0) {
				out.append("<TR><TD COLSPAN=\"" + this.colspan + "\">\n");
				out.append(temp);
				out.append("</TD></TR>\n");
				renderNewLine(out);
			}
		} catch (Exception e) {
			// A failure is only logged and the page-by section is left out.
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "renderPageByInfo", e.getMessage());
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderPageByInfo");
		}
	}

	public void renderPageByInfo(MarkupOutput out) {

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderPageByInfo", new Object[] { out });
		}
		// Uses the report bean cached by initializeProperties.
		renderPageByInfo(out, this._rb);

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderPageByInfo");
		}
	}

	public void renderNewLine(MarkupOutput out) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderNewLine", new Object[] { out });
		}
		// Spacer rows are only as wide as initializeProperties made emptyRow.
		out.append(this.emptyRow);

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderNewLine");
		}
	}

	private void renderGlobalStyle(MarkupOutput out, AppContext ac) {
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderGlobalStyle", new Object[] { out, ac });
		}

		String fontName, fontSize;
		boolean useMicrosoftFont = false;
		String browserLocale = "";

		// Font name, size and locale all come from the app context; a locale outside the list
		// below keeps the context's font name.
		fontName = ac.getFontName();
		fontSize = ac.getFontSize();
		browserLocale = ac.getBrowserLocaleId();

		// Japanese, Korean, Simplified and Traditional Chinese locales
		// use a different font for exports.
		if ("1041".equals(browserLocale) || "1042".equals(browserLocale)
				|| "2052".equals(browserLocale) || "1028".equals(browserLocale)) {
			useMicrosoftFont = true;
		}

		if (useMicrosoftFont) {
			fontName = "Microsoft Sans Serif";
		}

		// BODY, INPUT, SELECT, TABLE and TD all get the same family, size and black text. The size
		// is written in points, so a font size of "10" becomes "font-size: 10pt;".
		out.append("<style type=\"text/css\">\n");
		out.append("BODY {\n");
		out.append("    font-family: " + fontName + ";\n");
		out.append("    background-color: #ffffff;\n");
		out.append("    font-size: " + fontSize + "pt;\n");
		out.append("    color: #000000;\n");
		out.append("}\n");

		out.append("INPUT {\n");
		out.append("    font-family: " + fontName + ";\n");
		out.append("    font-size: " + fontSize + "pt;\n");
		out.append("    color: #000000;\n");
		out.append("}\n");

		out.append("SELECT {\n");
		out.append("    font-family: " + fontName + ";\n");
		out.append("    font-size: " + fontSize + "pt;\n");
		out.append("    color: #000000;\n");
		out.append("}\n");

		out.append("TABLE {\n");
		out.append("    font-family: " + fontName + ";\n");
		out.append("    font-size: " + fontSize + "pt;\n");
		out.append("    color: #000000;\n");
		out.append("}\n");

		out.append("TD {\n");
		out.append("    font-family: " + fontName + ";\n");
		out.append("    font-size: " + fontSize + "pt;\n");
		out.append("    color: #000000;\n");
		out.append("}\n");

		out.append("</style>\n");
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderGlobalStyle");
		}
	}

	private void renderWorksheetName(MarkupOutput out) {

		Messages m = null;
		// Initial capacity 31 matches the longest name the loop below can build.
		StringBuffer worksheetName = new StringBuffer(31);

		try {
			if(_rb != null) {
				final String name = _rb.getObjectName();
				//  Excel has the following worksheet prohibited characters: :\/?*[]
				if(name != null && name.length() > 0) {
					final int excelWorksheetNameLimit = 32;
					// The loop stops once 31 characters are kept, skipping prohibited ones.
					// Example: "Q1/Q2 [Sales]: East" becomes "Q1Q2 Sales East".
					for(int i = 0, length = name.length(); 
							i < length && (worksheetName.length() < (excelWorksheetNameLimit - 1));
							i++) {
						final char c = name.charAt(i);
						if(!isExcelProhibitedCharacter(c)) {
							worksheetName.append(c);
						}
					}
				}
			}
			// A name that is null, empty or made only of prohibited characters falls back to
			// descriptor 3762, as does a WebBeanException while reading it.
			if(worksheetName.length() == 0) {
				out.append("   <x:Name>" + getDescriptor(3762) + "</x:Name>");
			} else {
				out.append("   <x:Name>" + HTMLHelper.encode(worksheetName.toString()) + "</x:Name>");
			}
		} catch(WebBeanException e) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "renderWorksheetName", "Error computing worksheet name.", e);
			out.append("   <x:Name>" + getDescriptor(3762) + "</x:Name>");
		}
	}

	public Map getAttributesHTML() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getAttributesHTML");
		}
		Hashtable h = new Hashtable();
		// The Office and Excel namespaces are declared only for Excel, so that Excel can read the
		// x: elements; other exports get an empty attribute map.
		if(this.isExcel) {
			h.put("xmlns:o", "urn:schemas-microsoft-com:office:office");
			h.put("xmlns:x", "urn:schemas-microsoft-com:office:excel");
			h.put("xmlns", "http://www.w3.org/TR/REC-html40");
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getAttributesHTML", h);
		}
		return h;
	}

	public Map getAttributesBody() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getAttributesBody");
		}
		Hashtable h = new Hashtable();
		h.put("bgcolor", "#FFFFFF");
		h.put("topmargin", "0");
		h.put("leftmargin", "0");
		h.put("marginwidth", "0");
		h.put("marginheight", "0");
		h.put("onLoad", "window.focus();");
		// The mstrWeb class is set only on non-Excel exports.
		if(!this.isExcel) {
			h.put("class", "mstrWeb");
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getAttributesBody", h);
		}
		return h;
	}

	public Map getAttributesMainTable() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getAttributesMainTable");
		}
		Hashtable h = new Hashtable();
		try {
			ViewBean vb = this._rb.getViewBean();
			// The class starts as the cssPrefix value of fpReport plus "default". If fpReport is
			// null, the exception is caught below and the map is returned empty.
			String style = this.fpReport.getFormalParameter("cssPrefix").getValue() + "default";
			if(useBuiltInFormat()) {
				// With built-in formatting, "cssDefault" is only the fallback; the grid's own CSS
				// class replaces it whenever it can be read.
				style = "cssDefault";
				try {
					style = vb.getViewInstance().getGridData().getWebReportGrid().getCssClass();
				} catch (Exception e) {
					Log.logger.logp(Level.WARNING, CLASS_NAME, "getAttributesMainTable", "Could not get table default css class name: " + e.getLocalizedMessage());
				}
			}
			h.put("class", style);
			// Feature checks on the view bean decide between a full-width table and fixed or
			// automatic column layout.
			if(vb.isFeatureAvailable("check-autofit-window")) {
				h.put("width", "100%");
			}

			String tableLayout = "";
			if(vb.isFeatureAvailable("report-fixed-column-width")) {
				tableLayout = "table-layout: fixed;";
			} else { 
				tableLayout = "table-layout: auto;";
			}
			h.put("style", tableLayout);
			h.put("border", "0");
			h.put("cellSpacing", "0");
			h.put("summary", getDescriptor(1925));
		} catch(Exception e) {
			// An exception here returns the attributes put so far rather than failing the page.
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "getAttributesMainTable", e.getMessage());
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getAttributesMainTable", h);
		}
		return h;
	}

	private boolean isOutlineMode() {
		WebProperties wp = null;
		WebProperty wpIndented = null;
		String indentProperty = null;
		boolean rc = false;

		try {
			wp = this._rb.getReportData().getReportProperties();
			if(wp != null) {
				wpIndented = wp.getByName("Indented");
				if(wpIndented != null) {
					indentProperty = wpIndented.getValue();
					// Any value other than "0" counts as outline mode. "1" gives true, while "0",
					// a missing property or an exception gives false.
					if(indentProperty != null && !indentProperty.equalsIgnoreCase("0")) {
						rc = true;
					}
				}
			}
		} catch(Exception e) {
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "isOutlineMode", e.getMessage());
		}
		return rc;
	}

	private void initFormalParasForGridTransform(TransformInstance ti) {

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "initFormalParasForGridTransform", ti);
		}

		// Stored so that getAttributesMainTable can later read cssPrefix from the same transform.
		this.fpReport = ti.getTransform().getFormalParams();

		// Non-Excel exports leave the style's parameters untouched.
		if(this.isExcel) {

			// Each setting is applied only if the transform declares that parameter, so styles
			// without it are not affected.
			if(_eb.getExportHeadersAsText() && this.fpReport.containsFormalParameter("forceHeadersAndTitlesAsTextForExcel")) {
				this.fpReport.getFormalParameter("forceHeadersAndTitlesAsTextForExcel").setValue(Boolean.TRUE);
			}

			if(_eb.getExportMetricValuesAsText() && this.fpReport.containsFormalParameter("forceMetricValuesAsTextForExcel")) {
				this.fpReport.getFormalParameter("forceMetricValuesAsTextForExcel").setValue(Boolean.TRUE);
			}

			if( (this.isExcelOutline) &&
					this.fpReport.containsFormalParameter("addExcelOutlineInfo") ) {
				this.fpReport.getFormalParameter("addExcelOutlineInfo").setValue(Boolean.TRUE);

				// If we have the outlineModeState parameter, then set it based on the outlineModeState that was provided
				if( this.fpReport.containsFormalParameter("outlineModeState") &&
						_eb.getOutlineModeState().length() > 0 ) {
					this.fpReport.getFormalParameter("outlineModeState").setValue(_eb.getOutlineModeState());
				}
			}

			// Number formatting needs all three: this transform's parameter, raw data enabled on
			// the export bean, and a transform that declares addExcelFormatInfo.
			if( isTrue(this._enableExcelNumFormat) &&
					_eb.getRawDataEnabled() &&
					this.fpReport.containsFormalParameter("addExcelFormatInfo") ) {
				this.fpReport.getFormalParameter("addExcelFormatInfo").setValue(Boolean.TRUE);
			}

			// Clear the CSS path for Excel exports
			if(this.fpReport.containsFormalParameter("cssPathParameter")) {
				this.fpReport.getFormalParameter("cssPathParameter").setValue("");
			}

			if(this.fpReport.containsFormalParameter("debugFlags")) {
				this.fpReport.getFormalParameter("debugFlags").setValue(0);
			}
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "initFormalParasForGridTransform");
		}
	}

	private void initFormalParasForGraphTransform(TransformInstance ti) {

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "initFormalParasForGraphTransform", ti);
		}

		this.fpReport = ti.getTransform().getFormalParams();
		// For graphs only debugFlags is reset to 0, and only in Excel exports.
		if(this.isExcel && this.fpReport.containsFormalParameter("debugFlags")) {
			this.fpReport.getFormalParameter("debugFlags").setValue(0);
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "initFormalParasForGraphTransform");
		}
	}

	private void initFormalParasForPageByTransform(TransformInstance ti) {

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "initFormalParasForPageByTransform", ti);
		}

		this.fpReport = ti.getTransform().getFormalParams();
		if(this.fpReport.containsFormalParameter("infoTitle")) {
			FormalParameter fp = this.fpReport.getFormalParameter("infoTitle");
			Object val = fp.getValue();
			Object deflt = fp.getDefaultValue();
			// infoTitle is replaced by descriptor 214 only while it still equals its default, so a
			// value set by the style is kept.
			if(val.equals(deflt)) {
				fp.setValue(getDescriptor(214));
			}
		}
		if(this.isExcel && this.fpReport.containsFormalParameter("debugFlags")) {
			this.fpReport.getFormalParameter("debugFlags").setValue(0);
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "initFormalParasForPageByTransform");
		}
	}

	/**
	 * Applied to the report name for both the title row and the page title; a subclass can
	 * override it to change the guard.
	 */
	protected String cleanTextForExport(String s) {

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "cleanTextForExport", new Object[] {s});
		}

		String result = s;
		// A leading '=', '+' or '-' is preceded by a non-breaking space so a spreadsheet shows the
		// text instead of reading it as a formula. For example, "=Sales" becomes "&nbsp;=Sales". A
		// null argument throws here.
		if(result.startsWith("=") || result.startsWith("+") || result.startsWith("-")) {
			result =  SPACE + result;
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "cleanTextForExport", result);
		}

		return result;
	}

	private boolean isExcelProhibitedCharacter(char c) {
		boolean rc = false;
		// True only for these seven characters; spaces, apostrophes and all other characters are
		// kept in worksheet names.
		if( (c == ':') ||
				(c == '\\') ||
				(c == '/') ||
				(c == '?') ||
				(c == '*') ||
				(c == '[') ||
				(c == ']') ) { rc = true; }
		return rc;
	}

	@Override
	public String getDescription() {

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getDescription");
		}

		// The same fixed text is returned whether the export is HTML or Excel.
		String value = "This is the Transform that makes a grid view of Report Bean for Exporting in normal HTML";

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getDescription", value);
		}
		return value;
	}

	/**
	 * @see LayoutTransform#renderShell(MarkupOutput)
	 */
	@Override
	public void renderShell(MarkupOutput siout) {
		// No shell markup is produced; only the bean status is checked and written.
		checkStatus(siout);
	}

	private boolean encodeExportedHTML() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "encodeExportedHTML");
		}
		// Encoding stays on unless the system default preference allowHTMLOnPrintHeaders is
		// exactly "1". A value of "true" or " 1", a missing value or a PreferencesException all
		// keep it on.
		boolean encodeExportedHTML = true; 
		try {
			String s = PreferencesMgr.getInstance().getSysDefaultPreferences().getValue("allowHTMLOnPrintHeaders");
			encodeExportedHTML = (s == null) || !s.equals("1");
		} catch (PreferencesException e) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "encodeExportedHTML", "EXCEPTION", e);
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "encodeExportedHTML", String.valueOf(encodeExportedHTML));
		}
		return encodeExportedHTML;
	}
}
