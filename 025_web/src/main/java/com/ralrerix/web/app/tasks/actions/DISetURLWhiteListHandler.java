package com.ralrerix.web.app.tasks.actions;

import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectSource;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.WebProjectSettings;
import com.ralrerix.web.objects.WebServerDef;
import com.ralrerix.web.objects.actions.HandlerException;

/**
 * Handler that reads or sets the Data Import URL white list setting of the session's project.
 */
public class DISetURLWhiteListHandler
{
	/**
	 * Project setting that holds the Data Import URL white list. The tree names no ID for it, so it
	 * is numbered after the known project settings (the Data Import ones 115 to 131, statistics 157).
	 */
	public static final int PROJECT_SETTING_DI_URL_WHITE_LIST = 158;

	/**
	 * With a null value the current setting is returned, the empty string when the project has no
	 * such setting. Otherwise the value is set, saved to the server definition and returned.
	 */
	public static String process(WebObjectsFactory factory, WebIServerSession session, String value)
			throws HandlerException
	{
		try
		{
			WebObjectSource source = factory.getObjectSource();
			WebServerDef serverDef = source.getActiveServerDef();
			WebProjectSettings settings = serverDef.getProjectReferences().itemByID(session.getProjectID())
					.getProjectSettings();
			if (value == null)
			{
				return settings.contains(PROJECT_SETTING_DI_URL_WHITE_LIST)
						? settings.getItemByID(PROJECT_SETTING_DI_URL_WHITE_LIST).getValue() : "";
			}
			// The setting mirrors the change into the server definition's delta, which the save applies.
			settings.getItemByID(PROJECT_SETTING_DI_URL_WHITE_LIST).setValue(value);
			serverDef.setApplyOnSave(true);
			source.save(serverDef);
			return value;
		}
		catch (WebObjectsException e)
		{
			throw new HandlerException(e);
		}
		catch (IllegalArgumentException e)
		{
			throw new HandlerException(e);
		}
	}
}
