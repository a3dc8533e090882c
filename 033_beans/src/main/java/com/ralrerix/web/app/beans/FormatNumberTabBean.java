package com.ralrerix.web.app.beans;

import com.ralrerix.web.objects.WebFormat;

/**
 * User controlled metric number format tab of the format dialog box. This panel exposes the user controlled metric's format for editing.
 *
 */
public interface FormatNumberTabBean extends FormatTabBean {

	/**
	 * Gets the key of the user controlled metric
	 *
	 * @return key of user metric
	 */
	public int getUserMetricKey();
	
	/**
	 * Sets the key of the user controlled metric
	 *
	 * @param key the user metric key
	 */
	public void setUserMetricKey(int key);
	
	/**
	 * Sets the data set for the user controlled metric
	 *
	 * @param dataSetId the key of the data set.
	 */
	public void setDataSetId(String dataSetId);
	
	/**
	 * Gets the data set for the user controlled metric
	 *
	 * @return dataSetId String the key of the data set.
	 */
	public String getDataSetId();
	
	/**
	 * Returns the user controlled metrics format
	 *
	 * @return WebFormat user controlled metrics format
	 */
	public WebFormat getUserMetricFormat();

	/**
	 * Returns the ID of the user controlled metric
	 *
	 * @return String user controlled metric ID
	 */
	public String getUserMetricID();
}
