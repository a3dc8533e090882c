/*
 * Defines the event ID for setting a project and the ID of its project argument, both 97001.
 */
package com.ralrerix.web.app.beans;

public interface EnumSecurityFilterFrameBeanEvents {
	public static final int SECURITY_FILTER_FRAME_BEAN_EVENT_SET_PROJECT_ID = 97001;  
	public static final int SECURITY_FILTER_FRAME_BEAN_EVENT_ARGUMENT_PROJECT_ID = 97001;  
	
}
