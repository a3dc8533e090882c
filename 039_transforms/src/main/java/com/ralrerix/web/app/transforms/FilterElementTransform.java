/*
 * Renders the filter element editor and its read-only limit summaries for either a report or a
 * view, specializing the abstract filter element transform. initExpressionBeanTransform stores the
 * FilterElementBean, and its report frame bean decides design mode, which switches off auto apply,
 * decides whether pending edits are undone, and gates rendering for filter type 2. The owning
 * ReportBean is found lazily from the expression bean's parent and cached in _rb. That bean then
 * supplies the report instance, working set, limit summaries and report properties. In
 * report-filter mode several selector buttons and qualification units use client-side bone calls
 * instead of the inherited server events. Backend lookups usually catch failures and fall back to
 * null or a default, often logging a warning.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.FlattenedTreeNode;
import com.ralrerix.utils.MutableTreeNode;
import com.ralrerix.utils.MutableTreeNodeImpl;
import com.ralrerix.utils.PreorderEnumeration;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.ObjBrowserFolderLinks;
import com.ralrerix.web.app.beans.FilterElementBean;
import com.ralrerix.web.app.utils.ExpressionHelper;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.ExpressionObject;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.objects.WebAttributeForm;
import com.ralrerix.web.objects.WebAttributeForms;
import com.ralrerix.web.objects.WebExpression;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebFormShortcutNode;
import com.ralrerix.web.objects.WebMetric;
import com.ralrerix.web.objects.WebNode;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebProperty;
import com.ralrerix.web.objects.WebPropertySet;
import com.ralrerix.web.objects.WebReportInstance;
import com.ralrerix.web.objects.WebWorkingSet;
import com.ralrerix.web.tags.CellTag;
import com.ralrerix.web.tags.ImageTag;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.RowTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.tags.TagsFactory;
import com.ralrerix.web.tags.UnmodifiableException;
import com.ralrerix.web.transform.FormalParameterImpl;
import com.ralrerix.webapi.StringWrapper;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.CheckForNull;

/**
 * Transform for the FilterElement object.
 */
public class FilterElementTransform extends AbstractFilterElementTransform {
	/**
	 * Passed as the source class to every logp call in this transform.
	 */
	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.FilterElementTransform";
	
	/**
	 * Use the detail filter returned by the backend when it is visualized in the Report Filter Editor.
	 */
	protected FormalParameterImpl useBackendDetails = new FormalParameterImpl("useBackendDetails", 4);
	/**
	 * Cache for getReportBean; it is filled only once the expression bean's parent is found to be
	 * a ReportBean, so it stays null for views.
	 */
	private ReportBean _rb;
	/**
	 * Holds the same name given to the useBackendDetails formal parameter.
	 */
	private static final String FP_USE_BACKEND_DETAILS = "useBackendDetails";
	/**
	 * Sent to client script both as the mdxBean attribute of the metric browse option and as the
	 * argument of openXDAObjSelector.
	 */
	private static final String XDA_BEAN_NAME = "rfe_XDAObjectsBrowser";

	{
		// Instance initializer, run for every instance, so each transform registers its own
		// parameter defaulting to true; useBackendDetails() is therefore on unless the caller sets
		// it false.
		useBackendDetails.setDefaultValue(Boolean.TRUE);
		useBackendDetails.setDescription("Whether to use backend's filter details when possible.");
		addFormalParam(useBackendDetails);
	}

	@Override
	public String getDescription() {
		return "This is the transform for the FilterElement object";
	}

	@Override
	public void transformForRequestSuccessful(MarkupOutput markup) {
		// In design mode with filter type 2, nothing is rendered unless the expression is
		// non-empty and both features are available; every other mode or type delegates
		// unconditionally.
		if (isDesignMode() && getFilterType() == 2) {
			if (!isFilterEmpty(getExpressionBean().getExpression())
					&& isFeatureAvailable("report-objects-window") && isFeatureAvailable("use-view-filter-editor")) {
				super.transformForRequestSuccessful(markup);
			}
		} else {
			super.transformForRequestSuccessful(markup);
		}
	}

	/**
	 * Overridden to render details filter using backend information.
	 * 
	 * @param output
	 *            Markup output object.
	 */
	@Override
	public void renderFilterTree(MarkupOutput output) {
		// When backend details apply, filter type 1 renders the working set filter's expression as
		// plain text, while type 2 still uses the inherited tree rendering. Because
		// useBackendDetails() only passes for types 1 and 2, one of the two branches always runs.
		if (useBackendDetails()) {
			try {
				ReportBean reportBean = getReportBean();
				if (getFilterType() == 1 && reportBean != null) {
					transformExpression(WebBeanFactory.getInstance().newExpressionObject(
							reportBean.getReportInstance().getWorkingSet().getFilter().getExpression(),
							reportBean.getBeanContext(), reportBean.getReportInstance().getWorkingSet()), output);
				} else if (getFilterType() == 2) {
					super.renderFilterTree(output);
				}
			} catch (IllegalArgumentException ex) {
				// Each failure is only logged, so the tree area renders nothing instead of
				// propagating the exception.
				Log.logger.logp(Level.WARNING, CLASS_NAME, "renderFilterTree",
						"Error getting report details: " + ex.getMessage());
			} catch (IllegalStateException ex) {
				Log.logger.logp(Level.WARNING, CLASS_NAME, "renderFilterTree",
						"Error getting report details: " + ex.getMessage());
			} catch (WebBeanException ex) {
				Log.logger.logp(Level.WARNING, CLASS_NAME, "renderFilterTree",
						"Error getting report details: " + ex.getMessage());
			} catch (WebObjectsException ex) {
				Log.logger.logp(Level.WARNING, CLASS_NAME, "renderFilterTree",
						"Error getting report details: " + ex.getMessage());
			}
		} else {
			super.renderFilterTree(output);
		}
	}

	private void transformExpression(ExpressionObject rootExp, MarkupOutput markup) {
		// The plain-text transform is set up for HTML output: items are joined with <br/>, text is
		// encoded, embedded filters are expanded and math operators are used.
		ExpressionPlainTextTransform transform = new ExpressionPlainTextTransform();
		transform.setTransformType(2);
		transform.setBreakSeparator("<br/>");
		transform.setEncodeText(true);
		transform.setExpandEmbeddedFilter(true);
		transform.setUseMathOperators(true);
		ReportBean reportBean = getReportBean();
		// Localized messages are passed on only when a bean context exists; otherwise they stay
		// unset on the transform.
		if ((reportBean != null) && (reportBean.getBeanContext() != null)) {
			transform.setMessages(reportBean.getBeanContext().getMessages());
		}
		transform.transform(rootExp, markup);
	}
	
	/**
     * Returns true if should use backend detail filter.
     * 
     * @return True if should use backend detail filter.
     */
	protected boolean useBackendDetails() {
		// All four conditions must hold: the parameter is true, the filter is not editable, a
		// report bean exists, and the filter type is 1 or 2. For example, an editable filter never
		// uses the backend details, whatever the parameter says.
		return isTrue(useBackendDetails) && !isEditable() && getReportBean() != null
				&& (getFilterType() == 1 || getFilterType() == 2);
	}
	
	@Override
	protected void initExpressionBeanTransform(FilterElementBean bean) {
		// Must be stored first, because isDesignMode(), called a few lines below, reads the report
		// frame bean from _filterElement.
		_filterElement = bean;

		// check for a missing expression bean
		if (bean.getExpressionBean() != null) {
			// Without an expression bean, the inherited initialization and the undo step are both
			// skipped.
			super.initExpressionBeanTransform(bean.getExpressionBean());

			// For type 1 outside design mode or type 2 in design mode, unapplied changes are
			// discarded on each page load unless edit mode is 1.
			if ((((!isDesignMode() && (getFilterType() == 1)) || (isDesignMode() && (getFilterType() == 2))))
					&& (getExpressionBean().getExpressionEditMode() != 1)) {
				// Undo any modifications on page load.
				getExpressionBean().undoChange();
			}

		}

	}


	/**
	 * Returns whether auto apply is on; always false in design mode.
	 * 
	 * @return true if auto apply is on; false otherwise.
	 */
	@Override
	public boolean getAutoApply() {
		// Outside design mode the value comes straight from the filter element bean.
		if (!isDesignMode()) {
			return _filterElement.getAutoApply();
		} else {
			return false;
		}
	}

	@Override
	protected boolean isDesignMode() {
		boolean isDesignMode = false;
		// Without a report frame bean, design mode is false; otherwise it is true only when the
		// frame's design mode equals 1.
		if (_filterElement.getReportFrameBean() != null) {
			isDesignMode = _filterElement.getReportFrameBean().getDesignMode() == 1;
		}
		return isDesignMode;
	}

	/**
	 * Returns the help event for the bean.
	 */
	@Override
	@Deprecated
	public WebEvent getHelpEvent() {
		// If the bean supplies no event, the help page argument is not set and null is returned.
		WebEvent event = _filterElement.getWebEvent(3046);

        if (event != null) {
            event.setArgumentValue(3037, "Filter.htm");
        }
        return event;
	}

	@Override
	public void renderHeaderAutoApply(MarkupOutput markup) {
		// Decides whether the auto-apply button is clickable. It is true only in edit mode 1 and
		// when auto apply is on or the expression is unmodified. For example, edit mode 1 with
		// auto apply off and a modified expression gives false, which renders a disabled icon.
		boolean changed = ((getExpressionBean().getExpressionEditMode() == 1) && (getAutoApply() || !getExpressionBean().isModified()));
		// Nothing is rendered in design mode.
		if (!isDesignMode()) {
			Tag spanTag = TagsFactory.getInstance().newSpanTag();
			String inputLabelId = "autoApplyButton";
			Tag buttonTag;
			WebEvent event = _filterElement.getWebEvent(81001);
			if (changed) {
				InputTag inputTag = HTMLHelper.newInputImage(inputLabelId, _imgBlank, "1", "1", "", newNamespaceEncoder());
				inputTag.setAttribute("align", "absmiddle");
				// With DHTML and the update manager, the click fires the event from JavaScript.
				// The argument toggles the state: "0" is sent when auto apply is on and "1" when
				// it is off.
				if (isDHTML && isUpdateManagerEnabled()) {
					String[] argVals = { String.valueOf(81001),
							(getAutoApply() ? "0" : "1") };
					StringBuffer eventSB = new StringBuffer();
					eventSB.append("javascript:");
					generateUpdateManagerEventJSString(eventSB, _filterElement.getPath(), event, argVals, true);
					inputTag.setAttribute("onclick", eventSB.toString());
				} else {
					// Without the update manager, the input is named as a multi-event argument,
					// and its value carries the event with the same toggled argument.
					inputTag.setAttribute("name", _multiEvent.getArgumentName(1024001));
					inputTag.setValue(generateMultiEventArgumentString(
							event,
							new String[] {
									event.getArgumentName(81001),
									(getAutoApply() ? "0" : "1") }, true));
				}
				buttonTag = inputTag;
			} else {
				// When not clickable, a plain image is used, so there is no click action at all.
				buttonTag = HTMLHelper.newImageTag(_imgBlank, "1", "1", "");
			}
			buttonTag.setAttribute("id", inputLabelId);

			// The CSS class encodes both clickability and the current auto-apply state, giving
			// four icon variants.
			if (changed) {
				if (getAutoApply()) {
					buttonTag.setCssClass("mstrIcon-ls mstrIconAutoApplyOn");
				} else {
					buttonTag.setCssClass("mstrIcon-ls mstrIconAutoApplyOff");
				}
			} else {
				if (getAutoApply()) {
					buttonTag.setCssClass("mstrIcon-ls mstrIconAutoApplyOnDisabled");
				} else {
					buttonTag.setCssClass("mstrIcon-ls mstrIconAutoApplyOffDisabled");
				}
			}
			spanTag.addChild(buttonTag);
			spanTag.addTextChild("&nbsp;");
			Tag labelTag = TagsFactory.getInstance().newTag("label");
			// The label's for attribute points at the same id as the button, so clicking the label
			// targets it.
			labelTag.setAttribute("for", inputLabelId);
			labelTag.addTextChild(getDescriptor(1996));
			spanTag.addChild(labelTag);
			spanTag.render(markup);
		}
	}

	/** {@inheritDoc} */
	@Override
	public boolean isAutoSynchronizeEnabled() {
		// Design mode always synchronizes, even though getAutoApply() returns false there.
		return getAutoApply() || isDesignMode();
	}

	/**
	 * Renders the Pre-Aggregation Limit summary, usually in the QBE area.
	 * 
	 * @param markup
	 *            Markup output object.
	 */
	public void renderPreAggregationLimitSummary(MarkupOutput markup) {
		// Get the filter for the report limit
		WebExpression limitExpression = getReportLimitExpression(1);

		// Null means there is no report instance or the limit lookup failed, so no table is
		// written at all.
		if (limitExpression == null) {
			return;
		}

		WebNode rootNode = limitExpression.getRootNode();

		boolean isEmpty = isFilterEmpty(limitExpression);

		Tag contentTable = getTagsFactory().newTableTag();
		contentTable.setAttribute("cellpadding", "0");
		contentTable.setAttribute("cellspacing", "0");
		contentTable.setId(getBoneId() + "_area");
		contentTable.setCssClass(getContentTableClass());

		// An empty limit still renders an empty table carrying the getBoneId()+"_area" id.
		if (!isEmpty) {
			renderFilterNode(contentTable.getContent(), limitExpression, rootNode, 0, true);
		}

		// Render the table of expressions
		contentTable.render(markup);
	}

	/**
	 * Renders the Post-Aggregation Limit summary, usually in the bottom of the report area.
	 * 
	 * @param markup
	 *            Markup output object.
	 */
	@Override
	public void renderPostAggregationLimitSummary(MarkupOutput markup) {

		// Subset reports never show the post-aggregation summary.
		if (isSubsetReport()) {
			return;
		}

		// Get the filter for the report limit
		WebExpression limitExpression = getReportLimitExpression(2);

		// Past this guard, the expression is non-null and its root node has at least one child.
		if (!shallRenderPostAggregationSummery(limitExpression)) {
			return;
		}

		// Extract the root element from the filter
		WebNode rootNode = limitExpression.getRootNode();
		int nodeCount = rootNode.getChildCount();

		Tag contentTable = getTagsFactory().newTableTag();
		contentTable.setAttribute("width", "100%");
		contentTable.setAttribute("cellspacing", "0");
		contentTable.setAttribute("cellpadding", "0");

		RowTag labelRow = getTagsFactory().newRowTag();
		// The title row is added before the expression rows so that it renders above them.
		contentTable.addChild(labelRow);

		// Render the title
		renderPostAggregationTitle(labelRow);

		if (nodeCount != 0) {
			// Render the table of expressions
			renderFilterNode(contentTable.getContent(), limitExpression, rootNode, 0, true);
		}
		contentTable.render(markup);
	}

	/**
	 * Renders the title of the post-aggregation limit summary when the filter is editable.
	 * 
	 * @param row
	 *            Row tag.
	 */
	protected void renderPostAggregationTitle(Tag row) throws UnmodifiableException {
		// When the filter is not editable, the row is left without cells. The title is literal
		// text rather than a descriptor lookup.
		if (isEditable()) {
			Tag titleLabelCell = getTagsFactory().newCellTag();
			row.addChild(titleLabelCell);
			titleLabelCell.setAttribute("colspan", "3");
			titleLabelCell.setAttribute("valign", "BOTTOM");
			titleLabelCell.setAttribute("align", "LEFT");

			Tag spanElement = getTagsFactory().newSpanTag();
			titleLabelCell.addChild(spanElement);
			spanElement.setCssClass(_cssTextNonEditable);

			Tag emElement = getTagsFactory().newTag("I");
			spanElement.addChild(emElement);
			emElement.addTextChild("Report Limits Summary:");
		}
	}
	
	protected boolean shallRenderPostAggregationSummery(WebExpression limitExpression){
		// True only for a non-null expression whose root node has at least one child.
		return (limitExpression != null && limitExpression.getRootNode().getChildCount() > 0);
	}	

	/**
	 * Determines if there are any filters in the filter editor. For view filters only the expression is
	 * checked; otherwise the post-aggregation limit must be empty as well.
	 * 
	 * @return True if the filter is empty, False otherwise.
	 */
	@Override
	protected boolean isFilterEditorFrameEmpty() {
		boolean emptyFilter = false;

		// Filter type 2 checks only the expression; every other type also requires the
		// post-aggregation limit to be empty.
		if (getFilterType() == 2) {
			emptyFilter = isFilterEmpty(getExpressionBean().getExpression());
		} else {
			emptyFilter = (isFilterEmpty(getExpressionBean().getExpression()) && isFilterEmpty(getReportLimitExpression(2)));
		}

		return emptyFilter;
	}

	@Override
	public boolean existsMultipleNonemptyFilters() {
		// True only for non-subset reports with filter type 1 when both the post-aggregation limit
		// and the expression are non-empty.
		if (isSubsetReport())
			return false;

		if (getFilterType() == 1) {
			return (!isFilterEmpty(getReportLimitExpression(2))
					&& !isFilterEmpty(getExpressionBean().getExpression()));
		}

		return false;
	}

	/**
	 * In this class, limitType 1 is used for the pre-aggregation summary and 2 for the
	 * post-aggregation one. It returns null when there is no report instance, or when any
	 * exception is thrown, after logging it.
	 */
	protected WebExpression getReportLimitExpression(int limitType) {
		WebExpression e = null;

		try {
			if (getReportInstance() != null) {
				e = getReportInstance().getWorkingSet().getLimitSummary(limitType);
			}
		} catch (WebObjectsException ex) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "getReportLimitExpression",
					"(" + ex.getErrorCode() + ") Error getting limit summary information: " + ex.getMessage());
		} catch (NullPointerException npex) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "getReportLimitExpression",
					"() Error getting limit summary information: " + npex.getMessage());
		} catch (Exception ex) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "getReportLimitExpression",
					"() Error getting limit summary information: " + ex.getMessage());
		}

		return e;
	}

	@Override
	protected String getEmptyFilterMessage() {
		// Editable report filters get descriptor 3308, and all other cases get descriptor 179.
		if (isReportFilter() && isEditable()) {
			return getDescriptor(3308);
		} else {
			return getDescriptor(179);
		}
	}

	@Override
	protected WebWorkingSet getWorkingSet() {
		WebWorkingSet ws = null;
		try {
			// Reports take the working set from the report instance and views from the view
			// instance; any exception yields null without logging.
			if (isReport()) {
				ws = getReportInstance().getWorkingSet();
			} else {
				ws = _filterElement.getViewBean().getViewInstance().getWorkingSet();

			}
		} catch (Exception e) {
			// intentional fall through
		}
		return ws;
	}

	protected boolean isReport() {
		// Whether this is a report depends only on the expression bean's parent being a
		// ReportBean.
		return getReportBean() != null;
	}

	protected WebReportInstance getReportInstance() {
		// Returns null when there is no report bean, or when fetching the instance throws.
		try {

			ReportBean rb = getReportBean();

			if (rb == null) {
				return null;
			}

			return rb.getReportInstance();
		} catch (Exception e) {
			return null;
		}
	}

    @CheckForNull
    private ReportBean getReportBean() {
        // Requires _filterElement to be set by initExpressionBeanTransform. A non-report parent is
        // re-checked on every call because only a successful match is cached.
        if (_rb == null && _filterElement.getExpressionBean().getParent() instanceof ReportBean) {
            _rb = (ReportBean) _filterElement.getExpressionBean().getParent();
        }
        return _rb;
    }

    protected boolean isSubsetReport() {
        final ReportBean reportBean = getReportBean();
		// False when there is no report bean.
		return (reportBean != null) && reportBean.isSubsetReport();
	}

	@Override
	protected boolean isMetricDimtyTooltipEnabled() {
		// The metric tooltip applies only to filter type 2 outside design mode.
		return !isDesignMode() && getFilterType() == 2;
	}

	@Override
	protected boolean supportsPromptEditor() {
		// The prompt editor is offered only when the expression bean type is 2.
		return getExpressionBean().getExpressionBeanType() == 2;
	}

    @Override
    protected String getPromptButtonSourcePath() {
		return _filterElement.getPath();
    }

    @Override
    protected WebEvent getEditEmbeddedPromptEvent() {
		return _filterElement.getWebEvent(262144037);
    }

    @Override
    protected WebEvent getAddEmbeddedPromptEvent() {
		return _filterElement.getWebEvent(262144036);
    }

    @Override
    protected void addClickOnAttrSelectorButton(InputTag buttonTag, WebEvent event, boolean isDef) {
        // For report filters with DHTML and the update manager, and when isDef is false, the
        // button opens the client attribute selector ('a'). Its handler returns false so no server
        // event fires; all other cases use the inherited handler.
        if (isDHTML && isUpdateManagerEnabled() && isReportFilter() && !isDef) {
            buttonTag.setAttribute("onclick", "ralrerix.bone('" + getBoneId() + "').openObjSelector('a', true);return false;");
        } else {
            super.addClickOnAttrSelectorButton(buttonTag, event, isDef);
        }
    }

    @Override
    protected void addClickOnMetricSelectorButton(InputTag buttonTag, WebEvent event, boolean isDef) {
        // Same rule as the attribute button, but the client selector is opened for metrics ('m').
        if (isDHTML && isUpdateManagerEnabled() && isReportFilter() && !isDef) {
            buttonTag.setAttribute("onclick", "ralrerix.bone('" + getBoneId() + "').openObjSelector('m', true);return false;");
        } else {
            super.addClickOnMetricSelectorButton(buttonTag, event, isDef);
        }
    }

    @Override
    protected void renderMQUnitComparison(MarkupOutput markup, String defaultOptionValue, WebEvent event) {
        // In report-filter mode, the metric comes from the RHS. When the RHS is missing, it is
        // loaded by the defaultOptionValue ID as object type 4; failures are logged and m stays
        // null.
        if (isReportFilter()) {
            WebMetric m = (WebMetric) _expressionBean.getRHS();
            if (m == null) {
                try {
                    m = (WebMetric) _expressionBean.getSessionInfo().getFactory().getObjectSource().getObject(defaultOptionValue, 4, true);
                } catch (WebObjectsException ex) {
                    Log.logger.logp(Level.WARNING, CLASS_NAME, "renderMQUnitComparison",
                            "() Error retrieving metric: " + ex.getMessage());
                } catch (IllegalArgumentException ex1) {
                    Log.logger.logp(Level.WARNING, CLASS_NAME, "renderMQUnitComparison",
                            "() Error retrieving metric: " + ex1.getMessage());
                }
            }
            String varName = event.getArgumentName(262144032);
            Tag selectTag = getTagsFactory().newSelectTag();
            selectTag.setId(varName);
            selectTag.setAttribute("name", varName);
            selectTag.setAttribute("onchange", "ralrerix.bone('" + getBoneId() + "').onRHSChange(this, 'm');return false;");
            // The current metric option is marked selected, and the two extra options are passed
            // the opposite flag so they are not.
            boolean isSelected = true;
            selectTag.getContent();
            // With no metric, the list holds only the browse and new-metric options, and neither
            // is selected.
            if (m != null) {
                selectTag.addChild(generateOptionTag(m.getName(),
                        ExpressionHelper.formatObjectInfoValue(m.getID(), 4,
                                m.getName()), isSelected));
            }
            Tag browseOptionTag = generateOptionTag(getDescriptor(8273), "mdx_m", !isSelected);
            browseOptionTag.setAttribute("mdxBean", XDA_BEAN_NAME);
            selectTag.addChild(browseOptionTag);
            // The new-metric option's value is this transform's ID followed by "newMetric".
            selectTag.addChild(generateOptionTag(getDescriptor(8139), getID() + "newMetric", !isSelected));
            selectTag.render(markup);
        } else {
            super.renderMQUnitComparison(markup, defaultOptionValue, event);
        }
    }

    @Override
    protected void renderAQQualifyUnit(MarkupOutput markup, WebNode parentNode, WebEvent event) {
        // In report-filter mode with no RHS attribute, defaults are taken from the parent's last
        // child. This happens only when that child has node type 1, in which case it is read as a
        // form shortcut node for its attribute and form IDs.
        if (isReportFilter()) {
            String defaultFormID = null;
            String defaultAttrID = null;
            WebAttribute a = (WebAttribute) _expressionBean.getRHS();
            if (a == null) {
                WebNode n = parentNode.getLastChild();
                if (n.getNodeType() == 1) {
                    WebObjectInfo info = ((WebFormShortcutNode) n).getAttributeInfo();
                    if (info != null) {
                        defaultAttrID = info.getID();
                    }

                    info = ((WebFormShortcutNode) n).getFormInfo();
                    if (info != null) {
                        defaultFormID = info.getID();
                    }
                }

                try {
                    // The attribute is loaded as object type 12. On either caught exception, the
                    // warning is logged and a stays null.
                    a = (WebAttribute) _expressionBean.getSessionInfo().getFactory().getObjectSource().getObject(defaultAttrID, 12, true);
                } catch (WebObjectsException ex) {
                    Log.logger.logp(Level.WARNING, CLASS_NAME, "renderAQQualifyUnit",
                            "() Error retrieving attribute: " + ex.getMessage());
                } catch (IllegalArgumentException ex1) {
                    Log.logger.logp(Level.WARNING, CLASS_NAME, "renderAQQualifyUnit",
                            "() Error retrieving attribute: " + ex1.getMessage());
                }
                // The result, possibly null, is stored back as the RHS, so a later render skips
                // this lookup once an attribute was found.
                _expressionBean.setRHS(a);
            }
            String varName = event.getArgumentName(262144031);
            Tag selectTag = getTagsFactory().newSelectTag();
            selectTag.setId(varName);
            selectTag.setAttribute("name", varName);
            selectTag.setAttribute("onchange", "ralrerix.bone('" + getBoneId() + "').onRHSChange(this,'a');return false;");
            // If no forms are returned, the select holds only the new-attribute option.
            WebAttributeForms forms = getForms(a, 2);
            if (forms != null) {
                int len = forms.size();
                boolean hideIDForm = _hideIDFormsParam.getValue() == Boolean.TRUE;

                for (int i = 0; i < len; i++) {
                    WebAttributeForm f = forms.get(i);
                    String value = f.getID();
                    String displayValue = f.getUseName();
                    boolean isSelected;
                    // Selection is decided by list position or form ID before the hidden-ID-form
                    // check. With no default form, index 0 is selected; if that form is a hidden
                    // ID form, no rendered option is marked selected.
                    if (defaultFormID == null) {
                        isSelected = i == 0;
                    } else {
                        isSelected = value.equals(defaultFormID);
                    }
                    // ID forms are skipped only when the hide parameter is Boolean.TRUE, and
                    // options are added only when an attribute exists.
                    if (!hideIDForm || !f.isIDForm()) {
                        if (a != null) {
                            selectTag.addChild(generateOptionTag(ExpressionHelper.formatAttributeFormDisplay(a.getName(), displayValue),
                                    ExpressionHelper.formatAttributeFormValue(a.getID(), value, f
                                            .getBaseAttributeFormDataType(), a.getName(), displayValue),
                                    isSelected));
                        }

                    }
                }
            }

            // The new-attribute option always comes last, with value getID()+"newAttr", and is
            // never selected.
            selectTag.addChild(generateOptionTag(getDescriptor(8138), getID() + "newAttr",
                    false));
            selectTag.render(markup);
        } else {
            super.renderAQQualifyUnit(markup, parentNode, event);
        }
    }

	@Override
	protected List buildFlattenedList(int numFolders, StringWrapper selIndex) {
        // The starting folder ID comes from report properties. When it is empty, the generic
        // context folder list is used instead.
        String currentFolderID = getStartingFolderID();
        List links;

        if (StringUtils.isNotEmpty(currentFolderID)) {
            try {
                // The folder is loaded as object type 8.
                WebFolder currentFolder = (WebFolder) _expressionBean.getSessionInfo().getFactory().getObjectSource().getObject(currentFolderID, 8, true);
                // When all-object browsing is allowed, the list is flattened around the starting
                // folder.
                if (allowAllObjectBrowsing()) {
                    links = ObjBrowserFolderLinks.getFlattenedContextFolderList(currentFolder, numFolders, getAppContext(), getProjectID(), _bean, selIndex);
                } else {
                    // Otherwise a two-level tree is built: a root wrapping an object fetched by a
                    // fixed ID, with the starting folder as its only child.
                    links = new ArrayList();
                    MutableTreeNode rootNode = new MutableTreeNodeImpl("dummy", _expressionBean.getSessionInfo().getFactory().getObjectSource().getObject("11111111111111111111111111111111", -1, false)); //$NON-NLS-1$ //$NON-NLS-2$
                    MutableTreeNodeImpl currentNode = new MutableTreeNodeImpl(currentFolder.getDisplayName(), currentFolder);
                    rootNode.add(currentNode);

                    FolderViewWidgetTransform.Tree tree = new FolderViewWidgetTransform.Tree(rootNode, currentNode);
                    if (tree.rootNode != null) {
                        PreorderEnumeration datastructure = new PreorderEnumeration(tree.rootNode);
                        while (datastructure.hasMoreElements()) {
                            FlattenedTreeNode curNode = (FlattenedTreeNode) datastructure.nextElement();
                            // Values are compared by reference. The location of the node holding
                            // the starting folder becomes the selected index.
                            if (tree.currentNode != null && ((tree.currentNode.getValue() == curNode.getValue()))) {
                                selIndex.setString(curNode.getLocation());
                            }
                            links.add(curNode);
                        }
                    }
                }
            } catch (Exception ex) {
                // Any failure while building the list is logged and makes the method return null.
                Log.logger.logp(Level.WARNING, CLASS_NAME, "buildFlattenedList",
                        "() Error retrieving folderlist: " + ex.getMessage());
                links = null;
            }
        } else {
            links = ObjBrowserFolderLinks.getFlattenedContextFolderList(numFolders, getAppContext(), getProjectID(), _bean, selIndex);
        }
        return links;
	}

    /**
	 * Returns the ID of the starting folder.
	 * 
	 * @return The ID of the starting folder.
	 */
	private String getStartingFolderID() {

		// Entry and exit tracing run only when FINE logging is enabled.
		if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getStartingFolderID");
        }

        String startingFolderID = null;

        try {
            // Reads StartBrowsingFolderID from the GeneralReportProperties set through the cached
            // _rb field. If _rb is still null, the exception is caught like any other and null is
            // returned.
            WebPropertySet propertySet = _rb.getReportInstance().getPropertySet(2,
                    "GeneralReportProperties");
            if (propertySet != null) {
                WebProperty property = propertySet.getItemByName("StartBrowsingFolderID");
                if (property != null) {
                    startingFolderID = property.getValue();
                }
            }
		} catch (Exception ex) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "getStartingFolderID", ex.getMessage(), ex);
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getStartingFolderID");
		}

		return startingFolderID;
	}

	/**
	 * Determines whether all object browsing is allowed for XDA bean.
	 * 
	 * @return True if yes, False otherwise.
	 */
	private boolean allowAllObjectBrowsing() {
        // Defaults to true when the property set or the property is missing, or when any exception
        // occurs. Otherwise it is true only for a value equal to "-1", ignoring case; a value of
        // "0", for example, gives false.
        try {
            WebPropertySet propertySet = _rb.getReportInstance().getPropertySet(2,
                    "GeneralReportProperties");
            if (propertySet == null) {
                return true;
            }
            WebProperty property = propertySet.getItemByName("AllowAllObjectsBrowsing");
            if (property == null) {
                return true;
            }
            String allowAllObjects = property.getValue();
            return "-1".equalsIgnoreCase(allowAllObjects);
        } catch (Exception ex) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "allowAllObjectBrowsing", ex.getMessage(), ex);
            return true;
        }
    }

    @Override
    protected void renderXDAMetricSelectorButton(MarkupOutput markup) {
        // Renders nothing for non-report filters.
        if (isReportFilter()) {
            RowTag buttonRow = getTagsFactory().newRowTag();
            CellTag buttonCell = getTagsFactory().newCellTag();
            buttonRow.addChild(buttonCell);
            buttonCell.setAttribute("colspan", "2");
            // When the prompt editor is supported, an extra cell is added, and the spacer image
            // goes into that newest cell instead of the spanning one.
            if (supportsPromptEditor()) {
                buttonCell = getTagsFactory().newCellTag();
                buttonRow.addChild(buttonCell);
            }
            ImageTag itag = getTagsFactory().newImageTag();
            itag.setSrc(_imgBlank);
            itag.setWidth("1");
            itag.setHeight("1");
            buttonCell.addChild(itag);

            // add button that opens the XDA object selector
            buttonCell = getTagsFactory().newCellTag();
            buttonRow.addChild(buttonCell);
            buttonCell.setAttribute("valign", "TOP");
            buttonCell.setAttribute("nowrap", "");
            buttonCell.addTextChild("&nbsp;");
            getToggleQualExprEvent();
            InputTag button = HTMLHelper.newInputImage("toggleButton", _imgBlank, "1", "1", "",
                    newNamespaceEncoder());
            // The button opens the client XDA object selector for the named bean and returns
            // false, so no form submit follows.
            button.setAttribute("onclick", "ralrerix.bone('" + getBoneId() + "').openXDAObjSelector('"
                    + XDA_BEAN_NAME + "');return false;");
            button.setAttribute("align", "absmiddle");
            button.setCssClass("mstrIcon-ls mstrIconToggleSingleMultiModeButton");
            buttonCell.addChild(button);
            buttonCell.addTextChild("&nbsp;");
            Tag spanTag = getTagsFactory().newSpanTag();
            spanTag.setCssClass(_cssText);
            spanTag.addTextChild(getDescriptor(8272), true);
            buttonCell.addChild(spanTag);

            // An empty NOBR and then a BR are appended after the label text inside the same cell.
            Tag breakTag = getTagsFactory().newTag("NOBR");
            buttonCell.addChild(breakTag);
            breakTag = getTagsFactory().newTag("BR");
            buttonCell.addChild(breakTag);
            buttonRow.render(markup);
        }
    }

}
