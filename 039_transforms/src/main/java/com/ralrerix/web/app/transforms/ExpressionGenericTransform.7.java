package com.ralrerix.web.app.transforms;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.ExpressionBean;
import com.ralrerix.web.beans.ExpressionObject;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebExpression;
import com.ralrerix.web.objects.WebNode;
import com.ralrerix.web.tags.ImageTag;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.tags.UnmodifiableException;
import com.ralrerix.web.transform.FormalParameterImpl;
import com.ralrerix.web.transform.LayoutTransform;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Transform for the ExpressionBean.
 */

public class ExpressionGenericTransform
        extends AbstractAppTransform
        implements LayoutTransform {

    protected String _cssObjectName;
    protected String _cssObjectNameNonEditable;
    protected String _cssObjectNameInError;
    protected String _cssOperator;
    protected String _cssConstant;
    protected String _cssTextEditable;
    protected String _cssTextNonEditable;
    protected String _cssOperatorNonEditable;
    protected String _cssOperatorInError;
    protected String _cssConstantNonEditable;
    protected String _cssConstantInError;
    /**
     * This form name is passed to fet and to every submitFEArgs call built in this class.
     */
    protected String _formName = "feForm";

    /**
     * The argument name 1024001 of this event names the image inputs that submit encoded event
     * strings in HTML mode.
     */
    protected WebEvent _multiEvent;
    protected WebEvent _applyEvent;
    protected ExpressionBean _expressionBean;

    /**
     * This value is compared by reference to Boolean.TRUE.
     */
    protected FormalParameterImpl _expandEmbeddedFiltersParam;
    protected FormalParameterImpl _showAddConditionButton;
    protected FormalParameterImpl _showInlineAcceptCancelButtonsParam;
    /**
     * It is read as an int, and 0 makes dynamic dates render as static.
     */
    protected FormalParameterImpl _dynamicDateDisplayParam;

    /**
     * This method implements rendering of one subexpression details in View mode.
     *
     * @param input      MarkupOutput where the subexpression is rendered
     * @param expression WebExpression current expression
     * @param node       WebNode current expression element
     * @param level      int nesting level, used to build the stacked separator
     * @param bLast      boolean when true, the trailing tooltip and edit icons are not rendered
     * @param showDelete boolean flag which indicates that the subexpression
     *                   may be rendered as editable.
     */
    protected void renderSubexpressionBodyViewMode(MarkupOutput input,
                                                   WebExpression expression,
                                                   WebNode node,
                                                   int level,
                                                   boolean bLast,
                                                   boolean showDelete)
            throws ClassCastException,
            UnmodifiableException,
            IllegalStateException,
            IllegalArgumentException {

        int nodeKey = node.getKey();
        int nodeType = node.getExpressionType();
        WebEvent setFilterNodeDetailsEvent = getEditEvent();
        ExpressionObject expressionObject = WebBeanFactory.getInstance().newExpressionObject(expression, getAppContext(), getWorkingSet());
        ExpressionFilterTransform fet = newFet();

        // Returns before anything is written, so a node with key -1 or a null expression object
        // renders nothing. The edit event, expression object and fet are still created first.
        if (expressionObject == null || nodeKey == -1) {
            return;
        }

        // Selects this node as the active one in the expression object before the object is handed
        // to fet.transform.
        expressionObject.setActiveExpID(nodeKey);

        if (isDHTML) {
            fet.setFormName(_formName);
            fet.setCancelledPromptCSPAN(_cssTextNonEditable);
            fet.setDormantPromptStyle("dormantPromptIcon");
            fet.setDormantPromptTitle(getDescriptor(5855));

            if (showDelete && canEditSubexpression(node)) {
                // DHTML uses render mode 2 only when the node is both deletable and editable. That
                // mode sets no operator or value CSS, only the unit, link and prompt styles.
                fet.setRenderMode(2);
                fet.setUnitDescCSPAN(_cssObjectName);
                fet.setLinkCSPAN(_cssTextEditable);
                String linkArgName = setFilterNodeDetailsEvent.getArgumentName(262144001);
                // The argument is "<argument name>~<node key>". For key 7 that is "<name>~7". The
                // link and the embedded prompt script share it and differ only in the event ID.
                String expressionLinkArg = linkArgName + "~" + nodeKey;

                if (supportsPromptEditor()) {
                    WebEvent editEmbeddedPromptEvent = getEditEmbeddedPromptEvent();
                    int embeddedPromptEvent = editEmbeddedPromptEvent.getID();
                    // The order is validation, then the onclick script, then submitFEArgs, so the
                    // submit comes last in the generated script.
                    fet.setEmbeddedPromptJS(getValidateJavaScript()
                            + getOnClickJavaScript()
                            + getSubmitFeArgsJS(_formName, embeddedPromptEvent, expressionLinkArg));

                }

                String linkJS = getValidateJavaScript()
                        + getOnClickJavaScript()
                        + getSubmitFeArgsJS(_formName, setFilterNodeDetailsEvent.getID(), expressionLinkArg);
                fet.setLinkJS(linkJS);
            } else {
                fet.setRenderMode(1);
                if (isSubexpressionInError(node)) {
                    fet.setUnitDescCSPAN(_cssObjectNameInError);
                    fet.setOperatorCSPAN(_cssOperatorInError);
                    fet.setValueCSPAN(_cssConstantInError);
                } else {
                    fet.setUnitDescCSPAN(_cssObjectNameNonEditable);
                    fet.setOperatorCSPAN(_cssOperatorNonEditable);
                    fet.setValueCSPAN(_cssConstantNonEditable);
                }
            }
        } else {
            // HTML mode always uses render mode 1. Editability only picks between editable and
            // non-editable CSS classes; the edit action is the image input rendered further below.
            fet.setRenderMode(1);
            if (showDelete && canEditSubexpression(node)) {
                fet.setUnitDescCSPAN(_cssObjectName);
                fet.setOperatorCSPAN(_cssOperator);
                fet.setValueCSPAN(_cssConstant);
            } else {
                fet.setUnitDescCSPAN(_cssObjectNameNonEditable);
                fet.setOperatorCSPAN(_cssOperatorNonEditable);
                fet.setValueCSPAN(_cssConstantNonEditable);
            }
        }

        // The separator is repeated level - 1 times, so level 3 gives two separators. Level 1 or
        // lower gives an empty string, and so does a disabled stacked layout.
        StringBuffer stackedSeparator = new StringBuffer();
        if (isStackedSubexpEnabled()) {
            for (int i = 1; i < level; i++) {
                stackedSeparator.append(getSeparator());
            }
        }

        // 13: embedded filter
        if (nodeType == 13) {
            // An embedded filter (type 13) is expanded only when showDelete is false and the
            // parameter value is Boolean.TRUE, compared by reference. Otherwise it stays collapsed
            // and the separator is written here directly.
            if (showDelete || _expandEmbeddedFiltersParam.getValue() != Boolean.TRUE) {
                fet.setExpandEmbeddedFilter(false);
                fet.setEmbeddedObjCSPAN(_cssObjectNameNonEditable);
                input.append(stackedSeparator.toString());
            } else {
                // For an empty embedded filter, the expand flag is left as fet created it and only
                // the collapsed CSS is applied.
                if (!isEmbeddedFilterEmpty(node)) {
                    fet.setExpandEmbeddedFilter(true);
                } else {
                    fet.setEmbeddedObjCSPAN(_cssObjectNameNonEditable);
                }
                // When expanded, the separator goes to fet instead of input, so fet places it.
                // Writing it here as well would double it.
                fet.setEmbeddedFilterSeparator(stackedSeparator.toString());
            }
        } else {
            input.append(stackedSeparator.toString());
        }

        fet.setWhereClauseStr(getDescriptor(2793));

        // This opening "( " pairs with the ")" after transform. Both checks must stay identical,
        // or the output is left unbalanced. Upper-casing with Locale.US keeps the word independent
        // of the server's default locale.
        if (!isEditable() && isParentFirstNotNode(node)) {
            Tag byML = getTagsFactory().newSpanTag();
            byML.setCssClass(_cssTextNonEditable);
            byML.addTextChild(getDescriptor(1099).toUpperCase(Locale.US), true);
            byML.addTextChild(" (");
            byML.render(input);
        }

        // Only the value 0 forces dynamic dates to show as static. Any other value leaves fet's
        // default.
        if (getIntValue(_dynamicDateDisplayParam) == 0) {
            fet.setShowDynamicDatesAsStatic(true);
        }
        fet.transform(expressionObject, input);

        // Must use the same condition as the opening "( " above.
        if (!isEditable() && isParentFirstNotNode(node)) {
            Tag part01 = getTagsFactory().newSpanTag();
            part01.setCssClass(_cssTextNonEditable);
            part01.addTextChild(")");
            part01.render(input);
        }

        // The last subexpression gets no trailing tooltip, spacer or edit icon.
        if (!bLast) {
            if (isMetricDimtyTooltipEnabled() && !isViewLimit()) {
                // Only node types 12 and 10 get the info icon, and only when the tooltip text is
                // non-empty.
                if ((nodeType == 12)
                        || (nodeType == 10)) {
                    String tooltip = getTooltipReportObjects();
                    if (tooltip.length() > 0) {
                        ImageTag image = getTagsFactory().newImageTag();
                        image.setSrc(_imgBlank);
                        image.setAlt(tooltip);
                        image.setAttribute("align", "top");
                        image.setCssClass("mstrIcon-ls mstrIconMetricQualInfoImage");
                        image.render(input);
                        input.append("&nbsp;");
                    }
                }
            }

            if (isStackedSubexpEnabled()) {
                input.append("&nbsp;");
            }

            // This edit icon exists only in HTML mode. DHTML uses the link script set on fet, and
            // embedded filters (type 13) never get it.
            if (showDelete && !isDHTML && nodeType != 13 && canEditSubexpression(node)) {
                String onclickstring = generateMultiEventArgumentString(
                        setFilterNodeDetailsEvent,
                        new String[]{
                                setFilterNodeDetailsEvent.getArgumentName(262144001),
                                String.valueOf(node.getKey())
                        },
                        false
                );
                // The input is named with the multi-event argument, and the encoded event string
                // goes in its value.
                String inputName = _multiEvent.getArgumentName(1024001);
                String cssClass = "mstrIcon-ls mstrIconEdit";
                InputTag image = HTMLHelper.newInputImage(inputName,
                        _imgBlank,
                        "1",
                        "1",
                        getDescriptor(1088),
                        newNamespaceEncoder());
                image.setCssClass(cssClass);
                image.setAttribute("align", "absmiddle");
                image.setValue(onclickstring);
                image.render(input);

                input.append("&nbsp;");
            }
        }
    }

    /**
     * This factory hook is called once per rendered subexpression, so each call gets its own
     * transform. Subclasses can return a subclass here.
     */
    protected ExpressionFilterTransform newFet() {
        return new ExpressionFilterTransform();
    }


    @Deprecated
    protected void renderSubexpressionBodyViewMode(WebExpression expression, WebNode node,
                                                   int level, boolean bLast, boolean showDelete, MarkupOutput outputContent)
            throws ClassCastException, UnmodifiableException, IllegalStateException, IllegalArgumentException {
        // Kept for the older argument order; it delegates unchanged.
        renderSubexpressionBodyViewMode(outputContent, expression, node, level, bLast, showDelete);
    }

    /**
     * returns an onClick JavaScript string that calls submitFEArgs
     *
     * @param targetFormName -(String) javascript form Name where the event is posted
     * @param eventID        -(int) id of the event to be posted
     * @param args           -(String) args string of the event
     * @return string of JavaScript
     */
    private String getSubmitFeArgsJS(String targetFormName, int eventID, String args) {
        // Builds the call by plain concatenation inside single quotes. For form "feForm", event 5
        // and args "a~7" the result is submitFEArgs('feForm', '5', 'a~7').
        String jsString = "submitFEArgs('" + targetFormName + "', '"
                + String.valueOf(eventID) + "', '"
                + args + "')";
        return jsString;
    }

    /**
     * Always returns an empty string here.
     */
    public String getEditExpressionJS() {
        return "";
    }

    public String getExpBeanPath() {
        return _expressionBean.getPath();
    }

    protected boolean canMoveDown(WebNode node) {
        // A root node (null parent) can never move. Otherwise the expression helper decides.
        return (node.getParent() != null
                && _expressionBean.getExpression().getExpressionHelper().canSwapWithNext(node));
    }

    protected boolean canMoveUp(WebNode node) {
        return (node.getParent() != null
                && _expressionBean.getExpression().getExpressionHelper().canSwapWithPrevious(node));
    }

    protected void renderDownButton(MarkupOutput input, WebNode node)
            throws IllegalStateException, IllegalArgumentException, UnmodifiableException {
        WebEvent targetEvent = getEventTargetExpressionBean().getWebEvent(262144012);
        String imageSRC = "mstrIcon-ls mstrIconShiftDown";
        String inputName = "shiftUpSubexpButton" + String.valueOf(node.getKey());

        InputTag image = HTMLHelper.newInputImage(inputName,
                _imgBlank,
                "1",
                "1",
                getDescriptor(2208),
                newNamespaceEncoder());
        image.setAttribute("id", inputName);
        image.setAttribute("align", "absmiddle");
        image.setCssClass(imageSRC);

        // DHTML with the update manager attaches a client script to onclick. Every other case
        // submits through the multi-event input name and value.
        if (isDHTML && isUpdateManagerEnabled()) {
            StringBuffer script = new StringBuffer();
            script.append(getSpecailBeginJavaScriptCall());

            generateUpdateManagerEventJSString(script
                    , getEventTargetExpressionBean().getPath()
                    , targetEvent
                    , new String[]{
                            String.valueOf(262144001),
                            String.valueOf(node.getKey())
                    }
                    , true);

            // With auto synchronize, an apply event is chained after the move event, so the move
            // runs first and the apply second.
            if (isAutoSynchronizeEnabled()) {
                // The auto-apply flag is sent as "1" or "0".
                String autoApplyString = getAutoApply() ? "1" : "0";
                generateUpdateManagerEventJSString(script
                        , getEventTargetExpressionBean().getPath()
                        , getApplyEvent()
                        , new String[]{
                                String.valueOf(262144034),
                                autoApplyString
                        }
                        , false);

            }
            image.setAttribute("onclick", script.toString());
        } else {

            String onClickString = null;
            if (isAutoSynchronizeEnabled()) {
                String autoApplyString = getAutoApply() ? "1" : "0";
                // Each event in the array gets the argument pair at the same index: the move gets
                // the node key, and the apply gets the auto-apply flag.
                onClickString = generateMultiEventArgumentString(new WebEvent[]{targetEvent, getApplyEvent()},
                        new String[][]{
                                {
                                        targetEvent.getArgumentName(262144001),
                                        String.valueOf(node.getKey())
                                },
                                {
                                        _applyEvent.getArgumentName(262144034),
                                        autoApplyString
                                }
                        },
                        true);
            } else {
                onClickString = generateMultiEventArgumentString(targetEvent,
                        new String[]{
                                targetEvent.getArgumentName(262144001),
                                String.valueOf(node.getKey())
                        },
                        true);

            }
            // The name set at creation is replaced by the multi-event argument name. The id keeps
            // the per-node name.
            image.setAttribute("name", _multiEvent.getArgumentName(1024001));
            image.setValue(onClickString);
        }
        image.render(input);
        input.append("&nbsp;");
    }

    /**
     * Renders the Up button for one subexpression; older argument order.
     *
     * @param node          WebNode current expression element
     * @param outputContent MarkupOutput where the button is rendered
     */
    @Deprecated
    protected void renderUpButton(WebNode node, MarkupOutput outputContent) throws IllegalStateException, IllegalArgumentException, UnmodifiableException {
        // Kept for the older argument order; it delegates unchanged.
        renderUpButton(outputContent, node);
    }

    protected void renderUpButton(MarkupOutput input, WebNode node)
            throws IllegalStateException, IllegalArgumentException, UnmodifiableException {
        WebEvent targetEvent = getEventTargetExpressionBean().getWebEvent(262144011);
        String imageSRC = "mstrIcon-ls mstrIconShiftUp";
        String inputName = "shiftUpSubexpButton" + String.valueOf(node.getKey());
        InputTag image = HTMLHelper.newInputImage(inputName,
                _imgBlank,
                "1",
                "1",
                getDescriptor(2207),
                newNamespaceEncoder());
        image.setAttribute("id", inputName);
        image.setAttribute("align", "absmiddle");
        image.setCssClass(imageSRC);

        if (isDHTML && isUpdateManagerEnabled()) {
            StringBuffer script = new StringBuffer();
            script.append(getSpecailBeginJavaScriptCall());
            generateUpdateManagerEventJSString(script
                    , getEventTargetExpressionBean().getPath()
                    , targetEvent
                    , new String[]{
                            String.valueOf(262144001),
                            String.valueOf(node.getKey())
                    }
                    , true);

            if (isAutoSynchronizeEnabled()) {
                String autoApplyString = getAutoApply() ? "1" : "0";
                generateUpdateManagerEventJSString(script
                        , getEventTargetExpressionBean().getPath()
                        , getApplyEvent()
                        , new String[]{
                                String.valueOf(262144034),
                                autoApplyString
                        }
                        , false);

            }
            image.setAttribute("onclick", script.toString());
        } else {
            String onClickString = null;
            if (isAutoSynchronizeEnabled()) {
                String autoApplyString = getAutoApply() ? "1" : "0";
                onClickString = generateMultiEventArgumentString(new WebEvent[]{targetEvent, getApplyEvent()},
                        new String[][]{
                                {
                                        targetEvent.getArgumentName(262144001),
                                        String.valueOf(node.getKey())
                                },
                                {
                                        _applyEvent.getArgumentName(262144034),
                                        autoApplyString
                                }
                        },
                        true);
            } else {
                onClickString = generateMultiEventArgumentString(targetEvent,
                        new String[]{
                                targetEvent.getArgumentName(262144001),
                                String.valueOf(node.getKey())
                        },
                        true);

            }
            image.setAttribute("name", _multiEvent.getArgumentName(1024001));
            image.setValue(onClickString);
        }
        image.render(input);
        input.append("&nbsp;");
    }

    /**
     * This method implements rendering of remove button for one subexpression in View mode.
     * When stacked subexpressions are enabled, the button is wrapped in a cell, and a blank
     * spacer image is rendered in place of a hidden button.
     *
     * @param input      MarkupOutput the same object all other strings rendered.
     * @param node       WebNode current expression element to which this button associated.
     * @param showDelete boolean indicates if remove button shoud be shown or not.
     */
    protected void renderRemoveSubexpressionButton(MarkupOutput input,
                                                   WebNode node,
                                                   boolean showDelete) {
        // With stacked subexpressions, output goes into a centered, top-aligned, non-wrapping
        // cell. The cell is rendered to input only at the end. Otherwise output goes straight to
        // input.
        MarkupOutput destInput = input;
        Tag cellCRToAlignButtons = null;
        if (isStackedSubexpEnabled()) {
            cellCRToAlignButtons = getTagsFactory().newCellTag();
            cellCRToAlignButtons.setAttribute("align", "CENTER");
            cellCRToAlignButtons.setAttribute("valign", "TOP");
            cellCRToAlignButtons.setAttribute("nowrap", "1");
            destInput = cellCRToAlignButtons.getContent();
        }
        if (showDelete) {
            WebEvent targetEvent = getDeleteEvent();
            String imageSRC = "mstrIcon-ls mstrIconDelete";
            String inputName = "deleteButton" + String.valueOf(node.getKey());
            InputTag image = HTMLHelper.newInputImage(inputName,
                    _imgBlank,
                    "1",
                    "1",
                    getDescriptor(2224),
                    newNamespaceEncoder());
            image.setAttribute("align", "absmiddle");
            image.setAttribute("id", inputName);
            image.setCssClass(imageSRC);

            if (isDHTML && isUpdateManagerEnabled()) {
                StringBuffer script = new StringBuffer();
                script.append(getSpecailBeginJavaScriptCall());
                generateDeleteSubExpressionClickJS(String.valueOf(node.getKey()), targetEvent, script);
                image.setAttribute("onclick", script.toString());
            } else {

                String onClickString = null;
                if (isAutoSynchronizeEnabled()) {
                    String autoApplyString = getAutoApply() ? "1" : "0";
                    onClickString = generateMultiEventArgumentString(new WebEvent[]{targetEvent, getApplyEvent()},
                            new String[][]{
                                    {
                                            targetEvent.getArgumentName(262144001),
                                            String.valueOf(node.getKey())
                                    },
                                    {
                                            _applyEvent.getArgumentName(262144034),
                                            autoApplyString
                                    }
                            },
                            true);

                } else {
                    onClickString = generateMultiEventArgumentString(targetEvent,
                            new String[]{
                                    targetEvent.getArgumentName(262144001),
                                    String.valueOf(node.getKey())
                            },
                            true);

                }
                image.setAttribute("name", _multiEvent.getArgumentName(1024001));
                image.setValue(onClickString);
            }
            image.render(destInput);
            destInput.append("&nbsp;");
        } else if (isStackedSubexpEnabled()) {
            // A 15x1 blank image keeps the button column's width in stacked mode when no delete
            // button is shown.
            ImageTag blank = getTagsFactory().newImageTag();
            blank.setSrc(_imgBlank);
            blank.setWidth("15");
            blank.setHeight("1");
            blank.render(destInput);
        }
        // The cell is non-null exactly when stacked mode was enabled at the start, so the cell's
        // content is emitted only here.
        if (isStackedSubexpEnabled() && cellCRToAlignButtons != null) {
            cellCRToAlignButtons.render(input);
        }
    }

    protected void generateDeleteSubExpressionClickJS(String subExpressionID, WebEvent targetEvent, StringBuffer script) {
        // The delete event is always written first. The apply event follows only under auto
        // synchronize.
        generateUpdateManagerEventJSString(script
                , getEventTargetExpressionBean().getPath()
                , targetEvent
                , new String[]{
                        String.valueOf(262144001),
                        subExpressionID
                }
                , true);

        if (isAutoSynchronizeEnabled()) {
            String autoApplyString = getAutoApply() ? "1" : "0";
            generateUpdateManagerEventJSString(script
                    , getEventTargetExpressionBean().getPath()
                    , getApplyEvent()
                    , new String[]{
                            String.valueOf(262144034),
                            autoApplyString
                    }
                    , false);

        }
    }

    /**
     * Override this method to add your specific events.
     * You should call superclass method first and after that add your own events.
     */
    protected void addEventHiddenInputs(ArrayList events) {
        // Edit mode 1 adds the add-condition event only when the parameter value is Boolean.TRUE
        // by reference. A null add-condition event is skipped.
        if (_expressionBean.getExpressionEditMode() == 1
                && _showAddConditionButton.getValue() == Boolean.TRUE) {
            WebEvent addConditionEvent = getAddConditionEvent();
            if (addConditionEvent != null) {
                events.add(addConditionEvent);
            }
        }
        // Apply and cancel-all are added only in mode 1 without auto synchronize. With auto
        // synchronize, the apply event travels with each button instead.
        if (!isAutoSynchronizeEnabled() && _expressionBean.getExpressionEditMode() == 1) {
            events.add(getApplyEvent());
            events.add(getCancelAllEvent());
        }

        // Every mode other than 1 gets the plain cancel event.
        if (_expressionBean.getExpressionEditMode() != 1) {
            events.add(getCancelEvent());
        }

        // Mode 4 adds the element add, remove, search and paging events.
        if (_expressionBean.getExpressionEditMode() == 4) {
            events.add(getAddElementsEvent());
            events.add(getRemoveElementsEvent());
            events.add(getElemsSearchEvent());
            events.add(getNextPageEvent());
            events.add(getPrevPageEvent());
            events.add(getFirstPageEvent());
            events.add(getLastPageEvent());
        }
        if (isEditable()) {
            events.add(getEditEvent());
            events.add(getEditEmbeddedPromptEvent());
            events.add(getRemovePromptEvent());

        }

        if (_expressionBean.getExpressionEditMode() == 2) {
            events.add(getCreateSubexpressionEvent());
        }
        // Modes 3, 4 and 5 add the toggle event.
        if (_expressionBean.getExpressionEditMode() == 4
                || _expressionBean.getExpressionEditMode() == 5
                || _expressionBean.getExpressionEditMode() == 3) {
            events.add(getToggleAQFormElemsEvent());
        }
    }

    /**
     * Render event hidden inputs. Inherited classes should override
     * {@link #addEventHiddenInputs(java.util.ArrayList)} method to add extra events.
     * This method should be overriden only in special cases when you need to redefine
     * the process of rendering of event inputs.
     *
     * @param output MarkupOutput output where these hidden elements should be rendered.
     */
    protected void renderEventHiddenInputs(MarkupOutput output) {
        ArrayList events = new ArrayList();
        // _multiEvent is always first in the list, before any event added by addEventHiddenInputs
        // or an override.
        events.add(_multiEvent);
        addEventHiddenInputs(events);
        HTMLHelper.generateHiddenInputsForEventList(output,
                getContainerServices(),
                0,
                events,
                isDHTML,
                getBeanStateLevel(),
                newNamespaceEncoder()
        );
    }


    /**
     * This method renders Cancel button which can be placed on expression transform.
     * Nothing is rendered unless the inline accept/cancel buttons parameter is set.
     * The Cancel button is rendered in two modes:
     * <ul>
     * <li>DHTML mode - as a submit button.</li>
     * <li>HTML Mode - as an image button.</li>
     * </ul>
     *
     * @param input MarkupOutput
     */
    @Override
    protected void renderCancelButton(MarkupOutput input) {
        // Nothing is rendered unless the inline accept/cancel parameter is true.
        if (isTrue(_showInlineAcceptCancelButtonsParam)) {
            WebEvent cancelEvent = getCancelEvent();
            InputTag button;
            if (isDHTML) {
                // The button is named with the cancel event's ID as a string. DHTML gets a submit
                // button and HTML gets an image input.
                button = HTMLHelper.newInputSubmit(String.valueOf(cancelEvent.getID()), getDescriptor(2223), newNamespaceEncoder());
                button.setCssClass("mstrButton");
            } else {
                button = HTMLHelper.newInputImage(String.valueOf(cancelEvent.getID()),
                        _imgBlank,
                        "1",
                        "1",
                        getDescriptor(2223),
                        newNamespaceEncoder());
                button.setCssClass("mstrIcon-ls mstrIconCancel");
                button.setAttribute("align", "absmiddle");
            }
            button.render(input);
        }
    }

    /**
     * Tells whether the accept and cancel buttons should be rendered.
     *
     * @return always <code>true</code>.
     */
    protected boolean shallRenderAcceptCancell() {
        return true;
    }

    /**
     * This method should render an Accept button. It can be overriden very
     * differently depending on custom functionality of the transform for which
     * this button will be implemented.
     * This method will render accept button depending on DHTML mode:
     * <ul>
     * <li>DHTML - submit</li>
     * <li>HTML - image button</li>
     * </ul>
     *
     * @param input       MarkupOutput
     * @param targetEvent WebEvent
     * @param targetArgs  String[]
     * @param isDefault   boolean Indicates if this is the default
     *                    submit button (i.e. will be clicked if user presses
     *                    Enter key.)
     */
    protected void renderAcceptButton(MarkupOutput input,
                                      WebEvent targetEvent,
                                      String[] targetArgs,
                                      boolean isDefault) {

        if (isTrue(_showInlineAcceptCancelButtonsParam)) {
            String inputName = "acceptButton";
            InputTag button;
            // Only DHTML with the update manager gets a submit button with a script. DHTML without
            // the update manager falls through to the image input branch.
            if (isDHTML && isUpdateManagerEnabled()) {
                button = HTMLHelper.newInputSubmit(inputName, getDescriptor(2222), newNamespaceEncoder());
                button.setCssClass("mstrButton");
                StringBuffer script = new StringBuffer();
                script.append(getBeginJavaScriptCall());
                generateUpdateManagerEventJSString(script, getEventTargetExpressionBean().getPath(), targetEvent, targetArgs, false);
                if (isAutoSynchronizeEnabled()) {
                    String autoApplyString = getAutoApply() ? "1" : "0";
                    generateUpdateManagerEventJSString(script
                            , getEventTargetExpressionBean().getPath()
                            , getApplyEvent()
                            , new String[]{
                                    String.valueOf(262144034),
                                    autoApplyString
                            }
                            , false);

                }
                // handles the Enter key pressed on the button
                button.setAttribute("onkeydown", "javascript:checkEnterKeyDown(this, event, 'INPUT');");
                button.setAttribute("onclick", script.toString());
            } else {
                String imageSRC = "mstrIcon-ls mstrIconApply";
                button = HTMLHelper.newInputImage(inputName,
                        _imgBlank,
                        "1",
                        "1",
                        getDescriptor(2222),
                        newNamespaceEncoder());
                button.setAttribute("id", inputName);
                button.setCssClass(imageSRC);
                button.setAttribute("align", "absmiddle");

                String onClickString = null;
                if (isAutoSynchronizeEnabled()) {
                    String autoApplyString = getAutoApply() ? "1" : "0";
                    // targetArgs is passed as given, as the argument pair for targetEvent. The
                    // apply event's pair follows it.
                    onClickString = generateMultiEventArgumentString(new WebEvent[]{targetEvent, getApplyEvent()},
                            new String[][]{
                                    targetArgs,
                                    {
                                            _applyEvent.getArgumentName(262144034),
                                            autoApplyString
                                    }
                            },
                            false);

                } else {
                    onClickString = generateMultiEventArgumentString(targetEvent, targetArgs, false);

                }
                button.setAttribute("name", _multiEvent.getArgumentName(1024001));
                button.setValue(onClickString);

                // Only HTML mode marks the button as the default for the Enter key. An image
                // button rendered in DHTML without the update manager is never the default.
                if (isDefault && !isDHTML) {
                    button.setDefault(true);
                }
            }
            // Extra attributes are added after everything set above, on either kind of button.
            addAttrsToTag(getAttributesForAcceptButton(), button);
            button.render(input);
        }
    }
}
