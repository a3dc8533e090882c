/*
 * Builds XML commands asking for catalog data of one database role and sends them through the
 * server session for the given project, returning the reply XML as a string. getCatalogSQL asks
 * for each catalog SQL template and mode id, getCatalogOptions for each catalog option. Both add
 * the resolved session id and the dbrid attribute to the command element and list one child
 * element per requested item.
 */
package com.ralrerix.web.tasks.actions;

import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.utils.xml.XMLUtils;
import com.ralrerix.web.tasks.actions.rest.catalogsetting.EnumCatalogOptions;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.IntWrapper;
import com.ralrerix.webapi.MSTRWebAPIException;
import com.ralrerix.webapi.StringWrapper;

public class GetCatalogSettingsHandler {
	/**
	 * Same numbers as DssSysInfoQueriesType; values() returns them in declaration order, so the
	 * request lists csq 1, 2, 3, 8, 9, 10, 14, 15, 16 and 18.
	 */
	enum CatalogQueryFlags {

		DSSSysInfoQueriesCatalogTableSQL(1), DSSSysInfoQueriesCatalogColumnSQL(2), DSSSysInfoQueriesCatalogFullSQL(
				3), DSSSysInfoQueriesAllCatalogTableSQL(8), DSSSysInfoQueriesAllCatalogColumnSQL(
						9), DSSSysInfoQueriesAllCatalogFullSQL(
								10), DSSSysInfoQueriesCatalogCacheMode(14), DSSSysInfoQueriesNamespace(
										15), DSSSysInfoQueriesCatalogRetrievalMode(
												16), DSSSysInfoQueriesCatalogNameSpaceSQL(18);
		private int flag;

		private CatalogQueryFlags(int flag) {
			this.flag = flag;
		}

		public int getFlag() {
			return flag;
		}
	}

	public static String getCatalogSQL(String sessionID, String dbRoleID, int projectID) throws MSTRWebAPIException {
		XMLBuilder xmlBuilder = new XMLBuilder();
		xmlBuilder.addChild("st");
		xmlBuilder.addChild("sst");
		xmlBuilder.addChild("st");
		xmlBuilder.addChild("cmd");
		xmlBuilder.addChild("gsq");
		XMLUtils.appendResolvedSessionId(sessionID, xmlBuilder);
		xmlBuilder.addAttribute("dbrid", dbRoleID);

		xmlBuilder.addChild("sqls");
		for (CatalogQueryFlags t : CatalogQueryFlags.values()) {
			xmlBuilder.addChild("sql");
			xmlBuilder.addAttribute("csq", t.getFlag());
			// Each sql element is closed right after its csq attribute, so the next one is added
			// after it rather than inside it.
			xmlBuilder.closeElement();
		}
		// This closes sqls; closeAll then ends every element still open before the XML is
		// serialized.
		xmlBuilder.closeElement();

		xmlBuilder.closeAll();
		// The IntWrapper and StringWrapper are fresh objects that are not read afterwards; only
		// the returned string is used.
		return DSSXMLClassFactory.getServerSessionInstance().sendXMLCommand(xmlBuilder.toString(), sessionID, null, 0L,
				projectID, new IntWrapper(), new StringWrapper());
	}

	/**
	 * Requests the catalog options of the given database role, one "pr" entry per catalog option.
	 */
	public static String getCatalogOptions(String sessionID, String dbRoleID, int projectID) throws MSTRWebAPIException {
		XMLBuilder xmlBuilder = new XMLBuilder();
		xmlBuilder.addChild("st");
		xmlBuilder.addChild("sst");
		xmlBuilder.addChild("st");
		xmlBuilder.addChild("cmd");
		xmlBuilder.addChild("get_catalog_settings");
		XMLUtils.appendResolvedSessionId(sessionID, xmlBuilder);
		xmlBuilder.addAttribute("dbrid", dbRoleID);
		xmlBuilder.addChild("prs");
		// One pr per EnumCatalogOptions constant, carrying getIndex() as pix, the same attribute
		// GetWarehouseOptionsParser reads from pr elements.
		for (EnumCatalogOptions t : EnumCatalogOptions.values()) {
			xmlBuilder.addChild("pr");
			xmlBuilder.addAttribute("pix", t.getIndex());
			xmlBuilder.closeElement();
		}
		xmlBuilder.closeElement();
		xmlBuilder.closeAll();
		return DSSXMLClassFactory.getServerSessionInstance().sendXMLCommand(xmlBuilder.toString(), sessionID, null, 0L,
				projectID, new IntWrapper(), new StringWrapper());
	}

}
