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
 * Handler to call the RM Edit-Relationship (123) that detects and builds the relationships of one or
 * more EMMA source tables.
 */
public class DIDetectRelationshipEMMASourceTableHandler
{
	/**
	 * Relationship change type that detects and builds the relationships of a table. The tree names
	 * no type for it, so it is numbered after the known ones (1 create, 2 change ertType, 3 remove,
	 * 8001 flip order) and the clear type (8002).
	 */
	public static final int RELATIONSHIP_TYPE_DETECT = 8003;

	/**
	 * srcTblIDs holds one table id or several, separated by commas. The response holds msgid under
	 * "ROOT" when the server returns one, and is an empty block otherwise.
	 */
	public static Block process(WebObjectsFactory factory, String messageID, int requestTimeout, String srcTblIDs)
			throws HandlerException
	{
		String[] tableIDs = StringUtils.split(srcTblIDs, ",");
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
			reportManipulation.setExecutionFlags(17301504);
			reportManipulation.setResultFlags(1234833824);

			String deltaXML = getDetectRelationshipDeltaXML(tableIDs);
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

	private static String getDetectRelationshipDeltaXML(String[] tableIDs)
	{
		XMLBuilder builder = new XMLBuilder();

		builder.addChild("vss");
		builder.addChild("vpr");
		builder.addChild("report_manipulations");

		for (int i = 0; i < tableIDs.length; i++)
		{
			builder.addChild("report_manipulation");
			builder.addValueTag("report_manipulation_method", 123);
			builder.addChild("stb");
			builder.addAttribute("did", tableIDs[i].trim());
			builder.addChild("relationship");
			builder.addAttribute("tp", RELATIONSHIP_TYPE_DETECT);
			builder.closeElement(); // relationship
			builder.closeElement(); // stb
			builder.closeElement(); // report_manipulation
		}

		builder.addValueTag("accept_sql_manipulation", 1);
		builder.closeAll();
		return builder.toString();
	}
}
