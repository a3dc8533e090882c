/*
 * Converts catalog responses into Block trees, or into a JSON array for namespaces. Each XML entry
 * point builds an empty result tree, hands it to a SAX handler that fills it during the parse, and
 * returns it. Any exception, whether from parsing or not, is wrapped in a TaskException.
 * GetCustomSQLData instead walks a JSON array directly and uses the top-level DataColumn to build
 * a cols list like GetSampleData's, adding a def block to each column. The handlers carry state
 * from startElement to endElement, so their results depend on the order of elements in the
 * document.
 */
package com.ralrerix.web.app.tasks.architect.utils;

import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.app.tasks.architect.json.JSONArray;
import com.ralrerix.web.app.tasks.architect.json.JSONException;
import com.ralrerix.web.app.tasks.architect.json.JSONObject;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.tasks.TaskException;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class CatalogActionParser {

	/**
	 * Template codes matched against each sql element's csq attribute in SQL.addtoBlockList. Codes
	 * 1 to 3 and 18 go to the allNS lists, 8 to 10 go to the currentNS lists, and 14 to 16 become
	 * named entries in the options block.
	 */
	private final static int DSSSysInfoQueriesCatalogTableSQL = 1;
	private final static int DSSSysInfoQueriesCatalogColumnSQL = 2;
	private final static int DSSSysInfoQueriesCatalogFullSQL = 3;
	private final static int DSSSysInfoQueriesAllCatalogTableSQL = 8;
	private final static int DSSSysInfoQueriesAllCatalogColumnSQL = 9;
	private final static int DSSSysInfoQueriesAllCatalogFullSQL = 10;
	private final static int DSSSysInfoQueriesCatalogCacheMode = 14;
	private final static int DSSSysInfoQueriesNamespace = 15;
	private final static int DSSSysInfoQueriesCatalogRetrievalMode = 16;
	private final static int DSSSysInfoQueriesCatalogNameSpaceSQL = 18;

	/**
	 * The result has root.dbt holding sz from the ti element, and root.cols holding one block per
	 * c element, each with a data list of {v} blocks in document order. The XML string is encoded
	 * as UTF-8 bytes before parsing.
	 */
	public static Block GetSampleData(String xml) throws TaskException
	{
		try{
			ByteArrayInputStream input = new ByteArrayInputStream(xml.getBytes("UTF-8"));
			Block root = BlockFactory.getInstance().newBlock();

			GetSampleDataParser parser = new GetSampleDataParser(root);
			SAXSupport.getInstance(SAXSupport.newSAXParserFactory()).parse(input, parser);
			
			return root;
		} catch (Exception e) {
			throw new TaskException(e);
		}
	}

	/**
	 * The constructor attaches the dbt block and the cols list to the caller's root, so the
	 * handler writes straight into the tree that GetSampleData returns.
	 */
	private static class GetSampleDataParser extends DefaultHandler
	{
		Block tblBlock;
		BlockList colValuesList;

		private DataColumn col;
		/**
		 * Holds the text of the latest characters callback; it is reset when each v starts, so an
		 * empty v element records "".
		 */
		private String value = "";

		public GetSampleDataParser(Block root) {
			super();
			
			Block dbtBlock = BlockFactory.getInstance().newBlock();
			root.setOrCreateProperty("dbt", "Block", dbtBlock);			
			tblBlock = dbtBlock;
			
			BlockList list = BlockFactory.getInstance().newBlockList(); 
			root.setOrCreateProperty("cols", "List", list);
			colValuesList = list;
		}

		public void startElement(String s, String s1, String qName, org.xml.sax.Attributes attributes)
		throws org.xml.sax.SAXException
		{
			// A new column begins here, and every v value until the closing c is added to it.
			if (qName.equalsIgnoreCase("c"))
			{
				col = new DataColumn();
			}
			else if (qName.equalsIgnoreCase("v"))
			{
				value = "";
			}
			else if (qName.equalsIgnoreCase("ti"))
			{
				// The sz attribute must be present and numeric, otherwise parseInt throws and
				// GetSampleData rethrows it as a TaskException.
				int sz = Integer.parseInt(attributes.getValue("sz"));
				tblBlock.setOrCreateProperty("sz", "Integer", sz);
			}
		}

		public void endElement(String namespaceURI, String localName, String qName)
				throws org.xml.sax.SAXException {
			if (qName.equalsIgnoreCase("c")) {
				// A column is appended only at its closing tag, so the order of cols follows the
				// order of c elements.
				col.addtoBlockList(colValuesList);
			}
			else if (qName.equalsIgnoreCase("v")) {
				col.addValue(value);
			}
		}

		public void characters(char[] ch, int start, int length)
				throws org.xml.sax.SAXException {
			// Replaces the value with the chunk just delivered instead of appending to it;
			// whitespace between elements also lands here but is cleared when the next v starts.
			value = new String(ch, start, length);
		}

		
		/**
		 * Gathers one column's cell values in arrival order and turns them into a block holding a
		 * data list.
		 */
		private static class DataColumn {
			List<String> values = new ArrayList<String>();
			String value;
			
			public DataColumn() {
			}

			public void addValue(String value){
				values.add(value);
			}

			/**
			 * Builds {data: [{v: value}, ...]} and appends it to bl; a column with no v elements
			 * gets an empty data list.
			 */
			public void addtoBlockList(BlockList bl) {
				Block b = BlockFactory.getInstance().newBlock();
				BlockList bldata = BlockFactory.getInstance().newBlockList();
				b.setOrCreateProperty("data", "List", bldata);
				
				for (String value : values) {
					Block vBlock = BlockFactory.getInstance().newBlock();
					vBlock.setOrCreateProperty("v", "String", value);
					bldata.add(vBlock);
				}
				
				bl.add(b);
			}
		}
	}
	
	/**
	 * Builds root.sqls.defaultSQLs and root.sqls.currentSQLs, each with allNS and currentNS lists,
	 * plus root.options. The handler fills these from sql elements: the atsl text goes into the
	 * currentSQLs lists and the defs text into the defaultSQLs lists.
	 */
	public static Block GetCatalogSQL(String xml) throws TaskException
	{
		try {
			ByteArrayInputStream input = new ByteArrayInputStream(xml.getBytes("UTF-8"));
			Block root = BlockFactory.getInstance().newBlock();

			Block sqlsBlock = BlockFactory.getInstance().newBlock();
			root.setOrCreateProperty("sqls", "Block", sqlsBlock);
			
			Block defaultSQLsBlock = BlockFactory.getInstance().newBlock();
			sqlsBlock.setOrCreateProperty("defaultSQLs", "Block", defaultSQLsBlock);
			
			BlockList defAllNS = BlockFactory.getInstance().newBlockList(); 
			defaultSQLsBlock.setOrCreateProperty("allNS", "List", defAllNS);

			BlockList defCurrentNS = BlockFactory.getInstance().newBlockList(); 
			defaultSQLsBlock.setOrCreateProperty("currentNS", "List", defCurrentNS);
			
			Block currentSQLsBlock = BlockFactory.getInstance().newBlock();
			sqlsBlock.setOrCreateProperty("currentSQLs", "Block", currentSQLsBlock);

			BlockList currentAllNS = BlockFactory.getInstance().newBlockList(); 
			currentSQLsBlock.setOrCreateProperty("allNS", "List", currentAllNS);
			
			BlockList currentCurrentNS = BlockFactory.getInstance().newBlockList(); 
			currentSQLsBlock.setOrCreateProperty("currentNS", "List", currentCurrentNS);
			
			Block optionsBlock = BlockFactory.getInstance().newBlock();
			root.setOrCreateProperty("options", "Block", optionsBlock);

			GetCatalogSQLParser parser = new GetCatalogSQLParser(defAllNS,
					defCurrentNS, currentAllNS, currentCurrentNS, optionsBlock);
			SAXSupport.getInstance(SAXSupport.newSAXParserFactory()).parse(
					input, parser);
			return root;
		} catch (Exception e) {
			throw new TaskException(e);
		}
	}
	
	private static class GetCatalogSQLParser extends DefaultHandler
	{
		BlockList defAllNSList;
		BlockList defCurrentNSList;
		BlockList currentAllNSList;
		BlockList currentCurrentNSList;
		Block optionsBlock;

		/**
		 * Every sql element is collected here in document order and written out only when the
		 * closing sqls element is seen, so all routing happens after the whole group has been
		 * read.
		 */
		List<SQL> allSQLs;
		SQL sql;

		public GetCatalogSQLParser(BlockList defAllNSList,
				BlockList defCurrentNSList,
				BlockList currentAllNSList, BlockList currentCurrentNSList, Block optionsBlock)
		{
				this.defAllNSList = defAllNSList;
				this.defCurrentNSList = defCurrentNSList;
				this.currentAllNSList = currentAllNSList;
				this.currentCurrentNSList = currentCurrentNSList;
				this.optionsBlock = optionsBlock;
				allSQLs = new ArrayList<SQL>();
		}

		public void startElement(String s, String s1, String qName, org.xml.sax.Attributes attributes)
		throws org.xml.sax.SAXException
		{
			if (qName.equalsIgnoreCase("sql"))
			{
				sql =  new SQL(); 
				sql.currentSQL = attributes.getValue("atsl");
				sql.defaultSQL = attributes.getValue("defs");
				// csq must be an integer; any other value makes parseInt throw, which surfaces as
				// a TaskException.
				sql.template = Integer.parseInt(attributes.getValue("csq"));
				allSQLs.add(sql);
			}
		}

		public void endElement(String namespaceURI, String localName, String qName)
				throws org.xml.sax.SAXException
		{
			if (qName.equalsIgnoreCase("sqls")) {
				for(SQL sql : allSQLs){
					// Each SQL routes itself by template into one of the list pairs or into the
					// options block.
					sql.addtoBlockList(defAllNSList, defCurrentNSList, currentAllNSList, currentCurrentNSList, optionsBlock);
				}
			}
		}

		public void characters(char[] ch, int start, int length) throws org.xml.sax.SAXException
		{
			
		}
		
		private static class SQL {
			private String currentSQL;
			private String defaultSQL;
			private int template;
			
			public SQL() {	}
			
			/**
			 * Builds a current block from atsl and a default block from defs, each with template
			 * and tp. For example, csq 9 gives tp "column" and adds the pair to defCurrentNSList
			 * and currentCurrentNSList. csq 14 leaves tp empty and stores only the current block,
			 * with an extra value property, under options.cacheMode.
			 */
			public void addtoBlockList(BlockList defAllNSList, BlockList defCurrentNSList,
					BlockList currentAllNSList, BlockList currentCurrentNSList, Block optionsBlock){
				
				Block curSQLBlk = BlockFactory.getInstance().newBlock();
				Block defSQLBlk = BlockFactory.getInstance().newBlock();

				int addToAllNSList = 0;
				int addToCurrentNSList = 0;
				String optionName = "";
				String tp = "";

				curSQLBlk.setOrCreateProperty("template", "Integer", template);
				curSQLBlk.setOrCreateProperty("sql", "String", currentSQL);
				defSQLBlk.setOrCreateProperty("template", "Integer", template);
				defSQLBlk.setOrCreateProperty("sql", "String", defaultSQL);

				// Each case sets at most one of the two flags or an option name. Codes not listed
				// here take the options branch below.
				switch(template)
				{
					case DSSSysInfoQueriesCatalogTableSQL:
						tp = "table";
						addToAllNSList = 1;
						break;
					case DSSSysInfoQueriesCatalogColumnSQL:
						tp = "column";
						addToAllNSList = 1;
						break;
					case DSSSysInfoQueriesCatalogFullSQL:
						tp = "full";
						addToAllNSList = 1;
						break;

					case DSSSysInfoQueriesAllCatalogTableSQL:
						tp = "table";
						addToCurrentNSList = 1;
						break;
					case DSSSysInfoQueriesAllCatalogColumnSQL:
						tp = "column";
						addToCurrentNSList = 1;
						break;
					case DSSSysInfoQueriesAllCatalogFullSQL:
						tp = "full";
						addToCurrentNSList = 1;
						break;

					case DSSSysInfoQueriesCatalogNameSpaceSQL:
						tp = "namespace";
						addToAllNSList = 1;
						break;
					case DSSSysInfoQueriesCatalogCacheMode:
						optionName = "cacheMode";
						break;
					case DSSSysInfoQueriesNamespace:
						optionName = "nsMode";
						break;
					case DSSSysInfoQueriesCatalogRetrievalMode:
						optionName = "catalogMode";
						break;
				}

				curSQLBlk.setOrCreateProperty("tp", "String", tp);
				defSQLBlk.setOrCreateProperty("tp", "String", tp);
				// Default and current blocks are added in step, so the default and current lists
				// stay index-aligned.
				if (addToAllNSList != 0)
				{
	                // add this SQL block into both lists.
					defAllNSList.add(defSQLBlk);
					currentAllNSList.add(curSQLBlk);
				}
				else if (addToCurrentNSList != 0)
				{
					// add this SQL block into both lists.
					defCurrentNSList.add(defSQLBlk);
					currentCurrentNSList.add(curSQLBlk);
				}
				else
				{
					// An option carries the current SQL text under both sql and value; its default
					// block is not stored.
					curSQLBlk.setOrCreateProperty("value", "String", currentSQL);
					optionsBlock.setOrCreateProperty(optionName, "Block", curSQLBlk);
				}
			}
		}
	}

	/**
	 * The argument is JSON text: an array of objects, each with dcns (cln, prec, cltp, scl) and a
	 * dvs array. For [{"dcns":{"cln":"A","prec":10,"cltp":2,"scl":0},"dvs":[1,"x"]}], cols gets
	 * one entry with def.cln "A", dt tp 2, ps 10, sc 0, and data [{v:"1"},{v:"x"}]. A missing key
	 * throws JSONException, which is rethrown as a TaskException.
	 */
	public static Block GetCustomSQLData(String xml) throws TaskException
	{
		try {
			Block root = BlockFactory.getInstance().newBlock();
			BlockList colValuesList = BlockFactory.getInstance().newBlockList(); 
			root.setOrCreateProperty("cols", "List", colValuesList);

			JSONArray arr = new JSONArray(xml);
			
			int count = arr.length();
		    for(int i = 0; i < count; i++) {
				// If an array element is not an object, the cast throws ClassCastException, which
				// the catch below also wraps.
				JSONObject colObj = (JSONObject)arr.get(i);
			
				DataColumn col =  new DataColumn();

				JSONObject colDCNS = colObj.getJSONObject("dcns");
				col.n = colDCNS.getString("cln");
				col.precision = colDCNS.getInt("prec");
				col.dataType = colDCNS.getInt("cltp");

				col.scale = colDCNS.getInt("scl");

				JSONArray dvs = colObj.getJSONArray("dvs");
				int dcount = dvs.length();
			    for(int j = 0; j < dcount; j++) {
			    	// toString turns numbers and other JSON values into the strings stored as v.
			    	col.addValue(dvs.get(j).toString());			
			 	}				

				col.addtoBlockList(colValuesList);
		    }

		   	return root;
			
		} catch (Exception e) {
			throw new TaskException(e);
		}
	}

	/**
	 * Unlike the nested DataColumn, this one also carries the name and type fields written into
	 * def. Until they are set, dataType is 1 and precision and scale are 0.
	 */
	private static class DataColumn {
		List<String> values;
		String n = ""; 
		int dataType = 1;
		int precision;
		int scale;
		
		public DataColumn() {
			values = new ArrayList<String>();
			n = "";
			dataType = 1;
			precision = 0;
			scale = 0;			
		}

		public void addValue(String value){
			values.add(value);
		}

		/**
		 * Produces {def: {cln, dt: {tp, ps, sc}}, data: [{v}, ...]}, the same def layout that
		 * ColumnAliasParser builds for a column.
		 */
		public void addtoBlockList(BlockList bl) {
			Block b = BlockFactory.getInstance().newBlock();
			BlockList bldata = BlockFactory.getInstance().newBlockList();
			
			Block blcln = BlockFactory.getInstance().newBlock();			
			blcln.setOrCreateProperty("cln", "String", n);

			Block ptBlock = BlockFactory.getInstance().newBlock();
			ptBlock.setOrCreateProperty("tp", "Integer", dataType);
			ptBlock.setOrCreateProperty("ps", "Integer", precision);
			ptBlock.setOrCreateProperty("sc", "Integer", scale);			
			blcln.setOrCreateProperty("dt", "Block", ptBlock);

			b.setOrCreateProperty("def", "Block", blcln);
			b.setOrCreateProperty("data", "List", bldata);
			
			for (String value : values) {
				Block vBlock = BlockFactory.getInstance().newBlock();
				vBlock.setOrCreateProperty("v", "String", value);
				bldata.add(vBlock);
			}
			bl.add(b);
		}
	}

	/**
	 * Returns one {n: ns} object for each ca element whose ns attribute is non-empty, in document
	 * order.
	 */
	public static JSONArray GetNameSpacesJSON(String xml) throws TaskException
	{
		try {
			// turn tabs into character references before parsing
			xml = xml.replaceAll("\t", "&#09;");
			// XML attribute-value normalisation turns a literal tab into a space, while the &#09;
			// reference keeps the tab in the ns value.
			ByteArrayInputStream input = new ByteArrayInputStream(xml.getBytes("UTF-8"));
			
			JSONArray root = new JSONArray();		
			
			GetNameSpacesParser parser = new GetNameSpacesParser(root);
			SAXSupport.getInstance(SAXSupport.newSAXParserFactory()).parse(input, parser);
			return root;
			
		} catch (Exception e) {
			throw new TaskException(e);
		}
	}

	private static class GetNameSpacesParser extends DefaultHandler
	{
		JSONArray jsonNameSpaces;
		private String ns;

		public GetNameSpacesParser(JSONArray jsonNameSpaces)
		{
				this.jsonNameSpaces = jsonNameSpaces;
		}

		public void startElement(String s, String s1, String qName, org.xml.sax.Attributes attributes)
		throws org.xml.sax.SAXException
		{
			if (qName.equalsIgnoreCase("ca"))
			{
				// The ns attribute is read at the start tag and used at the matching end tag.
				ns =  attributes.getValue("ns");
				// double backslashes so they survive the JSON string literal:
				ns = ns.replaceAll("\\\\", "\\\\\\\\");				
			}
		}

		public void endElement(String namespaceURI, String localName, String qName)
				throws org.xml.sax.SAXException {
			if (qName.equalsIgnoreCase("ca")) 
			{
				// A ca element with an empty ns adds nothing.
				if( !ns.equals("")) {
					try {
						// The object is built by splicing ns into single-quoted JSON text, which
						// is why backslashes were doubled: ns a\b becomes {'n':'a\\b'} and n
						// parses back to a\b. If building this object throws JSONException, that
						// namespace is left out.
						jsonNameSpaces.put(new JSONObject("{'n':'" + ns + "'}"));
					} catch (JSONException e) {
					}
				}
			}
		}

		public void characters(char[] ch, int start, int length) throws org.xml.sax.SAXException
		{
			
		}
	}	
}
