/*
 * Answers a request by checking that a server session can be resolved from the sessionState and
 * sessionID parameters, then serializing the application's shape file maps to XML and appending
 * that text to the primary content. The session is not used beyond the check. The map data comes
 * from the page manager held by the application context.
 */
package com.ralrerix.web.app.tasks;

import com.ralrerix.utils.xml.DOMSupport;
import com.ralrerix.web.app.ShapeFileMaps;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskRequestContext;

public class GetMapShapesTask extends AbstractAppTask {

    private static final String TASK_DESC = "This task returns shapeFileMap xml used by VI ImageLayout";

    public GetMapShapesTask() {
        this(TASK_DESC);
    }

    public GetMapShapesTask(String description) {
        super(description);
        addSessionStateParam(true, null);

    }

    @Override
    public void processRequest(TaskRequestContext context, TaskOutput output) throws TaskException {

        RequestKeys keys = context.getRequestKeys();

        // Make sure the correct parameters are being used.
        checkForRequiredParameters(keys);

        // obtain the session
        WebIServerSession sess = context.getWebIServerSession("sessionState", "sessionID");

        // On a missing session the error text is written to the output before the exception is
        // thrown, so it also appears in the response body.
        if (sess == null) {
            String error = "Invalid IServer Session";
            output.getPrimaryContent(true).append(error);
            throw new TaskException(error);
        }

        // get the shape file maps from the application's page manager.
        AppTaskRequestContext ctx = (AppTaskRequestContext) context;
        ShapeFileMaps shapeFileMaps = ctx.getAppContext().getPageManager().getShapeFileMaps();

        DOMSupport domSupport = DOMSupport.newInstance();

        String xml = domSupport.serialize(shapeFileMaps.toXML(domSupport.newDocument()), true);

        output.getPrimaryContent(true).append(xml);
    }
}
