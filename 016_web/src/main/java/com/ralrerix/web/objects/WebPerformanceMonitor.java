package com.ralrerix.web.objects;

import com.ralrerix.utils.serialization.Persistable;
import com.ralrerix.web.objects.admin.monitors.Categories;

/**
 * A performance monitor definition (type 20, subtype 15104): the servers it watches and the
 * performance counters (by category and instance) it reads on them.
 */
public interface WebPerformanceMonitor extends WebObjectInfo, Persistable {

    /**
     * The counters to monitor, by category and instance; empty when none were chosen.
     */
    public Categories getCategories();

    /**
     * The names of the servers to monitor.
     */
    public SimpleList getServers();

    /**
     * A section of the definition by name: "Counters" gives the categories and "Servers" the
     * server list.
     *
     * @throws IllegalArgumentException when the section has not been read from the server yet, or
     *         there is no section of that name
     */
    public Object getItemByName(String name) throws IllegalArgumentException;
}
