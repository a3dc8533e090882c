package com.ralrerix.web.ipa.em.utils;

import com.ralrerix.web.tasks.TaskInternalException;

import java.util.List;

/**
 * Responsible for fetching availabed projects for the specified Intelligence
 * Servers.
 * 
 */
public class EMServerInfoLoader {

	/**
	 * Retrieves the projects available for each Intelligence Server listed in
	 * the specified environments.
	 * 
	 * @param environments
	 *            The Environments for which to load available projects. In
	 *            addition to the Environments' name, each Environment is only
	 *            responsible for providing a list of Intelligence Servers; the
	 *            other properties will be set by this call. The projects, if
	 *            any, are added to each Environment's <i>available projects</i>
	 *            list.
	 * @throws TaskInternalException
	 *             Declared for callers; servers that cannot be reached are
	 *             marked as not alive instead.
	 */
	public static void getAvailableProjects(List<Environment> environments)
			throws TaskInternalException {

		// Environments are processed independently; an environment whose servers all fail keeps no
		// login server and gains no available projects.
		for(Environment env : environments) {
			for(IServer iSrv: env.getServers()) {
				try {
					// Any TaskInternalException from this call, including a failed connectivity
					// check, marks the server not alive and the loop moves on to the next server.
					List<IServerProject> availableProjects = ISvrProjectLoader
							.getAvailableProjects(iSrv.getServerName(), iSrv
									.getServerPort());
	
					//IServer is active - add projects to the environment.
					for(IServerProject proj : availableProjects) {
						env.addAvailableProject(proj);
					}
	
					//Use the first active Intelligence Server in the list as the
					//login Intelligence Server for the current environment.
					if(env.getLoginServer() == null) {
						env.setLoginServer(iSrv.getServerName());
						// The port is stored as a string, so 34952 becomes "34952".
						env.setLoginPort(iSrv.getServerPort()+"");
					}
	
					// Stops after the first server that answers, so available projects come from
					// only one server per environment and later servers are never contacted or
					// marked.
					break;
	
				} catch(TaskInternalException te) {
					iSrv.setAlive(false);
				}//end try to retrieve projects from the active Intelligence Server.
			}//end iterate through IServers.
		}//end iterate through environments
	}
}
