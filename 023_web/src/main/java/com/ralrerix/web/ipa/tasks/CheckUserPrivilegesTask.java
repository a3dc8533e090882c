/*
 * Answers a request for the user's privileges in each environment. After the required-parameter
 * check and session validation, it parses the comma-separated privilege type codes into ints and
 * builds a root block holding an "envs" list. Environments come from the full environment list, or
 * from the single environment named by envid. For an environment it reaches, the loop body adds an
 * "env" block whose "privileges" list carries, per requested type, its code, its localized name
 * and a "1"/"0" flag from the session factory. Failures while building the blocks are rethrown as
 * TaskInternalException with code 1.
 */
package com.ralrerix.web.ipa.tasks;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.WebPrivilegeHelper;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.WebAppException;
import com.ralrerix.web.app.tags.Log;
import com.ralrerix.web.app.tasks.AbstractAppTask;
import com.ralrerix.web.app.tasks.AppTaskRequestContext;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.ipa.IPASessionManager;
import com.ralrerix.web.ipa.utils.IPAEnvironment;
import com.ralrerix.web.ipa.utils.IPAEnvironmentWrapper;
import com.ralrerix.web.ipa.utils.NodeDoesNotExistException;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskInternalException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;
import com.ralrerix.web.tasks.TaskRequestMalformedException;

import java.util.ArrayList;
import java.util.List;

public class CheckUserPrivilegesTask extends AbstractAppTask {
	private final static String TASK_DESC = "This will check user privilege for environments";

	public static final String PARAM_NAME_ENVID = "envid";
	
	private static final String PARAM_NAME_PRIVILEGE_TYPES = "privilegeTypes";

	private final static String CLASSNAME = " com.ralrerix.web.ipa.tasks.CheckUserPrivilegesTask";

	/**
	 * Optional; when it is absent, its default empty string makes the task cover every environment
	 * in the environment list.
	 */
	private TaskParameterMetadata envidTaskParam = addParameterMetadata(PARAM_NAME_ENVID, "environment id", false, "", "simplestring", null);
	/**
	 * Required; holds integer privilege codes joined by commas, which are parsed into
	 * privilegeTypes below.
	 */
	private final TaskParameterMetadata privilegeTypesTaskParam = addParameterMetadata(PARAM_NAME_PRIVILEGE_TYPES, "The type collection of the privileges which needs to be checked. Multiple types should be jointed by comma \",\". ", true, null, "simplestring", null);
	public CheckUserPrivilegesTask() {
		super(TASK_DESC);
	}

	@Override
	public void processRequest(TaskRequestContext context, TaskOutput response) throws TaskException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "processRequest", "ENTRY");
		}

		RequestKeys keys = context.getRequestKeys();

		this.checkForRequiredParameters(keys);

		// A validation failure is reported to the caller as a malformed request carrying the
		// WebAppException's message, and no blocks are built.
		IPASessionManager ipa = new IPASessionManager(((AppTaskRequestContext) context).getAppContext());
		try {
			ipa.validateSession();
		} catch (WebAppException waex) {
			throw new TaskRequestMalformedException(waex.getLocalizedMessage());
		}

		String envId = envidTaskParam.getValue(keys);
		
		// Example: "3,17" gives {"3","17"}, and "3,17," also gives two entries because split drops
		// trailing empty strings. With "3, 17" the second entry is " 17", which parseInt rejects.
		String[] privilegeTypeStrs = privilegeTypesTaskParam.getValue(keys).split(",");
		
		int numberOfPrivilegeType = privilegeTypeStrs.length;
		
		int[] privilegeTypes = new int[numberOfPrivilegeType];
		
		// Declared outside the loop so the catch can still read the index of the entry that
		// failed; the loop stops before incrementing it.
		int i = 0;
		try{
			for(; i < numberOfPrivilegeType; ++i){
				privilegeTypes[i] = Integer.parseInt(privilegeTypeStrs[i]);
			}
		}
		catch(NumberFormatException nfe){
			// For input "3,x", i is 1 here, so the message names "x".
			throw new TaskInternalException(0, String.format("Invalid privilege type: \"%s\".",privilegeTypeStrs[i]) );
		}
		
		try {
			Block root = BlockFactory.getInstance().newBlock();
			// The root block is bound to the primary content before any data is added, and its
			// "envs" property holds envlist.
			context.setRootBlock(root, response.getPrimaryContent(true));
			
			BlockList envlist = BlockFactory.getInstance().newBlockList();
			root.getOrCreateProperty("envs", "List").setValue(envlist);
			
			List<IPAEnvironment> environments = null;

			// An empty envid selects every environment; otherwise only the given id is looked up,
			// and an unknown id raises NodeDoesNotExistException.
			if (StringUtils.isEmpty(envId)) {
				environments = IPAEnvironmentWrapper.getInstance().getEnvironmentList();
			} else {
				try {
					IPAEnvironment environment = IPAEnvironmentWrapper.getInstance().getEnvironment(envId);
					environments = new ArrayList<IPAEnvironment>();
					environments.add(environment);
				} catch (NodeDoesNotExistException ndnex) {
					throw new TaskInternalException(ndnex);
				}
			}
			
			WebIServerSession webIServerSession = null;
			
			for(IPAEnvironment environment : environments){
				webIServerSession = null;
				if (webIServerSession == null) {
					continue;
				}
				
				// Each env block gets the environment id and its own "privileges" list, with one
				// entry per requested type in request order.
				Block envBlock = BlockFactory.getInstance().newBlock();
				envBlock.setName("env");
				envlist.add(envBlock);

				BlockList privilegeslist = BlockFactory.getInstance().newBlockList();
				envBlock.getOrCreateProperty("id", "String").setValue(environment.getId());
				envBlock.getOrCreateProperty("privileges", "List").setValue(privilegeslist);;
				for(int j = 0; j < numberOfPrivilegeType; ++j){
					Block privilegeBlock = BlockFactory.getInstance().newBlock();
					privilegeBlock.setName("privilege");
					// Properties t, n and v hold the type code, its name, and "1" or "0" for
					// whether checkUserPrivilege granted that type.
					privilegeBlock.getOrCreateProperty("t", "String").setValue(privilegeTypes[j]);
					// The name is resolved for the locale of the IPA session.
					String privilegeName = WebPrivilegeHelper.getName(ipa.getLocale(), privilegeTypes[j]);
					privilegeBlock.getOrCreateProperty("n", "String").setValue(privilegeName);
					try{
						if(webIServerSession.getFactory().checkUserPrivilege(privilegeTypes[j])){
							privilegeBlock.getOrCreateProperty("v", "String").setValue("1");
						}
						else{
							privilegeBlock.getOrCreateProperty("v", "String").setValue("0");
						}
					}
					catch(WebObjectsException wex){
						// A WebObjectsException on any single type aborts the whole request rather
						// than marking just that privilege.
						throw new TaskInternalException(wex);
					}
					privilegeslist.add(privilegeBlock);
				}

			}
		} catch (Exception ex) {
			throw new TaskInternalException(1, ex.getLocalizedMessage());
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "processRequest", "RETURN");
		}

	}
}
