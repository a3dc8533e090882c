/*
 * Checks the login credentials for each environment described by an XML parameter against that
 * environment's servers and reports the outcome as blocks. processRequest parses the XML with
 * EnvLoginBuilder, then tries each environment's servers in order until one connects and accepts a
 * session. Failed servers, and monitored projects that lack statistics or parameterized queries,
 * are gathered into an EnvironmentErrors entry. Two maps keyed by environment name, one for the
 * server used and one for the errors, are filled in that loop and read later by
 * createEnvironmentBlock. A single hasErrors flag covers all environments and is written on the
 * root Environments block.
 */
package com.ralrerix.web.ipa.em.tasks;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.tags.Log;
import com.ralrerix.web.app.tasks.AbstractAppTask;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.ipa.em.utils.EnvLoginBuilder;
import com.ralrerix.web.ipa.em.utils.Environment;
import com.ralrerix.web.ipa.em.utils.IServer;
import com.ralrerix.web.ipa.em.utils.IServerProject;
import com.ralrerix.web.ipa.em.utils.ISvrProjectLoader;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.tasks.TaskConfigurationException;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.SAXException;

public class IServersLoginTask extends AbstractAppTask {

	/**
	 * Internal Class specific constants
	 */
	private static final String TASK_DESC = "This will validate credentials provided against I-Servers to be monitored";
	private static final String CLASS_NAME = " com.ralrerix.web.ipa.em.tasks.IServersLoginTask"; 

	/**
	 * Constants for building output block structure
	 */		
	public static final String BLK_ENVS = "Environments";
	public static final String PROP_ENVS_HAS_ERRORS = "err";
	public static final String PROP_ENVS_LIST = "list";
	public static final String BLK_ENV = "EnvLogin";
	public static final String PROP_ENV_NAME = "n";
	public static final String PROP_ENV_SERVER = "s";
	public static final String PROP_ENV_PORT = "p"; 
	public static final String PROP_ENV_FAILED_SVRS = "fs";
	public static final String PROP_ENV_FAILED_PROJ = "fp";
	public static final String PROP_ENV_FAILED_PQ = "pq";
	private static final String BLK_ISVR_LOGIN_MSG = "IServerLoginMsg";
	/**
	 * Reuses the key "n" from PROP_ENV_NAME, but on the IServerLoginMsg block rather than the
	 * EnvLogin block.
	 */
	public static final String PROP_LOGIN_SERVER = "n";
	public static final String PROP_LOGIN_MSG = "msg";	
	public static final String BLK_PROJECT = "ISProject";
	private static final String PROP_PROJ_NAME = "name";
	private static final String PROP_PROJ_DSSID = "dssid";
	
	/*
	 * Tasks parameters
	 */
	protected static final String PARAM_TASK_XML_COMMAND = "mTaskXml";
	
	// Header path to access this task.
	public static final String TASK_ID = "taskId=emIServersLoginTask";	
	
	public static final String ERROR_MSG = "Server is not available. Please check the machine name and server port";
	
	private TaskParameterMetadata mTaskXmlTaskParam = addParameterMetadata(PARAM_TASK_XML_COMMAND, "Environments XML string", true, "","xml", null);

	public IServersLoginTask() {
		super(TASK_DESC);
		
	}//constructor

	public void processRequest(TaskRequestContext context, TaskOutput output) throws TaskException {
		String method = "processRequest"; //$NON-NLS-1$
		final boolean logFine = Log.logger.isLoggable(Level.FINE);
		if(logFine)
			Log.logger.logp(Level.FINE, CLASS_NAME, method, "ENTRY"); //$NON-NLS-1$
		
		RequestKeys keys = context.getRequestKeys();
		checkForRequiredParameters(keys);
		
		String mTaskXml = mTaskXmlTaskParam.getValue(keys).trim();
		
		EnvLoginBuilder environmentBuilder = null;
		
		// Shared across all environments: one failure in any environment sets the root err
		// property to true.
		boolean hasErrors = false;
		try {
			environmentBuilder = new EnvLoginBuilder().parse(mTaskXml);

		} catch (SAXException e) {
			throw new TaskException(e);
		}
		
		// Keyed by environment name, so two environments with the same name overwrite each other's
		// entries here and in envErrors.
		Map<String, IServer> enviromentServers = new HashMap<String, IServer>();
		List<Environment> envs = environmentBuilder.getEnvironments();
		Map<String, EnvironmentErrors> envErrors = new HashMap<String, IServersLoginTask.EnvironmentErrors>();
		
		//Loop through provided configurations
		for(Environment env : envs) {
			
			// These three collections are created fresh for each environment and become its
			// EnvironmentErrors entry if any of them is non-empty.
			Map<String, String> failedServers = new HashMap<String, String>();
			List<IServerProject> availProjectsWoStatsSetup = new ArrayList<IServerProject>();
			List<IServerProject> projectsWoParamQueries = new ArrayList<IServerProject>();
			
			//Find first available server from the list
			for(IServer svr : env.getServers()) {
				// A server that fails connectServer is recorded with a fixed message and the loop
				// moves on; the first server whose session opens ends the loop through break, so
				// later servers are never tried.
				if(ISvrProjectLoader.connectServer(svr.getServerName(), String.valueOf(svr.getServerPort()))) {
					WebIServerSession session = null;
					try { // open a session with the given credentials and check the monitored projects' setup
						session = ISvrProjectLoader.getWebIServerSession(svr.getServerName(), svr.getServerPort(), env.getLogin(), env.getPassword());
						// Recorded as soon as the session opens, before statistics are checked; if
						// populateStatisticsInfo then throws, this entry remains and a later
						// server that succeeds replaces it.
						enviromentServers.put(env.getName(), svr);
						ISvrProjectLoader.populateStatisticsInfo(env.getMonitoredProjects(), session);
						// The checks exclude each other. With statistics off the project goes only
						// to the no-stats list, even when parameterized queries are also off. With
						// statistics on and queries off it goes to the param-queries list. With
						// both on nothing is added.
						for(IServerProject project : env.getMonitoredProjects()) {
							if(!project.isStatsEnabled()) {
								hasErrors = true;
								availProjectsWoStatsSetup.add(project);
							} else if(!project.isParameterizedQueriesEnabled() ) {
								hasErrors = true;
								projectsWoParamQueries.add(project);
								
							}
						}
						// break still runs the finally block, so the session is closed before the
						// server loop is left.
						break;
					} catch (WebObjectsException e) {
						// A session or statistics failure records the server's localized message
						// and the loop continues; failures before a later success still end up in
						// envErrors.
						failedServers.put(svr.getServerName(), e.getLocalizedMessage());
						hasErrors = true;
					} finally {
						if(session != null) {
							// An error while closing is swallowed so it cannot replace the outcome
							// or exception of the try block.
							try{ session.closeSession();} catch(WebObjectsException e) {}
						}
					}
				} else {
					failedServers.put(svr.getServerName(), "Failed to establish a connection to the Intelligence Server.");
					hasErrors = true;
				}
			}
			
			// An environment with no failures gets no entry, so envErrors.get returns null for it
			// in createEnvironmentBlock.
			if((!availProjectsWoStatsSetup.isEmpty()) || (!failedServers.isEmpty()) || !projectsWoParamQueries.isEmpty()) {
				envErrors.put(env.getName(), new EnvironmentErrors(availProjectsWoStatsSetup, projectsWoParamQueries,failedServers));
			}
		}
		
		try {
				// Blocks are built only after every environment has been checked, walking envs
				// again so the output keeps input order.
				Block envsBlock = context.getRootBlock(BLK_ENVS,output.getPrimaryContent(true));
				BlockList envsBlockList = BlockFactory.getInstance().newBlockList();
								
				envsBlock.getProperty(PROP_ENVS_HAS_ERRORS).setValue(hasErrors);
				envsBlock.getProperty(PROP_ENVS_LIST).setValue(envsBlockList);
				for(Environment env : envs) {
					Block environmentBlock = createEnvironmentBlock(env, envErrors, enviromentServers);
					envsBlockList.add(environmentBlock);
				}
		} catch(Exception e) {
			throw new TaskConfigurationException("Unable to retrieve block: " + e.getMessage());
		}
		if(logFine)
			Log.logger.logp(Level.FINE, CLASS_NAME, method, "RETURN"); //$NON-NLS-1$
	}//processRequest
	
	/**
	 * Combines the two maps from processRequest for one environment, looking both up by its name.
	 */
	private Block createEnvironmentBlock(Environment env, Map<String, EnvironmentErrors> envErrors, Map<String, IServer> envServers) throws Exception {
		Block environmentBlock = BlockFactory.getInstance().newBlock(BLK_ENV);
		environmentBlock.getProperty(PROP_ENV_NAME).setValue(env.getName());
		IServer usedServer = envServers.get(env.getName());
		EnvironmentErrors errors = envErrors.get(env.getName());
		
		// When a server was recorded, only its name and port are written and failures of servers
		// tried before it are not listed; the failed-server list appears only when no server was
		// used.
		if(usedServer!=null) {
			environmentBlock.getProperty(PROP_ENV_SERVER).setValue(usedServer.getServerName());
			environmentBlock.getProperty(PROP_ENV_PORT).setValue(usedServer.getServerPort());
		} else {
			BlockList failedServers = BlockFactory.getInstance().newBlockList();
			environmentBlock.getProperty(PROP_ENV_FAILED_SVRS).setValue(failedServers);
			for(Map.Entry<String, String> failedServer : errors.getFailedServers().entrySet()){
				Block msgBlock = createServerMsgBlock(failedServer.getKey(), failedServer.getValue());
				failedServers.add(msgBlock);
			}
		}
		
		// fp lists projects without statistics, and pq below lists projects with statistics but
		// without parameterized queries; each property is set only when its list is non-empty.
		if(errors != null && !errors.getNoStatsProjects().isEmpty()) {
			BlockList availProjectsWoStatsAvailable = BlockFactory.getInstance().newBlockList();
			environmentBlock.getProperty(PROP_ENV_FAILED_PROJ).setValue(availProjectsWoStatsAvailable);
			for(IServerProject proj : errors.getNoStatsProjects()) {
				Block project = createProjectBlock(proj);
				availProjectsWoStatsAvailable.add(project);
			}
		}
		
		if(errors != null && !errors.getNoParamQueries().isEmpty()) {
			BlockList availProjectsWoStatsAvailable = BlockFactory.getInstance().newBlockList();
			environmentBlock.getProperty(PROP_ENV_FAILED_PQ).setValue(availProjectsWoStatsAvailable);
			for(IServerProject proj : errors.getNoParamQueries()) {
				Block project = createProjectBlock(proj);
				availProjectsWoStatsAvailable.add(project);
			}
		}
		
		return environmentBlock;
	}
	
	/**
	 * Pairs a server name with the message stored for it, either the fixed connection text or an
	 * exception's localized message.
	 */
	private Block createServerMsgBlock(String serverName, String errorMsg) throws Exception {
		Block errorMsgBlock = BlockFactory.getInstance().newBlock(BLK_ISVR_LOGIN_MSG);
		errorMsgBlock.getProperty(PROP_LOGIN_SERVER).setValue(serverName);
		errorMsgBlock.getProperty(PROP_LOGIN_MSG).setValue(errorMsg);
		
		return errorMsgBlock;
	}
	
	private Block createProjectBlock(IServerProject proj) throws Exception {
		Block projectBlock = BlockFactory.getInstance().newBlock(BLK_PROJECT);
		projectBlock.getProperty(PROP_PROJ_NAME).setValue(proj.getName());
		projectBlock.getProperty(PROP_PROJ_DSSID).setValue(proj.getProjectId());
		return projectBlock;
	}
	
	/**
	 * Private inner class to accumulate information about the errors of an environment
	 */
	private class EnvironmentErrors {
		/**
		 * These fields hold references to the collections built in processRequest, not copies;
		 * nothing here modifies them after construction.
		 */
		private List<IServerProject> mNoStats;
		private List<IServerProject> mNoParamQueries;
		private Map<String, String> mFailedServers;
		
		public EnvironmentErrors(List<IServerProject> availProjectsWoStatsSetup, List<IServerProject> projectsWoParamQueries, Map<String, String> failedServers){
			mNoStats = availProjectsWoStatsSetup;
			mFailedServers = failedServers;
			mNoParamQueries = projectsWoParamQueries;
		}
		
		public List<IServerProject> getNoStatsProjects() {
			return mNoStats;
		}
		
		public Map<String, String> getFailedServers() {
			return mFailedServers;
		}
		
		public List<IServerProject> getNoParamQueries() {
			return mNoParamQueries;
		}
	};
}
