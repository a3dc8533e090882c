package com.ralrerix.web.objects.admin.monitors;

public interface MonitorSource {

    public CountSettings getCountSettings();

    public MonitorFilter getFilter();

    public MonitorSort getSortCriteria();

    public int getLevel();

    public void setLevel(int lvl);

    public void reset();

    public int getType();

    /**
     * Returns the Intelligence Server port number.
     * 
     * @return Port number of Intelligence Server.
     */
    public int getPort();
}
