package com.ralrerix.web.objects;

import com.ralrerix.webapi.EnumDSSXMLFolderNames;

/**
 * Cache of the schema transformations folder of the metadata, per session.
 */
class TransformationRolesCache extends NamedFolderCacheBase {
	private static final TransformationRolesCache _instance = new TransformationRolesCache();

	private TransformationRolesCache() {
		super("trnrls", EnumDSSXMLFolderNames.DssXmlFolderNameSchemaTransformations);
	}

	static TransformationRolesCache getInstance() {
		return _instance;
	}
}
