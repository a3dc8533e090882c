/*
 * Registers IRR source tables for a report instance. It reads the instance message ID, an optional
 * base report ID, and two parallel arrays of table IDs and refresh types. After checking that the
 * arrays line up, it passes everything with the session's factory to
 * DICreateEmmaIRRSourceTablesHandler.process. A non-null returned block becomes the response.
 */
package com.ralrerix.web.app.tasks;

import com.ralrerix.web.app.tasks.actions.DICreateEmmaIRRSourceTablesHandler;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.actions.HandlerException;
import com.ralrerix.web.tasks.HandlerCall;
import com.ralrerix.web.tasks.HandlerTaskUtils;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;

import java.util.Arrays;
import java.util.List;

public class DICreateEmmaIRRSourceTablesTask extends AbstractAppTask
{
private static final String TASK_DESC = "task to create Emma IRR source tables";
public static final String PARAM_BASE_REPORT_ID = "brid";
/**
 * tbids and crts are read as arrays and matched by position, so the n-th refresh type belongs to
 * the n-th table ID.
 */
public static final String PARAM_TABLES = "tbids";
public static final String PARAM_REFRESH_TYPES = "crts";
public static final String PARAM_MESSAGE_ID = "msgid";
protected TaskParameterMetadata baseReportIDTaskParam;
protected TaskParameterMetadata msgIDTaskParam;
protected TaskParameterMetadata tablesTaskParam;
protected TaskParameterMetadata refreshTypesTaskParam;

public DICreateEmmaIRRSourceTablesTask(String taskDescription)
  {
    super(taskDescription);
    addSessionStateParam(false, null);
    msgIDTaskParam = addParameterMetadata(PARAM_MESSAGE_ID, "report instance message id", true, null, "guid", null);
    baseReportIDTaskParam = addParameterMetadata(PARAM_BASE_REPORT_ID, "base report id", false, null, "guid", null);
    tablesTaskParam = addParameterMetadata(PARAM_TABLES, "table ids", true, null, "string", null);
    refreshTypesTaskParam = addParameterMetadata(PARAM_REFRESH_TYPES, "refresh types of the tables", true, null, "string", null);
  }

public DICreateEmmaIRRSourceTablesTask()
  {
    this(TASK_DESC);
  }

public void processRequest(TaskRequestContext context, TaskOutput output)
    throws TaskException
  {
    RequestKeys requestKeys = context.getRequestKeys();
    checkForRequiredParameters(requestKeys);
    final String messageID = msgIDTaskParam.getValue(requestKeys);
    final String baseReportID = baseReportIDTaskParam.getValue(requestKeys);
    // Arrays.asList wraps each array in a fixed-size list backed by that array, so the handler
    // receives lists it cannot grow or shrink.
    final List tables = Arrays.asList(tablesTaskParam.getArrayValue(requestKeys));
    final List refreshTypes = Arrays.asList(refreshTypesTaskParam.getArrayValue(requestKeys));
    // This check rejects an empty table list and any count mismatch before the session is touched.
    // Three table IDs with three refresh types pass. Three table IDs with two refresh types, or
    // zero table IDs, raise TaskException with "Invalid parameters".
    if ((tables.size() <= 0) || (tables.size() != refreshTypes.size()))
      throw new TaskException("Invalid parameters");

    final WebObjectsFactory factory = context.getWebIServerSession("sessionState", null).getFactory();

    Block block = (Block)HandlerTaskUtils.execute(new HandlerCall()
    {
      public Object execute() throws HandlerException
      {
        return DICreateEmmaIRRSourceTablesHandler.process(factory, baseReportID, messageID, tables, refreshTypes);
      }
    });
    // A null block from the handler writes nothing to the output.
    if (block != null)
      context.setRootBlock(block, output.getPrimaryContent(true));
  }
}
