package com.ralrerix.web.app.tasks.actions;

import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.WebReportManipulation;
import com.ralrerix.web.objects.WebReportSource;
import com.ralrerix.web.objects.WebReportValidationException;
import com.ralrerix.web.objects.actions.HandlerException;

/**
 * Handler that switches the serve mode of the dataset behind a report instance.
 */
public class DIToggleDatasetServeModeHandler
{
	/**
	 * The response holds msgid under "ROOT" when the server returns one, and is an empty block
	 * otherwise.
	 */
	public static Block process(WebObjectsFactory factory, String messageID, int serveMode) throws HandlerException
	{
		WebReportSource reportSource = factory.getReportSource();
		String messID = null;
		try
		{
			WebReportManipulation reportManipulation = reportSource.getInstance(messageID).getReportManipulator();
			reportManipulation.setExecutionFlags(17301504);
			reportManipulation.setResultFlags(1234833824);

			messID = reportManipulation.toggleDatasetServerMode(serveMode).getMessageID();
		}
		catch (WebObjectsException e)
		{
			throw new HandlerException(e);
		}
		catch (WebReportValidationException e)
		{
			throw new HandlerException(e);
		}

		Block responseBlock = BlockFactory.getInstance().newBlock();
		if (messID != null)
		{
			responseBlock.setName("ROOT");
			responseBlock.setOrCreateProperty("msgid", "String", messID);
		}
		return responseBlock;
	}
}
