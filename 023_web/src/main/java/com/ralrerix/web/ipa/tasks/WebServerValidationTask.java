/*
 * Checks whether a web or mobile server is reachable. An IPAServer is built from the server, port,
 * app path, http and asp parameters and passed to IPAURLConnections.validateWebServer. On success
 * the host name is resolved, its address is looked up, and both are written as "name" and
 * "address" properties on the root block. Any exception inside the try becomes a TaskException
 * made from the server name plus localized descriptor 9809, or WS_ERROR_MSG when that descriptor
 * is null.
 */
package com.ralrerix.web.ipa.tasks;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.tags.Log;
import com.ralrerix.web.app.tasks.AbstractAppTask;
import com.ralrerix.web.app.tasks.AppTaskRequestContext;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.ipa.IPAURLConnections;
import com.ralrerix.web.ipa.IPAUtilsII;
import com.ralrerix.web.ipa.utils.IPAServer;
import com.ralrerix.web.ipa.utils.IPAUtils;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;

public class WebServerValidationTask extends AbstractAppTask
{
	private static final String TASK_DESC = "This will validate if the web server is available";

	private static final String CLASS_NAME = " com.ralrerix.web.ipa.tasks.WebServerValidationTask";

	protected static final String PARAM_NAME_SERVER = "server";

	protected static final String PARAM_NAME_PORT = "port";

	protected static final String PARAM_NAME_APP_PATH = "appPath";

	/**
	 * Property names under which the resolved host name and address are written to the root block.
	 */
	protected static final String SERVER_NAME = "name";

	protected static final String SERVER_ADDRESS = "address";

	public static final String TASK_PARA_SERVER = "server";

	public static final String TASK_PARA_PORT = "port";

	public static final String TASK_PARA_APP_PATH = "appPath";

	public static final String ERROR_MSG = "Server is not available. Please check the machine name, server port or server path.";

	public static final String WS_ERROR_MSG = "is not reachable, please check server status, application path and port.";

	/**
	 * These parameters are registered by field initializers, which run after super(TASK_DESC)
	 * returns and before the rest of the constructor body.
	 */
	private TaskParameterMetadata serverTaskParam = addParameterMetadata(PARAM_NAME_SERVER, "RalreRix web or mobile server name.", true, "",
			"simplestring", null);

	private TaskParameterMetadata portTaskParam = addParameterMetadata(PARAM_NAME_PORT, "RalreRix web or mobile server port number.", true, "",
			"simplestring", null);

	private TaskParameterMetadata appPathTaskParam = addParameterMetadata(PARAM_NAME_APP_PATH, "RalreRix web or mobile server application path.",
			true, "", "simplestring", null);

	/**
	 * The http and asp parameters default to "true" and are passed to IPAServer as raw strings,
	 * without being parsed.
	 */
	private TaskParameterMetadata httpTaskParam = addParameterMetadata(
			"http",
			"Indicate if the RalreRix web server supports https. If the value is false, it will support https.",
			true, "true", "simplestring", null);

	private TaskParameterMetadata aspTaskParam = addParameterMetadata("asp",
			"Indicate if the RalreRix web server is running as asp. If the valuse is false, it is running as J2EE", true, "true", "simplestring",
			null);

	/**
	 * Instantiates a new web server validation task.
	 */
	public WebServerValidationTask()
	{
		super(TASK_DESC);
	}

	/**
	 * Process request.
	 * 
	 * @param info
	 *            the info
	 * @param output
	 *            the output
	 * @throws TaskException
	 *             the task exception
	 */
	@Override
	public void processRequest(TaskRequestContext info, TaskOutput output) throws TaskException
	{
		// if logger is enabled for FINE, write an ENTRY message into log file
		if( Log.logger.isLoggable(Level.FINE) )
			Log.logger.logp(Level.FINE, CLASS_NAME, "processRequest", "ENTRY");

		RequestKeys requestKeys = info.getRequestKeys();
		checkForRequiredParameters(requestKeys);

		String wsName = serverTaskParam.getValue(requestKeys);
		String port = portTaskParam.getValue(requestKeys);
		String app = appPathTaskParam.getValue(requestKeys);
		// The http parameter value is held in this variable and handed to setHttp.
		String server = httpTaskParam.getValue(requestKeys);
		String asp = aspTaskParam.getValue(requestKeys);

		try
		{
			// validate
			IPAServer ipaServer = new IPAServer();
			ipaServer.setName(wsName);
			ipaServer.setPortNum(port);
			ipaServer.setApp(app);
			ipaServer.setHttp(server);
			ipaServer.setASP(asp);

			// Runs before host resolution, so a failed validation skips both the lookups and the
			// output.
			IPAURLConnections.validateWebServer(ipaServer);

			// if validate succeed, return the host name and address
			String name = IPAUtils.getHostName(wsName);
			// The address is looked up from the resolved host name, not from the raw server
			// parameter.
			String address = IPAUtils.getHostAddress(name);
			// create output
			Block oRoot = BlockFactory.getInstance().newBlock();
			// The root block is attached to the primary content before its properties are set.
			info.setRootBlock(oRoot, output.getPrimaryContent(true));
			oRoot.setOrCreateProperty(SERVER_NAME, "String", name);
			oRoot.setOrCreateProperty(SERVER_ADDRESS, "String", address);
		}
		catch( Exception ex )
		{
			String errorMsg = IPAUtilsII.getDescriptor(9809, ((AppTaskRequestContext) info).getAppContext());
			if( errorMsg == null )
			{
				// Used only when descriptor 9809 comes back null.
				errorMsg = WS_ERROR_MSG;
			}
			// For example, with server "web01" and the fallback text, the message reads "web01 is
			// not reachable, please check server status, application path and port."
			throw new TaskException(wsName + " " + errorMsg);
		}

		// The RETURN entry is logged only on success, because every failure throws before reaching
		// this line.
		if( Log.logger.isLoggable(Level.FINE) )
			Log.logger.logp(Level.FINE, CLASS_NAME, "processRequest", "RETURN");
	}
}
