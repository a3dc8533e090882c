package com.ralrerix.web.app.tasks.architect;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.WebProjectInstance;
import com.ralrerix.web.objects.WebProjectSource;
import com.ralrerix.web.tasks.AbstractBaseTask;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.IntWrapper;
import com.ralrerix.webapi.MSTRWebAPIException;
import com.ralrerix.webapi.StringWrapper;

/**
 * This task creates a new project.
 */
public class CreateProjectTask extends AbstractBaseTask {

	// Parameter identifiers
	public static final String PARAM_NAME = "name";
	/**
	 * Comma-separated list of locale IDs. Each ID is copied into a reg_md element without
	 * validation.
	 */
	public static final String PARAM_PRIMARYLOCALE = "primarylocale";
	public static final String PARAM_SUPPORTEDLOCALES = "supportedlocales";

	// Rootblock node names
	private static final String NODE_PROJECTS = "projects";
	private static final String NODE_PROJECT = "project";
	private static final String NODE_NAME = "name";
	private static final String NODE_ID = "id";

	// Task parameter metadata declarations
	protected TaskParameterMetadata nameTaskParam;
	protected TaskParameterMetadata primaryLocaleTaskParam;
	protected TaskParameterMetadata supportedLocaleTaskParam;

	/**
	 * Initializes a new instance of the
	 * <code>com.ralrerix.web.app.tasks.architect.CreateProjectTask</code>
	 * class.
	 */
	public CreateProjectTask() {
		this("This task lets you create a new project");
	}

	/**
	 * Initializes a new instance of the
	 * <code>com.ralrerix.web.app.tasks.architect.CreateProjectTask</code>
	 * class.
	 * 
	 * @param description
	 *            The task description
	 */
	protected CreateProjectTask(String description) {
		super(description);

		// Add the parameters
		addSessionStateParam(true, null);
		this.nameTaskParam = addParameterMetadata(PARAM_NAME,
				"The name of the new project", true, "");
		// When no primary locale is given, it defaults to 1033.
		this.primaryLocaleTaskParam = addParameterMetadata(PARAM_PRIMARYLOCALE,
				"The primary locale for the project", false, 1033);
		this.supportedLocaleTaskParam = addParameterMetadata(
				PARAM_SUPPORTEDLOCALES,
				"The supported locale for the project", false, "");
	}

	/**
	 * Processes a request forwarded to the task.
	 * 
	 * @param tContext
	 *            The context (locale, user credentials, etc.) used to process
	 *            the task
	 * @param tOutput
	 *            The output for the task
	 * @throws TaskException
	 *             A task exception explaining what occurred
	 */
	public void processRequest(TaskRequestContext tContext, TaskOutput tOutput)
			throws TaskException {
		// retrieve the request parameters
		RequestKeys keys = tContext.getRequestKeys();

		// check to see whether all the required parameters were supplied
		checkForRequiredParameters(keys);

		WebProjectInstance project = createProject(
				tContext.getWebIServerSession("sessionState", null),
				this.nameTaskParam.getValue(keys), this.primaryLocaleTaskParam
						.getIntValue(keys), this.supportedLocaleTaskParam
						.getValue(keys));

		// A null project means the create command returned but the project could not be found. In
		// that case the output stays empty.
		if (project != null) {
			// Create the new root block
			Block rootBlock = BlockFactory.getInstance().newBlock();
			rootBlock.setName(NODE_PROJECTS);

			BlockList projList = BlockFactory.getInstance().newBlockList();
			rootBlock.setOrCreateProperty(NODE_PROJECTS, "List", projList);

			// Create the new project block
			Block subBlock = BlockFactory.getInstance().newBlock();
			subBlock.getAnnotationGroups(true).getGroup("xml", true)
					.addAnnotation("elementName").setValue(NODE_PROJECT);
			subBlock.setName(NODE_PROJECT);
			subBlock.setOrCreateProperty(NODE_NAME, "String", project
					.getProjectName());
			subBlock.setOrCreateProperty(NODE_ID, "String", project
					.getProjectDSSID());
			projList.add(subBlock);

			tContext.setRootBlock(rootBlock, tOutput.getPrimaryContent(true));
		}
	}

	private WebProjectInstance createProject(WebIServerSession session,
			String projectName, int locale, String supportedLocales)
			throws TaskException {
		String sessionID;
		try {
			sessionID = session.getSessionID(false);
		} catch (WebObjectsException e1) {
			throw new TaskException(e1);
		}
		XMLBuilder xmlDoc = basicXMLBbuilder();

		xmlDoc.addChild("cp");
		// As in CatalogActionTask, only the first 32 characters of the session ID are used, and a
		// shorter ID throws.
		xmlDoc.addAttribute("sid", sessionID.substring(0, 32));
		// The third argument to addAttribute is passed only for the name, the one free-text value
		// in this command.
		xmlDoc.addAttribute("n", projectName, true);
		xmlDoc.addAttribute("fg", 1);
		xmlDoc.addAttribute("primary_locale", locale);
		if (StringUtils.isNotEmpty(supportedLocales)) {
			// split drops trailing empty strings, so "1033,2052," counts 2, but "1033,,2052"
			// counts 3 with an empty lcl_id.
			String[] locales = supportedLocales.split("[,]");
			xmlDoc.addChild("locales");
			xmlDoc.addAttribute("cn", locales.length);
			for (int i = 0; i < locales.length; i++) {
				xmlDoc.addChild("reg_md");
				xmlDoc.addAttribute("lcl_id", locales[i]);
				xmlDoc.closeElement();
			}
		}

		// closeAll also ends the locales element, which is never closed explicitly.
		xmlDoc.closeAll();

		try {
			DSSXMLClassFactory.getServerSessionInstance().sendXMLCommand(
					xmlDoc.toString(), sessionID, null, 0, new IntWrapper(),
					new StringWrapper());
			// The project is looked up by name, so an existing project with the same name would be
			// returned as if newly created.
			WebProjectInstance rstProject = getProject(session, projectName);
			return rstProject;
		} catch (MSTRWebAPIException mex) {
			// Only this error code triggers waiting. Any other error is rethrown at once.
			if (mex.getErrorCode() == 0x80043A9F) {
				// Project creation is not necessarily a sync operation.
				// Wait up to 10 minutes for the new project to show up.
				WebProjectInstance rstProject;
				// 300 tries at 2 seconds each give a 10-minute wait that blocks the request
				// thread. An interrupt is swallowed and the loop simply continues.
				for (int i = 0; i < 300; i++) {
					try {
						Thread.currentThread();
						Thread.sleep(2000);
					} catch (Exception ex) {
					}
					rstProject = getProject(session, projectName);
					if (rstProject != null)
						return rstProject;

				}
			}
			// This is also reached when the wait runs out without the project appearing.
			throw new TaskException(mex);
		}
	}

	private WebProjectInstance getProject(WebIServerSession session,
			String projectName) {
		WebProjectInstance proj;
		WebObjectsFactory woFactory = session.getFactory();
		WebProjectSource projSrc = woFactory.getProjectSource();

		try {
			// Any exception, including a missing project, is turned into null, so callers cannot
			// tell a lookup failure from absence.
			proj = projSrc.getProjects(true).itemByName(projectName, true);
		} catch (Exception ws) {
			proj = null;
		}

		return proj;
	}

	// Constructs the basic XMLBBuilder to make sure that the msg is formatted
	// correctly
	private XMLBuilder basicXMLBbuilder() {
		XMLBuilder xmlbuilder = new XMLBuilder();

		xmlbuilder.addChild("st");
		xmlbuilder.addChild("sst");
		xmlbuilder.addChild("st");
		xmlbuilder.addChild("cmd");

		return xmlbuilder;
	}
}
