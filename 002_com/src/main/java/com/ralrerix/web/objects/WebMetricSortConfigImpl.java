package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;

/**
 * holds the sort elements for a metric sort.
 */
class WebMetricSortConfigImpl extends WebSortConfigImpl implements WebMetricSortConfig
{
    private String[] elems;
    
    private WebMetric metric;

    WebMetricSortConfigImpl()
    {
        // metric sort
        sortType = 4;
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see com.ralrerix.web.objects.WebMetricSortConfig#setElements(java.lang.String[])
     */
    public void setElements(String... elems)
    {
        this.elems = elems;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralrerix.web.objects.WebMetricSortConfig#getMetric()
     */
    public WebMetric getMetric()
    {
        return metric;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralrerix.web.objects.WebMetricSortConfig#setMetric(com.ralrerix.web.objects.WebMetric)
     */
    public void setMetric(WebMetric m) throws IllegalArgumentException
    {
        // only the metric id is needed. (the name is not sent to server)
        metric = m;
    }
    
    
    /**
     * The metric unit is written only when a metric is set, but the element collection is always
     * opened and closed. Empty element ids are skipped, and elems must already be set or the loop
     * throws a NullPointerException.
     */
    void appendSortSpecificDelta(RWDelta delta)
    {
        // Metric Element
        if (metric != null)
        {
            delta.addValueTag("unit_id", metric.getID());
            delta.addValueTag("unit_type", metric.getType());
        }

        delta.addChild("element_ids_collection");
        
        for (String s : elems)
        {
            if (StringUtils.isNotEmpty(s))
                delta.addValueTag("element_id", s);
        }
        delta.closeElement();
    }
}
