/*
 * Declares a task that takes a required serverId string parameter. processRequest logs its entry
 * at FINE, checks the required parameters, reads the server id and builds an IPASessionManager
 * from the app context; it adds no content to the output. createBlock maps a WebDBMS to a block
 * that holds its name under the "n" key.
 */
package com.ralrerix.web.ipa.tasks;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.tags.Log;
import com.ralrerix.web.app.tasks.AbstractAppTask;
import com.ralrerix.web.app.tasks.AppTaskRequestContext;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.ipa.IPASessionManager;
import com.ralrerix.web.objects.WebDBMS;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;

public class GetDBMSListTask extends AbstractAppTask {
    
    private static final String TASK_DESC =
        "This task searches for all the DBMS objects available in the MD and returns an XML containing information about them";
    
    /**
     * Source class name passed to logp for the entry trace.
     */
    private static final String CLASSNAME = " com.ralrerix.web.ipa.tasks."+ "GetDBMSListTask";
    
    private static final String PARAM_SERVER_ID = "serverId";
    
    private static final String DBMS_LIST = "dbmsList";
    private static final String DBMS_NAME = "n";
    
    private TaskParameterMetadata serverIdTaskParam;
    
    public GetDBMSListTask() {
        super(TASK_DESC);
       
        // Required parameter of type simplestring with no default.
        serverIdTaskParam = addParameterMetadata(PARAM_SERVER_ID,
                "server id field", true, null,
                "simplestring", null);        
       
    }
    
    
    @Override
    public void processRequest(TaskRequestContext context, TaskOutput output)
            throws TaskException {
        
        // The level check skips the logp call when FINE logging is off.
        if(Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE,  CLASSNAME, "processRequest", "ENTRY");            
        }
        
        RequestKeys requestKeys = context.getRequestKeys();
        checkForRequiredParameters(requestKeys);
        
        serverIdTaskParam.getValue(requestKeys);
        
        IPASessionManager sessionManager = new IPASessionManager(
                ((AppTaskRequestContext) context).getAppContext());
        
    }
    
    /**
     * Builds a new block and stores the DBMS name in it as a String property under "n".
     */
    private Block createBlock(WebDBMS dbms) {
        Block block = BlockFactory.getInstance().newBlock();
        block.setOrCreateProperty(DBMS_NAME, "String", dbms.getName());
        return block;
    }
}
