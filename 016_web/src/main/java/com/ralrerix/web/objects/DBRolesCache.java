package com.ralrerix.web.objects;

import com.ralrerix.webapi.EnumDSSXMLFolderNames;

/**
 * Cache of the folder of configured database roles, per session.
 */
class DBRolesCache extends NamedFolderCacheBase {
	private static final DBRolesCache _instance = new DBRolesCache();

	private DBRolesCache() {
		super("dbrls", EnumDSSXMLFolderNames.DssXmlFolderNameConfigureDBRoles);
	}

	static DBRolesCache getInstance() {
		return _instance;
	}
}
