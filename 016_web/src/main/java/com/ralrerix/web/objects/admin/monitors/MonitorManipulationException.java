package com.ralrerix.web.objects.admin.monitors;

import com.ralrerix.utils.MSTRCheckedException;

import java.util.ArrayList;
import java.util.List;

/**
 * Thrown when a manipulation of monitored objects (disconnecting users, killing jobs, deleting
 * caches...) failed for some of them. It carries one {@link MonitorManipulationFailure} per
 * object the server could not manipulate.
 */
public class MonitorManipulationException extends MSTRCheckedException
{
    private static final long serialVersionUID = 1L;

    private final List<MonitorManipulationFailure> failures = new ArrayList<MonitorManipulationFailure>();

    public MonitorManipulationException(String message, int errorCode)
    {
        super(message, errorCode);
    }

    /**
     * Adds failures, each a {@link MonitorManipulationFailure}, to this exception.
     */
    public void addFailures(List failures)
    {
        for (Object failure : failures)
        {
            this.failures.add((MonitorManipulationFailure) failure);
        }
    }

    /**
     * The failures of the manipulation, in the order the server reported them.
     */
    public MonitorManipulationFailure[] getFailures()
    {
        return failures.toArray(new MonitorManipulationFailure[failures.size()]);
    }
}
