package com.ralrerix.web.app.tasks.actions;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.web.app.tasks.architect.json.JSONArray;
import com.ralrerix.web.app.tasks.architect.json.JSONException;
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
 * Handler for multi table cube report partitions. It applies a partition change manipulation to
 * an existing report instance, identified by its message ID, and returns the message ID of the
 * resulting instance in a ROOT block under "msgid".
 */
public class DIChangePartitionHandler
{
	//Mode for change partition
	private static final int MODE_UPDATE_SINGLE_PARTITION = 0;
	private static final int MODE_ADD_MULTI_PARTITION = 1;
	private static final int MODE_SET_SINGLE_PARTITION = 2;
	private static final int MODE_SET_SINGLE_PARTITION_URL = 3;
	private static final int MODE_SET_SINGLE_PARTITION_EMMA = 4;
	private static final int MODE_SET_SINGLE_PARTITION_EXCEL_FILE = 5;

	/**
	 * Only mode 0 reads delTables and only mode 1 reads partitions. Modes 0 and 2 to 4 read
	 * partitionId and addTables, and mode 5 reads the two sheet parameters.
	 */
	public static Block process(WebObjectsFactory factory, String messageID, int mode, String addTables,
			String delTables, String sheetsName, String partitionId, String partitions, String sheetsIndex)
			throws HandlerException
	{
		WebReportSource reportSource = factory.getReportSource();
		String newMsgId = null;
		try
		{
			WebReportInstance reportInstance = reportSource.getInstance(messageID);
			WebReportManipulation reportManipulation = reportInstance.getReportManipulator();
			reportManipulation.setExecutionFlags(17301504);
			reportManipulation.setResultFlags(1234833824);

			String deltaXML = getChangePartitionDeltaXML(mode, addTables, delTables, sheetsName, partitionId,
					partitions, sheetsIndex);
			newMsgId = reportManipulation.applyChanges(deltaXML).getMessageID();
		}
		catch (WebObjectsException e)
		{
			throw new HandlerException(e);
		}
		catch (WebReportValidationException e)
		{
			throw new HandlerException(e);
		}

		// Nothing is written to the block when applyChanges gives no message ID.
		Block rootBlock = BlockFactory.getInstance().newBlock();
		if (newMsgId != null)
		{
			rootBlock.setName("ROOT");
			rootBlock.setOrCreateProperty("msgid", "String", newMsgId);
		}
		return rootBlock;
	}

	/**
	 * This builds the vss/vpr/report_manipulations/report_manipulation envelope, adds one
	 * mode-specific body, and closes it. Every mode rejects an empty list of items to add or
	 * delete.
	 */
	private static String getChangePartitionDeltaXML(int mode, String addTablesValue, String delTablesValue,
			String sheetsNameValue, String id, String partitionsValue, String sheetsIndexValue)
			throws HandlerRequestMalformedException
	{
		XMLBuilder xmlBuilder = new XMLBuilder();
		// Open vss tag
		xmlBuilder.addChild("vss");
		xmlBuilder.addChild("vpr");
		xmlBuilder.addChild("report_manipulations");
		xmlBuilder.addChild("report_manipulation");
		xmlBuilder.addValueTag("report_manipulation_method", 163);

		String[] addTables;
		switch (mode)
		{
		// Update a single partition: delete tables by position and add source tables
		case MODE_UPDATE_SINGLE_PARTITION:
			addTables = StringUtils.split(addTablesValue, ",");
			String[] delTables = StringUtils.split(delTablesValue, ",");
			// A request is rejected only when both lists are empty. Either one alone may be empty.
			if (addTables.length == 0 && delTables.length == 0)
			{
				throw new HandlerRequestMalformedException("Invalid parameters");
			}
			xmlBuilder.addChild("ptabs");
			xmlBuilder.addAttribute("tbid", id);
			xmlBuilder.addAttribute("tp", 2);
			xmlBuilder.addAttribute("op", 4);
			// Delete portion
			for (int i = 0; i < delTables.length; i++)
			{
				xmlBuilder.addChild("ptab");
				xmlBuilder.addAttribute("ix", delTables[i]);
				xmlBuilder.addAttribute("op", 3);
				xmlBuilder.closeElement();
			}
			// Add portion
			for (int i = 0; i < addTables.length; i++)
			{
				xmlBuilder.addChild("ptab");
				xmlBuilder.addAttribute("op", 2);
				xmlBuilder.addChild("stb");
				xmlBuilder.addAttribute("did", addTables[i]);
				xmlBuilder.closeElement();
				xmlBuilder.closeElement();
			}
			xmlBuilder.closeElement();
			break;

		// Add multiple partitions; each entry is "partitionId,table1,...,tableN"
		// and entries are separated by "|"
		case MODE_ADD_MULTI_PARTITION:
			String[] parts = StringUtils.split(partitionsValue, "|");
			int size = parts.length;
			if (size == 0)
			{
				throw new HandlerRequestMalformedException("Invalid parameters");
			}
			String[][] partitions = new String[size][];
			// Every entry is checked before any XML is written. An entry holding only a partition
			// ID, with no tables, fails the whole request.
			for (int i = 0; i < size; i++)
			{
				partitions[i] = StringUtils.split(parts[i], ",");
				if (partitions[i].length <= 1)
				{
					throw new HandlerRequestMalformedException("Invalid parameters");
				}
			}
			for (int i = 0; i < size; i++)
			{
				xmlBuilder.addChild("ptabs");
				xmlBuilder.addAttribute("tbid", partitions[i][0]);
				xmlBuilder.addAttribute("tp", 2);
				xmlBuilder.addAttribute("op", 4);
				// Index 0 holds the partition ID, so the tables start at index 1.
				for (int j = 1; j < partitions[i].length; j++)
				{
					xmlBuilder.addChild("ptab");
					xmlBuilder.addAttribute("op", 2);
					xmlBuilder.addChild("stb");
					xmlBuilder.addAttribute("did", partitions[i][j]);
					xmlBuilder.closeElement();
					xmlBuilder.closeElement();
				}
				xmlBuilder.closeElement();
			}
			break;

		// Set single partitionTable with source tables, URLs or EMMA tables; modes 2 to 4 differ
		// only in the child element written inside each ptab.
		case MODE_SET_SINGLE_PARTITION:
		case MODE_SET_SINGLE_PARTITION_URL:
		case MODE_SET_SINGLE_PARTITION_EMMA:
			addTables = StringUtils.split(addTablesValue, ",");
			if (addTables.length == 0)
			{
				throw new HandlerRequestMalformedException("Invalid parameters");
			}
			xmlBuilder.addChild("ptabs");
			xmlBuilder.addAttribute("tbid", id);
			xmlBuilder.addAttribute("tp", 2);
			xmlBuilder.addAttribute("op", 1);
			// Add portion
			for (int i = 0; i < addTables.length; i++)
			{
				xmlBuilder.addChild("ptab");
				if (mode == MODE_SET_SINGLE_PARTITION)
				{
					xmlBuilder.addChild("stb");
					xmlBuilder.addAttribute("did", addTables[i]);
				}
				else if (mode == MODE_SET_SINGLE_PARTITION_URL)
				{
					xmlBuilder.addChild("url");
					xmlBuilder.addValueTag("address", addTables[i]);
				}
				else
				{
					xmlBuilder.addChild("dtable");
					xmlBuilder.addAttribute("n", addTables[i]);
				}
				xmlBuilder.closeElement();
				xmlBuilder.closeElement();
			}
			xmlBuilder.closeElement();
			break;

		// Set single partitionTable with Excel sheets (names as JSON array, indexes comma separated)
		case MODE_SET_SINGLE_PARTITION_EXCEL_FILE:
			try
			{
				// Sheet names come as a JSON array, so a name may contain commas. Indexes are a
				// plain comma list paired with the names by position.
				JSONArray sheetNames = new JSONArray(sheetsNameValue);
				String[] sheetIndexes = StringUtils.split(sheetsIndexValue, ",");
				if (sheetNames.length() == 0)
				{
					throw new HandlerRequestMalformedException("Invalid parameters");
				}
				xmlBuilder.addChild("ptabs");
				xmlBuilder.addAttribute("tbid", id);
				xmlBuilder.addAttribute("tp", 2);
				xmlBuilder.addAttribute("op", 1);
				// Add portion
				for (int i = 0; i < sheetNames.length(); i++)
				{
					xmlBuilder.addChild("ptab");
					xmlBuilder.addChild("fl");
					xmlBuilder.addAttribute("shn", (String) sheetNames.get(i));
					xmlBuilder.addAttribute("shnb", sheetIndexes[i]);
					xmlBuilder.closeElement();
					xmlBuilder.closeElement();
				}
				xmlBuilder.closeElement();
			}
			catch (JSONException e)
			{
				throw new HandlerRequestMalformedException(e);
			}
			break;

		default:
			throw new HandlerRequestMalformedException("Invalid parameters");
		}

		// Close report_manipulation tag
		xmlBuilder.closeElement();
		xmlBuilder.addValueTag("accept_sql_manipulation", 1);
		xmlBuilder.closeAll();
		return xmlBuilder.toString();
	}
}
