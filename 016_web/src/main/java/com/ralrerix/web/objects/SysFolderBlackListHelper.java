package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;
import com.ralrerix.webapi.EnumDSSXMLFolderNames;

/**
 * The system folders of a project that the folder browsing leaves out: the folders that hold the
 * project's system objects (links, property sets, parser, schema, warehouse catalog, hierarchy,
 * drill maps, security filters, partition tables and prompts).
 */
public class SysFolderBlackListHelper {

	private static final String CLASS_NAME = "com.ralrerix.web.objects.SysFolderBlackListHelper";

	private static final int[] BLACK_LIST = {
		EnumDSSXMLFolderNames.DssXmlFolderNameSystemObjects,
		EnumDSSXMLFolderNames.DssXmlFolderNameSystemLinks,
		EnumDSSXMLFolderNames.DssXmlFolderNameSystemPropertySets,
		EnumDSSXMLFolderNames.DssXmlFolderNameSystemParserFolder,
		EnumDSSXMLFolderNames.DssXmlFolderNameSystemSchemaFolder,
		EnumDSSXMLFolderNames.DssXmlFolderNameSystemWarehouseCatalog,
		EnumDSSXMLFolderNames.DssXmlFolderNameSystemSystemHierarchy,
		EnumDSSXMLFolderNames.DssXmlFolderNameSystemDrillMap,
		EnumDSSXMLFolderNames.DssXmlFolderNameSystemMDSecurityFilters,
		EnumDSSXMLFolderNames.DssXmlFolderNameSystemDummyPartitionTables,
		EnumDSSXMLFolderNames.DssXmlFolderNameSystemSystemPrompts
	};

	private SysFolderBlackListHelper() {
	}

	/**
	 * Returns whether the folder is one of the system folders of the session's project. A system
	 * folder whose ID the server cannot give is skipped.
	 */
	public static boolean isFolderIDInBlackList(WebIServerSession session, String folderID) {
		if (session == null || folderID == null) {
			return false;
		}
		WebObjectSource source = session.getFactory().getObjectSource();
		for (int i = 0; i < BLACK_LIST.length; i++) {
			try {
				if (folderID.equals(source.getFolderID(BLACK_LIST[i]))) {
					return true;
				}
			} catch (WebObjectsException e) {
				Log.logger.logp(Level.FINE, CLASS_NAME, "isFolderIDInBlackList", "System folder ID not available", e);
			}
		}
		return false;
	}
}
