package com.ralrerix.web.app.tasks.actions;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.WebReportInstance;
import com.ralrerix.web.objects.WebReportManipulation;
import com.ralrerix.web.objects.WebReportValidationException;
import com.ralrerix.web.objects.actions.HandlerException;

/**
 * Handler that creates an instance of an incremental refresh report (IRR) and applies the optional
 * delta XML to it.
 */
public class DICreateEmmaIRRReportInstanceHandler
{
	/**
	 * Returns the message ID of the new instance (of the manipulated one when a delta is given), or
	 * null when the server gives none.
	 */
	public static String process(WebObjectsFactory factory, String reportID, String deltaXML, int requestTimeout)
			throws HandlerException
	{
		try
		{
			WebReportInstance instance = factory.getReportSource().getNewInstanceEx(reportID, null, requestTimeout);
			if (StringUtils.isEmpty(deltaXML))
			{
				return instance.getMessageID();
			}
			WebReportManipulation reportManipulation = instance.getReportManipulator();
			reportManipulation.setExecutionFlags(17301504);
			reportManipulation.setResultFlags(1234833824);
			return reportManipulation.applyChanges(deltaXML, requestTimeout).getMessageID();
		}
		catch (WebObjectsException e)
		{
			throw new HandlerException(e);
		}
		catch (WebReportValidationException e)
		{
			throw new HandlerException(e);
		}
	}
}
