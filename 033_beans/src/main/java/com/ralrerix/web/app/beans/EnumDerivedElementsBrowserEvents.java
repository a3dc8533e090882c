package com.ralrerix.web.app.beans;

/**
 * The event IDs and the argument key both start at 110001, following the same reuse of numbers as
 * the other event interfaces.
 */
public interface EnumDerivedElementsBrowserEvents 
{

    /** 
     * The Event Id used to move up.
     */
    public static final int DEBR_EVENT_MOVE_UP             = 110001;
    
    /**
     * The Event Id used to move down.
     */
    public static final int DEBR_EVENT_MOVE_DOWN           = 110002;

    /**
     * The event argument keys.
     */
    public static final int DEBR_EVENT_ARGUMENT_ID          = 110001;
}
