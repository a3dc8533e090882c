package com.ralrerix.web.app.transforms;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.beans.FilterElementBean;
import com.ralrerix.web.app.utils.ExpressionHelper;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.ExpressionBean;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebNode;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebOperatorNode;
import com.ralrerix.web.objects.WebPrompt;
import com.ralrerix.web.objects.WebPromptInstance;
import com.ralrerix.web.objects.WebPromptInstances;
import com.ralrerix.web.objects.WebPromptableNode;
import com.ralrerix.web.objects.WebShortcutNode;
import com.ralrerix.web.objects.WebTemplate;
import com.ralrerix.web.tags.ImageTag;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.FormalParameterImpl;
import com.ralrerix.web.transform.LayoutTransform;

public class ExpressionGenericTransform extends AbstractAppTransform implements LayoutTransform {
	protected String _cssText = null;
	protected String _cssObjectName = null;
	protected String _cssTextEditable = null;
	protected String _cssEditableSubexpTable = null;
	/**
	 * Form name used by the submitFE calls in the prompt area.
	 */
	protected String _formName = "feForm";
	protected WebEvent _multiEvent;
	protected ExpressionBean _expressionBean;
	protected FormalParameterImpl _allowMQSingleMultiQualToggleParam;
	protected FormalParameterImpl _showDottedLineParam;
	
	private StringBuilder initScripts = new StringBuilder();
	
	public void renderAddWizard(MarkupOutput mo) {
        // Nothing is rendered unless the add wizard was requested.
        if (isAddWizardRequested()) {
            Tag tTable = getTagsFactory().newTableTag();
            tTable.setAttribute("border", "0");
            tTable.setAttribute("width", "100%");

            //transition
            renderAddWizardTransition(tTable.getContent());

            Tag tRow = getTagsFactory().newRowTag();
            tTable.addChild(tRow);
            Tag tCell = getTagsFactory().newCellTag();
            tRow.addChild(tCell);
            tCell.setAttribute("align", "CENTER");
            tCell.setAttribute("valign", "MIDDLE");
            tRow.addChild(getTagsFactory().newCellTag());
            Tag tContentTd = getTagsFactory().newCellTag();
            tRow.addChild(tContentTd);
            tContentTd.setAttribute("width", "100%");
            tContentTd.setAttribute("align", "LEFT");
            tContentTd.setAttribute("valign", "TOP");
            tContentTd.setAttribute("nowrap", ""); //prevent wrapping
            tContentTd.addTextChild(getSeparator());
            // Outside DHTML, a highlighted instruction is placed before the dropdown.
            if (!isDHTML) {
                Tag tFont = getTagsFactory().newTag("FONT");
                tFont.setAttribute("COLOR", "#cc0000");
                tContentTd.addChild(tFont);

                Tag tSpan = getTagsFactory().newSpanTag();
                tFont.addChild(tSpan);
                tSpan.setCssClass("mstrHighlighted");
                tSpan.addTextChild(getDescriptor(2200));
                tSpan.addTextChild("&nbsp;");
            }
            renderAddWizardDropdown(tContentTd.getContent());
            renderAddWizardButtons(tContentTd.getContent());

            tTable.render(mo);
        }
    }

    public void renderSeparator(MarkupOutput mo) {
        String separator = getSeparator();
        mo.append(separator);
    }

    protected void renderSubExpressionEditMode(MarkupOutput mo, WebNode node, int level) {
        // Records the edit mode in effect when this markup was rendered, so the next request can
        // compare against it.
        Tag tHiddenInput = HTMLHelper.newInputHidden("oldEditMode", 
        		String.valueOf(_expressionBean.getExpressionEditMode()), newNamespaceEncoder());
        tHiddenInput.render(mo);
        
        Tag tCell = getTagsFactory().newCellTag();
        ImageTag img = getTagsFactory().newImageTag();
        tCell.addChild(img);
        tCell.setAttribute("width", "15");

        img.setSrc(_imgBlank);
        img.setWidth("15");
        img.setHeight("1");
        tCell.render(mo);

        tCell = getTagsFactory().newCellTag();

        StringBuffer buffer = new StringBuffer();
        // Indents by level minus one separators: level 1 adds none and level 3 adds two.
        for (int i = 1; i < level; i++) {
            buffer.append(getSeparator());
        }

        tCell.addTextChild(buffer.toString());

        Tag tTable = getTagsFactory().newTableTag();
        tCell.addChild(tTable);
        tTable.setAttribute("width", "100%");
        tTable.setAttribute("border", "0");
        tTable.setAttribute("cellpadding", "0");
        tTable.setAttribute("cellspacing", "0");
        tTable.setCssClass(_cssEditableSubexpTable);
        tTable.setAttribute("id", "editable-subexp-table");

        // The dotted border is only drawn when the parameter value is the Boolean.TRUE object
        // itself.
        if (_showDottedLineParam.getValue() == Boolean.TRUE) {
            tTable.setStyle("border-top:1px dotted #999; border-bottom: 1px dotted #999");
        }
        // Validation errors are rendered at the top of the table, above the qualification row.
        renderSpecificValidationErrorMessage(tTable.getContent());
        
        // The first group of expression types goes to the metric-node or MQ editor, the second to
        // the AQ editor. Any other type leaves the table empty.
        switch (node.getExpressionType()) {
            case 1 :
            case 7 :
            case 10 :
            case 12 :
            case 15 :
                if (isMeNodeExpression(node)) {
                    renderMeNodeEditMode(tTable.getContent(), node, level);
                } else {
                    renderMQEditMode(tTable.getContent(), node, level);
                }
                break;
            case 2 :
            case 5 :
            case 6 :
            case 9 :
                renderAQEditMode(tTable.getContent(), node, level);
                break;
            default :
                break;
        }
        tCell.render(mo);
    }

    protected void renderMeNodeEditMode(MarkupOutput mo, WebNode node, int level) {
        boolean isSingleQualification = _expressionBean.getExpressionEditMode() == 7;
        WebEvent feEvent = getEventTargetExpressionBean().getWebEvent(262144050);
        int functionType = ((WebOperatorNode) node).getFunctionType();
        String sMetricLabel = "Selected Text Field";

        AppContext appContext = getAppContext();
        String constantText = "";
        boolean hasConstantPrompt;
        WebPrompt constPrompt = getConstantPrompt(node, 0);
        hasConstantPrompt = (constPrompt != null);
        if (!hasConstantPrompt) {
            // The messages argument is null when there is no application context.
            constantText = ExpressionHelper.getConstantText(node, (appContext != null ? appContext.getMessages() : null), getNumberLocale());
            // Big-decimal constants are wrapped in '#', so "12.5" is shown as "#12.5#".
            if (isBigDecimal(node)) {
                constantText = "#" + constantText + "#";
            }
        }

        int function = ((WebOperatorNode) node).getFunction();

        Tag tRow = getTagsFactory().newRowTag();
        Tag tCell = getTagsFactory().newCellTag();
        tRow.addChild(tCell);
        tCell.setAttribute("width", "1%");
        tCell.setAttribute("nowrap", "");
        Tag tSpan = getTagsFactory().newSpanTag();
        tCell.addChild(tSpan);
        tSpan.setCssClass(_cssObjectName);
        tSpan.addTextChild(sMetricLabel);
        tCell.addTextChild("&nbsp;");

        int dataType = 3;

        if (getMetricValidationLevelFromProperties() == 2) {
            dataType = 8;
        }

        InputTag tHiddenNode = HTMLHelper.newInputHidden("elementDesc", sMetricLabel, newNamespaceEncoder());
        // Same "elementDesc_" plus bean name id that the operator select's init script looks up.
        // DATATYPE defaults to 3 and becomes 8 when the metric validation level is 2.
        tHiddenNode.setAttribute("id", "elementDesc" + "_" + getExpressionBean().getName());
        tRow.addChild(tHiddenNode);
        tHiddenNode.setAttribute("DATATYPE", String.valueOf(dataType));

        // render qualification functions
        renderMeNodeQualFunctions(tRow.getContent(), feEvent, function, functionType);

        tCell = getTagsFactory().newCellTag();
        tRow.addChild(tCell);
        tCell.addTextChild("&nbsp;");
        tCell.setAttribute("nowrap", "nowrap");

        renderMQConstantTextbox(tCell.getContent(), feEvent, constantText, function);

        // Accept and cancel follow the value input in the same cell.
        if (shallRenderAcceptCancell()) {
            tCell.addTextChild("&nbsp;&nbsp;");
            renderAcceptButton(tCell.getContent(), feEvent, null, true);
            tCell.addTextChild("&nbsp;");
            renderCancelButton(tCell.getContent());
        }
        tRow.render(mo);
    }

    /**
     * For function type 1 the metric shortcut is the operator's first child; otherwise it is the
     * first grandchild. The cast throws ClassCastException if that node is not a shortcut.
     */
    protected WebShortcutNode getMetricShortuctNode(WebNode node) {
        WebNode targetNode = null;
        int functionType = ((WebOperatorNode) node).getFunctionType();
        if (functionType == 1) {
            targetNode = node.getFirstChild();
        } else {
            targetNode = (node.getFirstChild().getFirstChild());
        }
        return (WebShortcutNode) targetNode;
    }

    protected void renderMQEditMode(MarkupOutput mo, WebNode node, int level) {
        boolean isSingleQualification = _expressionBean.getExpressionEditMode() == 7;

        WebEvent feEvent = getMQAcceptEvent(isSingleQualification);

        int functionType = ((WebOperatorNode) node).getFunctionType();
        String metricAlias = getMetricName(getMetricShortuctNode(node));

        AppContext appContext = getAppContext();
        // check if our inner node is a constant (or an expression of constants)
        String constantText = "";
        WebPrompt constPrompt = getConstantPrompt(node, 0);
        boolean hasConstantPrompt = (constPrompt != null);
        if (!hasConstantPrompt) {
            constantText = ExpressionHelper.getConstantText(node, (appContext != null ? appContext.getMessages() : null), getNumberLocale());
            if (isBigDecimal(node)) {
                constantText = "#" + constantText + "#";
            }
        }

        int function = ((WebOperatorNode) node).getFunction();

        Tag tRow = getTagsFactory().newRowTag();

        Tag tCell = getTagsFactory().newCellTag();
        tRow.addChild(tCell);
        tCell.setAttribute("width", "1%");
        tCell.setAttribute("nowrap", "");

        Tag tSpan = getTagsFactory().newSpanTag();
        tCell.addChild(tSpan);
        tSpan.setCssClass(_cssObjectName);
        tSpan.addTextChild(metricAlias, true);
        tCell.addTextChild("&nbsp;");

        int dataType = 3;

        if (getMetricValidationLevelFromProperties() == 2) {
            dataType = 8;
        }

        if (supportsPromptEditor()) {
            Tag promptCell = getTagsFactory().newCellTag();
            tRow.addChild(promptCell);
            promptCell.setAttribute("align", "Right");
            promptCell.setStyle("width: auto;");
            promptCell.setAttribute("valign", "TOP");
            promptCell.setAttribute("nowrap", "nowrap");
            promptCell.addTextChild("&nbsp;&nbsp;");

            renderPromptButton(promptCell.getContent(), 3, "promptButton", false);
            promptCell.addTextChild("&nbsp;");
        }

        InputTag tHiddenNode = HTMLHelper.newInputHidden("elementDesc", metricAlias, newNamespaceEncoder());
        tHiddenNode.setAttribute("id", "elementDesc" + "_" + getExpressionBean().getName());
        tRow.addChild(tHiddenNode);
        tHiddenNode.setAttribute("DATATYPE", String.valueOf(dataType));

        // render qualification functions
        renderMQFunctions(tRow.getContent(), feEvent, function, functionType, isSingleQualification, hasConstantPrompt);

        tCell = getTagsFactory().newCellTag();
        tRow.addChild(tCell);
        tCell.addTextChild("&nbsp;");
        tCell.setAttribute("nowrap", "nowrap");

        // The value cell shows exactly one of three things. A constant prompt wins. Otherwise
        // single qualification shows a unit comparison and multiple qualification shows a constant
        // textbox.
        if (hasConstantPrompt) {
            renderConstantPromptArea(tCell.getContent(), constPrompt, node.getKey());
        } else if (isSingleQualification) {
            String elementId = "";
            // Only a shortcut node (type 5) as the last child supplies an element id. Otherwise
            // the comparison is rendered with an empty id.
            WebNode elementNode = node.getLastChild();
            if (elementNode != null && elementNode.getNodeType() == 5) {
                elementId =((WebShortcutNode) elementNode).getTarget().getID();
            }
            renderMQUnitComparison(tCell.getContent(), elementId, feEvent);
        } else {
            renderMQConstantTextbox(tCell.getContent(), feEvent, constantText, function);
        }

        if (shallRenderAcceptCancell()) {
            tCell.addTextChild("&nbsp;&nbsp;");
            renderAcceptButton(tCell.getContent(), feEvent, null, true);
            tCell.addTextChild("&nbsp;");
            renderCancelButton(tCell.getContent());
        }
        tRow.render(mo);

        // single/multiple qualification toggle row
        if (_allowMQSingleMultiQualToggleParam.getValue() == Boolean.TRUE) {
            tRow = getTagsFactory().newRowTag();
            tCell = getTagsFactory().newCellTag();
            tRow.addChild(tCell);
            // Spans the label and operator columns. When the prompt editor adds a column, the
            // extra cell keeps the toggle aligned under the value column.
            tCell.setAttribute("colspan", "2");

            if (supportsPromptEditor()) {
                tCell = getTagsFactory().newCellTag();
                tRow.addChild(tCell);
            }

            ImageTag img = getTagsFactory().newImageTag();
            img.setSrc(_imgBlank);
            img.setWidth("1");
            img.setHeight("1");
            // The image goes into whichever filler cell was created last.
            tCell.addChild(img);

            tCell = getTagsFactory().newCellTag();
            tRow.addChild(tCell);
            tCell.setAttribute("valign", "TOP");
            tCell.setAttribute("nowrap", "");

            tCell.addTextChild("&nbsp;");

            WebEvent toggleEvent = getToggleQualExprEvent();
            InputTag button = HTMLHelper.newInputImage("toggleButton", _imgBlank, "1", "1", "", newNamespaceEncoder());
            addClickOnMetricSelectorButton(button, toggleEvent, isSingleQualification);
            button.setAttribute("align", "absmiddle");
            button.setCssClass("mstrIcon-ls mstrIconToggleSingleMultiModeButton");
            tCell.addChild(button);

            tCell.addTextChild("&nbsp;");
            tSpan = getTagsFactory().newSpanTag();
            tSpan.setCssClass(_cssText);

            if (!isSingleQualification) {
                tSpan.addTextChild(getDescriptor(2457), true);
            } else {
                tSpan.addTextChild(getDescriptor(2198), true);
            }

            tCell.addChild(tSpan);

            tCell.addChild(getTagsFactory().newTag("NOBR"));
            tCell.addChild(getTagsFactory().newTag("BR"));

            tRow.render(mo);

            // The XDA metric selector is only offered in multiple-qualification mode, in DHTML
            // with the update manager.
            if (isDHTML && isUpdateManagerEnabled() && !isSingleQualification) {
                renderXDAMetricSelectorButton(mo);
            }
        }
    }

    protected void renderXDAMetricSelectorButton(MarkupOutput mo) {
    }

    protected void addClickOnMetricSelectorButton(InputTag button, WebEvent feEvent, boolean isSingleQualification) {
        // In DHTML with the update manager, the click fires the event through script. Otherwise
        // the button submits it as a multi-event form argument, so _multiEvent must be set.
        if (isDHTML && isUpdateManagerEnabled()) {
            StringBuffer sb = new StringBuffer();
            sb.append(getBeginJavaScriptCall());
            generateUpdateManagerEventJSString(sb, getEventTargetExpressionBean().getPath(), feEvent, null, true);
            button.setAttribute("onclick", sb.toString());
        } else {
            button.setAttribute("name", _multiEvent.getArgumentName(1024001));
            button.setValue(generateMultiEventArgumentString(feEvent, null, true));
        }
    }

    protected boolean isObjectInTemplate(WebShortcutNode sNode) {
        boolean bObjectInTemplate = false;
        // Returns false unless the parent is a FilterElementBean with a view bean, view instance
        // and template. Lookup exceptions are logged as warnings and also yield false.
        if (_expressionBean != null && _expressionBean.getParent() instanceof FilterElementBean) {
            FilterElementBean fBean = (FilterElementBean) _expressionBean.getParent();
            try {
                if (fBean.getViewBean() != null && fBean.getViewBean().getViewInstance() != null) {
                    WebTemplate template = fBean.getViewBean().getViewInstance().getTemplate();
                    if (template != null) {
                        bObjectInTemplate = template.contains(sNode.getTarget());
                    }
                }
            } catch (WebObjectsException wOE) {
                Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.ExpressionGenericTransform", "isObjectInTemplate", wOE.getMessage());
            } catch (WebBeanException wBE) {
                Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.ExpressionGenericTransform", "isObjectInTemplate", wBE.getMessage());
            }
        }
        return bObjectInTemplate;
    }

    protected String getMetricName(WebShortcutNode sNode) {
        return getObjectAlias(sNode.getTarget());
    }

    protected WebEvent getMQAcceptEvent(boolean isSingleQualification) {
        WebEvent feEvent = null;

        // Single and multiple qualification are accepted through different events. The chosen
        // event also names the operator and value arguments.
        if (isSingleQualification) {
            feEvent = getEventTargetExpressionBean().getWebEvent(262144020);
        } else {
            feEvent = getEventTargetExpressionBean().getWebEvent(262144019);
        }
        return feEvent;
    }

    protected void renderConstantPromptArea(MarkupOutput mo, WebPrompt prompt, int index) {

        // A null prompt renders nothing at all.
        if (prompt != null) {
            Tag span = getTagsFactory().newSpanTag();
            span.setId("constantPromptContainer");
            MarkupOutput mout = span.getContent();
            mout.append("&nbsp;");
            Tag promptSpan = getTagsFactory().newSpanTag();
            // The prompt name is only clickable for editing when the prompt is embedded or new,
            // the prompt editor is supported, and the page is DHTML. Otherwise it is plain styled
            // text.
            if (!prompt.isEmbedded() && !prompt.isNew() || !supportsPromptEditor() || !isDHTML) {
                promptSpan.setCssClass(_cssObjectName);
            } else {
                promptSpan.setCssClass(_cssTextEditable);
                WebEvent promptEvent = getEditEmbeddedPromptEvent();
                // The submitted argument is the argument name, "~", then the node key passed as
                // index, for example "name~4" for key 4.
                String selectedEmbeddedPrompt = promptEvent.getArgumentName(262144001) + "~" + index;
                promptSpan.setAttribute("onclick", getOnClickJavaScript() + getSubmitFeArgsJS(_formName, promptEvent.getID(), selectedEmbeddedPrompt));
            }
            promptSpan.addTextChild(prompt.getName(), true);
            promptSpan.render(mout);
            mout.append("&nbsp;");
            // The remove link uses the same conditions as editing, except that it does not depend
            // on the prompt being embedded or new.
            if (supportsPromptEditor() && isDHTML) {
                Tag removeSpan = getTagsFactory().newSpanTag();
                removeSpan.setCssClass(_cssTextEditable);
                removeSpan.addTextChild(getDescriptor(2827)); //remove
                WebEvent removeEvent = getRemovePromptEvent();
                removeSpan.setAttribute("onclick",
                        "submitFE('" + _formName + "', '" + removeEvent.getID() + "')");
                removeSpan.render(mout);
                mout.append("&nbsp;");
            }
            span.render(mo);
        }
    }

    /**
     * Returns the definition of the non-dormant prompt instance at zero-based position promptType,
     * counting across all promptable children in child order. For example, if child A holds
     * [dormant, active] and child B holds [active], 0 returns A's active prompt and 1 returns B's.
     * Returns null if there are no children, no prompt instances, or too few non-dormant ones.
     */
    private WebPrompt getConstantPrompt(WebNode node, int promptType) {
        int promptIndex = 0;

        for (int i = 0; i < node.getChildCount(); i++) {
            WebNode childNode = node.getChild(i);
            if (childNode instanceof WebPromptableNode) {
                WebPromptableNode promptableNode = (WebPromptableNode) childNode;
                WebPromptInstances promptInstances = promptableNode.getPromptInstances();
                if (promptInstances != null) {
                    for (int j = 0; j < promptInstances.size(); j++) {
                        WebPromptInstance promptInstance = promptInstances.get(j);
                        if (!promptInstance.isDormant()) {
                            if (promptIndex == promptType) {
                                return promptInstance.getPromptDef();
                            } else {
                                promptIndex++;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    protected void renderMQFunctions(MarkupOutput mo, WebEvent feEvent, int function, int functionType, boolean isSingleQualification, boolean hasConstantPrompt) {
        String qualFunctId = feEvent.getArgumentName(262144030);

        Tag tCell = getTagsFactory().newCellTag();
        tCell.setAttribute("width", "1%");

        Tag tSelect = getTagsFactory().newSelectTag();
        String elementDescId = "";
        // Suffixing the bean name keeps the select id unique when several expression beans render
        // on one page. The hideValueTextbox call in onchange refers to the same id.
        String operatorsListId = qualFunctId + "_" + getExpressionBean().getName();

        tCell.addChild(tSelect);
        tSelect.setId(operatorsListId);
        tSelect.setAttribute("name", qualFunctId);

        String onchange = null;
        if (isDhtml()) {
            // This id must equal the id given to the hidden elementDesc input in the edit-mode
            // renderers, "elementDesc_" plus the bean name. The client function locates that input
            // by this id and reads its DATATYPE.
            elementDescId = "elementDesc" + "_" + getExpressionBean().getName();

            /*Setting operators list options selecting from Datatype of elementDesc list of the unit Object
             * selected for MQ it will be selected as default*/
            String initFuncName = "updateOperatorsListBasedOnUnitDatatypeAndPrompts";
            // Queued rather than rendered here, so it runs once the select and the hidden input
            // exist. It passes 2 for single qualification and 1 otherwise, plus whether a constant
            // prompt is present.
            String stmt = "filterEditorBoneId='+" + getBoneId() + "';" + initFuncName + "('" + elementDescId + "', '" + operatorsListId + "', " + (isSingleQualification ? 2 : 1) + ", " + (hasConstantPrompt ? "true" : "false") + getMQExtraOptions() + ");";

            // initScripts only ever grows, so each render of a qualification adds one more
            // statement.
            this.initScripts.append(stmt);

            onchange = "javascript:onChangeCheckForDisabledOps(this);onChangeDisableConstPrompt(this);";
            // The value textbox can only be hidden in multiple-qualification mode. In single mode
            // the value cell holds a unit comparison, not the textbox.
            if (!isSingleQualification) {
                onchange += "hideValueTextbox('" + operatorsListId + "', '" + feEvent.getArgumentName(262144014) + "');";
            }
            tSelect.setAttribute("onchange", onchange);
        }
        renderMQOperatorOptions(tSelect.getContent(), function, functionType, isSingleQualification);
        tCell.render(mo);
    }

    protected void renderMeNodeQualFunctions(MarkupOutput mo, WebEvent feEvent, int function, int functionType) {
        String qualFunctId = feEvent.getArgumentName(262144030);
        String elementDescId = "";
        String operatorsListId = qualFunctId + "_" + getExpressionBean().getName();

        Tag tCell = getTagsFactory().newCellTag();
        tCell.setAttribute("width", "1%");

        Tag tSelect = getTagsFactory().newSelectTag();
        tCell.addChild(tSelect);

        tSelect.setId(operatorsListId);
        tSelect.setAttribute("name", qualFunctId);

        if (isDhtml()) {
            elementDescId = "elementDesc" + "_" + getExpressionBean().getName();
            /*Setting operators list options selecting from Datatype of elementDesc list of the unit Object
             * selected for MQ it will be selected as default*/
            String initFuncName = "updateOperatorsListBasedOnUnitDatatypeAndPrompts";

            // Metric-node qualifications always initialise as multiple qualification, with no
            // constant prompt.
            String stmt = "filterEditorBoneId='+" + getBoneId() + "';" + initFuncName + "('" + elementDescId + "', '" + operatorsListId + "', " + 1 + ", " + false + ");";

            this.initScripts.append(stmt);

            tSelect.setAttribute("onchange",
                    "javascript:onChangeCheckForDisabledOps(this);onChangeDisableConstPrompt(this);"
                    + "hideValueTextbox('" + operatorsListId + "', '" + feEvent.getArgumentName(262144014) + "');");
        }

        renderMeNodeQualOperatorOptions(tSelect.getContent(), function, functionType);

        tCell.render(mo);
    }
}
