package com.ralrerix.web.app.tasks;

import com.ralrerix.web.app.WebAppException;
import com.ralrerix.web.app.WebAppSessionManager;
import com.ralrerix.web.app.beans.WebAppSessionManagerImpl;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.tasks.AbstractBaseTask;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskInternalException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;

/**
 * Creates a session before any project is chosen and returns its saved state so the client can
 * reuse it.
 */
public class LoginFirstTask extends AbstractBaseTask {

    /**
     * The password for the Intelligence Server security context.
     */
    public static final String PARAM_NAME_PASSWORD = "Pwd";
    
    /**
     * The login name used to connect to the Intelligence Server.
     */
    public static final String PARAM_NAME_LOGIN = "Uid";
    
    /**
     * The authMode property which determines the type of credentials used
     * upon creating a session to the Intelligence Server. See EnumDSSXMLAuthModes
     * for details.
     */
    public static final String PARAM_NAME_AUTH_MODE = "ConnMode";
    
    /**
     * This is a description that is returned to the calling client about what
     * type of task this is.
     */
    private static final String TASK_DESC = "This creates a new Login First Intelligence " +
            "Server session.";
    
    /**
     * The root block's name that should be returned by this page task.
     */
    public static final String BLOCK_NAME_LOGINTASKDATA = "LoginTaskData";
    
    /**
     * A property contained within the root Block of this task that contains the
     * new sessionState value.
     */
    public static final String PROP_NAME_LOGINTASKDATA_SESSION_STATE = "sessionState";
    
    /**
     * A property contained within the root Block of this task that contains
     * a String user name.
     */
    private static final String PROP_NAME_LOGINTASKDATA_NAME = "name";
    
    /**
     * The application-specific argument for Application Type.
     */
    public static final String PARAM_NAME_APPLICATION_TYPE = "appType";

    // -----------------------------------------------------------------------
    // Task parameter metadata members.
    // -----------------------------------------------------------------------

    protected TaskParameterMetadata loginTaskParam;

    protected TaskParameterMetadata passwordTaskParam;

    protected TaskParameterMetadata authModeTaskParam;   

    /**
     * The application type as an enum from EnumDSSXMLApplicationType,
     * represented as an integer.
     */
    protected TaskParameterMetadata applicationTypeTaskParam;
    
    /**
     * Creates a new LoginFirstTask with the specified task description.
     *
     * @param description The task description as a String.
     */
    protected LoginFirstTask(String description) {
        // Registers no login parameter here; only password, auth mode and application type are
        // declared.
        super(description);

        passwordTaskParam = addParameterMetadata(PARAM_NAME_PASSWORD,
                "The password for the specified RalreRix user.",
                false,
                null);

        // Auth mode defaults to 1 when the request omits ConnMode.
        authModeTaskParam = addParameterMetadata(PARAM_NAME_AUTH_MODE,
                "The authMode property which determines the type of credentials used "
                + "upon creating a session to the Intelligence Server. See EnumDSSXMLAuthModes "
                + "for details.",
                false,
                String.valueOf(1),
                "int",
                null);
        
        // Application type defaults to 6 when appType is absent.
        applicationTypeTaskParam = addParameterMetadata(PARAM_NAME_APPLICATION_TYPE,
                "The application type parameter. See EnumDSSXMLApplicationType for details.",
                false,
                Integer.valueOf(6),
                "int",
                null);
    }

    /**
     * Returns a new AppTaskRequestContext for this task.
     */
    @Override
    public TaskRequestContext newRequestContext() {
      // processRequest casts the context to AppTaskRequestContext, so this override must keep
      // returning that type.
      return new AppTaskRequestContext();
    }
    
    /**
     * Creates a new LoginFirstTask with the default description.
     */
    public LoginFirstTask() {
        this(TASK_DESC);
    }
    
    void buildResponse(TaskOutput out, TaskRequestContext ctx,
            WebAppSessionManager sessionManager) throws TaskException {
        // The root block is created in the primary content before configure fills its properties.
        configure(getRootBlock(ctx, out), ctx, sessionManager);
    }

    Block getRootBlock(TaskRequestContext ctx, TaskOutput out) 
        throws TaskException {
        return ctx.getRootBlock(BLOCK_NAME_LOGINTASKDATA, out.getPrimaryContent(true));
    }

    protected String configure(Block rootBlock,
            TaskRequestContext ctx, WebAppSessionManager sessionManager) throws TaskException {
        // Save the current session state to a string.
        String sessionState = sessionManager.saveState(1);
        
        // Set the sessionState value in the task root block.
        rootBlock.getProperty(PROP_NAME_LOGINTASKDATA_SESSION_STATE).setValue(sessionState);
        
        // Set the name parameter in the task root block (if it is not null).
        String name = sessionManager.getActiveSession().getLogin();
        // The name property is left unset rather than set to null when the session has no login.
        if (name != null)
            rootBlock.getProperty(PROP_NAME_LOGINTASKDATA_NAME).setValue(name);
            
        // Returned so subclasses can reuse the saved state after the block is filled.
        return sessionState;
    }
    
    @Override
    public void processRequest(TaskRequestContext reqCtx, TaskOutput out) throws TaskException {
        // Assumes the app session manager is a WebAppSessionManagerImpl; any other type fails with
        // ClassCastException.
        WebAppSessionManager sessionManager = (WebAppSessionManagerImpl) ((AppTaskRequestContext)reqCtx)
                .getAppContext().getAppSessionManager();
        // Read before the try, so a bad appType value is reported outside the WebAppException
        // handling.
        int appType = applicationTypeTaskParam.getIntValue(reqCtx.getRequestKeys());
        try {
            // create session
            sessionManager.createLoginFirstSession().setApplicationType(appType);

            // get available projects
            sessionManager.getProjectsList();
            
            // Runs after the project list is loaded, so the saved session state includes that
            // list.
            buildResponse(out, reqCtx, sessionManager);
            
        } catch (WebAppException e) {
            // Keeps the server's error code instead of a fixed 500.
            throw new TaskInternalException(e.getErrorCode(), e.getLocalizedMessage());
        }
    }
    
}
