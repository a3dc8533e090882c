package com.ralrerix.web.ipa.utils;

import com.ralrerix.utils.config.AbstractConfigurationElement;

/**
 * Address and port of the master health agent ("mha" element of the admin configuration). The
 * access code is held only in memory and is never written to the file.
 */
public class IPAMHAConnectionDetails extends AbstractConfigurationElement {
	public static final String NODE_MHA = "mha";
	public static final String ATT_NAME = "n";
	public static final String ATT_PORT = "port";

	private String accessCode = "";

	public IPAMHAConnectionDetails() {
		setNodeName(NODE_MHA);
	}

	public IPAMHAConnectionDetails(String name, String port, String accessCode) {
		this();
		setName(name);
		setPort(port);
		setAccessCode(accessCode);
	}

	public String getName() {
		return getStrAttribute(ATT_NAME);
	}

	public void setName(String name) {
		setStrAttribute(ATT_NAME, name);
	}

	public String getPort() {
		return getStrAttribute(ATT_PORT);
	}

	public void setPort(String port) {
		setStrAttribute(ATT_PORT, port);
	}

	public String getAccessCode() {
		return accessCode;
	}

	public void setAccessCode(String accessCode) {
		this.accessCode = (accessCode == null) ? "" : accessCode;
	}
}
