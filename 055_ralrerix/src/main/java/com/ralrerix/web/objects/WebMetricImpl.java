package com.ralrerix.web.objects;

/**
 * Defines a metric.
 *
 */
class WebMetricImpl extends WebObjectInfoImpl implements WebMetric
{
    /**
     * Construct a metric object of type 4.
     */
	WebMetricImpl(WebObjectsFactory wof)
	{
		// Type 4 is the object type these metric objects are created with.
		super(wof, 4);
	}

	WebMetricImpl(WebObjectsFactory wof, String xml)
	{
		super(wof, xml, 4);
	}
}
