/*
 * One performance counter's name and its two logging flags.
 */
package com.ralrerix.web.objects.admin.serverconfig;

public interface LogCounter {

    public String getName();

    public boolean isLoggingEnabled();

    public boolean isPersistToStatistics();
}
