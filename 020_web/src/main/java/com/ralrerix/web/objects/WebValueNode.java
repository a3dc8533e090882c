package com.ralrerix.web.objects;

/**
 * Expression node that carries a value written as a string: constant, time and big-decimal nodes.
 * The value may be replaced by a prompt placed on the node.
 */
public interface WebValueNode extends WebPromptableNode {

    /**
     * Returns the value of the node as a string.
     */
    public String getValue();

    /**
     * Sets the value of the node from a string.
     */
    public void setValue(String value);
}
