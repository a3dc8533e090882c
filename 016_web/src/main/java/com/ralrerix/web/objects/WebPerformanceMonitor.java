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

    /**
     * Adds a counter to the monitored ones, with its category and instance when they are not
     * there yet; a counter already there stays as it is.
     *
     * @param machine the server whose counter is watched, added to the servers; null for none
     * @param category the name of the counter category
     * @param instance the name of the instance in the category
     * @param counterName the name of the counter in the instance
     */
    public void addCounter(String machine, String category, String instance, String counterName) throws IllegalArgumentException;

    /**
     * Removes a counter from the monitored ones; an instance, and a category, left without
     * counters go with it. The servers stay.
     *
     * @param machine the server the counter was watched on, may be null
     * @param category the name of the counter category
     * @param instance the name of the instance in the category
     * @param counterName the name of the counter in the instance
     * @throws IllegalArgumentException when the monitor has no such counter
     */
    public void removeCounter(String machine, String category, String instance, String counterName) throws IllegalArgumentException;
}
