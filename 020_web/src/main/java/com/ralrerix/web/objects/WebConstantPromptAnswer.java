/*
 * Prompt answer that holds a constant value as text, set and read as a string.
 */
package com.ralrerix.web.objects;

public interface WebConstantPromptAnswer extends WebPromptAnswer {

    public void setAnswer(String answer) throws WebObjectsException;

    public String getAnswer();
}
