/*
 * Finds the tables linked to one schema object and returns, for each table, the expression that
 * object uses there. processRequest first runs a search command built by RunTableSearch.
 * DecodeTables then parses the XML reply with DecodeTablesParser into a HashList of Table keyed by
 * table id. For object types 12, 21 and 13, it asks SchemaManipulationTask for those tables'
 * details as JSON, and populateBlock pulls matching attribute-form or fact expressions out of
 * them. For type 26, populateTablesBlock pairs every found table with the expression passed in the
 * request. The result is a root block whose "expressions" list holds blocks with "exp" and a
 * one-entry "sources" list of table "n" and "did".
 */
package com.ralrerix.web.app.tasks.architect;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.web.app.tasks.AbstractAppTask;
import com.ralrerix.web.app.tasks.AppTaskRequestContext;
import com.ralrerix.web.app.tasks.architect.json.JSONArray;
import com.ralrerix.web.app.tasks.architect.json.JSONException;
import com.ralrerix.web.app.tasks.architect.json.JSONObject;
import com.ralrerix.web.app.tasks.architect.utils.ParserUtils;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockContext;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;

import java.io.ByteArrayInputStream;
import java.util.Iterator;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GetLinkInfoTask extends AbstractAppTask
{
	
	/**
	 * Request key names read through the parameter metadata fields below.
	 */
	private static final String PARAM_SCHEMAID = "schemaid";
	private static final String PARAM_OBJECTID = "objectId";
	private static final String PARAM_OBJECTTYPE = "objectType";
	private static final String PARAM_EXPRESSION = "exp";
	private static final String PARAM_BASEFORM_INDEX = "bfidx";
	private TaskParameterMetadata schemaIDTaskParam;
	private TaskParameterMetadata objectIDTaskParam;
	private TaskParameterMetadata objectTypeTaskParam;
	private TaskParameterMetadata expTaskParam;
	private TaskParameterMetadata bfidxTaskParam;
	
	public GetLinkInfoTask()
	{
		super("This task gets the hierarchy info from the metadata");
		addSessionStateParam(false,null);
		schemaIDTaskParam = addParameterMetadata(PARAM_SCHEMAID, "The schema id to be worked on", true, "", "guid", null);
		objectIDTaskParam = addParameterMetadata(PARAM_OBJECTID, "The object id", true, "", "guid", null);
		objectTypeTaskParam = addParameterMetadata(PARAM_OBJECTTYPE, "The object type", true, "", "simplestring", null);
		expTaskParam = addParameterMetadata(PARAM_EXPRESSION, "The expression for the object", true, "", "string", null);
		// Only bfidx is optional and defaults to "0"; it is parsed with Integer.parseInt in
		// processRequest, so it must be a decimal integer.
		bfidxTaskParam = addParameterMetadata(PARAM_BASEFORM_INDEX, "Base form index", false, "0", "simplestring", null);
	}

	@Override
	public void processRequest(TaskRequestContext context, TaskOutput output)
			throws TaskException {
		RequestKeys reqkeys = context.getRequestKeys();
		this.checkForRequiredParameters(reqkeys);
		WebIServerSession s = context.getWebIServerSession("sessionState",null);
		String sessionId = null;
		
		try {
			// The session id is needed by every later command, so it is fetched first; a
			// WebObjectsException is wrapped in TaskException.
			sessionId = s.getSessionID(false);
		} catch (WebObjectsException e) {
			throw new TaskException(e);
		}
		
		String schemaId = schemaIDTaskParam.getValue(reqkeys);
		String objectId = objectIDTaskParam.getValue(reqkeys);
		// objectType and bfidx are parsed outside the try block, so a non-numeric value ends the
		// request with NumberFormatException rather than a TaskException.
		int objectType = Integer.parseInt(objectTypeTaskParam.getValue(reqkeys));
		String exp = expTaskParam.getValue(reqkeys);
		int bfidx = Integer.parseInt(bfidxTaskParam.getValue(reqkeys));
		
		try {			
			// The search reply is decoded into tables keyed by table id, in the order the parser
			// met them.
			HashList<String,Table> tables = DecodeTables(RunTableSearch(sessionId, schemaId, objectId, Integer.toString(objectType)));
			
			
			Block root = BlockFactory.getInstance().newBlock();
			BlockList expressions = BlockFactory.getInstance().newBlockList();
			root.setOrCreateProperty("expressions", "List", expressions);
			
			// Object type picks the source of the expressions; a type other than 12, 13, 21 or 26
			// matches no case and leaves "expressions" empty, though the root block is still
			// returned.
			switch(objectType)
			{
				case 12:
				case 21:
					
					// The table details come back as a block, which is rendered to markup and
					// re-read as JSON; populateBlock expects that JSON to have a "tables" array.
					Block cmdBlock = new SchemaManipulationTask().getTablesInfos(sessionId, schemaId, concatTableIDs(tables));			
					JSONObject tablesInfo = new JSONObject(cmdBlock.generateMarkup(new BlockContext(
							((AppTaskRequestContext)context).getAppContext())
					).getCopyAsString());
					
					populateBlock(expressions,tables,tablesInfo,objectId, objectType, bfidx);
					break;
				// Same steps as types 12 and 21; populateBlock itself branches on objectType to
				// read facts instead of attributes.
				case 13:
					cmdBlock = new SchemaManipulationTask().getTablesInfos(sessionId, schemaId, concatTableIDs(tables));			
					tablesInfo = new JSONObject(cmdBlock.generateMarkup(new BlockContext(
							((AppTaskRequestContext)context).getAppContext())
					).getCopyAsString());
					
					populateBlock(expressions,tables,tablesInfo,objectId, objectType, bfidx);
					break;
				case 26:
					populateTablesBlock(expressions, tables, exp);
					break;
			}
			
			// Any exception from the search, JSON handling or block building above is wrapped in
			// TaskException here.
			context.setRootBlock(root, output.getPrimaryContent(true));
		} catch (Exception e) {
			throw new TaskException(e);
		}
	}

	/**
	 * Joins the did of each table with commas and no trailing comma. With tables A and B, i is 1
	 * after A and 1 < 2 adds a comma; after B, 2 < 2 fails, giving "A,B". An empty map yields "".
	 */
	private String concatTableIDs(HashList<String, Table> tables) {
		String retStr = "";
		int i = 1;
		for (Iterator iterator = tables.keys().iterator(); iterator.hasNext();) {
			String id = (String) iterator.next();
			retStr += tables.get(id).did;
			if(i++ < tables.size())
				retStr += ",";
		}
		return retStr;
	}

	/**
	 * Emits one expression block per table, each carrying the same request expression and a
	 * sources list with just that table's name and did.
	 */
	private void populateTablesBlock(BlockList expressions,
			HashList<String, Table> tables, String exp) {
		for (String tbid : tables.keys()) {
			Table table = tables.get(tbid);
			
			Block expBlock = BlockFactory.getInstance().newBlock();
			expBlock.setOrCreateProperty( "exp", "String", exp );
			BlockList sources = BlockFactory.getInstance().newBlockList();
			expBlock.setOrCreateProperty( "sources", "List", sources);
			Block tableBlock = BlockFactory.getInstance().newBlock();
			tableBlock.setOrCreateProperty( "n", "String", table.name );
			tableBlock.setOrCreateProperty( "did", "String", table.did );
			sources.add(tableBlock);
			expressions.add(expBlock);
			
		}
	}

	/**
	 * For each table in the JSON, finds the expression of objectID and adds a block for it only if
	 * one was found. For types 12 and 21, the attribute's did must match case-insensitively and
	 * its form's "bfi" must equal bfidx. For type 13, the first fact with a matching did supplies
	 * it.
	 */
	private void populateBlock(BlockList expressions, HashList<String, Table> tables, JSONObject tablesInfo, String objectID, int objectType, int bfidx) throws JSONException {
		JSONArray cmdTables = tablesInfo.getJSONArray("tables");
		String defaultLvl = "";
		
		for (int i = 0; i < cmdTables.length(); i++) {
			JSONObject cmdTable = cmdTables.getJSONObject(i);
			String tbid = cmdTable.getString("tbid");
			JSONObject table = cmdTable.getJSONObject("table");
			// Reset for every table so an expression found in one table is not reused for the
			// next.
			String exp = "";
			
			switch(objectType)
			{
				case 12:
				case 21:
					// get attributes
					JSONArray attributes = table.getJSONArray("atts");			
					for (int j = 0; j < attributes.length(); j++) {
						JSONObject attribute = attributes.getJSONObject(j);
						if (attribute.getString("did").equalsIgnoreCase(objectID)) {

							JSONArray forms = attribute.getJSONArray("fms");
							
							for (int k = 0; k < forms.length(); k++) {
								JSONObject form = forms.getJSONObject(k);
							
								if(form.getInt("bfi") == bfidx)
								{
									exp = form.getString("exp");
									// This break leaves only the forms loop; the attribute loop
									// goes on, so a later matching attribute in the same table
									// could replace exp.
									break;
								}
								
							}					
						}
					}
					break;
				case 13:
					// get facts
					JSONArray facts = table.getJSONArray("facts");
					for (int j = 0; j < facts.length(); j++) {
						JSONObject fact = facts.getJSONObject(j);
						if (fact.getString("did").equalsIgnoreCase(objectID)) {
							// A fact's "exp" is itself an object whose "exp" string holds the
							// text.
							JSONObject factExp = fact.getJSONObject("exp");
							exp = factExp.getString("exp");						
							break;
						}
					}
					break;
			}
			
						
			// An empty exp means this table had no match, and the table gets no expression block.
			if(!exp.equals(""))
			{
				Block expBlock = BlockFactory.getInstance().newBlock();
				expBlock.setOrCreateProperty( "exp", "String", exp );
				BlockList sources = BlockFactory.getInstance().newBlockList();
				expBlock.setOrCreateProperty( "sources", "List", sources);
				Block tableBlock = BlockFactory.getInstance().newBlock();
				// The table name is looked up by the JSON tbid, so each tbid returned must be a
				// key of tables.
				tableBlock.setOrCreateProperty( "n", "String", tables.get(tbid).name );
				tableBlock.setOrCreateProperty( "did", "String", tbid );
				sources.add(tableBlock);
				expressions.add(expBlock);
			}
		}
		
	}

	/**
	 * Id and name of one table found by the search, as read from an "oi" element.
	 */
	private class Table
	{
		String did;
		String name;
		
		public Table(String did, String name) {
			this.did = did;
			this.name = name;
		}
	}
	
	/**
	 * Builds the search request on the basic builder: an "sct" element with fixed attribute
	 * values, a "dss" child holding 15, then "us" and an "oi" naming the object id and type. The
	 * request goes through ParserUtils.ExecuteSearch, which returns the XML reply as a string.
	 */
	private String RunTableSearch(String sessionId, String schemaId, String objectId, String objectType) throws TaskException
	{
		XMLBuilder xml = ParserUtils.basicSearchBbuilder(sessionId, schemaId);
		xml.addChild("sct");
			xml.addAttribute("acg", 5);
			xml.addAttribute("dmn", 2);
			xml.addAttribute("fg", Integer.toString(16));
			xml.addAttribute("mo", -1);
			xml.addAttribute("dirty", 1);
			xml.addAttribute("bbn", 1);
			xml.addAttribute("bct", -1);
			xml.addChild("dss");
				xml.addRawText(Integer.toString(15));
			xml.closeElement();
			// "us" has no closeElement of its own; the "oi" element is added next, and closeAll
			// finishes whatever is still open.
			xml.addChild("us");
				
		xml.addChild("oi");
			xml.addAttribute("did", objectId);
			xml.addAttribute("tp", objectType);
		xml.closeElement();
		
		xml.closeAll();
		
		return ParserUtils.ExecuteSearch(sessionId, xml, 3,1);
	}
	
	
	/**
	 * Encodes the reply as UTF-8 bytes and SAX-parses it; the parser fills the map as a side
	 * effect. Any parse error is wrapped in TaskException.
	 */
	private HashList<String, Table> DecodeTables(String cmdLinkInfo) throws TaskException
	{
		HashList<String, Table> tables = new HashList<String, Table>();
		DecodeTablesParser parser = new DecodeTablesParser(tables);
		try {
			ByteArrayInputStream stream = new ByteArrayInputStream(cmdLinkInfo.getBytes("UTF-8"));
			SAXSupport.getInstance(SAXSupport.newSAXParserFactory()).parse(stream,parser);
			return tables;
		} catch (Exception e) {
			throw new TaskException(e);
		}
	}


	/**
	 * Keeps only "oi" elements of type 15 (table, as the check below notes); end tags and text are
	 * ignored.
	 */
	private class DecodeTablesParser extends DefaultHandler
	{
		HashList<String, Table> tableList;
		
		public DecodeTablesParser(HashList<String, Table> tableList) 
		{
			super();
			this.tableList = tableList;
		}

		/**
		 * Every "oi" element must carry a numeric tp attribute, otherwise Integer.parseInt throws
		 * and the whole parse fails.
		 */
		@Override
		public void startElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			
			// object type 15: table
			if(name.equalsIgnoreCase("oi") && Integer.parseInt(attributes.getValue("tp"))== 15 )
			{
				String did = attributes.getValue("did");
				// The did serves both as map key and as the Table's did, and the table name comes
				// from the "n" attribute.
				tableList.add(did, new Table(did, attributes.getValue("n")));
			}	
		}
		
		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
		}
		
		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
		}
	}
}
