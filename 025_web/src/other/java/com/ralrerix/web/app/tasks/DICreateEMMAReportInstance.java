/*
 * Creates an EMMA report instance from a report ID and optional extra parameters, using the
 * session's factory and the base class's request timeout. When the handler's block has a msgid
 * property, that block is set as the response. The msgid value is also passed to
 * saveLastMsgIDtoCookie, unless the extra parameters contain the literal text <mgo>1</mgo>.
 */
package com.ralrerix.web.app.tasks;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.app.tasks.actions.DICreateEMMAReportInstanceHandler;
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

public class DICreateEMMAReportInstance extends DIAbstractAppTask
{
private static final String TASK_DESC = "Task to create a new EMMA report instance";
private static final String EMMA_REPORT_ID = "4B43EC5548911FC01AF5D3ACE3F16256";
private static final String PARAM_REPORT_ID = "reportID";
private static final String PARAM_EXT_PARAMS = "extParams";
protected TaskParameterMetadata reportIDTaskParam;
protected TaskParameterMetadata extParamsTaskParam;

public DICreateEMMAReportInstance(String taskDescription)
  {
    super(taskDescription);
    addSessionStateParam(false, null);
    // The fourth argument is the same fixed ID string as EMMA_REPORT_ID, and the flag is false, so
    // callers may omit reportID.
    reportIDTaskParam = addParameterMetadata(PARAM_REPORT_ID, "EMMA cube ID, if not provide, will use the predefined report ID to create one blank empty EMMA report instance", false, "4B43EC5548911FC01AF5D3ACE3F16256", "guid", null);
    extParamsTaskParam = addParameterMetadata(PARAM_EXT_PARAMS, "optional extendable parameter when executing the report", false, null, "string", null);
  }

public DICreateEMMAReportInstance()
  {
    this(TASK_DESC);
  }

public void processRequest(TaskRequestContext context, TaskOutput output)
    throws TaskException
  {
    RequestKeys requestKeys = context.getRequestKeys();
    checkForRequiredParameters(requestKeys);
    WebIServerSession webIServerSession = context.getWebIServerSession("sessionState", null);
    final WebObjectsFactory factory = webIServerSession.getFactory();
    final String reportID = reportIDTaskParam.getValue(requestKeys);
    final String extParam = extParamsTaskParam.getValue(requestKeys);
    final int requestTimeout = getRequestTimeout();
    Block block = (Block)HandlerTaskUtils.execute(new HandlerCall()
      {
        public Object execute() throws HandlerException {
          return DICreateEMMAReportInstanceHandler.process(factory, reportID, extParam, requestTimeout);
        }
      });
    // Both the root block and the msgid save depend on the block's msgid property being non-null.
    // Otherwise the request ends with no output.
    if (block.getProperty("msgid") != null)
    {
      context.setRootBlock(block, output.getPrimaryContent(true));

      // The save runs when StringUtils.isEmpty reports extParam empty, or when extParam does not
      // contain <mgo>1</mgo>. For example, "<mgo>1</mgo>" skips the save, while "<mgo>0</mgo>" or
      // an empty value saves the msgid. The test is a plain substring search, so any change of
      // spacing inside that tag stops it from matching.
      if ((StringUtils.isEmpty(extParam)) || (extParam.indexOf("<mgo>1</mgo>") < 0))
        saveLastMsgIDtoCookie(context, webIServerSession, block.getProperty("msgid").getValue().toString());
    }
  }
}
