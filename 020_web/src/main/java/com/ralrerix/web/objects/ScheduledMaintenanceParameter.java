package com.ralrerix.web.objects;

/**
 * One named parameter of a scheduled maintenance task, such as the cache or the object the task
 * works on.
 */
public class ScheduledMaintenanceParameter {

    private final String name;
    private final String value;

    public ScheduledMaintenanceParameter(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
