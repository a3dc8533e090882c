package com.ralrerix.web.ipa.utils;

/**
 * Keeps the details of the last successful connection to the master health agent, so a login
 * without address and port can reuse them.
 */
public class IPAMHAConnectionWrapper {
	private static final IPAMHAConnectionWrapper _IPAMHAConnectionWrapper = new IPAMHAConnectionWrapper();

	private IPAMHAConnectionDetails mDetails = new IPAMHAConnectionDetails();

	private IPAMHAConnectionWrapper() {
	}

	public static IPAMHAConnectionWrapper getInstance() {
		return _IPAMHAConnectionWrapper;
	}

	/**
	 * Never null; before any connection the name and port are null and the access code empty.
	 */
	public synchronized IPAMHAConnectionDetails getMHAConnection() {
		return mDetails;
	}

	public synchronized void setMHADetails(String name, String port, String accessCode) {
		mDetails = new IPAMHAConnectionDetails(name, port, accessCode);
	}
}
