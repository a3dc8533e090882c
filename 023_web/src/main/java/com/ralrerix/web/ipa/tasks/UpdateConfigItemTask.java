/*
 * Changes the value of one named configuration item in the environment definition singleton, then
 * writes the whole definition back to its file. processRequest checks that name and value are
 * present, updates the item, and persists it; any failure in these two steps is logged and does
 * not fail the request.
 */
package com.ralrerix.web.ipa.tasks;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.tags.Log;
import com.ralrerix.web.app.tasks.AbstractAppTask;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.ipa.utils.IPAEnvironmentsDefWrapper;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;

/**
 * This is used to update a configuration item.
 */
public class UpdateConfigItemTask extends AbstractAppTask {
	/** Task description **/
	private static final String TASK_DESC = "This will update the environment definition";
	/** Parameter names **/
	public static final String PARAM_NAME = "name";
	public static final String PARAM_VALUE = "value";
	
	private static final String CLASSNAME = " com.ralrerix.web.ipa.tasks.UpdateConfigItemTask";

	/** Parameters **/
	private TaskParameterMetadata itemName = null;
	private TaskParameterMetadata itemValue = null;
	
	/**
	 * Constructor.
	 */		
	public UpdateConfigItemTask(){
		super(TASK_DESC);
		
		//parameters
		itemName = addParameterMetadata(PARAM_NAME, "", true, "", "simplestring", null);
		// Both parameters are required with an empty description and an empty default; the value
		// is stored as plain text.
		itemValue = addParameterMetadata(PARAM_VALUE, "", true, "", "simplestring", null);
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

		//check validility of input parameters
		RequestKeys keys = task_context.getRequestKeys();
		checkForRequiredParameters(keys);
		
		//get parameters;
		String name = this.itemName.getValue(keys);
		String value = this.itemValue.getValue(keys);
		
		//find the item
		try{
			// The item is changed in memory first, so persisting the file on the next line
			// includes the new value.
			IPAEnvironmentsDefWrapper.getInstance().getConfigItem(name).setValue(value);
			// Rewrites the whole environment definition file from the in-memory state, not just
			// this item.
			IPAEnvironmentsDefWrapper.getInstance().createIPAEnvDefFile();
		}catch (Exception e){
			// Any exception, including one from finding or saving the item, is only logged as a
			// warning, so the caller sees a normal completion even when nothing changed.
			Log.logger.logp(Level.WARNING, CLASSNAME,
					"processRequest", e.getMessage());	
		}
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.logp(Level.FINE, CLASSNAME, "processRequest", "RETURN");
		}								
	}
}
