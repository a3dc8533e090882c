/*
 * Prompt answer that holds a dimensionality, replaced as a whole and read back.
 */
package com.ralrerix.web.objects;

public interface WebDimtyPromptAnswer extends WebPromptAnswer {

    public void setAnswer(WebDimty answer) throws WebObjectsException;

    public WebDimty getAnswer();
}
