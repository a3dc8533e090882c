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

/**
 * Handler to call the RM Edit-Relationship for one relationship between two attributes of an EMMA
 * source table.
 */
public class DIEditRelationshipEMMASourceTableHandler
{
	// relationship edit types that carry an ERType: 1 create, 2 change ertType
	private static final String TYPE_CREATE = "1";
	private static final String TYPE_CHANGE_ERT = "2";

	/**
	 * type is 1 create, 2 change ertType, 3 remove or 8001 flip order; ert is written only for 1 and
	 * 2, and rstp (1 auto, 2 geo, 4 user defined) only when given. The response holds msgid under
	 * "ROOT" when the server returns one, and is an empty block otherwise.
	 */
	public static Block process(WebObjectsFactory factory, String messageID, String srcTblID, String paid,
			String atid, String ert, String type, String rstp) throws HandlerException
	{
		WebReportSource reportSource = factory.getReportSource();
		String messID = null;
		try
		{
			WebReportManipulation reportManipulation = reportSource.getInstance(messageID).getReportManipulator();
			reportManipulation.setExecutionFlags(17301504);
			reportManipulation.setResultFlags(1234833824);

			String deltaXML = getEditRelationshipDeltaXML(srcTblID, paid, atid, ert, type, rstp);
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

	private static String getEditRelationshipDeltaXML(String srcTblID, String paid, String atid, String ert,
			String type, String rstp)
	{
		XMLBuilder builder = new XMLBuilder();

		builder.addChild("vss");
		builder.addChild("vpr");
		builder.addChild("report_manipulations");

		builder.addChild("report_manipulation");
		builder.addValueTag("report_manipulation_method", 123);
		builder.addChild("stb");
		builder.addAttribute("did", srcTblID);

		builder.addChild("relationship");
		builder.addAttribute("tp", type);
		builder.addAttribute("paid", paid);
		builder.addAttribute("atid", atid);
		if (TYPE_CREATE.equals(type) || TYPE_CHANGE_ERT.equals(type))
		{
			builder.addAttribute("ert", ert);
		}
		if (StringUtils.isNotEmpty(rstp))
		{
			builder.addAttribute("relationship_type", rstp);
		}
		builder.closeElement(); // relationship
		builder.closeElement(); // stb
		builder.closeElement(); // report_manipulation

		builder.addValueTag("accept_sql_manipulation", 1);
		builder.closeAll();
		return builder.toString();
	}
}
