package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.ContactsBrowserBean;
import com.ralrerix.web.app.beans.SubscriptionContactsBrowserBean;
import com.ralrerix.web.app.beans.SubscriptionEditorBean;
import com.ralrerix.web.app.gui.Editor;
import com.ralrerix.web.app.gui.GuiComponent;
import com.ralrerix.web.app.gui.GuiElementFactory;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.DocumentBean;
import com.ralrerix.web.beans.GenericWebEvent;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.ObjectBean;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.SubscriptionBean;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebSchedule;
import com.ralrerix.web.objects.WebScheduleTrigger;
import com.ralrerix.web.platform.ParameterBuilder;
import com.ralrerix.web.tags.AnchorTag;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public abstract class AbstractSubscriptionsEditorTransform extends
		AbstractEditorTransform {
	// ----------------------------------------------
	// Class Members
	// ----------------------------------------------
	private SubscriptionEditorBean _subsEditor;
	private String _cssError;
	private String _cssEditorMessage;

	/**
	 * This field initializer calls addFormalParameter while FP_OBJECT_INFO_STYLE is read here;
	 * that works only because the constant is a compile-time String that is inlined, not because
	 * of declaration order.
	 */
	public FormalParameter objectInfoStyle = addFormalParameter(
			FP_OBJECT_INFO_STYLE, 1, "SubsObjectInfoStyle",
			"Formal parameter: Indicate which style should be used for rendering the object information");

	public static final String FP_OBJECT_INFO_STYLE = "objectInfoStyle";

	// ----------------------------------------------
	// Class Methods
	// ----------------------------------------------

	public AbstractSubscriptionsEditorTransform() {
		setAnnotation(objectInfoStyle, FormalParameterAnnotation.USABLE);
		scriptClass.setValue("mstrEditorImpl");
	}

	/**
	 * Initializes a transform with the specified bean.
	 * 
	 * @param transformableComponent
	 *            the bean with which to initialize the transform
	 */
	@Override
	public void initializeTransform(Transformable transformableComponent) {
		super.initializeTransform(transformableComponent);
		_subsEditor = (SubscriptionEditorBean) transformableComponent;
	}

	/**
	 * Renders JS files.
	 * 
	 * @param output
	 *            the MarkupOutput object
	 */
	@Override
	protected void renderJavascript(MarkupOutput output) {
		// Render the link scripts for the new common transform scripts to work.
		this.addDynamicScriptFile("NCScripts.js", "ncScript");
		this.getClientSideHelper().getBonePropertiesGenerator().setProperty(
				"primaryBone", true);
		super.renderJavascript(output);
	}

	/**
	 * Initializes CSS class names.
	 */
	@Override
	public void initializeCss() {
		super.initializeCss();
		_cssError = _cssPrefix + "subscription-highlighted";
		_cssEditorMessage = _cssPrefix + "subscription-highlighted";
	}

	/**
	 * Renders the subscription dialog and associated errors and messages.
	 * Inherited method from AbstractEditorTransform
	 * 
	 * @param output
	 *            the MarkupOutput object
	 */
	@Override
	public void renderEditorContents(MarkupOutput output) {
		// The error and editor messages are written before any branch, so they appear above the
		// save prompt, the overwrite prompt and the dialog alike.
		renderErrorMessage(output);
		
		renderEditorMessage(output);
		// The branches are exclusive and checked in priority order: a pending save hides the
		// overwrite prompt, and both hide the normal dialog. initEditor uses the same order to
		// choose the buttons, so the two must be kept in step.
		if (_subsEditor.isSaveNeeded()) {
			renderSaveMessage(output);
		} else if (_subsEditor.isOverwriteNeeded()) {
			renderOverwriteMessage(output);
		} else if (getSubscriptionEditorBean().isUserAllowedToSubscribe()) {
			renderSusbcriptionDialog(output);
		} else {
			output.append(getDescriptor(9181));
		}
	}
	
	public abstract void renderSusbcriptionDialog(MarkupOutput output);
	
	/**
	 * Writes the editor message, if there is one.
	 * 
	 * @param output
	 *            the MarkupOutput object
	 */
	public void renderEditorMessage(MarkupOutput output) {
		String message = _subsEditor.getEditorMessage();
		if (StringUtils.isNotEmpty(message)) {
			Tag spanTag = getTagsFactory().newSpanTag();
			spanTag.setCssClass(_cssEditorMessage);
			spanTag.getContent().append(message);
			spanTag.render(output);
		}
	}

	/**
	 * Uses the _subsEditor.getSubscriptionsCount() method which returns the
	 * total number of subscriptions to get a message including the number of
	 * subscriptions.
	 * 
	 * @param output
	 *            MarkupOutput object
	 */
	public void renderSubscriptionsCountMessage(MarkupOutput output) {
		// call the method to render it
		String message = getSubscriptionCountMessage();
		WebEvent subscriptionsWebEvent = getSubscriptionsEvent();
		renderSubscriptionsCountMessage(output, subscriptionsWebEvent, message);
		// logger
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderSubscriptionsCountMessage");
		}
	}
	
	@Override
	protected AnchorTag generateAnchor(WebEvent event){
	    AnchorTag anchorTag = super.generateAnchor(event);
	    anchorTag.setEventElements(880);
		anchorTag.setAttribute("onclick", "return submitLinkAsForm(this, event);");
		anchorTag.setCssClass("mstrLink");
	    return anchorTag;
	}

	private void renderSubscriptionsCountMessage(MarkupOutput output,
			WebEvent subscriptionsWebEvent, String message) {
		// Link markup is only produced when there is an event to link to
		String begLink = "";
		String endLink = "";
		if (subscriptionsWebEvent != null) {
			Tag anchorTag = generateAnchor(subscriptionsWebEvent);
			MarkupOutput openTagMarkup = WebBeanFactory.getInstance()
					.newMarkupOutput();
			anchorTag.renderOpenTag(openTagMarkup);
			begLink = openTagMarkup.getCopyAsString();

			MarkupOutput closeTagMarkup = WebBeanFactory.getInstance()
					.newMarkupOutput();
			anchorTag.renderCloseTag(closeTagMarkup);
			endLink = closeTagMarkup.getCopyAsString();
		}
        // spit out message: "####" link end, "###" link start, "##" count
		output.append(StringUtils.replaceString(StringUtils.replaceString(
				StringUtils.replaceString(message, "####", endLink), "###",
				begLink), "##", String.valueOf(_subsEditor
				.getSubscriptionsCount())));
	}

	/**
	 * Writes the error message, if there is one.
	 * 
	 * @param output
	 *            the MarkupOutput object
	 */
	public void renderErrorMessage(MarkupOutput output) {
		String message = getSubscriptionEditorBean().getErrorMessage();
		if (StringUtils.isNotEmpty(message)) {
			Tag spanTag = getTagsFactory().newSpanTag();
			Tag breakTag = getTagsFactory().newTag("BR");
			spanTag.setCssClass(_cssError);
			spanTag.getContent().append(message);
			spanTag.addChild(breakTag);
			spanTag.render(output);
		}
	}

	/**
	 * Returns the save message for an update.
	 */
	public abstract String getSaveMessage();

	
	/**
	 * Writes the message key for an update.
	 * 
	 * @param output
	 *            the MarkupOutput object
	 */
	public void renderSaveMessage(MarkupOutput output) {
		// When the bean carries an error message, nothing is rendered here, including the buttons,
		// so the user only sees the error written by renderErrorMessage.
		if (StringUtils.isEmpty(getSubscriptionEditorBean().getErrorMessage())) {
			output.append(getSaveMessage());

			// This markup closes the cell opened by the surrounding editor layout and opens the
			// button bar row, so it depends on the editor's table structure.
			String tagHTML = "</td></tr><tr><td>&nbsp;</tr></td>"
					+ "<tr><td class=\"mstrDialogButtonBar\">";
			output.append(tagHTML);

			renderSaveButton(output);
			renderCancelButton(output);
		}
	}

	/**
	 * Returns the save event for the Finish button in Subscriptions dialog.
	 * A report target gets the report save subscription event, any other
	 * target gets the modify subscription event.
	 */
	protected WebEvent getSaveEvent() {
		WebEvent saveEvent = null;
		if (_subsEditor.getTargetBean() instanceof ReportBean) {

			// event for report-subscription:
			saveEvent = _subsEditor
					.getWebEvent(3013);

		} else {

			// event for all other types
			saveEvent = _subsEditor
					.getWebEvent(3102);
		}

		// The event lookup may return null; in that case no arguments are set and renderSaveButton
		// renders no button.
		if (saveEvent != null) {
			saveEvent.setArgumentValue(
					3014, _subsEditor.getTargetBeanParentID());
			saveEvent.setArgumentValue(
					3013, "false");

		}
		return saveEvent;
	}

	/**
	 * Returns the cancel Event for the Cancel Button in close subscriptions dialog. 
	 */
	@Override
	protected WebEvent getCancelEvent() {
		return _subsEditor.getWebEvent(17005);
	}

	/**
	 * Renders a cancel button and associated hidden values on the bean render
	 * output.
	 */
	@Override
	public void renderCancelButton(MarkupOutput output) {
		WebEvent cancelEvent = getCancelEvent();
		if (cancelEvent != null) {
			InputTag inputTag = HTMLHelper.newInputSubmit(String
					.valueOf(cancelEvent.getID()), getDescriptor(2140),
					newNamespaceEncoder());

			if (isDhtml()) {
				inputTag
						.setAttribute(
								"onclick",
								"ralrerix.bone('"
										+ getID()
										+ "').disableIFrame(this); ralrerix.bone('"
										+ getID() + "').closeEditor()");
			}

			inputTag.setCssClass("mstrButton");
			inputTag.render(output);
			renderHiddenInputsForEvent(output, cancelEvent);
		}
	}

	/**
	 * Renders a save button and associated hidden values on the bean render
	 * output.
	 */

	public void renderSaveButton(MarkupOutput output) {
		WebEvent saveEvent = getSaveEvent();
		if (saveEvent != null) {
			InputTag inputTag = HTMLHelper.newInputSubmit(String
					.valueOf(saveEvent.getID()), getDescriptor(118),
					newNamespaceEncoder());
			if (isDhtml()) {
				inputTag.setAttribute("onclick", "ralrerix.bone('"
						+ getID() + "').disableIFrame(this);");
			}
			inputTag.setCssClass("mstrButton");
			inputTag.render(output);
			// Also send an edit subscription event along with the save.
			WebEvent editSubscriptionEvent = _subsEditor
					.getWebEvent(5010);
			editSubscriptionEvent.setArgumentValue(5018, _subsEditor
					.getName());
			editSubscriptionEvent.setArgumentValue(5017, "false");
			HTMLHelper.generateHiddenInputsForEvent(output,
					newHiddenInputBuilder(),
					0, editSubscriptionEvent, true);
			HTMLHelper.newInputHidden(String
					.valueOf(editSubscriptionEvent.getID()), "1",
					newNamespaceEncoder()).render(output);
			renderHiddenInputsForEvent(output, saveEvent);
		}
	}

	
	/**
	 * Is multiple overwrite: duplicate subscriptions + mobile.
	 * @return true if there is both a duplicate and a mobile duplicate
	 */
	private boolean isMultipleOverwrite() {
		// is this a multiple overwrite
		WebSchedule mobileDupe = _subsEditor.getMobileDuplicate();
		return _subsEditor.hasDuplicate() && mobileDupe != null;		
	}
	
	/**
	 * Renders the overwrite messages for duplicate subs and subs on mobile.
	 * 
	 * @param output
	 *            the MarkupOutput object
	 */
	public void renderOverwriteMessage(MarkupOutput output) {
		// Logger
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME,
					"renderOverwriteMessage", output);
		}

		Tag divOverwriteEditor = getTagsFactory().newDivTag();
		divOverwriteEditor.setId("divSubsConfirmOverwriteEditor");
		Tag divOverwrite = divOverwriteEditor.addChild("div");
		divOverwrite.setId("divSubsConfirmOverwrite");

		Tag divBody = divOverwrite.addChild("div");
		divBody.setCssClass(_cssPrefix + "body");

		Tag divMessage = divBody.addChild("div");
		divMessage.setCssClass(_cssPrefix + "message");
		divMessage.addChild("div");

		MarkupOutput messageOutput = divMessage.getContent();

		WebSchedule mobileDupe = _subsEditor.getMobileDuplicate();

		// If there is neither a duplicate nor a mobile duplicate, only the empty container and the
		// overwrite hidden inputs are rendered.
		if (_subsEditor.hasDuplicate() || mobileDupe != null) {

			renderOverwriteTitle(messageOutput);
			renderOverwriteObjectInfo(messageOutput);

			if (_subsEditor.hasDuplicate()) {
				Tag DSDivSched = divMessage.addChild("div");
				DSDivSched.setCssClass(_cssPrefix + "schedule");
				renderTriggerInfo(DSDivSched.getContent(), _subsEditor.getScheduleTrigger());
				// The content buffer is fetched again after a child div is added, so later text is
				// written into the message div's current content.
				messageOutput = divMessage.getContent();
				// get dupe stuff
				renderDuplicateMessage(messageOutput);
				
				// A paragraph break separates the duplicate text from the mobile text only when
				// both are shown.
				if (mobileDupe != null) {
					messageOutput.append("<p>");
				}
			}

			if (mobileDupe != null) {
				Tag mobDivSched = divMessage.addChild("div");
				mobDivSched.setCssClass(_cssPrefix + "schedule");
				renderTriggerInfo(mobDivSched.getContent(), mobileDupe.getTrigger());
				messageOutput = divMessage.getContent();
				// get mobile stuff
				renderMobileMessage(messageOutput);
			}

			// get are you sure
			renderAreYouSure(messageOutput);
		}

		divOverwriteEditor.render(output);
		// The overwrite event's hidden inputs are written even when no message was rendered, so
		// submitting the form still carries the overwrite request.
		renderHiddenInputsForEvent(output, getOverwriteEvent());

		// Logger
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderOverwriteMessage");
		}
	}

	/**
	 * Renders the duplicate overwrite warning messages for duplicate subs and
	 * subs on mobile.
	 * 
	 * @param output
	 *            the MarkupOutput object
	 */
	public void renderOverwriteWarningMessage(MarkupOutput output) {

		renderDuplicateMessage(output);
		renderAreYouSure(output);
	}

	/**
	 * Renders the mobile warning overwrite messages Get Mobile messages for
	 * reports and documents
	 * 
	 * @param output
	 *            the MarkupOutput object
	 */
	public void renderMobileMessage(MarkupOutput output) {
		Tag mobileDiv = getTagsFactory().newDivTag();
		if (_subsEditor.getTargetBean() instanceof ReportBean) { // for reports
			mobileDiv.addTextChild(getDescriptor(5012));
			mobileDiv.addTextChild("&nbsp;");
			mobileDiv.addTextChild(getDescriptor(5014));
		} else { // for documents
			mobileDiv.addTextChild(getDescriptor(5013));
			mobileDiv.addTextChild("&nbsp;");
			mobileDiv.addTextChild(getDescriptor(5015));
		}
		mobileDiv.render(output);

	}

	/**
	 * Renders the "Are you sure" warning overwrite messages for duplicate subs
	 * and subs on mobile.
	 * 
	 * @param output
	 *            the MarkupOutput object
	 */
	public void renderAreYouSure(MarkupOutput output) {
		Tag areYouSureDiv = getTagsFactory().newDivTag();
		
		if (isMultipleOverwrite()) {
			areYouSureDiv.addTextChild(getDescriptor(5016));
		} else {
			areYouSureDiv.addTextChild(getDescriptor(1118));
		}
		areYouSureDiv.render(output);
	}

	/**
	 * Renders the duplicate overwrite warning messages for duplicate subs
	 * 
	 * @param output
	 *            the MarkupOutput object
	 */
	public void renderDuplicateMessage(MarkupOutput output) {
		Tag dupeDiv = getTagsFactory().newDivTag();
		dupeDiv.addTextChild(getDescriptor(3187));
		dupeDiv.addTextChild(getDescriptor(3188));
		dupeDiv.render(output);
	}

	protected WebEvent getOverwriteEvent() {
		SubscriptionEditorBean editorBean = getSubscriptionEditorBean();
		WebEvent overwriteEvent = editorBean.getWebEvent(39001);
		// The lookup may return null; the caller still passes the result to
		// renderHiddenInputsForEvent.
		if (overwriteEvent != null) {
			overwriteEvent.setArgumentValue(39001,
					editorBean.getTriggerId());
			overwriteEvent.setArgumentValue(39008,
					editorBean.reuseMsg());
			overwriteEvent.setArgumentValue(39009, "1");
			// The mobile argument is only set for mobile editors; otherwise it is left out of the
			// request.
			if (editorBean.isMobile()) {
				overwriteEvent.setArgumentValue(
						39040, "on");
			}
		}
		return overwriteEvent;
	}

	/**
	 * Renders the information about the object that the subscription is being
	 * created for. (Report/Document)
	 * 
	 * @param output
	 *            the MarkupOutput object
	 */
	public void renderOverwriteObjectInfo(MarkupOutput output) {
		ObjectBean bean = null;
		bean = (ObjectBean) _subsEditor.getTargetBean();
		// The target bean is marked as changed before it is handed to the GUI component to render.
		// The cast assumes the target bean is an ObjectBean.
		bean.setChanged(true);
		GuiComponent guiComponent = GuiElementFactory.getInstance().newGuiComponent();
		guiComponent.setName("object_info");
		guiComponent.setWebComponent(bean);
		guiComponent.setStyle(getStringValue(objectInfoStyle));

		output.append(guiComponent.renderElement());

	}

	/**
	 * Renders information about the trigger that the subscription is being
	 * created for.
	 * 
	 * @param output
	 *            the MarkupOutput object
	 */
	public void renderOverwriteTriggerInfo(MarkupOutput output) {
		renderTriggerInfo(output, _subsEditor.getScheduleTrigger());
		// logger
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderOverwriteTriggerInfo");
		}
	}

	/**
	 * Renders information about the trigger that the subscription is being
	 * created for.
	 * 
	 * @param output
	 *            the MarkupOutput object
	 */
	private void renderTriggerInfo(MarkupOutput output,
			WebScheduleTrigger trigger) {
		// A null trigger renders nothing, neither label nor name.
		if (trigger != null) {
			Tag labelTag = getTagsFactory().newTag("label");
			labelTag.addTextChild(getDescriptor(1085));
			labelTag.addTextChild(":");
			labelTag.render(output);
			Tag spanTag = getTagsFactory().newSpanTag();
			// The second argument asks for the trigger's display name to be added as text in its
			// own way rather than as raw markup.
			spanTag.addTextChild(trigger.getDisplayName(), true);

			spanTag.render(output);
		}
	}

	/**
	 * Renders the title for the subscription overwrite message.
	 * 
	 * @param output
	 *            the MarkupOutput object
	 */
	public void renderOverwriteTitle(MarkupOutput output) {
		Tag divTitleTag = getTagsFactory().newDivTag();
		divTitleTag.getContent().append(getDescriptor(1119));
		divTitleTag.render(output);

		Tag divTag = getTagsFactory().newDivTag();
		if (isMultipleOverwrite()) {
			divTag.addTextChild(getDescriptor(5011));
		} else {
			divTag.addTextChild(getDescriptor(1120));
		}

		divTag.render(output);
	}

	private void renderHiddenInputsForEvent(MarkupOutput output, WebEvent event) {
		ParameterBuilder builder = newHiddenInputBuilder();
		builder
				.addEventInfo(event,
						352,
						1);
		output.append(builder.toString());
	}

	@Override
	protected void initEditor(Editor editor) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "initEditor",
					editor);
		}
		super.initEditor(editor);
		editor.setOkJS("return submitSubsForm(this,'" + _subsEditor.getPath()
				+ "');");

		// The save prompt starts from zero display flags and builds up a fixed set, dropping all
		// flags set by the base class.
		if (_subsEditor.isSaveNeeded()) {
			int flags = 0;
			editor.setDisplayFlags(flags);
			editor.appendDisplayFlag(32);
			editor.appendDisplayFlag(8);
			editor.appendDisplayFlag(16);
			if (isDhtml()) {
				editor.setAttribute("id", "divSubsSaveWarning", 1);
			}
		} else if (_subsEditor.isOverwriteNeeded()) {
			// Either the OK or the Apply bit is cleared, and the remaining button is relabeled as
			// the overwrite action. Which one depends on the incoming request event.
			if (useOkForOverwrite()) {
				editor.setDisplayFlags(editor.getDisplayFlags()
						& ~2);
				editor.setOKLabel(getDescriptor(673));
			} else {
				editor.setDisplayFlags(editor.getDisplayFlags()
						& ~1);
				editor.setApplyLabel(getDescriptor(673));
			}
			editor.setCancelLabel(getDescriptor(221));
		} else if (isDisabled()) {
			int flags = 0;
			editor.setDisplayFlags(flags);
			editor.appendDisplayFlag(32);
			editor.appendDisplayFlag(8);
			editor.appendDisplayFlag(16);
			editor.appendDisplayFlag(4);
			editor.setCancelLabel(getDescriptor(2102));
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "initEditor");
		}
	}

	/**
	 * Generates a form. It is overridden here to add script validation. Also,
	 * there are dedicated subscriptions functions to hande on-submit events.
	 */
	@Override
	protected Tag generateForm() {
		Tag formTag = super.generateForm();
		// The existing onsubmit handler runs only if validateInputs passes; otherwise submission
		// is cancelled. This wraps whatever handler the base class set, so the base handler must
		// be valid inside a block.
		formTag.setAttribute("onsubmit", "if(validateInputs(this)){"
				+ formTag.getAttribute("onsubmit") + "}" + "else return false");
		return formTag;
	}

	/**
	 * Return true if the overwrite button should be rendered as OK rather
	 * than Apply; false when the request came with event 17003.
	 */
	private boolean useOkForOverwrite() {
		boolean useOk = true;

		// When there are no request keys or no event key, OK is the default.
		if (getRequestKeys() != null
				&& getRequestKeys().getValue(GenericWebEvent.URL_EVENT_NAME) != null) {
			// The event value is parsed as an int; a non-numeric value throws
			// NumberFormatException here.
			int evt = Integer.parseInt(getRequestKeys().getValue(
					GenericWebEvent.URL_EVENT_NAME));

			if (evt == 17003) {
				useOk = false;
			}
		}
		return useOk;
	}

	/**
	 * Abstract method that detects when the UI should be disabled. Disabled UI
	 * means that the user can view but not edit subscriptions for the report or
	 * document.
	 * 
	 * @return true if the document is disabled
	 */
	public abstract boolean isDisabled();

	/**
	 * Returns the supported bean type, which is the SubscriptionEditorBean.
	 * 
	 * @return the SubscriptionEditorBean type
	 */
	@Override
	public Class getSupportedBeanType() {
		return SubscriptionEditorBean.class;
	}

	public SubscriptionEditorBean getSubscriptionEditorBean() {
		return _subsEditor;
	}

	/**
	 * Returns the description of the class.
	 * 
	 * @return string description of the transform
	 */
	public String getDescription() {
		return "This abstract transform used by the subscriptions transform framework for allowing other transform extend basic subscriptiosn functionality.";
	}
	
	
	/**
	 * Message to describe the number of subscriptions.
	 */
	public abstract String getSubscriptionCountMessage(); 

	public WebEvent getSubscriptionsEvent(){
		WebEvent subscriptionsWebEvent = null;
		ObjectBean targetBean;
		try {
			// A WebBeanException while reading the target is logged and the method returns what it
			// has so far, which may be an event without its arguments or null.
			targetBean = (ObjectBean) _subsEditor.getTargetBean();
		
			subscriptionsWebEvent = _subsEditor
					.getWebEvent(3032);
			if (subscriptionsWebEvent != null) {
				subscriptionsWebEvent.setArgumentValue(
						3001, targetBean
								.getObjectID());
				subscriptionsWebEvent.setArgumentValue(
						3007, String.valueOf(targetBean
								.getObjectType()));
			}
		} catch (WebBeanException e) {
			Log.logger.logp(Level.WARNING, CLASS_NAME,
					"getSubscriptionsEvent", "Could not retrieve object ID.", e);
		}
		return subscriptionsWebEvent;
	}


	protected void setWidgetCommonProperties(DefaultSubscriptionWidget w, WebEvent myEvent) {
		w.setWebComponent(_subsEditor.getSubscriptionBean());
		w.setIsCustomMessageAvailable(_subsEditor.getIsCustomMessageAvailable());
		w.setSubscriptionObjectViewType(_subsEditor.getSubscriptionObjectViewType());
		w.setContextMenuManager(this.getContextMenuManager());
		w.setTransformContextMap(getTransformContextMap());
		// DocumentBean is checked before ReportBean and RWBean, so a target matching more than one
		// type takes the first branch. Any other target type leaves the expand settings unset.
		if(_subsEditor.getTargetBean() instanceof DocumentBean){
			w.setIsExpandPageByAvailable(false);
		}
		else if(_subsEditor.getTargetBean() instanceof ReportBean){
			w.setIsExpandPageByAvailable(_subsEditor.getIsExpandPageByAvailable(_subsEditor));
	        w.setExpandPageBy(_subsEditor.getExpandPageBy(_subsEditor));
	        w.setExpandUseSeparateSheets(_subsEditor.getExpandUseSeparateSheets(_subsEditor));			
		}
		else if(_subsEditor.getTargetBean() instanceof RWBean){
			w.setIsExpandPageByAvailable(_subsEditor.getIsExpandPageByAvailable(_subsEditor));
			w.setExpandPageBy(_subsEditor.getExpandPageBy(_subsEditor));
			w.setIsExpandLayoutsAvailable(_subsEditor.isExpandLayoutsAvailable());
			w.setExpandLayouts(_subsEditor.getExpandLayouts());
			w.setPageByChanged(_subsEditor.isPageByChanged());
		}

	    w.setContactsBrowserbean(getContactsBrowserBean());
	    // Send-now is false when there is no subscription bean.
	    w.setSendNow(_subsEditor.getSubscriptionBean() != null && _subsEditor.getSubscriptionBean().isSendNowSet());
	
	}
	private Map<String, RecipientContext> getTransformContextMap() {
		Map<String, RecipientContext> map = new HashMap<String, RecipientContext>();
		// the "remove" is for the remove link in the list
		map.put("remove", new RecipientContext());
		return map;
	}

	private ContactsBrowserBean getContactsBrowserBean() {
		return (ContactsBrowserBean) _subsEditor.getParent().getChildByClass(
				SubscriptionContactsBrowserBean.class);
	}
	
	
	protected void setWidgetFileAndPrintProperties(SubscriptionFileWidget w, WebEvent myEvent) {
		w.setTriggers(_subsEditor.getSubscriptionTriggers());
		w.setIsNonSchedulable(_subsEditor.isNonSchedulable());
		// The trigger id always starts empty here, whatever triggers are set just above.
		w.setTriggerId("");
		setWidgetDeliveryNotification(w);
	}
	void  setWidgetDeliveryNotification(SubscriptionFileWidget w){
		w.setIsDeliveryNotificationAvailable(_subsEditor
				.getIsDeliveryNotificationAvailable());
	}

	protected void renderHiddenInputs(MarkupOutput output) {
		if (this.getSubscriptionEditorBean() != null) {
			SubscriptionBean subscriptionBean = this.getSubscriptionEditorBean().getSubscriptionBean();
			if(subscriptionBean != null){
				ArrayList<WebEvent> events = new ArrayList<WebEvent>();
				// The update-properties event is fetched a second time below for its id; this
				// assumes getWebEvent returns an event with the same id both times.
				events.add(getUpdatePropertiesEvent(subscriptionBean));
				events.add(subscriptionBean.getWebEvent(256015));
				HTMLHelper.generateHiddenInputsForEventList(output,
						this.getContainerServices(),
					    0, events, 
					    this.isDhtml(), 1, newNamespaceEncoder());
			
				HTMLHelper.newInputHidden(
						String.valueOf(getUpdatePropertiesEvent(subscriptionBean).getID()),
						"1", this.newNamespaceEncoder()).render(output);			
			}

		}

	}

	protected WebEvent getUpdatePropertiesEvent(SubscriptionBean subscriptionBean) {
		return subscriptionBean.getWebEvent(256003);
	}
	
	// ------------------------------------------
	// Class variables and constants
	// ------------------------------------------

	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.AbstractSubscriptionsEditorTransform";

	/**
	 * Each recipient row fills in this context. clear() resets only the contact and address ids;
	 * include type, output div id and location key keep their values until they are set again.
	 */
	public class RecipientContext extends AbstractAppTransform.Context implements SubscriptionEditTransform.NCSRecipientContext {
		private String contactID = "";
		private String addressID = "";
		/**
		 * -1 means no include type has been set yet.
		 */
		private int includeType = -1;
		private String outputDivID = "";
		private String locationKey = "";

		@Override
		public String getLocationKey() {
			return locationKey;
		}
		@Override
		public void setLocationKey(String locationKey) {
			this.locationKey = locationKey;
		}

		@Override
		public void setContactID(String contactID) {
			this.contactID = contactID;
		}
		@Override
		public String getContactID() {
			return contactID;
		}
		@Override
		public void setAddressID(String addressID) {
			this.addressID = addressID;
		}
		@Override
		public String getAddressID() {
			return addressID;
		}
		@Override
		public void setIncludeType(int includeType) {
			this.includeType = includeType;
		}
		@Override
		public int getIncludeType() {
			return this.includeType;
		}
		@Override
		public void setOutputDivID(String outputDivID) {
			this.outputDivID = outputDivID;
			
		}
		@Override
		public String getOutputDivID() {
			return outputDivID;
		}
		@Override
		public void clear() {
			setAddressID("");
			setContactID("");
		}

	}
}
