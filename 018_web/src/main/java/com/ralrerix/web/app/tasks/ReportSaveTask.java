/*
 * Saves a copy of a report held in a ReportBean under a new name in a chosen folder. The base
 * class captures the parameters it shares with this class as each one is registered, and this
 * class also keeps the view-mode parameter. processRequest runs the base processing first. It then
 * sets the message ID on the bean and takes the target folder, view mode and flags from the
 * request. These go onto the bean's report instance before saveAs is called with the requested
 * name and description.
 */
package com.ralrerix.web.app.tasks;

import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebReportInstance;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskInternalException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;
import com.ralrerix.web.tasks.TaskRequestMalformedException;

public class ReportSaveTask extends AbstractSaveTask
{
	public static final String PARAM_NAME_REPORT_VIEW_MODE = "reportViewMode";
	private TaskParameterMetadata reportViewModeParam;

	/**
	 * The base call comes first so the inherited parameter fields are still filled. This override
	 * only picks out the parameter named "reportViewMode", so reportViewModeParam stays null if no
	 * parameter of that name is registered.
	 */
	@Override
	protected void registerParameterMetadata(TaskParameterMetadata param)
	{
		super.registerParameterMetadata(param);

		String paramName = param.getName();
		if(paramName.equals(PARAM_NAME_REPORT_VIEW_MODE)) {
			this.reportViewModeParam = param;
		}
	}

	@Override
	public void processRequest(TaskRequestContext context, TaskOutput output) throws TaskException
	{
		super.processRequest(context, output);

		MarkupOutput outputBlock = null;

		// Both casts require a BeanTaskRequestContext whose bean is a ReportBean; any other type
		// throws ClassCastException here.
		BeanTaskRequestContext castedContext = (BeanTaskRequestContext)context;
		RequestKeys requestKeys = castedContext.getRequestKeys();
		ReportBean reportBean = (ReportBean)castedContext.getWebBean();

		String messageID = msgIDParam.getValue(requestKeys);
		// The message ID is stored on the bean before the folder lookup and before
		// getReportInstance is called.
		reportBean.setMessageID(messageID);

		// Obtain the folder to save as
		WebFolder folder = getWebFolder(requestKeys, reportBean);

		WebReportInstance reportInstance = null;

		// Try to save as
		try {
			// Obtain the report instance
			reportInstance = reportBean.getReportInstance();
			
			int reportViewMode;
			int flags;
			try {
				// A value such as "abc", or a missing value (Integer.parseInt throws
				// NumberFormatException on null), becomes a malformed-request error that echoes
				// the raw text.
				reportViewMode = Integer.parseInt(reportViewModeParam.getValue(requestKeys));
			} catch(NumberFormatException e) {
				throw new TaskRequestMalformedException("View mode specified is not a number: " + reportViewModeParam.getValue(requestKeys));
			}
			try {
				flags = Integer.parseInt(flagsParam.getValue(requestKeys));
			} catch(NumberFormatException e) {
				throw new TaskRequestMalformedException("Flags specified are not a number: " + flagsParam.getValue(requestKeys));
			}
			
			// Set the report view mode
			reportInstance.setSaveAsDisplayMode(reportViewMode);
			// Set the flags
			reportInstance.setSaveAsFlags(flags);
		} catch(WebBeanException e) {
			// A bean failure while getting the instance is reported as a malformed request, not as
			// an internal error.
			throw new TaskRequestMalformedException("Cannot obtain report instance: " + e.getMessage());
		}
		
		try {
			// Save as
			reportInstance.saveAs(folder,
					nameParam.getValue(requestKeys),
					descParam.getValue(requestKeys));
		} catch(WebObjectsException e) {
			// Failures from the object layer during the save are wrapped as internal task errors.
			throw new TaskInternalException(e);
		}

		output.getPrimaryContent(true).append(outputBlock);
	}

	@Override
	protected void collectData(BeanTaskRequestContext context) throws TaskException
	{
		RequestKeys requestKeys = context.getRequestKeys();

		// This is the same order as processRequest: the message ID goes onto the bean before the
		// base class collects its data.
		String messageID = msgIDParam.getValue(requestKeys);
		((ReportBean)context.getWebBean()).setMessageID(messageID);

		super.collectData(context);
	}
}
