/*
 * Reads a source table ID, a cube mapping XML and an optional republish-behavior string, and
 * passes them to DIChangeMappingEMMASourceTableHandler.process. The message ID and the session's
 * object factory go with them. The string the handler returns is wrapped in a block with one
 * property, and that block becomes the response. The constructor registers the parameter
 * definitions that processRequest later reads, so a new parameter must be added in both places.
 */
package com.ralrerix.web.app.tasks;

import com.ralrerix.web.app.tasks.actions.DIChangeMappingEMMASourceTableHandler;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.actions.HandlerException;
import com.ralrerix.web.tasks.HandlerCall;
import com.ralrerix.web.tasks.HandlerTaskUtils;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;

public class DIChangeMappingEMMASourceTable extends AbstractAppTask
{
private static final String TASK_DESC = "Task to trigger Change-Mapping RM for EMMA cube";
private static final String PARAM_NAME_TABLE_ID = "tbid";
private static final String PARAM_NAME_MAPPING = "mapping";
private static final String PARAM_CUBE_REPUBLISHBEHAVIOR = "cubeRepublishBehavior";
protected TaskParameterMetadata tbIdTaskParam;
protected TaskParameterMetadata mappingTaskParam;
protected TaskParameterMetadata crbTaskParam;

public DIChangeMappingEMMASourceTable(String taskDescription)
  {
    super(taskDescription);
    addSessionStateParam(false, null);
    addMessageIDParam(true, null);
    // Each definition is kept in a field because processRequest reads each value through its own
    // metadata object. tbid and mapping are flagged true and cubeRepublishBehavior false, so crb
    // may come through absent.
    tbIdTaskParam = addParameterMetadata(PARAM_NAME_TABLE_ID, "EMMA source table ID", true, null, "guid", null);
    mappingTaskParam = addParameterMetadata(PARAM_NAME_MAPPING, "Cube Mapping xml", true, null, "xml", null);
    crbTaskParam = addParameterMetadata(PARAM_CUBE_REPUBLISHBEHAVIOR, "cubeRepublishBehavior", false, null, "string", null);
  }

public DIChangeMappingEMMASourceTable()
  {
    this(TASK_DESC);
  }

public void processRequest(TaskRequestContext context, TaskOutput output)
    throws TaskException
  {
    RequestKeys requestKeys = context.getRequestKeys();
    // The check runs before the session is fetched or any value is read.
    checkForRequiredParameters(requestKeys);
    WebIServerSession webIServerSession = context.getWebIServerSession("sessionState", null);
    final String srcTblID = tbIdTaskParam.getValue(requestKeys);
    final String mapping = mappingTaskParam.getValue(requestKeys);
    final String crb = crbTaskParam.getValue(requestKeys);
    final String mID = msgIDParam.getValue(requestKeys);
    final WebObjectsFactory factory = webIServerSession.getFactory();
    // The locals above are final because the anonymous HandlerCall captures them.
    // HandlerTaskUtils.execute runs the call, and its Object result is cast to String.
    String result = (String)HandlerTaskUtils.execute(new HandlerCall()
      {
        public Object execute() throws HandlerException, TaskException {
          return DIChangeMappingEMMASourceTableHandler.process(factory, srcTblID, mapping, crb, mID);
        }
      });
    // A null result leaves the output untouched. Otherwise the returned string is stored as the
    // String property msgid of a block named MSG_ID, and that block is set as the root of the
    // primary content.
    if (result != null) {
      Block block = BlockFactory.getInstance().newBlock();
      block.setName("MSG_ID");
      block.setOrCreateProperty("msgid", "String", result);
      context.setRootBlock(block, output.getPrimaryContent(true));
    }
  }
}
