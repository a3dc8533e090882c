package com.ralrerix.web.objects.admin.serverconfig;

public interface ServiceConfiguration {

    /**
     * Returns the login that will be supplied when starting this service.
     * 
     * @return  the login
     */
    public String getLogin();

    /**
     * Returns the startup mode of the service -- 
     * one of the values in this class like ServiceConfigurationAutomatic.
     * 
     * @return the statup mode for the servcie
     */
    public int getMode();

    /**
     * Sets the configuration of the service.  Only the login can be set with this
     * method; the startup mode will remain the same as the previous 
     * configuration.
     * 
     * @param   login     the new login
     * @param   password  the password for the login
     */
    public void setConfiguration(String login, String password);

    /**
     * Sets the configuration of the service.  Both the login and the startup
     * mode are set with this method.
     * 
     * @param   login     the new login
     * @param   password  the password for the login
     * 
     * @param   mode      the startup mode, which will be one of  
     *                    ServiceConfigurationAutomatic, etc.
     */
    public void setConfiguration(String login, String password, int mode);

    /**
     * Sets the configuration of the service.  Only the startup mode can be set
     * with this method; the login will remain the same as the previous 
     * configuration.
     * 
     * @param   mode      the startup mode, which will be one of  
     *                    ServiceConfigurationAutomatic, etc. 
     */
    public void setConfiguration(int mode);

    /**
     * Whether or not the service on this machine is enabled to automatically
     * restart if it unexpectedly quits (e.g., on a crash).
     * 
     * @return  true if the crash monitor is enabled; false if the monitor is
     *          turned off
     */
    public boolean isRestarterEnabled();

    /**
     * Modifies the restarter property of this configuration.
     * 
     * @param   isEnabled   true if the restarter should be enabled
     */
    public void setRestarterEnabled(boolean isEnabled);

    public boolean isLoginModifiable();

    public String getDefaultLogin();

    public boolean isPasswordRequired();

    public boolean supportsMode(int mode);
}
