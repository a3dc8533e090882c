package com.ralrerix.web.objects;

import java.util.Iterator;

public interface WebUserAnswers {

    public WebPromptAnswer get(int index);

    public int size();

    public Iterator getAnswers();

    public WebPromptAnswer getDefaultAnswer();

    public void delete(WebPromptAnswer promptAnswer) throws WebObjectsException;

    public void save(WebPromptAnswer promptAnswer) throws WebObjectsException;

    /**
     * The answer is not added to the list until save is called.
     */
    public WebPromptAnswer newPromptAnswer();
}
