/*
 * Task administration controller that hands its work to the task processor and task viewer
 * controllers it finds by name in the object registry. initializeApp registers this instance,
 * looks up both delegates and records the deployment name as the base URL. It must run before
 * processRequest or getPage, because both call the delegates. Each request gets a task processor
 * state marked as an admin invocation. Processing goes to the task processor, and getPage then
 * picks a delegate from the status code that processing left on that state.
 */
package com.ralrerix.web.controller;

import com.ralrerix.utils.ObjectRegistry;
import com.ralrerix.web.app.ExternalSecurity;
import com.ralrerix.web.platform.ContainerServices;

public class TaskAdminController implements AppController
{
	private String baseURL;
	private TaskProcessorController taskProcInst = null;
	private TaskViewerController taskViewerInst = null;
	
	public void initializeApp(ContainerServices container){
		ObjectRegistry.getInstance().bind("com.ralrerix.web.controller.AppController.TaskAdmin", this);
		
		//Get TaskProcessorController and TaskViewerController instances from ObjectRegistry
		initializeTaskInstances(container);
		
		// When the deployment name parameter is absent, baseURL stays null and getBaseURL returns
		// null.
		if (container.getInitParameter("servletDeploymentName") !=null){
			baseURL = container.getInitParameter("servletDeploymentName");
		}
	}
	
	//Get TaskProcessorController and TaskViewerController instances from ObjectRegistry
	private void initializeTaskInstances(ContainerServices container){
		taskProcInst = (TaskProcessorController) ObjectRegistry.getInstance().lookup(
				"com.ralrerix.web.controller.AppController.TaskProcessor");
		taskViewerInst = (TaskViewerController) ObjectRegistry.getInstance().lookup(
				"com.ralrerix.web.controller.AppController.TaskViewer");
	}
	
	public RequestState newRequestState(){
		TaskProcessorRequestState tpState = new TaskProcessorRequestState();
		// The ADMIN invoker tag is set here on every new state, so processRequest receives a state
		// that already carries it.
		tpState.setTaskInvoker(TaskProcessor.TaskInvoker.ADMIN);
		return tpState;
	}

	public void errorAfterRedirect(RequestState state, Exception exception){
	}

	public String getBaseURL(ContainerServices container){
		return baseURL;
	}

	public String getPage(RequestState stateIn){
		TaskProcessorRequestState state = (TaskProcessorRequestState)stateIn;
		
		//If StatusCode is 303 (see other) then call getPage of TaskViewerController
		if(state.getProcessRequestStatusCode() == 303){
			return taskViewerInst.getPage(state);
		}else{
		    //For other TaskProcessorControllerResponseCodes call TaskProcessorController.getPage
			return taskProcInst.getPage(state);
		}
	}

	public ExternalSecurity newExternalSecurity(){
		return null;
	}

	public boolean processRequest(RequestState stateIn){
		return taskProcInst.processRequest(stateIn);
	}

	/**
	 * After both delegates are cleared, any later processRequest or getPage call has nothing to
	 * delegate to until initializeApp runs again.
	 */
	public void terminateApp(){
		taskProcInst = null;
		taskViewerInst = null;
	}

}
