/*
 * Header whose elements are metrics: it keeps the metric assigned after construction and the value
 * range (largest, smallest and count) read from the header element by handleValueRange.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SAXSupportException;

import org.xml.sax.Attributes;

class WebMetricHeaderImpl extends WebHeaderImpl implements WebMetricHeader {
	WebMetric metric;

	public WebMetricHeaderImpl(WebReportGridFactory factory, int displayid) {
		super(factory, displayid);
	}

	public WebMetric getWebMetric() {
		return metric;
	}

	public String toString() {
		return super.toString() + "+[metric=" + metric + "]";
	}

	void setWebMetric(WebMetric m) {
		metric = m;
	}

	private String maxValue;

	private String minValue;

	private int count;

	public String getMaxValue() {
		return maxValue;
	}

	public String getMinValue() {
		return minValue;
	}

	public int getCount() {
		return count;
	}

	/**
	 * Reads the value range of the metric from the header element's "max", "min" and "cnt"
	 * attributes; absent ones leave null and 0.
	 */
	void handleValueRange(String elementName, Attributes attribs) throws SAXSupportException {
		// The bounds are kept as raw strings and are not parsed as numbers.
		maxValue = attribs.getValue("max");
		minValue = attribs.getValue("min");
		count = SAXSupport.getIntAttribute(elementName, attribs, "cnt", 0);
	}

}
