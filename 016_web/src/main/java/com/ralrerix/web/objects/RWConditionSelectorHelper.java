package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;

/**
 * Builds the expressions of condition and element selectors. A selector condition hangs under the
 * root of a new expression (an operator node of expression type 14): branch nodes (AND, OR, NOT)
 * have expression type 14, an element list has type 5 and a qualification on a metric type 10, on
 * an attribute form type 2. Several constants of one condition are given joined by ";".
 */
public class RWConditionSelectorHelper {

    private static final String CONSTANT_SEPARATOR = ";";

    private RWConditionSelectorHelper() {
    }

    /**
     * Builds the condition a selector applies: the function, of the given function type, on the
     * object (on one of its forms when formID is given) with the constants. An excluding selector
     * wraps the condition in a NOT.
     */
    public static WebExpression getControlExpression(WebObjectsFactory factory, String objectID, int objectType,
            String keyContext, int function, int functionType, String constants, String dataType, String formID,
            boolean isExclude) throws WebObjectsException {
        WebExpression exp = factory.getObjectSource().newExpression();
        WebNode parent = exp.getRootNode();
        if (isExclude) {
            parent = exp.createOperatorNode(14, 21, parent);
        }
        WebObjectInfo object = factory.getObjectSource().getObject(objectID, objectType);
        boolean onForm = objectType == 12 && StringUtils.isNotEmpty(formID);
        WebOperatorNode condition = exp.createOperatorNode(objectType == 12 ? 2 : 10, function, parent);
        ((WebOperatorNodeImpl) condition).setFunctionType(functionType);
        if (onForm) {
            WebAttributeForm form = (WebAttributeForm) factory.getObjectSource().getObject(formID, 21);
            exp.createFormShortcutNode((WebAttribute) object, form, condition);
        } else {
            exp.createShortcutNode(object, condition);
        }
        if (StringUtils.isNotEmpty(constants)) {
            int type = StringUtils.isNotEmpty(dataType) ? Integer.parseInt(dataType.trim()) : -1;
            String[] values = constants.split(CONSTANT_SEPARATOR);
            for (int i = 0; i < values.length; i++) {
                exp.createConstantNode(values[i], type, condition);
            }
        }
        return exp;
    }

    /**
     * The root of the expression, given the function.
     */
    public static WebOperatorNode getRootOperatorNode(WebExpression exp, int function) {
        WebOperatorNode root = (WebOperatorNode) exp.getRootNode();
        root.setFunction(function);
        return root;
    }

    /**
     * A new AND node under parent.
     */
    public static WebOperatorNode getAndOperatorNode(WebExpression exp, WebNode parent) {
        return exp.createOperatorNode(14, 19, parent);
    }

    /**
     * A new OR node under parent.
     */
    public static WebOperatorNode getOrOperatorNode(WebExpression exp, WebNode parent) {
        return exp.createOperatorNode(14, 20, parent);
    }

    /**
     * Fills an element list node (made by the caller) with the attribute and the one element; the
     * element shows value as its name, and the attribute shows attributeName until it is loaded.
     * isDerivedElement and formID do not change the node: a derived element's ID is kept as given.
     */
    public static WebElementsObjectNode getInListOperatorNode(WebObjectsFactory factory, WebExpression exp,
            String elementID, String value, String attributeID, String attributeName, int attributeType,
            WebOperatorNode inListNode, boolean isDerivedElement, String formID) throws WebObjectsException {
        return getInListOperatorNode(factory, exp, elementID, value, attributeID, attributeName, attributeType,
                inListNode, isDerivedElement);
    }

    public static WebElementsObjectNode getInListOperatorNode(WebObjectsFactory factory, WebExpression exp,
            String elementID, String value, String attributeID, String attributeName, int attributeType,
            WebOperatorNode inListNode, boolean isDerivedElement) throws WebObjectsException {
        WebObjectInfo attribute = factory.getObjectSource().getObject(attributeID, attributeType);
        WebShortcutNode shortcut = exp.createShortcutNode(attribute, inListNode);
        if (StringUtils.isNotEmpty(attributeName)) {
            shortcut.setDisplayName(attributeName);
        }
        WebElementsObjectNode elementsNode = exp.createElementsObjectNode(attribute, inListNode);
        elementsNode.getElements().add(elementID, null, value);
        return elementsNode;
    }

    /**
     * Adds under parent a test of the attribute's value being null (function 54), or not null (55)
     * when isNotNull is set.
     */
    public static WebOperatorNode getNULLOrNotNULLOperatorNode(WebObjectsFactory factory, WebExpression exp,
            WebNode parent, String attributeID, boolean isNotNull) throws WebObjectsException {
        WebOperatorNode test = exp.createOperatorNode(2, isNotNull ? 55 : 54, parent);
        exp.createShortcutNode(factory.getObjectSource().getObject(attributeID, 12), test);
        return test;
    }
}
