package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.WebAppRuntimeException;
import com.ralrerix.web.app.beans.FilterElementBean;
import com.ralrerix.web.app.beans.PromptsContainerBean;
import com.ralrerix.web.app.beans.ReportFrameBean;
import com.ralrerix.web.app.utils.BeanHelper;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.JsonGenerator;
import com.ralrerix.web.beans.ExpressionBean;
import com.ralrerix.web.beans.GenericWebEvent;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.TransformInstance;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.tags.CellTag;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.RowTag;
import com.ralrerix.web.tags.TableTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;
import com.ralrerix.web.transform.KeyDoesNotExistException;
import com.ralrerix.web.transform.TransformDoesNotExistException;
import com.ralrerix.web.transform.WebTransformException;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

public class ReportFrameGenericTransform extends FrameGenericTransform {

	/**
	 * This is the name of this class:
	 * <i>com.ralrerix.web.app.transforms.ReportFrameGenericTransform</i>
	 * .
	 */
	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.ReportFrameGenericTransform";

	// Formal parameters to allow the styles for prompts to be chosen
	// correctly.
	protected FormalParameter promptsCreateStyle;
	protected FormalParameter promptsEditStyle;
	protected FormalParameter promptsSavingStyle;
	protected FormalParameter promptsExecuteStyle;

	/**
	 * Various formal parameters that are available for specifying transform
	 * attributes from a style.
	 */
	public static final String FP_PROMPTS_EDIT_STYLE = "promptsEditStyle";
	public static final String FP_PROMPTS_CREATE_STYLE = "promptsCreateStyle";
	public static final String FP_PROMPTS_SAVING_STYLE = "promptsSavingStyle";
	public static final String FP_PROMPTS_EXECUTE_STYLE = "promptsExecuteStyle";

	/**
	 * Private cache variable for the ReportFrameBean
	 */
	private ReportFrameBean _rfb;

	/**
	 * Constructor
	 */
	public ReportFrameGenericTransform() {
		// Add the formal parameters used to determine how to pick
		// the prompts create/edit style
		promptsCreateStyle = addFormalParameter(
				FP_PROMPTS_CREATE_STYLE,
				1,
				"",
				"This is the name of the style to use to transform a prompted grid when creating new reports.");
		setAnnotation(promptsCreateStyle, FormalParameterAnnotation.USABLE);

		promptsEditStyle = addFormalParameter(
				FP_PROMPTS_EDIT_STYLE,
				1,
				"",
				"This is the name of the style to use to transform a prompted grid when editing reports.");
		setAnnotation(promptsEditStyle, FormalParameterAnnotation.USABLE);

		promptsSavingStyle = addFormalParameter(
				FP_PROMPTS_SAVING_STYLE,
				1,
				"",
				"This is the name of the style to use to transform a prompted grid when trying to save edited or created report which have prompts to be resolved before saving.");
		setAnnotation(promptsSavingStyle, FormalParameterAnnotation.USABLE);

		promptsExecuteStyle = addFormalParameter(
				FP_PROMPTS_EXECUTE_STYLE,
				1,
				"",
				"This is the name of the style to use to transform a prompted grid when normal report execution.");
		setAnnotation(promptsExecuteStyle, FormalParameterAnnotation.USABLE);
	}

	/**
	 * Perform initialization of transform that need to know which bean is being
	 * transformed.
	 * 
	 * @param transformable
	 */
	@Override
	public void initializeTransform(Transformable transformable) {
		// The superclass must run first, because getReportFrameBean() casts _frame, which the
		// superclass initialization is expected to set.
		super.initializeTransform(transformable);

		// The report filter editor is made read-only unless both "use-report-filter-editor" and
		// "modify-report-list" are available. The null check keeps frames without a filter editor
		// out of this path.
		if ((!(getReportFrameBean().getReportBean().isFeatureAvailable("use-report-filter-editor") && getReportFrameBean()
				.getReportBean().isFeatureAvailable("modify-report-list")))
				&& getReportFrameBean().getReportFilterEditor() != null) {

			getReportFrameBean().getReportFilterEditor().setEditable(false);
		}
	}

	public void renderEditorMessage(MarkupOutput out, String jspName) {
		displayComponent(out, jspName, _frame.getEditorMessage());
	}

	public void renderEmptyIFrameComponent(MarkupOutput out, String jspName) {
		displayComponent(out, jspName, "");
	}

	public Map getReportDataCellAttributes() {

		HashMap props = new HashMap();
		// The "tg" attribute is always set to "false" on report data cells.
		props.put("tg", "false");

		return props;
	}

	/**
	 * Rendering additional content when processing is complete. This method is
	 * overridden to add the report frame's dynamic script class in DHTML mode.
	 * 
	 * @param t
	 */
	@Override
	public void transformForRequestSuccessful(MarkupOutput t) {
		if (isDhtml()) {
			addDynamicScriptClass("mstrReportFrameImpl");
		}

		super.transformForRequestSuccessful(t);
	}

	/**
	 * Creates a generic formTag.
	 */
	private Tag generateFormTag() {
		return getEventManager().generateForm(_frame, isTrue(iframeEnabled));
	}

	/**
	 * Returns HashMap of name/value pairs which are attributes of a generic
	 * formTag on the report transform.
	 */
	public Map getReportFormAttributes() {
		HashMap attList = new HashMap();
		Tag tag = generateFormTag();
		String key = null;

		Enumeration keys = tag.getAttributeNames();
		while (keys.hasMoreElements()) {
			key = (String) keys.nextElement();
			attList.put(key, tag.getAttribute(key));
		}

		// Overrides any id or name from the generated form. Incremental fetch locates the report's
		// form by this fixed value, so it must not change.
		attList.put("id", "ReportEditorGrid");// ReportEditorGrid is used to
												// identify the report's form,
												// for the incremental fetch.
		attList.put("name", "ReportEditorGrid");

		// DHTML modification to add dhtml submissions.
		if (isDhtml()) {
			// In DHTML mode, checkbox values are submitted only when
			// incrementalFetchCheckBoxesScript is defined on the page, and page state is always
			// appended before submit.
			StringBuffer onsubmit = new StringBuffer("");
			onsubmit.append("if(incrementalFetchCheckBoxesScript) { " + "submitAllCheckBoxes(this); } ");
			onsubmit.append("appendPageState(this);");

			attList.put("onsubmit", onsubmit.toString());
		}

		return attList;
	}

	/**
	 * Returns HTML for hidden report ID field and report statefullness. This is
	 * here to add to the report's main form.
	 */
	public void renderReportFormHiddenInputs(MarkupOutput out) {
		WebEvent event;

		// State for statefullness.
		if ((event = _frame.getWebEvent(5005)) != null) {

			HTMLHelper
					.generateHiddenInputsForEvent(out, newHiddenInputBuilder(), indent, event, isDHTML,
							1);
		}

		Enumeration tagsList = generateFormTag().getChildren();

		Object nextElement;

		while (tagsList.hasMoreElements()) {
			nextElement = tagsList.nextElement();
			// If it's a tag, then render it and stuff it into the output
			if (nextElement instanceof Tag) {
				((Tag) nextElement).render(out);
			} else if (nextElement instanceof MarkupOutput) {
				out.append((MarkupOutput) nextElement);
			} else
				out.append((String) nextElement);
		}
	}

	@Override
	public void renderIFrameComponent(MarkupOutput out, String jspName) {
		Object component = _frame.getIFrameComponent(jspName);
		// A WebComponent is rendered by name into its own buffer and then wrapped for the iframe.
		// Every other component type keeps the superclass behaviour.
		if (component instanceof WebComponent) {
			WebComponent bean = (WebComponent) component;

			MarkupOutput mo = WebBeanFactory.getInstance().newMarkupOutput();
			renderBean(mo, bean.getName());

			displayComponent(out, jspName, mo, true);
		} else
			super.renderIFrameComponent(out, jspName);
	}

	// This method will look through the current bean's root to find the
	// requested component, based on the provided name, and render it
	// onto the output channel given.

	public void renderBean(MarkupOutput out, String name, String settingName, boolean markChanged) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "renderBean", new Object[] { out,
					name, settingName });

		// Root of the template
		WebComponent template = _bean.getRoot();

		// Get the specified component by name. Can be the grid bean or the
		// grid's template.
		WebComponent component = template.searchChild(name);

		// If this can only be displayed as a result of modification
		if (markChanged)
			component.setChanged(true);

		// Render the component onto our output channel
		renderBean(out, component, settingName);

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "renderBean");
	}

	public void renderVisualization(MarkupOutput out, String name, boolean markChanged) {

		// Root of the template
		WebComponent bean = _bean.getRoot();

		// Get the specified component by name. Can be the grid bean or the
		// grid's template.
		ReportBean report = (ReportBean) bean.searchChild(name);

		try {
			// check that visualization settings have not been modified by
			// previous transformations
			VisualizationsHelper.checkVisualizationSettings(report, this.getAppContext());

			// Render the component onto our output channel
			// and mark as changed if requested
			renderBean(out, name, VisualizationsHelper.getVisualizationSettings(report).getSelectedVisualization(),
					markChanged);

		} catch (WebAppRuntimeException re) {
			// When the visualization settings are rejected, the error style replaces the
			// visualization. The report is still marked changed on request so it gets re-rendered.
			if (markChanged) {
				report.setChanged(true);
			}

			TransformInstance styleInstance = BeanHelper.addStyle(report, "reportErrorVisualizationStyle");

			// If the error style cannot be added, the failure produces no output at all for this
			// report.
			if (styleInstance != null) {
				try {
					// add the error message to style
					FormalParameter errorMessageFP = styleInstance.getTransform().getFormalParams()
							.getFormalParameter("errorMessage");
					errorMessageFP.setValue(re.getMessage());

					// In block mode with sub-block rendering, the error style inherits this
					// transform's display mode so it renders in the same mode as its parent.
					if (isBlockMode() && renderSubBlock()) {
						AppTransform subStyle = (AppTransform) styleInstance.getTransform();
						subStyle.setDisplayMode(getDisplayMode());
					}

					styleInstance.getTransform().transform(report, out);
				} catch (IllegalArgumentException argex) {
					Log.logger.logp(Level.SEVERE, CLASS_NAME, "renderVisualization",
							"Unexpected error while displaying visualization: " + re.getLocalizedMessage(), re);
				}
			}
		}
	}

	@Override
	public Class getSupportedBeanType() {

		return ReportFrameBean.class;
	}

	/**
	 * Private accessor for the report frame bean, using the local cache.
	 * 
	 * @return
	 */
	private ReportFrameBean getReportFrameBean() {
		// The cast is done once and cached. Because _rfb is never cleared, the first _frame seen
		// by this instance is the one used from then on.
		if (_rfb == null) {
			_rfb = (ReportFrameBean) _frame;
		}

		return _rfb;
	}

	/**
	 * This method returns the local prompt style name to be used by the
	 * transformation of the prompts grid transformation.
	 * 
	 * This method is used to resolve which of the four FormalParameters to use
	 * to find the name of the style to actually use. If the ReportFrameBean
	 * sets a style name in its promptStyle attribute, it will be used.
	 * 
	 * @return
	 */
	private String getPromptStyleName() {
		String styleName = _frame.getPromptStyle();

		if (styleName != null && styleName.length() > 0)
			return styleName;

		// Execution mode picks the formal parameter: 4 uses the create style, 1 the edit style, 5
		// the saving style, and every other value falls back to the execute style. An explicit
		// prompt style set on the frame wins over all four.
		if (getReportFrameBean().getExecutionMode() == 4)
			styleName = getStringValue(promptsCreateStyle);
		else if (getReportFrameBean().getExecutionMode() == 1)
			styleName = getStringValue(promptsEditStyle);
		else if (getReportFrameBean().getExecutionMode() == 5)
			styleName = getStringValue(promptsSavingStyle);
		else
			styleName = getStringValue(promptsExecuteStyle);

		return styleName;
	}

	protected WebEvent getDesignModeEvent() {
		return _frame.getWebEvent(6010);
	}

	/**
	 * A filter counts as being edited when its expression bean is in any edit mode other than 1. A
	 * missing filter or expression counts as not edited.
	 */
	private boolean isEditingFilter(int name) {
		boolean editable = false;
		FilterElementBean filter = getReportFrameBean().getFilterElement(name);
		if (filter != null) {
			ExpressionBean fb = filter.getExpressionBean();
			if (fb != null) {
				editable = fb.getExpressionEditMode() != 1;
			}
		}
		return editable;
	}

	public boolean isDesignTemplateDisplayed() {
		// Stage 2 shows the template. Stage -1, meaning design mode is disabled, always shows it.
		return getReportFrameBean().getDesignModeStage() == 2 ||
		// -1 means that we do not have
				// design mode enabled. When design
				// mode is disabled, the
				// template is always
				// displayed
				getReportFrameBean().getDesignModeStage() == -1;
	}

	public boolean isDesignFilterDisplayed() {
		// Stage 3 shows the filter. Stage -1, meaning design mode is disabled, always shows it.
		return getReportFrameBean().getDesignModeStage() == 3 ||
		// -1 means that we do not have
				// design mode enabled. When design
				// mode is disabled, the
				// filter is always displayed
				getReportFrameBean().getDesignModeStage() == -1;
	}

	/**
	 * Render design mode button bar. The buttons are placed in their own form
	 * (when a design mode event exists), which is used to submit events to
	 * keep design mode going. Nothing is rendered in DHTML mode.
	 * 
	 * @param out
	 */
	public void renderDesignModeButtonBar(MarkupOutput out) {

		// Everything below is skipped in DHTML mode. The later isDhtml() checks and dhtmlEnable
		// therefore always see false.
		if (isDhtml()) {

			return;
		}
		ReportFrameBean rfb = getReportFrameBean();
		boolean dhtmlEnable = isDhtml();
		boolean filterDisable = false;
		boolean templateDisable = false;

		ReportBean reportBean = rfb.getReportBean();

		try {
			// A template with no units disables the filter and save buttons. Otherwise they are
			// disabled while filter 2 or filter 7 is being edited.
			if (reportBean.getReportInstance().getTemplate().getUnits().size() == 0)
				filterDisable = true;
			else
				filterDisable = isEditingFilter(2)
						|| isEditingFilter(7);

			if (reportBean.getReportInstance().getTemplate().getTemplateAttributes().size() == 0)
				templateDisable = true;
		} catch (Exception e) {
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "renderDesignModeButtonBar",
					"Unexpected error while getting template units: " + e.getLocalizedMessage(), e);
		}

		// Check to see if we should include the form. We shouldn't if there
		// is no design mode event.
		WebEvent frameModeButtons = getDesignModeEvent();

		// Render all design buttons in one go in a div.

		Tag div = getTagsFactory().newDivTag();
		div.setId("report_design_mode_buttons");
		if (isDhtml()) {
			div.setAttribute("iframe", "true");
		}

		Tag container = div;
		// Render the button form
		if (frameModeButtons != null) {
			Tag form = getEventManager().generateForm(rfb, false);
			form.setId(frameModeButtons.getArgumentName(6032));
			div.addChild(form);
			container = form;
		}

		// Generate the table of buttons.
		TableTag table = getTagsFactory().newTableTag();
		container.addChild(table);

		table.setWidth("100%");
		table.setBorder("1");
		table.setCellPadding("4");
		table.setAttribute("bgcolor", "#eeeeee");
		table.setStyle("border: 1pt thin #cccccc;");

		RowTag row = table.addRow();

		CellTag cell = row.addCell();
		cell.setAttribute("align", "left");
		cell.setAttribute("nowrap", "1");
		cell.setAttribute("width", "50%");

		// Add a second table for spacing the
		// buttons.
		TableTag buttonTable = getTagsFactory().newTableTag();
		cell.addChild(buttonTable);
		RowTag buttonRow = buttonTable.addRow();
		cell = buttonRow.addCell();
		cell.setAttribute("nowrap", "1");

		cell.addTextChild("&nbsp;");

		// Render the 'Filter Report' button
		if (frameModeButtons != null) {
			// Make sure the filter button gets disabled when editing
			InputTag filterButton = HTMLHelper.newInputSubmit(frameModeButtons.getArgumentName(6017),
					getDescriptor(3649), newNamespaceEncoder());

			if (filterDisable)
				filterButton.setAttribute("disabled", "1");
			cell.addChild(filterButton);
		}

		cell = buttonRow.addCell();
		cell.setAttribute("nowrap", "1");
		cell.addTextChild("&nbsp;");

		if (frameModeButtons != null && rfb.getReportBean().isFeatureAvailable("save-report")
				&& rfb.getReportBean().isFeatureAvailable("enable-save-report")) {
			InputTag saveButton = HTMLHelper.newInputSubmit(String.valueOf(3013), getDescriptor(2139),
					newNamespaceEncoder());

			if (filterDisable)
				saveButton.setAttribute("disabled", "1");
			cell.addChild(saveButton);
		}

		cell = buttonRow.addCell();
		cell.setAttribute("nowrap", "1");
		cell.addTextChild("&nbsp;");

		// Render the 'Done with Design' button
		if (frameModeButtons != null) {
			cell.addChild(HTMLHelper.newInputSubmit(frameModeButtons.getArgumentName(6019),
					getDescriptor(2140), newNamespaceEncoder()));
		}

		cell = row.addCell();
		cell.setAttribute("align", "left");
		cell.setAttribute("nowrap", "1");
		cell.setAttribute("width", "50%");
		cell.addTextChild("&nbsp;");

		// If frameModeButtons is null
		// we don't want it included in the form
		if (frameModeButtons != null) {

			// Stage 2 is template design and stage 3 is filter design, matching
			// isDesignTemplateDisplayed and isDesignFilterDisplayed. Stage -1 means design mode is
			// off, so a client-side toggle is offered instead of a submit.
			if (rfb.getDesignModeStage() == 2) {
				if (rfb.getReportBean().isFeatureAvailable("use-report-filter-editor")
						&& rfb.getReportBean().isFeatureAvailable("modify-report-list")) {
					// The label for the step button depends on whether the filter editor is
					// usable, and changes again for view reports.
					int nextKey = 2518;

					if (rfb.getReportBean().isFeatureAvailable("is-view-report"))
						nextKey = 4982;

					cell.addChild(HTMLHelper.newInputSubmit(frameModeButtons.getArgumentName(6033),
							getDescriptor(nextKey), newNamespaceEncoder()));
				} else {
					int createKey = 1997;

					if (rfb.getReportBean().isFeatureAvailable("is-view-report"))
						createKey = 4981;

					cell.addChild(HTMLHelper.newInputSubmit(frameModeButtons.getArgumentName(6033),
							getDescriptor(createKey), newNamespaceEncoder()));
				}

				// Render a button for the design mode to edit the
				// attribute forms.
				if (!isDhtml() && rfb.getReportBean().isFeatureAvailable("set-attributeform-display")
						&& rfb.getReportBean().isFeatureAvailable("modify-report-list")
                        && _frame.getCurrentEditor() != rfb.getAttributeFormsEditorBean()) {

					InputTag showHideButton = HTMLHelper.newInputSubmit(String.valueOf(6018), getDescriptor(3218),
							newNamespaceEncoder());
					if (templateDisable)
						showHideButton.setAttribute("disabled", "1");

					cell.addChild(showHideButton);
				}
			} else if (rfb.getDesignModeStage() == 3) {
				cell.addChild(HTMLHelper.newInputSubmit(frameModeButtons.getArgumentName(6033),
						getDescriptor(2517), newNamespaceEncoder()));
			} else if (rfb.getDesignModeStage() == -1) {
				InputTag toggleFilterButton = getTagsFactory().newInputButtonTag();
				if (_frame.isFeatureAvailable("check-design-mode-filters")) {
					toggleFilterButton.setValue("[Hide Report Filter]");
					toggleFilterButton.setAttribute("open", "1");
				} else {
					toggleFilterButton.setValue("[Show Report Filter]");
					toggleFilterButton.setAttribute("open", "0");
				}
				toggleFilterButton.setCssClass("mstrButton");
				toggleFilterButton
						.setAttribute("onclick", "ralrerix.bone('" + getID() + "').toggleFilterViewers(this, (this.getAttribute('open') == '1'));");
				toggleFilterButton.setAttribute("cmdid", "toggleFilters");
				cell.addChild(toggleFilterButton);
			}
		}

		// Hidden inputs for the attribute forms event.
		WebEvent attributeFormsEvent = _frame.getWebEvent(6018);

		if (attributeFormsEvent != null) {
			HTMLHelper.generateHiddenInputsForEvent(row.getContent(), newHiddenInputBuilder(), 0, attributeFormsEvent, true);

		}

		// Hidden inputs for the save event, with the report's parent ID.
		WebEvent saveWebEvent = null;

		if (((saveWebEvent = _frame.getWebEvent(3013)) != null) && rfb.getReportBean().isFeatureAvailable("save-report")
				&& rfb.getReportBean().isFeatureAvailable("enable-save-report")) {
			try {
				// The save event carries the report's parent ID as argument 3014. If that ID can't
				// be set, the failure is logged and the hidden inputs are still written.
				saveWebEvent.setArgumentValue(3014, reportBean.getParentID());
			} catch (WebBeanException wbe) {
				Log.logger.logp(Level.SEVERE, CLASS_NAME, "renderDesignModeButtonBar", wbe.toString(), wbe);
			}

			HTMLHelper.generateHiddenInputsForEvent(row.getContent(), newHiddenInputBuilder(), 0, saveWebEvent, true);
		}

		if (frameModeButtons != null) {
			HTMLHelper.newInputHidden(String.valueOf(frameModeButtons.getID()), "1", newNamespaceEncoder()).render(row.getContent());

			HTMLHelper.newInputHidden(GenericWebEvent.URL_EVENT_ORDER_NAME, String.valueOf(frameModeButtons.getID()), newNamespaceEncoder()).render(
					row.getContent());

			HTMLHelper.generateHiddenInputsForEvent(row.getContent(), newHiddenInputBuilder(), 0, frameModeButtons, dhtmlEnable, 2);

			// The design-mode hidden inputs above are generated at state level 2, and the frame's
			// default state level is raised to match so later output on this request agrees with
			// them.
			_frame.setDefaultStateLevel(2);
		}

		div.render(out);
	}

	@Override
	public void transformForRequestWaitingForUserInput(MarkupOutput out) {

		// Only XML status 6 has a prompts container to render. Any other status falls through to
		// the simple waiting output.
		if (getReportFrameBean().getReportBean().getXMLStatus() == 6) {
			// Get its prompt container and transform the grid.
			PromptsContainerBean prompts = getReportFrameBean().getPromptsContainerBean();

			if (prompts != null) {
				String promptStyle = getPromptStyleName();

				try {
					// An empty or null style name leaves the container on its default transform. A
					// named style is added to the bean first so that transform(promptStyle) can
					// find it by name.
					if (StringUtils.isNotEmpty(promptStyle)) {
						prompts.addTransformByStyle(promptStyle);
						out.append(prompts.transform(promptStyle));
					} else {
						out.append(prompts.transform());
					}
				} catch (WebTransformException wte) {
					Log.logger.logp(Level.WARNING, CLASS_NAME, "transformForRequestWaitingForUserInput",
							"Cannot add transform to bean in ReportFrameBean", wte);

				} catch (TransformDoesNotExistException tdnee) {
					Log.logger.logp(Level.WARNING, CLASS_NAME, "transformForRequestWaitingForUserInput", "Transform does not exist", tdnee);
				} catch (KeyDoesNotExistException kdnee) {
					Log.logger.logp(Level.WARNING, CLASS_NAME, "transformForRequestWaitingForUserInput", "Key does not exist", kdnee);
				}
			} else {

				Log.logger.logp(Level.WARNING, CLASS_NAME, "transformForRequestWaitingForUserInput", "Null PromptsContainerBean in ReportFrameBean");
			}
		} else {
			generateSimpleMode(out);
		}
	}

	@Override
	protected void renderRegisterBone(MarkupOutput content) {
		Tag updateBoneDiv = getTagsFactory().newDivTag();
		updateBoneDiv.setId(this.getID() + "_updateBone");
		updateBoneDiv.setAttribute("iframe", "true");

		setBoneProperties(getClientSideHelper().getBonePropertiesGenerator());

		// An iframe request only sends a bone-update script inside a hidden placeholder div. A
		// full request registers the bone through the superclass, and both paths go inside the
		// same "_updateBone" div.
		if (isIFrameRequest()) {
			Tag insideDiv = getTagsFactory().newDivTag();
			insideDiv.setAttribute("style", "position:absolute;visibility:hidden;");
			insideDiv.addTextChild("&nbsp;");
			updateBoneDiv.addChild(insideDiv);

			getClientSideHelper().generateUpdateBoneJS(updateBoneDiv.getContent(), getBoneId());
		} else {
			super.renderRegisterBone(updateBoneDiv.getContent());
		}

		updateBoneDiv.render(content);
	}

	@Override
	protected void setBoneProperties(JsonGenerator generator) {
		generator.setProperty("features", getFeatures());
		generator.setProperty("reportProps", getReportProps());
		// Features and report props are always sent, while the superclass properties are skipped
		// for iframe requests.
		if (!isIFrameRequest()) {
			super.setBoneProperties(generator);
		}
	}

	private JsonGenerator getReportProps() {
		JsonGenerator generator = new JsonGenerator();
		setReportStateID(generator);
		setReportMessageID(generator);
		return generator;
	}

	private void setReportStateID(JsonGenerator generator) {
		final String REPORT_STATE_ID = "stateID";

		// Assumes _bean is a ReportFrameBean, which is the type declared by getSupportedBeanType.
		ReportBean report = ((ReportFrameBean) _bean).getReportBean();

		try {
			// If the state ID can't be read, it is logged and the property is omitted rather than
			// failing bone creation.
			generator.setProperty(REPORT_STATE_ID, report.getStateID());
		} catch (WebBeanException ex) {
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "setReportStateID", "Couldn't retrieve report data from bean", ex);
		}
	}

	private void setReportMessageID(JsonGenerator properties) {
		final String REPORT_MESSAGE_ID = "messageID";

		ReportBean report = ((ReportFrameBean) _bean).getReportBean();

		try {
			properties.setProperty(REPORT_MESSAGE_ID, report.getMessageID());
		} catch (WebBeanException ex) {
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "setReportMessageID", "Couldn't retrieve report data from bean", ex);
		}
	}

	/**
	 * Method that loops through the list of attributes that must be added to bone in a form of features property.
	 * 
	 * <p>
	 * Each feature in the list is added with a flag telling whether it is available in the bean.
	 * </p>
	 * 
	 * @return a JsonGenerator with the feature attributes
	 */
	private JsonGenerator getFeatures() {
		JsonGenerator generator = new JsonGenerator();
		String theFeature;

		for (int i = 0; i < frameFeaturesList.length; i++) {
			theFeature = frameFeaturesList[i];

			// Each listed name is sent to the client with its availability flag. Features added by
			// appendCustomFeatures are written after these.
			generator.setProperty(theFeature, _bean.isFeatureAvailable(theFeature));
		}

		appendCustomFeatures(generator);

		return generator;
	}

	// The list of feature attributes passed to the client side bone.
	private final static String[] frameFeaturesList = { "show-graph-format-toolbar", "show-grid-format-toolbar", "dhtml", "enable-scheduling", "export", "1033",
			"show-attribute-forms", "show-prompt-details", "use-view-filter-editor", "check-show-report-details", "report-filter", "is-viewable-report", "print",
			"scheduling", "use-mobile", "scheduled-email", "scheduled-file-export-menu", "scheduled-print-menu", "enable-scheduled-delivery", "enable-pdf",
			"nc-enabled", "visualizations-supported", "visualizations-available-for-reports", "use-immediate-delivery", "use-send-preview-now", "enable-export",
			"enable-grid-mode", "enable-view-filter-editor", "enable-pageby", "open", "enable-object-browser", "has-attributes-template", "enable-sort",
			"enable-insert-new-metric", "enable-show-totals", "enable-rename-edit-object", "enable-modify-attribute-forms", "check-show-attribute-forms",
			"check-show-view-filter", "check-autofit-window", "check-autofit-content", "enable-show-threshold-formatting", "check-show-threshold-formatting",
			"enable-add-history-list", "menu-toolbar", "use-basic-threshold-editor", "use-advanced-threshold-editor", "show-format-toolbar", "number-formatting",
			"click-menu" };

	public final static String[] getFeaturesList() {
		// Returns a copy so callers cannot alter the shared static list.
		return frameFeaturesList.clone();
	}

	@Override
	public String getID() {
		return "ReportFrame";
	}
}
