package com.ralrerix.web.objects;

/**
 * Represents a promptable node which can be a prompt site.
 */
public interface WebPromptableNode extends WebNode, WebPromptSite {
    /**
     * Returns the prompt instances placed on this node.
     * 
     * @return the node's prompt instances, created empty on first use
     */
    public WebPromptInstances getPromptInstances();

    /**
     * Checks whether anything within this promptable node is using prompts that
     * are not system-generated. Another way to state this is that it returns
     * false if everything under this node uses optional, anonymous system
     * prompts. Returns true otherwise.
     * 
     * @return true if any non-system prompt or optional prompt under this node
     */
    default boolean containsNonSystemPrompts() {
        // By default this reports no non-system prompts; implementers must override it to report
        // any.
        return false;
    }
}
