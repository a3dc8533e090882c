/*
 * Changes the database role behind a report instance. It loads the instance named by msgid, sends
 * an XML manipulation carrying the dbrid value, and replaces the old instance with the result.
 * SetDBRoleTaskManipulation builds the request string and processRequest applies it through the
 * instance's manipulator. The new message ID comes back in a MSG_ID block so that later tasks can
 * reach the changed instance.
 */
package com.ralrerix.web.app.tasks.QueryBuilder;

import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.web.app.tasks.AbstractAppTask;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.WebReportInstance;
import com.ralrerix.web.objects.WebReportManipulation;
import com.ralrerix.web.objects.WebReportSource;
import com.ralrerix.web.objects.WebReportValidationException;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;

public class SetDBRoleTask extends AbstractAppTask
{
  public static final String PARAM_DBROLE_ID = "dbrid";
  public static final String PARAM_MESSAGE_ID = "msgid";
  protected TaskParameterMetadata defTaskParam;
  protected TaskParameterMetadata dbRoleIDTaskParam;
  protected TaskParameterMetadata messageIDTaskParam;

  public SetDBRoleTask()
  {
    this("This task set the DBRole of QBReport binding source table");
  }

  protected SetDBRoleTask(String objectToSet)
  {
    super(objectToSet);

    // Add the parameters
    addSessionStateParam(true, null);

    // Add the parameters
    this.messageIDTaskParam = addParameterMetadata(PARAM_MESSAGE_ID, "Report Instance message ID", true, null);
    // Both parameters are registered as required with no default value; checkForRequiredParameters
    // runs on them before any server call.
    this.dbRoleIDTaskParam = addParameterMetadata(PARAM_DBROLE_ID, "DBRole ID", true, null);
  }

  public void processRequest(TaskRequestContext tContext, TaskOutput tOutput)
      throws TaskException
  {
      // retrieve the request parameters
      RequestKeys keys = tContext.getRequestKeys();

      // check to see whether all the required parameters were supplied
      checkForRequiredParameters(keys);

      // work with the object source of the user session
      WebIServerSession mySession = tContext.getWebIServerSession("sessionState", null);
      WebObjectsFactory woFactory = mySession.getFactory();
      WebReportSource wrs = woFactory.getReportSource();
      WebReportInstance reportToManipulate = null;
      WebReportManipulation manipulations = null;

      String objectDSSId = dbRoleIDTaskParam.getValue(keys);
      String sourceMessageID = messageIDTaskParam.getValue(keys);
      String messageID = null;
      String rptReq = null;

      // Each server lookup has its own try block, and a WebObjectsException from either one is
      // rethrown wrapped in a TaskException.
      try {
          reportToManipulate = wrs.getInstance(sourceMessageID);
      } catch (WebObjectsException e) {
          throw new TaskException(e);
      }

      try {
          manipulations = reportToManipulate.getReportManipulator();
      } catch (WebObjectsException e) {
          throw new TaskException(e);
      }

      // Both flags are set on the manipulator before applyChanges, as literal products: 128*512 is
      // 65536 and 32*4096 is 131072.
      manipulations.setExecutionFlags(128*512);
      manipulations.setResultFlags(32*4096);

      if (reportToManipulate != null)
      {
          rptReq = SetDBRoleTaskManipulation(objectDSSId);
      }

      // applyChanges returns a new instance with its own message ID. pollStatusOnly runs before
      // the inbox removal, so if it throws, the source message is not deleted and the error leaves
      // as a TaskException.
      try
      {
          // Applying the result changes back to the report
          WebReportInstance resultInstance = manipulations.applyChanges(rptReq);

          // Get the message ID to be returned back
          messageID = resultInstance.getMessageID();

          // Do a quick check to make sure the manipulation changes were generated correctly.
          resultInstance.pollStatusOnly();

          // Remove the old report instance
          woFactory.getInboxSource().removeInboxMessage(sourceMessageID);
      }
      catch (WebObjectsException e)
      {
    	  throw new TaskException(e);
      }
      catch (WebReportValidationException e)
      {
    	  throw new TaskException(e);
      }

      // check the result of the manipulation
      if (messageID != null)
      {
          // Return the new message id so that other tasks can use it.
          Block messageIDRootBlock = BlockFactory.getInstance().newBlock();


          // The block holds a single String property msgid. When applyChanges gives no message ID,
          // nothing is written to the output.
          messageIDRootBlock.setName("MSG_ID");
          messageIDRootBlock.setOrCreateProperty("msgid", "String", messageID);
          tContext.setRootBlock(messageIDRootBlock, tOutput.getPrimaryContent(true));
      }
  }

	/**
	 * Builds the request as nested elements: vss, then vpr with an empty vdx attribute,
	 * report_manipulations, and one report_manipulation that holds method 107 and the dbrole_id
	 * text. The closeElement after dbrole_id ends report_manipulation, so the two accept flags
	 * become its siblings inside report_manipulations.
	 */
	protected String SetDBRoleTaskManipulation(String dbRoleID) throws TaskException {
		String strResult = null;
		XMLBuilder xmlDoc = new XMLBuilder();

		xmlDoc.addChild("vss");

		xmlDoc.addChild("vpr");
		xmlDoc.addAttribute("vdx", "");

		xmlDoc.addChild("report_manipulations");

		xmlDoc.addChild("report_manipulation");

		xmlDoc.addChild("report_manipulation_method");
		xmlDoc.addRawText(String.valueOf(107));
		xmlDoc.closeElement();

		xmlDoc.addChild("dbrole_id");
		xmlDoc.addText(dbRoleID);
		xmlDoc.closeElement();

		xmlDoc.closeElement();

		xmlDoc.addChild("accept_sql_manipulation");
		xmlDoc.addRawText("1");
		xmlDoc.closeElement();

		xmlDoc.addChild("accept_partial_result");
		xmlDoc.addRawText("1");
		// closeAll ends accept_partial_result and the report_manipulations, vpr and vss elements
		// still open, so no separate closeElement calls are needed here.
		xmlDoc.closeAll();

		strResult = xmlDoc.toString();
		return strResult;
	}

}
