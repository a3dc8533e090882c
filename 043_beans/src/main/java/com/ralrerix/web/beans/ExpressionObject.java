/*
 * Gives a transformable object's working set, type and expression, plus start node and active
 * expression ids that callers can change.
 */
package com.ralrerix.web.beans;

import com.ralrerix.web.objects.WebExpression;
import com.ralrerix.web.objects.WebWorkingSet;

public interface ExpressionObject extends Transformable {

    public WebWorkingSet getWorkingSet();

    public int getType();

    public WebExpression getExpression();

    public int getStartNodeID();

    public void setStartNodeID(int startNodeID);

    public int getActiveExpID();

    public void setActiveExpID(int activeExpID);
}
