package com.ralrerix.web.transform;

import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.objects.WebIServerSession;

/**
 * The request a style is looked up for: the component to render and the session it runs in.
 * Style mappers and actual parameter sources resolve against it.
 */
public interface StyleRequestContext {

    public WebIServerSession getWebIServerSession();

    public void setWebIServerSession(WebIServerSession session);

    public WebComponent getWebComponent();

    public void setWebComponent(WebComponent webComponent);
}
