package com.ralrerix.web.objects.rw;

import com.ralrerix.web.objects.WebFormat;
import com.ralrerix.web.objects.WebMetric;

/**
 * User derived metric.
 * @exclude
 */
public interface RWUserMetric
{
	String getID();
	String getName();
	void setName(String newName);
    String getFormula();
    /**
     * May throw UnsupportedOperationException when the formula cannot be changed.
     */
    void setFormula(String newFormula) throws UnsupportedOperationException;
    WebFormat getFormat();
    WebMetric getMetric();
    /**
     * Tells whether the metric aggregates from base data.
     */
    boolean isAggregateFromBase();
    RWDataSet getDataSet();
    /**
     * The data type of the metric's values; -1 when not known.
     */
    int getDataType();
}
