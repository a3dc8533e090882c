/*
 * Fetches the ODBC driver names from the server and returns them to the client as a block tree.
 * processRequest resolves the session from the "sessionState" parameter and passes its factory to
 * process. process calls getDrivers to send a "godn" binary XML command, then SAX-parses the reply
 * with DriversParser. That parser attaches a list under the root block's "Drivers" property and
 * appends one block to it for each text chunk it receives.
 */
package com.ralrerix.web.app.tasks.architect;

import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.utils.xml.XMLUtils;
import com.ralrerix.web.app.tasks.architect.utils.ParserUtils;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.objects.WebIServerSession;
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
import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GetODBCDriversTask extends AbstractBaseTask {
	public GetODBCDriversTask() {
		this("This task gets all the ODBC Drivers from the IServer");
	}

	protected GetODBCDriversTask(String desc) {
		super(desc);
		// Registers the sessionState parameter that processRequest later uses to resolve the
		// session.
		addSessionStateParam(false, null);
	}

	public void processRequest(TaskRequestContext tcontext, TaskOutput toutput)
		throws TaskException {
		
		RequestKeys rkeys = tcontext.getRequestKeys();
		checkForRequiredParameters(rkeys);

		WebIServerSession iServerSession = tcontext.getWebIServerSession("sessionState", null);
		WebObjectsFactory objFact = iServerSession.getFactory();

		try { 
			Block rootBlk = process(objFact); 
			tcontext.setRootBlock(rootBlk, toutput.getPrimaryContent(true));
		}	
		catch(Exception e){
			throw new TaskException(e);			
		}
	}
	
	public Block process(WebObjectsFactory objFact) throws Exception
	{
		// The same session id is written into the request XML and passed as the command's session
		// argument in getDrivers.
		String sessionID = objFact.getIServerSession().getSessionID(false);
		String drivers = getDrivers(sessionID);
		
		// The reply string is turned back into UTF-8 bytes because the SAX parser reads from a
		// stream.
		InputStream drivInputStream = new ByteArrayInputStream(drivers.getBytes("UTF-8"));
				
		// Create one Block To capture everything
		Block rootBlock = BlockFactory.getInstance().newBlock();
	
		SAXParserFactory factory = SAXSupport.newSAXParserFactory();
		SAXParser saxparser = SAXSupport.getInstance(factory);
		// The handler writes into rootBlock while parsing, so rootBlock is complete once parse
		// returns.
		DefaultHandler dfHandler = new DriversParser(rootBlock);
		saxparser.parse(drivInputStream, dfHandler);
				
		return rootBlock;
	}
	
	
	/**
	 * Builds a request with a single godn element carrying the resolved session id. closeAll runs
	 * before toString so that every element is closed. The status and info wrappers are filled by
	 * the call but not read here.
	 */
	protected String getDrivers(String sessionID) throws TaskException{
		
		XMLBuilder reqBuilder = ParserUtils.basicXMLBbuilder();
		reqBuilder.addChild("godn");
		com.ralrerix.utils.xml.XMLUtils.appendResolvedSessionId(sessionID, reqBuilder);
		reqBuilder.closeAll();
		
		byte[] responseBytes = null;
		IntWrapper rstatus = new IntWrapper();
		StringWrapper rRespInfo = new StringWrapper();
		
		try {
			responseBytes = DSSXMLClassFactory.getServerSessionInstance().sendBinaryXMLCommand(reqBuilder.toString(), sessionID, null, 0, rstatus, rRespInfo);
		} catch (MSTRWebAPIException e) {
			throw new TaskException(e);
		}
		
		return new String(responseBytes);
	}
	
	private static class DriversParser extends DefaultHandler{
		
		private static final String DRIVERS = "Drivers";
		
		/**
		 * The constructor attaches this list to the root block, so entries that characters adds
		 * later show up under the root's Drivers property.
		 */
		BlockList driversList = BlockFactory.getInstance().newBlockList();
		
		public DriversParser(Block b) throws Exception
		{
			b.setOrCreateProperty(DRIVERS, "List", driversList);
		}
		
		/**
		 * Element boundaries are ignored; only text content produces entries.
		 */
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
		}

		public void endElement(String uri, String localName,
				String qName) throws SAXException {
		}
		
		/**
		 * Each call becomes one driver entry. For text "SQL Server" it sets n and title to "SQL
		 * Server" and nU to "SQL SERVER".
		 */
		public void characters(char[] ch, int start, int length) throws SAXException {
			String drivName = new String(ch, start, length);
			
			Block drivBlock = BlockFactory.getInstance().newBlock();
			drivBlock.setOrCreateProperty("n", "String", drivName);
			drivBlock.setOrCreateProperty("nU", "String", drivName.toUpperCase());
			drivBlock.setOrCreateProperty("title", "String", drivName);
						
			driversList.add(drivBlock);  
			
		}
	}

}
