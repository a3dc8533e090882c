package com.ralrerix.web.objects.admin.monitors;

import java.util.Enumeration;

/**
 * The interface <code>MonitorResults</code> holds the result set
 * returned by a monitor, enumerated via
 * {@link MonitorResults#elements MonitorResults.elements()}.
 *
 */
public interface MonitorResults {
    /**
     * Gets the number of result elements in this
     * <code>MonitorResults</code>.
     * @return The number of result elements in this
     * <code>MonitorResults</code>. */
    public int getCount();

    /**
     * Gets the total number of result elements returned
     * by the monitor.
     * This may be different from the count. Note the <code>getCount()</code>
     * method refers only to this object's contents.
     * @return The total number of result elements returned
     * by the monitor. */
    public int getTotal();

    /**
     * Gets the server busy indicator reported with the results.
     * @return The server busy indicator reported with the results. */
    public boolean getServerBusyIndicator();

    /**
     * Gets the <code>CountSummary</code> of all the results.
     * @return The <code>CountSummary</code> of all the results. */
    public CountSummary getCountSummary();

    /**
     * Gets an enumeration of the result elements in this
     * <code>MonitorResults</code>.
     * @return An enumeration of the result elements in this
     * <code>MonitorResults</code>. */
    public Enumeration elements();
    
    /**
     * Gets the level of these results.
     * 
     * @return the level of these results
     */
    public int getLevel();
}
