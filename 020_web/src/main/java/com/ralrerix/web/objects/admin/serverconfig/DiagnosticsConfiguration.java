package com.ralrerix.web.objects.admin.serverconfig;

import com.ralrerix.web.objects.SimpleList;

public interface DiagnosticsConfiguration {

    /**
     * Gets a reference to the object containing the list of diagnostics
     * loggers.
     *
     * @return the diagnostics loggers of this object
     */
    public DiagnosticsLoggers getLoggers();

    /**
     * Gets the destinations for the channel with name 'chName' of logger with
     * name 'logName'.
     *
     * @param logName name of logger
     * @param chName name of channel
     * @return a list of destinations
     * @throws ServerConfigException if an error occurred in communicating with
     *         the server
     */
    public SimpleList getDestinations(String logName, String chName) throws ServerConfigException;

    /**
     * Gets a boolean indicating whether the server/instance is using default
     * diagnostics settings.
     *
     * @return the boolean indicating if the server/instance is using default
     *         settings. Returns true if the server/instance uses default
     *         settings; otherwise, returns false.
     */
    public boolean getUseDefault();

    /**
     * Set this to true if the server using default diagnostics settings; false
     * otherwise.
     * <P>
     * Note that setting this to true will override the logger settings for the
     * instance/server which will take the logger settings for the default
     *
     * @param use the boolean indicating if the instance/server uses the default
     *            logger setting
     */
    public void setUseDefault(boolean use);

    /**
     * Is this the default diagnostics settings?
     *
     * @return Returns true if this is the default diagnostics settings;
     *         otherwise, returns false.
     */
    public boolean isDefault();

    /**
     * Updates the corresponding server machine or instance with the current
     * changes and updates the IS.
     *
     * @param refreshRunningInstance Specifies whether to refresh running
     *                               configurations for the instance.
     * @throws ServerConfigException if an error occurred in communicating with
     *                               the specified Intelligence Server
     */
    public void save(boolean refreshRunningInstance) throws ServerConfigException;

    /**
     * Updates the corresponding server machine or instance with the current
     * changes.
     *
     * @throws ServerConfigException if an error occurred in communicating with
     *                               the specified Intelligence Server
     */
    public void save() throws ServerConfigException;

    /**
     * {@inheritDoc}
     */
    public void refreshServerConfiguration() throws ServerConfigException;
}
