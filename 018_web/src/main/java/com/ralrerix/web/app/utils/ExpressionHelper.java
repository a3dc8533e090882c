package com.ralrerix.web.app.utils;

import com.ralrerix.utils.localization.LocaleInfo;
import com.ralrerix.web.app.beans.GUIOperator;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Messages;
import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.objects.WebAttributeForm;
import com.ralrerix.web.objects.WebAttributeForms;
import com.ralrerix.web.objects.WebConstantNode;
import com.ralrerix.web.objects.WebDimty;
import com.ralrerix.web.objects.WebExpression;
import com.ralrerix.web.objects.WebFilter;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebNode;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebOperatorNode;
import com.ralrerix.web.objects.WebShortcutNode;
import com.ralrerix.web.objects.WebWorkingSet;
import com.ralrerix.webapi.EnumDSSXMLFunction;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Helpers of the expression editors: the operators offered for attribute, metric and prompt
 * qualifications, their names, the option values of the objects and forms a qualification is on,
 * and facts about expressions.
 * <p>
 * An operator option has the value "function~functionType". Function type 1 is a plain
 * comparison; 2 (rank) and 3 (percent) are the highest and lowest qualifications of metrics.
 * An object option has the value "id|type|name", an attribute form option
 * "attributeID|formID|dataType|attributeName|formName".
 */
public class ExpressionHelper {

    /** The browse forms of an attribute. */
    public static final int ATTR_BROWSE_FORMS = 1;

    /** All the forms of an attribute. */
    public static final int ATTR_ALL_FORMS = 2;

    /** The forms of an attribute on the template. */
    public static final int ATTR_TEMPLATE_FORMS = 3;

    /** Operators of all qualifications. */
    private static final int OPERATORS_GENERIC = 0;

    /** Operators of attribute qualifications. */
    private static final int OPERATORS_ATTRIBUTE = 1;

    /** Operators of metric qualifications. */
    private static final int OPERATORS_METRIC = 2;

    /** Operators of attribute qualifications on a list of elements. */
    private static final int OPERATORS_ATTRIBUTE_LIST = 7;

    /** Function type of comparisons. */
    private static final int FUNCTION_TYPE_GENERIC = 1;

    /** Function type of rank qualifications. */
    private static final int FUNCTION_TYPE_RANK = 2;

    /** Function type of percent qualifications. */
    private static final int FUNCTION_TYPE_PERCENT = 3;

    /** The function of "in the list, with the descendants" of recursive attributes. */
    private static final int FUNCTION_IN_WITH_DESCENDANTS = 187;

    /** Dimensionality unit types of attributes and dimensions, and of the report level. */
    private static final int DIMTY_UNIT_ATTRIBUTE = -1;
    private static final int DIMTY_UNIT_DIMENSION = -2;
    private static final int DIMTY_UNIT_REPORT_LEVEL = -4;

    /** Object types of metrics and attributes. */
    private static final int TYPE_METRIC = 4;
    private static final int TYPE_ATTRIBUTE = 12;

    /** Separator of the parts of an object or form option value. */
    private static final String VALUE_SEPARATOR = "|";

    /** Separator of the values of a constant list, for example the two values of a between. */
    private static final String CONSTANT_SEPARATOR = ";";

    /** Operator names: function, descriptor ID, English name. */
    private static final Object[][] OPERATOR_NAMES = {
        { Integer.valueOf(EnumDSSXMLFunction.DssXmlFunctionEquals), Integer.valueOf(2795), "Equals" },
        { Integer.valueOf(EnumDSSXMLFunction.DssXmlFunctionNotEqual), Integer.valueOf(2796), "Does not equal" },
        { Integer.valueOf(EnumDSSXMLFunction.DssXmlFunctionGreater), Integer.valueOf(521), "Greater than" },
        { Integer.valueOf(EnumDSSXMLFunction.DssXmlFunctionGreaterEqual), Integer.valueOf(522), "Greater than or equal to" },
        { Integer.valueOf(EnumDSSXMLFunction.DssXmlFunctionLess), Integer.valueOf(523), "Less than" },
        { Integer.valueOf(EnumDSSXMLFunction.DssXmlFunctionLessEqual), Integer.valueOf(524), "Less than or equal to" },
        { Integer.valueOf(EnumDSSXMLFunction.DssXmlFunctionBetween), Integer.valueOf(696), "Between" },
        { Integer.valueOf(EnumDSSXMLFunction.DssXmlFunctionNotBetween), Integer.valueOf(746), "Not between" },
        { Integer.valueOf(EnumDSSXMLFunction.DssXmlFunctionIn), Integer.valueOf(587), "In list" },
        { Integer.valueOf(EnumDSSXMLFunction.DssXmlFunctionNotIn), Integer.valueOf(2204), "Not in list" },
        { Integer.valueOf(EnumDSSXMLFunction.DssXmlFunctionLike), Integer.valueOf(525), "Like" },
        { Integer.valueOf(EnumDSSXMLFunction.DssXmlFunctionNotLike), Integer.valueOf(526), "Not like" },
        { Integer.valueOf(EnumDSSXMLFunction.DssXmlFunctionBeginsWith), Integer.valueOf(687), "Begins with" },
        { Integer.valueOf(EnumDSSXMLFunction.DssXmlFunctionContains), Integer.valueOf(686), "Contains" },
        { Integer.valueOf(EnumDSSXMLFunction.DssXmlFunctionIsNull), Integer.valueOf(2202), "Is null" },
        { Integer.valueOf(EnumDSSXMLFunction.DssXmlFunctionIsNotNull), Integer.valueOf(2203), "Is not null" },
        { Integer.valueOf(EnumDSSXMLFunction.DssXmlFunctionAnd), Integer.valueOf(701), "And" },
        { Integer.valueOf(EnumDSSXMLFunction.DssXmlFunctionOr), Integer.valueOf(2201), "Or" },
        { Integer.valueOf(EnumDSSXMLFunction.DssXmlFunctionNot), Integer.valueOf(1099), "Not" },
        { Integer.valueOf(EnumDSSXMLFunction.DssXmlFunctionEndsWith), null, "Ends with" },
        { Integer.valueOf(EnumDSSXMLFunction.DssXmlFunctionNotContains), null, "Does not contain" },
        { Integer.valueOf(EnumDSSXMLFunction.DssXmlFunctionNotBeginsWith), null, "Does not begin with" },
        { Integer.valueOf(EnumDSSXMLFunction.DssXmlFunctionNotEndsWith), null, "Does not end with" },
        { Integer.valueOf(FUNCTION_IN_WITH_DESCENDANTS), null, "In list, with descendants" },
    };

    /** The comparisons. */
    private static final int[] COMPARISONS = {
        EnumDSSXMLFunction.DssXmlFunctionEquals, EnumDSSXMLFunction.DssXmlFunctionNotEqual,
        EnumDSSXMLFunction.DssXmlFunctionGreater, EnumDSSXMLFunction.DssXmlFunctionGreaterEqual,
        EnumDSSXMLFunction.DssXmlFunctionLess, EnumDSSXMLFunction.DssXmlFunctionLessEqual,
        EnumDSSXMLFunction.DssXmlFunctionBetween, EnumDSSXMLFunction.DssXmlFunctionNotBetween };

    /** The operators on text. */
    private static final int[] TEXT_OPERATORS = {
        EnumDSSXMLFunction.DssXmlFunctionLike, EnumDSSXMLFunction.DssXmlFunctionNotLike,
        EnumDSSXMLFunction.DssXmlFunctionContains, EnumDSSXMLFunction.DssXmlFunctionNotContains,
        EnumDSSXMLFunction.DssXmlFunctionBeginsWith, EnumDSSXMLFunction.DssXmlFunctionNotBeginsWith,
        EnumDSSXMLFunction.DssXmlFunctionEndsWith, EnumDSSXMLFunction.DssXmlFunctionNotEndsWith };

    /** The null tests. */
    private static final int[] NULL_OPERATORS = {
        EnumDSSXMLFunction.DssXmlFunctionIsNull, EnumDSSXMLFunction.DssXmlFunctionIsNotNull };

    /** The list operators. */
    private static final int[] LIST_OPERATORS = {
        EnumDSSXMLFunction.DssXmlFunctionIn, EnumDSSXMLFunction.DssXmlFunctionNotIn };

    /** The highest and lowest qualifications of metrics: function, English name of the rank form. */
    private static final Object[][] RANK_OPERATORS = {
        { Integer.valueOf(EnumDSSXMLFunction.DssXmlFunctionGreaterEqual), "Highest", Boolean.FALSE },
        { Integer.valueOf(EnumDSSXMLFunction.DssXmlFunctionLessEqual), "Lowest", Boolean.TRUE } };

    private ExpressionHelper() {
    }

    /**
     * One operator of the lists of operators.
     */
    private static class Operator implements GUIOperator {
        private int dssFunction;
        private int webFunction;
        private int functionType;
        private boolean ascending;
        private String displayName;

        Operator(int function, int functionType, boolean ascending, String displayName) {
            this.dssFunction = function;
            this.webFunction = function;
            this.functionType = functionType;
            this.ascending = ascending;
            this.displayName = displayName;
        }

        public int getDSSFunction() {
            return dssFunction;
        }

        public void setDSSFunction(int dssFunction) {
            this.dssFunction = dssFunction;
        }

        public int getWebFunction() {
            return webFunction;
        }

        public void setWebFunction(int webFunction) {
            this.webFunction = webFunction;
        }

        public int getFunctionType() {
            return functionType;
        }

        public void setFunctionType(int functionType) {
            this.functionType = functionType;
        }

        public boolean isAscending() {
            return ascending;
        }

        public void setAscending(boolean ascending) {
            this.ascending = ascending;
        }

        public String getDisplayName() {
            return displayName;
        }

        public void setDisplayName(String display) {
            this.displayName = display;
        }
    }

    /**
     * @return The name of the operator in the language of the messages
     */
    public static String toOperatorName(int function, int functionType, Messages messages) {
        if (functionType == FUNCTION_TYPE_RANK || functionType == FUNCTION_TYPE_PERCENT) {
            for (int i = 0; i < RANK_OPERATORS.length; i++) {
                if (((Integer) RANK_OPERATORS[i][0]).intValue() == function) {
                    String name = (String) RANK_OPERATORS[i][1];
                    return functionType == FUNCTION_TYPE_PERCENT ? name + " %" : name;
                }
            }
        }
        for (int i = 0; i < OPERATOR_NAMES.length; i++) {
            if (((Integer) OPERATOR_NAMES[i][0]).intValue() == function) {
                String english = (String) OPERATOR_NAMES[i][2];
                Integer descriptor = (Integer) OPERATOR_NAMES[i][1];
                if (descriptor == null || messages == null) {
                    return english;
                }
                return messages.getString("mstrWeb." + descriptor, english);
            }
        }
        return String.valueOf(function);
    }

    /**
     * @param type 0 for all qualifications, 1 for attributes, 2 for metrics, 7 for lists of elements
     * @return The operators of the qualifications of the type
     */
    public static GUIOperator[] getOperators(int type, Messages messages) {
        List<GUIOperator> operators = new ArrayList<GUIOperator>();
        switch (type) {
        case OPERATORS_ATTRIBUTE:
            addOperators(operators, COMPARISONS, messages);
            addOperators(operators, TEXT_OPERATORS, messages);
            addOperators(operators, NULL_OPERATORS, messages);
            break;
        case OPERATORS_METRIC:
            addOperators(operators, COMPARISONS, messages);
            addOperators(operators, NULL_OPERATORS, messages);
            addRankOperators(operators, messages);
            break;
        case OPERATORS_ATTRIBUTE_LIST:
            addOperators(operators, LIST_OPERATORS, messages);
            break;
        case OPERATORS_GENERIC:
        default:
            addOperators(operators, COMPARISONS, messages);
            addOperators(operators, NULL_OPERATORS, messages);
            break;
        }
        return operators.toArray(new GUIOperator[operators.size()]);
    }

    private static void addOperators(List<GUIOperator> operators, int[] functions, Messages messages) {
        for (int i = 0; i < functions.length; i++) {
            operators.add(new Operator(functions[i], FUNCTION_TYPE_GENERIC, false,
                    toOperatorName(functions[i], FUNCTION_TYPE_GENERIC, messages)));
        }
    }

    private static void addRankOperators(List<GUIOperator> operators, Messages messages) {
        int[] types = { FUNCTION_TYPE_RANK, FUNCTION_TYPE_PERCENT };
        for (int t = 0; t < types.length; t++) {
            for (int i = 0; i < RANK_OPERATORS.length; i++) {
                int function = ((Integer) RANK_OPERATORS[i][0]).intValue();
                operators.add(new Operator(function, types[t], ((Boolean) RANK_OPERATORS[i][2]).booleanValue(),
                        toOperatorName(function, types[t], messages)));
            }
        }
    }

    /**
     * Writes the operators as options, the one of the function and type selected.
     */
    private static void renderOperators(MarkupOutput out, GUIOperator[] operators, int selectedFunction, int selectedType) {
        for (int i = 0; i < operators.length; i++) {
            GUIOperator operator = operators[i];
            boolean selected = operator.getDSSFunction() == selectedFunction
                    && (selectedType <= 0 || operator.getFunctionType() == selectedType);
            renderOption(out, operator.getDSSFunction() + "~" + operator.getFunctionType(), operator.getDisplayName(), selected);
        }
    }

    private static void renderOption(MarkupOutput out, String value, String text, boolean selected) {
        out.append("<OPTION VALUE=\"");
        out.appendHtml(value);
        out.append("\"");
        if (selected) {
            out.append(" SELECTED");
        }
        out.append(">");
        out.appendHtml(text);
        out.append("</OPTION>");
    }

    private static GUIOperator[] filter(GUIOperator[] operators, boolean keepRank) {
        List<GUIOperator> kept = new ArrayList<GUIOperator>();
        for (int i = 0; i < operators.length; i++) {
            if (keepRank || operators[i].getFunctionType() == FUNCTION_TYPE_GENERIC) {
                kept.add(operators[i]);
            }
        }
        return kept.toArray(new GUIOperator[kept.size()]);
    }

    /**
     * Writes the operators of attribute qualifications; comparing with another unit only offers the
     * comparisons.
     */
    public static void displayAQOperators(MarkupOutput out, Messages messages, int selectedFunction, boolean useUnitComparison) {
        GUIOperator[] operators = useUnitComparison ? filter(toOperators(COMPARISONS, messages), false)
                : getOperators(OPERATORS_ATTRIBUTE, messages);
        renderOperators(out, operators, selectedFunction, FUNCTION_TYPE_GENERIC);
    }

    private static GUIOperator[] toOperators(int[] functions, Messages messages) {
        List<GUIOperator> operators = new ArrayList<GUIOperator>();
        addOperators(operators, functions, messages);
        return operators.toArray(new GUIOperator[operators.size()]);
    }

    /**
     * Writes the operators of attribute qualifications on lists of elements.
     */
    public static void displayAQListOperators(MarkupOutput out, Messages messages, int selectedFunction) {
        displayAQListOperators(out, messages, selectedFunction, false);
    }

    /**
     * Writes the operators of attribute qualifications on lists of elements; recursive attributes also
     * offer the list with the descendants of its elements.
     */
    public static void displayAQListOperators(MarkupOutput out, Messages messages, int selectedFunction, boolean recursiveAttribute) {
        GUIOperator[] operators = getOperators(OPERATORS_ATTRIBUTE_LIST, messages);
        if (recursiveAttribute) {
            GUIOperator[] withDescendants = new GUIOperator[operators.length + 1];
            System.arraycopy(operators, 0, withDescendants, 0, operators.length);
            withDescendants[operators.length] = new Operator(FUNCTION_IN_WITH_DESCENDANTS, FUNCTION_TYPE_GENERIC, false,
                    toOperatorName(FUNCTION_IN_WITH_DESCENDANTS, FUNCTION_TYPE_GENERIC, messages));
            operators = withDescendants;
        }
        renderOperators(out, operators, selectedFunction, FUNCTION_TYPE_GENERIC);
    }

    /**
     * Writes the operators of metric qualifications; the highest and lowest qualifications only when
     * comparing by rank or percent is allowed.
     */
    public static void displayMQOperators(MarkupOutput out, Messages messages, int selectedFunction, int selectedType,
            boolean useRankAndPercent) {
        displayMQOperators(out, messages, selectedFunction, selectedType, useRankAndPercent, false);
    }

    /**
     * Writes the operators of metric qualifications.
     *
     * @param includeNullOperators true to also offer the null tests
     */
    public static void displayMQOperators(MarkupOutput out, Messages messages, int selectedFunction, int selectedType,
            boolean useRankAndPercent, boolean includeNullOperators) {
        List<GUIOperator> operators = new ArrayList<GUIOperator>();
        addOperators(operators, COMPARISONS, messages);
        if (includeNullOperators) {
            addOperators(operators, NULL_OPERATORS, messages);
        }
        if (useRankAndPercent) {
            addRankOperators(operators, messages);
        }
        renderOperators(out, operators.toArray(new GUIOperator[operators.size()]), selectedFunction, selectedType);
    }

    /**
     * Writes the operators of a qualification prompt.
     *
     * @param type The operator type: 1 for attributes, 2 for metrics
     * @param isMetricQualification true to offer the highest and lowest qualifications of metrics
     */
    public static void displayPromptOperators(MarkupOutput out, Messages messages, int selectedFunction, int type,
            boolean isMetricQualification) {
        GUIOperator[] operators = filter(getOperators(type, messages), isMetricQualification);
        renderOperators(out, operators, selectedFunction, 0);
    }

    /**
     * Writes the operators of a qualification prompt on an MDX cube: the comparisons, and the text
     * operators for attributes.
     */
    public static void displayPromptMDXOperators(MarkupOutput out, Messages messages, int selectedFunction, boolean isMetricQualification) {
        displayPromptMDXOperators(out, messages, selectedFunction, isMetricQualification, false);
    }

    /**
     * Writes the operators of a qualification prompt on an MDX cube.
     *
     * @param includeNullOperators true to also offer the null tests
     */
    public static void displayPromptMDXOperators(MarkupOutput out, Messages messages, int selectedFunction, boolean isMetricQualification,
            boolean includeNullOperators) {
        List<GUIOperator> operators = new ArrayList<GUIOperator>();
        addOperators(operators, COMPARISONS, messages);
        if (!isMetricQualification) {
            addOperators(operators, new int[] { EnumDSSXMLFunction.DssXmlFunctionBeginsWith, EnumDSSXMLFunction.DssXmlFunctionContains },
                    messages);
        }
        if (includeNullOperators) {
            addOperators(operators, NULL_OPERATORS, messages);
        }
        renderOperators(out, operators.toArray(new GUIOperator[operators.size()]), selectedFunction, 0);
    }

    /**
     * Writes the only operator a prompt allows.
     */
    public static void displayRestrictedPromptOperators(MarkupOutput out, Messages messages, Integer restrictedFunction) {
        int function = restrictedFunction.intValue();
        renderOption(out, function + "~" + FUNCTION_TYPE_GENERIC, toOperatorName(function, FUNCTION_TYPE_GENERIC, messages), true);
    }

    /**
     * Writes the metrics of the working set as options, the one of the ID selected.
     */
    public static void displayWorkingSetMetrics(MarkupOutput out, WebWorkingSet workingSet, String selectedID) throws WebObjectsException {
        WebFolder objects = workingSet.getWorkingSetObjects();
        for (int i = 0; objects != null && i < objects.size(); i++) {
            WebObjectInfo object = objects.get(i);
            if (object.getType() == TYPE_METRIC) {
                String name = workingSet.getAlias(object);
                renderOption(out, formatObjectInfoValue(object.getID(), TYPE_METRIC, name), name, object.getID().equals(selectedID));
            }
        }
    }

    /**
     * Writes the forms of the attributes of the working set as options, the one of the attribute and
     * form selected.
     */
    public static void displayWorkingSetAttributeForms(MarkupOutput out, WebWorkingSet workingSet, String selectedAttributeID,
            String selectedFormID) throws WebObjectsException {
        WebFolder objects = workingSet.getWorkingSetObjects();
        for (int i = 0; objects != null && i < objects.size(); i++) {
            WebObjectInfo object = objects.get(i);
            if (object.getType() == TYPE_ATTRIBUTE) {
                WebAttribute attribute = (WebAttribute) object;
                String name = workingSet.getAlias(attribute);
                WebAttributeForms forms = workingSet.getWorkingSetForms(attribute);
                for (int j = 0; forms != null && j < forms.size(); j++) {
                    WebAttributeForm form = forms.get(j);
                    String formName = getFormName(form);
                    boolean selected = attribute.getID().equals(selectedAttributeID) && form.getID().equals(selectedFormID);
                    renderOption(out, formatAttributeFormValue(attribute.getID(), form.getID(), form.getBaseAttributeFormDataType(), name, formName),
                            formatAttributeFormDisplay(name, formName), selected);
                }
            }
        }
    }

    /**
     * Writes the forms of the attribute as options, the one of the name selected.
     *
     * @param formsCollection ATTR_BROWSE_FORMS, ATTR_ALL_FORMS or ATTR_TEMPLATE_FORMS
     * @param workingSet The working set the forms are read from, or null to read them from the attribute
     */
    public static void displayAttributeForms(MarkupOutput out, Messages messages, WebAttribute attribute, String selectedFormName,
            int formsCollection, WebWorkingSet workingSet) {
        if (attribute == null) {
            return;
        }
        WebAttributeForms forms;
        if (workingSet != null && !workingSet.isDerivedAttribute(attribute)) {
            forms = formsCollection == ATTR_ALL_FORMS ? workingSet.getForms(attribute) : workingSet.getViewForms(attribute);
        } else if (formsCollection == ATTR_BROWSE_FORMS) {
            forms = attribute.getBrowseForms();
        } else if (formsCollection == ATTR_TEMPLATE_FORMS) {
            forms = attribute.getTemplateForms();
        } else {
            forms = attribute.getForms();
        }
        for (int i = 0; forms != null && i < forms.size(); i++) {
            WebAttributeForm form = forms.get(i);
            String formName = getFormName(form);
            renderOption(out, form.getID() + VALUE_SEPARATOR + form.getBaseAttributeFormDataType(), formName, formName.equals(selectedFormName));
        }
    }

    private static String getFormName(WebAttributeForm form) {
        String name = form.getUseName();
        return (name == null || name.length() == 0) ? form.getDisplayName() : name;
    }

    /**
     * @return The option value of an object: "id|type|name"
     */
    public static String formatObjectInfoValue(String id, int type, String name) {
        return id + VALUE_SEPARATOR + type + VALUE_SEPARATOR + name;
    }

    /**
     * @return The option value of an attribute form: "attributeID|formID|dataType|attributeName|formName"
     */
    public static String formatAttributeFormValue(String attributeID, String formID, int dataType, String attributeName, String formName) {
        return attributeID + VALUE_SEPARATOR + formID + VALUE_SEPARATOR + dataType + VALUE_SEPARATOR + attributeName + VALUE_SEPARATOR
                + formName;
    }

    /**
     * @return The option value of a form of the attribute being qualified: "formID|dataType"
     */
    public static String formatAttributeFormValueForSingleAttr(String formID, int dataType, String formName) {
        return formID + VALUE_SEPARATOR + dataType;
    }

    /**
     * @return The text of an attribute form: "attribute (form)"
     */
    public static String formatAttributeFormDisplay(String attributeName, String formName) {
        if (formName == null || formName.length() == 0) {
            return attributeName;
        }
        return attributeName + " (" + formName + ")";
    }

    /**
     * @return true when the ID holds "~", so the parts of its option value need the special separator
     */
    public static boolean useItemSpecialSeparator(String id) {
        return id != null && id.indexOf('~') >= 0;
    }

    /**
     * @return true when the expression has no qualification
     */
    public static boolean isFilterEmpty(WebExpression expression) {
        if (expression == null) {
            return true;
        }
        WebNode root = expression.getRootNode();
        return root == null || !root.hasChildNodes();
    }

    /**
     * @return true when the answer holds more than one qualification, so it can't be shown as one
     */
    public static boolean isExpressionAnswerComplex(WebExpression expression, int expressionType) {
        return expression != null && expression.getSubExpressionCount() > 1;
    }

    /**
     * @return The constant of the node, or the constants of the operator node separated by ";", with the
     *         decimal separator of the locale for numbers
     */
    public static String getConstantText(WebNode node, Messages messages, Locale locale) {
        if (node == null) {
            return "";
        }
        if (node instanceof WebConstantNode) {
            return localizeConstant((WebConstantNode) node, locale);
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < node.getChildCount(); i++) {
            WebNode child = node.getChild(i);
            if (child instanceof WebConstantNode) {
                if (text.length() > 0) {
                    text.append(CONSTANT_SEPARATOR);
                }
                text.append(localizeConstant((WebConstantNode) child, locale));
            }
        }
        return text.toString();
    }

    private static String localizeConstant(WebConstantNode node, Locale locale) {
        String value = node.getValue();
        if (value == null) {
            return "";
        }
        if (locale != null && isNumber(value)) {
            return value.replace('.', LocaleInfo.getInstance(locale).getDecimalSeparator());
        }
        return value;
    }

    private static boolean isNumber(String value) {
        try {
            Double.parseDouble(value);
            return true;
        } catch (NumberFormatException nfe) {
            return false;
        }
    }

    /**
     * @return The output level of the metric of a qualification: 0 the metric's own level, 1 the
     *         report level, 2 no level, 3 the attributes of the dimensionality
     */
    public static int getDimtyOutputLevel(WebNode node) {
        WebDimty dimty = node != null ? node.getDimensionality() : null;
        if (dimty == null || dimty.isEmpty()) {
            return 0;
        }
        boolean reportLevel = false;
        for (int i = 0; i < dimty.size(); i++) {
            int unitType = dimty.get(i).getUnitType();
            if (unitType == DIMTY_UNIT_ATTRIBUTE || unitType == DIMTY_UNIT_DIMENSION) {
                return 3;
            }
            if (unitType == DIMTY_UNIT_REPORT_LEVEL) {
                reportLevel = true;
            }
        }
        return reportLevel ? 1 : 2;
    }

    /**
     * Writes the tree of the expression of the filter as XML, one element per node, for debugging.
     */
    public static void renderFilterDebugInfo(MarkupOutput out, WebFilter filter, int depth) {
        WebExpression expression = filter != null ? filter.getExpression() : null;
        if (expression != null && expression.getRootNode() != null) {
            renderNodeDebugInfo(out, expression.getRootNode(), depth);
        }
    }

    private static void renderNodeDebugInfo(MarkupOutput out, WebNode node, int depth) {
        for (int i = 0; i < depth; i++) {
            out.append("  ");
        }
        out.append("<node type=\"" + node.getNodeType() + "\" key=\"" + node.getKey() + "\"");
        if (node instanceof WebOperatorNode) {
            WebOperatorNode operator = (WebOperatorNode) node;
            out.append(" function=\"" + operator.getFunction() + "\" functionType=\"" + operator.getFunctionType() + "\"");
        } else if (node instanceof WebConstantNode) {
            out.append(" value=\"");
            out.appendHtml(((WebConstantNode) node).getValue());
            out.append("\"");
        } else if (node instanceof WebShortcutNode && ((WebShortcutNode) node).getTarget() != null) {
            out.append(" target=\"" + ((WebShortcutNode) node).getTarget().getID() + "\"");
        }
        out.append(" name=\"");
        out.appendHtml(node.getDisplayName());
        out.append("\">\n");
        for (int i = 0; i < node.getChildCount(); i++) {
            renderNodeDebugInfo(out, node.getChild(i), depth + 1);
        }
        for (int i = 0; i < depth; i++) {
            out.append("  ");
        }
        out.append("</node>\n");
    }
}
