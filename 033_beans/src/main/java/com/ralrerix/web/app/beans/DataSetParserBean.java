/*
 * Contract for tracking an active dataset id and retrieving user metrics from it.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.web.objects.rw.RWUserMetrics;

public interface DataSetParserBean {
	
	public void setActiveDatasetId(String id);
	
	public String getActiveDatasetId();
	
	public RWUserMetrics getUserMetricsFromDataset();
}
