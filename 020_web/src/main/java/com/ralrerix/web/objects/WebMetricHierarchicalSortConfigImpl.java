package com.ralrerix.web.objects;

// Implements the <CODE>WebMetricHierarchicalSortConfig</CODE> interface.

public class WebMetricHierarchicalSortConfigImpl extends WebMetricSortConfigImpl implements WebMetricHierarchicalSortConfig {
	/**
	 * Both values are stored as given with no checking. setSubtotalByType declares
	 * IllegalArgumentException but never throws it.
	 */
	private String subtotaID;

	private int subtotalType;

	WebMetricHierarchicalSortConfigImpl() {
		// Marks this config as hierarchical metric sorting. The inherited sortType field is set to
		// 5, overriding what the superclass set.
		sortType = 5;
	}

	/**
	 * Gets the subtotal ID for hierarchical sorting.
	 * 
	 * @return Subtotal ID.
	 * @see com.ralrerix.web.objects.WebMetricHierarchicalSortConfig#getSubtotalID()
	 */
	public String getSubtotalID() {
		return subtotaID;
	}

	/**
	 * Gets the subtotal type for hierarchical sorting.
	 * 
	 * @return subtotal type.
	 * 
	 * @see com.ralrerix.web.objects.WebMetricHierarchicalSortConfig#getSubtotalType()
	 */
	public int getSubtotalType() {
		return subtotalType;
	}

	/**
	 * Sets subtotal type to use for hierarchical sorting.
	 * 
	 * @param _subtotalType
	 *            subtotal type.
	 * @see com.ralrerix.web.objects.WebMetricHierarchicalSortConfig#setSubtotalByType(int)
	 */
	public void setSubtotalByType(int _subtotalType) throws IllegalArgumentException {
		subtotalType = _subtotalType;
	}

	/**
	 * Sets the subtotal ID to use for hierarchical sorting.
	 * 
	 * @param _subtotalID
	 *            ID for subtotal to be set.
	 * @see com.ralrerix.web.objects.WebMetricHierarchicalSortConfig#setSubtotalID(String)
	 */
	public void setSubtotalID(String _subtotalID) {
		subtotaID = _subtotalID;
	}
}
