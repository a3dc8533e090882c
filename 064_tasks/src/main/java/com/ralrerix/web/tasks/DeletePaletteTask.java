/*
 * Deletes a palette given by the objectID parameter through the object server of the shared server
 * session instance. processRequest checks the required object id and resolves the web session from
 * the sessionState and mstrSessionID parameters. It then passes that session's id and the object
 * id to DeletePalette. Nothing is written to the output, and both API and web-object exceptions
 * are rethrown as TaskInternalException.
 */
package com.ralrerix.web.tasks;

import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.MSTRWebAPIException;

public class DeletePaletteTask extends AbstractBaseTask {
    public DeletePaletteTask(String taskDescription) {
        super(taskDescription);
        this.addObjectIDParam(true, "");
    }

    public DeletePaletteTask() {
        this("This task deletes a Palette.");
    }

    @Override
    public void processRequest(TaskRequestContext context, MarkupOutput output)
            throws TaskException {
        RequestKeys requests = context.getRequestKeys();
        this.checkForRequiredParameters(requests);
        // Although it is named chartId, this is the object id value that is sent to DeletePalette
        // as the palette to delete.
        String chartId = this.objectIDParam.getValue(requests);

        WebIServerSession wiSess = context.getWebIServerSession("sessionState", "mstrSessionID");

        try {
            // The object server comes from the static server session instance, while wiSess only
            // supplies the session id argument. getSessionID can throw WebObjectsException, which
            // is caught below.
            DSSXMLClassFactory.getServerSessionInstance().getObjectServer()
                    .DeletePalette(wiSess.getSessionID(), chartId);
        } catch (MSTRWebAPIException e) {
            throw new TaskInternalException(e);
        } catch (WebObjectsException e) {
            throw new TaskInternalException(e);
        }
    }
}
