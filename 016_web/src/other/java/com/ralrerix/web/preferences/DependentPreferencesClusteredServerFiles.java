package com.ralrerix.web.preferences;

import com.ralrerix.utils.FileUtil;
import com.ralrerix.utils.MSTRAccessDeniedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.objects.WebCluster;
import com.ralrerix.web.objects.WebClusterNode;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebIServerSessionProxyFactory;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.IDSSXMLCluster;
import com.ralrerix.webapi.IDSSXMLClusterNode;
import com.ralrerix.webapi.MSTRWebAPIException;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * DependentPreferencesClusteredServerFiles provides dependent preferences
 * for each node of the cluster and each project that has a preferences file for that node.
 * For each of those, calls PreferencesMgr.getSysDefaultPreferences() to retrieve the
 * preferences for that server/project coupler.  Used to retrieve system default preferences
 * for a clustered implementation.
 */
class DependentPreferencesClusteredServerFiles implements DependentPreferences {

	private PreferencesImpl[] preferences;
	SysDefaultPrefType hint;
	
	// This variable is used to improve performance. It is a cache of all
	// files beginning with the hint's file prefix (File[]).
	private File[] availableServersAndProjects;
	
	/**
	 * Constructor.
	 */
	DependentPreferencesClusteredServerFiles(SysDefaultPrefType hint) {
		this.hint = hint;
	}

	/* @see DependentPreferences#getPreferences() */
	@Override
	public PreferencesImpl[] getPreferences() throws PreferencesException {
		// Result is cached after the first successful build; a null cluster or an ignored error
		// leaves it null so later calls retry.
		if (preferences == null) {
			try {
				if (hint != null && hint.getSession() != null && hint.getSession().getFactory() != null) {
					WebCluster cluster = hint.getSession().getFactory().getClusterAdmin().getCluster(hint.getSession().getServerName());
					List list = new ArrayList();

					if (cluster != null) {
						for (int i = 0; i < cluster.size(); ++i) {
							WebClusterNode node = cluster.get(i);
							Set projects = getProjects(node.getNodeName());
							
							// If no projects, create a session on this server, w/o project
							// and pass it to PreferencesMgr which will create a sysDefaultPref object
							if (projects.isEmpty()) {
								WebIServerSession session = newSession(hint, node.getNodeName());
								PreferencesMgr mgr = PreferencesMgr.getInstance();
								SysDefaultPrefType sysDefaultPref = mgr.getSysDefaultPreferences(session);
								list.add(sysDefaultPref);
							} else {							
								// If we have projects, create a session for each project
								// on this server and pass to PreferencesMgr which will
								// create the multiple sys default pref object for this node
								Iterator it = projects.iterator();
								while (it.hasNext()) {
									String project = (String) it.next();
									// One entry per project, so the result length is the sum over
									// nodes of max(1, project count).
									WebIServerSession session = newSession(node.getNodeName(), project);
									PreferencesMgr mgr = PreferencesMgr.getInstance();
									SysDefaultPrefType sysDefaultPref = mgr.getSysDefaultPreferences(session);
									list.add(sysDefaultPref);
								}
							}
						}
						preferences = new PreferencesImpl[list.size()];
						list.toArray(preferences);
					}
				}
			}
			catch(MSTRAccessDeniedException mae){
				throw new PreferencesException(mae);
			}
			catch(WebObjectsException genericWE) {
				// Only this single error code is swallowed; the method then returns whatever
				// preferences holds, possibly null.
				if (genericWE.getErrorCode() != -2147207418) { // this error code is ignored, leaving preferences unset
					throw new PreferencesException(genericWE);
				}
			}
		}
		return preferences;
	}

	/**
	 * Creates a new session for the server name
	 * @param hint supplies the server port
	 * @param server the server name
	 * @return the new session
	 */
	static WebIServerSession newSession(SysDefaultPrefType hint, String server) {
		// The new session carries the node name and the hint's port only; no credentials are
		// copied here.
		WebIServerSession session = WebObjectsFactory.getInstance().getIServerSession();
		session.setServerName(server);
		session.setServerPort(hint.getSession().getServerPort());
		return session;
	}

	/**
	 * Creates a session on the given server, for the given project DSSID.
	 * The session and projectDssid are wrapped in a dynamic proxy.
	 */
	private WebIServerSession newSession(String server, String project) {
		// Wraps the node session so it reports the given project DSSID.
		WebIServerSession session = newSession(hint, server);
		session = WebIServerSessionProxyFactory.getInstance().newInstance(session, project);
		return session;
	}

	/**
	 * Returns the node names of the given cluster, or null if they cannot be retrieved.
	 */
	static String[] getClusteredServers(String clusterName) {
		// Any web API failure is reported as null rather than an exception, so callers must
		// null-check.
		try {
			// Get a handle for the cluster admin.
			IDSSXMLCluster clusterAdmin = DSSXMLClassFactory.getAdminInstance().GetCluster(clusterName);
			if (clusterAdmin == null) {
				return null;
	    }

			List clusterList = clusterAdmin.getClusterNodes();

			// Convert list into String array.
			String[] nodes = new String[clusterList.size()];
			for (int i = 0; i < nodes.length; i++) {
				IDSSXMLClusterNode node = (IDSSXMLClusterNode) clusterList.get(i);
				String name = node.getNodeName();
				nodes[i] = name;
			}
			return nodes;
    }
		catch (MSTRWebAPIException e) {
			// fall through and return null
		}
		return null;
	}
	
	/**
	 * filenames look like this: <prefix>_server_project.properties.
	 * this method captures the "server_project" part
	 */
	private String extractCoupledName(String fileName) {
		// The +1 skips the separator after the prefix, e.g. prefix "sys" and
		// "sys_srv1_proj.properties" yield "srv1_proj".
		int startPos =  hint.getFilePrefix().length()+1;
		int endPos = fileName.length() - ".properties".length();
		String coupledName = "";
		// Names too short to hold anything after the prefix give an empty string instead of a
		// substring error.
		if (startPos < endPos) {
			coupledName = fileName.substring(startPos, endPos);
		}
		return coupledName;
	}
	
	/**
	 * Returns the projects associated with the given server name.
	 * If serverName is Non-Null, then looks at available *.properties to determine which projects
	 * are associated with this server.
	 * The project of the hint, if any, is always included.
	 */
	private Set getProjects(String serverName) throws MSTRAccessDeniedException
	{
		// A set, so a project found both from the hint and from a file is listed once.
		Set retList = new HashSet();
	        
		//If the project DSSID is not empty and not null then we always add it to the result
		if (StringUtils.isNotEmpty(hint.getProjectDSSID())) {
			retList.add(hint.getProjectDSSID());
		}

		// With a null server name only the hint's project, if any, is returned.
		if (serverName != null) {
			File[] allFiles = getAvailableServerAndProjectFiles();
			for(int i = 0; 0 < allFiles.length && i < allFiles.length; ++i) {
				File f = allFiles[i];
				String coupledName = extractCoupledName(f.getName());
				String server = ServerProjectCoupler.getServer(coupledName);
				String project = ServerProjectCoupler.getProject(coupledName);
				// The split of the coupled name is left to ServerProjectCoupler; files for other
				// servers or without a project are skipped.
				if (serverName.equals(server) && project != null) {
					retList.add(project);
				}
			}
		}
		return retList;
	}
	
	
	private File[] getAvailableServerAndProjectFiles() throws MSTRAccessDeniedException {
		
	  	// The directory is listed once per instance and reused for every cluster node.
	  	if (availableServersAndProjects == null) {
	  		File confDir = FileUtil.newFile(hint.getFilePath());
	  		// Files sit beside the hint's preferences file, so its parent directory is scanned.
	  		confDir = confDir.getAbsoluteFile().getParentFile();
	  		if (confDir.exists() && confDir.isDirectory()) {
	  			availableServersAndProjects = confDir.listFiles(new FilePrefixFilter(confDir));
	  		}			
	  		// listFiles returns null on I/O error or a missing directory; an empty array keeps
	  		// callers' loops simple.
	  		if (availableServersAndProjects == null) {  
	  			// If nothing is available, pretend instead that there is just an empty array.
	  			availableServersAndProjects = new File [0];
	  		}
	  	}
	  	
	  	return availableServersAndProjects;
	}
	
	/**
	 * Returns only files beginning with our prefix
	 */
	private class FilePrefixFilter implements FilenameFilter {
		  private File _parentDir;
		
		  FilePrefixFilter(File dir) {
		  	_parentDir = dir;
		  }
		
		/**
		 * @see java.io.FilenameFilter#accept(File, String)
		 */
		@Override
		public boolean accept(File dir, String name) {
			// Rejects entries from any other directory and requires both the prefix and the
			// .properties suffix.
			return dir.equals(_parentDir) && name.startsWith(hint.getFilePrefix()) && name.endsWith(".properties");
		}
	}
	
}
