/*
 * Disconnects the application-wide MHA connection held by the MHAAdmin singleton, with entry and
 * exit logged when FINE logging is enabled.
 */
package com.ralrerix.web.ipa.tasks;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.tags.Log;
import com.ralrerix.web.app.tasks.AbstractAppTask;
import com.ralrerix.web.ipa.MHAAdmin;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskRequestContext;

public class MHALogoutTask extends AbstractAppTask {

    private static final String     TASK_DESC           = "This will disconnect from MHA and logout MHA";

    
    private static final String CLASSNAME = " com.ralrerix.web.ipa.tasks.MHALogoutTask";
    
    public MHALogoutTask() {
        super(TASK_DESC);
    }

    public void processRequest(TaskRequestContext context, TaskOutput output) throws TaskException {
    	
    	if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "processRequest", "ENTRY");
		}  
    	
        // Called even though this task registers no parameters of its own.
        checkForRequiredParameters(context.getRequestKeys());

        //disconnects from MHA instance
        MHAAdmin.getInstance().disconnectMHA();
        
        // Logged only after disconnectMHA returns normally.
        if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "processRequest", "RETURN");
		}
    }
}
