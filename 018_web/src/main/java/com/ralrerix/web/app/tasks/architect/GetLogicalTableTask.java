/*
 * Loads the logical tables of a schema for the current session and returns them grouped by
 * database role. processRequest checks the user's privilege, sends an "rts" command built by
 * GetLogicalTableCommand, and hands the XML reply to LogicalTables. LogicalTables drives
 * GetTablesParser, a SAX handler that collects one DBRole per "pdb" element. Each DBRole is
 * written into the "dbroles" list when its element closes. Each table block carries id, names,
 * namespace, two numeric type fields, SQL text and the ids of its secondary database roles.
 */
package com.ralrerix.web.app.tasks.architect;

import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.utils.xml.XMLUtils;
import com.ralrerix.web.app.tasks.AbstractAppTask;
import com.ralrerix.web.app.tasks.architect.utils.ParserUtils;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.IntWrapper;
import com.ralrerix.webapi.MSTRWebAPIException;
import com.ralrerix.webapi.StringWrapper;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GetLogicalTableTask extends AbstractAppTask
{
	private static final String PARAM_SCHEMAID = "schemaid";
	protected TaskParameterMetadata schemaIDTaskParam;
	
	public GetLogicalTableTask()
	{
		super("This task loads all logical tables in the project");
		addSessionStateParam(true,null);
		// schemaid is optional with default "", so the command can be sent with an empty siid.
		schemaIDTaskParam = addParameterMetadata(PARAM_SCHEMAID, "The schema id to be worked on", false, "", "guid", null);
	}

	/**
	 * Unlike the public constructor, this one does not register schemaid, so schemaIDTaskParam
	 * stays null unless the subclass sets it before processRequest runs.
	 */
	protected GetLogicalTableTask(String descr)
	{
		super(descr);
		addSessionStateParam(true,null);
	}

	@Override
	public void processRequest(TaskRequestContext context, TaskOutput output) throws TaskException
	{
		RequestKeys reqkeys = context.getRequestKeys();
		this.checkForRequiredParameters(reqkeys);
		WebIServerSession s = context.getWebIServerSession("sessionState", null);
		// The privilege is checked before any command is sent.
		checkUserPrivilege(s);
		
		String schemaId = schemaIDTaskParam.getValue(reqkeys);
		
		try {
			// Only a WebObjectsException from getSessionID is wrapped here; TaskException from the
			// command or the parse passes straight through.
			String cmdResponse = GetLogicalTableCommand(s.getSessionID(false), schemaId);
			context.setRootBlock(LogicalTables(cmdResponse), output.getPrimaryContent(true));
		} catch (WebObjectsException e) {
			throw new TaskException(e);
		}
	}

	/**
	 * Builds an "rts" element with the resolved session id and the schema id as "siid", and sends
	 * it as a plain XML command; the length and error wrappers it is given are not read
	 * afterwards.
	 */
	protected String GetLogicalTableCommand(String sessionId, String schemaId)	throws TaskException {
		XMLBuilder xml = ParserUtils.basicXMLBbuilder();
		
		xml.addChild("rts");
		XMLUtils.appendResolvedSessionId(sessionId, xml);
		
		xml.addAttribute("siid", schemaId);
		xml.closeAll();
		
		try
		{
			return DSSXMLClassFactory.getServerSessionInstance().sendXMLCommand(xml.toString(), sessionId, null, 0L, new IntWrapper(), new StringWrapper());
		}
		catch(MSTRWebAPIException e)
		{
			throw new TaskException(e);
		}
		
	}
	/**
	 * Static so the same parsing can turn any such reply into a block; the "dbroles" list is
	 * attached to the root first and filled while parsing.
	 */
	public static Block LogicalTables(String xml) throws TaskException
	{
		try {
			ByteArrayInputStream stream = new ByteArrayInputStream(xml.getBytes("UTF-8"));
			Block root = BlockFactory.getInstance().newBlock();
			BlockList dbroles = BlockFactory.getInstance().newBlockList();
			root.setOrCreateProperty("dbroles", "List", dbroles);
			GetTablesParser parser = new GetTablesParser(dbroles);
			SAXSupport.getInstance(SAXSupport.newSAXParserFactory()).parse(stream,parser);
			return root;
		} catch (Exception e) {
			throw new TaskException(e);
		}
	}
	
	protected void checkUserPrivilege(WebIServerSession session) throws TaskException {
		try {
			// privilege 5: Use Architect editors
			if (!session.getFactory().checkUserPrivilege(5)) {
				throw new TaskException("Please make sure that the user has been granted the following privilege to use this task: Use Architect editors");
			}
		} catch (WebObjectsException e) {
			throw new TaskException(e.getMessage());
		}
	
	}
	
	/**
	 * Tracks where it is in the reply. A "pdb" opens a role. An "oi" outside "dbrs" is a table of
	 * that role, and an "oi" inside "dbrs" is a secondary role of the most recent table. Text
	 * inside "sqls" becomes that table's SQL.
	 */
	private static class GetTablesParser extends DefaultHandler 
	{
		BlockList dbrsList;
		private DBRole currentDbRole;
		boolean inSecondary = false;
		Table table;
		boolean inSQLs = false;
		String sqlStmt;
		
		public GetTablesParser(BlockList dbrlist) 
		{
			super();
			dbrsList = dbrlist;
		}	

		@Override
		public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException 
		{
			if(name.equalsIgnoreCase("pdb"))
			{
				currentDbRole = new DBRole(attributes.getValue("did"));
				// Reset per role so a role never starts in the secondary-role section.
				inSecondary = false;
			}
			else if(name.equalsIgnoreCase("oi"))
			{
				if(!inSecondary)
				{
					// A "pdb" must have opened before any table "oi", otherwise currentDbRole is
					// null.
					table = currentDbRole.addTable();
					table.name = attributes.getValue("n");
					table.dssid = attributes.getValue("did");
					table.dbTableID = attributes.getValue("dbtid");
					table.dbTableName = attributes.getValue("dbtn");
					table.nameSpace = attributes.getValue("ns");		
					// xt and stp must be present and numeric; a missing one makes parseInt throw
					// and stops the parse.
					table.extendedType = Integer.parseInt(attributes.getValue("xt"));
					table.subType = Integer.parseInt(attributes.getValue("stp"));
				}
				else
				{
					currentDbRole.addSecDBRole(attributes.getValue("did"));
				}
			}
			else if(name.equalsIgnoreCase("dbrs"))
			{
				inSecondary = true;
			}
			else if(name.equalsIgnoreCase("sqls"))
			{
				inSQLs = true;
				// Starts empty for each "sqls" element, because the parser may deliver its text in
				// several chunks that characters() concatenates.
				sqlStmt = "";
			}
		}
		
		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			// A role reaches the output only when its "pdb" closes, so roles appear in document
			// order and each role has all its tables by then.
			if(name.equalsIgnoreCase("pdb"))
				currentDbRole.addtoBlockList(dbrsList);
			else if(name.equalsIgnoreCase("dbrs"))
				inSecondary = false;
			else if(name.equalsIgnoreCase("sqls"))
			{
				inSQLs = false;
				// The SQL goes to the table created last, which must exist when "sqls" closes.
				table.sqlStmt = sqlStmt;
			}
		}
		
		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			if(inSQLs)
				sqlStmt = sqlStmt.concat(new String(ch, start, length));
		}	
		
		private static class DBRole
		{
			private String dssid;
			private List<Table> tables;
			
			public DBRole(String dssid) 
			{
				this.dssid = dssid;
				tables = new ArrayList<Table>();
			}
			
			public Table addTable()
			{
				Table t = new Table();
				tables.add(t);
				return t;
			}
			
			public void addSecDBRole(String did)
			{
				// A null did is ignored; otherwise the role needs at least one table, or the index
				// is -1 and get throws.
				if(did != null)
					tables.get(tables.size()-1).secdbroles.add(did);
			}
			
			/**
			 * Writes one role block with its did and a "tables" list, each table carrying its
			 * fields and a "secdbroles" list of did blocks.
			 */
			public void addtoBlockList(BlockList dbrolesList)
			{
				Block roleBlock = BlockFactory.getInstance().newBlock(); 
				roleBlock.setOrCreateProperty("did","String",dssid);
				BlockList tablesList = BlockFactory.getInstance().newBlockList();
				roleBlock.setOrCreateProperty("tables", "List", tablesList);
				for (Table t : tables) {
					Block tableBlock = BlockFactory.getInstance().newBlock(); 
					tableBlock.setOrCreateProperty("did","String",t.dssid);
					tableBlock.setOrCreateProperty("n","String",t.name);
					tableBlock.setOrCreateProperty("dbtid","String",t.dbTableID);
					tableBlock.setOrCreateProperty("dbtn","String",t.dbTableName);
					tableBlock.setOrCreateProperty("ns","String",t.nameSpace);
					// xt and stp are stored as Integer properties; the others are strings.
					tableBlock.setOrCreateProperty("xt","Integer",t.extendedType);
					tableBlock.setOrCreateProperty("sql","String",t.sqlStmt);
					tableBlock.setOrCreateProperty("stp","Integer",t.subType);
					BlockList secdbrolesList = BlockFactory.getInstance().newBlockList();
					tableBlock.setOrCreateProperty("secdbroles", "List", secdbrolesList);
					for (String ds : t.secdbroles) {
						Block secdbrole = BlockFactory.getInstance().newBlock(); 
						secdbrole.setOrCreateProperty("did","String",ds);
						secdbrolesList.add(secdbrole);
					}
					tablesList.add(tableBlock);
				}
				dbrolesList.add(roleBlock);
			}
		}
		private static class Table
		{
			private String name;
			private String dssid;
			private String dbTableID;
			private String dbTableName;
			private String nameSpace;
			private int extendedType; 
			private int subType;
			private List<String> secdbroles;
			/**
			 * Defaults to "" so a table without a "sqls" element still outputs an empty sql.
			 */
			private String sqlStmt = "";
			
			
			public Table() {
				secdbroles = new ArrayList<String>();
			}
		}
	}
	
}
