/*
 * Serves the task viewer and task admin pages. On initializeApp it binds itself in ObjectRegistry
 * under the TaskViewer key, looks up the TaskProcessor controller from the same registry and keeps
 * the servlet deployment name as its base URL. getPage picks user or admin page sets from the
 * request's task invoker and fills in missing page, task and envelope parameters. It then builds a
 * TaskProcessorAdminContext holding filtered task IDs and content-type options, stores it as a
 * request attribute and returns the page path. processRequest does no work and always returns
 * true.
 */
package com.ralrerix.web.controller;

import com.ralrerix.utils.ObjectRegistry;
import com.ralrerix.web.app.ExternalSecurity;
import com.ralrerix.web.blocks.ContentTypes;
import com.ralrerix.web.platform.ContainerServices;
import com.ralrerix.web.tasks.TaskFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class TaskViewerController implements AppController
{
    private final static String URL_PARAM_NAME_TASK_SELECT = "taskSelect"; //$NON-NLS-1$
    public final static String URL_PARAM_ADMIN_PAGE = "pg"; //$NON-NLS-1$

    /**
     * Holds the same string that getPage uses as the request attribute name when it stores the
     * admin context, so pages can read the context under this key.
     */
    public static final String REQ_ATTR_TASK_ADMIN_CONTEXT = "com.ralrerix.web.tasks.AdminContext"; //$NON-NLS-1$ 		

    private String baseURL;

    /**
     * Set once in initializeApp and cleared in terminateApp. getPage reads its pages, task factory
     * and envelopes through this reference.
     */
    private TaskProcessorController taskProcInst = null;

    public TaskViewerController()
    {
    }

    public void initializeApp(ContainerServices containerServices)
    {
        ObjectRegistry.getInstance().bind("com.ralrerix.web.controller.AppController.TaskViewer", this);
        initializeTaskProcInst(containerServices);
        // When the init parameter is absent, baseURL stays null and getBaseURL returns null.
        if (containerServices.getInitParameter("servletDeploymentName") != null)
        {
            this.baseURL = containerServices.getInitParameter("servletDeploymentName");
        }
    }

    private void initializeTaskProcInst(ContainerServices containerServices)
    {
        this.taskProcInst = (TaskProcessorController) ObjectRegistry.getInstance().lookup("com.ralrerix.web.controller.AppController.TaskProcessor");
    }

    public boolean processRequest(RequestState rs)
    {
        return true;
    }

    public String getPage(RequestState rs)
    {
        ContainerServices cs = rs.getContainerServices();
        TaskProcessorRequestState state = (TaskProcessorRequestState) rs;
        String path = null;
        String currentPage = state.getRequestKeys().getValue(URL_PARAM_ADMIN_PAGE);

        TaskProcessorController.InterfacePages interfacePages = null;
        String baseURL = null;
        String executorBaseURL = null;
        TaskFactory.TaskCategory taskCategory;
        // The USER invoker gets the viewer pages, its own base URLs and only USER-category tasks.
        // Any other invoker gets the admin pages and tasks of ALL categories.
        if (state.getTaskInvoker() == TaskProcessor.TaskInvoker.USER)
        {
            interfacePages = this.taskProcInst.getViewerPages();
            baseURL = getBaseURL(cs);
            executorBaseURL = this.taskProcInst.getBaseURL(cs);
            taskCategory = TaskFactory.TaskCategory.USER;
        }
        else
        {
            interfacePages = this.taskProcInst.getAdminPages();
            TaskAdminController taskAdminController = (TaskAdminController) ObjectRegistry.getInstance().lookup(
                    "com.ralrerix.web.controller.AppController.TaskAdmin");
            // Admin pages use the TaskAdminController's base URL for both interface and executor.
            baseURL = taskAdminController.getBaseURL(cs);
            executorBaseURL = baseURL;
            taskCategory = TaskFactory.TaskCategory.ALL;
        }
        // A missing or empty pg parameter falls back to the default page name. getPagePath also
        // falls back to the default page when the name is unknown.
        if ((currentPage == null) || (currentPage.equals("")))
        {
            currentPage = interfacePages.getDefaultPageName();
        }

        TaskProcessorAdminContext adminCtx = new TaskProcessorAdminContext();
        adminCtx.setContainerServices(cs);
        adminCtx.setTaskInvoker(state.getTaskInvoker());
        adminCtx.setRequestKeys(state.getRequestKeys());
        TaskFactory taskFactory = this.taskProcInst.getTaskFactory();
        adminCtx.setTaskFactory(taskFactory);

        String taskID = state.getRequestKeys().getValue(URL_PARAM_NAME_TASK_SELECT);
        List<String> taskIDs = taskFactory.getRegisteredTaskIDList(taskCategory);

        Set<String> privateTaskIDs = taskProcInst.getPrivateTaskIDs();
        List<String> taskIDsFiltered = taskIDs;
        // When private tasks are hidden, an ID is dropped if it is in the processor's private set
        // or in the factory's PRIVATE category list, and the remaining IDs keep their order. For
        // example, IDs [a, b, c] with private set {b} and PRIVATE list [c] leave [a].
        if (!taskProcInst.showPrivateTaskIDs())
        {
            taskIDsFiltered = new ArrayList<String>();
            List<String> privateRegisteredTaskIDList = taskFactory.getRegisteredTaskIDList(TaskFactory.TaskCategory.PRIVATE);
            for (String taskIDStr : taskIDs)
            {
                if (!(privateTaskIDs.contains(taskIDStr) || privateRegisteredTaskIDList.contains(taskIDStr)))
                {
                    taskIDsFiltered.add(taskIDStr);
                }
            }
        }

        // When the request selects no task, the first filtered ID is added to the request keys as
        // the selection.
        if ((taskID == null) || (taskID.equals("")))
        {
            state.getRequestKeys().add(URL_PARAM_NAME_TASK_SELECT, (String) taskIDsFiltered.get(0));
        }
        adminCtx.setTaskIDsCollection(taskIDsFiltered);

        List taskEnvelopeNames = this.taskProcInst.getTaskEnvelopeNames(true);

        String taskEnv = state.getRequestKeys().getValue("taskEnv");
        // Without a taskEnv key, the processor's default envelope ID is added to the request keys,
        // just as the task selection is.
        if ((taskEnv == null) || (taskEnv.equals("")))
        {
            state.getRequestKeys().add("taskEnv", this.taskProcInst.getDefaultEnvelopeID());
        }

        adminCtx.setEnvelopeNameIterator(taskEnvelopeNames.iterator());

        // Called after the taskEnv default has been added, so the request state it receives
        // already carries an envelope value.
        TaskProcessorController.TaskEnvelope viewerEnvelope = this.taskProcInst.getTaskEnvelope(state);

        // The resulting list starts with a "--" placeholder option, followed by one option per
        // registered content-type key. The option whose key equals the envelope's default content
        // type is flagged as the default.
        List contentTypeNames = getTaskContentTypes(viewerEnvelope.getDefaultContentType(), "--", "[Default]");
        adminCtx.setContentNameIterator(contentTypeNames.iterator());
        adminCtx.setCurrentPage(currentPage);
        adminCtx.setInterfacePages(interfacePages);
        adminCtx.setInterfaceBaseURL(baseURL);
        adminCtx.setExecutorBaseURL(executorBaseURL);
        adminCtx.setApplicationPath(cs.getApplicationPath());

        cs.setRequestAttribute("com.ralrerix.web.tasks.AdminContext", adminCtx);
        path = getPagePath(interfacePages, currentPage);

        return path;
    }

    private List<OptionInfo> getTaskContentTypes(String defaultContentType, String noDefaultTypeName, String defaultTag)
    {
        List types = new ArrayList();

        TaskViewerController.OptionInfo optionInfo = constructContentTypeOptionInfo(defaultContentType, noDefaultTypeName, defaultTag);

        types.add(optionInfo);

        ContentTypes contentTypes = ContentTypes.getInstance();
        Iterator keyIt = contentTypes.getContentTypeKeys();
        while (keyIt.hasNext())
        {
            optionInfo = constructContentTypeOptionInfo(defaultContentType, (String) keyIt.next(), defaultTag);

            types.add(optionInfo);
        }
        return types;
    }

    private OptionInfo constructContentTypeOptionInfo(String defaultContentType, String key, String defaultTag)
    {
        OptionInfo optionInfo = new OptionInfo();
        // The "--" placeholder submits an empty value, but its shown text stays "--".
        if (key.equals("--"))
            optionInfo.setValue("");
        else {
            optionInfo.setValue(key);
        }
        String titleText = key;
        // The match ignores case. For example, default "xml" with key "XML" gives the text "XML
        // [Default]" and sets isDefault to true.
        if ((defaultContentType != null) && (defaultContentType.equalsIgnoreCase(key)))
        {
            if (defaultTag != null) {
                titleText = titleText + " " + defaultTag;
            }

            optionInfo.setDefault(true);
        }
        optionInfo.setText(titleText);
        return optionInfo;
    }

    /**
     * An unknown page name resolves to the default page's path rather than failing.
     */
    private String getPagePath(TaskProcessorController.InterfacePages pages, String pageName)
    {
        String path;
        if (pages.hasPage(pageName))
        {
            path = pages.getPage(pageName).getPath();
        }
        else
        {
            path = pages.getDefaultPage().getPath();
        }

        return path;
    }

    public void errorAfterRedirect(RequestState rs, Exception ex)
    {
    }

    public String getBaseURL(ContainerServices cs)
    {
        return this.baseURL;
    }

    public ExternalSecurity newExternalSecurity()
    {
        return null;
    }

    /**
     * Each request gets a TaskProcessorRequestState, which is the type getPage casts its
     * RequestState argument to.
     */
    public RequestState newRequestState()
    {
        TaskProcessorRequestState state = new TaskProcessorRequestState();
        return state;
    }

    public void terminateApp()
    {
        this.taskProcInst = null;
    }

    /**
     * Describes one selectable option: the text to show, the value to submit and whether it is the
     * default.
     */
    public static class OptionInfo
    {
        public static String ENVELOPE_CONTENTTYPES_DELIMITER = TaskProcessorController.TaskEnvelope.ENVELOPE_CONTENTTYPES_DELIMITER;
        private String text;
        private String value;
        private boolean isDefault;

        public boolean isDefault()
        {
            return this.isDefault;
        }

        public void setDefault(boolean def)
        {
            this.isDefault = def;
        }

        public String getText()
        {
            return this.text;
        }

        public void setText(String text)
        {
            this.text = text;
        }

        public String getValue()
        {
            return this.value;
        }

        public void setValue(String value)
        {
            this.value = value;
        }
    }
}
