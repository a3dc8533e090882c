/*
 * Writes the flex settings XML from the session's factory straight into the markup output. The
 * request keys are checked first, the session comes from the sessionState parameter, and an
 * MSTRCheckedException from the factory is rethrown wrapped in a TaskInternalException.
 */
package com.ralrerix.web.tasks;

import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.objects.WebIServerSession;

public class GetFlexSettingsTask extends AbstractBaseTask {

    public GetFlexSettingsTask() {
        super("Returns flex settings.");
        addSessionStateParam(false, null);
    }

    public void processRequest(TaskRequestContext taskRequestContext, MarkupOutput out) throws TaskException {
        RequestKeys keys = taskRequestContext.getRequestKeys();
        checkForRequiredParameters(keys);

        WebIServerSession serverSession = taskRequestContext.getWebIServerSession("sessionState", null);

        try {
            String flexSettingsXml = serverSession.getFactory().getFlexSettingsXml();
            // Appended as-is, with no enclosing element.
            out.append(flexSettingsXml);
        } catch (MSTRCheckedException e) {
            throw new TaskInternalException(e);
        }
    }
}
