/*
 * Renders an expression prompt as one qualification: a radio list of objects or attribute forms,
 * an operator select, a text value input and an optional output-level editor.
 * initializePromptContent sets the labels, argument names and starting operator, then calls
 * processSelectedItems to read an existing simple answer into the operator fields and the value
 * text. getAnswer and isAnswerComplex cache their results in fields, so each instance reads the
 * answer once, and answers judged complex are not used to prefill. renderPromptContent builds the
 * markup and calls renderAvailable, renderOperators, renderInput and renderEditContentBelowInput
 * in that order. In DHTML mode the operator select and the input also get client-side scripts and
 * a calendar.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.gui.GGCalendar;
import com.ralrerix.web.app.utils.ClientSideHelper;
import com.ralrerix.web.app.utils.ExpressionHelper;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.PromptObject;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.objects.WebAttributeForm;
import com.ralrerix.web.objects.WebAttributeForms;
import com.ralrerix.web.objects.WebDisplayUnit;
import com.ralrerix.web.objects.WebElement;
import com.ralrerix.web.objects.WebElementsObjectNode;
import com.ralrerix.web.objects.WebExpression;
import com.ralrerix.web.objects.WebExpressionPrompt;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebFormShortcutNode;
import com.ralrerix.web.objects.WebNode;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebOperatorNode;
import com.ralrerix.web.objects.WebPrompt;
import com.ralrerix.web.objects.WebSearch;
import com.ralrerix.web.objects.WebShortcutNode;
import com.ralrerix.web.objects.WebValueNode;
import com.ralrerix.web.tags.CellTag;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.RowTag;
import com.ralrerix.web.tags.TableTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;
import com.ralrerix.web.transform.LayoutTransform;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

/**
 * Renders an expression prompt as a single qualification: a radio list of the
 * available objects, an operator list and a value input.
 */
public class PromptExpressionNonCartTransform extends AbstractPromptExpressionTransform implements LayoutTransform {

    /**
     * Class name passed to every entering/exiting and warning log call in this class.
     */
    private static final String CLASS_NAME = PromptExpressionNonCartTransform.class.getName();

    /**
     * Created in initializeFormalParameters; renderInput reads its value as an Integer for the
     * text field size.
     */
    public FormalParameter inputSize;
    /**
     * Created with the value 1 and annotated NOT_USED in the constructor; no method here reads it.
     */
    public FormalParameter selectSize;

    // if defaultOperator parameter is set default calculation of
    // the default operators is overriden
    protected int _operator;

    /**
     * Filled from getDimtyAsString only when processSelectedItems finds a usable answer; otherwise
     * it stays null.
     */
    protected String _operatorDimensionality;

    /**
     * Function type of the selected operator, set to 1 in initializePromptContent and replaced by
     * the answer's operator function type; renderOperators passes it to the non-MDX operator list.
     */
    protected int _operatorType;

    /**
     * Text placed in the value input. processSelectedItems joins answer values with ";", for
     * example "5;10"; it stays "" when there is no usable answer.
     */
    protected String _inputValue;

    /**
     * Label texts end with ":" and the argument names come from getArgumentName; all are set in
     * initializePromptContent, so the render methods must run after it.
     */
    protected String _availableLabel;
    protected String _operatorLabel;
    protected String _inputLabel;
    /**
     * Used as the name of every radio in the available list, as the label target, and as an
     * argument to the client scripts and the calendar button logic.
     */
    protected String _availableArgument;
    /**
     * Used as the id of the operator select and passed to the onchange and inline scripts.
     */
    protected String _operatorArg;
    /**
     * Tri-state cache for isAnswerComplex: null means not computed yet, and once it is set it is
     * never recomputed.
     */
    private Boolean _isAnswerComplex;
    /**
     * Cached prompt answer. It stays null when the prompt has no answer, so getAnswer looks it up
     * again on the next call.
     */
    private WebExpression _answer;

    /**
     * The formal parameters must exist before setAnnotation is called on them, so
     * initializeFormalParameters runs first.
     */
    public PromptExpressionNonCartTransform() {
        initializeFormalParameters();
        _inputValue = "";
        _availableLabel = "";
        _inputLabel = "";
        _operatorLabel = "";
        _isAnswerComplex = null;
        // Call setAnnotation to set the available state (visible/hidden/not
        // used)
        setAnnotation(this.inputSize, FormalParameterAnnotation.USABLE);
        setAnnotation(this.selectSize, FormalParameterAnnotation.NOT_USED);
    }

    // -------------------------------------------------------
    // Section: Initialize methods
    // -------------------------------------------------------

    /**
     * Add new formal parameters
     */
    public void initializeFormalParameters() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "initializeFormalParameters");
        }

        // Each call returns the parameter object that is stored in a field, so renderInput can
        // read the value later.
        this.inputSize = addFormalParameter("inputSize", 2, 20,
                "Specifies the size of the input textfield.");
        this.selectSize = addFormalParameter("selectSize", 2, 1,
                "Specifies the size of available list menu.");

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "initializeFormalParameters");
        }
    }

    /**
     * Initializes the css prefix for a particular transform.
     */
    public void initializeCss() {

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "initializeCss");
        }

        // The prefix is set by the super call first; the global class set after it is combined
        // with _cssPrefix for the outer div in renderPromptContent.
        super.initializeCss();
        _globalCss = "prmExpressionNonCart";

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "initializeCss");
        }
    }

    // -------------------------------------------------------
    // Section: Initialize methods
    // -------------------------------------------------------

    public void initializePromptContent() throws WebObjectsException {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "initializePromptContent");
        }

        // The superclass content is set up first, before the prompt is read as an expression
        // prompt below.
        super.initializePromptContent();

        // The cast assumes an expression prompt; canTransform only accepts prompts whose type is
        // 3.
        WebExpressionPrompt prompt = (WebExpressionPrompt) getPrompt().getWebPrompt();

        // set labels and names from descriptor and url
        // some labels depend on the prompt expression type
        int exprType = prompt.getExpressionType();
        // Expression types 12 and 10 use descriptor 517 and argument 8223 for the available list;
        // every other type uses 518 and 8229.
        if (exprType != 12 && exprType != 10) {
            _availableLabel = getDescriptor(518) + ":";
            _availableArgument = getArgumentName(8229);
        } else {
            _availableLabel = getDescriptor(517) + ":";
            _availableArgument = getArgumentName(8223);
        }

        _operatorArg = getArgumentName((8222));
        _inputLabel = getDescriptor(527) + ":";
        _operatorLabel = getDescriptor(528) + ":";

        // set the previously selected operator (passed in by opt can be
        // overriden by user)
        boolean defaultOperatorChosenByBean = true;

        // The configured operator wins only when the parameter holds a non-empty string that
        // parses as an int. For example "7" sets _operator to 7, while "" or "abc" leaves the bean
        // default in force.
        if (this.defaultOperatorId != null) {
            if ((this.defaultOperatorId.getValue()) != null) {
                if (((String) this.defaultOperatorId.getValue()).length() > 0) {
                    try {
                        this._operator = Integer.parseInt((String) this.defaultOperatorId.getValue());
                        defaultOperatorChosenByBean = false;
                    } catch (NumberFormatException ne) {
                        // A value that does not parse is only logged; the flag stays true, so the
                        // default operator below is used.
                        Log.logger.logp(Level.WARNING, CLASS_NAME, "initializePromptContent", ne.getMessage(), ne);
                    }
                }
            }
        }

        // if the operator param was not initialized using opt/user then it
        // should be set to a default
        if (defaultOperatorChosenByBean) {
            // default operators chosen by the bean
            if (prompt.getExpressionType() == 10) {
                // Bean default: expression type 10 starts with operator 10 and every other type
                // starts with 6.
                _operator = 10;
            } else {
                _operator = 6;
            }
        }

        // by default we set the operator type
        _operatorType = 1;

        // Runs last, so an operator taken from a stored answer replaces both the parameter value
        // and the bean default set above.
        processSelectedItems();

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "initializePromptContent");
        }
    }

    /**
     * Only type 3 prompts are handled. Expression type 10 uses the objects block count and other
     * types use the attribute element block count, and the count is stored in _blockCount.
     */
    protected void processIncrementalFetch() throws WebObjectsException {
        if (Log.logger.isLoggable(Level.FINER)) {
            Log.logger.entering(CLASS_NAME, "processIncrementalFetch");
        }

        WebPrompt prompt = getPrompt().getWebPrompt();
        if (prompt.getPromptType() == 3) {
            WebExpressionPrompt exprPrompt = (WebExpressionPrompt) prompt;

            if (exprPrompt.getExpressionType() == 10) {
                _blockCount = getObjectsBlockCount();
            } else {
                _blockCount = getAttrElemBlockCount();
            }

            // Apply the block count to the search that feeds the prompt
            if (exprPrompt.getOrigin() instanceof WebSearch) {
                // The block count reaches the search only when the prompt's origin is a WebSearch;
                // for any other origin only _blockCount changes.
                WebSearch search = (WebSearch) exprPrompt.getOrigin();
                search.setBlockCount(_blockCount);
            }
        }

        if (Log.logger.isLoggable(Level.FINER)) {
            Log.logger.exiting(CLASS_NAME, "processIncrementalFetch");
        }
    }

    /**
     * Set all the previously selected values as selected in the transform.
     */
    protected void processSelectedItems() throws WebObjectsException {
        if (Log.logger.isLoggable(Level.FINER)) {
            Log.logger.entering(CLASS_NAME, "processSelectedItems");
        }

        // Prefills the operator and the value text from the answer. The first child of the root is
        // taken as the operator node, and its last child decides how values are read.
        WebNode node = null;
        WebNode valueNode = null;
        WebExpression answer = getAnswer();

        // make sure the answer is not complex
        // only handle non complex answers
        if ((answer != null) && (answer.getSubExpressionCount() > 0) && (!isAnswerComplex())) {

            StringBuffer valueList = new StringBuffer();
            node = answer.getRootNode();
            node = node.getFirstChild();

            // get last node
            valueNode = node.getLastChild();

            // These casts assume the root's first child is an operator node, which is the shape
            // isAnswerComplex accepts.
            this._operator = ((WebOperatorNode) node).getFunction();
            this._operatorType = ((WebOperatorNode) node).getFunctionType();

            this._operatorDimensionality = getDimtyAsString();

            // When the last operand is an elements node (node type 2), only its element display
            // names are used, joined with ";", for example "North;South".
            if (valueNode.getNodeType() == 2) {
                // value is elements node
                Enumeration valueIter = ((WebElementsObjectNode) valueNode).getElements().elements();

                // Create the list of selected elements.
                while (valueIter.hasMoreElements()) {
                    valueList.append(((WebElement) valueIter.nextElement()).getDisplayName());
                    if (valueIter.hasMoreElements())
                        valueList.append(";");
                }

            } else {
                // walk the operands that follow the first child
                WebNode currNode = node.getFirstChild();
                // The operator's first child is skipped, so only the operands after it are joined.
                // For operands [object, 5, 10] the result is "5;10".
                currNode = currNode.getNextSibling();

                while (currNode != null) {

                    // Node types 3, 6 and 10 are read as WebValueNode values; any other operand
                    // adds its display name.
                    if ((currNode.getNodeType() == 3)
                            || (currNode.getNodeType() == 6)
                            || (currNode.getNodeType() == 10)) {
                        valueList.append(((WebValueNode) currNode).getValue());
                    } else {
                        // other node types contribute their display name
                        valueList.append(currNode.getDisplayName());
                    }

                    currNode = currNode.getNextSibling();

                    // The separator is added only when another sibling follows, so the text never
                    // ends with ";".
                    if (currNode != null) {
                        valueList.append(";");
                    }
                }
            }

            this._inputValue = valueList.toString();
        }

        if (Log.logger.isLoggable(Level.FINER)) {
            Log.logger.exiting(CLASS_NAME, "processSelectedItems");
        }
    }

    /**
     * Determines if the current answer is complex (not handled by this
     * transform).
     * 
     * @return true if the answer is complex.
     */
    public boolean isAnswerComplex() {
        // Computes once and stores the result in _isAnswerComplex, so later calls return the
        // stored value even if the answer changes.
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "isAnswerComplex");
        }

        if (_isAnswerComplex == null) {
            // Starts as false, so a missing answer or missing root counts as not complex.
            _isAnswerComplex = Boolean.FALSE;

            WebExpression answer = getAnswer();

            if (answer != null) {
                WebNode root = answer.getRootNode();
                if (root != null) {
                    // A root counts as simple only if its expression type is 14, its operator
                    // function is 19 or 20, and it has at most one child that isNodeComplex
                    // accepts. For example, a root with two children is complex.
                    if (root.getExpressionType() != 14) {
                        // any other root expression type is a complex answer
                        _isAnswerComplex = Boolean.TRUE;
                    } else {
                        // only root operators 19 and 20 are handled
                        WebOperatorNode opNode = (WebOperatorNode) root;
                        if ((opNode.getFunction() != 19)
                                && (opNode.getFunction() != 20)) {
                            _isAnswerComplex = Boolean.TRUE;
                        } else {
                            int nChildren = root.getChildCount();
                            // A root with zero children passes every check and stays not complex.
                            if (nChildren > 1) {
                                _isAnswerComplex = Boolean.TRUE;
                            } else if ((nChildren == 1) && (isNodeComplex(root.getChild(0)))) {
                                _isAnswerComplex = Boolean.TRUE;
                            }
                        }
                    }
                }
            }
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "isAnswerComplex", _isAnswerComplex);
        }
        return _isAnswerComplex.booleanValue();
    }

    /**
     * Determines if the current node (current answer segment) is complex (not
     * handled by this transform).
     * 
     * @param node
     *            The current answer segment.
     * @return true if the answer is complex.
     */

    protected boolean isNodeComplex(WebNode node) {
        if (Log.logger.isLoggable(Level.FINER)) {
            Log.logger.entering(CLASS_NAME, "isNodeComplex", node);
        }

        boolean result = false;

        // Only expression type 10 is decided here; every other type is left to the superclass.
        switch (node.getExpressionType()) {

            case 10:
                // In DHTML mode a type 10 node is never complex. Outside it, the node is complex
                // only when the prompt has a default answer and the node's dimensionality type is
                // 4.
                if (!this.isDhtmlMode()) {
                    // outside DHTML mode a default answer with dimensionality
                    // type 4 can't be handled
                    if (getPrompt().getWebPrompt().hasDefaultAnswer() && (node.getDimensionalityType() == 4)) {
                        result = true;
                    }
                }
                break;

            default:
                result = super.isNodeComplex(node);

        }

        if (Log.logger.isLoggable(Level.FINER)) {
            Log.logger.exiting(CLASS_NAME, "isNodeComplex", result ? Boolean.TRUE : Boolean.FALSE);
        }
        return result;
    }

    // -------------------------------------------------------
    // Section: required implementations
    // -------------------------------------------------------

    /**
     * Check if this transform can be applied to the prompt like object that is
     * passed in as a parameter.
     *
     * @param transformable
     *            input object to be transformed
     * 
     * @return true if this transform can be applied to the input object.
     */
    public boolean canTransform(Transformable transformable) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "canTransform", new Object[] { transformable });
        }

        boolean promptType = false;
        boolean canTransform = false;

        // The value returned is promptType, not canTransform, so the result is true only when the
        // superclass accepts the object and the prompt type is 3. The logged value is the same.
        canTransform = super.canTransform(transformable);
        if (canTransform) {
            promptType = ((PromptObject) transformable).getWebPrompt().getPromptType() == 3;
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "canTransform", String.valueOf(promptType));
        }
        return promptType;
    }

    /**
     * gets the shortcut id from the answer, if it is a shortcut.
     */
    protected String getDefaultShortcutId() {
        // Builds the same key renderAvailable uses to match attribute forms. A form shortcut (node
        // type 1) gives "attributeID~formID", a shortcut (node type 5) gives its target ID, and
        // anything else gives "".
        if (Log.logger.isLoggable(Level.FINER)) {
            Log.logger.entering(CLASS_NAME, "getDefaultShortcutId");
        }

        // if answer not null
        // get the root and its first child
        // if shortcut get the object id
        // if form shortcut id is attribute id and form id

        WebExpression answer = getAnswer();
        String objID = "";

        // if answer not null
        if ((answer != null) && (answer.getSubExpressionCount() > 0)) {
            // get the root
            WebNode nRoot = answer.getRootNode();
            // get first child
            WebNode nChild = nRoot.getFirstChild();
            // if user selected an object
            if (nChild != null) {
                // Reads the first child of the root's first child, the operand that holds the
                // object in the answer tree.
                if (nChild.getFirstChild() != null) {
                    int childNodeType = nChild.getFirstChild().getNodeType();
                    if (childNodeType == 1) {
                        objID = ((WebFormShortcutNode) nChild.getFirstChild()).getAttributeInfo().getID() + "~"
                                + ((WebFormShortcutNode) nChild.getFirstChild()).getFormInfo().getID();
                    } else if (childNodeType == 5) {
                        objID = ((WebShortcutNode) nChild.getFirstChild()).getTarget().getID();
                    }
                }
            }
        }

        if (Log.logger.isLoggable(Level.FINER)) {
            Log.logger.exiting(CLASS_NAME, "getDefaultShortcutId", objID);
        }
        // return the object id
        return objID;
    }

    /**
     * Returns the id of the object used in the answer, if any.
     * 
     * @return String objID
     */
    protected String getObjectIDfromAnswer() {
        // Unlike getDefaultShortcutId, a form shortcut gives only the attribute ID, with no
        // "~formID" part. A shortcut gives its target ID, and the result is "" when there is no
        // answer.
        if (Log.logger.isLoggable(Level.FINER)) {
            Log.logger.entering(CLASS_NAME, "getObjectIDfromAnswer");
        }

        WebExpression answer = getAnswer();
        String objID = "";

        if ((answer != null) && (answer.getSubExpressionCount() > 0)) {
            // get the root
            WebNode nRoot = answer.getRootNode();
            // get first child
            WebNode nChild = nRoot.getFirstChild();
            // if user answered an object
            if (nChild != null) {
                // nChild.getFirstChild() is called here without a null check, unlike
                // getDefaultShortcutId.
                if (nChild.getFirstChild().getNodeType() == 5) {
                    objID = ((WebShortcutNode) nChild.getFirstChild()).getTarget().getID();
                } else if (nChild.getFirstChild().getNodeType() == 1) {
                    objID = ((WebFormShortcutNode) nChild.getFirstChild()).getAttributeInfo().getID();
                }
            }
        }

        if (Log.logger.isLoggable(Level.FINER)) {
            Log.logger.exiting(CLASS_NAME, "getObjectIDfromAnswer", objID);
        }
        return objID;
    }

    /**
     * Returns the prompt answer, cached after the first lookup.
     * 
     * @return WebExpression
     */
    protected WebExpression getAnswer() {
        if (Log.logger.isLoggable(Level.FINER)) {
            Log.logger.entering(CLASS_NAME, "getAnswer");
        }

        // The prompt is read only while no answer is cached; once an answer is found, later calls
        // return it without asking the prompt.
        if (_answer == null) {
            WebExpressionPrompt prompt = (WebExpressionPrompt) getPrompt().getWebPrompt();
            if (prompt != null) {
                if (prompt.hasAnswer()) {
                    _answer = prompt.getAnswer();
                }
            }
        }

        if (Log.logger.isLoggable(Level.FINER)) {
            Log.logger.exiting(CLASS_NAME, "getAnswer", _answer);
        }
        return _answer;
    }

    // -------------------------------------------------------
    // Section: RenderOutputContent Methods
    // -------------------------------------------------------

    /**
     * Returns the description of this transform.
     * 
     * @return the description text
     */
    public String getDescription() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getDescription");
        }

        String description = "This transform renders"
                + " each available item with a radio button, when one item is selected previous is deselected. The current selection becomes the answer.";

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getDescription", description);
        }
        return description;
    }

    /**
     * Renders the prompt content: the available list, the operators, the value
     * input and the level editing area.
     * 
     * @param output
     *            The destination.
     */
    public void renderPromptContent(MarkupOutput output) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderPromptContent", output);
        }

        // Layout is one table row. The first cell holds the header label and the radio list. The
        // second cell holds the operator, value and level divs one after another.
        Tag mainDiv = getTagsFactory().newDivTag();
        mainDiv.setCssClass(_cssPrefix + _globalCss);

        TableTag topTable = getTagsFactory().newTableTag();
        topTable.setCssClass(_cssPrefix + "singleExpression");
        // Cell padding, spacing and border are set to null, so the table carries none of these
        // attributes.
        mainDiv.addChild(topTable);
        topTable.setCellPadding(null);
        topTable.setCellSpacing(null);
        topTable.setBorder(null);
        RowTag firstRow = topTable.addRow();

        // render left part
        CellTag cell = firstRow.addCell();
        Tag listHeaderDiv = cell.addChild("div");
        listHeaderDiv.setCssClass(_cssPrefix + "listHeader");
        Tag label = listHeaderDiv.addChild("label");
        label.addTextChild(_availableLabel);
        Tag listDiv = cell.addChild("div");
        listDiv.setCssClass(_cssPrefix + "list");
        renderAvailable(listDiv.getContent());

        // render middle part
        cell = firstRow.addCell();
        Tag operatorDiv = cell.addChild("div");
        operatorDiv.setCssClass(_cssPrefix + "operator");
        label = operatorDiv.addChild("label");
        label.addTextChild(_operatorLabel);
        // Operators render before the input, so renderOperators sees _calendar before renderInput
        // sets its button name.
        renderOperators(operatorDiv.getContent());

        // render right part
        Tag valueDiv = cell.addChild("div");
        valueDiv.setCssClass(_cssPrefix + "value");
        label = valueDiv.addChild("label");
        label.addTextChild(_inputLabel);
        renderInput(valueDiv.getContent());

        Tag levelDiv = cell.addChild("div");
        levelDiv.setCssClass(_cssPrefix + "level");
        renderEditContentBelowInput(levelDiv.getContent());

        mainDiv.render(output);

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderPromptContent");
        }
    }

    /**
     * Renders available list label.
     * 
     * @param output
     *            The destination.
     */
    public void renderAvailableLabel(MarkupOutput output) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderAvailableLabel", output);
        }

        // The "for" attribute points at _availableArgument, which is also the name given to each
        // radio in renderAvailable.
        Tag tag = getTagsFactory().newTag("label");
        tag.addTextChild(_availableLabel);
        tag.setAttribute("for", _availableArgument);
        tag.render(output);

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderAvailableLabel");
        }
    }

    /**
     * Renders Operator list label.
     * 
     * @param output
     *            The destination.
     */
    public void renderOperatorLabel(MarkupOutput output) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderOperatorLabel", output);
        }
        Tag tag = getTagsFactory().newTag("label");
        tag.addTextChild(_operatorLabel);
        // The target is _operatorArg, the id renderOperators gives to the select.
        tag.setAttribute("for", _operatorArg);
        tag.render(output);

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderOperatorLabel");
        }
    }

    /**
     * Renders input value label.
     * 
     * @param output
     *            The destination.
     */
    public void renderInputLabel(MarkupOutput output) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderInputLabel", output);
        }
        Tag tag = getTagsFactory().newTag("label");
        tag.addTextChild(_inputLabel);
        // Argument 8214 is also the name renderInput gives the text field, which ties the label to
        // it.
        tag.setAttribute("for", getArgumentName(8214));
        tag.render(output);

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderInputLabel");
        }
    }

    /**
     * Validate that the form should be in the available list based on if they
     * should show id forms or regular forms.
     * 
     * @param af
     *            - form that needs to be checked
     * @return boolean
     * 
     */
    private boolean isValidAttributeFormDisplayType(WebAttributeForm af) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "isValidAttributeFormDisplayType",
                    new Object[] { af });
        }

        // The attrFormTypeInAvailableList parameter chooses the forms: 0 keeps only ID forms, 1
        // keeps only non-ID forms, 2 keeps all forms, and any other value keeps none.
        boolean retVal = false;
        boolean isIDForm = af.isIDForm();
        switch (((Integer) attrFormTypeInAvailableList.getValue())
                .intValue()) {
            case 0:
                if (isIDForm) {
                    retVal = true;
                }
                break;
            case 1:
                if (!isIDForm) {
                    retVal = true;
                }
                break;
            case 2:
                retVal = true;
                break;
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "isValidAttributeFormDisplayType",
                    String.valueOf(retVal));
        }
        return retVal;
    }

    /**
     * Renders available elements list.
     * 
     * @param output
     *            The destination.
     */
    public void renderAvailable(MarkupOutput output) {
        // Lists every available display unit as a radio option, expanding each attribute into its
        // forms, and marks options selected from the answer, the unit's own state or the
        // first-option rule.
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderAvailable", output);
        }

        // create a list
        String value = "", name = "", dataType = "";
        boolean isSelected = false;
        boolean isAlreadyAttributeSelected = false;
        Enumeration units = this.getAvailableDisplayUnits().elements();
        // get default prompt object if there is any
        String defShortcutID;
        String objIDFromAnswer;

        // Both IDs come from the cached answer and are compared with each option's value or ID
        // below; each is "" when there is no answer.
        defShortcutID = getDefaultShortcutId();

        objIDFromAnswer = getObjectIDfromAnswer();

        // display all objects in the folder
        while (units.hasMoreElements()) {

            WebDisplayUnit unit = (WebDisplayUnit) units.nextElement();

            // expand attributes into their forms
            List list = new ArrayList();
            WebAttributeForms forms = null;

            if (unit instanceof WebAttribute) {

                WebAttribute attr = (WebAttribute) unit;

                // Details are loaded with the element source's block count set to 0. The earlier
                // count is saved and set back after addDetails succeeds.
                if (!attr.hasDetails()) {
                    try {
                        // get the already set blockCount value to set back
                        // later.
                        int elementBlockCount = attr.getElementSource().getBlockCount();
                        attr.getElementSource().setBlockCount(0);
                        attr.addDetails(true);
                        attr.getElementSource().setBlockCount(elementBlockCount);
                    } catch (WebObjectsException e) {
                        // A failure is logged with its error code, and the attribute is still
                        // processed with whatever forms it has.
                        Log
                                .logger
                                .logp(Level.WARNING, CLASS_NAME, "renderAvailable", "(" + e.getErrorCode()
                                        + ") Error handling WebAttribute instance: " + e.getMessage());
                    }
                }

                WebPrompt prompt = null;
                WebExpressionPrompt exprPrompt = null;
                forms = null;
                prompt = getPrompt().getWebPrompt();
                if (prompt != null) {
                    exprPrompt = (WebExpressionPrompt) prompt;
                    int formType = exprPrompt.getDisplayedForms();
                    // Displayed-forms type -1 takes every entry of the prompt's custom folder. Any
                    // other type asks the attribute for those forms and keeps only the ones that
                    // have a base attribute form.
                    if (formType == -1) {
                        WebFolder customFormsFolder = exprPrompt.getCustomDisplayedForms();
                        for (int i = 0; i < customFormsFolder.size(); i++) {
                            list.add(customFormsFolder.get(i));
                        }
                    } else {
                        forms = attr.getForms(formType);
                        if (forms != null) {
                            for (int i = 0; i < forms.size(); i++) {
                                WebAttributeForm wForm = forms.get(i);
                                if (wForm != null) {
                                    if (wForm.hasBaseAttributeForm()) {
                                        list.add(forms.get(i));
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // the list will have only the unit in it
                list.add(unit);
            }

            // go through the list of forms and display the unit in the available
            // list
            for (Iterator iter = list.iterator(); iter.hasNext();) {
                WebDisplayUnit displayUnit = (WebDisplayUnit) iter.next();
                String encodedDisplayName = "";
                String encodedFormDisplayName = "";
                // Null entries, such as null forms from the custom folder, produce no option.
                if (displayUnit == null) {
                    continue;
                }

                // Display unit type 21 is treated as an attribute form. Forms are skipped unless
                // they pass isValidAttributeFormDisplayType and canBeUsedInReportLimits.
                if (displayUnit.getDisplayUnitType() == 21) {
                    if (!isValidAttributeFormDisplayType((WebAttributeForm) displayUnit)
                            || !((WebAttributeForm) displayUnit).canBeUsedInReportLimits()) {
                        continue;
                    }

                    encodedDisplayName = HTMLHelper.encode(unit.getDisplayName());
                    encodedFormDisplayName = HTMLHelper.encode(((WebAttributeForm) displayUnit).getUseName());
                    // This short "unitID~formID" key is used only for matching against the answer
                    // and is then replaced by the full option value below.
                    value = unit.getID() + "~" + ((WebAttributeForm) displayUnit).getID();
                    if (value.equals(defShortcutID) || objIDFromAnswer.equals(value)) {
                        isSelected = true;
                        if (isAlreadyAttributeSelected == false) {
                            isAlreadyAttributeSelected = true;
                        }
                    }
                    // the data type of the form lets the client adjust the
                    // operator list to the selected form
                    dataType = String.valueOf(((WebAttributeForm) displayUnit).getBaseAttributeFormDataType());
                    name = encodedDisplayName + "(" + encodedFormDisplayName + ")";
                    // Full value: unit ID, type and encoded name, then character 31, form ID, type
                    // and encoded use name, then character 31 and the data type. For example, unit
                    // A1 "Region" with form F2 "DESC" gives A1~type~Region, char 31, F2~21~DESC,
                    // char 31, data type.
                    value = unit.getID() + "~" + unit.getDisplayUnitType() + "~" + encodedDisplayName + (char) 31
                            + ((WebAttributeForm) displayUnit).getID() + "~"
                            + ((WebAttributeForm) displayUnit).getDisplayUnitType() + "~"
                            + encodedFormDisplayName + (char) 31
                            + ((WebAttributeForm) displayUnit).getBaseAttributeFormDataType();
                } else {
                    name = HTMLHelper.encode(displayUnit.getDisplayName());
                    // A non-form option value is "ID~type~encodedName". It is selected if the unit
                    // says so, or if it matches a non-empty answer object ID, or, when there is no
                    // answer ID, if it is highlighted.
                    value = displayUnit.getID() + "~" + displayUnit.getDisplayUnitType() + "~" + name;
                    isSelected = false;

                    if (displayUnit.isSelected()) {
                        isSelected = true;
                    } else {
                        if (objIDFromAnswer.length() > 0) {
                            if (objIDFromAnswer.equals(displayUnit.getID())) {
                                isSelected = true;
                            }
                        } else if (displayUnit.isHighlighted()) {
                            isSelected = true;
                        }
                    }
                }

                // The flag starts false, so the first option rendered is always marked selected.
                // Later options are marked only by the matching rules above.
                if (isAlreadyAttributeSelected == false) {
                    isSelected = true;
                    isAlreadyAttributeSelected = true;
                }

                // display the option
                this.displayOption(output, _availableArgument, name, value, isSelected, dataType);
                // Reset after each option so one option's selection does not carry into the next.
                isSelected = false;
            }
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderAvailable");
        }
    }

    /**
     * Renders operators list label.
     * 
     * @param output
     *            The destination.
     */
    public void renderOperators(MarkupOutput output) {

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderOperators", output);
        }

        // The select's id is _operatorArg, which the scripts built below use to find it.
        Tag selectTag = getTagsFactory().newTag("select");
        selectTag.setId(_operatorArg);

        StringBuilder outputBuilder = null;

        // In DHTML mode the onchange script refreshes the operator, hides or shows the value
        // textbox and calendar button, and checks disabled operators. For operator arg "op", input
        // arg "val" and no calendar, it reads
        // "javascript:updateOperator('op');hideValueTextbox('op', 'val', null);
        // onChangeCheckForDisabledOps(this);".
        if (this.isDhtmlMode) {
            StringBuffer selectOnChangeText = new StringBuffer();
            // Include the javascript prefix for the DHTML mode.
            selectOnChangeText.append("javascript:");
            // add function call to update the value area based on the
            // operators.
            selectOnChangeText.append("updateOperator('");
            selectOnChangeText.append(_operatorArg).append("');");

            selectOnChangeText.append("hideValueTextbox('");
            selectOnChangeText.append(_operatorArg);
            selectOnChangeText.append("', '");
            selectOnChangeText.append(getArgumentName(8214));
            selectOnChangeText.append("', ");

            // The calendar button name is quoted only when _calendar exists and has a non-empty
            // name; otherwise the literal null is passed to the script.
            if ((this._calendar != null) && (this._calendar.getCalendarButtonName() != null)
                    && (this._calendar.getCalendarButtonName().length() > 0)) {
                selectOnChangeText.append("'" + this._calendar.getCalendarButtonName() + "'");
            } else {
                selectOnChangeText.append("null");
            }
            selectOnChangeText.append("); ");
            selectOnChangeText.append("onChangeCheckForDisabledOps(this);");
            selectTag.setAttribute("onchange", selectOnChangeText.toString());

            // This call filters the operator list by the data type of the selected available unit,
            // the value renderAvailable stores in each radio's datatype attribute.
            outputBuilder = new StringBuilder();
            outputBuilder.append("updateOperatorsListBasedOnUnitDatatype('");
            outputBuilder.append(_availableArgument).append("', '");
            outputBuilder.append(_operatorArg).append("', 0);");
        }

        boolean isObjectsPrompt = false;
        WebExpressionPrompt prompt = (WebExpressionPrompt) getPrompt().getWebPrompt();

        // Expression type 10 marks an objects prompt, which changes the operator lists built by
        // both helpers.
        if (prompt.getExpressionType() == 10) {
            isObjectsPrompt = true;
        }

        // MDX reports get their own operator list without the operator type; both lists mark
        // _operator as the current choice.
        if (isXDA_MDX_Report()) {
            ExpressionHelper.displayPromptMDXOperators(selectTag.getContent(),
                    getPromptsBean().getBeanContext().getMessages(), this._operator, isObjectsPrompt);
        } else {
            ExpressionHelper.displayPromptOperators(selectTag.getContent(),
                    getPromptsBean().getBeanContext().getMessages(), this._operator, this._operatorType,
                    isObjectsPrompt);
        }

        selectTag.render(output);

        // add the inline in the javascript at the end
        if (outputBuilder != null) {
            // The inline script is written after the select markup and only in DHTML mode, where
            // outputBuilder is non-null.
            ClientSideHelper.addInlineScript(output, getPromptsAppContext(), outputBuilder);
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderOperators");
        }
    }

    /**
     * Renders input value element.
     * 
     * @param output
     *            The destination.
     */

    public void renderInput(MarkupOutput output) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderInput", output);
        }

        String name = getArgumentName(8214);
        int size = ((Integer) this.inputSize.getValue()).intValue();
        // The field is prefilled with _inputValue, for example "5;10", and its size comes from the
        // inputSize parameter.
        InputTag input = HTMLHelper.newInputText(name, this._inputValue, String.valueOf(size), "", newNamespaceEncoder());
        input.setCssClass(_cssPrefix + "mstrInputText");
        input.render(output);

        // In DHTML mode the calendar button name is set here and the calendar is bound to the
        // input. Button visibility is tied to the available list argument.
        if (this.isDhtmlMode) {
            String calendarButtonName = getArgumentName(8236);
            GGCalendar calObj = getCalendar();
            calObj.setCalendarButtonName(calendarButtonName);
            calObj.showCalendar(output, name);
            calObj.showOrHideCalendarButton(output, _availableArgument);
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderInput");
        }
    }

    /**
     * Renders extra content if any.
     * 
     * @param output
     *            The destination to render to.
     */
    public void renderEditContentBelowInput(MarkupOutput output) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderEditContentBelowInput", output);
        }

        // The level editor appears only when MQ level editing is supported, the expression type is
        // 12 or 10, and editMetricQualificationOutputLevel is true.
        if (isMQLevelEditingSupported()) {
            int expressionType = ((WebExpressionPrompt) getPrompt().getWebPrompt()).getExpressionType();

            if ((expressionType == 12 || expressionType == 10)
                    && isTrue(editMetricQualificationOutputLevel)) {
                // creating output level label
                String levelLabelDescriptor = getDescriptor(3489);
                Tag label = getTagsFactory().newTag("label");
                label.addTextChild(levelLabelDescriptor);
                label.render(output);

                renderOutputLevelLabel(output);

                // rendering the edit button
                String openMQLevelEditorCode = "openMQLevelEditor('" + getPromptsBean().getPath() + "','"
                        + getPrompt().getPromptPosition() + "');";
                String editBtnName = getDescriptor(3490);

                InputTag editButton = getTagsFactory().newInputButtonTag();
                // The button's id and name are the fixed string "mqLevel" and do not depend on the
                // prompt.
                editButton.setAttribute("id", "mqLevel");
                editButton.setAttribute("name", "mqLevel");
                editButton.setValue(editBtnName);
                editButton.setCssClass("mstrButton");
                editButton.setAttribute("onclick", openMQLevelEditorCode);

                editButton.render(output);
            }
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderEditContentBelowInput");
        }
    }

    // -------------------------------------------------------
    // Section: Helper Methods
    // -------------------------------------------------------

    /**
     * Displays each item as a radio with the selected one marked as 'checked'.
     * 
     * @param output
     *            The destination to render to.
     * @param name
     *            The name of the element
     * @param caption
     *            The text displayed by the element
     * @param value
     *            The value associated with the element
     * @param isSelected
     *            Flag that indicates if the element should be marked as
     *            selected
     */
    protected void displayOption(MarkupOutput output, String name, String caption, String value, boolean isSelected) {
        if (Log.logger.isLoggable(Level.FINER)) {
            Log.logger.entering(CLASS_NAME, "displayOption", new Object[] { output, name, value,
                    isSelected ? Boolean.TRUE : Boolean.FALSE });
        }

        // Delegates with an empty data type, so the radio gets an empty datatype attribute.
        this.displayOption(output, name, caption, value, isSelected, "");

        if (Log.logger.isLoggable(Level.FINER)) {
            Log.logger.exiting(CLASS_NAME, "displayOption");
        }
    }

    protected void displayOption(MarkupOutput output, String name, String caption, String value, boolean isSelected,
            String dataType) {
        if (Log.logger.isLoggable(Level.FINER)) {
            Log.logger.entering(CLASS_NAME, "displayOption", new Object[] { output, name, value,
                    isSelected ? Boolean.TRUE : Boolean.FALSE, dataType });
        }
        // Each option is a div holding a radio and a span caption. All radios share the given
        // name, so the browser treats them as one group. renderAvailable passes captions that are
        // already HTML-encoded.
        Tag tagDiv = getTagsFactory().newDivTag();
        InputTag radioTag = HTMLHelper.newInputRadio(name, value, isSelected, newNamespaceEncoder());
        // The datatype attribute carries the form's base data type, which the client operator
        // script reads.
        radioTag.setAttribute("datatype", dataType);
        tagDiv.addChild(radioTag);
        tagDiv.addChild("span").addTextChild(caption);
        tagDiv.render(output);

        if (Log.logger.isLoggable(Level.FINER)) {
            Log.logger.exiting(CLASS_NAME, "displayOption");
        }
    }
}
