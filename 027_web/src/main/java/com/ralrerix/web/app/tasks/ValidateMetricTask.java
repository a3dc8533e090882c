package com.ralrerix.web.app.tasks;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebParsedMetric;
import com.ralrerix.web.objects.WebParsedMetricParser;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskInternalException;
import com.ralrerix.web.tasks.TaskRequestContext;
import com.ralrerix.web.tasks.TaskRequestMalformedException;

/**
 * Checks if a metric is valid or not.
 * 
 * Parses the metric expression given in the request parameters, validates it
 * and returns the metric details.
 */

public class ValidateMetricTask extends AbstractParseMetricTask
{
    private static final String CLASS_NAME = "com.ralrerix.web.app.tasks.ValidateMetricTask";
    private static final String TASK_DESC = "This task validates the metric expression.";

    public ValidateMetricTask()
    {
        super(TASK_DESC);
        // Only the token stream XML is required. The metric ID, XML and local symbol folder
        // default to null, and isNew defaults to false.
        addMetricIdParam(false, null);
        addIsNewParam(false, false);
        addMetricXMLParam(false, null);
        addTokenStreamXMLParam(true, null);
        addLocalSymbolFolderXMLParam(false, null);
    }

    public void processRequest(TaskRequestContext context, MarkupOutput output)
            throws TaskException
    {
        RequestKeys rk = context.getRequestKeys();
        checkForRequiredParameters(rk);

        // Obtain the session.
        WebIServerSession session = context.getWebIServerSession("sessionState",
                null);

        if (session == null)
        {
            throw new TaskRequestMalformedException(
                    "Unable to obtain I-Server session.");
        }

        // Get the parameters.
        int outputFlags = outputFlagsParam.getIntValue(rk);
        // A null metric ID is passed as-is to getParsedMetric.
        String metricId = metricIdParam.getValue(rk);
        boolean isNew = isNewParam.getBooleanValue(rk);
        String metricXML = metricXMLParam.getValue(rk);
        String tokenStreamXML = tokenStreamXMLParam.getValue(rk);
        String localSymbolFolderXML = localSymbolFolderXMLParam.getValue(rk);

        // Parse the metric.
        try
        {
            WebParsedMetric parsedMetric = null;

            // Get a handle to the parsed metric.
            parsedMetric = session.getFactory().getObjectSource()
                    .getParsedMetric(metricId);
            // The new flag must be set before the parser reinitializes this instance, because the
            // parser works on this same object.
            parsedMetric.setNew(isNew);

            // Now reinitialize the parsed metric instance with the semantic
            // updates.
            WebParsedMetricParser parser = new WebParsedMetricParser(
                    session.getFactory(),
                    WebParsedMetricParser.ParsedMetricXMLTypes.SHORT,
                    metricXML, tokenStreamXML, localSymbolFolderXML,
                    parsedMetric);

            // Finally, actually parse the metric.
            parser.parse();
            // Validation must come after parse(), since it checks the state that the parser just
            // wrote. The same output flags control both validation and the detail block.
            parsedMetric.validate(outputFlags);

            // The metric is valid, so retrieve the details.
            Block metricBlock = createMetricBlock(parsedMetric, outputFlags);
            context.setRootBlock(metricBlock, output);
        }
        catch (WebObjectsException woe)
        {
            // Only WebObjectsException is logged and wrapped here. Other runtime exceptions
            // propagate without being logged.
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "processRequest",
                    "EXCEPTION", woe);
            throw new TaskInternalException(woe);
        }
    }
}
