/*
 * Turns a tree of expression nodes into readable text and keeps the pieces in a map from part name
 * to text. buildExpressionParts clears the map and, when the root is a comparison, fills the
 * operand and operator parts. It then sets the whole text from getNodeText, which recurses through
 * getOperatorNodeText and getRightOperandText. Operator words come from getOperatorText, which
 * uses the static SYMBOLS and DESCRIPTORS tables and the messages reached through getDescriptor.
 * An instance holds only the parts of the node it built last.
 */
package com.ralrerix.web.transform;

import com.ralrerix.web.beans.AbstractTransformable;
import com.ralrerix.web.beans.BeanContext;
import com.ralrerix.web.beans.ExpressionObject;
import com.ralrerix.web.beans.Messages;
import com.ralrerix.web.objects.WebConstantNode;
import com.ralrerix.web.objects.WebElements;
import com.ralrerix.web.objects.WebElementsObjectNode;
import com.ralrerix.web.objects.WebFormShortcutNode;
import com.ralrerix.web.objects.WebNode;
import com.ralrerix.web.objects.WebOperatorNode;
import com.ralrerix.web.objects.WebShortcutNode;
import com.ralrerix.web.objects.rw.RWDataSets;
import com.ralrerix.webapi.EnumDSSXMLFunction;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the parts of an expression node with the words of the messages of the expression's bean
 * context (descriptors "mstrWeb.&lt;number&gt;"); an operator without a descriptor, or when math
 * operators are asked for, is written as its symbol.
 * <p>
 * A comparison gives its left operand (an attribute form as attribute and form), its operator
 * and its right operand (the two values of a between joined by the word for "and", the values of
 * an in list separated by commas); a logical operator joins its operands, nested ones in
 * brackets; an arithmetic operator is written between its operands; another function is written
 * as its name with its operands in brackets.
 */
public class ExpressionStringsImpl implements ExpressionStrings {

    /** The node types the parts are built for. */
    private static final int NODE_FORM_SHORTCUT = 1;
    private static final int NODE_ELEMENTS_OBJECT = 2;
    private static final int NODE_CONSTANT = 3;
    /**
     * getNodeType() values are compared with these numbers; any other type falls to the default
     * case of getNodeText and is shown by its display name.
     */
    private static final int NODE_OPERATOR = 4;
    private static final int NODE_SHORTCUT = 5;

    /** The descriptor of the word "and" between the values of a between. */
    private static final int DESCRIPTOR_AND = 701;

    /** Function to descriptor number of its word. */
    private static final Map<Integer, Integer> DESCRIPTORS = new HashMap<Integer, Integer>();

    /** Function to its symbol. */
    private static final Map<Integer, String> SYMBOLS = new HashMap<Integer, String>();

    static {
        // Each call maps a function to its descriptor and, when one is given, its symbol. Every
        // function registered here except And, Or, Not, Plus and Minus counts as a comparison in
        // isComparison, so adding an entry changes how a node is split into parts.
        descriptor(EnumDSSXMLFunction.DssXmlFunctionEquals, 2795, "=");
        descriptor(EnumDSSXMLFunction.DssXmlFunctionNotEqual, 2796, "<>");
        descriptor(EnumDSSXMLFunction.DssXmlFunctionGreater, 521, ">");
        descriptor(EnumDSSXMLFunction.DssXmlFunctionGreaterEqual, 522, ">=");
        descriptor(EnumDSSXMLFunction.DssXmlFunctionLess, 523, "<");
        descriptor(EnumDSSXMLFunction.DssXmlFunctionLessEqual, 524, "<=");
        // These functions have no symbol, so when their message is missing getOperatorText falls
        // back to the node's display name.
        descriptor(EnumDSSXMLFunction.DssXmlFunctionBetween, 696, null);
        descriptor(EnumDSSXMLFunction.DssXmlFunctionNotBetween, 746, null);
        descriptor(EnumDSSXMLFunction.DssXmlFunctionIn, 587, null);
        descriptor(EnumDSSXMLFunction.DssXmlFunctionNotIn, 2204, null);
        descriptor(EnumDSSXMLFunction.DssXmlFunctionLike, 525, null);
        descriptor(EnumDSSXMLFunction.DssXmlFunctionNotLike, 526, null);
        descriptor(EnumDSSXMLFunction.DssXmlFunctionBeginsWith, 687, null);
        descriptor(EnumDSSXMLFunction.DssXmlFunctionContains, 686, null);
        descriptor(EnumDSSXMLFunction.DssXmlFunctionIsNull, 2202, null);
        descriptor(EnumDSSXMLFunction.DssXmlFunctionIsNotNull, 2203, null);
        // And reuses DESCRIPTOR_AND, so one message word serves both the logical operator and the
        // separator inside a between.
        descriptor(EnumDSSXMLFunction.DssXmlFunctionAnd, DESCRIPTOR_AND, null);
        descriptor(EnumDSSXMLFunction.DssXmlFunctionOr, 2201, null);
        descriptor(EnumDSSXMLFunction.DssXmlFunctionNot, 1099, null);
        descriptor(EnumDSSXMLFunction.DssXmlFunctionPlus, 529, "+");
        descriptor(EnumDSSXMLFunction.DssXmlFunctionMinus, 530, "-");
        // Times and Divide have a symbol but no descriptor, so they are never comparisons and are
        // always written as their symbol, infix, by getOperatorNodeText.
        SYMBOLS.put(Integer.valueOf(EnumDSSXMLFunction.DssXmlFunctionTimes), "*");
        SYMBOLS.put(Integer.valueOf(EnumDSSXMLFunction.DssXmlFunctionDivide), "/");
    }

    /**
     * Fills both static tables; it is called only from the static block, before any instance
     * exists.
     */
    private static void descriptor(int function, int descriptorID, String symbol) {
        DESCRIPTORS.put(Integer.valueOf(function), Integer.valueOf(descriptorID));
        if (symbol != null) {
            SYMBOLS.put(Integer.valueOf(function), symbol);
        }
    }

    /**
     * Its bean context supplies the messages; if it is not an AbstractTransformable, every
     * descriptor lookup returns the default.
     */
    private final ExpressionObject expression;

    /**
     * Only non-empty values are stored (see setPart), so hasPart is false for a part whose text
     * came out empty.
     */
    private final Map<String, String> parts = new HashMap<String, String>();

    private RWDataSets dataSets;

    /**
     * When true, getOperatorText prefers the symbol over the message word for any function that
     * has one.
     */
    private boolean useMathOperators = false;

    private boolean showDynamicDatesAsStatic = false;

    public ExpressionStringsImpl(ExpressionObject expression) {
        this.expression = expression;
    }

    public void buildExpressionParts(WebNode node) {
        // Clearing first means that a null node, or a root that is not a comparison, leaves no
        // stale parts from an earlier build.
        parts.clear();
        if (node == null) {
            return;
        }
        // Operand parts are built only for an operator root whose function passes isComparison and
        // that has at least one child. The cast relies on a node of type NODE_OPERATOR being a
        // WebOperatorNode.
        if (node.getNodeType() == NODE_OPERATOR && isComparison(((WebOperatorNode) node).getFunction())
            && node.getChildCount() > 0) {
            WebNode left = node.getChild(0);
            // A form shortcut without form info goes to the else branch, where getNodeText gives
            // its display name.
            if (left.getNodeType() == NODE_FORM_SHORTCUT && ((WebFormShortcutNode) left).getFormInfo() != null) {
                WebFormShortcutNode formNode = (WebFormShortcutNode) left;
                // A missing attribute yields "", which setPart drops, so only PART_ATTRIBUTE_FORM
                // is stored for such a node.
                setPart(PART_LEFT_OPERAND, formNode.getAttributeInfo() == null ? "" : formNode.getAttributeInfo().getName());
                setPart(PART_ATTRIBUTE_FORM, formNode.getFormInfo().getName());
            } else {
                setPart(PART_LEFT_OPERAND, getNodeText(left));
            }
            setPart(PART_OPERATOR, getOperatorText((WebOperatorNode) node));
            // A comparison with one child has an empty right operand, so this part is left out.
            setPart(PART_RIGHT_OPERAND, getRightOperandText((WebOperatorNode) node));
        }
        setPart(PART_EXPRESSION, getNodeText(node));
    }

    public String getExpressionStr() {
        String text = getPart(PART_EXPRESSION);
        return (text == null) ? "" : text;
    }

    public String getPart(String name) {
        return parts.get(name);
    }

    public boolean hasPart(String name) {
        return parts.containsKey(name);
    }

    public String getConstNodeVal(WebNode node) {
        // A constant gives its raw value, with null read as empty; any other node, including an
        // operator, is rendered through getNodeText.
        if (node instanceof WebConstantNode) {
            String value = ((WebConstantNode) node).getValue();
            return (value == null) ? "" : value;
        }
        return getNodeText(node);
    }

    public void setDataSets(RWDataSets dataSets) {
        this.dataSets = dataSets;
    }

    /**
     * @return the data sets names are resolved against, null when none were set
     */
    protected RWDataSets getDataSets() {
        return dataSets;
    }

    public void setUseMathOperators(boolean useMathOperators) {
        this.useMathOperators = useMathOperators;
    }

    public void setShowDynamicDatesAsStatic(boolean showDynamicDatesAsStatic) {
        this.showDynamicDatesAsStatic = showDynamicDatesAsStatic;
    }

    /**
     * @return whether dynamic dates are to be shown as static dates
     */
    protected boolean showDynamicDatesAsStatic() {
        return showDynamicDatesAsStatic;
    }

    private void setPart(String name, String value) {
        // Null and empty values are never stored, so getPart returns null rather than "" for them.
        if (value != null && value.length() > 0) {
            parts.put(name, value);
        }
    }

    /**
     * @return the text of the node and the nodes under it
     */
    protected String getNodeText(WebNode node) {
        // Dispatches on the node type and recurses through operator nodes; the node must not be
        // null.
        switch (node.getNodeType()) {
            case NODE_FORM_SHORTCUT: {
                WebFormShortcutNode formNode = (WebFormShortcutNode) node;
                if (formNode.getAttributeInfo() == null || formNode.getFormInfo() == null) {
                    return nonNull(node.getDisplayName());
                }
                // For example, attribute Region with form ID gives "Region (ID)".
                return formNode.getAttributeInfo().getName() + " (" + formNode.getFormInfo().getName() + ")";
            }
            case NODE_ELEMENTS_OBJECT: {
                WebElements elements = ((WebElementsObjectNode) node).getElements();
                StringBuilder text = new StringBuilder();
                // A null element list gives ""; elements A, B and C give "A, B, C".
                for (int i = 0; elements != null && i < elements.size(); i++) {
                    text.append(i > 0 ? ", " : "").append(elements.get(i).getDisplayName());
                }
                return text.toString();
            }
            case NODE_CONSTANT:
                return getConstNodeVal(node);
            case NODE_SHORTCUT: {
                WebShortcutNode shortcut = (WebShortcutNode) node;
                return (shortcut.getTarget() == null) ? nonNull(node.getDisplayName()) : shortcut.getTarget().getName();
            }
            case NODE_OPERATOR:
                return getOperatorNodeText((WebOperatorNode) node);
            default:
                return nonNull(node.getDisplayName());
        }
    }

    private String getOperatorNodeText(WebOperatorNode node) {
        int function = node.getFunction();
        String operator = getOperatorText(node);
        StringBuilder text = new StringBuilder();
        if (isComparison(function)) {
            // A left operand Price, operator ">" and right operand 10 give "Price > 10"; with one
            // child the text ends at the operator, with no trailing space.
            text.append(node.getChildCount() > 0 ? getNodeText(node.getChild(0)) : "").append(' ').append(operator);
            String right = getRightOperandText(node);
            if (right.length() > 0) {
                text.append(' ').append(right);
            }
        } else if (function == EnumDSSXMLFunction.DssXmlFunctionNot) {
            // Only the first child is written: with operator word W and child X = 1 this gives "W
            // (X = 1)".
            text.append(operator).append(" (").append(node.getChildCount() > 0 ? getNodeText(node.getChild(0)) : "").append(')');
        } else if (isLogical(function) || SYMBOLS.containsKey(Integer.valueOf(function))) {
            for (int i = 0; i < node.getChildCount(); i++) {
                WebNode child = node.getChild(i);
                if (i > 0) {
                    text.append(' ').append(operator).append(' ');
                }
                // Only operator children with two or more children are bracketed. With math
                // operators, Times over Plus(A, B) and C gives "(A + B) * C", and And over two
                // comparisons gives "(X = 1) W (Y = 2)".
                boolean nested = child.getNodeType() == NODE_OPERATOR && child.getChildCount() > 1;
                text.append(nested ? "(" : "").append(getNodeText(child)).append(nested ? ")" : "");
            }
        } else {
            // Any other function is written call style: its operator text, then its children
            // separated by commas in brackets, for example "F(a, b)".
            text.append(operator).append('(');
            for (int i = 0; i < node.getChildCount(); i++) {
                text.append(i > 0 ? ", " : "").append(getNodeText(node.getChild(i)));
            }
            text.append(')');
        }
        return text.toString();
    }

    /**
     * Joins every child after the first, which is the left operand; fewer than two children give
     * "".
     */
    private String getRightOperandText(WebOperatorNode node) {
        int count = node.getChildCount();
        String separator = ", ";
        if (node.getFunction() == EnumDSSXMLFunction.DssXmlFunctionBetween
            || node.getFunction() == EnumDSSXMLFunction.DssXmlFunctionNotBetween) {
            // For children X, 1 and 10 this gives "1 and 10", using "and" when no message exists.
            // For an In with children X, 1, 2 and 3 the comma separator gives "1, 2, 3".
            separator = " " + getDescriptor(DESCRIPTOR_AND, "and") + " ";
        }
        StringBuilder text = new StringBuilder();
        for (int i = 1; i < count; i++) {
            text.append(i > 1 ? separator : "").append(getNodeText(node.getChild(i)));
        }
        return text.toString();
    }

    /**
     * @return the word (or symbol) of the operator of the node
     */
    protected String getOperatorText(WebOperatorNode node) {
        // Order of choice: the symbol when math operators are on, then the message word, then the
        // symbol, then the display name. For example, Greater gives ">" with math operators and
        // otherwise the word of descriptor 521 when that message exists.
        Integer function = Integer.valueOf(node.getFunction());
        String symbol = SYMBOLS.get(function);
        if (useMathOperators && symbol != null) {
            return symbol;
        }
        Integer descriptorID = DESCRIPTORS.get(function);
        // The default passed is null, so a missing message falls through to the symbol rather than
        // to a fixed word.
        String word = (descriptorID == null) ? null : getDescriptor(descriptorID.intValue(), null);
        if (word != null) {
            return word;
        }
        return (symbol != null) ? symbol : nonNull(node.getDisplayName());
    }

    /**
     * @return the message "mstrWeb.&lt;descriptorID&gt;" of the expression's bean context;
     *         <code>defaultValue</code> when there is none
     */
    protected String getDescriptor(int descriptorID, String defaultValue) {
        // A null context, null messages, or a null or empty message all lead to defaultValue;
        // descriptor 701 is looked up under the prefix followed by 701.
        BeanContext context = (expression instanceof AbstractTransformable)
            ? ((AbstractTransformable) expression).getBeanContext() : null;
        Messages messages = (context == null) ? null : context.getMessages();
        String word = (messages == null) ? null : messages.getString("mstrWeb." + descriptorID); //$NON-NLS-1$
        return (word == null || word.length() == 0) ? defaultValue : word;
    }

    private static boolean isComparison(int function) {
        // Times and Divide fail the first test because they have only symbols; And, Or, Not, Plus
        // and Minus are excluded by name.
        return DESCRIPTORS.containsKey(Integer.valueOf(function)) && !isLogical(function)
            && function != EnumDSSXMLFunction.DssXmlFunctionPlus && function != EnumDSSXMLFunction.DssXmlFunctionMinus;
    }

    private static boolean isLogical(int function) {
        return function == EnumDSSXMLFunction.DssXmlFunctionAnd || function == EnumDSSXMLFunction.DssXmlFunctionOr
            || function == EnumDSSXMLFunction.DssXmlFunctionNot;
    }

    private static String nonNull(String text) {
        return (text == null) ? "" : text;
    }
}
