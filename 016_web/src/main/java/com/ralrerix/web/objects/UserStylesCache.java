package com.ralrerix.web.objects;

import com.ralrerix.webapi.EnumDSSXMLFolderNames;

/**
 * Cache of the folder of the user's own styles, the profile objects folder of the session's user,
 * per session. The system styles are cached apart by SysStylesCache.
 */
class UserStylesCache extends NamedFolderCacheBase {
	private static final UserStylesCache _instance = new UserStylesCache();

	private UserStylesCache() {
		super("usrstls", EnumDSSXMLFolderNames.DssXmlFolderNameProfileObjects);
	}

	static UserStylesCache getInstance() {
		return _instance;
	}
}
