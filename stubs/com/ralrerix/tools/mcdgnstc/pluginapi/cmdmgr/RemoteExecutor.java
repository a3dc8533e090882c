/*
 * Stand-in for com.ralrerix.tools.mcdgnstc.pluginapi.cmdmgr.RemoteExecutor, part of the plug-in API
 * of the health-center diagnostics agent (another program of the maker, not available). Only the
 * members the operations console calls are here, written from those callers.
 */
package com.ralrerix.tools.mcdgnstc.pluginapi.cmdmgr;

import com.ralrerix.macmdmgr.Executor.ExecutorException;
import com.ralrerix.macmdmgr.Executor.router.LocalExecutor;
import com.ralrerix.web.objects.WebObjectsFactory;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Locale;

/**
 * A command executor the health agent of a node runs for the console; in the stand-in it runs in
 * this process like a LocalExecutor. Given a user, it logs in to the back-end server of the node
 * (a server of this machine is reached at its loopback address, as the agent on it would); a
 * login the server refuses fails.
 */
public class RemoteExecutor extends LocalExecutor {

    public RemoteExecutor(String server, int port, String user, String password, Locale locale) throws RemoteExecutorException {
        super(login(server, port, user, password), server, port, user, locale);
    }

    private static WebObjectsFactory login(String server, int port, String user, String password) throws RemoteExecutorException {
        try {
            return login(user == null ? null : onNode(server), port, 0, user, password, 0);
        } catch (ExecutorException e) {
            throw new RemoteExecutorException(e.getMessage());
        }
    }

    /** The address the node reaches the server at: its loopback address for a server of this machine. */
    private static String onNode(String server) {
        try {
            InetAddress address = InetAddress.getByName(server);
            if (address.isLoopbackAddress() || NetworkInterface.getByInetAddress(address) != null) {
                return InetAddress.getLoopbackAddress().getHostAddress();
            }
        } catch (Exception e) {
            // not resolved: the name as given
        }
        return server;
    }
}
