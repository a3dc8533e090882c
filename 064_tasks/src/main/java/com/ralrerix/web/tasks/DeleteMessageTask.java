/*
 * Removes one message through the session factory's inbox source and reports status 1 in the root
 * block. The constructor registers an optional session-state parameter and a required message id.
 * processRequest checks them, resolves the session by the session-state parameter's name, and then
 * calls removeInboxMessage with the message id.
 */
package com.ralrerix.web.tasks;

import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;

public class DeleteMessageTask extends AbstractBaseTask {
    public DeleteMessageTask() {
        super(
                "This task allows the caller to remove message from the history list and message pool");
        this.addSessionStateParam(false, null);
        this.addMessageIDParam(true, null);
    }

    @Override
    public void processRequest(TaskRequestContext context, TaskOutput output) throws TaskException {
        RequestKeys requests = context.getRequestKeys();
        this.checkForRequiredParameters(requests);
        WebIServerSession webIServerSession = context
                .getWebIServerSession(this.sessionStateParam.getName(), null);

        // A WebObjectsException from any call in this block is wrapped as TaskInternalException,
        // so when the removal fails, no status is set.
        try {
            String messageID = this.msgIDParam.getValue(requests);
            webIServerSession.getFactory().getInboxSource().removeInboxMessage(messageID);

            Block rootBlock = context.getRootBlock(null, output.getPrimaryContent(true));
            // Status 1 is written only after removeInboxMessage has returned without throwing.
            rootBlock.setOrCreateProperty("status", "Integer", Integer.valueOf(1));
        } catch (WebObjectsException e) {
            throw new TaskInternalException(e);
        }
    }
}
