package com.ralrerix.web.objects.admin.serverconfig;

import com.ralrerix.web.objects.SimpleList;

/**
 * The entry to the server control of machines: connects to the server control of a machine to
 * list, configure, start and stop its server instances.
 */
public abstract class ServerControlSource {

    private static ServerControlSource instance;

    public static synchronized ServerControlSource getInstance() {
        if (instance == null) {
            instance = new ServerControlSourceImpl();
        }
        return instance;
    }

    /**
     * The machine of this name.
     */
    public abstract ServerMachine connect(String machineName) throws ServerConfigException;

    /**
     * This machine.
     */
    public abstract ServerMachine connectLocal() throws ServerConfigException;

    /**
     * The names of the machines of the local network running servers of the type (1 to 16).
     */
    public abstract SimpleList getLocalNetworkServers(int serverType) throws ServerConfigException;
}
