package com.ralrerix.web.objects.admin.monitors;

import java.util.Date;
import java.util.Locale;

public interface CacheDetails extends Cache {

    /**
     * Returns the load locale of the data cached.
     * 
     * @return The load locale.
     */
    public Locale getDataLocale();

    /**
     * Returns the file name for disk cache.
     * 
     * @return The disk file name.
     */
    public String getFileName();

    /**
     * Returns the waiting list for the cache.
     * 
     * @return The waiting list as a String.
     */
    public String getWaitingList();

    /**
     * Returns the last load time as a Date.
     * 
     * @return A Date containing the last load time.
     */
    public Date getLastLoadTime();
}
