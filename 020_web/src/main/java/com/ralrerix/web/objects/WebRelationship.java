/*
 * A relationship described by int-coded ER, join, partial and relationship types, a guide object,
 * directed join attributes and an expression.
 */
package com.ralrerix.web.objects;

public interface WebRelationship {

    public int getERType();

    public void setERType(int er);

    public int getJoinType();

    public void setJoinType(int t);

    public int getPartialType();

    public void setPartialType(int t);

    public int getRelationshipType();

    public void setRelationshipType(int rt);

    public WebObjectInfo getGuide();

    /**
     * The guide can be rejected with IllegalArgumentException.
     */
    public void setGuide(WebObjectInfo obj) throws IllegalArgumentException;

    public WebDirectedAttributes getJoinAttributes();

    public WebExpression getExpression();
}
