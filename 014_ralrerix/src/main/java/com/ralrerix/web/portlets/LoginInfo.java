package com.ralrerix.web.portlets;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

/**
 * The credentials and connection settings a portlet logs in with, read from its preferences and
 * credential manager and possibly changed by a CredentialMapper.
 */
public class LoginInfo
{
	private String login;
	private String password;
	private int authMode = 1;
	private String serverName;
	private int serverPort;
	private String projectName;
	private String clientID;
	private String envID;
	private String dataLocaleID;
	private String displayLocaleID;
	private String metadataLocaleID;
	private String warehouseDataLocaleID;
	private int regularWorkingSetSize = 1;
	private int sessionFlags;
	private HashMap headers = new HashMap();

	public String getLogin() { return login; }
	public void setLogin(String login) { this.login = login; }
	public String getPassword() { return password; }
	public void setPassword(String password) { this.password = password; }
	public int getAuthMode() { return authMode; }
	public void setAuthMode(int authMode) { this.authMode = authMode; }
	public String getServerName() { return serverName; }
	public void setServerName(String serverName) { this.serverName = serverName; }
	public int getServerPort() { return serverPort; }
	public void setServerPort(int serverPort) { this.serverPort = serverPort; }
	public String getProjectName() { return projectName; }
	public void setProjectName(String projectName) { this.projectName = projectName; }
	public String getClientID() { return clientID; }
	public void setClientID(String clientID) { this.clientID = clientID; }
	public String getEnvID() { return envID; }
	public void setEnvID(String envID) { this.envID = envID; }
	public String getDataLocaleID() { return dataLocaleID; }
	public void setDataLocaleID(String dataLocaleID) { this.dataLocaleID = dataLocaleID; }
	public String getDisplayLocaleID() { return displayLocaleID; }
	public void setDisplayLocaleID(String displayLocaleID) { this.displayLocaleID = displayLocaleID; }
	public String getMetadataLocaleID() { return metadataLocaleID; }
	public void setMetadataLocaleID(String metadataLocaleID) { this.metadataLocaleID = metadataLocaleID; }
	public String getWarehouseDataLocaleID() { return warehouseDataLocaleID; }
	public void setWarehouseDataLocaleID(String warehouseDataLocaleID) { this.warehouseDataLocaleID = warehouseDataLocaleID; }
	public int getRegularWorkingSetSize() { return regularWorkingSetSize; }
	public void setRegularWorkingSetSize(int regularWorkingSetSize) { this.regularWorkingSetSize = regularWorkingSetSize; }
	public int getSessionFlags() { return sessionFlags; }
	public void setSessionFlags(int sessionFlags) { this.sessionFlags = sessionFlags; }

	/**
	 * A header the portal passed in (single sign-on tokens); sent with every request to the web
	 * application.
	 */
	public void addHeader(String name, String value)
	{
		headers.put(name, value);
	}

	public HashMap getHeaders()
	{
		return headers;
	}

	/**
	 * The login parameters of the web application's URL, for the authentication modes where the
	 * web application opens the session itself from the browser's request: server, project, port,
	 * mode and user, without the password.
	 */
	public String getClientSessionQuery()
	{
		StringBuffer query = new StringBuffer();
		append(query, "Server", serverName);
		append(query, "Project", projectName);
		append(query, "Port", String.valueOf(serverPort));
		append(query, "ConnMode", String.valueOf(authMode));
		append(query, "Uid", login);
		return query.toString();
	}

	private static void append(StringBuffer query, String name, String value)
	{
		if (value == null || value.length() == 0)
		{
			return;
		}
		if (query.length() > 0)
		{
			query.append('&');
		}
		try
		{
			query.append(name).append('=').append(URLEncoder.encode(value, "UTF-8"));
		}
		catch (UnsupportedEncodingException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
