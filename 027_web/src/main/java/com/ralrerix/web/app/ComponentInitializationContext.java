/*
 * Declares how a component initialization context is queried and filled: checking for and fetching
 * a WebComponent by component name and object id, and storing one under an object id, with the
 * keeping and matching rules left to implementations.
 */
package com.ralrerix.web.app;

import com.ralrerix.web.beans.WebComponent;

public interface ComponentInitializationContext {

    /**
     * @see com.ralrerix.web.app.ComponentInitializationContext#containsComponent(java.lang.String, java.lang.String)
     */
    public boolean containsComponent(String componentName, String objectId);

    /**
     * @see com.ralrerix.web.app.ComponentInitializationContext#getComponent(java.lang.String, java.lang.String)
     */
    public WebComponent getComponent(String componentName, String objectId);

    /**
     * @see com.ralrerix.web.app.ComponentInitializationContext#storeComponent(com.ralrerix.web.beans.WebComponent, java.lang.String)
     */
    public void storeComponent(WebComponent component, String objectId);
}
