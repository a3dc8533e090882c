package com.ralrerix.web.ipa.tasks;

import com.ralrerix.tools.mcdgnstc.baseobjects.SystemStub;
import com.ralrerix.tools.mcdgnstc.pluginapi.DiagnosticException;
import com.ralrerix.tools.mcdgnstc.pluginapi.Strings;
import com.ralrerix.web.app.tasks.AbstractAppTask;
import com.ralrerix.web.app.tasks.AppTaskRequestContext;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.ipa.IPASessionManager;
import com.ralrerix.web.ipa.MHAAdmin;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskInternalException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;

/**
 * Marks the real-time alerts named in the request as acted on in the Health Center system.
 */
public class AcknowledgeAlertsTask extends AbstractAppTask
{
	
	 private static final String  TASK_DESC = "This task is used to perform action in the RalreRix Health Center system.";

	 public static final String PARAM_NAME_ALERT_IDS   = "ids";


	 protected TaskParameterMetadata mAlertIDTaskParam;


	 public AcknowledgeAlertsTask(){
	 super(TASK_DESC);

	 // The ids parameter is required, so checkForRequiredParameters rejects a request that lacks
	 // it before any alert is touched.
	 mAlertIDTaskParam = addParameterMetadata(
		 PARAM_NAME_ALERT_IDS,    // name
		 "The parameter for the alert ids to acknowledge.", // description
		 true,                         // isRequired - decides whether this
										 // parameter is needed always or not
		 null,                     // default value - for optional arguments
		 "simplestring",                 // data type - used while validating
										 // the values submitted for this
										 // parametr
		 null );
	 }

	 @Override
	 public void processRequest( TaskRequestContext context, TaskOutput output )
		 throws TaskException
	 {
	 // get the request fields
	 RequestKeys requestKeys 		                    = context.getRequestKeys();


		// throw an exception if all parameters are not provided
		// this method guarantees that the request parameters spelled
		// out as "required" during the construction of this Task
		// will be available when the processRequest method is called
		 checkForRequiredParameters( requestKeys );

			try
			{
				// Each submitted id is copied in request order; duplicate ids are passed on as
				// they are.
				Strings alertids = new Strings();
				String[] idsValue = mAlertIDTaskParam.getArrayValue( requestKeys);
				for(String id :idsValue)
				{
					alertids.AddString(id);
				}

				// The cast assumes the web application supplies an AppTaskRequestContext; any
				// other context type throws ClassCastException.
				SystemStub localStub = MHAAdmin.getInstance().getSystemStub(new IPASessionManager(((AppTaskRequestContext)context).getAppContext()));
				// All ids are acknowledged in one call, so a failure reports one error for the
				// whole batch.
				localStub.SetActedRTAlert(alertids, com.ralrerix.tools.mcdgnstc.pluginapi.System.ALERT_ACTED.ACTED);
				 //Acknowledge successful
				 return;
			}
			catch (DiagnosticException e1)
			{
				 // Every diagnostic failure is reported with error code 0 and only its localized
				 // message.
				 throw new TaskInternalException( 0, e1.getLocalizedMessage() );

			}


	 }
}
