package com.ralrerix.web.controller;

import com.ralrerix.web.app.beans.HttpRequestKeys;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.platform.ContainerServices;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskStatusCodes;

import javax.servlet.http.HttpServletResponse;

/**
 * provides a simple storage facility for the RequestState for the TaskProcessor
 * controller.
 */
public class TaskProcessorRequestState implements RequestState, TaskStatusCodes {
	/**
	 * constructs a new processing state.
	 */
	public TaskProcessorRequestState() {
		// A new state counts as successful until a controller sets another status, since failure()
		// only checks this field against SC_OK.
		m_processRequestStatusCode = HttpServletResponse.SC_OK;
		m_requestIsComplete = false;
		// USER is the default invoker; TaskViewerController picks viewer pages and the USER task
		// category from it, and admin pages for any other invoker.
		m_taskInvoker = TaskProcessor.TaskInvoker.USER;
		// Content is serialized as binary unless a controller turns this off, which skips
		// character conversion by default.
		m_serializeBinaryContent = true;
	}

	/** Standard Container Services */
	private ContainerServices m_containerServices;

	/**
	 * the request keys for this request (typically just parsed from the
	 * original request).
	 */
	private RequestKeys m_requestKeys;

	/**
	 * set to true when further processing of this request has been
	 * terminated.
	 */
	private boolean m_requestIsComplete;

	/**
	 * a controller can provide an informative status message in the case of a
	 * failure to process a request.
	 */
	private String m_processRequestErrorMessage;

	/**
	 * a controller can provide generated content for a request.
	 */
	private TaskOutput m_generatedContent;

	/**
	 * the HTTP status code that should be returned to the client. The value of
	 * this field is initialized to the constant HttpServletResponse.SC_OK.
	 */
	private int m_processRequestStatusCode;

	/**
	 * a controller can provide a special error code describing the type of
	 * failure to process a request. The value of
	 * m_processRequestTaskErrorCode is null initially, and if the value of it
	 * is null (m_processRequestTaskErrorCode == null) then no task error is
	 * indicated and only the status code is used to indicate the request's
	 * failure.
	 */
	private Integer m_processRequestTaskErrorCode;

	/**
	 * Get the system services object.
	 * 
	 * @return system services container
	 */
	public ContainerServices getContainerServices() {
		return m_containerServices;
	}

	/**
	 * sets the container service for this controller.
	 * 
	 * @param inServices
	 *            services available to the controller
	 */
	public void setContainerServices(ContainerServices inServices) {
		m_containerServices = inServices;
	}

	/**
	 * returns true if further processing of the request should be discontinued.
	 * 
	 * @return true if further processing of the request should be discontinued
	 */
	public boolean requestIsComplete() {
		return m_requestIsComplete;
	}

	/**
	 * returns the processRequestErrorMessage field.
	 * 
	 * @return the processRequestErrorMessage field.
	 */
	public String getProcessRequestErrorMessage() {
		return m_processRequestErrorMessage;
	}

	/**
	 * sets the processRequestErrorMessage field.
	 * 
	 * @param _processRequestErrorMessage
	 *            the _processRequestErrorMessage to set
	 */
	public void setProcessRequestErrorMessage(String _processRequestErrorMessage) {
		m_processRequestErrorMessage = _processRequestErrorMessage;
	}

	/**
	 * gets the generated content field.
	 * 
	 * @return the generated content field.
	 */
	public TaskOutput getGeneratedContent() {
		return m_generatedContent;
	}

	/**
	 * sets the generated content field..
	 * 
	 * @param _generatedContent
	 *            the generated content to set
	 */
	public void setGeneratedContent(TaskOutput _generatedContent) {
		m_generatedContent = _generatedContent;
	}

	/**
	 * returns the processRequestStatusCode field..
	 * 
	 * @return the processRequestStatusCode field.
	 */
	public int getProcessRequestStatusCode() {
		return m_processRequestStatusCode;
	}

	/**
	 * sets the processRequestStatusCode field.
	 * 
	 * @param _processRequestStatusCode
	 *            the _processRequestStatusCode to set
	 */
	public void setProcessRequestStatusCode(int _processRequestStatusCode) {
		m_processRequestStatusCode = _processRequestStatusCode;
	}

	/**
	 * returns the processRequestTaskErrorCode field.
	 * 
	 * @return the processRequestTaskErrorCode field.
	 */
	public Integer getProcessRequestTaskErrorCode() {
		return m_processRequestTaskErrorCode;
	}

	/**
	 * sets the processRequestTaskErrorCode field.
	 * 
	 * @param _processRequestTaskErrorCode
	 *            the _processRequestTaskErrorCode to set
	 */
	public void setProcessRequestTaskErrorCode(Integer _processRequestTaskErrorCode) {
		m_processRequestTaskErrorCode = _processRequestTaskErrorCode;
	}

	/**
	 * returns true if the request ended in a failed state.
	 * 
	 * @return true if the request ended in a failed state
	 */
	public boolean failure() {
		// Only the HTTP status decides failure; a task error code or an error message set while
		// the status stays SC_OK does not count as failure.
		if (m_processRequestStatusCode != HttpServletResponse.SC_OK)
			return true;

		return false;
	}

	/**
	 * returns the request keys.
	 * 
	 * @return requestKeys of the request.
	 */
	public RequestKeys getRequestKeys() {
		// Keys set explicitly, including ones built here earlier, are returned as they are; a null
		// set through setRequestKeys makes the next call build fresh keys.
		if (null != m_requestKeys) {
			return m_requestKeys;
		}

		// The default keys are built from the current container services, so setContainerServices
		// should be called before the first getRequestKeys call.
		HttpRequestKeys keys = new HttpRequestKeys(getContainerServices());
		keys.setKeySpace(7);
		// The built keys are cached, so later calls and any values added to them share one object
		// for the rest of the request.
		m_requestKeys = keys;

		return m_requestKeys;
	}

	/**
	 * sets the requestKeys for this request. This value can be null, and if it
	 * is null, getRequestKeys() will provide a default value built from the
	 * container services attached to this state object.
	 * 
	 * @param inRequestKeys
	 *            The request keys to set.
	 */
	public void setRequestKeys(RequestKeys inRequestKeys) {
		m_requestKeys = inRequestKeys;
	}

	/**
	 * marks this request as completed or not. This is typically done by a
	 * controller to indicate that no further processing should be done on
	 * this request.
	 * 
	 * @param inRequestIsComplete
	 *            Whether the request is complete.
	 */
	public void setRequestIsComplete(boolean inRequestIsComplete) {
		m_requestIsComplete = inRequestIsComplete;
	}

	/**
	 * This attribute indicates whether the current content being returned
	 * should be treated as a binary content type and serialized as such,
	 * instead of as a character stream type where it would be encoded with the
	 * supplied content type encoding.
	 * 
	 * @return true if content is treated as a binary content type.
	 */
	public boolean serializeBinaryContent() {
		return m_serializeBinaryContent;
	}

	/**
	 * This attribute indicates whether the current content being returned
	 * should be treated as a binary content type and serialized as such,
	 * instead of as a character stream type where it would be encoded with the
	 * supplied content type encoding.
	 * 
	 * @param inSerializeBinaryContent
	 *            If true the content will be serialized as binary.
	 */
	public void setSerializeBinaryContent(boolean inSerializeBinaryContent) {
		m_serializeBinaryContent = inSerializeBinaryContent;
	}

	/**
	 * <tt>m_serializeBinaryContent</tt> is true if generated content should be
	 * serialized as binary content without character conversion.
	 */
	private boolean m_serializeBinaryContent;

	/**
	 * returns the taskInvoker for this request.
	 * 
	 * @return taskInvoker type
	 */
	public TaskProcessor.TaskInvoker getTaskInvoker() {
		return m_taskInvoker;
	}

	/**
	 * sets the taskInvoker for the request. The default value is USER.
	 * 
	 * @param taskInvoker
	 *            the invoker that this request is known to use
	 */
	public void setTaskInvoker(TaskProcessor.TaskInvoker taskInvoker) {
		this.m_taskInvoker = taskInvoker;
	}

	/**
	 * <tt>m_taskInvoker</tt> defines the type of invoker that is used for this
	 * request. By default, the type is USER.
	 */
	private TaskProcessor.TaskInvoker m_taskInvoker;

	/**
	 * Returns true when the task asked for its output to be sent compressed.
	 */
	public boolean isCompressionEnabled() {
		return m_compressionEnabled;
	}

	/**
	 * Sets whether the output of the task is sent compressed, as the task's own setting asks.
	 */
	public void setCompressionEnabled(boolean compressionEnabled) {
		this.m_compressionEnabled = compressionEnabled;
	}

	private boolean m_compressionEnabled = false;
}
