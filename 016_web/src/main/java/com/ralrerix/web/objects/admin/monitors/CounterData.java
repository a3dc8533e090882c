package com.ralrerix.web.objects.admin.monitors;

import java.util.Date;

/**
 * One value of a performance counter, with the time it was taken; or a statistic of the values
 * of a counter (average, maximum or minimum), with the time of the latest value.
 */
public interface CounterData {

    public String getValue();

    public Date getDate();
}
