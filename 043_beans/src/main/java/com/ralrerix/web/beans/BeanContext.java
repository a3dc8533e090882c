/*
 * Declares the shared context that beans read their settings from: a style catalog, localized
 * messages and their manager, web features, an event handler catalog, container services and
 * request keys, each with a getter and setter, plus a read-only web session manager and servlet
 * path.
 */
package com.ralrerix.web.beans;

import com.ralrerix.web.objects.WebFeatures;
import com.ralrerix.web.platform.ContainerServices;
import com.ralrerix.web.transform.StyleCatalog;

public interface BeanContext {
	
	StyleCatalog getStyleCatalog();
	void setStyleCatalog(StyleCatalog styleCatalog);
	
	Messages getMessages();
	void setMessages(Messages messages);
	
	WebFeatures getFeatures();
	void setFeatures(WebFeatures features);
	MessagesManager getMessagesManager();
	void setEventHandlersCatalog(EventHandlersCatalog eventHandlersCatalog);
	EventHandlersCatalog getEventHandlersCatalog();
	void setMessagesManager(MessagesManager messagesManager);
	
	ContainerServices getContainerServices();
	void setContainerServices(ContainerServices containerSvc);
	RequestKeys getRequestKeys();	
	void setRequestKeys(RequestKeys oReqKeys);

	WebSessionManager getWebSessionManager();
	String getServletPath();
}
