/*
 * Describes a Cache entry: its export format, version, file name, last load time, the host,
 * session and job it came from, layout and grouping strings, two locales, and the cache and cube
 * IDs it lists.
 */
package com.ralrerix.web.objects.admin.monitors;

import java.util.Date;
import java.util.Locale;

public interface RWDCache extends Cache {

    public int getExportFormat();

    public String getVersion();

    /**
     * Returns the locale kept by the base class, not mdLocale.
     */
    public Locale getDataLocale();

    public String getFileName();

    public Date getLastLoadTime();

    public int getLevel();

    public String getHostName();

    public String getSessionID();

    public int getJobID();

    public String getLayoutFlags();

    public String getGroupBy();

    public Locale getMdLocale();

    public String[] getCacheIDs();

    public String[] getCubeIDs();
}
