/*
 * Converts catalog-related server output into the shapes the web layer uses, and turns edited
 * settings back into request entries. XML replies are read with SAX: each public parsing method
 * creates an empty result, gives it to a private DefaultHandler that fills it as elements arrive,
 * and returns it; an IOException or SAXException is caught and whatever was built up to that point
 * is returned. Sample-data XML and custom-SQL JSON become Blocks with a cols list, namespace XML
 * becomes a JSON array, and catalog option or setting XML becomes a JSON object.
 * parseCatalogSQLSetting goes the other way, using the two private converters at the end to map
 * edited JSON to template ids and values.
 */
package com.ralrerix.web.tasks.actions;

import com.ralrerix.web.app.tasks.architect.json.JSONArray;
import com.ralrerix.web.app.tasks.architect.json.JSONException;
import com.ralrerix.web.app.tasks.architect.json.JSONObject;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.tasks.actions.rest.catalogsetting.CatalogModeValueMap;
import com.ralrerix.web.tasks.actions.rest.catalogsetting.EnumCatalogOptions;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class CatalogActionParser {
	/**
	 * Builds a SAX parser from the SAXSupport factory; if creation fails the exception is dropped
	 * and null is returned, so a caller must check the result.
	 */
	public static SAXParser getParser() {
		SAXParserFactory factory = SAXSupport.newSAXParserFactory();
		SAXParser parser = null;
		try {
			parser = factory.newSAXParser();
		} catch (SAXException | ParserConfigurationException e) {
		}
		return parser;
	}

	/**
	 * Parses sample-data XML into a Block holding a dbt block, which carries the sample size sz
	 * from the ti element, and a cols list with one entry per c element, each listing its v texts
	 * in document order.
	 */
	public static Block GetSampleData(String szOutputXML) {
		Block CatalogTblsData = BlockFactory.getInstance().newBlock();
		try {
			InputStream is = new ByteArrayInputStream(szOutputXML.getBytes("UTF-8"));
			SAXSupport.getInstance(SAXSupport.newSAXParserFactory()).parse(is, new GetSampleDataParser(CatalogTblsData));
		} catch (IOException | SAXException e) {
		}
		return CatalogTblsData;
	}

	/**
	 * Reads a JSON array whose elements each carry a dcns object (cln, prec, cltp, scl) and a dvs
	 * value array, and turns each element into one cols entry. For example
	 * [{"dcns":{"cln":"A","prec":10,"cltp":3,"scl":2},"dvs":[1,"x"]}] gives one column A with tp
	 * 3, ps 10, sc 2 and values "1" and "x". Nothing is caught here: a failure from the JSON
	 * classes, or a ClassCastException from an element that is not a JSONObject, reaches the
	 * caller.
	 */
	public static Block GetCustomSQLData(String JSObject) throws JSONException {
		Block CustomSQLData = BlockFactory.getInstance().newBlock();
		BlockList colList = BlockFactory.getInstance().newBlockList();
		// The cols list is attached before the loop, so an empty array still yields a Block with
		// an empty cols list.
		CustomSQLData.setOrCreateProperty("cols", "List", colList);
		JSONArray jsonArray = new JSONArray(JSObject);
		int size = jsonArray.length();
		for (int i = 0; i < size; i++) {
			JSONObject jsObj = (JSONObject) jsonArray.get(i);
			DataColumn col = new DataColumn();
			JSONObject dcns = jsObj.getJSONObject("dcns");
			col.n = dcns.getString("cln");
			col.precision = dcns.getInt("prec");
			col.dataType = dcns.getInt("cltp");
			col.scale = dcns.getInt("scl");
			JSONArray dvs = jsObj.getJSONArray("dvs");
			int ValueSize = dvs.length();
			for (int j = 0; j < ValueSize; j++) {
				// Each value goes through toString, so numbers and strings alike are stored as
				// String properties.
				col.addValue(dvs.get(j).toString());
			}
			col.addtoBlockList(colList);
		}

		return CustomSQLData;
	}

	/**
	 * Collects the non-empty ns attribute of each ca element as a {"name": ns} object, in document
	 * order.
	 */
	public static JSONArray GetNameSpacesJSON(String szOutputXML) {
		JSONArray array = new JSONArray();
		try {
			// XML attribute-value normalization turns a literal tab into a space; writing it as
			// the character reference &#09; keeps it a tab in the parsed attribute.
			szOutputXML = szOutputXML.replaceAll("\t", "&#09;");
			InputStream is = new ByteArrayInputStream(szOutputXML.getBytes("UTF-8"));
			SAXSupport.getInstance(SAXSupport.newSAXParserFactory()).parse(is, new GetNameSpacesParser(array));
		} catch (IOException | SAXException e) {
		}
		return array;
	}

	/**
	 * flag picks the handler: catalogOptions fills flat option keys, catalogSettings fills
	 * catalogMode and catalogSqls, and any other flag returns an empty object.
	 */
	public static JSONObject getCatalogSettingJSON(String szOutputXML, String flag) throws JSONException {
		JSONObject jsonObj = new JSONObject();
		// Same tab escaping as GetNameSpacesJSON, so tabs inside SQL attribute text survive
		// parsing.
		szOutputXML = szOutputXML.replaceAll("\t", "&#09;");
		try {
			InputStream inputStream = new ByteArrayInputStream(szOutputXML.getBytes("UTF-8"));
			switch (flag) {
			case "catalogOptions":
				SAXSupport.getInstance(SAXSupport.newSAXParserFactory())
						.parse(inputStream, new GetWarehouseOptionsParser(jsonObj));
				break;
			case "catalogSettings":
				// GetCatalogSettingParser writes into these two objects through getJSONObject, so
				// both must exist before parsing starts.
				jsonObj.put("catalogMode", new JSONObject());
				jsonObj.put("catalogSqls", new JSONObject());
				SAXSupport.getInstance(SAXSupport.newSAXParserFactory())
						.parse(inputStream, new GetCatalogSettingParser(jsonObj));
			default:
				break;
			}

		} catch (IOException | SAXException e) {
		}
		return jsonObj;
	}

	/**
	 * For catalogMode returns three {template, value} objects in the order retrieval (16),
	 * namespace (15), cache (14), each value converted by convertModeInCatalogModeIntoTemplate.
	 * For catalogSqls returns one {template, sql} per currentSqls entry. Any other SettingName
	 * throws JSONException.
	 */
	public static JSONArray parseCatalogSQLSetting(String SettingName, JSONObject jsonObj) throws JSONException {
		if ("catalogMode".equals(SettingName)) {
			// create catalog mode templates
			JSONObject jsonRetrievalMode = new JSONObject();
			jsonRetrievalMode.put("template", DssSysInfoQueriesType.DSSSysInfoQueriesCatalogRetrievalMode);
			jsonRetrievalMode.put("value",
					convertModeInCatalogModeIntoTemplate("retrievalMode", jsonObj.getString("retrievalMode")));
			JSONObject jsonNameSpaceMode = new JSONObject();
			jsonNameSpaceMode.put("template", DssSysInfoQueriesType.DSSSysInfoQueriesNamespace);
			jsonNameSpaceMode.put("value",
					convertModeInCatalogModeIntoTemplate("namespaceMode", jsonObj.getString("namespaceMode")));
			JSONObject jsonCacheMode = new JSONObject();
			jsonCacheMode.put("template", DssSysInfoQueriesType.DSSSysInfoQueriesCatalogCacheMode);
			jsonCacheMode.put("value",
					convertModeInCatalogModeIntoTemplate("cacheMode", jsonObj.getString("cacheMode")));
			return new JSONArray(new JSONObject[] { jsonRetrievalMode, jsonNameSpaceMode, jsonCacheMode });

		} else if ("catalogSqls".equals(SettingName)) {
			JSONArray currentSQLs = jsonObj.getJSONArray("currentSqls");
			JSONArray sqlspara = new JSONArray();
			// Example: {"mode":"all","type":"table","sql":"S"} gives {"template":8,"sql":"S"}; a
			// pair with no id, such as all with namespace, throws IllegalArgumentException.
			for (int i = 0, len = currentSQLs.length(); i < len; i++) {
				JSONObject eachSQL = currentSQLs.getJSONObject(i);
				JSONObject para = new JSONObject();
				para.put("template",
						convertModeAndTypeInCatalogSQLIntoTemplate(eachSQL.getString("mode"), eachSQL.getString("type")));
				para.put("sql", eachSQL.getString("sql"));
				sqlspara.put(para);
			}
			return sqlspara;
		}
		throw new JSONException("SettingName is neither catalogMode nor catalogSQLs");
	}

	/**
	 * SAX handler for sample data: a c start creates a column, each v end adds that element's text
	 * to it, and the c end appends the column to the cols list set up by the constructor.
	 */
	private static class GetSampleDataParser extends DefaultHandler {

		/**
		 * Nested column type that shadows the outer DataColumn inside this handler, so sample
		 * columns carry values but no def block.
		 */
		private static class DataColumn {
			List<String> values = new ArrayList<String>();
			String value;

			public DataColumn() {
			}

			public void addValue(String v) {
				values.add(v);
			}

			public void addtoBlockList(BlockList colList) {
				Block col = BlockFactory.getInstance().newBlock();
				BlockList dataValues = BlockFactory.getInstance().newBlockList();
				col.setOrCreateProperty("data", "List", dataValues);
				for (String v : values) {
					Block rv = BlockFactory.getInstance().newBlock();
					rv.setOrCreateProperty("v", "String", v);
					dataValues.add(rv);
				}
				colList.add(col);
			}
		};

		private String value = "";
		Block tblBlock;
		private DataColumn col;
		BlockList colValuesList;

		/**
		 * Attaches the dbt block and the cols list to the caller's Block up front, so both exist
		 * even when the XML has no ti or c elements.
		 */
		public GetSampleDataParser(Block data) {
			Block tableInfoBlock = BlockFactory.getInstance().newBlock();
			data.setOrCreateProperty("dbt", "Block", tableInfoBlock);
			tblBlock = tableInfoBlock;
			BlockList colList = BlockFactory.getInstance().newBlockList();
			data.setOrCreateProperty("cols", "List", colList);
			colValuesList = colList;
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes)
				throws SAXException {
			if (qName.equalsIgnoreCase("c")) {
				col = new DataColumn();
			} else if (qName.equalsIgnoreCase("v")) {
				// Reset so a v element with no text contributes an empty string rather than text
				// left from an earlier element.
				value = "";
			} else if (qName.equalsIgnoreCase("ti")) {
				// A missing or non-numeric sz makes Integer.parseInt throw NumberFormatException,
				// which propagates out of GetSampleData.
				int sampleSize = Integer.parseInt(attributes.getValue("sz"));
				tblBlock.setOrCreateProperty("sz", "Integer", sampleSize);
			}
		}
		public void endElement(String uri, String localName, String qName) throws SAXException {
			if (qName.equalsIgnoreCase("c")) {
				col.addtoBlockList(colValuesList);
			} else if (qName.equalsIgnoreCase("v")) {
				col.addValue(value);
			}
		}

		public void characters(char[] ch, int start, int length) throws SAXException {
			// endElement for v reads this as the element's text.
			value = new String(ch, start, length);
		}
	};

	/**
	 * Column used by GetCustomSQLData; the constructor gives an empty name, dataType 1 and zero
	 * precision and scale until the JSON fields overwrite them.
	 */
	private static class DataColumn {
		List<String> values;
		String n;
		int dataType;
		int precision;
		int scale;
		public DataColumn() {
			values = new ArrayList<String>();
			n = "";
			dataType = 1;
			precision=0;
			scale=0;
		}
		public void addValue(String v) {
			values.add(v);
		}

		/**
		 * Writes the column as a Block: def holds cln and a dt block with tp, ps and sc, and data
		 * holds one {v} block per value in insertion order.
		 */
		public void addtoBlockList(BlockList colList) {
			Block col = BlockFactory.getInstance().newBlock();
			BlockList dataValues = BlockFactory.getInstance().newBlockList();
			Block colBlock = BlockFactory.getInstance().newBlock();
			colBlock.setOrCreateProperty("cln", "String", n);
			Block dtBlock = BlockFactory.getInstance().newBlock();
			dtBlock.setOrCreateProperty("tp", "Integer", dataType);
			dtBlock.setOrCreateProperty("ps", "Integer", precision);
			dtBlock.setOrCreateProperty("sc", "Integer", scale);
			colBlock.setOrCreateProperty("dt", "Block", dtBlock);
			col.setOrCreateProperty("def", "Block", colBlock);
			col.setOrCreateProperty("data", "List", dataValues);
			for (String v : values) {
				Block rv = BlockFactory.getInstance().newBlock();
				rv.setOrCreateProperty("v", "String", v);
				dataValues.add(rv);
			}
			colList.add(col);
		}
	};

	/**
	 * Handler for namespace XML: a ca start records its ns attribute with backslashes doubled, and
	 * the ca end appends it as {"name": ns} unless it is empty.
	 */
	private static class GetNameSpacesParser extends DefaultHandler {
		private String ns;
		JSONArray jsonNameSpaces;

		public GetNameSpacesParser(JSONArray jsonNameSpaces) {
			this.jsonNameSpaces = jsonNameSpaces;
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes)
				throws SAXException {
			if (qName.equalsIgnoreCase("ca")) {
				// The pattern matches a single backslash and the replacement writes two, so an ns
				// of a\b is stored as a\\b.
				ns = attributes.getValue("ns").replaceAll("\\\\", "\\\\\\\\");
			}
		}
		public void endElement(String uri, String localName, String qName) throws SAXException {
			// An empty ns is skipped; ns keeps its last value between elements.
			if (qName.equalsIgnoreCase("ca") && !ns.equals("")) {
				try {
					String name = "name";
					JSONObject obj = new JSONObject();
					obj.put(name, ns);
					jsonNameSpaces.put(obj);
				} catch (JSONException e) {
				}
			}
		}

		public void characters(char[] ch, int start, int length) throws SAXException {
		}
	};

	/**
	 * Handler for catalog options: each pr element's pix index selects an EnumCatalogOptions
	 * constant and its v attribute is stored as a string under the matching key; constants without
	 * a case leave the object unchanged.
	 */
	private static class GetWarehouseOptionsParser extends DefaultHandler {
		private JSONObject warehouseOptionsJson;

		public GetWarehouseOptionsParser(JSONObject warehouseOptionsJson) {
			super();
			this.warehouseOptionsJson = warehouseOptionsJson;
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes)
				throws SAXException {
			if (qName.equalsIgnoreCase("pr")) {
				EnumCatalogOptions type = EnumCatalogOptions.fromIndex(Integer.parseInt(attributes.getValue("pix")));
				String currentValue = attributes.getValue("v");
				try {
					switch (type) {
					case COLUMN_MERGE_OPTION:
						warehouseOptionsJson.put("columnMergeOption", currentValue);
						break;
					case DEFINE_PREFIX_MODE:
						warehouseOptionsJson.put("tablePrefixOption", currentValue);
						break;
					case DEFAULT_PREFIX_ID:
						warehouseOptionsJson.put("defaultTablePrefixId", currentValue);
						// Only the default prefix option also records the n attribute, as
						// defaultTablePrefixName.
						String defaultName=attributes.getValue("n");
						warehouseOptionsJson.put("defaultTablePrefixName", defaultName);
						break;
					case READ_TABLE_KEYS:
						warehouseOptionsJson.put("needReadTableKeys", currentValue);
						break;
					case IGNORE_TABLE_SPACE:
						warehouseOptionsJson.put("ignoreTablePrefix", currentValue);
					default:
					}
				} catch (JSONException e) {
					// is not possible
				}
			}
		}
		public void endElement(String uri, String localName, String qName) throws SAXException {
		}
	};

	/**
	 * Handler for catalog settings: each sql element becomes an SQL record from its atsl, defs and
	 * csq attributes, and the records are written into the setting JSON when the enclosing sqls
	 * element ends.
	 */
	private static class GetCatalogSettingParser extends DefaultHandler {
		List<SQL> allSQLs;
		SQL sql;
		JSONObject CatalogSettingJson;

		public GetCatalogSettingParser(JSONObject jsonCatalogSetting) {
			CatalogSettingJson = jsonCatalogSetting;
			allSQLs = new ArrayList<SQL>();
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes)
				throws SAXException {
			if (qName.equalsIgnoreCase("sql")) {
				sql = new SQL();
				sql.currentSQL = attributes.getValue("atsl");
				sql.defaultSQL = attributes.getValue("defs");
				// csq must parse as an integer; it selects the branch taken in addtoJSONArray.
				sql.template = Integer.parseInt(attributes.getValue("csq"));
				allSQLs.add(sql);
			}
		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			// Writing waits for the sqls end tag, so the records are added in document order after
			// all sql elements have been read.
			if (qName.equalsIgnoreCase("sqls")) {
				for (SQL sql : allSQLs) {
					try {
						sql.addtoJSONArray(CatalogSettingJson);
					} catch (JSONException e) {
						// should not happen
					}
				}
			}
		}

		public void characters(char[] ch, int start, int length) throws SAXException {
		}

		private static class SQL {
			private String currentSQL;
			private String defaultSQL;
			private int template;

			public SQL() {
			}

			/**
			 * Mode ids 14, 15 and 16 set catalogMode.cacheMode, namespaceMode or retrievalMode to
			 * {value} looked up in CatalogModeValueMap from the current text. SQL ids add one
			 * entry to catalogSqls.currentSqls and one to catalogSqls.defaultSqls, both tagged
			 * with type and a mode of current (ids 1, 2, 3, 18) or all (ids 8, 9, 10).
			 */
			public void addtoJSONArray(JSONObject jsonCatalogSetting) throws JSONException {
				boolean addToCatalogModeMap = false;
				String modeName = "";
				String modeValue = "";
				String type = "";
				boolean setAllFlag = false, setCurrentFlag = false;
				switch (template) {
				case DssSysInfoQueriesType.DSSSysInfoQueriesCatalogFullSQL:
					setCurrentFlag = true;
					type = "full";
					break;
				case DssSysInfoQueriesType.DSSSysInfoQueriesCatalogColumnSQL:
					setCurrentFlag = true;
					type = "column";
					break;
				case DssSysInfoQueriesType.DSSSysInfoQueriesCatalogTableSQL:
					setCurrentFlag = true;
					type = "table";
					break;
				case DssSysInfoQueriesType.DSSSysInfoQueriesCatalogRetrievalMode:
					modeName = "retrievalMode";
					addToCatalogModeMap = true;
					modeValue = CatalogModeValueMap.getRetrievalModeValue(currentSQL);
					break;
				case DssSysInfoQueriesType.DSSSysInfoQueriesNamespace:
					modeName = "namespaceMode";
					addToCatalogModeMap = true;
					modeValue = CatalogModeValueMap.getNamespaceModeValue(currentSQL);
					break;
				case DssSysInfoQueriesType.DSSSysInfoQueriesCatalogCacheMode:
					modeName = "cacheMode";
					addToCatalogModeMap = true;
					modeValue = CatalogModeValueMap.getCacheModeValue(currentSQL);
					break;
				case DssSysInfoQueriesType.DSSSysInfoQueriesCatalogNameSpaceSQL:
					setCurrentFlag = true;
					type = "namespace";
					break;
				case DssSysInfoQueriesType.DSSSysInfoQueriesAllCatalogFullSQL:
					setAllFlag = true;
					type = "full";
					break;
				case DssSysInfoQueriesType.DSSSysInfoQueriesAllCatalogTableSQL:
					setAllFlag = true;
					type = "table";
					break;
				case DssSysInfoQueriesType.DSSSysInfoQueriesAllCatalogColumnSQL:
					setAllFlag = true;
					type = "column";
				default:
					break;
				}
				if (addToCatalogModeMap) {
					JSONObject mode = new JSONObject();
					mode.put("value", modeValue);
					jsonCatalogSetting.getJSONObject("catalogMode").put(modeName, mode);
				} else {
					JSONObject current = new JSONObject();
					current.put("sql", currentSQL);
					// Example: csq 1 with atsl and defs both S gives the current entry {sql:S,
					// default:true, type:table, mode:current}; if atsl differed, default would be
					// false, while the defaultSqls entry always has default true.
					current.put("default", currentSQL.equals(defaultSQL));
					current.put("type", type);
					JSONObject def = new JSONObject();
					def.put("sql", defaultSQL);
					def.put("default", true);
					def.put("type", type);
					if (setCurrentFlag) {
						current.put("mode", "current");
						def.put("mode", "current");
					} else if (setAllFlag) {
						current.put("mode", "all");
						def.put("mode", "all");
					}
					jsonCatalogSetting.getJSONObject("catalogSqls").append("defaultSqls", def);
					jsonCatalogSetting.getJSONObject("catalogSqls").append("currentSqls", current);
				}
			}
		}
	};

	/**
	 * Maps a mode and type pair to the template id used by the SQL branches of SQL.addtoJSONArray,
	 * e.g. current with namespace to 18; every other pair throws IllegalArgumentException.
	 */
	private static int convertModeAndTypeInCatalogSQLIntoTemplate(String mode, String type) {
		if (mode.equals("current") && type.equals("namespace"))
			return DssSysInfoQueriesType.DSSSysInfoQueriesCatalogNameSpaceSQL;
		else if (mode.equals("current") && type.equals("table"))
			return DssSysInfoQueriesType.DSSSysInfoQueriesCatalogTableSQL;
		else if (mode.equals("current") && type.equals("column"))
			return DssSysInfoQueriesType.DSSSysInfoQueriesCatalogColumnSQL;
		else if (mode.equals("current") && type.equals("full"))
			return DssSysInfoQueriesType.DSSSysInfoQueriesCatalogFullSQL;
		else if (mode.equals("all") && type.equals("table"))
			return DssSysInfoQueriesType.DSSSysInfoQueriesAllCatalogTableSQL;
		else if (mode.equals("all") && type.equals("column"))
			return DssSysInfoQueriesType.DSSSysInfoQueriesAllCatalogColumnSQL;
		else if (mode.equals("all") && type.equals("full"))
			return DssSysInfoQueriesType.DSSSysInfoQueriesAllCatalogFullSQL;
		else
			throw new IllegalArgumentException("CurrentSQLs mode and type are not matched");
	}

	/**
	 * SettingName chooses which CatalogModeValueMap lookup converts the value; a name other than
	 * the three mode keys throws IllegalArgumentException.
	 */
	private static String convertModeInCatalogModeIntoTemplate(String SettingName, String value){
		switch(SettingName){
		case "retrievalMode":
			return CatalogModeValueMap.getRetrievalModeKey(value);
		case  "cacheMode":
			return CatalogModeValueMap.getCacheModeKey(value);
		case "namespaceMode":
			return CatalogModeValueMap.getNamespaceModeKey(value);
		default:
			throw new IllegalArgumentException("CatalogMode mode and value are not matched");
		}

	}
}
