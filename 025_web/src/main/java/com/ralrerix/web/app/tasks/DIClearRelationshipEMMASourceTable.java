/*
 * Sends a relationship-clear request for one or more source tables. It reads the optional did
 * value, the message ID and the base class's request timeout, then calls
 * DIClearRelationshipEMMASourceTableHandler.process through HandlerTaskUtils. The returned block
 * is set as the response only when it carries a msgid property.
 */
package com.ralrerix.web.app.tasks;

import com.ralrerix.web.app.tasks.actions.DIClearRelationshipEMMASourceTableHandler;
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

public class DIClearRelationshipEMMASourceTable extends DIAbstractAppTask
{
private static final String TASK_DESC = "task to send Relationship Clear RM for EMMA";
private static final String PARAM_SOURCE_TABLE_ID = "did";
protected TaskParameterMetadata srcTblTaskParam;

public DIClearRelationshipEMMASourceTable(String taskDescription)
  {
    super(taskDescription);
    addSessionStateParam(false, null);
    addMessageIDParam(true, null);
    // The did value is passed on as one string. By its description it can hold several IDs
    // separated by commas, but this class does no splitting.
    srcTblTaskParam = addParameterMetadata(PARAM_SOURCE_TABLE_ID, "source table id, can be multiple table id, use comma to seperate", false, null, "string", null);
  }

public DIClearRelationshipEMMASourceTable()
  {
    this(TASK_DESC);
  }

public void processRequest(TaskRequestContext context, TaskOutput output)
    throws TaskException
  {
    RequestKeys requestKeys = context.getRequestKeys();
    checkForRequiredParameters(requestKeys);
    WebIServerSession webIServerSession = context.getWebIServerSession("sessionState", null);
    final String messageID = msgIDParam.getValue(requestKeys);
    final WebObjectsFactory factory = webIServerSession.getFactory();
    // The timeout comes from the base class's getRequestTimeout. Like the other final locals, it
    // is captured by the anonymous HandlerCall.
    final int requestTimeout = getRequestTimeout();
    final String srcTblID = srcTblTaskParam.getValue(requestKeys);
    Block block = (Block)HandlerTaskUtils.execute(new HandlerCall()
      {
        public Object execute() throws HandlerException {
          return DIClearRelationshipEMMASourceTableHandler.process(factory, messageID, requestTimeout, srcTblID);
        }
      });
    // A block whose msgid property is null is not written to the output, so the request ends with
    // an empty primary content.
    if (block.getProperty("msgid") != null)
      context.setRootBlock(block, output.getPrimaryContent(true));
  }
}
