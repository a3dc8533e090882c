/*
 * Splits a comma list of source table ids, builds one delete-table report manipulation (method
 * 117) naming every table, applies it to the report instance found by message id, and returns any
 * resulting message id in a response block. Errors from the report objects are rethrown as
 * HandlerException.
 */
package com.ralrerix.web.app.tasks.actions;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.WebReportInstance;
import com.ralrerix.web.objects.WebReportManipulation;
import com.ralrerix.web.objects.WebReportSource;
import com.ralrerix.web.objects.WebReportValidationException;
import com.ralrerix.web.objects.actions.HandlerException;
import com.ralrerix.web.objects.actions.HandlerRequestMalformedException;

/**
 * Handler to call the RM Delete-Table for one or more EMMA source tables.
 */
public class DIRemoveEMMASourceTableHandler
{
	/**
	 * srcTblIDs holds one table id or several, separated by commas. The response holds msgid under
	 * "ROOT" when the server returns one, and is an empty block otherwise.
	 */
	public static Block process(WebObjectsFactory factory, String messageID, String srcTblIDs) throws HandlerException
	{
		String[] tableIDs = StringUtils.split(srcTblIDs, ",");
		// With no ids there is nothing to delete, so the request fails before any report instance
		// is fetched.
		if (tableIDs.length == 0)
		{
			throw new HandlerRequestMalformedException("Invalid parameters");
		}

		WebReportSource reportSource = factory.getReportSource();
		String messID = null;
		try
		{
			WebReportInstance instance = reportSource.getInstance(messageID);
			WebReportManipulation reportManipulation = instance.getReportManipulator();
			// Both flags are set on the manipulator before applyChanges, so that call runs with
			// them.
			reportManipulation.setExecutionFlags(17301504);
			reportManipulation.setResultFlags(1234833824);

			messID = reportManipulation.applyChanges(getRemoveSourceTableDeltaXML(tableIDs)).getMessageID();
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
		// Without a message id the block stays unnamed and empty, and is returned that way.
		if (messID != null)
		{
			responseBlock.setName("ROOT");
			responseBlock.setOrCreateProperty("msgid", "String", messID);
		}
		return responseBlock;
	}

	private static String getRemoveSourceTableDeltaXML(String[] tableIDs)
	{
		XMLBuilder builder = new XMLBuilder();

		builder.addChild("vss");
		builder.addChild("vpr");
		builder.addChild("report_manipulations");

		builder.addChild("report_manipulation");
		builder.addValueTag("report_manipulation_method", 117); //deleteTable
		builder.addChild("ts");
		// All ids go into one ts element of a single manipulation; each is trimmed, so "12, 34"
		// yields stb elements with did "12" and "34".
		for (int i = 0; i < tableIDs.length; i++)
		{
			builder.addChild("stb");
			builder.addAttribute("did", tableIDs[i].trim());
			builder.closeElement(); // stb
		}
		builder.closeElement(); // ts
		builder.closeElement(); // report_manipulation

		// The manipulation element is already closed, so these two value tags follow it inside
		// report_manipulations; closeAll then closes report_manipulations, vpr and vss.
		builder.addValueTag("accept_partial_result", 1);
		builder.addValueTag("accept_sql_manipulation", 1);
		builder.closeAll();
		return builder.toString();
	}
}
