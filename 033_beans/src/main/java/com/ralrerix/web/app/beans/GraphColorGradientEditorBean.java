/*
 * Extends the color gradient editor with a settable graph object ID and series ID.
 */
package com.ralrerix.web.app.beans;

public interface GraphColorGradientEditorBean extends
        ColorGradientEditorBean {
    public void setGraphObjectID(int objID);
    public int getGraphObjectID();
    public void setGraphSeriesID(int seriesID);
    public int getGraphSeriesID();
}
