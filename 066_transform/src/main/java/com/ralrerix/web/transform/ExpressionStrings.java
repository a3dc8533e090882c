package com.ralrerix.web.transform;

import com.ralrerix.web.objects.WebNode;
import com.ralrerix.web.objects.rw.RWDataSets;

/**
 * The localized words of an expression node, built by {@link #buildExpressionParts(WebNode)} and
 * read by name.
 * <p>
 * The parts are {@link #PART_EXPRESSION} (the whole text), and for a comparison
 * {@link #PART_LEFT_OPERAND}, {@link #PART_ATTRIBUTE_FORM} (when the left operand is a form of an
 * attribute), {@link #PART_OPERATOR} and {@link #PART_RIGHT_OPERAND}. A part the node has no
 * words for is absent.
 */
public interface ExpressionStrings {

    public static final String PART_EXPRESSION = "expression"; //$NON-NLS-1$

    public static final String PART_LEFT_OPERAND = "leftOperand"; //$NON-NLS-1$

    public static final String PART_ATTRIBUTE_FORM = "attrForm"; //$NON-NLS-1$

    public static final String PART_OPERATOR = "operator"; //$NON-NLS-1$

    public static final String PART_RIGHT_OPERAND = "rightOperand"; //$NON-NLS-1$

    /**
     * Builds the parts of the node, in place of those built before.
     */
    public void buildExpressionParts(WebNode node);

    /**
     * @return the whole text of the expression built, "" when none was
     */
    public String getExpressionStr();

    /**
     * @return the part of that name, null when the expression has none
     */
    public String getPart(String name);

    public boolean hasPart(String name);

    /**
     * @return the text of a constant node
     */
    public String getConstNodeVal(WebNode node);

    public void setDataSets(RWDataSets dataSets);

    /**
     * True means to use operators in place of keyword such as + for Plus.
     */
    public void setUseMathOperators(boolean useMathOperators);

    public void setShowDynamicDatesAsStatic(boolean showDynamicDatesAsStatic);
}
