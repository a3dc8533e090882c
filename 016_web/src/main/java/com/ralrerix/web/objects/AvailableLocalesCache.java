package com.ralrerix.web.objects;

import com.ralrerix.webapi.EnumDSSXMLFolderNames;

/**
 * Cache of the locales folder of the server, per session.
 */
class AvailableLocalesCache extends NamedFolderCacheBase {
	private static final AvailableLocalesCache _instance = new AvailableLocalesCache();

	private AvailableLocalesCache() {
		super("avlcls", EnumDSSXMLFolderNames.DssXmlFolderNameLocales);
	}

	static AvailableLocalesCache getInstance() {
		return _instance;
	}
}
