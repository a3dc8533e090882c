/*
 * Starts a report services document execution for a document given by its object ID and appends
 * XML with the execution's message ID and status. processRequest checks targetID and gets the
 * session. The private getRWInstance then fetches the document object with type 55 and derives a
 * mobile subscription for it through the inherited getMobileSubscription. It executes through the
 * inherited getRWInstance overload. The reply is appended straight to the MarkupOutput.
 */
package com.ralrerix.web.tasks;

import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.rw.RWInstance;

public class MobileExecuteRWTask extends AbstractMobileRWExecuteTask
{
  private static final String PARAM_NAME_TARGET_ID = "targetID";

  private final TaskParameterMetadata targetIDTaskParam =
    addParameterMetadata(PARAM_NAME_TARGET_ID,
      "The ID of the report services document to execute.", true,
      null);

  public MobileExecuteRWTask() {
    super("This task initiates a report services document execution and returns a message ID and status.");
  }

  public void processRequest(TaskRequestContext context, MarkupOutput output) throws TaskException
{
    RequestKeys keys = context.getRequestKeys();

    checkForRequiredParameters(keys);

    String targetID = this.targetIDTaskParam.getValue(keys);
    // forceExecute is true only for the exact string "1"; an absent or any other value means
    // false.
    boolean forceExecute = "1".equals(this.forceExecuteParam.getValue(keys));
    if (targetID.equals(""))
      throw new TaskRequestMalformedException(
        "The 'targetID' parameter is empty.");
    
    try {
      WebIServerSession session =
        context.getWebIServerSession(
          "sessionState", null);
      if (session == null)
        throw new TaskRequestMalformedException(
          "Unable to obtain I-Server session.");
      RWInstance rwInst = getRWInstance(targetID, session.getFactory(), forceExecute);
      // -1 fills the state ID slot, as in the subscription-based document task.
      String strXML =
        getResponseXML(rwInst.getMessageID(), -1,
                       rwInst.getStatus());
      output.append(strXML);
    } catch (WebObjectsException e) {
      throw new TaskInternalException(e);
    }
  }

  /**
   * Arguments run left to right, so the document source is fetched first, then the object lookup,
   * then the subscription is derived before execution is requested.
   */
  private RWInstance getRWInstance(String targetID, WebObjectsFactory factory, boolean forceExecute) throws WebObjectsException, TaskException {
	  RWInstance rwInst =
			  getRWInstance(factory, forceExecute, factory.getRWSource(),
					  getMobileSubscription(
					  factory.getObjectSource().getObject(targetID, 55), factory));
	  return rwInst;
  }
}
