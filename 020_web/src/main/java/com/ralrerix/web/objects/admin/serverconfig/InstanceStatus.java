package com.ralrerix.web.objects.admin.serverconfig;

/**
 * The state of a server instance on a machine, as its server control reports it.
 */
public interface InstanceStatus {

    /**
     * The name of the instance.
     */
    public String getName();

    /**
     * The server type (1 to 16, see ServerMachine).
     */
    public int getServerType();

    /**
     * The state of the instance as the server control numbers it (for example 3 running).
     */
    public int getState();

    /**
     * The version of the server program of the instance.
     */
    public ServerVersionInfo getVersionInfo();
}
