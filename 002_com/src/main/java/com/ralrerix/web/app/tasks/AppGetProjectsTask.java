/*
 * Builds the response for a project-listing request. It first resolves login modes from
 * preferences. It then either returns only login information, when login-first is on and no
 * session state was sent, or groups the session's running projects by cluster and active node into
 * a block tree. processRequest drives the flow: resolveAuthModes yields an AuthModeValues,
 * setLoginBlock writes it, and a loop fills an identity map from cluster to node name to Server.
 * buildResponse then turns that map into cluster, server and project lists, resolving login modes
 * again for each project. The shared IServer session from WebObjectsFactory is repointed at each
 * server while building.
 */
package com.ralrerix.web.app.tasks;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.ProjectInformation;
import com.ralrerix.web.app.WebAppException;
import com.ralrerix.web.app.WebAppSessionManager;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.utils.HTTPHelper;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.controller.ControllerHelper;
import com.ralrerix.web.objects.UsherSessionHelper;
import com.ralrerix.web.objects.WebClusterAdmin;
import com.ralrerix.web.objects.WebClusterInfo;
import com.ralrerix.web.objects.WebClusterInfos;
import com.ralrerix.web.objects.WebClusterNodeInfo;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.WebProjectInstance;
import com.ralrerix.web.preferences.EnumPreferenceLevels;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.web.preferences.PreferencesException;
import com.ralrerix.web.preferences.PreferencesMgr;
import com.ralrerix.web.tasks.GetProjectsTask;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskInternalException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskRequestContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Replaces the inherited processRequest entirely and never calls it; adds cluster grouping and
 * login-mode data.
 */
public class AppGetProjectsTask extends GetProjectsTask
{
	private static final String CLASS_NAME = "com.ralrerix.web.app.tasks.GetProjectsTask";

	/**
	 * Only the exact string "1" enables login-first, and a null value yields false. Any exception
	 * is logged as a warning and also yields false, so the task then behaves as if login-first
	 * were off.
	 */
	private boolean isLoginFirst()
	{
		boolean isLoginFirst = false;
		try
		{
			PreferencesMgr prefsMgr = PreferencesMgr.getInstance();
			Preferences prefs = prefsMgr.getSysDefaultPreferences();
			String loginFirst = prefs.getValue("loginFirst");
			isLoginFirst = "1".equals(loginFirst);
		}
		catch(Exception ex)
		{
			Log.logger.logp(Level.WARNING, CLASS_NAME, "isLoginFirst", ex.getMessage());
		}

		return isLoginFirst;
	}

	/*
	  Constructors
	 */

	public AppGetProjectsTask()
	{
		// Registers the parameter read later through sessionStateParam; its presence decides
		// whether a login-first request gets only the login block.
		addSessionStateParam(false, null);
	}

	/**
	 * processRequest casts the request to AppTaskRequestContext to reach the app context, so this
	 * override must supply that type.
	 */
	public TaskRequestContext newRequestContext()
	{
		return new com.ralrerix.web.app.tasks.AppTaskRequestContext();
	}

	/**
	 * Resolves the enabled and default authentication modes from the system default preferences,
	 * or from those of the given project when both a server and a project name are passed.
	 */
	private AuthModeValues resolveAuthModes(final String serverName, final String projectName) throws PreferencesException
	{
		final Preferences adminPrefs = ControllerHelper.getAdminPrefs();
		Preferences defautlPrefs = null;

		// If no preferences object is found at all, these zeros are returned as they are, skipping
		// the sanity checks below.
		int enabledAuthModes = 0, defaultAuthMode = 0;
		boolean usherTrusted = false;

		if (projectName != null && serverName != null)
		{
			defautlPrefs = PreferencesMgr.getInstance().getSysDefaultPreferences(serverName, projectName);
		} else
		{
			defautlPrefs = PreferencesMgr.getInstance().getSysDefaultPreferences();
		}

		// Falls back to the admin preferences when no default preferences exist for the given
		// scope.
		if (defautlPrefs == null)
		{
			defautlPrefs = adminPrefs;
		}

		if (defautlPrefs != null)
		{
			// A missing value, or any value other than "true", parses as false, so project-level
			// values are used unless the override is set.
			final boolean overrideProjectLoginModes = Boolean.parseBoolean(defautlPrefs.getValue("overrideProjectLoginModes"));

			if (overrideProjectLoginModes)
			{
				// use system settings
				enabledAuthModes = HTTPHelper.fixInt(defautlPrefs.getValueFrom("enabledloginmode", EnumPreferenceLevels.SYSTEM), 0);
				defaultAuthMode = HTTPHelper.fixInt(defautlPrefs.getValueFrom("defaultloginmode", EnumPreferenceLevels.SYSTEM), 1);
			} else
			{
				//use project settings
				enabledAuthModes = HTTPHelper.fixInt(defautlPrefs.getValueFrom("enabledloginmode", EnumPreferenceLevels.PROJECT), 0);
				defaultAuthMode = HTTPHelper.fixInt(defautlPrefs.getValueFrom("defaultloginmode", EnumPreferenceLevels.PROJECT), 1);
			}

			// sanity check
			if (enabledAuthModes == 0)
			{
				// An empty mask is widened to bit 1 alone, so the default-mode check below always
				// has an enabled bit to match.
				enabledAuthModes = 1;
			}

			// if Usher is enabled, check whether Usher (provider 5) is the trusted authentication provider
			if ((enabledAuthModes & 0x40) != 0)
			{
				// Read only when bit 0x40 is enabled; otherwise _usherTrusted stays false.
				usherTrusted = HTTPHelper.fixInt(defautlPrefs.getValue("trustedAuthProvider"), 0) == 5;
			}

			// sanity check to see if the default mode is matching one of enabled modes
			if ((defaultAuthMode & enabledAuthModes) == 0)
			{
				// Picks the first enabled bit in the fixed order 1, 16, 32, 8, 2, 128, not the
				// lowest bit. Example: enabled 0x28 (32+8) with default 1 fails the match, skips 1
				// and 16, and picks 32. If only bits outside this list are set, such as 0x40
				// alone, both values are reset to 1.
				if ((1 & enabledAuthModes) != 0)
				{
					defaultAuthMode = 1;
				} else if ((0x10 & enabledAuthModes) != 0)
				{
					defaultAuthMode = 16;
				} else if ((0x20 & enabledAuthModes) != 0)
				{
					defaultAuthMode = 32;
				} else if ((8 & enabledAuthModes) != 0)
				{
					defaultAuthMode = 8;
				} else if ((2 & enabledAuthModes) != 0)
				{
					defaultAuthMode = 2;
				} else if ((0x80 & enabledAuthModes) != 0)
				{
					defaultAuthMode = 128;
				} else
				{
					defaultAuthMode = 1;
					enabledAuthModes = 1;
				}
			}
		}

		return new AuthModeValues(enabledAuthModes, defaultAuthMode, usherTrusted);
	}

	/**
	 * Writes only the resolved enabled mask and default mode, with no trusted-login or
	 * second-factor flags. processRequest uses it for the top-level block of a normal listing.
	 */
	private void setLoginBlock(final Block b, final AuthModeValues activeAuthModeValues)
	{
		final Block loginBlock = BlockFactory.getInstance().newBlock();

		b.put("loginInfo", loginBlock);

		loginBlock.put("enabledAuthModes", activeAuthModeValues._enabledAuthModes);
		loginBlock.put("defaultAuthMode", activeAuthModeValues._defaultAuthMode);
	}

	/**
	 * Also queries the session helper. If the helper throws, usherLogin and has2FA are left out
	 * but the mode values are still written. In that case hasUsherConfig stays false, so the
	 * resolved default is kept.
	 */
	private void setLoginBlock(final Block b, final UsherSessionHelper sessionHelper, final AuthModeValues activeAuthModeValues)
	{
		final Block loginBlock = BlockFactory.getInstance().newBlock();
		boolean hasUsherConfig = false;

		b.put("loginInfo", loginBlock);

		try
		{
			hasUsherConfig = sessionHelper.hasUsherConfiguration();
			loginBlock.put("usherLogin", activeAuthModeValues._usherTrusted && hasUsherConfig);
			loginBlock.put("has2FA", sessionHelper.hasUsherConfiguration() && sessionHelper.is2ndFactorEnabled());
		} catch (final WebObjectsException e)
		{
			// skip that
		}

		loginBlock.put("enabledAuthModes", activeAuthModeValues._enabledAuthModes);
		// Forces default mode 64 when the provider is trusted and a configuration exists. Example:
		// resolved default 1, trusted true and a configured helper give 64.
		loginBlock.put("defaultAuthMode", (hasUsherConfig && activeAuthModeValues._usherTrusted) ?
										  64 : activeAuthModeValues._defaultAuthMode);
	}

	/**
	 * Produces a clusters list holding one list per cluster, each holding server blocks with their
	 * projects sorted case-insensitively by name. Cluster and server order follow IdentityHashMap
	 * and HashMap iteration, which is not guaranteed. The request and response arguments are not
	 * read here.
	 */
	private void buildResponse(final Block newBlock,
							   final TaskRequestContext request,
							   final TaskOutput response,
							   final java.util.IdentityHashMap<WebClusterInfo, Map<String, Server>> clusters) throws TaskException
	{
		final BlockList clusterList = newBlock.putNewList("clusters");
		final WebIServerSession session = WebObjectsFactory.getInstance().getIServerSession();

		for (final Map<String, Server> serverMap : clusters.values())
		{
			final BlockList serverList = BlockFactory.getInstance().newBlockList();

			clusterList.add(serverList);
			for (final Server currentServer : serverMap.values())
			{
				final Block b = serverList.addNewBlock();

				// The shared session is repointed before this server's projects are processed, so
				// the session calls made for them use this server's name and port.
				session.setServerName(currentServer.name);
				session.setServerPort(currentServer.port);
				b.getAnnotationGroups(true).getGroup("xml", true).addAnnotation("elementName").setValue("server");
				b.setName("server");
				b.put("name", currentServer.name);
				b.put("hostName", currentServer.hostName);
				b.put("port", currentServer.port);
				b.put("st", currentServer.status);

				final BlockList prjList = b.putNewList("projects");

				// Map values are copied into an array because HashMap iteration has no defined
				// order; the array is then sorted.
				final ProjectInformation[] projects = new ProjectInformation[currentServer.projects.size()];
				int idx = 0;

				// sort projects
				for (final ProjectInformation prjInfo : currentServer.projects.values())
				{
					projects[idx++] = prjInfo;
				}

				Arrays.sort(projects, new ProjectComparator());

				for (final ProjectInformation prjInfo : projects)
				{
					final WebProjectInstance prj = prjInfo.getProjectDetails();

					// Only status 0 projects get a block; others are skipped without leaving an
					// entry.
					if (prj.getStatus() != 0)
					{
						continue;
					}

					final Block prjBlock = prjList.addNewBlock();

					prjBlock.getAnnotationGroups(true).getGroup("xml", true).addAnnotation("elementName").setValue("project");

					try
					{
						// Login info is resolved from each project's own preferences, so a project
						// can carry different modes from the top-level block. A preferences
						// failure aborts the whole response as an internal task error.
						setLoginBlock(prjBlock, session.getUsherSessionHelper(), resolveAuthModes(prjInfo.getServerName(), prj.getProjectName()));
					} catch (PreferencesException e)
					{
						throw new TaskInternalException(e);
					}

					prjBlock.setOrCreateProperty("name", "String", prj.getProjectName());
					prjBlock.setOrCreateProperty("id", "String", prj.getProjectDSSID());
					prjBlock.setOrCreateProperty("desc", "String", prj.getProjectDescription());
				}
			}
		}
	}

	/**
	 * Resolves system-level login modes before branching, because both the login-required path and
	 * the listing path need them. Whenever the method returns normally, the root block is attached
	 * to the response's primary content at the end.
	 */
	public void processRequest(TaskRequestContext request, TaskOutput response) throws TaskException
	{
		final Block newBlock = BlockFactory.getInstance().newBlock();
		final RequestKeys keys = request.getRequestKeys();

		String sessionState = sessionStateParam.getValue(keys);
		int appType = applicationTypeTaskParam.getIntValue(keys);

		AuthModeValues activeAuthModeValues = null;

		try
		{
			activeAuthModeValues = resolveAuthModes(null, null);
		} catch (PreferencesException e)
		{
			throw new TaskInternalException(e);
		}

		// Without a session state, login-first short-circuits: no projects are loaded and the
		// response only says that login is required.
		if (isLoginFirst() && sessionState == null)
		{
			generateLoginRequiredResponse(newBlock, activeAuthModeValues);
		} else
		{
			setLoginBlock(newBlock, activeAuthModeValues);

			try
			{
				AppContext context = ((AppTaskRequestContext) request).getAppContext();
				WebAppSessionManager sessionManager = context.getAppSessionManager();

				// Under login-first, any sent state is restored before the login-first session is
				// fetched and stamped with the requested application type. Without login-first,
				// neither step happens.
				if (isLoginFirst())
				{
					if (sessionState != null)
					{
						sessionManager.restoreState(sessionState);
					}

					WebIServerSession session = sessionManager.getLoginFirstSession();
					session.setApplicationType(appType);
				}

				final ArrayList<ProjectInformation> list = sessionManager.getProjectsList(true);
				final WebClusterInfos clusterNodes = getClusterInfo();
				final IdentityHashMap<WebClusterInfo, Map<String, Server>> clusters = new IdentityHashMap<WebClusterInfo, Map<String, Server>>();

				for (ProjectInformation project : list)
				{
					WebProjectInstance prj = project.getProjectDetails();

					if (prj.getStatus() != 0)
					{
						continue;
					}

					// Projects whose server belongs to no cluster are dropped from the listing.
					WebClusterInfo clsInfo = clusterNodes.getCluster(project.getServerName());

					if (clsInfo != null)
					{
						// The map is keyed by object identity, so projects for which getCluster
						// returns the same object share one server map.
						Map<String, Server> serverMap = clusters.get(clsInfo);

						if (serverMap == null)
						{
							serverMap = new HashMap<String, Server>();
							clusters.put(clsInfo, serverMap);
						}

						int idx = clsInfo.getNodeCount();

						for (int i = 0; i < idx; i++)
						{
							WebClusterNodeInfo nodeInfo = clsInfo.getNode(i);

							// Only nodes with status 1 become servers, and a project is attached
							// only to nodes that report it by its DSS ID. A node holding none of
							// the listed projects still appears as a server with an empty project
							// list.
							if (nodeInfo.getStatus() == 1)
							{
								String nodeName = nodeInfo.getNodeName();
								String hostName = nodeInfo.getNodeHostName();
								Server server = serverMap.get(nodeName);

								if (server == null)
								{
									server = new Server(nodeName, hostName, nodeInfo.getPort(), nodeInfo.getStatus());
									serverMap.put(nodeName, server);
								}

								if (nodeInfo.getProject(project.getProjectDetails().getProjectDSSID()) != null)
								{
									// Keyed by DSS ID, so a second project with the same ID on the
									// same node replaces the first.
									server.projects.put(project.getProjectDetails().getProjectDSSID(), project);
								}
							}
						}
					}
				}

				buildResponse(newBlock, request, response, clusters);
			} catch (WebObjectsException e)
			{
				throw new TaskException(e);
			} catch (WebAppException e)
			{
				// Under login-first, error code -1 with application type 34 is answered like the
				// early login-required path instead of failing the task.
				if (isLoginFirst() && e.getErrorCode() == -1 && appType == 34)
				{
					generateLoginRequiredResponse(newBlock, activeAuthModeValues);
				}
				else
				{
					throw new TaskException(e);
				}
			}
		}

		request.setRootBlock(newBlock, response.getPrimaryContent(true));
	}

	/**
	 * Uses the session-aware setLoginBlock, so this response also carries the trusted-login and
	 * second-factor flags, plus loginRequired set to true.
	 */
	private void generateLoginRequiredResponse(Block newBlock, AuthModeValues activeAuthModeValues)
	{
		WebIServerSession session = WebObjectsFactory.getInstance().getIServerSession();

		setLoginBlock(newBlock, session.getUsherSessionHelper(), activeAuthModeValues);

		newBlock.put("loginRequired", true);
	}

	/**
	 * Refreshes all clusters before reading them, so each request sees the current node status.
	 */
	protected WebClusterInfos getClusterInfo() throws WebObjectsException
	{
		WebClusterAdmin clusters = WebObjectsFactory.getInstance().getClusterAdmin();
		clusters.refreshAllClusters();
		return clusters.getClusterInfos();
	}

	/**
	 * Per-node accumulator: connection details copied from a cluster node, plus the projects found
	 * on that node keyed by DSS ID.
	 */
	private static final class Server
	{
		String name;
		String hostName;
		int port;
		int status;
		Map<String, ProjectInformation> projects = new HashMap<String, ProjectInformation>();

		Server(String name, String hostName, int port, int status)
		{
			super();
			this.name = name;
			this.port = port;
			this.status = status;
			this.hostName = hostName;
		}
	}


	/**
	 * Used to sort projects by name
	 */
	private class ProjectComparator implements Comparator<ProjectInformation>
	{
		/**
		 * Case-insensitive name comparison. Arrays.sort on objects is stable, so projects with
		 * equal names keep their unsorted array order.
		 */
		public int compare(ProjectInformation o1, ProjectInformation o2)
		{
			return o1.getProjectDetails().getProjectName().compareToIgnoreCase(o2.getProjectDetails().getProjectName());
		}
	}

	/**
	 * Holds the enabled and default authentication modes together with whether Usher is the
	 * trusted authentication provider, so that they can be passed around as one value.
	 */
	private static final class AuthModeValues
	{
		int _enabledAuthModes = 0;
		int _defaultAuthMode = 0;
		boolean _usherTrusted = false;

		public AuthModeValues(int authModes, int defaultModes, boolean usherTrusted)
		{
			_enabledAuthModes = authModes;
			_defaultAuthMode = defaultModes;
			_usherTrusted = usherTrusted;
		}
	}
}
