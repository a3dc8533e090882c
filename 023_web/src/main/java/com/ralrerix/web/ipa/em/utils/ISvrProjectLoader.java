package com.ralrerix.web.ipa.em.utils;

import com.ralrerix.web.ipa.IPAAdminServersHelper;
import com.ralrerix.web.ipa.utils.IPAServer;
import com.ralrerix.web.objects.WebDBRole;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.WebProjectInstance;
import com.ralrerix.web.objects.WebProjectInstances;
import com.ralrerix.web.objects.WebProjectReference;
import com.ralrerix.web.objects.WebProjectReferences;
import com.ralrerix.web.objects.WebProjectSource;
import com.ralrerix.web.tasks.TaskInternalException;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;

/**
 * Responsible for loading available projects and their statistics
 * information from Intelligence Servers.
 */
public class ISvrProjectLoader {
		
	/**
	 * Retrieves a list of {@link IServerProject} based on the current
	 * repository.
	 * 
	 * @param name - Intelligence Server name
	 * @param port - Intelligence Server port
 	 * @return The list of {@link IServerProject}
	 * @throws TaskInternalException 
	 */
	public static List<IServerProject> getAvailableProjects(String name, int port) 
			throws TaskInternalException {
	
		//check if the Intelligence server is connectable
		if(!connectServer(name,String.valueOf(port))){
			// Error code 1 means the connectivity check failed, and the same code is used by every
			// method in this class.
			throw new TaskInternalException(1,
					"Failed to establish a connection to the specified Intelligence Server");
		}
		
		//set values for current iServer session
		WebObjectsFactory factory = WebObjectsFactory.getInstance();
		// No login or password is set here; projects are read through the factory's default
		// project source.
		WebIServerSession iServer = factory.getIServerSession();
		iServer.setServerName(name);
		iServer.setServerPort(port);
		
		WebProjectSource projectSource = factory.getProjectSource();
		WebProjectInstances projectInstances;
		Enumeration projectEnumeration;

		try {
			// Get the projects from the iServer.
			projectInstances = projectSource.getProjects(true);
			projectEnumeration = projectInstances.elements();

			List<IServerProject> results = new ArrayList<IServerProject>();
			WebProjectInstance projectInstance = null;
			while (projectEnumeration.hasMoreElements()) {
					
				projectInstance = (WebProjectInstance) projectEnumeration.nextElement();
	
				results.add(
							new IServerProject(
								projectInstance.getProjectName(),
								projectInstance.getProjectDSSID(),
								true));
				} 
				
				return results;
			
			} catch (WebObjectsException e1) {
				throw new TaskInternalException(
						4,
						e1.getLocalizedMessage());
			}
	}
	
	/**
	 * Retrieves a list of {@link IServerProject} based on the current
	 * repository.
	 * 
	 * @param username Intelligence Server login name
	 * @param password Intelligence Server login password
	 * @param name - Intelligence Server name
	 * @param port - Intelligence Server port
 	 * @return The list of {@link IServerProject}
	 * @throws TaskInternalException 
	 */
	public static List<IServerProject> getProjects(String username, 
			String password, String name, int port) throws TaskInternalException {
		
		//check if the Intelligence server is connectable
		if(!connectServer(name,String.valueOf(port))){
			throw new TaskInternalException(1,
					"Failed to establish a connection to the specified Intelligence Server");
		}
		
		WebIServerSession iServer = null;
		
		try {
			iServer = getWebIServerSession(name, port, username, password);
		} catch (WebObjectsException e) {
			throw new TaskInternalException(
					2, e.getLocalizedMessage());
		}
		
		WebObjectsFactory factory;
		WebProjectSource projectSource;
		WebProjectInstances projectInstances;
		
		List<IServerProject> results = new ArrayList<IServerProject>();

		try {
			factory = iServer.getFactory();
			projectSource = factory.getProjectSource();
			
			// Get the projects from the iServer.
			projectInstances = projectSource.getRepositoryProjects();

			IServerProject serverProject = null; 
			for(int i=0; i<projectInstances.size(); i++) {
				WebProjectInstance projInstance = projectInstances.get(i);
					serverProject = new IServerProject(
											projInstance.getProjectName(),
											projInstance.getProjectDSSID(),
											true
											);
					serverProject.setHostServer(name);
					results.add(serverProject);
			}
			
			// Runs before the session is closed because it reads the project references through
			// this session.
			populateStatisticsInfo(results, iServer);
			
		} catch (WebObjectsException e1) {
			// A failure here throws before closeSession is reached, so the session is left open.
			throw new TaskInternalException(3,
					e1.getLocalizedMessage());
		}
		
		//Close the current session once the projects are retrieved.
		if (iServer != null) {
			try {
				iServer.closeSession();
			} catch (Exception e) {
				//ignore any exceptions
			}
		}

		return results;
	}
	
	/**
	 * Retrieves a list of {@link IServerProject} based on the current
	 * repository.
	 * 
	 * @param username Intelligence Server login name
	 * @param password Intelligence Server login password
	 * @param name - Intelligence Server name
	 * @param port - Intelligence Server port
	 * @param projIds The list supplies project DSS IDs.
 	 * @return The list of {@link IServerProject}
	 * @throws TaskInternalException 
	 */
	public static List<IServerProject> getListedProjects(String name, int port, 
			String username, String password, Set<String> projIds) throws TaskInternalException {
		
		//check if the Intelligence server is connectable
		if(!connectServer(name,String.valueOf(port))){
			throw new TaskInternalException(1,
					"Failed to establish a connection to the specified Intelligence Server");
		}
		
		WebIServerSession iServer = null;
		WebObjectsFactory factory;
		WebProjectSource projectSource;
		WebProjectInstances projectInstances;
		
		try {
			iServer = getWebIServerSession(name, port, username, password);
		} catch (WebObjectsException e) {
			throw new TaskInternalException(
					2, e.getLocalizedMessage());
		}
		
		List<IServerProject> results = new ArrayList<IServerProject>();

		try {
			factory = iServer.getFactory();
			projectSource = factory.getProjectSource();
			
			// Get the projects from the iServer.
			projectInstances = projectSource.getRepositoryProjects();

			IServerProject serverProject = null;
			WebProjectInstance projInstance = null;
			for(int i=0; i<projectInstances.size(); i++) {
				projInstance = projectInstances.get(i);
				// Keeps only projects whose DSS id is in projIds. An empty set gives an empty
				// list, and a null set throws NullPointerException.
				if (projIds.contains(projInstance.getProjectDSSID())) {
					serverProject = new IServerProject();
					serverProject.setName(projInstance.getProjectName());
					serverProject.setProjectId(projInstance.getProjectDSSID());
					serverProject.setHostServer(name);
					serverProject.setHostPort(String.valueOf(port));
					results.add(serverProject);
				}
			}
						
		} catch (WebObjectsException e1) {
			throw new TaskInternalException(3,
					e1.getLocalizedMessage());
		}
		
		//Close the current session once the projects are retrieved.
		if (iServer != null) {
			try {
				iServer.closeSession();
			} catch (Exception e) {
				//ignore any exceptions
			}
		}

		return results;
	}
	
	 /**
	 * Connects to the specified IServer Name and finds out if at least one of 
	 * its projects should have statistics enabled for Enterprise Manager.
	 * @param username - IServer username
	 * @param password - IServer password
	 * @param name - Intelligence Server name
	 * @param port - Intelligence Server port
	 * @throws TaskInternalException If the server cannot be reached or has no
	 * statistics enabled project
	 */
	public static void hasStatisticsEnabledProjects(String username,
			String password, String name, int port) throws TaskInternalException {
		
		//check if the Intelligence server is connectable
		if(!connectServer(name,String.valueOf(port))){
			throw new TaskInternalException(1,
					"Failed to establish a connection to the specified Intelligence Server");
		}
		

		WebIServerSession iServer = null;
			
		try {
			iServer = getWebIServerSession(name, port, username, password);
		} catch (WebObjectsException e) {
			throw new TaskInternalException(
					2, e.getLocalizedMessage());
		}
		
		WebProjectSource projectSource = null;
		WebProjectInstances projectInstances = null;
			
		try {
			projectSource = iServer.getFactory().getProjectSource();
			// Get the projects from the iServer.
			projectInstances = projectSource.getRepositoryProjects();

			for(int i=0; i<projectInstances.size(); i++) {          
				WebProjectInstance projectInstance =
					projectInstances.get(i);
				// Looks up the reference by name; itemByName returning no match would throw
				// NullPointerException here.
				if(iServer.getFactory().getObjectSource().getActiveServerDef().
						getProjectReferences().
						itemByName(projectInstance.getProjectName()).
						getStatisticsDBRole()!=null) {
					//there is a statistic-enabled project
					return;
				}
			}

		} catch (WebObjectsException e1) {
			throw new TaskInternalException(3,
					e1.getLocalizedMessage());
		}
		
		//Close the current session once the projects are retrieved.
		if (iServer != null) {
			try {
				iServer.closeSession();
			} catch (Exception e) {
				//ignore any exceptions
			}
		}
		
		//No statistics enabled projects were found. Throw an exception
		throw new TaskInternalException(4,
				"No statistics-enabled project was found on the specified server. Server cannot be added.");
	}

	public static void populateStatisticsInfo(List<IServerProject> iSP, WebIServerSession iServer) throws WebObjectsException {
		
		//Get the project references of the active server definition
		WebProjectReferences webProjReferences = iServer.getFactory().getObjectSource().
				getActiveServerDef().getProjectReferences();
		
		for (IServerProject serverProject : iSP) {

			// Looked up by project id, so every project must have an id set beforehand.
			WebProjectReference projReference =
				webProjReferences.itemByID(serverProject.getProjectId());
			WebDBRole dbRole = projReference.getStatisticsDBRole();
			
			//no stats role - return
			if (dbRole == null) {
				serverProject.setIsStatsEnabled(false);
				serverProject.setDbInstance("");
				serverProject.setDisplayString(serverProject.getName() +
						" (Project is not setup to log statistics)");
				// This return exits the whole method, so the projects after the first one without
				// statistics are left unpopulated.
				return;
			}

			serverProject.setIsStatsEnabled(true);

			//Get the default statistics DB Instance
			dbRole.populate();
			if (dbRole.getDefaultDBConnection().areParameterizedQueriesEnabled()) {
				serverProject.setParameterizedQueriesEnabled(true);
				serverProject.setDisplayString(serverProject.getName());
				
				//store the the db instance of the project
				serverProject.setDbInstance(dbRole.getName());
			}else {
				serverProject.setParameterizedQueriesEnabled(false);
				serverProject.setDisplayString(serverProject.getName() +
				" (Project's default statistics DB Instance does not have parameterized queries enabled)");
				// This also returns from the whole method, so later projects are not processed.
				return;
			}
		}		
	}
	
	/**
	 * Connects to the specified Intelligence Server Host Name.
	 * 
	 * @param serverName HOst name of the Intelligence Server.
	 * @param serverPort Port number of the specified Intelligence Server.
	 * @return True if connection to the specified Intelligence Server is
	 * successful, false otherwise.
	 */
	public static boolean connectServer(String serverName, String serverPort){
		
		IPAServer server = new IPAServer();
		server.setName(serverName);
		server.setPortNum(serverPort);
		// The helper takes a list, so the single server is wrapped in one.
		List<IPAServer> force_connect = new ArrayList<IPAServer>();
		force_connect.add(server);
		
		//Check the connectivity to the Intelligence server.
		IPAAdminServersHelper.connectServer(force_connect);
		// Connectivity is read back from the status the helper writes on the server object; any
		// status other than ALIVE counts as a failure.
		if (server.getStatus().equals(IPAServer.SERVER_STATUS.ALIVE.toString())){
			return true;
		}
		else{
			return false;
		}
	}	
	
	/**
	 * Retrieves the WebIServerSession for the specified parameter
	 * 
	 * @param serverName Host name of the Intelligence Server.
	 * @param serverPort Port number of the specified Intelligence Server.
	 * @param login Login ID of the Intelligence Server.
	 * @param password Password of the Intelligence Server.
	 * @return WebIServerSession for the specified parameter
	 * @throws WebObjectsException
	 */
	public static WebIServerSession getWebIServerSession(String serverName, 
			int serverPort,String login, String password) 
			throws WebObjectsException {
		
		WebIServerSession iServer = null;
		WebObjectsFactory factory = null;
	
		factory = WebObjectsFactory.getInstance();
		iServer = factory.getIServerSession();
		iServer.setServerName(serverName);
		iServer.setLogin(login);
		iServer.setPassword(password);
		iServer.setServerPort(serverPort);
		// Application type 8 is fixed for every session opened here.
		iServer.setApplicationType(8);
		//requesting the session ID opens the session
		iServer.getSessionID();
		
		return iServer;
	}	
}
