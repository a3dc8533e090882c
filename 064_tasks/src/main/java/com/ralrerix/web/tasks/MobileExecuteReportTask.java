/*
 * Starts a report execution for a report given by its object ID and appends XML with the new
 * instance's message ID, state ID and status. processRequest checks targetID and reads the
 * inherited viewMode and forceExecute parameters. The private getReportInstance then sets up a
 * report source for the view mode, fetches the report object with type 3 and derives a mobile
 * subscription from it with getMobileSubscription. It executes through the inherited
 * getReportInstance overload. WebObjectsException from any of these steps is wrapped as
 * TaskInternalException.
 */
package com.ralrerix.web.tasks;

import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.WebReportInstance;

public class MobileExecuteReportTask extends AbstractMobileReportExecuteTask
{
  private static final String PARAM_NAME_TARGET_ID = "targetID";

  private final TaskParameterMetadata targetIDTaskParam =
    addParameterMetadata(PARAM_NAME_TARGET_ID,
      "The ID of the report to execute.", true,
      null);

  public MobileExecuteReportTask()
  {
    super("This task initiates a report execution and returns a message ID and status.");
  }

  public void processRequest(TaskRequestContext context, MarkupOutput output)
      throws TaskException
  {
    RequestKeys keys = context.getRequestKeys();

    checkForRequiredParameters(keys);

    String targetID = this.targetIDTaskParam.getValue(keys);
    int viewMode = this.viewModeTaskParam.getIntValue(keys);
    // forceExecute is true only for the exact string "1".
    boolean forceExecute = "1".equals(this.forceExecuteParam.getValue(keys));

    // An empty targetID is rejected before the session is requested, so a malformed request causes
    // no server work.
    if (targetID.equals(""))
    {
      throw new TaskRequestMalformedException(
          "The 'targetID' parameter is empty.");
    }

    try
    {
      WebIServerSession session = context.getWebIServerSession("sessionState",
                                                                                   null);
      if (session == null)
      {
        throw new TaskRequestMalformedException(
            "Unable to obtain I-Server session.");
      }
      WebReportInstance reportInst = getReportInstance(targetID, viewMode, session.getFactory(), forceExecute);
      // No result flags are set on this instance, unlike the subscription-driven report task; the
      // values are reported as returned.
      String strXML = getResponseXML(reportInst.getMessageID(), reportInst.getStateID(), reportInst.getStatus());
      output.append(strXML);
    }
    catch (WebObjectsException e)
    {
      throw new TaskInternalException(e);
    }
  }

  /**
   * Arguments run left to right, so the report source is set up first, then the report object is
   * fetched and turned into a mobile subscription. After that the base class creates the instance.
   */
  private WebReportInstance getReportInstance(String targetID, int viewMode,
                                              WebObjectsFactory factory,
                                              boolean forceExecute)
      throws WebObjectsException, TaskException
  {
    WebReportInstance reportInst = getReportInstance(factory,
                                                     forceExecute,
                                                     setUpReportSource(viewMode, factory),
                                                     getMobileSubscription(
                                                         factory.getObjectSource().getObject(targetID,
                                                                                             3),
                                                         factory));
    return reportInst;
  }
}
