package com.ralrerix.web.objects.admin.monitors;

import java.util.Enumeration;

/**
 * An instance of a performance monitor category, holding its counters.
 */
public interface Instance {

    public String getName();

    public String getHelpMessage();

    /**
     * The category this instance belongs to.
     */
    public Category getOwnerCategory();

    /**
     * The counter at the given position, zero-based.
     */
    public Counter get(int position);

    /**
     * The counter with the given name.
     *
     * @throws IllegalArgumentException when no counter has that name
     */
    public Counter getItemByName(String name);

    public int size();

    public boolean isEmpty();

    public Enumeration elements();
}
