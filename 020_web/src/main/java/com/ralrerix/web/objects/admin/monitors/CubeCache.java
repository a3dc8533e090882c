package com.ralrerix.web.objects.admin.monitors;

import java.util.List;
import java.util.Locale;

public interface CubeCache {

    public String getCubeDefID();

    /**
     * @return the ID of the cube's source object
     */
    public String getCacheSourceID();

    /**
     * @return the name of the cube's source object
     */
    public String getCacheSourceName();

    public int getLastUpdateJob();

    public String getFileName();

    public int getOpenViewCount();

    public String getWarehouseDBLoginID();

    public QueryStats getQueryStats();

    /**
     * @see com.ralrerix.web.objects.admin.monitors.CubeCache#getDataLocale()
     */
    public Locale getDataLocale();

    public List<Locale> getDataLocales();
}
