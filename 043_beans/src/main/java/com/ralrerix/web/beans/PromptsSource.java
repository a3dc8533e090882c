package com.ralrerix.web.beans;

import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebPrompts;

public interface PromptsSource {

    public int getType();

    /**
     * Always throws, so subclasses must override it to supply prompts.
     */
    public WebPrompts getWebPrompts() throws WebObjectsException;
}
