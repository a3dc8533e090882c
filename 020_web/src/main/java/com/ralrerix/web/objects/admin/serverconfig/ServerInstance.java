/*
 * A server instance on a machine, with its name, type and license. It can be saved and started,
 * stopped, paused, resumed or terminated, and registered as a service.
 */
package com.ralrerix.web.objects.admin.serverconfig;

public interface ServerInstance {

    public String getName();

    public int getServerType();

    public ServerLicense getLicense() throws ServerConfigException;

    public void save() throws ServerConfigException;

    public void start() throws ServerConfigException;

    /**
     * This overload takes an explicit service flag, alongside the plain start.
     */
    public void start(boolean isService) throws ServerConfigException;

    public void stop() throws ServerConfigException;

    public void pause() throws ServerConfigException;

    public void resume() throws ServerConfigException;

    public void terminate() throws ServerConfigException;

    public boolean isService() throws ServerConfigException;

    /**
     * May also throw UnsupportedOperationException as well as ServerConfigException, so callers
     * should be ready for both.
     */
    public ServiceConfiguration getServiceConfiguration() throws ServerConfigException, UnsupportedOperationException;

    public InstanceStatus getStatus() throws ServerConfigException;

    /**
     * Register an instance as a service.
     *
     */
    public void registerService() throws ServerConfigException;

    /**
     * Unregister an instance as a service.
     */
    public void unregisterService() throws ServerConfigException;
}
