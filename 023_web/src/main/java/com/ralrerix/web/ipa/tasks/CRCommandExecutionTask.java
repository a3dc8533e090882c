/*
 * Supplies the command step that CRBaseTask.processRequest calls once it has validated the session
 * and obtained a session bean; the command runs on that bean and the result's text becomes the
 * response.
 */
package com.ralrerix.web.ipa.tasks;

import com.ralrerix.macmdmgr.Executor.router.ExecutionResult;
import com.ralrerix.macmdmgr.Executor.router.ResultTypeEnum;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.tags.Log;
import com.ralrerix.web.ipa.beans.CRSessionBean;
import com.ralrerix.web.tasks.TaskInternalException;
import com.ralrerix.web.tasks.TaskOutput;

public class CRCommandExecutionTask extends CRBaseTask {
	@Override
	protected void execute(CRSessionBean bean, String command, ResultTypeEnum resultEnum, boolean stopOnErr, TaskOutput output) 
    		throws TaskInternalException{
		Log.logger.logp(Level.FINE, "CRCommandExecutingTask", "execute","Inside the CRCommandExecuting");
		try{
			ExecutionResult result = bean.execute(command, resultEnum, stopOnErr);
			Log.logger.logp(Level.FINE, "CRCommandExecutingTask", "execute","End the execution");
			// A null result writes nothing, leaving the primary content empty.
			if(result  != null){
				Log.logger.logp(Level.FINE, "CRCommandExecutingTask", "execute","ResultSet returned:" + result.toString());
				output.getPrimaryContent(true).append(result.toString());
			}
		}
		catch(Exception e)
		{
			Log.logger.logp(Level.FINE, "CRCommandExecutingTask", "execute","Exception in the CM execution:" + e.getLocalizedMessage());
			// Every exception from the bean is reported as a task internal error with code 1,
			// carrying only its localized message.
			throw new TaskInternalException(1, e.getLocalizedMessage());
		}
	}
}
