package com.ralrerix.web.objects.admin.monitors;

import java.util.Date;

/**
 * A value of a {@link CounterDataListImpl}, read from the list's snapshot at an index; or, for a
 * statistic, the statistic of the given type (1 average, 2 maximum, 3 minimum) of the snapshot.
 */
class CounterDataImpl implements CounterData {

    private final CounterDataListImpl list;

    private final int index;

    private final boolean statistic;

    CounterDataImpl(CounterDataListImpl list, int index) {
        this(list, index, false);
    }

    /**
     * @param index the index of the value in the list, or the statistic type
     * @param statistic whether this is a statistic of the list
     */
    CounterDataImpl(CounterDataListImpl list, int index, boolean statistic) {
        this.list = list;
        this.index = index;
        this.statistic = statistic;
    }

    public String getValue() {
        return statistic ? list.getStatisticalValue(index) : list.getDataValue(index);
    }

    /**
     * For a statistic, the time of the latest value of the list.
     */
    public Date getDate() {
        return statistic ? list.getLatestTimestamp() : list.getTimeStamp(index);
    }

    public String toString() {
        return getValue() + "@" + getDate();
    }
}
