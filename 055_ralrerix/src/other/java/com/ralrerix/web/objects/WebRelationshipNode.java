/*
 * Declares an expression node exposing two boolean flags and a relationship object.
 */
package com.ralrerix.web.objects;

public interface WebRelationshipNode extends WebNode {

  boolean getApplySubExpression();

  void setApplySubExpression(boolean applySubExpression);

  boolean getUseSchema();

  void setUseSchema(boolean useSchema);

  WebRelationship getRelationship();
}
