/*
 * Read-side and write-side contract for a parsed metric. It exposes the metric's property sets,
 * subtotals, data type and header and grid formats, along with paired integer settings and the
 * edit type. The integer settings are coded values, and callers can read and change each of them.
 */
package com.ralrerix.web.objects;

import java.util.List;

public interface WebParsedMetric extends WebParsedObject {
    WebPropertyGroup getPropertySets();
    
    List<WebMetricSubtotal> getSubtotals();
    
    WebDataType getDataType();
    
	WebFormat getHeaderFormat();

	WebFormat getGridFormat();
	
	int getAllChildrenJoin();
	
	void setAllChildrenJoin(int allChildrenJoin);
	
	int getMetricType();
	
	void setMetricType(int metricType);
	
	int getDecomposable();
	
	void setDecomposable(int decomposable);
	
	int getAggregateFromBase();
	
	void setAggregateFromBase(int aggregateFromBase);
	
	int getSubtotalFromBase();
	
	void setSubtotalFromBase(int subtotalFromBase);
	
	int getFromBaseFlag();
	
	void setFromBaseFlag(int fromBaseFlag);
	
    /**
     * In the implementation this reads the token stream's result flags and returns false when no
     * token stream exists.
     */
    boolean canBeSmart();

    void setMetricEditType(String editType);

    String getMetricEditType();
    
    int getMetricFormatType();
	
	void setMetricFormatType(int metricFormatType);

    void setFormId(String formid);
    
    void setIsIDForm(boolean isIDForm);

}
