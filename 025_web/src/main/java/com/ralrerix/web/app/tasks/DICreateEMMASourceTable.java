/*
 * Creates an EMMA source table from request data. The required values are a message ID, an XDA
 * type and a dict string; the optional ones are table, source table, database role and cube IDs.
 * All seven values go to DICreateEMMASourceTableHandler.process along with the session's object
 * factory. The returned block becomes the response only if it holds a tbid property. Unlike the
 * other tasks here, this one registers its own msgid parameter instead of calling
 * addMessageIDParam, so the message ID is read from msgIdTaskParam.
 */
package com.ralrerix.web.app.tasks;

import com.ralrerix.web.app.tasks.actions.DICreateEMMASourceTableHandler;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.actions.HandlerException;
import com.ralrerix.web.tasks.HandlerCall;
import com.ralrerix.web.tasks.HandlerTaskUtils;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;

public class DICreateEMMASourceTable extends AbstractAppTask
{
private static final String TASK_DESC = "task to create new emma source table";
private static final String PARAM_MESSAGE_ID = "msgid";
private static final String PARAM_XDA_TYPE = "xt";
private static final String PARAM_DICT = "dict";
private static final String PARAM_TABLE_ID = "did";
/**
 * The tbid name serves twice: as the request parameter for the source table ID, and in
 * processRequest as the property looked up on the handler's result block.
 */
private static final String PARAM_SOURCE_TABLE_ID = "tbid";
private static final String PARAM_DBROLE_ID = "dbrId";
private static final String PARAM_CUBE_ID = "cubeId";
protected TaskParameterMetadata msgIdTaskParam;
protected TaskParameterMetadata xdaTypeTaskParam;
protected TaskParameterMetadata dictTaskParam;
protected TaskParameterMetadata tblTaskParam;
protected TaskParameterMetadata srcTableTaskParam;
protected TaskParameterMetadata dbrTaskParam;
protected TaskParameterMetadata cubeTaskParam;

public DICreateEMMASourceTable(String taskDescription)
  {
    super(taskDescription);
    addSessionStateParam(false, null);
    // xt and dict are flagged true along with msgid. The four ID parameters are flagged false and
    // declared as guid, so each may be absent while msgid must be given.
    msgIdTaskParam = addParameterMetadata(PARAM_MESSAGE_ID, "msgid", true, null, "guid", null);
    xdaTypeTaskParam = addParameterMetadata(PARAM_XDA_TYPE, "xda type of source table", true, null, "string", null);
    dictTaskParam = addParameterMetadata(PARAM_DICT, "xda type of source table", true, null, "string", null);
    tblTaskParam = addParameterMetadata(PARAM_TABLE_ID, "table id", false, null, "guid", null);
    srcTableTaskParam = addParameterMetadata(PARAM_SOURCE_TABLE_ID, "source table id", false, null, "guid", null);
    dbrTaskParam = addParameterMetadata(PARAM_DBROLE_ID, "projects db role id", false, null, "guid", null);
    cubeTaskParam = addParameterMetadata(PARAM_CUBE_ID, "cube id", false, null, "guid", null);
  }

public DICreateEMMASourceTable()
  {
    this(TASK_DESC);
  }

public void processRequest(TaskRequestContext context, TaskOutput output)
    throws TaskException
  {
    RequestKeys requestKeys = context.getRequestKeys();
    checkForRequiredParameters(requestKeys);
    WebIServerSession webIServerSession = context.getWebIServerSession("sessionState", null);
    final String messageID = msgIdTaskParam.getValue(requestKeys);
    final String xdaType = xdaTypeTaskParam.getValue(requestKeys);
    final String dict = dictTaskParam.getValue(requestKeys);
    final String tableID = tblTaskParam.getValue(requestKeys);
    final String srcTblID = srcTableTaskParam.getValue(requestKeys);
    final String dbrID = dbrTaskParam.getValue(requestKeys);
    final String cubeID = cubeTaskParam.getValue(requestKeys);

    final WebObjectsFactory factory = webIServerSession.getFactory();
    // The handler receives the values in the same order they are read above: messageID, xdaType,
    // dict, tableID, srcTblID, dbrID, cubeID.
    Block block = (Block)HandlerTaskUtils.execute(new HandlerCall()
      {
        public Object execute() throws HandlerException {
          return DICreateEMMASourceTableHandler.process(factory, messageID, xdaType, dict, tableID, srcTblID, dbrID, cubeID);
        }
      });
    // Output is written only when the result block has a tbid property. A block without one leaves
    // the primary content empty even though the handler returned normally.
    if (block.getProperty(PARAM_SOURCE_TABLE_ID) != null)
      context.setRootBlock(block, output.getPrimaryContent(true));
  }
}
