package com.ralrerix.web.objects;

/**
 * A Custom Group template unit holds a custom group defintion that is used within a template.
 * 
 */
	public interface WebTemplateCustomGroup {
	
	/**
	 * Returns the axis index on which this custom group definition is located in the template that owns it.
	 * 
	 * @return 1, 2 or 3 indicating if the custom group is placed on Rows, Columns, or Pages in the template.
	 * 
	 * 
	 */
		public int getAxisIndex();
		
	/**
	 * Returns the position of this custom group on its axis in the template.
	 * 
	 * @return an integer greater than 0
	 * 
	 */		
		public int getPosition();
		
	/**
	 * Returns the WebObjectInfo object representing the custom group information for this custom group.
	 * 
	 * @return WebObjectInfo, the custom group.
	 * 
	 * @see  com.ralrerix.web.objects.WebObjectInfo
	 */
		public WebObjectInfo getCustomGroupInfo();

	/**
	 * Returns whether subtotals are enabled on this custom group in the template.
	 * 
	 * @return true when subtotals can be shown for this custom group
	 */
		public boolean isSubtotalEnabled();
	}
