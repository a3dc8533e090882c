/*
 * Holds the settings for a server session and uses a server session object from DSSXMLClassFactory
 * to create a session, close it or change its password. The session ID, login, password and locale
 * are inherited state. Every setter except setSessionFlags clears the cached session ID, so the
 * next getSessionID call creates a new session with the changed settings. setSessionID goes the
 * other way and reads the server name back out of a given ID. fillSessionDoc and restoreFromXMLDoc
 * write and read these settings as attributes of an iserversession element, after the superclass
 * has handled its own part.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.xml.DOMSupport;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.IDSSXMLServerSession;
import com.ralrerix.webapi.MSTRWebAPIException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

class WebIServerSessionImpl extends WebSessionInfoImpl implements WebIServerSession {
	
	private String serverName;
	private String projectName;
	private String clientID;
	private int regularWorkingSetSize;
	private int searchWorkingSetSize;
	private int sessionFlags;
	private int portNumber;
	private int authMode;

	/**
	 * Defaults are an empty server, project and client, port 0, auth mode 1, working set sizes 3
	 * and 1, and no flags.
	 */
	WebIServerSessionImpl(int sessionType) {
		super();
		this.sessionType = sessionType;
		this.serverName = "";
		this.portNumber = 0;
		this.projectName = "";
		this.authMode = 1;
		this.clientID = "";
		this.regularWorkingSetSize = 3;
		this.searchWorkingSetSize = 1;
		this.sessionFlags = 0;
	}

	public String getServerName() {
		return serverName;
	}
	
	public void setServerName(String serverName) {
		this.serverName = serverName;
		// Clearing the cached ID makes the next getSessionID connect again with the new value
		// instead of returning the session made with the old one.
		sessionID = "";
	}

	public int getServerPort() {
		return portNumber;
	}

	public void setServerPort(int portNumber) {
		this.portNumber = portNumber;
		sessionID = "";
	}

	public String getProjectName() {
		return projectName;
	}
	
	public void setProjectName(String projectName) {
		this.projectName = projectName;
		sessionID = "";
	}

	public int getAuthMode() {
		return authMode;
	}
	
	public void setAuthMode(int authMode) {
		this.authMode = authMode;
		sessionID = "";
	}

	public String getClientID() {
		return clientID;
	}
	
	public void setClientID(String clientID) {
		this.clientID = clientID;
		sessionID = "";
	}

	public int getRegularWorkingSetSize() {
		return regularWorkingSetSize;
	}
	
	public void setRegularWorkingSetSize(int regularWorkingSetSize) {
		this.regularWorkingSetSize = regularWorkingSetSize;
		sessionID = "";
	}
	
	public int getSearchWorkingSetSize() {
		return searchWorkingSetSize;
	}
	
	public void setSearchWorkingSetSize(int searchWorkingSetSize) {
		this.searchWorkingSetSize = searchWorkingSetSize;
		sessionID = "";
	}
	
	public int getSessionFlags() {
		return sessionFlags;
	}
	
	/**
	 * Unlike the other setters, this keeps the current session ID; the flags are used by the next
	 * create, change-password or close call.
	 */
	public void setSessionFlags(int sessionFlags) {
		this.sessionFlags = sessionFlags;
	}

	/**
	 * Copies the connection settings of this session into the server session.
	 */
	private void initializeServerSession(IDSSXMLServerSession iss) throws MSTRWebAPIException {
		// These settings must be on the server session object before CreateSession, which is why
		// getSessionID and changePassword both call this first.
		iss.putRegularWorkingSetSize(regularWorkingSetSize);
		iss.putSearchWorkingSetSize(searchWorkingSetSize);
		iss.putServerName(serverName);
		iss.putPort(portNumber);
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.objects.WebIServerSession#getSessionID()
	 */
	public String getSessionID() throws WebObjectsException {

		// An empty ID means no session exists yet or a setter reset it. A non-empty ID is returned
		// as cached, without contacting the server.
		if (sessionID.length() == 0)
		{
			int lcid;

			lcid = ErrorMsgLib.convertJavaLocaleToLCID(locale);

			IDSSXMLServerSession iss = DSSXMLClassFactory.getServerSessionInstance();

			try
			{
				initializeServerSession(iss);
				// The third argument is an empty new password; changePassword passes its new
				// password in this position instead.
				sessionID = iss.CreateSession(login, password, "",
						projectName, lcid,
						clientID,
						authMode, sessionFlags);

			}
			catch (MSTRWebAPIException e)
			{
				// The message and error code are kept. sessionID stays empty, so a later call
				// tries to create the session again.
				throw new WebObjectsException(e.getMessage(), e.getErrorCode());
			}
		}
		return sessionID;
	}

    public void setSessionID(String sessionID) {
        super.setSessionID(sessionID);
        // For an ID of 32 characters followed by "host:x", the text from index 32 up to the last
        // colon, "host", becomes the server name.
        int index = this.sessionID.lastIndexOf(':');
        if(this.sessionID.length() > 32 && index != -1)
        {
            this.serverName = this.sessionID.substring(32, index);
        }
        else
        {
            throw new WebObjectsRuntimeException("Invalid session ID(" + this.sessionID + "), less than 32 characters or without \":\".");
        }
    }

	/* (non-Javadoc)
	 * @see com.ralrerix.web.objects.WebIServerSession#changePassword(java.lang.String)
	 */
	public void changePassword(String newPassword) throws WebObjectsException {

		IDSSXMLServerSession iss = DSSXMLClassFactory.getServerSessionInstance();

		// With no open session, the password is changed by creating a session with the login, the
		// old password and the new password, then closing it at once. The cached ID stays empty.
		if (sessionID.length() == 0)
		{
			int lcid;

			lcid = ErrorMsgLib.convertJavaLocaleToLCID(locale);

			String sid;

			try
			{
				initializeServerSession(iss);
				sid = iss.CreateSession(login, password, newPassword,
						projectName, lcid,
						clientID,
						authMode, sessionFlags);
				iss.CloseSession(sid, sessionFlags);
			}
			catch (MSTRWebAPIException e)
			{
				throw new WebObjectsException(e.getMessage(), e.getErrorCode());
			}
		}
		else
		{
			try {
				// With an open session, the change goes through that session and uses the stored
				// password as the old one.
				iss.ChangePassword(this.sessionID, this.password, newPassword);
			} catch (MSTRWebAPIException e) {
				throw new WebObjectsException(e.getMessage(), e.getErrorCode());
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.objects.WebIServerSession#closeSession()
	 */
	public void closeSession() throws WebObjectsException {
		if (sessionID.length() == 0)
		{
			// The message is built by formatting one localized string into another, and the
			// exception carries the outer message's code.
			String errorId = ErrorMsgLib.getAndFormatString(locale,
					-2147481523);
			String[] stuff = { errorId };
			errorId = ErrorMsgLib.getAndFormatString(locale,
					-2147205069, stuff);
			throw new WebObjectsException(errorId,
					-2147205069);
		}

		try
		{
			IDSSXMLServerSession iss = DSSXMLClassFactory.getServerSessionInstance();
			iss.CloseSession(sessionID, sessionFlags);
			// The ID is cleared only after CloseSession returns; if it throws, the ID is kept.
			sessionID = "";
		}
		catch (MSTRWebAPIException e)
		{
			throw new WebObjectsException(e.getMessage(), e.getErrorCode());
		}
	}
	
	protected void fillSessionDoc(Document doc, Node parent) {

		super.fillSessionDoc(doc, parent);
		
		// These attribute names must match the ones restoreFromXMLDoc reads.
		Element ise = doc.createElement("iserversession");

		ise.setAttribute("authMode", String.valueOf(this.authMode));
		ise.setAttribute("clientID", this.clientID);
		ise.setAttribute("portNumber", String.valueOf(this.portNumber));
		ise.setAttribute("projectName", this.projectName);
		ise.setAttribute("regularWorkingSetSize", String.valueOf(this.regularWorkingSetSize));
		ise.setAttribute("searchWorkingSetSize", String.valueOf(this.searchWorkingSetSize));
		ise.setAttribute("serverName", this.serverName);
		ise.setAttribute("sessionFlags", String.valueOf(this.sessionFlags));
		
		parent.appendChild(ise);
	}
	
	protected void restoreFromXMLDoc(Document doc) throws IllegalArgumentException {

		super.restoreFromXMLDoc(doc);
		
		DOMSupport domSupport = DOMSupport.newInstance();
		Element e = (Element) domSupport.selectSingleNode(doc,
				"/session/iserversession");

		// A document without /session/iserversession is rejected.
		if (e == null) {
			throw new IllegalArgumentException();
		}

		try
		{
			// A missing or non-numeric number attribute makes parseInt throw, and this is rethrown
			// as IllegalArgumentException with the parse message. Fields assigned before the
			// failing one keep their new values.
			this.authMode = Integer.parseInt(e.getAttribute("authMode"));
			this.clientID = e.getAttribute("clientID");
			this.portNumber = Integer.parseInt(e.getAttribute("portNumber"));
			this.projectName = e.getAttribute("projectName");
			this.regularWorkingSetSize = Integer.parseInt(e.getAttribute("regularWorkingSetSize"));
			this.searchWorkingSetSize = Integer.parseInt(e.getAttribute("searchWorkingSetSize"));
			this.serverName = e.getAttribute("serverName");
			this.sessionFlags = Integer.parseInt(e.getAttribute("sessionFlags"));
		}
		catch (Exception ex)
		{
			throw new IllegalArgumentException(ex.getMessage());
		}
	}
}
