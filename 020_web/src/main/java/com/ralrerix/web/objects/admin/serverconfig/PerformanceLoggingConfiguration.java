package com.ralrerix.web.objects.admin.serverconfig;

public interface PerformanceLoggingConfiguration {

    /**
     * Return a list of all the categories of performance counters.
     * This call is valid for both default and instance specific settings objects.
     * 
     * @return the collections of categories of performance counters
     */
    public LogCategories getCategories();

    /**
     * Turn on logging of the given performance counter.
     * This call is valid for both default and instance specific settings objects.  

     * @param categoryName the name of the performance counter category
     * @param counterName the name of the performance counter
     * @throws IllegalArgumentException
     */
    public void enableLogging(String categoryName, String counterName) throws java.lang.IllegalArgumentException;

    /**
     * Turn off logging of the given performance counter.
     * This call is valid for both default and instance specific settings objects.  

     * @param categoryName the name of the performance counter category
     * @param counterName the name of the performance counter
     * @throws IllegalArgumentException
     */
    public void disableLogging(String categoryName, String counterName) throws java.lang.IllegalArgumentException;

    /**
     * Turn on persisting the given performance counter to statistics.
     * This call is valid for both default and instance specific settings objects.  

     * @param categoryName the name of the performance counter category
     * @param counterName the name of the performance counter
     * @throws IllegalArgumentException
     */
    public void enableLogStats(String categoryName, String counterName) throws java.lang.IllegalArgumentException;

    /**
     * Turn off persisting the given performance counter to statistics.
     * This call is valid for both default and instance specific settings objects.  

     * @param categoryName the name of the performance counter category
     * @param counterName the name of the performance counter
     * @throws IllegalArgumentException
     */
    public void disableLogStats(String categoryName, String counterName) throws java.lang.IllegalArgumentException;

    /**
     * Return the PC logging frequency.
     */
    public int getLoggingFrequency();

    /**
     * Set the PC logging frequency.
     */
    public void setLoggingFrequency(int frequency);

    public void setStatsFrequency(int statsFrequency);

    /**
     * Return the object to log destination. We use this  object  to set
     * it as the log destination on the server.
     */
    public LogDestination getDestination() throws ServerConfigException;

    /**
     * Set the PC logging to default or not. If set to default, the sever
     * will use all it's default attributes.
     */
    public void setUseDefault(boolean bUseDefault);

    /**
     * Return true if PC logging default is used. Otherwise, return false.
     */
    public boolean getUseDefault();

    /**
     * Save the performance configuration using the passed parameter to indicate if the 
     * settings should be automatically sent to a running instance.
     */
    public void save(boolean refreshRunningInstance) throws ServerConfigException;

    /**
     * Save the performance configuration.
     * However, to have these changes take effect, the instance must be restarted.
     * If this object is an instance level config and the instance is currently running
     * these changes will not be reflected.
     * If you want these changes to take effect without having to restart the instance
     * use save(boolean) instead.
     */
    public void save() throws ServerConfigException;

    public boolean isDefault();

    public void setDestination(LogDestination logDestination);

    public boolean isLoggingEnabled();

    public void setLoggingEnabled(boolean isLoggingEnabled);

    public void setLogStatistics(boolean isLogStatistics);

    public void refreshServerConfiguration() throws ServerConfigException;

    public int getStatsFrequency();

    public boolean isLogStatistics();
}
