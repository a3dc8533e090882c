/*
 * Removes one inbox message for a report instance through the session's inbox source, choosing
 * between two delete flag values.
 */
package com.ralrerix.web.app.tasks.actions;

import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebInboxSource;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.actions.HandlerException;

public class RemoveOrDuplicateQBReportInstanceNotAddHandler
{
    /** 
     * Removes the report instance from the inbox, using the permanent
     * delete flag when requested.
     */ 
    public static String process(WebIServerSession iss, String instanceID) throws HandlerException
    {
        // Delegates with removePermanent false, so flag 8192 is used.
        return process(iss, instanceID, Boolean.valueOf(false));
    }
        
    /**
     * removePermanent must be non-null, since booleanValue is called on it.
     */
    public static String process(WebIServerSession iss, String instanceID, Boolean removePermanent) throws HandlerException
    {
        WebObjectsFactory factory = iss.getFactory();
        WebInboxSource is = factory.getInboxSource();
        int flags = 8192;
        if (removePermanent.booleanValue()) {
            flags = 32768;
        }
        try {
            // The flags are set on the inbox source before the removal so that this removal uses
            // them.
            is.setDeleteFlags(flags);
            is.removeInboxMessage(instanceID);
        } catch (WebObjectsException wex) {
            throw new HandlerException(wex);
        }
        // Success always returns null; a failure shows up only as a HandlerException.
        return null;
    }
}
