/*
 * Starts or stops real-time alerting for the counters named in one counter string, through the
 * system stub for the caller's session. When starting, each counter the stub reports as failed
 * becomes a block with a readable error text; stopping produces no entries. Either way, the
 * collected list is placed in the "items" property of a HealthCenterItemList root block in the
 * task output.
 */
package com.ralrerix.web.ipa.tasks;

import com.ralrerix.tools.mcdgnstc.baseobjects.SystemStub;
import com.ralrerix.tools.mcdgnstc.pluginapi.DiagnosticException;
import com.ralrerix.tools.mcdgnstc.pluginapi.RTObjects;
import com.ralrerix.web.app.tasks.AbstractAppTask;
import com.ralrerix.web.app.tasks.AppTaskRequestContext;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.ipa.IPASessionManager;
import com.ralrerix.web.ipa.MHAAdmin;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;

import java.util.Collection;

public class ToggleRTAlertingTask extends AbstractAppTask
{
	private static final String TASK_DESC = "This task is used to retrieve the list of counters in the RalreRix Health Center system.";
	/**
	 * Counter string, parsed into RTCounterKeys before being sent to the stub.
	 */
	private static final String PARAM_NAME_COUNTER_STRING = "cs";
	/**
	 * Boolean choosing between StartRTAlerting (true) and StopRTAlerting (false).
	 */
	private static final String PARAM_NAME_START_ALERT = "st";
	protected static final String BLK_HC_ITEM_LIST = "HealthCenterItemList";
	/**
	 * Property name under which each error block stores its message text.
	 */
	protected static final String BLP_HC_ITEM_LIST_ERROR = "err";
	protected TaskParameterMetadata mCounterStringTaskParam;
	protected TaskParameterMetadata mStartAlertTaskParam;

	public ToggleRTAlertingTask()
	{
		super(TASK_DESC);

		mCounterStringTaskParam = addParameterMetadata(
			PARAM_NAME_COUNTER_STRING, "The counter string to be started or stopped.", true, null,
			"simplestring", null);

		mStartAlertTaskParam = addParameterMetadata(PARAM_NAME_START_ALERT,
			 "Boolean whether to start or to stop.", true, null,
			"boolean", null);
	}

	public void processRequest(TaskRequestContext task_context,
			TaskOutput output) throws TaskException
	{
		RequestKeys context_keys = task_context.getRequestKeys();
		checkForRequiredParameters(context_keys);
		try {
			SystemStub system_stub = MHAAdmin.getInstance().getSystemStub(
				new IPASessionManager(((AppTaskRequestContext)task_context).getAppContext()));

			//prepare the result
			BlockList result = BlockFactory.getInstance().newBlockList();
			
			//get parameters
			String counter_string = mCounterStringTaskParam.getValue(context_keys);
			boolean start = mStartAlertTaskParam.getBooleanValue(context_keys);
			
			// The same key object is used for both start and stop, so both actions cover the same
			// set of counters.
			RTObjects.RTCounterKeys rt_counter_keys = new RTObjects.RTCounterKeys(counter_string);
			
			if (start){
				//get descriptors for the error messages
				IPASessionManager sm = new IPASessionManager(((AppTaskRequestContext)task_context).getAppContext());
				// Two session descriptors are fetched and joined into each error message around
				// the counter key.
				String error = sm.getDescriptor(8578);
				String statuses = sm.getDescriptor(96);
				
				// The stub's result is cast through a raw Collection to RTError entries; an
				// element of any other type fails with ClassCastException in the loop.
				Collection<RTObjects.RTError> statuses_vector =
						(Collection<RTObjects.RTError>) (Collection) system_stub.StartRTAlerting(rt_counter_keys);

				//prepare errors
				for (RTObjects.RTError temp_error : statuses_vector){
					
					// Entries without an exception are skipped, so only failed counters appear in
					// the result.
					if(temp_error.mDiagnosticException != null){
						// Message layout: first descriptor + counter key + second descriptor + ":
						// " + exception message.
						String temp_error_s = error + temp_error.mRTCounterKey.GetKeyString() 
								+ statuses + ": " + temp_error.mDiagnosticException.getLocalizedMessage();
							
						Block error_node = BlockFactory.getInstance().newBlock();
								
						error_node.setOrCreateProperty(BLP_HC_ITEM_LIST_ERROR, "String",
								temp_error_s);
						
						// Error blocks keep the order in which the stub returned the statuses.
						result.add(error_node);
					}				
				}				
			}else{
				//stop RT alerting
				system_stub.StopRTAlerting(rt_counter_keys);
			}

			//generate result
			Block item_list_root_node = task_context.getRootBlock(BLK_HC_ITEM_LIST,
				output.getPrimaryContent(true));
			
			//add result
			item_list_root_node.getProperty("items").setValue(result);

		} catch (DiagnosticException de){
			// Any diagnostic failure, whether from the stub lookup, start or stop, is reported as
			// an HTTP 500 with the exception's message.
			TaskException e = new TaskException(de.getLocalizedMessage());
			e.setStatusCode(500);
			throw e;
		}

	}
}
