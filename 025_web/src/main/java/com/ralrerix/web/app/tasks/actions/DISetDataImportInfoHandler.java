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
 * Handler to call the RM Set-Data-Import-Info for a source table of an EMMA report instance.
 */
public class DISetDataImportInfoHandler
{
	/**
	 * The source is one of: a URL (with data role, file type and sheet index), an OAuth source
	 * (data role, source account, user display name and the report file), or a bare sheet index.
	 * The response holds msgid under "ROOT" when the server returns one, and is an empty block
	 * otherwise.
	 */
	public static Block process(WebObjectsFactory factory, String tbID, String dbRoleID, String sourceAccountID,
			String url, String userDisplayName, String reportAddress, String reportDesc, String reportMimetype,
			String reportName, String sheetIndex, String messageID, String fileType) throws HandlerException
	{
		WebReportSource reportSource = factory.getReportSource();
		String messID = null;
		try
		{
			WebReportManipulation reportManipulation = reportSource.getInstance(messageID).getReportManipulator();
			reportManipulation.setExecutionFlags(17301504);
			reportManipulation.setResultFlags(1234833824);

			// The task has no HDFS address, so none is passed.
			messID = reportManipulation.setDataImportInfo(tbID, dbRoleID, sourceAccountID, url, userDisplayName,
					reportAddress, reportDesc, reportMimetype, reportName, sheetIndex, fileType, null).getMessageID();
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
