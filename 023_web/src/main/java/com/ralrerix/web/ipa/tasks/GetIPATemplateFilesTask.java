/*
 * Lists the preferences templates as IPAPropertiesTemplate blocks with name, type and modified
 * values under an IPAPropertiesTemplateList root block. Before it reads the list, processRequest
 * registers the sys_defaults template with type Universal and writes the admin configuration file.
 * The first template whose block cannot be built stops the request with a
 * TaskConfigurationException.
 */
package com.ralrerix.web.ipa.tasks;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.tags.Log;
import com.ralrerix.web.app.tasks.AbstractAppTask;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.ipa.IPAAdminCfgWrapper;
import com.ralrerix.web.ipa.IPAAdminPropertiesTemplate;
import com.ralrerix.web.tasks.TaskConfigurationException;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskRequestContext;

import java.util.Iterator;
import java.util.List;

/**
 * Get templates 
 */
public class GetIPATemplateFilesTask extends AbstractAppTask {
	
	private static final String CLASSNAME  = " com.ralrerix.web.ipa.tasks.GetIPATemplateFilesTask";
	
	// Task Properties
	private static final String BLK_TEMPLATES				= "IPAPropertiesTemplateList";	
	private static final String PROP_TEMPLATES_TEMPLATELIST = "templateList";	
	private static final String BLK_TEAMPLATE				= "IPAPropertiesTemplate";		
	private static final String PROP_TEMPLATE_NAME			= "name";
	private static final String PROP_TEMPLATE_TYPE			= "type";	
	private static final String PROP_TEMPLATE_MODIFIED		= "modified";	

	public static final String PARAM_NAME_TEMPLATE ="template";

	
	/**
	 * Constructor
	 */
	public GetIPATemplateFilesTask()
    {
		super("retrieves preferences template files");
    }
	
	/**
	 * Retrieves the list of templates and their details.
	 */
	public void processRequest(TaskRequestContext context, TaskOutput output) throws TaskException {
		if (Log.logger.isLoggable(Level.FINE))
	    {
	        Log.logger.logp(Level.FINE, CLASSNAME, "processRequest", "ENTRY" );
	    }
        
    	//Add the default template and create the file.
        IPAAdminCfgWrapper.getInstance().AddTeamplate("sys_defaults",  String.valueOf("Universal"));
        // Registration and the file write run on every request and before getTempalteList is
        // called, so the list is read only after sys_defaults has been added.
        IPAAdminCfgWrapper.getInstance().createIPAAdminCfgFile();
				
		// Get the main block
		Block templatesBlockRoot = context.getRootBlock(BLK_TEMPLATES, output.getPrimaryContent(true));
		// Create the template list block
		BlockList templateListBlk = BlockFactory.getInstance().newBlockList();
		// The list is attached before the loop fills it, so templates added below reach the output
		// through this reference.
		templatesBlockRoot.getProperty(PROP_TEMPLATES_TEMPLATELIST).setValue(templateListBlk);
		
		List templateList = IPAAdminCfgWrapper.getInstance().getTempalteList();
			
		// populate list of templates
		for (Iterator iter = templateList.iterator(); iter.hasNext();) {
			IPAAdminPropertiesTemplate template = (IPAAdminPropertiesTemplate) iter.next();
			// Only block-building failures are caught here; errors from the wrapper calls above
			// propagate unchanged. Blocks added before a failure remain in the list.
			try {
				
				Block templateBlk = BlockFactory.getInstance().newBlock(BLK_TEAMPLATE);
				templateBlk.getProperty(PROP_TEMPLATE_NAME).setValue(template.getName());				
				templateBlk.getProperty(PROP_TEMPLATE_TYPE).setValue(template.getType());	
				templateBlk.getProperty(PROP_TEMPLATE_MODIFIED).setValue(template.getModified());		
				templateListBlk.add(templateBlk);
				
			} catch (Exception e) {
				throw new TaskConfigurationException("Unable to retrive block: " + e.getMessage());
			}
	    }

    	if (Log.logger.isLoggable(Level.FINE))
	    {
	        Log.logger.logp(Level.FINE, CLASSNAME, "processRequest", "RETURN" );
	    }
	}
	
	
}
