package com.ralrerix.web.objects;

import com.ralrerix.web.objects.rw.RWControl;

import java.util.Set;

/**
 * This interface represents the data from GraphAreas.  You may access this information via the WebGraphAreaList returned
 * by WebXYGraph.getGraphAreaList().
 *
 */
public interface WebGraphArea
{
    /**
     * Returns the shape of this GraphArea, as described by the XYGraph.  GRAPH_AREA_* from {@link com.ralrerix.Constants.XYGraphConstants}
     * @return GRAPH_AREA_POINT, GRAPH_AREA_CIRCLE or GRAPH_AREA_RECTANGLE
     */
    int getShape();

    /**
     * The coordinate pairs of this GraphArea (if shape is a point, the point depicted, if rectangle, the corners' positions, etc), relative to the upper-left corner of the image.
     * @return the shapes' coordinates as a String
     */
    String getCoordinates();

    /**
     * Returns position of the object displayed in the graph area
     * @return the object ID passed out in the graph area
     */
    int getObjectID();

    /**
     * Returns position of the series value displayed in the graph area
     * @return the series ID passed out in the graph area
     */
    int getSeriesID();

    /**
     * The tooltip text displayed for this object
     * @return the GraphAreas' tooltip as displayed
     */
    String getToolTip();

    /**
     * Returns the drill map generated for this object
     * @return the drill map
     */
    WebDrillMap getDrillMap();

    /**
     * returns true if this object has drill links
     * @return true if there are drill links associated with this object, false otherwise.
     */
    boolean isDrillable();

    /**
     * @return true if this object is linked to a Control, false otherwise.
     */
    boolean isLinkedToControl();

    /**
     * @return returns axes for a dual axes graph.
     * @see XYGraphConstants.GRAPH_Y_AXES
     */
    int getAxesBitMap();

   /**
    * Returns whether this area represents a metric.
    * 
    * @return true if this area represents a metric, false otherwise.
    */
    public boolean isMetric();
    
    /**
     *
     * @return a set of RWControls that are targets of this area.
     */
    Set<RWControl> getRWControls();
    
}
