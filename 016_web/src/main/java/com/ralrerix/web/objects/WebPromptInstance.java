/*
 * Declares one prompt instance: its prompt definition, which can be replaced, its dormant and
 * system-prompt flags, and its PIN.
 */
package com.ralrerix.web.objects;

public interface WebPromptInstance {

    public WebPrompt getPromptDef();

    public boolean isDormant();

    public boolean isSystemPrompt();

    public void setSystemPrompt(boolean systemPrompt);

    public int getPin();

    public void setPromptDef(WebPrompt oPromptDef) throws WebObjectsException;
}
