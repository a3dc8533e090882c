/*
 * Handles a request carrying a user procedure's name and text, either writing it as a new file
 * under the web application's procedure directory or sending it straight back to the browser as a
 * downloadable script. processRequest first validates the caller's session, then checks the
 * required parameters, then branches on the optional procedure flag to saveProcedure or
 * saveScript.
 */
package com.ralrerix.web.ipa.tasks;

import com.ralrerix.utils.FileLoader;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.WebAppException;
import com.ralrerix.web.app.tags.Log;
import com.ralrerix.web.app.tasks.AbstractAppTask;
import com.ralrerix.web.app.tasks.AppTaskRequestContext;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.ipa.IPASessionManager;
import com.ralrerix.web.platform.ContainerServices;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;
import com.ralrerix.web.tasks.TaskRequestMalformedException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;

/**
 * This task is to save the user procedure into server file system.
 */
public class SaveIPAWebCMUserProcedureTask extends AbstractAppTask {
	/** Task description **/
	private static final String TASK_DESC = "This will save web command manager user procedure into web server";
	/** Parameter names **/
	public static final String PARAM_FILE_NAME = "filename";
	public static final String PARAM_FILE_CONTENT = "filecontent";
	/**
	 * Optional flag that defaults to true, so a request without it takes the file-saving path.
	 */
	public static final String PARAM_IS_PROCEDURE = "isprocedure"; //indicate if to save the procedure or script
	
	private static final String CLASSNAME = " com.ralrerix.web.ipa.tasks.UploadIPAWebCMUserProcedureTask";

	/** Parameters **/
	private TaskParameterMetadata filenameTaskParam = null;
	private TaskParameterMetadata filecontentTaskParam = null;
	private TaskParameterMetadata isprocedureTaskParam = null;;
	
	/**
	 * Constructor.
	 */		
	public SaveIPAWebCMUserProcedureTask(){
		super(TASK_DESC);
		filenameTaskParam = addParameterMetadata(PARAM_FILE_NAME, "The name of user procedure file",
				true, "", "simplestring", null);
		filecontentTaskParam = addParameterMetadata(PARAM_FILE_CONTENT, "The content of user procedure file",
				true, "", "simplestring", null);		
		isprocedureTaskParam = addParameterMetadata(PARAM_IS_PROCEDURE, "is procedure",
				false, true, "boolean", null);		
	}
	
	/**
	 * Do the job!
	 * @param task_context
	 * @param output
	 * @throws TaskException
	 */
	public void processRequest(TaskRequestContext task_context, TaskOutput output) throws TaskException {
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.logp(Level.FINE, CLASSNAME, "processRequest", "ENTRY");
		}								

		//check login status
		AppTaskRequestContext context = (AppTaskRequestContext)task_context;
		IPASessionManager sm = 
				new IPASessionManager(context.getAppContext());
		try{
			// A failed session check is rethrown as a malformed-request exception, so no file is
			// written or returned for an invalid session.
			sm.validateSession();
		}catch (WebAppException e){
			throw new TaskRequestMalformedException(e.getLocalizedMessage());
		}	
			
		//check validility of input parameters
		RequestKeys keys = task_context.getRequestKeys();
		// Fails the request when filename or filecontent is absent, before any file work starts.
		checkForRequiredParameters(keys);
		
		//get file name
		String fileName = filenameTaskParam.getValue(keys);
		String content = filecontentTaskParam.getValue(keys);
		boolean isProcedure = isprocedureTaskParam.getBooleanValue(keys);

		//save procedure or script
		if(isProcedure){
			this.saveProcedure(fileName, content);
		}else{
			this.saveScript(fileName, content, task_context);
		}
		
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.logp(Level.FINE, CLASSNAME, "processRequest", "RETURN");
		}								
	}
	
	private void saveProcedure(String fileName, String content) throws TaskException{
		//get the file directory
		FileLoader fl = FileLoader.getInstance();
		// The directory is resolved through FileLoader relative to the web application, so the
		// target lies under its WEB-INF folder.
		String ipaEnvDefFileLocation = fl.getRealPath("WEB-INF/ipawebcmprocedures/User_Procedures");
		
		//keep only the last path element so the file stays inside the procedure directory
		String name = (fileName == null) ? fileName : new File(fileName).getName();
		
		//create the file
		File file = new File(ipaEnvDefFileLocation + "/" + name);
		// An existing file of the same name is left unchanged and the call returns without error,
		// so a save never overwrites an earlier procedure.
		if(!file.exists()){
			try{
				// The writer is closed only on success; an IOException from creating or writing
				// the file is wrapped in a TaskException.
				file.createNewFile();
				FileWriter fileWriter = new FileWriter(file.getAbsoluteFile());
		        BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
		        bufferedWriter.write(content);
		        bufferedWriter.close();		
			}catch(IOException e)
			{
				throw new TaskException(e);
			}
		}			
	}
	
	/**
	 * Nothing is stored on the server here: the content goes into the HTTP response as an
	 * attachment named after fileName.
	 */
	private void saveScript(String fileName, String content, TaskRequestContext req) throws TaskException{
		ContainerServices cs = req.getContainerServices();
		cs.setContentType("text/scp");
		// fileName is placed between quotes in the header as given, for example "a.scp" gives
		// attachment;filename="a.scp".
		cs.setHeaderValue("Content-Disposition", "attachment;filename=\"" + fileName + "\"");			
		OutputStream os = cs.getOutputStream();	
		try
		{
			// getBytes uses the platform default charset, so the bytes sent depend on the server's
			// encoding.
			os.write(content.getBytes());
			os.flush();
			// Closing the response stream ends the body, so the task writes nothing to the output
			// after this.
			os.close();
		} catch (IOException e)
		{
			throw new TaskException(e);
		}
	}	
}
