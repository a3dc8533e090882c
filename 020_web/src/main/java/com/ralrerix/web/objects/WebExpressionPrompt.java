package com.ralrerix.web.objects;

/**
 * Prompt whose answer is an expression (prompt type 3): a condition built on the origin object
 * of the prompt (an attribute, a metric or a hierarchy), of the kind its expression type gives.
 */
public interface WebExpressionPrompt extends WebPrompt {

    public WebExpression getAnswer();

    public WebExpression setAnswer(WebExpression newAnswer);

    public WebExpression getDefaultAnswer();

    public WebExpression getPreviousAnswer();

    /**
     * Returns the objects the user picks the expression's object from (the prompt's predefined
     * list), or null when the prompt has none and its origin gives the objects instead.
     */
    public WebFolder getSuggestedAnswers();

    /**
     * Same as getSuggestedAnswers(); with create an empty list is made when the prompt has none.
     */
    public WebFolder getSuggestedAnswers(boolean create);

    /**
     * Returns the object the expression is built on, or null when the prompt has none.
     */
    public WebObjectInfo getOrigin() throws WebObjectsException;

    /**
     * Same as getOrigin(); with populate the origin is populated first when it is not yet.
     */
    public WebObjectInfo getOrigin(boolean populate) throws WebObjectsException;

    public void setOrigin(WebObjectInfo newOrigin);

    /**
     * Returns the kind of expression the prompt asks for (EnumDSSXMLExpressionType).
     */
    public int getExpressionType();

    public void setExpressionType(int expressionType);

    /**
     * Returns which attribute forms are displayed: 0 all the user's forms, 1 the browse forms,
     * 2 the report display forms, -1 the custom forms of getCustomDisplayedForms().
     */
    public int getDisplayedForms();

    /**
     * Returns the forms displayed when getDisplayedForms() is -1, or null when the prompt has none.
     */
    public WebFolder getCustomDisplayedForms();

    /**
     * Returns the function the expression is offered with, or null when the prompt gives none.
     */
    public WebFunction getDefaultFunction();

    /**
     * Returns the MDX unit of the given attribute in the prompt's MDX cube, or null when the
     * prompt has no MDX cube or the cube has no unit for the attribute.
     */
    public WebMDXDisplayUnit getMDXDisplayUnit(WebAttribute attribute);
}
