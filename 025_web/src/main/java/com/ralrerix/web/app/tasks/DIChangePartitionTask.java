/*
 * Collects the parameters of a partition change and passes them unchanged to
 * DIChangePartitionHandler.process, together with the message ID and the session's object factory.
 * The only required parameter is an integer mode. The optional ones are a partition ID, tables and
 * sheet names or indexes to add, tables to delete, and a partitions description. The block that
 * the handler returns, if any, becomes the root of the response. This class ties no optional
 * parameter to a particular mode; it reads each one as a string and passes it on.
 */
package com.ralrerix.web.app.tasks;

import com.ralrerix.web.app.tasks.actions.DIChangePartitionHandler;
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

public class DIChangePartitionTask extends AbstractAppTask
{
private static final String TASK_DESC = "task to change partition of tables";
private static final String PARAM_MODE = "mode";
private static final String PARAM_PARTITION_ID = "partitionId";
private static final String PARAM_ADD_TABLES = "addTables";
private static final String PARAM_ADD_SHEETSNAME = "addSheetsName";
private static final String PARAM_ADD_SHEETSINDEX = "addSheetsIndex";
private static final String PARAM_DEL_TABLES = "delTables";
private static final String PARAM_PARTITIONS = "partitions";
/**
 * There is one metadata field per parameter, and processRequest reads each value through the
 * matching field. A field and its registration in the constructor must therefore stay paired.
 */
protected TaskParameterMetadata modeTaskParam;
protected TaskParameterMetadata partitionIdTaskParam;
protected TaskParameterMetadata addTablesTaskParam;
protected TaskParameterMetadata addSheetsNameTaskParam;
protected TaskParameterMetadata addSheetsIndexTaskParam;
protected TaskParameterMetadata delTablesTaskParam;
protected TaskParameterMetadata partitionsTaskParam;

public DIChangePartitionTask(String taskDescription)
  {
    super(taskDescription);
    addSessionStateParam(false, null);
    addMessageIDParam(true, null);
    // Only mode is flagged true and declared as int; the six others are flagged false, so their
    // values may be absent when read.
    modeTaskParam = addParameterMetadata(PARAM_MODE, "change partition mode", true, null, "int", null);
    partitionIdTaskParam = addParameterMetadata(PARAM_PARTITION_ID, "partition table id", false, null, "string", null);
    addTablesTaskParam = addParameterMetadata(PARAM_ADD_TABLES, "Tables to add to the partition", false, null, "string", null);
    addSheetsNameTaskParam = addParameterMetadata(PARAM_ADD_SHEETSNAME, "Sheets' name to add to the partition", false, null, "string", null);
    addSheetsIndexTaskParam = addParameterMetadata(PARAM_ADD_SHEETSINDEX, "Sheets' index to add to the partition", false, null, "string", null);
    delTablesTaskParam = addParameterMetadata(PARAM_DEL_TABLES, "Tables to delete from the partition", false, null, "string", null);
    partitionsTaskParam = addParameterMetadata(PARAM_PARTITIONS, "A set of partitions and each partition consists of a set of tables", false, null, "string", null);
  }

public DIChangePartitionTask()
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
    // The mode string is turned into an int here, before the handler runs. A value that is not a
    // decimal integer makes Integer.parseInt throw NumberFormatException, so "2" gives 2 but "two"
    // fails.
    final int mode = Integer.parseInt(modeTaskParam.getValue(requestKeys));
    final String addTablesParamValue = addTablesTaskParam.getValue(requestKeys);
    final String delTablesParamValue = delTablesTaskParam.getValue(requestKeys);
    final String sheetsNameParam = addSheetsNameTaskParam.getValue(requestKeys);
    final String partitionId = partitionIdTaskParam.getValue(requestKeys);
    final String partitionsParam = partitionsTaskParam.getValue(requestKeys);
    final String sheetsIndexParam = addSheetsIndexTaskParam.getValue(requestKeys);
    // The argument order differs from the order of the reads above. The handler receives messageID
    // and mode first, then add tables, delete tables, sheet names, partition ID, partitions and
    // finally sheet indexes. Any change to the handler signature must keep this mapping.
    Block block = (Block)HandlerTaskUtils.execute(new HandlerCall()
      {
        public Object execute() throws HandlerException, TaskException {
          return DIChangePartitionHandler.process(factory, messageID, mode, addTablesParamValue, delTablesParamValue, sheetsNameParam, partitionId, partitionsParam, sheetsIndexParam);
        }
      });
    // When the handler returns a null block, nothing is written to the primary content.
    if (block != null)
      context.setRootBlock(block, output.getPrimaryContent(true));
  }
}
