package com.ralrerix.sdk.tasks.writeback;

import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.objects.WebProperty;
import com.ralrerix.web.objects.WebPropertyGroup;
import com.ralrerix.web.objects.WebPropertySet;
import com.ralrerix.web.tasks.AbstractBaseTask;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskRequestContext;

/**
 * Example Task to turn on/off writeback and change the writeback SQL
 */
public class SetReportWritebackSQL extends AbstractBaseTask {

	public SetReportWritebackSQL() {
		//Set a description for the task
		super("Sets the report writeback SQL - using this with ***INSERT TASK NAME HERE*** - Parameter placeholder is {P}");
		
		//This is the default report bean serialized
		addParameterMetadata("rb", "State of the Report", true, null);
		
		//The SQl Skeleton that we are going to use
		addParameterMetadata("writebackSQLSkeleton", "Parameter placeholder is {P}", true, null);
		
		//Enable the Writeback
		addParameterMetadata("enableWritebackSQL", "Boolean value to set if PreSQLWriteback will happen", true, null);
		
		//Session state parameter
		addSessionStateParam(true, null);
	}


	@Override
	public void processRequest(TaskRequestContext ctx, TaskOutput root) throws TaskException {
		//Check for parameters
		this.checkForRequiredParameters(ctx.getRequestKeys());
		
		WebBeanFactory factory = WebBeanFactory.getInstance();
		
		String sqlSkeleton = ctx.getRequestKeys().getValue("writebackSQLSkeleton");
		boolean writebackEnabled = Boolean.parseBoolean(ctx.getRequestKeys().getValue("enableWritebackSQL"));
		boolean reportActive = false;
		
		//Create the reportBean
		try {
			ReportBean rb = (ReportBean) factory.newBean("ReportBean");
			//Set the session
			rb.setSessionInfo(ctx.getWebIServerSession("sessionState", null));
			//restore bean
			rb.restoreStateFromRequest(ctx.getRequestKeys(), "rb");
		
			//Find the property sets
			WebPropertyGroup propertySet = rb.getObjectInfo().getPropertySets();
			WebPropertySet webReportWriteback = propertySet.findItemByName("CustomSQLWriteback");
			
			//Grab the SQL Skeleton
			WebProperty defaultSQLSkeleton = webReportWriteback.findItemByName("SQLSkeleton");
			
			//Grab EnableSQLWriteback
			WebProperty enableSQLWriteback = webReportWriteback.findItemByName("EnableSQLWriteback");
			
			if(enableSQLWriteback.getValue().equals("0")) {	reportActive = false; } else { reportActive = true; }
			
			//Change to the enableSQLWriteback property if needed
			if(writebackEnabled != reportActive) {
				if(writebackEnabled) {
					enableSQLWriteback.setValue(Boolean.toString(writebackEnabled));
				} else {
					enableSQLWriteback.setUseDefault(true);
				}
				enableSQLWriteback.save();
			}
			
			//Change to the new default SQL if needed
			if(!sqlSkeleton.equalsIgnoreCase(defaultSQLSkeleton.getValue())) {
				defaultSQLSkeleton.setValue(sqlSkeleton);
				defaultSQLSkeleton.save();
			}
		} catch (MSTRCheckedException  e) {
			throw new TaskException(e);
		} 
		
	}

}
