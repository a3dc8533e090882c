/*
 * Holds one clickable region of a rendered graph, filled from the attributes of a graph-area XML
 * element by handleGraphArea, and works out which template controls the region drives.
 * getAxesBitMap turns the group and series IDs, together with the graph's series orientation, into
 * a bit map in which bit 1 and bit 2 each mark a represented axis. isLinkedToControl and
 * getRWControls then search axes 1 and 2 of the graph's template for units whose control has
 * targets. The drill map and hyperlinks are attached later through setDrillMapInternal and
 * addHyperLinks, and copy shares both with the copy.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SAXSupportException;
import com.ralrerix.web.objects.rw.RWControl;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class WebGraphAreaImpl implements WebGraphArea {
	
	private String tooltip;
	private String coordinates;
	private int shape;
	private int objectID;//graph_obj_id="goid"
	private int seriesID;//graph_series_id="gsid"
	private int groupID;//graph_group_id="ggid"
	private WebDrillMapImpl drillMap;
	/**
	 * Source of the template and graph properties; when it is null, getAxesBitMap returns 0 and
	 * the area links to no control.
	 */
	WebViewGraphImpl viewGraph;
	private boolean isInvalidSelectorArea;
	/**
	 * Parsed from mix and set to -1 when absent; isMetric counts only values above zero as metric.
	 */
	private int metricIndex;
	private List<WebHyperLinks> hyperLinks = new ArrayList<WebHyperLinks>();
	
	WebGraphAreaImpl(WebObjectsFactory factory, WebViewGraphImpl viewGraph) {
		this.viewGraph = viewGraph;
	}
	
	public int getShape(){
		return shape;
	}
	
	public String getCoordinates(){
		return coordinates;
	}

	public void setCoordinates(String coordinates){
		this.coordinates = coordinates;
	}

	/**
	 * The copy shares the drill map, hyperlinks and graph with this area; only its own fields
	 * are separate.
	 */
	public WebGraphArea copy(){
		WebGraphAreaImpl copy = new WebGraphAreaImpl(null, this.viewGraph);
		copy.tooltip = this.tooltip;
		copy.coordinates = this.coordinates;
		copy.shape = this.shape;
		copy.objectID = this.objectID;
		copy.seriesID = this.seriesID;
		copy.groupID = this.groupID;
		copy.drillMap = this.drillMap;
		copy.isInvalidSelectorArea = this.isInvalidSelectorArea;
		copy.metricIndex = this.metricIndex;
		copy.hyperLinks.addAll(this.hyperLinks);
		return copy;
	}
	
	public int getObjectID(){
		return objectID;
	}
	
	public int getGroupID(){
		return groupID;
	}
	
	public int getSeriesID(){
		return seriesID;
	}
	
	public String getToolTip(){
		return tooltip;
	}
	
	public WebDrillMap getDrillMap(){
		return drillMap;
	}
	
	public boolean isDrillable(){
		return drillMap!=null;
	}
	public boolean isMetric() {
		return this.metricIndex > 0;
	}
	
	void handleGraphArea(SAXSupport parser, String name, AttributesXt attribs) throws SAXSupportException {
		tooltip=attribs.getValue("to");
		coordinates=attribs.getStrValue("co");
		shape=attribs.getIntValue("sh");
		objectID=attribs.getIntValue("goid");
		// Missing gsid and ggid become -1, which getAxesBitMap reads as no series or no group;
		// when both are -1 the bit map is 0.
		seriesID = attribs.getIntValue("gsid", -1);
		groupID = attribs.getIntValue("ggid", -1);
		this.isInvalidSelectorArea = attribs.getBoolValue("iisa", false);		
		this.metricIndex = attribs.getIntValue("mix", -1);
	}
	
	void setDrillMapInternal(WebDrillMapImpl drillMap){
		this.drillMap=drillMap;
	}
	
	/**
	 * A set iisa flag returns false before the template is consulted. Otherwise the area is linked
	 * when axis 1 or axis 2 is both present in the bit map and holds a unit whose control has
	 * targets.
	 */
	public boolean isLinkedToControl() {
		if (this.isInvalidSelectorArea)
			return false;

		int i = getAxesBitMap();
		return (representsControlsForAxis(i, 1, 1)) || (representsControlsForAxis(i, 2, 2));
	}
	
	/**
	 * Unlike isLinkedToControl, this ignores the iisa flag. Controls found on both axes appear
	 * once in the HashSet, and the set is empty when the bit map is 0.
	 */
	public Set<RWControl> getRWControls() {
		int i = getAxesBitMap();
		Set s = new HashSet();
		s.addAll(getControlsForAxis(i, 1, 1));
		s.addAll(getControlsForAxis(i, 2, 2));
		return s;
	}
	
	/**
	 * Returns an empty set when the axis bit is absent from the map, or when getTemplate throws,
	 * because the caught WebObjectsException leaves template null.
	 */
	private Set<RWControl> getControlsForAxis(int axesBitMap, int axisBitMask, int axisEnum)
	  {
	    Set controls = new HashSet();

	    if (!axisRepresented(axesBitMap, axisBitMask))
	    	return controls;

	    WebTemplate template = null;
	    try {
	      template = this.viewGraph.getTemplate();
	    }
	    catch (WebObjectsException e)
	    {
	    }

	    if (template != null) {
	      WebAxis axis = template.getAxis(axisEnum);
	      int unitCount = axis.size();
	      for (int k = 0; k < unitCount; k++) {
	        WebTemplateUnit unit = axis.get(k);
	        if ((unit.getControl() != null) && (unit.getControl().hasTargets()))
	        {
	          controls.add(unit.getControl());
	        }
	      }
	    }

	    return controls;
	  }
	
	private boolean representsControlsForAxis(int axesBitMap, int axisBitMask, int axisEnum) {
		return (axisRepresented(axesBitMap, axisBitMask)) && (hasControl(axisEnum));
	}
	
	private boolean axisRepresented(int axesBitMap, int axisBitMask) {
		// Every bit of the mask must be set: with map 3, masks 1 and 2 both pass; with map 2, only
		// mask 2 passes.
		return (axesBitMap & axisBitMask) == axisBitMask;
	}
	
	/**
	 * Uses the same scan as getControlsForAxis but stops at the first control with targets; a
	 * failed template lookup counts as no control.
	 */
	private boolean hasControl(int axisEnum) {
	    WebTemplate template = null;
	    try {
	      template = this.viewGraph.getTemplate();
	    }
	    catch (WebObjectsException e) {
	    }
	    if (template != null) {
	      WebAxis axis = template.getAxis(axisEnum);
	      int unitCount = axis.size();
	      for (int k = 0; k < unitCount; k++) {
	        WebTemplateUnit unit = axis.get(k);
	        if ((unit.getControl() != null) && (unit.getControl().hasTargets()))
	        {
	          return true;
	        }
	      }
	    }
	    return false;
	  }
	
	public int getAxesBitMap()
	  {
	    int axesBitMap = 0;

	    // With no graph, or with control support off, no axis is represented.
	    if ((this.viewGraph == null) || (!this.viewGraph.isControlSupported()))
	    {
	      return axesBitMap;
	    }
	    if ((this.groupID == -1) && (this.seriesID == -1))
	    {
	      return axesBitMap;
	    }

	    // When both IDs are present the area sits on both axes, so the map is 1 | 2 = 3.
	    if ((this.groupID > -1) && (this.seriesID > -1)) {
	      axesBitMap = 3;
	    }
	    else
	      try
	      {
	        // With one ID present, orientation picks the axis. For example, groupID 4 and seriesID
	        // -1 give 1 when series run by columns and 2 otherwise, and seriesID 4 with groupID -1
	        // gives the reverse. If reading the graph properties throws, the map stays 0.
	        if (this.viewGraph.getGraphProperties().isSeriesByColumns()) {
	          if (this.groupID > -1)
	            axesBitMap = 1;
	          else {
	            axesBitMap = 2;
	          }
	        }
	        else if (this.seriesID > -1)
	          axesBitMap = 1;
	        else
	          axesBitMap = 2;
	      }
	      catch (WebObjectsException e)
	      {
	      }
	    return axesBitMap;
	  }

	public void addHyperLinks(WebHyperLinks hyperLinks) {
		this.hyperLinks.add(hyperLinks);
	}

	/**
	 * Returns the internal list itself, not a copy.
	 */
	public List getHyperLinks() {
		return hyperLinks;
	}
}
