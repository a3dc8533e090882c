package com.ralrerix.web.app.beans;

/**
 * AppBean for Constant prompts.
 */
public interface PromptConstantAppBean extends PromptAppBean
{
    /**
     * @return the current answer of the prompt, or null if it has none
     */
    String getAnswer();
    
    
}
