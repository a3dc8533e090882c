package com.ralrerix.web.app.beans;

import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebThreshold;

/**
 * Encapsulates a WebThreshold object.  Each WebAppSimpleThreshold represents a
 * simple threshold edited in threshold editor (i.e. has exactly one range condition)
 * and has a threshold replace text condition.
 */
public interface WebAppSimpleThreshold 
{
	/**
	 * Floor and ceiling use infinity for an open bound; type is a negative value when the
	 * expression has no simple shape.
	 */
	public WebThreshold getThreshold();
	
	public int getThresholdType();
	public boolean isReplaceTypeDefined();
	
	public double getFloor();
	public double getCeiling();

	public WebObjectInfo getTarget();

	public int getReplaceType();	
	public String getReplaceText();
}
