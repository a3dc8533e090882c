/*
 * Builds catalog-browsing XML commands for a database role, sends them over the server session and
 * wraps the replies in DTOs or JSON. Read paths run from a public DTO method through a private
 * method that picks a flag set and row limit, then through getCatalogInfos, which shapes the table
 * or SQL list, to getCatalogInfoString, which builds the command and sends it. Each read reply is
 * parsed as JSON, and the first entry of its xrc.cas array becomes the DTO, or an empty Optional
 * if that array is empty. Writes build their own commands for SQL templates and catalog options.
 * All members are static and share only constants.
 */
package com.ralrerix.web.tasks.actions;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.app.tasks.architect.json.JSONArray;
import com.ralrerix.web.app.tasks.architect.json.JSONException;
import com.ralrerix.web.app.tasks.architect.json.JSONObject;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.utils.xml.XMLUtils;
import com.ralrerix.web.tasks.models.dto.NamespacesDTO;
import com.ralrerix.web.tasks.models.dto.TableDataDTO;
import com.ralrerix.web.tasks.models.dto.TableInfosDTO;
import com.ralrerix.web.tasks.models.dto.TableSchemaDTO;
import com.ralrerix.web.tasks.models.dto.TableSchemasDTO;
import com.ralrerix.web.tasks.models.dto.catalogsetting.CatalogSettingsDTO;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.IntWrapper;
import com.ralrerix.webapi.MSTRWebAPIException;
import com.ralrerix.webapi.StringWrapper;
import com.ralrerix.webapi.acm.Log;

import java.util.Iterator;
import java.util.Optional;

public class CatalogActionHandler {

	/**
	 * Passed as the source class to every logp call here.
	 */
	private static final String CLASS_NAME = "com.ralrerix.web.tasks.actions.CatalogActionHandler";
	
	private static final String DBROLE_ID = "dbRoleId";
	private static final String NAMESPACE_LIST = "namespaceList";
	
	/**
	 * Row limit for namespace listings and both preview paths; table and column listings use
	 * DEFAULT_ROW_LIMIT instead.
	 */
	private static final int MAX_ROW_LIMIT = 1000;
	private static final int DEFAULT_ROW_LIMIT = 0;
	/**
	 * Sent as the timeout argument of every read command built here; the write methods take their
	 * timeout from the caller.
	 */
	private static final int REQUEST_TIMEOUT = -1;
	
	/**
	 * Returns an object with dbRoleId and namespaceList keys; if the reply cannot be parsed, the
	 * error is logged and the returned object may lack one or both keys.
	 */
	private static JSONObject getNamespaces(String sessionId, String dbRoleId, boolean isHidden) throws MSTRWebAPIException {
		JSONObject responses = new JSONObject();

		try {
			// catalog info flags for listing namespaces
			int flags = 0x1000200;
			if (isHidden) {
				// include hidden namespaces
				flags |= 0x1000;
			}
			
			// An empty namespace is still non-null, so an empty ns attribute is written; with no
			// SQL text no tis block is added.
			String responseXML = getCatalogInfoString(sessionId, flags, MAX_ROW_LIMIT, "", "", dbRoleId, "", "", REQUEST_TIMEOUT);
			
			JSONArray namespaces = CatalogActionParser.GetNameSpacesJSON(responseXML);
			
			responses.put(DBROLE_ID, dbRoleId);
			responses.put(NAMESPACE_LIST, namespaces);

		} catch (JSONException e) {
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "getNamespaces", e.getMessage());
		}

		return responses;
	}
	
	/**
	 * A parse failure inside getNamespaces is logged and not rethrown, so the DTO can be built
	 * from an incomplete object.
	 */
	public static NamespacesDTO getNamespacesDTO(String sessionId, String dbRoleId, boolean isHidden)
			throws MSTRWebAPIException, JSONException {
		
		JSONObject namespacesJson = getNamespaces(sessionId, dbRoleId, isHidden);
		
		return new NamespacesDTO(namespacesJson);
	}
	

	private static JSONObject getTableInfos(String sessionId, String dbRoleId, String namespace, boolean isHidden) throws MSTRWebAPIException {
		// catalog info flags for listing tables
		int flags = 0x201;
		if (isHidden) {
			// Same bit getNamespaces adds for hidden namespaces. Since 0x201 has neither 0x1000000
			// nor 0x20 set, getCatalogInfoString also adds 0x4000000, giving 0x4000201 or
			// 0x4001201.
			flags |= 0x1000;
		}
		return getCatalogInfos(sessionId, dbRoleId, namespace, "", flags, DEFAULT_ROW_LIMIT);
		
	}
	
	public static Optional<TableInfosDTO> getTableInfosDTO(String sessionId, String dbRoleId, String namespace, boolean isHidden)
			throws MSTRWebAPIException, JSONException {

		JSONObject catalogInfos = getTableInfos(sessionId, dbRoleId, namespace, isHidden);

		// When getCatalogInfos swallowed a parse error it returns an empty object, so this lookup
		// throws JSONException for the missing xrc key.
		JSONArray array = catalogInfos.getJSONObject("xrc").getJSONArray("cas");
		if (array.length() > 0)
			return Optional.of(new TableInfosDTO(array.getJSONObject(0)));
		else
			return Optional.empty();
	}

	/**
	 * tableId is sent as the table name (tbn) of a single table entry in the requested namespace.
	 */
	private static JSONObject getColumnsInfo(String sessionId, String dbRoleId, String namespace, String tableId, boolean isHidden, boolean calculatedComputedColumns) throws MSTRWebAPIException {
		// catalog info flags for listing the columns of one table
		int flags = 0x20202;

		if (calculatedComputedColumns) {
			flags |= 0x4000;
		}

		if (isHidden) {
			flags |= 0x1000;
		}

		// 0x20202 lacks both bits checked in getCatalogInfoString, so 0x4000000 is added there,
		// e.g. 0x4020202 with no options set.
		return getCatalogInfos(sessionId, dbRoleId, namespace, tableId, flags, DEFAULT_ROW_LIMIT);
	}
	
	/**
	 * Only the first cas entry of the reply is wrapped; later entries are ignored.
	 */
	public static Optional<TableSchemaDTO> getTableSchemaDTO(String sessionId, String dbRoleId, String namespace, String tableId, boolean isHidden, boolean calculatedComputedColumns) throws MSTRWebAPIException,
			JSONException {
		
		JSONObject previews = getColumnsInfo(sessionId, dbRoleId, namespace, tableId, isHidden, calculatedComputedColumns);
		
		JSONArray array = previews.getJSONObject("xrc").getJSONArray("cas");
		if (array.length() > 0)
			return Optional.of(new TableSchemaDTO(array.getJSONObject(0)));
		else
			return Optional.empty();
	}

	private static JSONObject getTablePreview(String sessionId, String dbRoleId, String namespace, String tableId, boolean isHidden, boolean calculatedComputedColumns) throws MSTRWebAPIException {
		int flags = getPreviewFlag(isHidden, calculatedComputedColumns);
		// Uses MAX_ROW_LIMIT, unlike the schema call for the same table, which asks with a limit
		// of 0.
		return getCatalogInfos(sessionId, dbRoleId, namespace, tableId, flags, MAX_ROW_LIMIT);
	}

	public static Optional<TableDataDTO> getTablePreviewData(String sessionId, String dbRoleId, String namespace, String tableId, boolean isHidden, boolean calculatedComputedColumns) throws MSTRWebAPIException,
			JSONException {

		JSONObject previews = getTablePreview(sessionId, dbRoleId, namespace, tableId, isHidden, calculatedComputedColumns);
		
		JSONArray array = previews.getJSONObject("xrc").getJSONArray("cas");
		if (array.length() > 0)
			return Optional.of(new TableDataDTO(array.getJSONObject(0)));
		else
			return Optional.empty();

	}
	
	/**
	 * Runs arbitrary SQL text rather than a named table: null namespace and table make the
	 * parameter builder emit a single sql entry.
	 */
	public static Optional<TableDataDTO> getSqlPreviewData(String sessionId, String dbRoleId, String sql) throws MSTRWebAPIException, JSONException {
		int flags = getPreviewFlag(false, false);
		String sqls = getCatalogTablesJSONParam(null, null, sql);
		 
		String responseXml = null;
		JSONObject jsonObj = new JSONObject();
		try {
			// A null namespace means no ns attribute is written on the ca element, unlike the
			// empty string other reads pass.
			responseXml = getCatalogInfoString(sessionId, flags, MAX_ROW_LIMIT, "", "", dbRoleId, null, sqls, REQUEST_TIMEOUT);
			// On a parse failure jsonObj stays the empty object created above, so the xrc lookup
			// below throws JSONException.
			jsonObj = new JSONObject(responseXml);
		} catch (JSONException e) {
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "getSqlPreviewData", e.getMessage());
		}
		
		JSONArray array = jsonObj.getJSONObject("xrc").getJSONArray("cas");
		if (array.length() > 0)
			return Optional.of(new TableDataDTO(array.getJSONObject(0)));
		else
			return Optional.empty();
		
	}
	

	/**
	 * The result always contains 0x20, so getCatalogInfoString never adds its 0x4000000 bit here;
	 * it is already part of the base value.
	 */
	private static int getPreviewFlag(boolean hidden, boolean calculatedComputedColumns) {

		// catalog info flags for a data preview
		int previewFlag = 0x4000222 | (hidden ? 16 : 0);
		 
		if (calculatedComputedColumns) {
			previewFlag |= 0x4000;
		}
		
		return previewFlag;
	}
	
	/**
	 * Shared by all table and column reads. tablesJson is a table name, not JSON; an empty one
	 * leaves the sqls string empty so no table list is sent.
	 */
	private static JSONObject getCatalogInfos(String sessionId, String dbRoleId, String namespace, String tablesJson, int flags, int rowLimit) throws MSTRWebAPIException {
		JSONObject jsonObj = new JSONObject();
		try {
			String sqls = getCatalogTablesJSONParam(namespace, tablesJson, null);
			String responseXml = getCatalogInfoString(sessionId, flags, rowLimit, "", "", dbRoleId, namespace, sqls, REQUEST_TIMEOUT);
			jsonObj = new JSONObject(responseXml);
		} catch (JSONException e) {
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "getCatalogInfos", e.getMessage());
		}
		
		return jsonObj;
	}
	

	/**
	 * Returns a one-element JSON array string. A non-empty table name wins over SQL, e.g. ("ns1",
	 * "T1", "select 1") gives [{"tbn":"T1","ns":"ns1"}]; with both empty it returns "".
	 */
	private static String getCatalogTablesJSONParam(String namespace, String tablesJson, String sql) throws JSONException {
		
		if (!StringUtils.isEmpty(tablesJson)) {
			JSONObject catalogTable = new JSONObject();
			catalogTable.put("tbn", tablesJson);
			// A null namespace is written as an empty string so every table entry carries an ns
			// key.
			catalogTable.put("ns", (namespace == null) ? "" : namespace);
	    	
	    	JSONArray catalogTables = new JSONArray();
	    	catalogTables.put(catalogTable);
	    	
	    	return catalogTables.toString();
		} else if (StringUtils.isNotEmpty(sql)) {
			JSONObject catalogSql = new JSONObject();
			catalogSql.put("sql", sql);
			
			JSONArray sqls = new JSONArray();
			sqls.put(catalogSql);
			
			return sqls.toString();
		} else {
			return "";
		}

	}
	
	/**
	 * Precondition: dbRoleId must be non-empty, otherwise IllegalArgumentException is thrown
	 * before anything is sent. moduleId and serverSessionId are optional attributes.
	 */
	private static String getCatalogInfoString(String sessionId, int flags, int rowLimit, String moduleId, 
			String serverSessionId, String dbRoleId, String namespace, String sqls, int timeout) throws JSONException, MSTRWebAPIException {

		if (StringUtils.isEmpty(dbRoleId))
			throw new IllegalArgumentException("dbRoleId should not be empty");
		 // add the qualify flag unless either of these two flags is already set
		 if (((flags & 0x1000000) != 0x1000000) && ((flags & 0x20) != 0x20)) {
			 flags |= 0x4000000;
		 }

		 XMLBuilder command = new XMLBuilder();
		 // Nesting is st > sst > st > cmd > xrc; the session, flag and row limit attributes below
		 // go on xrc.
		 command.addChild("st");
		 command.addChild("sst");
		 command.addChild("st");
		 command.addChild("cmd");
		 command.addChild("xrc");
		 XMLUtils.appendResolvedSessionId(sessionId, command);
		 
		 if (!StringUtils.isEmpty(serverSessionId)) {
			 command.addAttribute("siid", serverSessionId);
		 }
		 
		 command.addAttribute("fg", flags);
		 
		 command.addAttribute("rl", rowLimit);
		 
		 if (!StringUtils.isEmpty(moduleId)) {
			 command.addAttribute("mid", moduleId);
		 }
		 
		 // cas then ca are opened inside xrc, and ca carries the role id and optional namespace.
		 command.addChild("cas");
		 command.addChild("ca");
		 command.addAttribute("dbrid", dbRoleId);
		 
		 if (namespace != null) {
			 command.addAttribute("ns", namespace);
		 }
		 
		 if (!StringUtils.isEmpty(sqls)) {
			 JSONObject catalogTable = null;
			 // Re-parses the string from getCatalogTablesJSONParam; each element must be a JSON
			 // object or the cast fails.
			 JSONArray catalogTables = new JSONArray(sqls);
			 
			 command.addChild("tis");
			 String tblName = null;
			 String tblID = null;
			 String tblNS = null;
			 String tblSql = null;
			 int length = catalogTables.length();
			 
			 for (int i = 0; i < length; i++) {
				 catalogTable = (JSONObject) catalogTables.get(i);
				 // Missing keys give null; present values of any type are turned into strings.
				 tblName = getObjectValue("tbn", catalogTable);
				 tblID = getObjectValue("tbid", catalogTable);
				 tblNS = getObjectValue("ns", catalogTable);
				 tblSql = getObjectValue("sql", catalogTable);
				 
				 command.addChild("ti");
				 if (tblName != null)
					 command.addAttribute("tbn", tblName);
				 
				 // tbid is written only when it differs from the name, ignoring case.
				 if (tblID != null && !tblID.equalsIgnoreCase(tblName))
					 command.addAttribute("tbid", tblID);
				 
				 if (tblNS != null)
					 command.addAttribute("ns", tblNS);
				 
				 if (tblSql != null) {
					 command.addAttribute("sql", tblSql);
				 }
				 
				 // Closes this ti so the next entry is a sibling.
				 command.closeElement();
			}
			 // These three closes end tis, ca and cas in that order; closeAll then ends the
			 // remaining open elements.
			 command.closeElement();
			 command.closeElement();
			 command.closeElement();
		 }

		 command.closeAll();
		 
		 // The reply is returned as text; the read callers parse it as JSON.
		 return DSSXMLClassFactory.getServerSessionInstance().sendXMLCommand(command.toString(), sessionId, null, 0L,
				 timeout, new IntWrapper(), new StringWrapper());
	}
	
	/**
	 * Makes two server reads with -1 as the last argument and nests the options JSON under
	 * catalogOptions inside the settings JSON.
	 */
	public static JSONObject getCatalogSetting(String sessionID, String dbRoleID) throws JSONException, MSTRWebAPIException {
		String sql = GetCatalogSettingsHandler.getCatalogSQL(sessionID, dbRoleID, -1);
		String options = GetCatalogSettingsHandler.getCatalogOptions(sessionID, dbRoleID, -1);

		JSONObject catalogSettings = CatalogActionParser.getCatalogSettingJSON(sql, "catalogSettings");
		catalogSettings.put("catalogOptions", CatalogActionParser.getCatalogSettingJSON(options, "catalogOptions"));
		
		return catalogSettings;

	}
	
	public static CatalogSettingsDTO getCatalogSettingsDTO(String sessionId, String dbRoleId)
			throws JSONException, MSTRWebAPIException {
		
		JSONObject catalogSettings = getCatalogSetting(sessionId, dbRoleId);
		return new CatalogSettingsDTO(catalogSettings);
	}
	
	
	/**
	 * Returns null when the key is absent; numbers and nested objects come back as their toString
	 * form.
	 */
	private static String getObjectValue(String propertyName, JSONObject jsonObj) throws JSONException {
		String val = null;
		
		if (jsonObj.has(propertyName)) {
			val = jsonObj.get(propertyName).toString();
		}
		
		return val;
	}
	
	/**
	 * Sends one ssq command holding one sql element per parsed setting, in array order. Each
	 * setting must carry an int template and either value or sql, and value wins when both exist;
	 * otherwise getString throws JSONException.
	 */
	public static String setCatalogSetting(String sessionID, String dbRoleID, String type, JSONObject props, int timeout)
			throws JSONException, MSTRWebAPIException {

		XMLBuilder command = new XMLBuilder();
		command.addChild("st");
		command.addChild("sst");
		command.addChild("st");
		command.addChild("cmd");
		command.addChild("ssq");
		XMLUtils.appendResolvedSessionId(sessionID, command);
		command.addAttribute("dbrid", dbRoleID);
		command.addChild("sqls");

		JSONArray settingArray = CatalogActionParser.parseCatalogSQLSetting(type, props);

		for (int i = 0; i < settingArray.length(); i++) {
			command.addChild("sql");
			JSONObject setting = settingArray.getJSONObject(i);
			command.addAttribute("csq", setting.getInt("template"));
			if (setting.has("value")) {
				command.addAttribute("atsl", setting.getString("value"));
			} else {
				command.addAttribute("atsl", setting.getString("sql"));
			}

			command.closeElement();
		}

		// Closes sqls; closeAll ends the rest.
		command.closeElement();
		command.closeAll();

		return DSSXMLClassFactory.getServerSessionInstance().sendXMLCommand(command.toString(), sessionID, null, 0L,
				timeout, new IntWrapper(), new StringWrapper());
	}

	/**
	 * Writes one pr element per key of props, using the key as pix and the value's string form as
	 * v; an empty props object sends an empty prs list.
	 */
	public static String setCatalogOptions(String sessionID, String dbRoleID, JSONObject props, int timeout) throws JSONException, MSTRWebAPIException {

		XMLBuilder command = new XMLBuilder();
		command.addChild("st");
		command.addChild("sst");
		command.addChild("st");
		command.addChild("cmd");
		command.addChild("set_catalog_options");
		XMLUtils.appendResolvedSessionId(sessionID, command);
		command.addAttribute("dbrid", dbRoleID);
		command.addChild("prs");
		Iterator<?> keys = props.keys();
		while (keys.hasNext()) {
			// Assumes every key is a String; the cast fails otherwise.
			String propName = (String) keys.next();
			command.addChild("pr");
			command.addAttribute("pix", propName);
			command.addAttribute("v", props.get(propName).toString());
			command.closeElement();
		}

		command.closeElement();
		command.closeAll();

		return DSSXMLClassFactory.getServerSessionInstance().sendXMLCommand(command.toString(), sessionID, null, 0L,
				timeout, new IntWrapper(), new StringWrapper());
	}
	
	/**
	 * Lists columns for every table of the namespace in one request rather than one table at a
	 * time.
	 */
	public static Optional<TableSchemasDTO> getTableSchemasDTO(String sessionId, String dbRoleId, String namespace, boolean isHidden, boolean calculatedComputedColumns)
			throws MSTRWebAPIException, JSONException {
		
		JSONObject catalogInfos = getColumnsInfoForTables(sessionId, dbRoleId, namespace, isHidden,calculatedComputedColumns);

		JSONArray array = catalogInfos.getJSONObject("xrc").getJSONArray("cas");
		if (array.length() > 0)
			return Optional.of(new TableSchemasDTO(array.getJSONObject(0)));
		else
			return Optional.empty();
	}

	private static JSONObject getColumnsInfoForTables(String sessionId, String dbRoleId, String namespace,boolean isHidden,
			boolean calculatedComputedColumns) throws MSTRWebAPIException {
		
		// catalog info flags for listing the columns of all tables in a namespace
		int flags = 0x30203;

		if (calculatedComputedColumns) {
			flags |= 0x4000;
		}
		if (isHidden) {
			flags |= 0x1000;
		}
		return getCatalogInfos(sessionId, dbRoleId, namespace, "", flags, DEFAULT_ROW_LIMIT);
	}
}
