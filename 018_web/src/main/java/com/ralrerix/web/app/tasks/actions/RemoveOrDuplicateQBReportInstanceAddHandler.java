package com.ralrerix.web.app.tasks.actions;

import com.ralrerix.web.objects.actions.HandlerException;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.MSTRWebAPIException;

public class RemoveOrDuplicateQBReportInstanceAddHandler
{
    /**
     * Duplicates the report instance in the inbox of the session.
     *
     * @return the message ID of the copy
     */
    public static String process(String sessionID, String instanceID) throws HandlerException
    {
        try {
            return DSSXMLClassFactory.getServerSessionInstance().getInbox().DuplicateMessage(sessionID, instanceID);
        } catch (MSTRWebAPIException e) {
            throw new HandlerException(e);
        }
    }
}
