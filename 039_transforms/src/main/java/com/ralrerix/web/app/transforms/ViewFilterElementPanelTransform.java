/*
 * Renders the panel that edits a view filter and its view limits: the header controls (add
 * condition, clear all, auto apply, help, close), the child filter sections, the apply and cancel
 * buttons and the hidden form inputs. The framework first hands the bean to initializeTransform,
 * which stores it in _filterElement. Nearly every render method then reads edit modes,
 * modification state and web events from that bean. Each control comes in two forms. In DHTML mode
 * a click runs a generated submitUpdateManagerEvent script call; otherwise the control is a form
 * input whose value is a serialized list of events posted through the multi-event. Both forms may
 * put a restore-state event first, chosen from the view filter's edit mode.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.web.app.WebAppRuntimeException;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.beans.FilterElementBean;
import com.ralrerix.web.app.beans.ViewFilterElementPanelBean;
import com.ralrerix.web.app.gui.Editor;
import com.ralrerix.web.app.gui.GuiElementFactory;
import com.ralrerix.web.app.utils.ExpressionHelper;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.HelpHelper;
import com.ralrerix.web.app.utils.JsonGenerator;
import com.ralrerix.web.beans.GenericWebEvent;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.tags.TagsFactory;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;
import com.ralrerix.web.transform.FormalParameterImpl;
import com.ralrerix.web.transform.LayoutTransform;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

/**
 * The View Filter element panel transform that renders the filter sections of a
 * report page.
 * 
 */
public class ViewFilterElementPanelTransform extends AbstractAppTransform
		implements LayoutTransform {

	/**
	 * Created at field initialization, so it exists before the constructor sets its default and
	 * description. Its value is read by getEditorTitle through getStringFromDescriptorFP.
	 */
	protected FormalParameterImpl _titleParam = new FormalParameterImpl(
			FP_TITLE_ID, 1);
	@Deprecated
	protected FormalParameterImpl _helpTopicNameParam;
	protected FormalParameterImpl _clearFilterImageTxtParam;
	protected FormalParameterImpl _showAddConditionButton;
	protected FormalParameterImpl _defaultAttrQualModeParam;
	public FormalParameter helpType;
	public FormalParameter helpTopic;

	/**
	 * The bean being rendered, set by initializeTransform only when the transformable is a
	 * ViewFilterElementPanelBean. Render methods other than renderViewFilter dereference it
	 * without a null check.
	 */
	protected ViewFilterElementPanelBean _filterElement;
	/**
	 * Built lazily by getEditor and reused for the rest of this transform's life.
	 */
	private Editor _editor;
	/**
	 * Cached by getImageFolder after the first lookup.
	 */
	private String _imageFolder;
	/**
	 * Full CSS class for the non-editable add-condition text, built in initializeCss from the
	 * inherited prefix.
	 */
	protected String _cssAddConditionNonEditable;

	private static final String FP_TITLE_ID = "title";
	private static final String FP_HELP_TOPIC_NAME = "helpTopicName";
	private static final String FP_CLEAR_FILTER_IMAGE_TXT = "clearFilterImageTxt";
	private static final String FP_SHOW_ADD_CONDITION_BUTTON = "showAddConditionButton";
	private static final String FP_DEFAULT_ATTR_QUAL_MODE = "defaultAttrQualMode";

	/**
	 * Passed to the logger as the source class in logp calls.
	 */
	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.ViewFilterElementPanelTransform";

	/**
	 * Registers the five named parameters plus helpType and helpTopic, and marks each one as
	 * usable.
	 */
	public ViewFilterElementPanelTransform() {
		// When the parameter's value is a numeric string like this one, getStringFromDescriptorFP
		// parses it and returns the matching descriptor text.
		_titleParam.setDefaultValue("1990");

		_titleParam
				.setDescription("This is the descriptor to use when rendering the title.");
		addFormalParam(_titleParam);

		_helpTopicNameParam = new FormalParameterImpl(FP_HELP_TOPIC_NAME, 1);
		_helpTopicNameParam.setDefaultValue("");
		_helpTopicNameParam
				.setDescription("This parameter determines the help topic name to be used when generating the help link.");
		addFormalParam(_helpTopicNameParam);

		_clearFilterImageTxtParam = new FormalParameterImpl(
				FP_CLEAR_FILTER_IMAGE_TXT, 1);
		// Holds either literal text or a descriptor number. getStringFromDescriptorFP decides
		// which by trying to parse it as an integer.
		_clearFilterImageTxtParam.setDefaultValue("Clear Filter");
		_clearFilterImageTxtParam
				.setDescription("This parameter contains either a descriptor number or a string which is the text title of the clear all image.");
		addFormalParam(_clearFilterImageTxtParam);

		_showAddConditionButton = new FormalParameterImpl(
				FP_SHOW_ADD_CONDITION_BUTTON, 4);
		// renderHeaderAddCondition returns early unless the value is Boolean.TRUE.
		_showAddConditionButton.setDefaultValue(Boolean.TRUE);
		_showAddConditionButton
				.setDescription("This parameter determines whether the add condition button will be shown if the expression is editable.");
		addFormalParam(_showAddConditionButton);

		_defaultAttrQualModeParam = new FormalParameterImpl(
				FP_DEFAULT_ATTR_QUAL_MODE, 2);
		// Sent to the client as defaultAQEditMode in the bone properties and as def_att_edit_mode
		// on the main div, both through toString.
		_defaultAttrQualModeParam.setDefaultValue(3);
		_defaultAttrQualModeParam
				.setDescription("This is the expression edit mode to use as the default state for attribute qualification.");
		addFormalParam(_defaultAttrQualModeParam);

		setAnnotation(_titleParam, FormalParameterAnnotation.USABLE);
		setAnnotation(_helpTopicNameParam, FormalParameterAnnotation.USABLE);
		setAnnotation(_clearFilterImageTxtParam,
				FormalParameterAnnotation.USABLE);
		setAnnotation(_showAddConditionButton,
				FormalParameterAnnotation.USABLE);
		setAnnotation(_defaultAttrQualModeParam,
				FormalParameterAnnotation.USABLE);

		// Read by renderHelpButton through getStringValue, together with helpTopic.
		helpType = addFormalParameter("helpType", 1, "user",
				"Indicates the type of help.");
		setAnnotation(helpType, FormalParameterAnnotation.USABLE);

		helpTopic = addFormalParameter("helpTopic", 1, "",
				"Indicates the help topic for the help.");
		setAnnotation(helpTopic, FormalParameterAnnotation.USABLE);
	}

	public void initializeCss() {
		super.initializeCss();
		// Used for the add-condition label whenever the active control is not rendered.
		_cssAddConditionNonEditable = _cssPrefix + "addcondition-noneditable";
	}

	public void initializeTransform(Transformable transformableElement) {
		super.initializeTransform(transformableElement);
		// Any other bean type leaves _filterElement untouched, so after a first call with another
		// type it stays null.
		if (transformableElement instanceof ViewFilterElementPanelBean) {
			_filterElement = (ViewFilterElementPanelBean) transformableElement;
		}
	}

	/**
	 * Must agree with the type check in initializeTransform, which only stores beans of this
	 * class.
	 */
	public Class getSupportedBeanType() {
		return ViewFilterElementPanelBean.class;
	}

	public void transformForRequestSuccessful(MarkupOutput markupOutput) {
		// The layout must render; a false result aborts the request with a runtime exception
		// before any script is emitted.
		if (!renderLayout(markupOutput))
			throw new WebAppRuntimeException("Layout not defined");
		renderJavascript(markupOutput);
	}

	/**
	 * Nothing is rendered when the request failed.
	 */
	public void transformForRequestInError(MarkupOutput markupOutput) {
	}

	/**
	 * Render hidden INPUT events.
	 * 
	 * @param markupOutput
	 */
	public void renderEventHiddenInputs(MarkupOutput markupOutput) {
		// Hidden inputs go out for the multi-event, add-condition, apply and cancel-all events, in
		// that order, at the state level returned by getBeanStateLevel.
		ArrayList listOfEvents = new ArrayList();
		listOfEvents.add(getMultiEvent());
		listOfEvents.add(getAddConditionEvent());
		listOfEvents.add(getApplyEvent());
		listOfEvents.add(getCancelAllEvent());

		HTMLHelper.generateHiddenInputsForEventList(markupOutput,
				getContainerServices(), 0, listOfEvents, isDhtml(),
				getBeanStateLevel(), newNamespaceEncoder());

		// Only the multi-event id is listed as the default event. The non-DHTML controls put their
		// serialized events into that event's argument.
		String eventList = String.valueOf(getMultiEvent().getID());

		HTMLHelper.newInputHidden(GenericWebEvent.URL_DEFAULT_EVENT_LIST,
				eventList, newNamespaceEncoder()).render(markupOutput);
		// The iframe flag is written only when iframe mode is on, matching the flag passed to
		// generateForm in getFormAttributes.
		if (isIFrameEnabled()) {
			HTMLHelper.newInputHidden("iframe", "true",
					newNamespaceEncoder()).render(markupOutput);
		}
	}

	public Map getFormAttributes() {
		HashMap formAttributes = new HashMap();
		// Attributes of the form tag built by the event manager are copied one by one into a new
		// map.
		Tag formTag = getEventManager().generateForm(_filterElement,
				isIFrameEnabled());

		Enumeration attrsEnum = formTag.getAttributeNames();
		while (attrsEnum.hasMoreElements()) {
			String attrName = (String) attrsEnum.nextElement();
			formAttributes.put(attrName, formTag.getAttribute(attrName));
		}

		// In DHTML mode onsubmit is set after the copy, replacing any onsubmit the generated form
		// tag carried, so appendPageState runs on the form before it posts.
		if (isDhtml()) {
			formAttributes.put("onsubmit",
					"appendPageState(this);");
		}
		return formAttributes;
	}

	/**
	 * Renders javascript.
	 * 
	 * @param markupOutput
	 */
	protected void renderJavascript(MarkupOutput markupOutput) {
		// Scripts and the bone registration are emitted only in DHTML mode.
		if (isDhtml()) {
			addDynamicScriptFile("Filter2.js", "Filter2Script");
			addDynamicScriptFile("mstrFilterEditorImpl.js",
					"mstrFilterEditorImplScript");

			// Generate the Bone
			renderRegisterBone(markupOutput);
		}
	}

	/**
	 * The bone receives the editable flag and the "~" item separator, also written as the "is"
	 * attribute in getMainDivAttributes. It also gets the default attribute-qualification mode as
	 * a string, and isReadOnly only when the view filter expression cannot be edited. Inherited
	 * properties are added last.
	 */
	protected void setBoneProperties(JsonGenerator json) {
		json.setProperty("isEditable", _filterElement.isEditable());
		json.setProperty("itemSeparator", "~");
		json.setProperty("defaultAQEditMode", _defaultAttrQualModeParam
				.getValue().toString());
		if (!canEditExpression()) {
			json.setProperty("isReadOnly", true);
		}
		super.setBoneProperties(json);
	}

	public void renderViewFilter(MarkupOutput markupOutput) {
		// With no bean set, nothing is rendered.
		if (_filterElement != null) {
			for (int i = 0; i < _filterElement.getChildCount(); i++) {
				renderChildFilterElement(markupOutput,
						_filterElement.getChild(i));
			}
		}
	}

	private void renderChildFilterElement(MarkupOutput markupOutput,
			WebComponent childElement) {
		// Children that are not Transformable are skipped without a log entry.
		if (childElement instanceof Transformable) {
			try {
				markupOutput.append(((Transformable) childElement).transform());
			} catch (Exception except) {
				// A failing child is logged and skipped, so one broken section does not stop the
				// remaining children from rendering.
				Log.logger.logp(Level.SEVERE, CLASS_NAME,
						"renderChildFilterElement", "Error transforming the "
								+ "bean '" + childElement.getName(), except);
			}
		}
	}

	public void renderHelpButton(MarkupOutput markupOutput) {
		HelpHelper.renderHelpButton(markupOutput, getStringValue(helpType),
				getStringValue(helpTopic), getEditor());
	}

	public void renderCloseButton(MarkupOutput markupOutput) {
		// The client-side close call looks up the bone by getBoneId, the same id that
		// getMainDivAttributes writes on the main div.
		getEditor().renderCloseButton(markupOutput, getCloseEvent(),
				"ralrerix.bone('" + getBoneId() + "').closeEditor();");
	}

	public void renderHeaderAddCondition(MarkupOutput markupOutput) {
		/*
		 * The add condition button is rendered only if the parameter allows it.
		 */
		if (_showAddConditionButton.getValue() != Boolean.TRUE) {
			// When the parameter is off, nothing at all is rendered, not even the non-editable
			// text.
			return;
		}

		/*
		 * Render an active link/button when the expression can be edited,
		 * otherwise render the text as non editable.
		 */
		String title = getDescriptor(1994);
		// The active control needs three things: view filter edit mode 1, an editable expression
		// and an editable bean. If any is missing, the same non-editable text span is rendered.
		if (_filterElement.getVFExpressionEditMode() == 1
				&& canEditExpression()) {

			if (isEditable()) {
				WebEvent addConditionEvent = getAddConditionEvent();
				if (isDhtml()) {
					Tag spanTag = getTagsFactory().newSpanTag();
					// Clearing onclick leaves the href as the only handler. The href holds the
					// generated event call followed by a call to submitUpdateManagerChanges.
					Tag imgLinkTag = generateAnchor(null);
					imgLinkTag.setAttribute("onclick", null);
					StringBuffer js = new StringBuffer();
					js.append("javascript:");
					// No restore-state event is put first when adding a condition.
					generateUpdateManagerEventJSString(js,
							_filterElement.getPath(), addConditionEvent, null,
							false);
					imgLinkTag.setAttribute("href", js
							.toString()
							+ ";submitUpdateManagerChanges();");
					spanTag.addChild(imgLinkTag);

					Tag buttonImage = imgLinkTag.addChild("img");
					buttonImage.setAttribute("src", _imgBlank);
					buttonImage
							.setCssClass("mstrIcon-btn mstrIcon-btnAddCondition");
					imgLinkTag.addChild("span").addTextChild(title);
					spanTag.render(markupOutput);
				} else {
					Tag spanTag = getTagsFactory().newSpanTag();
					// Without DHTML the image input is named after the multi-event argument and
					// carries the serialized add-condition event as its value, so clicking it
					// posts that event with the form.
					String eventValue = generateMultiEventArgumentString(
							addConditionEvent, null, false);
					String eventName = getMultiEvent().getArgumentName(
							1024001);
					String buttonIcon = "mstrIcon-btn mstrIcon-btnAddConditionHTML";
					InputTag buttonImage = HTMLHelper.newInputImage(eventName,
							_imgBlank, "1", "1", title, newNamespaceEncoder());
					// This fixed id ties the label below to the input.
					buttonImage.setAttribute("id",
							"addConditionButton");
					buttonImage.setAttribute("align",
							"absmiddle");
					buttonImage.setCssClass(buttonIcon);
					buttonImage.setValue(eventValue);
					spanTag.addChild(buttonImage);

					Tag label = getTagsFactory().newTag("label");
					label.setAttribute("for",
							"addConditionButton");
					label.addTextChild(title);
					spanTag.addChild(label);
					spanTag.render(markupOutput);
				}
			} else {
				Tag spanTag = getTagsFactory().newSpanTag();
				spanTag.setCssClass(_cssAddConditionNonEditable);
				spanTag.addTextChild(title);
				spanTag.render(markupOutput);
			}
		} else {
			Tag spanTag = getTagsFactory().newSpanTag();
			spanTag.setCssClass(_cssAddConditionNonEditable);
			spanTag.addTextChild(title);
			spanTag.render(markupOutput);
		}
	}

	public void renderHeaderClearAll(MarkupOutput markupOutput) {
		// The clear-all control appears only when the view filter or the view limit expression is
		// non-empty.
		if (isFilterEditorFrameEmpty() == false) {
			String title = getStringFromDescriptorFP(_clearFilterImageTxtParam);
			Tag spanTag = getTagsFactory().newSpanTag();

			WebEvent event = getClearAllEvent();
			// For example, a bean named "vf1" gives "clearAll_vf1", shared by the input's id and
			// name and the label's for attribute.
			String eventId = "clearAll_" + _bean.getName();
			InputTag image = HTMLHelper.newInputImage(eventId, _imgBlank, "1",
					"1", title, newNamespaceEncoder());
			spanTag.addChild(image);

			image.setAttribute("id", eventId);
			image.setAttribute("title", title);
			image.setCssClass("mstrIcon-btn mstrIcon-btnClearFilter");
			image.setAttribute("align",
					"absmiddle");

			if (isDhtml()) {
				StringBuffer buffer = new StringBuffer();
				buffer.append("javascript:");
				// The script emits the clear-all call first. When auto-apply is on, an apply call
				// follows whose one argument is the auto-apply flag. isAutoSynchronizeEnabled
				// returns getAutoApply, so that value is always "1" in this branch.
				generateUpdateManagerEventJSString(buffer,
						_filterElement.getPath(), event, null, false);

				if (isAutoSynchronizeEnabled()) {
					String autoApply = getAutoApply() ? "1" : "0";
					WebEvent applyEvent = getApplyEvent();
					generateUpdateManagerEventJSString(buffer,
							_filterElement.getPath(), applyEvent, new String[] {
									String
											.valueOf(262144034),
									autoApply }, false);
				}

				image.setAttribute("onclick", buffer
						.toString());
			} else {
				// On the form path the input is named after the multi-event argument, and its
				// value lists one or two serialized events.
				image
						.setAttribute(
								"name",
								getMultiEvent().getArgumentName(
										1024001));

				String eventValue = null;
				if (isAutoSynchronizeEnabled()) {
					String autoApply = getAutoApply() ? "1" : "0";
					WebEvent applyEvent = getApplyEvent();
					// The null entry means the clear-all event gets no arguments. The second entry
					// gives the apply event its own argument name paired with "1", since this
					// branch runs only with auto-apply on.
					String[][] arguments = new String[][] {
							null,
							new String[] {
									applyEvent
											.getArgumentName(262144034),
									autoApply } };
					eventValue = generateMultiEventArgumentString(
							new WebEvent[] { event, applyEvent }, arguments,
							false);
				} else {
					eventValue = generateMultiEventArgumentString(event, null,
							false);
				}
				image.setValue(eventValue);
			}

			Tag label = getTagsFactory().newTag("label");
			label.setAttribute("for", eventId);
			// The label text comes from a fixed descriptor, not from the clearFilterImageTxt
			// parameter, which sets only the input's title.
			label.addTextChild(getDescriptor(1763));
			spanTag.addChild(label);

			spanTag.render(markupOutput);
		}
	}

	public void renderHeaderAutoApply(MarkupOutput markupOutput) {
		if (!isReport()) {
			// The auto apply button appears only for reports.
			return;
		}

		// The button starts enabled only for an editable bean. The loop ends as soon as any
		// FilterElementBean child disables it, and other children are skipped.
		boolean enableButton = isEditable();
		for (int i = 0; enableButton == true
				&& i < _filterElement.getChildCount(); i++) {
			if (_filterElement.getChild(i) instanceof FilterElementBean) {
				FilterElementBean child = (FilterElementBean) _filterElement
						.getChild(i);
				// A child keeps the button enabled only when its expression edit mode is 1 and
				// either auto-apply is on or the child is unmodified. For example, auto-apply off
				// with one modified child disables the button.
				enableButton = child.getExpressionBean()
						.getExpressionEditMode() == 1
						&& (getAutoApply() || child.getExpressionBean()
								.isModified() == false);
			}
		}

		// In design mode nothing is rendered, although the enable check above has already run.
		if (!isDesignMode()) {
			Tag spanTag = TagsFactory.getInstance().newSpanTag();

			Tag buttonTag;
			String buttonId = "autoApplyButton";
			if (enableButton) {
				WebEvent event = _filterElement.getWebEvent(81001);
				InputTag image = HTMLHelper.newInputImage(buttonId, _imgBlank,
						"1", "1", "", newNamespaceEncoder());
				image.setAttribute("align",
						"absmiddle");

				if (isDhtml()) {
					// The argument asks for the opposite of the current state, "0" when auto-apply
					// is on and "1" when off, so a click toggles it. The restore-state event goes
					// first because the flag is true.
					String[] eventArgs = {
							String
									.valueOf(81001),
							getAutoApply() ? "0" : "1" };
					StringBuffer buffer = new StringBuffer();
					buffer.append("javascript:");
					generateUpdateManagerEventJSString(buffer,
							_filterElement.getPath(), event, eventArgs, true);
					image.setAttribute("onclick", buffer
							.toString());
				} else {
					image
							.setAttribute(
									"name",
									getMultiEvent().getArgumentName(
											1024001));
					image
							.setValue(generateMultiEventArgumentString(
									event,
									new String[] {
											event
													.getArgumentName(81001),
											getAutoApply() ? "0" : "1" }, true));
				}
				buttonTag = image;
			} else {
				// A disabled button is a plain image with no event attached.
				buttonTag = HTMLHelper.newImageTag(_imgBlank, "1", "1", "");
			}
			buttonTag.setAttribute("id", buttonId);
			// Four CSS classes cover the combinations of enabled or disabled with the current
			// auto-apply state.
			if (enableButton) {
				if (getAutoApply()) {
					buttonTag.setCssClass("mstrIcon-ls mstrIconAutoApplyOn");
				} else {
					buttonTag.setCssClass("mstrIcon-ls mstrIconAutoApplyOff");
				}
			} else {
				if (getAutoApply()) {
					buttonTag
							.setCssClass("mstrIcon-ls mstrIconAutoApplyOnDisabled");
				} else {
					buttonTag
							.setCssClass("mstrIcon-ls mstrIconAutoApplyOffDisabled");
				}
			}
			spanTag.addChild(buttonTag);
			spanTag.addTextChild("&nbsp;");
			Tag label = TagsFactory.getInstance().newTag("label");
			label.setAttribute("for", buttonId);
			label.addTextChild(getDescriptor(1996));
			spanTag.addChild(label);

			spanTag.render(markupOutput);
		}
	}

	public void renderApplyCancelButtons(MarkupOutput markupOutput) {
		Tag tableTag = getTagsFactory().newTableTag();
		tableTag.setAttribute("border", "0");
		tableTag.setAttribute("cellspacing", "0");
		tableTag.setAttribute("cellpadding", "1");

		Tag trTag = getTagsFactory().newRowTag();
		tableTag.addChild(trTag);

		Tag tdTag = getTagsFactory().newCellTag();
		trTag.addChild(tdTag);
		tdTag.setAttribute("align", "LEFT");
		tdTag.setAttribute("nowrap", "");
		tdTag.addTextChild("&nbsp;&nbsp;&nbsp;");

		// Apply and cancel are enabled only when the bean is modified and both the view filter and
		// view limit edit modes are 1. Otherwise both buttons get the disabled attribute and CSS
		// class.
		boolean vfAllowed = _filterElement.getVFExpressionEditMode() == 1;
		boolean vlAllowed = _filterElement.getVLExpressionEditMode() == 1;

		boolean allowApply = _filterElement.isModified() && vfAllowed
				&& vlAllowed;

		// This hidden input always posts the apply event's argument with the value "1".
		tdTag
				.addChild(HTMLHelper.newInputHidden(getApplyEvent()
						.getArgumentName(262144034), "1",
						newNamespaceEncoder()));
		WebEvent event = getApplyEvent();
		InputTag submitTag = HTMLHelper.newInputSubmit(String
				.valueOf(event.getID()), getDescriptor(134), newNamespaceEncoder());
		submitTag.setCssClass("mstrButton");
		if (!allowApply) {
			submitTag.setAttribute("disabled", "1");
			submitTag.setCssClass("mstrButton mstrButtonDisabled");
		}
		// In DHTML mode this adds an onclick. Without DHTML the input stays a plain submit
		// identified by the event id.
		addEventToApplyCancelInput(event, submitTag);
		tdTag.addChild(submitTag);

		tdTag = getTagsFactory().newCellTag();
		trTag.addChild(tdTag);
		tdTag.setAttribute("align", "LEFT");
		tdTag.setAttribute("nowrap", "");

		event = getCancelAllEvent();
		submitTag = HTMLHelper.newInputSubmit(String.valueOf(event.getID()),
				getDescriptor(221), newNamespaceEncoder());
		submitTag.setCssClass("mstrButton");
		if (!allowApply) {
			submitTag.setAttribute("disabled", "1");
			submitTag.setCssClass("mstrButton mstrButtonDisabled");
		}

		addEventToApplyCancelInput(event, submitTag);
		tdTag.addChild(submitTag);
		tableTag.render(markupOutput);
	}

	public void renderEditorTitle(MarkupOutput markupOutput) {
		markupOutput.append(getEditorTitle());
	}

	public void renderEmptyFilterMessage(MarkupOutput markupOutput) {
		try {
			// The message shows only when both expressions are empty. Any exception while checking
			// or rendering is logged as a warning and swallowed, so the rest of the panel still
			// renders.
			if (isFilterEditorFrameEmpty()) {
				Tag spanTag = getTagsFactory().newSpanTag();
				String emptyMsg = getEmptyFilterMessage();
				spanTag.setCssClass("info");
				spanTag.addTextChild(emptyMsg);
				spanTag.render(markupOutput);
			}
		} catch (Exception except) {
			Log.logger.logp(Level.WARNING, CLASS_NAME,
					"renderEmptyFilterMessage", except.getMessage());
		}

	}

	/*---Protected & Private Methods----------------------------------------*/

	protected boolean isOpen() {
		// A target bean lacking the "is-viewable-report" feature forces the panel closed. With no
		// target bean, the inherited decision applies.
		if (_filterElement.getTargetBean() != null
				&& !_filterElement.getTargetBean().isFeatureAvailable(
						"is-viewable-report")) {
			return false;
		}

		return super.isOpen();
	}

	/*---Event Accessors----------------------------------------*/
	@Deprecated
	public WebEvent getHelpEvent() {

		// The help event gets a fixed topic-file argument. If the bean has no such event, null is
		// returned.
		WebEvent event = _filterElement
				.getWebEvent(3046);
		if (event != null)
			event.setArgumentValue(3037,
					"Filter.htm");

		return event;
	}

	public WebEvent getCloseEvent() {

		// The close event carries the bean name, the same name behind getBoneId. Returns null when
		// the bean has no such event.
		WebEvent event = _filterElement
				.getWebEvent(6012);
		if (event != null)
			event.setArgumentValue(6034,
					getBeanName());

		return event;
	}

	public WebEvent getAddConditionEvent() {
		return _filterElement.getWebEvent(262144001);
	}

	public WebEvent getCancelAllEvent() {
		return _filterElement.getWebEvent(262144024);
	}

	protected Editor getEditor() {
		// Built on first use. Title and image path are fixed at that moment, so later parameter
		// changes do not reach the cached editor.
		if (_editor == null) {
			_editor = GuiElementFactory.getInstance().newEditor(
					getAppContext());
			_editor.setWebComponent(_bean);
			_editor.setImageBasePath(getImageFolder());
			_editor.setTitle(getEditorTitle());
		}
		return _editor;
	}

	public WebEvent getClearAllEvent() {
		return _filterElement.getWebEvent(262144007);
	}

	public WebEvent getApplyEvent() {
		return _filterElement.getWebEvent(262144023);
	}

	/**
	 * The multi-event carries several serialized events in one form argument for the non-DHTML
	 * controls.
	 */
	private WebEvent getMultiEvent() {
		return _filterElement.getWebEvent(1024001);
	}

	/*---Customizable Methods----Methods for customizations------------------*/
	protected String getEmptyFilterMessage() {
		// Overridable text for the empty-filter message, read from a fixed descriptor.
		return getDescriptor(179);
	}

	public boolean isEditableOrEmpty() {
		return isFilterEditorFrameEmpty() || isEditable();
	}

	public Map getMainDivAttributes() {
		HashMap divAttributes = new HashMap();
		// The script class, position style, separator and default-mode attributes are written only
		// in DHTML mode. The id is written in both modes.
		if (isDhtml()) {
			divAttributes.put("scriptclass", getScriptClass());
			divAttributes.put("style",
					"position: relative;");
			divAttributes.put("is",
					"~");
			divAttributes.put("def_att_edit_mode", _defaultAttrQualModeParam
					.getValue().toString());
		}
		divAttributes.put("id", getBoneId());
		return divAttributes;
	}

	private String getBeanName() {
		return _filterElement.getName();
	}

	protected String getImageFolder() {
		// Resolved once and cached. Without an app context the relative "../images/" path is used.
		if (_imageFolder == null) {
			AppContext context = getAppContext();
			if (context != null) {
				_imageFolder = context
						.getResourcesFolder("Image");
			} else {
				// just to prevent a NPE
				_imageFolder = "../images/";
			}
		}
		return _imageFolder;
	}

	protected boolean isFilterEditorFrameEmpty() {

		// Empty only when ExpressionHelper finds both the view filter and the view limit
		// expressions empty.
		return ExpressionHelper.isFilterEmpty(_filterElement
				.getViewFilterBean().getExpression())
				&& ExpressionHelper.isFilterEmpty(_filterElement
						.getViewLimitBean().getExpression());
	}

	public boolean isEditable() {
		return _filterElement.isEditable();
	}

	private boolean canEditExpression() {
		// Only the view filter expression is checked; the view limit expression plays no part.
		return _filterElement.getViewFilterBean().getExpression()
				.getExpressionHelper().canEditExpression();
	}

	private void addEventToApplyCancelInput(WebEvent event, InputTag inputTag) {
		if (isDhtml()) {
			// Arguments come in key, value pairs: the auto-apply key with the inverse of the
			// current setting, and the apply-argument key with "1". For example, auto-apply off
			// yields keys [81001, 262144034] with values ['1', '1'], after any restore-state call.
			String[] eventArgs = {
					String.valueOf(81001),
					getAutoApply() ? "0" : "1",
					String.valueOf(262144034),
					"1" };
			StringBuffer buffer = new StringBuffer();
			buffer.append("javascript:");
			generateUpdateManagerEventJSString(buffer,
					_filterElement.getPath(), event, eventArgs, true);
			inputTag
					.setAttribute("onclick", buffer.toString());
		}
	}

	protected boolean isDesignMode() {
		boolean isDesign = false;
		// Design mode means a report frame bean whose design mode is 1. With no report frame bean,
		// design mode is off.
		if (_filterElement.getReportFrameBean() != null) {
			isDesign = _filterElement.getReportFrameBean().getDesignMode() == 1;
		}
		return isDesign;
	}

	public boolean getAutoApply() {

		// In design mode auto-apply always reads as off, whatever the bean holds.
		if (!isDesignMode()) {
			return _filterElement.getAutoApply();
	   }
		else {
			return false;
		}
	}

	public boolean isAutoSynchronizeEnabled() {
		// Same as getAutoApply, so it is also false in design mode.
		return getAutoApply();
	}

	public boolean isApplyCancelEnabled() {
		// Equivalent to: auto-synchronize off, and either the target is not a report or the bean
		// is editable. For example, a non-editable report with auto-apply off gives false, while a
		// non-report target with auto-apply off gives true.
		return (!isAutoSynchronizeEnabled() && isEditable() && isReport())
				|| (!isAutoSynchronizeEnabled() && !isReport());

	}

	private String getEditorTitle() {
		return getStringFromDescriptorFP(_titleParam);
	}

	protected String getBoneId() {
		// For example, a bean named "vf1" yields "vf1_pane". This serves as the main div id and
		// the bone id in the close script.
		return getBeanName() + "_pane";
	}

	public String getDescription() {
		return "This transform displays the View Filter "
				+ "Panel on the Report page. It displays the "
				+ "View Filter along with the View Limits";
	}

	protected String getStringFromDescriptorFP(FormalParameter param) {
		// A null or empty value returns the default as is, with no descriptor lookup. A numeric
		// value is replaced by its descriptor text, and any other string is returned unchanged.
		// For example, "1994" becomes descriptor text while "Clear Filter" stays as typed. The
		// cast expects a String value.
		String value = (String) param.getValue();
		if (value == null || value.length() == 0) {
			value = (String) param.getDefaultValue();
		} else {
			try {
				int descId = Integer.parseInt(value);
				value = getDescriptor(descId);
			} catch (NumberFormatException e) {
				// not a descriptor number then it is simply a string.
			}
		}
		return value;
	}

	/**
	 * Add the necessary javascript code to submit a WebEvent via the DHTML
	 * inline events.
	 * 
	 * @param buffer
	 *            the StringBuffer where the generated javascript will be added.
	 * @param source
	 *            the WebEvent's source path.
	 * @param event
	 *            the WebEvent to add a JS call to.
	 * @param argKeysAndValues
	 *            the event arguments to add.
	 * @param includeRestoreStateEvent
	 *            <code>true</code> to add the event to restore the Advanced
	 *            Edit Mode
	 */
	protected final void generateUpdateManagerEventJSString(StringBuffer buffer,
			String source, WebEvent event, String argKeysAndValues[],
			boolean includeRestoreStateEvent) {
		// restore state event if needed
		if (includeRestoreStateEvent) {
			// When the flag is set and the view filter edit mode has a restore-state event, that
			// call is emitted first with argument 262144036 set to "0". It goes through a
			// recursive call with the flag off, so it cannot nest further.
			WebEvent restoreModeEvent = getRestoreStateEvent();
			if (restoreModeEvent != null) {
				String[] args = {
						String
								.valueOf(262144036),
						"0" };
				generateUpdateManagerEventJSString(buffer,
						_filterElement.getPath(), restoreModeEvent, args, false);
			}
		}
		// Output shape: submitUpdateManagerEvent(this, 'source', id, [keys], ['values']);. Keys at
		// even indexes are written unquoted, and values at odd indexes are single-quoted. For
		// example, {"81001","1"} gives [81001], ['1']; an odd-length array gives one more key than
		// values.
		buffer.append(" submitUpdateManagerEvent(this, '");
		buffer.append(source);
		buffer.append("', ");
		buffer.append(event.getID());
		buffer.append(", [");
		if (argKeysAndValues != null) {
			for (int i = 0; i < argKeysAndValues.length; i += 2) {
				if (i != 0) {
					buffer.append(", ");
				}
				buffer.append(argKeysAndValues[i]);
			}
		}
		buffer.append("], [");
		if (argKeysAndValues != null) {
			for (int i = 1; i < argKeysAndValues.length; i += 2) {
				if (i != 1) {
					buffer.append(", ");
				}
				buffer.append("'" + argKeysAndValues[i] + "'");
			}
		}
		buffer.append("]);");
	}

	public WebEvent getRestoreStateEvent() {
		WebEvent restoreStateEvent = null;
		// Edit modes 3 through 7 each map to their own restore event. Any other mode, including 1,
		// yields null, and callers then skip the restore step.
		switch (_filterElement.getVFExpressionEditMode()) {
		case 3:
			restoreStateEvent = _filterElement
					.getWebEvent(262144016);
			break;
		case 4:
			restoreStateEvent = _filterElement
					.getWebEvent(262144017);
			break;
		case 5:
			restoreStateEvent = _filterElement
					.getWebEvent(262144018);
			break;
		case 6:
			restoreStateEvent = _filterElement
					.getWebEvent(262144019);
			break;
		case 7:
			restoreStateEvent = _filterElement
					.getWebEvent(262144020);
			break;
		}
		return restoreStateEvent;
	}

	protected final String generateMultiEventArgumentString(
			WebEvent[] events, String[][] argKeysAndValues,
			boolean includeRestoreStateEvent) {
		// The result is one serialized list: the optional restore-state entry first, then one
		// entry per event in order. argKeysAndValues must have an entry for each event index; a
		// null entry means no arguments.
		FlatStateSerializer serializer = new FlatStateSerializer();
		ArrayList eventList = new ArrayList();

		if (includeRestoreStateEvent) {
			WebEvent restoreStateEvent = getRestoreStateEvent();
			if (restoreStateEvent != null) {
				// Here the key is the restore event's argument name, where the script path uses
				// the raw id.
				String[] argKeysAndValuesSingle = new String[] {
						restoreStateEvent
								.getArgumentName(262144036),
						"0" };
				eventList.add(getSingleMultiEventArgumentString(restoreStateEvent,
						argKeysAndValuesSingle));
			}
		}

		for (int i = 0; i < events.length; i++) {
			eventList.add(getSingleMultiEventArgumentString(events[i],
					argKeysAndValues[i]));
		}

		serializer.addValues(eventList);
		return serializer.getState();
	}

	protected final String generateMultiEventArgumentString(
			WebEvent event, String[] eventArgKeyAndValues,
			boolean isRestoreStateEventIncluded) {
		// Wraps the single event and its argument array so the array form does the work.
		WebEvent[] events = new WebEvent[] { event };
		String[][] argKeysAndValues = new String[][] { eventArgKeyAndValues };
		return generateMultiEventArgumentString(events, argKeysAndValues,
				isRestoreStateEventIncluded);
	}

	private String getSingleMultiEventArgumentString(WebEvent event, String[] argKeyAndValue) {
		// Each entry holds the event id, the source path, then every argument string in order,
		// with key and value pairs flattened as given.
		FlatStateSerializer serializer = new FlatStateSerializer();
		serializer.addStr(String.valueOf(event.getID()));
		String sourcePath = event.getSourcePath();
		// Without an explicit source path, the path is the source's path plus "." plus the event
		// id. For example, "root.vf" and 262144007 give "root.vf.262144007".
		if (sourcePath == null) {
			sourcePath = event.getSource().getPath() + "." + event.getID(); 
		}
		serializer.addStr(sourcePath);
		if (argKeyAndValue != null) {
			for (int i = 0; i < argKeyAndValue.length; i++) {
				serializer.addStr(argKeyAndValue[i]);
			}
		}
		ArrayList argEventList = new ArrayList();
		argEventList.add(serializer.getState());
		return serializer.getState();
	}

	protected int getBeanStateLevel() {
		// The state level that renderEventHiddenInputs hands to generateHiddenInputsForEventList.
		return 1;
	}

	protected String getScriptClass() {
		// Written as the scriptclass attribute of the main div in DHTML mode.
		return "mstrFilterEditorImpl";
	}
	
	private boolean isReport() {
		// Only a ReportBean target counts as a report; a null target does not.
		return _filterElement.getTargetBean() instanceof ReportBean;
	}
}
