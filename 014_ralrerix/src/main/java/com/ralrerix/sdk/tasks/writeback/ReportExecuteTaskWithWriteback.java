package com.ralrerix.sdk.tasks.writeback;

import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.web.app.tasks.BeanTaskRequestContext;
import com.ralrerix.web.app.tasks.ReportExecutionTask;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebProperty;
import com.ralrerix.web.objects.WebPropertyGroup;
import com.ralrerix.web.objects.WebPropertySet;
import com.ralrerix.web.tasks.TaskConfigurationException;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskInternalException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;
import com.ralrerix.web.tasks.TaskRequestMalformedException;

import java.util.regex.Matcher;

/**
 * This sample task provides writeback ability by multiplexing a SQL query and utilizing RalreRix's 
 * built-in ability to execute SQL from a Pre-Statement into a warehouse.
 * 
 * The SQL skeleton is read from the report's CustomSQLWriteback/SQLSkeleton property. Its {P} placeholders 
 * are filled from the SQLParameters parameter (values separated by ^), and the resulting statements are 
 * stored in the empty Report PreStatement 5 VLDB property, which is reset after execution.
 */
public class ReportExecuteTaskWithWriteback extends ReportExecutionTask {
	
	private final String DELIMITER = "[\\^]";
	private final String PARAMETER_PLACEHOLDER = "{P}";
	private final String REPORT_PRE_STATEMENT = "Report PreStatement 5";
	
	private WebProperty preSQLProperty = null;
	
	//Metadata of the SQLParameters parameter
	private TaskParameterMetadata SQLParams;

	
	/**
	 * We override this method so we can differentiate between the SQLParams and other parameters
	 */
	@Override
	protected void registerParameterMetadata(TaskParameterMetadata paramMetadata) {
		super.registerParameterMetadata(paramMetadata);
		
		//Cache the reference
		if (paramMetadata.getName().equals("SQLParameters")) {
			SQLParams = paramMetadata;
		}
	}
	
	/**
	 * We override this method so we can prepare the pre-statement SQL from the input parameters
	 */
	@Override
	protected void handleEvent (BeanTaskRequestContext context) throws TaskException{
		super.handleEvent(context);	
		
		//Obtain the SQLParameters parameter value and determine if it exists	
		String sqlParams = SQLParams.getValue(context.getRequestKeys());
		
		//SQLParameters parameter exists
		if (sqlParams != null) {
			//Check for other parameters to exist
			this.checkForRequiredParameters(context.getRequestKeys());
			
			//Get the report bean from the context
			ReportBean rb = (ReportBean) context.getWebBean();
			
			rb.setExecutionFlags(65536);
			try {
				//Prepare the SQL statement to be inserted
				//Split the incoming SQL parameters into multiple tokens.
				String[] tokens = sqlParams.split(DELIMITER);
				//Get the SQLSkeleton property
				WebPropertyGroup propGroup = rb.getObjectInfo().getPropertySets();
				WebPropertySet preHasShelf = propGroup.findItemByName("CustomSQLWriteback");
				WebProperty skeleton = preHasShelf.findItemByName("SQLSkeleton");
				//Get the preSQL Skeleton
				String skeletonValue = skeleton.getValue();
				//Find the number of times {P} occurs within the skeleton value
				int placeholdersInSkeleton = this.findInstancesOf(PARAMETER_PLACEHOLDER, skeletonValue);
				//Perform the multiplexing
				String preSQLString = this.generatePreSQL(skeletonValue, placeholdersInSkeleton, tokens);
				
				System.out.println(preSQLString);
				
				//Find the empty Pre Statement 5 in the VLDB properties
				preSQLProperty = this.findEmptyPreSQL(propGroup.findItemByName("VLDB Report"));
								
				if(preSQLProperty != null) {
					preSQLProperty.setValue(preSQLString);
					preSQLProperty.save();
				} else {
					MSTRCheckedException formattingException = new MSTRCheckedException("PreSQL Statement 5 is occupied - Please clear PreSQL Statement 5 in VLDB Properties");
					throw new TaskInternalException(formattingException);
				}	
			} catch (MSTRCheckedException te) {
				throw new TaskInternalException(te);
			}
			//Make sure to set the report flags accordingly
			rb.setExecutionFlags(384);
		}
	}
	
	/**
	 * Checks for an empty PreSQL Statement 5.
	 * @param reportPropGroup the report's VLDB Properties
	 * @return The Pre Statement 5 Property if it is empty, null otherwise
	 */
	private WebProperty findEmptyPreSQL(WebPropertySet reportPropGroup) {
		WebProperty preSql5 = null;
		preSql5 = reportPropGroup.findItemByName(REPORT_PRE_STATEMENT);
		
		if(preSql5.getValue().length() == 0) {
			return preSql5;
		}
		return null;

	}
	
	/**
	 * Repeats the sqlBase once per full set of parameters, each statement ending with a semicolon,
	 * and fills the {P} placeholders with the parameters in order.
	 * @param sqlBase the SQL skeleton containing {P} placeholders
	 * @param placeHolders the number of placeholders in sqlBase
	 * @param parameters the values for the placeholders
	 * @return the generated pre-statement SQL
	 * @throws TaskRequestMalformedException if there are fewer parameters than placeholders
	 */
	private String generatePreSQL(String sqlBase, int placeHolders, String[] parameters) throws TaskRequestMalformedException {
		String preSQLSet = "";
		
		//There are not enough parameters to fill out the SQLSkeleton
		if(parameters.length < placeHolders) {
			throw new TaskRequestMalformedException("Not enough SQL Parameters for the SQL Skeleton");
		}
		
		int statementMultiplier = parameters.length / placeHolders;
		for(int x = 0; x < statementMultiplier; x++) {
			preSQLSet = preSQLSet + sqlBase  + ";";
		}
		
		for(int i = 0; i < parameters.length; i++) {
			preSQLSet = preSQLSet.replaceFirst("\\{P\\}", Matcher.quoteReplacement(parameters[i]));
		}	
		
		return preSQLSet.trim();
	}
	
	/**
	 * Searches through the sqlBase string for the count of searchString tokens. 
	 * @return the number of times searchString occurs after the first character.
	 */
	private int findInstancesOf(String searchString, String sqlBase) {
		int index = 0;
		int placeHolders = 0;
		
		while(index < sqlBase.length()) {
			int newIndex = sqlBase.indexOf(searchString, index + 1);
			if(newIndex == -1) {
				break;
			} else {
				index = newIndex;
				placeHolders++;
			}	
		}
		return placeHolders;
	}
	
	/**
	 * Resets the PreSQL statement if the execution fails.
	 */
	@Override
	public void processRequest(TaskRequestContext context,
			TaskOutput taskOutput) throws TaskException {
		
		try {
			super.processRequest(context, taskOutput);
			//cleanup is done in transformBean
		} catch (TaskException te) {
			//the pre statement is still intact
			try {
				if(preSQLProperty != null) {
					preSQLProperty.setUseDefault(true);
					preSQLProperty.save();
				}
			} catch (WebObjectsException woe) {
				throw new TaskException(woe);
			}
			
			throw te;
		}
	}
	
	/*
	 * We override this method, because the cleanup will be done here.
	 */
	@Override 
	protected void transformBean(BeanTaskRequestContext brc, TaskOutput to) throws TaskConfigurationException {
		super.transformBean(brc, to);
		
		//Clear out the PreSQL statement
		try {
			if(preSQLProperty != null) {
				preSQLProperty.setUseDefault(true);
				preSQLProperty.save();
			}
		} catch (WebObjectsException woe) {
			throw new TaskConfigurationException(woe);
		}
	}
}
