package com.ralrerix.web.objects;

/**
 * Expression node for a relationship. Besides the WebRelationship it carries two flags: whether
 * the relationship forms its operand's sub expression, and whether the server links objects
 * through the schema.
 */
public interface WebRelationshipNode extends WebPromptableNode {

    /**
     * Gets a flag indicating whether this relationship constitutes its associated operand node's sub expression.
     * @return a flag indicating whether this relationship constitutes the associated operand node's sub expression.
     *
     */
    public boolean getApplySubExpression();

    /**
     * Sets a flag indicating whether this relationship constitutes its associated operand node's sub expression.
     * @param applySubExpression a flag indicating whether this relationship constitutes the associated operand node's sub expression.
     *
     */
    public void setApplySubExpression(boolean applySubExpression);

    /**
     * Gets a flag indicating whether the Intelligence Server should use the underlying schema to link the
     * objects it spans.
     * @return a flag indicating whether the Intelligence Server should use the underlying schema to link the objects it spans.
     *
     */
    public boolean getUseSchema();

    /**
     * Sets a flag indicating whether the Intelligence Server should use the underlying schema to link the
     * objects it spans.
     *
     * @param useSchema a flag indicating whether the Intelligence Server should use the underlying schema to link the objects it spans.
     *
     */
    public void setUseSchema(boolean useSchema);

    /**
     * Gets a WebRelationship object associated to this node.
     *
     * @return a WebRelationship object
     *         associated to this node.
     */
    public WebRelationship getRelationship();

    public void setRelationship(WebRelationship relationship);


}
