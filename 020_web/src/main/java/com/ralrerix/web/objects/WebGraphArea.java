package com.ralrerix.web.objects;

import com.ralrerix.web.objects.rw.RWControl;

import java.util.List;
import java.util.Set;

/*
 * This is the public interface for a WebGraphArea. 
 * 
 */
public interface WebGraphArea {
	/*
	 * 
	 * @return an integer defining the shape of this clickable area
	 */
	public int getShape();
	
	/*
	 * 
	 * @return the coordinates of this clickable area
	 */
	public String getCoordinates();

	/*
	 * 
	 * @return the object ID of this clickable area
	 */
	public int getObjectID();

	/*
	 * 
	 * @return the series ID of this clickable area
	 */
	public int getSeriesID();
	
	/*
	 * 
	 * @return the group ID of this clickable area
	 */
	public int getGroupID();
	
	/*
	 * 
	 * @return the tooltip for this clickable area
	 */
	public String getToolTip();
	
	/*
	 * 
	 * @return the WebDrillMap object of this clickable area
	 */
	public WebDrillMap getDrillMap();
	
	/*
	 * 
	 * @return true if this clickable area is drillable
	 */
	public boolean isDrillable();

	/*
	 * 
	 * @return true if this clickable area is linked to a control
	 */
	public boolean isLinkedToControl();	
		
	/*
	 * 
	 * @return the axes bit map for this clickable area
	 */
	public int getAxesBitMap();
	
	/*
	 * @return true if the clickable area is a metric
	 */
	public boolean isMetric();

	/**
	 * This method returns a set of RWControls linked to this area.
	 * @return 	the RW controls linked to this area.
	 */
	public Set<RWControl> getRWControls();

	/**
	 * Adds a set of hyperlinks that apply to this area.
	 * @param hyperLinks the hyperlinks of the object the area shows
	 */
	public void addHyperLinks(WebHyperLinks hyperLinks);

	/**
	 * This method returns the hyperlink sets added to this area, in the order they were added.
	 * @return a list of WebHyperLinks; empty when none were added
	 */
	public List getHyperLinks();

	/**
	 * Returns a copy of this area that can be changed (for example zoomed) without changing the
	 * area held by the graph.
	 */
	public WebGraphArea copy();

	/**
	 * Sets the coordinates of the area, in the same comma separated form getCoordinates returns.
	 */
	public void setCoordinates(String coordinates);
}
