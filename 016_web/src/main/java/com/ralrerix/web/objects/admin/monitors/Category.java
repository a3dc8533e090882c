package com.ralrerix.web.objects.admin.monitors;

import java.util.Enumeration;

/**
 * A category of performance counters, holding its instances.
 */
public interface Category {

    public String getName();

    public String getHelpMessage();

    /**
     * The instance at the given position, zero-based.
     */
    public Instance get(int position);

    /**
     * The instance with the given name.
     *
     * @throws IllegalArgumentException when no instance has that name
     */
    public Instance getItemByName(String name);

    public int size();

    public boolean isEmpty();

    public Enumeration elements();
}
