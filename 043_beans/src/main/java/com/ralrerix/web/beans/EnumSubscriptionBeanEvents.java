/*
 * Defines the integer codes that name subscription bean events and the arguments sent with them,
 * plus the separator for recipient lists. Event codes and argument codes reuse the same numbers:
 * 256001 is both the save event and the subscription id argument. A number therefore means one or
 * the other only by whether it is read as an event or as an argument. Only constants are declared,
 * so a class can implement the interface to use the names unqualified.
 */
package com.ralrerix.web.beans;

/**
 * List of Subscription Bean events
 */

public interface EnumSubscriptionBeanEvents {
    // separator character for recipients in the recipient list
    public static final String RECIPIENTS_SEPARATOR = ",";

    /**
     * Event codes start at 256001. After the cancel event the numbers jump to 256010, where the
     * file, print, history list, alerting and mobile events begin, and they run up to 256020.
     */
    public static final int SUBSCRIPTION_EVENT_SAVE = 256001;
    public static final int SUBSCRIPTION_EVENT_DELETE = 256002;
    public static final int SUBSCRIPTION_EVENT_SET_EMAIL_PROPERTIES = 256003;
    public static final int SUBSCRIPTION_EVENT_SET_STATE = 256003;
    public static final int SUBSCRIPTION_EVENT_CANCEL = 256004;
    public static final int SUBSCRIPTION_EVENT_SAVE_FILE = 256010;
    public static final int SUBSCRIPTION_EVENT_SAVE_PRINT = 256011;
    public static final int SUBSCRIPTION_EVENT_SET_FILE_PROPERTIES = 256012;
    public static final int SUBSCRIPTION_EVENT_SET_PRINT_PROPERTIES = 256013;
    public static final int SUBSCRIPTION_EVENT_INCLUDE_PERSONALIZATION_EDITING = 256014;
    public static final int SUBSCRIPTION_EVENT_REMOVE_RECIPIENT = 256015;
    public static final int SUBSCRIPTION_EVENT_SET_HISTORY_LIST_PROPERTIES = 256016;
    public static final int SUBSCRIPTION_EVENT_SAVE_HISTORY_LIST = 256017;
    public static final int SUBSCRIPTION_EVENT_SET_ALERTING_CONTENT = 256018;
    public static final int SUBSCRIPTION_EVENT_SAVE_MOBILE = 256019;
    public static final int SUBSCRIPTION_EVENT_SET_MOBILE_PROPERTIES = 256020;

    // event arguments
    public static final int SUBSCRIPTION_EVENT_ARGUMENT_SUBSCRIPTION_ID = 256001;
    /**
     * Argument ids rise by one from 256001 to 256017 and then resume at 256020. A new argument
     * needs a number that no other argument here uses, since two arguments sharing a number cannot
     * be told apart by it.
     */
    public static final int SUBSCRIPTION_EVENT_ARGUMENT_TRIGGER_ID = 256002;
    public static final int SUBSCRIPTION_EVENT_ARGUMENT_ADDRESS_ID = 256003;
    public static final int SUBSCRIPTION_EVENT_ARGUMENT_CONTENT_OBJECT_ID = 256004;
    public static final int SUBSCRIPTION_EVENT_ARGUMENT_CONTENT_OBJECT_TYPE = 256005;
    public static final int SUBSCRIPTION_EVENT_ARGUMENT_MESSAGE_ID = 256006;
    public static final int SUBSCRIPTION_EVENT_ARGUMENT_STATE_ID = 256007;
    public static final int SUBSCRIPTION_EVENT_ARGUMENT_ADDRESS_VALUES = 256008;
    public static final int SUBSCRIPTION_EVENT_ARGUMENT_DEVICE_ID = 256009;
    public static final int SUBSCRIPTION_EVENT_ARGUMENT_EMAIL_SUBJECT = 256010;
    public static final int SUBSCRIPTION_EVENT_ARGUMENT_SEND_NOW = 256011;
    public static final int SUBSCRIPTION_EVENT_ARGUMENT_EDIT_MODE = 256012;
    public static final int SUBSCRIPTION_EVENT_ARGUMENT_ADDRESS_INPUT_TYPE = 256013;
    public static final int SUBSCRIPTION_EVENT_ARGUMENT_VIEW_MODE = 256014;
    public static final int SUBSCRIPTION_EVENT_ARGUMENT_CUSTOM_MESSAGE = 256015;
    public static final int SUBSCRIPTION_EVENT_ARGUMENT_FORMAT_STATE = 256016;
    public static final int SUBSCRIPTION_EVENT_ARGUMENT_ZIP_CONTENTS = 256017;
    public static final int SUBSCRIPTION_EVENT_ARGUMENT_LOCATION_KEY = 256020;

    /**
     * File and print arguments: output file name, number of copies, portrait or landscape,
     * collation, and the first and last page of the printed range.
     */
    public static final int SUBSCRIPTION_EVENT_ARGUMENT_FILE_NAME = 256021;
    public static final int SUBSCRIPTION_EVENT_ARGUMENT_COPIES = 256022;
    public static final int SUBSCRIPTION_EVENT_ARGUMENT_IS_PORTRAIT = 256023;
    public static final int SUBSCRIPTION_EVENT_ARGUMENT_IS_COLLATED = 256024;
    public static final int SUBSCRIPTION_EVENT_ARGUMENT_RANGE_START = 256025;
    public static final int SUBSCRIPTION_EVENT_ARGUMENT_RANGE_END = 256026;

    /**
     * Prompt answer arguments; the plain value and plain object answers continue this set further
     * down at 256043 and 256044.
     */
    public static final int SUBSCRIPTION_EVENT_ARGUMENT_ORIGIN_MESSAGE_ID = 256027;
    public static final int SUBSCRIPTION_EVENT_ARGUMENT_ORIGIN_SHORT_ANSWER_XML = 256028;
    public static final int SUBSCRIPTION_EVENT_ARGUMENT_PLAIN_ELEMENT_PROMPT_ANSWER = 256029;

    /**
     * Notification arguments start at 256035; no argument in this file takes 256030 to 256034.
     */
    public static final int SUBSCRIPTION_EVENT_ARGUMENT_NOTIFICATION_ADDRESS_ID = 256035;
    public static final int SUBSCRIPTION_EVENT_ARGUMENT_NOTIFICATION_ADDRESS_VALUE = 256036;
    public static final int SUBSCRIPTION_EVENT_ARGUMENT_NOTIFICATION_DEVICE_ID = 256037;
    public static final int SUBSCRIPTION_EVENT_ARGUMENT_NOTIFICATION_ADDRESS_MODE = 256038;
    public static final int SUBSCRIPTION_EVENT_ARGUMENT_NOTIFY = 256039;

    public static final int SUBSCRIPTION_EVENT_ARGUMENT_PRINT_ALL = 256040;
    public static final int SUBSCRIPTION_EVENT_ARGUMENT_CONTENT_FORMAT_MODE = 256041;
    /**
     * The two format mode values are numbered from the mode argument's own id: ALL_PAGES equals it
     * at 256041 and SEPARATED_PAGES takes 256042, so the mode values share the argument number
     * range.
     */
    public static final int SUBSCRIPTION_EVENT_ARGUMENT_CONTENT_FORMAT_MODE_ALL_PAGES = 256041;
    public static final int SUBSCRIPTION_EVENT_ARGUMENT_CONTENT_FORMAT_MODE_SEPARATED_PAGES = 256042;

    public static final int SUBSCRIPTION_EVENT_ARGUMENT_PLAIN_VALUE_PROMPT_ANSWER = 256043;
    public static final int SUBSCRIPTION_EVENT_ARGUMENT_PLAIN_OBJECT_PROMPT_ANSWER = 256044;
    /**
     * Numbered 256068, one after APPLICATION_PATH, although it is declared here among the 256040s.
     */
    public static final int SUBSCRIPTION_EVENT_ARGUMENT_INCLUDE_LINK = 256068;
    public static final int SUBSCRIPTION_EVENT_ARGUMENT_SEND_TO_INBOX = 256045;
    public static final int SUBSCRIPTION_EVENT_ARGUMENT_INCLUDE_DATA = 256046;
    public static final int SUBSCRIPTION_EVENT_ARGUMENT_ZIP_PASSWORD = 256047;
    /**
     * EXPIRATION_DATE at 256048 goes with USE_EXPIRATION_DATE at 256073, a separate argument id
     * declared further down.
     */
    public static final int SUBSCRIPTION_EVENT_ARGUMENT_EXPIRATION_DATE = 256048;
    public static final int SUBSCRIPTION_EVENT_ARGUMENT_PROTECT_ZIP_FILE = 256049;
    public static final int SUBSCRIPTION_EVENT_ARGUMENT_ALLOW_CHANGE_DELIVERY_SETTINGS = 256050;
    public static final int SUBSCRIPTION_EVENT_ARGUMENT_ALLOW_CHANGE_PERSONALIZATION = 256051;
    public static final int SUBSCRIPTION_EVENT_ARGUMENT_ALLOW_UNSUBSCRIBE = 256052;

    /**
     * Recipients split into TO, CC and BCC arguments at 256056 to 256058, alongside the single
     * ADDRESS_VALUES argument at 256008; no argument here takes 256053 to 256055.
     */
    public static final int SUBSCRIPTION_EVENT_ARGUMENT_ADDRESS_VALUES_TO = 256056;
    public static final int SUBSCRIPTION_EVENT_ARGUMENT_ADDRESS_VALUES_CC = 256057;
    public static final int SUBSCRIPTION_EVENT_ARGUMENT_ADDRESS_VALUES_BCC = 256058;
    /**
     * DELIMITER here at 256059 and OTHER_DELIMITER at 256072 are two separate argument ids.
     */
    public static final int SUBSCRIPTION_EVENT_ARGUMENT_DELIMITER = 256059;
    public static final int SUBSCRIPTION_EVENT_ARGUMENT_CONTACT_ID = 256060;
    public static final int SUBSCRIPTION_EVENT_ARGUMENT_EMAIL_DESTINATION_TYPE = 256061;
    public static final int SUBSCRIPTION_EVENT_ARGUMENT_DATA_LINK_HISTORY_LIST = 256062;
    public static final int SUBSCRIPTION_EVENT_ARGUMENT_IS_OVERWRITE_OLDER_VERSION = 256063;
    public static final int SUBSCRIPTION_EVENT_ARGUMENT_ALERT_CONTENT_DSS_ID = 256064;
    public static final int SUBSCRIPTION_EVENT_ARGUMENT_ALERT_CONTENT_TYPE = 256065;
    public static final int SUBSCRIPTION_EVENT_ARGUMENT_ALERT_SEND_DIFFERENT_CONTENT = 256066;
    public static final int SUBSCRIPTION_EVENT_ARGUMENT_APPLICATION_PATH = 256067;
    public static final int SUBSCRIPTION_EVENT_ARGUMENT_COMPRESSED_FILE_NAME = 256069;
    public static final int SUBSCRIPTION_EVENT_ARGUMENT_SUBSCRIPTION_NAME = 256070;

    /**
     * These continue straight on from SUBSCRIPTION_NAME at 256070 through the mobile client type
     * at 256076.
     */
    public static final int SUBSCRIPTION_EVENT_ARGUMENT_INCLUDE_TYPE = 256071;
    public static final int SUBSCRIPTION_EVENT_ARGUMENT_OTHER_DELIMITER = 256072;
    public static final int SUBSCRIPTION_EVENT_ARGUMENT_USE_EXPIRATION_DATE = 256073;
    public static final int SUBSCRIPTION_EVENT_ARGUMENT_EXPAND_LAYOUTS = 256074;
    public static final int SUBSCRIPTION_EVENT_ARGUMENT_CONTENT_OBJECT_SUBTYPE = 256075;
    public static final int SUBSCRIPTION_EVENT_ARGUMENT_MOBILE_CLIENT_TYPE = 256076;

    /**
     * Mobile alert arguments, numbered after the last argument ids in use (256120): whether a push
     * notification is sent, whether the application badge is updated, and the metric whose value
     * the badge shows.
     */
    public static final int SUBSCRIPTION_EVENT_ARGUMENT_IS_PUSH_NOTIFY = 256121;
    public static final int SUBSCRIPTION_EVENT_ARGUMENT_IS_UPDATE_BADGE = 256122;
    public static final int SUBSCRIPTION_EVENT_ARGUMENT_BADGE_METRIC_ID = 256123;

}
