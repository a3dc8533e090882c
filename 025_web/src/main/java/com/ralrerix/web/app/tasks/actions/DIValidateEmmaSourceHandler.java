package com.ralrerix.web.app.tasks.actions;

import com.ralrerix.web.app.tasks.architect.json.JSONArray;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.WebReportInstance;
import com.ralrerix.web.objects.actions.HandlerException;
import com.ralrerix.web.objects.actions.HandlerRequestMalformedException;

import java.util.List;

/**
 * Handler that validates the source of every selected table of an EMMA report instance (republish
 * workflow).
 */
public class DIValidateEmmaSourceHandler
{
	/**
	 * The table ids go to the server as a JSON array; a failed validation fails as HandlerException.
	 * On success the source tables of the instance are returned as the server's JSON.
	 */
	public static String process(WebObjectsFactory factory, List<String> tableIDs, String messageID)
			throws HandlerException
	{
		if (tableIDs.isEmpty())
		{
			throw new HandlerRequestMalformedException("Invalid parameters");
		}
		try
		{
			WebReportInstance instance = factory.getReportSource().getInstance(messageID);
			instance.validateEmmaSourceTables(new JSONArray(tableIDs).toString());
			return instance.getEmmaSourceTablesAsJSON();
		}
		catch (WebObjectsException e)
		{
			throw new HandlerException(e);
		}
	}
}
