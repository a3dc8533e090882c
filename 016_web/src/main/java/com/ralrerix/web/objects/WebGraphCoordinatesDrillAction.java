/*
 * Declares a drill action set by x and y pixel on a graph, also given the graph's size and a drill
 * path key.
 */
package com.ralrerix.web.objects;

public interface WebGraphCoordinatesDrillAction extends WebDrillAction {

    public void setXPixel(int value);

    public void setYPixel(int value);

    public int getXPixel();

    public int getYPixel();

    public void setGraphHeight(int height);

    public void setGraphWidth(int width);

    public void setDrillPathKey(String key);
}
