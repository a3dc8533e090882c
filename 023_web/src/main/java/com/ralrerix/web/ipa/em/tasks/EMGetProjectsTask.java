/*
 * Parses an environments XML parameter into Environment objects, lets EMServerInfoLoader work on
 * that list, and writes the result into the task's primary output as a tree of blocks.
 * processRequest reads and checks the request parameters, parses the XML, calls the loader, then
 * hands the same list to the nested OutputBuilder. OutputBuilder builds an Environments root block
 * that holds one Environment block per entry, each with separate lists of available and monitored
 * project blocks. An XML parse error surfaces as TaskException, and any failure while building
 * blocks surfaces as TaskConfigurationException.
 */
package com.ralrerix.web.ipa.em.tasks;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.tags.Log;
import com.ralrerix.web.app.tasks.AbstractAppTask;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.ipa.em.utils.EMServerInfoLoader;
import com.ralrerix.web.ipa.em.utils.Environment;
import com.ralrerix.web.ipa.em.utils.EnvironmentBuilder;
import com.ralrerix.web.ipa.em.utils.IServerProject;
import com.ralrerix.web.tasks.TaskConfigurationException;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;

import java.util.List;

import org.xml.sax.SAXException;

public class EMGetProjectsTask extends AbstractAppTask {
	private static final String TASK_DESC     = "This will retrieve all projects monitored by the specified Enterprise Manager server"; 
	private final static String CLASS_NAME    = " com.ralrerix.web.ipa.em.tasks.EMGetProjectsTask"; //$NON-NLS$
	
	protected static final String PARAM_TASK_XML_COMMAND = "mTaskXml";
	protected static final String PARAM_NAME_SERVER = "mEmSvrName";
	protected static final String PARAM_NAME_PORT = "mEmSvrPort";
	protected static final String PARAM_ALL_PROJECTS = "mAllProjects";
	
	// Header path to access this task.
	public static final String TASK_ID = "taskId=emGetProjsTask";	
	
	/**
	 * Registered during field initialization, so this metadata exists on every instance before
	 * processRequest reads values through it.
	 */
	private TaskParameterMetadata mTaskXmlTaskParam = addParameterMetadata(PARAM_TASK_XML_COMMAND, "Environments XML string", true, "","xml", null);
	private TaskParameterMetadata mEMServerTaskParam = addParameterMetadata(PARAM_NAME_SERVER, "Enterprise Manager server name", true, "","simplestring", null);
	private TaskParameterMetadata mEMServerPortTaskParam = addParameterMetadata(PARAM_NAME_PORT, "Enterprise Manager server port", true, "9999","simplestring", null);
	private TaskParameterMetadata mAllProjectsTaskParam = addParameterMetadata(PARAM_ALL_PROJECTS, "Select all projects", false, "1","simplestring", null);
	
	
	public EMGetProjectsTask() {
		super(TASK_DESC);
	}

	public void processRequest(TaskRequestContext context, TaskOutput output) throws TaskException {
		String method = "processRequest"; //$NON-NLS-1$
		final boolean logFine = Log.logger.isLoggable(Level.FINE);
		if(logFine)
			Log.logger.logp(Level.FINE, CLASS_NAME, method, "ENTRY"); //$NON-NLS-1$
		
		RequestKeys keys = context.getRequestKeys();
		checkForRequiredParameters(keys);
		
		// Only the XML value is trimmed, so leading or trailing whitespace never reaches the
		// parser.
		String mTaskXml = mTaskXmlTaskParam.getValue(keys).trim();
		String mEMServer = mEMServerTaskParam.getValue(keys);
		// Integer.parseInt throws NumberFormatException for a non-numeric port or all-projects
		// value, for example "99a9"; that runtime exception is not wrapped in TaskException.
		Integer port = Integer.parseInt(mEMServerPortTaskParam.getValue(keys));
		Integer mAllProjects = Integer.parseInt(mAllProjectsTaskParam.getValue(keys));
		
		EnvironmentBuilder environmentBuilder = null;
		
		try {
			// A SAXException from malformed XML is wrapped in TaskException before any block is
			// written, so the output stays untouched.
			environmentBuilder = new EnvironmentBuilder().parse(mTaskXml);
		} catch (SAXException e) {
			throw new TaskException(e);
		}
		
		List<Environment> envs = environmentBuilder.getEnvironments();
		// Runs on the same list that OutputBuilder reads next, so this order matters: the blocks
		// reflect whatever project lists these Environment objects hold after this call.
		EMServerInfoLoader.getAvailableProjects(envs);
		
		try {
			OutputBuilder outputBuilder = new OutputBuilder(context, output, envs);
			outputBuilder.buildOutput();
		} catch(Exception e) {
			throw new TaskConfigurationException("Unable to retrieve block: " + e.getMessage());
		}
		
		if(logFine)
			Log.logger.logp(Level.FINE, CLASS_NAME, method, "RETURN"); //$NON-NLS-1$
	}// processRequest
	
	/**
	 * Holds the context, output and environment list it was given and turns them into blocks;
	 * buildOutput is private, yet the enclosing task can still call it because this is a nested
	 * class.
	 */
	public static class OutputBuilder {
		public static final String BLK_ENVS = "Environments";
		public static final String PROP_ENVS_LIST = "list";
		public static final String BLK_ENV = "Environment";
		public static final String PROP_ENV_NAME = "name";
		public static final String PROP_ENV_LOGIN = "login";
		public static final String PROP_ENV_PWD = "pwd";
		public static final String PROP_ENV_LOGIN_SERVER = "server";
		public static final String PROP_ENV_LOGIN_PORT = "port";
		public static final String PROP_ENV_AVAILABLE = "alist";
		public static final String PROP_ENV_MONITORED = "mlist";		
		public static final String BLK_PROJECT = "ISProject";
		private static final String PROP_PROJ_NAME = "name";
		private static final String PROP_PROJ_DSSID = "dssid";
		
		TaskRequestContext mContext;
		TaskOutput mTaskOutput;
		List<Environment> mEnvironments;

		public OutputBuilder(TaskRequestContext context, TaskOutput taskOutput, List<Environment> environments) {
			mContext = context;
			mTaskOutput = taskOutput;
			mEnvironments = environments;
		}
		
		/**
		 * An empty list returns before getRootBlock is called, so no Environments block is added
		 * to the output at all.
		 */
		private void buildOutput() throws Exception {
			if(mEnvironments.size() <= 0) {
				return;
			}
			
			// The list is attached to the root's list property while still empty and filled
			// afterwards, so environment blocks keep the order of mEnvironments.
			Block envsBlock = mContext.getRootBlock(BLK_ENVS, mTaskOutput.getPrimaryContent(true));
			BlockList envsBlockList = BlockFactory.getInstance().newBlockList();
			envsBlock.getProperty(PROP_ENVS_LIST).setValue(envsBlockList);
			
			for(Environment environment : mEnvironments) {
				Block environmentBlock = createEnvironmentBlock(environment);
				envsBlockList.add(environmentBlock);
			}
		}
		
		private Block createEnvironmentBlock(Environment environment) throws Exception {
			Block environmentBlock = BlockFactory.getInstance().newBlock(BLK_ENV);
			environmentBlock.getProperty(PROP_ENV_NAME).setValue(environment.getName());
			environmentBlock.getProperty(PROP_ENV_LOGIN).setValue(environment.getLogin());
			environmentBlock.getProperty(PROP_ENV_PWD).setValue(environment.getPassword());
			environmentBlock.getProperty(PROP_ENV_LOGIN_SERVER).setValue(environment.getLoginServer());
			environmentBlock.getProperty(PROP_ENV_LOGIN_PORT).setValue(environment.getLoginPort());
			
			// Both lists are attached before they are filled, so an environment with no projects
			// still carries two empty lists rather than missing properties.
			BlockList availableProjList = BlockFactory.getInstance().newBlockList();
			BlockList monitoredProjList = BlockFactory.getInstance().newBlockList();
			environmentBlock.getProperty(PROP_ENV_AVAILABLE).setValue(availableProjList);
			environmentBlock.getProperty(PROP_ENV_MONITORED).setValue(monitoredProjList);
			
			// Available and monitored projects are built the same way by createProjectBlock; a
			// project found in both collections yields two separate blocks.
			for(IServerProject project : environment.getAvailableProjects()) {
				Block projectBlock = createProjectBlock(project);
				availableProjList.add(projectBlock);
			}
			
			for(IServerProject project : environment.getMonitoredProjects()) {
				Block projectBlock = createProjectBlock(project);
				monitoredProjList.add(projectBlock);
			}
			
			return environmentBlock;
		}
		
		/**
		 * Each project block carries only the project's name and its getProjectId value under the
		 * dssid key.
		 */
		private Block createProjectBlock(IServerProject proj) throws Exception {
			Block projectBlock = BlockFactory.getInstance().newBlock(BLK_PROJECT);
			projectBlock.getProperty(PROP_PROJ_NAME).setValue(proj.getName());
			projectBlock.getProperty(PROP_PROJ_DSSID).setValue(proj.getProjectId());
			return projectBlock;
		}
	} // OutputBuilder
}
