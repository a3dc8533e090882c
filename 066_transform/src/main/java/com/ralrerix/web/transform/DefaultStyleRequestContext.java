package com.ralrerix.web.transform;

import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.objects.WebIServerSession;

/**
 * A simple style request context implementation
 */
public class DefaultStyleRequestContext implements StyleRequestContext {
    /**
     * Both fields are plain mutable holders with no checks; null is allowed and returned as is.
     */
    private WebIServerSession session;
    private WebComponent webComponent;

    /**
     * @return Returns the session.
     */
    public WebIServerSession getWebIServerSession() {
        return session;
    }

    /**
     * @param session The session to set.
     */
    public void setWebIServerSession(WebIServerSession session) {
        this.session = session;
    }

    /**
     * @return Returns the webComponent.
     */
    public WebComponent getWebComponent() {
        return webComponent;
    }

    /**
     * @param webComponent The webComponent to set.
     */
    public void setWebComponent(WebComponent webComponent) {
        this.webComponent = webComponent;
    }
}
