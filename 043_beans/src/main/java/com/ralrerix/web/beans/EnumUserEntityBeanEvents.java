/*
 * Defines the integer codes for user entity bean events and their arguments, plus string values
 * used when encoding argument values. It extends EnumEditableObjectBeanEvents, so an implementing
 * class also sees that interface's constants. Event codes and argument codes reuse the same
 * numbers from 32768001, so an id means an event or an argument only by where it is read.
 */
package com.ralrerix.web.beans;

public interface EnumUserEntityBeanEvents extends EnumEditableObjectBeanEvents {
    // events
    public static final int USER_ENTITY_EVENT_MODIFY_BASIC = 32768001;
    public static final int USER_ENTITY_EVENT_MODIFY_AUTH = 32768002;
    public static final int USER_ENTITY_EVENT_MODIFY_PRIVILEGES = 32768003;
    public static final int USER_ENTITY_EVENT_MODIFY_SECURITY_FILTER = 32768004;
    public static final int USER_ENTITY_EVENT_MODIFY_PARENTS = 32768005;
    public static final int USER_ENTITY_EVENT_DELETE = 32768006;
    public static final int USER_ENTITY_EVENT_SAVE = 32768007;
    public static final int USER_ENTITY_EVENT_INIT_AS_NEW = 32768008;
    public static final int USER_ENTITY_EVENT_DUPLICATE = 32768009;
    public static final int USER_ENTITY_EVENT_REFRESH = 32678010;

    public static final int USER_ENTITY_EVENT_MODIFY_PRIVILEGES_ONLY = 32768011;
    public static final int USER_ENTITY_EVENT_MODIFY_SECURITY_ROLES = 32768012;
    public static final int USER_ENTITY_EVENT_MODIFY_ALL = 32768013;

    // arguments
    public static final int USER_ENTITY_EVENT_ARGUMENT_FULL_NAME = 32768001;
    public static final int USER_ENTITY_EVENT_ARGUMENT_DESC = 32768002;
    public static final int USER_ENTITY_EVENT_ARGUMENT_LDAPDN = 32768003;
    public static final int USER_ENTITY_EVENT_ARGUMENT_SEC_ROLES = 32768004;
    public static final int USER_ENTITY_EVENT_ARGUMENT_SEC_FILTERS = 32768005;
    public static final int USER_ENTITY_EVENT_ARGUMENT_PARENTS = 32768006;
    public static final int USER_ENTITY_EVENT_ARGUMENT_PRIVILEGES_CATS = 32768007;
    public static final int USER_ENTITY_EVENT_ARGUMENT_SAVE_NOW = 32768008;
    public static final int USER_ENTITY_EVENT_ARGUMENT_PRIVILEGE = 32768009;
    public static final int USER_ENTITY_EVENT_ARGUMENT_SSO = 32768010;

    public static final String USER_ENTITY_EVENT_PRIVILEGES_CAT_SET = "ALL";
    public static final String USER_ENTITY_EVENT_PRIVILEGES_CAT_TYPE_PREFIX = "Ctype_";
    /**
     * A one-character String holding the character with code 27, the ASCII escape control
     * character; concatenating the cast char with an empty string turns it into a String constant.
     */
    public static final String ARGUMENT_SUB_VALUE_DELIMITER = ((char) 27) + "";
    /**
     * Yes and no are passed as the strings "1" and "0" rather than as booleans.
     */
    public static final String ARGUMENT_VALUE_YES = "1";
    public static final String ARGUMENT_VALUE_NO = "0";
}
