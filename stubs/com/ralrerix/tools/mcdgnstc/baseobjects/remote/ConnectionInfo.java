/*
 * Stand-in for com.ralrerix.tools.mcdgnstc.baseobjects.remote.ConnectionInfo, part of the health-center diagnostics agent (another
 * program of the maker, not available). Only the members the operations console calls are here,
 * written from those callers.
 */
package com.ralrerix.tools.mcdgnstc.baseobjects.remote;

import com.ralrerix.tools.mcdgnstc.baseobjects.remote.connection.authentication.AgentAuthentication;
import com.ralrerix.tools.mcdgnstc.baseobjects.remote.socket.IPAddress;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Locale;

/**
 * How an agent is reached: address, port, direction and access code. Its node name is the address
 * in upper case.
 */
public class ConnectionInfo {

    public enum CONNECTION_DIRECTION {
        UP_CONNECTION, DOWN_CONNECTION
    }

    /** How long IsReachable waits for the agent's port, in milliseconds. */
    private static final int PROBE_TIMEOUT = 500;

    public String mAddress;
    private final int mPort;
    private final CONNECTION_DIRECTION mDirection;
    private final AgentAuthentication mAuthentication;

    public ConnectionInfo(String address, int port, CONNECTION_DIRECTION direction, AgentAuthentication authentication) {
        mAddress = address;
        mPort = port;
        mDirection = direction;
        mAuthentication = authentication;
    }

    public String GetNodeName() {
        return mAddress.toUpperCase(Locale.ENGLISH);
    }

    public IPAddress GetIPAddress() {
        return new IPAddress(mAddress);
    }

    public int GetPort() {
        return mPort;
    }

    /** Whether something accepts connections on the agent's address and port. */
    public boolean IsReachable() {
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(mAddress, mPort), PROBE_TIMEOUT);
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            try {
                socket.close();
            } catch (Exception e) {
                // nothing to do
            }
        }
    }
}
