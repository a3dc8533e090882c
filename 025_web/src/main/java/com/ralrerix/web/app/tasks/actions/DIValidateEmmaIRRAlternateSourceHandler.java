package com.ralrerix.web.app.tasks.actions;

import com.ralrerix.web.app.tasks.architect.json.JSONArray;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.WebReportInstance;
import com.ralrerix.web.objects.actions.HandlerException;

/**
 * Handler that validates the column names and data types of the alternate source of one table of
 * an incremental refresh report (IRR) instance.
 */
public class DIValidateEmmaIRRAlternateSourceHandler
{
	/**
	 * The table id goes to the server as a one-entry JSON array; a failed validation fails as
	 * HandlerException. On success the source tables of the instance are returned as the server's
	 * JSON.
	 */
	public static String process(WebObjectsFactory factory, String messageID, String tableID)
			throws HandlerException
	{
		try
		{
			WebReportInstance instance = factory.getReportSource().getInstance(messageID);
			instance.validateEmmaSourceTables(new JSONArray().put(tableID).toString());
			return instance.getEmmaSourceTablesAsJSON();
		}
		catch (WebObjectsException e)
		{
			throw new HandlerException(e);
		}
	}
}
