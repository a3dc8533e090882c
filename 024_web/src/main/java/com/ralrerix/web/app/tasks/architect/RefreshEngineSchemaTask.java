/*
 * Checks that the user holds privilege 5, reads an optional schema id and an optional integer flag
 * from the request, and sends one XML command that refreshes the engine schema. processRequest
 * does the privilege and parameter work, then passes the session id to refreshSchema.
 * refreshSchema builds the command string and wraps any API failure in a TaskException.
 */
package com.ralrerix.web.app.tasks.architect;

import com.ralrerix.utils.xml.XMLUtils;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.tasks.AbstractAppTask;
import com.ralrerix.web.app.tasks.AppTaskRequestContext;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.IntWrapper;
import com.ralrerix.webapi.MSTRWebAPIException;
import com.ralrerix.webapi.StringWrapper;

public class RefreshEngineSchemaTask extends AbstractAppTask
{

	public RefreshEngineSchemaTask()
	{
		this("This task lets you refresh the engine schema");
	}

	protected RefreshEngineSchemaTask(String description)
	{
		super(description);
		addSessionStateParam(true,null);
		// The schema id is optional and defaults to an empty string; when it is empty,
		// refreshSchema leaves out the rsesid attribute altogether.
		schemaIDTaskParam = addParameterMetadata("schemaid",
				"The schema id to be worked on", false, "", "guid", null);
		// The flag is optional and defaults to 0; refreshSchema writes it as rsesaf only when it
		// is greater than zero.
		schemaFlagTaskParam = addParameterMetadata("schemaflag",
				"The flag with the action to be performed", false,
				Integer.valueOf(0), "int", null);
	}

	public void processRequest(TaskRequestContext ctx, TaskOutput out)
			throws TaskException
	{
		RequestKeys reqKeys = ctx.getRequestKeys();
		checkForRequiredParameters(reqKeys);
		WebIServerSession session = ctx.getWebIServerSession("sessionState",
				null);
		try
		{
			// A false result and a WebObjectsException from this check both end in the same
			// TaskException with message key mstrWeb.728, so the caller sees one error for both
			// cases.
			boolean hasPrivilege = session.checkUserPrivilege(5);
			if (!hasPrivilege)
			{
				AppContext appContext = ((AppTaskRequestContext) ctx)
						.getAppContext();
				throw new TaskException(appContext.getMessages()
						.getString("mstrWeb.728"));
			}
		}
		catch (WebObjectsException exp)
		{
			AppContext appContext = ((AppTaskRequestContext) ctx)
					.getAppContext();
			throw new TaskException(appContext.getMessages().getString(
					"mstrWeb.728"));
		}
		String schemaId = schemaIDTaskParam.getValue(reqKeys);
		int schemaFlag = schemaFlagTaskParam.getIntValue(reqKeys);
		try
		{
			// The same session id goes into the sid attribute and is passed to sendXMLCommand as
			// the session to run on.
			refreshSchema(session.getSessionID(false), schemaId, schemaFlag);
		}
		catch (WebObjectsException ex)
		{
			throw new TaskException(ex);
		}
	}

	/**
	 * Each optional part first closes the previous attribute's quote, and the final "' />" closes
	 * the last one. For example, flag 2 and id "ab" give <rses sid='S' rsesaf='2' rsesid='ab' />.
	 * The "&" is replaced before the other characters so that the entities added later are not
	 * escaped again.
	 */
	protected String refreshSchema(String sessionID, String sScheId, int sScheflag)
			throws TaskException
	{
		// the schema id comes from the request, so escape it before putting it into the attribute
		String xmlCommand = "<st><sst><st><cmd><rses sid='" + XMLUtils.getResolvedSessionId(sessionID)
				+ (sScheflag > 0 ? "' rsesaf='" + sScheflag : "")
				+ (sScheId.equals("") ? "" : "' rsesid='" + sScheId.replace("&", "&amp;").replace("<", "&lt;")
						.replace(">", "&gt;").replace("'", "&apos;").replace("\"", "&quot;"))
				+ "' /></cmd></st></sst></st>";

		try
		{
			// The server's XML reply is returned as a string, and an MSTRWebAPIException is
			// rewrapped below as a TaskException.
			return DSSXMLClassFactory.getServerSessionInstance()
					.sendXMLCommand(xmlCommand, sessionID, null, 0L,
							new IntWrapper(), new StringWrapper());
		}
		catch (MSTRWebAPIException ex)
		{
			throw new TaskException(ex);
		}
	}

	/**
	 * These hold the same names that the constructor registers for the two parameters.
	 */
	public static final String PARAM_SCHEMAID = "schemaid";
	public static final String PARAM_SCHEMAFLAG = "schemaflag";
	protected TaskParameterMetadata schemaIDTaskParam;
	protected TaskParameterMetadata schemaFlagTaskParam;
}
