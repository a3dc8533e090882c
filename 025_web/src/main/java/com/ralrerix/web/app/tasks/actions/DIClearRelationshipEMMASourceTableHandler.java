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

/**
 * Handler to call the RM Edit-Relationship (123) that clears the relationships of one or more EMMA
 * source tables.
 */
public class DIClearRelationshipEMMASourceTableHandler
{
	/**
	 * Relationship change type that clears every relationship of a table. The tree names no type for
	 * it, so it is numbered after the known ones (1 create, 2 change ertType, 3 remove, 8001 flip
	 * order).
	 */
	public static final int RELATIONSHIP_TYPE_CLEAR = 8002;

	/**
	 * srcTblIDs holds one table id or several, separated by commas; when it is empty the stb element
	 * names no table, so the relationships of all source tables of the instance are cleared. The
	 * response holds msgid under "ROOT" when the server returns one, and is an empty block otherwise.
	 */
	public static Block process(WebObjectsFactory factory, String messageID, int requestTimeout, String srcTblIDs)
			throws HandlerException
	{
		WebReportSource reportSource = factory.getReportSource();
		String messID = null;
		try
		{
			WebReportInstance instance = reportSource.getInstance(messageID);
			WebReportManipulation reportManipulation = instance.getReportManipulator();
			reportManipulation.setExecutionFlags(17301504);
			reportManipulation.setResultFlags(1234833824);

			String deltaXML = getClearRelationshipDeltaXML(StringUtils.split(srcTblIDs, ","));
			messID = reportManipulation.applyChanges(deltaXML, requestTimeout).getMessageID();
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

	private static String getClearRelationshipDeltaXML(String[] tableIDs)
	{
		XMLBuilder builder = new XMLBuilder();

		builder.addChild("vss");
		builder.addChild("vpr");
		builder.addChild("report_manipulations");

		if (tableIDs.length == 0)
		{
			addClearRelationshipManipulation(builder, null);
		}
		for (int i = 0; i < tableIDs.length; i++)
		{
			addClearRelationshipManipulation(builder, tableIDs[i].trim());
		}

		builder.addValueTag("accept_sql_manipulation", 1);
		builder.closeAll();
		return builder.toString();
	}

	private static void addClearRelationshipManipulation(XMLBuilder builder, String srcTblID)
	{
		builder.addChild("report_manipulation");
		builder.addValueTag("report_manipulation_method", 123);
		builder.addChild("stb");
		if (srcTblID != null)
		{
			builder.addAttribute("did", srcTblID);
		}
		builder.addChild("relationship");
		builder.addAttribute("tp", RELATIONSHIP_TYPE_CLEAR);
		builder.closeElement(); // relationship
		builder.closeElement(); // stb
		builder.closeElement(); // report_manipulation
	}
}
