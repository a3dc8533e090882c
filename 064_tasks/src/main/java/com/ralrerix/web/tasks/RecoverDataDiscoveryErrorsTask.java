/*
 * Sends a data discovery error recovery command for one message to the server and reports
 * completion. processRequest reads the skip flag, message ID and table IDs, builds the command XML
 * around the current session ID, sends it through the server session and then writes a
 * task_results block. Both server-side exception types are wrapped in TaskException, so callers
 * deal with a single type. Each of the three parameters the constructor adds itself is marked
 * required.
 */
package com.ralrerix.web.tasks;

import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.utils.xml.XMLUtils;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.IntWrapper;
import com.ralrerix.webapi.MSTRWebAPIException;
import com.ralrerix.webapi.StringWrapper;

public class RecoverDataDiscoveryErrorsTask extends AbstractBaseTask
{
    public static final String PARAM_SKIP_TABLES = "skipTables";
    public static final String PARAM_MESSAGE_ID = "msgid";
    public static final String PARAM_TABLE_IDS = "tableIds";

    protected TaskParameterMetadata skipTablesWithErrorParam;
    protected TaskParameterMetadata messageIDTaskParam;
    protected TaskParameterMetadata tableIDsTaskParam;
    
    public RecoverDataDiscoveryErrorsTask()
    {
        super("This task fixes data discovery errors.");

        addSessionStateParam(false, null);
        // The message ID sent in the command comes from the separate msgid parameter below, not
        // from this one.
        addMessageIDParam(true, null);
        this.skipTablesWithErrorParam =
            addParameterMetadata(PARAM_SKIP_TABLES, 
                                 "Flag that indicates whether the tables with errors should be skipped",
                                 true, Boolean.valueOf(false));
        this.messageIDTaskParam = 
            addParameterMetadata(PARAM_MESSAGE_ID, 
                                 "Report Instance message ID",
                                 true, null);
        this.tableIDsTaskParam = 
            addParameterMetadata(PARAM_TABLE_IDS,
                                 "The tables Ids with missing columns",
                                 true, null);
    }

    /**
     * Sends the data discovery error recovery command for the given message
     * and tables.
     * 
     * @param requestContext The request context.
     * @param taskOutput The task output.
     * @throws TaskException
     */
    public void processRequest(TaskRequestContext requestContext,
        MarkupOutput taskOutput) throws TaskException
    {
        String results = null;
        RequestKeys requestKeys = requestContext.getRequestKeys();
        try
        {
            // The session is looked up through the sessionState parameter; its ID, fetched with
            // getSessionID(false), is both embedded in the XML and used to send it.
            WebIServerSession session =
                requestContext
                    .getWebIServerSession("sessionState", null);

            // Retrieve the request parameters and their values.
            boolean shouldSkipTablesWithError =
                skipTablesWithErrorParam.getBooleanValue(requestKeys);
            String mid = messageIDTaskParam.getValue(requestKeys);
            // Each ID in this array becomes one stb element; an empty array produces a command
            // with no table entries.
            String[] tableIds = tableIDsTaskParam.getArrayValue(requestKeys);

            String strSessionID = session.getSessionID(false);
            // 0 skips the tables with errors, 1 runs with the missing columns
            int flag =
                shouldSkipTablesWithError
                    ? 0
                    : 1;

            // generates the XML request
            XMLBuilder builder = new XMLBuilder();
            // The command is nested as st, sst, st, cmd and then ddsre, which carries the resolved
            // session ID, the message ID as mid and the flag as fg. For example, skipTables=true
            // with tableIds [T1, T2] gives fg=0 and two stb elements with did T1 and T2.
            builder.addChild("st");
            builder.addChild("sst");
            builder.addChild("st");
            builder.addChild("cmd"); 
            builder.addChild("ddsre");
            XMLUtils.appendResolvedSessionId(strSessionID, builder);
            builder.addAttribute("mid", mid);
            builder.addAttribute("fg", flag);
            for (int j = 0; j < tableIds.length; j++)
            {
                builder.addChild("stb");
                builder.addAttribute("did", tableIds[j]);
            }
            // Closes every element still open so that builder.toString() yields complete XML.
            builder.closeAll();
            // send the command to engine server
            String xmlRequest = builder.toString();
            // The reply text is stored in results and handed on to constructTaskOutput.
            results =
                DSSXMLClassFactory
                    .getServerSessionInstance()
                    .sendXMLCommand(xmlRequest, strSessionID, null, 0L,
                        new IntWrapper(), new StringWrapper());
        }
        catch (MSTRWebAPIException mwe)
        {
            throw new TaskException(mwe);
        }
        catch (WebObjectsException woe)
        {
            throw new TaskException(woe);
        }

        // Construct output block and set to task output
        constructTaskOutput(requestContext, taskOutput, results);
    }

    /**
     * Constructs the task output.
     * 
     * @param requestContext The request context.
     * @param taskOutput The task output.
     * @param results The object results.
     * @throws TaskException
     */
    protected void constructTaskOutput(TaskRequestContext requestContext,
        MarkupOutput taskOutput, String results) throws TaskException
    {
        // The block content is fixed: element name task_results and an Integer status of 1,
        // whatever reply text is passed in.
        Block rootBlock = BlockFactory.getInstance().newBlock();
        rootBlock.getAnnotationGroups(true).getGroup("xml", true)
            .addAnnotation("elementName").setValue("task_results");
        rootBlock.getOrCreateProperty("status", "Integer").setValue(1);

        // Setting the root block is what places the block into taskOutput.
        requestContext.setRootBlock(rootBlock, taskOutput);

    }
}
