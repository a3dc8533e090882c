/*
 * Sends edits of EMMA source tables through the report manipulator of the report instance named by
 * reportId, either one table given as separate arguments or several tables given as a JSON array
 * string. Both overloads set the same execution and result flags on the manipulator before the
 * edit call and wrap failures in HandlerException. Each returns a Block named ROOT with a msgid
 * property when the reply has a message id, or an empty unnamed Block otherwise.
 */
package com.ralrerix.web.tasks.actions;

import com.ralrerix.web.app.tasks.architect.json.JSONArray;
import com.ralrerix.web.app.tasks.architect.json.JSONException;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.WebReportManipulation;
import com.ralrerix.web.objects.WebReportSource;
import com.ralrerix.web.objects.WebReportValidationException;
import com.ralrerix.web.objects.actions.HandlerException;

public class DIEditEMMASourceTableHandler
{
    /**
     * All table fields are passed unchanged to editEMMASourceTable; none are checked here.
     */
    public static Block process(WebObjectsFactory factory, String reportId, String tableId, String name,
            String alias, String owner, String providerID, String objectID, String locale, String physicalObjectType,
            String extraOptions) throws HandlerException
    {
        WebReportSource reportSource = factory.getReportSource();
        WebReportManipulation reportManipulation = null;
        String messageID = null;
        
        try
        {
            reportManipulation = reportSource.getInstance(reportId).getReportManipulator();
            
            reportManipulation.setExecutionFlags(17301504);
            reportManipulation.setResultFlags(1234964928);
            
            messageID = reportManipulation.editEMMASourceTable(tableId, name, alias, owner, providerID, objectID, locale,
                    physicalObjectType, extraOptions).getMessageID();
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
        if (messageID != null)
        {
            blkResponse.setName("ROOT");
            blkResponse.setOrCreateProperty("msgid", "String", messageID);
        }
        
        return blkResponse;
    }
    
    /**
     * tables must be JSON array text, passed to editEMMASourceTables as a JSONArray.
     */
    public static Block process(WebObjectsFactory factory, String reportId, String tables)
        throws HandlerException
    {
        WebReportSource reportSource = factory.getReportSource();
        WebReportManipulation reportManipulation = null;
        String messageID = null;
        JSONArray tablesArray = null;
        
        try
        {
            // Parsing comes first, so malformed input fails as a HandlerException before any
            // report instance is fetched.
            tablesArray = new JSONArray(tables);
            
            reportManipulation = reportSource.getInstance(reportId).getReportManipulator();
            
            reportManipulation.setExecutionFlags(17301504);
            reportManipulation.setResultFlags(1234964928);
            
            messageID = reportManipulation.editEMMASourceTables(tablesArray).getMessageID();
        }
        catch (WebObjectsException woe)
        {
            throw new HandlerException(woe);
        }
        catch (WebReportValidationException rve)
        {
            throw new HandlerException(rve);
        }
        catch (JSONException jsone)
        {
            // A JSON parse failure is wrapped the same way as server errors.
            throw new HandlerException(jsone);
        }
        
        Block blkResponse = BlockFactory.getInstance().newBlock();
        if (messageID != null)
        {
            blkResponse.setName("ROOT");
            blkResponse.setOrCreateProperty("msgid", "String", messageID);
        }
        
        return blkResponse;
    }
}
