/*
 * Stand-in for com.ralrerix.tools.mcdgnstc.baseobjects.SystemStub, part of the health-center diagnostics agent (another
 * program of the maker, not available). Only the members the operations console calls are here,
 * written from those callers.
 */
package com.ralrerix.tools.mcdgnstc.baseobjects;

/**
 * The console's handle on the diagnostics system of a master health agent; see
 * pluginapi.System for what the stand-in system holds.
 */
public class SystemStub extends com.ralrerix.tools.mcdgnstc.pluginapi.System {

    public SystemStub(String nodeName, String address, int port) {
        super(nodeName, address, port);
    }
}
