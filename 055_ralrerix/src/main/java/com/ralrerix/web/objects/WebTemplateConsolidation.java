package com.ralrerix.web.objects;

/**
 * A Consolidation template unit holds a consolidation that is used within a template.
 * 
 */
	public interface WebTemplateConsolidation {
	/**
	 * Returns the axis index on which this consolidation is located in the template that owns it.
	 * 
	 * @return 1, 2 or 3 indicating if the consolidation is placed on Rows, Columns, or Pages in the template.
	 * 
	 */
		public int getAxisIndex();
		
	/**
	 * Returns the position of this consolidation on its axis in the template.
	 * 
	 * @return an integer greater than 0
	 * 
	 */		
		public int getPosition();
		
	/**
	 * Returns the WebObjectInfo object representing the consolidation information for this consolidation.
	 * 
	 * @return WebObjectInfo, the consolidation.
	 * 
	 * @see  com.ralrerix.web.objects.WebObjectInfo
	 */
		public WebObjectInfo getConsolidationInfo();

	/**
	 * Returns whether subtotals are enabled on this consolidation in the template.
	 * 
	 * @return true when subtotals can be shown for this consolidation
	 */
		public boolean isSubtotalEnabled();
	}
