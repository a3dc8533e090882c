package com.ralrerix.web.objects;

/**
 * Expression helper of a limit expression (report or view limit): the conditions of the
 * expression are grouped by the template unit they limit, and each node carries the unit and
 * group it belongs to and its limit type.
 */
public interface WebLimitExpressionHelper extends WebExpressionHelper {

    /**
     * Adds a limit on the unit of the given node.
     */
    public void addUnitLimit(WebNode unit) throws WebObjectsException;

    /**
     * Replaces the limit of the unit of the given node with the node.
     */
    public void replaceUnitLimit(WebNode node);

    /**
     * Removes the limit of the unit with the given ID.
     */
    public void removeUnitLimit(String unitId);

    /**
     * Removes all the limits.
     */
    public void removeLimits();

    /**
     * Returns the unit node the given node belongs to.
     */
    public WebNode getUnitNode(WebNode target);

    /**
     * Returns the unit node of the unit with the given ID, or null.
     */
    public WebNode findUnitNode(String unitId);

    public String getNodeUnitId(WebNode node);

    public String getNodeGroupId(WebNode node);

    public int getNodeLimitType(WebNode node);

    /**
     * Whether the node has prompts not yet assigned to a target unit.
     */
    public boolean hasUnussignedPrompts(WebNode node);
}
