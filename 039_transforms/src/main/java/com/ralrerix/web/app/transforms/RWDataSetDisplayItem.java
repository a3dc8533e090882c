package com.ralrerix.web.app.transforms;

import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebWorkingSet;
import com.ralrerix.web.objects.rw.RWDataSet;
import com.ralrerix.web.objects.rw.RWDataSetItem;
import com.ralrerix.web.objects.rw.RWUserMetric;

/**
 * Display item describing an object of a data set.
 * This is a read only object.
 *
 */
public class RWDataSetDisplayItem
{
	private String alias;
	private RWDataSet dataSet;
	private WebObjectInfo object;
	
	/**
	 * Initializes the data set display item.
	 * @param wItem . The data set item to display.
	 */
	public RWDataSetDisplayItem(RWDataSetItem wItem) {
		this.dataSet = wItem.getDataSet();
		this.object = wItem.getObject();
		// Computed once at construction, so later alias changes in the working set are not
		// reflected.
		this.alias = getObjectAlias(dataSet.getWorkingSet(), object);
	}

	/**
	 * Initializes the data set display item.
	 * @param wUserMetric . The user metric to display.
	 */
	public RWDataSetDisplayItem(RWUserMetric wUserMetric) {
		this.dataSet= wUserMetric.getDataSet();
		this.object = wUserMetric.getMetric();
		// The alias for a user metric is looked up on the metric object, not on the user metric
		// itself.
		this.alias = getObjectAlias(dataSet.getWorkingSet(), object);
	}

	/**
	 * Gets the alias for the object in the working set.
	 * @param workingSet . The working set for the alias. Can be null.
	 * @param object . The object whose alias is required. Cannot be null;
	 * @return The aliased display name for the object if the alias exists. Display name otherwise. Never returns null.
	 */
	private String getObjectAlias(WebWorkingSet workingSet, WebObjectInfo object) {
		String alias = null;
		
		if(workingSet != null) {
			try {
				// An object the working set does not accept is treated as having no alias rather
				// than failing.
				alias = workingSet.getAlias(object);
			}
			catch(IllegalArgumentException iae) {
				alias = null;
			}
		}
		// An empty alias counts as missing and falls back to the display name.
		if(alias == null || alias.length() == 0) {
			alias = object.getDisplayName();
		}
		// Guarantees a non-null result even when the display name is null.
		alias = alias != null ? alias : "";
		
		// The stored alias is HTML-encoded, so it must not be encoded again when written to
		// markup; getName returns the raw display name instead.
		return HTMLHelper.encode(alias);
	}
	
	/**
	 * @return Returns the object represented by the display item.
	 */
	public WebObjectInfo getObject()
	{
		return object;
	}
	/**
	 * @return Returns the data set of the object represented by the display item.
	 */
	public RWDataSet getDataSet() {
		return dataSet;
	}
	/**
	 * @return Returns the alias associated with the object. Never returns null.
	 */
	public String getAlias() {
		return alias;
	}
	/**
	 * @return Returns the <i>ID</i> property of the underlying object.
	 * @see com.ralrerix.web.objects.WebObjectInfo
	 */
	public String getID() {
		return object.getID(); 
	}

	/**
	 * @return Returns the <i>type</i> property of the underlying object.
	 * @see com.ralrerix.web.objects.WebObjectInfo
	 */
	public int getType() {
		return object.getType(); 
	}
	
	/**
	 * @return Returns the <i>displayName</i> property of the underlying object.
	 * @see com.ralrerix.web.objects.WebObjectInfo
	 */
	public String getName() {
		return object.getDisplayName(); 
	}
	
	/**
	 * @return Returns the data set name of the object represented by the display item.
	 */
	public String getDataSetName() {
		// Throws if the data set has no source object.
		return dataSet.getSourceObject().getName(); 
	}
	
	/**
	 * @return Returns the working set associated with the object. Can return null.
	 */
	public WebWorkingSet getWorkingSet() {
		return dataSet.getWorkingSet(); 
	}
}
