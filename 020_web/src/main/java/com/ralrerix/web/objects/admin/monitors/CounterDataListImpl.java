/*
 * Holds a rolling window of counter readings as paired string values and timestamps, and hands out
 * frozen array snapshots of them. addAndUpdate appends to the live lists and trims them. getCopy
 * trims them to the manager's history size, freezes both lists into arrays and returns a new
 * instance carrying those arrays. Readers such as get, size, getDataValue and getStatisticalValue
 * use only the snapshot arrays, so on a fresh instance setSnapshots or getCopy must have run
 * first. The two synchronized methods guard the live lists; snapshot reads take no lock.
 */
package com.ralrerix.web.objects.admin.monitors;

import com.ralrerix.utils.log.Level;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;

class CounterDataListImpl implements CounterDataList {
    /**
     * Parallel to timeStampsSnapshot: index k of each refers to the same reading.
     */
    private Object[] dataValuesSnapshot;
    private Object[] timeStampsSnapshot;
    private ArrayList dataValues;
    private ArrayList timeStamps;
    /**
     * Rebuilt from the snapshot by createCounterDatas, one CounterDataImpl per index.
     */
    private ArrayList counterDatas = new ArrayList();
    /**
     * Caches the views made by getStatistics, keyed by the boxed int argument.
     */
    private HashMap statisticsDatas;
    private boolean counterDatasCreated;

    private static final String CLASSNAME = "com.ralrerix.web.objects.admin.monitors.CounterDataListImpl";

    CounterDataListImpl()
    {
        dataValues = new ArrayList();
        timeStamps = new ArrayList();
        statisticsDatas = new HashMap();
        dataValuesSnapshot = null;
        timeStampsSnapshot = null;
        counterDatasCreated = false;
    }

    public Enumeration elements()
    {
        if(!counterDatasCreated)
            createCounterDatas();
        return Collections.enumeration(counterDatas);
    }

    public CounterData get(int i)
    {
        CounterData counterData = null;
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.admin.monitors.CounterDataListImpl", "get", "ENTRY", String.valueOf(i));
        try
        {
            if(!counterDatasCreated)
                createCounterDatas();
            counterData = (CounterData)counterDatas.get(i);
        }
        finally
        {
            if(Log.logger.isLoggable(Level.FINE))
                Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.admin.monitors.CounterDataListImpl", "get", "RETURN", counterData);
        }
        return counterData;
    }

    public int size()
    {
        // Counts snapshot entries rather than the live list, so readings added after the last
        // snapshot do not show.
        int i = dataValuesSnapshot.length;
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.admin.monitors.CounterDataListImpl", "size", "Property value", String.valueOf(i));
        return i;
    }

    synchronized void addAndUpdate(String s, Date date, int i)
    {
        // j is how far the list already exceeds the limit i; after the append, j+1 entries are
        // removed so the size returns to i. With i=5, size 5 gives j=0: it grows to 6 and drops
        // one. Size 7 gives j=2: it grows to 8 and drops three. While the size is below i, nothing
        // is dropped.
        int j = dataValues.size() - i;
        dataValues.add(s);
        timeStamps.add(date);
        if(j == 0)
        {
            // Removing index 0 drops the oldest reading and its timestamp together, keeping both
            // lists aligned.
            dataValues.remove(0);
            timeStamps.remove(0);
        } else
        if(j > 0)
        {
            for(int k = 0; k < j; k++)
            {
                dataValues.remove(0);
                timeStamps.remove(0);
            }

            dataValues.remove(0);
            timeStamps.remove(0);
        }
    }

    synchronized CounterDataList getCopy()
    {
        // A positive i means more readings than the configured history holds; the oldest are
        // dropped so the snapshot keeps at most that many.
        int i = dataValues.size() - PerformanceMonitorManager.getInstance().getHistorySize();
        if(i > 0)
        {
            for(int j = 0; j < i; j++)
            {
                dataValues.remove(0);
                timeStamps.remove(0);
            }

        }
        CounterDataListImpl copy = new CounterDataListImpl();
        // This instance keeps the arrays as well, so its own snapshot readers see the same state
        // as the returned copy.
        dataValuesSnapshot = dataValues.toArray();
        timeStampsSnapshot = timeStamps.toArray();
        // The copy's live lists stay empty; only its snapshot arrays carry data.
        copy.setSnapshots(dataValuesSnapshot, timeStampsSnapshot);
        return copy;
    }

    private void createCounterDatas()
    {
        int i = dataValuesSnapshot.length;
        counterDatas = new ArrayList();
        for(int j = 0; j < i; j++)
            counterDatas.add(new CounterDataImpl(this, j));

    }

    void setSnapshots(Object dataValuesSnapshot[], Object timeStampsSnapshot[])
    {
        this.dataValuesSnapshot = dataValuesSnapshot;
        this.timeStampsSnapshot = timeStampsSnapshot;
    }

    public String getDataValue(int i)
    {
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.admin.monitors.CounterDataListImpl", "getDataValue", "ENTRY", String.valueOf(i));
        String s = (String)dataValuesSnapshot[i];
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.admin.monitors.CounterDataListImpl", "getDataValue", "RETURN", s);
        return s;
    }

    public Date getTimeStamp(int i)
    {
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.admin.monitors.CounterDataListImpl", "getTimeStamp", "ENTRY", String.valueOf(i));
        Date date = (Date)timeStampsSnapshot[i];
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.admin.monitors.CounterDataListImpl", "getTimeStamp", "RETURN", date);
        return date;
    }

    Date getLatestTimestamp()
    {
        // Readings are appended at the end, so the last element is the latest; an empty snapshot
        // throws.
        return (Date)timeStampsSnapshot[timeStampsSnapshot.length - 1];
    }

    CounterData getLastData()
        throws IndexOutOfBoundsException
    {
        return new CounterDataImpl(this, dataValuesSnapshot.length - 1);
    }

    public CounterData getStatistics(int i)
    {
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.admin.monitors.CounterDataListImpl", "getStatistics", "ENTRY", String.valueOf(i));
        CounterData counterdata = (CounterData)statisticsDatas.get(i);
        if(counterdata == null)
        {
            counterdata = new CounterDataImpl(this, i, true);
            // Stored so later calls with the same i return the same object.
            statisticsDatas.put(i, counterdata);
        }
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.admin.monitors.CounterDataListImpl", "getStatistics", "RETURN", counterdata);
        return counterdata;
    }

    // 1 = average, 2 = maximum, 3 = minimum
    String getStatisticalValue(int i)
    {
        double d = 0.0D;
        double average;
        switch(i)
        {
        // Average is the sum divided by the length: for "3","1","2" that is 6/3, returned as
        // "2.0". An empty snapshot gives 0/0, returned as "NaN".
        case 1:
            for(int j = 0; j < dataValuesSnapshot.length; j++)
                d += Double.parseDouble((String)dataValuesSnapshot[j]);

            average = d / (double)dataValuesSnapshot.length;
            return String.valueOf(average);

        case 2:
            int k = 0;
            for(int i1 = dataValuesSnapshot.length; k < i1; k++)
            {
                double value = Double.parseDouble((String)dataValuesSnapshot[k]);
                if(d < value)
                    d = value;
            }

            return String.valueOf(d);

        case 3:
            // For the minimum, l == 0 seeds d with the first value so the starting 0.0 cannot win;
            // for "3","1","2" the result is "1.0".
            int l = 0;
            for(int j1 = dataValuesSnapshot.length; l < j1; l++)
            {
                double value = Double.parseDouble((String)dataValuesSnapshot[l]);
                if(d > value || l == 0)
                    d = value;
            }

            return String.valueOf(d);

        default:
            throw new IllegalArgumentException("Invalid Statistics Type");
        }
    }

    public String toString()
    {
        String s = "";
        // Produces "dataCount:timeCount", e.g. "5:5"; a null array leaves its part out, so an
        // instance with no snapshot yields "".
        if(dataValuesSnapshot != null)
            s += dataValuesSnapshot.length;
        if(timeStampsSnapshot != null)
            s = s + ":" + timeStampsSnapshot.length;
        return s;
    }
}
