/*
 * Answers which of a comma-separated set of privilege names the current user holds on one server.
 * processRequest first validates the session, then reads the required serverId and privileges
 * parameters and fetches the user's privilege list for that server through IPASessionManager. For
 * each requested name it writes an IPAProperty block with a true or false value into an
 * IPATaskResponses list. A null privilege list yields one explanatory block instead, and a failure
 * outside the per-name loop replaces the output with a single ERROR block.
 */
package com.ralrerix.web.ipa.tasks;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.WebAppException;
import com.ralrerix.web.app.tags.Log;
import com.ralrerix.web.app.tasks.AbstractAppTask;
import com.ralrerix.web.app.tasks.AppTaskRequestContext;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.ipa.IPASessionManager;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;
import com.ralrerix.web.tasks.TaskRequestMalformedException;

import java.util.ArrayList;

/**
 * Task to get privileges for an user from DSS Server.
 *
 * This will return a block list containing, for each requested privilege name, whether the user has it on the server
 *
 */
public class IPAGetPrivilegesTask extends AbstractAppTask
{

private static final String TASK_DESC = "This will get the privileges for an user in one server";
protected static final String PARAM_NAME_SERVER_ID = "serverId";
protected static final String PARAM_NAME_PRIVILEGES = "privileges";
private static final String CLASSNAME = " com.ralrerix.web.tasks.IPAGetPrivilegesTask";
private static final String BLK_PROPERTY = "IPAProperty";
private static final String BLK_RESPONSES = "IPATaskResponses";
private static final String PROP_RESPONSES = "responses";
private static final String PROP_NAME = "name";
private static final String PROP_VALUE = "value";
/**
 * Both parameters are registered as required, so checkForRequiredParameters rejects a request that
 * lacks either one.
 */
private TaskParameterMetadata mServerTaskParam;
private TaskParameterMetadata mPrivilegesTaskParam;

/**
 * Constructor.
 */
public IPAGetPrivilegesTask()
{
    super(TASK_DESC);
    mServerTaskParam = addParameterMetadata(PARAM_NAME_SERVER_ID, "The server ID of the Server to use.", true, "",
            "simplestring", null);
    mPrivilegesTaskParam = addParameterMetadata(PARAM_NAME_PRIVILEGES, "The privileges to get from server.", true, "",
            "simplestring", null);
}

/**
 *
 * Process the task requested to get privileges.
 *
 */
public void processRequest(TaskRequestContext parTaskRequestContext,
    TaskOutput parTaskOutput) throws TaskException
{
    if (Log.logger.isLoggable(Level.FINE)) Log.logger.logp(Level.FINE, CLASSNAME,
            "processRequest", "ENTRY");
    AppTaskRequestContext           lAppRequestContext;
    IPASessionManager               lSessionManager;

    lAppRequestContext = (AppTaskRequestContext) parTaskRequestContext;
    lSessionManager = new IPASessionManager(lAppRequestContext.getAppContext());
    // Validation runs before parameters are checked, so an invalid session is reported as
    // malformed even when parameters are also missing.
    try {
        lSessionManager.validateSession();
    } catch (WebAppException e) {
        throw new TaskRequestMalformedException(e.getLocalizedMessage());
    }

    RequestKeys requestKeys = parTaskRequestContext.getRequestKeys();
    checkForRequiredParameters(requestKeys);
    String lServerID = mServerTaskParam.getValue(requestKeys);
    String lPrivileges = mPrivilegesTaskParam.getValue(requestKeys);
    try {
        Block rootBlock = parTaskRequestContext.getRootBlock(
            BLK_RESPONSES, parTaskOutput.getPrimaryContent(true));
        BlockList list = BlockFactory.getInstance().newBlockList();
        // The responses list is attached empty and filled below through the same reference.
        rootBlock.getProperty(PROP_RESPONSES).setValue(list);
        // The split does no trimming: "A, B" gives "A" and " B", and the second name is compared
        // with its leading space; an empty value gives one empty name.
        String[] rarray = lPrivileges.split(",");
        ArrayList alist = lSessionManager.getPrivilegeList(lServerID);
        // With no list from the server, one IPAPrivileges message block is written instead of a
        // true or false entry per name.
        if (alist == null) {
            Block block = BlockFactory.getInstance().newBlock(BLK_PROPERTY);
            block.getProperty(PROP_NAME).setValue("IPAPrivileges");
            block.getProperty(PROP_VALUE).setValue("No individual privileges found");
            list.add(block);
        } else {
            for (String privilege : rarray) {
                try {
                    Block block = BlockFactory.getInstance().newBlock(BLK_PROPERTY);
                    block.getProperty(PROP_NAME).setValue(privilege);
                    // Membership uses equals on the list elements, so only exact matches count as
                    // held.
                    boolean exist = alist.contains(privilege);
                    block.getProperty(PROP_VALUE).setValue(exist);
                    list.add(block);
                } catch (Exception e) {
                    Block block = BlockFactory.getInstance().newBlock(BLK_PROPERTY);
                    block.getProperty(PROP_NAME).setValue(privilege);
                    block.getProperty(PROP_VALUE).setValue(e.getMessage());
                    list.add(block);
                }
            }
        }
    } catch (Exception e) {
        Block rootBlock = parTaskRequestContext.getRootBlock(
            BLK_PROPERTY, parTaskOutput.getPrimaryContent(true));
        rootBlock.getProperty(PROP_NAME).setValue("ERROR");
        rootBlock.getProperty(PROP_VALUE).setValue(e.getMessage());
    }
    if (Log.logger.isLoggable(Level.FINE)) Log.logger.logp(Level.FINE, CLASSNAME,
            "processRequest", "RETURN");
}
}
