/*
 * Deletes a named configuration template after two guards: the system default template is refused,
 * and so is any template still assigned to a server in the environment. Otherwise it removes the
 * template's properties file, removes the template entry from the admin configuration, and
 * rewrites the configuration file so the change is persisted. Refusals and failures reach the
 * caller as TaskException, with localized descriptor text for the refusals.
 */
package com.ralrerix.web.ipa.tasks;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.tags.Log;
import com.ralrerix.web.app.tasks.AbstractAppTask;
import com.ralrerix.web.app.tasks.AppTaskRequestContext;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebException;
import com.ralrerix.web.ipa.IPAAdminCfgWrapper;
import com.ralrerix.web.ipa.IPAAdminPropertiesMgr;
import com.ralrerix.web.ipa.IPAUtilsII;
import com.ralrerix.web.ipa.utils.IPAEnvironmentWrapper;
import com.ralrerix.web.ipa.utils.IPAServer;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;

import java.util.List;

public class DelIPATemplateFilesTask extends AbstractAppTask {
	private final static String TASK_DESC = "This will delete the configuaton template by name";

	public static final String PARAM_NAME_TEMPLATENAME = "templatename";

	private final static String CLASS_NAME = " com.ralrerix.web.ipa.tasks.DelIPATemplateFilesTask";

	/**
	 * Required; compared case-insensitively against both the reserved name and each server's
	 * template name.
	 */
	private TaskParameterMetadata templatenameTaskParam = addParameterMetadata(PARAM_NAME_TEMPLATENAME, "template name", true,
			"",
			"simplestring", null);

	public DelIPATemplateFilesTask() {
		super(TASK_DESC);
	}

	@Override
	public void processRequest(TaskRequestContext context, TaskOutput response) throws TaskException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "processRequest", "ENTRY");
		}
		
		RequestKeys keys = context.getRequestKeys();
		
		this.checkForRequiredParameters(keys);
		
		AppContext appContext = ((AppTaskRequestContext) context).getAppContext();
		
		String templateName = templatenameTaskParam.getValue(keys);
		// the system default template cannot be deleted
		if(StringUtils.isEqualIgnoreCase(templateName, "sys_defaults"))
		{
			// Descriptor 10627 supplies the localized refusal message.
			String error = IPAUtilsII.getDescriptor(10627, appContext);
			throw new TaskException(error);
		}
		
		List<IPAServer> serverList = IPAEnvironmentWrapper.getInstance().getServerList();
		// Any one server using the template blocks deletion; the message is the template name
		// followed by descriptor 10626.
		for(IPAServer iServer : serverList)
		{
			if(StringUtils.isEqualIgnoreCase(iServer.getTemplateName(), templateName))
			{
				throw new TaskException(templateName + " " + IPAUtilsII.getDescriptor(10626, appContext));
			}
		}
		
		//delete the template's properties file
		try {
			// The file is removed first, so if this throws, the admin configuration is left
			// untouched.
			IPAAdminPropertiesMgr.getInstance().delPropertiesFile(templateName, appContext);
		} catch (WebException e) {
			throw new TaskException(e);
		}
		//delete the template from the admin configuration
		IPAAdminCfgWrapper.getInstance().delTemplate(templateName);
		// sync the xml
		IPAAdminCfgWrapper.getInstance().createIPAAdminCfgFile();
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "processRequest", "RETURN");
		}

	}
}
