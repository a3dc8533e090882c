package com.ralrerix.web.objects.admin.monitors;

/**
 * Settings of a monitor source whose results come in one block: the most records to fetch.
 */
public interface FlatFetchSettings {

    /**
     * The maximum number of records to retrieve; -1 means no limit.
     */
    public int getMaxCount();

    public void setMaxCount(int maxCount);
}
