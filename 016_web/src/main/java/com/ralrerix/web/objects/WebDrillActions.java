package com.ralrerix.web.objects;

import java.util.Enumeration;

/**
 * The actions of a drill, in the order they apply.
 */
public interface WebDrillActions {

    public int size();

    public WebDrillAction get(int index);

    public Enumeration elements();

    public boolean isEmpty();

    /**
     * Adds a new action of the given drill type and returns it.
     */
    public WebDrillAction add(int drillType);
}
