/*
 * Deletes a project from the metadata by sending a "delproj" XML command with the project ID and a
 * fixed flag of 1 on the caller's session. Any XML the server returns is then turned into task
 * output. The protected constructor and deleteProject let a subclass set its own description or
 * reuse the command.
 */
package com.ralrerix.web.app.tasks.architect;

import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.utils.xml.XMLUtils;
import com.ralrerix.web.app.tasks.architect.utils.ParserUtils;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.tasks.AbstractBaseTask;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.IntWrapper;
import com.ralrerix.webapi.MSTRWebAPIException;
import com.ralrerix.webapi.StringWrapper;

public class DeleteProjectTask extends AbstractBaseTask
{
  public static final String PARAM_PROJECTID = "projectid";
  /**
   * Holds 1, the same value that deleteProject writes as a literal into the fg attribute.
   */
  private static final int DssDeleteProject = 1;
  protected TaskParameterMetadata projectIDTaskParam;

  public DeleteProjectTask()
  {
    this("This task deletes a project from md");
  }

  protected DeleteProjectTask(String desc) {
    super(desc);
    addSessionStateParam(false, (String)null);
    this.projectIDTaskParam = addParameterMetadata("projectid", 
      "The project id to be deleted", true, 
      null, "guid", null);
  }

  public void processRequest(TaskRequestContext ctx, TaskOutput output) throws TaskException {
    RequestKeys keys = ctx.getRequestKeys();

    // A missing projectid is caught here, before the session is used.
    checkForRequiredParameters(keys);

    WebIServerSession session = ctx.getWebIServerSession("sessionState", null);

    String projectID = this.projectIDTaskParam.getValue(keys);

    String resXML = null;
    try {
      // The false argument to getSessionID is passed unchanged, as every task here does.
      resXML = deleteProject(session.getSessionID(false), projectID);
    }
    catch (WebObjectsException e1)
    {
      throw new TaskException(e1);
    }

    // The output is filled only when the server returned a reply, so a null reply leaves the
    // output empty.
    if (resXML != null) {
      XMLJSONConverter converter = XMLJSONFactory.getInstance().getXMLJSONConverter();
      converter.populateTaskOutputFromXML(ctx, output, resXML);
    }
  }

  /**
   * Builds the delproj element, with fg set to 1 and did set to the project ID, and returns the
   * server's raw reply. Any MSTRWebAPIException is wrapped in a TaskException.
   */
  protected String deleteProject(String sessionID, String projectID) throws TaskException
  {
    XMLBuilder xmlAction = ParserUtils.basicXMLBbuilder();

    xmlAction.addChild("delproj");

    XMLUtils.appendResolvedSessionId(sessionID, xmlAction);

    xmlAction.addAttribute("fg", 1);
    xmlAction.addAttribute("did", projectID);

    xmlAction.closeAll();
    try
    {
      return DSSXMLClassFactory.getServerSessionInstance().sendXMLCommand(xmlAction.toString(), sessionID, null, 0L, new IntWrapper(), new StringWrapper());
    }
    catch (MSTRWebAPIException e)
    {
      throw new TaskException(e);
    }
  }
}
