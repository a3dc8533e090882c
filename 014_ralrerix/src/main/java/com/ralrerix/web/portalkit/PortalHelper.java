package com.ralrerix.web.portalkit;

import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.platform.ContainerServices;
import com.ralrerix.web.platform.GenericCookie;
import com.ralrerix.web.transform.Transform;

import java.util.Locale;

public class PortalHelper {
	public static boolean systemOutDiagnostic = true;
	
	public static WebIServerSession retrieveSession(String server, String project, String user, String pass, 
												Locale locale, String sessionID, MarkupOutput diagnostics)
	{
		return retrieveSession(server, project, user, pass, locale, null, sessionID, diagnostics);
	}
	
	//this one requires user to pass in sessionID
	//if sessionID is null or it does not connect, a new one is created/returned
	
	//the client ID is set on the session prior to reconnecting.
	public static WebIServerSession retrieveSession(String server, String project, String user, String pass, 
			Locale locale, String clientID, String sessionID, MarkupOutput diagnostics)	{
		WebObjectsFactory factory = WebObjectsFactory.getInstance();
		WebIServerSession session = factory.getIServerSession();
		
		session.setServerName(server);
		session.setProjectName(project);
		session.setLogin(user);
		session.setPassword(pass);
		session.setLocale(locale);
		if (clientID != null) {
			session.setClientID(clientID);	
		}
		
		session.setRegularWorkingSetSize(10);
		session.setApplicationType(8);
		
		try {
			if (sessionID != null && sessionID.length() > 0) {
				session.setAuthMode(1);
				session.setSessionID(sessionID);
				if (!session.isAlive()) {
					if (diagnostics != null)
						diagnostics.append("However, it is not alive--creating a new session ID.\n");
					session.reconnect();
				}
			}
		} catch (WebObjectsException w) {
			PortalKitException e = new PortalKitException(server + ": " + w.getMessage());
			e.setCause(w);
			throw e;
		}
		return session;
	}
	
	//this one is cookie based 
	//if session associated with cookie does not connect, a new one is created/returned and the cookie set to the new session ID
	
	public static WebIServerSession retrieveSession(String server, String project, String user, String pass, 
			Locale locale, String cookieName, ContainerServices info, MarkupOutput diagnostics)
	throws PortalKitException {
		return retrieveSession(server, project, user, pass, locale, cookieName, null, info, diagnostics);
	}
	
	public static WebIServerSession retrieveSession(String server, String project, String user, String pass, 
			Locale locale, String cookieName, String clientID,ContainerServices info, MarkupOutput diagnostics)
	throws PortalKitException {
		GenericCookie cookie = info.getCookie(cookieName);
		WebIServerSession session = null;
		try {
			if (cookie == null) {
				if (diagnostics != null)
					diagnostics.append("No RalreRix session cookie found--creating a new one.\n");
				session = retrieveSession(server, project, user, pass, locale, clientID, "", diagnostics);
				cookie = info.newCookie(cookieName, session.getSessionID());
				info.addCookieToResponse(cookie);
			} else {
				if (diagnostics != null)
					diagnostics.append("Found existing MSTR session cookie. Using its session ID.\n");
				String sessionID = cookie.getValue();
				session = retrieveSession(server, project, user, pass, locale, clientID, sessionID, diagnostics);
				if (!sessionID.equals(session.getSessionID())) {
					cookie.setValue(session.getSessionID());
					info.addCookieToResponse(cookie);
				}
			}
		} catch (WebObjectsException w) {
			throw new PortalKitException(server + ": " + w.getMessage());
		}
		return session;
	}

	public static boolean releaseSession(String sessionID, MarkupOutput diagnostics) {
	    WebObjectsFactory factory = WebObjectsFactory.getInstance();
	    WebIServerSession session = factory.getIServerSession();
	    session.setSessionID(sessionID);
	    try
	    {
	        session.closeSession();
	        if (diagnostics != null)
	        	diagnostics.append("User was logged out.\n");
	        return true;
	    }
	    catch (WebObjectsException e)
	    {
	        if (diagnostics != null)
	        	diagnostics.append("Unable to log user out: " + e.getMessage());
	        return false;
	    }
	}
	
	public static boolean releaseSession(String cookieName, ContainerServices info, MarkupOutput diagnostics) {
		GenericCookie cookie = info.getCookie(cookieName);
		if (cookie == null) {
			if (diagnostics != null)
				diagnostics.append("No RalreRix session cookie found.  No Intelligence Server session to release.\n");
			return false;
		}
		
		//get the session cookie and unset it (set the age to 0)
		cookie.setMaxAge(0);
		info.addCookieToResponse(cookie);
	
		return PortalHelper.releaseSession(cookie.getValue(), diagnostics);
	}
	
	// This method sets a formal parameter value given the name of the formal parameter and the transform.
	// An exception is thrown in the event that the named parameter doesn't exist.
	public static void setFormalParam(String paramName, Transform transform, Object value, MarkupOutput diagnostics) throws PortalKitException {
		String transformName = transform.getClass().getName();
		int idx = transformName.lastIndexOf('.');
		transformName = transformName.substring(idx + 1);

		try
		{
			transform.getFormalParams().getFormalParameter(paramName).setValue(value);
			PortalHelper.addDiagnosticContent(diagnostics,"Setting the formal parameter, " + paramName + " on " + 
								 "transform " + transformName + " to a value of '" + value + "'.\n");
		}
        catch (IllegalArgumentException ex)
        {
			throw new PortalKitException("Unable to find formal parameter, " + paramName + ", on the " +
										 transformName + " transform.");
        }
	}
	
    /**
     * Pushes the content argument to System.out (if enabled) and to the append method of the provided
     * {@link MarkupOutput} object.
     * @param content the diagnostic content
     */
    public static void addDiagnosticContent(MarkupOutput diagnostics, Object content) { 
    	
        if (systemOutDiagnostic) {
        	System.out.print(content);        
        }
        
        if (diagnostics != null) {
            diagnostics.append(content);		
        }

    }   
}
