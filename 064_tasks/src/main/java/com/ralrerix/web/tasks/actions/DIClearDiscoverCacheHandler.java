/*
 * Asks the report instance named by reportId to clear the discover cache identified by cacheId,
 * and returns the reply's message id in a Block named ROOT, or an empty unnamed Block when there
 * is none.
 */
package com.ralrerix.web.tasks.actions;

import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.WebReportManipulation;
import com.ralrerix.web.objects.WebReportSource;
import com.ralrerix.web.objects.WebReportValidationException;
import com.ralrerix.web.objects.actions.HandlerException;

public class DIClearDiscoverCacheHandler
{

    public static Block process(WebObjectsFactory factory, String reportId, String cacheId)
        throws HandlerException
    {
        WebReportSource reportSource = factory.getReportSource();
        WebReportManipulation reportManipulation = null;
        String messageID = null;
        
        try
        {
            reportManipulation = reportSource.getInstance(reportId).getReportManipulator();
            
            reportManipulation.setExecutionFlags(17301504);
            messageID = reportManipulation.clearDiscoverCache(cacheId).getMessageID();
        }
        catch (WebObjectsException woe)
        {
            throw new HandlerException(woe);
        }
        catch (WebReportValidationException rve)
        {
            throw new HandlerException(rve);
        }
        
        Block blkResponse = BlockFactory.getInstance().newBlock();
        // With no message id the caller gets an empty Block, never null.
        if (messageID != null)
        {
            blkResponse.setName("ROOT");
            blkResponse.setOrCreateProperty("msgid", "String", messageID);
        }
        
        return blkResponse;
    }
}
