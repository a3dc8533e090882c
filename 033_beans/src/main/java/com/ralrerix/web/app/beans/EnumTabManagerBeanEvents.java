package com.ralrerix.web.app.beans;

/*
 * This interface includes IDs assignments for web events related to TabManager Bean.
 * Ids are assigned as follows:
 * Each event has one event ID; all events of the EnumPageEvents interface are supported by default.
 * Event arguments have numeric IDs which are unique within the interface.
 * Report IDs started from 49001.
 */
public interface EnumTabManagerBeanEvents extends EnumPageEvents {

	// Central place for defining event IDs for TabManagerBean.
	public static final int WebEventBrowserSelectTab = 49001;
	
	// Central place for defining event argument IDs for TabManagerBean.
	public static final int WebEventArgumentBrowserTab = WebEventBrowserSelectTab;
	/**
	 * WebEventArgumentBrowserTab reuses 49001 by reference to the event id, since argument ids are
	 * numbered apart from events; the next argument is 49002.
	 */
	public static final int WebEventArgumentRenderTabContentOnly = 49002;
}
