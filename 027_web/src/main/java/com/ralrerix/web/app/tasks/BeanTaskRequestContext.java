package com.ralrerix.web.app.tasks;

import com.ralrerix.web.beans.RequestPersistable;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBean;
import com.ralrerix.web.beans.WebComponent;

/**
 * The request context of a task that works through a web component (usually a WebBean): the task
 * creates the component, lets it handle the request and collect its data, then transforms it.
 */
public class BeanTaskRequestContext extends AppTaskRequestContext {

    /** The component the task works through, null until the task creates it. */
    private WebComponent webComponent = null;

    public WebComponent getWebComponent() {
        return webComponent;
    }

    public void setWebComponent(WebComponent webComponent) {
        this.webComponent = webComponent;
    }

    /**
     * Returns true when the component is a WebBean.
     */
    public boolean isWebBean() {
        return webComponent instanceof WebBean;
    }

    /**
     * Returns the component as a WebBean, null when it is none.
     */
    public WebBean getWebBean() {
        return isWebBean() ? (WebBean) webComponent : null;
    }

    /**
     * Returns true when the component's output is produced by a transform rather than by the
     * component itself.
     */
    public boolean isTransformable() {
        return webComponent instanceof Transformable;
    }

    /**
     * Returns true when the component restores its state from the request keys.
     */
    public boolean isRequestPersistable() {
        return webComponent instanceof RequestPersistable;
    }
}
