/*
 * A web-facing wrapper around one HCPerformanceMonitorBean. It adds counters given as a map and
 * reads values for every active counter. Any IPAException is turned into a WebBeanException
 * carrying only the message. The id is a plain stored string.
 */
package com.ralrerix.web.ipa.beans;

import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.ipa.IPAException;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;

/**
 * Tracks performance counters monitored through the health center.
 */
public class IPAPerformanceMonitorBean
{
    public static final String CLASS_NAME = IPAPerformanceMonitorBean.class.getName();
    
    private final HCPerformanceMonitorBean mHCPerformanceMonitorBean = new HCPerformanceMonitorBean();
    private String mID;
    
    /**
     * Constructs a health center bean
     * 
     */
    public IPAPerformanceMonitorBean()
    {
    }

    public void setID(String monitorBeanID)
    {
        this.mID = monitorBeanID;
    }

    public String getID()
    {
        return mID;
    }
    
    
    public Collection<IPACounter.IPACounterError> addCounters(Map<String,IPACounter> counters) throws WebBeanException
    {
        // Only the map values are used. Copying them into a HashSet drops counters that are equal
        // under IPACounter.equals, even when their map keys differ.
        Collection<IPACounter> counterCollection = new HashSet<IPACounter>(counters.values());
        try
        {
            return mHCPerformanceMonitorBean.addCounters(counterCollection);
        }
        catch (IPAException e)
        {
            throw new WebBeanException(e.getMessage());
        }
    }


    
    public Map<IPACounter, Collection<IPACounter.IPACounterValue>> getMHACountersValues(Date startDate) throws WebBeanException
    {
        try
        {
            // Asks for values of all active counters, which is whatever set addCounters kept after
            // removing failures.
            Collection<IPACounter> counters = mHCPerformanceMonitorBean.getActiveCounters();
            return mHCPerformanceMonitorBean.getCountersValues(startDate, counters);
        }
        catch (IPAException e)
        {
            throw new WebBeanException(e.getMessage());
        }
    }
}
