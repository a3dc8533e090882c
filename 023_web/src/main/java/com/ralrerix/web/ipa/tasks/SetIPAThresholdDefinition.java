/*
 * Stores a threshold definition for one counter, made of an expression and a numeric value, in the
 * shared IPAThresholdDefaultsWrapper singleton. processRequest reads the three request parameters,
 * parses the value as a float and hands all three to the wrapper, writing no output.
 */
package com.ralrerix.web.ipa.tasks;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.tags.Log;
import com.ralrerix.web.app.tasks.AbstractAppTask;
import com.ralrerix.web.app.tasks.AppTaskRequestContext;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.ipa.utils.IPAThresholdDefaultsWrapper;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;

public class SetIPAThresholdDefinition extends AbstractAppTask {
	/** Task description **/
	private static final String TASK_DESC = "This will get the threshold definition for the specified counter";
	/** Parameter names **/
	public static final String PARAM_COUNTER_ID = "counter";
	/**
	 * Expression text stored with the threshold as given; this task does not validate it.
	 */
	public static final String PARAM_COUNTER_EXPRESSION = "exp";
	/**
	 * Sent as text and parsed to a float in processRequest.
	 */
	public static final String PARAM_COUNTER_VALUE = "value";
	
	private static final String CLASSNAME = " com.ralrerix.web.ipa.tasks.GetIPAThresholdDefinition";

	/** Parameters **/
	private TaskParameterMetadata counterIDTaskParam = null;
	private TaskParameterMetadata expressionTaskParam = null;;
	private TaskParameterMetadata valueTaskParam = null;;
	
	/**
	 * Constructor.
	 */		
	public SetIPAThresholdDefinition(){
		super(TASK_DESC);
		counterIDTaskParam = addParameterMetadata(PARAM_COUNTER_ID, "counter ID",
				true, "", "simplestring", null);
		expressionTaskParam = addParameterMetadata(PARAM_COUNTER_EXPRESSION, "expressionD",
				true, "", "simplestring", null);
		valueTaskParam = addParameterMetadata(PARAM_COUNTER_VALUE, "value",
				true, "", "simplestring", null);
	}
	
	/**
	 * Do the job!
	 * @param task_context
	 * @param output
	 * @throws TaskException
	 */
	public void processRequest(TaskRequestContext task_context, TaskOutput output) throws TaskException {
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.logp(Level.FINE, CLASSNAME, "processRequest", "ENTRY");
		}								

		//get app context
		AppTaskRequestContext context = (AppTaskRequestContext)task_context;			
		// The returned application context is not kept or used later in this method.
		context.getAppContext();		

		//get input parameters
		RequestKeys keys = task_context.getRequestKeys();
	
		//get counter ID
		String counterID = counterIDTaskParam.getValue(keys);
		String expression = expressionTaskParam.getValue(keys);
		// Float.parseFloat turns "75.5" into 75.5f; a non-numeric value throws
		// NumberFormatException and a null value throws NullPointerException, either one ending
		// the request before anything is stored.
		float value = Float.parseFloat(valueTaskParam.getValue(keys));
		
		// The definition goes into the process-wide singleton, so every later reader of the
		// wrapper sees the new threshold.
		IPAThresholdDefaultsWrapper.getInstance().setThresholdDefinition(counterID, expression, value);
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.logp(Level.FINE, CLASSNAME, "processRequest", "RETURN");
		}								
	}
}
