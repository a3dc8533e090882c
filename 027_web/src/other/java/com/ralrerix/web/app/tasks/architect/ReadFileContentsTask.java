/*
 * Returns the contents of a file chosen by number. The number is looked up as the key "File.<n>"
 * in FileNumberMappings.properties. The file name found there is resolved to a real path through
 * the container services, and that file is read into the task output as XML. Unlike the other
 * tasks here, it adds no session parameter.
 */
package com.ralrerix.web.app.tasks.architect;

import java.util.Properties;

import com.ralrerix.utils.FileLoader;
import com.ralrerix.utils.cache.PropertiesCache;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.tasks.AbstractBaseTask;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;

public class ReadFileContentsTask extends AbstractBaseTask
{		
	public static final String PARAM_FILE_NUMBER = "fileNumber";
	
	protected TaskParameterMetadata fileNumberTaskParam;
	
	/**
	 * This method will create a new task
	 */
	public ReadFileContentsTask ()
	{
		this("This task gets the contents of a text file based on their enumeration number");
	}
	
	protected ReadFileContentsTask (String description)
	{
		super(description);
		
		this.fileNumberTaskParam = this.addParameterMetadata(ReadFileContentsTask.PARAM_FILE_NUMBER, "file number", true, null);
	}
	
	@Override
	public void processRequest (TaskRequestContext context, TaskOutput output) throws TaskException
	{
		//get the request keys from the context
		RequestKeys requestKeys = context.getRequestKeys();
		
		//check for invalid or missing parameters and returns an exception if any issue found
		this.checkForRequiredParameters(requestKeys);
		
		int fileNumber = this.fileNumberTaskParam.getIntValue(requestKeys);
		Properties configProp = PropertiesCache.getProperties("FileNumberMappings.properties");
		// For fileNumber 3 the key is "File.3".
		String filename = configProp.getProperty("File." + fileNumber);
		// A missing mapping becomes an empty name rather than null before the path is resolved.
		if(filename==null) filename = "";
		
		String realPath = FileLoader.getRealPath(filename, context.getContainerServices());
		XMLJSONFactory.getInstance().getXMLJSONConverter().readXMLFileToTaskOutput(context, output, realPath);
	}
}
