package com.ralrerix.web.objects;

import com.ralrerix.web.objects.rw.RWControl;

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
}
