package com.ralrerix.web.objects.admin.monitors;

import java.util.Enumeration;

/**
 * The performance counter categories of a monitored server.
 */
public interface Categories {

    /**
     * The category at the given position, zero-based.
     */
    public Category get(int index);

    /**
     * The category with the given name.
     *
     * @throws IllegalArgumentException when no category has that name
     */
    public Category getItemByName(String categoryName) throws IllegalArgumentException;

    public int size();

    public boolean isEmpty();

    public Enumeration elements();
}
