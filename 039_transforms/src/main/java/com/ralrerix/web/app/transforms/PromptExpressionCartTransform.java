package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.gui.Cart;
import com.ralrerix.web.app.gui.CartExpression;
import com.ralrerix.web.app.gui.GGCalendar;
import com.ralrerix.web.app.gui.GuiElementFactory;
import com.ralrerix.web.app.utils.ClientSideHelper;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.PromptObject;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.objects.WebAttributeForm;
import com.ralrerix.web.objects.WebDisplayUnit;
import com.ralrerix.web.objects.WebDisplayUnits;
import com.ralrerix.web.objects.WebExpression;
import com.ralrerix.web.objects.WebExpressionPrompt;
import com.ralrerix.web.objects.WebFormShortcutNode;
import com.ralrerix.web.objects.WebNode;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebOperatorNode;
import com.ralrerix.web.objects.WebPrompt;
import com.ralrerix.web.objects.WebSearch;
import com.ralrerix.web.objects.WebShortcutNode;
import com.ralrerix.web.tags.ImageTag;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;

import java.util.Enumeration;
import java.util.Vector;

/**
 * <p>This transform renders Promps in &quot;shopping cart&quot; style, that is 2
 * list boxes, one with the available items and the other with the current
 * answers, the user can add/remove items to/from the answer list using
 * arrow buttons.</p>
 */
@Deprecated
public class PromptExpressionCartTransform extends PromptCartTransform {
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.PromptExpressionCartTransform";

    /**
     * <p>Selected items as an Enumeration of the answer's child <code>WebNode</code> objects.</p>
     */
    private Enumeration _selectedItems = null;

    /**
     * Image for the dotted arrow used as graphical separator.
     *
     */
    public FormalParameter _dottedArrowImg = addFormalParameter("dottedArrowImage", 1,
                                                                "ArrowDotted.gif",
                                                                "Image for dotted line to be used as graphical separator.");


    /**
     * <p>Full path of the dotted arrow image.</p>
     */
    protected String _dottedArrowImgName;
    private int _operatorValue;

    /**
     * <p>Specifies whether the 'And/Or' match case checkbox is displayed
     * or not next the selected list in cart style ouput.</p>
     *
     */
    public FormalParameter logicalOperatorSelectionMethod =
        addFormalParameter("logicalOperatorSelectionMethod", 2, 2,
                           "Specifies whether the 'And/Or' match " +
                           "case checkbox is displayed or not next the " +
                           "selected list in cart style ouput.");

    /**
     * <p>Custom value indicating whether or not to display logical operators.</p>
     *
     */
    public FormalParameter logicalOperatorAvailableUserDefined =
        addFormalParameter("logicalOperatorAvailableUserDefined",
                           4, Boolean.TRUE, "Specifies a custome " +
                           "boolean value indicating whether or not " +
                           "to displaye logical operators.");

    /**
     * <p>Specifies 'And/Or' match case default value.</p>
     *
     */
    public FormalParameter logicalOperatorDefault =
        addFormalParameter("logicalOperatorDefault", 2,
                           19, "Specifies 'And/Or' match case " +
                           "default value.");

    /**
     * <p>Indicates whether the prompt answer is simple or complex.
     * Complex is anything other than one level.  The parameters can
     * be checkbox or multiselect.  Some elements of the transformation
     * will be done automatically but other could not.</p>
     */
    private Boolean _isAnswerComplex;

    /**
     * <p>Cached prompt answer.</p>
     */
    private WebExpression _answer = null;
    private CartExpression _cart;
    private String _availableArgument;
    private int _matchAndOr;

    /**
     * <p>Creates a new instance of the transform.</p>
     *
     */
    public PromptExpressionCartTransform() {
        super();
        _isAnswerComplex = null;
        _matchAndOr = 19;
        setAnnotation(_dottedArrowImg, FormalParameterAnnotation.USABLE);
        setAnnotation(logicalOperatorSelectionMethod,
                      FormalParameterAnnotation.USABLE);
        setAnnotation(logicalOperatorDefault, FormalParameterAnnotation.USABLE);
        setAnnotation(logicalOperatorAvailableUserDefined,
                      FormalParameterAnnotation.USABLE);
        setAnnotation(inputFromTextFile, FormalParameterAnnotation.USABLE);
    }



    /** @see com.ralrerix.web.app.transforms.PromptCartTransform#processAvailableItems */
    protected void processAvailableItems() throws WebObjectsException {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "processAvailableItems");

        super.processAvailableItems();

        WebExpression answer = getAnswer();
        WebDisplayUnits availableDisplayUnits = getAvailableDisplayUnits();
        // A highlight is only restored from the existing answer when the answer has at least one
        // subexpression. Otherwise the else branch below just highlights the first available unit.
        if (answer != null && answer.getSubExpressionCount() > 0 &&
            availableDisplayUnits != null) {
            WebNode rootNode = answer.getRootNode();
            // The target of the current answer is read from the first child of the root's last
            // child, so this assumes the answer's right-hand subtree is shaped as a qualification
            // on a shortcut.
            WebNode rhsNode = rootNode.getLastChild();
            WebDisplayUnit shortcutDisplayUnit = null;
            WebNode theChild = rhsNode.getFirstChild();

            // Node type 5 is a plain shortcut and node type 1 is a form shortcut. Any other node
            // type leaves the available list with nothing highlighted.
            if (theChild != null &&
                theChild.getNodeType() == 5) {
                WebShortcutNode wsn = (WebShortcutNode)theChild;
                shortcutDisplayUnit =
                    availableDisplayUnits.findItem(wsn.getTarget());
                // If the answered object is not in the available list, the first available unit is
                // highlighted instead, so the user still starts with a selection.
                if (shortcutDisplayUnit == null &&
                    availableDisplayUnits.get(0) != null) {
                    shortcutDisplayUnit = availableDisplayUnits.get(0);
                }
                if (shortcutDisplayUnit != null) {
                    switch (shortcutDisplayUnit.getDisplayUnitType()) {
                    // For attributes the element block count is reset to 0 before highlighting,
                    // which drops any paging on the attribute's element source.
                    case 12: // attribute
                        ((WebAttribute)shortcutDisplayUnit).getElementSource().setBlockCount(0);
                        break;
                    default:
                        break;
                    }
                    shortcutDisplayUnit.highlightUnit();
                }
            } else if (theChild != null &&
                       theChild.getNodeType() == 1) {
                WebFormShortcutNode wfsn = (WebFormShortcutNode)theChild;
                shortcutDisplayUnit =
                    availableDisplayUnits.findItem(wfsn.getAttributeInfo());
                if (shortcutDisplayUnit == null &&
                    availableDisplayUnits.get(0) != null) {
                    shortcutDisplayUnit = availableDisplayUnits.get(0);
                }
                if (shortcutDisplayUnit != null) {
                    WebAttribute attribute =
                        (WebAttribute)shortcutDisplayUnit;
                    if (!attribute.isHighlighted()) {
                        attribute.highlightUnit();
                    }

                    if (attribute.getForms() != null) {
                        // When an attribute has no forms loaded yet, it is populated with a block
                        // count of 0 before its forms are searched. Without this the loop below
                        // would find nothing to highlight.
                        if (attribute.getForms().size() <= 0) {
                            attribute.getElementSource().setBlockCount(0);
                            attribute.populate();
                        }
                        WebAttributeForm compareForm =
                            wfsn.getFormInfo();
                        Enumeration forms = attribute.getForms().elements();
                        while (forms.hasMoreElements()) {
                            WebAttributeForm form =
                                (WebAttributeForm)forms.nextElement();
                            // Only the form equal to the one in the answer is highlighted, and the
                            // search stops at the first match.
                            if (form.equals(compareForm)) {
                                form.highlightUnit();
                                break;
                            }
                        }
                    }
                }
            }
        } else // simply highlight the first object of the available object list
        if (availableDisplayUnits != null &&
            availableDisplayUnits.size() > 0) {
            WebDisplayUnit du = (WebDisplayUnit)availableDisplayUnits.get(0);
            if (du != null) {
                // Type 12 is an attribute. An attribute whose forms are empty is populated but
                // none of its forms is highlighted; otherwise its first form is highlighted.
                if (du.getDisplayUnitType() == 12) {
                    WebAttribute attribute = (WebAttribute)du;
                    if (!attribute.isHighlighted()) {
                        attribute.highlightUnit();
                    }
                    if (attribute.getForms() != null) {
                        if (attribute.getForms().size() <= 0) {
                            attribute.getElementSource().setBlockCount(0);
                            attribute.populate();
                        } else {
                            ((WebDisplayUnit)attribute.getForms().get(0)).highlightUnit();
                        }
                    }
                } else {
                    du.highlightUnit();
                }
            }
        }

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "processAvailableItems");
    }

    /**
     * <p>This transform needs a different set of selected items,
     * override so we can provide them conveniently.</p>
     *
     */
    protected void processSelectedItems() throws WebObjectsException {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "processSelectedItems");

        WebExpression answer = getAnswer();
        if (answer != null) {
            WebNode node = answer.getRootNode();
            // The root is cast to an operator node without a type check, so this relies on the
            // answer root being an operator node (the AND/OR level). The function code is kept so
            // the cart can restore the AND/OR choice when the prompt already has an answer.
            _matchAndOr = ((WebOperatorNode)node).getFunction();
            // Complex answers leave _selectedItems null; renderCart then falls back to passing the
            // root node key as the default value.
            if (!isAnswerComplex()) {
                Vector nodes = new Vector();
                int childCount = node.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    WebNode child = node.getChild(i);
                    // For a node of type 4 the operator function is remembered, and when several
                    // children carry one, the last child wins. This value is set again in
                    // initializeCart, so it only lasts until the cart is initialized.
                    if (child.getNodeType() == 4) {
                        _operatorValue = ((WebOperatorNode)child).getFunction();
                    }
                    nodes.addElement(child);
                }
                // The Enumeration is single use; once getSelectedItems has been walked through,
                // later callers see it exhausted unless this method runs again.
                _selectedItems = nodes.elements();
            }
        }

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "processSelectedItems");
    }

    /**
     * <p>Convenience method to return the prompt answer.</p>
     *
     */
    protected WebExpression getAnswer() {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "getAnswer");

        // The answer is fetched once and cached. If the prompt has no answer, _answer stays null
        // and the prompt is queried again on every call.
        if (_answer == null) {
            WebExpressionPrompt webPrompt =
                (WebExpressionPrompt)getPrompt().getWebPrompt();
            if (webPrompt != null && webPrompt.hasAnswer()) {
                _answer = webPrompt.getAnswer();
            }
        }

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "getAnswer", _answer);
        return _answer;
    }


    /**
     * <p>Indicates whether the prompt answer is simple or complex.  Complex
     * is customized ala carte made with AND/OR, lower levels and constants.
     * The parameters can be checkbox or multiselect.  Some elements of the
     * transformation will be done automatically but other could not with
     * alacarte selection.</p>
     */
    public boolean isAnswerComplex() {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "isAnswerComplex");

        // The result is computed once and cached; a null wrapper means "not yet computed", so
        // clearing _isAnswerComplex back to null forces a re-evaluation against the current
        // answer.
        if (_isAnswerComplex == null) {
            // Starts as false so that a prompt with no answer is treated as simple.
            _isAnswerComplex = Boolean.FALSE;
            WebExpression answer = getAnswer();
            if (answer != null) {
                WebNode rootNode = answer.getRootNode();
                // Only a root of expression type 14 can be simple; any other root type, such as a
                // bare qualification, marks the answer complex and the cart falls back to the
                // default-answer path.
                if (rootNode.getExpressionType() != 14) {
                    _isAnswerComplex = Boolean.TRUE;
                } else {
                    int function =
                        ((WebOperatorNode)rootNode).getFunction();
                    // only a single AND/OR level is considered simple
                    if (function == 19 ||
                        function == 20) {
                        int childCount = rootNode.getChildCount();
                        for (int i = 0; i < childCount; i++) {
                            // A child counts as complex when isNodeComplex says so; one such child
                            // makes the whole answer complex, so the loop stops at the first hit.
                            WebNode node = rootNode.getChild(i);
                            if (isNodeComplex(node)) {
                                _isAnswerComplex = Boolean.TRUE;
                                break;
                            }
                        }
                    } else {
                        _isAnswerComplex = Boolean.TRUE;
                    }
                }
            }
        }

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "isAnswerComplex", _isAnswerComplex);
        return _isAnswerComplex.booleanValue();
    }

    /** @see com.ralrerix.web.app.transforms.PromptTransform#processIncrementalFetch */
    protected void processIncrementalFetch() throws WebObjectsException {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "processIncrementalFetch");
        WebPrompt webPrompt = getPrompt().getWebPrompt();
        // The attribute element block count is the default. For prompt type 3 it is replaced by
        // the objects block count, which is also pushed to a WebSearch origin so the available
        // list pages in the same block size.
        _blockCount = getAttrElemBlockCount();
        if (webPrompt != null &&
            webPrompt.getPromptType() == 3) {
            WebExpressionPrompt ep = (WebExpressionPrompt)webPrompt;
            _blockCount = getObjectsBlockCount();
            if (ep.getOrigin() != null &&
                ep.getOrigin() instanceof WebSearch) {
                ((WebSearch)ep.getOrigin()).setBlockCount(_blockCount);
            }
        }


        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "processIncrementalFetch");
    }

    /** @see com.ralrerix.web.app.transforms.PromptCartTransform#initializeCart */
    public void initializeCart() {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "initializeCart");
        super.initializeCart();

        _cart = getCartExpression();
        WebExpressionPrompt webPrompt;

        if (_cart != null) {
            // logicalOperatorSelectionMethod is treated as a bit mask; see
            // checkLogicalOperatorMethod. With bit 1 set, the AND/OR choice is hidden and fixed to
            // the configured default.
            if (checkLogicalOperatorMethod(1)) {
                _cart.setProperty("matchAvailable", Boolean.FALSE);
                _cart.setProperty("matchValue",
                                  logicalOperatorDefault.getValue());
            } else {
                // With bit 4 set, visibility comes from the user-defined boolean parameter;
                // otherwise the choice is always shown.
                if (checkLogicalOperatorMethod(4)) {
                    _cart.setProperty("matchAvailable",
                                      logicalOperatorAvailableUserDefined.getValue());
                } else {
                    _cart.setProperty("matchAvailable", Boolean.TRUE);
                }

                // An existing answer restores the AND/OR function that processSelectedItems read
                // from the answer root. This relies on that method having run first, or
                // _matchAndOr keeps its constructor value of 19.
                if (getPrompt().getWebPrompt().hasAnswer()) {
                    _cart.setProperty("matchValue", new Integer(_matchAndOr));
                } else {
                    _cart.setProperty("matchValue",
                                      (Integer)logicalOperatorDefault.getValue());
                }
            }

            webPrompt = (WebExpressionPrompt)getPrompt().getWebPrompt();

            //If the requester is metrics set the request label to metrics else to attributes.
            if (webPrompt.getExpressionType() == 10)
                _cart.setProperty("availableLabel",
                                  getDescriptor(517) +
                                  ":");
            else
                _cart.setProperty("availableLabel",
                                  getDescriptor(518) +
                                  ":");
            //If the requester is metrics set the operator type to number else to string.
            _cart.setProperty("operatorType",
                              ((webPrompt.getExpressionType() ==
                                10) ?
                               2 : 1));

            // A complex answer with a default answer gets a different add argument, so the server
            // can tell that the existing answer is not shown item by item.
            if (isAnswerComplex() && webPrompt.hasDefaultAnswer()) {
                _cart.setProperty("addArgumentName",
                                  getArgumentName(8228));
            } else {
                _cart.setProperty("addArgumentName",
                                  getArgumentName(8208));
            }

            //The default operator depends on whether the requester is metrics or not.
            _operatorValue =
                    (webPrompt.getExpressionType() == 10)?
                        10 : 6;
            _cart.setProperty("operatorValue", _operatorValue);
            _cart.setProperty("operatorArgumentName",
                              getArgumentName(8222));
            _cart.setProperty("inputSize", 30);

            int expressionType = webPrompt.getExpressionType();
            // Expression types 10 and 12 read the available list from one argument and all others
            // from another. The name chosen here is reused as the first argument of the add call
            // below.
            if (expressionType == 10 ||
                expressionType == 12) {
                _availableArgument =
                        getArgumentName(8223);
                _cart.setProperty("availableArgumentName",
                                  _availableArgument);
            } else {
                _availableArgument =
                        getArgumentName(8229);
                _cart.setProperty("availableArgumentName",
                                  _availableArgument);
            }
            _cart.setProperty("inputArgumentName",
                              getArgumentName(8215));
            _cart.setProperty("matchArgumentName",
                              getArgumentName(8217));
            _cart.setProperty("blankOptionValue", "");

            // Set the relevant arguments for both the 'Add' and 'Remove' function calls.
            int promptPosition = getPrompt().getPromptPosition();
            // The order of these client-side call arguments is positional: function name, then the
            // available, operator, input and selected list names, then the prompt position. Each
            // name is wrapped in single quotes so it is passed as a JavaScript string literal.
            String[] addArgs = new String[6];
            addArgs[0] = "AddItemsbyListObjectForExpression";
            addArgs[1] = "'" + _availableArgument + "'";
            addArgs[2] = "'" + getArgumentName(8222) + "'";
            addArgs[3] = "'" + getArgumentName(8215) + "'";
            addArgs[4] = "'" + getArgumentName(8216) + "'";
            addArgs[5] = "'" + promptPosition + "'";;
            _cart.setProperty("addArgumentList", addArgs);
            _cart.setProperty("addDblClickArgumentList", addArgs);

            // The remove call takes the selected, operator and input names plus the prompt
            // position, and the same list is used for double-click.
            String[] removeArgs = new String[5];
            removeArgs[0] = "RemoveItemsbyListObjectForExpression";
            removeArgs[1] = "'" + getArgumentName(8216) + "'";
            removeArgs[2] = "'" + getArgumentName(8222) + "'";
            removeArgs[3] = "'" + getArgumentName(8215) + "'";
            removeArgs[4] = "'" + promptPosition + "'";;
            _cart.setProperty("removeArgumentList", removeArgs);
            _cart.setProperty("removeDblClickArgumentList", removeArgs);

            if (isDhtmlMode) {
                // in dhtml mode, the cart gets a calendar button
                String calButtonArgument = getArgumentName(8236);
                GGCalendar calendar = this.getCalendar();
                calendar.setCalendarButtonName(calButtonArgument);
                _cart.setCalendar(calendar);
            }

            // A complex answer cannot be shown as cart items, so the cart is told to use the
            // default instead of being handed the expression object.
            if (isAnswerComplex()) {
                _cart.setProperty("useDefault", Boolean.TRUE);
            } else {
                WebExpression expression = getAnswer();
                if (expression != null) {
                    _cart.setProperty("cartExpressionObj", expression);
                }
            }

            _cart.setProperty("multiSelect", Boolean.FALSE);

            // check whether MQ Level editing is enabled;
            // if not, the button to launch MQ Level Editor is not shown.
            if (isMQLevelEditingSupported() &&
                isTrue(editMetricQualificationOutputLevel)) {
                // The MQ level editor button is offered only for expression types 12 and 10, and
                // only when level editing is supported and enabled by the parameter.
                if (expressionType == 12 ||
                    expressionType == 10) {
                    _cart.setProperty("buttonNextInputAvailable",
                                      Boolean.TRUE);
                    _cart.setProperty("buttonNextInputArgument", "mqLevel");
                    _cart.setProperty("buttonNextInputLabel",
                                      getDescriptor(3272));

                    // prepare js method to open window of MQ Level Editor
                    String jsOnClick = "openMQLevelEditor('" + getPromptsBean().getPath() +
                                       "','" + promptPosition + "');";
                    _cart.setProperty("buttonNextInputJSOnClick", jsOnClick);

                }

            }
        }

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "initializeCart");
    }



    /**
     * <p>Build the image objects required to render this object, depends on the
     * style.  Uses the annotations to know what images are needed.</p>
     *
     */
    public void initializeImages() {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "initializeImages");
        super.initializeImages();
        // The image path is just the folder string joined to the file name, so _imagesFolder must
        // already end with a separator.
        _dottedArrowImgName = _imagesFolder + _dottedArrowImg.getValue();
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "initializeImages");
    }



    /** @see com.ralrerix.web.app.transforms.PromptCartTransform#getSelectedItems */
    protected Enumeration getSelectedItems() {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "getSelectedItems");

        Enumeration elements = null;
        // Only expression prompts (type 3) use the node enumeration built here; other prompt types
        // use the parent's selected items.
        switch (getPrompt().getWebPrompt().getPromptType()) {
        case 3: // expression prompt
            elements = _selectedItems;
            break;
        default:
            elements = super.getSelectedItems();
        }

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "getSelectedItems", elements);
        return elements;
    }


    /**
     * <p>Render the shopping cart prompt from the model depending on the state.</p>
     *
     * @param output       The output where the HTML is going to be place.
     */
    public void renderCart(MarkupOutput output) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "renderCart", new Object[]{output});

        if (_cart != null) {
            WebPrompt webPrompt = getPrompt().getWebPrompt();
            Enumeration selectedItems = getSelectedItems();
            // A null enumeration together with an existing answer means the answer was complex, so
            // the root node key is passed as the cart's default value.
            if (selectedItems == null && webPrompt.hasAnswer()) {
                WebExpression expression = getAnswer();
                _cart.setProperty("defaultValue",
                                  String.valueOf(expression.getRootNode().getKey()));
            }
            // If no cart could be created (for example when there is no prompts app context),
            // nothing is rendered, not even the parent cart markup.
            super.renderCart(output);
        }

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "renderCart");
    }

    /**
     * <p>Returns the expression cart used by this transform.</p>
     *
     */

    protected Cart getCart() {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "getCart");

        CartExpression cartExpressionObj = getCartExpression();

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "getCart", cartExpressionObj);

        return (Cart)cartExpressionObj;
    }

    /**
     * <p>Gets the expression cart. If a cart has already been created, it is returned.
     * Otherwise, a new cart is created.
     * Uses the GUI Elements factory to create a new cart, this is also part of the identify of the
     * prompts GUI. The style decisions are made at the cart object level.</p>
     *
     */
    protected CartExpression getCartExpression() {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "getCartExpression");

        // The cart is created lazily, once, through the GUI element factory. It stays null when
        // there is no prompts app context, so callers must check for null.
        if (_cart == null) {
            AppContext promptsAppContext = getPromptsAppContext();
            if (promptsAppContext != null) {
                _cart =
                        GuiElementFactory.getInstance().newCartExpression(promptsAppContext);
                if (_cart != null) {
                    _cart.initializeCart();
                }
            }
        }
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "getCartExpression", _cart);

        return _cart;
    }


    /**
     * <p>Called from renderPrompt to return the content. To ease debug, separate
     * into a method.  Render the <code>Prompt</code> content, depends on the
     * style of the element.</p>
     *
     * @param output      The output where in going to be writen.
     */
    public void renderPromptContent(MarkupOutput output) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "renderPromptContent",
                                new Object[]{output});

        output.append("<P>");
        renderCart(output);

        // The parameter value is cast to Boolean and unboxed, so a non-Boolean or null value fails
        // here.
        if ( ((Boolean)inputFromTextFile.getValue()).booleanValue() ) {
            renderInputTextFile(output);
        }

        output.append("</P>");

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "renderPromptContent");
    }


    /**
     * <p>Renders the 'file upload' elements to allow the user to enter the text file name and send the event to the server (for
     * expression prompts).</p>
     *
     * @param output      The output where in going to be writen.
     */
    public void renderInputTextFile(MarkupOutput output) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "renderInputTextFile",
                                new Object[]{output});

        WebEvent uploadEvent =
            getPromptsBean().getWebEvent(8008);
        // The file upload controls are only rendered when the prompts bean provides event 8008;
        // otherwise nothing is written.
        if (uploadEvent != null) {
            // Print the label for the file input box
            output.append(getDescriptor(1381));
            output.append("<BR><BR>");

            // Build the name first
            String argName =
                uploadEvent.getArgumentName(5010, getPrompt().getPromptPosition());
            InputTag itagTextFile = getTagsFactory().newInputTag();

            itagTextFile.setType("file");
            itagTextFile.setAttribute("name", argName);
            itagTextFile.setAttribute("size", "30");
            itagTextFile.setAttribute("label",
                                      getDescriptor(1825));

            //  DHTML mode
            if (isDhtmlMode) {
                // Focusing the file box selects the "in" operator in DHTML mode, so an uploaded
                // list is applied as an in-list.
                itagTextFile.setAttribute("onfocus",
                                          "javascript: selectInOperator('" +
                                          getArgumentName(8222) +
                                          "');");
            }

            // Render the file name input text box
            itagTextFile.render(output);
            output.append("&nbsp;");

            // Show the image in a ImageTag
            ImageTag itagDottedArrowImg = getTagsFactory().newImageTag();
            itagDottedArrowImg.setSrc(_dottedArrowImgName);
            itagDottedArrowImg.setWidth("39");
            itagDottedArrowImg.setHeight("22");
            itagDottedArrowImg.render(output);
            output.append("&nbsp;");

            // DHTML script
            if (isDhtmlMode) {
                // With no app context the extension list stays empty, so the client script gets
                // ",," as its valid extensions. The commas around the list let the client match a
                // whole extension between delimiters.
                String sValidExtensions = "";
                AppContext promptsAppContext = getPromptsAppContext();
                if (promptsAppContext != null) {
                    sValidExtensions = promptsAppContext.getPreferences().getValue("promptsUploadFileExtensions");
                }

                StringBuilder sb = new StringBuilder();
                sb.append("self.sValidExtensions = '," +
                          sValidExtensions + ",';");
                // The "##" placeholder in the message descriptor is replaced with the allowed
                // extension list.
                sb.append("self.sInvalidFileMessage= '" +
                          StringUtils.replaceString(getDescriptor(1261),
                                                    "##",
                                                    sValidExtensions) +
                          "';");
                sb.append("self.sEventID='" +
                          String.valueOf(uploadEvent.getID()) + "';");
                ClientSideHelper.addInlineScript(output, promptsAppContext,
                                                 sb);
            }

            // Final the 'INSERT' (submit) button
            InputTag submButton =
                HTMLHelper.newInputSubmit(uploadEvent.getArgumentName(5014,
                                                                      getPrompt().getPromptPosition()),
                                          getDescriptor(1348),newNamespaceEncoder());
            if (isDhtmlMode) {
                // In DHTML mode the submit selects the "in" operator and is cancelled when
                // checkFileExtension rejects the file name.
                submButton.setAttribute("onclick",
                                        "javascript: selectInOperator('" +
                                        getArgumentName(8222) +
                                        "'); return(checkFileExtension('" +
                                        argName + "'));");
            }
            submButton.render(output);
        }

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "renderInputTextFile");
    }

    /**
     * <p>Specifies if this output can handle this type objects.</p>
     *
     * @param transformable The object to be transformed.
     * @return boolean TRUE if the transform support the specific object, FALSE otherwise.
     */
    public boolean canTransform(Transformable transformable) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "canTransform",
                                new Object[]{transformable});

        boolean canTransform;

        WebPrompt webPrompt =
            ((PromptObject)transformable).getWebPrompt();
        // Only prompts of type 3 (expression prompts) are accepted. The transformable is cast to
        // PromptObject without a check.
        canTransform = webPrompt.getPromptType() == 3;

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "canTransform",
                               String.valueOf(canTransform));
        return canTransform;
    }



    /** @see com.ralrerix.web.beans.BeanBase#getDescription */
    public String getDescription() {
        String description = null;

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "getDescription");

        description =
                "This transform renders Promps in \"shopping cart\" style, that is 2 list boxes, " +
                "one with the available items and the other with the current answers, the user can " +
                "add/remove items to/from the answer list using arrow buttons.";

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "getDescription", description);
        return description;
    }

    /**
     * <p>Checks whether the given logical operator selection method is
     * enabled.</p>
     *
     */
    protected boolean checkLogicalOperatorMethod(int optionMethod) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "checkLogicalOperatorMethod",
                                new Object[]{String.valueOf(optionMethod)});

        int optionCheck =
            ((Integer)logicalOperatorSelectionMethod.getValue()).intValue();
        // The test is a bitwise AND, so a single parameter value can enable several methods; for
        // example a value of 5 enables both 1 and 4. Any bit overlap counts as enabled.
        boolean check = (optionCheck & optionMethod) > 0;
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "checkLogicalOperatorMethod",
                               String.valueOf(check));
        return check;
    }

}
