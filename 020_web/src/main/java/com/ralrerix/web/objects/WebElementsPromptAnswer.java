/*
 * The prompt answer whose value is an elements collection, set and read back through this pair.
 */
package com.ralrerix.web.objects;

public interface WebElementsPromptAnswer extends WebPromptAnswer {

    public void setAnswer(WebElements answer) throws WebObjectsException;

    public WebElements getAnswer();
}
