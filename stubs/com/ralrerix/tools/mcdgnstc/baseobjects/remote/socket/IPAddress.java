/*
 * Stand-in for com.ralrerix.tools.mcdgnstc.baseobjects.remote.socket.IPAddress, part of the health-center diagnostics agent (another
 * program of the maker, not available). Only the members the operations console calls are here,
 * written from those callers.
 */
package com.ralrerix.tools.mcdgnstc.baseobjects.remote.socket;

import java.net.InetAddress;

/**
 * The IP address of a machine name; its text form is the address, or the name when it does not
 * resolve.
 */
public class IPAddress {

    private final String mMachineName;

    public IPAddress(String machineName) {
        mMachineName = machineName;
    }

    @Override
    public String toString() {
        try {
            return InetAddress.getByName(mMachineName).getHostAddress();
        } catch (Exception e) {
            return mMachineName;
        }
    }
}
