package com.ralrerix.webapi;

/**
 * The back-end server a session belongs to.
 */
public interface ServerInfo {
	String getServerName();

	int getServerPort();
}
