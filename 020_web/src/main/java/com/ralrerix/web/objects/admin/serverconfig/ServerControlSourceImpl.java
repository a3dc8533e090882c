/*
 * Backs the ServerControlSource singleton. connect and connectLocal hand this source to each new
 * ServerMachineImpl, named or local. getLocalNetworkServers asks the shared bridge directly.
 */
package com.ralrerix.web.objects.admin.serverconfig;

import com.ralrerix.utils.SimpleListObj;
import com.ralrerix.web.objects.SimpleList;

/**
 * Creates the ServerMachine objects, which all reach their server control through this source's
 * bridge.
 */
class ServerControlSourceImpl extends ServerControlSource {

    /**
     * Created once with the source and handed out by getBridge.
     */
    private final ServerControlBridgeImpl bridge = new ServerControlBridgeImpl();

    ServerControlBridgeImpl getBridge() {
        return bridge;
    }

    public ServerMachine connect(String machineName) throws ServerConfigException {
        return new ServerMachineImpl(this, machineName);
    }

    public ServerMachine connectLocal() throws ServerConfigException {
        return new ServerMachineImpl(this);
    }

    public SimpleList getLocalNetworkServers(int serverType) throws ServerConfigException {
        // The type number is turned into a server name first. Each returned name is copied into a
        // new list in array order, so an empty array gives an empty list.
        String[] names = bridge.GetListOfNetworkServers(ServerMachineImpl.convertIntToServerName(serverType));
        SimpleListObj list = new SimpleListObj();
        for (int i = 0; i < names.length; i++) {
            list.add(names[i]);
        }
        return list;
    }
}
