/*
 * Holds one area of a rendered graph, with its shape, coordinates, tooltip and drill map filled
 * from SAX attributes by handleGraphArea, and works out which template axes and linked controls
 * the area touches. getAxesBitMap turns the group and series IDs into a mask in which bit 1 stands
 * for template axis 1 and bit 2 for axis 2, using the graph's series orientation when only one ID
 * is set. isLinkedToControl and getRWControls then scan the units on each marked axis for controls
 * that have targets. A failure to load the template or the graph properties is swallowed and reads
 * as no axis or no control.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SAXSupportException;
import com.ralrerix.web.objects.rw.RWControl;

import java.util.HashSet;
import java.util.Set;

public class WebGraphAreaImpl implements WebGraphArea
{
    private String tooltip;
    private String coordinates;
    private int shape;
    private int objectID;
    private int seriesID;
    private int groupID;
    private WebDrillMapImpl drillMap;

    WebViewGraphImpl viewGraph;
    private boolean isInvalidSelectorArea;
    private int metricIndex;

    WebGraphAreaImpl(WebObjectsFactory factory, WebViewGraphImpl viewGraph)
    {
        this.viewGraph = viewGraph;
    }

    public int getShape()
    {
        return shape;
    }

    public String getCoordinates()
    {
        return coordinates;
    }

    public int getObjectID()
    {
        return objectID;
    }

    public int getSeriesID()
    {
        return seriesID;
    }

    public String getToolTip()
    {
        return tooltip;
    }

    public WebDrillMap getDrillMap()
    {
        return drillMap;
    }

    public boolean isDrillable()
    {
        return drillMap != null;
    }

    /**
     * True only when mix was 1 or more; an absent mix defaults to -1 and gives false.
     */
    public boolean isMetric()
    {
        return metricIndex > 0;
    }

    void handleGraphArea(SAXSupport support, String name, AttributesXt attr)
            throws SAXSupportException
    {
        tooltip = attr.getValue("to");
        coordinates = attr.getStrValue("co");
        shape = attr.getIntValue("sh");
        objectID = attr.getIntValue("goid");
        // Absent series and group IDs default to -1, which getAxesBitMap reads as not set. Each
        // call overwrites all the parsed fields.
        seriesID = attr.getIntValue("gsid", -1);
        groupID = attr.getIntValue("ggid", -1);
        isInvalidSelectorArea = attr.getBoolValue("iisa", false);
        metricIndex = attr.getIntValue("mix", -1);
    }

    void setDrillMapInternal(WebDrillMapImpl drillMap)
    {
        this.drillMap = drillMap;
    }

    public boolean isLinkedToControl()
    {
        if (isInvalidSelectorArea)
        {
            return false;
        }
        int axesBitMap = getAxesBitMap();
        // An invalid selector area is never linked. Otherwise the area is linked if either marked
        // axis has a unit whose control has targets.
        return representsControlsForAxis(axesBitMap, 1, 1) || representsControlsForAxis(axesBitMap, 2, 2);
    }

    public Set<RWControl> getRWControls()
    {
        int axesBitMap = getAxesBitMap();
        // The HashSet holds the union of both axes, so a control found on both appears once, as
        // far as RWControl equality allows.
        Set cons = new HashSet();
        cons.addAll(getControlsForAxis(axesBitMap, 1, 1));
        cons.addAll(getControlsForAxis(axesBitMap, 2, 2));
        return cons;
    }

    private Set<RWControl> getControlsForAxis(int axesBitMap, int axis, int axisIndex)
    {
        Set cons = new HashSet();
        if (!axisRepresented(axesBitMap, axis))
        {
            return cons;
        }
        WebTemplate t = null;
        try
        {
            // If the template cannot be loaded, the exception is dropped and an empty set is
            // returned.
            t = viewGraph.getTemplate();
        }
        catch (WebObjectsException localWebObjectsException)
        {
        }
        if (t != null)
        {
            WebAxis a = t.getAxis(axisIndex);
            int size = a.size();
            for (int i = 0; i < size; i++)
            {
                WebTemplateUnit u = a.get(i);
                if (u.getControl() != null)
                {
                    RWControl con = u.getControl();
                    if (con.hasTargets())
                    {
                        cons.add(u.getControl());
                    }
                }
            }
        }
        return cons;
    }

    private boolean representsControlsForAxis(int axesBitMap, int axis, int axisIndex)
    {
        return (axisRepresented(axesBitMap, axis)) && (hasControl(axisIndex));
    }

    private boolean axisRepresented(int axesBitMap, int axis)
    {
        // The callers pass only the single bits 1 and 2, so this just tests whether that bit is
        // set; mask 3 passes for both.
        return (axesBitMap & axis) == axis;
    }

    private boolean hasControl(int axisIndex)
    {
        WebTemplate t = null;
        try
        {
            // Same scan as getControlsForAxis, but it stops at the first unit whose control has
            // targets; a template failure gives false.
            t = viewGraph.getTemplate();
        }
        catch (WebObjectsException localWebObjectsException)
        {
        }
        if (t != null)
        {
            WebAxis a = t.getAxis(axisIndex);
            int size = a.size();
            for (int i = 0; i < size; i++)
            {
                WebTemplateUnit u = a.get(i);
                if (u.getControl() != null)
                {
                    RWControl con = u.getControl();
                    if (con.hasTargets())
                    {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public int getAxesBitMap()
    {
        // Mask 0, meaning no axes, when there is no view graph, when controls are not supported,
        // or when neither ID was set.
        if ((viewGraph == null) || (!viewGraph.isControlSupported()))
        {
            return 0;
        }
        int axesBitMap = 0;
        if ((groupID == -1) && (seriesID == -1))
        {
            return axesBitMap;
        }

        if ((groupID > -1) && (seriesID > -1))
        {
            axesBitMap = 3;
        }
        else
        {
            try
            {
                // Only one ID is set. With series by columns a group gives 1 and a series gives 2;
                // otherwise the reverse. Example: seriesID 2, groupID -1, not by columns gives 1.
                // If reading the properties fails, the mask is still 0.
                if (viewGraph.getGraphProperties().isSeriesByColumns())
                {
                    axesBitMap = groupID > -1 ? 1 : 2;
                }
                else
                {
                    axesBitMap = seriesID > -1 ? 1 : 2;
                }
            }
            catch (WebObjectsException localWebObjectsException1)
            {
                return axesBitMap;
            }
        }
        return axesBitMap;
    }
}
