package com.ralrerix.web.beans;

import com.ralrerix.web.objects.WebNode;

/**
 * An expression bean editing the limits of a report or document: each condition limits one unit
 * of the result.
 */
public interface LimitExpressionBean extends ExpressionBean {

    /**
     * Applies the edited condition: as a new limit, or in place of the limit of its unit.
     */
    public void acceptChange(WebNode node);

    /**
     * Adds the condition as a new limit.
     */
    public void addToLimit(WebNode node);
}
