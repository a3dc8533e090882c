package com.ralrerix.web.objects;

import com.ralrerix.web.beans.DerivedElementBean;
import com.ralrerix.webapi.EnumDSSXMLFunction;

/**
 * Builds derived elements outside an editor, and describes the operators a calculation element
 * can be edited with: the four arithmetic operators, written between two operands, and the
 * aggregation functions, written around any number of operands.
 */
public class WebDerivedElementsHelper
{
    /**
     * One operator of a calculation element.
     */
    public static class Operator
    {
        /** 1 for an arithmetic operator between two operands, 2 for a function over its operands */
        public final int type;

        /** the function code of the operator node */
        public final int function;

        private final String name;

        Operator(int type, int function, String name)
        {
            this.type = type;
            this.function = function;
            this.name = name;
        }

        /**
         * The symbol of an arithmetic operator or the name of a function.
         */
        public String getName()
        {
            return name;
        }

        /**
         * The attribute an option of the operator list carries, telling the client the operator type.
         */
        public String getTypeAttr()
        {
            return "optype=\"" + type + "\"";
        }
    }

    /** the operators a calculation element can be edited with, in the order they are offered */
    public static final Operator[] operators = {
        new Operator(1, EnumDSSXMLFunction.DssXmlFunctionPlus, "+"),
        new Operator(1, EnumDSSXMLFunction.DssXmlFunctionMinus, "-"),
        new Operator(1, EnumDSSXMLFunction.DssXmlFunctionTimes, "*"),
        new Operator(1, EnumDSSXMLFunction.DssXmlFunctionDivide, "/"),
        new Operator(2, EnumDSSXMLFunction.DssXmlFunctionSum, "Sum"),
        new Operator(2, EnumDSSXMLFunction.DssXmlFunctionCount, "Count"),
        new Operator(2, EnumDSSXMLFunction.DssXmlFunctionAvg, "Avg"),
        new Operator(2, EnumDSSXMLFunction.DssXmlFunctionMin, "Min"),
        new Operator(2, EnumDSSXMLFunction.DssXmlFunctionMax, "Max"),
        new Operator(2, EnumDSSXMLFunction.DssXmlFunctionProduct, "Product"),
        new Operator(2, EnumDSSXMLFunction.DssXmlFunctionMedian, "Median"),
        new Operator(2, EnumDSSXMLFunction.DssXmlFunctionMode, "Mode"),
        new Operator(2, EnumDSSXMLFunction.DssXmlFunctionStdev, "Stdev"),
        new Operator(2, EnumDSSXMLFunction.DssXmlFunctionVar, "Var"),
        new Operator(2, EnumDSSXMLFunction.DssXmlFunctionGeomean, "Geomean")
    };

    private WebObjectsFactory factory;

    private WebAttribute attribute;

    /**
     * @param attribute the attribute new elements belong to when none is given; may be null
     */
    public WebDerivedElementsHelper(WebObjectsFactory factory, WebAttribute attribute)
    {
        this.factory = factory;
        this.attribute = attribute;
    }

    /**
     * A new element of the given type (1 list, 2 calculation, 3 filter, 4 all others) and ID.
     */
    public WebDerivedElement newDerivedElement(int type, String id, WebAttribute att)
    {
        return new WebDerivedElementImpl(factory, type, id, att != null ? att : attribute);
    }

    /**
     * True when the element of 'bean' is a single operator from the table over elements, constants
     * and other derived elements only, so it can be edited with the operator list.
     */
    public static boolean isSimpleExpression(DerivedElementBean bean)
    {
        WebDerivedElement element = bean.getElement();
        WebOperatorNode node = element == null ? null : element.getCalculationNode();
        if (node == null || findOperator(node.getFunction()) == null)
            return false;
        for (int i = 0, n = node.getChildCount(); i < n; ++i)
        {
            int childType = node.getChild(i).getNodeType();
            if (childType != 2 && childType != 3 && childType != 5)
                return false;
        }
        return true;
    }

    /**
     * The function of the element's operator; Plus for an element without one.
     */
    public static int getCurrentFunction(DerivedElementBean bean)
    {
        WebDerivedElement element = bean.getElement();
        WebOperatorNode node = element == null ? null : element.getCalculationNode();
        return node == null ? EnumDSSXMLFunction.DssXmlFunctionPlus : node.getFunction();
    }

    /**
     * The table entry of the element's operator, or the first entry when it is not in the table.
     */
    public static Operator getCurrentOperator(DerivedElementBean bean)
    {
        Operator op = findOperator(getCurrentFunction(bean));
        return op != null ? op : operators[0];
    }

    private static Operator findOperator(int function)
    {
        for (int i = 0; i < operators.length; i++)
        {
            if (operators[i].function == function)
                return operators[i];
        }
        return null;
    }
}
