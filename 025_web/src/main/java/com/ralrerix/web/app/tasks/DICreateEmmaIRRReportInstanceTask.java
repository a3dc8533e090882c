/*
 * Creates an IRR report instance from a required report ID and an optional delta XML. It calls
 * DICreateEmmaIRRReportInstanceHandler.process with the session's factory and the base class's
 * request timeout. The returned string is appended straight to the primary content instead of
 * being placed in a block.
 */
package com.ralrerix.web.app.tasks;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.app.tasks.actions.DICreateEmmaIRRReportInstanceHandler;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.actions.HandlerException;
import com.ralrerix.web.tasks.HandlerCall;
import com.ralrerix.web.tasks.HandlerTaskUtils;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;

public class DICreateEmmaIRRReportInstanceTask extends DIAbstractAppTask
{
private static final String TASK_DESC = "task to create Emma IRR report instance";
public static final String PARAM_REPORT_ID = "reportID";
public static final String PARAM_DELTA_XML = "delta";
protected TaskParameterMetadata reportIDTaskParam;
protected TaskParameterMetadata deltaXMLTaskParam;

public DICreateEmmaIRRReportInstanceTask(String taskDescription)
  {
    super(taskDescription);
    addSessionStateParam(false, null);
    reportIDTaskParam = addParameterMetadata("reportID", "report id", true, null, "guid", null);
    // The delta parameter is flagged false and given an empty string as its fourth argument.
    deltaXMLTaskParam = addParameterMetadata("delta", "delta XML", false, "", "xml", null);
  }

public DICreateEmmaIRRReportInstanceTask()
  {
    this(TASK_DESC);
  }

public void processRequest(TaskRequestContext context, TaskOutput output)
    throws TaskException
  {
    RequestKeys requestKeys = context.getRequestKeys();
    checkForRequiredParameters(requestKeys);
    final String reportID = reportIDTaskParam.getValue(requestKeys);
    final String deltaXML = deltaXMLTaskParam.getValue(requestKeys);
    final int requestTimeout = getRequestTimeout();
    // Only the factory is taken from the session object; nothing else from the session is kept.
    final WebObjectsFactory factory = context.getWebIServerSession("sessionState", null).getFactory();

    String result = (String)HandlerTaskUtils.execute(new HandlerCall()
    {
      public Object execute() throws HandlerException {
        return DICreateEmmaIRRReportInstanceHandler.process(factory, reportID, deltaXML, requestTimeout);
      }
    });
    // Nothing is appended when StringUtils.isEmpty reports the result empty. Otherwise the
    // handler's text is written as it is, with no wrapping in a block.
    if (!StringUtils.isEmpty(result))
      output.getPrimaryContent(true).append(result);
  }
}
