/*
 * The prompt answer whose value is an expression, set and read back through this pair.
 */
package com.ralrerix.web.objects;

public interface WebExpressionPromptAnswer extends WebPromptAnswer {

    public void setAnswer(WebExpression answer) throws WebObjectsException;

    public WebExpression getAnswer();
}
