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

/**
 * <code>TaskViewerController</code> is the AppController implementation
 * for requests to the task viewer interface pages.
 * 
 */
public class TaskViewerController implements AppController {

	/**
	 * <tt>URL_PARAM_NAME_TASK_SELECT</tt> holds the string of the taskSelect
	 * URL parameter name that may be used to specify the name of the Task that
	 * should be used when executing or performing interface functions for a
	 * particular task.
	 */
	private static final String URL_PARAM_NAME_TASK_SELECT = "taskSelect";

	/**
	 * <tt>URL_PARAM_ADMIN_PAGE</tt> constant value for the name of the URL
	 * parameter used to determine the name of the interface page that should be
	 * used to handle a request.
	 */
	public static final String URL_PARAM_ADMIN_PAGE = "pg";

	/**
	 * <tt>REQ_ATTR_TASK_ADMIN_CONTEXT</tt> is used as the name of the
	 * request attribute in which the Admin Context will be stored during page
	 * processing.
	 */
	public static final String REQ_ATTR_TASK_ADMIN_CONTEXT = "com.ralrerix.web.tasks.AdminContext";

    /**
     * Base URL for the servlet that this controller responds to.
     */
    private String baseURL;
    
    /**
     * this TaskProcessorController is used to retrieve some
     * properties computed by the TaskProcessor, such as the interface pages,
     * the task factory and the task envelopes.
     */
	private TaskProcessorController taskProcInst = null;
	
	/* (non-Javadoc)
     * @see com.ralrerix.web.controller.AppController#initializeApp(com.ralrerix.web.platform.ContainerServices)
     */
    public void initializeApp(ContainerServices inServices) {

        ObjectRegistry objReg = ObjectRegistry.getInstance();
        // Registering under this name lets other controllers look this viewer up by the same
        // string.
        objReg.bind( "com.ralrerix.web.controller.AppController.TaskViewer",
                     (AppController) this );

        // The TaskProcessor controller must already be bound in the registry when this runs, or
        // taskProcInst stays null and getPage fails.
        initializeTaskProcInst(inServices);
        
		// baseURL stays null when the init parameter is missing, and getBaseURL then returns null.
		if (inServices.getInitParameter("servletDeploymentName") != null) {
			baseURL = (String) inServices.getInitParameter("servletDeploymentName");
		}
    }

    /**
     * method to lookup the TaskProcessor controller from the ObjectRegistry.
     * 
     * @param inServices
     */
    private void initializeTaskProcInst(ContainerServices inServices) {
        ObjectRegistry objReg = ObjectRegistry.getInstance();

    	// The cast to TaskProcessorController throws ClassCastException if another kind of
    	// controller is bound under this name.
    	AppController taskProc = (AppController) objReg.lookup("com.ralrerix.web.controller.AppController.TaskProcessor");

    	/**
    	 * the taskProcInst should be an instance of the right type
    	 */
    	this.taskProcInst = (TaskProcessorController) taskProc;
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.controller.AppController#processRequest(com.ralrerix.web.controller.RequestState)
     */
    public boolean processRequest(RequestState pInState) {
    	// This controller does no request processing; all of its work happens in getPage.
    	return true;
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.controller.AppController#getPage(com.ralrerix.web.controller.RequestState)
     */
    public String getPage(RequestState pInState) {
        ContainerServices pServices = pInState.getContainerServices();

        // The cast assumes the state came from newRequestState, which always builds a
        // TaskProcessorRequestState.
        TaskProcessorRequestState inState = (TaskProcessorRequestState)pInState;
        
        String pageName = inState.getRequestKeys().getValue(URL_PARAM_ADMIN_PAGE);
        TaskProcessorController.InterfacePages pages = null;
        String viewerURL = null;
        String execBaseURL = null;
        TaskFactory.TaskCategory taskCategory = null;

        /**
         * choose the pages, URLs and task category depending on the invoker.
         */
        if (inState.getTaskInvoker() == TaskProcessor.TaskInvoker.USER) {
        	/**
        	 * need to retrieve the TaskViewer info
        	 */
        	pages = taskProcInst.getViewerPages();
            viewerURL = getBaseURL(pServices);
            execBaseURL = taskProcInst.getBaseURL(pServices);
            taskCategory = TaskFactory.TaskCategory.USER;
        }
        else {
        	/**
        	 * for Admin we should lookup the TaskAdmin object
        	 */
            AppController admin = (AppController) ObjectRegistry.getInstance().lookup(
                    "com.ralrerix.web.controller.AppController.TaskAdmin");

            /**
        	 * need to retrieve the TaskAdmin info
        	 */
        	pages = taskProcInst.getAdminPages();
            // The TaskAdmin controller must be bound in the registry; a missing entry gives a
            // NullPointerException here.
            viewerURL = ((TaskAdminController) admin).getBaseURL(pServices);
            // For admin requests the viewer and executor share one base URL.
            execBaseURL = viewerURL;
            taskCategory = TaskFactory.TaskCategory.ALL;
        }

        // A missing or empty page name falls back to the default page of the chosen page set.
        if (pageName == null || pageName.equals("")) {
            /**
             * if page name is not defined properly, go to the interface's default page.
             */
            pageName = pages.getDefaultPageName();
        }

        /**
         * Set up the administration context.
         */
        TaskProcessorAdminContext context = new TaskProcessorAdminContext();

        /**
         * set the java servlet container service object
         */
        context.setContainerServices(pServices);

        /**
         * set the invoker for this context so it can be used in the interface
         * pages.
         */
        context.setTaskInvoker(inState.getTaskInvoker());

        /**
         * set the request keys for the task viewer pages.
         */
        context.setRequestKeys(inState.getRequestKeys());

        /**
         * get the task factory object from the task processor controller and
         * set it on the admin page context.
         */
        TaskFactory factory = taskProcInst.getTaskFactory();
        context.setTaskFactory(factory);

        /**
         * retrieve the taskSelect parameter if it is present in the request keys.
         * if the taskSelect parameter is not set, make sure to set it automatically
         * with the first task in the list.
         */
        String taskSelect = inState.getRequestKeys().getValue(URL_PARAM_NAME_TASK_SELECT);

        /**
         * {a} all task IDs registered for the task category.
         */
        List taskList = factory.getRegisteredTaskIDList(taskCategory);

        /**
         * {b} the task IDs that have been flagged as private.
         */
        Set privateTaskList = taskProcInst.getPrivateTaskIDs();

        /**
         * {c} we are either showing all the task IDs (public and private)
         * or just the public task IDs.
         */
        List displayedTaskList = null;
        // Without private IDs shown, the list is copied and filtered, so the factory list itself
        // is left unchanged.
        if (taskProcInst.showPrivateTaskIDs()) {
        	/**
        	 * when showing the private tasks, we just have to include them all
        	 */
        	displayedTaskList = taskList;
        }
        else {
        	/**
        	 * we are showing just the public task IDs if we get here. So,
        	 * we have to remove all the task IDs in the privateTaskList
        	 * from the effective list of displayed Task IDs, i.e. the 
        	 * taskList
        	 */
        	displayedTaskList = new ArrayList();
        	Iterator it = taskList.iterator();
        	while (it.hasNext()) {
        		String taskID = (String) it.next();
        		// Registered order is kept; for example registered IDs [a, b, c] with private {b}
        		// display as [a, c].
        		if (!privateTaskList.contains(taskID))
        			displayedTaskList.add(taskID);
        	}
        }

        // An empty taskSelect is replaced by the first displayed ID; if every task is private or
        // none is registered, get(0) throws IndexOutOfBoundsException.
        if (taskSelect == null || taskSelect.equals("")) {
        	/**
        	 * we have to select the first ID from the displayTaskList
        	 */
        	String firstTaskID = (String) displayedTaskList.get(0);
        	// The value is added to the shared request keys so the interface pages see the
        	// selection as if it came in the URL.
        	inState.getRequestKeys().add(URL_PARAM_NAME_TASK_SELECT, firstTaskID);
        }

        context.setTaskIDsCollection(displayedTaskList);

        /**
         * load a list of content names for the envelopes.  these will be displayed
         * on the pages for multiple selection.
         */
        List envelopeNames = taskProcInst.getTaskEnvelopeNames(true);
        /**
         * make sure the task envelope is known and set in the requestKeys so
         * it can be displayed as the selected envelope throughout the viewer
         */
        String env = inState.getRequestKeys().getValue("taskEnv");
        // The default envelope is stored before getTaskEnvelope(inState) below, which reads the
        // request state, so this step must come first.
        if (env == null || env.equals("")) {
        	/**
        	 * we need to set the default task envelope ID
        	 */
        	inState.getRequestKeys().add("taskEnv", taskProcInst.getDefaultEnvelopeID());
        }
        context.setEnvelopeNameIterator(envelopeNames.iterator());

        /**
         * once we have the taskEnv, we can also set the task specific content
         * types. when constructing the content type drop down for the viewer,
         * include the default content type indication at the beginning of the list.
         */
        String taskContentTypes = taskProcInst.getTaskEnvelope(inState).getDefaultContentType();
        // "--" becomes the first option with an empty value, and the entry matching the envelope's
        // default type gets " [Default]" added to its text.
        List contentNames = getTaskContentTypes(taskContentTypes, "--", "[Default]");
        context.setContentNameIterator(contentNames.iterator());

        /**
         * get the interface page that should be displayed
         */
        context.setCurrentPage(pageName);

        /**
         * add pg, pages, and baseurl to the context
         */
        context.setInterfacePages(pages);
        context.setInterfaceBaseURL(viewerURL);
        context.setExecutorBaseURL(execBaseURL);
        // The context is published as a request attribute below, so every setter must run before
        // that point for the pages to see complete values.
        context.setApplicationPath(pServices.getApplicationPath());

        /**
         * at this point, we are complete setting up the context for the interface
         * pages to display these properties.  these are set as an attribute of the request.
         */
        pServices.setRequestAttribute(REQ_ATTR_TASK_ADMIN_CONTEXT, context);

        /**
    	 * return the page path for this page.
    	 * if the page was not recognized, the default page path is used.
    	 */
        return getPagePath(pages, pageName);
    }

    /**
     * will retrieve a list<OptionInfo> of the content types known for task
     * output. The "--" entry appears first in the list, followed by the
     * registered content types. The entry matching the given default content
     * type is marked by setting the OptionInfo default property to true.
     *
     * @param contentType the name of the content type to treat as the default
     * @param nullEnvText text of the first entry
     * @param defectiveEnvText text appended to the default entry
     * @return the list of options
     */
    private List<OptionInfo> getTaskContentTypes(String contentType, String nullEnvText, String defectiveEnvText) {
        List<OptionInfo> options = new ArrayList<OptionInfo>();

    	/**
         * 1. add the leading entry
         */
        OptionInfo option = constructContentTypeOptionInfo(contentType, nullEnvText, defectiveEnvText);
        options.add(option);

        /**
         * 2. add the registered content types
         */
    	Iterator contentTypeNames = ContentTypes.getInstance().getContentTypeKeys();
    	// Registered content types follow the leading entry in the order the registry iterator
    	// gives.
    	while (contentTypeNames.hasNext()) {
    		String name = (String) contentTypeNames.next();
    		option = constructContentTypeOptionInfo(contentType, name, defectiveEnvText);
    		options.add(option);
    	}

    	/**
    	 * 3. return the options that were constructed
    	 */
    	return options;
    }

    /**
     * constructs an option info object for a particular content Type. 
     * 
     * @param defaultContentType
     * @param contentType
     * @param defectiveContentText
     * @return
     */
    private OptionInfo constructContentTypeOptionInfo(String defaultContentType, String contentType, String defectiveContentText) {
    	OptionInfo option = new OptionInfo();
    	// The "--" placeholder maps to an empty value, so choosing it sends no content type.
    	if (contentType.equals("--")) {
    		option.setValue("");
    	}
    	else
    		option.setValue(contentType);
    	
    	String text = contentType;
    	
    	/**
         * mark the option matching the default content type.
         */
    	if (defaultContentType != null && defaultContentType.equalsIgnoreCase(contentType)) {
    		if (defectiveContentText != null) {
    			text += " " + defectiveContentText;
    		}
    		
    		option.setDefault(true);
    	}
    	
    	option.setText(text);
    	
    	return option;
    }

    /**
     * Retrieve the page path given a name (i.e. identifier).
     *
     * @param pages to retrieve the page from.
     * @param pageName identifier.
     * @return the path of the given page.
     */
    private String getPagePath(TaskProcessorController.InterfacePages pages, String pageName) {
        if (pages.hasPage(pageName)) {
            return pages.getPage(pageName).getPath();
        }

        // Unknown page names fall back to the default page instead of failing.
        return pages.getDefaultPage().getPath();
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.controller.AppController#errorAfterRedirect(com.ralrerix.web.controller.RequestState, java.lang.Exception)
     */
    public void errorAfterRedirect(RequestState pInState, Exception e) {
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.controller.AppController#getBaseURL(com.ralrerix.web.platform.ContainerServices)
     */
    public String getBaseURL(ContainerServices pServices) {
        return baseURL;
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.controller.AppController#newExternalSecurity()
     */
    public ExternalSecurity newExternalSecurity() {
        return null;
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.controller.AppController#newRequestState()
     */
    public RequestState newRequestState() {
        // The viewer's request state type is shared with the task processor so getPage can cast it
        // back.
        return (RequestState) new TaskProcessorRequestState();
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.controller.AppController#terminateApp()
     */
    public void terminateApp() {
    	// After termination getPage would throw until initializeApp runs again.
    	taskProcInst = null;
    }

	/**
	 * One entry of a content type drop down: text is shown, value is submitted, and isDefault
	 * marks the preselected entry.
	 */
	public static class OptionInfo {
		/** Separates the envelope name, its content types and its default content type in an option. */
		public static final String ENVELOPE_CONTENTTYPES_DELIMITER = ";";

		private String text;
		private String value;
		private boolean isDefault;

		public boolean isDefault() {
			return isDefault;
		}

		public void setDefault(boolean isDefault) {
			this.isDefault = isDefault;
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}
	}
}
