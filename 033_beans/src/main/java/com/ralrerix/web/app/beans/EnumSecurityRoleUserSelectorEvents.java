/*
 * Constants for a security role user selector: five event IDs (102001–102005), three argument IDs
 * (91307–91309), and string values carried inside arguments, namely two single non-printing
 * control-character delimiters, yes/no flags and entity type codes.
 */
package com.ralrerix.web.app.beans;

public interface EnumSecurityRoleUserSelectorEvents {

	public static final int SECURITY_ROLE_USER_SELECTOR_EVENT_ADD_ENTITIES = 102001;
	public static final int SECURITY_ROLE_USER_SELECTOR_EVENT_REMOVE_ENTITIES = 102002;
	public static final int SECURITY_ROLE_USER_SELECTOR_EVENT_CLEAR_ENTITIES = 102003;
	public static final int SECURITY_ROLE_USER_SELECTOR_EVENT_SET_SELECTED_ENTITIES = 102004;
	public static final int SECURITY_ROLE_USER_SELECTOR_EVENT_SET_SELECTED_PROJECT = 102005;

	public static final int SECURITY_ROLE_USER_SELECTOR_EVENT_ARGUMENT_ENTITIES_LIST = 91307;
	public static final int SECURITY_ROLE_USER_SELECTOR_EVENT_ARGUMENT_SAVE_NOW = 91308;
	public static final int SECURITY_ROLE_USER_SELECTOR_EVENT_ARGUMENT_PROJECT_ID = 91309;

	public final static String ENTITY_DELIMITER = "\u001D";
	public final static String ITEM_DELIMITER = "\u001B";
	public final static String ARGUMENT_VALUE_YES = "1";
	public final static String ARGUMENT_VALUE_NO = "0";
	/**
	 * ENTITY_TYPE_GROUP shares "1" with ARGUMENT_VALUE_YES, so a "1" read from an argument means
	 * group or yes only according to which argument carried it.
	 */
	public final static String ENTITY_TYPE_GROUP = "1"; // User group
	public final static String ENTITY_TYPE_USER = "2"; // User
}
