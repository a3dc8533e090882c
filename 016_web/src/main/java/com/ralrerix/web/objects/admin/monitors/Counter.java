package com.ralrerix.web.objects.admin.monitors;

/**
 * A performance counter of an instance.
 */
public interface Counter {

    public String getName();

    public String getHelpMessage();

    /**
     * The instance this counter belongs to.
     */
    public Instance getOwnerInstance();

    /**
     * The values recorded for this counter.
     *
     * @throws UnsupportedOperationException when the counter keeps no values
     */
    public CounterDataList getValues() throws UnsupportedOperationException;

    /**
     * The latest value of this counter.
     *
     * @throws UnsupportedOperationException when the counter keeps no values
     */
    public CounterData getValue() throws UnsupportedOperationException;

    /**
     * Whether the counter's data is logged.
     */
    public boolean isLogged();

    /**
     * Whether the counter's data is logged to the statistics.
     */
    public boolean isLoggedToStats();
}
