/*
 * The answer of an objects prompt, held as a folder.
 */
package com.ralrerix.web.objects;

public interface WebObjectsPromptAnswer extends WebPromptAnswer {

    public void setAnswer(WebFolder answer) throws WebObjectsException;

    public WebFolder getAnswer();
}
