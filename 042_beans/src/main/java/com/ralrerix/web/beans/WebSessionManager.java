package com.ralrerix.web.beans;

import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebIServerSessionList;
import com.ralrerix.web.platform.AbstractConfigurableContainerServices;

public interface WebSessionManager extends com.ralrerix.utils.serialization.Persistable {

    public WebIServerSessionList getSessionList();

    /**
     * Returns null and leaves the active session unchanged when no session has the given key.
     */
    public WebIServerSession setActiveSession(String sessName);

    public WebIServerSession getActiveSession();

    public boolean restoreStateFromRequest(RequestKeys requestValues);

    public boolean restoreState(String stateStr);

    public boolean restoreStateFromRequest(RequestKeys requestValues, String key);

    public String getKey();

    /**
     * Makes the session for the server, port and project named in the previous request's state the
     * active one, if such a session exists, and returns the active session.
     */
    public WebIServerSession initActiveSessionFromRequestKeys(RequestKeys requestKeys, AbstractConfigurableContainerServices configurableContainerServices);

    /**
     * Returns the first session that matches the server and port, and also the project when one is
     * given. With no match, it falls back to the active session, or to null if the list is empty or
     * not yet built.
     */
    public WebIServerSession getSession(String previousServer, int previousServerPort, String previousProject);
}
