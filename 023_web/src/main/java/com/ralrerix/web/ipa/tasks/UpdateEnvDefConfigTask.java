/*
 * Updates one setting of a named environment definition and reports the outcome as SUCCESS or
 * FAILED in an IPAProperty output block. For the "MM" property, the listed servers are paused or
 * resumed at machine level through the system stub, and the maintenance mode is recorded only when
 * a node confirms the requested state. Any other property is stored directly as a tab status. The
 * updated definition is then written back to file by IPAEnvironmentsDefWrapper.
 */
package com.ralrerix.web.ipa.tasks;

import com.ralrerix.tools.mcdgnstc.baseobjects.SystemStub;
import com.ralrerix.tools.mcdgnstc.pluginapi.DiagnosticException;
import com.ralrerix.tools.mcdgnstc.pluginapi.Strings;
import com.ralrerix.tools.mcdgnstc.pluginapi.System.MachineLevelAlertPauseState;
import com.ralrerix.tools.mcdgnstc.pluginapi.System.MachineLevelAlertPauseState.ONOFF;
import com.ralrerix.tools.mcdgnstc.pluginapi.System.MachineLevelAlertPauseStates;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.tags.Log;
import com.ralrerix.web.app.tasks.AbstractAppTask;
import com.ralrerix.web.app.tasks.AppTaskRequestContext;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.ipa.IPASessionManager;
import com.ralrerix.web.ipa.MHAAdmin;
import com.ralrerix.web.ipa.utils.IPAEnvironmentDef;
import com.ralrerix.web.ipa.utils.IPAEnvironmentsDefWrapper;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;

public class UpdateEnvDefConfigTask extends AbstractAppTask {
	/** Task description **/
	private static final String TASK_DESC = "This will update the environment definition";
	/** Parameter names **/
	public static final String PARAM_NAME_ENV_ID = "envID";
	public static final String PARAM_NAME_ENV_NAME = "envName";
	/**
	 * Server names joined by "::", used only for the maintenance-mode property.
	 */
	public static final String PARAM_NAME_SRV_NAMES = "serverNames";
	public static final String PARAM_NAME_PROPERTY = "property";
	/**
	 * Status text; for the maintenance-mode property only "on" means pause, and anything else
	 * means resume.
	 */
	public static final String PARAM_NAME_STATUS = "status";
	
	private static final String CLASSNAME = " com.ralrerix.web.ipa.tasks.UpdateEnvDefConfigTask";

	/** Parameters **/
	private TaskParameterMetadata environmentID = null;
	private TaskParameterMetadata environmentName = null;
	private TaskParameterMetadata serverNames = null;
	private TaskParameterMetadata definitionProp = null;
	private TaskParameterMetadata status = null;
	
	/**
	 * Constructor.
	 */		
	public UpdateEnvDefConfigTask(){
		super(TASK_DESC);
		
		//parameters
		environmentID = addParameterMetadata(PARAM_NAME_ENV_ID, "", true, "", "simplestring", null);
		environmentName = addParameterMetadata(PARAM_NAME_ENV_NAME, "", true, "", "simplestring", null);
		serverNames = addParameterMetadata(PARAM_NAME_SRV_NAMES, "", true, "", "simplestring", null);
		definitionProp = addParameterMetadata(PARAM_NAME_PROPERTY, "", true, "", "simplestring", null);
		status = addParameterMetadata(PARAM_NAME_STATUS, "", true, "", "simplestring", null);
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
		
		//get parameters
		String env_id = this.environmentID.getValue(keys);
		// Read for the request but not used afterwards.
		this.environmentName.getValue(keys);
		String server_names = this.serverNames.getValue(keys);
		String def_property = this.definitionProp.getValue(keys);
		String s = this.status.getValue(keys);
		
		AppContext ctx = ((AppTaskRequestContext)task_context).getAppContext();
		
		//find the item
		try{
			// The environment is found by id in the shared definition singleton; the changes below
			// act on that shared object.
			IPAEnvironmentDef env_def = IPAEnvironmentsDefWrapper.getInstance().getEnvironmentDef(env_id);	
		
			// Stays FAILED unless a branch below sets it to SUCCESS.
			String setting_status = "FAILED";
			//for maintenance mode
			if (def_property.equals("MM")){
				// Compared exactly and case-sensitively: "on" gives On, while "ON" or "off" give
				// Off.
				ONOFF onoff = s.equals("on") ? ONOFF.On : ONOFF.Off;
				SystemStub admin_stub = MHAAdmin.getInstance().getSystemStub(new IPASessionManager(ctx));
				
				// "a::b" becomes ["a", "b"]; a name without "::" gives a one-element array.
				String [] nodes = server_names.split("::");
				Strings values = new Strings();
				for(int i=0; i < nodes.length; i++){
					values.AddString(nodes[i]);
				}
				
				// Pause for On, resume for Off, sent for all listed nodes in one call.
				MachineLevelAlertPauseStates states = onoff.equals(ONOFF.On) ? admin_stub.MachineLevelAlertPause(values) :
										admin_stub.MachineLevelAlertResume(values);

				for(int i=0; i<nodes.length;i++){
					MachineLevelAlertPauseState temp_state =
							(MachineLevelAlertPauseState) states.mMLAPStateByNodeNameCaseRetained.get(nodes[i]);
					// One matching node is enough: with nodes a and b and On requested, a
					// reporting On and b reporting Off still gives SUCCESS.
					if(temp_state.mOnOff.equals(onoff)){
						setting_status = "SUCCESS";
					}				
				}			
							
				// The maintenance mode is saved only when at least one node reached the requested
				// state, so a failed pause leaves the stored mode unchanged.
				if(setting_status.equals("SUCCESS")){
					//pause / resume successfully		
					env_def.setMaintenanceMode(s);
				}
			} else {
				//for other settings
				setting_status = "SUCCESS";
				// Other properties are saved with no remote call and are always reported as
				// SUCCESS.
				env_def.setTabStatus(def_property, s);
			}
			
			//set result
			Block item_list_root_node = task_context.getRootBlock("IPAProperty",
				output.getPrimaryContent(true));

			// The result block is filled before the file is written, so a later failure while
			// persisting still leaves this status in the output.
			item_list_root_node.getProperty("name").setValue(env_def.getNodeName());
			item_list_root_node.getProperty("value").setValue(setting_status);			
			
			//persistent environment definition changes
			IPAEnvironmentsDefWrapper.getInstance().createIPAEnvDefFile();
		}catch (DiagnosticException e) {
			// Failures from the stub calls are reported as HTTP 500 with the exception's message.
			TaskException ex = new TaskException(e.getLocalizedMessage());
			ex.setStatusCode(500);
			throw ex;
		}catch (Exception e){
			// Any other exception is logged as a warning and the request completes normally,
			// possibly with no result block or only part of one.
			Log.logger.logp(Level.WARNING, CLASSNAME,
					"processRequest", e.getMessage());	
		}
		
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.logp(Level.FINE, CLASSNAME, "processRequest", "RETURN");
		}								
	}
}
