package com.ralrerix.web.app.tasks.actions;

import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.actions.HandlerException;

/**
 * Handler that lists the attributes of an EMMA cube report instance that qualify for building
 * incremental refresh report filters.
 */
public class DIGetEmmaIRRAttributesHandler
{
	/**
	 * Browse section of the qualified IRR attributes. The tree names no section for it, so it is
	 * numbered after the known source tables section (277).
	 */
	public static final int BROWSE_SECTION_IRR_ATTRIBUTES = 278;

	/**
	 * Returns the server's JSON, browsed with the same item filter, depth and flags as the source
	 * tables.
	 */
	public static String process(WebObjectsFactory factory, String messageID) throws HandlerException
	{
		try
		{
			return factory.getReportSource().getInstance(messageID)
					.getEmmaSourceTablesAsJSON(BROWSE_SECTION_IRR_ATTRIBUTES, 2, 8, 0);
		}
		catch (WebObjectsException e)
		{
			throw new HandlerException(e);
		}
	}
}
