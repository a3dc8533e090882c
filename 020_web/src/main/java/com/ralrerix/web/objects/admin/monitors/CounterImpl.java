package com.ralrerix.web.objects.admin.monitors;

import java.util.Date;
import java.util.Locale;

/**
 * A performance counter, filled from the "cntt" elements of the server's counter answers: each
 * answer adds a value, kept in a history of bounded length.
 */
class CounterImpl extends AbstractCounter
{
    private final CounterDataListImpl values = new CounterDataListImpl();

    private boolean logged;

    private boolean loggedToStats;

    CounterImpl(AbstractInstance ownerInstance, String name, String helpMessage)
    {
        super(ownerInstance, name, helpMessage);
    }

    void addIsLogged(boolean isLogged)
    {
        this.logged = isLogged;
    }

    void addIsLoggedToStats(boolean isLoggedToStats)
    {
        this.loggedToStats = isLoggedToStats;
    }

    /**
     * Adds a value taken at the given time, keeping at most maxLoggedCount values.
     */
    void addValue(String value, Date dateTime, int maxLoggedCount)
    {
        values.addAndUpdate(value, dateTime, maxLoggedCount);
    }

    /**
     * A copy of the values recorded so far.
     */
    public CounterDataList getValues()
    {
        return values.getCopy();
    }

    /**
     * The latest value recorded.
     *
     * @throws IndexOutOfBoundsException when no value was recorded
     */
    public CounterData getValue()
    {
        return ((CounterDataListImpl) values.getCopy()).getLastData();
    }

    public boolean isLogged()
    {
        return logged;
    }

    public boolean isLoggedToStats()
    {
        return loggedToStats;
    }

    void loadLocalizedInfo(Locale locale)
    {
        ((AbstractInstance) getOwnerInstance()).loadLocalizedInfo(locale);
    }
}
