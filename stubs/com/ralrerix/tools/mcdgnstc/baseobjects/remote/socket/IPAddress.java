/*
 * Stand-in for com.ralrerix.tools.mcdgnstc.baseobjects.remote.socket.IPAddress, part of the base objects of the health-center diagnostics agent (another program of the maker, not available).
 * Only the members the operations console calls are here, written from those callers.
 */
package com.ralrerix.tools.mcdgnstc.baseobjects.remote.socket;

public class IPAddress {
}
