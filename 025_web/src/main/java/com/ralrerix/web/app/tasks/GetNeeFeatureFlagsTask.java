/*
 * Reports, for the caller's I-Server session, whether two server feature flags are enabled. Each
 * flag is written as a Boolean property named after the flag itself. The session comes from the
 * sessionState parameter, and the object server is asked about each flag in array order. The block
 * is appended to output even if a query fails.
 */
package com.ralrerix.web.app.tasks;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskRequestContext;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.MSTRWebAPIException;

/**
 * <p>
 * Title: com.ralrerix.web.app.tasks
 * </p>
 * <p>
 * Description: Get feature flags related to NEE export dialog
 * </p>
 */
public class GetNeeFeatureFlagsTask extends AbstractAppTask
{
    private static final String CLASSNAME = "com.ralrerix.web.app.tasks.GetNeeFeatureFlagsTask";

    public GetNeeFeatureFlagsTask()
    {
        super("Get feature flags related to NEE export dialog.");
    }

    @Override
    public void processRequest(TaskRequestContext context, MarkupOutput output) throws TaskException
    {
        AppTaskRequestContext requestContext = (AppTaskRequestContext)context;    
        WebIServerSession session = requestContext.getWebIServerSession("sessionState", null);

        Block rootBlock = BlockFactory.getInstance().newBlock();

        // Each string serves both as the flag passed to IsFeatureEnabled and as the property name
        // in the output block.
        String [] keys = new String[]{"EE/NewEEExportOption","EE/PDFEncrypt"}; 
        try
        {
            for(String flag: keys)
            {
                rootBlock.setOrCreateProperty(flag, "Boolean",
                        DSSXMLClassFactory.getServerSessionInstance().getObjectServer().IsFeatureEnabled(session.getSessionID(), flag));
            }
        }
        catch (MSTRWebAPIException e)
        {
            Log.logger.logp(Level.SEVERE, GetNeeFeatureFlagsTask.CLASSNAME, "getNeeFeatureFlag", "EXCEPTION", e);
        }
        catch (WebObjectsException e)
        {
            Log.logger.logp(Level.SEVERE, GetNeeFeatureFlagsTask.CLASSNAME, "getSessionID", "EXCEPTION", e);
        }

        // The block is appended even when it is empty, without going through setRootBlock.
        output.append(rootBlock);
    }
}
