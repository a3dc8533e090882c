package com.ralrerix.web.app.beans;

/**
 * The ExecutionScope enum specifies where in the application we are handling
 * the event. This allows us to make decitions based on the context for which we
 * are in.
 *
 */
public interface EnumExecutionScope 
{
    /**
     * Scopes are numbered 1 to 12 with no gaps and no zero value, so a new scope would take 13;
     * each value must stay unique because it identifies the context in which an event is handled.
     */
    public static final int REPORT_WRITER_SCOPE = 1;

    public static final int REPORT_SCOPE = 2;

    public static final int DOCUMENT_SCOPE = 3;

    public static final int ADMIN_SCOPE = 4;

    public static final int FILTER_SCOPE = 5;

    public static final int PROMPT_SCOPE = 6;

    public static final int FOLDER_BROWSER_SCOPE = 7;

    //Create Report scope.
    public static final int CREATE_REPORT_SCOPE = 8;

    //    MY INBOX scope, used for inbox contents.
    public static final int INBOX_SCOPE = 9;

    //    EDIT_SUBSCRIPTION_SCOPE,	 used by the edit subscription page.
    public static final int EDIT_SUBSCRIPTION_SCOPE = 10;

    //    DELIVERY_SERVICE_SCOPE, used by the delivery service management components.
    public static final int DELIVERY_SERVICE_SCOPE = 11;

    //	  Used for importing reports    
    public static final int IMPORT_SCOPE = 12;
    
}
