/*
 * Integer constants naming kinds of event handler, usable by classes that implement the interface
 * or as EnumEventHandlerTypes.HANDLER_TYPE_* references. The first group runs from 1 to 0x200000,
 * each value a distinct power of two, so any set of them can be combined with | into one int mask
 * and tested with &. The second group is a plain sequence from 4097 to 4111 and is meant to be
 * compared as whole values.
 */
package com.ralrerix.web.beans;

public interface EnumEventHandlerTypes
{

    //Handler types
    public static final int HANDLER_TYPE_OBJECT = 1;
    public static final int HANDLER_TYPE_FOLDER = 2;
    public static final int HANDLER_TYPE_REPORT = 4;
    public static final int HANDLER_TYPE_PROMPTS = 8;

    public static final int HANDLER_TYPE_INBOX = 0x0010;
    public static final int HANDLER_TYPE_DOCUMENT = 0x0020;
    public static final int HANDLER_TYPE_ADDRESS_LIST = 0x0040;
    public static final int HANDLER_TYPE_SUBSCRIPTION_FOLDER = 0x0080;
    public static final int HANDLER_TYPE_SUBSCRIPTION = 0x0100;
    public static final int HANDLER_TYPE_SCHEDULE = 0x0200;

    public static final int HANDLER_TYPE_GENERIC = 0x0400;
    public static final int HANDLER_TYPE_RW = 0x0800;
    public static final int HANDLER_TYPE_VIEW = 0x1000;
    public static final int HANDLER_TYPE_GROUP = 0x2000;
    public static final int HANDLER_TYPE_USER_ENTITIES = 0x4000;
    public static final int HANDLER_TYPE_USER_ENTITY = 0x8000;

    public static final int HANDLER_TYPE_USER = 0x10000;
    public static final int HANDLER_TYPE_USER_SEARCH = 0x20000;
    public static final int HANDLER_TYPE_EXPRESSION = 0x40000;
    public static final int HANDLER_TYPE_SECURITY_FILTER = 0x80000;
    public static final int HANDLER_TYPE_EDITABLE_OBJECT = 0x100000;
    public static final int HANDLER_TYPE_THRESHOLD = 0x200000;


    //for prompt answer
    public static final int HANDLER_TYPE_PROMPT_DEFINITION = 4097;
    public static final int HANDLER_TYPE_PROMPT = 4098;
    public static final int HANDLER_TYPE_CONSTANT_PROMPT = 4099;
    public static final int HANDLER_TYPE_ELEMENT_PROMPT = 4100;
    public static final int HANDLER_TYPE_OBJECT_PROMPT = 4101;
    public static final int HANDLER_TYPE_DIMTY_PROMPT = 4102;
    public static final int HANDLER_TYPE_EXPRESSION_PROMPT = 4103;
    public static final int HANDLER_TYPE_DATA_EXPLORER = 4104;

    public static final int HANDLER_TYPE_SECURITY_ROLE = 4105;
    public static final int HANDLER_TYPE_THRESHOLD_BEAN = 4106;

    public static final int HANDLER_TYPE_ATTRIBUTE = 4107;
    public static final int HANDLER_PROMPT_ANSWER = 4108;

    public static final int HANDLER_ANNOTATION_BEAN = 4109;

    public static final int HANDLER_TYPE_CUSTOMGROUP = 4110;

    public static final int HANDLER_TYPE_IMPORT_WIZARD = 4111;

}
