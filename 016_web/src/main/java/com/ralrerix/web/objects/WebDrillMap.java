package com.ralrerix.web.objects;

import java.util.Comparator;
import java.util.Enumeration;

/**
 * The drill paths available from one place of a report: a grid title, a graph area or the whole
 * grid.
 */
public interface WebDrillMap {

    public int size();

    public WebDrillPath get(int index);

    public Enumeration elements();

    public boolean isEmpty();

    /**
     * Returns true once the server has sent the drill paths of this map.
     */
    public boolean hasDrillPaths();

    /**
     * Returns the drill paths of the highest importance present in this map.
     */
    public WebDrillMap getDrillPathsWithHighImportance();

    /**
     * Returns this map without repeated drill paths (same name and same drill type).
     */
    public WebDrillMap getUniqueDrillPaths();

    /**
     * Returns the drill paths of this map that belong to the named set.
     */
    public WebDrillMap filterBySetName(String setName);

    /**
     * Returns the axis of the title this map belongs to (1 rows, 2 columns, 3 pages); 0 for the
     * map of the whole grid.
     */
    public int getAxis();

    /**
     * Returns the unit position of the title this map belongs to.
     */
    public int getPosition();

    /**
     * Sorts the drill paths of this map with the given comparator of WebDrillPath.
     */
    public void sort(Comparator<? super WebDrillPath> comparator);
}
