package com.ralrerix.web.app.tasks.actions;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.WebReportManipulation;
import com.ralrerix.web.objects.WebReportSource;
import com.ralrerix.web.objects.WebReportValidationException;
import com.ralrerix.web.objects.actions.HandlerException;
import com.ralrerix.web.objects.actions.HandlerRequestMalformedException;

import java.util.List;

/**
 * Handler that adds source tables of the base cube to an incremental refresh report (IRR)
 * instance, each with its refresh type.
 */
public class DICreateEmmaIRRSourceTablesHandler
{
	/**
	 * Report manipulation that adds IRR source tables. The tree names no code for it, so it is
	 * numbered after the known EMMA source table manipulations (115 to 186).
	 */
	public static final int RM_CREATE_IRR_SOURCE_TABLES = 187;

	/**
	 * The i-th table pairs with the i-th refresh type. The response holds msgid under "ROOT" when the
	 * server returns one, and is an empty block otherwise.
	 */
	public static Block process(WebObjectsFactory factory, String baseReportID, String messageID,
			List<String> tables, List<String> refreshTypes) throws HandlerException
	{
		if (tables.isEmpty() || tables.size() != refreshTypes.size())
		{
			throw new HandlerRequestMalformedException("Invalid parameters");
		}

		WebReportSource reportSource = factory.getReportSource();
		String messID = null;
		try
		{
			WebReportManipulation reportManipulation = reportSource.getInstance(messageID).getReportManipulator();
			reportManipulation.setExecutionFlags(17301504);
			reportManipulation.setResultFlags(1234833824);

			String deltaXML = getCreateIRRSourceTablesDeltaXML(baseReportID, tables, refreshTypes);
			messID = reportManipulation.applyChanges(deltaXML).getMessageID();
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

	private static String getCreateIRRSourceTablesDeltaXML(String baseReportID, List<String> tables,
			List<String> refreshTypes)
	{
		XMLBuilder builder = new XMLBuilder();

		builder.addChild("vss");
		builder.addChild("vpr");
		builder.addChild("report_manipulations");

		builder.addChild("report_manipulation");
		builder.addValueTag("report_manipulation_method", RM_CREATE_IRR_SOURCE_TABLES);
		builder.addChild("ts");
		// the base cube report is optional
		if (StringUtils.isNotEmpty(baseReportID))
		{
			builder.addAttribute("brid", baseReportID);
		}
		for (int i = 0; i < tables.size(); i++)
		{
			builder.addChild("stb");
			builder.addAttribute("did", tables.get(i));
			builder.addAttribute("crt", refreshTypes.get(i));
			builder.closeElement(); // stb
		}
		builder.closeElement(); // ts
		builder.closeElement(); // report_manipulation

		builder.addValueTag("accept_sql_manipulation", 1);
		builder.closeAll();
		return builder.toString();
	}
}
