/*
 * Creates a project on the server from request parameters and, once it can be found by name,
 * returns its name and id as a block. processRequest reads the name, description, primary locale
 * and comma-separated supported locales. createProject then sends an XML "cp" command over the
 * caller's session, sleeps, and looks the project up by name through getProject. For one specific
 * error code it instead polls every five seconds, up to 300 times. When a project is found,
 * processRequest writes a projects block holding one project entry to the primary output; when
 * none is found nothing is written.
 */
package com.ralrerix.web.app.tasks.architect;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.utils.xml.XMLUtils;
import com.ralrerix.web.app.tasks.architect.utils.ParserUtils;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebProjectInstance;
import com.ralrerix.web.objects.WebProjectSource;
import com.ralrerix.web.tasks.AbstractBaseTask;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.IDSSXMLServerSession;
import com.ralrerix.webapi.IntWrapper;
import com.ralrerix.webapi.MSTRWebAPIException;
import com.ralrerix.webapi.StringWrapper;

/**
 * Creates a new project
 */
public class CreateProjectTask extends AbstractBaseTask {

    /**
     * Used as the source class name in log records.
     */
    private static final String CLASS_NAME = CreateProjectTask.class.getName();

    private static final String PARAM_NAME = "name";
    private static final String PARAM_DESC = "desc";
    private static final String PARAM_PRIMARYLOCALE = "primarylocale";
    private static final String PARAM_SUPPORTEDLOCALES = "supportedlocales";

    private static final String NODE_PROJECTS = "projects";
    private static final String NODE_PROJECT = "project";
    private static final String NODE_NAME = "name";
    private static final String NODE_ID = "id";

    /**
     * Kept as protected fields so subclasses built through the description constructor can read
     * the same parameters.
     */
    protected TaskParameterMetadata nameTaskParam;
    protected TaskParameterMetadata descTaskParam;
    protected TaskParameterMetadata primaryLocaleTaskParam;
    protected TaskParameterMetadata supportedLocaleTaskParam;

    /**
     * Constructor.
     */
    public CreateProjectTask() {
        this("This task lets you create a new project");
    }

    /**
     * Constructor, accepts more specific description of the Task.
     *
     * @param description A description
     */
    protected CreateProjectTask(String description) {
        super(description);
        // Registers the session-state parameter as required. Name is the only other required
        // parameter; primary locale defaults to 1033, and description and supported locales
        // default to empty strings.
        addSessionStateParam(true, null);
        nameTaskParam = addParameterMetadata(PARAM_NAME, "The name of the new project", true, "",
                "simplestring", null);
        descTaskParam = addParameterMetadata(PARAM_DESC, "The description of the new project", false, "",
                "simplestring", null);
        primaryLocaleTaskParam = addParameterMetadata(PARAM_PRIMARYLOCALE, "The primary locale for the project", false, Integer.valueOf(1033),
                "int", null);
        supportedLocaleTaskParam = addParameterMetadata(PARAM_SUPPORTEDLOCALES, "The supported locale for the project", false, "",
                "simplestring", null);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ralrerix.web.tasks.AbstractBaseTask#processRequest(com.ralrerix.web.tasks.TaskRequestContext ,
     * com.ralrerix.web.tasks.TaskOutput)
     */
    @Override
    public void processRequest(TaskRequestContext context, TaskOutput output) throws com.ralrerix.web.tasks.TaskException {
        RequestKeys rk = context.getRequestKeys();
        checkForRequiredParameters(rk);

        WebIServerSession session = context.getWebIServerSession("sessionState", null);

        String name = nameTaskParam.getValue(rk);
        String desc = descTaskParam.getValue(rk);
        int primaryLocale = primaryLocaleTaskParam.getIntValue(rk);
        String supportedLocales = supportedLocaleTaskParam.getValue(rk);

        WebProjectInstance newProject;
        try {
            newProject = createProject(session, name, desc, primaryLocale, supportedLocales);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "processRequest", e.getLocalizedMessage(), e);
            throw new com.ralrerix.web.tasks.TaskException(e);
        }

        // A null project means the lookup after creation found nothing, and the output is then
        // left without a root block.
        if (newProject != null) {

            Block block = BlockFactory.getInstance().newBlock();
            block.setName(NODE_PROJECTS);

            /*
             * <project>
             *  <name>..</name>
             *  <id>...</id>
             * </project>
             */
            BlockList projectList = BlockFactory.getInstance().newBlockList();
            // The list is attached first and filled afterwards, so the project block added below
            // ends up inside the "projects" property.
            block.setOrCreateProperty(NODE_PROJECTS, "List", projectList);
            Block projectBlock = BlockFactory.getInstance().newBlock();
            projectBlock.getAnnotationGroups(true).getGroup("xml", true).addAnnotation("elementName").setValue(NODE_PROJECT);
            projectBlock.setName(NODE_PROJECT);
            projectBlock.setOrCreateProperty(NODE_NAME, "String", newProject.getProjectName());
            projectBlock.setOrCreateProperty(NODE_ID, "String", newProject.getProjectDSSID());
            projectList.add(projectBlock);

            context.setRootBlock(block, output.getPrimaryContent(true));
        }
    }

    private WebProjectInstance createProject(WebIServerSession session, String name, String desc, int primaryLocaleID, String superedLocales)
            throws TaskException, InterruptedException {

        String sessionID;
        try {
            sessionID = session.getSessionID(false);
        } catch (WebObjectsException e) {
            throw new TaskException(e);
        }

        XMLBuilder xmlBuilder = ParserUtils.basicXMLBbuilder();
        xmlBuilder.addChild("cp");
        XMLUtils.appendResolvedSessionId(sessionID, xmlBuilder);
        xmlBuilder.addAttribute("n", name, true);
        xmlBuilder.addAttribute("pdes", desc, true);
        xmlBuilder.addAttribute("fg", 49153);
        xmlBuilder.addAttribute("primary_locale", primaryLocaleID);

        // Example: "10,20" gives cn=2 and two reg_md children with lcl_id 10 and 20. The split
        // does not trim, so "10, 20" sends " 20". Java's split drops trailing empty strings, so
        // "10,20," still yields two.
        if (StringUtils.isNotEmpty(superedLocales)) {
            String[] localeArray = superedLocales.split("[,]");
            xmlBuilder.addChild("locales");
            xmlBuilder.addAttribute("cn", localeArray.length);
            for (int i=0; i<localeArray.length; i++) {
                xmlBuilder.addChild("reg_md");
                xmlBuilder.addAttribute("lcl_id", localeArray[i]);
                xmlBuilder.closeElement();
            }
        }

        // closeAll closes every element still open, including cp and locales, before the command
        // text is taken.
        xmlBuilder.closeAll();

        try {
            DSSXMLClassFactory.getServerSessionInstance().sendXMLCommand(xmlBuilder.toString(), sessionID, null, 0L, new IntWrapper(), new StringWrapper(),
                    IDSSXMLServerSession.FAILOVER.DO_NOT_ATTEMPT_FAILOVER);

            // After the command returns, the thread waits ten seconds before the name lookup. If
            // the project is still not listed, null comes back and processRequest writes nothing.
            Thread.currentThread().sleep(10*1000);

            return getProject(session, name);

        } catch (MSTRWebAPIException e) {
            // On this error code, poll until the project shows up
            if (e.getErrorCode() == -2147206497) {
                // With 300 tries and a five-second sleep before each, polling runs for at least 25
                // minutes before it gives up.
                int count = 0;

                do {
                    try {
                        Thread.currentThread().sleep(5*1000);
                    } catch (InterruptedException iex) {
                        Thread.currentThread().interrupt();

                        Log.logger.logp(Level.SEVERE, CLASS_NAME, "createProject", iex.getLocalizedMessage(), iex);
                        // The exception wrapped here is the original server error, not the
                        // interruption.
                        throw new TaskException(e);
                    } catch (Exception e2) {}

                    WebProjectInstance project = getProject(session, name);
                    if (project != null) {
                        // A found project gets another ten-second wait before it is returned. An
                        // interruption during this wait propagates to processRequest, which
                        // restores the flag and wraps it.
                        Thread.currentThread().sleep(10*1000);
                        return project;
                    }

                    count++;
                } while (count < 300);
            }

            // Reached for any other error code or after all 300 polls miss; both paths rethrow the
            // original server error.
            throw new TaskException(e);
        }
    }

    /**
     * Looks a project up by name in the session's project source. Any exception during the lookup
     * is treated as not found and yields null, and the polling loop relies on this to keep
     * retrying.
     */
    private WebProjectInstance getProject(WebIServerSession session, String name) {
        WebProjectSource projectSource = session.getFactory().getProjectSource();

        try {
            WebProjectInstance newProject = projectSource.getProjects(true).itemByName(name, true);
            return newProject;
        } catch (Exception e) {
            // Project not available (yet); treated as not found.
        }

        return null;
    }

}
