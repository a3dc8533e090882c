package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.ErrorInfo;
import com.ralrerix.web.app.beans.AppBeanError;
import com.ralrerix.web.app.beans.AppComponent;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.beans.EventManager;
import com.ralrerix.web.app.beans.FilterElementBean;
import com.ralrerix.web.app.beans.FrameElement;
import com.ralrerix.web.app.beans.PageByBean;
import com.ralrerix.web.app.beans.PageComponent;
import com.ralrerix.web.app.beans.PromptsContainerBean;
import com.ralrerix.web.app.beans.ReportFrameBean;
import com.ralrerix.web.app.gui.DragAndDropHelper;
import com.ralrerix.web.app.gui.GuiComponent;
import com.ralrerix.web.app.gui.GuiElement;
import com.ralrerix.web.app.gui.GuiElementFactory;
import com.ralrerix.web.app.utils.BeanHelper;
import com.ralrerix.web.app.utils.ClientLog;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.ExpressionBean;
import com.ralrerix.web.beans.GenericWebEvent;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.TransformInstance;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.platform.NamespaceEncoder;
import com.ralrerix.web.platform.ParameterBuilder;
import com.ralrerix.web.tags.CellTag;
import com.ralrerix.web.tags.ImageTag;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.RowTag;
import com.ralrerix.web.tags.TableTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.tags.TagsFactory;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;
import com.ralrerix.web.transform.KeyAlreadyExistsException;
import com.ralrerix.web.transform.KeyDoesNotExistException;
import com.ralrerix.web.transform.TransformDoesNotExistException;
import com.ralrerix.web.transform.WebTransformException;

/**
 * This renders the ouput of a ReportFrameBean as used by RalreRix Web Universal.
 * 
 * 
 */
@Deprecated
@SuppressWarnings({ "rawtypes"})
public class ReportFrameClassicTransform extends AbstractAppTransform {
	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.ReportFrameClassicTransform";

	private ReportFrameBean _frame;

	public ReportFrameClassicTransform() {
		// A default of LEVEL_ALL marks the flag as unset. initializeTransform compares against it
		// to choose the DHTML flag set.
		levelFlag = addFormalParameter(FP_LEVEL_FLAG,
				2, LEVEL_ALL,
				"Indicates the level of information to use when displaying sections of the Frame.");

		setAnnotation(levelFlag, FormalParameterAnnotation.IGNORED);

		reportPageByStyle = addFormalParameter(
				FP_REPORT_PAGE_BY_STYLE,
				1,
				"ReportStylePageBy",
				"This is the name of the style to use when rendering the PageBy component.");

		setDeprecated(reportPageByStyle, 
				"This formal parameter is not referenced anywhere in the code");

		reportToolbarStyle = addFormalParameter(
				FP_REPORT_TOOLBAR_STYLE,
				1,
				"ReportStyleToolbar",
				"This is the name of the style to use when rendering the Report toolbar component.");

		setAnnotation(reportToolbarStyle, FormalParameterAnnotation.USABLE);

		reportGridStyle = addFormalParameter(
				FP_REPORT_GRID_STYLE,
				1,
				"ReportGridStyle",
				"This is the name of the style to use when rendering the report in grid mode.");

		setAnnotation(reportGridStyle, FormalParameterAnnotation.USABLE);

		reportOutlineModeStyle = addFormalParameter(
				FP_REPORT_OUTLINE_MODE_STYLE,
				1,
				"ReportOutlineModeStyle",
				"This is the name of the style to use when rendering the report in outline grid mode.");

		setAnnotation(reportOutlineModeStyle, FormalParameterAnnotation.USABLE);

		reportGraphStyle = addFormalParameter(
				FP_REPORT_GRAPH_STYLE,
				1,
				"ReportGraphStyle",
				"This is the name of the style to use when rendering the report in graph mode.");

		setAnnotation(reportGraphStyle, FormalParameterAnnotation.USABLE);

		reportGridGraphStyle = addFormalParameter(
				FP_REPORT_GRID_GRAPH_STYLE,
				1,
				"ReportGridGraphStyle",
				"This is the name of the style to use when rendering the report in grid/graph mode.");

		setAnnotation(reportGridGraphStyle, FormalParameterAnnotation.USABLE);

		reportDesignModeStyle = addFormalParameter(
				FP_REPORT_DESIGN_MODE_STYLE,
				1,
				"ReportDesignModeStyle",
				"This is the name of the style to use when rendering the report in grid mode.");

		setAnnotation(reportDesignModeStyle, FormalParameterAnnotation.USABLE);

		graphDesignModeStyle = addFormalParameter(
				FP_GRAPH_DESIGN_MODE_STYLE,
				1,
				"GraphDesignModeStyle",
				"This is the name of the style to use when rendering the graph in design mode.");

		setAnnotation(graphDesignModeStyle, FormalParameterAnnotation.USABLE);

		// The prompt style parameters default to "", so the execution-mode lookup returns an empty
		// name and getPromptsTransform falls back to PromptsClassicTransform.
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

		viewFilterStyle = addFormalParameter(
				FP_VIEW_FILTER_STYLE,
				1,
				"ViewFilterStyle",
				"This is the name of the style to use to transform the view filter for normal report execution.");

		setAnnotation(viewFilterStyle, FormalParameterAnnotation.USABLE);

		reportFilterStyle = addFormalParameter(
				FP_REPORT_FILTER_STYLE,
				1,
				"ReportFilterStyle",
				"This is the name of the style to use to transform the report filter for normal report execution.");

		setAnnotation(reportFilterStyle, FormalParameterAnnotation.USABLE);

		viewLimitStyle = addFormalParameter(
				FP_VIEW_LIMIT_STYLE,
				1,
				"SubsetViewLimitStyle",
				"This is the name of the style to use to transform the view limit on normal report execution"
						);

		setAnnotation(viewLimitStyle, FormalParameterAnnotation.USABLE);

		mdxFilterStyle = addFormalParameter(
				FP_MDX_FILTER_STYLE,
				1,
				"MDXFilterStyle",
				"This is the name of the style to use to transform the MDX report filter for normal report execution.");

		setAnnotation(mdxFilterStyle, FormalParameterAnnotation.USABLE);

		// iframeEnabled is declared by the superclass. This only marks it usable for this
		// transform.
		setAnnotation(iframeEnabled, FormalParameterAnnotation.USABLE);
	}

	public String getDescription() {
		return "This renders the ouput of a ReportFrameBean as used by RalreRix Web Universal.";
	}

	/**
	 * Overriden so we can set the control flags appropriately.
	 */
	public void initializeTransform(Transformable bean) {
		// The superclass must run first, because the levelFlag checks below read values it sets
		// up.
		super.initializeTransform(bean);

		//Default value for FP_LEVEL_FLAG is LEVEL_ALL (-1).
		if (isDhtml() && levelFlag.getValue().equals(levelFlag.getDefaultValue()))
			levelFlag
					.setValue(LEVEL_DISPLAY_DATA | LEVEL_DISPLAY_REPORT_TOOLBAR
							| LEVEL_DISPLAY_REPORT_ERROR | LEVEL_DISPLAY_REPORT_FILTER
							| LEVEL_DISPLAY_VIEW_FILTER | LEVEL_DISPLAY_PAGE_BY
							| LEVEL_DISPLAY_OBJECT_BROWSER | LEVEL_DISPLAY_GRID_EDITOR
							| LEVEL_DISPLAY_DESIGN_MODE_BUTTONS
							| LEVEL_DISPLAY_EDITOR_MESSAGE
							| LEVEL_DISPLAY_PROMPT_DETAILS | LEVEL_DISPLAY_VIEW_LIMIT);
		else
			levelFlag
					.setValue(LEVEL_DISPLAY_DATA
							| LEVEL_DISPLAY_REPORT_TOOLBAR | LEVEL_DISPLAY_REPORT_ERROR
							| LEVEL_DISPLAY_REPORT_FILTER | LEVEL_DISPLAY_VIEW_FILTER
							| LEVEL_DISPLAY_GRID_TOOLBAR | LEVEL_DISPLAY_GRAPH_TOOLBAR
							| LEVEL_DISPLAY_PAGE_BY | LEVEL_DISPLAY_OBJECT_BROWSER
							| LEVEL_DISPLAY_FORMAT_EDITOR | LEVEL_DISPLAY_GRID_EDITOR
							| LEVEL_DISPLAY_DESIGN_MODE_BUTTONS
							| LEVEL_DISPLAY_EDITOR_MESSAGE
							| LEVEL_DISPLAY_PROMPT_DETAILS | LEVEL_DISPLAY_VIEW_LIMIT);

		// Every render method reads _frame, so initialization must happen before any
		// transformForRequest call. A bean that is not a ReportFrameBean fails here with a
		// ClassCastException.
		_frame = (ReportFrameBean) bean;
	}

	/**
	 * @return The Bean to which the transform applies.
	 */
	public Class getSupportedBeanType() {
		return ReportFrameBean.class;
	}

	/**
	 * Called when a break down of the processing for the request showed that
	 * the request encountered an error.
	 */
	public void transformForRequestInError(MarkupOutput output) {
		generateSimpleMode(output);
	}

	/**
	 * Called when a break down of the processing for the request showed that
	 * the request was not initialized.
	 */
	public void transformForRequestNotInited(MarkupOutput output) {
		generateSimpleMode(output);
	}

	/**
	 * Called when a break down of the processing for the request showed that
	 * the request was canceled by the user.
	 */
	public void transformForRequestCanceled(MarkupOutput output) {
		generateSimpleMode(output);
	}

	/**
	 * Called when a break down of the processing for the request showed that
	 * the request was still processing.
	 */
	public void transformForRequestProcessing(MarkupOutput output) {
		final String METHOD_NAME = "transformForRequestProcessing";

		if (Log.logger.isLoggable(Level.FINE)) {
			Object[] details = { output };
			Log.logger.entering(CLASS_NAME, METHOD_NAME, details);
		}

		generateSimpleMode(output);

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, METHOD_NAME);
	}

	/**
	 * Create or get an AppTransform instance for the prompts filter.
	 * 
	 * @param bean
	 *            The ReportBean for the prompts.
	 * @return An AppTransform instance for the specified prompts instance..
	 */
	protected TransformInstance getPromptsTransform(ReportBean bean) {
		TransformInstance transform = null;
		String styleName = getPromptStyleName();
		// The prompt style defaults are "", so unless one is configured this lookup is skipped and
		// the fallback below runs.
		if (StringUtils.isNotEmpty(styleName)) {

			transform = BeanHelper.addStyle(bean, styleName);
		}

		// When no style produced a transform, a PromptsClassicTransform is attached. Its key is
		// the bean name plus a suffix, so a bean named "R1" gets the key
		// "R1_MSTRDefaultTransform". A key failure is only logged, and the transform is still
		// returned.
		if (transform == null) {
			transform = bean.addTransform(new PromptsClassicTransform());

			try {
				transform.setKey(bean.getName()
						+ "_MSTRDefaultTransform");
			} catch (Exception e) {
				final String METHOD_NAME = "getPromptsTransform";
				Log.logger.logp(Level.WARNING, CLASS_NAME, METHOD_NAME,
						"Key could not be defined for default transform", e);
			}

		}
		return transform;
	}
	private String getPromptStyleName() {
	    String styleName = _frame.getPromptStyle();
	    // The frame's own prompt style takes precedence. Only a null or empty value falls back to
	    // the parameter chosen by execution mode: 4 selects create, 1 edit, 5 saving, and anything
	    // else execute.
	    if (styleName == null || styleName.length() <= 0) {
	        if (_frame.getExecutionMode() == 4) {
	            styleName = getStringValue(promptsCreateStyle);
	        } else if (_frame.getExecutionMode() == 1) {
	            styleName = getStringValue(promptsEditStyle);
	        } else if (_frame.getExecutionMode() == 5) {
	            styleName = getStringValue(promptsSavingStyle);
	        } else {
	            styleName = getStringValue(promptsExecuteStyle);
	        }
	    }
	    return styleName;
	}
	/**
	 * Called when a break down of the processing for the request showed that
	 * the request needed user input.
	 */
	public void transformForRequestWaitingForUserInput(MarkupOutput output) {
		final String METHOD_NAME = "transformForRequestWaitingForUserInput";

		if (Log.logger.isLoggable(Level.FINE)) {
			Object[] details = { output };
			Log.logger.entering(CLASS_NAME, METHOD_NAME, details);
		}

		// Prompts are rendered only when the report's XML status is 6. Any other status falls back
		// to rendering all children in simple mode.
		if (_frame.getReportBean().getXMLStatus() == 6) {
			try {
				PromptsContainerBean promptsContainerBean = _frame
						.getPromptsContainerBean();
				if (promptsContainerBean != null) {
				    // The same style lookup serves getPromptsTransform, so an explicit frame
				    // prompt style wins over the execution-mode parameter here as well.
				    String styleName = getPromptStyleName();
				    if (StringUtils.isNotEmpty(styleName)) {
				        // The style is registered on the container before transform(styleName)
				        // uses it. Transform errors are logged, and this request then produces no
				        // prompt markup.
				        promptsContainerBean.addTransformByStyle(styleName);
				        output.append(promptsContainerBean.transform(styleName));
				    } else {
                        output.append(promptsContainerBean.transform());
				    }
				} else {
					Log.logger.logp(Level.WARNING, CLASS_NAME, METHOD_NAME,
							"Null PromptsContainerBean in ReportFrameBean");
				}
			} catch (WebTransformException e) {
				Log.logger
						.logp(
								Level.WARNING,
								CLASS_NAME,
								METHOD_NAME,
								"Cannot add transform to bean in ReportFrameBean",
								e);
			} catch (TransformDoesNotExistException e) {
				Log.logger.logp(Level.WARNING, CLASS_NAME, METHOD_NAME,
						"Transform does not exist", e);
			} catch (KeyDoesNotExistException e) {
				Log.logger.logp(Level.WARNING, CLASS_NAME, METHOD_NAME,
						"Key does not exist", e);
			}

		} else {
			generateSimpleMode(output);
		}
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, METHOD_NAME);
	}

	/**
	 * Overriden so we can change the rendering mode.
	 */
	public void transformForRequestSuccessful(MarkupOutput output) {
		final String METHOD_NAME = "transformForRequestSuccessful";

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, METHOD_NAME);
		}

		try {
		    
		    ClientLog.logStartTime(getID() + "ReportFrame", output);
		    
			// Execution modes 1 and 4 render the design screen. Every other mode renders the
			// executed report.
			if ((_frame.getExecutionMode() == 1)
					|| (_frame.getExecutionMode() == 4)) {
				generateDesignMode(output);
			} else {
				generateExecuteMode(output);
			}
	         // The bone registration and client script class are added only for DHTML, after the
	         // markup has been built in either mode.
	         if (isDhtml()) {
	                renderRegisterBone(output);
	                addDynamicScriptClass("mstrReportFrameImpl");
	         }
			// The end time is logged only on success. The catch block below writes an inline error
			// between line breaks instead.
			ClientLog.logEndTime(getID() + "ReportFrame", output);
			
		} catch (Exception e) {
			Log.logger
					.logp(
							Level.WARNING,
							CLASS_NAME,
							METHOD_NAME,
							"Unexpected error while rendering the ReportFrameBean: "
									+ e.getLocalizedMessage(), e);
			output.append("<BR />");
			displayError(output, CLASS_NAME, "generateOutput", e, getDescriptor(811) + ":",
					e.getMessage());
			output.append("<BR />");
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, METHOD_NAME);
		}
	}

	protected WebEvent getDesignModeEvent() {
		return _frame.getWebEvent(6010);
	}

	/**
	 * This indicates whether or not to display the report. It does this by
	 * iterating through all of the controls and adding them to the markup.
	 * 
	 * @param output
	 *            The MarkupOutput to which the results are added.
	 */
	public void generateSimpleMode(MarkupOutput output) {
		final String METHOD_NAME = "generateSimpleMode";

		if (Log.logger.isLoggable(Level.FINE)) {
			Object[] details = { output };
			Log.logger.entering(CLASS_NAME, METHOD_NAME, details);
		}

		WebComponent component;

		// Children with XML status 3 are left out. All others are rendered in child order.
		for (int i = 0; i < _frame.getChildCount(); i++) {
			component = _frame.getChild(i);
			//we won't display this hidden anymore
			if (component.getXMLStatus() != 3) {
				output.append(component.generateOutput());
			}

		}

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, METHOD_NAME);
	}

	/**
	 * This indicates whether or not to add the markup for design mode.
	 * 
	 * @param output
	 *            The MarkupOutput to which the results are added.
	 */
	public void generateDesignMode(MarkupOutput output) {
		final String METHOD_NAME = "generateDesignMode";

		if (Log.logger.isLoggable(Level.FINE)) {
			Object[] details = { output };
			Log.logger.entering(CLASS_NAME, METHOD_NAME, details);
		}

		// add form around only designMode bar and not the object browser.
		renderDesignModeProcessForm(output);
		renderTemplateEditor(output);

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, METHOD_NAME);
	}

	/**
	 * This indicates whether or not to add the markup for normal report
	 * execution.
	 * 
	 * @param output
	 *            The MarkupOutput to which the results are added.
	 */
	public void generateExecuteMode(MarkupOutput output) {
		final String METHOD_NAME = "generateExecuteMode";
		if (Log.logger.isLoggable(Level.FINE)) {
			Object[] details = { output };
			Log.logger.entering(CLASS_NAME, METHOD_NAME, details);
		}

		renderReportElements(output);
		renderReportArea(output);

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, METHOD_NAME);
	}

	@Deprecated
	public void renderDNDScripts(MarkupOutput output) {
		ReportBean reportBean = _frame.getReportBean();
		// The drag-and-drop markup is written only for non-iframe DHTML requests with the
		// "web-pivot" feature. The iframe form variant also requires the "i-frame" feature.
		if (!isIFrameRequest() && isDHTML && _bean.isFeatureAvailable("web-pivot")) {
			generatePreHTML(output, reportBean, _frame.getUseIFrame()
					&& _bean.isFeatureAvailable("i-frame"), getEventManager(),
					newHiddenInputBuilder(), newNamespaceEncoder());
			DragAndDropHelper.generatePreJS(output, reportBean);
		}
	}

	/**
	 * This adds the markup for design mode.
	 * 
	 * @param output
	 *            The MarkupOutput to which the results are added.
	 */
	public void renderDesignModeProcessForm(MarkupOutput output) {
		final String METHOD_NAME = "renderDesignModeProcessForm";

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, METHOD_NAME, output);

		if (checkLevel(LEVEL_DISPLAY_REPORT_ERROR, levelFlag))
			displayComponent(output, "report_error", "");

		if (checkLevel(LEVEL_DISPLAY_DESIGN_MODE_BUTTONS, levelFlag)) {
			if (isDHTML) {
				output.append("<div id=\"");
				output.append("report_design_mode_buttons");
				output.append("\" name=\"");
				output.append("report_design_mode_buttons");
				output.append("\" iframe=true>"); // this div name and id comes
												// from reportframebean
			}

			ReportBean reportBean = _frame.getReportBean();

			boolean isBatchEdit = false;
			boolean isEmptyAttrForms = false;

			try {
				// Design-mode buttons are disabled when the template has no units, or when the
				// filter of type 2 or type 7 is being edited. Any failure reading the template is
				// logged and leaves both flags false.
				if (reportBean.getReportInstance().getTemplate()
						.getUnits().size() == 0) {
					isBatchEdit = true;
				} else if (isEditingFilter(2)
						|| isEditingFilter(7)) {
					isBatchEdit = true;
				}

				// An empty attribute list later disables the attribute forms button.
				if (reportBean.getReportInstance().getTemplate()
						.getTemplateAttributes().size() == 0) {
					isEmptyAttrForms = true;
				}
			} catch (Exception e) {

				Log.logger.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME,
						"Unexpected error while getting template units: "
								+ e.getLocalizedMessage(), e);

			}

			// Without a design-mode event, no form is opened and most buttons are skipped. The
			// closing table and form tags further down are still written.
			WebEvent event = getDesignModeEvent();
			if (event != null)
				getEventManager().generateOpenFormForEvent(output, 0, event,
						event.getArgumentName(6032),
						                                    "POST", true);

			HTMLHelper.generateTABLE(output, 0, "100%", "1", "0", "4",
					"#eeeeee", "", "", "", "border: 1pt thin #cccccc;");

			output.append("<tr>\n");

			output.append("<td align=left nowrap width=50%>\n");
			output.append("<table border=0 cellspacing=0 cellpadding=0 >\n");
			output.append("<tr>\n");
			output.append("<td nowrap>");
			output.append("&nbsp;");
			if (event != null) {
				InputTag input = HTMLHelper.newInputSubmit(event
						.getArgumentName(6017),
						getDescriptor(3649),
						newNamespaceEncoder());
				if (isBatchEdit) {
					input.setAttribute("disabled", "1");
				}
				input.render(output);
			}
			output.append("</td>\n");
			output.append("<td nowrap>");
			output.append("&nbsp;");
			// The save button needs both the "save-report" and the "enable-save-report" features,
			// and it is disabled during batch edit.
			if (event != null
					&& _frame.getReportBean()
							.isFeatureAvailable(
									"save-report")) {
				if (_frame.getReportBean().isFeatureAvailable(
						"enable-save-report")) {
				    InputTag input = HTMLHelper.newInputSubmit(String
							.valueOf(3013),
							getDescriptor(2139),
							newNamespaceEncoder());
					if (isBatchEdit) {
						input.setAttribute("disabled", "1");
					}
					input.render(output);

				}
			}
			output.append("</td>\n");

			output.append("<td nowrap>");
			output.append("&nbsp;");
			if (event != null)
				HTMLHelper.newInputSubmit(event
						.getArgumentName(6019),
						getDescriptor(2140),
						newNamespaceEncoder()).render(output);

			output.append("</td>\n");

			output.append("</tr>\n");
			output.append("</table>\n");
			output.append("</td>\n");

			output.append("<td align=left nowrap width=50%>");
			output.append("&nbsp;");
			// The stage decides the right-hand buttons: 2 shows template controls, 3 shows a
			// single filter button, and -1 shows a client-side filter toggle.
			if (event != null)
				if (_frame.getDesignModeStage() == 2) {
					if (_frame.getReportBean().isFeatureAvailable(
							"use-report-filter-editor")
							&& _frame.getReportBean().isFeatureAvailable(
									"modify-report-list")) {
						String caption = getDescriptor(2518);
						// The "is-view-report" feature only swaps the caption. The submitted
						// argument stays the same.
						if (_frame.getReportBean().isFeatureAvailable(
								"is-view-report"))
							caption = getDescriptor(4982);
						HTMLHelper.newInputSubmit(
								event.getArgumentName(6033),
								caption, newNamespaceEncoder()).render(output);
					} else {
						String caption = getDescriptor(1997);
						if (_frame.getReportBean().isFeatureAvailable(
								"is-view-report"))
							caption = getDescriptor(4981);
						HTMLHelper.newInputSubmit(
								event.getArgumentName(6033),
								caption, newNamespaceEncoder()).render(output);
					}

					// add attribute form display if not dhtml
					if (!isDhtml()
							&& _frame.getReportBean().isFeatureAvailable(
									"set-attributeform-display")
							&& _frame.getReportBean().isFeatureAvailable(
									"modify-report-list") &&
									(_frame.getCurrentEditor() != _frame
											.getAttributeFormsEditorBean())) {
						InputTag input = HTMLHelper
								.newInputSubmit(
										String
												.valueOf(6018),
										getDescriptor(3218),
										newNamespaceEncoder());
						// disable attribute forms button when empty
						// attributes.
						if (isEmptyAttrForms)
							input.setAttribute("disabled", "1");

						input.render(output);
					}
				} else if (_frame.getDesignModeStage() == 3)
					HTMLHelper.newInputSubmit(
							event
									.getArgumentName(6033),
							getDescriptor(2517),
							newNamespaceEncoder()).render(output);
				else if (_frame.getDesignModeStage() == -1) {
				    InputTag input = getTagsFactory().newInputButtonTag();
				
					// The toggle's label and "open" attribute reflect the current filter state.
					// The click is handled client-side by the frame's bone, using this transform's
					// ID.
					boolean openReportFilter = isDesignModeFilterOpened();
					if(openReportFilter){
						input.setValue("[Hide Report Filter]");
					}else{
						input.setValue("[Show Report Filter]");
					}
					input.setCssClass("mstrButton");
					input.setAttribute("cmdid", "toggleFilters");
					input.setAttribute("open", openReportFilter ? "1" : "0");

					
					input.setAttribute("onclick",
							"ralrerix.bone('"
									+ getID() +
									"').toggleFilterViewers(this);");

					input.render(output);
				}
			
			
			output.append("</td>\n");
			output.append("</tr>\n");

			WebEvent modifyEvent = _frame
					.getWebEvent(6018);
			// The modify event's inputs are written even when the design event is missing, as long
			// as the frame has that event.
			if (modifyEvent != null) {
				HTMLHelper.generateHiddenInputsForEvent(output,
						newHiddenInputBuilder(), 0, modifyEvent, true);
			}

			// adds the hidden inputs for the report saving

			WebEvent jReportEvent = _frame
					.getWebEvent(3013);

			// The save event carries the parent ID, so the save target is known on submit. If
			// setting it fails, this is logged and the hidden inputs are still emitted.
			if (jReportEvent != null
					&&
					_frame.getReportBean()
							.isFeatureAvailable(
									"save-report")) {
				if (_frame.getReportBean().isFeatureAvailable(
						"enable-save-report")) {
					// populate report information for saving
					try {
						jReportEvent
								.setArgumentValue(
										3014,
										reportBean.getParentID());
					} catch (WebBeanException e) {

						Log
								.logger
								.logp(
										Level.SEVERE,
										CLASS_NAME,
										METHOD_NAME,
										e.toString(), e);

					}
					HTMLHelper.generateHiddenInputsForEvent(output,
							newHiddenInputBuilder(), 0, jReportEvent, true);
				}
			}

			// The stage marker and the event-order input together tell the servlet which event
			// runs and in what order. Both are keyed by the event's ID.
			if (event != null) {
				// helps to figure out the stage to go next on the servlet
				HTMLHelper.newInputHidden(String.valueOf(event.getID()), "1",
						newNamespaceEncoder()).render(output);
				// keep the order of event executions
				HTMLHelper.newInputHidden(GenericWebEvent.URL_EVENT_ORDER_NAME,
						String.valueOf(event.getID()),
						newNamespaceEncoder()).render(output);
				HTMLHelper.generateHiddenInputsForEvent(output,
						                                 newHiddenInputBuilder(), 0, event, isDHTML, 2);
				// Matches the level 2 passed to generateHiddenInputsForEvent just above.
				_frame.setDefaultStateLevel(2);
			}

			// Closes the table from generateTABLE and the form opened for the design event.
			output.append("</table>\n");
			output.append("</form>\n");

			if (isDHTML)
				output.append("</div>");
		}

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, METHOD_NAME);
	}

    /**
     * Checks whether design mode filter is opened or not.
     *
     */
	private boolean isDesignModeFilterOpened() {
	    
	    // Each side counts as open if either of its two elements is open.
	    boolean  isRepFilOpen = _frame.isOpen(_frame.getReportFilterElement()) || _frame.isOpen(_frame.getReportLimitElement()); 
	    boolean  isViewFilOpen = _frame.isOpen(_frame.getViewLimitElement()) || _frame.isOpen(_frame.getViewFilterElement());
	    
		
	    // The toggle shows "Hide" only when filters are displayed at this stage and both the
	    // report-side and the view-side elements are open.
	    return  isFilterDisplayed() && isRepFilOpen && isViewFilOpen;
	}

	/**
	 * Checks if user is editing filter or dataset
	 * 
	 * 
	 */
	protected boolean isEditingFilter(int filterType) {
		// A missing filter element or expression bean counts as not editing. Editing means any
		// expression edit mode other than 1.
		boolean isEditing = false;

		FilterElementBean filterElement = _frame
				.getFilterElement(filterType);
		if (filterElement != null) {
			ExpressionBean expBean = filterElement.getExpressionBean();
			if (expBean != null) {
				isEditing = (expBean.getExpressionEditMode() != 1);
			}
		}
		return isEditing;
	}

	// Stage -1 shows both the template and the filters. Stage 2 shows only the template, and stage
	// 3 only the filters.
	private boolean isTemplateDisplayed() {
		return (_frame.getDesignModeStage() == 2 || _frame.getDesignModeStage() == -1);
	}

	private boolean isFilterDisplayed() {
		return (_frame.getDesignModeStage() == 3 || _frame.getDesignModeStage() == -1);
	}

	/**
	 * This adds the markup responsible for the template editor to the
	 * MarkupOutput.
	 * 
	 * @param output
	 *            The MarkupOutput to which the results are added.
	 */
	public void renderTemplateEditor(MarkupOutput output) {
		// Iframe requests write each component directly. Other requests wrap them in a two-cell
		// layout table, with the object browser on the left and everything else on the right.
		if (isIFrameRequest()) {
			// templateEditor
			if (checkLevel(LEVEL_DISPLAY_OBJECT_BROWSER, levelFlag)
					&& isFeatureAvailable("object-browser-editor")
					&& (isTemplateDisplayed() || (_frame.getReportBean().isFeatureAvailable("use-report-filter-editor") && _frame.getReportBean().isFeatureAvailable(
							"modify-report-list")))) {
				displayComponent(output, "report_editor_ob", _frame
						.getObjectBrowserTabMgrBean());
			}

			if (isFilterDisplayed()) {
				// reportFilter
				if (checkLevel(LEVEL_DISPLAY_REPORT_FILTER, levelFlag))
					displayReportFilters(output);

				// viewFilter
				if (checkLevel(LEVEL_DISPLAY_VIEW_FILTER, levelFlag))
					displayFrameComponent(output, "report_view_filter",
							_frame.getViewFilterElement(), viewFilterStyle.getValue().toString());
			}
			// content
			if (isTemplateDisplayed()) {
				// pageBy
				if (checkLevel(LEVEL_DISPLAY_PAGE_BY, levelFlag)) {
					// The PageBy component is omitted for URL-based visualizations.
					if (!isUrlVisualization()) {
						displayComponent(output, "report_page_by", _frame.getPageByBean());
					}
				}

				// reportFormStart
				renderReportFormStart(output);

				// designModeEditors
				renderCurrentEditor(output);

				// Form end
				renderReportFormEnd(output);

				// reportData
				if (checkLevel(LEVEL_DISPLAY_DATA, levelFlag)) {
					// The design data uses the graph design style only when the view mode is 2 and
					// the output format is not 4. Every other case uses the report design style.
					if ((_frame.getReportBean().getOutputFormat() == 4)
							|| (_frame.getReportBean().getViewMode() != 2))
						displayComponent(output, "report_data",
								_frame.getReportBean(), getStringValue(reportDesignModeStyle));
					else
						displayComponent(output, "report_data",
								_frame.getReportBean(), getStringValue(graphDesignModeStyle));
				}
			}
		} else {
			// Complex table with
			// menu
			output
					.append("<table cellspacing=0 cellpadding=0 border=0 width=\"100%\">");
			output.append("<tr>");
			output.append("<td>");
			ImageTag image = getTagsFactory().newImageTag();
			image.setSrc(_imgBlank);
			image.setWidth("2");
			image.setHeight("3");
			image.render(output);
			output.append("</td>");
			output.append("</tr>");
			// designModeBar
			output.append("</table>\n");

			// layout
			TableTag layoutTag = getTagsFactory().newTableTag();
			layoutTag.setCellPadding("0");
			layoutTag.setCellSpacing("0");
			layoutTag.setWidth("100%");
			layoutTag.setCssClass(_cssPrefix + "repLayout");

			RowTag row = layoutTag.addRow();
			CellTag cell = row.addCell();
			cell.setCssClass(_cssPrefix + "repLayoutLeft");
			cell.setAttribute("valign", "top");

			// object browser
			if (checkLevel(LEVEL_DISPLAY_OBJECT_BROWSER, levelFlag)
					&& isFeatureAvailable("object-browser-editor")
					&& (_frame.getDesignModeStage() == 2
					|| _frame.getDesignModeStage() == -1
					|| (_frame.getReportBean().isFeatureAvailable("use-report-filter-editor") && _frame.getReportBean().isFeatureAvailable(
							"modify-report-list")))) {
				displayComponent(cell.getContent(), "report_editor_ob", _frame.getObjectBrowserTabMgrBean());
			}

			// propertySetReportZone
			cell = row.addCell();
			cell.setCssClass(_cssPrefix + "repLayoutRight");
			cell.setAttribute("valign", "top");
			cell.setAttribute("width", "100%");

			MarkupOutput content = cell.getContent();

			if (isFilterDisplayed()) {
				// set the default state to not editable(except privilege)
				if (!(_frame.getReportBean().isFeatureAvailable(
						"use-report-filter-editor") && _frame
						.getReportBean().isFeatureAvailable(
								"modify-report-list"))
						&& (_frame.getReportFilterEditor() != null))
					_frame.getReportFilterEditor().setEditable(false);

				// reportFilter
				if (checkLevel(LEVEL_DISPLAY_REPORT_FILTER, levelFlag))
					displayReportFilters(content);

				// viewFilter
				if (checkLevel(LEVEL_DISPLAY_VIEW_FILTER, levelFlag))
					displayFrameComponent(content, "report_view_filter", _frame
							.getViewFilterElement(), viewFilterStyle.getValue()
							.toString());
			}
            // content
			if (isTemplateDisplayed()) {
				// pageBy
				if (checkLevel(LEVEL_DISPLAY_PAGE_BY, levelFlag)){
					if (!isUrlVisualization()) {
						displayComponent(content, "report_page_by", _frame.getPageByBean());
					}
			}
				// reportFormStart
				renderReportFormStart(content);
				// designModeEditors
				renderCurrentEditor(content);

				// Form end
				renderReportFormEnd(content);

				// reportData
				if (checkLevel(LEVEL_DISPLAY_DATA, levelFlag)) {
					if ((_frame.getReportBean().getOutputFormat() == 4)
							|| (_frame.getReportBean().getViewMode() != 2))
						displayComponent(content, "report_data",
								_frame.getReportBean(), getStringValue(reportDesignModeStyle));
					else
						displayComponent(content, "report_data",
								_frame.getReportBean(), getStringValue(graphDesignModeStyle));
				}
			}

			layoutTag.render(output);
		}

	}

	/**
	 * This adds the markup responsible for the report ReportFilter and
	 * reportLimits to the MarkupOutput.
	 * 
	 * @param output
	 *            The MarkupOutput to which the results are added.
	 */
	private void displayReportFilters(MarkupOutput output) {
		// reportFilter
		if (_frame.getReportBean().isFilterSupported(
				2))
			displayFrameComponent(output, "report_report_filter",
					_frame.getReportFilterElement(), reportFilterStyle.getValue()
							.toString());

		// reportlimit
		if (_frame.getReportBean().isFilterSupported(
				7))
			displayFrameComponent(output, "report_report_limit",
					_frame.getReportLimitElement(), mdxFilterStyle.getValue()
							.toString());
	}

	/**
	 * This adds the markup responsible for the report elements such as the view
	 * filter.
	 * 
	 * @param output
	 *            The MarkupOutput to which the results are added.
	 */
	public void renderReportElements(MarkupOutput output) {
		// The menu header renders if either the menus flag or the last-update flag is set. Each
		// part is then checked again inside renderMenus.
		if (checkLevel(LEVEL_DISPLAY_MENUS, levelFlag)
				|| checkLevel(LEVEL_DISPLAY_REPORT_LAST_UPDATE, levelFlag))
			renderMenus(output);

		// error
		if (checkLevel(LEVEL_DISPLAY_REPORT_ERROR, levelFlag))
	  		displayComponent(output, "report_error", "");

		// reportFilter & limit
		if (checkLevel(LEVEL_DISPLAY_REPORT_FILTER, levelFlag)
				&& (!isPageFullScreenMode())) {
			displayReportFilters(output);
		}

		// viewFilter
		if (_frame.isFeatureAvailable("use-view-filter-editor")
				&& (!isPageFullScreenMode())) {
			if (checkLevel(LEVEL_DISPLAY_VIEW_FILTER, levelFlag))
				displayFrameComponent(output, "report_view_filter",
						_frame.getViewFilterElement(), viewFilterStyle.getValue()
								.toString());
		}

		// viewLimit
		if (checkLevel(LEVEL_DISPLAY_VIEW_LIMIT, levelFlag)) {
			// The view limit is looked up as the child named "mfep" and cast to FrameElement. A
			// null child renders an empty placeholder.
			displayFrameComponent(output, "report_view_limit",
					(FrameElement) _frame
							.getChild("mfep"),
					viewLimitStyle.getValue().toString());
		}

		// prompt details
		if (checkLevel(LEVEL_DISPLAY_PROMPT_DETAILS, levelFlag)
				&& isFeatureAvailable("show-prompt-details")
				&& _frame.getReportBean().isFeatureAvailable(
						"reprompt")
				&& !isPageFullScreenMode()) // don't show this in the page full
											// screen mode
			displayComponent(output, "report_prompt_details", _frame
					.getPromptDetailsBean());

		// grid toolbar
		if (checkLevel(LEVEL_DISPLAY_GRID_TOOLBAR, levelFlag))
			displayComponent(output, "report_toolbar_grid", _frame
					.getGridFormatToolbarBean());

		// graph toolbar
		if (checkLevel(LEVEL_DISPLAY_GRAPH_TOOLBAR, levelFlag))
			displayComponent(output, "report_toolbar_graph", _frame
					.getGraphFormatToolbarBean());
	}

	/**
	 * This adds the markup responsible for the menus and last update text.
	 * 
	 * @param output
	 *            The MarkupOutput to which the results are added.
	 */
	public void renderMenus(MarkupOutput output) {
		String lastUpdate = "";
		ReportBean reportBean = _frame.getReportBean();

		try {
			// If report data cannot be read, the text stays empty and only an INFO log is written.
			lastUpdate = getDescriptor(87) + " "
					+ reportBean.getReportData().getLastUpdate();
		} catch (WebBeanException e) {
			Log.logger
					.logp(Level.INFO, CLASS_NAME, "renderMenus",
							"Couldn't retrieve report data from bean", e);
		}

		if (isIFrameRequest()) {
			// menus
			if (checkLevel(LEVEL_DISPLAY_MENUS, levelFlag))
				displayComponent(output, "report_menus", _frame.getMenus());

			// last update text
			if (checkLevel(LEVEL_DISPLAY_REPORT_LAST_UPDATE, levelFlag))
				displayComponent(output, "report_last_update",
						lastUpdate);
		} else {
			// header table
			output
					.append("<table width=100% cellspacing=0 cellpadding=0 class=menu-header-block >\n");
			output.append("<tr>\n");

			// menus
			output.append("<td width=1% class=menu-toolbar>\n");
			if (checkLevel(LEVEL_DISPLAY_MENUS, levelFlag))
				displayComponent(output, "report_menus", _frame.getMenus());
			output.append("</td>\n");

			// last update text
			output
					.append("<td width=99% align=right class=menu-toolbar>");

			if (checkLevel(LEVEL_DISPLAY_REPORT_LAST_UPDATE, levelFlag))
				displayComponent(output, "report_last_update",
						lastUpdate);
			output.append("</td>\n");
			output.append("</tr>\n");
			output.append("</table>\n");
		}
	}

	/**
	 * This adds the markup responsible for the report toolbar to the
	 * MarkupOutput.
	 * 
	 * @param output
	 *            The MarkupOutput to which the results are added.
	 */
	public void renderReportToolbar(MarkupOutput output) {
		// A disabled report toolbar still emits an empty "report_toolbar" placeholder when its
		// level flag is set.
		if (_frame.isReportToolbarEnabled()) {
			if (checkLevel(LEVEL_DISPLAY_REPORT_TOOLBAR, levelFlag))
				displayComponent(output, "report_toolbar", _frame
						.getReportBean(), getStringValue(reportToolbarStyle));
		}
		else{
			if (checkLevel(LEVEL_DISPLAY_REPORT_TOOLBAR, levelFlag))
			{
				displayComponent(output, "report_toolbar", "");
			}
		}
	}

	/**
	 * This adds the markup for the report area, which contains interactive grid
	 * and online analyical processing options.
	 * 
	 * @param output
	 *            The MarkupOutput to which the results are added.
	 */
	public void renderReportArea(MarkupOutput output) {
		// Unlike the non-iframe layout, this branch shows the object browser without requiring the
		// "not-datamart" feature.
		if (isIFrameRequest()) {
			// object browser
			if (checkLevel(LEVEL_DISPLAY_OBJECT_BROWSER, levelFlag)
					&& isFeatureAvailable("object-browser-editor")
					&& (!isPageFullScreenMode()))
				displayComponent(output, "report_editor_ob", _frame
						.getObjectBrowserTabMgrBean());

			// pageBy
			if (checkLevel(LEVEL_DISPLAY_PAGE_BY, levelFlag)) {
				if (!isUrlVisualization()) {
					displayComponent(output, "report_page_by",
							_frame.getPageByBean());
				}
			}
			// content
			// formatEditors
			renderFormatEditors(output);
			// reportFormStart
			renderReportFormStart(output);
			// designModeEditors
			renderCurrentEditor(output);
			// reportToolbar
			renderReportToolbar(output);
			// reportData
			renderReportData(output);

			// end
			renderReportFormEnd(output);

		} else {
			TableTag layoutTag = getTagsFactory().newTableTag();
			layoutTag.setCellPadding("0");
			layoutTag.setCellSpacing("0");
			layoutTag.setWidth("100%");
			layoutTag.setCssClass(_cssPrefix + "repLayout");
			RowTag row = layoutTag.addRow();

			CellTag cell = row.addCell();
			cell.setCssClass(_cssPrefix + "repLayoutLeft");
			cell.setAttribute("valign", "top");

			// object browser
			if (checkLevel(LEVEL_DISPLAY_OBJECT_BROWSER, levelFlag)
					&& isFeatureAvailable("object-browser-editor")
					&& isFeatureAvailable("not-datamart")
					&& (!isPageFullScreenMode()))
				displayComponent(cell.getContent(), "report_editor_ob", _frame
						.getObjectBrowserTabMgrBean());

			// propertySetReportZone
			cell = row.addCell();
			cell.setCssClass(_cssPrefix + "repLayoutRight");
			cell.setAttribute("valign", "top");
			cell.setAttribute("width", "100%");
			/*Attribute for complex transform report*/
	           if (isDHTML) {
	                cell.setAttribute("tg", "false");
	            }
			MarkupOutput content = cell.getContent();

			// pageBy
			if (checkLevel(LEVEL_DISPLAY_PAGE_BY, levelFlag)) {
				if (!isUrlVisualization()) {
					displayComponent(content, "report_page_by",
							_frame.getPageByBean());
				}
			}
			// content
			// formatEditors
			renderFormatEditors(content);
			// reportFormStart
			renderReportFormStart(content);
			// designModeEditors
			renderCurrentEditor(content);
			// reportToolbar
			renderReportToolbar(content);
			// reportData
			renderReportData(content);
			// end
			renderReportFormEnd(content);

			layoutTag.render(output);
		}
	}

	/**
	 * This adds the markup that appears at the beginning of the report form.
	 * 
	 * @param output
	 *            The MarkupOutput to which the results are added.
	 */
	public void renderReportFormStart(MarkupOutput output) {
		// form
		if (isDHTML)
			{
			// In DHTML the form submits pending checkbox state, when the incremental-fetch script
			// is present, and then the page state.
			StringBuffer submitString=new StringBuffer("");
        	submitString.append("onsubmit=\"if(incrementalFetchCheckBoxesScript) { submitAllCheckBoxes(this); } ");
        	submitString.append("appendPageState(this); \"");
           
        	// The iframeEnabled parameter picks the iframe form variant. Every form targets the
        	// root bean's name and "ReportEditorGrid".
        	if (isTrue(iframeEnabled)) {
				getEventManager().generateIframeOpenFormForEvent(output, indent,
						_frame.getRoot().getName(), "ReportEditorGrid",
						"post", "", submitString.toString(), false);
			} else {
				getEventManager().generateOpenFormForEvent(output, indent,
						_frame.getRoot().getName(), "ReportEditorGrid",
						"post", "", submitString.toString());
			}

		} else {
			if (isTrue(iframeEnabled)) {
				getEventManager().generateIframeOpenFormForEvent(output, indent,
						_frame.getRoot().getName(), "ReportEditorGrid",
						"post", false);
			} else {
				getEventManager().generateOpenFormForEvent(output, indent,
						_frame.getRoot().getName(), "ReportEditorGrid",
						"post");
			}
		}

		// When the frame has the state event, its hidden inputs are written at level 1 inside this
		// form.
		WebEvent event = _frame
				.getWebEvent(5005);
		if (event != null) {
			// setState
			HTMLHelper.generateHiddenInputsForEvent(output,
					newHiddenInputBuilder(), indent, event, isDHTML, 1);
		}
	}

	/**
	 * This adds the markup that appears at the end of the report form.
	 * 
	 * @param output
	 *            The MarkupOutput to which the results are added.
	 */
	public void renderReportFormEnd(MarkupOutput output) {
		// Form end
		output.append("</FORM>\n");
	}

	/**
	 * This adds the markup responsible for the format editors to the
	 * MarkupOutput.
	 * 
	 * @param output
	 *            The MarkupOutput to which the results are added.
	 */
	public void renderFormatEditors(MarkupOutput output) {
		// formatEditor
		if (checkLevel(LEVEL_DISPLAY_FORMAT_EDITOR, levelFlag)) {
			ReportBean reportBean = _frame.getReportBean();
			// View mode 1 shows the grid format editor and mode 2 the graph editor. Any other mode
			// shows the grid editor if it is open, and otherwise the graph editor.
			if (reportBean.getViewMode() == 1)
				displayComponent(output, "report_format_editor", _frame
						.getGridFormatEditorBean());
			else if (reportBean.getViewMode() == 2)
				displayComponent(output, "report_format_editor", _frame
						.getGraphFormatEditorBean());
			else {
				if (_frame.isOpen(_frame.getGridFormatEditorBean()))
					displayComponent(output, "report_format_editor", _frame
							.getGridFormatEditorBean());
				else
					displayComponent(output, "report_format_editor", _frame
							.getGraphFormatEditorBean());
			}
		}
	}

	/**
	 * This adds the markup responsible for the interactive grid and OLAP
	 * options.
	 * 
	 * @param output
	 *            The MarkupOutput to which the results are added.
	 */
	public void renderCurrentEditor(MarkupOutput output) {
		// editor
		if (checkLevel(LEVEL_DISPLAY_GRID_EDITOR, levelFlag))
			displayComponent(output, "report_editor_grid", _frame
					.getCurrentEditor());
	}

	/**
	 * This adds the markup responsible for the report data to the MarkupOutput.
	 * 
	 * @param output
	 *            The MarkupOutput to which the results are added.
	 */
	public void renderReportData(MarkupOutput output) {
		// editorMessage
		if (checkLevel(LEVEL_DISPLAY_EDITOR_MESSAGE, levelFlag))
			displayComponent(output, "frame_message_before_data", _frame
					.getEditorMessage());

		// The editor message renders even when data display is off.
		if (!checkLevel(LEVEL_DISPLAY_DATA, levelFlag))
			return;

		// reportData
		try {
			displayComponent(output, "report_data",
					_frame.getReportBean(), getReportStyleName());
		} catch (Exception e) {
		    // The error markup goes into a fresh buffer and is placed in the "report_data" slot
		    // instead of the failed content. In visualization mode, the default visualization
		    // transform is appended after it.
		    MarkupOutput error = WebBeanFactory.getInstance().newMarkupOutput();
		    displayError(error, CLASS_NAME, "renderReportData", e);
			displayComponent(output, "report_data", error.getCopyAsString());
			
			if (isInVisualizationMode()) {
				renderDefaultReportVisualizationTransform(output);
			}
		}
	}
	/**
	 * Gets the style name used for report view.
	 */
	protected String getReportStyleName() {
		ReportBean reportBean = _frame.getReportBean();
		String styleName;
		// Visualization mode takes precedence over the view mode. It first checks the settings,
		// then uses the selected visualization as the style name.
		if (isInVisualizationMode()) {
			VisualizationsHelper.checkVisualizationSettings(reportBean, getAppContext());
			
			styleName = VisualizationsHelper.getVisualizationSettings(reportBean).getSelectedVisualization();
			
		} else if (reportBean.getViewMode() == 2) {
			styleName = getStringValue(reportGraphStyle);
		} else if (reportBean.getViewMode() == 1) {
		    // Grid view uses the outline style when the "check-outline-mode" feature is available,
		    // and the plain grid style otherwise.
		    if (reportBean.isFeatureAvailable("check-outline-mode")) {
		        styleName = getStringValue(reportOutlineModeStyle);
		    } else {
		        styleName = getStringValue(reportGridStyle);
		    }
		} else {
			// Any view mode other than 1 or 2 uses the grid/graph style.
			styleName = getStringValue(reportGridGraphStyle);
		}
		return styleName;
	}

	/**
	 * Displays a component modified by a specified style sheet.
	 * 
	 * @param output
	 *            The output target.
	 * @param componentName
	 *            The display name of the component.
	 * @param component
	 *            The component to display.
	 * @param styleName
	 *            The name of the style sheet to use.
	 */
	protected void displayFrameComponent(MarkupOutput output,
			String componentName, FrameElement component, String styleName) {
		final String METHOD_NAME = "displayFrameComponent";

		if (Log.logger.isLoggable(Level.FINE)) {
			Object[] details = { output, componentName, component, styleName };
			Log.logger.entering(CLASS_NAME, METHOD_NAME, details);
		}

		// Same rule as the FrameElement overload, but the caller chooses the style. A null or
		// closed filter renders as an empty placeholder.
		if (component == null || !component.isEnabled() || !component.isOpen())
			displayComponent(output, componentName, "");
		else
			displayComponent(output, componentName, component, styleName);

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, METHOD_NAME);
	}

	// Full-screen mode is a feature flag, so it hides filters, prompt details and the object
	// browser.
	private boolean isPageFullScreenMode() {
		return isFeatureAvailable("page-full-screen-mode");
	}

	/**
	 * Displays a PageBy component. This method adds the framing div.
	 * 
	 * @param output
	 *            The output target.
	 * @param componentName
	 *            The display name of the component.
	 * @param component
	 *            The component to display.
	 */
	private void displayComponent(MarkupOutput output, String componentName,
			PageByBean component) {
		final String METHOD_NAME = "displayComponent";

		if (Log.logger.isLoggable(Level.FINE)) {
			Object[] details = { output, componentName, component };
			Log.logger.entering(CLASS_NAME, METHOD_NAME, details);
		}

		// A null PageBy bean yields an empty placeholder. Otherwise it is rendered with the
		// default (empty) style name.
		if (component != null)
			displayComponent(output, componentName, component, "");
		else
			displayComponent(output, componentName, "");

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, METHOD_NAME);
	}

	/**
	 * Displays a component. This method adds the framing div.
	 * 
	 * @param output
	 *            The output target.
	 * @param componentName
	 *            The display name of the component.
	 * @param component
	 *            The component to display.
	 */
	protected void displayComponent(MarkupOutput output, String componentName,
			FrameElement component) {
		final String METHOD_NAME = "displayComponent";

		if (Log.logger.isLoggable(Level.FINE)) {
			Object[] details = { output, componentName, component };
			Log.logger.entering(CLASS_NAME, METHOD_NAME, details);
		}

		// A null, disabled or closed element still emits an empty named div, so the layout keeps a
		// stable slot for it.
		if (component == null || !component.isEnabled() || !component.isOpen())
			displayComponent(output, componentName, "");
		else
			displayComponent(output, componentName, component, "");

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, METHOD_NAME);
	}

	/**
	 * Displays a component. This method adds the framing div.
	 * 
	 * @param output
	 *            The output target.
	 * @param componentName
	 *            The display name of the component.
	 * @param component
	 *            The component to display.
	 */
	protected void displayComponent(MarkupOutput output, String componentName,
			WebComponent component) {
		final String METHOD_NAME = "displayComponent";

		if (Log.logger.isLoggable(Level.FINE)) {
			Object[] details = { output, componentName, component };
			Log.logger.entering(CLASS_NAME, METHOD_NAME, details);
		}

		// Only an open AppComponent is rendered. A null component, a non-AppComponent or a closed
		// one gets the empty placeholder.
		if (component == null || !(component instanceof AppComponent) || !((AppComponent) component).isOpen())
			displayComponent(output, componentName, "");
		else
			displayComponent(output, componentName, component, "");

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, METHOD_NAME);
	}

	/**
	 * Displays a component modified by a specified style sheet.
	 * 
	 * @param output
	 *            The output target.
	 * @param componentName
	 *            The display name of the component.
	 * @param component
	 *            The component to display.
	 * @param styleName
	 *            The name of the style sheet to use.
	 */
	protected void displayComponent(MarkupOutput output, String componentName,
			WebComponent component, String styleName) {
		final String METHOD_NAME = "displayComponent";

		if (Log.logger.isLoggable(Level.FINE)) {
			Object[] details = { output, componentName, component, styleName };
			Log.logger.entering(CLASS_NAME, METHOD_NAME, details);
		}

		// shouldDisplayContent is checked here and again by the GuiElement and String overloads. A
		// component that is not displayed still produces its placeholder div through the ""
		// overload.
		if (_frame.shouldDisplayContent(componentName)) {

			GuiComponent guiElement = GuiElementFactory.getInstance()
					.newGuiComponent(_frame.getAppContext());
			guiElement.setName(componentName);
			guiElement.setWebComponent(component);
			guiElement.setStyle(styleName);
			// Marks the component changed before it renders, so the GUI element produces fresh
			// markup for it. This dereferences component, so callers must not pass null here. The
			// single-argument overloads filter out null first.
			component.setChanged(true);
			// renderElement() here returns the element itself. The GuiElement overload then
			// renders it into its own buffer and learns whether it may be iframed.
			displayComponent(output, componentName, guiElement.renderElement());
		} else
			displayComponent(output, componentName, ""); // As default

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, METHOD_NAME);
	}

	/**
	 * Displays a component
	 * 
	 * @param output
	 *            The output target.
	 * @param componentName
	 *            The display name of the component.
	 * @param guiElement
	 *            The GUI element to display.
	 */
	protected void displayComponent(MarkupOutput output, String componentName,
			GuiElement guiElement) {
		final String METHOD_NAME = "displayComponent";
		if (Log.logger.isLoggable(Level.FINE)) {
			Object[] details = { output, componentName, guiElement };
			Log.logger.entering(CLASS_NAME, METHOD_NAME, details);
		}

		boolean shouldDisplay = guiElement != null
				&& _frame.shouldDisplayContent(componentName);
		if (shouldDisplay) {
			MarkupOutput frameOutput = WebBeanFactory.getInstance()
					.newMarkupOutput();
		
			// The boolean returned by renderElement becomes canbeIFrame, so the element itself
			// decides whether iframing is allowed.
			boolean canbeIFrame = guiElement.renderElement(frameOutput);
			displayComponent(output, componentName, frameOutput, canbeIFrame);
		} else {
			displayComponent(output, componentName, ""); // As default
		}

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, METHOD_NAME);
	}

	/**
	 * Displays a component. This method add the framing div.
	 * 
	 * @param output
	 *            The output target.
	 * @param componentName
	 *            The display name of the component.
	 * @param data
	 *            The data to display.
	 */
	protected void displayComponent(MarkupOutput output, String componentName,
			String data) {
		// String data is assumed iframe-capable by default.
		displayComponent(output, componentName, data, true);
	}

	/**
	 * Returns a flag for IFrame display mode. In IFrame display mode, each open
	 * report is displayed in its own frame. In a non-IFrame display mode case,
	 * all open reports are displayed in one HTML element (or one report in each
	 * layer).
	 * 
	 * @param canbeIFrame
	 *            Indicates whether a component can be displayed in an iFrame.
	 * @return A flag for IFrame display mode.
	 */
	private boolean isComponentIFrameDisplayMode(boolean canbeIFrame) {

		// A component goes into an iframe wrapper only when three things hold: this is an iframe
		// request, the caller allows it, and the root's first child is a PageComponent. The cast
		// on the next lines relies on that last instanceof check.
		boolean bRet = (isIFrameRequest() && canbeIFrame)
				&& (_frame.getRoot().getChild(0) instanceof PageComponent);

		if (bRet) {
			// A page-level error can veto the iframe. It does so only when the page manager knows
			// the error code and that entry disallows iframes. An unknown code (null ErrorInfo)
			// keeps the iframe mode.
			AppBeanError pageError = ((PageComponent) _frame.getRoot().getChild(0)).getErrorInfo();
			if (pageError != null) {
				ErrorInfo errorInfo = _frame.getAppContext().getPageManager()
						.getErrorInfoList().getErrorInfo(pageError.getErrorCode());
				bRet = errorInfo == null || errorInfo.allowIframe();
			}
		}

		return bRet;
	}

	/**
	 * Displays a component.
	 * 
	 * @param output
	 *            The output target.
	 * @param componentName
	 *            The display name of the component.
	 * @param data
	 *            The data to display.
	 * @param canbeIFrame
	 *            Indicates whether a component can be displayed in an iFrame.
	 */
	protected void displayComponent(MarkupOutput output, String componentName,
			String data, boolean canbeIFrame) {
		final String METHOD_NAME = "displayComponent";

		if (Log.logger.isLoggable(Level.FINE)) {
			Object[] details = { output, componentName, data };
			Log.logger.entering(CLASS_NAME, METHOD_NAME, details);
		}

		boolean shouldDisplay = _frame.shouldDisplayContent(componentName);
		boolean isIFrameDisplayMode = isComponentIFrameDisplayMode(canbeIFrame);

		MarkupOutput div;
		div = WebBeanFactory.getInstance().newMarkupOutput();

		// The framing div is skipped only when this is an iframe request and the content is not to
		// be displayed. In that case an empty buffer is appended below, so the component leaves no
		// placeholder at all.
		if (shouldDisplay || !isIFrameRequest()) {
			div.append("<div id=\"");
			div.append(componentName);

			div.append("\" name=\"");
			div.append(componentName);

			div.append("\" iframe=true");

			// The isempty marker goes on when the content cannot be iframed or is hidden. The div
			// still keeps its id and name, so the client can find the slot either way.
			if (!canbeIFrame || !shouldDisplay)
				div.append(" isempty=true ");
			div.append(" >");
			if (shouldDisplay)
				div.append(data);
			div.append("</div>");
		}
		// Wrapping requires both the iframe mode and displayable content. A hidden component is
		// appended inline, even in iframe mode.
		if (isIFrameDisplayMode && shouldDisplay) {
			// write into an HTML element
			Tag iFrame = generateIFrameWrapperTag(div, componentName);
			iFrame.render(output);
		} else
			output.append(div);

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, METHOD_NAME);
	}

	/**
	 * Get iFramed Container for components.
	 * 
	 * @param output
	 *            The output target.
	 * @param id
	 *            The id of the div element.
	 * @return A Tag for the IFrame div element.
	 */
	private Tag generateIFrameWrapperTag(MarkupOutput output, String id) {
		Tag div;
		div = generateIFrameTag(id);
		// Content is added to the iframe tag only when the buffer has at least one chunk. A null
		// or empty buffer yields a bare iframe tag.
		if (output != null && output.chunkCount() > 0)
			div.addChild(output);
		return div;
	}

	/**
	 * Displays a component.
	 * 
	 * @param output
	 *            The output target.
	 * @param componentName
	 *            The display name of the component.
	 * @param data
	 *            The data to display.
	 */
	protected void displayComponent(MarkupOutput output, String componentName,
			MarkupOutput data) {
		// MarkupOutput data is assumed iframe-capable by default.
		displayComponent(output, componentName, data, true);
	}

	/**
	 * Displays a component.
	 * 
	 * @param output
	 *            The output target.
	 * @param componentName
	 *            The display name of the component.
	 * @param data
	 *            The MarkupOutput to display.
	 * @param canbeIFrame
	 *            Indicates whether a component can be displayed in an iFrame.
	 */
	protected void displayComponent(MarkupOutput output, String componentName,
			MarkupOutput data, boolean canbeIFrame) {
		final String METHOD_NAME = "displayComponent";

		if (Log.logger.isLoggable(Level.FINE)) {
			Object[] details = { output, componentName, data };
			Log.logger.entering(CLASS_NAME, METHOD_NAME, details);
		}

		boolean shouldDisplay = _frame.shouldDisplayContent(componentName);
		boolean isIFrameDisplayMode = isComponentIFrameDisplayMode(canbeIFrame);

		MarkupOutput div;
		div = WebBeanFactory.getInstance().newMarkupOutput();

		// On a tree-node request the object browser always renders inline. This overrides whatever
		// isComponentIFrameDisplayMode decided, and it must come after that call.
		if (isTreeNodeRequest()
				&& "report_editor_ob".equals(componentName))
			isIFrameDisplayMode = false; // always render obj browser on tree
											// node request.

		if (shouldDisplay || !isIFrameRequest()) {
			div.append("<div id=\"");
			div.append(componentName);

			div.append("\" name=\"");
			div.append(componentName);

			div.append("\" iframe=true");

			if (!canbeIFrame || !shouldDisplay)
				div.append(" isempty=true ");
			div.append(" >");
			if (shouldDisplay) {
				div.append(data);
			}
			div.append("</div>");
		}

		// The wrapper receives the whole div, including its id and name, not just the raw data.
		if (isIFrameDisplayMode && shouldDisplay) {
			// write into an HTML element
			Tag iFrame = generateIFrameWrapperTag(div, componentName);
			iFrame.render(output);
		} else
			output.append(div);

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, METHOD_NAME);
	}

	private static void generatePreHTML(MarkupOutput output, ReportBean reportBean, boolean iframeEnabled, EventManager eventMgr, ParameterBuilder paramBuilder, NamespaceEncoder namespaceEncoder) {
		final String METHOD_NAME = "generatePreHTML";

		if (Log.logger.isLoggable(Level.FINE)) {
			Object[] details = { output, reportBean, };
			Log.logger.entering(CLASS_NAME, METHOD_NAME, details);
		}

		// The bean context is assumed to be an AppContext. It supplies the image folder for every
		// drag image below.
		AppContext appContext = (AppContext) reportBean.getBeanContext();

		// add Drag Helper here
		ImageTag image = TagsFactory.getInstance().newImageTag();
		// render drag div
		output
				.append("\n<DIV ID=\"divDragCaption\" STYLE=\"position: absolute; top: 0px; left: 0px; visibility: hidden; z-index: 110\" onMouseMove=\"drag()\" AX=\"5\" TG=\"TRUE\"></DIV>");

		// render drag icon
		output
				.append("\n<DIV ID=\"divDragHelper\" STYLE=\"position: absolute; top: 0px; left: 0px; visibility: hidden; z-index: 110\" onMouseMove=\"drag()\" AX=\"5\" TG=\"TRUE\">");
		image.setSrc(appContext.getResourcesFolder("Image") + "XDelete.gif");
		image.setId("imgDragHelper");
		image.setWidth("16");
		image.setHeight("16");
		image.setAttribute("align", "absmiddle");
		image.setAttribute("hspace", "0");
		image.setAttribute("vspace", "0");
		image.render(output);
		output.append("\n</DIV>");

		// render vertical arrow
		output
				.append("\n<DIV ID=\"divDragVArrow\" STYLE=\"position: absolute; top: 0px; left: 0px; visibility: hidden; z-index: 25\">");
		image = TagsFactory.getInstance().newImageTag();
		image
				.setSrc(appContext.getResourcesFolder("Image")
						+ "dropArrowVertical.gif");
		image.setWidth("13");
		image.setHeight("13");
		image.render(output);
		output.append("\n</DIV>");

		// render horizontal arrow
		output
				.append("\n<DIV ID=\"divDragHArrow\" STYLE=\"position: absolute; top: 0px; left: 0px; visibility: hidden; z-index: 25\">");
		image = TagsFactory.getInstance().newImageTag();
		image
				.setSrc(appContext.getResourcesFolder("Image")
						+ "dropArrowHorizontal.gif");
		image.setWidth("13");
		image.setHeight("13");
		image.render(output);
		output.append("\n</DIV>");

		// render drop line
		image = TagsFactory.getInstance().newImageTag();
		image.setId("imgDragVLine");
		image
				.setSrc(appContext.getResourcesFolder("Image") + "1pyellow.gif");
		image.setWidth("1");
		image.setHeight("1");
		image
				.setAttribute(
						"style",
						("position: absolute; top: 0px; left: 0px; width: 1px; height: 3px; width: 2px; visibility: hidden; z-index: 25; border: 1pt solid #000000"));
		image.setAttribute("AX", "5");
		image.setAttribute("TG", "TRUE");
		image.render(output);

		// render drop line
		image.setId("imgDragHLine");
		image
				.setAttribute(
						"style",
						("position: absolute; top: 0px; left: 0px; width: 1px; width: 3px; height: 2px; visibility: hidden; z-index: 25; border: 1pt solid #000000"));
		image.setAttribute("AX", "5");
		image.setAttribute("TG", "TRUE");
		image.render(output);

		// creates a form for the drag and drop event
		WebEvent event = reportBean.getWebEvent(6009);

		// The drag-and-drop form and its empty hidden fields are written only when the report has
		// event 6009. The client fills in those fields before it submits.
		if (event != null) {
			eventMgr.generateIframeOpenFormForEvent(output, 0, event, event
					.getArgumentName(6020),
				                                             "POST");
			HTMLHelper
					.newInputHidden(
							event
									.getArgumentName(6021),
							"", namespaceEncoder).render(output);
			HTMLHelper
					.newInputHidden(
							event
									.getArgumentName(6022),
							"", namespaceEncoder).render(output);
			HTMLHelper
					.newInputHidden(
							event
									.getArgumentName(6023),
							"", namespaceEncoder).render(output);
			HTMLHelper
					.newInputHidden(
							event
									.getArgumentName(6024),
							"", namespaceEncoder).render(output);
			HTMLHelper
					.newInputHidden(
							event
									.getArgumentName(6025),
							"", namespaceEncoder).render(output);
			HTMLHelper
					.newInputHidden(
							event
									.getArgumentName(6026),
							"", namespaceEncoder).render(output);
			HTMLHelper
					.newInputHidden(
							event
									.getArgumentName(6027),
							"", namespaceEncoder).render(output);
			HTMLHelper
					.newInputHidden(
							event
									.getArgumentName(6028),
							"", namespaceEncoder).render(output);
			HTMLHelper
					.newInputHidden(
							event
									.getArgumentName(6029),
							"", namespaceEncoder).render(output);
			HTMLHelper
					.newInputHidden(
							event
									.getArgumentName(6035),
							"", namespaceEncoder).render(output);
			HTMLHelper
					.newInputHidden(
							event
									.getArgumentName(6039),
							"", namespaceEncoder).render(output);
			HTMLHelper
					.newInputHidden(
							event
									.getArgumentName(6040),
							"", namespaceEncoder).render(output);

			HTMLHelper.generateHiddenInputsForEvent(output, paramBuilder, 0, event);
			// Closes the form opened for the drag event.
			output.append("</FORM>\n");
		}
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, METHOD_NAME);
	}

	private boolean isTreeNodeRequest() {
		boolean isTreeRequest = false;
		RequestKeys requestKeys = getAppContext().getRequestKeys();
		if (requestKeys != null) {
			// A tree request needs isTreeRequest=true, must not be a link, and must be an iframe
			// request. Values are compared case-insensitively, and missing request keys mean
			// false.
			if ("true".equalsIgnoreCase(requestKeys.getValue("isTreeRequest"))
					&& !"true".equalsIgnoreCase(requestKeys.getValue("isLink"))
					&& isIFrameRequest())
				isTreeRequest = true;
		}
		return isTreeRequest;
	}

	public boolean isInVisualizationMode() {
		return _frame.getReportBean().isFeatureAvailable("is-visualization-mode");
	}
	
	public boolean isUrlVisualization () {
		// Only the preference values "1" and "2" count as URL access. Any other value, or no
		// value, leaves the PageBy component shown.
		return isInVisualizationMode() && ("1".equals(getPreferenceValue("visualizationsXMLAccessMethod")) || "2".equals(getPreferenceValue("visualizationsXMLAccessMethod"))) ;
	}
	
	private void renderDefaultReportVisualizationTransform(MarkupOutput output){
		ReportBean reportBean = _frame.getReportBean();
    	// A fresh ReportFlashTransform is attached. If its default key already exists, the
    	// exception is swallowed and the transform renders by whatever key it holds. Rendering
    	// failures add nothing to the output.
    	TransformInstance transform = reportBean.addTransform(new ReportFlashTransform());

        try {
            transform.setKey(reportBean.getName()
                    + "_MSTRDefaultTransform");
        } catch (KeyAlreadyExistsException e) {
        }
        
    	try {
			output.append(reportBean.transform(transform.getKey()));
		} catch (IllegalArgumentException e) {
		} catch (IllegalStateException e) {
		} catch (TransformDoesNotExistException e) {
		} catch (KeyDoesNotExistException e) {
		}
		
    }

	/*
	 * Constants
	 */
	public static final int LEVEL_DISPLAY_MENUS = 0x01;

	// Each LEVEL_ constant is a distinct bit, so flags combine with | as in initializeTransform.
	public static final int LEVEL_DISPLAY_DATA = 0x02;

	public static final int LEVEL_DISPLAY_REPORT_LAST_UPDATE = 0x04;

	public static final int LEVEL_DISPLAY_REPORT_TOOLBAR = 0x08;

	public static final int LEVEL_DISPLAY_REPORT_ERROR = 0x10;

	public static final int LEVEL_DISPLAY_REPORT_FILTER = 0x20;

	public static final int LEVEL_DISPLAY_VIEW_FILTER = 0x40;

	public static final int LEVEL_DISPLAY_GRID_TOOLBAR = 0x80;

	public static final int LEVEL_DISPLAY_GRAPH_TOOLBAR = 0x100;

	public static final int LEVEL_DISPLAY_PAGE_BY = 0x200;

	public static final int LEVEL_DISPLAY_OBJECT_BROWSER = 0x400;

	public static final int LEVEL_DISPLAY_FORMAT_EDITOR = 0x800;

	public static final int LEVEL_DISPLAY_GRID_EDITOR = 0x1000;

	public static final int LEVEL_DISPLAY_DESIGN_MODE_BUTTONS = 0x2000;

	public static final int LEVEL_DISPLAY_EDITOR_MESSAGE = 0x4000;

	public static final int LEVEL_DISPLAY_PROMPT_DETAILS = 0x8000;

	public static final int LEVEL_DISPLAY_VIEW_LIMIT = 0x10000;

	// All 32 bits are set, which is -1 as a Java int. This matches the default noted in
	// initializeTransform.
	public static final int LEVEL_ALL = 0xffffffff;

	/**
	 * This is the level flag parameter. This integer parameter describes what
	 * aspects of the ReportFrameBean should be displayed.
	 */
	public FormalParameter levelFlag;

	/**
	 * This is the style to apply when displaying a PageBy component.
	 * @deprecated This formal parameter is not referenced anywhere in the code.
	 */
	@Deprecated
	protected FormalParameter reportPageByStyle;

	/**
	 * This is the style to apply when displaying the toolbar component.
	 */
	protected FormalParameter reportToolbarStyle;

	/**
	 * This is the style to apply when displaying a Web Grid component.
	 */
	protected FormalParameter reportGridStyle;


	/**
	 * 
	 * This is the style to apply when displaying a Report Grid component in outline mode.
	 */
	protected FormalParameter reportOutlineModeStyle;

	/**
	 * This is the style to apply when displaying a Web Graph component.
	 */
	protected FormalParameter reportGraphStyle;

	/**
	 * This is the style to apply when displaying a report in design mode.
	 */
	protected FormalParameter reportDesignModeStyle;

	/**
	 * This is the style to apply when displaying a Graph component in design
	 * mode drag & drop screen.
	 */
	protected FormalParameter graphDesignModeStyle;

	/**
	 * This is the style to apply when displaying a Web Grid/Graph component.
	 */
	protected FormalParameter reportGridGraphStyle;

	/**
	 * This is the style to apply when transforming prompted grid while
	 * creating a new report.
	 */
	protected FormalParameter promptsCreateStyle;

	/**
	 * This is the style to apply when transforming prompted grid while
	 * editing a report.
	 */
	protected FormalParameter promptsEditStyle;

	/**
	 * This is the style to apply when transforming prompted grid when trying
	 * to save edited or created report which have prompts to be resolved
	 * before saving.
	 */
	protected FormalParameter promptsSavingStyle;

	/**
	 * This is the style to apply when transforming prompted grid while normal
	 * report execution.
	 */
	protected FormalParameter promptsExecuteStyle;

	/**
	 * This is the style to apply when displaying the view filter.
	 */
	protected FormalParameter viewFilterStyle;


	/**
	 * This is the style to apply when displaying the report filter.
	 */
	protected FormalParameter reportFilterStyle;

	/**
	 * This is the style to apply when displaying the MDX filter.
	 */
	protected FormalParameter mdxFilterStyle;

	/**
	 * This is the style to apply when displaying the view limit.
	 */
	protected FormalParameter viewLimitStyle;

	/**
	 * This is the name of the style to use when rendering a Web Grid component.
	 */
	public static final String FP_REPORT_GRID_STYLE =
			"reportGridStyle";

	/**
	 * This is the name of the style to use when rendering a Web Grid 
	 * component in outline mode.
	 */
	public static final String FP_REPORT_OUTLINE_MODE_STYLE =
			"reportOutlineModeStyle";

	/**
	 * This is the name of the style to use when rendering a Web Graph component.
	 */
	public static final String FP_REPORT_GRAPH_STYLE =
			"reportGraphStyle";

	/**
	 * This is the name of the style to use when rendering a Report Grid/Graph
	 * component.
	 */
	public static final String FP_REPORT_GRID_GRAPH_STYLE =
			"reportGridGraphStyle";

	/**
	 * This is the name of the style to use when rendering a PageBy component.
	 */
	public static final String FP_REPORT_PAGE_BY_STYLE =
			"reportPageByStyle";

	/**
	 * This is the name of the style to use when rendering a ToolBar component.
	 */
	public static final String FP_REPORT_TOOLBAR_STYLE =
			"reportToolbarStyle";

	/**
	 * This is the name of the style to use when rendering a Report Grid
	 * component in design zone.
	 */
	public static final String FP_REPORT_DESIGN_MODE_STYLE =
			"reportDesignModeStyle";

	/**
	 * This is the name of the style to use when rendering a Graph 
	 * component in design zone.
	 */
	public static final String FP_GRAPH_DESIGN_MODE_STYLE =
		"graphDesignModeStyle";

	/**
	 * This is the name of the style to use when transforming prompted grid
	 * when editing a report.
	 */
	public static final String FP_PROMPTS_EDIT_STYLE =
			"promptsEditStyle";

	/**
	 * This is the name of the style to use when transforming prompted grid
	 * when creating a new report.
	 */
	public static final String FP_PROMPTS_CREATE_STYLE =
			"promptsCreateStyle";

	/**
	 * This is the name of the style to use when transforming prompted grid 
	 * while trying to save edited or created report which have prompts to be 
	 * resolved before saving.
	 */
	public static final String FP_PROMPTS_SAVING_STYLE =
			"promptsSavingStyle";

	/**
	 * This is the name of the style to use when transforming prompted grid
	 * while normal report execution.
	 */
	public static final String FP_PROMPTS_EXECUTE_STYLE =
			"promptsExecuteStyle";

	/**
	 * This is the name of the style to use when displaying the view filter.
	 */
	public static final String FP_VIEW_FILTER_STYLE =
			"viewFilterStyle";


	/**
	 * This is the name of the style to use when displaying the report filter.
	 */
	public static final String FP_REPORT_FILTER_STYLE =
			"reportFilterStyle";

	/**
	 * This is the name of the style to use when displaying the MDX filter.
	 */
	public static final String FP_MDX_FILTER_STYLE =
			"mdxFilterStyle";

	/**
	 * This is the name of the style to use when displaying the view limit.
	 */
	public static final String FP_VIEW_LIMIT_STYLE =
			"viewLimitStyle";

	/**
	 * This is the display name of the level flag parameter. This integer
	 * parameter describes what aspects of the ReportFrameBean should be
	 * displayed.
	 */
	public static final String FP_LEVEL_FLAG = "levelFlag";
}
