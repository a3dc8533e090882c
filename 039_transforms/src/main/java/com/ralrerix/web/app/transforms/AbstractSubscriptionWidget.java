/*
 * Builds the HTML or DHTML markup that subscription editor widgets share: the delivery format
 * choice, compression and zip password, page-by and layout expansion, PDF export settings, the
 * delimiter picker, and advanced options such as the expiration date and recipient permissions.
 * setWebComponent must run before anything else. It requires a SubscriptionBean, caches the
 * subscription, addresses, devices and feature flags, and sets isDHTML from the component's output
 * format. Render methods read the subscription through its content object and get request-argument
 * names from the event that getApplyEvent picks for the delivery mode. In DHTML mode they queue
 * script calls that renderOnLoadJavascript emits together, so it must be called after the other
 * render methods.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.SimpleListObj;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.TimeZoneUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.ShortcutList;
import com.ralrerix.web.app.WebAppRuntimeException;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.beans.ContactsBrowserBean;
import com.ralrerix.web.app.beans.SubscriptionContactsBrowserBean;
import com.ralrerix.web.app.gui.AbstractGuiElement;
import com.ralrerix.web.app.gui.ContextMenuManager;
import com.ralrerix.web.app.gui.GGCalendar;
import com.ralrerix.web.app.gui.GuiElementFactory;
import com.ralrerix.web.app.utils.ExportBeanHelper;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.SubscriptionBean;
import com.ralrerix.web.beans.WebBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.controller.ControllerHelper;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebProjectSettings;
import com.ralrerix.web.objects.WebSessionInfo;
import com.ralrerix.web.objects.WebSubscription;
import com.ralrerix.web.objects.WebSubscriptionContent;
import com.ralrerix.web.objects.WebSubscriptionContentDocument;
import com.ralrerix.web.objects.WebSubscriptionContentFormat;
import com.ralrerix.web.objects.WebSubscriptionContentReport;
import com.ralrerix.web.objects.WebSubscriptionDeliveryModeProperties;
import com.ralrerix.web.objects.WebSubscriptionHelper;
import com.ralrerix.web.objects.WebSubscriptionRecipient;
import com.ralrerix.web.objects.WebSubscriptionRecipientEmail;
import com.ralrerix.web.objects.WebSubscriptionRecipientList;
import com.ralrerix.web.objects.WebSubscriptionsSource;
import com.ralrerix.web.objects.WebTemplate;
import com.ralrerix.web.objects.WebViewMediaSettings;
import com.ralrerix.web.objects.rw.RWDefinition;
import com.ralrerix.web.objects.rw.RWExcelExportSettings;
import com.ralrerix.web.objects.rw.RWGroupBy;
import com.ralrerix.web.objects.rw.RWGroupByElement;
import com.ralrerix.web.objects.rw.RWGroupBys;
import com.ralrerix.web.objects.rw.RWInstance;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.web.tags.CellTag;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.RowTag;
import com.ralrerix.web.tags.SelectTag;
import com.ralrerix.web.tags.TableTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.webapi.ViewMedia;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

/**
 * Base for the subscription widgets. Subclasses supply the file names, zip password and protection
 * flag, labels and delivery mode; this class renders every section from the cached subscription.
 */
abstract class AbstractSubscriptionWidget extends AbstractGuiElement
		implements DefaultSubscriptionWidget {

	/**
	 * Parallel to delimiters: index i here is the posted option value and index i there is its
	 * label descriptor. renderDelimiters walks both with one index, so the two arrays must keep
	 * the same length and order. The last entry is the fallback selection when the saved delimiter
	 * matches none of the values.
	 */
	private static final String[] delimitersValue = {",", "Space", "Tab",";",":","Other"};

	/**
	 * Label descriptor ids for the delimiter options, in the same order as delimitersValue.
	 */
	private static final int[] delimiters = {1052, 1055, 1053,1054, 6157, 6158};

	/**
	 * Both lists are filled from the bean in setWebComponent. Each becomes null when the bean
	 * throws while loading it.
	 */
	private SimpleList _addresses;
	private SimpleList _devices;
	private String _addressValue;
	private String _addressId;
	private String _deviceId;
	private int _subscriptionObjectViewType;
	private boolean _isCustomMessageAvailable;
	/**
	 * All four default to true and are overwritten from isFeatureAvailable when a SubscriptionBean
	 * is attached.
	 */
	boolean _isCreateEmailAddress = true;
	boolean _isCreateFileLocation = true;
	boolean _isCreatePrintLocation = true;
	boolean _isCreateFtpLocation = true;

	/**
	 * Becomes true through setExpandLayoutsAndPageByAvailable or the public setter. The detection
	 * code only ever sets it to true, never back to false.
	 */
	private boolean _isExpandPageByAvailable = false;
	/**
	 * Uses 0 to mean "expand page-by", so the checkbox is rendered checked when this is 0.
	 * setExpandLayoutsAndPageByValue stores 0 when the format mode enables it and 1 otherwise.
	 */
	private int _expandPageBy;
	private boolean _isDefaultFormatMode;
	/**
	 * Same convention as _expandPageBy: the separate-sheets checkbox is checked when this is 0.
	 */
	private int _expandUseSeparateSheets;

	/**
	 * True when the component's output format equals 2. It decides whether scripts, tri-state
	 * controls and style toggles are emitted.
	 */
	boolean isDHTML = false;
	int indent;
	private ContactsBrowserBean _cbb = null;

	/**
	 * Script statements queued by the render methods in call order, emitted as one onload function
	 * by renderOnLoadJavascript.
	 */
	private ArrayList<String> onLoadJavaScriptCalls;
	/**
	 * Set to true by setCompressionOptions and reset by initializeElement. It gates the compress
	 * checkbox, the zip file name field and the zip password section.
	 */
	private boolean displayZip = false;

	protected static String EXISTING_ADDRESSES_PANE = "addressListTable";
	protected static String NEW_ADDRESSES_PANE = "newAddressTable";
	protected static String CONTACTS_PANE = "contactsTable";
	protected static String CALENDAR_BUTTON = "Calendar_button";

	/**
	 * Created lazily by renderCalendar and then reused for later renders.
	 */
	private GGCalendar _calendar;
	private Map<String, TransformContext> transformContextMap;
	private ContextMenuManager contextMenuManager;

	private boolean _expandLayouts; //for expand layout checkbox, check it or not.
	private boolean _isExpandLayoutsAvailable; //for expand layout checkbox, display it or not. based on template layout count and multilayout.

	private static final String CLASS_NAME="com.ralrerix.web.app.transforms.AbstractSubscriptionWidget";
	
	/**
	 * Replaced in setWebComponent by the result of checkCompressionEnabled, which subclasses may
	 * override.
	 */
	private boolean _isCompressionEnabled = true;

	/**
	 * Null until setWebComponent runs. Most methods dereference it directly, so they need a
	 * SubscriptionBean attached first; only hasMultipleRecipients and getRecipients check for
	 * null.
	 */
	WebSubscription subscription = null;

	AbstractSubscriptionWidget() {
		initializeElement();
	}

	/**
	 * Resets the per-render state. It does not touch the subscription, the feature flags or the
	 * expand settings.
	 */
	void initializeElement() {
		_addresses = null;
		_devices = null;
		_addressId = "";
		_deviceId = "";
		indent = 0;
		// A fresh list drops any calls queued by an earlier render.
		onLoadJavaScriptCalls = new ArrayList<String>();
		// we have to display compression options if atleast one of the format
		// allows for compression.
		displayZip = false;
	}

	/**
	 * True only when the recipient list exists and holds at least two entries. It is false with no
	 * subscription attached.
	 */
	boolean hasMultipleRecipients(){
		if(subscription != null){
			return (subscription.getRecipients() != null && subscription.getRecipients().size() > 1);
		} else {
			return false;
		}
	}

	/**
	 * Finds the contacts browser bean among the root component's children and asks whether it is
	 * open. It is false when no such child exists.
	 */
	boolean isContactsBrowserOpen() {
		SubscriptionContactsBrowserBean browserBean = null;
		if(getWebComponent().getRoot().getChildByClass(SubscriptionContactsBrowserBean.class) != null){
			browserBean = (SubscriptionContactsBrowserBean) getWebComponent().getRoot().getChildByClass(SubscriptionContactsBrowserBean.class);
			return browserBean.isContactBrowserOpen();
		} else {
			return false;
		}
	}

	/**
	 * This method will write the object type label and the <code>text</code> parameter
	 * to the <code>output</code>.
	 */
	protected void renderObjectName(MarkupOutput output,String text) {
		// The label text is chosen in order: a dossier first, then content type 3 (one descriptor
		// when the target subtype is 776, another otherwise), then content type 55 or 14081. Any
		// other type leaves the label empty.
		Tag label, divLabel;
		divLabel = getTagsFactory().newDivTag();
		label = getTagsFactory().newTag("label");
		try {
			if(isDossier())
			{
				label.addTextChild(getDescriptor(16130, "Dossier:"));
			}
			else if (getSubscriptionObjectType()  == 3) {
				if (getSubscriptionBean().getTarget().getObjectInfo().getSubType()  == 776){
					label.addTextChild(getDescriptor(4376));
				} else {
					label.addTextChild(getDescriptor(1226));
				}
			} else if (getSubscriptionObjectType()  == 55 || getSubscriptionObjectType()  == 14081) {
				label.addTextChild(getDescriptor(3314));
			}
		}
		catch (WebBeanException e) {
			// A bean failure is only logged at INFO level. The label stays empty, but the name
			// span is still rendered.
			Log.logger.logp(Level.INFO,AbstractSubscriptionWidget.class.getName(),
			"renderObjectName","Error retrieving the target object from the subscriptions folder object: " + e.getMessage());
		}

		divLabel.addChild(label);
		// The name is also set as the title attribute, so the full text shows on hover.
		Tag span = getTagsFactory().newSpanTag();
		span.setCssClass("mstrSubsCntName");
		span.addTextChild(text);
		span.setAttribute("title", text);
		divLabel.addChild(span);
		divLabel.render(output);
	}

	/**
	 * This method will write the list of currently available delivery formats
	 * to the output.
	 */
	void renderDeliveryFormats(MarkupOutput output) {
		// Uses the format currently saved on the subscription as the selected one. The field name
		// is argument 256016 of the delivery mode's apply event.
		renderDeliveryFormats (output, getAvailableFormats(), getCurrentFormat(), getArg(256016), getObjectName());
	}



	/**
	 * Turns displayZip on as soon as any available format allows compression, meaning its status
	 * is neither 1 nor 8. Example: statuses [1, 8, 2] set it at the third format. It never turns
	 * the flag off, and it must run before renderDeliveryFormats, whose select handler and
	 * compress checkbox both read displayZipOptions.
	 */
	protected void setCompressionOptions() {
		SimpleList formats = getAvailableFormats();
		if (formats != null) {
			for (int i = 0; i < formats.size(); i++) {
				if (showCompressionForFormat((WebSubscriptionContentFormat) formats.item(i))) {
					displayZip = true;
					break;
				}
			}
		}
	}

	/**
	 * This method will write the delivery format selection to the <code>output</code>.
	 */
	private void renderDeliveryFormats(MarkupOutput output, SimpleList formats,
			WebSubscriptionContentFormat selectedFormat, String nameArg, String text) {
		// A null or empty format list renders nothing at all, including the expand and PDF
		// sections.
		if (formats!= null && formats.size() > 0) {
			// check if we need to enable pageby checkbox or not
			setExpandLayoutsAndPageByAvailable();	
			// check if pageby checkbox was checked at format level
			setExpandLayoutsAndPageByValue();
			// Collects "Name, " entries for formats that the current view type cannot show. It is
			// filled only outside DHTML.
			StringBuffer formatNotSupportedInView = new StringBuffer();
			Tag div = getTagsFactory().newDivTag();
			div.setId("DIV_deliveryFormats");
			Tag label;
			// Index of the list entry whose type matches the selected format. It is updated only
			// in the multi-format branch, so the recipient-instance and single-format branches
			// leave it at 0.
			int indexOfFormatSelected = 0;

			TableTag formatTable = getTagsFactory().newTableTag();

			RowTag formatTableRow = formatTable.addRow();
			CellTag formatsCell = formatTableRow.addCell();
			formatsCell.setAttribute("valign", "top");
			label = getTagsFactory().newTag("label");          
			label.setAttribute("for", nameArg);            
			label.addTextChild(getDeliveryFormatLabel());
			formatsCell.addChild(label);

			// if user has no choice but to use this content...
			if(isRecipientInstance()) {

				// Recipient instance: the format cannot be changed, so a static label and a hidden
				// field carry the saved format state. This branch dereferences selectedFormat, so
				// a current format must exist here.
				label = getTagsFactory().newTag("label");
				label.setId("static_fstate");
				label.setAttribute("ZIPVALUE", String.valueOf(selectedFormat.getCompressionStatus()));
				label.setAttribute("Separate", isExcel(selectedFormat) ? "1" : "0");
				label.addTextChild(selectedFormat.getName());
				formatsCell.addChild(label);
				formatsCell.addChild(HTMLHelper.newInputHidden(getArg(256016), 
						selectedFormat.saveState(0),
						newNamespaceEncoder()));
			} else if (formats.size() > 1) {
				// Two or more formats: a select whose options post each format's saved state. Its
				// change handler also updates the zip, page-by, delimiter and PDF controls.
				SelectTag select = renderDeliveryFormatOptions();

				for (int i=0; i < formats.size(); i++) {
					WebSubscriptionContentFormat format = (WebSubscriptionContentFormat) formats.item(i);
					if (format != null) {
						// skip the HTML format when it should not be rendered
						if (format.getType() == 4 && !shouldRenderHTMLFormat()) {
							continue;
						}
						// Formats are matched by type alone. If several entries share the selected
						// type, the last one wins indexOfFormatSelected.
						boolean isSelectedOption = (selectedFormat != null && (selectedFormat.getType() == format.getType()));
						if (isSelectedOption){
							indexOfFormatSelected = i;
						}
						String letOut = getSubscriptionFormatName(format);
						Tag option = HTMLHelper.generateOPTION(format.saveState(0), letOut , isSelectedOption);
						// The option carries its view mode, compression status, page-by support,
						// Excel and plain-text flags, plus a PDF flag only for type 8, as
						// attributes next to its value.
						option.setAttribute("SUPPORTEDVIEW",String.valueOf(format.getViewMode()));
						option.setAttribute("ZIPVALUE",String.valueOf(format.getCompressionStatus()));
						option.setAttribute(" PageBy ",isPageBySupported(format)?"1":"0");    
						option.setAttribute(" Separate ",isExcel(format) ? "1" : "0");    
						option.setAttribute("showDelimiters ", isReportPlainText(format) ? "1":"0");
						if (isPDF(format)){
							option.setAttribute("isPDF", "1");    
						}
						option.render(select.getContent());

						// Outside DHTML the unsupported formats are listed once in the error text.
						// DHTML instead shows or hides the error div per the selected format.
						if(!isDHTML){
							getFormatNotSupportedInView(formatNotSupportedInView, format);
						}
					}
				}
				formatsCell.addChild(select);
			} else {
				// A single format is shown as a label. A hidden field under nameArg still posts
				// its state.
				WebSubscriptionContentFormat format = (WebSubscriptionContentFormat) formats.item(0);
				if (format != null) {
					label = getTagsFactory().newTag("label");
					label.setId("static_fstate");
					label.setAttribute("ZIPVALUE", String.valueOf(format.getCompressionStatus()));
					label.setAttribute("Separate", isExcel(format) ? "1" : "0");
					label.addTextChild(format.getName());
					formatsCell.addChild(label);

					HTMLHelper.newInputHidden(
							nameArg,
							format.saveState(0),
							newNamespaceEncoder()).render(formatsCell.getContent());

					if(!isDHTML){
						getFormatNotSupportedInView(formatNotSupportedInView, format);
					}
				}
			}
			// The format handed to the page-by section. It is the selected entry only in the
			// multi-format branch and formats.item(0) otherwise.
			WebSubscriptionContentFormat f = (WebSubscriptionContentFormat) formats.item(indexOfFormatSelected);
			CellTag compressionOptionsCell = formatTableRow.addCell();

			// selectedFormat may be null here; renderCompressCheckBox checks for that before
			// reading its compression status.
			if(isCompressionEnabled())
			{
				renderCompressionOptions(selectedFormat,compressionOptionsCell.getContent());
			}
			
			// VI documents get the PDF settings button instead of the expand rows. For other
			// content the expand rows are added unless the delivery mode is 64 or 16.
			if(isVI())
			{
				RowTag exportOptionsRow = formatTable.addRow();
				CellTag exportOptionsCell = exportOptionsRow.addCell();
				renderPDFSettings(exportOptionsCell);
			}
			// renders the expand layouts and page-by options
			else if(subscription.getDeliveryMode().getMode() != 64 &&
					subscription.getDeliveryMode().getMode() != 16)
			{
				// Each expand row leaves its first cell empty and puts the control in the second
				// cell, which spans two columns.
				RowTag pageByRow = formatTable.addRow();
				pageByRow.addCell();
				CellTag expandLayoutCell  = pageByRow.addCell();
				expandLayoutCell.setColSpan("2");
				renderExpandLayoutSection(expandLayoutCell.getContent());
				
				RowTag pageByOptionRow = formatTable.addRow();
				pageByOptionRow.addCell();
				CellTag expandPageByCell  = pageByOptionRow.addCell();
				renderExpandPageBySection(expandPageByCell,f);
			}
			div.addChild(formatTable);

			// In DHTML the error div is always written and getStyleFromViewMode decides whether it
			// shows, so selectedFormat must be non-null in this branch.
			if (isDHTML) {
				Tag errorDiv = getTagsFactory().newDivTag();              errorDiv.setId("NCVIEWERROR");
				errorDiv.setStyle(getStyleFromViewMode(selectedFormat));   errorDiv.addTextChild(getDescriptor(2800));
				div.addChild(errorDiv);
			}
			else if (formatNotSupportedInView.length() > 1) {
				Tag errorDiv = getTagsFactory().newDivTag();
				errorDiv.setId("NCVIEWERROR");
				// Drops the trailing ", " before substituting into the "##" placeholder. Example:
				// the buffer "CSV, PDF, " becomes "CSV, PDF". The length check skips an empty
				// buffer.
				String msg = StringUtils.replaceString(getDescriptor(2799),"##", formatNotSupportedInView.substring(0,formatNotSupportedInView.length() - 2));
				msg += "&nbsp;";	errorDiv.addTextChild(msg);
				div.addChild(errorDiv);
			}

			div.render(output);
		}
	}

	/**
	 * Builds the delimiter select from the two parallel arrays and adds a text box for a custom
	 * delimiter. Example: a saved "tab" selects the "Tab" option and hides the box in DHTML. A
	 * saved "|" matches nothing, so "Other" is selected and the box shows "|".
	 */
	protected void renderDelimiters(Tag div) {
		Tag divLabel, label;
		Tag span;

		divLabel = getTagsFactory().newDivTag();
		divLabel.setId("DelimitersDiv");
		label = getTagsFactory().newTag("label");
		label.addTextChild(getDescriptor(1051));

		// Render the select box for delimiters
		SelectTag select = getTagsFactory().newSelectTag();
		select.setId(getArg(256059));
		select.setAttribute("size", "1");
		if (isDHTML) {
			select.setAttribute("onchange", "return changeDelimiterOption(this);");
		}
		//Render the <options> of the delimiter
		// preselect the delimiter if in SimpleList
		boolean preselectDelimiter = true;
		String delimeter = null;
		try {
			// On failure the delimiter stays null. No option matches, "Other" is preselected and
			// the text box gets a null value.
			delimeter = subscription.getContent().getFormat().getDelimiter();
		} catch (WebObjectsException wbe) {
			Log.logger.logp(Level.WARNING,CLASS_NAME,"renderDelimiters",wbe.getLocalizedMessage());
		}
		for (int delimiterCount=0; delimiterCount<delimiters.length; delimiterCount++){
			span = select.addOption();
			span.setAttribute("value", delimitersValue[delimiterCount]);
			span.addTextChild(getDescriptor(delimiters[delimiterCount]));
			// The match ignores case. Once any option matches, the fallback selection of the last
			// option is suppressed.
			if ((delimeter != null) && (delimeter.length() > 0)
					&& delimeter.equalsIgnoreCase(delimitersValue[delimiterCount])){
				preselectDelimiter = false;
				span.setAttribute("selected", "1");
			}
			else if (preselectDelimiter && (delimiterCount == delimiters.length-1))
			{
				span.setAttribute("selected", "1");
			}
		}
		// Delimiter textbox
		InputTag inputText = HTMLHelper.newInputText(getArg(256072), null, "5", "1", newNamespaceEncoder());
		// The text box always holds the raw saved delimiter, even when a named option matched it.
		inputText.setAttribute("value",delimeter);
		inputText.setAttribute("NONZERO", "-1");
		inputText.setAttribute("FLD", getDescriptor(1051));
		// In DHTML the text box starts hidden only when a listed delimiter was matched.
		if(isDHTML && !preselectDelimiter){ inputText.setStyle("display:none");  }
		divLabel.addChild(label); divLabel.addChild(select);divLabel.addChild(inputText);
		div.addChild(divLabel);
	}

	/**
	 * Package-private so subclasses can replace the label descriptor.
	 */
	String getDeliveryFormatLabel() {
		return getDescriptor(2770);
	}

	/**
	 * Maps the format type to a display label and falls back to the format's own name for unlisted
	 * types. Types 10 and 11 depend on the target: for VI they read as descriptor 1877 (the same
	 * label as type 8) when ExportBeanHelper reports flash-on-PDF and as "MHT" otherwise, and for
	 * other targets they use descriptor 14513.
	 */
	private String getSubscriptionFormatName(WebSubscriptionContentFormat format) {
		String returnStr = format.getName();
		if (format.getType() == 4) {
			// Type 4 gets an alternate label when renderHTMLFormatAsNone holds, that is, for
			// documents delivered in mode 16.
			if (renderHTMLFormatAsNone())
			{
				returnStr = getDescriptor(5949);
			}
			else
			{
				returnStr = getDescriptor(3957);
			}
		} else if (format.getType() == 12) {
			returnStr = getDescriptor(5571);
		} else if (format.getType() == 3) {
			returnStr = getDescriptor(3958);
		} else if (format.getType() == 9) {
			returnStr = getDescriptor(5572);
		} else if (format.getType() == 8) {
			returnStr = getDescriptor(1877);
		}else if ((format.getType() == 10) ||(format.getType() == 11)){
			if(isVI())
			{
				if(ExportBeanHelper.isFlashOnPdfFormat(getAppContext()))
				{
					returnStr = getDescriptor(1877);
				}
				else
				{
					returnStr = "MHT";
				}
			}
			else
			{
				returnStr = getDescriptor(14513);
			}
		} else if(format.getType()==2){
			returnStr = getDescriptor(5573);
		} else if(format.getType()==17){
			returnStr = getDescriptor(8467, "Phone");
		} else if(format.getType()==18){
			returnStr = getDescriptor(8468, "Tablet");
		} else if(format.getType()==14){
			returnStr = getDescriptor(16122, "Interactive XML");
		} else if(format.getType()==15){
			returnStr = getDescriptor(16123, "Editable XML");
		} else if (format.getType() == 19) {
			returnStr = getDescriptor(12183, "HTML5");
		} else if (format.getType() == 20) {
			returnStr = getDescriptor(16124, "MSTR");
		}else if (format.getType() == 13){
			returnStr = getDescriptor(16121, "Presentation");
		}
		return returnStr;
	}

	/**
	 * True only for documents whose delivery mode is 16.
	 */
	protected boolean renderHTMLFormatAsNone(){
		// for rwd subs, there is no info to show for html format in delivery settings,
		// but there is still info need to show in hover
		if(isRWD() && getDeliveryMode().getMode() == 16){
			return true;
		}
		return false;
	}
	
	/**
	 * Uses the same two statuses, 1 and 8, that renderCompressCheckBox hides in DHTML.
	 */
	boolean showCompressionForFormat(WebSubscriptionContentFormat format) {
		return format.getCompressionStatus() != 1 &&
				format.getCompressionStatus() != 8;
	}

	/**
	 * This method will write the display compression options to the <code>output</code>.
	 */
	void renderCompressionOptions(WebSubscriptionContentFormat format, MarkupOutput output) {
		// Needs both displayZip and a non-empty argument name. getArg returns null when the
		// delivery mode has no apply event, so the emptiness check also covers that case.
		if (displayZipOptions() && StringUtils.isNotEmpty(getArg(256017))) {
			renderCompressCheckBox(format, output);
		}
	}

	/**
	 * Returns whether the compression options should be displayed.
	 */
	protected boolean displayZipOptions(){
		return displayZip;
	}

	/**
	 * This method will write the HTML for PDF Export Settings to the <code>cell</code>.
	 */
	void renderPDFSettings(CellTag cell){
		// Called only when isVI holds, which requires content type 14081, so getExportSettings
		// takes its document path and applies its defaults.
		InputTag button = getTagsFactory().newInputButtonTag();
		RWExcelExportSettings setting=getExportSettings();
		button.setId("PDFSettings");
		button.setCssClass("mstrButton");
		button.setValue(getDescriptor(15161));
		button.setAttribute("onclick", "openPDFSettingsEditor(this)");

		cell.addChild(button);
		// New settings only trigger the client script that loads defaults. Saved settings are
		// posted back as hidden fields named by the apply event's arguments.
		if(setting.getIsNewExportSetting())
		{
			Tag script = getTagsFactory().newScriptTag();
			script.addTextChild("loadDefaultPDFSettings('"+"PDFSettings"+"');");
			cell.addChild(script);

		}
		else{
			cell.addChild(HTMLHelper.newInputHidden(getArg(256099), String.valueOf(setting.getMode()),newNamespaceEncoder()));
			cell.addChild(HTMLHelper.newInputHidden(getArg(256100), String.valueOf(setting.getRange()),newNamespaceEncoder()));
			cell.addChild(HTMLHelper.newInputHidden(getArg(256101), String.valueOf(setting.getExportPaperHeight()),newNamespaceEncoder()));
			cell.addChild(HTMLHelper.newInputHidden(getArg(256102), String.valueOf(setting.getExportPaperWidth()),newNamespaceEncoder()));
			cell.addChild(HTMLHelper.newInputHidden(getArg(256103), String.valueOf(setting.getExportOrientation()),newNamespaceEncoder()));
			cell.addChild(HTMLHelper.newInputHidden(getArg(256104), String.valueOf(setting.getExportPDFHeader()),newNamespaceEncoder()));
			cell.addChild(HTMLHelper.newInputHidden(getArg(256105), String.valueOf(setting.getExportPDFFooter()),newNamespaceEncoder()));
			// Packs two flags into one value: overview in bit 0 and viz shifted into bit 1.
			// Example: overview 1 and viz 1 post 1 | 2 = 3.
			cell.addChild(HTMLHelper.newInputHidden(getArg(256106), String.valueOf(setting.getExportOverview()|(setting.getExportViz()<<1)),newNamespaceEncoder()));
			cell.addChild(HTMLHelper.newInputHidden(getArg(256108), String.valueOf(setting.getPassword()),newNamespaceEncoder()));
			cell.addChild(HTMLHelper.newInputHidden(getArg(256119), String.valueOf(setting.getTableOfContents()),newNamespaceEncoder()));
			cell.addChild(HTMLHelper.newInputHidden(getArg(256115), String.valueOf(setting.getFilterSummary()),newNamespaceEncoder()));
			cell.addChild(HTMLHelper.newInputHidden(getArg(256116), String.valueOf(setting.getGridHorizontalPagination()),newNamespaceEncoder()));
			cell.addChild(HTMLHelper.newInputHidden(getArg(256117), String.valueOf(setting.getGridRepeatHeader()),newNamespaceEncoder()));
			cell.addChild(HTMLHelper.newInputHidden(getArg(256118), String.valueOf(setting.getGridPagingMode()),newNamespaceEncoder()));
		}
	}

	/**
	 * Builds the format select and its change script. The zip update is added only when zip
	 * options show, and the page-by and separate-sheet updates only when page-by is available. The
	 * delimiter toggle and the PDF update are always added.
	 */
	private SelectTag renderDeliveryFormatOptions(){
		SelectTag select = getTagsFactory().newSelectTag();
		String nameArg = getArg(256016);
		select.setId(nameArg);
		select.setAttribute("size", "1");
		StringBuffer onChangeBuffer = new StringBuffer();

		if (displayZipOptions()
				&& StringUtils.isNotEmpty(getArg(256017))) {
			//Attach onclick handler to do more options;
			onChangeBuffer.append("UpdateZipCheckboxandMessage('");
			onChangeBuffer.append(nameArg).append("','NCZIPFORMAT','NCVIEWERROR','");
			onChangeBuffer.append(getArg(256017));
			onChangeBuffer.append("','").append(String.valueOf(getSubscriptionObjectViewType()));
			onChangeBuffer.append("', 'DIV_"+ getArg(256021)+"'");
			onChangeBuffer.append(",'").append(getArg(256069)).append("'");
			onChangeBuffer.append(",'").append(getArg(256049)).append("'");
			onChangeBuffer.append(",'").append(getArg(256047)).append("'");
			onChangeBuffer.append(" );");
		}
		if(_isExpandPageByAvailable)
		{
			onChangeBuffer.append("UpdatePageByCheckbox(this,'NCExpandPageBy');");
			onChangeBuffer.append("UpdateExpandUseSeparateSheetsCheckbox(this,'").append(getArg(256041)).append("','NCSeparateSheets');");
		}
		onChangeBuffer.append("ToggleDelimiters('"+getArg(256016)+"','DelimitersDiv','"+getArg(256059)+"');");

		onChangeBuffer.append("UpdatePDFSettings('"+nameArg+"', 'PDFSettings');");
		// In DHTML the same script is also queued to run on load, so the dependent controls match
		// the preselected option. Outside DHTML the select gets no handler.
		if(isDHTML) {
			select.setAttribute("OnChange", onChangeBuffer.toString());
			addToOnLoadJSCalls(onChangeBuffer.toString());
		}
		return select;
	}

	/**
	 * Applies the same rules as getFormatNotSupportedInView. View type 1 accepts view modes 1 and
	 * 3, view type 2 accepts 2 and 3, and view type 3 accepts only 3. Example: view type 2 with
	 * format mode 1 yields "display:inline", which shows the error. Any other view type keeps it
	 * hidden.
	 */
	private String getStyleFromViewMode(WebSubscriptionContentFormat format) {
		String returnStyle = "display:none";
		switch(getSubscriptionObjectViewType()) {
		case 1:
			if (format.getViewMode() != 3 &&
			format.getViewMode() != 1)
				returnStyle = "display:inline";
			break;
		case 2:
			if (format.getViewMode() != 3 &&
			format.getViewMode() != 2)
				returnStyle = "display:inline";
			break;
		case 3:
			if (format.getViewMode() != 3)
				returnStyle = "display:inline";
			break;
		}
		return returnStyle;
	}

	/**
	 * During dhtml rendering we have lots of ":onloadjavascript" calls to render to the page. Instead of having a long
	 * list of onloadjavascript calls I want to compact those into one single call.
	 * This method checks to see if javascript method calls have been created by different methods to be rendered in the
	 * body onload method; and if so they are appended in order of creation and rendered as one single call.
	 * So here's how the javascript will look like
	 * <script>
	 * 		window.NCScripts_onLoad = function(){ if(ncScript) {
	 * 											ncav_initPage();
	 * 											ncav_initForm('NCSDialogForm','NCS0DlgFormState');
	 * 												} else {
	 * 											window.setTimeout("NCScripts_onLoad()", 250);							
	 * 												}
	 * 										}
	 * </script>
	 * <script>
	 * 		NCScripts_onLoad();
	 * </script>
	 */
	protected void renderOnLoadJavascript(MarkupOutput output){
		// Emits nothing outside DHTML or when no call was queued.
		if(onLoadJavaScriptCalls.size() > 0 && isDHTML){
			Tag joinedScriptTag = getTagsFactory().newScriptTag();
			StringBuilder sb = new StringBuilder();
			// The appended calls may run before ncScripts.js is loaded,
			// so check whether ncScript is available and invoke the calls,
			// or try again after 250ms.
			sb.append("window.NCScripts_onLoad = function() {");
			sb.append("if (ncScript) {");
			for (int i = 0; i < onLoadJavaScriptCalls.size(); i++) {
				// Queued strings are joined without separators, so each one must be a complete
				// statement on its own.
				sb.append(onLoadJavaScriptCalls.get(i));
			}
			sb.append("} else {");
			sb.append("window.setTimeout(\"NCScripts_onLoad()\", 250);");
			sb.append("}}");
			joinedScriptTag.addTextChild(sb.toString());
			joinedScriptTag.render(output);

			// A second script invokes the function once. From then on it retries itself every 250
			// ms until ncScript exists.
			Tag callFunctionTag = getTagsFactory().newScriptTag();
			callFunctionTag.addTextChild("NCScripts_onLoad();");
			callFunctionTag.render(output);
		}
	}

	/**
	 * We add to the internal collection of JavaScript calls to execute. 
	 * @param scriptCall
	 */
	protected void addToOnLoadJSCalls(String scriptCall){
		// Add to javascript calls that are going to be rendered onload
		if(StringUtils.isNotEmpty(scriptCall)){
			// Null or empty strings are ignored.
			onLoadJavaScriptCalls.add(scriptCall);
		}
	}

	/**
	 * Renders the page-by checkbox only when page-by is available and the argument name exists.
	 * There are three variants: a plain checkbox outside DHTML; in DHTML default-format mode, a
	 * tri-state span ("_t") plus a hidden dual-state span ("_d") that switchToDualState swaps in;
	 * otherwise a checkbox whose click updates the separate-sheets box. The box is checked when
	 * getExpandPageBy() is 0.
	 */
	void renderExpandPageBySection(CellTag cell,WebSubscriptionContentFormat format)
	{
		cell.setColSpan("2");
		String name = getArg(256041);
		if(_isExpandPageByAvailable && StringUtils.isNotEmpty(name)) {
			if(isDhtml()){
				addToOnLoadJSCalls("UpdatePageByCheckbox('" + getArg(256016) + "','NCExpandPageBy');");
			}
			Tag div = getTagsFactory().newDivTag();
			div.setId("NCExpandPageBy");
			String value = "";
			if (!isDHTML) {
				div.addChild(HTMLHelper.newInputCheck(name, "1", getExpandPageBy() == 0, newNamespaceEncoder()));
				value = "0";
			} else if(_isDefaultFormatMode){
				Tag span = getTagsFactory().newSpanTag();
				span.setId(name + "_t");
				span.setCssClass("mstrTriStateCheck_3");
				span.setAttribute("onclick", "switchToDualState(this,'" + name + "','" + getArg(256074) + "');");

				Tag labelSpan = getTagsFactory().newSpanTag();
				labelSpan.setStyle("padding-left:17px;");

				Tag innerSpan = getTagsFactory().newSpanTag();
				innerSpan.addTextChild(getDescriptor(3452));
				innerSpan.setStyle("background-color:#F5F5F2;");
				labelSpan.addChild(innerSpan);
				span.addChild(labelSpan);
				div.addChild(span);
				span = getTagsFactory().newSpanTag();
				span.setId(name + "_d");
				span.setStyle("display:none;");
				InputTag input = HTMLHelper.newInputCheck(name, " ", getExpandPageBy() == 0, newNamespaceEncoder());
				input.setAttribute("onclick", HTMLHelper.generateJavaScriptMethodCall("UpdateExpandUseSeparateSheetsCheckbox", new String[]{getArg(256016),"NCSeparateSheets"}, true, 1));
				span.addChild(input);
				span.addTextChild(getDescriptor(3452));
				div.addChild(span);

				value = " ";
			}
			else {
				InputTag input = HTMLHelper.newInputCheck(name, "1", getExpandPageBy() == 0, newNamespaceEncoder());
				input.setAttribute("onclick", HTMLHelper.generateJavaScriptMethodCall("UpdateExpandUseSeparateSheetsCheckbox",  new String[]{getArg(256016),"NCSeparateSheets"}, true, 1));
				addToOnLoadJSCalls(HTMLHelper.generateJavaScriptMethodCall("UpdateExpandUseSeparateSheetsCheckbox",  new String[]{getArg(256016),name,"NCSeparateSheets"}, false, -1));
				div.addChild(input);
				value = "0";
				div.addTextChild(getDescriptor(3452));
			}
			// A hidden field under the same name posts a value even when the box is unchecked. The
			// value is "0", or " " for the tri-state form.
			div.addChild(HTMLHelper.newInputHidden(name, value, newNamespaceEncoder()));
			div.addChild("br");
			cell.addChild(div);           	        	           
			// The separate-sheets option appears only for non-documents and when the Excel export
			// preference is not 1.
			if (!isRWD() && isExcelVersionXPOrHigher())
			{
				div = getTagsFactory().newDivTag();
				div.setId("NCSeparateSheets");
				div.addTextChild("&nbsp;&nbsp;&nbsp;");
				name = getArg(256042);
				HTMLHelper.newInputCheck(name, "1", getExpandUseSeparateSheets() == 0, newNamespaceEncoder()).render(div.getContent());
				HTMLHelper.newInputHidden(name, "0", newNamespaceEncoder()).render(div.getContent());
				div.addTextChild(getDescriptor(3882));
				// In DHTML it starts disabled unless page-by is expanded and the format passed in
				// is type 3, which isExcel treats as Excel. In default-format mode it is also
				// hidden.
				if (isDHTML && (getExpandPageBy() != 0 || format.getType() != 3))
					div.setAttribute("disabled", "true");
				if(_isDefaultFormatMode){
					div.setAttribute("style", "display:none;");
				}
				cell.addChild(div);
			}
		}
	}

	/**
	 * Skips non-documents and documents without more than one layout, based on the flag that
	 * setExpandLayoutsAndPageByAvailable sets. The DHTML default-format mode gets the same
	 * tri-state pair as page-by; otherwise a checkbox and a hidden "0" are rendered.
	 */
	void renderExpandLayoutSection(MarkupOutput output) {

		// layouts are only supported for documents
		if (!isRWD())
			return;

		// only show "expand layouts" if the document has more than 1 layout.
		if (!_isExpandLayoutsAvailable)
			return;

		String name = getArg(256074);
		if(StringUtils.isNotEmpty(name)) {
			Tag div = getTagsFactory().newDivTag();
			div.setId("NCExpandLayouts");
			// Overridable hook for the wrapper's style.
			addStyleToLayoutsSection(div);

			if(_isDefaultFormatMode && isDHTML){
				Tag span = getTagsFactory().newSpanTag();
				span.setId(name + "_t");
				span.setCssClass("mstrTriStateCheck_3");
				span.setAttribute("onclick", "switchToDualState(this,'" + name + "','" + getArg(256041) + "');");

				Tag spanLabel = getTagsFactory().newSpanTag();
				spanLabel.setStyle("padding-left:17px;");

				Tag strong = getTagsFactory().newTag("SPAN");
				strong.setStyle("background-color:#F5F5F2;");
				strong.addTextChild(getDescriptor(5900));
				spanLabel.addChild(strong);
				span.addChild(spanLabel);
				div.addChild(span);
				span = getTagsFactory().newSpanTag();
				span.setId(name + "_d");
				span.setStyle("display:none;");
				InputTag input = HTMLHelper.newInputCheck(name, " ", getExpandLayouts(), newNamespaceEncoder());
				span.addChild(input);
				span.addTextChild(getDescriptor(5900));
				div.addChild(span);
				// write an empty hidden field for the tri-state checkbox
				div.addChild(HTMLHelper.newInputHidden(name, " ", newNamespaceEncoder()));
			}
			else {
				InputTag input = HTMLHelper.newInputCheck(name, "1", getExpandLayouts(), newNamespaceEncoder());
				div.addChild(input);
				HTMLHelper.newInputHidden(name, "0", newNamespaceEncoder()).render(div.getContent());
				div.addTextChild(getDescriptor(5900));
			}	           

			div.addChild("br");
			div.render(output);
		}
	}

	void addStyleToLayoutsSection(Tag div)
	{
		div.setStyle("display:inline");
	}

	/**
	 * Returns false only when the "exportExcelVersion" preference parses to 1, and true when no
	 * preferences exist. A missing or non-numeric value makes Integer.parseInt throw
	 * NumberFormatException.
	 */
	private boolean isExcelVersionXPOrHigher(){
		boolean isExcelXPOrHigher = true;
		//For XP, the version is 1. For the remaining versions it is 2003 and higher
		Preferences prefs = getAppContext().getPreferences();
		if(prefs != null){
			isExcelXPOrHigher = Integer.parseInt(prefs.getValue("exportExcelVersion"))!= 1;
		}
		return isExcelXPOrHigher;
	}

	/**
	 * The text box defaults to the subclass's compressed file name, or to fileNamePrefix when that
	 * is empty. In DHTML it starts disabled unless shouldRenderCompressedFileNameTextField holds
	 * for the selected format.
	 */
	private void renderZipFileNameSection(String fileNamePrefix, WebSubscriptionContentFormat selectedFormat,
			MarkupOutput output){
		Tag divNCZIPFILENAME = getTagsFactory().newDivTag();
		Tag lbl;

		divNCZIPFILENAME.setId("DIV_ZipFileName");

		lbl = getTagsFactory().newTag("label");          
		String inputId = getArg(256069);
		lbl.setAttribute("for", inputId);
		lbl.addTextChild(getDescriptor(4362));
		divNCZIPFILENAME.addChild(lbl);            
		InputTag inputText = HTMLHelper.newInputText(inputId, (StringUtils.isEmpty(getCompressedFileName())) ? fileNamePrefix :getCompressedFileName(), "40","250", newNamespaceEncoder());
		inputText.setAttribute("DTY", "102");
		inputText.setAttribute("NONZERO", "1");
		inputText.setAttribute("FLD", getDescriptor(4362));
		if (!shouldRenderCompressedFileNameTextField(selectedFormat) && isDhtml()) {
			// if for format selected in drop down list, we don't add compression-check, disable widget.
			inputText.setAttribute("disabled", "true");
		}
		inputText.render(divNCZIPFILENAME.getContent());
		divNCZIPFILENAME.render(output);
	}

	/**
	 * True only for a non-null format with compression status 2 whose content is currently saved
	 * as compressed.
	 */
	private boolean shouldRenderCompressedFileNameTextField(WebSubscriptionContentFormat selectedFormat) {
		return selectedFormat != null &&
				selectedFormat.getCompressionStatus() == 2 &&
				getCompressed();
	}

	/**
	 * This method will write the display compression checkbox to the <code>output</code>.
	 */
	void renderCompressCheckBox(WebSubscriptionContentFormat selectedFormat, MarkupOutput output) {
		// disabledAlways holds an attribute name, "DISABLED" or "CHECKED", that is set to "1" on
		// the checkbox. The box is created unchecked, so that attribute is the only way it renders
		// checked. Example: DHTML with status 2 and compressed content gives "display:inline" and
		// CHECKED="1". Status 4 shows the box disabled, while status 1, status 8 or any unknown
		// status hides it, and an unknown status is also logged.
		String disabledAlways = null;
		String compressStyle = "";
		if(selectedFormat != null) {
			if(selectedFormat.getCompressionStatus() == 1){
				if(isDHTML){
					disabledAlways = "DISABLED";
				}
			}
			else if (selectedFormat.getCompressionStatus() == 2) {
				if(getCompressed()){
					disabledAlways = "CHECKED"; 
				}
			}
		}
		if(isDHTML && selectedFormat!=null ){
			switch(selectedFormat.getCompressionStatus()){
			case 1:
			case 8: compressStyle = "display:none";break;
			case 2: compressStyle = "display:inline";break;
			case 4: compressStyle = "display:inline";disabledAlways = "DISABLED";break;
			default:
				Log.logger.logp(Level.WARNING,CLASS_NAME,"renderCompressCheckBox","the SubscriptionContentCompressionStatus is not valid so we use the default value");
				compressStyle = "display:none";break;
			}

		}
		Tag zipDiv = getTagsFactory().newDivTag();
		zipDiv.setId("NCZIPFORMAT");
		if(isDHTML){
			zipDiv.setStyle(compressStyle);
		}
		String name = getArg(256017);
		InputTag inputCheck = HTMLHelper.newInputCheck(name, "1", false, newNamespaceEncoder());
		if(disabledAlways!=null){
			inputCheck.setAttribute(disabledAlways, "1");
		}
		if(isDhtml()){
			inputCheck.setAttribute("onclick", HTMLHelper.generateJavaScriptMethodCall(
					"compressCheckBoxClicked",
					new String[]{
							name, getArg(256069), 
							getArg(256049), getArg(256047)}
					, true,-1));
		}
		inputCheck.render(zipDiv.getContent());

		// A hidden "0" under the same name is posted alongside the checkbox.
		HTMLHelper.newInputHidden(name, "0", newNamespaceEncoder()).render(zipDiv.getContent());
		zipDiv.addTextChild(getDescriptor(2771)); 
		zipDiv.addChild("br");
		zipDiv.render(output);
	}

	private boolean isExcel(WebSubscriptionContentFormat format){
		return (format.getType() ==  3);
	}

	private boolean isPDF(WebSubscriptionContentFormat format){
		return (format.getType() ==  8);
	}

	/**
	 * True only for report content (content type 3) delivered in format type 2. Only then does the
	 * select option enable the delimiter controls.
	 */
	boolean isReportPlainText(WebSubscriptionContentFormat format){
		return (getSubscriptionObjectType() == 3
				&& format.getType() == 2);
	}

	/**
	 * Page-by is offered for format types 8, 3, 4, 2 and 12.
	 */
	private boolean isPageBySupported(WebSubscriptionContentFormat format){
		boolean result = false;
		result = (format.getType() ==  8
				|| format.getType() ==  3
				|| format.getType() ==  4 || 
				format.getType() ==  2 || 
				format.getType() ==  12);
		return result;
	}

	/**
	 * Appends "Name, " when the format's view mode is not allowed for the current view type, using
	 * the same rules as getStyleFromViewMode. The caller trims the trailing separator. The entry
	 * and exit traces are logged only at FINE level.
	 */
	private void getFormatNotSupportedInView(StringBuffer formatNotSupportedInView, WebSubscriptionContentFormat format) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME,
			"getFormatNotSupportedInView",new Object[]{formatNotSupportedInView, format});
		}
		switch(getSubscriptionObjectViewType()) {
		case 1:
			if (format != null) {
				if (format.getViewMode() != 3 && format.getViewMode() != 1){
					formatNotSupportedInView.append(format.getName()).append(", ");
				}
			}
			break;
		case 2:
			if (format != null) {
				if (format.getViewMode() != 3 && format.getViewMode() != 2){
					formatNotSupportedInView.append(format.getName()).append(", ");
				}
			}
			break;
		case 3:
			if (format != null) {
				if (format.getViewMode() != 3){
					formatNotSupportedInView.append(format.getName()).append(", ");
				}
			}
			break;
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME,
			"getFormatNotSupportedInView");
		}
	}

	String getAddressId() {
		return _addressId;
	}
	String getNewAddressValue() {
		return _addressValue;
	}

	public String getDeviceId() {
		return _deviceId;
	}

	/**
	 * The content name is HTML-encoded. On failure this returns an empty string.
	 */
	String getObjectName() {
		try{
			return HTMLHelper.encode(subscription.getContent().getName());
		}catch(WebObjectsException e){
			return "";
		}
	}

	String getCustomMessage(){
		return subscription.getCustomMessage();
	}

	@Override
	public void setIsCustomMessageAvailable(boolean isCustomMessageAvailable){
		_isCustomMessageAvailable = isCustomMessageAvailable;
	}

	boolean getIsCustomMessageAvailable(){
		return _isCustomMessageAvailable;
	}

	WebEvent getOpenAddressesEvent() {
		return getWebComponent().getWebEvent(3038);
	}

	/**
	 * Returns -1 on failure, so none of the content-type comparisons in this class match.
	 */
	int getSubscriptionObjectType(){
		int objectType;
		try {
			objectType = subscription.getContent().getContentType();
		}
		catch (WebObjectsException e) {
			objectType = -1;
		}
		return objectType;
	}
	@Override
	public void setSubscriptionObjectViewType(int viewType) {
		_subscriptionObjectViewType = viewType;
	}

	int getSubscriptionObjectViewType() {
		return _subscriptionObjectViewType;
	}

	/**
	 * Returns null on failure, and renderDeliveryFormats then writes nothing.
	 */
	SimpleList getAvailableFormats() {
		try {
			return subscription.getContent().getAvailableFormats();
		}
		catch (WebObjectsException e) {
			return null;
		}
	}

	/**
	 * Catches every Exception, not only WebObjectsException, and returns null.
	 */
	WebSubscriptionContentFormat getCurrentFormat() {
		try {
			return subscription.getContent().getFormat();
		}
		catch (Exception e) {
			return null;
		}
	}

	boolean getCompressed(){
		try{
			return subscription.getContent().isFormatCompressed();
		} catch(WebObjectsException wbe){ return false;}
	}

	/**
	 * Returns null unless the content type is 14081, and also on failure. A mode of -1 is replaced
	 * by 1 and a range of -1 by 4 on the returned settings object before it is handed out.
	 */
	RWExcelExportSettings getExportSettings(){
		WebSubscriptionContent subscriptionContent=null;
		try{
			subscriptionContent = subscription.getContent();
			if(subscriptionContent.getContentType() != 14081){
				return null;
			}
			RWExcelExportSettings setting=((WebSubscriptionContentDocument)subscriptionContent).getExportSettings();
			if (setting.getMode() == -1) {
				setting.setMode(1);
			}
			if (setting.getRange() == -1) {
				setting.setRange(4);
			}
			return setting;
		} catch(WebObjectsException wbe){ return null;}
	}

	String getImageBasePath(){
		return _appContext.getResourcesFolder("Image");
	}

	/**
	 * Detects page-by and layout availability from the alert content. Type 3 counts only when its
	 * ID differs from the subscription content's ID and a new report instance's template has
	 * pages. Type 55 opens a document instance with result flags 1, polls it, and checks its
	 * group-bys and layouts. Null alert content, other types and failures leave both flags
	 * unchanged.
	 */
	private void setExpandLayoutsAndPageByAvailable() {
		WebObjectInfo content = subscription.getContentForAlert();
		if (content != null) {
			try {
				switch (content.getType()) {
				case 3:
					if (!content.getID().equals(subscription.getContent().getID())) {
						WebTemplate template = content.getFactory().getReportSource().getNewInstance(content.getID()).getTemplate();
						if (template != null && template.getPages() != null && template.getPages().size() > 0) {
							_isExpandPageByAvailable = true;
						}
					}
					break;
				case 55: {
					RWInstance di = content.getFactory().getRWSource().getNewInstance(content.getID());
					di.getResultSettings().setResultFlags(1);					
					di.pollStatus();
					RWDefinition rd = di.getDefinition();
					if(rd != null){
						RWGroupBys gb = rd.getGroupBys();
						if(gb != null){
							for (int i = 0; i < gb.size(); i++)
							{
								RWGroupBy gbItem = gb.get(i);

								// Only level-1 group-bys count. One whose current element is null,
								// or is not of type 14, enables page-by, and the scan stops there.
								if (gbItem.getLevel() == 1)
								{
									RWGroupByElement currentElement = gbItem.getUnit().getElements().getCurrentElement();
									if ((currentElement == null) || (currentElement.getType() != 14))
									{
										_isExpandPageByAvailable = true;
										break;
									}
								}
							}
						}
						// layout support
						if(rd.isMultiLayout() && rd.getLayoutCount() > 1){
								
							_isExpandPageByAvailable = true;
							_isExpandLayoutsAvailable = true;
						}
					}
					break;
				}
				default:
					break;
				}
			}
			catch (WebObjectsException e) {
			}
		}
	}
	
	
	
	/**
	 * Format modes 3 and 5 check "expand layouts". Page-by is stored as 0 when
	 * WebSubscriptionHelper reports it enabled for the mode, and as 1 otherwise. A failure leaves
	 * both values unchanged.
	 */
	private void setExpandLayoutsAndPageByValue() {
		int content;
		try {
			content = subscription.getContent().getFormatMode();
			setExpandLayouts(content == 3 || content == 5);
			setExpandPageBy(WebSubscriptionHelper.isExpandPageByEnabled(content)?0:1);
		}
		catch (WebObjectsException e) {
		}
	}

	/**
	 * True only for documents whose target has non-default view media settings and whose default
	 * mode is one of the two analysis views. Failures return false.
	 */
	boolean isDossier() {
		boolean result = false;
		if(!isRWD())
		{
			return false;
		}
		
		WebViewMediaSettings viewMediaSettings = null;
		ViewMedia defaultViewMode = ViewMedia.RESERVED;
		try {
			
			viewMediaSettings = subscription.getContent().getTarget().getViewMediaSettings();
			if(viewMediaSettings.isDefault()){
				return false;
			}
			defaultViewMode =  ViewMedia.getEnumConstantByValue(viewMediaSettings.getDefaultMode());

		} catch (WebObjectsException e) {
			return false;
		}
		if( defaultViewMode == ViewMedia.AVAILABLE_VIEW_ANALYSIS || 
				defaultViewMode == ViewMedia.AVAILABLE_VIEW_ANALYSIS_HTML5) {	
			result = true;
		}
		
		return result;
	}
	/**
	 * Prefers the alert content, where type 55 counts as a document. Without alert content it
	 * tests the subscription content for type 14081. Failures return false.
	 */
	boolean isRWD() {
		boolean result = false;
		try {
			WebObjectInfo content = subscription.getContentForAlert();            
			if(content == null){
				WebSubscriptionContent c  = subscription.getContent();
				result = (c.getContentType() == 14081)? true: false;
			} else {
				result = (content.getType() == 55)? true: false;
			}
		}
		catch (WebObjectsException e) {
		}
		return result;
	}

	boolean isReport() {
		boolean result = false;
		try{
			result = (subscription.getContent().getContentType() == 3);
		}catch(WebObjectsException e){
		}
		return result;
	}
	boolean isHTMLDocument() {
		boolean result = false;
		try{
			WebSubscriptionContent c = subscription.getContent();
			result = (c.getContentType() == 55);
		}catch(WebObjectsException e){
		}
		return result;
	}
	@Override
	public void setIsExpandPageByAvailable(boolean isExpandPageByAvailable){
		_isExpandPageByAvailable = isExpandPageByAvailable ;
	}

	public boolean getIsExpandPageByAvailable(){
		return _isExpandPageByAvailable ;
	}

	/**
	 * Expects 0 to mean expanded, matching the checkbox rule in renderExpandPageBySection.
	 */
	@Override
	public void setExpandPageBy(int expandPageBy){
		_expandPageBy = expandPageBy;
	}

	public int getExpandPageBy(){
		return _expandPageBy ;
	}
	@Override
	public void setIsDefaultFormatMode(boolean defaultFormatMode){
		_isDefaultFormatMode = defaultFormatMode;
	}

	public boolean getIsDefaultFormatMode(){
		return _isDefaultFormatMode ;
	}

	@Override
	public void setExpandUseSeparateSheets(int expandUseSeparateSheets)
	{
		_expandUseSeparateSheets = expandUseSeparateSheets;
	}

	public int getExpandUseSeparateSheets()
	{
		return _expandUseSeparateSheets;
	}

	@Override
	public void setExpandLayouts(boolean expandLayouts)
	{
		_expandLayouts = expandLayouts;
	}

	public boolean getExpandLayouts()
	{
		return _expandLayouts;
	}

	@Override
	public void setIsExpandLayoutsAvailable(boolean isLayoutsAvailable){
		_isExpandLayoutsAvailable = isLayoutsAvailable ;
	}

	/**
	 * Caches for the two bean lookups below. Null means not yet read, and "" means a lookup
	 * failed. A non-null value is returned without reading again, while a null target leaves the
	 * cache null, so the next call retries.
	 */
	private String _objectName=null;
	private String _objectId=null;

	/**
	 * Content type 3 is cast to report content and every other type to document content to reach
	 * the target.
	 */
	String getObjectNameFromBean(){
		if(_objectName != null){
			return _objectName;
		}
		try{
			if(getWebComponent() instanceof SubscriptionBean){
				WebObjectInfo oi = null;
				if (subscription.getContent().getContentType() == 3){
					oi  = ((WebSubscriptionContentReport)subscription.getContent()).getTarget();
				}else{
					oi  = ((WebSubscriptionContentDocument)subscription.getContent()).getTarget();
				}
				if(oi != null){
					_objectName = oi.getName();
				}
			}
		} catch(MSTRCheckedException e){
			_objectName = "";
		}
		return _objectName;
	}

	String getObjectIdFromBean(){
		if(_objectId != null){
			return _objectId;
		}
		try{
			if(getWebComponent() instanceof SubscriptionBean){ 
				WebObjectInfo oi = null;
				if (subscription.getContent().getContentType() ==3){
					oi  = ((WebSubscriptionContentReport)subscription.getContent()).getTarget();
				}else{
					oi  = ((WebSubscriptionContentDocument)subscription.getContent()).getTarget();
				}
				if(oi != null){
					_objectId = oi.getID();	
				}
			}
		}  catch(MSTRCheckedException e){
			_objectId = "";
		}
		return _objectId;
	}

	abstract String getFileName();
	abstract String getCompressedFileName();

	/**
	 * This method will write the advanced options to the <code>output</code>.
	 */
	protected void renderAdvancedOptions(MarkupOutput output) {
		Tag div;
		TableTag table;
		RowTag row;
		CellTag cell;

		renderAdvancedOptionsStart(output);
		table = getTagsFactory().newTableTag();

		row = table.addRow();
		String rowIdName = "delSettingsChkBx";

		div = getTagsFactory().newDivTag();
		div.setId("NCSADVOPTS");
		if(isDhtml()){
			div.setStyle("display:none");
		}

		addAdvancedOptionsFirstRow(row,rowIdName);

		row = table.addRow();
		addAdvancedOptionsSecondRow(row,rowIdName);

		row = table.addRow();
		addAdvancedOptionsThirdRow(row,rowIdName);

		int mode = subscription.getDeliveryMode().getMode();
		if (mode == 8192 || 
				mode == 1 ||
				mode == 2 ||
				mode == 4){
			row = table.addRow();
			cell = row.addCell();
			renderContactSecurityCheckbox(cell, rowIdName);
		}
		div.addChild(table);
		div.render(output);
	}

	/**
	 * In DHTML a clickable tree image is added. Its script receives the expand and collapse image
	 * paths and two tooltip descriptors so it can flip between them.
	 */
	protected void renderAdvancedOptionsStart(MarkupOutput output){
		Tag div = getTagsFactory().newDivTag();
		div.setId("advOptionTxt");
		if(isDHTML){
			
			String imagesPath=getAppContext().getResourcesFolder("Image");
			Tag img = HTMLHelper.newImageTag(
					imagesPath + "treeExpand.gif",
					"11",
					"11",
					getDescriptor(3296));
			img.setAttribute("onclick", HTMLHelper.generateJavaScriptMethodCall(
					"advancedOptionImageClicked",
					new String[]{
							"NCSADVOPTS", 
							imagesPath + "treeExpand.gif", 
							imagesPath + "treeCollapse.gif", 
							getDescriptor(3296),
							getDescriptor(1995)
					}
					, true,0));
			img.setCssClass("mstrImageLink");
			div.addChild(img);
		}
		div.addTextChild(
				getDescriptor(3653));
		div.render(output);
	}

	/**
	 * Row three holds the expiration date cell and, for multi-recipient subscriptions, the
	 * allow-unsubscribe cell.
	 */
	void addAdvancedOptionsThirdRow(RowTag row,String rowIdName){
		CellTag cell;
		cell = row.addCell();
		renderExpirationDate(cell);
		renderAllowUnSubscribe(row,rowIdName);
	}

	void renderAllowUnSubscribe(RowTag row,String rowIdName) {
		CellTag cell;
		if(showMultiRecipientAdvancedOptions()){
			cell = row.addCell();
			cell.setCssClass("delSettingsCol");
			// Bit 4 of the changeable mask drives this checkbox, just as bits 1 and 2 drive the
			// delivery-settings and personalization boxes. Example: mask 5 checks the first and
			// third boxes.
			addCheckboxWithLabel(cell, 4370, getArg(256052),((getChangeableMask() & 4) != 0), rowIdName,null);
		}
	}

	void renderContactSecurityCheckbox(Tag cell,  String rowIdName){
		// Checked only when the delivery mode's contact security is exactly "1". The box is
		// disabled unless some recipient is a group.
		boolean isChecked = "1".equals(getContactSecurity());

		Tag zipDiv = getTagsFactory().newDivTag();
		zipDiv.setId("DIV_" + getContSecArg());
		zipDiv.setCssClass("chk");

		InputTag inputCheck = HTMLHelper.newInputCheck(getContSecArg(), "1", isChecked, newNamespaceEncoder());
		if(!hasGroupRecipient()){
			inputCheck.setAttribute("disabled", "true");
		}
		inputCheck.render(zipDiv.getContent());
		HTMLHelper.newInputHidden(getContSecArg(), "0", newNamespaceEncoder()).render(zipDiv.getContent());

		Tag lblNCCONTSEC = getTagsFactory().newTag("label");
		if(StringUtils.isNotEmpty(rowIdName)) lblNCCONTSEC.setCssClass(rowIdName);
		lblNCCONTSEC.setAttribute("for", getContSecArg());
		lblNCCONTSEC.addTextChild(getDescriptor(9025));
		zipDiv.addChild(lblNCCONTSEC);

		cell.addChild(zipDiv);
	}

	String getContSecArg(){
		return getArg(256080);
	}

	//renders the time zone options in html
	private SelectTag renderTimeZoneOptions(){
		// Falls back to the standard UTC time zone when none is stored, so the combo always has a
		// value to preselect.
		String currentTimeZone = getExpirationDateTimeZone();
		if(currentTimeZone == null){
			currentTimeZone = TimeZoneUtils.STANDARD_UTC_TIMEZONE;
		}

		SelectTag select = getTagsFactory().newSelectTag();
		select.setId(getArg(256120));
		select.setAttribute("size", "1");

		ShortcutList tzList = getAppContext().getPageManager().getSystemPickerList().getPicker("timeZonesPicker");
		Tag[] tzOpts = HTMLHelper.generateComboOptions(getWebComponent(),getAppContext(),tzList, currentTimeZone);
		if(tzOpts != null){
			// The loop starts at index 1, so the first generated option is never added to the
			// select.
			for(int i = 1; i < tzOpts.length; i++){
				select.addChild(tzOpts[i]);
			}
		}

		return select;
	}

	void renderExpirationDateTimeZone(MarkupOutput output) {

		Tag div = getTagsFactory().newDivTag();
		div.setCssClass("expirationDateTimeZoneWrapper");
		Tag label;

		label = getTagsFactory().newTag("label");
		label.addTextChild(getDescriptor(2603) + ":");
		div.addChild(label);
		SelectTag select = renderTimeZoneOptions();
		div.addChild(select);
		div.render(output);

	}

	/**
	 * This method will write the display expiration date checkbox and field to the <code>cell</code>.
	 */
	void renderExpirationDate(CellTag cell) {
		// The checkbox is checked whenever an expiration date exists. Its toggle script is both
		// bound to the click and queued for onload so the text box and calendar button start in
		// the matching state. The text box is read-only; in DHTML the calendar and the time zone
		// picker are added after it.
		String expirationDate = getExpirationDate();
		Tag div = getTagsFactory().newDivTag();
		div.setId("DIV_Expiration");
		div.setCssClass("chk");
		String editBoxName = getArg(256048);
		String checkBoxName = getArg(256073);
		InputTag inputCheck = HTMLHelper.newInputCheck(checkBoxName, "1", !StringUtils.isEmpty(expirationDate), newNamespaceEncoder());
		
		String str_onClick = HTMLHelper.generateJavaScriptMethodCall("toggleExpDate", new String[] {checkBoxName, editBoxName, "NCSADVOPTS", CALENDAR_BUTTON, "../images/calendar.gif", "../images/calendar_disabled.gif"}, false, -1);
		inputCheck.setAttribute("onclick", str_onClick);
		addToOnLoadJSCalls(str_onClick);
		Tag span = div.addChild("span");
		span.addTextChild(getDescriptor(9029));
		span.setStyle("font-weight: bold; margin-left: -9px;"); 
		div.addChild("br");
		div.addChild("br");
		
		div.addChild(inputCheck);
		div.addChild(HTMLHelper.newInputHidden(checkBoxName, "0", newNamespaceEncoder()));

		Tag label = getTagsFactory().newTag("label");
		label.setAttribute("for", editBoxName);
		label.setCssClass("expirationDate");
		label.addTextChild(getDescriptor(4367));
		div.addChild(label);
		//Text box for the expiration date
		InputTag inputText = HTMLHelper.newInputText(editBoxName, expirationDate, "20", "250", newNamespaceEncoder());
		inputText.setAttribute("readOnly", "true");
		inputText.setAttribute("NONZERO", "1");
		inputText.setAttribute("FLD", getDescriptor(4367));
		div.addChild(inputText);
		cell.addChild(div);

		if(isDHTML){
			renderCalendar(div.getContent());
			renderExpirationDateTimeZone(div.getContent());
		}
	}

	private String getExpirationDate() {
		return subscription.getDeliveryMode().getExpiration();
	}

	private String getExpirationDateTimeZone() {
		return subscription.getDeliveryMode().getExpirationTimeZone();
	}

	private String getContactSecurity() {
		return subscription.getDeliveryMode().getContactSecurity();
	}

	/**
	 * The zip file name field uses the encoded object name as its default prefix and has the same
	 * gate as the compress checkbox.
	 */
	void addAdvancedoptionsSecondRowZipOptions(CellTag cell){
		if (displayZipOptions()
				&& StringUtils.isNotEmpty(getArg(256017))) {
			renderZipFileNameSection(getObjectName(),getCurrentFormat(),cell.getContent());

		}
	}

	void addAdvancedoptionsSecondRowChangePersonalization(RowTag row,String rowIdName){
		CellTag cell;
		if(showMultiRecipientAdvancedOptions()){
			cell = row.addCell();
			cell.setCssClass("delSettingsCol");
			addCheckboxWithLabel(cell, 4369, getArg(256051),((getChangeableMask() & 2) != 0), rowIdName,null);
		}
	}


	void addAdvancedOptionsSecondRow(RowTag row,String rowIdName){
		addAdvancedoptionsSecondRowZipOptions(row.addCell());
		addAdvancedoptionsSecondRowChangePersonalization(row,rowIdName);// this msg might not display based on condition
	}

	/**
	 * Unlike the file name field, this section is gated only by displayZip. In DHTML the checkbox
	 * and the password box are both disabled when the selected format and content do not allow a
	 * compressed file name. When they do, the password box stays disabled until zip protection is
	 * on.
	 */
	void addAdvancedOptionsFirstRowZipOptions(CellTag cell,String rowIdName){
		if (displayZipOptions()) {
			Tag div = getTagsFactory().newDivTag();
			div.setId("DIV_ZipFilePwd");
			div.setCssClass("chk");
			Tag span = div.addChild("span");
			span.addTextChild(getDescriptor(9028));
			span.setStyle("font-weight: bold; margin-left: -9px; ");
			div.addChild("br");
			div.addChild("br");
			String textBoxName = getArg(256047);
			String chkBoxName = getArg(256049);
			String onclickjs = HTMLHelper.generateJavaScriptMethodCall(
					"toggleTextField",
					new String[]{
							chkBoxName, 
							textBoxName,
							"NCSADVOPTS"
					}
					, true,-1);

			InputTag cb = addCheckboxWithLabel(div,6070, chkBoxName, isZipProtected(), "protectZip", onclickjs);

			InputTag inptText = HTMLHelper.newInputText(textBoxName,getZipPassword(), "20","250", newNamespaceEncoder());

			//Inline validation for the password text
			inptText.setAttribute("REGEX", "^[^-!\"#$%&'()*+,./:;<=>?@[\\\\\\]_`{|}~A-Za-z0-9_\\s]*$");
			// The validation message substitutes the quoted password label for "###" in its
			// descriptor.
			inptText.setAttribute("REGEX_MSG", getDescriptor(5583).replace("###", "'"+getDescriptor(6070))+"'");

			//disable the autocomplete option on the password text field.
			inptText.setAttribute("type", "password");
			inptText.setAttribute("autocomplete", "off");

			Preferences pref = ControllerHelper.getAdminPrefs();
			boolean preserveAutoComplete = false;
			if(pref != null){
				String autoCompleteValue = pref.getValue("autocomplete");
				preserveAutoComplete = "1".equals(autoCompleteValue);
			}

			if(!preserveAutoComplete){
				//for zip password field, never preserve and populate the password string when you return
				inptText.setAttribute("autocomplete", "off");
			}

			inptText.setAttribute("onclick", "zipPwdTextClicked('" + textBoxName + "')");
			if(isDhtml()) {
				if(!shouldRenderCompressedFileNameTextField(getCurrentFormat())) {
					// if for format selected in drop down list, we don't add compression-check, disable widget.
					cb.setAttribute("disabled", "true");
					inptText.setAttribute("disabled", "true");
				} else if (!isZipProtected()) {
					// for format selected in drop down list, we add compression-check. also need to check check box to see password is disabled or not.
					inptText.setAttribute("disabled", "true");
				}
			}
			div.addChild(inptText);
			cell.addChild(div);
		}
	}

	void addAdvancedOptionsFirstRowChangeDeliverySettings(RowTag row,String rowIdName){
		CellTag cell;
		if(showMultiRecipientAdvancedOptions()){
			cell = row.addCell();
			cell.setCssClass("delSettingsCol");
			addCheckboxWithLabel(cell,4368, getArg(256050), ((getChangeableMask() & 1) != 0), rowIdName,null);
		}
	}

	void addAdvancedOptionsFirstRow(RowTag row,String rowIdName){
		addAdvancedOptionsFirstRowZipOptions(row.addCell(),rowIdName);
		addAdvancedOptionsFirstRowChangeDeliverySettings(row,rowIdName);
	}

	abstract boolean isZipProtected();

	/**
	 * True only when the privilege check passes, the subscription is not a recipient instance, and
	 * isMultiRecipient(true) holds.
	 */
	boolean showMultiRecipientAdvancedOptions(){
		boolean showMultiRecip = false;
		//check if user has rights first
		if(hasPrivilegeToCreateMultiRecipientSubscription() ){
			//check if recipient is not instance
			//and if recipient list is multi recipient
			//check only if not instance.
			if(!isRecipientInstance() ){
				if(isMultiRecipient(true)){
					showMultiRecip = true;
				}
			}
		}
		return showMultiRecip;
	}

	/**
	 * Example: two recipients that are both user default contacts give false when bCheckList is
	 * true but true when it is false. A single recipient counts only when it is not a default
	 * contact, and an empty list gives false. On failure this logs a warning and returns the value
	 * reached so far.
	 */
	boolean isMultiRecipient(boolean bCheckList){
		boolean isMultiRecip = false;
		try {
			if( subscription.getRecipients().size() > 1){
				isMultiRecip = true;
				//If only default contacts are recipients, it's not multi recip.
				if(bCheckList)
				{
					isMultiRecip = true;
					WebSubscriptionRecipientList mdrList = subscription.getRecipients();
					for(int i = 0; i < mdrList.size();i++){
						if(!mdrList.get(i).isUserDefaultContact()){
							return true;
						}
					}
					isMultiRecip = false;
				}

			} else if( subscription.getRecipients().size() == 1 && !subscription.getRecipients().get(0).isUserDefaultContact()){    
				isMultiRecip = true;
			}
		} catch (WebObjectsException e) {
			Log.logger.logp(Level.WARNING,CLASS_NAME,"isMultiRecipient",e.getLocalizedMessage());
		}
		return isMultiRecip;
	}

	boolean isMultiRecipient(){
		return isMultiRecipient(false);
	}

	/**
	 * True as soon as any recipient's contact type has bit 2 set.
	 */
	boolean hasGroupRecipient(){
		WebSubscriptionRecipientList recipientList = subscription.getRecipients();
		for(int i = 0; i < recipientList.size();i++){
			int type = recipientList.get(i).getContact().getContactType();
			if((type & 2) != 0){
				return true;
			}
		}
		return false;
	}

	/**
	 * Always true here; subclasses may override it to restrict the multi-recipient options.
	 */
	boolean hasPrivilegeToCreateMultiRecipientSubscription(){
		return true;
	}

	abstract String getZipPassword();

	/**
	 * Creates the calendar on first use when an app context exists. It returns null, rendering
	 * nothing, when there is none. Each call sets the restrictions from the current date's
	 * toString and renders a calendar bound to the expiration text box and the shared button name.
	 */
	protected GGCalendar renderCalendar(MarkupOutput targetOutput) {
		if(_calendar == null){
			AppContext context = getAppContext();
			if(context != null){
				_calendar = GuiElementFactory.getInstance().newCalendar(context);
				String imagesPath=getAppContext().getResourcesFolder("Image");
				_calendar.setImage(imagesPath + "calendar.gif");
			}
		}
		if(_calendar != null){
			_calendar.setCalendarButtonName(CALENDAR_BUTTON);
			String today = (new Date()).toString();
			_calendar.setCalendarRestrictions("",today);
			_calendar.showCalendar(targetOutput,getArg(256048));
			_calendar.showCalendarButton(targetOutput, CALENDAR_BUTTON);
			_calendar.displayDescriptors(targetOutput);
		}
		return _calendar;
	}

	/**
	 * Pairs the checkbox (value "1") with a hidden "0" under the same name, since an unchecked
	 * checkbox posts nothing. The click script is attached only in DHTML. The checkbox is returned
	 * so the caller can disable it.
	 */
	InputTag addCheckboxWithLabel(Tag container,int labelTextID, String checkboxName,boolean isChecked,String labelCSSClass,
			String onclickjs){
		InputTag cb = HTMLHelper.newInputCheck(checkboxName, "1", isChecked, newNamespaceEncoder());
		if (isDHTML && StringUtils.isNotEmpty(onclickjs)) {
			cb.setAttribute("onclick",onclickjs);
		}
		container.addChild(cb);
		container.addChild(HTMLHelper.newInputHidden(checkboxName, "0", newNamespaceEncoder()));
		Tag lbl = getTagsFactory().newTag("label");
		if(StringUtils.isNotEmpty(labelCSSClass)){
			lbl.setCssClass(labelCSSClass);
		}
		lbl.setAttribute("for", checkboxName);
		lbl.addTextChild(getDescriptor(labelTextID));
		container.addChild(lbl);

		return cb;
	}

	int getChangeableMask(){
		return subscription.getRecipients().getChangeableMask();	
	}

	SimpleList getAddresses() {
		return _addresses;
	}

	SimpleList getDevices() {
		return _devices;
	}
	/**
	 * Maps the delivery mode to the event whose argument names this widget posts. Example: mode 4
	 * gives event 256011. Any unlisted mode returns null.
	 */
	private WebEvent getApplyEvent(){
		WebEvent anEvent = null;
		switch (subscription.getDeliveryMode().getMode()) {  
		case 1:
			anEvent =  _webComponent.getWebEvent(256001);
			break;
		case 2:
			anEvent = _webComponent.getWebEvent(256010);
			break;
		case 4:
			anEvent = _webComponent.getWebEvent(256011);
			break;
		case 16:
			anEvent = _webComponent.getWebEvent(256017);
			break;
		case 64:
			anEvent = _webComponent.getWebEvent(256092);
			break;
		case 128:
			anEvent = _webComponent.getWebEvent(256019);
			break;
		case 4096:
			anEvent = _webComponent.getWebEvent(256021);
			break;
		case 8192:
			anEvent = _webComponent.getWebEvent(256024);
			break;
		default:
			break;
		}
		return anEvent;
	}

	/**
	 * Every call recomputes the apply event. When there is none it returns null, and callers that
	 * test StringUtils.isNotEmpty skip their section.
	 */
	String getArg(int c){    
		WebEvent anEvent = getApplyEvent();
		if(anEvent != null){
			return anEvent.getArgumentName(c);
		}
		return null;
	}

	/**
	 * Rejects any component that is not a SubscriptionBean. Failures to load devices or addresses
	 * become null, but a failure to get the subscription is rethrown unchecked. The compression
	 * check runs last because overrides may need the subscription.
	 */
	@Override
	public void setWebComponent(WebComponent webComp){
		super.setWebComponent(webComp);
		isDHTML = webComp.getOutputFormat()==2;

		if(webComp instanceof SubscriptionBean){
			SubscriptionBean bean = (SubscriptionBean)webComp;
			_addressValue = bean.getAddressValues();
			_addressId = getAddressId(bean);
			_deviceId = bean.getAddressValuesDeviceID();
			try{ _devices = bean.getAvailableDevices();}catch(WebBeanException wbe){_devices = null;}
			try{ _addresses = bean.getAvailableAddresses();}catch(WebBeanException wbe){_addresses = null;}
			try{ subscription = bean.getSubscription();}catch(WebBeanException wbe){throw new MSTRUncheckedException(wbe);}
			_isCreateEmailAddress = webComp.isFeatureAvailable("create-email-address");
			_isCreateFileLocation = webComp.isFeatureAvailable("create-file-location");
			_isCreatePrintLocation = webComp.isFeatureAvailable("create-print-location");
			_isCreateFtpLocation = webComp.isFeatureAvailable("create-ftp-location");

			_isCompressionEnabled = checkCompressionEnabled();
		}
		else {
			throw new WebAppRuntimeException("The subscription widget needs a SubscriptionBean;");
		}
	}

	/**
	 * Uses the first of the bean's selected addresses when there is one. Otherwise it falls back
	 * to the subscription's address ID, and to "" with a warning if that lookup throws.
	 */
	String getAddressId(SubscriptionBean bean) {
		String addressId = "";
		if(bean.getAddresses().size() > 0){
			addressId = (String)bean.getAddresses().item(0);
		} else {
			try {
				addressId = bean.getSubscription().getAddress().getID();
			} catch (Exception e) {
				addressId = "";
				Log.logger.logp(Level.WARNING, CLASS_NAME, "getAddressId", "Could not read the subscribed address", e);
			}
		}
		return addressId;
	}

	@Override
	public void setContactsBrowserbean(ContactsBrowserBean contactsBrowserBean){
		_cbb = contactsBrowserBean;
	}

	ContactsBrowserBean getContactsBrowserbean(){
		return _cbb;
	}

	/**
	 * Make sure this method will only call when the web component in subscription mode
	 * In this Class it will only modify the web component to the Subscription bean component
	 */
	SubscriptionBean getSubscriptionBean(){
		// setWebComponent throws for any other component type, so this cast holds once a component
		// has been attached.
		return (SubscriptionBean)getWebComponent();
	}

	boolean isCreateEmailAddress(){
		return _isCreateEmailAddress;
	}
	boolean isCreateFtpLocation(){
		return _isCreateFtpLocation;
	}
	boolean isCreateFileLocation(){
		return _isCreateFileLocation;
	}
	boolean isCreatePrintLocation(){
		return _isCreatePrintLocation;
	}

	public boolean isCompressionEnabled() {
		return _isCompressionEnabled;
	}

	public void setCompressionEnabled(boolean isCompressionEnabled) {
		_isCompressionEnabled = isCompressionEnabled;
	}

	protected boolean checkCompressionEnabled() {
		return true;
	}

	/**
	 * True only when project settings load and the item with the given ID has the value "1".
	 * Settings that cannot be loaded give false.
	 */
	boolean checkCompressionEnabled(int simpleProjectOldSetting) {
		boolean isEnabled = false;
		WebProjectSettings projectSettings = getProjectSettings(-1,0);

		if(projectSettings!=null){
			isEnabled = "1".equals(projectSettings.getItemByID(simpleProjectOldSetting).getValue());
		}
		return isEnabled;
	}

	/**
	 * Returns null when there is no session info or the lookup fails; the failure is logged as a
	 * warning.
	 */
	WebProjectSettings getProjectSettings(int eps, int dss) {
		WebSessionInfo sessionInfo = ((WebBean)getWebComponent()).getSessionInfo();
		WebProjectSettings projectSettings = null;
		if(sessionInfo!=null){

			WebSubscriptionsSource source = sessionInfo.getFactory().getSubscriptionsSource();
			try {
				projectSettings =source.getProjectSettings(eps, dss);
			} catch (WebObjectsException e) {
				Log.logger.logp(Level.WARNING, CLASS_NAME, "getProjectSettings", e.getLocalizedMessage());
			}
		}
		return projectSettings;
	}
	/**
	 * Adds the contacts browser bean's name as argument 5018 when a bean was set.
	 */
	WebEvent getOpenContactsBrowserEvent() {
		WebEvent event = getWebComponent().getWebEvent(5010);
		if(getContactsBrowserbean() != null){
			event.setArgumentValue(5018,getContactsBrowserbean().getName());
		}
		return event;
	}

	/**
	 * An includeType of -1 returns every recipient. Any other value casts each recipient to an
	 * email recipient and keeps those with a matching include type. With no subscription the list
	 * is empty.
	 */
	SimpleList getRecipients(int includeType){
		SimpleList recipients = new SimpleListObj();
		if(subscription != null){
			WebSubscriptionRecipientList list = subscription.getRecipients();
			for(int i = 0; i < list.size();i++){
				WebSubscriptionRecipient rc = list.get(i);
				if(includeType == -1){ // -1 includes all recipients
					recipients.add(rc);
				} else {
					if(((WebSubscriptionRecipientEmail)rc).getIncludeType() == includeType){
						recipients.add(rc);
					}
				}
			}
		}
		return recipients;
	}

	/**
	 * Returns 3 only for a saved subscription (non-empty ID) of type 3, and 2 otherwise.
	 */
	int getSubscriptionDisplayType() {
		int returnValue = 2;
		if(StringUtils.isNotEmpty(subscription.getID()))
		{
			if(subscription.getSubscriptionType()== 3)
			{
				return 3;
			}
		}
		return returnValue;
	}
	abstract String getFieldSetLabel() ;

	/**
	 * True exactly when the subscription type is 3. In that case the format and multi-recipient
	 * options are shown read-only or left out.
	 */
	protected boolean isRecipientInstance(){
		boolean isRecipientInstance = false;
		if(subscription.getSubscriptionType() == 3){
			return true;
		}

		return isRecipientInstance;
	}

	@Override
	public void setTransformContextMap(Map transformContextMap) {
		this.transformContextMap = transformContextMap;
	}

	/**
	 * The map must be set first. An unknown name returns null.
	 */
	TransformContext getContext(String transformName) {
		return transformContextMap.get(transformName);
	}

	ContextMenuManager getContextMenuManager() {
		return contextMenuManager;
	}

	@Override
	public void setContextMenuManager(ContextMenuManager manager) {
		contextMenuManager = manager;
	}

	/**
	 * Shown only when the contacts browser is closed and the recipients do not count as multiple
	 * without the default-contact check.
	 */
	boolean showMultipleRecipientsPane(){
		return (!isContactsBrowserOpen() ) && (!isMultiRecipient());  
	}

	/** This method is used to detect whether the document target is VI or not */
	private boolean isVI(){
		boolean result = false;
		if(getSubscriptionObjectType() == 14081)
		{
			try
			{
				WebSubscriptionContentDocument contentDocument = (WebSubscriptionContentDocument)subscription.getContent();

				if(contentDocument.getTarget()!= null)
				{
					WebViewMediaSettings viewMediaSetting = contentDocument.getTarget().getViewMediaSettings();
					int viewMode = viewMediaSetting.getAvailableModes();
					// analysis view modes
					if((viewMode & 0x2800) != 0)
					{
						result = true;
					}
				}
			}catch(WebObjectsException  woe)
			{
				result = false;
			}
		}
		return result;
	}
	
	/**
	 * Checks whether the rendering format is HTML
	 * VI document does not need html format.
	 * @return
	 */
	protected boolean shouldRenderHTMLFormat() {
		// VI documents drop the type 4 option from the format select.
		return !isVI();
	}

	abstract String getNoAddressMsg();
	abstract int getOpenContactButtonLabel(); 
	/**
	 * Used by renderHTMLFormatAsNone; the other code reads the delivery mode from the subscription
	 * directly.
	 */
	public abstract WebSubscriptionDeliveryModeProperties getDeliveryMode();
}
