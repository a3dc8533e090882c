/*
 * Validates a single Intelligence Server given by the "server" and "port" parameters. It first
 * checks the pair against the servers already in the environment, then connects using the browser
 * locale id from the app context. A DuplicateIPAServerException is reported with localized
 * descriptor 10630, with the server name substituted for '#'. Any other WebException is rethrown
 * as a TaskException carrying its localized message. Nothing is written to the output on success.
 */
package com.ralrerix.web.ipa.tasks;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.tags.Log;
import com.ralrerix.web.app.tasks.AbstractAppTask;
import com.ralrerix.web.app.tasks.AppTaskRequestContext;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebException;
import com.ralrerix.web.ipa.IPAAdminServersHelper;
import com.ralrerix.web.ipa.IPAUtilsII;
import com.ralrerix.web.ipa.utils.DuplicateIPAServerException;
import com.ralrerix.web.ipa.utils.IPAUtils;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;

/**
 * Validates an Intelligence Server connection and checks it against the existing servers
 */
public class ValidateIServerTask extends AbstractAppTask
{
	private static final String TASK_DESC = "This task validates the Intelligence server port number and also validates against existing Iservers";

	private static final String CLASS_NAME = " com.ralrerix.web.ipa.tasks.ValidateIServerTask";

	protected static final String PARAM_NAME_SERVER = "server";

	protected static final String PARAM_NAME_PORT = "port";

	private TaskParameterMetadata mServerName;

	private TaskParameterMetadata mPort;

	public ValidateIServerTask()
	{
		super(TASK_DESC);

		// Both parameters are required, with an empty default and the simplestring type. They are
		// read as raw strings and never parsed here.
		mServerName = addParameterMetadata(PARAM_NAME_SERVER, "The IServer name", true, "", "simplestring", null);
		mPort = addParameterMetadata(PARAM_NAME_PORT, "Iserver Port", true, "", "simplestring", null);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ralrerix.web.app.tasks.AbstractAppTask#processRequest(com
	 * .ralrerix.web.tasks.TaskRequestContext,
	 * com.ralrerix.web.tasks.TaskOutput)
	 */
	@Override
	public void processRequest(TaskRequestContext info, TaskOutput output) throws TaskException
	{
		// if logger is enabled for FINE, write an ENTRY message into log file
		if( Log.logger.isLoggable(Level.FINE) )
			Log.logger.logp(Level.FINE, CLASS_NAME, "processRequest", "ENTRY");
		
		RequestKeys requestKeys = info.getRequestKeys();
		checkForRequiredParameters(requestKeys);

		String serverName = mServerName.getValue(requestKeys);
		String port = mPort.getValue(requestKeys);
		AppContext appContext = ((AppTaskRequestContext) info).getAppContext();
		try
		{
			// Runs first, so connectServer is reached only when this check returns normally.
			IPAUtils.validateServerExisitsInEnv(serverName, port);
			// The locale id is parsed with Integer.parseInt. A non-numeric value throws
			// NumberFormatException, which neither catch block handles.
			IPAAdminServersHelper.connectServer(serverName, port, Integer.parseInt(appContext.getBrowserLocaleId()));
		}
		catch( DuplicateIPAServerException e )
		{
			// String.replace substitutes every '#' in the descriptor text with the server name.
			String markerText = IPAUtilsII.getDescriptor(10630, appContext).replace("#", serverName);
			throw new TaskException(markerText);
		}
		catch( WebException e )
		{
			throw new TaskException(e.getLocalizedMessage());
		}
		

	}

}
