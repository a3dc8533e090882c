package com.ralrerix.web.objects;

/**
 * Where a prompt is used: the object holding it and the prompt instance number there.
 */
public interface WebPromptLocation {

    /**
     * Returns the ID of the object the prompt is located in.
     */
    public String getId();

    /**
     * Returns the type of the object the prompt is located in.
     */
    public String getType();

    /**
     * Returns the prompt instance number (pin) of the prompt in that object.
     */
    public String getPin();
}
