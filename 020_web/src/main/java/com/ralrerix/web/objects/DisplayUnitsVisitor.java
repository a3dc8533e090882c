package com.ralrerix.web.objects;

import java.util.List;

/**
 * Visits the display units of a collection (see applyVisitor of WebDisplayUnits): visit is called
 * for each unit, for as long as shallContinue answers true; getResult gives what the visitor
 * collected.
 */
public interface DisplayUnitsVisitor {

    public void visit(WebDisplayUnit unit) throws WebObjectsException;

    public boolean shallContinue();

    public Object getResult();
}
