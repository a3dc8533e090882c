/*
 * Creates a project by sending a "cp" XML command with the name, the description, fixed flags
 * 49153, the primary locale and, optionally, supported locales given as a comma-separated list. It
 * then finds the new project by name and returns that project's name and ID as one "project" block
 * inside a "projects" list. After a successful send it waits 10 seconds before the lookup. When
 * the server raises error code -2147206497, it instead polls by name every 5 seconds, for up to
 * 300 attempts. If no project of that name is found after a successful send, no root block is set.
 */
package com.ralrerix.web.app.tasks.architect;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.utils.xml.XMLUtils;
import com.ralrerix.web.app.tasks.architect.utils.ParserUtils;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.WebProjectInstance;
import com.ralrerix.web.objects.WebProjectInstances;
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

public class CreateProjectTask extends AbstractBaseTask {

    private static final String PARAM_NAME = "name";

    private static final String PARAM_DESC = "desc";

    private static final String PARAM_PRIMARYLOCALE = "primarylocale";

    private static final String PARAM_SUPPORTEDLOCALES = "supportedlocales";

    private static final String NODE_PROJECTS = "projects";

    private static final String NODE_PROJECT = "project";

    private static final String NODE_NAME = "name";

    private static final String NODE_ID = "id";

    protected TaskParameterMetadata nameTaskParam;

    protected TaskParameterMetadata descTaskParam;

    protected TaskParameterMetadata primaryLocaleTaskParam;
    protected TaskParameterMetadata supportedLocaleTaskParam;

    public CreateProjectTask()
    {
        this("This task lets you create a new project");
    }

    protected CreateProjectTask(String desc)
    {
        super(desc);
        addSessionStateParam(true, (String)null);
        this.nameTaskParam = addParameterMetadata("name", "The name of the new project", true, "", "simplestring", (String)null);
        this.descTaskParam = addParameterMetadata("desc", "The description of the new project", false, "", "simplestring", (String)null);
        // The primary locale defaults to 1033 when it is not supplied.
        this.primaryLocaleTaskParam = addParameterMetadata("primarylocale", "The primary locale for the project", false, Integer.valueOf(1033), "int", (String)null);
        this.supportedLocaleTaskParam = addParameterMetadata("supportedlocales", "The supported locale for the project", false, "", "simplestring", (String)null);
    }

    public void processRequest(TaskRequestContext ctx, TaskOutput output)
    throws TaskException
    {
        RequestKeys keys = ctx.getRequestKeys();

        checkForRequiredParameters(keys);

        WebIServerSession session = ctx.getWebIServerSession("sessionState", (String)null);

        String name = this.nameTaskParam.getValue(keys);
        String desc = this.descTaskParam.getValue(keys);
        int primaryLocale = this.primaryLocaleTaskParam.getIntValue(keys);
        String supportedLocales = this.supportedLocaleTaskParam.getValue(keys);
  
        // An InterruptedException from the waits inside createProject reaches this catch and is
        // wrapped in a TaskException.
        WebProjectInstance proj=null;
		try
		{
			proj = createProject(session, name, desc,primaryLocale,supportedLocales);
		}
		catch (InterruptedException e)
		{
			throw  new TaskException(e);
		}
        // A null result means the lookup found no project with this name, so no output block is
        // built.
        if (proj != null)
        {
            Block rootBlock = BlockFactory.getInstance().newBlock();
            rootBlock.setName("projects");
            BlockList list = BlockFactory.getInstance().newBlockList();
            rootBlock.setOrCreateProperty("projects", "List", list);

            Block block = BlockFactory.getInstance().newBlock();
            // This annotation sets the XML element name of the block to "project".
            block.getAnnotationGroups(true).getGroup("xml", true).addAnnotation("elementName").setValue("project");
            block.setName("project");
            block.setOrCreateProperty("name", "String", proj.getProjectName());
            block.setOrCreateProperty("id", "String", proj.getProjectDSSID());
            list.add(block);

            ctx.setRootBlock(rootBlock, output.getPrimaryContent(true));
        }
    }

    /**
     * Sends the cp command and returns the project found by name, or null. If the session ID
     * cannot be read, the WebObjectsException is wrapped in a TaskException before any XML is
     * built.
     */
    private WebProjectInstance createProject(WebIServerSession session, String name, String desc, int primaryLocale,String supportedLocales)
    throws TaskException, InterruptedException
    {
        String sessionID = null;
        try
        {
            sessionID = session.getSessionID(false);
        }
        catch (WebObjectsException e)
        {
            throw new TaskException(e);
        }

        XMLBuilder xmlAction = ParserUtils.basicXMLBbuilder();

        xmlAction.addChild("cp");

        XMLUtils.appendResolvedSessionId(sessionID, xmlAction);

        /**
         * This attribute contains the name of the project being created.
         */
        xmlAction.addAttribute("n", name, true);

        /**
         * This attribute contains the description of the project being created.
         */
        xmlAction.addAttribute("pdes", desc, true);

        /**
         * Project creation flags.
         */
        xmlAction.addAttribute("fg", 49153);

        /**
         * identifier of the primary locale for the new project
         */
        xmlAction.addAttribute("primary_locale", primaryLocale);
        
        // The locales element is added only for a non-empty list. For "1033,2057" it gets cn=2 and
        // two reg_md children with lcl_id 1033 and 2057. Entries are not trimmed, so "1033, 2057"
        // sends " 2057". A trailing comma in "1033," yields a single entry.
        if (StringUtils.isNotEmpty(supportedLocales))
        {
        String[] locales = supportedLocales.split("[,]");
        
        xmlAction.addChild("locales");
        xmlAction.addAttribute("cn", locales.length);
        for(int i=0;i<locales.length;i++)
        	{
        	xmlAction.addChild("reg_md");
        	
        	xmlAction.addAttribute("lcl_id", locales[i]);
        	// Each reg_md is closed here so that the next one becomes a sibling and is not nested
        	// inside it.
        	xmlAction.closeElement();
        	}
        }
        // closeAll closes locales, if it was opened, and then cp.
        xmlAction.closeAll();

        try
        {
            DSSXMLClassFactory.getServerSessionInstance().sendXMLCommand(xmlAction.toString(), sessionID, (String)null, 0L, new IntWrapper(), new StringWrapper());

            Thread.currentThread(); Thread.sleep(10000L);
            // After a successful send, a lookup that finds nothing returns null, with no polling.
            WebProjectInstance proj = getProject(session, name);

            return proj;
        }
        catch (MSTRWebAPIException e)
        {
            // On this error code, poll for the project until it shows up or the attempts run out
            if (e.getErrorCode() == -2147206497) {
                // At worst the polling takes 300 attempts of 5 seconds each, about 1500 seconds,
                // plus the time of each lookup.
                int count = 0;
                do
                {
                    try {
            			Thread.currentThread();
						// An exception during this 5-second wait is swallowed and polling
						// continues. The 10-second wait after a match can still throw
						// InterruptedException to the caller.
						Thread.sleep(5000);
					} catch (Exception e1) {
					
					}
                    WebProjectInstance proj = getProject(session, name);

                    if (proj != null) {
            			Thread.currentThread();
						Thread.sleep(10000);
                        return proj;
                    }

                    count++; 
                } while (count < 300);
            }
            // Reached for any other error code, or when all 300 attempts find nothing. The
            // original exception is wrapped in a TaskException.
            throw new TaskException(e);
        }
    }

    /**
     * Reloads the project list and looks up the name. Any exception is swallowed and returns null,
     * the same result as no match, so callers cannot tell the two cases apart.
     */
    private WebProjectInstance getProject(WebIServerSession session, String name)
    {
        WebObjectsFactory factory = session.getFactory();

        WebProjectSource pSource = factory.getProjectSource();
        try
        {
            WebProjectInstances projects = pSource.getProjects(true);
            WebProjectInstance proj = projects.itemByName(name, true);
            return proj;
        }
        catch (Exception e) {
        }
        return null;
    }
}
