package com.ralrerix.web.ipa.em.utils;

/**
 * An Intelligence Server of an environment read from the Enterprise Manager login XML. A server
 * counts as alive until a connection to it fails.
 */
public class IServer {

	private String mId;
	private String mServerName;
	private int mServerPort;
	private boolean mAlive = true;

	public IServer(String id, String serverName, int serverPort) {
		mId = id;
		mServerName = serverName;
		mServerPort = serverPort;
	}

	public String getServerName() {
		return mServerName;
	}

	public int getServerPort() {
		return mServerPort;
	}

	public void setAlive(boolean alive) {
		mAlive = alive;
	}
}
