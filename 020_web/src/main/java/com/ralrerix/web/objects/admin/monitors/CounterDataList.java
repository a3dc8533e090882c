/*
 * Counter values with their timestamps, read by index either as CounterData or as raw value and
 * date, plus statistic entries from getStatistics.
 */
package com.ralrerix.web.objects.admin.monitors;

import java.util.Date;
import java.util.Enumeration;

public interface CounterDataList {

    public Enumeration elements();

    public CounterData get(int i);

    public int size();

    public String getDataValue(int i);

    public Date getTimeStamp(int i);

    public CounterData getStatistics(int i);
}
