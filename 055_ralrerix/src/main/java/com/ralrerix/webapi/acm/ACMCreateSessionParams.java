/*
 * Holds a fixed set of session-creation arguments: every field is final, set once by the
 * constructor and only read back through getters, so no field can be reassigned after the holder
 * is built.
 */
package com.ralrerix.webapi.acm;

import com.ralrerix.webapi.StringWrapper;

/**
 * The arguments of IDSSXMLServerSession.CreateMasterSession kept to create a master session again
 * (the password and the new password are not kept).
 */
public class ACMCreateSessionParams {
	private final String clientVersion;
	private final String clientHost;
	private final boolean sendClientInfo;
	private final String login;
	private final String nickname;
	/**
	 * The constructor stores the StringWrapper reference as given, so getXmlLocaleSetting returns
	 * that same holder, and anything written into it through the caller's reference shows here.
	 */
	private final StringWrapper xmlLocaleSetting;
	private final boolean localesOnly;
	private final int clientLcid;
	private final String clientID;
	private final int authMode;
	private final int sessionFlags;
	private final String extraParams;
	private final String accessToken;
	private final String lastMessageID;
	private final int applicationType;

	/**
	 * The fifteen parameters are assigned by position, and many neighbours share a type (several
	 * Strings, several ints), so swapping two of them still compiles and silently stores values in
	 * the wrong fields.
	 */
	public ACMCreateSessionParams(String clientVersion, String clientHost, boolean sendClientInfo, String login,
			String nickname, StringWrapper xmlLocaleSetting, boolean localesOnly, int clientLcid, String clientID,
			int authMode, int sessionFlags, String extraParams, String accessToken, String lastMessageID,
			int applicationType) {
		this.clientVersion = clientVersion;
		this.clientHost = clientHost;
		this.sendClientInfo = sendClientInfo;
		this.login = login;
		this.nickname = nickname;
		this.xmlLocaleSetting = xmlLocaleSetting;
		this.localesOnly = localesOnly;
		this.clientLcid = clientLcid;
		this.clientID = clientID;
		this.authMode = authMode;
		this.sessionFlags = sessionFlags;
		this.extraParams = extraParams;
		this.accessToken = accessToken;
		this.lastMessageID = lastMessageID;
		this.applicationType = applicationType;
	}

	public String getClientVersion() {
		return clientVersion;
	}

	public String getClientHost() {
		return clientHost;
	}

	/**
	 * Boolean read with a get prefix rather than is, as getLocalesOnly below.
	 */
	public boolean getSendClientInfo() {
		return sendClientInfo;
	}

	public String getLogin() {
		return login;
	}

	public String getNickname() {
		return nickname;
	}

	public StringWrapper getXmlLocaleSetting() {
		return xmlLocaleSetting;
	}

	public boolean getLocalesOnly() {
		return localesOnly;
	}

	public int getClientLcid() {
		return clientLcid;
	}

	public String getClientID() {
		return clientID;
	}

	public int getAuthMode() {
		return authMode;
	}

	public int getSessionFlags() {
		return sessionFlags;
	}

	public String getExtraParams() {
		return extraParams;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getLastMessageID() {
		return lastMessageID;
	}

	public int getApplicationType() {
		return applicationType;
	}
}
