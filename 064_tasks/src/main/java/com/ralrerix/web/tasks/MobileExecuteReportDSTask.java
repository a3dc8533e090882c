/*
 * Starts a report execution driven by an existing subscription and writes XML with the instance's
 * message ID, state ID and status. processRequest reads the required subscriptionID and the
 * inherited viewMode and forceExecute parameters. The private getReportInstance then prepares a
 * report source for the view mode and loads the subscription. It hands both to the inherited
 * getReportInstance overload. The flag value 33554432 is set on the returned instance before the
 * reply is built, and WebObjectsException from any step becomes TaskInternalException.
 */
package com.ralrerix.web.tasks;

import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.WebReportInstance;
import com.ralrerix.web.objects.WebSubscription;

public class MobileExecuteReportDSTask extends AbstractMobileReportExecuteTask {

  private static final String PARAM_NAME_SUBSCRIPTION_ID = "subscriptionID";
  private final TaskParameterMetadata subscriptionIDTaskParam = addParameterMetadata(PARAM_NAME_SUBSCRIPTION_ID,
                  "The ID of the subscription to execute.",
                  true,
                  null);

  @SuppressWarnings({"OverriddenMethodCallDuringObjectConstruction"})
  public MobileExecuteReportDSTask() {
    super("This task initiates a report execution and returns a message ID and status.");
  }

  public void processRequest(TaskRequestContext context, TaskOutput output) throws TaskException
  {
    RequestKeys keys = context.getRequestKeys();

    checkForRequiredParameters(keys);

    String subscriptionID = this.subscriptionIDTaskParam.getValue(keys);
    int viewMode = this.viewModeTaskParam.getIntValue(keys);
    // Only the exact string "1" enables forceExecute; an absent or any other value leaves it
    // false.
    boolean forceExecute = "1".equals(this.forceExecuteParam.getValue(keys));
    // An empty subscriptionID is rejected before the session is touched, so a malformed request
    // causes no server work.
    if (subscriptionID.equals(""))
    {
      throw new TaskRequestMalformedException(
          "The 'subscriptionID' parameter is empty.");
    }

    try
    {
      WebIServerSession session = context.getWebIServerSession(
          "sessionState", null);
      if (session == null)
      {
        throw new TaskRequestMalformedException("Unable to obtain I-Server session.");
      }
      WebReportInstance reportInst = getReportInstance(subscriptionID, viewMode, session.getFactory(), forceExecute);

      // The result flags are set on the instance after it is returned and before its message ID,
      // state ID and status are read for the reply.
      reportInst.setResultFlags(33554432);
      // Unlike the document tasks, the instance's real state ID is reported here, not -1.
      String strXML = getResponseXML(reportInst.getMessageID(), reportInst.getStateID(), reportInst.getStatus());
      output.getPrimaryContent(true).append(strXML);
    }
    catch (WebObjectsException e)
    {
      throw new TaskInternalException(e);
    }
  }

  /**
   * setUpReportSource runs before the subscription lookup, because arguments are evaluated left to
   * right. The subscription is fetched with type 1018, cast to WebSubscription, and combined with
   * that source by the base-class overload.
   */
  private WebReportInstance getReportInstance(String subscriptionID,
                                              int viewMode,
                                              WebObjectsFactory factory,
                                              boolean forceExecute)
      throws WebObjectsException, TaskRequestMalformedException
  {
    WebReportInstance reportInst = getReportInstance(factory,
                                                     forceExecute,
                                                     setUpReportSource(viewMode, factory),
                                                     (WebSubscription) factory.getSubscriptionsSource().getObject(
                                                         subscriptionID, 1018, true));
    return reportInst;
  }
}
