package com.ralrerix.web.objects;

public interface WebPromptAnswer extends WebObjectInfo {

    public WebPrompt getPrompt();

    /**
     * Throws IllegalArgumentException when a non-null prompt has a different type; null is
     * accepted and unbinds the prompt.
     */
    public void setPrompt(WebPrompt prompt) throws IllegalArgumentException;

    public int getReuse();

    public void setReuse(int reuse);

    public void populate() throws WebObjectsException;
}
