/*
 * Describes one performance counter: an id, server id, server address, category, instance and
 * counter name, all set once in the constructor and with no setters. Inner classes for a sampled
 * value and for a start error are each bound to their enclosing counter. Equality and hashing use
 * only server, category, instance and counter name. Counters that differ only in id or server id
 * are therefore equal and collapse in sets and map keys.
 */
package com.ralrerix.web.ipa.beans;

import java.util.Date;

public final class IPACounter
{
    private String mId;
    private String mServerId;
    private String mServer;
    private String mCategory;
    private String mInstance;
    private String mCounter;
    
    public IPACounter(String id, String serverId, String server, String category, 
        String instance, String counter)
    {
        mId = id;
        mServerId = serverId;
        mServer = server;
        mCategory = category;
        mInstance = instance;
        mCounter = counter;
    }
    
    public String getId()
    {
        return mId;
    }
    
    public String getServerId()
    {
        return mServerId;
    }

    public String getServer()
    {
        return mServer;
    }

    public String getCategory()
    {
        return mCategory;
    }

    public String getInstance()
    {
        return mInstance;
    }

    public String getCounterName()
    {
        return mCounter;
    }
    
    public String toString()
    {
        // Joins the four identity fields with ":::". For example, server "h1", category "C",
        // instance "i" and counter "n" give "h1:::C:::i:::n".
        return mServer + ":::" + mCategory + ":::" + mInstance + ":::" + mCounter;
    }

    public int hashCode()
    {
        // Hashes the same four fields that equals compares, so equal counters always get equal
        // hashes.
        return toString().hashCode();
    }
    
    public boolean equals(Object o)
    {
        if (o instanceof IPACounter)
        {
            IPACounter c = (IPACounter) o;
            // A null field on this counter throws NullPointerException here; id and serverId play
            // no part in the comparison.
            return mServer.equals(c.mServer) && 
                mCategory.equals(c.mCategory) &&      
                mInstance.equals(c.mInstance) && 
                mCounter.equals(c.mCounter);
        }
        return false;
    }
    
    public class IPACounterValue
    {
        private final IPACounter mCounter;
        private final Date mDate;
        private final String mValue;
        
        public IPACounterValue(Date date, String value)
        {
            mDate = date;
            mValue = value;
            // Captures the enclosing counter, so each value stays tied to the counter it was
            // created through.
            mCounter = IPACounter.this;
        }
        
        public Date getDate()
        {
            return mDate;
        }
        
        public String getValue()
        {
            return mValue;
        }
    }
    
    public class IPACounterError
    {
        private final IPACounter mCounter;
        private final String mMessage;
        
        public IPACounterError(String message)
        {
            mMessage = message;
            // HCPerformanceMonitorBean relies on this binding to report which counter failed to
            // start.
            mCounter = IPACounter.this;
        }
        
        public IPACounter getCounter()
        {
            return mCounter;
        }
        
        public String getMessage()
        {
            return mMessage;
        }
    }

}
