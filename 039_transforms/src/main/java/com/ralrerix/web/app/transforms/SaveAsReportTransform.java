/*
 * Renders the save-as dialog for a report, or for its filter or template, as HTML forms and hidden
 * inputs that post web events back to the server. initializeTransform reads the target bean,
 * request keys, folder bean, object type and the report's linked filter and template state into
 * fields that the render methods then use, so it must run before any of them. The save event and
 * the three tab events are built from the save-as bean and kept in fields after their first call;
 * the execute event is fetched from the folder bean on each call. Output depends on the object
 * type, on whether the report is prompted, and on formal parameters such as showSaveAsOptions,
 * which chooses between visible option controls and fixed hidden save flags. The overwrite and
 * modify confirmations copy the request's save arguments into new forms, so the second post
 * carries the same choices as the first.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.beans.SaveAsBean;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.BeanFactory;
import com.ralrerix.web.beans.FolderBean;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.ObjectBean;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebDisplayUnit;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.web.tags.AnchorTag;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.SelectTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.tags.TagsFactory;
import com.ralrerix.web.tags.UnmodifiableException;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;
import com.ralrerix.web.transform.FormalParameterImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * saveAsObjType is 3 for a report, 1 for a filter and 2 for a template, matching the values the
 * report, filter and template tab events put into argument 26001. Most render methods branch on
 * it. In the switch statements, any value other than 1 and 2 falls back to the report case.
 */
public class SaveAsReportTransform extends SaveAsTransform {

	/**
	 * Target bean for this save as session.
	 */
	protected ObjectBean _targetBean = null;

	/**
	 * Request keys.
	 */
	private RequestKeys _rk = null;

	/**
	 * Folder bean.
	 */
	private FolderBean _fb = null;

	/**
	 * Target tab link.
	 */
	private WebEvent _reportTabEvent = null;

	/**
	 * Filter tab link.
	 */
	private WebEvent _filterTabEvent = null;

	/**
	 * Template tab link.
	 */
	private WebEvent _templateTabEvent = null;

	/**
	 * Save event.
	 */
	private WebEvent _saveEvent = null;

	/**
	 * Save as type.
	 */
	private int saveAsObjType;

	/**
	 * Indicates whether the report filter is linked.
	 */
	private boolean isFilterLinked = false;

	/**
	 * Indicates whether the report template is linked.
	 */
	private boolean isTemplateLinked = false;

	/**
	 * Indicates the report filter name.
	 */
	private String filterName = "";

	/**
	 * Indicates the report template name.
	 */
	private String templateName = "";

	/**
	 * Anchor attributes return information.
	 */
	private HashList _anchorAttributeInformation = null;

	/**
	 * Formal parameter definition.
	 */
	public FormalParameter showSaveAsOptions = addFormalParameter("showSaveAsOptions", 4,
			Boolean.TRUE, "Indicates if the create new folder dialog is to be shown open by default");
	/**
	 * Default 64 is the flag value that renderHiddenSaveFlags posts for a non-prompted report when
	 * showSaveAsOptions is false. It is the only one of the four non-prompted filter/template
	 * variants that this class reads.
	 */
	public FormalParameter saveNonPromptedEmbedFilterEmbedTemplate = addFormalParameter("saveNonPromptedEmbedFilterEmbedTemplate", 2,
		64,
		"Value of the save as flags for a non prompted report with embedded filter and template.");
	/**
	 * Deprecated and marked NOT_USED in the constructor. renderHiddenSaveFlags reads only the
	 * embedded-filter, embedded-template variant, so this value does not change any flags this
	 * class posts.
	 */
	@Deprecated
	public FormalParameter saveNonPromptedEmbedFilterLinkedTempalte = addFormalParameter("saveNonPromptedEmbedFilterLinkedTempalte", 2,
		64,
		"Value of the save as flags for a non prompted report with embedded filter and linked template.");
	/**
	 * Like the other deprecated linked variants, it is marked NOT_USED and no method here reads
	 * it.
	 */
	@Deprecated
	public FormalParameter saveNonPromptedLinkedFilterEmbedTempalte = addFormalParameter("saveNonPromptedLinkedFilterEmbedTempalte", 2,
		64,
		"Value of the save as flags for a non prompted report with linked filter and embedded template.");
	/**
	 * Marked NOT_USED in the constructor and not read by renderHiddenSaveFlags.
	 */
	@Deprecated
	public FormalParameter saveNonPromptedLinkedFilterLinkedTempalte = addFormalParameter("saveNonPromptedLinkedFilterLinkedTempalte", 2,
		64,
		"Value of the save as flags for a non prompted report with linked filter and template.");
	/**
	 * Default 16454 is posted instead of the 64 above when isPrompted() reports the report as
	 * prompted. The prompted and non-prompted report paths of renderHiddenSaveFlags differ only in
	 * which of these two parameters they read.
	 */
	public FormalParameter savePromptedEmbedFilterEmbedTemplate = addFormalParameter("savePromptedEmbedFilterEmbedTemplate", 2,
		16454,
		"Value of the save as flags for a prompted report with embedded filter and template.");
	/**
	 * Deprecated prompted variant, marked NOT_USED and not read by any method in this class.
	 */
	@Deprecated
	public FormalParameter savePromptedEmbedFilterLinkedTempalte = addFormalParameter("savePromptedEmbedFilterLinkedTempalte", 2,
		16454,
		"Value of the save as flags for a prompted report with embedded filter and linked template.");
	/**
	 * Deprecated prompted variant, marked NOT_USED and not read by any method in this class.
	 */
	@Deprecated
	public FormalParameter savePromptedLinkedFilterEmbedTempalte = addFormalParameter("savePromptedLinkedFilterEmbedTempalte", 2,
		16454,
		"Value of the save as flags for a prompted report with linked filter and embedded template.");
	/**
	 * Deprecated prompted variant, marked NOT_USED and not read by any method in this class.
	 */
	@Deprecated
	public FormalParameter savePromptedLinkedFilterLinkedTempalte = addFormalParameter("savePromptedLinkedFilterLinkedTempalte", 2,
		16454,
		"Value of the save as flags for a prompted report with linked filter and template.");
	/**
	 * Read by renderHiddenSaveFlags when the object type is 1 and the report is prompted.
	 * saveNonPromptedFilter below covers the non-prompted case with its default of 1024.
	 */
	public FormalParameter savePromptedFilter = addFormalParameter("savePromptedFilter", 2,
		9216,
		"Value of the save as flags for saving a the filter of a prompted report.");
	/**
	 * Read by renderHiddenSaveFlags when the object type is 2 and the report is prompted.
	 * saveNonPromptedTemplate covers the non-prompted case.
	 */
	public FormalParameter savePromptedTemplate = addFormalParameter("savePromptedTemplate", 2,
		18432,
		"Value of the save as flags for saving a the template of a prompted report.");
	/**
	 * Used for type 1 when isPrompted() is false, or when it returns false after its call fails.
	 */
	public FormalParameter saveNonPromptedFilter = addFormalParameter("saveNonPromptedFilter", 2,
		1024,
		"Value of the save as flags for saving a the filter of a non prompted report.");
	/**
	 * Used for type 2 when isPrompted() is false.
	 */
	public FormalParameter saveNonPromptedTemplate = addFormalParameter("saveNonPromptedTemplate", 2,
		2048,
		"Value of the save as flags for saving a the template of a non prompted report.");
	/**
	 * Applies only when the request has no keep-prompt value. If true, the keep radio in
	 * renderAdvancedPromptOptions is checked only when the stored argument value is "1". If false,
	 * the keep radio is checked outright and the remove radio is unchecked.
	 */
	public FormalParameter checkKeepPrompt = addFormalParameter(
			"checkKeepPrompt", 4, Boolean.TRUE,
			"In the case of a prompted report, indicates whether the simple option for keeping the reprot prompted is checked by default");
	/**
	 * Read by getAncestorsOptionTags and shouldRenderOpenParent. True lists every ancestor folder;
	 * false drops the ancestors above the first folder that is also a link.
	 */
	public FormalParameter renderLinksAncestors = addFormalParameter(
			"renderLinksAncestors",
			4,
			Boolean.TRUE,
			"Controls whether we render the Folder Links' ancestors in the ancestor list.");

	/*
	 * Formal Parameters names.
	 */
	public static final String FP_SHOW_SAVE_OPTIONS = "showSaveAsOptions";
	/**
	 * Each constant equals the name string passed to addFormalParameter above, including the
	 * Tempalte spelling of the deprecated ones. A lookup by these constants therefore reaches the
	 * same parameters.
	 */
	public static final String FP_NON_PROMPTED_EMBED_FILTER_EMBED_TEMPLATE = "saveNonPromptedEmbedFilterEmbedTemplate";
	public static final String FP_NON_PROMPTED_EMBED_FILTER_LINKED_TEMPLATE = "saveNonPromptedEmbedFilterLinkedTempalte";
	public static final String FP_NON_PROMPTED_LINKED_FILTER_EMBED_TEMPLATE = "saveNonPromptedLinkedFilterEmbedTempalte";
	public static final String FP_NON_PROMPTED_LINKED_FILTER_LINKED_TEMPLATE = "saveNonPromptedLinkedFilterLinkedTempalte";
	public static final String FP_PROMPTED_EMBED_FILTER_EMBED_TEMPLATE = "savePromptedEmbedFilterEmbedTemplate";
	public static final String FP_PROMPTED_EMBED_FILTER_LINKED_TEMPLATE = "savePromptedEmbedFilterLinkedTempalte";
	public static final String FP_PROMPTED_LINKED_FILTER_EMBED_TEMPLATE = "savePromptedLinkedFilterEmbedTempalte";
	public static final String FP_PROMPTED_LINKED_FILTER_LINKED_TEMPLATE = "savePromptedLinkedFilterLinkedTempalte";
	public static final String FP_PROMPTED_FILTER = "savePromptedFilter";
	public static final String FP_PROMPTED_TEMPLATE = "savePromptedTemplate";
	public static final String FP_NON_PROMPTED_FILTER = "saveNonPromptedFilter";
	public static final String FP_NON_PROMPTED_TEMPLATE = "saveNonPromptedTemplate";
	public static final String FP_CHECK_KEEP_PROMPT = "checkKeepPrompt";
	public static final String FP_RENDER_LINKS_ANCESTORS = "renderLinksAncestors";

	/**
	 * Class name constant.
	 */
	private static final String CLASS_NAME =
			"com.ralrerix.web.app.transforms.SaveAsReportTransform";
    
	/**
	 * Constructor.
	 */
	public SaveAsReportTransform() {
        ((FormalParameterImpl)saveNonPromptedEmbedFilterEmbedTemplate).setAnnotation(FormalParameterAnnotation.USABLE);
        ((FormalParameterImpl)saveNonPromptedEmbedFilterLinkedTempalte).setAnnotation(FormalParameterAnnotation.NOT_USED);
        ((FormalParameterImpl)saveNonPromptedLinkedFilterEmbedTempalte).setAnnotation(FormalParameterAnnotation.NOT_USED);
        ((FormalParameterImpl)saveNonPromptedLinkedFilterLinkedTempalte).setAnnotation(FormalParameterAnnotation.NOT_USED);
        ((FormalParameterImpl)savePromptedEmbedFilterEmbedTemplate).setAnnotation(FormalParameterAnnotation.USABLE);
        ((FormalParameterImpl)savePromptedEmbedFilterLinkedTempalte).setAnnotation(FormalParameterAnnotation.NOT_USED);
        ((FormalParameterImpl)savePromptedLinkedFilterEmbedTempalte).setAnnotation(FormalParameterAnnotation.NOT_USED);
        ((FormalParameterImpl)savePromptedLinkedFilterLinkedTempalte).setAnnotation(FormalParameterAnnotation.NOT_USED);
        ((FormalParameterImpl)savePromptedFilter).setAnnotation(FormalParameterAnnotation.USABLE);
        ((FormalParameterImpl)savePromptedTemplate).setAnnotation(FormalParameterAnnotation.USABLE);
        ((FormalParameterImpl)saveNonPromptedFilter).setAnnotation(FormalParameterAnnotation.USABLE);
        ((FormalParameterImpl)saveNonPromptedTemplate).setAnnotation(FormalParameterAnnotation.USABLE);
        ((FormalParameterImpl)checkKeepPrompt).setAnnotation(FormalParameterAnnotation.USABLE);
        ((FormalParameterImpl)showSaveAsOptions).setAnnotation(FormalParameterAnnotation.USABLE);
        ((FormalParameterImpl)checkKeepPrompt).setAnnotation(FormalParameterAnnotation.USABLE);
        ((FormalParameterImpl)renderLinksAncestors).setAnnotation(FormalParameterAnnotation.USABLE);
	}

	/**
	 * @see com.ralrerix.web.beans.InfoBean#getDescription()
	 */
	public String getDescription() {
		// The text is fixed and does not depend on any state; it is logged at FINE before being
		// returned.
		String desc =
				"This transform is used to render "
						+ "the report save dialog to be presented to the user";
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "getDescription", "Property value", desc);
		}
		return desc;
	}

	/**
	 * Initialize this transform.
	 * 
	 * @param trans Reference to the transformable object.
	 */
	public void initializeTransform(Transformable trans) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "initializeTransform", trans);
		}
		// The superclass setup runs before the assignments below, which all read through
		// getSaveAsBean(). _targetBean, _rk and _fb must be set before any render method runs,
		// because those methods use them directly.
		super.initializeTransform(trans);

		_targetBean = (ObjectBean)getSaveAsBean().getTargetBean();
		_rk = getSaveAsBean().getAppContext().getRequestKeys();
		_fb = getSaveAsBean().getFolderBean();

		// Object type
		try {
			// Integer.parseInt throws NumberFormatException for a null or non-numeric string, so a
			// missing type takes the default in the catch. For example, "2" gives 2. Null gives 3
			// when the target offers save-report-privilege or publish, and 1 otherwise.
			saveAsObjType = Integer.parseInt(getSaveAsBean().getSaveAsObjectType());
		}
        catch (NumberFormatException e) {
        	// The object type parameter was not supplied; set default
        	if (_targetBean.isFeatureAvailable("save-report-privilege")
        			|| _targetBean.isFeatureAvailable("publish"))
        	{
        		saveAsObjType = 3; // Report
        	}
        	else
        	{
        		saveAsObjType = 1;
        	}
        }

		// The linked flags and names keep their defaults, false and empty, when the target is not
		// a ReportBean, when it has no report data, or when reading the data throws.
		// isDisplaySaveEmbeddedCheckBox and renderLinkOptions then treat the filter and template
		// as not linked.
		if (_targetBean instanceof ReportBean) {
			try {
				if (((ReportBean)_targetBean).getReportData() != null) {
					isFilterLinked = ((ReportBean)_targetBean).getReportData().
							isReportFilterLinked();
					filterName = ((ReportBean)_targetBean).getReportData().getReportFilterName();
					isTemplateLinked = ((ReportBean)_targetBean).getReportData().
							isReportTemplateLinked();
					templateName = ((ReportBean)_targetBean).getReportData().getReportTemplateName();
				}
			}
            catch (WebBeanException e) {
                // The exception is logged at INFO and initialization continues, so the object type
                // and bean fields stay set. Only the linked state can be incomplete.
                Log.logger.logp(Level.INFO, CLASS_NAME, "initializeTransform",
                		"Error when getting report data from the '"
        						+ _targetBean.getName() + "' report object: " + e.getMessage());
			}
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "initializeTransform");
		}
	}

	/**
	 * Render the error button.
	 * 
	 * @param output Output.
	 */
	public void renderErrorButton(MarkupOutput output) {
		// Nothing is rendered when the root bean has no event 4001. Otherwise the event gets, from
		// the save-as bean's report bean, its object ID as argument 1001, its view mode as 4115
		// and its visualization mode as 4231. The visualization mode is 0 if that lookup fails.
		WebEvent errorEvent =
				getSaveAsBean().getRoot().getWebEvent(4001);
		if (errorEvent != null) {
			try {
				errorEvent.setArgumentValue(1001,
						getSaveAsBean().getReportBean().getObjectID());
	            // Set the view mode of the report to be that of the parent report.
				errorEvent.setArgumentValue(4115,
						String.valueOf(getSaveAsBean().getReportBean().getViewMode()));
				errorEvent.setArgumentValue(4231,
						String.valueOf(getVisualizationMode(getSaveAsBean().getReportBean())));

				// Render error button.
				Tag errorBoxDiv = TagsFactory.getInstance().newDivTag();
				errorBoxDiv.setId("appErrBox");
				errorBoxDiv.setCssClass("mstrAlert");
				Tag errorFormTag = getEventManager().generateForm();
				errorBoxDiv.addChild(errorFormTag);
				
				// The submit button's name is the event ID as a string.
				// generateHiddenInputsForEvent then adds the event's arguments as hidden fields
				// inside the same form, so one click posts the complete event.
				Tag errorButton = HTMLHelper.newInputSubmit(String.valueOf(errorEvent.getID()),
						getDescriptor(3757), newNamespaceEncoder());
				errorButton.setCssClass("mstrButton");
				errorFormTag.addChild(errorButton);
				
				HTMLHelper.generateHiddenInputsForEvent(errorFormTag.getContent(),
						newHiddenInputBuilder(), indent, errorEvent);
				errorBoxDiv.render(output);

			}
            catch (WebBeanException e) {
                Log.logger.logp(Level.SEVERE, CLASS_NAME, "renderErrorButton", "EXCEPTION", e);
			}
		}
	}

	/**
	 * Get the error message.
	 * 
	 * @param status Status code.
	 * @param reason Reason.
	 * @return Error message.
	 */
	public String getErrorMessage(int status, String reason) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getErrorMessage", new Object[] {String.valueOf(status),
					reason});
		}
		String errorMessage = null;
		// An expired job gets descriptor 927 whatever the reason text. Every other status goes to
		// the superclass with both arguments unchanged.
		if (isJobExpired(status)) {
			errorMessage = getDescriptor(927);
		}
		else {
			errorMessage = super.getErrorMessage(status, reason);
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getErrorMessage", errorMessage);
		}
		return errorMessage;
	}

	/**
	 * Render the confirmation message.
	 * 
	 * @param output Output.
	 */
	public void renderConfirmationSuccessfulMessage(MarkupOutput output) {
		// The new report name is wrapped in a highlighted, HTML-encoded span, which then replaces
		// "##" in descriptor 3336. A null name becomes an empty span rather than failing.
		String message = renderHighlightedName(getSaveAsBean().getSaveAsNewReportName());
		message = StringUtils.replaceString(getDescriptor(3336), "##", message);
		output.append(message);
	}

	/**
	 * Render the confirmation button bar.
	 * 
	 * @param output Output.
	 */
	public void renderConfirmationButtonBar(MarkupOutput output) {
		String buttonDescKey = "RunReportFromSave";
		String buttonDesc = "";
		// Up to two forms are written. The first block chooses between a return form and an
		// execute form by whether the object was overwritten; the second block adds a run form for
		// any report (type 3). An overwritten report with the continue button therefore gets two
		// forms for the execute event, labelled with descriptors 3820 and 3821.
		WebEvent returnEvent = getReturnToEvent();
		WebEvent executeEvent;

		SaveAsBean bean = getSaveAsBean();

		if (returnEvent != null && bean.getShowContinueBtn()) {
			// When the object was not overwritten, the button posts the return event. Its submit
			// name is the fixed key RunReportFromSave, and its label is descriptor 5575 if the
			// save came from design mode, otherwise 3820.
			if (!bean.getIsObjectOverWritten()) {
				// Go back to where we came from
				getEventManager().generateOpenFormForEvent(output, 0, returnEvent, "", "post");
				// Here the hidden inputs come before the button; the execute branches write them
				// after it.
				HTMLHelper.generateHiddenInputsForEvent(output, newHiddenInputBuilder(),
						0, returnEvent);

				if (bean.getIsFromDesignMode()) {
					buttonDesc = getDescriptor(5575);
				}
				else {
					buttonDesc = getDescriptor(3820);
				}
				Tag continueButtonTag =
						HTMLHelper.newInputSubmit(buttonDescKey, buttonDesc, newNamespaceEncoder());
				continueButtonTag.setCssClass(_cssPrefix + "mstrButton");
				continueButtonTag.render(output);
				output.append("</form>\n");
			}
			else {
				// When the object was overwritten, the button submits the execute event from
				// getExecuteEvent, which carries the new report ID, instead of the return event.
				// No form is written if the folder bean has no event 4001.
				executeEvent = getExecuteEvent();
				if (executeEvent != null) {

					buttonDesc = getDescriptor(3820);

					getEventManager().generateOpenFormForEvent(output, 0, executeEvent, "", "post");

					Tag continueButtonTag =
							HTMLHelper.newInputSubmit(String.valueOf(executeEvent.getID()),
									buttonDesc, newNamespaceEncoder());
					continueButtonTag.setCssClass(_cssPrefix + "mstrButton");
					continueButtonTag.render(output);
					HTMLHelper.generateHiddenInputsForEvent(output, newHiddenInputBuilder(),
							0, executeEvent, true);
					output.append("</form>\n");
				}
			}
		}
		// This block does not depend on the one above. A report gets its own run button whenever
		// the folder bean supplies event 4001, even with no return event or continue button.
		if (saveAsObjType == 3) {
			executeEvent = getExecuteEvent();
			if (executeEvent != null) {
				getEventManager().generateOpenFormForEvent(output, 0, executeEvent, "", "post");

				buttonDesc = getDescriptor(3821);
				Tag continueButtonTag =
						HTMLHelper.newInputSubmit(String.valueOf(executeEvent.getID()), buttonDesc,
								newNamespaceEncoder());
				continueButtonTag.setCssClass(_cssPrefix + "mstrButton");
				continueButtonTag.render(output);

				HTMLHelper.generateHiddenInputsForEvent(output, newHiddenInputBuilder(),
						0, executeEvent, true);
				output.append("</form>\n");
			}
		}
	}

	/**
	 * Render advanced save as options. Editor proper.
	 * 
	 * @param output Output.
	 */
	public void renderOptions(MarkupOutput output) {
		// The simple options are written first, so their markup, including the Advanced toggle
		// link, comes before the advanced div in the output.
		renderSimpleOptions(output);
		renderAdvancedOptionsDialog(output);
	}

	/**
	 * Render the advanced options dialog.
	 * 
	 * @param output Output.
	 */
	public void renderAdvancedOptionsDialog(MarkupOutput output) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderAdvancedOptionsDialog", output);
		}
		// When showSaveAsOptions is false, no controls are drawn and renderHiddenSaveFlags posts
		// fixed flag values instead.
		if (isTrue(showSaveAsOptions)) {
			// The advanced div is built only when at least one of its three fieldsets will have
			// content. The same three conditions guard each fieldset below and the Advanced link
			// in renderSimpleOptions.
			if ((isPrompted()) ||
					(isDisplaySaveEmbeddedCheckBox()
							&& saveAsObjType == 3)
					|| hasOtherNameTranslations()) {
				Tag advancedSaveAsDiv = getTagsFactory().newDivTag();
				advancedSaveAsDiv.setId("advanced_" + getSaveAsBean().getName());
				advancedSaveAsDiv.setCssClass("mstrAdvancedOptions");
				// In DHTML mode the div starts hidden unless the showAdvancedSaveOptions
				// preference is exactly "1". The showAdvanced bone property passes the initial
				// state to the client either way. Outside DHTML the div is always visible.
				if (isDhtml()) {
					String showAdvancedPreference =
							getPreferenceValue("showAdvancedSaveOptions");
					if (!"1".equals(showAdvancedPreference)) {
						advancedSaveAsDiv.setStyle("display:none");
						getClientSideHelper().getBonePropertiesGenerator().
								setProperty("showAdvanced", false);
					}
					else {
						getClientSideHelper().getBonePropertiesGenerator().
								setProperty("showAdvanced", true);
					}
				}
				if (isPrompted()) {
					Tag fieldsetTag = getTagsFactory().newTag("fieldset");

					Tag legendTag = fieldsetTag.addChild("legend");
					legendTag.addTextChild(getDescriptor(4677));

					renderAdvancedPromptOptions(fieldsetTag.getContent());
					fieldsetTag.render(advancedSaveAsDiv.getContent());
				}
				if (isDisplaySaveEmbeddedCheckBox()
						&& saveAsObjType == 3) {
					Tag fieldsetTag = getTagsFactory().newTag("fieldset");
					Tag legendTag = fieldsetTag.addChild("legend");
					legendTag.addTextChild(getDescriptor(3679));
					renderLinkOptions(fieldsetTag.getContent());
					fieldsetTag.render(advancedSaveAsDiv.getContent());
				}
				if (hasOtherNameTranslations()) {
					Tag fieldsetTag = getTagsFactory().newTag("fieldset");
					Tag legendTag = fieldsetTag.addChild("legend");
					legendTag.addTextChild(getDescriptor(9763));
					renderLanguagesOptions(fieldsetTag.getContent());
					fieldsetTag.render(advancedSaveAsDiv.getContent());
				}
				// The drilled state is written as a global script variable, isDrilledReport,
				// inside the advanced div. If the lookup throws, the variable is written as false.
				boolean isDrilledReport = false;
				try
				{
					isDrilledReport = ((ReportBean)_targetBean).getReportInstance().isDrilled();
				}
				catch (WebBeanException e)
				{
					Log.logger.logp(Level.INFO, CLASS_NAME, "renderAdvancedOptionsDialog", 
							"Error when checking if the report instance is drilled: " + e.getMessage());
				}
				Tag drilledReportsScriptTag = getTagsFactory().newTag("script");
				drilledReportsScriptTag.addTextChild("var isDrilledReport = " + isDrilledReport + ";");
				drilledReportsScriptTag.render(advancedSaveAsDiv.getContent());
				
				advancedSaveAsDiv.render(output);
			}
			// A non-prompted report has no prompt fieldset, and so no checkbox for argument 26021.
			// This hidden input posts that argument as "1" in its place.
			if (!isPrompted()
					&& saveAsObjType == 3) {
				Tag weakTag = HTMLHelper.newInputHidden(getSaveEvent().getArgumentName(
						26021), "1",
						newNamespaceEncoder());
				weakTag.render(output);
			}
		}
		else {
			// With the options hidden, the type and prompted state alone decide the posted flags.
			renderHiddenSaveFlags(output);
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderAdvancedOptionsDialog");
		}
	}

	/**
	 * Render the create new folder button bar for adcanced options. Not equivalent to the ones for
	 * base impl.
	 * 
	 * @param output Output.
	 */
	public void renderAdvancedCreateButtonBar(MarkupOutput output) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderAdvancedCreateButtonBar", output);
		}
		// One InputTag is rendered twice: first as the OK button with id advanceOk, then with a
		// new id and label as the Cancel button. Each render comes before the next set of changes,
		// so each button is written with its own id and label.
		InputTag okTag = getTagsFactory().newInputButtonTag();

		okTag.setCssClass(_cssPrefix + "mstrButton");
		okTag.setValue(getDescriptor(1442));
		okTag.setId("advanceOk");
		okTag.render(output);
		okTag.setId("advanceCancel");

		okTag.setAttribute("type", "button");
		okTag.setCssClass(_cssPrefix + "mstrButton");
		okTag.setAttribute("value", getDescriptor(221));
		okTag.render(output);
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderAdvancedCreateButtonBar");
		}
	}

	/**
	 * Render the languages save options.
	 * 
	 * @param output Output.
	 */
	public void renderLanguagesOptions(MarkupOutput output) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderLanguagesOptions", output);
		}
		// Nothing is drawn without a save event or when hasOtherNameTranslations is false. The
		// checkbox posts argument 26030 as "1" and starts checked only when the
		// copyNameTranslations preference is "1". Unlike the link options, the request value is
		// not consulted.
		WebEvent saveEvent = getSaveEvent();
		if (saveEvent != null && hasOtherNameTranslations()) {

			String langName;

			Tag styledLinkDiv = getTagsFactory().newDivTag();
			styledLinkDiv.setCssClass(_cssPrefix + "chk");

			langName = saveEvent.getArgumentName(26030);
			Tag lookLikeAnchor =
					HTMLHelper.newInputCheck(langName, "1", "1"
							.equals(getPreferenceValue("copyNameTranslations")),
							newNamespaceEncoder());
			styledLinkDiv.addChild(lookLikeAnchor);

			// The label's for attribute matches the checkbox name, and its id adds _label, so
			// clicking the text toggles the box.
			Tag labelTag = TagsFactory.getInstance().newTag("label");
			labelTag.setAttribute("id", langName + "_label");
			labelTag.setAttribute("for", langName);
			labelTag.addTextChild(getDescriptor(9762));
			styledLinkDiv.addChild(labelTag);

			styledLinkDiv.render(output);
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderLanguagesOptions");
		}
	}

	/**
	 * Render the link options. Only render if the report is linked.
	 * 
	 * @param output Output.
	 */
	public void renderLinkOptions(MarkupOutput output) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderLinkOptions", output);
		}
		// The intro text is descriptor 3654 when both filter and template are linked, 3655 when
		// only the filter is linked, and 3656 otherwise. The gate requires at least one linked
		// object, so 3656 in practice means only the template is linked.
		WebEvent saveEvent = getSaveEvent();
		if (saveEvent != null && isDisplaySaveEmbeddedCheckBox()
				&& saveAsObjType == 3) {
			Tag saveLink = getTagsFactory().newDivTag();
			if (isFilterLinked && isTemplateLinked) {
				saveLink.addTextChild(getDescriptor(3654));
			}
			else if (isFilterLinked && !isTemplateLinked) {
				saveLink.addTextChild(getDescriptor(3655));
			}
			else {
				saveLink.addTextChild(getDescriptor(3656));
			}
			saveLink.addTextChild(getDescriptor(3657));
			saveLink.render(output);
			// The template checkbox (argument 26022) is written before the filter checkbox
			// (26023). Each appears only for an object that is linked, and shows that object's
			// name after its label.
			if (isTemplateLinked) {
				renderIndividualLinkOption(output,
						String.valueOf(saveEvent
								.getArgumentName(26022)),
						getDescriptor(3658), templateName);
			}
			if (isFilterLinked) {
				renderIndividualLinkOption(output,
						String.valueOf(saveEvent
								.getArgumentName(26023)),
						getDescriptor(3659), filterName);
			}
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderLinkOptions");
		}
	}

	/**
	 * Render an individual link option.
	 * 
	 * @param output Output.
	 * @param arg Argument name.
	 * @param checkboxLabel Checkbox label.
	 * @param objectName Object name.
	 */
	private void renderIndividualLinkOption(MarkupOutput output, String arg, String checkboxLabel,
			String objectName) {
		Tag linkDiv = getTagsFactory().newDivTag();
		linkDiv.setCssClass(_cssPrefix + "chk");
		// The box starts checked when getArgumentValue returns "1". A value in the request
		// therefore takes precedence, and the preference of the same name is used only when the
		// request has none.
		Tag lookLikeAnchor =
				HTMLHelper.newInputCheck(arg, "1", "1".equals(getArgumentValue((arg))),
						newNamespaceEncoder());
		linkDiv.addChild(lookLikeAnchor);
		Tag strong = linkDiv.addChild("label");
		strong.setAttribute("for", arg);
		strong.setAttribute("id", arg + "_label");
		strong.addTextChild(checkboxLabel);
		strong.addTextChild("&nbsp;");
		// The object name is added with the second argument true, unlike the label text and the
		// &nbsp; before it. renderHighlightedName uses the same form for HTML-encoded names.
		strong.addTextChild(objectName, true);
		linkDiv.render(output);
	}

	/**
	 * Render prompted save options.
	 * 
	 * @param output Output.
	 */
	public void renderAdvancedPromptOptions(MarkupOutput output) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderAdvancedPromptOptions", output);
		}

		// The user is saving a prompted report.
		if (isPrompted()) {
			// The save event is fetched once and reused for argument names. Without it nothing
			// below is drawn, not even the fieldset content.
			WebEvent saveEvent = getSaveEvent();
			String checked = "";

			// Set when the keep prompt option is selected
			int palpable = 0;

			if (saveEvent != null) {
				String argName;
				Tag pathDiv;
				Tag resultValue;

				// Keep report prompted
				pathDiv = getTagsFactory().newDivTag();
				pathDiv.setCssClass(_cssPrefix + "chk");
				// Argument 26018 holds the prompt choice as a radio pair: "1" for keeping the
				// prompts, "2" for removing them.
				argName = String.valueOf(saveEvent
						.getArgumentName(26018));

				// If the request already has a value for the argument, the keep radio is checked
				// only when that value is "1". Otherwise a false checkKeepPrompt checks it
				// outright, and a true one checks it only when the stored preference is "1". For
				// example, no request value, checkKeepPrompt true and preference "2" leave it
				// unchecked.
				boolean checkNowKeepIt = StringUtils.isNotEmpty(_rk.getValue(argName)) ? "1"
						.equals(getArgumentValue(argName)) : (!isTrue(checkKeepPrompt) || "1"
						.equals(getArgumentValue(argName)));

				resultValue =
						HTMLHelper.newInputRadio(
								argName,
								"1",
								checkNowKeepIt,
								newNamespaceEncoder());

				pathDiv.addChild(resultValue);
				resultValue.setAttribute("id", argName + "0");

				// palpable records that the effective value is "1". The remove radio below reads
				// it, so the two radios do not both start checked because of a "1".
				if ("1".equals(getArgumentValue(argName))) {
					palpable = 1;
				}

				Tag label = pathDiv.addChild("label");
				label.setAttribute("for", argName + "0");
				label.setAttribute("id", argName + "0_label");
				// A label is added only for types 3, 1 and 2. Any other type leaves the label
				// empty.
				if (saveAsObjType == 3) {
					label.addTextChild(getDescriptor(3660));
				}
				else if (saveAsObjType == 1) {
					label.addTextChild(getDescriptor(3661));
				}
				else if (saveAsObjType == 2) {
					label.addTextChild(getDescriptor(3662));
				}
				pathDiv.render(output);

				// Remove prompt
				pathDiv = getTagsFactory().newDivTag();
				pathDiv.setCssClass(_cssPrefix + "chk");

				// With a request value, the remove radio is checked when palpable is 0 or the
				// value is "2". Without one, a false checkKeepPrompt leaves it unchecked to match
				// the forced keep radio, and a true one applies the same test. For example,
				// preference "2" gives palpable 0, so remove is checked and keep is not.
				resultValue =
						HTMLHelper.newInputRadio(
								argName,
								"2",
								StringUtils.isNotEmpty(_rk.getValue(argName)) ? (palpable == 0 || "2"
										.equals(getArgumentValue(argName))) : (!isTrue(checkKeepPrompt))
										? false : (palpable == 0 || "2".equals(getArgumentValue(argName))),
								newNamespaceEncoder());
				pathDiv.addChild(resultValue);
				resultValue.setAttribute("id", argName + "1");

				label = pathDiv.addChild("label");
				label.setAttribute("for", argName + "1");
				label.setAttribute("id", argName + "1_label");
				if (saveAsObjType == 3) {
					label.addTextChild(getDescriptor(3663));
				}
				else if (saveAsObjType == 1) {
					label.addTextChild(getDescriptor(3664));
				}
				else if (saveAsObjType == 2) {
					label.addTextChild(getDescriptor(3665));
				}
				pathDiv.render(output);
				Tag ulTag;

				// Argument 26019 carries a source option from 1 to 3. Which values are offered,
				// and whether as radios or fixed hidden inputs, depends on the report kind and the
				// object type.
				argName = String.valueOf(saveEvent.getArgumentName(
								26019));
				ulTag = getTagsFactory().newTag("ul");
				
				// MDX and custom SQL reports always use source option 2.
				if ((!isMDXReport()) && (!isCustomSQLReport())) {
					// A subset report gets no choice: a single hidden input fixes the value at
					// "3".
					if (isSubsetReport()) {
						ulTag.addChild(HTMLHelper.newInputHidden((argName), "3",
								newNamespaceEncoder()));
					}
					else {
						// Option 1 is a labelled radio for a report and a hidden input for a
						// filter. Option 2 below does the same for reports and templates, and
						// option 3 is a radio for reports only. So a filter posts a fixed "1", a
						// template a fixed "2", and a report shows three radios.
						if (saveAsObjType != 2 && !isCustomSQLReport()) {
							pathDiv = getTagsFactory().newDivTag();
							pathDiv.setCssClass(_cssPrefix + "chk");
	
							// The radio starts checked only when getArgumentValue returns exactly
							// "1". If neither the request nor the preference holds 1, 2 or 3, no
							// source radio starts checked.
							if (saveAsObjType == 3) {
								Tag imageTag2 = HTMLHelper.newInputRadio((argName),
										"1", "1".equals(getArgumentValue(argName)),
										newNamespaceEncoder());
								pathDiv.addChild(imageTag2);
								imageTag2.setAttribute("id", argName + "0");
	
								label = pathDiv.addChild("label");
								label.setAttribute("for", argName + "0");
								label.setAttribute("id", argName + "0_label");
	
								label.addTextChild(getDescriptor(3666));
							}
							else {
								Tag imageTag2 = HTMLHelper.newInputHidden((argName),
										"1", newNamespaceEncoder());
								pathDiv.addChild(imageTag2);
								imageTag2.setAttribute("id", argName + "0");
							}
							ulTag.addChild(pathDiv);
						}
						
						if (saveAsObjType != 1) {
							pathDiv = getTagsFactory().newDivTag();
							pathDiv.setCssClass(_cssPrefix + "chk");
	
							if (saveAsObjType == 3) {
								Tag imageTag2 = HTMLHelper.newInputRadio(
										(argName),
										"2",
										"2".equals(getArgumentValue(argName)),
										newNamespaceEncoder());
								pathDiv.addChild(imageTag2);
								imageTag2.setAttribute("id", argName + "1");
							
								label = pathDiv.addChild("label");
								label.setAttribute("for", argName + "1");
								label.setAttribute("id", argName + "1_label");
								label.addTextChild(getDescriptor(3667));
							}
							else {
								Tag imageTag2 = HTMLHelper.newInputHidden((argName),
										"2", newNamespaceEncoder());
								pathDiv.addChild(imageTag2);
								imageTag2.setAttribute("id", argName + "1");
							}
	
							ulTag.addChild(pathDiv);
						}
						if (saveAsObjType == 3) {
							pathDiv = getTagsFactory().newDivTag();
							pathDiv.setCssClass(_cssPrefix + "chk");
	
							Tag imageTag2 = HTMLHelper.newInputRadio(
									(argName),
									"3",
									"3".equals(getArgumentValue(argName)),
									newNamespaceEncoder());
							pathDiv.addChild(imageTag2);
							imageTag2.setAttribute("id", argName + "2");
	
							label = pathDiv.addChild("label");
							label.setAttribute("for", argName + "2");
							label.setAttribute("id", argName + "2_label");
	
							label.addTextChild(getDescriptor(3668));
	
							ulTag.addChild(pathDiv);
						}
					}
				}
				else {
					ulTag.addChild(HTMLHelper.newInputHidden((argName), "2",
								newNamespaceEncoder()));
				}

				// Only reports get this checkbox for argument 26021. For a non-prompted report,
				// renderAdvancedOptionsDialog posts the same argument as a hidden "1" instead.
				if (saveAsObjType == 3) {
					argName = String.valueOf(saveEvent.getArgumentName(
									26021));
					pathDiv = getTagsFactory().newDivTag();
					pathDiv.setCssClass(_cssPrefix + "chk");

					Tag imageTag2 = HTMLHelper.newInputCheck(argName, "1", "1"
							.equals(getArgumentValue(argName)), newNamespaceEncoder());
					pathDiv.addChild(imageTag2);

					label = pathDiv.addChild("label");
					label.setAttribute("for", argName);
					label.setAttribute("id", argName + "_label");
					label.addTextChild(getDescriptor(3670));

					ulTag.addChild(pathDiv);
				}
				// The source option controls and the 26021 checkbox are collected in one list tag
				// and written here, after both radios of the 26018 pair.
				ulTag.render(output);
			}
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderAdvancedPromptOptions");
		}
	}

	/**
	 * Render the editor contents.
	 * 
	 * @param output Output.
	 */
	public void renderEditorContents(MarkupOutput output) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderEditorContents", output);
		}
		// Everything, tabs included, is built inside one body div that is written to output only
		// at the end.
		Tag mainDiv = getTagsFactory().newDivTag();
		mainDiv.setCssClass("body");
		// Tabs appear only when the target offers the savetemplatefilter feature and the save-as
		// origin equals "0". Any other origin, including null, hides them.
		boolean renderTabbedPage =
				_targetBean.isFeatureAvailable("savetemplatefilter");
		if (renderTabbedPage) {
			getSaveAsBean();
			renderTabbedPage =
					"0".equals(getSaveAsBean().getSaveAsOrigin());
		}

		if (renderTabbedPage) {
			Tag tabsetTag = getTagsFactory().newDivTag();
			tabsetTag.setCssClass(_cssPrefix + "mstrTabSet");
			renderSaveAsTabs(tabsetTag.getContent());
			tabsetTag.render(mainDiv.getContent());
		}

		// The superclass writes the regular editor contents into the same div after the tab set,
		// so the tabs come first.
		super.renderEditorContents(mainDiv.getContent());

		mainDiv.render(output);
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderEditorContents");
		}
	}

	/**
	 * Overrides folder dialog ancestors options so that we can add the profile reports shortcuts as
	 * ancestors.
	 * 
	 * @return ArrayList.
	 */
	protected ArrayList generateAncestorsOptionTags() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "generateAncestorsOptionTags");
		}

		// Starts from the superclass list and may add up to two shortcut folders through
		// updateAncestorFolderArray. Each is added only when hasReadBrowseAccess passes for a
		// folder bean bound to the active session.
		ArrayList optionsToReturn = super.generateAncestorsOptionTags();

		// A new FolderBean is made for the access checks instead of using _fb. It is given the
		// active session before any check uses it.
		FolderBean folder = (FolderBean)BeanFactory.getInstance().newBean("FolderBean");
        AppContext appCtx = getAppContext();
        folder.setSessionInfo(appCtx.getAppSessionManager().getActiveSession());
        
		// With the publish feature, a template (type 2) adds descriptor 1379 with folder 9, and a
		// filter (type 1) adds descriptor 1378 with folder 4. A report adds nothing here.
		if (_targetBean.isFeatureAvailable("publish")) {
			if (saveAsObjType == 2) {
				if (hasReadBrowseAccess(folder, 9)) {
					updateAncestorFolderArray(optionsToReturn, getDescriptor(1379),
							9);
				}
			}
			else if (saveAsObjType == 1) {
				if (hasReadBrowseAccess(folder,
						9)) {
					updateAncestorFolderArray(optionsToReturn, getDescriptor(1378),
							4);
				}
			}

		}
		// The shortcut with descriptor 1380 and folder 23 is added for filters and templates only.
		// It needs both the profile-reports and save-report-privilege features.
		if (_targetBean.isFeatureAvailable("profile-reports") && 
				_targetBean.isFeatureAvailable("save-report-privilege")) {
			if (saveAsObjType == 1
					|| saveAsObjType == 2) {
				if (hasReadBrowseAccess(folder,
						9)) {
					updateAncestorFolderArray(optionsToReturn, getDescriptor(1380),
							23);
				}
			}
		}
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "generateAncestorsOptionTags", optionsToReturn);
		}
		return optionsToReturn;
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.app.transforms.SaveAsTransform#generateAnchor(com.ralrerix.web.beans.WebEvent)
	 */
	protected AnchorTag generateAnchor(WebEvent eventToSend) {
		// Copies each key/value pair from _anchorAttributeInformation onto the anchor by index.
		// Callers fill the field just before this call and set it back to null right after, so the
		// attributes reach only that one anchor.
		AnchorTag a = super.generateAnchor(eventToSend);
		if (_anchorAttributeInformation != null) {
			int size = _anchorAttributeInformation.size();
			for (int i = 0; i < size; i++) {
				a.setAttribute((String)_anchorAttributeInformation.getKey(i),
						(String)_anchorAttributeInformation.get(i));
			}
		}
		return a;
	}

	/**
	 * Render the save as tabs.
	 * 
	 * @param output Output.
	 */
	public void renderSaveAsTabs(MarkupOutput output) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderSaveAsTabs", output);
		}
		if (_targetBean.isFeatureAvailable("save-report-privilege")
				|| _targetBean.isFeatureAvailable("publish")) {

			Tag a = null;
			// The report tab is offered only with save-report-privilege or publish. The tab
			// matching saveAsObjType is the selected one: it gets the selected CSS class and no
			// anchor. Every other tab's span is written inside an anchor for its tab event.
			Tag span = getTagsFactory().newSpanTag();
			span.setCssClass(_cssPrefix + "mstrTabSetTab");
			MarkupOutput spanContent = output;

			if (saveAsObjType != 3) {
				// In DHTML mode the anchor also gets an onclick that calls generateSaveURL on this
				// transform's client bone, passing the anchor, and returns false.
				_anchorAttributeInformation = new HashList();
				if (isDHTML) {
					_anchorAttributeInformation.add("onclick", "ralrerix.bone('"
							+ getBoneId()
							+ "').generateSaveURL(this);return false;");
				}
				// generateAnchor reads the attributes set just above. The field is cleared right
				// after, so later anchors do not get this onclick.
				a = generateAnchor(getTargetTabEvent());
				_anchorAttributeInformation = null;
				spanContent = a.getContent();
			}
			else {
				span.setCssClass(_cssPrefix + "mstrTabSetTabSelected");
			}
			span.addTextChild(getDescriptor(1279));
			// spanContent is either the anchor's content or output itself. The same render call
			// therefore nests the span in the link, or writes it directly for the selected tab.
			span.render(spanContent);
			if (a != null) {
				a.render(output);
			}
		}
		// The filter and template tabs are not shown for custom SQL, MDX or view reports.
		boolean isCubeFound = isCustomSQLReport() || isMDXReport() || isViewReport();
		if (!isCubeFound) {
			Tag span = null;
			Tag a2 = null;

			span = getTagsFactory().newSpanTag();
			span.setCssClass(_cssPrefix + "mstrTabSetTab");

			MarkupOutput spanContent = output;
			// Type 1 makes the filter tab the selected one. The template block below does the same
			// for type 2, and the report block above for type 3. Any other type leaves all three
			// as links.
			if (saveAsObjType != 1) {
				_anchorAttributeInformation = new HashList();
				if (isDHTML) {
					_anchorAttributeInformation.add("onclick", "ralrerix.bone('"
							+ getBoneId()
							+ "').generateSaveURL(this);return false;");
				}
				a2 = generateAnchor(getFilterTabEvent());
				_anchorAttributeInformation = null;
				spanContent = a2.getContent();
			}
			else {
				span.setCssClass(_cssPrefix + "mstrTabSetTabSelected");
			}

			span.addTextChild(getDescriptor(1281));
			span.render(spanContent);

			if (a2 != null) {
				a2.render(output);
			}
		}

		if (!isCubeFound) {
			Tag a = null;
			Tag span = getTagsFactory().newSpanTag();
			span.setCssClass(_cssPrefix + "mstrTabSetTab");

			MarkupOutput spanContent = output;
			if (saveAsObjType != 2) {
				_anchorAttributeInformation = new HashList();
				if (isDHTML) {
					_anchorAttributeInformation.add("onclick", "ralrerix.bone('"
							+ getBoneId()
							+ "').generateSaveURL(this);return false;");
				}
				a = generateAnchor(getTemplateTabEvent());
				_anchorAttributeInformation = null;
				spanContent = a.getContent();
			}
			else {
				span.setCssClass(_cssPrefix + "mstrTabSetTabSelected");
			}
			span.addTextChild(getDescriptor(1280));
			span.render(spanContent);
			if (a != null) {
				a.render(output);
			}
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderSaveAsTabs");
		}
	}

	/**
	 * Render the simple save as options.
	 * 
	 * @param output Output.
	 */
	public void renderSimpleOptions(MarkupOutput output) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderSimpleOptions", output);
		}
		// Markup is written only for DHTML requests that have a save event and showSaveAsOptions
		// true. The div is rendered inside that branch, so in every other case nothing is written.
		Tag savesimpleDiv = getTagsFactory().newDivTag();
		savesimpleDiv.setId("simple_" + getSaveAsBean().getName());
		Tag imageTag = null;
		WebEvent saveEvent = getSaveEvent();
		if (isDHTML && (saveEvent != null) && (isTrue(showSaveAsOptions))) {

			if (isPrompted()) {

				Tag keepPromptLink = getTagsFactory().newDivTag();
				keepPromptLink.setCssClass(_cssPrefix + "chk");

				Tag lookLikeAnchor2;
				boolean checkNowKeepIt = true;
				// The keep-prompt checkbox for argument 26016 defaults to checked and is unchecked
				// only when the request carries exactly "0". For example, "1" or an empty value
				// keeps it checked.
				String keepPromptNow =
						_rk.getValue(saveEvent.getArgumentName((26016)));
				if (StringUtils.isNotEmpty(keepPromptNow)) {
					checkNowKeepIt = !(keepPromptNow.equals("0"));
				}

				lookLikeAnchor2 =
						HTMLHelper.newInputCheck(String.valueOf(saveEvent
								.getArgumentName((26016))), "1",
								checkNowKeepIt, newNamespaceEncoder());

				keepPromptLink.addChild(lookLikeAnchor2);
				Tag strong2 = keepPromptLink.addChild("label");

				strong2.setAttribute("for", String.valueOf(saveEvent
						.getArgumentName((26016))));
				strong2.setAttribute("id", String.valueOf(saveEvent
						.getArgumentName((26016)))
						+ "_label");
				// Types other than 3 and 1 fall to descriptor 3673, so this label is never empty,
				// unlike the advanced prompt labels.
				if (saveAsObjType == 3) {
					strong2.addTextChild(getDescriptor(3671));
				}
				else if (saveAsObjType == 1) {
					strong2.addTextChild(getDescriptor(3672));
				}
				else {
					strong2.addTextChild(getDescriptor(3673));
				}
				keepPromptLink.render(savesimpleDiv.getContent());
			}
			if (isDisplaySaveEmbeddedCheckBox()
					&& saveAsObjType == 3) {

				Tag styledLinkDiv = getTagsFactory().newDivTag();
				styledLinkDiv.setCssClass(_cssPrefix + "chk");

				// The save-embedded control is an image, not an input: a 13 by 13 check_on.gif
				// with cmdval "1", named and identified by argument 26017. An img element is not a
				// form control, so it posts nothing by itself.
				imageTag = getTagsFactory().newImageTag();
				styledLinkDiv.addChild(imageTag);
				imageTag.setAttribute("src", "../images/check_on.gif");
				imageTag.setAttribute("width", "13");
				imageTag.setAttribute("height", "13");
				imageTag.setAttribute("cmdval", "1");
				imageTag.setAttribute("name", String.valueOf(saveEvent
						.getArgumentName((26017))));
				imageTag.setAttribute("id", String.valueOf(saveEvent
						.getArgumentName((26017))));

				Tag strong2 = styledLinkDiv.addChild("label");
				strong2.setAttribute("for", String.valueOf(saveEvent
						.getArgumentName((26017))));
				strong2.setAttribute("id", String.valueOf(saveEvent
						.getArgumentName((26017)))
						+ "_label");

				// The same three-way choice as in renderLinkOptions, using descriptors 3674 to
				// 3676.
				if (isFilterLinked && isTemplateLinked) {
					strong2.addTextChild(getDescriptor(3674));
				}
				else if (isFilterLinked && !isTemplateLinked) {
					strong2.addTextChild(getDescriptor(3675));
				}
				else {
					strong2.addTextChild(getDescriptor(3676));
				}
				styledLinkDiv.render(savesimpleDiv.getContent());
			}
			savesimpleDiv.render(output);

			// The Advanced link is shown under the same three conditions that make
			// renderAdvancedOptionsDialog build its div. Its href calls toggleAdvanced(true) on
			// the client bone. The anchor is built with no event, and its onclick entry is given a
			// null value.
			if (isPrompted()
					|| (isDisplaySaveEmbeddedCheckBox() && (saveAsObjType == 3))
					|| hasOtherNameTranslations()) {

				Tag advancedAnchor = getTagsFactory().newDivTag();
				advancedAnchor.setId("divAdvancedLink");
				_anchorAttributeInformation = new HashList();
				_anchorAttributeInformation.add("href",
						"javascript:ralrerix.bone('" + getBoneId()
								+ "').toggleAdvanced(true);");
				_anchorAttributeInformation.add("onclick",
							null
				);
				Tag a = generateAnchor(null);
				_anchorAttributeInformation = null;
				advancedAnchor.addTextChild(getDescriptor(3677));
				a.addChild(advancedAnchor);
				a.render(output);
			}
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderSimpleOptions");
		}
	}

	/**
	 * Render overwrite message.
	 * 
	 * @param output Output.
	 */
	public void renderOverwriteMessage(MarkupOutput output) {
		// A duplicate takes precedence over a modification. When neither flag is set, nothing is
		// written.
		if (getSaveAsBean().getSaveAsObjectDuplicate()) {
			renderOverwriteConfirmationDialog(output);
		}
		else if (getSaveAsBean().getSaveAsObjectModified()) {
			renderModifyConfirmationDialog(output);
		}
	}

	/**
	 * Render overwrite confirmation.
	 * 
	 * @param output Output.
	 * @throws UnmodifiableException Type cannot be modified.
	 */
	public void renderOverwriteConfirmationDialog(MarkupOutput output)
			throws UnmodifiableException {
		WebEvent saveEvent = getSaveEvent();

		// The name shown is the request value of the save event's argument 26003, wrapped in a
		// highlighted, HTML-encoded span.
		String message = renderHighlightedName(_rk.getValue(getArgumentName(saveEvent,
				26003)));

		Tag mainDiv = getTagsFactory().newDivTag();
		mainDiv.setCssClass("message");
		// Type 1 uses descriptor 3823, type 2 uses 3822, and type 3 or any other value uses 3825.
		// Each replaces "##" with the highlighted name.
		switch (saveAsObjType) {
			case 1: {
				mainDiv.addTextChild(StringUtils.replaceString(getDescriptor(3823), "##",
						message));
				break;
			}
			case 2: {
				mainDiv.addTextChild(StringUtils.replaceString(getDescriptor(3822), "##",
						message));
				break;
			}
			case 3:
			default: {
				mainDiv.addTextChild(StringUtils.replaceString(getDescriptor(3825), "##",
						message));
				break;
			}
		}
		mainDiv.render(output);
	}

	/**
	 * Render modify confirmation message.
	 * 
	 * @param output Output.
	 * @throws UnmodifiableException Type cannot be modified.
	 */
	public void renderModifyConfirmationDialog(MarkupOutput output)
			throws UnmodifiableException {
		Tag mainDiv = getTagsFactory().newDivTag();
		// Each type writes two separate divs. The second is created new after the first is
		// rendered, so the two texts come out as separate blocks.
		switch (saveAsObjType) {
			case 1: {
				mainDiv.addTextChild(getDescriptor(4987));
				mainDiv.render(output);
				mainDiv = getTagsFactory().newDivTag();
				mainDiv.addTextChild(getDescriptor(4988));
				mainDiv.render(output);
				break;
			}
			case 2: {
				mainDiv.addTextChild(getDescriptor(4985));
				mainDiv.render(output);
				mainDiv = getTagsFactory().newDivTag();
				mainDiv.addTextChild(getDescriptor(4986));
				mainDiv.render(output);
				break;
			}
			case 3:
			default: {
				mainDiv.addTextChild(getDescriptor(4989));
				mainDiv.render(output);
				mainDiv = getTagsFactory().newDivTag();
				mainDiv.addTextChild(getDescriptor(4990));
				mainDiv.render(output);
				break;
			}
		}
	}

	/**
	 * Render the overwrite button bar.
	 * 
	 * @param output Output.
	 */
	public void renderOverwriteButtonBar(MarkupOutput output) {
		Tag cancelButton = null;

		// Render the Overwrite (if duplicate) or Modify button (if modified)
		WebEvent saveEvent = getSaveEvent();
		// Two separate forms follow: one that posts the save event again with the overwrite or
		// modify choice, and a cancel form. Either is left out when its event is null.
		if (saveEvent != null) {
			getEventManager().generateOpenFormForEvent(output, 0, saveEvent, "OverwriteReport",
					"post");
			Tag overWriteButton = null;

			// Add hidden parameters not specific to replace vs. modify.
			cancelButton = HTMLHelper.newInputHidden(
					getArgumentName(saveEvent, 26003),
					_rk.getValue(getArgumentName(saveEvent,
							26003)),
					newNamespaceEncoder());
			cancelButton.render(output);

			cancelButton = HTMLHelper.newInputHidden(getArgumentName(saveEvent,
					26004),
					_rk.getValue(getArgumentName(saveEvent,
							26004)),
					newNamespaceEncoder());
			cancelButton.render(output);

			renderOverwriteSaveFlags(output, saveEvent);

			// Get all the hidden inputs for our event.
			HTMLHelper.generateHiddenInputsForEvent(output, newHiddenInputBuilder(), 0, saveEvent);

			// A duplicate gets one Overwrite submit. A modified object gets two submits named
			// after arguments 26026 and 26025, so the button that is clicked decides which of
			// those names is posted.
			if (getSaveAsBean().getSaveAsObjectDuplicate()) {
				renderOverwriteButtons(output);
			}
			else {
				renderModifyButtons(output, saveEvent);
			}

			// 26009 marks the duplicate case. For a modified object, 26010 is posted, plus 26026
			// when the bean says to change linked objects, or else 26025 when it says to embed
			// them. Change wins if both are set.
			if (getSaveAsBean().getSaveAsObjectDuplicate()) {
				cancelButton = HTMLHelper.newInputHidden(
						getArgumentName(saveEvent, 26009),
						"1",
						newNamespaceEncoder());
				cancelButton.render(output);
			}
			if (getSaveAsBean().getSaveAsObjectModified()) {
				cancelButton = HTMLHelper.newInputHidden(
						getArgumentName(saveEvent, 26010),
						"1",
						newNamespaceEncoder());
				cancelButton.render(output);
				if (getSaveAsBean().getSaveAsChangeLinkedObjects()) {
					cancelButton =
							HTMLHelper.newInputHidden(
									getArgumentName(saveEvent,
											26026),
									"1",
									newNamespaceEncoder());
					cancelButton.render(output);
				}
				else if (getSaveAsBean().getSaveAsEmbedModifiedObjects()) {
					cancelButton = HTMLHelper.newInputHidden(getArgumentName(saveEvent,
							26025),
								"1",
								newNamespaceEncoder());
					cancelButton.render(output);
				}
			}

			// resolveOnly is passed on under a fixed name, not an event argument name, in both
			// forms whenever the bean requests it.
			if (getSaveAsBean().getResolveOnly()) {
				cancelButton = HTMLHelper.newInputHidden("resolveOnly",
						"true",
						newNamespaceEncoder());
				cancelButton.render(output);
			}

			output.append("</form>\n");
		}
		// The cancel button is labelled with descriptor 218 for a duplicate and 2545 otherwise.
		// This form also copies 26003 and 26004, using the save event's argument names rather than
		// the cancel event's.
		WebEvent cancelEvent = getCancelOverwriteEvent();
		if (cancelEvent != null) {
			cancelButton = null;
			getEventManager().generateOpenFormForEvent(output, 0, cancelEvent, "CancelOverwriteReport", 
					"post");
			cancelButton =
					HTMLHelper.newInputSubmit("CancelOverwrite", "", newNamespaceEncoder());
			cancelButton.setCssClass(_cssPrefix + "mstrButton");

			if (getSaveAsBean().getSaveAsObjectDuplicate()) {
				cancelButton.setAttribute("value", getDescriptor(218));
			}
			else {
				cancelButton.setAttribute("value", getDescriptor(2545));
			}
			cancelButton.render(output);

			// Get all the hidden input for the cancel event
			HTMLHelper.generateHiddenInputsForEvent(output, newHiddenInputBuilder(), 0, cancelEvent);
			cancelButton =
					HTMLHelper.newInputHidden(
							getArgumentName(saveEvent, 26003),
							_rk.getValue(getArgumentName(saveEvent,
									26003)),
							newNamespaceEncoder());
			cancelButton.render(output);

			cancelButton =
					HTMLHelper.newInputHidden(
							getArgumentName(saveEvent, 26004),
							_rk.getValue(getArgumentName(saveEvent,
									26004)),
							newNamespaceEncoder());
			cancelButton.render(output);

			if (getSaveAsBean().getResolveOnly()) {
				cancelButton = HTMLHelper.newInputHidden("resolveOnly",
						"true",
						newNamespaceEncoder());
				cancelButton.render(output);
			}

			output.append("</form>\n");
		}
	}

	/**
	 * Render modify buttons.
	 * 
	 * @param output Output.
	 * @param event WebEvent
	 * @throws UnmodifiableException Type cannot be modified.
	 */
	private void renderModifyButtons(MarkupOutput output, WebEvent event)
			throws UnmodifiableException
	{
		// Each submit is named after an argument of the event, and only the clicked submit's name
		// goes into the post. The change button uses descriptor 219 and the embed button uses
		// 2180.
		Tag changeButton = HTMLHelper.newInputSubmit(getArgumentName(event,
					26026),
				getDescriptor(219),
				newNamespaceEncoder());
		changeButton.setCssClass(_cssPrefix + "mstrButton");
		changeButton.render(output);
		Tag embeddedButton = HTMLHelper.newInputSubmit(getArgumentName(event,
					26025),
				getDescriptor(2180),
				newNamespaceEncoder());
		embeddedButton.setCssClass(_cssPrefix + "mstrButton");
		embeddedButton.render(output);
	}

	/**
	 * Render overwrite buttons.
	 * 
	 * @param output Output.
	 * @throws UnmodifiableException Type cannot be modified.
	 */
	private void renderOverwriteButtons(MarkupOutput output) throws UnmodifiableException
	{
		// The fixed name Overwrite is posted when clicked. The label is descriptor 219, the same
		// one the change button uses in renderModifyButtons.
		Tag overWriteButton =
				HTMLHelper.newInputSubmit("Overwrite", getDescriptor(219), newNamespaceEncoder());
		overWriteButton.setCssClass(_cssPrefix + "mstrButton");
		overWriteButton.render(output);
	}

	/**
	 * Render overwrite save flags.
	 * 
	 * @param output Output.
	 * @param saveEvent Save event.
	 */
	protected void renderOverwriteSaveFlags(MarkupOutput output, WebEvent saveEvent) {
		Tag flagsOverwriteTag = null;
		// With the options shown, 26018 and 26019 are always copied, even when the request has no
		// value for them. 26020, 26021, 26023, 26022 and 26030 are copied only when present. With
		// the options hidden, the fixed flags from renderHiddenSaveFlags are posted instead.
		if (isTrue(showSaveAsOptions)) {
			flagsOverwriteTag =
					HTMLHelper.newInputHidden(
							getArgumentName(saveEvent, 26018),
							_rk.getValue(getArgumentName(saveEvent,
									26018)),
							newNamespaceEncoder());
			flagsOverwriteTag.render(output);

			flagsOverwriteTag =
					HTMLHelper.newInputHidden(getArgumentName(saveEvent,
							26019),
							_rk.getValue(getArgumentName(saveEvent,
									26019)),
							newNamespaceEncoder());
			flagsOverwriteTag.render(output);

			if (_rk.getValue(getArgumentName(saveEvent,
					26020)) != null) {
				flagsOverwriteTag = HTMLHelper.newInputHidden(getArgumentName(saveEvent,
						26020),
								_rk.getValue(getArgumentName(saveEvent,
										26020)),
						newNamespaceEncoder());
				flagsOverwriteTag.render(output);
			}
			if (_rk.getValue(getArgumentName(saveEvent,
					26021)) != null) {
				flagsOverwriteTag = HTMLHelper.newInputHidden(getArgumentName(saveEvent,
						26021),
								_rk.getValue(getArgumentName(saveEvent,
										26021)),
						newNamespaceEncoder());
				flagsOverwriteTag.render(output);
			}

			if (_rk.getValue(getArgumentName(saveEvent,
					26023)) != null) {
				flagsOverwriteTag = HTMLHelper.newInputHidden(getArgumentName(saveEvent,
						26023),
								_rk.getValue(getArgumentName(saveEvent,
										26023)),
						newNamespaceEncoder());
				flagsOverwriteTag.render(output);
			}
			if (_rk.getValue(getArgumentName(saveEvent,
					26022)) != null) {
				flagsOverwriteTag = HTMLHelper.newInputHidden(getArgumentName(saveEvent,
						26022),
								_rk.getValue(getArgumentName(saveEvent,
										26022)),
						newNamespaceEncoder());
				flagsOverwriteTag.render(output);
			}
            if (_rk.getValue(getArgumentName(saveEvent, 26030)) != null) {
                flagsOverwriteTag = HTMLHelper.newInputHidden(
                    getArgumentName(saveEvent, 26030),
                    _rk.getValue(getArgumentName(saveEvent,
                        26030)),
                    newNamespaceEncoder());
                flagsOverwriteTag.render(output);
            }
		}
		else {
			renderHiddenSaveFlags(output);
		}
	}

	/**
	 * Returns whether this object has any other name translations. Extend and re-implement
	 * hasOtherNameTranslations in derived classes if you don't want the other languages option to
	 * be displayed.
	 * 
	 * @return <code>true</code> if the object has any other name translations; otherwise
	 *         <code>false</code>.
	 */
	protected boolean hasOtherNameTranslations() {
		boolean hasOtherNameTranslations = false;
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "hasOtherNameTranslations");
		}
		try {
			// False for an object under the template folder, when the object info is null, or when
			// the translation count is zero. A WebBeanException is logged and also gives false.
			// The count is read again on each of the several calls made during rendering.
			hasOtherNameTranslations = !isFromReportTemplateFolder()
					&& (_targetBean.getObjectInfo() != null)
					&& (_targetBean.getObjectInfo().getOtherNameTransCount() > 0);
		}
        catch (WebBeanException e) {
            Log.logger.logp(Level.INFO, CLASS_NAME, "hasOtherNameTranslations",
            		"Error when calling the 'hasOtherNameTranslations()' method on the '"
    						+ _targetBean.getName() + "' report object: " + e.getMessage());
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "hasOtherNameTranslations",
					String.valueOf(hasOtherNameTranslations));
		}
		return hasOtherNameTranslations;
	}

	/**
	 * Indicates whether the report has been designed to be prompted.
	 * 
	 * @return <code>true</code> if the report has been designed to be prompted; otherwise <code>
	 * false</code>.
	 */
	protected boolean isPrompted() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "isPrompted");
		}
		boolean isPromptedResult = false;
		try {
			// Passes true to ReportBean.isPrompted. A WebBeanException is logged at INFO and
			// treated as not prompted. That hides every prompt control and makes
			// renderHiddenSaveFlags pick the non-prompted flags.
			isPromptedResult = ((ReportBean)_targetBean).isPrompted(true);
		}
        catch (WebBeanException e) {
            Log.logger.logp(Level.INFO, CLASS_NAME, "isPrompted",
            		"Error when calling the 'isPrompted()' method on the '"
    						+ _targetBean.getName() + "' report object: " + e.getMessage());
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "isPrompted", String.valueOf(isPromptedResult));
		}
		return isPromptedResult;
	}

	/**
	 * Indicates whether the embedded check box has to be displayed.
	 * 
	 * @return <code>true</code> if the embedded check box has to be displayed.
	 */
	protected boolean isDisplaySaveEmbeddedCheckBox() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "isDisplaySaveEmbeddedCheckBox");
		}
		boolean result = false;
		// Requires a linked filter or template on a report that is neither MDX nor custom SQL, and
		// then either the modify-report-list feature or a prompted report. For example, a linked
		// filter on a non-prompted report without that feature gives false.
		if ((isFilterLinked || isTemplateLinked) && (!isMDXReport()) && (!isCustomSQLReport())) {
			result = (_targetBean.isFeatureAvailable("modify-report-list") || (isPrompted()));
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "isDisplaySaveEmbeddedCheckBox", String.valueOf(result));
		}
		return result;
	}

	/**
	 * Returns or creates the event for saving the report.
	 * 
	 * @return The event for saving the report. <code>null</code> if the contextual save event
	 *         cannot be obtained from the initially request.
	 */
	protected WebEvent getSaveEvent() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getSaveEvent");
		}
		// Built once and kept in _saveEvent. For a target that is not a ReportBean it stays null,
		// and the render methods that check for null skip their save controls.
		if ((_saveEvent == null) && (_targetBean instanceof ReportBean)) {

			ReportBean targetReportBean = (ReportBean)_targetBean;

			_saveEvent = getSaveAsBean().getWebEvent(
					26003);
            try {
                // The folder bean's ID is set as argument 26007. If reading it fails, the event is
                // still kept, without that argument.
                _saveEvent.setArgumentValue(
                		26007, _fb.getObjectID());
            }
            catch (WebBeanException e) {
                Log.logger.logp(Level.INFO, CLASS_NAME, "getSaveEvent",
                		"Error when calling the 'getObjectID()' method on the '"
        						+ _fb.getName() + "' folder object: " + e.getMessage());
			}
			// View modes 1 and 2 are passed unchanged as argument 26006; any other view mode is
			// sent as 7.
			if (targetReportBean.getViewMode() == 1) {
				_saveEvent.setArgumentValue(26006,
						String.valueOf(1));
			}
			else if (targetReportBean.getViewMode() == 2) {
				_saveEvent.setArgumentValue(26006,
						String.valueOf(2));
			}
			else {
				_saveEvent.setArgumentValue(26006,
					String.valueOf(7));
			}
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getSaveEvent", _saveEvent);
		}
		return _saveEvent;
	}

	/**
	 * Returns or creates the event for switching to report save view.
	 * 
	 * @return The event for switching to report save view.
	 */
	protected WebEvent getTargetTabEvent() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getTargetTabEvent");
		}
		// Kept after the first call. When the object is already a report (type 3), the event is
		// fetched but gets no arguments, because the selected tab is not rendered as a link.
		if (_reportTabEvent == null) {
			_reportTabEvent =
					getSaveAsBean().getWebEvent(26001);
			if ((_reportTabEvent != null)
					&& (saveAsObjType != 3)) {
				_reportTabEvent.setArgumentValue(26001,
						String.valueOf(3));

				try {
					// A report under the template folder, as isFromReportTemplateFolder decides,
					// gets the save-as folder as argument 26002. Any other report gets its parent
					// ID as argument 26015 instead.
					if (isFromReportTemplateFolder()) {
						_reportTabEvent.setArgumentValue(26002,
								getSaveAsBean().getSaveAsFolder());
					}
					else {
						_reportTabEvent.setArgumentValue(26015,
								_targetBean.getParentID());
					}
				}
                catch (WebBeanException e) {
                    Log.logger.logp(Level.SEVERE, CLASS_NAME, "getTargetTabEvent", "EXCEPTION", e);
				}
			}
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getTargetTabEvent", _reportTabEvent);
		}
		return _reportTabEvent;
	}

	/**
	 * Returns or creates the event for switching to report filter view.
	 * 
	 * @return The event for switching to report filter view.
	 */
	protected WebEvent getFilterTabEvent() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getFilterTabEvent");
		}
		if (_filterTabEvent == null) {
			_filterTabEvent =
					getSaveAsBean().getWebEvent(26001);
			if ((_filterTabEvent != null)
					&& (saveAsObjType != 1)) {
				// Argument 26001 becomes "1" for the filter view. 26002 is "20" when the
				// profile-reports feature is available, otherwise "7".
				_filterTabEvent.setArgumentValue(26001,
						String.valueOf(1));
				if (_targetBean.isFeatureAvailable("profile-reports")) {
					_filterTabEvent.setArgumentValue(26002,
							String.valueOf(20));
				}
				else {
					_filterTabEvent.setArgumentValue(26002,
							String.valueOf(7));
				}
			}
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getFilterTabEvent", _filterTabEvent);
		}
		return _filterTabEvent;
	}

	/**
	 * Returns or creates the event for switching to report template view.
	 * 
	 * @return The event for switching to report template view.
	 */
	protected WebEvent getTemplateTabEvent() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getTemplateTabEvent");
		}
		if (_templateTabEvent == null) {
			_templateTabEvent = getSaveAsBean().
					getWebEvent(26001);
			if (_templateTabEvent != null
					&& saveAsObjType != 2) {
				// Argument 26001 becomes "2" for the template view, with the same profile-reports
				// choice for 26002 as the filter tab.
				_templateTabEvent.setArgumentValue(26001,
						String.valueOf(2));
				if (_targetBean.isFeatureAvailable("profile-reports")) {
					_templateTabEvent.setArgumentValue(26002,
							String.valueOf(20));
				}
				else {
					_templateTabEvent.setArgumentValue(26002,
							String.valueOf(7));
				}
			}
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getTemplateTabEvent", _templateTabEvent);
		}
		return _templateTabEvent;
	}

	/**
	 * Returns the event for executing the object after it has been successfully saved.
	 * 
	 * @return The execute event.
	 */
	protected WebEvent getExecuteEvent() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getExecuteEvent");
		}
		// Not kept in a field: each call asks _fb for event 4001 again and sets the new report ID
		// as 1001. When the target is a ReportBean, it also sets the parent report's view mode
		// (4115) and visualization mode (4231). Returns null when the folder bean has no such
		// event, and callers then draw no run button.
		WebEvent result = _fb.getWebEvent(4001);
		ReportBean targetReportBean = null;
		if (_targetBean instanceof ReportBean) {
			targetReportBean = (ReportBean)_targetBean;
		}
		if (result != null) {
			result.setArgumentValue(1001,
					getSaveAsBean().getSaveAsNewReportID());
			if (targetReportBean != null) {
				// Set the view mode of the report to be that of the parent report.
				result.setArgumentValue(4115,
						String.valueOf(targetReportBean.getViewMode()));
				result.setArgumentValue(4231,
						String.valueOf(getVisualizationMode(targetReportBean)));
			}
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getExecuteEvent", result);
		}
		return result;
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.app.transforms.SaveAsTransform#getObjectDescription()
	 */
	protected String getObjectDescription() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getObjectDescription");
		}
		// Objects under the template folder show no description; all others use the superclass
		// text.
		String objectDescription =
				(isFromReportTemplateFolder()) ? "" : super.getObjectDescription();
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getObjectDescription", objectDescription);
		}
		return objectDescription;
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.app.transforms.SaveAsTransform#getAncestorsOptionTags(java.lang.StringBuffer)
	 */
	protected ArrayList getAncestorsOptionTags(StringBuffer indent) {
		// When renderLinksAncestors is false, ancestors are skipped until the first one that is
		// also a folder link; that one and every later one are listed. For example, with ancestors
		// A, B (a link) and C, only B and C become options.
		boolean renderAllFolders = isTrue(renderLinksAncestors);
		List anc = new ArrayList();
		List ancestors = _oeBean.getAncestors();
		if (ancestors != null) {
			for (int i = 0; i < ancestors.size(); i++) {
				WebFolder ancestor = (WebFolder)ancestors.get(i);
				if (!renderAllFolders && isFolderLink(ancestor)) {
					renderAllFolders = true;
				}
				if (renderAllFolders) {
					anc.add(getOption((WebDisplayUnit)ancestors.get(i), indent.toString()));
					// indent is the caller's buffer. It grows by two non-breaking spaces per added
					// option, so each deeper folder is indented further and the caller sees the
					// longer buffer afterwards.
					indent.append("&nbsp;&nbsp;");
				}

			}
		}
		return (ArrayList)anc;
	}

	/**
	 * Checks if a particular object is a folder is a link.
	 * 
	 * @param ancestor The folder to check if it's a link.
	 * @return <code>true</code> if it's a link, otherwise <code>false</code>.
	 */
	private boolean isFolderLink(WebObjectInfo ancestor) {
		// Compares IDs against _oeBean's link list. A null list means no folder counts as a link.
		boolean result = false;
		List links = _oeBean.getLinks();
		if (links != null) {
			for (int i = 0; i < links.size(); i++) {
				WebObjectInfo link = (WebObjectInfo)links.get(i);
				if (link.getID().equals(ancestor.getID())) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Checks if a particular object is one of the ancestors.
	 * 
	 * @param ancestor The folder to check if it's an ancestor.
	 * @return <code>true</code> if it's an ancestor, otherwise <code>false</code>.
	 */
	private boolean isAncestor(WebObjectInfo ancestor) {
		// Compares IDs against _oeBean's ancestor list. A null list means nothing counts as an
		// ancestor.
		boolean result = false;
		List ancestors = _oeBean.getAncestors();
		if (ancestors != null) {
			for (int i = 0; i < ancestors.size(); i++) {
				WebObjectInfo next = (WebObjectInfo)ancestors.get(i);
				if (next.getID().equals(ancestor.getID())) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.app.transforms.SaveAsTransform#addLinksAsOption(com.ralrerix.web.tags.SelectTag)
	 */
	protected void addLinksAsOption(SelectTag folderTrail) {
		WebDisplayUnit unit;
		List links = _oeBean.getLinks();
		WebDisplayUnit currentUnit = _oeBean.getCurrentUnit();
		// shouldAddLinks comes from the superclass. Each link is added with isLink="true" unless
		// it is the current folder or already appears in the ancestor list.
		if (links != null && shouldAddLinks()) {

			for (int i = 0; i < links.size(); i++) {
				unit = (WebDisplayUnit)links.get(i);
				// Don't add links if they are also the current folder
				// or if they are ancestors.
				if ((currentUnit == null || !currentUnit.getID().equals(unit.getID())) &&
						!isAncestor((WebObjectInfo)unit)) {
					Tag option = getOption(unit, "");
					option.setAttribute("isLink", "true");
					folderTrail.addChild(option);
				}
			}
		}

	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.app.transforms.SaveAsTransform#shouldRenderOpenParent()
	 */
	public boolean shouldRenderOpenParent() {
		// False when there is no current unit, or when the current unit is a folder link and
		// renderLinksAncestors is false. Any exception, including a ClassCastException when the
		// current unit is not a WebFolder, also gives false.
		boolean renderAllFolders = isTrue(renderLinksAncestors);
		try {
			WebObjectInfo currentUnit = (WebObjectInfo)_oeBean.getCurrentUnit();
			if (currentUnit == null || (isFolderLink((WebFolder)currentUnit) && !renderAllFolders)) {
				return false;
			}
			else {
				return true;
			}
		}
		catch (Exception e) {
			return false;
		}
	}

	/**
	 * Check if the report is from the template folder.
	 * 
	 * @return <code>true</code> if the report's ancestors contain a template folder.
	 */
	private boolean isFromReportTemplateFolder() {
		// Walks the target's ancestor folders and returns true at the first one whose
		// isNamedFolder(10) is true. A null list or any exception gives false.
		try {
			SimpleList folders = _targetBean.getObjectInfo().getAncestors();
			if (folders != null) {
				for (int i = 0; i < folders.size(); i++) {
					WebFolder ancestor = (WebFolder)folders.item(i);
					if (ancestor.isNamedFolder(10)) {
						return true;
					}
				}
			}
		}
        catch (Exception e) {
		}
		return false;
	}

	/**
	 * Renders an object name as HTML-encoded text inside a highlighted span.
	 * 
	 * @param name Object name.
	 * @return The span markup.
	 */
	private String renderHighlightedName(String name) {
		MarkupOutput mo = WebBeanFactory.getInstance().newMarkupOutput();
		Tag span = getTagsFactory().newSpanTag();
		span.setCssClass("mstrHighlighted");
		span.addTextChild(name != null ? name : "", true);
		span.render(mo);
		// The span is rendered into a separate MarkupOutput so its markup can be returned as a
		// string and put into descriptor text with StringUtils.replaceString.
		return mo.getCopyAsString();
	}

	private boolean isVisualization(ReportBean reportBean) {

		return reportBean.isFeatureAvailable("is-visualization-mode");
	}

	private int getVisualizationMode(ReportBean reportBean) {

		// Returns 0 when the lookup throws, and the error and execute events then get that 0 as
		// argument 4231.
		int mode = 0;
		try {
			mode = reportBean.getVisualizationViewMode();
		}
		catch (WebBeanException e) {
			// Do nothing
		}
		return mode;
	}

	/**
	 * Returns the request value of the given argument, falling back to the preference of the same
	 * name when the request has none.
	 * 
	 * @param arg Argument name.
	 * @return The argument value.
	 */
	private String getArgumentValue(String arg) {
		String returnValue = "";
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getArgumentValue", arg);
		}
		// Returns the empty string when _rk is null. An empty or missing request value falls back
		// to the preference of the same name, which may itself be missing.
		if (_rk != null) {
			returnValue = _rk.getValue(arg);
			if (returnValue == null || returnValue.length() == 0) {
				AppContext appCtx = getSaveAsBean().getAppContext();
				if (appCtx != null) {
					Preferences pref = appCtx.getPreferences();
					if (pref != null) {
						returnValue = pref.getValue(arg);
					}
				}
			}
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getArgumentValue", returnValue);
		}
		return returnValue;
	}

	private boolean isCustomSQLReport() {
		boolean result = false;
		// For a target that is not a ReportBean, this check and the MDX, view and subset checks
		// all return false.
		if (_targetBean instanceof ReportBean) {
			ReportBean targetReportBean = (ReportBean)_targetBean;
			result = targetReportBean.isFeatureAvailable("xda-customsql-report");
		}
		return result;
	}

	private boolean isMDXReport() {
		boolean result = false;
		if (_targetBean instanceof ReportBean) {
			ReportBean targetReportBean = (ReportBean)_targetBean;
			result = targetReportBean
					.isFeatureAvailable("xda-mdx-report");
		}
		return result;

	}

	private boolean isViewReport() {
		boolean result = false;

		if (_targetBean instanceof ReportBean) {
			ReportBean targetReportBean = (ReportBean)_targetBean;
			result = targetReportBean.isFeatureAvailable("is-view-report");
		}
		return result;
	}

	private void renderHiddenSaveFlags(MarkupOutput output) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderHiddenSaveFlags", output);
		}
		Tag g = null;
		WebEvent saveEvent = getSaveEvent();

		if (saveEvent != null) {
			// Posts argument 26024 as "0", then a single flags value in 26005 chosen from the
			// formal parameters by object type and prompted state. With default parameters, a
			// prompted report posts 16454, a non-prompted report 64, a non-prompted filter 1024
			// and a prompted template 18432. An unknown type posts 0.
			g = HTMLHelper.newInputHidden(
					saveEvent.getArgumentName(26024),
					"0", newNamespaceEncoder());
			g.render(output);

			int flags = 0;
			if (saveAsObjType == 3) {
				if (isPrompted()) {
					flags = getIntValue(savePromptedEmbedFilterEmbedTemplate);
				}
				else {
					flags = getIntValue(saveNonPromptedEmbedFilterEmbedTemplate);
				}
			}
			else if (saveAsObjType == 1) {
				if (isPrompted()) {
					flags = getIntValue(savePromptedFilter);
				}
				else {
					flags = getIntValue(saveNonPromptedFilter);
				}
			}
			else if (saveAsObjType == 2) {
				if (isPrompted()) {
					flags = getIntValue(savePromptedTemplate);
				}
				else {
					flags = getIntValue(saveNonPromptedTemplate);
				}
			}
			g = HTMLHelper.newInputHidden(
					saveEvent.getArgumentName(26005),
					String.valueOf(flags), newNamespaceEncoder());
			g.render(output);
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderHiddenSaveFlags");
		}
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.app.transforms.SaveAsTransform#getConfirmationTitle()
	 */
	public String getConfirmationTitle() {
		String title = null;
		// Type 1 gets descriptor 3827, type 2 gets 3826, and type 3 or any other value gets 3828,
		// the same fallback as the overwrite message.
		switch (saveAsObjType) {
			case 1: {
				title = getDescriptor(3827);
				break;
			}
			case 2: {
				title = getDescriptor(3826);
				break;
			}
			case 3:
			default: {
				title = getDescriptor(3828);
				break;
			}
		}
		return title;
	}

	private boolean isSubsetReport() {
		boolean result = false;
		if (_targetBean instanceof ReportBean) {
			ReportBean targetReportBean = (ReportBean)_targetBean;
			// Asks the report bean directly; there is no feature flag check here, unlike the MDX,
			// custom SQL and view checks.
			result = targetReportBean.isSubsetReport();
		}
		return result;
	}
	/* (non-Javadoc)
	 * @see com.ralrerix.web.app.transforms.SaveAsTransform#getRepromptEvent()
	 */
	protected WebEvent getRepromptEvent() {
		// Event 4047 comes from the target bean. It gets argument 4136 set to "true" and a source
		// path made of the save-as origin path plus ".4047"; for example, an origin path "a.b"
		// gives "a.b.4047".
		WebEvent event = getSaveAsBean().getTargetBean().getWebEvent(4047);
		event.setArgumentValue(4136, "true");
		event.setSourcePath(getSaveAsBean().getSaveAsOriginPath() + ".4047");
		return event;
	}
}
