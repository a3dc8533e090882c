/*
 * Removes the inbox message with the given ID from the session's inbox and wraps any
 * WebObjectsException in a HandlerException; on success it returns null, so callers get no result
 * value.
 */
package com.ralrerix.web.app.tasks.actions;

import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebInboxSource;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.actions.HandlerException;

public class RemoveOrDuplicateQBReportInstanceNotAddHandler {
    public static String process (WebIServerSession webIServerSession, String messageID) throws HandlerException {
        WebInboxSource inboxSource = webIServerSession.getFactory().getInboxSource();
        try {
            inboxSource.removeInboxMessage(messageID);
        } catch (WebObjectsException e) {
            throw new HandlerException(e);
        }
        return null;
    }
}
