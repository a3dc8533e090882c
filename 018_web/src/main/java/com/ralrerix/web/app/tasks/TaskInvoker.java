package com.ralrerix.web.app.tasks;

import com.ralrerix.utils.ObjectRegistry;
import com.ralrerix.web.beans.GenericRequestKeys;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.controller.TaskProcessorController;
import com.ralrerix.web.controller.TaskProcessorRequestState;
import com.ralrerix.web.platform.ContainerServices;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Utility class that can be used to simplify the programmatic invocation of a Task.
 */
public class TaskInvoker {

    /**
     * Tasks can be invoked only using a valid TaskInfo entity.
     *
     */
    public static class TaskInfo {
        /**
         * Begins to construct a new TaskInfo entity.
         * @param inTaskID  The Task ID to be invoked.
         * @param inContentType  The Content Type to be used during Task invocation.
         * @param inEnv  Optional environment parameter.
         */
        public TaskInfo(String inTaskID, String inContentType, String inEnv) {
            taskID = inTaskID;
            taskContentType = inContentType;
            taskEnv = inEnv;
        }
        
        /**
         * Gets the Task ID for this TaskInfo.
         * @return The Task ID.
         */
        public String getTaskID() {
            return taskID;
        }

        /**
         * Adds another argument to the Task's parameter list.
         * Use this method to add arguments that are particular to the Task being invoked.
         * @param inName  The argument name to be added.
         * @param inValue  The argument value to be set for the new argument.
         */
        public void addTaskParam(String inName, String inValue) {
            if (taskParams == null) {
                taskParams = new HashMap<String, String>();
            }
            
            taskParams.put(inName, inValue);
            
            return;
        }
        
        /**
         * Creates the request keys used to invoke the Task.
         * @return Object of type RequestKeys  An object that contains the Task ID, content type, environment and Task parameters.
         */
        public RequestKeys getRequestKeys() {
            if (taskID == null || taskID.equals("")) {
                System.err.println("getRequestKeys: Missing Task ID!\n");
                throw new IllegalStateException("Missing Task ID");
            }
            RequestKeys gRequestKeys = new GenericRequestKeys();
            
            // Add the Task to be invoked.
            gRequestKeys.add("taskId", taskID);

            // Add the Task's Content Type.  This is optional.
            if (taskContentType != null) {
                gRequestKeys.add("taskContentType", taskContentType);
            }
            
            if (taskEnv != null) {
                gRequestKeys.add("taskEnv", taskEnv);
            }

            // Be sure to handle Task-specific arguments!
            if (taskParams != null) {
                Iterator<Map.Entry<String,String>> iter = taskParams.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry<String,String> taskArg = iter.next();
                    gRequestKeys.add((String)taskArg.getKey(), taskArg.getValue());
                }
            }
            
            return gRequestKeys;
        }

        /**
         * Generates a JavaScript object that represents the TaskInfo entity.
         * The JavaScript object can be stored in a DOM storage area on the client for later use by a different web page.
         * @return String  A JavaScript object containing a serialized form of the TaskInfo entity.
         */
        public String generateJSObject() {
            jsObj = new StringBuilder();
            propsAdded = 0;
            
            jsObj.append("{");
            addJSONProperty("taskId", this.taskID);
            addJSONProperty("taskContentType", this.taskContentType);
            addJSONProperty("taskEnv", this.taskEnv);
            
            if (taskParams != null) {
                Iterator<Map.Entry<String,String>> iter = taskParams.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry<String,String> taskArg = iter.next();
                    addJSONProperty((String)taskArg.getKey(), taskArg.getValue());
                }
            }
            jsObj.append("}");
            
            return jsObj.toString();
        }

        private void addJSONProperty(String inName, String inValue) {
            if (inValue == null) {
                return;
            }
            if (propsAdded>0) jsObj.append(",");
            // escape backslashes and quotes so the value stays inside its string literal
            String escaped = inValue.replace("\\", "\\\\").replace("'", "\\'");
            jsObj.append(inName + ": '" + escaped + "'");
            propsAdded++;
        }
        
        private String taskID;
        private String taskContentType;
        private String taskEnv;
        private Map<String, String> taskParams;
        
        private StringBuilder jsObj;
        private int  propsAdded;
    }
        
    public static class Context {
        /**
         * Starts construction of a new TaskInvocationContext.
         *
         */
        public Context() {
        }

        /**
         * Replaces embedded placeholders in the Context's strings.
         * The Context uses strings that contain placeholders for output status,
         * and this method can be used to fill in those placeholders with actual
         * values.
         * @param inStr  The strings to be updated.
         * @param inPlaceHolder  The placeholder text to be found and replaced in <i>inStr</i>.
         * @param inValue  The new value with which to replace the placeholder.
         */
        public void replacePlaceholder(StringBuilder inStr, String inPlaceHolder, Object inValue) {
            String value;
            if (inStr == null || inPlaceHolder == null) {
                return;
            }
            
            int idx = inStr.indexOf(inPlaceHolder);
            if (idx >= 0) {
                value = inValue.toString();
                inStr.replace(idx, idx+inPlaceHolder.length(), value);
            }
            
            return;
        }
        
        public StringBuilder successTemplate;
        public StringBuilder failureTemplate;
        public ContainerServices containerServices;
        
        public static final String TASK_PLACEHOLDER_CONTENT = "@TASK-CONTENT@";
        public static final String TASK_PLACEHOLDER_STATUS_CODE = "@TASK-STATUS-CODE@";
        public static final String TASK_PLACEHOLDER_ERROR_MSG = "@TASK-ERROR-MSG@";
        public static final String TASK_PLACEHOLDER_ERROR_CODE = "@TASK-ERROR-CODE@";
    }

    /**
     * Invokes a task based on the arguments given in the TaskInfo and InvokeTaskContext entities.
     * @param inTaskInfo  The TaskInfo used for invocation.
     * @param inInvokeContext  The InvokeTaskContext used for invocation. 
     */
    public static String invokeTask(TaskInfo inTaskInfo, Context inInvokeContext) throws IOException {

        // Preliminary validation...
        if (inTaskInfo == null || inInvokeContext == null) {
            return "invokeTask: Either TaskInfo (" + inTaskInfo + ") or InvokeTaskContext (" + inInvokeContext + ") is null!";
        }

        // Obtain the TaskProcessor from the AppController.
        TaskProcessorController taskProc = (TaskProcessorController)ObjectRegistry.getInstance().lookup("com.ralrerix.web.controller.AppController.TaskProcessor");

        // If the TaskProcessor is null, we can't continue.
        if (taskProc == null) {
            return "invokeTask: Error! Unable to obtain TaskProcessorController.\n";
        }
        
        // Create the TaskProcessorRequestState and fill it in.
        TaskProcessorRequestState tpState = (TaskProcessorRequestState)taskProc.newRequestState();
        tpState.setContainerServices(inInvokeContext.containerServices);
        tpState.setRequestKeys(inTaskInfo.getRequestKeys());
        
        // If the Task completed successfully, return its generated content.  On failure, return the Task status code,
        // HTTP error code, and status message.
        String retStr = "";
        if (taskProc.getTaskProcessor().processRequest(tpState)) {
            inInvokeContext.replacePlaceholder(inInvokeContext.successTemplate, Context.TASK_PLACEHOLDER_CONTENT,
                                               tpState.getGeneratedContent().getPrimaryContent(false).getCopyAsString());
            retStr = inInvokeContext.successTemplate.toString();

        } else {
            inInvokeContext.replacePlaceholder(inInvokeContext.failureTemplate, Context.TASK_PLACEHOLDER_ERROR_CODE,
                                               tpState.getProcessRequestTaskErrorCode());
            inInvokeContext.replacePlaceholder(inInvokeContext.failureTemplate, Context.TASK_PLACEHOLDER_ERROR_MSG,
                                               tpState.getProcessRequestErrorMessage());
            inInvokeContext.replacePlaceholder(inInvokeContext.failureTemplate, Context.TASK_PLACEHOLDER_STATUS_CODE,
                                               tpState.getProcessRequestStatusCode());
            retStr = inInvokeContext.failureTemplate.toString();
        }
        
        return retStr;
    }

}
