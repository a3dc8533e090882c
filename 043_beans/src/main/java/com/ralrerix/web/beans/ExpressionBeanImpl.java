/*
 * Keeps an editable working expression beside the original expression supplied by a context bean,
 * tracks one active operator node under edit, validates that node's constant operands, and then
 * merges or discards the edits. ExpressionContainer builds the working expression lazily from the
 * original. ActiveOpNodeContainer holds the active key and a saved node for undo, and derives the
 * edit mode from the node's expression type. IncrementalFetchWindow pages attribute element lists.
 * Callers set an active key, call validate, then acceptChange or undoChange; synchronize pushes
 * the working expression into the original. saveXMLState writes the bean state and the nested SAX
 * handlers read it back.
 */
package com.ralrerix.web.beans;

import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.ValidationHelper;
import com.ralrerix.utils.WebTools;
import com.ralrerix.utils.cache.PropertiesCache;
import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.utils.serialization.XMLStateSerializer;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SAXSupportException;
import com.ralrerix.utils.xml.XMLBuilderException;
import com.ralrerix.web.objects.Scrollable;
import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.objects.WebAttributeForm;
import com.ralrerix.web.objects.WebAttributeForms;
import com.ralrerix.web.objects.WebConstantNode;
import com.ralrerix.web.objects.WebElementSearchFilterBuilder;
import com.ralrerix.web.objects.WebElementSource;
import com.ralrerix.web.objects.WebElementsObjectNode;
import com.ralrerix.web.objects.WebExpression;
import com.ralrerix.web.objects.WebFilter;
import com.ralrerix.web.objects.WebFormShortcutNode;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebNode;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.WebOperatorNode;
import com.ralrerix.web.objects.WebPromptableNode;
import com.ralrerix.web.objects.WebSessionInfo;
import com.ralrerix.web.objects.WebShortcutNode;
import com.ralrerix.web.objects.WebValueNode;
import com.ralrerix.web.preferences.PreferencesException;
import com.ralrerix.web.preferences.PreferencesMgr;

import java.util.ArrayList;
import java.util.Properties;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * The Expression Bean contains and processes client-side logic for expression
 * trees. It can walk a clause tree imported from an XML description and can
 * build that description.
 * 
 */
abstract class ExpressionBeanImpl extends AbstractWebBean implements
        ExpressionBean {

    // --------------------------------------------------
    // instance variables
    // --------------------------------------------------
    private ExpressionContainer expressionContainer;
    /**
     * Current edit mode. Mode 1 is the mode that init, acceptChange and undoChange return to, and
     * isEditingMode treats only modes 3 through 10 as editing. setKey changes this field as a side
     * effect when a node becomes active.
     */
    private int editMode;
    /**
     * Created in init after elemsWindow, because its constructor calls clear(), which casts
     * getIncrementalFetch() and clears its limiter.
     */
    private ActiveOpNodeContainer activeOpNodeContainer;
    /**
     * Element search text; initElementSource turns it into a search filter on the element source.
     * Every path that changes mode or finishes an edit resets it to the empty string.
     */
    private String searchPattern;
    boolean matchCase;
    /**
     * Holds the error from the most recent failing validation step or element fetch. validate does
     * not reset it, so after a later successful validate it still holds the older error until init
     * or setValidationErrorInfo replaces it.
     */
    private WebBeanError validationErrorInfo;
    /**
     * Paging state for element lists. It is also serialized as the incr_fetch element.
     */
    private IncrementalFetchWindow elemsWindow;
    /**
     * The three METRIC_VALIDATION values are distinct bits, so a level from
     * getMetricValidationLevelFromProperties can allow several node kinds at once, and a node kind
     * is allowed when (kind & level) != 0.
     */
    private static final int METRIC_VALIDATION_NUMERICAL = 1;
    private static final int METRIC_VALIDATION_DATE = 2;
    private static final int METRIC_VALIDATION_TEXT = 4;
    private static final String VALIDATION_PROPS_FILE = "FilterValidation.properties";
    /**
     * Bean-wide editable flag, exposed only through isEditable() and setIsEditable; the per-node
     * isEditable(WebNode) does not consult it.
     */
    private boolean isEditable = true;
    /**
     * Makes getExpression run the setExpressionHelper hook once per init cycle, on the first
     * access only.
     */
    private boolean firstGetExpressionCall = true;
    private ExpressionBeanContext context = null;
    /**
     * Guards getElementSource so that initElementSource runs only once between calls to init.
     */
    private boolean elementSourceInitialized;
    private WebObjectInfo _rhs;

    private static final String CLASSNAME = "com.ralrerix.web.beans.ExpressionBeanImpl";

    // Re-prompting is disabled once the active node of the original expression contains prompts
    private boolean canRePrompt = true;
    
    // --------------------------------------------------
    // construction
    // --------------------------------------------------

    public ExpressionBeanImpl() {
    }

    /**
     * Passing the session here runs init through setSessionInfo. Under the no-arg constructor, the
     * containers and the fetch window stay null until setSessionInfo is called.
     */
    ExpressionBeanImpl(WebSessionInfo wsi) {
        setSessionInfo(wsi);
    }

    @Override
    public void setSessionInfo(WebSessionInfo wsi)
            throws IllegalArgumentException {
        // The super call comes first so that init can reach the session and factory: the fetch
        // window reads user preferences through the session, and the expression container creates
        // a filter through the factory.
        super.setSessionInfo(wsi);
        init();
    }

    public void setRHS(WebObjectInfo newrhs) {
        this._rhs = newrhs;
    }

    public WebObjectInfo getRHS() {
        return this._rhs;
    }

    // --------------------------------------------------
    // implementation
    // --------------------------------------------------

    protected WebEventHandler newDefaultEventHandler() {
        // Each bean instance gets its own new event handler.
        return new ExpressionEventHandlerImpl();
    }

    private WebFilter getNewEmptyFilter() {
        // Supplies the blank filters used for the working expression and for the temporary
        // wrappers in state save and restore.
        return getWebObjectsFactory().getObjectSource().getNewFilter();
    }

    protected WebObjectsFactory getWebObjectsFactory() {
        // Falls back to the shared WebObjectsFactory instance when the base bean has no factory,
        // so that filters can be created before one is assigned.
        WebObjectsFactory wof = super.getWebObjectsFactory();
        if (wof == null) {
            wof = WebObjectsFactory.getInstance();
        }
        return wof;
    }

    
    public WebExpression getExpression() {
        // Builds the working expression on first use, populated from the original expression,
        // through ExpressionContainer.getCurrentExpression().
        WebExpression toReturn = expressionContainer.getCurrentExpression();
        if (this.firstGetExpressionCall) {
            this.firstGetExpressionCall = false;
            try {
                // Hook that subclasses can override. A WebBeanException is recorded as the bean's
                // error info rather than thrown, so the getter still returns the expression.
                this.setExpressionHelper(toReturn);
            } catch (WebBeanException wbe) {
                this.setErrorInfo(new WebBeanErrorImpl(wbe));
            }
        }
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASSNAME, "getExpression",
                    "Property value", toReturn);
        return toReturn;
    }

    public int getExpressionEditMode() {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASSNAME, "getExpressionEditMode",
                    "Property value", String.valueOf(editMode));
        return editMode;
    }

    public void setExpressionEditMode(int editMode) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASSNAME, "setExpressionEditMode",
                    "Property value", String.valueOf(editMode));
        // When the mode changes, the element paging goes back to block 1 and the search pattern is
        // cleared, so a new editing screen does not show the old page or filter.
        if (this.editMode != editMode) {
            // clear previous search pattern
            elemsWindow.clear();
            searchPattern = "";
        }
        // The check uses the mode being left, because this.editMode has not been updated yet.
        if (isEditingMode()) {
            switch (editMode) {
            case 1:
            case 2:
                // Leaving an edit for mode 1 or 2 discards the node edit. undoChange sets the mode
                // to 1, and the assignment at the end then replaces that with the requested mode.
                undoChange();
                break;
            default:
                // Moving between editing modes requires an active node. Without one the mode stays
                // unchanged and the exception propagates.
                if (activeOpNodeContainer.getNode() == null) {
                    IllegalArgumentException ex = new IllegalArgumentException(
                            "Illegal edit mode change: no active operator node set.");
                    Log.logger.logp(Level.WARNING, CLASSNAME,
                            "setExpressionEditMode", ex.getMessage(), ex);
                    throw ex;
                }
            }
        } else {
            // Entering any mode from a non-editing mode drops any stale active node, its saved
            // node and the fetch limiter.
            activeOpNodeContainer.clear();
        }

        this.editMode = editMode;
    }

    void setEditModeImpl(int mode) {
    	// Assigns the mode directly, without the paging reset, undo or active-node checks that
    	// setExpressionEditMode performs.
    	editMode = mode;
    }
    
    
    public int getActiveOperatorNodeKey() {
        int key = activeOpNodeContainer.getKey();
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASSNAME, "getActiveOperatorNodeKey",
                    "Property value", String.valueOf(key));
        return key;
    }

    WebNode getActiveOperatorNode() {
        // Looks the key up in the working expression through getExpression, so this call can also
        // trigger the first-call setExpressionHelper hook.
        WebNode node = getExpression()
                .findNode(activeOpNodeContainer.getKey());
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASSNAME, "getActiveOperatorNode",
                    "Property value", node);
        return node;
    }

    public void setActiveOperatorNodeKey(int newKey, boolean isNew) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASSNAME, "setActiveOperatorNodeKey",
                    "Property value", new String[] { String.valueOf(newKey),
                            String.valueOf(isNew) });
        // Because this is not a restore, setKey saves the node for undo (unless isNew), snapshots
        // the modified flag and may switch editMode to suit the node's expression type.
        activeOpNodeContainer.setKey(newKey, isNew, false);
    }

    public WebObjectInfo getActiveObject() {
        // The object is taken from the active node's first child: an attribute for a form
        // shortcut, or a shortcut's target. Otherwise it is null.
        WebObjectInfo obj = activeOpNodeContainer.getActiveObject();
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASSNAME, "getActiveObject",
                    "Property value", obj);
        return obj;
    }

    public String getUserSearchPattern() {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASSNAME, "getUserSearchPattern",
                    "Property value", searchPattern);
        return searchPattern;
    }

    public void setUserSearchPattern(String searchPattern) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASSNAME, "setUserSearchPattern",
                    "Property value", searchPattern);
        this.searchPattern = searchPattern;
    }

    public boolean getMatchCase() {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASSNAME, "getMatchCase",
                    "Property value", String.valueOf(matchCase));
        return matchCase;
    }

    public void setMatchCase(boolean val) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASSNAME, "setMatchCase",
                    "Property value", String.valueOf(val));
        this.matchCase = val;
    }

    public boolean isModified() {
        boolean modified = false;
        // Only the working expression counts; the result is false if that expression has not been
        // created yet.
        modified |= expressionContainer.isModified();
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASSNAME, "isModified",
                    "Property value", String.valueOf(modified));
        return modified;
    }

    /**
     * Tests whether a node is an elements node with an empty element list.
     * 
     * @param webnode
     *            Node to be checked.
     */
    private boolean isElementNodeAndEmpty(WebNode webnode) {
        // For a node of type 4 with expression type 5, the element list counts as empty when there
        // are fewer than two children, or when the second child is not a type-2 elements node, or
        // when that node holds no elements. For example, a node with one child returns true. Any
        // other node returns false.
        boolean emptyList = false;
        if (webnode.getNodeType() == 4
                && webnode.getExpressionType() == 5) {
            if ((webnode.getChildCount() < 2)) {
                emptyList = true;
            }

            if (!emptyList && webnode.getChild(1) != null) { // More than one child
                WebNode childElementsNode = webnode.getChild(1);

                if (childElementsNode == null)
                    emptyList = true;

                if (!emptyList) {
                    if (childElementsNode.getNodeType() == 2) {
                        WebElementsObjectNode objectNode = (WebElementsObjectNode) childElementsNode;
                        if (objectNode.getElements().size() < 1)
                            emptyList = true;
                    } else {
                        emptyList = true;
                    }
                }
            }
        }
        return emptyList;
    }

    /**
     * Check whether the value typed for the constants match the data types of
     * the corresponding objects they are compared against.
     */
    private boolean validateConstantDatatype(WebOperatorNode parentNode) {

        // Get the list of nodes
        ArrayList constantNodes = getConstantNodes(parentNode);
      
        
        // getConstantNodes returns only direct children of types 10, 3 and 6. Type 10 nodes pass
        // through this loop without a type check.
        for (int i = 0; i < constantNodes.size(); i++) {
            WebValueNode vnode = (WebValueNode) constantNodes.get(i);
            String constantVal = vnode.getValue();
            // if this node is promptable and has an active prompt instance then
            // there's no way to validate its value, so it is skipped

            if (hasActivePromptInstance(vnode))
                continue;

            // Type-3 constants with data types 1 or 22 are validated as typed. Types 3, 4, 5 and 7
            // may lose a trailing % first. Any other data type skips validation through continue.
            if (vnode.getNodeType() == 3) {
                String sDate = vnode.getValue();
                // A trailing % used as a wildcard in a pattern comparison is
                // not part of the value and is removed before validation.
                switch (vnode.getDataType()) {
                case 1:
                case 22:
                    break;

                case 3:
                case 4:
                case 5:
                case 7:
                    // The % is stripped only when the parent's function type is 3, and only from
                    // its last position. For example "12%" becomes "12", while "12%%" becomes
                    // "12%", which is then validated as it stands.
                    if (sDate.endsWith("%"))
                        if (parentNode.getFunctionType() == 3)
                            sDate = sDate.substring(0, sDate
                                    .lastIndexOf("%"));
                    break;
                default:
                    continue;
                }
                // The first invalid constant stops the loop. It records its error in
                // validationErrorInfo and makes validate return false.
                if (!ValidationHelper.validateValueDataType(sDate, vnode
                        .getDataType(), getSessionInfo().getLocale())) {
                    String errormsg = ErrorMsgLib
                            .getAndFormatString(getSessionInfo()
                                    .getDisplayLocale(),
                                    -2147205018);
                    this.validationErrorInfo = new WebBeanErrorImpl(
                            -2147205018,
                            errormsg);
                    Log.logger.logp(Level.SEVERE, CLASSNAME,
                            "validateConstantDatatype", "EXCEPTION",
                            this.validationErrorInfo);
                    return false;
                }
            } else if (vnode.getNodeType() == 6) {
                // Type-6 nodes are checked with their full value; no wildcard is stripped.
                if (!ValidationHelper.validateValueDataType(constantVal,
                        vnode.getDataType(), getSessionInfo().getLocale())) {
                    String errormsg = ErrorMsgLib
                            .getAndFormatString(getSessionInfo()
                                    .getDisplayLocale(),
                                    -2147205019);
                    this.validationErrorInfo = new WebBeanErrorImpl(
                            -2147205019, errormsg);
                    Log.logger.logp(Level.SEVERE, CLASSNAME,
                            "validateConstantDatatype", "EXCEPTION",
                            this.validationErrorInfo);
                    return false;
                }
            }
        }
        return true;
    }

    private boolean hasActivePromptInstance(WebValueNode vnode) {
        // A prompt instance that is not dormant means the value is supplied at prompt time, so
        // checking the typed value would be meaningless.
        int promptCount = vnode.getPromptInstances().size();
        for (int i = 0; i < promptCount; i++) {
            if (!vnode.getPromptInstances().get(i).isDormant()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Check if IsNull or Between constraints are set.
     */
    private boolean validateBetweenAndIsNull(WebOperatorNode parentNode) {
        // Counts only constant-like direct children, so an operand of any other node type does not
        // count toward the required numbers below.
        ArrayList constantNodes = getConstantNodes(parentNode);

        // This check applies only in edit modes 3, 6 and 10; in every other mode it passes.
        if (editMode == 3
                || (editMode == 6)
                || (editMode == 10)) {
            if (constantNodes.size() == 0) // It is possible to try to save a
                                            // IsNull or IsNotNull
            {
                // With zero constants, only functions 55 and 54 pass; any other function reports
                // error -2147205021.
                if (parentNode.getFunction() != 55
                        && parentNode.getFunction() != 54) {
                    String errormsg = ErrorMsgLib.getAndFormatString(
                            getSessionInfo().getDisplayLocale(),
                            -2147205021);
                    validationErrorInfo = new WebBeanErrorImpl(
                            -2147205021,
                            errormsg);
                    Log.logger.logp(Level.SEVERE, CLASSNAME,
                            "validateBetweenAndIsNull", "EXCEPTION",
                            validationErrorInfo);
                    return false;
                }
            }

            // Functions 17 and 44 need exactly two constants. For example, one constant fails, and
            // so do three.
            if (parentNode.getFunction() == 17
                    || parentNode.getFunction() == 44) {
                if (constantNodes.size() != 2) {
                    if (parentNode.getFunction() == 17) {
                        String errormsg = ErrorMsgLib.getAndFormatString(
                                getSessionInfo().getDisplayLocale(),
                                -2147205023);
                        validationErrorInfo = new WebBeanErrorImpl(
                                -2147205023,
                                errormsg);
                        Log.logger.logp(Level.SEVERE, CLASSNAME,
                                "validateBetweenAndIsNull", "EXCEPTION",
                                validationErrorInfo);
                    } else {
                        String errormsg = ErrorMsgLib.getAndFormatString(
                                getSessionInfo().getDisplayLocale(),
                                -2147205023);
                        validationErrorInfo = new WebBeanErrorImpl(
                                -2147205022,
                                errormsg);
                        Log.logger.logp(Level.SEVERE, CLASSNAME,
                                "validateBetweenAndIsNull", "EXCEPTION",
                                validationErrorInfo);
                    }
                    return false;
                }
            }
        }
        return true;
    }

    private boolean validateMetricDatatypeAllowed(WebOperatorNode parentNode) {
        // Only edit modes 6 and 10 are restricted by the configured metric validation level.
        if ((editMode == 6)
                || (editMode == 10))
        {
            // Reads the properties file on each call, so a change to FilterValidation.properties
            // is picked up on the next validation.
            int level = getMetricValidationLevelFromProperties();

            ArrayList constantNodes = getConstantNodes(parentNode);

            for (int i = 0; i < constantNodes.size(); i++)
            {
                WebValueNode vnode = (WebValueNode) constantNodes.get(i);

                // Node kinds start as numerical, so a constant node of a type not handled below is
                // treated as a number.
                int nodeKind = METRIC_VALIDATION_NUMERICAL;

                if (vnode.getNodeType() == 6) {
                    nodeKind = METRIC_VALIDATION_DATE;
                }
                else if ((vnode.getNodeType() == 10))
                {
                    nodeKind = METRIC_VALIDATION_NUMERICAL;
                }
                else if (vnode.getNodeType() == 3)
                {
                    WebConstantNode cnode = (WebConstantNode) vnode;
                    int constantType = cnode.getDataType();

                    // These constant data types count as numerical. Any other data type is
                    // numerical only when its value ends in % and the rest validates as data type
                    // 4: "6%" passes as "6", while "abc" counts as text.
                    switch (constantType) {
                    case 1:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 21:
                    case 22:
                    case 30:
                        nodeKind = METRIC_VALIDATION_NUMERICAL;
                        break;

                    default:
                        // This is a constant node of a different data type or
                        // has a % sign.
                        // In clients the user could enter a value e.g. 6%.
                        String sVal = vnode.getValue();
                        // check if a value is a % value
                        if (sVal.endsWith("%")
                                && ValidationHelper
                                        .validateValueDataType(sVal.substring(0,
                                                sVal.length() - 1),
                                                4,
                                                getSessionInfo().getLocale())) {
                            // it is a valid % value
                            nodeKind = METRIC_VALIDATION_NUMERICAL;
                        }
                        else {
                        // it is not numerical
                        nodeKind = METRIC_VALIDATION_TEXT;
                        }
                    }
                }

                // Now check if an allowed type
                if ((nodeKind & level) == 0)
                {
                    // Node not allowed
                    String errormsg;
                    int key=0;

                    // The error message follows what the level allows. Date and numeric together
                    // give -2147205013, date alone gives -2147205019, and anything else gives
                    // -2147205018. For example, level 1 with a date constant: 2 & 1 is 0, so the
                    // node fails and key -2147205018 is used.
                    if (((level & METRIC_VALIDATION_DATE) != 0)
                            && ((level & METRIC_VALIDATION_NUMERICAL) != 0))
                    {
                        key = -2147205013;
                    }
                    else if ((level & METRIC_VALIDATION_DATE) != 0)
                    {
                        key = -2147205019;
                    }
                    else
                    {
                        key = -2147205018;
                    }

                    errormsg = ErrorMsgLib.getAndFormatString(
                            getSessionInfo().getDisplayLocale(),
                            key);
                    validationErrorInfo = new WebBeanErrorImpl(key,
                        errormsg);
                    Log.logger.logp(Level.SEVERE, CLASSNAME,
                            "validateMetricDatatypeAllowed", "EXCEPTION",
                            validationErrorInfo);
                    return false;

                }
            }
        }
        return true;
    }

    public boolean validate() {
        boolean returnValue = true;

        try {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.entering(CLASSNAME, "validate");
            // Outside the editing modes, or with no active node, validation passes and
            // validationErrorInfo is left as it was.
            if (!isEditingMode()) {
                return returnValue; // Nothing to validate
            }

            // The cast assumes the active node is an operator node, because every validator below
            // takes a WebOperatorNode.
            WebOperatorNode parentNode = (WebOperatorNode) activeOpNodeContainer
                    .getNode();
            if (parentNode == null) {
                return returnValue; // Nothing to validate
            }

            // An empty element list is reported by itself, before any operand checks.
            if (!isElementNodeAndEmpty(parentNode)) {
                // Validate all data types
                returnValue = (returnValue && validateConstantDatatype(parentNode));

                // The IsNull and Between constraint are validated only if the
                // ConstantDatatypes
                // are valid, otherwise too many errors are issued which confuse
                // the user.
                if (returnValue) {
                    // The && short-circuits, so metric checks run only after the between/null
                    // check passes, and at most one error ends up in validationErrorInfo.
                    returnValue = (returnValue && validateBetweenAndIsNull(parentNode));
                    // Validate if the metric data type is allowed
                    returnValue = (returnValue && validateMetricDatatypeAllowed(parentNode));
                }
                return returnValue;
            } else {
                // pop the empty list error and return false
                setEmptyListError();
                Log.logger.logp(Level.SEVERE, CLASSNAME, "validate",
                        "EXCEPTION", this.validationErrorInfo);
                return false;
            }
        } finally {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting(CLASSNAME, "validate");
        }
    }

    protected void setEmptyListError() {
        // Builds error -2147205020 in the display locale. It is protected so that subclasses can
        // raise the same empty-list error.
        String errormsg = ErrorMsgLib.getAndFormatString(
                getSessionInfo().getDisplayLocale(),
                -2147205020);
        this.validationErrorInfo = new WebBeanErrorImpl(
                -2147205020, errormsg);
    }

    public void acceptChange() {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASSNAME, "acceptChange");
        // Keeps the edits in the working expression and ends the node edit. Setting key -1 clears
        // the saved node, and since no node becomes active, setKey does not change this mode.
        editMode = 1;
        activeOpNodeContainer.setKey(-1, false, false);
        searchPattern = "";
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASSNAME, "acceptChange");
    }

    public void undoChange() {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASSNAME, "undoChange");
        try {
            // Reverts the edited node in the working expression. It is replaced by the saved node
            // from setKey, or removed when no saved node exists, as for a node set up with isNew.
            WebNode node = activeOpNodeContainer.getNode();
            if (node != null && isEditingMode()) {
                WebNode oldNode;
                oldNode = activeOpNodeContainer.getCopyOpNode();

                // replace node (might have been new, in which case it's removed
                // from the main expression
                WebNode parent = node.getParent();
                if (parent != null) {
                    if (oldNode != null) {
                        parent.replaceChild(expressionContainer
                                .getCurrentExpression().importNode(oldNode),
                                node);
                    } else {
                        parent.removeChild(node);
                    }
                }
            }

            editMode = 1;
            // Revert the modified flag
            if (activeOpNodeContainer.wasModified()) {
                expressionContainer.getCurrentExpression().setModified(true);
            } else {
                expressionContainer.getCurrentExpression().setModified(false);
            }

            // clear the context
            activeOpNodeContainer.clear();
            searchPattern = "";
        } finally {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting(CLASSNAME, "undoChange");
        }
    }

    public void synchronize() {
        WebNode editedNode;
        
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASSNAME, "synchronize");
        try {

            // When the working expression is unmodified there is nothing to push, and the
            // original's flags are left untouched.
            if (expressionContainer.isModified()) {
            	// Hook for subclasses before the original expression is updated
               preSynchronize();

                // Update the original node
                expressionContainer
                        .getOriginalExpression()
                        .populate(expressionContainer.getCurrentExpression());

                // Find the edited node if any
                if (isEditingMode()) {
                    WebNode oldNode;
                    try {
                        // findNode may throw for a key absent from the original, for example a
                        // node added only in the working expression, so that case is treated as no
                        // edited node.
                        editedNode = expressionContainer
                                .getOriginalExpression().findNode(
                                        activeOpNodeContainer.getKey());
                    } catch (IllegalArgumentException ex) {
                        // The node does not exist
                        editedNode = null;
                    }

                    if (editedNode != null) {
                        oldNode = activeOpNodeContainer.getCopyOpNode();

                        // replace node (might have been new, in which case it's
                        // removed
                        // from the main expression
                        WebNode parent = editedNode.getParent();
                        if (parent != null) {
                            // The original gets the saved pre-edit node, or loses the node if none
                            // was saved, so an unfinished edit is not committed to the original.
                            if (oldNode != null) {
                                parent
                                        .replaceChild(expressionContainer
                                                .getOriginalExpression()
                                                .importNode(oldNode),
                                                editedNode);
                            } else {
                                parent.removeChild(editedNode);
                            }
                        }
                    }

                    // While an edit is open, the working expression still differs from the
                    // original, so it stays marked modified; after a completed edit it is marked
                    // as matching.
                    expressionContainer.getCurrentExpression().setModified(true);
                }
                else {
                    expressionContainer.getCurrentExpression().setModified(false);
                }
                // The original is flagged modified whenever anything was pushed into it, so its
                // holder can tell that it changed.
                expressionContainer.getOriginalExpression().setModified(true);
            }
        } finally {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting(CLASSNAME, "synchronize");
        }
    }

    void preSynchronize() {
        // empty overridable method 
    }
    
    public void resetChanges() {
        // Resets the expression by replacing the current expression with the
        // original expression.
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASSNAME, "resetChanges");
        try {
            // undoChange runs first so the active node state and edit mode are cleared before the
            // working expression is overwritten from the original.
            undoChange();

            if (expressionContainer.getOriginalExpression() != null) {
                // When no original is available, the working expression keeps its content, but it
                // is still marked unmodified.
                expressionContainer.getCurrentExpression().populate(
                        expressionContainer.getOriginalExpression());
            }
            expressionContainer.getCurrentExpression().setModified(false);
            searchPattern = "";
        } finally {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting(CLASSNAME, "resetChanges");
        }
    }

    public int getType() {
        return 513;
    }

    protected void reset() {
        super.reset();
        // After the base reset, init rebuilds every container, so the working expression, active
        // node and paging state are discarded.
        init();
    }

    void init() {
        // Order matters: elemsWindow must exist before newActiveOpNodeContainer, whose constructor
        // clears the window's limiter. The container's constructor needs the factory for its
        // filter.
        expressionContainer = newExpressionContainer();
        editMode = 1;
        elemsWindow = new IncrementalFetchWindow();
        activeOpNodeContainer = newActiveOpNodeContainer();
        matchCase = false;
        searchPattern = "";
        validationErrorInfo = null;
        firstGetExpressionCall = true;
        elementSourceInitialized = false;
    }

    /**
     * Factory methods let subclasses supply their own container instances.
     */
    ExpressionContainer newExpressionContainer() {
        return new ExpressionContainer();
    }

    ActiveOpNodeContainer newActiveOpNodeContainer() {
        return new ActiveOpNodeContainer();
    }

    protected void doCollectData() throws WebBeanException {
        try {
            // Outside editing modes nothing is loaded, but the XML status is still set to 3.
            if (isEditingMode()) {
                WebObjectInfo objInfo = activeOpNodeContainer.getActiveObject();
                if ((editMode == 3)
                        || (editMode == 5)) {
                    // Modes 3 and 5 fetch attribute details only when state bit 1 is clear and no
                    // details exist yet. The flags are swapped to 3 for the load and restored
                    // afterwards.
                    WebAttribute pAttribute = (WebAttribute) objInfo;
                    if ((0 == (pAttribute.getState() & 1))
                            &&
                            !pAttribute.hasDetails()) {
                        int flags = pAttribute.getFlags();
                        pAttribute.setFlags(3);
                        // getElementSource may apply initElementSource here. Setting the block
                        // count to 0 lets addDetails run without fetching elements, and the saved
                        // count is put back for later fetches.
                        WebElementSource src = getElementSource(pAttribute);
                        // do not retrieve elements but set the constraints
                        int temp = src.getBlockCount();
                        src.setBlockCount(0);
                        pAttribute.addDetails(true);
                        src.setBlockCount(temp);
                        pAttribute.setFlags(flags);
                    }
                } else if (editMode == 4) {
                    // Mode 4 reads the active object through the public getter, and skips loading
                    // when the active node has no attribute.
                    WebAttribute pAttribute = (WebAttribute) getActiveObject();
                    if (pAttribute != null) {
                        WebElementSource src = getElementSource(pAttribute);
                        // populate details without retrieving elements
                        int temp = src.getBlockCount();
                        src.setBlockCount(0);
                        pAttribute.addDetails(true);
                        src.setBlockCount(temp);
                        // load the elements; errors other than -2147207171
                        // become validation errors
                        try {
                            // A WebObjectsException from the element fetch becomes validation
                            // error info instead of failing collection. Error code -2147207171 is
                            // ignored entirely.
                            src.getElements();
                        } catch (WebObjectsException elemEx) {
                            if (elemEx.getErrorCode() != -2147207171) {
                                setValidationErrorInfo(new WebBeanErrorImpl(elemEx));
                            }
                        }
                    }
               }
            }
            super.setXMLStatus(3);
        } catch (WebObjectsException objEx) {
            // A failure in details loading sets the error info and XML status 4, and is rethrown
            // wrapped in a WebBeanException.
            super.setErrorInfo(new WebBeanErrorImpl(objEx));
            super.setXMLStatus(4);
            WebBeanException ewbe = new WebBeanException(objEx);
            throw ewbe;
        }
    }

    void initElementSource(WebAttribute attribute, WebElementSource source)
            throws UnsupportedOperationException {
        try {
            // For lock type 3, the attribute's lock limit caps the block size returned by
            // getBlockSize. A failure to read the dimension attribute is only logged, and no cap
            // is applied.
            if (attribute.getDimensionAttribute().getLockType() == 3) {
                ((IncrementalFetchWindow) getIncrementalFetch())
                        .setLimiter(attribute.getDimensionAttribute()
                                .getLockLimit());
            }
        } catch (MSTRCheckedException ex) {
            Log.logger.logp(Level.WARNING, CLASSNAME, "initElementSource", "("
                    + ex.getErrorCode() + ") "
                    + "Error obtaining dimension attribute: " + ex.getMessage());
        }

        // Paging comes from elemsWindow. For example, with block size 30 on block 3 the source
        // starts at element 61 and fetches 30.
        source.setBlockBegin(elemsWindow.calculateBlockBegin());
        source.setBlockCount(getIncrementalFetch().getBlockSize());

        String searchPattern = getUserSearchPattern();
        // A non-empty search pattern replaces the source filter's expression with a search filter
        // built from the pattern and the match-case flag. Any failure is logged, and the cleared
        // expression is left as it is.
        if (searchPattern != null && searchPattern.length() > 0) {
            WebExpression expr = source.getFilter().getExpression();
            expr.clear();
            try {
                WebElementSearchFilterBuilder.addElementSearchPatternFilter(
                        (WebOperatorNode) expr.getRootNode(), expr, attribute,
                        getAttributeFormsForSearchFilter(attribute),
                        searchPattern, getMatchCase(), getSessionInfo()
                                .getLocale());
            } catch (Exception ex) {
                Log.logger.logp(Level.WARNING, CLASSNAME, "initElementSource",
                        ex.getMessage());
            }
        }
    }

    WebAttributeForms getAttributeFormsForSearchFilter(WebAttribute attribute) {
        // Returns null here; subclasses can override it to name the forms the search filter should
        // use.
        return null;
    }

    protected void doFlatState(FlatStateSerializer fss, int state,
            FlatStateTokenizer fst) {
        // NOT APPLICABLE
    }

    protected void saveXMLState(XMLStateSerializer xss, int howMuchState) {
        // State level 0 is rejected as unsupported; only levels 1 and 2 produce XML.
        if (howMuchState == 0) {
            UnsupportedOperationException usoe = new UnsupportedOperationException("Expression Bean does not support this method for howMuchState = " + Integer.toString(howMuchState));
            Log.logger.logp(Level.WARNING, CLASSNAME,
                    "saveXMLState", "EXCEPTION", usoe);
            throw usoe;
        }

        if (howMuchState != 1
                && howMuchState != 2) {
            IllegalArgumentException iae = new IllegalArgumentException(
                    "Input parameter for howMuchState should be a value in EnumWebPersistableState.");
            Log.logger.logp(Level.WARNING, CLASSNAME,
                    "saveXMLState", "EXCEPTION", iae);
            throw iae;
        }

        // Builds the tree bean > eb > search_pattern, expression, state_info, incr_fetch, which
        // ExpressionBeanStateHandler reads back by element name.
        xss.addChild("bean").addAttribute("bt", "eb");

        xss.addChild("eb");
        xss.addAttribute("hms", howMuchState);

        xss.addChild("search_pattern");
        xss.addAttribute("match_case", matchCase ? "1" : "0");
        String searchPattern = getUserSearchPattern();
        xss.addText(searchPattern);
        xss.closeElement();

        // The expression element is written only once the working expression exists, and before
        // state_info, so that on restore the active key is resolved against the restored
        // expression.
        if (expressionContainer.hasCurrentExpression()) {
            xss.addChild("expression");
            WebFilter filter = expressionContainer.getCurrentFilter();
            xss.addRawXML(filter.saveState(howMuchState));
            xss.closeElement();
        }

        // State info
        xss.addChild("state_info");
        buildStateInfoAttributes(xss);

        // The saved node is wrapped as the sole child of a temporary filter's root, so it can be
        // serialized as a filter and read back by StateInfoHandler as root child 0.
        WebNode copy = activeOpNodeContainer.getCopyOpNode();
        if (copy != null) {
            WebFilter tmpFilter = getNewEmptyFilter();
            tmpFilter.getExpression().getRootNode().appendChild(
                    tmpFilter.getExpression().importNode(copy));
            xss.addChild("original_subexpression");
            xss.addRawXML(tmpFilter.saveState(howMuchState));
            xss.closeElement();
        }
        xss.closeElement(); // state_info

        // incr_fetch is written after state_info is closed, so it is a sibling of state_info
        // inside eb.
        elemsWindow.buildXML(xss);
        xss.closeElements("bean", true);
    }

    void buildStateInfoAttributes(XMLStateSerializer xss)
            throws XMLBuilderException {
        xss.addAttribute("edit_mode", this.editMode);
        xss.addAttribute("active_key", activeOpNodeContainer.getKey());
        // is_new is "1" exactly when a saved node exists, and handleStateInfoAttributes reads any
        // value other than "0" as true.
        xss.addAttribute("is_new",
                (activeOpNodeContainer.getCopyOpNode() != null) ? "1" : "0");
        xss.addAttribute("was_modified",
                (activeOpNodeContainer.wasModified()) ? "1" : "0");
        xss.addBoolAttribute("can_reprompt", canRePrompt);
    }

    void handleStateInfoAttributes(AttributesXt axt) throws SAXSupportException {
        // Restoring calls setKey with restoring true, so no saved node is taken and no mode is
        // derived; the edit mode and the was_modified flag come from the attributes instead.
        editMode = axt.getIntValue("edit_mode");
        activeOpNodeContainer.setKey(axt.getIntValue("active_key", -1), !"0"
                .equals(axt.getValue("is_new")), true);
        activeOpNodeContainer.setWasModified("1"
                .equals(axt.getValue("was_modified")));
        // A missing can_reprompt attribute restores as false.
        canRePrompt = axt.getBoolValue("can_reprompt", false);
    }

    protected AbstractHandler getStateHandler() {
        return new ExpressionBeanStateHandler();
    }

    public Document getDocument() throws WebBeanException {
        // NOT APPLICABLE
        return null;
    }

    // --------------------------------------------------
    // utility functions
    // --------------------------------------------------

    /**
     * @return true if the expression bean is currently in one of the editing
     *         modes
     */
    private boolean isEditingMode() {
        // True for every mode from 3 to 10, and false for 1, 2 and any other value.
        return (editMode == 4
                || editMode == 5
                || editMode == 3
                || (editMode == 8)
                || (editMode == 7)
                || (editMode == 6)
                || (editMode == 9)
        || (editMode == 10));
    }

    private ArrayList<WebValueNode> getConstantNodes(WebNode parentNode) {
        // Collects the direct children of types 10, 3 and 6 in child order; deeper descendants are
        // not examined.
        ArrayList<WebValueNode> nodeList = new ArrayList<WebValueNode>();

        for (int i = 0; i < parentNode.getChildCount(); i++) {
            WebNode node = parentNode.getChild(i);
            if (node.getNodeType() == 10
                    || node.getNodeType() == 3
                    || node.getNodeType() == 6) {
                nodeList.add((WebValueNode) node);
            }
        }
        return nodeList;
    }

    public WebBeanError getValidationErrorInfo() {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASSNAME, "getValidationErrorInfo",
                    "Property value", this.validationErrorInfo);
        return this.validationErrorInfo;
    }

    public void setValidationErrorInfo(WebBeanError errorInfo) {
        this.validationErrorInfo = errorInfo;
    }

    /**
     * Both validation helpers call this method.
     */
    private int getMetricValidationLevelFromProperties() {
        if (Log.logger.isLoggable(Level.FINEST))
            Log.logger.entering(CLASSNAME,
                    "getMetricValidationLevelFromProperties");

        // Default level is numbers and dates
        int returnLevel = METRIC_VALIDATION_NUMERICAL
                | METRIC_VALIDATION_DATE;
        try {
            Properties props = PropertiesCache
                    .getProperties(VALIDATION_PROPS_FILE);

            if (props != null) {
                // The value "1" allows only numerical constants and "2" allows all three kinds.
                // Any other number keeps the default of 3, numbers plus dates. A non-numeric value
                // makes parseInt throw; that exception is logged and the default stays.
                String value = props.getProperty("metricValidationLevel");

                if (value != null && value.length() > 0) {
                    switch (Integer.parseInt(value)) {
                    case 1:
                        returnLevel = METRIC_VALIDATION_NUMERICAL;
                        break;
                    case 2:
                        returnLevel = METRIC_VALIDATION_NUMERICAL
                                | METRIC_VALIDATION_DATE
                                | METRIC_VALIDATION_TEXT;
                        break;
                    }
                }
            }

        } catch (Exception ex) {
            String exMsg = ex.getMessage();

            Log.logger.logp(Level.WARNING, CLASSNAME,
                    "getMetricValidationLevelFromProperties", exMsg);
        }

        if (Log.logger.isLoggable(Level.FINEST))
            Log.logger.exiting(CLASSNAME,
                    "getMetricValidationLevelFromProperties", String
                            .valueOf(returnLevel));

        return returnLevel;
    }

    public Scrollable getIncrementalFetch() {
        return elemsWindow;
    }

    /**
     * Same node types as getConstantNodes, but it stops at the first match; used by setKey to
     * split expression type 12 between modes 7 and 6.
     */
    public boolean hasConstantNodes(WebNode parentNode) {
        for (int i = 0; i < parentNode.getChildCount(); i++) {
            WebNode node = parentNode.getChild(i);
            if (node.getNodeType() == 3
                    || node.getNodeType() == 10
                    || node.getNodeType() == 6) {
                return true;
            }
        }
        return false;
    }

    // --------------------------------------------------
    // nested classes
    // --------------------------------------------------

    private class ExpressionContainer {
        /**
         * Stays null until first requested, so hasCurrentExpression and isModified can tell a
         * never-opened expression from an unchanged one.
         */
        private WebExpression currentExpression = null;
        private WebFilter currentFilter;

        ExpressionContainer() {
            // The filter is created eagerly; the working expression is this filter's expression.
            currentFilter = getNewEmptyFilter();
        }

        WebExpression getOriginalExpression() {
            WebExpression toReturn = null;
            try {
                // Errors from the bean-level lookup are stored in the bean's error info, and null
                // is returned instead.
                toReturn = ExpressionBeanImpl.this.getOriginalExpression();
            } catch (WebBeanException wbe) {
                ExpressionBeanImpl.super.setErrorInfo(new WebBeanErrorImpl(
                        wbe));
            } catch (WebObjectsException wbe) {
                ExpressionBeanImpl.super.setErrorInfo(new WebBeanErrorImpl(
                        wbe));
            }
            return toReturn;
        }

        WebExpression getCurrentExpression(boolean populate) {
            if (currentExpression == null) {
                currentExpression = currentFilter.getExpression();
                // The original is copied in only on first creation. The modified flag is then
                // cleared, so the population itself does not count as a change.
                if (populate) {
                    WebExpression originalExpression = getOriginalExpression();
                    if (originalExpression != null)
                        currentExpression.populate(originalExpression);
                }
                currentExpression.setModified(false);
            }
            return currentExpression;
        }

        WebExpression getCurrentExpression() {
            return getCurrentExpression(true);
        }
        
        WebFilter getCurrentFilter() {
            return currentFilter;
        }

        void setCurrentExpression(WebExpression expression) {
            // Used on restore to adopt the filter's restored expression, which skips repopulating
            // from the original.
            currentExpression = expression;
        }

        boolean isModified() {
            if (currentExpression != null) {
                return currentExpression.isModified();
            } else {
                return false;
            }
        }

        boolean hasCurrentExpression() {
            return currentExpression != null;
        }

        void clearCurrentExpression() {
            currentExpression = null;
        }
    }

    private class IncrementalFetchWindow implements Scrollable {

        private int currentBlock = 1;
        private int blockSize;
        private int blockSizeLimiter = -1;  //-1 means no limit
        
        IncrementalFetchWindow() {
			try {
				// The block size comes from the user's elementsBlockCount preference, with 30 as
				// the fallback when the preference is missing or the lookup fails.
				blockSize = PreferencesMgr
						.getInstance()
						.getUserPreferences(
								(WebIServerSession) getSessionInfo())
						.getIntValue("elementsBlockCount", 30);
			} catch (PreferencesException e) {
				blockSize = 30;
			}
		}

        void clear() {
            currentBlock = 1;
        }

        public int getBlockSize() {
            // A positive limiter wins when it is smaller, or when the block size is -1. For
            // example, size 30 with limiter 10 gives 10, limiter 50 gives 30, and size -1 with
            // limiter 50 gives 50.
            if(blockSizeLimiter>0 && (blockSizeLimiter < blockSize || blockSize == -1))
                return blockSizeLimiter;
            else
                return blockSize;
        }

        public void setBlockSize(int blockSize) throws MSTRCheckedException {
            this.blockSize = blockSize;
        }

        void setLimiter(int newLimiter) {
            blockSizeLimiter = newLimiter;
        }

        void clearLimiter() {
            blockSizeLimiter = -1;
        }

        public void gotoBlock(int block) throws MSTRCheckedException {
            // -3 goes to the first block, -1 steps forward, and -2 steps back but not below 1. A
            // positive value jumps to that block; 0 and any other negative value are ignored.
            if (block == -3) {
                currentBlock = 1;
            } else if (block == -1) {
                currentBlock++;
            } else if (block == -2) {
                if (currentBlock > 1) {
                    currentBlock--;
                }
            } else if (block > 0) {
                currentBlock = block;
            }
         
        }

        public boolean hasNextBlock() throws MSTRCheckedException {
            return true;
        }

        public boolean hasPreviousBlock() throws MSTRCheckedException {
            return currentBlock > 1;
        }

        public int getBlockPosition() throws MSTRCheckedException {
            return currentBlock;
        }

        void buildXML(XMLStateSerializer xss) {
            xss.addChild("incr_fetch");
            // The current block is saved only in edit mode 4; in any other mode block 1 is
            // written.
            if (editMode == 4) {
                xss.addAttribute("current_block", String
                        .valueOf(currentBlock));
            } else {
                xss.addAttribute("current_block", "1");
            }

            // The raw block size is saved; the lock limiter is not, because initElementSource
            // reapplies it.
            xss.addAttribute("block_size", String.valueOf(blockSize));
            xss.closeElement();
        }

        void restoreState(AttributesXt axt) throws SAXSupportException {
            // Both attributes are read with no default, so a restore expects both of them present.
            currentBlock = axt.getIntValue("current_block");
            blockSize = axt.getIntValue("block_size");
        }

        int calculateBlockBegin() {
            // Blocks are 1-based. For example, block 4 with size 25 begins at 1 + 3 * 25 = 76;
            // with size -1 the start is 1.
            return (getBlockSize() == -1) ? 1 : 1 + (currentBlock - 1)
                    * getBlockSize();
        }

    }

    class StateInfoHandler extends AbstractHandler {
        WebFilter tmpFilter = null;

        StateInfoHandler(SAXSupport parser) {
            super(parser);
        }

        protected void doStartElement(String namespaceURI, String localName,
                String qName, AttributesXt attrs) throws SAXException {
            // Reacts only to original_subexpression directly under state_info; the filter restores
            // itself from the shared parser.
            if (depth == 1) {

                if ("original_subexpression".equals(localName)) {
                    tmpFilter = getNewEmptyFilter();
                    tmpFilter.restoreState(parser, "", localName, qName, attrs);
                }
            }
        }

        protected void doEndElement(String namespaceURI, String localName,
                String qName) throws SAXException {
            if (depth == 1) {
                if ("original_subexpression".equals(localName)) {
                    if (tmpFilter != null) {
                        WebExpression expression = tmpFilter.getExpression();
                        if (expression != null) {
                            WebNode root = expression.getRootNode();
                            // Root child 0 becomes the saved node for undo, matching how
                            // saveXMLState wrapped it; an empty root leaves the saved node unset.
                            if (root != null && root.getChildCount() > 0) {
                                activeOpNodeContainer.setCopyOpNode(root
                                        .getChild(0));
                            }
                        }
                    }
                }
            }
        }
    }

    class ExpressionBeanStateHandler extends AbstractHandler {

        protected void doStartElement(String namespaceURI, String localName,
                String qName, AttributesXt attrs) throws SAXException {
            // The elements written by saveXMLState are recognised by name at depth 3; other
            // elements are ignored.
            if (depth == 3) {
                if ("search_pattern".equals(localName)) {
                    // Only the match-case flag is read at start; the pattern text is read at the
                    // element's end.
                    matchCase = attrs.getBoolValue("match_case", false);
                    // text content is read in doEndElement
                } else if ("expression".equals(localName)) {
                    expressionContainer.getCurrentFilter().restoreState(parser,
                            "", localName, qName, attrs);
                } else if ("state_info".equals(localName)) {
                    // The state attributes are applied here, and a StateInfoHandler is created on
                    // the shared parser for the original_subexpression child.
                    handleStateInfoAttributes(attrs);
                    new StateInfoHandler(parser);
                } else if ("incr_fetch".equals(localName)) {
                    // Restore state for incremental fetching
                    elemsWindow.restoreState(attrs);
                }
            }

        }

        protected void doEndElement(String namespaceURI, String localName,
                String qName) throws SAXException {

            if (depth == 3) {
                if ("search_pattern".equals(localName)) {
                    // Empty text leaves the current search pattern unchanged.
                    if (getText().length() > 0) {
                        searchPattern = getText();
                    }
                } else if ("expression".equals(localName)) {
                    // Points the container at the restored filter's expression, so later calls do
                    // not rebuild it from the original.
                    expressionContainer.setCurrentExpression(expressionContainer.getCurrentFilter()
                            .getExpression());
                }
            }

        }
    }

    class ActiveOpNodeContainer {
        private int key;
        private WebNode activeOpNode;
        private WebNode copyOpNode;
        private boolean isNew;
        private boolean wasModified;

        ActiveOpNodeContainer() {
            clear();
        }

        boolean wasModified() {
            return wasModified;
        }

        void setWasModified(boolean wasModified) {
            this.wasModified = wasModified;
        }

        void setKey(int key, boolean isNew, boolean restoring) {
            // clear() resets the key, node, saved node and flags, and lifts the fetch limiter,
            // before the new key is applied.
            clear();

            if (key == -1) {
                activeOpNode = null;
            } else if (expressionContainer.getCurrentExpression() != null) {
                // The key is resolved in the working expression. A key that findNode cannot find
                // may throw here, before the fields below are set.
                activeOpNode = expressionContainer
                .getCurrentExpression().findNode(key);
            }
            this.key = key;
            this.isNew = isNew;

            // The node is saved only for an existing node that is not new and not being restored.
            // On restore, StateInfoHandler supplies the saved node instead.
            if (activeOpNode != null && !this.isNew && !restoring) {
                copyOpNode = expressionContainer.getCurrentExpression()
                        .importNode(activeOpNode);
            } else {
                copyOpNode = null;
            }

            if (restoring)
                return;

            // Snapshot of the working expression's modified flag, so undoChange can put it back.
            wasModified = expressionContainer.isModified();

            // choose the edit mode from the expression type of the active node
            if (activeOpNode != null) {
                // The edit mode follows the node's expression type. Type 12 gives 6 when any
                // constant child exists and 7 otherwise, and type 1 gives 10 only when its first
                // child is node type 9. Other types leave editMode unchanged.
                switch (activeOpNode.getExpressionType()) {
                case 1: {
                    WebNode boolNotNode = activeOpNode.getFirstChild();
                    if (boolNotNode != null && boolNotNode.getNodeType() == 9) {
                        editMode = 10;
                    }
                    break;
                }
                case 2:
                case 6:
                case 17:
                case 18:
                    editMode = 3;
                    break;
                case 5:
                    editMode = 4;
                    break;
                case 9:
                    editMode = 5;
                    break;
                case 10:
                    editMode = 6;
                    break;
                case 12:
                    editMode = 7;
                    if (hasConstantNodes(activeOpNode))
                        editMode = 6;
                    break;
                case 13:
                    editMode = 8;
                    break;
                case 14:
                    editMode = 9;
                    break;
                default:
                    break;
                }

            }
        }

        int getKey() {
            return key;
        }

        WebNode getNode() {
            return activeOpNode;
        }

        void clear() {
            // set active operator node members to null
            this.key = -1;
            activeOpNode = null;
            copyOpNode = null;
            isNew = false;
            wasModified = false;
            ((IncrementalFetchWindow) getIncrementalFetch()).clearLimiter();
        }

        WebObjectInfo getActiveObject() {
            WebObjectInfo obj = null;
            // Only the first child is inspected; any other node type, or a node with no children,
            // gives null.
            if (activeOpNode != null && activeOpNode.getChildCount() > 0) {

                WebNode node = activeOpNode.getChild(0);
                if (node.getNodeType() == 1) {
                    obj = ((WebFormShortcutNode) node).getAttributeInfo();
                } else if (node.getNodeType() == 5) {
                    obj = ((WebShortcutNode) node).getTarget();
                }
            }
            return obj;
        }

        WebNode getCopyOpNode() {
            return copyOpNode;
        }

        void setCopyOpNode(WebNode newNode) {
            copyOpNode = newNode;
        }

        boolean isNew() {
            return isNew;
        }
    }
    
    void checkFilterValidity(WebFilter newFilter) throws WebBeanException {
    	
    	
    }
    
	/**
	 * Hook for subclasses to validate the operands of the given node.
	 */
	public boolean validateOperands(WebNode activeNode) {
		// Returns true here; subclasses can override it to reject operands.
		return true;
	}
	
	/** 
	 * Subclasses may restrict editing of individual nodes.
	 */
	public boolean isEditable(WebNode node) {
		
		// Returns true here for every node; subclasses can override it to block edits of specific
		// nodes.
		return true;
	}
	
	ActiveOpNodeContainer getActiveOpNodeContainer () {
		return this.activeOpNodeContainer;
	}
	
	public boolean isEditable() {
		return this.isEditable;
	}
	
	public void setIsEditable(boolean isEditable) {
		this.isEditable = isEditable;
	}

	/**
	 * Populates the given object, recording the error on failure.
	 * @param info
	 * @throws WebBeanException
	 */
	public void populateObject(WebObjectInfo info) throws WebBeanException {
		   try {
					// On failure, the error info and XML status 4 are set in the same way as
					// doCollectData, and the exception is rethrown wrapped.
					info.populate();
			   } catch (WebObjectsException objEx) {
				   setErrorInfo(new WebBeanErrorImpl(objEx));
				   setXMLStatus(4);
				   WebBeanException ewbe = new WebBeanException(objEx);
				   throw ewbe;
			   }
	}
	
    
    void setExpressionHelper(WebExpression theExpression) throws WebBeanException {
    }
    
    private ExpressionBeanContext getContext() {
        // The context is resolved lazily from the target bean and then cached. If the target bean
        // is not an ExpressionBeanContext, the lookup repeats on each call until setContext
        // assigns one.
        if (context == null) {
            if (getTargetBean() != null) {
                if (getTargetBean() instanceof ExpressionBeanContext) {
                    context = (ExpressionBeanContext) getTargetBean();
                }
            }
        }
        return context;
    }
    
    public void setContext(ExpressionBeanContext context) {
        this.context = context;
    }

    /**
     * The expression the bean edits a copy of: the one its context holds, null without a context.
     * Beans holding their own expression override it.
     */
    WebExpression getOriginalExpression() throws WebObjectsException, WebBeanException {
        ExpressionBeanContext expressionContext = getContext();
        // Without a context there is no original, so the working expression starts empty.
        if (expressionContext == null)
            return null;
        try {
            return expressionContext.getOriginalExpression();
        } catch (WebObjectsException e) {
            throw e;
        } catch (WebBeanException e) {
            throw e;
        } catch (MSTRCheckedException e) {
            // WebObjectsException and WebBeanException are rethrown unchanged; any other checked
            // MSTR exception is wrapped in a WebBeanException.
            throw new WebBeanException(e);
        }
    }
    
    public abstract int getExpressionBeanType();
    
    void checkForPrompts() {
        int key = getActiveOperatorNodeKey();
        WebNode node;
		try {
			// Checks the original expression, not the working copy. Once a node containing prompts
			// is found, canRePrompt stays false until init or a restored can_reprompt value
			// changes it.
			node = getOriginalExpression().findNodeOrNull(key);
			if (node != null && node instanceof WebPromptableNode) {
				WebPromptableNode pNode = (WebPromptableNode) node;
				if (pNode.containsPrompts()) // do not allow re-prompting if this node contains prompts
					canRePrompt = false;
			}
		} catch (WebObjectsException e) {
	        // Checked failures are rethrown unchecked, since this method declares no exceptions.
	        throw new MSTRUncheckedException(e);
		} catch (WebBeanException e) {
	        throw new MSTRUncheckedException(e);
		}
    }
    
    boolean canRePrompt() {
        return canRePrompt;
    }
    
    public boolean canSelectElements(WebAttribute attribute) {
    	try {
    		// Fetching the element source may run initElementSource on first use. Lookup failures
    		// are logged and answered with false.
    		return WebTools.canSelectElements(attribute, getElementSource(attribute));
    	} catch (WebObjectsException e) {
    		Log.logger.logp(Level.WARNING, CLASSNAME, "canSelectElements", "Could not populate the attribute info from MD.", e);
    		return false;
    	} catch (WebBeanException e) {
    		Log.logger.logp(Level.WARNING, CLASSNAME, "canSelectElements", "Could not populate the attribute info from MD.", e);
    		return false;
    	}
    }
    
    public boolean shallSelectElements(WebAttribute attribute) {
    	// Has the same result as canSelectElements here; subclasses can override it separately.
    	return canSelectElements(attribute);
    }
    
    // Picks the first browse form, falling back to the first form of the attribute.
    public WebAttributeForm chooseDefaultForm(WebAttribute attribute) throws WebException, IndexOutOfBoundsException, WebBeanException, WebObjectsException {
    	WebAttributeForms forms = attribute.getBrowseForms();
    	WebAttributeForm theForm=null;
        // Prefers the first browse form, then the first ordinary form, and throws when the
        // attribute has neither.
        if (forms.size() >= 1) {
            theForm = forms.get(0);
        } else {
            forms = attribute.getForms();
            if (forms.size() >= 1) {
                theForm = forms.get(0);
            } else {
                WebException e = new WebException("Cannot find first form of attribute.");
                Log.logger.logp(Level.SEVERE, CLASSNAME, "chooseDefaultForm", "EXCEPTION", e);
                throw e;
            }
        }
        return theForm;
    }
    
    // The element source is initialized only once until the bean is reset.
    public WebElementSource getElementSource(WebAttribute attr) throws WebObjectsException, WebBeanException {
    	WebElementSource src = attr.getElementSource();
    	// After the first call, the source of any attribute is returned without initElementSource
    	// until init clears the flag.
    	if (!elementSourceInitialized) {
    		initElementSource(attr, src);
    		elementSourceInitialized = true;
    	}
    	return src;
    }
}
