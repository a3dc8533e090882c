/*
 * Renders the Export tab of the document properties dialog as HTML. initializeTransform reads the
 * export settings from the RWBean behind the TabBean into string fields. renderContentsBody then
 * renders a configured layout, or else four sections in a fixed order: page-by export, Excel, PDF
 * and graph format. The instance section methods pass those fields to public static versions that
 * receive the transform, bean and values as arguments. Each rendered control carries a cmdid
 * naming its property and a handler that calls updateCheck or updateList on the client object for
 * the tab id. initializeTransform must run before rendering, since the fields are empty and _rwb
 * is null until then.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.beans.TabBean;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.OptionsHelper;
import com.ralrerix.web.beans.BeanContext;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.tags.CellTag;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.SelectTag;
import com.ralrerix.web.tags.TableTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.LayoutTransform;

/**
 * The TabDocumentExportTransform is used to render the Export tab of the
 * Document Properties dialog.
 */
@Deprecated
public class TabDocumentExportTransform extends AbstractTabTransform implements
		LayoutTransform {
	/**
	 * Class name passed to every entering, exiting and logp call so trace output identifies this
	 * transform.
	 */
	private static final String CLASS_NAME = TabDocumentExportTransform.class.getName();
	// Property identifiers
	public static final String PROPERTYSET_RWDOCUMENT_PROPERTIES = "RWDocumentProperties";
	/**
	 * Both properties live in the RWDocumentProperties set and are read only in the static
	 * renderExportSection, not cached in fields.
	 */
	public static final String PROPERTY_DEFAULT_PAGEBY_EXPORT_MODE = "DefaultPageByExportMode";
	public static final String PROPERTY_PROMPT_USER_FOR_PAGEBY_EXPORT = "PromptUserForPagebyExport";

	/**
	 * Set holding the bookmark, font and graph properties read in initializeTransform; the Excel
	 * image property is read from RWDocumentProperties instead.
	 */
	public static final String PROPERTYSET_NAME_FORMATTING_PAGE = "FormattingPage";
	public static final String PROPERTY_NAME_INCLUDE_BOOKMARKS = "IncludeBookmarks";
	public static final String PROPERTY_NAME_SHOW_BOOKMARKS = "ShowBookmarks";
	public static final String PROPERTY_NAME_EMBED_FONTS = "EmbedFonts";
	public static final String PROPERTY_NAME_EMBED_IMAGES = "ExcelEmbedImages";
	
	/**
	 * Raw values of these two properties go through OptionsHelper mappings before the graph
	 * checkboxes decide their checked state.
	 */
	public static final String PROPERTY_USE_BITMAPS_GRAPH = "GraphFormat";
	public static final String PROPERTY_USE_DRAFT_QUALITY_GRAPH = "GraphQualityDPI";
	// instantiation specific variables 
	private TabBean _layoutBean;
	/**
	 * Stays null when the tab's target bean is not an RWBean, and is still passed to every
	 * property lookup in that case.
	 */
	private RWBean _rwb;

	/**
	 * Raw property strings; the bookmark, font and image checkboxes count as checked only when
	 * their string is exactly "-1", and null or any other value leaves them unchecked.
	 */
	private String _includeBookmarks = "";
	private String _showBookmarks = "";
	private String _embedFonts = "";
	private String _tabId = "";
	private String _useBitmapsGraph = "";
	private String _useDraftQualityGraph = "";
	private String _embedImages = "";

	/**
	 * Method that is used to render the body of the layout bean.
	 */
	public void renderContentsBody(MarkupOutput output) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderContentsBody", output);
		}
		// Render the layout if there is one; otherwise render the default
		// sections.
		if (!renderLayout(output)) {
			renderExportSection(output);
			renderExcelSection(output);
			renderPDFSection(output);
			renderGraphFormatSection(output);
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderContentsBody");
		}
	}

	public void renderExportSection(MarkupOutput output) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderExportSection",
					new Object[] { output });
		}

		// Passes this transform so the static version can use its descriptors, tag factory and
		// namespace encoder.
		renderExportSection(output, _layoutBean, this, _rwb, _cssPrefix, _tabId);
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderExportSection", null);
		}
	}

	public void renderPDFSection(MarkupOutput output) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderPDFSection",
					new Object[] { output });
		}
		// cssPrefix is accepted by the static method but does not affect the PDF markup it builds.
		renderPDFSection(output, this, _cssPrefix, _includeBookmarks, _showBookmarks, _embedFonts,
				_tabId);
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderPDFSection", null);
		}
	}


	public void renderExcelSection(MarkupOutput output) {
		// Unlike the other sections, this one has no logging and no static counterpart; it reads
		// _embedImages and _tabId directly.
		Tag fieldset = getFieldSetTag(getDescriptor(3958));
				
		Tag levelList = fieldset.addChild("ul");
		Tag listItem = levelList.addChild("li");
		// The checkbox value is the raw property string and it is checked only for "-1"; the id is
		// prefixed with the tab id, and the label below repeats the same id in its for attribute
		// so clicking the text toggles the box.
		InputTag imageCheck = HTMLHelper.newInputCheck(_tabId + "obExcelEmbedImages",
				_embedImages,
				_embedImages != null && _embedImages.equals("-1"),
				newNamespaceEncoder());
		// cmdid names the property that the client handler updates when the box is clicked.
		imageCheck.setAttribute("cmdid", "ExcelEmbedImages");
		imageCheck.setAttribute("onclick",
				"ralrerix.bone('" + _tabId + "').updateCheck(this);");
		
		listItem.addChild(imageCheck);
		listItem.addTextChild("&nbsp;");
		Tag imageLabel = getTagsFactory().newTag("label");
		imageLabel.setAttribute("for", _tabId + "obExcelEmbedImages");
		imageLabel.setAttribute("id", _tabId + "obExcelEmbedImages_label");
		imageLabel.addTextChild(getDescriptor(14578));
		listItem.addChild(imageLabel);
		
		// Nothing reaches the output until the whole fieldset tree is rendered here.
		fieldset.render(output);
	}
	
	public void renderGraphFormatSection(MarkupOutput output) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderGraphFormatSection",
					new Object[] { output });
		}
		// The two raw graph strings are mapped inside the static method, not here.
		renderGraphFormatSection(output, this, _cssPrefix, _tabId,_useBitmapsGraph,_useDraftQualityGraph);

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderGraphFormatSection", null);
		}
	}


	public void renderJavascriptLinks(MarkupOutput output) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderJavascriptLinks", output);
		}
		// Render Layout javascript links first
		super.renderJavascriptLinks(output);

		// The export tab script is generated only when the bean context is an AppContext;
		// otherwise only the inherited layout scripts are written.
		BeanContext beanContext = _bean.getBeanContext();
		if(beanContext instanceof AppContext){
			HTMLHelper.generateDynamicScript(output, (AppContext)beanContext, "mstrDocPropsExportTab.js", "mstrDocPropsExportTabImplScript");
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderJavascriptLinks");
		}

	}

	public Class getSupportedBeanType() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "getSupportedBeanType",
					"Property value");
		}
		return TabBean.class;
	}

	public String getDescription() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "getDescription",
					"Property value");
		}
		return "This transform renders the Document properties \"Export\" tab.";
	}

	public void initializeCss() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "initializeCss");
		}
		super.initializeCss();
		// The frame gets the prefixed tabSection class and the body gets no class of its own.
		cssFrame = _cssPrefix + "mstrTabSection";
		cssBody = null;
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "initializeCss");
		}
	}

	public void initializeJavaScriptAttributes() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "initializeJavaScriptAttributes");
		}
		super.initializeJavaScriptAttributes();
		styFrame = "tabSection";
		tyFrame = null;
		// Client-side class name for the frame, replacing whatever the superclass set.
		scriptClassFrame = "mstrDocPropsExportTabImpl";
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "initializeJavaScriptAttributes");
		}
	}

	public static void renderExportSection(MarkupOutput output, TabBean layoutBean,
			AbstractTabTransform transform, RWBean rwb, String cssPrefix, String tabId){
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderExportSection",
					new Object[] { output, layoutBean, transform, rwb, cssPrefix });
		}

		// An empty string is passed as the default, and the checks below treat null and empty
		// alike.
		String mode = RWTransformHelper.getRWPropertyValue(rwb, PROPERTYSET_RWDOCUMENT_PROPERTIES, PROPERTY_DEFAULT_PAGEBY_EXPORT_MODE, "");
		String prompt = RWTransformHelper.getRWPropertyValue(rwb, PROPERTYSET_RWDOCUMENT_PROPERTIES, PROPERTY_PROMPT_USER_FOR_PAGEBY_EXPORT, "");

		// A missing mode falls back to "0", so the first option is selected; for example, a
		// document with no saved mode renders with option value 0 marked selected.
		if (mode == null || mode.length() == 0) {
			mode = String.valueOf(0);
		}
		// A missing prompt setting falls back to "-1", which renders the prompt checkbox checked.
		if (prompt == null || prompt.length() == 0) {
			prompt = "-1";
		}

		Tag fieldset = transform.getFieldSetTag(transform.getDescriptor(295));
		// The cast relies on addChild("table") returning a TableTag.
		TableTag table = (TableTag) fieldset.addChild("table");
		// Padding, spacing and border attributes are cleared, leaving only the tabLy CSS class on
		// the table.
		table.setCellPadding(null);
		table.setCellSpacing(null);
		table.setBorder(null);
		table.setCssClass(cssPrefix + "tabLy");
		// We create a new table row with a single cell
		CellTag cell = table.addRow().addCell();
		// Create introductory text  
		Tag br = transform.getTagsFactory().newTag("br");
		cell.addTextChild(transform.getDescriptor(4610));
		cell.addTextChild("&nbsp;");
		SelectTag selectElement = transform.getTagsFactory().newSelectTag();
		selectElement.setAttribute("id", tabId + "obDefaultPageByExportMode");
		selectElement.setAttribute("cmdid", "DefaultPageByExportMode");
		// The handler uses layoutBean.getTabId() while the ids use tabId; from the instance method
		// both come from the same bean, since _tabId is set from _layoutBean.getTabId().
		selectElement.setAttribute("onchange",
				"ralrerix.bone('" + layoutBean.getTabId() + "').updateList(this);");
		// Options are added in the order 0, 3, 1, and each is marked selected only when mode
		// equals its value; a mode such as "2" marks none, so the browser shows the first option.
		Tag option = selectElement.addChild("option");
		option.setAttribute("value", String.valueOf(0));
		if (mode.equals(String.valueOf(0))) {
			option.setAttribute("selected", "1");
		}
		option.addTextChild(transform.getDescriptor(3161));
		option = selectElement.addChild("option");
		option.setAttribute("value", String.valueOf(3));
		if (mode.equals(String.valueOf(3))) {
			option.setAttribute("selected", "1");
		}
		option.addTextChild(transform.getDescriptor(4607));
		option = selectElement.addChild("option");
		option.setAttribute("value", String.valueOf(1));
		if (mode.equals(String.valueOf(1))) {
			option.setAttribute("selected", "1");
		}
		option.addTextChild(transform.getDescriptor(3162));
		cell.addChild(selectElement);
		cell.addChild(br);
		cell.addTextChild("&nbsp;");
		cell.addTextChild("&nbsp;");
		cell.addTextChild("&nbsp;");
		// Value is the prompt string itself (after defaulting) and the box is checked only when it
		// equals "-1".
		InputTag chk =
				HTMLHelper.newInputCheck(tabId + "obPromptUserForPagebyExport",
						prompt, "-1".equals(prompt), transform.newNamespaceEncoder());
		chk.setAttribute("cmdid", "PromptUserForPagebyExport");
		chk.setAttribute("onchange", "ralrerix.bone('" + layoutBean.getTabId() + "').updateCheck(this);");

		Tag label = transform.getTagsFactory().newTag("label");
		label.setAttribute("for", tabId + "obPromptUserForPagebyExport");
		label.setAttribute("id", tabId + "obPromptUserForPagebyExport_label");
		// The leading space separates the label text from the checkbox, since no &nbsp; is added
		// between them here.
		label.addTextChild(" " + transform.getDescriptor(3163));

		// Append checkbox and its label 
		cell.addChild(chk);
		cell.addChild(label);

		// Finish the box by adding a line break before next section
		cell.addChild(br);
		fieldset.render(output);

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderExportSection");
		}
	}
	public static void renderPDFSection(MarkupOutput output, AbstractTabTransform transform,
			String cssPrefix, String includeBookmarks, String showBookmarks,
			String embedFonts, String tabId) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderPDFSection",
					new Object[] { output, transform, includeBookmarks, showBookmarks, embedFonts, tabId });
		}

		// Builds a list whose first item holds the include-bookmarks box with a nested
		// show-bookmarks box beneath it, and whose second item holds the embed-fonts box.
		Tag fieldset =
				transform.getFieldSetTag(transform.getDescriptor(1877));
		Tag levelList = fieldset.addChild("ul");
		Tag listItem = levelList.addChild("li");
		InputTag bookmarkCheck = HTMLHelper.newInputCheck(tabId + "obIncludeBookmarks",
				includeBookmarks,
				includeBookmarks != null && includeBookmarks.equals("-1"),
				transform.newNamespaceEncoder());
		bookmarkCheck.setAttribute("cmdid", "IncludeBookmarks");
		bookmarkCheck.setAttribute("onclick",
				"ralrerix.bone('" + tabId + "').updateCheck(this);");
		
		listItem.addChild(bookmarkCheck);
		listItem.addTextChild("&nbsp;");
		Tag bookmarksLabel = transform.getTagsFactory().newTag("label");
		bookmarksLabel.setAttribute("for", tabId + "obIncludeBookmarks");
		bookmarksLabel.setAttribute("id", tabId + "obIncludeBookmarks_label");
		bookmarksLabel.addTextChild(transform.getDescriptor(3460));
		listItem.addChild(bookmarksLabel);

		// Render the nested "show bookmarks" checkbox and its label
		Tag sublistItem = listItem.addChild("ul").addChild("li");

		// The variable is reused for the second checkbox; the first is already attached to
		// listItem, so reassigning it does not remove it.
		bookmarkCheck =
				HTMLHelper.newInputCheck(tabId + "obShowBookmarks", showBookmarks,
						showBookmarks != null && showBookmarks.equals("-1")
								, transform.newNamespaceEncoder());
		bookmarkCheck.setAttribute("cmdid", "ShowBookmarks");
		bookmarkCheck.setAttribute("onclick",
				"ralrerix.bone('" + tabId + "').updateCheck(this);");

		sublistItem.addChild(bookmarkCheck);

		bookmarksLabel = transform.getTagsFactory().newTag("label");
		bookmarksLabel.setAttribute("for", tabId + "obShowBookmarks");
		bookmarksLabel.setAttribute("id", tabId + "obShowBookmarks_label");
		bookmarksLabel.addTextChild(transform.getDescriptor(3777));

		sublistItem.addChild(bookmarksLabel);

		// A new top-level item, placing embed fonts beside include bookmarks instead of under it.
		listItem = levelList.addChild("li");

		InputTag embedFontsCheck =
				HTMLHelper.newInputCheck(tabId + "obEmbedFonts", embedFonts,
						embedFonts != null && embedFonts.equals("-1")
								, transform.newNamespaceEncoder());
		embedFontsCheck.setAttribute("cmdid", "EmbedFonts");
		// This checkbox reports through onchange, while both bookmark boxes use onclick.
		embedFontsCheck.setAttribute("onchange",
				"ralrerix.bone('" + tabId + "').updateCheck(this);");

		listItem.addChild(embedFontsCheck);
		listItem.addTextChild("&nbsp;");
		
		Tag embedFontsLabel = transform.getTagsFactory().newTag("label");
		embedFontsLabel.setAttribute("for", tabId + "obEmbedFonts");
		embedFontsLabel.setAttribute("id", tabId + "obEmbedFonts_label");
		embedFontsLabel.addTextChild(transform.getDescriptor(3461));

		listItem.addChild(embedFontsLabel);

		// Append Fieldset to output markup
		fieldset.render(output);

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderPDFSection");
		}
	}

	public static void renderGraphFormatSection(MarkupOutput output, AbstractTabTransform transform, String cssPrefix,
			String tabId, String useBitmapsGraph, String useDraftQualityGraph) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderGraphFormatSection",
					new Object[] { output, transform, cssPrefix, tabId, useBitmapsGraph, useDraftQualityGraph });
		}
		
		// Uses a plain list with the nonFieldSetUl class instead of a fieldset, so this section
		// gets no fieldset title.
		Tag labelList = transform.getTagsFactory().newTag("ul");
		labelList.setCssClass(cssPrefix + "nonFieldSetUl");
		Tag listItem = labelList.addChild("li");
		// The mapped value is used both as the checkbox value and for the checked test, which
		// passes only when the mapping returns "1".
		Tag formatGraphsCheck =
				HTMLHelper.newInputCheck(tabId + "obGraphFormat",
						OptionsHelper.booleanPropertyPreferenceMappingGraphFormat(useBitmapsGraph),
						useBitmapsGraph != null && OptionsHelper.booleanPropertyPreferenceMappingGraphFormat(useBitmapsGraph).equals("1"),
						transform.newNamespaceEncoder());
		formatGraphsCheck.setAttribute("cmdid", "GraphFormat");
		formatGraphsCheck.setAttribute("onclick",
				"ralrerix.bone('" + tabId + "').updateCheck(this);");
		listItem.addChild(formatGraphsCheck);
		listItem.addTextChild("&nbsp;");
		Tag formatGraphsLabel = transform.getTagsFactory().newTag("label");
		formatGraphsLabel.setAttribute("for", tabId + "obGraphFormat");
		formatGraphsLabel.setAttribute("id", tabId + "obGraphFormat_label");
		formatGraphsLabel.addTextChild(transform.getDescriptor(3350));
		listItem.addChild(formatGraphsLabel);
		/*
		 * Render sub-check box "Use Draft Quality for Graphs"
		 */
		Tag sublistItem = listItem.addChild("ul").addChild("li");
		// Same pattern as the graph-format box, using the print-quality mapping on the
		// GraphQualityDPI property.
		Tag draftCheckBox =
				HTMLHelper.newInputCheck(tabId + "obGraphQualityDPI", 
						OptionsHelper.booleanPropertyPreferenceMappingPrintQuality(useDraftQualityGraph),
						useDraftQualityGraph != null && OptionsHelper.booleanPropertyPreferenceMappingPrintQuality(useDraftQualityGraph).equals("1"),
						transform.newNamespaceEncoder());
		draftCheckBox.setAttribute("size", "4");
		draftCheckBox.setAttribute("cmdid", "GraphQualityDPI");
		draftCheckBox.setAttribute("onclick",
				"ralrerix.bone('" + tabId + "').updateCheck(this);");
		sublistItem.addChild(draftCheckBox);
		Tag draftCheckBoxLabel = transform.getTagsFactory().newTag("label");
		draftCheckBoxLabel.setAttribute("for", tabId + "obGraphQualityDPI");
		draftCheckBoxLabel.setAttribute("id", tabId + "obGraphQualityDPI_label");
		draftCheckBoxLabel.addTextChild(transform.getDescriptor(3483));
		sublistItem.addChild(draftCheckBoxLabel);
		// Only this list is rendered, so the section has no wrapping fieldset.
		labelList.render(output);

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderGraphFormatSection");
		}
	}

	public void initializeTransform(Transformable transformable) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "initializeTransform",
					new Object[] { transformable });
		}
		// The superclass sets _bean, which is then cast to TabBean, matching getSupportedBeanType.
		super.initializeTransform(transformable);
		_layoutBean = (TabBean) _bean;
		// _rwb is assigned only when the target is an RWBean; otherwise it keeps its previous
		// value, null on a fresh instance.
		if (_layoutBean.getTargetBean() instanceof RWBean) {
			_rwb = (RWBean) _layoutBean.getTargetBean();
		}
		// Each lookup replaces the field's initial empty string with the value read from the
		// RWBean.
		_includeBookmarks = RWTransformHelper.getRWPropertyValue(_rwb, PROPERTYSET_NAME_FORMATTING_PAGE,
				PROPERTY_NAME_INCLUDE_BOOKMARKS);
		_showBookmarks = RWTransformHelper.getRWPropertyValue(_rwb, PROPERTYSET_NAME_FORMATTING_PAGE,
				PROPERTY_NAME_SHOW_BOOKMARKS);
		_embedFonts = RWTransformHelper.getRWPropertyValue(_rwb, PROPERTYSET_NAME_FORMATTING_PAGE,
				PROPERTY_NAME_EMBED_FONTS);
		_useBitmapsGraph = RWTransformHelper.getRWPropertyValue(_rwb, PROPERTYSET_NAME_FORMATTING_PAGE,
				PROPERTY_USE_BITMAPS_GRAPH);
		_useDraftQualityGraph = RWTransformHelper.getRWPropertyValue(_rwb, PROPERTYSET_NAME_FORMATTING_PAGE,
				PROPERTY_USE_DRAFT_QUALITY_GRAPH);
		// Unlike the lookups above, the Excel image setting is read from the RWDocumentProperties
		// set.
		_embedImages = RWTransformHelper.getRWPropertyValue(_rwb, PROPERTYSET_RWDOCUMENT_PROPERTIES,
				PROPERTY_NAME_EMBED_IMAGES);
		// The tab id is read last; every rendered id, label and handler depends on it.
		_tabId = _layoutBean.getTabId();
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "initializeTransform");
		}
	}
}
