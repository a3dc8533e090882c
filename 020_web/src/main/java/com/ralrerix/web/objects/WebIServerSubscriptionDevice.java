/*
 * A subscription device that is also an object with location attributes. It adds a path flag,
 * settable apart from the path itself, plus a subtype, a delivery mode with its properties, a
 * session and a string key.
 */
package com.ralrerix.web.objects;

public interface WebIServerSubscriptionDevice extends WebSubscriptionDevice, WebObjectInfo, WebSubscriptionLocationAttributes {

    public void setHasPath(boolean hasPath);

    public boolean hasPath();

    public String getPath();

    public int getSubtype();

    public int getDeliveryMode();

    public WebSubscriptionDeliveryModeProperties getDeliveryModeProperties();

    public WebSessionInfo getSessionInfo();

    public String getStringKey();

    public boolean htmlSwf();
}
