package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.ThresholdEditorBean;
import com.ralrerix.web.app.utils.ExpressionHelper;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.HelpHelper;
import com.ralrerix.web.beans.ExpressionBean;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanError;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebExpression;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebMetric;
import com.ralrerix.web.objects.WebNode;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebOperatorNode;
import com.ralrerix.web.objects.WebWorkingSet;
import com.ralrerix.web.tags.AnchorTag;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterImpl;
import com.ralrerix.web.transform.LayoutTransform;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of generic expression transforms. Class renders the body of the form and provides a
 * set of useful methods for derived transforms.
 */

public class ExpressionGenericTransform extends AbstractAppTransform implements LayoutTransform {

    protected String _cssText;
    protected String _cssAddConditionNonEditable;
    private HashList _anchorAttributeInformation = null;

    protected String _formName = "feForm";
    protected WebEvent _multiEvent;
    protected WebEvent _applyEvent;

    protected ExpressionBean _expressionBean;

    protected FormalParameterImpl _defaultAttrQualModeParam;

    protected FormalParameterImpl _showAddConditionButton;

    protected FormalParameter helpTopic;
    protected FormalParameter helpType;

    protected FormalParameterImpl _clearFilterImageTxtParam;

    boolean isAddWizardEmpty = false;

    public void renderHelpButton(MarkupOutput out) {
        HelpHelper.renderHelpButton(out, getStringValue(helpType), getStringValue(helpTopic), getEditor());
    }

    public void renderHeader(MarkupOutput out) {
        // The empty filter message is rendered first, then the header options.
        renderEmptyFilterMessage(out);
        //show the Add Condition, Clear ALL and Autoapply only if the expression is editable
        if (isEditable()) {
            Tag panelTitleOptionsTag = getTagsFactory().newSpanTag();
            panelTitleOptionsTag.setCssClass("mstrPanelTitleOptions");
            MarkupOutput mar = panelTitleOptionsTag.getContent();
            renderHeaderAddCondition(mar);
            renderHeaderClearAll(mar);
            renderHeaderAutoApply(mar);
            panelTitleOptionsTag.render(out);
        }
    }

    public void renderEmptyFilterMessage(MarkupOutput out) {
        try {
            if (isFilterEditorFrameEmpty()) {
                Tag emptyFilterMessageTag = getTagsFactory().newSpanTag();
                String emptyFilterMessage = getEmptyFilterMessage();
                emptyFilterMessageTag.setCssClass("mstrPanelTitleOptions");
                emptyFilterMessageTag.addTextChild(emptyFilterMessage);
                emptyFilterMessageTag.render(out);
            }
        } catch (Exception e) {
            // Failures are logged and swallowed, so the header options still render after this
            // message.
            Log.logger.logp(Level.WARNING, ExpressionGenericTransform.class.getName(), "renderEmptyFilterMessage",
                    e.getMessage());
        }
    }

    protected String getEmptyFilterMessage() {
        return this.getDescriptor(179);
    }

    /**
     * Generates the anchor and adds the attributes held in _anchorAttributeInformation
     * (attribute name to attribute value) to it.
     */
    protected AnchorTag generateAnchor(WebEvent event) {
        AnchorTag a = super.generateAnchor(event);
        // Added the following if block to add the hash table's contents as attributes to the anchor
        // tag
        if (_anchorAttributeInformation != null) {
            // Entries are read by position, and both keys and values are cast to String, so only
            // String entries may be stored.
            int i = 0, nAttributes = _anchorAttributeInformation.size();
            for (i = 0; i < nAttributes; i++)
                a.setAttribute((String) _anchorAttributeInformation.getKey(i),
                        (String) _anchorAttributeInformation.get(i));
        }
        return a;
    }

    /**
     * Renders the 'Add Condition' option of the header.
     */
    public void renderHeaderAddCondition(MarkupOutput out) {
        if (_showAddConditionButton.getValue() == Boolean.TRUE) {
            String addCondition = getDescriptor(1994);
            // Edit mode 1 is the only mode where the option is clickable. In any other mode,
            // including the add wizard mode 2, it renders as plain text even when the expression
            // is editable.
            if (_expressionBean.getExpressionEditMode() != 1) {
                Tag SpanTextTag = getTagsFactory().newSpanTag();
                SpanTextTag.setCssClass(_cssAddConditionNonEditable);
                SpanTextTag.addTextChild(addCondition);
                SpanTextTag.render(out);
            }
            else if (isEditable()) {
                WebEvent event = getAddConditionEvent();
                if (isDHTML == true) {
                    Tag SpanTextTag = getTagsFactory().newSpanTag();
                    // The anchor submits the form through its href
                    _anchorAttributeInformation = new HashList();
                    _anchorAttributeInformation.put("onclick", null);
                    String link = "javascript:submitFE('" + _formName + "', '" + event.getID() + "');";
                    _anchorAttributeInformation.put("href", link);
                    Tag aTag = generateAnchor(null);
                    // Reset
                    _anchorAttributeInformation = null;

                    SpanTextTag.addChild(aTag);
                    Tag ImgTag = aTag.addChild("img");
                    ImgTag.setAttribute("src", _imgBlank);
                    ImgTag.setCssClass("mstrIcon-btn mstrIcon-btnAddCondition");

                    //Add the text in a span now
                    Tag addConditionSpanTextTag = aTag.addChild("span");
                    addConditionSpanTextTag.addTextChild(addCondition);
                    SpanTextTag.render(out);
                }
                else {
                    Tag SpanTextTag = getTagsFactory().newSpanTag();
                    String value = generateMultiEventArgumentString(event, null, false);
                    String picName = _multiEvent.getArgumentName(1024001);
                    String imgClass = "mstrIcon-btn mstrIcon-btnAddConditionHTML";
                    InputTag inputTag = HTMLHelper.newInputImage(picName, _imgBlank, "1", "1", addCondition,
                            newNamespaceEncoder());
                    // The bean name keeps the id unique per bean, so the label's "for" points at
                    // this button.
                    String inputId = "addConditionButton_" + _bean.getName();
                    inputTag.setAttribute("id", inputId);
                    inputTag.setAttribute("align", "absmiddle");
                    inputTag.setCssClass(imgClass);
                    inputTag.setValue(value);
                    SpanTextTag.addChild(inputTag);
                    Tag labelTag = getTagsFactory().newTag("label");
                    labelTag.setAttribute("for", inputId);
                    labelTag.addTextChild(addCondition);
                    SpanTextTag.addChild(labelTag);
                    SpanTextTag.render(out);
                }
            }
            else {
                // Not editable: the option is shown as plain text
                Tag SpanTextTag = getTagsFactory().newSpanTag();
                SpanTextTag.setCssClass(_cssAddConditionNonEditable);
                SpanTextTag.addTextChild(addCondition);
                SpanTextTag.render(out);
            }
        }
    }

    public void renderHeaderClearAll(MarkupOutput out) {
        if (_expressionBean.getExpression() != null) {
            WebExpression expression = _expressionBean.getExpression();
            WebNode rootNode = expression.getRootNode();
            // Clear All appears only when the root node has at least one child. A null root or a
            // childless root renders nothing.
            if (rootNode != null && rootNode.getChildCount() > 0) {
                String ClearAllTxt = getStringFromDescriptorFP(_clearFilterImageTxtParam);
                Tag SpanTextTag = getTagsFactory().newSpanTag();
                WebEvent event = getClearAllEvent();
                String picName = "clearAll_" + _bean.getName();
                InputTag clearTag = HTMLHelper.newInputImage(picName, _imgBlank, "1", "1", ClearAllTxt,
                        newNamespaceEncoder());
                SpanTextTag.addChild(clearTag);
                clearTag.setAttribute("id", picName);
                clearTag.setAttribute("alt", ClearAllTxt);
                clearTag.setCssClass("mstrIcon-btn mstrIcon-btnClearFilter");
                clearTag.setAttribute("align", "absmiddle");
                // With DHTML and the update manager, the click runs a script call. Otherwise the
                // button submits through the multi-event argument with an encoded event value.
                if (isDHTML && isUpdateManagerEnabled()) {
                    StringBuffer JSString = new StringBuffer();
                    // Generate UM call for Clear All
                    JSString.append(getBeginJavaScriptCall());
                    generateUpdateManagerEventJSString(JSString, getEventTargetExpressionBean().getPath(), event, null,
                            false);
                    // Under auto-synchronize, an Apply event follows the Clear All event. Its
                    // argument 262144034 is "1" when auto-apply is on and "0" when it is off.
                    if (isAutoSynchronizeEnabled()) {
                        String autoApplyValue = "0";
                        // Generate UM call for Apply
                        if (getAutoApply()) {
                            autoApplyValue = "1";
                        }
                        WebEvent applyEvent = getApplyEvent();
                        generateUpdateManagerEventJSString(JSString, getEventTargetExpressionBean().getPath(),
                                applyEvent, new String[] {
                                        String.valueOf(262144034), autoApplyValue },
                                false);
                    }

                    clearTag.setAttribute("onclick", JSString.toString());
                } else {
                    clearTag.setAttribute("name", _multiEvent.getArgumentName(1024001));
                    String value = null;
                    if (isAutoSynchronizeEnabled()) {
                        String autoApplyValue = "0";
                        if (getAutoApply())
                            autoApplyValue = "1";

                        WebEvent applyEvent = getApplyEvent();
                        // Both events are sent in one value. The first carries no arguments, and
                        // the second carries the auto-apply flag.
                        value = generateMultiEventArgumentString(new WebEvent[] { event, applyEvent }, new String[][] {
                                null, new String[] {
                                        applyEvent.getArgumentName(262144034), autoApplyValue } },
                                false);
                    } else {
                        value = generateMultiEventArgumentString(event, null, false);
                    }

                    clearTag.setValue(value);
                }
                Tag labelTag = getTagsFactory().newTag("label");
                // The label is bound by id, and picName was set as the button's id above.
                labelTag.setAttribute("for", picName);
                labelTag.addTextChild(getDescriptor(1763));
                SpanTextTag.addChild(labelTag);
                SpanTextTag.render(out);
            }
        }
    }

    /**
     * This is an empty hook, so nothing is rendered here unless a subclass overrides it.
     */
    public void renderHeaderAutoApply(MarkupOutput out) {
    }

    public void renderContent(MarkupOutput out) {
        // content
        Tag contentTableTag = getTagsFactory().newTableTag();
        contentTableTag.setAttribute("cellspacing", "0");
        contentTableTag.setAttribute("cellpadding", "0");
        contentTableTag.setCssClass(getContentTableClass());
        Tag rowTag = getTagsFactory().newRowTag();
        contentTableTag.addChild(rowTag);
        Tag cellTag = getTagsFactory().newCellTag();
        rowTag.addChild(cellTag);
        MarkupOutput mar = cellTag.getContent();

        //render error message header
        renderGenericValidationErrorMessage(mar);
        //Render filter tree
        if (this.getExpressionBean() != null) {
            renderFilterTree(mar);
            renderAddWizard(mar);
        }
        if (this.isApplyCancelEnabled()) {
            renderApplyCancelButtons(mar);
        }

        contentTableTag.render(out);
    }

    /**
     * Render apply and cancel buttons
     */
    public void renderApplyCancelButtons(MarkupOutput out) {
        //Create table for buttons
        Tag tableTag = getTagsFactory().newTableTag();
        tableTag.setAttribute("border", "0");
        tableTag.setAttribute("cellspacing", "0");
        tableTag.setAttribute("cellpadding", "1");
        Tag rowTag = getTagsFactory().newRowTag();
        tableTag.addChild(rowTag);

        Tag cellTag = getTagsFactory().newCellTag();
        rowTag.addChild(cellTag);

        cellTag.setAttribute("align", "LEFT");
        cellTag.setAttribute("nowrap", "");
        cellTag.addTextChild("&nbsp;&nbsp;&nbsp;");
        // Apply and Cancel share one flag. Both are disabled unless the expression is modified and
        // in edit mode 1.
        boolean isEditMode = _expressionBean.getExpressionEditMode() == 1;
        boolean applyEnabled = _expressionBean.isModified() && isEditMode;

        //Apply
        Tag inputTag = cellTag.addChild(HTMLHelper.newInputHidden(_applyEvent.getArgumentName(
                262144034), "1", newNamespaceEncoder()));
        inputTag = HTMLHelper.newInputSubmit(String.valueOf(getApplyEvent().getID()),
                getDescriptor(134), newNamespaceEncoder());
        inputTag.setCssClass("mstrButton");
        if (!applyEnabled) {
            inputTag.setAttribute("disabled", "1");
            inputTag.setCssClass("mstrButton mstrButtonDisabled");
        }
        cellTag.addChild(inputTag);
        //Cancel
        cellTag = getTagsFactory().newCellTag();
        rowTag.addChild(cellTag);
        cellTag.setAttribute("align", "LEFT");
        cellTag.setAttribute("nowrap", "");
        inputTag = HTMLHelper.newInputSubmit(String.valueOf(getCancelAllEvent().getID()),
                getDescriptor(221), newNamespaceEncoder());
        inputTag.setCssClass("mstrButton");
        if (!applyEnabled) {
            inputTag.setAttribute("disabled", "1");
            inputTag.setCssClass("mstrButton mstrButtonDisabled");
        }
        cellTag.addChild(inputTag);
        //Render them
        tableTag.render(out);
    }

    public Map getContentTableAttributes() {
        HashMap attributes = new HashMap();
        attributes.put("class", getContentTableClass());
        return attributes;
    }

    /**
     * Renders tree of the filter.
     */
    public void renderFilterTree(MarkupOutput out) {
        WebExpression we = getExpressionBean().getExpression();
        if (we == null) {
            return;
        }

        // A read-only view drops empty filters. The stripped copy is then used for both the root
        // node and the emptiness check below.
        if (!isEditable()) {
            we = we.getExpressionHelper().removeEmptyFilters();
        }

        WebNode rootNode = we.getRootNode();

        boolean isEmpty = isFilterEmpty(we);

        //create table
        Tag tableTag = getTagsFactory().newTableTag();
        tableTag.setAttribute("CELLPADDING", "0");
        tableTag.setAttribute("CELLSPACING", "0");
        tableTag.setAttribute("SELECTABLE", "true");
        // "emp" exposes emptiness to the client as "1" or "0". An empty filter still gets one row
        // holding an empty span.
        tableTag.setAttribute("emp", isEmpty ? "1" : "0");
        tableTag.setId(getBoneId() + "_area");
        tableTag.setCssClass(getContentTableClass());
        if (!isEmpty) {
            MarkupOutput mar = tableTag.getContent();
            // The tree is rendered from the root at depth 0.
            renderFilterNode(mar, we, rootNode, 0, false);
        } else {
            Tag rowTag = getTagsFactory().newRowTag();
            tableTag.addChild(rowTag);
            Tag cellTag = getTagsFactory().newCellTag();
            rowTag.addChild(cellTag);
            Tag emptyContainer = getTagsFactory().newSpanTag();
            cellTag.addChild(emptyContainer);
        }
        tableTag.render(out);
    }

    /**
     * This method renders the error message that is associated with the node that was recently
     * selected.
     */
    public void renderSpecificValidationErrorMessage(MarkupOutput mar) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(ExpressionGenericTransform.class.getName(), "renderSpecificValidationErrorMessage",
                    new Object[] { mar });
        }

        Tag rowTag;
        if (getExpressionBean().getValidationErrorInfo() != null) {
            rowTag = getTagsFactory().newRowTag();
            rowTag.setAttribute("valign", "TOP");

            Tag cellTag = getTagsFactory().newCellTag();
            rowTag.addChild(cellTag);

            cellTag.setAttribute("valign", "TOP");
            // The error row spans four columns.
            cellTag.setAttribute("colspan", "4");
            cellTag.setAttribute("nowrap", "");
            cellTag.setCssClass("mstrStandardHighlighted");

            Tag imgTag = getTagsFactory().newImageTag();
            cellTag.addChild(imgTag);
            imgTag.setAttribute("src", _imgBlank);

            imgTag.setAttribute("width", "23");
            imgTag.setAttribute("height", "23");

            imgTag.setAttribute("border", "0");
            imgTag.setAttribute("alt", getDescriptor(981));
            imgTag.setCssClass("mstrIcon-ls mstrIconPromptError");

            String alertMsg = "&nbsp;" + _expressionBean.getValidationErrorInfo().getErrorMessage();
            imgTag.addTextChild(alertMsg);
            rowTag.render(mar);
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(ExpressionGenericTransform.class.getName(), "renderSpecificValidationErrorMessage");
        }
    }

    /**
     * This method renders the error message in case the validation fails.
     */
    public void renderGenericValidationErrorMessage(MarkupOutput mar) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(ExpressionGenericTransform.class.getName(), "renderGenericValidationErrorMessage",
                    new Object[] { mar });
        }

        WebBeanError errorInfo = _expressionBean.getValidationErrorInfo();
        if (errorInfo != null) {
            String errMsg;

            // if there is an active operator node, we have a generic error.
            // if the active node is -1 then it means we do not have any active operator. In this
            // case we will display the server sent message (errorInfo.getErrorMessage())
            if (_expressionBean.getActiveOperatorNodeKey() >= 0) {
                errMsg = getDescriptor(2362);
            } else {
                // The server text is HTML-encoded because it is added as markup text.
                errMsg = HTMLHelper.encode(errorInfo.getErrorMessage());
            }
            // render error message
            renderErrorMessage(mar, getDescriptor(981), errMsg);
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(ExpressionGenericTransform.class.getName(), "renderGenericValidationErrorMessage");
        }
    }

    /**
     * Renders an error image with the given alternate text followed by the error message.
     *
     * @param out
     */
    protected void renderErrorMessage(MarkupOutput out, String altError, String errorMessage) {
        //Create error image
        Tag errorImgTag = getTagsFactory().newImageTag();
        errorImgTag.setAttribute("src", _imgBlank);
        errorImgTag.setAttribute("border", "0");
        errorImgTag.setCssClass("mstrIcon-ls mstrIconPromptError");
        errorImgTag.setAttribute("alt", altError);
        //Add some spacing between image and message
        errorImgTag.addTextChild("&nbsp;");
        //Create message SPAN class="mstrStandardHighlighted"
        Tag errorTextTag = getTagsFactory().newSpanTag();
        errorTextTag.setCssClass("mstrStandardHighlighted");
        errorTextTag.addTextChild(errorMessage);
        errorImgTag.addChild(errorTextTag);
        errorImgTag.render(out);
    }

    /**
     * Returns whether the expression is in add wizard mode.
     */
    public boolean isAddWizardRequested() {
        // Mode 2 is the add wizard mode.
        return _expressionBean.getExpressionEditMode() == 2 ? true : false;
    }

    public void renderAddWizardTransition(MarkupOutput out) {
        WebExpression we = getExpressionBean().getExpression();
        //render transition line after (if new expression is getting added to existing)
        if (we.getSubExpressionCount() > 0) {
            // show operator
            int operator = ((WebOperatorNode) we.getRootNode()).getFunction();
            int functionType = ((WebOperatorNode) we.getRootNode()).getFunctionType();
            Tag rowTag = getTagsFactory().newRowTag();
            rowTag.addChild(getTagsFactory().newCellTag());
            rowTag.addChild(getTagsFactory().newCellTag());
            Tag cellTag = getTagsFactory().newCellTag();
            rowTag.addChild(cellTag);

            cellTag.setAttribute("width", "100%");
            cellTag.setAttribute("align", "LEFT");
            cellTag.setAttribute("valign", "TOP");
            cellTag.setAttribute("nowrap", "");
            Tag spanTag = getTagsFactory().newSpanTag();
            cellTag.addChild(spanTag);
            spanTag.setCssClass(_cssText);
            spanTag.addTextChild(getSeparator());

            spanTag.addTextChild(ExpressionHelper.toOperatorName(operator, functionType,
                    _expressionBean.getBeanContext().getMessages()));
            Tag brTag = getTagsFactory().newTag("BR");
            spanTag.addChild(brTag);
            rowTag.render(out);
        }
    }

    public void renderAddWizardDropdown(MarkupOutput out) {
        Tag spnTag = getTagsFactory().newSpanTag();
        spnTag.setId("spnObjBrowserObjects");
        Tag selectTag = getTagsFactory().newSelectTag();
        spnTag.addChild(selectTag);
        // Id and name both use argument 262144028, so the chosen object is submitted as that
        // argument of the create-subexpression event.
        selectTag.setId(getCreateSubexpressionEvent().getArgumentName(262144028));
        selectTag.setAttribute("name",
                getCreateSubexpressionEvent().getArgumentName(262144028));
        selectTag.setAttribute("size", "1");
        if (isDHTML) {
            // In DHTML, choosing an option submits the form at once, passing both the create and
            // cancel event IDs.
            selectTag.setAttribute("onchange", "javascript:submitAddWizardOnChange(this, '" + _formName + "', '"
                    + String.valueOf(getCreateSubexpressionEvent().getID() + "', '"
                    + String.valueOf(getCancelEvent().getID()) + "');"));
        }
        WebFolder objectsFolder = getAvailableObjectsFolder();
        // The flag is reset here and cleared only when an object passes canFilterOnUnit.
        // renderAddWizardButtons reads it, so the dropdown must render before the buttons in the
        // same pass, or the Add button uses a stale value.
        isAddWizardEmpty = true;
        MarkupOutput mo = selectTag.getContent();
        if (objectsFolder != null && objectsFolder.size() != 0) {
            if (isDHTML) {
                // This leading DHTML label option has an empty value and does not count toward
                // isAddWizardEmpty.
                HTMLHelper.generateOPTION(mo, 0, "", getDescriptor(2200) + ":",
                        false, "STYLE=\"font-weight: bold;color: #cc0000;\" disable=\"1\"");
            }
            for (int i = 0; i < objectsFolder.size(); i++) {
                WebObjectInfo objectInfo = objectsFolder.get(i);
                if (false == canFilterOnUnit(objectInfo))
                    continue;
                String objectName = getObjectAlias(objectInfo);
                // The option value is "id~displayUnitType~name". For example, id "ABC", unit type
                // 12 and name "Region" give "ABC~12~Region".
                HTMLHelper.generateOPTION(mo, 0, objectInfo.getID() + "~" + objectInfo.getDisplayUnitType() + "~"
                        + objectName, objectName, false, "");
                isAddWizardEmpty = false;
            }

            // The threshold-editor check runs only when the folder had objects.
            WebComponent parent = _bean.getParent();
            if (parent instanceof ThresholdEditorBean) {
                ThresholdEditorBean thBean = (ThresholdEditorBean) parent;
                // A text field container adds an option for the selected text field
                if (thBean.getContainer().getType() == 106) {
                    String objectName = "Selected Text Field";
                    HTMLHelper.generateOPTION(mo, 0, thBean.getContainer().getID() + "~-2~" + objectName,
                            objectName, false, "");
                }
            }
        }
        if (isAddWizardEmpty == true) {
            HTMLHelper.generateOPTION(mo, 0, "-none-", getDescriptor(2023), false, "disable=\"1\"");
        }
        spnTag.render(out);
    }

    protected boolean canFilterOnUnit(WebObjectInfo objInfo) {
        // Passes only for display unit types 12 or 4, and then only if both access bits 0x80 and
        // 0x40 are set, or state bit 0x8000 is set, or the object is a derived metric. For
        // example, access 0xC0 passes on its own, while 0x80 alone needs one of the other two
        // conditions.
        if ((objInfo.getDisplayUnitType() == 12 || objInfo
                .getDisplayUnitType() == 4)
                && (((objInfo.getAccessGranted() & 0x80) > 0 && (objInfo
                        .getAccessGranted() & 0x40) > 0)
                        || ((objInfo.getState() & 0x8000) != 0) || isDerivedMetric(objInfo))) {
            return true;
        }
        return false;
    }

    private boolean isDerivedMetric(WebObjectInfo objInfo) {
        // Only type 4 objects are cast to WebMetric. Without a working set, the result is false.
        if (objInfo.getType() == 4) {
            WebWorkingSet workingSet = getWorkingSet();
            if (workingSet != null) {
                if (workingSet.isDerivedMetric((WebMetric) objInfo))
                    return true;
            }
        }
        return false;
    }

    /**
     * Renders the buttons of the add wizard.
     */
    public void renderAddWizardButtons(MarkupOutput out) {
        // There is no Add button in DHTML, because the dropdown submits on change.
        if (!isDHTML) {
            InputTag btnTag = HTMLHelper.newInputSubmit(String.valueOf(getCreateSubexpressionEvent().getID()),
                    getDescriptor(212) + " >", newNamespaceEncoder());
            // This depends on renderAddWizardDropdown having already run for this render. If it
            // has not, the flag keeps its previous value, and starts out false.
            if (isAddWizardEmpty == true) {
                btnTag.setCssClass("DISABLEDBUTTON");
                btnTag.setAttribute("disabled", "1");
            } else {
                btnTag.setCssClass("mstrButton");
            }
            btnTag.render(out);
        }
        out.append("&nbsp;");

        String btnId = String.valueOf(getCancelEvent().getID());
        InputTag btnTag = HTMLHelper.newInputSubmit(btnId, getDescriptor(2223),
                newNamespaceEncoder());
        btnTag.setAttribute("id", btnId);
        btnTag.setCssClass("mstrButton");
        btnTag.render(out);

        // This carries the default attribute qualification mode with the create event. The
        // parameter's value must be non-null, or toString throws.
        Tag inputTag = HTMLHelper.newInputHidden(getCreateSubexpressionEvent().getArgumentName(
                262144027), _defaultAttrQualModeParam.getValue().toString(),
                newNamespaceEncoder());
        inputTag.render(out);
    }

}
