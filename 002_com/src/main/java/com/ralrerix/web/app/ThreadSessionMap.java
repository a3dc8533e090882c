package com.ralrerix.web.app;

import com.ralrerix.web.objects.WebIServerSession;

/**
 * Holds per-thread session data. Values stay on the thread until clear(), so a pooled thread would
 * pass them to its next request.
 */
public final class ThreadSessionMap 
{
	private static ThreadLocal<SessionObjects> sessionInfo = new ThreadLocal<SessionObjects>();
	
	private ThreadSessionMap()
   	{
   	}
    
    /**
     * Setting a session also turns on user info logging.
     */
    public static void set(WebIServerSession session)
    {
        SessionObjects sessionObjects = getSessionObjects();
        
        sessionObjects.session = session;
        sessionObjects.sessionUserInfoLoggingEnabled = true;
    }
    
    /**
     * Creates the holder on first use, so this method never returns null.
     */
    public static SessionObjects getSessionObjects()
    {
        SessionObjects sessionObjects = sessionInfo.get();
        if (sessionObjects == null)
        {
        	sessionObjects = new SessionObjects();
        	sessionInfo.set(sessionObjects);
        }
        return sessionObjects;
    }
    
    /**
     * Does not create a holder and returns null if none exists.
     */
    static WebIServerSession get()
    {
        SessionObjects sessionObjects = sessionInfo.get();
        return (sessionObjects != null) ? sessionObjects.session : null;
    }
    
    /**
     * Resets the fields but keeps the holder on the thread.
     */
    public static void clear()
    {
    	getSessionObjects().clear();
    }

    public static class SessionObjects 
    {
        private WebIServerSession session;
        private boolean sessionUserInfoLoggingEnabled = false;
        String comments;
        int mode;
        
        SessionObjects()
        {
        }
        
        void clear()
        {
        	session = null;
            sessionUserInfoLoggingEnabled = false;
            comments = "";
            mode = 0;
        }
        
    	public WebIServerSession getSession()
    	{
    		return session;
    	}  
        
        public void setSessionUserInfoLogging(boolean logSessionUserInfo)
        {
            sessionUserInfoLoggingEnabled = logSessionUserInfo;
        }
        
        /**
         * Stays false while no session is set, even when logging was switched on.
         */
        public boolean sessionUserInfoLoggingEnabled()
        {
            return sessionUserInfoLoggingEnabled && (session != null);
        }
    }
}
