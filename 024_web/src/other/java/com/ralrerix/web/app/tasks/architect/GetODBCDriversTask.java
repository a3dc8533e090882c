/*
 * Asks the server for the installed ODBC drivers, parses the reply with SAX, and returns a block
 * holding a "Drivers" list that processRequest sets as the root block. getDrivers sends a godn
 * command and returns the reply as text. process re-encodes that text as UTF-8 bytes and feeds it
 * to DriversParser. The parser ignores element boundaries and turns each text chunk into one entry
 * with a name, an upper-case name and a title.
 */
package com.ralrerix.web.app.tasks.architect;

import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.utils.xml.XMLUtils;
import com.ralrerix.web.app.tasks.architect.utils.ParserUtils;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.tasks.AbstractBaseTask;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskRequestContext;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.IntWrapper;
import com.ralrerix.webapi.MSTRWebAPIException;
import com.ralrerix.webapi.StringWrapper;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GetODBCDriversTask extends AbstractBaseTask
{

	public GetODBCDriversTask()
	{
		this("This task gets all the ODBC Drivers from the IServer");
	}

	protected GetODBCDriversTask(String description)
	{
		super(description);
		addSessionStateParam(false, null);
	}

	public void processRequest(TaskRequestContext ctx, TaskOutput out) throws TaskException
	{
		checkForRequiredParameters(ctx.getRequestKeys());
		WebObjectsFactory factory = ctx.getWebIServerSession("sessionState", null).getFactory();
		try
		{
			// Any exception from process, including a parse failure or a feature-setting failure,
			// is wrapped in a TaskException here.
			ctx.setRootBlock(process(factory), out.getPrimaryContent(true));
		}
		catch (Exception ex)
		{
			throw new TaskException(ex);
		}
	}

	public Block process(WebObjectsFactory factory) throws Exception
	{
		// A new factory is created on each call, so these feature settings affect only the parser
		// built here.
		SAXParserFactory spf = SAXParserFactory.newInstance();
		SAXParser parser;
		try
		{
			// keep external entities and DTDs out of the parsed response
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			parser = spf.newSAXParser();
		}
		catch (Exception ex)
		{
			// If the parser rejects any of these features, the task stops instead of parsing with
			// default settings.
			throw new TaskException(ex);
		}
		String temp = getDrivers(factory.getIServerSession().getSessionID(false));
		ByteArrayInputStream bis = new ByteArrayInputStream(temp.getBytes("UTF-8"));
		// This empty block is handed to DriversParser, whose constructor attaches the Drivers
		// list; parse then fills that list in place.
		Block initBlk = BlockFactory.getInstance().newBlock();
		parser.parse(bis, new DriversParser(initBlk));
		return initBlk;
	}

	protected String getDrivers(String aSessionID) throws TaskException
	{
		// The builder gets a godn child and the resolved session id, and closeAll ends every open
		// element before toString is called.
		XMLBuilder xmlCommand = ParserUtils.basicXMLBbuilder();
		xmlCommand.addChild("godn");
		XMLUtils.appendResolvedSessionId(aSessionID, xmlCommand);
		xmlCommand.closeAll();
		IntWrapper status = new IntWrapper();
		StringWrapper errorMsg = new StringWrapper();
		byte xmlDoc[];
		try
		{
			xmlDoc = DSSXMLClassFactory.getServerSessionInstance().sendBinaryXMLCommand(xmlCommand.toString(), aSessionID, null, 0L, status, errorMsg);
		}
		catch (MSTRWebAPIException ex)
		{
			throw new TaskException(ex);
		}
		// new String(byte[]) decodes the reply with the platform default charset.
		return new String(xmlDoc);
	}

	private static class DriversParser extends DefaultHandler
	{

		/**
		 * Start and end tags add nothing, so tag names and nesting do not shape the output; only
		 * character data counts.
		 */
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
		{
		}

		public void endElement(String uri, String localName, String qName) throws SAXException
		{
		}

		/**
		 * Each call adds one entry, so the number of entries follows the number of text chunks the
		 * parser reports, not the number of elements.
		 */
		public void characters(char ch[], int start, int length) throws SAXException
		{
			String string = new String(ch, start, length);
			Block value = BlockFactory.getInstance().newBlock();
			value.setOrCreateProperty("n", "String", string);
			// toUpperCase uses the default locale, so nU follows that locale's casing rules.
			value.setOrCreateProperty("nU", "String", string.toUpperCase());
			value.setOrCreateProperty("title", "String", string);
			driversList.add(value);
		}

		/**
		 * This list is created and attached in the constructor and appended to by characters
		 * during parsing.
		 */
		BlockList driversList;
		private static final String DRIVERS = "Drivers";
		/**
		 * The list is attached to the caller's block before parsing starts, so entries added later
		 * appear in the block that process returns.
		 */
		public DriversParser(Block initBlk) throws Exception
		{
			driversList = BlockFactory.getInstance().newBlockList();
			initBlk.setOrCreateProperty("Drivers", "List", driversList);
		}
	}
}
