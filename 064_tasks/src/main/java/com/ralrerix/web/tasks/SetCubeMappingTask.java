/*
 * Changes the cube mapping of a cube through the session's report source and reports the resulting
 * message ID. The constructor declares the request parameters. processRequest reads them from the
 * request keys and passes the message ID, mapping XML, republish behavior and document ID to
 * setCubeMapping. constructTaskOutput then writes the returned ID as XML.
 */
package com.ralrerix.web.tasks;

import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.objects.WebObjectsException;

/**
 * This task is used to modify cube mapping for a imported cube.
 */
public class SetCubeMappingTask extends AbstractBaseTask
{
    private static final String PARAM_NAME_MAPPING = "mapping";

    private static final String PARAM_CUBE_REPUBLISHBEHAVIOR = "cubeRepublishBehavior";

    private static final String PARAM_DOCUMENT_ID = "documentID";

    private TaskParameterMetadata mappingParam;

    private TaskParameterMetadata cubeRepublishBehaviorParam;

    private TaskParameterMetadata documentID;

    public SetCubeMappingTask()
    {
        super("This task Modifyes cube mapping for the imported cube");
        addSessionStateParam(false, null);
        addMessageIDParam(true, null);
        addResultFlagsParam(false, null);
        addMaxWaitParam(false);
        addPollingFrequencyParam(false);

        // Required; the empty string is its declared default value.
        mappingParam = addParameterMetadata(PARAM_NAME_MAPPING, "Cube mapping XML.", true, "");

        cubeRepublishBehaviorParam = addParameterMetadata(PARAM_CUBE_REPUBLISHBEHAVIOR, "cubeRepublishBehavior", false, null);

        documentID = addParameterMetadata(PARAM_DOCUMENT_ID, "Document ID", false, "");
    }

    @Override
    public void processRequest(TaskRequestContext requestCtx, MarkupOutput out) throws TaskException
    {
        try
        {
            RequestKeys k = requestCtx.getRequestKeys();
            // Passes null as the session config key. msgIDParam is inherited, not declared in this
            // class.
            String msgID = requestCtx.getWebIServerSession("sessionState", null).getFactory().getReportSource()
                    .setCubeMapping(msgIDParam.getValue(k), mappingParam.getValue(k), cubeRepublishBehaviorParam.getValue(k), documentID.getValue(k));

            constructTaskOutput(out, msgID);
        }
        catch (WebObjectsException e)
        {
            // Only WebObjectsException is wrapped here; a TaskException from getWebIServerSession
            // passes through unchanged.
            throw new TaskException(e);
        }
    }

    protected void constructTaskOutput(MarkupOutput out, String msgID) throws TaskException
    {
        // Writes a task_results element holding one msg_id value, then appends that text to out.
        XMLBuilder xmlBuilder = new XMLBuilder();
        xmlBuilder.addChild("task_results");
        xmlBuilder.addValueTag("msg_id", msgID);
        xmlBuilder.closeElement();
        out.append(xmlBuilder.toString());
    }
}
