package com.ralrerix.web.app.beans;

/**
 * This interface includes ids assignments for web events related to User Entities Selector DHTML files.
 * Ids are assigned as following:
 * Each event has one event id; all events of the IEnvelopeEventsInfo interface supported by default
 * Event arguments has numeric id unique within the interface
 * Reserved area for the User Entities Selector project: 91001 - 91600
 * OSE project: 92001 - 92500
 * 
 * 
 * This interface includes ids assignments for web events related to User Entities Selector DHTML files.
 * Ids are assigned as following:
 * Each event has one event id; all events of the IEnvelopeEventsInfo interface supported by default
 * Event arguments has numeric id unique within the interface
 * Reserved area for the User Entities Selector project: 91001 - 91600
 * OSE project: 92001 - 92500
 *
 */
public interface EnumUserEntitiesSelectorEvents extends EnumUserEntitiesBrowserEvents {

    //UserEntitiesSelectorBean internal events
	//BEGIN: Reserved area: 91001 - 91400 + 91501 - 91600
	public static final int USER_ENTITIES_SELECTOR_EVENT_ADD_ENTITIES = 91005; 
	/**
	 * Events continue after 91004 in EnumUserEntitiesBrowserEvents; this interface inherits those,
	 * so reusing a number would make two events indistinguishable.
	 */
	public static final int USER_ENTITIES_SELECTOR_EVENT_REMOVE_ENTITIES = 91006;
	public static final int USER_ENTITIES_SELECTOR_EVENT_CLEAR_ENTITIES = 91007;
	public static final int USER_ENTITIES_SELECTOR_EVENT_SET_SELECTED_ENTITIES = 91008;
	//END: Reserved area: 91001 - 91400 + 91501 - 91600
	
    //UserEntitiesSelectorBean event arguments
	//Reserved area: 91301 - 91500
	public static final int USER_ENTITIES_SELECTOR_EVENT_ARGUMENT_ENTITIES_LIST = 91307;
	
	/**
	 * Arguments continue after 91306 from the parent interface; the next free argument id is
	 * 91310.
	 */
	public static final int USER_ENTITIES_SELECTOR_EVENT_ARGUMENT_SAVE_NOW = 91308;
		
	/**
	 * The 91xxx range matches bean type AppBeanUserEntitiesSelector = 91.
	 */
	public static final int USER_ENTITIES_SELECTOR_EVENT_ARGUMENT_PROJECT_ID = 91309;
}
