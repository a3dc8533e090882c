package com.ralrerix.web.app;

import com.ralrerix.web.app.beans.ServletWebComponent;
import com.ralrerix.web.beans.WebSessionManager;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;

import java.util.ArrayList;

/**
 * Adds login, locale, password, project and message-key handling to WebSessionManager. Application
 * failures are reported as WebAppException.
 */
public interface WebAppSessionManager extends WebSessionManager
{
	public void changeLocale();
	public void changeSessionFlags();
	
	public void changePassword(String oldPassword, String newPassword) 
		throws WebAppException;
		
	/**
	 * Finds a session by server name, port and project name together.
	 */
	public WebIServerSession getSession(String serverName, int port, String projectName);
	public boolean isAdminUser();
	/**
	 * Same as getProjectsList(boolean) without choosing whether hidden projects are included.
	 */
	public ArrayList getProjectsList() throws WebAppException;
    /** 
     * Returns a list of projects that are associated to the specified server. 
     * If <B> includeHidden </B> is true, hidden projects are included in the
     * list of projects that are returned.
     */
	public ArrayList getProjectsList(boolean includeHidden) throws WebAppException;
	
	public void removeAllSessions();
	public void removeActiveSession();
	
	public void validateSession() throws WebAppException;
	/**
	 * Overloads of validateSession: no arguments, a project-change flag, or a given session.
	 */
	public void validateSession(boolean projectChange) throws WebAppException;
	public void validateSession(WebIServerSession session) throws WebAppException;
	
	public WebIServerSession initActiveSessionFromRequest() throws WebAppException;
    /**
     * Same as initActiveSessionFromRequest(), but reads from the given component.
     */
    public WebIServerSession initActiveSessionFromRequest(ServletWebComponent wc ) throws WebAppException;
	public void setCredentials(String userName, String password, int authMode) throws WebAppException;
	public boolean hasCredentials();
	public String getUserName();

    public int getAvailableAuthModes(WebIServerSession session) throws WebAppException;
    public int getAvailableWebLoginModes(WebIServerSession session) throws WebAppException;
	
	public String getKey();
	public boolean needNewPswd();
	
	public void updateActiveSession(WebIServerSession session) throws WebObjectsException;
	/**
	 * Takes any number of source strings, including none.
	 */
	public int buildLastMessageKey(String... messageSource);
	public int getLastMessageKey();
	public String getLastMsgIDFromCookie(int iLastMessageKey);
	
	public WebIServerSession createLoginFirstSession() throws WebAppException;
	public WebIServerSession getLoginFirstSession() throws WebAppException;
	/**
	 * Tells whether the user logs in before opening any project.
	 */
	public boolean isLoginFirstEnabled();
	/**
	 * Tells whether the current login goes through single sign-on.
	 */
	public boolean isSSOLoging();
}
