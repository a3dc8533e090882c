package com.ralrerix.web.objects.admin.monitors;

import com.ralrerix.web.objects.WebObjectsFactory;

/**
 * Creates the monitor sources of a session's objects factory. The monitor types are 1 for jobs,
 * 2 for user connections, 3 for database connections, and 4 to 6 for the kinds of caches.
 */
public class MonitorFactory {

    private final WebObjectsFactory factory;

    private MonitorFactory(WebObjectsFactory factory) {
        this.factory = factory;
    }

    /**
     * The monitor factory of the given objects factory.
     */
    public static MonitorFactory getInstance(WebObjectsFactory factory) {
        return new MonitorFactory(factory);
    }

    /**
     * A new source of the given monitor type.
     *
     * @throws IllegalArgumentException when the type is not a monitor type
     */
    public MonitorSource getMonitorSource(int monitorType) throws IllegalArgumentException {
        switch (monitorType) {
        case 1:
            return new JobSourceImpl(factory);
        case 2:
            return new UserConnectionSourceImpl(factory);
        case 3:
            return new DBConnectionSourceImpl(factory);
        case 4:
        case 5:
        case 6:
            return new CacheSourceImpl(factory, monitorType);
        default:
            throw new IllegalArgumentException("Unknown monitor type: " + monitorType);
        }
    }
}
