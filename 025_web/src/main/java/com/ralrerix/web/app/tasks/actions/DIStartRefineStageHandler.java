package com.ralrerix.web.app.tasks.actions;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.WebReportInstance;
import com.ralrerix.web.objects.WebReportManipulation;
import com.ralrerix.web.objects.WebReportSource;
import com.ralrerix.web.objects.WebReportValidationException;
import com.ralrerix.web.objects.actions.HandlerException;

/**
 * Handler that starts the refine stage of an EMMA source table; DICancelRefineStageHandler ends it.
 */
public class DIStartRefineStageHandler
{
	/**
	 * Report manipulation that starts the refine stage. The tree names no code for it, so it is
	 * numbered after the known EMMA source table manipulations (115 to 188).
	 */
	public static final int RM_START_REFINE_STAGE = 189;

	/**
	 * The refine flag goes with the table id; the refine XML, when given, is sent inside the table
	 * element as is. Returns the message ID of the resulting instance, or null when the server gives
	 * none.
	 */
	public static String process(WebObjectsFactory factory, String messageID, String srcTblID, String refineXML,
			String refineFlag, int requestTimeout) throws HandlerException
	{
		WebReportSource reportSource = factory.getReportSource();
		String messID = null;
		try
		{
			WebReportInstance instance = reportSource.getInstance(messageID);
			WebReportManipulation reportManipulation = instance.getReportManipulator();
			reportManipulation.setExecutionFlags(17301504);
			reportManipulation.setResultFlags(1234833824);

			String deltaXML = getStartRefineStageDeltaXML(srcTblID, refineXML, refineFlag);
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
		return messID;
	}

	private static String getStartRefineStageDeltaXML(String srcTblID, String refineXML, String refineFlag)
	{
		XMLBuilder builder = new XMLBuilder();

		builder.addChild("vss");
		builder.addChild("vpr");
		builder.addChild("report_manipulations");

		builder.addChild("report_manipulation");
		builder.addValueTag("report_manipulation_method", RM_START_REFINE_STAGE);
		builder.addChild("rimp");
		builder.addAttribute("tbid", srcTblID);
		builder.addAttribute("fg", refineFlag);
		if (StringUtils.isNotEmpty(refineXML))
		{
			builder.addRawXML(refineXML);
		}
		builder.closeElement(); // rimp
		builder.closeElement(); // report_manipulation

		builder.addValueTag("accept_sql_manipulation", 1);
		builder.closeAll();
		return builder.toString();
	}
}
