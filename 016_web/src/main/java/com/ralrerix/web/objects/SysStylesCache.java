package com.ralrerix.web.objects;

import com.ralrerix.webapi.EnumDSSXMLFolderNames;

/**
 * Cache of the automatic styles folder of the project, the system styles, per session.
 */
class SysStylesCache extends NamedFolderCacheBase {
	private static final SysStylesCache _instance = new SysStylesCache();

	private SysStylesCache() {
		super("sysstls", EnumDSSXMLFolderNames.DssXmlFolderNameAutoStyles);
	}

	static SysStylesCache getInstance() {
		return _instance;
	}
}
