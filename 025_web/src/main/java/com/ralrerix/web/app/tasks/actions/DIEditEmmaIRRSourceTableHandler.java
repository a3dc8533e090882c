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
 * Handler that changes the alternate source of tables in an incremental refresh report (IRR)
 * instance.
 */
public class DIEditEmmaIRRSourceTableHandler
{
	/**
	 * Report manipulation that edits IRR source tables. The tree names no code for it, so it is
	 * numbered after the known EMMA source table manipulations (115 to 186) and the IRR source table
	 * creation (187).
	 */
	public static final int RM_EDIT_IRR_SOURCE_TABLES = 188;

	/**
	 * deleteSources and refreshTypes are comma lists lining up by position with tableIDs; either may
	 * be absent. The alternate source is a URL when url is given, else a single warehouse table when
	 * dbTableName is given. The response holds msgid under "ROOT" when the server returns one, and
	 * is an empty block otherwise.
	 */
	public static Block process(WebObjectsFactory factory, String messageID, int sourceType, List<String> tableIDs,
			String deleteSources, String refreshTypes, String dbRoleID, String dbNamespace, String dbTableName,
			String url) throws HandlerException
	{
		String[] deleteFlags = StringUtils.split(deleteSources, ",");
		String[] refreshTypeValues = StringUtils.split(refreshTypes, ",");
		if (tableIDs.isEmpty() || (deleteFlags.length > 0 && deleteFlags.length != tableIDs.size())
				|| (refreshTypeValues.length > 0 && refreshTypeValues.length != tableIDs.size()))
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

			String deltaXML = getEditIRRSourceTableDeltaXML(sourceType, tableIDs, deleteFlags, refreshTypeValues,
					dbRoleID, dbNamespace, dbTableName, url);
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

	private static String getEditIRRSourceTableDeltaXML(int sourceType, List<String> tableIDs, String[] deleteFlags,
			String[] refreshTypes, String dbRoleID, String dbNamespace, String dbTableName, String url)
	{
		XMLBuilder builder = new XMLBuilder();

		builder.addChild("vss");
		builder.addChild("vpr");
		builder.addChild("report_manipulations");

		builder.addChild("report_manipulation");
		builder.addValueTag("report_manipulation_method", RM_EDIT_IRR_SOURCE_TABLES);

		// the alternate source, shared by all the tables
		builder.addChild("asrc");
		builder.addAttribute("tp", sourceType);
		if (StringUtils.isNotEmpty(url))
		{
			builder.addChild("url");
			builder.addValueTag("address", url);
			builder.closeElement(); // url
		}
		else if (StringUtils.isNotEmpty(dbTableName))
		{
			builder.addChild("dtable");
			builder.addAttribute("n", dbTableName);
			builder.addAttribute("dbiid", dbRoleID);
			if (StringUtils.isNotEmpty(dbNamespace))
			{
				builder.addAttribute("ns", dbNamespace);
			}
			builder.closeElement(); // dtable
		}
		builder.closeElement(); // asrc

		builder.addChild("ts");
		for (int i = 0; i < tableIDs.size(); i++)
		{
			builder.addChild("stb");
			builder.addAttribute("did", tableIDs.get(i));
			if (deleteFlags.length > 0)
			{
				builder.addAttribute("del", deleteFlags[i]);
			}
			if (refreshTypes.length > 0)
			{
				builder.addAttribute("crt", refreshTypes[i]);
			}
			builder.closeElement(); // stb
		}
		builder.closeElement(); // ts
		builder.closeElement(); // report_manipulation

		builder.addValueTag("accept_sql_manipulation", 1);
		builder.closeAll();
		return builder.toString();
	}
}
