/*
 * Builds the environment list for the login page. processRequest attaches an empty block list to
 * the IPAEnvironmentList root block, then adds one IPAEnvironment block for each environment that
 * IPAEnvironmentWrapper returns. createEnvLoginModesBlk gives each block its id, name and enable
 * values and one string property per login-settings property name. Those values start from the
 * sys_defaults values, and a template used by one of the environment's Web servers replaces a
 * value when it holds 2 or 3. A failure while building any environment block is rethrown as a
 * TaskException, so the request fails.
 */
package com.ralrerix.web.ipa.tasks;

import com.ralrerix.utils.SmartProperties;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.tags.Log;
import com.ralrerix.web.app.tasks.AbstractAppTask;
import com.ralrerix.web.app.tasks.AppTaskRequestContext;
import com.ralrerix.web.beans.WebException;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.ipa.IPAAdminPropertiesMgr;
import com.ralrerix.web.ipa.utils.IPAEnvironment;
import com.ralrerix.web.ipa.utils.IPAEnvironmentWrapper;
import com.ralrerix.web.ipa.utils.IPAServer;
import com.ralrerix.web.tasks.TaskConfigurationException;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskRequestContext;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GetEnvironmentNameTask extends AbstractAppTask{

	private static final String TASK_DESC = "This task will be used by IPA login page to get environment names and authenticatons modes.";
	/**
	 * Used only as the source class name in the FINE entry and return log records.
	 */
	private static final String CLASSNAME  = " com.ralrerix.web.ipa.tasks.GetEnvironmentNameTask";
	
	public GetEnvironmentNameTask()
    {
		super(TASK_DESC);
    }
	
	public void processRequest(TaskRequestContext context, TaskOutput output) throws TaskException {
		if (Log.logger.isLoggable(Level.FINE))
	    {
	        Log.logger.logp(Level.FINE, CLASSNAME, "processRequest", "ENTRY" );
	    }
		
		// Get the main block
		Block envListBlockRoot = context.getRootBlock("IPAEnvironmentList", output.getPrimaryContent(true));
		// Create the environment list block
		BlockList envListBlk = BlockFactory.getInstance().newBlockList();
		// The list is attached to the root before it is filled, so environments added in the loop
		// below reach the output through this same reference.
		envListBlockRoot.getProperty("elementList").setValue(envListBlk);
		
		//Get all environments
		List envList = IPAEnvironmentWrapper.getInstance().getEnvironmentList();
		
		// populate list of environments
		AppContext appContext = ((AppTaskRequestContext)context).getAppContext();
		// Checked and unchecked failures from building a single environment block both end the
		// whole request as a TaskException that wraps the cause.
		try {
			for (Iterator it = envList.iterator(); it.hasNext();){
				IPAEnvironment env = (IPAEnvironment)it.next();
				Block envLoginBlk = createEnvLoginModesBlk(env, appContext);
				envListBlk.add(envLoginBlk);
			}
		}
		catch (Exception ex) {
			throw new TaskException(ex);
		}

    	if (Log.logger.isLoggable(Level.FINE))
	    {
	        Log.logger.logp(Level.FINE, CLASSNAME, "processRequest", "RETURN" );
	    }
	}
	
    /**
     * Returns one IPAEnvironment block whose login-mode values come from the defaults map,
     * replaced per property by the templates of the environment's Web servers. For example, a
     * default of "1" and one server template holding "3" yields "3", while a template holding "1"
     * or no value leaves "1".
     */
    private Block createEnvLoginModesBlk(IPAEnvironment env, AppContext appContext) throws Exception {
        Block block = BlockFactory.getInstance().newBlock("IPAEnvironment");
		block.getProperty("id").setValue(env.getId());
		block.getProperty("name").setValue(env.getName());
		block.getProperty("enable").setValue(env.getEnable());
		
		//getAllI-Servers environment.
		List iSrvList = IPAEnvironmentWrapper.getInstance().getServerList(env.getId(), "Web");
		
	 	try {	
		 	//get login modes
			List prpSet 		= IPAAdminPropertiesMgr.getInstance().getIPALoginSettingsProperties();
			Map dftMode       	= IPAAdminPropertiesMgr.getInstance().getDefaultsValues(appContext);
            // A set is used so that a template shared by several servers is read only once.
            // Servers on sys_defaults are skipped because dftMode already holds those values.
            Set templateNames = new HashSet();
            for(Iterator iter = iSrvList.iterator(); iter.hasNext();) {
                IPAServer server = (IPAServer)iter.next();
                if(StringUtils.isNotEqual(server.getTemplateName(),"sys_defaults")) {
                    templateNames.add(server.getTemplateName());                            
                }
            }
            // for every template used by the servers
	    	for (Iterator it = templateNames.iterator(); it.hasNext();) {
	    		//Get templateName
				String templateName = (String)it.next();
		    	//Get properties
				SmartProperties properties = IPAAdminPropertiesMgr.getInstance().getPropertiesFileHandler(templateName, appContext);
		    	Map iSrvPropMap = IPAAdminPropertiesMgr.getInstance().getNameValuePairsIServerDefaults(properties);
		    	// Only the values "2" and "3" replace the default. When several templates set the
		    	// same property, the template visited last wins, and HashSet iteration gives no
		    	// fixed order.
		    	for (Iterator itLoginMode = prpSet.iterator(); itLoginMode.hasNext();) {
		    		String propName = (String)itLoginMode.next(); 
		    		String propValue = (String)iSrvPropMap.get(propName);
                    if(StringUtils.isEqual(propValue,String.valueOf(3))) {
                        dftMode.put(propName, String.valueOf(3));
                    }
					//otherwise, if the value is 2, set the value as 2.
                    else if(StringUtils.isEqual(propValue,String.valueOf(2))) {
						dftMode.put(propName, String.valueOf(2));
		        	}
                }
	    	}
	    	// Every login-settings property name gets a property on the block, created if missing.
	    	// A name with no default and no override gets a null value.
	    	for (Iterator itLoginMode = prpSet.iterator(); itLoginMode.hasNext();) {
	    		String propName = (String)itLoginMode.next(); 
	    		block.getOrCreateProperty(propName, "String").setValue(dftMode.get(propName));
	    	}
            
		} catch(WebException e) {
			// A WebException stays attached as the cause of a TaskException. Any other exception
			// becomes a TaskConfigurationException that carries only its message text.
			throw new TaskException(e);
	    }
        catch (Exception e) {
        	throw new TaskConfigurationException("Unable to retrive block: " + e.getLocalizedMessage());
        }
	    return block;
	}  
}
