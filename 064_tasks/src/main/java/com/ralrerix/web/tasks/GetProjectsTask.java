/*
 * Lists the active projects on one named server, or on the first node of each cluster when no
 * server is named. The result is either a block tree of servers, each holding its projects, or,
 * for Flash Builder callers, a flat tag tree of project nodes. processRequest checks the JSONP
 * envelope and sets the metadata locale. For each server it then points one shared session at that
 * server, fetches a project source and passes it to a helper that fills the output. Helpers return
 * a ServerInfo with a count and any recorded error, and the error is thrown only when no project
 * at all was found.
 */
package com.ralrerix.web.tasks;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.objects.UsherSessionHelper;
import com.ralrerix.web.objects.WebCluster;
import com.ralrerix.web.objects.WebClusters;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.WebProjectInstance;
import com.ralrerix.web.objects.WebProjectInstances;
import com.ralrerix.web.objects.WebProjectSource;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.tags.TagsFactory;

/**
 * GetProjectsTask returns information about available RalreRix projects on
 * the named RalreRix server.
 */
public class GetProjectsTask extends AbstractBaseTask {
	private static final String TASK_DESC = "This returns information about the projects on one or more Intelligence Servers.";

	// Node names.
	protected static final String NODE_SERVERS = "servers";

	protected static final String NODE_SERVER = "server";

	protected static final String NODE_DESC = "desc";

	protected static final String NODE_NAME = "name";

	protected static final String NODE_SERVER_VERSION = "version";

	protected static final String NODE_ID = "id";

	protected static final String NODE_PROJECTS = "projects";

	protected static final String NODE_PROJECT = "project";

	protected static final String NODE_PORT = "port";

	protected static final String NODE_HOSTNAME = "hostName";

	protected static final String NODE_ALIAS = "alias";

	private static final String NODE_TFA = "tfa";

	/**
	 * Task envelope parameter name
	 */
	private static final String PARAM_NAME_TASK_ENV = "taskEnv";
	
	/**
	 * The jsonp parameter name.
	 */
	private static final String PARAM_NAME_JSONP = "jsonp";
	
	/**
	 * dataFlag parameter name.
	 */
	private static final String PARAM_NAME_DATAFLAG = "dataFlag";

	/**
	 * LocaleID parameter name.
	 */
	private static final String PARAM_NAME_LOCALEID = "localeID";

	/**
	 * isFlashBuilder parameter name.
	 */
	private static final String PARAM_NAME_FLASHBUILD = "isFlashBuilder";

	/**
	 * Application type parameter name.
	 */
	public static final String PARAM_NAME_APPLICATION_TYPE= "appType";
	
	/**
	 * Bit values for the dataFlag parameter. For example, 1 adds project descriptions, 3 also adds
	 * the port, and 7 adds description, port and version.
	 */
	private static final int DESC_FIELD = 1;

	private static final int PORT_FIELD = 2;

	private static final int VERSION_FIELD = 4;

	/**
	 * The full class name for this class.
	 */
	private static final String CLASS_NAME = "com.ralrerix.web.tasks.GetProjectsTask";

	/**
	 * These are instance field initializers, so they register their metadata after the super
	 * constructor has returned.
	 */
	private TaskParameterMetadata taskEnvParam = addParameterMetadata(PARAM_NAME_TASK_ENV,
			"The task envelope parameter", false, null);
	private TaskParameterMetadata jsonpParam = addParameterMetadata( PARAM_NAME_JSONP,
			"The jsonp parameter", false, null);
	/**
	 * Optional. An empty or missing value makes processRequest walk every cluster instead of a
	 * single server.
	 */
	private TaskParameterMetadata serverParam = addParameterMetadata(
			"server",
			"The machine name (or IP) of the RalreRix Intelligence Server"
					+ " to connect to. If omitted, then all Intelligence Servers connected in RalreRix Web are used.",
			false, null);

	/**
	 * Defaults to DESC_FIELD, so without this parameter projects carry descriptions but servers
	 * carry no port or version.
	 */
	private TaskParameterMetadata dataFlagParam = addParameterMetadata(
			GetProjectsTask.PARAM_NAME_DATAFLAG,
			"A bitwise flag that specifies whether port and description is "
					+ "going to be included or not.", false, DESC_FIELD, "int",
			null);

	/**
	 * Read as a string and parsed with Integer.parseInt, so a non-numeric value raises
	 * NumberFormatException in processRequest.
	 */
	private TaskParameterMetadata localeIDParam = addParameterMetadata(GetProjectsTask.PARAM_NAME_LOCALEID,
		"A string that specifies the id of the locale that will be used to fetch metadata.",
		false, null, "int", null);

	/**
	 * When true, output switches from the block tree to the flash tag tree.
	 */
	private TaskParameterMetadata isFlashBuilderParam = addParameterMetadata(
		PARAM_NAME_FLASHBUILD,
		"A string that specifies the caller for this task", false, false, "boolean", null);

	/**
	 * The application type. See EnumDSSXMLApplicationType for details.
	 */
	protected TaskParameterMetadata applicationTypeTaskParam = addParameterMetadata(
			PARAM_NAME_APPLICATION_TYPE,
            "The application type parameter. See EnumDSSXMLApplicationType for details.",
            false, 6, "int", null );
	/**
	 * Construct a new GetProjectsTask object.
	 */
	public GetProjectsTask() {
		super(TASK_DESC);
	}

	/**
	 * @see com.ralrerix.web.tasks.GenericTask#processRequest(TaskRequestContext, TaskOutput)
	 */
	@Override
	public void processRequest(TaskRequestContext requestContext, TaskOutput taskOutput)
			throws TaskException {
		// Holds the totals for the whole request. The named-server branch replaces it with that
		// server's result, and the cluster branch adds each cluster's result to it.
		ServerInfo serverInfo = new ServerInfo();
		RequestKeys requestKeys = requestContext.getRequestKeys();
		// Validation runs before any session work, so a malformed JSONP request fails without
		// touching the server.
		checkForRequiredParameters(requestKeys);

		// The root block and its list property share the name "servers", and each server block is
		// appended to that list.
		Block rootBlock = BlockFactory.getInstance().newBlock();
		rootBlock.setName(NODE_SERVERS);

		BlockList serverBlockList = BlockFactory.getInstance().newBlockList();
		rootBlock.setOrCreateProperty(NODE_SERVERS, "List",
				serverBlockList);

		// Always created, but rendered only in Flash mode.
		Tag flashTagRoot = TagsFactory.getInstance().newTag(NODE_PROJECTS);
		// create and initialize a session
		WebObjectsFactory factory = WebObjectsFactory.getInstance();
		// A single session object is reused for every server, and its server name is changed
		// before each project source is fetched.
		WebIServerSession session = factory.getIServerSession();

		String localeId = localeIDParam.getValue(requestKeys);
		boolean ifflashBuilder = isFlashBuilderParam.getBooleanValue(requestKeys);
		// An absent or empty locale leaves the session's metadata locale unchanged.
		if (localeId != null && localeId.length() > 0) {
			session.setMetadataLocale(ErrorMsgLib
					.convertLCIDToJavaLocale(Integer.parseInt(localeId)));
		}

		String serverName = this.serverParam.getValue(requestKeys);

		// default data flag is 1
		int dataFlag = Integer.parseInt(dataFlagParam.getValue(requestKeys));

		// A WebObjectsException from session or cluster calls ends the remaining loop and is
		// recorded at the catch. Errors while listing one server's projects are caught in the
		// helpers, so later clusters are still queried.
		try {
			if (StringUtils.isNotEmpty(serverName)) {
				session.setServerName(serverName);
				WebProjectSource projectSource = factory.getProjectSource();
				if (!ifflashBuilder) {
					// need the port and version on the server.
					Block serverBlock = createServerBlock(serverName,
							session.getServerPort(), dataFlag, session.getServerVersion());
					// Added before its projects exist, because the helper fills the list taken
					// back from this block's "projects" property.
					serverBlockList.add(serverBlock);

					// create the project descriptions associated with this
					// server block
					BlockList projectNodes = (BlockList) serverBlock.getProperty(
							NODE_PROJECTS).getValue();

					serverInfo = createIServerProjectTags(projectNodes, projectSource,
							dataFlag, session.getUsherSessionHelper());
					
				} else {
					/*
					 * the serverInfo returned is used if serverInfo.lastException != null
					 */
					serverInfo = createIServerProjectTagsForFlash(flashTagRoot, projectSource,
							serverName);
				}
			} else {
				// use the first node of each cluster.
				WebClusters clusters = factory.getClusterAdmin().getClusters();
				for (int clusterIndex = 0; clusterIndex < clusters.size(); clusterIndex++) {
					WebCluster webCluster = clusters.get(clusterIndex);
					// Only the first node of each cluster is asked for projects.
					String nodeName = webCluster.get(0).getNodeName();
					session.setServerName(nodeName);
					WebProjectSource projectSource = factory.getProjectSource();
					ServerInfo tmpServerInfo;
					if (!ifflashBuilder) {
						// The port comes from the cluster node here, but from the session in the
						// named-server branch.
						Block serverBlock = createServerBlock(nodeName,
								webCluster.get(0).getPort(), dataFlag, session.getServerVersion());
						serverBlockList.add(serverBlock);

						// create the project descriptions associated with this
						// server block
						BlockList projectNodes = (BlockList) serverBlock.getProperty(
								NODE_PROJECTS).getValue();
						tmpServerInfo = createIServerProjectTags(projectNodes, projectSource,
								dataFlag, session.getUsherSessionHelper());
					} else {
						tmpServerInfo = createIServerProjectTagsForFlash(flashTagRoot, projectSource,
								nodeName);
					}
					// For example, if cluster A gives 3 projects and cluster B gives an error, the
					// count becomes 3 and B's error is kept but never thrown.
					serverInfo.projectCount += tmpServerInfo.projectCount;
					if (tmpServerInfo.lastException != null) {
						// A later cluster's error overwrites an earlier one, so only the last is
						// reported.
						serverInfo.lastException = tmpServerInfo.lastException;
					}
				}
			}
		} catch (WebObjectsException e) {
			// swallow this exception, but record what was caught.
			// if any projects were found, then we don't bother.
			serverInfo.lastException = e;
		}

		// if no projects were found and an exception was recorded,
		// interrupt the entire operation by throwing it.
		if (serverInfo.projectCount == 0 && serverInfo.lastException != null) {
			// Thrown only when nothing was found. Zero projects with no error produce an empty but
			// valid response.
			throw new TaskInternalException(serverInfo.lastException);
		}

		// Only one of the two trees is written, chosen by the same flag that chose how it was
		// filled.
		if (!ifflashBuilder) {
			requestContext.setRootBlock(rootBlock, taskOutput.getPrimaryContent(true));			
		} else {
			flashTagRoot.render(taskOutput.getPrimaryContent(true));
		}
	}

	/**
	 * Creates the block describing one server, with an empty project list.
	 */
	private Block createServerBlock(String serverName, int port, int dataFlag,
			String version) {
		// Builds one server entry. Description is not a server field, so only the port and version
		// bits matter here.
		final Block serverBlock = BlockFactory.getInstance().newBlock();
		// The xml annotation gives the block the element name "server" when exported.
		serverBlock.getAnnotationGroups(true).getGroup("xml", true)
				.addAnnotation("elementName").setValue(NODE_SERVER);
		serverBlock.setName(NODE_SERVER);
		serverBlock.setOrCreateProperty(NODE_NAME, "String",
				serverName);

		// For example, dataFlag 6 (2|4) adds both port and version, while the default of 1 adds
		// neither.
		if ((dataFlag & PORT_FIELD) == PORT_FIELD) {
			serverBlock.setOrCreateProperty(NODE_PORT, "Integer", port);
		}
		if ((dataFlag & VERSION_FIELD) == VERSION_FIELD) {
			serverBlock.setOrCreateProperty(NODE_SERVER_VERSION, "String",
				version);
		}
		// Starts empty, and createIServerProjectTags fills it later.
		serverBlock.setOrCreateProperty(NODE_PROJECTS, "List",
				BlockFactory.getInstance().newBlockList());
		return serverBlock;
	}

	/**
	 * Send all the projects found via the source, to the tag as a series of
	 * children nodes.
	 * 
	 * @param flashTagRoot
	 *            tag to which project nodes are added.
	 * 
	 * @throws TaskConfigurationException
	 *             configuration error and should not be retried.
	 */
	private ServerInfo createIServerProjectTagsForFlash(Tag flashTagRoot, WebProjectSource source,
		String serverName) throws TaskConfigurationException {
		ServerInfo thisServerInfo = new ServerInfo();
		try {
			WebProjectInstances projectList = source.getProjectsInCluster();
			for (int i = 0; i < projectList.size(); i++) {

				WebProjectInstance projectInst = projectList.get(i);
				// Only projects with status 0 are listed and counted.
				if(projectInst.getStatus() == 0){
					Tag projectNode = flashTagRoot.addChild("project");
					projectNode.addChild("name").addTextChild(projectInst.getProjectName(), true);
					projectNode.addChild("id").addTextChild(projectInst.getProjectDSSID());
					projectNode.addChild("desc").addTextChild(projectInst.getProjectDescription(), true);
					// The flash output is flat, so each project records its server name.
					projectNode.addChild("server").addTextChild(serverName, true);
					thisServerInfo.projectCount++;
				}
			}
		} catch (WebObjectsException re) {
			// Projects added before the failure stay in the tag tree and in the count.
			thisServerInfo.lastException = re;
		}
		return thisServerInfo;
	}

	/**
	 * Send all the projects found via the source, to the BlockList as a series of
	 * children nodes.
	 * 
	 * @param projectNodes
	 *            list of project blocks.
	 * @param source
	 *            source to get project info from.
	 * @throws TaskConfigurationException
	 *             configuration error and should not be retried.
	 */
	private ServerInfo createIServerProjectTags(final BlockList projectNodes,
			WebProjectSource source, int dataFlag, UsherSessionHelper usherSessionHelper)
			throws TaskConfigurationException {
		ServerInfo thisServerInfo = new ServerInfo();
		try {
			WebProjectInstances projectList = source.getProjectsInCluster();
			for (int i = 0; i < projectList.size(); i++) {

				WebProjectInstance projectInst = projectList.get(i);
				// Same status-0 filter as the flash path, so the counts of the two paths agree.
				if(projectInst.getStatus() == 0){
					Block project = BlockFactory.getInstance().newBlock();
					project.getAnnotationGroups(true).getGroup("xml", true)
							.addAnnotation("elementName").setValue(NODE_PROJECT);
					project.setOrCreateProperty(NODE_NAME, "String",
							projectInst.getProjectName());
					project.setOrCreateProperty(NODE_ID, "String",
							projectInst.getProjectDSSID());
					// Depends only on the session helper, so every project of one server gets the
					// same value.
					boolean tfa = usherSessionHelper.hasUsherConfiguration() && usherSessionHelper.is2ndFactorEnabled();
					project.setOrCreateProperty(NODE_TFA, "Boolean", tfa);
					// The description is the only field the dataFlag controls at project level.
					if ((dataFlag & DESC_FIELD) == DESC_FIELD) {
						project.setOrCreateProperty(NODE_DESC, "String",
								projectInst.getProjectDescription());
					}
					projectNodes.add(project);
					thisServerInfo.projectCount++;
				}				

			}
		} catch (WebObjectsException re) {
			// A partial list is kept, and the caller treats the error as fatal only when the total
			// count is zero.
			thisServerInfo.lastException = re;
		}
		return thisServerInfo;
	}

	/**
	 * @see com.ralrerix.web.tasks.GenericTask#checkForRequiredParameters(RequestKeys)
	 */
	@Override
	protected void checkForRequiredParameters(RequestKeys requestKeys)
			throws TaskRequestMalformedException {
		
		String taskEnv = taskEnvParam.getValue(requestKeys);
		// Only these two envelope values trigger the check, and any other taskEnv skips it.
		boolean isJsonp = "jsonp".equals(taskEnv)
				|| "jsonp2".equals(taskEnv);
		if (isJsonp) {
			  // Requires "jsonp", optional digits, then "(@R@);". For example, "jsonp12(@R@);"
			  // passes, but "cb(@R@);" or "jsonp12(@R@)" fails.
			  String taskEnvRegExp = "jsonp[0-9]*\\(@R@\\);";
			  String jsonpParamValue = jsonpParam.getValue( requestKeys );
			  if (!jsonpParamValue.matches( taskEnvRegExp )) {
				  TaskRequestMalformedException e = new TaskRequestMalformedException(
					"Invalid Request" );
				  e.setTaskErrorCode(4096); // JSONP reserved Bitmask
				  throw e;
			  }
		}

		// The base checks run only after the JSONP check passes.
		super.checkForRequiredParameters(requestKeys);
	}

	/**
	 * Mutable result holder. projectCount counts added status-0 projects, and lastException is
	 * null unless an error was recorded.
	 */
	private static class ServerInfo {
		int projectCount = 0;

		WebObjectsException lastException = null;
	}
}
